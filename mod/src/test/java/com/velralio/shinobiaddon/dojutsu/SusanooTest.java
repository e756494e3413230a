/*
 * Checks Susanoo as triggered from NarutoMod's key. It covers the order of the gates (Mangekyo,
 * battle experience, chakra), mounting and its costs, and the cooldown that starts on getting off,
 * even when the eye was off the head. It also covers the winged stage's weapon handout, Flame
 * Wrapping Fire ending with the Susanoo, and the Yata Mirror's damage reduction. mangekyo()
 * readies an Itachi Mangekyo through two form steps, and the tests call veteran() before pressing
 * the key.
 */
package com.velralio.shinobiaddon.dojutsu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumHand;
import net.narutomod.Chakra;
import net.narutomod.PlayerTracker;
import net.narutomod.entity.EntitySusanooBase;
import net.narutomod.entity.EntitySusanooClothed;
import net.narutomod.entity.EntitySusanooWinged;

import org.junit.Test;

/** Susanoo on NarutoMod's second jutsu key, and what SusanooHandler keeps up each tick. */
public class SusanooTest extends EyeTestBase {

    /**
     * Returns the worn stack so a test can move it off the head and back.
     */
    private ItemStack mangekyo() throws Exception {
        ItemStack eye = wear(ItemDynamicSharingan.createBasicSharingan(player));
        command("/dojutsu reset " + player.func_70005_c_());
        command("/dojutsu unlock " + player.func_70005_c_() + " itachi");
        press("sharingan_form_up");
        press("sharingan_form_up");
        return eye;
    }

    /** NarutoMod's second jutsu key; riding Susanoo opens its weapon screen, which is left. */
    private void susanooKey() throws Exception {
        mc.pressKey(key("key.mcreator.specialjutsu2"), 1);
        tick(1);
        mc.closeScreen();
    }

    /**
     * Holding sneak for two ticks gets the player off the Susanoo.
     */
    private void sneakOff() {
        mc.setSneaking(true);
        tick(2);
        mc.setSneaking(false);
    }

    @Test
    public void theKeyManifestsSusanooOnlyForAReadyMangekyo() throws Exception {
        wear(ItemDynamicSharingan.createBasicSharingan(player));
        command("/dojutsu reset " + player.func_70005_c_());
        press("sharingan_toggle");
        susanooKey();
        // The toggle opens only 3-Tomoe, so the first gate refuses.
        assertEquals("You must first awaken your Mangekyo Sharingan to activate susanoo", lastActionBar());

        command("/dojutsu unlock " + player.func_70005_c_() + " itachi");
        press("sharingan_form_up");
        susanooKey();
        // "0/" shows no battle experience yet. After 2500 is added, one tick passes before the key
        // is tried, and the chakra gate (500) refuses next.
        assertTrue(lastActionBar().startsWith("You need more battle experience to manifest Susanoo! (0/"));
        PlayerTracker.addBattleXp(player, 2500.0D);
        tick(1);
        susanooKey();
        assertEquals("Not enough chakra to manifest Susanoo! Need 500 chakra.", lastActionBar());

        veteran();
        susanooKey();
        assertTrue(player.func_184187_bx() instanceof EntitySusanooBase);
        // More than 400 chakra spent against the 500 quoted, plus eye strain recorded on the worn
        // eye, show the cost of manifesting.
        assertTrue(Chakra.pathway(player).getAmount() < Chakra.pathway(player).getMax() - 400.0D);
        assertTrue(head().func_77978_p().func_74762_e("dojutsu_eye_strain") > 0);
    }

    @Test
    public void gettingOffSusanooStartsItsCooldown() throws Exception {
        mangekyo();
        veteran();
        susanooKey();
        sneakOff();
        assertEquals(null, player.func_184187_bx());
        susanooKey();
        // Right after getting off, the cooldown reads 29 seconds, and the key mounts nothing.
        assertEquals("Susanoo on cooldown! 29s remaining", lastActionBar());
        assertEquals(null, player.func_184187_bx());
    }

    @Test
    public void withTheEyeOffTheHeadTheCooldownStillStartsOnGettingOff() throws Exception {
        ItemStack eye = mangekyo();
        veteran();
        susanooKey();
        // The eye moves to inventory slot 9 while riding, so the dismount happens with no eye on
        // the head.
        player.func_184201_a(EntityEquipmentSlot.HEAD, ItemStack.field_190927_a);
        player.field_71071_by.field_70462_a.set(9, eye);
        sneakOff();
        tick(200);
        player.field_71071_by.field_70462_a.set(9, ItemStack.field_190927_a);
        wear(eye);
        susanooKey();
        // 200 ticks is ten seconds, and 19s is ten less than the 29s seen right after dismounting,
        // so the cooldown started at the dismount.
        assertEquals("Susanoo on cooldown! 19s remaining", lastActionBar());
    }

    @Test
    public void aWingedSusanooHandsOverTheChosenWeaponOnce() throws Exception {
        mangekyo();
        veteran();
        // The weapon is picked on the screen opened by the command, and Confirm stores the choice.
        command("/susanooweapon open");
        mc.clickButton("Kagutsuchi Sword");
        mc.clickButton("Confirm");
        // NarutoMod's winged stage, mounted as its Susanoo procedure does (the stand-in's key stops at clothed)
        EntitySusanooWinged.EntityCustom winged = new EntitySusanooWinged.EntityCustom(player);
        player.field_70170_p.func_72838_d(winged);
        player.func_184220_m(winged);
        // Ten ticks of riding the winged stage are enough for the chosen sword to be placed in the
        // inventory.
        tick(10);
        assertTrue(player.field_71071_by.func_70431_c(new ItemStack(ShinobiAddonItems.SUSANOO_KAGUTSUCHI)));

        player.field_71071_by.func_174925_a(ShinobiAddonItems.SUSANOO_KAGUTSUCHI, -1, 1, null); // put away in a chest
        // Twenty more ticks must not hand the sword back once it has been removed.
        tick(20);
        assertFalse(player.field_71071_by.func_70431_c(new ItemStack(ShinobiAddonItems.SUSANOO_KAGUTSUCHI)));
    }

    @Test
    public void flameWrappingFireLastsOnlyAsLongAsTheSusanoo() throws Exception {
        mangekyo();
        veteran();
        susanooKey();
        Entity susanoo = player.func_184187_bx();
        // The item is held in the main hand and chakra is refilled, then using it for 20 ticks
        // starts the technique.
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(ShinobiAddonItems.BLAZE_RELEASE));
        Chakra.pathway(player).set(Chakra.pathway(player).getMax());
        mc.rightClick(20);
        assertTrue(actionBar.contains("Flame Wrapping Fire activated!"));
        tick(5);
        assertTrue(susanoo.getEntityData().func_74767_n("flame_wrapped"));
        // A duration below 1200 shows the flame timer is counting down on the Susanoo's own data.
        assertTrue(susanoo.getEntityData().func_74762_e("flame_wrapping_duration") < 1200);

        sneakOff();
        // Getting off ends the technique and clears the player's flag.
        assertEquals("Flame Wrapping Fire deactivated.", lastActionBar());
        assertFalse(player.getEntityData().func_74767_n("flame_wrapping_active"));
    }

    @Test
    public void aYataMirrorHeldInTheOffHandTakesMostOfAHitAndAdaptsToIt() throws Exception {
        mangekyo();
        veteran();
        susanooKey();
        mc.pressKey(key("key.narutomod.switchjutsu"), 1); // grows the Susanoo its clothes
        tick(2);
        assertTrue(player.func_184187_bx() instanceof EntitySusanooClothed.EntityCustom);
        // The mirror must be in the off hand, and the hit comes from another player two blocks
        // away.
        player.func_184611_a(EnumHand.OFF_HAND, new ItemStack(ShinobiAddonItems.YATA_MIRROR));
        EntityPlayerMP other = opponent(2.0D);
        DamageSource hit = DamageSource.func_76365_a(other);
        float health = player.func_110143_aJ();

        player.func_70097_a(hit, 10.0F);

        // Of a 10-point hit, at most 2 health is lost, and the mirror records that it has adapted
        // to that damage source.
        assertTrue(health - player.func_110143_aJ() <= 2.0F);
        assertTrue(ShinobiAddonItems.YATA_MIRROR.hasAdaptedTo(player.func_184592_cb(), hit));
    }
}
