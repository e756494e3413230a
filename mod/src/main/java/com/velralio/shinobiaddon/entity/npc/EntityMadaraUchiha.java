/*
 * Drives a boss NPC whose fight escalates through eight phases chosen each tick from its health,
 * the fight's length, hit counts and the abilities detected on the targeted player. onEliteUpdate
 * is the hub: it re-evaluates the phase, swaps in a Mangekyo helmet once health drops, ticks the
 * cooldowns, and maintains a ridden Susanoo. It also runs the Flame Formation countdown that ends
 * in a Great Fire Annihilation, and rolls every 10 ticks for limbo clones, shadow clones and
 * movement. Incoming and outgoing hits feed counters that the phase logic reads, and the tick
 * override freezes the body for 40 ticks after a nature jutsu is cast. Rewards rolled on death are
 * cached so the reward messages can match them.
 */
package com.velralio.shinobiaddon.entity.npc;

import com.velralio.shinobiaddon.config.BossStatsConfig;
import com.velralio.shinobiaddon.entity.EntityEliteNinjaNPCBase;
import com.velralio.shinobiaddon.entity.dojutsu.CustomMadaraLimboClone;
import com.velralio.shinobiaddon.entity.dojutsu.CustomMadaraShadowClone;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.block.material.Material;
import net.minecraft.entity.Entity;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.EntityAIAttackMelee;
import net.minecraft.entity.ai.EntityAIHurtByTarget;
import net.minecraft.entity.ai.EntityAILookIdle;
import net.minecraft.entity.ai.EntityAIMoveTowardsTarget;
import net.minecraft.entity.ai.EntityAINearestAttackableTarget;
import net.minecraft.entity.ai.EntityAISwimming;
import net.minecraft.entity.ai.EntityAIWander;
import net.minecraft.entity.ai.EntityAIWatchClosest;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumHand;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.entity.EntitySusanooClothed;
import net.narutomod.item.ItemChokuto;
import net.narutomod.item.ItemDoton;
import net.narutomod.item.ItemFuton;
import net.narutomod.item.ItemGunbai;
import net.narutomod.item.ItemJutsu;
import net.narutomod.item.ItemKaton;
import net.narutomod.item.ItemMangekyoSharingan;
import net.narutomod.item.ItemMangekyoSharinganEternal;
import net.narutomod.item.ItemMangekyoSharinganObito;
import net.narutomod.item.ItemRaiton;
import net.narutomod.item.ItemScytheMadara;
import net.narutomod.item.ItemSenjutsu;
import net.narutomod.item.ItemSharingan;
import net.narutomod.item.ItemSuiton;
import net.narutomod.procedure.ProcedureUtils;

/**
 * Chakra, cooldowns and jutsu timing come from the base class; this class only supplies the
 * numbers and the reactions.
 */
public class EntityMadaraUchiha extends EntityEliteNinjaNPCBase {

	/**
	 * Set once by onFirstAttack and saved, so the greeting is shown once per entity.
	 */
	private boolean hasShownFirstAttackMessage = false;
	/**
	 * Paired with jutsuPreparationTimer; isPreparingJutsu needs both to be set.
	 */
	private boolean preparingJutsu = false;
	private int jutsuPreparationTimer = 0;
	/**
	 * Ticks until limbo clones may be used again; set to 1200 on each cast and counted down once
	 * per update.
	 */
	private int limboCloneCooldown = 0;
	private int shadowCloneCooldown = 0;

	// Shadow clones currently spawned by this entity
	private final List<CustomMadaraShadowClone.EntityCustom> activeShadowClones = new ArrayList<>();
	/**
	 * True from the start of Flame Formation until flameFormationTimer reaches 0; while set, body
	 * replacement and nature jutsu are blocked.
	 */
	private boolean isInFlameFormation = false;
	private int flameFormationTimer = 0;
	/**
	 * Set by Flame Formation so the countdown's end fires a Great Fire Annihilation at the target.
	 */
	private boolean shouldFollowWithGFAnnihilation = false;
	/**
	 * Player hits since the last pause of more than 100 ticks; six or more trigger Flame
	 * Formation.
	 */
	private int recentDamageCounter = 0;
	private int lastDamageTime = 0;

	/**
	 * Latches true once; both the Susanoo gate and the helmet swap depend on it.
	 */
	private boolean hasActivatedMangekyo = false;
	private static final double SUSANOO_CHAKRA_COST = 500.0;
	private static final int SUSANOO_COOLDOWN_TICKS = 900;
	/**
	 * The boss's own count of Susanoo ticks, separate from the 1700 lifespan handed to the Susanoo
	 * entity.
	 */
	private static final int SUSANOO_LIFESPAN_TICKS = 1600;
	private EntitySusanooClothed.EntityCustom susanooEntity;
	private int susanooCooldown = 0;
	private int susanooActiveTicks = 0;

	private static final double SHADOW_CLONE_CHAKRA_COST = 350.0;
	private static final int SHADOW_CLONE_COOLDOWN_TICKS = 700;
	private static final int SHADOW_CLONES_PER_CAST = 2;
	/**
	 * With 2 per cast and a cap of 2, a new cast is only allowed once no tracked clone is alive.
	 */
	private static final int MAX_ACTIVE_SHADOW_CLONES = 2;

	// Rewards rolled in getRewardItems(), read in getRewardMessages()
	private List<ItemStack> lastRolledRewards;

	/**
	 * Declaration order matters: the ordinal is used for the strike chakra chance, the jutsu
	 * cooldown, the jutsu power and the cooldown reset on a jump of more than one phase, so
	 * reordering changes all of them.
	 */
	private enum FightPhase {
		AWAKENING(false, false, 1.0f, "Testing your strength..."),
		IMPRESSED(false, true, 1.05f, "You fight well!"),
		SERIOUS(true, true, 1.15f, "Time to get serious..."),
		LEGENDARY(true, true, 1.3f, "Witness true Uchiha power!"),
		COUNTER_SHARINGAN(true, true, 1.25f, "Your Sharingan cannot match mine!"),
		COUNTER_SAGE(true, true, 1.35f, "Sage Mode? Impressive, but futile!"),
		DESPERATE(true, true, 1.4f, "You push me to my limits!"),
		FINAL_STAND(true, true, 1.5f, "THIS ENDS NOW!");

		public final boolean useLimboClones;
		public final boolean useUltimateJutsu;
		public final float damageMultiplier;
		public final String phaseMessage;

		FightPhase(boolean limbo, boolean ultimate, float damage, String message) {
			this.useLimboClones = limbo;
			this.useUltimateJutsu = ultimate;
			this.damageMultiplier = damage;
			this.phaseMessage = message;
		}
	}

	/**
	 * Recomputed every update by calculateOptimalPhase and saved by name.
	 */
	private FightPhase currentPhase = FightPhase.AWAKENING;
	/**
	 * -1 means no current target. The value is set on the first tick with a target and reset to -1
	 * when the target is lost.
	 */
	private int fightStartTime = -1;
	/**
	 * Counts every melee swing at a player, even a swing that deals no damage.
	 */
	private int successfulHitsDealt = 0;
	/**
	 * Counts every player-caused damage event, even one the base class then rejects.
	 */
	private int successfulHitsTaken = 0;
	private int jutsuUsedCount = 0;
	/**
	 * These three flags are refreshed only while a target exists and feed both the phase choice
	 * and the player performance score.
	 */
	private boolean playerHasSharinganActive = false;
	private boolean playerHasSageModeActive = false;
	private boolean playerUsedHighLevelJutsu = false;

	/**
	 * Written on each transition.
	 */
	private FightPhase lastPhase = FightPhase.AWAKENING;
	/**
	 * One flag per phase, saved to NBT, so each phase line is spoken at most once per entity, even
	 * across reloads.
	 */
	private boolean hasAnnouncedAwakening = false;
	private boolean hasAnnouncedImpressed = false;
	private boolean hasAnnouncedSerious = false;
	private boolean hasAnnouncedLegendary = false;
	private boolean hasAnnouncedCounterSharingan = false;
	private boolean hasAnnouncedCounterSage = false;
	private boolean hasAnnouncedDesperate = false;
	private boolean hasAnnouncedFinalStand = false;

	/**
	 * A name-based UUID built from fixed bytes, so every instance stamps the same owner id on its
	 * helmets.
	 */
	private static final UUID MADARA_UUID = UUID.nameUUIDFromBytes("Madara".getBytes());

	/**
	 * Seventeen nature jutsu tried in shuffled order by performLegendaryJutsu; the first one that
	 * actually casts wins.
	 */
	private static final ItemJutsu.JutsuEnum[] NATURE_JUTSU_POOL = new ItemJutsu.JutsuEnum[] {
		ItemKaton.GREATFIREBALL, ItemKaton.GREATFLAME, ItemKaton.GFANNIHILATION,
		ItemSuiton.WATERBULLET, ItemSuiton.WATERDRAGON, ItemSuiton.WATERSHARK, ItemSuiton.WATERBOMB, ItemSuiton.WATERSHOCK,
		ItemDoton.SPEARS, ItemDoton.EARTHWALL, ItemDoton.SANDWICH, ItemDoton.GOLEM,
		ItemRaiton.GIAN,
		ItemFuton.BIGBLOW, ItemFuton.WINDBLADE, ItemFuton.VACWAVE, ItemFuton.VACUUMS
	};

	public EntityMadaraUchiha(World world) {
		super(world);
		// Gear is equipped in the constructor, so a fresh entity always spawns with it.
		this.equipMadaraGear();
	}

	/**
	 * Builds the drop-quality helmet: three tomoe, the "madara" Mangekyo unlocked and the form set
	 * to Mangekyo. It is used both for the mid-fight swap and for the reward drop.
	 */
	private ItemStack createMadaraMangekyo() {
		ItemStack helmet = new ItemStack(ItemDynamicSharingan.helmet, 1);
		helmet.func_151001_c("\u00a74Madara's Mangekyo Sharingan");
		ItemDynamicSharingan.initializeSharingan(helmet);
		ItemDynamicSharingan.setTomoeLevel(helmet, 3);
		ItemDynamicSharingan.unlockMangekyo(helmet, "madara");
		ItemDynamicSharingan.setSharinganForm(helmet, ItemDynamicSharingan.FORM_MANGEKYO);
		this.setNPCOwnership(helmet, "Madara", MADARA_UUID);
		return helmet;
	}

	/**
	 * Same as createMadaraMangekyo but left in base Sharingan form and with no Mangekyo unlocked;
	 * this is the helmet worn before health falls to 75%.
	 */
	private ItemStack createMadaraBaseSharingan() {
		ItemStack helmet = new ItemStack(ItemDynamicSharingan.helmet, 1);
		helmet.func_151001_c("\u00a7cMadara's Sharingan");
		ItemDynamicSharingan.initializeSharingan(helmet);
		ItemDynamicSharingan.setTomoeLevel(helmet, 3);
		ItemDynamicSharingan.setSharinganForm(helmet, ItemDynamicSharingan.FORM_BASE_SHARINGAN);
		this.setNPCOwnership(helmet, "Madara", MADARA_UUID);
		return helmet;
	}

	/**
	 * Makes sure the stack has a tag, then records the owner through ProcedureUtils and again as
	 * four plain keys: original owner id, owned flag, owner id and owner name.
	 */
	private void setNPCOwnership(ItemStack dojutsu, String npcName, UUID npcUUID) {
		if (!dojutsu.func_77942_o()) {
			dojutsu.func_77982_d(new NBTTagCompound());
		}
		NBTTagCompound nbt = dojutsu.func_77978_p();
		ProcedureUtils.setOriginalOwner(dojutsu, npcUUID);
		nbt.func_74778_a("original_owner_uuid", npcUUID.toString());
		nbt.func_74757_a("is_owned", true);
		nbt.func_74778_a("owner_id", npcUUID.toString());
		nbt.func_74778_a("owner_name", npcName);
	}

	/**
	 * Head slot gets the base Sharingan with drop chance 0, main hand the gunbai at 0.05 and off
	 * hand the scythe at 0.1. If any step throws, both hands fall back to chokuto.
	 */
	private void equipMadaraGear() {
		try {
			ItemStack madaraHelmet = this.createMadaraBaseSharingan();
			this.func_184201_a(EntityEquipmentSlot.HEAD, madaraHelmet);
			this.func_184642_a(EntityEquipmentSlot.HEAD, 0.0f);

			ItemStack gunbaiSword = new ItemStack(ItemGunbai.block, 1);
			this.func_184201_a(EntityEquipmentSlot.MAINHAND, gunbaiSword);
			this.func_184642_a(EntityEquipmentSlot.MAINHAND, 0.05f);

			ItemStack madaraScythe = new ItemStack(ItemScytheMadara.block, 1);
			this.func_184201_a(EntityEquipmentSlot.OFFHAND, madaraScythe);
			this.func_184642_a(EntityEquipmentSlot.OFFHAND, 0.1f);
		} catch (Exception e) {
			this.func_184201_a(EntityEquipmentSlot.MAINHAND, new ItemStack(ItemChokuto.block, 1));
			this.func_184201_a(EntityEquipmentSlot.OFFHAND, new ItemStack(ItemChokuto.block, 1));
		}
	}

	/**
	 * Clears both task lists so that only these tasks run. Lower numbers win, so swimming beats
	 * melee, and melee beats closing in. Targeting first retaliates against whatever hurt it, then
	 * falls back to the nearest player.
	 */
	@Override
	protected void initEliteAI() {
		this.field_70714_bg.field_75782_a.clear();
		this.field_70715_bh.field_75782_a.clear();
		this.field_70714_bg.func_75776_a(0, new EntityAISwimming(this));
		this.field_70714_bg.func_75776_a(1, new EntityAIAttackMelee(this, 1.4, false));
		this.field_70714_bg.func_75776_a(2, new EntityAIMoveTowardsTarget(this, 1.2, 32.0f));
		this.field_70714_bg.func_75776_a(5, new EntityAIWander(this, 0.9));
		this.field_70714_bg.func_75776_a(6, new EntityAIWatchClosest(this, EntityPlayer.class, 25.0f));
		this.field_70714_bg.func_75776_a(7, new EntityAILookIdle(this));
		this.field_70715_bh.func_75776_a(0, new EntityAIHurtByTarget(this, false, new Class[0]));
		this.field_70715_bh.func_75776_a(1, new EntityAINearestAttackableTarget(this, EntityPlayer.class, true));
	}

	@Override
	protected double getBaseMaxChakra() { return BossStatsConfig.madaraChakra; }

	@Override
	protected double getBaseHealth() { return BossStatsConfig.madaraHealth; }

	@Override
	protected double getBaseAttackDamage() { return BossStatsConfig.madaraDamage; }

	@Override
	protected double getBaseMoveSpeed() { return BossStatsConfig.madaraSpeed; }

	@Override
	protected double getBaseFollowRange() { return 32.0; }

	@Override
	protected double getBaseKnockbackResistance() { return 0.9; }

	@Override
	protected double getBaseArmor() { return BossStatsConfig.madaraArmor; }

	@Override
	protected double getBaseArmorToughness() { return BossStatsConfig.madaraArmorToughness; }

	/**
	 * Only sets current health to the configured maximum, so the boss spawns at full health.
	 */
	@Override
	protected void applyEliteAttributes() {
		this.func_70606_j((float)this.getBaseHealth());
	}

	/**
	 * Body replacement is blocked while Flame Formation holds the boss in place.
	 */
	@Override
	protected boolean canUseBodyReplacement() { return !this.isInFlameFormation; }

	@Override
	protected double getBodyReplacementChakraCost() { return 60.0; }

	@Override
	protected int getBodyReplacementCooldown() { return 160; }

	@Override
	protected double getPassiveChakraRegen() { return 150.0; }

	/**
	 * Order matters. The phase is settled first so that every later check in this tick uses it,
	 * and dead clones are purged before shouldSummonShadowClones counts them.
	 */
	@Override
	protected void onEliteUpdate() {
		// In water with the head above the surface, a small upward speed and the ground flag keep
		// the boss standing on the water.
		if (this.func_70090_H() && !this.func_70055_a(Material.field_151586_h)) {
			this.field_70181_x = 0.1;
			this.field_70122_E = true;
		}
		this.updateFightPhase();
		this.monitorMangekyoActivation();

		if (this.limboCloneCooldown > 0) --this.limboCloneCooldown;
		if (this.susanooCooldown > 0) --this.susanooCooldown;
		if (this.shadowCloneCooldown > 0) --this.shadowCloneCooldown;
		// Purge dead clones from the list
		this.activeShadowClones.removeIf(clone -> !clone.func_70089_S());
		this.maintainSusanoo();

		// When the 100–200 tick formation runs out, the formation flag drops, and if a player is
		// still targeted the queued Great Fire Annihilation fires once.
		if (this.flameFormationTimer > 0) {
			--this.flameFormationTimer;
			if (this.flameFormationTimer <= 0) {
				this.isInFlameFormation = false;
				if (this.shouldFollowWithGFAnnihilation && this.func_70638_az() instanceof EntityPlayer) {
					this.shouldFollowWithGFAnnihilation = false;
					EntityPlayer target = (EntityPlayer)this.func_70638_az();
					target.func_146105_b(new TextComponentString(TextFormatting.DARK_RED + "Madara: \"Now feel the flames of my wrath!\""), false);
					this.performDefensiveGFAnnihilation(target);
				}
			}
		}

		// A pause of more than 100 ticks without player damage wipes the rapid-damage streak.
		if (this.field_70173_aa - this.lastDamageTime > 100) this.recentDamageCounter = 0;

		// Every 10 ticks: with a live target within 35 blocks it moves and rolls for abilities.
		// Otherwise it adopts the nearest player within 35 blocks who is not in creative or
		// spectator mode.
		if (this.field_70173_aa % 10 == 0) {
			EntityPlayer currentTarget = (EntityPlayer)this.func_70638_az();
			if (currentTarget != null && currentTarget.func_70089_S() && !(this.func_70032_d(currentTarget) > 35.0f)) {
				float distance = this.func_70032_d(currentTarget);
				if (!this.isPreparingJutsu()) this.performIntelligentMovement(currentTarget, distance);
				// Limbo clones need a phase that allows them, no cooldown, and a target between 8
				// and 20 blocks away, then pass a 20% roll on each 10-tick check.
				if (this.currentPhase.useLimboClones && this.limboCloneCooldown <= 0 && distance > 8.0f && distance < 20.0f && this.func_70681_au().nextFloat() < 0.2f) {
					this.performLimboCloneAbility(currentTarget);
				}
				// Susanoo rolls 25% and shadow clones 30% per check, each after its own gate.
				if (this.shouldSummonSusanoo() && this.func_70681_au().nextFloat() < 0.25f) this.summonSusanoo();
				if (this.shouldSummonShadowClones() && this.func_70681_au().nextFloat() < 0.3f) this.performShadowCloneJutsu(currentTarget);
			} else {
				EntityPlayer player = this.field_70170_p.func_72890_a(this, 35.0);
				if (player != null && !player.field_71075_bZ.field_75098_d && !player.func_175149_v()) {
					this.func_70624_b(player);
					this.func_70604_c(player);
				}
			}
		}

		// Nature jutsu are checked only on ticks divisible by the phase frequency, for example
		// every 50 ticks in AWAKENING and every 20 in FINAL_STAND. The jutsu is cast right away,
		// and the 40-tick preparation freeze runs afterwards.
		if (this.func_70638_az() instanceof EntityPlayer) {
			EntityPlayer target = (EntityPlayer)this.func_70638_az();
			if (target.func_70089_S() && this.field_70173_aa % this.getJutsuFrequency() == 0 && this.shouldUseLegendaryJutsu(target)) {
				this.func_70661_as().func_75499_g();
				this.setPreparingJutsu(true);
				this.performLegendaryJutsu(target);
			}
		}
	}

	/**
	 * Starts the fight clock on the first tick with a target and clears it when the target is
	 * lost. It then asks calculateOptimalPhase for a phase, and on a change runs the transition
	 * effects before the phase line is spoken once.
	 */
	private void updateFightPhase() {
		if (this.fightStartTime == -1 && this.func_70638_az() != null) this.fightStartTime = this.field_70173_aa;
		else if (this.func_70638_az() == null) this.fightStartTime = -1;
		float healthPercent = this.func_110143_aJ() / this.func_110138_aP();
		int fightDuration = this.field_70173_aa - this.fightStartTime;
		EntityPlayer target = (EntityPlayer)this.func_70638_az();
		FightPhase newPhase = this.calculateOptimalPhase(healthPercent, fightDuration, target);
		if (newPhase != this.currentPhase) {
			this.onPhaseTransition(this.currentPhase, newPhase, target);
			this.lastPhase = this.currentPhase;
			this.currentPhase = newPhase;
			if (target != null && this.shouldAnnouncePhase(newPhase)) {
				target.func_146105_b(new TextComponentString(TextFormatting.DARK_RED + "Madara: \"" + this.currentPhase.phaseMessage + "\""), false);
				this.markPhaseAsAnnounced(newPhase);
			}
		}
	}

	/**
	 * True when the phase's line has not yet been spoken; the default branch is unreachable with
	 * the eight current phases.
	 */
	private boolean shouldAnnouncePhase(FightPhase phase) {
		switch (phase) {
			case AWAKENING: return !this.hasAnnouncedAwakening;
			case IMPRESSED: return !this.hasAnnouncedImpressed;
			case SERIOUS: return !this.hasAnnouncedSerious;
			case LEGENDARY: return !this.hasAnnouncedLegendary;
			case COUNTER_SHARINGAN: return !this.hasAnnouncedCounterSharingan;
			case COUNTER_SAGE: return !this.hasAnnouncedCounterSage;
			case DESPERATE: return !this.hasAnnouncedDesperate;
			case FINAL_STAND: return !this.hasAnnouncedFinalStand;
			default: return false;
		}
	}

	/**
	 * Latches the phase's announced flag; only updateFightPhase calls it, right after the line is
	 * sent.
	 */
	private void markPhaseAsAnnounced(FightPhase phase) {
		switch (phase) {
			case AWAKENING: this.hasAnnouncedAwakening = true; break;
			case IMPRESSED: this.hasAnnouncedImpressed = true; break;
			case SERIOUS: this.hasAnnouncedSerious = true; break;
			case LEGENDARY: this.hasAnnouncedLegendary = true; break;
			case COUNTER_SHARINGAN: this.hasAnnouncedCounterSharingan = true; break;
			case COUNTER_SAGE: this.hasAnnouncedCounterSage = true; break;
			case DESPERATE: this.hasAnnouncedDesperate = true; break;
			case FINAL_STAND: this.hasAnnouncedFinalStand = true; break;
		}
	}

	/**
	 * Fires once, at or below 75% health; for example, 300 out of 400 health is exactly 0.75 and
	 * triggers it. The target may be null, in which case only the broadcast is sent.
	 */
	private void monitorMangekyoActivation() {
		if (this.hasActivatedMangekyo) return;
		float healthPercent = this.func_110143_aJ() / this.func_110138_aP();
		if (healthPercent <= 0.75f) this.activateMangekyo((EntityPlayer)this.func_70638_az());
	}

	/**
	 * Rules are checked in order, and the first match wins. Below 15% health it is always
	 * FINAL_STAND. A player with both eyes and sage mode also forces FINAL_STAND. Example: health
	 * 0.8, fight time 800 ticks, 2 hits taken and no nature scrolls gives AWAKENING, while 5 hits
	 * taken gives IMPRESSED. Health 0.55 with no other trigger gives SERIOUS.
	 */
	private FightPhase calculateOptimalPhase(float healthPercent, int fightDuration, EntityPlayer target) {
		if (healthPercent < 0.15f) return FightPhase.FINAL_STAND;
		if (target != null) {
			// Refreshing the three player flags is a side effect of the phase calculation, and the
			// performance scores below read them.
			this.updatePlayerAbilityDetection(target);
			if (this.playerHasSharinganActive && this.playerHasSageModeActive) return FightPhase.FINAL_STAND;
			if (this.playerHasSageModeActive && healthPercent < 0.7f) return FightPhase.COUNTER_SAGE;
			if (this.playerHasSharinganActive && healthPercent < 0.6f) return FightPhase.COUNTER_SHARINGAN;
		}
		float playerPerformance = this.calculatePlayerPerformance();
		float madaraPerformance = this.calculateMadaraPerformance();
		if (playerPerformance > 0.8f && healthPercent < 0.7f) return FightPhase.DESPERATE;
		// Keeps the boss in AWAKENING while its own score is above 0.9; with no hits taken the
		// score is 1.0, so an untouched boss stays there unless an earlier rule fires.
		if (madaraPerformance > 0.9f && this.currentPhase == FightPhase.AWAKENING) return FightPhase.AWAKENING;
		if (fightDuration > 3600 || healthPercent < 0.25f) return FightPhase.DESPERATE;
		if (fightDuration > 2400 || healthPercent < 0.4f) return FightPhase.LEGENDARY;
		// The early phases last at most 1200 ticks, above 60% health and with at most 10 hits
		// taken; three or fewer hits and no nature scrolls keep AWAKENING.
		if (fightDuration <= 1200 && !(healthPercent < 0.6f) && this.successfulHitsTaken <= 10) {
			if (this.successfulHitsTaken <= 3 && !this.playerUsedHighLevelJutsu) return FightPhase.AWAKENING;
			return FightPhase.IMPRESSED;
		}
		return FightPhase.SERIOUS;
	}

	/**
	 * If any probe throws, all three flags fall back to false instead of keeping stale values.
	 */
	private void updatePlayerAbilityDetection(EntityPlayer target) {
		try {
			this.playerHasSharinganActive = ItemSharingan.hasAny(target) || this.checkForMangekyoSharingan(target);
			// Sage mode counts through the mod's own check or either of two player data flags.
			this.playerHasSageModeActive = ItemSenjutsu.isSageModeActivated(target) || target.getEntityData().func_74767_n("SlugSageModeActive") || target.getEntityData().func_74767_n("AxolotlSageModeActive");
			this.playerUsedHighLevelJutsu = this.checkPlayerHighLevelJutsu(target);
		} catch (Exception e) {
			this.playerHasSharinganActive = false;
			this.playerHasSageModeActive = false;
			this.playerUsedHighLevelJutsu = false;
		}
	}

	/**
	 * A worn dynamic Sharingan is judged by its form alone; otherwise carrying any of the three
	 * Mangekyo helmet items counts.
	 */
	private boolean checkForMangekyoSharingan(EntityPlayer target) {
		ItemStack helmet = target.func_184582_a(EntityEquipmentSlot.HEAD);
		if (helmet.func_77973_b() == ItemDynamicSharingan.helmet) return ItemDynamicSharingan.getSharinganForm(helmet) >= ItemDynamicSharingan.FORM_MANGEKYO;
		return target.field_71071_by.func_70431_c(new ItemStack(ItemMangekyoSharingan.helmet)) ||
			   target.field_71071_by.func_70431_c(new ItemStack(ItemMangekyoSharinganEternal.helmet)) ||
			   target.field_71071_by.func_70431_c(new ItemStack(ItemMangekyoSharinganObito.helmet));
	}

	/**
	 * Carrying any of the four nature scroll items counts as high-level jutsu, whether or not it
	 * was used.
	 */
	private boolean checkPlayerHighLevelJutsu(EntityPlayer target) {
		return target.field_71071_by.func_70431_c(new ItemStack(ItemKaton.block)) ||
			   target.field_71071_by.func_70431_c(new ItemStack(ItemRaiton.block)) ||
			   target.field_71071_by.func_70431_c(new ItemStack(ItemFuton.block)) ||
			   target.field_71071_by.func_70431_c(new ItemStack(ItemDoton.block));
	}

	/**
	 * Hits taken divided by hits dealt plus ability bonuses, capped at 1. Example: 6 taken, 10
	 * dealt and an active Sharingan give 0.6 + 0.2 = 0.8, which is not above 0.8, so DESPERATE is
	 * not chosen. Zero hits dealt returns 0.
	 */
	private float calculatePlayerPerformance() {
		if (this.successfulHitsDealt == 0) return 0.0f;
		float hitRatio = (float)this.successfulHitsTaken / this.successfulHitsDealt;
		float abilityBonus = 0.0f;
		if (this.playerHasSharinganActive) abilityBonus += 0.2f;
		if (this.playerHasSageModeActive) abilityBonus += 0.3f;
		if (this.playerUsedHighLevelJutsu) abilityBonus += 0.2f;
		return Math.min(1.0f, hitRatio + abilityBonus);
	}

	/**
	 * Share of hits that were its own plus 0.1 per jutsu cast, capped at 1. Example: 9 dealt, 3
	 * taken and 2 jutsu give 0.75 + 0.2 = 0.95. With no hits taken it returns 1.0.
	 */
	private float calculateMadaraPerformance() {
		if (this.successfulHitsTaken == 0) return 1.0f;
		float hitRatio = (float)this.successfulHitsDealt / (this.successfulHitsDealt + this.successfulHitsTaken);
		float jutsuEffectiveness = Math.min(1.0f, this.jutsuUsedCount * 0.1f);
		return Math.min(1.0f, hitRatio + jutsuEffectiveness);
	}

	/**
	 * SERIOUS opens with limbo clones if they are ready, and LEGENDARY grants 1200 ticks of the
	 * potion effect. A forward jump of two or more places, such as AWAKENING (0) to SERIOUS (2),
	 * also clears the jutsu cooldown; a step back never does.
	 */
	private void onPhaseTransition(FightPhase oldPhase, FightPhase newPhase, EntityPlayer target) {
		switch (newPhase) {
			case SERIOUS:
				if (target != null && this.limboCloneCooldown <= 0) this.performLimboCloneAbility(target);
				break;
			case LEGENDARY:
				this.func_70690_d(new PotionEffect(MobEffects.field_76420_g, 1200, 0));
				break;
		}
		if (newPhase.ordinal() > oldPhase.ordinal() + 1) this.setJutsuCooldown(0);
	}

	/**
	 * Guarded twice, here and in monitorMangekyoActivation, so buffs, the helmet swap and the
	 * messages happen only once.
	 */
	private void activateMangekyo(EntityPlayer target) {
		if (this.hasActivatedMangekyo) return;
		this.hasActivatedMangekyo = true;
		this.func_70690_d(new PotionEffect(MobEffects.field_76420_g, 2400, 1));
		this.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 2400, 0));
		this.func_70690_d(new PotionEffect(MobEffects.field_76428_l, 200, 1));
		// Replaces the worn base Sharingan; the base helmet is not returned anywhere.
		ItemStack mangekyoHelmet = this.createMadaraMangekyo();
		this.func_184201_a(EntityEquipmentSlot.HEAD, mangekyoHelmet);
		if (this.field_70170_p instanceof WorldServer) {
			WorldServer serverWorld = (WorldServer)this.field_70170_p;
			serverWorld.func_175739_a(EnumParticleTypes.PORTAL, this.field_70165_t,
					this.field_70163_u + 1.0, this.field_70161_v, 25, 2.0, 2.0, 2.0, 0.1, new int[0]);
		}
		if (target != null) {
			target.func_145747_a(new TextComponentString(TextFormatting.DARK_RED + "Madara: \"I'll no longer hold back...\""));
			target.func_145747_a(new TextComponentString(TextFormatting.RED + "Madara: \"MANGEKYO SHARINGAN!\""));
		}
		this.broadcastMessage(TextFormatting.DARK_RED + "Madara has awakened his Mangekyo Sharingan!", false);
	}

	/**
	 * AWAKENING chases only beyond 20 blocks and stops inside 8. The middle phases close in beyond
	 * 6. The late phases chase beyond 15 and hold position inside 6. Between those bounds the
	 * current path is kept.
	 */
	private void performIntelligentMovement(EntityPlayer target, float distance) {
		switch (this.currentPhase) {
			case AWAKENING:
				if (distance > 20.0f) this.func_70661_as().func_75497_a(target, 1.2);
				else if (distance < 8.0f) this.func_70661_as().func_75499_g();
				break;
			case IMPRESSED:
			case SERIOUS:
				if (distance > 6.0f) this.func_70661_as().func_75497_a(target, 1.4);
				break;
			case LEGENDARY:
			case COUNTER_SHARINGAN:
			case COUNTER_SAGE:
			case DESPERATE:
			case FINAL_STAND:
				if (distance > 15.0f) this.func_70661_as().func_75497_a(target, 1.5);
				else if (distance < 6.0f) this.func_70661_as().func_75499_g();
				break;
		}
		this.func_70671_ap().func_75651_a(target, 30.0f, 30.0f);
	}

	/**
	 * Costs 300 chakra and sets a 1200-tick cooldown. The clone spawns 5 blocks from the target at
	 * a random angle, already aimed at it.
	 */
	private void performLimboCloneAbility(EntityPlayer target) {
		if (this.getChakra() < 300.0) return;
		if (!this.consumeChakra(300.0)) return;
		this.limboCloneCooldown = 1200;
		double angle = this.func_70681_au().nextFloat() * Math.PI * 2.0;
		double offsetX = Math.cos(angle) * 5.0;
		double offsetZ = Math.sin(angle) * 5.0;
		CustomMadaraLimboClone.EntityCustom clone = new CustomMadaraLimboClone.EntityCustom(this);
		clone.func_70012_b(
				target.field_70165_t + offsetX,
				target.field_70163_u,
				target.field_70161_v + offsetZ,
				0.0f, 0.0f);
		clone.func_70624_b(target);
		clone.func_70604_c(target);
		this.field_70170_p.func_72838_d(clone);
		if (this.field_70170_p instanceof WorldServer)
			((WorldServer)this.field_70170_p).func_175739_a(EnumParticleTypes.SMOKE_LARGE,
					this.field_70165_t, this.field_70163_u + 1.0, this.field_70161_v,
					15, 1.0, 1.0, 1.0, 0.1, new int[0]);
		String message = "Madara: \"Limbo: Border Jail!\"";
		switch (this.currentPhase) {
			case COUNTER_SHARINGAN: message = "Madara: \"Your eyes cannot perceive this dimension!\""; break;
			case COUNTER_SAGE: message = "Madara: \"Sage Mode cannot detect what exists beyond!\""; break;
			case FINAL_STAND: message = "Madara: \"LIMBO: INVISIBLE WORLD!\""; break;
		}
		target.func_146105_b(new TextComponentString(TextFormatting.DARK_RED + message), false);
	}

	/**
	 * Blocked during formation, preparation, a jutsu cooldown or with less than 400 chakra.
	 * Otherwise any one trigger is enough: a hit of 30 or more, six quick hits, a hit of 18 or
	 * more below 30% health, or a hit of 25 or more in LEGENDARY, DESPERATE or FINAL_STAND.
	 * COUNTER phases get no special threshold.
	 */
	private boolean shouldUseDefensiveFlameFormation(float damageAmount, EntityPlayer attacker) {
		if (this.isInFlameFormation || this.isPreparingJutsu() || this.flameFormationTimer > 0) return false;
		if (this.getJutsuCooldown() > 0 || this.getChakra() < 400.0) return false;
		float healthPercent = this.func_110143_aJ() / this.func_110138_aP();
		boolean heavySingleHit = damageAmount >= 30.0f;
		boolean rapidDamage = this.recentDamageCounter >= 6;
		boolean lowHealthEmergency = healthPercent < 0.3f && damageAmount >= 18.0f;
		boolean advancedPhaseDefensive = (this.currentPhase == FightPhase.LEGENDARY ||
				this.currentPhase == FightPhase.DESPERATE || this.currentPhase == FightPhase.FINAL_STAND) && damageAmount >= 25.0f;
		return heavySingleHit || rapidDamage || lowHealthEmergency || advancedPhaseDefensive;
	}

	/**
	 * Stops, faces the attacker and holds a barrier for 100 to 200 ticks. The jutsu cooldown is
	 * set to that length plus 60, so nature jutsu cannot resume before the follow-up. The damage
	 * streak is also reset so the same hits cannot retrigger it.
	 */
	private void performDefensiveFlameFormation(EntityPlayer target) {
		if (this.getChakra() < 400.0) return;
		if (!this.consumeChakra(400.0)) return;
		this.func_70661_as().func_75499_g();
		this.faceEntityInstant(target);
		this.isInFlameFormation = true;
		this.flameFormationTimer = this.func_70681_au().nextInt(101) + 100;
		this.shouldFollowWithGFAnnihilation = true;
		this.func_70690_d(new PotionEffect(MobEffects.field_76426_n, 300, 2));
		ItemKaton.BARRIER.jutsu.createJutsu(ItemStack.field_190927_a, this, 5.0f);
		this.setJutsuCooldown(this.flameFormationTimer + 60);
		this.recentDamageCounter = 0;
		String message = "Madara: \"Katon: Flame Formation! Let me show you true defense!\"";
		switch (this.currentPhase) {
			case LEGENDARY: message = "Madara: \"You think you can overwhelm me? Foolish!\""; break;
			case COUNTER_SHARINGAN: message = "Madara: \"Your Sharingan cannot predict this defensive strategy!\""; break;
			case COUNTER_SAGE: message = "Madara: \"Sage Mode cannot penetrate my flame barriers!\""; break;
			case DESPERATE: message = "Madara: \"Enough! Time for a strategic retreat!\""; break;
			case FINAL_STAND: message = "Madara: \"DEFENSIVE FLAME FORMATION! Prepare for annihilation!\""; break;
		}
		target.func_146105_b(new TextComponentString(TextFormatting.GOLD + message), false);
		target.func_146105_b(new TextComponentString(TextFormatting.YELLOW + "Madara retreats into his flame barrier..."), true);
	}

	/**
	 * The follow-up attack costs 500 chakra and does nothing if that is short. Power rises with
	 * the phase, from 18 up to 30 in FINAL_STAND.
	 */
	private void performDefensiveGFAnnihilation(EntityPlayer target) {
		if (this.getChakra() < 500.0) return;
		if (!this.consumeChakra(500.0)) return;
		this.faceEntityInstant(target);
		this.func_70690_d(new PotionEffect(MobEffects.field_76426_n, 250, 2));
		float power = 18.0f;
		switch (this.currentPhase) {
			case LEGENDARY: power = 22.0f; break;
			case COUNTER_SHARINGAN:
			case COUNTER_SAGE: power = 24.0f; break;
			case DESPERATE: power = 26.0f; break;
			case FINAL_STAND: power = 30.0f; break;
		}
		ItemKaton.GFANNIHILATION.jutsu.createJutsu(ItemStack.field_190927_a, this, power);
		target.func_146105_b(new TextComponentString(TextFormatting.DARK_RED + "Madara emerges from the flames!"), false);
		target.func_146105_b(new TextComponentString(TextFormatting.RED + "Madara: \"KATON: GREAT FIRE ANNIHILATION!\""), false);
		this.setJutsuCooldown(200);
	}

	/**
	 * Ticks between nature jutsu checks, falling from 50 to 20 as the phases advance.
	 */
	private int getJutsuFrequency() {
		switch (this.currentPhase) {
			case AWAKENING: return 50;
			case IMPRESSED: return 45;
			case SERIOUS: return 40;
			case LEGENDARY: return 35;
			case COUNTER_SHARINGAN: return 30;
			case COUNTER_SAGE: return 30;
			case DESPERATE: return 25;
			case FINAL_STAND: return 20;
			default: return 45;
		}
	}

	/**
	 * Runs after the base tick. While the preparation timer counts down, horizontal motion and
	 * pathing are zeroed every tick. Only upward vertical motion is kept, so the boss can still
	 * fall.
	 */
	@Override
	public void func_70071_h_() {
		super.func_70071_h_();
		if (!this.func_70089_S()) return;
		if (this.jutsuPreparationTimer > 0) {
			--this.jutsuPreparationTimer;
			if (this.preparingJutsu) {
				this.func_70661_as().func_75499_g();
				this.field_70159_w = 0.0;
				this.field_70179_y = 0.0;
				this.field_70181_x = Math.max(this.field_70181_x, 0.0);
				if (this.func_70638_az() instanceof EntityPlayer) {
					EntityPlayer target = (EntityPlayer)this.func_70638_az();
					this.func_70671_ap().func_75651_a(target, 30.0f, 30.0f);
					// Server-side countdown line at timer values 20 and 0, shown as "2" and then
					// "1" seconds remaining; on the next tick the timer is 0 and preparation
					// clears.
					if (!this.field_70170_p.field_72995_K && this.jutsuPreparationTimer % 20 == 0) {
						target.func_146105_b(new TextComponentString(TextFormatting.DARK_RED + "Madara is preparing a devastating jutsu... " +
								(this.jutsuPreparationTimer / 20 + 1) + " seconds remaining"), true);
					}
				}
			}
		} else if (this.preparingJutsu) this.setPreparingJutsu(false);
	}


	/**
	 * Damage is the attack attribute times the phase multiplier; for example, 20 in FINAL_STAND
	 * gives 30. On a hit, knockback is the flat direction to the player with a lift of 0.3,
	 * normalized and scaled by 0.8 times the multiplier.
	 */
	@Override
	public boolean func_70652_k(Entity entityIn) {
		if (entityIn instanceof EntityPlayer) ++this.successfulHitsDealt;
		float attackDamage = (float)this.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111126_e();
		attackDamage *= this.currentPhase.damageMultiplier;
		this.func_184609_a(EnumHand.MAIN_HAND);
		boolean attackSuccess = entityIn.func_70097_a(DamageSource.func_76358_a(this), attackDamage);
		if (attackSuccess && entityIn instanceof EntityPlayer) {
			EntityPlayer player = (EntityPlayer)entityIn;
			Vec3d knockback = new Vec3d(entityIn.field_70165_t - this.field_70165_t, 0.3,
					entityIn.field_70161_v - this.field_70161_v).func_72432_b().func_186678_a(0.8 * this.currentPhase.damageMultiplier);
			entityIn.func_70024_g(knockback.field_72450_a, knockback.field_72448_b, knockback.field_72449_c);
			// Chance grows by 0.03 per phase ordinal from 0.15 and is capped at 0.35; ordinal 6
			// gives 0.33, and ordinal 7 would give 0.36, so it is capped.
			float chakraChance = Math.min(0.35f, 0.15f + this.currentPhase.ordinal() * 0.03f);
			// The chance is rolled before any chakra is spent; a successful strike costs 100
			// chakra, adds extra knockback and sets the player on fire for 4 seconds.
			if (this.getChakra() >= 100.0 && this.func_70681_au().nextFloat() < chakraChance && this.consumeChakra(100.0)) {
				entityIn.func_70024_g(knockback.field_72450_a * 0.5, knockback.field_72448_b + 0.2, knockback.field_72449_c * 0.5);
				entityIn.func_70015_d(4);
				player.func_146105_b(new TextComponentString(TextFormatting.YELLOW + "Chakra-enhanced strike!"), true);
			}
		}
		return attackSuccess;
	}

	/**
	 * Counters update and Flame Formation may start before the base class applies the damage, so
	 * the formation's potion effect is already active when this hit lands.
	 */
	@Override
	public boolean func_70097_a(DamageSource source, float amount) {
		if (source.func_76346_g() instanceof EntityPlayer) {
			++this.successfulHitsTaken;
			this.lastDamageTime = this.field_70173_aa;
			++this.recentDamageCounter;
			EntityPlayer attacker = (EntityPlayer)source.func_76346_g();
			if (this.shouldUseDefensiveFlameFormation(amount, attacker)) this.performDefensiveFlameFormation(attacker);
		}
		return super.func_70097_a(source, amount);
	}

	private boolean isSusanooActive() {
		return this.susanooEntity != null && this.susanooEntity.func_70089_S();
	}

	/**
	 * Needs the Mangekyo, no live Susanoo, no cooldown and 500 chakra.
	 */
	private boolean shouldSummonSusanoo() {
		return this.hasActivatedMangekyo && !this.isSusanooActive() && this.susanooCooldown <= 0
				&& this.getChakra() >= SUSANOO_CHAKRA_COST;
	}

	/**
	 * The boss mounts the spawned Susanoo, and its own counter starts at 1600 ticks.
	 */
	private void summonSusanoo() {
		if (!this.consumeChakra(SUSANOO_CHAKRA_COST)) return;
		this.susanooEntity = new EntitySusanooClothed.EntityCustom(this, true);
		this.susanooEntity.setLifeSpan(1700);
		this.field_70170_p.func_72838_d(this.susanooEntity);
		this.func_184205_a(this.susanooEntity, true);
		this.susanooActiveTicks = SUSANOO_LIFESPAN_TICKS;
		if (this.func_70638_az() instanceof EntityPlayer)
			((EntityPlayer)this.func_70638_az()).func_145747_a(new TextComponentString(TextFormatting.DARK_PURPLE + "Madara: \"SUSANOO!\""));
		this.broadcastMessage(TextFormatting.DARK_RED + "Madara's Susanoo manifests around him!", false);
	}

	/**
	 * Runs every update. It counts down and dismisses at 0, and remounts if the boss got off. If
	 * the Susanoo died on its own, it clears the reference and starts the 900-tick cooldown
	 * without a broadcast.
	 */
	private void maintainSusanoo() {
		if (this.isSusanooActive()) {
			--this.susanooActiveTicks;
			if (this.susanooActiveTicks <= 0) { this.dismissSusanoo(); return; }
			if (this.func_184187_bx() != this.susanooEntity) this.func_184205_a(this.susanooEntity, true);
		} else if (this.susanooEntity != null) {
			this.susanooEntity = null;
			this.susanooActiveTicks = 0;
			this.susanooCooldown = SUSANOO_COOLDOWN_TICKS;
		}
	}

	/**
	 * Dismounts before killing the Susanoo, then starts the same 900-tick cooldown used when it
	 * dies on its own.
	 */
	private void dismissSusanoo() {
		if (this.susanooEntity != null) {
			if (this.func_184187_bx() == this.susanooEntity) this.func_184210_p();
			this.susanooEntity.func_70106_y();
			this.susanooEntity = null;
		}
		this.susanooActiveTicks = 0;
		this.susanooCooldown = SUSANOO_COOLDOWN_TICKS;
		this.broadcastMessage(TextFormatting.DARK_PURPLE + "Madara's Susanoo fades away...", true);
	}

	private boolean shouldSummonShadowClones() {
		return this.activeShadowClones.size() + SHADOW_CLONES_PER_CAST <= MAX_ACTIVE_SHADOW_CLONES
				&& this.shadowCloneCooldown <= 0
				&& this.getChakra() >= SHADOW_CLONE_CHAKRA_COST;
	}

	/**
	 * Costs 350 chakra and spawns two clones 3.5 blocks from the boss at random angles, each
	 * facing the boss's yaw and aimed at the target. The 700-tick cooldown starts after both
	 * spawn.
	 */
	private void performShadowCloneJutsu(EntityPlayer target) {
		if (!this.consumeChakra(SHADOW_CLONE_CHAKRA_COST)) return;
		for (int i = 0; i < SHADOW_CLONES_PER_CAST; ++i) {
			double angle = this.func_70681_au().nextFloat() * Math.PI * 2.0;
			double offsetX = Math.cos(angle) * 3.5;
			double offsetZ = Math.sin(angle) * 3.5;
			CustomMadaraShadowClone.EntityCustom clone = new CustomMadaraShadowClone.EntityCustom(this);
			clone.func_70012_b(this.field_70165_t + offsetX, this.field_70163_u,
					this.field_70161_v + offsetZ, this.field_70177_z, 0.0f);
			clone.func_70624_b(target);
			clone.func_70604_c(target);
			this.field_70170_p.func_72838_d(clone);
			this.activeShadowClones.add(clone);
		}
		this.shadowCloneCooldown = SHADOW_CLONE_COOLDOWN_TICKS;
		if (this.field_70170_p instanceof WorldServer)
			((WorldServer)this.field_70170_p).func_175739_a(EnumParticleTypes.SMOKE_LARGE,
					this.field_70165_t, this.field_70163_u + 1.0, this.field_70161_v,
					12, 1.0, 1.0, 1.0, 0.1, new int[0]);
		target.func_146105_b(new TextComponentString(TextFormatting.DARK_RED + "Madara: \"Shadow Clone Jutsu!\""), false);
	}

	/**
	 * Routes the base class's jutsu hook to the same gate used by onEliteUpdate.
	 */
	@Override
	protected boolean shouldUseJutsu(EntityPlayer target) { return this.shouldUseLegendaryJutsu(target); }

	/**
	 * Fails during Flame Formation, outside 6 to 25 blocks, without line of sight, on cooldown or
	 * below 150 chakra. Otherwise it passes a phase roll from 30% in AWAKENING up to 75% in
	 * FINAL_STAND.
	 */
	private boolean shouldUseLegendaryJutsu(EntityPlayer target) {
		if (this.isInFlameFormation || this.flameFormationTimer > 0) return false;
		float distance = this.func_70032_d(target);
		double chakra = this.getChakra();
		if (distance < 6.0f || distance > 25.0f) return false;
		if (!this.func_70635_at().func_75522_a(target)) return false;
		if (this.getJutsuCooldown() > 0) return false;
		if (chakra < 150.0) return false;
		float baseChance;
		switch (this.currentPhase) {
			case AWAKENING:        baseChance = 0.30f; break;
			case IMPRESSED:        baseChance = 0.35f; break;
			case SERIOUS:          baseChance = 0.45f; break;
			case LEGENDARY:        baseChance = 0.50f; break;
			case COUNTER_SHARINGAN: baseChance = 0.55f; break;
			case COUNTER_SAGE:     baseChance = 0.60f; break;
			case DESPERATE:        baseChance = 0.65f; break;
			case FINAL_STAND:      baseChance = 0.75f; break;
			default:               baseChance = 0.30f; break;
		}
		return this.func_70681_au().nextFloat() < baseChance;
	}

	@Override
	protected void performJutsu(EntityPlayer target) { this.performLegendaryJutsu(target); }

	/**
	 * Stops and faces the target, then tries each pool entry in shuffled order. Entries are
	 * skipped if jutsu are blocked, chakra is short, the cast fails or it throws. Chakra is spent
	 * only after the first successful cast.
	 */
	private void performLegendaryJutsu(EntityPlayer target) {
		this.func_70661_as().func_75499_g();
		this.faceEntityInstant(target);

		// Try the pool in a random order each cast
		List<Integer> order = new ArrayList<>();
		for (int i = 0; i < NATURE_JUTSU_POOL.length; i++) order.add(i);
		Collections.shuffle(order, this.field_70146_Z);

		int cooldown = this.getPhaseScaledJutsuCooldown();
		// Power rises 1.5 per phase ordinal, so AWAKENING gives 5 and FINAL_STAND gives 15.5.
		float power = 5.0f + this.currentPhase.ordinal() * 1.5f;

		for (int idx : order) {
			ItemJutsu.JutsuEnum jutsuEnum = NATURE_JUTSU_POOL[idx];
			if (!this.canUseJutsu()) continue;
			if (this.getChakra() < jutsuEnum.chakraUsage) continue;
			boolean cast;
			try {
				cast = jutsuEnum.jutsu.createJutsu(ItemStack.field_190927_a, this, power);
			} catch (Exception e) {
				cast = false;
			}
			if (!cast) continue;
			this.consumeChakra(jutsuEnum.chakraUsage);
			this.setJutsuCooldown(cooldown);
			++this.jutsuUsedCount;
			target.func_146105_b(new TextComponentString(
					TextFormatting.GOLD + "Madara: \"" + jutsuEnum.getName() + "!\""), false);
			return;
		}
		// No jutsu could be cast — short retry cooldown
		this.setJutsuCooldown(20);
	}

	/**
	 * 140 ticks minus 12 per phase ordinal: AWAKENING gives 140 and FINAL_STAND gives 56, so the
	 * 50-tick floor is never reached with the current phases.
	 */
	private int getPhaseScaledJutsuCooldown() {
		return Math.max(50, 140 - this.currentPhase.ordinal() * 12);
	}

	@Override
	protected boolean shouldUseSpecialAttack(EntityPlayer target) { return false; }

	@Override
	protected void performSpecialAttack(EntityPlayer target) { }

	@Override
	protected void performBasicChakraAttack(EntityPlayer target) {
		target.func_146105_b(new TextComponentString(
				TextFormatting.DARK_PURPLE + "Madara channels overwhelming chakra!"), true);
	}

	/**
	 * Greets the first player attacker once; the flag is saved, so a reload does not repeat it.
	 */
	@Override
	protected void onFirstAttack(EntityPlayer attacker) {
		if (!this.hasShownFirstAttackMessage) {
			attacker.func_146105_b(new TextComponentString(
					TextFormatting.DARK_RED + "Madara's Shadow: \"So, another seeks the power of the Mangekyo Sharingan?\""), false);
			this.hasShownFirstAttackMessage = true;
		}
	}

	/**
	 * Any player who hits the boss becomes both its attack target and its revenge target.
	 */
	@Override
	protected void onAttackedBy(EntityPlayer attacker, float damage) {
		this.func_70624_b(attacker);
		this.func_70604_c(attacker);
	}

	/**
	 * Looks only at the last rolled rewards; before any roll it returns false.
	 */
	private boolean hasItem(Item item) {
		if (lastRolledRewards == null) return false;
		for (ItemStack stack : lastRolledRewards)
			if (!stack.func_190926_b() && stack.func_77973_b() == item) return true;
		return false;
	}

	/**
	 * A fresh tag replaces anything on the stack, holding the origin name and a power of 100.
	 */
	private ItemStack createHashiCells() {
		ItemStack stack = new ItemStack(ShinobiAddonItems.HASHIRAMA_CELLS);
		NBTTagCompound tag = new NBTTagCompound();
		tag.func_74778_a("origin", "Madara");
		tag.func_74768_a("power", 100);
		stack.func_77982_d(tag);
		return stack;
	}

	/**
	 * Currency always drops. The helmet and the cells each roll their own configured chance, so
	 * either, both or neither may drop.
	 */
	@Override
	protected List<ItemStack> getRewardItems(EntityPlayer player) {
		List<ItemStack> rewards = new ArrayList<>();
		rewards.add(this.ryoDrop(1000, 3 + this.func_70681_au().nextInt(3)));
		if (this.func_70681_au().nextFloat() < BossStatsConfig.madaraMSDropChance) {
			rewards.add(this.createMadaraMangekyo());
		}
		if (this.func_70681_au().nextFloat() < BossStatsConfig.madaraCellsDropChance) {
			rewards.add(this.createHashiCells());
		}
		// Cached for getRewardMessages
		lastRolledRewards = rewards;
		return rewards;
	}

	/**
	 * Must run after getRewardItems, since it reads the cached roll; with no cache it falls back
	 * to the "fought well" lines.
	 */
	@Override
	protected List<String> getRewardMessages() {
		List<String> messages = new ArrayList<>();
		boolean eyesDropped = this.hasItem(ItemDynamicSharingan.helmet);
		boolean cellsDropped = this.hasItem(ShinobiAddonItems.HASHIRAMA_CELLS);
		if (eyesDropped) {
			messages.add(TextFormatting.DARK_RED + "Madara: \"Your strength reminds me of ancient battles...\"");
			messages.add(TextFormatting.GOLD + "You have gained Madara's Mangekyo Sharingan!");
		}
		if (cellsDropped) {
			messages.add(TextFormatting.GREEN + "You obtained Hashirama Cells!");
		}
		if (!eyesDropped && !cellsDropped) {
			messages.add(TextFormatting.DARK_RED + "Madara: \"You fought well, but the Mangekyo Sharingan remains beyond you.\"");
			messages.add(TextFormatting.GRAY + "\"Return when you have surpassed even the strongest Uchiha.\"");
		}
		return messages;
	}

	/**
	 * Fight clock, hit counters, ability flags, preparation state and the clone list are not
	 * saved, so they start fresh after a reload.
	 */
	@Override
	protected void writeEliteToNBT(NBTTagCompound compound) {
		compound.func_74757_a("hasShownFirstMessage", this.hasShownFirstAttackMessage);
		compound.func_74768_a("limboCloneCooldown", this.limboCloneCooldown);
		compound.func_74778_a("currentPhase", this.currentPhase.name());
		compound.func_74757_a("hasActivatedMangekyo", this.hasActivatedMangekyo);
		compound.func_74768_a("susanooCooldown", this.susanooCooldown);
		// susanooActiveTicks is not saved; it is reset on load
		compound.func_74768_a("shadowCloneCooldown", this.shadowCloneCooldown);
		compound.func_74757_a("isInFlameFormation", this.isInFlameFormation);
		compound.func_74768_a("flameFormationTimer", this.flameFormationTimer);
		compound.func_74757_a("shouldFollowWithGFAnnihilation", this.shouldFollowWithGFAnnihilation);
		compound.func_74768_a("recentDamageCounter", this.recentDamageCounter);
		compound.func_74768_a("lastDamageTime", this.lastDamageTime);
		compound.func_74757_a("hasAnnouncedAwakening", this.hasAnnouncedAwakening);
		compound.func_74757_a("hasAnnouncedImpressed", this.hasAnnouncedImpressed);
		compound.func_74757_a("hasAnnouncedSerious", this.hasAnnouncedSerious);
		compound.func_74757_a("hasAnnouncedLegendary", this.hasAnnouncedLegendary);
		compound.func_74757_a("hasAnnouncedCounterSharingan", this.hasAnnouncedCounterSharingan);
		compound.func_74757_a("hasAnnouncedCounterSage", this.hasAnnouncedCounterSage);
		compound.func_74757_a("hasAnnouncedDesperate", this.hasAnnouncedDesperate);
		compound.func_74757_a("hasAnnouncedFinalStand", this.hasAnnouncedFinalStand);
	}

	/**
	 * A missing or unknown phase name makes valueOf throw, and the phase falls back to AWAKENING.
	 */
	@Override
	protected void readEliteFromNBT(NBTTagCompound compound) {
		this.hasShownFirstAttackMessage = compound.func_74767_n("hasShownFirstMessage");
		this.limboCloneCooldown = compound.func_74762_e("limboCloneCooldown");
		try { this.currentPhase = FightPhase.valueOf(compound.func_74779_i("currentPhase")); } catch (Exception e) { this.currentPhase = FightPhase.AWAKENING; }
		this.hasActivatedMangekyo = compound.func_74767_n("hasActivatedMangekyo");
		this.susanooCooldown = compound.func_74762_e("susanooCooldown");
		this.susanooActiveTicks = 0;
		this.shadowCloneCooldown = compound.func_74762_e("shadowCloneCooldown");
		this.isInFlameFormation = compound.func_74767_n("isInFlameFormation");
		this.flameFormationTimer = compound.func_74762_e("flameFormationTimer");
		this.shouldFollowWithGFAnnihilation = compound.func_74767_n("shouldFollowWithGFAnnihilation");
		this.recentDamageCounter = compound.func_74762_e("recentDamageCounter");
		// Clamped so the stored tick is never ahead of the current tick; otherwise the difference
		// used for the 100-tick streak reset would stay negative, and the streak would not clear
		// until the count caught up.
		this.lastDamageTime = Math.min(compound.func_74762_e("lastDamageTime"), this.field_70173_aa);
		this.hasAnnouncedAwakening = compound.func_74767_n("hasAnnouncedAwakening");
		this.hasAnnouncedImpressed = compound.func_74767_n("hasAnnouncedImpressed");
		this.hasAnnouncedSerious = compound.func_74767_n("hasAnnouncedSerious");
		this.hasAnnouncedLegendary = compound.func_74767_n("hasAnnouncedLegendary");
		this.hasAnnouncedCounterSharingan = compound.func_74767_n("hasAnnouncedCounterSharingan");
		this.hasAnnouncedCounterSage = compound.func_74767_n("hasAnnouncedCounterSage");
		this.hasAnnouncedDesperate = compound.func_74767_n("hasAnnouncedDesperate");
		this.hasAnnouncedFinalStand = compound.func_74767_n("hasAnnouncedFinalStand");
	}

	@Override
	public String func_70005_c_() {
		return "Madara's Shadow";
	}

	/**
	 * The two broadcasts go out before the base death handling runs.
	 */
	@Override
	public void func_70645_a(DamageSource cause) {
		this.broadcastMessage(TextFormatting.DARK_RED + "Madara's Shadow has been defeated!", true);
		this.broadcastMessage("\"The Mangekyo Sharingan... passes to a worthy successor...\"", false);
		super.func_70645_a(cause);
	}

	/**
	 * True only while both the flag and the timer are set; the tick override clears the flag one
	 * tick after the timer runs out.
	 */
	private boolean isPreparingJutsu() { return this.preparingJutsu && this.jutsuPreparationTimer > 0; }

	/**
	 * Starting preparation arms a 40-tick timer, and stopping zeroes it.
	 */
	private void setPreparingJutsu(boolean preparing) {
		this.preparingJutsu = preparing;
		this.jutsuPreparationTimer = preparing ? 40 : 0;
	}

	/**
	 * Server only. It sends to each player inside the boss's bounding box grown by 35 blocks in
	 * every direction, on the action bar or in chat.
	 */
	private void broadcastMessage(String message, boolean actionBar) {
		if (this.field_70170_p.field_72995_K) return;
		List<EntityPlayer> nearbyPlayers = this.field_70170_p.func_72872_a(EntityPlayer.class, this.func_174813_aQ().func_186662_g(35.0));
		for (EntityPlayer player : nearbyPlayers) {
			TextComponentString text = new TextComponentString(message);
			if (actionBar) player.func_146105_b(text, true);
			else player.func_145747_a(text);
		}
	}
}
