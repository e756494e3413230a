/*
 * Registers the addon's client key bindings and, at the end of each client tick, turns their held
 * state into jutsu packets sent to the server. Which keys it reads depends on the dojutsu helmet
 * the player has active. register must run first, because it fills the static bindings and
 * subscribes the single handler instance whose flags remember each key's state from the previous
 * tick. Toggle, form and lock-on keys send their id only on the tick a key goes down, while the
 * four ability keys report both presses and releases. The display-name helpers let other code show
 * the bound keys, and they fall back to default letters before registration.
 */
package com.velralio.shinobiaddon.keybind;

import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicKetsuryugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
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

/**
 * Special jutsu keybinding system for ShinobiAddon
 */
public class ShinobiAddonKeys {

    /**
     * The bindings are static and shared, but the was-pressed flags belong to each instance, and
     * register creates and subscribes one instance to receive tick events.
     */
    public static class KeyHandler {
        // Special jutsu keybindings
        private static KeyBinding ABILITY_1; // R - First ability
        private static KeyBinding ABILITY_2; // G - Second ability
        private static KeyBinding ABILITY_3; // V - Third ability
        private static KeyBinding ABILITY_4; // C - Fourth ability

        // State tracking for abilities
        private boolean ability1WasPressed = false;
        private boolean ability2WasPressed = false;
        private boolean ability3WasPressed = false;
        private boolean ability4WasPressed = false;

        // Dynamic Sharingan keys
        private static KeyBinding SHARINGAN_TOGGLE; // X
        private static KeyBinding SHARINGAN_FORM_UP; // Up Arrow
        private static KeyBinding SHARINGAN_FORM_DOWN; // Down Arrow
        /**
         * Public, unlike the other bindings, so code outside this class can read it; within this
         * class it is polled only while the dynamic Sharingan helmet is active.
         */
        public static KeyBinding SHARINGAN_LOCKON; // L - lock-on

        // State tracking for dynamic Sharingan
        private boolean sharinganToggleWasPressed = false;
        private boolean sharinganFormUpWasPressed = false;
        private boolean sharinganFormDownWasPressed = false;
        private boolean sharinganLockOnWasPressed = false;

        // Dynamic Ketsuryugan keys
        private boolean KetsuryuganToggleWasPressed = false;
        /**
         * Each dojutsu keeps its own flags even though all of them read the same Sharingan toggle
         * and form bindings, so a dojutsu's flags change only on ticks when its helmet is the
         * active one.
         */
        private boolean KetsuryuganFormUpWasPressed = false;
        private boolean KetsuryuganFormDownWasPressed = false;

        // Dynamic Byakugan keys
        private boolean byakuganToggleWasPressed = false;
        private boolean byakuganFormUpWasPressed = false;
        private boolean byakuganFormDownWasPressed = false;

        // Dynamic Hybrid Dojutsu keys
        private boolean hybridToggleWasPressed = false;
        private boolean hybridFormUpWasPressed = false;
        private boolean hybridFormDownWasPressed = false;

        /**
         * Register the keybindings
         */
        public static void register() {
            // Constructor: KeyBinding(String description, int keyCode, String category)
            ABILITY_1 = new KeyBinding("key.shinobiaddon.ability1", Keyboard.KEY_R, "key.shinobiaddon.category");
            ABILITY_2 = new KeyBinding("key.shinobiaddon.ability2", Keyboard.KEY_G, "key.shinobiaddon.category");
            ABILITY_3 = new KeyBinding("key.shinobiaddon.ability3", Keyboard.KEY_V, "key.shinobiaddon.category");
            ABILITY_4 = new KeyBinding("key.shinobiaddon.ability4", Keyboard.KEY_C, "key.shinobiaddon.category");

            // Dynamic Sharingan keys
            SHARINGAN_TOGGLE = new KeyBinding("key.shinobiaddon.sharingan_toggle", Keyboard.KEY_X,
                    "key.shinobiaddon.category");
            // The toggle and form bindings are shared by every dynamic dojutsu handler, and the
            // packet id they send depends on which helmet is active.
            SHARINGAN_FORM_UP = new KeyBinding("key.shinobiaddon.sharingan_form_up", Keyboard.KEY_UP,
                    "key.shinobiaddon.category");
            SHARINGAN_FORM_DOWN = new KeyBinding("key.shinobiaddon.sharingan_form_down", Keyboard.KEY_DOWN,
                    "key.shinobiaddon.category");

            // Lock-on key
            SHARINGAN_LOCKON = new KeyBinding("key.shinobiaddon.sharingan_lockon", Keyboard.KEY_L,
                    "key.shinobiaddon.category");

            // Registration adds each binding to the client's controls so it can be rebound; the
            // tick code reads these static fields, so register must run before the handler sees a
            // tick.
            ClientRegistry.registerKeyBinding(ABILITY_1);
            ClientRegistry.registerKeyBinding(ABILITY_2);
            ClientRegistry.registerKeyBinding(ABILITY_3);
            ClientRegistry.registerKeyBinding(ABILITY_4);
            ClientRegistry.registerKeyBinding(SHARINGAN_TOGGLE);
            ClientRegistry.registerKeyBinding(SHARINGAN_FORM_UP);
            ClientRegistry.registerKeyBinding(SHARINGAN_FORM_DOWN);
            ClientRegistry.registerKeyBinding(SHARINGAN_LOCKON);
            // The flags in this instance are the only record of each key's last state, so
            // subscribing a second instance would send every press twice.
            MinecraftForge.EVENT_BUS.register(new KeyHandler());
        }

        /**
         * Get the display name of the ability 1 keybinding
         */
        public static String getAbility1KeyName() {
            // Returns the default letter while ABILITY_1 is still null, before register has run;
            // abilities 2 to 4 follow the same pattern.
            return ABILITY_1 != null ? ABILITY_1.getDisplayName() : "R";
        }

        /**
         * Get the display name of the ability 2 keybinding
         */
        public static String getAbility2KeyName() {
            return ABILITY_2 != null ? ABILITY_2.getDisplayName() : "G";
        }

        /**
         * Get the display name of the ability 3 keybinding
         */
        public static String getAbility3KeyName() {
            return ABILITY_3 != null ? ABILITY_3.getDisplayName() : "V";
        }

        /**
         * Get the display name of the ability 4 keybinding
         */
        public static String getAbility4KeyName() {
            return ABILITY_4 != null ? ABILITY_4.getDisplayName() : "C";
        }

        /**
         * Get the display name of the Susanoo keybinding from the external mod
         */
        public static String getSusanooKeyName() {
            // Any exception thrown while scanning returns the same "F" fallback as when no binding
            // matches.
            try {
                // Find the external special jutsu 2 binding
                KeyBinding[] keyBindings = Minecraft.func_71410_x().field_71474_y.field_74324_K;
                for (KeyBinding kb : keyBindings) {
                    if (kb.func_151464_g().equals("key.mcreator.specialjutsu2")) {
                        return kb.getDisplayName();
                    }
                }
                return "F"; // Default fallback
            } catch (Exception e) {
                return "F"; // Fallback if there's any error
            }
        }

        @SubscribeEvent
        @SideOnly(Side.CLIENT)
        public void onClientTick(TickEvent.ClientTickEvent event) {
            // Acting only in the END phase handles each key once per tick instead of once per
            // phase.
            if (event.phase != TickEvent.Phase.END)
                return;
            // Only check keys if no GUI is open
            if (Minecraft.func_71410_x().field_71462_r != null)
                return;

            // The screen check returns before any handler runs, so the flags do not change while a
            // screen is open, and a press or release made then is sent on the first tick after the
            // screen closes.
            EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
            // No player exists before a world is joined, so nothing is sent until then.
            if (player == null)
                return;

            // The three dynamic helmets are matched by item identity in an if-else chain, so at
            // most one form-key handler runs per tick.
            ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);

            // Handle Dynamic Sharingan
            if (helmet.func_77973_b() == ItemDynamicSharingan.helmet) {
                handleDynamicSharinganKeys();
            }

            // Handle Dynamic Ketsuryugan
            else if (helmet.func_77973_b() == ItemDynamicKetsuryugan.helmet) {
                handleDynamicKetsuryuganKeys();
            }

            // Handle Dynamic Byakugan
            else if (helmet.func_77973_b() == ItemDynamicByakugan.helmet) {
                handleDynamicByakuganKeys();
            }

            // Dynamic dojutsu and helmets with a custom lineage use the generic ability keys
            boolean isDojutsuHelmet = (helmet.func_77973_b() == ItemDynamicSharingan.helmet) ||
                    (helmet.func_77973_b() == ItemDynamicByakugan.helmet) ||
                    (helmet.func_77973_b() == ItemDynamicKetsuryugan.helmet) ||
                    (helmet.func_77942_o()
                            && !helmet.func_77978_p().func_74779_i("custom_lineage").isEmpty());

            // For example, a dynamic Byakugan runs handleDynamicByakuganKeys and then reaches this
            // branch for the ability keys. A helmet of another item with a non-empty
            // custom_lineage tag skips the form keys and gets only the ability keys.
            if (isDojutsuHelmet) {
                // For dojutsu-based items, always handle abilities using the generic system
                handleDojutsuAbilities();
                return; // Don't process traditional Mangekyou abilities for dojutsu items
            }

            // Handle traditional Mangekyou abilities
            handleTraditionalMangekyoAbilities(helmet);
        }

        /**
         * Handle dynamic Sharingan keybinds
         */
        private void handleDynamicSharinganKeys() {
            // Toggle Sharingan
            boolean togglePressed = SHARINGAN_TOGGLE.func_151470_d();
            // Sends only on the rising edge: holding X sends id 99 once, on the first tick the key
            // is seen down, and sends again only after the key is released and pressed again.
            if (togglePressed && !sharinganToggleWasPressed) {
                JutsuPacketHandler.INSTANCE.sendToServer(new JutsuActivationPacket(99, true));
            }
            // The flag is stored on every tick, releases included; without that, a later press
            // would not be seen as a new edge.
            sharinganToggleWasPressed = togglePressed;

            // Form Up
            boolean formUpPressed = SHARINGAN_FORM_UP.func_151470_d();
            if (formUpPressed && !sharinganFormUpWasPressed) {
                JutsuPacketHandler.INSTANCE.sendToServer(new JutsuActivationPacket(100, true));
            }
            sharinganFormUpWasPressed = formUpPressed;

            // Form Down
            boolean formDownPressed = SHARINGAN_FORM_DOWN.func_151470_d();
            if (formDownPressed && !sharinganFormDownWasPressed) {
                JutsuPacketHandler.INSTANCE.sendToServer(new JutsuActivationPacket(101, true));
            }
            sharinganFormDownWasPressed = formDownPressed;

            // Lock On
            boolean lockOnPressed = SHARINGAN_LOCKON.func_151470_d();
            if (lockOnPressed && !sharinganLockOnWasPressed) {
                // Only the Sharingan handler polls SHARINGAN_LOCKON; the other dojutsu handlers
                // ignore the lock-on key.
                JutsuPacketHandler.INSTANCE.sendToServer(new JutsuActivationPacket(102, true));
            }
            sharinganLockOnWasPressed = lockOnPressed;
        }

        /**
         * Handle dynamic Ketsuryugan keybinds
         */
        private void handleDynamicKetsuryuganKeys() {
            // Toggle Ketsuryugan
            boolean togglePressed = SHARINGAN_TOGGLE.func_151470_d();
            // This handler reads the same X binding as the Sharingan toggle but keeps a separate
            // flag. If the helmet switches to the Ketsuryugan while X is held, and this flag was
            // left false, id 103 is sent on that first tick.
            if (togglePressed && !KetsuryuganToggleWasPressed) {
                JutsuPacketHandler.INSTANCE.sendToServer(new JutsuActivationPacket(103, true));
            }
            KetsuryuganToggleWasPressed = togglePressed;

            // Form Up
            boolean formUpPressed = SHARINGAN_FORM_UP.func_151470_d();
            if (formUpPressed && !KetsuryuganFormUpWasPressed) {
                JutsuPacketHandler.INSTANCE.sendToServer(new JutsuActivationPacket(104, true));
            }
            KetsuryuganFormUpWasPressed = formUpPressed;

            // Form Down
            boolean formDownPressed = SHARINGAN_FORM_DOWN.func_151470_d();
            if (formDownPressed && !KetsuryuganFormDownWasPressed) {
                JutsuPacketHandler.INSTANCE.sendToServer(new JutsuActivationPacket(105, true));
            }
            KetsuryuganFormDownWasPressed = formDownPressed;
        }

        /**
         * Handle dynamic Byakugan keybinds
         */
        private void handleDynamicByakuganKeys() {
            // Toggle Byakugan
            boolean togglePressed = SHARINGAN_TOGGLE.func_151470_d();
            // The Byakugan sends ids 106 to 108 for toggle, form up and form down under the same
            // rising-edge rule.
            if (togglePressed && !byakuganToggleWasPressed) {
                JutsuPacketHandler.INSTANCE.sendToServer(new JutsuActivationPacket(106, true));
            }
            byakuganToggleWasPressed = togglePressed;

            // Form Up
            boolean formUpPressed = SHARINGAN_FORM_UP.func_151470_d();
            if (formUpPressed && !byakuganFormUpWasPressed) {
                JutsuPacketHandler.INSTANCE.sendToServer(new JutsuActivationPacket(107, true));
            }
            byakuganFormUpWasPressed = formUpPressed;

            // Form Down
            boolean formDownPressed = SHARINGAN_FORM_DOWN.func_151470_d();
            if (formDownPressed && !byakuganFormDownWasPressed) {
                JutsuPacketHandler.INSTANCE.sendToServer(new JutsuActivationPacket(108, true));
            }
            byakuganFormDownWasPressed = formDownPressed;
        }

        /**
         * Handle dynamic Hybrid Dojutsu keybinds
         */
        private void handleDynamicHybridKeys() {
            // Toggle Hybrid Dojutsu
            boolean togglePressed = SHARINGAN_TOGGLE.func_151470_d();
            // Sends ids 109 to 111 for toggle, form up and form down, using its own flags and the
            // same rising-edge rule.
            if (togglePressed && !hybridToggleWasPressed) {
                JutsuPacketHandler.INSTANCE.sendToServer(new JutsuActivationPacket(109, true));
            }
            hybridToggleWasPressed = togglePressed;

            // Form Up
            boolean formUpPressed = SHARINGAN_FORM_UP.func_151470_d();
            if (formUpPressed && !hybridFormUpWasPressed) {
                JutsuPacketHandler.INSTANCE.sendToServer(new JutsuActivationPacket(110, true));
            }
            hybridFormUpWasPressed = formUpPressed;

            // Form Down
            boolean formDownPressed = SHARINGAN_FORM_DOWN.func_151470_d();
            if (formDownPressed && !hybridFormDownWasPressed) {
                JutsuPacketHandler.INSTANCE.sendToServer(new JutsuActivationPacket(111, true));
            }
            hybridFormDownWasPressed = formDownPressed;
        }

        /**
         * Handle dojutsu abilities on the client side; sends press and release changes
         */
        private void handleDojutsuAbilities() {
            // Unlike the toggle keys, each ability key sends on both edges: pressing R sends (1,
            // true) and releasing it sends (1, false), so both the start and the end of a hold
            // reach the server.
            boolean p1 = ABILITY_1.func_151470_d();
            if (p1 != ability1WasPressed)
                JutsuPacketHandler.INSTANCE.sendToServer(new JutsuActivationPacket(1, p1));
            ability1WasPressed = p1;

            boolean p2 = ABILITY_2.func_151470_d();
            if (p2 != ability2WasPressed)
                JutsuPacketHandler.INSTANCE.sendToServer(new JutsuActivationPacket(2, p2));
            ability2WasPressed = p2;

            boolean p3 = ABILITY_3.func_151470_d();
            if (p3 != ability3WasPressed)
                JutsuPacketHandler.INSTANCE.sendToServer(new JutsuActivationPacket(3, p3));
            ability3WasPressed = p3;

            boolean p4 = ABILITY_4.func_151470_d();
            if (p4 != ability4WasPressed)
                JutsuPacketHandler.INSTANCE.sendToServer(new JutsuActivationPacket(4, p4));
            ability4WasPressed = p4;
        }

        /**
         * Handle traditional Mangekyou abilities on client side
         */
        private void handleTraditionalMangekyoAbilities(ItemStack helmet) {
            // No traditional Mangekyou is recognized, so this always returns early
            boolean isNaka = false;
            boolean isNaori = false;
            boolean isRai = false;
            boolean isBaru = false;
            boolean isItachi = false;
            boolean isMadara = false;
            boolean isIzuna = false;
            boolean isShisui = false;
            boolean isIndra = false;
            boolean isFugaku = false;
            boolean isNanashi = false;
            boolean isMadraEMS = false;

            if (!(isNaka || isNaori || isRai || isBaru || isItachi || isMadara || isIzuna || isShisui || isIndra
                    || isFugaku || isNanashi || isMadraEMS)) {
                return;
            }
        }
    }
}
