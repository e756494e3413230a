// Stand-in for NarutoMod's EntityKirin, written from this project's calls: the thunder weather Kirin
// needs (the stand-in world has no weather, so this changes nothing).
package net.narutomod.entity;

import net.minecraft.entity.EntityLivingBase;

public class EntityKirin {

    public static void startWeatherThunder(EntityLivingBase entity, int ticks) {
    }
}
