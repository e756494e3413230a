/*
 * Client-side key binding, default key H, that hands a new GuiSchoolHub for the local player to
 * mc.func_147108_a on each press. It uses the same guard order as the other subscriber bindings:
 * skip while mc.field_71462_r is set, skip if register() has not run, then skip if
 * mc.field_71439_g is null.
 */
package com.velralio.shinobiaddon.keybind;

import com.velralio.shinobiaddon.gui.schools.GuiSchoolHub;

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
public class KeybindSchoolHub {

    @SideOnly(Side.CLIENT)
    private static KeyBinding schoolHubKey;

    @SideOnly(Side.CLIENT)
    public static void register() {
        schoolHubKey = new KeyBinding(
                "key.dynamicdojutsu.school_hub",
                Keyboard.KEY_H,
                "key.dynamicdojutsu.category"
        );
        ClientRegistry.registerKeyBinding(schoolHubKey);
    }

    @SubscribeEvent
    @SideOnly(Side.CLIENT)
    public static void onKeyInput(InputEvent.KeyInputEvent event) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71462_r != null) return;

        if (schoolHubKey != null && schoolHubKey.func_151468_f()) {
            if (mc.field_71439_g == null) return;
            // A new GuiSchoolHub is built on every press, and no instance is kept between presses.
            mc.func_147108_a(new GuiSchoolHub(mc.field_71439_g));
        }
    }
}
