// Stand-in for Minecraft's RenderLivingBase, written from this project's calls: a living entity renderer that runs
// its model's pose and render calls and its layers (drawing itself does nothing).
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.ModelBase;
import net.minecraft.client.renderer.entity.layers.LayerRenderer;
import net.minecraft.entity.EntityLivingBase;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;

public abstract class RenderLivingBase<T extends EntityLivingBase> extends Render<T> {
    protected ModelBase field_77045_g;
    protected List<LayerRenderer<T>> field_177097_h = new ArrayList<>();

    public RenderLivingBase(RenderManager renderManager, ModelBase model, float shadowSize) {
        super(renderManager);
        this.field_77045_g = model;
        this.field_76989_e = shadowSize;
    }

    @SuppressWarnings("unchecked")
    public <V extends EntityLivingBase, U extends LayerRenderer<V>> boolean func_177094_a(U layer) {
        return this.field_177097_h.add((LayerRenderer<T>) layer);
    }

    protected void func_177093_a(T entity, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks,
            float netHeadYaw, float headPitch, float scale) {
        for (LayerRenderer<T> layer : this.field_177097_h) {
            layer.func_177141_a(entity, limbSwing, limbSwingAmount, partialTicks, ageInTicks, netHeadYaw, headPitch, scale);
        }
    }

    public ModelBase func_177087_b() {
        return this.field_77045_g;
    }

    protected void func_77041_b(T entity, float partialTickTime) {
    }

    public float func_188322_c(T entity, float partialTicks) {
        this.func_77041_b(entity, partialTicks);
        return 0.0625F;
    }

    @Override
    public void func_76986_a(T entity, double x, double y, double z, float entityYaw, float partialTicks) {
        if (MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(entity, this, partialTicks, x, y, z))) {
            return;
        }
        float age = entity.field_70173_aa + partialTicks;
        float headYaw = entity.field_70759_as - entity.field_70761_aq;
        float pitch = entity.field_70125_A;
        float scale = this.func_188322_c(entity, partialTicks);
        // Limb swing and swing amount are passed as zero and the head yaw and pitch are the
        // current values, not interpolated with partialTicks, unlike Minecraft, which derives all
        // four from the entity's limb and previous-rotation fields.
        this.field_77045_g.func_78087_a(0.0F, 0.0F, age, headYaw, pitch, scale, entity);
        if (this.func_180548_c(entity)) {
            this.field_77045_g.func_78088_a(entity, 0.0F, 0.0F, age, headYaw, pitch, scale);
        }
        this.func_177093_a(entity, 0.0F, 0.0F, partialTicks, age, headYaw, pitch, scale);
        super.func_76986_a(entity, x, y, z, entityYaw, partialTicks);
        MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(entity, this, partialTicks, x, y, z));
    }
}
