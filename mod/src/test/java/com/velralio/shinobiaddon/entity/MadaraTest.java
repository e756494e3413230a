/*
 * Fights Madara Uchiha, summoned by his spawn egg before each test, to check his targeting, his
 * damage, the substitution that takes his first blow, his Mangekyo awakening below a health
 * fraction, and his defeat rewards. Setup records every entity already in the world. That record
 * is how the egg's new Madara is found, and after each test every added entity except players is
 * removed. inReach keeps him right next to the player so blows land without waiting for him to
 * walk. BossStatsConfig fields are static and shared by later tests, so the reward test forces the
 * drop chances to 1 and restores them in a finally block.
 */
package com.velralio.shinobiaddon.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.HostTest;
import com.velralio.shinobiaddon.config.BossStatsConfig;
import com.velralio.shinobiaddon.entity.npc.EntityMadaraUchiha;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumHand;
import net.narutomod.item.ItemNinjutsu;
import net.narutomod.item.ItemRyo1000;
import net.narutomod.procedure.ProcedureUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MadaraTest extends HostTest {

    /**
     * Entities present before the egg was used; both the search for Madara and the cleanup compare
     * against this list.
     */
    private final List<Entity> before = new ArrayList<>();
    private EntityMadaraUchiha madara;

    @Before
    public void summonMadaraWithHisEgg() {
        before.addAll(player.field_70170_p.field_72996_f);
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(ShinobiAddonItems.CUSTOM_SPAWN_EGG_MADARA_GUARDIAN));
        mc.rightClick(0);
        for (Entity e : player.field_70170_p.field_72996_f) {
            // Only a Madara missing from the snapshot counts, so one left over from an earlier
            // test is never picked.
            if (e instanceof EntityMadaraUchiha && !before.contains(e)) {
                madara = (EntityMadaraUchiha) e;
            }
        }
        assertNotNull(madara);
        // Using the egg must empty the player's hand.
        assertTrue(player.func_184614_ca().func_190926_b());
    }

    @After
    public void sendAwayWhatTheFightLeft() {
        for (Entity e : player.field_70170_p.field_72996_f) {
            if (!before.contains(e) && !(e instanceof EntityPlayer)) {
                e.func_70106_y();
            }
        }
    }

    private void inReach() {
        // Puts Madara at the player's x and y, one block further along z, with a yaw of 180, so he
        // and the player are within reach of each other.
        madara.func_70012_b(player.field_70165_t, player.field_70163_u, player.field_70161_v + 1.0D, 180.0F, 0.0F);
        madara.field_70179_y = 0.0D;
    }

    @Test
    public void madaraHuntsTheNearestPlayerAndHitsForHisDamage() {
        // A maximum and current health of 100 keeps the player alive through the hit, so the loss
        // can be checked as exactly madaraDamage.
        player.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(100.0D);
        player.func_70606_j(100.0F);
        inReach();

        tick(20);

        assertSame(player, madara.func_70638_az());
        assertEquals(100.0F - (float) BossStatsConfig.madaraDamage, player.func_110143_aJ(), 0.01F);
    }

    @Test
    public void hisFirstBlowIsTakenByASubstitution() {
        inReach();
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(ShinobiAddonItems.SPINE_SWORD));

        mc.leftClick();

        // Madara still at full health after the hit shows the blow went to the substitution clone.
        assertEquals(madara.func_110138_aP(), madara.func_110143_aJ(), 0.0F);
        assertTrue(chat.contains("Madara's Shadow: \"So, another seeks the power of the Mangekyo Sharingan?\""));
        boolean substitute = false;
        for (Entity e : player.field_70170_p.field_72996_f) {
            substitute |= e instanceof ItemNinjutsu.EntityReplacementClone;
        }
        assertTrue(substitute);
    }

    @Test
    public void belowThreeQuartersHealthHeAwakensHisMangekyo() {
        // 70% of his maximum is below the three-quarter mark named by the test, so one tick is
        // enough to trigger the awakening.
        madara.func_70606_j(madara.func_110138_aP() * 0.7F);

        tick(1);

        ItemStack eyes = madara.func_184582_a(EntityEquipmentSlot.HEAD);
        // getSharinganForm must report form 2 for the helmet he wears after awakening.
        assertEquals(2, ItemDynamicSharingan.getSharinganForm(eyes));
        assertTrue(chat.contains("Madara has awakened his Mangekyo Sharingan!"));
    }

    @Test
    public void defeatingHimGrantsHisRewardsToTheNearestPlayer() {
        float eyesChance = BossStatsConfig.madaraMSDropChance;
        float cellsChance = BossStatsConfig.madaraCellsDropChance;
        BossStatsConfig.madaraMSDropChance = 1.0F;
        BossStatsConfig.madaraCellsDropChance = 1.0F;
        try {
            inReach();
            player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(ShinobiAddonItems.SPINE_SWORD));
            // The first hit is taken by the substitution; dropping him to 1 health lets the second
            // hit defeat him.
            mc.leftClick();
            madara.func_70606_j(1.0F);
            mc.leftClick();
            assertTrue(actionBar.contains("Madara's Shadow has been defeated!"));

            // A few ticks let the rewards reach the player's inventory.
            tick(3);

            ItemStack ryo = ProcedureUtils.getMatchingItemStack(player, ItemRyo1000.block);
            // The ryo reward is between 3 and 5 of the thousand-ryo item.
            assertTrue(ryo.func_190916_E() >= 3 && ryo.func_190916_E() <= 5);
            assertNotNull(ProcedureUtils.getMatchingItemStack(player, ItemDynamicSharingan.helmet));
            assertNotNull(ProcedureUtils.getMatchingItemStack(player, ShinobiAddonItems.HASHIRAMA_CELLS));
            assertTrue(chat.contains("You have gained Madara's Mangekyo Sharingan!"));
            assertTrue(chat.contains("You obtained Hashirama Cells!"));
        } finally {
            BossStatsConfig.madaraMSDropChance = eyesChance;
            BossStatsConfig.madaraCellsDropChance = cellsChance;
        }
    }

    @Test
    public void onceDefeatedHeFightsNoMore() {
        inReach();
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(ShinobiAddonItems.SPINE_SWORD));
        mc.leftClick();
        madara.func_70606_j(1.0F);
        mc.leftClick();

        // Although his health is now below the threshold, the ticks after defeat must bring no
        // awakening message.
        tick(5);

        assertFalse(chat.contains("Madara has awakened his Mangekyo Sharingan!"));
    }
}
