/*
 * Client-side key binding, default key K, that hands a GuiMovesetScreen to mc.func_147108_a when
 * pressed while mc.field_71462_r is null and mc.field_71439_g is present. The class is subscribed
 * statically for the dynamicdojutsu mod on the client, but the binding itself exists only after
 * register() is called.
 */
package com.velralio.shinobiaddon.keybind;

import com.velralio.shinobiaddon.gui.moveset.GuiMovesetScreen;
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
public class KeybindMoveset {

    @SideOnly(Side.CLIENT)
    private static KeyBinding movesetKey;

    @SideOnly(Side.CLIENT)
    public static void register() {
        movesetKey = new KeyBinding(
                "key.dynamicdojutsu.moveset",
                Keyboard.KEY_K,
                "key.dynamicdojutsu.category"
        );
        ClientRegistry.registerKeyBinding(movesetKey);
    }

    @SubscribeEvent
    @SideOnly(Side.CLIENT)
    public static void onKeyInput(InputEvent.KeyInputEvent event) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71462_r != null) return;

        if (movesetKey != null && movesetKey.func_151468_f()) {
            if (mc.field_71439_g == null) return;
            // The moveset screen receives the player plus a freshly built GuiSchoolHub as its
            // second argument, and both are created anew on each press.
            mc.func_147108_a(new GuiMovesetScreen(mc.field_71439_g, new GuiSchoolHub(mc.field_71439_g)));
        }
    }
}
