// Stand-in for Minecraft's Team, written from this project's calls.
package net.minecraft.scoreboard;

import java.util.Collection;
import javax.annotation.Nullable;

public abstract class Team {
    public boolean func_142054_a(@Nullable Team other) {
        return other != null && this == other;
    }

    public abstract String func_96661_b();

    public abstract Collection<String> func_96670_d();
}
