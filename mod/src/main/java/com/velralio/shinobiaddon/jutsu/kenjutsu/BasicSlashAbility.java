/*
 * Performs a server-side sword strike for a player. It looks for a living target along the
 * player's gaze within RANGE blocks, deals the player's modified attack damage plus FLAT_BONUS,
 * and shows a sweep particle burst and a strong-attack sound. executeProcedure runs the cooldown
 * check, target search, damage, effects and then setCooldown, in that order. A static map keyed by
 * player UUID holds the world tick of each player's last hit.
 */
package com.velralio.shinobiaddon.jutsu.kenjutsu;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.item.ItemJutsu;
import net.narutomod.procedure.ProcedureUtils;

/**
 * Basic slash - swift melee strike with bonus damage.
 * Cooldown: 1 second (20 ticks)
 */
public class BasicSlashAbility {
    private static final float FLAT_BONUS = 4.0f; // +2 hearts
    private static final double RANGE = 3.0;
    private static final int COOLDOWN_TICKS = 20;

    /**
     * Last successful strike per player, stored as total world time in ticks; entries stay until
     * cleanupPlayer removes them.
     */
    private static final Map<UUID, Long> cooldowns = new HashMap<>();

    public static void executeProcedure(Map<String, Object> dependencies) {
        if (!(dependencies.get("entity") instanceof EntityPlayer))
            return;
        EntityPlayer player = (EntityPlayer) dependencies.get("entity");
        World world = player.field_70170_p;
        // The client side returns so damage and cooldown are applied once, by the server.
        if (world.field_72995_K)
            return;

        // Cooldown check
        if (isOnCooldown(player)) {
            // A strike on cooldown is dropped silently, with no message.
            return;
        }

        // Find target
        EntityLivingBase target = findTarget(player, world);
        // A miss sends an action-bar message and returns before setCooldown, so the player can
        // retry at once.
        if (target == null) {
            player.func_146105_b(new TextComponentString("No target in range!"), true);
            return;
        }

        float damage = (float) ProcedureUtils.getModifiedAttackDamage(player) + FLAT_BONUS;
        DamageSource ds = DamageSource.func_76365_a(player);
        // Clearing the hurt-resistance ticks lets this hit land in full even if the target was
        // struck moments ago.
        target.field_70172_ad = 0;
        target.func_70097_a(ds, damage);

        spawnSlashEffects(target);
        player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("entity.player.attack.strong")),
                SoundCategory.PLAYERS, 1.0f, 1.0f);

        setCooldown(player);
    }

    private static EntityLivingBase findTarget(EntityPlayer player, World world) {
        RayTraceResult result = ProcedureUtils.objectEntityLookingAt(player, RANGE, 1.5);
        if (result != null && result.field_72308_g instanceof EntityLivingBase
                && result.field_72308_g != player
                && ItemJutsu.canTarget(result.field_72308_g)) {
            return (EntityLivingBase) result.field_72308_g;
        }
        return null;
    }

    private static void spawnSlashEffects(EntityLivingBase target) {
        // The cast below needs a server world, so a client world returns first.
        if (target.field_70170_p.field_72995_K)
            return;
        ((WorldServer) target.field_70170_p).func_175739_a(EnumParticleTypes.SWEEP_ATTACK, target.field_70165_t,
                target.field_70163_u + target.field_70131_O / 2.0f, target.field_70161_v, 2, 0.2, 0.2, 0.2, 0.0);
    }

    private static boolean isOnCooldown(EntityPlayer player) {
        Long last = cooldowns.get(player.func_110124_au());
        // Example: a last hit at tick 1000 blocks strikes through tick 1019 (difference 19 < 20);
        // at tick 1020 the strike is allowed.
        return last != null && player.field_70170_p.func_82737_E() - last < COOLDOWN_TICKS;
    }

    private static void setCooldown(EntityPlayer player) {
        cooldowns.put(player.func_110124_au(), player.field_70170_p.func_82737_E());
    }

    public static void cleanupPlayer(UUID playerId) {
        cooldowns.remove(playerId);
    }
}
