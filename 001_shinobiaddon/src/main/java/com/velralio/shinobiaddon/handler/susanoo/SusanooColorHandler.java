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
 * Custom flame color handler that applies per-lineage Susanoo colors.
 */
@Mod.EventBusSubscriber(modid = "shinobiaddon")
public class SusanooColorHandler {
    
    private static Method setFlameColorMethod = null;
    /**
     * Once set, no color is applied again; nothing in this class clears it.
     */
    private static boolean reflectionFailed = false;
    
    private static void setSusanooColor(EntitySusanooBase susanoo, int color) {
        if (reflectionFailed) return;
        
        try {
            if (setFlameColorMethod == null) {
                // Looked up once and cached; setAccessible lets a non-public setFlameColor be
                // invoked.
                setFlameColorMethod = EntitySusanooBase.class.getDeclaredMethod("setFlameColor", int.class);
                setFlameColorMethod.setAccessible(true);
            }
            setFlameColorMethod.invoke(susanoo, color);
        } catch (NoSuchMethodException e) {
            // Retry the lookup once before giving up
            try {
                setFlameColorMethod = EntitySusanooBase.class.getDeclaredMethod("setFlameColor", int.class);
                setFlameColorMethod.setAccessible(true);
                setFlameColorMethod.invoke(susanoo, color);
            } catch (Exception ex) {
                System.err.println("[ShinobiAddon] Failed to access setFlameColor: " + ex.getMessage());
                reflectionFailed = true;
            }
        } catch (Exception e) {
            System.err.println("[ShinobiAddon] Error calling setFlameColor: " + e.getMessage());
            // Any invoke failure disables every later color update, not just this one.
            reflectionFailed = true;
        }
    }
    
    // Named colors — all values are alpha-prefixed ARGB
    private static final Map<String, Integer> NAMED_COLORS = new HashMap<>();
    static {
        // Basic colors
        NAMED_COLORS.put("red", 0x20FF2020);      // Red
        NAMED_COLORS.put("blue", 0x202060FF);     // Blue
        NAMED_COLORS.put("green", 0x2020FF40);    // Green
        NAMED_COLORS.put("purple", 0x209030FF);   // Purple
        NAMED_COLORS.put("orange", 0x20FF8020);   // Orange
        NAMED_COLORS.put("yellow", 0x20FFEE20);   // Yellow
        NAMED_COLORS.put("gold", 0x20FFD700);     // Gold
        NAMED_COLORS.put("black", 0x20181818);    // Near black
        NAMED_COLORS.put("white", 0x20E8E8FF);    // Bluish white
        
        // Extended colors
        NAMED_COLORS.put("pink", 0x20FF69B4);     // Hot pink
        NAMED_COLORS.put("cyan", 0x2000FFFF);     // Cyan
        NAMED_COLORS.put("teal", 0x20008080);     // Teal
        NAMED_COLORS.put("crimson", 0x20DC143C);  // Crimson
        NAMED_COLORS.put("indigo", 0x204B0082);   // Indigo
        NAMED_COLORS.put("silver", 0x20C0C0C0);   // Silver
        NAMED_COLORS.put("magenta", 0x20FF00FF);  // Magenta
        NAMED_COLORS.put("lime", 0x2000FF00);     // Lime green
        NAMED_COLORS.put("navy", 0x20000080);     // Navy blue
        NAMED_COLORS.put("maroon", 0x20800000);   // Dark red
        NAMED_COLORS.put("olive", 0x20808000);    // Olive green
        // Same value as cyan.
        NAMED_COLORS.put("aqua", 0x2000FFFF);     // Aqua
        NAMED_COLORS.put("coral", 0x20FF7F50);    // Coral
        NAMED_COLORS.put("turquoise", 0x2040E0D0);// Turquoise
        NAMED_COLORS.put("violet", 0x20EE82EE);   // Violet
        NAMED_COLORS.put("brown", 0x208B4513);    // Brown
        NAMED_COLORS.put("sky_blue", 0x2087CEEB); // Sky blue
        NAMED_COLORS.put("dark_red", 0x208B0000); // Dark red
        NAMED_COLORS.put("dark_blue", 0x2000008B);// Dark blue
        NAMED_COLORS.put("dark_green", 0x20006400);// Dark green
    }
    
    @SubscribeEvent
    public static void onEntityJoinWorld(EntityJoinWorldEvent event) {
        if (event.getWorld().field_72995_K) return;
        if (!(event.getEntity() instanceof EntitySusanooBase)) return;
        EntitySusanooBase susanoo = (EntitySusanooBase) event.getEntity();

        // Defer color application; mark so the riding player's next tick applies the color
        susanoo.getEntityData().func_74757_a("shinobiaddon_needs_color_check", true);
    }

    @SubscribeEvent
    public static void onPlayerTick(net.minecraftforge.fml.common.gameevent.TickEvent.PlayerTickEvent event) {
        // Runs on the non-client side at END; only players riding a Susanoo do anything.
        if (!event.side.isClient() && event.phase == net.minecraftforge.fml.common.gameevent.TickEvent.Phase.END) {
            EntityPlayer player = event.player;
            // If the player is riding a Susanoo, check if the color needs synchronization
            if (player.func_184218_aH() && player.func_184187_bx() instanceof EntitySusanooBase) {
                EntitySusanooBase susanoo = (EntitySusanooBase)player.func_184187_bx();
                
                // Check if needs color check from join
                boolean needsCheck = susanoo.getEntityData().func_74767_n("shinobiaddon_needs_color_check");
                if (needsCheck) {
                    // The join mark is consumed on the first rider tick, so the immediate apply
                    // happens once per join; after that only the 20-tick recheck runs.
                    susanoo.getEntityData().func_82580_o("shinobiaddon_needs_color_check");
                    applyLineageColor(player, susanoo);
                } else if (player.field_70173_aa % 20 == 0) {
                    // Re-check periodically (every second)
                    applyLineageColor(player, susanoo);
                }
            }
        }
    }
    
    private static void applyLineageColor(EntityPlayer player, EntitySusanooBase susanoo) {
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        
        // Only the dynamic Sharingan helmet with a custom lineage drives the color; any other
        // helmet leaves the Susanoo unchanged.
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicSharingan.helmet) return;
        
        // Check if player has a custom lineage selected
        if (!ItemDynamicSharingan.hasCustomLineage(helmet)) return;
        
        // Get the player's active lineage
        String lineageId = ItemDynamicSharingan.getEffectiveLineage(helmet);
        if (lineageId == null || lineageId.isEmpty()) return;
        
        // Get the susanoo_color from CustomDojutsuConfig for this lineage
        String colorString = CustomDojutsuConfig.getSusanooColor(lineageId);
        if (colorString == null || colorString.isEmpty()) return;
        
        // Parse the color string to an integer
        int parsedColor = parseColor(colorString);
        // Unknown strings have already been logged by parseColor; nothing is changed.
        if (parsedColor == -1 && !colorString.trim().toLowerCase().replace("0x", "").replace("#", "").equals("ffffffff")) return; // Invalid color string
        
        // Apply the color if it's different from current
        if (susanoo.getFlameColor() != parsedColor) {
            // The reflective call is skipped when the color already matches.
            setSusanooColor(susanoo, parsedColor);
        }

        // Weapons are synced even when the Susanoo color was unchanged.
        syncWeaponColors(player, parsedColor);
    }

    private static void syncWeaponColors(EntityPlayer player, int color) {
        syncWeaponColor(player.func_184614_ca(), color);
        syncWeaponColor(player.func_184592_cb(), color);
    }

    private static void syncWeaponColor(ItemStack stack, int color) {
        if (stack.func_190926_b() || !stack.func_77942_o()) return;
        // Only stacks flagged susanoo_manifested are recolored; other held items are left alone.
        if (!stack.func_77978_p().func_74767_n("susanoo_manifested")) return;

        int currentColor = stack.func_77978_p().func_74762_e("susanoo_color");
        if (currentColor != color) {
            stack.func_77978_p().func_74768_a("susanoo_color", color);
        }
    }
    
    /**
     * Parses a color string (named color, hex code, or RGB) to an integer.
     * Returns -1 if invalid.
     */
    public static int parseColor(String colorString) {
        if (colorString == null || colorString.isEmpty()) {
            return -1; // Invalid
        }

        // Trimmed and lower-cased first, so " Red " matches "red" and hex letter case does not
        // matter.
        String cleaned = colorString.trim().toLowerCase();

        // Check named colors first
        if (NAMED_COLORS.containsKey(cleaned)) {
            return NAMED_COLORS.get(cleaned).intValue();
        }

        // Try hex format (0xRRGGBB, #RRGGBB or 0xAARRGGBB)
        try {
            // Every "0x" and "#" is stripped, not just a leading one.
            String hex = cleaned.replace("0x", "").replace("#", "");
            if (hex.length() == 6) {
                // Six digits get alpha 0x20 like the named colors: "#FF8020" gives 0x20FF8020, the
                // same as "orange".
                int rgb = Integer.parseInt(hex, 16);
                // Always add alpha prefix
                return 0x20000000 | (rgb & 0xFFFFFF);
            } else if (hex.length() == 8) {
                // Parsed as long because values such as "FF000000" exceed int; the cast keeps the
                // low 32 bits, alpha included.
                return (int) Long.parseLong(hex, 16);
            }
        } catch (NumberFormatException ignored) {}

        // Try RGB format: "rgb(255,128,64)"
        if (cleaned.startsWith("rgb(") && cleaned.endsWith(")")) {
            try {
                String inner = cleaned.substring(4, cleaned.length() - 1);
                String[] parts = inner.split(",");
                if (parts.length == 3) {
                    // Each component is masked to 8 bits, so 256 becomes 0 and -1 becomes 255.
                    int r = Integer.parseInt(parts[0].trim()) & 0xFF;
                    int g = Integer.parseInt(parts[1].trim()) & 0xFF;
                    int b = Integer.parseInt(parts[2].trim()) & 0xFF;
                    // rgb(255,128,64) gives 0x20FF8040, with the same 0x20 alpha as six-digit hex.
                    return 0x20000000 | (r << 16) | (g << 8) | b;
                }
            } catch (NumberFormatException ignored) {}
        }

        // Hex lengths other than 6 or 8 and malformed rgb() values end here.
        System.err.println("[ShinobiAddon] Unknown susanoo_color: '" + colorString + "' — use a named color or hex value");
        return -1;
    }
}
