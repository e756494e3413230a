/*
 * Builds the client window and server-side container for a scroll that teaches the Phoenix Sage
 * Fire jutsu. The window draws a scroll background, a fire icon, four hand-sign icons and the
 * jutsu title. A button press reaches the container's handler, which works only on the server and
 * only while the scroll's block is loaded. There it enables the injected jutsu on the player's
 * Katon item and passes the press on to the parent handler only when that call returns a stack.
 * GUIID is passed to the parent container, so it must stay distinct from the other scroll screens'
 * ids.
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
 * GUI for the Phoenix Sage Fire scroll, which teaches the jutsu injected
 * through ShinobiAddonInjectedJutsu.
 */
public class GuiScrollPhoenixSageFireGui {
	public static final int GUIID = 1004;

	public static class GuiContainerMod extends GuiNinjaScroll.GuiContainerMod {

		public GuiContainerMod(World world, int x, int y, int z, EntityPlayer entity) {
			super(world, x, y, z, entity, GUIID);
		}

		/**
		 * Returns true for any player, with no distance or state check.
		 */
		public boolean func_75145_c(EntityPlayer player) {
			return true;
		}
		
		@Override
		protected void handleButtonAction(EntityPlayer player, int buttonID) {
			// Returns early on the client-side world, so the jutsu is granted by the server alone.
			if (player.field_70170_p.field_72995_K) return;
			// Goes on only while the block at the scroll's stored coordinates is loaded in the
			// player's world.
			if (player.field_70170_p.func_175667_e(new BlockPos(this.x, this.y, this.z))) {
				// Check if PHOENIX_SAGE_FIRE is available (should be injected by ShinobiAddon)
				if (ShinobiAddonInjectedJutsu.PHOENIX_SAGE_FIRE == null) {
					ShinobiAddon.getLogger().error("[ShinobiAddon] PHOENIX_SAGE_FIRE jutsu not injected!");
					return;
				}
				
				ShinobiAddon.getLogger().info("[ShinobiAddon] {} is attempting to learn Phoenix Sage Fire...", player.func_70005_c_());
				
				// A null result is taken as failure and only a warning is logged; a non-null stack
				// is taken as success.
				ItemStack stack = GuiNinjaScroll.enableJutsu(player, 
						(ItemKaton.RangedItem) ItemKaton.block, 
						ShinobiAddonInjectedJutsu.PHOENIX_SAGE_FIRE, 
						true);
				
				if (stack != null) {
					// The parent's button handling runs only after the jutsu was enabled, so a
					// failed attempt leaves the parent's behaviour untouched.
					super.handleButtonAction(player, buttonID);
					ShinobiAddon.getLogger().info("[ShinobiAddon] {} successfully learned Phoenix Sage Fire!", player.func_70005_c_());
				} else {
					ShinobiAddon.getLogger().warn("[ShinobiAddon] Failed to enable jutsu for {} - player may not be a ninja", player.func_70005_c_());
				}
			}
		}
					
	}
	
	@SideOnly(Side.CLIENT)
	public static class GuiWindow extends GuiNinjaScroll.GuiWindow {
		
		public GuiWindow(World world, int x, int y, int z, EntityPlayer entity) {
			super(new GuiContainerMod(world, x, y, z, entity));
		}

		/**
		 * All positions are offsets from the screen's origin fields. The 320-pixel scroll starts
		 * 70 px up and left of the origin. The four 40-pixel hand-sign icons sit in one row at
		 * +108, stepped 45 px apart: 25, 70, 115, 160.
		 */
		protected void func_146976_a(float partialTicks, int mouseX, int mouseY) {
			GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
			this.field_73735_i = 0.0F;
			// Scroll background
			this.field_146297_k.field_71446_o.func_110577_a(new ResourceLocation("narutomod:textures/scoll_screen.png"));
			Gui.func_146110_a(this.field_147003_i - 70, this.field_147009_r - 70, 0.0F, 0.0F, 320, 320, 320.0F, 320.0F);
			// Use katon texture as icon for fire jutsu
			this.field_146297_k.field_71446_o.func_110577_a(new ResourceLocation("narutomod:textures/blocks/katon.png"));
			func_146110_a(this.field_147003_i + 89, this.field_147009_r + 49, 0.0F, 0.0F, 48, 48, 48.0F, 48.0F);
			this.field_146297_k.field_71446_o.func_110577_a(new ResourceLocation("narutomod:textures/zi_.png"));
			this.func_146110_a(this.field_147003_i + 25, this.field_147009_r + 108, 0.0F, 0.0F, 40, 40, 40.0F, 40.0F);
			this.field_146297_k.field_71446_o.func_110577_a(new ResourceLocation("narutomod:textures/xu_.png"));
			this.func_146110_a(this.field_147003_i + 70, this.field_147009_r + 108, 0.0F, 0.0F, 40, 40, 40.0F, 40.0F);
			this.field_146297_k.field_71446_o.func_110577_a(new ResourceLocation("narutomod:textures/chou_.png"));
			this.func_146110_a(this.field_147003_i + 115, this.field_147009_r + 108, 0.0F, 0.0F, 40, 40, 40.0F, 40.0F);
			this.field_146297_k.field_71446_o.func_110577_a(new ResourceLocation("narutomod:textures/mao_.png"));
			this.func_146110_a(this.field_147003_i + 160, this.field_147009_r + 108, 0.0F, 0.0F, 40, 40, 40.0F, 40.0F);
		}

		protected void func_146979_b(int mouseX, int mouseY) {
			String jutsuName = "Phoenix Sage Fire";
			// -16777216 is 0xFF000000, which is opaque black; the title is drawn 38 px right and
			// 13 px down from the foreground origin.
			this.field_146289_q.func_78276_b(jutsuName, 38, 13, -16777216);
		}
	}
}
