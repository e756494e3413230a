// Stand-in for Minecraft's ISound, written from this project's calls: a sound about to play (sounds do nothing).
package net.minecraft.client.audio;

import net.minecraft.util.ResourceLocation;

public interface ISound {
    ResourceLocation func_147650_b();

    float func_147649_g();

    float func_147654_h();

    float func_147651_i();
}
