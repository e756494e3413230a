/*
 * Activates an ability for a player entity taken from the dependency map. It skips the rest when a
 * cooldown entry for the player's UUID is still within COOLDOWN_TICKS. Otherwise it raises upward
 * motion and writes two integers into the player's entity data. It then records the use, spawns
 * particles and a sound, and sends a message. The static cooldown map is shared by the helpers and
 * cleared per player through cleanupPlayer.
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
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.WorldServer;

/**
 * Unlike the other abilities, the cooldown map here stores the tick the ability was used, and
 * remaining time is counted down from COOLDOWN_TICKS.
 */
public class SevenSwordsDanceAbility {

    public static final float HIT_DAMAGE = 6.3f;
    public static final float HIT_RADIUS  = 3.5f;

    private static final int COOLDOWN_TICKS = 200; // 10 seconds

    /**
     * Keyed by player UUID and holding the func_82737_E value at the last use; static, so one map
     * serves every player until cleanupPlayer removes an entry.
     */
    private static final Map<UUID, Long> cooldowns = new HashMap<>();

    public static void executeProcedure(Map<String, Object> dependencies) {
        if (!(dependencies.get("entity") instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) dependencies.get("entity");
        // Everything below runs only when this flag is false.
        if (player.field_70170_p.field_72995_K) return;

        if (isOnCooldown(player)) {
            // Remaining ticks are divided by 20 with integer division, so 150 ticks shows 7s and
            // anything under 20 shows 0s.
            player.func_146105_b(new TextComponentString(
                TextFormatting.YELLOW + "Seven Swords Dance: "
                + getCooldownRemaining(player) / 20 + "s"
            ), true);
            return;
        }

        // Trigger lift
        player.field_70181_x = Math.max(player.field_70181_x, 0.5);
        // field_70181_x was raised above to at least 0.5, keeping any larger value already there.
        player.field_70133_I = true;

        // Start swing sequence (timer and remaining hits)
        player.getEntityData().func_74768_a("seven_swords_timer", 5);
        player.getEntityData().func_74768_a("seven_swords_hits", 6);

        // Recorded only after the cooldown check passed, so a blocked call never refreshes the
        // stored value.
        setCooldown(player);

        // Launch particles
        if (player.field_70170_p instanceof WorldServer) {
            ((WorldServer) player.field_70170_p).func_175739_a(EnumParticleTypes.EXPLOSION_LARGE,
                player.field_70165_t, player.field_70163_u + 0.5, player.field_70161_v,
                2, 0.3, 0.3, 0.3, 0.0);
        }

        // Launch sound
        player.field_70170_p.func_184148_a(
            null,
            player.field_70165_t, player.field_70163_u, player.field_70161_v,
            SoundEvent.field_187505_a.func_82594_a(
                new ResourceLocation("entity.player.attack.strong")),
            SoundCategory.PLAYERS,
            1.4f, 0.70f
        );

        player.func_146105_b(new TextComponentString(
            TextFormatting.GOLD + "Seven Swords Dance!"
        ), true);
    }

    // ── Cooldown helpers ──
    private static boolean isOnCooldown(EntityPlayer p) {
        if (!cooldowns.containsKey(p.func_110124_au())) return false;
        // Used at 1000 and checked at 1199 gives 199 < 200, still on cooldown; at 1200 it is off.
        return p.field_70170_p.func_82737_E() - cooldowns.get(p.func_110124_au()) < COOLDOWN_TICKS;
    }
    private static long getCooldownRemaining(EntityPlayer p) {
        // Returns 0 with no entry, and Math.max clamps to 0 once COOLDOWN_TICKS have passed.
        if (!cooldowns.containsKey(p.func_110124_au())) return 0;
        // Example: if used at tick 1000 and checked at 1050, 150 ticks remain.
        return Math.max(0, COOLDOWN_TICKS - (p.field_70170_p.func_82737_E()
            - cooldowns.get(p.func_110124_au())));
    }
    private static void setCooldown(EntityPlayer p) {
        // Overwrites any earlier entry for this UUID.
        cooldowns.put(p.func_110124_au(), p.field_70170_p.func_82737_E());
    }
    /**
     * After removal, isOnCooldown returns false for that player.
     */
    public static void cleanupPlayer(UUID id) { cooldowns.remove(id); }
}
