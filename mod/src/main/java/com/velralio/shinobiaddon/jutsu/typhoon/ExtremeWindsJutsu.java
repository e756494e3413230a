/*
 * Casts one wind column at the caster's position, and does its work only when the world's
 * field_72995_K flag is clear. createJutsu scales the charged power by a weather multiplier taken
 * from config. It derives a lifetime from that scaled power and spawns a single EntityWindColumn
 * with the config caster-lock settings. It then hands the same scaled power to playColumnSounds
 * and sends tier messages to player casters. Nothing is stored between casts; each call reads the
 * caster's current position and the config values afresh.
 */
package com.velralio.shinobiaddon.jutsu.typhoon;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.config.TyphoonReleaseConfig;
import com.velralio.shinobiaddon.entity.typhoon.EntityWindColumn;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.ItemStack;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;

public class ExtremeWindsJutsu implements ShinobiJutsuCallback {

    public float getBasePower() {
        return 5.0f;
    }

    @Override
    public float getPowerupDelay() {
        return 450.0f;
    }

    @Override
    public float getMaxPower() {
        return 9.0f;
    }

    @Override
    public boolean createJutsu(ItemStack itemstack, EntityLivingBase entity, float power) {
        World world = entity.field_70170_p;
        // When the world's field_72995_K flag is set, this stops and reports failure, so nothing
        // below runs and no entity or sound is created.
        if (world.field_72995_K) return false;

        EntityPlayer player = (entity instanceof EntityPlayer) ? (EntityPlayer) entity : null;

        // Environment bonus
        float environmentBonus = 1.0f;
        // The thundering check comes first, so when func_72911_I holds, the raining bonus is
        // skipped even if func_72896_J is also true; with neither, the multiplier stays 1.
        if (world.func_72911_I()) {
            environmentBonus = TyphoonReleaseConfig.extremeWinds_thunderingBonus;
            if (player != null) {
                player.func_146105_b(new TextComponentString(
                    TextFormatting.AQUA + "Storm resonance — hurricane empowered!"
                ), true);
            }
        } else if (world.func_72896_J()) {
            environmentBonus = TyphoonReleaseConfig.extremeWinds_rainingBonus;
            if (player != null) {
                player.func_146105_b(new TextComponentString(
                    TextFormatting.AQUA + "Rain amplifies the hurricane!"
                ), true);
            }
        }

        // Example: power 6 with a thundering bonus of 1.5 gives 9. This one scaled value then
        // drives the duration, the column's strength, the sounds and the tier messages.
        float effectivePower = power * environmentBonus;

        // Duration
        int baseDuration = TyphoonReleaseConfig.extremeWinds_baseDuration;
        // The int cast drops the fraction, e.g. 7.3 power at 15 ticks per power gives 109.5, which
        // adds 109 ticks to the base duration.
        int powerDuration = (int)(effectivePower * TyphoonReleaseConfig.extremeWinds_durationPerPower);
        int totalDuration = baseDuration + powerDuration;

        EntityWindColumn column = new EntityWindColumn(world, entity.field_70165_t, entity.field_70163_u, entity.field_70161_v, effectivePower, totalDuration, entity);
        column.setLockCaster(TyphoonReleaseConfig.extremeWinds_lockCaster);
        column.setLockStrength(TyphoonReleaseConfig.extremeWinds_lockStrength);
        world.func_72838_d(column);

        playColumnSounds(world, entity, effectivePower);

        if (player != null) {
            // Tier 4 is tested before tier 3, so only the highest matching message is shown; below
            // the tier 3 threshold no message is sent.
            if (effectivePower >= TyphoonReleaseConfig.windColumn_tier4Power) {
                player.func_146105_b(new TextComponentString(
                    TextFormatting.AQUA + "Hurricane — Master tier!"
                ), true);
            } else if (effectivePower >= TyphoonReleaseConfig.windColumn_tier3Power) {
                player.func_146105_b(new TextComponentString(
                    TextFormatting.AQUA + "Hurricane — Advanced tier!"
                ), true);
            }
        }

        return true;
    }

    private void playColumnSounds(World world, EntityLivingBase entity,
                                    float effectivePower) {
        double x = entity.field_70165_t;
        double y = entity.field_70163_u;
        double z = entity.field_70161_v;

        // Volume rises 0.3 per power up to a +3 cap, reached at power 10; pitch rises 0.04 per
        // power up to +0.3, reached at 7.5. At power 9 that gives volume 4.2 and pitch 0.9.
        float volume = 1.5f + Math.min(effectivePower * 0.3f, 3.0f);
        float pitch = 0.6f + Math.min(effectivePower * 0.04f, 0.3f);

        world.func_184148_a(null, x, y, z, SoundEvents.field_187524_aN,
            SoundCategory.PLAYERS, volume, pitch);

        world.func_184148_a(null, x, y, z, SoundEvents.field_187919_gs,
            SoundCategory.PLAYERS, volume * 1.2f, pitch * 0.8f);

        // Extra sound layers at higher power
        if (effectivePower >= 5.0f) {
            world.func_184148_a(null, x, y, z, SoundEvents.field_187539_bB,
                SoundCategory.PLAYERS, volume * 0.8f, pitch * 0.7f);
        }
        if (effectivePower >= 7.0f) {
            world.func_184148_a(null, x, y, z, SoundEvents.field_187754_de,
                SoundCategory.PLAYERS, volume * 0.7f, pitch);
        }
        // Additional power feedback
        if (effectivePower >= 9.0f) {
            world.func_184148_a(null, x, y, z, SoundEvents.field_187754_de,
                SoundCategory.PLAYERS, volume * 0.7f, pitch);
        }
    }
}
