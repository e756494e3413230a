// Stand-in for Minecraft's PotionType, written from this project's calls (Forge's registry of potion
// kinds holds these).
package net.minecraft.potion;

import net.minecraftforge.registries.IForgeRegistryEntry;

public class PotionType extends IForgeRegistryEntry.Impl<PotionType> {
}
