/*
 * Polls three taijutsu key bindings at the end of each client tick and sends the server a taijutsu
 * activation packet carrying the key's number, 1 to 3, on the tick that key goes down. register
 * creates and registers the bindings and subscribes one handler instance, whose flags hold the
 * previous tick's state. Nothing is sent while a screen is open, before a player exists, or while
 * the config switch disables the system.
 */
package com.velralio.shinobiaddon.keybind;

import com.velralio.shinobiaddon.config.TaijutsuConfig;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.TaijutsuActivationPacket;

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

public class TaijutsuKeys {

    public static class KeyHandler {
        private static KeyBinding TAIJUTSU_1;
        private static KeyBinding TAIJUTSU_2;
        private static KeyBinding TAIJUTSU_3;

        private boolean taijutsu1WasPressed = false;
        private boolean taijutsu2WasPressed = false;
        private boolean taijutsu3WasPressed = false;

        public static void register() {
            // Parameters: KeyDescription, KeyCode, KeyCategory
            TAIJUTSU_1 = new KeyBinding(
                "key.shinobiaddon.taijutsu1",
                Keyboard.KEY_Z,  // Z key (44)
                "key.shinobiaddon.taijutsu"
            );

            // No default key: X is the default of the Sharingan toggle in ShinobiAddonKeys.
            TAIJUTSU_2 = new KeyBinding(
                "key.shinobiaddon.taijutsu2",
                Keyboard.KEY_NONE,
                "key.shinobiaddon.taijutsu"
            );

            TAIJUTSU_3 = new KeyBinding(
                "key.shinobiaddon.taijutsu3",
                Keyboard.KEY_B,  // B key (48)
                "key.shinobiaddon.taijutsu"
            );

            ClientRegistry.registerKeyBinding(TAIJUTSU_1);
            ClientRegistry.registerKeyBinding(TAIJUTSU_2);
            ClientRegistry.registerKeyBinding(TAIJUTSU_3);

            // This instance's flags are the only edge state, so subscribing a second instance
            // would send every press twice.
            MinecraftForge.EVENT_BUS.register(new KeyHandler());
        }

        @SubscribeEvent
        @SideOnly(Side.CLIENT)
        public void onClientTick(TickEvent.ClientTickEvent event) {
            if (event.phase != TickEvent.Phase.END) return;
            // While a screen is open the flags are left as they were, so a press made during it is
            // sent on the first tick after the screen closes.
            if (Minecraft.func_71410_x().field_71462_r != null) return;

            EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
            if (player == null) return;

            // Only process if taijutsu system is enabled
            if (!TaijutsuConfig.enableTaijutsuSystem) return;

            // Check Taijutsu 1 key
            boolean taijutsu1Pressed = TAIJUTSU_1.func_151470_d();
            // Sends only on the rising edge: holding Z sends packet 1 once, and it is sent again
            // only after a release and a new press.
            if (taijutsu1Pressed && !taijutsu1WasPressed) {
                JutsuPacketHandler.INSTANCE.sendToServer(new TaijutsuActivationPacket(1));
            }
            taijutsu1WasPressed = taijutsu1Pressed;

            // Check Taijutsu 2 key
            boolean taijutsu2Pressed = TAIJUTSU_2.func_151470_d();
            // TAIJUTSU_2 starts with no key, so it reads as not pressed and sends nothing until
            // the player binds a key in the controls menu.
            if (taijutsu2Pressed && !taijutsu2WasPressed) {
                JutsuPacketHandler.INSTANCE.sendToServer(new TaijutsuActivationPacket(2));
            }
            taijutsu2WasPressed = taijutsu2Pressed;

            // Check Taijutsu 3 key
            boolean taijutsu3Pressed = TAIJUTSU_3.func_151470_d();
            if (taijutsu3Pressed && !taijutsu3WasPressed) {
                JutsuPacketHandler.INSTANCE.sendToServer(new TaijutsuActivationPacket(3));
            }
            taijutsu3WasPressed = taijutsu3Pressed;
        }
    }

}
