// Stand-in for FML's SimpleNetworkWrapper, written from this project's calls: a mod's network
// channel. Every message sent is written with its toBytes into a ByteBuf, read back into a new
// instance of its class with fromBytes, and handed to the handler registered for the receiving
// side (a message to the server on the server's next tick, in the order sent, as the game's
// connection delivers it; one to the client at once, or when the client shows that player); a returned message goes
// back the other way.
package net.minecraftforge.fml.common.network.simpleimpl;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.network.NetHandlerPlayClient;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.network.INetHandler;
import net.minecraft.network.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.relauncher.Side;

public class SimpleNetworkWrapper {

    private final String channelName;
    private final Map<Class<?>, Integer> discriminators = new HashMap<>();
    private final Map<Integer, Class<? extends IMessage>> types = new HashMap<>();
    private final Map<Side, Map<Class<?>, IMessageHandler<IMessage, ? extends IMessage>>> handlers = new EnumMap<>(Side.class);

    public SimpleNetworkWrapper(String channelName) {
        this.channelName = channelName;
        handlers.put(Side.CLIENT, new LinkedHashMap<>());
        handlers.put(Side.SERVER, new LinkedHashMap<>());
    }

    public <REQ extends IMessage, REPLY extends IMessage> void registerMessage(Class<? extends IMessageHandler<REQ, REPLY>> messageHandler,
            Class<REQ> requestMessageType, int discriminator, Side side) {
        registerMessage(make(messageHandler), requestMessageType, discriminator, side);
    }

    @SuppressWarnings("unchecked")
    public <REQ extends IMessage, REPLY extends IMessage> void registerMessage(IMessageHandler<? super REQ, ? extends REPLY> messageHandler,
            Class<REQ> requestMessageType, int discriminator, Side side) {
        discriminators.put(requestMessageType, discriminator);
        types.put(discriminator, requestMessageType);
        handlers.get(side).put(requestMessageType, (IMessageHandler<IMessage, ? extends IMessage>) messageHandler);
    }

    // To the server, as from the client's player: written now, handled on the server's next tick.
    public void sendToServer(IMessage message) {
        Minecraft mc = Minecraft.func_71410_x();
        MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
        if (mc.field_71439_g == null || server == null) return;
        EntityPlayerMP player = server.func_184103_al().func_177451_a(mc.field_71439_g.func_110124_au());
        if (player == null) return;
        ByteBuf buf = write(message);
        mc.func_147114_u().hostSend(() -> {
            IMessage reply = deliver(buf, Side.SERVER, new MessageContext(player.field_71135_a));
            if (reply != null) sendTo(reply, player);
        });
    }

    // To this player's client: at once when the client shows that player, else when it is shown.
    public void sendTo(IMessage message, EntityPlayerMP player) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71439_g == null) return;
        if (!mc.field_71439_g.func_110124_au().equals(player.func_110124_au())) {
            ByteBuf buf = write(message);
            mc.hostHandleLater(player.func_110124_au(), () -> {
                IMessage reply = deliver(buf, Side.CLIENT, new MessageContext(mc.func_147114_u()));
                if (reply != null) sendToServer(reply);
            });
            return;
        }
        toClient(message, mc.func_147114_u());
    }

    // To the players tracking the entity (the other players in its dimension), not the entity itself.
    public void sendToAllTracking(IMessage message, Entity entity) {
        MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
        if (server == null) return;
        for (EntityPlayerMP p : server.func_184103_al().func_181057_v()) {
            if (p != entity && p.field_71093_bK == entity.field_71093_bK) sendTo(message, p);
        }
    }

    // A game packet carrying the message to the client it is processed on.
    public Packet<?> getPacketFrom(IMessage message) {
        return new ProxyPacket(message);
    }

    private final class ProxyPacket implements Packet<INetHandler> {
        private final IMessage message;

        ProxyPacket(IMessage message) {
            this.message = message;
        }

        @Override
        public void func_148833_a(INetHandler handler) {
            toClient(message, handler instanceof NetHandlerPlayClient ? (NetHandlerPlayClient) handler : Minecraft.func_71410_x().func_147114_u());
        }
    }

    private void toClient(IMessage message, NetHandlerPlayClient connection) {
        IMessage reply = deliver(write(message), Side.CLIENT, new MessageContext(connection));
        if (reply != null) sendToServer(reply);
    }

    // The message's discriminator, then its bytes.
    private ByteBuf write(IMessage message) {
        Integer discriminator = discriminators.get(message.getClass());
        if (discriminator == null) {
            throw new IllegalArgumentException("Undefined discriminator for message type " + message.getClass().getName() + " in channel " + channelName);
        }
        ByteBuf buf = Unpooled.buffer();
        buf.writeByte(discriminator);
        message.toBytes(buf);
        return buf;
    }

    // Read back from the bytes and handed to the receiving side's handler; returns its reply.
    private IMessage deliver(ByteBuf buf, Side side, MessageContext ctx) {
        IMessage received = make(types.get((int) buf.readUnsignedByte()));
        received.fromBytes(buf);
        IMessageHandler<IMessage, ? extends IMessage> handler = handlers.get(side).get(received.getClass());
        if (handler == null) return null;
        Side prev = FMLCommonHandler.instance().setEffectiveSide(side);
        try {
            return handler.onMessage(received, ctx);
        } finally {
            FMLCommonHandler.instance().setEffectiveSide(prev);
        }
    }

    private static <T> T make(Class<T> cls) {
        try {
            java.lang.reflect.Constructor<T> c = cls.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not make " + cls.getName(), e);
        }
    }
}
