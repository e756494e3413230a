/*
 * Deals one hit to a living entity near the player, starts a per-player cooldown, and stores
 * follow-up state in the player's entity data. executeProcedure returns early when field_72995_K
 * is set. Otherwise it checks the cooldown, picks a target and hits it, then writes the follow-up
 * keys, sets the cooldown, and plays a sound and a message. spawnAngleParticle is public and
 * places its particles at one of three points around the target, chosen by hitIndex. The static
 * cooldowns map stores the tick of each player's last use, keyed by UUID.
 */
package com.velralio.shinobiaddon.jutsu.taijutsu;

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
 * Multi-Angle Strike
 * Strikes the first nearby target and stores state on the player for the follow-up hits.
 */
public class MultiAngleStrikeAbility {
    public static final float HIT_DAMAGE = 7.3f;
    /**
     * 110 ticks is 5.5 seconds, at the 20 ticks per second that the /20 display conversion
     * assumes.
     */
    static final int   COOLDOWN_TICKS = 110;

    private static final Map<UUID, Long> cooldowns = new HashMap<>();

    public static void executeProcedure(Map<String, Object> dependencies) {
        if (!(dependencies.get("entity") instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) dependencies.get("entity");
        if (player.field_70170_p.field_72995_K) return;

        if (isOnCooldown(player)) {
            player.func_146105_b(new TextComponentString(TextFormatting.YELLOW + "Multi-Angle Strike: "
                    + getCooldownRemaining(player) / 20 + "s"), true);
            return;
        }

        // The search box is the player's func_174813_aQ box grown by 4.0 in every direction. The
        // filter drops the player and entities with field_70128_L set.
        List<EntityLivingBase> nearby = player.field_70170_p.<EntityLivingBase>func_175647_a(
                EntityLivingBase.class, player.func_174813_aQ().func_186662_g(4.0),
                e -> e != player && !e.field_70128_L);
        if (nearby.isEmpty()) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "No target in range."), true);
            return;
        }

        // Takes the first entity in the returned list, which is not chosen by distance or facing.
        EntityLivingBase target = nearby.get(0);
        target.field_70172_ad = 0;
        target.func_70097_a(DamageSource.func_76365_a(player), HIT_DAMAGE);

        spawnAngleParticle(player.field_70170_p, target, 0);

        // Follow-up state is stored under the multi_angle_ keys: the target's entity id, 2
        // remaining hits and a timer of 5. This method only writes these values.
        player.getEntityData().func_74768_a("multi_angle_target", target.func_145782_y());
        player.getEntityData().func_74768_a("multi_angle_hits", 2);
        player.getEntityData().func_74768_a("multi_angle_timer", 5);

        // The cooldown is set only after a hit lands, because an empty search returns earlier.
        setCooldown(player);
        player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("entity.player.attack.crit")),
                SoundCategory.PLAYERS, 1.0f, 1.1f);
        player.func_146105_b(new TextComponentString(TextFormatting.AQUA + "Multi-Angle Strike!"), true);
    }

    public static void spawnAngleParticle(World world, EntityLivingBase target, int hitIndex) {
        if (!(world instanceof WorldServer)) return;
        WorldServer ws = (WorldServer) world;
        // Each hit index is offset by a third of a circle around the target
        double angle = hitIndex * (Math.PI * 2 / 3);
        double ox = Math.cos(angle) * 0.5;
        double oz = Math.sin(angle) * 0.5;
        ws.func_175739_a(EnumParticleTypes.SWEEP_ATTACK, target.field_70165_t + ox, target.field_70163_u + 1.0, target.field_70161_v + oz, 1, 0, 0, 0, 0);
        ws.func_175739_a(EnumParticleTypes.CRIT, target.field_70165_t + ox, target.field_70163_u + 1.0, target.field_70161_v + oz, 4, 0.2, 0.2, 0.2, 0.1);
    }

    private static boolean isOnCooldown(EntityPlayer player) {
        if (!cooldowns.containsKey(player.func_110124_au())) return false;
        // A use at tick 2000 blocks the move until 110 ticks have passed, that is through tick
        // 2109.
        return player.field_70170_p.func_82737_E() - cooldowns.get(player.func_110124_au()) < COOLDOWN_TICKS;
    }

    private static long getCooldownRemaining(EntityPlayer player) {
        if (!cooldowns.containsKey(player.func_110124_au())) return 0;
        // max(0, ...) keeps the remaining time from going negative. With 109 ticks left the
        // display shows 5s, because /20 floors the result.
        return Math.max(0, COOLDOWN_TICKS - (player.field_70170_p.func_82737_E() - cooldowns.get(player.func_110124_au())));
    }

    private static void setCooldown(EntityPlayer player) {
        cooldowns.put(player.func_110124_au(), player.field_70170_p.func_82737_E());
    }

    /**
     * Removes a player's cooldown entry, which this class never removes otherwise.
     */
    public static void cleanupPlayer(UUID id) { cooldowns.remove(id); }
}
