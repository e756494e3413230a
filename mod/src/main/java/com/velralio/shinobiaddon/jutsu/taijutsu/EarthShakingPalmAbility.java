/*
 * Performs a point-blank area strike on the server side. Every living entity other than the caster
 * inside a box RADIUS blocks around the player takes DAMAGE, is pushed outward and upward, and
 * gets a 60-tick potion effect. After that, the use tick is stored and ring particles and a sound
 * play. Unlike FeatherFlurryAbility, cooldowns holds the tick of the last use, and isOnCooldown
 * and getCooldownRemaining measure elapsed ticks from it. cleanupPlayer lets other code drop a
 * player's entry.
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
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.WorldServer;

public class EarthShakingPalmAbility {
    private static final float DAMAGE = 24.0f;
    private static final float RADIUS = 4.0f;
    private static final int COOLDOWN_TICKS = 140; // 7 seconds
    private static final Map<UUID, Long> cooldowns = new HashMap<>();

    public static void executeProcedure(Map<String, Object> dependencies) {
        if (!(dependencies.get("entity") instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) dependencies.get("entity");
        if (player.field_70170_p.field_72995_K) return;

        if (isOnCooldown(player)) {
            // Remaining ticks are divided by 20 and truncated, so 50 ticks left shows as 2s.
            player.func_146105_b(
                    new TextComponentString(TextFormatting.YELLOW + "Earth-Shaking Palm: "
                            + getCooldownRemaining(player) / 20 + "s"), true);
            return;
        }

        // The area is the player's own box grown by RADIUS on every side, which makes it a cube,
        // not a sphere. The filter drops the caster and entities flagged by field_70128_L.
        List<EntityLivingBase> targets = player.field_70170_p.func_175647_a(
                EntityLivingBase.class,
                player.func_174813_aQ().func_186662_g(RADIUS),
                e -> e != player && !e.field_70128_L);

        for (EntityLivingBase t : targets) {
            t.field_70172_ad = 0;
            t.func_70097_a(DamageSource.func_76365_a(player), DAMAGE);

            // Launch horizontally and upward
            Vec3d dir = new Vec3d(t.field_70165_t - player.field_70165_t, 0, t.field_70161_v - player.field_70161_v);
            // A target almost straight above or below the player has a horizontal vector with
            // func_189985_c at or below 0.001, so it gets no sideways push, only the 0.55 lift.
            // Otherwise the unit direction times 1.2 is used: an offset of 3 on X and 4 on Z gives
            // 0.72 and 0.96.
            if (dir.func_189985_c() > 0.001) {
                dir = dir.func_72432_b();
                t.field_70159_w = dir.field_72450_a * 1.2;
                t.field_70179_y = dir.field_72449_c * 1.2;
            }
            t.field_70181_x = 0.55;
            t.field_70133_I = true;
            // Lasts 60 ticks with amplifier 1, and each target gets it again on each cast.
            t.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 60, 1, false, true));
        }

        // The use tick is stored even when targets is empty, so a cast that hits nothing still
        // costs the full 140 ticks.
        setCooldown(player);

        // Ground crack particles in a ring
        if (player.field_70170_p instanceof WorldServer) {
            WorldServer ws = (WorldServer) player.field_70170_p;
            // Reads the block half a block below the player's position. When it is
            // Blocks.field_150350_a, Blocks.field_150348_b is used for the particle texture
            // instead.
            BlockPos ground = new BlockPos(player.field_70165_t, player.field_70163_u - 0.5, player.field_70161_v);
            Block floorBlock = player.field_70170_p.func_180495_p(ground).func_177230_c();
            if (floorBlock == Blocks.field_150350_a) floorBlock = Blocks.field_150348_b;
            for (int i = 0; i < 24; i++) {
                double a = 2 * Math.PI * i / 24;
                // The 24 points are 15 degrees apart, and the radius cycles through 1.5, 2.3 and
                // 3.1 by i mod 3, so the ring is jagged, not round.
                double r = 1.5 + (i % 3) * 0.8;
                ws.func_175739_a(EnumParticleTypes.BLOCK_CRACK,
                        player.field_70165_t + Math.cos(a) * r, player.field_70163_u + 0.05,
                        player.field_70161_v + Math.sin(a) * r,
                        3, 0.1, 0.05, 0.1, 0.08,
                        Block.func_176210_f(floorBlock.func_176223_P()));
            }
            ws.func_175739_a(EnumParticleTypes.EXPLOSION_LARGE,
                    player.field_70165_t, player.field_70163_u, player.field_70161_v, 2, 0.5, 0.1, 0.5, 0);
        }

        player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("entity.generic.explode")),
                SoundCategory.PLAYERS, 1.3f, 0.5f);
        player.func_146105_b(
                new TextComponentString(TextFormatting.GOLD + "Earth-Shaking Palm!"), true);
    }

    private static boolean isOnCooldown(EntityPlayer p) {
        if (!cooldowns.containsKey(p.func_110124_au())) return false;
        // Compares elapsed ticks with COOLDOWN_TICKS: after a use at tick 1000, casts are refused
        // through tick 1139 and allowed from 1140.
        return (p.field_70170_p.func_82737_E() - cooldowns.get(p.func_110124_au())) < COOLDOWN_TICKS;
    }

    private static long getCooldownRemaining(EntityPlayer p) {
        if (!cooldowns.containsKey(p.func_110124_au())) return 0;
        // Clamped at 0 so a stored tick more than COOLDOWN_TICKS old yields 0, not a negative
        // count.
        return Math.max(0, COOLDOWN_TICKS - (p.field_70170_p.func_82737_E() - cooldowns.get(p.func_110124_au())));
    }

    private static void setCooldown(EntityPlayer p) {
        cooldowns.put(p.func_110124_au(), p.field_70170_p.func_82737_E());
    }

    /**
     * Removing the entry makes the next isOnCooldown call return false for that UUID.
     */
    public static void cleanupPlayer(UUID id) { cooldowns.remove(id); }
}
