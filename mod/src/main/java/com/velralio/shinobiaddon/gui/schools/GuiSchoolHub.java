/*
 * Draws a school-selection screen of three coloured circles with rings, labels and a padlock for
 * disabled schools, plus two corner arrows, and routes left clicks from them. circleX, circleY and
 * circleR derive each circle from field_146294_l and field_146295_m, and drawing, hover tests and
 * click handling all call them, so what is drawn and what is clickable stay aligned. Each school's
 * enabled state is read from TaijutsuConfig flags on every call. A click opens an enabled school's
 * screen, opens GuiMovesetScreen, or sends a PacketRequestPlayerData to the server. prevHideGui
 * and hudHidden carry the saved HUD setting from func_73866_w_ to func_146281_b.
 */
package com.velralio.shinobiaddon.gui.schools;

import com.velralio.shinobiaddon.config.TaijutsuConfig;
import com.velralio.shinobiaddon.gui.moveset.GuiMovesetScreen;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.PacketRequestPlayerData;
import com.velralio.shinobiaddon.stats.NinjaStatTracker;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import org.lwjgl.opengl.GL11;

/**
 * The school selection screen. Three circular buttons representing the
 * core Ninjutsu schools (Genjutsu, Kenjutsu, Taijutsu), laid out in a triangle
 * with Taijutsu centered below the other two.
 *
 * <p>A dark backdrop, gold title, filled circles that lighten on hover, a
 * tinted ring, and status text. A disabled school is rendered as a
 * muted circle with a padlock. The HUD is hidden while the screen is open.</p>
 */
@SideOnly(Side.CLIENT)
public class GuiSchoolHub extends GuiScreen {

    /**
     * Drawn with func_146110_a using ARROW_SIZE as both the drawn size and the texture size, so
     * the whole texture fills one 40 by 40 square.
     */
    private static final ResourceLocation ARROW_LEFT =
            new ResourceLocation("dynamicdojutsu", "textures/gui/custom_arrow_4_left.png");
    private static final ResourceLocation ARROW_RIGHT =
            new ResourceLocation("dynamicdojutsu", "textures/gui/custom_arrow_4_right.png");
    /**
     * The arrow rectangles are rebuilt from these constants in both the draw methods and
     * func_73864_a, so changing a value here moves the drawing and the hit box together.
     */
    private static final int BACK_ARROW_X = 20;
    private static final int ARROW_SIZE = 40;

    /**
     * Segment count for a full circle; drawArc scales it down for partial sweeps.
     */
    private static final int CIRCLE_SEGMENTS = 64;

    // --- Core Ninjutsu schools ---
    private static final int GENJUTSU = 0;
    /**
     * The id constants double as indexes into SCHOOLS, so their values must follow the array
     * order.
     */
    private static final int KENJUTSU = 1;
    private static final int TAIJUTSU = 2;

    /**
     * Holds the label, an ARGB colour used for ring and status text, and the first tooltip line.
     */
    private static final class School {
        final String name;
        final int color;
        final String desc;
        School(String name, int color, String desc) { this.name = name; this.color = color; this.desc = desc; }
    }

    /**
     * The loops run over SCHOOLS.length, but position, size and unlock state are keyed on the
     * three ids, so an extra entry would land in the centre column of the upper row, with the
     * smaller radius and never unlocked.
     */
    private static final School[] SCHOOLS = {
            new School("GENJUTSU", 0xFFB05CD8, "Illusions that bend the senses."),
            new School("KENJUTSU", 0xFF5DA9E9, "The way of the blade."),
            new School("TAIJUTSU", 0xFFFFAA00, "Hand-to-hand combat mastery."),
    };

    private final EntityPlayer player;
    /**
     * Value of the HUD flag before this screen overwrote it; meaningful only while hudHidden is
     * true.
     */
    private boolean prevHideGui;
    private boolean hudHidden = false;

    public GuiSchoolHub(EntityPlayer player) {
        this.player = player;
    }

    @Override public boolean func_73868_f() { return false; }

    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        // Hide the HUD while the screen is open, remembering the previous setting.
        if (!hudHidden) {
            this.prevHideGui = field_146297_k.field_71474_y.field_74319_N;
            field_146297_k.field_71474_y.field_74319_N = true;
            hudHidden = true;
        }
    }

    @Override
    public void func_146281_b() {
        super.func_146281_b();
        // Restores only when a value was saved, so closing without a prior init leaves the flag
        // untouched.
        if (hudHidden) {
            field_146297_k.field_71474_y.field_74319_N = prevHideGui;
            hudHidden = false;
        }
    }

    /**
     * Unknown ids return false, so they render as disabled and ignore clicks.
     */
    private boolean isUnlocked(int id) {
        if (id == TAIJUTSU) return TaijutsuConfig.enableTaijutsuSystem;
        if (id == GENJUTSU) return TaijutsuConfig.enableGenjutsuSystem;
        if (id == KENJUTSU) return TaijutsuConfig.enableKenjutsuSystem;
        return false;
    }

    private float circleX(int id) {
        // With field_146294_l = 400, Genjutsu sits at x 100, Kenjutsu at 300, and Taijutsu falls
        // through to 200.
        if (id == GENJUTSU) return field_146294_l / 2f - field_146294_l * 0.25f;
        if (id == KENJUTSU) return field_146294_l / 2f + field_146294_l * 0.25f;
        return field_146294_l / 2f;
    }

    // Triangle layout: Taijutsu below, Genjutsu / Kenjutsu on the upper corners.
    private float circleY(int id) {
        // With field_146295_m = 300, the upper pair sits at y 102 and Taijutsu at y 198.
        return id == TAIJUTSU ? field_146295_m * 0.66f : field_146295_m * 0.34f;
    }

    private float circleR(int id) {
        // Radius scales with the shorter side; at 400 by 300 the base is 300, giving Taijutsu
        // about 68.2 and the others 60, so the circles clear each other.
        float base = Math.min(field_146294_l, field_146295_m);
        return id == TAIJUTSU ? base / 4.4f : base / 5.0f;
    }

    private boolean isMouseOver(int id, int mx, int my) {
        float dx = mx - circleX(id), dy = my - circleY(id), r = circleR(id);
        // Compares squared distances to avoid a square root; the edge counts as inside, for
        // example dx 60 and dy 0 against r 60 gives 3600 <= 3600.
        return dx * dx + dy * dy <= r * r;
    }

    // ------------------------------------------------------------------
    // Rendering
    // ------------------------------------------------------------------

    @Override
    public void func_73863_a(int mx, int my, float pt) {
        // Subtle dark backdrop.
        func_73733_a(0, 0, field_146294_l, field_146295_m, 0x44000000, 0x77000000);
        // Resets the colour after the gradient so later text and textures are not tinted.
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);

        String title = spaced("SHINOBI SCHOOLS");
        field_146289_q.func_175063_a(title, (field_146294_l - field_146289_q.func_78256_a(title)) / 2, 15, 0xFFAA00);

        // Read every frame, so the corner counter follows the tracker without reopening the
        // screen.
        int pts = NinjaStatTracker.getSkillPoints(player);
        String ps = "Skill Points: " + pts;
        field_146289_q.func_175063_a(ps, field_146294_l - field_146289_q.func_78256_a(ps) - 10, 10,
                pts > 0 ? 0xFF44FF44 : 0xFF888888);

        // Circles first, then the arrows, with the tooltip last so it is drawn over both.
        for (int i = 0; i < SCHOOLS.length; i++) {
            drawSchool(i, mx, my);
        }

        drawBackArrow(mx, my);
        drawMovesArrow(mx, my);
        drawSchoolTooltip(mx, my);

        super.func_73863_a(mx, my, pt);
    }

    private void drawSchool(int id, int mx, int my) {
        School s = SCHOOLS[id];
        float cx = circleX(id), cy = circleY(id), r = circleR(id);
        boolean unlocked = isUnlocked(id);
        boolean hovered = isMouseOver(id, mx, my);

        // Alpha 0xF0 keeps the disc almost opaque over the backdrop; hover only swaps in a lighter
        // fill.
        drawDisc(cx, cy, r, hovered ? 0xF0161F2A : 0xF00E1218);

        // Tinted ring on the outer edge; dimmed when locked.
        int ring = unlocked ? s.color : dim(s.color, 0.35f);
        if (hovered) ring = brighten(ring);
        // A full 360-degree sweep, so drawArc uses all 64 segments for a ring 2.2 units thick.
        drawArc(cx, cy, r - 2.2f, r, 0, 360, ring);

        // Text rows sit at fixed offsets from the integer centre: name at -22, status at -6,
        // divider at +8, point count at +14.
        int cyi = (int) cy;
        String name = spaced(s.name);
        int nameColor = unlocked ? 0xFFEDEDED : 0xFF777777;
        field_146289_q.func_175063_a(name, (int) cx - field_146289_q.func_78256_a(name) / 2, cyi - 22, nameColor);

        if (unlocked) {
            String st = "ACTIVE";
            field_146289_q.func_175063_a(st, (int) cx - field_146289_q.func_78256_a(st) / 2, cyi - 6, s.color);
        } else {
            // The padlock takes the place of the ACTIVE text on the same row.
            drawPadlock(cx, cyi - 6, dim(s.color, 0.6f));
        }

        // Divider line.
        int half = (int) (r * 0.62f);
        func_73734_a((int) cx - half, cyi + 8, (int) cx + half, cyi + 9, unlocked ? dim(s.color, 0.7f) : 0xFF3A3F46);

        String bottom; int bottomColor;
        if (unlocked) {
            // The same global point count appears in every unlocked circle; exactly 1 takes the
            // singular word.
            int pts = NinjaStatTracker.getSkillPoints(player);
            bottom = pts + (pts == 1 ? " point" : " points");
            bottomColor = pts > 0 ? 0xFF44FF44 : 0xFF888888;
        } else {
            bottom = "DISABLED";
            bottomColor = 0xFF555555;
        }
        field_146289_q.func_175063_a(bottom, (int) cx - field_146289_q.func_78256_a(bottom) / 2, cyi + 14, bottomColor);
    }

    private void drawSchoolTooltip(int mx, int my) {
        for (int id = 0; id < SCHOOLS.length; id++) {
            // Circles are tested in id order, and the return after the first hit keeps it to one
            // tooltip.
            if (!isMouseOver(id, mx, my)) continue;
            List<String> tt = new ArrayList<String>();
            tt.add(SCHOOLS[id].desc);
            if (isUnlocked(id)) {
                tt.add("\u00A76Click to open the " + capitalize(SCHOOLS[id].name) + " skill tree");
            } else {
                tt.add("\u00A75Disabled by server configuration.");
            }
            func_146283_a(tt, mx, my);
            return;
        }
    }

    private void drawBackArrow(int mx, int my) {
        // The arrow's top edge is 60 above the bottom, and the inclusive bounds make the hover
        // area 41 units square.
        int ax = BACK_ARROW_X, ay = field_146295_m - 60;
        boolean h = mx >= ax && mx <= ax + ARROW_SIZE && my >= ay && my <= ay + ARROW_SIZE;
        field_146297_k.func_110434_K().func_110577_a(ARROW_LEFT);
        GlStateManager.func_179147_l();
        GlStateManager.func_179112_b(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        // Hovered arrows get a warm tint at full alpha; idle ones are grey at 0.7 alpha.
        GlStateManager.func_179131_c(h ? 1f : 0.8f, h ? 0.85f : 0.8f, h ? 0.4f : 0.8f, h ? 1f : 0.7f);
        func_146110_a(ax, ay, 0f, 0f, ARROW_SIZE, ARROW_SIZE, ARROW_SIZE, ARROW_SIZE);
        GlStateManager.func_179084_k();
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);

        if (h) {
            // The push/pop pair keeps the 300-unit z shift limited to this label.
            GlStateManager.func_179094_E();
            GlStateManager.func_179109_b(0f, 0f, 300f);
            field_146289_q.func_175063_a("Ninja Info Card", ax + ARROW_SIZE + 4, ay + ARROW_SIZE / 2 - 4, 0xFFAA00);
            GlStateManager.func_179121_F();
        }
    }

    private void drawMovesArrow(int mx, int my) {
        // Mirrors the back arrow on the right; its label is right-aligned against the arrow using
        // the text width.
        int ax = field_146294_l - 60, ay = field_146295_m - 60;
        boolean h = mx >= ax && mx <= ax + ARROW_SIZE && my >= ay && my <= ay + ARROW_SIZE;
        field_146297_k.func_110434_K().func_110577_a(ARROW_RIGHT);
        GlStateManager.func_179147_l();
        GlStateManager.func_179112_b(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GlStateManager.func_179131_c(h ? 1f : 0.8f, h ? 0.85f : 0.8f, h ? 0.4f : 0.8f, h ? 1f : 0.7f);
        func_146110_a(ax, ay, 0f, 0f, ARROW_SIZE, ARROW_SIZE, ARROW_SIZE, ARROW_SIZE);
        GlStateManager.func_179084_k();
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);

        if (h) {
            GlStateManager.func_179094_E();
            GlStateManager.func_179109_b(0f, 0f, 300f);
            String tip = "Equipped Moves";
            field_146289_q.func_175063_a(tip, ax - field_146289_q.func_78256_a(tip) - 4, ay + ARROW_SIZE / 2 - 4, 0xFFAA00);
            GlStateManager.func_179121_F();
        }
    }

    // ------------------------------------------------------------------
    // Input
    // ------------------------------------------------------------------

    @Override
    protected void func_73864_a(int mx, int my, int btn) throws IOException {
        // Only button 0 is handled here; other buttons, and left clicks that hit nothing, reach
        // the super call.
        if (btn == 0) {
            // Repeats the rectangles from drawBackArrow and drawMovesArrow, so any layout change
            // must be made in both places.
            int ay = field_146295_m - 60;
            if (mx >= BACK_ARROW_X && mx <= BACK_ARROW_X + ARROW_SIZE && my >= ay && my <= ay + ARROW_SIZE) {
                // Sends the id of field_71439_g and switches no screen here.
                JutsuPacketHandler.INSTANCE.sendToServer(
                        new PacketRequestPlayerData(
                                field_146297_k.field_71439_g.func_110124_au()));
                return;
            }
            int mvx = field_146294_l - 60;
            if (mx >= mvx && mx <= mvx + ARROW_SIZE && my >= ay && my <= ay + ARROW_SIZE) {
                // A new GuiSchoolHub is handed over instead of this one, so that screen starts
                // with its own HUD state.
                field_146297_k.func_147108_a(new GuiMovesetScreen(player, new GuiSchoolHub(player)));
                return;
            }
            for (int id = 0; id < SCHOOLS.length; id++) {
                // Any circle hit ends the method, so clicks on a locked school are consumed
                // without opening anything.
                if (!isMouseOver(id, mx, my)) continue;
                if (isUnlocked(id)) {
                    GuiScreen screen;
                    if (id == GENJUTSU) screen = new GuiGenjutsuSchool(player);
                    else if (id == KENJUTSU) screen = new GuiKenjutsuSchool(player);
                    else screen = new GuiTaijutsuSchool(player);
                    field_146297_k.func_147108_a(screen);
                }
                return;
            }
        }
        super.func_73864_a(mx, my, btn);
    }

    // ------------------------------------------------------------------
    // Circle drawing primitives
    // ------------------------------------------------------------------

    private void drawDisc(float cx, float cy, float r, int color) {
        // Unpacks ARGB into 0 to 1 floats; 0xF00E1218 gives alpha 240/255, about 0.94.
        float a = ((color >>> 24) & 0xFF) / 255f, cr = ((color >> 16) & 0xFF) / 255f,
                cg = ((color >> 8) & 0xFF) / 255f, cb = (color & 0xFF) / 255f;
        // Texturing goes off for a flat-colour fill and is switched back on at the end, because
        // font and arrow drawing rely on it.
        GlStateManager.func_179090_x();
        GlStateManager.func_179147_l();
        GlStateManager.func_179112_b(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        Tessellator t = Tessellator.func_178181_a();
        BufferBuilder b = t.func_178180_c();
        b.func_181668_a(GL11.GL_TRIANGLE_FAN, DefaultVertexFormats.field_181706_f);
        b.func_181662_b(cx, cy, 0).func_181666_a(cr, cg, cb, a).func_181675_d();
        // The centre vertex comes first, then 65 rim vertices from i = 0 to 64, the last repeating
        // angle 0 to close the fan.
        for (int i = 0; i <= CIRCLE_SEGMENTS; i++) {
            double ang = i * 2 * Math.PI / CIRCLE_SEGMENTS;
            b.func_181662_b(cx + Math.cos(ang) * r, cy + Math.sin(ang) * r, 0).func_181666_a(cr, cg, cb, a).func_181675_d();
        }
        t.func_78381_a();
        GlStateManager.func_179084_k();
        GlStateManager.func_179098_w();
    }

    private void drawArc(float cx, float cy, float rIn, float rOut, float s0, float s1, int color) {
        float a = ((color >>> 24) & 0xFF) / 255f, cr = ((color >> 16) & 0xFF) / 255f,
                cg = ((color >> 8) & 0xFF) / 255f, cb = (color & 0xFF) / 255f;
        GlStateManager.func_179090_x();
        GlStateManager.func_179147_l();
        GlStateManager.func_179112_b(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        Tessellator t = Tessellator.func_178181_a();
        BufferBuilder b = t.func_178180_c();
        b.func_181668_a(GL11.GL_TRIANGLE_STRIP, DefaultVertexFormats.field_181706_f);
        // The segment count follows the sweep with a floor of 4: 360 degrees gives 64 and the
        // padlock's 180 gives 32.
        int seg = Math.max(4, (int) (CIRCLE_SEGMENTS * (s1 - s0) / 360f));
        for (int i = 0; i <= seg; i++) {
            // Angles are in degrees from s0; screen y grows downward, so the 180 to 360 sweep
            // passes 270, where sin is -1, and curves above the centre.
            double ang = Math.toRadians(s0 + (s1 - s0) * i / seg);
            float cos = (float) Math.cos(ang), sin = (float) Math.sin(ang);
            // Each step adds an outer then an inner vertex, the pairing a triangle strip needs to
            // fill the band.
            b.func_181662_b(cx + cos * rOut, cy + sin * rOut, 0).func_181666_a(cr, cg, cb, a).func_181675_d();
            b.func_181662_b(cx + cos * rIn, cy + sin * rIn, 0).func_181666_a(cr, cg, cb, a).func_181675_d();
        }
        t.func_78381_a();
        GlStateManager.func_179084_k();
        GlStateManager.func_179098_w();
    }

    private void drawPadlock(float cx, float cy, int color) {
        // The shackle is a half ring of radius 2 to 3.4 above cy; the body is an 8 by 6 block from
        // cy downward.
        drawArc(cx, cy, 2.0f, 3.4f, 180, 360, color);
        func_73734_a((int) cx - 4, (int) cy, (int) cx + 4, (int) cy + 6, color);
    }

    private static int dim(int color, float f) {
        // Scales RGB by f and truncates, then forces full alpha, so the input alpha is dropped.
        int r = (int) (((color >> 16) & 0xFF) * f), g = (int) (((color >> 8) & 0xFF) * f), b = (int) ((color & 0xFF) * f);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private static int brighten(int color) {
        // Each channel is scaled by 1.25 plus 20 and capped at 255; for 0xFFFFAA00 that gives 255,
        // 232 and 20.
        int r = Math.min(255, (int) (((color >> 16) & 0xFF) * 1.25f) + 20),
            g = Math.min(255, (int) (((color >> 8) & 0xFF) * 1.25f) + 20),
            b = Math.min(255, (int) ((color & 0xFF) * 1.25f) + 20);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private static String spaced(String s) {
        StringBuilder sb = new StringBuilder();
        // Puts one space between characters, so "ABC" becomes "A B C"; an empty string returns
        // empty.
        for (int i = 0; i < s.length(); i++) { if (i > 0) sb.append(' '); sb.append(s.charAt(i)); }
        return sb.toString();
    }

    /**
     * Keeps the first character and lower-cases the rest.
     */
    private static String capitalize(String s) { return s.charAt(0) + s.substring(1).toLowerCase(); }
}
