package com.velralio.shinobiaddon.gui;

import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.EMSScrollButtonPacket;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.inventory.GuiContainer;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.Container;
import net.minecraft.inventory.IInventory;
import net.minecraft.inventory.InventoryBasic;
import net.minecraft.inventory.Slot;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Awakening window of the Dojutsu Medical Scroll (GUI id 150). The player puts their own eye in
 * slot 0 and the donor eye in slot 1 and presses Awaken; the server then runs the EMS awakening
 * for Sharingan or the Tenseigan merge for Byakugan (EMSScrollButtonPacket), which reads slots 0
 * and 1 of the open container and writes the result to slot 2.
 */
public class GuiEMSAwakeningScroll {

    /**
     * Three scroll slots over the player's inventory. The procedures reach the scroll slots by
     * index through get().
     */
    public static class ContainerEMSScroll extends Container implements Supplier<Map<Integer, Slot>> {

        private final World world;
        private final IInventory internal = new InventoryBasic("EMS Scroll", true, 3);
        private final Map<Integer, Slot> customSlots = new HashMap<>();

        public ContainerEMSScroll(World world, int x, int y, int z, EntityPlayer player) {
            this.world = world;
            // Slot 0: the player's eye, slot 1: the donor eye, slot 2: the result (take only).
            this.customSlots.put(0, this.func_75146_a(new Slot(this.internal, 0, 26, 35)));
            this.customSlots.put(1, this.func_75146_a(new Slot(this.internal, 1, 62, 35)));
            this.customSlots.put(2, this.func_75146_a(new Slot(this.internal, 2, 134, 35) {
                @Override
                public boolean func_75214_a(ItemStack stack) {
                    return false;
                }
            }));

            for (int row = 0; row < 3; ++row) {
                for (int col = 0; col < 9; ++col) {
                    this.func_75146_a(new Slot(player.field_71071_by, col + row * 9 + 9, 8 + col * 18, 84 + row * 18));
                }
            }
            for (int col = 0; col < 9; ++col) {
                this.func_75146_a(new Slot(player.field_71071_by, col, 8 + col * 18, 142));
            }
        }

        @Override
        public Map<Integer, Slot> get() {
            return this.customSlots;
        }

        @Override
        public boolean func_75145_c(EntityPlayer player) {
            return true;
        }

        @Override
        public ItemStack func_82846_b(EntityPlayer player, int index) {
            return ItemStack.field_190927_a;
        }

        /**
         * Whatever is left in the scroll slots goes back to the player when the window closes.
         */
        @Override
        public void func_75134_a(EntityPlayer player) {
            super.func_75134_a(player);
            if (!this.world.field_72995_K) {
                this.func_193327_a(player, this.world, this.internal);
            }
        }
    }

    @SideOnly(Side.CLIENT)
    public static class GuiEMSScrollWindow extends GuiContainer {

        private final int x;
        private final int y;
        private final int z;

        public GuiEMSScrollWindow(World world, int x, int y, int z, EntityPlayer entity) {
            super(new ContainerEMSScroll(world, x, y, z, entity));
            this.x = x;
            this.y = y;
            this.z = z;
            this.field_146999_f = 176;
            this.field_147000_g = 166;
        }

        @Override
        public void func_73866_w_() {
            super.func_73866_w_();
            this.field_146292_n.add(new GuiButton(0, this.field_147003_i + 84, this.field_147009_r + 33, 44, 20, "Awaken"));
        }

        @Override
        protected void func_146284_a(GuiButton button) {
            if (button.field_146127_k == 0) {
                JutsuPacketHandler.INSTANCE.sendToServer(new EMSScrollButtonPacket(this.x, this.y, this.z));
            }
        }

        @Override
        public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
            this.func_146276_q_();
            super.func_73863_a(mouseX, mouseY, partialTicks);
            this.func_191948_b(mouseX, mouseY);
        }

        @Override
        protected void func_146976_a(float partialTicks, int mouseX, int mouseY) {
            int left = this.field_147003_i;
            int top = this.field_147009_r;
            // Parchment panel with dark frames behind the three scroll slots.
            Gui.func_73734_a(left, top, left + this.field_146999_f, top + this.field_147000_g, 0xFFC6B08A);
            Gui.func_73734_a(left + 25, top + 34, left + 43, top + 52, 0xFF5A4632);
            Gui.func_73734_a(left + 61, top + 34, left + 79, top + 52, 0xFF5A4632);
            Gui.func_73734_a(left + 133, top + 34, left + 151, top + 52, 0xFF8B0000);
        }

        @Override
        protected void func_146979_b(int mouseX, int mouseY) {
            this.field_146289_q.func_78276_b("Medical Scroll Awakening", 8, 6, 4210752);
            this.field_146289_q.func_78276_b("Eye", 26, 24, 4210752);
            this.field_146289_q.func_78276_b("Donor", 56, 24, 4210752);
            this.field_146289_q.func_78276_b("Result", 126, 24, 4210752);
            this.field_146289_q.func_78276_b("Inventory", 8, this.field_147000_g - 94, 4210752);
        }
    }
}
