/*
 * Defines the integer codes carried by dojutsu packets and the range checks the server handler
 * uses to route them. Codes 1 to 4 are ability slots, and 99 to 108 are eye controls split into
 * Sharingan, Ketsuryugan and Byakugan blocks. The START and END bounds repeat the first and last
 * code of each block, so a new control code also needs its block's END moved. The name methods
 * give readable labels for messages.
 */
package com.velralio.shinobiaddon.network;

public final class DojutsuPacketTypes {

    /**
     * Slot codes have to stay within 1 to 4, because isAbilitySlot tests the span from R to C
     * rather than each value.
     */
    public static final int ABILITY_SLOT_R = 1;
    public static final int ABILITY_SLOT_G = 2;
    public static final int ABILITY_SLOT_V = 3;
    public static final int ABILITY_SLOT_C = 4;

    public static final int SHARINGAN_TOGGLE = 99;
    public static final int SHARINGAN_FORM_UP = 100;
    public static final int SHARINGAN_FORM_DOWN = 101;
    public static final int SHARINGAN_LOCK_ON = 102;

    public static final int KETSURYUGAN_TOGGLE = 103;
    public static final int KETSURYUGAN_FORM_UP = 104;
    public static final int KETSURYUGAN_FORM_DOWN = 105;

    public static final int BYAKUGAN_TOGGLE = 106;
    public static final int BYAKUGAN_FORM_UP = 107;
    public static final int BYAKUGAN_FORM_DOWN = 108;

    public static final int SHARINGAN_CONTROL_START = 99;
    public static final int SHARINGAN_CONTROL_END = 102;
    public static final int KETSURYUGAN_CONTROL_START = 103;
    public static final int KETSURYUGAN_CONTROL_END = 105;
    public static final int BYAKUGAN_CONTROL_START = 106;
    public static final int BYAKUGAN_CONTROL_END = 108;
    private DojutsuPacketTypes() {}

    /**
     * The ranges are disjoint, so at most one of these checks is true for any code, and 0 or 5 to
     * 98 match none of them.
     */
    public static boolean isSharinganControl(int packetType) {
        return packetType >= SHARINGAN_CONTROL_START && packetType <= SHARINGAN_CONTROL_END;
    }

    public static boolean isKetsuryuganControl(int packetType) {
        return packetType >= KETSURYUGAN_CONTROL_START && packetType <= KETSURYUGAN_CONTROL_END;
    }

    public static boolean isByakuganControl(int packetType) {
        return packetType >= BYAKUGAN_CONTROL_START && packetType <= BYAKUGAN_CONTROL_END;
    }

    public static boolean isAbilitySlot(int packetType) {
        return packetType >= ABILITY_SLOT_R && packetType <= ABILITY_SLOT_C;
    }

    /**
     * Any unmatched value falls through to a label that shows the raw number, so 7 gives "Unknown
     * (7)".
     */
    public static String getAbilitySlotName(int slot) {
        switch (slot) {
            case ABILITY_SLOT_R: return "R (Primary)";
            case ABILITY_SLOT_G: return "G (Secondary)";
            case ABILITY_SLOT_V: return "V (Tertiary)";
            case ABILITY_SLOT_C: return "C (Quaternary)";
            default: return "Unknown (" + slot + ")";
        }
    }

    public static String getControlPacketName(int packetType) {
        switch (packetType) {
            case SHARINGAN_TOGGLE: return "Sharingan Toggle";
            case SHARINGAN_FORM_UP: return "Sharingan Form Up";
            case SHARINGAN_FORM_DOWN: return "Sharingan Form Down";
            case SHARINGAN_LOCK_ON: return "Sharingan Lock-On";
            case KETSURYUGAN_TOGGLE: return "Ketsuryugan Toggle";
            case KETSURYUGAN_FORM_UP: return "Ketsuryugan Form Up";
            case KETSURYUGAN_FORM_DOWN: return "Ketsuryugan Form Down";
            case BYAKUGAN_TOGGLE: return "Byakugan Toggle";
            case BYAKUGAN_FORM_UP: return "Byakugan Form Up";
            case BYAKUGAN_FORM_DOWN: return "Byakugan Form Down";
            default: return "Unknown (" + packetType + ")";
        }
    }
}
