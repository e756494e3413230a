// Stand-in for NarutoMod's GuiNinjaScroll, written from this project's calls: the jutsu scroll screen (a
// "Learn" button) and container, and enabling a jutsu on the player's release item.
package net.narutomod.gui;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.Container;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.relauncher.Side;
import net.narutomod.PlayerTracker;
import net.narutomod.item.ItemJutsu;
import net.narutomod.procedure.ProcedureUtils;

public class GuiNinjaScroll {

    // Enables (or disables) the jutsu on the player's stack of the item; a ninja without the item gets
    // one. Returns the stack, or null when the player has none and is no ninja.
    public static ItemStack enableJutsu(EntityPlayer player, ItemJutsu.Base item, ItemJutsu.JutsuEnum jutsu, boolean enable) {
        ItemStack stack = ProcedureUtils.getMatchingItemStack(player, item);
        if (stack != null) {
            item.enableJutsu(stack, jutsu, enable);
            return stack;
        }
        if (!PlayerTracker.isNinja(player)) {
            return null;
        }
        ItemStack fresh = new ItemStack(item);
        item.enableJutsu(fresh, jutsu, enable);
        ItemStack given = fresh.func_77946_l();
        if (!player.field_71071_by.func_70441_a(given)) {
            player.func_71019_a(given, false);
        }
        stack = ProcedureUtils.getMatchingItemStack(player, item);
        return stack != null ? stack : fresh;
    }

    public static class GuiContainerMod extends Container {
        protected final World world;
        protected final EntityPlayer entity;
        protected final int x;
        protected final int y;
        protected final int z;
        protected final int guiId;

        public GuiContainerMod(World world, int x, int y, int z, EntityPlayer player, int guiId) {
            this.world = world;
            this.entity = player;
            this.x = x;
            this.y = y;
            this.z = z;
            this.guiId = guiId;
        }

        @Override
        public boolean func_75145_c(EntityPlayer player) {
            return true;
        }

        // The scroll is used up (outside creative) and the screen closes.
        protected void handleButtonAction(EntityPlayer player, int buttonID) {
            ItemStack held = player.func_184614_ca();
            if (!player.func_184812_l_() && !held.func_190926_b() && !(held.func_77973_b() instanceof ItemJutsu.Base)) {
                held.func_190918_g(1);
            }
            player.func_71053_j();
        }
    }

    public static class GuiWindow extends GuiContainer {
        private final GuiContainerMod container;

        public GuiWindow(GuiContainerMod container) {
            super(container);
            this.container = container;
            this.field_146999_f = 176;
            this.field_147000_g = 166;
        }

        @Override
        public void func_73866_w_() {
            super.func_73866_w_();
            this.field_146292_n.clear();
            this.field_146292_n.add(new GuiButton(0, this.field_147003_i + 63, this.field_147009_r + 150, 50, 20, "Learn"));
        }

        @Override
        protected void func_146976_a(float partialTicks, int mouseX, int mouseY) {
        }

        // The button press goes to the server side's open container, as NarutoMod's message would.
        @Override
        protected void func_146284_a(GuiButton button) {
            MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
            EntityPlayerMP player = server == null ? null : server.func_184103_al().func_177451_a(this.container.entity.func_110124_au());
            if (player != null && player.field_71070_bA instanceof GuiContainerMod) {
                Side previous = FMLCommonHandler.instance().setEffectiveSide(Side.SERVER);
                try {
                    ((GuiContainerMod) player.field_71070_bA).handleButtonAction(player, button.field_146127_k);
                } finally {
                    FMLCommonHandler.instance().setEffectiveSide(previous);
                }
            }
        }
    }
}
