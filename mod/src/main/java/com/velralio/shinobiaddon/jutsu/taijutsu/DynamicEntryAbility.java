/*
 * Launches the player along their look direction and keeps a flight state in the player's entity
 * NBT. The flight state is a flag plus a tick countdown. onPlayerTick, which has to be called
 * every tick, checks the player's surroundings while the flag is set. The first living entity
 * within 1.5 blocks of the player's box takes a damage, knockback and effect hit, which ends the
 * flight. Without a hit, the flight ends when the countdown runs out or field_70122_E is set.
 * Cooldowns live in a static map of last-use ticks keyed by player UUID, and cleanupPlayer clears
 * a player's entry.
 */
package com.velralio.shinobiaddon.jutsu.taijutsu;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

public class DynamicEntryAbility {
    private static final double LAUNCH_SPEED = 2.0;
    private static final float BASE_DAMAGE = 22.0f;
    /**
     * This is horizontal speed given to a hit target along the unit direction from player to
     * target.
     */
    private static final float KNOCKBACK_STRENGTH = 2.5f;
    private static final int COOLDOWN_TICKS = 120; // 6 seconds
    private static final int FLIGHT_DURATION = 30; // Max flight time in ticks
    
    /**
     * Stores the world tick of each player's last use, not an end tick. Cooldown checks subtract
     * this value from the current tick.
     */
    private static final Map<UUID, Long> cooldowns = new HashMap<>();

    /**
     * Missing entity or world, a non-player entity, or an active cooldown all return before any
     * state changes. After those checks the launch always happens, because no target is needed.
     */
    public static void executeProcedure(Map<String, Object> dependencies) {
        if (dependencies.get("entity") == null) return;
        if (dependencies.get("world") == null) return;

        World world = (World) dependencies.get("world");
        if (!(dependencies.get("entity") instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) dependencies.get("entity");

        // Check cooldown
        if (isOnCooldown(player)) {
            long remaining = getCooldownRemaining(player);
            player.func_146105_b(new TextComponentString(
                "Dynamic Entry on cooldown: " + (remaining / 20) + "s"), true);
            return;
        }

        player.func_145747_a(new TextComponentString("DYNAMIC ENTRY!"));

        // Launch player in air
        Vec3d lookVec = player.func_70040_Z();
        
        // Launch upward and forward
        player.field_70159_w = lookVec.field_72450_a * LAUNCH_SPEED;
        player.field_70181_x = lookVec.field_72448_b * LAUNCH_SPEED + 0.4; // Add upward boost
        player.field_70179_y = lookVec.field_72449_c * LAUNCH_SPEED;
        player.field_70133_I = true;

        // Set flight state in entity data
        player.getEntityData().func_74757_a("dynamic_entry_active", true);
        player.getEntityData().func_74768_a("dynamic_entry_timer", FLIGHT_DURATION);

        setCooldown(player);
        
        // Particle effect for launch
        playLaunchEffects(player);
        
        world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
            SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("entity.player.attack.strong")),
            SoundCategory.PLAYERS, 1.5f, 1.3f);

        player.func_146105_b(new TextComponentString("Dynamic Entry!"), true);
    }

    /**
     * Called every tick for players in dynamic entry
     */
    public static void onPlayerTick(EntityPlayer player) {
        NBTTagCompound nbt = player.getEntityData();
        
        // The flag reads false when it is absent, so players who never used the ability return
        // here.
        if (!nbt.func_74767_n("dynamic_entry_active")) {
            return;
        }

        // The timer is decremented before the checks but written back only if the flight
        // continues. Starting from 30, the tick that brings it to 0 ends the flight, which allows
        // at most 30 ticks.
        int timer = nbt.func_74762_e("dynamic_entry_timer");
        timer--;

        // Add particle trail while flying
        if (!player.field_70170_p.field_72995_K) {
            createFlightTrail(player);
        }

        // Check for collision with entities
        List<EntityLivingBase> nearbyEntities = player.field_70170_p.func_175647_a(
            EntityLivingBase.class,
            player.func_174813_aQ().func_186662_g(1.5),
            entity -> entity != player && !entity.field_70128_L
        );

        // The collision check runs before the timer and ground checks, so a hit on the last tick
        // still counts.
        if (!nearbyEntities.isEmpty()) {
            // Hit detected!
            EntityLivingBase target = nearbyEntities.get(0);
            performDynamicEntryHit(player, target);
            deactivateDynamicEntry(player);
            return;
        }

        // Check if player hit ground or time ran out
        if (timer <= 0 || player.field_70122_E) {
            deactivateDynamicEntry(player);
            return;
        }

        nbt.func_74768_a("dynamic_entry_timer", timer);
    }

    private static void performDynamicEntryHit(EntityPlayer player, EntityLivingBase target) {
        // Damage scales with the player's experience level
        float damage = BASE_DAMAGE + (player.field_71068_ca * 0.8f);
        
        DamageSource damageSource = DamageSource.func_76365_a(player);
        target.field_70172_ad = 0;
        target.func_70097_a(damageSource, damage);

        // Launch target with high knockback
        Vec3d direction = new Vec3d(target.field_70165_t - player.field_70165_t, 0,
            target.field_70161_v - player.field_70161_v).func_72432_b();
        target.field_70159_w = direction.field_72450_a * KNOCKBACK_STRENGTH;
        target.field_70181_x = 0.8;
        target.field_70179_y = direction.field_72449_c * KNOCKBACK_STRENGTH;
        target.field_70133_I = true;

        // Apply debuffs
        target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 60, 3));
        target.func_70690_d(new PotionEffect(MobEffects.field_76437_t, 60, 2));
        target.func_70690_d(new PotionEffect(MobEffects.field_76431_k, 100, 1));

        // Epic effects
        playImpactEffects(target);

        // Slow down player after hit
        player.field_70159_w *= 0.2;
        player.field_70181_x *= 0.2;
        player.field_70179_y *= 0.2;

        player.func_146105_b(new TextComponentString("DYNAMIC ENTRY HIT!"), true);
    }

    private static void deactivateDynamicEntry(EntityPlayer player) {
        player.getEntityData().func_74757_a("dynamic_entry_active", false);
        // Removing the timer key as well as clearing the flag leaves no stale countdown for the
        // next launch.
        player.getEntityData().func_82580_o("dynamic_entry_timer");

        // Reduce momentum slightly
        if (player.field_70159_w * player.field_70159_w + player.field_70179_y * player.field_70179_y > 0.5) {
            player.field_70159_w *= 0.3;
            player.field_70179_y *= 0.3;
        }
    }

    private static void playLaunchEffects(EntityPlayer player) {
        // Particles are skipped when field_72995_K is set, so the WorldServer cast runs only
        // otherwise. The same guard appears in each effect method here.
        if (player.field_70170_p.field_72995_K) return;
        WorldServer world = (WorldServer) player.field_70170_p;

        // Launch explosion
        world.func_175739_a(EnumParticleTypes.EXPLOSION_LARGE,
            player.field_70165_t, player.field_70163_u, player.field_70161_v,
            3, 0.5, 0.5, 0.5, 0);

        world.func_175739_a(EnumParticleTypes.CLOUD,
            player.field_70165_t, player.field_70163_u, player.field_70161_v,
            20, 0.5, 0.5, 0.5, 0.2);
    }

    private static void createFlightTrail(EntityPlayer player) {
        if (player.field_70170_p.field_72995_K) return;
        WorldServer world = (WorldServer) player.field_70170_p;

        // Trail particles
        world.func_175739_a(EnumParticleTypes.CLOUD,
            player.field_70165_t, player.field_70163_u + 0.5, player.field_70161_v,
            3, 0.3, 0.3, 0.3, 0.05);

        world.func_175739_a(EnumParticleTypes.FIREWORKS_SPARK,
            player.field_70165_t, player.field_70163_u + 0.5, player.field_70161_v,
            2, 0.2, 0.2, 0.2, 0.1);
    }

    private static void playImpactEffects(EntityLivingBase target) {
        if (target.field_70170_p.field_72995_K) return;
        WorldServer world = (WorldServer) target.field_70170_p;

        // Massive impact explosion
        world.func_175739_a(EnumParticleTypes.EXPLOSION_HUGE,
            target.field_70165_t, target.field_70163_u + 1.0, target.field_70161_v,
            2, 0.5, 0.5, 0.5, 0);

        world.func_175739_a(EnumParticleTypes.SWEEP_ATTACK,
            target.field_70165_t, target.field_70163_u + 1.0, target.field_70161_v,
            5, 0.5, 0.5, 0.5, 0);

        world.func_175739_a(EnumParticleTypes.EXPLOSION_NORMAL,
            target.field_70165_t, target.field_70163_u + 1.0, target.field_70161_v,
            40, 1.0, 1.0, 1.0, 0.3);

        world.func_175739_a(EnumParticleTypes.DAMAGE_INDICATOR,
            target.field_70165_t, target.field_70163_u + 1.0, target.field_70161_v,
            15, 0.5, 0.5, 0.5, 0.2);

        // Impact sounds
        target.field_70170_p.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
            SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("entity.generic.explode")),
            SoundCategory.PLAYERS, 2.0f, 1.0f);

        target.field_70170_p.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
            SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("entity.player.attack.crit")),
            SoundCategory.PLAYERS, 1.5f, 0.8f);
    }

    private static boolean isOnCooldown(EntityPlayer player) {
        if (!cooldowns.containsKey(player.func_110124_au())) {
            return false;
        }

        long lastUse = cooldowns.get(player.func_110124_au());
        long currentTime = player.field_70170_p.func_82737_E();

        // The ability is blocked while fewer than 120 ticks have passed since last use.
        return (currentTime - lastUse) < COOLDOWN_TICKS;
    }

    private static long getCooldownRemaining(EntityPlayer player) {
        if (!cooldowns.containsKey(player.func_110124_au())) {
            return 0;
        }

        long lastUse = cooldowns.get(player.func_110124_au());
        long currentTime = player.field_70170_p.func_82737_E();
        long elapsed = currentTime - lastUse;

        // For example, a use at tick 500 read at tick 560 leaves 60 ticks, shown as 3s. The result
        // is clamped at zero.
        return Math.max(0, COOLDOWN_TICKS - elapsed);
    }

    private static void setCooldown(EntityPlayer player) {
        // The use is recorded at launch time, whether or not the flight lands a hit.
        cooldowns.put(player.func_110124_au(), player.field_70170_p.func_82737_E());
    }

    public static void cleanupPlayer(UUID playerUUID) {
        cooldowns.remove(playerUUID);
    }
}
