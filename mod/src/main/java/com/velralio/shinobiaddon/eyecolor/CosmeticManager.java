/*
 * Stores each player's two eye color choices and the Hiruko and Ukon visibility toggles in a
 * "PlayerPersisted" compound inside the player's entity data, and returns defaults for unset
 * values. The setters validate ids through EyeColorPreset, so the standard slot accepts only
 * non-Byakugan presets and the Byakugan slot only Byakugan ones. broadcastCosmetics and
 * broadcastCosmeticsToOne pack the four values into a CosmeticSyncPacket for clients. On the
 * client, the isShow methods and the methods ending in Client read the local player's own data
 * directly and other players' values from CLIENT_CACHE, which cachePlayerCosmetics fills; players
 * with no cached entry fall back to defaults.
 */
package com.velralio.shinobiaddon.eyecolor;

import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.CosmeticSyncPacket;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

public class CosmeticManager {

    /**
     * These keys are looked up inside the persisted compound; if one is renamed, values already
     * saved under the old key are no longer read and those players fall back to defaults.
     */
    private static final String NBT_STANDARD_EYE_COLOR = "shinobiaddon_eye_color";
    private static final String NBT_BYAKUGAN_EYE_COLOR = "shinobiaddon_byakugan_eye_color";
    private static final String NBT_SHOW_HIRUKO = "shinobiaddon_show_hiruko";
    private static final String NBT_SHOW_UKON = "shinobiaddon_show_ukon";

    /**
     * One player's four cosmetic values as held in CLIENT_CACHE; the eye color fields are raw ids
     * that may match no preset, so readers resolve them again through fromId.
     */
    public static class CosmeticSnapshot {
        public final String standardEyeColor;
        public final String byakuganEyeColor;
        public final boolean showHiruko;
        public final boolean showUkon;

        public CosmeticSnapshot(String std, String bya, boolean hiruko, boolean ukon) {
            this.standardEyeColor = std;
            this.byakuganEyeColor = bya;
            this.showHiruko = hiruko;
            this.showUkon = ukon;
        }
    }

    /**
     * Keyed by player UUID; a later cachePlayerCosmetics call for the same UUID replaces the
     * earlier snapshot.
     */
    private static final Map<UUID, CosmeticSnapshot> CLIENT_CACHE = new HashMap<>();

    @SideOnly(Side.CLIENT)
    public static void cachePlayerCosmetics(UUID uuid, CosmeticSnapshot snapshot) {
        CLIENT_CACHE.put(uuid, snapshot);
    }

    /**
     * Returns the stored id as written, without checking it against the presets; when the key is
     * absent the result is "blue", the id of getDefaultStandard().
     */
    public static String getStandardEyeColorId(EntityPlayer player) {
        NBTTagCompound nbt = getPersistentData(player);
        if (nbt.func_74764_b(NBT_STANDARD_EYE_COLOR)) {
            return nbt.func_74779_i(NBT_STANDARD_EYE_COLOR);
        }
        return EyeColorPreset.getDefaultStandard().getId();
    }

    public static String getByakuganEyeColorId(EntityPlayer player) {
        NBTTagCompound nbt = getPersistentData(player);
        if (nbt.func_74764_b(NBT_BYAKUGAN_EYE_COLOR)) {
            return nbt.func_74779_i(NBT_BYAKUGAN_EYE_COLOR);
        }
        return EyeColorPreset.getDefaultByakugan().getId();
    }

    /**
     * The id is normalised through fromId, so "GREEN" is stored as "green"; an unknown id or a
     * Byakugan-only preset leaves the data unchanged and returns false.
     */
    public static boolean setStandardEyeColor(EntityPlayer player, String presetId) {
        EyeColorPreset preset = EyeColorPreset.fromId(presetId);
        if (preset == null || preset.isByakuganOnly()) {
            return false;
        }
        getPersistentData(player).func_74778_a(NBT_STANDARD_EYE_COLOR, preset.getId());
        return true;
    }

    /**
     * Only presets flagged Byakugan-only are accepted, which among the shown presets is
     * BYAKUGAN_DEFAULT alone; for example "blue" returns false and nothing is written.
     */
    public static boolean setByakuganEyeColor(EntityPlayer player, String presetId) {
        EyeColorPreset preset = EyeColorPreset.fromId(presetId);
        if (preset == null || !preset.isByakuganOnly()) {
            return false;
        }
        getPersistentData(player).func_74778_a(NBT_BYAKUGAN_EYE_COLOR, preset.getId());
        return true;
    }

    /**
     * An unset flag reads as true, so the toggle is hidden only after an explicit false has been
     * stored.
     */
    public static boolean getShowHiruko(EntityPlayer player) {
        NBTTagCompound nbt = getPersistentData(player);
        if (nbt.func_74764_b(NBT_SHOW_HIRUKO)) {
            return nbt.func_74767_n(NBT_SHOW_HIRUKO);
        }
        return true;
    }

    /**
     * Same default as getShowHiruko: true until a value is stored.
     */
    public static boolean getShowUkon(EntityPlayer player) {
        NBTTagCompound nbt = getPersistentData(player);
        if (nbt.func_74764_b(NBT_SHOW_UKON)) {
            return nbt.func_74767_n(NBT_SHOW_UKON);
        }
        return true;
    }

    public static void setShowHiruko(EntityPlayer player, boolean show) {
        getPersistentData(player).func_74757_a(NBT_SHOW_HIRUKO, show);
    }

    public static void setShowUkon(EntityPlayer player, boolean show) {
        getPersistentData(player).func_74757_a(NBT_SHOW_UKON, show);
    }

    /**
     * The local player is read from its own entity data; any other player comes from CLIENT_CACHE,
     * and one with no cached snapshot counts as shown.
     */
    @SideOnly(Side.CLIENT)
    public static boolean isShowHiruko(EntityPlayer player) {
        if (player == Minecraft.func_71410_x().field_71439_g) {
            return getShowHiruko(player);
        }
        CosmeticSnapshot data = CLIENT_CACHE.get(player.func_110124_au());
        return data == null || data.showHiruko;
    }

    @SideOnly(Side.CLIENT)
    public static boolean isShowUkon(EntityPlayer player) {
        if (player == Minecraft.func_71410_x().field_71439_g) {
            return getShowUkon(player);
        }
        CosmeticSnapshot data = CLIENT_CACHE.get(player.func_110124_au());
        return data == null || data.showUkon;
    }

    /**
     * A null player and a stored id that no preset matches both resolve to BLUE, so the result is
     * never null.
     */
    public static EyeColorPreset getStandardPreset(EntityPlayer player) {
        if (player == null) return EyeColorPreset.getDefaultStandard();
        EyeColorPreset preset = EyeColorPreset.fromId(getStandardEyeColorId(player));
        return preset != null ? preset : EyeColorPreset.getDefaultStandard();
    }

    public static EyeColorPreset getByakuganPreset(EntityPlayer player) {
        if (player == null) return EyeColorPreset.getDefaultByakugan();
        EyeColorPreset preset = EyeColorPreset.fromId(getByakuganEyeColorId(player));
        return preset != null ? preset : EyeColorPreset.getDefaultByakugan();
    }

    /**
     * The blindedEye value picks the variant: "right" and "left" give the blind textures and any
     * other string gives the normal one; it must not be null, since switching on a null String
     * throws NullPointerException.
     */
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
        EyeColorPreset preset = getByakuganPreset(player);
        return preset.getTexturePath();
    }

    /**
     * Resolves exactly like getStandardEyeTexture, from the standard preset, with inactiveEye
     * choosing the right or left blind variant.
     */
    public static String getSharedInactiveEyeTexture(EntityPlayer player, String inactiveEye) {
        EyeColorPreset preset = getStandardPreset(player);
        switch (inactiveEye) {
            case "right":
                return preset.getTexturePathBlindRight();
            case "left":
                return preset.getTexturePathBlindLeft();
            default:
                return preset.getTexturePath();
        }
    }

    /**
     * Client counterpart of getStandardPreset: for other players it resolves the cached snapshot
     * id, and a missing snapshot or an unmatched id yields BLUE.
     */
    @SideOnly(Side.CLIENT)
    private static EyeColorPreset getStandardPresetClient(EntityPlayer player) {
        if (player == Minecraft.func_71410_x().field_71439_g) {
            return getStandardPreset(player);
        }
        CosmeticSnapshot data = CLIENT_CACHE.get(player.func_110124_au());
        if (data == null) return EyeColorPreset.getDefaultStandard();
        EyeColorPreset preset = EyeColorPreset.fromId(data.standardEyeColor);
        return preset != null ? preset : EyeColorPreset.getDefaultStandard();
    }
    
    @SideOnly(Side.CLIENT)
    public static String getStandardEyeTextureClient(EntityPlayer player, String blindedEye) {
        EyeColorPreset preset = getStandardPresetClient(player);
        switch (blindedEye) {
            case "right": return preset.getTexturePathBlindRight();
            case "left": return preset.getTexturePathBlindLeft();
            default: return preset.getTexturePath();
        }
    }

    @SideOnly(Side.CLIENT)
    public static String getByakuganEyeTextureClient(EntityPlayer player) {
        if (player == Minecraft.func_71410_x().field_71439_g) {
            return getByakuganPreset(player).getTexturePath();
        }
        CosmeticSnapshot data = CLIENT_CACHE.get(player.func_110124_au());
        if (data == null) return EyeColorPreset.getDefaultByakugan().getTexturePath();
        EyeColorPreset preset = EyeColorPreset.fromId(data.byakuganEyeColor);
        return preset != null ? preset.getTexturePath() : EyeColorPreset.getDefaultByakugan().getTexturePath();
    }

    @SideOnly(Side.CLIENT)
    public static String getSharedInactiveEyeTextureClient(EntityPlayer player, String inactiveEye) {
        EyeColorPreset preset = getStandardPresetClient(player);
        switch (inactiveEye) {
            case "right": return preset.getTexturePathBlindRight();
            case "left": return preset.getTexturePathBlindLeft();
            default: return preset.getTexturePath();
        }
    }

    /**
     * Sends one player's cosmetics to a single target (no world broadcast).
     */
    public static void broadcastCosmeticsToOne(EntityPlayerMP source, EntityPlayerMP target) {
        // The packet carries the source's UUID as a string so the receiver can key the values to
        // that player; values are read at send time, so later changes need another send.
        CosmeticSyncPacket packet = new CosmeticSyncPacket(
                source.func_110124_au().toString(),
                getStandardEyeColorId(source),
                getByakuganEyeColorId(source),
                getShowHiruko(source),
                getShowUkon(source)
        );
        JutsuPacketHandler.INSTANCE.sendTo(packet, target);
    }

    /**
     * Reads all four values once and sends the same packet first to the player itself, then to
     * each other player in its WorldServer; if the world is not a WorldServer, only the owner
     * receives it.
     */
    public static void broadcastCosmetics(EntityPlayerMP player) {
        String uuid = player.func_110124_au().toString();
        String standard = getStandardEyeColorId(player);
        String byakugan = getByakuganEyeColorId(player);
        boolean hiruko = getShowHiruko(player);
        boolean ukon = getShowUkon(player);

        CosmeticSyncPacket packet = new CosmeticSyncPacket(uuid, standard, byakugan, hiruko, ukon);

        // Sync to self
        JutsuPacketHandler.INSTANCE.sendTo(packet, player);

        // Broadcast to others
        if (player.field_70170_p instanceof WorldServer) {
            WorldServer world = (WorldServer) player.field_70170_p;
            // The other != player check keeps the owner from getting a second copy after the
            // direct send; entries that are not EntityPlayerMP are skipped because sendTo takes
            // that type.
            for (EntityPlayer other : world.field_73010_i) {
                if (other != player && other instanceof EntityPlayerMP) {
                    JutsuPacketHandler.INSTANCE.sendTo(packet, (EntityPlayerMP) other);
                }
            }
        }
    }

    /**
     * Fetches the "PlayerPersisted" child of the entity data and attaches it when the parent
     * lacked the key, so values later written into the returned compound are held by the player's
     * entity data.
     */
    private static NBTTagCompound getPersistentData(EntityPlayer player) {
        NBTTagCompound playerData = player.getEntityData();
        NBTTagCompound persistent = playerData.func_74775_l("PlayerPersisted");
        if (!playerData.func_74764_b("PlayerPersisted")) {
            playerData.func_74782_a("PlayerPersisted", persistent);
        }
        return persistent;
    }
}
