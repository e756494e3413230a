/*
 * Dashes the player forward with a sideways drift on the server side and opens a short dash
 * window. Velocity is written straight into the player's motion fields. feint_step_timer is then
 * set to DASH_DURATION in the entity NBT and feint_counter_active is set to false. Cooldown
 * handling matches EarthShakingPalmAbility and FallingDrunkardAbility: the last use tick is stored
 * per UUID and elapsed ticks are compared with COOLDOWN_TICKS.
 */
package com.velralio.shinobiaddon.jutsu.taijutsu;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.WorldServer;

public class FeintStepAbility {
    private static final float LAUNCH_SPEED = 1.5f;
    private static final int COOLDOWN_TICKS = 60; // 3 seconds
    private static final int DASH_DURATION = 18;  // 0.9s dash window
    private static final Map<UUID, Long> cooldowns = new HashMap<>();

    public static void executeProcedure(Map<String, Object> dependencies) {
        if (!(dependencies.get("entity") instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) dependencies.get("entity");
        if (player.field_70170_p.field_72995_K) return;

        if (isOnCooldown(player)) {
            player.func_146105_b(
                    new TextComponentString(TextFormatting.YELLOW + "Feint Step: "
                            + getCooldownRemaining(player) / 20 + "s"), true);
            return;
        }

        Vec3d look = player.func_70040_Z();
        // Perpendicular side vector for juke
        double sideX = -look.field_72449_c * 0.55;
        double sideZ = look.field_72450_a * 0.55;

        player.field_70159_w = look.field_72450_a * LAUNCH_SPEED + sideX;
        // A fixed 0.18 lift is used whatever the pitch.
        player.field_70181_x = 0.18;
        player.field_70179_y = look.field_72449_c * LAUNCH_SPEED + sideZ;
        player.field_70122_E = false;
        player.field_70133_I = true;

        player.getEntityData().func_74768_a("feint_step_timer", DASH_DURATION);
        // Clears feint_counter_active so a true value left by an earlier dash does not carry into
        // this one.
        player.getEntityData().func_74757_a("feint_counter_active", false);

        // The 60-tick cooldown is longer than the 18-tick dash window, so a second cast cannot
        // reset the timer mid-dash unless cleanupPlayer has removed the entry.
        setCooldown(player);

        if (player.field_70170_p instanceof WorldServer) {
            ((WorldServer) player.field_70170_p).func_175739_a(EnumParticleTypes.SWEEP_ATTACK,
                    player.field_70165_t, player.field_70163_u + 1.0, player.field_70161_v, 4, 0.3, 0.2, 0.3, 0);
        }
        player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("entity.player.attack.sweep")),
                SoundCategory.PLAYERS, 1.0f, 1.2f);
        player.func_146105_b(
                new TextComponentString(TextFormatting.AQUA + "Feint Step!"), true);
    }

    private static boolean isOnCooldown(EntityPlayer p) {
        if (!cooldowns.containsKey(p.func_110124_au())) return false;
        // After a use at tick 200, casts are refused through tick 259 and allowed from 260.
        return (p.field_70170_p.func_82737_E() - cooldowns.get(p.func_110124_au())) < COOLDOWN_TICKS;
    }

    private static long getCooldownRemaining(EntityPlayer p) {
        if (!cooldowns.containsKey(p.func_110124_au())) return 0;
        return Math.max(0, COOLDOWN_TICKS - (p.field_70170_p.func_82737_E() - cooldowns.get(p.func_110124_au())));
    }

    private static void setCooldown(EntityPlayer p) {
        cooldowns.put(p.func_110124_au(), p.field_70170_p.func_82737_E());
    }

    /**
     * Removes the stored use tick, so the next cast for that UUID skips the cooldown.
     */
    public static void cleanupPlayer(UUID id) { cooldowns.remove(id); }
}
