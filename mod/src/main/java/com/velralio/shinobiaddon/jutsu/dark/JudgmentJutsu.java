package com.velralio.shinobiaddon.jutsu.dark;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.config.DarkReleaseConfig;
import com.velralio.shinobiaddon.entity.dark.EntityJudgmentBeam;
import com.velralio.shinobiaddon.items.KGs.ItemDarkRelease;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.ItemStack;
import net.minecraft.util.SoundCategory;
import net.minecraft.world.World;

/**
 * Shinobi Addon — Dark Release: Judgment
 *
 * Fires an EntityJudgmentBeam whose damage is scaled by the stored energy of the item.
 *
 * Requirements:
 * - Players need at least the configured minimum stored energy
 *
 * Power:
 * - Damage = storedEnergy × damagePerEnergy
 *
 * Costs:
 * - Consumes ALL stored energy on cast
 */
public class JudgmentJutsu implements ShinobiJutsuCallback {

    @Override
    public boolean createJutsu(ItemStack itemstack, EntityLivingBase entity, float power) {
        World world = entity.field_70170_p;
        // Runs only on the server side. The client-side call returns false and spends nothing.
        if (world.field_72995_K) return false;

        // Check stored energy
        int storedEnergy = ItemDarkRelease.getStoredEnergy(itemstack);
        float finalDamage;

        if (entity instanceof EntityPlayer) {
            // A player below the minimum gets no beam and keeps their energy.
            if (storedEnergy < DarkReleaseConfig.judgmentMinimumEnergy) {
                return false; // not enough energy
            }
            // For example, 200 stored at 0.5 per energy gives 100 damage.
            finalDamage = storedEnergy * DarkReleaseConfig.judgmentDamagePerEnergy;
        } else {
            // NPC: fall back to power scaling when it exceeds stored energy
            int effectiveEnergy = Math.max(storedEnergy, (int)(power * 100));
            // Non-players use the larger of stored energy and power × 100. For example, power 1.5
            // with nothing stored gives 150.
            if (effectiveEnergy <= 0) return false;
            finalDamage = effectiveEnergy * DarkReleaseConfig.judgmentDamagePerEnergy;
        }

        // Create Judgment beam entity
        EntityJudgmentBeam beam = new EntityJudgmentBeam(
            world, entity, finalDamage);
        // The beam spawns before energy is cleared. The amount consumed is the stored value read
        // above, not the NPC's effective energy.
        world.func_72838_d(beam);

        // Consume all stored energy
        ItemDarkRelease.consumeStoredEnergy(itemstack, storedEnergy);

        // Sound
        world.func_184148_a(null, entity.field_70165_t, entity.field_70163_u, entity.field_70161_v,
            SoundEvents.field_187523_aM,
            SoundCategory.PLAYERS, 2.0F, 0.8F + world.field_73012_v.nextFloat() * 0.4F);

        // Always true once the beam has been spawned.
        return true;
    }

    public float getBasePower() { return DarkReleaseConfig.judgmentBasePower; }

    @Override
    public float getPowerupDelay() { return DarkReleaseConfig.judgmentPowerupDelay; }

    @Override
    public float getMaxPower() { return DarkReleaseConfig.judgmentMaxPower; }
}
