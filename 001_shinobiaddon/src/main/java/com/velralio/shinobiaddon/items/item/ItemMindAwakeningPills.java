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
 * Mind Awakening Pills
 * ---------------------
 * A mastery shortcut item. Right-click to consume.
 *
 * Adds 50 mastery toward Stage 2 immediately.
 * Once the Curse Mark's mastery hits 150, Stage 2 is unlocked.
 *
 * Side effects:
 *   - Weakness V,    60s
 *   - Slowness VII,  60s
 *   - Nausea II,     60s
 *   - Blindness,     60s
 *   - Wither III,    30s
 *
 * Requires: player must have a mastered (100+) Curse Mark.
 */
public class ItemMindAwakeningPills extends Item {

    /** Ticks needed to finish eating the pill. */
    private static final int USE_DURATION = 60;

    /** Mastery added per use. */
    private static final int MASTERY_BOOST = 50;

    /**
     * Stack size is 1, so one finished use empties it outside creative.
     */
    public ItemMindAwakeningPills() {
        super();
        this.func_77655_b("mind_awakening_pills");
        this.setRegistryName("shinobiaddon", "mind_awakening_pills");
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
        this.func_77625_d(1);
    }

    // ----------------------------------------------------------------
    //  Use behaviour
    // ----------------------------------------------------------------

    /** Show the eating animation. */
    @Override
    public EnumAction func_77661_b(ItemStack stack) {
        return EnumAction.EAT;
    }

    @Override
    public int func_77626_a(ItemStack stack) {
        // 60 ticks is three seconds at the normal 20 ticks per second.
        return USE_DURATION;
    }

    @Override
    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) {
        ItemStack stack = player.func_184586_b(hand);

        // Checks run only on the server. The client always starts eating. The server refuses with
        // an action-bar message when there is no mastered Curse Mark, or when mastery is already
        // at the 150 cap.
        if (!world.field_72995_K) {
            // Validate: player must own a mastered Curse Mark Stage 1
            ItemStack cmStack = findMasteredCurseMarkStack(player);
            if (cmStack == null) {
                player.func_146105_b(new TextComponentString(
                        TextFormatting.RED + "You have no mastered Curse Mark to awaken."), true);
                return new ActionResult<>(EnumActionResult.FAIL, stack);
            }

            EntityCurseMark cm = findCurseMarkEntity(player);
            if (cm != null && cm.getSyncedMastery() >= 150) {
                player.func_146105_b(new TextComponentString(
                        TextFormatting.YELLOW + "Your Curse Mark has already reached its full potential."), true);
                return new ActionResult<>(EnumActionResult.FAIL, stack);
            }
        }

        // The effect itself is applied when the use finishes, after the full duration.
        player.func_184598_c(hand);
        return new ActionResult<>(EnumActionResult.SUCCESS, stack);
    }

    @Override
    public ItemStack func_77654_b(ItemStack stack, World world, EntityLivingBase entityIn) {
        if (!(entityIn instanceof EntityPlayer)) return stack;
        EntityPlayer player = (EntityPlayer) entityIn;

        if (!world.field_72995_K) {
            // Re-checked at finish because the Curse Mark or its mastery may have changed during
            // the three seconds of eating.
            ItemStack cmStack = findMasteredCurseMarkStack(player);
            if (cmStack != null) {
                EntityCurseMark cm = findCurseMarkEntity(player);
                if (cm != null) {
                    int currentMastery = cm.getSyncedMastery();
                    // Capped at 150, e.g. 120 + 50 = 170 is stored as 150.
                    int newMastery = Math.min(currentMastery + MASTERY_BOOST, 150);
                    cm.setSyncedMastery(newMastery);

                    // Ensure the stack has a tag, then persist mastery to the player's entity data
                    if (!cmStack.func_77942_o()) cmStack.func_77982_d(new NBTTagCompound());
                    String masteryKey = CurseMarkJutsu.getMasteryKey(cmStack);
                    // Besides the entity's synced value, mastery is also stored in the player's
                    // entity data, under the key derived from the Curse Mark stack.
                    player.getEntityData().func_74768_a(masteryKey, newMastery);

                    // Feedback message
                    int remaining = 150 - newMastery;
                    // remaining is 0 exactly when the cap was reached and Stage 2 is announced.
                    if (remaining > 0) {
                        player.func_146105_b(new TextComponentString(
                                TextFormatting.DARK_PURPLE + "The Curse Mark stirs... "
                                        + TextFormatting.GRAY + "(" + newMastery + "/"
                                        + 150 + " mastery)"), false);
                        player.func_146105_b(new TextComponentString(
                                TextFormatting.GRAY + "Continue training to unlock Stage 2."), true);
                    } else {
                        player.func_146105_b(new TextComponentString(
                                TextFormatting.DARK_PURPLE + "" + TextFormatting.BOLD
                                        + "The Curse Mark tears through every limit..."), false);
                        player.func_146105_b(new TextComponentString(
                                TextFormatting.DARK_PURPLE + "Stage 2 is now available. "
                                        + "Right-click your Curse Mark to activate."), true);
                    }
                }

                // Side effects
                player.func_70690_d(new PotionEffect(MobEffects.field_76437_t, 1200, 4, false, false));
                // Durations are in ticks (1200 = 60s, 600 = 30s). Amplifiers are one below the
                // level, e.g. 6 is Slowness VII. Effects are applied only when a mastered Curse
                // Mark stack was found.
                player.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 1200, 6, false, false));
                player.func_70690_d(new PotionEffect(MobEffects.field_76431_k, 1200, 1, false, false));
                player.func_70690_d(new PotionEffect(MobEffects.field_76440_q, 1200, 0, false, false));
                player.func_70690_d(new PotionEffect(MobEffects.field_82731_v, 600,  2, false, false)); // 30s

                // Advancement trigger
                if (player instanceof EntityPlayerMP) {
                    CriteriaTriggers.field_193138_y.func_193148_a((EntityPlayerMP) player, stack);
                }
            }

            // Outside creative, every server-side finish uses up the pill.
            if (!player.field_71075_bZ.field_75098_d) {
                stack.func_190918_g(1);
            }
        }

        return stack;
    }


    @Nullable
    private static ItemStack findMasteredCurseMarkStack(EntityPlayer player) {

        // Null unless this player's Curse Mark entity exists with at least 100 mastery. Then a
        // matching item is picked from the main inventory, and failing that from the off-hand.
        EntityCurseMark cm = findCurseMarkEntity(player);
        if (cm == null) return null;

        // Entity must have enough mastery
        if (cm.getSyncedMastery() < 100) return null;

        // Scan the main inventory for the best-matched CM item.
        //
        // Strategy:
        //   1. Prefer a stack whose stored EntityId == cm entity id  (perfect match).
        //   2. Accept a stack with no EntityId yet as a fallback.
        //   3. Reject stacks whose stored EntityId belongs to another entity
        //      that still exists.
        int entityId = cm.func_145782_y();
        ItemStack fallback = ItemStack.field_190927_a;

        for (ItemStack s : player.field_71071_by.field_70462_a) {
            if (!CurseMarkJutsu.isCurseMarkStack(s)) continue;

            // An untagged stack replaces any earlier fallback, so the last untagged one found
            // wins. Stamped-0 or orphaned stacks are taken only while no fallback is set.
            if (!s.func_77942_o()) {
                // No entity stamp yet — acceptable fallback, keep looking for better
                fallback = s;
                continue;
            }

            // A missing key reads as 0, so a tag without a stamp is treated like a stamp of 0.
            int storedId = s.func_77978_p().func_74762_e("CurseMarkEntityIdKey");

            // An exact match returns at once, even if a fallback was already chosen.
            if (storedId == entityId) {
                // Perfect match: this stack belongs to THIS cm entity
                return s;
            }

            if (storedId == 0 || player.field_70170_p.func_73045_a(storedId) == null) {
                // Stamped 0 (never set) or orphaned (old entity gone) — accept as fallback
                if (fallback.func_190926_b()) fallback = s;
            }
            // storedId != 0 AND entity still exists → ignore
        }

        // The off-hand is looked at only when the main inventory gave no fallback, and it accepts
        // the same three cases.
        if (!fallback.func_190926_b()) return fallback;

        // Also accept the off-hand slot
        ItemStack off = player.func_184592_cb();
        if (CurseMarkJutsu.isCurseMarkStack(off)) {
            if (!off.func_77942_o()) return off;
            int storedId = off.func_77978_p().func_74762_e("CurseMarkEntityIdKey");
            if (storedId == entityId || storedId == 0 || player.field_70170_p.func_73045_a(storedId) == null) {
                return off;
            }
        }

        return null; // No stack belonging to this player's active CM entity
    }

    @Nullable
    private static EntityCurseMark findCurseMarkEntity(EntityPlayer player) {
        // Scans every loaded entity in the player's world. The first Curse Mark whose user id
        // equals the player's entity id is returned, or null if none is found.
        for (Entity e : player.field_70170_p.field_72996_f) {
            if (e instanceof EntityCurseMark) {
                EntityCurseMark cm = (EntityCurseMark) e;
                if (cm.getUserId() == player.func_145782_y()) return cm;
            }
        }
        return null;
    }

    // ----------------------------------------------------------------
    //  Tooltip
    // ----------------------------------------------------------------

    @SideOnly(Side.CLIENT)
    @Override
    public void func_77624_a(ItemStack stack, @Nullable World worldIn,
                               List<String> tooltip, ITooltipFlag flagIn) {
        tooltip.add(TextFormatting.DARK_PURPLE + "Mind Awakening Pill");
        // Built from MASTERY_BOOST so the text follows the constant.
        tooltip.add(TextFormatting.GRAY + "Grants " + MASTERY_BOOST
                + " mastery toward");
        tooltip.add(TextFormatting.GRAY + "Curse Mark Stage 2.");
        tooltip.add("");
        tooltip.add(TextFormatting.RED    + "\u26a0 Requires a Mastered Curse Mark (Stage 1).");
        tooltip.add(TextFormatting.DARK_RED + "\u26a0 The process will ravage your body.");
    }
}
