/*
 * Tints player models before they render and resets the tint after. Before each player render it
 * searches the world's loaded entities for the curse mark owned by that player. It sets or clears
 * a stored colour multiplier from the mark's stage and type, then applies whatever multiplier is
 * stored as the draw colour. After the render it restores white only when a multiplier is stored,
 * so tints set elsewhere through PlayerColorMultiplier are applied and reset the same way.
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

/**
 * Applies body tints around player rendering (curse marks and other colour multipliers).
 */
@SideOnly(Side.CLIENT)
@Mod.EventBusSubscriber(value = Side.CLIENT, modid = "shinobiaddon")
public class PlayerBodyColorHandler {

    // Cursed seals
    private static final int SASUKE_TINT = 0xA09090;
    /**
     * Packed 0xRRGGBB values. The stage-2 branch writes one of them, and the other branch clears
     * the multiplier only when it equals one of them, so tints from other sources are left alone.
     */
    private static final int KIMIMARO_TINT = 0x6E6464;
    private static final int TAYUYA_TINT = 0xB69E8C;

    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        EntityPlayer player = event.getEntityPlayer();

        // Runs before the read below so the tint applied this frame already reflects the current
        // curse mark state.
        updateCurseMarkTint(player);

        int color = PlayerColorMultiplier.getColorMultiplier(player);
        // Zero means no tint, and the draw colour is left untouched.
        if (color == 0) {
            return;
        }

        // Unpacks each channel to the 0..1 range; for example 0xA09090 gives r = 160/255 ≈ 0.63
        // and g = b = 144/255 ≈ 0.56, with alpha kept at 1.
        float r = ((color >> 16) & 0xFF) / 255.0F;
        float g = ((color >> 8) & 0xFF) / 255.0F;
        float b = (color & 0xFF) / 255.0F;
        GlStateManager.func_179131_c(r, g, b, 1.0F);
    }

    @SubscribeEvent
    public static void onRenderPlayerPost(RenderPlayerEvent.Post event) {
        EntityPlayer player = event.getEntityPlayer();
        // Uses the same zero test as the Pre handler so white is restored only when a tint was
        // applied.
        if (PlayerColorMultiplier.getColorMultiplier(player) == 0) {
            return;
        }

        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
    }

    private static void updateCurseMarkTint(EntityPlayer player) {
        // Scans every loaded entity in the player's world once per player render.
        for (Entity e : player.field_70170_p.field_72996_f) {
            if (!(e instanceof EntityCurseMark)) {
                continue;
            }

            EntityCurseMark cm = (EntityCurseMark) e;
            // Matches the mark's user id against this player's entity id.
            if (cm.getUserId() != player.func_145782_y()) {
                continue;
            }

            // Stage 2 picks a tint by substring of the lowercased curse type; a type matching none
            // of the three leaves the multiplier as it was.
            if (cm.getStage() == 2) {
                String curseType = cm.getCurseType().toLowerCase();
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
            // Stops at the first mark that belongs to this player; when the player has no mark,
            // nothing here changes the stored tint.
            return;
        }
    }
}
