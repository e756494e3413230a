// Stand-in for Forge's FluidRegistry, written from this project's calls: the fluids by name.
package net.minecraftforge.fluids;

import java.util.HashMap;
import java.util.Map;

public class FluidRegistry {

    private static final Map<String, Fluid> FLUIDS = new HashMap<>();

    // False when a fluid of that name is already registered.
    public static boolean registerFluid(Fluid fluid) {
        if (FLUIDS.containsKey(fluid.getName())) return false;
        FLUIDS.put(fluid.getName(), fluid);
        return true;
    }

    public static boolean isFluidRegistered(Fluid fluid) {
        return fluid != null && FLUIDS.containsKey(fluid.getName());
    }

    public static Fluid getFluid(String fluidName) {
        return FLUIDS.get(fluidName);
    }
}
