package com.velralio.shinobiaddon.fluids;

import com.velralio.shinobiaddon.ShinobiAddon;

import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fluids.Fluid;

/**
 * The black water fluid, registered as "black_water" by ShinobiAddonFluids. Its block is
 * BlockBlackWater, the pool Kuroyume leaves under its target.
 */
public class FluidBlackWater extends Fluid {

    public FluidBlackWater() {
        super("black_water",
                new ResourceLocation(ShinobiAddon.MODID, "blocks/black_water_still"),
                new ResourceLocation(ShinobiAddon.MODID, "blocks/black_water_flow"));
    }
}
