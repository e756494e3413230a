/*
 * Draws translucent walls for active barriers after the world has rendered, reading two static
 * maps that the jutsu classes keep from a leader UUID to four post entity ids. For each barrier it
 * resolves the ids in the client world, then joins consecutive posts, with the last post wrapping
 * back to the first. Violet barriers always get four walls; for red barriers, the side stored in
 * OPEN_GATE for that leader is left out. GL state is set once before both loops and undone in
 * reverse order after them, so drawWallPlane relies on that setup and must only be called between
 * those two blocks.
 */
package com.velralio.shinobiaddon.client.render;

import com.velralio.shinobiaddon.entity.barrier.EntityBarrierPost;
import com.velralio.shinobiaddon.entity.barrier.EntityRedYangPost;
import com.velralio.shinobiaddon.jutsu.barrier.FourRedYangFormationJutsu;
import com.velralio.shinobiaddon.jutsu.barrier.FourVioletFlamesFormationJutsu;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.entity.Entity;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

import org.lwjgl.opengl.GL11;

public class BarrierWallRenderer {

    /**
     * Wall height in blocks, measured up from each post's own Y, not from a shared base.
     */
    private static final float WALL_HEIGHT = 6.0f;
    /**
     * Alpha shared by both wall colours; with the blend function set below, each wall pixel
     * becomes 0.25 of the wall colour plus 0.75 of what lies behind it.
     */
    private static final float ALPHA       = 0.25f;

    @SubscribeEvent
    public void onRenderWorldLast(RenderWorldLastEvent event) {
        Minecraft mc = Minecraft.func_71410_x();
        // Entity ids are resolved through this world object, so nothing can be drawn without one.
        if (mc.field_71441_e == null) return;

        Entity cam = mc.func_175606_aa();
        if (cam == null) return;

        float pt = event.getPartialTicks();
        // Interpolates the camera between its previous and current position by the partial tick,
        // e.g. previous x 10, current x 11, pt 0.25 gives cx 10.25, so walls don't jitter between
        // ticks.
        double cx = cam.field_70142_S + (cam.field_70165_t - cam.field_70142_S) * pt;
        double cy = cam.field_70137_T + (cam.field_70163_u - cam.field_70137_T) * pt;
        double cz = cam.field_70136_U + (cam.field_70161_v - cam.field_70136_U) * pt;

        GlStateManager.func_179094_E();
        // Translating by the negative camera position lets drawWallPlane take plain world
        // coordinates from the posts.
        GlStateManager.func_179137_b(-cx, -cy, -cz);
        GlStateManager.func_179090_x();
        GlStateManager.func_179147_l();
        GlStateManager.func_179112_b(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GlStateManager.func_179140_f();
        GlStateManager.func_179129_p();
        // Turned off here and back on after both loops, so the translucent walls are drawn without
        // this state while the loops run.
        GlStateManager.func_179132_a(false);

        // ── Violet Flames: uniform violet walls ───────────────────────────────
        for (Map.Entry<UUID, List<Integer>> entry :
                FourVioletFlamesFormationJutsu.ACTIVE_BARRIERS.entrySet()) {
            List<Integer> ids = entry.getValue();
            // A barrier is only drawn when exactly four ids are recorded; null or any other count
            // skips it.
            if (ids == null || ids.size() != 4) continue;

            EntityBarrierPost[] posts = new EntityBarrierPost[4];
            boolean allFound = true;
            for (int i = 0; i < 4; i++) {
                Entity e = mc.field_71441_e.func_73045_a(ids.get(i));
                // If any id is not loaded or is the wrong entity type, the whole barrier is
                // skipped for this frame, so a half-drawn ring never appears.
                if (!(e instanceof EntityBarrierPost)) { allFound = false; break; }
                posts[i] = (EntityBarrierPost) e;
            }
            if (!allFound) continue;

            for (int i = 0; i < 4; i++) {
                EntityBarrierPost a = posts[i];
                // The modulo closes the ring: i 3 pairs post 3 with post 0.
                EntityBarrierPost b = posts[(i + 1) % 4];
                drawWallPlane(
                        a.field_70165_t, a.field_70163_u, a.field_70161_v,
                        b.field_70165_t, b.field_70163_u, b.field_70161_v,
                        0.58f, 0.0f, 0.83f, ALPHA);
            }
        }

        // ── Four Red Yang: red walls, the open gate segment is left out ───────
        for (Map.Entry<UUID, List<Integer>> entry :
                FourRedYangFormationJutsu.ACTIVE_RED_BARRIERS.entrySet()) {

            UUID leaderUUID = entry.getKey();
            List<Integer>  ids        = entry.getValue();
            if (ids == null || ids.size() != 4) continue;

            // With no entry the default -1 matches no index from 0 to 3, so all four walls are
            // drawn.
            int openGateSegment = FourRedYangFormationJutsu.OPEN_GATE
                    .getOrDefault(leaderUUID, -1);

            EntityRedYangPost[] posts = new EntityRedYangPost[4];
            boolean allFound = true;
            for (int i = 0; i < 4; i++) {
                Entity e = mc.field_71441_e.func_73045_a(ids.get(i));
                if (!(e instanceof EntityRedYangPost)) { allFound = false; break; }
                posts[i] = (EntityRedYangPost) e;
            }
            if (!allFound) continue;

            for (int i = 0; i < 4; i++) {
                // Segment i is the wall from post i to post i+1, so a gate value of 2 removes only
                // the wall between posts 2 and 3.
                if (i == openGateSegment) continue; // open gate — no wall

                EntityRedYangPost a = posts[i];
                EntityRedYangPost b = posts[(i + 1) % 4];
                drawWallPlane(
                        a.field_70165_t, a.field_70163_u, a.field_70161_v,
                        b.field_70165_t, b.field_70163_u, b.field_70161_v,
                        0.85f, 0.05f, 0.05f, ALPHA);
            }
        }

        // Restores the state changed before the loops in reverse order, ending with the matrix pop
        // that matches the push.
        GlStateManager.func_179132_a(true);
        GlStateManager.func_179089_o();
        GlStateManager.func_179145_e();
        GlStateManager.func_179084_k();
        GlStateManager.func_179098_w();
        GlStateManager.func_179121_F();
    }

    /** Draws a vertical quad wall between two world-space points. */
    private void drawWallPlane(
            double ax, double ay, double az,
            double bx, double by, double bz,
            float r, float g, float b, float a) {

        // The tops follow each post separately, so posts at Y 64 and 66 give a sloped wall whose
        // top edge runs from 70 to 72.
        double topAY = ay + WALL_HEIGHT;
        double topBY = by + WALL_HEIGHT;

        GL11.glBegin(GL11.GL_QUADS);
        // The colour is set once before the vertices and applies to both faces.
        GL11.glColor4f(r, g, b, a);

        // Front face
        GL11.glVertex3d(ax, ay,    az);
        GL11.glVertex3d(bx, by,    bz);
        GL11.glVertex3d(bx, topBY, bz);
        GL11.glVertex3d(ax, topAY, az);

        // Back face
        GL11.glVertex3d(ax, topAY, az);
        GL11.glVertex3d(bx, topBY, bz);
        GL11.glVertex3d(bx, by,    bz);
        GL11.glVertex3d(ax, ay,    az);

        GL11.glEnd();
        // Resets the current colour to opaque white so the next wall or later drawing is not
        // tinted by this one.
        GL11.glColor4f(1f, 1f, 1f, 1f);
    }
}
