/*
 * Runs an area strike from a dependencies map holding "entity" and "world": after early returns
 * for a missing or non-player entity, a missing world, or world.field_72995_K being true, it
 * checks the caster's cooldown, then requires and takes the chakra cost. It then gathers living
 * entities in a cube around the caster and keeps those within a sphere of AOE_RANGE. Each kept
 * target goes through applyHit for damage, knockback and, for players, chakra loss, before
 * particles, two sounds and the new cooldown. The static cooldowns map is the only state kept
 * between calls, read and written by the three cooldown helpers against world time.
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
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.Chakra;

// ═════════════════════════════════════════════════════════════════════════════
//  ONE BLOW BODY
//  Strikes every living entity within 5 blocks at once. Each target takes
//  distance-scaled damage, is knocked back from the user, and players hit
//  lose chakra. Costs 90 chakra.
// ═════════════════════════════════════════════════════════════════════════════
public class OneBlowBodyAbility {

    /**
     * Damage at zero distance before applyHit scales it down with distance and splits it into two
     * halves.
     */
    private static final float  BASE_DAMAGE        = 35.0f;
    /**
     * Used as the half-width of the search cube, the radius of the sphere check in the loop, and
     * the divisor in the damage falloff.
     */
    private static final double AOE_RANGE          = 5.0;
    private static final double CHAKRA_COST        = 90.0;
    private static final double CHAKRA_DRAIN_ENEMY = 140.0;  // big disruption on everyone hit
    private static final double KNOCKBACK_STRENGTH = 1.5;
    /**
     * 240 ticks shows as 12 seconds in the cooldown message, which divides ticks by 20.
     */
    private static final int    COOLDOWN_TICKS     = 240;

    /**
     * Maps a player's UUID to the world time at which their cooldown ends; it is static, so one
     * map serves every caster.
     */
    private static final Map<UUID, Long> cooldowns = new HashMap<>();

    // ── Procedure ─────────────────────────────────────────────────────────────

    public static void executeProcedure(Map<String, Object> dependencies) {
        if (dependencies.get("entity") == null) return;
        if (dependencies.get("world")  == null) return;
        if (!(dependencies.get("entity") instanceof EntityPlayer)) return;

        EntityPlayer player = (EntityPlayer) dependencies.get("entity");
        World world         = (World) dependencies.get("world");
        // Returns before any cost or cooldown is applied when world.field_72995_K is true.
        if (world.field_72995_K) return;

        // Cooldown
        if (isOnCooldown(player)) {
            // Integer division rounds down, so 239 ticks left shows as 11s.
            long rem = cooldownRemaining(player);
            player.func_146105_b(
                new TextComponentString(
                    TextFormatting.YELLOW + "One Blow Body on cooldown: " + (rem / 20) + "s"), true);
            return;
        }

        // Chakra check + deduct
        Chakra.PathwayPlayer pathway = Chakra.pathway(player);
        // A failed check here costs nothing and does not start the cooldown.
        if (pathway.getAmount() < CHAKRA_COST) {
            player.func_146105_b(
                new TextComponentString(
                    TextFormatting.RED + "Not enough chakra for One Blow Body!"), true);
            return;
        }
        // Chakra is taken before any target is found, so a cast that strikes nothing still pays
        // the full cost and, below, still starts the cooldown.
        pathway.consume(CHAKRA_COST);

        // Find every living entity within AOE_RANGE
        AxisAlignedBB box = new AxisAlignedBB(
            player.field_70165_t - AOE_RANGE, player.field_70163_u - AOE_RANGE, player.field_70161_v - AOE_RANGE,
            player.field_70165_t + AOE_RANGE, player.field_70163_u + AOE_RANGE, player.field_70161_v + AOE_RANGE);

        // The cube reaches corners about 8.66 blocks away; the distance check in the loop trims
        // the selection to a sphere, and the filter drops the caster and entities with
        // field_70128_L set.
        List<EntityLivingBase> targets = world.func_175647_a(
            EntityLivingBase.class, box,
            e -> e != player && !e.field_70128_L);

        int hit = 0;
        for (EntityLivingBase target : targets) {
            double dx = target.field_70165_t - player.field_70165_t;
            // The vertical offset compares mid-heights (position plus half of field_70131_O)
            // rather than raw positions; a caster of height 1.8 and a target of height 2.0
            // standing level give dy = 0.1.
            double dy = (target.field_70163_u + target.field_70131_O * 0.5)
                - (player.field_70163_u + player.field_70131_O * 0.5);
            double dz = target.field_70161_v - player.field_70161_v;
            double distSq = dx * dx + dy * dy + dz * dz;
            // Comparing squared values skips the square root for rejected entities; only kept ones
            // pay for Math.sqrt below.
            if (distSq > AOE_RANGE * AOE_RANGE) continue;

            // dx and dz set the knockback direction, and the rooted distance drives the damage
            // falloff.
            applyHit(player, target, dx, dz, Math.sqrt(distSq));
            hit++;
        }

        // Visual burst
        spawnShockwaveParticles(player);

        // Sound — layered impact + release
        world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
            SoundEvents.field_187539_bB, SoundCategory.PLAYERS, 0.7f, 1.6f);
        // Both sounds play at the caster's position with different volume and pitch, one after the
        // other.
        world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
            SoundEvents.field_187730_dW, SoundCategory.PLAYERS, 1.0f, 0.8f);

        // The cooldown starts even when hit is 0.
        setCooldown(player);
        // hit counts only targets that passed the sphere check and reached applyHit.
        if (hit > 0) {
            player.func_146105_b(
                new TextComponentString(
                    TextFormatting.LIGHT_PURPLE + "One Blow Body — " + hit + " struck!"), true);
        } else {
            player.func_146105_b(
                new TextComponentString(
                    TextFormatting.LIGHT_PURPLE + "One Blow Body!"), true);
        }
    }

    // ── Hit resolution ────────────────────────────────────────────────────────

    private static void applyHit(EntityPlayer player, EntityLivingBase target,
                                 double dx, double dz, double dist) {
        // One source serves both damage calls; the second call uses the result of func_76348_h on
        // it.
        DamageSource src = DamageSource.func_76365_a(player);

        // Scale damage by distance — closer = harder
        float distMul = 1.0f - 0.3f * (float)(dist / AOE_RANGE);
        // distMul runs from 1.0 at the caster down to 0.7 at AOE_RANGE; at 2.5 blocks it is 0.85,
        // so dmg is 29.75 and each half is about 14.9.
        float dmg = BASE_DAMAGE * distMul;

        // field_70172_ad is set to 0 before each of the two func_70097_a calls, so both halves go
        // through one after the other.
        target.field_70172_ad = 0;
        target.func_70097_a(src, dmg * 0.5f);

        target.field_70172_ad = 0;
        target.func_70097_a(src.func_76348_h(), dmg * 0.5f); // armor-piercing half

        // Knockback — directional from player
        double horizDist = Math.max(0.001, Math.sqrt(dx * dx + dz * dz));
        // The 0.001 floor keeps the division finite when a target is directly above or below; then
        // dx and dz are both 0 and no horizontal push results. For dx 3 and dz 4, horizDist is 5,
        // giving kx 0.9 and kz 1.2.
        double kx = (dx / horizDist) * KNOCKBACK_STRENGTH;
        double kz = (dz / horizDist) * KNOCKBACK_STRENGTH;
        target.func_70024_g(kx, 0.4, kz);
        target.field_70133_I = true;

        // Chakra disruption on any player hit
        if (target instanceof EntityPlayer) {
            // The drain is applied to every player hit without first checking their chakra amount,
            // unlike the caster's own cost check.
            Chakra.pathway((EntityPlayer) target).consume(CHAKRA_DRAIN_ENEMY);
            ((EntityPlayer) target).func_146105_b(
                new TextComponentString(
                    TextFormatting.DARK_PURPLE + "Your chakra was disrupted!"), true);
        }
    }

    // ── Particles ─────────────────────────────────────────────────────────────

    private static void spawnShockwaveParticles(EntityPlayer player) {
        // No particles are spawned unless the caster's world is a WorldServer.
        if (!(player.field_70170_p instanceof WorldServer)) return;
        WorldServer ws = (WorldServer) player.field_70170_p;

        // Rings of particles around the player
        for (int ring = 0; ring < 3; ring++) {
            // The three rings have radius 1.5, 3.0 and 4.5 with 16, 24 and 32 points, 72 points in
            // all, each spawning two particles.
            double r = 1.5 + ring * 1.5;
            int count = 16 + ring * 8;
            for (int i = 0; i < count; i++) {
                double angle = 2 * Math.PI * i / count;
                double rx = player.field_70165_t + Math.cos(angle) * r;
                double rz = player.field_70161_v + Math.sin(angle) * r;
                ws.func_175739_a(EnumParticleTypes.SPELL_WITCH,
                    rx, player.field_70163_u + 0.8, rz, 1, 0.05, 0.1, 0.05, 0.05);
                ws.func_175739_a(EnumParticleTypes.CRIT_MAGIC,
                    rx, player.field_70163_u + 0.5, rz, 1, 0, 0, 0, 0.0);
            }
        }
        // Central burst above player
        ws.func_175739_a(EnumParticleTypes.PORTAL,
            player.field_70165_t, player.field_70163_u + 1.0, player.field_70161_v, 40, 0.3, 1.5, 0.3, 0.2);
    }

    // ── Cooldown ──────────────────────────────────────────────────────────────

    private static boolean isOnCooldown(EntityPlayer p) {
        Long ts = cooldowns.get(p.func_110124_au());
        // The cooldown counts as over once world time reaches ts; entries are overwritten, never
        // removed.
        return ts != null && p.field_70170_p.func_82737_E() < ts;
    }
    private static long cooldownRemaining(EntityPlayer p) {
        Long ts = cooldowns.get(p.func_110124_au());
        // Clamped at 0 so an expired entry never gives a negative time.
        return ts == null ? 0 : Math.max(0, ts - p.field_70170_p.func_82737_E());
    }
    private static void setCooldown(EntityPlayer p) {
        // Called only after a cast goes through, replacing any earlier expiry.
        cooldowns.put(p.func_110124_au(), p.field_70170_p.func_82737_E() + COOLDOWN_TICKS);
    }
}
