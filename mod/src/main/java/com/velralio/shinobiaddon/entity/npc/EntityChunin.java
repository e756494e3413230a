package com.velralio.shinobiaddon.entity.npc;

import com.velralio.shinobiaddon.entity.EntityNinjaNPCBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.EntityAIAttackMelee;
import net.minecraft.entity.ai.EntityAIHurtByTarget;
import net.minecraft.entity.ai.EntityAISwimming;
import net.minecraft.entity.ai.EntityAIWander;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;
import net.narutomod.item.ItemDoton;
import net.narutomod.item.ItemFuton;
import net.narutomod.item.ItemJutsu;
import net.narutomod.item.ItemKaton;
import net.narutomod.item.ItemRaiton;
import net.narutomod.item.ItemSuiton;

/**
 * Chunin NPC.
 * 100 HP, 900 chakra, 5 base ATK, can be hurt.
 * 3 random ninjutsu from the shared pool, casting one every 4.5 seconds.
 */
public class EntityChunin extends EntityNinjaNPCBase {

	/**
	 * Pool of jutsu Chuunins can draw from at spawn time. Order is arbitrary;
	 * individual Chuunins pick a random subset of size {@link #ASSIGNED_JUTSU_COUNT}.
	 */
	private static final ItemJutsu.JutsuEnum[] JUTSU_POOL = {
			ItemKaton.GREATFIREBALL,
			ItemKaton.GREATFLAME,
			ItemSuiton.WATERBULLET,
			ItemSuiton.WATERBOMB,
			ItemDoton.SPEARS,
			ItemFuton.BIGBLOW,
			ItemRaiton.CHASINGDOG
	};

	/**
	 * How many jutsu each Chuunin knows. With a pool of 7 this gives 35 possible
	 * 3-combinations per Chuunin.
	 */
	private static final int ASSIGNED_JUTSU_COUNT = 3;
	private static final int JUTSU_INTERVAL_TICKS = 90;   // 4.5 s between casts
	private static final int JUTSU_RANGE = 18;

	/** Chance each Chuunin rolls for a Dojutsu or Kekkei Genkai at spawn. */
	private static final double DOJUTSU_CHANCE = 0.035;
	private static final double KG_CHANCE = 0.09;

	/** Cadence, range and chakra cost of the periodic dojutsu ability. */
	private static final int DOJUTSU_INTERVAL_TICKS = 110;
	private static final int DOJUTSU_RANGE = 16;
	private static final double DOJUTSU_CHAKRA_COST = 80;

	/** Which entries of {@link #JUTSU_POOL} this Chuunin chose to learn. */
	private final int[] assignedJutsuIndices = new int[ASSIGNED_JUTSU_COUNT];

	/** Rotating cursor so each cast fires the next assigned jutsu in order. */
	private int nextJutsuSlot = 0;

	public EntityChunin(World world) {
		super(world, 0.6f, 1.8f);

		// Shuffle-pick ASSIGNED_JUTSU_COUNT distinct indices out of the pool.
		List<Integer> indices = new ArrayList<Integer>();
		// Shuffle-then-take gives distinct indices; the pool must hold at least
		// ASSIGNED_JUTSU_COUNT entries or get(i) throws.
		for (int i = 0; i < JUTSU_POOL.length; i++) indices.add(Integer.valueOf(i));
		// Also runs when a saved Chunin is recreated; readEntityFromNBT then overwrites these
		// picks.
		Collections.shuffle(indices, world.field_73012_v);
		for (int i = 0; i < ASSIGNED_JUTSU_COUNT; i++) {
			assignedJutsuIndices[i] = indices.get(i).intValue();
		}

		// Roll for Dojutsu or Kekkei Genkai at spawn
		rollOptionalKgOrDojutsu(world.field_73012_v, DOJUTSU_CHANCE, KG_CHANCE);
	}

	// ---- Abstract config ----------------------------------------

	@Override
	protected NinjaOutfit[] getVillageOutfitPool() { return GREAT_VILLAGE_OUTFITS; }

	@Override protected String getRankName() { return "Chunin"; }
	@Override protected boolean supportsRivalTargeting() { return true; }
	@Override protected Item[] getWeaponPool() { return BASIC_WEAPON_POOL; }
	@Override protected double getBaseHealth() { return 100; }
	@Override protected double getBaseMaxChakra() { return 900; }
	@Override protected boolean isInvincible() { return false; }
	@Override protected double getBaseAttackDamage() { return 5; }
	@Override protected double getBaseMoveSpeed() { return 0.34; }

	/** Sets the follow range to 26 blocks. */
	@Override
	protected void applyNinjaAttributes() {
		func_110148_a(SharedMonsterAttributes.field_111265_b).func_111128_a(26);
	}

	// ---- AI registration ----------------------------------------

	/**
	 * Melee AI: swim, chase, wander, retaliate. Jutsu casting is driven
	 * directly in {@link #onNinjaUpdate} on a fixed cadence rather than
	 * through a Goal.
	 */
	@Override
	protected void initNinjaAI() {
		// Lower numbers run first: swimming outranks melee, melee outranks wandering.
		this.field_70714_bg.func_75776_a(0, new EntityAISwimming(this));
		this.field_70714_bg.func_75776_a(3, new EntityAIAttackMelee(this, 1.2D, false));
		this.field_70714_bg.func_75776_a(4, new EntityAIWander(this, 1.0D));
		this.field_70715_bh.func_75776_a(1, new EntityAIHurtByTarget(this, false));
	}

	// ---- Combat tick --------------------------------------------

	@Override
	protected void onNinjaUpdate() {
		EntityLivingBase target = this.func_70638_az();
		// Without an attack target neither the dojutsu nor the jutsu rotation runs.
		if (target == null) return;

		// Periodic dojutsu ability; skips the jutsu rotation this tick when it fires
		if (this.field_70173_aa % DOJUTSU_INTERVAL_TICKS == 0
				&& this.func_70032_d(target) <= DOJUTSU_RANGE) {
			if (tryCastDojutsuAbility(target, DOJUTSU_CHAKRA_COST, DOJUTSU_INTERVAL_TICKS)) return;
		}

		if (this.field_70173_aa % JUTSU_INTERVAL_TICKS != 0) return;
		if (this.func_70032_d(target) > JUTSU_RANGE) return;

		// Default: round-robin through the 3 assigned jutsu. If the Chuunin
		// holds a matching kegan weapon they sometimes fire their bloodline.
		ItemJutsu.JutsuEnum jutsuEnum = JUTSU_POOL[assignedJutsuIndices[nextJutsuSlot]];
		EntityNinjaNPCBase.KGEntry bonus = findKgEntryForItem(this.func_184614_ca().func_77973_b());
		// One in four casts swap the rotation jutsu for the held weapon's signature jutsu.
		if (bonus != null && this.field_70170_p.field_73012_v.nextInt(4) == 0) {
			jutsuEnum = bonus.signatureJutsu;
		}
		// On failure the slot does not advance, so the same jutsu is retried next interval.
		if (!tryUseJutsu(jutsuEnum.chakraUsage, JUTSU_INTERVAL_TICKS)) return;

		this.faceEntityInstant(target);
		try {
			// Exceptions from the cast are swallowed and the slot still advances.
			jutsuEnum.jutsu.createJutsu(ItemStack.field_190927_a, this, 5.0F);
		} catch (Exception ignored) {}

		// Advances even when the bonus jutsu replaced this slot's jutsu, so that assigned jutsu is
		// skipped this round.
		nextJutsuSlot = (nextJutsuSlot + 1) % ASSIGNED_JUTSU_COUNT;
	}

	// ---- NBT ----------------------------------------------------

	@Override
	public void func_70014_b(NBTTagCompound compound) {
		super.func_70014_b(compound);
		// Persist all assigned indices + cursor as a single packed int array:
		// [idx0, idx1, ..., idxN-1, nextJutsuSlot].
		int[] packed = new int[ASSIGNED_JUTSU_COUNT + 1];
		System.arraycopy(assignedJutsuIndices, 0, packed, 0, ASSIGNED_JUTSU_COUNT);
		packed[ASSIGNED_JUTSU_COUNT] = nextJutsuSlot;
		compound.func_74783_a("AssignedJutsuIndices", packed);
	}

	@Override
	public void func_70037_a(NBTTagCompound compound) {
		super.func_70037_a(compound);
		int[] packed = compound.func_74759_k("AssignedJutsuIndices");
		// A missing tag or wrong length keeps the constructor's random picks; stored values are
		// taken as they are.
		if (packed.length == ASSIGNED_JUTSU_COUNT + 1) {
			System.arraycopy(packed, 0, assignedJutsuIndices, 0, ASSIGNED_JUTSU_COUNT);
			nextJutsuSlot = packed[ASSIGNED_JUTSU_COUNT];
		}
	}
}
