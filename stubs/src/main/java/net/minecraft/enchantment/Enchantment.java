// Stand-in for Minecraft's Enchantment, written from this project's calls: an enchantment kind kept
// in Forge's enchantment registry; its id is its place in that registry.
package net.minecraft.enchantment;

import net.minecraftforge.registries.IForgeRegistryEntry;

public abstract class Enchantment extends IForgeRegistryEntry.Impl<Enchantment> {
}
