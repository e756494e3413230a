/*
 * Moves a group of nearby players into a randomly picked dimension and later sends each one back
 * to where they stood. execute runs on the server, checks cooldown, chakra and a non-empty pool,
 * then writes each target's origin, a return timer and the caster's UUID into that player's
 * persistent NBT before transferring them. TickHandler, once registered on the Forge bus, counts
 * every online player's timer down each server tick and calls returnPlayer at zero, while
 * forceReturnAll ends the stay early for one caster's group. returnPlayer removes the keys before
 * teleporting, so the per-player NBT is the state that activation, ticking and return share.
 */
package com.velralio.shinobiaddon.jutsu.msabilities;

import com.velralio.shinobiaddon.config.MSAbilityConfig;
import com.velralio.shinobiaddon.world.WorldLavaDimension;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.Teleporter;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.DimensionManager;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.narutomod.Chakra;

/**
 * Amenominaka.
 *
 * Press once:
 *   1. Pick a random pocket dimension from the registered pool.
 *   2. Move every player within amenominaka_range blocks (including the caster)
 *      to that dimension, storing each player's original position and dimension
 *      in their NBT so they can be sent home.
 *   3. After amenominaka_returnTicks ticks, a TickEvent counts down and returns
 *      the player automatically. A warning is shown via action bar 10 seconds
 *      before the return.
 *
 * To change the pool, edit getDimensionPool() below.
 */
public class AmenominakaAbility {

    // ── NBT keys (stored on player's persistent data) ─────────────────
    private static final String NBT_RETURN_DIM   = "amenominaka_return_dim";
    private static final String NBT_RETURN_X     = "amenominaka_return_x";
    private static final String NBT_RETURN_Y     = "amenominaka_return_y";
    private static final String NBT_RETURN_Z     = "amenominaka_return_z";
    /**
     * Only the presence of this key is tested by isInAmenominakaReturn, so a player counts as away
     * for as long as it exists, whatever its value.
     */
    private static final String NBT_RETURN_TIMER = "amenominaka_return_timer"; // ticks left
    /**
     * Holds the caster's UUID as a string, which forceReturnAll compares against to find that
     * caster's group.
     */
    private static final String NBT_CASTER_UUID  = "amenominaka_caster_uuid"; // to identify owner
    /**
     * Stores the world tick of the last use, not the tick the cooldown ends; both cooldown checks
     * subtract it from the current world time.
     */
    private static final String NBT_COOLDOWN     = "amenominaka_cooldown";

    // ── Dimension pool ────────────────────────────────────────────────
    /**
     * Returns the list of dimension IDs eligible for Amenominaka.
     * Add your registered custom dim IDs here.
     */
    private static List<Integer> getDimensionPool() {
        // The list is rebuilt on every call, and with one entry nextInt(1) always yields index 0,
        // so the lava dimension is always the one picked.
        List<Integer> pool = new ArrayList<>();
        pool.add(WorldLavaDimension.DIMID);
        return pool;
    }

    // ── Activation ────────────────────────────────────────────────────
    public static void execute(EntityPlayer player, boolean isPressed) {

        // Acts only on the press, not on release, and the next two checks keep the work on the
        // server, where an EntityPlayerMP can be transferred.
        if (!isPressed) return;
        if (player.field_70170_p.field_72995_K) return;
        if (!(player instanceof EntityPlayerMP)) return;
        EntityPlayerMP caster = (EntityPlayerMP) player;

        // Cooldown check

        long lastUse     = caster.getEntityData().func_74763_f(NBT_COOLDOWN);
        long currentTick = caster.field_70170_p.func_82737_E(); // getTotalWorldTime()
        long cooldownTicks = MSAbilityConfig.amenominaka_cooldown;
        // Example: with a cooldown of 600 ticks, last use at tick 1000 and the current tick 1300,
        // 300 ticks remain, shown as 300 / 20 = 15 seconds by integer division.
        if (currentTick - lastUse < cooldownTicks) {
            long remaining = cooldownTicks - (currentTick - lastUse);
            caster.func_146105_b(new TextComponentString(
                    TextFormatting.YELLOW + "Amenominaka on cooldown: " + (remaining / 20) + "s remaining"), true);
            return;
        }

        // Chakra check
        double chakraCost = MSAbilityConfig.amenominaka_chakraCost;
        // consume is both the test and the charge, so the chakra is spent here, before the pool
        // and the targets are looked at.
        if (!Chakra.pathway(caster).consume(chakraCost)) {
            caster.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "Not enough chakra! Need " + (int) chakraCost + " chakra."), true);
            return;
        }

        // Pick a random dimension
        List<Integer> pool = getDimensionPool();
        if (pool.isEmpty()) {
            caster.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "[Amenominaka] No dimensions registered!"), true);
            return;
        }
        // A new Random is created for each press; the index is uniform over the pool.
        int targetDimId = pool.get(new Random().nextInt(pool.size()));

        // Gather players within range
        AxisAlignedBB range = caster.func_174813_aQ()
                .func_186662_g(MSAbilityConfig.amenominaka_range);
        // The box is the caster's bounding box grown by amenominaka_range on each side, and the
        // query is made in the caster's current world.
        List<EntityPlayer> targets = caster.field_70170_p.func_72872_a(EntityPlayer.class, range);
        // Always include the caster
        if (!targets.contains(caster)) targets.add(caster);

        String casterUUID = caster.func_110124_au().toString();
        int transported   = 0;

        // The caster is in this list too, so the caster is skipped like anyone else if already
        // carrying a return timer, and is then not counted.
        for (EntityPlayer target : targets) {
            if (!(target instanceof EntityPlayerMP)) continue;
            EntityPlayerMP targetMP = (EntityPlayerMP) target;

            // Skip players already waiting to return from a pocket dim (prevent double-teleport)
            if (isInAmenominakaReturn(targetMP)) continue;

            // Save return position to NBT
            NBTTagCompound data = targetMP.getEntityData();
            // The origin is saved before the transfer, so the stored dimension and coordinates are
            // those of the world the player is leaving.
            data.func_74768_a(NBT_RETURN_DIM, targetMP.field_71093_bK);
            data.func_74780_a(NBT_RETURN_X,   targetMP.field_70165_t);
            data.func_74780_a(NBT_RETURN_Y,   targetMP.field_70163_u);
            data.func_74780_a(NBT_RETURN_Z,   targetMP.field_70161_v);
            // The timer starts at amenominaka_returnTicks and is counted down by TickHandler.
            data.func_74768_a(NBT_RETURN_TIMER, MSAbilityConfig.amenominaka_returnTicks);
            data.func_74778_a(NBT_CASTER_UUID, casterUUID);

            // Teleport
            teleportToDimension(targetMP, targetDimId);
            // teleportToDimension returns nothing, so the count rises even when it gives up on a
            // dimension that cannot be loaded.
            transported++;
        }

        // Set caster cooldown
        caster.getEntityData().func_74772_a(NBT_COOLDOWN, currentTick);

        // Announce
        String dimName = getDimName(targetDimId);
        caster.func_146105_b(new TextComponentString(
                TextFormatting.DARK_PURPLE + "Amenominaka! "
                        + TextFormatting.LIGHT_PURPLE + dimName
                        + TextFormatting.GRAY + " (" + transported + " players transported)"), true);

        // Logs the result to standard output on the server.
        System.out.println("[Amenominaka] " + caster.func_70005_c_()
                + " shifted " + transported + " players to dim " + targetDimId + " (" + dimName + ")");
    }

    // ── Return tick handler ───────────────────────────────────────────
    // Must be registered on the Forge event bus.
    public static class TickHandler {

        /**
         * The handler method is not static, so an instance of TickHandler has to be registered for
         * it to receive events.
         */
        @SubscribeEvent
        public void onServerTick(TickEvent.ServerTickEvent event) {
            // Working only in the END phase makes the countdown advance once per server tick
            // rather than twice.
            if (event.phase != TickEvent.Phase.END) return;
            MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
            if (server == null) return;

            // Only online players are visited, so a timer advances only while its player is
            // connected.
            for (EntityPlayerMP player : server.func_184103_al().func_181057_v()) {
                NBTTagCompound data = player.getEntityData();
                if (!data.func_74764_b(NBT_RETURN_TIMER)) continue;

                int timer = data.func_74762_e(NBT_RETURN_TIMER);
                // A present key with a value of zero or less is left untouched here; returnPlayer
                // normally removes the key at zero, so this only applies to values stored that
                // low.
                if (timer <= 0) continue;

                // Example: with returnTicks at 600, the warning appears after 400 ticks, when 200
                // are left, and the return happens 600 ticks after the transfer.
                timer--;
                data.func_74768_a(NBT_RETURN_TIMER, timer);

                // 10-second warning at 200 ticks remaining
                if (timer == 200) {
                    player.func_146105_b(new TextComponentString(
                            TextFormatting.YELLOW + "Returning in 10 seconds..."), true);
                }

                // Return now
                if (timer <= 0) {
                    // returnPlayer removes the timer key, so the player is skipped from the next
                    // tick on.
                    returnPlayer(player);
                }
            }
        }
    }

    /**
     * Immediately returns all players shifted by the given caster.
     */
    public static void forceReturnAll(EntityPlayer caster) {
        // Returns early on the client side, where no server player list is used.
        if (caster.field_70170_p.field_72995_K) return;
        MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
        if (server == null) return;

        String casterUUID = caster.func_110124_au().toString();

        for (EntityPlayerMP player : server.func_184103_al().func_181057_v()) {
            NBTTagCompound data = player.getEntityData();
            // Matches on the stored caster UUID, so the caster is returned too whenever the caster
            // was transported by their own activation.
            if (data.func_74764_b(NBT_CASTER_UUID)
                    && casterUUID.equals(data.func_74779_i(NBT_CASTER_UUID))) {
                returnPlayer(player);
            }
        }
    }

    // ── Return a single player to their saved position ────────────────
    private static void returnPlayer(EntityPlayerMP player) {
        NBTTagCompound data = player.getEntityData();
        // Without a saved dimension there is no place to return to, so the remaining keys are left
        // as they are.
        if (!data.func_74764_b(NBT_RETURN_DIM)) return;

        int returnDim = data.func_74762_e(NBT_RETURN_DIM);
        double returnX = data.func_74769_h(NBT_RETURN_X);
        double returnY = data.func_74769_h(NBT_RETURN_Y);
        double returnZ = data.func_74769_h(NBT_RETURN_Z);

        // Clear NBT
        data.func_82580_o(NBT_RETURN_DIM);
        data.func_82580_o(NBT_RETURN_X);
        data.func_82580_o(NBT_RETURN_Y);
        data.func_82580_o(NBT_RETURN_Z);
        data.func_82580_o(NBT_RETURN_TIMER);
        data.func_82580_o(NBT_CASTER_UUID);

        // Teleport to saved location
        teleportToDimensionAt(player, returnDim, returnX, returnY, returnZ);
        player.func_146105_b(new TextComponentString(
                TextFormatting.GREEN + "You have returned from Amenominaka."), true);
    }

    // ── Helpers ───────────────────────────────────────────────────────
    private static boolean isInAmenominakaReturn(EntityPlayerMP player) {
        // Tests only that the timer key exists, not its value.
        return player.getEntityData().func_74764_b(NBT_RETURN_TIMER);
    }

    private static void teleportToDimension(EntityPlayerMP player, int dimId) {
        try {
            // If the dimension is not loaded it is initialised once and fetched again; a second
            // null ends the attempt with a console message.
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
            // The anonymous Teleporter controls where the player lands after the transfer, and its
            // two boolean overrides return true without touching the world.
            player.field_71133_b.func_184103_al().transferPlayerToDimension(
                    player, dimId, new Teleporter(finalWorld) {

                        public void func_180266_a(Entity entity, float rotationYaw) {
                            // Keeps the player's x and z and always sets the height to 80.
                            entity.func_70634_a(entity.field_70165_t, 80.0, entity.field_70161_v);
                        }

                        public boolean func_180620_b(Entity entity, float rotationYaw) { return true; }
                        public boolean func_85188_a(Entity entity) { return true; }
                    }
            );
        } catch (Exception e) {
            // Exceptions are caught and printed, so one failed transfer does not stop the loop in
            // execute.
            System.err.println("[Amenominaka] teleportToDimension failed: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private static void teleportToDimensionAt(EntityPlayerMP player, int dimId,
                                              double x, double y, double z) {
        try {
            WorldServer targetWorld = DimensionManager.getWorld(dimId);
            if (targetWorld == null) {
                DimensionManager.initDimension(dimId);
                targetWorld = DimensionManager.getWorld(dimId);
            }
            if (targetWorld == null) {
                System.err.println("[Amenominaka] Could not load return dimension " + dimId);
                return;
            }

            final WorldServer finalWorld = targetWorld;
            // The coordinates are copied into finals so the anonymous Teleporter can place the
            // player at the saved position.
            final double fx = x, fy = y, fz = z;
            player.field_71133_b.func_184103_al().transferPlayerToDimension(
                    player, dimId, new Teleporter(finalWorld) {
                        public void func_180266_a(Entity entity, float rotationYaw) {
                            entity.func_70634_a(fx, fy, fz);
                        }
                        public boolean func_180620_b(Entity entity, float rotationYaw) { return true; }
                        public boolean func_85188_a(Entity entity) { return true; }
                    }
            );
        } catch (Exception e) {
            System.err.println("[Amenominaka] teleportToDimensionAt failed: " + e.getMessage());
            e.printStackTrace();
        }
    }

    private static String getDimName(int dimId) {
        // Only the lava dimension's ID has a name; any other ID reads as unknown.
        if (dimId == WorldLavaDimension.DIMID)           return "Lava Dimension";
        return "Unknown Dimension";
    }

    public static boolean isOnCooldown(EntityPlayer player) {
        long lastUse = player.getEntityData().func_74763_f(NBT_COOLDOWN);
        // Uses the same subtraction as execute, so both agree on whether the ability is ready.
        return player.field_70170_p.func_82737_E() - lastUse < MSAbilityConfig.amenominaka_cooldown;
    }
}
