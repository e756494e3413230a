/*
 * Runs a timed combo against one target. executeProcedure picks the living entity most closely in
 * line with the player's look within a 6-block cube, stores a DanceData for the player and starts
 * a wall-clock cooldown. It does no damage itself: tick must be called repeatedly for the dance to
 * progress. Each due call performs one of five strikes, each moving the player to a new point on a
 * circle around the target. The next due call after that lands a launching finale and drops the
 * dance. The two static maps, keyed by player UUID, are the only state shared between these calls.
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
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

public class CelestialDanceAbility {
    /**
     * Damage of each of the five circling strikes; the finale deals 1.5 times this, which is
     * 11.25.
     */
    private static final float DAMAGE_PER_HIT = 7.5f;
    /**
     * Half-width of the target search cube. A running dance only breaks off beyond 8.0 blocks, so
     * the target may drift past this distance without ending it.
     */
    private static final double RANGE = 6.0;
    /**
     * Used as milliseconds via COOLDOWN_TICKS * 50, which gives 10,000 ms of wall-clock time
     * rather than world ticks.
     */
    private static final int COOLDOWN_TICKS = 200;
    private static final int DANCE_HITS = 5;
    /**
     * Minimum world-time gap between strikes. With five strikes, the finale comes no sooner than
     * 48 ticks after the start.
     */
    private static final int TICKS_BETWEEN_HITS = 8;

    /**
     * Holds System.currentTimeMillis() of each player's last successful use; entries are
     * overwritten and never removed here.
     */
    private static final Map<UUID, Long> cooldowns = new HashMap<>();
    /**
     * An entry exists only while a dance is in progress, and tick looks for it.
     */
    private static final Map<UUID, DanceData> activeDances = new HashMap<>();

    /**
     * Progress of one dance: the fixed target, the number of strikes already done (0 to
     * DANCE_HITS), and the world time of the last strike or of the start.
     */
    private static class DanceData {
        EntityLivingBase target;
        int hitCount;
        long lastHitTime;

        DanceData(EntityLivingBase target, int hitCount, long lastHitTime) {
            this.target = target;
            this.hitCount = hitCount;
            this.lastHitTime = lastHitTime;
        }
    }

    /**
     * Both the entity and world keys must be present and the entity must be an EntityPlayer,
     * otherwise it returns with no message. A failed target search does not start the cooldown.
     */
    public static void executeProcedure(Map<String, Object> dependencies) {
        if (dependencies.get("entity") == null) return;
        if (dependencies.get("world") == null) return;

        World world = (World) dependencies.get("world");
        if (!(dependencies.get("entity") instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) dependencies.get("entity");

        if (isOnCooldown(player)) {
            long remaining = getCooldownRemaining(player);
            // getCooldownRemaining yields ticks, so dividing by 20 gives whole seconds rounded
            // down. For example, with 3,000 ms elapsed it returns 140 and the message says 7s.
            player.func_146105_b(new TextComponentString("Celestial Dance on cooldown: " + remaining / 20 + "s"), true);
            return;
        }

        EntityLivingBase target = findTargetInRange(player, world);
        if (target == null) {
            player.func_146105_b(new TextComponentString("No target in range!"), true);
            return;
        }

        // Start the celestial dance
        startCelestialDance(player, target, world);
        // The strikes happen later in tick, but the cooldown starts at activation.
        setCooldown(player);
        player.func_146105_b(new TextComponentString("Celestial Dance!"), true);
    }

    private static void startCelestialDance(EntityPlayer player, EntityLivingBase target, World world) {
        // lastHitTime is seeded with the current world time, so the first strike waits a full
        // TICKS_BETWEEN_HITS interval. put replaces any dance already stored for this player.
        DanceData data = new DanceData(target, 0, world.func_82737_E());
        activeDances.put(player.func_110124_au(), data);

        // Gives the player two 60-tick effects with amplifiers 2 and 1.
        player.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 60, 2, false, false));
        player.func_70690_d(new PotionEffect(MobEffects.field_76430_j, 60, 1, false, false));
        // Sets the player's field_70181_x to 0.4 and raises field_70133_I, just as the finale does
        // for the target.
        player.field_70181_x = 0.4;
        player.field_70133_I = true;

        // The opening ring is drawn around the player, not the target.
        spawnCelestialParticles(world, player.field_70165_t, player.field_70163_u, player.field_70161_v);
    }

    public static void tick(EntityPlayer player, World world) {
        if (!activeDances.containsKey(player.func_110124_au())) return;

        DanceData data = activeDances.get(player.func_110124_au());
        long currentTime = world.func_82737_E();

        // Example: for a dance started at time 100 with tick running every tick, strikes fall at
        // 108, 116, 124, 132 and 140, and the finale at 148. Sparser calls stretch the gaps,
        // because each strike resets lastHitTime to that call's time.
        if (currentTime - data.lastHitTime >= TICKS_BETWEEN_HITS) {
            if (data.hitCount < DANCE_HITS) {
                performDanceStrike(player, data.target, world, data.hitCount);
                // If performDanceStrike removed the dance, these updates still run on the local
                // object, which is no longer in the map.
                data.hitCount++;
                data.lastHitTime = currentTime;
            } else {
                // Reached on the first due call after the fifth strike. lastHitTime is left alone
                // because the entry is removed right after.
                performFinalFlourish(player, data.target, world);
                activeDances.remove(player.func_110124_au());
            }
        }
    }

    private static void performDanceStrike(EntityPlayer player, EntityLivingBase target, World world, int hitNumber) {
        // A missing target, or one for which func_70089_S is false, ends the dance with no finale
        // and no message.
        if (target == null || !target.func_70089_S()) {
            activeDances.remove(player.func_110124_au());
            return;
        }

        double distance = player.func_70032_d(target);
        // The live distance is checked at every strike, so the target may have moved since it was
        // selected.
        if (distance > 8.0) {
            activeDances.remove(player.func_110124_au());
            player.func_146105_b(new TextComponentString("Target too far!"), true);
            return;
        }

        target.field_70172_ad = 0;
        target.func_70097_a(DamageSource.func_76365_a(player), DAMAGE_PER_HIT);

        // Dancing movement - circle around target
        double angle = (hitNumber * Math.PI * 2.0) / DANCE_HITS;
        // The angle steps by 2π/5 (72°) per strike. In x and z, hit 0 puts the player at (+1.5, 0)
        // from the target, hit 1 at about (+0.46, +1.43), and hit 4 at about (+0.46, −1.43).
        double offsetX = Math.cos(angle) * 1.5;
        double offsetZ = Math.sin(angle) * 1.5;

        Vec3d targetPos = target.func_174791_d();
        // Moves the player beside the target via func_70634_a but keeps the player's own height.
        player.func_70634_a(targetPos.field_72450_a + offsetX, player.field_70163_u, targetPos.field_72449_c + offsetZ);

        // Particles are centred half of field_70131_O above the target's position.
        spawnStrikeParticles(world, target.field_70165_t, target.field_70163_u + target.field_70131_O / 2.0f, target.field_70161_v);
        // Pitch rises by 0.1 per strike, from 1.5 on the first to 1.9 on the fifth.
        world.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
            SoundEvents.field_187730_dW, SoundCategory.PLAYERS, 0.6f, 1.5f + hitNumber * 0.1f);
    }

    private static void performFinalFlourish(EntityPlayer player, EntityLivingBase target, World world) {
        // If the target stopped passing func_70089_S during the last interval, the finale is
        // skipped silently, though tick still removes the dance.
        if (target == null || !target.func_70089_S()) return;

        // Final devastating strike
        target.field_70172_ad = 0;
        target.func_70097_a(DamageSource.func_76365_a(player), DAMAGE_PER_HIT * 1.5f);

        // Launch target
        Vec3d direction = target.func_174791_d().func_178788_d(player.func_174791_d()).func_72432_b();
        target.field_70159_w = direction.field_72450_a * 0.8;
        target.field_70181_x = 0.4;
        target.field_70179_y = direction.field_72449_c * 0.8;
        target.field_70133_I = true;

        spawnFinaleParticles(world, target.field_70165_t, target.field_70163_u, target.field_70161_v);
        world.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
            SoundEvents.field_187539_bB, SoundCategory.PLAYERS, 0.5f, 1.8f);

        // Only a completed dance sends this. An early end sends "Target too far!" or nothing.
        player.func_146105_b(new TextComponentString("Celestial Dance complete!"), true);
    }

    /**
     * All three particle spawners return early unless the world is a WorldServer.
     */
    private static void spawnCelestialParticles(World world, double x, double y, double z) {
        if (!(world instanceof WorldServer)) return;
        WorldServer serverWorld = (WorldServer) world;

        // Spawns 30 END_ROD particles 12° apart on a ring of radius 1.5, one block above y.
        for (int i = 0; i < 30; i++) {
            double angle = (i / 30.0) * Math.PI * 2.0;
            double radius = 1.5;
            double px = x + Math.cos(angle) * radius;
            double pz = z + Math.sin(angle) * radius;
            serverWorld.func_175739_a(EnumParticleTypes.END_ROD, px, y + 1.0, pz, 1, 0, 0.1, 0, 0.05, new int[0]);
        }
    }

    private static void spawnStrikeParticles(World world, double x, double y, double z) {
        if (!(world instanceof WorldServer)) return;
        WorldServer serverWorld = (WorldServer) world;

        for (int i = 0; i < 15; i++) {
            // Offsets here are uniform within ±0.25; the second loop spreads to ±0.4.
            double offsetX = (world.field_73012_v.nextDouble() - 0.5) * 0.5;
            double offsetY = (world.field_73012_v.nextDouble() - 0.5) * 0.5;
            double offsetZ = (world.field_73012_v.nextDouble() - 0.5) * 0.5;
            serverWorld.func_175739_a(EnumParticleTypes.CRIT_MAGIC, x + offsetX, y + offsetY, z + offsetZ, 1, 0, 0.1, 0, 0.1, new int[0]);
        }

        for (int i = 0; i < 10; i++) {
            double offsetX = (world.field_73012_v.nextDouble() - 0.5) * 0.8;
            double offsetY = (world.field_73012_v.nextDouble() - 0.5) * 0.8;
            double offsetZ = (world.field_73012_v.nextDouble() - 0.5) * 0.8;
            serverWorld.func_175739_a(EnumParticleTypes.ENCHANTMENT_TABLE, x + offsetX, y + offsetY, z + offsetZ, 1, 0, 0.1, 0, 0.05, new int[0]);
        }
    }

    private static void spawnFinaleParticles(World world, double x, double y, double z) {
        if (!(world instanceof WorldServer)) return;
        WorldServer serverWorld = (WorldServer) world;

        for (int i = 0; i < 50; i++) {
            double offsetX = (world.field_73012_v.nextDouble() - 0.5) * 2.0;
            double offsetY = (world.field_73012_v.nextDouble() - 0.5) * 2.0;
            double offsetZ = (world.field_73012_v.nextDouble() - 0.5) * 2.0;
            // The motion arguments are the offsets times 0.1, so each of the 50 particles heads
            // outward from the centre. Offsets span ±1.0.
            serverWorld.func_175739_a(EnumParticleTypes.END_ROD, x + offsetX, y + offsetY, z + offsetZ, 1, offsetX * 0.1, offsetY * 0.1, offsetZ * 0.1, 0.15, new int[0]);
        }

        for (int i = 0; i < 30; i++) {
            // Spawns 30 sparks within ±0.75 of the centre.
            double offsetX = (world.field_73012_v.nextDouble() - 0.5) * 1.5;
            double offsetY = (world.field_73012_v.nextDouble() - 0.5) * 1.5;
            double offsetZ = (world.field_73012_v.nextDouble() - 0.5) * 1.5;
            serverWorld.func_175739_a(EnumParticleTypes.FIREWORKS_SPARK, x + offsetX, y + offsetY, z + offsetZ, 1, 0, 0.1, 0, 0.1, new int[0]);
        }
    }

    /**
     * Chooses by alignment with the look direction rather than by distance, and the cube's corners
     * reach farther than RANGE.
     */
    private static EntityLivingBase findTargetInRange(EntityPlayer player, World world) {
        Vec3d playerPos = player.func_174791_d();
        Vec3d lookVec = player.func_70040_Z();

        AxisAlignedBB searchBox = new AxisAlignedBB(
            playerPos.field_72450_a - RANGE, playerPos.field_72448_b - RANGE, playerPos.field_72449_c - RANGE,
            playerPos.field_72450_a + RANGE, playerPos.field_72448_b + RANGE, playerPos.field_72449_c + RANGE
        );

        // Excludes the player and any entity for which func_70089_S is false.
        List<EntityLivingBase> entities = world.func_175647_a(EntityLivingBase.class, searchBox,
            candidate -> candidate != player && candidate.func_70089_S());

        EntityLivingBase bestTarget = null;
        // Starting at −1.0 lets the first candidate past the 0.7 threshold replace it.
        double bestDot = -1.0;

        for (EntityLivingBase entity : entities) {
            Vec3d toEntity = entity.func_174791_d().func_178788_d(playerPos).func_72432_b();
            double dot = toEntity.func_72430_b(lookVec);

            // Only entities whose unit direction has a dot product above 0.7 with the look vector
            // qualify, and the highest one wins. Ties keep the first found, and null means none
            // qualified.
            if (dot > 0.7 && dot > bestDot) {
                bestDot = dot;
                bestTarget = entity;
            }
        }

        return bestTarget;
    }

    private static boolean isOnCooldown(EntityPlayer player) {
        if (!cooldowns.containsKey(player.func_110124_au())) return false;

        long lastUse = cooldowns.get(player.func_110124_au());
        // Compares milliseconds: 200 * 50 = 10,000 ms.
        return System.currentTimeMillis() - lastUse < COOLDOWN_TICKS * 50;
    }

    private static long getCooldownRemaining(EntityPlayer player) {
        if (!cooldowns.containsKey(player.func_110124_au())) return 0;

        long lastUse = cooldowns.get(player.func_110124_au());
        long elapsed = System.currentTimeMillis() - lastUse;
        long cooldownMs = COOLDOWN_TICKS * 50;
        // Converts the remaining milliseconds back to ticks by dividing by 50, floored at 0. For
        // example, 4,000 ms elapsed gives 6,000 / 50 = 120.
        return Math.max(0, (cooldownMs - elapsed) / 50);
    }

    private static void setCooldown(EntityPlayer player) {
        cooldowns.put(player.func_110124_au(), System.currentTimeMillis());
    }
}
