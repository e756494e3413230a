/*
 * Handles one use of the Acrobat ability for the player stored under the "entity" key. A cooldown
 * check comes first, then the code picks the living entity with the smallest func_70068_e value
 * inside the player's box grown by 16, places the player 1.5 back along that entity's look vector,
 * turns toward it, and applies the hit, knockback and effects. A static map keyed by player UUID
 * holds the time of each last use and feeds all three cooldown helpers.
 */
package com.velralio.shinobiaddon.jutsu.taijutsu;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.MobEffects;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.WorldServer;

/*
 * Acrobat taijutsu.
 *
 * Teleports the player 1.5 blocks behind the nearest target within 16
 * blocks, delivers one hit of 80 damage with strong knockback, applies
 * Weakness III for 8s and Slowness III for 5s to the target, and gives
 * the player Speed III for 3s so they can follow up immediately.
 */
public class AcrobatAbility {

    private static final float STRIKE_DAMAGE = 80.0f;
    private static final int COOLDOWN_TICKS  = 540;
    private static final int STATE_DURATION  = 60;   // Speed III window
    private static final float KNOCKBACK     = 3.0f;

    /**
     * Static and keyed by UUID, so every player shares this map; an entry stays until
     * cleanupPlayer removes it.
     */
    private static final Map<UUID, Long> cooldowns = new HashMap<>();

    public static void executeProcedure(Map<String, Object> dependencies) {
        if (!(dependencies.get("entity") instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) dependencies.get("entity");
        // Nothing runs when the world's field_72995_K flag is set, so cooldowns and effects are
        // only recorded where it is false.
        if (player.field_70170_p.field_72995_K) return;

        if (isOnCooldown(player)) {
            // Integer division truncates: 250 remaining ticks show as 12s.
            player.func_146105_b(new net.minecraft.util.text.TextComponentString(
                    TextFormatting.YELLOW + "Acrobat: " + (getCooldownRemaining(player) / 20) + "s"), true);
            return;
        }

        List<EntityLivingBase> nearby = player.field_70170_p.func_175647_a(EntityLivingBase.class,
                player.func_174813_aQ().func_186662_g(16.0D),
                e -> e != player && !e.field_70128_L);
        if (nearby.isEmpty()) {
            player.func_146105_b(new net.minecraft.util.text.TextComponentString(
                    TextFormatting.RED + "No target in range."), true);
            return;
        }
        // Seeded with the first entry; only a strictly smaller value replaces it, so ties keep the
        // earlier entity.
        EntityLivingBase target = nearby.get(0);
        double closestDist = player.func_70068_e(target);
        for (EntityLivingBase e : nearby) {
            double d = player.func_70068_e(e);
            if (d < closestDist) { closestDist = d; target = e; }
        }

        // Teleport so the player lands right behind the target.
        Vec3d targetLook = target.func_70040_Z();
        // Subtracting the look vector lands the player behind the target's facing: with look
        // (0,0,1) and target z=10, bz is 8.5. Height is copied, so a vertical look is ignored.
        double bx = target.field_70165_t - targetLook.field_72450_a * 1.5D;
        double by = target.field_70163_u;
        double bz = target.field_70161_v - targetLook.field_72449_c * 1.5D;
        // The connection teleport passes the player's current yaw and pitch, and the yaw computed
        // below is written only afterwards.
        if (player instanceof EntityPlayerMP && ((EntityPlayerMP) player).field_71135_a != null) {
            ((EntityPlayerMP) player).field_71135_a.func_147364_a(bx, by, bz,
                    player.field_70177_z, player.field_70125_A);
        } else {
            player.func_70634_a(bx, by, bz);
        }

        // Face the target.
        double dx = target.field_70165_t - bx;
        double dz = target.field_70161_v - bz;
        // dx and dz are the look offset times 1.5, so look (0,0,1) gives atan2(-0, 1.5) = 0
        // degrees, facing +z toward the target.
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        player.field_70177_z = yaw;

        // One strong hit + knockback away from the player.
        target.field_70172_ad = 0;
        target.func_70097_a(DamageSource.func_76365_a(player), STRIKE_DAMAGE);

        Vec3d dir = new Vec3d(target.field_70165_t - bx, 0, target.field_70161_v - bz);
        // Skips knockback when the horizontal offset is near zero, as for a look vector with no x
        // or z part, so a zero vector is never normalized. Motion is replaced, not added: look
        // (0,0,1) yields z motion 3.0 and y 0.6.
        if (dir.func_189985_c() > 0.001D) {
            dir = dir.func_72432_b();
            target.field_70159_w = dir.field_72450_a * KNOCKBACK;
            target.field_70181_x = 0.6D;
            target.field_70179_y = dir.field_72449_c * KNOCKBACK;
            target.field_70133_I = true;
        }

        // Debuffs on the target.
        target.func_70690_d(new PotionEffect(MobEffects.field_76437_t, 160, 2, false, true));
        target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 100, 2, false, true));

        // Buffs on the player — Speed III so they can immediately run up
        // and follow up with Basic Strike / another jutsu.
        player.getEntityData().func_74757_a("acrobat_active", true);
        player.getEntityData().func_74768_a("acrobat_timer", STATE_DURATION);
        // The final false hides this effect's particles, unlike the two debuffs on the target.
        player.func_70690_d(new PotionEffect(MobEffects.field_76424_c, STATE_DURATION, 2, false, false));

        setCooldown(player);

        if (player.field_70170_p instanceof WorldServer) {
            WorldServer ws = (WorldServer) player.field_70170_p;
            ws.func_175739_a(EnumParticleTypes.SWEEP_ATTACK,
                    target.field_70165_t, target.field_70163_u + 1.0D, target.field_70161_v,
                    8, 0.4D, 0.3D, 0.4D, 0.0D);
            ws.func_175739_a(EnumParticleTypes.CRIT_MAGIC,
                    target.field_70165_t, target.field_70163_u + 1.0D, target.field_70161_v,
                    20, 0.5D, 0.5D, 0.5D, 0.2D);
        }
        player.field_70170_p.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
                SoundEvent.field_187505_a.func_82594_a(new net.minecraft.util.ResourceLocation("entity.player.attack.crit")),
                SoundCategory.PLAYERS, 2.0f, 0.8f);

        player.func_146105_b(new net.minecraft.util.text.TextComponentString(
                TextFormatting.LIGHT_PURPLE + "" + TextFormatting.BOLD + "Acrobat!"), true);
    }

    private static boolean isOnCooldown(EntityPlayer p) {
        if (!cooldowns.containsKey(p.func_110124_au())) return false;
        // Stored 1000 and current 1300 give 300 elapsed ticks, still under 540.
        return (p.field_70170_p.func_82737_E() - cooldowns.get(p.func_110124_au())) < COOLDOWN_TICKS;
    }
    private static long getCooldownRemaining(EntityPlayer p) {
        if (!cooldowns.containsKey(p.func_110124_au())) return 0;
        // Clamped at zero so an old entry never reports a negative count; in the same example 540
        // - 300 = 240.
        return Math.max(0, COOLDOWN_TICKS - (p.field_70170_p.func_82737_E() - cooldowns.get(p.func_110124_au())));
    }
    private static void setCooldown(EntityPlayer p) {
        // Holds the start time, not an end time, so a changed COOLDOWN_TICKS also applies to
        // entries already stored.
        cooldowns.put(p.func_110124_au(), p.field_70170_p.func_82737_E());
    }

    public static void cleanupPlayer(UUID id) {
        cooldowns.remove(id);
    }
}
