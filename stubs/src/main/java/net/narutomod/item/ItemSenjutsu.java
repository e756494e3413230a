// Stand-in for NarutoMod's ItemSenjutsu, written from this project's calls: the release item "senjutsu"
// with its sage mode (a mode jutsu switched on the stack).
package net.narutomod.item;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.narutomod.procedure.ProcedureUtils;

public class ItemSenjutsu {

    // Set when NarutomodMod registers the item.
    public static Item block;

    public static final ItemJutsu.JutsuEnum SAGEMODE = new ItemJutsu.JutsuEnum(0, "sagemode", 'S', 100.0,
            new ItemJutsu.PlainJutsu(true));

    public static boolean isSageModeActivated(EntityPlayer player) {
        ItemStack stack = ProcedureUtils.getMatchingItemStack(player, block);
        return stack != null && SAGEMODE.jutsu.isActivated(stack);
    }

    public static class RangedItem extends ItemJutsu.Base {
        public RangedItem() {
            super(ItemJutsu.JutsuEnum.Type.SENJUTSU, SAGEMODE);
            this.setRegistryName("narutomod", "senjutsu");
            this.func_77655_b("senjutsu");
        }
    }
}
