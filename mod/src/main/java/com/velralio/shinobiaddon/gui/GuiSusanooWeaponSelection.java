/*
 * Client-only screen where the player picks one Susanoo weapon from thirteen choices and sends
 * that choice to the server. Setup centres a 256x300 panel and lays out twelve weapon buttons in
 * two columns, plus a No Weapon and a Confirm button. Each button's id is the weapon id it stands
 * for, except Confirm, which uses 100. Clicking a weapon button stores that id in selectedWeapon
 * and enables Confirm. Confirm then sends a SusanooWeaponSelectionPacket with the id and closes
 * the screen. Drawing layers a framed background, title text, the buttons and a hover tooltip, and
 * Escape is held back until a choice exists.
 */
package com.velralio.shinobiaddon.gui;

import com.velralio.shinobiaddon.config.DojutsuSettingsConfig;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.SusanooWeaponSelectionPacket;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public class GuiSusanooWeaponSelection extends GuiScreen {

    /**
     * Panel size in pixels; guiLeft and guiTop centre the panel, and every button and border
     * position is measured from its edges.
     */
    private static final int GUI_WIDTH = 256;
    private static final int GUI_HEIGHT = 300;

    // Weapon IDs
    public static final int WEAPON_NONE = 0;
    /**
     * Weapon ids double as button ids and are what the packet carries. The click and tooltip
     * handlers treat every id from WEAPON_NONE to WEAPON_KAMUI_SHURIKEN as a weapon, so a new
     * weapon needs an id inside that range, a moved upper bound, and cases in both name and
     * description switches.
     */
    public static final int WEAPON_KRIS_BLADES = 1;
    public static final int WEAPON_SUSANOO_DRILL = 2;
    public static final int WEAPON_SUSANOO_CROSSBOW = 3;
    public static final int WEAPON_SUSANOO_CHAKRAM = 4;
    public static final int WEAPON_SUSANOO_FAN = 5;
    public static final int WEAPON_SUSANOO_GREATSWORD = 6;
    public static final int WEAPON_SUSANOO_KAMA = 7;
    public static final int WEAPON_SUSANOO_KATANAS = 8;
    public static final int WEAPON_SUSANOO_SCYTHE = 9;
    public static final int WEAPON_SUSANOO_SPEAR = 10;
    public static final int WEAPON_KAGUTSUCHI_SWORD = 11;
    public static final int WEAPON_KAMUI_SHURIKEN = 12;

    /**
     * Top-left corner of the panel, recomputed in setup from the current screen size.
     */
    private int guiLeft;
    private int guiTop;

    private GuiButton btnKrisBlades;
    private GuiButton btnSusanooDrill;
    private GuiButton btnSusanooCrossbow;
    private GuiButton btnSusanooChakram;
    private GuiButton btnSusanooFan;
    private GuiButton btnSusanooGreatsword;
    private GuiButton btnSusanooKama;
    private GuiButton btnSusanooKatanas;
    private GuiButton btnSusanooScythe;
    private GuiButton btnSusanooSpear;
    private GuiButton btnKagutsuchiSword;
    private GuiButton btnKamuiShuriken;

    private GuiButton btnNoWeapon;
    private GuiButton btnConfirm;

    /**
     * Holds -1 until a weapon button is clicked. selectionMade turns true at the same moment, and
     * it gates Confirm, the "Selected" line and Escape.
     */
    private int selectedWeapon = -1;
    private boolean selectionMade = false;

    @Override
    public void func_73866_w_() {
        super.func_73866_w_();

        // Integer centring; for example, a 427x320 screen gives guiLeft (427-256)/2 = 85 and
        // guiTop (320-300)/2 = 10.
        this.guiLeft = (this.field_146294_l - GUI_WIDTH) / 2;
        this.guiTop = (this.field_146295_m - GUI_HEIGHT) / 2;

        int startX = this.guiLeft + 20;
        // This leaves 3 pixels between the first row and the separator line drawn at
        // guiTop+46..47.
        int startY = this.guiTop + 50; // Below the title area
        int buttonWidth = 100;
        int buttonHeight = 20;
        int spacing = 4;

        // Column 1
        this.field_146292_n.add(this.btnKrisBlades = new GuiButton(WEAPON_KRIS_BLADES, startX, startY,
            buttonWidth, buttonHeight, "Kris Blades"));
        // Rows step by buttonHeight + spacing = 24 pixels, so a column's six rows start at startY,
        // +24, +48, +72, +96 and +120, and the last row ends at guiTop+190.
        this.field_146292_n.add(this.btnSusanooDrill = new GuiButton(WEAPON_SUSANOO_DRILL, startX,
            startY + buttonHeight + spacing, buttonWidth, buttonHeight, "Susanoo Drill"));
        this.field_146292_n.add(this.btnSusanooCrossbow = new GuiButton(WEAPON_SUSANOO_CROSSBOW, startX,
            startY + 2 * (buttonHeight + spacing), buttonWidth, buttonHeight, "Susanoo Crossbow"));
        this.field_146292_n.add(this.btnSusanooChakram = new GuiButton(WEAPON_SUSANOO_CHAKRAM, startX,
            startY + 3 * (buttonHeight + spacing), buttonWidth, buttonHeight, "Susanoo Chakram"));
        this.field_146292_n.add(this.btnSusanooFan = new GuiButton(WEAPON_SUSANOO_FAN, startX,
            startY + 4 * (buttonHeight + spacing), buttonWidth, buttonHeight, "Susanoo Fan"));
        this.field_146292_n.add(this.btnSusanooGreatsword = new GuiButton(WEAPON_SUSANOO_GREATSWORD, startX,
            startY + 5 * (buttonHeight + spacing), buttonWidth, buttonHeight, "Greatsword"));

        // Column 2
        int col2X = startX + buttonWidth + 16;
        // The second column starts buttonWidth + 16 = 116 pixels right of the first, at
        // guiLeft+136, so its buttons end at guiLeft+236, inside the 3-pixel border.
        this.field_146292_n.add(this.btnSusanooKama = new GuiButton(WEAPON_SUSANOO_KAMA, col2X, startY,
            buttonWidth, buttonHeight, "Susanoo Kama"));
        this.field_146292_n.add(this.btnSusanooKatanas = new GuiButton(WEAPON_SUSANOO_KATANAS, col2X,
            startY + buttonHeight + spacing, buttonWidth, buttonHeight, "Susanoo Katanas"));
        this.field_146292_n.add(this.btnSusanooScythe = new GuiButton(WEAPON_SUSANOO_SCYTHE, col2X,
            startY + 2 * (buttonHeight + spacing), buttonWidth, buttonHeight, "Susanoo Scythe"));
        this.field_146292_n.add(this.btnSusanooSpear = new GuiButton(WEAPON_SUSANOO_SPEAR, col2X,
            startY + 3 * (buttonHeight + spacing), buttonWidth, buttonHeight, "Susanoo Spear"));

        // Special weapons
        this.field_146292_n.add(this.btnKagutsuchiSword = new GuiButton(WEAPON_KAGUTSUCHI_SWORD, col2X,
            startY + 4 * (buttonHeight + spacing), buttonWidth, buttonHeight, "Kagutsuchi Sword"));
        this.field_146292_n.add(this.btnKamuiShuriken = new GuiButton(WEAPON_KAMUI_SHURIKEN, col2X,
            startY + 5 * (buttonHeight + spacing), buttonWidth, buttonHeight, "Kamui Shuriken"));

        // Control buttons (centered)
        this.field_146292_n.add(this.btnNoWeapon = new GuiButton(WEAPON_NONE,
            this.guiLeft + (GUI_WIDTH - buttonWidth) / 2,
            this.guiTop + GUI_HEIGHT - 70, buttonWidth, 20, "No Weapon"));

        // Id 100 lies outside the 0..12 weapon range, so Confirm never counts as a weapon in the
        // click or tooltip checks. It and No Weapon share x = guiLeft + (256-100)/2 = guiLeft+78.
        this.field_146292_n.add(this.btnConfirm = new GuiButton(100,
            this.guiLeft + (GUI_WIDTH - buttonWidth) / 2,
            this.guiTop + GUI_HEIGHT - 40, buttonWidth, 20, "Confirm"));
        // Starts disabled so nothing can be sent before a choice; the click handler enables it.
        this.btnConfirm.field_146124_l = false;
    }

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        // Drawing order matters: dimmed screen, panel, text, buttons, and the tooltip last so it
        // covers everything else.
        this.func_146276_q_();
        drawGuiBackground();

        // Title
        String title = "Select Your Susanoo Weapon";
        // Each line is centred by halving GUI_WIDTH minus its rendered width; for example, a
        // 150-pixel title starts at guiLeft + 53.
        this.field_146289_q.func_175063_a(title,
            this.guiLeft + (GUI_WIDTH - this.field_146289_q.func_78256_a(title)) / 2.0f,
            this.guiTop + 12, 0xFFD700);

        // Subtitle
        String subtitle = "This choice is permanent";
        this.field_146289_q.func_175063_a(subtitle,
            this.guiLeft + (GUI_WIDTH - this.field_146289_q.func_78256_a(subtitle)) / 2.0f,
            this.guiTop + 26, 0xAAAAAA);

        // Selected weapon text
        if (selectionMade) {
            // This is only reached after a click, so selectedWeapon is always in 0..12 here.
            String selected = "Selected: " + getWeaponName(selectedWeapon);
            this.field_146289_q.func_175063_a(selected,
                this.guiLeft + (GUI_WIDTH - this.field_146289_q.func_78256_a(selected)) / 2.0f,
                this.guiTop + 38, 0x55FF55);
        }

        // The base screen draws the buttons, and the tooltip runs afterwards because it reads the
        // hover state each button records while being drawn.
        super.func_73863_a(mouseX, mouseY, partialTicks);
        drawWeaponTooltip(mouseX, mouseY);
    }

    private void drawGuiBackground() {
        // Texturing is switched off and alpha blending on, so the fills below come out as flat
        // colours mixed with what lies behind them.
        GlStateManager.func_179090_x();
        GlStateManager.func_179147_l();
        GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA,
            GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);

        Tessellator tessellator = Tessellator.func_178181_a();
        tessellator.func_178180_c();

        // Main background
        func_73734_a(this.guiLeft, this.guiTop, this.guiLeft + GUI_WIDTH,
            this.guiTop + GUI_HEIGHT, 0xE0101020);

        // Border
        int borderSize = 3;

        // Top border
        drawGradientRectHorizontal(this.guiLeft, this.guiTop, this.guiLeft + GUI_WIDTH,
            this.guiTop + borderSize, 0xFF8B0000, 0xFF4B0082);

        // Bottom border
        drawGradientRectHorizontal(this.guiLeft, this.guiTop + GUI_HEIGHT - borderSize,
            this.guiLeft + GUI_WIDTH, this.guiTop + GUI_HEIGHT, 0xFF4B0082, 0xFF8B0000);

        // Left border
        drawGradientRectVertical(this.guiLeft, this.guiTop, this.guiLeft + borderSize,
            this.guiTop + GUI_HEIGHT, 0xFF8B0000, 0xFF4B0082);

        // Right border
        drawGradientRectVertical(this.guiLeft + GUI_WIDTH - borderSize, this.guiTop,
            this.guiLeft + GUI_WIDTH, this.guiTop + GUI_HEIGHT, 0xFF4B0082, 0xFF8B0000);

        // Inner border (black)
        int innerBorder = 1;
        // The black 1-pixel frame lies just inside the 3-pixel gradient border, spanning
        // guiLeft+3..guiLeft+253 across and guiTop+3..guiTop+297 down.
        int innerLeft = this.guiLeft + borderSize;
        int innerTop = this.guiTop + borderSize;
        int innerRight = this.guiLeft + GUI_WIDTH - borderSize;
        int innerBottom = this.guiTop + GUI_HEIGHT - borderSize;

        // The strips are drawn top, bottom, left and right in that order; the side strips run the
        // full inner height, so they also cover the corners.
        func_73734_a(innerLeft, innerTop, innerRight, innerTop + innerBorder, 0xFF000000);
        func_73734_a(innerLeft, innerBottom - innerBorder, innerRight, innerBottom, 0xFF000000);
        func_73734_a(innerLeft, innerTop, innerLeft + innerBorder, innerBottom, 0xFF000000);
        func_73734_a(innerRight - innerBorder, innerTop, innerRight, innerBottom, 0xFF000000);

        // Title area background
        func_73733_a(this.guiLeft + borderSize + innerBorder, this.guiTop + borderSize + innerBorder,
            this.guiLeft + GUI_WIDTH - borderSize - innerBorder, this.guiTop + 45,
            0x80200030, 0x80100018);

        // Separator line
        func_73734_a(this.guiLeft + 10, this.guiTop + 46, this.guiLeft + GUI_WIDTH - 10,
            this.guiTop + 47, 0xFF4B0082);

        // Restores texturing and turns blending off so the text and buttons drawn next start from
        // the usual state.
        GlStateManager.func_179098_w();
        GlStateManager.func_179084_k();
    }

    /**
     * Fills a rectangle whose colour fades from colorLeft at the left edge to colorRight at the
     * right edge. Each ARGB int is split into four 0..1 floats; for example, 0xFF8B0000 gives
     * alpha 1.0, red 139/255 ≈ 0.545, green 0 and blue 0. Smooth shading lets OpenGL blend the
     * corner colours across the quad, and alpha testing is switched off so faint pixels are kept.
     * Shading, alpha test and texturing are restored at the end.
     */
    private void drawGradientRectHorizontal(int left, int top, int right, int bottom,
                                           int colorLeft, int colorRight) {
        float alphaL = (colorLeft >> 24 & 255) / 255.0F;
        float redL = (colorLeft >> 16 & 255) / 255.0F;
        float greenL = (colorLeft >> 8 & 255) / 255.0F;
        float blueL = (colorLeft & 255) / 255.0F;

        float alphaR = (colorRight >> 24 & 255) / 255.0F;
        float redR = (colorRight >> 16 & 255) / 255.0F;
        float greenR = (colorRight >> 8 & 255) / 255.0F;
        float blueR = (colorRight & 255) / 255.0F;

        GlStateManager.func_179090_x();
        GlStateManager.func_179147_l();
        GlStateManager.func_179118_c();
        GlStateManager.func_179103_j(GL11.GL_SMOOTH);

        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder buffer = tessellator.func_178180_c();

        // The four corners run from bottom-left round to top-left; the two left corners carry the
        // left colour and the two right corners the right colour, which produces the sideways
        // fade.
        buffer.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181706_f);
        buffer.func_181662_b(left, bottom, 0.0D).func_181666_a(redL, greenL, blueL, alphaL).func_181675_d();
        buffer.func_181662_b(right, bottom, 0.0D).func_181666_a(redR, greenR, blueR, alphaR).func_181675_d();
        buffer.func_181662_b(right, top, 0.0D).func_181666_a(redR, greenR, blueR, alphaR).func_181675_d();
        buffer.func_181662_b(left, top, 0.0D).func_181666_a(redL, greenL, blueL, alphaL).func_181675_d();
        tessellator.func_78381_a();

        GlStateManager.func_179103_j(GL11.GL_FLAT);
        GlStateManager.func_179141_d();
        GlStateManager.func_179098_w();
    }

    /**
     * Works like the horizontal version, except the two top corners carry colorTop and the two
     * bottom corners colorBottom, so the fade runs downward.
     */
    private void drawGradientRectVertical(int left, int top, int right, int bottom,
                                         int colorTop, int colorBottom) {
        float alphaT = (colorTop >> 24 & 255) / 255.0F;
        float redT = (colorTop >> 16 & 255) / 255.0F;
        float greenT = (colorTop >> 8 & 255) / 255.0F;
        float blueT = (colorTop & 255) / 255.0F;

        float alphaB = (colorBottom >> 24 & 255) / 255.0F;
        float redB = (colorBottom >> 16 & 255) / 255.0F;
        float greenB = (colorBottom >> 8 & 255) / 255.0F;
        float blueB = (colorBottom & 255) / 255.0F;

        GlStateManager.func_179090_x();
        GlStateManager.func_179147_l();
        GlStateManager.func_179118_c();
        GlStateManager.func_179103_j(GL11.GL_SMOOTH);

        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder buffer = tessellator.func_178180_c();

        buffer.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181706_f);
        buffer.func_181662_b(right, top, 0.0D).func_181666_a(redT, greenT, blueT, alphaT).func_181675_d();
        buffer.func_181662_b(left, top, 0.0D).func_181666_a(redT, greenT, blueT, alphaT).func_181675_d();
        buffer.func_181662_b(left, bottom, 0.0D).func_181666_a(redB, greenB, blueB, alphaB).func_181675_d();
        buffer.func_181662_b(right, bottom, 0.0D).func_181666_a(redB, greenB, blueB, alphaB).func_181675_d();
        tessellator.func_78381_a();

        GlStateManager.func_179103_j(GL11.GL_FLAT);
        GlStateManager.func_179141_d();
        GlStateManager.func_179098_w();
    }

    /**
     * Shows a description box beside the cursor for the first hovered button whose id is a weapon
     * id (0..12); Confirm and empty space show nothing.
     */
    private void drawWeaponTooltip(int mouseX, int mouseY) {
        int hoveredWeapon = -1;

        for (GuiButton button : this.field_146292_n) {
            if (button.func_146115_a() && button.field_146127_k >= WEAPON_NONE &&
                button.field_146127_k <= WEAPON_KAMUI_SHURIKEN) {
                hoveredWeapon = button.field_146127_k;
                break;
            }
        }

        if (hoveredWeapon != -1) {
            String description = getWeaponDescription(hoveredWeapon);
            // Descriptions use "\n" as a line break, and each piece becomes one 10-pixel text row.
            String[] lines = description.split("\n");

            // Find max width
            int tooltipWidth = 0;
            for (String line : lines) {
                int lineWidth = this.field_146289_q.func_78256_a(line);
                if (lineWidth > tooltipWidth) {
                    tooltipWidth = lineWidth;
                }
            }

            // A two-line description gives a height of 2 * 10 + 6 = 26, and the box starts 12
            // pixels right of and 12 above the cursor.
            int tooltipHeight = lines.length * 10 + 6;
            int tooltipX = mouseX + 12;
            int tooltipY = mouseY - 12;

            // Prevent off-screen
            if (tooltipX + tooltipWidth + 8 > this.field_146294_l) {
                // If the box plus its frame would pass the right edge, it moves to the cursor's
                // left so that its background ends 8 pixels before the cursor.
                tooltipX = mouseX - tooltipWidth - 12;
            }
            // Keep the tooltip and its border within the screen height
            if (tooltipY + tooltipHeight + 8 > this.field_146295_m) {
                tooltipY = this.field_146295_m - tooltipHeight - 8;
            }
            // This top clamp runs after the bottom clamp, so on a screen shorter than the box the
            // top line stays visible.
            if (tooltipY < 0) {
                tooltipY = 0;
            }

            // Draw tooltip background
            func_73734_a(tooltipX - 4, tooltipY - 4, tooltipX + tooltipWidth + 4,
                tooltipY + tooltipHeight, 0xF0100010);

            // Gradient border
            func_73733_a(tooltipX - 4, tooltipY - 4, tooltipX + tooltipWidth + 4, tooltipY - 3,
                0x505000FF, 0x50500080);
            func_73733_a(tooltipX - 4, tooltipY + tooltipHeight - 1, tooltipX + tooltipWidth + 4,
                tooltipY + tooltipHeight, 0x50500080, 0x505000FF);
            func_73734_a(tooltipX - 5, tooltipY - 3, tooltipX - 4,
                tooltipY + tooltipHeight - 1, 0x505000FF);
            func_73734_a(tooltipX + tooltipWidth + 4, tooltipY - 3, tooltipX + tooltipWidth + 5,
                tooltipY + tooltipHeight - 1, 0x50500080);

            // Draw text
            for (int i = 0; i < lines.length; i++) {
                // Lines containing "REQUIRES" are red, lines containing "Compatible:" are green,
                // and the rest are white. The matching works on the text from
                // getWeaponDescription, so rewording those strings changes the colours.
                int color = 0xFFFFFFFF;
                if (lines[i].contains("REQUIRES")) {
                    color = 0xFFFF5555;
                } else if (lines[i].contains("Compatible:")) {
                    color = 0xFF55FF55;
                }
                this.field_146289_q.func_175063_a(lines[i], tooltipX, tooltipY + i * 10, color);
            }
        }
    }

    /**
     * Short name for the "Selected:" line; any id outside 0..12 gives "Unknown".
     */
    private String getWeaponName(int weaponId) {
        switch (weaponId) {
            case WEAPON_NONE: return "None";
            case WEAPON_KRIS_BLADES: return "Kris Blades";
            case WEAPON_SUSANOO_DRILL: return "Drill";
            case WEAPON_SUSANOO_CROSSBOW: return "Crossbow";
            case WEAPON_SUSANOO_CHAKRAM: return "Chakram";
            case WEAPON_SUSANOO_FAN: return "Fan";
            case WEAPON_SUSANOO_GREATSWORD: return "Greatsword";
            case WEAPON_SUSANOO_KAMA: return "Kama";
            case WEAPON_SUSANOO_KATANAS: return "Katanas";
            case WEAPON_SUSANOO_SCYTHE: return "Scythe";
            case WEAPON_SUSANOO_SPEAR: return "Spear";
            case WEAPON_KAGUTSUCHI_SWORD: return "Kagutsuchi";
            case WEAPON_KAMUI_SHURIKEN: return "Kamui Shuriken";
            default: return "Unknown";
        }
    }

    /**
     * Tooltip text for a weapon id. The Kagutsuchi and Kamui entries read their config flags on
     * every call, so a changed setting appears on the next hover.
     */
    private String getWeaponDescription(int weaponId) {
        switch (weaponId) {
            case WEAPON_NONE:
                return "No weapon - rely on raw Susanoo power.\nPure chakra combat";

            case WEAPON_KRIS_BLADES:
                return "Dual curved blades that dance through enemies.\nDual wield, swift strikes";

            case WEAPON_SUSANOO_DRILL:
                return "Shisui's piercing drill of devastating force.\nHigh penetration, single target";

            case WEAPON_SUSANOO_CROSSBOW:
                return "Fires chakra bolts from great distances.\nRanged, precision strikes";

            case WEAPON_SUSANOO_CHAKRAM:
                return "Throwing discs that return to the wielder.\nRanged, boomerang effect";

            case WEAPON_SUSANOO_FAN:
                return "Manipulates wind currents for offense.\nWind jutsu, area control";

            case WEAPON_SUSANOO_GREATSWORD:
                return "Massive blade of overwhelming power.\nHeavy damage, slow swings";

            case WEAPON_SUSANOO_KAMA:
                return "Dual sickles for deadly combinations.\nDual wield, quick attacks";

            case WEAPON_SUSANOO_KATANAS:
                return "Twin katanas of the Uchiha clan.\nDual wield, balanced style";

            case WEAPON_SUSANOO_SCYTHE:
                return "Reaper's scythe with devastating sweeps.\nLong reach, area damage";

            case WEAPON_SUSANOO_SPEAR:
                return "Extended reach for keeping foes at bay.\nLong range, thrust attacks";

            case WEAPON_KAGUTSUCHI_SWORD:
                if (DojutsuSettingsConfig.kagutsuchiSword_requireAmaterasu) {
                    return "Blade wreathed in black flames.\nREQUIRES AMATERASU MANGEKYO\nCompatible: Sasuke, Itachi, Indra, Nanashi";
                } else {
                    return "Blade wreathed in black flames.\nOpen to all Mangekyo users\n(Amaterasu restriction disabled in config)";
                }

            case WEAPON_KAMUI_SHURIKEN:
                if (DojutsuSettingsConfig.kamuiShuriken_requireKamui) {
                    return "Shuriken infused with Kamui.\nConsumes 700 chakra per throw\nREQUIRES KAMUI MANGEKYO\nCompatible: Obito, Kakashi";
                } else {
                    return "Shuriken infused with Kamui.\nConsumes 700 chakra per throw\nOpen to all Mangekyo users\n(Kamui restriction disabled in config)";
                }

            default:
                return "Unknown weapon";
        }
    }

    @Override
    protected void func_146284_a(GuiButton button) throws IOException {
        // Any weapon button, No Weapon included, overwrites the current choice, so the player can
        // change it freely until Confirm.
        if (button.field_146127_k >= WEAPON_NONE && button.field_146127_k <= WEAPON_KAMUI_SHURIKEN) {
            selectedWeapon = button.field_146127_k;
            selectionMade = true;
            btnConfirm.field_146124_l = true;
        } else if (button.field_146127_k == 100 && selectionMade) {
            // Send packet to server
            JutsuPacketHandler.INSTANCE.sendToServer(new SusanooWeaponSelectionPacket(selectedWeapon));
            // Besides Confirm being disabled, selectionMade is checked here, so id 100 never sends
            // -1. The screen closes straight after sending, without waiting for a reply.
            Minecraft.func_71410_x().func_147108_a(null);
        }
    }

    @Override
    public boolean func_73868_f() {
        // Returning false keeps the game running behind the screen.
        return false;
    }

    @Override
    protected void func_73869_a(char typedChar, int keyCode) throws IOException {
        // Prevent escape until selection made
        if (keyCode == Keyboard.KEY_ESCAPE && selectionMade) {
            // Escape reaches the base handler, which closes the screen, only after a weapon has
            // been picked; before that it is swallowed, while all other keys always pass through.
            // Closing this way does not send the choice, since only Confirm sends it.
            super.func_73869_a(typedChar, keyCode);
        } else if (keyCode != Keyboard.KEY_ESCAPE) {
            super.func_73869_a(typedChar, keyCode);
        }
    }
}
