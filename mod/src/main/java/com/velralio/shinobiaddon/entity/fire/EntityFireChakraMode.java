/*
 * An invisible helper entity that follows a living user and runs a timed mode on the server. Every
 * 20 ticks it charges chakra from the user's pathway and refreshes strength, speed and, if
 * configured, fire resistance for 25 ticks. At a configured tick interval it sets every other
 * living entity near the user on fire. It removes itself when the user is missing or dead or when
 * a chakra charge fails. user is set only by the two-argument constructor and nothing is written
 * to NBT, so an instance made from a world alone removes itself on its first tick.
 */
package com.velralio.shinobiaddon.entity.fire;

import com.velralio.shinobiaddon.config.FireJutsuConfig;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.init.MobEffects;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.world.World;
import net.narutomod.Chakra;
import net.narutomod.Particles;

/**
 * Fire Chakra Mode entity:
 * 1. Grants Strength, Speed and optionally Fire Resistance to the user while active
 * 2. Sets fire to living entities within an aura around the user
 * 3. Consumes chakra per second; entity removes itself when chakra runs out
 */
public class EntityFireChakraMode extends Entity {

    private EntityLivingBase user;
    private ItemStack source;

    public EntityFireChakraMode(World world) {
        super(world);
        // Near-zero size; the entity only tracks the user's position.
        func_70105_a(0.001f, 0.001f);
    }

    @Override
    protected void func_70088_a() {}

    public EntityFireChakraMode(EntityLivingBase user, ItemStack src) {
        this(user.field_70170_p);
        this.user = user;
        this.source = src;
        func_70107_b(user.field_70165_t, user.field_70163_u, user.field_70161_v);
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        // The user check comes first, so every later step can read user without a null check.
        if (this.user == null || !this.user.func_70089_S()) {
            this.func_70106_y();
            return;
        }

        this.func_70107_b(this.user.field_70165_t, this.user.field_70163_u, this.user.field_70161_v);

        if (!this.field_70170_p.field_72995_K) {
            // Drain chakra every second
            if (this.field_70173_aa % 20 == 0) {
                Chakra.Pathway cp = Chakra.pathway(user);
                // A failed charge ends the mode before any refresh, leaving the effects from the
                // last refresh to run out.
                if (!cp.consume(FireJutsuConfig.fireChakraMode_chakraCostPerSecond)) {
                    this.func_70106_y();
                    return;
                }
                // Apply buffs (short duration, refreshed each second while drain ok)
                if (FireJutsuConfig.fireChakraMode_grantFireResistance) {
                    user.func_70690_d(new PotionEffect(MobEffects.field_76426_n, 25, 0, false, false));
                }
                user.func_70690_d(new PotionEffect(MobEffects.field_76420_g, 25, FireJutsuConfig.fireChakraMode_strengthAmplifier, false, false));
                user.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 25, FireJutsuConfig.fireChakraMode_speedAmplifier, false, false));
            }

            // Aura fire every interval
            if (this.field_70173_aa % FireJutsuConfig.fireChakraMode_auraDamageIntervalTicks == 5) {
                double r = FireJutsuConfig.fireChakraMode_auraRadius;
                int burnSecs = FireJutsuConfig.fireChakraMode_auraBurnDuration;
                // The area is the user's box grown by the radius, and burnSecs goes unchanged to
                // every entity in it except the user.
                for (EntityLivingBase e : this.field_70170_p.func_72872_a(
                        EntityLivingBase.class, this.user.func_174813_aQ().func_186662_g(r))) {
                    if (e != this.user) {
                        e.func_70015_d(burnSecs);
                    }
                }
            }

            // Particles
            this.spawnFireParticles();
        }
    }

    private void spawnFireParticles() {
        // Runs every second tick, with a second layer added every fourth tick.
        if (this.field_70173_aa % 2 != 0) return;
        // The user's entity id is passed as an extra particle argument in both calls.
        Particles.spawnParticle(this.field_70170_p, Particles.Types.SMOKE,
                this.field_70165_t, this.field_70163_u + 0.5, this.field_70161_v,
                15, 0.3, 0.1, 0.3, 0, 0.2, 0, 0xFFFFA500, 10, 20, 240, this.user.func_145782_y(), 0, 0);

        if (this.field_70173_aa % 4 == 0) {
            Particles.spawnParticle(this.field_70170_p, Particles.Types.SMOKE,
                    this.field_70165_t, this.field_70163_u + 0.2, this.field_70161_v,
                    20, 0.2, 0.1, 0.2, 0, 0.3, 0, 0x80FF4500, 5, 25, 240, this.user.func_145782_y(), 0, 0);
        }
    }

    @Override
    protected void func_70037_a(NBTTagCompound compound) {}

    @Override
    protected void func_70014_b(NBTTagCompound compound) {}
}
