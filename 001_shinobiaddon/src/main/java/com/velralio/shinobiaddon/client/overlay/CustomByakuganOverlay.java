/*
 * Draws a faint full-screen tint and a centred crosshair texture after the helmet HUD element
 * whenever the player wears ItemDynamicByakugan.helmet and the player's entity data has
 * "byakugan_activated" set, using gold instead of white for the golden variant. The handler keeps
 * the previous frame's state in wasActive, so activateVision runs once when the vision turns on
 * and deactivateVision runs once when it turns off, including when the helmet is removed.
 * activateVision saves two game-settings values before raising them and deactivateVision writes
 * them back. Entities marked by applyEntityGlowing are tracked in glowingEntities so their
 * markings can be undone.
 */
package com.velralio.shinobiaddon.client.overlay;

import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiIngame;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public class CustomByakuganOverlay {

    /**
     * Drawn as a 32 by 32 quad at the screen centre, stretched over the whole texture.
     */
    private static final ResourceLocation BYAKUGAN_CROSSHAIR = new ResourceLocation(
            "shinobiaddon", "textures/gui/byakugan_crosshair.png");

    /**
     * Entities marked by applyEntityGlowing; deactivateVision and the removal pass undo their
     * markings and drop them from this list.
     */
    private final List<EntityLivingBase> glowingEntities = new ArrayList<>();
    /**
     * -1 means nothing saved; activateVision only saves when the value is -1, so a second
     * activation cannot overwrite the saved originals with already raised values.
     */
    private int prevRenderDistance = -1;
    private float prevFOV = -1;
    /**
     * Vision state from the previous frame, used to detect the on and off edges.
     */
    private boolean wasActive = false;


    @SubscribeEvent
    public void onRenderOverlay(RenderGameOverlayEvent.Post event) {
        // The post event fires for each HUD element, so filtering to HELMET makes the body run
        // once per frame.
        if (event.getType() != RenderGameOverlayEvent.ElementType.HELMET) return;

        Minecraft mc = Minecraft.func_71410_x();
        EntityPlayer player = mc.field_71439_g;
        if (player == null) return;

        // Check if wearing Byakugan helmet
        ItemStack helmet = player.func_184582_a(EntityEquipmentSlot.HEAD);
        // Removing the helmet while the vision is on must still restore the settings and unmark
        // entities, hence the deactivation before returning.
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicByakugan.helmet) {
            if (wasActive) {
                deactivateVision(player);
            }
            wasActive = false;
            return;
        }

        // Check if vision is active
        boolean visionActive = player.getEntityData().func_74767_n("byakugan_activated");
        boolean isGolden = ItemDynamicByakugan.isGoldenVariant(helmet);

        if (visionActive) {
            if (!wasActive) {
                activateVision(player);
            }
            renderByakuganVision(event, player, isGolden);
            applyEntityGlowing(player);
            wasActive = true;
        } else {
            if (wasActive) {
                deactivateVision(player);
            }
            wasActive = false;
        }
    }

    private void renderByakuganVision(RenderGameOverlayEvent.Post event, EntityPlayer player, boolean isGolden) {
        int screenWidth = event.getResolution().func_78326_a();
        int screenHeight = event.getResolution().func_78328_b();

        // Tint the entire screen: the fill is alpha-blended over the scene
        int overlayColor = isGolden ? 0x1AFFDF00 : 0x1AFFFFFF;

        GlStateManager.func_179141_d();
        GlStateManager.func_179147_l();

        GuiIngame.func_73734_a(0, 0, screenWidth, screenHeight, overlayColor);

        GlStateManager.func_179084_k();
        GlStateManager.func_179118_c();

        drawByakuganCrosshair(screenWidth, screenHeight, isGolden);
    }

    private void drawByakuganCrosshair(int screenWidth, int screenHeight, boolean isGolden) {
        Minecraft mc = Minecraft.func_71410_x();
        mc.func_110434_K().func_110577_a(BYAKUGAN_CROSSHAIR);

        // Example: a scaled resolution of 427x240 gives centre (213, 120), so the 32-pixel quad
        // spans x 197–229 and y 104–136.
        int centerX = screenWidth / 2;
        int centerY = screenHeight / 2;
        int crosshairSize = 32;
        int halfSize = crosshairSize / 2;

        GlStateManager.func_179147_l();
        // Colour uses ordinary source-alpha blending, so transparent texels of the crosshair
        // texture let the scene through.
        GlStateManager.func_187428_a(
            GlStateManager.SourceFactor.SRC_ALPHA, 
            GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
            GlStateManager.SourceFactor.ONE, 
            GlStateManager.DestFactor.ZERO
        );
        GlStateManager.func_179141_d();
        
        if (isGolden) {
            // The colour multiplies the texture, so a white texture is drawn gold (1, 0.84, 0).
            GlStateManager.func_179131_c(1.0f, 0.84f, 0.0f, 1.0f);
        } else {
            GlStateManager.func_179131_c(1.0f, 1.0f, 1.0f, 1.0f);
        }
        
        drawTexturedRect(centerX - halfSize, centerY - halfSize, 
                crosshairSize, crosshairSize, 0, 0, 1, 1);
        
        // Reset to white so HUD elements drawn later are not tinted gold.
        GlStateManager.func_179131_c(1.0f, 1.0f, 1.0f, 1.0f);
        GlStateManager.func_179084_k();
        GlStateManager.func_179118_c();
    }

    /**
     * Draws one textured quad with corners in counter-clockwise screen order starting bottom-left;
     * u,v and maxU,maxV map to the top-left and bottom-right corners. Mode 7 is the OpenGL quads
     * primitive, the same value as GL11.GL_QUADS.
     */
    private void drawTexturedRect(int x, int y, int width, int height, 
                                   float u, float v, float maxU, float maxV) {
        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder buffer = tessellator.func_178180_c();
        
        buffer.func_181668_a(7, DefaultVertexFormats.field_181707_g);
        buffer.func_181662_b(x, y + height, 0.0D).func_187315_a(u, maxV).func_181675_d();
        buffer.func_181662_b(x + width, y + height, 0.0D).func_187315_a(maxU, maxV).func_181675_d();
        buffer.func_181662_b(x + width, y, 0.0D).func_187315_a(maxU, v).func_181675_d();
        buffer.func_181662_b(x, y, 0.0D).func_187315_a(u, v).func_181675_d();
        tessellator.func_78381_a();
    }

    private void applyEntityGlowing(EntityPlayer player) {
        Minecraft mc = Minecraft.func_71410_x();
        // The settings value is multiplied by 16; e.g. 12 gives 192, and the player's box is
        // expanded by that much on every side.
        double detectionRange = mc.field_71474_y.field_151451_c * 16;
        List<EntityLivingBase> nearbyEntities = player.field_70170_p.func_72872_a(EntityLivingBase.class,
                player.func_174813_aQ().func_186662_g(detectionRange));

        for (EntityLivingBase entity : nearbyEntities) {
            // The player is never marked. Each entity that passes is marked, tagged with
            // ClientShowChakra and appended to glowingEntities.
            if (entity != player && !entity.func_184202_aL()) {
                entity.func_184195_f(true);
                entity.getEntityData().func_74757_a("ClientShowChakra", true);
                glowingEntities.add(entity);
            }
        }

        // Runs after the add loop, so an entity picked up in a corner of the cubic box but beyond
        // the straight-line range is unmarked and dropped in the same call. Dead entities are
        // dropped as well.
        glowingEntities.removeIf(glowing -> {
            if (glowing.field_70128_L || player.func_70032_d(glowing) > detectionRange) {
                // The first marking is only cleared when func_82150_aj is false; the tag is always
                // removed.
                if (!glowing.func_82150_aj())
                    glowing.func_184195_f(false);
                glowing.getEntityData().func_82580_o("ClientShowChakra");
                return true;
            }
            return false;
        });
    }

    private void activateVision(EntityPlayer player) {
        Minecraft mc = Minecraft.func_71410_x();
        if (prevRenderDistance == -1)
            prevRenderDistance = mc.field_71474_y.field_151451_c;
        if (prevFOV == -1)
            prevFOV = mc.field_71474_y.field_74334_X;
        // Example: a saved value of 12 becomes 20 and a saved value of 30 is capped at 32; the
        // second value, e.g. 70, becomes 90, capped at 110.
        mc.field_71474_y.field_151451_c = Math.min(prevRenderDistance + 8, 32);
        mc.field_71474_y.field_74334_X = Math.min(prevFOV + 20, 110);
    }

    private void deactivateVision(EntityPlayer player) {
        Minecraft mc = Minecraft.func_71410_x();
        // Only restores what activateVision saved, then resets the sentinel so the next activation
        // saves fresh values.
        if (prevRenderDistance != -1) {
            mc.field_71474_y.field_151451_c = prevRenderDistance;
            prevRenderDistance = -1;
        }
        if (prevFOV != -1) {
            mc.field_71474_y.field_74334_X = prevFOV;
            prevFOV = -1;
        }

        // Undoes every tracked marking, with the same func_82150_aj guard as the removal pass, and
        // empties the list.
        for (EntityLivingBase entity : glowingEntities) {
            if (!entity.func_82150_aj())
                entity.func_184195_f(false);
            entity.getEntityData().func_82580_o("ClientShowChakra");
        }
        glowingEntities.clear();
    }


}
