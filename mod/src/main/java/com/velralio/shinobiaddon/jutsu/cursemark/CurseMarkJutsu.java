/*
 * Drives a curse-mark toggle for a jutsu item. createJutsu finds the EntityCurseMark whose entity
 * id is cached on the stack under ID_KEY and checks mastery. It then activates Stage 1, or, if the
 * mark is already active, moves between Stages 1 and 2 when the user sneaks and seals the mark
 * otherwise. The stage is written both to the mark entity and to the stack's STAGE_KEY, and the
 * two isActivated overloads read those two copies. getData and findStack let player-keyed
 * callbacks locate the owning stack and its mark, while the static helpers read an item's first
 * jutsu by reflection and build per-stack UUID keys for player data.
 */
package com.velralio.shinobiaddon.jutsu.cursemark;

import com.velralio.shinobiaddon.ShinobiAddon;
import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.entity.cursemark.EntityCurseMark;
import com.velralio.shinobiaddon.handler.cursemark.CurseMarkHandler;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.narutomod.Chakra;
import net.narutomod.item.ItemJutsu;

/**
 * Curse Mark — toggles the curse mark between sealed, Stage 1 and Stage 2.
 * <p>
 * Each instance is constructed with its owning item class so the callback can
 * locate that item's stack in the player's inventory regardless of which held
 * slot it occupies.
 */
public class CurseMarkJutsu implements ShinobiJutsuCallback {

    /**
     * NBT keys on the jutsu stack: ID_KEY caches the mark entity's world id, STAGE_KEY mirrors the
     * current stage (0 sealed, 1 or 2 active), and MASTERY_KEY holds the raw value getMastery
     * reads.
     */
    public static final String ID_KEY = "CurseMarkEntityIdKey";
    public static final String STAGE_KEY = "CurseMarkStage";
    public static final String MASTERY_KEY = "CurseMarkMastery";

    /** The item class this jutsu belongs to. */
    private final Class<? extends Item> ownerItemClass;

    /**
     * getMasteryTier(int) uses the first two as tier thresholds. MASTERY_STAGE2 sits above the
     * tier-2 threshold, so a mark at 120 can enter Stage 1 but not Stage 2.
     */
    public static final int MASTERY_PARTIAL = 50;
    public static final int MASTERY_MASTERED = 100;
    public static final int MASTERY_STAGE2 = 150;

    /**
     * ownerItemClass is matched with isInstance in findStack, so stacks whose item is a subclass
     * of the given class also count as the owner.
     */
    public CurseMarkJutsu(Class<? extends Item> ownerItemClass) {
        this.ownerItemClass = ownerItemClass;
    }

    // ── Static identification helpers ────────────────────────────────────────

    /**
     * Returns true if the given ItemStack is any Base ItemJutsu stack whose
     * first jutsu is a CurseMarkJutsu.
     */
    public static boolean isCurseMarkStack(ItemStack stack) {
        // Empty stacks and items that are not ItemJutsu.Base return false before any reflection.
        // The private jutsuList field is read off the item itself, so the answer depends only on
        // the item type, not on this stack's NBT. Any reflection error is logged and treated as
        // "not a curse mark".
        if (stack.func_190926_b()) return false;
        if (!(stack.func_77973_b() instanceof ItemJutsu.Base)) return false;
        try {
            Field f = ItemJutsu.Base.class.getDeclaredField("jutsuList");
            f.setAccessible(true);
            @SuppressWarnings("unchecked")
            List<?> list = (List<?>) f.get(stack.func_77973_b());
            if (list == null || list.isEmpty()) return false;
            Object first = list.get(0);
            if (!(first instanceof ItemJutsu.JutsuEnum)) return false;
            return ((ItemJutsu.JutsuEnum) first).jutsu instanceof CurseMarkJutsu;
        } catch (Exception e) {
            ShinobiAddon.logger.error("[CurseMark] isCurseMarkStack reflection failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Returns the CurseMarkJutsu mapped as the first jutsu of this ItemJutsu
     * stack, or null.
     */
    @Nullable
    public static CurseMarkJutsu getCurseMarkJutsu(ItemStack stack) {
        if (stack.func_190926_b()) return null;
        if (!(stack.func_77973_b() instanceof ItemJutsu.Base)) return null;
        try {
            Field f = ItemJutsu.Base.class.getDeclaredField("jutsuList");
            f.setAccessible(true);
            @SuppressWarnings("unchecked")
            List<?> list = (List<?>) f.get(stack.func_77973_b());
            if (list == null || list.isEmpty()) return null;
            Object first = list.get(0);
            if (!(first instanceof ItemJutsu.JutsuEnum)) return null;
            ItemJutsu.IJutsuCallback cb = ((ItemJutsu.JutsuEnum) first).jutsu;
            return (cb instanceof CurseMarkJutsu) ? (CurseMarkJutsu) cb : null;
        } catch (Exception e) {
            ShinobiAddon.logger.error("[CurseMark] getCurseMarkJutsu reflection failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns the chakra cost of the first jutsu mapped on this stack,
     * or 40 if it cannot be determined.
     */
    public static double getChakraCost(ItemStack stack) {
        // Each early exit and any reflection failure fall back to 40.0. Otherwise the result is
        // the first JutsuEnum's chakraUsage, whichever jutsu type that entry holds.
        if (stack.func_190926_b() || !(stack.func_77973_b() instanceof ItemJutsu.Base)) return 40.0;
        try {
            Field f = ItemJutsu.Base.class.getDeclaredField("jutsuList");
            f.setAccessible(true);
            @SuppressWarnings("unchecked")
            List<?> list = (List<?>) f.get(stack.func_77973_b());
            if (list == null || list.isEmpty()) return 40.0;
            Object first = list.get(0);
            if (!(first instanceof ItemJutsu.JutsuEnum)) return 40.0;
            return ((ItemJutsu.JutsuEnum) first).chakraUsage;
        } catch (Exception e) {
            ShinobiAddon.logger.error("[CurseMark] getChakraCost reflection failed: " + e.getMessage());
            return 40.0;
        }
    }

    // ── Per-UUID NBT keys on the player ──────────────────────────────────────

    private static String ensureUUID(ItemStack stack) {
        // Creates the tag if absent and assigns a random UUID only once; later calls return the
        // stored string, so keys built from it stay stable for this stack. Every key helper
        // therefore writes to the stack as a side effect.
        if (!stack.func_77942_o()) stack.func_77982_d(new NBTTagCompound());
        if (!stack.func_77978_p().func_74764_b("CurseMarkUUID"))
            stack.func_77978_p().func_74778_a("CurseMarkUUID", UUID.randomUUID().toString());
        return stack.func_77978_p().func_74779_i("CurseMarkUUID");
    }

    public static String getMasteryKey(ItemStack stack) {
        // The stack's UUID is appended so each curse-mark stack keeps its own entries in the
        // player's persistent entity data.
        return "CurseMarkMastery_" + ensureUUID(stack);
    }

    public static String getAwakenedKey(ItemStack stack) {
        return "CurseMarkAwakened_" + ensureUUID(stack);
    }

    public static boolean isAwakened(ItemStack stack, EntityPlayer player) {
        // An absent key reads as false, so a stack that was never marked awakened reports false.
        return player.getEntityData().func_74767_n(getAwakenedKey(stack));
    }

    public static void setAwakened(ItemStack stack, EntityPlayer player, boolean value) {
        player.getEntityData().func_74757_a(getAwakenedKey(stack), value);
    }

    // ── Activation ───────────────────────────────────────────────────────────

    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float charge) {
        // Runs only on the server; on the client this always returns false without touching NBT.
        if (entity.field_70170_p.field_72995_K) return false;

        if (!stack.func_77942_o())
            stack.func_77982_d(new NBTTagCompound());

        // Looks up the cached mark by entity id. Anything that is not an EntityCurseMark goes to
        // the fallback or the refusal below.
        Entity found = entity.field_70170_p.func_73045_a(stack.func_77978_p().func_74762_e(ID_KEY));
        if (!(found instanceof EntityCurseMark)) {
            // NPC fallback: scan world only for NPCs
            if (!(entity instanceof EntityPlayer)) {
                // Non-players rescan every loaded entity for a mark whose user id equals this
                // NPC's entity id. The first match is cached on the stack so the next use takes
                // the direct lookup. Players get no fallback and must already have a valid ID_KEY.
                int npcId = entity.func_145782_y();
                for (Entity e : entity.field_70170_p.field_72996_f) {
                    if (e instanceof EntityCurseMark && ((EntityCurseMark) e).getUserId() == npcId) {
                        found = e;
                        stack.func_77978_p().func_74768_a(ID_KEY, e.func_145782_y());
                        break;
                    }
                }
            }
        }
        if (!(found instanceof EntityCurseMark)) {
            sendMsg(entity, TextFormatting.DARK_RED + "The curse mark has not yet fully taken hold...");
            return false;
        }
        EntityCurseMark curseMark = (EntityCurseMark) found;

        int mastery = curseMark.getSyncedMastery();
        // Players need tier 2, i.e. synced mastery of at least 100; for example, 75 maps to tier 1
        // and is refused. Non-players are handed tier 2 and skip this check, though switchStage
        // still compares their mastery against MASTERY_STAGE2.
        int tier = (entity instanceof EntityPlayer) ? getMasteryTier(mastery) : 2;
        if (tier < 2) {
            sendMsg(entity, TextFormatting.DARK_RED + "The curse mark has not yet fully taken hold...");
            return false;
        }

        int currentStage = curseMark.getStage();

        if (currentStage == 1 || currentStage == 2) {
            // Already active — sneaking switches stage, otherwise seal
            if (entity.func_70093_af()) {
                return switchStage(stack, entity, curseMark, currentStage, mastery);
            } else {
                return deactivateFromStage(stack, entity, curseMark, currentStage);
            }
        } else {
            // Not active — check conflicting modes before activating
            if (EntityCurseMark.isRegularLightningModeActive(entity)) {
                sendMsg(entity, TextFormatting.RED + "Deactivate Lightning Chakra Mode first!");
                return false;
            } else if (EntityCurseMark.isBlackLightningModeActive(entity)) {
                sendMsg(entity, TextFormatting.RED + "Deactivate Black Lightning Chakra Mode first!");
                return false;
            } else if (EntityCurseMark.isAnySageModeActive(entity)) {
                sendMsg(entity, TextFormatting.RED + "Deactivate Sage Mode first!");
                return false;
            }

            // Stage 1
            curseMark.setStage(1);
            // The stage goes to both the entity and the stack so the stack-based and entity-based
            // isActivated checks agree.
            stack.func_77978_p().func_74768_a(STAGE_KEY, 1);
            if (entity instanceof EntityPlayer) {
                // For players, the chakra pathway is given a negative consume amount, and a
                // CurseMarkChakraThreshold entry is created. deactivateFromStage removes that
                // entry when sealing.
                Chakra.pathway((EntityPlayer) entity).consume(-10000.0, true);
                ((EntityPlayer) entity).getEntityData().func_74780_a("CurseMarkChakraThreshold", 0.0);
            }
            sendMsg(entity, TextFormatting.RED + "Curse Mark: "
                    + TextFormatting.DARK_RED + "Activated!");
            return true;
        }
    }

    private boolean switchStage(ItemStack stack, EntityLivingBase entity, EntityCurseMark curseMark,
                                int currentStage, int mastery) {
        // From Stage 1, moving up needs mastery of at least 150; from Stage 2, the only move is
        // back to Stage 1. Either direction adds or removes the Stage 2 effects through
        // CurseMarkHandler and gives a player's item a 40-tick cooldown.
        if (currentStage == 1) {
            if (mastery < MASTERY_STAGE2) {
                sendMsg(entity, TextFormatting.GRAY + "The curse mark isn't ready to go further yet...");
                return false;
            }
            curseMark.setStage(2);
            stack.func_77978_p().func_74768_a(STAGE_KEY, 2);
            if (entity instanceof EntityPlayer) {
                EntityPlayer player = (EntityPlayer) entity;
                CurseMarkHandler.applyStage2Effects(player);
                player.func_184811_cZ().func_185145_a(stack.func_77973_b(), 40);
            }
            sendMsg(entity, TextFormatting.DARK_PURPLE + "" + TextFormatting.BOLD + "Curse Mark Stage 2!");
            return true;
        } else {
            curseMark.setStage(1);
            stack.func_77978_p().func_74768_a(STAGE_KEY, 1);
            if (entity instanceof EntityPlayer) {
                EntityPlayer player = (EntityPlayer) entity;
                CurseMarkHandler.removeStage2Effects(player);
                player.func_184811_cZ().func_185145_a(stack.func_77973_b(), 40);
            }
            sendMsg(entity, TextFormatting.RED + "Curse Mark: reeled back to Stage 1");
            return true;
        }
    }

    private boolean deactivateFromStage(ItemStack stack, EntityLivingBase entity,
                                        EntityCurseMark curseMark, int currentStage) {
        // Sealing charges players 7500 chakra, clears the threshold entry and sets a 200-tick
        // cooldown. Stage 2 effects are removed only when sealing from Stage 2. The method returns
        // false even though the state changed.
        curseMark.setStage(0);
        stack.func_77978_p().func_74768_a(STAGE_KEY, 0);
        if (entity instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) entity;
            player.getEntityData().func_82580_o("CurseMarkChakraThreshold");
            Chakra.pathway(player).consume(7500.0);
            player.func_184811_cZ().func_185145_a(stack.func_77973_b(), 200); // 10s deactivation cooldown
            if (currentStage == 2) CurseMarkHandler.removeStage2Effects(player);
        }
        sendMsg(entity, TextFormatting.GRAY + "Curse Mark: Sealed");
        return false;
    }

    // ── Mastery helpers ───────────────────────────────────────────────────────

    /** Returns the raw mastery value stored on the stack. */
    public static int getMastery(ItemStack stack) {
        return stack.func_77942_o() ? stack.func_77978_p().func_74762_e(MASTERY_KEY) : 0;
    }

    /** Returns 0 (below 50), 1 (50+), or 2 (100+). */
    public static int getMasteryTier(ItemStack stack) {
        return getMasteryTier(getMastery(stack));
    }

    /** Maps mastery to tier (0, 1 or 2). */
    public static int getMasteryTier(int mastery) {
        // Checked from the top down: 75 fails the 100 test and passes the 50 test, giving tier 1,
        // while any value under 50, negatives included, gives 0.
        if (mastery >= MASTERY_MASTERED) return 2;
        if (mastery >= MASTERY_PARTIAL)  return 1;
        return 0;
    }

    // ── ShinobiJutsuCallback — continuous status ──────────────────────────────

    @Override
    public boolean isActivated(ItemStack stack) {
        if (!stack.func_77942_o()) return false;
        // Reads the stack's mirrored stage rather than the entity, so it works even when the mark
        // is not loaded. Any value other than 1 or 2 counts as inactive.
        int s = stack.func_77978_p().func_74762_e(STAGE_KEY);
        return s == 1 || s == 2;
    }

    public boolean isActivated(EntityLivingBase player) {
        // getData returns null when the holder is not a player, has no owning stack with ID_KEY,
        // or the mark is not loaded, and each of these cases reports inactive.
        ItemJutsu.IJutsuCallback.JutsuData jd = getData(player);
        if (jd != null && jd.entity instanceof EntityCurseMark) {
            int s = ((EntityCurseMark) jd.entity).getStage();
            return s == 1 || s == 2;
        }
        return false;
    }

    @Override
    public void deactivate(EntityLivingBase player) {
        // Unlike deactivateFromStage, this path charges no chakra, sets no cooldown and leaves
        // CurseMarkChakraThreshold in place. It only strips Stage 2 effects and zeroes both stage
        // copies, and an already sealed mark returns at once.
        ItemJutsu.IJutsuCallback.JutsuData jd = getData(player);
        if (jd != null && jd.entity instanceof EntityCurseMark) {
            EntityCurseMark cm = (EntityCurseMark) jd.entity;
            int oldStage = cm.getStage();
            if (oldStage == 0) return;
            if (oldStage == 2 && player instanceof EntityPlayer)
                CurseMarkHandler.removeStage2Effects((EntityPlayer) player);
            cm.setStage(0);
            jd.stack.func_77978_p().func_74768_a(STAGE_KEY, 0);
        }
    }

    @Nullable
    public ItemJutsu.IJutsuCallback.JutsuData getData(EntityLivingBase player) {
        if (!(player instanceof EntityPlayer)) return null;
        EntityPlayer p = (EntityPlayer) player;
        ItemStack found = findStack(p);
        if (found == null || !found.func_77942_o()
                || !found.func_77978_p().func_74764_b(ID_KEY))
            return null;
        Entity e = player.field_70170_p.func_73045_a(found.func_77978_p().func_74762_e(ID_KEY));
        return (e instanceof EntityCurseMark) ? new ItemJutsu.IJutsuCallback.JutsuData(e, found) : null;
    }

    /**
     * The search goes main hand, then off hand, then main inventory, and the first stack whose
     * item is an instance of ownerItemClass wins. A held stack therefore takes priority over other
     * copies in the inventory.
     */
    private ItemStack findStack(EntityPlayer p) {
        ItemStack main = p.func_184614_ca();
        if (!main.func_190926_b() && ownerItemClass.isInstance(main.func_77973_b()))
            return main;
        ItemStack off = p.func_184592_cb();
        if (!off.func_190926_b() && ownerItemClass.isInstance(off.func_77973_b()))
            return off;
        for (ItemStack s : p.field_71071_by.field_70462_a)
            if (!s.func_190926_b() && ownerItemClass.isInstance(s.func_77973_b()))
                return s;
        return null;
    }

    // ── ShinobiJutsuCallback — power ─────────────────────────────────────────

    public float getBasePower() { return 1.0f; }
    @Override public float getPowerupDelay() { return 0.0f; }
    @Override public float getMaxPower() { return 1.0f; }

    // ── Helper ────────────────────────────────────────────────────────────────

    private static void sendMsg(EntityLivingBase entity, String msg) {
        // Non-player users receive nothing; players get the text as an action-bar status message.
        if (entity instanceof EntityPlayer)
            ((EntityPlayer) entity).func_146105_b(new TextComponentString(msg), true);
    }
}
