// Stand-in for Minecraft's TextureAtlasSprite: only what Grim Storage calls; it just names its texture.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public record TextureAtlasSprite(ResourceLocation atlasLocation, ResourceLocation name) {
}
