/*
 * Opens the cosmetics screen from a key. register creates the binding with key code 0, registers
 * it with ClientRegistry, and puts a KeyHandler instance on the Forge event bus. The handler shows
 * a GuiCosmeticsScreen only when field_71439_g is set and field_71462_r is null.
 */
package com.velralio.shinobiaddon.keybind;

import com.velralio.shinobiaddon.gui.GuiCosmeticsScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.KeyBinding;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.client.registry.ClientRegistry;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.InputEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public class KeybindCosmetics {
    /**
     * register assigns this before it registers KeyHandler, which reads it without a null check.
     */
    public static KeyBinding KEY_COSMETICS;
    
    public static void register() {
        // Key code 0 is LWJGL's KEY_NONE, so the binding starts with no default key.
        KEY_COSMETICS = new KeyBinding("key.shinobiaddon.cosmetics", 0, "key.categories.shinobiaddon");
        ClientRegistry.registerKeyBinding(KEY_COSMETICS);

        // register should run once, because each call creates a new binding and adds another
        // handler.
        MinecraftForge.EVENT_BUS.register(new KeyHandler());
    }
    
    @SideOnly(Side.CLIENT)
    public static class KeyHandler {
        @SubscribeEvent
        public void onKeyInput(InputEvent.KeyInputEvent event) {
            if (KEY_COSMETICS.func_151468_f()) {
                Minecraft mc = Minecraft.func_71410_x();
                if (mc.field_71439_g != null && mc.field_71462_r == null) {
                    mc.func_147108_a(new GuiCosmeticsScreen());
                }
            }
        }
    }
}
