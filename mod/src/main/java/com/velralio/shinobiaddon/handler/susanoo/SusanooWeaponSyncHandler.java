package com.velralio.shinobiaddon.handler.susanoo;

import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import java.util.List;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.narutomod.entity.EntitySusanooBase;
import net.narutomod.entity.EntitySusanooWinged;
import net.narutomod.item.ItemKagutsuchiSwordRanged;
import net.narutomod.item.ItemKamuiShuriken;

/**
 * Susanoo Weapon Sync Handler
 * 
 * Mirrors the custom weapons held by a player onto the Susanoo they control,
 * and strips Kagutsuchi / Kamui Shuriken weapons from winged Susanoo whose
 * owner no longer has the matching ability or weapon choice.
 */
@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class SusanooWeaponSyncHandler {
    
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs only on the server at the end of the tick, so the Susanoo's equipment is changed in
        // one place only.
        if (event.side.isClient() || event.phase != TickEvent.Phase.END) return;
        EntityPlayer player = event.player;
        
        // Run this check every 5 ticks for all players
        if (player.field_70173_aa % 5 != 0) return;

        // Nothing to sync unless the entity from func_184187_bx is an EntitySusanooBase; the first
        // check stops the cast below from running on a player without one.
        if (!player.func_184218_aH() || !(player.func_184187_bx() instanceof EntitySusanooBase)) {
            return;
        }

        EntitySusanooBase susanoo = (EntitySusanooBase) player.func_184187_bx();

        // Only process for the owner
        if (!susanoo.func_184179_bs().equals(player)) return;

        // With the 5-tick gate above, the Susanoo's hands can lag the player's by up to 4 ticks.
        syncCustomWeapons(player, susanoo);
    }

    @SubscribeEvent
    public static void onWorldTick(TickEvent.WorldTickEvent event) {
        if (event.side.isClient() || event.phase != TickEvent.Phase.END) return;
        World world = event.world;
        // Only dimension 0 is scanned, so winged Susanoo in other dimensions keep their weapons.
        if (world.field_73011_w.getDimension() != 0) return;
        // World time is used instead of a per-entity counter, so every winged Susanoo is checked
        // on the same tick, every 100 ticks (5 seconds at 20 ticks per second).
        if (world.func_82737_E() % 100L != 0L) return;
        List<EntitySusanooWinged.EntityCustom> wingedList = world.func_175644_a(EntitySusanooWinged.EntityCustom.class, e -> true);
        if (wingedList.isEmpty()) return;

        for (EntitySusanooWinged.EntityCustom winged : wingedList) {
            // Winged Susanoo without a player owner are left unchanged.
            EntityLivingBase summoner = winged.getOwnerPlayer();
            if (!(summoner instanceof EntityPlayer)) continue;
            EntityPlayer player = (EntityPlayer) summoner;

            ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
            // -1 marks "no choice saved" and never equals 11 or 12, so a helmet without a choice
            // keeps a weapon only through the matching ability.
            int weaponChoice = SusanooWeaponManager.hasWeaponChosen(helmet) ? SusanooWeaponManager.getWeaponChoice(helmet) : -1;
            // Either the Amaterasu ability or a weapon choice of 11 keeps the Kagutsuchi sword;
            // without both, it is taken away.
            if (!ItemDynamicSharingan.hasAmaterasuAbility(helmet) && weaponChoice != 11) {
                ItemStack mainhand = winged.func_184582_a(EntityEquipmentSlot.MAINHAND);
                // The empty check comes before the item comparison, so an empty main hand is left
                // as is.
                if (!mainhand.func_190926_b() && mainhand.func_77973_b() == ItemKagutsuchiSwordRanged.block) {
                    winged.func_184201_a(EntityEquipmentSlot.MAINHAND, ItemStack.field_190927_a);
                }
                // This runs on every pass where the condition holds, even if the Susanoo was not
                // holding the sword, so the owner's inventory is handled for this item each time.
                player.field_71071_by.func_174925_a(ItemKagutsuchiSwordRanged.block, -1, 1, null);
            }

            // Either the Kamui ability or a weapon choice of 12 keeps the Kamui Shuriken in the
            // off hand.
            if (!ItemDynamicSharingan.hasKamuiAbility(helmet) && weaponChoice != 12) {
                ItemStack offhand = winged.func_184582_a(EntityEquipmentSlot.OFFHAND);
                if (!offhand.func_190926_b() && offhand.func_77973_b() == ItemKamuiShuriken.block) {
                    winged.func_184201_a(EntityEquipmentSlot.OFFHAND, ItemStack.field_190927_a);
                }
                player.field_71071_by.func_174925_a(ItemKamuiShuriken.block, -1, 1, null);
            }
        }
    }
    
    /**
     * Syncs custom weapons between player and Susanoo
     * - Custom weapons in the player's hands are copied onto the Susanoo
     * - Custom weapons are removed from the Susanoo when the player no longer holds one
     * - Original mod weapons (totsuka_sword, kagutsuchiswordranged, kamuishuriken)
     *   are never copied or removed
     */
    private static void syncCustomWeapons(EntityPlayer player, EntitySusanooBase susanoo) {
        ItemStack playerMainHand = player.func_184614_ca();
        ItemStack playerOffHand = player.func_184592_cb();
        ItemStack susanooMainHand = susanoo.func_184582_a(EntityEquipmentSlot.MAINHAND);
        ItemStack susanooOffHand = susanoo.func_184582_a(EntityEquipmentSlot.OFFHAND);
        
        // Matches by class names, not instanceof: only a class named EntityCustom nested in a
        // class named EntitySusanooWinged counts. A subclass with another name does not.
        boolean isWingedSusanoo = susanoo.getClass().getSimpleName().equals("EntityCustom") && 
            susanoo.getClass().getEnclosingClass() != null && 
            susanoo.getClass().getEnclosingClass().getSimpleName().equals("EntitySusanooWinged");
        if (isCustomWeapon(playerMainHand)) {
            // NarutoMod weapons in the main hand are not copied; the off hand is still synced below.
            // Writes only when the stacks differ, so an unchanged weapon is not set again every 5
            // ticks.
            if (!isOriginalModWeapon(playerMainHand)
                    && !ItemStack.func_77989_b(playerMainHand, susanooMainHand)) {
                ItemStack copy = playerMainHand.func_77946_l();
                susanoo.func_184201_a(EntityEquipmentSlot.MAINHAND, copy);
            }
        } else if (isCustomWeapon(susanooMainHand) && !isOriginalModWeapon(susanooMainHand)) {
            susanoo.func_184201_a(EntityEquipmentSlot.MAINHAND, ItemStack.field_190927_a);
        }

        // Skip offhand sync only for the winged Susanoo when the offhand holds an original mod weapon
        if (!isWingedSusanoo || !isOriginalModWeapon(playerOffHand)) {
            // For a non-winged Susanoo this also copies original mod weapons, because
            // isCustomWeapon includes them.
            if (isCustomWeapon(playerOffHand)) {
                if (!ItemStack.func_77989_b(playerOffHand, susanooOffHand)) {
                    ItemStack copy = playerOffHand.func_77946_l();
                    susanoo.func_184201_a(EntityEquipmentSlot.OFFHAND, copy);
                }
            } else if (isCustomWeapon(susanooOffHand) && !isOriginalModWeapon(susanooOffHand)) {
                susanoo.func_184201_a(EntityEquipmentSlot.OFFHAND, ItemStack.field_190927_a);
            }
        }
    }

    /**
     * Checks if ItemStack is a custom Susanoo weapon or an original mod weapon
     */
    private static boolean isCustomWeapon(ItemStack stack) {
        if (stack.func_190926_b()) return false;
        
        // Reference comparison against the registered item instances, so item subclasses do not
        // match.
        return stack.func_77973_b() == ShinobiAddonItems.SUSANOO_KAGUTSUCHI ||
               stack.func_77973_b() == ShinobiAddonItems.SUSANOO_KAMUI_SHURIKEN ||
               stack.func_77973_b() == ShinobiAddonItems.SUSANOO_KRIS_BLADES ||
               stack.func_77973_b() == ShinobiAddonItems.SUSANOO_DRILL ||
               stack.func_77973_b() == ShinobiAddonItems.SUSANOO_CROSSBOW ||
               stack.func_77973_b() == ShinobiAddonItems.SUSANOO_CHAKRAM ||
               stack.func_77973_b() == ShinobiAddonItems.SUSANOO_FAN ||
               stack.func_77973_b() == ShinobiAddonItems.SUSANOO_GREATSWORD ||
               stack.func_77973_b() == ShinobiAddonItems.SUSANOO_KAMA ||
               stack.func_77973_b() == ShinobiAddonItems.SUSANOO_KATANAS ||
               stack.func_77973_b() == ShinobiAddonItems.SUSANOO_SCYTHE ||
               stack.func_77973_b() == ShinobiAddonItems.SUSANOO_SPEAR ||
               isOriginalModWeapon(stack);
    }

    /**
     * Checks if ItemStack is one of the narutomod Susanoo weapons
     * (totsuka_sword, kagutsuchiswordranged, kamuishuriken).
     */
    private static boolean isOriginalModWeapon(ItemStack stack) {
        if (stack.func_190926_b()) return false;
        
        // Compared by registry name string.
        String registryName = stack.func_77973_b().getRegistryName().toString();
        return registryName.equals("narutomod:totsuka_sword") ||
               registryName.equals("narutomod:kagutsuchiswordranged") ||
               registryName.equals("narutomod:kamuishuriken");
    }
}
