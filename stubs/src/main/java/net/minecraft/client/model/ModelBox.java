// Stand-in for Minecraft's ModelBox, written from this project's calls: a box of a model part (drawing does
// nothing).
package net.minecraft.client.model;

public class ModelBox {
    public ModelBox(ModelRenderer renderer, int texU, int texV, float x, float y, float z, int dx, int dy, int dz,
            float delta, boolean mirror) {
    }
}
