// Stand-in for Forge's ITeleporter, written from this project's calls: places an entity in the
// world it is moved to across dimensions.
package net.minecraftforge.common.util;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;

public interface ITeleporter {

    void placeEntity(World world, Entity entity, float yaw);
}
