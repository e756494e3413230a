/*
 * Spawns a volley of steel blade entities at a ground point, on the server only. The point is the
 * NPC's resolved ground target, or else the top face of the block the caster looks at within the
 * configured range. Charge power sets both how many blades spawn and how widely they scatter. Each
 * blade is moved down or up to the top of the local solid column before it is spawned.
 */
package com.velralio.shinobiaddon.jutsu.steel;

import com.velralio.shinobiaddon.api.NpcTargetingHelper;
import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.config.SteelReleaseConfig;
import com.velralio.shinobiaddon.entity.steel.EntitySteelBlades;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.world.World;

/**
 * Steel Blades - spawns blades around a ground target; the number of blades
 * grows with power up to a configured maximum.
 */
public class SteelBladesJutsu implements ShinobiJutsuCallback {

    @Override
    public boolean createJutsu(ItemStack itemStack, EntityLivingBase entityLivingBase, float power) {
        // Only the server spawns blades; on the client the cast reports failure.
        if (entityLivingBase.field_70170_p.field_72995_K) {
            return false;
        }

        World world = entityLivingBase.field_70170_p;
        double maxRange = SteelReleaseConfig.steelBladesRange;

        // NPC targeting - cast at a resolved ground position.
        net.minecraft.util.math.Vec3d npcTarget = NpcTargetingHelper.resolveGroundTarget(entityLivingBase);
        net.minecraft.util.math.Vec3d targetPos;
        // A non-null NPC target is used as it is, so it skips the top-face check that manual casts
        // must pass.
        if (npcTarget != null) {
            targetPos = npcTarget;
        } else {
            // Manual casting requires a ground target.
            net.minecraft.util.math.Vec3d eyePos = entityLivingBase.func_174824_e(1.0F);
            net.minecraft.util.math.Vec3d lookPos = entityLivingBase.func_70040_Z();
            net.minecraft.util.math.Vec3d endPos = eyePos.func_178787_e(lookPos.func_186678_a(maxRange));
            // Traces blocks from the eye to the point maxRange blocks away along the look
            // direction.
            RayTraceResult raytrace = world.func_147447_a(eyePos, endPos,
                    false, true, true);
            if (raytrace != null && raytrace.field_72313_a == RayTraceResult.Type.BLOCK) {
                // A hit on a wall or ceiling, or no block hit at all, cancels the cast before any
                // sound plays or any blade spawns.
                if (raytrace.field_178784_b != net.minecraft.util.EnumFacing.UP) {
                    return false;
                }
                targetPos = raytrace.field_72307_f;
            } else {
                return false;
            }
        }

        // Play cast sound
        net.minecraft.util.SoundEvent bladeSound = net.minecraft.util.SoundEvent.field_187505_a
                .func_82594_a(new net.minecraft.util.ResourceLocation("narutomod:hand_press"));
        // The sound is looked up by name in the registry; when it is absent, only the sound is
        // skipped and the blades still spawn.
        if (bladeSound != null) {
            world.func_184133_a(null,
                    new net.minecraft.util.math.BlockPos(targetPos),
                    bladeSound,
                    net.minecraft.util.SoundCategory.BLOCKS,
                    5.0F,
                    entityLivingBase.func_70681_au().nextFloat() * 0.4F + 0.6F);
        }

        // Calculate spread based on power and config
        float baseSpread = (float) SteelReleaseConfig.steelBladesSpreadFactor;
        // Spread grows with the square root of power: power 5 gives sqrt(5 * 9 / 5) = 3 times the
        // configured factor. Each blade is then offset by up to half of that in X and in Z.
        float spread = MathHelper.func_76129_c(power * 9.0F / 5.0F) * baseSpread;

        // One blade per point of power, capped by config
        int maxBlades = SteelReleaseConfig.steelBladesMaxBlades;
        // Power 2.4 rounds to 2 blades. A power below 0.5 rounds to 0, so no blades spawn but the
        // cast still returns true.
        int bladesToSpawn = Math.min(Math.round(power), maxBlades);

        // Spawn blades
        for (int i = 0; i < bladesToSpawn; i++) {
            EntitySteelBlades entity = new EntitySteelBlades(entityLivingBase, world);

            // Apply random spread to the initial position
            net.minecraft.util.math.Vec3d randomPos = targetPos.func_72441_c(
                    (entityLivingBase.func_70681_au().nextDouble() - 0.5) * spread,
                    0,
                    (entityLivingBase.func_70681_au().nextDouble() - 0.5) * spread);

            net.minecraft.util.math.BlockPos pos = new net.minecraft.util.math.BlockPos(randomPos);
            // Walks down until it reaches a block whose top is solid, stopping at Y 1. It then
            // climbs while the block above is also top-solid, stopping at Y 255, so the blade
            // lands on the top block of that solid stack. The Y kept is that block's own Y.
            while (!world.func_180495_p(pos).func_185896_q() && pos.func_177956_o() > 1) {
                pos = pos.func_177977_b();
                randomPos = new net.minecraft.util.math.Vec3d(randomPos.field_72450_a, pos.func_177956_o(), randomPos.field_72449_c);
            }
            while (world.func_180495_p(pos.func_177984_a()).func_185896_q() && pos.func_177956_o() < 255) {
                pos = pos.func_177984_a();
                randomPos = new net.minecraft.util.math.Vec3d(randomPos.field_72450_a, pos.func_177956_o(), randomPos.field_72449_c);
            }

            // Random yaw/pitch for each blade
            entity.func_70012_b(
                    randomPos.field_72450_a, randomPos.field_72448_b + 0.5, randomPos.field_72449_c,
                    entityLivingBase.func_70681_au().nextFloat() * 360.0F,
                    (entityLivingBase.func_70681_au().nextFloat() - 0.5F) * 60.0F);

            // The blade already has a +0.5 Y offset, a random yaw from 0 to 360 degrees and a
            // random pitch from -30 to 30 degrees when it is added to the world.
            world.func_72838_d(entity);
        }

        return true;
    }

    /**
     * Charge starts at 0.5 and is capped at 100. With one blade per power point, a full charge
     * asks for 100 blades before the config cap applies.
     */
    public float getBasePower() {
        return 0.5F;
    }

    @Override
    public float getPowerupDelay() {
        return 20.0F;
    }

    @Override
    public float getMaxPower() {
        return 100.0F;
    }
}
