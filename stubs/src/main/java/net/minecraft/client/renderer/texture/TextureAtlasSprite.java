// Stand-in for Minecraft's TextureAtlasSprite: names a sprite of a texture atlas.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

/**
 * Keeps only the atlas and sprite name, with no UV coordinates or size.
 */
public class TextureAtlasSprite {

    private final ResourceLocation atlas;
    private final ResourceLocation name;

    public TextureAtlasSprite(ResourceLocation atlas, ResourceLocation name) {
        this.atlas = atlas;
        this.name = name;
    }

    public ResourceLocation atlas() {
        return atlas;
    }

    public ResourceLocation name() {
        return name;
    }

    @Override
    public String toString() {
        return String.valueOf(name);
    }
}
