// Stand-in for Minecraft's Entity: only what Grim Storage and the host call.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Position, rotation, level and the sneak flag. */
public abstract class Entity {
    private Level level;
    private double x, y, z;
    private float xRot, yRot;
    private boolean shiftKeyDown;
    protected UUID uuid = UUID.randomUUID();

    protected Entity(Level level) {
        this.level = level;
    }

    public Level level() {
        return level;
    }

    protected void setLevel(Level level) {
        this.level = level;
    }

    public UUID getUUID() {
        return uuid;
    }

    public boolean isAlive() {
        return true;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        shiftKeyDown = down;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** The eyes are 1.62 blocks above the feet, as a standing player's. */
    public Vec3 getEyePosition() {
        return new Vec3(x, y + 1.62, z);
    }

    public float getXRot() {
        return xRot;
    }

    public float getYRot() {
        return yRot;
    }

    public void setXRot(float pitch) {
        xRot = pitch;
    }

    public void setYRot(float yaw) {
        yRot = yaw;
    }

    /** The unit vector the entity looks along (pitch and yaw in degrees, as Minecraft measures them). */
    public Vec3 getViewVector(float partialTick) {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Vec3 v) {
        return distanceToSqr(v.x, v.y, v.z);
    }

    // Added by helper G for GuideBookItem.giveIfFirstJoin: NeoForge's per-entity custom data.
    private final net.minecraft.nbt.CompoundTag persistentData = new net.minecraft.nbt.CompoundTag();

    public net.minecraft.nbt.CompoundTag getPersistentData() {
        return persistentData;
    }
}
