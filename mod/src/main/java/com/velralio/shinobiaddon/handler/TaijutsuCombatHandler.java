package com.velralio.shinobiaddon.handler;

import com.velralio.shinobiaddon.stats.SkillTreeBonuses;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.SoundEvents;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.fml.common.eventhandler.Event;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

/**
 * Handles Taijutsu tree combat bonuses:
 * <ul>
 *   <li>Increased critical hit chance ({@link SkillTreeBonuses#getCritChance})</li>
 *   <li>Increased critical hit damage ({@link SkillTreeBonuses#getCritDamageBonus})</li>
 *   <li>Dodge chance ({@link SkillTreeBonuses#getDodgeChance})</li>
 * </ul>
 *
 * <p><b>Critical Hit:</b> If the hit is not a vanilla crit but this player
 * has a crit chance from the skill tree, we roll for a random crit.
 * If the vanilla crit already fires, we amplify damage by the Taijutsu crit-damage bonus.</p>
 *
 * <p><b>Dodge:</b> Rolls on incoming damage from a living attacker; if successful the hit is fully cancelled.
 * A "Dodged!" status message is shown to the defender.
 * Unblockable damage is never dodged.</p>
 */
public class TaijutsuCombatHandler {

    /** Intercept every crit event to potentially add a forced crit or amplify the damage. */
    @SubscribeEvent
    public void onCriticalHit(CriticalHitEvent  event) {
        // Crit events can carry no player; without a player there are no skill-tree bonuses to
        // read.
        EntityPlayer player = event.getEntityPlayer();
        if (player == null) return;

        double critChance = SkillTreeBonuses.getCritChance(player);
        double critDamage = SkillTreeBonuses.getCritDamageBonus(player);

        // Nothing to do if the player has no Taijutsu crit investment
        if (critChance <= 0 && critDamage <= 0) return;

        // This is vanilla's own crit decision, not a result set by another listener.
        boolean isCrit = event.isVanillaCritical();

        // Only non-crits roll, so a vanilla crit never gets a second roll. critChance is used
        // directly as a probability.
        if (!isCrit && critChance > 0 && player.func_70681_au().nextDouble() < critChance) {
            // Force a crit: set result to ALLOW and fix the damage modifier to ×1.5 (vanilla base)
            event.setResult(Event.Result.ALLOW);
            // critDamage is added to a fixed 1.5 base regardless of the current modifier. For
            // example, a bonus of 0.25 gives ×1.75.
            event.setDamageModifier(1.5f + (float) critDamage);
            isCrit = true;
        } else if (isCrit && critDamage > 0) {
            // Vanilla crit fired — just amplify the damage
            event.setDamageModifier(event.getDamageModifier() + (float) critDamage);
        }
    }

    /**
     * Roll for dodge against any hit on a player defender that has a living attacker.
     * Unblockable damage is never dodged.
     */
    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        // Dodge applies only to player defenders. Other entities return before any roll.
        if (!(event.getEntityLiving() instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) event.getEntityLiving();

        // Server only, living attackers only, no unblockable damage
        if (player.field_70170_p.field_72995_K) return;
        if (!(event.getSource().func_76346_g() instanceof EntityLivingBase)) return;
        if (event.getSource().func_76363_c()) return;

        // A chance of zero or below skips the random draw entirely.
        double dodgeChance = SkillTreeBonuses.getDodgeChance(player);
        if (dodgeChance <= 0) return;

        if (player.func_70681_au().nextDouble() < dodgeChance) {
            // The event is cancelled, so no part of the hit is applied. The sound and message fire
            // only on a successful dodge.
            event.setCanceled(true);
            // Play a dodge sound so the player gets feedback
            player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                    SoundEvents.field_187730_dW,
                    SoundCategory.PLAYERS, 0.6f, 1.5f);
            // Show dodge message in the player's status bar
            player.func_146105_b(
                    new TextComponentString(
                            TextFormatting.AQUA + "Dodged!"), true);
        }
    }
}
