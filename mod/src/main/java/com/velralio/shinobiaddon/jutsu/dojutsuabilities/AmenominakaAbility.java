/*
 * Moves every player within a configured box around a server-side caster into one randomly chosen
 * pocket dimension out of five, and brings occupants back to the overworld once such a dimension
 * is down to a single living player. createJutsu checks a per-player cooldown kept in the caster's
 * entity data, picks the target from getDimensionPool and runs teleportToDimension for each player
 * found. It starts the cooldown only when at least one player actually arrived.
 * checkAndReturnLonePlayers is public and static and nothing in this class calls it; it counts
 * living players in a dimension and passes each one left to returnToOverworld, which sends them to
 * their bed or the world spawn. Both transfers use an inline Teleporter that sets the position
 * itself instead of looking for a portal.
 */
package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.config.MSAbilityConfig;
import com.velralio.shinobiaddon.world.WorldAcidDimension;
import com.velralio.shinobiaddon.world.WorldCoreDimension;
import com.velralio.shinobiaddon.world.WorldDesertDimension;
import com.velralio.shinobiaddon.world.WorldIceDimension;
import com.velralio.shinobiaddon.world.WorldLavaDimension;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.Teleporter;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.DimensionManager;

/**
 * Amenominaka — pocket-dimension transport for all players in range.
 *
 * One random dimension is selected from a fixed pool at creation time —
 * EVERY player currently in range goes there as a group.
 *
 * Return logic:
 *   - checkAndReturnLonePlayers() sends the occupants of a dimension home
 *     once it holds 1 or 0 players.
 */
public class AmenominakaAbility implements ShinobiJutsuCallback {

    /**
     * Holds the world tick of the caster's last successful use, not an end time; a missing key
     * reads as 0, so a new player is blocked only while the world's total time is below the
     * configured cooldown.
     */
    private static final String NBT_COOLDOWN = "amenominaka_cooldown";

    // ── Jutsu creation ─────────────────────────────────────────────────────

    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        // Only the server side acts, and only a server player can be moved between dimensions and
        // carry the cooldown tag.
        if (entity.field_70170_p.field_72995_K) return false;
        if (!(entity instanceof EntityPlayerMP)) return false;

        EntityPlayerMP caster = (EntityPlayerMP) entity;

        // ── Cooldown check ───────────────────────────────────────────────
        long lastUse     = caster.getEntityData().func_74763_f(NBT_COOLDOWN);
        long currentTick = caster.field_70170_p.func_82737_E();
        long cooldownTicks = MSAbilityConfig.amenominaka_cooldown;

        // Example: with a 600-tick cooldown, lastUse 1000 and currentTick 1300, 300 ticks remain
        // and the message shows 15s; integer division makes the last 19 ticks show 0s.
        if (currentTick - lastUse < cooldownTicks) {
            long remaining = cooldownTicks - (currentTick - lastUse);
            caster.func_146105_b(new TextComponentString(
                TextFormatting.YELLOW + "Amenominaka on cooldown: "
                    + (remaining / 20) + "s remaining"), true);
            return false;
        }

        // ── Select random dimension from the pool ────────────────────────
        List<Integer> pool = getDimensionPool();
        // Guards the nextInt call below, which throws when given a bound of 0.
        if (pool.isEmpty()) {
            caster.func_146105_b(new TextComponentString(
                TextFormatting.RED + "[Amenominaka] No dimensions registered!"), true);
            return false;
        }
        // Each of the five dimensions has a 1-in-5 chance, and every player moved by this cast
        // goes to the same one.
        int targetDimId = pool.get(new Random().nextInt(pool.size()));

        // ── Gather all players in range (including caster) ───────────────
        AxisAlignedBB range = caster.func_174813_aQ()
            .func_186662_g(MSAbilityConfig.amenominaka_range);
        // The search box is the caster's hitbox grown by the configured range in all six
        // directions, so vertical distance counts the same as horizontal.
        List<EntityPlayer> targets = caster.field_70170_p.func_72872_a(
            EntityPlayer.class, range);
        // The contains check keeps the caster from being listed twice, which would run the
        // transfer on them again and count them twice.
        if (!targets.contains(caster)) targets.add(caster);

        int transported = 0;
        for (EntityPlayer target : targets) {
            if (!(target instanceof EntityPlayerMP)) continue;
            EntityPlayerMP targetMP = (EntityPlayerMP) target;
            teleportToDimension(targetMP, targetDimId);
            // A player is counted only if the transfer actually moved them into the target
            // dimension. A dimension that fails to load leaves them behind and uncounted.
            if (targetMP.field_71093_bK == targetDimId) transported++;
        }

        // Returning here leaves the cooldown untouched, so a cast that moved nobody can be retried
        // at once.
        if (transported == 0) {
            caster.func_146105_b(new TextComponentString(
                TextFormatting.RED + "[Amenominaka] No players were transported!"), true);
            return false;
        }

        // ── Set cooldown ─────────────────────────────────────────────────
        caster.getEntityData().func_74772_a(NBT_COOLDOWN, currentTick);

        // The name and the count shown come from the same targetDimId and loop result used above.
        String dimName = getDimName(targetDimId);
        caster.func_146105_b(new TextComponentString(
            TextFormatting.DARK_PURPLE + "Amenominaka! "
                + TextFormatting.LIGHT_PURPLE + dimName
                + TextFormatting.GRAY + " (" + transported + " players transported)"), true);

        return true;
    }

    public float getBasePower()     { return 1.0F; }
    @Override public float getPowerupDelay() { return 0.0F; }
    @Override public float getMaxPower()      { return 1.0F; }

    // ── Return logic ───────────────────────────────────────────────────────

    /**
     * Returns true if {@code dimId} is one of the Amenominaka pocket dimensions.
     */
    public static boolean isAmenominakaDim(int dimId) {
        // Must list the same IDs as getDimensionPool; returnToOverworld relies on it to decide who
        // may be sent home.
        return dimId == WorldLavaDimension.DIMID
            || dimId == WorldIceDimension.DIMID
            || dimId == WorldAcidDimension.DIMID
            || dimId == WorldDesertDimension.DIMID
            || dimId == WorldCoreDimension.DIMID;
    }

    /**
     * Checks whether a dimension has only 1 (or 0) living players remaining and,
     * if so, sends every occupant home immediately.
     *
     * @param dimId  the dimension to check
     */
    public static void checkAndReturnLonePlayers(int dimId, MinecraftServer server) {
        if (server == null) return;

        // Gather all EntityPlayerMPs currently in that dimension
        List<EntityPlayerMP> inDim = new ArrayList<>();
        // Scans the server's whole player list and keeps only those in dimId that are still alive,
        // so a dead player no longer counts as company.
        for (EntityPlayerMP p : server.func_184103_al().func_181057_v()) {
            if (p.field_71093_bK == dimId && p.func_70089_S()) {
                inDim.add(p);
            }
        }

        // Any dimension with ≤1 player — send everyone home
        if (inDim.size() <= 1) {
            // Example: two living players in the Ice Dimension means no action; once one dies, the
            // survivor is the single entry and goes home. A dimension outside the pool is filtered
            // out in returnToOverworld, so its players stay.
            for (EntityPlayerMP p : inDim) {
                returnToOverworld(p);
            }
        }
    }

    /**
     * Sends one player to dimension 0, landing at a valid bed spawn if there is one, else at the
     * overworld spawn point; any exception is logged and leaves the player where they are.
     */
    private static void returnToOverworld(EntityPlayerMP player) {
        // Safety: never send a player to the overworld from a non-Amenominaka dim
        if (!isAmenominakaDim(player.field_71093_bK)) return;

        player.func_146105_b(new TextComponentString(
            TextFormatting.YELLOW + "No chakra signatures detected — returning..."),
            true);

        try {
            // If the overworld is not loaded it is initialised and fetched again; if it is still
            // absent the player stays put.
            WorldServer overworld = player.field_71133_b.func_71218_a(0);
            if (overworld == null) {
                DimensionManager.initDimension(0);
                overworld = player.field_71133_b.func_71218_a(0);
                if (overworld == null) return;
            }

            BlockPos bedPos = player.getBedLocation(0);
            BlockPos dest = null;

            // With forcing off, a missing or blocked bed makes the lookup return null, which falls
            // through to the world spawn below.
            if (bedPos != null) {
                // func_180467_a = net.minecraft.entity.player.EntityPlayer.getBedSpawnLocation
                dest = net.minecraft.entity.player.EntityPlayer
                    .func_180467_a(overworld, bedPos, false);
            }

            if (dest == null) {
                dest = overworld.func_175694_M();
            }

            // Copied into finals so the anonymous Teleporter can capture them.
            final BlockPos finalDest = dest;
            final WorldServer finalWorld = overworld;

            player.field_71133_b.func_184103_al().transferPlayerToDimension(
                player, 0, new Teleporter(finalWorld) {
                    public void func_180266_a(Entity entity, float rotationYaw) {
                        // Places the player at the centre of the destination block by adding 0.5
                        // to x and z, so block (10, 64, -3) becomes (10.5, 64, -2.5).
                        entity.func_70634_a(
                            finalDest.func_177958_n() + 0.5, finalDest.func_177956_o(),
                            finalDest.func_177952_p() + 0.5);
                    }
                    // The other two overrides only return true, so the transfer never searches for
                    // or builds a portal.
                    public boolean func_180620_b(Entity entity, float rotationYaw) { return true; }
                    public boolean func_85188_a(Entity entity) { return true; }
                });
        } catch (Exception e) {
            System.err.println("[Amenominaka] returnToOverworld failed: " + e.getMessage());
            e.printStackTrace();
        }
    }

    // ── Dimension pool ─────────────────────────────────────────────────────

    private static List<Integer> getDimensionPool() {
        // Builds a new list on every call, in a fixed order, so no caller shares or changes a
        // stored copy.
        List<Integer> pool = new ArrayList<>();
        pool.add(WorldLavaDimension.DIMID);
        pool.add(WorldIceDimension.DIMID);
        pool.add(WorldAcidDimension.DIMID);
        pool.add(WorldDesertDimension.DIMID);
        pool.add(WorldCoreDimension.DIMID);
        return pool;
    }

    // ── Teleport helpers ───────────────────────────────────────────────────

    private static void teleportToDimension(EntityPlayerMP player, int dimId) {
        try {
            // Loads the target world on demand; if it still can't be loaded the player is left in
            // place, which createJutsu detects by rechecking their dimension.
            WorldServer targetWorld = DimensionManager.getWorld(dimId);
            if (targetWorld == null) {
                DimensionManager.initDimension(dimId);
                targetWorld = DimensionManager.getWorld(dimId);
            }
            if (targetWorld == null) {
                System.err.println("[Amenominaka] Could not load dimension " + dimId);
                return;
            }

            final WorldServer finalWorld = targetWorld;

            player.field_71133_b.func_184103_al().transferPlayerToDimension(
                player, dimId, new Teleporter(finalWorld) {
                    public void func_180266_a(Entity entity, float rotationYaw) {
                        // Keeps whatever x and z the entity has when placed and sets y to a fixed
                        // 80, since no landing point is computed for these dimensions.
                        entity.func_70634_a(
                            entity.field_70165_t, 80.0, entity.field_70161_v);
                    }
                    public boolean func_180620_b(Entity entity, float rotationYaw) { return true; }
                    public boolean func_85188_a(Entity entity) { return true; }
                });
        } catch (Exception e) {
            System.err.println("[Amenominaka] teleportToDimension failed: " + e.getMessage());
            e.printStackTrace();
        }
    }

    // ── Utility ────────────────────────────────────────────────────────────

    private static String getDimName(int dimId) {
        // IDs outside the pool get a generic label.
        if (dimId == WorldLavaDimension.DIMID)   return "Lava Dimension";
        if (dimId == WorldIceDimension.DIMID)    return "Ice Dimension";
        if (dimId == WorldAcidDimension.DIMID)   return "Acid Dimension";
        if (dimId == WorldDesertDimension.DIMID) return "Desert Dimension";
        if (dimId == WorldCoreDimension.DIMID)   return "Core Dimension";
        return "Unknown Dimension";
    }
}
