/*
 * Handles a single-target strike: it checks the cooldown and the user's chakra, picks the living
 * entity most closely in line with the player's view, and then hits it with damage that ignores
 * armour and applies two potion effects. It also drains chakra from a player target, draws a
 * particle line and plays a sound. The static map holds each player's cooldown between calls. The
 * cooldown is set last, and only after a target has been found and hit, so failed attempts never
 * start it.
 */
package com.velralio.shinobiaddon.jutsu.taijutsu;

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
import net.narutomod.Chakra;

/**
 * Technique: Tenketsu Needle
 * Effect: Pierce a tenketsu of the target in front — deals damage ignoring
 *         armour, applies 3s Mining Fatigue + 2s Slowness to the target.
 * Range: 3 blocks (front cone).
 * Cost: 35 chakra self + 60 chakra drained from a player target.
 * Cooldown: 6s.
 */
public class TenketsuNeedleAbility {

    private static final float  BASE_DAMAGE       = 22.0F;
    private static final double RANGE             = 3.0;
    private static final double TARGET_DRAIN      = 60.0;
    private static final double SELF_COST         = 35.0;
    /**
     * 120 ticks is the stated 6 s cooldown, at the 20 ticks per second that the cooldown message
     * divides by.
     */
    private static final int    COOLDOWN_TICKS    = 120;

    /**
     * Maps a player UUID to the world tick at which that player's cooldown ends. It is static, so
     * it is shared by every player and world, and this class never removes entries.
     */
    private static final Map<UUID, Long> cooldowns = new HashMap<UUID, Long>();

    public static void executeProcedure(Map<String, Object> dependencies) {
        if (dependencies.get("entity") == null) return;
        if (dependencies.get("world") == null) return;
        if (!(dependencies.get("entity") instanceof EntityPlayer)) return;

        EntityPlayer player = (EntityPlayer) dependencies.get("entity");
        World world = (World) dependencies.get("world");
        // Returns early when this world flag is set, so the damage, chakra and cooldown changes
        // happen on one side only.
        if (world.field_72995_K) return;

        if (isOnCooldown(player)) {
            // remaining / 20 is integer division, so 119 ticks left shows "5s" and anything under
            // 20 ticks shows "0s".
            long remaining = cooldownRemaining(player);
            player.func_146105_b(new TextComponentString(TextFormatting.YELLOW
                    + "Tenketsu Needle on cooldown: " + (remaining / 20L) + "s"), true);
            return;
        }

        Chakra.PathwayPlayer pathway = Chakra.pathway(player);
        // This check comes before the target search, but the chakra is only consumed at the
        // consume call, after a target is found. A miss therefore costs no chakra.
        if (pathway.getAmount() < SELF_COST) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "Not enough chakra for Tenketsu Needle!"), true);
            return;
        }

        EntityLivingBase target = findFrontTarget(player, world);
        if (target == null) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.YELLOW + "No target in range!"), true);
            return;
        }

        pathway.consume(SELF_COST);

        DamageSource src = DamageSource.func_76365_a(player).func_76348_h();
        target.func_70097_a(src, BASE_DAMAGE);
        // 60 ticks is 3 s and 40 ticks is 2 s. An amplifier of 1 means level II of each effect.
        target.func_70690_d(new PotionEffect(MobEffects.field_76419_f, 60, 1, false, true));
        target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 40, 1, false, true));

        // Drain target's chakra too
        if (target instanceof EntityPlayer) {
            Chakra.pathway((EntityPlayer) target).consume(TARGET_DRAIN);
            ((EntityPlayer) target).func_146105_b(new TextComponentString(
                    TextFormatting.DARK_PURPLE + "Tenketsu pierced!"), true);
        }

        spawnNeedleParticles(player, target);

        world.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
                SoundEvents.field_187718_dS, SoundCategory.PLAYERS, 0.9F, 1.6F);

        setCooldown(player);
        player.func_146105_b(new TextComponentString(TextFormatting.LIGHT_PURPLE
                + "Tenketsu Needle!"), true);
    }

    // ─── target selection ──────────────────────────────────────────────────────

    private static EntityLivingBase findFrontTarget(EntityPlayer player, World world) {
        Vec3d look = player.func_70040_Z();
        Vec3d eye  = player.func_174824_e(1.0F);
        // A cube of half-width RANGE around the eyes, so its corners reach about 5.2 blocks (√27 ×
        // 1). Only the cone test below narrows the choice further.
        AxisAlignedBB box = new AxisAlignedBB(
                eye.field_72450_a - RANGE, eye.field_72448_b - RANGE, eye.field_72449_c - RANGE,
                eye.field_72450_a + RANGE, eye.field_72448_b + RANGE, eye.field_72449_c + RANGE);
        List<EntityLivingBase> nearby = world.func_175647_a(EntityLivingBase.class, box,
                entity -> entity != player && !entity.field_70128_L);
        EntityLivingBase best = null;
        double bestDot = 0.6; // ~53° cone
        // Keeps the candidate most aligned with the view, not the nearest one. Since bestDot
        // starts at the threshold, the result stays null when no one is inside the cone.
        for (EntityLivingBase e : nearby) {
            // The direction runs from the eyes to the target's feet position. A target at the
            // player's level 1 block ahead gives roughly (1, −1.62, 0), which normalises to a dot
            // of about 0.53 against a level look, so it can fall outside the cone.
            Vec3d toTarget = new Vec3d(
                    e.field_70165_t - eye.field_72450_a, e.field_70163_u - eye.field_72448_b,
                    e.field_70161_v - eye.field_72449_c).func_72432_b();
            double dot = look.func_72430_b(toTarget);
            if (dot > bestDot) {
                bestDot = dot;
                best = e;
            }
        }
        return best;
    }

    private static void spawnNeedleParticles(EntityPlayer player, EntityLivingBase target) {
        if (!(player.field_70170_p instanceof WorldServer)) return;
        WorldServer ws = (WorldServer) player.field_70170_p;
        Vec3d start = player.func_174824_e(1.0F);
        Vec3d end   = new Vec3d(target.field_70165_t,
                target.field_70163_u + target.field_70131_O * 0.5, target.field_70161_v);
        Vec3d delta = end.func_178788_d(start);
        // The loop runs i from 0 to steps inclusive, so 17 points are placed evenly from the eyes
        // to the target's mid-height.
        int steps = 16;
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            ws.func_175739_a(EnumParticleTypes.END_ROD,
                    start.field_72450_a + delta.field_72450_a * t,
                    start.field_72448_b + delta.field_72448_b * t,
                    start.field_72449_c + delta.field_72449_c * t,
                    1, 0.02, 0.02, 0.02, 0.0);
        }
        ws.func_175739_a(EnumParticleTypes.SPELL_WITCH,
                target.field_70165_t, target.field_70163_u + 1.0, target.field_70161_v,
                15, 0.2, 0.3, 0.2, 0.06);
    }

    // ─── cooldown helpers ──────────────────────────────────────────────────────

    private static boolean isOnCooldown(EntityPlayer p) {
        Long ts = cooldowns.get(p.func_110124_au());
        // Still on cooldown while the current tick is before the stored end tick. A missing entry
        // counts as ready.
        return ts != null && p.field_70170_p.func_82737_E() < ts;
    }

    private static long cooldownRemaining(EntityPlayer p) {
        Long ts = cooldowns.get(p.func_110124_au());
        // Clamped at 0, so a stale entry whose end tick has passed reports no time left.
        return ts == null ? 0L : Math.max(0L, ts - p.field_70170_p.func_82737_E());
    }

    private static void setCooldown(EntityPlayer p) {
        // The end tick is computed from the player's current world time.
        cooldowns.put(p.func_110124_au(), p.field_70170_p.func_82737_E() + COOLDOWN_TICKS);
    }
}
