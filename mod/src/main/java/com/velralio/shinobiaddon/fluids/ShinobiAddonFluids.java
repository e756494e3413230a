/*
 * Creates and registers the two addon fluids. On the Forge item registry event, it also adds an
 * ItemBlock for each addon fluid block that exists. registerFluids must be called explicitly,
 * while registerItems runs through the event bus subscription under the dynamicdojutsu mod id.
 */
package com.velralio.shinobiaddon.fluids;

import com.velralio.shinobiaddon.blocks.ShinobiAddonBlocks;

import net.minecraft.item.Item;
import net.minecraft.item.ItemBlock;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.fluids.Fluid;
import net.minecraftforge.fluids.FluidRegistry;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

/**
 * Registers custom fluids for ShinobiAddon (BlackWater and Acid).
 * The corresponding ItemBlocks are registered at RegistryEvent.Register&lt;Item&gt;.
 */
@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class ShinobiAddonFluids {

    public static Fluid BLACK_WATER;
    public static Fluid ACID;

    /**
     * Registers all addon fluids that are not registered yet.
     */
    public static void registerFluids() {
        // Each call builds new fluid objects and overwrites the static fields, but skips
        // registration for a fluid the registry already reports as registered.
        BLACK_WATER = new FluidBlackWater();
        if (!FluidRegistry.isFluidRegistered(BLACK_WATER)) {
            FluidRegistry.registerFluid(BLACK_WATER);
        }

        ACID = new FluidAcid();
        if (!FluidRegistry.isFluidRegistered(ACID)) {
            FluidRegistry.registerFluid(ACID);
        }
    }

    /**
     * Register ItemBlocks for addon fluid blocks that exist.
     */
    @SubscribeEvent
    public static void registerItems(RegistryEvent.Register<Item> event) {
        // A block that is still null when the item event fires is skipped silently, so blocks must
        // be assigned before this event for their items to exist. Each ItemBlock reuses its
        // block's registry name.
        if (ShinobiAddonBlocks.BLACK_WATER_BLOCK != null) {
            event.getRegistry().register(
                    new ItemBlock(ShinobiAddonBlocks.BLACK_WATER_BLOCK)
                            .setRegistryName(ShinobiAddonBlocks.BLACK_WATER_BLOCK.getRegistryName()));
        }
        if (ShinobiAddonBlocks.ACID_BLOCK != null) {
            event.getRegistry().register(
                    new ItemBlock(ShinobiAddonBlocks.ACID_BLOCK)
                            .setRegistryName(ShinobiAddonBlocks.ACID_BLOCK.getRegistryName()));
        }
    }
}
