/*
 * Draws an acid puddle as two flat, translucent green discs lifted 0.07 above the entity position,
 * fading out once its ticker passes 160 and gone at 200. The wider outer disc is drawn first and
 * the smaller, brighter inner disc over it.
 */
package com.velralio.shinobiaddon.client.render;

import com.velralio.shinobiaddon.entity.acid.EntityAcidPuddle;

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
public class RenderAcidPuddle extends Render<EntityAcidPuddle> {
	private static final int SEGMENTS = 24;
	private static final float RADIUS = 0.85F;

	public RenderAcidPuddle(RenderManager renderManager) {
		super(renderManager);
	}

	@Override
	public void func_76986_a(EntityAcidPuddle entity, double x, double y, double z, float entityYaw, float partialTicks) {
		int ticker = entity.getPublicTicker();
		// Fade out over the last 40 ticks (160 to 200)
		float alpha = ticker > 160 ? Math.max(0.0F, (200 - ticker) / 40.0F) : 1.0F;
		if (alpha <= 0.0F)
			return;

		GlStateManager.func_179094_E();
		GlStateManager.func_179137_b(x, y + 0.07, z);
		GlStateManager.func_179090_x();
		GlStateManager.func_179147_l();
		GlStateManager.func_187428_a(
				GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
				GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
		GlStateManager.func_179140_f();
		// Culling is off so the discs show from below as well as above.
		GlStateManager.func_179129_p();
		// Depth writes are off so the translucent discs do not hide things drawn after them; they
		// are turned back on below.
		GlStateManager.func_179132_a(false);

		Tessellator tess = Tessellator.func_178181_a();
		BufferBuilder buf = tess.func_178180_c();

		// Outer pool disc — acid green, darker and fainter toward the edge
		buf.func_181668_a(GL11.GL_TRIANGLE_FAN, DefaultVertexFormats.field_181706_f);
		buf.func_181662_b(0, 0, 0).func_181669_b(15, 110, 5, (int)(230 * alpha)).func_181675_d();
		// Runs to SEGMENTS inclusive so the fan's last rim vertex repeats the first and closes the
		// circle.
		for (int i = 0; i <= SEGMENTS; i++) {
			double a = 2.0D * Math.PI * i / SEGMENTS;
			buf.func_181662_b(Math.cos(a) * RADIUS, 0, Math.sin(a) * RADIUS)
					.func_181669_b(7, 65, 2, (int)(190 * alpha)).func_181675_d();
		}
		tess.func_78381_a();

		// Brighter inner disc slightly above the outer one
		buf.func_181668_a(GL11.GL_TRIANGLE_FAN, DefaultVertexFormats.field_181706_f);
		// The 0.001 lift keeps the inner disc above the outer one rather than in the same plane;
		// its rim is 0.4 of RADIUS, 0.34 blocks.
		buf.func_181662_b(0, 0.001, 0).func_181669_b(50, 200, 20, (int)(140 * alpha)).func_181675_d();
		for (int i = 0; i <= SEGMENTS; i++) {
			double a = 2.0D * Math.PI * i / SEGMENTS;
			buf.func_181662_b(Math.cos(a) * RADIUS * 0.4, 0.001, Math.sin(a) * RADIUS * 0.4)
					.func_181669_b(25, 130, 10, (int)(80 * alpha)).func_181675_d();
		}
		tess.func_78381_a();

		GlStateManager.func_179132_a(true);
		GlStateManager.func_179089_o();
		GlStateManager.func_179145_e();
		GlStateManager.func_179098_w();
		GlStateManager.func_179084_k();
		GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
		GlStateManager.func_179121_F();
	}

	@Override
	protected ResourceLocation func_110775_a(EntityAcidPuddle entity) {
		return null;
	}
}
