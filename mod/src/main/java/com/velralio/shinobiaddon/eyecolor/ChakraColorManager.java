/*
 * Keeps each player's chakra color as an RGB int in the player's persisted entity NBT and sends it
 * to clients. Server code reads and writes through getPersistentData, and the two broadcast
 * methods pack the player's UUID string and color into a PacketSyncChakraColor. On the client, the
 * local player's color is read from its own NBT. Other players' colors come from CLIENT_CACHE,
 * which cachePlayerColor fills, and any player not yet cached gets DEFAULT_COLOR.
 */
package com.velralio.shinobiaddon.eyecolor;

import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.PacketSyncChakraColor;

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

/**
 * Stores and retrieves the player's personal chakra color.
 * Uses {@code EntityPlayer.getEntityData()} for server-authoritative storage (NBT persisted).
 */
public class ChakraColorManager {

    /**
     * Key inside the persisted compound; if it changes, colors already saved under the old key are
     * no longer read.
     */
    private static final String NBT_CHAKRA_COLOR = "shinobiaddon_chakra_color";

    /** Default chakra color: golden tint. */
    public static final int DEFAULT_COLOR = 0xFFC938;

    /** Client-side cache of remote player chakra colors (UUID -> RGB). */
    private static final Map<UUID, Integer> CLIENT_CACHE = new HashMap<>();

    @SideOnly(Side.CLIENT)
    public static void cachePlayerColor(UUID uuid, int rgb) {
        CLIENT_CACHE.put(uuid, rgb);
    }

    public static int getChakraColor(EntityPlayer player) {
        NBTTagCompound nbt = getPersistentData(player);
        return nbt.func_74764_b(NBT_CHAKRA_COLOR) ? nbt.func_74762_e(NBT_CHAKRA_COLOR) : DEFAULT_COLOR;
    }

    public static void setChakraColor(EntityPlayer player, int rgb) {
        NBTTagCompound nbt = getPersistentData(player);
        // Only the low 24 bits are kept, so 0xFF123456 is stored as 0x123456. Nothing is sent to
        // clients here, so a broadcast call must follow for others to see the change.
        nbt.func_74768_a(NBT_CHAKRA_COLOR, rgb & 0xFFFFFF);
    }

    @SideOnly(Side.CLIENT)
    public static int getChakraColorClient(EntityPlayer player) {
        if (player == Minecraft.func_71410_x().field_71439_g) {
            return getChakraColor(player);
        }
        // Players missing from the cache fall back to DEFAULT_COLOR rather than null.
        Integer cached = CLIENT_CACHE.get(player.func_110124_au());
        return cached != null ? cached : DEFAULT_COLOR;
    }

    /** Send a targeted packet so a joining player learns about an existing player's chakra color. */
    public static void broadcastChakraColorToOne(EntityPlayerMP source, EntityPlayerMP target) {
        PacketSyncChakraColor packet = new PacketSyncChakraColor(
                source.func_110124_au().toString(),
                getChakraColor(source));
        JutsuPacketHandler.INSTANCE.sendTo(packet, target);
    }

    public static void broadcastChakraColor(EntityPlayerMP player) {
        PacketSyncChakraColor packet = new PacketSyncChakraColor(
                player.func_110124_au().toString(),
                getChakraColor(player));
        JutsuPacketHandler.INSTANCE.sendTo(packet, player);

        // After the player itself, the packet goes to each other EntityPlayerMP in the same
        // WorldServer's player list, so players in other worlds are not reached.
        if (player.field_70170_p instanceof WorldServer) {
            WorldServer world = (WorldServer) player.field_70170_p;
            for (EntityPlayer other : world.field_73010_i) {
                if (other != player && other instanceof EntityPlayerMP) {
                    JutsuPacketHandler.INSTANCE.sendTo(packet, (EntityPlayerMP) other);
                }
            }
        }
    }

    private static NBTTagCompound getPersistentData(EntityPlayer player) {
        NBTTagCompound entityData = player.getEntityData();
        NBTTagCompound persistedTag = entityData.func_74775_l(EntityPlayer.PERSISTED_NBT_TAG);
        // The compound fetched for a missing key is stored back here, so writes from
        // setChakraColor land in the tag kept with the player.
        if (!entityData.func_74764_b(EntityPlayer.PERSISTED_NBT_TAG)) {
            entityData.func_74782_a(EntityPlayer.PERSISTED_NBT_TAG, persistedTag);
        }
        return persistedTag;
    }
}
