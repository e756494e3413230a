// Stand-in for Minecraft's ModelRenderer, written from this project's calls: a model part keeping its boxes,
// rotation point, angles and children (drawing does nothing).
package net.minecraft.client.model;

import java.util.ArrayList;
import java.util.List;

public class ModelRenderer {
    private int textureOffsetX;
    private int textureOffsetY;
    public float field_78800_c;
    public float field_78797_d;
    public float field_78798_e;
    public float field_78795_f;
    public float field_78796_g;
    public float field_78808_h;
    public boolean field_78806_j = true;
    public boolean field_78807_k;
    public List<ModelBox> field_78804_l = new ArrayList<>();
    public List<ModelRenderer> field_78805_m;

    /**
     * The model is ignored, while Minecraft's constructor adds the part to the model's box list
     * and takes the model's texture size.
     */
    public ModelRenderer(ModelBase model) {
    }

    public ModelRenderer(ModelBase model, int textureOffsetX, int textureOffsetY) {
        this(model);
        this.func_78784_a(textureOffsetX, textureOffsetY);
    }

    public void func_78792_a(ModelRenderer child) {
        if (this.field_78805_m == null) {
            this.field_78805_m = new ArrayList<>();
        }
        this.field_78805_m.add(child);
    }

    public ModelRenderer func_78784_a(int x, int y) {
        this.textureOffsetX = x;
        this.textureOffsetY = y;
        return this;
    }

    public ModelRenderer func_78789_a(float x, float y, float z, int width, int height, int depth) {
        return this.func_78790_a(x, y, z, width, height, depth, 0.0F);
    }

    public ModelRenderer func_78790_a(float x, float y, float z, int width, int height, int depth, float delta) {
        // Mirror is always false here, while Minecraft passes the part's own mirror flag.
        this.field_78804_l.add(new ModelBox(this, this.textureOffsetX, this.textureOffsetY, x, y, z, width, height,
                depth, delta, false));
        return this;
    }

    public void func_78793_a(float x, float y, float z) {
        this.field_78800_c = x;
        this.field_78797_d = y;
        this.field_78798_e = z;
    }

    public void func_78785_a(float scale) {
    }
}
