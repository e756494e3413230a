/*
 * Tests the strain stored as dojutsu_eye_strain in the worn Sharingan's tag. A Mangekyo Tsukuyomi
 * raises it, closing the eye for 100 ticks lowers it by one, the Eternal Mangekyo takes none, and
 * a high preset value blinds the eye. mangekyo() returns the live tag of the worn stack, so later
 * reads see what the abilities wrote.
 */
package com.velralio.shinobiaddon.dojutsu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;

import org.junit.Test;

public class EyeStrainTest extends EyeTestBase {

    /**
     * Resets the eye and unlocks itachi, plus ems when eternal is set, then presses form up twice
     * before the cast. An opponent 4 blocks ahead serves as the target.
     */
    private NBTTagCompound mangekyo(boolean eternal) throws Exception {
        opponent(4.0D);
        ItemStack eye = wear(ItemDynamicSharingan.createBasicSharingan(player));
        command("/dojutsu reset " + player.func_70005_c_());
        command("/dojutsu unlock " + player.func_70005_c_() + " itachi");
        if (eternal) command("/dojutsu unlock ems " + player.func_70005_c_());
        press("sharingan_form_up");
        press("sharingan_form_up");
        veteran();
        return eye.func_77978_p();
    }

    @Test
    public void mangekyoUseStrainsTheEyesAndTheStrainHealsWhileTheyAreClosed() throws Exception {
        NBTTagCompound eye = mangekyo(false);
        press("ability1");
        assertEquals("Tsukuyomi!", lastActionBar());
        int strain = eye.func_74762_e("dojutsu_eye_strain");
        assertTrue(strain > 0);

        // The toggle closes the eye, and after 100 ticks the strain is lower by exactly 1.
        press("sharingan_toggle");
        tick(100);
        assertEquals(strain - 1, eye.func_74762_e("dojutsu_eye_strain"));
    }

    @Test
    public void theEternalMangekyoTakesNoStrain() throws Exception {
        NBTTagCompound eye = mangekyo(true);
        press("ability1");
        assertEquals("ETERNAL Tsukuyomi!", lastActionBar());
        assertEquals(0, eye.func_74762_e("dojutsu_eye_strain"));
    }

    @Test
    public void strainPastTheLimitBlindsTheEyeForGood() throws Exception {
        NBTTagCompound eye = mangekyo(false);
        // With the strain preset to 595, a single cast ends in the blinding message and leaves the
        // eye inactive.
        eye.func_74768_a("dojutsu_eye_strain", 595);
        press("ability1");
        assertTrue(chat.contains("   YOUR SHARINGAN HAS GONE BLIND"));
        assertFalse(eye.func_74767_n("is_active"));

        // Toggling the blind eye on still refuses Tsukuyomi, and within 20 ticks it shuts again
        // with the strain message.
        press("sharingan_toggle");
        press("ability1");
        assertEquals("Your blinded Sharingan cannot use Tsukuyomi...", lastActionBar());
        tick(20);
        assertEquals("Your eyes give out — the strain is too great!", lastActionBar());
        assertFalse(eye.func_74767_n("is_active"));
    }
}
