/*
 * Casts a single-target strike from a dependencies map holding "entity": it returns early when
 * player.field_70170_p.field_72995_K is true, checks the player's cooldown, and picks the nearest
 * living entity whose slightly grown box lies on a 4-block segment from the player's eye along the
 * look direction. Damage and the two effect durations come from three parallel tables indexed by
 * the clamped Taijutsu rank. The strike has no chakra cost, and the cooldown starts only once a
 * target has been struck.
 */
package com.velralio.shinobiaddon.jutsu.taijutsu;

import com.velralio.shinobiaddon.stats.NinjaStatTracker;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.init.SoundEvents;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.WorldServer;

// ═════════════════════════════════════════════════════════════════════════════
//  OWL'S FEATHERS
//  Strikes the looked-at target's pressure points: armor-ignoring damage plus
//  Slowness and Weakness, all scaling with Taijutsu rank. Range: 4 blocks.
// ═════════════════════════════════════════════════════════════════════════════
public class OwlsFeathersAbility {

    /**
     * 100 ticks shows as 5 seconds in the cooldown message.
     */
    private static final int    COOLDOWN_TICKS = 100;
    /**
     * Sets both the length of the look segment and how far the search box is grown around the
     * player.
     */
    private static final double RANGE          = 4.0;

    // Damage and debuff durations (ticks) by Taijutsu rank
    private static final float[] DAMAGE_PER_RANK  = { 3f,  5f,  7f, 9f, 12f, 16f, 20f };
    /**
     * All three tables have seven entries and share the clamped index r, so a new rank needs an
     * entry in each.
     */
    private static final int[]   SLOW_TICKS        = { 40, 50, 60, 70,  80, 100, 120 }; // Slowness II
    private static final int[]   WEAKNESS_TICKS    = { 60, 80,100,120, 140, 160, 180 }; // Weakness II

    /**
     * Maps a player's UUID to the world time at which their cooldown ends.
     */
    private static final Map<UUID, Long> cooldowns = new HashMap<>();

    public static void executeProcedure(Map<String, Object> dependencies) {
        if (!(dependencies.get("entity") instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) dependencies.get("entity");
        if (player.field_70170_p.field_72995_K) return;

        // Read once so the cooldown check and the new expiry use the same time.
        long now = player.field_70170_p.func_82737_E();
        Long cd  = cooldowns.get(player.func_110124_au());
        if (cd != null && now < cd) {
            // Integer division rounds down, so 99 ticks left shows as 1s and 19 ticks as 0s.
            long rem = (cd - now) / 20;
            player.func_146105_b(
                new TextComponentString(
                    TextFormatting.YELLOW + "Owl's Feathers on cooldown: " + rem + "s"), true);
            return;
        }

        // Target detection — look where you face
        EntityLivingBase target = getLookedAtEntity(player);
        // Returning here sets no cooldown, so a miss can be retried at once.
        if (target == null) {
            player.func_146105_b(
                new TextComponentString(TextFormatting.RED + "No target in range."), true);
            return;
        }

        int rank = NinjaStatTracker.getTaijutsuRank(player);
        // Ranks above 6 use the last entry: rank 9 gives r = 6, 20 damage, 120 and 180 ticks; rank
        // 2 gives 7 damage, 60 and 100 ticks.
        int r    = Math.min(rank, DAMAGE_PER_RANK.length - 1);

        float dmg      = DAMAGE_PER_RANK[r];
        int   slowTime = SLOW_TICKS[r];
        int   weakTime = WEAKNESS_TICKS[r];

        // Precision strike — ignores armor
        DamageSource source = DamageSource.func_76365_a(player).func_76348_h();
        // field_70172_ad is set to 0 right before the single func_70097_a call.
        target.field_70172_ad = 0;
        target.func_70097_a(source, dmg);

        // Pressure point debuffs
        target.func_70690_d(new PotionEffect(MobEffects.field_76421_d,  slowTime,  1, false, true));
        // Both effects use amplifier 1, ambient false and particles shown, with durations from the
        // rank tables.
        target.func_70690_d(new PotionEffect(MobEffects.field_76437_t,  weakTime,  1, false, true));

        // Visual + sound
        if (player.field_70170_p instanceof WorldServer) {
            WorldServer ws = (WorldServer) player.field_70170_p;
            ws.func_175739_a(EnumParticleTypes.SPELL_MOB,
                target.field_70165_t, target.field_70163_u + 1, target.field_70161_v, 12, 0.3, 0.4, 0.3, 0.05);
            ws.func_175739_a(EnumParticleTypes.CRIT_MAGIC,
                target.field_70165_t, target.field_70163_u + 1.2, target.field_70161_v, 6, 0.2, 0.2, 0.2, 0.04);
        }
        // The sound plays at the target's position, not the caster's.
        player.field_70170_p.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
            SoundEvents.field_187733_dX, SoundCategory.PLAYERS, 0.7f, 1.8f);

        // The expiry is stored only after a target has been struck.
        cooldowns.put(player.func_110124_au(), now + COOLDOWN_TICKS);
        player.func_146105_b(
            new TextComponentString(
                TextFormatting.DARK_AQUA + "Owl's Feathers — pressure point struck!"), true);
    }

    // ── Target lookup: raycast from player eye in facing direction ──────────────
    private static EntityLivingBase getLookedAtEntity(EntityPlayer player) {
        // The segment starts at the eye position and ends RANGE blocks along the look vector.
        Vec3d start = player.func_174824_e(1f);
        Vec3d look  = player.func_70040_Z();
        Vec3d end   = start.func_72441_c(look.field_72450_a * RANGE, look.field_72448_b * RANGE,
            look.field_72449_c * RANGE);

        EntityLivingBase closest    = null;
        double           closestDist = RANGE * RANGE;

        // Candidates come from the player's box grown by RANGE on every side; only entity boxes
        // are tested against the segment.
        for (Entity e : player.field_70170_p.func_72839_b(
                player, player.func_174813_aQ().func_186662_g(RANGE))) {
            if (!(e instanceof EntityLivingBase)) continue;

            EntityLivingBase living = (EntityLivingBase) e;
            if (living.field_70128_L) continue;
            // Each candidate's box is grown by 0.3 so near-misses still count; a null result means
            // the segment missed that box.
            RayTraceResult   hit    = living.func_174813_aQ().func_186662_g(0.3).func_72327_a(start, end);
            if (hit == null) continue;
            double dist = start.func_72436_e(hit.field_72307_f);
            // closestDist starts at RANGE * RANGE = 16, so only a hit below that bound is kept,
            // and the nearest such hit point wins.
            if (dist < closestDist) { closestDist = dist; closest = living; }
        }
        // Returns null when no candidate was hit.
        return closest;
    }
}
