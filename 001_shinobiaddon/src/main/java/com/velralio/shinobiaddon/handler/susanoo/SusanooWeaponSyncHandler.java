package com.velralio.shinobiaddon.handler.susanoo;

import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import java.util.List;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.narutomod.entity.EntitySusanooBase;
import net.narutomod.entity.EntitySusanooWinged;
import net.narutomod.item.ItemKagutsuchiSwordRanged;
import net.narutomod.item.ItemKamuiShuriken;

/**
 * Handles weapon sync for Susanoo:
 * - Auto-equip preferences between player and Susanoo
 * - Deequip weapons when dojutsu powers are lost
 */
@Mod.EventBusSubscriber(modid = "shinobiaddon")
public class SusanooWeaponSyncHandler {
    
    /**
     * Sync held items between player and Susanoo every 5 ticks
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the server END pass syncs; without the phase check this would run on both the START
        // and END pass of every tick.
        if (event.side.isClient() || event.phase != TickEvent.Phase.END) return;
        
        EntityPlayer player = event.player;

        // Runs on one tick in five, counted on each player's own tick counter.
        if (player.field_70173_aa % 5 != 0) return;
        
        // Check if player is riding a Susanoo
        if (!player.func_184218_aH() || !(player.func_184187_bx() instanceof EntitySusanooBase)) {
            return;
        }
        
        EntitySusanooBase susanoo = (EntitySusanooBase) player.func_184187_bx();
        
        // Only sync if the player is the one controlling the Susanoo
        if (!susanoo.func_184179_bs().equals(player)) {
            return;
        }
        
        syncCustomWeapons(player, susanoo);
    }
    
    /**
     * Deequip unearned weapons every 100 ticks
     */
    @SubscribeEvent
    public static void onWorldTick(TickEvent.WorldTickEvent event) {
        // Only process on server side, end phase, and every 5 seconds
        if (event.side.isClient() || event.phase != TickEvent.Phase.END) return;
        // Winged Susanoo in any other dimension are never deequipped by this handler.
        if (event.world.field_73011_w.getDimension() != 0) return; // Only overworld
        if (event.world.func_82737_E() % 100 != 0) return; // Every 5 seconds
        
        // Get all Winged Susanoo entities
        List<EntitySusanooWinged.EntityCustom> wingedSusanoos = event.world
            .func_175644_a(EntitySusanooWinged.EntityCustom.class, e -> true);
        
        if (wingedSusanoos.isEmpty()) return;
        
        // Process only winged Susanoo
        for (EntitySusanooWinged.EntityCustom susanoo : wingedSusanoos) {
            EntityLivingBase summoner = susanoo.getSummoner();
            // Susanoo with no summoner, or a non-player summoner, are skipped; instanceof is false
            // for null.
            if (!(summoner instanceof EntityPlayer)) continue;
            
            EntityPlayer player = (EntityPlayer) summoner;
            
            ItemStack helmetStack = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
            
            // Weapon choice from SusanooWeaponManager (11 = Kagutsuchi, 12 = Kamui)
            int weaponChoice = SusanooWeaponManager.hasWeaponChosen(helmetStack) 
                ? SusanooWeaponManager.getWeaponChoice(helmetStack) : -1;
            
            // Check for Kagutsuchi Sword deequip
            boolean hasAmaterasu = ItemDynamicSharingan.hasAmaterasuAbility(helmetStack);
            // The sword goes unless the player has Amaterasu or chose 11; the -1 used when nothing
            // is chosen never protects it.
            if (!hasAmaterasu && weaponChoice != 11) {
                // Player lacks Amaterasu and didn't choose Kagutsuchi - deequip it
                ItemStack mainhand = susanoo.func_184582_a(EntityEquipmentSlot.MAINHAND);
                // Only the Kagutsuchi item is cleared; any other main-hand item is left.
                if (!mainhand.func_190926_b() && mainhand.func_77973_b() == ItemKagutsuchiSwordRanged.block) {
                    susanoo.func_184201_a(EntityEquipmentSlot.MAINHAND, ItemStack.field_190927_a);
                }
                // Remove from player inventory
                player.field_71071_by.func_174925_a(ItemKagutsuchiSwordRanged.block, -1, 1, null);
            }
            
            // Check for Kamui Shuriken deequip
            boolean hasKamui = ItemDynamicSharingan.hasKamuiAbility(helmetStack);
            // Same rule for the Kamui Shuriken: it stays only with Kamui or choice 12, and only
            // the off hand is checked.
            if (!hasKamui && weaponChoice != 12) {
                // Player lacks Kamui and didn't choose the Kamui Shuriken - deequip it
                ItemStack offhand = susanoo.func_184582_a(EntityEquipmentSlot.OFFHAND);
                if (!offhand.func_190926_b() && offhand.func_77973_b() == ItemKamuiShuriken.block) {
                    susanoo.func_184201_a(EntityEquipmentSlot.OFFHAND, ItemStack.field_190927_a);
                }
                // Remove from player inventory
                player.field_71071_by.func_174925_a(ItemKamuiShuriken.block, -1, 1, null);
            }
        }
    }
    
    /**
     * Mirrors the player's hands onto the Susanoo. A custom weapon in a player hand is copied into
     * the matching slot. A hand with anything else clears addon weapons from that slot but leaves
     * NarutoMod weapons and other items.
     */
    private static void syncCustomWeapons(EntityPlayer player, EntitySusanooBase susanoo) {
        ItemStack playerMainHand = player.func_184614_ca();
        ItemStack playerOffHand = player.func_184592_cb();
        ItemStack susanooMainHand = susanoo.func_184582_a(EntityEquipmentSlot.MAINHAND);
        ItemStack susanooOffHand = susanoo.func_184582_a(EntityEquipmentSlot.OFFHAND);
        
        // Matched by class name, not instanceof, so a subclass with another simple name is treated
        // as non-winged.
        boolean isWingedSusanoo = susanoo.getClass().getSimpleName().equals("EntityCustom") &&
            susanoo.getClass().getEnclosingClass() != null &&
            susanoo.getClass().getEnclosingClass().getSimpleName().equals("EntitySusanooWinged");
        
        // Handle main hand
        if (isCustomWeapon(playerMainHand)) {
            // NarutoMod weapons in the main hand are not copied; the off hand is still synced below.
            // Set only when the stacks differ; the copy keeps the Susanoo slot from holding the
            // player's own stack object.
            if (!isOriginalModWeapon(playerMainHand)
                    && !ItemStack.func_77989_b(playerMainHand, susanooMainHand)) {
                ItemStack copy = playerMainHand.func_77946_l();
                susanoo.func_184201_a(EntityEquipmentSlot.MAINHAND, copy);
            }
        } else {
            // NarutoMod weapons are left in the Susanoo's hand even when the player lets go of
            // them.
            if (isCustomWeapon(susanooMainHand) && !isOriginalModWeapon(susanooMainHand)) {
                susanoo.func_184201_a(EntityEquipmentSlot.MAINHAND, ItemStack.field_190927_a);
            }
        }
        
        // Winged Susanoo keeps original mod weapons in the off hand untouched
        if (isWingedSusanoo) {
            // Only winged Susanoo skip NarutoMod weapons here. Other Susanoo copy them like addon
            // weapons, because isCustomWeapon includes them.
            if (isOriginalModWeapon(playerOffHand)) {
                return;
            }
        }
        
        // Handle off hand for non-winged Susanoo or custom weapons in winged Susanoo
        if (isCustomWeapon(playerOffHand)) {
            if (!ItemStack.func_77989_b(playerOffHand, susanooOffHand)) {
                ItemStack copy = playerOffHand.func_77946_l();
                susanoo.func_184201_a(EntityEquipmentSlot.OFFHAND, copy);
            }
        } else {
            if (isCustomWeapon(susanooOffHand) && !isOriginalModWeapon(susanooOffHand)) {
                susanoo.func_184201_a(EntityEquipmentSlot.OFFHAND, ItemStack.field_190927_a);
            }
        }
    }
    
    /**
     * Empty stacks are never weapons. The result includes NarutoMod weapons, so addon-only checks
     * must also test isOriginalModWeapon.
     */
    private static boolean isCustomWeapon(ItemStack stack) {
        if (stack.func_190926_b()) return false;
        
        // Check if it's one of our custom weapon items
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
               // Check for original NarutoMod weapons
               isOriginalModWeapon(stack);
    }
    
    /**
     * Matched by exact registry name string, for example "narutomod:kamuishuriken"; any other id
     * returns false.
     */
    private static boolean isOriginalModWeapon(ItemStack stack) {
        if (stack.func_190926_b()) return false;
        
        // Check for original NarutoMod weapon items
        String registryName = stack.func_77973_b().getRegistryName().toString();
        return registryName.equals("narutomod:totsuka_sword") ||
               registryName.equals("narutomod:kagutsuchiswordranged") ||
               registryName.equals("narutomod:kamuishuriken");
    }
}
