/*
 * Runs an instant jutsu on the server that roots every living target near the caster and then has
 * the caster hop between strike points around those targets, hitting one per hop. createJutsu
 * checks a cooldown tick stored in entity data, an optional Shadowless Flight requirement and, for
 * players only, chakra. It then roots the targets, sets the cooldown and hands the plan to
 * executeBlitzAttack, which builds a list of TeleportPoint entries. The shared TeleportHandler
 * advances each caster's TeleportSequence on server ticks and finishes with a final burst and
 * unrootAllTargets. The static rootedTargets set and the handler's activeSequences map are shared
 * by every cast in progress.
 */
package com.velralio.shinobiaddon.jutsu.swift;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.config.SwiftReleaseConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.MobEffects;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.ItemStack;
import net.minecraft.network.play.server.SPacketAnimation;
import net.minecraft.potion.PotionEffect;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumHand;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.narutomod.Chakra;

/**
 * Holds no per-cast instance state; everything a running cast needs lives in TeleportPoint lists
 * inside the static handler.
 */
public class ThunderousCrossJutsu implements ShinobiJutsuCallback {

    private static final int ROOT_DURATION_TICKS = 10;
    /**
     * Entity-data key holding an absolute world tick, not a duration; setCooldown writes it and
     * both cooldown readers compare it with the current world time.
     */
    private static final String NBT_COOLDOWN = "ThunderousCrossCooldownEnd";

    // Teleport sequence handler
    private static TeleportHandler teleportHandler = new TeleportHandler();

    // Track rooted targets for refreshing
    private static final Set<UUID> rootedTargets = new HashSet<>();

    static {
        // This runs once, when the class loads, and the single handler drives every caster's
        // sequence. rootedTargets is likewise shared by all casters, so unrootAllTargets at the
        // end of one sequence keeps roots on targets that another running sequence still strikes.
        MinecraftForge.EVENT_BUS.register(teleportHandler);
        FMLCommonHandler.instance().bus().register(teleportHandler);
    }

    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        // Returns false before any check or effect when the world's field_72995_K flag is set, so
        // the whole cast only proceeds where that flag is false.
        if (entity.field_70170_p.field_72995_K) return false;

        // Check cooldown
        if (isOnCooldownEntity(entity)) {
            // A cast blocked by cooldown fails with no chakra spent and no debuffs; only players
            // get the message.
            if (entity instanceof EntityPlayer) {
                // Truncates to whole seconds, so 59 ticks left shows as 2s and the final 19 ticks
                // show as 0s.
                int remaining = getRemainingCooldownSecondsEntity(entity);
                ((EntityPlayer) entity).func_145747_a(
                        new TextComponentString(TextFormatting.RED + "Thunderous Cross is on cooldown! " + remaining + "s remaining")
                );
            }
            return false;
        }

        // Check if Shadowless Flight is active
        if (SwiftReleaseConfig.thunderousRequiresShadowless && !isShadowlessFlightActive(entity)) {
            if (entity instanceof EntityPlayer) {
                ((EntityPlayer) entity).func_145747_a(
                        new TextComponentString(TextFormatting.RED + "Thunderous Cross requires Shadowless Flight to be active!")
                );
            }
            return false;
        }

        // Check if user has enough chakra
        if (entity instanceof EntityPlayer) {
            double chakraCost = SwiftReleaseConfig.thunderousChakraCost;
            // Chakra is taken before the target search, so a cast that then finds no targets has
            // still paid. Non-player casters never pay chakra.
            if (!Chakra.pathway(entity).consume(chakraCost)) {
                ((EntityPlayer) entity).func_145747_a(
                        new TextComponentString(TextFormatting.BLUE + "Not enough chakra for Thunderous Cross!")
                );
                return false;
            }
        }

        // Find all targets in range
        List<EntityLivingBase> targets = findAllTargetsInRange(entity);
        // With no targets the caster still gets the debuffs, but the cooldown is not set, so an
        // immediate retry is allowed.
        if (targets.isEmpty()) {
            if (entity instanceof EntityPlayer) {
                ((EntityPlayer) entity).func_145747_a(
                        new TextComponentString(TextFormatting.YELLOW + "No targets in range for Thunderous Cross!")
                );
            }
            applyDebuffs(entity);
            return false;
        }

        // Set cooldown immediately
        setCooldown(entity);

        // Root all targets immediately
        for (EntityLivingBase target : targets) {
            // Every found target is rooted, even when there are more targets than
            // thunderousMaxStrikes; the extra ones are never struck but are released with the rest
            // when the sequence ends.
            rootTarget(target);
        }

        // Start the sequence
        if (entity.field_70170_p instanceof WorldServer) {
            ((WorldServer) entity.field_70170_p).func_73046_m().func_152344_a(() ->
                    executeBlitzAttack(entity, targets, power)
            );
        }

        // Success applies the same debuffs as the empty-target failure above.
        applyDebuffs(entity);

        // Mark combo
        if (entity instanceof EntityPlayerMP) {
            // The combo mark is set only for EntityPlayerMP casters.
            SwiftComboSystem.markThunderousCrossUsed((EntityPlayerMP) entity);
        }

        // True is returned only after the cooldown is stored and all targets are rooted.
        return true;
    }

    /**
     * The cooldown holds while the world time is strictly below the stored end tick, so casting is
     * allowed again on the end tick itself.
     */
    private boolean isOnCooldownEntity(EntityLivingBase entity) {
        if (entity == null) return false;
        long now = entity.field_70170_p.func_82737_E();
        long cooldownEnd = entity.getEntityData().func_74763_f(NBT_COOLDOWN);
        return now < cooldownEnd;
    }

    private int getRemainingCooldownSecondsEntity(EntityLivingBase entity) {
        if (entity == null) return 0;
        long now = entity.field_70170_p.func_82737_E();
        long cooldownEnd = entity.getEntityData().func_74763_f(NBT_COOLDOWN);
        // Example: end tick 1200 at world time 1141 gives 59 / 20 = 2. Math.max keeps a past end
        // tick from showing a negative count.
        return Math.max(0, (int) ((cooldownEnd - now) / 20));
    }

    private static void setCooldown(EntityLivingBase entity) {
        int cooldownTicks = SwiftReleaseConfig.thunderousCooldownTicks;
        // Example: world time 1000 with a 200-tick config stores 1200. A later cast overwrites the
        // value instead of adding to it.
        long cooldownEnd = entity.field_70170_p.func_82737_E() + cooldownTicks;
        entity.getEntityData().func_74772_a(NBT_COOLDOWN, cooldownEnd);
    }

    private static void rootTarget(EntityLivingBase target) {
        // Recording the UUID is what lets refreshRoot and strikes keep this target held; entities
        // never passed through here are not refreshed.
        rootedTargets.add(target.func_110124_au());

        // Applies MobEffects.field_76421_d for 100 ticks at amplifier 255, with both boolean flags
        // false.
        target.func_70690_d(new PotionEffect(
                MobEffects.field_76421_d,
                100,
                255,
                false,
                false
        ));

        target.field_70159_w = 0;
        // Only upward motion is cancelled: a vertical motion of 0.4 becomes 0, while -0.3 stays,
        // so a rooted target can still fall.
        target.field_70181_x = target.field_70181_x > 0 ? 0 : target.field_70181_x;
        target.field_70179_y = 0;
        target.field_70133_I = true;

        // Player targets also get func_147364_a with their own current coordinates and angles,
        // pinning them where they stand in addition to the zeroed motion.
        if (target instanceof EntityPlayerMP) {
            ((EntityPlayerMP) target).field_71135_a.func_147364_a(
                    target.field_70165_t, target.field_70163_u, target.field_70161_v,
                    target.field_70177_z, target.field_70125_A
            );
        }
    }

    /**
     * Re-roots only entities still listed in rootedTargets, with a shorter 20-tick effect, and
     * sends no position packet to players, unlike rootTarget.
     */
    private static void refreshRoot(EntityLivingBase target) {
        if (rootedTargets.contains(target.func_110124_au())) {
            target.func_70690_d(new PotionEffect(
                    MobEffects.field_76421_d,
                    20,
                    255,
                    false,
                    false
            ));

            target.field_70159_w = 0;
            target.field_70181_x = target.field_70181_x > 0 ? 0 : target.field_70181_x;
            target.field_70179_y = 0;
            target.field_70133_I = true;
        }
    }

    /**
     * Drops the UUID and calls func_184589_d for MobEffects.field_76421_d, the same effect type
     * the root used.
     */
    private static void unrootTarget(EntityLivingBase target) {
        rootedTargets.remove(target.func_110124_au());
        target.func_184589_d(MobEffects.field_76421_d);
    }

    private static void unrootAllTargets(World world) {
        // This iterates a copy because unrootTarget removes entries from rootedTargets. The
        // retainAll afterwards also drops UUIDs that no longer resolve in this world, except
        // those still targeted by another active sequence.
        Set<UUID> stillTargeted = new HashSet<>();
        // Both callers remove the finishing sequence from activeSequences before calling, so only
        // other casters' targets are protected here.
        for (TeleportSequence sequence : teleportHandler.activeSequences.values()) {
            for (TeleportPoint point : sequence.teleportPoints) {
                stillTargeted.add(point.targetUUID);
            }
        }
        for (UUID uuid : new HashSet<>(rootedTargets)) {
            if (stillTargeted.contains(uuid)) continue;
            // The lookup covers only the given world; a target elsewhere keeps its effect, though
            // retainAll still drops its UUID.
            EntityLivingBase entity = findEntityByUUID(world, uuid);
            if (entity != null) {
                unrootTarget(entity);
            }
        }
        rootedTargets.retainAll(stillTargeted);
    }

    /**
     * Linear scan of the world's field_72996_f list; returns null when no living entity has the
     * UUID.
     */
    private static EntityLivingBase findEntityByUUID(World world, UUID uuid) {
        return world.field_72996_f.stream()
                .filter(entity -> entity instanceof EntityLivingBase &&
                        entity.func_110124_au().equals(uuid))
                .map(entity -> (EntityLivingBase) entity)
                .findFirst()
                .orElse(null);
    }

    private void executeBlitzAttack(
            EntityLivingBase caster,
            List<EntityLivingBase> targets,
            float power) {
        if (!(caster.field_70170_p instanceof WorldServer)) return;

        WorldServer world = (WorldServer) caster.field_70170_p;
        // Used only for the opening burst; nothing later moves the caster back here, so the caster
        // ends at the last strike point.
        Vec3d originalPos = new Vec3d(caster.field_70165_t, caster.field_70163_u, caster.field_70161_v);

        // Lightning burst at start
        createLightningBurst(world, originalPos);

        int maxStrikes = SwiftReleaseConfig.thunderousMaxStrikes;
        // Create sequence of teleport points
        List<TeleportPoint> teleportSequence = new ArrayList<>();
        // When thunderousMaxStrikes is zero or negative the list is empty, and the handler goes
        // straight to the final burst after one interval.
        for (int i = 0; i < maxStrikes; i++) {
            // Targets are cycled nearest-first. Example: three targets and seven strikes give
            // target order 0, 1, 2, 0, 1, 2, 0.
            EntityLivingBase target = targets.get(i % targets.size());
            // Strike positions come from where each target stands now, at planning time, not where
            // it stands when the hop happens.
            Vec3d strikePos = calculateStrikePosition(target, i, maxStrikes);
            // Each point keeps the target's UUID rather than the entity, so the handler looks the
            // target up again on every hop.
            teleportSequence.add(new TeleportPoint(strikePos, target, i, power));
        }

        // Start the teleport sequence
        teleportHandler.startTeleportSequence(caster.func_110124_au(), teleportSequence);
    }

    /**
     * Example: strikeIndex 2 of 8 gives baseAngle pi/2 plus a 1.4 offset, about 2.97 radians, at
     * distance 2.6. That is about x-2.56, z+0.44 from the target, and height pattern 2 adds 3.0.
     */
    private static Vec3d calculateStrikePosition(EntityLivingBase target, int strikeIndex, int totalStrikes) {

        // Create a chaotic pattern with random-like positioning
        double baseAngle = (strikeIndex * Math.PI *2) / totalStrikes;
        double angleVariation = (strikeIndex * 0.7) % (Math.PI * 2); // Pseudo-random angular offset
        // The 0.7-per-index offset wraps past 2*pi from index 9 on; distance grows by 0.3 per
        // index, so index 10 sits 5.0 blocks out.
        double angle = baseAngle + angleVariation;

        // Vary distance for more unpredictable movement
        double distance = 2.0 + (strikeIndex * 0.3);

        // Calculate position
        double x = target.field_70165_t + Math.cos(angle) * distance;
        double z = target.field_70161_v + Math.sin(angle) * distance;

        // Height variations (same level or above)
        double y;
        // Heights repeat every five strikes; since strikeIndex is never negative here, the
        // remainder is always 0 to 4.
        int heightPattern = strikeIndex % 5;
        switch (heightPattern) {
            case 0: y = target.field_70163_u; break;                    // Same level
            case 1: y = target.field_70163_u + 1.5; break;              // Above
            case 2: y = target.field_70163_u + 3.0; break;              // Much higher
            case 3: y = target.field_70163_u + 5.0; break;              // Very high
            case 4: y = target.field_70163_u + 2.0; break;              // Moderately high
            default: y = target.field_70163_u;
        }

        y = Math.max(y, target.field_70163_u); // Never below target
        
        return new Vec3d(x, y, z);
    }

    /**
     * Draws a ring of 20 evenly spaced spark bursts of radius 1, half a block above the point,
     * then plays the sound named narutomod:poof, looked up in the registry on each call.
     */
    private static void createTeleportationEffect(World world, Vec3d pos) {
        if (!(world instanceof WorldServer)) return;

        WorldServer ws = (WorldServer) world;

        // Lightning particles at destination
        for (int i = 0; i < 20; i++) {
            double angle = (i / 20.0) * Math.PI * 2;
            double radius = 1.0;
            double px = pos.field_72450_a + Math.cos(angle) * radius;
            double py = pos.field_72448_b + 0.5;
            double pz = pos.field_72449_c + Math.sin(angle) * radius;

            ws.func_175739_a(
                    EnumParticleTypes.FIREWORKS_SPARK,
                    px, py, pz,
                    8, 0.3, 0.3, 0.3, 0.1,
                    new int[0]
            );
        }

        world.func_184148_a(null, pos.field_72450_a, pos.field_72448_b, pos.field_72449_c,
                SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod", "poof")),
                SoundCategory.PLAYERS, 0.8F, 1.0F);
    }

    /**
     * The swing is shown at once, while damage, particles, root refresh and sound are deferred
     * through the server's func_152344_a when the world is a WorldServer.
     */
    private static void executeStrike(
            EntityLivingBase attacker,
            EntityLivingBase target,
            int strikeIndex,
            float power
    ) {
        // Play arm swing animation
        attacker.func_184609_a(EnumHand.MAIN_HAND);

        // Send the swing animation to tracking clients
        if (attacker instanceof EntityPlayerMP && attacker.field_70170_p instanceof WorldServer) {
            EntityPlayerMP player = (EntityPlayerMP) attacker;
            WorldServer world = (WorldServer) player.field_70170_p;
            world.func_73039_n().func_151247_a(player,
                    new SPacketAnimation(player, 0)); // 0 = SWING_MAIN_HAND
        }

        // Deal damage
        Runnable strikeAction = () -> {

            float baseDamage = (float) SwiftReleaseConfig.thunderousBaseDamage;
            float powerMult = (float) SwiftReleaseConfig.thunderousPowerMultiplier;
            // Example: base 10, multiplier 1.5 and power 2 give 10 * (1 + 2 * 0.5) = 20. Power 0,
            // or a multiplier of 1, leaves the base damage.
            float damage = baseDamage * (1.0F + (power * (powerMult - 1.0F)));

            // Scale damage by strike number
            int maxStrikes = SwiftReleaseConfig.thunderousMaxStrikes;
            // Integer halving: with 7 strikes the cutoff is 3, so indices 3 to 6, four of the
            // seven, deal half damage. The config is read at strike time, not at planning time.
            if (strikeIndex >= maxStrikes / 2) {
                damage *= 0.5F; // Reduced damage after first half
            }

            // The attacker is passed as both arguments of func_76354_b.
            DamageSource lightningDamage = DamageSource.func_76354_b(attacker, attacker);
            target.func_70097_a(lightningDamage, damage);

            createLightningStrikeEffect(attacker.field_70170_p, target);

            // Refreshing after the hit keeps the target held between hops, but only while its UUID
            // is still in rootedTargets.
            refreshRoot(target);

            // Pitch rises 0.1 per strike, so strikeIndex 5 plays at 1.5.
            attacker.field_70170_p.func_184148_a(null,
                    target.field_70165_t, target.field_70163_u, target.field_70161_v,
                    SoundEvents.field_187752_dd,
                    SoundCategory.PLAYERS,
                    1.2F,
                    1.0F + (strikeIndex * 0.1F)
            );
        };

        if (attacker.field_70170_p instanceof WorldServer) {
            ((WorldServer) attacker.field_70170_p).func_73046_m().func_152344_a(strikeAction);
        } else {
            strikeAction.run();
        }
    }

    /**
     * Searches a box reaching range blocks horizontally but only 4 blocks vertically, so
     * horizontal corners up to range times sqrt(2) away still count.
     */
    private List<EntityLivingBase> findAllTargetsInRange(EntityLivingBase user) {
        double range = SwiftReleaseConfig.thunderousRange;
        boolean targetAllies = SwiftReleaseConfig.thunderousTargetAllies;

        AxisAlignedBB searchArea = new AxisAlignedBB(
                user.field_70165_t - range, user.field_70163_u - 4.0, user.field_70161_v - range,
                user.field_70165_t + range, user.field_70163_u + 4.0, user.field_70161_v + range
        );

        List<EntityLivingBase> allTargets = user.field_70170_p.func_175647_a(
                EntityLivingBase.class,
                searchArea,
                entity -> {
                    // The caster is excluded both by reference and by UUID.
                    if (entity == user || entity.func_110124_au().equals(user.func_110124_au())) return false;
                    // Entities failing func_70089_S are left out.
                    if (!entity.func_70089_S()) return false;

                    // The ally filter applies only between two players with thunderousTargetAllies
                    // off. Everything else in the box, including tamed or neutral mobs, is
                    // targeted.
                    if (!targetAllies && user instanceof EntityPlayer && entity instanceof EntityPlayer) {
                        return !((EntityPlayer) user).func_184191_r(entity);
                    }

                    return true;
                }
        );

        // Ascending func_70032_d order makes the nearest target the first struck and the most
        // often struck when strikes outnumber targets.
        allTargets.sort((a, b) -> Double.compare(user.func_70032_d(a), user.func_70032_d(b)));

        return allTargets;
    }

    /**
     * Places 40 spark bursts at even angles, each at a random radius of 1 to 4 and a random height
     * of 0 to 2 above the point, then plays one sound.
     */
    private static void createLightningBurst(WorldServer world, Vec3d pos) {
        for (int i = 0; i < 40; i++) {
            double angle = (i / 40.0) * Math.PI * 2;
            double radius = 1.0 + world.field_73012_v.nextDouble() * 3.0;
            double px = pos.field_72450_a + Math.cos(angle) * radius;
            double py = pos.field_72448_b + world.field_73012_v.nextDouble() * 2;
            double pz = pos.field_72449_c + Math.sin(angle) * radius;

            world.func_175739_a(
                    EnumParticleTypes.FIREWORKS_SPARK,
                    px, py, pz,
                    5, 0.2, 0.2, 0.2, 0.2,
                    new int[0]
            );
        }

        world.func_184148_a(null,
                pos.field_72450_a, pos.field_72448_b, pos.field_72449_c,
                SoundEvents.field_187754_de,
                SoundCategory.PLAYERS,
                2.0F, 1.5F
        );
    }

    /**
     * Draws a ring of 15 spark bursts, each 0.5 to 1 block out at a random height within the
     * target's field_70131_O, plus a column of 10 points rising in 0.3 steps to 2.7 above the
     * target's feet.
     */
    private static void createLightningStrikeEffect(World world, EntityLivingBase target) {
        if (!(world instanceof WorldServer)) return;

        WorldServer ws = (WorldServer) world;

        // Lightning around target
        for (int i = 0; i < 15; i++) {
            double angle = (i / 15.0) * Math.PI * 2;
            double radius = 0.5 + ws.field_73012_v.nextDouble() * 0.5;
            double px = target.field_70165_t + Math.cos(angle) * radius;
            double py = target.field_70163_u + ws.field_73012_v.nextDouble() * target.field_70131_O;
            double pz = target.field_70161_v + Math.sin(angle) * radius;

            ws.func_175739_a(
                    EnumParticleTypes.FIREWORKS_SPARK,
                    px, py, pz,
                    3, 0.1, 0.1, 0.1, 0.1,
                    new int[0]
            );
        }

        // Vertical lightning bolt effect
        for (int i = 0; i < 10; i++) {
            double py = target.field_70163_u + i * 0.3;
            ws.func_175739_a(
                    EnumParticleTypes.FIREWORKS_SPARK,
                    target.field_70165_t, py, target.field_70161_v,
                    2, 0.05, 0.1, 0.05, 0.05,
                    new int[0]
            );
        }
    }

    /**
     * Centred on the caster's current position, which is the last strike point reached. Each of 80
     * points gets both a spark burst and a large explosion particle at radius 2 to 6, and players
     * also get a completion message.
     */
    private static void createFinalExplosion(WorldServer world, EntityLivingBase caster) {
        Vec3d pos = new Vec3d(caster.field_70165_t, caster.field_70163_u, caster.field_70161_v);

        // Large explosion effect
        for (int i = 0; i < 80; i++) {
            double angle = (i / 80.0) * Math.PI * 2;
            double radius = 2.0 + world.field_73012_v.nextDouble() * 4.0;
            double px = pos.field_72450_a + Math.cos(angle) * radius;
            double py = pos.field_72448_b + world.field_73012_v.nextDouble() * 3;
            double pz = pos.field_72449_c + Math.sin(angle) * radius;

            world.func_175739_a(
                    EnumParticleTypes.FIREWORKS_SPARK,
                    px, py, pz,
                    10, 0.5, 0.5, 0.5, 0.3,
                    new int[0]
            );

            world.func_175739_a(
                    EnumParticleTypes.EXPLOSION_LARGE,
                    px, py, pz,
                    1, 0.2, 0.2, 0.2, 0,
                    new int[0]
            );
        }

        // Final lightning sound
        world.func_184148_a(null,
                pos.field_72450_a, pos.field_72448_b, pos.field_72449_c,
                SoundEvents.field_187754_de,
                SoundCategory.PLAYERS,
                3.0F, 0.8F
        );

        if (caster instanceof EntityPlayer) {
            ((EntityPlayer) caster).func_145747_a(
                    new TextComponentString(TextFormatting.AQUA + "" + TextFormatting.BOLD + "⚡ Thunderous Cross Complete!")
            );
        }
    }

    /**
     * Delegates the check to ShadowlessFlightJutsu.isActive.
     */
    private boolean isShadowlessFlightActive(EntityLivingBase entity) {
        // Use the static method from ShadowlessFlightJutsu
        return ShadowlessFlightJutsu.isActive(entity);
    }

    /**
     * A duration of zero or below skips that effect. Weakness uses amplifier 1 and the slowing
     * effect amplifier 2, and players get the message even when both effects are skipped.
     */
    private void applyDebuffs(EntityLivingBase entity) {
        int weaknessDuration = SwiftReleaseConfig.thunderousUserWeaknessDuration;
        int slownessDuration = SwiftReleaseConfig.thunderousUserSlownessDuration;

        if (weaknessDuration > 0) {
            entity.func_70690_d(new PotionEffect(MobEffects.field_76437_t, weaknessDuration, 1));
        }
        if (slownessDuration > 0) {
            entity.func_70690_d(new PotionEffect(MobEffects.field_76421_d, slownessDuration, 2));
        }

        if (entity instanceof EntityPlayer) {
            ((EntityPlayer) entity).func_145747_a(
                    new TextComponentString(TextFormatting.GRAY + "The strain of Thunderous Cross leaves you weakened...")
            );
        }
    }

    /**
     * Always false; the jutsu keeps no activated state.
     */
    public boolean isActivated(EntityLivingBase entity) {
        return false;
    }

    @Override
    public void deactivate(EntityLivingBase entity) {
        // Instant jutsu
    }


    /**
     * Immutable record of one hop: where the caster lands, whom it hits, the strike index that
     * drives damage halving and sound pitch, and the cast's power.
     */
    private static class TeleportPoint {
        final Vec3d position;
        final UUID targetUUID;
        final int strikeIndex;
        final float power;

        TeleportPoint(Vec3d position, EntityLivingBase target, int strikeIndex, float power) {
            this.position = position;
            this.targetUUID = target.func_110124_au();
            this.strikeIndex = strikeIndex;
            this.power = power;
        }
    }

    /**
     * currentIndex is the next point to use and tickCounter counts ticks since the last advance;
     * only the tick handler changes either.
     */
    private static class TeleportSequence {
        final List<TeleportPoint> teleportPoints;
        int currentIndex = 0;
        int tickCounter = 0;

        TeleportSequence(List<TeleportPoint> teleportPoints) {
            this.teleportPoints = teleportPoints;
        }
    }

    private static class TeleportHandler {
        /**
         * Keyed by caster UUID, so a second start by the same caster replaces its running
         * sequence. The replaced sequence's targets stay in rootedTargets until some sequence
         * ends.
         */
        private final Map<UUID, TeleportSequence> activeSequences = new HashMap<>();

        void startTeleportSequence(UUID casterUUID, List<TeleportPoint> points) {
            activeSequences.put(casterUUID, new TeleportSequence(points));
        }

        @SubscribeEvent
        public void onServerTick(TickEvent.ServerTickEvent event) {
            // Only the END phase counts, so each sequence advances at most once per server tick.
            if (event.phase != TickEvent.Phase.END) return;

            MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
            if (server == null) return;

            // Read every tick, so a config change takes effect mid-sequence. A value of 1 or less
            // advances on every tick.
            int ticksBetweenStrikes = SwiftReleaseConfig.thunderousTicksBetweenStrikes;

            // An explicit iterator is needed because finished or orphaned sequences are removed
            // during the loop.
            Iterator<Map.Entry<UUID, TeleportSequence>> iterator = activeSequences.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<UUID, TeleportSequence> entry = iterator.next();
                UUID casterUUID = entry.getKey();
                TeleportSequence sequence = entry.getValue();

                EntityLivingBase caster = findCasterByUUID(server, casterUUID);
                // If the caster cannot be found, the entry is dropped without touching
                // rootedTargets. Roots are cleared only when the caster is found but flagged
                // field_70128_L.
                if (caster == null || caster.field_70128_L) {
                    iterator.remove();
                    if (caster != null) {
                        unrootAllTargets(caster.field_70170_p);
                    }
                    continue;
                }

                sequence.tickCounter++;

                // Example: with 4 ticks between strikes and 7 points, hops happen on ticks 4, 8
                // and so on up to 28, and the final burst follows on tick 32.
                if (sequence.tickCounter >= ticksBetweenStrikes) {
                    // The end check sits behind the same wait, so the final burst comes one full
                    // interval after the last hop.
                    if (sequence.currentIndex >= sequence.teleportPoints.size()) {
                        if (caster.field_70170_p instanceof WorldServer) {
                            createFinalExplosion((WorldServer) caster.field_70170_p, caster);
                        }
                        iterator.remove();
                        unrootAllTargets(caster.field_70170_p);
                        continue;
                    }

                    TeleportPoint point = sequence.teleportPoints.get(sequence.currentIndex);
                    // The target is looked up only in the caster's current world; a target in
                    // another world counts as missing.
                    EntityLivingBase target = findTargetByUUID(caster.field_70170_p, point.targetUUID);

                    // A missing or field_70128_L target still uses up its interval; the caster
                    // stays put and no strike occurs.
                    if (target != null && !target.field_70128_L) {
                        refreshRoot(target);

                        // Calculate direction from teleport position to target's body center
                        double dx = target.field_70165_t - point.position.field_72450_a;
                        // Aims from the landing point plus 1.6 toward the middle of the target's
                        // field_70131_O; a landing point 3 blocks above a 1.8-tall target gives dy
                        // = 0.9 - 4.6 = -3.7.
                        double dy = (target.field_70163_u + target.field_70131_O/2) - (point.position.field_72448_b + 1.6); // 1.6 is eye height
                        double dz = target.field_70161_v - point.position.field_72449_c;

                        // Calculate horizontal distance for pitch calculation
                        double horizontalDist = Math.sqrt(dx * dx + dz * dz);

                        // Calculate yaw and pitch
                        float yaw = (float) (Math.atan2(-dx, dz) * (180D / Math.PI));
                        // Example: target straight along +z (dx 0, dz 3) gives yaw 0, and dx 3, dz
                        // 0 gives -90. A dy of -2 over a horizontal distance of 2 gives pitch 45,
                        // looking down.
                        float pitch = (float) -(Math.atan2(dy, horizontalDist) * (180D / Math.PI));

                        // Ensure pitch is within valid bounds
                        pitch = Math.max(-90.0F, Math.min(90.0F, pitch));

                        // Teleport to position
                        caster.func_70634_a(point.position.field_72450_a, point.position.field_72448_b, point.position.field_72449_c);

                        // Set rotation
                        caster.func_70034_d(yaw);
                        // The rotation is written to func_70034_d, field_70177_z and field_70125_A
                        // alike, so they all agree after the hop.
                        caster.field_70177_z = yaw;
                        caster.field_70125_A = pitch;

                        if (caster instanceof EntityPlayerMP) {
                            EntityPlayerMP playerMP = (EntityPlayerMP) caster;
                            // Sync position and rotation to the client
                            if (playerMP.field_71135_a != null) {
                                playerMP.field_71135_a.func_147364_a(
                                        point.position.field_72450_a, point.position.field_72448_b, point.position.field_72449_c,
                                        yaw, pitch
                                );
                            }
                        }

                        // Force position update with zero motion
                        caster.field_70159_w = 0;
                        caster.field_70181_x = 0;
                        caster.field_70179_y = 0;
                        caster.field_70133_I = true;
                        // field_70143_R is reset to 0 on every hop, along with the zeroed motion.
                        caster.field_70143_R = 0;

                        // The landing effect plays now, while the damage inside executeStrike is
                        // deferred.
                        createTeleportationEffect(caster.field_70170_p, point.position);
                        executeStrike(caster, target, point.strikeIndex, point.power);

                        sequence.currentIndex++;
                        sequence.tickCounter = 0;
                    } else {
                        // Skipped points advance exactly like struck ones, so the total time of
                        // the sequence stays fixed.
                        sequence.currentIndex++;
                        sequence.tickCounter = 0;
                    }
                }
            }
        }

        /**
         * Online players are checked first through func_184103_al, then every loaded world's
         * entity list. A null result makes the tick handler drop the sequence without unrooting
         * anything.
         */
        private EntityLivingBase findCasterByUUID(MinecraftServer server, UUID uuid) {
            // Try players first
            EntityPlayerMP player = server.func_184103_al().func_177451_a(uuid);
            if (player != null) return player;

            // Try scanning all worlds
            for (WorldServer world : server.field_71305_c) {
                if (world == null) continue;
                for (Entity entity : world.field_72996_f) {
                    if (entity instanceof EntityLivingBase && entity.func_110124_au().equals(uuid)) {
                        return (EntityLivingBase) entity;
                    }
                }
            }

            return null;
        }

        /**
         * Same linear scan as findEntityByUUID, limited to one world's field_72996_f list.
         */
        private EntityLivingBase findTargetByUUID(World world, UUID targetUUID) {
            return world.field_72996_f.stream()
                    .filter(entity -> entity instanceof EntityLivingBase &&
                            entity.func_110124_au().equals(targetUUID))
                    .map(entity -> (EntityLivingBase) entity)
                    .findFirst()
                    .orElse(null);
        }
    }
}
