// Stand-in for Minecraft's TextureAtlasSprite, written from this project's calls: a sprite of the atlas (drawing
// does nothing).
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
}
