/*
 * Defines a senjutsu item carrying one technique, Axolotl Sage Mode, backed by
 * AxolotlSageModeJutsu. The constructor passes that one-entry technique array to ItemJutsu.Base,
 * places the item in the addon's creative tab under the dynamicdojutsu namespace and sets its
 * default cooldown. Power comes unchanged from the superclass, and the tooltip adds a green label.
 */
package com.velralio.shinobiaddon.items.custom_senjutsu_sa;

import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.jutsu.sagemode.AxolotlSageModeJutsu;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.narutomod.item.ItemJutsu;

public class ItemAxolotlSenjutsu extends ItemJutsu.Base {

    /**
     * The index 0 also selects the defaultCooldownMap slot written in the constructor.
     */
    public static final ItemJutsu.JutsuEnum AXOLOTL_SAGE_MODE = new ItemJutsu.JutsuEnum(
            0,
            "axolotl_sage_mode",
            'S',
            10.0D,
            new AxolotlSageModeJutsu()
    );

    public ItemAxolotlSenjutsu() {
        // The technique array must exist before the cooldown map slot for its index is set below.
        super(ItemJutsu.JutsuEnum.Type.SENJUTSU, new ItemJutsu.JutsuEnum[]{AXOLOTL_SAGE_MODE});
        this.func_77655_b("axolotl_senjutsu");
        this.setRegistryName("dynamicdojutsu", "axolotl_senjutsu");
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);

        // 400 ticks = 20 seconds cooldown
        this.defaultCooldownMap[AXOLOTL_SAGE_MODE.index] = 400L;
    }

    /**
     * Returns the superclass value unchanged.
     */
    @Override
    public float getPower(ItemStack stack, EntityLivingBase entity, int timeLeft) {
        return super.getPower(stack, entity, timeLeft);
    }

    @Override
    public void func_77624_a(ItemStack stack, @Nullable World worldIn, List<String> tooltip, ITooltipFlag flagIn) {
        super.func_77624_a(stack, worldIn, tooltip, flagIn);
        tooltip.add(TextFormatting.GREEN + "Axolotl Sage Mode");
    }
}
