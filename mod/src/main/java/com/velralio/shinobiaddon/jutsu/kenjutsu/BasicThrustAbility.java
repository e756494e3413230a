/*
 * Performs a server-side thrust for a player. Within RANGE of the player's gaze it finds a living
 * target, deals the player's modified attack damage as a normal player hit, then removes
 * TRUE_DAMAGE health directly. executeProcedure runs the cooldown check, target search, both
 * damage steps, crit particles and sound. Only after a hit does it record the world tick in a
 * static per-UUID map, which isOnCooldown compares against COOLDOWN_TICKS.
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
 * Basic thrust - precise jab dealing weapon damage plus true damage.
 * Cooldown: 1.5 seconds (30 ticks)
 */
public class BasicThrustAbility {
    /**
     * Taken straight off health by setHealth, so armor, resistance and other damage reduction do
     * not lower it.
     */
    private static final float TRUE_DAMAGE = 6.0f; // +3 hearts true damage
    private static final double RANGE = 3.5;
    private static final int COOLDOWN_TICKS = 30;

    private static final Map<UUID, Long> cooldowns = new HashMap<>();

    public static void executeProcedure(Map<String, Object> dependencies) {
        if (!(dependencies.get("entity") instanceof EntityPlayer))
            return;
        EntityPlayer player = (EntityPlayer) dependencies.get("entity");
        World world = player.field_70170_p;
        if (world.field_72995_K)
            return;

        if (isOnCooldown(player)) {
            return;
        }

        EntityLivingBase target = findTarget(player, world);
        // With no target, a message is shown and no cooldown is recorded.
        if (target == null) {
            player.func_146105_b(new TextComponentString("No target in range!"), true);
            return;
        }

        // Weapon damage first
        float weaponDamage = (float) ProcedureUtils.getModifiedAttackDamage(player);
        DamageSource ds = DamageSource.func_76365_a(player);
        // Reset so the weapon hit is not cancelled by hurt frames left from an earlier hit.
        target.field_70172_ad = 0;
        target.func_70097_a(ds, weaponDamage);

        // Then true damage
        if (target.func_70089_S()) {
            // Health is set directly and clamped at zero; for example, 5 health minus 6 gives 0,
            // not -1.
            target.func_70606_j(Math.max(0.0f,
                    target.func_110143_aJ() - TRUE_DAMAGE));
            // Setting health alone does not run death logic, so onDeath is called with the player
            // damage source once health reaches zero.
            if (target.func_110143_aJ() <= 0.0f)
                target.func_70645_a(ds);
        }

        spawnThrustEffects(target);
        player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("entity.player.attack.crit")),
                SoundCategory.PLAYERS, 1.0f, 1.1f);

        setCooldown(player);
    }

    private static EntityLivingBase findTarget(EntityPlayer player, World world) {
        RayTraceResult result = ProcedureUtils.objectEntityLookingAt(player, RANGE, 1.0);
        if (result != null && result.field_72308_g instanceof EntityLivingBase
                && result.field_72308_g != player
                && ItemJutsu.canTarget(result.field_72308_g)) {
            return (EntityLivingBase) result.field_72308_g;
        }
        return null;
    }

    private static void spawnThrustEffects(EntityLivingBase target) {
        if (target.field_70170_p.field_72995_K)
            return;
        ((WorldServer) target.field_70170_p).func_175739_a(EnumParticleTypes.CRIT_MAGIC, target.field_70165_t,
                target.field_70163_u + target.field_70131_O / 2.0f, target.field_70161_v, 6, 0.15, 0.15, 0.15, 0.05);
    }

    private static boolean isOnCooldown(EntityPlayer player) {
        Long last = cooldowns.get(player.func_110124_au());
        // Example: a thrust at tick 500 blocks new thrusts until tick 530.
        return last != null && player.field_70170_p.func_82737_E() - last < COOLDOWN_TICKS;
    }

    private static void setCooldown(EntityPlayer player) {
        cooldowns.put(player.func_110124_au(), player.field_70170_p.func_82737_E());
    }

    public static void cleanupPlayer(UUID playerId) {
        cooldowns.remove(playerId);
    }
}
