/*
 * Spawns up to four ink clones around a player, spaced evenly on a circle. The charged power sets
 * how many clones appear, and the chakra cost is a flat price per clone. Costs and the spawn
 * radius come from InkReleaseConfig, with a default used whenever a value is not positive. Chakra
 * is paid for all clones before any clone is placed.
 */
package com.velralio.shinobiaddon.jutsu.ink;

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
import net.narutomod.item.ItemJutsu;

/**
 * Ink Release: Ink Clones — spawns 1–4 ink clones in a circle around the player.
 * Parameters are read from InkReleaseConfig.
 */
public class InkClonesJutsu implements ItemJutsu.IJutsuCallback {

    // Defaults used when the config value is not positive
    private static final double CHAKRA_PER_CLONE_DEFAULT = 500.0;
    private static final double SPAWN_RADIUS_DEFAULT     = 1.5;

    @Override
    public boolean createJutsu(ItemStack itemstack, EntityLivingBase entity, float power) {
        if (!(entity instanceof EntityPlayer) || entity.field_70170_p.field_72995_K) return false;
        EntityPlayer player = (EntityPlayer) entity;
        World world = player.field_70170_p;

        // The clone count is the truncated power plus one, kept between 1 and 4: power 0.1 gives
        // 1, 2.7 gives 3 and 3.5 gives 4.
        int cloneCount = Math.max(1, Math.min(4, (int) power + 1));

        double perClone = InkReleaseConfig.inkClones_chakraPerClone > 0
                ? InkReleaseConfig.inkClones_chakraPerClone : CHAKRA_PER_CLONE_DEFAULT;
        // At the default of 500 per clone, four clones cost 2000.
        double totalCost = perClone * cloneCount;

        Chakra.Pathway cp = Chakra.pathway(player);
        // If chakra runs short, no clones are spawned at all; the cast does not fall back to a
        // smaller count.
        if (!cp.consume(totalCost)) {
            cp.warningDisplay();
            return false;
        }

        double radius = InkReleaseConfig.inkClones_spawnRadius > 0
                ? InkReleaseConfig.inkClones_spawnRadius : SPAWN_RADIUS_DEFAULT;
        for (int i = 0; i < cloneCount; i++) {
            // Dividing the full circle by the count spaces the clones evenly. With four clones the
            // angles are 0, 90, 180 and 270 degrees, so at radius 1.5 the first clone stands 1.5
            // blocks along +x.
            double angle = (2 * Math.PI * i) / cloneCount;
            EntityInkClone clone = new EntityInkClone(player);
            // Each clone's yaw is the player's yaw plus the same share of 360 degrees, so the
            // facing turns by a fixed step from one clone to the next.
            clone.func_70012_b(
                    player.field_70165_t + Math.cos(angle) * radius,
                    player.field_70163_u,
                    player.field_70161_v + Math.sin(angle) * radius,
                    player.field_70177_z + (float)(360.0 * i / cloneCount), 0);
            world.func_72838_d(clone);
        }

        // Sound is looked up by name; skipped if it is not registered
        SoundEvent snd = SoundEvent.field_187505_a.func_82594_a(
                new ResourceLocation("narutomod:kagebunshin"));
        if (snd != null)
            world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                    snd, SoundCategory.PLAYERS, 1.0f, 1.0f);

        return true;
    }

    @Override public void onUsingTick(ItemStack stack, EntityLivingBase entity, float power) {}

    public float getBasePower() {
        return InkReleaseConfig.inkClones_basePower > 0 ? InkReleaseConfig.inkClones_basePower : 0.1f;
    }

    public float getPowerupDelay() {
        return InkReleaseConfig.inkClones_powerupDelay > 0 ? InkReleaseConfig.inkClones_powerupDelay : 40f;
    }

    public float getMaxPower() {
        return InkReleaseConfig.inkClones_maxPower > 0 ? InkReleaseConfig.inkClones_maxPower : 3.5f;
    }
}
