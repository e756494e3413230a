/*
 * Client-side key binding, default key N, that sends a PacketRequestPlayerData through
 * JutsuPacketHandler. Presses are dropped while mc.field_71462_r is non-null, and nothing is sent
 * before register() has assigned the binding or while mc.field_71439_g is null.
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

@Mod.EventBusSubscriber(modid = "dynamicdojutsu", value = Side.CLIENT)
public class KeybindNinjaInfoCard {

    @SideOnly(Side.CLIENT)
    private static KeyBinding ninjaInfoCardKey;

    @SideOnly(Side.CLIENT)
    public static void register() {
        ninjaInfoCardKey = new KeyBinding(
                "key.dynamicdojutsu.ninja_info_card",
                Keyboard.KEY_N,
                "key.dynamicdojutsu.category"
        );
        ClientRegistry.registerKeyBinding(ninjaInfoCardKey);
    }

    @SubscribeEvent
    @SideOnly(Side.CLIENT)
    public static void onKeyInput(InputEvent.KeyInputEvent event) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71462_r != null) return;

        if (ninjaInfoCardKey != null && ninjaInfoCardKey.func_151468_f()) {
            if (mc.field_71439_g == null) return;
            // The packet is built from mc.field_71439_g.func_110124_au(), so each request is tied
            // to the local player object rather than to any other entity.
            JutsuPacketHandler.INSTANCE.sendToServer(
                    new PacketRequestPlayerData(mc.field_71439_g.func_110124_au())
            );
        }
    }
}
