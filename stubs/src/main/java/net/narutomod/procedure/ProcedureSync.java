// Stand-in for NarutoMod's ProcedureSync, written from this project's calls: keeps an entity's data tags
// (getEntityData) the same on the server's and the client's copy of the entity, and small client-server
// messages. Both sides run in this JVM, so the other side's copy is updated directly (from the client, on the
// server's next tick, in the order sent, through the client's connection).
package net.narutomod.procedure;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.FMLCommonHandler;

public class ProcedureSync {

    // The same entity (by id) in the other side's world, or null.
    private static Entity otherSide(Entity entity) {
        World world;
        if (entity.field_70170_p.field_72995_K) {
            MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
            world = server == null ? null : server.func_71218_a(entity.field_71093_bK);
        } else {
            world = Minecraft.func_71410_x().field_71441_e;
        }
        Entity other = world == null ? null : world.func_73045_a(entity.func_145782_y());
        return other != null && other.func_110124_au().equals(entity.func_110124_au()) ? other : null;
    }

    private static void onOtherSide(Entity entity, Consumer<NBTTagCompound> change) {
        Entity other = otherSide(entity);
        if (other != null) {
            change.accept(other.getEntityData());
        }
    }

    public static class EntityNBTTag {
        public static void setAndSync(Entity entity, String key, boolean value) {
            entity.getEntityData().func_74757_a(key, value);
            onOtherSide(entity, tag -> tag.func_74757_a(key, value));
        }

        public static void setAndSync(Entity entity, String key, int value) {
            entity.getEntityData().func_74768_a(key, value);
            onOtherSide(entity, tag -> tag.func_74768_a(key, value));
        }

        public static void setAndSync(Entity entity, String key, double value) {
            entity.getEntityData().func_74780_a(key, value);
            onOtherSide(entity, tag -> tag.func_74780_a(key, value));
        }

        public static void setAndSync(Entity entity, String key, String value) {
            entity.getEntityData().func_74778_a(key, value);
            onOtherSide(entity, tag -> tag.func_74778_a(key, value));
        }

        public static void removeAndSync(Entity entity, String key) {
            entity.getEntityData().func_82580_o(key);
            onOtherSide(entity, tag -> tag.func_82580_o(key));
        }

        // To the player's client copy only.
        public static void sendToSelf(EntityPlayerMP player, String key) {
            onOtherSide(player, tag -> tag.func_82580_o(key));
        }

        public static void sendToSelf(EntityPlayerMP player, String key, boolean value) {
            onOtherSide(player, tag -> tag.func_74757_a(key, value));
        }

        public static void sendToSelf(EntityPlayerMP player, String key, int value) {
            onOtherSide(player, tag -> tag.func_74768_a(key, value));
        }

        public static void sendToSelf(EntityPlayerMP player, String key, double value) {
            onOtherSide(player, tag -> tag.func_74780_a(key, value));
        }

        // To the clients that see the entity (here: the one client).
        public static void sendToTracking(Entity entity, String key, boolean value) {
            onOtherSide(entity, tag -> tag.func_74757_a(key, value));
        }

        // From a client copy to the server's copy only.
        public static void sendToServer(Entity entity, String key, boolean value) {
            Minecraft.func_71410_x().func_147114_u().hostSend(() -> onOtherSide(entity, tag -> tag.func_74757_a(key, value)));
        }
    }

    public static class SetGlowing {
        public static void send(EntityPlayerMP player, Entity entity, int ticks) {
            Entity other = otherSide(entity);
            if (other instanceof EntityLivingBase) {
                ProcedureOnLivingUpdate.setGlowingFor((EntityLivingBase) other, ticks);
            }
        }
    }

    public static class CPacketVec3d {
        public interface IHandler {
            void handleClientPacket(Vec3d vec);
        }

        // From the entity's client copy to its server copy's handler.
        public static void sendToServer(Entity entity, Vec3d vec) {
            Minecraft.func_71410_x().func_147114_u().hostSend(() -> {
                Entity other = otherSide(entity);
                if (other instanceof IHandler) {
                    ((IHandler) other).handleClientPacket(vec);
                }
            });
        }
    }
}
