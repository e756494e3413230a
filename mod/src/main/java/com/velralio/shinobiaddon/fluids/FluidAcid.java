package com.velralio.shinobiaddon.fluids;

import com.velralio.shinobiaddon.ShinobiAddon;

import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fluids.Fluid;

/**
 * The acid fluid, registered as "acid" by ShinobiAddonFluids. Its block is BlockAcid, which fills
 * the acid lakes of the Acid Dimension.
 */
public class FluidAcid extends Fluid {

    public FluidAcid() {
        super("acid",
                new ResourceLocation(ShinobiAddon.MODID, "blocks/acid_still"),
                new ResourceLocation(ShinobiAddon.MODID, "blocks/acid_flow"));
    }
}
