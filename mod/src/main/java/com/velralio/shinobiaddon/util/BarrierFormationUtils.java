package com.velralio.shinobiaddon.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.narutomod.Chakra;
import net.narutomod.entity.EntityKageBunshin;

/**
 * Utility class for barrier release formation logic (corner-post system with shadow clones).
 *
 * A Full Clone Formation uses {@code requiredTotal} Shadow Clones (EC entities) as corners.
 * Otherwise the caster holds one corner and {@code requiredTotal - 1} clones hold the rest.
 *
 * Clone discovery: any living EntityKageBunshin.EC summoned by the casting player within
 * CLONE_SEARCH_RADIUS blocks.
 *
 * Each clone used as a corner adds CLONE_CHAKRA_PENALTY to the chakra cost; only that
 * penalty is consumed here.
 */
public class BarrierFormationUtils {

    /** How far to search for player-owned ECs when assembling barrier corners. */
    public static final double CLONE_SEARCH_RADIUS = 24.0;

    /** Extra chakra cost per clone used as a barrier corner. */
    public static final double CLONE_CHAKRA_PENALTY = 2000.0;

    /**
     * Scans the area around {@code player} for living EC entities summoned by the player.
     * Up to {@code needed} results are returned, in entity-list order.
     */
    public static List<EntityKageBunshin.EC> findPlayerClones(EntityPlayer player, int needed) {
        // Returns at most needed clones, so callers compare the list size against what they asked
        // for.
        List<EntityKageBunshin.EC> result = new ArrayList<>();
        // Candidates come from a box built around the player's own box using CLONE_SEARCH_RADIUS.
        AxisAlignedBB searchBox = player.func_174813_aQ().func_186662_g(CLONE_SEARCH_RADIUS);
        List<Entity> nearby = player.field_70170_p.func_72839_b(player, searchBox);
        for (Entity e : nearby) {
            // Must be an EC summoned by this player and still alive
            if (!(e instanceof EntityKageBunshin.EC)) continue;
            EntityKageBunshin.EC clone = (EntityKageBunshin.EC) e;
            EntityLivingBase summoner = clone.getSummoner();
            // Summoners are matched by the equals value of func_110124_au, not by object
            // reference. A clone with no summoner never counts.
            if (summoner == null
                    || !summoner.func_110124_au().equals(player.func_110124_au())) continue;
            if (!clone.func_70089_S()) continue;
            result.add(clone);
            // The check runs after adding, so a needed of zero or less still returns the first
            // matching clone.
            if (result.size() >= needed) break;
        }
        return result;
    }

    /**
     * Attempts to form a shadow-clone barrier assembly for {@code player}.
     *
     * Priority order:
     * 1. Full Clone Formation — if {@code requiredTotal} ECs are found nearby.
     * 2. Shadow Clone Formation (player + ECs) — if only (requiredTotal - 1) ECs found.
     * 3. Returns null with a chat message if neither formation is possible.
     *
     * @param player         The casting player.
     * @param requiredTotal  Total barrier corner count for this technique.
     * @param activationCost Base barrier chakra cost (before clone penalty).
     * @return The finalised list of corner entity references, or null if formation failed.
     */
    public static List<EntityLivingBase> tryFormWithClones(
            EntityPlayer player, int requiredTotal, double activationCost) {

        // --- Full Clone Formation (all corners are clones, no corner player) ---
        List<EntityKageBunshin.EC> allClones = findPlayerClones(player, requiredTotal);
        // findPlayerClones caps the list at requiredTotal, so here its size is exactly
        // requiredTotal and the subList below cannot go out of range.
        if (allClones.size() >= requiredTotal) {
            // For example, requiredTotal 4 and activationCost 1000 give a penalty of 8000 and a
            // required total of 9000.
            double penaltyCost = CLONE_CHAKRA_PENALTY * requiredTotal;
            double totalCost = activationCost + penaltyCost;
            // The check covers base plus penalty, but only the penalty is consumed below. The base
            // cost is left to the caller.
            if (Chakra.pathway(player).getAmount() < totalCost) {
                player.func_145747_a(new TextComponentString(
                        TextFormatting.RED + "Not enough chakra for a full clone formation! Need "
                                + (int) totalCost + " chakra (" + (int) activationCost
                                + " base + " + (int) penaltyCost + " clone penalty)."));
                return null;
            }
            // Chakra is taken before the list is built and messages are sent. A null return
            // happens only before this point, so a failed formation never costs chakra.
            Chakra.pathway(player).consume(penaltyCost);

            // Copies into a list of EntityLivingBase so both formations return the same type.
            List<EntityLivingBase> members = new ArrayList<>(allClones.subList(0, requiredTotal));

            player.func_145747_a(new TextComponentString(
                    TextFormatting.GOLD + "Full Clone Formation"
                            + " — all 4 corners held by shadow clones."));
            player.func_145747_a(new TextComponentString(
                    TextFormatting.DARK_GRAY
                            + "Warning: If any clone is destroyed, the barrier collapses."));
            return members;
        }

        // --- Shadow Clone Formation (player anchors one corner, needs requiredTotal-1 ECs) ---
        int clonesNeeded = requiredTotal - 1;
        // Scans again with a smaller cap. The full formation already failed, so at most
        // clonesNeeded clones can come back.
        List<EntityKageBunshin.EC> clones = findPlayerClones(player, clonesNeeded);
        if (clones.size() < clonesNeeded) {
            // Not enough clones for any formation
            int have = clones.size();
            // An empty result and a partial result get different messages. The partial one reports
            // how many more clones are required.
            if (have == 0) {
                player.func_145747_a(new TextComponentString(
                        TextFormatting.GRAY + "No shadow clones detected nearby. "
                                + "Deploy 3 or 4 Shadow Clones within " + (int) CLONE_SEARCH_RADIUS
                                + " blocks, or form up with " + clonesNeeded
                                + " allied shinobi."));
            } else {
                player.func_145747_a(new TextComponentString(
                        TextFormatting.YELLOW + "Found " + have
                                + " shadow clone" + (have > 1 ? "s" : "")
                                + " — need " + clonesNeeded
                                + " (or " + requiredTotal + " for a full clone formation). "
                                + (clonesNeeded - have) + " more required."));
            }
            return null;
        }

        // For example, requiredTotal 4 uses 3 clones, giving a penalty of 6000 on top of
        // activationCost.
        double penaltyCost = CLONE_CHAKRA_PENALTY * clonesNeeded;
        double totalCost = activationCost + penaltyCost;
        if (Chakra.pathway(player).getAmount() < totalCost) {
            player.func_145747_a(new TextComponentString(
                    TextFormatting.RED + "Not enough chakra for a solo clone formation! Need "
                            + (int) totalCost + " chakra (" + (int) activationCost
                            + " base + " + (int) penaltyCost + " clone penalty)."));
            return null;
        }
        Chakra.pathway(player).consume(penaltyCost);

        // The caster is always index 0, followed by the clones in scan order.
        List<EntityLivingBase> members = new ArrayList<>();
        members.add(player);
        members.addAll(clones);

        player.func_145747_a(new TextComponentString(
                TextFormatting.GOLD + "Shadow Clone Formation"
                        + " — 3 clones + you as corner posts."));
        player.func_145747_a(new TextComponentString(
                TextFormatting.DARK_GRAY
                        + "Warning: If a clone is destroyed, the barrier collapses."));

        return members;
    }

    /** Returns true if {@code entity} is a Shadow Clone (EC entity). */
    public static boolean isShadowClone(EntityLivingBase entity) {
        // A null entity returns false.
        return entity instanceof EntityKageBunshin.EC;
    }
}
