/*
 * Casts a close-range strike from a dependencies map holding "entity" and "world": after early
 * returns for a missing or non-player entity, a missing world, or world.field_72995_K being true,
 * it checks the caster's cooldown and chakra, then picks the living entity near the eye that best
 * lines up with the look direction. Chakra is taken only once a target exists, then two 6-damage
 * calls land, player targets lose chakra, particles and a sound play at the target, and the
 * cooldown starts. The static cooldowns map, shared through three helper methods, is the only
 * state kept between calls.
 */
package com.velralio.shinobiaddon.jutsu.taijutsu;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.SoundEvents;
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

// ═════════════════════════════════════════════════════════════════════════════
//  PALM BOTTOM
//  A short-range twin-palm strike on the target in front of the player.
//  Costs 15 chakra; players hit also lose chakra.
// ═════════════════════════════════════════════════════════════════════════════
public class PalmBottomAbility {

    private static final float  BASE_DAMAGE    = 12.0f;
    /**
     * Half-width of the search cube around the eye; targets are chosen by direction, not by exact
     * distance.
     */
    private static final double RANGE          = 2.5;   // short-range melee strike
    /**
     * Taken from any player target after the two damage calls.
     */
    private static final double CHAKRA_DRAIN   = 25.0;  // small chakra disruption
    private static final double CHAKRA_COST    = 15.0;  // cost to use the strike
    /**
     * 40 ticks; with rem / 20 the message shows 1s or 0s.
     */
    private static final int    COOLDOWN_TICKS = 40;

    // Per-player cooldown expiry (world time)
    private static final Map<UUID, Long> cooldowns = new HashMap<>();

    // ── Procedure ─────────────────────────────────────────────────────────────

    public static void executeProcedure(Map<String, Object> dependencies) {
        if (dependencies.get("entity") == null) return;
        if (dependencies.get("world")  == null) return;
        if (!(dependencies.get("entity") instanceof EntityPlayer)) return;

        EntityPlayer player = (EntityPlayer) dependencies.get("entity");
        World world         = (World) dependencies.get("world");
        // Returns before cost or cooldown when world.field_72995_K is true.
        if (world.field_72995_K) return;

        // Cooldown check
        if (isOnCooldown(player)) {
            // 25 ticks left shows as 1s; anything under 20 ticks shows as 0s.
            long rem = cooldownRemaining(player);
            player.func_146105_b(
                new TextComponentString(
                    TextFormatting.YELLOW + "Palm Bottom on cooldown: " + (rem / 20) + "s"), true);
            return;
        }

        // Check chakra cost of the strike
        Chakra.PathwayPlayer pathway = Chakra.pathway(player);
        // Only checked here; the cost is taken after a target is found, so a miss is free.
        if (pathway.getAmount() < CHAKRA_COST) {
            player.func_146105_b(
                new TextComponentString(
                    TextFormatting.RED + "Not enough chakra for Palm Bottom!"), true);
            return;
        }

        // Find the living entity most in line with the player's view
        EntityLivingBase target = findFrontTarget(player, world);
        // A miss returns without taking chakra or starting the cooldown.
        if (target == null) {
            player.func_146105_b(
                new TextComponentString(
                    TextFormatting.YELLOW + "No target in range!"), true);
            return;
        }

        // Consume chakra and apply hit
        pathway.consume(CHAKRA_COST);
        // The two calls deal a fixed 6 each, 12 in total, not scaled by rank or distance; the
        // second uses the source from func_76348_h.
        DamageSource src = DamageSource.func_76365_a(player);
        // field_70172_ad is set to 0 before each func_70097_a call so both go through in turn.
        target.field_70172_ad = 0;
        target.func_70097_a(src, 6f);
        target.field_70172_ad = 0;
        target.func_70097_a(src.func_76348_h(), 6f);  // twin-palm = two hits

        // Chakra disruption on target if player
        if (target instanceof EntityPlayer) {
            // The drain is applied without checking the target's chakra amount.
            Chakra.pathway((EntityPlayer) target).consume(CHAKRA_DRAIN);
            ((EntityPlayer) target).func_146105_b(
                new TextComponentString(
                    TextFormatting.DARK_PURPLE + "Your chakra was struck!"), true);
        }

        // Visual + sound
        spawnPalmParticles(player, target);
        // Played at the target's position after the particles.
        world.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
            SoundEvents.field_187727_dV, SoundCategory.PLAYERS, 0.8f, 1.4f);

        // Reached only after a hit, so failures never start the cooldown.
        setCooldown(player);
        player.func_146105_b(
            new TextComponentString(TextFormatting.LIGHT_PURPLE + "Palm Bottom!"), true);
    }

    // ── Targeting ─────────────────────────────────────────────────────────────

    // Returns the living entity within a RANGE box around the eyes whose
    // direction best matches the player's look direction (cos > 0.4)
    private static EntityLivingBase findFrontTarget(EntityPlayer player, World world) {
        Vec3d look = player.func_70040_Z();
        Vec3d eye  = player.func_174824_e(1f);

        // The cube is centred on the eye, so its floor reaches 2.5 blocks below eye level.
        AxisAlignedBB box = new AxisAlignedBB(
            eye.field_72450_a - RANGE, eye.field_72448_b - RANGE, eye.field_72449_c - RANGE,
            eye.field_72450_a + RANGE, eye.field_72448_b + RANGE, eye.field_72449_c + RANGE);

        // The filter drops the caster and entities with field_70128_L set.
        List<EntityLivingBase> nearby = world.func_175647_a(
            EntityLivingBase.class, box,
            e -> e != player && !e.field_70128_L);

        EntityLivingBase best    = null;
        // The threshold is the cosine between look and target direction; strict > means equal
        // scores keep the earlier entity.
        double           bestDot = 0.4; // ~66° half-cone

        for (EntityLivingBase e : nearby) {
            // The direction runs from the eye to the entity's position; after func_72432_b the dot
            // product is a cosine, 1 straight ahead and 0 at a right angle.
            Vec3d toTarget = new Vec3d(
                e.field_70165_t - eye.field_72450_a, e.field_70163_u - eye.field_72448_b,
                e.field_70161_v - eye.field_72449_c).func_72432_b();
            double dot = look.func_72430_b(toTarget);
            if (dot > bestDot) { bestDot = dot; best = e; }
        }
        // Returns null when no entity beats 0.4, including when nearby is empty.
        return best;
    }

    // ── Particles ─────────────────────────────────────────────────────────────

    private static void spawnPalmParticles(EntityPlayer player, EntityLivingBase target) {
        if (!(player.field_70170_p instanceof WorldServer)) return;
        WorldServer ws = (WorldServer) player.field_70170_p;
        // Particles centre one block above the target's position.
        double tx = target.field_70165_t, ty = target.field_70163_u + 1.0, tz = target.field_70161_v;
        ws.func_175739_a(EnumParticleTypes.SPELL_WITCH, tx, ty, tz, 12, 0.2, 0.3, 0.2, 0.05);
        ws.func_175739_a(EnumParticleTypes.CRIT_MAGIC,  tx, ty + 0.2, tz, 8, 0.15, 0.15, 0.15, 0.1);
    }

    // ── Cooldown helpers ──────────────────────────────────────────────────────

    private static boolean isOnCooldown(EntityPlayer player) {
        Long ts = cooldowns.get(player.func_110124_au());
        // The cooldown counts as over once world time reaches ts.
        return ts != null && player.field_70170_p.func_82737_E() < ts;
    }

    private static long cooldownRemaining(EntityPlayer player) {
        Long ts = cooldowns.get(player.func_110124_au());
        // Clamped at 0 so an expired entry never gives a negative time.
        return ts == null ? 0 : Math.max(0, ts - player.field_70170_p.func_82737_E());
    }

    private static void setCooldown(EntityPlayer player) {
        // Overwrites any earlier expiry for this UUID; entries are never removed.
        cooldowns.put(player.func_110124_au(),
            player.field_70170_p.func_82737_E() + COOLDOWN_TICKS);
    }
}
