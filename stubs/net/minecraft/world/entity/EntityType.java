// Stand-in for Minecraft's EntityType: only what Grim Storage and the block stand-ins name.
package net.minecraft.world.entity;

/** A kind of entity; no entity types are made in the stand-in host. */
public class EntityType<T extends Entity> {
}
