package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumHand;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.util.text.translation.I18n;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.Chakra;
import net.narutomod.Particles;
import net.narutomod.entity.EntityGiantBird;
import net.narutomod.entity.EntityGiantChameleon;
import net.narutomod.entity.EntityGiantDog2h;
import net.narutomod.entity.EntitySummonAnimal;

/**
 * Tensei-No-Gan Animal Path Ability
 * Cycle through giant summons (Dog, Chameleon, Bird)
 */
public class TenseiganAnimalPathAbility {

	private static final double ANIMAL_PATH_CHAKRA = 200.0;

	// NBT tag for tracking key press state
	private static final String NBT_PRESSED_TIME = "tenseigan_animal_path_pressed_time";
	/**
	 * Both keys live in the player's entity data; the counter advances only through tickHolding,
	 * which must run every tick while the key is down.
	 */
	private static final String NBT_IS_HOLDING = "tenseigan_animal_path_holding";

	// Summon types
	private static final int SUMMON_DOG = 0;
	private static final int SUMMON_CHAMELEON = 1;
	private static final int SUMMON_BIRD = 2;

	// Time thresholds for cycling (ticks) - 20 ticks = 1 second
	// Hold for 1 second to select each summon
	private static final int TICKS_PER_SELECTION = 20;  // 1 second per selection

	/**
	 * Handle keybind press
	 * @param player The player using the ability
	 * @param isPressed true when key pressed, false when released
	 */
	public static void handleKeyPress(EntityPlayerMP player, boolean isPressed) {
		if (player == null || player.field_70170_p == null) return;
		if (player.field_70170_p.field_72995_K) return;

		NBTTagCompound nbt = player.getEntityData();

		if (isPressed) {
			// Key pressed - start tracking
			if (nbt.func_74767_n(NBT_IS_HOLDING)) return; // Already holding

			ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
			// Eligibility is checked only on press; release summons without checking it again.
			if (!canUseAnimalPath(player, helmet)) return;

			nbt.func_74757_a(NBT_IS_HOLDING, true);
			// Every fresh press starts the counter at 0, so the first selection shown is always
			// Dog.
			nbt.func_74780_a(NBT_PRESSED_TIME, 0);

			// Show initial summons selection feedback
			int selection = getCurrentSelection(0);
			String summonName = getSummonName(selection);
			player.func_146105_b(new TextComponentString(
				TextFormatting.AQUA + "Summon: " + TextFormatting.WHITE + summonName
				+ TextFormatting.GRAY + " (hold to cycle)"), true);
		} else {
			// Key released - perform the summon
			if (!nbt.func_74767_n(NBT_IS_HOLDING)) return; // Wasn't holding

			// The flag is cleared before summoning, so a failed summon still ends the hold.
			nbt.func_74757_a(NBT_IS_HOLDING, false);

			// Get final selection based on hold time
			double pressedTime = nbt.func_74769_h(NBT_PRESSED_TIME);
			// Example: release at 45 ticks gives 45 % 60 = 45, which is Bird; release at 65 gives
			// 5, which is Dog.
			int selection = getCurrentSelection(pressedTime);

			// Swing arm animation
			player.func_184609_a(EnumHand.MAIN_HAND);

			// Execute the summon ability directly
			executeSummon(player, player.field_70170_p, selection);

			// Clear stored data
			nbt.func_74780_a(NBT_PRESSED_TIME, 0);
		}
	}

	/**
	 * Tick the hold state while the key is held
	 * Updates the action bar to show current selection
	 * @param player The player using the ability
	 */
	public static void tickHolding(EntityPlayer player) {
		if (player == null || player.field_70170_p == null) return;
		if (player.field_70170_p.field_72995_K) return; // Server-side only for input

		NBTTagCompound nbt = player.getEntityData();

		// Only process if currently holding (key is down)
		if (!nbt.func_74767_n(NBT_IS_HOLDING)) return;

		// Increment held time
		double pressedTime = nbt.func_74769_h(NBT_PRESSED_TIME);
		// One unit per tick; stored as a double in NBT.
		pressedTime += 1; // 1 tick
		nbt.func_74780_a(NBT_PRESSED_TIME, pressedTime);

		// Update action bar with current selection every tick
		int selection = getCurrentSelection(pressedTime);
		String summonName = getSummonName(selection);

		// Build selection indicator
		String indicator = getSelectionIndicator(selection);

		player.func_146105_b(new TextComponentString(
			TextFormatting.AQUA + "Summon: " + TextFormatting.WHITE + summonName + " " + indicator), true);
	}

	/**
	 * Get visual indicator showing selected summon
	 */
	private static String getSelectionIndicator(int selection) {
		StringBuilder sb = new StringBuilder();
		sb.append(TextFormatting.GRAY).append("[");

		// Dog opt
		if (selection == SUMMON_DOG) {
			sb.append(TextFormatting.GREEN).append("Dog");
		} else {
			sb.append(TextFormatting.DARK_GRAY).append("Dog");
		}

		sb.append(TextFormatting.GRAY).append("|");

		// Chameleon opt
		if (selection == SUMMON_CHAMELEON) {
			sb.append(TextFormatting.GREEN).append("Cham");
		} else {
			sb.append(TextFormatting.DARK_GRAY).append("Cham");
		}

		sb.append(TextFormatting.GRAY).append("|");

		// Bird opt
		if (selection == SUMMON_BIRD) {
			sb.append(TextFormatting.GREEN).append("Bird");
		} else {
			sb.append(TextFormatting.DARK_GRAY).append("Bird");
		}

		sb.append(TextFormatting.GRAY).append("]");
		return sb.toString();
	}

	/**
	 * Get the currently selected summon based on hold time
	 * Cycles continuously through all 3 summons (1 sec each): Dog -> Chameleon -> Bird -> Dog -> ...
	 */
	private static int getCurrentSelection(double pressedTime) {
		int totalCycleTime = TICKS_PER_SELECTION * 3; // 60 ticks for full cycle (3 seconds)
		// Example: 70 ticks held gives position 10, which is Dog; 30 ticks gives Chameleon.
		double cyclePosition = pressedTime % totalCycleTime;

		if (cyclePosition < TICKS_PER_SELECTION) {
			return SUMMON_DOG;
		} else if (cyclePosition < TICKS_PER_SELECTION * 2) {
			return SUMMON_CHAMELEON;
		} else {
			return SUMMON_BIRD;
		}
	}

	/**
	 * Get the display name for a summon type
	 * Uses entity translation keys
	 */
	private static String getSummonName(int selection) {
		switch (selection) {
			case SUMMON_DOG:
				return I18n.func_74838_a("entity.giant_dog_2h.name");
			case SUMMON_CHAMELEON:
				return I18n.func_74838_a("entity.giant_chameleon.name");
			case SUMMON_BIRD:
				return I18n.func_74838_a("entity.giant_bird.name");
			default:
				// Not reached through getCurrentSelection, which only returns 0 to 2.
				return "Unknown";
		}
	}

	/**
	 * Execute the currently selected summon ability
	 */
	private static void executeSummon(EntityPlayerMP player, World world, int selection) {
		// Create entity based on selection
		EntitySummonAnimal.Base summon;
		// The entity is built before the existence check; if that type is already summoned it is
		// used only for its class and never spawned.
		switch (selection) {
			case SUMMON_DOG:
				summon = new EntityGiantDog2h.EntityCustom(player);
				break;
			case SUMMON_CHAMELEON:
				summon = new EntityGiantChameleon.EntityCustom(player);
				break;
			case SUMMON_BIRD:
				summon = new EntityGiantBird.EntityCustom(player);
				break;
			default:
				return;
		}

		// Check if the selected summon is already summoned
		if (EntitySummonAnimal.getAllSummons(player, summon.getClass()).isEmpty()) {
			// Summon new creature
			Chakra.Pathway cp = Chakra.pathway(player);
			// Creative players skip the chakra cost; either failure shows the warning and nothing
			// spawns.
			if (!player.func_184812_l_()) {
				if (cp.getAmount() < ANIMAL_PATH_CHAKRA) {
					cp.warningDisplay();
					return;
				}
				if (!cp.consume(ANIMAL_PATH_CHAKRA)) {
					cp.warningDisplay();
					return;
				}
			}

			// Play summon sound
			SoundEvent sound = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:kuchiyosenojutsu"));
			if (sound != null) {
				world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v, sound, SoundCategory.NEUTRAL, 2.0f, 0.8f);
			}

			// Spawn seal particles
			double x = summon.field_70165_t;
			double z = summon.field_70161_v;
			double h = player.field_70131_O;
			Particles.spawnParticle(world, Particles.Types.SEAL_FORMULA, x, summon.field_70163_u + 0.015d, z, 1,
				0d, 0d, 0d, 0d, 0d, 0d, new int[]{200, 0, 60});

			if (world instanceof WorldServer) {
				((WorldServer) world).func_175739_a(EnumParticleTypes.EXPLOSION_HUGE,
					x, player.field_70163_u + h / 2.0d, z, 300, 4.0d, h, 4.0d, 1.0d);
			}

			// Spawn the entity
			world.func_72838_d((Entity) summon);

			// Show feedback
			String summonName = getSummonName(selection);
			player.func_146105_b(new TextComponentString(
				TextFormatting.GREEN + "Summoned: " + TextFormatting.WHITE + summonName), true);
		} else {
			// Unsummon the selected creature type
			EntitySummonAnimal.unSummonAll(player, summon.getClass());

			// Show feedback
			String summonName = getSummonName(selection);
			player.func_146105_b(new TextComponentString(
				TextFormatting.GRAY + "Unsummoned: " + TextFormatting.WHITE + summonName), true);
		}
	}

	/**
	 * Check if player can use animal path (has Rinnegan or Tenseigan)
	 */
	private static boolean canUseAnimalPath(EntityPlayer player, ItemStack helmet) {
		if (helmet.func_77973_b() == ItemDynamicByakugan.helmet) {
			// Byakugan users need a form value of 2, active eyes and stage 2 or higher; Sharingan
			// users need the Rinnegan unlocked, in that form and active.
			return ItemDynamicByakugan.getCurrentForm(helmet) == 2 &&
				   ItemDynamicByakugan.isActive(helmet) &&
				   ItemDynamicByakugan.getStage(helmet) >= 2;
		} else if (helmet.func_77973_b() == ItemDynamicSharingan.helmet) {
			return ItemDynamicSharingan.isRinneganUnlocked(helmet) &&
				   ItemDynamicSharingan.isInRinneganForm(helmet) &&
				   ItemDynamicSharingan.isActive(helmet);
		}
		return false;
	}

	/**
	 * Check if player is currently holding the key
	 */
	public static boolean isHolding(EntityPlayer player) {
		return player.getEntityData().func_74767_n(NBT_IS_HOLDING);
	}

	/**
	 * Cancel the holding state
	 */
	public static void cancelHolding(EntityPlayer player) {
		NBTTagCompound nbt = player.getEntityData();
		// Resets both keys without summoning, so the next press starts again at Dog.
		nbt.func_74757_a(NBT_IS_HOLDING, false);
		nbt.func_74780_a(NBT_PRESSED_TIME, 0);
	}
}
