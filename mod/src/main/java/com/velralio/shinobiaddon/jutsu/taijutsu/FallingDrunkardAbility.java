/*
 * Arms a counter stance on the server side instead of attacking. After the cooldown and stance
 * checks, it writes a true flag and a countdown into the player's entity NBT under
 * falling_drunkard_active and falling_drunkard_timer. It then stores the use tick and plays
 * particles, a sound and a status message. The countdown length depends on
 * DrunkenStateHandler.isDrunkEnough(player, 50). This class only sets those keys and never reads
 * the timer; cooldowns holds the last use tick per UUID, and cleanupPlayer removes an entry.
 */
package com.velralio.shinobiaddon.jutsu.taijutsu;

import com.velralio.shinobiaddon.handler.taijutsu.DrunkenStateHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

public class FallingDrunkardAbility {
    private static final int COOLDOWN_TICKS = 100; // 5 seconds
    private static final int WINDOW_NORMAL = 30; // 1.5s counter window
    private static final int WINDOW_DRUNK  = 60; // 3s window when drunk enough

    private static final Map<UUID, Long> cooldowns = new HashMap<>();

    public static void executeProcedure(Map<String, Object> dependencies) {
        if (!(dependencies.get("entity") instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) dependencies.get("entity");
        World world = player.field_70170_p;
        if (world.field_72995_K) return;

        // The cooldown is checked before the stance, so a player on cooldown sees the timer, not
        // the stance message.
        if (isOnCooldown(player)) {
            long rem = getCooldownRemaining(player);
            player.func_146105_b(new TextComponentString("Falling Drunkard: " + (rem / 20) + "s"), true);
            return;
        }

        // Refuses while a frenzy is active or the stance flag from an earlier cast is still true.
        // It returns before setCooldown, so the refusal costs no cooldown.
        if (DrunkenStateHandler.isFrenzyActive(player)
                || player.getEntityData().func_74767_n("falling_drunkard_active")) {
            player.func_146105_b(new TextComponentString(TextFormatting.YELLOW + "Already in a stance!"), true);
            return;
        }

        // The window is 60 ticks when isDrunkEnough(player, 50) holds, otherwise 30.
        int window = DrunkenStateHandler.isDrunkEnough(player, 50) ? WINDOW_DRUNK : WINDOW_NORMAL;
        player.getEntityData().func_74757_a("falling_drunkard_active", true);
        player.getEntityData().func_74768_a("falling_drunkard_timer", window);
        // The cooldown counts from arming time, so its 100 ticks run from the cast whatever
        // happens to the stance.
        setCooldown(player);

        // Particles around player
        if (world instanceof WorldServer) {
            WorldServer ws = (WorldServer) world;
            for (int i = 0; i < 8; i++) {
                // Eight particles at 45-degree steps on a circle of radius 0.6, placed 0.5 above
                // the player's position.
                double a = i * (Math.PI / 4.0);
                ws.func_175739_a(EnumParticleTypes.SPELL_MOB,
                        player.field_70165_t + Math.cos(a) * 0.6,
                        player.field_70163_u + 0.5,
                        player.field_70161_v + Math.sin(a) * 0.6,
                        1, 0, 0, 0, 0.0);
            }
        }

        world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                SoundEvent.field_187505_a.func_82594_a(
                        new ResourceLocation("entity.player.attack.sweep")),
                SoundCategory.PLAYERS, 1.0f, 1.2f);

        // isDrunkEnough is called again here to choose the message; the gold text goes with the
        // 60-tick window chosen above.
        String msg = DrunkenStateHandler.isDrunkEnough(player, 50)
                ? TextFormatting.GOLD + "Falling Drunkard! (Drunk stance \u2014 doubled window!)"
                : TextFormatting.YELLOW + "Falling Drunkard! (Counter ready)";
        player.func_146105_b(new TextComponentString(msg), true);
    }

    private static boolean isOnCooldown(EntityPlayer player) {
        if (!cooldowns.containsKey(player.func_110124_au())) return false;
        // Elapsed ticks since the stored use are compared with 100: after a use at tick 500, casts
        // are refused until tick 600.
        return (player.field_70170_p.func_82737_E() - cooldowns.get(player.func_110124_au())) < COOLDOWN_TICKS;
    }

    private static long getCooldownRemaining(EntityPlayer player) {
        if (!cooldowns.containsKey(player.func_110124_au())) return 0;
        // Clamped at 0; the caller divides by 20, so 19 or fewer ticks show as 0s.
        return Math.max(0, COOLDOWN_TICKS - (player.field_70170_p.func_82737_E() - cooldowns.get(player.func_110124_au())));
    }

    private static void setCooldown(EntityPlayer player) {
        cooldowns.put(player.func_110124_au(), player.field_70170_p.func_82737_E());
    }

    public static void cleanupPlayer(UUID id) { cooldowns.remove(id); }
}
