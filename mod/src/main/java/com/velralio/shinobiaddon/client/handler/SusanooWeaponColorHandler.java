package com.velralio.shinobiaddon.client.handler;

import com.velralio.shinobiaddon.items.ShinobiAddonItems;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.color.IItemColor;
import net.minecraft.client.renderer.color.ItemColors;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraftforge.client.event.ColorHandlerEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Client-side item color handler for Susanoo weapons.
 * The base layer is tinted with the stack's susanoo_color NBT value if present,
 * otherwise with the weapon's configured default color.
 */
@Mod.EventBusSubscriber(Side.CLIENT)
public class SusanooWeaponColorHandler {
    
    // Map of weapon items to their default colors and color mode (Standard or Transparent)
    private static final Map<Item, WeaponColorConfig> WEAPON_COLORS = new HashMap<>();
    
    static {
        // Store the DEFAULT colors for each weapon
        // These will be used if the weapon doesn't have susanoo_color NBT data
        WEAPON_COLORS.put(ShinobiAddonItems.YATA_MIRROR, new WeaponColorConfig(0xF44336, ColorMode.STANDARD));
        // A later put for the same item replaces its entry. Only entries present when the color
        // event fires get a tint, because the loop below reads the map once at that point.
        WEAPON_COLORS.put(ShinobiAddonItems.SUSANOO_DRILL, new WeaponColorConfig(0x51FF00, ColorMode.STANDARD));
        WEAPON_COLORS.put(ShinobiAddonItems.SUSANOO_CROSSBOW, new WeaponColorConfig(0x6A329F, ColorMode.STANDARD));
        WEAPON_COLORS.put(ShinobiAddonItems.SUSANOO_KRIS_BLADES, new WeaponColorConfig(0x0B5394, ColorMode.STANDARD));
        WEAPON_COLORS.put(ShinobiAddonItems.SUSANOO_KATANAS, new WeaponColorConfig(0xC90076, ColorMode.STANDARD));
        WEAPON_COLORS.put(ShinobiAddonItems.SUSANOO_CHAKRAM, new WeaponColorConfig(0xCE7E00, ColorMode.STANDARD));
        WEAPON_COLORS.put(ShinobiAddonItems.SUSANOO_GREATSWORD, new WeaponColorConfig(0xF1C232, ColorMode.STANDARD));
        WEAPON_COLORS.put(ShinobiAddonItems.SUSANOO_FAN, new WeaponColorConfig(0x8FCE00, ColorMode.STANDARD));
        WEAPON_COLORS.put(ShinobiAddonItems.SUSANOO_KAMA, new WeaponColorConfig(0x00E7FF, ColorMode.STANDARD));
        WEAPON_COLORS.put(ShinobiAddonItems.SUSANOO_SCYTHE, new WeaponColorConfig(0xFF00EB, ColorMode.STANDARD));
        WEAPON_COLORS.put(ShinobiAddonItems.SUSANOO_SPEAR, new WeaponColorConfig(0xFFED00, ColorMode.STANDARD));
    }
    
    @SubscribeEvent
    @SideOnly(Side.CLIENT)
    public static void registerItemColors(ColorHandlerEvent.Item event) {
        ItemColors itemColors = event.getItemColors();
        
        // Register each weapon with a color tint
        for (Map.Entry<Item, WeaponColorConfig> entry : WEAPON_COLORS.entrySet()) {
            Item weapon = entry.getKey();
            WeaponColorConfig colorConfig = entry.getValue();
            
            // The anonymous class captures this entry's colorConfig. Replacing the map entry
            // afterwards does not change the tint already registered for that item.
            itemColors.func_186730_a(new IItemColor() {
                @Override
                public int func_186726_a(ItemStack stack, int tintIndex) {
                    // tintIndex 0 = layer0 (base texture) - apply color
                    // other layers - no tint
                    if (tintIndex != 0) {
                        // Layers other than 0 get a white tint. In TRANSPARENT mode the alpha byte
                        // is also 0xFF.
                        return colorConfig.colorMode == ColorMode.TRANSPARENT ? 0xFFFFFFFF : 0xFFFFFF;
                    }
                    
                    // A stored susanoo_color overrides the default but still goes through the
                    // weapon's color mode. For example, a stored 0x00FF00 on a STANDARD weapon
                    // renders as 0xFF00FF00.
                    if (stack.func_77942_o() && stack.func_77978_p().func_74764_b("susanoo_color")) {
                        int susanooColor = stack.func_77978_p().func_74762_e("susanoo_color");
                        return SusanooWeaponColorHandler.applyColorMode(susanooColor, colorConfig.colorMode);
                    }

                    // No color in NBT: use weapon's default.
                    return SusanooWeaponColorHandler.applyColorMode(colorConfig.defaultColor, colorConfig.colorMode);
                }
            }, weapon);
        }
    }
    
    /**
     * Applies the alpha for the weapon's color mode.
     * Standard weapons get opaque alpha (0xFF) if none is set; Transparent weapons use alpha 0xDC.
     */
    private static int applyColorMode(int color, ColorMode mode) {
        // STANDARD keeps any alpha the color already has and only fills a zero alpha. For example,
        // 0xF44336 becomes 0xFFF44336, while 0x80F44336 is left as it is. A stored 0 becomes
        // opaque black, 0xFF000000.
        switch (mode) {
            case STANDARD:
                // Ensure alpha is fully opaque
                if ((color & 0xFF000000) == 0) color |= 0xFF000000;
                return color;
            // TRANSPARENT always drops the input alpha and keeps only RGB. For example, 0x51FF00
            // becomes 0xDC51FF00.
            case TRANSPARENT:
                int alpha = 0xDC;
                int r = (color >> 16) & 0xFF;
                int g = (color >> 8) & 0xFF;
                int b = color & 0xFF;
                return (alpha << 24) | (r << 16) | (g << 8) | b;
            default:
                return color;
        }
    }
    
    private static class WeaponColorConfig {
        final int defaultColor;
        final ColorMode colorMode;
        
        WeaponColorConfig(int defaultColor, ColorMode colorMode) {
            this.defaultColor = defaultColor;
            this.colorMode = colorMode;
        }
    }
    
    private enum ColorMode {
        STANDARD,
        TRANSPARENT
    }
    
    /**
     * Every static default above is STANDARD, so this method is the only way an item gets
     * TRANSPARENT mode. It must run before the color event fires, or the item is never tinted.
     */
    public static void addWeaponColorConfig(Item weapon, int defaultColor, boolean transparent) {
        ColorMode mode = transparent ? ColorMode.TRANSPARENT : ColorMode.STANDARD;
        WEAPON_COLORS.put(weapon, new WeaponColorConfig(defaultColor, mode));
    }
}
