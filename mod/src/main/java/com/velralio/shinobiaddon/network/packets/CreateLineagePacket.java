/*
 * Carries a client's request to create an empty lineage of one of three kinds, identified by an
 * integer type and a string id, and handles it on the server. The factory methods normalize the
 * id, and toBytes and fromBytes move it as an int type followed by a length-prefixed UTF-8 string.
 * The handler checks permission, validates the id and rejects any id already used by any kind. It
 * then saves a default lineage through CustomDojutsuConfig, sends a fresh SyncLineageDataPacket to
 * every online player, and finally sends CreateLineageResponsePacket to the sender. Each rejection
 * ends the request with a red chat message to the sender, with nothing saved or sent.
 */
package com.velralio.shinobiaddon.network.packets;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velralio.shinobiaddon.config.CustomDojutsuConfig;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.network.simpleimpl.IMessage;
import net.minecraftforge.fml.common.network.simpleimpl.IMessageHandler;
import net.minecraftforge.fml.common.network.simpleimpl.MessageContext;

/**
 * CreateLineagePacket — client → server.
 *
 * On the server side:
 *  - Verifies the sender has dojutsu.custom.gui permission (or is singleplayer host).
 *  - Creates a blank lineage with the given ID in the config.
 *  - Sends CreateLineageResponsePacket back so the client opens the edit screen
 *    for the newly created lineage.
 */
public class CreateLineagePacket implements IMessage {

    /**
     * Kind of lineage: 0, 1 or 2 as set by the three factory methods; the handler treats any other
     * value as unknown and saves nothing.
     */
    private int     lineageType = 0;
    /**
     * Starts empty so a packet made with the no-argument constructor still serializes; the factory
     * methods store it trimmed and lower-cased.
     */
    private String  lineageId   = "";

    private static final Gson GSON = new GsonBuilder().create();

    /**
     * Needed so the network layer can create an instance before filling it through fromBytes.
     */
    public CreateLineagePacket() {}

    /**
     * Type 0. A null id throws here, before any packet exists.
     */
    public static CreateLineagePacket forSharingan(String id) {
        CreateLineagePacket p = new CreateLineagePacket();
        p.lineageType = 0;
        // Normalizes before sending: for example " Uchiha_Main " becomes "uchiha_main", which then
        // passes the server's lowercase-only pattern.
        p.lineageId   = id.trim().toLowerCase();
        return p;
    }

    /**
     * Type 1, with the same id normalization as the other factories.
     */
    public static CreateLineagePacket forByakugan(String id) {
        CreateLineagePacket p = new CreateLineagePacket();
        p.lineageType = 1;
        p.lineageId   = id.trim().toLowerCase();
        return p;
    }

    /**
     * Type 2, with the same id normalization as the other factories.
     */
    public static CreateLineagePacket forKetsuryugan(String id) {
        CreateLineagePacket p = new CreateLineagePacket();
        p.lineageType = 2;
        p.lineageId   = id.trim().toLowerCase();
        return p;
    }

    @Override
    public void toBytes(ByteBuf buf) {
        // Wire order is type then id, and fromBytes must read in the same order. For id "uchiha"
        // the message is 4 + 4 + 6 = 14 bytes.
        buf.writeInt(lineageType);
        writeString(buf, lineageId);
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        lineageType = buf.readInt();
        lineageId   = readString(buf);
    }

    /**
     * The prefix is the UTF-8 byte count, not the character count, so multi-byte characters are
     * sized correctly for readString.
     */
    private static void writeString(ByteBuf buf, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        buf.writeInt(b.length);
        buf.writeBytes(b);
    }

    private static String readString(ByteBuf buf) {
        int len = buf.readInt();
        // Rejects a negative or oversized prefix before allocating. For example, a prefix of 10
        // with only 4 bytes left throws instead of over-reading the buffer.
        if (len < 0 || len > buf.readableBytes()) {
            throw new IndexOutOfBoundsException("Invalid string length: " + len);
        }
        byte[] b = new byte[len];
        buf.readBytes(b);
        return new String(b, StandardCharsets.UTF_8);
    }

    // ── Server-side handler ──────────────────────────────────────────────────

    public static class Handler implements IMessageHandler<CreateLineagePacket, IMessage> {
        @Override
        public IMessage onMessage(CreateLineagePacket message, MessageContext ctx) {
            // The sender comes from the server connection the packet arrived on, not from anything
            // in the payload.
            EntityPlayerMP player = ctx.getServerHandler().field_147369_b;

            // Everything below runs inside this lambda, and onMessage returns null right after
            // handing it over. The sender therefore learns the outcome only from the chat messages
            // and packets sent inside it.
            player.func_71121_q().func_152344_a(() -> {

                // ── Permission check ──────────────────────────────────────
                MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
                // The host of a singleplayer server always passes. Otherwise the sender needs
                // permission level 2 or "dojutsu.custom.gui".
                boolean isSP    = server != null && server.func_71264_H()
                        && player.func_70005_c_().equals(server.func_71214_G());
                boolean isAdmin = player.func_70003_b(2, "dojutsu.custom.gui");

                // Either check is enough; failing both stops the request before any validation or
                // config access.
                if (!isSP && !isAdmin) {
                    player.func_145747_a(new TextComponentString(
                            TextFormatting.RED + "[CustomDojutsu] Permission denied."));
                    return;
                }

                String id = message.lineageId;
                // The trim test catches all-whitespace ids; ids with surrounding spaces get past
                // it but fail the pattern below.
                if (id == null || id.trim().isEmpty()) {
                    player.func_145747_a(new TextComponentString(
                            TextFormatting.RED + "[CustomDojutsu] Lineage ID cannot be empty."));
                    return;
                }
                // Ids are checked here, not normalized: "Uchiha" or "my id" is refused rather than
                // lower-cased or trimmed, so only ids shaped like the factory methods' output get
                // through.
                if (!id.matches("[a-z0-9_\\-]+")) {
                    player.func_145747_a(new TextComponentString(
                            TextFormatting.RED + "[CustomDojutsu] ID must contain only lowercase letters, digits, underscores, or hyphens."));
                    return;
                }

                // Check for duplicate
                if (CustomDojutsuConfig.hasSharinganLineage(id)
                        || CustomDojutsuConfig.hasByakuganLineage(id)
                        || CustomDojutsuConfig.getKetsuryuganLineage(id) != null) {
                    // Ids are unique across all three kinds, so an existing Byakugan id also
                    // blocks a new Sharingan or Ketsuryugan with that id.
                    player.func_145747_a(new TextComponentString(
                            TextFormatting.RED + "[CustomDojutsu] A lineage with ID '" + id + "' already exists."));
                    return;
                }

                // ── Create blank lineage in config ────────────────────────
                String typeName;
                // typeName is set in every case that reaches a break, and the default returns, so
                // it is definitely assigned by the log line at the end.
                try {
                    switch (message.lineageType) {
                        case 0: {
                            typeName = "Sharingan";
                            // New Sharingan lineages start closed to other players. They have no
                            // Mangekyou evolution but do have the later evolution flags and random
                            // fallback turned on. Every list starts empty rather than null.
                            CustomDojutsuConfig.SharinganLineage lin = new CustomDojutsuConfig.SharinganLineage();
                            lin.display_name          = id;
                            lin.allow_others          = false;
                            lin.can_evolve_to_ms      = false;
                            lin.ms_random_fallback    = true;
                            lin.can_evolve_to_ems     = true;
                            lin.can_evolve_to_rinnegan = true;
                            lin.ms_abilities          = new java.util.ArrayList<>();
                            lin.ems_abilities         = new java.util.ArrayList<>();
                            lin.rinnegan_abilities    = new java.util.ArrayList<>();
                            lin.rinne_tomoe_abilities = new java.util.ArrayList<>();
                            lin.player_uuids          = new java.util.ArrayList<>();
                            CustomDojutsuConfig.saveSharinganLineage(id, lin);
                            break;
                        }
                        case 1: {
                            typeName = "Byakugan";
                            // New Byakugan lineages start closed to other players, with both
                            // evolution flags on and empty lists.
                            CustomDojutsuConfig.ByakuganLineage lin = new CustomDojutsuConfig.ByakuganLineage();
                            lin.display_name           = id;
                            lin.allow_others           = false;
                            lin.can_evolve_to_tenseigan = true;
                            lin.can_evolve_to_tcm      = true;
                            lin.abilities              = new java.util.ArrayList<>();
                            lin.player_uuids           = new java.util.ArrayList<>();
                            CustomDojutsuConfig.saveByakuganLineage(id, lin);
                            break;
                        }
                        case 2: {
                            typeName = "Ketsuryugan";
                            // Ketsuryugan lineages have no evolution flags; only the display name,
                            // the closed flag and empty lists are set.
                            CustomDojutsuConfig.KetsuryuganLineage lin = new CustomDojutsuConfig.KetsuryuganLineage();
                            lin.display_name = id;
                            lin.allow_others = false;
                            lin.abilities    = new java.util.ArrayList<>();
                            lin.player_uuids = new java.util.ArrayList<>();
                            CustomDojutsuConfig.saveKetsuryuganLineage(id, lin);
                            break;
                        }
                        default:
                            player.func_145747_a(new TextComponentString(
                                    TextFormatting.RED + "[CustomDojutsu] Unknown type."));
                            return;
                    }
                } catch (Exception e) {
                    // Any exception from building or saving is reported to the sender with its
                    // message and ends the request, so no sync or response follows a failed save.
                    player.func_145747_a(new TextComponentString(
                            TextFormatting.RED + "[CustomDojutsu] Failed to create: " + e.getMessage()));
                    e.printStackTrace();
                    return;
                }

                // ── Sync to all players ───────────────────────────────────
                if (server != null) {
                    // One snapshot is built after the save and reused for every online player.
                    // When no server instance is found, the broadcast is skipped but the response
                    // below is still sent.
                    SyncLineageDataPacket sync = SyncLineageDataPacket.fromConfig();
                    for (EntityPlayerMP online : server.func_184103_al().func_181057_v()) {
                        com.velralio.shinobiaddon.network.JutsuPacketHandler.INSTANCE.sendTo(sync, online);
                    }
                }

                // ── Tell the client to open the edit screen ───────────────
                com.velralio.shinobiaddon.network.JutsuPacketHandler.INSTANCE.sendTo(
                        new CreateLineageResponsePacket(message.lineageType, message.lineageId), player);

                // Printed only after a successful save and after both sends.
                System.out.println("[CustomDojutsu] " + player.func_70005_c_()
                        + " created " + typeName + " lineage: " + id);
            });

            return null;
        }
    }
}
