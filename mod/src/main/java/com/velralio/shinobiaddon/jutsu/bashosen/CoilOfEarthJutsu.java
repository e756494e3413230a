package com.velralio.shinobiaddon.jutsu.bashosen;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.entity.bashosen.EntityEarthWaveCoordinator;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;

/**
 * Coil of Earth — Bashosen (芭蕉扇)
 *
 * Launches an {@link EntityEarthWaveCoordinator} that travels outward from a
 * point in front of the player along the player's look direction.
 *
 * Power scaling (0–20):
 *   steps  : 5  (wave travels 5 × 8 = 40 blocks)
 *   lifetime: 70 + power*2 ticks per pillar
 */
public class CoilOfEarthJutsu implements ShinobiJutsuCallback {

    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        if (entity.field_70170_p.field_72995_K) return false;

        // If the sound is not registered it is skipped, and the jutsu still goes ahead.
        SoundEvent sound = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:rocks"));
        if (sound != null)
            entity.field_70170_p.func_184148_a(null, entity.field_70165_t, entity.field_70163_u, entity.field_70161_v,
                    sound, SoundCategory.PLAYERS, 6f, 0.45f);

        Vec3d look = entity.func_70040_Z();
        // Y is dropped and the vector renormalised, so the wave runs level whatever the player's
        // pitch.
        Vec3d flat = new Vec3d(look.field_72450_a, 0, look.field_72449_c).func_72432_b();

        // Start 4 blocks in front of the player
        double startX = entity.field_70165_t + flat.field_72450_a * 4.0;
        double startZ = entity.field_70161_v + flat.field_72449_c * 4.0;

        // Snap start position to the terrain surface
        BlockPos startGround = findGround(entity.field_70170_p, (int) Math.floor(startX),
                (int) Math.floor(entity.field_70163_u), (int) Math.floor(startZ));
        if (startGround == null) return false;

        EntityEarthWaveCoordinator wave = new EntityEarthWaveCoordinator(entity,
                startGround.func_177958_n() + 0.5, startGround.func_177956_o() + 0.5, startGround.func_177952_p() + 0.5,
                flat.field_72450_a, flat.field_72449_c);

        // The wave reaches 5 × 8 = 40 blocks over 5 × 12 = 60 ticks. Pillars last 70 ticks at
        // power 0 and 110 at the max power of 20.
        wave.power         = power;
        wave.totalSteps    = 5;
        wave.stepDistance  = 8;
        wave.ticksPerStep  = 12;          // 12 ticks between each wave step
        wave.pillarDespawn = 70 + (int)(power * 2);

        entity.field_70170_p.func_72838_d(wave);
        return true;
    }

    /** Walks downward from 4 blocks above the base Y to find a solid block with air above it. */
    static BlockPos findGround(World world, int bx, int startY, int bz) {
        // Scans 13 heights top-down, from 4 above to 8 below. The highest solid block with air
        // above wins. If none is found, the unchanged start height is returned.
        for (int dy = 4; dy >= -8; dy--) {
            BlockPos check = new BlockPos(bx, startY + dy, bz);
            if (!world.func_175623_d(check) && world.func_175623_d(check.func_177984_a()))
                return check;
        }
        return new BlockPos(bx, startY, bz); // fallback
    }

    @Override public float getPowerupDelay() { return 30; }
    @Override public float getMaxPower()     { return 20; }
}
