// Stand-in for Forge's LivingKnockBackEvent, written from this project's calls: a living entity is
// knocked back (the strength may change; canceled: no knockback).
package net.minecraftforge.event.entity.living;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraftforge.fml.common.eventhandler.Cancelable;

@Cancelable
public class LivingKnockBackEvent extends LivingEvent {

    private final Entity attacker;
    /**
     * Always equals attacker here, as this stub lacks Forge's setAttacker, by which a listener
     * there may replace the attacker.
     */
    private final Entity originalAttacker;
    private float strength;
    private final double ratioX;
    private final double ratioZ;

    public LivingKnockBackEvent(EntityLivingBase target, Entity attacker, float strength, double ratioX, double ratioZ) {
        super(target);
        this.attacker = attacker;
        this.originalAttacker = attacker;
        this.strength = strength;
        this.ratioX = ratioX;
        this.ratioZ = ratioZ;
    }

    public Entity getAttacker() {
        return attacker;
    }

    public Entity getOriginalAttacker() {
        return originalAttacker;
    }

    public float getStrength() {
        return strength;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }

    public double getRatioX() {
        return ratioX;
    }

    public double getRatioZ() {
        return ratioZ;
    }
}
