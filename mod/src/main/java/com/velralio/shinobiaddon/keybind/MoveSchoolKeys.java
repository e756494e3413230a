/*
 * Turns presses of five combat keys into move-slot activation requests sent to the server.
 * register creates and registers the bindings and then puts one KeyHandler instance on the Forge
 * event bus. The per-key flags therefore live in that instance, and the bindings are always set by
 * the time the tick handler runs. At the end of each client tick, with field_71462_r null and a
 * player present, each key's state is compared with its flag. A packet goes out only on the tick a
 * key goes from up to down, and each school's keys are read only while its TaijutsuConfig switch
 * is on.
 */
package com.velralio.shinobiaddon.keybind;

import com.velralio.shinobiaddon.config.TaijutsuConfig;
import com.velralio.shinobiaddon.moveset.MoveSchool;
import com.velralio.shinobiaddon.network.packets.MoveSlotActivationPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.client.registry.ClientRegistry;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import org.lwjgl.input.Keyboard;

public class MoveSchoolKeys {

    public static class KeyHandler {
        // Combat Move School Keys (Taijutsu, Kenjutsu, Genjutsu)
        // All default to unbound (0) — use Minecraft controls screen to assign

        private static KeyBinding COMBAT_SLOT_1; // Taijutsu Slot 1
        private static KeyBinding COMBAT_SLOT_2; // Taijutsu Slot 2
        private static KeyBinding COMBAT_SLOT_3; // Kenjutsu Slot 1
        private static KeyBinding COMBAT_SLOT_4; // Kenjutsu Slot 2
        private static KeyBinding COMBAT_SLOT_5; // Genjutsu Slot 1

        /**
         * Last seen state of each key, one per slot, compared on the next tick to detect a new
         * press.
         */
        private boolean combatSlot1WasPressed = false;
        private boolean combatSlot2WasPressed = false;
        private boolean combatSlot3WasPressed = false;
        private boolean combatSlot4WasPressed = false;
        private boolean combatSlot5WasPressed = false;

        /**
         * Call once: each call builds new bindings and adds another handler to the event bus, and
         * every registered handler sends its own packet per press.
         */
        public static void register() {
            COMBAT_SLOT_1 = new KeyBinding("key.dynamicdojutsu.combat_slot1", Keyboard.KEY_NONE, "key.dynamicdojutsu.category");
            COMBAT_SLOT_2 = new KeyBinding("key.dynamicdojutsu.combat_slot2", Keyboard.KEY_NONE, "key.dynamicdojutsu.category");
            COMBAT_SLOT_3 = new KeyBinding("key.dynamicdojutsu.combat_slot3", Keyboard.KEY_NONE, "key.dynamicdojutsu.category");
            COMBAT_SLOT_4 = new KeyBinding("key.dynamicdojutsu.combat_slot4", Keyboard.KEY_NONE, "key.dynamicdojutsu.category");
            COMBAT_SLOT_5 = new KeyBinding("key.dynamicdojutsu.combat_slot5", Keyboard.KEY_NONE, "key.dynamicdojutsu.category");

            ClientRegistry.registerKeyBinding(COMBAT_SLOT_1);
            ClientRegistry.registerKeyBinding(COMBAT_SLOT_2);
            ClientRegistry.registerKeyBinding(COMBAT_SLOT_3);
            ClientRegistry.registerKeyBinding(COMBAT_SLOT_4);
            ClientRegistry.registerKeyBinding(COMBAT_SLOT_5);

            MinecraftForge.EVENT_BUS.register(new KeyHandler());
        }

        @SubscribeEvent
        @SideOnly(Side.CLIENT)
        public void onClientTick(TickEvent.ClientTickEvent event) {
            // Forge fires client ticks in both START and END phases; keeping only END reads each
            // key once per tick.
            if (event.phase != TickEvent.Phase.END) return;

            if (Minecraft.func_71410_x().field_71462_r != null) return;

            EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
            if (player == null) return;

            // Handle Combat Move School keys (Taijutsu/Kenjutsu/Genjutsu)
            if (TaijutsuConfig.enableTaijutsuSystem) {
                // Taijutsu Slot 1
                boolean combatSlot1Pressed = COMBAT_SLOT_1.func_151470_d();
                // Sends only on the rising edge: a key held for 20 ticks sends one packet on the
                // first tick and none after, and releasing it sends nothing.
                if (combatSlot1Pressed && !combatSlot1WasPressed) {
                    MoveSlotActivationPacket.sendToServer(MoveSchool.TAIJUTSU, 1);
                }
                // Stored after the check so the next tick compares against this tick's state.
                combatSlot1WasPressed = combatSlot1Pressed;

                // Taijutsu Slot 2
                boolean combatSlot2Pressed = COMBAT_SLOT_2.func_151470_d();
                if (combatSlot2Pressed && !combatSlot2WasPressed) {
                    MoveSlotActivationPacket.sendToServer(MoveSchool.TAIJUTSU, 2);
                }
                combatSlot2WasPressed = combatSlot2Pressed;
            }

            // While a school's switch is off, its flags are not updated and keep their last value,
            // so a key held when the switch turns on is judged against that old value.
            if (TaijutsuConfig.enableKenjutsuSystem) {
                // Kenjutsu Slot 1
                boolean combatSlot3Pressed = COMBAT_SLOT_3.func_151470_d();
                if (combatSlot3Pressed && !combatSlot3WasPressed) {
                    MoveSlotActivationPacket.sendToServer(MoveSchool.KENJUTSU, 1);
                }
                combatSlot3WasPressed = combatSlot3Pressed;

                // Kenjutsu Slot 2
                boolean combatSlot4Pressed = COMBAT_SLOT_4.func_151470_d();
                if (combatSlot4Pressed && !combatSlot4WasPressed) {
                    MoveSlotActivationPacket.sendToServer(MoveSchool.KENJUTSU, 2);
                }
                combatSlot4WasPressed = combatSlot4Pressed;
            }

            if (TaijutsuConfig.enableGenjutsuSystem) {
                // Genjutsu Slot 1
                boolean combatSlot5Pressed = COMBAT_SLOT_5.func_151470_d();
                if (combatSlot5Pressed && !combatSlot5WasPressed) {
                    // Genjutsu has a single slot here, so it only ever sends slot 1.
                    MoveSlotActivationPacket.sendToServer(MoveSchool.GENJUTSU, 1);
                }
                combatSlot5WasPressed = combatSlot5Pressed;
            }
        }
    }
}
