/*
 * Casts a genjutsu that pins the living entity in the caster's line of sight, damages it at
 * intervals, and later releases it. executeProcedure checks the helmet, cooldown, target and
 * chakra before it spends anything, then writes the victim's state into that entity's persistent
 * data and starts effects, XP and, for players, a breakout challenge. updateShacklingStakes must
 * be called each server tick for each marked entity; it reads that data to apply damage, snap the
 * entity back to its locked spot and end the effect. endShacklingStakes and forceBreakFree clear
 * the same keys, while the caster's last-use time lives in the caster's own data.
 */
package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.config.MSAbilityConfig;
import com.velralio.shinobiaddon.handler.AffectedEntityRegistry;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EyeStrainHandler;
import com.velralio.shinobiaddon.handler.dojutsuabilites.GenjutsuBreakoutHandler;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.sound.ShinobiAddonSounds;
import com.velralio.shinobiaddon.stats.GenjutsuXpHelper;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.Chakra;

/**
 * Shackling Stakes - Demonic Illusion Mangekyo ability.
 * Projects spectral stakes that pierce through the target's body,
 * preventing movement and dealing ongoing genjutsu damage.
 *
 * - Pins target in place (paralysis effect)
 * - Deals periodic damage over time
 * - Costs chakra once on activation
 * - Uses range raycasting to find target
 */
public class ShacklingStakesAbility {

    /**
     * Stored on the caster, not the victim, as the world time of the last successful cast; the
     * cooldown length is chosen only when it is read.
     */
    private static final String NBT_STAKES_COOLDOWN = "shackling_stakes_cooldown";

    // NBT tags for victim state
    private static final String NBT_STAKES_ACTIVE = "shackling_stakes_active";
    /**
     * Absolute world time at which the lock ends, not a count of ticks left.
     */
    private static final String NBT_STAKES_END_TIME = "shackling_stakes_end_time";
    private static final String NBT_STAKES_CASTER = "shackling_stakes_caster";
    private static final String NBT_STAKES_DAMAGE_PER_TICK = "shackling_stakes_damage";
    /**
     * Counts damage applications still owed, not game ticks; it can outlast the end time, so the
     * damage phase may continue after the lock is gone.
     */
    private static final String NBT_STAKES_TICKS_REMAINING = "shackling_stakes_ticks_remaining";
    /**
     * World time of the last damage application; set to the cast time, so the first hit lands one
     * damage interval after casting.
     */
    private static final String NBT_STAKES_LAST_DAMAGE_TIME = "shackling_stakes_last_damage";
    /**
     * The three lock keys are always written and removed together, so the presence of the X key
     * alone is used to mean a lock exists.
     */
    private static final String NBT_STAKES_LOCK_X = "shackling_stakes_lock_x";
    private static final String NBT_STAKES_LOCK_Y = "shackling_stakes_lock_y";
    private static final String NBT_STAKES_LOCK_Z = "shackling_stakes_lock_z";

    /**
     * One shared damage source, configured by the two chained calls, reused for every damage
     * application from this ability.
     */
    private static final DamageSource GENJUTSU_DAMAGE = new DamageSource("shackling_stakes").func_76348_h().func_82726_p();

    // ==================== Main Activation ====================

    public static void executeShacklingStakes(EntityPlayer player) {
        // Both are needed here because executeProcedure reads them back from the map and returns
        // silently if either is missing.
        if (player == null || player.field_70170_p == null) return;

        // Packs the player and world into a map so the same procedure can serve map-based callers;
        // executeProcedure casts the values, so "entity" must hold an EntityPlayer and "world" a
        // World.
        Map<String, Object> dependencies = new HashMap<>();
        dependencies.put("entity", player);
        dependencies.put("world", player.field_70170_p);
        executeProcedure(dependencies);
    }

    public static void executeProcedure(Map<String, Object> dependencies) {
        if (dependencies.get("entity") == null) return;
        if (dependencies.get("world") == null) return;
        EntityPlayer player = (EntityPlayer) dependencies.get("entity");
        World world = (World) dependencies.get("world");
        // Runs the cast on one side only, the one whose world flag is false, so the data writes,
        // chakra use and messages happen once.
        if (world.field_72995_K) return;

        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        // All helmet checks come before the cooldown, so a player without a usable Mangekyo gets
        // that message rather than a cooldown one.
        if (!canUseShacklingStakes(player, helmet)) return;

        boolean isEMS = ItemDynamicSharingan.hasEternalMangekyo(helmet);

        // Check cooldown
        if (isOnCooldown(player, isEMS)) {
            // Ticks are turned into whole seconds by integer division, so 59 ticks left shows as
            // 2s and anything under 20 shows as 0s.
            int remaining = getRemainingCooldown(player, isEMS);
            int seconds = remaining / 20;
            player.func_146105_b(new TextComponentString(
                TextFormatting.YELLOW + "Shackling Stakes on cooldown: " + seconds + "s remaining"
            ), true);
            return;
        }

        // Get range based on EMS
        double range = isEMS ? MSAbilityConfig.shacklingStakes_emsRange : MSAbilityConfig.shacklingStakes_range;
        
        // Raycast to find target
        EntityLivingBase target = getTargetEntity(player, range);

        // Each rejection up to the chakra check returns before any chakra, strain or cooldown is
        // spent, so a failed attempt costs nothing.
        if (target == null) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "No target in sight!"), true);
            return;
        }
        
        // Don't affect self
        if (target.equals(player)) return;

        // Determine chakra cost
        double chakraCost = isEMS ? MSAbilityConfig.shacklingStakes_emsChakraCost : MSAbilityConfig.shacklingStakes_chakraCost;

        // Check chakra
        if (Chakra.pathway(player).getAmount() < chakraCost) {
            // The cost is cast to int for display only; a cost of 12.5 shows as 12 while the full
            // value is compared.
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + "Not enough chakra! Need: " + (int) chakraCost
            ), true);
            return;
        }

        // Consume chakra
        Chakra.pathway(player).consume(chakraCost);

        // Apply eye strain
        EyeStrainHandler.applyStrain(
            player,
            helmet,
            MSAbilityConfig.shacklingStakes_eyeStrain,
            "Shackling Stakes"
        );

        // Set cooldown
        setCooldown(player);

        // Base duration and DoT values
        int duration = isEMS ? MSAbilityConfig.shacklingStakes_emsDuration : MSAbilityConfig.shacklingStakes_duration;
        // Damage count and damage per application are chosen separately from the lock duration, so
        // damage can keep running after the lock ends.
        int dotTicks = isEMS ? MSAbilityConfig.shacklingStakes_emsDotTicks : MSAbilityConfig.shacklingStakes_dotTicks;
        float damagePerTick = isEMS ? MSAbilityConfig.shacklingStakes_emsDamagePerTick : MSAbilityConfig.shacklingStakes_damagePerTick;

        // Apply resistance to duration and DoT
        float resistance = getTargetResistance(target);
        // Only the damage count is clamped to at least one; for example, 3 applications at
        // resistance 0.25 gives 0.75, which truncates to 0 and becomes 1, while 10 becomes 2.
        dotTicks = Math.max(1, (int) (dotTicks * resistance));
        // Duration has no lower clamp: 3 ticks at 0.25 becomes 0, so the end time equals the cast
        // time and updateShacklingStakes lifts the lock on its first pass.
        duration = (int) (duration * resistance);

        // Apply shackling stakes effect to target
        applyShacklingStakes(player, target, duration, dotTicks, damagePerTick);

        // Genjutsu XP
        GenjutsuXpHelper.awardCastXp(player, target, 1);

        // Trigger breakout challenge for player targets
        if (target instanceof EntityPlayerMP) {
            // Only player targets on the server get a challenge; a successful breakout is expected
            // to end the effect through forceBreakFree.
            GenjutsuBreakoutHandler.startBreakoutChallenge((EntityPlayerMP) target,
                isEMS ? "Eternal Shackling Stakes" : "Shackling Stakes", GenjutsuBreakoutHandler.TIER_STANDARD);
        }

        // Play activation effects
        playActivationEffects(player, target);

        // Notify player
        float totalDamage = dotTicks * damagePerTick;
        // The cast message goes to the action bar off (false), so it shows in chat, unlike the
        // rejection messages above.
        if (isEMS) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.LIGHT_PURPLE + "Demonic Illusion: Eternal Shackling Stakes!"
            ), false);
        } else {
            // totalDamage above uses the resisted count, so 4 applications of 2.5 report 10 total
            // even if the target dies or breaks free sooner.
            player.func_146105_b(new TextComponentString(
                TextFormatting.DARK_PURPLE + "Demonic Illusion: Shackling Stakes!"
            ), false);
        }

        // Report the impalement to the caster
        player.func_145747_a(new TextComponentString(
            TextFormatting.GRAY + target.func_70005_c_() + " is impaled! (" +
            (int) totalDamage + " total damage over " + dotTicks + " ticks)"
        ));
    }

    // ==================== Validation ====================

    private static boolean canUseShacklingStakes(EntityPlayer player, ItemStack helmet) {
        // The checks run in order and the first failure decides the message, so a blinded helmet
        // reports blindness before any Mangekyo level or active check.
        if (helmet.func_77973_b() != ItemDynamicSharingan.helmet) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + "You need Mangekyo Sharingan to use Shackling Stakes!"
            ), true);
            return false;
        }

        if (EyeStrainHandler.isBlinded(helmet)) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.DARK_GRAY + "Your blinded Sharingan cannot cast genjutsu..."
            ), true);
            return false;
        }

        // Mangekyo level is checked before the active flag, so an inactive helmet at too low a
        // level gets the level message.
        if (!ItemDynamicSharingan.isMangekyoLevel(helmet)) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + "You must activate your Mangekyo Sharingan first!"
            ), true);
            return false;
        }

        if (!ItemDynamicSharingan.isActive(helmet)) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + "You must activate your Sharingan first!"
            ), true);
            return false;
        }

        return true;
    }

    // ==================== Targeting ====================

    /**
     * Find the entity the player is looking at using ray tracing.
     * Blocks are traced first so that only entities closer than the
     * first block hit can be targeted.
     */
    private static EntityLivingBase getTargetEntity(EntityPlayer player, double range) {
        // Eye position and look direction are taken at partial tick 1.0; endPos is the point range
        // blocks along the look vector, and both ray tests use this same segment.
        Vec3d eyePos = player.func_174824_e(1.0f);
        Vec3d lookVec = player.func_70676_i(1.0f);
        Vec3d endPos = eyePos.func_72441_c(
            lookVec.field_72450_a * range,
            lookVec.field_72448_b * range,
            lookVec.field_72449_c * range
        );

        // ==================== Block Check ====================
        RayTraceResult blockResult = player.field_70170_p.func_147447_a(
            eyePos, endPos, false, true, false
        );
        // With no block hit the full range is the limit; otherwise the distance to the hit point
        // becomes the cutoff, so entities behind a wall are skipped.
        double blockDist = range;
        if (blockResult != null) {
            // For example, with range 20 and a wall hit 7 blocks away, only entities whose box the
            // ray enters within 7 blocks can be chosen.
            blockDist = blockResult.field_72307_f.func_72438_d(eyePos);
        }

        // ==================== Entity Check ====================
        // Only target entities closer than the block hit
        AxisAlignedBB searchBox = player.func_174813_aQ()
            .func_72321_a(lookVec.field_72450_a * range, lookVec.field_72448_b * range, lookVec.field_72449_c * range)
            .func_186662_g(1.0);

        // Starting closestDist at the block distance makes the wall the default nearest hit, so a
        // null result means nothing living was in front of it.
        EntityLivingBase closestEntity = null;
        double closestDist = blockDist;

        // The box grows only along the look direction and then by 1 on every side, keeping the
        // entity query near the ray instead of a cube around the player.
        List<Entity> entities = player.field_70170_p.func_72839_b(
            player, searchBox
        );

        for (Entity entity : entities) {
            if (!(entity instanceof EntityLivingBase)) continue;

            // Each box is widened by 0.3 before the ray test so thin or fast targets are easier to
            // hit; distance is measured to where the ray enters this widened box.
            AxisAlignedBB entityBox = entity.func_174813_aQ().func_186662_g(0.3);
            RayTraceResult entityResult = entityBox.func_72327_a(eyePos, endPos);

            if (entityResult != null) {
                double dist = eyePos.func_72438_d(entityResult.field_72307_f);
                // Strictly less than keeps the first entity found when two are hit at exactly the
                // same distance.
                if (dist < closestDist) {
                    closestDist = dist;
                    closestEntity = (EntityLivingBase) entity;
                }
            }
        }

        return closestEntity;
    }

    /**
     * Get genjutsu resistance multiplier - stronger sharingan = shorter/weaker effect.
     * - No Sharingan or form 0 = 1.0 (full effect)
     * - Other forms = 0.75
     * - Form 2 = 0.5
     * - EMS = 0.25
     */
    private static float getTargetResistance(EntityLivingBase target) {
        // The multiplier scales both duration and damage count in executeProcedure, so a lower
        // value means a shorter, weaker effect.
        if (!(target instanceof EntityPlayer)) {
            return 1.0f; // Non-players have no resistance
        }

        EntityPlayer targetPlayer = (EntityPlayer) target;
        ItemStack targetHelmet = DojutsuSlotHelper.getActiveDojutsuHelmet(targetPlayer);

        // A missing or non-Sharingan dojutsu helmet gives the full effect, the same as a
        // non-player.
        if (targetHelmet.func_190926_b() || targetHelmet.func_77973_b() != ItemDynamicSharingan.helmet) {
            return 1.0f; // No dojutsu = full effect
        }

        // Check if EMS (hardest to affect)
        if (ItemDynamicSharingan.hasEternalMangekyo(targetHelmet)) {
            // Eternal Mangekyo is tested before the form, so such a helmet returns 0.25 whatever
            // form it reports.
            return 0.25f; // 75% resistance
        }

        // Check sharingan form
        int form = ItemDynamicSharingan.getSharinganForm(targetHelmet);
        // Form 0 gives 1.0, form 2 gives 0.5, and any other value, negative ones included, falls
        // to 0.75.
        if (form == 2) {
            return 0.5f; // 50% resistance
        } else if (form != 0) {
            return 0.75f; // 25% resistance
        }

        return 1.0f; // Form 0 = full effect
    }

    // ==================== Effect Application ====================

    /**
     * Apply shackling stakes effect to target.
     */
    public static void applyShacklingStakes(EntityLivingBase caster, EntityLivingBase target,
                                            int duration, int dotTicks, float damagePerTick) {
        // All victim state lives in the entity's persistent data, so it is visible to
        // updateShacklingStakes each tick and is overwritten by a second cast.
        NBTTagCompound targetData = target.getEntityData();

        targetData.func_74757_a(NBT_STAKES_ACTIVE, true);
        // The end time uses the caster's world clock; caster and target are in the same world
        // here, so a duration of 100 cast at 5000 ends at 5100.
        targetData.func_74772_a(NBT_STAKES_END_TIME, caster.field_70170_p.func_82737_E() + duration);
        // The caster UUID is stored under this name with Most and Least suffixes, which is why
        // endShacklingStakes removes those two keys.
        targetData.func_186854_a(NBT_STAKES_CASTER, caster.func_110124_au());
        targetData.func_74776_a(NBT_STAKES_DAMAGE_PER_TICK, damagePerTick);
        targetData.func_74768_a(NBT_STAKES_TICKS_REMAINING, dotTicks);
        targetData.func_74772_a(NBT_STAKES_LAST_DAMAGE_TIME, caster.field_70170_p.func_82737_E());
        // The lock point is the target's position at cast time; enforcePosition pulls it back here
        // for as long as the lock lasts.
        targetData.func_74780_a(NBT_STAKES_LOCK_X, target.field_70165_t);
        targetData.func_74780_a(NBT_STAKES_LOCK_Y, target.field_70163_u);
        targetData.func_74780_a(NBT_STAKES_LOCK_Z, target.field_70161_v);
        // Marking the entity in the registry is how it gets picked up for the per-tick update.
        AffectedEntityRegistry.mark(target);

        // Apply paralysis effects (slowness and blindness)
        target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, duration + 10, 255, false, false));
        // The first effect outlasts the lock by 10 ticks at the highest amplifier; the second
        // lasts half the duration, so 100 gives 110 and 50 ticks, though both are removed early
        // when the lock ends.
        target.func_70690_d(new PotionEffect(MobEffects.field_76440_q, duration / 2, 0, false, false));

        if (target instanceof EntityPlayer) {
            ((EntityPlayer) target).func_146105_b(new TextComponentString(
                TextFormatting.DARK_RED + "Stakes pierce through your body! You can't move!"
            ), false);
        }
    }

    // ==================== Ticker Integration ====================

    /**
     * Called every tick - handles damage over time and position locking.
     */
    public static void updateShacklingStakes(EntityLivingBase entity) {
        // Only the server side runs damage and locking, matching where applyShacklingStakes wrote
        // the state.
        if (entity.field_70170_p.field_72995_K) return;

        NBTTagCompound entityData = entity.getEntityData();

        // Entities never hit, or already ended, return here; endShacklingStakes sets this flag to
        // false rather than removing it.
        if (!entityData.func_74767_n(NBT_STAKES_ACTIVE)) return;

        long currentTime = entity.field_70170_p.func_82737_E();
        long endTime = entityData.func_74763_f(NBT_STAKES_END_TIME);
        long lastDamage = entityData.func_74763_f(NBT_STAKES_LAST_DAMAGE_TIME);
        // ticksRemaining holds the value from before this tick's damage, so the expiry check below
        // still sees 1 on the tick that lowers it to 0, and ending happens on the next call.
        int ticksRemaining = entityData.func_74762_e(NBT_STAKES_TICKS_REMAINING);

        // Check if it's time for damage tick
        if (ticksRemaining > 0 && (currentTime - lastDamage) >= MSAbilityConfig.shacklingStakes_damageInterval) {
            // For example, with an interval of 20 and a last damage at 100, damage lands at world
            // time 120 or later, and the next one 20 ticks after that.
            float damage = entityData.func_74760_g(NBT_STAKES_DAMAGE_PER_TICK);

            // Apply damage (genjutsu bypasses armor)
            entity.func_70097_a(GENJUTSU_DAMAGE, damage);

            // The counter and timestamp are written after damage is dealt, so every hit counted is
            // a hit applied at this time.
            entityData.func_74768_a(NBT_STAKES_TICKS_REMAINING, ticksRemaining - 1);
            entityData.func_74772_a(NBT_STAKES_LAST_DAMAGE_TIME, currentTime);

            // Visual effect
            playDamageTick(entity);

            // The shown count subtracts one because the local variable still holds the value from
            // before this hit.
            if (entity instanceof EntityPlayer) {
                ((EntityPlayer) entity).func_146105_b(new TextComponentString(
                    TextFormatting.RED + "The stakes twist deeper... (" + (ticksRemaining - 1) + " remaining)"
                ), true);
            }
        }

        // Position locking (keep target in place)
        if (currentTime < endTime) {
            // Locking runs only before the end time; after it, the lock keys are removed below, so
            // later calls would find no lock anyway.
            enforcePosition(entity, entityData);
        }

        // Check for expiration
        if (currentTime >= endTime && ticksRemaining <= 0) {
            // Full cleanup waits for both the time limit and the last damage; whichever comes
            // later decides when the entity is freed.
            endShacklingStakes(entity);
        } else if (currentTime >= endTime) {
            // Duration expired but DoT still running - clear position lock
            entityData.func_82580_o(NBT_STAKES_LOCK_X);
            entityData.func_82580_o(NBT_STAKES_LOCK_Y);
            entityData.func_82580_o(NBT_STAKES_LOCK_Z);

            // Remove paralysis effects
            entity.func_184589_d(MobEffects.field_76421_d);
            entity.func_184589_d(MobEffects.field_76440_q);
        }
    }

    /**
     * Enforce position lock - prevent target from moving.
     */
    private static void enforcePosition(EntityLivingBase entity, NBTTagCompound entityData) {
        // Returns when the lock has been cleared, so the damage-only phase never teleports.
        if (!entityData.func_74764_b(NBT_STAKES_LOCK_X)) return;

        // Reading a missing double would give 0, which is why the key check above must come first.
        double lockX = entityData.func_74769_h(NBT_STAKES_LOCK_X);
        double lockY = entityData.func_74769_h(NBT_STAKES_LOCK_Y);
        double lockZ = entityData.func_74769_h(NBT_STAKES_LOCK_Z);

        // Calculate movement distance
        double distMoved = entity.func_70011_f(lockX, lockY, lockZ);

        // If moved significantly, teleport back
        if (distMoved > 0.1) {
            // Movement up to 0.1 blocks is tolerated; beyond that the entity is placed back
            // exactly on the lock point.
            entity.func_70634_a(lockX, lockY, lockZ);
            // Motion is cleared as well so the entity does not keep its velocity and drift off
            // again on the next tick.
            entity.field_70159_w = 0;
            entity.field_70181_x = 0;
            entity.field_70179_y = 0;
        }
    }

    /**
     * End the shackling stakes effect.
     */
    public static void endShacklingStakes(EntityLivingBase entity) {
        // Ending runs only on the server, matching where the state was written and where it is
        // ticked.
        if (entity.field_70170_p.field_72995_K) return;

        NBTTagCompound entityData = entity.getEntityData();

        // The flag check makes ending idempotent, so a second call does not replay release
        // effects, messages or the challenge cancel.
        if (!entityData.func_74767_n(NBT_STAKES_ACTIVE)) return;

        // Clear all NBT
        entityData.func_74757_a(NBT_STAKES_ACTIVE, false);
        entityData.func_82580_o(NBT_STAKES_END_TIME);
        // These two suffixed keys hold the caster UUID written by applyShacklingStakes; removing
        // only the bare name would leave them behind.
        entityData.func_82580_o(NBT_STAKES_CASTER + "Most");
        entityData.func_82580_o(NBT_STAKES_CASTER + "Least");
        entityData.func_82580_o(NBT_STAKES_DAMAGE_PER_TICK);
        entityData.func_82580_o(NBT_STAKES_TICKS_REMAINING);
        entityData.func_82580_o(NBT_STAKES_LAST_DAMAGE_TIME);
        entityData.func_82580_o(NBT_STAKES_LOCK_X);
        entityData.func_82580_o(NBT_STAKES_LOCK_Y);
        entityData.func_82580_o(NBT_STAKES_LOCK_Z);

        // Remove paralysis effects
        entity.func_184589_d(MobEffects.field_76421_d);
        // Both effects are removed outright, including any from other sources, not only the ones
        // this ability applied.
        entity.func_184589_d(MobEffects.field_76440_q);

        // Clear breakout challenge if player
        if (entity instanceof EntityPlayerMP) {
            // Cancelling the challenge here keeps a breakout prompt from outliving the effect when
            // it ends on its own.
            GenjutsuBreakoutHandler.cancelChallenge((EntityPlayerMP) entity);
        }

        // Visual effect
        playReleaseEffects(entity);

        if (entity instanceof EntityPlayer) {
            ((EntityPlayer) entity).func_146105_b(new TextComponentString(
                TextFormatting.GREEN + "The illusory stakes fade... you are free."
            ), true);
        }
    }

    /**
     * Force end the effect (e.g., from successful breakout).
     */
    public static void forceBreakFree(EntityLivingBase entity) {
        // The active check here only skips the call; endShacklingStakes applies its own side and
        // flag checks too.
        if (entity.getEntityData().func_74767_n(NBT_STAKES_ACTIVE)) {
            endShacklingStakes(entity);
        }
    }

    // ==================== Cooldown ====================

    private static boolean isOnCooldown(EntityPlayer player, boolean isEMS) {
        // A missing key reads as 0, so a player who has never cast is on cooldown only while the
        // world's total time is below the cooldown length.
        long lastUse = player.getEntityData().func_74763_f(NBT_STAKES_COOLDOWN);
        long currentTime = player.field_70170_p.func_82737_E();
        int cooldown = isEMS ? MSAbilityConfig.shacklingStakes_emsCooldown
                            : MSAbilityConfig.shacklingStakes_cooldown;
        // The length depends on the caster's current helmet, so gaining Eternal Mangekyo after a
        // cast switches which length applies.
        return (currentTime - lastUse) < cooldown;
    }

    private static int getRemainingCooldown(EntityPlayer player, boolean isEMS) {
        long lastUse = player.getEntityData().func_74763_f(NBT_STAKES_COOLDOWN);
        long currentTime = player.field_70170_p.func_82737_E();
        long elapsed = currentTime - lastUse;
        int cooldown = isEMS ? MSAbilityConfig.shacklingStakes_emsCooldown
                            : MSAbilityConfig.shacklingStakes_cooldown;
        // For example, a cooldown of 600 with 150 ticks elapsed leaves 450 ticks, shown as 22s;
        // the max keeps the result from going negative.
        return Math.max(0, cooldown - (int) elapsed);
    }

    private static void setCooldown(EntityPlayer player) {
        // Called only after every check has passed and chakra is spent, so rejected casts never
        // reset the timer.
        player.getEntityData().func_74772_a(NBT_STAKES_COOLDOWN, player.field_70170_p.func_82737_E());
    }

    // ==================== VFX ====================

    private static void playActivationEffects(EntityPlayer caster, EntityLivingBase target) {
        // All particles and sounds need a server world to send from; on any other world this
        // method does nothing.
        if (caster.field_70170_p instanceof WorldServer) {
            WorldServer world = (WorldServer) caster.field_70170_p;
            
            // Spectral stakes impaling effect
            for (int i = 0; i < 8; i++) {
                // Eight columns at 45-degree steps on a 0.6-block circle around the target, each
                // rising in 0.2 steps to half a block above its height; a 1.8-tall target gets 12
                // particles per column.
                double angle = (i / 8.0) * Math.PI * 2;
                double x = target.field_70165_t + Math.cos(angle) * 0.6;
                double z = target.field_70161_v + Math.sin(angle) * 0.6;
                
                for (double y = 0; y < target.field_70131_O + 0.5; y += 0.2) {
                    world.func_175739_a(EnumParticleTypes.REDSTONE, x, target.field_70163_u + y, z,
                        1, 0.02, 0.02, 0.02, 0, new int[0]);
                }
            }
            
            // Impact burst
            world.func_175739_a(EnumParticleTypes.DAMAGE_INDICATOR,
                target.field_70165_t, target.field_70163_u + target.field_70131_O / 2, target.field_70161_v,
                8, 0.3, 0.3, 0.3, 0.1, new int[0]);
            
            // Activation sounds
            world.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
                SoundEvents.field_187800_eb,
                SoundCategory.PLAYERS, 1.0f, 0.5f);
            // The genjutsu sound plays at the caster's position while the other two play at the
            // target, so both ends of the cast are heard.
            world.func_184133_a(null, caster.func_180425_c(),
                ShinobiAddonSounds.GENJUTSU,
                SoundCategory.PLAYERS, 0.9f, 1.0f);
            
            world.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
                SoundEvents.field_187692_g,
                SoundCategory.PLAYERS, 0.5f, 1.5f);
        }
    }

    /**
     * Played once per damage application from updateShacklingStakes, not on every tick.
     */
    private static void playDamageTick(EntityLivingBase entity) {
        if (entity.field_70170_p instanceof WorldServer) {
            WorldServer world = (WorldServer) entity.field_70170_p;
            
            // Damage indicator
            world.func_175739_a(EnumParticleTypes.DAMAGE_INDICATOR,
                entity.field_70165_t, entity.field_70163_u + entity.field_70131_O / 2, entity.field_70161_v,
                5, 0.2, 0.2, 0.2, 0.05, new int[0]);
            
            // Red mist
            for (int i = 0; i < 4; i++) {
                // The four mist points use random angles and heights, so each hit looks different,
                // unlike the fixed ring at activation.
                double angle = Math.random() * Math.PI * 2;
                double x = entity.field_70165_t + Math.cos(angle) * 0.5;
                double z = entity.field_70161_v + Math.sin(angle) * 0.5;
                world.func_175739_a(EnumParticleTypes.REDSTONE, x,
                    entity.field_70163_u + Math.random() * entity.field_70131_O, z, 2, 0.1, 0.1, 0.1, 0, new int[0]);
            }
            
            world.func_184148_a(null, entity.field_70165_t, entity.field_70163_u, entity.field_70161_v,
                SoundEvents.field_187800_eb,
                SoundCategory.PLAYERS, 0.6f, 0.8f);
        }
    }

    /**
     * Reached only through endShacklingStakes after its active check, so the release effects play
     * once per ended effect.
     */
    private static void playReleaseEffects(EntityLivingBase entity) {
        if (entity.field_70170_p instanceof WorldServer) {
            WorldServer world = (WorldServer) entity.field_70170_p;
            
            // Stakes dissolving
            for (int i = 0; i < 8; i++) {
                // Same 8-point, 0.6-radius ring as activation, but one smoke burst per point at
                // mid-height instead of a column.
                double angle = (i / 8.0) * Math.PI * 2;
                double x = entity.field_70165_t + Math.cos(angle) * 0.6;
                double z = entity.field_70161_v + Math.sin(angle) * 0.6;
                world.func_175739_a(EnumParticleTypes.SMOKE_NORMAL, x,
                    entity.field_70163_u + entity.field_70131_O / 2, z, 5, 0.1, 0.3, 0.1, 0.02, new int[0]);
            }
            
            // Freedom burst
            world.func_175739_a(EnumParticleTypes.SPELL_MOB,
                entity.field_70165_t, entity.field_70163_u + entity.field_70131_O / 2, entity.field_70161_v,
                15, 0.4, 0.4, 0.4, 0, new int[0]);
            
            world.func_184148_a(null, entity.field_70165_t, entity.field_70163_u, entity.field_70161_v,
                SoundEvents.field_187561_bM,
                SoundCategory.PLAYERS, 0.6f, 1.2f);
        }
    }

    // ==================== Status Checks ====================

    /**
     * Check if entity is affected by shackling stakes.
     */
    public static boolean isAffectedByShacklingStakes(EntityLivingBase entity) {
        // Reads the active flag only; a missing flag reads as false, so entities never hit report
        // false.
        return entity.getEntityData().func_74767_n(NBT_STAKES_ACTIVE);
    }

    /**
     * Get remaining damage ticks.
     */
    public static int getRemainingDamageTicks(EntityLivingBase entity) {
        // Returns 0 for inactive entities even if a stale count remained; while active, the count
        // can stay above 0 after the lock has ended.
        if (!isAffectedByShacklingStakes(entity)) return 0;
        return entity.getEntityData().func_74762_e(NBT_STAKES_TICKS_REMAINING);
    }

    /**
     * Get the caster of the shackling stakes.
     */
    public static UUID getCaster(EntityLivingBase entity) {
        // Null means no active effect; while active, this reads the UUID written by
        // applyShacklingStakes under the same name.
        if (!isAffectedByShacklingStakes(entity)) return null;
        return entity.getEntityData().func_186857_a(NBT_STAKES_CASTER);
    }
}
