/*
 * Creates the addon's five blocks when Forge fires the block registry event, keeps each in a
 * public static field for other code to use, and registers them under the "shinobiaddon"
 * namespace. The fields stay null until this event has run. The fluid blocks are built from
 * ShinobiAddonFluids.BLACK_WATER and ACID, so those fluids must exist before the event fires.
 */
package com.velralio.shinobiaddon.blocks;

import com.velralio.shinobiaddon.fluids.ShinobiAddonFluids;

import net.minecraft.block.Block;
import net.minecraftforge.event.RegistryEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

@Mod.EventBusSubscriber(modid = "shinobiaddon")
public class ShinobiAddonBlocks {
    public static Block STEEL_SHIELD_BLOCK;
    public static Block STEEL_ORE;
    public static Block STEEL_BLOCK;
    public static Block ACID_BLOCK;
    public static Block BLACK_WATER_BLOCK;

    @SubscribeEvent
    public static void registerBlocks(RegistryEvent.Register<Block> event) {
        STEEL_SHIELD_BLOCK = new BlockSteelShield();
        STEEL_SHIELD_BLOCK.setRegistryName("shinobiaddon", "steel_shield_block");

        STEEL_ORE = new BlockSteelOre();
        STEEL_ORE.setRegistryName("shinobiaddon", "steel_ore");
        // Steel ore and steel block get their translation keys here, while the other three blocks
        // set theirs in their constructors.
        STEEL_ORE.func_149663_c("steel_ore");

        STEEL_BLOCK = new BlockSteel();
        STEEL_BLOCK.setRegistryName("shinobiaddon", "steel_block");
        STEEL_BLOCK.func_149663_c("steel_block");

        BLACK_WATER_BLOCK = new BlockBlackWater(ShinobiAddonFluids.BLACK_WATER);
        BLACK_WATER_BLOCK.setRegistryName("shinobiaddon", "black_water");

        ACID_BLOCK = new BlockAcid(ShinobiAddonFluids.ACID);
        ACID_BLOCK.setRegistryName("shinobiaddon", "acid");

        // Each block already has its registry name at this point, which registration requires.
        event.getRegistry().register(BLACK_WATER_BLOCK);
        event.getRegistry().register(ACID_BLOCK);
        event.getRegistry().register(STEEL_SHIELD_BLOCK);
        event.getRegistry().register(STEEL_ORE);
        event.getRegistry().register(STEEL_BLOCK);
    }
}
