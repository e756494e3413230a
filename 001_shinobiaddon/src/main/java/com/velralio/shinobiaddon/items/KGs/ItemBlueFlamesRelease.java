/*
 * Defines the Blue Flames Release jutsu item. Three static JutsuEnum entries, each backed by a
 * nested Jutsu class of a blue flame entity, go to ItemJutsu.Base under Type.KATON, and the
 * constructor copies their default cooldowns from BlueFlamesConfig by index. func_77659_a refuses
 * use where world.field_72995_K is false unless the player is host of EntityTwoTails.EntityCustom;
 * otherwise it defers to the inherited handling. getPower and the tooltip add nothing to the base
 * behaviour.
 */
package com.velralio.shinobiaddon.items.KGs;

import com.velralio.shinobiaddon.config.BlueFlamesConfig;
import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.entity.blueflames.EntityBlueFlameFireball;
import com.velralio.shinobiaddon.entity.blueflames.EntityBlueFlameSlice;
import com.velralio.shinobiaddon.entity.blueflames.EntityBlueWaveFlames;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.entity.EntityBijuManager;
import net.narutomod.entity.EntityTwoTails;
import net.narutomod.item.ItemJutsu;

public class ItemBlueFlamesRelease extends ItemJutsu.Base {

    /**
     * Custom Jutsu entries for the Blue Flames Release system.
     *
     * B - Blue Flames Fireball
     * C - Blue Waves of Flames
     * S - Blue Flames Slice
     */
    public static final ItemJutsu.JutsuEnum BLUE_FLAME_BALL =
            new ItemJutsu.JutsuEnum(0, "blue_flame_ball", 'B', 400D,
                    new EntityBlueFlameFireball.Jutsu());

    public static final ItemJutsu.JutsuEnum BLUE_WAVE_FLAMES =
            new ItemJutsu.JutsuEnum(1, "blue_wave_flames", 'C', 650D,
                    new EntityBlueWaveFlames.Jutsu());

    /**
     * Index 2 selects the slot filled from BlueFlamesConfig.blueFlameSlice_cooldownTicks in the
     * constructor.
     */
    public static final ItemJutsu.JutsuEnum BLUE_FLAME_SLICE =
            new ItemJutsu.JutsuEnum(2, "blue_flame_slice", 'S', 900D,
                    new EntityBlueFlameSlice.Jutsu());

    public ItemBlueFlamesRelease() {
        super(ItemJutsu.JutsuEnum.Type.KATON, new ItemJutsu.JutsuEnum[]{ BLUE_FLAME_BALL, BLUE_WAVE_FLAMES, BLUE_FLAME_SLICE });

        func_77655_b("blue_flame_release");
        setRegistryName("shinobiaddon", "blue_flame_release");
        func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);

        // Cooldown defaults (ticks) taken from config
        this.defaultCooldownMap[BLUE_FLAME_BALL.index] = BlueFlamesConfig.blueFlameBall_cooldownTicks;
        // The config fields are read when the constructor runs, so BlueFlamesConfig must hold its
        // values before the item is built; each lands in the slot named by the entry's index, 0 to
        // 2.
        this.defaultCooldownMap[BLUE_WAVE_FLAMES.index] = BlueFlamesConfig.blueWaveFlames_cooldownTicks;
        this.defaultCooldownMap[BLUE_FLAME_SLICE.index] = BlueFlamesConfig.blueFlameSlice_cooldownTicks;
    }


    /**
     * A refused call shows a red message through func_146105_b and returns FAIL with the stack
     * from that hand, so super never runs. When world.field_72995_K is true the check is skipped
     * and super alone decides.
     */
    @Override
    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer entity, EnumHand hand)
    {
        // Gate (server side): only usable with Two-Tails (Matatabi) as the Tailed Beast
        if (!world.field_72995_K && !EntityBijuManager.isJinchurikiOf(entity, EntityTwoTails.EntityCustom.class))
        {
            entity.func_146105_b(new TextComponentString(TextFormatting.RED + "Requires Two-Tails (Matatabi) as your Tailed Beast"), true);
            return new ActionResult<ItemStack>(EnumActionResult.FAIL, entity.func_184586_b(hand));
        }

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
