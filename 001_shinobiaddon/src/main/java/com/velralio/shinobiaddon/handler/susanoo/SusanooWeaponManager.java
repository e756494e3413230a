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

/**
 * Manages Susanoo weapon selection and manifestation.
 * Shows weapon selection GUI on login, manifests weapons when summoning complete Susanoo.
 */
@Mod.EventBusSubscriber(modid = "shinobiaddon")
public class SusanooWeaponManager {

    /**
     * The choice keys (this one and the next) live on the helmet stack's tag, so the choice
     * travels with that item. The Susanoo id and the manifested flag live in the player's entity
     * data.
     */
    private static final String NBT_WEAPON_CHOICE = "susanoo_weapon_choice";
    private static final String NBT_WEAPON_CHOSEN = "susanoo_weapon_chosen";
    private static final String NBT_LAST_SUSANOO_ID = "last_susanoo_entity_id";
    private static final String NBT_WEAPON_GUI_SHOWN = "susanoo_weapon_gui_shown";
    private static final String NBT_HAS_MANIFESTED_WEAPON = "has_manifested_weapon";
    private static final String MANGEKYO_ADVANCEMENT = "narutomod:mangekyosharinganopened";

    /**
     * Check for weapon GUI on player login
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // The check is queued as a server-thread task, so it runs after the login event has
        // returned.
        EntityPlayer player = event.player;
        if (player.field_70170_p.field_72995_K) {
            return;
        }

        // Run the check as a task on the server thread
        player.field_70170_p.func_73046_m().func_152344_a(() -> {
            checkAndShowWeaponGUI(player);
        });
    }

    /**
     * Monitor player ticks for Susanoo entity and weapon manifestation
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase is handled, so the work runs once per tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        if (event.player.field_70170_p.field_72995_K) {
            return;
        }

        EntityPlayer player = event.player;

        // Check for weapon manifestation every 10 ticks
        if (player.field_70173_aa % 10 == 0) {
            manageWeaponManifestation(player);
        }

        // Check for GUI show requirement every 100 ticks
        if (player.field_70173_aa % 100 == 0) {
            checkAndShowWeaponGUI(player);
        }
    }

    /**
     * Check if player needs to see weapon selection GUI
     */
    public static void checkAndShowWeaponGUI(EntityPlayer player) {
        // Sending the packet needs an EntityPlayerMP.
        if (player.field_70170_p.field_72995_K || !(player instanceof EntityPlayerMP)) {
            return;
        }

        EntityPlayerMP playerMP = (EntityPlayerMP) player;

        // Check if active helmet is compatible Sharingan
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        if (helmet.func_190926_b() || !isCompatibleSharingan(helmet)) {
            return;
        }

        // For Dynamic Sharingan, check if it's actually Mangekyo
        if (helmet.func_77973_b() == ItemDynamicSharingan.helmet && !ItemDynamicSharingan.hasMangekyoUnlocked(helmet)) {
            return;
        }

        // Check if weapon already chosen
        if (hasWeaponChosen(helmet)) {
            return;
        }

        // Check if GUI already shown for this helmet using player NBT
        NBTTagCompound persistentData = player.getEntityData().func_74775_l("PlayerPersisted");
        // For a Dynamic Sharingan with variant 3, the key ends in "_variant3".
        String guiShownKey = "susanoo_weapon_gui_shown_" + getHelmetIdentifier(helmet);
        if (persistentData.func_74767_n(guiShownKey)) {
            // Already shown for this specific helmet
            return;
        }

        // Mark GUI as shown for this helmet
        persistentData.func_74757_a(guiShownKey, true);
        // The compound is written back because the lookup returns a new, detached compound when
        // the key is absent. The flag is set before sending, so the prompt is not repeated even if
        // the player never answers.
        player.getEntityData().func_74782_a("PlayerPersisted", persistentData);

        // Show the GUI
        JutsuPacketHandler.INSTANCE.sendTo(new OpenSusanooWeaponGuiPacket(), playerMP);
    }

    /**
     * Get a unique identifier for the helmet (helps track separate GUIs per helmet)
     */
    private static String getHelmetIdentifier(ItemStack helmet) {
        // Create unique ID based on item type and NBT
        String itemId = helmet.func_77973_b().getRegistryName().toString();

        // For Dynamic Sharingan, include variant ID
        if (helmet.func_77973_b() == ItemDynamicSharingan.helmet && helmet.func_77942_o()) {
            // A missing variant key reads as 0, giving "_variant0".
            int variant = helmet.func_77978_p().func_74762_e("sharingan_variant");
            return itemId + "_variant" + variant;
        }

        // Other Sharingans are identified by item type only
        return itemId;
    }

    /**
     * Check if player has Mangekyo advancement
     */
    private static boolean hasMangekyoAdvancement(EntityPlayerMP player) {
        // Returns false when the advancement is not registered or any lookup throws.
        try {
            Advancement advancement = player.func_184102_h()
                    .func_191949_aK()
                    .func_192778_a(new ResourceLocation(MANGEKYO_ADVANCEMENT));

            if (advancement == null) {
                // Missing advancement counts as not earned
                return false;
            }

            AdvancementProgress progress =
                    player.func_192039_O().func_192747_a(advancement);
            return progress.func_192105_a();
        } catch (Exception e) {
            // Any error counts as not earned
            return false;
        }
    }

    /**
     * Check if sharingan has weapon chosen
     */
    public static boolean hasWeaponChosen(ItemStack sharingan) {
        if (!sharingan.func_77942_o()) {
            return false;
        }
        return sharingan.func_77978_p().func_74767_n(NBT_WEAPON_CHOSEN);
    }

    /**
     * Get chosen weapon choice
     */
    public static int getWeaponChoice(ItemStack sharingan) {
        // With no tag this returns 0, which every lookup treats as "No Weapon".
        if (!sharingan.func_77942_o()) {
            return 0;
        }
        return sharingan.func_77978_p().func_74762_e(NBT_WEAPON_CHOICE);
    }

    /**
     * Set player's weapon choice
     */
    public static void setPlayerWeaponChoice(EntityPlayerMP player, int weaponChoice) {
        // The choice is not range-checked. Values outside 1 to 12 are stored and then behave as
        // "No Weapon".
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        if (helmet.func_190926_b() || !isCompatibleSharingan(helmet)) {
            player.func_145747_a(new TextComponentString(
                    TextFormatting.RED + "You must be wearing a compatible Mangekyo Sharingan to select a weapon!"
            ));
            return;
        }

        // Check if the player meets the requirements for this weapon
        if (!meetsWeaponRequirements(player, helmet, weaponChoice)) {
            // Nothing is stored on failure. The GUI is reopened so the player can pick again.
            player.func_145747_a(new TextComponentString(
                    TextFormatting.RED + getWeaponRequirementMessage(weaponChoice)
            ));
            player.func_145747_a(new TextComponentString(
                    TextFormatting.GRAY + "Your Mangekyo variant doesn't have this ability."
            ));

            // Reopen GUI
            JutsuPacketHandler.INSTANCE.sendTo(new OpenSusanooWeaponGuiPacket(), player);
            return;
        }

        // Store weapon choice
        if (!helmet.func_77942_o()) {
            // The tag is created so the reads and writes below never see a null tag.
            helmet.func_77982_d(new NBTTagCompound());
        }

        NBTTagCompound nbt = helmet.func_77978_p();
        nbt.func_74768_a(NBT_WEAPON_CHOICE, weaponChoice);
        nbt.func_74757_a(NBT_WEAPON_CHOSEN, true);

        // Send confirmation
        String weaponName = getWeaponName(weaponChoice);
        player.func_145747_a(new TextComponentString(
                TextFormatting.GOLD + "Susanoo weapon selected: " +
                        TextFormatting.AQUA + weaponName
        ));

        // If it's not "No Weapon", send additional message
        if (weaponChoice != 0) {
            player.func_145747_a(new TextComponentString(
                    TextFormatting.GRAY + "Your weapon will manifest when you summon Complete or Perfect Susanoo."
            ));
        }
    }

    /**
     * Monitor Susanoo entity and manage weapon manifestation
     */
    private static void manageWeaponManifestation(EntityPlayer player) {
        // Any tick without a Susanoo mount strips manifested weapons. That call returns at once
        // unless the manifested flag is set.
        if (!player.func_184218_aH() || !(player.func_184187_bx() instanceof EntitySusanooBase)) {
            removeManifestatedWeapons(player);
            return;
        }

        EntitySusanooBase susanoo = (EntitySusanooBase) player.func_184187_bx();

        // Check if this is complete or perfect Susanoo
        boolean isWinged = susanoo instanceof EntitySusanooWinged.EntityCustom;
        boolean isClothed = susanoo instanceof EntitySusanooClothed.EntityCustom;

        // Only the clothed and winged forms carry weapons. Any other Susanoo form strips them.
        if (!isClothed && !isWinged) {
            removeManifestatedWeapons(player);
            return;
        }

        // Check for winged Susanoo (needs to preserve Kagutsuchi/Kamui, allow inventory weapons)
        if (isWinged) {
            ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
            // -1 means no usable choice.
            int currentChoice = -1;

            if (!helmet.func_190926_b() && isCompatibleSharingan(helmet) && hasWeaponChosen(helmet)) {
                currentChoice = getWeaponChoice(helmet);
            }

            // For perfect Susanoo, keep the managed weapons (Kagutsuchi/Kamui) or give them if missing
            if (currentChoice == 11 || currentChoice == 12) {
                // Check if player still has the weapon in inventory, if not, give a new one
                ensurePlayerHasWeaponItem(player, currentChoice);
            }

            // When winged Susanoo is active, nothing is removed or manifested
            player.getEntityData().func_74757_a(NBT_HAS_MANIFESTED_WEAPON, true); // Mark as handled
            return; // Exit early to prevent any other modifications
        }

        // Only handle weapon logic for clothed Susanoo from here on
        if (isClothed) {
            // Track Susanoo entity ID to know when to manifest new weapons
            int lastSusanooId = player.getEntityData().func_74762_e(NBT_LAST_SUSANOO_ID);
            int currentSusanooId = susanoo.func_145782_y();

            if (lastSusanooId != currentSusanooId) {
                // New Susanoo summoned
                player.getEntityData().func_74757_a(NBT_HAS_MANIFESTED_WEAPON, false);
                player.getEntityData().func_74768_a(NBT_LAST_SUSANOO_ID, currentSusanooId);
            }

            // Check if player has active compatible Sharingan
            ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
            if (helmet.func_190926_b() || !isCompatibleSharingan(helmet)) {
                return;
            }

            // Check if player has both legendary items - they get both weapons regardless of selection
            if (hasBothLegendaryItems(player) && !player.getEntityData().func_74767_n(NBT_HAS_MANIFESTED_WEAPON)) {
                manifestLegendaryWeapons(player);
                return;
            }

            // Check for normal weapon selection
            if (!hasWeaponChosen(helmet)) {
                return;
            }

            int weaponChoice = getWeaponChoice(helmet);

            // No weapon selected
            if (weaponChoice == 0) {
                return;
            }

            // Check if we've already manifested a weapon for this Susanoo
            if (player.getEntityData().func_74767_n(NBT_HAS_MANIFESTED_WEAPON)) {
                return;
            }

            // Manifest the weapon for clothed Susanoo
            manifestWeapon(player, weaponChoice, susanoo);
        }
    }

    /**
     * Remove Kagutsuchi Sword and Kamui Shuriken handed out by a winged Susanoo unless the helmet allows them
     */
    @SubscribeEvent
    public static void onEntityJoinWorld(EntityJoinWorldEvent event) {
        // Runs as each winged Susanoo joins the world and takes back the ranged items it handed
        // out, unless the helmet allows them. An empty helmet reads as no choice and no abilities.
        if (event.getWorld().field_72995_K) return;

        if (!(event.getEntity() instanceof EntitySusanooWinged.EntityCustom)) return;

        EntitySusanooWinged.EntityCustom winged = (EntitySusanooWinged.EntityCustom) event.getEntity();
        EntityLivingBase summoner = winged.getSummoner();

        if (!(summoner instanceof EntityPlayer)) return;

        EntityPlayer player = (EntityPlayer) summoner;
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);

        int weaponChoice = -1;
        if (hasWeaponChosen(helmet)) {
            weaponChoice = getWeaponChoice(helmet);
        }

        // Determine if basic Amaterasu/Kamui abilities exist on helmet
        boolean hasBasicAmaterasu = ItemDynamicSharingan.hasAmaterasuAbility(helmet);
        boolean hasBasicKamui = ItemDynamicSharingan.hasKamuiAbility(helmet);

        // Remove Kagutsuchi Sword (Ranged) unless:
        // - basic Amaterasu ability exists OR
        // - weaponChoice == 11 (intentionally assigned as weapon)
        if (!hasBasicAmaterasu && weaponChoice != 11) {
            // Removes at most one matching item, of any metadata and any NBT.
            player.field_71071_by.func_174925_a(ItemKagutsuchiSwordRanged.block, -1, 1, null);
        }

        // Remove Kamui Shuriken unless:
        // - basic Kamui ability exists OR
        // - weaponChoice == 12 (intentionally assigned as weapon)
        if (!hasBasicKamui && weaponChoice != 12) {
            player.field_71071_by.func_174925_a(ItemKamuiShuriken.block, -1, 1, null);
        }
    }

    /**
     * Check if player has Totsuka Blade anywhere in inventory
     */
    public static boolean hasTotsukaBlade(EntityPlayer player) {
        // Scans the main inventory list only. The offhand is not included.
        for (ItemStack stack : player.field_71071_by.field_70462_a) {
            if (!stack.func_190926_b() && stack.func_77973_b() == ShinobiAddonItems.TOTSUKA_BLADE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if player has Yata Mirror anywhere in inventory
     */
    public static boolean hasYataMirror(EntityPlayer player) {
        for (ItemStack stack : player.field_71071_by.field_70462_a) {
            if (!stack.func_190926_b() && stack.func_77973_b() == ShinobiAddonItems.YATA_MIRROR) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if player has both legendary items
     */
    public static boolean hasBothLegendaryItems(EntityPlayer player) {
        return hasTotsukaBlade(player) && hasYataMirror(player);
    }

    /**
     * Manifest both legendary weapons for ultimate Susanoo
     */
    private static void manifestLegendaryWeapons(EntityPlayer player) {
        // Always create fresh weapon copies for ultimate Susanoo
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

        // Place in hands
        if (player.func_184614_ca().func_190926_b()) {
            player.func_184611_a(EnumHand.MAIN_HAND, totsuka);
        }

        if (player.func_184592_cb().func_190926_b()) {
            player.func_184611_a(EnumHand.OFF_HAND, yata);
        }

        // The flag is set even when both hands were occupied and nothing was placed, so this
        // Susanoo gets no retry.
        player.getEntityData().func_74757_a(NBT_HAS_MANIFESTED_WEAPON, true);
        player.func_145747_a(new TextComponentString(
                TextFormatting.GOLD + "✦ " +
                        TextFormatting.LIGHT_PURPLE + "Totsuka Blade and Yata Mirror manifest with your Susanoo!" +
                        TextFormatting.GOLD + " ✦"
        ));
    }

    /**
     * Manifest weapon for player
     */
    private static void manifestWeapon(EntityPlayer player, int weaponChoice, EntitySusanooBase susanoo) {
        // Get the weapon item
        Item weaponItem = getWeaponItem(weaponChoice);
        // An unknown choice gives nothing and leaves the flag unset, so the check repeats every 10
        // ticks with the same result.
        if (weaponItem == null) {
            return;
        }

        // Create weapon stack with Susanoo color
        ItemStack weapon = new ItemStack(weaponItem);
        NBTTagCompound weaponNbt = new NBTTagCompound();
        weaponNbt.func_74757_a("susanoo_manifested", true);
        weaponNbt.func_74768_a("susanoo_color", getSusanooColor(susanoo));
        weapon.func_77982_d(weaponNbt);

        // Handle special cases
        switch (weaponChoice) {
            // These weapons are dual-wielded. Each hand gets its own copy, so the two hands never
            // share one stack object.
            case 1: // Kris Blades
            case 7: // Kama
            case 8: // Katanas
                // Need two weapons
                if (player.func_184614_ca().func_190926_b()) {
                    player.func_184611_a(EnumHand.MAIN_HAND, weapon.func_77946_l());
                }
                if (player.func_184592_cb().func_190926_b()) {
                    player.func_184611_a(EnumHand.OFF_HAND, weapon.func_77946_l());
                }
                break;

            case 11: // Kagutsuchi Sword (Ranged)
            case 12: // Kamui Shuriken
                if (player.func_184614_ca().func_190926_b()) {
                    player.func_184611_a(EnumHand.MAIN_HAND, weapon);
                }
                break;

            default:
                // Single weapon to main hand if empty
                if (player.func_184614_ca().func_190926_b()) {
                    player.func_184611_a(EnumHand.MAIN_HAND, weapon);
                }
                break;
        }

        // Mark as manifested
        player.getEntityData().func_74757_a(NBT_HAS_MANIFESTED_WEAPON, true);

        // Notify player
        player.func_145747_a(new TextComponentString(
                TextFormatting.LIGHT_PURPLE + "Your " + getWeaponName(weaponChoice) + " manifests with your Susanoo!"
        ));
    }

    /**
     * Check if player has the item for the given weapon choice
     */
    private static boolean playerHasWeaponItem(EntityPlayer player, int weaponChoice) {
        Item weaponItem = getWeaponItem(weaponChoice);
        if (weaponItem == null) {
            // Returning true here makes ensurePlayerHasWeaponItem a no-op for unmapped choices.
            return true; // Consider "None" weapons as always available
        }

        // Check inventory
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
     * Ensure player still has the weapon in inventory, give a new one if missing
     */
    private static void ensurePlayerHasWeaponItem(EntityPlayer player, int weaponChoice) {
        if (playerHasWeaponItem(player, weaponChoice)) {
            return; // Player already has the weapon in inventory
        }

        Item weaponItem = getWeaponItem(weaponChoice);
        if (weaponItem == null) {
            return;
        }

        // Spawn a new weapon copy and give it to player
        ItemStack weapon = new ItemStack(weaponItem);
        NBTTagCompound weaponNbt = new NBTTagCompound();
        weaponNbt.func_74757_a("susanoo_manifested", true);
        weapon.func_77982_d(weaponNbt);
        // This stack carries the susanoo_manifested tag, so removeManifestatedWeapons takes it back.
        // If the inventory and main hand are both full, nothing is given and the next 10-tick pass
        // tries again.
        if (!player.field_71071_by.func_70441_a(weapon)) {
            // If inventory is full, put in main hand
            if (player.func_184614_ca().func_190926_b()) {
                player.func_184611_a(EnumHand.MAIN_HAND, weapon);
            }
        }
    }
    /**
     * Remove all manifestated weapons from player
     */
    private static void removeManifestatedWeapons(EntityPlayer player) {
        // The flag is cleared only when something was removed. If no tagged stack is found, the
        // flag stays set and the scan repeats every 10 ticks.
        if (!player.getEntityData().func_74767_n(NBT_HAS_MANIFESTED_WEAPON)) {
            return;
        }

        // Remove from hands
        boolean removed = false;

        ItemStack mainHand = player.func_184614_ca();
        if (isManifestatedWeapon(mainHand)) {
            player.func_184611_a(EnumHand.MAIN_HAND, ItemStack.field_190927_a);
            removed = true;
        }

        ItemStack offHand = player.func_184592_cb();
        if (isManifestatedWeapon(offHand)) {
            player.func_184611_a(EnumHand.OFF_HAND, ItemStack.field_190927_a);
            removed = true;
        }

        // Also check inventory
        for (int i = 0; i < player.field_71071_by.func_70302_i_(); i++) {
            ItemStack stack = player.field_71071_by.func_70301_a(i);
            if (isManifestatedWeapon(stack)) {
                player.field_71071_by.func_70299_a(i, ItemStack.field_190927_a);
                removed = true;
            }
        }

        if (removed) {
            player.getEntityData().func_74757_a(NBT_HAS_MANIFESTED_WEAPON, false);
        }
    }

    /**
     * Check if item is a manifestated Susanoo weapon
     */
    private static boolean isManifestatedWeapon(ItemStack stack) {
        if (stack.func_190926_b()) {
            return false;
        }

        if (!stack.func_77942_o()) {
            return false;
        }

        return stack.func_77978_p().func_74767_n("susanoo_manifested");
    }

    /**
     * Get weapon item from choice ID
     */
    private static Item getWeaponItem(int weaponChoice) {
        // Ids 1 to 12 map to items. Every other value, including 0, maps to null.
        switch (weaponChoice) {
            case 1: return ShinobiAddonItems.SUSANOO_KRIS_BLADES; // Kris Blades
            case 2: return ShinobiAddonItems.SUSANOO_DRILL; // Drill
            case 3: return ShinobiAddonItems.SUSANOO_CROSSBOW; // Crossbow
            case 4: return ShinobiAddonItems.SUSANOO_CHAKRAM; // Chakram
            case 5: return ShinobiAddonItems.SUSANOO_FAN; // Fan
            case 6: return ShinobiAddonItems.SUSANOO_GREATSWORD; // Greatsword
            case 7: return ShinobiAddonItems.SUSANOO_KAMA; // Kama
            case 8: return ShinobiAddonItems.SUSANOO_KATANAS; // Katanas
            case 9: return ShinobiAddonItems.SUSANOO_SCYTHE; // Scythe
            case 10: return ShinobiAddonItems.SUSANOO_SPEAR; // Spear
            case 11: return ShinobiAddonItems.SUSANOO_KAGUTSUCHI; // Kagutsuchi Sword
            case 12: return ShinobiAddonItems.SUSANOO_KAMUI_SHURIKEN; // Kamui Shuriken
            default: return null;
        }
    }

    /**
     * Get weapon name from choice ID
     */
    private static String getWeaponName(int choice) {
        switch (choice) {
            case 1: return "Susanoo Kris Blades";
            case 2: return "Susanoo Drill";
            case 3: return "Susanoo Crossbow";
            case 4: return "Susanoo Chakram";
            case 5: return "Susanoo Fan";
            case 6: return "Susanoo Greatsword";
            case 7: return "Susanoo Kama";
            case 8: return "Susanoo Katanas";
            case 9: return "Susanoo Scythe";
            case 10: return "Susanoo Spear";
            case 11: return "Kagutsuchi Sword (Ranged)";
            case 12: return "Kamui Shuriken";
            default: return "No Weapon";
        }
    }

    /**
     * Check if player meets weapon requirements based on helmet type and abilities
     */
    public static boolean meetsWeaponRequirements(EntityPlayer player, ItemStack helmet, int weaponChoice) {
        switch (weaponChoice) {
            case 11: // Kagutsuchi Sword (Ranged)
                // Each requirement can be turned off in config, and then the weapon is always
                // allowed.
                if (!DojutsuSettingsConfig.kagutsuchiSword_requireAmaterasu) {
                    return true;
                }
                return ItemDynamicSharingan.hasAmaterasuAbility(helmet);

            case 12: // Kamui Shuriken
                if (!DojutsuSettingsConfig.kamuiShuriken_requireKamui) {
                    return true;
                }
                return ItemDynamicSharingan.hasKamuiAbility(helmet);

            // All other weapons have no special requirements
            default:
                return true;
        }
    }

    /**
     * Get message explaining requirement for specific weapons
     */
    private static String getWeaponRequirementMessage(int weaponChoice) {
        switch (weaponChoice) {
            case 11: // Kagutsuchi Sword (Ranged)
                return "Requires Amaterasu/Kagutsuchi Mangekyo ability!";

            case 12: // Kamui Shuriken
                return "Requires Kamui Mangekyo ability!";

            default:
                return "Requirements not met!";
        }
    }

    /**
     * Get Susanoo color for the weapon
     */
    private static int getSusanooColor(EntitySusanooBase susanoo) {
        try {
            return susanoo.getFlameColor();
        } catch (Exception e) {
            // Used when getFlameColor throws.
            return 0x6A329F; // Default purple
        }
    }

    /**
     * Reset weapon choice
     */
    public static void resetWeaponChoice(EntityPlayer player) {
        // The choice tags on the active helmet, two top-level entity-data keys and the active
        // helmet's shown key under PlayerPersisted are removed. Other helmets' shown keys stay.
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        if (helmet.func_77942_o()) {
            helmet.func_77978_p().func_82580_o(NBT_WEAPON_CHOICE);
            helmet.func_77978_p().func_82580_o(NBT_WEAPON_CHOSEN);
        }

        player.getEntityData().func_82580_o(NBT_WEAPON_GUI_SHOWN);
        if (!helmet.func_190926_b()) {
            NBTTagCompound persistentData = player.getEntityData().func_74775_l("PlayerPersisted");
            persistentData.func_82580_o(NBT_WEAPON_GUI_SHOWN + "_" + getHelmetIdentifier(helmet));
        }
        player.getEntityData().func_82580_o(NBT_HAS_MANIFESTED_WEAPON);

        player.func_145747_a(new TextComponentString(
                TextFormatting.YELLOW + "Susanoo weapon choice has been reset."
        ));
    }

    /**
     * Check if player has compatible Sharingan
     */
    private static boolean isCompatibleSharingan(ItemStack helmet) {
        if (helmet.func_190926_b()) {
            return false;
        }

        // Only these four helmet items accept a weapon choice.
        return helmet.func_77973_b() == ItemDynamicSharingan.helmet ||
                helmet.func_77973_b() == ItemMangekyoSharingan.helmet ||
                helmet.func_77973_b() == ItemMangekyoSharinganObito.helmet ||
                helmet.func_77973_b() == ItemMangekyoSharinganEternal.helmet;
    }
}
