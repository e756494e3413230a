// Stand-in for Minecraft's GameType, written from this project's calls.
package net.minecraft.world;

import net.minecraft.entity.player.PlayerCapabilities;

public enum GameType {
    NOT_SET(-1, "", ""),
    SURVIVAL(0, "survival", "s"),
    CREATIVE(1, "creative", "c"),
    ADVENTURE(2, "adventure", "a"),
    SPECTATOR(3, "spectator", "sp");

    private final int id;
    private final String name;

    /**
     * The short name is dropped in this stub, unlike Minecraft's GameType, which stores it in a
     * field of its own.
     */
    GameType(int id, String name, String shortName) {
        this.id = id;
        this.name = name;
    }

    public int func_77148_a() {
        return this.id;
    }

    public void func_77147_a(PlayerCapabilities capabilities) {
        if (this == CREATIVE) {
            capabilities.field_75101_c = true;
            capabilities.field_75098_d = true;
            capabilities.field_75102_a = true;
        } else if (this == SPECTATOR) {
            capabilities.field_75101_c = true;
            capabilities.field_75098_d = false;
            capabilities.field_75102_a = true;
            capabilities.field_75100_b = true;
        } else {
            capabilities.field_75101_c = false;
            capabilities.field_75098_d = false;
            capabilities.field_75102_a = false;
            capabilities.field_75100_b = false;
        }
        capabilities.field_75099_e = this != ADVENTURE && this != SPECTATOR;
    }

    public boolean func_77145_d() {
        return this == CREATIVE;
    }

    public static GameType func_77146_a(int id) {
        for (GameType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return SURVIVAL;
    }
}
