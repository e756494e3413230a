/*
 * Shows a client-side panel that asks the player which eye to give up for Izanagi or Izanami, and
 * sends the choice to the server. The constructor fixes the mode and whether the player has the
 * advancement, and the layout, drawing and click code all read these two values again, so the
 * screen's state does not change while it is open. With the advancement, both eye buttons are
 * live, and a click sends an IzanagiIzanamiEyeSelectPacket carrying the mode and "left" or "right"
 * before the screen closes. Without it, the eye buttons are disabled, the text is drawn scrambled
 * under a readable requirement line, and only Cancel has any effect.
 */
package com.velralio.shinobiaddon.gui;

import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.IzanagiIzanamiEyeSelectPacket;

import java.io.IOException;

import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * GUI for selecting which eye to sacrifice for Izanagi/Izanami.
 * Without the required advancement the text is obscured and the eye buttons are disabled.
 */
@SideOnly(Side.CLIENT)
public class GuiIzanagiIzanamiEyeSelect extends GuiScreen {

    /**
     * These mode values are passed in and forwarded unchanged in the packet; drawing treats any
     * value other than MODE_IZANAGI as Izanami.
     */
    public static final int MODE_IZANAGI = 0;
    public static final int MODE_IZANAMI = 1;

    private final int mode;
    private boolean hasAdvancement = false;

    private static final int BTN_LEFT_EYE = 0;
    private static final int BTN_RIGHT_EYE = 1;
    private static final int BTN_CANCEL = 2;

    private static final int GUI_WIDTH = 200;
    private static final int GUI_HEIGHT = 180;

    /**
     * Crest texture that drawUchihaSymbol draws at 48x48 near the top of the panel.
     */
    private static final ResourceLocation UCHIHA_CREST = new ResourceLocation("shinobiaddon:textures/gui/uchiha_crest.png");

    public GuiIzanagiIzanamiEyeSelect(int mode, boolean hasAdvancement) {
        this.mode = mode;
        this.hasAdvancement = hasAdvancement;
    }

    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        int centerX = field_146294_l / 2;
        int centerY = field_146295_m / 2;
        // guiTop is computed the same way as in the draw method, centerY minus half of GUI_HEIGHT
        // (centerY - 90), so the buttons line up with the panel.
        int guiTop = centerY - GUI_HEIGHT / 2;

        // The eye buttons span centerX-85..-35 and centerX+35..+85 at guiTop+135..155. Cancel
        // spans centerX-30..+30 at guiTop+145..165, so it sits lower, between them, without
        // overlapping either, and all three end inside the 180-pixel panel.
        GuiButton leftBtn = new GuiButton(BTN_LEFT_EYE, centerX - 85, guiTop + 135, 50, 20,
            hasAdvancement ? "§cLeft Eye" : "§8???");
        // The button is disabled without the advancement, and the click handler checks the same
        // flag again.
        leftBtn.field_146124_l = hasAdvancement;
        field_146292_n.add(leftBtn);

        GuiButton rightBtn = new GuiButton(BTN_RIGHT_EYE, centerX + 35, guiTop + 135, 50, 20,
            hasAdvancement ? "§cRight Eye" : "§8???");
        rightBtn.field_146124_l = hasAdvancement;
        field_146292_n.add(rightBtn);

        field_146292_n.add(new GuiButton(BTN_CANCEL, centerX - 30, guiTop + 145, 60, 20, "§7Cancel"));
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        func_146276_q_();

        int centerX = field_146294_l / 2;
        int centerY = field_146295_m / 2;

        int guiLeft = centerX - GUI_WIDTH / 2;
        int guiTop = centerY - GUI_HEIGHT / 2;

        // Draws the dark panel fill first, then four 2-pixel red edges, then two faint lines set 4
        // px in from the top and bottom.
        func_73734_a(guiLeft, guiTop, guiLeft + GUI_WIDTH, guiTop + GUI_HEIGHT, 0xFF0D0000);

        func_73734_a(guiLeft, guiTop, guiLeft + GUI_WIDTH, guiTop + 2, 0xFF8B0000);
        func_73734_a(guiLeft, guiTop + GUI_HEIGHT - 2, guiLeft + GUI_WIDTH, guiTop + GUI_HEIGHT, 0xFF8B0000);
        func_73734_a(guiLeft, guiTop, guiLeft + 2, guiTop + GUI_HEIGHT, 0xFF8B0000);
        func_73734_a(guiLeft + GUI_WIDTH - 2, guiTop, guiLeft + GUI_WIDTH, guiTop + GUI_HEIGHT, 0xFF8B0000);

        func_73734_a(guiLeft + 4, guiTop + 4, guiLeft + GUI_WIDTH - 4, guiTop + 5, 0x55FF0000);
        func_73734_a(guiLeft + 4, guiTop + GUI_HEIGHT - 5, guiLeft + GUI_WIDTH - 4, guiTop + GUI_HEIGHT - 4, 0x55FF0000);

        // The crest is centred at guiTop+38, so its 48-pixel square covers guiTop+14 to guiTop+62,
        // just above the divider at guiTop+65.
        drawUchihaSymbol(centerX, guiTop + 28 + 10);

        func_73734_a(guiLeft + 20, guiTop + 65, guiLeft + GUI_WIDTH - 20, guiTop + 66, 0x88660000);

        if (hasAdvancement) {
            String title = mode == MODE_IZANAGI ? "§4§lIzanagi" : "§4§lIzanami";
            String subtitle = "Which eye will you sacrifice?";
            String warning = mode == MODE_IZANAGI
                ? "§8Eye sealed after Izanagi triggers."
                : "§8Eye sealed when target breaks free.";

            // Each line is centred by shifting it left by half its rendered width; for example, a
            // 60-pixel string starts at centerX-30.
            field_146289_q.func_175063_a(title,    centerX - field_146289_q.func_78256_a(title)    / 2f, guiTop + 72,  0xFFFFFF);
            field_146289_q.func_175063_a(subtitle, centerX - field_146289_q.func_78256_a(subtitle) / 2f, guiTop + 85,  0xAAAAAA);
            field_146289_q.func_175063_a(warning,  centerX - field_146289_q.func_78256_a(warning)  / 2f, guiTop + 100, 0xAAAAAA);
        } else {
            // The §k-formatted lines render as scrambled glyphs, and only the requirement line
            // stays readable.
            String obfTitle      = "§4§l§kIzanagi Izanami";
            String obfSubtitle   = "§8§kWhich eye will you sacrifice";
            String obfWarning    = "§8§kThe chosen eye will be sealed";
            String obfExtra      = "§4§kYou are not worthy of this knowledge";
            String requirement   = "§cRequires: Mangekyo Sharingan";

            field_146289_q.func_175063_a(obfTitle,    centerX - field_146289_q.func_78256_a(obfTitle)    / 2f, guiTop + 72,  0xFFFFFF);
            field_146289_q.func_175063_a(obfSubtitle, centerX - field_146289_q.func_78256_a(obfSubtitle) / 2f, guiTop + 85,  0xAAAAAA);
            field_146289_q.func_175063_a(obfWarning,  centerX - field_146289_q.func_78256_a(obfWarning)  / 2f, guiTop + 98,  0xAAAAAA);
            field_146289_q.func_175063_a(obfExtra,    centerX - field_146289_q.func_78256_a(obfExtra)    / 2f, guiTop + 108, 0xAAAAAA);
            field_146289_q.func_175063_a(requirement, centerX - field_146289_q.func_78256_a(requirement) / 2f, guiTop + 121, 0xFFFFFF);
        }

        // The superclass draw runs last so the buttons appear on top of the panel.
        super.func_73863_a(mouseX, mouseY, partialTicks);
    }

    private void drawUchihaSymbol(int cx, int cy) {
        // Alpha blending is enabled and the colour is reset to opaque white, so the crest's
        // transparent pixels blend and no earlier tint carries over; blending is switched off
        // again at the end.
        GlStateManager.func_179147_l();
        GlStateManager.func_187401_a(
                GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        GlStateManager.func_179131_c(1.0f, 1.0f, 1.0f, 1.0f);

        field_146297_k.field_71446_o.func_110577_a(UCHIHA_CREST);
        // Draws the whole 48x48 texture at 1:1 scale, offset by half its size so that (cx, cy) is
        // its centre.
        func_146110_a(cx - 24, cy - 24, 0.0f, 0.0f, 48, 48, 48.0f, 48.0f);

        GlStateManager.func_179084_k();
    }

    @Override
    protected void func_146284_a(GuiButton button) throws IOException {
        switch (button.field_146127_k) {
            case BTN_LEFT_EYE:
                // This second guard means no packet is sent without the advancement, even if a
                // disabled button's id were to reach this handler.
                if (!hasAdvancement) return;
                JutsuPacketHandler.INSTANCE.sendToServer(
                    new IzanagiIzanamiEyeSelectPacket(mode, "left"));
                // The screen closes right after the packet goes out, and no reply is awaited here.
                field_146297_k.func_147108_a(null);
                break;

            case BTN_RIGHT_EYE:
                if (!hasAdvancement) return;
                JutsuPacketHandler.INSTANCE.sendToServer(
                    new IzanagiIzanamiEyeSelectPacket(mode, "right"));
                field_146297_k.func_147108_a(null);
                break;

            case BTN_CANCEL:
                field_146297_k.func_147108_a(null);
                break;
        }
    }
    
    @Override
    public boolean func_73868_f() {
        return false;
    }
}
