package com.velralio.shinobiaddon.eyecolor;

import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.EyeColorBroadcastPacket;
import com.velralio.shinobiaddon.stats.ShinobiPersistedData;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;

/**
 * Manages persistent eye color for players using ShinobiPersistedData.
 * Provides methods to get/set separate Standard and Byakugan iris colors.
 */
public class EyeColorManager {

    /**
     * Keys inside the ShinobiPersistedData compound. Renaming either one leaves previously saved
     * colors unread, so those players fall back to the defaults.
     */
    private static final String NBT_STANDARD_EYE_COLOR = "shinobiaddon_eye_color";
    private static final String NBT_BYAKUGAN_EYE_COLOR = "shinobiaddon_byakugan_eye_color";

    /**
     * Cache for storing broadcasted colors: UUID string → [standardId, byakuganId]
     * Checked before the NBT data when reading colors.
     */
    private static final Map<String, String[]> CLIENT_COLOR_CACHE = new ConcurrentHashMap<>();

    /**
     * Caches colors received from a server broadcast.
     */
    public static void cacheColors(String playerUuid, String standardColorId, String byakuganColorId) {
        // Replaces any earlier entry for this key. The getters read index 0 as the standard color
        // and index 1 as the Byakugan color. The setters remove the entry for their player.
        CLIENT_COLOR_CACHE.put(playerUuid, new String[] { standardColorId, byakuganColorId });
    }

    /**
     * Get the player's standard eye color ID.
     * First checks cache, then checks NBT, then falls back to the default preset.
     */
    public static String getStandardEyeColorId(EntityPlayer player) {
        // Check cache first (populated from broadcast)
        String[] cached = CLIENT_COLOR_CACHE.get(player.func_110124_au().toString());
        // Any cache entry is returned ahead of NBT; a setter clears this player's entry when it
        // writes a newer value.
        if (cached != null) {
            return cached[0]; // Standard color
        }

        // Fallback to NBT
        NBTTagCompound persisted = ShinobiPersistedData.get(player);
        if (persisted.func_74764_b(NBT_STANDARD_EYE_COLOR)) {
            return persisted.func_74779_i(NBT_STANDARD_EYE_COLOR);
        }
        // Reached only when the key was never written, so this branch never returns null.
        return EyeColorPreset.getDefaultStandard().getId();
    }

    /**
     * Get the player's Byakugan eye color ID.
     */
    public static String getByakuganEyeColorId(EntityPlayer player) {
        // Check cache first
        String[] cached = CLIENT_COLOR_CACHE.get(player.func_110124_au().toString());
        if (cached != null) {
            return cached[1]; // Byakugan color
        }

        // Fallback to NBT
        NBTTagCompound persisted = ShinobiPersistedData.get(player);
        if (persisted.func_74764_b(NBT_BYAKUGAN_EYE_COLOR)) {
            return persisted.func_74779_i(NBT_BYAKUGAN_EYE_COLOR);
        }
        return EyeColorPreset.getDefaultByakugan().getId();
    }

    /**
     * Set the player's standard eye color.
     *
     * @return true if color was valid and set, false if invalid
     */
    public static boolean setStandardEyeColor(EntityPlayer player, String presetId) {
        EyeColorPreset preset = EyeColorPreset.fromId(presetId);
        // The standard slot accepts only presets not flagged Byakugan-only. An unknown id returns
        // false and leaves NBT untouched.
        if (preset == null || preset.isByakuganOnly()) {
            return false;
        }

        NBTTagCompound persisted = ShinobiPersistedData.get(player);
        // Stores the preset's own id rather than the raw argument. Nothing is sent here; other
        // players see the change only after broadcastEyeColors.
        persisted.func_74778_a(NBT_STANDARD_EYE_COLOR, preset.getId());
        CLIENT_COLOR_CACHE.remove(player.func_110124_au().toString());
        return true;
    }

    /**
     * Set the player's Byakugan eye color.
     *
     * @return true if color was valid and set, false if invalid
     */
    public static boolean setByakuganEyeColor(EntityPlayer player, String presetId) {
        EyeColorPreset preset = EyeColorPreset.fromId(presetId);
        // The reverse of the standard rule: only Byakugan-only presets are accepted here.
        if (preset == null || !preset.isByakuganOnly()) {
            return false;
        }

        NBTTagCompound persisted = ShinobiPersistedData.get(player);
        persisted.func_74778_a(NBT_BYAKUGAN_EYE_COLOR, preset.getId());
        CLIENT_COLOR_CACHE.remove(player.func_110124_au().toString());
        return true;
    }

    // =========================================================================
    // Eye texture helpers
    // =========================================================================

    /**
     * Get the standard preset's texture path for the given inactive eye:
     * "right" → blind-right texture, "left" → blind-left texture,
     * anything else → the open texture.
     */
    public static String getSharedInactiveEyeTexture(EntityPlayer player, String inactiveEye) {
        EyeColorPreset preset = getStandardPreset(player);
        // Matching is exact and case-sensitive, so "Right" gets the open texture. A null name
        // throws NullPointerException from the switch.
        switch (inactiveEye) {
            case "right":
                return preset.getTexturePathBlindRight();
            case "left":
                return preset.getTexturePathBlindLeft();
            default:
                return preset.getTexturePath();
        }
    }

    public static EyeColorPreset getStandardPreset(EntityPlayer player) {
        if (player == null)
            return EyeColorPreset.getDefaultStandard();
        // A stored id that no longer resolves to a preset falls back to the default, so this never
        // returns null.
        EyeColorPreset preset = EyeColorPreset.fromId(getStandardEyeColorId(player));
        return preset != null ? preset : EyeColorPreset.getDefaultStandard();
    }

    public static EyeColorPreset getByakuganPreset(EntityPlayer player) {
        if (player == null)
            return EyeColorPreset.getDefaultByakugan();
        EyeColorPreset preset = EyeColorPreset.fromId(getByakuganEyeColorId(player));
        return preset != null ? preset : EyeColorPreset.getDefaultByakugan();
    }

    public static String getStandardEyeTexture(EntityPlayer player, String blindedEye) {
        EyeColorPreset preset = getStandardPreset(player);
        switch (blindedEye) {
            case "right":
                return preset.getTexturePathBlindRight();
            case "left":
                return preset.getTexturePathBlindLeft();
            default:
                return preset.getTexturePath();
        }
    }

    public static String getByakuganEyeTexture(EntityPlayer player) {
        return getByakuganPreset(player).getTexturePath();
    }

    /**
     * Broadcast the player's eye colors to all players on the server.
     */
    public static void broadcastEyeColors(EntityPlayerMP player) {
        String uuid = player.func_110124_au().toString();
        String standard = getStandardEyeColorId(player);
        String byakugan = getByakuganEyeColorId(player);

        EyeColorBroadcastPacket packet = new EyeColorBroadcastPacket(
                uuid, standard, byakugan);

        // The packet is built before this check; with no server, nothing is sent.
        MinecraftServer server = player.func_184102_h();
        if (server == null)
            return;

        // Sent to every listed player, including the subject, so that player's own client cache is
        // filled too.
        for (EntityPlayerMP other : server.func_184103_al().func_181057_v()) {
            JutsuPacketHandler.INSTANCE.sendTo(packet, other);
        }
    }
}
