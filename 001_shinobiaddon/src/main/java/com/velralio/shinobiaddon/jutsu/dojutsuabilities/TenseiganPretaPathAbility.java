/*
 * Summons an EntityPretaShield for the player for 10 chakra. Riding that shield is the only marker
 * that it is active. execute refuses while mounted, isShieldActive tests the mount and
 * deactivateShield kills it. No NBT or field tracks the shield.
 */
package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumHand;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.narutomod.Chakra;
import net.narutomod.entity.EntityPretaShield;

public class TenseiganPretaPathAbility {

    /**
     * Charged once per activation; creative players skip the charge.
     */
    private static final double PRETA_PATH_CHAKRA = 10;

    public static void execute(EntityPlayerMP player) {
        if (player == null || player.field_70170_p == null) return;
        if (player.field_70170_p.field_72995_K) return; // server-side only

        World world = player.field_70170_p;

        Entity ridingEntity = player.func_184187_bx();
        // Toggle check for shield if mounted on player's shield, return
        if (ridingEntity instanceof EntityPretaShield.EntityCustom) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.AQUA + "Preta Path shield is already active!"), true);
            return;
        }

        // Chakra cost for summoning
        Chakra.Pathway cp = Chakra.pathway(player);
        if (!player.func_184812_l_()) {
            // Either failure shows the chakra warning and returns before the arm swing or spawn.
            if (cp.getAmount() < PRETA_PATH_CHAKRA) { cp.warningDisplay(); return; }
            if (!cp.consume(PRETA_PATH_CHAKRA)) { cp.warningDisplay(); return; }
        }

        // Visual arm-swing
        player.func_184609_a(EnumHand.MAIN_HAND);

        // Summon the shield Entity
        Entity shield = new EntityPretaShield.EntityCustom(player);
        world.func_72838_d(shield);
        player.func_146105_b(new TextComponentString(
                TextFormatting.AQUA + "Preta Path: " + TextFormatting.WHITE + "Absorption Shield activated!"), true);
    }

    public static boolean isShieldActive(EntityPlayer player) {
        return player.func_184187_bx() instanceof EntityPretaShield.EntityCustom;
    }

    public static void deactivateShield(EntityPlayer player) {
        Entity ridingEntity = player.func_184187_bx();
        // Only a mounted Preta shield is ended; riding anything else, or nothing, leaves the
        // player untouched and silent.
        if (ridingEntity instanceof EntityPretaShield.EntityCustom) {
            ridingEntity.func_70106_y();
            player.func_146105_b(new TextComponentString(
                    TextFormatting.GRAY + "Preta Path shield deactivated"), true);
        }
    }

    private static boolean canUsePretaPath(EntityPlayer player, ItemStack helmet) {
        if (helmet.func_77973_b() == ItemDynamicByakugan.helmet) {
            // Same gating as the other path abilities, checked against the helmet's Byakugan or
            // Sharingan state.
            return ItemDynamicByakugan.getCurrentForm(helmet) == 2 && ItemDynamicByakugan.isActive(helmet) && ItemDynamicByakugan.getStage(helmet) >= 2;
        } else if (helmet.func_77973_b() == ItemDynamicSharingan.helmet) {
            return ItemDynamicSharingan.isRinneganUnlocked(helmet) && ItemDynamicSharingan.isInRinneganForm(helmet) && ItemDynamicSharingan.isActive(helmet);
        }
        return false;
    }
}
