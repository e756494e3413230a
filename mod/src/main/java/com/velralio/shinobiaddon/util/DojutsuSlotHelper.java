package com.velralio.shinobiaddon.util;

import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicKetsuryugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraftforge.common.capabilities.Capability;
import net.narutomod.item.ItemSharingan;

/**
 * Compatibility helper for reading the player's active dojutsu helmet
 * regardless of whether DynamicSlot is installed.
 *
 * Without DynamicSlot, the dojutsu helmet is always in the standard HEAD slot.
 * With DynamicSlot, the player's IShinobiArmor capability holds the helmet
 * in one of two slots (stack or stack2).
 *
 * All DS-specific code uses reflection so this class loads cleanly without DS installed.
 */
public class DojutsuSlotHelper {

    // DynamicSlot reflection cache
    private static boolean dsInitDone = false;
    private static Capability<?> DS_CAP = null;
    private static Method DS_GET1 = null;
    private static Method DS_GET2 = null;

    /**
     * Runs its lookup at most once. The flag is set before the try, so a failed lookup is never
     * retried and DS_CAP stays null.
     */
    private static void ensureDSInit() {
        if (dsInitDone) return;
        dsInitDone = true;
        try {
            // Loading by name keeps DynamicSlot out of compile-time references, so this class
            // still loads when DynamicSlot is absent.
            Class<?> cls = Class.forName("net.velralio.dynamicslot.capability.IShinobiArmor");
            Field f = cls.getField("CAPABILITY");
            DS_CAP = (Capability<?>) f.get(null);
        } catch (ClassNotFoundException ignored) {
            // DynamicSlot not installed — DS_CAP stays null and we return empty stacks
        } catch (Exception e) {
            System.err.println("[ShinobiAddon] DynamicSlot compat init failed: " + e);
        }
    }

    /**
     * Returns the player's active dojutsu helmet ItemStack, or an empty stack
     * if none is equipped.
     *
     * Checks the standard HEAD slot first. If DynamicSlot is installed, also checks
     * the player's IShinobiArmor capability slots.
     */
    public static ItemStack getActiveDojutsuHelmet(EntityPlayer player) {
        // Check the standard HEAD armor slot first (works even without DS)
        ItemStack helmet = player.func_184582_a(EntityEquipmentSlot.HEAD);
        // The HEAD slot takes priority. A dojutsu there hides any dojutsu held in the capability
        // slots.
        if (!helmet.func_190926_b() && isDojutsu(helmet)) {
            return helmet;
        }

        // Check DynamicSlot capability as secondary
        ensureDSInit();
        // A null DS_CAP means DynamicSlot is missing or the lookup failed. Both cases report no
        // helmet.
        if (DS_CAP == null) return ItemStack.field_190927_a;
        // Any reflection or cast failure falls through to the empty stack.
        try {
            Object shinobiCap = player.getCapability(DS_CAP, null);
            if (shinobiCap != null) {
                // The methods are resolved from the first capability instance's class and reused
                // for every later call. Both are assigned together, so checking one is enough.
                if (DS_GET1 == null) {
                    DS_GET1 = shinobiCap.getClass().getMethod("getStack");
                    DS_GET2 = shinobiCap.getClass().getMethod("getStack2");
                }
                // stack is checked before stack2, so stack wins when both hold a dojutsu.
                ItemStack s1 = (ItemStack) DS_GET1.invoke(shinobiCap);
                if (!s1.func_190926_b() && isDojutsu(s1)) return s1;
                ItemStack s2 = (ItemStack) DS_GET2.invoke(shinobiCap);
                if (!s2.func_190926_b() && isDojutsu(s2)) return s2;
            }
        } catch (Exception ignored) {}

        return ItemStack.field_190927_a;
    }

    /**
     * Returns true if the entity is wearing a Mangekyo helmet from either the standard
     * NarutoRebits system OR the ShinobiAddon dojutsu helmet (HEAD slot or DynamicSlot capability).
     */
    public static boolean isWearingMangekyoOrCapability(EntityLivingBase entity) {
        // Try the NarutoRebits system first (works for NarutoRebits ItemSharingan)
        if (ItemSharingan.isWearingMangekyo(entity)) return true;

        // Check ShinobiAddon dojutsu helmet
        if (!(entity instanceof EntityPlayer)) return false;
        EntityPlayer player = (EntityPlayer) entity;
        ItemStack cap = getActiveDojutsuHelmet(player);
        if (cap.func_190926_b()) return false;
        // Only the Dynamic Sharingan can report Mangekyo here. Byakugan and Ketsuryugan helmets
        // return false.
        if (cap.func_77973_b() == ItemDynamicSharingan.helmet) {
            return ItemDynamicSharingan.hasMangekyoUnlocked(cap);
        }
        return false;
    }

    public static boolean isDojutsu(ItemStack stack) {
        // Empty stacks are rejected before their item is compared.
        if (stack.func_190926_b()) return false;
        Item item = stack.func_77973_b();
        return item == ItemDynamicSharingan.helmet
            || item == ItemDynamicByakugan.helmet
            || item == ItemDynamicKetsuryugan.helmet;
    }
}
