// Stand-in for Minecraft's Enchantments, written from this project's calls: the vanilla enchantments
// the project names (Bootstrap registers them under minecraft: names).
package net.minecraft.init;

import net.minecraft.enchantment.Enchantment;

public class Enchantments {

    public static final Enchantment field_180313_o = new Enchantment() {}.setRegistryName("minecraft", "knockback");
    public static final Enchantment field_77334_n = new Enchantment() {}.setRegistryName("minecraft", "fire_aspect");
}
