/*
 * Listens for Forge's block registry event, then builds five blocks, gives each a registry name
 * under "dynamicdojutsu" and registers it. The static fields keep the instances for other code to
 * use. The two fluid blocks are built from fluids held in ShinobiAddonFluids, so those fluids must
 * be set before this event fires.
 */
package com.velralio.shinobiaddon.blocks;

import com.velralio.shinobiaddon.fluids.ShinobiAddonFluids;

import net.minecraft.block.Block;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class ShinobiAddonBlocks {
    /**
     * Each of these fields stays null until registerBlocks runs.
     */
    public static Block STEEL_SHIELD_BLOCK;
    public static Block STEEL_ORE;
    public static Block STEEL_BLOCK;
	public static Block ACID_BLOCK;
    public static Block BLACK_WATER_BLOCK;


    @SubscribeEvent
    public static void registerBlocks(RegistryEvent.Register<Block> event) {
        STEEL_SHIELD_BLOCK = new BlockSteelShield();
        STEEL_SHIELD_BLOCK.setRegistryName("dynamicdojutsu", "steel_shield_block");
		
        STEEL_ORE = new BlockSteelOre();
        STEEL_ORE.setRegistryName("dynamicdojutsu", "steel_ore");
        STEEL_ORE.func_149663_c("steel_ore");

        STEEL_BLOCK = new BlockSteel();
        STEEL_BLOCK.setRegistryName("dynamicdojutsu", "steel_block");
        STEEL_BLOCK.func_149663_c("steel_block");
		
		// ShinobiAddonFluids.BLACK_WATER is read at this moment, so it must already hold its
		// fluid.
		BLACK_WATER_BLOCK = new BlockBlackWater(ShinobiAddonFluids.BLACK_WATER);
		BLACK_WATER_BLOCK.setRegistryName("dynamicdojutsu", "black_water");
		
		ACID_BLOCK = new BlockAcid(ShinobiAddonFluids.ACID);
        ACID_BLOCK.setRegistryName("dynamicdojutsu", "acid");
		
		// Each block needs its registry name before it is registered, because Forge rejects
		// entries that have no name.
		event.getRegistry().register(BLACK_WATER_BLOCK);
		event.getRegistry().register(ACID_BLOCK);
		
        event.getRegistry().register(STEEL_SHIELD_BLOCK);
        event.getRegistry().register(STEEL_ORE);
        event.getRegistry().register(STEEL_BLOCK);
    }
}
