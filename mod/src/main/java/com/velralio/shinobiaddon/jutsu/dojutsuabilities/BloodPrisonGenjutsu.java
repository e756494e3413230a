/*
 * Casts a genjutsu from a player's active dojutsu helmet that pins one looked-at living target in
 * place and damages it at a fixed interval. executeBloodPrison checks the helmet, the cooldown,
 * the target and the chakra, then hands scaled values to applyBloodPrison, which writes the prison
 * state into the target's entity data. updateBloodPrison must then run on each tick for affected
 * entities: it deals the damage, holds the position and finally calls endBloodPrison, which clears
 * every key. All state lives in entity data under the keys below, so any code holding the entity
 * can query or end a prison.
 */
package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.config.KetsuryuganAbilityConfig;
import com.velralio.shinobiaddon.handler.AffectedEntityRegistry;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EyeStrainHandler;
import com.velralio.shinobiaddon.handler.dojutsuabilites.GenjutsuBreakoutHandler;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicKetsuryugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.stats.GenjutsuXpHelper;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import java.util.List;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.MobEffects;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.WorldServer;
import net.narutomod.Chakra;

/**
 * Blood Prison Genjutsu - Damage over Time Immobilize ability
 * 
 * Effects:
 * - Target cannot move for duration
 * - Takes damage over time (periodic damage at a configured interval)
 * - Can be reflected by Mirror Heaven and Earth
 * - No eye strain penalty
 */
public class BloodPrisonGenjutsu {

    /**
     * Keys into entity data. The cooldown key sits on the caster and holds the world time of the
     * last cast. The rest sit on the target and together describe one prison; endBloodPrison
     * removes all of those.
     */
    private static final String NBT_BLOOD_PRISON_COOLDOWN = "blood_prison_cooldown";
    private static final String NBT_BLOOD_PRISON_ACTIVE = "blood_prison_active";
    private static final String NBT_BLOOD_PRISON_END_TIME = "blood_prison_end_time";
    private static final String NBT_BLOOD_PRISON_CASTER = "blood_prison_caster";
    private static final String NBT_BLOOD_PRISON_DAMAGE = "blood_prison_damage";
    private static final String NBT_BLOOD_PRISON_TICKS_REMAINING = "blood_prison_ticks_remaining";
    private static final String NBT_BLOOD_PRISON_LAST_DAMAGE = "blood_prison_last_damage";
    private static final String NBT_BLOOD_PRISON_LOCK_X = "blood_prison_lock_x";
    private static final String NBT_BLOOD_PRISON_LOCK_Y = "blood_prison_lock_y";
    private static final String NBT_BLOOD_PRISON_LOCK_Z = "blood_prison_lock_z";

    /**
     * One shared source named blood_prison is used for every damage tick, so each hit reports the
     * same damage type.
     */
    private static final DamageSource BLOOD_GENJUTSU_DAMAGE = new DamageSource("blood_prison")
        .func_76348_h()
        .func_82726_p();

    /**
     * Execute the Blood Prison Genjutsu
     */
    public static void executeBloodPrison(EntityPlayer player) {
        // Only server-side calls go on; the field_72995_K check returns early otherwise, so a
        // client call has no effect.
        if (player == null || player.field_70170_p == null) return;
        if (player.field_70170_p.field_72995_K) return;

        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        // canUseBloodPrison sends its own message on failure, so this returns without another one.
        if (!canUseBloodPrison(player, helmet)) return;

        if (isOnCooldown(player)) {
            int remaining = getRemainingCooldown(player);
            // Cooldown is kept in ticks and shown in whole seconds by integer division; 39 ticks
            // left shows as 1s.
            int seconds = remaining / 20;
            player.func_146105_b(new TextComponentString(
                TextFormatting.YELLOW + "Blood Prison on cooldown: " + seconds + "s remaining"
            ), true);
            return;
        }

        // Range comes from config; a block in the line of sight shortens the search, so targets
        // behind walls are not found.
        EntityLivingBase target = getTargetEntity(player, KetsuryuganAbilityConfig.bloodPrison_range);
        if (target == null) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + "No target in sight!"
            ), true);
            return;
        }

        // Returns with no message, before chakra or cooldown are spent.
        if (target.equals(player)) return;

        // Chakra is checked before it is consumed, so a failed check spends nothing and leaves the
        // cooldown unset.
        if (Chakra.pathway(player).getAmount() < KetsuryuganAbilityConfig.bloodPrison_chakraCost) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + "Not enough chakra! Need: " + 
                (int)KetsuryuganAbilityConfig.bloodPrison_chakraCost
            ), true);
            return;
        }

        Chakra.pathway(player).consume(KetsuryuganAbilityConfig.bloodPrison_chakraCost);
        // The cooldown starts only once chakra is paid; failing on range or chakra does not block
        // a retry.
        setCooldown(player);

        // Apply resistance multiplier
        float resistance = getTargetResistance(target);
        // The damage count is clamped to at least 1 after scaling. With dotTicks 10 and resistance
        // 0.5 this gives 5; with dotTicks 1 and resistance 0.3, (int)0.3 is 0 and becomes 1.
        int actualDotTicks = Math.max(1, (int)(KetsuryuganAbilityConfig.bloodPrison_dotTicks * resistance));
        // Duration is scaled but not clamped, so 100 ticks at resistance 0.7 gives 70, and a very
        // short base can round down to 0.
        int actualDuration = (int)(KetsuryuganAbilityConfig.bloodPrison_duration * resistance);
        // Damage per hit is scaled too, so resistance reduces both the hit count and the size of
        // each hit.
        float actualDamage = KetsuryuganAbilityConfig.bloodPrison_damagePerTick * resistance;

        applyBloodPrison(player, target, actualDuration, actualDotTicks, actualDamage);

        GenjutsuXpHelper.awardCastXp(player, target, 1);
        // If it's a player target, offer them a breakout challenge
        if (target instanceof EntityPlayerMP) {
            // Only EntityPlayerMP targets get a breakout challenge; mobs always sit out the full
            // prison.
            GenjutsuBreakoutHandler.startBreakoutChallenge((EntityPlayerMP) target, "Blood Prison", GenjutsuBreakoutHandler.TIER_STANDARD);
        }

        playActivationEffects(player, target);

        // Shown total is hits times damage per hit, e.g. 5 × 2.0 = 10, cast to int for the
        // message.
        float totalDamage = actualDotTicks * actualDamage;
        player.func_146105_b(new TextComponentString(
            TextFormatting.DARK_RED + "Blood Prison Genjutsu!"
        ), false);

        player.func_145747_a(new TextComponentString(
            TextFormatting.GRAY + target.func_70005_c_() + "'s blood imprisons them! (" + 
            (int)totalDamage + " total damage over " + actualDotTicks + " ticks)"
        ));
    }

    /**
     * The helmet must be the Ketsuryugan item, or any helmet whose tag has a non-empty
     * custom_lineage string. Custom lineages skip the blind, stage and active checks below. Each
     * failing check sends its own status message and returns false.
     */
    private static boolean canUseBloodPrison(EntityPlayer player, ItemStack helmet) {
        // Custom lineage or direct Ketsuryugan both work
        boolean isCustomLineage = !helmet.func_190926_b() && helmet.func_77942_o() && 
            !helmet.func_77978_p().func_74779_i("custom_lineage").isEmpty();
        
        if (helmet.func_77973_b() != ItemDynamicKetsuryugan.helmet && !isCustomLineage) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + "You need Ketsuryugan to use Blood Prison!"
            ), true);
            return false;
        }

        // Skip stage/strain checks for custom lineages
        if (isCustomLineage) return true;

        // Blindness is checked before stage, so a blinded helmet reports blindness even if it is
        // also unawakened.
        if (EyeStrainHandler.isBlinded(helmet)) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.DARK_GRAY + "Your blinded Ketsuryugan cannot cast genjutsu..."
            ), true);
            return false;
        }

        int stage = ItemDynamicKetsuryugan.getStage(helmet);
        if (stage < 1) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.DARK_GRAY + "Your Ketsuryugan hasn't awakened yet!"
            ), true);
            return false;
        }
        if (!ItemDynamicKetsuryugan.isActive(helmet)) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + "You must activate your Ketsuryugan first!"
            ), true);
            return false;
        }
        return true;
    }

    /**
     * Returns the nearest living entity whose slightly enlarged box crosses the look line before
     * any block does, or null. The block hit distance caps the search; with no block hit the cap
     * is the full range. Example: a block at 6 and an entity at 4 gives the entity; an entity at 7
     * gives null.
     */
    private static EntityLivingBase getTargetEntity(EntityPlayer player, double range) {
        Vec3d eyePos = player.func_174824_e(1.0F);
        Vec3d lookVec = player.func_70676_i(1.0F);
        Vec3d endPos = eyePos.func_72441_c(
            lookVec.field_72450_a * range,
            lookVec.field_72448_b * range,
            lookVec.field_72449_c * range
        );

        RayTraceResult blockResult = player.field_70170_p.func_147447_a(eyePos, endPos, false, true, false);
        double blockDist = range;
        if (blockResult != null) {
            blockDist = blockResult.field_72307_f.func_72438_d(eyePos);
        }

        // The player's box is stretched along the look vector and grown by 1.0, so it covers the
        // whole ray for the broad entity query.
        AxisAlignedBB searchBox = player.func_174813_aQ()
            .func_72321_a(lookVec.field_72450_a * range, lookVec.field_72448_b * range, lookVec.field_72449_c * range)
            .func_186662_g(1.0);

        EntityLivingBase closestEntity = null;
        // Starting from the block distance means only entities strictly closer than the first
        // block can win; a tie loses.
        double closestDist = blockDist;

        List<Entity> entities = player.field_70170_p.func_72839_b(player, searchBox);
        for (Entity entity : entities) {
            if (!(entity instanceof EntityLivingBase)) continue;

            // Each candidate box is grown by 0.3, so the ray counts as a hit on a near miss.
            AxisAlignedBB entityBox = entity.func_174813_aQ().func_186662_g(0.3);
            RayTraceResult entityResult = entityBox.func_72327_a(eyePos, endPos);

            if (entityResult != null) {
                double dist = eyePos.func_72438_d(entityResult.field_72307_f);
                if (dist < closestDist) {
                    closestDist = dist;
                    closestEntity = (EntityLivingBase) entity;
                }
            }
        }

        return closestEntity;
    }

    /**
     * Scales all cast values down for players wearing the Sharingan helmet. Eternal Mangekyo gives
     * 0.3, form 2 gives 0.5, any other nonzero form gives 0.7, and form 0, non-players and other
     * helmets give 1.0. Eternal Mangekyo is checked first, so it wins over the form value.
     */
    private static float getTargetResistance(EntityLivingBase target) {
        if (!(target instanceof EntityPlayer)) {
            return 1.0f;
        }

        EntityPlayer targetPlayer = (EntityPlayer) target;
        ItemStack targetHelmet = DojutsuSlotHelper.getActiveDojutsuHelmet(targetPlayer);

        if (targetHelmet.func_190926_b() || targetHelmet.func_77973_b() != ItemDynamicSharingan.helmet) {
            return 1.0f;
        }

        if (ItemDynamicSharingan.hasEternalMangekyo(targetHelmet)) {
            return 0.3f;
        }

        int form = ItemDynamicSharingan.getSharinganForm(targetHelmet);
        if (form == 2) return 0.5f;
        if (form != 0) return 0.7f;

        return 1.0f;
    }

    /**
     * Apply Blood Prison effects to target
     */
    public static void applyBloodPrison(EntityLivingBase caster, EntityLivingBase target, 
                                        int duration, int dotTicks, float damagePerTick) {
        // Writing these keys on the target starts the prison; updateBloodPrison reads them back on
        // each call. A second cast overwrites an active prison rather than stacking on it.
        NBTTagCompound targetData = target.getEntityData();
        targetData.func_74757_a(NBT_BLOOD_PRISON_ACTIVE, true);
        // End time is the current world time plus duration in ticks; the lock holds until world
        // time reaches it.
        targetData.func_74772_a(NBT_BLOOD_PRISON_END_TIME, caster.field_70170_p.func_82737_E() + duration);
        targetData.func_186854_a(NBT_BLOOD_PRISON_CASTER, caster.func_110124_au());
        targetData.func_74776_a(NBT_BLOOD_PRISON_DAMAGE, damagePerTick);
        targetData.func_74768_a(NBT_BLOOD_PRISON_TICKS_REMAINING, dotTicks);
        // Last damage starts at now, so the first hit comes one full damage interval after the
        // cast, not at once.
        targetData.func_74772_a(NBT_BLOOD_PRISON_LAST_DAMAGE, caster.field_70170_p.func_82737_E());
        // The current coordinates become the lock point that enforcePosition pulls the target back
        // to.
        targetData.func_74780_a(NBT_BLOOD_PRISON_LOCK_X, target.field_70165_t);
        targetData.func_74780_a(NBT_BLOOD_PRISON_LOCK_Y, target.field_70163_u);
        targetData.func_74780_a(NBT_BLOOD_PRISON_LOCK_Z, target.field_70161_v);
        // Registers the target with AffectedEntityRegistry, presumably so the per-tick update
        // reaches it.
        AffectedEntityRegistry.mark(target);

        // Apply potion effects for visual feedback
        target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, duration + 10, 255, false, false));
        target.func_70690_d(new PotionEffect(MobEffects.field_76440_q, duration / 2, 0, false, false));
        target.func_70690_d(new PotionEffect(MobEffects.field_76431_k, duration, 0, false, false));

        if (target instanceof EntityPlayer) {
            ((EntityPlayer) target).func_146105_b(new TextComponentString(
                TextFormatting.DARK_RED + "Your blood turns against you! You're trapped!"
            ), false);
        }
    }

    /**
     * Called every tick to process active Blood Prison effects
     */
    public static void updateBloodPrison(EntityLivingBase entity) {
        // Damage, the position lock and expiry form three phases, checked in that order on each
        // call. Once the end time passes with hits still left, the lock and effects are dropped
        // but the active flag stays, so damage continues. Example with one call per tick, interval
        // 20, 3 hits, duration 40 and a cast at tick 1000: hits land at 1020, 1040 and 1060, the
        // lock releases at 1040, and the prison ends at 1061.
        if (entity.field_70170_p.field_72995_K) return;

        NBTTagCompound entityData = entity.getEntityData();
        if (!entityData.func_74767_n(NBT_BLOOD_PRISON_ACTIVE)) return;

        long currentTime = entity.field_70170_p.func_82737_E();
        long endTime = entityData.func_74763_f(NBT_BLOOD_PRISON_END_TIME);
        long lastDamage = entityData.func_74763_f(NBT_BLOOD_PRISON_LAST_DAMAGE);
        // Read before the damage step decrements it, so the end check below sees the value from
        // before this call's hit.
        int ticksRemaining = entityData.func_74762_e(NBT_BLOOD_PRISON_TICKS_REMAINING);

        // Apply damage over time
        if (ticksRemaining > 0 && currentTime - lastDamage >= KetsuryuganAbilityConfig.bloodPrison_damageInterval) {
            float damage = entityData.func_74760_g(NBT_BLOOD_PRISON_DAMAGE);
            entity.func_70097_a(BLOOD_GENJUTSU_DAMAGE, damage);

            entityData.func_74768_a(NBT_BLOOD_PRISON_TICKS_REMAINING, ticksRemaining - 1);
            entityData.func_74772_a(NBT_BLOOD_PRISON_LAST_DAMAGE, currentTime);

            playDamageTick(entity);

            if (entity instanceof EntityPlayer) {
                ((EntityPlayer) entity).func_146105_b(new TextComponentString(
                    TextFormatting.DARK_RED + "Your blood crushes you from within... (" + 
                    (ticksRemaining - 1) + " remaining)"
                ), true);
            }
        }

        // Immobilize - lock position
        if (currentTime < endTime) {
            enforcePosition(entity, entityData);
        }

        // Check for expiration
        if (currentTime >= endTime && ticksRemaining <= 0) {
            endBloodPrison(entity);
        } else if (currentTime >= endTime) {
            entityData.func_82580_o(NBT_BLOOD_PRISON_LOCK_X);
            entityData.func_82580_o(NBT_BLOOD_PRISON_LOCK_Y);
            entityData.func_82580_o(NBT_BLOOD_PRISON_LOCK_Z);
            
            entity.func_184589_d(MobEffects.field_76421_d);
            entity.func_184589_d(MobEffects.field_76440_q);
            entity.func_184589_d(MobEffects.field_76431_k);
        }
    }

    /**
     * Once the lock keys are removed, it returns early. Drift up to 0.1 is tolerated; past that
     * the entity is moved back to the lock point and field_70159_w, field_70181_x and
     * field_70179_y are zeroed.
     */
    private static void enforcePosition(EntityLivingBase entity, NBTTagCompound entityData) {
        if (!entityData.func_74764_b(NBT_BLOOD_PRISON_LOCK_X)) return;

        double lockX = entityData.func_74769_h(NBT_BLOOD_PRISON_LOCK_X);
        double lockY = entityData.func_74769_h(NBT_BLOOD_PRISON_LOCK_Y);
        double lockZ = entityData.func_74769_h(NBT_BLOOD_PRISON_LOCK_Z);

        double distMoved = entity.func_70011_f(lockX, lockY, lockZ);
        
        if (distMoved > 0.1) {
            entity.func_70634_a(lockX, lockY, lockZ);
            entity.field_70159_w = 0;
            entity.field_70181_x = 0;
            entity.field_70179_y = 0;
        }
    }

    /**
     * Calling this again is harmless: a second call finds the flag false and returns. It removes
     * every prison key on the entity but not the cooldown, which sits on the caster. It then drops
     * the three effects, plays the release effects and frees the player with a message.
     */
    public static void endBloodPrison(EntityLivingBase entity) {
        if (entity.field_70170_p.field_72995_K) return;

        NBTTagCompound entityData = entity.getEntityData();
        if (!entityData.func_74767_n(NBT_BLOOD_PRISON_ACTIVE)) return;

        entityData.func_74757_a(NBT_BLOOD_PRISON_ACTIVE, false);
        entityData.func_82580_o(NBT_BLOOD_PRISON_END_TIME);
        entityData.func_82580_o(NBT_BLOOD_PRISON_CASTER);
        entityData.func_82580_o(NBT_BLOOD_PRISON_DAMAGE);
        entityData.func_82580_o(NBT_BLOOD_PRISON_TICKS_REMAINING);
        entityData.func_82580_o(NBT_BLOOD_PRISON_LAST_DAMAGE);
        entityData.func_82580_o(NBT_BLOOD_PRISON_LOCK_X);
        entityData.func_82580_o(NBT_BLOOD_PRISON_LOCK_Y);
        entityData.func_82580_o(NBT_BLOOD_PRISON_LOCK_Z);

        entity.func_184589_d(MobEffects.field_76421_d);
        entity.func_184589_d(MobEffects.field_76440_q);
        entity.func_184589_d(MobEffects.field_76431_k);

        playReleaseEffects(entity);

        if (entity instanceof EntityPlayer) {
            ((EntityPlayer) entity).func_146105_b(new TextComponentString(
                TextFormatting.GREEN + "The blood prison fades... you are free."
            ), true);
        }
    }

    /**
     * Ends the prison at once, whatever time or hits remain; an entity without an active prison is
     * left alone.
     */
    public static void forceBreakFree(EntityLivingBase entity) {
        if (entity.getEntityData().func_74767_n(NBT_BLOOD_PRISON_ACTIVE)) {
            endBloodPrison(entity);
        }
    }

    // Cooldown management
    private static boolean isOnCooldown(EntityPlayer player) {
        // Compares elapsed world ticks since the stored cast time against the configured cooldown
        // in ticks.
        long lastUse = player.getEntityData().func_74763_f(NBT_BLOOD_PRISON_COOLDOWN);
        long currentTime = player.field_70170_p.func_82737_E();
        return (currentTime - lastUse) < KetsuryuganAbilityConfig.bloodPrison_cooldown;
    }

    private static int getRemainingCooldown(EntityPlayer player) {
        long lastUse = player.getEntityData().func_74763_f(NBT_BLOOD_PRISON_COOLDOWN);
        long currentTime = player.field_70170_p.func_82737_E();
        long elapsed = currentTime - lastUse;
        // Clamped at 0, so a cooldown that has already run out never shows as negative.
        return Math.max(0, KetsuryuganAbilityConfig.bloodPrison_cooldown - (int)elapsed);
    }

    private static void setCooldown(EntityPlayer player) {
        player.getEntityData().func_74772_a(NBT_BLOOD_PRISON_COOLDOWN, player.field_70170_p.func_82737_E());
    }

    // Visual effects
    private static void playActivationEffects(EntityPlayer caster, EntityLivingBase target) {
        // Effects are spawned only through a WorldServer, so on any other world nothing is shown
        // or played.
        if (!(caster.field_70170_p instanceof WorldServer)) return;
        WorldServer world = (WorldServer) caster.field_70170_p;

        // Blood ring around target
        for (int i = 0; i < 16; i++) {
            double angle = (i / 16.0) * Math.PI * 2;
            for (int h = 0; h < 4; h++) {
                double y = h * 0.5;
                double x = target.field_70165_t + Math.cos(angle) * 1.0;
                double z = target.field_70161_v + Math.sin(angle) * 1.0;
                
                world.func_175739_a(
                    net.minecraft.util.EnumParticleTypes.REDSTONE,
                    x, target.field_70163_u + y, z,
                    3, 0.8, 0, 0, 1.0
                );
            }
        }

        // Blood splatter effect
        for (int i = 0; i < 20; i++) {
            // Horizontal offsets are within ±0.75; the vertical offset spans 0 to field_70131_O
            // above field_70163_u.
            double offsetX = (Math.random() - 0.5) * 1.5;
            double offsetY = Math.random() * target.field_70131_O;
            double offsetZ = (Math.random() - 0.5) * 1.5;
            world.func_175739_a(
                net.minecraft.util.EnumParticleTypes.REDSTONE,
                target.field_70165_t + offsetX, target.field_70163_u + offsetY, target.field_70161_v + offsetZ,
                5, 0.8, 0, 0, 1.0
            );
        }

        // Damage indicators
        world.func_175739_a(
            net.minecraft.util.EnumParticleTypes.DAMAGE_INDICATOR,
            target.field_70165_t, target.field_70163_u + target.field_70131_O / 2.0F, target.field_70161_v,
            10, 0.4, 0.4, 0.4, 0.1
        );

        world.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
            SoundEvents.field_187800_eb, SoundCategory.PLAYERS, 
            1.2F, 0.3F);
    }

    private static void playDamageTick(EntityLivingBase entity) {
        if (!(entity.field_70170_p instanceof WorldServer)) return;
        WorldServer world = (WorldServer) entity.field_70170_p;

        // Blood damage effect
        world.func_175739_a(
            net.minecraft.util.EnumParticleTypes.REDSTONE,
            entity.field_70165_t, entity.field_70163_u + entity.field_70131_O / 2.0F, entity.field_70161_v,
            10, 0.3, 0.3, 0.3, 0.8
        );

        world.func_175739_a(
            net.minecraft.util.EnumParticleTypes.DAMAGE_INDICATOR,
            entity.field_70165_t, entity.field_70163_u + entity.field_70131_O / 2.0F, entity.field_70161_v,
            8, 0.3, 0.3, 0.3, 0.1
        );

        // Six random points on a circle of radius 0.7, at random heights within field_70131_O.
        for (int i = 0; i < 6; i++) {
            double angle = Math.random() * Math.PI * 2;
            double x = entity.field_70165_t + Math.cos(angle) * 0.7;
            double z = entity.field_70161_v + Math.sin(angle) * 0.7;
            world.func_175739_a(
                net.minecraft.util.EnumParticleTypes.REDSTONE,
                x, entity.field_70163_u + Math.random() * entity.field_70131_O, z,
                3, 0.8, 0, 0, 1.0
            );
        }

        world.func_184148_a(null, entity.field_70165_t, entity.field_70163_u, entity.field_70161_v,
            SoundEvents.field_187800_eb, SoundCategory.PLAYERS,
            0.8F, 0.5F);
    }

    private static void playReleaseEffects(EntityLivingBase entity) {
        if (!(entity.field_70170_p instanceof WorldServer)) return;
        WorldServer world = (WorldServer) entity.field_70170_p;

        // 16 evenly spaced points on a ring of radius 1.0, at half of field_70131_O above
        // field_70163_u.
        for (int i = 0; i < 16; i++) {
            double angle = (i / 16.0) * Math.PI * 2;
            double x = entity.field_70165_t + Math.cos(angle) * 1.0;
            double z = entity.field_70161_v + Math.sin(angle) * 1.0;
            world.func_175739_a(
                net.minecraft.util.EnumParticleTypes.SMOKE_LARGE,
                x, entity.field_70163_u + entity.field_70131_O / 2.0F, z,
                8, 0.2, 0.4, 0.2, 0.03
            );
        }

        world.func_175739_a(
            net.minecraft.util.EnumParticleTypes.REDSTONE,
            entity.field_70165_t, entity.field_70163_u + entity.field_70131_O / 2.0F, entity.field_70161_v,
            20, 0.5, 0.5, 0.5, 0.8
        );

        world.func_175739_a(
            net.minecraft.util.EnumParticleTypes.SPELL_MOB,
            entity.field_70165_t, entity.field_70163_u + entity.field_70131_O / 2.0F, entity.field_70161_v,
            15, 0.5, 0.5, 0.5, 0.0
        );

        world.func_184148_a(null, entity.field_70165_t, entity.field_70163_u, entity.field_70161_v,
            SoundEvents.field_187561_bM, SoundCategory.PLAYERS,
            0.8F, 1.0F);
    }

    // Utility methods
    public static boolean isAffectedByBloodPrison(EntityLivingBase entity) {
        // True from applyBloodPrison until endBloodPrison, including the damage-only phase after
        // the lock is released.
        return entity.getEntityData().func_74767_n(NBT_BLOOD_PRISON_ACTIVE);
    }

    public static int getRemainingDamageTicks(EntityLivingBase entity) {
        if (!isAffectedByBloodPrison(entity)) return 0;
        // Counts the hits still to land, not game ticks; it reads 0 for any entity without an
        // active prison.
        return entity.getEntityData().func_74762_e(NBT_BLOOD_PRISON_TICKS_REMAINING);
    }

    public static UUID getCaster(EntityLivingBase entity) {
        if (!isAffectedByBloodPrison(entity)) return null;
        // Null when no prison is active; endBloodPrison also removes this key.
        return entity.getEntityData().func_186857_a(NBT_BLOOD_PRISON_CASTER);
    }

    public static String getAbilityInfo() {
        // Uses the base config values without target resistance, so it shows the largest effect.
        // The total is truncated, e.g. 6 × 1.5 = 9, and seconds use integer division, so 110 ticks
        // shows as 5s.
        int totalDmg = (int)(KetsuryuganAbilityConfig.bloodPrison_dotTicks * KetsuryuganAbilityConfig.bloodPrison_damagePerTick);
        return TextFormatting.DARK_RED + "Blood Prison Genjutsu\n" +
               TextFormatting.GRAY + "Immobilize: " + TextFormatting.WHITE + 
               (KetsuryuganAbilityConfig.bloodPrison_duration / 20) + "s\n" +
               TextFormatting.GRAY + "Damage: " + TextFormatting.RED + 
               totalDmg + " (" + KetsuryuganAbilityConfig.bloodPrison_dotTicks + " ticks)\n" +
               TextFormatting.GRAY + "Range: " + TextFormatting.WHITE + 
               (int)KetsuryuganAbilityConfig.bloodPrison_range + " blocks\n" +
               TextFormatting.GRAY + "Cooldown: " + TextFormatting.WHITE + 
               (KetsuryuganAbilityConfig.bloodPrison_cooldown / 20) + "s\n" +
               TextFormatting.GRAY + "Chakra: " + TextFormatting.BLUE + 
               (int)KetsuryuganAbilityConfig.bloodPrison_chakraCost + "\n" +
               TextFormatting.GOLD + "Can be reflected by Mirror Heaven and Earth\n" +
               TextFormatting.GREEN + "\u2713 No eye strain";
    }
}
