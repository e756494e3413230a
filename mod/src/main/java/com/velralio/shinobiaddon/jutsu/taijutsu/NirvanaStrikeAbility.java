/*
 * Implements a two-stage melee strike. On the server and outside cooldown, executeProcedure sets
 * the caster's motion fields from the look vector scaled by LUNGE_SPEED, stores WINDUP_TICKS under
 * the entity-data key "nirvana_windup_timer", starts the cooldown and plays windup effects.
 * performStrike is the second stage and takes only the caster; it neither reads nor clears that
 * key. The static cooldowns map keeps each player's activation tick by UUID, and cleanupPlayer
 * removes an entry.
 */
package com.velralio.shinobiaddon.jutsu.taijutsu;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.block.Block;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.init.MobEffects;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.WorldServer;

/**
 * Nirvana Strike
 *
 * Activation launches the player forward and arms the "nirvana_windup_timer"
 * entity tag with WINDUP_TICKS. performStrike() then hits the nearest living
 * entity within STRIKE_RADIUS for STRIKE_DAMAGE, launches it away and applies
 * Weakness + Slowness.
 */
public class NirvanaStrikeAbility {

    /**
     * Package-private, unlike the other tuning constants, so other classes in this package can
     * read them.
     */
    static final float STRIKE_DAMAGE  = 100.0F;
    static final float STRIKE_RADIUS  = 5.0F;
    /**
     * Stored in the entity-data tag; nothing in this class counts it down.
     */
    private static final int   WINDUP_TICKS     = 5;
    private static final float LUNGE_SPEED      = 1.2F;
    private static final int   COOLDOWN_TICKS  = 600;

    /**
     * Each value is the world tick of the last activation, not an expiry, and the cooldown checks
     * measure elapsed time from it.
     */
    private static final Map<UUID, Long> cooldowns = new HashMap<>();

    public static void executeProcedure(Map<String, Object> dependencies) {
        if (!(dependencies.get("entity") instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) dependencies.get("entity");
        // Client-side calls return before the lunge or the cooldown is touched.
        if (player.field_70170_p.field_72995_K) return;

        if (isOnCooldown(player)) {
            player.func_146105_b(new net.minecraft.util.text.TextComponentString(
                TextFormatting.YELLOW + "Nirvana Strike: " + getCooldownRemaining(player) / 20 + "s"), true);
            return;
        }

        // Forward lunge: look direction * LUNGE_SPEED
        Vec3d look = player.func_70040_Z();
        player.field_70159_w = look.field_72450_a * LUNGE_SPEED;
        // Vertical motion is a fixed 0.1 regardless of pitch; only the horizontal pair follows the
        // look vector.
        player.field_70181_x = 0.1;
        player.field_70179_y = look.field_72449_c * LUNGE_SPEED;
        player.field_70133_I = true;

        // Arm the windup timer on the player
        player.getEntityData().func_74768_a("nirvana_windup_timer", WINDUP_TICKS);
        // The cooldown begins at activation, not at impact, so the strike stage never changes it.
        setCooldown(player);

        // Windup visual
        if (player.field_70170_p instanceof WorldServer) {
            ((WorldServer) player.field_70170_p).func_175739_a(
                EnumParticleTypes.EXPLOSION_HUGE,
                player.field_70165_t, player.field_70163_u + 1.0, player.field_70161_v,
                1, 0.2, 0.2, 0.2, 0.0, new int[0]);
        }
        player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
            SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("entity.irongolem.attack")),
            SoundCategory.PLAYERS, 2.0F, 0.4F);

        player.func_146105_b(new net.minecraft.util.text.TextComponentString(
            TextFormatting.DARK_RED + "" + TextFormatting.BOLD + "Nirvana Strike!"), true);
    }

    /**
     * Finds the nearest living entity within STRIKE_RADIUS, deals damage,
     * launches it away from the caster and applies Weakness + Slowness.
     */
    public static void performStrike(EntityPlayer player) {
        // The search region is the caster's bounding box grown by STRIKE_RADIUS on every side, a
        // box rather than a sphere, so targets in its corners farther than 5 blocks can still be
        // picked.
        List<EntityLivingBase> targets = player.field_70170_p.func_175647_a(
            EntityLivingBase.class,
            player.func_174813_aQ().func_186662_g(STRIKE_RADIUS),
            e -> e != player && !e.field_70128_L);
        // With no target the caster's lunge motion is left untouched and nothing else happens.
        if (targets.isEmpty()) return;

        // Target the nearest
        EntityLivingBase target = targets.get(0);
        // Starting from element 0 and replacing only on a strictly smaller func_70068_e value
        // keeps the first of equally near entities.
        double minDist = player.func_70068_e(target);
        for (EntityLivingBase e : targets) {
            double d = player.func_70068_e(e);
            if (d < minDist) { minDist = d; target = e; }
        }

        // Stop the caster's lunge on impact
        player.field_70159_w *= 0.1;
        player.field_70179_y *= 0.1;
        player.field_70133_I = true;

        target.field_70172_ad = 0;
        target.func_70097_a(DamageSource.func_76365_a(player), STRIKE_DAMAGE);
        // Punch-back: launch the target away from the caster with a strong horizontal force
        // and a slight downward component.
        Vec3d dir = new Vec3d(target.field_70165_t - player.field_70165_t, 0.0, target.field_70161_v - player.field_70161_v);
        // A target almost directly above or below the caster gets no punch-back because there is
        // no usable horizontal direction, but it still takes the damage and effects.
        if (dir.func_189985_c() > 0.001) {
            dir = dir.func_72432_b();
            target.field_70159_w = dir.field_72450_a * 3.5;
            target.field_70179_y = dir.field_72449_c * 3.5;
            // The horizontal push is 3.5 along the caster-to-target direction, and vertical motion
            // is set to -0.2.
            target.field_70181_x = -0.2;
            target.field_70133_I = true;
        }

        // Force-sync the knockback to the client so players actually see the launch.
        if (target instanceof net.minecraft.entity.player.EntityPlayerMP) {
            ((net.minecraft.entity.player.EntityPlayerMP) target).field_70133_I = true;
        }

        // Both effects last 120 ticks (6 seconds) at amplifier 2, which is level III.
        target.func_70690_d(new net.minecraft.potion.PotionEffect(MobEffects.field_76437_t, 120, 2, false, true));
        target.func_70690_d(new net.minecraft.potion.PotionEffect(MobEffects.field_76421_d, 120, 2, false, true));

        if (player.field_70170_p instanceof WorldServer) {
            WorldServer ws = (WorldServer) player.field_70170_p;
            ws.func_175739_a(EnumParticleTypes.EXPLOSION_HUGE,
                target.field_70165_t, target.field_70163_u, target.field_70161_v, 3, 0.5, 0.2, 0.5, 0.0, new int[0]);
            // Twenty bursts are spaced 18 degrees apart on a 1.5-block circle at the target's
            // feet; the int array carries the block state id that BLOCK_CRACK particles need.
            for (int i = 0; i < 20; i++) {
                double a = 2 * Math.PI * i / 20.0;
                ws.func_175739_a(EnumParticleTypes.BLOCK_CRACK,
                    target.field_70165_t + Math.cos(a) * 1.5, target.field_70163_u + 0.05, target.field_70161_v + Math.sin(a) * 1.5,
                    3, 0.1, 0.0, 0.1, 0.1,
                    new int[]{ Block.func_176210_f(Blocks.field_150348_b.func_176223_P()) });
            }
        }
        player.field_70170_p.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
            SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("entity.generic.explode")),
            SoundCategory.PLAYERS, 2.0F, 0.3F);
    }

    private static boolean isOnCooldown(EntityPlayer p) {
        if (!cooldowns.containsKey(p.func_110124_au())) return false;
        // A player is on cooldown while fewer than COOLDOWN_TICKS have passed since activation; a
        // missing entry means ready.
        return (p.field_70170_p.func_82737_E() - cooldowns.get(p.func_110124_au())) < COOLDOWN_TICKS;
    }

    private static long getCooldownRemaining(EntityPlayer p) {
        if (!cooldowns.containsKey(p.func_110124_au())) return 0;
        return Math.max(0, COOLDOWN_TICKS - (p.field_70170_p.func_82737_E() - cooldowns.get(p.func_110124_au())));
    }

    private static void setCooldown(EntityPlayer p) { cooldowns.put(p.func_110124_au(), p.field_70170_p.func_82737_E()); }

    /**
     * Dropping the entry lets that UUID cast again immediately.
     */
    public static void cleanupPlayer(java.util.UUID id) { cooldowns.remove(id); }
}
