// Stand-in for Minecraft's ScorePlayerTeam, written from this project's calls.
package net.minecraft.scoreboard;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps only name and members; Minecraft's also keeps prefix, color.
 */
public class ScorePlayerTeam extends Team {
    private final Scoreboard scoreboard;
    private final String name;
    private final Set<String> membershipSet = new LinkedHashSet<>();

    public ScorePlayerTeam(Scoreboard scoreboardIn, String nameIn) {
        this.scoreboard = scoreboardIn;
        this.name = nameIn;
    }

    @Override
    public String func_96661_b() {
        return this.name;
    }

    @Override
    public Collection<String> func_96670_d() {
        return this.membershipSet;
    }
}
