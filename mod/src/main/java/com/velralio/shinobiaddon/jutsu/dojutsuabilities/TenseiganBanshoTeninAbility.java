/*
 * Implements a hold-to-pull ability on the server. A key press ray-traces from the player up to
 * the configured range and grabs an eligible entity, or, while sneaking at a block, spends chakra
 * to dislodge earth blocks; a key release ends the hold and starts a cooldown. State lives in a
 * static map from player to PullState, plus two player-NBT keys: the cooldown's end tick and a
 * flag mirroring whether a pull is on. Once registerTickHandler has put TickHandler on the Forge
 * event bus, each player tick re-checks the dojutsu, charges chakra and moves whatever is held
 * toward a point in front of the player, releasing on any failure.
 */
package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.config.RinneganAbilityConfig;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.item.EntityXPOrb;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.narutomod.Chakra;
import net.narutomod.NarutomodModVariables;
import net.narutomod.entity.EntityChibakuTenseiBall;
import net.narutomod.entity.EntityEarthBlocks;
import net.narutomod.entity.EntityShieldBase;
import net.narutomod.item.ItemJutsu;
import net.narutomod.procedure.ProcedureGravityPower;
import net.narutomod.procedure.ProcedureSync;
import net.narutomod.procedure.ProcedureUtils;

/**
 * Tenseigan's Bansho Tenin (Universal Pull) - hold-to-grab mechanic.
 * Holding the key grabs the first entity in sight (or, while sneaking, dislodges earth blocks) and pulls it.
 * Release to drop.
 */
public class TenseiganBanshoTeninAbility {
    private static final String ABILITY_NAME = "Universal Pull";
    /**
     * Player-NBT key holding the world tick at which the cooldown ends; an absent key reads as
     * zero, so a player who has never released a pull is not on cooldown.
     */
    private static final String NBT_COOLDOWN = "tenseigan_bansho_tenin_cooldown";
    /**
     * Flag written in step with PullState.isPulling so the pull status is also visible on the
     * player's entity data; this class only writes it, never reads it.
     */
    private static final String NBT_IS_PULLING = "tenseigan_bansho_tenin_active";

    /**
     * These getters read the config on every call instead of caching, so changed config values
     * apply on the next press or tick.
     */
    private static double CHAKRA_PER_TICK() { return RinneganAbilityConfig.banshoTenin_chakraPerTick; }
    private static double EARTH_BLOCK_CHAKRA() { return RinneganAbilityConfig.banshoTenin_earthBlockChakra; }
    private static double MAX_RANGE() { return RinneganAbilityConfig.banshoTenin_maxRange; }
    private static int COOLDOWN_TICKS() { return RinneganAbilityConfig.banshoTenin_cooldownTicks; }

    // Active pull state per player
    private static final Map<EntityPlayer, PullState> pullStates = new HashMap<>();

    // Track if tick handler registered
    private static boolean tickHandlerRegistered = false;

    /**
     * The guard keeps the handler from being registered twice, which would run onPlayerTick twice
     * per tick and double both the chakra cost and the pull.
     */
    public static void registerTickHandler() {
        if (!tickHandlerRegistered) {
            MinecraftForge.EVENT_BUS.register(new TickHandler());
            tickHandlerRegistered = true;
        }
    }

    /**
     * Handle Universal Pull key press/release.
     */
    public static void handleKeyPress(EntityPlayer player, boolean isPressed) {
        // Enforces the dojutsu requirement by passing false for the bypass.
        handleKeyPress(player, isPressed, false);
    }

    public static void handleKeyPress(EntityPlayer player, boolean isPressed, boolean bypassDojutsuCheck) {
        // Only the server side acts; on a client world the call does nothing.
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;

        World world = player.field_70170_p;
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        NBTTagCompound playerNbt = player.getEntityData();
        long currentTime = world.func_82737_E();

        // Check cooldown
        long cooldownEnd = playerNbt.func_74763_f(NBT_COOLDOWN);
        // This check runs for releases too, so a release during cooldown returns before touching
        // the state; nothing is held then because the cooldown only starts on release.
        if (currentTime < cooldownEnd) {
            if (isPressed) {
                // Ticks are turned into whole seconds by integer division, e.g. 45 ticks left
                // gives 45 / 20 = 2, shown as "2s".
                int remaining = (int) ((cooldownEnd - currentTime) / 20);
                player.func_146105_b(new TextComponentString(
                        TextFormatting.YELLOW + ABILITY_NAME + " on cooldown: " + remaining + "s"), true);
            }
            return;
        }

        // Get or create pull state
        PullState state = pullStates.get(player);
        if (state == null) {
            state = new PullState();
            pullStates.put(player, state);
        }

        // A press only starts a grab when nothing is held, the dojutsu check passes or is
        // bypassed, and one tick of chakra is available.
        if (isPressed) {
            // === Key PRESSED: start grabbing ===
            if (state.isPulling) return; // Already pulling

            // Check requirements unless the dojutsu check is bypassed
            if (!bypassDojutsuCheck && !canUseBanshoTenin(player, helmet)) {
                return;
            }

            // Check if we have enough chakra for at least one tick
            Chakra.Pathway cp = Chakra.pathway(player);
            // This only checks that one tick's cost is available without spending it; the tick
            // handler does the actual charging, so grabbing an entity costs nothing up front.
            if (cp.getAmount() < CHAKRA_PER_TICK()) {
                cp.warningDisplay();
                return;
            }

            // An entity hit that passes canGrabEntity takes precedence; the earth-block branch is
            // tried only when that fails.
            RayTraceResult objectMouseOver = ProcedureUtils.objectEntityLookingAt(player, MAX_RANGE());
            if (objectMouseOver != null && objectMouseOver.field_72308_g != null && canGrabEntity(objectMouseOver.field_72308_g)) {
                Entity target = objectMouseOver.field_72308_g;
                state.grabbedEntity = target;
                state.isPulling = true;
                // The bypass is stored so the tick handler skips the same dojutsu check for the
                // whole hold.
                state.bypassDojutsuCheck = bypassDojutsuCheck;
                playerNbt.func_74757_a(NBT_IS_PULLING, true);

                // Play sound
                SoundEvent sound = SoundEvent.field_187505_a.func_82594_a(
                        new ResourceLocation("narutomod:banshotenin"));
                // The sound is looked up by name in the registry and skipped if it is not
                // registered.
                if (sound != null) {
                    world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                            sound, SoundCategory.PLAYERS, 5.0F, 1.0F);
                }
            } else if (player.func_70093_af() && objectMouseOver != null && objectMouseOver.field_72313_a == RayTraceResult.Type.BLOCK) {
                // No entity target - pull earth blocks with sneak
                Chakra.Pathway pathway = Chakra.pathway(player);
                // The earth-block cost is taken once, before dislodging; if dislodgeBlocks returns
                // null the chakra is spent and nothing is held.
                if (pathway.consume(EARTH_BLOCK_CHAKRA())) {
                    SoundEvent rockSound = SoundEvent.field_187505_a.func_82594_a(
                            new ResourceLocation("narutomod:rocks"));
                    if (rockSound != null) {
                        world.func_184133_a(null, objectMouseOver.func_178782_a(),
                                rockSound, SoundCategory.NEUTRAL, 5.0F, 0.5F);
                    }
                    EntityEarthBlocks.Base earthBlock = ProcedureGravityPower.dislodgeBlocks(world, objectMouseOver.func_178782_a(), 5);
                    if (earthBlock != null) {
                        // The launch velocity is 0.2 along the face that was hit, e.g. hitting the
                        // top face (direction 0, 1, 0) gives motion (0, 0.2, 0).
                        earthBlock.field_70159_w = 0.2 * objectMouseOver.field_178784_b.func_176730_m().func_177958_n();
                        earthBlock.field_70181_x = 0.2 * objectMouseOver.field_178784_b.func_176730_m().func_177956_o();
                        earthBlock.field_70179_y = 0.2 * objectMouseOver.field_178784_b.func_176730_m().func_177952_p();
                        // Gravity is turned off so the block does not fall before the next tick
                        // starts pulling it.
                        earthBlock.func_189654_d(true);
                        state.grabbedEarthBlocks.add(earthBlock);
                        state.isPulling = true;
                        state.bypassDojutsuCheck = bypassDojutsuCheck;
                        playerNbt.func_74757_a(NBT_IS_PULLING, true);
                    }
                } else {
                    pathway.warningDisplay();
                }
            }

        } else {
            // === Key RELEASED: let go ===
            if (state.isPulling) {
                // A cooldown starts only if a pull was active, e.g. COOLDOWN_TICKS 100 released at
                // tick 1000 allows the next press at tick 1100; a release after a failed grab or
                // after forceRelease adds none.
                playerNbt.func_74772_a(NBT_COOLDOWN, currentTime + COOLDOWN_TICKS());
                player.func_146105_b(new TextComponentString(
                        TextFormatting.GRAY + "Released pull"), true);
            }
            // reset restores gravity on anything held, and the NBT flag and bow pose are cleared
            // even when nothing was pulling.
            state.reset();
            playerNbt.func_74757_a(NBT_IS_PULLING, false);
            // Remove force bow pose when key is released and pulling stops
            ProcedureSync.EntityNBTTag.removeAndSync(player, NarutomodModVariables.forceBowPose);
        }
    }

    /**
     * TickHandler that runs each tick to pull the grabbed entity/blocks toward the player.
     */
    public static class TickHandler {
        @SubscribeEvent
        public void onPlayerTick(TickEvent.PlayerTickEvent event) {
            // Only the END phase on the server runs, so the pull happens once per tick after the
            // player's own update.
            if (event.phase != TickEvent.Phase.END) return;
            if (event.player.field_70170_p.field_72995_K) return;

            EntityPlayer player = event.player;
            PullState state = pullStates.get(player);
            if (state == null || !state.isPulling) return;

            // Check if anything is grabbed
            boolean hasEntity = state.grabbedEntity != null;
            // Dead earth blocks are pruned from the held list here, before deciding whether
            // anything is still held.
            List<EntityEarthBlocks.Base> aliveBlocks = state.getAliveEarthBlocks();
            boolean hasBlocks = !aliveBlocks.isEmpty();

            // Ends the hold when everything has gone, e.g. an entity that died and was dropped on
            // the previous tick.
            if (!hasEntity && !hasBlocks) {
                forceRelease(player);
                return;
            }

            // Re-verify dojutsu each tick unless the check is bypassed
            if (!state.bypassDojutsuCheck) {
                ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
                if (!canUseBanshoTenin(player, helmet)) {
                    forceRelease(player);
                    return;
                }
            }

            // Tick chakra cost
            Chakra.Pathway cp = Chakra.pathway(player);
            // Chakra is charged every tick, e.g. a cost of 1 per tick costs 20 per second at 20
            // ticks per second; running out releases at once.
            if (!cp.consume(CHAKRA_PER_TICK())) {
                cp.warningDisplay();
                forceRelease(player);
                return;
            }

            // Force bow pose while grabbing
            ProcedureSync.EntityNBTTag.setAndSync(player, NarutomodModVariables.forceBowPose, true);

            // Process grabbed entity
            if (hasEntity) {
                Entity grabbed = state.grabbedEntity;
                // A dead entity is let go with gravity restored, but the hold continues while
                // earth blocks remain; if nothing is left, the next tick releases.
                if (!grabbed.func_70089_S()) {
                    grabbed.func_189654_d(false);
                    state.grabbedEntity = null;
                } else if (grabbed instanceof EntityItem || grabbed instanceof EntityXPOrb) {
                    // Pull dropped items and XP to player
                    grabbed.func_70107_b(player.field_70165_t, player.field_70163_u, player.field_70161_v);
                } else if (grabbed instanceof EntityEarthBlocks.Base) {
                    // Earth blocks
                    Vec3d hitVec = ProcedureUtils.raytraceBlocks(player, 5.0).field_72307_f;
                    grabbed.func_189654_d(true);
                    // Pull strength shrinks with size: 2.5 divided by the box's average edge
                    // length, e.g. an edge of 1.0 gives 2.5 and an edge of 2.5 gives 1.0.
                    ProcedureUtils.pullEntity(hitVec, grabbed, 2.5F / (float) grabbed.func_174813_aQ().func_72320_b());
                } else {
                    // Eligibility is checked again each tick, so an entity that becomes
                    // untargetable or reaches a height of 10 is dropped mid-hold.
                    if (ItemJutsu.canTarget(grabbed) && grabbed.field_70131_O < 10.0F) {
                        // Players and mobs
                        Vec3d hitVec = ProcedureUtils.raytraceBlocks(player, 3.0).field_72307_f;
                        grabbed.field_70181_x += 0.08D;
                        // The target is placed so its middle sits on the aim point 3 blocks out,
                        // e.g. a 2-tall mob with an aim point at y 65 is set with feet at y 64;
                        // the small upward motion offsets falling between ticks.
                        grabbed.func_70634_a(hitVec.field_72450_a, hitVec.field_72448_b - (double) (grabbed.field_70131_O / 2.0F), hitVec.field_72449_c);
                    } else {
                        grabbed.func_189654_d(false);
                        state.grabbedEntity = null;
                    }
                }
            }

            // Process grabbed earth blocks
            if (hasBlocks) {
                // One ray trace, 5 blocks out, gives the shared destination for every held earth
                // block this tick.
                Vec3d hitVec = ProcedureUtils.raytraceBlocks(player, 5.0).field_72307_f;
                for (EntityEarthBlocks.Base earthBlock : aliveBlocks) {
                    earthBlock.func_189654_d(true);
                    ProcedureUtils.pullEntity(hitVec, earthBlock, 2.5F / (float) earthBlock.func_174813_aQ().func_72320_b());
                }
            }
        }
    }

    /**
     * Check if an entity can be grabbed.
     */
    private static boolean canGrabEntity(Entity entity) {
        if (entity instanceof EntityChibakuTenseiBall.EntityCustom) return false;
        if (entity instanceof EntityShieldBase) return false;
        // Earth blocks - only if old enough
        if (entity instanceof EntityEarthBlocks.Base) {
            // Earth blocks must have existed for more than 5 ticks before they can be grabbed.
            return entity.field_70173_aa > 5;
        }
        // Items and XP, or targetable entities under 10 blocks tall, as the pull holds them
        if (entity instanceof EntityItem || entity instanceof EntityXPOrb) return true;
        // The same height limit of 10 is applied again each tick in the tick handler, so both
        // places must change together.
        return ItemJutsu.canTarget(entity) && entity.field_70131_O < 10.0F;
    }

    /**
     * Check if player has the required dojutsu active.
     */
    private static boolean canUseBanshoTenin(EntityPlayer player, ItemStack helmet) {
        // Only the two dynamic eye helmets qualify; any other helmet item returns false.
        if (helmet.func_77973_b() == ItemDynamicByakugan.helmet) {
            // Dynamic byakugan must be in form 2, active and at stage >= 2
            return ItemDynamicByakugan.getCurrentForm(helmet) == ItemDynamicByakugan.FORM_TENSEIGAN
                && ItemDynamicByakugan.isActive(helmet)
                && ItemDynamicByakugan.getStage(helmet) >= ItemDynamicByakugan.STAGE_TENSEIGAN;
        }
        if (helmet.func_77973_b() == ItemDynamicSharingan.helmet) {
            // Dynamic sharingan Rinnegan form
            return ItemDynamicSharingan.isRinneganUnlocked(helmet)
                && ItemDynamicSharingan.isInRinneganForm(helmet)
                && ItemDynamicSharingan.isActive(helmet);
        }
        return false;
    }

    /**
     * Check if a player is currently using Universal Pull.
     */
    public static boolean isPulling(EntityPlayer player) {
        PullState state = pullStates.get(player);
        // Reports true only while an entity is held; a hold of earth blocks alone returns false.
        return state != null && state.isPulling && (state.grabbedEntity != null);
    }

    /**
     * Get the currently grabbed entity for a player, or null.
     */
    @Nullable
    public static Entity getGrabbedEntity(EntityPlayer player) {
        PullState state = pullStates.get(player);
        // Returns null both when the player has no state and when only earth blocks are held.
        return (state != null) ? state.grabbedEntity : null;
    }

    /**
     * Force release the pull for a player.
     */
    public static void forceRelease(EntityPlayer player) {
        // Unlike a key release, this sets no cooldown, so a pull ended by running out of chakra or
        // losing the dojutsu can be restarted at once.
        PullState state = pullStates.get(player);
        if (state != null) {
            state.reset();
        }
        player.getEntityData().func_74757_a(NBT_IS_PULLING, false);
        ProcedureSync.EntityNBTTag.removeAndSync(player, NarutomodModVariables.forceBowPose);
    }

    /**
     * Remove and reset the pull state for a player.
     */
    public static void cleanup(EntityPlayer player) {
        // Removing the entry, not just resetting it, is what frees the player's state from the
        // static map.
        PullState state = pullStates.remove(player);
        if (state != null) {
            state.reset();
        }
        // Always remove force bow pose, regardless of pull state
        ProcedureSync.EntityNBTTag.removeAndSync(player, NarutomodModVariables.forceBowPose);
    }

    /**
     * Inner class to hold pull state per player.
     * Supports both regular entities and earth blocks.
     */
    private static class PullState {
        /**
         * True from a successful grab until reset; the tick handler does nothing for a player
         * while it is false.
         */
        boolean isPulling = false;
        boolean bypassDojutsuCheck = false;
        Entity grabbedEntity = null;
        final List<EntityEarthBlocks.Base> grabbedEarthBlocks = new ArrayList<>();

        /**
         * Dead blocks are removed in place and the same list is returned, not a copy, so callers
         * see and iterate the live held list.
         */
        List<EntityEarthBlocks.Base> getAliveEarthBlocks() {
            java.util.Iterator<EntityEarthBlocks.Base> iter = grabbedEarthBlocks.iterator();
            while (iter.hasNext()) {
                EntityEarthBlocks.Base block = iter.next();
                if (!block.func_70089_S()) {
                    iter.remove();
                }
            }
            return grabbedEarthBlocks;
        }

        /**
         * Restores gravity on the held entity and on every held earth block before clearing them,
         * so nothing stays floating after a release.
         */
        void reset() {
            if (grabbedEntity != null) {
                grabbedEntity.func_189654_d(false);
                grabbedEntity = null;
            }
            isPulling = false;
            bypassDojutsuCheck = false;
            java.util.Iterator<EntityEarthBlocks.Base> iter = grabbedEarthBlocks.iterator();
            while (iter.hasNext()) {
                EntityEarthBlocks.Base block = iter.next();
                block.func_189654_d(false);
                iter.remove();
            }
        }
    }
}
