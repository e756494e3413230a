/*
 * Casts an ink wave for a player. The charge is taken from the truncated power and capped at 3.
 * That charge raises the chakra cost and is also passed to the wave entity. Chakra must be paid in
 * full before the wave spawns and the sound plays.
 */
package com.velralio.shinobiaddon.jutsu.ink;

import com.velralio.shinobiaddon.config.InkReleaseConfig;
import com.velralio.shinobiaddon.entity.ink.EntityInkWave;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.ItemStack;
import net.minecraft.util.SoundCategory;
import net.narutomod.Chakra;
import net.narutomod.item.ItemJutsu;

/**
 * Ink Release: Ink Wave — spawns an ink wave entity from the player.
 * Parameters are read from InkReleaseConfig at call-time.
 */
public class InkWaveJutsu implements ItemJutsu.IJutsuCallback {

    private static final double CHAKRA_BASE_DEFAULT      = 600.0;
    private static final double CHAKRA_PER_CHARGE_DEFAULT = 300.0;

    @Override
    public boolean createJutsu(ItemStack itemstack, EntityLivingBase entity, float power) {
        // Non-players and client-side calls fail without spending chakra.
        if (!(entity instanceof EntityPlayer) || entity.field_70170_p.field_72995_K) return false;
        EntityPlayer player = (EntityPlayer) entity;

        // With the default maximum power of 3.5, truncation gives 3, so the cap and the maximum
        // power give the same top charge.
        int charge = Math.min(3, (int) power);

        // Configurable chakra cost
        double base    = InkReleaseConfig.inkWave_chakraCost > 0
                ? InkReleaseConfig.inkWave_chakraCost : CHAKRA_BASE_DEFAULT;
        double perChrg = InkReleaseConfig.inkWave_chakraCostPerCharge > 0
                ? InkReleaseConfig.inkWave_chakraCostPerCharge : CHAKRA_PER_CHARGE_DEFAULT;
        // At the defaults, charge 3 costs 600 + 3 * 300 = 1500.
        double chakraCost = base + charge * perChrg;

        Chakra.Pathway cp = Chakra.pathway(player);
        // If there is not enough chakra, the warning is shown and false is returned, so no wave
        // and no sound are produced.
        if (!cp.consume(chakraCost)) {
            cp.warningDisplay();
            return false;
        }
        // The wave receives the charge directly, so the same value sets both the price and
        // whatever strength the entity derives from it.
        player.field_70170_p.func_72838_d(new EntityInkWave(player.field_70170_p, player, charge));
        player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                SoundEvents.field_187547_bF, SoundCategory.PLAYERS, 1.8f, 0.38f);
        return true;
    }

    @Override public void onUsingTick(ItemStack stack, EntityLivingBase entity, float power) {}

    /**
     * Each power getter returns its config value when it is positive and otherwise a fixed
     * default.
     */
    public float getBasePower() {
        return InkReleaseConfig.inkWave_basePower > 0 ? InkReleaseConfig.inkWave_basePower : 0.1f;
    }

    public float getPowerupDelay() {
        return InkReleaseConfig.inkWave_powerupDelay > 0 ? InkReleaseConfig.inkWave_powerupDelay : 30f;
    }

    public float getMaxPower() {
        return InkReleaseConfig.inkWave_maxPower > 0 ? InkReleaseConfig.inkWave_maxPower : 3.5f;
    }
}
