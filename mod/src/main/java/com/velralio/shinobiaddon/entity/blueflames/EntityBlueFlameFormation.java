/*
 * Makes a hollow square wall of blue flame that grows from a tiny size around its caster and burns
 * whatever stands inside it. It removes itself when the caster is gone or dead, or when its
 * configured lifetime has passed. Each server tick the wall grows its synced scale, damages and
 * afflicts entities that overlap its box, and plays a sound. The client reads the synced scale
 * back through the data-change hook to resize its own box, then spawns flame particles along the
 * bottom edges. The nested renderer draws stacked, fading four-sided rings with a scrolling
 * texture, and the nested callback spawns the wall once the cast power reaches the configured
 * minimum.
 */
package com.velralio.shinobiaddon.entity.blueflames;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.config.BlueFlamesConfig;
import com.velralio.shinobiaddon.handler.blueflames.BlueFlameEffects;

import java.util.List;

import net.minecraft.client.model.ModelBase;
import net.minecraft.client.model.ModelBox;
import net.minecraft.client.model.ModelRenderer;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.util.DamageSource;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.Particles;
import net.narutomod.item.ItemJutsu;

import org.lwjgl.opengl.GL11;

public class EntityBlueFlameFormation extends Entity implements ItemJutsu.IJutsu {
	/**
	 * Current synced size. It starts at 0.05 and the server raises it each tick toward
	 * targetScale.
	 */
	private static final DataParameter<Float> SCALE = EntityDataManager.func_187226_a(EntityBlueFlameFormation.class,
			DataSerializers.field_187193_c);
	/**
	 * Packed colour value, passed as the first extra particle argument.
	 */
	private static final int BLUE_FLAME_COLOR = -14774017;
	/**
	 * The caster is not written to NBT, so after a reload it is null and the first server tick
	 * removes the wall.
	 */
	private EntityLivingBase user;
	/**
	 * Final size the wall grows to. It is the only field that is saved.
	 */
	private float targetScale = 1.0f;

	/**
	 * Sets no-clip and fire immunity, and a base box of 1 wide by 2.5 tall that setScale later
	 * resizes.
	 */
	public EntityBlueFlameFormation(World world) {
		super(world);
		field_70145_X = true;
		func_70105_a(1.0f, 2.5f);
		field_70178_ae = true;
	}

	public EntityBlueFlameFormation(EntityLivingBase user, float size) {
		this(user.field_70170_p);
		this.user = user;
		targetScale = size;
		// Places the wall at the caster's feet. The scale still starts at the data default and
		// grows from there.
		func_70107_b(user.field_70165_t, user.field_70163_u, user.field_70161_v);
	}

	@Override
	protected void func_70088_a() {
		func_184212_Q().func_187214_a(SCALE, 0.05f);
	}

	public float getScale() {
		return func_184212_Q().func_187225_a(SCALE);
	}

	/**
	 * The box is resized to scale wide and 2.5 times scale tall, so scale 4 gives 4 by 10. Setting
	 * the same position again rebuilds the box centred on that point. Only the server writes the
	 * synced value.
	 */
	public void setScale(float scale) {
		double x = field_70165_t;
		double y = field_70163_u;
		double z = field_70161_v;
		func_70105_a(scale, 2.5f * scale);
		func_70107_b(x, y, z);
		if (!field_70170_p.field_72995_K) {
			func_184212_Q().func_187227_b(SCALE, scale);
		}
	}

	@Override
	public void func_184206_a(DataParameter<?> key) {
		super.func_184206_a(key);
		// On the client the new synced value resizes the box. setScale skips the write there, so
		// this hook does not loop.
		if (SCALE.equals(key) && field_70170_p.field_72995_K) {
			setScale(func_184212_Q().func_187225_a(SCALE));
		}
	}

	@Override
	public boolean func_70067_L() {
		return true;
	}

	@Override
	public AxisAlignedBB func_70046_E() {
		return func_174813_aQ();
	}

	@Override
	public void func_70071_h_() {
		super.func_70071_h_();
		if (field_70170_p.field_72995_K) {
			spawnEdgeParticles();
		} else if (user == null || !user.func_70089_S() || field_70173_aa > BlueFlamesConfig.blueFlameFormation_lifetimeTicks) {
			func_70106_y();
		} else {
			float scale = getScale();
			if (scale < targetScale) {
				// The step is targetScale divided by growTicks, so growth takes about growTicks
				// ticks. For example, target 6 with growTicks 20 adds 0.3 per tick, and Math.min
				// clamps the last step to 6. Math.max keeps a zero setting from dividing by zero.
				float step = targetScale / Math.max(1, BlueFlamesConfig.blueFlameFormation_growTicks);
				setScale(Math.min(targetScale, scale + step));
			}
			// The box is widened by 0.2 only to gather candidates. isEntityOutside then keeps only
			// true overlaps, and the caster is always excluded.
			List<Entity> nearby = field_70170_p.func_175674_a(this, func_174813_aQ().func_186662_g(0.2D),
					e -> e != user && e.func_70089_S());
			for (Entity entity : nearby) {
				if (isEntityOutside(entity)) {
					continue;
				}
				// The jutsu damage is marked as fire damage.
				DamageSource source = ItemJutsu.causeJutsuDamage(this, user).func_76361_j();
				// Damage falls between baseDamage and baseDamage plus damageVariance.
				float damage = BlueFlamesConfig.blueFlameFormation_baseDamage
						+ field_70146_Z.nextFloat() * BlueFlamesConfig.blueFlameFormation_damageVariance;
				entity.func_70097_a(source, damage);
				if (entity instanceof EntityLivingBase) {
					BlueFlameEffects.afflict((EntityLivingBase) entity);
				}
			}
			// The sound plays every 10 ticks, at ages 1, 11, 21 and so on.
			if (field_70173_aa % 10 == 1) {
				func_184185_a(SoundEvents.field_187643_bs, 2.0f, field_70146_Z.nextFloat() * 0.5f + 0.6f);
			}
		}
	}

	/**
	 * A box that only touches a face counts as outside. For example, an entity's max X equal to
	 * the wall's min X returns true. Only strict overlap on all three axes counts as inside.
	 */
	private boolean isEntityOutside(Entity entity) {
		AxisAlignedBB wall = func_174813_aQ();
		AxisAlignedBB box = entity.func_174813_aQ();
		return box.field_72336_d <= wall.field_72340_a || box.field_72340_a >= wall.field_72336_d
				|| box.field_72337_e <= wall.field_72338_b || box.field_72338_b >= wall.field_72337_e
				|| box.field_72334_f <= wall.field_72339_c || box.field_72339_c >= wall.field_72334_f;
	}

	private void spawnEdgeParticles() {
		float scale = getScale();
		// Below half scale no particles are spawned.
		if (scale < 0.5f) {
			return;
		}
		AxisAlignedBB box = func_174813_aQ().func_186662_g(0.1D);
		// The four bottom corners go in order around the perimeter, so pairing corner i with
		// (i+1)%4 walks each edge, and the last edge wraps back to the first corner.
		Vec3d[] corners = { new Vec3d(box.field_72340_a, box.field_72338_b, box.field_72339_c),
				new Vec3d(box.field_72336_d, box.field_72338_b, box.field_72339_c),
				new Vec3d(box.field_72336_d, box.field_72338_b, box.field_72334_f),
				new Vec3d(box.field_72340_a, box.field_72338_b, box.field_72334_f) };
		for (int i = 0; i < 4; i++) {
			Vec3d from = corners[i];
			Vec3d to = corners[(i + 1) % 4];
			// Six particles per edge make 24 per tick. Each sits at a random point along its edge,
			// within the lower half of the wall's height.
			for (int j = 0; j < 6; j++) {
				double t = field_70146_Z.nextDouble();
				double px = from.field_72450_a + (to.field_72450_a - from.field_72450_a) * t;
				double pz = from.field_72449_c + (to.field_72449_c - from.field_72449_c) * t;
				double py = box.field_72338_b + field_70146_Z.nextFloat() * field_70131_O * 0.5D;
				// Rise speed grows with scale at 0.09 times scale. The last argument is scale
				// times 5 cut to an int, so scale 2 gives 10.
				Particles.spawnParticle(field_70170_p, Particles.Types.FLAME, px, py, pz, 1, 0.0D, 0.0D, 0.0D, 0.0D,
						0.09D * scale, 0.0D, new int[] { BLUE_FLAME_COLOR, (int) (scale * 5.0f) });
			}
		}
	}

	@Override
	protected void func_70037_a(NBTTagCompound compound) {
		// Only the target is restored. The live scale restarts at the data default and grows
		// again.
		targetScale = compound.func_74760_g("TargetScale");
	}

	@Override
	protected void func_70014_b(NBTTagCompound compound) {
		compound.func_74776_a("TargetScale", targetScale);
	}

	@Override
	public ItemJutsu.JutsuEnum.Type getJutsuType() {
		return ItemJutsu.JutsuEnum.Type.KATON;
	}

	@SideOnly(Side.CLIENT)
	public static class Renderer extends Render<EntityBlueFlameFormation> {
		private static final ResourceLocation TEXTURE = new ResourceLocation(
				"dynamicdojutsu:textures/entity/blue_flames_128.png");
		private final ModelFlameWall model = new ModelFlameWall();

		public Renderer(RenderManager renderManager) {
			super(renderManager);
		}

		@Override
		public void func_76986_a(EntityBlueFlameFormation entity, double x, double y, double z, float entityYaw,
				float partialTicks) {
			float scale = entity.getScale();
			// A nearly zero scale draws nothing and changes no GL state.
			if (scale < 0.01f) {
				return;
			}
			GlStateManager.func_179094_E();
			func_180548_c(entity);
			float animTicks = partialTicks + entity.field_70173_aa;
			GlStateManager.func_179137_b(x, y, z);
			// The model's boxes lie at negative y, from -40 to 0 pixels. Flipping 180 degrees
			// about X maps them to 0 to 2.5 blocks, which matches the entity's 2.5 times scale
			// height.
			GlStateManager.func_179114_b(-180.0f, 1.0f, 0.0f, 0.0f);
			// Height rises over the first 20 ticks, so at age 10 the wall is drawn at half height.
			GlStateManager.func_179152_a(scale, scale * Math.min(animTicks / 20.0f, 1.0f), scale);
			// The texture matrix is pushed and scrolled 0.02 per tick to animate the flames, then
			// popped below so other rendering keeps an unshifted texture.
			GL11.glMatrixMode(GL11.GL_TEXTURE);
			GL11.glPushMatrix();
			GL11.glTranslatef(0.0f, animTicks * 0.02f, 0.0f);
			GL11.glMatrixMode(GL11.GL_MODELVIEW);
			// Culling off shows the inner faces. Depth writes off, blending on and alpha test off
			// let the translucent rings overlap. All of these are restored in reverse order
			// afterwards.
			GlStateManager.func_179129_p();
			GlStateManager.func_179132_a(false);
			GlStateManager.func_179147_l();
			GlStateManager.func_179118_c();
			GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA,
					GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
			// A lightmap of 240, 240 draws the flames at full brightness whatever the world light.
			OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, 240.0f, 240.0f);
			model.func_78088_a(entity, 0.0f, 0.0f, animTicks, 0.0f, 0.0f, 0.0625f);
			// Resets the colour, because the model leaves the last ring's alpha set.
			GlStateManager.func_179131_c(1.0f, 1.0f, 1.0f, 1.0f);
			GL11.glMatrixMode(GL11.GL_TEXTURE);
			GL11.glPopMatrix();
			GL11.glMatrixMode(GL11.GL_MODELVIEW);
			GlStateManager.func_179141_d();
			GlStateManager.func_179084_k();
			GlStateManager.func_179132_a(true);
			GlStateManager.func_179089_o();
			GlStateManager.func_179121_F();
		}

		@Override
		protected ResourceLocation func_110775_a(EntityBlueFlameFormation entity) {
			return TEXTURE;
		}

		@SideOnly(Side.CLIENT)
		private static class ModelFlameWall extends ModelBase {
			private final ModelRenderer bone;
			private final ModelRenderer bone2;
			private final ModelRenderer bone3;
			private final ModelRenderer bone4;
			private final ModelRenderer bone5;
			private final ModelRenderer bone6;
			private final ModelRenderer bone7;
			private final ModelRenderer bone8;
			private final ModelRenderer bone9;

			ModelFlameWall() {
				field_78090_t = 32;
				field_78089_u = 32;
				// A 32-pixel base ring uses texture row 0. Eight 1-pixel rings stack above it,
				// each one higher and using rows 31 down to 24.
				bone = makeRing(0, -32.0f, 32);
				bone2 = makeRing(31, -33.0f, 1);
				bone3 = makeRing(30, -34.0f, 1);
				bone4 = makeRing(29, -35.0f, 1);
				bone5 = makeRing(28, -36.0f, 1);
				bone6 = makeRing(27, -37.0f, 1);
				bone7 = makeRing(26, -38.0f, 1);
				bone8 = makeRing(25, -39.0f, 1);
				bone9 = makeRing(24, -40.0f, 1);
			}

			/**
			 * Four 16-wide, zero-depth faces at z = -8, turned 0, 180, -90 and 90 degrees about Y,
			 * enclose a 16 by 16 square, one block at unit scale.
			 */
			private ModelRenderer makeRing(int texV, float y, int height) {
				ModelRenderer root = new ModelRenderer(this);
				root.func_78793_a(0.0f, 0.0f, 0.0f);
				root.field_78804_l.add(new ModelBox(root, 0, texV, -8.0f, y, -8.0f, 16, height, 0, 0.0f,
						false));
				addSide(root, texV, y, height, (float) Math.PI);
				addSide(root, texV, y, height, (float) -Math.PI / 2.0f);
				addSide(root, texV, y, height, (float) Math.PI / 2.0f);
				return root;
			}

			private void addSide(ModelRenderer root, int texV, float y, int height, float angleY) {
				ModelRenderer side = new ModelRenderer(this);
				side.func_78793_a(0.0f, 0.0f, 0.0f);
				root.func_78792_a(side);
				side.field_78796_g = angleY;
				side.field_78804_l
						.add(new ModelBox(side, 0, texV, -8.0f, y, -8.0f, 16, height, 0, 0.0f, false));
			}

			@Override
			public void func_78088_a(Entity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
					float netHeadYaw, float headPitch, float scale) {
				// Alpha falls by 0.08 per ring from 0.74, so the top fades out.
				setColor(0.74f);
				bone.func_78785_a(scale);
				setColor(0.66f);
				bone2.func_78785_a(scale);
				setColor(0.58f);
				bone3.func_78785_a(scale);
				setColor(0.50f);
				bone4.func_78785_a(scale);
				setColor(0.42f);
				bone5.func_78785_a(scale);
				setColor(0.34f);
				bone6.func_78785_a(scale);
				setColor(0.26f);
				bone7.func_78785_a(scale);
				setColor(0.18f);
				bone8.func_78785_a(scale);
				setColor(0.101f);
				bone9.func_78785_a(scale);
			}

			private void setColor(float alpha) {
				GlStateManager.func_179131_c(1.0f, 1.0f, 1.0f, alpha);
			}
		}
	}

	public static class Jutsu implements ShinobiJutsuCallback {
		@Override
		public boolean canBeCopied() {
			return true;
		}

		@Override
		public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
			// Below the base power no wall is made and false is returned.
			if (power < BlueFlamesConfig.blueFlameFormation_basePower) {
				return false;
			}
			// Size grows linearly with power. For example, baseSize 2 and sizePerPower 0.5 at
			// power 4 give 4.
			float size = BlueFlamesConfig.blueFlameFormation_baseSize
					+ power * BlueFlamesConfig.blueFlameFormation_sizePerPower;
			EntityBlueFlameFormation wall = new EntityBlueFlameFormation(entity, size);
			entity.field_70170_p.func_72838_d(wall);
			// The caster is given immunity once the wall has been added to the world.
			BlueFlameEffects.grantCasterImmunity(entity);
			return true;
		}

		public float getBasePower() {
			return BlueFlamesConfig.blueFlameFormation_basePower;
		}

		@Override
		public float getPowerupDelay() {
			return BlueFlamesConfig.blueFlameFormation_powerupDelay;
		}

		@Override
		public float getMaxPower() {
			return BlueFlamesConfig.blueFlameFormation_maxPower;
		}
	}
}
