/*
 * Lists one button per MoveSchool constant plus Cancel, and sends a PacketRequestSchoolReset
 * carrying the chosen school's key. Button ids are indexes into MoveSchool.values(), and Cancel
 * takes id schools.length. The click handler reads values() again to map an id back to a school,
 * so both depend on the same constant order. guiLeft and guiTop are set in func_73866_w_ and
 * reused when drawing.
 */
package com.velralio.shinobiaddon.gui;

import com.velralio.shinobiaddon.moveset.MoveSchool;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.PacketRequestSchoolReset;

import java.io.IOException;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public class GuiResetSchoolChoice extends GuiScreen {

    private int guiLeft, guiTop;
    private final int xSize = 260;
    private final int ySize = 170;

    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        this.guiLeft = (this.field_146294_l - this.xSize) / 2;
        this.guiTop  = (this.field_146295_m - this.ySize) / 2;
        // Cleared first so a repeated call rebuilds the buttons instead of adding a second set.
        this.field_146292_n.clear();

        int btnW = 200;
        int btnH = 20;
        int x0   = this.guiLeft + (this.xSize - btnW) / 2;
        int startY = this.guiTop + 40;

        MoveSchool[] schools = MoveSchool.values();
        for (int i = 0; i < schools.length; i++) {
            MoveSchool school = schools[i];
            // Rows step by 26 pixels (20 tall plus a 6-pixel gap). With three schools they sit at
            // guiTop+40, +66 and +92, and Cancel lands 10 pixels below the next slot at
            // guiTop+128.
            GuiButton btn = new GuiButton(i, x0, startY + i * (btnH + 6), btnW, btnH, school.displayName);
            // A school whose isEnabled() is false still gets a labelled button, but with this flag
            // off.
            btn.field_146124_l = school.isEnabled();
            this.field_146292_n.add(btn);
        }

        this.field_146292_n.add(new GuiButton(schools.length, x0,
                startY + schools.length * (btnH + 6) + 10, btnW, btnH, "Cancel"));
    }

    @Override
    public boolean func_73868_f() {
        return true;
    }

    @Override
    protected void func_146284_a(GuiButton button) throws java.io.IOException {
        MoveSchool[] schools = MoveSchool.values();

        // Cancel is checked first because its id, schools.length, is one past the last school
        // index.
        if (button.field_146127_k == schools.length) {
            this.field_146297_k.func_147108_a(null);
            return;
        }

        // This range check ignores any id that is neither Cancel nor a school index.
        if (button.field_146127_k >= 0 && button.field_146127_k < schools.length) {
            MoveSchool school = schools[button.field_146127_k];
            JutsuPacketHandler.INSTANCE.sendToServer(new PacketRequestSchoolReset(school.key));
            this.field_146297_k.func_147108_a(null);
        }
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        this.func_146276_q_();

        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);

        // Background
        func_73734_a(this.guiLeft, this.guiTop, this.guiLeft + this.xSize, this.guiTop + this.ySize, 0xC0101010);
        func_73734_a(this.guiLeft - 1, this.guiTop - 1, this.guiLeft + this.xSize + 1, this.guiTop + this.ySize + 1, 0xFFAAAAAA);

        // Title
        String title = "Reset Which School?";
        // Centers the title in the 260-pixel panel by adding half the space left over after its
        // measured width.
        int titleX = this.guiLeft + (this.xSize - this.field_146289_q.func_78256_a(title)) / 2;
        this.field_146289_q.func_78276_b(title, titleX, this.guiTop + 12, 0xFFFFFF);

        super.func_73863_a(mouseX, mouseY, partialTicks);
    }
}
