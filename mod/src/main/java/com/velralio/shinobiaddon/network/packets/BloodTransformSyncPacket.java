package com.velralio.shinobiaddon.network.packets;

import io.netty.buffer.ByteBuf;

import net.minecraftforge.fml.common.network.simpleimpl.IMessage;

/**
 * Carries an entity's Blood Transform state (entity id and whether it is active).
 */
public class BloodTransformSyncPacket implements IMessage {

    private int     entityId;  // entity whose state changed
    private boolean active;    // whether Blood Transform is active

    /**
     * The no-argument constructor lets the network layer create an instance before fromBytes fills
     * it.
     */
    public BloodTransformSyncPacket() {}

    public BloodTransformSyncPacket(int entityId, boolean active) {
        this.entityId = entityId;
        this.active   = active;
    }

    @Override
    public void fromBytes(ByteBuf buf) {
        // Read order must match toBytes: the int entity id first, then the boolean.
        entityId = buf.readInt();
        active   = buf.readBoolean();
    }

    @Override
    public void toBytes(ByteBuf buf) {
        buf.writeInt(entityId);
        buf.writeBoolean(active);
    }

    public int     getEntityId() { return entityId; }
    public boolean isActive()    { return active;   }
}
