package com.velralio.shinobiaddon.handler.dojutsuabilites;

import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicKetsuryugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.SusanooAbilityInt;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.narutomod.item.ItemSenjutsu;

/**
 * Unified Genjutsu Immunity Handler
 * Checks all genjutsu immunity sources in this order:
 * 1. Undead (immune to genjutsu)
 * 2. Susanoo (blocks all genjutsu)
 * 3. Rinnegan/Tenseigan (see through/dispel all illusions)
 * 4. Bijuu Mode (tailed beast chakra disrupts)
 * 5. Dojutsu resistance (based on specific dojutsu type)
 * 6. Sage Mode (disrupts illusions)
 */
public class OverallImmunityHandlerGen {

    // ==================== RESISTANCE VALUES ====================
    private static final float RESIST_EMS = 0.15F;           // Eternal Mangekyo: 15% vulnerable (85% resistance)
    /**
     * All values are damage/duration multipliers. Lower means stronger resistance, 1.0 means none
     * and 0.0 means immune.
     */
    private static final float RESIST_MS = 0.35F;            // Mangekyo: 35% vulnerable (65% resistance)
    private static final float RESIST_SHARINGAN_3T = 0.55F;  // 3-tomoe Sharingan: 55% vulnerable
    private static final float RESIST_SHARINGAN_LOW = 0.70F; // 1-2 tomoe Sharingan: 70% vulnerable
    private static final float RESIST_KETSURYUGAN = 0.60F;   // Ketsuryugan: 60% vulnerable
    private static final float RESIST_BYAKUGAN = 0.70F;      // Byakugan: 70% vulnerable
    private static final float RESIST_SAGE_MODE = 0.30F;     // Sage Mode: 30% vulnerable (vs non-S-rank)
    private static final float RESIST_BIJUU_MODE = 0.10F;    // Bijuu Mode: 10% vulnerable (vs non-S-rank)

    // S-rank specific values
    private static final float S_RANK_SAGE_OVERRIDE = 0.70F; // Sage mode: 70% vulnerable vs S-rank
    /**
     * Against S-rank, EMS drops from 0.15 to 0.30, letting twice as much through.
     */
    private static final float S_RANK_EMS_OVERRIDE = 0.30F;  // EMS gives 70% resistance vs S-rank

    // ==================== RESULT CLASS ====================
    /**
     * Contains detailed information about genjutsu resistance
     */
    public static class GenjutsuResult {
        private final float multiplier;      // 1.0 = no resistance, 0.0 = full immunity
        private final String reason;         // Description of the resistance source
        private final ImmunitySource source; // What provided the resistance

        private GenjutsuResult(float multiplier, String reason, ImmunitySource source) {
            // Clamped to [0, 1], so resistant(1.2) becomes 1.0 and a negative value becomes full
            // immunity.
            this.multiplier = Math.max(0.0F, Math.min(1.0F, multiplier));
            this.reason = reason;
            this.source = source;
        }

        public float getMultiplier() { return multiplier; }
        public String getReason() { return reason; }
        public ImmunitySource getSource() { return source; }
        /**
         * True only for a multiplier of exactly 0, which after clamping means immune() or a
         * non-positive input.
         */
        public boolean isImmune() { return multiplier <= 0.0F; }
        public boolean hasResistance() { return multiplier < 1.0F; }

        /**
         * Apply this resistance to a duration value
         */
        public int applyToDuration(int baseDuration) {
            // Never returns less than 1 tick, even when immune. For example, 100 × 0.15 gives 15,
            // and 3 × 0.15 gives 0.45, which truncates to 0 and is raised to 1.
            return Math.max(1, (int)(baseDuration * multiplier));
        }

        /**
         * Apply this resistance to a damage/power value
         */
        public float applyToDamage(float baseDamage) {
            // No floor here, unlike applyToDuration, so an immune result yields 0 damage.
            return baseDamage * multiplier;
        }

        static GenjutsuResult immune(String reason, ImmunitySource source) {
            return new GenjutsuResult(0.0F, reason, source);
        }

        static GenjutsuResult resistant(float multiplier, String reason, ImmunitySource source) {
            return new GenjutsuResult(multiplier, reason, source);
        }

        static GenjutsuResult noResistance() {
            return new GenjutsuResult(1.0F, "", ImmunitySource.NONE);
        }
    }

    public enum ImmunitySource {
        NONE, UNDEAD, SUSANOO, RINNEGAN, TENSEIGAN, BIJUU_MODE,
        EMS_SHARINGAN, MANGEKYO_SHARINGAN, SHARINGAN, SAGE_MODE,
        BYAKUGAN, KETSURYUGAN, ALREADY_UNDER_GENJUTSU
    }

    public enum GenjutsuTier {
        C, B, A, S
    }

    // ==================== MAIN CHECK METHOD ====================
    /**
     * Checks all genjutsu immunity sources and returns detailed result.
     *
     * @param caster The caster of the genjutsu (can be null)
     * @param target The target of the genjutsu
     * @param tier The genjutsu tier (C, B, A, S)
     * @return GenjutsuResult containing multiplier, reason, and source
     */
    public static GenjutsuResult checkGenjutsu(EntityLivingBase caster, EntityLivingBase target, GenjutsuTier tier) {
        // Null safety
        if (target == null) {
            // A null target is reported as immune, so callers that only test isImmune skip it.
            return GenjutsuResult.immune("Invalid target", ImmunitySource.NONE);
        }

        // ===== STEP 1: Undead Check =====
        if (target.func_70662_br()) {
            return GenjutsuResult.immune("Undead creatures are immune to genjutsu", ImmunitySource.UNDEAD);
        }

        // Check if trying to affect self
        if (caster != null && target.equals(caster)) {
            return GenjutsuResult.immune("Cannot target self", ImmunitySource.NONE);
        }

        // For non-player entities (mobs), check health-based resistance and return
        if (!(target instanceof EntityPlayer)) {
            // Non-players return here and never reach the Susanoo, dojutsu, Bijuu or sage checks.
            return checkMobResistance(target, tier);
        }

        EntityPlayer targetPlayer = (EntityPlayer) target;
        ItemStack helmet = targetPlayer.func_184582_a(EntityEquipmentSlot.HEAD);

        // ===== STEP 2: Susanoo Check =====
        if (hasSusanooActive(targetPlayer)) {
            return GenjutsuResult.immune("Susanoo blocks all genjutsu!", ImmunitySource.SUSANOO);
        }

        // ===== STEP 3: Rinnegan/Tenseigan Check =====
        if (hasActiveRinnegan(helmet)) {
            return GenjutsuResult.immune("The Rinnegan sees through all illusions!", ImmunitySource.RINNEGAN);
        }
        if (hasActiveTenseigan(helmet)) {
            return GenjutsuResult.immune("The Tenseigan dispels all illusions!", ImmunitySource.TENSEIGAN);
        }

        // ===== STEP 4: Bijuu Mode Check =====
        if (isInBijuuMode(targetPlayer)) {
            // Against S-rank, Bijuu Mode lets through 0.25 instead of 0.10.
            if (tier == GenjutsuTier.S) {
                return GenjutsuResult.resistant(0.25F, "The tailed beast disrupts most of the genjutsu!", ImmunitySource.BIJUU_MODE);
            }
            return GenjutsuResult.resistant(RESIST_BIJUU_MODE, "The tailed beast's chakra disrupts the genjutsu!", ImmunitySource.BIJUU_MODE);
        }

        // ===== STEP 5: Dojutsu & Helmet Gear Check =====
        GenjutsuResult bestResistance = GenjutsuResult.noResistance();

        // Check dojutsu from helmet (items)
        GenjutsuResult dojutsuResult = checkDojutsuResistance(targetPlayer, helmet, tier);
        if (dojutsuResult.getMultiplier() < bestResistance.getMultiplier()) {
            bestResistance = dojutsuResult;
        }

        // ===== STEP 6: Sage Mode Check =====
        GenjutsuResult sageResult = checkSageModeResistance(targetPlayer, tier);
        if (sageResult.getMultiplier() < bestResistance.getMultiplier()) {
            bestResistance = sageResult;
        }

        return bestResistance;
    }

    /**
     * Simple boolean check - is the target immune?
     */
    public static boolean isImmune(EntityLivingBase caster, EntityLivingBase target, GenjutsuTier tier) {
        return checkGenjutsu(caster, target, tier).isImmune();
    }

    /**
     * Get the resistance multiplier only
     */
    public static float getResistance(EntityLivingBase caster, EntityLivingBase target, GenjutsuTier tier) {
        return checkGenjutsu(caster, target, tier).getMultiplier();
    }

    // ==================== UTILITY METHODS ====================

    /**
     * Check if a target is currently under any active genjutsu effect.
     */
    public static boolean isUnderGenjutsu(EntityLivingBase target) {
        NBTTagCompound data = target.getEntityData();

        // Only these flags count. A missing key reads as false.
        return data.func_74767_n("tsukuyomi_trapped") ||
               data.func_74767_n("tsukuyomi_unbreakable") ||
               data.func_74767_n("kuroyume_genjutsu") ||
               data.func_74767_n("izanami_loop") ||
               data.func_74767_n("izanami_trapped") ||
               data.func_74767_n("bishamonten_genjutsu") ||
               data.func_74767_n("bishamonten_active") ||
               data.func_74767_n("kotoamatsukami_controlled") ||
               data.func_74767_n("kotoamatsukami_active") ||
               data.func_74767_n("coercion_sharingan_active") ||
               data.func_74767_n("blood_prison_active") ||
               data.func_74767_n("shackling_stakes_active") ||
               data.func_74767_n("mirage_crow_active") ||
               data.func_74767_n("custom_genjutsu_active") ||
               data.func_74767_n("genjutsu_paralyzed");
    }

    /**
     * Check if target is under a SPECIFIC type of genjutsu
     */
    public static boolean isUnderSpecificGenjutsu(EntityLivingBase target, String nbtKey) {
        return target.getEntityData().func_74767_n(nbtKey);
    }

    // ==================== INTERNAL CHECK METHODS ====================

    /**
     * Check dojutsu resistance from helmet/head gear
     */
    private static GenjutsuResult checkDojutsuResistance(EntityPlayer target, ItemStack helmet, GenjutsuTier tier) {
        // An empty head slot gives no resistance. The checks below assume a real item.
        if (helmet.func_190926_b()) {
            return GenjutsuResult.noResistance();
        }

        Item helmetItem = helmet.func_77973_b();

        // ===== SHARINGAN DETECTION =====
        if (helmetItem == ItemDynamicSharingan.helmet) {
            // Check if Sharingan is active
            if (!ItemDynamicSharingan.isActive(helmet)) {
                return GenjutsuResult.noResistance();
            }

            int form = ItemDynamicSharingan.getSharinganForm(helmet);

            // Eternal Mangekyo (highest resistance)
            if (form == ItemDynamicSharingan.FORM_ETERNAL_MANGEKYO || ItemDynamicSharingan.hasEternalMangekyo(helmet)) {
                float resist = tier == GenjutsuTier.S ? S_RANK_EMS_OVERRIDE : RESIST_EMS;
                return GenjutsuResult.resistant(resist, "Their Eternal Mangekyo Sharingan resists the genjutsu!", ImmunitySource.EMS_SHARINGAN);
            }

            // Regular Mangekyo
            if (form == ItemDynamicSharingan.FORM_MANGEKYO) {
                return GenjutsuResult.resistant(RESIST_MS, "Their Mangekyo Sharingan weakens the genjutsu!", ImmunitySource.MANGEKYO_SHARINGAN);
            }

            // Rinnegan form is handled separately (immune to all)

            // Form 0 gives no resistance
            if (form == ItemDynamicSharingan.FORM_DEACTIVATED) {
                return GenjutsuResult.noResistance();
            }

            // Regular Sharingan - resistance based on tomoe level
            int tomoe = ItemDynamicSharingan.getTomoeLevel(helmet);
            // Three or more tomoe use the 3-tomoe value; anything lower, including 0, uses the
            // weaker one.
            if (tomoe >= 3) {
                return GenjutsuResult.resistant(RESIST_SHARINGAN_3T, "Their three-tomoe Sharingan partially resists!", ImmunitySource.SHARINGAN);
            } else {
                return GenjutsuResult.resistant(RESIST_SHARINGAN_LOW, "Their Sharingan offers some resistance.", ImmunitySource.SHARINGAN);
            }
        }

        // ===== BYAKUGAN DETECTION =====
        if (helmetItem == ItemDynamicByakugan.helmet) {
            if (!ItemDynamicByakugan.isActive(helmet)) {
                return GenjutsuResult.noResistance();
            }

            // Byakugan form 2 (Tenseigan) is handled in the Tenseigan check
            return GenjutsuResult.resistant(RESIST_BYAKUGAN, "Their Byakugan detects the chakra disruption!", ImmunitySource.BYAKUGAN);
        }

        // ===== KETSURYUGAN DETECTION =====
        if (helmetItem == ItemDynamicKetsuryugan.helmet) {
            if (!ItemDynamicKetsuryugan.isActive(helmet)) {
                return GenjutsuResult.noResistance();
            }
            return GenjutsuResult.resistant(RESIST_KETSURYUGAN, "Their Ketsuryugan resists the illusion!", ImmunitySource.KETSURYUGAN);
        }

        // ===== LEGACY DOJUTSU CHECK (by nested class name) =====
        String className = helmetItem.getClass().getSimpleName();

        // Legacy eyes are recognised by a nested class named "Helmet" and the simple name of its
        // enclosing class. No active-state check is made.
        if (className.equals("Helmet")) {
            String parentName = helmetItem.getClass().getDeclaringClass() != null
                    ? helmetItem.getClass().getDeclaringClass().getSimpleName() : "";

            // The exact-name tests must stay ahead of contains("Sharingan"), since both names
            // contain "Sharingan" and would otherwise fall to the 3-tomoe value.
            if (parentName.equals("ItemMangekyoSharinganEternal")) {
                float resist = tier == GenjutsuTier.S ? S_RANK_EMS_OVERRIDE : RESIST_EMS;
                return GenjutsuResult.resistant(resist, "Their Eternal Mangekyo Sharingan resists the genjutsu!", ImmunitySource.EMS_SHARINGAN);
            }
            if (parentName.equals("ItemMangekyoSharingan")) {
                return GenjutsuResult.resistant(RESIST_MS, "Their Mangekyo Sharingan weakens the genjutsu!", ImmunitySource.MANGEKYO_SHARINGAN);
            }
            if (parentName.contains("Sharingan")) {
                return GenjutsuResult.resistant(RESIST_SHARINGAN_3T, "Their Sharingan partially resists!", ImmunitySource.SHARINGAN);
            }
            if (parentName.contains("Rinnegan")) {
                return GenjutsuResult.immune("The Rinnegan sees through all illusions!", ImmunitySource.RINNEGAN);
            }
            if (parentName.contains("Byakugan")) {
                return GenjutsuResult.resistant(RESIST_BYAKUGAN, "Their Byakugan detects the chakra disruption!", ImmunitySource.BYAKUGAN);
            }
        }

        return GenjutsuResult.noResistance();
    }

    /**
     * Check Sage Mode status
     */
    private static GenjutsuResult checkSageModeResistance(EntityPlayer target, GenjutsuTier tier) {
        boolean inSageMode = false;
        String sageName = "";

        // Standard Sage Mode check
        try {
            if (ItemSenjutsu.isSageModeActivated(target)) {
                inSageMode = true;
                sageName = "Sage Mode";
            }
        } catch (Exception ignored) {}

        // Slug Sage Mode
        NBTTagCompound data = target.getEntityData();
        if (!inSageMode && data.func_74767_n("SlugSageModeActive")) {
            inSageMode = true;
            sageName = "Slug Sage Mode";
        }

        // Axolotl Sage Mode
        if (!inSageMode && data.func_74767_n("AxolotlSageModeActive")) {
            inSageMode = true;
            sageName = "Axolotl Sage Mode";
        }

        if (!inSageMode) {
            return GenjutsuResult.noResistance();
        }

        // Sage mode resistance is weaker against S-rank
        float resist = tier == GenjutsuTier.S ? S_RANK_SAGE_OVERRIDE : RESIST_SAGE_MODE;
        return GenjutsuResult.resistant(resist, sageName + " disrupts the illusion's chakra flow!", ImmunitySource.SAGE_MODE);
    }

    /**
     * Check mob resistance based on max health
     */
    private static GenjutsuResult checkMobResistance(EntityLivingBase target, GenjutsuTier tier) {
        // Powerful mobs (high max HP) have natural resistance
        float maxHealth = target.func_110138_aP();

        // Thresholds use max health, not current health. For example, 500 gives 0.4, 250 gives
        // 0.65 and 199 gives 1.0. The source stays NONE even when resisting.
        if (maxHealth >= 500) {
            // Boss-tier - significant resistance
            return GenjutsuResult.resistant(0.4F, "This entity's powerful will resists the genjutsu!", ImmunitySource.NONE);
        }
        if (maxHealth >= 200) {
            // Strong mob - moderate resistance
            return GenjutsuResult.resistant(0.65F, "This entity partially resists the genjutsu.", ImmunitySource.NONE);
        }

        return GenjutsuResult.noResistance();
    }

    // ==================== HELPER CHECK METHODS ====================

    private static boolean hasSusanooActive(EntityPlayer player) {
        // Any exception is treated as no Susanoo, so the remaining checks still run.
        try {
            return SusanooAbilityInt.hasActiveSusanoo(player);
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean hasActiveRinnegan(ItemStack helmet) {
        if (helmet.func_190926_b()) return false;

        // Check Dynamic Sharingan Rinnegan form
        if (helmet.func_77973_b() == ItemDynamicSharingan.helmet) {
            // For the dynamic Sharingan, all three conditions are required. Being unlocked but not
            // in Rinnegan form does not count.
            return ItemDynamicSharingan.isActive(helmet) &&
                   ItemDynamicSharingan.isRinneganUnlocked(helmet) &&
                   ItemDynamicSharingan.isInRinneganForm(helmet);
        }

        // Check legacy dojutsu by enclosing class name
        try {
            // Applies to any other item whose enclosing class name contains "Rinnegan", with no
            // active-state check.
            String parentName = helmet.func_77973_b().getClass().getDeclaringClass() != null
                    ? helmet.func_77973_b().getClass().getDeclaringClass().getSimpleName() : "";
            return parentName.contains("Rinnegan");
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean hasActiveTenseigan(ItemStack helmet) {
        if (helmet.func_190926_b()) return false;

        // Tenseigan is Byakugan form 2
        if (helmet.func_77973_b() == ItemDynamicByakugan.helmet) {
            return ItemDynamicByakugan.isActive(helmet) &&
                   ItemDynamicByakugan.getCurrentForm(helmet) == ItemDynamicByakugan.FORM_TENSEIGAN;
        }

        return false;
    }

    private static boolean isInBijuuMode(EntityPlayer player) {
        try {
            NBTTagCompound data = player.getEntityData();

            // Check variant 1
            if (data.func_74767_n("bijuMode") || data.func_74767_n("bijuCloakMode")) {
                return true;
            }

            // Check variant 2
            if (data.func_74767_n("isBijuMode")) {
                return true;
            }

            // Check variant 3
            if (data.func_74767_n("BijuuModeActive")) {
                return true;
            }

            // Check for tailed beast or cloak passengers
            for (Entity passenger : player.func_184188_bt()) {
                String className = passenger.getClass().getSimpleName();
                if (className.contains("Biju") || className.contains("Bijuu") ||
                    className.contains("TailedBeast") || className.contains("Cloak")) {
                    return true;
                }
            }

            // Check cloaking level
            if (data.func_74764_b("BijuuCloakLevel") && data.func_74762_e("BijuuCloakLevel") > 0) {
                return true;
            }

        } catch (Exception e) {
            return false;
        }

        return false;
    }

    // ==================== LEGACY COMPATIBILITY METHODS ====================

    /**
     * Legacy method - returns multiplier only (0.0-1.0)
     */
    public static float getResistanceMultiplier(EntityLivingBase caster, EntityLivingBase target, GenjutsuTier tier) {
        return checkGenjutsu(caster, target, tier).getMultiplier();
    }

    /**
     * Legacy method - simple boolean check
     */
    public static boolean canBeAffected(EntityLivingBase caster, EntityLivingBase target, GenjutsuTier tier) {
        // True for every non-zero multiplier, so strongly resisted targets are still affectable.
        return !checkGenjutsu(caster, target, tier).isImmune();
    }

    /**
     * Legacy method - get human-readable message
     */
    public static String getResistanceMessage(EntityLivingBase caster, EntityLivingBase target, GenjutsuTier tier) {
        GenjutsuResult result = checkGenjutsu(caster, target, tier);
        return result.getReason();
    }
}
