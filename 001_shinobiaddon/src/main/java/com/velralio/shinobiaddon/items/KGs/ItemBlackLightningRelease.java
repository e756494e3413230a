/*
 * Defines the Black Lightning Release jutsu item. Four static JutsuEnum entries go to
 * ItemJutsu.Base under Type.RAITON, and all four default cooldowns are set to zero. func_77659_a
 * refuses use unless entity.func_184812_l_() is true or ProcedureUtils finds ItemRaiton.block in
 * the player's inventory; only then does it call the inherited handling. The tooltip appends two
 * fixed lines after the base text, and getPower returns the inherited value unchanged.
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

public class ItemBlackLightningRelease extends ItemJutsu.Base {

    /**
     * Custom Jutsu entries for the Black Lightning Release system.
     *
     * A - BL Chakra Mode
     * B - BL Stalking Orbs
     * A - Conductors Grip
     * S - Thousand Strike Descent
     */
    public static final ItemJutsu.JutsuEnum BL_CHAKRA_MODE =
            new ItemJutsu.JutsuEnum(0, "bl_chakra_mode", 'A', 40D,
                    new BlackLightningChakraModeJutsu());

    public static final ItemJutsu.JutsuEnum BL_STALKING_ORBS =
            new ItemJutsu.JutsuEnum(1, "bl_stalking_orbs", 'B', 650D,
                    new BLStalkingOrbsJutsu());

    public static final ItemJutsu.JutsuEnum CONDUCTERS_GRIP =
            new ItemJutsu.JutsuEnum(2, "conductors_grip", 'A', 500D,
                    new ConductorsGripJutsu());

    /**
     * Index 3 is the last slot; the array given to super lists the four entries in index order 0
     * to 3.
     */
    public static final ItemJutsu.JutsuEnum THOUSAND_STRIKE_DESCENT =
            new ItemJutsu.JutsuEnum(3, "thousand_strike_descent", 'S', 1000D,
                    new ThousandStrikeDescentJutsu());

    public ItemBlackLightningRelease() {

        super(ItemJutsu.JutsuEnum.Type.RAITON, new ItemJutsu.JutsuEnum[]{ BL_CHAKRA_MODE, BL_STALKING_ORBS, CONDUCTERS_GRIP, THOUSAND_STRIKE_DESCENT });

        func_77655_b("black_lightning_release");
        setRegistryName("shinobiaddon", "black_lightning_release");
        func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);

        // Cooldown defaults (ticks)
        this.defaultCooldownMap[BL_STALKING_ORBS.index] = 0L;
        // Assignment order does not matter because each value goes to the slot named by the
        // entry's index. Zero is written for every slot, so none of the four has a default wait.
        this.defaultCooldownMap[BL_CHAKRA_MODE.index] = 0L;
        this.defaultCooldownMap[CONDUCTERS_GRIP.index] = 0L;
        this.defaultCooldownMap[THOUSAND_STRIKE_DESCENT.index] = 0L;
    }

    @Override
    public float getPower(ItemStack stack, EntityLivingBase entity, int timeleft) {
        float basePower = super.getPower(stack, entity, timeleft);
        return basePower;
    }

    /**
     * The check does not test world.field_72995_K, so it runs on both sides. A refusal sends no
     * message: the player just gets FAIL with the stack from that hand.
     */
    @Override
    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer entity, EnumHand hand)
    {
        // Non-creative players need the Lightning Release item in their inventory
        if (!entity.func_184812_l_() && !ProcedureUtils.hasItemInInventory(entity, ItemRaiton.block))
        {
            return new ActionResult<ItemStack>(EnumActionResult.FAIL, entity.func_184586_b(hand));
        }
        return super.func_77659_a(world, entity, hand);
    }

    @Override
    @SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack stack, @Nullable World worldIn, List<String> tooltip, ITooltipFlag flagIn)
    {
        // super runs first, so the two fixed lines appear below the inherited tooltip text.
        super.func_77624_a(stack, worldIn, tooltip, flagIn);
        tooltip.add(TextFormatting.GREEN + "Must have Lightning Release");
        tooltip.add(TextFormatting.DARK_GRAY + "More Jutsu coming very soon...");
    }
}
