// Stand-in for Forge's ForgeEventFactory, written from this project's calls: whether a mob may
// change the world (the mobGriefing game rule).
package net.minecraftforge.event;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;

public class ForgeEventFactory {

    public static boolean getMobGriefingEvent(World world, Entity entity) {
        return world.func_82736_K().func_82766_b("mobGriefing");
    }
}
