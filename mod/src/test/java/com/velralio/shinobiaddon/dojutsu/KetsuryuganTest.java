/*
 * Tests the Ketsuryugan through key presses. A dormant eye refuses the toggle, and an awakened but
 * closed eye ignores the ability keys. An open eye's abilities are refused for battle experience
 * or chakra until veteran supplies both. After that they mark the opponent, start a breakout
 * challenge and transform the user, and a summoned NPC's health shows the blood prison's damage.
 */
package com.velralio.shinobiaddon.dojutsu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.config.KetsuryuganAbilityConfig;
import com.velralio.shinobiaddon.handler.dojutsuabilites.GenjutsuBreakoutHandler;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicKetsuryugan;

import net.minecraft.entity.EntityLiving;
import net.minecraft.entity.player.EntityPlayerMP;
import net.narutomod.Chakra;

import org.junit.Test;

public class KetsuryuganTest extends EyeTestBase {

    /**
     * Wears a dormant eye and awakens it by command, leaving the toggle to each test.
     */
    private void awakenedKetsuryugan() throws Exception {
        wear(ItemDynamicKetsuryugan.createDormantKetsuryugan(player));
        command("/dojutsu ketsuryugan awaken");
    }

    @Test
    public void toggleOpensOnlyAnAwakenedEyeAndClosedEyesIgnoreTheKeys() throws Exception {
        wear(ItemDynamicKetsuryugan.createDormantKetsuryugan(player));
        press("sharingan_toggle");
        assertTrue(chat.contains("Your Ketsuryugan hasn't awakened yet!"));

        command("/dojutsu ketsuryugan awaken");
        press("ability1");
        // An ability press on a closed eye writes nothing to the action bar.
        assertTrue(actionBar.isEmpty());
        press("sharingan_toggle");
        // Unlike the Byakugan, this eye reports its activation in chat.
        assertEquals("Ketsuryugan activated", chat.get(chat.size() - 1));
        assertTrue(ItemDynamicKetsuryugan.isActive(head()));
    }

    @Test
    public void keysAskForBattleExperienceAndChakra() throws Exception {
        opponent(3.0D);
        awakenedKetsuryugan();
        press("sharingan_toggle");
        press("ability1");
        assertEquals("Not enough battle experience for Exploding Human!", lastActionBar());
        // ability4 is held for 5 ticks, and its refusal shows the experience as 0/500.
        mc.pressKey(key("key.dynamicdojutsu.ability4"), 5);
        tick(1);
        assertEquals("Not enough battle experience for Blood Dragon! (0/500)", lastActionBar());
        press("ability3");
        // ability3 is refused for chakra, asking for 300.
        assertEquals("Not enough chakra! Need: 300", lastActionBar());
    }

    @Test
    public void aVeteransKeysInfuseImprisonAndEnhance() throws Exception {
        EntityPlayerMP opponent = opponent(3.0D);
        awakenedKetsuryugan();
        press("sharingan_toggle");
        veteran();
        double before = Chakra.pathway(player).getAmount();
        press("ability1");
        // The infusion stores the caster's UUID on the target, and here the most significant half
        // is compared.
        assertEquals(player.func_110124_au().getMostSignificantBits(),
                opponent.getEntityData().func_74763_f("ExplodingHumanChakraInfusedByShinobiMost"));
        assertTrue(Chakra.pathway(player).getAmount() < before);

        press("ability3");
        assertTrue(GenjutsuBreakoutHandler.hasActiveChallenge(opponent));
        press("ability2");
        assertTrue(chat.contains("Blood Transformation Technique!"));
    }

    @Test
    public void bloodPrisonHurtsANinjaOverTime() throws Exception {
        // A genin NPC stands 3 blocks ahead. After ability3 and 25 ticks it is short of its max
        // health by exactly one bloodPrison_damagePerTick.
        EntityLiving genin = summon(ShinobiAddonItems.CUSTOM_SPAWN_EGG_GENIN_NINJA, 3.0D);
        awakenedKetsuryugan();
        press("sharingan_toggle");
        veteran();
        press("ability3");
        tick(25);
        assertEquals(genin.func_110138_aP() - KetsuryuganAbilityConfig.bloodPrison_damagePerTick, genin.func_110143_aJ(), 0.01F);
    }
}
