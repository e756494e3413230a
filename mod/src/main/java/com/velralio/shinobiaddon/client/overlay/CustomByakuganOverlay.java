/*
 * Draws a faint full-screen tint and a centre crosshair while the worn Byakugan helmet has its
 * vision flag set, and raises render distance and field of view for as long as vision stays on.
 * The helmet-layer render hook runs every frame and uses wasActive to catch the on and off
 * changes: it calls activateVision once when vision turns on, and deactivateVision once when
 * vision turns off or the helmet is removed. While vision is active, each frame refreshes
 * trackedEntities, the nearby living entities marked with a ClientShowChakra tag. The client tick
 * handler reads the same list to spawn coloured particles around those entities. deactivateVision
 * restores the saved settings, then untags and empties the list.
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
import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public class CustomByakuganOverlay
{
    /**
     * Texture bound for the 32-pixel crosshair quad drawn at screen centre.
     */
    private static final ResourceLocation BYAKUGAN_CROSSHAIR = new ResourceLocation("dynamicdojutsu", "textures/gui/byakugan_crosshair.png");
    /**
     * Entities currently tagged ClientShowChakra; keeping them here lets deactivation remove the
     * tag from exactly these entities.
     */
    private final List<EntityLivingBase> trackedEntities = new ArrayList<>();
    /**
     * Settings saved on turn-on so they can be restored later; -1 means nothing is saved.
     */
    private int prevRenderDistance = -1;
    private float prevFOV = -1;
    /**
     * Whether vision was on at the last rendered frame, so the handlers act only when that
     * changes.
     */
    private boolean wasActive = false;

    @SubscribeEvent
    public void onRenderOverlay(RenderGameOverlayEvent.Post event)
    {
        // Post fires once per overlay element, so this filter runs the logic once per frame, after
        // the helmet layer.
        if (event.getType() != RenderGameOverlayEvent.ElementType.HELMET) return;

        Minecraft mc = Minecraft.func_71410_x();
        EntityPlayer player = mc.field_71439_g;
        if (player == null) return;

        ItemStack helmet = player.func_184582_a(EntityEquipmentSlot.HEAD);
        if (!helmet.func_190926_b() && helmet.func_77973_b() == ItemDynamicByakugan.helmet)
        {
            // The flag lives in the player's entity data; this class only reads it.
            boolean visionActive = player.getEntityData().func_74767_n("byakugan_activated");
            boolean isGolden = ItemDynamicByakugan.isGoldenVariant(helmet);

            if (visionActive) {
                // Activation runs before the first draw, so the raised settings apply from that
                // frame.
                if (!wasActive) {
                    activateVision(player);
                }
                renderByakuganVision(event, player, isGolden);
                // Tracking is refreshed every frame, so entities entering or leaving range are
                // picked up at once.
                trackNearbyEntities(player);
                wasActive = true;
            } else {
                if (wasActive) {
                    deactivateVision(player);
                }
                wasActive = false;
            }
        }
        else {
            // Taking the helmet off is handled like turning vision off.
            if (wasActive) {
                deactivateVision(player);
            }
            wasActive = false;
        }
    }

    @SubscribeEvent
    public void onClientTick(net.minecraftforge.fml.common.gameevent.TickEvent.ClientTickEvent event) {
        if (event.phase != net.minecraftforge.fml.common.gameevent.TickEvent.Phase.END) return;
        // With no player, the render hook stops reaching the restore path, so settings are
        // restored here; null is fine because deactivateVision never reads its argument.
        if (wasActive && Minecraft.func_71410_x().field_71439_g == null) {
            deactivateVision(null);
            wasActive = false;
            return;
        }
        if (!wasActive || trackedEntities.isEmpty()) return;
        net.minecraft.client.Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71441_e == null || mc.field_71439_g == null) return;
        // Runs only on every third tick of the player's age; with 3 particles per entity that is
        // about 20 per entity per second at 20 ticks a second.
        if (mc.field_71439_g.field_70173_aa % 3 != 0) return;
        for (net.minecraft.entity.EntityLivingBase entity : trackedEntities) {
            if (entity.field_70128_L) continue;
            for (int i = 0; i < 3; i++) {
                // Offsets keep particles on the body: x and z within a quarter of the width either
                // side, y from 20% to 80% of the height, so 0.36 to 1.44 above the feet for a
                // 1.8-tall entity.
                double offsetX = (mc.field_71439_g.func_70681_au().nextDouble() - 0.5) * entity.field_70130_N * 0.5;
                double offsetY = entity.field_70131_O * 0.2 + (mc.field_71439_g.func_70681_au().nextDouble()) * entity.field_70131_O * 0.6;
                double offsetZ = (mc.field_71439_g.func_70681_au().nextDouble() - 0.5) * entity.field_70130_N * 0.5;
                double px = entity.field_70165_t + offsetX;
                double py = entity.field_70163_u + offsetY;
                double pz = entity.field_70161_v + offsetZ;
                if (entity instanceof net.minecraft.entity.player.EntityPlayer) {
                    int color = com.velralio.shinobiaddon.eyecolor.ChakraColorManager.getChakraColorClient((net.minecraft.entity.player.EntityPlayer) entity);
                    com.velralio.shinobiaddon.client.render.ChakraSignatureRenderer.spawn(px, py, pz, color);
                } else if (entity instanceof net.minecraft.entity.monster.IMob) {
                    com.velralio.shinobiaddon.client.render.ChakraSignatureRenderer.spawn(px, py, pz, com.velralio.shinobiaddon.client.render.ChakraSignatureRenderer.Category.ENEMY);
                } else {
                    com.velralio.shinobiaddon.client.render.ChakraSignatureRenderer.spawn(px, py, pz, com.velralio.shinobiaddon.client.render.ChakraSignatureRenderer.Category.PASSIVE);
                }
            }
        }
    }

    private void renderByakuganVision(RenderGameOverlayEvent.Post event, EntityPlayer player, boolean isGolden)
    {
        int screenWidth = event.getResolution().func_78326_a();
        int screenHeight = event.getResolution().func_78328_b();

        // ARGB with alpha 0x1A (26 of 255, about 10%), gold or white.
        int overlayColor = isGolden ? 0x1AFFDF00 : 0x1AFFFFFF;

        GlStateManager.func_179141_d();
        GlStateManager.func_179147_l();

        // The fill is alpha-blended over the scene, so the colour tints it lightly.
        GuiIngame.func_73734_a(0, 0, screenWidth, screenHeight, overlayColor);

        // Blend and alpha test are switched off again so later overlay drawing is unaffected.
        GlStateManager.func_179084_k();
        GlStateManager.func_179118_c();

        drawByakuganCrosshair(screenWidth, screenHeight, isGolden);
    }

    private void drawByakuganCrosshair(int screenWidth, int screenHeight, boolean isGolden)
    {
        Minecraft mc = Minecraft.func_71410_x();
        mc.func_110434_K().func_110577_a(BYAKUGAN_CROSSHAIR);

        int centerX = screenWidth / 2;
        int centerY = screenHeight / 2;
        int crosshairSize = 32;
        int halfSize = crosshairSize / 2;

        GlStateManager.func_179147_l();
        // Colour is blended by source alpha over the scene, while the stored alpha is just the
        // source alpha.
        GlStateManager.func_187428_a(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA, GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
        GlStateManager.func_179141_d();

        if (isGolden)
        {
            GlStateManager.func_179131_c(1.0F, 0.84F, 0.0F, 1.0F);
        }
        else
        {
            GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        }

        // Centred 32x32 quad using the whole texture; on a 480 by 270 scaled screen it spans x 224
        // to 256 and y 119 to 151.
        drawTexturedRect(centerX - halfSize, centerY - halfSize, crosshairSize, crosshairSize, 0, 0, 1, 1);

        // Reset color and blend state
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        GlStateManager.func_179084_k();
        GlStateManager.func_179118_c();
    }

    /**
     * Builds one quad from bottom-left round to top-left, giving each vertex a position and UV,
     * and draws it at once.
     */
    private void drawTexturedRect(int x, int y, int width, int height, float u, float v, float maxU, float maxV)
    {
        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder buffer = tessellator.func_178180_c();

        buffer.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181707_g);
        buffer.func_181662_b(x, y + height, 0.0D).func_187315_a(u, maxV).func_181675_d();
        buffer.func_181662_b(x + width, y + height, 0.0D).func_187315_a(maxU, maxV).func_181675_d();
        buffer.func_181662_b(x + width, y, 0.0D).func_187315_a(maxU, v).func_181675_d();
        buffer.func_181662_b(x, y, 0.0D).func_187315_a(u, v).func_181675_d();
        tessellator.func_78381_a();
    }

    private void trackNearbyEntities(EntityPlayer player)
    {
        Minecraft mc = Minecraft.func_71410_x();
        // Render distance in chunks times 16 gives blocks; with 20 chunks after the boost, the
        // range is 320.
        double detectionRange = mc.field_71474_y.field_151451_c * 16;

        // The query box is the player's box grown by the range on every side, a cube; the distance
        // check below trims it to a sphere, so entities in the cube's corners are added and then
        // dropped in the same call.
        List<EntityLivingBase> nearbyEntities = player.field_70170_p.func_72872_a(
                EntityLivingBase.class,
                player.func_174813_aQ().func_186662_g(detectionRange)
        );

        for (EntityLivingBase entity : nearbyEntities)
        {
            // The contains check keeps each entity in the list once, so each is tagged once.
            if (entity != player && !trackedEntities.contains(entity))
            {
                entity.getEntityData().func_74757_a("ClientShowChakra", true);
                trackedEntities.add(entity);
            }
        }

        // Dead or out-of-range entities lose their tag as they leave the list, so no untracked
        // entity stays tagged.
        trackedEntities.removeIf(entity ->
        {
            if (entity.field_70128_L || player.func_70032_d(entity) > detectionRange)
            {
                entity.getEntityData().func_82580_o("ClientShowChakra");
                return true;
            }
            return false;
        });
    }

    private void activateVision(EntityPlayer player)
    {
        Minecraft mc = Minecraft.func_71410_x();
        // A value is captured only when nothing is saved, so a second activation without
        // deactivation cannot store the raised values as the originals.
        if (prevRenderDistance == -1) prevRenderDistance = mc.field_71474_y.field_151451_c;
        if (prevFOV == -1) prevFOV = mc.field_71474_y.field_74334_X;
        // Adds 8 chunks up to 32 and 20 degrees up to 110: 12 becomes 20 and 28 becomes 32; 70
        // becomes 90 and 100 becomes 110.
        mc.field_71474_y.field_151451_c = Math.min(prevRenderDistance + 8, 32);
        mc.field_71474_y.field_74334_X = Math.min(prevFOV + 20, 110f);
    }

    private void deactivateVision(EntityPlayer player)
    {
        Minecraft mc = Minecraft.func_71410_x();
        // Each value is restored only if one was saved and then reset to -1, so a repeated call
        // leaves settings alone.
        if (prevRenderDistance != -1)
        {
            mc.field_71474_y.field_151451_c = prevRenderDistance;
            prevRenderDistance = -1;
        }
        if (prevFOV != -1)
        {
            mc.field_71474_y.field_74334_X = prevFOV;
            prevFOV = -1;
        }
        // Tags are removed before the list is emptied so that no entity keeps ClientShowChakra
        // after vision ends.
        for (EntityLivingBase entity : trackedEntities)
        {
            entity.getEntityData().func_82580_o("ClientShowChakra");
        }
        trackedEntities.clear();
    }
}
