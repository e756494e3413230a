/*
 * Sends the caster and every player in a box around them to one of five dimensions picked at
 * random, and later brings a lone survivor back to the Overworld. createJutsu runs on the server
 * only: it checks a per-player cooldown kept in the caster's entity NBT, picks a dimension with
 * getDimensionPool, then moves each player through teleportToDimension. checkAndReturnLonePlayers
 * is a public entry point that scans a dimension and, once at most one living player is left
 * there, calls returnToOverworld. Both moves use anonymous Teleporters that skip portal search and
 * building, so the player is simply placed.
 */
package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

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
import net.narutomod.item.ItemJutsu;

/**
 * Amenominaka — Swirling Sky Universe
 *
 * Sends the caster and all players within the configured range to one randomly chosen
 * dimension (lava / ice / acid / desert / core).
 *
 * The cooldown is tracked per player in the entity NBT.
 * No chakra cost, no eye strain.
 */
public class AmenominakaAbility implements ItemJutsu.IJutsuCallback {

    /**
     * Holds the world tick of the last successful cast, not the tick when the cooldown ends.
     */
    private static final String NBT_COOLDOWN = "amenominaka_cooldown";

    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        // Client-side calls return false, so all state changes and teleports happen on the server
        // only.
        if (entity.field_70170_p.field_72995_K) return false;
        if (!(entity instanceof EntityPlayerMP)) return false;
        EntityPlayerMP caster = (EntityPlayerMP) entity;

        // Cooldown check
        long lastUse   = caster.getEntityData().func_74763_f(NBT_COOLDOWN);
        long currentTick = caster.field_70170_p.func_82737_E();
        long cooldownTicks = (long) MSAbilityConfig.amenominaka_cooldown;

        // A missing key reads as 0, so elapsed time is measured from world tick 0. Example:
        // cooldown 1200, last use at 3000, now 3500 gives 700 remaining, shown as 35s after
        // integer division by 20 ticks per second.
        if (currentTick - lastUse < cooldownTicks) {
            long remaining = cooldownTicks - (currentTick - lastUse);
            caster.func_146105_b(
                new TextComponentString(TextFormatting.YELLOW
                    + "Amenominaka on cooldown: " + (remaining / 20) + "s remaining"),
                true);
            return false;
        }

        // Pick a random dimension from the pool
        List<Integer> pool = getDimensionPool();
        // The pool is built fresh with five entries each call, so this branch only matters if
        // getDimensionPool is changed to filter entries.
        if (pool.isEmpty()) {
            caster.func_146105_b(
                new TextComponentString(TextFormatting.RED + "[Amenominaka] No dimensions registered!"),
                true);
            return false;
        }
        // One dimension is drawn for the whole group, so everyone caught lands in the same place;
        // nextInt(5) gives an index from 0 to 4.
        int targetDimId = pool.get(new Random().nextInt(pool.size()));

        // Gather all players within config range
        AxisAlignedBB range = caster.func_174813_aQ()
            .func_186662_g(MSAbilityConfig.amenominaka_range);
        // Selects players whose boxes intersect the caster's bounding box grown by the configured
        // range on every axis, so this is a cube, not a sphere.
        List<EntityPlayer> targets =
            caster.field_70170_p.func_72872_a(EntityPlayer.class, range);
        // Always include the caster even if for some reason not in radius
        if (!targets.contains(caster)) targets.add(caster);

        int transported = 0;
        for (EntityPlayer target : targets) {
            // Only server player instances can be moved between dimensions.
            if (!(target instanceof EntityPlayerMP)) continue;
            EntityPlayerMP targetMP = (EntityPlayerMP) target;
            teleportToDimension(targetMP, targetDimId);
            // The count goes up for every player handed to teleportToDimension, which reports no
            // result, so a failed load is still counted.
            transported++;
        }

        // Store the tick of this use for the cooldown
        caster.getEntityData().func_74772_a(NBT_COOLDOWN, currentTick);

        String dimName = getDimName(targetDimId);
        caster.func_146105_b(
            new TextComponentString(TextFormatting.DARK_PURPLE + "Amenominaka! "
                + TextFormatting.LIGHT_PURPLE + dimName
                + TextFormatting.GRAY + " (" + transported + " players transported)"),
            true);

        return true;
    }

    /**
     * Power is fixed at 1.0 with no charge delay; createJutsu never reads its power argument.
     */
    public float getBasePower()    { return 1.0f; }
    public float getPowerupDelay() { return 0.0f; }  // instant channel
    public float getMaxPower()     { return 1.0f; }

    /**
     * Must list the same ids as getDimensionPool; returnToOverworld uses it to decide whether a
     * player may be sent home.
     */
    public static boolean isAmenominakaDim(int dimId) {
        return dimId == WorldLavaDimension.DIMID ||
               dimId == WorldIceDimension.DIMID ||
               dimId == WorldAcidDimension.DIMID ||
               dimId == WorldDesertDimension.DIMID ||
               dimId == WorldCoreDimension.DIMID;
    }

    /**
     * If at most one living player remains in the given dimension,
     * sends that player back to the Overworld.
     */
    public static void checkAndReturnLonePlayers(int dimId, MinecraftServer server) {
        if (server == null) return;
        // Collect players still in this dimension
        List<EntityPlayerMP> inDim = new ArrayList<>();
        for (EntityPlayerMP p : server.func_184103_al().func_181057_v()) {
            if (p.field_71093_bK == dimId && p.func_70089_S()) inDim.add(p);
        }
        // Dead players are left out of the count, so a survivor is returned even if others died
        // there; with zero players the loop does nothing.
        if (inDim.size() <= 1) {
            // Only 0 or 1 players left — send them home
            for (EntityPlayerMP p : inDim) {
                returnToOverworld(p);
            }
        }
    }

    private static void returnToOverworld(EntityPlayerMP player) {
        // Players outside the five dimensions are left alone, so calling this for any other
        // dimension moves no one.
        if (!isAmenominakaDim(player.field_71093_bK)) return;
        player.func_146105_b(
            new TextComponentString(TextFormatting.YELLOW
                + "No chakra signatures detected — returning..."),
            true);
        try {
            // Loads the Overworld if it is not loaded and gives up quietly if it still cannot be
            // obtained.
            WorldServer overworld = player.field_71133_b.func_71218_a(0);
            if (overworld == null) {
                DimensionManager.initDimension(0);
                overworld = player.field_71133_b.func_71218_a(0);
                if (overworld == null) return;
            }
            // Destination is the bed spawn if valid, otherwise the world spawn
            BlockPos bedPos = player.getBedLocation(0);
            BlockPos dest = null;
            if (bedPos != null) {
                // Passing false means a missing or blocked bed yields null, which falls through to
                // the world spawn point.
                dest = EntityPlayer.func_180467_a(overworld, bedPos, false);
            }
            if (dest == null) dest = overworld.func_175694_M();
            final BlockPos finalDest = dest;
            final WorldServer finalWorld  = overworld;
            player.field_71133_b.func_184103_al().transferPlayerToDimension(
                player, 0, new Teleporter(finalWorld) {
                    // Places the player at the centre of the destination block column; the two
                    // overrides below return true so no portal is searched for or built.
                    @Override public void func_180266_a(Entity e, float yaw) {
                        e.func_70634_a(finalDest.func_177958_n() + 0.5, finalDest.func_177956_o(), finalDest.func_177952_p() + 0.5);
                    }
                    @Override public boolean func_180620_b(Entity e, float yaw) { return true; }
                    @Override public boolean func_85188_a(Entity e) { return true; }
                });
        } catch (Exception e) {
            // Errors are logged, not rethrown, so one failed return does not stop the caller's
            // loop.
            System.err.println("[Amenominaka] returnToOverworld failed: " + e.getMessage());
            e.printStackTrace();
        }
    }

    // ── Private helpers ────────────────────────────────────────────────────────

    private static List<Integer> getDimensionPool() {
        List<Integer> pool = new ArrayList<>();
        pool.add(WorldLavaDimension.DIMID);
        pool.add(WorldIceDimension.DIMID);
        pool.add(WorldAcidDimension.DIMID);
        pool.add(WorldDesertDimension.DIMID);
        pool.add(WorldCoreDimension.DIMID);
        return pool;
    }

    /**
     * Loads the target dimension if needed and moves the player there at Y=80.
     */
    private static void teleportToDimension(EntityPlayerMP player, int dimId) {
        try {
            // Tries the loaded world first and initialises the dimension on demand; a second null
            // means the id is not registered or could not load.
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
            // Transfer with a teleporter that needs no portal
            player.field_71133_b.func_184103_al().transferPlayerToDimension(
                player, dimId, new Teleporter(finalWorld) {
                    // Runs after the player has been handed to the target world, so the player
                    // keeps their current X and Z and only the height changes.
                    @Override public void func_180266_a(Entity entity, float yaw) {
                        // Keep X/Z and place the player at Y=80
                        entity.func_70634_a(entity.field_70165_t, 80.0, entity.field_70161_v);
                    }
                    @Override public boolean func_180620_b(Entity entity, float yaw) { return true; }
                    @Override public boolean func_85188_a(Entity entity) { return true; }
                });
        } catch (Exception e) {
            System.err.println("[Amenominaka] teleportToDimension failed: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Used only for the chat message; ids outside the five known dimensions show as unknown.
     */
    private static String getDimName(int dimId) {
        if (dimId == WorldLavaDimension.DIMID)   return "Lava Dimension";
        if (dimId == WorldIceDimension.DIMID)    return "Ice Dimension";
        if (dimId == WorldAcidDimension.DIMID)   return "Acid Dimension";
        if (dimId == WorldDesertDimension.DIMID) return "Desert Dimension";
        if (dimId == WorldCoreDimension.DIMID)   return "Core Dimension";
        return "Unknown Dimension";
    }
}
