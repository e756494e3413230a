// Stand-in for Minecraft's Teleporter, written from this project's calls: places an entity that
// changes dimension (vanilla builds nether portals; the stand-in leaves the entity where it is).
package net.minecraft.world;

import net.minecraft.entity.Entity;
import net.minecraftforge.common.util.ITeleporter;

public class Teleporter implements ITeleporter {
    protected final WorldServer field_85192_a;

    public Teleporter(WorldServer worldIn) {
        this.field_85192_a = worldIn;
    }

    public void func_180266_a(Entity entityIn, float rotationYaw) {
        if (!this.func_180620_b(entityIn, rotationYaw)) {
            this.func_85188_a(entityIn);
            this.func_180620_b(entityIn, rotationYaw);
        }
    }

    public boolean func_180620_b(Entity entityIn, float rotationYaw) {
        return true;
    }

    public boolean func_85188_a(Entity entityIn) {
        return true;
    }

    @Override
    public void placeEntity(World world, Entity entity, float yaw) {
        this.func_180266_a(entity, yaw);
    }
}
