/*
 * Draws a spinning, wobbling acid-green sphere with a fading flat ring around its equator, from
 * colored vertices with no texture or model. The render method sets up the matrix and GL state,
 * then calls drawSphere and drawEquatorialRing, which both build geometry around a unit sphere,
 * and finally restores the state it changed.
 */
package com.velralio.shinobiaddon.client.render;

import com.velralio.shinobiaddon.entity.acid.EntityAcidBall;

import org.lwjgl.opengl.GL11;

import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public class RenderAcidBall extends Render<EntityAcidBall> {
	public RenderAcidBall(RenderManager renderManager) {
		super(renderManager);
	}

	@Override
	public void func_76986_a(EntityAcidBall entity, double x, double y, double z, float entityYaw, float partialTicks) {
		float sphereSize = entity.getVisualSize();
		float time = entity.field_70173_aa + partialTicks;
		// At 18 degrees per tick the ball makes one full turn around Y every 20 ticks.
		float spin = time * 18.0F;
		// Tilts back and forth up to 14 degrees around X; the sine repeats every 2π/0.35, about 18
		// ticks.
		float wobble = (float) (Math.sin(time * 0.35D) * 14.0D);
		GlStateManager.func_179094_E();
		GlStateManager.func_179137_b(x, y, z);
		GlStateManager.func_179114_b(spin, 0.0F, 1.0F, 0.0F);
		GlStateManager.func_179114_b(wobble, 1.0F, 0.0F, 0.0F);
		// Both helpers draw at radius 1, so this scale makes the sphere radius equal the visual
		// size and the ring reach 1.5 times it.
		GlStateManager.func_179152_a(sphereSize, sphereSize, sphereSize);
		GlStateManager.func_179090_x();
		GlStateManager.func_179147_l();
		GlStateManager.func_187428_a(
				GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
				GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
		GlStateManager.func_179140_f();
		// Culling is off so the flat ring shows from both above and below.
		GlStateManager.func_179129_p();
		drawSphere();
		drawEquatorialRing();
		GlStateManager.func_179089_o();
		GlStateManager.func_179145_e();
		GlStateManager.func_179098_w();
		GlStateManager.func_179084_k();
		GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
		GlStateManager.func_179121_F();
	}

	/**
	 * Builds the sphere as 10 latitude bands of 18 degrees each, with theta running from 0 at the
	 * top pole (y = 1) to π at the bottom.
	 */
	private static void drawSphere() {
		int latBands = 10;
		int lonBands = 14;
		Tessellator tess = Tessellator.func_178181_a();
		BufferBuilder buf = tess.func_178180_c();
		for (int lat = 0; lat < latBands; lat++) {
			double theta0 = Math.PI * lat / latBands;
			double theta1 = Math.PI * (lat + 1) / latBands;
			double sinT0 = Math.sin(theta0), cosT0 = Math.cos(theta0);
			double sinT1 = Math.sin(theta1), cosT1 = Math.cos(theta1);
			buf.func_181668_a(GL11.GL_TRIANGLE_STRIP, DefaultVertexFormats.field_181706_f);
			// Runs to lonBands inclusive so the last vertex pair repeats the first at phi = 2π and
			// closes the seam.
			for (int lon = 0; lon <= lonBands; lon++) {
				double phi = 2.0D * Math.PI * lon / lonBands;
				double sinP = Math.sin(phi), cosP = Math.cos(phi);
				// Each band shades from bright acid green at its upper edge to dark green at its lower edge
				int r0 = 10, g0 = 140, b0 = 2, r1 = 3, g1 = 55, b1 = 0;
				buf.func_181662_b(sinT0 * cosP, cosT0, sinT0 * sinP).func_181669_b(r0, g0, b0, 255).func_181675_d();
				buf.func_181662_b(sinT1 * cosP, cosT1, sinT1 * sinP).func_181669_b(r1, g1, b1, 255).func_181675_d();
			}
			// Each band is drawn before the next begins, so the strips stay separate instead of
			// one strip bridging two bands.
			tess.func_78381_a();
		}
	}

	// Flat translucent ring around the equator, fading out toward its outer edge
	private static void drawEquatorialRing() {
		Tessellator tess = Tessellator.func_178181_a();
		BufferBuilder buf = tess.func_178180_c();
		int segments = 22;
		buf.func_181668_a(GL11.GL_TRIANGLE_STRIP, DefaultVertexFormats.field_181706_f);
		for (int i = 0; i <= segments; i++) {
			double angle = 2.0D * Math.PI * i / segments;
			double cosA = Math.cos(angle), sinA = Math.sin(angle);
			// The inner edge at radius 1 meets the sphere at alpha 200, and the outer edge at 1.5
			// has alpha 0.
			buf.func_181662_b(cosA * 1.0D, 0.0D, sinA * 1.0D).func_181669_b(25, 210, 5, 200).func_181675_d();
			buf.func_181662_b(cosA * 1.5D, 0.0D, sinA * 1.5D).func_181669_b(8, 80, 2, 0).func_181675_d();
		}
		tess.func_78381_a();
	}

	@Override
	protected ResourceLocation func_110775_a(EntityAcidBall entity) {
		// No texture is used, since the render method disables texturing and colors each vertex
		// itself.
		return null;
	}
}
