/*
 * Lets a player wearing an active Mangekyo-level ItemDynamicSharingan helmet escape a genjutsu
 * recorded in their entity NBT and turn it back on the player who cast it.
 * executeMirrorHeavenEarth puts the player and world into a dependency map for executeProcedure.
 * That method runs a chain of guards: helmet state, cooldown, detected genjutsu, unbreakable
 * flags, caster id and presence, and chakra. It stops with a message at the first guard that
 * fails. Once every guard passes, it spends chakra, adds eye strain, stamps the cooldown, compares
 * both players' dojutsu ranks to scale a multiplier, ends the user's genjutsu through the owning
 * ability class, writes a scaled version onto the caster, and plays particles and sounds. State is
 * shared only through per-player NBT: flags and caster ids written elsewhere are read here, and
 * several reflect methods write those same keys onto the caster.
 */
package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.config.MSAbilityConfig;
import com.velralio.shinobiaddon.entity.dojutsu.EntityTsukuyomiCross;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EyeStrainHandler;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.sound.ShinobiAddonSounds;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.Chakra;

/**
 * Every member is static and the class holds no mutable fields of its own. Everything persistent
 * lives in player NBT or in MSAbilityConfig, so the only state two players share is the caster's
 * NBT that a reflection writes.
 */
public class MirrorHeavenEarthAbility {

    // ════════════════════════════════════════════════════════════════
    //  CONSTANTS
    // ════════════════════════════════════════════════════════════════

    // Dojutsu power levels for comparison
    private static final int POWER_NONE = 0;
    /**
     * These ranks act only as an ordering. Their differences feed calculateReflectionMultiplier
     * and getPowerComparisonMessage, so a user-minus-caster gap runs from -3 to 3, and changing
     * these values changes every multiplier and message choice.
     */
    private static final int POWER_SHARINGAN = 1;
    private static final int POWER_MANGEKYO = 2;
    private static final int POWER_EMS = 3;

    // NBT keys
    private static final String NBT_MIRROR_COOLDOWN = "mirror_heaven_earth_cooldown";

    // Genjutsu types that can be detected
    public enum GenjutsuType {
        /**
         * UNKNOWN is what detectActiveGenjutsu returns when no flag is set, not an unidentified
         * genjutsu. executeProcedure stops on it, and getGenjutsuCaster and breakFreeFromGenjutsu
         * fall to their default branches for it.
         */
        COERCION_SHARINGAN,
        BISHAMONTEN,
        MIRAGE_CROW,
        SHACKLING_STAKES,
        KUROYUME,
        BLOOD_PRISON,
        TSUKUYOMI,
        KOTOAMATSUKAMI,
        UNKNOWN
    }

    // ════════════════════════════════════════════════════════════════
    //  PUBLIC API
    // ════════════════════════════════════════════════════════════════

    public static void executeMirrorHeavenEarth(EntityPlayer player) {
        // A null player or world ends the call with no message. Otherwise the map is built with
        // exactly the "entity" and "world" keys that executeProcedure reads.
        if (player == null || player.field_70170_p == null) return;
        Map<String, Object> dependencies = new HashMap<>();
        dependencies.put("entity", player);
        dependencies.put("world", player.field_70170_p);
        executeProcedure(dependencies);
    }

    /**
     * The "entity" value must be an EntityPlayer and the "world" value a World. Any other type
     * throws ClassCastException at the casts below, because only null is checked.
     */
    public static void executeProcedure(Map<String, Object> dependencies) {
        if (dependencies.get("entity") == null) return;
        if (dependencies.get("world") == null) return;
        EntityPlayer player = (EntityPlayer) dependencies.get("entity");
        World world = (World) dependencies.get("world");
        // Returns when field_72995_K is true, so the NBT writes, chakra use and effects below
        // happen only on a world where that flag is false.
        if (world.field_72995_K) return;

        // Check dojutsu requirements
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        // canUseMirrorHeavenEarth sends its own failure message, so nothing more is reported here.
        if (!canUseMirrorHeavenEarth(player, helmet)) return;

        // This flag later picks the cooldown length, the chakra cost and the base multiplier.
        boolean isEMS = ItemDynamicSharingan.hasEternalMangekyo(helmet);

        // Check cooldown
        if (isOnCooldown(player, isEMS)) {
            // remaining is in ticks, and integer division by 20 truncates it, so 39 ticks left
            // shows as 1s and anything under 20 shows 0s.
            int remaining = getRemainingCooldown(player, isEMS);
            int seconds = remaining / 20;
            player.func_146105_b(new TextComponentString(TextFormatting.YELLOW +
                "Mirror Heaven and Earth on cooldown: " + seconds + "s remaining"), true);
            return;
        }

        // Detect what genjutsu the user is currently under
        GenjutsuType activeGenjutsu = detectActiveGenjutsu(player);
        if (activeGenjutsu == GenjutsuType.UNKNOWN) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED +
                "You are not under a genjutsu to reflect!"), true);
            return;
        }

        // Check if the genjutsu is unbreakable
        if (isUnbreakableGenjutsu(player, activeGenjutsu)) {
            // Only the two types that have unbreakable flags can get here. A Tsukuyomi or
            // Kotoamatsukami without its flag set skips this branch and is broken and reflected
            // like any other genjutsu.
            if (activeGenjutsu == GenjutsuType.TSUKUYOMI) {
                player.func_146105_b(new TextComponentString(TextFormatting.DARK_RED + "" +
                    TextFormatting.BOLD + "TSUKUYOMI CANNOT BE BROKEN!"), false);
                player.func_145747_a(new TextComponentString(TextFormatting.DARK_PURPLE +
                    "This genjutsu transcends mere reflection techniques... There is no escape."));
            } else if (activeGenjutsu == GenjutsuType.KOTOAMATSUKAMI) {
                player.func_146105_b(new TextComponentString(TextFormatting.DARK_RED + "" +
                    TextFormatting.BOLD + "KOTOAMATSUKAMI CANNOT BE BROKEN!"), false);
                player.func_145747_a(new TextComponentString(TextFormatting.LIGHT_PURPLE +
                    "You don't even realize you're under its control... There is nothing to reflect."));
            }
            return;
        }

        // Get the caster of the genjutsu
        UUID casterUUID = getGenjutsuCaster(player, activeGenjutsu);
        // A null id leaves the user still under the genjutsu, because nothing has been broken yet.
        if (casterUUID == null) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED +
                "Cannot identify the genjutsu caster!"), true);
            return;
        }

        // Find the caster
        EntityPlayer caster = world.func_152378_a(casterUUID);
        // The lookup finds only players in this world, so a non-player caster also ends up here.
        // This path frees the user before the chakra check: no chakra is spent, no eye strain is
        // added and no cooldown is set.
        if (caster == null || !caster.func_70089_S()) {
            // Caster is dead or not nearby - just break the genjutsu
            breakFreeFromGenjutsu(player, activeGenjutsu);
            player.func_146105_b(new TextComponentString(TextFormatting.YELLOW +
                "Genjutsu broken! The caster is no longer present to reflect upon."), true);
            return;
        }

        // Check chakra cost
        double chakraCost = isEMS ? MSAbilityConfig.mirrorHeaven_emsChakraCost :
                                    MSAbilityConfig.mirrorHeaven_chakraCost;
        // Chakra is checked only after the caster is confirmed present, so every earlier exit
        // costs the user nothing.
        if (Chakra.pathway(player).getAmount() < chakraCost) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED +
                "Not enough chakra! Need: " + (int)chakraCost), true);
            return;
        }

        // Consume chakra and apply eye strain
        Chakra.pathway(player).consume(chakraCost);
        // Costs are paid before any effect is applied. No later step returns early, so chakra,
        // strain and the cooldown stamp are all committed once this line runs.
        EyeStrainHandler.applyStrain(player, helmet,
            MSAbilityConfig.mirrorHeaven_eyeStrain, "Mirror Heaven Earth");

        // Set cooldown
        setCooldown(player);

        // Calculate power comparison
        int userPower = getDojutsuPower(player);
        // The caster is ranked from their own active helmet. A caster without a dynamic Sharingan
        // counts as POWER_NONE, which gives the user the largest possible rank gap.
        int casterPower = getDojutsuPower(caster);
        // The user is freed before the reflection is written. For Coercion, Blood Prison and
        // Shackling Stakes, the same key names then sit on the caster with the user's id as their
        // caster.
        float reflectionMultiplier = calculateReflectionMultiplier(userPower, casterPower, isEMS);

        // Break user free from original genjutsu
        breakFreeFromGenjutsu(player, activeGenjutsu);

        // Reflect genjutsu onto caster
        reflectGenjutsu(player, caster, activeGenjutsu, reflectionMultiplier);

        // Visual effects
        playReflectionEffects(player, caster);

        // Messages
        String powerMessage = getPowerComparisonMessage(userPower, casterPower);
        // Only the headline colour differs between EMS and normal use.
        if (isEMS) {
            player.func_146105_b(new TextComponentString(TextFormatting.LIGHT_PURPLE + "" +
                TextFormatting.BOLD + "MIRROR HEAVEN AND EARTH CHANGE!"), false);
        } else {
            player.func_146105_b(new TextComponentString(TextFormatting.DARK_PURPLE + "" +
                TextFormatting.BOLD + "MIRROR HEAVEN AND EARTH CHANGE!"), false);
        }
        player.func_145747_a(new TextComponentString(TextFormatting.GRAY +
            "Genjutsu reflected back to " + caster.func_70005_c_() + "! " + powerMessage));
        caster.func_146105_b(new TextComponentString(TextFormatting.DARK_RED +
            "Your genjutsu has been reflected back at you!"), false);
    }

    // ════════════════════════════════════════════════════════════════
    //  VALIDATION
    // ════════════════════════════════════════════════════════════════

    private static boolean canUseMirrorHeavenEarth(EntityPlayer player, ItemStack helmet) {
        // Checks run in a fixed order, and the first failure reports and returns. So a wrong
        // helmet item is reported before blindness, and blindness before a missing Mangekyo level
        // or an inactive eye.
        if (helmet.func_77973_b() != ItemDynamicSharingan.helmet) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED +
                "You need Mangekyo Sharingan to use Mirror Heaven and Earth!"), true);
            return false;
        }

        if (EyeStrainHandler.isBlinded(helmet)) {
            player.func_146105_b(new TextComponentString(TextFormatting.DARK_GRAY +
                "Your blinded Sharingan cannot reflect genjutsu..."), true);
            return false;
        }

        if (!ItemDynamicSharingan.isMangekyoLevel(helmet)) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED +
                "You must activate your Mangekyo Sharingan first!"), true);
            return false;
        }

        if (!ItemDynamicSharingan.isActive(helmet)) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED +
                "You must activate your Sharingan first!"), true);
            return false;
        }

        return true;
    }

    // ════════════════════════════════════════════════════════════════
    //  GENJUTSU DETECTION & IDENTIFICATION
    // ════════════════════════════════════════════════════════════════

    private static GenjutsuType detectActiveGenjutsu(EntityPlayer player) {
        // Returns the first set flag in this fixed order. When several genjutsu are flagged at
        // once, only the earliest is broken and reflected, and the rest stay. Missing keys read as
        // false, so a player with no flags gets UNKNOWN.
        NBTTagCompound nbt = player.getEntityData();

        // Check Tsukuyomi and Kotoamatsukami first
        if (nbt.func_74767_n("tsukuyomi_trapped")) return GenjutsuType.TSUKUYOMI;
        if (nbt.func_74767_n("koto_is_hypnotized")) return GenjutsuType.KOTOAMATSUKAMI;

        // Check Kuroyume
        if (nbt.func_74767_n("kuroyume_active")) return GenjutsuType.KUROYUME;

        // Check other genjutsu
        if (nbt.func_74767_n("coercion_sharingan_active")) return GenjutsuType.COERCION_SHARINGAN;
        if (nbt.func_74767_n("blood_prison_active")) return GenjutsuType.BLOOD_PRISON;
        if (nbt.func_74767_n("bishamonten_active")) return GenjutsuType.BISHAMONTEN;
        if (nbt.func_74767_n("shackling_stakes_active")) return GenjutsuType.SHACKLING_STAKES;
        // Mirage Crow is checked last, so it is chosen only when no other flag is set.
        if (nbt.func_74767_n("mirage_crow_active")) return GenjutsuType.MIRAGE_CROW;

        return GenjutsuType.UNKNOWN;
    }

    /**
     * Only Tsukuyomi and Kotoamatsukami can be unbreakable, and only while their own flag is true.
     * Every other type returns false here.
     */
    private static boolean isUnbreakableGenjutsu(EntityPlayer player, GenjutsuType type) {
        if (type == GenjutsuType.TSUKUYOMI) {
            return player.getEntityData().func_74767_n("tsukuyomi_unbreakable");
        }
        if (type == GenjutsuType.KOTOAMATSUKAMI) {
            return player.getEntityData().func_74767_n("koto_unbreakable");
        }
        return false;
    }

    /**
     * Each type reads its own key, and Mirage Crow stores its caster as an owner. The Coercion,
     * Bishamonten, Blood Prison and Shackling Stakes keys match what the reflect methods write, so
     * a reflected genjutsu on the caster names the user here.
     */
    private static UUID getGenjutsuCaster(EntityPlayer player, GenjutsuType type) {
        NBTTagCompound nbt = player.getEntityData();

        switch (type) {
            case COERCION_SHARINGAN:
                return nbt.func_186857_a("coercion_sharingan_caster");
            case BISHAMONTEN:
                return nbt.func_186857_a("bishamonten_caster");
            case SHACKLING_STAKES:
                return nbt.func_186857_a("shackling_stakes_caster");
            case BLOOD_PRISON:
                return nbt.func_186857_a("blood_prison_caster");
            case KUROYUME:
                return nbt.func_186857_a("kuroyume_caster_uuid");
            case TSUKUYOMI:
                return nbt.func_186857_a("tsukuyomi_caster_uuid");
            case KOTOAMATSUKAMI:
                return nbt.func_186857_a("koto_caster_uuid");
            case MIRAGE_CROW:
                return nbt.func_186857_a("mirage_owner");
            default:
                return null;
        }
    }

    /**
     * UNKNOWN falls to the default case and nothing is called for it.
     */
    private static void breakFreeFromGenjutsu(EntityPlayer player, GenjutsuType type) {
        // Call the appropriate cancel method for each genjutsu type
        switch (type) {
            case COERCION_SHARINGAN:
                CoercionSharinganAbility.endCoercionGenjutsu(player);
                break;
            case BISHAMONTEN:
                // Bishamonten also has the field_76440_q and field_76421_d effects removed
                // directly, in addition to clearBishamontenEffects.
                BishamontenAbility.clearBishamontenEffects(player);
                player.func_184589_d(MobEffects.field_76440_q);
                player.func_184589_d(MobEffects.field_76421_d);
                break;
            case SHACKLING_STAKES:
                ShacklingStakesAbility.endShacklingStakes(player);
                break;
            case BLOOD_PRISON:
                BloodPrisonGenjutsu.endBloodPrison(player);
                break;
            case KUROYUME:
                KuroyumeAbility.breakKuroyume(player);
                break;
            case MIRAGE_CROW:
                MirageCrowAbility.forceCancel(player);
                break;
            case TSUKUYOMI:
                // Reached only when tsukuyomi_unbreakable is not set, because executeProcedure
                // returns earlier otherwise.
                ItachiTsukuyomi.releaseTsukuyomi(player);
                // The release leaves the trap's cross, which would keep pinning the user until it ends.
                player.field_70170_p.func_175644_a(EntityTsukuyomiCross.class, cross -> cross.getVictim() == player)
                        .forEach(EntityTsukuyomiCross::func_70106_y);
                break;
            case KOTOAMATSUKAMI:
                // Reached only when koto_unbreakable is not set.
                KotoamatsukamiAbility.releaseKotoamatsukami(player);
                break;
            default:
                break;
        }
    }

    // ════════════════════════════════════════════════════════════════
    //  POWER COMPARISON
    // ════════════════════════════════════════════════════════════════

    private static int getDojutsuPower(EntityPlayer player) {
        // Checks run strongest first. EMS wins regardless of form. Otherwise form 2 is Mangekyo,
        // any other nonzero form is plain Sharingan, and form 0 or a non-Sharingan helmet is none.
        // Unlike canUseMirrorHeavenEarth, this ignores whether the eye is active or blinded.
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicSharingan.helmet) {
            return POWER_NONE;
        }

        if (ItemDynamicSharingan.hasEternalMangekyo(helmet)) {
            return POWER_EMS;
        }

        int form = ItemDynamicSharingan.getSharinganForm(helmet);
        if (form == 2) {
            return POWER_MANGEKYO;
        } else if (form != 0) {
            return POWER_SHARINGAN;
        }

        return POWER_NONE;
    }

    /**
     * Example with a base of 1.0 and a bonus of 0.25: an EMS user (3) against a plain Sharingan
     * caster (1) gives a difference of 2, so the result is 1.0 + 2 × 0.25 = 1.5.
     */
    private static float calculateReflectionMultiplier(int userPower, int casterPower, boolean isEMS) {
        float baseMultiplier = isEMS ? MSAbilityConfig.mirrorHeaven_emsReflectionMultiplier :
                                       MSAbilityConfig.mirrorHeaven_reflectionMultiplier;

        int powerDifference = userPower - casterPower;

        if (powerDifference > 0) {
            // User has stronger dojutsu - more effective reflection
            return baseMultiplier + (powerDifference * MSAbilityConfig.mirrorHeaven_powerAdvantageBonus);
        } else if (powerDifference < 0) {
            // User has weaker dojutsu - less effective reflection
            float penalty = Math.abs(powerDifference) * MSAbilityConfig.mirrorHeaven_powerDisadvantageDeduction;
            // With a base of 1.0 and a deduction of 0.3, a difference of -1 gives 0.7, and -3
            // gives 0.1, which is raised to 0.3. The floor applies only in this branch: the
            // advantage branch has no cap, and the equal case returns the configured base as it
            // is.
            return Math.max(0.3f, baseMultiplier - penalty); // Minimum 30% effectiveness
        }

        // Equal dojutsu strength - standard reflection
        return baseMultiplier;
    }

    /**
     * Because ranks span only 0 to 3, a difference of 2 or 3 shares the top message and -2 or -3
     * shares the last one.
     */
    private static String getPowerComparisonMessage(int userPower, int casterPower) {
        int diff = userPower - casterPower;
        if (diff >= 2) {
            return "Your superior eyes completely overwhelm them!";
        } else if (diff == 1) {
            return "Your stronger dojutsu amplifies the reflection!";
        } else if (diff == 0) {
            return "Equal power - standard reflection.";
        } else if (diff == -1) {
            return "Their stronger dojutsu weakens the reflection...";
        } else {
            return "Their far superior eyes resist most of the reflection!";
        }
    }

    // ════════════════════════════════════════════════════════════════
    //  GENJUTSU REFLECTION
    // ════════════════════════════════════════════════════════════════

    private static void reflectGenjutsu(EntityPlayer user, EntityPlayer caster,
                                        GenjutsuType type, float multiplier) {
        // Tsukuyomi and Kotoamatsukami, which reach here only when breakable, fall to
        // reflectGeneric. UNKNOWN would too, but executeProcedure never passes it.
        switch (type) {
            case COERCION_SHARINGAN:
                reflectCoercionSharingan(user, caster, multiplier);
                break;
            case BISHAMONTEN:
                reflectBishamonten(user, caster, multiplier);
                break;
            case SHACKLING_STAKES:
                reflectShacklingStakes(user, caster, multiplier);
                break;
            case BLOOD_PRISON:
                reflectBloodPrison(user, caster, multiplier);
                break;
            case KUROYUME:
                reflectKuroyume(user, caster, multiplier);
                break;
            case MIRAGE_CROW:
                // Mirage Crow takes no user argument, so nothing on the caster identifies who
                // reflected it.
                reflectMirageCrow(caster, multiplier);
                break;
            default:
                // Generic reflection
                reflectGeneric(caster, multiplier);
                break;
        }
    }

    private static void reflectCoercionSharingan(EntityPlayer user, EntityPlayer caster, float multiplier) {
        // Durations are in ticks and truncated toward zero: a multiplier of 1.5 gives 180 ticks,
        // reported as 9s. The keys written are the ones detectActiveGenjutsu and getGenjutsuCaster
        // read, so the caster now appears to be under Coercion cast by the user.
        int duration = (int)(120.0f * multiplier);

        NBTTagCompound casterData = caster.getEntityData();
        casterData.func_74757_a("coercion_sharingan_active", true);
        casterData.func_74772_a("coercion_sharingan_end_time", caster.field_70170_p.func_82737_E() + duration);
        casterData.func_186854_a("coercion_sharingan_caster", user.func_110124_au());
        // The caster's position at the moment of reflection is stored next to the end time.
        casterData.func_74780_a("coercion_last_pos_x", caster.field_70165_t);
        casterData.func_74780_a("coercion_last_pos_y", caster.field_70163_u);
        casterData.func_74780_a("coercion_last_pos_z", caster.field_70161_v);

        // Both effects last 10 ticks longer than the stored end time. The second one uses
        // amplifier 255.
        caster.func_70690_d(new PotionEffect(MobEffects.field_76440_q, duration + 10, 1, false, false));
        caster.func_70690_d(new PotionEffect(MobEffects.field_76421_d, duration + 10, 255, false, false));

        caster.func_145747_a(new TextComponentString(TextFormatting.DARK_RED +
            "Your own genjutsu traps you! Duration: " + (duration/20) + "s"));
    }

    private static void reflectBishamonten(EntityPlayer user, EntityPlayer caster, float multiplier) {
        // Stores a length rather than an end time, unlike Coercion, Blood Prison and Shackling
        // Stakes. At multiplier 1.0 that is 200 ticks, and one of the three effects gets half of
        // it, 100 ticks.
        int duration = (int)(200.0f * multiplier);

        NBTTagCompound casterData = caster.getEntityData();
        casterData.func_74757_a("bishamonten_active", true);
        casterData.func_186854_a("bishamonten_caster", user.func_110124_au());
        casterData.func_74768_a("bishamonten_duration", duration);

        // Apply reflected Bishamonten effects
        caster.func_70690_d(new PotionEffect(MobEffects.field_76431_k, duration, 2, false, false));
        caster.func_70690_d(new PotionEffect(MobEffects.field_76440_q, duration / 2, 0, false, false));
        caster.func_70690_d(new PotionEffect(MobEffects.field_76421_d, duration, 1, false, false));

        caster.func_145747_a(new TextComponentString(TextFormatting.DARK_RED +
            "Bishamonten turned against you! Your allies become enemies!"));
    }

    private static void reflectBloodPrison(EntityPlayer user, EntityPlayer caster, float multiplier) {
        // Duration and damage scale with the reflection multiplier
        int duration = (int)(80.0f * multiplier);
        // Example at multiplier 1.5: duration is 120 ticks, dotTicks is (int)7.5 = 7, and damage
        // per tick is 7.5, so the message reports (int)52.5 = 52.
        int dotTicks = (int)(5.0f * multiplier);
        float damagePerTick = 5.0f * multiplier;

        NBTTagCompound casterData = caster.getEntityData();
        casterData.func_74757_a("blood_prison_active", true);
        casterData.func_74772_a("blood_prison_end_time", caster.field_70170_p.func_82737_E() + duration);
        casterData.func_186854_a("blood_prison_caster", user.func_110124_au());
        casterData.func_74776_a("blood_prison_damage", damagePerTick);
        // At least one tick is stored, but the total in the message uses the unclamped dotTicks.
        casterData.func_74768_a("blood_prison_ticks_remaining", Math.max(1, dotTicks));
        // Last-damage time is stamped with the same world time used for the end time.
        casterData.func_74772_a("blood_prison_last_damage", caster.field_70170_p.func_82737_E());
        // The caster's position is stored under lock keys at the moment of reflection.
        casterData.func_74780_a("blood_prison_lock_x", caster.field_70165_t);
        casterData.func_74780_a("blood_prison_lock_y", caster.field_70163_u);
        casterData.func_74780_a("blood_prison_lock_z", caster.field_70161_v);

        // Paralysis plus impaired senses for reflected version
        caster.func_70690_d(new PotionEffect(MobEffects.field_76421_d, duration + 10, 255, false, false));
        caster.func_70690_d(new PotionEffect(MobEffects.field_76440_q, duration / 2, 0, false, false));
        caster.func_70690_d(new PotionEffect(MobEffects.field_76431_k, duration, 0, false, false));

        int totalDamage = (int)(dotTicks * damagePerTick);
        caster.func_145747_a(new TextComponentString(TextFormatting.DARK_RED +
            "Your own blood turns against you! Total damage: " + totalDamage));
    }

    private static void reflectShacklingStakes(EntityPlayer user, EntityPlayer caster, float multiplier) {
        // Duration and damage scale with the reflection multiplier
        int duration = (int)(60.0f * multiplier);
        // Example at multiplier 0.3: duration is 18 ticks, dotTicks is (int)1.2 = 1, and damage
        // per tick is 0.9, so the message reports (int)0.9 = 0.
        int dotTicks = (int)(4.0f * multiplier);
        float damagePerTick = 3.0f * multiplier;

        NBTTagCompound casterData = caster.getEntityData();
        casterData.func_74757_a("shackling_stakes_active", true);
        casterData.func_74772_a("shackling_stakes_end_time", caster.field_70170_p.func_82737_E() + duration);
        casterData.func_186854_a("shackling_stakes_caster", user.func_110124_au());
        casterData.func_74776_a("shackling_stakes_damage", damagePerTick);
        casterData.func_74768_a("shackling_stakes_ticks_remaining", Math.max(1, dotTicks));
        casterData.func_74772_a("shackling_stakes_last_damage", caster.field_70170_p.func_82737_E());
        casterData.func_74780_a("shackling_stakes_lock_x", caster.field_70165_t);
        casterData.func_74780_a("shackling_stakes_lock_y", caster.field_70163_u);
        casterData.func_74780_a("shackling_stakes_lock_z", caster.field_70161_v);

        // Full paralysis for stakes
        caster.func_70690_d(new PotionEffect(MobEffects.field_76421_d, duration + 10, 255, false, false));
        caster.func_70690_d(new PotionEffect(MobEffects.field_76440_q, duration / 2, 0, false, false));

        int totalDamage = (int)(dotTicks * damagePerTick);
        caster.func_145747_a(new TextComponentString(TextFormatting.DARK_RED +
            "Your own stakes impale you! Total damage: " + totalDamage));
    }

    /**
     * Applies potion effects only and writes no NBT flag, so detectActiveGenjutsu will not report
     * this genjutsu on the caster. At multiplier 1.0 both effects last 100 ticks.
     */
    private static void reflectMirageCrow(EntityPlayer caster, float multiplier) {
        // Disorient the caster themselves
        int duration = (int)(100 * multiplier);

        caster.func_70690_d(new PotionEffect(MobEffects.field_76440_q, duration, 1, false, false));
        caster.func_70690_d(new PotionEffect(MobEffects.field_76431_k, duration, 1, false, false));

        caster.func_145747_a(new TextComponentString(TextFormatting.DARK_RED +
            "The crows swarm your vision instead!"));
    }

    private static void reflectKuroyume(EntityPlayer user, EntityPlayer caster, float multiplier) {
        // Passes the caster first and the user second, the reverse of this method's own parameter
        // order.
        KuroyumeAbility.reflectKuroyume(caster, user, multiplier);

        caster.func_145747_a(new TextComponentString(TextFormatting.DARK_RED +
            "Your Black Dream engulfs you instead!"));
    }

    /**
     * Fallback with an 80-tick base, for example 56 ticks at multiplier 0.7. It writes no NBT and
     * sends the caster no message, so the caster only gets the three effects.
     */
    private static void reflectGeneric(EntityPlayer caster, float multiplier) {
        int duration = (int)(80 * multiplier);

        caster.func_70690_d(new PotionEffect(MobEffects.field_76440_q, duration, 0, false, false));
        caster.func_70690_d(new PotionEffect(MobEffects.field_76431_k, duration, 1, false, false));
        caster.func_70690_d(new PotionEffect(MobEffects.field_76421_d, duration, 1, false, false));
    }

    // ════════════════════════════════════════════════════════════════
    //  COOLDOWN MANAGEMENT
    // ════════════════════════════════════════════════════════════════

    private static boolean isOnCooldown(EntityPlayer player, boolean isEMS) {
        // A player who has never used the ability reads 0 for this key, so the first use is
        // allowed once world time passes the cooldown length. Example: with a cooldown of 600, a
        // last use at 1000 and the time now 1300, 300 < 600, so the ability is still cooling.
        long lastUse = player.getEntityData().func_74763_f(NBT_MIRROR_COOLDOWN);
        long currentTime = player.field_70170_p.func_82737_E();
        // The length comes from the eye worn now, not the one worn at last use. Switching between
        // EMS and a normal Mangekyo therefore changes the wait on an existing stamp.
        int cooldown = isEMS ? MSAbilityConfig.mirrorHeaven_emsCooldown :
                               MSAbilityConfig.mirrorHeaven_cooldown;
        return (currentTime - lastUse) < cooldown;
    }

    private static int getRemainingCooldown(EntityPlayer player, boolean isEMS) {
        long lastUse = player.getEntityData().func_74763_f(NBT_MIRROR_COOLDOWN);
        long currentTime = player.field_70170_p.func_82737_E();
        long elapsed = currentTime - lastUse;
        int cooldown = isEMS ? MSAbilityConfig.mirrorHeaven_emsCooldown :
                               MSAbilityConfig.mirrorHeaven_cooldown;
        // Called only after isOnCooldown returned true, so elapsed is below the cooldown and fits
        // the int cast. In the example above, 600 - 300 = 300 ticks, shown as 15s.
        return Math.max(0, cooldown - (int)elapsed);
    }

    private static void setCooldown(EntityPlayer player) {
        // Stores the time of use rather than an end time, which is why both readers subtract it
        // from now and compare against the current length.
        player.getEntityData().func_74772_a(NBT_MIRROR_COOLDOWN, player.field_70170_p.func_82737_E());
    }

    // ════════════════════════════════════════════════════════════════
    //  VISUAL EFFECTS
    // ════════════════════════════════════════════════════════════════

    private static void playReflectionEffects(EntityPlayer user, EntityPlayer caster) {
        // Particles and sounds go through WorldServer methods, so any other world type gets none
        // of them.
        if (!(user.field_70170_p instanceof WorldServer)) return;
        WorldServer world = (WorldServer) user.field_70170_p;

        // Shattering effect on user (releasing genjutsu)
        for (int i = 0; i < 25; i++) {
            // Each of the 25 particles lands at a random point within one block on either side of
            // the user horizontally, and from foot level up to 2 blocks above.
            double x = user.field_70165_t + (Math.random() - 0.5) * 2.0;
            double y = user.field_70163_u + Math.random() * 2.0;
            double z = user.field_70161_v + (Math.random() - 0.5) * 2.0;
            world.func_175739_a(EnumParticleTypes.SPELL_MOB,
                x, y, z, 0, 1.0, 1.0, 1.0, 1.0);
        }

        // Mirror-like effect on caster
        for (int i = 0; i < 30; i++) {
            // The angle steps by 2π/30, or 12 degrees, which puts 30 points evenly on a circle of
            // radius 1.5 around the caster, raised by half of field_70131_O.
            double angle = (i / 30.0) * Math.PI * 2;
            double x = caster.field_70165_t + Math.cos(angle) * 1.5;
            double z = caster.field_70161_v + Math.sin(angle) * 1.5;
            world.func_175739_a(EnumParticleTypes.SPELL_WITCH,
                x, caster.field_70163_u + caster.field_70131_O / 2, z, 2, 0.1, 0.3, 0.1, 0.0);
        }

        // Red Sharingan eye effect
        world.func_175739_a(EnumParticleTypes.REDSTONE,
            user.field_70165_t, user.field_70163_u + user.func_70047_e(), user.field_70161_v, 15, 0.15, 0.05, 0.15, 0.0);

        // Sounds
        world.func_184148_a(null, user.field_70165_t, user.field_70163_u, user.field_70161_v,
            SoundEvents.field_187561_bM, SoundCategory.PLAYERS, 1.0f, 1.5f);
        // Three sounds play: one at the user and two at the caster. All are in the PLAYERS
        // category, with null passed as the player argument.
        world.func_184133_a(null, caster.func_180425_c(),
            ShinobiAddonSounds.GENJUTSU,
            SoundCategory.PLAYERS, 0.9f, 1.0f);
        world.func_184148_a(null, caster.field_70165_t, caster.field_70163_u, caster.field_70161_v,
            SoundEvents.field_187514_aD, SoundCategory.PLAYERS, 0.8f, 0.8f);
    }

    // ════════════════════════════════════════════════════════════════
    //  UTILITY METHODS
    // ════════════════════════════════════════════════════════════════

    public static boolean isUnderGenjutsu(EntityPlayer player) {
        // Also true for Tsukuyomi and Kotoamatsukami when they are unbreakable, since it only asks
        // whether any flag is set.
        return detectActiveGenjutsu(player) != GenjutsuType.UNKNOWN;
    }

    /**
     * Uses the same detection priority, so only one name comes back. The two "(UNBREAKABLE)"
     * labels are fixed text and do not read tsukuyomi_unbreakable or koto_unbreakable.
     */
    public static String getActiveGenjutsuName(EntityPlayer player) {
        GenjutsuType type = detectActiveGenjutsu(player);
        switch (type) {
            case COERCION_SHARINGAN: return "Coercion Sharingan";
            case BISHAMONTEN: return "Bishamonten";
            case SHACKLING_STAKES: return "Shackling Stakes";
            case BLOOD_PRISON: return "Blood Prison Genjutsu";
            case KUROYUME: return "Kuroyume";
            case TSUKUYOMI: return "Tsukuyomi (UNBREAKABLE)";
            case KOTOAMATSUKAMI: return "Kotoamatsukami (UNBREAKABLE)";
            case MIRAGE_CROW: return "Mirage Crow";
            default: return "None";
        }
    }
}
