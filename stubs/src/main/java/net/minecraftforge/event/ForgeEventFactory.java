// Stand-in for Forge's ForgeEventFactory, written from this project's calls: whether a mob may
// change the world (Forge's EntityMobGriefingEvent; left DEFAULT, the mobGriefing game rule).
package net.minecraftforge.event;

import net.minecraft.entity.Entity;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityMobGriefingEvent;
import net.minecraftforge.fml.common.eventhandler.Event;

public class ForgeEventFactory {

    public static boolean getMobGriefingEvent(World world, Entity entity) {
        EntityMobGriefingEvent event = new EntityMobGriefingEvent(entity);
        MinecraftForge.EVENT_BUS.post(event);
        Event.Result result = event.getResult();
        return result == Event.Result.DEFAULT ? world.func_82736_K().func_82766_b("mobGriefing") : result == Event.Result.ALLOW;
    }
}
