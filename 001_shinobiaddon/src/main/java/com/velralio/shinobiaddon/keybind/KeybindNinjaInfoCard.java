/*
 * Client key binding that requests a player's data from the server. register creates the binding
 * on N, and the static handler, found by the event bus through the annotation, sends a
 * PacketRequestPlayerData carrying the local player's func_110124_au value. Presses are dropped
 * while field_71462_r is non-null, before register has run, or when field_71439_g is null.
 */
package com.velralio.shinobiaddon.keybind;

import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.PacketRequestPlayerData;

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
public class KeybindNinjaInfoCard {
    @SideOnly(Side.CLIENT)
    private static KeyBinding ninjaInfoCardKey;

    @SideOnly(Side.CLIENT)
    public static void register() {
        // Uses the same category key as the chakra infuse binding.
        ninjaInfoCardKey = new KeyBinding("key.shinobiaddon.ninja_info_card", Keyboard.KEY_N, "key.shinobiaddon.category");
        ClientRegistry.registerKeyBinding(ninjaInfoCardKey);
    }

    @SubscribeEvent
    @SideOnly(Side.CLIENT)
    public static void onKeyInput(InputEvent.KeyInputEvent event) {
        Minecraft mc = Minecraft.func_71410_x();
        // This check runs before the key is read.
        if (mc.field_71462_r != null) {
            return;
        }

        if (ninjaInfoCardKey != null && ninjaInfoCardKey.func_151468_f()) {
            if (mc.field_71439_g == null) return;
            
            // Only a request is sent here; nothing is displayed by this handler.
            JutsuPacketHandler.INSTANCE.sendToServer(
                    new PacketRequestPlayerData(mc.field_71439_g.func_110124_au())
            );
        }
    }
}
