package com.velralio.shinobiaddon.handler;

import java.util.Random;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.SoundEvents;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;

/**
 * Fight broadcasting:
 * <ul>
 *   <li><b>{@link #announceLocal}</b> — messages for players
 *       within {@value #NEAR} blocks of the fight center.</li>
 *   <li><b>{@link #announceDistant}</b> — vague, directional hints for players 48–200 blocks
 *       away. Players within {@value #NEAR} get the local messages, so distant
 *       messages cover only the 48–200 ring.</li>
 * </ul>
 */
public final class BrawlBroadcast {

    /** Local announcement radius (blocks). */
    public static final double NEAR = 48.0;
    /** Distant / vague announcement outer radius (blocks). */
    public static final double FAR = 200.0;

    /**
     * Holds static helpers only and is not instantiated.
     */
    private BrawlBroadcast() {}

    private static final String[] COMPASS_8 = {
            "north","north-east","east","south-east",
            "south","south-west","west","north-west"
    };

    /** Vague distant lines. "%s" is replaced by a compass direction (e.g. "north-east"). */
    private static final String[] DISTANT_LINES = {
            "You hear the crack and roar of jutsu somewhere to the %s.",
            "Fire and shouting carry on the wind from the %s.",
            "Somewhere to the %s, shinobi are killing each other.",
            "The clash of a real fight echoes from the %s."
    };

    /** Local broadcaster. Only players within {@value #NEAR} blocks of {@code center}
     *  receive the message. */
    public static void announceLocal(World world, Vec3d center, String message) {
        // Comparing squared distances avoids a square root per player; 48² = 2304.
        double r2 = NEAR * NEAR;
        for (EntityPlayer p : world.field_73010_i) {
            if (p.func_70092_e(center.field_72450_a, center.field_72448_b, center.field_72449_c) <= r2) {
                p.func_145747_a(new TextComponentString(message));
            }
        }
    }

    /** True if {@code player} is within the local broadcast radius of {@code center}. */
    public static boolean isLocal(EntityPlayer player, Vec3d center) {
        // This uses the same inclusive bound as announceLocal, so a player at exactly 48 blocks
        // counts as local.
        return player.func_70092_e(center.field_72450_a, center.field_72448_b, center.field_72449_c) <= NEAR * NEAR;
    }

    /**
     * Distant-ring broadcast: for the 48–200 ring, sends a vague directional hint and a
     * quiet, low-pitched sound toward the fight.
     *
     * @param world  server-side World
     * @param center fight center
     * @param rand   RNG for line/pitch variation
     */
    public static void announceDistant(World world, Vec3d center, Random rand) {
        double near2 = NEAR * NEAR;
        double far2  = FAR * FAR;
        for (EntityPlayer p : world.field_73010_i) {
            double d2 = p.func_70092_e(center.field_72450_a, center.field_72448_b, center.field_72449_c);
            // The ring is (48, 200]: exactly 48 stays local, and exactly 200 is still distant.
            if (d2 <= near2 || d2 > far2) continue; // local handler covers ≤ NEAR
            String dir  = compass8(center.field_72450_a - p.field_70165_t, center.field_72449_c - p.field_70161_v);
            // Every line has exactly one %s, which String.format fills with the direction.
            String line = DISTANT_LINES[rand.nextInt(DISTANT_LINES.length)];
            p.func_145747_a(new TextComponentString(
                    TextFormatting.GRAY + "" + TextFormatting.ITALIC + String.format(line, dir)));
            // Muffled sound: placed 16 blocks from the player toward the fight center;
            // low pitch + 0.18 volume.
            double tx = center.field_72450_a - p.field_70165_t;
            double tz = center.field_72449_c - p.field_70161_v;
            double len = Math.sqrt(tx * tx + tz * tz);
            // The sound is skipped when the player is almost straight above or below the center,
            // where dividing by len would blow up; the text hint is still sent.
            if (len > 0.001) {
                double sx = p.field_70165_t + tx * (16.0 / len);
                double sz = p.field_70161_v + tz * (16.0 / len);
                // A null player sends the sound to everyone in earshot of that spot, not only p.
                // Pitch ranges from 0.6 to 0.8.
                world.func_184148_a(null, sx, p.field_70163_u, sz,
                        SoundEvents.field_187539_bB, SoundCategory.HOSTILE,
                        0.18F, 0.6F + rand.nextFloat() * 0.2F);
            }
        }
    }

    /** 8-point compass bearing from {@code dx} (east positive) and {@code dz} (south positive). */
    public static String compass8(double dx, double dz) {
        // atan2(dx, -dz) puts 0° at north (negative z) and 90° at east. Example: dx=10, dz=-10
        // gives 45°, index 1, "north-east".
        double bearing = Math.toDegrees(Math.atan2(dx, -dz));
        if (bearing < 0) bearing += 360;
        // Bearings from 337.5° upward round to 8; the modulo wraps that to 0 (north) instead of
        // running past the array.
        int idx = (int) Math.round(bearing / 45.0) % 8;
        return COMPASS_8[idx];
    }
}
