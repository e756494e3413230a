/*
 * Delivers a seven-hit combo inside a single call, on the server side only. executeProcedure
 * checks the per-player cooldown and picks the visible target that best combines being in front of
 * the player and close to it. performMorningGorilla then applies every hit, the fire, the
 * knockback, the effects, the particles and the sounds at once. Only after that is the cooldown
 * set and move XP awarded. Damage and knockback scale with the number of gates ItemEightGates
 * reports as opened for the player.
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
 * Morning Gorilla Fist — 7-hit combo.
 * Each hit increases in damage, final hit launches enemy.
 */
public class MorningGorillaAbility {

    /**
     * The base for hit 0; each later hit adds 1, so unscaled hits run from 7 to 13 and total 70.
     */
    private static final float DAMAGE_PER_HIT = 7.0F;
    private static final int HIT_COUNT = 7;
    private static final double RANGE = 3.0;
    private static final int COOLDOWN_TICKS = 200; // 10 seconds
    /**
     * Passed unchanged to func_70015_d on each of the seven hits, so the same value is set seven
     * times rather than summed.
     */
    private static final int FIRE_DURATION = 2; // seconds
    /**
     * The horizontal launch speed at full gate power. Scaled by at least 0.5, it ranges from 0.75
     * to 1.5.
     */
    private static final float FINAL_KNOCKBACK = 1.5F;

    /**
     * Maps player UUID to the world tick of the last successful use, not to an end tick.
     */
    private static final Map<UUID, Long> cooldowns = new HashMap<>();

    /**
     * If no target is found, the method returns before setting the cooldown or giving XP.
     */
    public static void executeProcedure(Map<String, Object> dependencies) {
        if (dependencies.get("entity") == null) return;
        if (dependencies.get("world") == null) return;

        World world = (World) dependencies.get("world");
        if (!(dependencies.get("entity") instanceof EntityPlayer)) return;

        EntityPlayer player = (EntityPlayer) dependencies.get("entity");

        if (world.field_72995_K) return; // Server-side only

        // Check cooldown
        if (isOnCooldown(player)) {
            long remaining = getCooldownRemaining(player);
            player.func_146105_b(new TextComponentString(
                TextFormatting.YELLOW + "Morning Gorilla on cooldown: " + (remaining / 20) + "s"), true);
            return;
        }

        // Find target in front
        EntityLivingBase target = findTarget(player, world);
        if (target == null) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + "No target in range! Get closer!"), true);
            return;
        }

        // Perform the combo
        performMorningGorilla(player, target, world);
        setCooldown(player);

        // XP is granted only after a combo has actually been performed, because both failure paths
        // return earlier.
        TaijutsuXpHelper.awardMoveXp(player, "morning_gorilla");
    }

    /**
     * Maps gate count to a power factor: 6 or more gives 1.0, 5 gives 0.7, 4 gives 0.5, 3 gives
     * 0.35, 1 or 2 give 0.25, and 0 or any negative count gives 0.15.
     */
    private static float getGateMultiplier(EntityPlayer player) {
        int gates = ItemEightGates.getGatesOpened(player);
        if (gates >= 6) return 1.0F;       // Gate 6+: full damage
        if (gates == 5) return 0.7F;        // Gate 5: 70%
        if (gates == 4) return 0.5F;        // Gate 4: 50%
        if (gates == 3) return 0.35F;       // Gate 3: 35%
        if (gates >= 1) return 0.25F;       // Gates 1-2: 25%
        return 0.15F;                        // No gates: 15%
    }

    private static void performMorningGorilla(EntityPlayer player, EntityLivingBase target, World world) {
        // The damage source and the push direction are computed once, before the loop. The
        // direction is the horizontal player-to-target vector, normalised, so a height difference
        // does not change the push.
        DamageSource src = DamageSource.func_76365_a(player);
        Vec3d knockDir = new Vec3d(
            target.field_70165_t - player.field_70165_t, 0, target.field_70161_v - player.field_70161_v
        ).func_72432_b();

        // Gate-based damage reduction (higher gates = better performance)
        float gateMult = getGateMultiplier(player);
        // Summed only for the message to the player: 70 at gate 6 or higher, about 49 at gate 5,
        // about 10.5 with no gates.
        float totalDamage = 0;

        // ── Execute 7 hits with increasing damage and flames ──
        for (int i = 0; i < HIT_COUNT; i++) {
            // Progressive damage: base 7, +1 per hit (scaled by gates)
            float hitDmg = (DAMAGE_PER_HIT + i * 1.0F) * gateMult;

            // Zeroing field_70172_ad before each damage call lets all seven hits in this one tick
            // be applied.
            target.field_70172_ad = 0;
            target.func_70097_a(src, hitDmg);
            totalDamage += hitDmg;

            // Set target on fire (2 seconds per hit)
            target.func_70015_d(FIRE_DURATION);

            // Flame particles per hit
            if (world instanceof WorldServer) {
                ((WorldServer) world).func_175739_a(
                    EnumParticleTypes.FLAME,
                    target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.5, target.field_70161_v,
                    5, 0.15, 0.2, 0.15, 0.03
                );
            }
        }

        // ── Final powerful knockback (gate-adjusted) ──
        float knockMult = Math.max(0.5F, gateMult); // Minimum 50% knockback
        // knockMult raises weak gate factors to 0.5. With no gates (0.15), for example, the push
        // is 1.5 × 0.5 = 0.75 along the normalised direction. The vertical speed is a fixed 0.3
        // whatever the gate count.
        target.field_70159_w = knockDir.field_72450_a * FINAL_KNOCKBACK * knockMult;
        target.field_70181_x = 0.3;
        target.field_70179_y = knockDir.field_72449_c * FINAL_KNOCKBACK * knockMult;
        target.field_70133_I = true;

        // Apply debuffs: Slowness III, Weakness II, Mining Fatigue II
        target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 60, 2));
        target.func_70690_d(new PotionEffect(MobEffects.field_76437_t, 40, 1));
        target.func_70690_d(new PotionEffect(MobEffects.field_76419_f, 40, 1));

        // ── Final burst particles ──
        if (world instanceof WorldServer) {
            WorldServer ws = (WorldServer) world;
            // Flame burst
            ws.func_175739_a(EnumParticleTypes.FLAME,
                target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.5, target.field_70161_v,
                25, 0.3, 0.4, 0.3, 0.06);
            // Small flash at hit point
            ws.func_175739_a(EnumParticleTypes.CRIT,
                target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.5, target.field_70161_v,
                15, 0.4, 0.4, 0.4, 0.1);
        }

        // Sounds
        world.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
            SoundEvents.field_187606_E, SoundCategory.PLAYERS, 0.8F, 1.4F);
        world.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
            SoundEvents.field_187730_dW, SoundCategory.PLAYERS, 1.0F, 1.5F);

        // Let player know the gate effect
        int gates = ItemEightGates.getGatesOpened(player);
        // Added only below gate 6; at gate 3, for example, Math.round(0.35 × 100) gives " (35%
        // power)". The damage total is shown rounded to a whole number by %.0f.
        String gateInfo = gates >= 6 ? "" : TextFormatting.GRAY + " (" + Math.round(gateMult * 100) + "% power)";
        player.func_146105_b(new TextComponentString(
            TextFormatting.RED + "Morning Gorilla! "
            + TextFormatting.GOLD + String.format("%.0f", totalDamage) + " damage!"
            + gateInfo), true);
    }

    /**
     * Searches a box 3 blocks out horizontally, from 0.5 below to 2.5 above the player, and keeps
     * only entities that pass player.func_70685_l before scoring them.
     */
    private static EntityLivingBase findTarget(EntityPlayer player, World world) {
        AxisAlignedBB box = new AxisAlignedBB(
            player.field_70165_t - RANGE, player.field_70163_u - 0.5, player.field_70161_v - RANGE,
            player.field_70165_t + RANGE, player.field_70163_u + 2.5, player.field_70161_v + RANGE
        );
        
        List<EntityLivingBase> nearby = world.func_175647_a(
            EntityLivingBase.class, box,
            e -> e != player && !e.field_70128_L && player.func_70685_l(e)
        );
        
        // Target entity directly in front
        Vec3d look = player.func_70040_Z();
        EntityLivingBase best = null;
        // Every accepted score is positive because dot must exceed 0.6, so the first candidate
        // always replaces -1. A null result means no entity passed that test.
        double bestScore = -1;
        
        for (EntityLivingBase e : nearby) {
            // Check if in front of player (dot product above threshold)
            Vec3d toTarget = new Vec3d(
                e.field_70165_t - player.field_70165_t, e.field_70163_u - player.field_70163_u,
                e.field_70161_v - player.field_70161_v
            ).func_72432_b();
            
            // The dot product of two unit vectors is the cosine of the angle between the look
            // direction and the target. Positions are taken at the feet, with height included, and
            // a value above 0.6 means within about 53 degrees.
            double dot = look.func_72430_b(toTarget);
            if (dot > 0.6) { // Not at extreme angles
                double dist = player.func_70032_d(e);
                // A target dead ahead at 2 blocks scores 1 / 2.1 ≈ 0.48. One at 1 block with a dot
                // of 0.7 scores 0.7 / 1.1 ≈ 0.64 and wins. The added 0.1 keeps a zero distance
                // from dividing by zero.
                double score = dot / (dist + 0.1); // Prioritize close targets in front
                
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
        // On cooldown while fewer than 200 ticks have passed since the stored use tick.
        return last != null && (player.field_70170_p.func_82737_E() - last) < COOLDOWN_TICKS;
    }

    private static long getCooldownRemaining(EntityPlayer player) {
        Long last = cooldowns.get(player.func_110124_au());
        if (last == null) return 0;
        // Called only after isOnCooldown has returned true, so the result lies between 1 and 200.
        // For example, 150 elapsed ticks leave 50, shown as 2s.
        return COOLDOWN_TICKS - (player.field_70170_p.func_82737_E() - last);
    }

    private static void setCooldown(EntityPlayer player) {
        cooldowns.put(player.func_110124_au(), player.field_70170_p.func_82737_E());
    }
}
