/*
 * Runs a two-phase combo for a player against the closest living entity within four blocks. An
 * outside caller must invoke onPlayerTick for the caster on every tick. executeProcedure checks
 * the cooldown, picks the target, records a LotusData entry and starts the cooldown. onPlayerTick
 * then spins the caster, drags the target around it and deals gate-scaled hits for 50 ticks of
 * world time, after which it sends both downward. The landing hit is queued in pendingImpacts and
 * polled on later ticks until the target is on the ground or a tick budget runs out. All state
 * lives in static maps keyed by the caster's UUID, and cleanupPlayer clears all three.
 */
package com.velralio.shinobiaddon.jutsu.taijutsu;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.block.Block;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.init.MobEffects;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.item.ItemEightGates;

/**
 * Reverse Lotus
 * Launches the nearest enemy, spins with it in the air and slams it into the ground.
 * Damage scales with the number of opened gates.
 */
public class ReverseLotusAbility {
    /**
     * Landing damage before scaling: 55 times the gate multiplier, so 55 at five or more gates and
     * 8.25 at none.
     */
    private static final float BASE_DAMAGE = 55.0F;
    /**
     * Damage of each spin hit before scaling; with four gates one hit is 8 × 0.7 = 5.6.
     */
    private static final float HIT_DAMAGE = 8.0F;
    /**
     * Exclusive upper bound on the distance to a target, and also the horizontal half-width of the
     * search box.
     */
    private static final double RANGE = 4.0D;
    private static final int COOLDOWN_TICKS = 260; // 13 seconds

    /**
     * Maps each caster's UUID to the absolute world tick at which the cooldown ends; entries are
     * not removed on expiry, only by cleanupPlayer.
     */
    private static final Map<UUID, Long> cooldowns = new HashMap<>();
    /**
     * One running combo per caster; the 260-tick cooldown outlasts the roughly 50-tick combo, so a
     * normal recast cannot overwrite a live entry.
     */
    private static final Map<UUID, LotusData> activeLotus = new HashMap<>();
    /**
     * Ground checks waiting for the caster's next tick, one per caster.
     */
    private static final Map<UUID, Runnable> pendingImpacts = new HashMap<>();

    /**
     * Expects a World under "world" and the caster under "entity", and returns quietly if either
     * is missing or the entity is not a player.
     */
    public static void executeProcedure(Map<String, Object> dependencies) {
        if (dependencies.get("entity") == null)
            return;
        if (dependencies.get("world") == null)
            return;

        World world = (World) dependencies.get("world");
        Object entity = dependencies.get("entity");

        if (!(entity instanceof EntityPlayer))
            return;

        EntityPlayer player = (EntityPlayer) entity;

        if (isOnCooldown(player)) {
            // Remaining ticks are shown as whole seconds by integer division, so 150 ticks reads
            // as 7s.
            long remaining = getCooldownRemaining(player);
            player.func_146105_b(new TextComponentString("Reverse Lotus on cooldown: " + (remaining / 20) + "s"),
                    true);
            return;
        }

        // A failed search returns before setCooldown, so a miss costs no cooldown.
        EntityLivingBase target = findTargetInFront(player, world);
        if (target == null) {
            player.func_146105_b(new TextComponentString("No target in range!"), true);
            return;
        }

        startReverseLotus(player, target);
        setCooldown(player);

        player.func_146105_b(new TextComponentString("Reverse Lotus!"), true);
    }

    /**
     * Maps the count from ItemEightGates to a damage factor: 5 or more gives 1.0, 4 gives 0.7, 3
     * gives 0.5, 1 or 2 gives 0.3, and 0 or any negative count gives 0.15. It is read at each hit,
     * so a gate change mid-combo affects later hits.
     */
    private static float getGateMultiplier(EntityPlayer player) {
        int gates = ItemEightGates.getGatesOpened(player);
        if (gates >= 5)
            return 1.0f;
        if (gates == 4)
            return 0.7f;
        if (gates == 3)
            return 0.5f;
        if (gates >= 1)
            return 0.3f;
        return 0.15f;
    }

    private static EntityLivingBase findTargetInFront(EntityPlayer player, World world) {
        // The box spans RANGE on both horizontal axes and runs from one block below to three above
        // the caster; its corners lie beyond RANGE, so the distance test below trims them.
        AxisAlignedBB searchBox = new AxisAlignedBB(
                player.field_70165_t - RANGE,
                player.field_70163_u - 1,
                player.field_70161_v - RANGE,
                player.field_70165_t + RANGE,
                player.field_70163_u + 3,
                player.field_70161_v + RANGE);

        // Excludes the caster and any entity whose field_70128_L flag is set.
        List<EntityLivingBase> nearbyEntities = world.func_175647_a(
                EntityLivingBase.class, searchBox,
                e -> e != player && !e.field_70128_L);

        EntityLivingBase closestTarget = null;
        // Starting at RANGE makes the comparison strict, so an entity exactly 4.0 away is never
        // picked; on a tie, the entity listed first is kept.
        double closestDistance = RANGE;

        for (EntityLivingBase entity : nearbyEntities) {
            double distance = player.func_70032_d(entity);
            if (distance < closestDistance) {
                closestTarget = entity;
                closestDistance = distance;
            }
        }

        return closestTarget;
    }

    private static void startReverseLotus(EntityPlayer player, EntityLivingBase target) {
        // Lotus state is keyed by the casting player
        UUID playerId = player.func_110124_au();
        double launchPower = 1.8D;

        // Launch both player and target
        player.field_70181_x = launchPower;
        target.field_70181_x = launchPower;

        // Mark as moving
        player.field_70133_I = true;
        target.field_70133_I = true;

        // Store lotus data
        activeLotus.put(playerId, new LotusData(
                target.func_110124_au(),
                target.func_145782_y(),
                player.field_70170_p.func_82737_E(),
                0));

        // Apply levitation during lotus
        player.func_70690_d(new PotionEffect(MobEffects.field_188424_y, 100, 0, false, false));

        // Particle effects
        createLaunchParticles(player, target);
    }

    /**
     * Timing comes from world time rather than a call count, so a skipped tick can miss a hit
     * slot, but the slam still happens on the first call at or after 50.
     */
    public static void onPlayerTick(EntityPlayer player) {
        // Called every tick to handle lotus mechanics
        UUID playerId = player.func_110124_au();

        // The queued impact is taken out and run before the lotus check, so it keeps firing after
        // the lotus entry is gone; removing it first lets scheduleImpact put the next one.
        Runnable impact = pendingImpacts.remove(playerId);
        if (impact != null)
            impact.run();

        if (!activeLotus.containsKey(playerId))
            return;

        LotusData lotus = activeLotus.get(playerId);
        long currentTime = player.field_70170_p.func_82737_E();
        long elapsed = currentTime - lotus.startTime;

        // The target is looked up by entity id in the caster's world; if it is absent or flagged,
        // the combo ends with no slam.
        EntityLivingBase target = getTarget(player.field_70170_p, lotus.targetEntityId);
        if (target == null || target.field_70128_L) {
            activeLotus.remove(playerId);
            return;
        }

        // Phase 1: Rising and spinning (0-50 ticks)
        if (elapsed < 50) {
            // Spin in air and attack
            player.field_70177_z += 45.0f;

            // Deal hits while spinning (every 5 ticks)
            if (elapsed >= 20 && elapsed % 5 == 0) {
                // Hits land at elapsed 20, 25, 30, 35, 40 and 45, six in all when every tick is
                // seen; the first 20 ticks are spin only.
                performSpinHit(player, target);
                lotus.hitsDealt++;
            }

            // Keep target close and update motion
            keepTargetNearby(player, target);
            createSpinParticles(player, target);
        }
        // Phase 2: Slam down (after 50 ticks)
        else if (elapsed >= 50) {
            // Runs on the first tick with elapsed at or above 50; the entry is removed right
            // after, so the slam is issued once.
            executeReverseLotusSlam(player, target);
            activeLotus.remove(playerId);
        }
    }

    private static void performSpinHit(EntityPlayer player, EntityLivingBase target) {
        float gateMult = getGateMultiplier(player);
        DamageSource damageSource = DamageSource.func_76365_a(player);
        // Zeroed before the hit, like the reset in performStrike, so hits five ticks apart are not
        // blocked by the previous one.
        target.field_70172_ad = 0;
        target.func_70097_a(damageSource, HIT_DAMAGE * gateMult);

        // Minimal particles
        if (!player.field_70170_p.field_72995_K) {
            // The cast relies on the field_72995_K check above; particles are spawned only when
            // that flag is false.
            WorldServer world = (WorldServer) player.field_70170_p;
            world.func_175739_a(EnumParticleTypes.CRIT, target.field_70165_t, target.field_70163_u + 1,
                    target.field_70161_v, 5, 0.2, 0.2, 0.2, 0.1);
        }
    }

    /**
     * Places the target 0.8 blocks from the caster along its yaw, at the caster's height: yaw 0
     * gives (x, z + 0.8) and yaw 90 gives (x + 0.8, z). Since onPlayerTick adds 45 degrees per
     * tick, the target circles once every 8 ticks.
     */
    private static void keepTargetNearby(EntityPlayer player, EntityLivingBase target) {
        // Keep target rotating around player
        double offsetAngle = Math.toRadians(player.field_70177_z);
        double offsetDistance = 0.8;

        double targetX = player.field_70165_t + Math.sin(offsetAngle) * offsetDistance;
        double targetZ = player.field_70161_v + Math.cos(offsetAngle) * offsetDistance;

        target.func_70107_b(targetX, player.field_70163_u, targetZ);
        // Upward motion is copied only while the caster is still rising; after that the target
        // just follows the caster's position.
        if (player.field_70181_x > 0) {
            target.field_70181_x = player.field_70181_x;
            target.field_70133_I = true;
        }
    }

    /**
     * Sends the target down faster than the caster and removes the levitation given at launch. The
     * first ground check is queued for the caster's next tick rather than run now.
     */
    private static void executeReverseLotusSlam(EntityPlayer player, EntityLivingBase target) {
        // Slam down
        player.field_70181_x = -2.5D;
        target.field_70181_x = -3.0D;
        player.field_70133_I = true;
        target.field_70133_I = true;

        player.func_184589_d(MobEffects.field_188424_y);

        // Schedule ground impact
        pendingImpacts.put(player.func_110124_au(), () -> {
            scheduleImpact(player, target, 25);
        });
    }

    /**
     * Polls once per tick through pendingImpacts. A flagged target ends the chain with no damage.
     * Otherwise damage lands when the target is on the ground or no longer alive, or when the
     * budget is spent. Starting from 25, the check on the 26th tick after the slam forces the
     * impact.
     */
    private static void scheduleImpact(EntityPlayer player, EntityLivingBase target, int maxTicks) {
        if (target.field_70128_L)
            return;

        if (target.field_70122_E || !target.func_70089_S() || maxTicks <= 0) {
            executeImpactDamage(player, target);
        } else {
            // Replaces the caster's single pending entry; a cleanupPlayer call in between drops
            // the chain and its landing damage.
            pendingImpacts.put(player.func_110124_au(), () -> {
                scheduleImpact(player, target, maxTicks - 1);
            });
        }
    }

    /**
     * BASE_DAMAGE times the current gate multiplier, e.g. 55 × 0.5 = 27.5 with three gates,
     * followed by three 100-tick effects on the target.
     */
    private static void executeImpactDamage(EntityPlayer player, EntityLivingBase target) {
        float gateMult = getGateMultiplier(player);
        DamageSource damageSource = DamageSource.func_76365_a(player);
        target.field_70172_ad = 0;
        target.func_70097_a(damageSource, BASE_DAMAGE * gateMult);

        // Heavy stun effects
        target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 100, 5));
        target.func_70690_d(new PotionEffect(MobEffects.field_76437_t, 100, 3));
        target.func_70690_d(new PotionEffect(MobEffects.field_76431_k, 100, 2));

        // Impact particles
        createImpactParticles(target);
    }

    private static void createLaunchParticles(EntityPlayer player, EntityLivingBase target) {
        if (player.field_70170_p.field_72995_K)
            return;
        WorldServer world = (WorldServer) player.field_70170_p;

        world.func_175739_a(EnumParticleTypes.EXPLOSION_HUGE, player.field_70165_t, player.field_70163_u,
                player.field_70161_v, 1, 0, 0, 0, 0);
        world.func_175739_a(EnumParticleTypes.LAVA, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                10, 0.5, 0.5, 0.5, 0.0);
    }

    private static void createSpinParticles(EntityPlayer player, EntityLivingBase target) {
        if (player.field_70170_p.field_72995_K)
            return;
        WorldServer world = (WorldServer) player.field_70170_p;

        // Spinning particle trail
        double angle = Math.toRadians(player.field_70177_z);
        // Four trail points 90 degrees apart on a 1.2-block circle, turned by the caster's yaw so
        // they rotate with the spin.
        for (int i = 0; i < 4; i++) {
            double offsetAngle = angle + (i * Math.PI / 2);
            double x = player.field_70165_t + Math.cos(offsetAngle) * 1.2;
            double z = player.field_70161_v + Math.sin(offsetAngle) * 1.2;
            world.func_175739_a(EnumParticleTypes.SWEEP_ATTACK, x, player.field_70163_u + 1, z, 1, 0, 0, 0, 0);
        }

        world.func_175739_a(EnumParticleTypes.REDSTONE, target.field_70165_t, target.field_70163_u + 1,
                target.field_70161_v, 5, 0.3, 0.3, 0.3, 1.0);
    }

    private static void createImpactParticles(EntityLivingBase target) {
        if (target.field_70170_p.field_72995_K)
            return;
        WorldServer world = (WorldServer) target.field_70170_p;

        world.func_175739_a(EnumParticleTypes.EXPLOSION_HUGE, target.field_70165_t, target.field_70163_u,
                target.field_70161_v, 2, 0, 0, 0, 0);
        world.func_175739_a(EnumParticleTypes.CLOUD, target.field_70165_t, target.field_70163_u + 0.1,
                target.field_70161_v, 80, 3.0, 1.0, 3.0, 0.15);
        world.func_175739_a(EnumParticleTypes.LAVA, target.field_70165_t, target.field_70163_u, target.field_70161_v,
                20, 1.0, 0.5, 1.0, 0.0);
        // This particle type takes a block state id as its extra argument, taken here from the
        // default state of Blocks.field_150346_d.
        world.func_175739_a(EnumParticleTypes.BLOCK_CRACK, target.field_70165_t, target.field_70163_u,
                target.field_70161_v, 50, 2.0, 0.3, 2.0, 0.3,
                Block.func_176210_f(Blocks.field_150346_d.func_176223_P()));
    }

    /**
     * Returns null when the id resolves to nothing or to an entity that is not living.
     */
    private static EntityLivingBase getTarget(World world, int entityId) {
        Entity e = world.func_73045_a(entityId);
        return e instanceof EntityLivingBase ? (EntityLivingBase) e : null;
    }

    /**
     * True while world time is below the stored end tick; a player with no entry is never on
     * cooldown.
     */
    private static boolean isOnCooldown(EntityPlayer player) {
        UUID playerId = player.func_110124_au();
        if (!cooldowns.containsKey(playerId))
            return false;
        long cooldownEnd = cooldowns.get(playerId);
        return player.field_70170_p.func_82737_E() < cooldownEnd;
    }

    private static long getCooldownRemaining(EntityPlayer player) {
        UUID playerId = player.func_110124_au();
        if (!cooldowns.containsKey(playerId))
            return 0;
        long cooldownEnd = cooldowns.get(playerId);
        // Clamped at zero, so an expired entry reports 0 rather than a negative count.
        return Math.max(0, cooldownEnd - player.field_70170_p.func_82737_E());
    }

    private static void setCooldown(EntityPlayer player) {
        UUID playerId = player.func_110124_au();
        cooldowns.put(playerId, player.field_70170_p.func_82737_E() + COOLDOWN_TICKS);
    }

    /**
     * Dropping the pending impact here also cancels a slam that has not landed yet.
     */
    public static void cleanupPlayer(UUID playerId) {
        cooldowns.remove(playerId);
        activeLotus.remove(playerId);
        pendingImpacts.remove(playerId);
    }

    /**
     * Per-caster combo state created at launch; startTime fixes the phase timing and
     * targetEntityId is used to find the target each tick.
     */
    private static class LotusData {
        UUID targetUUID;
        int targetEntityId;
        long startTime;
        int hitsDealt;

        LotusData(UUID targetUUID, int targetEntityId, long startTime, int hitsDealt) {
            this.targetUUID = targetUUID;
            this.targetEntityId = targetEntityId;
            this.startTime = startTime;
            this.hitsDealt = hitsDealt;
        }
    }
}
