/*
 * Starts a Bear Hug Crush for the player stored under the "entity" key. After a per-UUID cooldown
 * check, it picks the living entity with the smallest func_70068_e value inside the player's box
 * grown by GRAB_RADIUS. It deals the first HIT_DAMAGE hit, zeroes that entity's motion, and writes
 * the target id, hit count and timer to the player's entity data. Only this first hit happens
 * here. Cooldowns sit in a static map from UUID to the time of the last use.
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
import net.minecraft.world.WorldServer;

/*
 * Bear Hug Crush taijutsu.
 *
 * Grabs the nearest target within 3 blocks, hits it once right away,
 * stops its motion, and stores the squeeze state (target id, remaining
 * hits, timer) in the player's entity data. 220-tick cooldown.
 */
public class BearHugCrushAbility {

    /**
     * Public, like SQUEEZE_DELAY, so these values can be read outside this class.
     */
    public static final float HIT_DAMAGE    = 12.7f;  // damage per squeeze hit
    public static final int   SQUEEZE_DELAY = 4;      // ticks between squeezes
    private static final float GRAB_RADIUS  = 3.0f;
    private static final int   COOLDOWN_TICKS = 220;

    /**
     * Shared by every player; an entry stays until cleanupPlayer removes it.
     */
    private static final Map<UUID, Long> cooldowns = new HashMap<>();

    public static void executeProcedure(Map<String, Object> dependencies) {
        if (!(dependencies.get("entity") instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) dependencies.get("entity");
        if (player.field_70170_p.field_72995_K) return;

        if (isOnCooldown(player)) {
            player.func_146105_b(new net.minecraft.util.text.TextComponentString(
                    TextFormatting.YELLOW + "Bear Hug Crush: "
                            + (getCooldownRemaining(player) / 20) + "s"), true);
            return;
        }

        List<EntityLivingBase> nearby = player.field_70170_p.func_175647_a(EntityLivingBase.class,
                player.func_174813_aQ().func_186662_g(GRAB_RADIUS),
                e -> e != player && !e.field_70128_L);

        if (nearby.isEmpty()) {
            player.func_146105_b(new net.minecraft.util.text.TextComponentString(
                    TextFormatting.RED + "No target in grab range."), true);
            return;
        }

        // Only a strictly smaller value replaces the first entry, so ties keep the earlier entity
        // in the list.
        EntityLivingBase target = nearby.get(0);
        double closestDist = player.func_70068_e(target);
        for (EntityLivingBase e : nearby) {
            double d = player.func_70068_e(e);
            if (d < closestDist) { closestDist = d; target = e; }
        }

        // First hit lands right away.
        target.field_70172_ad = 0;
        target.func_70097_a(DamageSource.func_76365_a(player), HIT_DAMAGE);
        // Lock the target in place.
        target.field_70159_w = 0;
        target.field_70181_x = 0;
        target.field_70179_y = 0;
        target.field_70133_I = true;

        // Squeeze state stored on the player.
        player.getEntityData().func_74768_a("bear_hug_target",   target.func_145782_y());
        player.getEntityData().func_74768_a("bear_hug_hits",     2);  // hits remaining after the first
        player.getEntityData().func_74768_a("bear_hug_timer",    SQUEEZE_DELAY);

        // Set only after a target is found and hit; the no-target path leaves the player free to
        // try again.
        setCooldown(player);

        if (player.field_70170_p instanceof WorldServer) {
            ((WorldServer) player.field_70170_p).func_175739_a(EnumParticleTypes.CRIT,
                    target.field_70165_t, target.field_70163_u + 1.0D, target.field_70161_v,
                    8, 0.3D, 0.4D, 0.3D, 0.1D);
        }
        // The sound plays at the player's position, while the particles appear at the target.
        player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                SoundEvent.field_187505_a.func_82594_a(new net.minecraft.util.ResourceLocation("entity.irongolem.attack")),
                SoundCategory.PLAYERS, 1.2f, 0.7f);
        player.func_146105_b(new net.minecraft.util.text.TextComponentString(
                TextFormatting.DARK_GREEN + "Bear Hug Crush!"), true);
    }

    private static boolean isOnCooldown(EntityPlayer p) {
        if (!cooldowns.containsKey(p.func_110124_au())) return false;
        // Stored 5000 and current 5100 give 100 elapsed ticks, less than 220, so the player is
        // still on cooldown.
        return (p.field_70170_p.func_82737_E() - cooldowns.get(p.func_110124_au())) < COOLDOWN_TICKS;
    }
    private static long getCooldownRemaining(EntityPlayer p) {
        if (!cooldowns.containsKey(p.func_110124_au())) return 0;
        return Math.max(0, COOLDOWN_TICKS - (p.field_70170_p.func_82737_E() - cooldowns.get(p.func_110124_au())));
    }
    private static void setCooldown(EntityPlayer p) {
        // Records only the start time; the remaining time is worked out from it at each check.
        cooldowns.put(p.func_110124_au(), p.field_70170_p.func_82737_E());
    }

    public static void cleanupPlayer(UUID id) {
        cooldowns.remove(id);
    }
}
