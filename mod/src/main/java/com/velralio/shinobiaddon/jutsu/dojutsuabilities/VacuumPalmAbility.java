/*
 * Handles a player-fired chakra projectile. executeVacuumPalm checks a per-player cooldown,
 * counted in ticks and stored in the player's entity NBT, then checks chakra, spends the
 * configured cost, spawns an EntityVacuumPalm at the eye position aimed along the look vector, and
 * starts the cooldown. The cooldown only falls when tickCooldown is called, by one per call. On
 * the server the nested entity flies straight at a configured speed and is removed at the first
 * block in its path, at the first eligible living entity near it, or when its lifetime runs out. A
 * hit deals split damage, knockback, chakra drain and two potion effects; on clients the entity
 * only draws particles.
 */
package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.config.ByakuganAbilityConfig;
import com.velralio.shinobiaddon.sound.ShinobiAddonSounds;

import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.MoverType;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.MobEffects;
import net.minecraft.init.SoundEvents;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.Chakra;
import net.narutomod.item.ItemJutsu;

/**
 * Vacuum Palm.
 * 
 * Launches a compressed chakra blast that strikes the target's Chakra Points,
 * dealing damage, knocking the target back and draining chakra.
 */
public class VacuumPalmAbility {

    /**
     * Key in the player's persistent entity data that holds the remaining cooldown in ticks; zero
     * or absent means ready.
     */
    private static final String NBT_COOLDOWN = "vacuum_palm_cooldown";

    /**
     * Execute Vacuum Palm
     */
    public static void executeVacuumPalm(EntityPlayerMP user) {
        // Runs only on the server side, so chakra, cooldown and entity spawning happen once and
        // are not duplicated by the client.
        if (user == null || user.field_70170_p.field_72995_K) return;
        
        // Check cooldown
        if (isOnCooldown(user)) {
            // The stored value is in ticks, and integer division by 20 gives whole seconds, so 45
            // ticks remaining shows as "2s".
            int remaining = user.getEntityData().func_74762_e(NBT_COOLDOWN);
            user.func_146105_b(new TextComponentString(
                TextFormatting.RED + "Vacuum Palm on cooldown! (" + remaining/20 + "s)"), true);
            return;
        }
        
        // Check chakra
        Chakra.PathwayPlayer pathway = Chakra.pathway(user);
        // The cooldown is checked before chakra, so a player on cooldown is never charged. Chakra
        // is consumed only after both checks pass, and the cooldown is written only after the
        // projectile is launched.
        if (pathway.getAmount() < ByakuganAbilityConfig.vacuumPalm_chakraCost) {
            user.func_146105_b(new TextComponentString(
                TextFormatting.RED + "Not enough chakra for Vacuum Palm! (Need: " + 
                (int)ByakuganAbilityConfig.vacuumPalm_chakraCost + ")"), true);
            return;
        }
        
        // Consume chakra
        pathway.consume(ByakuganAbilityConfig.vacuumPalm_chakraCost);
        
        // Launch vacuum palm projectile
        launchVacuumPalm(user);
        
        // Set cooldown
        user.getEntityData().func_74768_a(NBT_COOLDOWN, ByakuganAbilityConfig.vacuumPalm_cooldown);
        
        // Message to player
        user.func_146105_b(new TextComponentString(
            TextFormatting.AQUA + "Eight Trigrams Vacuum Palm!"), true);
        
        // Logs each successful use to standard output with the player's name.
        System.out.println("[VacuumPalm] " + user.func_70005_c_() + " used Vacuum Palm");
    }
    
    /**
     * Launch the vacuum palm projectile in the look direction
     */
    private static void launchVacuumPalm(EntityPlayerMP user) {
        // Builds the projectile from the player's look vector and eye position at partial tick
        // 1.0, so it starts at eye height and travels where the player is looking.
        World world = user.field_70170_p;
        
        // Get look direction
        Vec3d lookVec = user.func_70040_Z();
        
        // Get eye position
        Vec3d eyePos = user.func_174824_e(1.0F);
        
        // Spawn vacuum palm entity
        EntityVacuumPalm vacuumPalm = new EntityVacuumPalm(world, user, lookVec);
        // The position is set after construction because the entity constructors do not place it.
        vacuumPalm.func_70107_b(eyePos.field_72450_a, eyePos.field_72448_b, eyePos.field_72449_c);
        // Adds the entity to the world; from here the entity's tick drives all movement, collision
        // and effects.
        world.func_72838_d(vacuumPalm);
        
        // Play sound
        world.func_184133_a(null, user.func_180425_c(),
            ShinobiAddonSounds.VACUUM_PALM,
            SoundCategory.PLAYERS, 0.9F, 1.0F);
    }
    
    // ==================== COOLDOWN ====================
    
    public static boolean isOnCooldown(EntityPlayer user) {
        // A missing key reads as 0, so a player who never used the ability is not on cooldown.
        return user.getEntityData().func_74762_e(NBT_COOLDOWN) > 0;
    }
    
    /**
     * Lowers the stored cooldown by one tick per call and stops at zero. The count only advances
     * when some caller invokes this every tick.
     */
    public static void tickCooldown(EntityPlayer user) {
        int cooldown = user.getEntityData().func_74762_e(NBT_COOLDOWN);
        if (cooldown > 0) {
            user.getEntityData().func_74768_a(NBT_COOLDOWN, cooldown - 1);
        }
    }
    
    /**
     * Returns the raw tick count, not seconds; 0 means ready.
     */
    public static int getRemainingCooldown(EntityPlayer user) {
        return user.getEntityData().func_74762_e(NBT_COOLDOWN);
    }
    
    // ==================== CUSTOM ENTITY: VACUUM PALM PROJECTILE ====================
    
    public static class EntityVacuumPalm extends Entity {
        
        /**
         * Hard cap of 100 ticks on the projectile's life, applied even when the range-based
         * lifetime is longer.
         */
        private static final int MAX_LIFETIME = 100; // 5 seconds max
        
        /**
         * Set only by the three-argument constructor. It is used to skip the caster in hit checks
         * and to choose the damage source.
         */
        private EntityLivingBase shooter;
        /**
         * Unit vector of travel, multiplied by the configured speed each tick to get the motion.
         */
        private Vec3d direction;
        /**
         * Ticks since spawn, counted separately on each side. The server uses it for lifetime and
         * the client uses it to schedule particles.
         */
        private int ticksAlive;
        /**
         * Values of zero or below mean "use the configured base damage"; only a positive value
         * from setDamage takes effect.
         */
        private float damageOverride = -1;
        
        /**
         * This constructor leaves shooter and direction null. The three-argument constructor and
         * a reload from NBT set direction, which the tick needs.
         */
        public EntityVacuumPalm(World worldIn) {
            super(worldIn);
            // A 0.5 by 0.5 hitbox; entity search grows this box by the configured width.
            this.func_70105_a(0.5F, 0.5F);
            // Keeps block collision on, so the move call stops the projectile against blocks.
            this.field_70145_X = false;
        }
        
        public EntityVacuumPalm(World worldIn, EntityLivingBase shooter, Vec3d direction) {
            this(worldIn);
            this.shooter = shooter;
            // Normalizes the given direction so speed comes only from the configuration, whatever
            // the length of the vector passed in.
            this.direction = direction.func_72432_b();
            this.ticksAlive = 0;
        }
        
        /**
         * A value of 0 or below is ignored at hit time, and the configured base damage applies
         * instead.
         */
        public void setDamage(float damage) {
            this.damageOverride = damage;
        }
        
        /**
         * Registers no data parameters, so the server sends no extra fields to clients for this
         * entity.
         */
        @Override
        protected void func_70088_a() {
            // No synced data needed
        }
        
        @Override
        public void func_70071_h_() {
            // ticksAlive is advanced on both sides, and the field_72995_K branch only draws
            // particles.
            super.func_70071_h_();
            
            // On the client the method returns here, so clients never move, collide or expire the
            // projectile themselves.
            if (field_70170_p.field_72995_K) {
                // Client-side: spawn particles
                ticksAlive++;
                spawnParticles();
                return;
            }
            
            // Server-side logic
            ticksAlive++;
            
            // Calculate max lifetime based on range
            int maxLifetime = (int)(ByakuganAbilityConfig.vacuumPalm_maxRange / 
                                    ByakuganAbilityConfig.vacuumPalm_projectileSpeed) + 20;
            
            // Remove if exceeded lifetime
            if (ticksAlive > Math.min(maxLifetime, MAX_LIFETIME)) {
                // Lifetime is range divided by speed plus 20 spare ticks, capped at 100. For
                // example, a range of 20 and a speed of 2 gives 10 + 20 = 30 ticks.
                func_70106_y();
                return;
            }
            
            // Move projectile
            Vec3d motion = direction.func_186678_a(ByakuganAbilityConfig.vacuumPalm_projectileSpeed);
            // Motion is reset from direction every tick, so gravity and drag never bend the path
            // and the speed stays constant.
            this.field_70159_w = motion.field_72450_a;
            this.field_70181_x = motion.field_72448_b;
            this.field_70179_y = motion.field_72449_c;
            this.func_70091_d(MoverType.SELF, field_70159_w, field_70181_x, field_70179_y);
            
            // Check for collisions
            Vec3d start = new Vec3d(this.field_70165_t, this.field_70163_u, this.field_70161_v);
            Vec3d end = start.func_178787_e(motion);
            
            // Casts from the current position to one step ahead. Liquids do not stop the cast, and
            // blocks without a collision box are ignored, so the block that will be reached next
            // tick ends the projectile now.
            RayTraceResult rayTrace = 
                field_70170_p.func_147447_a(start, end, false, true, false);
            
            // A block hit returns before the entity check, so an entity behind a wall is never
            // struck in the same tick.
            if (rayTrace != null && rayTrace.field_72313_a == RayTraceResult.Type.BLOCK) {
                // Hit block - impact effect and remove
                onImpact(rayTrace);
                return;
            }
            
            // Check entity collisions
            checkEntityCollisions();
            
            // Minimal trail particles
            if (field_70170_p instanceof WorldServer) {
                // Server particle spawning sends the three small cloud puffs to nearby clients,
                // giving a trail even without the client-side effects.
                WorldServer ws = (WorldServer) field_70170_p;
                ws.func_175739_a(EnumParticleTypes.CLOUD, 
                    this.field_70165_t, this.field_70163_u, this.field_70161_v, 
                    3, 0.2, 0.2, 0.2, 0.02);
            }
        }
        
        private void checkEntityCollisions() {
            // The search box is the hitbox grown on every side by the configured width. A width of
            // 1 turns the 0.5 box into a 2.5 box.
            AxisAlignedBB box = this.func_174813_aQ()
                .func_186662_g(ByakuganAbilityConfig.vacuumPalm_projectileWidth);
            
            // Only the first eligible entity in list order is hit, so a projectile affects at most
            // one target.
            List<Entity> entities = field_70170_p.func_72872_a(Entity.class, box);
            
            for (Entity entity : entities) {
                // Skip non-living entities
                if (!(entity instanceof EntityLivingBase)) continue;
                
                // Skip shooter
                if (entity == shooter) continue;
                
                // Skip entities that can't be targeted
                if (!ItemJutsu.canTarget(entity)) continue;
                
                // Found valid target - apply effects and remove
                EntityLivingBase target = (EntityLivingBase) entity;
                // The entity is removed right after the hit, so the same projectile cannot damage
                // again on a later tick.
                onEntityHit(target);
                // Removal after onEntityHit keeps the target's effects and sound tied to this
                // projectile's final tick.
                this.func_70106_y();
                return;
            }
        }
        
        private void onEntityHit(EntityLivingBase target) {
            // Hits apply only on the server, matching the server-only path that calls this method.
            if (field_70170_p.field_72995_K) return;
            
            // Base damage
            float damage = damageOverride > 0 ? damageOverride : ByakuganAbilityConfig.vacuumPalm_baseDamage;
            
            // Apply damage (physical + Chakra Points disruption)
            DamageSource source = shooter instanceof EntityPlayer ? 
                DamageSource.func_76365_a((EntityPlayer)shooter) : 
                DamageSource.func_76358_a(shooter);
            
            // Split damage between physical and magic
            target.func_70097_a(source, damage * 0.5f);
            // Clearing the hurt-resistance timer between the two hits lets the second half land.
            // Otherwise the invulnerability window started by the first hit would absorb it.
            target.field_70172_ad = 0;
            // The second half uses the same source marked to bypass armor. A base damage of 10
            // becomes 5 normal damage plus 5 that ignores armor.
            target.func_70097_a(source.func_76348_h(), damage * 0.5f);
            
            // Apply knockback
            Vec3d knockbackDir = direction.func_72432_b();
            // Knockback follows travel direction with vertical force halved. A strength of 2 and a
            // direction of (0, 0.6, 0.8) add velocity (0, 0.6, 1.6).
            target.func_70024_g(
                knockbackDir.field_72450_a * ByakuganAbilityConfig.vacuumPalm_knockbackStrength,
                knockbackDir.field_72448_b * ByakuganAbilityConfig.vacuumPalm_knockbackStrength * 0.5, // Less vertical
                knockbackDir.field_72449_c * ByakuganAbilityConfig.vacuumPalm_knockbackStrength
            );
            // Marks the velocity as changed so the new motion is sent to the client. Without it a
            // player target would not see the push.
            target.field_70133_I = true;
            
            // Drain chakra from target (Chakra Points disruption)
            if (target instanceof EntityPlayer) {
                // Chakra drain and the message apply only to player targets; other living entities
                // only take damage, knockback and effects.
                Chakra.PathwayPlayer targetPathway = Chakra.pathway((EntityPlayer) target);
                targetPathway.consume(ByakuganAbilityConfig.vacuumPalm_chakraDrain);
                
                ((EntityPlayer) target).func_146105_b(new TextComponentString(
                    TextFormatting.DARK_PURPLE + "Your chakra points were struck! (-" + 
                    (int)ByakuganAbilityConfig.vacuumPalm_chakraDrain + " chakra)"), true);
            }
            
            // Apply debuffs (Chakra Points severed)
            target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 60, 1, false, true)); // 3s
            // The first effect lasts 60 ticks at amplifier 1 (level II) and the second lasts 100
            // ticks at amplifier 0, both without ambient flag and with particles shown.
            target.func_70690_d(new PotionEffect(MobEffects.field_76431_k, 100, 0, false, true)); // 5s
            
            // Impact visual effects
            createImpactEffects(target.field_70165_t, target.field_70163_u + target.field_70131_O / 2, target.field_70161_v);
            
            // Sound
            field_70170_p.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
                SoundEvents.field_187539_bB, SoundCategory.PLAYERS, 0.5F, 1.5F);
            
            // Logs the damage value used, meaning the total before it is split in two.
            System.out.println("[VacuumPalm] Hit " + target.func_70005_c_() + " for " + 
                damage + " damage with knockback");
        }
        
        /**
         * Called for block hits. Effects and sound are placed at the exact hit point, not at the
         * projectile's position.
         */
        private void onImpact(RayTraceResult result) {
            if (field_70170_p.field_72995_K) return;
            
            // Spawn impact particles
            createImpactEffects(result.field_72307_f.field_72450_a, result.field_72307_f.field_72448_b, result.field_72307_f.field_72449_c);
            
            // Impact sound
            field_70170_p.func_184148_a(null, result.field_72307_f.field_72450_a, result.field_72307_f.field_72448_b, result.field_72307_f.field_72449_c,
                SoundEvents.field_187843_fX, SoundCategory.BLOCKS, 0.7F, 1.2F);
            
            // Removal here ends the tick's work, because the caller returns right after this
            // method.
            this.func_70106_y();
        }
        
        /**
         * Client-only visuals, scheduled from ticksAlive. Every tick draws 8 clouds drifting
         * backward at 30% of motion. Other layers appear on ticks divisible by 2, 3, 4 or 5.
         */
        private void spawnParticles() {
            // Basic cloud particles spawning around the projectile
            for (int i = 0; i < 8; i++) {
                // Each offset is uniform in plus or minus 0.125 blocks around the projectile's
                // position.
                double offsetX = (field_70146_Z.nextDouble() - 0.5) * 0.25;
                double offsetY = (field_70146_Z.nextDouble() - 0.5) * 0.25;
                double offsetZ = (field_70146_Z.nextDouble() - 0.5) * 0.25;
                
                // Slight backward drift effect
                field_70170_p.func_175688_a(EnumParticleTypes.CLOUD, 
                    this.field_70165_t + offsetX, this.field_70163_u + offsetY, this.field_70161_v + offsetZ,
                    -this.field_70159_w * 0.3, -this.field_70181_x * 0.3, -this.field_70179_y * 0.3);
            }
            
            // Explosion particles for impact feeling (less frequent)
            if (ticksAlive % 3 == 0) {
                // Particles with zero velocity stay where they spawn, so these mark points along
                // the path rather than following the projectile.
                field_70170_p.func_175688_a(EnumParticleTypes.EXPLOSION_NORMAL,
                    this.field_70165_t, this.field_70163_u, this.field_70161_v, 0, 0, 0);
            }
            
            // Sweep attack effect for palm strike feel
            if (ticksAlive % 2 == 0) {
                field_70170_p.func_175688_a(EnumParticleTypes.SWEEP_ATTACK,
                    this.field_70165_t, this.field_70163_u, this.field_70161_v, 0, 0, 0);
            }
            
            // End rod particles for chakra energy core
            if (ticksAlive % 2 == 0) {
                // The angle grows 0.4 radians per tick but is drawn only every second tick, so
                // each drawn pair turns 0.8 radians. The two particles sit half a turn apart on a
                // 0.6 radius.
                double baseAngle = (ticksAlive * 0.4) % (Math.PI * 2);
                double radius = 0.6;
                double angle1 = baseAngle;
                double angle2 = baseAngle + Math.PI;
                
                // First spiral particle
                double spiralX1 = this.field_70165_t + Math.cos(angle1) * radius;
                // The height swings by only 0.3 while x and z use the 0.6 radius, which tilts and
                // flattens the circle.
                double spiralY1 = this.field_70163_u + Math.sin(angle1) * 0.3;
                double spiralZ1 = this.field_70161_v + Math.sin(angle1) * radius;
                field_70170_p.func_175688_a(EnumParticleTypes.END_ROD,
                    spiralX1, spiralY1, spiralZ1, 0, 0, 0);
                
                // Second spiral particle (opposite direction)
                double spiralX2 = this.field_70165_t + Math.cos(angle2) * radius;
                double spiralY2 = this.field_70163_u + Math.sin(angle2) * 0.3;
                double spiralZ2 = this.field_70161_v + Math.sin(angle2) * radius;
                field_70170_p.func_175688_a(EnumParticleTypes.END_ROD,
                    spiralX2, spiralY2, spiralZ2, 0, 0, 0);
            }
            
            // Trailing particles behind the projectile
            if (ticksAlive % 3 == 0) {
                for (int i = 0; i < 3; i++) {
                    double trailOffset = i * 0.5;
                    // Places three clouds at 0, 0.5 and 1 motion-step behind the projectile. Each
                    // gets up to 0.2 blocks of jitter and a slight upward drift.
                    double trailX = this.field_70165_t - this.field_70159_w * trailOffset;
                    double trailY = this.field_70163_u - this.field_70181_x * trailOffset;
                    double trailZ = this.field_70161_v - this.field_70179_y * trailOffset;
                    
                    field_70170_p.func_175688_a(EnumParticleTypes.CLOUD,
                        trailX + (field_70146_Z.nextDouble() - 0.5) * 0.4,
                        trailY + (field_70146_Z.nextDouble() - 0.5) * 0.4,
                        trailZ + (field_70146_Z.nextDouble() - 0.5) * 0.4,
                        0, 0.02, 0);
                }
            }
            
            // Crit particles around the projectile
            if (ticksAlive % 4 == 0) {
                // Two small crit particles every fourth tick, with random velocity in plus or
                // minus 0.05 on each axis.
                for (int i = 0; i < 2; i++) {
                    field_70170_p.func_175688_a(EnumParticleTypes.CRIT,
                        this.field_70165_t + (field_70146_Z.nextDouble() - 0.5) * 0.3,
                        this.field_70163_u + (field_70146_Z.nextDouble() - 0.5) * 0.3,
                        this.field_70161_v + (field_70146_Z.nextDouble() - 0.5) * 0.3,
                        (field_70146_Z.nextDouble() - 0.5) * 0.1,
                        (field_70146_Z.nextDouble() - 0.5) * 0.1,
                        (field_70146_Z.nextDouble() - 0.5) * 0.1);
                }
            }
            
            // Pulse effect - chakra pulsing
            if (ticksAlive % 5 == 0) {
                double ringRadius = 0.8;
                int ringPoints = 6;
                for (int i = 0; i < ringPoints; i++) {
                    // Six points 60 degrees apart on a 0.8 radius in the horizontal plane. Each
                    // moves outward at 0.05, so the ring expands.
                    double angle = (Math.PI * 2 * i) / ringPoints;
                    double ringX = this.field_70165_t + Math.cos(angle) * ringRadius;
                    double ringZ = this.field_70161_v + Math.sin(angle) * ringRadius;
                    field_70170_p.func_175688_a(EnumParticleTypes.CLOUD,
                        ringX, this.field_70163_u, ringZ,
                        Math.cos(angle) * 0.05, 0, Math.sin(angle) * 0.05);
                }
            }
        }
        
        private void createImpactEffects(double x, double y, double z) {
            // These particles are spawned only on the server world and sent to clients; elsewhere
            // the method does nothing.
            if (!(field_70170_p instanceof WorldServer)) return;
            WorldServer ws = (WorldServer) field_70170_p;
            
            // Large cloud burst for air release effect
            ws.func_175739_a(EnumParticleTypes.CLOUD, x, y, z, 30, 0.5, 0.5, 0.5, 0.1);
            
            // Sweep attack for impact feeling
            ws.func_175739_a(EnumParticleTypes.SWEEP_ATTACK, x, y, z, 5, 0.3, 0.3, 0.3, 0);
            
            // Critical hit particles for damage impact
            ws.func_175739_a(EnumParticleTypes.CRIT, x, y, z, 20, 0.4, 0.4, 0.4, 0.2);
            
            // Chakra energy burst
            ws.func_175739_a(EnumParticleTypes.END_ROD, x, y, z, 10, 0.3, 0.3, 0.3, 0.05);
        }
        
        /**
         * Nothing is written here, so ticksAlive, shooter and damageOverride are not kept across
         * a save and reload. The direction is rebuilt from the saved motion.
         */
        @Override
        protected void func_70037_a(NBTTagCompound compound) {
            // The rebuilt direction takes its orientation from the restored motion, which the tick
            // needs before it scales and moves.
            this.direction = new Vec3d(this.field_70159_w, this.field_70181_x, this.field_70179_y).func_72432_b();
        }
        
        /**
         * Writes nothing extra, so only the base entity data such as position and motion is saved.
         */
        @Override
        protected void func_70014_b(NBTTagCompound compound) {
            // No NBT needed
        }
    }
}
