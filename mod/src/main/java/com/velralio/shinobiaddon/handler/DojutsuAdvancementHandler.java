/*
 * Grants dojutsu eye items on the server once a player has both the matching advancement and
 * enough battle_experience, following the distribution mode read from KGConfig. Login and a
 * throttled player-tick handler run the same checks: the login path defers its work through the
 * server's func_152344_a, while the tick path acts inline. In DYNAMIC mode the dynamic eye is
 * equipped or given and base eye items are removed. In CHOICE mode a packet opens a client choice
 * GUI, whose answer returns through processSharinganChoice or processByakuganChoice, while
 * Ketsuryugan is granted directly. Progress is kept as boolean flags in the player's
 * "PlayerPersisted" compound, which the auto-grant paths check and set so they do not repeat until
 * a reset method clears them.
 */
package com.velralio.shinobiaddon.handler;

import com.velralio.shinobiaddon.config.KGConfig;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicKetsuryugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.OpenByakuganChoiceGuiPacket;
import com.velralio.shinobiaddon.network.packets.OpenSharinganChoiceGuiPacket;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import java.util.Date;
import java.util.function.Predicate;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.CriterionProgress;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.event.world.WorldEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.narutomod.gui.GuiNinjaScroll;
import net.narutomod.item.ItemByakuRinnesharingan;
import net.narutomod.item.ItemByakugan;
import net.narutomod.item.ItemInton;
import net.narutomod.item.ItemMangekyoSharingan;
import net.narutomod.item.ItemMangekyoSharinganEternal;
import net.narutomod.item.ItemMangekyoSharinganObito;
import net.narutomod.item.ItemRinnegan;
import net.narutomod.item.ItemSharingan;
import net.narutomod.item.ItemTenseigan;

/**
 * Grants dojutsu once the matching advancement is earned.
 * 
 * MODES (configured in KGConfig.dojutsuDistributionMode):
 * 
 * 1. BASE MODE ("BASE") and RANDOM MODE ("RANDOM"):
 *    - This handler grants nothing
 * 
 * 2. CHOICE MODE ("CHOICE"):
 *    - Shows GUI to let player choose between Dynamic or Original
 *    - Ketsuryugan is auto-granted
 * 
 * 3. DYNAMIC MODE ("DYNAMIC"):
 *    - Removes base Sharingan/Byakugan items
 *    - Auto-grants Dynamic Sharingan, Dynamic Byakugan, Dynamic Ketsuryugan
 */
@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class DojutsuAdvancementHandler {
    
    /**
     * Advancement ids passed to qualifiesForAutoGrant. The first two are in the narutomod
     * namespace and the third is in this addon's own mod id namespace.
     */
    private static final String SHARINGAN_ADVANCEMENT = "narutomod:sharinganopened";
    private static final String BYAKUGAN_ADVANCEMENT = "narutomod:byakuganopened";
    private static final String KETSURYUGAN_ADVANCEMENT = "dynamicdojutsu:ketsuryugan_acquired";

    /**
     * Keys inside the PlayerPersisted compound from getPersistentData. GUI_SHOWN stops the choice
     * GUI from reopening. CHOICE_MADE and USE_DYNAMIC record the answer and are only read by the
     * public getters. The auto_given key stops DYNAMIC mode from granting again.
     */
    private static final String NBT_SHARINGAN_GUI_SHOWN = "sharingan_gui_shown";
    private static final String NBT_SHARINGAN_CHOICE_MADE = "sharingan_choice_made";
    private static final String NBT_USE_DYNAMIC_SHARINGAN = "use_dynamic_sharingan";
    private static final String NBT_DYNAMIC_SHARINGAN_GIVEN = "dynamic_sharingan_auto_given";

    /**
     * Byakugan mirrors the Sharingan keys one for one, and markAutoGrantHandled sets both the
     * GUI_SHOWN and auto_given keys together for each eye.
     */
    private static final String NBT_BYAKUGAN_GUI_SHOWN = "byakugan_gui_shown";
    private static final String NBT_BYAKUGAN_CHOICE_MADE = "byakugan_choice_made";
    private static final String NBT_USE_DYNAMIC_BYAKUGAN = "use_dynamic_byakugan";
    private static final String NBT_DYNAMIC_BYAKUGAN_GIVEN = "dynamic_byakugan_auto_given";
    /**
     * Ketsuryugan has a single flag shared by both modes, because neither mode shows it a choice
     * GUI.
     */
    private static final String NBT_KETSURYUGAN_GIVEN = "ketsuryugan_auto_given";

    // ===== World-install tracking (for "ignore advancements earned before the addon was installed") =====

    /** Makes sure the overworld's install marker data is loaded (created if missing). */
    @SubscribeEvent
    public static void onWorldLoad(WorldEvent.Load event) {
        // Only proceeds when the world's field_72995_K flag is false, which is the same guard the
        // player handlers use.
        if (event.getWorld().field_72995_K) return;
        // Restricting to dimension 0 ties the install marker to one world, so every dimension
        // reads the same install time.
        if (event.getWorld().field_73011_w.getDimension() != 0) return;  // overworld only
        // Called only to load or create the marker; the returned object is discarded here and
        // fetched again in advancementPredatesWorld.
        ShinobiWorldData.get(event.getWorld());
    }

    /** Reads the player's raw battle experience, 0 if missing or unreadable. */
    private static double getRawBattleExperience(EntityPlayer player) {
        // A missing key yields 0.0, and so does any exception. A player with no data therefore
        // passes only when a threshold is 0 or below, because the handlers compare with >=.
        try {
            return player.getEntityData().func_74764_b("battle_experience")
                ? player.getEntityData().func_74769_h("battle_experience") : 0.0;
        } catch (Exception e) { return 0.0; }
    }

    /**
     * Runs each check once at login. Matches are queued as server tasks instead of run inline, and
     * the deferred grant methods recheck their flags when the task runs.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Returns early when the world's field_72995_K flag is set, so grants and NBT writes
        // happen only on that side.
        if (event.player.field_70170_p.field_72995_K) return;
        // With auto-granting switched off, neither mode does anything at login, and the tick
        // handler returns early for the same reason.
        if (!KGConfig.enableAutoGranting) return;
        EntityPlayer player = event.player;
        // Awakening is gated on raw battle_experience.
        double battleExp = getRawBattleExperience(player);
        
        // DYNAMIC is tested first and returns, so the CHOICE branch below only runs for a
        // different mode string.
        if (isDynamicMode()) {
            // All three conditions must hold: the advancement qualifies, the experience meets the
            // Sharingan threshold, and no earlier grant is flagged. For example, with a threshold
            // of 50, a player at 49.5 waits until a later tick sees 50 or more.
            if (qualifiesForAutoGrant(player, SHARINGAN_ADVANCEMENT, DojutsuKind.SHARINGAN) && battleExp >= KGConfig.minNinjaExpForSharingan && !hasDynamicSharinganGiven(player)) {
                scheduleAutoGiveSharingan(player);
            }
            if (qualifiesForAutoGrant(player, BYAKUGAN_ADVANCEMENT, DojutsuKind.BYAKUGAN) && battleExp >= KGConfig.minNinjaExpForByakugan && !hasDynamicByakuganGiven(player)) {
                scheduleAutoGiveByakugan(player);
            }
            if (qualifiesForAutoGrant(player, KETSURYUGAN_ADVANCEMENT, DojutsuKind.KETSURYUGAN) && battleExp >= KGConfig.minNinjaExpForKetsuryugan && !hasKetsuryuganGiven(player)) {
                scheduleKetsuryuganGive(player);
            }
            // Without this return, a mode that matched both checks would be impossible anyway, but
            // the return also keeps Ketsuryugan from being scheduled twice.
            return;
        }

        // CHOICE mode checks the GUI_SHOWN flag instead of the auto_given flag, because the item
        // here comes from the player's answer and not from this handler.
        if (isChoiceMode()) {
            if (qualifiesForAutoGrant(player, SHARINGAN_ADVANCEMENT, DojutsuKind.SHARINGAN) && battleExp >= KGConfig.minNinjaExpForSharingan && !hasGuiShown(player, NBT_SHARINGAN_GUI_SHOWN)) {
                scheduleGuiOpen(player, DojutsuType.SHARINGAN);
            }
            if (qualifiesForAutoGrant(player, BYAKUGAN_ADVANCEMENT, DojutsuKind.BYAKUGAN) && battleExp >= KGConfig.minNinjaExpForByakugan && !hasGuiShown(player, NBT_BYAKUGAN_GUI_SHOWN)) {
                scheduleGuiOpen(player, DojutsuType.BYAKUGAN);
            }
            // Ketsuryugan has no choice GUI, so CHOICE mode grants it the same way DYNAMIC mode
            // does.
            if (qualifiesForAutoGrant(player, KETSURYUGAN_ADVANCEMENT, DojutsuKind.KETSURYUGAN) && battleExp >= KGConfig.minNinjaExpForKetsuryugan && !hasKetsuryuganGiven(player)) {
                scheduleKetsuryuganGive(player);
            }
        }
    }
    
    /**
     * Repeats the login checks on a throttled player tick, acting immediately rather than through
     * a queued task.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // The tick event fires in two phases, so filtering to END runs this body once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.field_70170_p.field_72995_K) return;
        // Continues only when field_70173_aa is a multiple of 100: values 0, 100 and 200 proceed,
        // while 150 returns. This keeps the advancement lookups and inventory scans rare.
        if (event.player.field_70173_aa % 100 != 0) return;
        if (!KGConfig.enableAutoGranting) return;
        EntityPlayer player = event.player;
        // Same battle_experience gate as onPlayerLogin.
        double battleExp = getRawBattleExperience(player);
        
        // Each grant method sets its own flag first, so the next throttled tick's has…Given check
        // skips a player who has already been handled.
        if (isDynamicMode()) {
            if (qualifiesForAutoGrant(player, SHARINGAN_ADVANCEMENT, DojutsuKind.SHARINGAN) && battleExp >= KGConfig.minNinjaExpForSharingan && !hasDynamicSharinganGiven(player)) {
                autoGiveDynamicSharingan(player);
            }
            if (qualifiesForAutoGrant(player, BYAKUGAN_ADVANCEMENT, DojutsuKind.BYAKUGAN) && battleExp >= KGConfig.minNinjaExpForByakugan && !hasDynamicByakuganGiven(player)) {
                autoGiveDynamicByakugan(player);
            }
            if (qualifiesForAutoGrant(player, KETSURYUGAN_ADVANCEMENT, DojutsuKind.KETSURYUGAN) && battleExp >= KGConfig.minNinjaExpForKetsuryugan && !hasKetsuryuganGiven(player)) {
                autoGiveKetsuryugan(player);
            }
            return;
        }

        // Same pattern as at login, but the GUI packet is sent at once through openGuiAndMarkShown
        // instead of being queued.
        if (isChoiceMode()) {
            if (qualifiesForAutoGrant(player, SHARINGAN_ADVANCEMENT, DojutsuKind.SHARINGAN) && battleExp >= KGConfig.minNinjaExpForSharingan && !hasGuiShown(player, NBT_SHARINGAN_GUI_SHOWN)) {
                openGuiAndMarkShown(player, DojutsuType.SHARINGAN);
            }
            if (qualifiesForAutoGrant(player, BYAKUGAN_ADVANCEMENT, DojutsuKind.BYAKUGAN) && battleExp >= KGConfig.minNinjaExpForByakugan && !hasGuiShown(player, NBT_BYAKUGAN_GUI_SHOWN)) {
                openGuiAndMarkShown(player, DojutsuType.BYAKUGAN);
            }
            if (qualifiesForAutoGrant(player, KETSURYUGAN_ADVANCEMENT, DojutsuKind.KETSURYUGAN) && battleExp >= KGConfig.minNinjaExpForKetsuryugan && !hasKetsuryuganGiven(player)) {
                autoGiveKetsuryugan(player);
            }
        }
    }
    
    /**
     * Only the two eyes that have a choice GUI are listed; Ketsuryugan has no GUI and is granted
     * directly.
     */
    public enum DojutsuType { SHARINGAN, BYAKUGAN }
    
    /** Is integration set to "show GUI when earned" mode? */
    private static boolean isChoiceMode() {
        // The literal is the receiver, so a null config value gives false rather than throwing.
        // Matching ignores case, so "choice" also counts. A value matching neither CHOICE nor
        // DYNAMIC makes both handlers grant nothing.
        return "CHOICE".equalsIgnoreCase(KGConfig.dojutsuDistributionMode);
    }
    
    /** Is integration set to "force dynamic variants" mode? */
    private static boolean isDynamicMode() {
        return "DYNAMIC".equalsIgnoreCase(KGConfig.dojutsuDistributionMode);
    }
    
    /** Is integration set to "base" mode? */
    @SuppressWarnings("unused")
    private static boolean isBaseMode() {
        return "BASE".equalsIgnoreCase(KGConfig.dojutsuDistributionMode);
    }
    
    /** Is integration set to "random eye" mode? */
    @SuppressWarnings("unused")
    private static boolean isRandomMode() {
        return "RANDOM".equalsIgnoreCase(KGConfig.dojutsuDistributionMode);
    }
    
    /** CHOICE MODE: Mark GUI as shown and send it on the next server task */
    private static void scheduleGuiOpen(EntityPlayer player, DojutsuType type) {
        // The flag is set before the task is queued, so a throttled tick that runs before the task
        // finds GUI_SHOWN already true and does not send a second packet.
        markGuiAsShown(player, type);
        
        if (player instanceof EntityPlayerMP) {
            // The packet is sent from the queued task, not during the login event itself.
            player.field_70170_p.func_73046_m().func_152344_a(() -> sendGuiPacket((EntityPlayerMP) player, type));
        }
    }
    
    /** CHOICE MODE: Open GUI and mark as shown */
    private static void openGuiAndMarkShown(EntityPlayer player, DojutsuType type) {
        // Same flag-then-send order as scheduleGuiOpen, minus the deferral.
        markGuiAsShown(player, type);
        
        if (player instanceof EntityPlayerMP) {
            sendGuiPacket((EntityPlayerMP) player, type);
        }
    }
    
    /** Send the appropriate GUI packet to client */
    private static void sendGuiPacket(EntityPlayerMP player, DojutsuType type) {
        // Chooses the packet type from the enum; each case sends an argument-free packet to this
        // player alone.
        switch (type) {
            case SHARINGAN:
                JutsuPacketHandler.INSTANCE.sendTo(new OpenSharinganChoiceGuiPacket(), player);
                break;
            case BYAKUGAN:
                JutsuPacketHandler.INSTANCE.sendTo(new OpenByakuganChoiceGuiPacket(), player);
                break;
        }
    }
    
    /** DYNAMIC MODE: Check if already given Dynamic Sharingan */
    private static boolean hasDynamicSharinganGiven(EntityPlayer player) {
        // Reads the boolean stored under the DYNAMIC Sharingan key; markAutoGrantHandled also sets
        // this key when the eye is already owned.
        return getPersistentData(player).func_74767_n(NBT_DYNAMIC_SHARINGAN_GIVEN);
    }
    
    /** DYNAMIC MODE: Check if already given Dynamic Byakugan */
    private static boolean hasDynamicByakuganGiven(EntityPlayer player) {
        return getPersistentData(player).func_74767_n(NBT_DYNAMIC_BYAKUGAN_GIVEN);
    }
    
    /** DYNAMIC MODE: Schedule auto-give Sharingan as a server task */
    private static void scheduleAutoGiveSharingan(EntityPlayer player) {
        if (player instanceof EntityPlayerMP) {
            // The lambda captures the player object itself. autoGiveDynamicSharingan rechecks the
            // given flag when it runs, so a tick that grants first makes this task a no-op.
            player.field_70170_p.func_73046_m().func_152344_a(() -> autoGiveDynamicSharingan(player));
        }
    }
    
    /** DYNAMIC MODE: Schedule auto-give Byakugan as a server task */
    private static void scheduleAutoGiveByakugan(EntityPlayer player) {
        if (player instanceof EntityPlayerMP) {
            // Byakugan counterpart of scheduleAutoGiveSharingan, with the same recheck when the
            // task runs.
            player.field_70170_p.func_73046_m().func_152344_a(() -> autoGiveDynamicByakugan(player));
        }
    }
    
    /** DYNAMIC MODE: Auto-give Dynamic Sharingan */
    private static void autoGiveDynamicSharingan(EntityPlayer player) {
        // A cast to EntityPlayerMP is needed further down, so any other player type is skipped.
        if (!(player instanceof EntityPlayerMP)) return;
        // Guards against a duplicate run when both a queued login task and a tick reach this
        // method.
        if (hasDynamicSharinganGiven(player)) return;
        
        // The flag is written before the items are handed out, and the handlers check only this
        // flag. If a later step throws, the grant is therefore not attempted again.
        getPersistentData(player).func_74757_a(NBT_DYNAMIC_SHARINGAN_GIVEN, true);
        // Clears base Sharingan and the three Mangekyo helmets from inventory and equipment before
        // the new eye is placed.
        removeBaseSharinganItems(player);
        // Sharingan is created with createBasicSharingan, while Byakugan and Ketsuryugan use their
        // createDormant… factories.
        equipOrGive(player, ItemDynamicSharingan.createBasicSharingan(player));
        sendSharinganWelcomeMessage(player);
        ((EntityPlayerMP) player).func_71016_p();
        
        // Logs to standard output after the inventory has been synced.
        System.out.println("[ShinobiAddon] Auto-gave Dynamic Sharingan to " + player.func_70005_c_() + " (DYNAMIC mode)");
    }
    
    /** DYNAMIC MODE: Auto-give Dynamic Byakugan */
    private static void autoGiveDynamicByakugan(EntityPlayer player) {
        if (!(player instanceof EntityPlayerMP)) return;
        if (hasDynamicByakuganGiven(player)) return;
        
        // Same flag-first order as the Sharingan grant, using the Byakugan key.
        getPersistentData(player).func_74757_a(NBT_DYNAMIC_BYAKUGAN_GIVEN, true);
        // Removes base Byakugan and Tenseigan helmets before the dormant dynamic Byakugan is
        // placed.
        removeBaseByakuganItems(player);
        equipOrGive(player, ItemDynamicByakugan.createDormantByakugan(player));
        sendByakuganWelcomeMessage(player);
        ((EntityPlayerMP) player).func_71016_p();
        
        System.out.println("[ShinobiAddon] Auto-gave Dynamic Byakugan to " + player.func_70005_c_() + " (DYNAMIC mode)");
    }
    
    /** Check if already given Ketsuryugan */
    private static boolean hasKetsuryuganGiven(EntityPlayer player) {
        // Shared by both modes and by the public hasKetsuryuganReceived getter.
        return getPersistentData(player).func_74767_n(NBT_KETSURYUGAN_GIVEN);
    }
    
    /** Schedule auto-give Ketsuryugan as a server task */
    private static void scheduleKetsuryuganGive(EntityPlayer player) {
        if (player instanceof EntityPlayerMP) {
            // Queued the same way as the Sharingan and Byakugan grants, with the same recheck when
            // the task runs.
            player.field_70170_p.func_73046_m().func_152344_a(() -> autoGiveKetsuryugan(player));
        }
    }
    
    /** Auto-give Dynamic Ketsuryugan */
    private static void autoGiveKetsuryugan(EntityPlayer player) {
        // Ketsuryugan has no base item in this class, so unlike the other two grants nothing is
        // removed first.
        if (!(player instanceof EntityPlayerMP)) return;
        if (hasKetsuryuganGiven(player)) return;
        
        // Flag first, then the item and the message, then the final inventory sync call.
        getPersistentData(player).func_74757_a(NBT_KETSURYUGAN_GIVEN, true);
        equipOrGive(player, ItemDynamicKetsuryugan.createDormantKetsuryugan(player));
        sendKetsuryuganWelcomeMessage(player);
        ((EntityPlayerMP) player).func_71016_p();
    }
    
    /** CHOICE MODE: Process player's Sharingan choice */
    public static void processSharinganChoice(EntityPlayerMP player, boolean chooseDynamic) {
        // Called with the player's answer from the choice GUI. It checks none of the earlier
        // flags, so a second call records the new answer and hands out items again.
        NBTTagCompound data = getPersistentData(player);
        data.func_74757_a(NBT_SHARINGAN_CHOICE_MADE, true);
        data.func_74757_a(NBT_USE_DYNAMIC_SHARINGAN, chooseDynamic);
        
        // On the dynamic path, base Sharingan items are removed and the basic dynamic eye is
        // given. The original path removes nothing.
        if (chooseDynamic) {
            removeBaseSharinganItems(player);
            equipOrGive(player, ItemDynamicSharingan.createBasicSharingan(player));
            sendSharinganWelcomeMessage(player);
        } else {
            // The original path gives one base Sharingan helmet and also enables the Inton
            // genjutsu through giveIntonRelease.
            equipOrGive(player, new ItemStack(ItemSharingan.helmet, 1));
            giveIntonRelease(player);
            player.func_145747_a(new TextComponentString(TextFormatting.YELLOW + "You chose the Original Sharingan system!"));
        }
        
        player.func_71016_p();
    }
    
    /** CHOICE MODE: Process player's Byakugan choice */
    public static void processByakuganChoice(EntityPlayerMP player, boolean chooseDynamic) {
        // Mirrors processSharinganChoice for Byakugan, with the same lack of a repeat check.
        NBTTagCompound data = getPersistentData(player);
        data.func_74757_a(NBT_BYAKUGAN_CHOICE_MADE, true);
        data.func_74757_a(NBT_USE_DYNAMIC_BYAKUGAN, chooseDynamic);
        
        if (chooseDynamic) {
            removeBaseByakuganItems(player);
            equipOrGive(player, ItemDynamicByakugan.createDormantByakugan(player));
            sendByakuganWelcomeMessage(player);
        } else {
            // The original Byakugan path gives the base helmet only; there is no jutsu equivalent
            // to the Sharingan's Inton release.
            equipOrGive(player, new ItemStack(ItemByakugan.helmet, 1));
            player.func_145747_a(new TextComponentString(TextFormatting.YELLOW + "You chose the Original Byakugan system!"));
        }
        
        player.func_71016_p();
    }
    
    /** Equip item if the active dojutsu slot is empty, otherwise give to inventory */
    private static void equipOrGive(EntityPlayer player, ItemStack item) {
        // The emptiness test uses DojutsuSlotHelper's notion of the active dojutsu helmet, but the
        // item is written straight into the HEAD equipment slot.
        ItemStack currentHelmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        if (currentHelmet.func_190926_b()) {
            player.func_184201_a(EntityEquipmentSlot.HEAD, item);
        } else if (!player.field_71071_by.func_70441_a(item)) {
            player.func_71019_a(item, false);
            player.func_145747_a(new TextComponentString(TextFormatting.YELLOW + "Item dropped (inventory full)!"));
        }
        
        // Pushes the container contents to the client so the new item shows without waiting for a
        // later sync.
        if (player instanceof EntityPlayerMP) {
            ((EntityPlayerMP) player).func_71120_a(player.field_71069_bz);
        }
    }
    
    /** CHOICE MODE: Give Inton release to original Sharingan users */
    private static void giveIntonRelease(EntityPlayer player) {
        try {
            // Casts ItemInton.block to its RangedItem type and enables GENJUTSU. Any exception,
            // including a failed cast, is swallowed, so the choice still completes without the
            // jutsu.
            GuiNinjaScroll.enableJutsu(player, (ItemInton.RangedItem) ItemInton.block, ItemInton.GENJUTSU, true);
        } catch (Exception e) {}
    }
    
    /** Remove ALL base Sharingan items from player */
    private static void removeBaseSharinganItems(EntityPlayer player) {
        // Covers base Sharingan and the three Mangekyo helmets but not the dynamic eye, which is
        // removed only by removeAllSharinganItems.
        removeItemsMatching(player, stack -> stack.func_77973_b() == ItemSharingan.helmet
            || stack.func_77973_b() == ItemMangekyoSharingan.helmet
            || stack.func_77973_b() == ItemMangekyoSharinganObito.helmet
            || stack.func_77973_b() == ItemMangekyoSharinganEternal.helmet);
    }
    
    /** Remove ALL base Byakugan items from player */
    private static void removeBaseByakuganItems(EntityPlayer player) {
        // Covers base Byakugan and Tenseigan but not the dynamic Byakugan.
        removeItemsMatching(player, stack -> stack.func_77973_b() == ItemByakugan.helmet
            || stack.func_77973_b() == ItemTenseigan.helmet);
    }
    
    /** Remove items matching a predicate from player inventory and armor slots */
    private static void removeItemsMatching(EntityPlayer player, Predicate<ItemStack> matcher) {
        // Two passes: first every inventory slot index, then every equipment slot. Each matching
        // stack is replaced by the empty stack, and the count is of stacks, not items.
        int removedCount = 0;
        for (int i = 0; i < player.field_71071_by.func_70302_i_(); i++) {
            ItemStack stack = player.field_71071_by.func_70301_a(i);
            if (!stack.func_190926_b() && matcher.test(stack)) {
                player.field_71071_by.func_70299_a(i, ItemStack.field_190927_a);
                removedCount++;
            }
        }
        
        for (EntityEquipmentSlot slot : EntityEquipmentSlot.values()) {
            ItemStack stack = player.func_184582_a(slot);
            if (!stack.func_190926_b() && matcher.test(stack)) {
                player.func_184201_a(slot, ItemStack.field_190927_a);
                removedCount++;
            }
        }
        
        // Logs only when at least one stack was removed.
        if (removedCount > 0) {
            System.out.println("[ShinobiAddon] Removed " + removedCount + " base dojutsu items from " + player.func_70005_c_());
        }
        
        // Syncs the container even when nothing matched.
        if (player instanceof EntityPlayerMP) {
            ((EntityPlayerMP) player).func_71120_a(player.field_71069_bz);
        }
    }
    
    /**
     * Chat-only text, sent line by line; it changes no state. It is used by both the DYNAMIC grant
     * and the dynamic choice.
     */
    private static void sendSharinganWelcomeMessage(EntityPlayer player) {
        player.func_145747_a(new TextComponentString(TextFormatting.DARK_RED + "================================================"));
        player.func_145747_a(new TextComponentString(TextFormatting.RED + "" + TextFormatting.BOLD + "         YOUR SHARINGAN HAS AWAKENED!"));
        player.func_145747_a(new TextComponentString(TextFormatting.DARK_RED + "================================================"));
        player.func_145747_a(new TextComponentString(""));
        player.func_145747_a(new TextComponentString(TextFormatting.YELLOW + "You have a " + TextFormatting.GOLD + "Dynamic Sharingan" + TextFormatting.YELLOW + " (Unawakened)"));
        player.func_145747_a(new TextComponentString(""));
        player.func_145747_a(new TextComponentString(TextFormatting.AQUA + "Controls:"));
        player.func_145747_a(new TextComponentString(TextFormatting.GREEN + "X Key " + TextFormatting.WHITE + "- Activate/Deactivate"));
        player.func_145747_a(new TextComponentString(TextFormatting.GREEN + "Up/Down Arrow " + TextFormatting.WHITE + "- Switch Forms"));
        player.func_145747_a(new TextComponentString(""));
        player.func_145747_a(new TextComponentString(TextFormatting.GOLD + "Fight enemies to awaken your first tomoe!"));
        player.func_145747_a(new TextComponentString(TextFormatting.DARK_RED + "================================================"));
    }
    
    /**
     * Byakugan counterpart of the Sharingan welcome, with the same two control lines.
     */
    private static void sendByakuganWelcomeMessage(EntityPlayer player) {
        player.func_145747_a(new TextComponentString(TextFormatting.WHITE + "================================================"));
        player.func_145747_a(new TextComponentString(TextFormatting.WHITE + "" + TextFormatting.BOLD + "         YOUR BYAKUGAN HAS AWAKENED!"));
        player.func_145747_a(new TextComponentString(TextFormatting.WHITE + "================================================"));
        player.func_145747_a(new TextComponentString(""));
        player.func_145747_a(new TextComponentString(TextFormatting.GRAY + "You have a " + TextFormatting.WHITE + "Dynamic Byakugan" + TextFormatting.GRAY + " (Dormant)"));
        player.func_145747_a(new TextComponentString(""));
        player.func_145747_a(new TextComponentString(TextFormatting.AQUA + "Controls:"));
        player.func_145747_a(new TextComponentString(TextFormatting.GREEN + "X Key " + TextFormatting.WHITE + "- Activate/Deactivate"));
        player.func_145747_a(new TextComponentString(TextFormatting.GREEN + "Up/Down Arrow " + TextFormatting.WHITE + "- Switch Forms"));
        player.func_145747_a(new TextComponentString(""));
        player.func_145747_a(new TextComponentString(TextFormatting.GOLD + "Fight enemies to awaken your Byakugan!"));
        player.func_145747_a(new TextComponentString(TextFormatting.WHITE + "================================================"));
    }
    
    /**
     * Lists only the activation key, with no form-switch line unlike the other two welcomes.
     */
    private static void sendKetsuryuganWelcomeMessage(EntityPlayer player) {
        player.func_145747_a(new TextComponentString(TextFormatting.DARK_RED + "================================================"));
        player.func_145747_a(new TextComponentString(TextFormatting.DARK_RED + "" + TextFormatting.BOLD + "        YOUR KETSURYUGAN HAS AWAKENED!"));
        player.func_145747_a(new TextComponentString(TextFormatting.DARK_RED + "================================================"));
        player.func_145747_a(new TextComponentString(""));
        player.func_145747_a(new TextComponentString(TextFormatting.RED + "You have a " + TextFormatting.DARK_RED + "Dynamic Ketsuryugan" + TextFormatting.RED + " (Dormant)"));
        player.func_145747_a(new TextComponentString(""));
        player.func_145747_a(new TextComponentString(TextFormatting.AQUA + "Controls:"));
        player.func_145747_a(new TextComponentString(TextFormatting.GREEN + "X Key " + TextFormatting.WHITE + "- Activate/Deactivate"));
        player.func_145747_a(new TextComponentString(""));
        player.func_145747_a(new TextComponentString(TextFormatting.GOLD + "Fight enemies to awaken your Ketsuryugan!"));
        player.func_145747_a(new TextComponentString(TextFormatting.DARK_RED + "================================================"));
    }
    
    /**
     * Resolves the id through the player's world advancement manager and reads this player's
     * progress. Any of these gives false: a player that is not an EntityPlayerMP, an unknown id,
     * or any exception, including one from building the ResourceLocation.
     */
    private static boolean hasAdvancement(EntityPlayer player, String advancementId) {
        try {
            if (!(player instanceof EntityPlayerMP)) return false;
            EntityPlayerMP playerMP = (EntityPlayerMP) player;
            
            Advancement advancement = playerMP.func_71121_q().func_191952_z().func_192778_a(new ResourceLocation(advancementId));
            if (advancement == null) return false;
            
            AdvancementProgress progress = playerMP.func_192039_O().func_192747_a(advancement);
            return progress.func_192105_a();
        } catch (Exception e) { return false; }
    }

    // ===== "never auto-grant if they already have it" + world-install scoping =====
    public enum DojutsuKind { SHARINGAN, BYAKUGAN, KETSURYUGAN }

    /**
     * Returns true only if this eye may be auto-granted. False if the advancement hasn't
     * been earned, if the player already owns the eye and config says to skip, or if the
     * advancement predates the addon's install in this world and config says to ignore it.
     */
    private static boolean qualifiesForAutoGrant(EntityPlayer player, String advancementId, DojutsuKind kind) {
        // Tested first, so the inventory scan and the install-time check run only for earned
        // advancements.
        if (!hasAdvancement(player, advancementId)) return false;

        // When the eye is owned and the option is on, the eye is marked handled for good. A player
        // holding a Mangekyo helmet therefore gets both Sharingan flags set and is never
        // auto-granted, even after losing the item, until resetSharinganChoice runs.
        if (KGConfig.skipAutoGrantIfAlreadyOwned && ownsEye(player, kind)) {
            markAutoGrantHandled(player, kind);  // record so we never re-check
            return false;
        }

        // Optional: ignore advancements the player got before the addon was installed in this world.
        if (KGConfig.ignoreAdvancementsFromBeforeThisWorld
                && advancementPredatesWorld(player, advancementId)) {
            // Returns false without setting any flag, so this check is repeated on every throttled
            // tick.
            return false;
        }

        return true;
    }

    /** True if the player already has the eye (in inventory or armor) — covers base + dynamic + upgrades. */
    private static boolean ownsEye(EntityPlayer player, DojutsuKind kind) {
        // The Sharingan set here also counts Rinnegan and ByakuRinnesharingan, which
        // removeBaseSharinganItems does not remove.
        switch (kind) {
            case SHARINGAN:
                return hasAnyMatchingItem(player, s ->
                    s.func_77973_b() == ItemDynamicSharingan.helmet
                    || s.func_77973_b() == ItemSharingan.helmet
                    || s.func_77973_b() == ItemMangekyoSharingan.helmet
                    || s.func_77973_b() == ItemMangekyoSharinganObito.helmet
                    || s.func_77973_b() == ItemMangekyoSharinganEternal.helmet
                    || s.func_77973_b() == ItemRinnegan.helmet
                    || s.func_77973_b() == ItemByakuRinnesharingan.helmet);
            case BYAKUGAN:
                return hasAnyMatchingItem(player, s ->
                    s.func_77973_b() == ItemDynamicByakugan.helmet
                    || s.func_77973_b() == ItemByakugan.helmet
                    || s.func_77973_b() == ItemTenseigan.helmet);
            case KETSURYUGAN:
                return hasAnyMatchingItem(player, s -> s.func_77973_b() == ItemDynamicKetsuryugan.helmet);
            default:
                return false;
        }
    }

    /**
     * Same two-pass slot scan as removeItemsMatching, but read-only, returning at the first match.
     */
    private static boolean hasAnyMatchingItem(EntityPlayer player, Predicate<ItemStack> matcher) {
        for (int i = 0; i < player.field_71071_by.func_70302_i_(); i++) {
            ItemStack s = player.field_71071_by.func_70301_a(i);
            if (!s.func_190926_b() && matcher.test(s)) return true;
        }
        for (EntityEquipmentSlot slot : EntityEquipmentSlot.values()) {
            ItemStack s = player.func_184582_a(slot);
            if (!s.func_190926_b() && matcher.test(s)) return true;
        }
        return false;
    }

    /** Mark the given eye as already-handled in persistent NBT so onTick stops re-evaluating it. */
    private static void markAutoGrantHandled(EntityPlayer player, DojutsuKind kind) {
        // Sets the auto_given key and, for the two GUI eyes, the GUI_SHOWN key as well. This stops
        // both the DYNAMIC and CHOICE branches, since each branch checks only one of them.
        NBTTagCompound d = getPersistentData(player);
        switch (kind) {
            case SHARINGAN:    d.func_74757_a(NBT_DYNAMIC_SHARINGAN_GIVEN, true); d.func_74757_a(NBT_SHARINGAN_GUI_SHOWN, true); break;
            case BYAKUGAN:     d.func_74757_a(NBT_DYNAMIC_BYAKUGAN_GIVEN, true);  d.func_74757_a(NBT_BYAKUGAN_GUI_SHOWN, true); break;
            case KETSURYUGAN:  d.func_74757_a(NBT_KETSURYUGAN_GIVEN, true); break;
        }
    }

    /**
     * True if the given advancement's newest criterion was obtained before the addon's install
     * time recorded for this world.
     */
    private static boolean advancementPredatesWorld(EntityPlayer player, String advancementId) {
        // Every failure path returns false, which means "do not ignore": a missing advancement or
        // marker leaves the grant allowed.
        try {
            if (!(player instanceof EntityPlayerMP)) return false;
            EntityPlayerMP mp = (EntityPlayerMP) player;
            Advancement adv = mp.func_71121_q().func_191952_z().func_192778_a(new ResourceLocation(advancementId));
            if (adv == null) return false;

            ShinobiWorldData marker = ShinobiWorldData.get(mp.field_70170_p);
            // An install time of 0 counts as unrecorded, so nothing is treated as predating the
            // install.
            if (marker == null || marker.getInstalledAtMillis() == 0L) return false;

            AdvancementProgress prog = mp.func_192039_O().func_192747_a(adv);
            Date newest = null;
            // Takes the latest obtained date across all criteria, so an advancement finished after
            // the install is not ignored even if some criteria were earned earlier.
            for (String crit : adv.func_192073_f().keySet()) {
                CriterionProgress cp = prog.func_192106_c(crit);
                if (cp != null && cp.func_192151_a() && cp.func_193140_d() != null
                    && (newest == null || cp.func_193140_d().after(newest))) {
                    newest = cp.func_193140_d();
                }
            }
            // No criterion with an obtained date means there is no evidence of an earlier grant,
            // so the advancement is not ignored.
            if (newest == null) return false;
            // Example: with an install time of 10,000,000, a newest criterion at 9,998,500 is
            // below 9,999,000 and is ignored. At 9,999,500 it falls inside the grace second and
            // may be granted.
            return newest.getTime() < marker.getInstalledAtMillis() - 1000L;  // 1s grace window
        } catch (Exception e) { return false; }
    }
    
    /**
     * Every flag in this class goes through here. When the PlayerPersisted key is missing, a new
     * compound is stored under it before being returned, so writes to it land in the player's
     * entity data.
     */
    private static NBTTagCompound getPersistentData(EntityPlayer player) {
        NBTTagCompound playerData = player.getEntityData();
        NBTTagCompound persistent;
        
        if (!playerData.func_74764_b("PlayerPersisted")) {
            persistent = new NBTTagCompound();
            playerData.func_74782_a("PlayerPersisted", persistent);
        } else {
            persistent = playerData.func_74775_l("PlayerPersisted");
        }
        
        return persistent;
    }
    
    /**
     * Takes the key from the caller, so the same method serves both the Sharingan and Byakugan GUI
     * flags.
     */
    private static boolean hasGuiShown(EntityPlayer player, String nbtKey) {
        return getPersistentData(player).func_74767_n(nbtKey);
    }
    
    private static void markGuiAsShown(EntityPlayer player, DojutsuType type) {
        // Any type other than SHARINGAN maps to the Byakugan key; with the current two-value enum
        // that means BYAKUGAN only.
        String key = (type == DojutsuType.SHARINGAN) ? NBT_SHARINGAN_GUI_SHOWN : NBT_BYAKUGAN_GUI_SHOWN;
        getPersistentData(player).func_74757_a(key, true);
    }
    
    /**
     * Set only by processSharinganChoice and cleared by resetSharinganChoice.
     */
    public static boolean hasSharinganChoiceMade(EntityPlayer player) {
        return getPersistentData(player).func_74767_n(NBT_SHARINGAN_CHOICE_MADE);
    }
    
    /**
     * Meaningful only once hasSharinganChoiceMade is true, because both are written together.
     */
    public static boolean usesDynamicSharingan(EntityPlayer player) {
        return getPersistentData(player).func_74767_n(NBT_USE_DYNAMIC_SHARINGAN);
    }
    
    /**
     * Set only by processByakuganChoice.
     */
    public static boolean hasByakuganChoiceMade(EntityPlayer player) {
        return getPersistentData(player).func_74767_n(NBT_BYAKUGAN_CHOICE_MADE);
    }
    
    /**
     * Read together with hasByakuganChoiceMade, as for the Sharingan pair.
     */
    public static boolean usesDynamicByakugan(EntityPlayer player) {
        return getPersistentData(player).func_74767_n(NBT_USE_DYNAMIC_BYAKUGAN);
    }
    
    /**
     * Also true when markAutoGrantHandled marked the Ketsuryugan as already owned, not only after
     * a real grant.
     */
    public static boolean hasKetsuryuganReceived(EntityPlayer player) {
        return getPersistentData(player).func_74767_n(NBT_KETSURYUGAN_GIVEN);
    }
    
    public static void resetSharinganChoice(EntityPlayer player) {
        // Clears all four Sharingan flags but leaves items in place. With
        // skipAutoGrantIfAlreadyOwned on, a player still holding an eye is marked handled again on
        // the next check.
        NBTTagCompound data = getPersistentData(player);
        data.func_74757_a(NBT_SHARINGAN_GUI_SHOWN, false);
        data.func_74757_a(NBT_SHARINGAN_CHOICE_MADE, false);
        data.func_74757_a(NBT_USE_DYNAMIC_SHARINGAN, false);
        data.func_74757_a(NBT_DYNAMIC_SHARINGAN_GIVEN, false);
    }
    
    public static void resetByakuganChoice(EntityPlayer player) {
        // Byakugan counterpart of resetSharinganChoice; items are likewise left untouched.
        NBTTagCompound data = getPersistentData(player);
        data.func_74757_a(NBT_BYAKUGAN_GUI_SHOWN, false);
        data.func_74757_a(NBT_BYAKUGAN_CHOICE_MADE, false);
        data.func_74757_a(NBT_USE_DYNAMIC_BYAKUGAN, false);
        data.func_74757_a(NBT_DYNAMIC_BYAKUGAN_GIVEN, false);
    }
    
    /** Reset Ketsuryugan so it can be re-granted */
    public static void resetKetsuryugan(EntityPlayer player) {
        // Clears the one Ketsuryugan flag so the next qualifying check can grant it again.
        NBTTagCompound data = getPersistentData(player);
        data.func_74757_a(NBT_KETSURYUGAN_GIVEN, false);
    }
    
    public static void removeAllSharinganItems(EntityPlayer player) {
        // Unlike removeBaseSharinganItems, this also removes the dynamic Sharingan, and it is the
        // public entry point for that.
        removeItemsMatching(player, stack -> stack.func_77973_b() == ItemSharingan.helmet
            || stack.func_77973_b() == ItemMangekyoSharingan.helmet
            || stack.func_77973_b() == ItemMangekyoSharinganObito.helmet
            || stack.func_77973_b() == ItemMangekyoSharinganEternal.helmet
            || stack.func_77973_b() == ItemDynamicSharingan.helmet);
    }
    
    public static void removeAllByakuganItems(EntityPlayer player) {
        // Removes base, Tenseigan and dynamic Byakugan helmets from all inventory and equipment
        // slots.
        removeItemsMatching(player, stack -> stack.func_77973_b() == ItemByakugan.helmet
            || stack.func_77973_b() == ItemTenseigan.helmet
            || stack.func_77973_b() == ItemDynamicByakugan.helmet);
    }
    
    /** Remove all Ketsuryugan items */
    public static void removeAllKetsuryuganItems(EntityPlayer player) {
        // Only the dynamic Ketsuryugan exists as an item in this class, so the matcher has a
        // single case.
        removeItemsMatching(player, stack -> stack.func_77973_b() == ItemDynamicKetsuryugan.helmet);
    }
}
