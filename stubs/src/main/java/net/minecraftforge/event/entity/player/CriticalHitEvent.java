// Stand-in for Forge's CriticalHitEvent, written from this project's calls: whether a player's hit
// is critical and its damage multiplier (the result allows or denies it).
package net.minecraftforge.event.entity.player;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.fml.common.eventhandler.Event;

@Event.HasResult
public class CriticalHitEvent extends PlayerEvent {

    private float damageModifier;
    private final Entity target;
    private final boolean vanillaCritical;

    public CriticalHitEvent(EntityPlayer player, Entity target, float damageModifier, boolean vanillaCritical) {
        super(player);
        this.target = target;
        this.damageModifier = damageModifier;
        this.vanillaCritical = vanillaCritical;
    }

    public Entity getTarget() {
        return target;
    }

    public float getDamageModifier() {
        return damageModifier;
    }

    public void setDamageModifier(float mod) {
        damageModifier = mod;
    }

    public boolean isVanillaCritical() {
        return vanillaCritical;
    }
}
