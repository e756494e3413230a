/*
 * Defines a summoning-contract jutsu item that holds one axolotl summon technique and builds on
 * the parent jutsu item class. The constructor registers that technique, names the item, puts it
 * in the addon's creative tab and zeroes the technique's default cooldown entry. Casting goes
 * through executeJutsu, which drops weak casts before the parent runs them. Left-clicks that land
 * on the player themself are redirected to whatever the player is looking at. The item reports the
 * left arm as the body part it is shown on.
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
     * Index 0 must match this technique's position in the array passed to the parent constructor
     * and its slot in defaultCooldownMap below.
     */
    public static final ItemJutsu.JutsuEnum SUMMON_AXOLOTL = new ItemJutsu.JutsuEnum(
            0,
            "axolotl_summon",
            'C',
            100.0,
            new ExampleJutsu());

    public ItemAxolotlContract() {
        super(ItemJutsu.JutsuEnum.Type.KUCHIYOSE, new ItemJutsu.JutsuEnum[]{SUMMON_AXOLOTL});
        this.func_77655_b("axolotl_contract");
        this.setRegistryName("shinobiaddon", "axolotl_contract");
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
        // The default cooldown entry for the summon's index is set to zero.
        this.defaultCooldownMap[SUMMON_AXOLOTL.index] = 0L;
    }

    @Override
    public boolean executeJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        // Power below 0.1 returns false without reaching the parent. For example, 0.05 is
        // rejected, while 0.1 and above are passed on.
        if (power >= 0.1f) {
            return super.executeJutsu(stack, entity, power);
        }
        return false;
    }

    @Override
    public boolean onLeftClickEntity(ItemStack itemstack, EntityPlayer attacker, Entity target) {
        // A hit whose target is the attacker itself is replaced by a ray trace reaching up to 50
        // blocks out. If the trace finds nothing, target becomes null.
        if (attacker.equals(target)) {
            RayTraceResult res = ProcedureUtils.objectEntityLookingAt(attacker, 50.0, 3.0);
            target = res != null ? res.field_72308_g : null;
        }
        if (target instanceof EntityLivingBase) {
            // The attacker's revenge target is set to the living entity that was found. A null or
            // non-living target skips this step but is still passed to the parent.
            attacker.func_70604_c((EntityLivingBase) target);
        }
        return super.onLeftClickEntity(itemstack, attacker, target);
    }

    public ItemOnBody.BodyPart showOnBody() {
        return ItemOnBody.BodyPart.LEFT_ARM;
    }

    @Override
    @SideOnly(value = Side.CLIENT)
    public void func_77624_a(ItemStack stack, @Nullable World worldIn, List<String> tooltip, ITooltipFlag flagIn) {
        tooltip.add(TextFormatting.GREEN + "Axolotl Summoning Contract");
        super.func_77624_a(stack, worldIn, tooltip, flagIn);
    }
}
