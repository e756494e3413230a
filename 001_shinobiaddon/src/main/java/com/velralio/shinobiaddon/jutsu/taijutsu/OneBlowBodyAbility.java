/*
 * Runs a close-range area strike for a player on the server. It checks a per-player cooldown,
 * charges SELF_COST chakra, then damages and knocks back every living entity whose centre lies
 * within RANGE of the caster's centre, and drains chakra from player targets. executeProcedure
 * drives the whole sequence and hands each qualifying target to applyHit, then plays particles and
 * sounds and records the cooldown. The static cooldowns map, keyed by UUID and shared by all
 * players, holds the world tick at which each player may cast again.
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
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.Chakra;

/**
 * One Blow Body
 *
 * Close-range body-blow explosion. Costs the user chakra and hits everything
 * within 5 blocks with a force push and split normal / magic damage.
 * Player targets also lose chakra.
 */
public class OneBlowBodyAbility {

    /**
     * Full damage before the distance falloff in applyHit; each target receives it as two equal
     * halves, one normal and one magic.
     */
    private static final float  BASE_DAMAGE     = 35.0F;
    private static final double RANGE        = 5.0;
    private static final double TARGET_DRAIN = 140.0; // chakra drained from player targets
    private static final double SELF_COST    = 90.0;
    private static final double KNOCKBACK    = 1.5;
    private static final int    COOLDOWN_TICKS = 240; // 12 seconds

    /**
     * Maps player UUID to the world tick when the ability becomes usable again; each cast
     * overwrites the previous entry.
     */
    private static final Map<UUID, Long> cooldowns = new HashMap<>();

    public static void executeProcedure(Map<String, Object> dependencies) {
        // A missing entity or world, or a non-player entity, aborts silently with no chakra spent
        // and no cooldown set.
        if (dependencies.get("entity") == null) return;
        if (dependencies.get("world") == null)  return;
        if (!(dependencies.get("entity") instanceof EntityPlayer)) return;

        EntityPlayer player = (EntityPlayer) dependencies.get("entity");
        World world         = (World) dependencies.get("world");
        // Only the server side runs the effect, so damage, chakra and cooldown are applied once.
        if (world.isRemote) return;

        if (isOnCooldown(player)) {
            // Remaining ticks are divided by 20 with integer division, so 39 ticks left shows "1s"
            // and anything under 20 shows "0s".
            long remaining = cooldownRemaining(player);
            player.sendStatusMessage(new net.minecraft.util.text.TextComponentString(
                TextFormatting.YELLOW + "One Blow Body on cooldown: " + (remaining / 20) + "s"), true);
            return;
        }

        Chakra.PathwayPlayer pathway = Chakra.pathway(player);
        // The chakra check comes after the cooldown check, so a player on cooldown is never
        // charged; once past it, the cost is paid even if nothing is hit.
        if (pathway.getAmount() < SELF_COST) {
            player.sendStatusMessage(new net.minecraft.util.text.TextComponentString(
                TextFormatting.RED + "Not enough chakra for One Blow Body!"), true);
            return;
        }
        pathway.consume(SELF_COST);

        // — Area body-blow shockwave —————————————————————————
        AxisAlignedBB box = new AxisAlignedBB(
            player.posX - RANGE, player.posY - RANGE, player.posZ - RANGE,
            player.posX + RANGE, player.posY + RANGE, player.posZ + RANGE
        );

        // The box is a cube of half-width RANGE around the caster's feet; the loop below narrows
        // it to a sphere.
        List<EntityLivingBase> targets = world.getEntitiesWithinAABB(
            EntityLivingBase.class, box, e -> e != player && !e.isDead
        );

        int hitCount = 0;
        for (EntityLivingBase target : targets) {
            double dx = target.posX - player.posX;
            // The vertical offset is measured between body centres (half of each height), so a
            // target standing level with the caster gets a dy near zero whatever its height.
            double dy = (target.posY + target.height * 0.5) - (player.posY + player.height * 0.5);
            double dz = target.posZ - player.posZ;
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Box corners reach about 8.7 blocks, so this drops entities that are inside the cube
            // but outside the 5-block sphere.
            if (dist > RANGE) continue;

            applyHit(player, target, dx, dz, dist);
            hitCount++;
        }

        // — Visual shockwave ——————————————————————————————————
        spawnShockwaveParticles(player);
        world.playSound(null, player.posX, player.posY, player.posZ,
            SoundEvents.ENTITY_GENERIC_EXPLODE, SoundCategory.PLAYERS, 0.7F, 1.6F);
        world.playSound(null, player.posX, player.posY, player.posZ,
            SoundEvents.ENTITY_PLAYER_ATTACK_SWEEP, SoundCategory.PLAYERS, 1.0F, 0.8F);

        // The cooldown starts after every cast that passed the chakra check, whether or not any
        // target was hit.
        setCooldown(player);

        if (hitCount > 0) {
            player.sendStatusMessage(new net.minecraft.util.text.TextComponentString(
                TextFormatting.LIGHT_PURPLE + "One Blow Body — " + hitCount + " struck!"), true);
        } else {
            player.sendStatusMessage(new net.minecraft.util.text.TextComponentString(
                TextFormatting.LIGHT_PURPLE + "One Blow Body!"), true);
        }
    }

    private static void applyHit(EntityPlayer player, EntityLivingBase target,
                                  double dx, double dz, double dist) {
        DamageSource src = DamageSource.causePlayerDamage(player);

        // Distance fraction: closer targets take more damage
        float distMul = 1.0f - (float)(dist / RANGE) * 0.3f;
        float dmg = BASE_DAMAGE * distMul;

        target.attackEntityFrom(src, dmg * 0.5f);
        // Resetting hurtResistantTime between the two calls keeps the second half from being
        // ignored as a repeat hit during the target's post-damage invulnerability.
        target.hurtResistantTime = 0;
        target.attackEntityFrom(src.setMagicDamage(), dmg * 0.5f);

        // Powerful horizontal knockback + slight upward lift
        double horizDist = Math.max(0.001, Math.sqrt(dx * dx + dz * dz));
        double kx = (dx / horizDist) * KNOCKBACK;
        double kz = (dz / horizDist) * KNOCKBACK;
        target.addVelocity(kx, 0.4, kz);
        // Flagging velocityChanged makes the server send the new motion to clients.
        target.velocityChanged = true;

        // Chakra disruption on player targets
        if (target instanceof EntityPlayer) {
            // The drain is the fixed TARGET_DRAIN at any distance and applies only to player
            // targets.
            Chakra.pathway((EntityPlayer) target).consume(TARGET_DRAIN);
            ((EntityPlayer) target).sendStatusMessage(new net.minecraft.util.text.TextComponentString(
                TextFormatting.DARK_PURPLE + "Your chakra was disrupted!"), true);
        }
    }

    private static void spawnShockwaveParticles(EntityPlayer player) {
        // Spawning particles with counts and spreads needs the server world; on any other world
        // the method returns.
        if (!(player.world instanceof WorldServer)) return;
        WorldServer ws = (WorldServer) player.world;

        // Expanding ring particles
        for (int ring = 0; ring < 3; ring++) {
            // Three rings at radii 1.5, 3.0 and 4.5 hold 16, 24 and 32 points. Each point gets one
            // witch and one crit particle, 144 in all before the central burst.
            double r = 1.5 + ring * 1.5;
            int particleCount = 16 + ring * 8;
            for (int i = 0; i < particleCount; i++) {
                double angle = 2 * Math.PI * i / particleCount;
                double dx = Math.cos(angle) * r;
                double dz = Math.sin(angle) * r;
                ws.spawnParticle(EnumParticleTypes.SPELL_WITCH,
                    player.posX + dx, player.posY + 0.8, player.posZ + dz,
                    1, 0.05, 0.1, 0.05, 0.05, new int[0]);
                ws.spawnParticle(EnumParticleTypes.CRIT_MAGIC,
                    player.posX + dx, player.posY + 0.5, player.posZ + dz,
                    1, 0.0, 0.0, 0.0, 0.0, new int[0]);
            }
        }

        // Central burst
        ws.spawnParticle(EnumParticleTypes.PORTAL,
            player.posX, player.posY + 1.0, player.posZ,
            40, 0.3, 1.5, 0.3, 0.2, new int[0]);
    }

    private static boolean isOnCooldown(EntityPlayer p) {
        Long ts = cooldowns.get(p.getUniqueID());
        // The cooldown is active only while the current world tick is strictly below the stored
        // expiry; a player with no entry is never on cooldown.
        return ts != null && p.world.getTotalWorldTime() < ts;
    }

    private static long cooldownRemaining(EntityPlayer p) {
        Long ts = cooldowns.get(p.getUniqueID());
        return ts == null ? 0L : Math.max(0L, ts - p.world.getTotalWorldTime());
    }

    private static void setCooldown(EntityPlayer p) {
        cooldowns.put(p.getUniqueID(), p.world.getTotalWorldTime() + COOLDOWN_TICKS);
    }
}
