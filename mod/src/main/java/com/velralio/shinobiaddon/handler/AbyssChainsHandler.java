/*
 * Tracks chains that tie a shooter to a target, and drains the target's chakra into the shooter
 * while each chain lasts. register adds entries to a static map keyed by the shooter. At the end
 * of each server tick, onServerTick ages every entry, drops finished ones and, on drain ticks,
 * calls drainChakra. drainChakra reaches the external Chakra class through lazily resolved
 * reflection. Any chakra drained becomes energy that addEnergyToShooter stores in the first Dark
 * Release weapon the shooter carries.
 */
package com.velralio.shinobiaddon.handler;

import com.velralio.shinobiaddon.config.DarkReleaseConfig;
import com.velralio.shinobiaddon.entity.dark.EntityAbyssChains;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class AbyssChainsHandler {

    // Reflection into narutomod's Chakra API for the drain
    private static Method pathwayMethod;
    private static Method getAmountMethod;
    private static Method consumeMethod;
    /**
     * Marks that lookup was attempted, not that it worked, so a failed lookup is never retried.
     */
    private static boolean reflectionReady = false;

    private static boolean initReflection() {
        if (reflectionReady) return pathwayMethod != null;
        reflectionReady = true;
        try {
            Class<?> chakra = Class.forName("net.narutomod.Chakra");
            try {
                // Prefers the overload taking any living entity and falls back to a player-only
                // one; drainChakra checks which one was found before invoking it.
                pathwayMethod = chakra.getMethod("pathway", EntityLivingBase.class);
            } catch (NoSuchMethodException e) {
                pathwayMethod = chakra.getMethod("pathway", EntityPlayer.class);
            }
            Class<?> pathwayClass = Class.forName("net.narutomod.Chakra$Pathway");
            getAmountMethod = pathwayClass.getMethod("getAmount");
            consumeMethod = pathwayClass.getMethod("consume", double.class, boolean.class);
            return true;
        } catch (Exception e) {
            System.err.println("[AbyssChainsHandler] Chakra reflection init failed: " + e);
            return false;
        }
    }

    /** shooter UUID → list of active chain entries */
    private static final Map<UUID, List<ChainEntry>> activeChains = new HashMap<>();

    // Tracks a chain latched onto a target so it drains the target's chakra over time
    public static void register(EntityLivingBase shooter, EntityAbyssChains chain, EntityLivingBase target) {
        // A shooter may hold several chains at once, each in its own entry. Duration is read from
        // config here, so a config change only affects chains registered afterwards.
        activeChains.computeIfAbsent(shooter.func_110124_au(), k -> new ArrayList<>())
                .add(new ChainEntry(shooter, chain, target, DarkReleaseConfig.abyssChainDuration));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Handling only the END phase counts each tick once.
        if (event.phase != TickEvent.Phase.END || activeChains.isEmpty()) return;

        Iterator<Map.Entry<UUID, List<ChainEntry>>> shooterIter = activeChains.entrySet().iterator();
        while (shooterIter.hasNext()) {
            Map.Entry<UUID, List<ChainEntry>> entry = shooterIter.next();
            List<ChainEntry> chains = entry.getValue();

            // The predicate both advances each entry and decides whether to remove it, so aging
            // and pruning happen in one pass.
            chains.removeIf(c -> {
                // Counted before the expiry test: with maxDuration 100, an entry lives through
                // ticks 1 to 100 and is removed on tick 101.
                c.ticksAlive++;

                // Remove if chain or target is dead, or the duration has run out
                if (c.chain.field_70128_L || c.target.field_70128_L || c.ticksAlive > c.maxDuration) {
                    // A chain entity still alive when its target dies or its time runs out is
                    // discarded, so it is not left behind.
                    if (!c.chain.field_70128_L) c.chain.func_70106_y();
                    return true;
                }

                // Drain chakra from target and add to shooter's storage
                if (c.ticksAlive % DarkReleaseConfig.abyssChainDrainInterval == 0) {
                    double drained = drainChakra(c.target, DarkReleaseConfig.abyssChainDrainAmount);
                    if (drained > 0 && c.shooter instanceof EntityPlayer) {
                        // The cast truncates: a 3.5 drain at 1 energy per drain gives 3, and
                        // results below 1 store nothing.
                        int energy = (int) (drained * DarkReleaseConfig.abyssChainEnergyPerDrain);
                        if (energy > 0) addEnergyToShooter((EntityPlayer) c.shooter, energy);
                    }
                }
                return false;
            });

            // Removing empty shooter lists keeps the isEmpty shortcut in onServerTick effective.
            if (chains.isEmpty()) shooterIter.remove();
        }
    }

    /** Reflectively drains up to amount chakra from target. Returns amount actually drained. */
    private static double drainChakra(EntityLivingBase target, double amount) {
        if (!initReflection() || pathwayMethod == null) return 0;
        // If only the player-only overload exists, non-player targets yield zero instead of a
        // failing invoke.
        if (!(target instanceof EntityPlayer)
                && pathwayMethod.getParameterTypes()[0] == EntityPlayer.class) return 0;
        try {
            Object pathway = pathwayMethod.invoke(null, target);
            if (pathway == null) return 0;
            double current = (Double) getAmountMethod.invoke(pathway);
            if (current <= 0) return 0;
            // Clamped to what the target has: asking 10 with 4 present drains 4 and returns 4.
            double drain = Math.min(amount, current);
            consumeMethod.invoke(pathway, drain, true);
            return drain;
        } catch (Exception e) {
            // Any reflection failure counts as nothing drained.
            return 0;
        }
    }

    /**
     * Main inventory slots are scanned in order and the first match receives all the energy. The
     * offhand is checked only when no slot matched.
     */
    private static void addEnergyToShooter(EntityPlayer shooter, int amount) {
        // Add energy into a dark release weapon in inventory (first found)
        for (int i = 0; i < shooter.field_71071_by.field_70462_a.size(); i++) {
            net.minecraft.item.ItemStack stack = shooter.field_71071_by.field_70462_a.get(i);
            if (!stack.func_190926_b() && stack.func_77973_b() instanceof com.velralio.shinobiaddon.items.KGs.ItemDarkRelease) {
                com.velralio.shinobiaddon.items.KGs.ItemDarkRelease.addStoredEnergy(stack, amount);
                return;
            }
        }
        // Also check offhand
        net.minecraft.item.ItemStack offhand = shooter.func_184592_cb();
        if (!offhand.func_190926_b() && offhand.func_77973_b() instanceof com.velralio.shinobiaddon.items.KGs.ItemDarkRelease) {
            com.velralio.shinobiaddon.items.KGs.ItemDarkRelease.addStoredEnergy(offhand, amount);
        }
    }

    // ---- Inner class ----

    private static class ChainEntry {
        final EntityLivingBase shooter;
        final EntityAbyssChains chain;
        final EntityLivingBase target;
        /**
         * Advanced once per server tick by onServerTick and compared against maxDuration.
         */
        int ticksAlive = 0;
        final int maxDuration;

        ChainEntry(EntityLivingBase shooter, EntityAbyssChains chain, EntityLivingBase target, int maxDuration) {
            this.shooter = shooter;
            this.chain = chain;
            this.target = target;
            this.maxDuration = maxDuration;
        }
    }
}
