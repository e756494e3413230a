// Stand-in for FML's IEntityAdditionalSpawnData, written from this project's calls: an entity
// that sends extra data when it is spawned on the client.
package net.minecraftforge.fml.common.registry;

import io.netty.buffer.ByteBuf;

public interface IEntityAdditionalSpawnData {

    void writeSpawnData(ByteBuf buffer);

    void readSpawnData(ByteBuf additionalData);
}
