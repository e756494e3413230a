/*
 * A chakra-mode entity stays on its user's position and, on the server, keeps combat potion buffs
 * renewed while draining chakra at a set rate. It removes itself when the user is missing or dead,
 * when a base-mod raiton chakra mode entity overlaps the user, or when a drain fails. In the last
 * two cases a player user gets a message. Particles and a spark sound run on their own tick
 * intervals. Every server-side removal puts the source item on a cooldown that grows with how long
 * the mode was active, and getActive finds the instance bound to a given entity.
 */
package com.velralio.shinobiaddon.entity.blacklightning;

import com.velralio.shinobiaddon.config.BlackLightningConfig;
import com.velralio.shinobiaddon.sound.ShinobiAddonSounds;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.Chakra;
import net.narutomod.Particles;
import net.narutomod.entity.EntityLightningArc;
import net.narutomod.item.ItemJutsu;

public class EntityBlackLightningChakraMode extends Entity implements ItemJutsu.IJutsu {
		private EntityLivingBase user;
		/**
		 * The item that started the mode; it receives the cooldown on removal.
		 */
		private ItemStack source;
		private float modifier;

		public EntityBlackLightningChakraMode(World world) {
				super(world);
				// A tiny hitbox, since the entity always sits on its user.
				this.func_70105_a(0.01f, 0.01f);
		}

		public EntityBlackLightningChakraMode(EntityLivingBase user, ItemStack src) {
				this(user.field_70170_p);
				this.user = user;
				this.source = src;
				// Taken from the item when it is an ItemJutsu.Base; any other item gives 1.0.
				this.modifier = src.func_77973_b() instanceof ItemJutsu.Base
						? ((ItemJutsu.Base) src.func_77973_b()).getModifier(src, user) : 1.0f;
				this.func_70107_b(user.field_70165_t, user.field_70163_u, user.field_70161_v);
		}

		@Override
		protected void func_70088_a() {
		}

		@Override
		public ItemJutsu.JutsuEnum.Type getJutsuType() {
				return ItemJutsu.JutsuEnum.Type.RAITON;
		}

		public EntityLivingBase getUser() {
				return this.user;
		}

		@Override
		public void func_70071_h_() {
				super.func_70071_h_();
				// Runs on both sides, and instances made with the world-only constructor have no
				// user.
				if (this.user == null || !this.user.func_70089_S()) {
						this.func_70106_y();
						return;
				}
				this.func_70107_b(this.user.field_70165_t, this.user.field_70163_u, this.user.field_70161_v);
				if (!this.field_70170_p.field_72995_K) {
						// Checked every server tick before draining, so a conflict ends the mode
						// without taking chakra that tick.
						if (this.hasConflictingChakraMode()) {
								if (this.user instanceof EntityPlayer) {
										((EntityPlayer) this.user).func_146105_b(
												new TextComponentString(TextFormatting.RED + "Cannot use Black Lightning while other Chakra Modes are active!"), true);
								}
								this.func_70106_y();
								return;
						}

						int drainInterval = BlackLightningConfig.blChakraMode_drainIntervalTicks;
						// drainInterval must be non-zero, since it is the modulus here.
						if (this.field_70173_aa % drainInterval == 0) {
								Chakra.Pathway cp = Chakra.pathway(this.user);
								// The cost is configured per second, so each drain takes cost ×
								// interval / 20. Example: 10 per second and a 5-tick interval
								// drain 2.5 every 5 ticks.
								double drainAmount = BlackLightningConfig.blChakraMode_chakraCostPerSecond * drainInterval / 20.0;
								if (!cp.consume(drainAmount)) {
										if (this.user instanceof EntityPlayer) {
												((EntityPlayer) this.user).func_146105_b(
														new TextComponentString(TextFormatting.BLUE + "Black Lightning deactivated - Out of chakra!"), true);
										}
										this.func_70106_y();
										return;
								}
								// Buffs are renewed only after a successful drain, so they stay
								// unbroken only if buffDurationTicks is at least the drain
								// interval.
								this.applyBlackLightningEffects(cp);
						}

						if (this.field_70170_p instanceof WorldServer && this.field_70173_aa % BlackLightningConfig.blChakraMode_particleIntervalTicks == 0) {
								this.spawnBlackLightningParticles();
						}

						// play sound effects periodically
						if (this.field_70173_aa % BlackLightningConfig.blChakraMode_soundIntervalTicks == 0) {
								// Volume 0.2 with a random pitch in [0.3, 0.9), played at the
								// user's position with no player excluded.
								this.field_70170_p.func_184148_a(null, this.user.field_70165_t, this.user.field_70163_u, this.user.field_70161_v, ShinobiAddonSounds.ELECTRICITY_SPARK,
										SoundCategory.PLAYERS, 0.2F, 0.3F + this.user.func_70681_au().nextFloat() * 0.6F);
						}
				}
		}

		private void applyBlackLightningEffects(Chakra.Pathway cp) {
				int chakraBonus = 0;
				// With scaling off the bonus stays 0, and strength uses only the base amplifier.
				if (BlackLightningConfig.blChakraMode_enableChakraScaling) {
						chakraBonus = this.calculateChakraStrengthBonus(cp);
				}
				// add chakra strength bonus to base level for extra damage
				int totalStrength = BlackLightningConfig.blChakraMode_baseStrengthAmplifier + chakraBonus;
				int duration = BlackLightningConfig.blChakraMode_buffDurationTicks;
				// The final two false flags make each effect non-ambient and hide its particles.
				this.user.func_70690_d(new PotionEffect(MobEffects.field_76420_g, duration, totalStrength, false, false));
				this.user.func_70690_d(new PotionEffect(MobEffects.field_76424_c, duration, BlackLightningConfig.blChakraMode_speedAmplifier, false, false));
				this.user.func_70690_d(new PotionEffect(MobEffects.field_76430_j, duration, BlackLightningConfig.blChakraMode_jumpBoostAmplifier, false, false));
				this.user.func_70690_d(new PotionEffect(MobEffects.field_76422_e, duration, BlackLightningConfig.blChakraMode_hasteAmplifier, false, false));
				this.user.func_70690_d(new PotionEffect(MobEffects.field_76429_m, duration, BlackLightningConfig.blChakraMode_resistanceAmplifier, false, false));
		}

		private int calculateChakraStrengthBonus(Chakra.Pathway chakra) {
				// scale strength level based on current chakra amount
				float divisor = BlackLightningConfig.blChakraMode_chakraScaleDivisor;
				int minBonus = BlackLightningConfig.blChakraMode_chakraScaleMinBonus;
				// Example: 400 chakra has a root of 20, and divisor 5 gives 4; with minBonus 1 the
				// method returns 3. Any scaled root below minBonus returns 0, so the bonus is
				// never negative.
				int bonus = Math.max((int) (MathHelper.func_76129_c((float) chakra.getAmount()) / divisor), minBonus);
				return bonus - minBonus;
		}

		@Nullable
		public static EntityBlackLightningChakraMode getActive(EntityLivingBase entity) {
				if (entity == null || entity.field_70170_p == null) {
						return null;
				}
				// Scans every loaded instance in the entity's world and returns the first bound to
				// that exact entity, or null if there is none.
				List<EntityBlackLightningChakraMode> list = entity.field_70170_p.func_175644_a(EntityBlackLightningChakraMode.class, e -> e.getUser() == entity);
				return list.isEmpty() ? null : list.get(0);
		}

		// compatibility with the base mod's raiton chakra mode

		private boolean hasConflictingChakraMode() {
				// Looks at the user's box grown by 0.1, excluding the user; this entity sits in
				// that box too, hence the identity check below.
				List<Entity> entityList = this.field_70170_p.func_72839_b(this.user, this.user.func_174813_aQ().func_186662_g(0.1));
				for (Entity entity : entityList) {
						// Matches the base mod's class by its name, so no compile-time link to
						// that class is needed.
						if (entity != this && entity.getClass().getName().equals("net.narutomod.item.ItemRaiton$EntityChakraMode")) {
								return true;
						}
				}
				return false;
		}

		private void spawnBlackLightningParticles() {
				double userHeight = this.user.field_70131_O;
				double userWidth = this.user.field_70130_N;
				// One arc at a random height along the user's body, spread by a Gaussian 0.3
				// sideways.
				EntityLightningArc.spawnAsParticle(this.field_70170_p,
						this.user.field_70165_t + this.user.func_70681_au().nextGaussian() * 0.3,
						this.user.field_70163_u + this.user.func_70681_au().nextDouble() * userHeight,
						this.user.field_70161_v + this.user.func_70681_au().nextGaussian() * 0.3,
						1.5, 0.0, 0.15, 0, BlackLightningConfig.blChakraMode_arcColor);

				// Three smoke puffs on a ring of half the user's width, each at a random height.
				for (int i = 0; i < 3; i++) {
						double angle = this.user.func_70681_au().nextDouble() * Math.PI * 2;
						double radius = userWidth * 0.5;
						double xOffset = Math.cos(angle) * radius;
						double zOffset = Math.sin(angle) * radius;
						double yOffset = this.user.func_70681_au().nextDouble() * userHeight;

						Particles.spawnParticle(this.field_70170_p, Particles.Types.SMOKE,
								this.user.field_70165_t + xOffset, this.user.field_70163_u + yOffset, this.user.field_70161_v + zOffset,
								15, 0.4D, 0.0D, 0.4D, 0.0D, 0.2D, 0.0D, new int[] {0x2020124D, 5, 0, 0, this.user.func_145782_y()});
				}

				// Two drifting puffs whose offsets run from −0.4 to 0.6 of the width, with motion
				// scaled the same way by 0.1.
				for (int i = 0; i < 2; i++) {
						double xOffset = (this.user.func_70681_au().nextDouble() - 0.4D) * userWidth;
						double yOffset = this.user.func_70681_au().nextDouble() * userHeight;
						double zOffset = (this.user.func_70681_au().nextDouble() - 0.4D) * userWidth;

						Particles.spawnParticle(this.field_70170_p, Particles.Types.SMOKE,
								this.user.field_70165_t + xOffset, this.user.field_70163_u + yOffset, this.user.field_70161_v + zOffset,
								5, 0.2D, 0.2D, 0.2D,
								(this.user.func_70681_au().nextDouble() - 0.4D) * 0.1D,
								this.user.func_70681_au().nextDouble() * 0.1D,
								(this.user.func_70681_au().nextDouble() - 0.4D) * 0.1D, new int[] {0x40200030, 10, 0, 0, this.user.func_145782_y()});
				}
		}

		@Override
		public void func_70106_y() {
				// Removal happens first. The cooldown below then applies to a player on every
				// server-side end: missing or dead user, conflict, or empty chakra.
				super.func_70106_y();
				if (!this.field_70170_p.field_72995_K && this.source != null && this.user instanceof EntityPlayer) {
						// Integer division counts whole seconds, so 59 ticks count as 2. Example:
						// 600 ticks is 30 s × cooldownPerSecondActive, capped at maxCooldownTicks.
						long duration = this.field_70173_aa / 20;
						int cooldown = (int) Math.min(duration * BlackLightningConfig.blChakraMode_cooldownPerSecondActive, BlackLightningConfig.blChakraMode_maxCooldownTicks);
						((EntityPlayer) this.user).func_184811_cZ().func_185145_a(this.source.func_77973_b(), cooldown);
				}
		}

		/**
		 * Nothing is read or written, so user, source and modifier exist only in memory.
		 */
		@Override
		protected void func_70037_a(NBTTagCompound compound) {
		}

		@Override
		protected void func_70014_b(NBTTagCompound compound) {
		}
}
