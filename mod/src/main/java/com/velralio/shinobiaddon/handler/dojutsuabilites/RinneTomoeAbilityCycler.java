package com.velralio.shinobiaddon.handler.dojutsuabilites;

import com.velralio.shinobiaddon.handler.DojutsuTooltipHelper;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.TenseiganAnimalPathAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.TenseiganDevaPathAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.TenseiganNarakaPathAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.TenseiganOuterPathAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.TenseiganPretaPathAbility;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import java.util.List;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;

/**
 * Utility class for cycling and executing Rinnegan abilities.
 * Uses DojutsuSlotHelper to access the helmet in the Dojutsu slot.
 */
public class RinneTomoeAbilityCycler {

    /**
     * Stores an index into RINNEGAN_ABILITIES on the helmet stack. Reordering the array changes
     * what existing helmets have selected.
     */
    private static final String NBT_SELECTED_ABILITY = "rinne_tomoe_rinnegan_slot";

    /**
     * Rinnegan abilities available in the cycle.
     * Each entry: {id, displayName, color, isHold}
     */
    public static class RinneganAbility {
        /**
         * Must match a case in executeSelectedAbility. An id without a case falls through to the
         * default message.
         */
        public final String id;
        public final String displayName;
        public final TextFormatting color;
        public final boolean isHold;

        public RinneganAbility(String id, String displayName, TextFormatting color, boolean isHold) {
            this.id = id;
            this.displayName = displayName;
            this.color = color;
            this.isHold = isHold;
        }
    }

    /**
     * The ordered list of all Rinnegan abilities.
     * Hold abilities react to press and release, the others fire once on press.
     */
    public static final RinneganAbility[] RINNEGAN_ABILITIES = {
            new RinneganAbility("shinra_tensei", "Almighty Push", TextFormatting.AQUA, true),
            new RinneganAbility("bansho_tenin", "Universal Pull", TextFormatting.DARK_AQUA, true),
            new RinneganAbility("chibaku_tensei", "Chibaku Tensei", TextFormatting.GOLD, false),
            new RinneganAbility("tengai_shinsei", "Tengai Shinsei", TextFormatting.RED, false),
            new RinneganAbility("animal_path", "Animal Path", TextFormatting.GREEN, true),
            new RinneganAbility("preta_path", "Preta Path", TextFormatting.BLUE, false),
            new RinneganAbility("naraka_path", "Naraka Path", TextFormatting.DARK_RED, false),
            new RinneganAbility("outer_path", "Outer Path", TextFormatting.DARK_PURPLE, false),
    };

    /**
     * Cycle to the next Rinnegan ability.
     *
     * @param player The player
     */
    public static void cycleAbility(EntityPlayerMP player) {
        // Get active Dojutsu helmet from custom slot
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        // Only the Dynamic Sharingan helmet has a Rinnegan cycle. The empty-stack test comes
        // first.
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicSharingan.helmet) return;

        // Initialize NBT if needed
        if (!helmet.func_77942_o()) {
            // The index is written below, so the tag must exist first.
            helmet.func_77982_d(new NBTTagCompound());
        }

        NBTTagCompound nbt = helmet.func_77978_p();

        // Get current index and cycle to next
        int current = nbt.func_74762_e(NBT_SELECTED_ABILITY);
        // Wraps from the last entry back to 0, e.g. 7 -> 0. A missing key reads as 0, so the first
        // cycle on a fresh helmet selects index 1, Universal Pull.
        int next = (current + 1) % RINNEGAN_ABILITIES.length;
        nbt.func_74768_a(NBT_SELECTED_ABILITY, next);

        // Play cycle sound
        RinneganAbility ability = RINNEGAN_ABILITIES[next];
        SoundEvent sound = SoundEvent.field_187505_a
                .func_82594_a(new ResourceLocation("ui.button.click"));
        if (sound != null) {
            // Pitch rises with the index: 1.2 at index 0 up to 1.9 at index 7.
            player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v, sound, SoundCategory.PLAYERS, 0.5f, 1.2f + next * 0.1f);
        }

        // Show selected ability message
        String holdTag = ability.isHold ? TextFormatting.DARK_GRAY + " (Hold)" : "";
        // The true flag sends the text to the action bar rather than to chat.
        player.func_146105_b(new TextComponentString(
                TextFormatting.LIGHT_PURPLE + "Rinnegan Jutsu: " +
                        ability.color + ability.displayName + holdTag
        ), true);
    }

    /**
     * Execute the currently selected Rinnegan ability.
     *
     * @param player    The player
     * @param isPressed True if key is pressed, false if released
     */
    public static void executeSelectedAbility(EntityPlayerMP player, boolean isPressed) {
        // Get active Dojutsu helmet from custom slot
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicSharingan.helmet) return;

        // getSelectedIndex keeps the value within the array bounds, so the lookup below cannot go
        // out of range.
        int selectedIndex = getSelectedIndex(helmet);
        RinneganAbility ability = RINNEGAN_ABILITIES[selectedIndex];

        // Hold abilities execute on press and release; non-hold abilities only on press
        if (!ability.isHold && !isPressed) {
            return; // Non-hold abilities fire once on press
        }

        // Dispatch is by id string, not by index. The id and the case label must stay identical.
        switch (ability.id) {
            case "shinra_tensei":
                DojutsuAbility.SHINRA_TENSEI_RINNEGAN.execute(player, isPressed);
                break;
            case "bansho_tenin":
                DojutsuAbility.BANSHO_TENIN_RINNEGAN.execute(player, isPressed);
                break;
            case "chibaku_tensei":
                // Two list entries share one Deva Path handler. The flag picks false for Chibaku
                // Tensei and true for Tengai Shinsei.
                TenseiganDevaPathAbility.execute(player, false);
                break;
            case "tengai_shinsei":
                TenseiganDevaPathAbility.execute(player, true);
                break;
            case "animal_path":
                // Hold ability - handle directly like SHINRA/BANSHO
                TenseiganAnimalPathAbility.handleKeyPress(player, isPressed);
                break;
            case "preta_path":
                TenseiganPretaPathAbility.execute(player);
                break;
            case "naraka_path":
                TenseiganNarakaPathAbility.execute(player);
                break;
            case "outer_path":
                TenseiganOuterPathAbility.execute(player);
                break;
            default:
                // Reached only for an id with no case. The message is shown on press alone, so a
                // hold entry does not print it twice.
                if (isPressed) {
                    player.func_146105_b(new TextComponentString(
                            TextFormatting.RED + "Ability not implemented: " + ability.displayName
                    ), true);
                }
                break;
        }
    }

    /**
     * Get the currently selected ability index from the helmet.
     *
     * @param helmet The dynamic sharingan helmet stack
     * @return Selected index (0-7)
     */
    public static int getSelectedIndex(ItemStack helmet) {
        // A helmet without a tag has never been cycled and counts as index 0.
        if (!helmet.func_77942_o()) {
            return 0; // Default: Shinra Tensei
        }
        int index = helmet.func_77978_p().func_74762_e(NBT_SELECTED_ABILITY);
        // Stale or corrupt values, e.g. saved before the array shrank, fall back to index 0
        // instead of throwing.
        if (index < 0 || index >= RINNEGAN_ABILITIES.length) {
            return 0;
        }
        return index;
    }

    /**
     * Get the currently selected ability info.
     *
     * @param helmet The dynamic sharingan helmet stack
     * @return RinneganAbility object
     */
    public static RinneganAbility getSelectedAbility(ItemStack helmet) {
        return RINNEGAN_ABILITIES[getSelectedIndex(helmet)];
    }

    /**
     * Get the display name of the currently selected ability.
     *
     * @param helmet The dynamic sharingan helmet stack
     * @return Display name
     */
    public static String getSelectedAbilityName(ItemStack helmet) {
        return getSelectedAbility(helmet).displayName;
    }

    /**
     * Get formatted display string for the currently selected ability.
     *
     * @param helmet The dynamic sharingan helmet stack
     * @return Formatted string with color and hold indicator
     */
    public static String getSelectedAbilityFormatted(ItemStack helmet) {
        RinneganAbility ability = getSelectedAbility(helmet);
        String holdTag = ability.isHold ? TextFormatting.DARK_GRAY + " (Hold)" : "";
        return ability.color + ability.displayName + holdTag;
    }

    /**
     * Get the total number of available Rinnegan abilities.
     *
     * @return Number of abilities (8)
     */
    public static int getAbilityCount() {
        return RINNEGAN_ABILITIES.length;
    }

    /**
     * Reset selection to first ability (Shinra Tensei).
     *
     * @param helmet The dynamic sharingan helmet stack
     */
    public static void resetSelection(ItemStack helmet) {
        // Without a tag the selection already reads as 0, so nothing needs writing.
        if (helmet.func_77942_o()) {
            helmet.func_77978_p().func_74768_a(NBT_SELECTED_ABILITY, 0);
        }
    }

    // ========== CUSTOM CYCLE SUPPORT ==========

    /**
     * Cycle to next ability in custom pool.
     * Pool format: [0] = static entry (not cycled), [1+] = additional abilities
     * The position is tracked under its own NBT key, separate from the full rinnegan cycle.
     */
    public static void cycleCustomAbility(EntityPlayerMP player, ItemStack helmet, List<String> customPool) {
        // Also keeps cycleSize below at least 1, so the modulo never divides by zero.
        if (customPool.size() <= 1) return; // No additional abilities to cycle

        // Initialize NBT if needed
        if (!helmet.func_77942_o()) {
            helmet.func_77982_d(new NBTTagCompound());
        }
        NBTTagCompound nbt = helmet.func_77978_p();

        // Cycle through indices 1+ (skip the entry at index 0)
        int cycleSize = customPool.size() - 1; // Number of abilities to cycle through (excluding index 0)
        // Uses its own key, so the custom position and the full-cycle position do not overwrite
        // each other. A missing key reads as 0.
        int current = nbt.func_74762_e("rinne_tomoe_custom_cycle_index");
        // Example: with a pool of size 4, cycleSize is 3 and the index runs 0 -> 1 -> 2 -> 0,
        // selecting pool entries 2, 3, 1.
        int next = (current + 1) % cycleSize;
        nbt.func_74768_a("rinne_tomoe_custom_cycle_index", next);

        // Get the ability at next index + 1 (to skip index 0)
        String abilityId = customPool.get(next + 1);
        String displayName = DojutsuTooltipHelper.getAbilityDisplayName(abilityId);

        // Show selected ability message
        player.func_146105_b(new TextComponentString(
                TextFormatting.LIGHT_PURPLE + "Rinnegan: " +
                        TextFormatting.WHITE + displayName
        ), true);
    }

    /**
     * Execute currently selected ability from custom pool.
     * Pool index 0 is never executed here.
     */
    public static void executeCustomAbility(EntityPlayerMP player, ItemStack helmet, List<String> customPool, boolean isPressed) {
        // With one entry or none there is nothing at index 1 or beyond to run.
        if (customPool.size() <= 1) {
            return; // Only the static entry in pool
        }

        // Get cycle index
        int cycleIndex = 0;
        if (helmet.func_77942_o()) {
            cycleIndex = helmet.func_77978_p().func_74762_e("rinne_tomoe_custom_cycle_index");
        }

        // A stored index beyond the current pool falls back to the first cycled entry.
        if (cycleIndex < 0 || cycleIndex >= customPool.size() - 1) {
            cycleIndex = 0;
        }

        // Get ability at cycle index + 1 (skip index 0)
        String abilityId = customPool.get(cycleIndex + 1);

        // Look up the ability by id
        DojutsuAbility ability = DojutsuAbility.fromId(abilityId);
        // fromId may give null for ids it does not know. The warning is shown on press only, so a
        // release adds no second message.
        if (ability != null) {
            ability.execute(player, isPressed);
        } else if (isPressed) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.YELLOW + "Unknown ability: " + abilityId
            ), true);
        }
    }
}
