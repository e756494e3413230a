/*
 * Delivers one heavy strike whose damage and knockback scale with the number of gates
 * ItemEightGates reports as open. On the server, executeProcedure checks a per-player cooldown and
 * picks a visible target roughly in front of the player. performBlackDragonFist then dashes toward
 * that target when needed, hits it with armor-bypassing damage, launches and debuffs it, and hurts
 * nearby entities with a distance-scaled shockwave. Only after a strike are the cooldown started
 * and Taijutsu XP awarded. The cooldown map holds the tick of last use, which both the check and
 * the remaining-time message subtract from.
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
 * Black Dragon Fist
 * A single strike whose power scales with the number of opened gates.
 *
 * Effects: gate-scaled massive melee damage + knockback + shockwave AoE
 */
public class BlackDragonFistAbility {

    /**
     * All damage is multiplied by the gate multiplier. DASH_RANGE sizes the target search box, and
     * MELEE_RANGE is the distance beyond which the player is moved to the target. COOLDOWN_TICKS
     * of 580 is 29 seconds at 20 ticks per second.
     */
    private static final float BASE_DAMAGE        = 95.0f;
    private static final float SHOCKWAVE_DAMAGE   = 20.0f;
    private static final double SHOCKWAVE_RADIUS  = 4.0;
    private static final double DASH_RANGE        = 10.0;
    private static final double MELEE_RANGE       = 3.5;
    private static final int COOLDOWN_TICKS       = 580;
    private static final float KNOCKBACK          = 3.5f;
    private static final float LAUNCH_HEIGHT      = 1.2f;

    /**
     * Maps player UUID to the world tick of last use; nothing in this class removes entries.
     */
    private static final Map<UUID, Long> cooldowns = new HashMap<>();

    public static void executeProcedure(Map<String, Object> dependencies) {
        if (dependencies.get("entity") == null) return;
        if (dependencies.get("world") == null) return;

        World world = (World) dependencies.get("world");
        if (!(dependencies.get("entity") instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) dependencies.get("entity");
        // Everything below runs only on the server: the teleport, particles, sounds and cooldown.
        if (world.field_72995_K) return;

        if (isOnCooldown(player)) {
            long remaining = getCooldownRemaining(player);
            // Remaining ticks are divided by 20 with integer division, so 579 ticks shows as 28s.
            player.func_146105_b(
                new TextComponentString(TextFormatting.YELLOW + "Black Dragon Fist on cooldown: " + (remaining / 20) + "s"),
                true
            );
            return;
        }

        EntityLivingBase target = findTarget(player, world);
        if (target == null) {
            player.func_146105_b(
                new TextComponentString(TextFormatting.RED + "No target in range!"),
                true
            );
            return;
        }

        // Cooldown and XP follow a performed strike only; a missing target returns earlier with
        // neither.
        performBlackDragonFist(player, target, world);
        setCooldown(player);
        TaijutsuXpHelper.awardMoveXp(player, "black_dragon_fist");
    }

    /** Returns the power multiplier (0.1–1.0) based on how many gates are open. */
    private static float getGateMultiplier(EntityPlayer player) {
        // Checked from the top down. One or two gates give 0.20, and zero or fewer gates fall
        // through to 0.10. At 5 gates the fist deals 95 × 0.55 = 52.25.
        int gates = ItemEightGates.getGatesOpened(player);
        if (gates >= 7) return 1.0f;
        if (gates == 6) return 0.75f;
        if (gates == 5) return 0.55f;
        if (gates == 4) return 0.40f;
        if (gates == 3) return 0.30f;
        if (gates >= 1) return 0.20f;
        return 0.10f; // gates not open yet — minimal
    }

    private static void performBlackDragonFist(EntityPlayer player, EntityLivingBase target, World world) {
        float gateMult = getGateMultiplier(player);

        // --- WIND UP: charge up stance ---
        // Rapidly close distance toward target if far away
        double dist = player.func_70032_d(target);
        // Beyond melee range the player is moved along the straight line to the target, stopping 2
        // blocks short; at distance 8 the dash covers 6 blocks.
        if (dist > MELEE_RANGE) {
            Vec3d dir = new Vec3d(
                target.field_70165_t - player.field_70165_t,
                target.field_70163_u - player.field_70163_u,
                target.field_70161_v - player.field_70161_v
            ).func_72432_b();

            double dashDist = dist - 2.0;
            player.func_70634_a(
                player.field_70165_t + dir.field_72450_a * dashDist,
                player.field_70163_u + dir.field_72448_b * dashDist,
                player.field_70161_v + dir.field_72449_c * dashDist
            );

            if (world instanceof WorldServer) {
                WorldServer ws = (WorldServer) world;
                // The position is already updated, so the trail runs backwards from the new spot
                // along the dash, one puff per whole block.
                for (int i = 0; i < (int) dashDist; i++) {
                    ws.func_175739_a(
                        EnumParticleTypes.SMOKE_LARGE,
                        player.field_70165_t - dir.field_72450_a * i,
                        player.field_70163_u + 1.0 - dir.field_72448_b * i,
                        player.field_70161_v - dir.field_72449_c * i,
                        2, 0.05, 0.05, 0.05, 0.01
                    );
                }
            }
        }

        // Charge-up burst on player
        if (world instanceof WorldServer) {
            WorldServer ws = (WorldServer) world;
            ws.func_175739_a(EnumParticleTypes.SMOKE_LARGE, player.field_70165_t, player.field_70163_u + 1.2, player.field_70161_v,
                25, 0.4, 0.6, 0.4, 0.05);
            ws.func_175739_a(EnumParticleTypes.DRAGON_BREATH, player.field_70165_t, player.field_70163_u + 1.0, player.field_70161_v,
                40, 0.5, 0.8, 0.5, 0.08);
            ws.func_175739_a(EnumParticleTypes.PORTAL, player.field_70165_t, player.field_70163_u + 1.0, player.field_70161_v,
                30, 0.3, 0.5, 0.3, 0.5);
        }

        // A null player makes every nearby player hear the sound, the caster included.
        world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
            SoundEvents.field_187525_aO, SoundCategory.PLAYERS, 0.6f, 1.5f);

        // --- IMPACT: the punch itself ---
        DamageSource dragonFist = DamageSource.func_76365_a(player)
            .func_76348_h(); // bypass armor

        float scaledDamage = BASE_DAMAGE * gateMult;
        // Hurt resistance is cleared before the hit so an earlier hit cannot absorb it, and
        // cleared again afterwards so the next hit on this target is not blocked.
        target.field_70172_ad = 0;
        target.func_70097_a(dragonFist, scaledDamage);

        // Reset hurt resistance again after the hit
        target.field_70172_ad = 0;

        // Massive knockback — launch target into the air
        float knockMult = Math.max(0.4f, gateMult);
        // Uses the horizontal direction from player to target and replaces the target's motion.
        // knockMult never drops below 0.4, so with 1 or 2 gates the target gets 1.4 horizontal and
        // 0.48 upward, and at full power 3.5 and 1.2.
        Vec3d knockDir = new Vec3d(
            target.field_70165_t - player.field_70165_t,
            0,
            target.field_70161_v - player.field_70161_v
        ).func_72432_b();

        target.field_70159_w = knockDir.field_72450_a * KNOCKBACK * knockMult;
        target.field_70181_x = LAUNCH_HEIGHT * knockMult;
        target.field_70179_y = knockDir.field_72449_c * KNOCKBACK * knockMult;
        target.field_70133_I = true;

        // Debuffs on direct target
        target.func_70690_d(new PotionEffect(MobEffects.field_76437_t, 100, 2));   // Weakness III 5s
        target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 80, 3));    // Slowness IV 4s
        target.func_70690_d(new PotionEffect(MobEffects.field_76431_k, 60, 0));      // Nausea 3s

        // --- SHOCKWAVE AoE ---
        AxisAlignedBB shockwaveBox = new AxisAlignedBB(
            target.field_70165_t - SHOCKWAVE_RADIUS,
            target.field_70163_u - 1.0,
            target.field_70161_v - SHOCKWAVE_RADIUS,
            target.field_70165_t + SHOCKWAVE_RADIUS,
            target.field_70163_u + 3.0,
            target.field_70161_v + SHOCKWAVE_RADIUS
        );

        // Caster and main target are excluded, so the target takes only the direct hit.
        List<EntityLivingBase> caught = world.func_175647_a(
            EntityLivingBase.class,
            shockwaveBox,
            e -> e != player && e != target && !e.field_70128_L
        );

        for (EntityLivingBase victim : caught) {
            double victimDist = victim.func_70032_d(target);
            // Damage falls off linearly with distance from the target. At full power a victim 1
            // block away takes 20 × 0.75 = 15. A victim 4 or more blocks away, which the box
            // corners allow, gets zero or less and is skipped.
            float aoeDmg = SHOCKWAVE_DAMAGE * gateMult * (float) (1.0 - (victimDist / SHOCKWAVE_RADIUS));
            if (aoeDmg > 0) {
                victim.field_70172_ad = 0;
                // Any victim passing the check takes at least 3. With 1 gate, a victim 2 blocks
                // away computes 20 × 0.2 × 0.5 = 2, which is raised to 3.
                victim.func_70097_a(DamageSource.func_76365_a(player), Math.max(aoeDmg, 3.0f));
                Vec3d pushDir = new Vec3d(
                    victim.field_70165_t - target.field_70165_t,
                    0,
                    victim.field_70161_v - target.field_70161_v
                ).func_72432_b();
                // Added to existing motion: 0.8 horizontally away from the target plus 0.3 upward,
                // whatever the gate count.
                victim.field_70159_w += pushDir.field_72450_a * 0.8;
                victim.field_70181_x += 0.3;
                victim.field_70179_y += pushDir.field_72449_c * 0.8;
                victim.field_70133_I = true;
            }
        }

        // Big visual burst on impact
        if (world instanceof WorldServer) {
            WorldServer ws = (WorldServer) world;
            ws.func_175739_a(EnumParticleTypes.EXPLOSION_HUGE, target.field_70165_t, target.field_70163_u + 1.0, target.field_70161_v,
                3, 0.5, 0.5, 0.5, 0.0);
            ws.func_175739_a(EnumParticleTypes.DRAGON_BREATH, target.field_70165_t, target.field_70163_u + 1.0, target.field_70161_v,
                60, 1.5, 1.0, 1.5, 0.15);
            ws.func_175739_a(EnumParticleTypes.SMOKE_LARGE, target.field_70165_t, target.field_70163_u + 1.0, target.field_70161_v,
                40, 1.0, 0.8, 1.0, 0.10);
            ws.func_175739_a(EnumParticleTypes.PORTAL, target.field_70165_t, target.field_70163_u + 1.0, target.field_70161_v,
                50, 2.0, 1.5, 2.0, 1.0);
        }

        // Impact sounds
        world.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
            SoundEvents.field_187539_bB, SoundCategory.PLAYERS, 1.5f, 0.7f);
        world.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
            SoundEvents.field_187523_aM, SoundCategory.PLAYERS, 1.0f, 0.8f);

        // Feedback
        int gates = ItemEightGates.getGatesOpened(player);
        // Full power (7 or more gates) shows no percentage; otherwise 0.55, for example, shows as
        // 55% power.
        String gateInfo = gates >= 7
            ? ""
            : TextFormatting.GRAY + " (" + Math.round(gateMult * 100) + "% power)";
        player.func_146105_b(
            new TextComponentString(TextFormatting.DARK_PURPLE + "" + TextFormatting.BOLD + "BLACK DRAGON FIST! "
                + TextFormatting.RESET + TextFormatting.GOLD + String.format("%.0f", scaledDamage) + " damage!"
                + gateInfo),
            true
        );
    }

    private static EntityLivingBase findTarget(EntityPlayer player, World world) {
        // Reaches DASH_RANGE in each horizontal direction and from 1 below to 3 above the player.
        // The filter keeps only living entities the player can see.
        AxisAlignedBB box = new AxisAlignedBB(
            player.field_70165_t - DASH_RANGE,
            player.field_70163_u - 1,
            player.field_70161_v - DASH_RANGE,
            player.field_70165_t + DASH_RANGE,
            player.field_70163_u + 3,
            player.field_70161_v + DASH_RANGE
        );
        List<EntityLivingBase> nearby = world.func_175647_a(
            EntityLivingBase.class, box,
            e -> e != player && !e.field_70128_L && player.func_70685_l(e)
        );
        Vec3d look = player.func_70040_Z();
        EntityLivingBase best = null;
        double bestScore = -1.0;
        for (EntityLivingBase e : nearby) {
            Vec3d toTarget = new Vec3d(
                e.field_70165_t - player.field_70165_t,
                e.field_70163_u - player.field_70163_u,
                e.field_70161_v - player.field_70161_v
            ).func_72432_b();
            double dot = look.func_72430_b(toTarget);
            // A dot product above 0.5 keeps entities within 60 degrees of the look direction. The
            // score dot / (dist + 0.1) favours near ones: dot 0.9 at 3 blocks (about 0.29) beats
            // dot 1.0 at 8 blocks (about 0.12). Distance is bounded only by the box, so a corner
            // entity can be about 14 blocks away.
            if (dot > 0.5) {
                double dist = player.func_70032_d(e);
                double score = dot / (dist + 0.1);
                if (score > bestScore) {
                    bestScore = score;
                    best = e;
                }
            }
        }
        return best;
    }

    private static boolean isOnCooldown(EntityPlayer player) {
        Long last = cooldowns.get(player.func_110124_au());
        // After a use at tick 1000, the fist stays blocked while world time minus 1000 is below
        // 580, that is, until tick 1580.
        return last != null && (player.field_70170_p.func_82737_E() - last) < COOLDOWN_TICKS;
    }

    private static long getCooldownRemaining(EntityPlayer player) {
        Long last = cooldowns.get(player.func_110124_au());
        if (last == null) return 0;
        // For a use at tick 1000, this gives 80 at tick 1500.
        return COOLDOWN_TICKS - (player.field_70170_p.func_82737_E() - last);
    }

    private static void setCooldown(EntityPlayer player) {
        // Stores the current tick, not an end tick; the two readers add or compare COOLDOWN_TICKS
        // themselves.
        cooldowns.put(player.func_110124_au(), player.field_70170_p.func_82737_E());
    }
}
