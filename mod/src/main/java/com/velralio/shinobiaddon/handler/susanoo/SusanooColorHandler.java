package com.velralio.shinobiaddon.handler.susanoo;

import com.velralio.shinobiaddon.config.CustomDojutsuConfig;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.narutomod.entity.EntitySusanooBase;

/**
 * Applies the custom susanoo_color of the player's dojutsu lineage
 * to the Susanoo entity the player is riding.
 *
 * The susanoo_color value is a hex color like "0x20FF0000",
 * a named color like "red", "blue", "purple", etc., or "rgb(r,g,b)".
 */
@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class SusanooColorHandler {

    /*
     * HOW IT WORKS:
     * When a Susanoo joins the world it is flagged for a color check.
     * While the player rides a Susanoo, the flagged check and then every 20 ticks
     * we read the lineage of the player's active dojutsu helmet,
     * look up its susanoo_color from the config, and apply it.
     */

    private static Method setFlameColorMethod = null;
    private static boolean reflectionFailed = false;
    
    /**
     * Helper method to set Susanoo color using reflection.
     */
    private static void setSusanooColor(EntitySusanooBase susanoo, int color) {
        // Once any reflective call fails, this stays true and every later color change is skipped;
        // this class never resets it.
        if (reflectionFailed) return;
        
        try {
            // The Method is looked up once and cached in a static field for all later calls.
            if (setFlameColorMethod == null) {
                // Look up the method declared on EntitySusanooBase
                setFlameColorMethod = EntitySusanooBase.class.getDeclaredMethod("setFlameColor", int.class);
                setFlameColorMethod.setAccessible(true);
            }
            setFlameColorMethod.invoke(susanoo, color);
        } catch (NoSuchMethodException e) {
            // Retry the lookup once
            try {
                // A second lookup of the same name. If it fails too, reflection is switched off
                // for good.
                setFlameColorMethod = EntitySusanooBase.class.getDeclaredMethod("setFlameColor", int.class);
                setFlameColorMethod.setAccessible(true);
                setFlameColorMethod.invoke(susanoo, color);
            } catch (Exception ex) {
                System.err.println("[ShinobiAddon] Failed to access setFlameColor: " + ex.getMessage());
                reflectionFailed = true;
            }
        } catch (Exception e) {
            System.err.println("[ShinobiAddon] Error calling setFlameColor: " + e.getMessage());
            reflectionFailed = true;
        }
    }
    // Named color palette using 0xAARRGGBB format
    private static final Map<String, Integer> NAMED_COLORS = new HashMap<>();
    static {
        // All entries carry alpha 0x20 and lowercase keys, matching the lowercased input in
        // parseColor; none equals -1, the failure value.
        NAMED_COLORS.put("red",       0x20FF2020);
        NAMED_COLORS.put("blue",      0x202060FF);
        NAMED_COLORS.put("green",     0x2020FF40);
        NAMED_COLORS.put("purple",    0x209030FF);
        NAMED_COLORS.put("orange",    0x20FF8020);
        NAMED_COLORS.put("yellow",    0x20FFEE20);
        NAMED_COLORS.put("gold",      0x20FFD700);
        NAMED_COLORS.put("black",     0x20181818);
        NAMED_COLORS.put("white",     0x20E8E8FF);
        NAMED_COLORS.put("pink",      0x20FF69B4);
        NAMED_COLORS.put("cyan",      0x2000FFFF);
        NAMED_COLORS.put("teal",      0x20008080);
        NAMED_COLORS.put("crimson",   0x20DC143C);
        NAMED_COLORS.put("indigo",    0x204B0082);
        NAMED_COLORS.put("silver",    0x20C0C0C0);
        NAMED_COLORS.put("magenta",   0x20FF00FF);
        NAMED_COLORS.put("lime",      0x2000FF00);
        NAMED_COLORS.put("navy",      0x20000080);
        NAMED_COLORS.put("maroon",    0x20800000);
        NAMED_COLORS.put("olive",     0x20808000);
        NAMED_COLORS.put("aqua",      0x2000FFFF);
        NAMED_COLORS.put("coral",     0x20FF7F50);
        NAMED_COLORS.put("turquoise", 0x2040E0D0);
        NAMED_COLORS.put("violet",    0x20EE82EE);
        NAMED_COLORS.put("brown",     0x208B4513);
        NAMED_COLORS.put("sky_blue",  0x2087CEEB);
        NAMED_COLORS.put("dark_red",  0x208B0000);
        NAMED_COLORS.put("dark_blue", 0x2000008B);
        NAMED_COLORS.put("dark_green",0x20006400);
    }

    /* ------------------------------------------------------------------ *
     * 1. Flag Susanoo when it spawns (entity join world event)            *
     * ------------------------------------------------------------------ */

    /**
     * Listen for when ANY entity (including Susanoo) joins the world.
     * Susanoo entities get flagged for a color check.
     */
    @SubscribeEvent
    public static void onEntityJoinWorld(EntityJoinWorldEvent event) {
        if (event.getWorld().field_72995_K) return;
        if (!(event.getEntity() instanceof EntitySusanooBase)) return;

        // Only a flag is set, because no rider exists yet at spawn. The color is applied on the
        // first server tick a player rides it.
        EntitySusanooBase susanoo = (EntitySusanooBase) event.getEntity();

        // Mark this Susanoo as needing color application
        // The actual color is applied in onPlayerTick when player is riding it
        // (we don't know the player yet at spawn time)
        susanoo.getEntityData().func_74757_a("shinobiaddon_needs_color_check", true);
    }

    /* ------------------------------------------------------------------ *
     * 2. Apply color while player rides their Susanoo                     *
     * ------------------------------------------------------------------ */

    /**
     * Each tick, check if the player is riding a Susanoo.
     * If so, apply the lineage color on the first check and then once per second.
     * This keeps the color correct even if lineage changes.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Server side, END phase only.
        if (event.side.isClient() || event.phase != TickEvent.Phase.END) return;

        EntityPlayer player = event.player;
        
        // Only process if player is actually riding a Susanoo entity
        if (!player.func_184218_aH() || !(player.func_184187_bx() instanceof EntitySusanooBase)) return;

        EntitySusanooBase susanoo = (EntitySusanooBase) player.func_184187_bx();

        // Check if this Susanoo needs its first color application
        boolean needsCheck = susanoo.getEntityData().func_74767_n("shinobiaddon_needs_color_check");

        // The flag is removed before applying, so the first ride applies once immediately even if
        // the lookup stops early. After that, reapplication follows the rider's field_70173_aa,
        // every 20 ticks.
        if (needsCheck) {
            susanoo.getEntityData().func_82580_o("shinobiaddon_needs_color_check");
            applyLineageColor(player, susanoo);
        } else if (player.field_70173_aa % 20 == 0) {
            // Re-apply once per second to handle lineage changes mid-use
            applyLineageColor(player, susanoo);
        }
    }

    /* ------------------------------------------------------------------ *
     * 3. Core color application logic                                      *
     * ------------------------------------------------------------------ */

    /**
     * Reads player's active lineage, looks up susanoo_color,
     * and applies it to the riding Susanoo entity.
     */
    private static void applyLineageColor(EntityPlayer player, EntitySusanooBase susanoo) {
        // Get the active helmet
        net.minecraft.item.ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        // Only the active ItemDynamicSharingan.helmet with a custom lineage and a configured,
        // parseable color changes anything; every other case leaves the Susanoo and the weapons
        // untouched.
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicSharingan.helmet) return;
        
        // Only apply color logic if the dojutsu has a custom lineage.
        if (!ItemDynamicSharingan.hasCustomLineage(helmet)) return;

        // Get active lineage ID
        String lineageId = ItemDynamicSharingan.getEffectiveLineage(helmet);
        if (lineageId == null || lineageId.isEmpty()) return;

        // Ask the config for susanoo_color
        String colorString = CustomDojutsuConfig.getSusanooColor(lineageId);
        if (colorString == null || colorString.isEmpty()) return;
        int parsedColor = parseColor(colorString);
        // -1 is the parse failure value; "ffffffff", opaque white, also yields it and is kept.
        if (parsedColor == -1 && !colorString.trim().toLowerCase().replace("0x", "").replace("#", "").equals("ffffffff")) return;
        
        // The reflective set runs only when the color differs, but the weapons are synced on every
        // call.
        if (susanoo.getFlameColor() != parsedColor) {
            setSusanooColor(susanoo, parsedColor);
        }
        // ALSO update the player's held Susanoo weapons
        syncWeaponColors(player, parsedColor);
    }
    
    /**
     * Apply the color to the Susanoo-manifested items in both hands.
     */
    private static void syncWeaponColors(EntityPlayer player, int color) {
        // Check both hands
        syncWeaponColor(player.func_184614_ca(), color);
        syncWeaponColor(player.func_184592_cb(), color);
    }
    
    /**
     * Apply color to a single weapon item (sword or shield).
     */
    private static void syncWeaponColor(net.minecraft.item.ItemStack stack, int color) {
        // Stacks without a tag, or without susanoo_manifested, are skipped. A missing
        // susanoo_color reads as 0 and gets written.
        if (stack.func_190926_b() || !stack.func_77942_o()) return;
        
        // Check if this is a Susanoo-manifested weapon
        if (!stack.func_77978_p().func_74767_n("susanoo_manifested")) return;
        
        // Apply the color
        int currentColor = stack.func_77978_p().func_74762_e("susanoo_color");
        if (currentColor != color) {
            stack.func_77978_p().func_74768_a("susanoo_color", color);
        }
    }

    /**
     * Converts a color string into a Minecraft color integer.
     * Supports:
     *   - "0x20FF0000"  (full hex with alpha)
     *   - "0xFF0000"    (partial hex, alpha added automatically as 0x20)
     *   - "red", "blue", "purple" etc (named colors)
     *   - "rgb(255,0,0)" (RGB value)
     * Returns -1 if the string cannot be parsed.
     */
    public static int parseColor(String colorString) {
        if (colorString == null || colorString.isEmpty()) return -1;

        // Trimmed and lowercased, so named colors and hex digits are case-insensitive.
        String cleaned = colorString.trim().toLowerCase();

        // Try named color first
        if (NAMED_COLORS.containsKey(cleaned)) {
            return NAMED_COLORS.get(cleaned);
        }

        // Hex format, with or without "0x" / "#"
        try {
            // Removes every 0x and # anywhere in the string, not only a prefix: "#FF0000" becomes
            // "ff0000" and yields 0x20FF0000.
            String hex = cleaned.replace("0x", "").replace("#", "");

            // Any other length, or a non-hex character, falls through to the rgb check.
            if (hex.length() == 6) {
                // RGB only — prepend 0x20 as alpha
                int rgb = Integer.parseInt(hex, 16) & 0xFFFFFF;
                return 0x20000000 | rgb;
            }

            // Parsed as a long, then cast to int, which keeps the low 32 bits. "ff000000" becomes
            // a negative int, and "ffffffff" yields -1, which the caller tells apart by the string.
            if (hex.length() == 8) {
                // ARGB full hex
                return (int) Long.parseLong(hex, 16);
            }
        } catch (NumberFormatException ignored) {}

        // RGB format: "rgb(255,0,0)"
        if (cleaned.startsWith("rgb(") && cleaned.endsWith(")")) {
            try {
                // Channels are masked to 0..255, not clamped: rgb(300,0,0) gives red 44, so
                // 0x202C0000. Alpha is always 0x20.
                String inner = cleaned.substring(4, cleaned.length() - 1);
                String[] parts = inner.split(",");
                // Exactly three comma-separated integers are needed; anything else ends in the
                // warning and -1.
                if (parts.length == 3) {
                    int r = Integer.parseInt(parts[0].trim()) & 0xFF;
                    int g = Integer.parseInt(parts[1].trim()) & 0xFF;
                    int b = Integer.parseInt(parts[2].trim()) & 0xFF;
                    return 0x20000000 | (r << 16) | (g << 8) | b;
                }
            } catch (NumberFormatException ignored) {}
        }

        // Logged on every failed call; for a bad config entry that is once when a player mounts,
        // then every 20 ticks per rider.
        System.err.println("[ShinobiAddon] Unknown susanoo_color: '" + colorString
            + "' — use a named color or hex value");
        return -1;
    }
}
