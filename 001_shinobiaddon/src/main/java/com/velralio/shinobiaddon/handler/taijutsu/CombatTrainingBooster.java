/*
 * Grants extra battle experience to the Eight Gates and Seven Heavens items when a player wearing
 * training weights hurts or kills something, working on the server only. Both static handlers
 * follow the same path: confirm a player dealt the damage, ask TrainingBoostUtils for the per-hit
 * or per-kill amounts, and look for each item in the main hand and then the off hand. Each item's
 * "battleExperience" NBT value is compared against its cap, and gains stop once the cap is
 * reached. Hit rewards announce themselves in the action bar only by chance, while kill rewards
 * always do.
 */
package com.velralio.shinobiaddon.handler.taijutsu;

import com.velralio.shinobiaddon.items.KGs.ItemSevenHeavens;
import com.velralio.shinobiaddon.util.TrainingBoostUtils;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.narutomod.item.ItemEightGates;

@Mod.EventBusSubscriber(modid = "shinobiaddon")
public class CombatTrainingBooster {

    // Max experience values for each weapon
    private static final int EIGHT_GATES_MAX_XP = 2760;
    private static final int SEVEN_HEAVENS_MAX_XP = 3600;

    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        // Uses the entity that is ultimately responsible for the damage, so only damage traced
        // back to a player counts.
        if (!(event.getSource().func_76346_g() instanceof EntityPlayer)) return;
        // Client-side events are ignored so the XP is granted only once, by the server.
        if (event.getEntity().field_70170_p.field_72995_K) return;

        EntityPlayer attacker = (EntityPlayer) event.getSource().func_76346_g();

        if (!TrainingBoostUtils.isWearingTrainingWeights(attacker)) return;

        // A zero amount skips the reward branch, but the maxed-message branch below can still
        // fire, because it ignores the amount.
        int gateXp = TrainingBoostUtils.getGateXpPerHit(attacker);
        int heavensXp = TrainingBoostUtils.getHeavensXpPerHit(attacker);

        // Add experience to Eight Gates if it exists and is NOT maxed out
        if (gateXp > 0 && hasEightGatesItem(attacker) && !isEightGatesMaxed(attacker)) {
            ItemEightGates.addBattleXP(attacker, gateXp);
            // About one hit in ten shows the reward in the action bar (second argument true),
            // keeping frequent hits from flooding it.
            if (attacker.func_70681_au().nextFloat() < 0.1f) {
                attacker.func_146105_b(new TextComponentString(TextFormatting.GOLD + "Training Weights: +" + gateXp + " Eight Gates XP!"), true);
            }
        } else if (hasEightGatesItem(attacker) && isEightGatesMaxed(attacker)) {
            // Show message when maxed out (only occasionally to avoid spam)
            if (attacker.func_70681_au().nextFloat() < 0.05f) {
                attacker.func_146105_b(new TextComponentString(TextFormatting.YELLOW + "Eight Gates training complete! Remove weights for normal combat."), true);
            }
        }

        // Add experience to Seven Heavens if it exists and is NOT maxed out
        if (heavensXp > 0 && hasSevenHeavensItem(attacker) && !isSevenHeavensMaxed(attacker)) {
            // The Item instance is looked up again because ItemSevenHeavens.addBattleXP takes the
            // item as well as the player.
            ItemSevenHeavens shItem = getSevenHeavensItem(attacker);
            if (shItem != null) {
                ItemSevenHeavens.addBattleXP(attacker, shItem, heavensXp);
            }
            if (attacker.func_70681_au().nextFloat() < 0.1f) {
                attacker.func_146105_b(new TextComponentString(TextFormatting.GOLD + "Training Weights: +" + heavensXp + " Seven Heavens XP!"), true);
            }
        } else if (hasSevenHeavensItem(attacker) && isSevenHeavensMaxed(attacker)) {
            if (attacker.func_70681_au().nextFloat() < 0.05f) {
                attacker.func_146105_b(new TextComponentString(TextFormatting.YELLOW + "Seven Heavens training complete! Remove weights for normal combat."), true);
            }
        }
    }

    @SubscribeEvent
    public static void onEntityDeath(LivingDeathEvent event) {
        if (!(event.getSource().func_76346_g() instanceof EntityPlayer)) return;
        if (event.getEntity().field_70170_p.field_72995_K) return;

        EntityPlayer killer = (EntityPlayer) event.getSource().func_76346_g();

        if (!TrainingBoostUtils.isWearingTrainingWeights(killer)) return;

        int gateXp = TrainingBoostUtils.getGateXpPerKill(killer);
        int heavensXp = TrainingBoostUtils.getHeavensXpPerKill(killer);

        // Add experience to Eight Gates if it exists and is NOT maxed out
        if (gateXp > 0 && hasEightGatesItem(killer) && !isEightGatesMaxed(killer)) {
            ItemEightGates.addBattleXP(killer, gateXp);
            // Unlike hit rewards, every kill reward is announced.
            killer.func_146105_b(new TextComponentString(TextFormatting.GREEN + "Training Kill Bonus: +" + gateXp + " Eight Gates XP!"), true);
        }

        // Add experience to Seven Heavens if it exists and is NOT maxed out
        if (heavensXp > 0 && hasSevenHeavensItem(killer) && !isSevenHeavensMaxed(killer)) {
            ItemSevenHeavens shItem = getSevenHeavensItem(killer);
            if (shItem != null) {
                ItemSevenHeavens.addBattleXP(killer, shItem, heavensXp);
            }
            killer.func_146105_b(new TextComponentString(TextFormatting.GREEN + "Training Kill Bonus: +" + heavensXp + " Seven Heavens XP!"), true);
        }
    }

    // Helper methods to check if weapons are maxed by reading NBT
    private static boolean isEightGatesMaxed(EntityPlayer player) {
        // A stack with no NBT, or with no "battleExperience" key (read as 0), counts as not maxed,
        // so it keeps gaining.
        ItemStack stack = getEightGatesStack(player);
        if (stack != null && stack.func_77942_o()) {
            int currentXP = stack.func_77978_p().func_74762_e("battleExperience");
            return currentXP >= EIGHT_GATES_MAX_XP;
        }
        return false;
    }

    private static boolean isSevenHeavensMaxed(EntityPlayer player) {
        ItemStack stack = getSevenHeavensStack(player);
        if (stack != null && stack.func_77942_o()) {
            int currentXP = stack.func_77978_p().func_74762_e("battleExperience");
            return currentXP >= SEVEN_HEAVENS_MAX_XP;
        }
        return false;
    }

    /**
     * The main hand wins: if both hands hold Eight Gates, only the main-hand stack's XP decides
     * whether it is maxed.
     */
    private static ItemStack getEightGatesStack(EntityPlayer player) {
        // Check main hand
        ItemStack mainHand = player.func_184614_ca();
        if (isEightGatesItem(mainHand)) {
            return mainHand;
        }
        // Check offhand
        ItemStack offHand = player.func_184592_cb();
        if (isEightGatesItem(offHand)) {
            return offHand;
        }
        return null;
    }

    private static ItemStack getSevenHeavensStack(EntityPlayer player) {
        // Check main hand
        ItemStack mainHand = player.func_184614_ca();
        if (isSevenHeavensItem(mainHand)) {
            return mainHand;
        }
        // Check offhand
        ItemStack offHand = player.func_184592_cb();
        if (isSevenHeavensItem(offHand)) {
            return offHand;
        }
        return null;
    }

    // Helper functions to check if player holds each weapon
    private static boolean hasEightGatesItem(EntityPlayer player) {
        return isEightGatesItem(player.func_184614_ca()) ||
                isEightGatesItem(player.func_184592_cb());
    }

    private static boolean hasSevenHeavensItem(EntityPlayer player) {
        return isSevenHeavensItem(player.func_184614_ca()) ||
                isSevenHeavensItem(player.func_184592_cb());
    }

    /**
     * Eight Gates is matched by the registry name "narutomod:eightgates", whereas Seven Heavens is
     * matched by its class; null and empty stacks never match.
     */
    private static boolean isEightGatesItem(net.minecraft.item.ItemStack stack) {
        if (stack == null || stack.func_190926_b()) return false;
        return stack.func_77973_b().getRegistryName() != null &&
                "narutomod:eightgates".equals(stack.func_77973_b().getRegistryName().toString());
    }

    private static boolean isSevenHeavensItem(net.minecraft.item.ItemStack stack) {
        if (stack == null || stack.func_190926_b()) return false;
        return stack.func_77973_b() instanceof ItemSevenHeavens;
    }

    /**
     * Returns the shared Item object of the held stack, cast for addBattleXP, or null when neither
     * hand holds Seven Heavens.
     */
    private static ItemSevenHeavens getSevenHeavensItem(EntityPlayer player) {
        ItemStack stack = getSevenHeavensStack(player);
        if (stack != null && stack.func_77973_b() instanceof ItemSevenHeavens) {
            return (ItemSevenHeavens) stack.func_77973_b();
        }
        return null;
    }
}
