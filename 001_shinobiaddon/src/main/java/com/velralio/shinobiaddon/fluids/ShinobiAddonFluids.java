/*
 * Creates the two custom fluids and registers each with Forge's FluidRegistry. The item registry
 * event then adds one item block for each matching fluid block. registerFluids has no event
 * annotation, so something must call it directly. registerItems is found through the class-level
 * event-bus subscription and reads the block fields from ShinobiAddonBlocks, so those must already
 * be set; any block still null gets no item.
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

@Mod.EventBusSubscriber(modid = "shinobiaddon")
public class ShinobiAddonFluids {
    
    // Fluid instances
    public static Fluid BLACK_WATER;
    /**
     * Both fields stay null until registerFluids runs, and each call replaces them with new
     * instances.
     */
    public static Fluid ACID;
    
    /**
     * Register custom fluids with Forge Fluid Registry
     */
    public static void registerFluids() {
        // Register Black Water fluid
        BLACK_WATER = new FluidBlackWater();
        // The guard keeps a repeated call from registering the fluid with Forge a second time.
        if (!FluidRegistry.isFluidRegistered(BLACK_WATER)) {
            FluidRegistry.registerFluid(BLACK_WATER);
        }
        
        // Register Acid fluid
        ACID = new FluidAcid();
        if (!FluidRegistry.isFluidRegistered(ACID)) {
            FluidRegistry.registerFluid(ACID);
        }
    }
    
    /**
     * Register fluid item blocks
     */
    @SubscribeEvent
    public static void registerItems(RegistryEvent.Register<Item> event) {
        // Register Black Water item block
        if (ShinobiAddonBlocks.BLACK_WATER_BLOCK != null) {
            // The item copies the block's registry name, so the block and its item share one id.
            event.getRegistry().register(new ItemBlock(ShinobiAddonBlocks.BLACK_WATER_BLOCK)
                    .setRegistryName(ShinobiAddonBlocks.BLACK_WATER_BLOCK.getRegistryName()));
        }
        
        // Register Acid item block
        if (ShinobiAddonBlocks.ACID_BLOCK != null) {
            event.getRegistry().register(new ItemBlock(ShinobiAddonBlocks.ACID_BLOCK)
                    .setRegistryName(ShinobiAddonBlocks.ACID_BLOCK.getRegistryName()));
        }
    }
}
