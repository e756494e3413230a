/*
 * Removes the player's current Doki and summons three new ones on the server. It first kills every
 * Doki within 64 blocks of the player whose owner id matches the player's entity id. It then
 * spawns three new Doki at full health ahead of the player and plays a sound. The getters report a
 * fixed charge profile: a 0.5 delay, a max power of 1 and a base power of 1.
 */
package com.velralio.shinobiaddon.jutsu.flute;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.entity.flute.EntityDoki;

import java.util.List;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.ItemStack;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.MathHelper;

/**
 * Flute Jutsu: Doki Summon
 *
 * Summons three Doki allies near the player, replacing any Doki the player already owns.
 */
public class DokiSummonJutsu implements ShinobiJutsuCallback {

    private static final int MAX_DOKI = 3;

    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        // On the client, or for a non-player user, the method returns true without doing anything,
        // so only a server-side player cast spawns Doki.
        if (entity.field_70170_p.field_72995_K || !(entity instanceof EntityPlayer)) return true;

        EntityPlayer player = (EntityPlayer) entity;
        // Ownership is matched by the numeric entity id, not the UUID. Doki outside the player's
        // bounding box grown by 64 blocks are left alive.
        List<EntityDoki> existing = player.field_70170_p.func_175647_a(
            EntityDoki.class,
            player.func_174813_aQ().func_186662_g(64d),
            doki -> doki.getOwnerId() == player.func_145782_y()
        );

        for (EntityDoki doki : existing) {
            doki.func_70106_y();
        }

        // Spread the summons in a 45 degree fan around the player's facing
        for (int i = 0; i < MAX_DOKI; ++i) {
            // For i = 0, 1 and 2, the angle is yaw - 45, yaw and yaw + 45 degrees. The minus-sine
            // and cosine pair then places each spawn 2.5 blocks out in that direction.
            double angle = Math.toRadians(player.field_70177_z + (i - 1) * 45.0);
            double spawnX = player.field_70165_t - MathHelper.func_76126_a((float) angle) * 2.5;
            double spawnZ = player.field_70161_v + MathHelper.func_76134_b((float) angle) * 2.5;
            // The last argument alternates 0, 1, 0 across the three summons.
            EntityDoki doki = new EntityDoki(player.field_70170_p, player, i % 2);
            doki.func_70107_b(spawnX, player.field_70163_u, spawnZ);
            doki.func_70606_j(doki.func_110138_aP());
            player.field_70170_p.func_72838_d(doki);
        }

        player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
            SoundEvents.field_187855_gD, SoundCategory.HOSTILE, 0.6f, 1.8f);
        return true;
    }

    @Override
    public float getPowerupDelay() {
        return 0.5f;
    }

    @Override
    public float getMaxPower() {
        return 1F;
    }

    public float getBasePower() {
        return 1F;
    }
}
