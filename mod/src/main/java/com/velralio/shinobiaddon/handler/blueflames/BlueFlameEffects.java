/*
 * Inflicts the Enflamed potion on living targets and gives casters fire immunity by writing a
 * boolean field of Entity through reflection. grantCasterImmunity stores a flag under IMMUNE_TAG
 * in the entity's custom data and sets the field at once. TickHandler, once registered for player
 * tick events, sets the field again at the start of each tick for any player whose data holds the
 * flag. Nothing in this class clears the flag.
 */
package com.velralio.shinobiaddon.handler.blueflames;

import com.velralio.shinobiaddon.config.BlueFlamesConfig;
import com.velralio.shinobiaddon.potion.PotionEnflamed;

import java.lang.reflect.Field;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.potion.PotionEffect;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

public class BlueFlameEffects {

    private static final String IMMUNE_TAG = "dynamicdojutsu:blueFlameFireImmune";

    private static final Field IS_IMMUNE_TO_FIRE_FIELD;

    static {
        Field f;
        try {
            // The field is looked up once at class load; if it can't be found, the thrown
            // exception fails class initialization instead of leaving the field null.
            f = Entity.class.getDeclaredField("field_70178_ae");
            f.setAccessible(true);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(
                "BlueFlameEffects: failed to access Entity.isImmuneToFire", e);
        }
        IS_IMMUNE_TO_FIRE_FIELD = f;
    }

    private BlueFlameEffects() {}

    /** Afflict a living target with the Enflamed debuff. */
    public static void afflict(EntityLivingBase target) {
        if (PotionEnflamed.INSTANCE == null || target == null || !target.func_70089_S()) return;
        target.func_70690_d(new PotionEffect(PotionEnflamed.INSTANCE,
            BlueFlamesConfig.enflamed_durationTicks, 0, false, true));
    }

    /** Grant the caster fire immunity and store an NBT flag so it is kept up. */
    public static void grantCasterImmunity(EntityLivingBase caster) {
        if (caster == null) return;
        caster.getEntityData().func_74757_a(IMMUNE_TAG, true);
        setImmune(caster);
    }

    private static void setImmune(Entity entity) {
        // An access failure is swallowed, so immunity is simply not set by that call.
        try { IS_IMMUNE_TO_FIRE_FIELD.setBoolean(entity, true); }
        catch (ReflectiveOperationException ignored) {}
    }

    /** Keeps immunity topped-up every player tick while the NBT flag is set. */
    public static class TickHandler {
        @SubscribeEvent
        public void onPlayerTick(TickEvent.PlayerTickEvent event) {
            if (event.phase != TickEvent.Phase.START) return;
            EntityPlayer player = event.player;
            if (player.func_70045_F()) return;
            if (player.getEntityData().func_74767_n(IMMUNE_TAG)) setImmune(player);
        }
    }
}
