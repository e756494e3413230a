/*
 * Holds a living victim at the cross's position for a set number of ticks. The victim is synced to
 * clients by entity ID through VICTIM_ID and saved by UUID. The update resolves the victim from
 * whichever is available, pins it in place each tick, and makes it invisible and invulnerable.
 * cleanupVictim() undoes those flags whenever the cross is removed.
 */
package com.velralio.shinobiaddon.entity.dojutsu;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

import java.util.UUID;

public class EntityTsukuyomiCross extends Entity {
	/**
	 * VICTIM_ID of -1 means no victim is known; a DURATION of 0 means no time limit.
	 */
	private static final DataParameter<Integer> VICTIM_ID = EntityDataManager.<Integer>func_187226_a(EntityTsukuyomiCross.class, DataSerializers.field_187192_b);
	private static final DataParameter<Integer> DURATION = EntityDataManager.<Integer>func_187226_a(EntityTsukuyomiCross.class, DataSerializers.field_187192_b);
	
	private EntityLivingBase victim;
	/**
	 * Set only when loading from save; crosses built from a victim hold the reference instead.
	 */
	private UUID victimUUID;
	private int ticksLived;
	
	/**
	 * 2 wide and 4 tall, fire immune and invulnerable, so it cannot be destroyed while it holds a
	 * victim.
	 */
	public EntityTsukuyomiCross(World worldIn) {
		super(worldIn);
		this.func_70105_a(2.0F, 4.0F);
		this.field_70178_ae = true;
		this.ticksLived = 0;
		this.func_184224_h(true);
	}
	
	public EntityLivingBase getVictim() {
		return this.victim;
	}
	
	/**
	 * Only the duration and position are set here; the victim's ID is published on the first
	 * update.
	 */
	public EntityTsukuyomiCross(World worldIn, EntityLivingBase victim, int duration) {
		this(worldIn);
		this.victim = victim;
		this.ticksLived = 0;
		this.field_70180_af.func_187227_b(DURATION, duration);
		this.func_70107_b(victim.field_70165_t, victim.field_70163_u, victim.field_70161_v);
	}

	@Override
	protected void func_70088_a() {
		this.field_70180_af.func_187214_a(VICTIM_ID, -1);
		this.field_70180_af.func_187214_a(DURATION, 0);
	}
	
	@Override
	public void func_70030_z() {
		super.func_70030_z();
		
		// Runs inside super.func_70071_h_() before the lookup, so on the first tick the victim's
		// ID reaches the data manager and, through it, the clients.
		if (this.victim != null && this.ticksLived == 0) {
			this.field_70180_af.func_187227_b(VICTIM_ID, this.victim.func_145782_y());
		}
	}
	
	public void setDuration(int duration) {
		this.field_70180_af.func_187227_b(DURATION, duration);
	}

	@Override
	public void func_70071_h_() {
		super.func_70071_h_();
		
		int duration = this.field_70180_af.<Integer>func_187225_a(DURATION).intValue();
		
		// On the client only the ID is known, and after loading only the UUID, so the victim is
		// looked up each tick until found.
		if (this.victim == null) {
			int entityId = this.field_70180_af.<Integer>func_187225_a(VICTIM_ID).intValue();
			if (entityId != -1) {
				Entity entity = this.field_70170_p.func_73045_a(entityId);
				if (entity instanceof EntityLivingBase) {
					this.victim = (EntityLivingBase) entity;
				}
			} else if (this.victimUUID != null && this.field_70170_p instanceof WorldServer) {
				Entity entity = ((WorldServer) this.field_70170_p).func_175733_a(this.victimUUID);
				if (entity instanceof EntityLivingBase) {
					this.victim = (EntityLivingBase) entity;
					this.field_70180_af.func_187227_b(VICTIM_ID, entity.func_145782_y());
				}
			}
		}
		
		// A cross whose victim cannot be found is removed on the first update where ticksLived
		// exceeds 20, that is, the 21st.
		if (this.victim == null) {
			if (this.ticksLived > 20) {
				this.func_70106_y();
				return;
			}
		} else if (!this.victim.func_70089_S() || this.victim.field_70128_L) {
			cleanupVictim();
			this.func_70106_y();
			return;
		}
		
		// The victim is moved to the cross, stopped and given level pitch on every tick, so it
		// cannot leave or turn away.
		if (this.victim != null && this.victim.func_70089_S()) {
			this.victim.func_70107_b(this.field_70165_t, this.field_70163_u, this.field_70161_v);
			this.victim.field_70159_w = 0.0D;
			this.victim.field_70181_x = 0.0D;
			this.victim.field_70179_y = 0.0D;
			this.victim.field_70177_z = this.field_70177_z;
			this.victim.field_70125_A = 0.0F;
			this.victim.func_82142_c(true);
			this.victim.func_184224_h(true);
		}
		
		this.ticksLived++;
		
		// With duration 100, ticksLived reaches 100 on the 100th update and the cross is removed;
		// a duration of 0 never ends this way.
		if (this.ticksLived >= duration && duration > 0) {
			cleanupVictim();
			this.func_70106_y();
		}
	}
	
	/**
	 * This can run twice on one removal (once directly, then again from setDead), which is
	 * harmless because it only sets values to false. It clears the flags regardless of what they
	 * were before the trap.
	 */
	private void cleanupVictim() {
		if (this.victim != null) {
			this.victim.func_82142_c(false);
			this.victim.func_184224_h(false);
			this.victim.getEntityData().func_74757_a("tsukuyomi_trapped", false);
		}
	}
	
	@Override
	public void func_70106_y() {
		cleanupVictim();
		super.func_70106_y();
	}

	@Override
	protected void func_70037_a(NBTTagCompound compound) {
		this.field_70180_af.func_187227_b(DURATION, compound.func_74762_e("Duration"));
		// Entity IDs are assigned per session, so the victim is found again by UUID. If it no
		// longer resolves, the null-victim branch above removes the cross.
		this.ticksLived = compound.func_74762_e("TicksLived");
		// The saved "VictimID" is not read back; resetting it to -1 sends the update down the UUID
		// branch.
		this.field_70180_af.func_187227_b(VICTIM_ID, -1);
		if (compound.func_186855_b("VictimUUID")) {
			this.victimUUID = compound.func_186857_a("VictimUUID");
		}
	}

	@Override
	protected void func_70014_b(NBTTagCompound compound) {
		compound.func_74768_a("Duration", this.field_70180_af.<Integer>func_187225_a(DURATION).intValue());
		compound.func_74768_a("TicksLived", this.ticksLived);
		compound.func_74768_a("VictimID", this.field_70180_af.<Integer>func_187225_a(VICTIM_ID).intValue());
		// The live victim's UUID is preferred, since crosses built from a victim never set
		// victimUUID.
		if (this.victim != null) {
			compound.func_186854_a("VictimUUID", this.victim.func_110124_au());
		} else if (this.victimUUID != null) {
			compound.func_186854_a("VictimUUID", this.victimUUID);
		}
	}
}
