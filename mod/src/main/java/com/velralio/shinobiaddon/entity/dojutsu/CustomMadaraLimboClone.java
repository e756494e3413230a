/*
 * Defines a clone entity that follows its summoner, is flagged invulnerable, and stays hidden and
 * mostly unhittable for anyone who fails canBeDetectedBy. That one predicate serves both sides. On
 * the server, attackEntityFrom uses it to decide whether a hit goes through. On the client, the
 * renderer tests it against the viewing entity to decide whether to draw the body and its layers.
 * The clone lives 400 ticks, then snaps to its summoner for a few ticks before it is removed. The
 * entity is registered in initElements and the renderer in client pre-init.
 */
package com.velralio.shinobiaddon.entity.dojutsu;

import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.EntityMoveHelper;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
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
import net.narutomod.item.ItemJutsu;
import net.narutomod.item.ItemRinnegan;
import net.narutomod.item.ItemSenjutsu;
import net.narutomod.item.ItemSixPathSenjutsu;
import net.narutomod.item.ItemTenseigan;
import net.narutomod.procedure.ProcedureUtils;

// Limbo clone: follows its summoner, cannot be collided with or pushed, and is
// only visible to and damageable by entities that can detect it.

@ElementsNarutomodMod.ModElement.Tag
public class CustomMadaraLimboClone extends ElementsNarutomodMod.ModElement {
	/**
	 * Registry id paired with the resource location in initElements; the shadow clone uses 601, so
	 * each entity keeps its own number.
	 */
	public static final int ENTITYID = 600;
	public static final double CHAKRA_USAGE = 500;

	public CustomMadaraLimboClone(ElementsNarutomodMod instance) {
		super(instance, 800);
	}

	@Override
	public void initElements() {
		// Tracked within 64 blocks, with position updates every 3 ticks and velocity updates sent
		// so clients can follow its movement smoothly.
		elements.entities.add(() -> EntityEntryBuilder.create()
				.entity(EntityCustom.class)
				.id(new ResourceLocation("dynamicdojutsu", "madara_limbo_clone"), ENTITYID)
				.name("madara_limbo_clone")
				.tracker(64, 3, true)
				.build());
	}

	// -------------------------------------------------------------------------
	// Entity
	// -------------------------------------------------------------------------

	public static class EntityCustom extends EntityClone._Base implements ItemJutsu.IJutsu {
		/**
		 * 16 * 25 = 400 ticks, about 20 seconds at 20 ticks per second; onUpdate compares the
		 * entity's age against it.
		 */
		private final int lifeSpan = 16 * 25;

		public EntityCustom(World world) {
			super(world);
			// Both constructors set the invulnerable flag and a 1.5-block step height; the world
			// constructor is the one used when the entity is loaded or spawned client-side, so
			// these lines must stay in both.
			this.func_184224_h(true);
			this.field_70138_W = 1.5f;
		}

		public EntityCustom(EntityLivingBase user) {
			super(user);
			this.func_184224_h(true);
			this.func_174805_g(false);
			this.field_70138_W = 1.5f;
			// Players contribute their ninja level and other users their modified attack damage; a
			// quarter of that becomes base attack damage, so a level 40 player gives 40 * 0.25 =
			// 10.
			double baseDamage = (user instanceof EntityPlayer) ? PlayerTracker.getNinjaLevel((EntityPlayer) user)
					: ProcedureUtils.getModifiedAttackDamage(user);
			this.func_110148_a(SharedMonsterAttributes.field_111264_e)
					.func_111128_a(baseDamage * 0.25);
			this.field_70765_h = new EntityMoveHelper(this);
		}

		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.NINJUTSU;
		}

		@Override
		protected void func_184651_r() {
			// Keeps the parent clone's tasks and adds following at priority 2 with arguments 0.6
			// and 5.0.
			super.func_184651_r();
			// Follows the summoner.
			this.field_70714_bg.func_75776_a(2,
					new EntityClone.AIFollowSummoner(this, 0.6D, 5.0F));
		}

		@Override
		protected void func_110147_ax() {
			super.func_110147_ax();
			// 250 max health, 0.6 movement speed and a 64-block follow range; these run during
			// construction, before the user-based attack damage is set.
			this.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(250.0D);
			this.func_110148_a(SharedMonsterAttributes.field_111263_d).func_111128_a(0.6D);
			this.func_110148_a(SharedMonsterAttributes.field_111265_b).func_111128_a(64.0D);
		}

		@Override
		public boolean func_70097_a(DamageSource source, float amount) {
			// Only living attackers that can detect the clone damage it; other living
			// attackers (except the summoner) become its revenge target. Everything else is ignored.
			Entity attacker = source.func_76346_g();
			// A null or non-living source, or the summoner itself, falls through to false, so such
			// hits never land and set no revenge target.
			if (attacker instanceof EntityLivingBase && !attacker.equals(this.getSummoner())) {
				if (this.canBeDetectedBy((EntityLivingBase) attacker)) {
					// Attackers that can detect the clone go through the parent damage handling,
					// and its result is returned.
					return super.func_70097_a(source, amount);
				}
				// Attackers that cannot detect it deal nothing but are recorded as the clone's
				// revenge target.
				this.func_70604_c((EntityLivingBase) attacker);
			}
			return false;
		}

		@Override
		public boolean func_70067_L() {
			// Not collidable, so ray traces and melee targeting pass through it.
			return false;
		}

		@Override
		public boolean func_70104_M() {
			// Not pushable, so other entities' collisions do not shove it.
			return false;
		}

		// Only the summoner, Rinnegan or Tenseigan wearers, holders of Six Paths Senjutsu,
		// players in a sage mode, or players with an active EMS or Tenseigan form can see it.
		private boolean canBeDetectedBy(Entity entity) {
			// Tests run left to right and stop at the first match; with no summoner the first test
			// simply fails. On the client these checks read the client's copy of the helmet,
			// inventory and entity data.
			return entity.equals(this.getSummoner())
					|| (entity instanceof EntityLivingBase && ItemRinnegan.wearingRinnegan((EntityLivingBase) entity))
					|| (entity instanceof EntityPlayer && ProcedureUtils.hasItemInInventory((EntityPlayer) entity, ItemSixPathSenjutsu.block))
					|| (entity instanceof EntityLivingBase && ItemTenseigan.isWearing((EntityLivingBase) entity))
					|| (entity instanceof EntityPlayer && hasSlugSageMode((EntityPlayer) entity))
					|| (entity instanceof EntityPlayer && hasAxolotlSageMode((EntityPlayer) entity))
					|| (entity instanceof EntityPlayer && hasOriginalSageMode((EntityPlayer) entity))
					|| (entity instanceof EntityPlayer && hasActiveEMS((EntityPlayer) entity))
					|| (entity instanceof EntityPlayer && hasActiveTensei((EntityPlayer) entity));
		}

		private boolean hasActiveEMS(EntityPlayer player) {
			// An empty head slot yields an empty stack whose item is not the Sharingan helmet, so
			// it fails the first test. A match also needs the eternal Mangekyo flag and a form of
			// exactly 3, 4 or 5.
			ItemStack helmet = player.func_184582_a(EntityEquipmentSlot.HEAD);

			if(helmet.func_77973_b() != ItemDynamicSharingan.helmet)
				return false;

			if(!ItemDynamicSharingan.hasEternalMangekyo(helmet))
				return false;

			int form = ItemDynamicSharingan.getSharinganForm(helmet);

			return form == 3
					|| form == 4
					|| form == 5;
		}

		private boolean hasActiveTensei(EntityPlayer player) {
			// Needs the Byakugan helmet in the head slot, the Tenseigan flag on that stack, and
			// form exactly 2.
			ItemStack helmet = player.func_184582_a(EntityEquipmentSlot.HEAD);

			if(helmet.func_77973_b() != ItemDynamicByakugan.helmet)
				return false;

			if(!ItemDynamicByakugan.isTenseigan(helmet))
				return false;

			int form = ItemDynamicByakugan.getCurrentForm(helmet);

			return form == 2;
		}

		private boolean hasSlugSageMode(EntityPlayer player) {
			// Reads a boolean from the player's persistent entity NBT; a missing key reads as
			// false, as it also does for the axolotl key below.
			return player.getEntityData().func_74767_n("SlugSageModeActive");
		}

		private boolean hasAxolotlSageMode(EntityPlayer player) {
			return player.getEntityData().func_74767_n("AxolotlSageModeActive");
		}

		private boolean hasOriginalSageMode(EntityPlayer player) {
			return ItemSenjutsu.isSageModeActivated(player);
		}

		@Override
		public void func_70071_h_() {
			super.func_70071_h_();
			// Compared after the parent update: on ticks 401, 402 and 403 the clone copies the
			// summoner's position and angles, and on tick 403 it is also marked dead.
			if (this.field_70173_aa > this.lifeSpan) {
				if (this.getSummoner() != null) {
					// Snap back to the summoner's position
					this.func_82149_j(this.getSummoner());
					// Re-applies the copied coordinates through the position-and-update call so
					// the jump reaches clients as a teleport.
					this.func_70634_a(this.field_70165_t, this.field_70163_u, this.field_70161_v);
				}
				if (this.field_70173_aa > this.lifeSpan + 2) {
					this.func_70106_y();
				}
			}
		}
	}

	// -------------------------------------------------------------------------
	// Renderer — transparent pass, drawn only for viewers that can detect the clone.
	// -------------------------------------------------------------------------

	@SideOnly(Side.CLIENT)
	public void preInit(FMLPreInitializationEvent event) {
		// Client-only; registers the render factory during pre-init.
		new Renderer().register();
	}

	public static class Renderer extends EntityRendererRegister {
		@Override
		@SideOnly(Side.CLIENT)
		public void register() {
			RenderingRegistry.registerEntityRenderingHandler(
					CustomMadaraLimboClone.EntityCustom.class,
					renderManager -> new RenderCustom(renderManager));
		}

		@SideOnly(Side.CLIENT)
		public class RenderCustom extends EntityClone.ClientRLM.RenderClone<EntityCustom> {

			public RenderCustom(RenderManager renderManager) {
				// RenderClone is an inner class of ClientRLM, so its constructor is invoked on the
				// shared ClientRLM instance.
				EntityClone.ClientRLM.getInstance().super(renderManager);
				// Zero shadow size: the render manager draws the ground shadow apart from
				// doRender, so without this the shadow would show even to viewers who cannot
				// detect the clone.
				this.field_76989_e = 0.0F;
			}

			@Override
			public void func_76986_a(EntityCustom entity, double x, double y, double z, float entityYaw, float partialTicks) {
				// Tested against this client's current view entity, so each client decides only
				// for its own camera; when the test fails nothing is drawn.
				if (entity.canBeDetectedBy(this.field_76990_c.field_78734_h)) {
					// The transparent-model blend profile wraps the parent draw and is disabled
					// afterwards so later renders are not left blended.
					net.minecraft.client.renderer.GlStateManager.func_187408_a(net.minecraft.client.renderer.GlStateManager.Profile.TRANSPARENT_MODEL);
					super.func_76986_a(entity, x, y, z, entityYaw, partialTicks);
					net.minecraft.client.renderer.GlStateManager.func_187440_b(net.minecraft.client.renderer.GlStateManager.Profile.TRANSPARENT_MODEL);
				}
			}

			@Override
			protected void func_177093_a(EntityCustom entity, float limbSwing, float limbSwingAmount,
					float partialTicks, float ageInTicks, float netHeadYaw, float headPitch, float scale) {
				// The layer pass gets the same detection gate and transparent profile as the body.
				if (entity.canBeDetectedBy(this.field_76990_c.field_78734_h)) {
					net.minecraft.client.renderer.GlStateManager.func_187408_a(net.minecraft.client.renderer.GlStateManager.Profile.TRANSPARENT_MODEL);
					super.func_177093_a(entity, limbSwing, limbSwingAmount, partialTicks, ageInTicks, netHeadYaw, headPitch, scale);
					net.minecraft.client.renderer.GlStateManager.func_187440_b(net.minecraft.client.renderer.GlStateManager.Profile.TRANSPARENT_MODEL);
				}
			}

			@Override
			protected boolean func_177070_b(EntityCustom entity) {
				// Never draws a name tag, even for viewers who can see the clone.
				return false;
			}
		}
	}
}
