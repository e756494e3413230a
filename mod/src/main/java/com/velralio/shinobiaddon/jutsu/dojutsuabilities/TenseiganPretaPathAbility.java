/*
 * Runs the Preta Path absorption shield on the server. execute refuses while the player already
 * rides a shield or while the cooldown in the player's entity data is running. It then spawns a
 * shield entity built from the player and charges chakra only after that entity exists. The shield
 * counts as active exactly while the player rides it, which isShieldActive and deactivateShield
 * both rely on.
 */
package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.config.RinneganAbilityConfig;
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
     * Holds the absolute world tick at which the cooldown ends; an unset key reads as 0, meaning
     * ready.
     */
    private static final String NBT_COOLDOWN = "tenseigan_preta_path_cd";

    public static void execute(EntityPlayerMP player) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        
        World world = player.field_70170_p;

        Entity ridingEntity = player.func_184187_bx();
        // Using the ability again while shielded only shows a message; removing the shield is left
        // to deactivateShield.
        if (ridingEntity instanceof EntityPretaShield.EntityCustom) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.AQUA + "Preta Path shield is already active!"), true);
            return;
        }

        long now = world.func_82737_E();
        long cdEnd = player.getEntityData().func_74763_f(NBT_COOLDOWN);
        
        if (now < cdEnd) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.YELLOW + "Preta Path on cooldown: " + (cdEnd - now) / 20 + "s"), true);
            return;
        }

        double chakraCost = RinneganAbilityConfig.pretaPath_chakraCost;
        Chakra.Pathway cp = Chakra.pathway(player);
        
        // This only checks that the cost can be paid; nothing is taken until the shield has
        // spawned. Creative players skip both the check and the payment.
        if (!player.func_184812_l_()) {
            if (cp.getAmount() < chakraCost) {
                cp.warningDisplay();
                return;
            }
        }
        
        player.func_184609_a(EnumHand.MAIN_HAND);

        EntityPretaShield.EntityCustom shield = new EntityPretaShield.EntityCustom(player);
        // Chakra is taken, and the cooldown and the message follow, only once the shield has spawned.
        if (!world.func_72838_d(shield)) return;
        if (!player.func_184812_l_() && !cp.consume(chakraCost)) {
            // If consume fails even though the check above passed, the freshly spawned shield is
            // killed, so the player is not left with an unpaid shield.
            shield.func_70106_y();
            cp.warningDisplay();
            return;
        }
        
        // The cooldown counts from the tick read before spawning, which is the same tick.
        player.getEntityData().func_74772_a(NBT_COOLDOWN, now + 
            RinneganAbilityConfig.pretaPath_cooldownTicks);
        
        player.func_146105_b(new TextComponentString(TextFormatting.AQUA + "Preta Path: " + 
            TextFormatting.WHITE + "Absorption Shield activated!"), true);
    }
    
    public static boolean isShieldActive(EntityPlayer player) {
        return player.func_184187_bx() instanceof EntityPretaShield.EntityCustom;
    }
    
    /**
     * Kills the ridden shield and confirms it; with no shield it does nothing. The cooldown is
     * left untouched either way.
     */
    public static void deactivateShield(EntityPlayer player) {
        Entity ridingEntity = player.func_184187_bx();
        if (ridingEntity instanceof EntityPretaShield.EntityCustom) {
            ridingEntity.func_70106_y();
            player.func_146105_b(new TextComponentString(
                TextFormatting.GRAY + "Preta Path shield deactivated"), true);
        }
    }
    
    /**
     * Same helmet gate as the Outer Path: a Byakugan helmet needs Tenseigan form, active state and
     * Tenseigan stage, and a Sharingan helmet needs an unlocked, active Rinnegan form.
     */
    private static boolean canUsePretaPath(EntityPlayer player, ItemStack helmet) {
        if (helmet.func_77973_b() == ItemDynamicByakugan.helmet) {
            return ItemDynamicByakugan.getCurrentForm(helmet) == ItemDynamicByakugan.FORM_TENSEIGAN
                    && ItemDynamicByakugan.isActive(helmet)
                    && ItemDynamicByakugan.getStage(helmet) >= ItemDynamicByakugan.STAGE_TENSEIGAN;
        }
        if (helmet.func_77973_b() == ItemDynamicSharingan.helmet) {
            return ItemDynamicSharingan.isRinneganUnlocked(helmet)
                    && ItemDynamicSharingan.isInRinneganForm(helmet)
                    && ItemDynamicSharingan.isActive(helmet);
        }
        return false;
    }
}
