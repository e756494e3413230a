/*
 * Defines the Barrier Release jutsu item. Three static JutsuEnum entries, each with its own jutsu
 * object, go to the ItemJutsu.Base constructor under Type.FUTTON, and the constructor then sets
 * fixed default cooldowns by index. There is no use gate of its own: func_77659_a, getPower and
 * the tooltip method all hand straight to the inherited versions.
 */
package com.velralio.shinobiaddon.items.KGs;

import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.jutsu.barrier.CanopyMethodFormationJutsu;
import com.velralio.shinobiaddon.jutsu.barrier.FourRedYangFormationJutsu;
import com.velralio.shinobiaddon.jutsu.barrier.FourVioletFlamesFormationJutsu;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.item.ItemJutsu;

public class ItemBarrierRelease extends ItemJutsu.Base {

    /**
     * Custom Jutsu entries for the Barrier Release system.
     *
     * A - Four Violet Flames Formation
     * B - Canopy Method Formation
     * A - Four Red Yang Formation
     */
    public static final ItemJutsu.JutsuEnum FOUR_VIOLET_FLAMES =
            new ItemJutsu.JutsuEnum(0, "four_violet_flames_formation", 'A', 1200D,
                    new FourVioletFlamesFormationJutsu());

    public static final ItemJutsu.JutsuEnum CANOPY_METHOD_FORMATION =
            new ItemJutsu.JutsuEnum(1, "canopy_method_formation", 'B', 200D,
                    new CanopyMethodFormationJutsu());

    /**
     * Shares the letter 'A' with FOUR_VIOLET_FLAMES but has index 2, so the two entries keep
     * separate cooldown slots.
     */
    public static final ItemJutsu.JutsuEnum FOUR_RED_YANG =
            new ItemJutsu.JutsuEnum(2, "four_red_yang_formation", 'A', 1500D,
                    new FourRedYangFormationJutsu());

    public ItemBarrierRelease() {

        super(ItemJutsu.JutsuEnum.Type.FUTTON, new ItemJutsu.JutsuEnum[]{ FOUR_VIOLET_FLAMES, CANOPY_METHOD_FORMATION, FOUR_RED_YANG });

        func_77655_b("barrier_release");
        setRegistryName("shinobiaddon", "barrier_release");
        func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);

        // Cooldown defaults (ticks)
        this.defaultCooldownMap[FOUR_VIOLET_FLAMES.index] = 1200L;
        // These are literal values, not config-driven. 1200 ticks is 60 seconds at the standard 20
        // ticks per second, 20 ticks is one second, and 1800 ticks is 90 seconds; each lands in
        // the slot named by the entry's index.
        this.defaultCooldownMap[CANOPY_METHOD_FORMATION.index] = 20L;
        this.defaultCooldownMap[FOUR_RED_YANG.index] = 1800L;
    }

    /**
     * Passes through unchanged, so these jutsu carry no jinchuriki or inventory requirement at
     * this level.
     */
    @Override
    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer entity, EnumHand hand)
    {
        return super.func_77659_a(world, entity, hand);
    }


    @Override
    public float getPower(ItemStack stack, EntityLivingBase entity, int timeLeft) {
        float basePower = super.getPower(stack, entity, timeLeft);

        return basePower;
    }

    @Override
    @SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack stack, @Nullable World worldIn, List<String> tooltip, ITooltipFlag flagIn) {
        super.func_77624_a(stack, worldIn, tooltip, flagIn);
    }
}
