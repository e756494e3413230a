package com.velralio.shinobiaddon.client.render;

import com.velralio.shinobiaddon.entity.steel.EntitySteelBlades;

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
 * Draws the blades as one upright box the size of the entity (0.5 wide, 1 high), standing on its
 * position and grown with the entity's current scale.
 */
@SideOnly(Side.CLIENT)
public class RenderSteelBlades extends Render<EntitySteelBlades> {

    private static final ResourceLocation TEXTURE =
            new ResourceLocation("dynamicdojutsu", "textures/blocks/steel_shield_block.png");

    private final ModelRenderer column = new ModelRenderer(new ModelBase() {});

    public RenderSteelBlades(RenderManager renderManager) {
        super(renderManager);
        // Model y points up here, as the box is drawn without the usual flip.
        this.column.field_78804_l.add(new ModelBox(this.column, 0, 0, -4.0F, 0.0F, -4.0F, 8, 16, 8, 0.0F, false));
    }

    @Override
    public void func_76986_a(EntitySteelBlades entity, double x, double y, double z, float entityYaw, float partialTicks) {
        GlStateManager.func_179094_E();
        GlStateManager.func_179137_b(x, y, z);
        float s = entity.getCurrentScale();
        GlStateManager.func_179152_a(s, s, s);
        this.func_180548_c(entity);
        this.column.func_78785_a(0.0625F);
        GlStateManager.func_179121_F();
    }

    @Override
    protected ResourceLocation func_110775_a(EntitySteelBlades entity) {
        return TEXTURE;
    }
}
