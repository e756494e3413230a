/*
 * Slows a player and may award speed XP while TrainingBoostUtils reports equipped training
 * weights, running once per player tick at the END phase. Each tick refreshes the weights'
 * slowness and any jump reduction so neither runs out. Every XP_INTERVAL_TICKS the handler
 * compares the player's walk distance with the reading stored at the previous interval, using the
 * shared lastWalkDistance map. A player who takes the weights off loses their stored reading.
 */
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

@Mod.EventBusSubscriber(modid = "shinobiaddon")
public class TrainingWeightsHandler {

    /**
     * Per the comment below, 200 ticks is 10 seconds, so XP is checked at most once in that span.
     */
    private static final int XP_INTERVAL_TICKS = 200;
    private static final double MIN_DISTANCE_FOR_XP = 2.0;

    /**
     * Holds, per player id, the field_70140_Q reading taken at the last XP check; the next check
     * measures movement against it.
     */
    private static final Map<UUID, Float> lastWalkDistance = new HashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.field_70170_p.field_72995_K) return;

        EntityPlayer player = event.player;
        ItemTrainingWeightsBase weights = TrainingBoostUtils.getEquippedWeights(player);

        if (weights == null) {
            // Dropping the entry means the first check after the weights go back on records a
            // fresh baseline instead of counting distance walked without them.
            lastWalkDistance.remove(player.func_110124_au());
            return;
        }

        // Keep slowness applied while weights are worn;
        // only reapply when the effect is near expiring
        if (!player.func_70644_a(MobEffects.field_76421_d) ||
                player.func_70660_b(MobEffects.field_76421_d).func_76459_b() < 10) {
            // The effect lasts 30 ticks and is renewed once fewer than 10 remain, so it is never
            // allowed to lapse while the weights are worn.
            player.func_70690_d(new PotionEffect(
                    MobEffects.field_76421_d, 30, weights.getSlownessAmplifier(), true, false
            ));
        }

        // Jump reduction, if these weights have one
        if (weights.getJumpReduction() > 0) {
            if (!player.func_70644_a(MobEffects.field_76430_j) ||
                    player.func_70660_b(MobEffects.field_76430_j).func_76459_b() < 10) {
                // The jump effect is given a negative amplifier equal to the weights' jump
                // reduction.
                player.func_70690_d(new PotionEffect(
                        MobEffects.field_76430_j, 30, -weights.getJumpReduction(), true, false
                ));
            }
        }

        // XP only every XP_INTERVAL_TICKS (10 seconds)
        if (player.field_70173_aa % XP_INTERVAL_TICKS == 0) {
            UUID id = player.func_110124_au();
            float currentDist = player.field_70140_Q;
            // With no stored reading the default equals the current one, so the first interval
            // measures zero and only sets the baseline.
            float lastDist = lastWalkDistance.getOrDefault(id, currentDist);
            float distanceMoved = currentDist - lastDist;

            // Example: a stored 100.0 and a current 103.5 give 3.5, which is at least 2.0, so XP
            // is added.
            if (distanceMoved >= MIN_DISTANCE_FOR_XP) {
                NinjaStatTracker.addSpeedXp(player, weights.getSpeedXpPerInterval());
            }

            // The reading is stored whether or not XP was given, so short moves never add up
            // across intervals.
            lastWalkDistance.put(id, currentDist);
        }
    }
}
