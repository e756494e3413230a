/*
 * Lets a player wearing an active Sharingan helmet lock onto one living entity, keeping the lock
 * as tags in the player's persistent entity data. The server owns the lock. A client key press
 * only sends request flags, which the end-of-tick player handler consumes, and being attacked can
 * lock onto the attacker directly. Each server tick checks the lock, counts down its remaining
 * ticks, can turn the player toward the target, and sends the count to the client now and then. On
 * the client, the same tick handler makes the target glow and turns the view while auto-track is
 * on; a middle click flips auto-track.
 */
package com.velralio.shinobiaddon.handler.dojutsuabilites;

import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.keybind.ShinobiAddonKeys;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.client.event.MouseEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.InputEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.item.ItemJutsu;
import net.narutomod.procedure.ProcedureOnLivingUpdate;
import net.narutomod.procedure.ProcedureSync;
import net.narutomod.procedure.ProcedureUtils;

@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class SharinganLockOnHandler {
    // NBT tag keys
    private static final String TARGET_ID      = "lockon_targetId";
    /**
     * Decremented once per server tick while a lock holds; a value of zero or less releases the
     * lock on the next check.
     */
    private static final String TICKS_REMAINING = "lockon_ticksRemaining";
    private static final String AUTO_TRACK     = "lockon_autoTrack";
    /**
     * An absent tag counts as enabled; see isSystemEnabled.
     */
    private static final String SYSTEM_ENABLED = "lockon_enabled";

    /**
     * Used for every lock made here, whether it comes from the key, a find request or an attack.
     */
    private static final int LOCK_DURATION = 400;   // 20 seconds
    /**
     * Compared against squared distances so no square root is taken; a target 33 blocks away gives
     * 1089, which is over 1024, so it is skipped or released.
     */
    private static final double MAX_RANGE_SQ = 32.0 * 32.0;  // 32 blocks squared

    // =========================================================
    //  HELPERS
    // =========================================================

    private static ItemStack getSharinganHelmet(EntityLivingBase entity) {
        // A null entity yields the empty stack, so callers treat it like having no helmet.
        if (entity == null) return ItemStack.field_190927_a;
        try {
            // Players are checked through the dojutsu slot helper and other entities through their
            // head armor slot.
            ItemStack hat = entity instanceof EntityPlayer
                ? DojutsuSlotHelper.getActiveDojutsuHelmet((EntityPlayer) entity)
                : entity.func_184582_a(EntityEquipmentSlot.HEAD);
            // Only the dynamic Sharingan helmet item counts; any other headgear falls through to
            // the empty stack.
            if (!hat.func_190926_b() && hat.func_77973_b() == ShinobiAddonItems.DYNAMIC_SHARINGAN.helmet)
                return hat;
        } catch (Exception e) {
            // Any exception from the lookup is logged and then treated as no helmet, so the event
            // handlers that call this carry on.
            System.err.println("[SharinganLockOn] Error checking Sharingan: " + e.getMessage());
        }
        return ItemStack.field_190927_a;
    }

    private static boolean isWearingSharingan(EntityLivingBase entity) {
        return !getSharinganHelmet(entity).func_190926_b();
    }

    /**
     * Wearing the helmet is not enough: the item must report itself active and its effective form
     * must differ from the deactivated form.
     */
    private static boolean isSharinganOn(EntityLivingBase entity) {
        ItemStack hat = getSharinganHelmet(entity);
        if (hat.func_190926_b()) return false;
        return ItemDynamicSharingan.isActive(hat)
            && ItemDynamicSharingan.getEffectiveForm(hat) != ItemDynamicSharingan.FORM_DEACTIVATED;
    }

    /**
     * Removes the three lock tags locally without sending anything; the tick handler uses it on
     * the client, where unlockTarget returns at once.
     */
    private static void clearLockTags(EntityLivingBase entity) {
        entity.getEntityData().func_82580_o(TARGET_ID);
        entity.getEntityData().func_82580_o(TICKS_REMAINING);
        entity.getEntityData().func_82580_o(AUTO_TRACK);
    }

    // =========================================================
    //  CUSTOM GENJUTSU CHECK
    // =========================================================

    public static boolean isUnderCustomGenjutsu(EntityLivingBase target) {
        // Any one of eight boolean tags counts; missing tags read as false, so an entity with none
        // of them is not under genjutsu. Such entities are left out of searches and auto-lock.
        NBTTagCompound d = target.getEntityData();
        return d.func_74767_n("tsukuyomi_trapped")
            || d.func_74767_n("kuroyume_genjutsu")
            || d.func_74767_n("izanami_trapped")
            || d.func_74767_n("bishamonten_genjutsu")
            || d.func_74767_n("kotoamatsukami_controlled")
            || d.func_74767_n("kotoamatsukami_active")
            || d.func_74767_n("custom_genjutsu_active")
            || d.func_74767_n("genjutsu_paralyzed");
    }

    // =========================================================
    //  LOCK-ON STATE QUERIES
    // =========================================================

    public static boolean isSystemEnabled(EntityPlayer player) {
        // A player who never toggled has no tag and so has the system on; only an explicitly
        // stored false turns it off.
        return !player.getEntityData().func_74764_b(SYSTEM_ENABLED)
            || player.getEntityData().func_74767_n(SYSTEM_ENABLED);
    }

    public static boolean hasTarget(EntityLivingBase entity) {
        // Only the presence of the target id marks a lock; the tick count plays no part here.
        return entity.getEntityData().func_74764_b(TARGET_ID);
    }

    @Nullable
    public static EntityLivingBase getTarget(EntityLivingBase entity) {
        if (!hasTarget(entity)) return null;
        // The stored id is looked up again in the locker's world on each call, so a despawned or
        // non-living entity yields null, which the server tick treats as a lost lock.
        Entity e = entity.field_70170_p.func_73045_a(entity.getEntityData().func_74762_e(TARGET_ID));
        return e instanceof EntityLivingBase ? (EntityLivingBase) e : null;
    }

    private static int getTicksRemaining(EntityLivingBase entity) {
        return entity.getEntityData().func_74762_e(TICKS_REMAINING);
    }

    // =========================================================
    //  LOCK / UNLOCK  (server-authoritative)
    // =========================================================

    public static void lockTarget(EntityLivingBase locker, EntityLivingBase target, int ticks) {
        // Only the server writes locks; calls on the client or with a null target do nothing.
        if (locker.field_70170_p.field_72995_K || target == null) return;

        locker.getEntityData().func_74768_a(TARGET_ID, target.func_145782_y());
        locker.getEntityData().func_74768_a(TICKS_REMAINING, ticks);

        // Non-player lockers keep the tags on the server only.
        if (locker instanceof EntityPlayerMP) {
            ProcedureSync.EntityNBTTag.sendToSelf((EntityPlayerMP) locker, TARGET_ID, target.func_145782_y());
            ProcedureSync.EntityNBTTag.sendToSelf((EntityPlayerMP) locker, TICKS_REMAINING, ticks);
        }
    }

    public static void unlockTarget(EntityLivingBase locker) {
        if (locker.field_70170_p.field_72995_K) return;

        locker.getEntityData().func_82580_o(TARGET_ID);
        locker.getEntityData().func_82580_o(TICKS_REMAINING);
        locker.getEntityData().func_82580_o(AUTO_TRACK);

        // Only the target and auto-track removals are sent; on the client, hasTarget looks only at
        // the target id.
        if (locker instanceof EntityPlayerMP) {
            ProcedureSync.EntityNBTTag.sendToSelf((EntityPlayerMP) locker, TARGET_ID);
            ProcedureSync.EntityNBTTag.sendToSelf((EntityPlayerMP) locker, AUTO_TRACK);
        }
    }

    // =========================================================
    //  SERVER-SIDE LOCK-ON ACTIONS
    // =========================================================

    public static void handleServerSideToggle(EntityPlayerMP player) {
        // Releases an existing lock, or else needs an active Sharingan and locks onto the search
        // result, reporting each outcome in the action bar.
        if (player.field_70170_p.field_72995_K) return;
        if (hasTarget(player)) {
            unlockTarget(player);
            player.func_146105_b(new TextComponentString(TextFormatting.YELLOW + "Lock-On released"), true);
        } else {
            if (!isSharinganOn(player)) {
                player.func_146105_b(new TextComponentString(TextFormatting.RED + "Activate your Sharingan first!"), true);
                return;
            }
            EntityLivingBase found = findNearestTarget(player);
            if (found != null) {
                lockTarget(player, found, LOCK_DURATION);
                player.func_146105_b(new TextComponentString(TextFormatting.AQUA + "Locked onto: " + found.func_70005_c_()), true);
            } else {
                player.func_146105_b(new TextComponentString(TextFormatting.GRAY + "No target found in range"), true);
            }
        }
    }

    /**
     * Find the valid living entity in front of the player that is closest to the crosshair.
     * Uses ItemJutsu.canTarget to filter out untargetable entities.
     */
    @Nullable
    static EntityLivingBase findNearestTarget(EntityPlayer player) {
        // The box reaches 32 blocks out on every axis, a cube; the squared-distance test in the
        // filter trims it to a 32-block sphere.
        AxisAlignedBB box = player.func_174813_aQ().func_186662_g(32.0D);

        // A candidate must be alive, accepted by ItemJutsu.canTarget, free of the genjutsu tags,
        // in range and in front of the player.
        List<EntityLivingBase> candidates = player.field_70170_p.func_175647_a(
            EntityLivingBase.class, box,
            e -> e != null
                && e != player
                && e.func_70089_S()
                && ItemJutsu.canTarget(e)
                && !isUnderCustomGenjutsu(e)
                && player.func_70068_e(e) <= MAX_RANGE_SQ
                && isInFront(player, e)
        );

        // Pick target closest to crosshair
        return candidates.stream()
            .min(Comparator.comparingDouble(e -> crosshairAngle(player, e)))
            .orElse(null);
    }

    private static boolean isInFront(EntityPlayer player, EntityLivingBase target) {
        Vec3d look = player.func_70040_Z();
        Vec3d toTarget = target.func_174824_e(1.0F)
            .func_178788_d(player.func_174824_e(1.0F)).func_72432_b();
        // The dot product of the look vector and the normalized eye-to-eye direction is positive
        // only within 90 degrees of the view; a target exactly at 90 degrees or behind is left
        // out.
        return look.func_72430_b(toTarget) > 0.0D;
    }

    private static double crosshairAngle(EntityPlayer player, EntityLivingBase target) {
        Vec3d look = player.func_70040_Z();
        Vec3d toTarget = target.func_174824_e(1.0F)
            .func_178788_d(player.func_174824_e(1.0F)).func_72432_b();
        // The clamp keeps rounding from pushing the dot product past the range of acos, which
        // would return NaN and spoil the min comparison. The result is in radians, from 0 to pi.
        return Math.acos(Math.max(-1.0, Math.min(1.0, look.func_72430_b(toTarget))));
    }

    // =========================================================
    //  CLIENT INPUT  — LOCK-ON KEY
    // =========================================================

    @SideOnly(Side.CLIENT)
    private static void handleToggle(EntityPlayer player) {
        // onKeyInput calls this only while the system is disabled, so from the key it always turns
        // the system on; the value is stored locally and sent to the server.
        boolean newState = !isSystemEnabled(player);
        player.getEntityData().func_74757_a(SYSTEM_ENABLED, newState);
        ProcedureSync.EntityNBTTag.sendToServer(player, SYSTEM_ENABLED, newState);
        TextFormatting color = newState ? TextFormatting.GREEN : TextFormatting.RED;
        player.func_146105_b(new TextComponentString(
            color + "Sharingan Lock-On: " + (newState ? "ENABLED" : "DISABLED")), true);
    }

    @SideOnly(Side.CLIENT)
    @SubscribeEvent
    public static void onKeyInput(InputEvent.KeyInputEvent event) {
        EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
        // Requires the helmet, a press on the lock-on key and an active Sharingan. After that, a
        // press either enables the system, asks the server to release or asks it to find a target;
        // onPlayerTick consumes those requests.
        if (player == null || !isWearingSharingan(player)) return;

        if (!ShinobiAddonKeys.KeyHandler.SHARINGAN_LOCKON.func_151468_f()) return;

        if (!isSharinganOn(player)) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "Activate your Sharingan first!"), true);
            return;
        }
        if (!isSystemEnabled(player)) {
            handleToggle(player);
            return;
        }
        if (hasTarget(player)) {
            ProcedureSync.EntityNBTTag.sendToServer(player, "lockon_releaseRequest", true);
            // Clearing the id here makes hasTarget false at once, so the client glow and
            // auto-track stop before the server's unlock sends the same removal.
            player.getEntityData().func_82580_o(TARGET_ID);  // optimistic client update
            player.func_146105_b(new TextComponentString(TextFormatting.YELLOW + "Lock-On released"), true);
        } else {
            // Only a request: the search runs on the server's next end-of-tick for this player,
            // which sends its own result message.
            ProcedureSync.EntityNBTTag.sendToServer(player, "lockon_findRequest", true);
            player.func_146105_b(new TextComponentString(TextFormatting.AQUA + "Searching for target..."), true);
        }
    }

    // =========================================================
    //  CLIENT MOUSE — MIDDLE BUTTON → AUTO-TRACK TOGGLE
    // =========================================================

    @SideOnly(Side.CLIENT)
    @SubscribeEvent
    public static void onMouse(MouseEvent event) {
        EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
        if (player == null || !isWearingSharingan(player)) return;
        if (event.getButton() != 2 || !event.isButtonstate()) return;   // 2 = middle, press only

        if (!isSharinganOn(player)) return;
        // Auto-track can only be flipped while a lock exists; otherwise the click does nothing
        // here.
        if (!isSystemEnabled(player) || !hasTarget(player)) return;

        // The flag is set locally for the client's turning and sent so that the server tick also
        // rotates the player.
        boolean newTrack = !player.getEntityData().func_74767_n(AUTO_TRACK);
        player.getEntityData().func_74757_a(AUTO_TRACK, newTrack);
        ProcedureSync.EntityNBTTag.sendToServer(player, AUTO_TRACK, newTrack);
        TextFormatting color = newTrack ? TextFormatting.GREEN : TextFormatting.YELLOW;
        player.func_146105_b(new TextComponentString(
            color + "Auto-Tracking: " + (newTrack ? "ON" : "OFF")), true);
    }

    // =========================================================
    //  AUTO-LOCK ON ATTACKER
    // =========================================================

    @SubscribeEvent
    public static void onAttacked(LivingAttackEvent event) {
        // Sources for which this flag is set are ignored before anything else is checked.
        if (event.getSource().func_76363_c()) return;

        EntityLivingBase victim   = event.getEntityLiving();
        Entity           attacker = event.getSource().func_76346_g();

        // Only a server-side player victim wearing the helmet, hit by a living attacker, can
        // auto-lock.
        if (victim.field_70170_p.field_72995_K)                        return;
        if (!(victim   instanceof EntityPlayer))                       return;
        if (!(attacker instanceof EntityLivingBase))                   return;
        if (!isWearingSharingan(victim))                               return;

        EntityPlayer player = (EntityPlayer) victim;
        if (!isSystemEnabled(player))                                  return;
        // An existing lock is never replaced by a new attacker.
        if (hasTarget(player))                                         return;
        if (!isSharinganOn(player))                                    return;

        EntityLivingBase attackerLiving = (EntityLivingBase) attacker;
        if (!attackerLiving.func_70089_S())                            return;
        // A living attacker under genjutsu is refused with a message rather than skipped silently.
        if (isUnderCustomGenjutsu(attackerLiving)) {
            player.func_146105_b(new TextComponentString(TextFormatting.GRAY + "Cannot lock onto target under genjutsu"), true);
            return;
        }

        lockTarget(player, attackerLiving, LOCK_DURATION);
        player.func_146105_b(new TextComponentString(
            TextFormatting.RED + "Locked onto: " + attackerLiving.func_70005_c_()), true);
    }

    // =========================================================
    //  PLAYER TICK — VALIDITY + AUTO-TRACK + RELEASE / FINDREQUEST
    // =========================================================

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick after the player update on both sides; the world's client flag splits
        // the work below.
        if( event.phase != TickEvent.Phase.END) return ;
        EntityPlayer player = event.player;

        // If Sharingan not active, clear any active lock
        if (!isSharinganOn(player)) {
            // Switching the Sharingan off or taking it off drops the lock: the client clears its
            // tags locally, because unlockTarget ignores client calls, and the server unlocks and
            // sends the change.
            if (hasTarget(player)) {
                if (player.field_70170_p.field_72995_K) clearLockTags(player);
                else unlockTarget(player);
            }
            return;
        }

        // Server-side: handle release / findRequest flags + countdown
        if (!player.field_70170_p.field_72995_K) {
            // These flags arrive from the client through sync; each is removed before it is acted
            // on, so a request runs once.
            if (player.getEntityData().func_74767_n("lockon_releaseRequest")) {
                player.getEntityData().func_82580_o("lockon_releaseRequest");
                unlockTarget(player);
            }

            if (player.getEntityData().func_74767_n("lockon_findRequest")) {
                player.getEntityData().func_82580_o("lockon_findRequest");
                // The flag may have been sent before the system or Sharingan state changed, so
                // both are checked again here.
                if (isSystemEnabled(player) && isSharinganOn(player)) {
                    EntityLivingBase found = findNearestTarget(player);
                    if (found != null) {
                        lockTarget(player, found, LOCK_DURATION);
                        player.func_146105_b(new TextComponentString(
                            TextFormatting.AQUA + "Locked onto: " + found.func_70005_c_()), true);
                    } else {
                        player.func_146105_b(new TextComponentString(TextFormatting.GRAY + "No target found"), true);
                    }
                }
            }

            if (!hasTarget(player)) return;

            // Validity check + countdown
            int ticks = getTicksRemaining(player);
            EntityLivingBase target = getTarget(player);
            // lockTarget stores 400; each passing tick decrements after this check, so the tick
            // that reads 0 releases the lock. A missing or dead target, or one beyond 32 blocks,
            // releases it sooner.
            if (ticks <= 0 || target == null || !target.func_70089_S()
                    || player.func_70068_e(target) > MAX_RANGE_SQ) {
                unlockTarget(player);
                player.func_146105_b(new TextComponentString(TextFormatting.GRAY + "Lock-On lost"), true);
                return;
            }

            // Auto-track: face the target's eyes
            if (player.getEntityData().func_74767_n(AUTO_TRACK)) {
                Vec3d vec = target.func_174824_e(1.0F).func_178788_d(player.func_174824_e(1.0F));
                // The server snaps yaw and pitch straight to the target's eye position.
                player.field_70177_z = ProcedureUtils.getYawFromVec(vec);
                player.field_70125_A = ProcedureUtils.getPitchFromVec(vec);
            }

            // Decrement remaining ticks; push to client every 20 ticks
            int newTicks = ticks - 1;
            player.getEntityData().func_74768_a(TICKS_REMAINING, newTicks);
            // Sends happen at 380, 360 and so on down to 0, after the 400 sent by lockTarget, so
            // the client's count can lag by up to 19 ticks.
            if (newTicks % 20 == 0 && player instanceof EntityPlayerMP) {
                ProcedureSync.EntityNBTTag.sendToSelf((EntityPlayerMP) player, TICKS_REMAINING, newTicks);
            }

        } else {
            // Client-side: apply glow effect to locked target
            if (!hasTarget(player)) return;
            EntityLivingBase target = getTarget(player);
            if (target == null) return;

            // The 3-tick glow is renewed on every client tick, so it fades a few ticks after the
            // lock is cleared.
            ProcedureOnLivingUpdate.setGlowingFor(target, 3);  // reset glowing each client tick

            // Client-side auto-track toward the target
            if (player.getEntityData().func_74767_n(AUTO_TRACK)) {
                Vec3d vec = target.func_174824_e(1.0F).func_178788_d(player.func_174824_e(1.0F));
                float targetYaw   = ProcedureUtils.getYawFromVec(vec);
                float targetPitch = ProcedureUtils.getPitchFromVec(vec);
                // With 1.0 the whole difference is applied each tick, so the view lands on the
                // target at once; a value below 1 would cover only that fraction per tick.
                float speed       = 1.0F;

                // The wrap into the range of -180 to 180 makes the turn go the short way: from yaw
                // 170 toward -170, the raw difference of -340 becomes 20, a 20-degree turn instead
                // of 340.
                float dyaw = targetYaw - player.field_70177_z;
                while (dyaw >  180f) dyaw -= 360f;
                while (dyaw < -180f) dyaw += 360f;
                player.field_70177_z   += dyaw * speed;
                player.field_70125_A += (targetPitch - player.field_70125_A) * speed;
            }
        }
    }

}
