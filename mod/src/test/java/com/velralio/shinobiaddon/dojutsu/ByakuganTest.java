/*
 * Exercises the Byakugan and its evolved form through EyeTestBase key presses. It checks
 * action-bar text, chakra spent, the opponent's health and position, and the stage stored on the
 * worn eye. Most tests start from activeByakugan, and veteran then supplies the battle experience
 * and chakra the abilities ask for. A config value changed by a test is restored in a finally
 * block, so later tests see the default again.
 */
package com.velralio.shinobiaddon.dojutsu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.config.ByakuganAbilityConfig;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.VacuumPalmAbility;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.MobEffects;
import net.minecraft.nbt.NBTTagCompound;
import net.narutomod.Chakra;
import net.narutomod.PlayerTracker;

import org.junit.Test;

public class ByakuganTest extends EyeTestBase {

    /**
     * The eye must be worn and awakened before the toggle, because an unawakened eye only answers
     * the toggle with a refusal.
     */
    private void activeByakugan() throws Exception {
        plainByakugan();
        command("/dojutsu byakugan awaken");
        press("sharingan_toggle");
    }

    @Test
    public void toggleAndFormKeysNeedAnAwakenedEye() throws Exception {
        plainByakugan();
        press("sharingan_toggle");
        assertTrue(actionBar.contains("Byakugan has not been awakened yet!"));

        command("/dojutsu byakugan awaken");
        press("sharingan_toggle");
        assertEquals("Byakugan: Activated", lastActionBar());
        // Activation also gives the player an effect from MobEffects.
        assertTrue(player.func_70644_a(MobEffects.field_76439_r));
        // Form up turns the eye off and form down turns it back on, so the stack is active at the
        // end.
        press("sharingan_form_up");
        assertEquals("Deactivated", lastActionBar());
        press("sharingan_form_down");
        assertEquals("Byakugan activated", lastActionBar());
        assertTrue(ItemDynamicByakugan.isActive(head()));
    }

    @Test
    public void battleExperienceAwakensTheByakugan() {
        plainByakugan();
        // 1000 battle experience leaves the stage at 0 after 100 ticks. A second 1000, for 2000 in
        // total, reaches stage 1.
        PlayerTracker.addBattleXp(player, 1000.0D);
        tick(100);
        assertEquals(0, ItemDynamicByakugan.getStage(head()));

        PlayerTracker.addBattleXp(player, 1000.0D);
        tick(100);
        assertTrue(chat.contains("   The eyes of the Hyuga see all..."));
        assertEquals(1, ItemDynamicByakugan.getStage(head()));
    }

    @Test
    public void byakuganKeysCastItsTaijutsu() throws Exception {
        // The opponent stands 2.5 blocks ahead along z, the range used for the palm below.
        EntityPlayerMP opponent = opponent(2.5D);
        activeByakugan();
        press("ability1");
        assertEquals("✦ Byakugan Vision: Activated", lastActionBar());

        veteran();
        // ability4 is held for 20 ticks instead of a one-tick press. After two more ticks the last
        // message is Kaiten's end.
        mc.pressKey(key("key.dynamicdojutsu.ability4"), 20);
        tick(2);
        assertTrue(actionBar.contains("Eight Trigrams Palms Revolving Heaven!"));
        assertTrue(lastActionBar().startsWith("Kaiten deactivated"));

        // Chakra is read just before the palm, so the drop asserted below comes from it.
        double before = Chakra.pathway(player).getAmount();
        press("ability2");
        assertEquals("Eight Trigrams Vacuum Palm!", lastActionBar());
        assertTrue(opponent.func_110143_aJ() < 20.0F);
        assertTrue(Chakra.pathway(player).getAmount() < before);
        // An immediate second palm hits the cooldown, which the 110 ms wait in press does not
        // outlast.
        press("ability2");
        assertTrue(lastActionBar().startsWith("Vacuum Palm on cooldown!"));
    }

    @Test
    public void vacuumPalmLandsBothHalvesOfItsDamage() throws Exception {
        EntityPlayerMP opponent = opponent(2.5D);
        activeByakugan();
        veteran();
        // The base damage is set to 8 for a known result. The opponent ends at 12 health, so 8 was
        // dealt from the full 20 that the test above assumes, which is the whole base damage.
        float baseDamage = ByakuganAbilityConfig.vacuumPalm_baseDamage;
        ByakuganAbilityConfig.vacuumPalm_baseDamage = 8.0F;
        try {
            press("ability2");
            tick(2);
            assertEquals(12.0F, opponent.func_110143_aJ(), 0.01F);
        } finally {
            ByakuganAbilityConfig.vacuumPalm_baseDamage = baseDamage;
        }
    }

    @Test
    public void aVacuumPalmReloadedInFlightFliesOn() throws Exception {
        activeByakugan();
        veteran();
        press("ability2");
        // The palm in flight is found within 20 blocks of the player's box. Its saved tag is
        // loaded into a new entity, which is spawned after the first one is killed.
        VacuumPalmAbility.EntityVacuumPalm palm = player.field_70170_p.func_72872_a(VacuumPalmAbility.EntityVacuumPalm.class,
                player.func_174813_aQ().func_186662_g(20.0D)).get(0);
        NBTTagCompound saved = palm.func_189511_e(new NBTTagCompound());
        palm.func_70106_y();
        VacuumPalmAbility.EntityVacuumPalm reloaded = new VacuumPalmAbility.EntityVacuumPalm(player.field_70170_p);
        reloaded.func_70020_e(saved);
        player.field_70170_p.func_72838_d(reloaded);
        // A move of more than one block along z in a single tick shows that the reloaded palm kept
        // its motion.
        double z = reloaded.field_70161_v;
        tick(1);
        assertTrue(reloaded.field_70161_v > z + 1.0D);
    }

    @Test
    public void tenseiganKeysPushPullAndSwitchPaths() throws Exception {
        // The opponent starts 3 blocks ahead. After the push and 5 ticks it must be more than 4
        // blocks ahead of the player.
        EntityPlayerMP opponent = opponent(3.0D);
        activeByakugan();
        command("/dojutsu byakugan evolve");
        veteran();
        press("ability1");
        assertTrue(actionBar.contains("ALMIGHTY PUSH!"));
        tick(5);
        assertTrue(opponent.field_70161_v > player.field_70161_v + 4.0D);

        press("ability3");
        assertEquals("Chibaku Tensei!", lastActionBar());
        // ability4 reports the current path, and the narutomod switch-jutsu key then moves it from
        // Asura Path to Animal Path.
        press("ability4");
        assertEquals("Path: Asura Path", lastActionBar());
        mc.pressKey(key("key.narutomod.switchjutsu"), 1);
        tick(1);
        assertEquals("Path: Animal Path", lastActionBar());
    }
}
