package com.velralio.shinobiaddon.entity.swift;

import com.velralio.shinobiaddon.config.SwiftReleaseConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.block.Block;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.init.MobEffects;
import net.minecraft.init.SoundEvents;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.Chakra;

/**
 * Entity representing active Shadowless Flight technique
 * - Grants Speed, Jump Boost and optionally Resistance potion effects
 * - Consumes chakra every second
 * - Spawns cloud and smoke particles for visual effect
 * - Automatically deactivates when chakra depleted or the user is gone
 */
public class EntityShadowlessFlight extends Entity {
    /**
     * Keyed by user UUID, with at most one entry per user. A new instance for the same user
     * replaces the map entry, but the old entity keeps ticking until it removes itself.
     */
    private static final Map<UUID, EntityShadowlessFlight> ACTIVE_MAP = new HashMap<>();
    
    private EntityLivingBase user;
    private UUID userUUID;
    private int tickCount = 0;
    
    // Technique parameters (loaded from config)
    private int speedAmplifier = 5; // 0-indexed (5 = Speed VI)
    private int jumpAmplifier = 2; // 0-indexed (2 = Jump Boost III)
    private double chakraDrainRate = 30.0;
    private boolean showParticles = true;
    private int particleRate = 3;
    private boolean grantResistance = true;
    private int resistanceAmplifier = 0; // 0-indexed (0 = Resistance I)
    
    // NBT keys
    private static final String NBT_USER_UUID = "UserUUID";
    private static final String NBT_TICK_COUNT = "TickCount";
    private static final String NBT_SPEED_AMP = "SpeedAmplifier";
    private static final String NBT_JUMP_AMP = "JumpAmplifier";
    private static final String NBT_CHAKRA_DRAIN = "ChakraDrainRate";
    private static final String NBT_SHOW_PARTICLES = "ShowParticles";
    private static final String NBT_PARTICLE_RATE = "ParticleRate";
    private static final String NBT_GRANT_RESISTANCE = "GrantResistance";
    private static final String NBT_RESISTANCE_AMP = "ResistanceAmplifier";

    /**
     * Used when the entity is rebuilt from saved data. It does no config load, no map registration
     * and no activation effect, so the field initializers hold until NBT is read.
     */
    public EntityShadowlessFlight(World worldIn) {
        super(worldIn);
        this.func_70105_a(0.0F, 0.0F);
        this.field_70145_X = true;
        this.func_82142_c(true);
    }

    public EntityShadowlessFlight(World worldIn, EntityLivingBase user) {
        this(worldIn);
        this.user = user;
        this.userUUID = user.func_110124_au();
        this.func_70107_b(user.field_70165_t, user.field_70163_u, user.field_70161_v);
        
        // Register this as the active instance for this user
        ACTIVE_MAP.put(this.userUUID, this);
        
        // Load parameters from SwiftReleaseConfig
        loadConfigDefaults();
        
        // Play activation effect
        playActivationEffect();
    }

    /**
     * Load configuration values from SwiftReleaseConfig
     */
    private void loadConfigDefaults() {
        this.speedAmplifier = SwiftReleaseConfig.shadowlessSpeedAmplifier;
        this.jumpAmplifier = SwiftReleaseConfig.shadowlessJumpBoostAmplifier;
        this.chakraDrainRate = SwiftReleaseConfig.shadowlessChakraDrainPerSecond;
        this.showParticles = SwiftReleaseConfig.shadowlessShowParticles;
        this.particleRate = SwiftReleaseConfig.shadowlessParticleRate;
        this.grantResistance = SwiftReleaseConfig.shadowlessGrantResistance;
        this.resistanceAmplifier = SwiftReleaseConfig.shadowlessResistanceAmplifier;
    }

    /**
     * Configure technique parameters
     */
    public void setSpeedAmplifier(int amplifier) {
        this.speedAmplifier = amplifier;
    }

    public void setJumpAmplifier(int amplifier) {
        this.jumpAmplifier = amplifier;
    }

    public void setChakraDrainRate(double rate) {
        this.chakraDrainRate = rate;
    }

    public void setShowParticles(boolean show) {
        this.showParticles = show;
    }

    public void setParticleRate(int rate) {
        this.particleRate = rate;
    }

    public void setGrantResistance(boolean grant) {
        this.grantResistance = grant;
    }

    public void setResistanceAmplifier(int amplifier) {
        this.resistanceAmplifier = amplifier;
    }

    /**
     * Get the user of this technique
     */
    public EntityLivingBase getUser() {
        return this.user;
    }

    @Override
    protected void func_70088_a() {
        // No data parameters to register for this entity
    }

    @Override
    protected void func_70014_b(NBTTagCompound compound) {
        // Save user UUID
        if (this.userUUID != null) {
            // Without a saved UUID, a reload never registers and the first tick removes the
            // entity.
            compound.func_186854_a(NBT_USER_UUID, this.userUUID);
        }
        
        // Save configuration
        compound.func_74768_a(NBT_TICK_COUNT, this.tickCount);
        compound.func_74768_a(NBT_SPEED_AMP, this.speedAmplifier);
        compound.func_74768_a(NBT_JUMP_AMP, this.jumpAmplifier);
        compound.func_74780_a(NBT_CHAKRA_DRAIN, this.chakraDrainRate);
        compound.func_74757_a(NBT_SHOW_PARTICLES, this.showParticles);
        compound.func_74768_a(NBT_PARTICLE_RATE, this.particleRate);
        compound.func_74757_a(NBT_GRANT_RESISTANCE, this.grantResistance);
        compound.func_74768_a(NBT_RESISTANCE_AMP, this.resistanceAmplifier);
    }

    @Override
    protected void func_70037_a(NBTTagCompound compound) {
        // Load user UUID
        if (compound.func_186855_b(NBT_USER_UUID)) {
            this.userUUID = compound.func_186857_a(NBT_USER_UUID);
            // The user reference itself is not restored here. The first server tick resolves it
            // from this UUID.
            ACTIVE_MAP.put(this.userUUID, this);
        }
        
        // Load configuration
        this.tickCount = compound.func_74762_e(NBT_TICK_COUNT);
        this.speedAmplifier = compound.func_74762_e(NBT_SPEED_AMP);
        this.jumpAmplifier = compound.func_74762_e(NBT_JUMP_AMP);
        this.chakraDrainRate = compound.func_74769_h(NBT_CHAKRA_DRAIN);
        this.showParticles = compound.func_74767_n(NBT_SHOW_PARTICLES);
        this.particleRate = compound.func_74762_e(NBT_PARTICLE_RATE);
        this.grantResistance = compound.func_74767_n(NBT_GRANT_RESISTANCE);
        this.resistanceAmplifier = compound.func_74762_e(NBT_RESISTANCE_AMP);
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        this.tickCount++;
        
        // Find user if not set
        if (this.user == null && this.userUUID != null && !this.field_70170_p.field_72995_K) {
            restoreUserFromUUID();
        }

        // Validate user still exists and is alive
        if (this.user == null || !this.user.func_70089_S()) {
            this.func_70106_y();
            return;
        }

        // Keep entity at user position
        this.func_70107_b(this.user.field_70165_t, this.user.field_70163_u, this.user.field_70161_v);

        // Server-side logic
        if (!this.field_70170_p.field_72995_K) {
            // Apply potion effects
            applySwiftEffects();
            
            // Consume chakra every second
            if (this.tickCount % 20 == 0) {
                if (!handleChakraConsumption()) {
                    // Skips particle spawning on the tick the technique ends.
                    return; // Entity killed due to insufficient chakra
                }
            }
            
            // Spawn particles
            if (showParticles) {
                spawnSpeedParticles();
            }
        }
    }

    /**
     * Restore user reference from UUID after NBT load
     */
    private void restoreUserFromUUID() {
        List<EntityLivingBase> found = this.field_70170_p.func_175644_a(
            EntityLivingBase.class, e -> this.userUUID.equals(e.func_110124_au()));
        
        if (!found.isEmpty()) {
            this.user = found.get(0);
        } else {
            // One failed lookup removes the entity at once, with no retry on later ticks.
            this.func_70106_y();
        }
    }

    /**
     * Apply Speed, Jump Boost, and Resistance effects to user
     */
    private void applySwiftEffects() {
        // Short duration (25 ticks), refreshed every tick while active
        int duration = 25;
        
        // Speed
        this.user.func_70690_d(new PotionEffect(
            MobEffects.field_76424_c, duration, this.speedAmplifier, false, false));
        
        // Jump Boost
        this.user.func_70690_d(new PotionEffect(
            MobEffects.field_76430_j, duration, this.jumpAmplifier, false, false));
        
        // Resistance (damage reduction)
        if (this.grantResistance) {
            this.user.func_70690_d(new PotionEffect(
                MobEffects.field_76429_m, duration, this.resistanceAmplifier, false, false));
        }
    }

    /**
     * Consume chakra for the technique
     * @return false if chakra insufficient and technique deactivated
     */
    private boolean handleChakraConsumption() {
        // Non-player users pay nothing and stay active until they die or leave.
        if (!(this.user instanceof EntityPlayer)) {
            return true; // Mobs don't need chakra
        }
        
        EntityPlayer player = (EntityPlayer) this.user;
        @SuppressWarnings("unchecked")
        Chakra.Pathway pathway = Chakra.pathway(player);
        
        // Try to consume chakra
        if (!pathway.consume(this.chakraDrainRate)) {
            // Not enough chakra - deactivate technique
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + "\u26a1 Shadowless Flight deactivated - Out of chakra!"), true);
            this.func_70106_y();
            return false;
        }
        
        return true;
    }

    /**
     * Spawn cloud and smoke particles behind the user, plus dust when moving on ground
     */
    private void spawnSpeedParticles() {
        if (!(this.field_70170_p instanceof WorldServer)) {
            return;
        }
        
        WorldServer ws = (WorldServer) this.field_70170_p;
        
        // Interval is 20 / particleRate ticks with integer division, floored at 1. For example,
        // rate 3 gives 20/3 = 6, so particles spawn every 6th tick. Rates above 20 give 0, which
        // becomes 1, so particles spawn every tick.
        if (this.tickCount % Math.max(1, 20 / this.particleRate) != 0) {
            return; // Spawn particles at configured rate
        }
        
        // Calculate user's movement direction
        Vec3d motion = new Vec3d(this.user.field_70159_w, this.user.field_70181_x, this.user.field_70179_y);
        double speed = motion.func_72433_c();
        
        // Only spawn more particles when moving
        int particleCount = (int)Math.max(1, speed * 5);
        
        // Spawn clouds behind the user in direction of movement
        for (int i = 0; i < particleCount; i++) {
            // Random offset around user
            double offsetX = (this.field_70170_p.field_73012_v.nextDouble() - 0.5) * 0.5;
            double offsetY = this.field_70170_p.field_73012_v.nextDouble() * this.user.field_70131_O;
            double offsetZ = (this.field_70170_p.field_73012_v.nextDouble() - 0.5) * 0.5;
            
            // Bias particles toward the back of movement direction
            double px = this.user.field_70165_t - (this.user.field_70159_w * 2) + offsetX;
            double py = this.user.field_70163_u + offsetY;
            double pz = this.user.field_70161_v - (this.user.field_70179_y * 2) + offsetZ;
            
            // Spawn cloud and smoke particles
            if (i % 3 == 0) {
                ws.func_175739_a(EnumParticleTypes.CLOUD, px, py, pz,
                    1, 0.1, 0.1, 0.1, 0.02);
            } else if (i % 3 == 1) {
                ws.func_175739_a(EnumParticleTypes.SMOKE_NORMAL, px, py, pz,
                    1, 0.1, 0.1, 0.1, 0.01);
            }
        }
        
        // Add dust particles when moving on ground
        if (this.user.field_70122_E && speed > 0.1) {
            for (int i = 0; i < 2; i++) {
                double px = this.user.field_70165_t + (this.field_70170_p.field_73012_v.nextDouble() - 0.5) * 0.8;
                double py = this.user.field_70163_u + 0.1;
                double pz = this.user.field_70161_v + (this.field_70170_p.field_73012_v.nextDouble() - 0.5) * 0.8;
                
                ws.func_175739_a(EnumParticleTypes.BLOCK_DUST, px, py, pz,
                    3, 0.2, 0.05, 0.2, 0.1, Block.func_176210_f(Blocks.field_150346_d.func_176223_P()));
            }
        }
    }

    /**
     * Play activation sound and visual effect
     */
    private void playActivationEffect() {
        if (this.field_70170_p.field_72995_K || !(this.field_70170_p instanceof WorldServer)) {
            return;
        }
        
        WorldServer ws = (WorldServer) this.field_70170_p;
        
        // Spawn burst of clouds around user
        for (int i = 0; i < 30; i++) {
            // 30 evenly spaced points, 12 degrees apart, on a 1.5-block circle at half the user's
            // height.
            double angle = (i / 30.0) * Math.PI * 2;
            double radius = 1.5;
            double px = this.user.field_70165_t + Math.cos(angle) * radius;
            double py = this.user.field_70163_u + this.user.field_70131_O * 0.5;
            double pz = this.user.field_70161_v + Math.sin(angle) * radius;
            
            double vx = Math.cos(angle) * 0.3;
            double vz = Math.sin(angle) * 0.3;
            
            // With a count of 0 the three offset values act as a direction and the last value as
            // speed, so the clouds fly outward from the ring.
            ws.func_175739_a(EnumParticleTypes.CLOUD, px, py, pz,
                0, vx, 0.1, vz, 0.1);
        }
        
        // Play activation sound
        this.field_70170_p.func_184148_a(null, this.user.field_70165_t, this.user.field_70163_u, this.user.field_70161_v,
            SoundEvents.field_187754_de, SoundCategory.PLAYERS,
            0.7F, 2.0F);
        this.field_70170_p.func_184148_a(null, this.user.field_70165_t, this.user.field_70163_u, this.user.field_70161_v,
            SoundEvents.field_187631_bo, SoundCategory.PLAYERS,
            1.0F, 0.5F);
    }

    @Override
    public void func_70106_y() {
        // Remove from active map
        if (this.userUUID != null && ACTIVE_MAP.get(this.userUUID) == this) {
            ACTIVE_MAP.remove(this.userUUID);
        }
        
        // Play deactivation effect
        if (this.user != null && !this.field_70170_p.field_72995_K) {
            playDeactivationEffect();
        }
        
        // Runs after the map cleanup and the effect, so every removal path in this class ends
        // here.
        super.func_70106_y();
    }

    /**
     * Play deactivation effect
     */
    private void playDeactivationEffect() {
        if (!(this.field_70170_p instanceof WorldServer)) {
            return;
        }
        
        WorldServer ws = (WorldServer) this.field_70170_p;
        
        // Spawn burst of large smoke particles
        for (int i = 0; i < 20; i++) {
            double angle = (i / 20.0) * Math.PI * 2;
            double radius = 1.0 + this.field_70170_p.field_73012_v.nextDouble() * 0.5;
            double height = this.field_70170_p.field_73012_v.nextDouble() * this.user.field_70131_O;
            
            double px = this.user.field_70165_t + Math.cos(angle) * radius;
            double py = this.user.field_70163_u + height;
            double pz = this.user.field_70161_v + Math.sin(angle) * radius;
            
            ws.func_175739_a(EnumParticleTypes.SMOKE_LARGE, px, py, pz,
                1, 0.1, 0.1, 0.1, 0.02);
        }
        
        // Play deactivation sound
        this.field_70170_p.func_184148_a(null, this.user.field_70165_t, this.user.field_70163_u, this.user.field_70161_v,
            SoundEvents.field_187754_de, SoundCategory.PLAYERS,
            0.5F, 2.0F);
    }

    /**
     * Get active Shadowless Flight for a user
     */
    public static EntityShadowlessFlight getActive(EntityLivingBase entity) {
        if (entity == null) {
            return null;
        }
        
        // Dead entries are pruned lazily here, on lookup.
        EntityShadowlessFlight flight = ACTIVE_MAP.get(entity.func_110124_au());
        
        // Clean up if entity is dead
        if (flight != null && !flight.field_70128_L) {
            return flight;
        } else if (flight != null) {
            ACTIVE_MAP.remove(entity.func_110124_au());
        }
        
        return null;
    }

    /**
     * Get the configured chakra drain rate from SwiftReleaseConfig
     */
    public static double getConfiguredChakraDrainRate() {
        // Reads the config at call time. Running instances keep the values they were given at
        // activation or reload.
        return SwiftReleaseConfig.shadowlessChakraDrainPerSecond;
    }
}
