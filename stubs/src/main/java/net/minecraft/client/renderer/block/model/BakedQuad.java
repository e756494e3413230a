// Stand-in for Minecraft's BakedQuad, written from this project's calls: a quad's vertex data.
package net.minecraft.client.renderer.block.model;

public class BakedQuad {
    private final int[] vertexData;

    public BakedQuad(int[] vertexData) {
        this.vertexData = vertexData;
    }

    public int[] func_178209_a() {
        return this.vertexData;
    }
}
