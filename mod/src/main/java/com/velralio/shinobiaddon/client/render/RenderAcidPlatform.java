/*
 * Draws three pulsing green line rings around the entity's user, following the user's interpolated
 * position instead of the entity's own coordinates. The rings stack at three heights on the user's
 * body, turn at different speeds in alternating directions, and fade in over the first 30 ticks of
 * age.
 */
package com.velralio.shinobiaddon.client.render;

import com.velralio.shinobiaddon.entity.acid.EntityAcidPlatform;

import javax.annotation.Nullable;

import org.lwjgl.opengl.GL11;

import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.culling.ICamera;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public class RenderAcidPlatform extends Render<EntityAcidPlatform> {
	public RenderAcidPlatform(RenderManager renderManager) {
		super(renderManager);
		this.field_76989_e = 0.0F;
	}

	@Override
	public boolean func_177071_a(EntityAcidPlatform entity, ICamera camera, double camX, double camY, double camZ) {
		// Always drawn, so the rings still show when the entity's own box is outside the view.
		return true;
	}

	@Override
	public void func_76986_a(EntityAcidPlatform entity, double x, double y, double z, float entityYaw, float partialTicks) {
		EntityLivingBase user = entity.getUser();
		if (user == null)
			return;

		// Hide for the player in first-person but show for all others
		if (user.equals(this.field_76990_c.field_78734_h) && this.field_76990_c.field_78733_k.field_74320_O == 0)
			return;

		// The x, y, z arguments are ignored; the user's last-tick and current positions are
		// blended by partial tick, minus the viewer position, to get camera-relative coordinates.
		double ux = user.field_70142_S + (user.field_70165_t - user.field_70142_S) * partialTicks - this.field_76990_c.field_78730_l;
		double uy = user.field_70137_T + (user.field_70163_u - user.field_70137_T) * partialTicks - this.field_76990_c.field_78731_m;
		double uz = user.field_70136_U + (user.field_70161_v - user.field_70136_U) * partialTicks - this.field_76990_c.field_78728_n;

		float age = entity.getPublicAge() + partialTicks;
		float fade = Math.min(age / 30.0F, 1.0F);
		// Pulse swings between 0.18 and 0.42, so once fade reaches 1 alpha peaks near 0.42, about
		// 107 of 255.
		float pulse = 0.3F + 0.12F * (float)Math.sin(age * 0.12F);
		float alpha = fade * pulse;

		GlStateManager.func_179094_E();
		GlStateManager.func_179137_b(ux, uy, uz);
		GlStateManager.func_179090_x();
		GlStateManager.func_179147_l();
		// Additive blending brightens whatever lies behind the rings.
		GlStateManager.func_187428_a(
				GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE,
				GlStateManager.SourceFactor.ONE, GlStateManager.DestFactor.ZERO);
		GlStateManager.func_179140_f();
		// Depth test is off so the rings show through the user's body.
		GlStateManager.func_179097_i();

		float halfH = user.field_70131_O * 0.5F;
		float w = user.field_70130_N * 0.65F;
		Tessellator tess = Tessellator.func_178181_a();
		BufferBuilder buf = tess.func_178180_c();

		for (int i = 0; i < 3; i++) {
			// With a 1.8-tall user, halfH is 0.9 and the rings sit at 0.27, 0.9 and 1.53 above the
			// user's position.
			float ry = (i - 1) * halfH * 0.7F;
			float dir = (i % 2 == 0) ? 1.0F : -1.0F;
			// Rings 0 and 2 turn one way and ring 1 the other, at 0.04, 0.052 and 0.064 radians
			// per tick.
			float rAngle = age * (0.04F + i * 0.012F) * dir;
			float rad = w + i * 0.07F;
			GlStateManager.func_179094_E();
			GlStateManager.func_179109_b(0.0F, halfH + ry, 0.0F);
			GlStateManager.func_179114_b((float) Math.toDegrees(rAngle), 0.0F, 1.0F, 0.0F);
			int segs = 24;
			// A line loop joins the last vertex back to the first, so the circle needs only its 24
			// distinct points.
			buf.func_181668_a(GL11.GL_LINE_LOOP, DefaultVertexFormats.field_181706_f);
			for (int s = 0; s < segs; s++) {
				double a = 2.0D * Math.PI * s / segs;
				buf.func_181662_b(Math.cos(a) * rad, 0.0D, Math.sin(a) * rad)
						.func_181669_b(20, 220, 5, (int)(alpha * 255)).func_181675_d();
			}
			tess.func_78381_a();
			GlStateManager.func_179121_F();
		}

		GlStateManager.func_179126_j();
		GlStateManager.func_179145_e();
		GlStateManager.func_179098_w();
		GlStateManager.func_179084_k();
		GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
		GlStateManager.func_179121_F();
	}

	@Override
	@Nullable
	protected ResourceLocation func_110775_a(EntityAcidPlatform entity) {
		return null;
	}
}
