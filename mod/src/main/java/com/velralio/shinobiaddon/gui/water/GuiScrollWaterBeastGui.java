/*
 * Provides the Water Beast scroll screen as a container and a client-only window tied to GUIID
 * 2002. The window builds its own container from the same world, position and player. It then
 * paints the scroll background, a jutsu icon, five hand seals and the title. A button press is
 * acted on only when field_72995_K is false, the stored position passes func_175667_e and
 * WATER_BEAST has been injected. It then calls GuiNinjaScroll.enableJutsu, and the parent handler
 * is reached only when that call returns a stack.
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
 * GUI for Water Beast scroll item.
 */
public class GuiScrollWaterBeastGui {
    
    /**
     * Passed to the parent constructor; the other two water scrolls in this package use 2001 and
     * 2003.
     */
    public static final int GUIID = 2002;
    
    public static class GuiContainerMod extends GuiNinjaScroll.GuiContainerMod {

        public GuiContainerMod(World world, int x, int y, int z, EntityPlayer entity) {
            super(world, x, y, z, entity, GUIID);
        }

        /**
         * Always true, whichever player is given.
         */
        public boolean func_75145_c(EntityPlayer playerIn) {
            return true;
        }

        @Override
        protected void handleButtonAction(EntityPlayer entity, int buttonID) {
            World world = entity.field_70170_p;
            // Both conditions must hold before anything is logged or granted; a press that fails
            // either one is silently ignored.
            if (!world.field_72995_K && world.func_175667_e(new BlockPos(x, y, z))) {
                // WATER_BEAST is a static reference that may still be null; returning here keeps
                // null out of enableJutsu and skips the parent handler.
                if (ShinobiAddonInjectedJutsu.WATER_BEAST == null) {
                    ShinobiAddon.getLogger().error("[ShinobiAddon] WATER_BEAST jutsu not injected!");
                    return;
                }

                ShinobiAddon.getLogger().info("[ShinobiAddon] {} is attempting to learn Water Beast...", 
                    entity.func_70005_c_());

                // A null return counts as a failed grant; the final true argument is forwarded
                // without being read here.
                ItemStack stack = GuiNinjaScroll.enableJutsu(entity, (ItemSuiton.RangedItem)ItemSuiton.block, 
                        ShinobiAddonInjectedJutsu.WATER_BEAST, true);
                        
                if (stack != null) {
                    // This call sits inside the success branch, so the parent's handling of the
                    // button happens only once the jutsu has actually been enabled.
                    super.handleButtonAction(entity, buttonID);
                    ShinobiAddon.getLogger().info("[ShinobiAddon] {} successfully learned Water Beast!", 
                        entity.func_70005_c_());
                } else {
                    // Only a warning is logged on failure, and nothing else is undone or retried.
                    ShinobiAddon.getLogger().warn("[ShinobiAddon] Failed to enable jutsu for {} - player may not be a ninja", 
                        entity.func_70005_c_());
                }
            }
        }
    }

    @SideOnly(Side.CLIENT)
    public static class GuiWindow extends GuiNinjaScroll.GuiWindow {
        public GuiWindow(World world, int x, int y, int z, EntityPlayer entity) {
            // The window owns a new container created from its own arguments, so both see the same
            // position and player.
            super(new GuiContainerMod(world, x, y, z, entity));
        }

        @Override
        protected void func_146976_a(float partialTicks, int mouseX, int mouseY) {
            // Clears any leftover GL color to opaque white before the textures are drawn.
            GL11.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
            this.field_73735_i = 0.0F;
            this.field_146297_k.field_71446_o.func_110577_a(new ResourceLocation("narutomod:textures/scoll_screen.png"));
            // The shared 320-pixel scroll image is shifted 70 pixels up and left of the origin, so
            // for an origin of (80, 40) its corner lands at (10, -30).
            Gui.func_146110_a(this.field_147003_i - 70, this.field_147009_r - 70, 0.0F, 0.0F, 
                    320, 320, 320.0F, 320.0F);
                
            // Draw jutsu icon
            this.field_146297_k.field_71446_o.func_110577_a(new ResourceLocation("narutomod:textures/blocks/suiton.png"));
            // Same icon placement as the other water scrolls: offset (89, 49), 48 pixels square.
            func_146110_a(this.field_147003_i + 89, this.field_147009_r + 49, 0.0F, 0.0F, 48, 48, 48.0F, 48.0F);
            
            // Draw hand seals
            this.field_146297_k.field_71446_o.func_110577_a(new ResourceLocation("narutomod:textures/xu_.png"));
            // The seals are 38 pixels here and step 42 in x (10, 52, 94, 136, 178), giving 4-pixel
            // gaps on row 108. Each texture is bound just before its draw, because the draw uses
            // the last bound texture.
            func_146110_a(this.field_147003_i + 10, this.field_147009_r + 108, 0.0F, 0.0F, 38, 38, 38.0F, 38.0F);
            this.field_146297_k.field_71446_o.func_110577_a(new ResourceLocation("narutomod:textures/hai_.png"));
            func_146110_a(this.field_147003_i + 52, this.field_147009_r + 108, 0.0F, 0.0F, 38, 38, 38.0F, 38.0F);
            this.field_146297_k.field_71446_o.func_110577_a(new ResourceLocation("narutomod:textures/wei_.png"));
            func_146110_a(this.field_147003_i + 94, this.field_147009_r + 108, 0.0F, 0.0F, 38, 38, 38.0F, 38.0F);
            this.field_146297_k.field_71446_o.func_110577_a(new ResourceLocation("narutomod:textures/si_.png"));
            func_146110_a(this.field_147003_i + 136, this.field_147009_r + 108, 0.0F, 0.0F, 38, 38, 38.0F, 38.0F);
            this.field_146297_k.field_71446_o.func_110577_a(new ResourceLocation("narutomod:textures/chen_.png"));
            func_146110_a(this.field_147003_i + 178, this.field_147009_r + 108, 0.0F, 0.0F, 38, 38, 38.0F, 38.0F);
        }

        @Override
        protected void func_146979_b(int mouseX, int mouseY) {
            String s = "Water Beast";
            // The x of 55 centres this shorter title by hand; it is not derived from the text, so
            // edits to the string may need a new value.
            this.field_146289_q.func_78276_b(s, 55, 13, -16777216);
        }
    }
}
