/*
 * A tiny, short-lived entity that plays a fixed nine-note melody on the server from its own
 * position. It plays one note every 5 ticks and ends on the tick the last note plays. The caster
 * constructor places it one unit above the caster. Its save hooks return false or do nothing, so
 * an unfinished melody is not kept.
 */
package com.velralio.shinobiaddon.entity.flute;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.init.SoundEvents;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.SoundCategory;
import net.minecraft.world.World;

public class EntityFluteNotes extends Entity {

	// Pitch multipliers for each note of the melody
	private static final float[] MELODY = {1.0f, 1.122f, 1.26f, 1.122f, 1.0f, 0.944f, 0.841f, 0.749f, 0.841f};
	/**
	 * This is the spacing between notes in ticks. With nine notes, the melody spans ages 1 through
	 * 41.
	 */
	private static final int TICK_INTERVAL = 5;

	private int noteIndex = 0;

	public EntityFluteNotes(World world) {
		super(world);
		this.func_70105_a(0.01F, 0.01F);
		this.field_70145_X = true;
		this.field_70178_ae = true;
	}

	public EntityFluteNotes(World world, EntityLivingBase caster) {
		this(world);
		this.func_70107_b(caster.field_70165_t, caster.field_70163_u + 1.0, caster.field_70161_v);
	}

	@Override
	protected void func_70088_a() {}

	@Override
	public void func_70071_h_() {
		super.func_70071_h_();
		if (this.field_70170_p.field_72995_K) return;

		// The offset of 1 plays the first note at age 1 instead of waiting a full interval. The
		// index check stops any note past the end of MELODY.
		if ((this.field_70173_aa - 1) % TICK_INTERVAL == 0 && this.noteIndex < MELODY.length) {
			this.field_70170_p.func_184148_a(null, this.field_70165_t, this.field_70163_u, this.field_70161_v,
					SoundEvents.field_193809_ey, SoundCategory.PLAYERS, 1.2F, MELODY[this.noteIndex]);
			this.noteIndex++;
		}

		// This is checked on the same tick as the ninth note, so the entity ends as soon as that
		// note has played.
		if (this.noteIndex >= MELODY.length) {
			this.func_70106_y();
		}
	}

	@Override
	public boolean func_70067_L() { return false; }

	@Override
	public boolean func_70104_M() { return false; }

	@Override
	public boolean func_184198_c(NBTTagCompound nbt) { return false; }

	@Override
	public boolean func_70039_c(NBTTagCompound nbt) { return false; }

	@Override
	protected void func_70037_a(NBTTagCompound nbt) {}

	@Override
	protected void func_70014_b(NBTTagCompound nbt) {}
}
