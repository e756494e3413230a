/*
 * A summoned melee companion tied to a player, whose entity id is kept in a synced data parameter.
 * On the server it ends itself in four cases: the owner is missing or dead, the 1200-tick lifespan
 * runs out, the owner's chakra cannot pay the upkeep charged every 20 ticks, or it strays more
 * than 48 units away. Otherwise, when it has no target, it takes the owner's attacker as its
 * target or else walks toward the owner once it is more than 3 units away. Its AI tasks cover
 * swimming, melee, wandering, watching players and targeting hostile mobs. Its save hooks return
 * false or do nothing, so lifespan and owner are never stored.
 */
package com.velralio.shinobiaddon.entity.flute;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityCreature;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.EntityAIAttackMelee;
import net.minecraft.entity.ai.EntityAIHurtByTarget;
import net.minecraft.entity.ai.EntityAILookIdle;
import net.minecraft.entity.ai.EntityAINearestAttackableTarget;
import net.minecraft.entity.ai.EntityAISwimming;
import net.minecraft.entity.ai.EntityAIWander;
import net.minecraft.entity.ai.EntityAIWatchClosest;
import net.minecraft.entity.monster.EntityMob;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.SoundEvents;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.util.DamageSource;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.narutomod.Chakra;

public class EntityDoki extends EntityCreature {

	/**
	 * This holds the owner's entity id, with -1 meaning no owner. Because it is a data parameter,
	 * clients can also read it through getOwnerId.
	 */
	private static final DataParameter<Integer> OWNER_ID = EntityDataManager.func_187226_a(EntityDoki.class, DataSerializers.field_187192_b);

	/**
	 * The countdown only runs on server ticks where the owner is present. The entity ends on the
	 * tick the counter reaches zero.
	 */
	private static final int MAX_LIFESPAN = 1200;
	/**
	 * This is charged once per 20 ticks. Over a full lifespan that comes to about 60 charges,
	 * roughly 90 chakra.
	 */
	private static final double CHAKRA_UPKEEP = 1.5;
	/**
	 * Compared with a squared distance, so this is 48 units, which avoids a square root on every
	 * tick.
	 */
	private static final double MAX_FOLLOW_SQ = 48.0 * 48.0;

	private int lifeTicks = MAX_LIFESPAN;
	/**
	 * Lookup through the world is skipped while the cached player is alive. When the cache fails,
	 * getOwner refills it from the synced id.
	 */
	private EntityPlayer ownerCache;

	public EntityDoki(World worldIn) {
		super(worldIn);
		this.func_70105_a(0.6F, 1.8F);
		this.field_70138_W = 1.0F;
		this.field_70178_ae = true;
	}

	public EntityDoki(World worldIn, EntityPlayer owner) {
		this(worldIn);
		// The id goes into the data parameter registered in the init override, and that
		// registration must come before this set.
		this.field_70180_af.func_187227_b(OWNER_ID, owner.func_145782_y());
		this.ownerCache = owner;
	}

	@Override
	protected void func_70088_a() {
		super.func_70088_a();
		// -1 is the default until the owner constructor overwrites it, so a Doki built from the
		// world alone has no owner and ends on its first server tick.
		this.field_70180_af.func_187214_a(OWNER_ID, -1);
	}

	public int getOwnerId() {
		return this.field_70180_af.func_187225_a(OWNER_ID);
	}

	/**
	 * This returns the cache when it is alive. Otherwise it looks up the stored id in this world
	 * and returns null for -1, for a missing entity or for a non-player.
	 */
	private EntityPlayer getOwner() {
		if (this.ownerCache != null && this.ownerCache.func_70089_S()) return this.ownerCache;
		int id = this.getOwnerId();
		if (id == -1) return null;
		Entity e = this.field_70170_p.func_73045_a(id);
		if (e instanceof EntityPlayer) {
			this.ownerCache = (EntityPlayer) e;
			return this.ownerCache;
		}
		return null;
	}

	@Override
	protected void func_184651_r() {
		// Lower numbers run first. Swimming comes before melee, and among target tasks, striking
		// back at an attacker comes before hunting the nearest mob.
		this.field_70714_bg.func_75776_a(0, new EntityAISwimming(this));
		this.field_70714_bg.func_75776_a(1, new EntityAIAttackMelee(this, 1.2D, false));
		this.field_70714_bg.func_75776_a(3, new EntityAIWander(this, 0.8D));
		this.field_70714_bg.func_75776_a(4, new EntityAIWatchClosest(this, EntityPlayer.class, 8.0F));
		this.field_70714_bg.func_75776_a(5, new EntityAILookIdle(this));
		this.field_70715_bh.func_75776_a(1, new EntityAIHurtByTarget(this, false));
		this.field_70715_bh.func_75776_a(2, new EntityAINearestAttackableTarget<>(this, EntityMob.class, true));
	}

	@Override
	protected void func_110147_ax() {
		super.func_110147_ax();
		// A plain creature has no attack damage attribute until it is registered here.
		this.func_110140_aT().func_111150_b(SharedMonsterAttributes.field_111264_e);
		this.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(40.0D);
		this.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111128_a(6.0D);
		this.func_110148_a(SharedMonsterAttributes.field_111263_d).func_111128_a(0.3D);
		this.func_110148_a(SharedMonsterAttributes.field_111265_b).func_111128_a(32.0D);
		this.func_110148_a(SharedMonsterAttributes.field_188791_g).func_111128_a(4.0D);
		this.func_110148_a(SharedMonsterAttributes.field_111266_c).func_111128_a(0.4D);
	}

	@Override
	public boolean func_70652_k(Entity target) {
		// The creature base deals no melee damage, so the swing hits with the attack damage attribute.
		super.func_70652_k(target);
		// The attribute is read on every swing, so changes to the attribute apply to the very next
		// hit.
		float damage = (float) this.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111126_e();
		return target.func_70097_a(DamageSource.func_76358_a(this), damage);
	}

	@Override
	public void func_70071_h_() {
		super.func_70071_h_();
		// All owner checks, upkeep and movement happen only on the server.
		if (this.field_70170_p.field_72995_K) return;

		EntityPlayer owner = this.getOwner();
		if (owner == null || !owner.func_70089_S()) {
			this.func_70106_y();
			return;
		}

		// The countdown is only reached when the owner is present, so ticks where the owner check
		// fails never count down.
		this.lifeTicks--;
		if (this.lifeTicks <= 0) {
			owner.func_146105_b(new TextComponentString(
					TextFormatting.DARK_GRAY + "The Doki fades back into the shadows..."), true);
			this.func_70106_y();
			return;
		}

		// Drain chakra
		if (this.field_70173_aa % 20 == 0) {
			Chakra.Pathway cp = Chakra.pathway(owner);
			// The amount is checked before consuming, so the upkeep never takes the owner below
			// zero; an amount of exactly 1.5 is still accepted.
			if (cp.getAmount() < CHAKRA_UPKEEP) {
				owner.func_146105_b(new TextComponentString(
						TextFormatting.RED + "The Doki vanishes \u2014 chakra exhausted."), true);
				this.func_70106_y();
				return;
			}
			cp.consume(CHAKRA_UPKEEP);
		}

		// Despawn if too far from owner
		if (this.func_70068_e(owner) > MAX_FOLLOW_SQ) {
			this.func_70106_y();
			return;
		}

		// Retarget owner's attacker
		if (this.func_70638_az() == null) {
			// The id comparison stops the Doki from targeting itself when the owner's last
			// attacker was this Doki.
			EntityLivingBase revenge = owner.func_70643_av();
			if (revenge != null && revenge.func_70089_S()
					&& revenge.func_145782_y() != this.func_145782_y()) {
				this.func_70624_b(revenge);
			}
		}

		// Move mode: if no attack target and too far from owner, navigate toward it
		if (this.func_70638_az() == null) {
			double distSq = this.func_70068_e(owner);
			// 9.0 is 3 squared, so it follows only when more than 3 units from the owner and idles
			// closer than that.
			if (distSq > 9.0) {
				this.func_70661_as().func_75497_a(owner, 1.1D);
			}
		}

		// Refresh position and bounding box
		this.func_70107_b(this.field_70165_t, this.field_70163_u, this.field_70161_v);
	}

	@Override
	protected SoundEvent func_184639_G() { return SoundEvents.field_187925_gy; }

	@Override
	protected SoundEvent func_184601_bQ(DamageSource source) { return SoundEvents.field_187851_gB; }

	@Override
	protected SoundEvent func_184615_bR() { return SoundEvents.field_187849_gA; }

	@Override
	protected float func_70599_aP() { return 0.6F; }

	@Override
	protected boolean func_146066_aG() { return false; }

	@Override
	protected void func_70628_a(boolean wasRecentlyHit, int lootingModifier) {}

	@Override
	protected void func_82160_b(boolean wasRecentlyHit, int lootingModifier) {}

	/**
	 * Both boolean save hooks return false and the NBT methods below are empty, so a Doki is never
	 * written out and lifeTicks is not stored.
	 */
	@Override
	public boolean func_184198_c(NBTTagCompound compound) { return false; }

	@Override
	public boolean func_70039_c(NBTTagCompound compound) { return false; }

	@Override
	public void func_70037_a(NBTTagCompound compound) {}

	@Override
	public void func_70014_b(NBTTagCompound compound) {}
}
