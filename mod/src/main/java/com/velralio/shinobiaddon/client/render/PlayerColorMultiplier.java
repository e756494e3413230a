/*
 * Keeps a client-side colour value per player UUID in a static map. Zero means no colour: setting
 * 0 removes the entry, and the getter returns 0 when no entry exists. Because of that, clear and
 * setColorMultiplier with 0 leave the map in the same state.
 */
package com.velralio.shinobiaddon.client.render;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public class PlayerColorMultiplier {

    /**
     * Keyed by UUID, so a value stays tied to that player identity rather than to one entity
     * object, until it is removed.
     */
    private static final Map<UUID, Integer> colorMap = new HashMap<>();

    public static int getColorMultiplier(EntityPlayer player) {
        return colorMap.getOrDefault(player.func_110124_au(), 0);
    }

    public static void setColorMultiplier(EntityPlayer player, int color) {
        if (color == 0) {
            colorMap.remove(player.func_110124_au());
        } else {
            colorMap.put(player.func_110124_au(), color);
        }
    }

    public static void clear(EntityPlayer player) {
        colorMap.remove(player.func_110124_au());
    }
}
