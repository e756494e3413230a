/*
 * Performs a short-range melee strike on the server. executeProcedure checks a per-player
 * cooldown, picks the closest living entity with findNearestTarget, and rolls damage higher if
 * DrunkenStateHandler reports the player drunk. It then applies damage, knockback and, when drunk,
 * blindness, and sets the cooldown before the particles, sound and action-bar message. Cooldown
 * timestamps are world total ticks in a static map keyed by UUID, and cleanupPlayer drops a
 * player's entry.
 */
package com.velralio.shinobiaddon.jutsu.taijutsu;

import com.velralio.shinobiaddon.handler.taijutsu.DrunkenStateHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

/**
 * Bottle Smash - Soft-Style Drunken Fist
 *
 * Smashes a bottle into the nearest enemy within reach and knocks it back.
 * Damage rolls randomly from the base; when drunk the roll is higher and the
 * target is blinded for 4s. Short cooldown.
 */
public class BottleSmashAbility {

    /**
     * The roll gives 10 to 30 sober and 15 to 35 drunk.
     */
    private static final float BASE_DAMAGE  = 20f;
    /**
     * Grows the player's bounding box by 4 on every side, so the search area is a box, not a
     * sphere.
     */
    private static final int   RANGE        = 4;    // search radius around the player

    /**
     * 70 / 20 ticks per second = 3.5 seconds.
     */
    private static final int COOLDOWN_TICKS = 70; // 3.5 seconds

    private static final Map<UUID, Long> cooldowns = new HashMap<>();

    public static void executeProcedure(Map<String, Object> dependencies) {
        // A null or non-player entity fails the instanceof test and returns silently.
        if (!(dependencies.get("entity") instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) dependencies.get("entity");
        World world = player.field_70170_p;

        // Returns on the client-side world so the hit and cooldown happen once, on the server.
        if (world.field_72995_K) return;

        if (isOnCooldown(player)) {
            long rem = getCooldownRemaining(player);
            // Integer division: 70 ticks shows "3s", and anything under 20 shows "0s".
            player.func_146105_b(new TextComponentString(
                    "Bottle Smash: " + (rem / 20) + "s"), true);
            return;
        }

        EntityLivingBase target = findNearestTarget(player, RANGE);
        if (target == null) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "No target in range."), true);
            return;
        }

        // Drunkenness scales damage: 75%-175% when drunk, 50%-150% sober
        boolean isDrunk = DrunkenStateHandler.isDrunkEnough(player, 20);
        float min = isDrunk ? 0.75f : 0.5f;
        float range = 1.0f;
        // nextFloat is in [0, 1), so mult lies in [min, min + 1). Example: sober with a roll of
        // 0.3 gives 0.8, and 20 * 0.8 = 16 damage.
        float mult = min + world.field_73012_v.nextFloat() * range;
        float damage = BASE_DAMAGE * mult;

        // Cleared before the hit so the damage lands even if the target was hurt moments ago.
        target.field_70172_ad = 0;
        target.func_70097_a(DamageSource.func_76365_a(player), damage);

        // Launch target away from player
        double dx = target.field_70165_t - player.field_70165_t, dz = target.field_70161_v - player.field_70161_v;
        double len = Math.sqrt(dx * dx + dz * dz);
        // Skips knockback when the target is almost exactly on the player's x/z, where dividing by
        // len would blow up the direction.
        if (len > 0.01) {
            // Replaces the target's motion with a 1.8-speed horizontal push away from the player
            // plus 0.5 upward.
            target.field_70159_w = (dx / len) * 1.8;
            target.field_70179_y = (dz / len) * 1.8;
            target.field_70181_x = 0.5;
            target.field_70133_I = true;
        }

        // Blindness on drunk hit
        if (isDrunk) {
            // 80 ticks = 4 seconds at the lowest level; the two false flags mark it non-ambient
            // and hide its particles.
            target.func_70690_d(new PotionEffect(MobEffects.field_76440_q, 80, 0, false, false));
        }

        // Cooldown is same base duration regardless of drunk state
        setCooldown(player);

        // Effects are spawned only through the server world's particle method.
        if (world instanceof WorldServer) {
            WorldServer ws = (WorldServer) world;
            ws.func_175739_a(EnumParticleTypes.EXPLOSION_NORMAL,
                    target.field_70165_t, target.field_70163_u + 1.2, target.field_70161_v,
                    10, 0.5, 0.3, 0.5, 0.2);
            ws.func_175739_a(EnumParticleTypes.CRIT,
                    target.field_70165_t, target.field_70163_u + 1.2, target.field_70161_v,
                    6, 0.3, 0.3, 0.3, 0.1);
        }
        // The sound is fetched from the sound registry by name on each use. Pitch varies randomly
        // from 0.7 to just under 1.0.
        world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("entity.player.attack.strong")),
                SoundCategory.PLAYERS, 1.4f, 0.7f + world.field_73012_v.nextFloat() * 0.3f);

        // Shows the rolled multiplier, for example 1.234 as "123%".
        String pct = String.format("%.0f%%", mult * 100f);
        String msg = isDrunk
                ? TextFormatting.GOLD + "Bottle Smash! (" + pct + " + blind)"
                : TextFormatting.YELLOW + "Bottle Smash! (" + pct + ")";
        player.func_146105_b(new TextComponentString(msg), true);
    }

    /**
     * Returns the living, non-dead entity other than the player that is closest to it, or null if
     * the box is empty.
     */
    private static EntityLivingBase findNearestTarget(EntityPlayer player, double range) {
        List<EntityLivingBase> candidates = player.field_70170_p.func_175647_a(
                EntityLivingBase.class,
                player.func_174813_aQ().func_186662_g(range),
                e -> e != player && !e.field_70128_L);
        EntityLivingBase nearest = null;
        double nearestDist = Double.MAX_VALUE;
        for (EntityLivingBase e : candidates) {
            // Squared distance is enough for comparing and avoids a square root.
            double dist = e.func_70068_e(player);
            if (dist < nearestDist) {
                nearestDist = dist;
                nearest = e;
            }
        }
        return nearest;
    }

    private static boolean isOnCooldown(EntityPlayer player) {
        if (!cooldowns.containsKey(player.func_110124_au())) return false;
        // Reads the map twice; the entry checked just above is the one subtracted here.
        return (player.field_70170_p.func_82737_E() - cooldowns.get(player.func_110124_au())) < COOLDOWN_TICKS;
    }

    private static long getCooldownRemaining(EntityPlayer player) {
        if (!cooldowns.containsKey(player.func_110124_au())) return 0;
        // Clamped at 0 so an expired entry never reports negative time.
        return Math.max(0, COOLDOWN_TICKS - (player.field_70170_p.func_82737_E() - cooldowns.get(player.func_110124_au())));
    }

    private static void setCooldown(EntityPlayer player) {
        cooldowns.put(player.func_110124_au(), player.field_70170_p.func_82737_E());
    }

    /**
     * Removes the player's timestamp; without this call, entries stay in the static map.
     */
    public static void cleanupPlayer(UUID id) {
        cooldowns.remove(id);
    }
}
