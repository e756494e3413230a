package com.velralio.shinobiaddon.jutsu.dark;

import com.velralio.shinobiaddon.config.DarkReleaseConfig;
import com.velralio.shinobiaddon.entity.dark.EntityAbyssChains;
import com.velralio.shinobiaddon.handler.AbyssChainsHandler;
import com.velralio.shinobiaddon.items.KGs.ItemDarkRelease;

import java.util.Comparator;
import java.util.List;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.world.World;
import net.narutomod.item.ItemJutsu;

/**
 * Shinobi Addon — Dark Release: Abyss Chains
 *
 * Binds the nearest valid targets within the configured range (up to the configured
 * maximum number of targets), spawning eight EntityAbyssChains arms on each target.
 *
 * Chain logic lives in AbyssChainsHandler.
 */
public class AbyssChainsJutsu implements ItemJutsu.IJutsuCallback {

    /**
     * Each chained target gets exactly this many chain entities, passed arm indices 0 to NUM_ARMS
     * - 1.
     */
    private static final int NUM_ARMS = 8;

    @Override
    public boolean createJutsu(ItemStack itemstack, EntityLivingBase entity, float power) {
        World world = entity.field_70170_p;
        // Runs only on the server side. The client-side call returns false without spawning
        // anything.
        if (world.field_72995_K) return false;

        double range = DarkReleaseConfig.abyssChainRange;
        AxisAlignedBB box =
                entity.func_174813_aQ().func_186662_g(range);

        List<EntityLivingBase> candidates = world.func_175647_a(
                EntityLivingBase.class, box,
                e -> e != entity && ItemJutsu.canTarget(e));

        // With nobody in range the cast fails and no cooldown is applied.
        if (candidates.isEmpty()) return false;

        // Sort nearest-first so multi-target mode picks the closest N targets
        candidates.sort(Comparator.comparingDouble(t -> entity.func_70068_e(t)));

        int targetsChained = 0;
        for (EntityLivingBase target : candidates) {
            // The cap is checked before each target. A cap of zero or less chains nobody, so the
            // cast fails with no cooldown.
            if (targetsChained >= DarkReleaseConfig.abyssChainMaxTargets) break;

            // Spawn all eight arms for this target
            for (int arm = 0; arm < NUM_ARMS; arm++) {
                // Arm 0 is added to the world before it is handed to the handler.
                EntityAbyssChains chain = new EntityAbyssChains(world, target, arm);
                world.func_72838_d(chain);
                if (arm == 0) {
                    // Register chain-consume logic once per target using the first arm
                    AbyssChainsHandler.register(entity, chain, target);
                }
            }
            targetsChained++;
        }

        // Apply cooldown
        if (targetsChained > 0 && entity instanceof EntityPlayer) {
            if (itemstack.func_77973_b() instanceof ItemJutsu.Base) {
                ((ItemJutsu.Base) itemstack.func_77973_b()).setJutsuCooldown(itemstack,
                        ItemDarkRelease.ABYSS_CHAINS,
                        DarkReleaseConfig.abyssChainCooldownTicks);
            }
        }
        // True only when at least one target was chained, the same condition that gates the
        // cooldown.
        return targetsChained > 0;
    }

    public float getBasePower() { return 1.0F; }

    @Override
    public float getPowerupDelay() { return 0.0F; }

    @Override
    public float getMaxPower() { return 1.0F; }
}
