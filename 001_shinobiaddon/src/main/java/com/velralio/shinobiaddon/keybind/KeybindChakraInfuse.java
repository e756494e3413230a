/*
 * Client key binding that sends a chakra-infusion request to the server. register creates and
 * registers the key, and the static handler, found through the event bus annotation, sends a
 * PacketChakraInfuse through JutsuPacketHandler when func_151468_f reports true. Until register
 * runs, infuseKey is null and presses are ignored.
 */
package com.velralio.shinobiaddon.keybind;

import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.PacketChakraInfuse;

import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.KeyBinding;
import net.minecraftforge.fml.client.registry.ClientRegistry;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.InputEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import org.lwjgl.input.Keyboard;

@Mod.EventBusSubscriber(modid = "shinobiaddon", value = Side.CLIENT)
public class KeybindChakraInfuse {
    @SideOnly(Side.CLIENT)
    private static KeyBinding infuseKey;

    @SideOnly(Side.CLIENT)
    public static void register() {
        // The default key is I. The name and category strings are translation keys.
        infuseKey = new KeyBinding("key.shinobiaddon.chakra_infuse", Keyboard.KEY_I, "key.shinobiaddon.category");
        ClientRegistry.registerKeyBinding(infuseKey);
    }

    @SubscribeEvent
    @SideOnly(Side.CLIENT)
    public static void onKeyInput(InputEvent.KeyInputEvent event) {
        Minecraft mc = Minecraft.func_71410_x();
        // Key input is ignored while field_71462_r is non-null.
        if (mc.field_71462_r != null) {
            return;
        }

        if (infuseKey != null && infuseKey.func_151468_f()) {
            // field_71439_g is checked only after the key reports true.
            if (mc.field_71439_g == null) return;
            
            // The packet is built with no arguments, so nothing about the player is sent from this
            // side.
            JutsuPacketHandler.INSTANCE.sendToServer(
                    new PacketChakraInfuse()
            );
        }
    }
}
