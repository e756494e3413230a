/*
 * Shows the Water Quaking Pillar scroll through a container and a client-only window sharing GUIID
 * 2003. The window creates its own container from the same world, position and player. It then
 * draws the scroll, the jutsu icon, five seal images and the title. On a button press the
 * container grants WATER_QUAKING_PILLAR through GuiNinjaScroll.enableJutsu, but only when
 * field_72995_K is false, func_175667_e accepts the position and the injected jutsu is not null.
 * The parent handler runs only when the grant yields a stack, and each outcome is logged.
 */
package com.velralio.shinobiaddon.gui.water;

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
import net.narutomod.item.ItemSuiton;

import org.lwjgl.opengl.GL11;

/**
 * GUI for Water Quaking Pillar scroll item.
 */
public class GuiScrollWaterQuakingPillarGui {
    
    /**
     * Given to the parent constructor; the other two water scrolls use 2001 and 2002.
     */
    public static final int GUIID = 2003;
    
    public static class GuiContainerMod extends GuiNinjaScroll.GuiContainerMod {

        public GuiContainerMod(World world, int x, int y, int z, EntityPlayer entity) {
            super(world, x, y, z, entity, GUIID);
        }

        /**
         * Returns true for every player, with no check of position or held item.
         */
        public boolean func_75145_c(EntityPlayer playerIn) {
            return true;
        }

        @Override
        protected void handleButtonAction(EntityPlayer entity, int buttonID) {
            World world = entity.field_70170_p;
            // Any press that fails either test is dropped before logging, so nothing is recorded
            // for it.
            if (!world.field_72995_K && world.func_175667_e(new BlockPos(x, y, z))) {
                // The static jutsu reference can be null if injection has not run; bailing out
                // here logs an error and never reaches enableJutsu or the parent handler.
                if (ShinobiAddonInjectedJutsu.WATER_QUAKING_PILLAR == null) {
                    ShinobiAddon.getLogger().error("[ShinobiAddon] WATER_QUAKING_PILLAR jutsu not injected!");
                    return;
                }

                ShinobiAddon.getLogger().info("[ShinobiAddon] {} is attempting to learn Water Quaking Pillar...", 
                    entity.func_70005_c_());

                // enableJutsu receives the ItemSuiton item, this jutsu and true; its result
                // decides which branch below runs, with null meaning failure.
                ItemStack stack = GuiNinjaScroll.enableJutsu(entity, (ItemSuiton.RangedItem)ItemSuiton.block, 
                        ShinobiAddonInjectedJutsu.WATER_QUAKING_PILLAR, true);
                        
                if (stack != null) {
                    // Placed inside the success branch, so the parent's button handling is tied to
                    // a completed grant and skipped otherwise.
                    super.handleButtonAction(entity, buttonID);
                    ShinobiAddon.getLogger().info("[ShinobiAddon] {} successfully learned Water Quaking Pillar!", 
                        entity.func_70005_c_());
                } else {
                    // The failure path only warns in the log; no state is rolled back and no retry
                    // is made.
                    ShinobiAddon.getLogger().warn("[ShinobiAddon] Failed to enable jutsu for {} - player may not be a ninja", 
                        entity.func_70005_c_());
                }
            }
        }
    }

    @SideOnly(Side.CLIENT)
    public static class GuiWindow extends GuiNinjaScroll.GuiWindow {
        public GuiWindow(World world, int x, int y, int z, EntityPlayer entity) {
            // A new container is built from the window's own arguments, so the two share position
            // and player.
            super(new GuiContainerMod(world, x, y, z, entity));
        }

        @Override
        protected void func_146976_a(float partialTicks, int mouseX, int mouseY) {
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            // Sets the GL color back to opaque white so that the images below draw untinted.
            this.field_73735_i = 0.0F;
            this.field_146297_k.field_71446_o.func_110577_a(new ResourceLocation("narutomod:textures/scoll_screen.png"));
            // The 320-pixel background is anchored 70 pixels up and left of the origin; an origin
            // of (120, 60) puts its corner at (50, -10).
            Gui.func_146110_a(this.field_147003_i - 70, this.field_147009_r - 70, 0.0F, 0.0F, 
                    320, 320, 320.0F, 320.0F);
                
            // Draw jutsu icon
            this.field_146297_k.field_71446_o.func_110577_a(new ResourceLocation("narutomod:textures/blocks/suiton.png"));
            // The icon is 48 pixels square at offset (89, 49), matching the other water scrolls.
            func_146110_a(this.field_147003_i + 89, this.field_147009_r + 49, 0.0F, 0.0F, 48, 48, 48.0F, 48.0F);
            
            // Draw hand seals
            this.field_146297_k.field_71446_o.func_110577_a(new ResourceLocation("narutomod:textures/yin_.png"));
            // The seals match the Water Beast layout: 38 pixels, x offsets 10, 52, 94, 136, 178 (a
            // 42-pixel step) on row 108. Each bind must precede its draw, because drawing uses the
            // last bound texture.
            func_146110_a(this.field_147003_i + 10, this.field_147009_r + 108, 0.0F, 0.0F, 38, 38, 38.0F, 38.0F);
            this.field_146297_k.field_71446_o.func_110577_a(new ResourceLocation("narutomod:textures/chou_.png"));
            func_146110_a(this.field_147003_i + 52, this.field_147009_r + 108, 0.0F, 0.0F, 38, 38, 38.0F, 38.0F);
            this.field_146297_k.field_71446_o.func_110577_a(new ResourceLocation("narutomod:textures/shen_.png"));
            func_146110_a(this.field_147003_i + 94, this.field_147009_r + 108, 0.0F, 0.0F, 38, 38, 38.0F, 38.0F);
            this.field_146297_k.field_71446_o.func_110577_a(new ResourceLocation("narutomod:textures/mao_.png"));
            func_146110_a(this.field_147003_i + 136, this.field_147009_r + 108, 0.0F, 0.0F, 38, 38, 38.0F, 38.0F);
            this.field_146297_k.field_71446_o.func_110577_a(new ResourceLocation("narutomod:textures/wei_.png"));
            func_146110_a(this.field_147003_i + 178, this.field_147009_r + 108, 0.0F, 0.0F, 38, 38, 38.0F, 38.0F);
        }

        @Override
        protected void func_146979_b(int mouseX, int mouseY) {
            String s = "Water Quaking Pillar";
            // The x offset of 40 is fitted by hand to this longer title, not computed from its
            // width, so renaming it may need a new offset.
            this.field_146289_q.func_78276_b(s, 40, 13, -16777216);
        }
    }
}
