/*
 * Reacts on the server when a player finishes eating a Chakra Fruit, and turns that into dojutsu
 * progress, items and chat messages. onChakraFruitEaten filters the event and reads the active
 * dojutsu helmet through DojutsuSlotHelper. It may strip base-mod Rinnegan and Tenseigan helmets
 * from the inventory, then hands off to at most one branch: the Dynamic Sharingan handler, the
 * Dynamic Byakugan handler, or, in DYNAMIC distribution mode with neither helmet, a coin flip that
 * writes a new helmet into the head slot. The branches share small helpers for rewards, armor,
 * sound and advancements. One static Random serves both the coin flip and the staff picker.
 */
package com.velralio.shinobiaddon.handler;

import com.velralio.shinobiaddon.config.KGConfig;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import java.util.Random;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.EventPriority;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.items.ItemHandlerHelper;
import net.narutomod.item.ItemChakraFruit;
import net.narutomod.item.ItemDojutsu;
import net.narutomod.item.ItemJutsu;
import net.narutomod.item.ItemKekkeiMora;
import net.narutomod.item.ItemNinjutsu;
import net.narutomod.item.ItemRinnegan;
import net.narutomod.item.ItemSageStaff;
import net.narutomod.item.ItemSixPathSenjutsu;
import net.narutomod.item.ItemTenseigan;
import net.narutomod.procedure.ProcedureUtils;

/**
 * ChakraFruitHandler
 *
 * Handles events when a player eats a Chakra Fruit with custom logic
 * for Dynamic Sharingan and Byakugan users.
 */
@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class ChakraFruitHandler {

    /**
     * Static and shared by every call. It drives the Rinnegan/Tenseigan coin flip and the pick
     * among four staffs. The ninjutsu pick uses ProcedureUtils.rngBoolean instead.
     */
    private static final Random RNG = new Random();

    /** Handle eating Chakra Fruit for Dynamic Sharingan and Byakugan users */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onChakraFruitEaten(LivingEntityUseItemEvent.Finish event) {

        // LOWEST priority means this runs after subscribers of higher priority on the same Finish
        // event, so it sees the result stack they leave. Living entities other than EntityPlayerMP
        // are ignored.
        if (!(event.getEntityLiving() instanceof EntityPlayerMP)) return;
        EntityPlayerMP player = (EntityPlayerMP) event.getEntityLiving();
        World world = player.field_70170_p;

        if (world.field_72995_K) return;

        ItemStack usedItem = event.getItem();
        // Empty stacks and any item other than ItemChakraFruit.block return before any state is
        // touched, so every other food passes through unchanged.
        if (usedItem.func_190926_b()) return;

        if (usedItem.func_77973_b() != ItemChakraFruit.block) return;

        // Check if player has Dynamic Sharingan or Byakugan helmet equipped
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);

        // True only for a non-empty helmet that is one of the two dynamic helmets. The empty check
        // is evaluated first.
        boolean isDynamicDojutsuUser =
            (!helmet.func_190926_b()) &&
            (helmet.func_77973_b() == ItemDynamicSharingan.helmet ||
             helmet.func_77973_b() == ItemDynamicByakugan.helmet);

        // ★ Clean up base-mod helmets if in DYNAMIC mode or user is a dynamic dojutsu user
        if (isDynamicDojutsuUser || "DYNAMIC".equalsIgnoreCase(KGConfig.dojutsuDistributionMode)) {
            // Cleanup runs before any branch, so it also covers players whose fruit ends in no
            // evolution. In DYNAMIC mode it runs even for players with no dynamic helmet, before
            // the random helmet is written.
            cleanupBaseModHelmets(player);
        }

        // The Sharingan branch is tried before the Byakugan one, and each returns, so at most one
        // handler runs per fruit.
        if (!helmet.func_190926_b() && helmet.func_77973_b() == ItemDynamicSharingan.helmet) {
            handleDynamicSharinganFruit(player, helmet, world);
            return;
        }

        if (!helmet.func_190926_b() && helmet.func_77973_b() == ItemDynamicByakugan.helmet) {
            handleDynamicByakuganFruit(player, helmet, world);
            return;
        }

        // ★ No dojutsi equipped + DYNAMIC mode – random Rinnegan or Tenseigan
        if ("DYNAMIC".equalsIgnoreCase(KGConfig.dojutsuDistributionMode)) {
            // The mode text is matched ignoring case, so "dynamic" also qualifies. In any other
            // mode, a player without a dynamic helmet gets nothing from this handler. previousHead
            // may be an empty stack when the head slot was empty.
            ItemStack previousHead = handleNoDojutsiFruit(player, world);
            // The fruit's slot is set to the result stack after this event, so a used-up fruit's
            // slot takes the helmet back.
            if (event.getResultStack().func_190926_b()) event.setResultStack(previousHead);
            else ItemHandlerHelper.giveItemToPlayer(player, previousHead);
        }
    }

    /** Handle Dynamic Sharingan user eating Chakra Fruit */
    private static void handleDynamicSharinganFruit(EntityPlayerMP player, ItemStack helmet, World world) {

        System.out.println("[ChakraFruitHandler] Dynamic Sharingan user ate Chakra Fruit: " + player.func_70005_c_());

        // All four flags are read before any branch, and the checks below are ordered so the most
        // advanced state wins. For example, hasRinnegan=true with isRinneTomoe=false goes to the
        // Rinne Sharingan evolution, hasEMS=true with hasRinnegan=false goes to the Rinnegan
        // evolution, and both false falls through to the closing message.
        boolean hasRinnegan = ItemDynamicSharingan.isRinneganUnlocked(helmet);
        boolean hasRinneSharingan = ItemDynamicSharingan.isRinneSharinganActivated(helmet);
        boolean isRinneTomoe = ItemDynamicSharingan.isRinneTomoe(helmet);
        boolean hasEMS = ItemDynamicSharingan.hasEternalMangekyo(helmet);

        // Checked first, so an already evolved eye only gets Kekkei Mora (if the inventory check
        // finds none) and a message, whatever the other flags hold.
        if (hasRinneSharingan) {
            System.out.println("[ChakraFruitHandler] Already has Rinne Sharingan");
            giveKekkeiMora(player);
            player.func_145747_a(new TextComponentString(
                TextFormatting.DARK_RED + "The Rinne Sharingan has already awakened. " +
                TextFormatting.GRAY + "The fruit's power is absorbed."));
            return;
        }

        if (hasRinnegan && !isRinneTomoe) {
            System.out.println("[ChakraFruitHandler] Pure Rinnegan → Rinne Sharingan evolution!");
            // unlockRinneSharingan reports success. Rewards, the announcement and the Rinne
            // Sharingan advancement (granted inside grantRinneSharinganRewards) happen only on
            // true. On false, the player sees one error line and nothing is granted.
            if (ItemDynamicSharingan.unlockRinneSharingan(helmet)) {
                grantRinneSharinganRewards(player);
                announceRinneSharinganAwakening(player);
                System.out.println("[ChakraFruitHandler] SUCCESS — Rinne Sharingan activated via Chakra Fruit");
            } else {
                System.err.println("[ChakraFruitHandler] unlockRinneSharingan failed!");
                player.func_145747_a(new TextComponentString(
                    TextFormatting.RED + "Something went wrong during Rinne Sharingan awakening!"));
            }
            return;
        }

        // Rinne-Tomoe holders cannot evolve here, but they still receive Kekkei Mora, the sound
        // and the same advancement id as the evolution path.
        if (hasRinnegan && isRinneTomoe) {
            System.out.println("[ChakraFruitHandler] Rinne-Tomoe — cannot evolve to Rinne Sharingan");
            giveKekkeiMora(player);
            playAwakeningSound(world, player);
            player.func_145747_a(new TextComponentString(""));
            player.func_145747_a(new TextComponentString(
                TextFormatting.LIGHT_PURPLE + "" + TextFormatting.BOLD + "✦ CHAKRA FRUIT CONSUMED ✦"));
            player.func_145747_a(new TextComponentString(
                TextFormatting.LIGHT_PURPLE + "The divine fruit empowers your Rinne-Tomoe..."));
            player.func_145747_a(new TextComponentString(
                TextFormatting.GRAY + "But the dual-eye path cannot manifest the Rinne Sharingan."));
            player.func_145747_a(new TextComponentString(
                TextFormatting.GOLD + "✦ Kekkei Mora obtained!"));
            player.func_145747_a(new TextComponentString(""));
            grantAdvancement(player, "narutomod:rinnesharinganactivated");
            return;
        }

        // Only EMS holders without Rinnegan evolve here, with false passed to both unlockRinnegan
        // and grantRinneganRewards. On success, the rewards from ItemDynamicSharingan come first,
        // then this class's extras, whose guards skip items the inventory check already finds.
        if (hasEMS && !hasRinnegan) {
            System.out.println("[ChakraFruitHandler] EMS → Rinnegan evolution via Chakra Fruit!");
            boolean evolveSuccess = ItemDynamicSharingan.unlockRinnegan(helmet, false);
            if (evolveSuccess) {
                ItemDynamicSharingan.grantRinneganRewards(player, false);
                grantChakraFruitRinneganRewards(player);
                playAwakeningSound(world, player);
                player.func_145747_a(new TextComponentString(""));
                player.func_145747_a(new TextComponentString(
                    TextFormatting.LIGHT_PURPLE + "" + TextFormatting.BOLD + "✦ RINNEGAN AWAKENED ✦"));
                player.func_145747_a(new TextComponentString(
                    TextFormatting.LIGHT_PURPLE + "The Chakra Fruit has unlocked the eyes of the Sage of Six Paths..."));
                player.func_145747_a(new TextComponentString(
                    TextFormatting.GRAY + "Your Eternal Mangekyo has transcended into the Rinnegan."));
                player.func_145747_a(new TextComponentString(""));
                player.func_145747_a(new TextComponentString(
                    TextFormatting.GOLD + "✦ Six Paths Senjutsu obtained!"));
                player.func_145747_a(new TextComponentString(
                    TextFormatting.GOLD + "✦ Kekkei Mora obtained!"));
                player.func_145747_a(new TextComponentString(""));
                // Granted after the messages. grantAdvancement swallows failures, so the rewards
                // and messages stand even if the id is unknown.
                grantAdvancement(player, "narutomod:rinneganawakened");
                System.out.println("[ChakraFruitHandler] SUCCESS — Rinnegan awakened via Chakra Fruit");
            } else {
                System.err.println("[ChakraFruitHandler] unlockRinnegan failed for EMS user!");
                player.func_145747_a(new TextComponentString(
                    TextFormatting.RED + "The Chakra Fruit's power surges but your eyes cannot contain it!"));
            }
            return;
        }

        // Reached by Sharingan users with neither Rinnegan nor EMS. The helmet is not changed and
        // no item or advancement is given.
        System.out.println("[ChakraFruitHandler] Non-EMS user ate Chakra Fruit — no dojutsu evolution");
        player.func_145747_a(new TextComponentString(
            TextFormatting.LIGHT_PURPLE + "The divine fruit fills you with immense power..."));
        player.func_145747_a(new TextComponentString(
            TextFormatting.GRAY + "But your Sharingan cannot harness its full potential yet."));
    }

    /** Handle Dynamic Byakugan user eating Chakra Fruit */
    private static void handleDynamicByakuganFruit(EntityPlayerMP player, ItemStack helmet, World world) {

        System.out.println("[ChakraFruitHandler] Dynamic Byakugan user ate Chakra Fruit: " + player.func_70005_c_());

        // Tenseigan is tested before awakening, so an evolved eye never runs evolveTenseigan
        // again.
        boolean isTenseigan = ItemDynamicByakugan.isTenseigan(helmet);
        boolean isAwakened = ItemDynamicByakugan.isAwakened(helmet);

        if (isTenseigan) {
            System.out.println("[ChakraFruitHandler] Already has Tenseigan");
            giveKekkeiMora(player);
            playAwakeningSound(world, player);
            player.func_145747_a(new TextComponentString(
                TextFormatting.AQUA + "The Tenseigan has already awakened. " +
                TextFormatting.GRAY + "The fruit's power is absorbed."));
            return;
        }

        if (isAwakened) {
            System.out.println("[ChakraFruitHandler] Byakugan → Tenseigan evolution via Chakra Fruit!");
            // The order is evolution, then form, then active flag, so the form is set on a helmet
            // that has already evolved. The same two setter calls follow createTenseigan in the
            // DYNAMIC coin flip.
            ItemDynamicByakugan.evolveTenseigan(helmet);
            ItemDynamicByakugan.setCurrentForm(helmet, ItemDynamicByakugan.FORM_TENSEIGAN);
            ItemDynamicByakugan.setByakuganActive(helmet, true);
            playAwakeningSound(world, player);
            player.func_145747_a(new TextComponentString(""));
            player.func_145747_a(new TextComponentString(
                TextFormatting.AQUA + "" + TextFormatting.BOLD + "✦ TENSEIGAN AWAKENED ✦"));
            player.func_145747_a(new TextComponentString(
                TextFormatting.AQUA + "The Chakra Fruit has unlocked the Reincarnation Eye..."));
            player.func_145747_a(new TextComponentString(
                TextFormatting.GRAY + "Your Byakugan has transcended into the Tenseigan."));
            player.func_145747_a(new TextComponentString(""));
            grantAdvancement(player, "narutomod:tensei_byakugan_activated");
            System.out.println("[ChakraFruitHandler] SUCCESS — Tenseigan awakened via Chakra Fruit");
            return;
        }

        // An unawakened Byakugan gets messages only, with no helmet change, sound or advancement.
        System.out.println("[ChakraFruitHandler] Unawakened Byakugan — no evolution");
        player.func_145747_a(new TextComponentString(
            TextFormatting.AQUA + "The divine fruit fills you with immense power..."));
        player.func_145747_a(new TextComponentString(
            TextFormatting.GRAY + "But your dormant Byakugan cannot harness its full potential yet."));
    }

    /**
     * ★ No dojutsi equipped + DYNAMIC mode — 50/50 rinnegan or tenseigan
     */
    private static ItemStack handleNoDojutsiFruit(EntityPlayerMP player, World world) {

        System.out.println("[ChakraFruitHandler] DYNAMIC mode — no dojutsu equipped, doing 50/50");

        // The sound plays before the flip, so both outcomes get it. previousHead is read before
        // index 3 is overwritten, and the caller hands it back through the result stack or the
        // inventory.
        playAwakeningSound(world, player);
        ItemStack previousHead = player.field_71071_by.field_70460_b.get(3);

        // nextBoolean sends each outcome about half the time.
        if (RNG.nextBoolean()) {
            // ── Rinnegan (Dynamic Sharingan) ──────────────────────────────
            System.out.println("[ChakraFruitHandler] 50/50 → Dynamic Sharingan (Rinnegan)");

            // The new Sharingan is initialised, then its tag is set to a full Rinnegan state:
            // tomoe_level 3, Mangekyo and Eternal Mangekyo set, rinnegan_unlocked true, not
            // Rinne-Tomoe, both max_form and sharingan_form at FORM_RINNEGAN, active, and the
            // player's UUID as a string. These keys are written only when func_77942_o returns
            // true.
            ItemStack sharingan = new ItemStack(ItemDynamicSharingan.helmet);
            ItemDynamicSharingan.initializeSharingan(sharingan);

            if (sharingan.func_77942_o()) {
                NBTTagCompound nbt = sharingan.func_77978_p();
                nbt.func_74768_a("tomoe_level", 3);
                nbt.func_74757_a("has_mangekyo", true);
                nbt.func_74757_a("has_eternal_mangekyo", true);
                nbt.func_74757_a("rinnegan_unlocked", true);
                nbt.func_74757_a("is_rinne_tomoe", false);
                nbt.func_74768_a("max_form", ItemDynamicSharingan.FORM_RINNEGAN);
                nbt.func_74768_a("sharingan_form", ItemDynamicSharingan.FORM_RINNEGAN);
                nbt.func_74757_a("is_active", true);
                nbt.func_74778_a("OwnerUUID", player.func_110124_au().toString());
            }

            // setOwner runs only for an ItemDojutsu.Base item, after the raw OwnerUUID key is
            // written, so the base class's owner handling also applies.
            if (sharingan.func_77973_b() instanceof ItemDojutsu.Base) {
                ((ItemDojutsu.Base) sharingan.func_77973_b()).setOwner(sharingan, player);
            }

            // Armor list index 3 is the head slot. The new stack is written straight into it,
            // and any helmet it held before is returned to the caller, which gives it back.
            player.field_71071_by.field_70460_b.set(3, sharingan);

            player.func_145747_a(new TextComponentString(""));
            player.func_145747_a(new TextComponentString(
                TextFormatting.LIGHT_PURPLE + "" + TextFormatting.BOLD + "✦ RINNEGAN AWAKENED ✦"));
            player.func_145747_a(new TextComponentString(
                TextFormatting.LIGHT_PURPLE + "The Chakra Fruit has granted you the eyes of the Sage of Six Paths..."));
            player.func_145747_a(new TextComponentString(""));
            grantAdvancement(player, "narutomod:rinneganawakened");

        } else {
            // ── Tenseigan (Dynamic Byakugan) ──────────────────────────────
            System.out.println("[ChakraFruitHandler] 50/50 → Dynamic Byakugan (Tenseigan)");

            // createTenseigan takes the player, so, unlike the Sharingan path, no tag keys are
            // written by hand here.
            ItemStack byakugan = ItemDynamicByakugan.createTenseigan(player);
            ItemDynamicByakugan.setCurrentForm(byakugan, ItemDynamicByakugan.FORM_TENSEIGAN);
            ItemDynamicByakugan.setByakuganActive(byakugan, true);

            // Written straight into index 3, as in the Sharingan branch. previousHead still holds
            // the stack that was there.
            player.field_71071_by.field_70460_b.set(3, byakugan);

            player.func_145747_a(new TextComponentString(""));
            player.func_145747_a(new TextComponentString(
                TextFormatting.AQUA + "" + TextFormatting.BOLD + "✦ TENSEIGAN AWAKENED ✦"));
            player.func_145747_a(new TextComponentString(
                TextFormatting.AQUA + "The Chakra Fruit has granted you the Reincarnation Eye..."));
            player.func_145747_a(new TextComponentString(""));
            grantAdvancement(player, "narutomod:tensei_byakugan_activated");
        }
        return previousHead;
    }

    /**
     * ★ Remove BASE_MOD Rinnegan/Tenseigan helmets from player inventory
     * Called in DYNAMIC mode or for dynamic dojutsu users
     */
    private static void cleanupBaseModHelmets(EntityPlayerMP player) {
        // Check all inventory slots for BASE_MOD helmets
        for (int i = 0; i < player.field_71071_by.func_70302_i_(); i++) {
            // Scans every index from 0 to func_70302_i_() minus one and clears each slot holding a
            // base-mod Rinnegan or Tenseigan helmet, so all copies go, not just the first.
            ItemStack stack = player.field_71071_by.func_70301_a(i);
            if (stack.func_190926_b()) continue;

            // Remove Rinnegan/Tenseigan helmets from BASE_MOD (anywhere in inventory)
            if (stack.func_77973_b() == ItemRinnegan.helmet || stack.func_77973_b() == ItemTenseigan.helmet) {
                // Clearing a slot in place leaves the index loop unaffected, and stack still
                // refers to the removed item, so the log line can name it.
                player.field_71071_by.func_70299_a(i, ItemStack.field_190927_a);
                System.out.println("[ChakraFruitHandler] DYNAMIC mode — removed unwanted " + 
                    stack.func_77973_b().getRegistryName() + " from slot " + i);
            }
        }
    }

    /** Grant Rinne Sharingan specific rewards */
    private static void grantRinneSharinganRewards(EntityPlayerMP player) {
        System.out.println("[ChakraFruitHandler] Granting Rinne Sharingan rewards to " + player.func_70005_c_());
        // The entity-data flag is set before any item is given, so it is recorded even if a later
        // step throws. Only the ninjutsu step below is wrapped in a try.
        player.getEntityData().func_74757_a("rinne_sharingan_rewards_given", true);

        // Six Paths Senjutsu is added only when the inventory check on a fresh stack fails, so
        // repeated rewards do not add copies.
        if (!player.field_71071_by.func_70431_c(new ItemStack(ItemSixPathSenjutsu.block))) {
            ItemStack sps = new ItemStack(ItemSixPathSenjutsu.block, 1);
            sps.func_190920_e(1);
            ItemHandlerHelper.giveItemToPlayer(player, sps);
        }

        // The staff, Kekkei Mora and armor steps each guard against what the player already has,
        // so they can run again without stacking duplicates.
        giveRandomShakujo(player);
        giveKekkeiMora(player);
        equipRinneganArmor(player);

        try {
            // A jutsu is enabled only when the player's matching ninjutsu stack has neither
            // LIMBOCLONE nor AMENOTEJIKARA enabled, and then one of the two is picked by
            // ProcedureUtils.rngBoolean. A null lookup skips this step. Any exception, such as
            // from the cast to RangedItem, is logged, so the advancement below is still granted.
            ItemStack ninjutsu = ItemJutsu.getOwnerMatchingItemstack(player, ItemNinjutsu.block);
            if (ninjutsu != null) {
                ItemNinjutsu.RangedItem ninjutsuItem = (ItemNinjutsu.RangedItem) ninjutsu.func_77973_b();
                if (!ninjutsuItem.isJutsuEnabled(ninjutsu, ItemNinjutsu.LIMBOCLONE) &&
                    !ninjutsuItem.isJutsuEnabled(ninjutsu, ItemNinjutsu.AMENOTEJIKARA)) {
                    ItemJutsu.JutsuEnum chosen = ProcedureUtils.rngBoolean()
                        ? ItemNinjutsu.LIMBOCLONE : ItemNinjutsu.AMENOTEJIKARA;
                    ninjutsuItem.enableJutsu(ninjutsu, chosen, true);
                }
            }
        } catch (Exception e) {
            System.err.println("[ChakraFruitHandler] Error granting ninjutsu: " + e.getMessage());
        }

        grantAdvancement(player, "narutomod:rinnesharinganactivated");
    }

    /** Grant Rinnegan rewards for Chakra Fruit awakening */
    private static void grantChakraFruitRinneganRewards(EntityPlayerMP player) {
        // Same steps as grantRinneSharinganRewards, minus the entity-data flag, the staff and the
        // advancement; the caller grants the advancement itself.
        System.out.println("[ChakraFruitHandler] Granting Chakra Fruit Rinnegan rewards to " + player.func_70005_c_());

        if (!player.field_71071_by.func_70431_c(new ItemStack(ItemSixPathSenjutsu.block))) {
            ItemStack sps = new ItemStack(ItemSixPathSenjutsu.block, 1);
            sps.func_190920_e(1);
            ItemHandlerHelper.giveItemToPlayer(player, sps);
        }

        giveKekkeiMora(player);
        equipRinneganArmor(player);

        try {
            ItemStack ninjutsu = ItemJutsu.getOwnerMatchingItemstack(player, ItemNinjutsu.block);
            if (ninjutsu != null) {
                ItemNinjutsu.RangedItem ninjutsuItem = (ItemNinjutsu.RangedItem) ninjutsu.func_77973_b();
                if (!ninjutsuItem.isJutsuEnabled(ninjutsu, ItemNinjutsu.LIMBOCLONE) &&
                    !ninjutsuItem.isJutsuEnabled(ninjutsu, ItemNinjutsu.AMENOTEJIKARA)) {
                    ItemJutsu.JutsuEnum chosen = ProcedureUtils.rngBoolean()
                        ? ItemNinjutsu.LIMBOCLONE : ItemNinjutsu.AMENOTEJIKARA;
                    ninjutsuItem.enableJutsu(ninjutsu, chosen, true);
                }
            }
        } catch (Exception e) {
            System.err.println("[ChakraFruitHandler] Error granting ninjutsu: " + e.getMessage());
        }
    }

    private static void equipRinneganArmor(EntityPlayerMP player) {
        // Each slot is replaced through ProcedureUtils.swapItemToSlot only when it is empty or
        // holds a different item, so a player already wearing ItemRinnegan.body or legs keeps that
        // stack.
        ItemStack currentChest = player.func_184582_a(EntityEquipmentSlot.CHEST);
        if (currentChest.func_190926_b() || currentChest.func_77973_b() != ItemRinnegan.body) {
            ProcedureUtils.swapItemToSlot(player, EntityEquipmentSlot.CHEST, new ItemStack(ItemRinnegan.body));
            System.out.println("[ChakraFruitHandler] Equipped Rinnegan robe");
        }

        ItemStack currentLegs = player.func_184582_a(EntityEquipmentSlot.LEGS);
        if (currentLegs.func_190926_b() || currentLegs.func_77973_b() != ItemRinnegan.legs) {
            ProcedureUtils.swapItemToSlot(player, EntityEquipmentSlot.LEGS, new ItemStack(ItemRinnegan.legs));
            System.out.println("[ChakraFruitHandler] Equipped Rinnegan legs");
        }
    }

    private static void announceRinneSharinganAwakening(EntityPlayerMP player) {
        // Adds sound and chat lines only. The items it lists are handed out by
        // grantRinneSharinganRewards, which the caller runs just before.
        playAwakeningSound(player.field_70170_p, player);
        player.func_145747_a(new TextComponentString(""));
        player.func_145747_a(new TextComponentString(
            TextFormatting.DARK_RED + "" + TextFormatting.BOLD + "✦ RINNE SHARINGAN AWAKENED ✦"));
        player.func_145747_a(new TextComponentString(
            TextFormatting.RED + "The divine fruit has opened the eye that reflects the heavens..."));
        player.func_145747_a(new TextComponentString(
            TextFormatting.GRAY + "Consuming the Chakra Fruit merges its godlike power with the Rinnegan."));
        player.func_145747_a(new TextComponentString(""));
        player.func_145747_a(new TextComponentString(
            TextFormatting.GOLD + "✦ Six Paths Senjutsu obtained!"));
        player.func_145747_a(new TextComponentString(
            TextFormatting.GOLD + "✦ Sage Staff obtained!"));
        player.func_145747_a(new TextComponentString(
            TextFormatting.GOLD + "✦ Kekkei Mora obtained!"));
        player.func_145747_a(new TextComponentString(""));
    }

    private static void giveKekkeiMora(EntityPlayerMP player) {
        // Gives exactly one Kekkei Mora, and only when the inventory check finds none.
        // ItemHandlerHelper.giveItemToPlayer drops the stack at the player when it does not fit.
        if (!player.field_71071_by.func_70431_c(new ItemStack(ItemKekkeiMora.block))) {
            ItemStack km = new ItemStack(ItemKekkeiMora.block, 1);
            km.func_190920_e(1);
            ItemHandlerHelper.giveItemToPlayer(player, km);
        }
    }

    private static void playAwakeningSound(World world, EntityPlayerMP player) {
        // The sound is looked up by name in the registry on every call. When the lookup returns
        // null, nothing plays and no error is raised.
        SoundEvent sound = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("ui.toast.challenge_complete"));
        if (sound != null) {
            world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                sound, SoundCategory.NEUTRAL, 1.0f, 1.0f);
        }
    }

    private static void grantAdvancement(EntityPlayerMP player, String advancementId) {
        // Looks the advancement up by id. If it is found and func_192105_a on its progress is
        // false, each criterion name from that progress is passed to func_192750_a. An unknown id
        // returns null and is skipped, and any exception is swallowed, so a failed grant never
        // stops the reward flow.
        try {
            Advancement adv = player.func_184102_h().func_191949_aK()
                .func_192778_a(new ResourceLocation(advancementId));
            if (adv != null) {
                AdvancementProgress progress = player.func_192039_O().func_192747_a(adv);
                if (!progress.func_192105_a()) {
                    for (String criteria : progress.func_192107_d()) {
                        player.func_192039_O().func_192750_a(adv, criteria);
                    }
                }
            }
        } catch (Exception ignored) {}
    }

    // ─────────────────────────────────────────────────────────────
    //  Shakujo helpers
    // ─────────────────────────────────────────────────────────────

    private static boolean hasAnyShakujo(EntityPlayerMP player) {
        // True if any one of the four staffs is found. The same four items form the pool in
        // giveRandomShakujo, so a player holding any of them gets no second staff.
        return player.field_71071_by.func_70431_c(new ItemStack(ItemSageStaff.block)) ||
               player.field_71071_by.func_70431_c(new ItemStack(ShinobiAddonItems.MADARA_SHAKUJO)) ||
               player.field_71071_by.func_70431_c(new ItemStack(ShinobiAddonItems.OBITO_SHAKUJO)) ||
               player.field_71071_by.func_70431_c(new ItemStack(ShinobiAddonItems.HAMURA_SHAKUJO));
    }

    private static void giveRandomShakujo(EntityPlayerMP player) {
        if (hasAnyShakujo(player)) return;
        Item[] pool = {
            ItemSageStaff.block,
            ShinobiAddonItems.MADARA_SHAKUJO,
            ShinobiAddonItems.OBITO_SHAKUJO,
            ShinobiAddonItems.HAMURA_SHAKUJO
        };
        // nextInt(4) picks index 0 to 3 with equal odds; for example, 2 selects OBITO_SHAKUJO. The
        // bound comes from the pool length, and any item added here must also be added to
        // hasAnyShakujo to keep the duplicate guard.
        Item chosen = pool[RNG.nextInt(pool.length)];
        ItemStack staff = new ItemStack(chosen, 1);
        staff.func_190920_e(1);
        ItemHandlerHelper.giveItemToPlayer(player, staff);
        System.out.println("[ChakraFruitHandler] Gave " + chosen.getRegistryName() + " to " + player.func_70005_c_());
    }
}
