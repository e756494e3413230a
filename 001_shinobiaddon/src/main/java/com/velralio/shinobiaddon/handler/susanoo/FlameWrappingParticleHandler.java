/*
 * A client-only tick handler decorates loaded Susanoo entities whose entity data has
 * "flame_wrapped" set with flame, lava-drip, ember and smoke particles. onClientTick counts
 * end-phase ticks and, on every eighth one, collects the marked Susanoo from the client world. It
 * then passes each one to spawnMinimalFlameIndicators, where independent random rolls decide which
 * particle groups appear. Nothing runs until both the client world and the player exist.
 */
package com.velralio.shinobiaddon.handler.susanoo;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.entity.EntitySusanooBase;

/**
 * Client-side particle rendering for flame wrapping effects
 */
@SuppressWarnings("unused")
@Mod.EventBusSubscriber(modid = "shinobiaddon", value = Side.CLIENT)
@SideOnly(Side.CLIENT)
public class FlameWrappingParticleHandler {
    
    /**
     * Counts only ticks that pass the phase and world checks, so the 8-tick rhythm pauses while no
     * world is loaded.
     */
    private static int particleTicker = 0;
    
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Client ticks fire in both START and END phases; keeping only END counts each tick once.
        if (event.phase != TickEvent.Phase.END) return;
        
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71441_e == null || mc.field_71439_g == null) return;
        
        particleTicker++;
        
        // Only spawn particles every 8 ticks to make them subtle
        if (particleTicker % 8 != 0) return;
        
        // Find flame-wrapped Susanoo entities in the world
        spawnSubtleFlameWrappingEffects(mc.field_71441_e);
    }
    
    /**
     * Spawns very subtle flame wrapping effects around flame-wrapped Susanoo entities
     */
    private static void spawnSubtleFlameWrappingEffects(World world) {
        // Get all flame-wrapped Susanoo entities loaded in the world
        List<EntitySusanooBase> susanoos = world.func_175644_a(
            EntitySusanooBase.class, 
            e -> e.getEntityData().func_74767_n("flame_wrapped")
        );
        
        // The world is queried again on every pass, so the list reflects Susanoo that gained or
        // lost the flag since the last one.
        for (EntitySusanooBase susanoo : susanoos) {
            spawnMinimalFlameIndicators(susanoo);
        }
    }
    
    /**
     * Creates very subtle flame effects with very low intensity
     */
    private static void spawnMinimalFlameIndicators(EntitySusanooBase susanoo) {
        World world = susanoo.field_70170_p;
        double x = susanoo.field_70165_t;
        double y = susanoo.field_70163_u;
        double z = susanoo.field_70161_v;
        double width = susanoo.field_70130_N;
        double height = susanoo.field_70131_O;
        
        // Slowly rotating ring of flames around the base
        double time = world.func_82737_E() * 0.05;
        
        // Base flame ring - sparse and slow
        if (world.field_73012_v.nextFloat() < 0.4F) {
            // The 40% roll gates the whole ring, so the ring appears on fewer than half of the
            // passes on average.
            for (int i = 0; i < 6; i++) {
                // The time term is world time × 0.05 radians, so the ring turns 0.4 radians (about
                // 23°) between 8-tick passes; i/6 spaces the six flames 60° apart.
                double angle = (i / 6.0) * Math.PI * 2 + time;
                // The radius scales with the entity's width: a width of 2 places the flames 2.4
                // blocks out.
                double radius = width * 1.2;
                
                double offsetX = Math.cos(angle) * radius;
                double offsetZ = Math.sin(angle) * radius;
                
                // Flames just above the Susanoo's base
                world.func_175688_a(EnumParticleTypes.FLAME, 
                    x + offsetX, y + 0.1, z + offsetZ, 
                    0, 0, 0);
                
                // Occasional lava drips from the upper body
                if (world.field_73012_v.nextFloat() < 0.2F) {
                    // Each flame point rolls 20% on its own, about 1.2 drips per shown ring, each
                    // placed at 80% of the height above that point.
                    world.func_175688_a(EnumParticleTypes.DRIP_LAVA, 
                        x + offsetX, y + height * 0.8, z + offsetZ, 
                        0, 0, 0);
                }
            }
        }
        
        // Occasional sparse embers floating around
        if (world.field_73012_v.nextFloat() < 0.1F) {
            // The ember cluster center has a Gaussian horizontal spread with a standard deviation
            // of 0.8 × width and a height uniform over the lower 60%.
            double emberX = x + world.field_73012_v.nextGaussian() * width * 0.8;
            double emberY = y + world.field_73012_v.nextDouble() * height * 0.6;
            double emberZ = z + world.field_73012_v.nextGaussian() * width * 0.8;
            
            for (int i = 0; i < 3; i++) {
                // Three lava particles jitter around that center with a standard deviation of 0.3,
                // drifting with horizontal speeds within ±0.1 and an upward speed below 0.1.
                world.func_175688_a(EnumParticleTypes.LAVA, 
                    emberX + world.field_73012_v.nextGaussian() * 0.3,
                    emberY + world.field_73012_v.nextGaussian() * 0.3,
                    emberZ + world.field_73012_v.nextGaussian() * 0.3,
                    (world.field_73012_v.nextDouble() - 0.5) * 0.2,
                    world.field_73012_v.nextDouble() * 0.1,
                    (world.field_73012_v.nextDouble() - 0.5) * 0.2);
            }
        }
        
        // Subtle smoke wisps
        if (world.field_73012_v.nextFloat() < 0.3F) {
            // Smoke sits closer in than the embers (a 0.5 × width spread, within the lower 40% of
            // the height) and rises at 0.05.
            double shimmerX = x + world.field_73012_v.nextGaussian() * width * 0.5;
            double shimmerY = y + world.field_73012_v.nextDouble() * height * 0.4;
            double shimmerZ = z + world.field_73012_v.nextGaussian() * width * 0.5;
            
            world.func_175688_a(EnumParticleTypes.SMOKE_NORMAL, 
                shimmerX, shimmerY, shimmerZ,
                0, 0.05, 0);
        }
    }
}
