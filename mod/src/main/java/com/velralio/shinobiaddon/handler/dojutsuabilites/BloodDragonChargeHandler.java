package com.velralio.shinobiaddon.handler.dojutsuabilites;

import com.velralio.shinobiaddon.config.KetsuryuganAbilityConfig;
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
 * Tracks sustained "ability held" state on the server and summons blood dragons
 * every tick while it is held, ramping up power over time.
 *
 * Keys used in EntityData:
 *   ShinobiDragonHeld      — boolean: is the key currently held?
 *   ShinobiDragonHeldTicks — int: how many ticks it has been held
 */
public class BloodDragonChargeHandler {

    private static final String KEY_HELD  = "ShinobiDragonHeld";
    private static final String KEY_TICKS = "ShinobiDragonHeldTicks";

    /**
     * Called when the ability key is pressed.
     */
    public static void onKeyPressed(EntityPlayerMP player) {
        NBTTagCompound data = player.getEntityData();
        if (!data.func_74767_n(KEY_HELD)) {
            data.func_74757_a(KEY_HELD, true);
            data.func_74768_a(KEY_TICKS, 0);
        }
    }

    /**
     * Called when the ability key is released.
     * Clears the held state, then charges chakra for the summoned dragons.
     */
    public static void onKeyReleased(EntityPlayerMP player) {
        NBTTagCompound data = player.getEntityData();
        if (!data.func_74767_n(KEY_HELD)) return; // guard against a release without a press

        data.func_74757_a(KEY_HELD, false);
        int ticks = data.func_74762_e(KEY_TICKS);
        data.func_74768_a(KEY_TICKS, 0);

        // A release with no counted ticks charges nothing.
        if (ticks <= 0) return;

        // Charge chakra for the dragons at the reached charge level.
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        if (helmet.func_190926_b()) return;

        float maxPower    = KetsuryuganAbilityConfig.bloodDragon_maxCount;
        float delay       = KetsuryuganAbilityConfig.bloodDragon_powerupDelay;
        // For example, with max 5 and delay 100, 40 ticks gives 2.0 and 200 ticks gives 5. A delay
        // of 0 divides to infinity, which min caps at max.
        float power       = Math.min(maxPower, (ticks / delay) * maxPower);

        if ((int) power < 1) return;

        // Dragon ids live in entity data, so a new handler instance sees the same dragons.
        BloodDragonJutsuHandler handler = new BloodDragonJutsuHandler();
        if (!handler.isActivated(player)) {
            player.func_146105_b(
                    new TextComponentString(TextFormatting.RED + "No valid positions to summon Blood Dragons!"),
                    true);
            return;
        }
        Chakra.Pathway chakra = Chakra.pathway(player);
        // Cost scales with the fractional power: a cost of 10 at power 2.5 is 25. When chakra is
        // short, all dragons are removed and nothing is consumed.
        double cost = (double) KetsuryuganAbilityConfig.bloodDragon_chakraCost * power;
        if (chakra.getAmount() < cost) {
            handler.deactivate(player);
            player.func_146105_b(new TextComponentString(TextFormatting.RED+"Not enough chakra for Blood Dragon!"),true);
        } else {
            chakra.consume(cost);
        }
    }

    /**
     * Ticks the charge while the key is held.
     */
    @SubscribeEvent
    public void onServerTick(net.minecraftforge.fml.common.gameevent.TickEvent.PlayerTickEvent event) {
        if (event.phase != net.minecraftforge.fml.common.gameevent.TickEvent.Phase.START) return;
        // Only the START phase for server players is handled.
        if (!(event.player instanceof EntityPlayerMP)) return;

        EntityPlayerMP player = (EntityPlayerMP) event.player;
        NBTTagCompound data = player.getEntityData();
        if (!data.func_74767_n(KEY_HELD)) return;

        // Verify the player still has the active helmet and stage >= 1.
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        // Any failed check stops the charge and removes the dragons, so a later press starts over.
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicKetsuryugan.helmet
                || !ItemDynamicKetsuryugan.isActive(helmet)
                || ItemDynamicKetsuryugan.getStage(helmet) < ItemDynamicKetsuryugan.STAGE_AWAKENED) {
            // Abort — cleanly stop so state isn't left dangling.
            data.func_74757_a(KEY_HELD, false);
            data.func_74768_a(KEY_TICKS, 0);
            new BloodDragonJutsuHandler().deactivate(player);
            return;
        }

        // The count increments before power is computed, so the first held tick uses ticks = 1.
        int ticks = data.func_74762_e(KEY_TICKS) + 1;
        data.func_74768_a(KEY_TICKS, ticks);

        float maxPower = KetsuryuganAbilityConfig.bloodDragon_maxCount;
        float delay    = KetsuryuganAbilityConfig.bloodDragon_powerupDelay;
        float power    = Math.min(maxPower, (ticks / delay) * maxPower);

        // Runs on every held tick; createJutsu spawns only when the whole power exceeds the stored
        // id count.
        new BloodDragonJutsuHandler().createJutsu(helmet, player, power);
    }
}
