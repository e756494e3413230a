package com.velralio.shinobiaddon.compat.customnpcs;

import com.velralio.shinobiaddon.api.ShinobiAddonAPI;
import com.velralio.shinobiaddon.config.KetsuryuganAbilityConfig;
import com.velralio.shinobiaddon.config.MSAbilityConfig;
import com.velralio.shinobiaddon.entity.blacklightning.EntityBlackLightningChakraMode;
import com.velralio.shinobiaddon.entity.cursemark.NpcCurseMark;
import com.velralio.shinobiaddon.entity.steel.EntitySteelImperviousArmor;
import com.velralio.shinobiaddon.entity.swift.EntityShadowlessFlight;
import com.velralio.shinobiaddon.handler.NpcDojutsu;
import com.velralio.shinobiaddon.handler.NpcInnerPower;
import com.velralio.shinobiaddon.handler.NpcRikudo;
import com.velralio.shinobiaddon.handler.NpcSusanoo;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.BloodPrisonGenjutsu;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.CoercionSharinganAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.ItachiTsukuyomi;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.KuroyumeAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.ShacklingStakesAbility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;

import noppes.npcs.api.entity.IEntityLivingBase;

/**
 * Static script-callable surface for CustomNPCs scripts. Every public static
 * method on this class can be called from NPC scripts; entities are passed as
 * CustomNPCs {@link IEntityLivingBase} wrappers and unwrapped internally.
 *
 * <h3>Casting shinobi abilities</h3>
 * {@code ShinobiNPCScriptAPI.cast(npc, abilityId, power, ignoreChakraCost)}
 * Casts a registered ability without requiring a held item; optionally
 * bypasses the chakra cost.
 *
 * <h3>Casting dojutsu / rinnegan abilities</h3>
 * {@code ShinobiNPCScriptAPI.castDojutsu(npc, "amaterasu", target)}
 * Routes through {@code NpcDojutsu} or {@code NpcRikudo}. Target is
 * CNPC-wrapped and will be unwrapped internally. Returns true on success.
 *
 * <h3>Curse Mark progression</h3>
 * {@code ShinobiNPCScriptAPI.initCurseMark(npc, itemId)}
 * {@code ShinobiNPCScriptAPI.setCurseMarkStage(npc, itemId, 3)}
 *
 * <h3>Eight Gates per NPC</h3>
 * {@code ShinobiNPCScriptAPI.openEightGate(npc, 4) / closeEightGates(npc)}
 *
 * <h3>Seven Heavens (Breathing) per NPC</h3>
 * {@code ShinobiNPCScriptAPI.setSevenHeavens(npc, 3) / getSevenHeavens(npc)}
 */
public final class ShinobiNPCScriptAPI {

    /**
     * The private constructor keeps this class static-only.
     */
    private ShinobiNPCScriptAPI() {}

    // =======================================================================
    //                          Generic ability dispatch
    // =======================================================================

    /**
     * Cast any registered ability with held-item gating bypassed. For
     * dojutsu abilities that have NPC equivalents, use
     * {@link #castDojutsu} instead.
     *
     * @param caster           CustomNPCs-wrapped entity.
     * @param abilityId        registered ability id.
     * @param power            power scaler passed to the ability.
     * @param ignoreChakraCost true = bypass chakra cost check; false = enforce.
     */
    public static boolean cast(IEntityLivingBase caster, String abilityId, double power,
                               boolean ignoreChakraCost) {
        EntityLivingBase nmc = CustomNPCsBridge.unwrapEntity(caster);
        if (nmc == null) return false;
        ShinobiAddonAPI.CastOptions opts = new ShinobiAddonAPI.CastOptions();
        opts.ignoreChakraCost = ignoreChakraCost;
        opts.allowWithoutHeldItem = true;
        // The script's double power is narrowed to float here. The held-item requirement is always
        // lifted for script casts.
        return ShinobiAddonAPI.castAbility(nmc, abilityId, (float) power, opts);
    }

    public static boolean cast(IEntityLivingBase caster, String abilityId, double power) {
        // This overload always bypasses the chakra cost. Only the four-argument form can enforce
        // it.
        return cast(caster, abilityId, power, true);
    }

    public static boolean cast(IEntityLivingBase caster, String abilityId) {
        // Defaults: power 5.0, with the chakra cost bypassed.
        return cast(caster, abilityId, 5.0, true);
    }

    /** All registered ability ids as a new array. */
    public static String[] listAbilities() {
        java.util.Set<String> all = ShinobiAddonAPI.listAbilityIds();
        // A fresh array is built on each call, so a script may change it without affecting the
        // registry.
        return all.toArray(new String[0]);
    }

    /** Array of ability ids registered under {@code kgName}. Empty array if
     *  no such KG. */
    public static String[] listAbilitiesByKG(String kgName) {
        // A null KG name gives an empty array rather than an error.
        if (kgName == null) return new String[0];
        List<String> out = new ArrayList<String>();
        for (String id : ShinobiAddonAPI.listAbilityIds()) {
            // Calling equalsIgnoreCase on kgName means an id whose KG is null simply fails to
            // match. Matching ignores case.
            if (kgName.equalsIgnoreCase(ShinobiAddonAPI.getKGForAbility(id))) out.add(id);
        }
        return out.toArray(new String[0]);
    }

    public static boolean exists(String abilityId) {
        return ShinobiAddonAPI.abilityExists(abilityId);
    }

    public static String getKG(String abilityId) {
        return ShinobiAddonAPI.getKGForAbility(abilityId);
    }

    public static double getCost(String abilityId) {
        return ShinobiAddonAPI.getAbilityChakraCost(abilityId);
    }

    public static char getRank(String abilityId) {
        return ShinobiAddonAPI.getAbilityRank(abilityId);
    }

    // =======================================================================
    //                            Dojutsu / Rinnegan
    // =======================================================================

    /**
     * Cast a dojutsu / Rinnegan ability. Routes through the player-free
     * primitives in {@link NpcDojutsu} / {@link NpcRikudo}.
     *
     * <p>Returns false if the ability is unknown; otherwise the result of
     * the primitive.
     *
     * <p>Supported ability ids:
     * <ul>
     *   <li><b>NpcDojutsu:</b> amaterasu, kagutsuchi, koto /
     *       kotoamatsukami, izanagi, izanami, kaiten, vacuum_palm,
     *       64palms, blood_transformation, blood_prison,
     *       exploding_human, blood_dragon</li>
     *   <li><b>NpcRikudo:</b> shinra_tensei, bansho_tenin,
     *       chibaku_tensei, tengai_shinsei, preta_path, naraka_path,
     *       animal_path / animal_path_dog / animal_path_chameleon /
     *       animal_path_bird, asura_path</li>
     * </ul>
     *
     * @param npc       CustomNPCs-wrapped caster.
     * @param abilityId one of the ids above (case-insensitive).
     * @param target    optional CNPC target; ignored by abilities that take
     *                  none (izanagi, kaiten, shinra_tensei, ...).
     */
    public static boolean castDojutsu(IEntityLivingBase npc, String abilityId,
                                        IEntityLivingBase target) {
        EntityLivingBase nmc = CustomNPCsBridge.unwrapEntity(npc);
        // A null id returns false before the target is unwrapped or any primitive is called.
        if (nmc == null || abilityId == null) return false;
        // tgt is null when no target was given or it could not be unwrapped. Each primitive
        // receives it as is.
        EntityLivingBase tgt = CustomNPCsBridge.unwrapEntity(target);
        // Trimming and lowercasing with Locale.ROOT let " Amaterasu " match, and keep the
        // lowercasing independent of the server's default locale.
        switch (abilityId.trim().toLowerCase(Locale.ROOT)) {
            // ── NpcDojutsu ──
            case "amaterasu":                  return NpcDojutsu.castAmaterasu(nmc, tgt);
            // Aliases fall through to a shared return, so a new alias only needs another case
            // label above it.
            case "kagutsuchi":
            case "hinokagutsuchi":
            case "blaze_kagutsuchi":           return NpcDojutsu.castKagutsuchi(nmc, tgt);
            case "kotoamatsukami":
            case "koto":                        return NpcDojutsu.castKotoamatsukami(nmc, tgt);
            case "izanagi":                    return NpcDojutsu.castIzanagi(nmc);
            case "izanami":                    return NpcDojutsu.castIzanami(nmc, tgt);
            case "kaiten":
            case "hakkesho_kaiten":
            case "revolving_heaven":           return NpcDojutsu.castKaiten(nmc);
            case "vacuum_palm":
            case "vacuumpalm":
            case "hakke_kusho":                return NpcDojutsu.castVacuumPalm(nmc, tgt);
            case "sixty_four_palms":
            case "64_palms":
            case "64palms":
            case "hakke_rokujuyon_sho":        return NpcDojutsu.cast64Palms(nmc, tgt);
            case "blood_transformation":
            case "blood_transform":            return NpcDojutsu.castBloodTransformation(nmc);
            case "blood_prison":               return NpcDojutsu.castBloodPrison(nmc, tgt);
            case "exploding_human":
            case "blood_explosion":
            case "exploding_human_technique":  return NpcDojutsu.castExplodingHuman(nmc, tgt);
            case "blood_dragon":
            case "blood_dragons":              return NpcDojutsu.castBloodDragon(nmc, tgt);

            // ── Rinnegan / Six Paths ──
            case "shinra_tensei":
            case "shinra_tensei_rinnegan":
            case "almighty_push":              return NpcRikudo.shinraTensei(nmc);
            case "bansho_tenin":
            case "bansho_tenin_rinnegan":
            case "universal_pull":             return NpcRikudo.banshoTenin(nmc, tgt);
            case "chibaku_tensei":             return NpcRikudo.chibakuTensei(nmc);
            case "tengai_shinsei":
            case "meteor":                      return NpcRikudo.tengaiShinsei(nmc, tgt);
            case "preta_path":                 return NpcRikudo.pretaPath(nmc);
            case "naraka_path":
            case "king_of_hell":                return NpcRikudo.narakaPath(nmc);
            // A bare "animal_path" summons the same "dog" variant as "animal_path_dog".
            case "animal_path":
            case "animal_path_dog":             return NpcRikudo.animalPath(nmc, tgt, "dog");
            case "animal_path_chameleon":      return NpcRikudo.animalPath(nmc, tgt, "chameleon");
            case "animal_path_bird":           return NpcRikudo.animalPath(nmc, tgt, "bird");
            case "asura_path":                 return NpcRikudo.asuraPath(nmc, tgt);
            // An unknown id returns false without calling any primitive. This is the same result
            // as a failed unwrap, so callers cannot tell the two apart.
            default:                            return false;
        }
    }

    /** Convenience overload for abilities that don't need a target. */
    public static boolean castDojutsu(IEntityLivingBase npc, String abilityId) {
        // The target is passed as null, so only target-free ids are meaningful here.
        return castDojutsu(npc, abilityId, null);
    }

    // =======================================================================
    //                              Curse Mark
    // =======================================================================

    public static boolean initCurseMark(IEntityLivingBase npc, String itemId) {
        EntityLivingBase nmc = CustomNPCsBridge.unwrapEntity(npc);
        if (nmc == null) return false;
        // True means a record exists after the call, whether it was created now or already
        // existed.
        return NpcCurseMark.getOrCreate(nmc, itemId) != null;
    }

    public static boolean setCurseMarkStage(IEntityLivingBase npc, String itemId, int stage) {
        EntityLivingBase nmc = CustomNPCsBridge.unwrapEntity(npc);
        if (nmc == null) return false;
        return NpcCurseMark.setStage(nmc, itemId, stage);
    }

    public static boolean sealCurseMark(IEntityLivingBase npc) {
        EntityLivingBase nmc = CustomNPCsBridge.unwrapEntity(npc);
        if (nmc == null) return false;
        // Sealing is stage 0 with a null item id. It goes through the same call as
        // setCurseMarkStage.
        return NpcCurseMark.setStage(nmc, null, 0);
    }

    public static void removeCurseMark(IEntityLivingBase npc) {
        EntityLivingBase nmc = CustomNPCsBridge.unwrapEntity(npc);
        if (nmc != null) NpcCurseMark.remove(nmc);
    }

    public static int getCurseMarkStage(IEntityLivingBase npc) {
        EntityLivingBase nmc = CustomNPCsBridge.unwrapEntity(npc);
        // -1 marks a failed unwrap, kept apart from any real stage. The inner-power getters below
        // return 0 instead, which looks the same as closed.
        return nmc == null ? -1 : NpcCurseMark.getStage(nmc);
    }

    // =======================================================================
    //                              Eight Gates
    // =======================================================================

    public static void openEightGate(IEntityLivingBase npc, int gate) {
        EntityLivingBase nmc = CustomNPCsBridge.unwrapEntity(npc);
        if (nmc != null) NpcInnerPower.setGate(nmc, gate);
    }

    public static int getEightGate(IEntityLivingBase npc) {
        EntityLivingBase nmc = CustomNPCsBridge.unwrapEntity(npc);
        // 0 on a failed unwrap cannot be told apart from a closed gate.
        return nmc == null ? 0 : NpcInnerPower.getGate(nmc);
    }

    public static int trainEightGates(IEntityLivingBase npc, int xp) {
        EntityLivingBase nmc = CustomNPCsBridge.unwrapEntity(npc);
        return nmc == null ? 0 : NpcInnerPower.trainGates(nmc, xp);
    }

    public static void closeEightGates(IEntityLivingBase npc) {
        EntityLivingBase nmc = CustomNPCsBridge.unwrapEntity(npc);
        if (nmc != null) NpcInnerPower.closeGates(nmc);
    }

    // =======================================================================
    //                          Seven Heavens / Breathing
    // =======================================================================

    public static void setSevenHeavens(IEntityLivingBase npc, int activation) {
        EntityLivingBase nmc = CustomNPCsBridge.unwrapEntity(npc);
        if (nmc != null) NpcInnerPower.setBreathing(nmc, activation);
    }

    public static int getSevenHeavens(IEntityLivingBase npc) {
        EntityLivingBase nmc = CustomNPCsBridge.unwrapEntity(npc);
        return nmc == null ? 0 : NpcInnerPower.getBreathing(nmc);
    }

    public static int trainSevenHeavens(IEntityLivingBase npc, int xp) {
        EntityLivingBase nmc = CustomNPCsBridge.unwrapEntity(npc);
        return nmc == null ? 0 : NpcInnerPower.trainBreathing(nmc, xp);
    }

    public static void closeSevenHeavens(IEntityLivingBase npc) {
        EntityLivingBase nmc = CustomNPCsBridge.unwrapEntity(npc);
        if (nmc != null) NpcInnerPower.closeBreathing(nmc);
    }

    // =======================================================================
    //                                Susanoo
    // =======================================================================

    /**
     * Summon Susanoo for an NPC in the given form with the given lifespan.
     *
     * @return the result of {@link NpcSusanoo#summon}; false if the NPC
     *         could not be unwrapped.
     */
    public static boolean summonSusanoo(IEntityLivingBase npc, String form, int lifespanTicks) {
        EntityLivingBase nmc = CustomNPCsBridge.unwrapEntity(npc);
        // Short-circuit evaluation means summon is never called with a null entity.
        return nmc != null && NpcSusanoo.summon(nmc, form, lifespanTicks);
    }

    /** Convenience overload that uses the default lifespan. */
    public static boolean summonSusanoo(IEntityLivingBase npc, String form) {
        EntityLivingBase nmc = CustomNPCsBridge.unwrapEntity(npc);
        return nmc != null && NpcSusanoo.summon(nmc, form);
    }

    public static void dismissSusanoo(IEntityLivingBase npc) {
        EntityLivingBase nmc = CustomNPCsBridge.unwrapEntity(npc);
        if (nmc != null) NpcSusanoo.dismiss(nmc);
    }

    public static boolean hasSusanoo(IEntityLivingBase npc) {
        EntityLivingBase nmc = CustomNPCsBridge.unwrapEntity(npc);
        return nmc != null && NpcSusanoo.isActive(nmc);
    }

    public static String getSusanooForm(IEntityLivingBase npc) {
        EntityLivingBase nmc = CustomNPCsBridge.unwrapEntity(npc);
        // An empty string is returned on a failed unwrap, so the result is never null from this
        // branch.
        return nmc == null ? "" : NpcSusanoo.getForm(nmc);
    }

    // =======================================================================
    //              Sharingan / Byakugan / Ketsuryugan form
    // =======================================================================

    /**
     * Set the Sharingan form on a CNPC's equipped dynamic Sharingan helmet,
     * writing the unlock flags directly.
     *
     * Form keys:
     *   off       — inactive (also any unknown key)
     *   base      — Sharingan (sharingan_form=1)
     *   mangekyo  — Mangekyo Sharingan
     *   ems       — Eternal Mangekyo
     *   rinnegan  — Rinnegan
     *   rinne_tomoe — Rinne tomoe stage
     *   rinne_sharingan — Rinne-Sharingan
     *
     * A Mangekyo pattern can be passed via the optional pattern arg;
     * otherwise the stored pattern is left untouched.
     *
     * @return false if the CNPC isn't wearing the dynamic Sharingan helmet.
     */
    public static boolean setSharinganForm(IEntityLivingBase npc, String formKey, String pattern) {
        EntityLivingBase nmc = CustomNPCsBridge.unwrapEntity(npc);
        if (nmc == null) return false;
        ItemStack helm = nmc.func_184582_a(EntityEquipmentSlot.HEAD);
        // If the head slot is empty or holds a different item, the method returns false before any
        // tag is touched.
        if (helm.func_190926_b() || helm.func_77973_b() != com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan.helmet)
            return false;
        // Initialization runs before the flags are written, so the values set below take
        // precedence over whatever it stores.
        com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan
                .initializeSharingan(helm);
        net.minecraft.nbt.NBTTagCompound nbt = helm.func_77978_p();
        // A null key is treated as "off". Unknown keys also end up as form 0 through the default
        // case.
        String key = formKey == null ? "off" : formKey.toLowerCase();
        boolean eternal = false;
        int form;
        // The switch never produces form 3. "ems" shares form 2 with "mangekyo" and differs only
        // in the eternal flag. For example, "ems" gives tomoe_level 3, has_mangekyo true,
        // has_eternal_mangekyo true and rinnegan_unlocked false.
        switch (key) {
            case "off":              form = 0; break;
            case "base":             form = 1; break;
            case "mangekyo":         form = 2; break;
            case "ems":              form = 2; eternal = true; break;
            case "rinnegan":         form = 4; break;
            case "rinne_tomoe":      form = 5; break;
            case "rinne_sharingan":  form = 6; break;
            default:                  form = 0; break;
        }
        // Every flag is rewritten on each call, so choosing a lower form also clears higher
        // unlocks. For example, "base" after "rinnegan" gives tomoe_level 3, has_mangekyo false,
        // rinnegan_unlocked false and max_form 1.
        nbt.func_74768_a("tomoe_level", form >= 1 ? 3 : 0);
        nbt.func_74757_a("has_mangekyo", form >= 2);
        nbt.func_74757_a("has_eternal_mangekyo", eternal);
        nbt.func_74757_a("rinnegan_unlocked", form >= 4);
        nbt.func_74757_a("is_rinne_tomoe", form == 5);
        nbt.func_74757_a("rinne_sharingan_activated", form == 6);
        nbt.func_74768_a("max_form", form);
        nbt.func_74768_a("sharingan_form", form);
        nbt.func_74757_a("is_active", form > 0);
        // A null or empty pattern leaves mangekyo_type as it was. A non-empty pattern is stored
        // lowercased whatever form is chosen, including "off".
        if (pattern != null && !pattern.isEmpty()) {
            nbt.func_74778_a("mangekyo_type", pattern.toLowerCase());
        }
        // This returns true whenever the helmet matched, even if an unknown key was turned into
        // form 0.
        return true;
    }

    /** Convenience overload — leaves mangekyo_type untouched. */
    public static boolean setSharinganForm(IEntityLivingBase npc, String formKey) {
        return setSharinganForm(npc, formKey, null);
    }

    /** Set the Byakugan form ("off", "byakugan", "tenseigan") on a CNPC's
     *  equipped dynamic Byakugan helmet, writing the awakening flags
     *  directly. */
    public static boolean setByakuganForm(IEntityLivingBase npc, String formKey, boolean active) {
        EntityLivingBase nmc = CustomNPCsBridge.unwrapEntity(npc);
        if (nmc == null) return false;
        ItemStack helm = nmc.func_184582_a(EntityEquipmentSlot.HEAD);
        if (helm.func_190926_b() || helm.func_77973_b() != com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan.helmet)
            return false;
        com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan.initializeByakugan(helm);
        net.minecraft.nbt.NBTTagCompound nbt = helm.func_77978_p();
        String key = formKey == null ? "off" : formKey.toLowerCase();
        int form;
        switch (key) {
            case "off":         form = 0; break;
            case "byakugan":    form = 1; break;
            case "tenseigan":   form = 2; break;
            default:             form = 0; break;
        }
        // The stored stage follows the selected form.
        int stage = form == 2 ? 2 : (form == 1 ? 1 : 0);
        nbt.func_74768_a("byakugan_stage", stage);
        nbt.func_74757_a("is_awakened", stage >= 1);
        nbt.func_74768_a("current_form", form);
        // is_active needs a non-zero form, so ("off", true) or an unknown key with active true
        // still stores false.
        nbt.func_74757_a("is_active", active && form != 0);
        return true;
    }

    public static boolean setByakuganForm(IEntityLivingBase npc, String formKey) {
        // Only "off", matched ignoring case, passes false. An unknown key passes true, but its
        // form is 0, so is_active is still stored as false.
        return setByakuganForm(npc, formKey, formKey != null && !formKey.equalsIgnoreCase("off"));
    }

    /** Toggle the Ketsuryugan on a CNPC's equipped dynamic Ketsuryugan
     *  helmet, marking it awakened. */
    public static boolean setKetsuryuganActive(IEntityLivingBase npc, boolean active) {
        EntityLivingBase nmc = CustomNPCsBridge.unwrapEntity(npc);
        if (nmc == null) return false;
        ItemStack helm = nmc.func_184582_a(EntityEquipmentSlot.HEAD);
        if (helm.func_190926_b() || helm.func_77973_b() != com.velralio.shinobiaddon.items.dojutsu.ItemDynamicKetsuryugan.helmet)
            return false;
        com.velralio.shinobiaddon.items.dojutsu.ItemDynamicKetsuryugan
                .initializeKetsuryugan(helm);
        net.minecraft.nbt.NBTTagCompound nbt = helm.func_77978_p();
        // Stage and max_form are always 1, and the active flag only picks form 1 or 0.
        // Deactivating leaves the helmet marked as awakened.
        nbt.func_74768_a("Ketsuryugan_stage", 1);
        nbt.func_74757_a("is_awakened", true);
        nbt.func_74768_a("max_form", 1);
        nbt.func_74768_a("Ketsuryugan_form", active ? 1 : 0);
        return true;
    }

    // =======================================================================
    //                          Active-mode state checks
    // =======================================================================

    /**
     * True if the entity currently has an active Black Lightning Chakra
     * Mode, i.e. {@link EntityBlackLightningChakraMode#getActive} finds one.
     */
    public static boolean isBlChakraModeActive(IEntityLivingBase caster) {
        EntityLivingBase ent = CustomNPCsBridge.unwrapEntity(caster);
        if (ent == null) return false;
        // Active means getActive found an instance for this entity.
        return EntityBlackLightningChakraMode.getActive(ent) != null;
    }

    /**
     * True if the entity currently has an active Steel Impervious Armor,
     * i.e. {@link EntitySteelImperviousArmor#getActive} finds one.
     */
    public static boolean isSteelArmorActive(IEntityLivingBase caster) {
        EntityLivingBase ent = CustomNPCsBridge.unwrapEntity(caster);
        if (ent == null) return false;
        return EntitySteelImperviousArmor.getActive(ent) != null;
    }

    // =======================================================================
    //                          Generic genjutsu dispatch
    // =======================================================================

    /**
     * Apply a genjutsu to a target through the existing genjutsu ability
     * classes, using the configured durations and damage values.
     *
     * <p>Supported genjutsu ids:
     * <ul>
     *   <li><b>tsukuyomi</b></li>
     *   <li><b>coercion</b></li>
     *   <li><b>kuroyume</b></li>
     *   <li><b>shackling_stakes</b></li>
     *   <li><b>blood_prison</b></li>
     * </ul>
     *
     * @param caster      CustomNPCs-wrapped caster.
     * @param genjutsuId  one of the ids above (case-insensitive).
     * @param target      CustomNPCs-wrapped target.
     * @return true if a genjutsu was applied; false on unknown id, missing
     *         caster or target, or when called on the client.
     */
    public static boolean castGenjutsu(IEntityLivingBase caster, String genjutsuId,
                                        IEntityLivingBase target) {
        EntityLivingBase nmc = CustomNPCsBridge.unwrapEntity(caster);
        EntityLivingBase tgt = CustomNPCsBridge.unwrapEntity(target);
        if (nmc == null || tgt == null) return false;
        // The client check runs before the id check, so a client call returns false even for a
        // valid id.
        if (nmc.field_70170_p.field_72995_K) return false;    // server side only
        if (genjutsuId == null) return false;
        // The id is lowercased but not trimmed, unlike castDojutsu, so " tsukuyomi" falls to the
        // default case and returns false.
        switch (genjutsuId.toLowerCase(Locale.ROOT)) {
            case "tsukuyomi":
                // Argument order differs between these calls: Tsukuyomi and Kuroyume take the
                // target first, while coercion, shackling stakes and blood prison take the caster
                // first.
                ItachiTsukuyomi.trapInTsukuyomi(tgt, nmc,
                    MSAbilityConfig.tsukuyomi_duration,
                    MSAbilityConfig.tsukuyomi_chakraDrain, false);
                // Each branch reports true once the call returns, and no outcome is read back from
                // the ability.
                return true;
            case "coercion":
                CoercionSharinganAbility.applyCoercionGenjutsu(nmc, tgt,
                    MSAbilityConfig.coercion_duration);
                return true;
            case "kuroyume":
                KuroyumeAbility.applyKuroyume(tgt, nmc,
                    MSAbilityConfig.kuroyume_duration, false,
                    MSAbilityConfig.kuroyume_damagePercent);
                return true;
            case "shackling_stakes":
                ShacklingStakesAbility.applyShacklingStakes(nmc, tgt,
                    MSAbilityConfig.shacklingStakes_duration,
                    MSAbilityConfig.shacklingStakes_dotTicks,
                    MSAbilityConfig.shacklingStakes_damagePerTick);
                return true;
            case "blood_prison":
                BloodPrisonGenjutsu.applyBloodPrison(nmc, tgt,
                    KetsuryuganAbilityConfig.bloodPrison_duration,
                    KetsuryuganAbilityConfig.bloodPrison_dotTicks,
                    KetsuryuganAbilityConfig.bloodPrison_damagePerTick);
                return true;
            default:
                return false;
        }
    }

    /**
     * True if any known genjutsu trapped / active flag is set on the
     * entity's data.
     */
    public static boolean isUnderGenjutsu(IEntityLivingBase npc) {
        EntityLivingBase nmc = CustomNPCsBridge.unwrapEntity(npc);
        if (nmc == null) return false;
        net.minecraft.nbt.NBTTagCompound nbt = nmc.getEntityData();
        // This flag list must stay in step with breakGenjutsu. Each flag tested here has a branch
        // there that clears it, so a new genjutsu flag needs both places.
        return nbt.func_74767_n("coercion_sharingan_active")
            || nbt.func_74767_n("bishamonten_active")
            || nbt.func_74767_n("bishamonten_genjutsu")
            || nbt.func_74767_n("mirage_crow_active")
            || nbt.func_74767_n("shackling_stakes_active")
            || nbt.func_74767_n("kuroyume_active")
            || nbt.func_74767_n("kuroyume_genjutsu")
            || nbt.func_74767_n("blood_prison_active")
            || nbt.func_74767_n("izanami_loop")
            || nbt.func_74767_n("izanami_trapped")
            || nbt.func_74767_n("genjutsu_paralyzed")
            || nbt.func_74767_n("custom_genjutsu_active")
            || nbt.func_74767_n("tsukuyomi_trapped")
            || nbt.func_74767_n("koto_is_hypnotized")
            || nbt.func_74767_n("kotoamatsukami_controlled")
            || nbt.func_74767_n("kotoamatsukami_active");
    }

    /**
     * Forcefully break the genjutsu currently on an entity — clears every
     * known trap / dream / hypnosis flag. Server side only.
     *
     * @return true if at least one genjutsu was ended.
     */
    public static boolean breakGenjutsu(IEntityLivingBase npc) {
        EntityLivingBase nmc = CustomNPCsBridge.unwrapEntity(npc);
        // On the client nothing is cleared and false is returned, just as for a failed unwrap.
        if (nmc == null || nmc.field_70170_p.field_72995_K) return false;
        net.minecraft.nbt.NBTTagCompound nbt = nmc.getEntityData();
        // This becomes true as soon as any branch below fires, and it gates the effect removal at
        // the end.
        boolean ended = false;

        if (nbt.func_74767_n("coercion_sharingan_active")) {
            nbt.func_74757_a("coercion_sharingan_active", false);
            nbt.func_82580_o("coercion_sharingan_end_time");
            nbt.func_82580_o("coercion_sharingan_caster");
            ended = true;
        }

        // Either Bishamonten flag is enough to clear both flags and all the companion keys.
        if (nbt.func_74767_n("bishamonten_active")
                || nbt.func_74767_n("bishamonten_genjutsu")) {
            nbt.func_74757_a("bishamonten_active", false);
            nbt.func_74757_a("bishamonten_genjutsu", false);
            nbt.func_82580_o("bishamonten_duration");
            nbt.func_82580_o("bishamonten_caster");
            nbt.func_82580_o("bishamonten_casterMost");
            nbt.func_82580_o("bishamonten_casterLeast");
            nbt.func_82580_o("bishamonten_protected");
            ended = true;
        }

        // Mirage Crow has only its flag to clear, and no companion keys are removed.
        if (nbt.func_74767_n("mirage_crow_active")) {
            nbt.func_74757_a("mirage_crow_active", false);
            ended = true;
        }

        if (nbt.func_74767_n("shackling_stakes_active")) {
            nbt.func_74757_a("shackling_stakes_active", false);
            nbt.func_82580_o("shackling_stakes_end_time");
            nbt.func_82580_o("shackling_stakes_casterMost");
            nbt.func_82580_o("shackling_stakes_casterLeast");
            nbt.func_82580_o("shackling_stakes_lock_x");
            nbt.func_82580_o("shackling_stakes_lock_y");
            nbt.func_82580_o("shackling_stakes_lock_z");
            ended = true;
        }

        if (nbt.func_74767_n("kuroyume_active")
                || nbt.func_74767_n("kuroyume_genjutsu")) {
            // Kuroyume is ended through its ability class rather than by clearing tags here, so
            // any extra teardown it does also runs.
            KuroyumeAbility.breakKuroyume(nmc);
            ended = true;
        }

        if (nbt.func_74767_n("blood_prison_active")) {
            nbt.func_74757_a("blood_prison_active", false);
            nbt.func_82580_o("blood_prison_end_time");
            nbt.func_82580_o("blood_prison_caster");
            nbt.func_82580_o("blood_prison_lock_x");
            nbt.func_82580_o("blood_prison_lock_y");
            nbt.func_82580_o("blood_prison_lock_z");
            ended = true;
        }

        // ── Izanami (loop + trap) ──
        if (nbt.func_74767_n("izanami_loop")
                || nbt.func_74767_n("izanami_trapped")) {
            nbt.func_74757_a("izanami_loop", false);
            nbt.func_74757_a("izanami_trapped", false);
            nbt.func_82580_o("izanami_duration");
            nbt.func_82580_o("izanami_caster");
            nbt.func_82580_o("izanami_loop_x");
            nbt.func_82580_o("izanami_loop_y");
            nbt.func_82580_o("izanami_loop_z");
            nbt.func_82580_o("izanami_loop_timer");
            nbt.func_82580_o("izanami_acceptance_timer");
            ended = true;
        }

        // ── Generic genjutsu paralysis ──
        if (nbt.func_74767_n("genjutsu_paralyzed")) {
            nbt.func_74757_a("genjutsu_paralyzed", false);
            ended = true;
        }

        // ── Catch-all custom genjutsu ──
        if (nbt.func_74767_n("custom_genjutsu_active")) {
            nbt.func_74757_a("custom_genjutsu_active", false);
            ended = true;
        }

        // ── Tsukuyomi full cleanup ──
        // Clear every Tsukuyomi tag and kill any cross entity holding
        // this entity as its victim.
        if (nbt.func_74767_n("tsukuyomi_trapped")) {
            nbt.func_74757_a("tsukuyomi_trapped", false);
            nbt.func_74757_a("tsukuyomi_unbreakable", false);
            nbt.func_82580_o("tsukuyomi_caster_uuid");
            nbt.func_82580_o("tsukuyomi_caster_id");
            nbt.func_82580_o("tsukuyomi_end_time");
            nbt.func_82580_o("tsukuyomi_duration");
            nbt.func_82580_o("tsukuyomi_start_time");
            nbt.func_82580_o("tsukuyomi_is_ems");
            // The cross is found by scanning a copy of the world's loaded
            // entities for one whose victim is this entity.
            java.util.List<net.minecraft.entity.Entity> allEnts =
                new java.util.ArrayList<>(nmc.field_70170_p.field_72996_f);
            for (net.minecraft.entity.Entity ent : allEnts) {
                if (ent instanceof com.velralio.shinobiaddon.entity.dojutsu.EntityTsukuyomiCross) {
                    com.velralio.shinobiaddon.entity.dojutsu.EntityTsukuyomiCross cross =
                        (com.velralio.shinobiaddon.entity.dojutsu.EntityTsukuyomiCross) ent;
                    // Identity comparison: only a cross whose victim is this exact entity instance
                    // is matched.
                    if (cross.getVictim() == nmc) {
                        ent.func_70106_y();
                    }
                }
            }
            ended = true;
        }

        // ── Kotoamatsukami control state ──
        // If any of the control flags is set, wipe all of them.
        if (nbt.func_74767_n("koto_is_hypnotized")
                || nbt.func_74767_n("kotoamatsukami_controlled")
                || nbt.func_74767_n("kotoamatsukami_active")) {
            nbt.func_74757_a("koto_is_hypnotized", false);
            nbt.func_74757_a("koto_unbreakable", false);
            nbt.func_74757_a("kotoamatsukami_controlled", false);
            nbt.func_74757_a("kotoamatsukami_active", false);
            nbt.func_82580_o("koto_caster_uuidMost");
            nbt.func_82580_o("koto_caster_uuidLeast");
            nbt.func_82580_o("koto_end_time");
            nbt.func_82580_o("kotoamatsukami_caster");
            ended = true;
        }

        // Clearing the flags doesn't remove potion effects, so when any
        // genjutsu was dispelled, drop the three standard debuff potions
        // as well.
        if (ended) {
            // The effects are removed whatever their source, so an NPC that had them from
            // something else loses them too. Nothing is removed when no genjutsu flag was set.
            nmc.func_184589_d(net.minecraft.init.MobEffects.field_76440_q);
            nmc.func_184589_d(net.minecraft.init.MobEffects.field_76421_d);
            nmc.func_184589_d(net.minecraft.init.MobEffects.field_76431_k);
        }
        return ended;
    }

    // =======================================================================
    //                         Thunderous Movement diagnostic
    // =======================================================================
    // Below: helpers for diagnosing Thunderous Movement on CNPCs.

    /**
     * Count of all {@link EntityShadowlessFlight} entities within 512 blocks
     * of the given CNPC, regardless of owner.
     */
    public static int countShadowlessFlightEntities(IEntityLivingBase caster) {
        EntityLivingBase nmc = CustomNPCsBridge.unwrapEntity(caster);
        if (nmc == null || nmc.field_70170_p == null) return 0;
        net.minecraft.util.math.AxisAlignedBB box =
            nmc.func_174813_aQ().func_186662_g(512.0);
        // The box is the entity's bounding box grown by 512 blocks in every direction, so it is
        // over 1024 blocks across.
        return nmc.field_70170_p.func_175647_a(EntityShadowlessFlight.class, box,
            f -> true).size();
    }

    /**
     * Count of {@link EntityShadowlessFlight} entities within 512 blocks
     * whose {@code getUser()} is this CNPC.
     */
    public static int countMatchingShadowlessFlight(IEntityLivingBase caster) {
        EntityLivingBase nmc = CustomNPCsBridge.unwrapEntity(caster);
        if (nmc == null || nmc.field_70170_p == null) return 0;
        net.minecraft.util.math.AxisAlignedBB box =
            nmc.func_174813_aQ().func_186662_g(512.0);
        return nmc.field_70170_p.func_175647_a(EntityShadowlessFlight.class, box,
            f -> f.getUser() == nmc).size();
    }

    /**
     * Count of other living entities within SwiftReleaseConfig.thunderousRange
     * horizontally and 4 blocks vertically of the CNPC; -1 if the CNPC
     * could not be unwrapped.
     */
    public static int countTargetsInThunderousRange(IEntityLivingBase caster) {
        EntityLivingBase nmc = CustomNPCsBridge.unwrapEntity(caster);
        if (nmc == null || nmc.field_70170_p == null) return -1;
        // The range is read on every call, so a config change applies to the next count.
        double r = com.velralio.shinobiaddon.config.SwiftReleaseConfig.thunderousRange;
        // The box is a square in the horizontal plane, not a circle. For r = 10 at (0, 64, 0) it
        // spans (-10, 60, -10) to (10, 68, 10), and its corners reach about 14 blocks.
        net.minecraft.util.math.AxisAlignedBB box = new net.minecraft.util.math.AxisAlignedBB(
            nmc.field_70165_t - r, nmc.field_70163_u - 4.0, nmc.field_70161_v - r,
            nmc.field_70165_t + r, nmc.field_70163_u + 4.0, nmc.field_70161_v + r);
        java.util.List<EntityLivingBase> all = nmc.field_70170_p.func_175647_a(
            EntityLivingBase.class, box,
            e -> e != null && e != nmc && e.func_70089_S());
        return all.size();
    }

    /**
     * Diagnostic string for a CNPC's chakra: the current amount, then the
     * amount after five top-ups of 100000 each (or the failure if either
     * probe throws).
     */
    public static String diagnoseThunderous(IEntityLivingBase caster) {
        EntityLivingBase nmc = CustomNPCsBridge.unwrapEntity(caster);
        if (nmc == null) return "ERROR: entity unwrap failed";
        StringBuilder sb = new StringBuilder();
        // Chakra probe
        try {
            // Throwable is caught so that any failure while reading chakra is reported in the
            // string instead of propagating into the script.
            double chakraBefore = net.narutomod.Chakra.pathway(nmc).getAmount();
            // The amount is cast to int, which drops any fraction.
            sb.append("chakra=").append((int) chakraBefore);
        } catch (Throwable t) {
            sb.append("chakra=ERR(").append(t.getClass().getSimpleName()).append(")");
        }
        // Top-up probe: consume -100k 5 times, report final
        try {
            for (int i = 0; i < 5; i++) {
                // A negative consume adds chakra, so five calls add up to 500000. This probe
                // changes the NPC's real chakra and is not read-only. For example, 1200 before
                // would read 501200 after if the whole amount is kept.
                net.narutomod.Chakra.pathway(nmc).consume(-100000.0);
            }
            double after = net.narutomod.Chakra.pathway(nmc).getAmount();
            sb.append(" after_topup=").append((int) after);
        } catch (Throwable t) {
            // If an iteration throws, the top-ups from earlier iterations stay applied. Only the
            // failure marker is reported.
            sb.append(" topup_FAIL");
        }
        return sb.toString();
    }
}
