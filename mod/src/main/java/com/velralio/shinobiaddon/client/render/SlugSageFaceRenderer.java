/*
 * Draws a face overlay on top of a client player's head while the player's entity data marks the
 * slug or the axolotl sage mode as active. The layer picks one of two textures, binds it through
 * the owning player renderer, turns on alpha blending, and copies the player model's head pose
 * onto its own single-cube model before drawing it. All GL changes sit between a matrix push and
 * the pop in the finally block, so the matrix stack and colour are restored even when drawing
 * throws.
 */
package com.velralio.shinobiaddon.client.render;

import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.model.ModelBase;
import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.entity.RenderPlayer;
import net.minecraft.client.renderer.entity.layers.LayerRenderer;
import net.minecraft.entity.Entity;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * One layer is built per player renderer, and its single model instance is reused for every player
 * that renderer draws, so the model's pose is overwritten on each call.
 */
@SideOnly(Side.CLIENT)
public class SlugSageFaceRenderer implements LayerRenderer<AbstractClientPlayer> {
    
    private static final ResourceLocation SLUG_PERFECT_TEXTURE = new ResourceLocation("dynamicdojutsu:textures/entity/slug_sage_helmet.png");
    private static final ResourceLocation AXOLOTL_PERFECT_TEXTURE =
        new ResourceLocation("dynamicdojutsu:textures/entity/axolotl_sage_helmet.png");
    
    private final RenderPlayer playerRenderer;
    /**
     * Holds per-frame pose data, which is why syncPart must run before every draw.
     */
    private final ModelSageModeFace model;
    
    public SlugSageFaceRenderer(RenderPlayer renderer) {
    this.playerRenderer = renderer;
        this.model = new ModelSageModeFace();
    }
    
    @Override
    public void func_177141_a(AbstractClientPlayer player, float limbSwing, float limbSwingAmount, 
                             float partialTicks, float ageInTicks, float netHeadYaw, 
                             float headPitch, float scale) {
        
        // Check the player's NBT data on the client side
        boolean isInSlugSageMode = player.getEntityData().func_74767_n("SlugSageModeActive");
        boolean isInAxolotlSageMode = player.getEntityData().func_74767_n("AxolotlSageModeActive");
        
        // Missing keys read as false, so players in neither mode leave here before any GL state is
        // touched.
        if (!isInSlugSageMode && !isInAxolotlSageMode) {
            return;
        }
        
        // Safety: Wrap everything in try-catch to prevent render crashes
        GlStateManager.func_179094_E();
        try {
            // Select texture based on which mode is active
            ResourceLocation texture = null;
            // If both flags are set, the slug texture wins because it is tested first.
            if (isInSlugSageMode) {
                texture = SLUG_PERFECT_TEXTURE;
            } else if (isInAxolotlSageMode) {
                texture = AXOLOTL_PERFECT_TEXTURE;
            }
            
            if (texture == null) {
                GlStateManager.func_179121_F();
                return;
            }
            
            this.playerRenderer.func_110776_a(texture);
        
        // Enable blending for transparent textures
        GlStateManager.func_179147_l();
        // Standard alpha blending: a texel with alpha 0.25 adds 25% of its colour over 75% of the
        // skin already drawn.
        GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA, 
                                  GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        
        // Ensure no color tinting for our face texture
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        
        // While func_70093_af reports true, the overlay is moved 0.2 units along y so it stays on
        // the head of the crouched body model.
        if (player.func_70093_af()) {
            GlStateManager.func_179109_b(0.0F, 0.2F, 0.0F);
        }
        
        // Get the player model and sync its head position to our model
        ModelBiped playerModel = this.playerRenderer.func_177087_b();
        // Only the head is copied, and it must be copied after the player model has been posed for
        // this frame, or the overlay would lag or point the wrong way.
        syncPart(this.model.head, playerModel.field_78116_c);
        
        // Render the head accessory
        this.model.head.func_78785_a(scale);
        } catch (Exception e) {
            // Log error but don't crash the render
            System.err.println("[ERROR] Failed to render sage markings: " + e.getMessage());
            // The error is printed and swallowed so one bad frame does not abort rendering of the
            // rest of the world.
            e.printStackTrace();
        } finally {
            // Always restore GL state
            GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);  // Reset color
            // Undoes the func_179147_l call above so blending does not leak into later render
            // passes.
            GlStateManager.func_179084_k();
            GlStateManager.func_179121_F();  // ALWAYS pop matrix
        }
    }
    
    @Override
    public boolean func_177142_b() {
        return false;
    }
    
    /**
     * Syncs the model part rotations from player's model
     */
    private void syncPart(ModelRenderer to, ModelRenderer from) {
        // Copies the three angle fields and then the three pivot fields, so the overlay turns
        // around the same point as the player's head.
        to.field_78795_f = from.field_78795_f;
        to.field_78796_g = from.field_78796_g;
        to.field_78808_h = from.field_78808_h;
        to.field_78800_c = from.field_78800_c;
        to.field_78797_d = from.field_78797_d;
        to.field_78798_e = from.field_78798_e;
    }
    
    /**
     * Inner model class for Sage Mode face markings
     */
    public static class ModelSageModeFace extends ModelBase {
        
        /**
         * The only part; the layer renders it directly instead of going through func_78088_a.
         */
        public final ModelRenderer head;
        
        public ModelSageModeFace() {
            // Set texture size to 64x16
            this.field_78090_t = 64;
            // Texture is 64 by 16 pixels, enough for the 8x8x8 cube's unwrapped faces.
            this.field_78089_u = 16;
            
            // Head overlay
            this.head = new ModelRenderer(this, 0, 0);
            this.head.func_78793_a(0.0F, 0.0F, 0.0F);
            // The cube spans x -4 to 4, y -8 to 0 and z -4 to 4 around the pivot, matching the
            // head, and is padded by 0.01 so it sits just outside the skin surface.
            this.head.func_78790_a(-4.0F, -8.0F, -4.0F, 8, 8, 8, 0.01F);
        }
        
        @Override
        public void func_78088_a(Entity entity, float limbSwing, float limbSwingAmount, 
                                float ageInTicks, float netHeadYaw, float headPitch, float scale) {
            this.head.func_78785_a(scale);
        }
        
        @Override
        public void func_78087_a(float limbSwing, float limbSwingAmount, float ageInTicks, 
                                float netHeadYaw, float headPitch, float scaleFactor, Entity entityIn) {
            // No additional setup needed
        }
    }
}
