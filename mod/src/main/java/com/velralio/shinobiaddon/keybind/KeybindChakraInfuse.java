/*
 * Client-side key binding, default key I, that sends a PacketChakraInfuse to the server through
 * JutsuPacketHandler each time the binding reports a press. register() must run before input
 * arrives; until then infuseKey is null and onKeyInput does nothing.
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

/**
 * Registers the chakra infuse keybind (default: I) and sends a packet
 * to the server when pressed.
 */
@Mod.EventBusSubscriber(modid = "dynamicdojutsu", value = Side.CLIENT)
public class KeybindChakraInfuse {

    @SideOnly(Side.CLIENT)
    private static KeyBinding infuseKey;

    @SideOnly(Side.CLIENT)
    public static void register() {
        infuseKey = new KeyBinding(
                "key.dynamicdojutsu.chakra_infuse",
                Keyboard.KEY_I,
                "key.dynamicdojutsu.category"
        );
        ClientRegistry.registerKeyBinding(infuseKey);
    }

    @SubscribeEvent
    @SideOnly(Side.CLIENT)
    public static void onKeyInput(InputEvent.KeyInputEvent event) {
        Minecraft mc = Minecraft.func_71410_x();
        // Returning before the press check leaves infuseKey untouched while mc.field_71462_r is
        // non-null.
        if (mc.field_71462_r != null) return;

        if (infuseKey != null && infuseKey.func_151468_f()) {
            // The player check comes after the press check, so a press reported while
            // mc.field_71439_g is null sends nothing.
            if (mc.field_71439_g == null) return;
            JutsuPacketHandler.INSTANCE.sendToServer(new PacketChakraInfuse());
        }
    }
}
