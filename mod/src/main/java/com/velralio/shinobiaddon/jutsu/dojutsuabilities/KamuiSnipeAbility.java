/*
 * Runs a charge-and-release warp that sends the aimed entity, or the player, between the Kamui
 * dimension and dimension 0. handleKeyPress records the key state in both a UUID map and the
 * player's NBT. tickSnipe, called each server tick while the key is held, advances the NBT timer,
 * drains chakra, narrows the overlay FOV and spawns charge particles. handleRelease reads that
 * timer and either toggles travel/combat mode (1–5 ticks) or calls executeTeleport, which re-aims,
 * scales damage by warp progress, teleports and stores the cooldown tick. Access comes from
 * KamuiAbility.hasKamuiAccess, and cancelAll resets the shared state.
 */
package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.config.MSAbilityConfig;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EyeStrainHandler;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.narutomod.Chakra;
import net.narutomod.PlayerTracker;
import net.narutomod.gui.overlay.OverlayByakuganView;
import net.narutomod.procedure.ProcedureUtils;
import net.narutomod.world.WorldKamuiDimension;

/**
 * Kamui Snipe / Warp.
 *
 * Hold the key while looking at an entity or block to charge, then release to warp
 * the target (or yourself) into or out of the Kamui dimension.
 *
 * Two modes, toggled by a quick tap:
 * - Travel Mode (default): a miss warps you to the aimed location
 * - Combat Mode: a miss only self-warps when aiming at your feet
 *
 * Regular Mangekyō: eye strain. EMS: separate config values, no strain.
 */
public class KamuiSnipeAbility {

    /**
     * All charge state lives in the player's entity NBT under these keys; the timer uses -1 as its
     * idle value after a release or cancel.
     */
    private static final String NBT_KEY_HELD         = "kamui_snipe_key_held";
    private static final String NBT_CHARGING         = "kamui_snipe_charging";
    private static final String NBT_TIMER            = "kamui_snipe_timer";
    private static final String NBT_PARTICLE_TIMER   = "kamui_snipe_particle_timer";
    /**
     * Holds the world tick at which the cooldown ends, not a duration, so every check compares it
     * with the current world time.
     */
    private static final String NBT_TELEPORT_CD      = "kamui_snipe_teleport_cd";
    private static final String NBT_COMBAT_MODE      = "kamui_snipe_combat_mode";

    /**
     * Particles spawn on every fifth charging tick, counted by a separate particle timer that
     * handleRelease and cancelAll reset to 0.
     */
    private static final int PARTICLE_INTERVAL = 5;
    /** Tap threshold — a release within this many ticks of pressing is treated as a toggle, not teleport. */
    private static final int MODE_TOGGLE_TAP_TICKS = 5;

    /**
     * In-memory held flag per player UUID; tickSnipe falls back to the NBT copy when there is no
     * entry, for example after cancelAll removes it.
     */
    private static final Map<UUID, Boolean> keyHeldState = new HashMap<>();

    /**
     * Called when the snipe key is pressed or released (server side only).
     */
    public static void handleKeyPress(EntityPlayer player, boolean isPressed) {
        if (player == null || player.field_70170_p == null) return;
        // Returns on the client world, so the timer, chakra and teleport logic only run server
        // side.
        if (player.field_70170_p.field_72995_K) return;

        // Both copies are written before the press or release handler runs, so any tick after a
        // release reads held as false and stops charging.
        keyHeldState.put(player.func_110124_au(), isPressed);
        player.getEntityData().func_74757_a(NBT_KEY_HELD, isPressed);

        if (isPressed) {
            handlePressStart(player);
        } else {
            handleRelease(player);
        }
    }

    /**
     * Called every tick from the tick handler. Handles charge timer, particles, and progressive effects.
     */
    public static void tickSnipe(EntityPlayer player) {
        if (player == null || player.field_70170_p == null) return;
        if (player.field_70170_p.field_72995_K) return;

        // Check key held state
        Boolean held = keyHeldState.get(player.func_110124_au());
        if (held == null) {
            held = player.getEntityData().func_74767_n(NBT_KEY_HELD);
        }
        
        // A tick with the key up does nothing; the charge is resolved only by handleRelease.
        if (!held) {
            return;
        }

        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        // Blindness clears the held state as well, so the player must press the key again once it
        // ends.
        if (EyeStrainHandler.isBlinded(helmet)) {
            cancelAll(player);
            return;
        }
        // Without access the tick returns before the timer is written, so no charge builds up.
        if (!KamuiAbility.hasKamuiAccess(player, helmet)) return;

        World world = player.field_70170_p;
        boolean isEMS = ItemDynamicSharingan.hasEternalMangekyo(helmet);

        // Check teleport cooldown
        if (world.func_82737_E() < player.getEntityData().func_74763_f(NBT_TELEPORT_CD)) {
            // Seconds use integer division by 20 ticks, so 45 ticks left shows as 2s.
            long remaining = (player.getEntityData().func_74763_f(NBT_TELEPORT_CD) - world.func_82737_E()) / 20;
            player.func_146105_b(new TextComponentString(
                    TextFormatting.DARK_PURPLE + "Kamui Snipe on cooldown: " + remaining + "s"), true);
            
            // Clears charging and restores the default 70 FOV; the timer is left unchanged because
            // the method returns before writing it.
            if (player.getEntityData().func_74767_n(NBT_CHARGING)) {
                player.getEntityData().func_74757_a(NBT_CHARGING, false);
                OverlayByakuganView.sendCustomData(player, false, 70.0f);
            }
            
            // Ensure no charging on cooldown
            return;
        }

        // Normal charging — tick timer only when key is actually held
        double timer = player.getEntityData().func_74769_h(NBT_TIMER) + 1;
        double chakra = Chakra.pathway(player).getAmount();

        RayTraceResult trace = ProcedureUtils.objectEntityLookingAt(player,
                isEMS ? MSAbilityConfig.kamui_emsTeleportRange : MSAbilityConfig.kamui_teleportRange, true);

        // Casting truncates toward zero, so -2.5 becomes -2; these values only feed the distance,
        // particles and sound during charging.
        int x = (int) trace.field_72307_f.field_72450_a;
        int y = (int) trace.field_72307_f.field_72448_b;
        int z = (int) trace.field_72307_f.field_72449_c;

        // True for a block hit in the player's own x/z column below foot level; aiming there lets
        // a tick pass the chakra check even when chakra is low.
        boolean lookingDirectlyBelow = (trace.field_72308_g == null) &&
                (trace.field_72313_a == RayTraceResult.Type.BLOCK) &&
                ((trace.func_178782_a().func_177958_n() == MathHelper.func_76128_c(player.field_70165_t)) &&
                (trace.func_178782_a().func_177952_p() == MathHelper.func_76128_c(player.field_70161_v)) &&
                (trace.func_178782_a().func_177956_o() < MathHelper.func_76128_c(player.field_70163_u)));

        // Distance from the player to the aimed point drives the FOV zoom below.
        double distance = player.func_70011_f(x, y, z);
        double chakraCost = isEMS ? MSAbilityConfig.kamui_emsTeleportChakraPerTick : MSAbilityConfig.kamui_teleportChakraPerTick;
        
        // Chakra must be strictly greater than the per-tick cost. On failure the timer becomes -1,
        // so the next tick restarts it at 0 and a release then falls into the cleanup branch.
        if (!player.field_71075_bZ.field_75098_d && !lookingDirectlyBelow && chakra <= chakraCost) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "Not enough chakra for Kamui Snipe!"), true);
            timer = -1;
        } else {
            // The charging flag is what handleRelease checks before it will toggle or teleport.
            player.getEntityData().func_74757_a(NBT_CHARGING, true);
            
            if (!player.field_71075_bZ.field_75098_d) {
                Chakra.pathway(player).consume(chakraCost);
            }

            // Update Overlay FOV based on distance (zoom in)
            // Log scale: zooms in quickly at close range, then slows as it approaches long range limit
            if (trace.field_72313_a != RayTraceResult.Type.MISS) {
                // Worked values: distance 1 or less gives 70, distance 10 gives about 70 - 2.30*15
                // = 35.5, distance 30 about 19. On a miss the last FOV stays in place.
                double fov = 70.0f - (Math.log(Math.max(distance, 1.0)) * 15.0);
                OverlayByakuganView.sendCustomData(player, false, (float) fov);
            }

            // Update particles
            int pTimer = player.getEntityData().func_74762_e(NBT_PARTICLE_TIMER) + 1;
            player.getEntityData().func_74768_a(NBT_PARTICLE_TIMER, pTimer);
            if (pTimer % PARTICLE_INTERVAL == 0) {
                // Progress reaches 1 at 100 charge ticks, so timer 50 gives 0.5.
                float chargeProgress = Math.min((float) timer / 100.0f, 1.0f);
                double eyeY = player.field_70163_u + player.func_70047_e();
                double dx = player.field_70165_t - (double) x;
                double dy = eyeY - (double) y;
                double dz = player.field_70161_v - (double) z;
                // Particle velocity points from the aimed point toward the eyes, scaled to length
                // 0.04; a zero-length vector falls back to (0.04, 0, 0).
                double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
                double nvX = len > 0 ? dx / len * 0.04 : 0.04;
                double nvY = len > 0 ? dy / len * 0.04 : 0.0;
                double nvZ = len > 0 ? dz / len * 0.04 : 0.0;
                KamuiParticles.spawnTeleportCharge(player.field_70170_p, x, y, z, chargeProgress, isEMS, nvX, nvY, nvZ);
            }

            // Sound
            if (timer % 60 == 1) {
                net.minecraft.util.SoundEvent sound =
                        net.minecraft.util.SoundEvent.field_187505_a.func_82594_a(
                                new net.minecraft.util.ResourceLocation("narutomod:kamui"));
                // The registry lookup yields null when the sound is not registered, and the sound
                // is then skipped.
                if (sound != null) {
                    player.field_70170_p.func_184148_a(null, x, y, z, sound, SoundCategory.PLAYERS, 1f, 1f);
                }
            }
        }
        // Also stores -1 after a chakra failure, which resets the charge.
        player.getEntityData().func_74780_a(NBT_TIMER, timer);
        
    }

    /**
     * Called when the key is pressed — shows cooldown status.
     */
    private static void handlePressStart(EntityPlayer player) {
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        // A press only reports the cooldown; charging itself starts in tickSnipe.
        if (!KamuiAbility.hasKamuiAccess(player, helmet)) return;
        if (EyeStrainHandler.isBlinded(helmet)) return;

        // Show cooldown message
        if (player.field_70170_p.func_82737_E() < player.getEntityData().func_74763_f(NBT_TELEPORT_CD)) {
            long remaining = (player.getEntityData().func_74763_f(NBT_TELEPORT_CD) - player.field_70170_p.func_82737_E()) / 20;
            player.func_146105_b(new TextComponentString(
                    TextFormatting.DARK_PURPLE + "Kamui Snipe on cooldown: " + remaining + "s"), true);
        }

    }

    /**
     * Called when the key is released — teleports if not a quick tap.
     */
    private static void handleRelease(EntityPlayer player) {
        World world = player.field_70170_p;
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        boolean isEMS = ItemDynamicSharingan.hasEternalMangekyo(helmet);

        // This is the last value tickSnipe stored: -1 or 0 after a reset, or the charge tick
        // count.
        double timer = player.getEntityData().func_74769_h(NBT_TIMER);
        
        // Only a charge that reached the charging state can toggle or teleport; any other release
        // just resets the timers below.
        if (player.getEntityData().func_74767_n(NBT_CHARGING)) {
            // Release after cooldown check
            if (world.func_82737_E() < player.getEntityData().func_74763_f(NBT_TELEPORT_CD)) {
                // A release during cooldown ends the charge without any teleport.
                player.getEntityData().func_74757_a(NBT_CHARGING, false);
                OverlayByakuganView.sendCustomData(player, false, 70.0f);
            }

            // Quick tap: short timer means mode toggle
            else if(timer > 0 && timer <= MODE_TOGGLE_TAP_TICKS) {
                // Charge ticks 1 to 5 count as a tap: a release after 3 ticks toggles the mode,
                // while 6 ticks teleports.
                toggleMode(player);
                player.getEntityData().func_74757_a(NBT_CHARGING, false);
                OverlayByakuganView.sendCustomData(player, false, 70.0f);
            }
            // Held past the tap threshold: teleport
            else if ( timer > 0 ) {
                executeTeleport(player, timer, isEMS, helmet, world);
            }
            // Cleanup
            else {
                // Reached with a timer of 0 or -1, for example when chakra ran out mid-charge.
                player.getEntityData().func_74757_a(NBT_CHARGING, false);
                OverlayByakuganView.sendCustomData(player, false, 70.0f);
            }
        }

        // Resets both counters so the next press starts from zero.
        player.getEntityData().func_74780_a(NBT_TIMER, -1);
        player.getEntityData().func_74768_a(NBT_PARTICLE_TIMER, 0);
    }

    private static void executeTeleport(EntityPlayer player, double timer, boolean isEMS, ItemStack helmet, World world) {
        player.getEntityData().func_74757_a(NBT_CHARGING, false);
        OverlayByakuganView.sendCustomData(player, false, 70.0f);

        double range = isEMS ? MSAbilityConfig.kamui_emsTeleportRange : MSAbilityConfig.kamui_teleportRange;
        // Aims again at release time, so the target is whatever is under the crosshair now, not
        // what was aimed at during charging.
        RayTraceResult trace = ProcedureUtils.objectEntityLookingAt(player, range, true);
        Entity targetEntity = trace.field_72308_g;

        boolean isSelf = false;
        if (targetEntity == null) {
            boolean lookingDirectlyBelow = (trace.field_72313_a == RayTraceResult.Type.BLOCK) &&
                ((trace.func_178782_a().func_177958_n() == MathHelper.func_76128_c(player.field_70165_t)) &&
                 (trace.func_178782_a().func_177952_p() == MathHelper.func_76128_c(player.field_70161_v)) &&
                 (trace.func_178782_a().func_177956_o() < MathHelper.func_76128_c(player.field_70163_u)));

            // Combat mode: a miss only self-warps when aiming at your feet
            if (!lookingDirectlyBelow && isCombatMode(player)) {
                // Returns before cooldown, strain and debuffs are applied; only the chakra spent
                // while charging is lost.
                player.func_146105_b(new TextComponentString(TextFormatting.GRAY + "No valid target."), true);
                return;
            }

            // No entity hit: warp self
            targetEntity = player;
            isSelf = true;
        }

        // Aimed position; distance scales warp progress
        int x = MathHelper.func_76128_c(trace.field_72307_f.field_72450_a);
        int y = MathHelper.func_76128_c(trace.field_72307_f.field_72448_b);
        int z = MathHelper.func_76128_c(trace.field_72307_f.field_72449_c);
        // Floors the aimed point, unlike the charge tick's truncation; distance is clamped to at
        // least 1 so the divisor below stays positive.
        double distance = Math.max(player.func_70011_f(x, y, z), 1.0D);

        // From any dimension other than Kamui the target goes to Kamui; from Kamui it goes to
        // dimension 0.
        int targetDim = (player.field_71093_bK != WorldKamuiDimension.DIMID)
                ? WorldKamuiDimension.DIMID : 0;

        // Warp progress from charge time past the tap threshold, target size, distance and ninja level
        double entitySize = targetEntity.func_174813_aQ().func_72320_b();
        double ninjaLevel = PlayerTracker.getNinjaLevel(player);
        double warpMult = isEMS ? MSAbilityConfig.kamui_emsWarpSpeedMult : MSAbilityConfig.kamui_warpSpeedMult;
        
        // Only ticks past the tap threshold count. Example: timer 25, warpMult 1, distance 10,
        // size 0.6 and ninja level 0 give 20 / (10*0.6*2.01) ≈ 1.66, a full warp. At ninja level
        // 500 the last factor drops to about 1.01, roughly doubling the progress.
        double warpProgress = (timer - MODE_TOGGLE_TAP_TICKS) * warpMult / (distance * entitySize * (2.01D - ninjaLevel / 500.1D));

        // Damage to living non-self targets, scaled by warp progress
        if (!isSelf && warpProgress > 0 && targetEntity instanceof EntityLivingBase) {
            float base = isEMS ? MSAbilityConfig.kamui_emsPartialWarpDamage : MSAbilityConfig.kamui_partialWarpDamage;
            // Damage scales with progress clamped to 1 and is capped at 1024; EMS adds 25%. Base
            // 10 at progress 0.5 without EMS deals 5.
            float scale = (float) Math.min(warpProgress, 1.0D);
            float damage = Math.min(scale * base * (isEMS ? 1.25f : 1.0f), 1024.0f);
            targetEntity.func_70097_a(
                    net.minecraft.util.DamageSource.func_76365_a(player).func_76348_h().func_151518_m(),
                    damage);
            // The chat message shows the damage truncated to an int.
            player.func_145747_a(new TextComponentString(
                    TextFormatting.DARK_PURPLE + "Kamui Snipe dealt " + (int) damage + " damage!"));
            KamuiParticles.spawnWarpTarget(world, targetEntity.field_70165_t, targetEntity.field_70163_u + (double) targetEntity.field_70131_O * 0.5, targetEntity.field_70161_v, scale);
        }

        // If the warp is fully complete, or if it is a self-warp (escape)
        if (warpProgress >= 1.0 || isSelf) {
            // Full teleport
            KamuiParticles.spawnTeleportExecute(targetEntity, isEMS);
            // The rift spawns at the target's mid-height, before the target is moved.
            KamuiParticles.spawnDimensionalRift(world, targetEntity.field_70165_t, targetEntity.field_70163_u + (double) targetEntity.field_70131_O * 0.5, targetEntity.field_70161_v);
            if (!isSelf) {
                KamuiParticles.spawnVortexOnEntity(player, 3, true);
            }
            // Self-warps always teleport, while other targets need progress of at least 1; a
            // weaker charge only deals damage.
            teleportToKamui(targetEntity, x, z, targetDim);
        }

        // Non-self teleports apply debuffs to the caster
        if (!isSelf) {
            // Applied even when the warp was only partial. Duration is 6 ticks per charge tick,
            // halved for EMS: timer 30 gives 180 ticks, or 90 with EMS.
            int debuffDur = (int) (timer * 6.0 * (isEMS ? 0.5 : 1.0));
            player.func_70690_d(new PotionEffect(MobEffects.field_76431_k, debuffDur, 1, false, false));
            player.func_70690_d(new PotionEffect(MobEffects.field_76421_d, debuffDur, 2, false, false));

        }

        // Eye strain (non-EMS only)
        if (!isEMS && !player.field_71075_bZ.field_75098_d) {
            // Base strain plus one per 60 charge ticks, truncated: base 2 with timer 130 gives 2 +
            // 2.17, which becomes 4.
            int strain = (int) (MSAbilityConfig.kamui_eyeStrain + timer / 60.0);
            EyeStrainHandler.applyStrain(player, helmet, strain, "Kamui Snipe");
        }

        // Teleport cooldown
        long cd = isEMS
                ? MSAbilityConfig.kamui_emsTeleportCooldown
                : MSAbilityConfig.kamui_teleportCooldown;
        // Every path that reaches here sets the cooldown, including partial warps and self-warps.
        player.getEntityData().func_74772_a(NBT_TELEPORT_CD, world.func_82737_E() + cd);
    }

    // ─── Mode Management ────────────────────────────────────────────────────

    private static boolean isCombatMode(EntityPlayer player) {
        // Travel mode is the default.
        return player.getEntityData().func_74767_n(NBT_COMBAT_MODE);
    }

    private static void toggleMode(EntityPlayer player) {
        // The mode flips on each tap, and the new mode is shown on the action bar.
        boolean combatMode = !isCombatMode(player);
        player.getEntityData().func_74757_a(NBT_COMBAT_MODE, combatMode);
        if (combatMode) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.DARK_PURPLE + "Kamui Snipe: " +
                            TextFormatting.RED   + "Combat Mode" +
                            TextFormatting.GRAY  + " — self-warp only when aiming at your feet"), true);
        } else {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.DARK_PURPLE + "Kamui Snipe: " +
                            TextFormatting.AQUA  + "Travel Mode" +
                            TextFormatting.GRAY  + " — missing warps you to the aimed location"), true);
        }
    }

    private static void teleportToKamui(Entity entity, int x, int z, int dimId) {
        try {
            // Exceptions are caught and printed, so executeTeleport still goes on to apply
            // debuffs, strain and the cooldown after a failed teleport.
            net.narutomod.procedure.ProcedureKamuiTeleportEntity.eEntity(entity, x, z, dimId);
        } catch (Exception e) {
            System.err.println("[KamuiSnipe] Failed to teleport entity: " + e.getMessage());
        }
    }

    // ─── Public State ────────────────────────────────────────────────────────

    public static boolean isCharging(EntityPlayer player) {
        // Reads only the NBT flag, which tickSnipe sets and the release, cooldown and cancel paths
        // clear.
        return player.getEntityData().func_74767_n(NBT_CHARGING);
    }

    // ─── Cleanup ─────────────────────────────────────────────────────────────

    public static void cancelAll(EntityPlayer player) {
        // Removing the map entry makes tickSnipe read the NBT flag, which is set to false on the
        // next line.
        keyHeldState.remove(player.func_110124_au());
        player.getEntityData().func_74757_a(NBT_KEY_HELD, false);
        // The overlay is restored to 70 only when a charge was in progress.
        if (player.getEntityData().func_74767_n(NBT_CHARGING)) {
            player.getEntityData().func_74757_a(NBT_CHARGING, false);
           OverlayByakuganView.sendCustomData(player, false, 70.0f);
        }
        player.getEntityData().func_74780_a(NBT_TIMER, -1);
        player.getEntityData().func_74768_a(NBT_PARTICLE_TIMER, 0);
    }

    public static void cleanup(EntityPlayer player) {
        // Delegates entirely to cancelAll, so both names leave the same state behind.
        cancelAll(player);
    }
}
