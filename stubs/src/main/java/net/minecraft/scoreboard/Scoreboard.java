// Stand-in for Minecraft's Scoreboard, written from this project's calls: the team of each player
// (no teams are made in the host).
package net.minecraft.scoreboard;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;

public class Scoreboard {
    private final Map<String, ScorePlayerTeam> teamMemberships = new HashMap<>();

    @Nullable
    public ScorePlayerTeam func_96509_i(String username) {
        return this.teamMemberships.get(username);
    }
}
