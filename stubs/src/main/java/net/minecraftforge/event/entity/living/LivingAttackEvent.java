// Stand-in for Forge's LivingAttackEvent, written from this project's calls: a living entity is
// about to be attacked (canceled: no damage).
package net.minecraftforge.event.entity.living;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.DamageSource;
import net.minecraftforge.fml.common.eventhandler.Cancelable;

@Cancelable
public class LivingAttackEvent extends LivingEvent {

    private final DamageSource source;
    private final float amount;

    public LivingAttackEvent(EntityLivingBase entity, DamageSource source, float amount) {
        super(entity);
        this.source = source;
        this.amount = amount;
    }

    public DamageSource getSource() {
        return source;
    }

    public float getAmount() {
        return amount;
    }
}
