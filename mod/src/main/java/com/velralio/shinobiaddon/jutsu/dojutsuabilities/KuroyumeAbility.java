package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.config.MSAbilityConfig;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EMSAbilityRegistry;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EyeStrainHandler;
import com.velralio.shinobiaddon.handler.dojutsuabilites.GenjutsuBreakoutHandler;
import com.velralio.shinobiaddon.handler.dojutsuabilites.KuroyumeGenjutsuHandler;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.stats.GenjutsuXpHelper;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import java.util.List;
import java.util.UUID;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.Chakra;

/**
 * Kuroyume - Mangekyo Sharingan genjutsu ability
 *
 * REQUIREMENTS:
 * - Active Mangekyo Sharingan owned by the caster
 * - Must have ability access via EMSAbilityRegistry
 *
 * FUNCTION:
 * - Traps a target found through eye contact in a genjutsu
 * - Target players get a break-out challenge
 * - Stores a damage percent on the target
 * - Caster takes eye strain
 *
 * EMS VERSION:
 * - "Eternal Kuroyume" - uses the EMS config values and extra effects
 */
public class KuroyumeAbility {

    private static final String ABILITY_NAME = "Kuroyume";

    // NBT Keys
    public static final String NBT_KUROYUME_ACTIVE = "kuroyume_active";
    public static final String NBT_KUROYUME_CASTER = "kuroyume_caster_uuid";
    public static final String NBT_KUROYUME_END_TIME = "kuroyume_end_time";
    public static final String NBT_KUROYUME_IS_EMS = "kuroyume_is_ems";

    /**
     * Get power multiplier from player NBT (defaults to 1 when unset)
     */
    private static float getPowerMultiplier(EntityPlayer player) {
        // getFloat yields 0 for a missing key, so an unset multiplier reads as 1. A stored 0 also
        // becomes 1, which keeps the cooldown division below from dividing by zero.
        float powerNBT = player.getEntityData().func_74760_g("sharingan_power_multiplier");
        return powerNBT == 0 ? 1.0f : powerNBT;
    }

    /**
     * Execute Kuroyume ability
     *
     * Flow:
     * 1. Validate requirements (Sharingan form, ability access, cooldown)
     * 2. Get target through maximum range eye contact
     * 3. Consume chakra and set cooldown
     * 4. Apply Kuroyume to target
     * 5. Play visual effects
     * 6. Apply eye strain to caster
     *
     * @param caster The ninja using Kuroyume
     */
    public static void executeKuroyume(EntityPlayer caster) {
        if (caster == null || caster.field_70170_p == null) return;

        World world = caster.field_70170_p;
        // Nothing runs on the client. Chakra, cooldown and NBT changes happen only on the server.
        if (world.field_72995_K) return; // Server-side only

        // Get power multiplier
        float power = getPowerMultiplier(caster);

        // Get active helmet
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(caster);

        // The helmet must pass validation before any helper reads EMS state or form from it.
        if (!canUseKuroyume(caster, helmet)) return;

        // Check if this is an EMS (Eternal Mangekyo)
        boolean isEMS = ItemDynamicSharingan.hasEternalMangekyo(helmet);

        // Check cooldown - power reduces cooldown (higher power = shorter cooldown)
        int cooldownDuration = isEMS ? MSAbilityConfig.kuroyume_emsCooldown : MSAbilityConfig.kuroyume_cooldown;
        // Power divides the cooldown. A 600-tick cooldown at power 2 becomes 300 ticks, and power
        // below 1 lengthens it. The int cast truncates.
        int powerReducedCooldown = (int) (cooldownDuration / power);

        long currentTime = world.func_82737_E();
        // With no stored value this reads 0, so the first check compares the cooldown against the
        // full world time.
        long lastUse = caster.getEntityData().func_74763_f("kuroyume_cooldown");
        if (currentTime - lastUse < powerReducedCooldown) {
            // Ticks are converted to whole seconds by truncation. With a 300-tick cooldown and 250
            // ticks elapsed, this shows 2s, and it shows 0s during the final second.
            long remaining = (powerReducedCooldown - (currentTime - lastUse)) / 20;
            caster.func_146105_b(new TextComponentString(TextFormatting.YELLOW + ABILITY_NAME + " is on cooldown! (" + remaining + "s)"), true);
            return;
        }

        // Check chakra
        double chakraCost = isEMS ? MSAbilityConfig.kuroyume_emsChakraCost : MSAbilityConfig.kuroyume_chakraCost;
        // Chakra is only checked here. It is consumed later, after a valid target is found, so a
        // failed cast costs no chakra and starts no cooldown.
        if (Chakra.pathway(caster).getAmount() < chakraCost) {
            caster.func_146105_b(new TextComponentString(TextFormatting.RED + "Not enough chakra! Need " + (int)chakraCost + " chakra."), true);
            return;
        }

        // Get target through eye contact at maximum range - power increases range
        double baseRange = isEMS ? MSAbilityConfig.kuroyume_emsRange : MSAbilityConfig.kuroyume_range;
        // Range grows linearly with power. A range of 16 at power 1.5 searches 24 blocks.
        double powerScaledRange = baseRange * power;
        EntityLivingBase target = findTargetThroughEyeContact(caster, world, powerScaledRange);
        if (target == null) {
            caster.func_146105_b(new TextComponentString(TextFormatting.RED + ABILITY_NAME + " requires direct eye contact!"), true);
            return;
        }

        // Check if target is already under Kuroyume
        if (isUnderKuroyume(target)) {
            caster.func_146105_b(new TextComponentString(TextFormatting.YELLOW + "Target is already trapped in " + ABILITY_NAME + "!"), true);
            return;
        }

        // Check if target can be affected by genjutsu
        if (!canBeAffectedByGenjutsu(target)) {
            caster.func_146105_b(new TextComponentString(TextFormatting.RED + "Target is immune to genjutsu!"), true);
            return;
        }

        // Consume chakra
        Chakra.pathway(caster).consume(chakraCost);
        // The cooldown is stamped only once every target check has passed, in the same step as the
        // chakra cost.
        caster.getEntityData().func_74772_a("kuroyume_cooldown", currentTime);

        // Calculate duration - power increases duration
        int baseDuration = isEMS ? MSAbilityConfig.kuroyume_emsDuration : MSAbilityConfig.kuroyume_duration;
        // Power scales the duration before the level and Sharingan adjustments, so the clamp
        // limits the final value, not this one.
        int powerScaledDuration = (int) (baseDuration * power);
        int duration = calculateGenjutsuDuration(caster, target, powerScaledDuration);

        // Calculate damage percent - power increases damage
        float baseDamagePercent = isEMS ? MSAbilityConfig.kuroyume_emsDamagePercent : MSAbilityConfig.kuroyume_damagePercent;
        // The damage percent grows linearly with power. It is only stored on the target here.
        float damagePercent = baseDamagePercent * power;

        // Apply Kuroyume effect to target
        applyKuroyume(target, caster, duration, isEMS, damagePercent);

        // Award Genjutsu XP
        GenjutsuXpHelper.awardCastXp(caster, target, 1);

        // Start break-out challenge for the player
        if (target instanceof EntityPlayerMP) {
            // Only server-side players get a challenge. Other living targets just carry the NBT
            // and handler state.
            GenjutsuBreakoutHandler.startBreakoutChallenge((EntityPlayerMP) target, isEMS ? "Eternal " + ABILITY_NAME : ABILITY_NAME, GenjutsuBreakoutHandler.TIER_STANDARD);
        }

        // Notify caster
        if (isEMS) {
            caster.func_146105_b(new TextComponentString(TextFormatting.DARK_PURPLE + "" + TextFormatting.BOLD + "ETERNAL " + ABILITY_NAME + ": Abyss of Nightmares!"), true);
        } else {
            caster.func_146105_b(new TextComponentString(TextFormatting.DARK_PURPLE + ABILITY_NAME + "!"), true);
        }

        // Play effects
        playKuroyumeEffects(caster, target, isEMS);

        // Apply eye strain to caster
        EyeStrainHandler.applyStrain(caster, helmet, MSAbilityConfig.kuroyume_eyeStrain, ABILITY_NAME);
    }

    /**
     * Check if the caster can use Kuroyume
     * Requires Mangekyo level
     */
    private static boolean canUseKuroyume(EntityPlayer caster, ItemStack helmet) {
        // The item check comes first so every later check receives a Dynamic Sharingan stack. Each
        // failure sends its own message and stops the cast.
        if (helmet.func_190926_b() || helmet.func_77973_b() != ShinobiAddonItems.DYNAMIC_SHARINGAN.helmet) {
            caster.func_146105_b(new TextComponentString(TextFormatting.RED + "You need a Mangekyo Sharingan to use " + ABILITY_NAME + "!"), true);
            return false;
        }
        // Cannot use blinded eyes
        if (EyeStrainHandler.isBlinded(helmet)) {
            caster.func_146105_b(new TextComponentString(TextFormatting.DARK_GRAY + "Your blinded Sharingan cannot use " + ABILITY_NAME + "..."), true);
            return false;
        }
        // Must be at Mangekyo level
        if (!ItemDynamicSharingan.isMangekyoLevel(helmet)) {
            caster.func_146105_b(new TextComponentString(TextFormatting.RED + "You must activate your Mangekyo Sharingan first!"), true);
            return false;
        }
        if (!EMSAbilityRegistry.hasAbilityAccess(helmet, "kuroyume")) {
            caster.func_146105_b(new TextComponentString(TextFormatting.RED + "You don't have access to Kuroyume!"), true);
            return false;
        }
        // Active state and ownership are checked last, after level and access.
        return validateOwnershipAndActive(caster, helmet);
    }

    /**
     * Validate eye ownership and active state
     */
    private static boolean validateOwnershipAndActive(EntityPlayer caster, ItemStack helmet) {
        if (!ItemDynamicSharingan.isActive(helmet)) {
            caster.func_146105_b(new TextComponentString(TextFormatting.RED + "You must activate your Sharingan first!"), true);
            return false;
        }
        if (!EyeStrainHandler.checkOwnership(helmet, caster)) {
            caster.func_146105_b(new TextComponentString(TextFormatting.DARK_RED + "These foreign eyes resist your command..."), true);
            return false;
        }
        return true;
    }

    /**
     * Apply Kuroyume effect to target
     */
    public static void applyKuroyume(EntityLivingBase target, EntityLivingBase caster, int duration, boolean isEMS, float damagePercent) {
        NBTTagCompound data = target.getEntityData();
        // State lives both in entity NBT and in KuroyumeGenjutsuHandler. breakKuroyume clears
        // both, so the two writes must stay paired.
        data.func_74757_a(NBT_KUROYUME_ACTIVE, true);
        data.func_186854_a(NBT_KUROYUME_CASTER, caster.func_110124_au());
        // The end time is an absolute world time, the target's current world time plus the
        // duration in ticks.
        data.func_74772_a(NBT_KUROYUME_END_TIME, target.field_70170_p.func_82737_E() + duration);
        data.func_74757_a(NBT_KUROYUME_IS_EMS, isEMS);
        // Store the damage percent
        data.func_74776_a("kuroyume_damage_percent", damagePercent);

        // Register with KuroyumeGenjutsuHandler
        KuroyumeGenjutsuHandler.applyKuroyume(target, caster, duration);

        // Notify target player
        if (target instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) target;
            if (isEMS) {
                player.func_146105_b(new TextComponentString(TextFormatting.DARK_RED + "" + TextFormatting.BOLD + "*** ETERNAL KUROYUME ***"), false);
                player.func_146105_b(new TextComponentString(TextFormatting.DARK_PURPLE + "You sink into an endless abyss of nightmares..."), false);
            } else {
                player.func_146105_b(new TextComponentString(TextFormatting.DARK_RED + "" + TextFormatting.BOLD + "*** KUROYUME ***"), false);
                player.func_146105_b(new TextComponentString(TextFormatting.DARK_PURPLE + "You are trapped in the Black Dream!"), false);
            }
        }
    }

    /**
     * Find target through eye contact at ability range
     */
    private static EntityLivingBase findTargetThroughEyeContact(EntityPlayer caster, World world, double range) {
        Vec3d eyePos = caster.func_174824_e(1.0f);
        Vec3d lookVec = caster.func_70040_Z();

        // The cube is only a coarse prefilter. The cone test and the distance test below make the
        // actual choice.
        AxisAlignedBB searchBox = new AxisAlignedBB(
                eyePos.field_72450_a - range, eyePos.field_72448_b - range, eyePos.field_72449_c - range,
                eyePos.field_72450_a + range, eyePos.field_72448_b + range, eyePos.field_72449_c + range
        );

        EntityLivingBase closestTarget = null;
        // Starting at range + 1 means only entities closer than that to the caster can win.
        // Corners of the cubic box reach further, up to about range times 1.73, and are dropped
        // here.
        double closestDistance = range + 1;

        List<EntityLivingBase> entities = world.func_175647_a(EntityLivingBase.class, searchBox,
                e -> e != caster && !e.field_70128_L);

        for (EntityLivingBase entity : entities) {
            Vec3d toEntity = entity.func_174824_e(1.0f).func_178788_d(eyePos).func_72432_b();
            double dot = lookVec.func_72430_b(toEntity);

            // Both vectors are unit length, so the dot product is the cosine of the angle off the
            // look direction. Above 0.9 means within roughly 26 degrees of where the caster is
            // looking. A block between the two eyes breaks the contact.
            if (dot > 0.9 && caster.func_70685_l(entity)) {
                double distance = caster.func_70032_d(entity);
                if (distance < closestDistance) {
                    closestDistance = distance;
                    closestTarget = entity;
                }
            }
        }

        return closestTarget;
    }

    /**
     * Check if target can be affected by genjutsu
     */
    private static boolean canBeAffectedByGenjutsu(EntityLivingBase target) {
        if (target.func_70662_br()) return false;
        return true;
    }

    /**
     * Calculate genjutsu duration based on relative levels and target's Sharingan state
     */
    private static int calculateGenjutsuDuration(EntityPlayer caster, EntityLivingBase target, int baseDuration) {
        // Worked example: base 200, caster level 10 gives 250, target level 10 gives 220, and a
        // target Mangekyo gives 66, before the clamp.
        int duration = baseDuration;

        // Level difference affects duration
        duration += caster.field_71068_ca * 5; // +5 ticks per caster level

        if (target instanceof EntityPlayer) {
            EntityPlayer targetPlayer = (EntityPlayer) target;
            // This can push the duration to zero or below. The clamp at the end raises it back to
            // the configured minimum.
            duration -= targetPlayer.field_71068_ca * 3;

            // Sharingan reduces duration based on form
            ItemStack targetHelmet = DojutsuSlotHelper.getActiveDojutsuHelmet(targetPlayer);
            if (!targetHelmet.func_190926_b() && targetHelmet.func_77973_b() == ShinobiAddonItems.DYNAMIC_SHARINGAN.helmet) {
                int targetForm = ItemDynamicSharingan.getSharinganForm(targetHelmet);
                if (targetForm == 3) { // Mangekyo
                    duration = (int)(duration * 0.3); // -70% duration - very resists
                } else if (targetForm == 2) { // Triple Tomoe
                    duration = (int)(duration * 0.5); // -50% duration
                } else if (targetForm != 0) { // Any other form
                    duration = (int)(duration * 0.75); // -25% duration
                }
            }
        }

        // Clamp to configured min and max duration
        return Math.max(MSAbilityConfig.kuroyume_minDuration, Math.min(MSAbilityConfig.kuroyume_maxDuration, duration));
    }

    /**
     * Play Kuroyume visual effects
     */
    private static void playKuroyumeEffects(EntityPlayer caster, EntityLivingBase target, boolean isEMS) {
        // This guards the cast below. Particle spawning with counts and spreads is done through
        // WorldServer.
        if (!(caster.field_70170_p instanceof WorldServer)) return;
        WorldServer world = (WorldServer) caster.field_70170_p;

        // Dark dream connection effect
        Vec3d start = caster.func_174824_e(1.0f);
        Vec3d end = target.func_174824_e(1.0f);
        Vec3d direction = end.func_178788_d(start).func_72432_b();
        double distance = start.func_72438_d(end);

        // Particle line between caster and target
        for (int i = 0; i < (int)(distance * 4); i++) {
            // The ratio runs from 0 to just under 1, giving 4 particles per block. At a distance
            // of 5 that is 20 particles. At a distance of 0 the loop never runs, so this division
            // is never reached with zero.
            double ratio = i / (distance * 4);
            double x = start.field_72450_a + direction.field_72450_a * distance * ratio;
            double y = start.field_72448_b + direction.field_72448_b * distance * ratio;
            double z = start.field_72449_c + direction.field_72449_c * distance * ratio;

            world.func_175739_a(isEMS ? EnumParticleTypes.PORTAL : EnumParticleTypes.SPELL_WITCH,
                    x, y, z, 1, 0.1, 0.1, 0.1, 0, new int[0]);
        }

        // Ring of dark energy around target
        int particleCount = isEMS ? 50 : 30;
        for (int i = 0; i < particleCount; i++) {
            // Angles are evenly spaced around a full circle. That is 12 degrees apart for 30
            // particles, or 7.2 degrees for the EMS ring of 50 at radius 1.5.
            double angle = (i / (double) particleCount) * Math.PI * 2;
            double radius = isEMS ? 1.5 : 1.0;
            double x = Math.cos(angle) * radius;
            double z = Math.sin(angle) * radius;

            world.func_175739_a(EnumParticleTypes.PORTAL,
                    target.field_70165_t + x, target.field_70163_u + 1.0, target.field_70161_v + z,
                    3, 0.1, 0.3, 0.1, 0, new int[0]);
        }

        // EMS: extra dripping particles around target
        if (isEMS) {
            for (int i = 0; i < 30; i++) {
                // Spread is ±1.5 blocks horizontally and 0 to 0.5 blocks above the feet.
                double x = target.field_70165_t + (world.field_73012_v.nextDouble() - 0.5) * 3;
                double y = target.field_70163_u + world.field_73012_v.nextDouble() * 0.5;
                double z = target.field_70161_v + (world.field_73012_v.nextDouble() - 0.5) * 3;

                world.func_175739_a(EnumParticleTypes.DRIP_WATER,
                        x, y, z, 2, 0.1, 0, 0.1, 0, new int[0]);
            }
        }

        // Sound effects
        world.func_184148_a(null, caster.field_70165_t, caster.field_70163_u, caster.field_70161_v,
                SoundEvents.field_187533_aW, SoundCategory.PLAYERS, 1.0f, isEMS ? 0.3f : 0.5f);
        world.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
                SoundEvents.field_187674_a, SoundCategory.HOSTILE, 1.0f, isEMS ? 0.5f : 0.8f);
    }

    // ============================================
    // KUROYUME STATE MANAGEMENT METHODS
    // ============================================

    /**
     * Check if an entity is currently affected by Kuroyume
     */
    public static boolean isUnderKuroyume(EntityLivingBase entity) {
        // Either source counts, so a target known only to the handler still blocks a recast.
        return entity.getEntityData().func_74767_n(NBT_KUROYUME_ACTIVE) ||
               KuroyumeGenjutsuHandler.isUnderKuroyume(entity);
    }

    /**
     * Get the caster UUID of the Kuroyume on this entity
     */
    public static UUID getKuroyumeCaster(EntityLivingBase entity) {
        if (!isUnderKuroyume(entity)) return null;
        return entity.getEntityData().func_186857_a(NBT_KUROYUME_CASTER);
    }

    /**
     * Check if the Kuroyume is EMS version
     */
    public static boolean isEMSKuroyume(EntityLivingBase entity) {
        // This reads the flag alone, without checking that Kuroyume is active. After breakKuroyume
        // the key is gone, so it reads false.
        return entity.getEntityData().func_74767_n(NBT_KUROYUME_IS_EMS);
    }

    /**
     * Break Kuroyume on an entity
     */
    public static void breakKuroyume(EntityLivingBase entity) {
        NBTTagCompound data = entity.getEntityData();
        // The active flag is set to false rather than removed. The other keys are deleted
        // outright.
        data.func_74757_a(NBT_KUROYUME_ACTIVE, false);
        data.func_82580_o(NBT_KUROYUME_CASTER);
        data.func_82580_o(NBT_KUROYUME_END_TIME);
        data.func_82580_o(NBT_KUROYUME_IS_EMS);
        // This key must match the literal written in applyKuroyume, since it has no constant.
        data.func_82580_o("kuroyume_damage_percent");

        // Remove from KuroyumeGenjutsuHandler
        KuroyumeGenjutsuHandler.breakKuroyume(entity);

        // End break-out challenge if player
        if (entity instanceof EntityPlayerMP) {
            // The challenge is ended only for server players. The message below goes to any
            // player.
            GenjutsuBreakoutHandler.forceEndChallenge((EntityPlayerMP) entity);
        }

        if (entity instanceof EntityPlayer) {
            ((EntityPlayer) entity).func_146105_b(new TextComponentString(TextFormatting.GREEN + "You break free from the Black Dream!"), true);
        }
    }

    /**
     * Reflect Kuroyume back at the original caster with a scaled duration
     */
    public static void reflectKuroyume(EntityPlayer originalCaster, EntityPlayer newCaster, double durationMultiplier) {
        // Get the Kuroyume version from the reflector
        boolean wasEMS = isEMSKuroyume(newCaster);
        // The reflected Kuroyume starts from the unscaled config duration and damage. No power
        // multiplier, level adjustment or min/max clamp applies. For example, a 200-tick duration
        // with a multiplier of 0.5 gives 100 ticks.
        int baseDuration = wasEMS ? MSAbilityConfig.kuroyume_emsDuration : MSAbilityConfig.kuroyume_duration;
        int reflectedDuration = (int)(baseDuration * durationMultiplier);

        // Get damage percent based on version
        float damagePercent = wasEMS ? MSAbilityConfig.kuroyume_emsDamagePercent : MSAbilityConfig.kuroyume_damagePercent;

        // Apply Kuroyume to the original caster
        applyKuroyume(originalCaster, newCaster, reflectedDuration, wasEMS, damagePercent);

        originalCaster.func_146105_b(new TextComponentString(TextFormatting.DARK_PURPLE + "Your Kuroyume has been reflected back upon you!"), true);
    }
}
