/*
 * Spawns ink clones of the player in a ring on the server. The charge power sets a clone count
 * from 1 to 4, and chakra equal to a per-clone cost times that count is taken. The clones are
 * placed evenly around the player at a configured radius, followed by a sound. Cost, radius and
 * the charge getters read InkReleaseConfig, falling back to the constants here or to literals when
 * the config value is not positive.
 */
package com.velralio.shinobiaddon.jutsu.ink;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.config.InkReleaseConfig;
import com.velralio.shinobiaddon.entity.ink.EntityInkClone;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.world.World;
import net.narutomod.Chakra;

public class InkClonesJutsu implements ShinobiJutsuCallback {
    // Fallbacks used when the config value is not positive.
    /** Default; 500 * clone count */
    private static final double CHAKRA_PER_CLONE_DEFAULT = 500.0D;
    private static final double SPAWN_RADIUS_DEFAULT = 1.5D;

    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        if (!(entity instanceof EntityPlayer) || entity.field_70170_p.field_72995_K) return false;
        EntityPlayer player = (EntityPlayer)entity;
        World world = player.field_70170_p;

        // Power 0.1 gives 1 clone, 2.7 gives 3, and anything from 3 up gives 4. The outer max
        // keeps at least one clone when power is negative.
        int cloneCount = Math.max(1, Math.min(4, (int)power + 1));
        double perClone = InkReleaseConfig.inkClones_chakraPerClone > 0 ? InkReleaseConfig.inkClones_chakraPerClone : CHAKRA_PER_CLONE_DEFAULT;
        // With the default, three clones cost 3 * 500 = 1500.
        double totalChakra = perClone * cloneCount;
        Chakra.Pathway cp = Chakra.pathway(player);
        if (!cp.consume(totalChakra)) { cp.warningDisplay(); return false; }

        double spawnRadius = InkReleaseConfig.inkClones_spawnRadius > 0 ? InkReleaseConfig.inkClones_spawnRadius : SPAWN_RADIUS_DEFAULT;
        // Place the clones evenly on a circle around the player
        for (int i = 0; i < cloneCount; ++i) {
            // The circle starts on the +X side whatever the player's facing. With four clones at
            // radius 1.5, the offsets are (1.5, 0), (0, 1.5), (-1.5, 0) and (0, -1.5).
            double angle = (Math.PI * 2.0D * i) / cloneCount;
            EntityInkClone clone = new EntityInkClone(player);
            // Each clone's yaw is the player's yaw turned by that clone's share of a full turn, so
            // four clones face 90 degrees apart.
            clone.func_70012_b(
                player.field_70165_t + Math.cos(angle) * spawnRadius,
                player.field_70163_u,
                player.field_70161_v + Math.sin(angle) * spawnRadius,
                player.field_70177_z + (float)(360.0D * i / cloneCount),
                0.0F);
            world.func_72838_d(clone);
        }

        SoundEvent sound = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:kagebunshin"));
        if (sound != null) {
            world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v, sound, SoundCategory.PLAYERS, 1.0f, 1.0f);
        }
        return true;
    }

    @Override
    public void onUsingTick(ItemStack stack, EntityLivingBase entity, float power) {
    }

    public float getBasePower() {
        return InkReleaseConfig.inkClones_basePower > 0 ? InkReleaseConfig.inkClones_basePower : 0.1f;
    }

    @Override
    public float getPowerupDelay() {
        return InkReleaseConfig.inkClones_powerupDelay > 0 ? InkReleaseConfig.inkClones_powerupDelay : 40f;
    }

    @Override
    public float getMaxPower() {
        return InkReleaseConfig.inkClones_maxPower > 0 ? InkReleaseConfig.inkClones_maxPower : 3.5f;
    }
}
