// Stand-in for Minecraft's SoundEvents, written from this project's calls: the vanilla sounds the
// project names (Bootstrap registers them under minecraft: names; playing a sound does nothing).
package net.minecraft.init;

import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundEvent;

/**
 * Builds each sound itself, so the fields work before Bootstrap and are the objects it registers,
 * unlike Minecraft's, which fails when read before Bootstrap and fetches its sounds from the
 * registry.
 */
public class SoundEvents {

    /**
     * Holds only the sounds listed, unlike Minecraft's, which names every vanilla sound; a few
     * more the project needs are registered by name in Bootstrap.
     */
    public static final SoundEvent field_187674_a = sound("ambient.cave");
    public static final SoundEvent field_187686_e = sound("block.anvil.hit");
    public static final SoundEvent field_187689_f = sound("block.anvil.land");
    public static final SoundEvent field_187692_g = sound("block.anvil.place");
    public static final SoundEvent field_187606_E = sound("block.cloth.hit");
    public static final SoundEvent field_190021_aL = sound("block.enchantment_table.use");
    public static final SoundEvent field_193809_ey = sound("block.note.flute");
    public static final SoundEvent field_187737_v = sound("entity.arrow.shoot");
    public static final SoundEvent field_187572_ar = sound("entity.creeper.primed");
    public static final SoundEvent field_187514_aD = sound("entity.elder_guardian.curse");
    public static final SoundEvent field_187523_aM = sound("entity.enderdragon.death");
    public static final SoundEvent field_187524_aN = sound("entity.enderdragon.flap");
    public static final SoundEvent field_187525_aO = sound("entity.enderdragon.growl");
    public static final SoundEvent field_187533_aW = sound("entity.endermen.stare");
    public static final SoundEvent field_187534_aX = sound("entity.endermen.teleport");
    public static final SoundEvent field_187604_bf = sound("entity.experience_orb.pickup");
    public static final SoundEvent field_187631_bo = sound("entity.firework.launch");
    public static final SoundEvent field_187646_bt = sound("entity.generic.big_fall");
    public static final SoundEvent field_187643_bs = sound("entity.generic.burn");
    public static final SoundEvent field_187539_bB = sound("entity.generic.explode");
    public static final SoundEvent field_187547_bF = sound("entity.generic.splash");
    public static final SoundEvent field_187561_bM = sound("entity.ghast.warn");
    public static final SoundEvent field_187620_cL = sound("entity.item.break");
    public static final SoundEvent field_187638_cR = sound("entity.item.pickup");
    public static final SoundEvent field_187752_dd = sound("entity.lightning.impact");
    public static final SoundEvent field_187754_de = sound("entity.lightning.thunder");
    public static final SoundEvent field_187676_dE = sound("entity.painting.break");
    public static final SoundEvent field_187679_dF = sound("entity.painting.place");
    public static final SoundEvent field_187718_dS = sound("entity.player.attack.crit");
    public static final SoundEvent field_187721_dT = sound("entity.player.attack.knockback");
    public static final SoundEvent field_187727_dV = sound("entity.player.attack.strong");
    public static final SoundEvent field_187730_dW = sound("entity.player.attack.sweep");
    public static final SoundEvent field_187733_dX = sound("entity.player.attack.weak");
    public static final SoundEvent field_187800_eb = sound("entity.player.hurt");
    public static final SoundEvent field_187802_ec = sound("entity.player.levelup");
    public static final SoundEvent field_189109_ed = sound("entity.player.small_fall");
    public static final SoundEvent field_187810_eg = sound("entity.player.splash");
    public static final SoundEvent field_187812_eh = sound("entity.player.swim");
    public static final SoundEvent field_189107_dL = sound("entity.polar_bear.ambient");
    public static final SoundEvent field_187767_eL = sound("entity.shulker.teleport");
    public static final SoundEvent field_187825_fO = sound("entity.slime.squish");
    public static final SoundEvent field_187797_fA = sound("entity.snowball.throw");
    public static final SoundEvent field_187843_fX = sound("entity.snowman.shoot");
    public static final SoundEvent field_187917_gq = sound("entity.witch.ambient");
    public static final SoundEvent field_187919_gs = sound("entity.witch.death");
    public static final SoundEvent field_187925_gy = sound("entity.wither.ambient");
    public static final SoundEvent field_187849_gA = sound("entity.wither.death");
    public static final SoundEvent field_187851_gB = sound("entity.wither.hurt");
    public static final SoundEvent field_187853_gC = sound("entity.wither.shoot");
    public static final SoundEvent field_187855_gD = sound("entity.wither.spawn");
    public static final SoundEvent field_187861_gG = sound("entity.wolf.howl");
    public static final SoundEvent field_187713_n = sound("item.armor.equip_chain");
    public static final SoundEvent field_187725_r = sound("item.armor.equip_iron");
    public static final SoundEvent field_187728_s = sound("item.armor.equip_leather");

    private static SoundEvent sound(String name) {
        ResourceLocation id = new ResourceLocation("minecraft", name);
        return new SoundEvent(id).setRegistryName(id);
    }
}
