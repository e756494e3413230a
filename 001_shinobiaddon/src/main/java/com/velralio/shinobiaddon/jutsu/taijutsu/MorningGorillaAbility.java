/*
 * Runs a seven-hit strike on one living entity in front of the player and then puts the move on a
 * per-player cooldown. executeProcedure checks its dependencies first, then the cooldown, then
 * asks findTarget for a target, and stops at the first check that fails. performMorningGorilla
 * then deals the hits and the knockback, applies the effects, and sends the result message. Damage
 * and knockback both scale by getGateMultiplier, which reads ItemEightGates.getGatesOpened. The
 * static cooldowns map is shared by all players, keyed by UUID, and holds the world tick of each
 * player's last use.
 */
package com.velralio.shinobiaddon.jutsu.taijutsu;

import com.velralio.shinobiaddon.stats.TaijutsuXpHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.init.SoundEvents;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.item.ItemEightGates;

/**
 * Morning Gorilla — a Taijutsu move.
 * Seven rapid consecutive strikes followed by a strong knockback.
 * Damage scales with gates opened via {@link net.narutomod.item.ItemEightGates}.
 */
public class MorningGorillaAbility {

    private static final float DAMAGE_PER_HIT = 7.0f;
    private static final int   HIT_COUNT      = 7;
    private static final double RANGE         = 3.0;
    private static final int   COOLDOWN_TICKS = 200;
    private static final int   FIRE_DURATION  = 2;
    private static final float FINAL_KNOCKBACK = 1.5f;

    /**
     * Holds the tick at which each player last used the move. Entries are added or overwritten
     * here and never removed.
     */
    private static final Map<UUID, Long> cooldowns = new HashMap<>();

    public static void executeProcedure(Map<String, Object> dependencies) {
        if (dependencies.get("entity") == null)
            return;
        if (dependencies.get("world") == null)
            return;
        World world = (World) dependencies.get("world");
        if (!(dependencies.get("entity") instanceof EntityPlayer))
            return;
        EntityPlayer player = (EntityPlayer) dependencies.get("entity");

        if (world.field_72995_K)
            return;

        // The cooldown is checked before any target search, and setCooldown runs only after a
        // strike is performed, so a failed search with no target does not start the cooldown.
        if (isOnCooldown(player)) {
            long remaining = getCooldownRemaining(player);
            // remaining / 20L turns ticks into whole seconds by flooring: 150 ticks shows 7s, and
            // the last 19 ticks show 0s.
            player.func_146105_b(
                    new TextComponentString(TextFormatting.YELLOW + "Morning Gorilla on cooldown: " + remaining / 20L
                            + "s"),
                    true);
            return;
        }

        EntityLivingBase target = findTarget(player, world);
        if (target == null) {
            player.func_146105_b(
                    new TextComponentString(TextFormatting.RED + "No target in range! Get closer!"),
                    true);
            return;
        }

        performMorningGorilla(player, target, world);
        setCooldown(player);

        // XP is awarded only on the path that actually performed the strike.
        TaijutsuXpHelper.awardMoveXp(player, "morning_gorilla");
    }

    /** Multiplier applied to all hit damage based on gates currently opened. */
    private static float getGateMultiplier(EntityPlayer player) {
        // Gates map to a fraction of full damage: 6 or more gives 1.0, 5 gives 0.7, 4 gives 0.5, 3
        // gives 0.35, 1 or 2 gives 0.25, and 0 or any lower value falls through to 0.15.
        int gates = ItemEightGates.getGatesOpened(player);
        if (gates >= 6) return 1.00f;
        if (gates == 5) return 0.70f;
        if (gates == 4) return 0.50f;
        if (gates == 3) return 0.35f;
        if (gates >= 1) return 0.25f;
        return 0.15f;
    }

    private static void performMorningGorilla(EntityPlayer player, EntityLivingBase target, World world) {
        DamageSource src = DamageSource.func_76365_a(player);
        // knockDir points from the player to the target in the horizontal plane only, because y is
        // 0. It is normalized so the final push has a unit direction before scaling.
        Vec3d knockDir = new Vec3d(
                target.field_70165_t - player.field_70165_t, 0,
                target.field_70161_v - player.field_70161_v).func_72432_b();
        float gateMult = getGateMultiplier(player);
        float totalDamage = 0;

        // 7 rapid strikes with escalating damage
        for (int i = 0; i < HIT_COUNT; i++) {
            // Hit i deals (7 + i) * gateMult, so the seven hits are 7 through 13 and sum to 70 at
            // full gates. At 3 gates (0.35) they sum to 24.5, and at 0 gates (0.15) they sum to
            // 10.5.
            float hitDmg = (DAMAGE_PER_HIT + i * 1.0f) * gateMult;
            target.func_70097_a(src, hitDmg);
            target.field_70172_ad = 0;
            // totalDamage sums the amounts passed in, not the health the target actually loses,
            // and it is used only for the closing message.
            totalDamage += hitDmg;
            target.func_70015_d(FIRE_DURATION);
            if (world instanceof WorldServer) {
                ((WorldServer) world).func_175739_a(EnumParticleTypes.FLAME,
                        target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.5, target.field_70161_v,
                        5, 0.15, 0.2, 0.15, 0.03);
            }
        }

        // Final massive knockback — scale knockback slightly with gate level too
        float knockMult = Math.max(0.5f, gateMult); // keep noticeable even at low gates
        // knockMult never drops below 0.5, so at 3 gates (0.35) the horizontal push is 1.5 * 0.5 =
        // 0.75 along knockDir, while 5 gates gives 1.5 * 0.7 = 1.05. The vertical speed is fixed
        // at 0.3 whatever the gate count.
        target.field_70159_w = knockDir.field_72450_a * FINAL_KNOCKBACK * knockMult;
        target.field_70181_x = 0.3;
        target.field_70179_y = knockDir.field_72449_c * FINAL_KNOCKBACK * knockMult;
        target.field_70133_I = true;

        // Three timed effects follow the knockback: one of 60 ticks at amplifier 2, and two of 40
        // ticks at amplifier 1.
        target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 60, 2));
        target.func_70690_d(new PotionEffect(MobEffects.field_76437_t, 40, 1));
        target.func_70690_d(new PotionEffect(MobEffects.field_76419_f, 40, 1));

        if (world instanceof WorldServer) {
            WorldServer ws = (WorldServer) world;
            // The closing burst uses 25 flame and 15 crit particles at the target's mid-height,
            // with a wider spread than the 5 flames spawned per hit in the loop.
            ws.func_175739_a(EnumParticleTypes.FLAME,
                    target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.5, target.field_70161_v,
                    25, 0.3, 0.4, 0.3, 0.06);
            ws.func_175739_a(EnumParticleTypes.CRIT,
                    target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.5, target.field_70161_v,
                    15, 0.4, 0.4, 0.4, 0.1);
        }

        world.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
                SoundEvents.field_187606_E, SoundCategory.PLAYERS, 0.8f, 1.4f);
        world.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
                SoundEvents.field_187730_dW, SoundCategory.PLAYERS, 1.0f, 1.5f);

        // Build result message — show gate level when not fully powered
        int gates = ItemEightGates.getGatesOpened(player);
        // The gate count is read again here rather than passed down. Below 6 gates the message
        // adds the rounded power, so 0.35 shows "(35% power)", and totalDamage is printed with no
        // decimals.
        String gateInfo = gates >= 6 ? ""
                : TextFormatting.GRAY + " (" + Math.round(gateMult * 100f) + "% power)";
        player.func_146105_b(new TextComponentString(
                TextFormatting.RED + "Morning Gorilla! "
                + TextFormatting.GOLD + String.format("%.0f", totalDamage) + " damage!"
                + gateInfo), true);
    }

    private static EntityLivingBase findTarget(EntityPlayer player, World world) {
        // The box reaches RANGE (3) blocks horizontally, and from 0.5 below to 2.5 above the
        // player's feet. The filter drops the player, entities with field_70128_L set, and any
        // entity for which player.func_70685_l fails.
        AxisAlignedBB box = new AxisAlignedBB(
                player.field_70165_t - RANGE, player.field_70163_u - 0.5, player.field_70161_v - RANGE,
                player.field_70165_t + RANGE, player.field_70163_u + 2.5, player.field_70161_v + RANGE);
        List<EntityLivingBase> nearby = world.<EntityLivingBase>func_175647_a(
                EntityLivingBase.class, box,
                e -> e != player && !e.field_70128_L && player.func_70685_l(e));

        // Pick the visible target best aligned with the look direction, preferring closer ones
        Vec3d look = player.func_70040_Z();
        EntityLivingBase best = null;
        // bestScore starts at -1 and every candidate scores above 0, so the first candidate is
        // always taken before later ones compete.
        double bestScore = -1;
        for (EntityLivingBase e : nearby) {
            Vec3d toTarget = new Vec3d(
                    e.field_70165_t - player.field_70165_t, e.field_70163_u - player.field_70163_u,
                    e.field_70161_v - player.field_70161_v).func_72432_b();
            // dot is the cosine between the look vector and the direction to the entity, since
            // both have unit length. Only entities with dot above 0.6 become candidates.
            double dot = look.func_72430_b(toTarget);
            if (dot > 0.6) {
                double dist = player.func_70032_d(e);
                // The score favors both alignment and nearness. For example, dot 0.9 at 2 blocks
                // scores 0.43, while dot 0.7 at 1 block scores 0.64 and wins. The +0.1 keeps the
                // divisor above zero.
                double score = dot / (dist + 0.1);
                if (score > bestScore) {
                    bestScore = score;
                    best = e;
                }
            }
        }
        // Returns null when no entity passes both the filter and the 0.6 threshold, which leads to
        // the "No target" message.
        return best;
    }

    // ── Cooldowns ─────────────────────────────────────────────────────────────

    private static boolean isOnCooldown(EntityPlayer player) {
        Long last = cooldowns.get(player.func_110124_au());
        // A use at tick 5000 blocks further use until tick 5200, because the move stays blocked
        // while the elapsed time is below COOLDOWN_TICKS (200).
        return last != null && player.field_70170_p.func_82737_E() - last < COOLDOWN_TICKS;
    }

    private static long getCooldownRemaining(EntityPlayer player) {
        Long last = cooldowns.get(player.func_110124_au());
        if (last == null)
            return 0;
        // Remaining ticks are 200 minus the elapsed ticks, so 50 ticks after use this gives 150.
        return (COOLDOWN_TICKS) - (player.field_70170_p.func_82737_E() - last);
    }

    private static void setCooldown(EntityPlayer player) {
        cooldowns.put(player.func_110124_au(), player.field_70170_p.func_82737_E());
    }
}
