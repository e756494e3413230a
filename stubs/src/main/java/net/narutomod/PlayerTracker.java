// Stand-in for NarutoMod's PlayerTracker, written from this project's calls: a player's battle (ninja) xp
// (also kept in the player's data as "battle_experience", where the project reads it and from where it is read back
// after a restart) and the ninja level it gives, which the chakra maximum follows.
package net.narutomod;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.player.EntityPlayer;

public class PlayerTracker {

    // By UUID, so the client's player reads the server player's xp.
    private static final Map<UUID, Double> BATTLE_XP = new HashMap<>();

    // A player whose xp is not known yet this session has it from the player's saved data.
    public static double getBattleXp(EntityPlayer player) {
        Double xp = BATTLE_XP.get(player.func_110124_au());
        if (xp == null && player.getEntityData().func_74769_h("battle_experience") > 0.0) {
            xp = player.getEntityData().func_74769_h("battle_experience");
            BATTLE_XP.put(player.func_110124_au(), xp);
        }
        return xp == null ? 0.0 : xp;
    }

    public static void addBattleXp(EntityPlayer player, double xp) {
        BATTLE_XP.put(player.func_110124_au(), Math.max(0.0, getBattleXp(player) + xp));
        player.getEntityData().func_74780_a("battle_experience", getBattleXp(player));
        Chakra.pathway(player).followNinjaLevel();
    }

    public static double getNinjaLevel(EntityPlayer player) {
        return Math.floor(Math.sqrt(getBattleXp(player)));
    }

    public static boolean isNinja(EntityPlayer player) {
        return getBattleXp(player) > 0.0;
    }
}
