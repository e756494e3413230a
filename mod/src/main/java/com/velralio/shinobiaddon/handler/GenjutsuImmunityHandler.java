/*
 * Works out which genjutsu-immunity tier the player's active dojutsu helmet grants, and ends
 * genjutsu states that are stored as boolean flags in the player's entity NBT. getImmunityTier
 * reads the helmet and looks up two static registries, filled through registerPattern and
 * registerLineage and keyed in lower case, so lineages and patterns only count once they are
 * registered. tickImmunity runs that check on one call in five and, when a flag the tier can break
 * is set, passes control to clearGenjutsu. clearGenjutsu asks each ability to end itself and falls
 * back to deleting that ability's keys. It then removes three potion effects and sends a throttled
 * message.
 */
package com.velralio.shinobiaddon.handler;

import com.velralio.shinobiaddon.handler.dojutsuabilites.IzanamiGenjutsuHandler;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicKetsuryugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.BishamontenAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.BloodPrisonGenjutsu;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.CoercionSharinganAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.KuroyumeAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.MirageCrowAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.ShacklingStakesAbility;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;

/**
 * Centralized Genjutsu immunity system.
 *
 * IMMUNITY RULES:
 * - Sharingan: Rinnegan form = FULL; Mangekyo patterns use PATTERN_IMMUNITY
 * - Lineages (in LINEAGE_IMMUNITY) use their registered tier
 * - Byakugan form 2 = FULL
 *
 * STANDARD clears standard genjutsu only; FULL also clears S-rank genjutsu.
 */
public class GenjutsuImmunityHandler {

    /**
     * Tiers rise in strength: STANDARD breaks the flags checked by isUnderStandardGenjutsu, and
     * FULL also breaks those checked by isUnderSRankGenjutsu.
     */
    public enum ImmunityTier { NONE, STANDARD, FULL }

    /**
     * Maps a lower-cased Mangekyo pattern id to a tier; it is consulted only when the Sharingan is
     * in eternal Mangekyo form.
     */
    private static final Map<String, ImmunityTier> PATTERN_IMMUNITY = new HashMap<>();
    /**
     * Maps a lower-cased lineage id to a tier and is shared by all three helmet types; for the
     * Byakugan it is also matched against the custom_tenseigan_pattern value.
     */
    private static final Map<String, ImmunityTier> LINEAGE_IMMUNITY = new HashMap<>();

    /**
     * Key in the player's entity NBT holding the world tick of the last immunity message, read and
     * written by sendImmunityMessage.
     */
    private static final String NBT_LAST_IMMUNITY_MSG = "genjutsu_immunity_msg_time";
    /**
     * Minimum gap, in world ticks, between two immunity messages to the same player.
     */
    private static final int MESSAGE_COOLDOWN_TICKS = 100;

    // ==================== REGISTRATION ====================

    public static void registerPattern(String patternId, ImmunityTier tier) {
        // Lower-casing matches the lower-cased lookups in getImmunityTier, so "Foo" and "foo"
        // share one entry and the later call replaces the earlier tier.
        PATTERN_IMMUNITY.put(patternId.toLowerCase(), tier);
    }

    public static void registerLineage(String lineageId, ImmunityTier tier) {
        // Same lower-casing rule as registerPattern; Tenseigan pattern ids must also be registered
        // here, not as patterns, to be found.
        LINEAGE_IMMUNITY.put(lineageId.toLowerCase(), tier);
    }

    // ==================== IMMUNITY CHECKS ====================

    public static ImmunityTier getImmunityTier(EntityPlayer player) {
        // Only the helmet returned by the slot helper is examined, so eyes worn anywhere else
        // grant nothing.
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        if (helmet.func_190926_b()) return ImmunityTier.NONE;


        // Sharingan precedence: an inactive eye gives NONE, and Rinnegan form gives FULL whatever
        // is registered. After that a registered lineage is checked, then the Mangekyo pattern.
        if (helmet.func_77973_b() == ItemDynamicSharingan.helmet) {
            if (!ItemDynamicSharingan.isActive(helmet)) return ImmunityTier.NONE;

            if (ItemDynamicSharingan.isRinneganUnlocked(helmet) &&
                    ItemDynamicSharingan.isInRinneganForm(helmet)) {
                return ImmunityTier.FULL;
            }

            int form = ItemDynamicSharingan.getSharinganForm(helmet);

            if (helmet.func_77942_o()) {
                String lineage = helmet.func_77978_p().func_74779_i("custom_lineage");
                if (lineage != null && !lineage.isEmpty()) {
                    // A registered lineage decides the result only in the two Mangekyo forms.
                    // Eternal returns the registered tier, and plain Mangekyo drops it one step.
                    // For example, a lineage registered as FULL in Mangekyo form yields STANDARD,
                    // and one registered as STANDARD yields NONE.
                    ImmunityTier tier = LINEAGE_IMMUNITY.getOrDefault(
                            lineage.toLowerCase(), ImmunityTier.NONE);
                    if (tier != ImmunityTier.NONE) {
                        if (form == ItemDynamicSharingan.FORM_ETERNAL_MANGEKYO) return tier;
                        if (form == ItemDynamicSharingan.FORM_MANGEKYO) return tier == ImmunityTier.FULL ? ImmunityTier.STANDARD : ImmunityTier.NONE;
                    }
                }
            }

            // Outside eternal form, no pattern grants anything; a lineage that is unregistered, or
            // whose eye is in neither Mangekyo form, also ends here with NONE.
            if (form != ItemDynamicSharingan.FORM_ETERNAL_MANGEKYO) return ImmunityTier.NONE;

            // Lower-casing the pattern matches the keys stored by registerPattern; an unregistered
            // pattern yields NONE.
            String pattern = ItemDynamicSharingan.getMangekyoType(helmet).toLowerCase();
            return PATTERN_IMMUNITY.getOrDefault(pattern, ImmunityTier.NONE);
        }

        if (helmet.func_77973_b() == ItemDynamicByakugan.helmet) {
            if (!ItemDynamicByakugan.isActive(helmet)) return ImmunityTier.NONE;
            // Tenseigan form grants FULL unconditionally, before any registry lookup.
            if (ItemDynamicByakugan.getCurrentForm(helmet) == ItemDynamicByakugan.FORM_TENSEIGAN) {
                return ImmunityTier.FULL;
            }

            // The emptiness check only skips the NBT reads when nothing is registered; the result
            // would be NONE either way.
            if (!LINEAGE_IMMUNITY.isEmpty() && helmet.func_77942_o()) {
                String lineage = helmet.func_77978_p().func_74779_i("custom_lineage");
                if (lineage != null && !lineage.isEmpty()) {
                    ImmunityTier tier = LINEAGE_IMMUNITY.getOrDefault(
                            lineage.toLowerCase(), ImmunityTier.NONE);
                    if (tier != ImmunityTier.NONE) return tier;
                }
                // The Tenseigan pattern is looked up in LINEAGE_IMMUNITY, not PATTERN_IMMUNITY,
                // and only after the lineage key produced no tier.
                String tenseiganPattern = helmet.func_77978_p()
                        .func_74779_i("custom_tenseigan_pattern");
                if (tenseiganPattern != null && !tenseiganPattern.isEmpty()) {
                    ImmunityTier tier = LINEAGE_IMMUNITY.getOrDefault(
                            tenseiganPattern.toLowerCase(), ImmunityTier.NONE);
                    if (tier != ImmunityTier.NONE) return tier;
                }
            }

            return ImmunityTier.NONE;
        }

        // For the Ketsuryugan only the lineage can grant immunity; unlike the Sharingan there is
        // no form check, and the registered tier is returned as is.
        if (helmet.func_77973_b() == ItemDynamicKetsuryugan.helmet) {
            if (!ItemDynamicKetsuryugan.isActive(helmet)) return ImmunityTier.NONE;

            if (!LINEAGE_IMMUNITY.isEmpty() && helmet.func_77942_o()) {
                String lineage = helmet.func_77978_p().func_74779_i("custom_lineage");
                if (lineage != null && !lineage.isEmpty()) {
                    return LINEAGE_IMMUNITY.getOrDefault(
                            lineage.toLowerCase(), ImmunityTier.NONE);
                }
            }
            return ImmunityTier.NONE;
        }

        // Any other helmet item grants no immunity.
        return ImmunityTier.NONE;
    }

    public static boolean hasGenjutsuImmunity(EntityPlayer player) {
        return getImmunityTier(player) != ImmunityTier.NONE;
    }

    public static boolean hasFullImmunity(EntityPlayer player) {
        return getImmunityTier(player) == ImmunityTier.FULL;
    }

    // ==================== GENJUTSU CLEANUP ====================

    public static boolean isUnderGenjutsu(EntityPlayer player) {
        // True when any flag from either list is set; tickImmunity uses it for FULL holders.
        return isUnderStandardGenjutsu(player) || isUnderSRankGenjutsu(player);
    }

    public static boolean isUnderStandardGenjutsu(EntityPlayer player) {
        // Each key below has a matching block in clearGenjutsu that a STANDARD tier reaches. If a
        // flag is added here but not cleared there, clearGenjutsu returns false while this keeps
        // reporting true.
        NBTTagCompound nbt = player.getEntityData();
        return nbt.func_74767_n("coercion_sharingan_active") ||
                nbt.func_74767_n("bishamonten_active") ||
                nbt.func_74767_n("bishamonten_genjutsu") ||
                nbt.func_74767_n("mirage_crow_active") ||
                nbt.func_74767_n("shackling_stakes_active") ||
                nbt.func_74767_n("kuroyume_active") ||
                nbt.func_74767_n("kuroyume_genjutsu") ||
                nbt.func_74767_n("blood_prison_active") ||
                nbt.func_74767_n("izanami_loop") ||
                nbt.func_74767_n("izanami_trapped") ||
                nbt.func_74767_n("genjutsu_paralyzed") ||
                nbt.func_74767_n("custom_genjutsu_active");
    }

    public static boolean isUnderSRankGenjutsu(EntityPlayer player) {
        // These four flags are cleared only inside the FULL-only block of clearGenjutsu.
        NBTTagCompound nbt = player.getEntityData();
        return nbt.func_74767_n("tsukuyomi_trapped") ||
                nbt.func_74767_n("koto_is_hypnotized") ||
                nbt.func_74767_n("kotoamatsukami_controlled") ||
                nbt.func_74767_n("kotoamatsukami_active");
    }

    /**
     * Ends all active NBT-tracked genjutsu the given tier can break, falling back to
     * removing the ability's NBT keys if its own end method fails.
     * Also removes the lingering debuff potion effects.
     */
    public static boolean clearGenjutsu(EntityPlayer player, ImmunityTier tier) {
        // NONE clears nothing, removes no effects and sends no message.
        if (tier == ImmunityTier.NONE) return false;

        NBTTagCompound nbt = player.getEntityData();
        boolean cleared = false;

        // Coercion Sharingan
        if (nbt.func_74767_n("coercion_sharingan_active")) {
            // Each ability block follows the same pattern. The ability's own end method runs
            // first. If it throws, the listed keys are removed outright rather than set to false.
            // The block counts as cleared either way.
            try {
                CoercionSharinganAbility.endCoercionGenjutsu(player);
            } catch (Exception e) {
                forceCleanNBT(nbt, "coercion_sharingan_active", "coercion_sharingan_end_time",
                        "coercion_sharingan_caster", "coercion_sharingan_lock_x",
                        "coercion_sharingan_lock_y", "coercion_sharingan_lock_z");
            }
            cleared = true;
        }

        // Bishamonten
        if (nbt.func_74767_n("bishamonten_active") || nbt.func_74767_n("bishamonten_genjutsu")) {
            try {
                BishamontenAbility.clearBishamontenEffects(player);
            } catch (Exception e) {
                forceCleanNBT(nbt, "bishamonten_active", "bishamonten_genjutsu",
                        "bishamonten_duration", "bishamonten_caster", "bishamonten_protected");
            }
            cleared = true;
        }

        // Mirage Crow
        if (nbt.func_74767_n("mirage_crow_active")) {
            try {
                MirageCrowAbility.forceCancel(player);
            } catch (Exception e) {
                forceCleanNBT(nbt, "mirage_crow_active");
            }
            cleared = true;
        }

        // Shackling Stakes
        if (nbt.func_74767_n("shackling_stakes_active")) {
            try {
                ShacklingStakesAbility.endShacklingStakes(player);
            } catch (Exception e) {
                forceCleanNBT(nbt, "shackling_stakes_active", "shackling_stakes_end_time",
                        "shackling_stakes_caster", "shackling_stakes_damage",
                        "shackling_stakes_ticks_remaining", "shackling_stakes_last_damage",
                        "shackling_stakes_lock_x", "shackling_stakes_lock_y",
                        "shackling_stakes_lock_z");
            }
            cleared = true;
        }

        // Kuroyume
        if (nbt.func_74767_n("kuroyume_active") || nbt.func_74767_n("kuroyume_genjutsu")) {
            try {
                KuroyumeAbility.breakKuroyume(player);
            } catch (Exception e) {
                forceCleanNBT(nbt, "kuroyume_active", "kuroyume_genjutsu",
                        "kuroyume_end_time", "kuroyume_caster", "kuroyume_is_ems");
            }
            cleared = true;
        }

        // Blood Prison
        if (nbt.func_74767_n("blood_prison_active")) {
            try {
                BloodPrisonGenjutsu.endBloodPrison(player);
            } catch (Exception e) {
                forceCleanNBT(nbt, "blood_prison_active", "blood_prison_end_time",
                        "blood_prison_caster", "blood_prison_damage",
                        "blood_prison_ticks_remaining", "blood_prison_last_damage",
                        "blood_prison_lock_x", "blood_prison_lock_y", "blood_prison_lock_z");
            }
            cleared = true;
        }

        // Izanami
        if (nbt.func_74767_n("izanami_loop") || nbt.func_74767_n("izanami_trapped")) {
            try {
                // The Izanami break is called with true as its second argument; the fallback
                // removes the loop position, timers and counter keys as well as both flags.
                IzanamiGenjutsuHandler.breakIzanami(player, true);
            } catch (Exception e) {
                forceCleanNBT(nbt, "izanami_loop", "izanami_trapped", "izanami_duration",
                        "izanami_caster", "izanami_loop_x", "izanami_loop_y",
                        "izanami_loop_z", "izanami_loop_timer",
                        "izanami_acceptance_timer", "izanami_countered");
            }
            cleared = true;
        }

        // Custom genjutsu
        if (nbt.func_74767_n("genjutsu_paralyzed")) {
            // The two custom flags have no ability end method, so they are simply set to false and
            // leave no other keys behind.
            nbt.func_74757_a("genjutsu_paralyzed", false);
            cleared = true;
        }
        if (nbt.func_74767_n("custom_genjutsu_active")) {
            nbt.func_74757_a("custom_genjutsu_active", false);
            cleared = true;
        }

        // S-rank (FULL immunity only)
        if (tier == ImmunityTier.FULL) {
            if (nbt.func_74767_n("tsukuyomi_trapped")) {
                nbt.func_74757_a("tsukuyomi_trapped", false);
                nbt.func_74757_a("tsukuyomi_unbreakable", false);
                nbt.func_82580_o("tsukuyomi_caster_uuid");
                nbt.func_82580_o("tsukuyomi_end_time");
                cleared = true;
            }

            // Any one of the three kotoamatsukami flags resets all of them, plus the unbreakable
            // flag and the caster and end-time keys, so no partial hypnosis state remains.
            if (nbt.func_74767_n("koto_is_hypnotized") ||
                    nbt.func_74767_n("kotoamatsukami_controlled") ||
                    nbt.func_74767_n("kotoamatsukami_active")) {
                nbt.func_74757_a("koto_is_hypnotized", false);
                nbt.func_74757_a("koto_unbreakable", false);
                nbt.func_74757_a("kotoamatsukami_controlled", false);
                nbt.func_74757_a("kotoamatsukami_active", false);
                nbt.func_82580_o("koto_caster_uuid");
                nbt.func_82580_o("koto_end_time");
                nbt.func_82580_o("kotoamatsukami_caster");
                cleared = true;
            }
        }

        // Effects are removed and the message is sent only when at least one block ran, so calling
        // this on a player with no flags has no visible effect.
        if (cleared) {
            // Remove lingering genjutsu debuff potion effects.
            player.func_184589_d(MobEffects.field_76440_q);
            player.func_184589_d(MobEffects.field_76421_d);
            player.func_184589_d(MobEffects.field_76431_k);
            sendImmunityMessage(player, tier);
        }

        return cleared;
    }

    /**
     * Clears everything with FULL clearance.
     */
    public static void clearAllGenjutsu(EntityPlayer player) {
        // Passes FULL even when the player's helmet grants nothing, so every listed state is ended
        // and any message uses the FULL wording.
        clearGenjutsu(player, ImmunityTier.FULL);
    }

    // ==================== PLAYER TICK CHECK ====================

    public static void tickImmunity(EntityPlayer player) {
        // The first guard exits on the world flag field_72995_K. The second lets through only
        // counter values divisible by 5, such as 0, 5 and 10, so the checks run on one call in
        // five.
        if (player.field_70170_p.field_72995_K) return;
        if (player.field_70173_aa % 5 != 0) return;

        ImmunityTier tier = getImmunityTier(player);
        if (tier == ImmunityTier.NONE) return;

        boolean shouldClear = false;
        // A STANDARD holder is matched only against the standard flags. A player under S-rank
        // genjutsu alone is therefore never passed to clearGenjutsu, which would clear nothing for
        // that tier.
        if (tier == ImmunityTier.FULL) {
            shouldClear = isUnderGenjutsu(player);
        } else if (tier == ImmunityTier.STANDARD) {
            shouldClear = isUnderStandardGenjutsu(player);
        }

        if (shouldClear) {
            clearGenjutsu(player, tier);
        }
    }

    // ==================== HELPERS ====================

    private static void sendImmunityMessage(EntityPlayer player, ImmunityTier tier) {
        NBTTagCompound nbt = player.getEntityData();
        // The stored tick and the current world time from func_82737_E are compared before
        // anything is sent.
        long lastMsg = nbt.func_74763_f(NBT_LAST_IMMUNITY_MSG);
        long currentTick = player.field_70170_p.func_82737_E();

        // Throttle example: with a stored tick of 1000, a clear at tick 1050 gives 50, below 100,
        // so no message; at tick 1100 the gap reaches 100, the message is sent and 1100 is stored.
        if (currentTick - lastMsg < MESSAGE_COOLDOWN_TICKS) return;
        nbt.func_74772_a(NBT_LAST_IMMUNITY_MSG, currentTick);

        // FULL uses a louder, lower sound (volume 0.8, pitch 1.5) than STANDARD (0.5, 1.8); both
        // messages use the true flag and the same colour.
        if (tier == ImmunityTier.FULL) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.LIGHT_PURPLE + "Your supreme dojutsu shatters the illusion!"
            ), true);
            player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                    SoundEvents.field_187561_bM, SoundCategory.PLAYERS,
                    0.8f, 1.5f);
        } else {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.LIGHT_PURPLE + "Your eyes see through the illusion..."
            ), true);
            player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                    SoundEvents.field_187561_bM, SoundCategory.PLAYERS,
                    0.5f, 1.8f);
        }
    }

    /**
     * Removes each key from the given compound, without a check that it exists.
     */
    private static void forceCleanNBT(NBTTagCompound nbt, String... keys) {
        for (String key : keys) {
            nbt.func_82580_o(key);
        }
    }

    /**
     * Returns a coloured status line for the current tier, or an empty string for NONE so callers
     * can skip it.
     */
    public static String getImmunityInfo(EntityPlayer player) {
        ImmunityTier tier = getImmunityTier(player);
        switch (tier) {
            case FULL:
                return TextFormatting.GOLD + "Genjutsu Immunity: " +
                        TextFormatting.RED + "ABSOLUTE" +
                        TextFormatting.GRAY + " (immune to all genjutsu)";
            case STANDARD:
                return TextFormatting.GOLD + "Genjutsu Immunity: " +
                        TextFormatting.LIGHT_PURPLE + "STANDARD" +
                        TextFormatting.GRAY + " (immune to A-rank and below)";
            default:
                return "";
        }
    }
}
