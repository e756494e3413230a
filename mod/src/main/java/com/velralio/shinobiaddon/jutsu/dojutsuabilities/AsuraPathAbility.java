/*
 * Toggles a two-piece loadout, a chest armour and a cannon item in the off-hand, for a player
 * whose active dojutsu helmet is an ItemDynamicSharingan that is switched on and at effective form
 * 4. execute is the entry point: it checks the helmet through canUseAsuraPath, enforces a cooldown
 * kept as an end tick in the player's entity data, then calls deactivate if isActive finds either
 * piece and activate otherwise. deactivate is public and returns at once on a null player, so it
 * can also be called on its own.
 */
package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.config.RinneganAbilityConfig;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumHand;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.narutomod.item.ItemAsuraCanon;
import net.narutomod.item.ItemAsuraPathArmor;

/**
 * Asura Path — toggles the Asura Path chest armour and the Asura Canon
 * in the player's off-hand.
 *
 * Requires an active Rinnegan in form 4 exactly.
 */
public class AsuraPathAbility {

    /**
     * Stores the tick at which the cooldown ends, not a last-use time; a missing key reads as 0,
     * so the first use is never blocked.
     */
    private static final String NBT_COOLDOWN = "tenseigan_asura_path_cd";

    public static void execute(EntityPlayer player) {
        // Returns for a missing player or world and on the client side, so every change happens on
        // the server.
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;

        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        // canUseAsuraPath sends its own message when it refuses, so nothing more is reported here.
        if (!canUseAsuraPath(player, helmet)) return;

        long now  = player.field_70170_p.func_82737_E();
        long cdEnd = player.getEntityData().func_74763_f(NBT_COOLDOWN);
        // Example: with a 200-tick cooldown set at tick 1000, cdEnd is 1200; at tick 1150 the
        // message shows 50 / 20 = 2s.
        if (now < cdEnd) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.YELLOW + "Asura Path on cooldown: " + ((cdEnd - now) / 20) + "s"),
                true);
            return;
        }
        // The cooldown starts before the toggle, so switching off counts as a use just as
        // switching on does.
        player.getEntityData().func_74772_a(NBT_COOLDOWN,
            now + RinneganAbilityConfig.asuraPath_cooldownTicks);

        // isActive is true if either piece is present, so a player holding only the cannon or
        // wearing only the armour gets deactivated instead of the set being completed.
        if (isActive(player)) {
            deactivate(player);
        } else {
            activate(player);
        }
    }

    private static void activate(EntityPlayer player) {
        // Chest: drop whatever is worn and equip the Asura Path armour
        ItemStack currentChest = player.func_184582_a(EntityEquipmentSlot.CHEST);
        if (!currentChest.func_190926_b()) {
            // The worn chest item is dropped into the world and is not given back when the armour
            // is later removed.
            player.func_71019_a(currentChest, false);
            player.func_184201_a(EntityEquipmentSlot.CHEST, ItemStack.field_190927_a);
        }
        player.func_184201_a(EntityEquipmentSlot.CHEST,
            new ItemStack(ShinobiAddonItems.ASURA_PATH_ARMOR));

        // Off-hand: Asura Canon
        ItemStack offhand = player.func_184592_cb();
        // The off-hand stack is dropped the same way before the cannon replaces it.
        if (!offhand.func_190926_b()) player.func_71019_a(offhand, false);
        player.func_184611_a(EnumHand.OFF_HAND, new ItemStack(ItemAsuraCanon.block));

        player.func_146105_b(new TextComponentString(
            TextFormatting.LIGHT_PURPLE + "Asura Path — Canon armed!"), true);
    }

    public static void deactivate(EntityPlayer player) {
        if (player == null) return;

        ItemStack chest = player.func_184582_a(EntityEquipmentSlot.CHEST);
        // Each slot is cleared only if it holds the expected item, so other gear there stays in
        // place; the message below is sent either way.
        if (!chest.func_190926_b() && chest.func_77973_b() == ShinobiAddonItems.ASURA_PATH_ARMOR)
            player.func_184201_a(EntityEquipmentSlot.CHEST, ItemStack.field_190927_a);

        if (isHoldingAsuraCanon(player.func_184592_cb()))
            player.func_184611_a(EnumHand.OFF_HAND, ItemStack.field_190927_a);

        player.func_146105_b(new TextComponentString(
            TextFormatting.GRAY + "Asura Path deactivated"), true);
    }

    public static boolean isActive(EntityPlayer player) {
        return isHoldingAsuraCanon(player.func_184592_cb()) || isWearingAsuraArmor(player);
    }

    private static boolean isHoldingAsuraCanon(ItemStack stack) {
        return !stack.func_190926_b() && stack.func_77973_b() == ItemAsuraCanon.block;
    }

    private static boolean isWearingAsuraArmor(EntityPlayer player) {
        ItemStack chest = player.func_184582_a(EntityEquipmentSlot.CHEST);
        return !chest.func_190926_b()
            && (chest.func_77973_b() == ItemAsuraPathArmor.body
                || chest.func_77973_b() == ShinobiAddonItems.ASURA_PATH_ARMOR);
    }

    private static boolean canUseAsuraPath(EntityPlayer player, ItemStack helmet) {
        // A helmet that is not an ItemDynamicSharingan fails with no message; the later checks
        // tell the player why they failed.
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicSharingan.helmet) return false;
        if (!ItemDynamicSharingan.isActive(helmet)) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + "Activate your Rinnegan first!"), true);
            return false;
        }
        int form = ItemDynamicSharingan.getEffectiveForm(helmet);
        // Only form 4 passes; every other form value is refused.
        if (form != 4) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + "Asura Path requires pure Rinnegan!"), true);
            return false;
        }
        return true;
    }
}
