// Stand-in for Minecraft's MobEffects, written from this project's calls: the vanilla status effects
// the project names, with their harm flag, colour and attribute modifiers (Bootstrap registers them
// under minecraft: names, in their id order).
package net.minecraft.init;

import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.potion.Potion;

/**
 * Builds each effect itself, so these fields work before Bootstrap runs, unlike Minecraft's, whose
 * class fails if read first and takes its effects from the registry.
 */
public class MobEffects {

    public static final Potion field_76424_c = effect("speed", new Potion(false, 8171462) {}, "effect.moveSpeed")
            .func_111184_a(SharedMonsterAttributes.field_111263_d, "91AEAA56-376B-4498-935B-2F7F68070635", 0.20000000298023224D, 2);
    public static final Potion field_76421_d = effect("slowness", new Potion(true, 5926017) {}, "effect.moveSlowdown")
            .func_111184_a(SharedMonsterAttributes.field_111263_d, "7107DE5E-7CE8-4030-940E-514C1F160890", -0.15000000596046448D, 2);
    public static final Potion field_76422_e = effect("haste", new Potion(false, 14270531) {}, "effect.digSpeed")
            .func_111184_a(SharedMonsterAttributes.field_188790_f, "AF8B6E3F-3328-4C0A-AA36-5BA2BB9DBEF3", 0.10000000149011612D, 2);
    public static final Potion field_76419_f = effect("mining_fatigue", new Potion(true, 4866583) {}, "effect.digSlowDown")
            .func_111184_a(SharedMonsterAttributes.field_188790_f, "55FCED67-E92A-486E-9800-B47F202C4386", -0.10000000149011612D, 2);
    public static final Potion field_76420_g = effect("strength", new Potion(false, 9643043) {}, "effect.damageBoost")
            .func_111184_a(SharedMonsterAttributes.field_111264_e, "648D7064-6A60-4F59-8ABE-C2C23A6DD7A9", 3.0D, 0);
    /**
     * Instant health and saturation are plain Potion subclasses, not Minecraft's instant
     * PotionHealth, and no effect here is given an icon index or marked beneficial.
     */
    public static final Potion field_76432_h = effect("instant_health", new Potion(false, 16262179) {}, "effect.heal");
    public static final Potion field_76430_j = effect("jump_boost", new Potion(false, 2293580) {}, "effect.jump");
    public static final Potion field_76431_k = effect("nausea", new Potion(true, 5578058) {}, "effect.confusion");
    public static final Potion field_76428_l = effect("regeneration", new Potion(false, 13458603) {}, "effect.regeneration");
    public static final Potion field_76429_m = effect("resistance", new Potion(false, 10044730) {}, "effect.resistance");
    public static final Potion field_76426_n = effect("fire_resistance", new Potion(false, 14981690) {}, "effect.fireResistance");
    public static final Potion field_76441_p = effect("invisibility", new Potion(false, 8356754) {}, "effect.invisibility");
    public static final Potion field_76440_q = effect("blindness", new Potion(true, 2039587) {}, "effect.blindness");
    public static final Potion field_76439_r = effect("night_vision", new Potion(false, 2039713) {}, "effect.nightVision");
    public static final Potion field_76438_s = effect("hunger", new Potion(true, 5797459) {}, "effect.hunger");
    public static final Potion field_76437_t = effect("weakness", new Potion(true, 4738376) {}, "effect.weakness")
            .func_111184_a(SharedMonsterAttributes.field_111264_e, "22653B89-116E-49DC-9B6B-9971489B5BE5", -4.0D, 0);
    public static final Potion field_76436_u = effect("poison", new Potion(true, 5149489) {}, "effect.poison");
    public static final Potion field_82731_v = effect("wither", new Potion(true, 3484199) {}, "effect.wither");
    public static final Potion field_76444_x = effect("absorption", new Potion(false, 2445989) {}, "effect.absorption");
    public static final Potion field_76443_y = effect("saturation", new Potion(false, 16262179) {}, "effect.saturation");
    public static final Potion field_188423_x = effect("glowing", new Potion(false, 9740385) {}, "effect.glowing");
    public static final Potion field_188424_y = effect("levitation", new Potion(true, 13565951) {}, "effect.levitation");

    private static Potion effect(String name, Potion potion, String unlocalizedName) {
        return potion.func_76390_b(unlocalizedName).setRegistryName("minecraft", name);
    }
}
