// Stand-in for Minecraft's Vec3: only what Grim Storage calls.
package net.minecraft.world.phys;

/**
 * Unlike Minecraft's Vec3, equals compares identity, not coordinates.
 */
public class Vec3 {
    public static final Vec3 ZERO = new Vec3(0, 0, 0);

    public final double x, y, z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 add(double dx, double dy, double dz) { return new Vec3(x + dx, y + dy, z + dz); }

    public Vec3 add(Vec3 v) { return add(v.x, v.y, v.z); }

    public Vec3 subtract(Vec3 v) { return add(-v.x, -v.y, -v.z); }

    public Vec3 scale(double f) { return new Vec3(x * f, y * f, z * f); }

    @Override
    public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
}
