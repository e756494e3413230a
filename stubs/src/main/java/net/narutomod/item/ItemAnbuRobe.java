// Stand-in for NarutoMod's ItemAnbuRobe, written from this project's calls: the hooded robe model.
package net.narutomod.item;

import net.minecraft.client.model.ModelBiped;

public class ItemAnbuRobe {

    public static class ModelHoody extends ModelBiped {
    }
}
