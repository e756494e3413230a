package com.velralio.shinobiaddon.handler;

import com.velralio.shinobiaddon.jutsu.ShinobiAddonInjectedJutsu;

import java.lang.reflect.Method;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.narutomod.item.ItemJutsu;
import net.narutomod.item.ItemNinjutsu;
import net.narutomod.procedure.ProcedureUtils;

/**
 * Handles prerequisite system for Flame Rasengan
 * - Enables Flame Rasengan when player has both Katon and Rasengan
 * - Disables Flame Rasengan when player loses Rasengan jutsu
 */
public class JutsuPrerequisiteHandler {

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.field_70170_p.field_72995_K) return;

        // Check every 20 ticks (1 second)
        if (event.player.field_70173_aa % 20 != 0) return;

        EntityPlayer player = event.player;

        // Check and update Flame Rasengan status
        checkFlameRasenganPrerequisite(player);
    }

    /**
     * Checks if player should have access to Flame Rasengan
     * Requires BOTH Katon AND Rasengan jutsu in inventory
     */
    private void checkFlameRasenganPrerequisite(EntityPlayer player) {
        // Nothing to toggle when the injected jutsu is not present.
        if (ShinobiAddonInjectedJutsu.FLAME_RASENGAN == null) return;

        // Get Katon item
        ItemStack katonStack = findKatonItem(player);
        // Flame Rasengan state lives on the Katon stack, so without one the check does nothing and
        // no state changes.
        if (katonStack == null || katonStack.func_190926_b()) return;

        // Get Ninjutsu item (Rasengan is in Ninjutsu)
        ItemStack ninjutsuStack = ProcedureUtils.getMatchingItemStack(player, ItemNinjutsu.block);

        // Check current enabled state
        boolean flameRasenganEnabled = isJutsuEnabled(katonStack, ShinobiAddonInjectedJutsu.FLAME_RASENGAN);

        // Check if player should have Flame Rasengan
        boolean shouldHaveFlameRasengan = ninjutsuStack != null &&
                canActivateRasengan(ninjutsuStack, player);

        // Update status if changed
        if (flameRasenganEnabled && !shouldHaveFlameRasengan) {
            // Player lost Rasengan - disable Flame Rasengan
            enableJutsu(katonStack, ShinobiAddonInjectedJutsu.FLAME_RASENGAN, false);
        } else if (!flameRasenganEnabled && shouldHaveFlameRasengan) {
            // Player gained Rasengan - enable Flame Rasengan
            enableJutsu(katonStack, ShinobiAddonInjectedJutsu.FLAME_RASENGAN, true);
            player.func_146105_b(new TextComponentTranslation(
                    "chattext.jutsu.enabled",
                    ShinobiAddonInjectedJutsu.FLAME_RASENGAN.getName()
            ), false);
        }
    }

    /**
     * Finds Katon item in player inventory
     */
    private ItemStack findKatonItem(EntityPlayer player) {
        // Returns the first stack whose registry name matches, or null rather than an empty stack.
        // Later Katon stacks are never updated.
        for (ItemStack stack : player.field_71071_by.field_70462_a) {
            if (!stack.func_190926_b() && stack.func_77973_b().getRegistryName() != null) {
                if (stack.func_77973_b().getRegistryName().toString().equals("narutomod:katon")) {
                    return stack;
                }
            }
        }

        return null;
    }

    /**
     * Checks if Rasengan can be activated (is enabled in Ninjutsu)
     */
    private boolean canActivateRasengan(ItemStack ninjutsuStack, EntityPlayer player) {
        try {
            Item item = ninjutsuStack.func_77973_b();
            if (!(item instanceof ItemJutsu.Base)) return false;

            // Call ItemJutsu.Base's private canActivateJutsu check via reflection
            Method canActivate = ItemJutsu.Base.class.getDeclaredMethod("canActivateJutsu",
                    ItemStack.class, ItemJutsu.JutsuEnum.class, EntityPlayer.class);
            canActivate.setAccessible(true);
            EnumActionResult result = (EnumActionResult) canActivate.invoke(item, ninjutsuStack,
                    ItemNinjutsu.RASENGAN, player);

            // Only SUCCESS counts, so any other result disables Flame Rasengan on the next check.
            return result == EnumActionResult.SUCCESS;
        } catch (Exception e) {

            // The fallback on any reflection failure reads the same cooldown key that
            // isJutsuEnabled uses. A stack without a tag counts as lacking Rasengan.
            if (ninjutsuStack.func_77942_o()) {
                // Try to read the cooldown map directly
                int rasenganIndex = ItemNinjutsu.RASENGAN.index;
                long cooldown = ninjutsuStack.func_77978_p().func_74763_f("JutsuCDMapKey" + rasenganIndex);
                return cooldown != -1; // -1 means disabled
            }
            return false;
        }
    }

    /**
     * Checks if a jutsu is enabled on an item
     */
    private boolean isJutsuEnabled(ItemStack stack, ItemJutsu.JutsuEnum jutsu) {
        // A stack without a tag counts as disabled, so the next check enables it if Rasengan is
        // available.
        if (!stack.func_77942_o()) return false;

        long cooldown = stack.func_77978_p().func_74763_f("JutsuCDMapKey" + jutsu.index);
        return cooldown != -1; // -1 means disabled
    }

    /**
     * Enables or disables a jutsu on an item
     */
    private void enableJutsu(ItemStack stack, ItemJutsu.JutsuEnum jutsu, boolean enable) {
        if (!stack.func_77942_o()) {
            stack.func_77982_d(new NBTTagCompound());
        }

        // The key is "JutsuCDMapKey" plus the index, for example "JutsuCDMapKey5" for index 5.
        // Enabling writes 0, which also resets any stored cooldown, and disabling writes -1.
        stack.func_77978_p().func_74772_a("JutsuCDMapKey" + jutsu.index, enable ? 0L : -1L);
    }
}
