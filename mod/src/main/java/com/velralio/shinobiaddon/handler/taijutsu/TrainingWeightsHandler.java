package com.velralio.shinobiaddon.handler.taijutsu;

import com.velralio.shinobiaddon.items.armor.ItemTrainingWeightsBase;
import com.velralio.shinobiaddon.stats.NinjaStatTracker;
import com.velralio.shinobiaddon.util.TrainingBoostUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.potion.PotionEffect;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

/**
 * TrainingWeightsHandler
 *
 * Applies the drawback effects of Training Weights and grants small walking XP.
 */
@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class TrainingWeightsHandler {

    /** How often (in ticks) to award walking XP (every 10 seconds). */
    private static final int XP_INTERVAL_TICKS = 200;

    /** Minimum distance walked required before awarding XP. */
    private static final double MIN_DISTANCE_FOR_XP = 2.0;

    /** Tracks last recorded walkedDistance per player to measure movement per interval. */
    private static final Map<UUID, Float> lastWalkDistance = new HashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // Skips the client, so effects and XP are handled only on the server.
        if (event.player.field_70170_p.field_72995_K) return;

        EntityPlayer player = event.player;
        ItemTrainingWeightsBase weights = TrainingBoostUtils.getEquippedWeights(player);
        // Removing the entry means the next time weights go on, tracking starts from a fresh
        // baseline instead of counting distance walked without weights.
        if (weights == null) {
            // Not wearing weights — clean up tracking entry
            lastWalkDistance.remove(player.func_110124_au());
            return;
        }

        // ── 1. Apply drawback potion effects ──
        // Reapply slowness whenever it is missing or about to expire
        if (!player.func_70644_a(MobEffects.field_76421_d)
                || player.func_70660_b(MobEffects.field_76421_d).func_76459_b() < 10) {
            // The 30-tick effect is renewed once under 10 ticks remain, so slowness stays on while
            // the weights are worn and ends within 30 ticks after they come off. Ambient true and
            // particles false keep it visually quiet.
            player.func_70690_d(new PotionEffect(
                    MobEffects.field_76421_d, 30, weights.getSlownessAmplifier(), true, false));
        }

        if (weights.getJumpReduction() > 0) {
            if (!player.func_70644_a(MobEffects.field_76430_j)
                    || player.func_70660_b(MobEffects.field_76430_j).func_76459_b() < 10) {
                // A negative jump boost amplifier reduces jump height
                player.func_70690_d(new PotionEffect(
                        MobEffects.field_76430_j, 30, -weights.getJumpReduction(), true, false));
            }
        }

        // ── 2. Walking XP ────────────────────────────────────────────────────────
        if (player.field_70173_aa % XP_INTERVAL_TICKS == 0) {
            UUID id = player.func_110124_au();
            float currentDist = player.field_70140_Q;
            // The first interval defaults to the current distance, so it moves 0 and only sets the
            // baseline.
            float lastDist    = lastWalkDistance.getOrDefault(id, currentDist);
            float distanceMoved = currentDist - lastDist;

            // Example: a baseline of 100.0 and a current value of 103.5 give 3.5, which is at
            // least 2.0, so XP is awarded.
            if (distanceMoved >= MIN_DISTANCE_FOR_XP) {
                NinjaStatTracker.addSpeedXp(player, weights.getSpeedXpPerInterval());
            }

            // The baseline is updated even when no XP was given, so short moves never add up
            // across intervals.
            lastWalkDistance.put(id, currentDist);
        }
    }
}
