/*
 * Renders the water beast through RenderLiving, which handles placing, the shadow (radius 0.7
 * here) and drawing the model. This class adds only a texture, a power-based scale in the
 * pre-render hook, and a still model of six boxes on one part.
 */
package com.velralio.shinobiaddon.client.render;

import com.velralio.shinobiaddon.entity.water.EntityWaterBeast;

import net.minecraft.client.model.ModelBase;
import net.minecraft.client.model.ModelBox;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.entity.RenderLiving;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.Entity;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * The water beast as a four-legged box figure filling its 1.4 x 1.8 box, grown with its power the
 * way the entity grows its box: 30% per power above 1.
 */
@SideOnly(Side.CLIENT)
public class RenderWaterBeast extends RenderLiving<EntityWaterBeast> {

    private static final ResourceLocation TEXTURE = new ResourceLocation("dynamicdojutsu", "textures/entity/water_beast.png");

    public RenderWaterBeast(RenderManager renderManager) {
        super(renderManager, new ModelWaterBeast(), 0.7F);
    }

    @Override
    protected void func_77041_b(EntityWaterBeast entity, float partialTickTime) {
        // The scale grows 0.3 per power above 1: power 1 gives 1.0, power 3 gives 1.6, and power 0
        // shrinks it to 0.7.
        float s = 1.0F + (entity.getPower() - 1.0F) * 0.3F;
        // The same factor goes on all three axes, so the proportions stay fixed.
        GlStateManager.func_179152_a(s, s, s);
    }

    @Override
    protected ResourceLocation func_110775_a(EntityWaterBeast entity) {
        return TEXTURE;
    }

    /**
     * Body, head and four legs in one part, feet at y 24 as in every living model.
     */
    @SideOnly(Side.CLIENT)
    static class ModelWaterBeast extends ModelBase {
        private final ModelRenderer beast;

        ModelWaterBeast() {
            // The texture size is set before the boxes are made, because each box works out its
            // texture coordinates against it.
            field_78090_t = 128;
            field_78089_u = 64;

            beast = new ModelRenderer(this);
            // The body spans y 6 to 18 and z -11 to 11, and the head cube juts forward from it at
            // z -20 to -10.
            beast.field_78804_l.add(new ModelBox(beast, 0, 0, -7.0F, 6.0F, -11.0F, 14, 12, 22, 0.0F, false));
            beast.field_78804_l.add(new ModelBox(beast, 72, 0, -5.0F, -5.0F, -20.0F, 10, 10, 10, 0.0F, false));
            // The legs run from y 18 to 24 and share one texture patch, with the front pair at z
            // -11 and the back pair at z 7.
            beast.field_78804_l.add(new ModelBox(beast, 0, 40, -7.0F, 18.0F, -11.0F, 4, 6, 4, 0.0F, false));
            beast.field_78804_l.add(new ModelBox(beast, 0, 40, 3.0F, 18.0F, -11.0F, 4, 6, 4, 0.0F, false));
            beast.field_78804_l.add(new ModelBox(beast, 0, 40, -7.0F, 18.0F, 7.0F, 4, 6, 4, 0.0F, false));
            beast.field_78804_l.add(new ModelBox(beast, 0, 40, 3.0F, 18.0F, 7.0F, 4, 6, 4, 0.0F, false));
        }

        @Override
        public void func_78088_a(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
            beast.func_78785_a(scale);
        }
    }
}
