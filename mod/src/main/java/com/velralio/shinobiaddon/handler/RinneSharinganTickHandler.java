/*
 * Runs on the server at both ends of each player tick so that a dynamic Sharingan in Rinne
 * Sharingan form counts as a flagged Rinnegan between the two events, and grants the items,
 * ninjutsu, max health and effects tied to that form. At tick start a copy of the real helmet goes
 * into SWAPPED_HELMETS and a dummy Rinnegan takes the head armor slot, plus a flagged dummy Sage
 * Staff when only a custom shakujo is carried. At tick end the copy goes back and the dummy staff
 * is cleared. All maps are keyed by player UUID and shared by both handlers.
 * LAST_REAL_DYNAMIC_HELMET lets the real helmet be put back after another eye item or a karma mode
 * replaced it. After the swap is undone, the end handler unlocks Rinne Sharingan for a Ten-Tails
 * jinchuriki, gives one-time rewards and refreshes buffs.
 */
package com.velralio.shinobiaddon.handler;

import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicKetsuryugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.MobEffects;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.PotionEffect;
import net.minecraftforge.common.util.Constants;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.items.ItemHandlerHelper;
import net.narutomod.NarutomodModVariables;
import net.narutomod.entity.EntityBijuManager;
import net.narutomod.entity.EntityTenTails;
import net.narutomod.item.ItemByakuRinnesharingan;
import net.narutomod.item.ItemByakugan;
import net.narutomod.item.ItemJutsu;
import net.narutomod.item.ItemKekkeiMora;
import net.narutomod.item.ItemNinjutsu;
import net.narutomod.item.ItemRinnegan;
import net.narutomod.item.ItemSageStaff;
import net.narutomod.item.ItemSixPathSenjutsu;
import net.narutomod.procedure.ProcedureUtils;

@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class RinneSharinganTickHandler {

    /**
     * A fixed UUID lets later ticks find this max-health modifier again to test for it or remove
     * it.
     */
    private static final UUID RINNE_SHARINGAN_HEALTH_MODIFIER = UUID.fromString("c4a7e2d1-8f3b-4e5a-9c6d-1a2b3c4d5e6f");
    /**
     * Added as a flat amount through the ADD operation, so a player with 20 max health reaches
     * 400.
     */
    private static final double JINCHURIKI_HEALTH_BOOST = 380.0;
    /**
     * Entity-data flag that limits grantRinneSharinganRewards to one run per player.
     */
    private static final String NBT_RS_REWARDS_GIVEN = "rinne_sharingan_rewards_given";
    /**
     * Holds a copy of the real helmet from tick start to tick end. An entry exists only while a
     * swap is waiting to be undone.
     */
    private static final Map<UUID, ItemStack> SWAPPED_HELMETS = new HashMap<>();
    /**
     * NBT flags that mark stacks made here, so clean-up loops clear only those and never a real
     * staff or Rinnegan.
     */
    private static final String NBT_DUMMY_STAFF = "shinobiaddon_dummy_staff";
    private static final String NBT_DUMMY_RINNEGAN = "shinobiaddon_dummy_rinnegan";
    /**
     * Last dynamic helmet seen in the head slot, used to restore it after a foreign eye item or a
     * karma mode.
     */
    private static final Map<UUID, ItemStack> LAST_REAL_DYNAMIC_HELMET = new HashMap<>();
    /**
     * Karma state from the previous tick, compared with the current one to catch the tick on which
     * karma ends.
     */
    private static final Map<UUID, Boolean> KARMA_MODE_ACTIVE_LAST_TICK = new HashMap<>();
    private static final Random SHAKUJO_RNG = new Random();

    /**
     * Any of the four flags counts as karma mode. Absent keys read as false, so a player who never
     * used one gives false.
     */
    private static boolean isKarmaModeActive(EntityPlayer player) {
        net.minecraft.nbt.NBTTagCompound ed = player.getEntityData();
        return ed.func_74767_n("KokuganForced") ||
               ed.func_74767_n("ByakuganMomoshikiForced") ||
               ed.func_74767_n("Karma2ModeActivated") ||
               ed.func_74767_n("Karma3ModeActivated");
    }

    @SubscribeEvent
    public static void onPlayerTickStart(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.START) return;
        // The swap writes into the inventory, so it runs only on the server and only for
        // server-side players.
        if (event.player.field_70170_p.field_72995_K) return;
        if (!(event.player instanceof EntityPlayerMP)) return;
        EntityPlayerMP player = (EntityPlayerMP) event.player;

        // Runs before the karma check so the karma state is recorded on karma ticks too; skipping
        // it would hide the tick where karma ends.
        healForeignHelmetOverride(player);

        if (isKarmaModeActive(player)) return;

        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        // The swap needs a dynamic Sharingan whose Rinne Sharingan is unlocked, that is active and
        // that is shown in Rinne Sharingan form.
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicSharingan.helmet) return;
        if (!ItemDynamicSharingan.isRinneSharinganActivated(helmet)) return;

        if (!ItemDynamicSharingan.isActive(helmet)) return;
        if (!ItemDynamicSharingan.isInRinneSharinganForm(helmet)) return;

        boolean isTenTailsJinchuriki = false;
        try {
            // A failing lookup is treated as not being a jinchuriki.
            isTenTailsJinchuriki = EntityBijuManager.isJinchurikiOf(player, EntityTenTails.EntityCustom.class);
        } catch (Exception ignored) {}
        boolean hasRinneSharingan = ItemDynamicSharingan.isRinneSharinganActivated(helmet);

        if (!isTenTailsJinchuriki && !hasRinneSharingan) return;

        // For the rest of this tick the helmet slot holds a Rinnegan flagged as Rinne Sharingan;
        // the real helmet is put back at the end of the tick.
        ItemStack dummyRinnegan = new ItemStack(ItemRinnegan.helmet);
        // A new stack has no tag yet, so one is created before the flags are written.
        if (!dummyRinnegan.func_77942_o()) dummyRinnegan.func_77982_d(new net.minecraft.nbt.NBTTagCompound());
        dummyRinnegan.func_77978_p().func_74757_a(NarutomodModVariables.RINNESHARINGAN_ACTIVATED, true);
        dummyRinnegan.func_77978_p().func_74757_a(NBT_DUMMY_RINNEGAN, true);

        // For example, carrying only an Obito shakujo adds a dummy Sage Staff. Also carrying a
        // real Sage Staff adds none.
        boolean hasCustomShakujo = player.field_71071_by.func_70431_c(new ItemStack(com.velralio.shinobiaddon.items.ShinobiAddonItems.MADARA_SHAKUJO))
                || player.field_71071_by.func_70431_c(new ItemStack(com.velralio.shinobiaddon.items.ShinobiAddonItems.OBITO_SHAKUJO))
                || player.field_71071_by.func_70431_c(new ItemStack(com.velralio.shinobiaddon.items.ShinobiAddonItems.HAMURA_SHAKUJO));
        if (hasCustomShakujo && !player.field_71071_by.func_70431_c(new ItemStack(ItemSageStaff.block))) {
            ItemStack dummyStaff = new ItemStack(ItemSageStaff.block);
            if (!dummyStaff.func_77942_o()) dummyStaff.func_77982_d(new net.minecraft.nbt.NBTTagCompound());
            dummyStaff.func_77978_p().func_74757_a(NBT_DUMMY_STAFF, true);
            // If the inventory is full, adding fails and no dummy staff exists this tick.
            player.field_71071_by.func_70441_a(dummyStaff);
        }

        // Only the owner tags are carried over to the dummy; every other tag on the helmet is left
        // behind.
        if (helmet.func_77942_o()) {
            net.minecraft.nbt.NBTTagCompound srcNbt = helmet.func_77978_p();
            net.minecraft.nbt.NBTTagCompound dstNbt = dummyRinnegan.func_77978_p();
            if (srcNbt.func_74764_b("OwnerUUID")) {
                dstNbt.func_74778_a("OwnerUUID", srcNbt.func_74779_i("OwnerUUID"));
            }
            if (srcNbt.func_74764_b("dojutsuOwner")) {
                dstNbt.func_74782_a("dojutsuOwner", srcNbt.func_74781_a("dojutsuOwner"));
            }
        }

        // The copy is taken before the slot is overwritten. A second swap for the same player
        // replaces the earlier entry.
        SWAPPED_HELMETS.put(player.func_110124_au(), helmet.func_77946_l());
        // Index 3 of the armor list is the head slot.
        player.field_71071_by.field_70460_b.set(3, dummyRinnegan);
    }

    @SubscribeEvent
    public static void onPlayerTickEnd(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.field_70170_p.field_72995_K) return;
        if (!(event.player instanceof EntityPlayerMP)) return;
        EntityPlayerMP player = (EntityPlayerMP) event.player;

        // Removing the entry means each swap is undone once. It is null when the start handler
        // returned early.
        ItemStack originalHelmet = SWAPPED_HELMETS.remove(player.func_110124_au());
        if (originalHelmet != null) {
            // If a karma mode began during this tick, the real helmet is not put back. It is kept
            // in LAST_REAL_DYNAMIC_HELMET so the START handler can restore it once karma ends. One
            // dummy Rinnegan is cleared from the main inventory and the real helmet takes its place
            // there, where it is saved with the player; the restore takes that copy back out.
            if (isKarmaModeActive(player)) {
                LAST_REAL_DYNAMIC_HELMET.put(player.func_110124_au(), originalHelmet.func_77946_l());
                removeStrayDummyRinnegan(player);
                ItemHandlerHelper.giveItemToPlayer(player, originalHelmet);
            } else {
                player.field_71071_by.field_70460_b.set(3, originalHelmet);
                // The map gets its own copy so it shares no stack with the slot.
                LAST_REAL_DYNAMIC_HELMET.put(player.func_110124_au(), originalHelmet.func_77946_l());
            }
            // Scans the whole inventory, armor and offhand included, and clears only the first
            // flagged staff. Unflagged Sage Staffs stay.
            for (int i = 0; i < player.field_71071_by.func_70302_i_(); i++) {
                ItemStack stack = player.field_71071_by.func_70301_a(i);
                if (!stack.func_190926_b() && stack.func_77973_b() == ItemSageStaff.block
                        && stack.func_77942_o()
                        && stack.func_77978_p().func_74767_n(NBT_DUMMY_STAFF)) {
                    player.field_71071_by.func_70299_a(i, ItemStack.field_190927_a);
                    break;
                }
            }
        }

        // Read after the restore, so this sees the real dynamic helmet rather than the dummy.
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        // The health modifier is dropped whenever the player is not in active Rinne Sharingan,
        // even if the helmet checks below fail.
        if (!isPlayerInRinneSharingan(player)) removeRinneHealthBoost(player);
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicSharingan.helmet) return;
        // Everything below needs an unlocked, active Rinnegan form. Rinne Sharingan unlocking and
        // upkeep happen only from there.
        if (!ItemDynamicSharingan.isRinneganUnlocked(helmet)) return;
        if (!ItemDynamicSharingan.isActive(helmet)) return;
        if (!ItemDynamicSharingan.isInRinneganForm(helmet)) return;

        boolean isTenTailsJinchuriki = false;
        try {
            isTenTailsJinchuriki = EntityBijuManager.isJinchurikiOf(player, EntityTenTails.EntityCustom.class);
        } catch (Exception ignored) {}

        // Only a Ten-Tails jinchuriki without Rinne Sharingan unlocks it. The rewards have their
        // own once-only flag, but the announcement follows every successful unlock.
        if (isTenTailsJinchuriki && !ItemDynamicSharingan.isRinneSharinganActivated(helmet)) {
            if (ItemDynamicSharingan.unlockRinneSharingan(helmet)) {
                grantRinneSharinganRewards(player);
                announceAwakening(player);
            }
        }

        // Kekkei Mora is kept while in Rinne Sharingan form and taken away in plain Rinnegan form.
        if (ItemDynamicSharingan.isInRinneSharinganForm(helmet)) {
            maintainJinchurikiItems(player);
        } else {
            removeKekkeiMora(player);
        }

        if (ItemDynamicSharingan.isInRinneSharinganForm(helmet)) {
            applyRinneSharinganBuffs(player, isTenTailsJinchuriki);
        }
    }

    // Puts the last known dynamic helmet back when another mod's eye item has replaced it
    // or when a karma mode has just ended.
    private static void healForeignHelmetOverride(EntityPlayerMP player) {
        boolean karmaModeActive = isKarmaModeActive(player);
        // Read before the put below overwrites it. A player seen for the first time counts as not
        // in karma.
        boolean wasKarmaModeActive = KARMA_MODE_ACTIVE_LAST_TICK
                .getOrDefault(player.func_110124_au(), false);
        KARMA_MODE_ACTIVE_LAST_TICK.put(player.func_110124_au(), karmaModeActive);

        // While karma lasts, the head slot is left as the karma mode set it.
        if (karmaModeActive) return;

        // True only on the first non-karma tick. With karma on ticks 10 to 14, tick 15 restores
        // the helmet and removes the copy placed in the main inventory.
        if (wasKarmaModeActive) {
            ItemStack lastReal = LAST_REAL_DYNAMIC_HELMET.get(player.func_110124_au());
            if (lastReal != null && !lastReal.func_190926_b()) {
                player.field_71071_by.field_70460_b.set(3, lastReal.func_77946_l());
                removeStrayDynamicHelmet(player, lastReal.func_77973_b());
                System.out.println("[RinneSharinganTick] Restored " + lastReal.func_77973_b().getRegistryName()
                        + " after Karma Stage 3 ended on " + player.func_70005_c_());
            }
            return;
        }

        ItemStack current = player.field_71071_by.field_70460_b.get(3);
        // A dynamic helmet in the slot is simply remembered. The copy is refreshed each tick, so
        // it follows changes to its tags.
        if (!current.func_190926_b() && isOurDynamicHelmet(current.func_77973_b())) {
            LAST_REAL_DYNAMIC_HELMET.put(player.func_110124_au(), current.func_77946_l());
            return;
        }

        boolean isVanillaEyeItem = !current.func_190926_b() && (
                current.func_77973_b() == ItemRinnegan.helmet ||
                current.func_77973_b() == ItemByakuRinnesharingan.helmet ||
                current.func_77973_b() == ItemByakugan.helmet);

        // Matches any item whose registry namespace is that mod's, not a fixed list.
        boolean isBorutoExpansionEyeItem = !current.func_190926_b() &&
                current.func_77973_b().getRegistryName() != null &&
                "borutomodaddononero".equals(current.func_77973_b().getRegistryName().func_110624_b());

        // An empty slot or any other item forgets the memory, so a helmet the player took off is
        // not brought back later.
        if (!isVanillaEyeItem && !isBorutoExpansionEyeItem) {
            LAST_REAL_DYNAMIC_HELMET.remove(player.func_110124_au());
            return;
        }

        boolean isOurDummy = isVanillaEyeItem &&
                current.func_77942_o() &&
                current.func_77978_p().func_74767_n(NBT_DUMMY_RINNEGAN);
        // A flagged dummy Rinnegan is left in place.
        if (isOurDummy) return;

        ItemStack lastReal = LAST_REAL_DYNAMIC_HELMET.get(player.func_110124_au());
        if (lastReal != null && !lastReal.func_190926_b()) {
            // The foreign item in the slot is overwritten, not moved into the inventory.
            player.field_71071_by.field_70460_b.set(3, lastReal.func_77946_l());
            // Only for the namespace items is one copy of the helmet cleared from the main
            // inventory.
            if (isBorutoExpansionEyeItem) {
                removeStrayDynamicHelmet(player, lastReal.func_77973_b());
            }
            System.out.println("[RinneSharinganTick] Restored " + lastReal.func_77973_b().getRegistryName()
                    + " after external override on " + player.func_70005_c_());
            return;
        }
    }

    private static boolean isOurDynamicHelmet(Item item) {
        return item == ItemDynamicSharingan.helmet
                || item == ItemDynamicByakugan.helmet
                || item == ItemDynamicKetsuryugan.helmet;
    }

    private static void removeStrayDynamicHelmet(EntityPlayerMP player, Item helmetItem) {
        // Scans only the main inventory and clears the first stack of that item, whatever its
        // tags.
        for (int i = 0; i < player.field_71071_by.field_70462_a.size(); i++) {
            ItemStack stack = player.field_71071_by.field_70462_a.get(i);
            if (!stack.func_190926_b() && stack.func_77973_b() == helmetItem) {
                player.field_71071_by.field_70462_a.set(i, ItemStack.field_190927_a);
                break;
            }
        }
    }

    private static void removeStrayDummyRinnegan(EntityPlayerMP player) {
        // Clears only the first flagged Rinnegan in the main inventory. The armor slots are not
        // touched.
        for (int i = 0; i < player.field_71071_by.field_70462_a.size(); i++) {
            ItemStack stack = player.field_71071_by.field_70462_a.get(i);
            if (!stack.func_190926_b() && stack.func_77973_b() == ItemRinnegan.helmet
                    && stack.func_77942_o()
                    && stack.func_77978_p().func_74767_n(NBT_DUMMY_RINNEGAN)) {
                player.field_71071_by.field_70462_a.set(i, ItemStack.field_190927_a);
                break;
            }
        }
    }

    private static void removeKekkeiMora(EntityPlayerMP player) {
        // Scans the whole inventory and clears only the first Kekkei Mora stack.
        for (int i = 0; i < player.field_71071_by.func_70302_i_(); i++) {
            ItemStack stack = player.field_71071_by.func_70301_a(i);
            if (!stack.func_190926_b() && stack.func_77973_b() == ItemKekkeiMora.block) {
                player.field_71071_by.func_70299_a(i, ItemStack.field_190927_a);
                System.out.println("[RinneSharinganTick] Removed Kekkei Mora (not in Rinne Sharingan form)");
                break;
            }
        }
    }

    private static void grantRinneSharinganRewards(EntityPlayerMP player) {
        if (player.getEntityData().func_74767_n(NBT_RS_REWARDS_GIVEN)) return;
        // The flag is set before anything is granted, so a failure partway through is never
        // followed by a second attempt.
        player.getEntityData().func_74757_a(NBT_RS_REWARDS_GIVEN, true);

        if (!player.field_71071_by.func_70431_c(new ItemStack(ItemSixPathSenjutsu.block))) {
            ItemStack sps = new ItemStack(ItemSixPathSenjutsu.block, 1);
            sps.func_190920_e(1);
            ItemHandlerHelper.giveItemToPlayer(player, sps);
        }

        giveRandomShakujo(player);

        try {
            // A null result means no owner-matching ninjutsu item. The cast assumes that item's
            // class.
            ItemStack ninjutsu = ItemJutsu.getOwnerMatchingItemstack(player, ItemNinjutsu.block);
            if (ninjutsu != null) {
                ItemNinjutsu.RangedItem ninjutsuItem = (ItemNinjutsu.RangedItem) ninjutsu.func_77973_b();
                // One of the two jutsu is enabled only when neither is already enabled;
                // ProcedureUtils.rngBoolean picks which.
                if (!ninjutsuItem.isJutsuEnabled(ninjutsu, ItemNinjutsu.LIMBOCLONE) &&
                    !ninjutsuItem.isJutsuEnabled(ninjutsu, ItemNinjutsu.AMENOTEJIKARA)) {
                    ItemJutsu.JutsuEnum chosen = ProcedureUtils.rngBoolean()
                            ? ItemNinjutsu.LIMBOCLONE : ItemNinjutsu.AMENOTEJIKARA;
                    ninjutsuItem.enableJutsu(ninjutsu, chosen, true);
                }
            }
        } catch (Exception e) {
            System.err.println("[RinneSharinganTick] Error granting ninjutsu: " + e.getMessage());
        }

        if (!player.field_71071_by.func_70431_c(new ItemStack(ItemKekkeiMora.block))) {
            ItemStack km = new ItemStack(ItemKekkeiMora.block, 1);
            km.func_190920_e(1);
            ItemHandlerHelper.giveItemToPlayer(player, km);
        }

        try {
            // Any exception or missing advancement is ignored. Granting every remaining criterion
            // completes the advancement.
            net.minecraft.advancements.Advancement adv = player.func_184102_h().func_191949_aK()
                .func_192778_a(new net.minecraft.util.ResourceLocation("narutomod:rinnesharinganactivated"));
            if (adv != null) {
                net.minecraft.advancements.AdvancementProgress progress = player.func_192039_O().func_192747_a(adv);
                if (!progress.func_192105_a()) {
                    for (String criterion : progress.func_192107_d()) {
                        player.func_192039_O().func_192750_a(adv, criterion);
                    }
                }
            }
        } catch (Exception ignored) {}
    }

    private static void announceAwakening(EntityPlayerMP player) {
        // The sound is looked up in the registry and skipped if missing. A null player argument
        // plays it for everyone nearby, the player included.
        net.minecraft.util.SoundEvent sound = net.minecraft.util.SoundEvent.field_187505_a
                .func_82594_a(new net.minecraft.util.ResourceLocation("ui.toast.challenge_complete"));
        if (sound != null) {
            player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                    sound, net.minecraft.util.SoundCategory.NEUTRAL, 1.0f, 1.0f);
        }

        // Blank lines frame the message block in chat.
        player.func_145747_a(new net.minecraft.util.text.TextComponentString(""));
        player.func_145747_a(new net.minecraft.util.text.TextComponentString(
            net.minecraft.util.text.TextFormatting.DARK_RED + "" + net.minecraft.util.text.TextFormatting.BOLD
                + "✦ RINNE SHARINGAN AWAKENED ✦"));
        player.func_145747_a(new net.minecraft.util.text.TextComponentString(
            net.minecraft.util.text.TextFormatting.RED
                + "The eye that reflects the heavens has opened..."));
        player.func_145747_a(new net.minecraft.util.text.TextComponentString(
            net.minecraft.util.text.TextFormatting.GRAY
                + "The power of the Sage of Six Paths merges with the divine eye."));
        player.func_145747_a(new net.minecraft.util.text.TextComponentString(""));
        player.func_145747_a(new net.minecraft.util.text.TextComponentString(
            net.minecraft.util.text.TextFormatting.GOLD + "✦ Six Paths Senjutsu obtained!"));
        player.func_145747_a(new net.minecraft.util.text.TextComponentString(
            net.minecraft.util.text.TextFormatting.GOLD + "✦ Sage Staff obtained!"));
        player.func_145747_a(new net.minecraft.util.text.TextComponentString(
            net.minecraft.util.text.TextFormatting.GOLD + "✦ Kekkei Mora obtained!"));
        player.func_145747_a(new net.minecraft.util.text.TextComponentString(""));
    }

    private static void maintainJinchurikiItems(EntityPlayerMP player) {
        // No Kekkei Mora is given while the entity-data flag reports an open GUI. It is tried
        // again on a later tick.
        if (player.getEntityData().func_74767_n("hasAnyGuiOpen")) return;

        if (!player.field_71071_by.func_70431_c(new ItemStack(ItemKekkeiMora.block))) {
            ItemStack km = new ItemStack(ItemKekkeiMora.block, 1);
            km.func_190920_e(1);
            ItemHandlerHelper.giveItemToPlayer(player, km);
        }
    }

    private static boolean hasAnyShakujo(EntityPlayerMP player) {
        // Any one of the four staffs counts, so a player who already has one gets none from
        // giveRandomShakujo.
        return player.field_71071_by.func_70431_c(new ItemStack(ItemSageStaff.block))
            || player.field_71071_by.func_70431_c(new ItemStack(com.velralio.shinobiaddon.items.ShinobiAddonItems.MADARA_SHAKUJO))
            || player.field_71071_by.func_70431_c(new ItemStack(com.velralio.shinobiaddon.items.ShinobiAddonItems.OBITO_SHAKUJO))
            || player.field_71071_by.func_70431_c(new ItemStack(com.velralio.shinobiaddon.items.ShinobiAddonItems.HAMURA_SHAKUJO));
    }

    private static void giveRandomShakujo(EntityPlayerMP player) {
        if (hasAnyShakujo(player)) return;
        net.minecraft.item.Item[] pool = {
            ItemSageStaff.block,
            com.velralio.shinobiaddon.items.ShinobiAddonItems.MADARA_SHAKUJO,
            com.velralio.shinobiaddon.items.ShinobiAddonItems.OBITO_SHAKUJO,
            com.velralio.shinobiaddon.items.ShinobiAddonItems.HAMURA_SHAKUJO
        };
        // nextInt(4) yields 0 to 3, so each of the four staffs is equally likely.
        net.minecraft.item.Item chosen = pool[SHAKUJO_RNG.nextInt(pool.length)];
        ItemStack staff = new ItemStack(chosen, 1);
        staff.func_190920_e(1);
        ItemHandlerHelper.giveItemToPlayer(player, staff);
        System.out.println("[RinneSharinganTick] Gave " + chosen.getRegistryName() + " to " + player.func_70005_c_());
    }

    private static void removeRinneHealthBoost(EntityPlayerMP player) {
        IAttributeInstance healthAttr = player.func_110148_a(SharedMonsterAttributes.field_111267_a);
        // Removal is guarded by a lookup so it runs only when the modifier is present.
        if (healthAttr.func_111127_a(RINNE_SHARINGAN_HEALTH_MODIFIER) != null) {
            healthAttr.func_188479_b(RINNE_SHARINGAN_HEALTH_MODIFIER);
        }
    }

    private static void applyRinneSharinganBuffs(EntityPlayerMP player, boolean isTenTailsJinchuriki) {
        IAttributeInstance healthAttr = player.func_110148_a(SharedMonsterAttributes.field_111267_a);

        if (isTenTailsJinchuriki) {
            // The attribute rejects a second modifier with the same UUID, so it is added only when
            // absent.
            if (healthAttr.func_111127_a(RINNE_SHARINGAN_HEALTH_MODIFIER) == null) {
                healthAttr.func_111121_a(new AttributeModifier(
                    RINNE_SHARINGAN_HEALTH_MODIFIER,
                    "rinnesharingan.maxhealth",
                    JINCHURIKI_HEALTH_BOOST,
                    Constants.AttributeModifierOperation.ADD
                ));
            }

            // Runs when the tick count mod 20 is 2, once a second at ticks 2, 22, 42 and so on.
            // Durations of 220 ticks outlast the 20-tick gap, so the effects never lapse while
            // this holds. The false flags make them non-ambient and hide their particles.
            if (player.field_70173_aa % 20 == 2) {
                player.func_70690_d(new PotionEffect(MobEffects.field_76439_r, 220, 2, false, false));
                player.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 220, 4, false, false));
                player.func_70690_d(new PotionEffect(MobEffects.field_76443_y, 220, 1, false, false));
                player.func_70690_d(new PotionEffect(MobEffects.field_76420_g, 220, 8, false, false));
            }
        } else {
            // Without the Ten-Tails, the health modifier is removed and the same four effects are
            // applied at lower amplifiers.
            if (healthAttr.func_111127_a(RINNE_SHARINGAN_HEALTH_MODIFIER) != null) {
                healthAttr.func_188479_b(RINNE_SHARINGAN_HEALTH_MODIFIER);
            }

            if (player.field_70173_aa % 20 == 2) {
                player.func_70690_d(new PotionEffect(MobEffects.field_76439_r, 230, 0, false, false));
                player.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 220, 4, false, false));
                player.func_70690_d(new PotionEffect(MobEffects.field_76443_y, 220, 0, false, false));
                player.func_70690_d(new PotionEffect(MobEffects.field_76420_g, 220, 6, false, false));
            }
        }
    }

    public static boolean isPlayerInRinneSharingan(EntityPlayer player) {
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        // An empty stack's item is air, so an empty slot fails the first test.
        return helmet.func_77973_b() == ItemDynamicSharingan.helmet
            && ItemDynamicSharingan.isRinneSharinganActivated(helmet)
            && ItemDynamicSharingan.isInRinneSharinganForm(helmet)
            && ItemDynamicSharingan.isActive(helmet);
    }

    public static boolean isPlayerFullPowerRinneSharingan(EntityPlayer player) {
        if (!isPlayerInRinneSharingan(player)) return false;
        try {
            // Full power also requires being the Ten-Tails jinchuriki. A failing lookup gives
            // false.
            return EntityBijuManager.isJinchurikiOf(player, EntityTenTails.EntityCustom.class);
        } catch (Exception e) {
            return false;
        }
    }
}
