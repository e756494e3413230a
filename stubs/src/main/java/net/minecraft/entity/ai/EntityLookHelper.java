// Stand-in for Minecraft's EntityLookHelper, written from this project's calls: turns the owner's
// head and body towards the position it is told to look at.
package net.minecraft.entity.ai;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLiving;
import net.minecraft.entity.EntityLivingBase;

public class EntityLookHelper {
    private final EntityLiving entity;
    private boolean isLooking;
    private double posX;
    private double posY;
    private double posZ;

    public EntityLookHelper(EntityLiving entity) {
        this.entity = entity;
    }

    public void func_75651_a(Entity target, float deltaYaw, float deltaPitch) {
        double y = target instanceof EntityLivingBase ? target.field_70163_u + target.func_70047_e() : target.field_70163_u + target.field_70131_O / 2.0D;
        this.func_75650_a(target.field_70165_t, y, target.field_70161_v, deltaYaw, deltaPitch);
    }

    /**
     * deltaYaw and deltaPitch are ignored and the whole turn is made at once, while Minecraft
     * turns by at most these degrees each update.
     */
    public void func_75650_a(double x, double y, double z, float deltaYaw, float deltaPitch) {
        this.posX = x;
        this.posY = y;
        this.posZ = z;
        this.isLooking = true;
    }

    public void func_75649_a() {
        if (!this.isLooking) {
            return;
        }
        this.isLooking = false;
        double dx = this.posX - this.entity.field_70165_t;
        double dy = this.posY - (this.entity.field_70163_u + this.entity.func_70047_e());
        double dz = this.posZ - this.entity.field_70161_v;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        this.entity.field_70759_as = (float) (Math.atan2(dz, dx) * (180D / Math.PI)) - 90.0F;
        this.entity.field_70125_A = (float) -(Math.atan2(dy, horizontal) * (180D / Math.PI));
    }
}
