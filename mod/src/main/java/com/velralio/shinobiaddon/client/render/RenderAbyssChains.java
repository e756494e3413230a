package com.velralio.shinobiaddon.client.render;

import com.velralio.shinobiaddon.entity.dark.EntityAbyssChains;

import net.minecraft.client.model.ModelBase;
import net.minecraft.client.model.ModelBox;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.culling.ICamera;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.MathHelper;

/**
 * Renders one purple-tinted chain of the Abyss Chains.
 *
 * - Each chain sits at a fixed 45-degree step around the target, indexed by the entity's chain index.
 * - The chain wraps around the target in a horizontal arc at a per-chain height, then runs as a
 *   straight line out to an anchor point.
 * - Over the first 12 ticks the anchor moves outward to a 2-block radius.
 */
public class RenderAbyssChains extends Render<EntityAbyssChains> {

	/**
	 * The texture's colours are multiplied by COLOR_CHAIN before drawing.
	 */
	private static final ResourceLocation TEXTURE = new ResourceLocation("narutomod:textures/chainlink_gold.png");

	// RGB tint applied to the chain texture
	private static final float[] COLOR_CHAIN = {0.55F, 0.1F, 0.85F};

	private static final int NUM_CHAINS = 8;

	/**
	 * One model unit is 1/16 block, so the 2.5-unit link spacing is 0.15625 blocks.
	 */
	private static final float LINK_SCALE = 0.0625F;
	/**
	 * Seven links cover about 1.09 blocks (7 × 0.15625), so links overlap slightly. A 0.5-block
	 * segment gets ceil(3.5) = 4 links.
	 */
	private static final float LINKS_PER_BLOCK = 7.0F;

	// Ticks for the anchor to move out to its full distance
	private static final int GROW_TICKS = 12;

	// Anchor radius from target in blocks
	private static final float ANCHOR_SPREAD = 2.0F;

	// Wrap radius: target.width * 0.5 + 0.14
	private static final float WRAP_GAP = 0.14F;

	// The ~140-degree wrap arc in radians
	private static final double ARC_SPAN = 2.4504422698000385;
	/**
	 * Each step is about 0.35 rad (20 degrees). With a 0.6-wide target the wrap radius is 0.44, so
	 * each step is about 0.154 blocks long and drawn as 2 links.
	 */
	private static final int ARC_STEPS = 7;

	// Per-chain attach height as a fraction of target height
	private static final float[] ATTACH_HEIGHTS = {0.18F, 0.4F, 0.6F, 0.78F, 0.28F, 0.5F, 0.68F, 0.38F};

	/**
	 * All segments share this one model. addLinks rewrites which links are visible, so it must run
	 * right before each render.
	 */
	private final ModelChainLink model = new ModelChainLink();

	public RenderAbyssChains(RenderManager renderManager) {
		super(renderManager);
		// No ground shadow.
		this.field_76989_e = 0.0F;
	}

	@Override
	public boolean func_177071_a(EntityAbyssChains entity, ICamera camera, double cx, double cy, double cz) {
		// Always drawn, so a chain reaching out to its anchor stays visible even when the entity's
		// own box is out of view.
		return true;
	}

	@Override
	public void func_76986_a(EntityAbyssChains entity, double x, double y, double z, float yaw, float pt) {
		// Positions come from the target, not from x/y/z. With no target, nothing is drawn.
		EntityLivingBase target = entity.getChainTarget();
		if (target == null)
			return;

		// Grow factor 0..1 over the first GROW_TICKS ticks
		float grow = Math.min(1.0F, (entity.getTicksAlive() + pt) / GROW_TICKS);
		// On the first frame (0 ticks, 0 partial) grow is 0 and nothing is drawn. At 6 ticks grow
		// is 0.5 and the anchor is 1 block out.
		if (grow <= 0.0F)
			return;

		int i = entity.getChainIndex();
		// Index 8 repeats the direction of index 0.
		double angle = i * (Math.PI / 4.0); // i*45 degrees

		// The index must be non-negative. A negative index leaves a negative remainder, which is
		// outside the array.
		float heightFrac = ATTACH_HEIGHTS[i % ATTACH_HEIGHTS.length];

		// Target world position
		double tx = lerp(target.field_70169_q, target.field_70165_t, pt) - this.field_76990_c.field_78730_l;
		// Interpolated and made relative to the render position, which is the frame renderSegment
		// translates in.
		double ty = lerp(target.field_70167_r, target.field_70163_u, pt) - this.field_76990_c.field_78731_m;
		double tz = lerp(target.field_70166_s, target.field_70161_v, pt) - this.field_76990_c.field_78728_n;

		// Anchor position — moves out to 2.0 blocks at fixed 45-degree intervals
		double anchorX = tx + Math.cos(angle) * (ANCHOR_SPREAD * grow);
		// Anchor height follows the chain entity's own Y, raised by 0.5
		double anchorY = lerp(entity.field_70167_r, entity.field_70163_u, pt) - this.field_76990_c.field_78731_m + 0.5;
		double anchorZ = tz + Math.sin(angle) * (ANCHOR_SPREAD * grow);

		// Wrap radius from the target's horizontal extents
		float wrapRadius = target.field_70130_N * 0.5F + WRAP_GAP;
		// Wrap attach Y: per-chain fraction of target height
		double attachY = ty + target.field_70131_O * heightFrac;
		// Attach point on the wrap circle, facing the anchor
		double attachX = tx + Math.cos(angle) * wrapRadius;
		double attachZ = tz + Math.sin(angle) * wrapRadius;

		// ── Draw setup ────────────────────────────────────────────────────────────────────────────
		this.func_110776_a(TEXTURE);
		GlStateManager.func_179094_E();
		GlStateManager.func_179129_p(); // disableCull
		GlStateManager.func_179140_f(); // disableLighting
		// Full-bright lightmap coordinates, so the chain ignores surrounding light.
		OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, 240.0F, 240.0F);
		GlStateManager.func_179131_c(COLOR_CHAIN[0], COLOR_CHAIN[1], COLOR_CHAIN[2], 1.0F);

		// ── Wrap arc segments ─────────────────────────────────────────────────────────────────────
		double arcStart = angle - ARC_SPAN * 0.5;
		// The arc is centred on the chain's angle and runs from 70 degrees before it to 70 after,
		// so the straight line leaves from the arc's midpoint.
		for (int s = 0; s < ARC_STEPS; s++) {
			double a0 = arcStart + s * ARC_SPAN / ARC_STEPS;
			double a1 = arcStart + (s + 1) * ARC_SPAN / ARC_STEPS;
			renderSegment(
					tx + Math.cos(a0) * wrapRadius, attachY, tz + Math.sin(a0) * wrapRadius,
					tx + Math.cos(a1) * wrapRadius, attachY, tz + Math.sin(a1) * wrapRadius);
		}

		// ── Straight line from wrap attach point to anchor — single segment ──────────────────────
		renderSegment(attachX, attachY, attachZ, anchorX, anchorY, anchorZ);

		// ── Restore GL state ──────────────────────────────────────────────────────────────────────
		GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
		GlStateManager.func_179145_e(); // enableLighting
		GlStateManager.func_179089_o();
		GlStateManager.func_179121_F();
	}

	/**
	 * Renders a chain segment from (ax,ay,az) to (bx,by,bz) using ModelChainLink oriented along
	 * the from→to vector. Yaw turns around Y toward the horizontal direction; the X rotation of
	 * 90° minus the pitch tilts the model's +Y length onto the direction vector.
	 */
	private void renderSegment(double ax, double ay, double az, double bx, double by, double bz) {
		double dx = bx - ax;
		double dy = by - ay;
		double dz = bz - az;
		double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
		// A near-zero length would break dy/dist and the atan2 direction.
		if (dist < 0.01)
			return;

		// addLinks caps this at 128 links, about 18 blocks of chain.
		int numLinks = Math.max(1, MathHelper.func_76123_f((float)dist * LINKS_PER_BLOCK));
		this.model.addLinks(numLinks);

		// A segment along +Z gives 0 and one along +X gives -90.
		float chainYaw = (float)Math.toDegrees(Math.atan2(-dx, dz));
		// The clamp keeps rounding from pushing the ratio past ±1, where asin returns NaN.
		float chainPitch = (float)Math.toDegrees(Math.asin(Math.max(-1.0, Math.min(1.0, dy / dist))));

		GlStateManager.func_179094_E();
		GlStateManager.func_179137_b(ax, ay, az);
		// GL applies these in reverse order. The X tilt first lays the +Y link axis down (a level
		// segment tilts 90 degrees onto +Z), then the Y turn swings it toward the end point.
		GlStateManager.func_179114_b(-chainYaw, 0.0F, 1.0F, 0.0F);
		GlStateManager.func_179114_b(90.0F - chainPitch, 1.0F, 0.0F, 0.0F);
		this.model.func_78088_a(null, 0, 0, 0, 0, 0, LINK_SCALE);
		GlStateManager.func_179121_F();
	}

	@Override
	protected ResourceLocation func_110775_a(EntityAbyssChains entity) {
		return TEXTURE;
	}

	private static double lerp(double a, double b, float t) {
		return a + (b - a) * t;
	}

	/**
	 * Chain model of up to 128 links, each spaced 2.5 model units apart, with a tip part placed
	 * after the last visible link. Uses a 16x16 texture.
	 */
	private static final class ModelChainLink extends ModelBase {
		private static final int MAX_LINKS = 128;
		private final ModelRenderer chain;
		private final ModelRenderer[] link = new ModelRenderer[MAX_LINKS];
		private final ModelRenderer tip;

		ModelChainLink() {
			this.field_78090_t = 16;
			this.field_78089_u = 16;
			this.chain = new ModelRenderer(this);
			for (int i = 0; i < this.link.length; ++i) {
				this.link[i] = new ModelRenderer(this);
				// Twist each link around the chain axis relative to the previous one
				this.link[i].field_78796_g = (float)(i * Math.PI * 0.4722222);
				this.link[i].func_78793_a(0.0f, i * 2.5f, 0.0f);
				this.link[i].field_78804_l.add(new ModelBox(link[i], 0, 0, -0.5f, 0.0f, -1.0f, 1, 3, 2, 0.0f, false));
				// Same shape inflated by 0.2, using a different region of the texture.
				this.link[i].field_78804_l.add(new ModelBox(link[i], 8, 2, -0.5f, 0.0f, -1.0f, 1, 3, 2, 0.2f, false));
				this.chain.func_78792_a(this.link[i]);
			}
			this.tip = new ModelRenderer(this);
			this.tip.field_78796_g = -0.7854f; // -45 degrees twist on the end
			this.chain.func_78792_a(this.tip);
			// Starts with one visible link until a segment sets the count.
			this.addLinks(1);
		}

		void addLinks(int howmany) {
			// Clamped to 1..128, so zero or a negative count still shows one link.
			howmany = Math.min(Math.max(howmany, 1), this.link.length);
			for (int i = 0; i < this.link.length; ++i)
				this.link[i].field_78806_j = i < howmany;
			// The tip sits just past the last visible link; 4 links put it at 10 model units.
			this.tip.func_78793_a(0.0f, howmany * 2.5f, 0.0f);
		}

		@Override
		public void func_78088_a(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
			// Entity and animation arguments are ignored and only the scale matters, so null is
			// passed in.
			this.chain.func_78785_a(scale);
		}
	}
}
