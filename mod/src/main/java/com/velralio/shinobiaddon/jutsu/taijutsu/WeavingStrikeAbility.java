/*
 * Handles a free melee combo: after a cooldown check it finds the closest living entity and lands
 * three hits on it, or four when the drunk-state handler reports level 20 or more. Each hit has
 * random damage, a crit roll, a random sideways push and particles. The static map records when
 * each player last used the technique, and cleanupPlayer is the only way an entry is removed.
 */
package com.velralio.shinobiaddon.jutsu.taijutsu;

import com.velralio.shinobiaddon.handler.taijutsu.DrunkenStateHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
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
 * Technique: Weaving Strike
 * Base effect: 3 rapid hits on the nearest target within 4 blocks. Each hit
 *              deals slightly different damage, may crit and applies knockback.
 * Enhanced: At drunk level 20+ → 4 hits and a higher crit chance.
 * Cost: None.
 * Cooldown: 3 s (60 ticks).
 */
public class WeavingStrikeAbility {

    private static final float BASE_DAMAGE_PER_HIT = 7.0F;
    private static final float CRIT_MULTIPLIER      = 1.5F;
    /**
     * This int is widened to a double when passed to findNearestTarget.
     */
    private static final int   RANGE                = 4;
    private static final int   COOLDOWN_TICKS        = 60;

    /**
     * Stores the tick the technique was last used, not when the cooldown ends, so the checks below
     * subtract it from the current time.
     */
    private static final Map<UUID, Long> cooldowns = new HashMap<UUID, Long>();

    public static void executeProcedure(Map<String, Object> dependencies) {
        // instanceof is false for null, so this also covers a missing entity. The world is taken
        // from the player rather than from the dependencies.
        if (!(dependencies.get("entity") instanceof EntityPlayer)) return;

        EntityPlayer player = (EntityPlayer) dependencies.get("entity");
        World world = player.field_70170_p;
        if (world.field_72995_K) return;

        if (isOnCooldown(player)) {
            long rem = getCooldownRemaining(player);
            player.func_146105_b(new TextComponentString("Weaving Strike: "
                    + rem / 20L + "s"), true);
            return;
        }

        EntityLivingBase target = findNearestTarget(player, RANGE);
        if (target == null) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED
                    + "No target in range."), true);
            return;
        }

        boolean isDrunk = DrunkenStateHandler.isDrunkEnough(player, 20);
        int hitCount = isDrunk ? 4 : 3;
        // A 25% crit chance when drunk enough, otherwise 5%.
        float critChance = isDrunk ? 0.25F : 0.05F;

        DamageSource src = DamageSource.func_76365_a(player);

        for (int i = 0; i < hitCount; i++) {
            // Each sub-hit slightly randomised
            target.field_70172_ad = 0; // bypass invincibility ticks
            // The factor runs from 0.8 to 1.2, so a hit deals 5.6–8.4, and a crit raises that to
            // 8.4–12.6.
            float dmg = BASE_DAMAGE_PER_HIT * (0.8F + world.field_73012_v.nextFloat() * 0.4F);
            boolean crit = world.field_73012_v.nextFloat() < critChance;
            if (crit) dmg *= CRIT_MULTIPLIER;
            target.func_70097_a(src, dmg);

            // Knockback at a random angle
            float angle = world.field_73012_v.nextFloat() * (float) Math.PI * 2F;
            // Adds 0.25 in a random horizontal direction to the existing velocity. The pushes of
            // successive hits can stack or cancel each other.
            target.field_70159_w += Math.cos(angle) * 0.25;
            target.field_70179_y += Math.sin(angle) * 0.25;
            target.field_70133_I = true;

            // Sub-hit particle
            if (world instanceof WorldServer) {
                ((WorldServer) world).func_175739_a(
                        crit ? EnumParticleTypes.CRIT_MAGIC
                             : EnumParticleTypes.CRIT,
                        target.field_70165_t, target.field_70163_u + 1.0, target.field_70161_v,
                        4, 0.3, 0.3, 0.3, 0.08);
            }
        }

        // Set only after the hits land, so a missing target starts no cooldown.
        setCooldown(player);
        world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("entity.player.attack.crit")),
                SoundCategory.PLAYERS, 1.0F, 0.9F + world.field_73012_v.nextFloat() * 0.2F);

        String msg = isDrunk
                ? TextFormatting.GOLD + "Weaving Strike! (" + hitCount + " hits)"
                : TextFormatting.YELLOW + "Weaving Strike!";
        player.func_146105_b(new TextComponentString(msg), true);
    }

    // ─── internals ────────────────────────────────────────────────────────────

    private static EntityLivingBase findNearestTarget(EntityPlayer player, double range) {
        List<EntityLivingBase> candidates = player.field_70170_p.func_175647_a(
                EntityLivingBase.class,
                player.func_174813_aQ().func_186662_g(range),
                e -> e != player && !e.field_70128_L);
        EntityLivingBase nearest = null;
        double nearestDist = Double.MAX_VALUE;
        for (EntityLivingBase e : candidates) {
            // A squared distance is enough here because it is only compared, never shown.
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
        // Still on cooldown while fewer than 60 ticks have passed. For example, 25 ticks after use
        // it is blocked with 35 ticks left, which shows as "1s".
        return player.field_70170_p.func_82737_E() - cooldowns.get(player.func_110124_au()) < COOLDOWN_TICKS;
    }

    private static long getCooldownRemaining(EntityPlayer player) {
        if (!cooldowns.containsKey(player.func_110124_au())) return 0;
        return Math.max(0L, COOLDOWN_TICKS
                - (player.field_70170_p.func_82737_E() - cooldowns.get(player.func_110124_au())));
    }

    private static void setCooldown(EntityPlayer player) {
        cooldowns.put(player.func_110124_au(), player.field_70170_p.func_82737_E());
    }

    /**
     * Must be called from outside this class. Without it, a player's last-use tick stays in the
     * map.
     */
    public static void cleanupPlayer(UUID id) {
        cooldowns.remove(id);
    }
}
