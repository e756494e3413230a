/*
 * Grants 5 skill points by command, unlocks nodes through client packets, and checks the damage
 * and armor attributes against baselines read first: raised after unlocking, partly lowered while
 * the kenjutsu system is off, and back at baseline with the points refunded after a tree reset.
 */
package com.velralio.shinobiaddon.stats;

import static org.junit.Assert.assertEquals;

import com.velralio.shinobiaddon.HostTest;
import com.velralio.shinobiaddon.config.TaijutsuConfig;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.PacketUnlockSkillNode;

import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.attributes.IAttribute;

import org.junit.Test;

/** Unlocked skill tree nodes add their bonuses to the player's attributes, and lose them again. */
public class SkillTreeBonusTest extends HostTest {

    private double value(IAttribute attribute) {
        return player.func_110148_a(attribute).func_111126_e();
    }

    /**
     * Sends one unlock packet per name, repeats included, and runs only one tick after all of
     * them, before any value is read.
     */
    private void unlock(String... nodes) {
        for (String node : nodes) {
            JutsuPacketHandler.INSTANCE.sendToServer(new PacketUnlockSkillNode(node, 0));
        }
        tick(1);
    }

    @Test
    public void nodeBonusesFollowWhatIsUnlocked() {
        double damage = value(SharedMonsterAttributes.field_111264_e);
        double armor = value(SharedMonsterAttributes.field_188791_g);
        command("/ninjastat add skillpoints " + player.func_70005_c_() + " 5");

        // gen_conditioning appears twice; together the six entries must add 1.4 damage and 1.0
        // armor.
        unlock("taijutsu_foundation", "gen_conditioning", "gen_conditioning", "gen_resilience", "kj_foundation", "kj_grip");
        assertEquals(damage + 1.4D, value(SharedMonsterAttributes.field_111264_e), 1e-9);
        assertEquals(armor + 1.0D, value(SharedMonsterAttributes.field_188791_g), 1e-9);

        // Turning the system off must take 0.4 damage away (1.4 down to 1.0) within 40 ticks; the
        // finally block restores the static flag even if the assertion throws.
        TaijutsuConfig.enableKenjutsuSystem = false;
        try {
            tick(40);
            assertEquals(damage + 1.0D, value(SharedMonsterAttributes.field_111264_e), 1e-9);
        } finally {
            TaijutsuConfig.enableKenjutsuSystem = true;
        }

        command("/ninjastat reset " + player.func_70005_c_() + " skilltree");
        assertEquals(damage, value(SharedMonsterAttributes.field_111264_e), 1e-9);
        assertEquals(armor, value(SharedMonsterAttributes.field_188791_g), 1e-9);
        assertEquals(5, NinjaStatTracker.getSkillPoints(player));
    }
}
