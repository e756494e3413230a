/*
 * Runs a held Amaterasu as a small state machine stored in the player's entity data: an active
 * flag, a fire timer and an absolute cooldown-end tick. executeAmaterasu sends a press to
 * handlePress, which either extinguishes flames when the player sneaks or pays the activation cost
 * and sets the flag. It sends a release to handleRelease, which starts the cooldown, applies
 * debuffs and clears the flag. While the flag is set, tickAmaterasu drains chakra, adds eye strain
 * and calls fireAtLookTarget once every configured number of calls, and it deactivates on any
 * failure. Eternal helmets skip all eye strain and release debuffs.
 */
package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.config.MSAbilityConfig;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EMSAbilityRegistry;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EyeStrainHandler;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.potion.PotionDynamicAmaterasu;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.narutomod.Chakra;
import net.narutomod.block.BlockAmaterasuBlock;
import net.narutomod.potion.PotionAmaterasuFlame;
import net.narutomod.procedure.ProcedureAmaterasuExtinguishEntities;
import net.narutomod.procedure.ProcedureUtils;

/**
 * Amaterasu — black fire.
 *
 * PRESS to activate sustain mode (fire placed at the look target on a timer):
 *   Regular MGS:  drains chakra per tick + eye strain per tick.
 *                 Deactivates when blinded. Weakness + nausea on release.
 *   Eternal MGS:  drains chakra per tick only; no eye strain.
 *
 * SHIFT-PRESS:  extinguishes Amaterasu flames at the block the player is looking at
 *               via ProcedureAmaterasuExtinguishEntities.
 */
public class ItachiAmaterasu {

    private static final String ABILITY_NAME = "Amaterasu";

    /**
     * The per-player state of this ability lives under these keys, so it persists between calls.
     */
    private static final String NBT_ACTIVE       = "amaterasu_active";
    private static final String NBT_FIRE_TIMER   = "amaterasu_fire_timer";
    /**
     * Holds an absolute world tick, not a last-use time, so handlePress compares it directly with
     * the current tick.
     */
    private static final String NBT_COOLDOWN_END = "amaterasu_cooldown_end";

    // ─── Public API ───────────────────────────────────────────────────────────────

    public static void executeAmaterasu(EntityPlayer player, boolean isPressed) {
        // The helmet is validated before routing, so with an invalid helmet a release is dropped
        // too. tickAmaterasu then clears the flag without a cooldown or release debuffs.
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        if (!isValidHelmet(player, helmet)) return;

        if (isPressed) {
            handlePress(player, helmet);
        } else {
            handleRelease(player, helmet);
        }
    }

    /**
     * Manages chakra drain and look-direction fire placement for sustained Amaterasu.
     */
    public static void tickAmaterasu(EntityPlayer player) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        // Each call counts as one step of the sustain; nothing happens until handlePress has set
        // the flag.
        if (!isActive(player)) return;

        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        // Losing a valid helmet mid-sustain clears the flag directly and skips handleRelease, so
        // no cooldown is set.
        if (!isValidHelmet(player, helmet)) { deactivate(player); return; }

        boolean isEMS = ItemDynamicSharingan.hasEternalMangekyo(helmet);

        // Chakra drain
        double chakraCostPerTick = isEMS
                ? MSAbilityConfig.amaterasu_emsChakraPerTick
                : MSAbilityConfig.amaterasu_chakraPerTick;
        // Creative mode skips the drain; otherwise a false result from consume ends the sustain
        // with a message.
        if (!player.field_71075_bZ.field_75098_d) {
            if (!Chakra.pathway(player).consume(chakraCostPerTick)) {
                player.func_146105_b(new net.minecraft.util.text.TextComponentString(
                        net.minecraft.util.text.TextFormatting.RED + ABILITY_NAME + " faded — out of chakra!"), true);
                deactivate(player);
                return;
            }
        }

        // Eye strain only for regular MGS
        if (!isEMS && !player.field_71075_bZ.field_75098_d) {
            EyeStrainHandler.applyStrain(player, helmet,
                    MSAbilityConfig.amaterasu_tickStrain, ABILITY_NAME);
            // If this tick's strain blinds the eye, the sustain ends at once, again with no
            // cooldown or debuffs.
            if (EyeStrainHandler.isBlinded(helmet)) { deactivate(player); return; }
        }

        // Fire placement on a timer
        int fireTimer = player.getEntityData().func_74762_e(NBT_FIRE_TIMER) + 1;
        // The timer counts calls. With an interval of 5 it reads 1, 2, 3, 4, then reaches 5, fires
        // and resets to 0, so fire lands every 5th call. An interval of 1 or less fires on every
        // call.
        int fireInterval = isEMS
                ? MSAbilityConfig.amaterasu_emsFireInterval
                : MSAbilityConfig.amaterasu_fireInterval;
        if (fireTimer >= fireInterval) {
            fireTimer = 0;
            fireAtLookTarget(player, helmet, isEMS);
        }
        // The counter is written back on every call because it lives only in entity data.
        player.getEntityData().func_74768_a(NBT_FIRE_TIMER, fireTimer);
    }

    // ─── Input handling ───────────────────────────────────────────────────────────

    private static void handlePress(EntityPlayer player, ItemStack helmet) {
        // A sneak-press extinguishes flames instead; it never activates the ability or touches the
        // cooldown.
        if (player.func_70093_af()) {
            extinguishAmaterasu(player);
            return;
        }

        // Further press events during an active sustain are ignored, so the activation cost is
        // paid once per hold.
        if (isActive(player)) return; // hold to sustain; key-repeat ignored

        // Cooldown check
        long cooldownEnd = player.getEntityData().func_74763_f(NBT_COOLDOWN_END);
        long now = player.field_70170_p.func_82737_E();
        // For example, a cooldown end of 1080 at tick 1000 leaves 80 ticks, shown as 4s by integer
        // division.
        if (now < cooldownEnd) {
            long secsLeft = (cooldownEnd - now) / 20;
            player.func_146105_b(new TextComponentString(TextFormatting.YELLOW + ABILITY_NAME
                    + " on cooldown: " + secsLeft + "s"), true);
            return;
        }

        // Activation chakra cost
        boolean isEMS = ItemDynamicSharingan.hasEternalMangekyo(helmet);
        double activationCost = isEMS
                ? MSAbilityConfig.amaterasu_emsActivationCost
                : MSAbilityConfig.amaterasu_activationCost;

        // Creative players skip both the check and the spend; anyone else must hold the full
        // activation cost before any of it is consumed.
        if (!player.field_71075_bZ.field_75098_d) {
            if (Chakra.pathway(player).getAmount() < activationCost) {
                player.func_146105_b(new TextComponentString(TextFormatting.RED
                        + "Not enough chakra for " + ABILITY_NAME + "!"), true);
                return;
            }
            Chakra.pathway(player).consume(activationCost);
        }

        // Activation eye strain (regular MGS only)
        if (!isEMS && !player.field_71075_bZ.field_75098_d) {
            EyeStrainHandler.applyStrain(player, helmet,
                    MSAbilityConfig.amaterasu_activationStrain, ABILITY_NAME);
            // If the activation strain blinds the eye, the chakra already spent is not returned
            // and the flag is never set.
            if (EyeStrainHandler.isBlinded(helmet)) return;
        }

        // Activation sound
        SoundEvent sound = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:amaterasu2"));
        // The sound is looked up by name in the registry and is skipped when it is not registered.
        if (sound != null)
            player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                    sound, SoundCategory.PLAYERS, 1.0F, 1.0F);

        player.getEntityData().func_74757_a(NBT_ACTIVE, true);
        // The timer starts at 0, so the first fire comes only after a full interval of calls.
        player.getEntityData().func_74768_a(NBT_FIRE_TIMER, 0);

        String prefix = isEMS
                ? TextFormatting.LIGHT_PURPLE + "" + TextFormatting.BOLD + "Eternal "
                : TextFormatting.DARK_RED.toString();
        player.func_146105_b(new TextComponentString(prefix + ABILITY_NAME + "!"), true);
    }

    private static void handleRelease(EntityPlayer player, ItemStack helmet) {
        // A release with no active sustain, such as one after a sneak-press, does nothing and sets
        // no cooldown.
        if (!isActive(player)) return;

        boolean isEMS = ItemDynamicSharingan.hasEternalMangekyo(helmet);

        // Cooldown: 80t regular, 40t EMS
        long cooldownTicks = isEMS ? 40L : 80L;
        player.getEntityData().func_74772_a(NBT_COOLDOWN_END,
                player.field_70170_p.func_82737_E() + cooldownTicks);

        // Weakness + nausea for regular MGS on release
        if (!isEMS && !player.field_71075_bZ.field_75098_d) {
            // Three seconds (60 ticks) of Weakness II and Nausea I, with particles hidden;
            // creative players are spared.
            player.func_70690_d(new PotionEffect(MobEffects.field_76437_t, 60, 1, false, false)); // weakness
            player.func_70690_d(new PotionEffect(MobEffects.field_76431_k, 60, 0, false, false)); // nausea
        }

        deactivate(player);
        player.func_146105_b(new TextComponentString(TextFormatting.GRAY + ABILITY_NAME + " released"), true);
    }

    // ─── Fire placement ───────────────────────────────────────────────────────────

    private static void fireAtLookTarget(EntityPlayer player, ItemStack helmet, boolean isEMS) {
        World world = player.field_70170_p;
        double range = isEMS
                ? MSAbilityConfig.amaterasu_emsRange
                : MSAbilityConfig.amaterasu_range;

        // The hit may be an entity or a block. Null means nothing was found, and because the timer
        // was already reset, the next attempt waits a full interval.
        RayTraceResult hit = ProcedureUtils.objectEntityLookingAt(player, range, 3.0);
        if (hit == null) return;

        int amplifier = MSAbilityConfig.amaterasu_amplifier;

        if (hit.field_72313_a == RayTraceResult.Type.ENTITY && hit.field_72308_g instanceof EntityLivingBase) {
            EntityLivingBase target = (EntityLivingBase) hit.field_72308_g;
            // The target's revenge target is set to the player before the flames are applied.
            target.func_70604_c(player);
            // Apply the PotionAmaterasuFlame effect
            if (PotionAmaterasuFlame.potion != null) {
                // Each effect is added only when its potion is registered; both use the same
                // duration and configured amplifier and show particles.
                target.func_70690_d(new PotionEffect(PotionAmaterasuFlame.potion,
                        MSAbilityConfig.amaterasu_flameDuration, amplifier, false, true));
            }
            // Also apply our own Amaterasu potion
            if (PotionDynamicAmaterasu.INSTANCE != null) {
                target.func_70690_d(new PotionEffect(PotionDynamicAmaterasu.INSTANCE,
                        MSAbilityConfig.amaterasu_flameDuration, amplifier, false, true));
            }
            player.func_146105_b(new TextComponentString(TextFormatting.DARK_RED + ABILITY_NAME
                    + " engulfs " + target.func_70005_c_() + "!"), true);
        } else if (hit.field_72313_a == RayTraceResult.Type.BLOCK && hit.func_178782_a() != null) {
            // Fire goes into the block next to the struck face; hitting the top of a block at (10,
            // 64, 10) places it at (10, 65, 10).
            BlockPos target = hit.func_178782_a().func_177972_a(hit.field_178784_b);
            BlockAmaterasuBlock.placeBlock(world, target, amplifier);
        }
    }

    // ─── Extinguish ───────────────────────────────────────────────────────────────

    private static void extinguishAmaterasu(EntityPlayer player) {
        World world = player.field_70170_p;
        try {
            // Traces blocks from the eyes to a point 50 blocks along the look vector, without
            // stopping at liquids.
            RayTraceResult hit = world.func_147447_a(
                    player.func_174824_e(1.0f),
                    player.func_174824_e(1.0f).func_72441_c(
                            player.func_70040_Z().field_72450_a * 50.0,
                            player.func_70040_Z().field_72448_b * 50.0,
                            player.func_70040_Z().field_72449_c * 50.0),
                    false, false, true);

            if (hit != null && hit.func_178782_a() != null) {
                // The procedure takes its inputs as a map keyed "world", "x", "y" and "z", filled
                // with the hit block's integer coordinates.
                Map<String, Object> deps = new HashMap<String, Object>();
                deps.put("world", world);
                deps.put("x", hit.func_178782_a().func_177958_n());
                deps.put("y", hit.func_178782_a().func_177956_o());
                deps.put("z", hit.func_178782_a().func_177952_p());
                ProcedureAmaterasuExtinguishEntities.executeProcedure(deps);
                // This reports success whenever a block was hit, whether or not any flames were
                // there.
                player.func_146105_b(new TextComponentString(TextFormatting.GRAY + ABILITY_NAME + " extinguished"), true);
            } else {
                player.func_146105_b(new TextComponentString(TextFormatting.YELLOW + "No Amaterasu flames in that direction"), true);
            }
        } catch (Exception e) {
            // Any exception from the trace or the procedure is logged to standard error, and the
            // press ends without a message to the player.
            System.err.println("[Amaterasu] extinguish error: " + e.getMessage());
        }
    }

    // ─── Helpers ──────────────────────────────────────────────────────────────────

    private static boolean isValidHelmet(EntityPlayer player, ItemStack helmet) {
        // Every failure here returns false without a message; an empty stack fails first.
        if (helmet.func_190926_b()) return false;

        // Custom lineage support
        boolean isCustomLineage = helmet.func_77942_o()
                && !helmet.func_77978_p().func_74779_i("custom_lineage").isEmpty();
        // A helmet with a non-empty custom_lineage string skips the item, level, active and access
        // checks and fails only when blinded.
        if (isCustomLineage) {
            return !EyeStrainHandler.isBlinded(helmet);
        } else {
            // For any other helmet the checks run in order: the dynamic Sharingan helmet item,
            // Mangekyo level, active state, not blinded, then access to "amaterasu".
            if (helmet.func_77973_b() != ShinobiAddonItems.DYNAMIC_SHARINGAN.helmet) return false;
            if (!ItemDynamicSharingan.isMangekyoLevel(helmet)) return false;
            if (!ItemDynamicSharingan.isActive(helmet))        return false;
            if (EyeStrainHandler.isBlinded(helmet))            return false;
            return EMSAbilityRegistry.hasAbilityAccess(helmet, "amaterasu");
        }
    }

    public static boolean isActive(EntityPlayer player) {
        return player.getEntityData().func_74767_n(NBT_ACTIVE);
    }

    /**
     * Clears only the flag and the timer; the cooldown and the release debuffs are set only by
     * handleRelease.
     */
    private static void deactivate(EntityPlayer player) {
        player.getEntityData().func_74757_a(NBT_ACTIVE, false);
        player.getEntityData().func_74768_a(NBT_FIRE_TIMER, 0);
    }

    /** Cancel all ongoing Amaterasu drain. */
    public static void cancelAll(EntityPlayer player) {
        // Behaves like deactivate: no cooldown is set and no debuffs are applied.
        deactivate(player);
    }
}
