package com.velralio.shinobiaddon.entity;

import com.velralio.shinobiaddon.items.KGs.ItemAcidRelease;
import com.velralio.shinobiaddon.items.KGs.ItemBlackLightningRelease;
import com.velralio.shinobiaddon.items.KGs.ItemBlazeRelease;
import com.velralio.shinobiaddon.items.KGs.ItemBlueFlamesRelease;
import com.velralio.shinobiaddon.items.KGs.ItemDarkRelease;
import com.velralio.shinobiaddon.items.KGs.ItemInkRelease;
import com.velralio.shinobiaddon.items.KGs.ItemSteelRelease;
import com.velralio.shinobiaddon.items.KGs.ItemSwiftRelease;
import com.velralio.shinobiaddon.items.KGs.ItemTyphoonRelease;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicKetsuryugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.jutsu.npcdojutsu.NpcDojutsuAbilities;

import java.util.Random;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityCreature;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.EntityAILookIdle;
import net.minecraft.entity.ai.EntityAIMoveTowardsTarget;
import net.minecraft.entity.ai.EntityAINearestAttackableTarget;
import net.minecraft.entity.ai.EntityAIWatchClosest;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.pathfinding.PathNavigate;
import net.minecraft.pathfinding.PathNavigateGround;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;
import net.narutomod.Chakra;
import net.narutomod.item.ItemBakuton;
import net.narutomod.item.ItemChokuto;
import net.narutomod.item.ItemFumaShuriken;
import net.narutomod.item.ItemFutton;
import net.narutomod.item.ItemHyoton;
import net.narutomod.item.ItemJiton;
import net.narutomod.item.ItemJutsu;
import net.narutomod.item.ItemKunai;
import net.narutomod.item.ItemKunai3prong;
import net.narutomod.item.ItemKunaiBlade;
import net.narutomod.item.ItemMokuton;
import net.narutomod.item.ItemNinjaArmorIwa;
import net.narutomod.item.ItemNinjaArmorKiri;
import net.narutomod.item.ItemNinjaArmorKonoha;
import net.narutomod.item.ItemNinjaArmorKumo;
import net.narutomod.item.ItemNinjaArmorSuna;
import net.narutomod.item.ItemNinjutsu;
import net.narutomod.item.ItemRanton;
import net.narutomod.item.ItemShakuton;
import net.narutomod.item.ItemYoton;

/**
 * Extension point for every shinobi NPC. Adds the two things a
 * vanilla {@link EntityCreature} doesn't have:
 *
 * <ol>
 *   <li>A chakra pathway (synched via {@link DataParameter}s).</li>
 *   <li>A randomized starting loadout: outfit village, optional Kekkei Genkai,
 *       and optional Dojutsu. Subclasses override the {@code *Pool()} hooks
 *       returning {@code null} for "no starting gear of that kind".</li>
 * </ol>
 *
 * Per-class stat ({@code getBaseHealth} / {@code getBaseMoveSpeed} /
 * {@code getBaseAttackDamage}) and AI ({@code initNinjaAI}) overrides keep the
 * base class as a shared shell behind concrete subclasses.
 */
public abstract class EntityNinjaNPCBase extends EntityCreature {
	private static final DataParameter<Float> CHAKRA_MAX =
			EntityDataManager.func_187226_a(EntityNinjaNPCBase.class, DataSerializers.field_187193_c);
	private static final DataParameter<Float> CHAKRA_CURRENT =
			EntityDataManager.func_187226_a(EntityNinjaNPCBase.class, DataSerializers.field_187193_c);
	private static final DataParameter<Integer> JUTSU_COOLDOWN =
			EntityDataManager.func_187226_a(EntityNinjaNPCBase.class, DataSerializers.field_187192_b);
	private static final DataParameter<Integer> BODY_REPLACEMENT_COOLDOWN =
			EntityDataManager.func_187226_a(EntityNinjaNPCBase.class, DataSerializers.field_187192_b);
	private static final DataParameter<String> VILLAGE_NAME =
			EntityDataManager.func_187226_a(EntityNinjaNPCBase.class, DataSerializers.field_187194_d);

	private final NinjaChakraPathway chakraPathway;
	/**
	 * These fields are what canUseJutsu and canUseBodyReplacementJutsu read. JUTSU_COOLDOWN and
	 * BODY_REPLACEMENT_COOLDOWN only mirror them for synching.
	 */
	private int jutsuCooldownTicks = 0;
	private int bodyReplacementCooldownTicks = 0;
	// Name of the village this NPC treats as hostile (its "rival"), or null. When set and the
	// subclass opts in via {@link #supportsRivalTargeting()}, the base class registers a
	// nearest-attackable-target filter that picks NPCs of that village.
	private String rivalVillageName = null;

	protected EntityNinjaNPCBase(World worldIn, float width, float height) {
		super(worldIn);
		this.func_70105_a(width, height);
		this.func_110163_bv();
		this.func_174805_g(true);
		this.func_96094_a(this.func_70005_c_());
		this.chakraPathway = new NinjaChakraPathway(this);
		// This runs inside the constructor, so getVillageOutfitPool and getRankName overrides
		// execute before any subclass field initializers. They must not depend on subclass
		// instance fields.
		this.equipStartingOutfit(worldIn);
	}

	/**
	 * A bundle of armor pieces identified by the village they belong
	 * to. The village name shows up in the NPC's nametag.
	 */
	public static final class NinjaOutfit {
		public final String villageName;
		public final Item helmet;
		public final Item body;
		public final Item legs;

		public NinjaOutfit(String villageName, Item helmet, Item body, Item legs) {
			this.villageName = villageName;
			this.helmet = helmet;
			this.body = body;
			this.legs = legs;
		}
	}

	/** The five "great villages". */
	public static final NinjaOutfit[] GREAT_VILLAGE_OUTFITS = new NinjaOutfit[]{
			new NinjaOutfit("Leaf",
					ItemNinjaArmorKonoha.helmet,
					ItemNinjaArmorKonoha.body,
					ItemNinjaArmorKonoha.legs),
			new NinjaOutfit("Sand",
					ItemNinjaArmorSuna.helmet,
					ItemNinjaArmorSuna.body,
					ItemNinjaArmorSuna.legs),
			new NinjaOutfit("Mist",
					ItemNinjaArmorKiri.helmet,
					ItemNinjaArmorKiri.body,
					ItemNinjaArmorKiri.legs),
			new NinjaOutfit("Cloud",
					ItemNinjaArmorKumo.helmet,
					ItemNinjaArmorKumo.body,
					ItemNinjaArmorKumo.legs),
			new NinjaOutfit("Stone",
					ItemNinjaArmorIwa.helmet,
					ItemNinjaArmorIwa.body,
					ItemNinjaArmorIwa.legs)
	};

	/**
	 * @return non-null {@link NinjaOutfit} pool the subclass wants its starting
	 *         gear rolled from, or {@code null} to spawn without an outfit.
	 */
	protected NinjaOutfit[] getVillageOutfitPool() {
		return null;
	}

	/**
	 * Override to give the NPC a specific rank shown in its nametag (e.g.
	 * {@code "Genin"}). The village name is prepended automatically.
	 */
	protected String getRankName() {
		return "";
	}

	private void equipStartingOutfit(World world) {
		NinjaOutfit[] pool = getVillageOutfitPool();
		// With no pool, no armor is set and VILLAGE_NAME keeps its registered default "".
		if (pool == null || pool.length == 0) return;
		applyOutfit(pool[world.field_73012_v.nextInt(pool.length)]);
	}

	/**
	 * Equip {@code outfit} onto this NPC's armor slots and update its
	 * synched village name (and matching nametag) in one step.
	 */
	public void applyOutfit(NinjaOutfit outfit) {
		this.func_184201_a(EntityEquipmentSlot.HEAD, new ItemStack(outfit.helmet));
		this.func_184201_a(EntityEquipmentSlot.CHEST, new ItemStack(outfit.body));
		this.func_184201_a(EntityEquipmentSlot.LEGS, new ItemStack(outfit.legs));
		// The synched village name is what other NPCs' isRivalCandidate compares against. Changing
		// the outfit changes which NPCs treat this one as a rival.
		this.func_184212_Q().func_187227_b(VILLAGE_NAME, outfit.villageName);
		// For example, "Leaf" with rank "Genin" gives the nametag "Leaf Genin".
		this.func_96094_a(outfit.villageName + " " + this.getRankName());
	}

	/** @return the village name of the applied outfit (or empty). */
	public String getVillageName() {
		return this.func_184212_Q().func_187225_a(VILLAGE_NAME);
	}

	/**
	 * Single roster entry binding a Kekkei Genkai {@link Item} to its signature
	 * {@link ItemJutsu.JutsuEnum}.
	 */
	public static final class KGEntry {
		public final Item item;
		public final ItemJutsu.JutsuEnum signatureJutsu;

		public KGEntry(Item item, ItemJutsu.JutsuEnum signatureJutsu) {
			this.item = item;
			this.signatureJutsu = signatureJutsu;
		}
	}

	/** Every KG item shinobi NPCs can roll for. */
	public static final KGEntry[] KG_POOL = new KGEntry[]{
			new KGEntry(ShinobiAddonItems.STEEL_RELEASE,      ItemSteelRelease.STEEL_PROJECTILES),
			new KGEntry(ShinobiAddonItems.SWIFT_RELEASE,      ItemSwiftRelease.THUNDEROUS_CROSS),
			new KGEntry(ShinobiAddonItems.DARK_RELEASE,       ItemDarkRelease.JUDGMENT),
			new KGEntry(ShinobiAddonItems.TYPHOON_RELEASE,    ItemTyphoonRelease.EXTREME_WINDS),
			new KGEntry(ShinobiAddonItems.BLAZE_RELEASE,      ItemBlazeRelease.BLAZE_FLAME_SLICE),
			new KGEntry(ShinobiAddonItems.ACID_RELEASE,       ItemAcidRelease.ACID_BALL),
			new KGEntry(ShinobiAddonItems.INK_RELEASE,        ItemInkRelease.INK_BALL),
			new KGEntry(ShinobiAddonItems.BLUE_FLAMES_RELEASE, ItemBlueFlamesRelease.BLUE_FLAME_BALL),
			new KGEntry(ShinobiAddonItems.BLACK_LIGHTNING_RELEASE, ItemBlackLightningRelease.BL_STALKING_ORBS),
			new KGEntry(ItemBakuton.block,  ItemBakuton.CLAY),
			new KGEntry(ItemFutton.block,   ItemFutton.MIST),
			new KGEntry(ItemHyoton.block,   ItemHyoton.ICESPEARS),
			new KGEntry(ItemJiton.block,    ItemJiton.SANDBULLET),
			new KGEntry(ItemMokuton.block,  ItemMokuton.ARMATTACK),
			new KGEntry(ItemRanton.block,   ItemRanton.LASERCIRCUS),
			new KGEntry(ItemShakuton.block, ItemShakuton.ORB),
			new KGEntry(ItemYoton.block,    ItemYoton.SEALINGCHAIN)
	};

	// The brawl event ID stored in the entity's custom data to identify paired opponents.
	public static final String BRAWL_EVENT_ID_KEY = "BrawlEventId";

	/**
	 * Roll for either a Dojutsu (1 of N DojutsuKinds, equipped as a fresh
	 * dynamic helmet) or a KG (1 of the KG_POOL items, equipped as a mainhand
	 * item). The two are mutually exclusive; the KG roll only happens when the
	 * dojutsu roll misses.
	 */
	protected void rollOptionalKgOrDojutsu(Random rand, double dojutsuChance, double kgChance) {
		// There are two independent draws, and the KG draw only happens after the dojutsu draw
		// misses. With dojutsuChance 0.2 and kgChance 0.5, the odds are 20% dojutsu, 0.8 × 0.5 =
		// 40% KG and 40% neither.
		if (rand.nextDouble() < dojutsuChance) {
			DojutsuKind[] kinds = DojutsuKind.values();
			DojutsuKind chosen = kinds[rand.nextInt(kinds.length)];
			// This replaces whatever is in HEAD, including an outfit helmet. A later applyOutfit
			// overwrites the dojutsu helmet, and getAssignedDojutsuKind then returns null.
			this.func_184201_a(EntityEquipmentSlot.HEAD, createDojutsuHelmet(chosen, rand));
			return;
		}
		if (rand.nextDouble() < kgChance) {
			KGEntry entry = KG_POOL[rand.nextInt(KG_POOL.length)];
			this.func_184201_a(EntityEquipmentSlot.MAINHAND, new ItemStack(entry.item));
		}
	}

	/**
	 * Returns the KG_POOL entry for the given item, or null if it isn't a KG item.
	 */
	public static KGEntry findKgEntryForItem(Item item) {
		// Items are compared by identity and the first match wins. A null item returns null unless
		// some entry's item is null.
		for (KGEntry e : KG_POOL) {
			if (e.item == item) return e;
		}
		return null;
	}

	// ----- Dojutsu helmet pool -----

	/** The three dojutsu kinds an NPC can be given. */
	public enum DojutsuKind {
		SHARINGAN,
		BYAKUGAN,
		KETSURYUGAN
	}

	/**
	 * Build a fresh dynamic dojutsu helmet of the requested kind.
	 *
	 * @param kind which dojutsu
	 * @param rand the spawn's RNG
	 */
	public static ItemStack createDojutsuHelmet(DojutsuKind kind, Random rand) {
		switch (kind) {
			case SHARINGAN: {
				ItemStack s = new ItemStack(ItemDynamicSharingan.helmet, 1);
				ItemDynamicSharingan.initializeSharingan(s);
				// The tomoe level is uniform over 1 to 3 inclusive.
				ItemDynamicSharingan.setTomoeLevel(s, 1 + rand.nextInt(3));
				ItemDynamicSharingan.setSharinganForm(s, ItemDynamicSharingan.FORM_BASE_SHARINGAN);
				return s;
			}
			case BYAKUGAN: {
				ItemStack s = new ItemStack(ItemDynamicByakugan.helmet, 1);
				ItemDynamicByakugan.initializeByakugan(s);
				ItemDynamicByakugan.setStage(s, 1);
				ItemDynamicByakugan.setByakuganActive(s, true);
				return s;
			}
			case KETSURYUGAN: {
				ItemStack s = new ItemStack(ItemDynamicKetsuryugan.helmet, 1);
				ItemDynamicKetsuryugan.initializeKetsuryugan(s);
				ItemDynamicKetsuryugan.awakenKetsuryugan(s);
				ItemDynamicKetsuryugan.setKetsuryuganForm(s, ItemDynamicKetsuryugan.FORM_ACTIVATED);
				return s;
			}
			default:
				// No current constant reaches this branch. A null kind throws NullPointerException
				// at the switch instead.
				return ItemStack.field_190927_a;
		}
	}

	/** @return the dojutsu kind currently equipped, or null if the NPC is dojutsu-less. */
	public DojutsuKind getAssignedDojutsuKind() {
		Item helmet = this.func_184582_a(EntityEquipmentSlot.HEAD).func_77973_b();
		if (helmet == ItemDynamicSharingan.helmet)   return DojutsuKind.SHARINGAN;
		if (helmet == ItemDynamicByakugan.helmet)    return DojutsuKind.BYAKUGAN;
		if (helmet == ItemDynamicKetsuryugan.helmet) return DojutsuKind.KETSURYUGAN;
		return null;
	}

	/**
	 * Reusable dojutsu trigger helper. Picks one of the 3 signature abilities
	 * for the assigned dojutsu kind and casts it on the target — but only if
	 * the NPC actually wears a dojutsu helmet AND the chakra+cooldown gate
	 * succeeds.
	 *
	 * @param target the opponent to hit
	 * @param chakraCost passed to {@link #tryUseJutsu}
	 * @param cooldownTicks passed to {@link #tryUseJutsu}
	 * @return {@code true} if an ability was cast (cooldown started),
	 *         {@code false} if no helmet was worn or the chakra gate failed
	 */
	protected boolean tryCastDojutsuAbility(EntityLivingBase target, double chakraCost, int cooldownTicks) {
		DojutsuKind kind = getAssignedDojutsuKind();
		// The helmet check comes before tryUseJutsu, so an NPC without a dojutsu helmet never
		// spends chakra or starts the shared cooldown here.
		if (kind == null || !tryUseJutsu(chakraCost, cooldownTicks)) return false;
		// Random variant so the 3 signature abilities vary across attacks.
		int variant = this.field_70146_Z.nextInt(3);
		switch (kind) {
			case SHARINGAN:
				// Genjutsu glare / Amaterasu burn / Shackling stakes burst picked at random.
				switch (variant) {
					case 0:  NpcDojutsuAbilities.castGenjutsuGlare(this, target); break;
					case 1:  NpcDojutsuAbilities.castAmaterasuBurn(this, target); break;
					default: NpcDojutsuAbilities.castShacklingStakesBurst(this, target); break;
				}
				break;
			case BYAKUGAN:
				// Vacuum palm / Kaiten repel / 64 palms burst picked at random.
				switch (variant) {
					case 0:  NpcDojutsuAbilities.castVacuumPalmBurst(this, target); break;
					case 1:  NpcDojutsuAbilities.castKaitenRepel(this, target); break;
					default: NpcDojutsuAbilities.castSixtyFourPalmsBurst(this, target); break;
				}
				break;
			case KETSURYUGAN:
				// Blood burst / BT self-buff / Blood prison bind picked at random.
				switch (variant) {
					case 0:  NpcDojutsuAbilities.castBloodBurst(this, target); break;
					case 1:  NpcDojutsuAbilities.castBloodTransformationSelfBuff(this, target); break;
					default: NpcDojutsuAbilities.castBloodPrisonBind(this, target); break;
				}
				break;
			default: break;
		}
		return true;
	}

	/**
	 * Toggle whether this NPC participates in the rival-village aggro system.
	 * Default is {@code false}. Faction-aware subclasses override this to
	 * {@code true}.
	 */
	protected boolean supportsRivalTargeting() {
		return false;
	}

	/**
	 * Configure this NPC's rival by village name. {@link #rivalVillageName} is
	 * persisted to NBT so the rivalry restores across reloads.
	 *
	 * <p>Calling with a null rival disables targeting for this NPC (the AI
	 * predicate returns false on null rival).
	 */
	public void setRivalVillage(String villageName) {
		this.rivalVillageName = villageName;
	}

	public String getRivalVillage() {
		return this.rivalVillageName;
	}

	/** Internal predicate used by the rivalry filter registered in {@link #func_184651_r()}. */
	private boolean isRivalCandidate(EntityLivingBase candidate) {
		// A null rival or a non-NPC candidate never matches. A candidate with no outfit has
		// village "", which a named rival never equals.
		if (this.rivalVillageName == null) return false;
		if (!(candidate instanceof EntityNinjaNPCBase)) return false;
		return this.rivalVillageName.equals(((EntityNinjaNPCBase) candidate).getVillageName());
	}

	// ----- Special brawl mode -----

	// Instance flag so enableBrawlMode only adds the AI tasks once even if called multiple times
	private boolean brawlTaskAdded = false;

	/**
	 * Enables "special brawl" mode for this NPC. Sets a shared brawl event ID
	 * (stored in the entity's custom data) then registers a high-priority
	 * nearest-attackable-target AI task so the NPC targets only opponents
	 * sharing that ID.
	 *
	 * @param eventId The unique ID shared by both opponents for this brawl event.
	 */
	public void enableBrawlMode(long eventId) {
		// The ID is rewritten on every call, so calling again with a new ID retargets the NPC
		// without adding a second pair of tasks.
		this.getEntityData().func_74772_a(BRAWL_EVENT_ID_KEY, eventId);
		if (!brawlTaskAdded) {
			brawlTaskAdded = true;
			// Priority 0 — highest; overrides all other target-selection tasks
			this.field_70715_bh.func_75776_a(0, new EntityAINearestAttackableTarget<EntityLivingBase>(
					this, EntityLivingBase.class, 10, true, false,
					entity -> isBrawlRival(entity)));
			// Move toward the brawl target so the two NPCs actually engage.
			this.field_70714_bg.func_75776_a(3, new EntityAIMoveTowardsTarget(this,
					1.15D, 40.0F));
		}
	}

	/** Returns true if the candidate is a living non-player sharing this NPC's brawl event ID. */
	private boolean isBrawlRival(EntityLivingBase candidate) {
		// This NPC carries the same ID as itself, so it must be excluded explicitly.
		if (candidate == this) return false;
		// The candidate only needs the matching custom-data ID. Any living non-player qualifies,
		// not just EntityNinjaNPCBase.
		if (candidate instanceof EntityPlayer) return false;
		if (!candidate.func_70089_S()) return false;
		long myId = this.getEntityData().func_74763_f(BRAWL_EVENT_ID_KEY);
		// An ID of 0 means "not in a brawl". If enableBrawlMode is called with 0, its tasks are
		// registered but never match anyone, so callers need non-zero IDs.
		if (myId == 0L) return false;
		long candidateId = candidate.getEntityData().func_74763_f(BRAWL_EVENT_ID_KEY);
		return candidateId == myId;
	}

	/** Returns this NPC's brawl event ID, or 0 if it isn't in a brawl. */
	public long getBrawlEventId() {
		return this.getEntityData().func_74763_f(BRAWL_EVENT_ID_KEY);
	}

	/**
	 * Pool of basic weapons subclasses can return from
	 * {@link #getWeaponPool()} for the "alerted mainhand" swap.
	 */
	public static final Item[] BASIC_WEAPON_POOL = new Item[]{
			ItemKunai.block,
			ItemKunaiBlade.block,
			ItemKunai3prong.block,
			ItemChokuto.block,
			ItemFumaShuriken.block
	};

	/**
	 * Subclass override hook: return a non-null Item[] to weapon-swap
	 * on alert, or null to disable the swap.
	 */
	protected Item[] getWeaponPool() {
		return null;
	}

	/**
	 * Offhand alert-weapon hook. Returning null means "no offhand weapon".
	 */
	protected Item[] getOffhandWeaponPool() {
		return null;
	}

	// Alert weapons are rolled once per NPC and cached, so the same item is
	// re-equipped on every hit.
	private Item cachedAlertMainhandWeapon;
	private Item cachedAlertOffhandWeapon;

	/**
	 * Mainhand alert weapon. Rolled once per NPC (cached) from
	 * {@link #getWeaponPool()} on first call. Returns null when the subclass
	 * hasn't opted into the swap.
	 */
	protected Item getWeaponItemOnAlert() {
		Item[] p = getWeaponPool();
		if (p == null || p.length == 0) return null;
		// The roll happens only while the cache is null. Changing what getWeaponPool returns after
		// the first roll does not change the cached weapon.
		if (this.cachedAlertMainhandWeapon == null)
			this.cachedAlertMainhandWeapon = p[this.field_70170_p.field_73012_v.nextInt(p.length)];
		return this.cachedAlertMainhandWeapon;
	}

	protected Item getOffhandWeaponItemOnAlert() {
		Item[] p = getOffhandWeaponPool();
		if (p == null || p.length == 0) return null;
		if (this.cachedAlertOffhandWeapon == null)
			this.cachedAlertOffhandWeapon = p[this.field_70170_p.field_73012_v.nextInt(p.length)];
		return this.cachedAlertOffhandWeapon;
	}

	// ----- EntityLivingBase / EntityCreature boilerplate -----

	@Override
	protected void func_70088_a() {
		super.func_70088_a();
		this.func_184212_Q().func_187214_a(CHAKRA_MAX, (float) this.getBaseMaxChakra());
		this.func_184212_Q().func_187214_a(CHAKRA_CURRENT, (float) this.getBaseMaxChakra());
		this.func_184212_Q().func_187214_a(JUTSU_COOLDOWN, 0);
		this.func_184212_Q().func_187214_a(BODY_REPLACEMENT_COOLDOWN, 0);
		this.func_184212_Q().func_187214_a(VILLAGE_NAME, "");
	}

	@Override
	protected PathNavigate func_175447_b(World worldIn) {
		PathNavigateGround nav = new PathNavigateGround(this, worldIn);
		nav.func_179693_d(true);
		return nav;
	}

	@Override
	protected void func_184651_r() {
		this.field_70714_bg.func_75776_a(1, new EntityAIWatchClosest(this, EntityPlayer.class, 8.0F));
		this.field_70714_bg.func_75776_a(2, new EntityAILookIdle(this));
		// Rival-aggro filter at the highest target priority.
		if (this.supportsRivalTargeting()) {
			// This filter has the same priority 0 as the brawl filter, so an NPC with both a rival
			// and a brawl ID can pick either kind of target.
			this.field_70715_bh.func_75776_a(0, new EntityAINearestAttackableTarget<EntityLivingBase>(
					this,
					EntityLivingBase.class,
					10,
					true,
					false,
					entity -> this.isRivalCandidate(entity)));
		}
		// Combat AI is registered last.
		this.initNinjaAI();
	}

	/**
	 * Called as the last step of {@link #func_184651_r()}, after the rival
	 * filter has registered. Default is no-op.
	 */
	protected void initNinjaAI() {
	}

	@Override
	protected void func_110147_ax() {
		super.func_110147_ax();
		this.func_110140_aT().func_111150_b(SharedMonsterAttributes.field_111264_e);
		this.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(this.getBaseHealth());
		this.func_110148_a(SharedMonsterAttributes.field_111263_d).func_111128_a(this.getBaseMoveSpeed());
		this.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111128_a(this.getBaseAttackDamage());
		this.applyNinjaAttributes();
	}

	/** Override per-class to set HP. Default 20 (10 hearts). */
	protected double getBaseHealth() {
		return 20.0D;
	}

	/** Override per-class to set movement speed. Default 0.25. */
	protected double getBaseMoveSpeed() {
		return 0.25D;
	}

	/** Override per-class to set melee attack damage. Default 1.0. */
	protected double getBaseAttackDamage() {
		return 1.0D;
	}

	/**
	 * Hook for subclass-specific attributes. Called at the end of {@link
	 * #func_110147_ax()}. Default is no-op.
	 */
	protected void applyNinjaAttributes() {
	}

	// ----- Invincibility + body-replacement (server-only) -----

	/**
	 * Returns {@code true} if this NPC cannot take damage. Default
	 * {@code true}. Subclasses can flip this to {@code false} to allow
	 * real damage; body-replacement is only tried for NPCs that aren't
	 * invincible.
	 */
	protected boolean isInvincible() {
		return true;
	}

	@Override
	public boolean func_70097_a(DamageSource source, float amount) {
		// Alert weapon-swap: on the server, any damage gets the NPC its
		// alert weapon if the matching hand is empty.
		if (!this.field_70170_p.field_72995_K) {
			Item main = getWeaponItemOnAlert();
			// Only an empty hand is filled, so a KG item rolled into the mainhand is kept.
			if (main != null && this.func_184582_a(EntityEquipmentSlot.MAINHAND).func_190926_b())
				this.func_184201_a(EntityEquipmentSlot.MAINHAND, new ItemStack(main));
			Item off = getOffhandWeaponItemOnAlert();
			if (off != null && this.func_184582_a(EntityEquipmentSlot.OFFHAND).func_190926_b())
				this.func_184201_a(EntityEquipmentSlot.OFFHAND, new ItemStack(off));
		}
		// Invincible is the default, and it returns before tryBodyReplacement. Body-replacement
		// chakra and cooldown are only ever spent by subclasses that turn invincibility off.
		if (this.isInvincible()) return false;
		// A successful body-replacement cancels the damage.
		if (this.tryBodyReplacement(source, amount)) return false;
		return super.func_70097_a(source, amount);
	}

	@Override
	public boolean func_70652_k(Entity entityIn) {
		// Damage comes from the attack-damage attribute, so getBaseAttackDamage and
		// applyNinjaAttributes decide it.
		float dmg = (float) this.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111126_e();
		boolean success = entityIn.func_70097_a(DamageSource.func_76358_a(this), dmg);
		if (success && entityIn instanceof EntityLivingBase) {
			double dx = entityIn.field_70165_t - this.field_70165_t;
			double dz = entityIn.field_70161_v - this.field_70161_v;
			double mag = Math.sqrt(dx * dx + dz * dz);
			// This guards the normalisation against dividing by a near-zero distance when the two
			// entities overlap.
			if (mag > 1.0E-4D) {
				dx /= mag;  dz /= mag;
				// The knockback direction is normalised, so horizontal force is always 0.4 with a
				// 0.2 lift. For dx=3 and dz=4 (mag 5), the push is (0.24, 0.2, 0.32).
				entityIn.func_70024_g(dx * 0.4D, 0.2D, dz * 0.4D);
			}
		}
		return success;
	}

	/** Ninja NPCs never despawn. */
	@Override
	protected boolean func_70692_ba() {
		return false;
	}

	/**
	 * Per-class opt-in to body-replacement. When {@code true}, the NPC
	 * spawns a replacement clone that takes the hit when chakra and
	 * cooldown allow.
	 */
	protected boolean canUseBodyReplacement() {
		// Even when this returns true, a replacement only happens if isInvincible is false, since
		// func_70097_a returns before trying it.
		return true;
	}

	/** Per-class chakra cost for body-replacement. Default 30. */
	protected double getBodyReplacementChakraCost() {
		return 30.0D;
	}

	/** Cooldown ticks after a body-replacement fires (200 = 10s). */
	protected int getBodyReplacementCooldown() {
		return 200;
	}

	/**
	 * Swap to a replacement clone via
	 * {@link ItemNinjutsu.EntityReplacementClone}. Called by
	 * {@link #func_70097_a} when chakra+cooldown allow.
	 *
	 * @return true if the swap fired (chakra consumed, clone spawned)
	 */
	private boolean tryBodyReplacement(DamageSource source, float amount) {
		if (!this.canUseBodyReplacement()) return false;
		// The cheap checks come before tryUseBodyReplacementJutsu. Fall, fire and other sources
		// without a living attacker never cost chakra or start the cooldown.
		if (this.field_70170_p.field_72995_K) return false; // server-only
		// Only attacks from a living attacker trigger the replacement.
		Entity attacker = source.func_76346_g();
		if (!(attacker instanceof EntityLivingBase)) return false;
		if (!this.tryUseBodyReplacementJutsu(this.getBodyReplacementChakraCost(),
				this.getBodyReplacementCooldown())) return false;
		ItemNinjutsu.EntityReplacementClone log =
				new ItemNinjutsu.EntityReplacementClone(this, attacker);
		this.field_70170_p.func_72838_d(log);
		// The clone takes the original hit.
		log.func_70097_a(source, amount);
		return true;
	}

	// Snaps body yaw, pitch and head yaw toward the target's eyes in one tick,
	// then points the look helper at the target as well.
	protected void faceEntityInstant(EntityLivingBase target) {
		double dx = target.field_70165_t - this.field_70165_t;
		double dy = (target.field_70163_u + target.func_70047_e()) - (this.field_70163_u + this.func_70047_e());
		double dz = target.field_70161_v - this.field_70161_v;
		double dist = Math.sqrt(dx * dx + dz * dz);
		// Subtracting 90 maps atan2 onto a yaw where 0 faces +z. A target straight along +z (dx=0,
		// dz=1) gives atan2 = 90°, so yaw is 0.
		this.field_70177_z   = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0D);
		// A target above (dy > 0) gives a negative pitch, meaning the NPC looks up.
		this.field_70125_A = (float) (-Math.toDegrees(Math.atan2(dy, dist)));
		// Keep the head yaw aligned with the snapped body yaw.
		this.field_70759_as = this.field_70177_z;
		this.func_70671_ap().func_75651_a(target, 30.0F, 30.0F);
	}

	@Override
	public void func_70071_h_() {
		super.func_70071_h_();
		// Chakra update + cooldown tick down on the server side only; the
		// DataParameters are synched automatically.
		if (!this.field_70170_p.field_72995_K) {
			this.chakraPathway.onUpdate();
			// Each cooldown is decremented and re-synched only while positive, so the data
			// parameters are not rewritten on idle ticks.
			if (this.jutsuCooldownTicks > 0) {
				this.jutsuCooldownTicks--;
				this.func_184212_Q().func_187227_b(JUTSU_COOLDOWN, this.jutsuCooldownTicks);
			}
			if (this.bodyReplacementCooldownTicks > 0) {
				this.bodyReplacementCooldownTicks--;
				this.func_184212_Q().func_187227_b(BODY_REPLACEMENT_COOLDOWN, this.bodyReplacementCooldownTicks);
			}
			// Every 100 ticks, restore 50 chakra while below 80% of max.
			if (this.field_70173_aa % 100 == 0 && this.getChakra() < this.getMaxChakra() * 0.8) {
				this.consumeChakra(-50.0D);
			}
			this.onNinjaUpdate();
		}
	}

	/** Subclasses override for extra per-tick behaviour. */
	protected void onNinjaUpdate() {
	}

	// ----- NBT persistence -----

	@Override
	public void func_70014_b(NBTTagCompound compound) {
		super.func_70014_b(compound);
		// Chakra is saved as a double, but the synched values are floats, so round trips keep only
		// float precision.
		compound.func_74780_a("MaxChakra", this.getMaxChakra());
		compound.func_74780_a("Chakra",    this.getChakra());
		compound.func_74768_a("JutsuCooldown", this.jutsuCooldownTicks);
		compound.func_74768_a("BodyReplacementCooldown", this.bodyReplacementCooldownTicks);
		if (this.rivalVillageName != null) compound.func_74778_a("RivalVillage", this.rivalVillageName);
		compound.func_74778_a("VillageName", this.getVillageName());
	}

	@Override
	public void func_70037_a(NBTTagCompound compound) {
		super.func_70037_a(compound);
		// Max is restored before current so the current value is set against the saved capacity.
		// Missing keys leave the getBaseMaxChakra defaults.
		if (compound.func_74764_b("MaxChakra")) this.chakraPathway.setMax(compound.func_74769_h("MaxChakra"));
		if (compound.func_74764_b("Chakra"))    this.chakraPathway.set(compound.func_74769_h("Chakra"));
		this.setJutsuCooldown(compound.func_74762_e("JutsuCooldown"));
		this.setBodyReplacementCooldown(compound.func_74762_e("BodyReplacementCooldown"));
		// RivalVillage is only written when non-null, so a missing key leaves the rival at its
		// current value.
		if (compound.func_74764_b("RivalVillage")) this.rivalVillageName = compound.func_74779_i("RivalVillage");
		if (compound.func_74764_b("VillageName")) this.func_184212_Q().func_187227_b(VILLAGE_NAME, compound.func_74779_i("VillageName"));
	}

	// ----- Base chakra pathway (subclasses override to tune capacity) -----

	/** Override per-class to set the base chakra capacity. */
	protected double getBaseMaxChakra() {
		return 500.0D;
	}

	// ----- NinjaChakraPathway: DataParameter-backed Pathway subclass -----

	/**
	 * Concrete {@link Chakra.Pathway} subclass that stores both {@code amount} and
	 * {@code max} in entity DataParameters. Updates write through to the data
	 * manager on every mutation.
	 */
	public class NinjaChakraPathway extends Chakra.Pathway<EntityNinjaNPCBase> {
		protected NinjaChakraPathway(EntityNinjaNPCBase entityIn) {
			super(entityIn);
		}

		@Override
		public double getAmount() {
			// The amount is read from the data parameter rather than from the superclass, so
			// client and server read the same synched float.
			return (double) EntityNinjaNPCBase.this.func_184212_Q().func_187225_a(CHAKRA_CURRENT);
		}

		@Override
		public void set(double amountIn) {
			// The write-through happens before super.set, so the synched value is updated even if
			// the superclass changes its own state afterwards.
			EntityNinjaNPCBase.this.func_184212_Q().func_187227_b(CHAKRA_CURRENT, (float) amountIn);
			super.set(amountIn);
		}

		@Override
		public double getMax() {
			return (double) EntityNinjaNPCBase.this.func_184212_Q().func_187225_a(CHAKRA_MAX);
		}

		@Override
		public Chakra.Pathway<EntityNinjaNPCBase> setMax(double d) {
			EntityNinjaNPCBase.this.func_184212_Q().func_187227_b(CHAKRA_MAX, (float) d);
			return super.setMax(d);
		}

		@Override
		protected void onUpdate() {
			super.onUpdate();
		}
	}

	// ----- Public accessors -----

	public NinjaChakraPathway getChakraPathway() {
		return this.chakraPathway;
	}

	public double getChakra() {
		return this.chakraPathway.getAmount();
	}

	public double getMaxChakra() {
		return this.chakraPathway.getMax();
	}

	/**
	 * Returns remaining chakra as a fraction of max (0 when max is not positive).
	 */
	public float remainingChakra() {
		double max = this.getMaxChakra();
		// A non-positive max returns 0 instead of dividing by it.
		return max > 0 ? (float) (this.getChakra() / max) : 0.0F;
	}

	/**
	 * Subtracts {@code amount} from the pathway, returning {@code true} if
	 * the deduction succeeded.
	 */
	public boolean consumeChakra(double amount) {
		return this.chakraPathway.consume(amount);
	}

	/**
	 * Returns true if this NPC's shared jutsu cooldown has expired.
	 */
	public boolean canUseJutsu() {
		// A negative value passed to setJutsuCooldown also counts as ready.
		return this.jutsuCooldownTicks <= 0;
	}

	public int getJutsuCooldown() {
		return this.jutsuCooldownTicks;
	}

	public void setJutsuCooldown(int ticks) {
		this.jutsuCooldownTicks = ticks;
		this.func_184212_Q().func_187227_b(JUTSU_COOLDOWN, this.jutsuCooldownTicks);
	}

	/**
	 * Consumes chakra AND starts the shared jutsu cooldown. Returns
	 * true if both gates passed; false otherwise (cooldown active OR
	 * insufficient chakra).
	 */
	public boolean tryUseJutsu(double chakraCost, int cooldownTicks) {
		// Cooldown is checked before chakra, so no chakra is consumed while the cooldown is still
		// running.
		if (!this.canUseJutsu()) return false;
		if (!this.consumeChakra(chakraCost)) return false;
		this.setJutsuCooldown(cooldownTicks);
		return true;
	}

	/**
	 * Body-replacement-specific cooldown, separate from the shared
	 * {@link #canUseJutsu} cooldown.
	 */
	private boolean canUseBodyReplacementJutsu() {
		return this.bodyReplacementCooldownTicks <= 0;
	}

	private void setBodyReplacementCooldown(int ticks) {
		this.bodyReplacementCooldownTicks = ticks;
		this.func_184212_Q().func_187227_b(BODY_REPLACEMENT_COOLDOWN, this.bodyReplacementCooldownTicks);
	}

	private boolean tryUseBodyReplacementJutsu(double chakraCost, int cooldownTicks) {
		// This uses its own cooldown but the same chakra pool as tryUseJutsu, so a replacement can
		// leave too little chakra for the next jutsu.
		if (!this.canUseBodyReplacementJutsu()) return false;
		if (!this.consumeChakra(chakraCost)) return false;
		this.setBodyReplacementCooldown(cooldownTicks);
		return true;
	}
}
