/*
 * Tests Hashirama Cells through the test host. Holding them with an Eternal Mangekyo worn and
 * right clicking opens GuiRinneganEvolution, and the button pressed decides how the worn eye
 * evolves. wearSharingan builds and equips the eye, and chooseRinnegan adds the click on the
 * Rinnegan button. The later tests build on that state: the Ten-Tails jinchuriki awakening, its
 * health bonus, Yang Release, and the Black Receiver after respawn. Two tests cover nearby dojutsu
 * items: a Chakra Fruit handing back a worn helmet, and the Kekkei Mora casting Amenominaka.
 */
package com.velralio.shinobiaddon.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.HostTest;
import com.velralio.shinobiaddon.config.KGConfig;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.jutsu.ShinobiAddonInjectedJutsu;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.AmenominakaAbility;

import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumHand;
import net.minecraft.world.storage.WorldInfo;
import net.narutomod.PlayerTracker;
import net.narutomod.entity.EntityTenTails;
import net.narutomod.item.ItemBlackReceiver;
import net.narutomod.item.ItemChakraFruit;
import net.narutomod.item.ItemJutsu;
import net.narutomod.item.ItemKekkeiMora;
import net.narutomod.item.ItemNinjaArmorKonoha;
import net.narutomod.item.ItemYoton;
import net.narutomod.procedure.ProcedureUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Hashirama Cells used with an Eternal Mangekyo open the evolution choice; the chosen path evolves the eye. */
public class RinneganEvolutionScreenTest extends HostTest {

    /**
     * Closing before and after each test stops a screen left open by a failed test from taking the
     * next test's clicks.
     */
    @Before
    @After
    public void closeScreen() {
        mc.closeScreen();
    }

    /** An eternal Mangekyo is worn and the cells' screen takes the Rinnegan choice. */
    private ItemStack chooseRinnegan() throws Exception {
        ItemStack eye = wearSharingan(true);
        // No tick follows the button, so each caller ticks before reading server-side results.
        mc.rightClick(0);
        mc.clickButton("Rinnegan");
        return eye;
    }

    /**
     * The Mangekyo is unlocked with the itachi type. The eternal flag decides whether the cells
     * may evolve it, which the last test depends on. Tests read the returned stack as well as the
     * head slot.
     */
    private ItemStack wearSharingan(boolean eternal) {
        ItemStack eye = new ItemStack(ItemDynamicSharingan.helmet);
        ItemDynamicSharingan.unlockMangekyo(eye, "itachi");
        if (eternal) {
            ItemDynamicSharingan.awakenEternalMangekyo(eye);
        }
        player.func_184201_a(EntityEquipmentSlot.HEAD, eye);
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(ShinobiAddonItems.HASHIRAMA_CELLS));
        return eye;
    }

    @Test
    public void theRinneTomoeChoiceEvolvesTheEternalMangekyo() throws Exception {
        ItemStack eye = wearSharingan(true);
        mc.rightClick(0);

        assertTrue(mc.field_71462_r instanceof GuiRinneganEvolution);
        mc.clickButton("Rinne-Tomoe");
        tick(1);

        assertNull(mc.field_71462_r);
        assertTrue(ItemDynamicSharingan.isRinneganUnlocked(player.func_184582_a(EntityEquipmentSlot.HEAD)));
        assertTrue(ItemDynamicSharingan.isRinneTomoe(eye));
        // The evolution uses up the cells, leaving the hand empty; Cancel in the last test keeps
        // them.
        assertTrue(player.func_184614_ca().func_190926_b());
        assertTrue(chat.stream().anyMatch(line -> line.contains("RINNE-TOMOE AWAKENED!")));
        assertTrue(ProcedureUtils.advancementAchieved(player, "narutomod:rinneganawakened"));
    }

    @Test
    public void theTenTailsJinchurikiWithARinneganAwakensTheRinneSharingan() throws Exception {
        chooseRinnegan();

        // Making the Rinnegan wearer the Ten-Tails jinchuriki triggers the Rinne Sharingan on the
        // next tick and adds a Kekkei Mora to the inventory.
        EntityTenTails.getBijuManager().setJinchurikiPlayer(player);
        tick(1);

        assertTrue(ItemDynamicSharingan.isRinneSharinganActivated(player.func_184582_a(EntityEquipmentSlot.HEAD)));
        assertTrue(player.field_71071_by.func_70431_c(new ItemStack(ItemKekkeiMora.block)));
    }

    @Test
    public void theRinneSharinganHealthGoesWithTheEye() throws Exception {
        chooseRinnegan();
        EntityTenTails.getBijuManager().setJinchurikiPlayer(player);
        tick(2);
        // The bonus sets max health to 400; once the eye is removed it drops back to 20, so the
        // bonus follows the worn eye and not the jinchuriki state.
        assertEquals(400.0F, player.func_110138_aP(), 0.01F);

        player.func_184201_a(EntityEquipmentSlot.HEAD, ItemStack.field_190927_a);
        tick(1);
        assertEquals(20.0F, player.func_110138_aP(), 0.01F);
    }

    @Test
    public void aNinjaChoosingTheRinneganObtainsTheYangRelease() throws Exception {
        // With 100 battle XP added first, choosing the Rinnegan is expected to grant the Yang
        // Release item with its SEALING9D jutsu enabled.
        PlayerTracker.addBattleXp(player, 100.0D);
        chooseRinnegan();
        tick(1);

        assertTrue(chat.contains("\u2726 Obtained: Yang Release!"));
        ItemStack yoton = ProcedureUtils.getMatchingItemStack(player, ItemYoton.block);
        assertTrue(((ItemJutsu.Base) ItemYoton.block).isJutsuEnabled(yoton, ItemYoton.SEALING9D));
    }

    @Test
    public void theBlackReceiverComesBackAfterARespawnWithTheRinnegan() throws Exception {
        ItemStack eye = chooseRinnegan();
        tick(1);
        assertTrue(ProcedureUtils.hasItemInInventory(player, ItemBlackReceiver.block));

        String name = player.func_70005_c_();
        // Kills the player so the respawn path can be tested. The player field is looked up again
        // by name afterwards, because respawning replaces the player entity the old reference
        // pointed to.
        player.func_70097_a(DamageSource.field_76377_j, 100.0F);
        tick(1);
        assertTrue(mc.clickButton("Respawn"));
        tick(1);
        player = server.func_184103_al().func_152612_a(name);
        // The saved eye is put back on the new entity. The 100 ticks give whatever periodic check
        // restores the Black Receiver time to act.
        player.func_184201_a(EntityEquipmentSlot.HEAD, eye);
        tick(100);

        assertTrue(ProcedureUtils.hasItemInInventory(player, ItemBlackReceiver.block));
        assertTrue(chat.contains("\u2726 Your Rinnegan powers call forth the Black Receiver..."));
    }

    @Test
    public void theHelmetWornWhenTheChakraFruitGivesAnEyeIsHandedBack() throws Exception {
        // The distribution mode is static config; it is forced to DYNAMIC here and restored in the
        // finally even on failure.
        String mode = KGConfig.dojutsuDistributionMode;
        KGConfig.dojutsuDistributionMode = "DYNAMIC";
        try {
            player.func_184201_a(EntityEquipmentSlot.HEAD, new ItemStack(ItemNinjaArmorKonoha.helmet));
            player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(ItemChakraFruit.block));
            mc.rightClick(32);

            Object eye = player.func_184582_a(EntityEquipmentSlot.HEAD).func_77973_b();
            // Either eye type is accepted because the fruit chooses which one to give. The Konoha
            // helmet it displaced must land in the inventory rather than be lost.
            assertTrue(eye == ItemDynamicSharingan.helmet || eye == ItemDynamicByakugan.helmet);
            assertTrue(ProcedureUtils.hasItemInInventory(player, ItemNinjaArmorKonoha.helmet));
        } finally {
            KGConfig.dojutsuDistributionMode = mode;
        }
    }

    @Test
    public void theKekkeiMoraCastsAmenominakaIntoAPocketDimension() throws Exception {
        // Amenominaka's own cooldown counts from world time 0, so the world has run a while.
        WorldInfo info = player.field_70170_p.func_72912_H();
        if (info.func_82573_f() < 100000L) info.func_82572_b(100000L);
        // A large battle XP total is added before the Kekkei Mora is used, and the Amenominaka
        // cooldown on the stack is cleared below.
        PlayerTracker.addBattleXp(player, 250000.0D);
        ItemStack mora = new ItemStack(ItemKekkeiMora.block);
        ((ItemJutsu.Base) ItemKekkeiMora.block).setJutsuCooldown(mora, ShinobiAddonInjectedJutsu.AMENOMINAKA, 0L);
        player.func_184611_a(EnumHand.MAIN_HAND, mora);
        mc.rightClick(1);

        // The pattern accepts any dimension name but requires exactly 1 player transported, the
        // caster alone, and the player must end up in an Amenominaka dimension.
        assertTrue(actionBar.stream().anyMatch(line -> line.matches("Amenominaka! .+ Dimension \\(1 players transported\\)")));
        assertTrue(AmenominakaAbility.isAmenominakaDim(player.field_71093_bK));
    }

    @Test
    public void onlyAnEternalMangekyoMayEvolveAndCancelKeepsTheCells() throws Exception {
        ItemStack eye = wearSharingan(false);
        mc.rightClick(0);
        // A plain Mangekyo gets no screen, only the chat refusal.
        assertNull(mc.field_71462_r);
        assertTrue(chat.contains("Your Sharingan must be Eternal Mangekyo to evolve!"));

        // Awakening the same stack that is being worn turns it eternal, so the next click does
        // open the screen.
        ItemDynamicSharingan.awakenEternalMangekyo(eye);
        mc.rightClick(0);
        mc.clickButton("Cancel");
        assertNull(mc.field_71462_r);
        assertFalse(ItemDynamicSharingan.isRinneganUnlocked(eye));
        // After Cancel the eye is unchanged and the cells are still in hand.
        assertEquals(ShinobiAddonItems.HASHIRAMA_CELLS, player.func_184614_ca().func_77973_b());
    }
}
