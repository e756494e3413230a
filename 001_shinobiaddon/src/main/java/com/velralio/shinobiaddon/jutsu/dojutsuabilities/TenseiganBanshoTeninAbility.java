/*
 * Runs a hold-to-pull ability: a key press either grabs the entity under the crosshair or, while
 * sneaking at a block, dislodges an earth-block entity, and releasing the key ends the pull and
 * starts a cooldown. handleKeyPress and the Forge tick handler share per-player state through a
 * static map keyed by the player object. On each server player tick, the handler charges chakra,
 * re-checks the dojutsu unless the pull started with the bypass flag, and moves held targets
 * toward points on the player's line of sight. registerTickHandler must run once before any pull
 * moves anything; forceRelease and cleanup clear a player's state.
 */
package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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
 * Universal Pull ability for Tenseigan (Banshou Tenin).
 * <p>
 * Grabs entities, items, earth blocks, and other targets within range.
 */
public class TenseiganBanshoTeninAbility {

    private static final String ABILITY_NAME = "Universal Pull";
    private static final String NBT_COOLDOWN = "tenseigan_bansho_tenin_cooldown";
    private static final String NBT_IS_PULLING = "tenseigan_bansho_tenin_active";

    /**
     * Charged on every tick of an active pull, so 20 ticks cost 10 chakra; it is also the minimum
     * amount needed to start a pull, which itself costs nothing.
     */
    private static final double CHAKRA_PER_TICK = 0.5;
    /**
     * Charged once, up front, for each earth block dislodged.
     */
    private static final double EARTH_BLOCK_CHAKRA = 25.0;
    /**
     * Ray length used to find what the player is looking at when a pull starts.
     */
    private static final double MAX_RANGE = 50.0;
    /**
     * At 20 ticks per second this is 10 seconds; it is written only when a key release ends an
     * active pull.
     */
    private static final int COOLDOWN_TICKS = 200;

    // Per-player state: active pull target + earth block entities
    private static final Map<EntityPlayer, PullState> pullStates = new HashMap<>();

    // Tick handler registered flag
    private static boolean tickHandlerRegistered = false;

    /**
     * Register the tick handler with Forge. Call this once during mod init.
     */
    public static void registerTickHandler() {
        // Without this guard, each extra call would register another handler, so pulls would move
        // targets and drain chakra once per registered instance every tick.
        if (!tickHandlerRegistered) {
            MinecraftForge.EVENT_BUS.register(new TickHandler());
            tickHandlerRegistered = true;
        }
    }

    /**
     * Main tick handler - manages pulling physics for all active players.
     * The dojutsu check is skipped when the pull was started with the bypass flag.
     */
    public static class TickHandler {
        @SubscribeEvent
        public void onPlayerTick(TickEvent.PlayerTickEvent event) {
            // Player ticks fire in two phases; acting only on END runs the logic once per tick.
            if (event.phase != TickEvent.Phase.END) return;
            if (event.player.field_70170_p.field_72995_K) return;

            EntityPlayer player = event.player;
            PullState state = pullStates.get(player);

            if (state == null || !state.isPulling) return;

            // A pull stays alive while it holds a grabbed entity, a live earth block, or both.
            boolean hasHardReason = state.grabbedEntity != null;
            // Check for alive earth blocks
            List<EntityEarthBlocks.Base> aliveBlocks = state.getAliveEarthBlocks();
            boolean hasEarthReason = !aliveBlocks.isEmpty();

            // Once nothing is held, the pull ends without a cooldown, because the cooldown is
            // written only on key release.
            if (!hasHardReason && !hasEarthReason) {
                forceRelease(player);
                return;
            }

            // Check if player can still use this ability (skipped when bypassed)
            if (!state.bypassDojutsuCheck) {
                ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
                if (!canUseBanshoTenin(player, helmet)) {
                    forceRelease(player);
                    return;
                }
            }

            // Consume chakra
            Chakra.Pathway cp = Chakra.pathway(player);
            // Running out of chakra mid-pull shows the warning and drops every held target.
            if (!cp.consume(CHAKRA_PER_TICK)) {
                cp.warningDisplay();
                forceRelease(player);
                return;
            }

            // Sync forceBowPose while pulling
            ProcedureSync.EntityNBTTag.setAndSync(player, NarutomodModVariables.forceBowPose, true);

            // Handle hard grabbed entity
            if (hasHardReason) {
                Entity grabbed = state.grabbedEntity;

                // A dead entity gets its flag cleared and is forgotten; if no earth blocks remain,
                // the next tick ends the pull.
                if (!grabbed.func_70089_S()) {
                    grabbed.func_189654_d(false);
                    state.grabbedEntity = null;
                } else if (grabbed instanceof EntityItem || grabbed instanceof EntityXPOrb) {
                    // Items/XP: teleport directly to player
                    grabbed.func_70107_b(player.field_70165_t, player.field_70163_u, player.field_70161_v);
                } else if (grabbed instanceof EntityEarthBlocks.Base) {
                    // Earth blocks: pull toward the point the player is looking at
                    Vec3d holdPos = ProcedureUtils.raytraceBlocks(player, 5.0D).field_72307_f;
                    grabbed.func_189654_d(true);
                    // Speed shrinks as the bounding-box measure grows: a measure of 5 gives 2.5 /
                    // 5 = 0.5, so larger blocks travel more slowly.
                    float speed = 2.5f / (float) grabbed.func_174813_aQ().func_72320_b();
                    ProcedureUtils.pullEntity(holdPos, grabbed, speed);
                } else if (ItemJutsu.canTarget(grabbed) && grabbed.field_70131_O < 10.0f) {
                    // Mobs: hold in front of the player's crosshair
                    Vec3d holdPos = ProcedureUtils.raytraceBlocks(player, 3.0D).field_72307_f;
                    // Adds 0.08 each tick, and the entity is then placed so its middle sits on the
                    // point 3 blocks along the view ray, by subtracting half its height.
                    grabbed.field_70181_x += 0.08D;
                    grabbed.func_70634_a(holdPos.field_72450_a,
                            holdPos.field_72448_b - grabbed.field_70131_O / 2.0f,
                            holdPos.field_72449_c);
                } else {
                    // Reached when the entity can no longer be targeted or has grown to height 10
                    // or more; it is let go just as a dead one is.
                    grabbed.func_189654_d(false);
                    state.grabbedEntity = null;
                }
            }

            // Handle earth blocks
            if (hasEarthReason) {
                // One hold point 5 blocks along the view ray is shared by every earth block, so
                // they gather at the same spot.
                Vec3d holdPos = ProcedureUtils.raytraceBlocks(player, 5.0D).field_72307_f;
                for (EntityEarthBlocks.Base earthBlock : aliveBlocks) {
                    earthBlock.func_189654_d(true);
                    float speed = 2.5f / (float) earthBlock.func_174813_aQ().func_72320_b();
                    ProcedureUtils.pullEntity(holdPos, earthBlock, speed);
                }
            }
        }
    }

    /**
     * Handle key press - dual mode:
     * - Sneaking + look at solid block = grab earth block
     * - Look at entity/target = pull to follow crosshair
     * The dojutsu check is skipped when bypassDojutsuCheck is set.
     */
    public static void handleKeyPress(EntityPlayer player, boolean isPressed, boolean bypassDojutsuCheck) {
        if (player == null || player.field_70170_p == null) return;
        if (player.field_70170_p.field_72995_K) return;

        World world = player.field_70170_p;
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        NBTTagCompound playerNbt = player.getEntityData();
        long currentTick = world.func_82737_E();

        // Check cooldown
        long cooldownEnd = playerNbt.func_74763_f(NBT_COOLDOWN);
        // The cooldown check comes before the state lookup, so during a cooldown nothing starts; a
        // release needs no handling then, because the cooldown is only set once a pull has already
        // been reset.
        if (currentTick < cooldownEnd) {
            if (isPressed) {
                // Integer division truncates: 199 ticks left shows 9s.
                int remaining = (int) ((cooldownEnd - currentTick) / 20);
                player.func_146105_b(new TextComponentString(TextFormatting.YELLOW + ABILITY_NAME + " on cooldown: " + remaining + "s"), true);
            }
            return;
        }

        PullState state = pullStates.get(player);
        // State is created lazily on the first key event and kept until cleanup removes it.
        if (state == null) {
            state = new PullState();
            pullStates.put(player, state);
        }

        if (isPressed) {
            // Pressing again during an active pull does nothing; only a release changes it.
            if (!state.isPulling) {
                // Skip Dojutsu check when bypassed
                if (!bypassDojutsuCheck && !canUseBanshoTenin(player, helmet)) return;
                Chakra.Pathway cp = Chakra.pathway(player);
                // Only checks that one tick's cost is available; the tick handler does the actual
                // charging.
                if (cp.getAmount() < CHAKRA_PER_TICK) { cp.warningDisplay(); return; }

                // An entity hit takes priority; the earth-block branch runs only when no grabbable
                // entity is targeted.
                RayTraceResult rayTrace = ProcedureUtils.objectEntityLookingAt(player, MAX_RANGE);

                // Check for entity target first
                if (rayTrace != null && rayTrace.field_72308_g != null && canGrabEntity(rayTrace.field_72308_g)) {
                    state.grabbedEntity = rayTrace.field_72308_g;
                    state.isPulling = true;
                    // Stored so the tick handler skips its helmet check for this pull.
                    state.bypassDojutsuCheck = bypassDojutsuCheck;
                    playerNbt.func_74757_a(NBT_IS_PULLING, true);
                    SoundEvent sound = SoundEvent.field_187505_a.func_82594_a(
                            new net.minecraft.util.ResourceLocation("narutomod:banshotenin"));
                    // The sound lookup returns null when the sound is not registered, so playback
                    // is skipped.
                    if (sound != null) {
                        world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v, sound,
                                SoundCategory.PLAYERS, 5, 1);
                    }
                }
                // If sneaking and looking at solid block: grab earth block
                else if (player.func_70093_af() && rayTrace != null && rayTrace.field_72313_a == RayTraceResult.Type.BLOCK) {
                    Chakra.Pathway pathway = Chakra.pathway(player);
                    // The 25 chakra is spent before dislodging; if dislodgeBlocks returns null, no
                    // pull starts and the chakra stays spent.
                    if (pathway.consume(EARTH_BLOCK_CHAKRA)) {
                        SoundEvent rockSound = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:rocks"));
                        if (rockSound != null) {
                            world.func_184133_a(null, rayTrace.func_178782_a(), rockSound,
                                    SoundCategory.NEUTRAL, 5, 0.5F);
                        }
                        EntityEarthBlocks.Base earthBlock =
                                ProcedureGravityPower.dislodgeBlocks(world, rayTrace.func_178782_a(), 5);
                        if (earthBlock != null) {
                            // Initial velocity is 0.2 along the hit face's direction vector; a
                            // face vector of (0, 1, 0) gives (0, 0.2, 0).
                            earthBlock.field_70159_w = 0.2 * rayTrace.field_178784_b.func_176730_m().func_177958_n();
                            earthBlock.field_70181_x = 0.2 * rayTrace.field_178784_b.func_176730_m().func_177956_o();
                            earthBlock.field_70179_y = 0.2 * rayTrace.field_178784_b.func_176730_m().func_177952_p();
                            earthBlock.func_189654_d(true);
                            // Added to the list the tick handler steers; grabbedEntity stays null
                            // for this kind of pull.
                            state.grabbedEarthBlocks.add(earthBlock);
                            state.isPulling = true;
                            state.bypassDojutsuCheck = bypassDojutsuCheck;
                            playerNbt.func_74757_a(NBT_IS_PULLING, true);
                        }
                    } else {
                        pathway.warningDisplay();
                    }
                }
            }
        } else {
            // Release
            if (state.isPulling) {
                // The cooldown is set only if a pull was active; a release with no pull still
                // clears the flags and pose.
                playerNbt.func_74772_a(NBT_COOLDOWN, currentTick + COOLDOWN_TICKS);
                player.func_146105_b(new TextComponentString(TextFormatting.GRAY + "Released pull"), true);
            }
            state.reset();
            playerNbt.func_74757_a(NBT_IS_PULLING, false);
            ProcedureSync.EntityNBTTag.removeAndSync(player, NarutomodModVariables.forceBowPose);
        }
    }

    /**
     * Overload for normal helmet wearers (bypass check = false).
     */
    public static void handleKeyPress(EntityPlayer player, boolean isPressed) {
        // Always runs the helmet check, because it passes false.
        handleKeyPress(player, isPressed, false);
    }

    /**
     * Check if an entity can be grabbed.
     */
    private static boolean canGrabEntity(Entity entity) {
        // Chibaku Tensei balls and shields can never be grabbed.
        if (entity instanceof EntityChibakuTenseiBall.EntityCustom) return false;
        if (entity instanceof net.narutomod.entity.EntityShieldBase) return false;
        if (entity instanceof EntityEarthBlocks.Base) {
            // Earth blocks qualify only after more than 5 ticks of existence, so a block cannot be
            // grabbed on its first ticks.
            return entity.field_70173_aa > 5;
        }
        if (entity instanceof EntityItem || entity instanceof EntityXPOrb) return true;
        // Mobs must be targetable and shorter than 10, the same rule the tick handler uses to keep
        // holding them.
        return ItemJutsu.canTarget(entity) && entity.field_70131_O < 10.0F;
    }

    /**
     * Check if player can use Banshou Tenin.
     */
    private static boolean canUseBanshoTenin(EntityPlayer player, ItemStack helmet) {
        // Byakugan helmets need form 2, the active state and stage 2 or higher.
        if (helmet.func_77973_b() == ItemDynamicByakugan.helmet) {
            return ItemDynamicByakugan.getCurrentForm(helmet) == 2
                    && ItemDynamicByakugan.isActive(helmet)
                    && ItemDynamicByakugan.getStage(helmet) >= 2;
        }
        // Sharingan helmets need the Rinnegan unlocked, Rinnegan form selected and the active
        // state.
        if (helmet.func_77973_b() == com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan.helmet) {
            return com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan.isRinneganUnlocked(helmet)
                    && com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan.isInRinneganForm(helmet)
                    && com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan.isActive(helmet);
        }
        // Any other helmet, including an empty stack, fails.
        return false;
    }

    /**
     * Check if player is currently pulling something.
     */
    public static boolean isPulling(EntityPlayer player) {
        PullState state = pullStates.get(player);
        // Reports false for a pull that holds only earth blocks, even while isPulling is set.
        return state != null && state.isPulling && state.grabbedEntity != null;
    }

    /**
     * Get the currently grabbed entity for a player.
     */
    @Nullable
    public static Entity getGrabbedEntity(EntityPlayer player) {
        PullState state = pullStates.get(player);
        return state != null ? state.grabbedEntity : null;
    }

    /**
     * Force release all pulls for a player.
     */
    public static void forceRelease(EntityPlayer player) {
        PullState state = pullStates.get(player);
        if (state != null) state.reset();
        // Unlike a key release, this never writes a cooldown.
        player.getEntityData().func_74757_a(NBT_IS_PULLING, false);
        ProcedureSync.EntityNBTTag.removeAndSync(player, NarutomodModVariables.forceBowPose);
    }

    /**
     * Release and drop the stored state for a player.
     */
    public static void cleanup(EntityPlayer player) {
        // Removing the entry drops the map's reference to the player object; unlike forceRelease,
        // the NBT pulling flag is not cleared.
        PullState state = pullStates.remove(player);
        if (state != null) state.reset();
        ProcedureSync.EntityNBTTag.removeAndSync(player, NarutomodModVariables.forceBowPose);
    }

    /**
     * Per-player pull state.
     */
    private static class PullState {
        boolean isPulling = false;
        boolean bypassDojutsuCheck = false;
        Entity grabbedEntity = null;
        /**
         * Final so the same list can be pruned in place and returned to callers.
         */
        final List<EntityEarthBlocks.Base> grabbedEarthBlocks = new ArrayList<>();

        List<EntityEarthBlocks.Base> getAliveEarthBlocks() {
            Iterator<EntityEarthBlocks.Base> iter = grabbedEarthBlocks.iterator();
            while (iter.hasNext()) {
                EntityEarthBlocks.Base block = iter.next();
                if (!block.func_70089_S()) {
                    iter.remove();
                }
            }
            // Returns the stored list itself, not a copy, so callers see later removals.
            return grabbedEarthBlocks;
        }

        void reset() {
            // The grabbed entity's flag is turned back off before the reference is dropped, so a
            // released target does not keep the held setting.
            if (grabbedEntity != null) {
                grabbedEntity.func_189654_d(false);
                grabbedEntity = null;
            }
            isPulling = false;
            bypassDojutsuCheck = false;
            // The iterator lets each block's flag be reset while the list is emptied in a single
            // pass.
            Iterator<EntityEarthBlocks.Base> iter = grabbedEarthBlocks.iterator();
            while (iter.hasNext()) {
                EntityEarthBlocks.Base block = iter.next();
                block.func_189654_d(false);
                iter.remove();
            }
        }
    }
}
