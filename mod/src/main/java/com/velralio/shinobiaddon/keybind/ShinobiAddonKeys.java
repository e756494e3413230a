/*
 * Client key handling for the dojutsu eyes. It registers four ability keys and four
 * Sharingan-named keys with default bindings, offers display-name lookups, and each client tick
 * turns key changes into JutsuActivationPacket messages sent through JutsuPacketHandler. register
 * must run once: it creates the bindings and only then puts a single KeyHandler on the event bus,
 * so the tick handler never sees null bindings. Each tick the active dojutsu helmet's item picks
 * which eye's toggle and form handler runs, and all eyes share the same three Sharingan-named
 * bindings while keeping separate per-eye flags. Ability keys are handled only for the three
 * dynamic eyes or a stack with a non-empty custom_lineage tag.
 */
package com.velralio.shinobiaddon.keybind;

import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicKetsuryugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.network.DojutsuPacketTypes;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.JutsuActivationPacket;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.client.registry.ClientRegistry;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import org.lwjgl.input.Keyboard;

public class ShinobiAddonKeys {

    public static class KeyHandler {
        // Dojutsu Ability Keybinds

        private static KeyBinding ABILITY_1; // Primary Ability
        private static KeyBinding ABILITY_2; // Secondary Ability
        private static KeyBinding ABILITY_3; // Tertiary Ability
        private static KeyBinding ABILITY_4; // Quaternary Ability

        // Dynamic Sharingan Keybinds
        private static KeyBinding SHARINGAN_TOGGLE; // Toggle Sharingan mode
        private static KeyBinding SHARINGAN_FORM_UP; // Increase form
        private static KeyBinding SHARINGAN_FORM_DOWN; // Decrease form
        /**
         * The only public binding; its handler in this class sends SHARINGAN_LOCK_ON, and only
         * while the Dynamic Sharingan is the active helmet.
         */
        public static KeyBinding SHARINGAN_LOCKON; // Lock-on mode

        // Key state tracking
        private boolean ability1WasPressed = false;
        private boolean ability2WasPressed = false;
        private boolean ability3WasPressed = false;
        private boolean ability4WasPressed = false;
        private boolean sharinganToggleWasPressed = false;
        private boolean sharinganFormUpWasPressed = false;
        private boolean sharinganFormDownWasPressed = false;
        private boolean sharinganLockOnWasPressed = false;

        // Dynamic Ketsuryugan key state tracking
        private boolean KetsuryuganToggleWasPressed = false;
        private boolean KetsuryuganFormUpWasPressed = false;
        private boolean KetsuryuganFormDownWasPressed = false;

        // Dynamic Byakugan key state tracking
        private boolean byakuganToggleWasPressed = false;
        private boolean byakuganFormUpWasPressed = false;
        private boolean byakuganFormDownWasPressed = false;

        // Dynamic Hybrid key state tracking
        private boolean hybridToggleWasPressed = false;
        private boolean hybridFormUpWasPressed = false;
        private boolean hybridFormDownWasPressed = false;

        /**
         * Call once, before the tick handler or the name lookups need real bindings: it builds all
         * eight bindings, registers them, and only then adds the handler, which reads them without
         * null checks.
         */
        public static void register() {
            // Register dojutsu ability keys
            ABILITY_1 = new KeyBinding("key.dynamicdojutsu.ability1", Keyboard.KEY_R, "key.dynamicdojutsu.category");
            ABILITY_2 = new KeyBinding("key.dynamicdojutsu.ability2", Keyboard.KEY_G, "key.dynamicdojutsu.category");
            ABILITY_3 = new KeyBinding("key.dynamicdojutsu.ability3", Keyboard.KEY_V, "key.dynamicdojutsu.category");
            ABILITY_4 = new KeyBinding("key.dynamicdojutsu.ability4", Keyboard.KEY_C, "key.dynamicdojutsu.category");

            // Register Sharingan keys
            SHARINGAN_TOGGLE = new KeyBinding("key.dynamicdojutsu.sharingan_toggle", Keyboard.KEY_X, "key.dynamicdojutsu.category");
            SHARINGAN_FORM_UP = new KeyBinding("key.dynamicdojutsu.sharingan_form_up", Keyboard.KEY_UP, "key.dynamicdojutsu.category");
            SHARINGAN_FORM_DOWN = new KeyBinding("key.dynamicdojutsu.sharingan_form_down", Keyboard.KEY_DOWN, "key.dynamicdojutsu.category");
            SHARINGAN_LOCKON = new KeyBinding("key.dynamicdojutsu.sharingan_lockon", Keyboard.KEY_L, "key.dynamicdojutsu.category");

            // Register the keys with Minecraft
            ClientRegistry.registerKeyBinding(ABILITY_1);
            ClientRegistry.registerKeyBinding(ABILITY_2);
            ClientRegistry.registerKeyBinding(ABILITY_3);
            ClientRegistry.registerKeyBinding(ABILITY_4);
            ClientRegistry.registerKeyBinding(SHARINGAN_TOGGLE);
            ClientRegistry.registerKeyBinding(SHARINGAN_FORM_UP);
            ClientRegistry.registerKeyBinding(SHARINGAN_FORM_DOWN);
            ClientRegistry.registerKeyBinding(SHARINGAN_LOCKON);

            // Register event handler
            MinecraftForge.EVENT_BUS.register(new KeyHandler());
        }

        /**
         * Falls back to the default key's letter while register has not run yet, instead of
         * failing on a null binding; the other three lookups work the same way.
         */
        public static String getAbility1KeyName() {
            return ABILITY_1 != null ? ABILITY_1.getDisplayName() : "R";
        }

        public static String getAbility2KeyName() {
            return ABILITY_2 != null ? ABILITY_2.getDisplayName() : "G";
        }

        public static String getAbility3KeyName() {
            return ABILITY_3 != null ? ABILITY_3.getDisplayName() : "V";
        }

        public static String getAbility4KeyName() {
            return ABILITY_4 != null ? ABILITY_4.getDisplayName() : "C";
        }

        /**
         * Scans the game's whole binding list for the entry whose func_151464_g value is
         * "key.mcreator.specialjutsu2" and returns its display name. It returns "F" when nothing
         * matches or when any exception is raised during the scan.
         */
        public static String getSusanooKeyName() {
            try {
                // Find the Susanoo keybind in Minecraft's key bindings
                KeyBinding[] keyBindings = Minecraft.func_71410_x().field_71474_y.field_74324_K;
                for (KeyBinding kb : keyBindings) {
                    if (kb.func_151464_g().equals("key.mcreator.specialjutsu2")) {
                        return kb.getDisplayName();
                    }
                }
                return "F";
            } catch (Exception e) {
                return "F";
            }
        }

        @SubscribeEvent
        @SideOnly(Side.CLIENT)
        public void onClientTick(TickEvent.ClientTickEvent event) {
            // Only the END phase is handled, so each key state is read once per tick.
            if (event.phase != TickEvent.Phase.END) return;

            // No key is read and no flag changes while field_71462_r is set. A key pressed during
            // a screen and still held when it closes counts as a new press on the first tick
            // after. An ability key released during a screen sends its false packet on that tick.
            if (Minecraft.func_71410_x().field_71462_r != null) return;

            EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
            if (player == null) return;

            ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
            // At most one eye handler runs per tick, chosen by the helmet item. The other eyes'
            // flags are untouched and keep the values they had when that eye was last worn.
            if (helmet.func_77973_b() == ItemDynamicSharingan.helmet) {
                handleDynamicSharinganKeys();
            } else if (helmet.func_77973_b() == ItemDynamicKetsuryugan.helmet) {
                handleDynamicKetsuryuganKeys();
            } else if (helmet.func_77973_b() == ItemDynamicByakugan.helmet) {
                handleDynamicByakuganKeys();
            }

            // A stack qualifies for ability keys if its item is one of the three dynamic eyes, or
            // if func_77942_o is true and its "custom_lineage" string is non-empty. A
            // custom-lineage stack gets ability packets but no toggle or form handling above.
            boolean isDojutsuHelmet = helmet.func_77973_b() == ItemDynamicSharingan.helmet
                || helmet.func_77973_b() == ItemDynamicByakugan.helmet
                || helmet.func_77973_b() == ItemDynamicKetsuryugan.helmet
                || (helmet.func_77942_o() && !helmet.func_77978_p().func_74779_i("custom_lineage").isEmpty());

            // Once the helmet stops qualifying, the ability flags stop updating, so a key still
            // held at that moment keeps its flag true.
            if (isDojutsuHelmet) {
                handleDojutsuAbilities();
            } else {
                handleTraditionalMangekyoAbilities(helmet);
            }
        }

        private void handleDynamicSharinganKeys() {
            boolean togglePressed = SHARINGAN_TOGGLE.func_151470_d();
            // Toggle, form and lock-on keys send only on the press edge and always with true:
            // holding X for several ticks sends one SHARINGAN_TOGGLE, and releasing sends nothing.
            if (togglePressed && !sharinganToggleWasPressed) {
                JutsuPacketHandler.INSTANCE.sendToServer(new JutsuActivationPacket(DojutsuPacketTypes.SHARINGAN_TOGGLE, true));
            }
            sharinganToggleWasPressed = togglePressed;

            boolean formUpPressed = SHARINGAN_FORM_UP.func_151470_d();
            if (formUpPressed && !sharinganFormUpWasPressed) {
                JutsuPacketHandler.INSTANCE.sendToServer(new JutsuActivationPacket(DojutsuPacketTypes.SHARINGAN_FORM_UP, true));
            }
            sharinganFormUpWasPressed = formUpPressed;

            boolean formDownPressed = SHARINGAN_FORM_DOWN.func_151470_d();
            if (formDownPressed && !sharinganFormDownWasPressed) {
                JutsuPacketHandler.INSTANCE.sendToServer(new JutsuActivationPacket(DojutsuPacketTypes.SHARINGAN_FORM_DOWN, true));
            }
            sharinganFormDownWasPressed = formDownPressed;

            boolean lockOnPressed = SHARINGAN_LOCKON.func_151470_d();
            if (lockOnPressed && !sharinganLockOnWasPressed) {
                JutsuPacketHandler.INSTANCE.sendToServer(new JutsuActivationPacket(DojutsuPacketTypes.SHARINGAN_LOCK_ON, true));
            }
            sharinganLockOnWasPressed = lockOnPressed;
        }

        private void handleDynamicKetsuryuganKeys() {
            // The binding named sharingan_toggle also serves as this eye's toggle; only the packet
            // types and the flags differ from the Sharingan handler.
            boolean togglePressed = SHARINGAN_TOGGLE.func_151470_d();
            if (togglePressed && !KetsuryuganToggleWasPressed) {
                JutsuPacketHandler.INSTANCE.sendToServer(new JutsuActivationPacket(DojutsuPacketTypes.KETSURYUGAN_TOGGLE, true));
            }
            KetsuryuganToggleWasPressed = togglePressed;

            boolean formUpPressed = SHARINGAN_FORM_UP.func_151470_d();
            if (formUpPressed && !KetsuryuganFormUpWasPressed) {
                JutsuPacketHandler.INSTANCE.sendToServer(new JutsuActivationPacket(DojutsuPacketTypes.KETSURYUGAN_FORM_UP, true));
            }
            KetsuryuganFormUpWasPressed = formUpPressed;

            boolean formDownPressed = SHARINGAN_FORM_DOWN.func_151470_d();
            if (formDownPressed && !KetsuryuganFormDownWasPressed) {
                JutsuPacketHandler.INSTANCE.sendToServer(new JutsuActivationPacket(DojutsuPacketTypes.KETSURYUGAN_FORM_DOWN, true));
            }
            KetsuryuganFormDownWasPressed = formDownPressed;
        }

        private void handleDynamicByakuganKeys() {
            // Same pattern for Byakugan, using the Sharingan-named bindings with Byakugan packet
            // types and flags; the lock-on binding is not read for this eye.
            boolean togglePressed = SHARINGAN_TOGGLE.func_151470_d();
            if (togglePressed && !byakuganToggleWasPressed) {
                JutsuPacketHandler.INSTANCE.sendToServer(new JutsuActivationPacket(DojutsuPacketTypes.BYAKUGAN_TOGGLE, true));
            }
            byakuganToggleWasPressed = togglePressed;

            boolean formUpPressed = SHARINGAN_FORM_UP.func_151470_d();
            if (formUpPressed && !byakuganFormUpWasPressed) {
                JutsuPacketHandler.INSTANCE.sendToServer(new JutsuActivationPacket(DojutsuPacketTypes.BYAKUGAN_FORM_UP, true));
            }
            byakuganFormUpWasPressed = formUpPressed;

            boolean formDownPressed = SHARINGAN_FORM_DOWN.func_151470_d();
            if (formDownPressed && !byakuganFormDownWasPressed) {
                JutsuPacketHandler.INSTANCE.sendToServer(new JutsuActivationPacket(DojutsuPacketTypes.BYAKUGAN_FORM_DOWN, true));
            }
            byakuganFormDownWasPressed = formDownPressed;
        }

        private void handleDynamicHybridKeys() {
            boolean togglePressed = SHARINGAN_TOGGLE.func_151470_d();
            if (togglePressed && !hybridToggleWasPressed) {
                JutsuPacketHandler.INSTANCE.sendToServer(new JutsuActivationPacket(109, true));
            }
            hybridToggleWasPressed = togglePressed;

            boolean formUpPressed = SHARINGAN_FORM_UP.func_151470_d();
            if (formUpPressed && !hybridFormUpWasPressed) {
                JutsuPacketHandler.INSTANCE.sendToServer(new JutsuActivationPacket(110, true));
            }
            hybridFormUpWasPressed = formUpPressed;

            boolean formDownPressed = SHARINGAN_FORM_DOWN.func_151470_d();
            if (formDownPressed && !hybridFormDownWasPressed) {
                JutsuPacketHandler.INSTANCE.sendToServer(new JutsuActivationPacket(111, true));
            }
            hybridFormDownWasPressed = formDownPressed;
        }

        private void handleDojutsuAbilities() {
            boolean p1 = ABILITY_1.func_151470_d();
            // Ability keys send on both edges with the new state. Pressing R sends ABILITY_SLOT_R
            // with true once, holding sends nothing more, and releasing sends it with false, so a
            // full press and release gives a true packet followed by a false one.
            if (p1 != ability1WasPressed) JutsuPacketHandler.INSTANCE.sendToServer(new JutsuActivationPacket(DojutsuPacketTypes.ABILITY_SLOT_R, p1));
            ability1WasPressed = p1;

            boolean p2 = ABILITY_2.func_151470_d();
            if (p2 != ability2WasPressed) JutsuPacketHandler.INSTANCE.sendToServer(new JutsuActivationPacket(DojutsuPacketTypes.ABILITY_SLOT_G, p2));
            ability2WasPressed = p2;

            boolean p3 = ABILITY_3.func_151470_d();
            if (p3 != ability3WasPressed) JutsuPacketHandler.INSTANCE.sendToServer(new JutsuActivationPacket(DojutsuPacketTypes.ABILITY_SLOT_V, p3));
            ability3WasPressed = p3;

            boolean p4 = ABILITY_4.func_151470_d();
            if (p4 != ability4WasPressed) JutsuPacketHandler.INSTANCE.sendToServer(new JutsuActivationPacket(DojutsuPacketTypes.ABILITY_SLOT_C, p4));
            ability4WasPressed = p4;
        }

        private void handleTraditionalMangekyoAbilities(ItemStack helmet) {
            boolean isNaka   = false;
            boolean isNaori  = false;
            boolean isRai    = false;
            boolean isBaru   = false;
            boolean isItachi = false;
            boolean isMadara = false;
            boolean isIzuna  = false;
            boolean isShisui = false;
            boolean isIndra  = false;
            boolean isFugaku = false;
            boolean isNanashi = false;
            boolean isMadraEMS = false;

            if (!isNaka && !isNaori && !isRai && !isBaru && !isItachi && !isMadara &&
                !isIzuna && !isShisui && !isIndra && !isFugaku && !isNanashi && !isMadraEMS)
                return;
        }
    }
}
