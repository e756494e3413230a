/*
 * Pairs a container, whose button handler teaches the player Flame Rasengan through
 * GuiNinjaScroll.enableJutsu on the Katon item, with a client-only window drawing the scroll
 * background, the Katon icon, one hand seal and the jutsu name. It logs the attempt first and
 * warns when enableJutsu returns null.
 */
package com.velralio.shinobiaddon.gui.fire;

import com.velralio.shinobiaddon.ShinobiAddon;
import com.velralio.shinobiaddon.jutsu.ShinobiAddonInjectedJutsu;

import net.minecraft.client.gui.Gui;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.gui.GuiNinjaScroll;
import net.narutomod.item.ItemKaton;

import org.lwjgl.opengl.GL11;

/**
 * Scroll for Flame Rasengan jutsu
 */
public class GuiScrollFlameRasenganGui {
    /**
     * Id given to the parent container constructor; the other fire scrolls use 1001 and 1002.
     */
    public static final int GUIID = 1003;

    public static class GuiContainerMod extends GuiNinjaScroll.GuiContainerMod {
        public GuiContainerMod(World world, int x, int y, int z, EntityPlayer player) {
            super(world, x, y, z, player, GUIID);
        }

        /**
         * Returns true for any player, with no check at all.
         */
        @Override
        public boolean func_75145_c(EntityPlayer player) {
            return true;
        }

        @Override
        protected void handleButtonAction(EntityPlayer player, int buttonID) {
            // Nothing is learned unless both checks, on the player's world and on the scroll's
            // block position, pass.
            if (player.field_70170_p.field_72995_K || !player.field_70170_p.func_175667_e(new BlockPos(this.x, this.y, this.z))) {
                return;
            }

            // Stops before enableJutsu when the jutsu entry was never injected, logging an error
            // instead.
            if (ShinobiAddonInjectedJutsu.FLAME_RASENGAN == null) {
                ShinobiAddon.getLogger().error("[ShinobiAddon] FLAME_RASENGAN jutsu not injected!");
                return;
            }

            // Logged before the attempt, so the log shows a try even when it then fails.
            ShinobiAddon.getLogger().info("[ShinobiAddon] {} is attempting to learn Flame Rasengan...", player.func_70005_c_());

            ItemStack jutsuItem = GuiNinjaScroll.enableJutsu(
                    player,
                    (ItemKaton.RangedItem) ItemKaton.block,
                    ShinobiAddonInjectedJutsu.FLAME_RASENGAN,
                    true
            );

            // Only a non-null stack runs the parent button handling; a null one skips it and logs
            // a warning.
            if (jutsuItem != null) {
                super.handleButtonAction(player, buttonID);
                ShinobiAddon.getLogger().info("[ShinobiAddon] {} successfully learned Flame Rasengan!", player.func_70005_c_());
            } else {
                ShinobiAddon.getLogger().warn("[ShinobiAddon] Failed to enable jutsu for {} - player may not be a ninja", player.func_70005_c_());
            }
        }
    }

    /**
     * Present only on the client; the container has no such annotation, so it stays loadable on
     * both sides.
     */
    @SideOnly(Side.CLIENT)
    public static class GuiWindow extends GuiNinjaScroll.GuiWindow {
        public GuiWindow(World world, int x, int y, int z, EntityPlayer entity) {
            super(new GuiContainerMod(world, x, y, z, entity));
        }

        @Override
        protected void func_146976_a(float partialTicks, int mouseX, int mouseY) {
            // The tint is reset before any texture is bound, then the 320 px background is drawn
            // offset 70 px up and left of the origin the icons below are placed from.
            GL11.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
            this.field_73735_i = 0.0F;
            this.field_146297_k.field_71446_o.func_110577_a(new ResourceLocation("narutomod:textures/scoll_screen.png"));
            Gui.func_146110_a(this.field_147003_i - 70, this.field_147009_r - 70, 0.0F, 0.0F, 320, 320, 320.0F, 320.0F);

            // Draw Katon icon
            this.field_146297_k.field_71446_o.func_110577_a(new ResourceLocation("narutomod:textures/blocks/katon.png"));
            this.func_146110_a(this.field_147003_i + 89, this.field_147009_r + 49, 0.0F, 0.0F, 48, 48, 48.0F, 48.0F);

            // Draw seal sequence (1 sign)
            this.field_146297_k.field_71446_o.func_110577_a(new ResourceLocation("narutomod:textures/wei_.png"));
            // Same x and 48 px size as the Katon icon, so the seal sits straight below it, 59 px
            // lower.
            this.func_146110_a(this.field_147003_i + 89, this.field_147009_r + 108, 0.0F, 0.0F, 48, 48, 48.0F, 48.0F);
        }

        @Override
        protected void func_146979_b(int mouseX, int mouseY) {
            String jutsuName = "Flame Rasengan";
            // The jutsu name is drawn at the fixed offset (38, 13).
            this.field_146289_q.func_78276_b(jutsuName, 38, 13, -16777216);
        }
    }
}
