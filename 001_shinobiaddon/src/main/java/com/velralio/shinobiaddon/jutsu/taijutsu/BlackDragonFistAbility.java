/*
 * Runs a dash-and-punch attack on the server: executeProcedure checks a per-player cooldown, picks
 * a target with findTarget, and passes both to performBlackDragonFist. The cooldown is set and
 * move XP is awarded only after the punch lands. performBlackDragonFist reads the Eight Gates
 * count through getGateMultiplier and scales the direct hit, the knockback and the shockwave by
 * it. Cooldowns live in a static map keyed by player UUID and hold the world's total tick count at
 * use, so isOnCooldown, getCooldownRemaining and setCooldown all read the same clock.
 */
package com.velralio.shinobiaddon.jutsu.taijutsu;

import com.velralio.shinobiaddon.stats.TaijutsuXpHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.init.SoundEvents;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.item.ItemEightGates;

/**
 * Black Dragon Fist.
 *
 * Dashes to a target in front of the player and lands a heavy armor-piercing
 * punch, with a shockwave that hits and pushes back entities around the target.
 *
 * Damage scales with Eight Gates opened (0.1x to 1.0x of base).
 */
public class BlackDragonFistAbility {

    // -- Tuning ----------------------------------------------------------------
    private static final float PLAYER_KNOCKBACK = 3.5f; // strong knockback - blown away
    /**
     * Multiplied by knockMult before use: 1.2 upward motion at 7+ gates, and 1.2 * 0.4 = 0.48 at
     * the 0.4 floor.
     */
    private static final float LAUNCH_HEIGHT = 1.2f; // lifts target off feet
    /**
     * Multiplied by the gate table: at 4 gates 95 * 0.40 = 38, and the player sees "38 damage!".
     */
    private static final float BASE_DAMAGE = 95f; // huge hit before gate scaling
    /**
     * This is the ceiling for a victim standing on the target; damage falls off linearly with
     * distance and is raised to at least 3 when positive.
     */
    private static final float SHOCKWAVE_DAMAGE = 20f; // nearby enemies catch it too
    /**
     * Used both as the half-width of the shockwave box and as the falloff distance, so entities in
     * the box corners, farther than 4 blocks away, get zero or negative damage and are skipped.
     */
    private static final double SHOCKWAVE_RADIUS = 4.0;
    private static final double DASH_RANGE = 10.0; // dashes up to this distance to close gap
    /**
     * A target farther than this triggers a dash before the hit.
     */
    private static final double MELEE_RANGE = 3.5; // considered in melee, no dash needed
    /**
     * 580 / 20 ticks per second = 29 seconds.
     */
    private static final int COOLDOWN_TICKS = 580; // ~29s

    // -- State -----------------------------------------------------------------
    private static final Map<UUID, Long> cooldowns = new HashMap<>();

    // --------------------------------------------------------------------------
    // Entry point
    // --------------------------------------------------------------------------
    public static void executeProcedure(Map<String, Object> dependencies) {
        // A missing entity or world ends the call silently, with no message and no cooldown.
        if (dependencies.get("entity") == null || dependencies.get("world") == null)
            return;
        World world = (World) dependencies.get("world");
        if (!(dependencies.get("entity") instanceof EntityPlayer))
            return;
        EntityPlayer player = (EntityPlayer) dependencies.get("entity");
        // Returns on the client-side world so damage, particles and cooldown are handled once, on
        // the server.
        if (world.field_72995_K)
            return;

        // Checked before target search, so a player on cooldown gets the cooldown message whether
        // or not anything is in range.
        if (isOnCooldown(player)) {
            long remaining = getCooldownRemaining(player);
            player.func_146105_b(new TextComponentString(
                    TextFormatting.YELLOW + "Black Dragon Fist on cooldown: " + (remaining / 20) + "s"), true);
            return;
        }

        EntityLivingBase target = findTarget(player, world);
        // With no target, no cooldown is set and no XP is awarded, so the player can retry at
        // once.
        if (target == null) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "No target in range!"), true);
            return;
        }

        performBlackDragonFist(player, target, world);
        // Because this comes after the punch, only a successful use starts the cooldown.
        setCooldown(player); // static: does NOT reset on death
        TaijutsuXpHelper.awardMoveXp(player, "black_dragon_fist");
    }

    // --------------------------------------------------------------------------
    // Eight Gates scaling table
    // 0.1x -> 1.0x damage
    // --------------------------------------------------------------------------
    private static float getGateMultiplier(EntityPlayer player) {
        // 7 or more gates give full power, 1 and 2 gates share 0.20, and 0 falls through to 0.10.
        int gates = ItemEightGates.getGatesOpened(player);
        if (gates >= 7)
            return 1.00f;
        if (gates == 6)
            return 0.75f;
        if (gates == 5)
            return 0.55f;
        if (gates == 4)
            return 0.40f;
        if (gates == 3)
            return 0.30f;
        if (gates >= 1)
            return 0.20f;
        return 0.10f;
    }

    // --------------------------------------------------------------------------
    // Core effect
    // --------------------------------------------------------------------------
    private static void performBlackDragonFist(EntityPlayer player,
            EntityLivingBase target, World world) {
        float gateMult = getGateMultiplier(player);

        // --- Dash to target if out of melee range --------------------------------
        double dist = player.func_70032_d(target);
        if (dist > MELEE_RANGE) {
            // A unit vector that includes the height difference, so the dash can move the player
            // up or down toward the target.
            Vec3d dir = new Vec3d(
                    target.field_70165_t - player.field_70165_t,
                    target.field_70163_u - player.field_70163_u,
                    target.field_70161_v - player.field_70161_v).func_72432_b();
            // Example: a target 8 blocks away gives a 6-block move, leaving the player 2 blocks
            // off. Since dist > 3.5 here, dashDist is always over 1.5.
            double dashDist = dist - 2.0; // stop just short of target
            player.func_70634_a(
                    player.field_70165_t + dir.field_72450_a * dashDist,
                    player.field_70163_u + dir.field_72448_b * dashDist,
                    player.field_70161_v + dir.field_72449_c * dashDist);

            // Blur trail
            if (world instanceof WorldServer) {
                WorldServer ws = (WorldServer) world;
                // One puff per whole block travelled, stepping back from the player's new position
                // toward the start: dashDist 6.4 gives i = 0..5.
                for (int i = 0; i < (int) dashDist; i++) {
                    ws.func_175739_a(EnumParticleTypes.SMOKE_LARGE,
                            player.field_70165_t - dir.field_72450_a * i,
                            player.field_70163_u + 1.0 - dir.field_72448_b * i,
                            player.field_70161_v - dir.field_72449_c * i, 2, 0.05, 0.05, 0.05, 0.01);
                }
            }
        }

        // --- Wind-up burst at player --------------------------------------------
        if (world instanceof WorldServer) {
            WorldServer ws = (WorldServer) world;
            // Dark purple smoke pooling at fist
            ws.func_175739_a(EnumParticleTypes.SMOKE_LARGE,
                    player.field_70165_t, player.field_70163_u + 1.2, player.field_70161_v,
                    25, 0.4, 0.6, 0.4, 0.05);
            ws.func_175739_a(EnumParticleTypes.DRAGON_BREATH,
                    player.field_70165_t, player.field_70163_u + 1.0, player.field_70161_v,
                    40, 0.5, 0.8, 0.5, 0.08);
            // Portal particles give that dark arcane feel
            ws.func_175739_a(EnumParticleTypes.PORTAL,
                    player.field_70165_t, player.field_70163_u + 1.0, player.field_70161_v,
                    30, 0.3, 0.5, 0.3, 0.5);
        }
        // Plays at the player's position after any dash.
        world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                SoundEvents.field_187525_aO, SoundCategory.PLAYERS, 0.6f, 1.5f);

        // --- Direct hit on target -----------------------------------------------
        DamageSource dragonFist = DamageSource.func_76365_a(player).func_76348_h();
        float scaledDamage = BASE_DAMAGE * gateMult;
        // Damage is applied before the motion fields are written, so the motion set below is what
        // the target is left with after the hit.
        target.func_70097_a(dragonFist, scaledDamage);
        target.field_70172_ad = 0; // allow follow-up hits right away

        // Player-style knockback: gate-scaled force + upward launch
        float knockMult = Math.max(0.4f, gateMult); // minimum 40% knockback even at 1 gate
        // The Y component is zeroed, so the push is horizontal and the lift comes only from
        // LAUNCH_HEIGHT.
        Vec3d knockDir = new Vec3d(
                target.field_70165_t - player.field_70165_t, 0,
                target.field_70161_v - player.field_70161_v).func_72432_b();
        // Motion is replaced, not added: 3.5 horizontal speed at 7+ gates, 1.4 at the 0.4 floor.
        target.field_70159_w = knockDir.field_72450_a * PLAYER_KNOCKBACK * knockMult;
        target.field_70181_x = LAUNCH_HEIGHT * knockMult; // upward kick
        target.field_70179_y = knockDir.field_72449_c * PLAYER_KNOCKBACK * knockMult;
        // Set so the changed motion is sent to clients.
        target.field_70133_I = true;

        // Weaken, slow and disorient the target
        target.func_70690_d(new PotionEffect(MobEffects.field_76437_t, 100, 2));
        target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 80, 3));
        target.func_70690_d(new PotionEffect(MobEffects.field_76431_k, 60, 0));

        // --- Shockwave AoE -------------------------------------------------------
        AxisAlignedBB shockwaveBox = new AxisAlignedBB(
                target.field_70165_t - SHOCKWAVE_RADIUS, target.field_70163_u - 1.0,
                target.field_70161_v - SHOCKWAVE_RADIUS,
                target.field_70165_t + SHOCKWAVE_RADIUS, target.field_70163_u + 3.0,
                target.field_70161_v + SHOCKWAVE_RADIUS);
        // The player and the main target are excluded, so neither takes shockwave damage.
        List<EntityLivingBase> caught = world.func_175647_a(EntityLivingBase.class,
                shockwaveBox, e -> e != player && e != target && !e.field_70128_L);

        for (EntityLivingBase victim : caught) {
            double victimDist = victim.func_70032_d(target);
            // Example at full gates: a victim 1 block from the target takes 20 * 0.75 = 15, and
            // one 3 blocks away takes 5. At 3.8 blocks the roll is 1, which is raised to 3.
            float aoeDmg = SHOCKWAVE_DAMAGE * gateMult * (float) (1.0 - victimDist / SHOCKWAVE_RADIUS);
            if (aoeDmg > 0) {
                victim.func_70097_a(DamageSource.func_76365_a(player), Math.max(aoeDmg, 3f));
                Vec3d pushDir = new Vec3d(
                        victim.field_70165_t - target.field_70165_t, 0,
                        victim.field_70161_v - target.field_70161_v).func_72432_b();
                // Unlike the main target, victims get this push added to their current motion.
                victim.field_70159_w += pushDir.field_72450_a * 0.8;
                victim.field_70181_x += 0.3;
                victim.field_70179_y += pushDir.field_72449_c * 0.8;
                victim.field_70133_I = true;
            }
        }

        // --- Impact visuals -------------------------------------------------------
        if (world instanceof WorldServer) {
            WorldServer ws = (WorldServer) world;
            ws.func_175739_a(EnumParticleTypes.EXPLOSION_HUGE,
                    target.field_70165_t, target.field_70163_u + 1.0, target.field_70161_v,
                    3, 0.5, 0.5, 0.5, 0.0);
            ws.func_175739_a(EnumParticleTypes.DRAGON_BREATH,
                    target.field_70165_t, target.field_70163_u + 1.0, target.field_70161_v,
                    60, 1.5, 1.0, 1.5, 0.15);
            ws.func_175739_a(EnumParticleTypes.SMOKE_LARGE,
                    target.field_70165_t, target.field_70163_u + 1.0, target.field_70161_v,
                    40, 1.0, 0.8, 1.0, 0.1);
            ws.func_175739_a(EnumParticleTypes.PORTAL,
                    target.field_70165_t, target.field_70163_u + 1.0, target.field_70161_v,
                    50, 2.0, 1.5, 2.0, 1.0);
        }
        world.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
                SoundEvents.field_187539_bB, SoundCategory.PLAYERS, 1.5f, 0.7f);
        world.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
                SoundEvents.field_187523_aM, SoundCategory.PLAYERS, 1.0f, 0.8f);

        // --- Feedback -------------------------------------------------------------
        int gates = ItemEightGates.getGatesOpened(player);
        String gateInfo = gates >= 7 ? ""
                : TextFormatting.GRAY + " (" + Math.round(gateMult * 100) + "% power)";
        player.func_146105_b(new TextComponentString(
                TextFormatting.DARK_PURPLE + "" + TextFormatting.BOLD + "BLACK DRAGON FIST! "
                        + TextFormatting.RESET + TextFormatting.GOLD + String.format("%.0f", scaledDamage)
                        + " damage!" + gateInfo),
                true);
    }

    // --------------------------------------------------------------------------
    // Target finding - longer range since this is a dash attack
    // --------------------------------------------------------------------------
    private static EntityLivingBase findTarget(EntityPlayer player, World world) {
        // A box 10 blocks out horizontally and from 1 below to 3 above the player's feet.
        AxisAlignedBB box = new AxisAlignedBB(
                player.field_70165_t - 10, player.field_70163_u - 1, player.field_70161_v - 10,
                player.field_70165_t + 10, player.field_70163_u + 3, player.field_70161_v + 10);
        List<EntityLivingBase> nearby = world.func_175647_a(
                EntityLivingBase.class, box,
                e -> e != player && !e.field_70128_L && player.func_70685_l(e));

        Vec3d look = player.func_70040_Z();
        EntityLivingBase best = null;
        double bestScore = -1.0;

        for (EntityLivingBase e : nearby) {
            Vec3d toTarget = new Vec3d(
                    e.field_70165_t - player.field_70165_t,
                    e.field_70163_u - player.field_70163_u,
                    e.field_70161_v - player.field_70161_v).func_72432_b();
            // Both vectors are unit length, so the dot product is the cosine of the angle off the
            // look direction.
            double dot = look.func_72430_b(toTarget);
            // Must be within ~60deg cone
            if (dot > 0.5) {
                double dist = player.func_70032_d(e);
                // The +0.1 avoids dividing by zero. Example: dead ahead at 2 blocks scores 1 / 2.1
                // ≈ 0.48, while 0.6 off-axis at 1 block scores 0.6 / 1.1 ≈ 0.55, so the nearer,
                // off-centre entity wins.
                double score = dot / (dist + 0.1); // favour up-front targets
                if (score > bestScore) {
                    bestScore = score;
                    best = e;
                }
            }
        }
        return best;
    }

    // --------------------------------------------------------------------------
    // Cooldown
    // --------------------------------------------------------------------------
    private static boolean isOnCooldown(EntityPlayer player) {
        // Compares the world's total time now against the stored time of last use.
        Long last = cooldowns.get(player.func_110124_au());
        return last != null && (player.field_70170_p.func_82737_E() - last) < COOLDOWN_TICKS;
    }

    private static long getCooldownRemaining(EntityPlayer player) {
        Long last = cooldowns.get(player.func_110124_au());
        if (last == null)
            return 0;
        // Only called after isOnCooldown returned true, so the result is positive there.
        return COOLDOWN_TICKS - (player.field_70170_p.func_82737_E() - last);
    }

    private static void setCooldown(EntityPlayer player) {
        // Stores the current total world time, which the two methods above subtract from.
        cooldowns.put(player.func_110124_au(), player.field_70170_p.func_82737_E());
    }
}
