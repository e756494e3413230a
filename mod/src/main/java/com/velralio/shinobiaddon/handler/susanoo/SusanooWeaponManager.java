/*
 * Runs only on the server and manages a Susanoo weapon picked per Sharingan helmet. A login task
 * and a check every 100 ticks open the choice screen once per helmet identity.
 * setPlayerWeaponChoice, driven by that screen, stores the pick in the helmet's NBT. Every 10
 * ticks, riding a clothed or winged Susanoo hands the player stacks tagged susanoo_manifested.
 * Leaving it removes them. The player's entity data keeps the last Susanoo entity id and a
 * has-manifested flag, which together limit hand-outs to once per Susanoo entity.
 */
package com.velralio.shinobiaddon.handler.susanoo;

import com.velralio.shinobiaddon.config.DojutsuSettingsConfig;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.OpenSusanooWeaponGuiPacket;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumHand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.narutomod.entity.EntitySusanooBase;
import net.narutomod.entity.EntitySusanooClothed;
import net.narutomod.entity.EntitySusanooWinged;
import net.narutomod.item.ItemKagutsuchiSwordRanged;
import net.narutomod.item.ItemKamuiShuriken;
import net.narutomod.item.ItemMangekyoSharingan;
import net.narutomod.item.ItemMangekyoSharinganEternal;
import net.narutomod.item.ItemMangekyoSharinganObito;

@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class SusanooWeaponManager {
    /**
     * Stored on the helmet stack's tag, read as 0 when the tag or key is absent.
     */
    private static final String NBT_WEAPON_CHOICE = "susanoo_weapon_choice";
    /**
     * Helmet tag flag. Once set, the choice screen is no longer offered for that helmet.
     */
    private static final String NBT_WEAPON_CHOSEN = "susanoo_weapon_chosen";
    /**
     * Top-level player entity data. It holds the id of the last Susanoo ridden, so the manifested
     * flag can be reset when a new entity appears.
     */
    private static final String NBT_LAST_SUSANOO_ID = "last_susanoo_entity_id";
    /**
     * Used as a prefix. The real key inside the PlayerPersisted compound is this plus "_" plus
     * getHelmetIdentifier, so each helmet identity gets its own shown flag.
     */
    private static final String NBT_WEAPON_GUI_SHOWN = "susanoo_weapon_gui_shown";
    /**
     * Player entity data flag that stops repeated hand-outs during one Susanoo. It also tells
     * removeManifestatedWeapons whether a scan is worth doing.
     */
    private static final String NBT_HAS_MANIFESTED_WEAPON = "has_manifested_weapon";

    // Id of the narutomod advancement for opening the Mangekyo Sharingan
    private static final String MANGEKYO_ADVANCEMENT = "narutomod:mangekyosharinganopened";

    @SubscribeEvent
    public static void onPlayerLogin(net.minecraftforge.fml.common.gameevent.PlayerEvent.PlayerLoggedInEvent event) {
        EntityPlayer player = event.player;
        if (player.field_70170_p.field_72995_K)
            return;

        // The check is queued as a scheduled task on the server's main thread instead of running
        // inside the login event itself.
        player.field_70170_p.func_73046_m().func_152344_a(() -> {
            checkAndShowWeaponGUI(player);
        });
    }

    @SubscribeEvent
    public static void onPlayerTick(net.minecraftforge.fml.common.gameevent.TickEvent.PlayerTickEvent event) {
        if (event.phase != net.minecraftforge.fml.common.gameevent.TickEvent.Phase.END)
            return;
        if (event.player.field_70170_p.field_72995_K)
            return;

        EntityPlayer player = event.player;

        // Ticks-existed modulo 10 runs manifestation every 10 ticks. The screen check below runs
        // every 100 ticks, so at 100 or 200 both run, while at 110 only manifestation does.
        if (player.field_70173_aa % 10 == 0) {
            manageWeaponManifestation(player);
        }

        if (player.field_70173_aa % 100 != 0)
            return;

        checkAndShowWeaponGUI(player);
    }

    public static void checkAndShowWeaponGUI(EntityPlayer player) {
        // The packet can only be sent to a server-side EntityPlayerMP.
        if (player.field_70170_p.field_72995_K || !(player instanceof EntityPlayerMP)) {
            return;
        }

        EntityPlayerMP playerMP = (EntityPlayerMP) player;
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);

        if (helmet.func_190926_b() || !isCompatibleSharingan(helmet)) {
            return;
        }

        // Only the addon's own Sharingan has to have Mangekyo unlocked. The other compatible
        // helmets pass straight through.
        if (helmet.func_77973_b() == ItemDynamicSharingan.helmet) {
            if (!ItemDynamicSharingan.hasMangekyoUnlocked(helmet)) {
                return;
            }
        }

        if (hasWeaponChosen(helmet)) {
            return;
        }

        // getCompoundTag gives back a new detached compound when PlayerPersisted is missing, so
        // the setTag below is what actually stores it the first time.
        NBTTagCompound persistentData = player.getEntityData().func_74775_l("PlayerPersisted");
        String guiShownKey = NBT_WEAPON_GUI_SHOWN + "_" + getHelmetIdentifier(helmet);

        if (persistentData.func_74767_n(guiShownKey)) {
            return;
        }

        // The flag is written before the packet is sent, so the 100-tick check never reopens the
        // screen for this helmet identity, even if the player closes it without choosing.
        persistentData.func_74757_a(guiShownKey, true);
        player.getEntityData().func_74782_a("PlayerPersisted", persistentData);

        JutsuPacketHandler.INSTANCE.sendTo(new OpenSusanooWeaponGuiPacket(), playerMP);
    }

    private static String getHelmetIdentifier(ItemStack helmet) {
        // Plain registry name for most helmets. The addon's Sharingan with a tag gets its variant
        // appended, so different variants count as separate identities.
        String itemId = helmet.func_77973_b().getRegistryName().toString();
        if (helmet.func_77973_b() == ItemDynamicSharingan.helmet && helmet.func_77942_o()) {
            // getInteger returns 0 for a missing key, so a tagged helmet without a variant gets
            // the identifier "<id>_variant0", while an untagged one gets just "<id>".
            int variant = helmet.func_77978_p().func_74762_e("sharingan_variant");
            return itemId + "_variant" + variant;
        }
        return itemId;
    }

    private static boolean hasMangekyoAdvancement(EntityPlayerMP player) {
        try {
            // Looks the advancement up through the server's advancement manager. A missing
            // advancement, and any exception along the way, both give false.
            Advancement advancement = player.func_184102_h().func_191949_aK()
                    .func_192778_a(new ResourceLocation(MANGEKYO_ADVANCEMENT));
            if (advancement == null)
                return false;

            AdvancementProgress progress = player.func_192039_O().func_192747_a(advancement);
            // True only when every criterion of the advancement is complete.
            return progress.func_192105_a();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasWeaponChosen(ItemStack sharingan) {
        if (!sharingan.func_77942_o())
            return false;
        // getBoolean reads an absent key as false.
        return sharingan.func_77978_p().func_74767_n(NBT_WEAPON_CHOSEN);
    }

    public static int getWeaponChoice(ItemStack sharingan) {
        if (!sharingan.func_77942_o())
            return 0;
        return sharingan.func_77978_p().func_74762_e(NBT_WEAPON_CHOICE);
    }

    /**
     * Validates the choice against the active helmet, then writes both the choice and the chosen
     * flag into that helmet's tag.
     */
    public static void setPlayerWeaponChoice(EntityPlayerMP player, int weaponChoice) {
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);

        if (helmet.func_190926_b() || !isCompatibleSharingan(helmet)) {
            player.func_145747_a(new net.minecraft.util.text.TextComponentString(
                    TextFormatting.RED + "You must be wearing a compatible Mangekyo Sharingan to select a weapon!"));
            return;
        }

        // Only 11 and 12 can fail here. Any other int, including values outside 1–12, passes and
        // is stored.
        if (!meetsWeaponRequirements(player, helmet, weaponChoice)) {
            player.func_145747_a(new net.minecraft.util.text.TextComponentString(
                    TextFormatting.RED + getWeaponRequirementMessage(weaponChoice)));
            player.func_145747_a(new net.minecraft.util.text.TextComponentString(
                    TextFormatting.GRAY + "Your Mangekyo variant doesn't have this ability."));
            // On failure the screen packet is sent again, so the player can pick another weapon
            // straight away.
            JutsuPacketHandler.INSTANCE.sendTo(
                    new com.velralio.shinobiaddon.network.packets.OpenSusanooWeaponGuiPacket(), player);
            return;
        }

        // Creates an empty tag first, so the writes below never hit a null compound.
        if (!helmet.func_77942_o()) {
            helmet.func_77982_d(new NBTTagCompound());
        }

        NBTTagCompound nbt = helmet.func_77978_p();
        nbt.func_74768_a(NBT_WEAPON_CHOICE, weaponChoice);
        nbt.func_74757_a(NBT_WEAPON_CHOSEN, true);

        String weaponName = getWeaponName(weaponChoice);
        player.func_145747_a(new net.minecraft.util.text.TextComponentString(
                TextFormatting.GOLD + "Susanoo weapon selected: " + TextFormatting.AQUA + weaponName));

        // Choice 0 is stored as "No Weapon". It counts as chosen, but manageWeaponManifestation
        // never hands anything out for it.
        if (weaponChoice != 0) {
            player.func_145747_a(new net.minecraft.util.text.TextComponentString(
                    TextFormatting.GRAY + "Your weapon will manifest when you summon Complete or Perfect Susanoo."));
        }
    }

    private static void manageWeaponManifestation(EntityPlayer player) {
        // Not riding, or riding something other than a Susanoo, takes back any tagged weapons.
        // Because of the 10-tick cadence, removal can lag a dismount by up to 10 ticks.
        if (!player.func_184218_aH() || !(player.func_184187_bx() instanceof EntitySusanooBase)) {
            removeManifestatedWeapons(player);
            return;
        }

        EntitySusanooBase susanoo = (EntitySusanooBase) player.func_184187_bx();

        boolean isWinged = susanoo instanceof EntitySusanooWinged.EntityCustom;
        boolean isClothed = susanoo instanceof EntitySusanooClothed.EntityCustom;

        // Other Susanoo subclasses get no weapon and cause removal, just like dismounting.
        if (!isClothed && !isWinged) {
            removeManifestatedWeapons(player);
            return;
        }

        // A winged Susanoo only hands over choices 11 and 12, tagged like the other manifested
        // weapons, so removeManifestatedWeapons takes them back, once per Susanoo entity. The flag
        // is set even when nothing was given.
        if (isWinged) {
            if (player.getEntityData().func_74762_e(NBT_LAST_SUSANOO_ID) != susanoo.func_145782_y()) {
                player.getEntityData().func_74757_a(NBT_HAS_MANIFESTED_WEAPON, false);
                player.getEntityData().func_74768_a(NBT_LAST_SUSANOO_ID, susanoo.func_145782_y());
            }
            ItemStack wingedHelmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
            if (!wingedHelmet.func_190926_b() && isCompatibleSharingan(wingedHelmet) && hasWeaponChosen(wingedHelmet)
                    && !player.getEntityData().func_74767_n(NBT_HAS_MANIFESTED_WEAPON)) {
                int wingedChoice = getWeaponChoice(wingedHelmet);
                if (wingedChoice == 11 || wingedChoice == 12) {
                    ensurePlayerHasWeaponItem(player, wingedChoice);
                }
            }
            player.getEntityData().func_74757_a(NBT_HAS_MANIFESTED_WEAPON, true);
            return;
        }

        // Clothed susanoo: manifest the chosen weapon once per susanoo entity
        if (isClothed) {
            // A missing id key reads as 0, so the first Susanoo ridden resets the flag unless its
            // entity id happens to be 0.
            int lastId = player.getEntityData().func_74762_e(NBT_LAST_SUSANOO_ID);
            int currentId = susanoo.func_145782_y();
            if (lastId != currentId) {
                player.getEntityData().func_74757_a(NBT_HAS_MANIFESTED_WEAPON, false);
                player.getEntityData().func_74768_a(NBT_LAST_SUSANOO_ID, currentId);
            }

            ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
            if (helmet.func_190926_b() || !isCompatibleSharingan(helmet))
                return;

            // Special case: Both Totsuka Blade and Yata Mirror manifest together
            if (hasBothLegendaryItems(player) && !player.getEntityData().func_74767_n(NBT_HAS_MANIFESTED_WEAPON)) {
                manifestLegendaryWeapons(player);
                return;
            }

            if (!hasWeaponChosen(helmet))
                return;

            int weaponChoice = getWeaponChoice(helmet);
            if (weaponChoice == 0)
                return;

            // Checked last, so once manifestWeapon sets the flag nothing more happens until a
            // Susanoo with a different entity id is ridden.
            if (player.getEntityData().func_74767_n(NBT_HAS_MANIFESTED_WEAPON))
                return;
            manifestWeapon(player, weaponChoice, susanoo);
        }
    }

    /**
     * When a winged Susanoo spawns on the server, this strips its owner of one Kagutsuchi sword
     * and one Kamui shuriken from the narutomod item classes, unless the helmet grants them.
     */
    @SubscribeEvent
    public static void onEntityJoinWorld(EntityJoinWorldEvent event) {
        if (event.getWorld().field_72995_K)
            return;
        if (!(event.getEntity() instanceof EntitySusanooWinged.EntityCustom))
            return;

        EntitySusanooWinged.EntityCustom winged = (EntitySusanooWinged.EntityCustom) event.getEntity();
        // Get the owner as a player
        EntityLivingBase summoner = winged.getOwnerPlayer();
        if (!(summoner instanceof EntityPlayer))
            return;
        EntityPlayer player = (EntityPlayer) summoner;

        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        // -1 stands for no choice, so the two comparisons below only hold back removal when 11 or
        // 12 really was picked.
        int weaponChoice = hasWeaponChosen(helmet) ? getWeaponChoice(helmet) : -1;

        if (!ItemDynamicSharingan.hasAmaterasuAbility(helmet) && weaponChoice != 11) {
            // clearMatchingItems with metadata -1 matches any metadata and removes at most one
            // item. For example, a helmet without Amaterasu and with choice 12 loses one
            // Kagutsuchi sword but keeps its shuriken.
            player.field_71071_by.func_174925_a(ItemKagutsuchiSwordRanged.block, -1, 1, null);
        }
        if (!ItemDynamicSharingan.hasKamuiAbility(helmet) && weaponChoice != 12) {
            player.field_71071_by.func_174925_a(ItemKamuiShuriken.block, -1, 1, null);
        }
    }

    public static boolean hasTotsukaBlade(EntityPlayer player) {
        // Only the main inventory slots are scanned. An item held in the offhand or worn as armour
        // does not count.
        for (ItemStack stack : player.field_71071_by.field_70462_a) {
            if (!stack.func_190926_b() && stack.func_77973_b() == ShinobiAddonItems.TOTSUKA_BLADE) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasYataMirror(EntityPlayer player) {
        for (ItemStack stack : player.field_71071_by.field_70462_a) {
            if (!stack.func_190926_b() && stack.func_77973_b() == ShinobiAddonItems.YATA_MIRROR) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasBothLegendaryItems(EntityPlayer player) {
        return hasTotsukaBlade(player) && hasYataMirror(player);
    }

    /**
     * Hands out fresh copies tagged both susanoo_manifested and legendary. The player's original
     * untagged items stay where they are, and only these copies are removed later.
     */
    private static void manifestLegendaryWeapons(EntityPlayer player) {
        ItemStack totsuka = new ItemStack(ShinobiAddonItems.TOTSUKA_BLADE);
        NBTTagCompound totsukaTag = new NBTTagCompound();
        totsukaTag.func_74757_a("susanoo_manifested", true);
        totsukaTag.func_74757_a("legendary", true);
        totsuka.func_77982_d(totsukaTag);

        ItemStack yata = new ItemStack(ShinobiAddonItems.YATA_MIRROR);
        NBTTagCompound yataTag = new NBTTagCompound();
        yataTag.func_74757_a("susanoo_manifested", true);
        yataTag.func_74757_a("legendary", true);
        yata.func_77982_d(yataTag);

        // Hands that already hold something are left alone, so either copy may never be given. The
        // flag below is set anyway, so there is no retry under the same Susanoo.
        if (player.func_184614_ca().func_190926_b()) {
            player.func_184611_a(EnumHand.MAIN_HAND, totsuka);
        }

        if (player.func_184592_cb().func_190926_b()) {
            player.func_184611_a(EnumHand.OFF_HAND, yata);
        }

        player.getEntityData().func_74757_a(NBT_HAS_MANIFESTED_WEAPON, true);
        player.func_145747_a(new net.minecraft.util.text.TextComponentString(
                TextFormatting.GOLD + "✦ " + TextFormatting.LIGHT_PURPLE
                        + "Totsuka Blade and Yata Mirror manifest with your Susanoo!" + TextFormatting.GOLD + " ✦"));
    }

    private static void manifestWeapon(EntityPlayer player, int weaponChoice, EntitySusanooBase susanoo) {
        Item weaponItem = getWeaponItem(weaponChoice);
        // A choice outside 1–12 returns before the flag is set, so the method is called again on
        // every 10-tick pass.
        if (weaponItem == null)
            return;

        ItemStack weapon = new ItemStack(weaponItem);
        NBTTagCompound weaponNbt = new NBTTagCompound();
        weaponNbt.func_74757_a("susanoo_manifested", true);
        // The colour is stored on the stack's tag as an int, taken from the Susanoo or from the
        // fallback in getSusanooColor.
        weaponNbt.func_74768_a("susanoo_color", getSusanooColor(susanoo));
        weapon.func_77982_d(weaponNbt);

        switch (weaponChoice) {
            case 1: // Kris Blades = dual wield
            case 7: // Kama = dual wield
            case 8: // Katanas = dual wield
                // Dual-wield choices get separate copies, so the two hands never share one stack.
                if (player.func_184614_ca().func_190926_b()) {
                    player.func_184611_a(net.minecraft.util.EnumHand.MAIN_HAND, weapon.func_77946_l());
                }
                if (player.func_184592_cb().func_190926_b()) {
                    player.func_184611_a(net.minecraft.util.EnumHand.OFF_HAND, weapon.func_77946_l());
                }
                break;
            case 2: // Drill
            case 3: // Crossbow
            case 4: // Chakram
            case 5: // Fan
            case 6: // Greatsword
            case 9: // Scythe
            case 10: // Spear
            case 11: // Kagutsuchi - single wield in mainhand
            case 12: // Kamui - single wield in mainhand
                // If the main hand is occupied, nothing is given. For example, choice 6 while
                // holding a sword gives no greatsword, but still sets the flag below and still
                // sends the message.
                if (player.func_184614_ca().func_190926_b()) {
                    player.func_184611_a(net.minecraft.util.EnumHand.MAIN_HAND, weapon);
                }
                break;
        }

        player.getEntityData().func_74757_a(NBT_HAS_MANIFESTED_WEAPON, true);
        player.func_145747_a(new net.minecraft.util.text.TextComponentString(
                TextFormatting.LIGHT_PURPLE + "Your " + getWeaponName(weaponChoice) + " manifests with your Susanoo!"));
    }

    /**
     * Check if the player has the corresponding weapon item in their inventory
     */
    private static boolean playerHasWeaponItem(EntityPlayer player, int weaponChoice) {
        Item weaponItem = getWeaponItem(weaponChoice);
        // Reporting true for a choice with no item makes ensurePlayerHasWeaponItem do nothing.
        if (weaponItem == null)
            return true; // No weapon for this choice

        // Check main inventory
        for (ItemStack stack : player.field_71071_by.field_70462_a) {
            if (!stack.func_190926_b() && stack.func_77973_b() == weaponItem) {
                return true;
            }
        }
        // Check offhand
        ItemStack offhand = player.func_184592_cb();
        if (!offhand.func_190926_b() && offhand.func_77973_b() == weaponItem) {
            return true;
        }
        return false;
    }

    /**
     * Ensures the player has the corresponding weapon item in their inventory
     * If not, gives them one
     */
    private static void ensurePlayerHasWeaponItem(EntityPlayer player, int weaponChoice) {
        if (playerHasWeaponItem(player, weaponChoice))
            return;

        Item weaponItem = getWeaponItem(weaponChoice);
        if (weaponItem == null)
            return;

        ItemStack weapon = new ItemStack(weaponItem);
        NBTTagCompound weaponNbt = new NBTTagCompound();
        weaponNbt.func_74757_a("susanoo_manifested", true);
        weapon.func_77982_d(weaponNbt);
        // Tagged susanoo_manifested, so removeManifestatedWeapons takes it back. Falls back to the
        // main hand only when it is empty. Otherwise nothing is given.
        boolean added = player.field_71071_by.func_70441_a(weapon);

        // If couldn't add to inventory, try to put in main hand
        if (!added && player.func_184614_ca().func_190926_b()) {
            player.func_184611_a(EnumHand.MAIN_HAND, weapon);
        }
    }

    private static void removeManifestatedWeapons(EntityPlayer player) {
        // When the flag is clear the whole inventory scan is skipped, which keeps the 10-tick call
        // cheap while the player is not on a Susanoo.
        if (!player.getEntityData().func_74767_n(NBT_HAS_MANIFESTED_WEAPON))
            return;

        boolean removed = false;

        ItemStack mainHand = player.func_184614_ca();
        if (isManifestatedWeapon(mainHand)) {
            player.func_184611_a(net.minecraft.util.EnumHand.MAIN_HAND, ItemStack.field_190927_a);
            removed = true;
        }

        ItemStack offHand = player.func_184592_cb();
        if (isManifestatedWeapon(offHand)) {
            player.func_184611_a(net.minecraft.util.EnumHand.OFF_HAND, ItemStack.field_190927_a);
            removed = true;
        }

        // getSizeInventory covers every slot of the player inventory, so tagged stacks moved
        // anywhere in it are cleared as well, not just those in hand.
        for (int i = 0; i < player.field_71071_by.func_70302_i_(); i++) {
            ItemStack stack = player.field_71071_by.func_70301_a(i);
            if (isManifestatedWeapon(stack)) {
                player.field_71071_by.func_70299_a(i, ItemStack.field_190927_a);
                removed = true;
            }
        }

        // The flag is cleared only if something was actually removed. If the player dropped the
        // tagged items, the flag stays set and the scan repeats on each 10-tick pass while they
        // are not on a Susanoo.
        if (removed) {
            player.getEntityData().func_74757_a(NBT_HAS_MANIFESTED_WEAPON, false);
        }
    }

    private static boolean isManifestatedWeapon(ItemStack stack) {
        if (stack.func_190926_b())
            return false;
        if (!stack.func_77942_o())
            return false;

        // Any stack carrying this tag counts, whatever its item, including the legendary copies.
        return stack.func_77978_p().func_74767_n("susanoo_manifested");
    }

    /**
     * The numbering here matches getWeaponName, manifestWeapon's hand layout and the special cases
     * 11 and 12 elsewhere.
     */
    private static Item getWeaponItem(int weaponChoice) {
        switch (weaponChoice) {
            case 1:
                return ShinobiAddonItems.SUSANOO_KRIS_BLADES;
            case 2:
                return ShinobiAddonItems.SUSANOO_DRILL;
            case 3:
                return ShinobiAddonItems.SUSANOO_CROSSBOW;
            case 4:
                return ShinobiAddonItems.SUSANOO_CHAKRAM;
            case 5:
                return ShinobiAddonItems.SUSANOO_FAN;
            case 6:
                return ShinobiAddonItems.SUSANOO_GREATSWORD;
            case 7:
                return ShinobiAddonItems.SUSANOO_KAMA;
            case 8:
                return ShinobiAddonItems.SUSANOO_KATANAS;
            case 9:
                return ShinobiAddonItems.SUSANOO_SCYTHE;
            case 10:
                return ShinobiAddonItems.SUSANOO_SPEAR;
            case 11:
                return ShinobiAddonItems.SUSANOO_KAGUTSUCHI;
            case 12:
                return ShinobiAddonItems.SUSANOO_KAMUI_SHURIKEN;
            case 0:
            default:
                return null;
        }
    }

    private static String getWeaponName(int choice) {
        switch (choice) {
            case 1:
                return "Susanoo Kris Blades";
            case 2:
                return "Susanoo Drill";
            case 3:
                return "Susanoo Crossbow";
            case 4:
                return "Susanoo Chakram";
            case 5:
                return "Susanoo Fan";
            case 6:
                return "Susanoo Greatsword";
            case 7:
                return "Susanoo Kama";
            case 8:
                return "Susanoo Katanas";
            case 9:
                return "Susanoo Scythe";
            case 10:
                return "Susanoo Spear";
            case 11:
                return "Kagutsuchi Sword (Ranged)";
            case 12:
                return "Kamui Shuriken";
            case 0:
            default:
                return "No Weapon";
        }
    }

    /**
     * Only 11 and 12 have requirements, and each can be switched off by its config option. Every
     * other value, 0 included, always passes.
     */
    public static boolean meetsWeaponRequirements(EntityPlayer player, ItemStack helmet, int weaponChoice) {
        switch (weaponChoice) {
            case 11: // Kagutsuchi (ranged)
                if (!DojutsuSettingsConfig.kagutsuchiSword_requireAmaterasu)
                    return true;
                return ItemDynamicSharingan.hasAmaterasuAbility(helmet);
            case 12: // Kamui Shuriken
                if (!DojutsuSettingsConfig.kamuiShuriken_requireKamui)
                    return true;
                return ItemDynamicSharingan.hasKamuiAbility(helmet);
            default:
                return true;
        }
    }

    private static String getWeaponRequirementMessage(int weaponChoice) {
        switch (weaponChoice) {
            case 11:
                return "Requires Amaterasu/Kagutsuchi Mangekyo ability!";
            case 12:
                return "Requires Kamui Mangekyo ability!";
            default:
                return "Requirements not met!";
        }
    }

    /**
     * Any exception from getFlameColor is swallowed, and a fixed colour constant is returned in
     * its place.
     */
    private static int getSusanooColor(EntitySusanooBase susanoo) {
        try {
            return susanoo.getFlameColor();
        } catch (Exception e) {
            return 0x6A329F;
        }
    }

    /**
     * Removes the helmet's choice and chosen flag and the helmet's shown flag, so neither stops
     * the screen check any more.
     */
    public static void resetWeaponChoice(EntityPlayer player) {
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        if (helmet.func_77942_o()) {
            helmet.func_77978_p().func_82580_o(NBT_WEAPON_CHOICE);
            helmet.func_77978_p().func_82580_o(NBT_WEAPON_CHOSEN);
        }
        player.getEntityData().func_82580_o(NBT_WEAPON_GUI_SHOWN);
        if (!helmet.func_190926_b()) {
            // getCompoundTag returns a detached empty compound when none exists, so removing the
            // key from it has no effect in that case.
            NBTTagCompound persistentData = player.getEntityData().func_74775_l("PlayerPersisted");
            persistentData.func_82580_o(NBT_WEAPON_GUI_SHOWN + "_" + getHelmetIdentifier(helmet));
        }
        // Clearing the flag means the next clothed-Susanoo pass can manifest again, even under the
        // same entity id.
        player.getEntityData().func_82580_o(NBT_HAS_MANIFESTED_WEAPON);

        // Inform player
        player.func_145747_a(
                new net.minecraft.util.text.TextComponentString(TextFormatting.YELLOW + "Susanoo weapon choice has been reset."));
    }

    /**
     * An empty stack is rejected first. Otherwise exactly four helmet items qualify: the addon's
     * Sharingan and three narutomod Mangekyo helmets.
     */
    private static boolean isCompatibleSharingan(ItemStack helmet) {
        if (helmet.func_190926_b())
            return false;
        return helmet.func_77973_b() == ItemDynamicSharingan.helmet
                || helmet.func_77973_b() == ItemMangekyoSharingan.helmet
                || helmet.func_77973_b() == ItemMangekyoSharinganObito.helmet
                || helmet.func_77973_b() == ItemMangekyoSharinganEternal.helmet;
    }
}
