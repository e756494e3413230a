/*
 * Turns the phoenix fire volley blue and keeps it off the terrain. Each fireball the parent spawns
 * gets a blue texture and colour, sets targets aflame through the enflame flag instead of igniting
 * them, and places no fire blocks. A successful cast also grants the caster blue flame immunity.
 */
package com.velralio.shinobiaddon.jutsu.fire;

import com.velralio.shinobiaddon.entity.fire.EntityPhoenixFire;
import com.velralio.shinobiaddon.handler.blueflames.BlueFlameEffects;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;

public class BluePhoenixSageFireJutsu extends PhoenixSageFireJutsu {

    private static final ResourceLocation BLUE_TEXTURE =
            new ResourceLocation("dynamicdojutsu:textures/entity/blue_fireball.png");
    private static final int BLUE_PARTICLE_COLOR = 0xFF1E90FF;  // Dodger Blue

    @Override
    protected void configureFireball(EntityPhoenixFire fireball) {
        fireball.setTexture(BLUE_TEXTURE);
        fireball.setColor(BLUE_PARTICLE_COLOR);
        fireball.setIgniteOnHit(false);        // Don't ignite
        fireball.setEnflameOnHit(true);
        fireball.setPlaceFireOnHit(false);     // No fire blocks
    }

    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        boolean result = super.createJutsu(stack, entity, power);
        // The parent also returns true on the client without spawning anything, so immunity is
        // granted on both sides once power reaches the base.
        if (result) {
            BlueFlameEffects.grantCasterImmunity(entity);
        }
        return result;
    }
}
