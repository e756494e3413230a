/*
 * Draws client-side indicators while CanopyMethodFormationJutsu reports the player's barrier as
 * active, using the radius it reports. After the world renders, onRenderWorldLast draws a tag
 * facing the view above each living entity within the radius. After the text HUD element,
 * onRenderOverlay draws a panel right of the hotbar listing the nearest entities. Both handlers
 * rebuild the target set through getEntitiesInBarrier each frame and keep no state between frames.
 * Both colour players yellow, IMob instances red and all other entities green.
 */
package com.velralio.shinobiaddon.client.overlay;

import com.velralio.shinobiaddon.jutsu.barrier.CanopyMethodFormationJutsu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.monster.IMob;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public class CanopyBarrierOverlay {

    /**
     * Panel layout constants in scaled GUI pixels: outer margins, row height, inner padding and
     * fixed panel width.
     */
    private static final int HUD_MARGIN_X = 8;
    private static final int HUD_MARGIN_Y = 8;
    private static final int HUD_LINE_H   = 10;
    private static final int HUD_PAD      = 3;
    private static final int HUD_WIDTH    = 180;

    /**
     * World units per font pixel: the 22-pixel tall box (18 plus 2 padding on each side) is about
     * 0.55 blocks tall.
     */
    private static final float TAG_SCALE  = 0.025F;

    @SubscribeEvent
    public void onRenderWorldLast(RenderWorldLastEvent event) {
        Minecraft mc = Minecraft.func_71410_x();
        EntityPlayer player = mc.field_71439_g;
        if (player == null) return;
        if (!CanopyMethodFormationJutsu.isActive(player)) return;

        double radius = CanopyMethodFormationJutsu.getRadius(player);
        float  pt     = event.getPartialTicks();

        List<EntityLivingBase> targets = getEntitiesInBarrier(player, radius);
        // Returning here skips all matrix and GL state changes when nothing is in range.
        if (targets.isEmpty()) return;

        // Every camera and target value is blended linearly between its previous and current tick
        // values by the partial tick; e.g. pt 0.5 lands halfway, which keeps tags steady between
        // ticks.
        float  camYaw   = player.field_70126_B + (player.field_70177_z - player.field_70126_B) * pt;
        float  camPitch = player.field_70127_C + (player.field_70125_A - player.field_70127_C) * pt;
        double cx = player.field_70142_S + (player.field_70165_t - player.field_70142_S) * pt;
        double cy = player.field_70137_T + (player.field_70163_u - player.field_70137_T) * pt;
        double cz = player.field_70136_U + (player.field_70161_v - player.field_70136_U) * pt;

        for (EntityLivingBase target : targets) {
            double tx = target.field_70142_S + (target.field_70165_t - target.field_70142_S) * pt;
            // The tag's anchor sits above the interpolated base by field_70131_O plus 0.3 blocks.
            double ty = target.field_70137_T + (target.field_70163_u - target.field_70137_T) * pt + target.field_70131_O + 0.3;
            double tz = target.field_70136_U + (target.field_70161_v - target.field_70136_U) * pt;
            // Positions are passed relative to the player's interpolated position, and
            // renderWorldTag translates by that offset.
            renderWorldTag(mc, target, player, tx - cx, ty - cy, tz - cz, camYaw, camPitch);
        }
    }

    private void renderWorldTag(Minecraft mc, EntityLivingBase target, EntityPlayer player,
                                double dx, double dy, double dz,
                                float camYaw, float camPitch) {
        FontRenderer fr = mc.field_71466_p;

        // Distance uses current positions, not interpolated ones, and is shown rounded to whole
        // metres, e.g. 12.6 becomes "13m".
        double dist     = player.func_70032_d(target);
        String name     = target.func_70005_c_();
        String distStr  = String.format("%.0fm", dist);

        String nameStr;
        int nameColor;
        if (target instanceof EntityPlayer) {
            nameStr   = "§e" + name;
            nameColor = 0xFFFFCC44;
        } else if (target instanceof IMob) {
            nameStr   = "§c" + name;
            nameColor = 0xFFFF5555;
        } else {
            nameStr   = "§a" + name;
            nameColor = 0xFF88FF88;
        }

        int nameW = fr.func_78256_a(nameStr);
        int distW = fr.func_78256_a("§7" + distStr);
        int textW = Math.max(nameW, distW);
        int padX  = 3;
        int padY  = 2;
        int boxW  = textW + padX * 2;
        // Two 9-pixel text lines: the name at padY and the distance at padY + 9.
        int boxH  = 18;

        GlStateManager.func_179094_E();
        GlStateManager.func_179137_b(dx, dy, dz);
        // When field_74320_O equals 2, yaw is turned 180 degrees and pitch negated so the tag
        // faces the other way.
        boolean frontView = mc.field_71474_y.field_74320_O == 2;
        float viewYaw   = frontView ? camYaw + 180.0F : camYaw;
        float viewPitch = frontView ? -camPitch : camPitch;
        GlStateManager.func_179114_b(-viewYaw, 0, 1, 0);
        GlStateManager.func_179114_b(viewPitch, 1, 0, 0);
        // The negative X and Y scale turns the font's downward-growing text space right side up in
        // the world; the magnitude sets the text size.
        GlStateManager.func_179152_a(-TAG_SCALE, -TAG_SCALE, TAG_SCALE);

        GlStateManager.func_179140_f();
        GlStateManager.func_179147_l();
        GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        GlStateManager.func_179097_i();
        GlStateManager.func_179132_a(false);
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, 240, 240);
        GlStateManager.func_179090_x();

        // Example: boxW 50 gives x from -26 to 26 around the anchor, and y runs from -2 to 20.
        int bx1 = -boxW / 2 - 1;
        int bx2 = boxW / 2 + 1;
        int by1 = -padY;
        int by2 = boxH + padY;

        // Background colour per entity type
        float bgR, bgG, bgB;
        if (target instanceof EntityPlayer) {
            bgR = 0.2F; bgG = 0.15F; bgB = 0.0F;
        } else if (target instanceof IMob) {
            bgR = 0.2F; bgG = 0.0F; bgB = 0.0F;
        } else {
            bgR = 0.0F; bgG = 0.12F; bgB = 0.0F;
        }

        Tessellator tess = Tessellator.func_178181_a();
        BufferBuilder buf = tess.func_178180_c();

        // Background quad
        buf.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181706_f);
        buf.func_181662_b(bx1, by1, 0.0).func_181666_a(bgR, bgG, bgB, 0.75F).func_181675_d();
        buf.func_181662_b(bx1, by2, 0.0).func_181666_a(bgR, bgG, bgB, 0.75F).func_181675_d();
        buf.func_181662_b(bx2, by2, 0.0).func_181666_a(bgR, bgG, bgB, 0.75F).func_181675_d();
        buf.func_181662_b(bx2, by1, 0.0).func_181666_a(bgR, bgG, bgB, 0.75F).func_181675_d();
        tess.func_78381_a();

        // Accent top line colour per entity type
        float acR, acG, acB;
        if (target instanceof EntityPlayer) {
            acR = 1.0F; acG = 0.8F; acB = 0.2F;
        } else if (target instanceof IMob) {
            acR = 1.0F; acG = 0.25F; acB = 0.25F;
        } else {
            acR = 0.3F; acG = 0.9F; acB = 0.3F;
        }

        // Top accent line
        buf.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181706_f);
        buf.func_181662_b(bx1, by1, 0.0).func_181666_a(acR, acG, acB, 0.9F).func_181675_d();
        buf.func_181662_b(bx1, by1 + 1, 0.0).func_181666_a(acR, acG, acB, 0.9F).func_181675_d();
        buf.func_181662_b(bx2, by1 + 1, 0.0).func_181666_a(acR, acG, acB, 0.9F).func_181675_d();
        buf.func_181662_b(bx2, by1, 0.0).func_181666_a(acR, acG, acB, 0.9F).func_181675_d();
        tess.func_78381_a();

        // Re-enable texture and draw text
        GlStateManager.func_179098_w();
        // Each line is centred on its own width, and the box width follows the wider of the two
        // lines.
        fr.func_175063_a(nameStr, -nameW / 2, padY, nameColor);
        fr.func_175063_a("§7" + distStr, -distW / 2, padY + 9, 0xFFAAAAAA);

        // Restore GL state
        GlStateManager.func_179132_a(true);
        GlStateManager.func_179126_j();
        GlStateManager.func_179084_k();
        GlStateManager.func_179145_e();
        GlStateManager.func_179121_F();
    }

    @SubscribeEvent
    public void onRenderOverlay(RenderGameOverlayEvent.Post event) {
        // TEXT is one element, so the panel is drawn once per frame.
        if (event.getType() != RenderGameOverlayEvent.ElementType.TEXT) return;
        Minecraft mc = Minecraft.func_71410_x();
        EntityPlayer player = mc.field_71439_g;
        if (player == null) return;
        if (!CanopyMethodFormationJutsu.isActive(player)) return;

        double radius   = CanopyMethodFormationJutsu.getRadius(player);
        List<EntityLivingBase> targets   = getEntitiesInBarrier(player, radius);

        // Sort: players first, then everything else, both by distance
        List<EntityLivingBase> playerList = new ArrayList<>();
        List<EntityLivingBase> others     = new ArrayList<>();
        for (EntityLivingBase e : targets) {
            if (e instanceof EntityPlayer) playerList.add(e);
            else others.add(e);
        }
        // Players and others are sorted separately, nearest first, so all players are listed
        // before any other entity.
        playerList.sort((a, b) -> Double.compare(player.func_70032_d(a), player.func_70032_d(b)));
        others.sort((a, b) -> Double.compare(player.func_70032_d(a), player.func_70032_d(b)));

        // Dynamic cap: larger barrier → slightly more rows shown
        int MAX_TOTAL;
        // Example: radius 32 gives 10 rows, 50 gives 11 and 100 gives 12.
        if (radius <= 32)      MAX_TOTAL = 10;
        else if (radius <= 64) MAX_TOTAL = 11;
        else                   MAX_TOTAL = 12;

        List<EntityLivingBase> displayList = new ArrayList<>(playerList);
        // Players are always listed in full; if there are more players than the cap, remaining is
        // negative, no other entities are added and the list exceeds the cap.
        int remaining = MAX_TOTAL - playerList.size();
        for (int i = 0; i < others.size() && i < remaining; i++) {
            displayList.add(others.get(i));
        }

        FontRenderer fr = mc.field_71466_p;
        int sw = event.getResolution().func_78326_a();
        int sh = event.getResolution().func_78328_b();

        // Two extra lines for the header and subheader. Example: 5 rows give 7 lines and a panel
        // 3*2 + 7*10 = 76 pixels tall.
        int lineCount = displayList.size() + 2;
        int panelH    = HUD_PAD * 2 + lineCount * HUD_LINE_H;
        // Example: scaled width 427 puts the panel's left edge at 213 + 101 = 314.
        int hotbarRight = sw / 2 + 91 + 10;  // right of hotbar + 10px gap
        int panelX    = hotbarRight;
        int panelY    = sh - 22 - panelH;     // bottom edge level with hotbar top

        // The attribute push and pop put GL state back afterwards; blending is disabled again
        // explicitly if it was off on entry.
        boolean blendWasOn = GL11.glIsEnabled(GL11.GL_BLEND);
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        GlStateManager.func_179094_E();
        GlStateManager.func_179147_l();
        GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        GlStateManager.func_179140_f();

        // Background panel
        drawRect(panelX, panelY, panelX + HUD_WIDTH, panelY + panelH, 0xAA000000);

        // Accent left border
        drawRect(panelX, panelY, panelX + 2, panelY + panelH, 0xFF00CCDD);

        int textX = panelX + 2 + HUD_PAD + 2;
        int y     = panelY + HUD_PAD;

        // Header
        String header = "§b§l◈ Canopy Barrier  §7§o" + String.format("%.0f", radius) + "m";
        // Example: 15 targets with 12 listed gives "15 signatures detected (+3 more)"; a single
        // target drops the plural s.
        String subhead = "§7" + targets.size() + " signature" + (targets.size() == 1 ? "" : "s") + " detected"
                + (targets.size() > displayList.size() ? " §8§o(+" + (targets.size() - displayList.size()) + " more)" : "");
        fr.func_175063_a(header, textX, y, 0xFF00DDFF);
        y += HUD_LINE_H;
        fr.func_175063_a(subhead, textX, y, 0xFFAAAAAA);
        y += HUD_LINE_H;

        // Row separator
        drawRect(panelX + 4, y - 1, panelX + HUD_WIDTH - 4, y, 0x55AAAAAA);

        for (EntityLivingBase target : displayList) {
            double dist       = player.func_70032_d(target);
            String direction  = getCompassDir(player, target);
            String nameStr;
            int nameColor;

            if (target instanceof EntityPlayer) {
                nameStr   = "§e" + target.func_70005_c_();
                nameColor = 0xFFFFCC44;
            } else if (target instanceof IMob) {
                nameStr   = "§c" + target.func_70005_c_();
                nameColor = 0xFFFF6666;
            } else {
                nameStr   = "§a" + target.func_70005_c_();
                nameColor = 0xFF88FF88;
            }

            String distStr = String.format("§7%.0fm", dist);
            String dirStr  = "§3" + direction;

            // Truncate long names
            String nameDisplay = nameStr;
            // Removes trailing characters until the name is at most 100 pixels wide (180 minus 80)
            // or only 4 characters remain. The 2-character colour prefix counts toward those 4, so
            // at least 2 name characters are kept.
            while (fr.func_78256_a(nameDisplay) > HUD_WIDTH - 80 && nameDisplay.length() > 4) {
                nameDisplay = nameDisplay.substring(0, nameDisplay.length() - 1);
            }

            fr.func_175063_a(nameDisplay, textX, y, nameColor);
            // Fixed columns: distance at 120 and direction at 150 pixels from the panel's left
            // edge.
            fr.func_175063_a(distStr, panelX + HUD_WIDTH - 60, y, 0xFFAAAAAA);
            fr.func_175063_a(dirStr,  panelX + HUD_WIDTH - 30, y, 0xFF44CCDD);
            y += HUD_LINE_H;
        }

        GlStateManager.func_179131_c(1F, 1F, 1F, 1F);
        GlStateManager.func_179121_F();
        GL11.glPopAttrib();
        if (!blendWasOn) GlStateManager.func_179084_k();
    }

    private static List<EntityLivingBase> getEntitiesInBarrier(EntityPlayer player, double radius) {
        // The player's box is expanded by the radius on every side, then the distance check below
        // keeps only entities inside a sphere around the player.
        AxisAlignedBB box = player.func_174813_aQ().func_186662_g(radius);
        List<EntityLivingBase> all = player.field_70170_p.func_72872_a(EntityLivingBase.class, box);
        List<EntityLivingBase> result = new ArrayList<>();
        for (EntityLivingBase e : all) {
            if (e == player) continue;
            if (player.func_70032_d(e) <= radius) result.add(e);
        }
        return result;
    }

    private static String getCompassDir(EntityPlayer player, EntityLivingBase target) {
        double dx = target.field_70165_t - player.field_70165_t;
        double dz = target.field_70161_v - player.field_70161_v;
        // Yaw-style angle: 0 = south (+Z), 90 = west (-X)
        double angle = Math.toDegrees(Math.atan2(-dx, dz));
        if (angle < 0) angle += 360;
        String[] dirs = { "S", "SW", "W", "NW", "N", "NE", "E", "SE" };
        // Angles of 337.5 and above round to 8, and the modulo wraps them back to "S".
        return dirs[(int) Math.round(angle / 45.0) % 8];
    }

    /**
     * Unpacks ARGB into 0–1 floats; e.g. 0xAA000000 is black at alpha 170/255, about 0.67. Draws
     * in immediate mode with texturing off, then resets the colour to white and turns texturing
     * back on so later text draws normally.
     */
    private static void drawRect(int x1, int y1, int x2, int y2, int color) {
        float a = (float)(color >> 24 & 0xFF) / 255.0F;
        float r = (float)(color >> 16 & 0xFF) / 255.0F;
        float g = (float)(color >> 8  & 0xFF) / 255.0F;
        float b = (float)(color & 0xFF)       / 255.0F;
        GlStateManager.func_179090_x();
        GL11.glColor4f(r, g, b, a);
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glVertex2f(x1, y1);
        GL11.glVertex2f(x1, y2);
        GL11.glVertex2f(x2, y2);
        GL11.glVertex2f(x2, y1);
        GL11.glEnd();
        GL11.glColor4f(1F, 1F, 1F, 1F);
        GlStateManager.func_179098_w();
    }

    /**
     * Draws four one-pixel strips along the inside edges of the rectangle, each through drawRect.
     */
    private static void drawBorder(int x1, int y1, int x2, int y2, int color) {
        drawRect(x1, y1,     x2, y1 + 1, color);
        drawRect(x1, y2 - 1, x2, y2,     color);
        drawRect(x1, y1,     x1 + 1, y2, color);
        drawRect(x2 - 1, y1, x2,     y2, color);
    }
}
