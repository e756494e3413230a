// Stand-in for Minecraft's TileEntity, written from this project's calls (the host places none).
package net.minecraft.tileentity;

public abstract class TileEntity {
}
