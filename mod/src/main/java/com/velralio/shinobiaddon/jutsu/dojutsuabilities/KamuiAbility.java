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

/**
 * Kamui intangibility.
 *
 * Hold the key to become intangible: the player is made flying, untargetable and no-clip.
 * Drains chakra per tick; capped at MSAbilityConfig.kamui_maxIntangibleTicks. Applies a cooldown
 * and (non-EMS) eye strain on release or at max duration.
 */
public class KamuiAbility {

    // NBT keys on player persistent data
    private static final String NBT_KEY_HELD        = "kamui_key_held";
    private static final String NBT_INTANGIBLE      = "kamui_intangible";
    private static final String NBT_INTANGIBLE_CD   = "kamui_intangible_cd";  // world tick when cooldown expires
    private static final String NBT_TIMER           = "kamui_timer";         // held-key tick counter

    // Key held state for tick logic
    private static final Map<UUID, Boolean> keyHeldState = new HashMap<>();

    /**
     * Called when the Kamui key is pressed or released (server side only).
     * Intangibility lasts while the key is held.
     */
    public static void handleKeyPress(EntityPlayer player, boolean isPressed) {
        if (player == null || player.field_70170_p == null) return;
        if (player.field_70170_p.field_72995_K) return;

        // Always keep keyHeldState in sync
        keyHeldState.put(player.func_110124_au(), isPressed);
        // Mirrored into NBT so the tick handler can fall back to it when the map has no entry for
        // this player.
        player.getEntityData().func_74757_a(NBT_KEY_HELD, isPressed);

        if (isPressed) {
            handlePressStart(player);
        } else {
            handleRelease(player);
        }
    }

    /**
     * Called every tick from the tick handler. Handles intangibility duration and maintenance.
     */
    public static void tickKamui(EntityPlayer player) {
        if (player == null || player.field_70170_p == null) return;
        if (player.field_70170_p.field_72995_K) return;
        
        // Check key held state
        Boolean held = keyHeldState.get(player.func_110124_au());
        // No map entry: use the NBT mirror. An absent key reads as false, so any leftover
        // intangibility is ended.
        if (held == null) {
            held = player.getEntityData().func_74767_n(NBT_KEY_HELD);
        }
        
        if (!held) {
            // Key not held — cleanup intangibility if still active
            if (player.getEntityData().func_74767_n(NBT_INTANGIBLE)) {
                cancelIntangibility(player);
            }
            return;
        }

        // Key IS held — continue intangibility

        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        if (EyeStrainHandler.isBlinded(helmet)) {
            cancelAll(player);
            return;
        }

        if (!hasKamuiAccess(player, helmet)) {
            if (player.getEntityData().func_74767_n(NBT_INTANGIBLE)) {
                cancelIntangibility(player);
            }
            return;
        }

        World world = player.field_70170_p;
        boolean isEMS = ItemDynamicSharingan.hasEternalMangekyo(helmet);
        // Release and cancel store -1, so the first held tick after them counts as 0. With
        // maxTicks 100, ticks 0 to 100 pass, giving 101 intangible ticks before the cap ends it.
        double timer = player.getEntityData().func_74769_h(NBT_TIMER) + 1;
        double chakra = Chakra.pathway(player).getAmount();

        // Cooldown check — if on cooldown, skip intangibility and show message
        if (world.func_82737_E() <= player.getEntityData().func_74763_f(NBT_INTANGIBLE_CD)) {
            // Integer division by 20 ticks per second rounds down: 39 ticks left shows 1s, and
            // under 20 shows 0s.
            long remaining = (player.getEntityData().func_74763_f(NBT_INTANGIBLE_CD) - world.func_82737_E()) / 20;
            timer = -1;
            player.func_146105_b(new TextComponentString(
                    TextFormatting.YELLOW + "Kamui Intangibility on cooldown: " + remaining + "s"), true);
        }

        // Acquire intangibility
        else {
            double chakraCost = isEMS ? MSAbilityConfig.kamui_emsIntangibleChakraPerTick : MSAbilityConfig.kamui_intangibleChakraPerTick;
            int maxTicks = isEMS ? MSAbilityConfig.kamui_emsMaxIntangibleTicks : MSAbilityConfig.kamui_maxIntangibleTicks;

            // Intangible while under the duration cap and chakra suffices (creative always has enough)
            boolean canBeIntangible = (timer <= maxTicks) && (player.field_71075_bZ.field_75098_d || chakra > chakraCost);

            // Chakra must be strictly greater than the per-tick cost; an equal amount fails.
            if(canBeIntangible){
                // The purge, untargetability and fall reset are renewed on every intangible tick,
                // not applied once at the start.
                ProcedureUtils.purgeHarmfulEffects(player);
                ProcedureOnLivingUpdate.setUntargetable(player, 3);
                player.field_70143_R = 0.0F;

                if (!player.field_71075_bZ.field_75098_d) {
                    Chakra.pathway(player).consume(chakraCost);
                }
            }


            // Flags go to the client every held tick, including the tick on which intangibility
            // fails.
            player.field_71075_bZ.field_75101_c = !canBeIntangible && player.field_71075_bZ.field_75098_d;
            player.field_71075_bZ.field_75100_b = canBeIntangible;
            player.func_71016_p();

            ProcedureOnLivingUpdate.setNoClip(player, canBeIntangible);
            player.getEntityData().func_74757_a(NBT_INTANGIBLE, canBeIntangible);


            // If conditions failed (duration cap reached or insufficient chakra), end intangibility
            if (!canBeIntangible) {
                applyIntangibilityEnd(player, timer, isEMS, helmet, world);
                // -1 makes the count restart at 0 on the next held tick.
                timer = -1;
            }


        }

        player.getEntityData().func_74780_a(NBT_TIMER, timer);
    }

    /**
     * Called when the key is pressed — only checks access and blindness.
     */
    private static void handlePressStart(EntityPlayer player) {
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        if (!hasKamuiAccess(player, helmet)) return;
        if (EyeStrainHandler.isBlinded(helmet)) return;

    }

    /**
     * Called when the key is released.
     */
    private static void handleRelease(EntityPlayer player) {


        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        boolean isEMS = ItemDynamicSharingan.hasEternalMangekyo(helmet);
        double timer = player.getEntityData().func_74769_h(NBT_TIMER);

        // Cancel intangibility if it was active
        if (player.getEntityData().func_74767_n(NBT_INTANGIBLE)) {
            // The end is applied only if intangibility was still active. A release after the cap
            // or during cooldown therefore adds no second cooldown or strain. It runs before the
            // cancel because the cancel clears the flag.
            applyIntangibilityEnd(player, timer, isEMS, helmet, player.field_70170_p);
            cancelIntangibility(player);
        }

        player.getEntityData().func_74780_a(NBT_TIMER, -1);
    }


    /**
     * Apply the cooldown and eye strain when intangibility ends (by release or natural cap).
     */
    private static void applyIntangibilityEnd(EntityPlayer player, double timer, boolean isEMS, ItemStack helmet, World world) {
        long cd = isEMS
                ? MSAbilityConfig.kamui_emsIntangibleCooldown
                : MSAbilityConfig.kamui_intangibleCooldown;
        // Stored as an absolute world tick and compared against total world time by the tick
        // check.
        player.getEntityData().func_74772_a(NBT_INTANGIBLE_CD, world.func_82737_E() + cd);

        // Eye strain (non-EMS only)
        if (!isEMS && !player.field_71075_bZ.field_75098_d) {
            EyeStrainHandler.applyStrain(player, helmet, MSAbilityConfig.kamui_eyeStrain, "Kamui Intangibility");
        }
    }

    private static void cancelIntangibility(EntityPlayer player) {
        ProcedureOnLivingUpdate.setNoClip(player, false);
        player.getEntityData().func_74757_a(NBT_INTANGIBLE, false);

        // Re-sync vanilla ability flags
        player.field_71075_bZ.field_75101_c = player.field_71075_bZ.field_75098_d;
        player.field_71075_bZ.field_75100_b = false;
        player.func_71016_p();
    }

    // ─── Access Check ────────────────────────────────────────────────────────

    public static boolean hasKamuiAccess(EntityPlayer player, ItemStack helmet) {
        // Emptiness is checked first so the item comparison never runs on an empty stack.
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicSharingan.helmet) return false;
        if (!ItemDynamicSharingan.isMangekyoLevel(helmet)) return false;
        if (!ItemDynamicSharingan.isActive(helmet)) return false;
        try {
            return EMSAbilityRegistry.hasAbilityAccess(helmet, "kamui");
        } catch (Exception e) {
            // If registry is unavailable, grant Obito Mangekyo access
            return "obito".equalsIgnoreCase(ItemDynamicSharingan.getMangekyoType(helmet));
        }
    }


    public static boolean isIntangible(EntityPlayer player) {
        return player.getEntityData().func_74767_n(NBT_INTANGIBLE);
    }



    /**
     * Unlike a release, this ends intangibility with no cooldown and no eye strain. It clears both
     * key-held records and resets the timer.
     */
    public static void cancelAll(EntityPlayer player) {
        keyHeldState.remove(player.func_110124_au());
        player.getEntityData().func_74757_a(NBT_KEY_HELD, false);
        if (player.getEntityData().func_74767_n(NBT_INTANGIBLE)) {
            cancelIntangibility(player);
        }
        player.getEntityData().func_74780_a(NBT_TIMER, -1);
    }

    public static void cleanup(EntityPlayer player) {
        cancelAll(player);
    }
}
