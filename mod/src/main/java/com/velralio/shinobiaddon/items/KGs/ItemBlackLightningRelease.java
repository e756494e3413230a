/*
 * Defines a Raiton-type jutsu item that bundles four black lightning jutsu, each given an index, a
 * letter, a number and a jutsu object. The constructor passes them to the parent, sets the item's
 * names and creative tab, and sets every default cooldown to zero. Using the item first checks
 * that the player is in creative mode or carries the Lightning Release item, and only then hands
 * over to the parent's casting logic. The tooltip adds the requirement below the parent's lines.
 */
package com.velralio.shinobiaddon.items.KGs;

import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.jutsu.blacklightning.BLStalkingOrbsJutsu;
import com.velralio.shinobiaddon.jutsu.blacklightning.BlackLightningChakraModeJutsu;
import com.velralio.shinobiaddon.jutsu.blacklightning.ConductorsGripJutsu;
import com.velralio.shinobiaddon.jutsu.blacklightning.ThousandStrikeDescentJutsu;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.item.ItemJutsu;
import net.narutomod.item.ItemRaiton;
import net.narutomod.procedure.ProcedureUtils;

/**
 * Jutsu item holding four black lightning jutsu. Non-creative players can only use it while
 * carrying the Lightning Release item.
 */
public class ItemBlackLightningRelease extends ItemJutsu.Base {
    // ── Jutsu registry ───────────────────────────────────────────────────────────
    public static final ItemJutsu.JutsuEnum BL_CHAKRA_MODE = new ItemJutsu.JutsuEnum(
            0, "bl_chakra_mode", 'A', 40.0, new BlackLightningChakraModeJutsu());
    /**
     * Indices 0 to 3 must stay distinct, because the constructor writes defaultCooldownMap by
     * index and a shared index would let one cooldown overwrite another.
     */
    public static final ItemJutsu.JutsuEnum BL_STALKING_ORBS = new ItemJutsu.JutsuEnum(1,
            "bl_stalking_orbs", 'B', 650.0, new BLStalkingOrbsJutsu());
    public static final ItemJutsu.JutsuEnum CONDUCTERS_GRIP = new ItemJutsu.JutsuEnum(
            2, "conductors_grip", 'A', 500.0, new ConductorsGripJutsu());

    public static final ItemJutsu.JutsuEnum THOUSAND_STRIKE_DESCENT = new ItemJutsu.JutsuEnum(
            3, "thousand_strike_descent", 'S', 1000.0, new ThousandStrikeDescentJutsu());



    public ItemBlackLightningRelease() {
        // RAITON is the type handed to the parent, where the acid item passes SUITON and the
        // barrier item FUTTON.
        super(ItemJutsu.JutsuEnum.Type.RAITON,
                new ItemJutsu.JutsuEnum[]{BL_CHAKRA_MODE, BL_STALKING_ORBS, CONDUCTERS_GRIP, THOUSAND_STRIKE_DESCENT});
        this.func_77655_b("black_lightning_release");
        // The "dynamicdojutsu" namespace matches the other jutsu items in this package.
        this.setRegistryName("dynamicdojutsu", "black_lightning_release");
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);

        // All four cooldowns are zero, so any limit on reuse comes from the parent class.
        this.defaultCooldownMap[BL_STALKING_ORBS.index] = 0L;
        this.defaultCooldownMap[BL_CHAKRA_MODE.index] = 0L;
        this.defaultCooldownMap[CONDUCTERS_GRIP.index] = 0L;
        this.defaultCooldownMap[THOUSAND_STRIKE_DESCENT.index] = 0L;

    }

    /**
     * Only forwards to the parent, so the power is the parent's result unchanged.
     */
    @Override
    public float getPower(ItemStack stack, EntityLivingBase entity, int timeLeft) {
        return super.getPower(stack, entity, timeLeft);
    }

    @Override
    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer entity, EnumHand hand) {
        // Non-creative players must carry the Lightning Release item
        if (!entity.func_184812_l_() && !ProcedureUtils.hasItemInInventory(entity, ItemRaiton.block)) {
            // Returns the held stack with FAIL without calling the parent, so nothing is cast.
            return new ActionResult<>(EnumActionResult.FAIL, entity.func_184586_b(hand));
        }
        // Reached by creative players and by anyone carrying ItemRaiton.block. Unlike the acid
        // item's gate, this check does not test world.field_72995_K, so it runs on both client and
        // server.
        return super.func_77659_a(world, entity, hand);
    }

    @Override
    @SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack itemstack, @Nullable World world, List<String> list,
                             ITooltipFlag flag) {
        super.func_77624_a(itemstack, world, list, flag);
        // These lines are added after the parent's entries, so they appear below them.
        list.add(TextFormatting.GREEN + "Must have Lightning Release");
        list.add(TextFormatting.DARK_GRAY + "More Jutsu coming very soon...");
    }

}
