package com.velralio.shinobiaddon.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.HostTest;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumHand;
import net.narutomod.entity.EntityTenTails;
import net.narutomod.item.ItemKekkeiMora;
import net.narutomod.procedure.ProcedureUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Hashirama Cells used with an Eternal Mangekyo open the evolution choice; the chosen path evolves the eye. */
public class RinneganEvolutionScreenTest extends HostTest {

    @Before
    @After
    public void closeScreen() {
        mc.closeScreen();
    }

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
        assertTrue(player.func_184614_ca().func_190926_b());
        assertTrue(chat.stream().anyMatch(line -> line.contains("RINNE-TOMOE AWAKENED!")));
        assertTrue(ProcedureUtils.advancementAchieved(player, "narutomod:rinneganawakened"));
    }

    @Test
    public void theTenTailsJinchurikiWithARinneganAwakensTheRinneSharingan() throws Exception {
        wearSharingan(true);
        mc.rightClick(0);
        mc.clickButton("Rinnegan");

        EntityTenTails.getBijuManager().setJinchurikiPlayer(player);
        tick(1);

        assertTrue(ItemDynamicSharingan.isRinneSharinganActivated(player.func_184582_a(EntityEquipmentSlot.HEAD)));
        assertTrue(player.field_71071_by.func_70431_c(new ItemStack(ItemKekkeiMora.block)));
    }

    @Test
    public void onlyAnEternalMangekyoMayEvolveAndCancelKeepsTheCells() throws Exception {
        ItemStack eye = wearSharingan(false);
        mc.rightClick(0);
        assertNull(mc.field_71462_r);
        assertTrue(chat.contains("Your Sharingan must be Eternal Mangekyo to evolve!"));

        ItemDynamicSharingan.awakenEternalMangekyo(eye);
        mc.rightClick(0);
        mc.clickButton("Cancel");
        assertNull(mc.field_71462_r);
        assertFalse(ItemDynamicSharingan.isRinneganUnlocked(eye));
        assertEquals(ShinobiAddonItems.HASHIRAMA_CELLS, player.func_184614_ca().func_77973_b());
    }
}
