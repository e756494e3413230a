/*
 * Runs a single-target strike for a player on the server. It checks a per-player cooldown, picks
 * the nearest living entity along the player's line of sight within RANGE, and hits it with magic
 * damage plus Slowness and Weakness whose strength comes from the player's taijutsu rank.
 * executeProcedure owns the flow and calls getLookedAtEntity for targeting. The static cooldowns
 * map stores, per UUID, the world tick when the ability is next usable.
 */
package com.velralio.shinobiaddon.jutsu.taijutsu;

import com.velralio.shinobiaddon.stats.NinjaStatTracker;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.init.SoundEvents;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.WorldServer;

/**
 * Owl's Feathers
 *
 * Pressure-point strike on the living entity the player is looking at within RANGE:
 * magic damage plus Slowness and Weakness, all scaled by taijutsu rank.
 */
public class OwlsFeathersAbility {

    private static final int   COOLDOWN_TICKS = 100;
    private static final double RANGE         = 4.0;

    // Damage per rank: [r0,r1,r2,r3,r4,r5]
    private static final float[] DAMAGE_PER_RANK  = { 3f, 5f, 7f, 9f, 12f, 16f };
    // Duration of slowness (ticks) per rank
    private static final int[]   SLOW_TICKS        = { 40, 50, 60, 70,  80, 100 };
    // Duration of Weakness (ticks) per rank
    private static final int[]   WEAKNESS_TICKS     = { 60, 80, 100, 120, 140, 160 };

    /**
     * Written only after a successful strike, so a cast that finds no target does not start the
     * cooldown.
     */
    private static final Map<UUID, Long> cooldowns = new HashMap<>();

    public static void executeProcedure(Map<String, Object> dependencies) {
        if (!(dependencies.get("entity") instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) dependencies.get("entity");
        if (player.world.isRemote) return;

        long now = player.world.getTotalWorldTime();
        Long cd  = cooldowns.get(player.getUniqueID());
        if (cd != null && now < cd) {
            // Integer division truncates, so 99 ticks left shows "4s".
            long remaining = (cd - now) / 20;
            player.sendStatusMessage(new net.minecraft.util.text.TextComponentString(
                TextFormatting.YELLOW + "Owl's Feathers on cooldown: " + remaining + "s"), true);
            return;
        }

        EntityLivingBase target = getLookedAtEntity(player);
        if (target == null) {
            player.sendStatusMessage(new net.minecraft.util.text.TextComponentString(
                TextFormatting.RED + "No target in range."), true);
            return;
        }

        int rank     = NinjaStatTracker.getTaijutsuRank(player);
        // Ranks above 5 use the last entry: rank 7 gives r = 5, so 16 damage, 100 ticks of
        // Slowness and 160 ticks of Weakness.
        int r        = Math.min(rank, DAMAGE_PER_RANK.length - 1);
        float damage = DAMAGE_PER_RANK[r];
        int   slowDuration = SLOW_TICKS[r];
        int   weakDuration = WEAKNESS_TICKS[r];

        DamageSource source = DamageSource.causePlayerDamage(player).setMagicDamage();
        target.attackEntityFrom(source, damage);

        // Slowness (Mobility lock) + Weakness
        target.addPotionEffect(new PotionEffect(MobEffects.SLOWNESS, slowDuration, 1, false, true));
        target.addPotionEffect(new PotionEffect(MobEffects.WEAKNESS,  weakDuration, 1, false, true));

        // Visual
        if (player.world instanceof WorldServer) {
            WorldServer ws = (WorldServer) player.world;
            ws.spawnParticle(EnumParticleTypes.SPELL_MOB,
                target.posX, target.posY + 1.0, target.posZ, 12, 0.3, 0.4, 0.3, 0.05, new int[0]);
            ws.spawnParticle(EnumParticleTypes.CRIT_MAGIC,
                target.posX, target.posY + 1.2, target.posZ, 6, 0.2, 0.2, 0.2, 0.04, new int[0]);
        }
        player.world.playSound(null, target.posX, target.posY, target.posZ,
            SoundEvents.ENTITY_PLAYER_ATTACK_WEAK, SoundCategory.PLAYERS, 0.7F, 1.8F);

        cooldowns.put(player.getUniqueID(), now + COOLDOWN_TICKS);
        player.sendStatusMessage(new net.minecraft.util.text.TextComponentString(
            TextFormatting.DARK_AQUA + "Owl's Feathers — pressure point struck!"), true);
    }

    private static EntityLivingBase getLookedAtEntity(EntityPlayer player) {
        Vec3d start = player.getPositionEyes(1.0f);
        Vec3d look  = player.getLookVec();
        // The ray is a segment from the eye position reaching RANGE blocks along the look
        // direction.
        Vec3d end   = start.addVector(look.x * RANGE, look.y * RANGE, look.z * RANGE);

        EntityLivingBase closest = null;
        // Starting at RANGE squared means only intercepts nearer than the segment's full length
        // can win, and ties keep the entity found first.
        double closestDist = RANGE * RANGE;

        for (Entity e : player.world.getEntitiesWithinAABBExcludingEntity(player,
                player.getEntityBoundingBox().grow(RANGE))) {
            if (!(e instanceof EntityLivingBase)) continue;
            EntityLivingBase living = (EntityLivingBase) e;
            if (living.isDead) continue;
            // Each target box is padded by 0.3 so near misses still count; a null intercept means
            // the ray passes the entity by.
            RayTraceResult hit = living.getEntityBoundingBox().grow(0.3).calculateIntercept(start, end);
            if (hit != null) {
                double dist = start.squareDistanceTo(hit.hitVec);
                if (dist < closestDist) { closestDist = dist; closest = living; }
            }
        }
        return closest;
    }
}
