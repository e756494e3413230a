/*
 * Defines a single-use pill with an eating animation: when its use time finishes, it flags the
 * player's mastered Curse Mark item as awakened and then applies harsh status effects. On
 * right-click, the server either rejects the use with an action-bar message or starts using the
 * item. When the use finishes, the same checks run again before the flag is set. Both steps find
 * the player's Curse Mark entity by scanning the world's loaded entities, then match it to a Curse
 * Mark item stack through the entity id stored on that stack. Mastery itself is never changed
 * here.
 */
package com.velralio.shinobiaddon.items.item;

import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.entity.cursemark.EntityCurseMark;
import com.velralio.shinobiaddon.jutsu.cursemark.CurseMarkJutsu;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.MobEffects;
import net.minecraft.item.EnumAction;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Mind Awakening Pills — starts the path to Curse Mark Stage 2.
 * Must be used by a player who already has their Curse Mark mastered (mastery >= 100).
 * Marks the Curse Mark as awakened; the climb is finished by keeping the mark active.
 */
public class ItemMindAwakeningPills extends Item {

    private static final int USE_DURATION = 60; // 3 seconds to swallow

    public ItemMindAwakeningPills() {
        func_77655_b("mind_awakening_pills");
        setRegistryName("dynamicdojutsu", "mind_awakening_pills");
        func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
        func_77625_d(1);
    }

    @Override
    public EnumAction func_77661_b(ItemStack stack) { return EnumAction.EAT; }

    /**
     * The player must keep using the pill for this many ticks before func_77654_b runs, and
     * stopping early applies nothing.
     */
    @Override
    public int func_77626_a(ItemStack stack) { return USE_DURATION; }

    @Override
    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) {
        ItemStack stack = player.func_184586_b(hand);
        // The checks run only on the server, so the client always starts the use. A server FAIL
        // returns before func_184598_c, so the server never finishes this use.
        if (!world.field_72995_K) {
            // Check player has a mastered Curse Mark
            ItemStack curseMarkStack = findMasteredCurseMarkStack(player);
            if (curseMarkStack == null) {
                player.func_146105_b(
                        new TextComponentString(TextFormatting.RED + "You have no mastered Curse Mark to awaken."), true);
                return new ActionResult<>(EnumActionResult.FAIL, stack);
            }
            // Check the Curse Mark hasn't already reached full potential
            EntityCurseMark cm = findCurseMarkEntity(player);
            if (cm != null && cm.getSyncedMastery() >= CurseMarkJutsu.MASTERY_STAGE2) {
                player.func_146105_b(
                        new TextComponentString(TextFormatting.YELLOW + "Your Curse Mark has already reached its full potential."), true);
                return new ActionResult<>(EnumActionResult.FAIL, stack);
            }
            // Check not already mid-awakening
            if (CurseMarkJutsu.isAwakened(curseMarkStack, player)) {
                player.func_146105_b(
                        new TextComponentString(TextFormatting.YELLOW + "The awakening has already begun — keep the Curse Mark active to finish it."), true);
                return new ActionResult<>(EnumActionResult.FAIL, stack);
            }
        }
        player.func_184598_c(hand);
        return new ActionResult<>(EnumActionResult.SUCCESS, stack);
    }

    @Override
    public ItemStack func_77654_b(ItemStack stack, World world, EntityLivingBase entityIn) {
        // Non-players and the client side get the stack back unchanged, so no pill is used up
        // there.
        if (!(entityIn instanceof EntityPlayer)) return stack;
        EntityPlayer player = (EntityPlayer) entityIn;
        if (world.field_72995_K) return stack;

        // All right-click conditions are checked again, because the mark or its mastery can change
        // during the use ticks.
        ItemStack curseMarkStack = findMasteredCurseMarkStack(player);
        if (curseMarkStack != null) {
            EntityCurseMark cm = findCurseMarkEntity(player);
            if (cm != null && cm.getSyncedMastery() < CurseMarkJutsu.MASTERY_STAGE2 && !CurseMarkJutsu.isAwakened(curseMarkStack, player)) {
                // Do NOT raise mastery here — the gain must come from keeping the mark active in the field.
                if (!curseMarkStack.func_77942_o()) curseMarkStack.func_77982_d(new NBTTagCompound());
                CurseMarkJutsu.setAwakened(curseMarkStack, player, true);

                player.func_146105_b(
                        new TextComponentString(TextFormatting.DARK_PURPLE + "" + TextFormatting.BOLD
                                + "The Curse Mark tears through its limits..."), false);
                player.func_146105_b(
                        new TextComponentString(TextFormatting.GRAY + "Keep it active in the field to complete the awakening."), true);
            }
            // Severe after-effects regardless
            player.func_70690_d(new PotionEffect(MobEffects.field_76437_t, 1200, 4, false, false));
            player.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 1200, 6, false, false));
            player.func_70690_d(new PotionEffect(MobEffects.field_76431_k, 1200, 1, false, false));
            player.func_70690_d(new PotionEffect(MobEffects.field_76440_q, 1200, 0, false, false));
            player.func_70690_d(new PotionEffect(MobEffects.field_82731_v, 600, 2, false, false));

            // Only a server-side player object can be passed to the criteria trigger.
            if (player instanceof EntityPlayerMP) {
                CriteriaTriggers.field_193138_y.func_193148_a((EntityPlayerMP) player, stack);
            }
        }

        // One pill is removed unless this capability flag is set, even if no mastered Curse Mark
        // stack was found, so a failed late check still costs the pill.
        if (!player.field_71075_bZ.field_75098_d) {
            stack.func_190918_g(1);
        }
        return stack;
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    @Nullable
    private static ItemStack findMasteredCurseMarkStack(EntityPlayer player) {
        // Returns null unless the player's Curse Mark entity exists with mastery of at least
        // MASTERY_MASTERED. After that, the order is: a main-inventory exact id match, then an
        // off-hand exact match, then a main-inventory fallback, then an acceptable off-hand stack.
        EntityCurseMark cm = findCurseMarkEntity(player);
        if (cm == null) return null;
        if (cm.getSyncedMastery() < CurseMarkJutsu.MASTERY_MASTERED) return null; // must be stage 1 complete
        int entityId = cm.func_145782_y();
        // Scan main inventory first, then off-hand
        ItemStack fallback = ItemStack.field_190927_a;
        for (ItemStack s : player.field_71071_by.field_70462_a) {
            if (!CurseMarkJutsu.isCurseMarkStack(s)) continue;
            // An untagged stack replaces any earlier fallback, but an unlinked or stale one only
            // fills an empty fallback. For example, with entity id 57 and an inventory of [stale
            // id 12, untagged, id 57], the third stack is returned; without it, the untagged stack
            // is returned.
            if (!s.func_77942_o()) {
                // Untagged stack; remember as fallback but keep scanning for exact match
                fallback = s;
                continue;
            }
            // A missing key reads as 0, so 0 means unlinked. An id with no matching entity in the
            // world is stale.
            int storedId = s.func_77978_p().func_74762_e("CurseMarkEntityIdKey");
            if (storedId == entityId) return s; // exact match — best candidate
            if (storedId == 0 || player.field_70170_p.func_73045_a(storedId) == null) {
                // Missing or stale entity id — remember as fallback
                if (fallback.func_190926_b()) fallback = s;
            }
        }
        // An exact match in the off-hand wins over a main-inventory fallback. Otherwise the
        // off-hand is reached only when the main inventory has no candidate.
        ItemStack off = player.func_184592_cb();
        if (CurseMarkJutsu.isCurseMarkStack(off) && off.func_77942_o()
                && off.func_77978_p().func_74762_e("CurseMarkEntityIdKey") == entityId) return off;
        if (!fallback.func_190926_b()) return fallback;
        // This is reached only when the main inventory gave no candidate; the off-hand stack is
        // then accepted if it is untagged, unlinked or stale.
        if (CurseMarkJutsu.isCurseMarkStack(off)) {
            if (!off.func_77942_o()) return off;
            int storedId = off.func_77978_p().func_74762_e("CurseMarkEntityIdKey");
            if (storedId == entityId) return off;
            if (storedId == 0 || player.field_70170_p.func_73045_a(storedId) == null) return off;
        }
        return null;
    }

    @Nullable
    private static EntityCurseMark findCurseMarkEntity(EntityPlayer player) {
        // Does a linear scan of every loaded entity and returns the first Curse Mark whose user id
        // equals the player's entity id. It runs twice in the right-click step and twice in the
        // finish step.
        for (Entity e : player.field_70170_p.field_72996_f) {
            if (e instanceof EntityCurseMark) {
                EntityCurseMark cm = (EntityCurseMark) e;
                if (cm.getUserId() == player.func_145782_y()) return cm;
            }
        }
        return null;
    }

    @Override
    @SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack stack, @Nullable World worldIn, List<String> tooltip, ITooltipFlag flagIn) {
        tooltip.add(TextFormatting.DARK_PURPLE + "Mind Awakening Pill");
        tooltip.add(TextFormatting.GRAY + "Unlocks the path to Curse Mark");
        tooltip.add(TextFormatting.GRAY + "Stage 2 — keep the mark active");
        tooltip.add(TextFormatting.GRAY + "afterward to complete the climb.");
        tooltip.add("");
        tooltip.add(TextFormatting.RED + "⚠ Requires a Mastered Curse Mark (Stage 1).");
        tooltip.add(TextFormatting.DARK_RED + "⚠ The process will ravage your body.");
    }
}
