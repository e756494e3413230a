/*
 * Runs on the client only: at the end of every eighth client tick it finds the loaded Susanoo
 * entities whose entity data has the "flame_wrapped" flag set, and spawns particles around each
 * one. The flame ring, lava drips, lava embers and smoke are each gated by their own random roll,
 * so a given burst may spawn nothing. The tick counter is the only state kept between calls.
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
 * Handles automatic particle spawning for Flame Wrapping Susanoo
 */
@Mod.EventBusSubscriber(modid = "dynamicdojutsu", value = Side.CLIENT)
@SideOnly(Side.CLIENT)
public class FlameWrappingParticleHandler {
    
    /**
     * Shared across worlds and never reset; it stays spaced eight ticks apart even after the int
     * wraps negative, because Java's remainder is zero for negative multiples of 8.
     */
    private static int particleTicker = 0;
    
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // ClientTickEvent fires in both START and END phases, so this filter keeps the count at
        // one per tick.
        if (event.phase != TickEvent.Phase.END) return;
        
        Minecraft mc = Minecraft.func_71410_x();
        // Both are null at menus and while loading, so nothing runs until a world and player
        // exist.
        if (mc.field_71441_e == null || mc.field_71439_g == null) return;
        
        particleTicker++;
        
        // Only spawn every 8 ticks
        if (particleTicker % 8 != 0) return;
        
        // Spawn particles around flame-wrapped Susanoo
        spawnSubtleFlameWrappingEffects(mc.field_71441_e);
    }
    
    /**
     * The predicate reads the client's copy of each entity's NBT, so the effects show only where
     * the "flame_wrapped" flag is set on that copy.
     */
    private static void spawnSubtleFlameWrappingEffects(World world) {
        // Find all flame-wrapped Susanoo in the world
        List<EntitySusanooBase> flameWrappedSusanoo = world.func_175644_a(
            EntitySusanooBase.class,
            entity -> entity.getEntityData().func_74767_n("flame_wrapped")
        );
        
        for (EntitySusanooBase susanoo : flameWrappedSusanoo) {
            spawnMinimalFlameIndicators(susanoo);
        }
    }
    
    private static void spawnMinimalFlameIndicators(EntitySusanooBase susanoo) {
        World world = susanoo.field_70170_p;
        double x = susanoo.field_70165_t;
        double y = susanoo.field_70163_u;
        double z = susanoo.field_70161_v;
        double width = susanoo.field_70130_N;
        double height = susanoo.field_70131_O;
        
        // The angle grows 0.05 rad per world tick, so each burst eight ticks later sits 0.4 rad
        // further round, and a full turn takes about 126 ticks.
        double time = world.func_82737_E() * 0.05; // Slow rotation
        
        // Very minimal flame particles - only a few key positions
        if (world.field_73012_v.nextFloat() < 0.4f) {
            for (int i = 0; i < 6; i++) {
                // Six points 60 degrees apart; with time 0 and i = 2 the angle is 2π/3.
                double angle = (i / 6.0) * Math.PI * 2 + time;
                // The radius scales with full entity width, e.g. width 2 gives a ring 2.4 blocks
                // out.
                double radius = width * 1.2;
                
                double particleX = x + Math.cos(angle) * radius;
                double particleZ = z + Math.sin(angle) * radius;
                double particleY = y + 0.1; // Fixed low level
                
                // Only regular flame
                world.func_175688_a(EnumParticleTypes.FLAME, particleX, particleY, particleZ, 0, 0, 0);
                
                // Very occasional drip effect
                if (world.field_73012_v.nextFloat() < 0.2f) {
                    // Drips start at 80% of the entity's height; at 20% per point, a ring burst
                    // averages 1.2 drips.
                    world.func_175688_a(EnumParticleTypes.DRIP_LAVA, particleX, y + height*0.8, particleZ, 0, 0, 0);
                }
            }
        }
        
        // Minimal ember effects - very rare
        if (world.field_73012_v.nextFloat() < 0.1f) {
            // Gaussian spread has a standard deviation of 0.8 × width around the centre.
            double emberX = x + (world.field_73012_v.nextGaussian() * width * 0.8);
            double emberY = y + world.field_73012_v.nextDouble() * height * 0.6;
            double emberZ = z + (world.field_73012_v.nextGaussian() * width * 0.8);
            
            // Just 3 lava particles
            for (int i = 0; i < 3; i++) {
                // Horizontal speed falls in [-0.1, 0.1) and upward speed in [0, 0.1).
                world.func_175688_a(EnumParticleTypes.LAVA, 
                    emberX + world.field_73012_v.nextGaussian() * 0.3, 
                    emberY + world.field_73012_v.nextGaussian() * 0.3, 
                    emberZ + world.field_73012_v.nextGaussian() * 0.3,
                    (world.field_73012_v.nextDouble() - 0.5) * 0.2,
                    world.field_73012_v.nextDouble() * 0.1,
                    (world.field_73012_v.nextDouble() - 0.5) * 0.2
                );
            }
        }
        
        // Very subtle heat shimmer effect using smoke
        if (world.field_73012_v.nextFloat() < 0.3f) {
            double shimmerX = x + (world.field_73012_v.nextGaussian() * width * 0.5);
            double shimmerY = y + world.field_73012_v.nextDouble() * height * 0.4;
            double shimmerZ = z + (world.field_73012_v.nextGaussian() * width * 0.5);
            
            world.func_175688_a(EnumParticleTypes.SMOKE_NORMAL, shimmerX, shimmerY, shimmerZ, 0, 0.05, 0);
        }
    }
}
