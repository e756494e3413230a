/*
 * Runs the /dojutsu server command, which admins use to read and change the dojutsu state on a
 * player's active dojutsu helmet, manage custom lineages defined in config, and reload configs.
 * The execute method lowercases the first argument and hands it to one execute* handler. Each
 * handler resolves a target player, fetches the helmet through getHelmet, usually checks its item
 * with requireHelmet, then changes state through the ItemDynamic* helpers or NBT keys such as
 * custom_lineage and reports back through msg. Custom lineage IDs are looked up in
 * CustomDojutsuConfig, trying Sharingan, then Byakugan, then Ketsuryugan. Tab completion follows
 * the same routing by argument position, and the only state the class holds is its two constant
 * arrays.
 */
package com.velralio.shinobiaddon.command;

import com.velralio.shinobiaddon.config.AcidReleaseConfig;
import com.velralio.shinobiaddon.config.BlackLightningConfig;
import com.velralio.shinobiaddon.config.BlazeReleaseConfig;
import com.velralio.shinobiaddon.config.BlueFlamesConfig;
import com.velralio.shinobiaddon.config.BossSpawnConfig;
import com.velralio.shinobiaddon.config.BossStatsConfig;
import com.velralio.shinobiaddon.config.ByakuganAbilityConfig;
import com.velralio.shinobiaddon.config.CustomDojutsuConfig;
import com.velralio.shinobiaddon.config.DarkReleaseConfig;
import com.velralio.shinobiaddon.config.DojutsuSettingsConfig;
import com.velralio.shinobiaddon.config.FireJutsuConfig;
import com.velralio.shinobiaddon.config.InkReleaseConfig;
import com.velralio.shinobiaddon.config.KGConfig;
import com.velralio.shinobiaddon.config.KetsuryuganAbilityConfig;
import com.velralio.shinobiaddon.config.MSAbilityConfig;
import com.velralio.shinobiaddon.config.NinjaStatConfig;
import com.velralio.shinobiaddon.config.RinneganAbilityConfig;
import com.velralio.shinobiaddon.config.SageModeConfig;
import com.velralio.shinobiaddon.config.SteelReleaseConfig;
import com.velralio.shinobiaddon.config.SwiftReleaseConfig;
import com.velralio.shinobiaddon.config.TaijutsuConfig;
import com.velralio.shinobiaddon.config.TyphoonReleaseConfig;
import com.velralio.shinobiaddon.config.WaterJutsuConfig;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EMSAbilityRegistry;
import com.velralio.shinobiaddon.handler.texturehandlers.CustomEMSTextureHandler;
import com.velralio.shinobiaddon.handler.texturehandlers.CustomMSTextureHandler;
import com.velralio.shinobiaddon.handler.texturehandlers.CustomTenseiganTextureHandler;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicKetsuryugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.OpenCustomDojutsuGuiPacket;
import com.velralio.shinobiaddon.network.packets.SyncLineageDataPacket;
import com.velralio.shinobiaddon.system.KetsuryuganProgressionSystem;
import com.velralio.shinobiaddon.system.SharinganProgressionSystem;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;
import com.velralio.shinobiaddon.util.SharinganDebugUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.narutomod.entity.EntityBijuManager;
import net.narutomod.entity.EntityTenTails;

public class DojutsuCommand extends CommandBase {

    /**
     * Used only for first-argument tab completion. Routing happens in the switch in execute, so a
     * new subcommand must be added in both places.
     */
    private static final String[] SUBCOMMANDS = {
        "unlock", "reset", "status", "ketsuryugan", "share", "byakugan", "rinnegan", "rinnetomoe", "rinnesharingan", "reload", "custom", "gui"
    };

    /**
     * Mangekyo pattern names that unlock accepts. They appear in its usage text and its validity
     * check, and tab completion offers them for the third argument of unlock.
     */
    private static final String[] MANGEKYO_PATTERNS = {
        "itachi", "madara", "baru", "naori", "fugaku", "indra", "naka", "rai", "izuna", "nanashi", "shisui", "sasuke", "obito"
    };

    /**
     * Command name. checkPermission also passes it as the permission node for the level check.
     */
    @Override
    public String func_71517_b() { return "dojutsu"; }

    @Override
    public String func_71518_a(ICommandSender sender) { return "/dojutsu <subcommand> [args...]"; }

    /**
     * Operator level 2 is required, which matches the level checked in checkPermission.
     */
    @Override
    public int func_82362_a() { return 2; }

    /**
     * Entry point for every invocation. With no arguments it prints the full help. Otherwise the
     * subcommand is matched case-insensitively, so "STATUS" and "status" act the same, and an
     * unknown word prints an error followed by the help.
     */
    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        if (args.length < 1) {
            sendFullUsage(sender);
            return;
        }

        switch (args[0].toLowerCase()) {
            case "unlock": executeUnlock(server, sender, args); break;
            case "reset": executeReset(server, sender, args); break;
            case "status": executeStatus(server, sender, args); break;
            case "ketsuryugan": executeKetsuryugan(server, sender, args); break;
            case "share": executeShare(server, sender, args); break;
            case "byakugan": executeByakugan(server, sender, args); break;
            case "rinnegan": executeRinnegan(server, sender, args); break;
            case "rinnetomoe": executeRinneTomoe(server, sender, args); break;
            case "rinnesharingan": executeRinneSharingan(server, sender, args); break;
            case "reload": executeReload(server, sender, args); break;

              case "custom": executeCustom(server, sender, args); break;
              case "gui": executeCustomGui(server, sender); break;

            default:
                msg(sender, TextFormatting.RED, "Unknown subcommand: " + args[0]);
                sendFullUsage(sender);
        }
    }

    // ==================== HELPERS ====================

    private void msg(ICommandSender sender, TextFormatting color, String text) {
        // The colour's formatting code is prefixed to the text, so a whole message always shows in
        // one starting colour unless the text carries codes of its own.
        sender.func_145747_a(new TextComponentString(color + text));
    }

    /**
     * Every handler reads the helmet through this single method, so all subcommands act on
     * whatever stack DojutsuSlotHelper reports as the active dojutsu helmet.
     */
    private ItemStack getHelmet(EntityPlayer player) {
        return DojutsuSlotHelper.getActiveDojutsuHelmet(player);
    }

    /**
     * Compares the item of the active helmet with the expected dojutsu item. On a mismatch it
     * tells the sender which player lacks which helmet and returns false, and callers then return
     * at once without touching the stack.
     */
    private boolean requireHelmet(ICommandSender sender, EntityPlayer player, Item expected, String name) {
        if (getHelmet(player).func_77973_b() != expected) {
            msg(sender, TextFormatting.RED, player.func_70005_c_() + " is not wearing " + name + "!");
            return false;
        }
        return true;
    }

    /**
     * Returns the player named at args[idx] when that argument exists, using the base class
     * lookup, which throws a CommandException if no player matches. Without the argument the
     * sending player is the target, and a non-player sender such as the console gets a
     * CommandException. Passing idx equal to args.length therefore always falls back to the
     * sender.
     */
    private EntityPlayer getTarget(MinecraftServer server, ICommandSender sender, String[] args, int idx) throws CommandException {
        if (args.length > idx) return func_184888_a(server, sender, args[idx]);
        if (sender instanceof EntityPlayer) return (EntityPlayer) sender;
        throw new CommandException("Console must specify player");
    }
    /**
     * Returns null or empty input unchanged. Otherwise the first letter is uppercased and the rest
     * lowercased, so "itachi" and "ITACHI" both become "Itachi".
     */
    private String capitalize(String str) {
    if (str == null || str.isEmpty()) return str;
        return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
    }
    /**
     * Reloads every config and texture or ability cache in a fixed order, reports the lineage
     * counts, then pushes the new lineage data to clients. CustomDojutsuConfig is reloaded first
     * so the counts and the sync packets read fresh data.
     */
    private void executeReload(MinecraftServer server, ICommandSender sender, String[] args) {
    msg(sender, TextFormatting.YELLOW, "Reloading dojutsu configs...");
    
    // If any step throws, the remaining reload calls and the client sync are skipped, the error
    // text goes to the sender, and the stack trace is printed.
    try {
        // Reload all configs
        CustomDojutsuConfig.reload();
        KGConfig.reload(); 
        DojutsuSettingsConfig.reload();
        BlackLightningConfig.reload();
        BlazeReleaseConfig.reload();
        DarkReleaseConfig.reload();
        SteelReleaseConfig.reload();
        SwiftReleaseConfig.reload();
        TyphoonReleaseConfig.reload();
        WaterJutsuConfig.reload();
        FireJutsuConfig.reload();
        CustomMSTextureHandler.refreshPatternCache(); // ← Clears MS pattern cache
        CustomEMSTextureHandler.reloadPatterns(); // ← Reloads EMS pattern from config
        CustomTenseiganTextureHandler.reloadPatterns();
        // The EMS ability registry is rebuilt right after the EMS texture patterns are reloaded.
        EMSAbilityRegistry.init();
        KetsuryuganAbilityConfig.reload();
        ByakuganAbilityConfig.reload();
        MSAbilityConfig.reload();
        RinneganAbilityConfig.reload();
        BossSpawnConfig.reload();
        NinjaStatConfig.reload();
        TaijutsuConfig.reload();
        AcidReleaseConfig.reload();
        BlueFlamesConfig.reload();
        BossStatsConfig.reload();
        InkReleaseConfig.reload();
        SageModeConfig.reload();
        // Get counts for feedback
        int sharinganCount = CustomDojutsuConfig.getSharinganLineageCount();
        int byakuganCount = CustomDojutsuConfig.getByakuganLineageCount();
        int ketsuryuganCount = CustomDojutsuConfig.getKetsuryuganLineageCount();
        
        msg(sender, TextFormatting.GREEN, "✓ ALl Configs reloaded successfully!");
        msg(sender, TextFormatting.GRAY, "  Sharingan Lineages: " + sharinganCount);
        msg(sender, TextFormatting.GRAY, "  Byakugan Lineages: " + byakuganCount);
        msg(sender, TextFormatting.GRAY, "  Ketsuryugan Lineages: " + ketsuryuganCount);
        
        // Sync lineage data to all online players
        for (EntityPlayerMP online : server.func_184103_al().func_181057_v()) {
            // A separate packet is built from the current config for each online player. Players
            // who join later get nothing from this loop.
            JutsuPacketHandler.INSTANCE.sendTo(SyncLineageDataPacket.fromConfig(), online);
        }
        msg(sender, TextFormatting.GRAY, "  Synced to " + server.func_184103_al().func_72394_k() + " player(s).");
        
    } catch (Exception e) {
        msg(sender, TextFormatting.RED, "✗ Failed to reload config: " + e.getMessage());
        e.printStackTrace();
    }
}

  /**
   * Asks the sender's client to open the lineage manager GUI, sending it a packet filled from the
   * current config. Only server-side players can receive the packet, so other senders are refused.
   */
  private void executeCustomGui(MinecraftServer server, ICommandSender sender) {
    if (!(sender instanceof EntityPlayerMP)) {
        msg(sender, TextFormatting.RED, "This command must be run by a player.");
        return;
    }

    EntityPlayerMP player = (EntityPlayerMP) sender;
	// Only allow singleplayer and admins (op level 2)
    boolean isSinglePlayer = server.func_71264_H(); 
    boolean isAdmin = player.func_70003_b(2, "dojutsu.custom.gui");
    if (!isSinglePlayer && !isAdmin) {
        msg(sender, TextFormatting.RED, "You don't have permission to use this command.");
        return;
    }

    JutsuPacketHandler.INSTANCE.sendTo(OpenCustomDojutsuGuiPacket.fromConfig(), player);
}

    // ==================== CUSTOM LINEAGES ====================
    
  
private void executeCustom(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
    if (args.length < 2) {
        msg(sender, TextFormatting.GOLD, "=== Custom Dojutsu Commands ===");
        msg(sender, TextFormatting.WHITE, "/dojutsu custom list [sharingan|byakugan|ketsuryugan]");
        msg(sender, TextFormatting.WHITE, "/dojutsu custom info <lineage_id>");
        msg(sender, TextFormatting.WHITE, "/dojutsu custom assign <player> <lineage_id>");
        msg(sender, TextFormatting.WHITE, "/dojutsu custom remove <player>");
         msg(sender, TextFormatting.WHITE, "/dojutsu custom available <player>");
        msg(sender, TextFormatting.GRAY, "Manage custom textures and abilities from config");
        msg(sender, TextFormatting.WHITE, "/dojutsu custom wipe <player>");
        return;
    }

    // Matching is case-insensitive. The player and lineage arguments after it are passed on
    // exactly as typed.
    String action = args[1].toLowerCase();

    switch (action) {
        case "list":
            executeCustomList(sender, args);
            break;
        case "info":
            if (args.length < 3) {
                msg(sender, TextFormatting.RED, "Usage: /dojutsu custom info <lineage_id>");
                return;
            }
            executeCustomInfo(sender, args[2]);
            break;
        case "assign":
            if (args.length < 4) {
                msg(sender, TextFormatting.RED, "Usage: /dojutsu custom assign <player> <lineage_id>");
                return;
            }
            executeCustomAssign(server, sender, args[2], args[3]);
            break;
        case "remove":
            if (args.length < 3) {
                msg(sender, TextFormatting.RED, "Usage: /dojutsu custom remove <player>");
                return;
            }
            executeCustomRemove(server, sender, args[2]);
            break;
        case "available":
            if (args.length < 3) {
                msg(sender, TextFormatting.RED, "Usage: /dojutsu custom available <player>");
                return;
            }
            executeCustomAvailable(server, sender, args[2]);
            break;
        case "wipe":
            if (args.length < 3) {
                msg(sender, TextFormatting.RED, "Usage: /dojutsu custom wipe <player>");
                return;
            }
            executeCustomWipe(server, sender, args[2]);
            break;
        default:
            msg(sender, TextFormatting.RED, "Unknown action: " + action);
            msg(sender, TextFormatting.GRAY, "Use: list, info, assign, remove, available");
            break;
    }
}
/**
 * Prints every configured lineage, grouped by dojutsu type, optionally filtered by type. A filter
 * that matches none of "sharingan", "byakugan" or "ketsuryugan" skips all three blocks and ends in
 * the "No custom lineages found" hint.
 */
private void executeCustomList(ICommandSender sender, String[] args) {
    String filter = (args.length >= 3) ? args[2].toLowerCase() : "all";
    
    msg(sender, TextFormatting.GOLD, "=== Custom Dojutsu Lineages ===");
    
    // Set only when a block that passes the filter has at least one lineage. An empty config, or a
    // filter naming a type with no entries, prints the hint instead.
    boolean foundAny = false;
    
    // Sharingan
    if (filter.equals("all") || filter.equals("sharingan")) {
        Map<String, CustomDojutsuConfig.SharinganLineage> sharingan = CustomDojutsuConfig.getAllSharinganLineages();
        
        if (!sharingan.isEmpty()) {
            foundAny = true;
            msg(sender, TextFormatting.DARK_RED, "Sharingan (" + sharingan.size() + "):");
            for (Map.Entry<String, CustomDojutsuConfig.SharinganLineage> entry : sharingan.entrySet()) {
                // A lineage is shown as Public when allow_others is true, meaning anyone may be
                // assigned it. Otherwise it is Private and limited to the UUIDs that the lineage
                // allows.
                String lock = entry.getValue().allow_others ? TextFormatting.GREEN + "[Public]" : TextFormatting.RED + "[Private]";
                msg(sender, TextFormatting.WHITE, "  " + lock + " " + entry.getKey() + " - " + entry.getValue().getDisplayName());
            }
        }
    }
    
    // Byakugan
    if (filter.equals("all") || filter.equals("byakugan")) {
        Map<String, CustomDojutsuConfig.ByakuganLineage> byakugan = CustomDojutsuConfig.getAllByakuganLineages();
        
        if (!byakugan.isEmpty()) {
            foundAny = true;
            msg(sender, TextFormatting.AQUA, "Byakugan (" + byakugan.size() + "):");
            for (Map.Entry<String, CustomDojutsuConfig.ByakuganLineage> entry : byakugan.entrySet()) {
                String lock = entry.getValue().allow_others ? TextFormatting.GREEN + "[Public]" : TextFormatting.RED + "[Private]";
                msg(sender, TextFormatting.WHITE, "  " + lock + " " + entry.getKey() + " - " + entry.getValue().getDisplayName());
            }
        }
    }
    
    // Ketsuryugan
    if (filter.equals("all") || filter.equals("ketsuryugan")) {
        Map<String, CustomDojutsuConfig.KetsuryuganLineage> ketsuryugan = CustomDojutsuConfig.getAllKetsuryuganLineages();
        
        if (!ketsuryugan.isEmpty()) {
            foundAny = true;
            msg(sender, TextFormatting.DARK_RED, "Ketsuryugan (" + ketsuryugan.size() + "):");
            for (Map.Entry<String, CustomDojutsuConfig.KetsuryuganLineage> entry : ketsuryugan.entrySet()) {
                String lock = entry.getValue().allow_others ? TextFormatting.GREEN + "[Public]" : TextFormatting.RED + "[Private]";
                msg(sender, TextFormatting.WHITE, "  " + lock + " " + entry.getKey() + " - " + entry.getValue().getDisplayName());
            }
        }
    }
    
    if (!foundAny) {
        msg(sender, TextFormatting.GRAY, "No custom lineages found.");
        msg(sender, TextFormatting.GRAY, "Add them in config/dynamicdojutsu/custom_dojutsu.json");
    }
}

/**
 * Strips the three custom NBT keys (lineage, Tenseigan pattern, EMS pattern) from the active
 * helmet, whatever dojutsu item it is. wiped counts how many keys were present, from 0 to 3, and
 * that count picks the reply.
 */
private void executeCustomWipe(MinecraftServer server, ICommandSender sender, String playerName) throws CommandException {
    EntityPlayer target = func_184888_a(server, sender, playerName);
    ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(target);

    // An empty stack, or a stack with no NBT compound at all, is reported and left alone. Past
    // this point getTagCompound cannot return null.
    if (helmet.func_190926_b() || !helmet.func_77942_o()) {
        msg(sender, TextFormatting.YELLOW, target.func_70005_c_() + " has no helmet equipped or no tags to wipe.");
        return;
    }

    NBTTagCompound nbt = helmet.func_77978_p();
    int wiped = 0;
    if (nbt.func_74764_b("custom_lineage")) { nbt.func_82580_o("custom_lineage"); wiped++; }
    if (nbt.func_74764_b("custom_tenseigan_pattern")) { nbt.func_82580_o("custom_tenseigan_pattern"); wiped++; }
    if (nbt.func_74764_b("custom_ems_pattern")) { nbt.func_82580_o("custom_ems_pattern"); wiped++; }

    if (wiped == 0) {
        msg(sender, TextFormatting.YELLOW, target.func_70005_c_() + "'s helmet had no custom lineage tags to wipe.");
    } else {
        msg(sender, TextFormatting.GREEN, "Wiped " + wiped + " custom lineage tag(s) from " + target.func_70005_c_() + "'s helmet.");
        // The target's inventory container is asked to send its changed slots only when something
        // was removed and the target is a server player, so the client sees the edited stack.
        if (target instanceof EntityPlayerMP) ((EntityPlayerMP) target).field_71069_bz.func_75142_b();
    }
}

/**
 * Shows the config details of one lineage ID. Sharingan is tried first, then Byakugan, then
 * Ketsuryugan, and the first match returns. If the same ID exists under two types, only the
 * earlier type is ever shown here.
 */
private void executeCustomInfo(ICommandSender sender, String lineageId) {
    
    // Check Sharingan
    CustomDojutsuConfig.SharinganLineage sharingan = CustomDojutsuConfig.getSharinganLineage(lineageId);
    if (sharingan != null) {
        msg(sender, TextFormatting.DARK_RED, "=== " + sharingan.getDisplayName() + " (Sharingan) ===");
        msg(sender, TextFormatting.GRAY, "ID: " + lineageId);
        if (sharingan.description != null) {
            msg(sender, TextFormatting.GRAY, "Description: " + sharingan.description);
        }
        msg(sender, TextFormatting.WHITE, "Public: " + (sharingan.allow_others ? TextFormatting.GREEN + "Yes" : TextFormatting.RED + "No"));
        
        // MS abilities are listed only when the lineage also has an MS texture. The EMS block
        // below follows the same rule.
        if (sharingan.hasMSTexture()) {
            msg(sender, TextFormatting.RED, "MS Texture: " + sharingan.ms_texture);
            if (sharingan.ms_abilities != null && !sharingan.ms_abilities.isEmpty()) {
                msg(sender, TextFormatting.RED, "MS Abilities: " + String.join(", ", sharingan.ms_abilities));
            }
        }
        
        if (sharingan.hasEMSTexture()) {
            msg(sender, TextFormatting.LIGHT_PURPLE, "EMS Texture: " + sharingan.ems_texture);
            if (sharingan.ems_abilities != null && !sharingan.ems_abilities.isEmpty()) {
                msg(sender, TextFormatting.LIGHT_PURPLE, "EMS Abilities: " + String.join(", ", sharingan.ems_abilities));
            }
        }
        
        // Show Rinnegan info
        if (sharingan.hasRinneganTexture()) {
            msg(sender, TextFormatting.LIGHT_PURPLE, "Rinnegan Texture: " + sharingan.rinnegan_texture);
        }
        // Always printed for a Sharingan lineage, even when no Rinnegan texture is set.
        msg(sender, TextFormatting.WHITE, "Can Evolve to Rinnegan: " + (sharingan.can_evolve_to_rinnegan ? "Yes" : "No"));
        
        // Show Susanoo color
        if (sharingan.susanoo_color != null) {
            msg(sender, TextFormatting.WHITE, "Susanoo Color: " + sharingan.susanoo_color);
        }
        return;
    }
    
    // Check Byakugan
    CustomDojutsuConfig.ByakuganLineage byakugan = CustomDojutsuConfig.getByakuganLineage(lineageId);
    if (byakugan != null) {
        msg(sender, TextFormatting.AQUA, "=== " + byakugan.getDisplayName() + " (Byakugan) ===");
        msg(sender, TextFormatting.GRAY, "ID: " + lineageId);
        if (byakugan.description != null) {
            msg(sender, TextFormatting.GRAY, "Description: " + byakugan.description);
        }
        msg(sender, TextFormatting.WHITE, "Public: " + (byakugan.allow_others ? TextFormatting.GREEN + "Yes" : TextFormatting.RED + "No"));
        
        if (byakugan.hasTenseiganTexture()) {
            msg(sender, TextFormatting.AQUA, "Tenseigan Texture: " + byakugan.tenseigan_texture);
        }
        if (byakugan.hasTCMTexture()) {
            msg(sender, TextFormatting.GOLD, "TCM Texture: " + byakugan.tcm_texture);
        }
        return;
    }
    
    // Check Ketsuryugan
    CustomDojutsuConfig.KetsuryuganLineage ketsuryugan = CustomDojutsuConfig.getKetsuryuganLineage(lineageId);
    if (ketsuryugan != null) {
        msg(sender, TextFormatting.DARK_RED, "=== " + ketsuryugan.getDisplayName() + " (Ketsuryugan) ===");
        msg(sender, TextFormatting.GRAY, "ID: " + lineageId);
        if (ketsuryugan.description != null) {
            msg(sender, TextFormatting.GRAY, "Description: " + ketsuryugan.description);
        }
        msg(sender, TextFormatting.WHITE, "Public: " + (ketsuryugan.allow_others ? TextFormatting.GREEN + "Yes" : TextFormatting.RED + "No"));
        
        if (ketsuryugan.hasTexture()) {
            msg(sender, TextFormatting.DARK_RED, "Texture: " + ketsuryugan.ketsuryugan_texture);
        }
        if (ketsuryugan.abilities != null && !ketsuryugan.abilities.isEmpty()) {
            msg(sender, TextFormatting.DARK_RED, "Abilities: " + String.join(", ", ketsuryugan.abilities));
        }
        return;
    }
    
    msg(sender, TextFormatting.RED, "Lineage not found: " + lineageId);
}

/**
 * Writes a custom lineage ID onto the target's helmet. The ID is looked up by type in the same
 * Sharingan, Byakugan, Ketsuryugan order as info. For the matching type, access is checked first,
 * then the helmet item must match that type, and only then is the NBT written.
 */
private void executeCustomAssign(MinecraftServer server, ICommandSender sender, String playerName, String lineageId) throws CommandException {
    EntityPlayer target = func_184888_a(server, sender, playerName);
    ItemStack helmet = getHelmet(target);
    // The UUID string is what each lineage's isPlayerAllowed check receives.
    String playerUUID = target.func_110124_au().toString();
    
    // Try Sharingan
    CustomDojutsuConfig.SharinganLineage sharingan = CustomDojutsuConfig.getSharinganLineage(lineageId);
    if (sharingan != null) {
        // allow_others set to true skips the UUID check completely. A private lineage needs the
        // target's UUID in its allowed list.
        if (!sharingan.allow_others && !sharingan.isPlayerAllowed(playerUUID)) {
            msg(sender, TextFormatting.RED, target.func_70005_c_() + " is not allowed to use lineage: " + lineageId);
            msg(sender, TextFormatting.GRAY, "Add their UUID to the lineage or set allow_others: true");
            return;
        }
        
        if (helmet.func_77973_b() != ItemDynamicSharingan.helmet) {
            msg(sender, TextFormatting.RED, target.func_70005_c_() + " is not wearing Dynamic Sharingan!");
            return;
        }
        
        NBTTagCompound nbt = helmet.func_77978_p();
        // Assigning works on a helmet with no tag yet: a new compound is created and set on the
        // stack. For a stack that already has a tag, setting the same compound again is harmless.
        if (nbt == null) nbt = new NBTTagCompound();
        // Stored lowercase, so "Uchiha_X" and "uchiha_x" give the same stored value. Reads
        // elsewhere use the stored string as written here.
        nbt.func_74778_a("custom_lineage", lineageId.toLowerCase());
        helmet.func_77982_d(nbt);
        
        msg(sender, TextFormatting.GREEN, "✓ Assigned '" + sharingan.getDisplayName() + "' to " + target.func_70005_c_());
        // Both the sender and the target are told. When the admin targets themselves, they get
        // both messages.
        msg(target, TextFormatting.DARK_RED, "Custom Sharingan lineage assigned: " + sharingan.getDisplayName());
        return;
    }
    
    // Try Byakugan
    CustomDojutsuConfig.ByakuganLineage byakugan = CustomDojutsuConfig.getByakuganLineage(lineageId);
    if (byakugan != null) {
        if (!byakugan.allow_others && !byakugan.isPlayerAllowed(playerUUID)) {
            msg(sender, TextFormatting.RED, target.func_70005_c_() + " is not allowed to use lineage: " + lineageId);
            msg(sender, TextFormatting.GRAY, "Add their UUID to the lineage or set allow_others: true");
            return;
        }
        
        if (helmet.func_77973_b() != ItemDynamicByakugan.helmet) {
            msg(sender, TextFormatting.RED, target.func_70005_c_() + " is not wearing Dynamic Byakugan!");
            return;
        }
        
        NBTTagCompound nbt = helmet.func_77978_p();
        if (nbt == null) nbt = new NBTTagCompound();
        nbt.func_74778_a("custom_lineage", lineageId.toLowerCase());
        helmet.func_77982_d(nbt);
        
        msg(sender, TextFormatting.GREEN, "✓ Assigned '" + byakugan.getDisplayName() + "' to " + target.func_70005_c_());
        msg(target, TextFormatting.AQUA, "Custom Byakugan lineage assigned: " + byakugan.getDisplayName());
        return;
    }
    
    // Try Ketsuryugan
    CustomDojutsuConfig.KetsuryuganLineage ketsuryugan = CustomDojutsuConfig.getKetsuryuganLineage(lineageId);
    if (ketsuryugan != null) {
        if (!ketsuryugan.allow_others && !ketsuryugan.isPlayerAllowed(playerUUID)) {
            msg(sender, TextFormatting.RED, target.func_70005_c_() + " is not allowed to use lineage: " + lineageId);
            msg(sender, TextFormatting.GRAY, "Add their UUID to the lineage or set allow_others: true");
            return;
        }
        
        if (helmet.func_77973_b() != ItemDynamicKetsuryugan.helmet) {
            msg(sender, TextFormatting.RED, target.func_70005_c_() + " is not wearing Dynamic Ketsuryugan!");
            return;
        }
        
        NBTTagCompound nbt = helmet.func_77978_p();
        if (nbt == null) nbt = new NBTTagCompound();
        nbt.func_74778_a("custom_lineage", lineageId.toLowerCase());
        helmet.func_77982_d(nbt);
        
        msg(sender, TextFormatting.GREEN, "✓ Assigned '" + ketsuryugan.getDisplayName() + "' to " + target.func_70005_c_());
        msg(target, TextFormatting.DARK_RED, "Custom Ketsuryugan lineage assigned: " + ketsuryugan.getDisplayName());
        return;
    }
    
    msg(sender, TextFormatting.RED, "Lineage not found: " + lineageId);
    msg(sender, TextFormatting.GRAY, "Use /dojutsu custom list to see available lineages");
}

/**
 * Clears the lineage assignment from the active helmet of any dojutsu type. It runs only when
 * custom_lineage is present, so stray pattern keys on a helmet without a lineage are left for wipe
 * to handle.
 */
private void executeCustomRemove(MinecraftServer server, ICommandSender sender, String playerName) throws CommandException {
    EntityPlayer target = func_184888_a(server, sender, playerName);
    ItemStack helmet = getHelmet(target);
    
    if (helmet.func_190926_b()) {
        msg(sender, TextFormatting.RED, target.func_70005_c_() + " is not wearing a helmet!");
        return;
    }
    
    NBTTagCompound nbt = helmet.func_77978_p();
    if (nbt != null && nbt.func_74764_b("custom_lineage")) {
        String oldLineage = nbt.func_74779_i("custom_lineage");
        // The lineage key is removed together with the EMS and Tenseigan pattern keys. Removing a
        // key that is absent does nothing, so one call order covers all helmet types.
        nbt.func_82580_o("custom_lineage");
        nbt.func_82580_o("custom_ems_pattern");  // ← Clear EMS tag
        nbt.func_82580_o("custom_tenseigan_pattern");
        // The old ID is read before removal so the reply can name it.
        msg(sender, TextFormatting.GREEN, "✓ Removed custom lineage '" + oldLineage + "' from " + target.func_70005_c_());
        msg(target, TextFormatting.YELLOW, "Custom lineage removed");
    } else {
        msg(sender, TextFormatting.YELLOW, target.func_70005_c_() + " has no custom lineage assigned.");
    }
}

/**
 * Lists the lineages the target may be assigned. The player-specific blocks come first, then a
 * public block with the Sharingan and Byakugan lineages that are open to everyone and not already
 * listed above for this player.
 */
private void executeCustomAvailable(MinecraftServer server, ICommandSender sender, String playerName) throws CommandException {
    EntityPlayer target = func_184888_a(server, sender, playerName);
    String playerUUID = target.func_110124_au().toString();
    
    msg(sender, TextFormatting.GOLD, "=== Lineages Available to " + target.func_70005_c_() + " ===");
    
    boolean foundAny = false;
    
    // Sharingan lineages allowed
    Map<String, CustomDojutsuConfig.SharinganLineage> sharingan = CustomDojutsuConfig.getSharinganLineagesForPlayer(playerUUID);
    if (!sharingan.isEmpty()) {
        foundAny = true;
        msg(sender, TextFormatting.DARK_RED, "Sharingan:");
        for (Map.Entry<String, CustomDojutsuConfig.SharinganLineage> entry : sharingan.entrySet()) {
            msg(sender, TextFormatting.WHITE, "  " + entry.getKey() + " - " + entry.getValue().getDisplayName());
        }
    }
    
    // Byakugan lineages allowed
    Map<String, CustomDojutsuConfig.ByakuganLineage> byakugan = CustomDojutsuConfig.getByakuganLineagesForPlayer(playerUUID);
    if (!byakugan.isEmpty()) {
        foundAny = true;
        msg(sender, TextFormatting.AQUA, "Byakugan:");
        for (Map.Entry<String, CustomDojutsuConfig.ByakuganLineage> entry : byakugan.entrySet()) {
            msg(sender, TextFormatting.WHITE, "  " + entry.getKey() + " - " + entry.getValue().getDisplayName());
        }
    }
    
    // Ketsuryugan lineages allowed
    Map<String, CustomDojutsuConfig.KetsuryuganLineage> ketsuryugan = new LinkedHashMap<>();
    for (Map.Entry<String, CustomDojutsuConfig.KetsuryuganLineage> entry : CustomDojutsuConfig.getAllKetsuryuganLineages().entrySet()) {
        if (entry.getValue().isPlayerAllowed(playerUUID)) ketsuryugan.put(entry.getKey(), entry.getValue());
    }
    if (!ketsuryugan.isEmpty()) {
        foundAny = true;
        msg(sender, TextFormatting.DARK_RED, "Ketsuryugan:");
        for (Map.Entry<String, CustomDojutsuConfig.KetsuryuganLineage> entry : ketsuryugan.entrySet()) {
            msg(sender, TextFormatting.WHITE, "  " + entry.getKey() + " - " + entry.getValue().getDisplayName());
        }
    }
    
    // Public lineages
    msg(sender, TextFormatting.GREEN, "Public (anyone can use):");
    boolean foundPublic = false;
    for (Map.Entry<String, CustomDojutsuConfig.SharinganLineage> entry : CustomDojutsuConfig.getAllSharinganLineages().entrySet()) {
        // Skipping keys already in the player's own map stops a lineage from appearing twice when
        // it is both public and lists this player.
        if (entry.getValue().allow_others && !sharingan.containsKey(entry.getKey())) {
            foundPublic = true;
            msg(sender, TextFormatting.WHITE, "  " + entry.getKey() + " - " + entry.getValue().getDisplayName() + " (Sharingan)");
        }
    }
    for (Map.Entry<String, CustomDojutsuConfig.ByakuganLineage> entry : CustomDojutsuConfig.getAllByakuganLineages().entrySet()) {
        if (entry.getValue().allow_others && !byakugan.containsKey(entry.getKey())) {
            foundPublic = true;
            msg(sender, TextFormatting.WHITE, "  " + entry.getKey() + " - " + entry.getValue().getDisplayName() + " (Byakugan)");
        }
    }
    
    // The "none available" hint is shown only when both the per-player section and the public
    // section came out empty.
    if (!foundAny && !foundPublic) {
        msg(sender, TextFormatting.GRAY, "No custom lineages available for this player.");
        msg(sender, TextFormatting.GRAY, "Add their UUID to a lineage in custom_dojutsu.json");
    }
}




    /**
     * Manages the full-Rinnegan path on a Dynamic Sharingan helmet. The action is args[1] and the
     * optional player is args[2], with the sender used when no player is given. The helmet type is
     * checked before the action is read, so even an unknown action needs the right helmet.
     */
    private void executeRinnegan(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
    if (args.length < 2) {
        msg(sender, TextFormatting.LIGHT_PURPLE, "Rinnegan: awaken|remove|status [player]");
        msg(sender, TextFormatting.GRAY, "  awaken - Evolve to full Rinnegan (both eyes)");
        msg(sender, TextFormatting.GRAY, "  This is a permanent choice vs Rinne-Tomoe!");
        return;
    }

    EntityPlayer target = getTarget(server, sender, args, 2);
    ItemStack helmet = getHelmet(target);

    if (!requireHelmet(sender, target, ItemDynamicSharingan.helmet, "Dynamic Sharingan")) return;

    switch (args[1].toLowerCase()) {
        case "awaken":
            // The "already evolved" check comes before the EMS requirement. A helmet on the
            // Rinne-Tomoe path is refused here and pointed to remove, which clears both path
            // flags.
            if (ItemDynamicSharingan.isRinneganUnlocked(helmet)) {
                // Check which path was chosen
                if (ItemDynamicSharingan.isRinneTomoe(helmet)) {
                    msg(sender, TextFormatting.RED, target.func_70005_c_() + " already evolved to Rinne-Tomoe!");
                    msg(sender, TextFormatting.GRAY, "Cannot change evolution path. Use /dojutsu rinnegan remove first.");
                } else {
                    msg(sender, TextFormatting.YELLOW, target.func_70005_c_() + " already has Rinnegan!");
                }
                return;
            }
            if (!ItemDynamicSharingan.hasEternalMangekyo(helmet)) {
                msg(sender, TextFormatting.RED, "Must have Eternal Mangekyo first! Use /dojutsu awaken-ems");
                return;
            }

            // Unlock full Rinnegan for BOTH eyes
            ItemDynamicSharingan.unlockRinnegan(helmet, false);
            ItemDynamicSharingan.setSharinganForm(helmet, ItemDynamicSharingan.FORM_RINNEGAN);
            msg(sender, TextFormatting.GREEN, "Evolved to Rinnegan for " + target.func_70005_c_());
            msg(target, TextFormatting.LIGHT_PURPLE, TextFormatting.BOLD + "RINNEGAN AWAKENED!");
            msg(target, TextFormatting.GRAY, "Both eyes have evolved to Rinnegan.");
            break;

        case "remove":
            if (!ItemDynamicSharingan.isRinneganUnlocked(helmet)) {
                msg(sender, TextFormatting.YELLOW, target.func_70005_c_() + " doesn't have Rinnegan!");
                return;
            }

            // Remove Rinnegan evolution - revert to EMS
            NBTTagCompound nbt = helmet.func_77978_p();
            if (nbt != null) {
                nbt.func_74757_a("rinnegan_unlocked", false);
                nbt.func_74757_a("is_rinne_tomoe", false);
                nbt.func_74768_a("max_form", ItemDynamicSharingan.FORM_MANGEKYO);
            }

            // Reset to EMS form (form 3)
            ItemDynamicSharingan.setSharinganForm(helmet, ItemDynamicSharingan.FORM_ETERNAL_MANGEKYO);

            msg(sender, TextFormatting.YELLOW, "Removed Rinnegan evolution from " + target.func_70005_c_());
            msg(sender, TextFormatting.GRAY, "Reverted to EMS. Can now choose a different evolution path.");
            break;

        case "status":
            boolean hasRinnegan = ItemDynamicSharingan.isRinneganUnlocked(helmet);
            boolean isRinneTomoe = ItemDynamicSharingan.isRinneTomoe(helmet);
            // The pattern is read for every status call but appears only in the Rinne-Tomoe line.
            String pattern = ItemDynamicSharingan.getMangekyoType(helmet);

            msg(sender, TextFormatting.LIGHT_PURPLE, "=== " + target.func_70005_c_() + "'s Rinnegan Status ===");

            if (hasRinnegan) {
                if (isRinneTomoe) {
                    msg(sender, TextFormatting.WHITE, "Evolution: " + TextFormatting.LIGHT_PURPLE + "Rinne-Tomoe");
                    msg(sender, TextFormatting.GRAY, "One Rinnegan + One " + capitalize(pattern) + " EMS");
                } else {
                    msg(sender, TextFormatting.WHITE, "Evolution: " + TextFormatting.LIGHT_PURPLE + "Full Rinnegan");
                    msg(sender, TextFormatting.GRAY, "Both eyes Rinnegan - Full Six Paths powers");
                }
                msg(sender, TextFormatting.DARK_GRAY, "Use /dojutsu rinnegan remove to reset evolution");
            } else {
                msg(sender, TextFormatting.GRAY, "Evolution: Not yet awakened");
                // For a helmet without Rinnegan, the hint shows the next missing step: EMS first,
                // then MS, then the starting point.
                if (ItemDynamicSharingan.hasEternalMangekyo(helmet)) {
                    msg(sender, TextFormatting.YELLOW, "EMS unlocked - Eligible for evolution!");
                    msg(sender, TextFormatting.GRAY, "Choose: /dojutsu rinnegan awaken OR /dojutsu rinnetomoe awaken");
                } else if (ItemDynamicSharingan.hasMangekyoUnlocked(helmet)) {
                    msg(sender, TextFormatting.RED, "MS unlocked - Need EMS first");
                } else {
                    msg(sender, TextFormatting.RED, "No Mangekyo - Need MS → EMS → Rinnegan");
                }
            }
            break;

        default:
            msg(sender, TextFormatting.RED, "Unknown action. Use: awaken|remove|status");
    }
}

// Separate command for Rinne-Tomoe (choose one path)
private void executeRinneTomoe(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
    // Rinne-Tomoe path: one Rinnegan and one EMS eye. It shares the argument layout, helmet check
    // and refusal rules of executeRinnegan, with the two paths excluding each other until rinnegan
    // remove resets them.
    if (args.length < 2) {
        msg(sender, TextFormatting.LIGHT_PURPLE, "Rinne-Tomoe: awaken|status [player]");
        msg(sender, TextFormatting.GRAY, "  awaken - Evolve to Rinne-Tomoe (one Rinnegan + one EMS)");
        return;
    }

    EntityPlayer target = getTarget(server, sender, args, 2);
    ItemStack helmet = getHelmet(target);

    if (!requireHelmet(sender, target, ItemDynamicSharingan.helmet, "Dynamic Sharingan")) return;

    switch (args[1].toLowerCase()) {
        case "awaken":
            if (ItemDynamicSharingan.isRinneganUnlocked(helmet)) {
                if (ItemDynamicSharingan.isRinneTomoe(helmet)) {
                    msg(sender, TextFormatting.YELLOW, target.func_70005_c_() + " already has Rinne-Tomoe!");
                } else {
                    msg(sender, TextFormatting.RED, target.func_70005_c_() + " already evolved to full Rinnegan!");
                    msg(sender, TextFormatting.GRAY, "Cannot change evolution path. Use /dojutsu rinnegan remove first.");
                }
                return;
            }
            if (!ItemDynamicSharingan.hasEternalMangekyo(helmet)) {
                msg(sender, TextFormatting.RED, "Must have Eternal Mangekyo first! Use /dojutsu awaken-ems");
                return;
            }

            // Unlock Rinne-Tomoe (one Rinnegan + one EMS)
            ItemDynamicSharingan.unlockRinnegan(helmet, true); // isRinneTomoe = true
            ItemDynamicSharingan.setSharinganForm(helmet, ItemDynamicSharingan.FORM_RINNE_TOMOE);

            String pattern = ItemDynamicSharingan.getMangekyoType(helmet);
            msg(sender, TextFormatting.GREEN, "Evolved to Rinne-Tomoe (" + capitalize(pattern) + ") for " + target.func_70005_c_());
            msg(target, TextFormatting.LIGHT_PURPLE, TextFormatting.BOLD + "RINNE-TOMOE AWAKENED!");
            break;

        case "status":
            // Builds a fresh argument array holding the resolved player's name and reuses the
            // Rinnegan status output. That call looks up the player and checks the helmet again.
            executeRinnegan(server, sender, new String[]{"rinnegan", "status", target.func_70005_c_()});
            break;

        default:
            msg(sender, TextFormatting.RED, "Unknown action. Use: awaken|status");
    }
}

/**
 * Adds or removes the Rinne Sharingan layer on a helmet that already has Rinnegan (either path),
 * using the same argument layout as the other Rinnegan commands. Awaken checks that Rinne
 * Sharingan is not already active before checking for Rinnegan.
 */
private void executeRinneSharingan(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
    if (args.length < 2) {
        msg(sender, TextFormatting.DARK_RED, "Rinne Sharingan: awaken|remove|status [player]");
        msg(sender, TextFormatting.GRAY, "  awaken - Evolve to Rinne Sharingan (requires Rinnegan)");
        msg(sender, TextFormatting.GRAY, "  remove - Revert to previous Rinnegan form");
        return;
    }
    
    EntityPlayer target = getTarget(server, sender, args, 2);
    ItemStack helmet = getHelmet(target);
    
    if (!requireHelmet(sender, target, ItemDynamicSharingan.helmet, "Dynamic Sharingan")) return;
    
    switch (args[1].toLowerCase()) {
        case "awaken":
            if (ItemDynamicSharingan.isRinneSharinganActivated(helmet)) {
                msg(sender, TextFormatting.YELLOW, target.func_70005_c_() + " already has Rinne Sharingan!");
                return;
            }
            
            if (!ItemDynamicSharingan.isRinneganUnlocked(helmet)) {
                msg(sender, TextFormatting.RED, "Must have Rinnegan first! Use /dojutsu rinnegan awaken");
                return;
            }
            
            // unlockRinneSharingan reports success as a boolean. On false, only the sender gets
            // the failure message and the target is told nothing.
            if (ItemDynamicSharingan.unlockRinneSharingan(helmet)) {
                msg(sender, TextFormatting.GREEN, "Rinne Sharingan activated for " + target.func_70005_c_());
                msg(target, TextFormatting.DARK_RED, TextFormatting.BOLD + "RINNE SHARINGAN AWAKENED!");
                msg(target, TextFormatting.RED, "The divine eye has opened on your forehead...");
            } else {
                msg(sender, TextFormatting.RED, "Failed to activate Rinne Sharingan!");
            }
            break;
        
        case "remove":
            if (!ItemDynamicSharingan.isRinneSharinganActivated(helmet)) {
                msg(sender, TextFormatting.YELLOW, target.func_70005_c_() + " doesn't have Rinne Sharingan!");
                return;
            }
            
            ItemDynamicSharingan.removeRinneSharingan(helmet);
            msg(sender, TextFormatting.YELLOW, "Removed Rinne Sharingan from " + target.func_70005_c_());
            msg(sender, TextFormatting.GRAY, "Reverted to previous Rinnegan form.");
            break;
        
        case "status":
            boolean hasRS = ItemDynamicSharingan.isRinneSharinganActivated(helmet);
            boolean hasRinnegan = ItemDynamicSharingan.isRinneganUnlocked(helmet);
            
            msg(sender, TextFormatting.DARK_RED, "=== " + target.func_70005_c_() + "'s Rinne Sharingan Status ===");
            
            if (hasRS) {
                msg(sender, TextFormatting.RED, "Rinne Sharingan: " + TextFormatting.GREEN + "ACTIVATED");
                
                boolean isJinchuriki = false;
                // Any exception from the Ten Tails jinchuriki check is swallowed and leaves the
                // flag false, so the status still prints and shows "No (Retained)".
                try {
                    isJinchuriki = EntityBijuManager.isJinchurikiOf(target, EntityTenTails.EntityCustom.class);
                } catch (Exception e) {}
                
                msg(sender, TextFormatting.GRAY, "Ten Tails Jinchuriki: " + (isJinchuriki ? TextFormatting.GREEN + "Yes (Full Power)" : TextFormatting.GRAY + "No (Retained)"));
            } else if (hasRinnegan) {
                msg(sender, TextFormatting.GRAY, "Rinne Sharingan: Not awakened");
                msg(sender, TextFormatting.YELLOW, "Has Rinnegan - Eligible via Ten Tails or Chakra Fruit");
            } else {
                msg(sender, TextFormatting.GRAY, "Rinne Sharingan: Not eligible (needs Rinnegan first)");
            }
            break;
        
        default:
            msg(sender, TextFormatting.RED, "Unknown action. Use: awaken|remove|status");
    }
}







    // ==================== UNLOCK ====================

    private void executeUnlock(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        if (args.length < 2) {
            msg(sender, TextFormatting.RED, "Usage: /dojutsu unlock <player> <pattern>");
            msg(sender, TextFormatting.RED, "       /dojutsu unlock ems <player>");
            msg(sender, TextFormatting.GRAY, "Patterns: " + String.join(", ", MANGEKYO_PATTERNS));
            return;
        }

        // /dojutsu unlock ems <player>
        if (args[1].equalsIgnoreCase("ems")) {
            // The player is optional here and defaults to the sender through getTarget.
            EntityPlayer target = getTarget(server, sender, args, 2);
            ItemStack helmet = getHelmet(target);

            if (!requireHelmet(sender, target, ItemDynamicSharingan.helmet, "Dynamic Sharingan")) return;

            // The EMS form needs an existing Mangekyo and refuses a helmet that is already
            // eternal. In both cases the helmet is left untouched.
            if (!ItemDynamicSharingan.hasMangekyoUnlocked(helmet)) {
                msg(sender, TextFormatting.RED, "No Mangekyo unlocked yet!");
                return;
            }
            if (ItemDynamicSharingan.hasEternalMangekyo(helmet)) {
                msg(sender, TextFormatting.YELLOW, "Already Eternal!");
                return;
            }

            // The pattern is read before awakening so both messages name the pattern that became
            // eternal.
            String pattern = ItemDynamicSharingan.getMangekyoType(helmet);
            ItemDynamicSharingan.awakenEternalMangekyo(helmet);

            msg(target, TextFormatting.LIGHT_PURPLE, "ETERNAL MANGEKYO SHARINGAN AWAKENED - " + pattern.toUpperCase());
            msg(sender, TextFormatting.GREEN, "✓ Awakened " + pattern + " EMS for " + target.func_70005_c_());
            return;
        }

        // /dojutsu unlock <player> <pattern>
        if (args.length < 3) {
            msg(sender, TextFormatting.RED, "Usage: /dojutsu unlock <player> <pattern>");
            msg(sender, TextFormatting.GRAY, "Patterns: " + String.join(", ", MANGEKYO_PATTERNS));
            return;
        }

        EntityPlayer target = func_184888_a(server, sender, args[1]);
        // Lowercased before validation, so "Itachi" is accepted and stored as "itachi".
        String pattern = args[2].toLowerCase();

        if (!Arrays.asList(MANGEKYO_PATTERNS).contains(pattern)) {
            msg(sender, TextFormatting.RED, "Invalid pattern! Valid: " + String.join(", ", MANGEKYO_PATTERNS));
            return;
        }

        ItemStack helmet = getHelmet(target);
        if (!requireHelmet(sender, target, ItemDynamicSharingan.helmet, "Dynamic Sharingan")) return;

        // Both values are read before unlockMangekyo runs. hadEMS lets the eternal state be
        // applied again after the pattern change, and oldPattern keeps the "old → new" message
        // accurate.
        boolean hadEMS = ItemDynamicSharingan.hasEternalMangekyo(helmet);
        String oldPattern = ItemDynamicSharingan.getMangekyoType(helmet);

        ItemDynamicSharingan.unlockMangekyo(helmet, pattern);
        if (hadEMS) ItemDynamicSharingan.awakenEternalMangekyo(helmet);

        // The reply is labelled EMS or MS by whether the helmet was eternal before the change. For
        // example, an eternal "itachi" helmet changed to "madara" reports "EMS: itachi → madara".
        String type = hadEMS ? "EMS" : "MS";
        msg(sender, TextFormatting.GREEN, "✓ " + type + ": " + oldPattern + " → " + pattern + " (" + target.func_70005_c_() + ")");
        msg(target, hadEMS ? TextFormatting.LIGHT_PURPLE : TextFormatting.DARK_RED,
            "Your " + type + " pattern is now: " + pattern.toUpperCase());
    }

    // ==================== RESET ====================

    private void executeReset(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        // Reset is "full" when the last argument is "full" in any case. ["reset"] and
        // ["reset","full"] target the sender, while ["reset","Steve"] and ["reset","Steve","full"]
        // target Steve. Any extra middle arguments are ignored.
        boolean fullReset = args.length >= 2 && args[args.length - 1].equalsIgnoreCase("full");
        // playerIdx is 1 when a player argument exists, that is two or more arguments without the
        // flag or three or more with it. It is -1 when only the flag, or nothing, follows the
        // subcommand.
        int playerIdx = fullReset && args.length >= 3 ? 1 : (args.length >= 2 && !fullReset ? 1 : -1);

        // Without a player argument the sender is the target
        EntityPlayer target = (playerIdx > 0) ? func_184888_a(server, sender, args[playerIdx]) : getTarget(server, sender, args, args.length);
        ItemStack helmet = getHelmet(target);

        if (!requireHelmet(sender, target, ItemDynamicSharingan.helmet, "Dynamic Sharingan")) return;

        // A full reset works on the player through SharinganDebugUtils and goes to 0-tomoe. The
        // smart reset only edits the helmet stack and goes back to base 3-tomoe.
        if (fullReset) {
            SharinganDebugUtils.resetSharingan(target);
            msg(sender, TextFormatting.YELLOW, "Full reset: " + target.func_70005_c_() + " to 0-tomoe");
        } else {
            ItemDynamicSharingan.resetToBaseSharingan(helmet);
            msg(sender, TextFormatting.GREEN, "Smart reset: " + target.func_70005_c_() + " to 3-tomoe");
        }
    }

    // ==================== STATUS ====================

    private void executeStatus(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        // The optional player is args[1]. The report is chosen by the helmet's item, with an empty
        // slot and a non-dynamic helmet given different errors.
        EntityPlayer target = getTarget(server, sender, args, 1);
        ItemStack helmet = getHelmet(target);

        if (helmet.func_190926_b()) {
            msg(sender, TextFormatting.RED, target.func_70005_c_() + " is not wearing a dojutsu helmet.");
            return;
        }

        if (helmet.func_77973_b() == ItemDynamicSharingan.helmet) {
            statusSharingan(sender, target, helmet);
        } else if (helmet.func_77973_b() == ItemDynamicByakugan.helmet) {
            statusByakugan(sender, target, helmet);
        } else if (helmet.func_77973_b() == ItemDynamicKetsuryugan.helmet) {
            statusKetsuryugan(sender, target, helmet);
        } else {
            msg(sender, TextFormatting.RED, target.func_70005_c_() + " is not wearing a Dynamic Dojutsu helmet.");
        }
    }

    /**
     * Prints the current form, custom lineage, evolution chain, progression text and the XP
     * thresholds for the three tomoe stages. The effective form picks the label, and form codes
     * outside the known set show as "Unknown".
     */
    private void statusSharingan(ICommandSender sender, EntityPlayer target, ItemStack helmet) {
        int effectiveForm = ItemDynamicSharingan.getEffectiveForm(helmet);
        String pattern = ItemDynamicSharingan.getMangekyoType(helmet);

        String formName;
        switch (effectiveForm) {
            case ItemDynamicSharingan.FORM_DEACTIVATED: formName = "Deactivated"; break;
            // For the base form, the label is the tomoe count, for example "2-Tomoe".
            case ItemDynamicSharingan.FORM_BASE_SHARINGAN: formName = ItemDynamicSharingan.getTomoeLevel(helmet) + "-Tomoe"; break;
            case ItemDynamicSharingan.FORM_MANGEKYO: formName = "MS (" + pattern + ")"; break;
            case ItemDynamicSharingan.FORM_ETERNAL_MANGEKYO: formName = "EMS (" + pattern + ")"; break;
            case ItemDynamicSharingan.FORM_RINNEGAN: formName = "Rinnegan"; break;
            case ItemDynamicSharingan.FORM_RINNE_TOMOE: formName = "Rinne-Tomoe (" + pattern + ")"; break;
            default: formName = "Unknown";
        }

        msg(sender, TextFormatting.GOLD, "=== " + target.func_70005_c_() + "'s Sharingan ===");
        msg(sender, TextFormatting.WHITE, "Form: " + (ItemDynamicSharingan.isActive(helmet) ? TextFormatting.GREEN : TextFormatting.GRAY) + formName);

        // Check for custom lineage
    NBTTagCompound nbt = helmet.func_77978_p();
    if (nbt != null && nbt.func_74764_b("custom_lineage")) {
        String lineageId = nbt.func_74779_i("custom_lineage");
        CustomDojutsuConfig.SharinganLineage lineage = CustomDojutsuConfig.getSharinganLineage(lineageId);
        // A lineage ID that is stored on the helmet but no longer in the config prints nothing
        // here.
        if (lineage != null) {
            msg(sender, TextFormatting.GOLD, "Custom Lineage: " + lineage.getDisplayName());
        }
    }

        // Show full evolution path
        boolean hasMS = ItemDynamicSharingan.hasMangekyoUnlocked(helmet);
        boolean hasEMS = ItemDynamicSharingan.hasEternalMangekyo(helmet);
        boolean hasRinnegan = ItemDynamicSharingan.isRinneganUnlocked(helmet);

        // Each stage is added only if that flag is set, so a helmet with MS and EMS but no
        // Rinnegan reads "Sharingan → MS → EMS". The last stage shows Rinne-Tomoe or Rinnegan
        // depending on the chosen path.
        StringBuilder evolution = new StringBuilder();
        evolution.append(TextFormatting.RED).append("Sharingan");

        if (hasMS) {
            evolution.append(TextFormatting.GRAY).append(" → ").append(TextFormatting.DARK_RED).append("MS");
        }
        if (hasEMS) {
            evolution.append(TextFormatting.GRAY).append(" → ").append(TextFormatting.LIGHT_PURPLE).append("EMS");
        }
        if (hasRinnegan) {
            evolution.append(TextFormatting.GRAY).append(" → ").append(TextFormatting.LIGHT_PURPLE);
            evolution.append(ItemDynamicSharingan.isRinneTomoe(helmet) ? "Rinne-Tomoe" : "Rinnegan");
        }

        msg(sender, TextFormatting.WHITE, "Evolution: " + evolution.toString());

        // Show progression info
        msg(sender, TextFormatting.GRAY, SharinganProgressionSystem.getProgressionStats(target, helmet));

        // Ninja XP is the square root of the player's stored battle_experience, which reads as 0
        // when absent. For example, 2500 stored gives 50. This value is compared with the tomoe
        // thresholds below.
        double ninjaXP = Math.sqrt(target.getEntityData().func_74769_h("battle_experience"));
        msg(sender, TextFormatting.GOLD, "--- XP Progress ---");
        msg(sender, TextFormatting.WHITE, "Tomoe: " + ItemDynamicSharingan.getTomoeLevel(helmet) + "/3");
        // The "Battle XP" line shows the helmet's last recorded check, not the square-root value
        // printed on the next line.
        msg(sender, TextFormatting.WHITE, "Battle XP: " + SharinganProgressionSystem.getHelmetLastNinjaXPCheck(helmet));
        msg(sender, TextFormatting.WHITE, "Ninja XP: " + String.format("%.0f", ninjaXP));

        double[] thresholds = {
            DojutsuSettingsConfig.tomoe1battlexp, DojutsuSettingsConfig.tomoe2battlexp, DojutsuSettingsConfig.tomoe3battlexp
        };
        // Ninja XP is checked against each config threshold in turn. With thresholds of 10, 50 and
        // 100 and a Ninja XP of 60, tiers 1 and 2 show a tick and tier 3 a cross.
        for (int i = 0; i < 3; i++) {
            String check = ninjaXP >= thresholds[i] ? TextFormatting.GREEN + "✓" : TextFormatting.RED + "✗";
            msg(sender, TextFormatting.GRAY, (i + 1) + "-Tomoe: " + check + " (" + thresholds[i] + ")");
        }
    }


    private void statusByakugan(ICommandSender sender, EntityPlayer target, ItemStack helmet) {
        // Stage 2 is Tenseigan, stage 1 is awakened Byakugan, and any other value is labelled
        // Dormant. Form and merge lines are shown only from stage 1, and the merge count only at
        // stage 1.
        int stage = ItemDynamicByakugan.getStage(helmet);
        String stageName = stage == 2 ? "Tenseigan" : stage == 1 ? "Byakugan" : "Dormant";
        String formName = ItemDynamicByakugan.getFormName(ItemDynamicByakugan.getCurrentForm(helmet));
        boolean isGolden = ItemDynamicByakugan.isGoldenVariant(helmet); 

        msg(sender, TextFormatting.AQUA, "=== " + target.func_70005_c_() + "'s Byakugan ===");
       
        if (isGolden) {
            msg(sender, TextFormatting.GOLD, "Variant: Golden");
        }
        msg(sender, TextFormatting.GRAY, "Stage: " + stage + "/2 (" + stageName + ")");

        if (stage >= 1) {
            msg(sender, TextFormatting.GRAY, "Form: " + formName);
            if (stage == 1) msg(sender, TextFormatting.YELLOW, "Merges: " + ItemDynamicByakugan.getMergeCount(helmet) + "/4");
        }
        // Check for custom lineage
        NBTTagCompound nbt = helmet.func_77978_p();
        if (nbt != null && nbt.func_74764_b("custom_lineage")) {
            String lineageId = nbt.func_74779_i("custom_lineage");
            CustomDojutsuConfig.ByakuganLineage lineage = CustomDojutsuConfig.getByakuganLineage(lineageId);
            if (lineage != null) {
                msg(sender, TextFormatting.GOLD, "Custom Lineage: " + lineage.getDisplayName());
            }
        }
        msg(sender, TextFormatting.WHITE, "Status: " + (ItemDynamicByakugan.isActive(helmet) ? TextFormatting.GREEN + "Active" : TextFormatting.GRAY + "Inactive"));
    }

    /**
     * The Ketsuryugan report is just the progression system's summary plus the active flag.
     */
    private void statusKetsuryugan(ICommandSender sender, EntityPlayer target, ItemStack helmet) {
        msg(sender, TextFormatting.DARK_RED, "=== " + target.func_70005_c_() + "'s Ketsuryugan ===");
        msg(sender, TextFormatting.GRAY, KetsuryuganProgressionSystem.getProgressionStats(target, helmet));
        msg(sender, TextFormatting.WHITE, "Status: " + (ItemDynamicKetsuryugan.isActive(helmet) ? TextFormatting.GREEN + "Active" : TextFormatting.GRAY + "Inactive"));
    }

    // ==================== KETSURYUGAN/BYAKUGAN/SHARE ====================

    private void executeKetsuryugan(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        // Awakens or resets the Ketsuryugan. The player is args[2] when present, otherwise the
        // sender.
        if (args.length < 2) { msg(sender, TextFormatting.GOLD, "Ketsuryugan: awaken|reset <player>"); return; }
        EntityPlayer target = args.length >= 3 ? func_184888_a(server, sender, args[2]) : getTarget(server, sender, args, 2);
        ItemStack helmet = getHelmet(target);
        if (!requireHelmet(sender, target, ItemDynamicKetsuryugan.helmet, "Dynamic Ketsuryugan")) return;

        switch (args[1].toLowerCase()) {
            case "awaken":
                // Awakening is done on the player by the progression system, while reset works
                // only on the helmet stack.
                if (ItemDynamicKetsuryugan.getStage(helmet) >= ItemDynamicKetsuryugan.STAGE_AWAKENED) { msg(sender, TextFormatting.YELLOW, "Already awakened!"); return; }
                KetsuryuganProgressionSystem.debugForceAwaken(target);
                msg(sender, TextFormatting.GREEN, "Awakened Ketsuryugan for " + target.func_70005_c_());
                break;
            case "reset":
                KetsuryuganProgressionSystem.debugResetHelmetProgress(helmet);
                msg(sender, TextFormatting.YELLOW, "Reset " + target.func_70005_c_() + "'s Ketsuryugan");
                break;
        }
    }

    /**
     * Changes Byakugan stages, merges and the golden variant. The stage is read once before the
     * switch, and each action checks its own stage range: awaken needs stage 0, evolve and merge
     * need stage 1, and golden needs at least 1.
     */
    private void executeByakugan(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        if (args.length < 2) { msg(sender, TextFormatting.GOLD, "Byakugan: awaken|evolve|reset|merge|golden <player>"); return; }
        EntityPlayer target = args.length >= 3 ? func_184888_a(server, sender, args[2]) : getTarget(server, sender, args, 2);
        ItemStack helmet = getHelmet(target);
        if (!requireHelmet(sender, target, ItemDynamicByakugan.helmet, "Dynamic Byakugan")) return;
        int stage = ItemDynamicByakugan.getStage(helmet);

        switch (args[1].toLowerCase()) {
            case "awaken":
                if (stage >= 1) { msg(sender, TextFormatting.YELLOW, "Already awakened!"); return; }
                ItemDynamicByakugan.awakenByakugan(helmet);
                msg(sender, TextFormatting.GREEN, "Awakened Byakugan for " + target.func_70005_c_());
                msg(target, TextFormatting.WHITE, "BYAKUGAN AWAKENED!");
                break;
            case "evolve":
                if (stage < 1) { msg(sender, TextFormatting.RED, "Must awaken Byakugan first!"); return; }
                if (stage >= 2) { msg(sender, TextFormatting.YELLOW, "Already Tenseigan!"); return; }
                // Evolving also switches to the Tenseigan form and marks the eye active, so the
                // target is in Tenseigan at once.
                ItemDynamicByakugan.evolveTenseigan(helmet);
                ItemDynamicByakugan.setCurrentForm(helmet, ItemDynamicByakugan.FORM_TENSEIGAN);
                ItemDynamicByakugan.setByakuganActive(helmet, true);
                msg(sender, TextFormatting.GREEN, "Evolved to Tenseigan for " + target.func_70005_c_());
                msg(target, TextFormatting.AQUA, "TENSEIGAN AWAKENED!");
                break;
            case "reset":
                ItemDynamicByakugan.resetToStage(helmet, ItemDynamicByakugan.STAGE_DORMANT);
                msg(sender, TextFormatting.YELLOW, "Reset " + target.func_70005_c_() + "'s Byakugan");
                break;
            case "merge":
                if (stage < 1) { msg(sender, TextFormatting.RED, "Must awaken first!"); return; }
                if (stage >= 2) { msg(sender, TextFormatting.YELLOW, "Already Tenseigan!"); return; }
                // The optional count must parse as an integer from 1 to 4, or the base parser
                // throws a CommandException. The total is capped at 4, so 3 existing merges plus 2
                // gives 4.
                int count = args.length >= 4 ? func_175764_a(args[3], 1, 4) : 1;
                int newMerges = Math.min(ItemDynamicByakugan.getMergeCount(helmet) + count, 4);
                ItemDynamicByakugan.setMergeCount(helmet, newMerges);
                msg(sender, TextFormatting.GREEN, "Merges: " + newMerges + "/4 for " + target.func_70005_c_());
                break;
                case "golden":
    if (stage < 1) { msg(sender, TextFormatting.RED, "Must have Awakened Byakugan!"); return; }
    // Golden is a toggle: each call flips the current variant, and the messages report which way
    // it went.
    boolean currentlyGolden = ItemDynamicByakugan.isGoldenVariant(helmet);
    ItemDynamicByakugan.setGoldenVariant(helmet, !currentlyGolden);
    msg(sender, TextFormatting.GREEN, (currentlyGolden ? "Removed" : "Applied") + " Golden Byakugan for " + target.func_70005_c_());
    msg(target, TextFormatting.GOLD, currentlyGolden ? "Golden Byakugan removed." : "GOLDEN BYAKUGAN AWAKENED!");
    break;
        }
    }
  

    /**
     * Gives a copy of the sender's Sharingan to another player as a borrowed left eye, and marks
     * the sender's own helmet as keeping only the right eye. Only players can run it, and the
     * checks refuse self-sharing, a helmet that is already one-eyed, a 0-tomoe eye and any EMS.
     */
    private void executeShare(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        if (!(sender instanceof EntityPlayer)) throw new CommandException("Players only");
        if (args.length < 2) { msg(sender, TextFormatting.RED, "Usage: /dojutsu share <player>"); return; }

        EntityPlayer player = (EntityPlayer) sender;
        EntityPlayer target = func_184888_a(server, sender, args[1]);
        ItemStack helmet = getHelmet(player);

        // Compared by reference, which works because the lookup returns the live player entity.
        if (target == player) { msg(player, TextFormatting.RED, "Cannot share with yourself!"); return; }
        if (!requireHelmet(sender, player, ItemDynamicSharingan.helmet, "Dynamic Sharingan")) return;
        if (ItemDynamicSharingan.isOneEyed(helmet)) { msg(player, TextFormatting.RED, "Already one-eyed!"); return; }
        if (ItemDynamicSharingan.getTomoeLevel(helmet) == 0) { msg(player, TextFormatting.RED, "Cannot share unawakened!"); return; }
        if (ItemDynamicSharingan.hasEternalMangekyo(helmet)) { msg(player, TextFormatting.RED, "Cannot share EMS!"); return; }

        // The copy is taken before the original is changed, so the borrowed eye keeps the sender's
        // full progression. It is then tagged with the sender's UUID and name as the eye's source.
        ItemStack borrowedEye = helmet.func_77946_l();
        ItemDynamicSharingan.setOneEyed(borrowedEye, "left", true, player.func_110124_au().toString(), player.func_70005_c_());
        // The sender's helmet is edited in place. Empty strings are passed for the source fields
        // because the eye is still the sender's own.
        ItemDynamicSharingan.setOneEyed(helmet, "right", false, "", "");

        // If the target's inventory cannot take the stack, it is dropped into the world at the
        // target.
        if (!target.field_71071_by.func_70441_a(borrowedEye)) target.func_71019_a(borrowedEye, false);
        msg(player, TextFormatting.GREEN, "✓ Shared left eye with " + target.func_70005_c_());
        msg(target, TextFormatting.DARK_PURPLE, "Received " + player.func_70005_c_() + "'s Sharingan!");
    }

    // ==================== HELP ====================

    private void sendFullUsage(ICommandSender sender) {
        msg(sender, TextFormatting.GOLD, "====== Dojutsu Commands ======");
        msg(sender, TextFormatting.WHITE, "status <player>  |  reset <player> [full]  |  share <player>");
        msg(sender, TextFormatting.WHITE, "unlock <player> <pattern>  |  unlock ems <player>");
        msg(sender, TextFormatting.WHITE, "ketsuryugan awaken|reset  |  byakugan awaken|evolve|reset|merge|golden");
        msg(sender, TextFormatting.LIGHT_PURPLE, "rinnegan awaken|remove|status  |  rinnetomoe awaken|status  |  rinnesharingan awaken|remove|status");
        msg(sender, TextFormatting.AQUA, "custom - Manage custom lineages");
        msg(sender, TextFormatting.YELLOW, "reload - Reload configs  |  gui - Open lineage manager");
    }

    // ==================== TAB COMPLETION ====================

    @Override
public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args, @Nullable BlockPos pos) {
    if (args.length == 1) return func_71530_a(args, SUBCOMMANDS);

    String cmd = args[0].toLowerCase();

    if (args.length == 2) {
        if (Arrays.asList("reset", "status", "share").contains(cmd)) return func_71530_a(args, server.func_71213_z());
        if (cmd.equals("unlock")) {
            // The literal "ems" is offered next to the online player names because unlock accepts
            // either at this position.
            List<String> opts = new ArrayList<>(Arrays.asList(server.func_71213_z()));
            opts.add("ems");
            return func_71530_a(args, opts.toArray(new String[0]));
        }
        if (cmd.equals("ketsuryugan")) return func_71530_a(args, "awaken", "reset");
        if (cmd.equals("byakugan")) return func_71530_a(args, "awaken", "evolve", "reset", "merge", "golden");
        if (cmd.equals("rinnegan")) return func_71530_a(args, "awaken", "remove", "status");
        if (cmd.equals("rinnetomoe")) return func_71530_a(args, "awaken", "status");
        if (cmd.equals("rinnesharingan")) return func_71530_a(args, "awaken", "remove", "status");
        if (cmd.equals("custom")) return func_71530_a(args, "list", "info", "assign", "remove", "available", "wipe");
    }

    if (args.length == 3) {
        if (cmd.equals("unlock")) {
            // After "unlock ems" the third argument is a player. After "unlock <player>" it is a
            // pattern.
            if (args[1].equalsIgnoreCase("ems")) return func_71530_a(args, server.func_71213_z());
            return func_71530_a(args, MANGEKYO_PATTERNS);
        }
        if (cmd.equals("reset")) return func_71530_a(args, "full");
        if (Arrays.asList("ketsuryugan", "byakugan", "rinnegan", "rinnetomoe", "rinnesharingan").contains(cmd)) 
            return func_71530_a(args, server.func_71213_z());
        
        // Custom lineage commands
        if (cmd.equals("custom")) {
            String action = args[1].toLowerCase();
            
            if (action.equals("list")) {
                return func_71530_a(args, "sharingan", "byakugan", "ketsuryugan");
            }
            
            if (action.equals("info")) {
                return func_71530_a(args, getAllLineageIds());
            }
            
            if (Arrays.asList("assign", "remove", "available", "wipe").contains(action)) {
                return func_71530_a(args, server.func_71213_z());  // Player names
            }
        }
    }

    if (args.length == 4 && cmd.equals("custom")) {
        String action = args[1].toLowerCase();
        
        // /dojutsu custom assign <player> <lineage>
        if (action.equals("assign")) {
            return func_71530_a(args, getAllLineageIds());
        }
    }

    return Collections.emptyList();
}

/**
 * Merges lineage IDs from all three types into a set, so an ID used by more than one type is
 * offered once. Set iteration order is unspecified.
 */
private String[] getAllLineageIds() {
    Set<String> allLineages = new HashSet<>();
    allLineages.addAll(CustomDojutsuConfig.getAllSharinganLineages().keySet());
    allLineages.addAll(CustomDojutsuConfig.getAllByakuganLineages().keySet());
    allLineages.addAll(CustomDojutsuConfig.getAllKetsuryuganLineages().keySet());
    return allLineages.toArray(new String[0]);
}

    /**
     * Lets a sender run the command only if it may use commands at level 2 under this command's
     * name.
     */
    @Override
    public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        return sender.func_70003_b(2, func_71517_b());
    }
}
