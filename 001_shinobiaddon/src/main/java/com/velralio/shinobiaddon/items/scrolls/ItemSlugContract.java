/*
 * Kuchiyose jutsu item that carries a single jutsu, SUMMON_SLUG, built on ItemJutsu.Base and shown
 * on the body through ItemOnBody.Interface. Its overrides add a minimum power before execution and
 * redirect a left-click aimed at the user onto the entity the user is looking at. They also put a
 * heading in front of the inherited tooltip.
 */
package com.velralio.shinobiaddon.items.scrolls;

import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;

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
import net.narutomod.entity.EntitySlug;
import net.narutomod.item.ItemJutsu;
import net.narutomod.item.ItemOnBody;
import net.narutomod.procedure.ProcedureUtils;

public class ItemSlugContract extends ItemJutsu.Base implements ItemOnBody.Interface {
    /**
     * Index 0 of this jutsu is also the slot the constructor uses in defaultCooldownMap.
     */
    public static final ItemJutsu.JutsuEnum SUMMON_SLUG = new ItemJutsu.JutsuEnum(0, "slug_summon", 'C', 100.0, new EntitySlug.Jutsu());
    public ItemSlugContract() {
        super(ItemJutsu.JutsuEnum.Type.KUCHIYOSE, new ItemJutsu.JutsuEnum[] { SUMMON_SLUG });
        this.func_77655_b("slug_contract");
        this.setRegistryName("shinobiaddon", "slug_contract");
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
        // Replaces the default cooldown for the slug jutsu with 400, keyed by the jutsu's own
        // index.
        this.defaultCooldownMap[SUMMON_SLUG.index] = 400L;
    }

    @Override
    public boolean executeJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        // Power below 0.1 fails at once without reaching the base execution; at 0.1 or above, the
        // base class decides.
        return power >= 0.1F ? super.executeJutsu(stack, entity, power) : false;
    }

    @Override
    public boolean onLeftClickEntity(ItemStack itemstack, EntityPlayer attacker, Entity target) {
        // A hit on oneself is redirected to the entity from
        // ProcedureUtils.objectEntityLookingAt(attacker, 50.0, 3.0), or to null when that returns
        // null.
        if (attacker.equals(target)) {
            RayTraceResult res = ProcedureUtils.objectEntityLookingAt(attacker, 50.0D, 3.0D);
            target = (res != null) ? res.field_72308_g : null;
        }
        // func_70604_c runs only for living targets; a null or non-living target skips it but is
        // still passed to the base method.
        if (target instanceof EntityLivingBase) {
            attacker.func_70604_c((EntityLivingBase)target);
        }
        return super.onLeftClickEntity(itemstack, attacker, target);
    }

    /**
     * Supplies the body part for ItemOnBody.Interface, RIGHT_ARM for every stack.
     */
    public ItemOnBody.BodyPart showOnBody() { return ItemOnBody.BodyPart.RIGHT_ARM; }

    @Override
    @SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack stack, @Nullable World worldIn, List<String> tooltip, ITooltipFlag flagIn) {
        tooltip.add((TextFormatting.GREEN + "Slug Summoning Contract"));
        // The green heading comes first, followed by whatever lines the base tooltip adds.
        super.func_77624_a(stack, worldIn, tooltip, flagIn);
    }
}
