/*
 * Tests one-use scrolls and a syringe that each give the player something lasting, then disappear.
 * The fist scroll teaches the Strong Fist taijutsu style once and refuses a second copy. The
 * medical scroll requires the narutomod:ninjaachievement advancement before it grants the medical
 * genin one. The steel syringe places a Steel Release owned by the player into the inventory.
 * Results are read from chat, the action bar, the held stack, NinjaStatTracker and advancements.
 */
package com.velralio.shinobiaddon.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.HostTest;
import com.velralio.shinobiaddon.stats.NinjaStatTracker;

import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumHand;
import net.narutomod.procedure.ProcedureUtils;

import org.junit.Test;

public class StyleScrollAndSyringeTest extends HostTest {

    @Test
    public void aFistScrollTeachesItsStyleOnce() {
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(ShinobiAddonItems.STRONG_FIST_SCROLL));
        mc.rightClick(0);

        assertTrue(chat.contains("You have learned the Strong Fist style! Open the Taijutsu skill tree to unlock moves."));
        assertTrue(player.func_184614_ca().func_190926_b());
        assertTrue(NinjaStatTracker.hasTaijutsuStyle(mc.field_71439_g, "strong_fist"));

        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(ShinobiAddonItems.STRONG_FIST_SCROLL));
        mc.rightClick(0);

        // The repeat is refused on the action bar, not in chat, and this second scroll stays in
        // hand.
        assertEquals("You have already learned the Strong Fist style.", actionBar.get(actionBar.size() - 1));
        assertFalse(player.func_184614_ca().func_190926_b());
    }

    @Test
    public void theMedicalScrollNeedsTheNinjaGradeAndMakesAMedicalGenin() {
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(ShinobiAddonItems.MEDICAL_SCROLL));
        mc.rightClick(0);
        // Refused because the advancement is missing; the scroll is kept, so the same stack is
        // used again below.
        assertEquals("You lack the training to comprehend this scroll.", chat.get(chat.size() - 1));

        // Grants just that one advancement by command, then uses the same scroll a second time.
        command("/advancement grant " + player.func_70005_c_() + " only narutomod:ninjaachievement");
        mc.rightClick(0);

        assertTrue(chat.contains("You have been recognized as a Medical Genin."));
        assertTrue(player.func_184614_ca().func_190926_b());
        assertTrue(ProcedureUtils.advancementAchieved(player, "narutomod:achievementmedicalgenin"));
    }

    @Test
    public void aReleaseSyringeHandsOverItsReleaseOwnedByThePlayer() {
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(ShinobiAddonItems.KG_SYRINGE_STEEL));

        mc.rightClick(0);

        // The release may land in any inventory slot. It must exist and be marked as owned by this
        // player.
        ItemStack release = ProcedureUtils.getMatchingItemStack(player, ShinobiAddonItems.STEEL_RELEASE);
        assertNotNull(release);
        assertTrue(ShinobiAddonItems.STEEL_RELEASE.isOwner(release, player));
        assertTrue(player.func_184614_ca().func_190926_b());
        assertTrue(chat.contains("The syringe empties into your veins \u2014 you have awakened Steel Release!"));
    }
}
