/*
 * Pairs a container, whose button handler teaches the player Fire Dragon Bullet through
 * GuiNinjaScroll.enableJutsu on the Katon item, with a client-only window drawing the scroll
 * background, the Katon icon, four hand seals and the jutsu name. Unlike the Fire Chakra Mode
 * scroll, it logs the attempt before learning and a warning when enableJutsu returns null.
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
 * Scroll for Fire Dragon Bullet jutsu
 */
public class GuiScrollFireDragonGui {
    /**
     * Id given to the parent container constructor; the neighbouring fire scrolls use 1001 and
     * 1003.
     */
    public static final int GUIID = 1002;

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

            // Stops before enableJutsu when the jutsu entry was never injected; the error text
            // names it FIRE_DRAGON, not FIRE_DRAGON_BULLET.
            if (ShinobiAddonInjectedJutsu.FIRE_DRAGON_BULLET == null) {
                ShinobiAddon.getLogger().error("[ShinobiAddon] FIRE_DRAGON jutsu not injected!");
                return;
            }

            // Logged before the attempt, so the log shows a try even when it then fails.
            ShinobiAddon.getLogger().info("[ShinobiAddon] {} is attempting to learn Fire Dragon Bullet...", player.func_70005_c_());

            // ItemKaton.block is cast to the RangedItem type enableJutsu takes; the final true is
            // passed as given.
            ItemStack jutsuItem = GuiNinjaScroll.enableJutsu(
                    player,
                    (ItemKaton.RangedItem) ItemKaton.block,
                    ShinobiAddonInjectedJutsu.FIRE_DRAGON_BULLET,
                    true
            );

            // Only a non-null stack runs the parent button handling; a null one skips it and logs
            // a warning.
            if (jutsuItem != null) {
                super.handleButtonAction(player, buttonID);
                ShinobiAddon.getLogger().info("[ShinobiAddon] {} successfully learned Fire Dragon Bullet!", player.func_70005_c_());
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

            // Draw seal sequence (4 signs)
            this.field_146297_k.field_71446_o.func_110577_a(new ResourceLocation("narutomod:textures/si_.png"));
            // The four seals are 40 px squares 45 px apart (x +25, +70, +115, +160), leaving 5 px
            // gaps, on the same row, y +108, as the other fire scrolls' seals.
            this.func_146110_a(this.field_147003_i + 25, this.field_147009_r + 108, 0.0F, 0.0F, 40, 40, 40.0F, 40.0F);
            this.field_146297_k.field_71446_o.func_110577_a(new ResourceLocation("narutomod:textures/chen_.png"));
            this.func_146110_a(this.field_147003_i + 70, this.field_147009_r + 108, 0.0F, 0.0F, 40, 40, 40.0F, 40.0F);
            this.field_146297_k.field_71446_o.func_110577_a(new ResourceLocation("narutomod:textures/mao_.png"));
            this.func_146110_a(this.field_147003_i + 115, this.field_147009_r + 108, 0.0F, 0.0F, 40, 40, 40.0F, 40.0F);
            this.field_146297_k.field_71446_o.func_110577_a(new ResourceLocation("narutomod:textures/wei_.png"));
            this.func_146110_a(this.field_147003_i + 160, this.field_147009_r + 108, 0.0F, 0.0F, 40, 40, 40.0F, 40.0F);
        }

        @Override
        protected void func_146979_b(int mouseX, int mouseY) {
            String jutsuName = "Fire Dragon Bullet";
            // The jutsu name is drawn at the fixed offset (38, 13).
            this.field_146289_q.func_78276_b(jutsuName, 38, 13, -16777216);
        }
    }
}
