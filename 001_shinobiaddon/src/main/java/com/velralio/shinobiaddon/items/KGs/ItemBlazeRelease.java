/*
 * Defines the Blaze Release jutsu item. Three static JutsuEnum entries go to ItemJutsu.Base under
 * Type.KATON: two wrap standalone jutsu classes and one wraps EntityBlazeFlameSlice.Jutsu. Every
 * default cooldown is set to zero. func_77659_a is not overridden, so use is not gated here, and
 * getPower returns the inherited value unchanged. The tooltip adds one gray line after the
 * inherited text.
 */
package com.velralio.shinobiaddon.items.KGs;

import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.entity.blaze.EntityBlazeFlameSlice;
import com.velralio.shinobiaddon.jutsu.blaze.BlazePorcupineJutsu;
import com.velralio.shinobiaddon.jutsu.blaze.WrappingFireJutsu;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.item.ItemJutsu;

public class ItemBlazeRelease extends ItemJutsu.Base {

    /**
     * Custom Jutsu entries for the Blaze Release system.
     *
     * B - Flame Wrapping Fire
     * C - Blaze Porcupine
     * S - Blaze Flame Slice
     */
    public static final ItemJutsu.JutsuEnum FLAME_WRAPPING_FIRE =
            new ItemJutsu.JutsuEnum(0, "flame_wrapping_fire", 'B', 400D,
                    new WrappingFireJutsu());

    public static final ItemJutsu.JutsuEnum BLAZE_PORCUPINE =
            new ItemJutsu.JutsuEnum(1, "blaze_porcupine", 'C', 650D,
                    new BlazePorcupineJutsu());

    /**
     * Index 2 is the third slot in defaultCooldownMap; its jutsu object comes from a class nested
     * in the entity rather than a separate jutsu class.
     */
    public static final ItemJutsu.JutsuEnum BLAZE_FLAME_SLICE =
            new ItemJutsu.JutsuEnum(2, "blaze_flame_slice", 'S', 900D,
                    new EntityBlazeFlameSlice.Jutsu());

    public ItemBlazeRelease() {

        super(ItemJutsu.JutsuEnum.Type.KATON, new ItemJutsu.JutsuEnum[]{ FLAME_WRAPPING_FIRE, BLAZE_PORCUPINE, BLAZE_FLAME_SLICE });

        func_77655_b("blaze_release");
        setRegistryName("shinobiaddon", "blaze_release");
        func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);

        // Cooldown defaults (ticks)
        this.defaultCooldownMap[FLAME_WRAPPING_FIRE.index] = 0L;
        // Each value goes to the slot named by the entry's index, 0 to 2; zero leaves all three
        // without a default wait.
        this.defaultCooldownMap[BLAZE_PORCUPINE.index] = 0L;
        this.defaultCooldownMap[BLAZE_FLAME_SLICE.index] = 0L;
    }

    @Override
    public float getPower(ItemStack stack, EntityLivingBase entity, int timeleft) {
        float basePower = super.getPower(stack, entity, timeleft);
        return basePower;
    }

    @Override
    @SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack stack, @Nullable World worldIn, List<String> tooltip, ITooltipFlag flagIn) {
        super.func_77624_a(stack, worldIn, tooltip, flagIn);
        tooltip.add(TextFormatting.GRAY + "Requires Mangekyo with flame control:");
    }
}
