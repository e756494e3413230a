/*
 * Shows a centered 200x180 panel that asks the player which eye to give up for one of two modes,
 * then sends the choice to the server. The constructor fixes mode and hasAdvancement, and button
 * setup, drawing and the click handler all read them. When hasAdvancement is false, the eye
 * buttons read "???", the text is drawn scrambled with a readable requirement line, and eye-button
 * clicks do nothing. A valid pick sends IzanagiIzanamiEyeSelectPacket with the mode and the
 * literal side "left" or "right".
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
 * GUI for Izanagi/Izanami — forces the player to choose which eye to sacrifice.
 *
 * <p>The left/right eye buttons are only active if {@code hasAdvancement} is true;
 * otherwise the text is shown obfuscated together with the requirement.</p>
 */
@SideOnly(Side.CLIENT)
public class GuiIzanagiIzanamiEyeSelect extends GuiScreen {
    /**
     * Selects the wording in the panel; func_73863_a only tests for MODE_IZANAGI, so any other
     * value gets the Izanami text, while the packet receives the raw value unchanged.
     */
    public static final int MODE_IZANAGI = 0;
    public static final int MODE_IZANAMI = 1;

    private final int mode;
    /**
     * Set once by the constructor and read by button setup, drawing and the click handler; while
     * it is false the two eye buttons can never send a packet.
     */
    private boolean hasAdvancement = false;

    /**
     * Button ids matched in func_146284_a, so the three values must stay distinct.
     */
    private static final int BTN_LEFT_EYE  = 0;
    private static final int BTN_RIGHT_EYE = 1;
    private static final int BTN_CANCEL    = 2;

    /**
     * Panel size in pixels; both layout and drawing place the top edge at cy - GUI_HEIGHT / 2, so
     * changing it moves buttons and background together.
     */
    private static final int GUI_WIDTH  = 200;
    private static final int GUI_HEIGHT = 180;

    private static final ResourceLocation UCHIHA_CREST =
        new ResourceLocation("dynamicdojutsu:textures/gui/uchiha_crest.png");

    public GuiIzanagiIzanamiEyeSelect(int mode, boolean hasAdvancement) {
        this.mode = mode;
        this.hasAdvancement = hasAdvancement;
    }

    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        // Positions are recomputed from the screen size on each call. For a 400x300 screen, cx =
        // 200 and top = 150 - 90 = 60, so the eye buttons sit at y 195 spanning x 115-165 and
        // 235-285.
        int cx     = field_146294_l / 2;
        int cy     = field_146295_m / 2;
        int top    = cy - GUI_HEIGHT / 2;

        // Left/right eye buttons and cancel
        GuiButton btnLeft = new GuiButton(BTN_LEFT_EYE, cx - 85, top + GUI_HEIGHT - 45, 50, 20,
                hasAdvancement ? "§cLeft Eye" : "§8???");
        // The button's field_146124_l flag follows hasAdvancement, the same condition that swaps
        // the label to a grey "???".
        btnLeft.field_146124_l = hasAdvancement;
        this.field_146292_n.add(btnLeft);

        GuiButton btnRight = new GuiButton(BTN_RIGHT_EYE, cx + 35, top + GUI_HEIGHT - 45, 50, 20,
                hasAdvancement ? "§cRight Eye" : "§8???");
        btnRight.field_146124_l = hasAdvancement;
        this.field_146292_n.add(btnRight);

        // Cancel sits 10 pixels lower than the eye buttons and spans cx-30 to cx+30, inside the
        // 70-pixel gap between them, so it never overlaps either one.
        this.field_146292_n.add(new GuiButton(BTN_CANCEL, cx - 30, top + GUI_HEIGHT - 35, 60, 20, "§7Cancel"));
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        this.func_146276_q_();

        int cx   = field_146294_l / 2;
        int cy   = field_146295_m / 2;
        int left = cx - GUI_WIDTH / 2;
        int top  = cy - GUI_HEIGHT / 2;

        // Background
        func_73734_a(left, top, left + GUI_WIDTH, top + GUI_HEIGHT, 0xFF0D0000);
        func_73734_a(left, top, left + GUI_WIDTH, top + 2, 0xFF8B0000);
        func_73734_a(left, top + GUI_HEIGHT - 2, left + GUI_WIDTH, top + GUI_HEIGHT, 0xFF8B0000);
        func_73734_a(left, top, left + 2, top + GUI_HEIGHT, 0xFF8B0000);
        func_73734_a(left + GUI_WIDTH - 2, top, left + GUI_WIDTH, top + GUI_HEIGHT, 0xFF8B0000);
        func_73734_a(left + 4, top + 4, left + GUI_WIDTH - 4, top + 5, 0x55FF0000);
        func_73734_a(left + 4, top + GUI_HEIGHT - 5, left + GUI_WIDTH - 4, top + GUI_HEIGHT - 4, 0x55FF0000);

        // Uchiha symbol
        drawUchihaSymbol(cx, top + 38);

        // Horizontal divider
        func_73734_a(left + 20, top + 65, left + GUI_WIDTH - 20, top + 66, 0x88660000);

        if (hasAdvancement) {
            String title = mode == MODE_IZANAGI ? "§4§lIzanagi" : "§4§lIzanami";
            String sub   = "Which eye will you sacrifice?";
            String warn  = mode == MODE_IZANAGI
                ? "§8Eye sealed after Izanagi triggers."
                : "§8Eye sealed when target breaks free.";

            // Each line is centered by subtracting half its measured pixel width from cx, using a
            // float so odd widths are not rounded.
            field_146289_q.func_175063_a(title, cx - field_146289_q.func_78256_a(title) / 2f, top + 72, 0xFFFFFF);
            field_146289_q.func_175063_a(sub,   cx - field_146289_q.func_78256_a(sub)   / 2f, top + 85, 0xAAAAAA);
            field_146289_q.func_175063_a(warn,  cx - field_146289_q.func_78256_a(warn)  / 2f, top + 100, 0xAAAAAA);
        } else {
            // The §k code renders these lines scrambled; only t5, the requirement, stays readable.
            String t1 = "§4§l§kIzanagi Izanami";
            String t2 = "§8§kWhich eye will you sacrifice";
            String t3 = "§8§kThe chosen eye will be sealed";
            String t4 = "§4§kYou are not worthy of this knowledge";
            String t5 = "§cRequires: Mangekyo Sharingan";

            field_146289_q.func_175063_a(t1, cx - field_146289_q.func_78256_a(t1) / 2f, top + 72, 0xFFFFFF);
            field_146289_q.func_175063_a(t2, cx - field_146289_q.func_78256_a(t2) / 2f, top + 85, 0xAAAAAA);
            field_146289_q.func_175063_a(t3, cx - field_146289_q.func_78256_a(t3) / 2f, top + 98, 0xAAAAAA);
            field_146289_q.func_175063_a(t4, cx - field_146289_q.func_78256_a(t4) / 2f, top + 108, 0xAAAAAA);
            field_146289_q.func_175063_a(t5, cx - field_146289_q.func_78256_a(t5) / 2f, top + 121, 0xFFFFFF);
        }

        super.func_73863_a(mouseX, mouseY, partialTicks);
    }

    private void drawUchihaSymbol(int cx, int cy) {
        // Alpha blending is enabled and the color is reset to white so the texture's transparency
        // shows without a tint; blending is turned off again afterwards so later drawing is
        // unaffected.
        GlStateManager.func_179147_l();
        GlStateManager.func_187401_a(
            GlStateManager.SourceFactor.SRC_ALPHA,
            GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA
        );
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
        field_146297_k.field_71446_o.func_110577_a(UCHIHA_CREST);
        // Draws the whole 48x48 texture at its own size, centered on (cx, cy).
        func_146110_a(cx - 24, cy - 24, 0, 0, 48, 48, 48, 48);
        GlStateManager.func_179084_k();
    }

    @Override
    protected void func_146284_a(GuiButton button) throws java.io.IOException {
        switch (button.field_146127_k) {
            case BTN_LEFT_EYE:
                // Repeats the hasAdvancement check, so a press while it is false sends nothing and
                // leaves the screen open.
                if (!hasAdvancement) return;
                // The server receives the mode with the side as a plain string.
                // func_147108_a(null) follows, the same step Cancel takes on its own.
                JutsuPacketHandler.INSTANCE.sendToServer(
                    new IzanagiIzanamiEyeSelectPacket(mode, "left"));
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
    public boolean func_73868_f() { return false; }
}
