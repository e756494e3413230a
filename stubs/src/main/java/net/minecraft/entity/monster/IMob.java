// Stand-in for Minecraft's IMob, written from this project's calls.
package net.minecraft.entity.monster;

public interface IMob {
}
