/*
 * Sets up the mod's single Forge network channel and binds each message class to a handler and a
 * numeric discriminator. register() works through three blocks in a fixed order: messages the
 * server receives, then messages the client receives, then one message handled on both sides. Each
 * id comes from the static counter nextId, so a message's id is its position in this method, from
 * 0 to 55. Client and server both run this code, and the receiver decodes a message by its id, so
 * both ends must register the same classes in the same order.
 */
package com.velralio.shinobiaddon.network;

import com.velralio.shinobiaddon.ShinobiAddon;
import com.velralio.shinobiaddon.network.packets.BloodTransformSyncPacket;
import com.velralio.shinobiaddon.network.packets.ByakuganChoicePacket;
import com.velralio.shinobiaddon.network.packets.CancelItemUsePacket;
import com.velralio.shinobiaddon.network.packets.CloneLineagePacket;
import com.velralio.shinobiaddon.network.packets.CloneLineageResponsePacket;
import com.velralio.shinobiaddon.network.packets.CollapsingRingPacket;
import com.velralio.shinobiaddon.network.packets.CosmeticPacket;
import com.velralio.shinobiaddon.network.packets.CosmeticSyncPacket;
import com.velralio.shinobiaddon.network.packets.CreateLineagePacket;
import com.velralio.shinobiaddon.network.packets.CreateLineageResponsePacket;
import com.velralio.shinobiaddon.network.packets.DeleteLineagePacket;
import com.velralio.shinobiaddon.network.packets.DeleteLineageResponsePacket;
import com.velralio.shinobiaddon.network.packets.EMSScrollButtonPacket;
import com.velralio.shinobiaddon.network.packets.EyeColorBroadcastPacket;
import com.velralio.shinobiaddon.network.packets.EyeColorPacket;
import com.velralio.shinobiaddon.network.packets.EyeColorSyncPacket;
import com.velralio.shinobiaddon.network.packets.GenjutsuBreakoutPacket;
import com.velralio.shinobiaddon.network.packets.IzanagiIzanamiEyeSelectPacket;
import com.velralio.shinobiaddon.network.packets.JutsuActivationPacket;
import com.velralio.shinobiaddon.network.packets.MoveSlotActivationPacket;
import com.velralio.shinobiaddon.network.packets.MovesetPacket;
import com.velralio.shinobiaddon.network.packets.OpenByakuganChoiceGuiPacket;
import com.velralio.shinobiaddon.network.packets.OpenCustomDojutsuGuiPacket;
import com.velralio.shinobiaddon.network.packets.OpenIzanagiIzanamiGuiPacket;
import com.velralio.shinobiaddon.network.packets.OpenSharinganChoiceGuiPacket;
import com.velralio.shinobiaddon.network.packets.OpenSkillTreeResetChoiceGuiPacket;
import com.velralio.shinobiaddon.network.packets.OpenSusanooWeaponGuiPacket;
import com.velralio.shinobiaddon.network.packets.PacketByakuganZoom;
import com.velralio.shinobiaddon.network.packets.PacketChakraInfuse;
import com.velralio.shinobiaddon.network.packets.PacketConfirmNodeUnlock;
import com.velralio.shinobiaddon.network.packets.PacketExplodingHumanSync;
import com.velralio.shinobiaddon.network.packets.PacketRequestPlayerData;
import com.velralio.shinobiaddon.network.packets.PacketRequestSchoolReset;
import com.velralio.shinobiaddon.network.packets.PacketRyoTransaction;
import com.velralio.shinobiaddon.network.packets.PacketSendPlayerData;
import com.velralio.shinobiaddon.network.packets.PacketSetChakraColor;
import com.velralio.shinobiaddon.network.packets.PacketShareSharingan;
import com.velralio.shinobiaddon.network.packets.PacketSyncChakraColor;
import com.velralio.shinobiaddon.network.packets.PacketSyncDrunkLevel;
import com.velralio.shinobiaddon.network.packets.PacketSyncKotoHypnosis;
import com.velralio.shinobiaddon.network.packets.PacketSyncRyoBalance;
import com.velralio.shinobiaddon.network.packets.PacketSyncShinobiData;
import com.velralio.shinobiaddon.network.packets.PacketSyncSkillPoints;
import com.velralio.shinobiaddon.network.packets.PacketSyncSkillTreeReset;
import com.velralio.shinobiaddon.network.packets.PacketSyncStyleUnlock;
import com.velralio.shinobiaddon.network.packets.PacketUnlockSkillNode;
import com.velralio.shinobiaddon.network.packets.PressureSyncPacket;
import com.velralio.shinobiaddon.network.packets.RenameLineagePacket;
import com.velralio.shinobiaddon.network.packets.RenameLineageResponsePacket;
import com.velralio.shinobiaddon.network.packets.RinneganEvolutionPacket;
import com.velralio.shinobiaddon.network.packets.SaveLineagePacket;
import com.velralio.shinobiaddon.network.packets.SharinganChoicePacket;
import com.velralio.shinobiaddon.network.packets.SusanooWeaponSelectionPacket;
import com.velralio.shinobiaddon.network.packets.SyncLineageDataPacket;
import com.velralio.shinobiaddon.network.packets.TaijutsuMovesetPacket;
import com.velralio.shinobiaddon.network.packets.ThunderheadPacket;

import net.minecraftforge.fml.common.network.NetworkRegistry;
import net.minecraftforge.fml.common.network.simpleimpl.SimpleNetworkWrapper;
import net.minecraftforge.fml.relauncher.Side;

/**
 * The mod's one network channel, named after the mod id. register() runs once in preInit; every
 * message gets its own discriminator in registration order.
 */
public class JutsuPacketHandler {

    /**
     * Created when the class is first loaded, so the channel exists before register() adds any
     * message. Code that sends packets reaches the channel through this shared static field. The
     * channel is named by the mod id, which keeps its traffic apart from other mods' channels.
     */
    public static final SimpleNetworkWrapper INSTANCE = NetworkRegistry.INSTANCE.newSimpleChannel(ShinobiAddon.MODID);

    /**
     * Next free discriminator: each registration takes the current value and then increments it.
     * Forge sends discriminators as a single byte, so the channel holds at most 256 ids, and 56
     * are used here. The counter is never reset, so a second call to register() would start at 56
     * instead of reusing 0 to 55.
     */
    private static int nextId = 0;

    /**
     * The Side argument of each call names the side whose handler runs, which is the side that
     * receives the message, not the side that sends it. Moving, inserting or removing a line here
     * renumbers every message after it. If the client and server were built from different orders,
     * packets would be decoded as the wrong class.
     */
    public static void register() {
        // ── Client → Server ──────────────────────────────────────────────────
        INSTANCE.registerMessage(JutsuActivationHandler.class, JutsuActivationPacket.class, nextId++, Side.SERVER);
        // Gets discriminator 1, right after the activation message at 0. From this line on, each
        // message is bound to its own nested Handler class, while the first entry uses a separate
        // handler type.
        INSTANCE.registerMessage(PacketChakraInfuse.Handler.class, PacketChakraInfuse.class, nextId++, Side.SERVER);
        INSTANCE.registerMessage(SharinganChoicePacket.Handler.class, SharinganChoicePacket.class, nextId++, Side.SERVER);
        INSTANCE.registerMessage(ByakuganChoicePacket.Handler.class, ByakuganChoicePacket.class, nextId++, Side.SERVER);
        INSTANCE.registerMessage(EMSScrollButtonPacket.Handler.class, EMSScrollButtonPacket.class, nextId++, Side.SERVER);
        INSTANCE.registerMessage(IzanagiIzanamiEyeSelectPacket.Handler.class, IzanagiIzanamiEyeSelectPacket.class, nextId++, Side.SERVER);
        INSTANCE.registerMessage(RinneganEvolutionPacket.Handler.class, RinneganEvolutionPacket.class, nextId++, Side.SERVER);
        INSTANCE.registerMessage(SusanooWeaponSelectionPacket.Handler.class, SusanooWeaponSelectionPacket.class, nextId++, Side.SERVER);
        INSTANCE.registerMessage(PacketShareSharingan.Handler.class, PacketShareSharingan.class, nextId++, Side.SERVER);
        INSTANCE.registerMessage(PacketByakuganZoom.Handler.class, PacketByakuganZoom.class, nextId++, Side.SERVER);
        INSTANCE.registerMessage(EyeColorPacket.Handler.class, EyeColorPacket.class, nextId++, Side.SERVER);
        INSTANCE.registerMessage(CosmeticPacket.Handler.class, CosmeticPacket.class, nextId++, Side.SERVER);
        INSTANCE.registerMessage(PacketSetChakraColor.Handler.class, PacketSetChakraColor.class, nextId++, Side.SERVER);
        INSTANCE.registerMessage(PacketRyoTransaction.Handler.class, PacketRyoTransaction.class, nextId++, Side.SERVER);
        INSTANCE.registerMessage(PacketRequestPlayerData.Handler.class, PacketRequestPlayerData.class, nextId++, Side.SERVER);
        INSTANCE.registerMessage(PacketUnlockSkillNode.Handler.class, PacketUnlockSkillNode.class, nextId++, Side.SERVER);
        INSTANCE.registerMessage(PacketRequestSchoolReset.Handler.class, PacketRequestSchoolReset.class, nextId++, Side.SERVER);
        INSTANCE.registerMessage(TaijutsuMovesetPacket.Handler.class, TaijutsuMovesetPacket.class, nextId++, Side.SERVER);
        INSTANCE.registerMessage(MovesetPacket.Handler.class, MovesetPacket.class, nextId++, Side.SERVER);
        INSTANCE.registerMessage(MoveSlotActivationPacket.Handler.class, MoveSlotActivationPacket.class, nextId++, Side.SERVER);
        INSTANCE.registerMessage(CreateLineagePacket.Handler.class, CreateLineagePacket.class, nextId++, Side.SERVER);
        INSTANCE.registerMessage(CloneLineagePacket.Handler.class, CloneLineagePacket.class, nextId++, Side.SERVER);
        INSTANCE.registerMessage(RenameLineagePacket.Handler.class, RenameLineagePacket.class, nextId++, Side.SERVER);
        INSTANCE.registerMessage(DeleteLineagePacket.Handler.class, DeleteLineagePacket.class, nextId++, Side.SERVER);
        // Last client-to-server entry, discriminator 24. A new message here pushes every
        // client-bound id below it up by one, which works only when client and server are built
        // from the same code.
        INSTANCE.registerMessage(SaveLineagePacket.Handler.class, SaveLineagePacket.class, nextId++, Side.SERVER);

        // ── Server → Client ──────────────────────────────────────────────────
        INSTANCE.registerMessage(BloodTransformSyncHandler.class, BloodTransformSyncPacket.class, nextId++, Side.CLIENT);
        // The client-bound block starts at 25 with the blood-transform sync on the line above, so
        // this message is 26. These handlers run on the client; CollapsingRingPacket's handler,
        // for example, hands its work to the client thread before it touches renderer state.
        INSTANCE.registerMessage(PacketExplodingHumanSync.Handler.class, PacketExplodingHumanSync.class, nextId++, Side.CLIENT);
        INSTANCE.registerMessage(PacketSyncKotoHypnosis.Handler.class, PacketSyncKotoHypnosis.class, nextId++, Side.CLIENT);
        INSTANCE.registerMessage(PressureSyncPacket.Handler.class, PressureSyncPacket.class, nextId++, Side.CLIENT);
        // Discriminator 29, counting on from 25 at the start of the client-bound block.
        INSTANCE.registerMessage(CollapsingRingPacket.Handler.class, CollapsingRingPacket.class, nextId++, Side.CLIENT);
        INSTANCE.registerMessage(ThunderheadPacket.Handler.class, ThunderheadPacket.class, nextId++, Side.CLIENT);
        INSTANCE.registerMessage(CancelItemUsePacket.Handler.class, CancelItemUsePacket.class, nextId++, Side.CLIENT);
        INSTANCE.registerMessage(OpenSharinganChoiceGuiPacket.Handler.class, OpenSharinganChoiceGuiPacket.class, nextId++, Side.CLIENT);
        INSTANCE.registerMessage(OpenByakuganChoiceGuiPacket.Handler.class, OpenByakuganChoiceGuiPacket.class, nextId++, Side.CLIENT);
        INSTANCE.registerMessage(OpenIzanagiIzanamiGuiPacket.Handler.class, OpenIzanagiIzanamiGuiPacket.class, nextId++, Side.CLIENT);
        INSTANCE.registerMessage(OpenSusanooWeaponGuiPacket.Handler.class, OpenSusanooWeaponGuiPacket.class, nextId++, Side.CLIENT);
        INSTANCE.registerMessage(OpenSkillTreeResetChoiceGuiPacket.Handler.class, OpenSkillTreeResetChoiceGuiPacket.class, nextId++, Side.CLIENT);
        INSTANCE.registerMessage(OpenCustomDojutsuGuiPacket.Handler.class, OpenCustomDojutsuGuiPacket.class, nextId++, Side.CLIENT);
        INSTANCE.registerMessage(EyeColorBroadcastPacket.Handler.class, EyeColorBroadcastPacket.class, nextId++, Side.CLIENT);
        INSTANCE.registerMessage(EyeColorSyncPacket.Handler.class, EyeColorSyncPacket.class, nextId++, Side.CLIENT);
        INSTANCE.registerMessage(CosmeticSyncPacket.Handler.class, CosmeticSyncPacket.class, nextId++, Side.CLIENT);
        INSTANCE.registerMessage(PacketSyncChakraColor.Handler.class, PacketSyncChakraColor.class, nextId++, Side.CLIENT);
        INSTANCE.registerMessage(PacketSyncRyoBalance.Handler.class, PacketSyncRyoBalance.class, nextId++, Side.CLIENT);
        INSTANCE.registerMessage(PacketSyncShinobiData.Handler.class, PacketSyncShinobiData.class, nextId++, Side.CLIENT);
        INSTANCE.registerMessage(PacketSendPlayerData.Handler.class, PacketSendPlayerData.class, nextId++, Side.CLIENT);
        INSTANCE.registerMessage(PacketSyncSkillPoints.Handler.class, PacketSyncSkillPoints.class, nextId++, Side.CLIENT);
        INSTANCE.registerMessage(PacketConfirmNodeUnlock.Handler.class, PacketConfirmNodeUnlock.class, nextId++, Side.CLIENT);
        INSTANCE.registerMessage(PacketSyncSkillTreeReset.Handler.class, PacketSyncSkillTreeReset.class, nextId++, Side.CLIENT);
        INSTANCE.registerMessage(PacketSyncStyleUnlock.Handler.class, PacketSyncStyleUnlock.class, nextId++, Side.CLIENT);
        INSTANCE.registerMessage(PacketSyncDrunkLevel.Handler.class, PacketSyncDrunkLevel.class, nextId++, Side.CLIENT);
        INSTANCE.registerMessage(SyncLineageDataPacket.Handler.class, SyncLineageDataPacket.class, nextId++, Side.CLIENT);
        INSTANCE.registerMessage(CreateLineageResponsePacket.Handler.class, CreateLineageResponsePacket.class, nextId++, Side.CLIENT);
        INSTANCE.registerMessage(CloneLineageResponsePacket.Handler.class, CloneLineageResponsePacket.class, nextId++, Side.CLIENT);
        INSTANCE.registerMessage(RenameLineageResponsePacket.Handler.class, RenameLineageResponsePacket.class, nextId++, Side.CLIENT);
        // Last client-bound entry, discriminator 54, which leaves 55 for the two-way message
        // below.
        INSTANCE.registerMessage(DeleteLineageResponsePacket.Handler.class, DeleteLineageResponsePacket.class, nextId++, Side.CLIENT);

        // ── Both ways: the server opens and closes the challenge, the client sends its keys.
        // One message, so one discriminator, with a handler on each side.
        int breakoutId = nextId++;
        // Both calls use breakoutId (55) instead of taking nextId++ each time, so this message has
        // a single wire id. The Side argument keeps the two handlers apart, and this handler runs
        // when a client sends the message to the server.
        INSTANCE.registerMessage(GenjutsuBreakoutPacket.ServerHandler.class, GenjutsuBreakoutPacket.class, breakoutId, Side.SERVER);
        // The same class and id are registered for the client side, so a breakout message sent by
        // the server reaches ClientHandler. nextId stays at 56 after both calls.
        INSTANCE.registerMessage(GenjutsuBreakoutPacket.ClientHandler.class, GenjutsuBreakoutPacket.class, breakoutId, Side.CLIENT);
    }
}
