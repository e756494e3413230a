/*
 * Defines a clone entity that follows its summoner, plus its client renderer. A clone built from a
 * user gets 40% of the user's damage figure as attack damage, starts at its 200 max health, and
 * gains a follow task. It smokes away on death and is removed once it is older than 600 ticks. The
 * entity is registered in initElements and the renderer in client pre-init; the renderer reuses
 * the shared clone renderer unchanged.
 */
package com.velralio.shinobiaddon.entity.dojutsu;

import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.EntityMoveHelper;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.DamageSource;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;
import net.minecraftforge.fml.client.registry.RenderingRegistry;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.registry.EntityEntryBuilder;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.ElementsNarutomodMod;
import net.narutomod.PlayerTracker;
import net.narutomod.entity.EntityClone;
import net.narutomod.entity.EntityRendererRegister;
import net.narutomod.procedure.ProcedureUtils;

// Shadow clone: follows its summoner, poofs into smoke on death and despawns after its lifespan.

@ElementsNarutomodMod.ModElement.Tag
public class CustomMadaraShadowClone extends ElementsNarutomodMod.ModElement {
	/**
	 * Registry id paired with the resource location below; it differs from the limbo clone's 600.
	 */
	public static final int ENTITYID = 601;
	/**
	 * Fraction of the summoner's damage figure; for example, ninja level 40 gives 40 * 0.4 = 16
	 * attack damage.
	 */
	private static final double DAMAGE_FRACTION = 0.4;
	private static final double CLONE_HEALTH = 200.0;

	public CustomMadaraShadowClone(ElementsNarutomodMod instance) {
		super(instance, 801);
	}

	@Override
	public void initElements() {
		elements.entities.add(() -> EntityEntryBuilder.create()
				.entity(EntityCustom.class)
				.id(new ResourceLocation("dynamicdojutsu", "madara_shadow_clone"), ENTITYID)
				.name("madara_shadow_clone")
				.tracker(64, 3, true)
				.build());
	}

	@SideOnly(Side.CLIENT)
	public void preInit(FMLPreInitializationEvent event) {
		new Renderer().register();
	}

	// -------------------------------------------------------------------------
	// Entity
	// -------------------------------------------------------------------------

	public static class EntityCustom extends EntityClone.Base {
		/**
		 * 600 ticks, about 30 seconds at 20 ticks per second.
		 */
		private final int lifeSpan = 600;

		public EntityCustom(World world) {
			super(world);
			// The step height is set in both constructors because the world constructor is used
			// when the entity is loaded or spawned client-side.
			this.field_70138_W = 1.5f;
		}

		public EntityCustom(EntityLivingBase user) {
			super(user);
			this.field_70138_W = 1.5f;
			// Player summoners contribute their ninja level, and others their modified attack
			// damage.
			double baseDamage = (user instanceof EntityPlayer) ? PlayerTracker.getNinjaLevel((EntityPlayer) user)
					: ProcedureUtils.getModifiedAttackDamage(user);
			this.func_110148_a(SharedMonsterAttributes.field_111264_e)
					.func_111128_a(baseDamage * DAMAGE_FRACTION);
			this.field_70765_h = new EntityMoveHelper(this);
			// Fills health to the max health attribute after the user-based setup, so the clone
			// starts full at 200.
			this.func_70606_j(this.func_110138_aP());
		}

		@Override
		protected void func_184651_r() {
			// Adds following at priority 2 with arguments 1 and 8, both higher than the limbo
			// clone's 0.6 and 5.
			super.func_184651_r();
			// Follows the summoner.
			this.field_70714_bg.func_75776_a(2,
					new EntityClone.AIFollowSummoner(this, 1D, 8F));
		}

		@Override
		protected void func_110147_ax() {
			super.func_110147_ax();
			// 200 health, 0.32 movement speed and a 48-block follow range, applied during
			// construction before the damage line.
			this.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(CLONE_HEALTH);
			this.func_110148_a(SharedMonsterAttributes.field_111263_d).func_111128_a(0.32D);
			this.func_110148_a(SharedMonsterAttributes.field_111265_b).func_111128_a(48.0D);
		}

		@Override
		public void func_70645_a(DamageSource cause) {
			super.func_70645_a(cause);
			// Smoke is produced only on the server side, not by each client copy.
			if (!this.field_70170_p.field_72995_K) {
				ProcedureUtils.poofWithSmoke(this);
			}
		}

		@Override
		public void func_70071_h_() {
			super.func_70071_h_();
			// Checked after the parent update each tick; tick 601 is the first on which the clone
			// is removed.
			if (this.field_70173_aa > this.lifeSpan) {
				// Despawn once the lifespan is over
				this.func_70106_y();
			}
		}
	}

	// -------------------------------------------------------------------------
	// Renderer
	// -------------------------------------------------------------------------

	public static class Renderer extends EntityRendererRegister {
		@Override
		@SideOnly(Side.CLIENT)
		public void register() {
			RenderingRegistry.registerEntityRenderingHandler(
					CustomMadaraShadowClone.EntityCustom.class,
					renderManager -> new RenderCustom(renderManager));
		}

		@SideOnly(Side.CLIENT)
		public class RenderCustom extends EntityClone.ClientRLM.RenderClone<EntityCustom> {

			public RenderCustom(RenderManager renderManager) {
				// Calls the RenderClone constructor on the shared ClientRLM instance because
				// RenderClone is its inner class; with no overrides it renders like a standard
				// clone.
				EntityClone.ClientRLM.getInstance().super(renderManager);
			}
		}
	}
}
