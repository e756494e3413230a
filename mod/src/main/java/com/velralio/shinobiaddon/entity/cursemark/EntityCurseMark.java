/*
 * An invisible entity follows a living user every tick and runs a staged curse mark on them.
 * Stage, user id, mastery, curse type and a Shikotsumyaku flag are synced data parameters. The
 * cached user, its UUID, the source item stack and a chakra cost stay local to the entity. Each
 * server tick first resolves the user and removes the mark if the user is gone. Below mastery tier
 * 2 the tick then raises mastery and rolls debuffs; from tier 2 it keeps stage 1 or 2 running by
 * checking conflicting modes, draining chakra and reapplying buffs. Mastery is mirrored into the
 * player's entity data under a key from CurseMarkJutsu, so a new mark built by the constructor
 * starts from it.
 */
package com.velralio.shinobiaddon.entity.cursemark;

import com.velralio.shinobiaddon.entity.blacklightning.EntityBlackLightningChakraMode;
import com.velralio.shinobiaddon.handler.cursemark.CurseMarkHandler;
import com.velralio.shinobiaddon.jutsu.cursemark.CurseMarkJutsu;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.narutomod.Chakra;
import net.narutomod.item.ItemJutsu;
import net.narutomod.item.ItemRaiton;
import net.narutomod.item.ItemSenjutsu;
import net.narutomod.item.ItemShikotsumyaku;
import net.narutomod.procedure.ProcedureUtils;

public class EntityCurseMark extends Entity {

	/**
	 * Items implementing this supply their own buffs: applyStage1Buffs and applyStage2Buffs in
	 * this class delegate to them instead of the default potion sets. The constructor also stores
	 * their registry name as the curse type.
	 */
	public static interface ICurseMarkItem {
		void applyStage1Buffs(EntityLivingBase user, int tier);

		void applyStage2Buffs(EntityLivingBase user);

		ResourceLocation getStage0Texture();

		ResourceLocation getPartialTexture();

		ResourceLocation getStage1Texture();
	}

	/**
	 * Defaults are registered in func_70088_a; USER_ID starts at -1, which getUser treats as no
	 * user.
	 */
	private static final DataParameter<Integer> STAGE = EntityDataManager.func_187226_a(EntityCurseMark.class,
			DataSerializers.field_187192_b);
	private static final DataParameter<Integer> USER_ID = EntityDataManager.func_187226_a(EntityCurseMark.class,
			DataSerializers.field_187192_b);
	private static final DataParameter<Integer> MASTERY = EntityDataManager.func_187226_a(EntityCurseMark.class,
			DataSerializers.field_187192_b);
	/**
	 * Holds an item registry name, so a non-player user's source stack can be rebuilt from the
	 * item registry when sourceStack is null.
	 */
	private static final DataParameter<String> CURSE_TYPE = EntityDataManager.func_187226_a(EntityCurseMark.class,
			DataSerializers.field_187194_d);
	/**
	 * Recomputed on the server each tick from the player's inventory and offhand.
	 */
	private static final DataParameter<Boolean> HAS_SHIKOTSUMYAKU = EntityDataManager.func_187226_a(EntityCurseMark.class,
			DataSerializers.field_187198_h);

	/**
	 * The constructor replaces this default 40 with CurseMarkJutsu.getChakraCost of the stack; it
	 * is saved and restored under ChakraBurn.
	 */
	private double chakraBurn = 40;

	/**
	 * Not synced; filled by the constructor or by the UUID lookup in getUser.
	 */
	private EntityLivingBase userCache;

	/**
	 * Saved as UserUUID; when a UUID is read back, func_70037_a resets the synced id to -1 so
	 * getUser resolves the user by UUID.
	 */
	private UUID userUuid;

	/**
	 * Not saved, so after a reload the tick rebuilds it from the player's inventory or from the
	 * curse type.
	 */
	private ItemStack sourceStack;

	public EntityCurseMark(World world) {
		super(world);
		func_70105_a(0.01F, 0.01F);
	}

	/**
	 * Positions the mark on the user and takes its chakra cost from the stack. For players it
	 * seeds mastery from the saved key, which reads 0 when the key is absent.
	 */
	public EntityCurseMark(EntityLivingBase user, ItemStack stack, int stage) {
		this(user.field_70170_p);
		this.userCache = user;
		this.userUuid = user.func_110124_au();
		this.sourceStack = stack;
		setUserId(user.func_145782_y());
		setStage(stage);
		func_70107_b(user.field_70165_t, user.field_70163_u, user.field_70161_v);
		this.chakraBurn = CurseMarkJutsu.getChakraCost(stack);
		if (stack.func_77973_b() instanceof ICurseMarkItem) {
			setCurseType(stack.func_77973_b().getRegistryName().toString());
		}
		if (user instanceof EntityPlayer) {
			String key = CurseMarkJutsu.getMasteryKey(stack);
			int savedMastery = ((EntityPlayer) user).getEntityData().func_74762_e(key);
			setSyncedMastery(savedMastery);
		}
	}

	@Override
	protected void func_70088_a() {
		this.field_70180_af.func_187214_a(STAGE, Integer.valueOf(0));
		this.field_70180_af.func_187214_a(USER_ID, Integer.valueOf(-1));
		this.field_70180_af.func_187214_a(MASTERY, Integer.valueOf(0));
		this.field_70180_af.func_187214_a(CURSE_TYPE, "");
		this.field_70180_af.func_187214_a(HAS_SHIKOTSUMYAKU, Boolean.valueOf(false));
	}

	public int getStage() {
		return this.field_70180_af.func_187225_a(STAGE).intValue();
	}

	public void setStage(int s) {
		this.field_70180_af.func_187227_b(STAGE, Integer.valueOf(s));
	}

	public int getUserId() {
		return this.field_70180_af.func_187225_a(USER_ID).intValue();
	}

	public void setUserId(int id) {
		this.field_70180_af.func_187227_b(USER_ID, Integer.valueOf(id));
	}

	public int getSyncedMastery() {
		return this.field_70180_af.func_187225_a(MASTERY).intValue();
	}

	public void setSyncedMastery(int m) {
		this.field_70180_af.func_187227_b(MASTERY, Integer.valueOf(m));
	}

	public String getCurseType() {
		return this.field_70180_af.func_187225_a(CURSE_TYPE);
	}

	public void setCurseType(String t) {
		this.field_70180_af.func_187227_b(CURSE_TYPE, t);
	}

	public boolean hasShikotsumyaku() {
		return this.field_70180_af.func_187225_a(HAS_SHIKOTSUMYAKU).booleanValue();
	}

	public void setHasShikotsumyaku(boolean v) {
		this.field_70180_af.func_187227_b(HAS_SHIKOTSUMYAKU, Boolean.valueOf(v));
	}

	public EntityLivingBase getUser() {
		// The cached reference is used only while field_72995_K is false. On the server a saved
		// unique id is used next; otherwise the user is looked up by the synced id.
		if (!this.field_70170_p.field_72995_K && this.userCache != null) {
			return this.userCache;
		}
		if (!this.field_70170_p.field_72995_K && this.userUuid != null) {
			// On success the synced id is refreshed, so id-based lookups such as the static
			// helpers and NpcCurseMark.find match this user again.
			Entity found = ((WorldServer) this.field_70170_p).func_175733_a(this.userUuid);
			if (found instanceof EntityLivingBase) {
				this.userCache = (EntityLivingBase) found;
				setUserId(found.func_145782_y());
				return this.userCache;
			}
			// A UUID that resolves to nothing yields null without trying the id, so the tick
			// removes the mark.
			return null;
		}
		int userId = getUserId();
		if (userId != -1) {
			Entity e = this.field_70170_p.func_73045_a(userId);
			if (e instanceof EntityLivingBase) {
				return (EntityLivingBase) e;
			}
		}
		return null;
	}

	public void func_70071_h_() {
		super.func_70071_h_();
		EntityLivingBase user = getUser();
		// Both a missing user and a dead one end the mark here; func_70106_y also runs the stage
		// cleanup.
		if (user == null || !user.func_70089_S()) {
			func_70106_y();
			return;
		}
		func_70107_b(user.field_70165_t, user.field_70163_u, user.field_70161_v);
		// The flag is rebuilt from scratch each server tick: main inventory list first, then
		// offhand.
		if (!this.field_70170_p.field_72995_K && (user instanceof EntityPlayer)) {
			boolean found = false;
			EntityPlayer p = (EntityPlayer) user;
			for (ItemStack s : p.field_71071_by.field_70462_a) {
				if (!s.func_190926_b() && s.func_77973_b() == ItemShikotsumyaku.block) {
					found = true;
					break;
				}
			}
			if (!found) {
				ItemStack off = p.func_184592_cb();
				if (!off.func_190926_b() && off.func_77973_b() == ItemShikotsumyaku.block)
					found = true;
			}
			setHasShikotsumyaku(found);
		}

		if (!this.field_70170_p.field_72995_K) {
			// Players get their matching inventory stack; other users get a fresh stack of the
			// item named by the curse type, if that name is registered.
			if (this.sourceStack == null) {
				if (user instanceof EntityPlayer) {
					this.sourceStack = findCurseMarkStack((EntityPlayer) user);
				} else if (!getCurseType().isEmpty()) {
					Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(getCurseType()));
					if (item != null) {
						this.sourceStack = new ItemStack(item);
					}
				}
			}
			// With no stack, nothing more runs this tick, and the search is retried on the next
			// tick.
			if (this.sourceStack == null) {
				return;
			}
			int currentStage = getStage();
			int tier = CurseMarkJutsu.getMasteryTier(getSyncedMastery());
			// Below tier 2 the mark is uncontrolled. Every 80 ticks mastery rises by one and is
			// saved for players, and reaching 100 forces stage 0 and ends the tick.
			if (tier < 2) {
				if (this.field_70173_aa % 80 == 0) {
					int currentMastery = getSyncedMastery();
					// This return fires only on ticks divisible by 80, so on those ticks the
					// debuff roll and tier 1 buffs are skipped too.
					if (currentMastery >= 100)
						return;
					int mastery = currentMastery + 1;
					setSyncedMastery(mastery);
					if (user instanceof EntityPlayer) {
						String key = CurseMarkJutsu.getMasteryKey(this.sourceStack);
						((EntityPlayer) user).getEntityData().func_74768_a(key, mastery);
					}
					if (mastery == 50) {
						sendMsg(user, TextFormatting.YELLOW + "The curse mark spreads further across your body...");
					} else if (mastery == 100) {
						sendMsg(user, TextFormatting.GREEN + "The curse mark has fully taken hold.");
						sendMsg(user, TextFormatting.DARK_GREEN + "You can now control it. Right-click to activate.");
						setStage(0);
						return;
					}
				}
				// One roll per tick: tier 0 triggers with chance 1 in 300 (about once per 300
				// ticks on average), tier 1 with chance 1 in 900.
				int debuffChance = (tier == 0) ? 300 : 900;
				if (user.func_70681_au().nextInt(debuffChance) == 0)
					applyRandomDebuff(user, tier);
				// Tier 1 gets its buffs once per second, at tick offset 5.
				if (tier == 1 && this.field_70173_aa % 20 == 5) {
					applyStage1Buffs(user);
				}
				return;
			}
			// From tier 2, mastery grows only while a stage is active and
			// CurseMarkJutsu.isAwakened holds, one point per 80 ticks up to 150. For example, 50
			// points take 4000 ticks.
			if (getSyncedMastery() < 150 && currentStage != 0) {
				if (user instanceof EntityPlayer && CurseMarkJutsu.isAwakened(this.sourceStack, (EntityPlayer) user) && this.field_70173_aa % 80 == 0) {
					int mastery = getSyncedMastery() + 1;
					setSyncedMastery(mastery);
					String key = CurseMarkJutsu.getMasteryKey(this.sourceStack);
					((EntityPlayer) user).getEntityData().func_74768_a(key, mastery);
					if (mastery == 150) {
						sendMsg(user, TextFormatting.DARK_PURPLE + "" + TextFormatting.BOLD + "The curse mark reaches its true potential...");
						sendMsg(user, TextFormatting.DARK_PURPLE + "Sneak + right-click to unleash Stage 2.");
					}
				}
			}
			// Stage 0 is dormant: no drain and no buffs.
			if (currentStage == 0)
				return;
			// Stage 1 seals back to 0 on the first failing check: conflicting chakra mode, then
			// any sage mode, then chakra below the stored threshold. The stack's CurseMarkStage is
			// zeroed only when the stack already has a tag.
			if (currentStage == 1) {
				if (hasConflictingChakraMode(user)) {
					setStage(0);
					if (this.sourceStack.func_77942_o())
						this.sourceStack.func_77978_p().func_74768_a("CurseMarkStage", 0);
					sendMsg(user, TextFormatting.RED + "Curse Mark sealed — conflicting chakra mode!");
					return;
				}
				if (isAnySageModeActive(user)) {
					setStage(0);
					if (this.sourceStack.func_77942_o())
						this.sourceStack.func_77978_p().func_74768_a("CurseMarkStage", 0);
					sendMsg(user, TextFormatting.RED + "Curse Mark sealed — Sage Mode cannot be stacked with it!");
					return;
				}
				if (user instanceof EntityPlayer) {
					EntityPlayer player = (EntityPlayer) user;
					Chakra.Pathway cp = Chakra.pathway(player);
					// With no stored threshold this reads 0, so the check below seals only if the
					// chakra amount is negative.
					double depletionAmount = player.getEntityData().func_74769_h("CurseMarkChakraThreshold");
					double currentChakra = cp.getAmount();
					if (currentChakra < depletionAmount) {
						setStage(0);
						if (this.sourceStack.func_77942_o())
							this.sourceStack.func_77978_p().func_74768_a("CurseMarkStage", 0);
						player.getEntityData().func_82580_o("CurseMarkChakraThreshold");
						sendMsg(user, TextFormatting.GRAY + "Curse Mark: Chakra depleted");
						return;
					}
					// Drains 25 chakra once per second at offset 10, separate from the buff tick
					// at offset 5.
					if (this.field_70173_aa % 20 == 10)
						cp.consume(25.0D);
				}
				if (this.field_70173_aa % 20 == 5) {
					applyStage1Buffs(user);
				}
			}
			// Stage 2 seals on sage mode and strips the stage 2 effects through CurseMarkHandler.
			if (currentStage == 2) {
				if (isAnySageModeActive(user)) {
					setStage(0);
					if (this.sourceStack.func_77942_o())
						this.sourceStack.func_77978_p().func_74768_a("CurseMarkStage", 0);
					if (user instanceof EntityPlayer)
						CurseMarkHandler.removeStage2Effects((EntityPlayer) user);
					sendMsg(user, TextFormatting.RED + "Curse Mark sealed — Sage Mode cannot be stacked with it!");
					return;
				}
				if (user instanceof EntityPlayer) {
					EntityPlayer player = (EntityPlayer) user;
					// Once per second CurseMarkHandler.drainStage2Chakra decides whether the
					// player can pay. On false the mark seals and effects are removed without any
					// message.
					if (this.field_70173_aa % 20 == 0) {
						boolean hasChakra = CurseMarkHandler.drainStage2Chakra(player);
						if (!hasChakra) {
							setStage(0);
							if (this.sourceStack.func_77942_o())
								this.sourceStack.func_77978_p().func_74768_a("CurseMarkStage", 0);
							player.getEntityData().func_82580_o("CurseMarkChakraThreshold");
							CurseMarkHandler.removeStage2Effects(player);
							return;
						}
					}
				}
				// Buffs last 25 ticks and are reapplied every 20, so they never lapse while the
				// stage holds.
				if (this.field_70173_aa % 20 == 5) {
					applyStage2Buffs(user);
				}
			}
		}
	}

	/**
	 * First prefers a curse mark stack tagged with this entity's id, checking the main inventory
	 * and then the offhand. Failing that, it takes the first main-inventory curse mark stack that
	 * is untagged, stores id 0, or stores an id naming no loaded entity.
	 */
	private ItemStack findCurseMarkStack(EntityPlayer player) {
		for (ItemStack s : player.field_71071_by.field_70462_a) {
			if (CurseMarkJutsu.isCurseMarkStack(s))
				if (s.func_77942_o() && s.func_77978_p().func_74762_e("CurseMarkEntityIdKey") == func_145782_y())
					return s;
		}
		ItemStack off = player.func_184592_cb();
		if (CurseMarkJutsu.isCurseMarkStack(off) && off
				.func_77942_o() && off.func_77978_p().func_74762_e("CurseMarkEntityIdKey") == func_145782_y())
			return off;
		for (ItemStack s : player.field_71071_by.field_70462_a) {
			if (CurseMarkJutsu.isCurseMarkStack(s))
				if (!s.func_77942_o()) {
					return s;
				} else {
					int storedId = s.func_77978_p().func_74762_e("CurseMarkEntityIdKey");
					if (storedId == 0 || player.field_70170_p.func_73045_a(storedId) == null)
						return s;
				}
		}
		return null;
	}

	/**
	 * Tier 0 draws from all five cases; tier 1 draws only from cases 0 to 2.
	 */
	private void applyRandomDebuff(EntityLivingBase user, int tier) {
		int pool = (tier == 0) ? 5 : 3;
		int roll = user.func_70681_au().nextInt(pool);
		switch (roll) {
			case 0 :
				user.func_70690_d(new PotionEffect(MobEffects.field_76431_k, 100, 0, false, false));
				sendMsg(user, TextFormatting.DARK_RED + "The curse mark writhes inside you...");
				break;
			case 1 :
				user.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 100, 1, false, false));
				sendMsg(user, TextFormatting.DARK_RED + "Your body resists the spreading mark...");
				break;
			case 2 :
				user.func_70690_d(new PotionEffect(MobEffects.field_76438_s, 200, 2, false, false));
				sendMsg(user, TextFormatting.DARK_RED + "The curse mark feeds on your vitality...");
				break;
			case 3 :
				user.func_70690_d(new PotionEffect(MobEffects.field_76440_q, 60, 0, false, false));
				sendMsg(user, TextFormatting.DARK_RED + "The mark floods your senses...");
				break;
			case 4 :
				// Case 4 hits for 2 special damage only above 4 health, and not for a player whose
				// func_184812_l_ is true. For example, a user at 5 health can drop to 3, while one
				// at 4 is untouched.
				if (user.func_110143_aJ() > 4.0F) {
					if (!(user instanceof EntityPlayer) || !((EntityPlayer) user).func_184812_l_()) {
						// field_70172_ad is zeroed right before the damage call.
						user.field_70172_ad = 0;
						user.func_70097_a(ProcedureUtils.SPECIAL_DAMAGE, 2.0F);
						sendMsg(user, TextFormatting.DARK_RED + "The curse mark tears at your body!");
					}
					break;
				}
				break;
		}
	}

	/**
	 * Item-provided buffs take precedence. Otherwise tier 2 and above gets the stronger default
	 * set, tier 1 the lighter one, and tier 0 nothing.
	 */
	private void applyStage1Buffs(EntityLivingBase user) {
		if (this.sourceStack == null)
			return;
		int mastery = getSyncedMastery();
		int tier = CurseMarkJutsu.getMasteryTier(mastery);
		if (this.sourceStack.func_77973_b() instanceof ICurseMarkItem) {
			((ICurseMarkItem) this.sourceStack.func_77973_b()).applyStage1Buffs(user, tier);
		} else if (tier >= 2) {
			user.func_70690_d(new PotionEffect(MobEffects.field_76420_g, 25, 2, false, false));
			user.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 25, 4, false, false));
			user.func_70690_d(new PotionEffect(MobEffects.field_76429_m, 25, 1, false, false));
		} else if (tier == 1) {
			user.func_70690_d(new PotionEffect(MobEffects.field_76420_g, 25, 0, false, false));
			user.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 25, 1, false, false));
		}
	}

	/**
	 * Stage 2 defaults don't depend on tier; they apply whenever the stack is null or its item
	 * isn't an ICurseMarkItem.
	 */
	private void applyStage2Buffs(EntityLivingBase user) {
		if (this.sourceStack != null && this.sourceStack.func_77973_b() instanceof ICurseMarkItem) {
			((ICurseMarkItem) this.sourceStack.func_77973_b()).applyStage2Buffs(user);
		} else {
			user.func_70690_d(new PotionEffect(MobEffects.field_76420_g, 25, 4, false, false));
			user.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 25, 5, false, false));
			user.func_70690_d(new PotionEffect(MobEffects.field_76429_m, 25, 2, false, false));
		}
	}

	/**
	 * Cleanup runs after super and depends on the stage at removal time. NpcCurseMark.remove sets
	 * stage 0 first, so neither branch runs for it.
	 */
	public void func_70106_y() {
		super.func_70106_y();
		EntityLivingBase user = getUser();
		if (getStage() == 2 && !this.field_70170_p.field_72995_K && user instanceof EntityPlayer)
			CurseMarkHandler.removeStage2Effects((EntityPlayer) user);
		if (getStage() == 1 && !this.field_70170_p.field_72995_K && user instanceof EntityPlayer &&
				this.sourceStack != null && this.sourceStack.func_77973_b() instanceof ItemJutsu.Base) {
			// The first entry of the item's private jutsuList goes on cooldown for ticks alive
			// times getModifier plus 200. For example, 600 ticks with a modifier of 1.0 gives 800.
			// Any reflection failure is swallowed and no cooldown is set.
			ItemJutsu.Base item = (ItemJutsu.Base) this.sourceStack.func_77973_b();
			try {
				Field f = ItemJutsu.Base.class.getDeclaredField("jutsuList");
				f.setAccessible(true);
				List<ItemJutsu.JutsuEnum> list = (List<ItemJutsu.JutsuEnum>) f.get(item);
				if (list != null && !list.isEmpty())
					item.setJutsuCooldown(this.sourceStack, list.get(0),
							(long) (this.field_70173_aa * item.getModifier(this.sourceStack, user)) + 200L);
			} catch (Exception exception) {
			}
		}
	}

	/**
	 * Stage 1 seals when either lightning mode is active.
	 */
	public static boolean hasConflictingChakraMode(EntityLivingBase user) {
		return (isRegularLightningModeActive(user) || isBlackLightningModeActive(user));
	}

	/**
	 * Checks both hands for an activated ItemRaiton chakra mode.
	 */
	public static boolean isRegularLightningModeActive(EntityLivingBase entity) {
		ItemStack main = entity.func_184614_ca();
		ItemStack off = entity.func_184592_cb();
		if (main.func_77973_b() == ItemRaiton.block && ItemRaiton.CHAKRAMODE.jutsu.isActivated(main))
			return true;
		if (off.func_77973_b() == ItemRaiton.block && ItemRaiton.CHAKRAMODE.jutsu.isActivated(off))
			return true;
		return false;
	}

	/**
	 * Detected by an EntityBlackLightningChakraMode overlapping the user's box grown by 0.1.
	 */
	public static boolean isBlackLightningModeActive(EntityLivingBase entity) {
		for (Entity e : entity.field_70170_p.func_72839_b(entity, entity.func_174813_aQ().func_186662_g(0.1D))) {
			if (e instanceof EntityBlackLightningChakraMode)
				return true;
		}
		return false;
	}

	/**
	 * Relies on the mark being moved onto its user each tick, so it overlaps the grown box; only
	 * marks whose synced id matches count.
	 */
	public static boolean isCurseMarkStage1Active(EntityLivingBase entity) {
		for (Entity e : entity.field_70170_p.func_72839_b(entity, entity.func_174813_aQ().func_186662_g(0.1D))) {
			if (e instanceof EntityCurseMark) {
				EntityCurseMark cm = (EntityCurseMark) e;
				if (cm.getUserId() == entity.func_145782_y() && cm.getStage() == 1)
					return true;
			}
		}
		return false;
	}

	/**
	 * Like the stage 1 check, but stage 2 also counts.
	 */
	public static boolean isCurseMarkActive(EntityLivingBase entity) {
		for (Entity e : entity.field_70170_p.func_72839_b(entity, entity.func_174813_aQ().func_186662_g(0.1D))) {
			if (e instanceof EntityCurseMark) {
				EntityCurseMark cm = (EntityCurseMark) e;
				if (cm.getUserId() == entity.func_145782_y()) {
					int s = cm.getStage();
					if (s == 1 || s == 2)
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * Non-players never count. Any exception from ItemSenjutsu counts as inactive, and two boolean
	 * flags in player data are then checked.
	 */
	public static boolean isAnySageModeActive(EntityLivingBase entity) {
		if (!(entity instanceof EntityPlayer))
			return false;
		EntityPlayer player = (EntityPlayer) entity;
		try {
			if (ItemSenjutsu.isSageModeActivated(player))
				return true;
		} catch (Exception exception) {
		}
		return (player.getEntityData().func_74767_n("SlugSageModeActive") ||
				player.getEntityData().func_74767_n("AxolotlSageModeActive"));
	}

	/**
	 * Saves the numeric id as well as the UUID; only the synced values and chakraBurn are written,
	 * not the source stack.
	 */
	protected void func_70014_b(NBTTagCompound compound) {
		compound.func_74768_a("Stage", getStage());
		compound.func_74768_a("UserId", getUserId());
		if (this.userUuid != null)
			compound.func_186854_a("UserUUID", this.userUuid);
		compound.func_74780_a("ChakraBurn", this.chakraBurn);
		compound.func_74768_a("Mastery", getSyncedMastery());
		compound.func_74778_a("CurseType", getCurseType());
	}

	protected void func_70037_a(NBTTagCompound compound) {
		if (compound.func_74764_b("Stage"))
			setStage(compound.func_74762_e("Stage"));
		if (compound.func_74764_b("UserId"))
			setUserId(compound.func_74762_e("UserId"));
		// A stored UUID overrides the numeric id, which resets to -1 until getUser resolves the
		// user again.
		if (compound.func_186855_b("UserUUID")) {
			this.userUuid = compound.func_186857_a("UserUUID");
			setUserId(-1);
		}
		if (compound.func_74764_b("ChakraBurn"))
			this.chakraBurn = compound.func_74769_h("ChakraBurn");
		if (compound.func_74764_b("Mastery"))
			setSyncedMastery(compound.func_74762_e("Mastery"));
		if (compound.func_74764_b("CurseType"))
			setCurseType(compound.func_74779_i("CurseType"));
	}

	/**
	 * Non-players receive nothing; players get the text through func_146105_b with true.
	 */
	private static void sendMsg(EntityLivingBase entity, String msg) {
		if (entity instanceof EntityPlayer)
			((EntityPlayer) entity).func_146105_b(new TextComponentString(msg), true);
	}
}
