package com.velralio.shinobiaddon.handler;

import com.velralio.shinobiaddon.config.KetsuryuganAbilityConfig;
import com.velralio.shinobiaddon.handler.ketsuryugan.BloodDragonJutsuHandler;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicKetsuryugan;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.narutomod.Chakra;

/**
 * Manages the Blood Dragon ability charge state.
 *
 * ── How it works ─────────────────────────────────────────────────────────────
 *
 *  KEY PRESSED  → onKeyPressed(player)
 *      Sets ShinobiDragonHeld in the player's entity NBT and resets the tick count.
 *      Does NOT spawn the entity.
 *
 *  EVERY SERVER TICK while held → onServerTick(PlayerTickEvent)
 *      While ShinobiDragonHeld == true and an active Ketsuryugan (stage >= 1) is worn:
 *          - increments the held tick count
 *          - computes power as (ticksHeld / powerupDelay) * maxCount, capped at maxCount
 *          - passes the power to BloodDragonJutsuHandler.createJutsu()
 *      Otherwise the held state is cleared and the jutsu is deactivated.
 *
 *  KEY RELEASED → onKeyReleased(player)
 *      Reads accumulated held ticks, computes power level, drains chakra,
 *      clears held state. If there is not enough chakra the jutsu is deactivated.
 */
public class BloodDragonChargeHandler {

    private static final String KEY_HELD  = "ShinobiDragonHeld";
    private static final String KEY_TICKS = "ShinobiDragonHeldTicks";

    // ── Key press ─────────────────────────────────────────────────────────────

    /**
     * Called on key press.
     * Marks the player as holding — does NOT spawn anything.
     */
    public static void onKeyPressed(EntityPlayerMP player) {
        NBTTagCompound data = player.getEntityData();
        // A repeated press while already holding keeps the accumulated tick count instead of
        // restarting the charge.
        if (data.func_74767_n(KEY_HELD)) return;  // already held, no-op
        data.func_74757_a(KEY_HELD, true);
        data.func_74768_a(KEY_TICKS, 0);
    }

    // ── Key release ───────────────────────────────────────────────────────────

    /**
     * Called on key release.
     * Reads last tick count (set by onServerTick), drains chakra.
     */
    public static void onKeyReleased(EntityPlayerMP player) {
        NBTTagCompound data = player.getEntityData();
        if (!data.func_74767_n(KEY_HELD)) return;

        // The held flag is cleared before any early return, so the tick handler stops driving the
        // dragon on every release path.
        data.func_74757_a(KEY_HELD, false);
        int ticks = data.func_74762_e(KEY_TICKS);
        data.func_74768_a(KEY_TICKS, 0);

        // A release with no server tick since the press costs nothing.
        if (ticks <= 0) return;

        // Only emptiness is checked here, not the Ketsuryugan type; the tick handler already
        // cancels the hold when the helmet changes.
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        if (helmet.func_190926_b()) return;

        // Same formula as the tick handler. With delay 40 and maxCount 10, 20 ticks give 0.5 * 10
        // = 5, and 40 or more ticks cap at 10. A delay of 0 makes the float quotient infinite,
        // which is capped at maxCount.
        float power = Math.min(
                KetsuryuganAbilityConfig.bloodDragon_maxCount,
                (ticks / (float) KetsuryuganAbilityConfig.bloodDragon_powerupDelay)
                        * KetsuryuganAbilityConfig.bloodDragon_maxCount);
        if (power <= 0) return;

        Chakra.Pathway chakra = Chakra.pathway(player);
        // The whole charge is paid once on release and scales linearly: cost 50 at power 5 is 250.
        double cost = (double) KetsuryuganAbilityConfig.bloodDragon_chakraCost * power;

        // If chakra is short, nothing is consumed and the dragon built during the hold is torn
        // down.
        if (chakra.getAmount() < cost) {
            // Close the jutsu to cleanup
            BloodDragonJutsuHandler handler = new BloodDragonJutsuHandler();
            handler.deactivate(player);

            player.func_146105_b(
                    new TextComponentString(TextFormatting.RED + "Not enough chakra for Blood Dragon!"), true);
        } else {
            chakra.consume(cost);
        }
    }

    // ── Server tick — drives the live dragon ──────────────────────────────────

    @SubscribeEvent
    public void onServerTick(TickEvent.PlayerTickEvent event) {
        // START only, so the counter rises once per tick instead of twice.
        if (event.phase != TickEvent.Phase.START) return;
        if (!(event.player instanceof EntityPlayerMP)) return;
        EntityPlayerMP player = (EntityPlayerMP) event.player;

        NBTTagCompound data = player.getEntityData();
        if (!data.func_74767_n(KEY_HELD)) return;

        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        if (helmet.func_190926_b()
                || helmet.func_77973_b() != ItemDynamicKetsuryugan.helmet
                || !ItemDynamicKetsuryugan.isActive(helmet)
                || ItemDynamicKetsuryugan.getStage(helmet) < ItemDynamicKetsuryugan.STAGE_AWAKENED) {
            // Player became inactive mid-hold — cancel everything, clear state.
            data.func_74757_a(KEY_HELD, false);
            // Zeroing the count makes the next press start from no charge.
            data.func_74768_a(KEY_TICKS, 0);
            new BloodDragonJutsuHandler().deactivate(player);
            return;
        }

        // Increment tick counter.
        int ticks = data.func_74762_e(KEY_TICKS) + 1;
        // Stored so onKeyReleased prices the total held duration.
        data.func_74768_a(KEY_TICKS, ticks);

        // Compute power from total held ticks.
        float power = Math.min(
                KetsuryuganAbilityConfig.bloodDragon_maxCount,
                (ticks / (float) KetsuryuganAbilityConfig.bloodDragon_powerupDelay)
                        * KetsuryuganAbilityConfig.bloodDragon_maxCount);

        // Call createJutsu every tick while held so the dragon scales with the charge.
        new BloodDragonJutsuHandler().createJutsu(helmet, player, power);
    }
}
