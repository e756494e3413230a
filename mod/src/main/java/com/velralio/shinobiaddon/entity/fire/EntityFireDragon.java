/*
 * Registers a fire variant of the water dragon projectile together with its renderer. EC reuses
 * the parent projectile and changes only its jutsu type, fire immunity, particles and what happens
 * on impact: an explosion, area damage, setting entities alight and optional temporary fire
 * blocks, all scaled by getEntityScale and values from FireJutsuConfig. The client renderer builds
 * the parent's dragon renderer and swaps only its texture.
 */
package com.velralio.shinobiaddon.entity.fire;

import com.google.common.collect.Maps;
import com.velralio.shinobiaddon.config.FireJutsuConfig;
import com.velralio.shinobiaddon.util.ShinobiProcedureUtils;

import java.util.Map;

import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.init.Blocks;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.fml.client.registry.RenderingRegistry;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.registry.EntityEntryBuilder;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.ElementsNarutomodMod;
import net.narutomod.entity.EntityRendererRegister;
import net.narutomod.entity.EntityWaterDragon;
import net.narutomod.event.EventSetBlocks;
import net.narutomod.item.ItemJutsu;
import net.narutomod.procedure.ProcedureAoeCommand;

/**
 * Fire Dragon Bullet jutsu.
 * Extends EntityWaterDragon.EC and reuses its renderer/model.
 * Orange texture applied via getEntityTexture override in Renderer.
 */
@ElementsNarutomodMod.ModElement.Tag
public class EntityFireDragon extends ElementsNarutomodMod.ModElement {
	/**
	 * Used both as the mod element ID and as the entity registration ID.
	 */
	public static final int ENTITYID = 9005;

	public EntityFireDragon(ElementsNarutomodMod instance) {
		super(instance, ENTITYID);
	}

	@Override
	public void initElements() {
		// Registered under the dynamicdojutsu namespace; tracked within 64 blocks, updated every 3
		// ticks, with velocity updates sent.
		elements.entities.add(() -> EntityEntryBuilder.create()
				.entity(EC.class)
				.id(new ResourceLocation("dynamicdojutsu", "fire_dragon_bullet"), ENTITYID)
				.name("fire_dragon_bullet")
				.tracker(64, 3, true)
				.build());
	}

	// ── Entity class ─────────────────────────────────────────────────────────
	public static class EC extends EntityWaterDragon.EC {
		public EC(World world) {
			super(world);
			// Set in every constructor so the entity is fire-immune whichever way it is created.
			this.field_70178_ae = true;
		}

		public EC(EntityLivingBase shooter, float power) {
			super(shooter, power);
			this.field_70178_ae = true;
		}

		public EC(EntityLivingBase shooter, double x, double y, double z, float power) {
			super(shooter, x, y, z, power);
			this.field_70178_ae = true;
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
			return ItemJutsu.JutsuEnum.Type.KATON;
		}

		@Override
		public void renderParticles() {
			// Particles are spawned only through the server world, which sends them to nearby
			// clients.
			if (this.field_70170_p instanceof WorldServer) {
				float size = this.getEntityScale();
				// Launched: fixed counts spread over the body. Before launch the counts grow with
				// ticksAlive/2, e.g. 10 of each type at tick 20, spread according to the current
				// scale.
				if (this.isLaunched()) {
					((WorldServer) this.field_70170_p).func_175739_a(EnumParticleTypes.FLAME,
							this.field_70165_t, this.field_70163_u + this.field_70131_O / 2.0f, this.field_70161_v,
							25, this.field_70130_N / 2.0f, this.field_70131_O / 2.0f, this.field_70130_N / 2.0f, 0.05);
					((WorldServer) this.field_70170_p).func_175739_a(EnumParticleTypes.SMOKE_LARGE,
							this.field_70165_t, this.field_70163_u + this.field_70131_O / 2.0f, this.field_70161_v,
							15, this.field_70130_N / 2.0f, this.field_70131_O / 2.0f, this.field_70130_N / 2.0f, 0.02);
					((WorldServer) this.field_70170_p).func_175739_a(EnumParticleTypes.LAVA,
							this.field_70165_t, this.field_70163_u + this.field_70131_O / 2.0f, this.field_70161_v,
							10, this.field_70130_N / 3.0f, this.field_70131_O / 3.0f, this.field_70130_N / 3.0f, 0.0);
				} else {
					((WorldServer) this.field_70170_p).func_175739_a(EnumParticleTypes.FLAME,
							this.field_70165_t, this.field_70163_u, this.field_70161_v,
							this.ticksAlive / 2, size * 2.0f, size, size * 2.0f, 0.08);
					((WorldServer) this.field_70170_p).func_175739_a(EnumParticleTypes.SMOKE_NORMAL,
							this.field_70165_t, this.field_70163_u, this.field_70161_v,
							this.ticksAlive / 2, size * 1.5, size, size * 1.5, 0.03);
					((WorldServer) this.field_70170_p).func_175739_a(EnumParticleTypes.LAVA,
							this.field_70165_t, this.field_70163_u + size, this.field_70161_v,
							this.ticksAlive / 2, size, size * 0.5, size, 0.0);
				}
			}
		}

		@Override
		protected void onImpact(RayTraceResult result) {
			// Hits on the shooter do nothing; a block hit has a null entity and counts as an
			// impact.
			if (result.field_72308_g == null || !result.field_72308_g.equals(this.shootingEntity)) {
				if (!this.field_70170_p.field_72995_K) {
					// All effects scale with s; e.g. s = 2 gives an explosion strength of 10.
					float s = this.getEntityScale();
					// The explosion causes fire, and whether it damages terrain follows the mob
					// griefing rule for the shooter.
					this.field_70170_p.func_72885_a(this.shootingEntity,
							this.field_70165_t, this.field_70163_u, this.field_70161_v,
							5.0f * s, true,
							ForgeEventFactory.getMobGriefingEvent(this.field_70170_p, this.shootingEntity));

					// Radius and damage both grow linearly with s, and the shooter is excluded
					// from the damage.
					double aoeRadius = FireJutsuConfig.fireDragonBullet_aoeRadius * s;
					float aoeDamage = FireJutsuConfig.fireDragonBullet_aoeDamage * s;
					ProcedureAoeCommand.set(this, 0.0, aoeRadius)
							.exclude(this.shootingEntity)
							.damageEntities(ItemJutsu.causeJutsuDamage(this, this.shootingEntity), aoeDamage);

					// Base value plus a per-scale amount, truncated to int; it is applied to every
					// living entity in the bounding box grown by the AOE radius, except the
					// shooter and those immune to fire.
					int burnTicks = (int) (FireJutsuConfig.fireDragonBullet_burnDuration +
							FireJutsuConfig.fireDragonBullet_burnDurationPerPower * s);
					for (EntityLivingBase entity : this.field_70170_p.func_72872_a(
							EntityLivingBase.class,
							this.func_174813_aQ().func_186662_g(aoeRadius))) {
						if (entity != this.shootingEntity && !entity.func_70045_F()) {
							entity.func_70015_d(burnTicks);
						}
					}

					if (FireJutsuConfig.fireDragonBullet_placeFireBlocks) {
						Map<BlockPos, IBlockState> blockSet = Maps.newHashMap();
						// Candidate cells are air blocks in the body box grown by 1 and trimmed
						// from the top by height minus 1, so fire lands near the bottom of the
						// impact area; each cell also needs a full block under it.
						Iterable<BlockPos> area = ShinobiProcedureUtils.getAllAirBlocks(
								this.field_70170_p,
								this.func_174813_aQ().func_186662_g(1.0)
										.func_191195_a(0.0, this.field_70131_O - 1.0f, 0.0));
						for (BlockPos blockPos : area) {
							if (this.field_70170_p.func_180495_p(blockPos.func_177977_b()).func_185917_h()) {
								blockSet.put(blockPos, Blocks.field_150480_ab.func_176223_P());
							}
						}
						// Placed with no delay and removed after the configured number of ticks.
						new EventSetBlocks(this.field_70170_p, blockSet,
								0L,
								FireJutsuConfig.fireDragonBullet_fireBlockDurationTicks,
								false, false);
					}

					// Removed only on the server, after all effects have been applied.
					this.func_70106_y();
				}
			}
		}
	}

	// ── Client-side renderer (orange texture) ────────────────────────────────
	@SideOnly(Side.CLIENT)
	@Override
	public void preInit(FMLPreInitializationEvent event) {
		// Client-only registration of the renderer.
		new Renderer().register();
	}

	public static class Renderer extends EntityRendererRegister {
		@SideOnly(Side.CLIENT)
		@Override
		public void register() {
			RenderingRegistry.registerEntityRenderingHandler(EC.class, renderManager -> {
				// RenderDragon is an inner class, so an outer Renderer instance is needed just to
				// create it.
				EntityWaterDragon.Renderer outerRenderer = new EntityWaterDragon.Renderer();
				return outerRenderer.new RenderDragon(renderManager) {
					private final ResourceLocation FIRE_TEXTURE =
							new ResourceLocation("dynamicdojutsu",
									"textures/entity/dragon_orange.png");

					// Only the texture differs from the parent: both texture lookups return the
					// orange dragon texture.
					protected ResourceLocation getEntityTexture(
							EntityWaterDragon.EC entity) {
						return FIRE_TEXTURE;
					}

					@Override
					protected ResourceLocation func_110775_a(EntityWaterDragon.EC entity) {
						return this.getEntityTexture(entity);
					}

					// The render and culling overrides only delegate to the parent.
					@Override
					public void func_76986_a(EntityWaterDragon.EC entity, double x, double y, double z,
							float entityYaw, float partialTicks) {
						super.func_76986_a(entity, x, y, z, entityYaw, partialTicks);
					}

					@Override
					public boolean func_177071_a(EntityWaterDragon.EC entity, net.minecraft.client.renderer.culling.ICamera camera,
							double camX, double camY, double camZ) {
						return super.func_177071_a(entity, camera, camX, camY, camZ);
					}
				};
			});
		}
	}
}
