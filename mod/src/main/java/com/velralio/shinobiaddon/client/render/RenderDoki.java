/*
 * Renders the Doki entity with one of two model and texture pairs, chosen per entity from its
 * variant: variant 1 gets the claw pair and any other value gets the rod pair. Both models are
 * created once per renderer and swapped in before each draw.
 */
package com.velralio.shinobiaddon.client.render;

import com.velralio.shinobiaddon.client.model.ModelDoki;
import com.velralio.shinobiaddon.client.model.ModelDokiClaw;
import com.velralio.shinobiaddon.entity.flute.EntityDoki;

import net.minecraft.client.renderer.entity.RenderLiving;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public class RenderDoki extends RenderLiving<EntityDoki> {

    private static final ResourceLocation TEXTURE_ROD = new ResourceLocation("dynamicdojutsu:textures/entity/doki3.png");
    private static final ResourceLocation TEXTURE_CLAW = new ResourceLocation("dynamicdojutsu:textures/entity/doki1.png");
    
    // Model instances
    private final ModelDoki rodModel = new ModelDoki();
    private final ModelDokiClaw clawModel = new ModelDokiClaw();

    /**
     * The model passed here is only a starting value, because every render call replaces it; 0.5
     * is the shadow size.
     */
    public RenderDoki(RenderManager rm) {
        // Initialize with rod model as default
        super(rm, new ModelDoki(), 0.5F);
    }

    /**
     * One renderer serves every Doki and the base renderer draws whatever model is current, so the
     * model field is reassigned on every call before delegating.
     */
    @Override
    public void func_76986_a(EntityDoki entity, double x, double y, double z, float entityYaw, float partialTicks) {
        // Switch model based on variant
        this.field_77045_g = entity.getVariant() == 1 ? this.clawModel : this.rodModel;
        
        // Proceed with standard rendering
        super.func_76986_a(entity, x, y, z, entityYaw, partialTicks);
    }

    @Override
    protected ResourceLocation func_110775_a(EntityDoki entity) {
        return entity.getVariant() == 1 ? TEXTURE_CLAW : TEXTURE_ROD;
    }
}
