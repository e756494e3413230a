/*
 * Turns a living target into a delayed bomb. The entity rides at the target's mid-height until the
 * target has lost more than 8 health since construction, then activate starts activationTicks
 * counting. While activated, it lifts itself and pins the target under it. The client plays charge
 * sounds and fading spheres until the grow phase ends, then heartbeats. The server spawns a
 * rotating-lines effect, widens it through the buildup, and at tick detonationTime() +
 * detonationBuildup() starts a spherical explosion that damages and pushes entities. The next tick
 * it despawns and clears two entity-data keys from the target; the target's id reaches clients
 * through the TARGETID data parameter.
 */
package com.velralio.shinobiaddon.entity.dojutsu;

import com.velralio.shinobiaddon.config.KetsuryuganAbilityConfig;

import java.lang.reflect.Method;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.MathHelper;
import net.minecraft.world.World;
import net.narutomod.Particles;
import net.narutomod.entity.EntitySpecialEffect;
import net.narutomod.event.EventSphericalExplosion;
import net.narutomod.item.ItemJutsu;
import net.narutomod.procedure.ProcedureAoeCommand;
import net.narutomod.procedure.ProcedureUtils;

/**
 * Exploding human jutsu entity of the Ketsuryugan.
 *
 * Config values (via KetsuryuganAbilityConfig):
 *   growTime          — ticks for the target to inflate
 *   detonationBuildup — ticks of buildup before explosion
 *   blastRadius       — explosion sphere radius
 *   blastDamage       — damage dealt by the blast
 *
 * EventSphericalExplosion.onTick() calls ProcedureAoeCommand.damageEntities()
 * with ItemJutsu.causeJutsuDamage().
 */
public class EntityShinobiBloodExplode extends Entity {

	/** Entity-data key prefix removed from the target after detonation. */
	private static final String INFUSED_KEY = "ExplodingHumanChakraInfusedByShinobi";

	private static final String CREATE_TIME_KEY = "ShinobiBloodExplodeCreateTime";

	/**
	 * Ticks for the target to inflate.
	 * Reads live from KetsuryuganAbilityConfig.
	 */
	private static int growTime() {
		return KetsuryuganAbilityConfig.explodingHuman_growTime;
	}

	/**
	 * Activation tick at which the detonation buildup starts (60 ticks after growTime()).
	 */
	private static int detonationTime() {
		return growTime() + 60;
	}

	/** Ticks after detonationTime at which the explosion occurs. */
	private static int detonationBuildup() {
		return KetsuryuganAbilityConfig.explodingHuman_detonationBuildup;
	}

	private static int detonationRadius() {
		return KetsuryuganAbilityConfig.explodingHuman_blastRadius;
	}

	private static float detonationDamage() {
		return KetsuryuganAbilityConfig.explodingHuman_blastDamage;
	}

	/**
	 * Holds the target's entity id, -1 until setTarget runs, so clients built from the world
	 * constructor can still resolve the target.
	 */
	private static final DataParameter<Integer> TARGETID =
			EntityDataManager.func_187226_a(EntityShinobiBloodExplode.class, DataSerializers.field_187192_b);

	/**
	 * Resolved once and then reused; getTarget looks the id up only while this is null.
	 */
	private EntityLivingBase targetCached;
	private EntitySpecialEffect.EntityCustom effectEntity;

	/**
	 * Zero means not activated; activate sets it to 1 and each activated tick adds one.
	 */
	public int activationTicks;
	/**
	 * Height at activation, the base from which the entity rises during the grow phase.
	 */
	private double activationPosY;
	/**
	 * Target health at construction, the baseline for the 8-health trigger in the tracking phase.
	 */
	private float targetHealth;

	public EntityShinobiBloodExplode(World worldIn) {
		super(worldIn);
		this.func_70105_a(0.01F, 0.01F);
		this.field_70178_ae = true;
	}

	/**
	 * @param target The entity to track and turn into a bomb.
	 */
	public EntityShinobiBloodExplode(EntityLivingBase target) {
		this(target.field_70170_p);
		this.setTarget(target);
		// Starts at the target's mid-height, the same point the tracking phase keeps it at.
		this.func_70107_b(target.field_70165_t,
				target.field_70163_u + (double)(target.field_70131_O * 0.5F),
				target.field_70161_v);
		this.targetHealth = target.func_110143_aJ();
	}

	protected void func_70088_a() {
		this.field_70180_af.func_187214_a(TARGETID, Integer.valueOf(-1));
	}

	protected void func_70037_a(NBTTagCompound compound) { }

	protected void func_70014_b(NBTTagCompound compound) { }

	private void setTarget(EntityLivingBase target) {
		// The id is written to synced data and the entity cached, so the server never needs a
		// lookup.
		this.field_70180_af.func_187227_b(TARGETID, Integer.valueOf(target.func_145782_y()));
		this.targetCached = target;
	}

	@Nullable
	public EntityLivingBase getTarget() {
		if (this.targetCached == null) {
			// If the id is -1 or the entity is not loaded, this yields null, and the tick then
			// despawns the bomb on the server or just returns on the client.
			Entity entity = this.field_70170_p.func_73045_a(((Integer)this.field_70180_af.func_187225_a(TARGETID)).intValue());
			this.targetCached = entity instanceof EntityLivingBase ? (EntityLivingBase)entity : null;
		}
		return this.targetCached;
	}

	public void activate() {
		// Only the first call acts, so the server call and the client call triggered by status
		// byte 101 each run once per side.
		if (this.activationTicks == 0) {
			this.activationTicks = 1;
			this.activationPosY = this.field_70163_u;
			if (!this.field_70170_p.field_72995_K) {
				// The server sends status byte 101, which func_70103_a routes to activate on
				// clients; the client branch then bursts 100 splash particles.
				this.field_70170_p.func_72960_a(this, (byte)101);
			} else {
				for (int i = 0; i < 100; i++) {
					Particles.spawnParticle(this.field_70170_p, Particles.Types.WATER_SPLASH,
							this.field_70165_t + (this.field_70146_Z.nextFloat() - 0.5F) * 0.6F,
							this.field_70163_u + (this.field_70146_Z.nextFloat() - 0.5F) * 1.0F,
							this.field_70161_v + (this.field_70146_Z.nextFloat() - 0.5F) * 0.6F,
							1, 0.0D, 0.0D, 0.0D,
							(this.field_70146_Z.nextFloat() - 0.5F) * 0.1F,
							(this.field_70146_Z.nextFloat() - 0.5F) * 0.1F,
							(this.field_70146_Z.nextFloat() - 0.5F) * 0.1F,
							new int[] {10 + this.field_70146_Z.nextInt(11), 0xB0801010});
				}
			}
		}
	}

	public boolean isActivated() { return this.activationTicks > 0; }

	public boolean hasDetonated() {
		// With growTime 100 and buildup 40, the explosion fires at tick 200 and this becomes true
		// at tick 201, causing the despawn on the following tick.
		return this.activationTicks > detonationTime() + detonationBuildup();
	}

	@Override
	public void func_70103_a(byte id) {
		if (id == 101) { this.activate(); }
		else { super.func_70103_a(id); }
	}

	public float getGrowProgress(float partialTicks) {
		// Reaches 1 after growTime + 10 ticks; e.g. growTime 100 and activationTicks 55 give 55 /
		// 110 = 0.5.
		return Math.min(((float)this.activationTicks + partialTicks) / ((float)this.growTime() + 10.0F), 1.0F);
	}

	@Override
	public void func_70071_h_() {
		EntityLivingBase target = this.getTarget();
		// A dead, missing or other-dimension target ends the bomb on the server; clients just skip
		// the tick.
		if (target == null || !target.func_70089_S() || target.field_71093_bK != this.field_71093_bK) {
			if (!this.field_70170_p.field_72995_K) { this.func_70106_y(); }
			return;
		}

		if (this.hasDetonated()) {
			// ── Detonated — despawn ───────────────────────────────────────
			if (!this.field_70170_p.field_72995_K) { this.func_70106_y(); }
		} else if (this.activationTicks > 0) {
			// ── Grow / hold phase ─────────────────────────────────────────
			double posy = this.activationPosY + (double)(this.getGrowProgress(0.0F) * 2.0F - target.field_70131_O * 0.5D);
			if (posy > this.field_70163_u) {
				this.func_70107_b(this.field_70165_t, posy, this.field_70161_v);
			}
			// The target is held with its mid-height at this entity, so it rises with it.
			target.func_70107_b(this.field_70165_t, this.field_70163_u - (double)(target.field_70131_O * 0.5F), this.field_70161_v);
			target.field_70143_R *= 0.5F;

			// Client visuals switch from charging to heartbeat here, and the server effect starts
			// ten ticks earlier.
			final int growEnd = this.growTime() - 10;

			if (this.field_70170_p.field_72995_K) {
				// ── Client particles and sounds ───────────────────────────
				if (this.activationTicks <= growEnd) {
					// The charge sound plays on ticks 5, 45, 85 and so on.
					if ((this.activationTicks % 40) == 5) {
						this.field_70170_p.func_184134_a(this.field_70165_t, this.field_70163_u, this.field_70161_v,
								(SoundEvent) SoundEvent.field_187505_a.func_82594_a(
										new ResourceLocation("narutomod:ground_charge")),
								SoundCategory.PLAYERS, 0.8F, this.field_70146_Z.nextFloat() * 0.4F + 0.7F, false);
					}
					for (int i = 0; i < 5; i++) {
						// Alpha fades from 255 toward 15 at growEnd; e.g. growEnd 90 and tick 45
						// give 255 - 120 = 135, shifted into the colour's top byte.
						int alpha = 255 - (int)((float)this.activationTicks / (float)(growEnd) * 240.0F);
						Particles.spawnParticle(this.field_70170_p, Particles.Types.EXPANDING_SPHERE,
								this.field_70165_t + (this.field_70146_Z.nextFloat() - 0.5F) * target.field_70130_N,
								this.field_70163_u + (this.field_70146_Z.nextFloat() - 0.5F) * target.field_70130_N,
								this.field_70161_v + (this.field_70146_Z.nextFloat() - 0.5F) * target.field_70130_N,
								1, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D,
								new int[] {this.activationTicks * 2 + 2, 0x28, alpha << 24,
										10 + this.field_70146_Z.nextInt(11)});
					}
				} else {
					if ((this.activationTicks % 20) == 0) {
						this.field_70170_p.func_184134_a(this.field_70165_t, this.field_70163_u, this.field_70161_v,
								(SoundEvent) SoundEvent.field_187505_a.func_82594_a(
										new ResourceLocation("narutomod:heartbeat")),
								SoundCategory.PLAYERS, 5.0F, 1.0F, false);
					}
				}
			} else {
				// ── Server: buildup effect + explosion scheduling ─────────
				if (this.activationTicks > growEnd - 10) {
					if (this.effectEntity == null) {
						// The effect's lifetime covers the rest of the wait plus the buildup: at
						// tick 81 with detonationTime 160 and buildup 40, 79 + 40 = 119 ticks,
						// ending on the explosion tick 200.
						int remainingTicks = this.detonationTime() - this.activationTicks;
						this.effectEntity = EntitySpecialEffect.spawn(this.field_70170_p,
								EntitySpecialEffect.Type.ROTATING_LINES_COLOR_END,
								0x80FF1000, 2.0F,
								remainingTicks + this.detonationBuildup(),
								this.field_70165_t, this.field_70163_u - 0.5D, this.field_70161_v);
						this.effectEntity.setRotate(0.0F);
						setEffectDensity(this.effectEntity, 40);
					} else {
						this.effectEntity.func_70107_b(this.field_70165_t, this.field_70163_u - 0.5D, this.field_70161_v);
						if (this.activationTicks >= this.detonationTime()) {
							float f = (float)(this.activationTicks - this.detonationTime())
							          / (float)this.detonationBuildup();
							// Over the buildup, radius grows from 2 to 12 and density from 40 to
							// 120; halfway (f = 0.5) gives radius 7 and density 80.
							setEffectRadius(this.effectEntity, 2.0F + 10.0F * f);
							setEffectDensity(this.effectEntity, 40 + (int)(80.0F * f));
							// Fires once, 15 ticks before the explosion; with buildup 40 that is
							// 25 ticks into it.
							if ((this.activationTicks - this.detonationTime()) == detonationBuildup() - 15) {
								Particles.spawnParticle(this.field_70170_p, Particles.Types.EXPANDING_SPHERE,
										this.field_70165_t, this.field_70163_u, this.field_70161_v, 1,
										0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D,
										new int[] {600, 15, 0x20FFFF00, 15, 240});
							}
						}
					}

					// ── Fire the actual sphere explosion ──────────────────
					if (this.activationTicks == this.detonationTime() + this.detonationBuildup()) {
						final int radius = detonationRadius();
						new EventSphericalExplosion(this.field_70170_p, null,
								MathHelper.func_76128_c(this.field_70165_t),
								MathHelper.func_76128_c(this.field_70163_u),
								MathHelper.func_76128_c(this.field_70161_v),
								radius, 0l) {
							@Override
							public void onTick(int tick, int currentRadius) {
								// Each explosion step damages every entity within the current
								// radius of this entity's position, then pushes all listed
								// entities except the target outward.
								ProcedureAoeCommand.set(this.world,
										EntityShinobiBloodExplode.this.field_70165_t,
										EntityShinobiBloodExplode.this.field_70163_u,
										EntityShinobiBloodExplode.this.field_70161_v,
										0.0D, currentRadius)
								        .damageEntities(
								        		ItemJutsu.causeJutsuDamage(
								        				EntityShinobiBloodExplode.this,
								        				target),
								        		detonationDamage());
								for (Entity entity : ProcedureAoeCommand.getInstance().getEntitiesList()) {
									if (entity != target) {
										ProcedureUtils.pushEntity(
												EntityShinobiBloodExplode.this,
												entity, radius, 1.25F);
									}
								}
								// The base onTick still runs after the extra damage and pushing.
								super.onTick(tick, currentRadius);
							}
						};
					}
				}
			}
			// Runs on both sides so client visuals and server scheduling stay on the same count.
			++this.activationTicks;
		} else {
			// ── Tracking phase — follow target until it loses enough health ──
			this.func_70107_b(target.field_70165_t,
					target.field_70163_u + (double)(target.field_70131_O * 0.5F),
					target.field_70161_v);
			// Only the server checks the trigger: a target created at 20 health activates once it
			// drops below 12.
			if (!this.field_70170_p.field_72995_K && target.func_110143_aJ() < this.targetHealth - 8.0F) {
				this.activate();
			}
		}
	}

	@Override
	public void func_70106_y() {
		super.func_70106_y();
		if (!this.field_70170_p.field_72995_K) {
			EntityLivingBase target = this.getTarget();
			// The keys are cleared only after a detonation; a bomb that despawns because its
			// target was lost leaves them on the target.
			if (target != null && this.hasDetonated()) {
				target.getEntityData().func_82580_o(INFUSED_KEY + "Most");
				target.getEntityData().func_82580_o(INFUSED_KEY + "Least");
			}
		}
	}

	// ── Reflection helpers for non-public EntitySpecialEffect setters ──────────

	private static void setEffectRadius(EntitySpecialEffect.EntityCustom effect, float radius) {
		try {
			// getDeclaredMethod searches only the effect's own runtime class, and any exception is
			// swallowed, leaving the effect's radius unchanged.
			Method m = effect.getClass().getDeclaredMethod("setRadius", float.class);
			m.setAccessible(true);
			m.invoke(effect, radius);
		} catch (Exception ignored) { }
	}

	private static void setEffectDensity(EntitySpecialEffect.EntityCustom effect, int density) {
		try {
			// Same lookup for the density setter; if it fails, the effect keeps its previous
			// density.
			Method m = effect.getClass().getDeclaredMethod("setDensity", int.class);
			m.setAccessible(true);
			m.invoke(effect, density);
		} catch (Exception ignored) { }
	}
}
