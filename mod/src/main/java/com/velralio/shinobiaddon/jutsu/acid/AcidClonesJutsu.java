/*
 * Spends a fixed chakra cost and, on success, places a configured number of EntityAcidClone copies
 * of the player evenly around a circle at the player's height, then plays a sound. Non-player
 * callers, and casts on the side where field_72995_K is true, get false.
 */
package com.velralio.shinobiaddon.jutsu.acid;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.config.AcidReleaseConfig;
import com.velralio.shinobiaddon.entity.acid.EntityAcidClone;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.narutomod.Chakra;

public class AcidClonesJutsu implements ShinobiJutsuCallback {
    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        if (!(entity instanceof EntityPlayer) || entity.field_70170_p.field_72995_K) return false;
        EntityPlayer player = (EntityPlayer) entity;

        Chakra.Pathway cp = Chakra.pathway(player);
        // A failed consume shows the chakra warning and spawns nothing.
        if (!cp.consume(AcidReleaseConfig.acidClones_chakraCost)) {
            cp.warningDisplay();
            return false;
        }

        int cloneCount = AcidReleaseConfig.acidClones_cloneCount;
        for (int i = 0; i < cloneCount; i++) {
            // Angles split the full turn evenly: with 4 clones they are 0, π/2, π and 3π/2, giving
            // offsets (r,0), (0,r), (−r,0) and (0,−r) for radius r. With a count of 0 the loop is
            // skipped, but the chakra is still spent and the sound still plays.
            double angle = 2 * Math.PI * i / cloneCount;
            double px = player.field_70165_t + Math.cos(angle) * AcidReleaseConfig.acidClones_spawnRadius;
            double pz = player.field_70161_v + Math.sin(angle) * AcidReleaseConfig.acidClones_spawnRadius;

            EntityAcidClone clone = new EntityAcidClone(player);
            clone.func_70107_b(px, player.field_70163_u, pz);
            clone.func_70606_j(4.0f);
            player.field_70170_p.func_72838_d(clone);
        }

        SoundEvent sound = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:clone_explosion"));
        if (sound != null) player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u,
                player.field_70161_v, sound, SoundCategory.PLAYERS, 0.8f, 1.2f);
        return true;
    }

    @Override
    public void onUsingTick(ItemStack stack, EntityLivingBase entity, float power) {}
    public float getBasePower()    { return 0; }
    @Override public float getPowerupDelay() { return 1; }
    @Override public float getMaxPower()     { return 0.5f; }
}
