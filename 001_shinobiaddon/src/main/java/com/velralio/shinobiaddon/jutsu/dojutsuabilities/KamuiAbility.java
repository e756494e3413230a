/*
 * Drives a hold-to-phase ability on the side where the world's field_72995_K flag is false.
 * handleKeyPress records whether the key is down in a static UUID map and in the player's entity
 * data, and tickKamui reads that each tick to decide whether the player stays intangible. While
 * the key is held and the player has an active Mangekyo helmet and no blindness, each tick spends
 * chakra, refreshes short untargetable and invulnerable windows and turns on no-clip, until a tick
 * limit or low chakra ends it. An end, by limit or by release, stores a cooldown end tick and, for
 * non-Eternal eyes, applies eye strain. The timer, cooldown, intangible flag and key flag all live
 * under the same entity-data keys that every method reads and writes.
 */
package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.config.MSAbilityConfig;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EMSAbilityRegistry;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EyeStrainHandler;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.narutomod.Chakra;
import net.narutomod.procedure.ProcedureOnLivingUpdate;
import net.narutomod.procedure.ProcedureUtils;
import net.narutomod.procedure.ProcedureWhenPlayerAttcked;

/**
 * Kamui ability for the Mangekyo Sharingan
 * - Temporary intangibility while the key is held
 * - Eternal Mangekyo uses its own chakra cost, duration and cooldown and causes no eye strain
 */
public class KamuiAbility {
    
    private static final String NBT_KEY_HELD = "kamui_key_held";
    private static final String NBT_INTANGIBLE = "kamui_intangible";
    private static final String NBT_INTANGIBLE_CD = "kamui_intangible_cd";
    private static final String NBT_TIMER = "kamui_timer";
    
    /**
     * Static and keyed by UUID, so it is shared by all players; tickKamui prefers it and falls
     * back to the NBT_KEY_HELD copy only when the player has no entry here, and only cancelAll
     * removes entries.
     */
    private static final Map<UUID, Boolean> keyHeldState = new HashMap<>();
    
    /**
     * Handle key press (fired on key down or up)
     */
    public static void handleKeyPress(EntityPlayer player, boolean isPressed) {
        // Returns early on a missing player or world, or when field_72995_K is set, so state only
        // changes on the other side.
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) {
            return;
        }
        
        // Both copies are updated before dispatch, so the next tickKamui sees the new state
        // whichever one it reads.
        keyHeldState.put(player.func_110124_au(), isPressed);
        player.getEntityData().func_74757_a(NBT_KEY_HELD, isPressed);
        
        if (isPressed) {
            handlePressStart(player);
        } else {
            handleRelease(player);
        }
    }
    
    /**
     * Per-tick handler - manages intangibility based on key state
     */
    public static void tickKamui(EntityPlayer player) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) {
            return;
        }
        
        Boolean held = keyHeldState.get(player.func_110124_au());
        if (held == null) {
            held = player.getEntityData().func_74767_n(NBT_KEY_HELD);
        }
        
        // A released key only clears intangibility; the stored timer and cooldown are left as they
        // are.
        if (!held) {
            // Key not held - ensure not intangible
            if (player.getEntityData().func_74767_n(NBT_INTANGIBLE)) {
                cancelIntangibility(player);
            }
            return;
        }
        
        // Check for blindness
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        // Blindness also clears the held flag, so after recovering the player must press the key
        // again before phasing resumes.
        if (EyeStrainHandler.isBlinded(helmet)) {
            cancelAll(player);
            return;
        }
        
        // Missing access drops intangibility but keeps the held flag, so phasing resumes on a
        // later tick if access returns while the key is still down.
        if (!hasKamuiAccess(player, helmet)) {
            if (player.getEntityData().func_74767_n(NBT_INTANGIBLE)) {
                cancelIntangibility(player);
            }
            return;
        }
        
        World world = player.field_70170_p;
        ItemStack stack = helmet;
        boolean isEMS = ItemDynamicSharingan.hasEternalMangekyo(stack);
        double timer = player.getEntityData().func_74769_h(NBT_TIMER);
        // The timer is stored as -1 after an end or release, so the first tick of a new hold
        // counts as 0; with a limit of 100, ticks 0 through 100 phase and tick 101 ends it.
        timer++;
        
        double chakra = Chakra.pathway(player).getAmount();
        
        // Check for intangibility
        if (world.func_82737_E() > player.getEntityData().func_74763_f(NBT_INTANGIBLE_CD)) {
            double chakraCost = isEMS ? MSAbilityConfig.kamui_emsIntangibleChakraPerTick : MSAbilityConfig.kamui_intangibleChakraPerTick;
            // Only one of the two flags can be true, chosen by isEMS; each needs the timer within
            // its own limit and chakra strictly above the per-tick cost, unless
            // player.field_71075_bZ.field_75098_d is set.
            boolean emsIntangible = isEMS && timer <= MSAbilityConfig.kamui_emsMaxIntangibleTicks 
                    && (player.field_71075_bZ.field_75098_d || chakra > chakraCost);
            boolean intangible = !isEMS && timer <= MSAbilityConfig.kamui_maxIntangibleTicks 
                    && (player.field_71075_bZ.field_75098_d || chakra > chakraCost);
            boolean canBeIntangible = emsIntangible || intangible;
            
            if (canBeIntangible) {
                ProcedureUtils.purgeHarmfulEffects(player);
                // The untargetable (3) and invulnerable (2) windows last only a few ticks and are
                // renewed on every phasing tick, so they run out shortly after phasing stops.
                ProcedureOnLivingUpdate.setUntargetable(player, 3);
                player.field_70143_R = 0.0F;
                if (!player.field_71075_bZ.field_75098_d) {
                    Chakra.pathway(player).consume(chakraCost);
                }
                ProcedureWhenPlayerAttcked.setInvulnerable(player, 2);
            }
            
            // These flags and no-clip are rewritten on every off-cooldown tick: phasing values
            // while canBeIntangible holds, restored values otherwise.
            player.field_71075_bZ.field_75099_e = !canBeIntangible;
            player.field_71075_bZ.field_75100_b = canBeIntangible;
            player.func_71016_p();
            
            ProcedureOnLivingUpdate.setNoClip(player, canBeIntangible);
            player.getEntityData().func_74757_a(NBT_INTANGIBLE, canBeIntangible);
            
            // Hitting the tick limit or running short of chakra ends phasing here with the same
            // cooldown and strain as a release, and the -1 makes the next hold start fresh.
            if (!canBeIntangible) {
                applyIntangibilityEnd(player, timer, isEMS, stack, world);
                timer = -1;
            }
        } else {
            // Ticks are turned into whole seconds by truncating division, so 59 ticks left shows
            // 2s; the timer is held at -1 so no count carries over the cooldown.
            long remaining = (player.getEntityData().func_74763_f(NBT_INTANGIBLE_CD) - world.func_82737_E()) / 20;
            timer = -1;
            player.func_146105_b(new TextComponentString(
                    TextFormatting.YELLOW + "Kamui Intangibility on cooldown: " + remaining + "s"), true);
        }
        
        player.getEntityData().func_74780_a(NBT_TIMER, timer);
    }
    
    /**
     * Key pressed - checks access and blindness
     */
    private static void handlePressStart(EntityPlayer player) {
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        
        if (!hasKamuiAccess(player, helmet)) {
            return;
        }
        
        if (EyeStrainHandler.isBlinded(helmet)) {
            return;
        }
        
    }
    
    /**
     * Key released - end intangibility and reset the timer
     */
    private static void handleRelease(EntityPlayer player) {
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        // The helmet worn at release decides between the Eternal and normal cooldown and strain.
        boolean isEMS = ItemDynamicSharingan.hasEternalMangekyo(helmet);
        double timer = player.getEntityData().func_74769_h(NBT_TIMER);
        
        // Cooldown and strain apply only if the player was phasing, so a release during cooldown
        // or after a limit-triggered end costs nothing more.
        if (player.getEntityData().func_74767_n(NBT_INTANGIBLE)) {
            applyIntangibilityEnd(player, timer, isEMS, helmet, player.field_70170_p);
            cancelIntangibility(player);
        }
        
        player.getEntityData().func_74780_a(NBT_TIMER, -1);
    }
    
    /**
     * Apply cooldown and eye strain when intangibility ends
     */
    private static void applyIntangibilityEnd(EntityPlayer player, double timer, boolean isEMS, 
            ItemStack stack, World world) {
        // Added to the current world time to give the absolute tick that tickKamui compares
        // against.
        long cd = isEMS ? (long) MSAbilityConfig.kamui_emsIntangibleCooldown : MSAbilityConfig.kamui_intangibleCooldown;
        player.getEntityData().func_74772_a(NBT_INTANGIBLE_CD, world.func_82737_E() + cd);
        
        if (!isEMS && !player.field_71075_bZ.field_75098_d) {
            EyeStrainHandler.applyStrain(player, stack, MSAbilityConfig.kamui_eyeStrain, "Kamui Intangibility");
        }
    }
    
    /**
     * Cancel intangibility state
     */
    private static void cancelIntangibility(EntityPlayer player) {
        // Restores the same values tickKamui writes when phasing is not allowed, leaving timer and
        // cooldown untouched.
        ProcedureOnLivingUpdate.setNoClip(player, false);
        player.getEntityData().func_74757_a(NBT_INTANGIBLE, false);
        player.field_71075_bZ.field_75099_e = true;
        player.field_71075_bZ.field_75100_b = false;
        player.func_71016_p();
    }
    
    /**
     * Check if player has Kamui access
     */
    public static boolean hasKamuiAccess(EntityPlayer player, ItemStack helmet) {
        // Expects a non-null helmet; an empty stack or a different item is rejected before the
        // Mangekyo level and active checks.
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicSharingan.helmet) {
            return false;
        }
        
        if (!ItemDynamicSharingan.isMangekyoLevel(helmet)) {
            return false;
        }
        
        if (!ItemDynamicSharingan.isActive(helmet)) {
            return false;
        }
        
        // Check EMS ability unlock
        try {
            // If the registry lookup throws, access falls back to a case-insensitive match of the
            // Mangekyo type against "obito".
            return EMSAbilityRegistry.hasAbilityAccess(helmet, "kamui");
        } catch (Exception e) {
            return "obito".equalsIgnoreCase(ItemDynamicSharingan.getMangekyoType(helmet));
        }
    }
    
    /**
     * Check if player is currently in intangible state
     */
    public static boolean isIntangible(EntityPlayer player) {
        return player.getEntityData().func_74767_n(NBT_INTANGIBLE);
    }
    
    /**
     * Cancel all Kamui effects
     */
    public static void cancelAll(EntityPlayer player) {
        // Clearing both the map entry and the NBT copy makes tickKamui treat the key as released
        // until the next press.
        keyHeldState.remove(player.func_110124_au());
        player.getEntityData().func_74757_a(NBT_KEY_HELD, false);
        
        if (player.getEntityData().func_74767_n(NBT_INTANGIBLE)) {
            cancelIntangibility(player);
        }
        
        player.getEntityData().func_74780_a(NBT_TIMER, -1);
    }
    
    /**
     * Reset state
     */
    public static void cleanup(EntityPlayer player) {
        cancelAll(player);
    }
}
