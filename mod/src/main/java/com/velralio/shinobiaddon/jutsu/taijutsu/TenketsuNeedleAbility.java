/*
 * Runs a single-target chakra strike on the server: executeProcedure checks the user's cooldown
 * and chakra, picks a target with findFrontTarget, and only then charges chakra, deals damage,
 * applies debuffs and starts the cooldown. findFrontTarget scores nearby living entities by how
 * closely they line up with the look direction. spawnNeedleParticles draws the eye-to-target
 * trail. The three cooldown helpers share one static map from player UUID to the world tick when
 * that player's cooldown ends.
 */
package com.velralio.shinobiaddon.jutsu.taijutsu;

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
import net.narutomod.Chakra;

/**
 * Tenketsu Needle — precision strike against the living target closest to
 * the user's line of sight, dealing armor-bypassing damage.
 *
 * Effects on hit:
 *   - Damage that bypasses armor
 *   - Mining Fatigue — 3 seconds
 *   - Slowness — 2 seconds
 *   - Player targets lose 60 chakra
 *
 * Cost: 35 chakra. 6-second cooldown.
 */
public class TenketsuNeedleAbility {

    private static final float BASE_DAMAGE = 22.0f;
    private static final double RANGE = 3.0D;
    private static final double TARGET_DRAIN = 60.0D;
    private static final double SELF_COST = 35.0D;
    /**
     * 120 ticks at 20 ticks per second is the 6-second cooldown; the on-cooldown message divides
     * by 20 the same way.
     */
    private static final int COOLDOWN_TICKS = 120;

    /**
     * Static, so it is shared by every player on the server; each value is an absolute world time,
     * not a remaining count.
     */
    private static final Map<UUID, Long> cooldowns = new HashMap<>();

    public static void executeProcedure(Map<String, Object> dependencies) {
        if (dependencies.get("entity") == null) return;
        if (dependencies.get("world") == null) return;
        if (!(dependencies.get("entity") instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) dependencies.get("entity");
        World world = (World) dependencies.get("world");
        // Client-side worlds return here, so chakra, damage and cooldown are only changed on the
        // server.
        if (world.field_72995_K) return;

        if (isOnCooldown(player)) {
            // Integer division truncates: 119 ticks left shows as "5s".
            long remaining = cooldownRemaining(player);
            player.func_146105_b(new TextComponentString(
                TextFormatting.YELLOW + "Tenketsu Needle on cooldown: " + (remaining / 20L) + "s"), true);
            return;
        }

        Chakra.PathwayPlayer pathway = Chakra.pathway(player);
        // Chakra is only checked here and consumed after a target is found, so a miss costs
        // nothing and starts no cooldown.
        if (pathway.getAmount() < SELF_COST) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "Not enough chakra for Tenketsu Needle!"), true);
            return;
        }

        EntityLivingBase target = findFrontTarget(player, world);
        if (target == null) {
            player.func_146105_b(new TextComponentString(TextFormatting.YELLOW + "No target in range!"), true);
            return;
        }

        pathway.consume(SELF_COST);
        DamageSource src = DamageSource.func_76365_a(player).func_76348_h();
        // Clearing the hurt-resistance counter lets this hit land even if the target was damaged
        // moments ago.
        target.field_70172_ad = 0;
        target.func_70097_a(src, BASE_DAMAGE);

        // Unique effects
        target.func_70690_d(new PotionEffect(MobEffects.field_76419_f, 60, 1, false, true));
        // Durations are in ticks (60 is 3 s, 40 is 2 s), and amplifier 1 is effect level II.
        target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 40, 1, false, true));

        // Drain chakra from the hit target
        if (target instanceof EntityPlayer) {
            Chakra.PathwayPlayer targetPathway = Chakra.pathway((EntityPlayer) target);
            targetPathway.consume(TARGET_DRAIN);
            ((EntityPlayer) target).func_146105_b(new TextComponentString(
                TextFormatting.DARK_PURPLE + "Tenketsu pierced!"), true);
        }

        spawnNeedleParticles(player, target);
        world.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
            SoundEvents.field_187718_dS, SoundCategory.PLAYERS, 0.9f, 1.6f);

        // Reached only after a hit, so failed attempts never start the cooldown.
        setCooldown(player);
        player.func_146105_b(new TextComponentString(
            TextFormatting.LIGHT_PURPLE + "Tenketsu Needle!"), true);
    }

    private static EntityLivingBase findFrontTarget(EntityPlayer player, World world) {
        Vec3d look = player.func_70040_Z();
        Vec3d eye = player.func_174824_e(1.0f);
        // A cube reaching RANGE in each axis from the eye, so corner entities up to about 5.2
        // blocks away (3 times the square root of 3) are included before the angle filter.
        AxisAlignedBB box = new AxisAlignedBB(
            eye.field_72450_a - RANGE, eye.field_72448_b - RANGE, eye.field_72449_c - RANGE,
            eye.field_72450_a + RANGE, eye.field_72448_b + RANGE, eye.field_72449_c + RANGE);
        List<EntityLivingBase> nearby = world.func_175647_a(
            EntityLivingBase.class, box,
            e -> e != player && !e.field_70128_L);
        EntityLivingBase best = null;
        // Starting at 0.60 rejects anything more than about 53 degrees off the look direction. The
        // loop keeps the highest dot product, and the strict comparison keeps the earlier entity
        // on a tie.
        double bestDot = 0.60D;
        for (EntityLivingBase e : nearby) {
            // Aims at the entity's mid-height. For example, a target straight ahead at eye level
            // gives a dot of 1.0, and one 90 degrees to the side gives 0.
            Vec3d toTarget = new Vec3d(
                e.field_70165_t - eye.field_72450_a, e.field_70163_u + e.field_70131_O * 0.5D - eye.field_72448_b,
                e.field_70161_v - eye.field_72449_c).func_72432_b();
            double dot = look.func_72430_b(toTarget);
            if (dot > bestDot) {
                bestDot = dot;
                best = e;
            }
        }
        return best;
    }

    private static void spawnNeedleParticles(EntityPlayer player, EntityLivingBase target) {
        if (!(player.field_70170_p instanceof WorldServer)) return;
        WorldServer ws = (WorldServer) player.field_70170_p;
        Vec3d start = player.func_174824_e(1.0f);
        Vec3d end = new Vec3d(target.field_70165_t, target.field_70163_u + target.field_70131_O * 0.5,
            target.field_70161_v);
        Vec3d delta = end.func_178788_d(start);
        // i runs 0 through 16 inclusive, so 17 particles are spaced 1/16 of the path apart,
        // including both endpoints.
        int steps = 16;
        for (int i = 0; i <= steps; i++) {
            double t = (double) i / steps;
            ws.func_175739_a(EnumParticleTypes.END_ROD,
                start.field_72450_a + delta.field_72450_a * t,
                start.field_72448_b + delta.field_72448_b * t,
                start.field_72449_c + delta.field_72449_c * t,
                1, 0.02D, 0.02D, 0.02D, 0.0D);
        }
        ws.func_175739_a(EnumParticleTypes.SPELL_WITCH,
            target.field_70165_t, target.field_70163_u + 1.0D, target.field_70161_v,
            15, 0.2D, 0.3D, 0.2D, 0.06D);
    }

    private static boolean isOnCooldown(EntityPlayer p) {
        Long ts = cooldowns.get(p.func_110124_au());
        // A missing entry means never used. Otherwise the cooldown holds until world time reaches
        // the stored end tick.
        return ts != null && p.field_70170_p.func_82737_E() < ts;
    }

    private static long cooldownRemaining(EntityPlayer p) {
        Long ts = cooldowns.get(p.func_110124_au());
        // Clamped so an expired entry reports 0 instead of a negative count.
        return ts == null ? 0L : Math.max(0L, ts - p.field_70170_p.func_82737_E());
    }

    private static void setCooldown(EntityPlayer p) {
        cooldowns.put(p.func_110124_au(), p.field_70170_p.func_82737_E() + COOLDOWN_TICKS);
    }
}
