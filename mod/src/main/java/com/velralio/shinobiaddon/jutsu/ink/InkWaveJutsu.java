/*
 * Releases an ink wave on the server. The charge power is cut to a level of at most 3, and chakra
 * equal to a base plus a per-level cost is taken. An EntityInkWave carrying that level is then
 * spawned with a sound. Costs and the charge getters come from InkReleaseConfig, using the
 * constants here or literals when a config value is not positive.
 */
package com.velralio.shinobiaddon.jutsu.ink;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.config.InkReleaseConfig;
import com.velralio.shinobiaddon.entity.ink.EntityInkWave;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.ItemStack;
import net.minecraft.util.SoundCategory;
import net.narutomod.Chakra;

public class InkWaveJutsu implements ShinobiJutsuCallback {
    // Fallbacks used when the config value is not positive.
    /** Default; 600 base + 300 per charge level */
    private static final double CHAKRA_BASE_DEFAULT = 600.0D;
    private static final double CHAKRA_PER_CHARGE_DEFAULT = 300.0D;

    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        // On the client, or for a non-player user, the method returns false with no cost.
        if (!(entity instanceof EntityPlayer) || entity.field_70170_p.field_72995_K) return false;
        EntityPlayer player = (EntityPlayer)entity;

        // The default max power of 3.5 truncates to level 3, and 1.9 gives level 1.
        int charge = Math.min(3, (int)power);
        double base = InkReleaseConfig.inkWave_chakraCost > 0 ? InkReleaseConfig.inkWave_chakraCost : CHAKRA_BASE_DEFAULT;
        double perCharge = InkReleaseConfig.inkWave_chakraCostPerCharge > 0 ? InkReleaseConfig.inkWave_chakraCostPerCharge : CHAKRA_PER_CHARGE_DEFAULT;
        // With the defaults, level 3 costs 600 + 3 * 300 = 1500.
        double chakraCost = base + (charge * perCharge);
        Chakra.Pathway cp = Chakra.pathway(player);
        // If payment fails, the pathway shows its warning and the method returns false before
        // anything spawns.
        if (!cp.consume(chakraCost)) { cp.warningDisplay(); return false; }

        player.field_70170_p.func_72838_d(new EntityInkWave(player.field_70170_p, player, charge));
        player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
            SoundEvents.field_187547_bF, SoundCategory.PLAYERS, 1.8f, 0.38f);
        return true;
    }

    @Override
    public void onUsingTick(ItemStack stack, EntityLivingBase entity, float power) {
    }

    public float getBasePower() {
        return InkReleaseConfig.inkWave_basePower > 0 ? InkReleaseConfig.inkWave_basePower : 0.1f;
    }

    @Override
    public float getPowerupDelay() {
        return InkReleaseConfig.inkWave_powerupDelay > 0 ? InkReleaseConfig.inkWave_powerupDelay : 30f;
    }

    @Override
    public float getMaxPower() {
        return InkReleaseConfig.inkWave_maxPower > 0 ? InkReleaseConfig.inkWave_maxPower : 3.5f;
    }
}
