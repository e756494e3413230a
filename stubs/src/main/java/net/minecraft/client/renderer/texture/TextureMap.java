// Stand-in for Minecraft's TextureMap, written from this project's calls: the block/item atlas (one sprite per name).
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.util.ResourceLocation;

public class TextureMap {
    private final Map<String, TextureAtlasSprite> sprites = new HashMap<>();

    public TextureAtlasSprite func_174942_a(ResourceLocation location) {
        return this.func_110572_b(location.toString());
    }

    public TextureAtlasSprite func_110572_b(String name) {
        return sprites.computeIfAbsent(name, key -> new TextureAtlasSprite());
    }
}
