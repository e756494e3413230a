package com.velralio.shinobiaddon.client.render;

import com.velralio.shinobiaddon.entity.blaze.EntityBlazeSpikeProjectile;

import net.minecraft.client.model.ModelBase;
import net.minecraft.client.model.ModelBox;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * The spike is a thin one-block rod pointing along its flight; the black flames around it are the
 * entity's own particles.
 */
@SideOnly(Side.CLIENT)
public class RenderBlazeSpikeProjectile extends Render<EntityBlazeSpikeProjectile> {

    private static final ResourceLocation TEXTURE = new ResourceLocation("dynamicdojutsu", "textures/entity/blaze_spike.png");

    private final ModelRenderer spike = new ModelRenderer(new ModelBase() {});

    public RenderBlazeSpikeProjectile(RenderManager renderManager) {
        super(renderManager);
        this.field_76989_e = 0.0F;
        // Centred on the entity, 16 units (one block) along +z.
        this.spike.field_78804_l.add(new ModelBox(this.spike, 0, 0, -1.0F, -1.0F, -8.0F, 2, 2, 16, 0.0F, false));
    }

    @Override
    public void func_76986_a(EntityBlazeSpikeProjectile entity, double x, double y, double z, float entityYaw, float partialTicks) {
        float yaw = entity.field_70126_B + (entity.field_70177_z - entity.field_70126_B) * partialTicks;
        float pitch = entity.field_70127_C + (entity.field_70125_A - entity.field_70127_C) * partialTicks;
        GlStateManager.func_179094_E();
        GlStateManager.func_179137_b(x, y, z);
        // A throwable's yaw and pitch point its motion; turning +z by them points the rod the same way.
        GlStateManager.func_179114_b(yaw, 0.0F, 1.0F, 0.0F);
        GlStateManager.func_179114_b(-pitch, 1.0F, 0.0F, 0.0F);
        this.func_180548_c(entity);
        this.spike.func_78785_a(0.0625F);
        GlStateManager.func_179121_F();
    }

    @Override
    protected ResourceLocation func_110775_a(EntityBlazeSpikeProjectile entity) {
        return TEXTURE;
    }
}
