/*
 * Key binding with no default key (KEY_NONE) that hands a new GuiCosmeticsScreen to
 * mc.func_147108_a when pressed. Unlike the annotated subscriber bindings, it registers its own
 * KeyHandler instance on the Forge event bus inside register(), so no handler exists until
 * register() runs.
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
import org.lwjgl.input.Keyboard;

/**
 * Keybind for opening the Cosmetics selection screen.
 * Default: No key bound.
 */
@SideOnly(Side.CLIENT)
public class KeybindCosmetics {

    public static KeyBinding KEY_COSMETICS;

    public static void register() {
        KEY_COSMETICS = new KeyBinding(
            "key.dynamicdojutsu.cosmetics",
            Keyboard.KEY_NONE, // No default key
            "key.dynamicdojutsu.category"
        );
        ClientRegistry.registerKeyBinding(KEY_COSMETICS);
        MinecraftForge.EVENT_BUS.register(new KeyHandler());
    }

    @SideOnly(Side.CLIENT)
    public static class KeyHandler {
        @SubscribeEvent
        public void onKeyInput(InputEvent.KeyInputEvent event) {
            // KEY_COSMETICS is read without a null check, which holds only because the handler is
            // registered after the binding is assigned. The press is tested before
            // mc.field_71462_r, the reverse of the order used in the other binding classes.
            if (KEY_COSMETICS.func_151468_f()) {
                Minecraft mc = Minecraft.func_71410_x();
                if (mc.field_71439_g != null && mc.field_71462_r == null) {
                    mc.func_147108_a(new GuiCosmeticsScreen());
                }
            }
        }
    }
}
