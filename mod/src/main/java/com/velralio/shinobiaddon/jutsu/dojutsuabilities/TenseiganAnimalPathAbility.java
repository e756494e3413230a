/*
 * Runs a hold-and-release key for the Animal Path summon, keeping its state in the player's entity
 * data. A press sets a hold flag and zeroes a tick counter, and each tick while the flag is set,
 * tickHolding adds one to the counter and shows the current choice. A release clears the flag,
 * picks a summon and toggles it. If the player already owns summons of that class, all of them are
 * removed. Otherwise cooldown and chakra are checked, a new cooldown is stored, and a sound,
 * particles and the spawn follow.
 */
package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.config.RinneganAbilityConfig;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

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
import net.narutomod.entity.EntityGiantDog2h;
import net.narutomod.entity.EntitySummonAnimal;

public class TenseiganAnimalPathAbility {
	
	/**
	 * The hold flag gates the counter both ways: tickHolding counts only while it is set, and a
	 * release acts only if it was set. The cooldown key holds an absolute world time, not a
	 * duration.
	 */
	private static final String NBT_PRESSED_TIME = "tenseigan_animal_path_pressed_time";
	private static final String NBT_IS_HOLDING = "tenseigan_animal_path_holding";
	private static final String NBT_COOLDOWN = "tenseigan_animal_path_cd";
	
	// 0 = Dog
	private static final int SUMMON_DOG = 0;
	private static final int TICKS_PER_SELECTION = 20;
	
	public static void handleKeyPress(EntityPlayerMP player, boolean isPressed) {
		if (player == null || player.field_70170_p == null) {
			return;
		}
		
		if (player.field_70170_p.field_72995_K) {
			return;
		}
		
		NBTTagCompound nbt = player.getEntityData();
		
		// A repeated press while already holding returns early, so the counter is not reset
		// partway through a hold.
		if (isPressed) {
			// Start holding - reset timer
			if (nbt.func_74767_n(NBT_IS_HOLDING)) {
				// Already holding, just continue
				return;
			}
			
			nbt.func_74757_a(NBT_IS_HOLDING, true);
			nbt.func_74780_a(NBT_PRESSED_TIME, 0.0);
			
			// Send initial message
			int selection = getCurrentSelection(0.0);
			String summonName = getSummonName(selection);
			player.func_146105_b(new TextComponentString(TextFormatting.AQUA + "Summon: " + TextFormatting.WHITE + summonName + TextFormatting.GRAY + " (hold to cycle)"), true);
		} else {
			// Check if we were actually holding
			if (!nbt.func_74767_n(NBT_IS_HOLDING)) {
				// A release with no matching press, such as one after cancelHolding, does nothing.
				return;
			}
			
			// Release - execute the summon based on current time
			nbt.func_74757_a(NBT_IS_HOLDING, false);
			// The counter is read before it is reset below; the selection is derived from it.
			double pressedTime = nbt.func_74769_h(NBT_PRESSED_TIME);
			int selection = getCurrentSelection(pressedTime);
			
			// Swing arm
			player.func_184609_a(EnumHand.MAIN_HAND);
			
			// Execute summon directly
			executeSummon(player, player.field_70170_p, selection);
			
			// Reset timer
			nbt.func_74780_a(NBT_PRESSED_TIME, 0.0);
		}
	}
	
	/**
	 * Update the pressed time while holding - called every tick
	 * @param player The player holding the key
	 */
	public static void tickHolding(EntityPlayer player) {
		if (player == null || player.field_70170_p == null) {
			return;
		}
		
		if (player.field_70170_p.field_72995_K) {
			return;
		}
		
		NBTTagCompound nbt = player.getEntityData();
		
		// Only increment if actually holding
		if (!nbt.func_74767_n(NBT_IS_HOLDING)) {
			return;
		}
		
		// Increment the pressed time
		double pressedTime = nbt.func_74769_h(NBT_PRESSED_TIME);
		// One per call, so the value equals the ticks held when this runs once per tick.
		pressedTime += 1.0;
		nbt.func_74780_a(NBT_PRESSED_TIME, pressedTime);
		
		// Calculate new selection based on total ticks held
		int selection = getCurrentSelection(pressedTime);
		String summonName = getSummonName(selection);
		String indicator = getSelectionIndicator(selection);
		
		// Update screen message every tick
		player.func_146105_b(new TextComponentString(
			TextFormatting.AQUA + "Summon: " + TextFormatting.WHITE + summonName + " " + indicator
		), true);
	}
	
	private static String getSelectionIndicator(int selection) {
		StringBuilder sb = new StringBuilder();
		
		sb.append(TextFormatting.GRAY).append("[");
		
		// Dog
		sb.append(TextFormatting.GREEN).append("Dog");
		
		sb.append(TextFormatting.GRAY).append("]");
		
		return sb.toString();
	}
	
	/**
	 * The pressed time is ignored, so every hold length gives the dog option.
	 */
	private static int getCurrentSelection(double pressedTime) {
		// Currently only one option (Dog)
		return SUMMON_DOG;
	}
	
	private static String getSummonName(int selection) {
		switch (selection) {
			case SUMMON_DOG:
				return I18n.func_74838_a("entity.giant_dog_2h.name");
			default:
				return "Unknown";
		}
	}
	
	/**
	 * Scans every loaded entity in the player's world for summon animals of the given class whose
	 * owner UUID equals the player's. An entity with no owner never matches, because equals on
	 * null is false.
	 */
	private static List<EntitySummonAnimal.Base> findSummons(EntityPlayerMP player, Class<?> clazz) {
		List<EntitySummonAnimal.Base> found = new ArrayList<>();
		UUID playerId = player.func_110124_au();
		
		// Search through all loaded entities in the world
		for (Entity e : player.field_70170_p.field_72996_f) {
			// Check if entity is an instance of the specified class
			if (clazz.isInstance(e) && e instanceof EntitySummonAnimal.Base) {
				EntitySummonAnimal.Base animal = (EntitySummonAnimal.Base) e;
				UUID ownerId = animal.getOwnerId();
				if (playerId.equals(ownerId)) {
					found.add(animal);
				}
			}
		}
		
		return found;
	}
	
	private static void executeSummon(EntityPlayerMP player, World world, int selection) {
		switch (selection) {
			case SUMMON_DOG:
				// The entity is built before the ownership check so that its class drives the
				// search and its position places the particles; on the unsummon path it is never
				// spawned.
				EntityGiantDog2h.EntityCustom custom = new EntityGiantDog2h.EntityCustom(player);
				
				// Check if already summoned
				List<EntitySummonAnimal.Base> existing = findSummons(player, custom.getClass());
				// With no owned dog a new one is summoned; otherwise every owned one is removed,
				// so each release toggles.
				if (existing.isEmpty()) {
					// Check cooldown
					long now = world.func_82737_E();
					// A missing key reads as 0, so a player who has never summoned is not on
					// cooldown.
					long cdEnd = player.getEntityData().func_74763_f(NBT_COOLDOWN);
					if (now < cdEnd) {
						// Remaining seconds are truncated, so 39 ticks left shows 1s and 19 ticks
						// shows 0s.
						player.func_146105_b(new TextComponentString(TextFormatting.YELLOW + "Animal Path on cooldown: " + ((cdEnd - now) / 20L) + "s"), true);
						return;
					}
					
					// Check and consume chakra (unless creative mode)
					double chakraCost = RinneganAbilityConfig.animalPath_chakraCost;
					Chakra.Pathway cp = Chakra.pathway(player);
					// Creative mode skips both the chakra check and the chakra cost, but the
					// cooldown below is still set.
					if (!player.func_184812_l_()) {
						// The amount is checked first and consume can still refuse; either failure
						// shows the chakra warning and leaves the cooldown unset.
						if (cp.getAmount() < chakraCost) {
							cp.warningDisplay();
							return;
						}
						// Consume chakra
						if (!cp.consume(chakraCost)) {
							cp.warningDisplay();
							return;
						}
					}
					
					// Set cooldown
					player.getEntityData().func_74772_a(NBT_COOLDOWN, now + RinneganAbilityConfig.animalPath_cooldownTicks);
					
					SoundEvent sound = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:kuchiyosenojutsu"));
					if (sound != null) {
						world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v, sound, SoundCategory.NEUTRAL, 2F, 0.8F);
					}
					
					// Summon the animal
					double x = custom.field_70165_t;
					double z = custom.field_70161_v;
					double h = player.field_70131_O;
					
					// The seal mark sits just above the spawn point's base.
					Particles.spawnParticle(world, Particles.Types.SEAL_FORMULA, x, custom.field_70163_u + 0.015D, z, 1, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, new int[]{200, 0, 60});
					
					// The burst is centred at half the player's height and is sent only from a
					// server world.
					if (world instanceof WorldServer) {
						((WorldServer)world).func_175739_a(EnumParticleTypes.EXPLOSION_HUGE, x, player.field_70163_u + h / 2.0D, z, 300, 4.0D, h, 4.0D, 1.0D, new int[0]);
					}
					
					// The spawn result is not checked; the success message is sent either way.
					world.func_72838_d(custom);
					String summonName = getSummonName(selection);
					player.func_146105_b(new TextComponentString(TextFormatting.GREEN + "Summoned: " + TextFormatting.WHITE + summonName), true);
				} else {
					// Already summoned - unsummon
					for (EntitySummonAnimal.Base s : findSummons(player, custom.getClass())) {
						s.func_70106_y();
					}
					String summonName = getSummonName(selection);
					player.func_146105_b(new TextComponentString(TextFormatting.GRAY + "Unsummoned: " + TextFormatting.WHITE + summonName), true);
				}
				// Selections other than the dog fall through and do nothing.
				break;
		}
	}
	
	/**
	 * Tenseigan eyes qualify only in the Tenseigan form, active, and at or above the Tenseigan
	 * stage. Sharingan eyes qualify only with Rinnegan unlocked, in Rinnegan form and active. Any
	 * other helmet gives false.
	 */
	private static boolean canUseAnimalPath(EntityPlayer player, ItemStack helmet) {
		if (helmet.func_77973_b() == ItemDynamicByakugan.helmet) {
			return ItemDynamicByakugan.getCurrentForm(helmet) == ItemDynamicByakugan.FORM_TENSEIGAN && 
			       ItemDynamicByakugan.isActive(helmet) && 
			       ItemDynamicByakugan.getStage(helmet) >= ItemDynamicByakugan.STAGE_TENSEIGAN;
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
		// Clearing both values means the next release is ignored and the next press starts from
		// zero.
		NBTTagCompound nbt = player.getEntityData();
		nbt.func_74757_a(NBT_IS_HOLDING, false);
		nbt.func_74780_a(NBT_PRESSED_TIME, 0.0);
	}
}
