/*
 * Performs a lunging strike that damages every living entity along the user's look line, scaled by
 * the user's speed or by a combo bonus. createJutsu first checks a cooldown kept in the entity's
 * data under NBT_COOLDOWN. It then needs Shadowless Flight unless SwiftComboSystem reports a
 * combo, charges chakra (discounted for combos), sets the cooldown and calls
 * executeMomentumBreaker. That method clips the line at the first block, collects targets with
 * findTargetsInPath, damages and knocks them back, and spawns particles and sounds. Afterwards
 * createJutsu may end Shadowless Flight and applies self-debuffs; the jutsu keeps no lasting
 * state, so isActivated and deactivate do nothing.
 */
package com.velralio.shinobiaddon.jutsu.swift;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.config.SwiftReleaseConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.MobEffects;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.ItemStack;
import net.minecraft.network.play.server.SPacketAnimation;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumHand;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.WorldServer;
import net.narutomod.Chakra;

public class MomentumBreakerJutsu implements ShinobiJutsuCallback {


    /**
     * World time at which the cooldown ends, kept in the entity's data and read by the two
     * cooldown checks.
     */
    private static final String NBT_COOLDOWN = "MomentumBreakerCooldownEnd";

    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        // Returns false with no effect when the world's field_72995_K flag is set, so everything
        // below only runs when it is clear.
        if (entity.field_70170_p.field_72995_K) return false;


        // Check cooldown for entity
        if (isOnCooldownEntity(entity)) {
            if (entity instanceof EntityPlayer) {
                int remaining = getRemainingCooldownSecondsEntity(entity);
                ((EntityPlayer) entity).func_145747_a(
                        new TextComponentString(TextFormatting.RED + "Momentum Breaker is on cooldown! " + remaining + "s remaining")
                );
            }
            return false;
        }

        // Check Shadowless Flight requirement (allow combo activation)
        boolean hasActiveRequirement = isShadowlessFlightActive(entity);
        boolean isInCombo = false;

        if (entity instanceof EntityPlayerMP) {
            EntityPlayerMP player = (EntityPlayerMP) entity;
            // Only an EntityPlayerMP can count as in a combo; other casters always have isInCombo
            // false.
            isInCombo = SwiftComboSystem.canUseMomentumBreakerCombo(player);
        }

        // Passes when the config flag is off, Shadowless Flight is active, or a combo is
        // available.
        if (SwiftReleaseConfig.momentumRequiresShadowless && !hasActiveRequirement && !isInCombo) {
            if (entity instanceof EntityPlayer) {
                ((EntityPlayer) entity).func_145747_a(
                        new TextComponentString(TextFormatting.RED + "Momentum Breaker requires Shadowless Flight to be active!")
                );
            }
            return false;
        }

        // Calculate chakra cost with combo discount
        double actualChakraCost = SwiftReleaseConfig.momentumChakraCost;
        boolean isCombo = false;

        if (entity instanceof EntityPlayerMP) {
            EntityPlayerMP player = (EntityPlayerMP) entity;
            // Asks the combo system again; a combo cuts the cost in proportion, e.g. cost 100 with
            // discount 0.25 charges 75. isCombo later selects the fixed 2.0 momentum multiplier
            // and the combo damage multiplier.
            if (SwiftComboSystem.canUseMomentumBreakerCombo(player)) {
                double discount = SwiftComboSystem.getComboChakraDiscount(player);
                actualChakraCost = SwiftReleaseConfig.momentumChakraCost * (1.0 - discount);
                isCombo = true;
            }
        }

        // Consume chakra
        if (entity instanceof EntityPlayer) {
            // Only players pay; failing here returns before the cooldown is set, so no cooldown is
            // started.
            if (!Chakra.pathway(entity).consume(actualChakraCost)) {
                ((EntityPlayer) entity).func_145747_a(
                        new TextComponentString(TextFormatting.BLUE + "Not enough chakra for Momentum Breaker!")
                );
                return false;
            }
        }

        // Apply cooldown
        setCooldown(entity);

        // Execute the momentum-based strike
        executeMomentumBreaker(entity, power, isCombo);

        // Handle Shadowless deactivation
        if (SwiftReleaseConfig.momentumDeactivatesShadowless && isShadowlessFlightActive(entity)) {
            // Checked again after the strike, and Shadowless Flight is ended only when the config
            // flag is set and it is still active.
            deactivateShadowlessFlight(entity);
        }

        // Apply post-strike debuffs
        applyPostStrikeDebuffs(entity);

        return true;
    }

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
        // Converts ticks left to whole seconds at 20 per second, truncating (59 ticks reports 2s),
        // clamped at 0.
        return Math.max(0, (int) ((cooldownEnd - now) / 20L));
    }

    private static void setCooldown(EntityLivingBase entity) {
        int cooldownTicks = SwiftReleaseConfig.momentumCooldownTicks;
        // Absolute end time: now 1000 plus 400 configured ticks stores 1400.
        long cooldownEnd = entity.field_70170_p.func_82737_E() + cooldownTicks;
        entity.getEntityData().func_74772_a(NBT_COOLDOWN, cooldownEnd);
    }

    private void executeMomentumBreaker(EntityLivingBase entity, float power, boolean isCombo) {
        // Returns without a strike unless the world is a WorldServer; the cast below and the
        // particle calls on it depend on this.
        if (!(entity.field_70170_p instanceof WorldServer)) return;
        WorldServer world = (WorldServer) entity.field_70170_p;

        // Calculate momentum multiplier based on entity's velocity OR combo
        float momentumMultiplier = calculateMomentumMultiplier(entity, isCombo);
        float comboMultiplier = 1.0f;

        // Apply combo effects
        if (isCombo && entity instanceof EntityPlayerMP) {
            EntityPlayerMP player = (EntityPlayerMP) entity;
            // The combo multiplier scales every hit below. The combo routine runs here, before any
            // effects, and the normal strike still follows it.
            comboMultiplier = SwiftComboSystem.getComboMultiplier(player);

            // Execute the actual combo
            SwiftComboSystem.executeMomentumBreakerCombo(player, (float)SwiftReleaseConfig.momentumBaseDamage, power);
        }

        // Create charging effect
        createChargingEffect(world, entity);

        // Play attack animation
        entity.func_184609_a(EnumHand.MAIN_HAND);
        if (entity instanceof EntityPlayerMP) {
            EntityPlayerMP player = (EntityPlayerMP) entity;
            // For server players the swing is also sent as an SPacketAnimation with animation id 0
            // through func_73039_n().func_151247_a.
            world.func_73039_n().func_151247_a(player, new SPacketAnimation(player, 0));
        }

        // Find entities in path
        double strikeRange = SwiftReleaseConfig.momentumStrikeRange;
        Vec3d lookVec = entity.func_70040_Z();
        Vec3d startPos = new Vec3d(entity.field_70165_t, entity.field_70163_u + entity.func_70047_e(), entity.field_70161_v);
        // The strike line starts at eye height and runs along the look vector for
        // momentumStrikeRange blocks.
        Vec3d endPos = startPos.func_178787_e(lookVec.func_186678_a(strikeRange));

        // Check for blocks in path
        RayTraceResult rayTrace = world.func_147447_a(startPos, endPos, false, true, false);
        if (rayTrace != null && rayTrace.field_72313_a == RayTraceResult.Type.BLOCK) {
            // Shortens the line to the block hit point, so targets behind a wall are not collected
            // and the final explosion appears at the wall.
            endPos = rayTrace.field_72307_f;
        }

        // Find all entities along the strike path
        List<EntityLivingBase> targets = findTargetsInPath(world, entity, startPos, endPos);

        // Create piercing lightning effect
        createPiercingLightningEffect(world, startPos, endPos);

        boolean hitTarget = false;
        float baseDamage = (float)SwiftReleaseConfig.momentumBaseDamage;

        // Strike all targets in the piercing hit
        for (EntityLivingBase target : targets) {
            // Calculate final damage with all multipliers
            float finalDamage = (baseDamage + (power * 15.0f)) * momentumMultiplier * comboMultiplier;

            // Apply damage
            DamageSource piercingDamage = DamageSource.func_76354_b(entity, entity);
            target.func_70097_a(piercingDamage, finalDamage);

            // Create impact effects
            createMassiveImpactEffect(world, target);

            // Apply knockback with enhanced force (combo enhances knockback)
            Vec3d knockback = lookVec.func_186678_a(2.0 * momentumMultiplier);
            // Pushes along the look direction scaled by 2 * momentum, with a vertical part of at
            // least 0.8. A level look at momentum 1.5 gives horizontal strength 3.0 and an upward
            // 0.8.
            target.func_70024_g(knockback.field_72450_a, Math.max(knockback.field_72448_b, 0.8), knockback.field_72449_c);

            hitTarget = true;
        }

        // Apply penalties if no hits
        if (!hitTarget && SwiftReleaseConfig.momentumPenaltyOnMiss) {
            applyMissedStrikePenalty(entity);

            if (entity instanceof EntityPlayer) {
                ((EntityPlayer) entity).func_145747_a(
                        new TextComponentString(TextFormatting.DARK_RED + "Momentum Breaker missed! You are left vulnerable!")
                );
            }
        }

        // Create final explosion at strike end point
        createFinalExplosion(world, endPos, momentumMultiplier);
    }

    /**
     * Returns 2.0 for any combo. Otherwise it maps the magnitude of the entity's three motion
     * fields to 1 + 3 * speed, clamped to [1.0, 2.5]. Standing still gives 1.0, speed 0.2 gives
     * 1.6, and any speed from 0.5 up gives 2.5.
     */
    private float calculateMomentumMultiplier(EntityLivingBase entity, boolean isCombo) {
        // Combo activation gives maximum momentum bonus
        if (isCombo) {
            return 2.0f; // Double damage for combo activation
        }

        double recentMovement = Math.sqrt(
                entity.field_70159_w * entity.field_70159_w +
                        entity.field_70179_y * entity.field_70179_y +
                        entity.field_70181_x * entity.field_70181_x
        );

        // Scale movement speed to damage multiplier (1.0x to 2.5x)
        float momentum = (float) Math.max(1.0, Math.min(2.5, 1.0 + (recentMovement * 3.0)));
        return momentum;
    }

    /**
     * Samples points along the segment and gathers living entities in a 2-block cube around each
     * point, listed in order of first detection from start to end.
     */
    private List<EntityLivingBase> findTargetsInPath(WorldServer world, EntityLivingBase caster, Vec3d start, Vec3d end) {
        List<EntityLivingBase> targets = new ArrayList<>();

        // Check multiple points along the path for piercing effect
        int steps = (int) start.func_72438_d(end) * 2; // More checks for better detection

        // The cast happens before doubling, so a 7.9-block path gives steps 14 and 15 sample
        // points. A path under one block gives steps 0 and a single sample at the start, and the
        // next line guards that case against dividing by zero.
        for (int i = 0; i <= steps; i++) {
            double progress = steps == 0 ? 0.0 : (double)i / steps;
            Vec3d checkPos = start.func_178787_e(end.func_178788_d(start).func_186678_a(progress));

            // Create a small area around each point
            AxisAlignedBB searchBox = new AxisAlignedBB(
                    checkPos.field_72450_a - 1.0, checkPos.field_72448_b - 1.0, checkPos.field_72449_c - 1.0,
                    checkPos.field_72450_a + 1.0, checkPos.field_72448_b + 1.0, checkPos.field_72449_c + 1.0
            );

            // Find living targets in this area
            List<EntityLivingBase> nearbyEntities = world.func_175647_a(
                    EntityLivingBase.class, searchBox,
                    target -> target != caster &&
                            target.func_70089_S() &&
                            !targets.contains(target) &&
                            !target.func_110124_au().equals(caster.func_110124_au())
            );

            // The filter excludes the caster, entities failing func_70089_S, entities already
            // collected at earlier points, and any entity sharing the caster's func_110124_au
            // value, so overlapping boxes add each entity once.
            targets.addAll(nearbyEntities);
        }

        return targets;
    }

    /**
     * Spawns at 60 points evenly spaced by angle around the caster, at random radius 1.5 to 3.5
     * and height 0 to 3. Every third point (20 in all) adds crit particles.
     */
    private void createChargingEffect(WorldServer world, EntityLivingBase entity) {
        // Charging energy around the caster
        for (int i = 0; i < 60; i++) {
            double angle = (i / 60.0) * Math.PI * 2;
            double radius = 1.5 + world.field_73012_v.nextDouble() * 2.0;
            double height = world.field_73012_v.nextDouble() * 3.0;

            double px = entity.field_70165_t + Math.cos(angle) * radius;
            double py = entity.field_70163_u + height;
            double pz = entity.field_70161_v + Math.sin(angle) * radius;

            world.func_175739_a(EnumParticleTypes.FIREWORKS_SPARK, px, py, pz,
                    15, 0.5, 0.5, 0.5, 0.3);

            if (i % 3 == 0) {
                world.func_175739_a(EnumParticleTypes.CRIT, px, py, pz,
                        10, 0.3, 0.3, 0.3, 0.2);
            }
        }

        // Powerful charging sound
        world.func_184148_a(null, entity.field_70165_t, entity.field_70163_u, entity.field_70161_v,
                SoundEvents.field_187754_de, SoundCategory.PLAYERS, 1.5f, 0.5f);
    }

    private void createPiercingLightningEffect(WorldServer world, Vec3d start, Vec3d end) {
        // Create a dense line of lightning particles with energy burst effect
        int particles = (int) start.func_72438_d(end) * 10; // More particles for intense effect

        // Count is the truncated path length times ten, so a path under one block spawns no line
        // particles and the loop never divides by zero; the sound still plays.
        for (int i = 0; i < particles; i++) {
            double progress = (double)i / particles;
            Vec3d pos = start.func_178787_e(end.func_178788_d(start).func_186678_a(progress));

            // Main lightning bolt
            world.func_175739_a(EnumParticleTypes.FIREWORKS_SPARK,
                    pos.field_72450_a, pos.field_72448_b, pos.field_72449_c, 20, 0.2, 0.2, 0.2, 0.15);

            // Energy burst particles around the path
            for (int j = 0; j < 3; j++) {
                double offsetX = (world.field_73012_v.nextDouble() - 0.5) * 1.0;
                double offsetY = (world.field_73012_v.nextDouble() - 0.5) * 1.0;
                double offsetZ = (world.field_73012_v.nextDouble() - 0.5) * 1.0;

                world.func_175739_a(EnumParticleTypes.CRIT,
                        pos.field_72450_a + offsetX, pos.field_72448_b + offsetY, pos.field_72449_c + offsetZ,
                        5, 0.1, 0.1, 0.1, 0.1);
            }
        }

        // Intense lightning sound
        world.func_184148_a(null, start.field_72450_a, start.field_72448_b, start.field_72449_c,
                SoundEvents.field_187752_dd, SoundCategory.PLAYERS, 2.0f, 0.8f);
    }

    /**
     * Same pattern around the target: 80 points at radius up to 3 and height up to twice the
     * target's field_70131_O, with crits on every other point (40).
     */
    private void createMassiveImpactEffect(WorldServer world, EntityLivingBase target) {
        // Massive explosive impact effect
        for (int i = 0; i < 80; i++) {
            double angle = (i / 80.0) * Math.PI * 2;
            double radius = world.field_73012_v.nextDouble() * 3.0;
            double height = world.field_73012_v.nextDouble() * target.field_70131_O * 2;

            double px = target.field_70165_t + Math.cos(angle) * radius;
            double py = target.field_70163_u + height;
            double pz = target.field_70161_v + Math.sin(angle) * radius;

            world.func_175739_a(EnumParticleTypes.FIREWORKS_SPARK, px, py, pz,
                    25, 0.8, 0.8, 0.8, 0.4);

            if (i % 2 == 0) {
                world.func_175739_a(EnumParticleTypes.CRIT, px, py, pz,
                        15, 0.5, 0.5, 0.5, 0.3);
            }
        }

        // Massive impact sound
        world.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
                SoundEvents.field_187752_dd, SoundCategory.PLAYERS, 2.0f, 1.2f);
    }

    private void createFinalExplosion(WorldServer world, Vec3d pos, float momentum) {
        // Final explosive effect based on momentum multiplier
        int particles = (int)(100 * momentum); // More particles for higher momentum

        // Particle count and spread grow with momentum: 1.0 gives 100 points within 5 blocks, and
        // 2.5 gives 250 within 12.5.
        for (int i = 0; i < particles; i++) {
            double angle = ((double)i / particles) * Math.PI * 2;
            double radius = world.field_73012_v.nextDouble() * 5.0 * momentum;
            double height = world.field_73012_v.nextDouble() * 4.0;

            double px = pos.field_72450_a + Math.cos(angle) * radius;
            double py = pos.field_72448_b + height;
            double pz = pos.field_72449_c + Math.sin(angle) * radius;

            world.func_175739_a(EnumParticleTypes.FIREWORKS_SPARK, px, py, pz,
                    30, 1.0, 1.0, 1.0, 0.5);
        }

        // Massive explosion sound
        world.func_184148_a(null, pos.field_72450_a, pos.field_72448_b, pos.field_72449_c,
                SoundEvents.field_187754_de, SoundCategory.PLAYERS, 2.5f, 0.3f);
    }

    /**
     * Applies field_76437_t and field_76421_d at amplifier 2 (level III) for twice the configured
     * duration, plus field_76419_f at amplifier 1 for the plain duration. For example, duration
     * 100 gives 200, 200 and 100 ticks. createJutsu adds the post-strike debuffs after this.
     */
    private void applyMissedStrikePenalty(EntityLivingBase entity) {
        int vulnDuration = SwiftReleaseConfig.momentumVulnerabilityDuration;

        // Apply extended weakness to represent the technique's high risk
        entity.func_70690_d(new PotionEffect(MobEffects.field_76437_t,
                vulnDuration * 2, 2, false, false)); // Extended weakness

        // Apply extended slowness for recovery
        entity.func_70690_d(new PotionEffect(MobEffects.field_76421_d,
                vulnDuration * 2, 2, false, false));

        // Apply mining fatigue to represent exhaustion
        entity.func_70690_d(new PotionEffect(MobEffects.field_76419_f,
                vulnDuration, 1, false, false));
    }

    /**
     * The drain message goes to players even when both configured durations are zero and no effect
     * is applied.
     */
    private void applyPostStrikeDebuffs(EntityLivingBase entity) {
        int weaknessDuration = SwiftReleaseConfig.momentumUserWeaknessDuration;
        int slownessDuration = SwiftReleaseConfig.momentumUserSlownessDuration;

        // Apply weakness debuff (reduces hit/crit damage)
        if (weaknessDuration > 0) {
            // Each effect is skipped when its configured duration is zero or less; amplifier 1 is
            // level II.
            entity.func_70690_d(new PotionEffect(MobEffects.field_76437_t,
                    weaknessDuration, 1, false, false));
        }

        // Apply slowness debuff (reduces movement speed)
        if (slownessDuration > 0) {
            entity.func_70690_d(new PotionEffect(MobEffects.field_76421_d,
                    slownessDuration, 1, false, false));
        }

        // Send message about the drain
        if (entity instanceof EntityPlayer) {
            ((EntityPlayer) entity).func_145747_a(
                    new TextComponentString(TextFormatting.GRAY + "The overwhelming technique leaves you severely drained...")
            );
        }
    }

    private void deactivateShadowlessFlight(EntityLivingBase entity) {
        // Use the ShadowlessFlightJutsu's method to properly deactivate
        ShadowlessFlightJutsu.forceDeactivate(entity);
    }

    private boolean isShadowlessFlightActive(EntityLivingBase entity) {
        // Use the ShadowlessFlightJutsu's method to check if active
        return ShadowlessFlightJutsu.isActive(entity);
    }

    /**
     * Always false, so callers never see this jutsu as running.
     */
    public boolean isActivated(EntityLivingBase entity) {
        // This technique activates once and doesn't maintain a persistent state
        return false;
    }

    @Override
    public void deactivate(EntityLivingBase entity) {
        // This technique doesn't maintain persistent effects to deactivate
        // Post-strike debuffs are temporary potion effects that will wear off
    }
}
