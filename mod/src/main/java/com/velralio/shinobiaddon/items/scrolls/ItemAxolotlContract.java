/*
 * Defines a summoning-contract jutsu item on top of narutomod's ItemJutsu.Base, holding a single
 * summon jutsu backed by ExampleJutsu. Execution is refused below a minimum power and otherwise
 * passes to the base class. Left-clicking yourself retargets the hit to whatever entity you are
 * looking at. The item reports the left arm as the body part it is shown on.
 */
package com.velralio.shinobiaddon.items.scrolls;

import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.jutsu.ExampleJutsu;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.item.ItemJutsu;
import net.narutomod.item.ItemOnBody;
import net.narutomod.procedure.ProcedureUtils;

public class ItemAxolotlContract extends ItemJutsu.Base implements ItemOnBody.Interface {

    /**
     * Jutsu entry at index 0. That index is also the slot the constructor writes in
     * defaultCooldownMap. The other arguments are passed to JutsuEnum as they stand.
     */
    public static final ItemJutsu.JutsuEnum SUMMON_AXOLOTL = new ItemJutsu.JutsuEnum(
            0,
            "axolotl_summon",
            'C',
            100.0D,
            new ExampleJutsu()
    );

    public ItemAxolotlContract() {
        super(ItemJutsu.JutsuEnum.Type.KUCHIYOSE, new ItemJutsu.JutsuEnum[]{SUMMON_AXOLOTL});
        this.func_77655_b("axolotl_contract");
        this.setRegistryName("dynamicdojutsu", "axolotl_contract");
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);

        // Set cooldown time
        this.defaultCooldownMap[SUMMON_AXOLOTL.index] = 0L;
    }

    @Override
    public boolean executeJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        // Require a minimum power of 0.1 to prevent near-zero-power execution
        if (power < 0.1f) return false;

        return super.executeJutsu(stack, entity, power);
    }

    @Override
    public boolean onLeftClickEntity(ItemStack itemstack, EntityPlayer attacker, Entity target) {
        // A self-hit is treated as aiming. The entity the attacker looks at, found with 50.0 and
        // 3.0 as the lookup arguments, becomes the target. If nothing is hit the target becomes
        // null, and the base handler then receives no target.
        if (attacker.equals(target)) {
            RayTraceResult res = ProcedureUtils.objectEntityLookingAt(attacker, 50.0D, 3.0D);
            target = res != null ? res.field_72308_g : null;
        }

        // func_70604_c is called only with a living target. A null or non-living target skips it
        // but still reaches the base handler.
        if (target instanceof EntityLivingBase) {
            attacker.func_70604_c((EntityLivingBase)target);
        }

        return super.onLeftClickEntity(itemstack, attacker, target);
    }

    @Override
    public ItemOnBody.BodyPart showOnBody() {
        return ItemOnBody.BodyPart.LEFT_ARM;
    }

    @SideOnly(Side.CLIENT)
    @Override
    public void func_77624_a(ItemStack stack, @Nullable World worldIn, List<String> tooltip, ITooltipFlag flagIn) {
        tooltip.add(TextFormatting.GREEN + "Axolotl Summoning Contract");
        super.func_77624_a(stack, worldIn, tooltip, flagIn);
    }
}
