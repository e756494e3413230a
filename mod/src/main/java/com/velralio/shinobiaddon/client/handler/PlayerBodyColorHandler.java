/*
 * Tints the whole player model while their curse mark is at stage 2. Before each player render it
 * refreshes the player's colour multiplier from their curse-mark entity and sets the GL colour
 * from it. After the render it resets the colour to white so the tint does not leak into later
 * drawing.
 */
package com.velralio.shinobiaddon.client.handler;

import com.velralio.shinobiaddon.client.render.PlayerColorMultiplier;
import com.velralio.shinobiaddon.entity.cursemark.EntityCurseMark;

import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
@Mod.EventBusSubscriber(value = Side.CLIENT, modid = "dynamicdojutsu")
public class PlayerBodyColorHandler {

    /**
     * Packed 0xRRGGBB tints; clearing only ever removes one of these three values, so multipliers
     * set elsewhere survive.
     */
    private static final int SASUKE_TINT = 0xA09090;
    private static final int KIMIMARO_TINT = 0x6E6464;
    private static final int TAYUYA_TINT = 0xB69E8C;

    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        EntityPlayer player = event.getEntityPlayer();

        updateCurseMarkTint(player);

        int color = PlayerColorMultiplier.getColorMultiplier(player);
        // Zero means no tint, so pure black can't serve as a multiplier.
        if (color == 0) return;

        // Splits the packed colour into 0–1 channels, e.g. SASUKE_TINT 0xA09090 gives r = 160/255
        // ≈ 0.63 and g = b = 144/255 ≈ 0.56.
        float r = ((color >> 16) & 0xFF) / 255.0f;
        float g = ((color >> 8) & 0xFF) / 255.0f;
        float b = (color & 0xFF) / 255.0f;

        GlStateManager.func_179131_c(r, g, b, 1.0f);
    }

    @SubscribeEvent
    public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
        EntityPlayer player = event.getEntityPlayer();
        // Resets only when the multiplier is still non-zero, the same case in which the pre-render
        // hook tinted.
        if (PlayerColorMultiplier.getColorMultiplier(player) == 0) return;
        GlStateManager.func_179131_c(1.0f, 1.0f, 1.0f, 1.0f);
    }

    /**
     * Uses the first loaded curse mark whose user id equals this player's entity id. Stage 2 sets
     * the matching tint, and any other stage, or no mark at all, clears one of these tints.
     */
    private static void updateCurseMarkTint(EntityPlayer player) {
        boolean found = false;
        for (Entity e : player.field_70170_p.field_72996_f) {
            if (!(e instanceof EntityCurseMark)) continue;
            EntityCurseMark cm = (EntityCurseMark) e;
            if (cm.getUserId() != player.func_145782_y()) continue;

            if (cm.getStage() == 2) {
                String curseType = cm.getCurseType().toLowerCase();
                // The checks run in this order, so a type containing several keywords takes the
                // first match; a type matching none leaves the multiplier unchanged.
                if (curseType.contains("sasuke")) {
                    PlayerColorMultiplier.setColorMultiplier(player, SASUKE_TINT);
                } else if (curseType.contains("kimi")) {
                    PlayerColorMultiplier.setColorMultiplier(player, KIMIMARO_TINT);
                } else if (curseType.contains("tayuya")) {
                    PlayerColorMultiplier.setColorMultiplier(player, TAYUYA_TINT);
                }
            } else {
                int current = PlayerColorMultiplier.getColorMultiplier(player);
                if (current == SASUKE_TINT || current == KIMIMARO_TINT || current == TAYUYA_TINT) {
                    PlayerColorMultiplier.clear(player);
                }
            }
            found = true;
            break;
        }
        if (!found) {
            int current = PlayerColorMultiplier.getColorMultiplier(player);
            if (current == SASUKE_TINT || current == KIMIMARO_TINT || current == TAYUYA_TINT) {
                PlayerColorMultiplier.clear(player);
            }
        }
    }
}
