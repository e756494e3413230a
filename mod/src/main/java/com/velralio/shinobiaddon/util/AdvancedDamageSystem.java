package com.velralio.shinobiaddon.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.init.MobEffects;
import net.minecraft.potion.Potion;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.narutomod.item.ItemJutsu;

/**
 * Advanced damage system for complex jutsu effects
 * Supports various damage patterns: area, ring, over-time, and combinations
 */
public class AdvancedDamageSystem {
    
    /**
     * Apply damage in an area with falloff based on distance from center
     * @param world The world
     * @param caster The entity causing damage
     * @param centerX Center X of damage area
     * @param centerY Center Y of damage area
     * @param centerZ Center Z of damage area
     * @param radius Maximum radius of damage
     * @param maxDamage Maximum damage at center (0 distance)
     * @param bypassArmor Whether damage should ignore armor
     * @param setFire Whether to set enemies on fire
     */
    public static void applyExplosionDamage(World world, Entity caster, 
                                          double centerX, double centerY, double centerZ,
                                          double radius, float maxDamage, 
                                          boolean bypassArmor, boolean setFire) {
        // The distance check in getEntitiesInRadius guarantees distance <= radius, so falloff
        // starts within 0..1 before the clamp.
        if (world.field_72995_K) return;
        
        List<EntityLivingBase> targets = getEntitiesInRadius(world, centerX, centerY, centerZ, radius, caster);
        
        for (EntityLivingBase target : targets) {
            double distance = target.func_70011_f(centerX, centerY, centerZ);
            
            // Calculate damage based on distance (linear falloff)
            double falloff = 1.0 - (distance / radius);
            // With radius 4, a target 1 block away gets falloff 0.75; one 4 blocks away gets 0 and
            // takes no damage and no knockback.
            falloff = Math.max(0, Math.min(1, falloff)); // Clamp to 0-1
            
            float finalDamage = maxDamage * (float)falloff;
            
            // Create damage source
            DamageSource source = createDamageSource(caster, bypassArmor);
            
            // Apply damage
            target.func_70097_a(source, finalDamage);
            
            // Set on fire if enabled and close enough
            if (setFire && falloff > 0.3) {
                // Only falloff above 0.3 reaches here, so fireTicks is at least 31. Dividing by 20
                // truncates: 0.31 gives 1 and 1.0 gives 5.
                int fireTicks = (int)(100 * falloff); // More fire closer to center
                target.func_70015_d(fireTicks / 20);
            }
            
            // Knockback based on explosion force
            applyKnockback(target, centerX, centerY, centerZ, (float)falloff * 2.0F);
        }
    }
    
    /**
     * Apply ring damage - damage at specific distances from center
     * @param world The world
     * @param caster The entity causing damage
     * @param centerX Center X
     * @param centerY Center Y
     * @param centerZ Center Z
     * @param innerDamage Damage at inner radius
     * @param middleDamage Damage at middle radius
     * @param outerDamage Damage at outer radius
     * @param innerRadius Inner radius
     * @param middleRadius Middle radius
     * @param outerRadius Outer radius
     */
    public static void applyRingDamage(World world, Entity caster,
                                     double centerX, double centerY, double centerZ,
                                     float innerDamage, float middleDamage, float outerDamage,
                                     double innerRadius, double middleRadius, double outerRadius) {
        if (world.field_72995_K) return;
        
        // Targets are gathered only out to outerRadius, so anything beyond it is never checked
        // against the bands.
        List<EntityLivingBase> targets = getEntitiesInRadius(world, centerX, centerY, centerZ, outerRadius, caster);
        
        for (EntityLivingBase target : targets) {
            // The bands are tested from the inside out, and each bound includes its own radius.
            // Radii are expected in ascending order. If middleRadius <= innerRadius, the middle
            // band can never be chosen.
            double distance = target.func_70011_f(centerX, centerY, centerZ);
            float damage = 0;
            
            // Determine damage based on ring
            if (distance <= innerRadius) {
                damage = innerDamage;
            } else if (distance <= middleRadius) {
                damage = middleDamage;
            } else if (distance <= outerRadius) {
                damage = outerDamage;
            }
            
            // A band whose damage is zero or negative is skipped entirely, so passing 0 disables
            // that ring.
            if (damage > 0) {
                // Ring damage always uses the armour-respecting source.
                DamageSource source = createDamageSource(caster, false);
                target.func_70097_a(source, damage);
            }
        }
    }
    
    /**
     * Apply damage over time effect
     * Stores effect data on entity for periodic damage
     * @param target Target to damage
     * @param caster Who caused the effect
     * @param damagePerSecond Damage to apply per second
     * @param durationSeconds How long the effect lasts
     * @param effectKey Unique key for this effect type
     */
    public static void applyDamageOverTime(Entity target, Entity caster, float damagePerSecond, 
                                          int durationSeconds, String effectKey) {
        if (target.field_70170_p.field_72995_K) return;
        
        // Store effect data on entity
        target.getEntityData().func_74776_a(effectKey + "_damage", damagePerSecond);
        // Everything is stored under effectKey as a prefix. Reusing a key on the same entity
        // overwrites the earlier effect rather than stacking it.
        target.getEntityData().func_74768_a(effectKey + "_duration", durationSeconds * 20);
        // With no caster, an empty string is stored so the three keys always exist together.
        target.getEntityData().func_74778_a(effectKey + "_caster", caster != null ? caster.func_110124_au().toString() : "");
        
        System.out.println("[AdvancedDamage] Applied DoT to " + target.func_70005_c_() + " (" + damagePerSecond + " dmg/sec for " + durationSeconds + "s)");
    }
    
    /**
     * Tick an active damage-over-time effect
     * @param entity Entity with effect
     * @param effectKey Effect key
     */
    public static void tickDamageOverTime(Entity entity, String effectKey) {
        // Meant to be called once per tick per effect key. The stored count is in ticks, not
        // seconds.
        if (entity.field_70170_p.field_72995_K) return;
        
        String durationKey = effectKey + "_duration";
        String damageKey = effectKey + "_damage";
        
        if (!entity.getEntityData().func_74764_b(durationKey)) return;
        
        // A stored count of 0 is cleaned up on the next call without dealing any damage.
        int duration = entity.getEntityData().func_74762_e(durationKey);
        if (duration <= 0) {
            // Effect expired, clean up
            entity.getEntityData().func_82580_o(durationKey);
            entity.getEntityData().func_82580_o(damageKey);
            entity.getEntityData().func_82580_o(effectKey + "_caster");
            return;
        }
        
        // Apply damage every 20 ticks (1 second)
        duration--;
        entity.getEntityData().func_74768_a(durationKey, duration);
        
        // The count is decremented before the check. With 3 seconds the count starts at 60, and
        // hits land at 40, 20 and 0, giving three hits. The call after that removes the keys.
        if (duration % 20 == 0 && entity instanceof EntityLivingBase) {
            // For an entity that is not an EntityLivingBase, the count still runs down but no
            // damage is ever applied.
            float damage = entity.getEntityData().func_74760_g(damageKey);
            ((EntityLivingBase) entity).func_70097_a(DamageSource.field_76376_m, damage);
        }
    }
    
    /**
     * Apply eternal flames
     * Enemies in area immediately ignite and burn for extended duration
     * @param world The world
     * @param caster Who cast the jutsu
     * @param centerX Center X
     * @param centerY Center Y
     * @param centerZ Center Z
     * @param radius Effect radius
     * @param durationSeconds How long flames last
     */
    public static void applyEternalFlames(World world, Entity caster,
                                        double centerX, double centerY, double centerZ,
                                        double radius, int durationSeconds) {
        if (world.field_72995_K) return;
        
        List<EntityLivingBase> targets = getEntitiesInRadius(world, centerX, centerY, centerZ, radius, caster);
        
        // The ignite call gets durationSeconds, while the potion and both NBT entries get
        // durationSeconds * 20 ticks.
        for (EntityLivingBase target : targets) {
            // Immediate ignition
            target.func_70015_d(durationSeconds);
            
            // Apply additional potion effect
            target.func_70690_d(new PotionEffect(MobEffects.field_82731_v, durationSeconds * 20, 1, false, true));
            
            // Mark as eternally burning
            target.getEntityData().func_74768_a("eternal_flames_ticks", durationSeconds * 20);
            // This flag and the tick count are only written here. Nothing in this class reads or
            // decrements them.
            target.getEntityData().func_74757_a("eternal_flames_active", true);
            
            System.out.println("[AdvancedDamage] Applied eternal flames to " + target.func_70005_c_());
        }
    }
    
    /**
     * Apply crowd control effects to area
     * @param world The world
     * @param caster Who cast the jutsu
     * @param centerX Center X
     * @param centerY Center Y
     * @param centerZ Center Z
     * @param radius Radius of effect
     * @param type Type of crowd control
     * @param durationSeconds Duration in seconds
     */
    public static void applyCrowdControl(World world, Entity caster,
                                       double centerX, double centerY, double centerZ,
                                       double radius, CCType type, int durationSeconds) {
        if (world.field_72995_K) return;
        
        List<EntityLivingBase> targets = getEntitiesInRadius(world, centerX, centerY, centerZ, radius, caster);
        
        for (EntityLivingBase target : targets) {
            switch (type) {
                case STUN:
                    // Complete immobilization
                    target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, durationSeconds * 20, 10));
                    target.func_70690_d(new PotionEffect(MobEffects.field_76419_f, durationSeconds * 20, 10));
                    target.func_70690_d(new PotionEffect(MobEffects.field_76430_j, durationSeconds * 20, 250));
                    target.getEntityData().func_74768_a("stunned_ticks", durationSeconds * 20);
                    break;
                case SLOW:
                    // Movement penalty
                    target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, durationSeconds * 20, 2));
                    break;
                case FEAR:
                    // Mark as feared, remembering the caster as the fear source
                    target.getEntityData().func_74768_a("fear_ticks", durationSeconds * 20);
                    // caster is dereferenced unconditionally in this branch, unlike in
                    // applyDamageOverTime.
                    target.getEntityData().func_74778_a("fear_source", caster.func_110124_au().toString());
                    break;
                case BLIND:
                    // Reduced vision
                    target.func_70690_d(new PotionEffect(MobEffects.field_76440_q, durationSeconds * 20, 0));
                    break;
            }
        }
    }
    
    /**
     * Types of crowd control available
     */
    public enum CCType {
        STUN,
        SLOW,
        FEAR,
        BLIND
    }
    
    /**
     * Place fire blocks in a sphere around a point
     * @param world The world
     * @param centerX Center X
     * @param centerY Center Y
     * @param centerZ Center Z
     * @param radius Radius of fire placement
     * @param chance Chance to place fire (0-1)
     */
    public static void placeFireInSphere(World world, double centerX, double centerY, double centerZ, 
                                        int radius, float chance) {
        // BlockPos floors each coordinate, so the sphere is centred on the block that contains the
        // point.
        BlockPos center = new BlockPos(centerX, centerY, centerZ);
        
        // This method has no world-side guard of its own. applyFireDamage calls it only after its
        // own check.
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    // Check if point is within sphere
                    if (x*x + y*y + z*z <= radius * radius) {
                        BlockPos pos = center.func_177982_a(x, y, z);
                        
                        // Only place fire on air blocks with solid ground
                        if (world.func_175623_d(pos)) {
                            BlockPos below = pos.func_177977_b();
                            if (world.func_180495_p(below).isSideSolid(world, below, EnumFacing.UP)) {
                                // nextFloat is in [0,1), so a chance of 0 or less never places
                                // fire and 1 or more always does.
                                if (world.field_73012_v.nextFloat() < chance) {
                                    world.func_175656_a(pos, Blocks.field_150480_ab.func_176223_P());
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Apply environmental damage to terrain
     * Can set fires and break soft blocks
     * @param world The world
     * @param centerX Center X
     * @param centerY Center Y
     * @param centerZ Center Z
     * @param radius Affected radius
     * @param placeFire Whether to place fire blocks
     * @param breakBlocks Whether to break blocks
     * @param fireChance Chance to place fire (0-1)
     */
    public static void applyEnvironmentalDamage(World world, double centerX, double centerY, double centerZ,
                                               int radius, boolean placeFire, boolean breakBlocks, float fireChance) {
        if (world.field_72995_K) return;
        
        BlockPos center = new BlockPos(centerX, centerY, centerZ);
        
        for (int x = -radius; x <= radius; x++) {
            for (int y = -radius; y <= radius; y++) {
                for (int z = -radius; z <= radius; z++) {
                    if (x*x + y*y + z*z <= radius * radius) {
                        BlockPos pos = center.func_177982_a(x, y, z);
                        
                        // Fire is placed before the break pass for the same position.
                        boolean firePlaced = false;
                        if (placeFire && world.func_175623_d(pos)) {
                            BlockPos below = pos.func_177977_b();
                            if (world.func_180495_p(below).isSideSolid(world, below, EnumFacing.UP)) {
                                if (world.field_73012_v.nextFloat() < fireChance) {
                                    firePlaced = world.func_175656_a(pos, Blocks.field_150480_ab.func_176223_P());
                                }
                            }
                        }
                        
                        if (breakBlocks && !firePlaced && !world.func_175623_d(pos)) {
                            float hardness = world.func_180495_p(pos).func_185887_b(world, pos);
                            // Negative hardness is excluded, so blocks that report unbreakable
                            // values are never destroyed. Only blocks below 5.0 are broken, with
                            // drops.
                            if (hardness >= 0 && hardness < 5.0f) {
                                // Only break soft blocks
                                world.func_175655_b(pos, true);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Get all entities within a radius
     */
    private static List<EntityLivingBase> getEntitiesInRadius(World world, double centerX, double centerY, double centerZ, 
                                                             double radius, Entity caster) {
        List<EntityLivingBase> result = new ArrayList<>();
        // The entity query covers a cube. The distance check below trims the result to a sphere
        // measured from the entity's position.
        AxisAlignedBB box = new AxisAlignedBB(
            centerX - radius, centerY - radius, centerZ - radius,
            centerX + radius, centerY + radius, centerZ + radius
        );
        
        List<Entity> entities = world.func_72872_a(Entity.class, box);
        
        for (Entity entity : entities) {
            // The caster is excluded by identity. A null caster excludes no one, which
            // applyAreaHealing relies on.
            if (entity instanceof EntityLivingBase && entity != caster) {
                // Skip non-targetable entities
                if (entity.getEntityData().func_74767_n("kamui_intangible")) {
                    continue;
                }
                
                // Additional distance check (entity center, not bounding box)
                double distance = entity.func_70011_f(centerX, centerY, centerZ);
                if (distance <= radius) {
                    // Only add targetable entities
                    if (ItemJutsu.canTarget(entity)) {
                        result.add((EntityLivingBase) entity);
                    }
                }
            }
        }
        
        return result;
    }
    
    /**
     * Create appropriate damage source based on situation
     */
    private static DamageSource createDamageSource(Entity caster, boolean bypassArmor) {
        DamageSource source;
        
        // The player check must come first, because an EntityPlayer is also an EntityLivingBase
        // and would otherwise take the second branch.
        if (caster instanceof EntityPlayer) {
            source = DamageSource.func_76365_a((EntityPlayer) caster);
        } else if (caster instanceof EntityLivingBase) {
            source = DamageSource.func_76358_a((EntityLivingBase) caster);
        } else {
            // A null caster, or one that is not living, falls through to this shared source.
            source = DamageSource.field_76376_m;
        }
        
        // Armour bypass is applied after the source is chosen, so it works with every branch.
        if (bypassArmor) {
            source = source.func_76348_h();
        }
        
        return source;
    }
    
    /**
     * Apply knockback away from explosion center
     */
    private static void applyKnockback(Entity entity, double centerX, double centerY, double centerZ, float strength) {
        // A target at the explosion's edge has falloff 0, so it is not pushed.
        if (strength <= 0) return;
        
        double dx = entity.field_70165_t - centerX;
        double dy = entity.field_70163_u - centerY;
        double dz = entity.field_70161_v - centerZ;
        double distance = Math.sqrt(dx*dx + dy*dy + dz*dz);
        
        // A target almost on the centre has no usable direction. Dividing by a near-zero distance
        // would produce an enormous push.
        if (distance < 0.01) return;
        
        // Normalize and apply strength
        dx = dx / distance * strength;
        // Horizontal push equals strength, up to 2.0 at the centre; vertical push is 40% of it. A
        // target straight above at falloff 1 is pushed 0.8 upward.
        dy = dy / distance * strength * 0.4; // Reduce vertical knockback
        dz = dz / distance * strength;
        
        entity.func_70024_g(dx, dy, dz);
        entity.field_70133_I = true;
    }
    
    /**
     * Check if entity has an active damage over time effect
     */
    public static boolean hasDoTEffect(Entity entity, String effectKey) {
        // This stays true while the stored count is 0, until the next tick call removes the keys.
        return entity.getEntityData().func_74764_b(effectKey + "_duration");
    }
    
    /**
     * Remove damage over time effect
     */
    public static void removeDoTEffect(Entity entity, String effectKey) {
        // This has no world-side guard, so it clears the keys on whichever side calls it.
        entity.getEntityData().func_82580_o(effectKey + "_damage");
        entity.getEntityData().func_82580_o(effectKey + "_duration");
        entity.getEntityData().func_82580_o(effectKey + "_caster");
    }
    
    /**
     * Apply fires to entities in area
     * Utility function for jutsu that ignite enemies
     * @param world The world
     * @param caster Who cast the jutsu
     * @param centerX Center X
     * @param centerY Center Y
     * @param centerZ Center Z
     * @param radius Effect radius
     * @param fireDurationSeconds How long entities should burn
     * @param placeFireBlocks Whether to place fire blocks
     * @param fireBlockChance Chance to place fire (0-1)
     */
    public static void applyFireDamage(World world, Entity caster,
                                      double centerX, double centerY, double centerZ,
                                      double radius, int fireDurationSeconds,
                                      boolean placeFireBlocks, float fireBlockChance) {
        if (world.field_72995_K) return;
        
        List<EntityLivingBase> targets = getEntitiesInRadius(world, centerX, centerY, centerZ, radius, caster);
        
        // Ignite entities
        for (EntityLivingBase target : targets) {
            // Entities are ignited across the full radius, and fire blocks are placed afterwards.
            target.func_70015_d(fireDurationSeconds);
        }
        
        // Place fire blocks
        if (placeFireBlocks) {
            // The radius is truncated for block placement: 3.9 becomes 3, so the block sphere can
            // be smaller than the entity area.
            placeFireInSphere(world, centerX, centerY, centerZ, (int)radius, fireBlockChance);
        }
    }
    
    /**
     * Apply debuff effects to entities in area
     * Utility for jutsu that weaken enemies
     * @param world The world
     * @param caster Who cast the jutsu
     * @param centerX Center X
     * @param centerY Center Y
     * @param centerZ Center Z
     * @param radius Effect radius
     * @param potion Potion effect to apply
     * @param durationSeconds Duration in seconds
     * @param amplifier Effect strength (0 = level 1)
     */
    public static void applyDebuffInArea(World world, Entity caster,
                                        double centerX, double centerY, double centerZ,
                                        double radius, Potion potion,
                                        int durationSeconds, int amplifier) {
        if (world.field_72995_K) return;
        
        List<EntityLivingBase> targets = getEntitiesInRadius(world, centerX, centerY, centerZ, radius, caster);
        
        for (EntityLivingBase target : targets) {
            // The duration is converted to ticks here: 5 seconds becomes 100.
            target.func_70690_d(new PotionEffect(potion, durationSeconds * 20, amplifier, false, true));
        }
    }
    
    /**
     * Heal area and apply beneficial effects
     * Useful for supportive jutsu and healing effects
     * @param world The world
     * @param caster Who cast the jutsu
     * @param centerX Center X
     * @param centerY Center Y
     * @param centerZ Center Z
     * @param radius Effect radius
     * @param healAmount Amount to heal
     * @param buffEffect Additional buff to apply (can be null)
     */
    public static void applyAreaHealing(World world, Entity caster,
                                       double centerX, double centerY, double centerZ,
                                       double radius, float healAmount, Potion buffEffect) {
        if (world.field_72995_K) return;
        
        // Passing null means the caster is not excluded, so the caster is healed and buffed along
        // with everyone else in range.
        List<EntityLivingBase> targets = getEntitiesInRadius(world, centerX, centerY, centerZ, radius, null);
        
        // Heal and buff all entities in area (including the caster)
        for (EntityLivingBase target : targets) {
            target.func_70691_i(healAmount);
            if (buffEffect != null) {
                // The buff is fixed at 600 ticks (30 seconds) at the lowest amplifier, regardless
                // of healAmount.
                target.func_70690_d(new PotionEffect(buffEffect, 600, 0));
            }
        }
    }
}
