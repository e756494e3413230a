/*
 * Spawns a Doki doll beside a player as the effect of a flute jutsu. createJutsu runs only off the
 * client. Before spawning it lists the Doki dolls near the player that share the player's owner id
 * and removes the first one if there are already three. It then places the new doll two blocks out
 * along the player's yaw, adds it to the world and plays a sound at the player.
 */
package com.velralio.shinobiaddon.jutsu.flute;

import com.velralio.shinobiaddon.entity.flute.EntityDoki;

import java.util.List;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.ItemStack;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.MathHelper;
import net.narutomod.item.ItemJutsu;

/**
 * Summons a Doki doll in front of the player (server side only).
 * When the player already owns MAX_DOKI dolls nearby, one of them is removed.
 * Ownership is checked against the player's entity id.
 */
public class DokiSummonJutsu implements ItemJutsu.IJutsuCallback {

    private static final int MAX_DOKI = 3;

    @Override
    public boolean createJutsu(ItemStack itemstack, EntityLivingBase entity, float power) {
        if (!entity.field_70170_p.field_72995_K && entity instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) entity;
            List<EntityDoki> owned = player.field_70170_p.func_175647_a(
                    EntityDoki.class,
                    player.func_174813_aQ().func_186662_g(64.0),
                    e -> e.getOwnerId() == player.func_145782_y());
            // Only one doll is removed per cast, so a list of five stays above the cap after this
            // call.
            if (owned.size() >= MAX_DOKI)
                owned.get(0).func_70106_y();
            // For yaw 0 the sine is 0 and the cosine is 1, so x is unchanged and z grows by 2.0.
            double rad = Math.toRadians(player.field_70177_z);
            double x = player.field_70165_t - MathHelper.func_76126_a((float)rad) * 2.0;
            double z = player.field_70161_v + MathHelper.func_76134_b((float)rad) * 2.0;
            EntityDoki doki = new EntityDoki(player.field_70170_p, player);
            doki.func_70107_b(x, player.field_70163_u, z);
            doki.func_70606_j(doki.func_110138_aP());
            player.field_70170_p.func_72838_d(doki);
            player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                    SoundEvents.field_187855_gD, SoundCategory.HOSTILE, 0.6f, 1.8f);
        }
        // Returns true even when nothing was spawned, as happens on the client or for a non-player
        // caster.
        return true;
    }

    public float getPowerupDelay() { return 0.5f; }

    public float getMaxPower() { return 1.0f; }

    public float getBasePower() { return 1.0f; }
}
