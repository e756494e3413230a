// Stand-in for Minecraft's TextureManager, written from this project's calls: binding textures (drawing does nothing).
package net.minecraft.client.renderer.texture;

import net.minecraft.util.ResourceLocation;

public class TextureManager {
    public void func_110577_a(ResourceLocation location) {
    }
}
