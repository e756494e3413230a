/*
 * Adds battle XP on the server to an Eight Gates or Seven Heavens item held in either hand, but
 * only while the attacking or killing player wears training weights. Hit and kill amounts come
 * from TrainingBoostUtils, and each item stops gaining once the "battleExperience" value in its
 * NBT reaches its cap. The helpers check the main hand before the off hand, so when both hands
 * hold a matching item, the main-hand stack is the one checked against the cap. No state is kept
 * between events, since each event reads the player's current equipment.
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

/**
 * CombatTrainingBooster
 *
 * When a player wears Training Weights:
 * 1. Hitting entities → adds XP to the Eight Gates and Seven Heavens items in hand.
 * 2. Defeating entities → adds a kill bonus of XP to the same items.
 *
 * XP is added directly via ItemEightGates.addBattleXP / ItemSevenHeavens.addBattleXP.
 */
@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class CombatTrainingBooster {

    /** Battle-XP cap for Eight Gates. */
    private static final int EIGHT_GATES_MAX_XP  = 276 * 10;   // 2760

    /** Battle-XP cap for Seven Heavens. */
    private static final int SEVEN_HEAVENS_MAX_XP = 360 * 10;  // 3600

    /**
     * When a wearer hits anything, add XP to the appropriate held technique item.
     */
    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        // Only damage whose credited source entity is a player is counted; any other source
        // returns at once.
        if (!(event.getSource().func_76346_g() instanceof EntityPlayer)) return;
        // Returns on the client world, so XP is only added by the server.
        if (event.getEntity().field_70170_p.field_72995_K) return;

        EntityPlayer attacker = (EntityPlayer) event.getSource().func_76346_g();
        if (!TrainingBoostUtils.isWearingTrainingWeights(attacker)) return;

        // Both amounts are read first. An amount of zero skips that item's gain branch, and the
        // matching notice branch also stays silent unless the item is already at its cap.
        int gateXp    = TrainingBoostUtils.getGateXpPerHit(attacker);
        int heavensXp = TrainingBoostUtils.getHeavensXpPerHit(attacker);

        // ── Eight Gates ──────────────────────────────────────────────────────────
        if (gateXp > 0 && hasEightGatesItem(attacker) && !isEightGatesMaxed(attacker)) {
            // The cap is checked only before this call. With 2750 stored and 20 XP per hit, the
            // check passes, and whether the total can go above 2760 depends on addBattleXP.
            ItemEightGates.addBattleXP(attacker, gateXp);
            // Notify occasionally (~10 %) to avoid spam
            if (attacker.func_70681_au().nextFloat() < 0.10f) {
                attacker.func_146105_b(new TextComponentString(
                        TextFormatting.GOLD + "Training Weights: +" + gateXp + " Eight Gates XP!"), true);
            }
        } else if (hasEightGatesItem(attacker) && isEightGatesMaxed(attacker)
                && attacker.func_70681_au().nextFloat() < 0.05f) {
            // This notice shows on about one hit in twenty, and only while the held item is at or
            // above its cap.
            attacker.func_146105_b(new TextComponentString(
                    TextFormatting.YELLOW + "Eight Gates training complete! Remove weights for normal combat."), true);
        }

        // ── Seven Heavens ────────────────────────────────────────────────────────
        if (heavensXp > 0 && hasSevenHeavensItem(attacker) && !isSevenHeavensMaxed(attacker)) {
            // The item instance is looked up again from the held stack, because the Seven Heavens
            // addBattleXP call needs the item as well as the player.
            ItemSevenHeavens shItem = getSevenHeavensItem(attacker);
            if (shItem != null) {
                ItemSevenHeavens.addBattleXP(attacker, shItem, heavensXp);
            }
            if (attacker.func_70681_au().nextFloat() < 0.10f) {
                attacker.func_146105_b(new TextComponentString(
                        TextFormatting.GOLD + "Training Weights: +" + heavensXp + " Seven Heavens XP!"), true);
            }
        } else if (hasSevenHeavensItem(attacker) && isSevenHeavensMaxed(attacker)
                && attacker.func_70681_au().nextFloat() < 0.05f) {
            attacker.func_146105_b(new TextComponentString(
                    TextFormatting.YELLOW + "Seven Heavens training complete! Remove weights for normal combat."), true);
        }
    }

    /**
     * When the wearer kills any being, award the kill XP bonus.
     */
    @SubscribeEvent
    public static void onEntityDeath(LivingDeathEvent event) {
        if (!(event.getSource().func_76346_g() instanceof EntityPlayer)) return;
        if (event.getEntity().field_70170_p.field_72995_K) return;

        EntityPlayer killer = (EntityPlayer) event.getSource().func_76346_g();
        if (!TrainingBoostUtils.isWearingTrainingWeights(killer)) return;

        // A killing blow also fires the attack event first, so the kill bonus is added on top of
        // that hit's XP.
        int gateXp    = TrainingBoostUtils.getGateXpPerKill(killer);
        int heavensXp = TrainingBoostUtils.getHeavensXpPerKill(killer);

        if (gateXp > 0 && hasEightGatesItem(killer) && !isEightGatesMaxed(killer)) {
            ItemEightGates.addBattleXP(killer, gateXp);
            // Unlike the hit messages, kill messages have no random gate and show on every
            // qualifying kill.
            killer.func_146105_b(new TextComponentString(
                    TextFormatting.GREEN + "Training Kill Bonus: +" + gateXp + " Eight Gates XP!"), true);
        }

        if (heavensXp > 0 && hasSevenHeavensItem(killer) && !isSevenHeavensMaxed(killer)) {
            ItemSevenHeavens shItem = getSevenHeavensItem(killer);
            if (shItem != null) {
                ItemSevenHeavens.addBattleXP(killer, shItem, heavensXp);
            }
            killer.func_146105_b(new TextComponentString(
                    TextFormatting.GREEN + "Training Kill Bonus: +" + heavensXp + " Seven Heavens XP!"), true);
        }
    }

    // ── helpers ──────────────────────────────────────────────────────────────────

    private static boolean isEightGatesMaxed(EntityPlayer player) {
        // A stack with no tag is never maxed, and a missing key reads as 0. For example, 2759
        // stored is below the cap, while 2760 is maxed.
        ItemStack stack = getEightGatesStack(player);
        return stack != null && stack.func_77942_o()
                && stack.func_77978_p().func_74762_e("battleExperience") >= EIGHT_GATES_MAX_XP;
    }

    private static boolean isSevenHeavensMaxed(EntityPlayer player) {
        ItemStack stack = getSevenHeavensStack(player);
        return stack != null && stack.func_77942_o()
                && stack.func_77978_p().func_74762_e("battleExperience") >= SEVEN_HEAVENS_MAX_XP;
    }

    /**
     * Returns null instead of an empty stack when neither hand matches, which the callers check
     * for.
     */
    private static ItemStack getEightGatesStack(EntityPlayer player) {
        ItemStack mh = player.func_184614_ca();
        if (isEightGatesItem(mh)) return mh;
        ItemStack oh = player.func_184592_cb();
        if (isEightGatesItem(oh)) return oh;
        return null;
    }

    private static ItemStack getSevenHeavensStack(EntityPlayer player) {
        ItemStack mh = player.func_184614_ca();
        if (isSevenHeavensItem(mh)) return mh;
        ItemStack oh = player.func_184592_cb();
        if (isSevenHeavensItem(oh)) return oh;
        return null;
    }

    private static boolean hasEightGatesItem(EntityPlayer player) {
        return isEightGatesItem(player.func_184614_ca())
                || isEightGatesItem(player.func_184592_cb());
    }

    private static boolean hasSevenHeavensItem(EntityPlayer player) {
        return isSevenHeavensItem(player.func_184614_ca())
                || isSevenHeavensItem(player.func_184592_cb());
    }

    /**
     * Eight Gates is matched by its registry name string, while Seven Heavens is matched by item
     * class.
     */
    private static boolean isEightGatesItem(ItemStack stack) {
        if (stack == null || stack.func_190926_b()) return false;
        return stack.func_77973_b().getRegistryName() != null
                && "narutomod:eightgates".equals(stack.func_77973_b().getRegistryName().toString());
    }

    private static boolean isSevenHeavensItem(ItemStack stack) {
        if (stack == null || stack.func_190926_b()) return false;
        return stack.func_77973_b() instanceof ItemSevenHeavens;
    }

    /**
     * Returns null when no Seven Heavens item is held, so callers must guard before calling
     * addBattleXP.
     */
    private static ItemSevenHeavens getSevenHeavensItem(EntityPlayer player) {
        ItemStack stack = getSevenHeavensStack(player);
        if (stack != null && stack.func_77973_b() instanceof ItemSevenHeavens) {
            return (ItemSevenHeavens) stack.func_77973_b();
        }
        return null;
    }
}
