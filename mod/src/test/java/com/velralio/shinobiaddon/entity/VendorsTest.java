/*
 * Places each vendor NPC in front of the player, right-clicks it, and checks that every trade it
 * offers costs one of three currencies and sells an item from that vendor's stock. standInFront
 * spawns the vendor and records it for the @After removal. assertOffers then opens trading and
 * reads each recipe's NBT "buy" and "sell" tags. Another test clicks a trade on the GuiMerchant
 * screen, first without the price and then with it, and the last strikes a vendor to show it takes
 * no damage.
 */
package com.velralio.shinobiaddon.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.HostTest;
import com.velralio.shinobiaddon.entity.npc.EntityMedicalNinjaTrader;
import com.velralio.shinobiaddon.entity.npc.EntityNinjaArmorerVendor;
import com.velralio.shinobiaddon.entity.npc.EntityTaijutsuScrollVendor;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.gui.GuiMerchant;
import net.minecraft.entity.EntityCreature;
import net.minecraft.entity.IMerchant;
import net.minecraft.init.Items;
import net.minecraft.item.Item;
import net.minecraft.item.ItemArmor;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumHand;
import net.minecraft.village.MerchantRecipe;
import net.minecraft.village.MerchantRecipeList;
import net.narutomod.item.ItemMilitaryRationsPill;
import net.narutomod.item.ItemRyo100;
import net.narutomod.item.ItemRyo1000;

import org.junit.After;
import org.junit.Test;

/** A vendor's trade screen: the vendor's offers, each a price and the item sold, bought by a click. */
public class VendorsTest extends HostTest {

    private EntityCreature vendor;

    @After
    public void sendTheVendorAway() {
        vendor.func_70106_y();
    }

    private IMerchant standInFront(EntityCreature creature) {
        vendor = creature;
        // Two blocks along z from the player with a yaw of 180, so the player's right-click lands
        // on the vendor.
        vendor.func_70012_b(player.field_70165_t, player.field_70163_u, player.field_70161_v + 2.0D, 180.0F, 0.0F);
        player.field_70170_p.func_72838_d(vendor);
        return (IMerchant) vendor;
    }

    private void assertOffers(IMerchant merchant, Predicate<Item> stock) {
        mc.rightClick(0);

        // The right-click must make the player the vendor's customer.
        assertSame(player, merchant.func_70931_l_());
        MerchantRecipeList offers = merchant.func_70934_b(player);
        // A vendor must offer between 2 and 4 trades.
        assertTrue(offers.size() >= 2 && offers.size() <= 4);
        List<Item> currencies = Arrays.asList(ItemRyo100.block, ItemRyo1000.block, Items.field_151166_bC);
        for (MerchantRecipe offer : offers) {
            // Each recipe's NBT holds its price under "buy" and its goods under "sell"; the stacks
            // are rebuilt from those tags and their items checked.
            assertTrue(currencies.contains(new ItemStack(offer.func_77395_g().func_74775_l("buy")).func_77973_b()));
            assertTrue(stock.test(new ItemStack(offer.func_77395_g().func_74775_l("sell")).func_77973_b()));
        }
        // Asking again must return the same list object, so the offers are not rolled again on
        // each request.
        assertSame(offers, merchant.func_70934_b(player));
    }

    @Test
    public void theNinjaArmorerSellsTheModsArmour() {
        assertOffers(standInFront(new EntityNinjaArmorerVendor(player.field_70170_p)),
                item -> item instanceof ItemArmor && item.getRegistryName().func_110624_b().equals("dynamicdojutsu"));
    }

    @Test
    public void theMedicalNinjaSellsScrollsSyringesAndPills() {
        List<Item> stock = Arrays.asList(ShinobiAddonItems.MEDICAL_SCROLL, ShinobiAddonItems.DOJUTSU_MEDICAL_SCROLL,
                ItemMilitaryRationsPill.block, ShinobiAddonItems.MIND_AWAKENING_PILLS, ShinobiAddonItems.CURSEMARK_SYRINGE_SASUKE,
                ShinobiAddonItems.CURSEMARK_SYRINGE_KIMIMARO, ShinobiAddonItems.CURSEMARK_SYRINGE_TAYUYA,
                ShinobiAddonItems.CURSEMARK_SYRINGE_SAKON, ShinobiAddonItems.CURSEMARK_SYRINGE_RANDOM);
        assertOffers(standInFront(new EntityMedicalNinjaTrader(player.field_70170_p)), stock::contains);
    }

    @Test
    public void theTaijutsuVendorSellsFistScrolls() {
        List<Item> stock = Arrays.asList(ShinobiAddonItems.STRONG_FIST_SCROLL, ShinobiAddonItems.DRUNKEN_FIST_SCROLL,
                ShinobiAddonItems.SILENT_FIST_SCROLL, ShinobiAddonItems.ARHAT_FIST_SCROLL, ShinobiAddonItems.GENTLE_FIST_SCROLL,
                ShinobiAddonItems.DISTURBANCE_SCROLL);
        assertOffers(standInFront(new EntityTaijutsuScrollVendor(player.field_70170_p)), stock::contains);
    }

    @Test
    public void aTradeOnTheScreenTakesThePriceAndIsRefusedWithoutIt() throws Exception {
        IMerchant merchant = standInFront(new EntityTaijutsuScrollVendor(player.field_70170_p));
        mc.rightClick(0);
        assertTrue(mc.field_71462_r instanceof GuiMerchant);
        MerchantRecipe offer = merchant.func_70934_b(player).get(0);

        mc.clickButton("0");
        // Clicking the first trade without the price in the inventory must leave its recorded uses
        // at 0.
        assertEquals(0, offer.func_77395_g().func_74762_e("uses"));

        // A copy of the exact price stack goes into slot 5.
        player.field_71071_by.field_70462_a.set(5, offer.func_77394_a().func_77946_l());
        mc.clickButton("0");

        // After the trade the price slot is empty, the sold item is in slot 0, and the recipe's
        // recorded uses have risen to 1.
        assertTrue(player.field_71071_by.field_70462_a.get(5).func_190926_b());
        assertSame(offer.func_77397_d().func_77973_b(), player.field_71071_by.field_70462_a.get(0).func_77973_b());
        assertEquals(1, offer.func_77395_g().func_74762_e("uses"));
    }

    @Test
    public void vendorsCannotBeHurt() {
        standInFront(new EntityNinjaArmorerVendor(player.field_70170_p));
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(ShinobiAddonItems.SPINE_SWORD));

        // The attack goes through, since leftClick returns true, yet the vendor's health stays at
        // 20.
        assertTrue(mc.leftClick());

        assertEquals(20.0F, vendor.func_110143_aJ(), 0.0F);
    }
}
