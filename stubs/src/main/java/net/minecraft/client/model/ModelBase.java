// Stand-in for Minecraft's ModelBase, written from this project's calls: a model that keeps its parts (drawing
// does nothing).
package net.minecraft.client.model;

import net.minecraft.entity.Entity;

public abstract class ModelBase {
    public boolean field_78093_q;
    public boolean field_78091_s = true;
    public int field_78090_t = 64;
    public int field_78089_u = 32;

    public void func_78088_a(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
            float headPitch, float scale) {
    }

    public void func_78087_a(float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw,
            float headPitch, float scaleFactor, Entity entity) {
    }

    public void func_178686_a(ModelBase model) {
        this.field_78093_q = model.field_78093_q;
        this.field_78091_s = model.field_78091_s;
    }
}
