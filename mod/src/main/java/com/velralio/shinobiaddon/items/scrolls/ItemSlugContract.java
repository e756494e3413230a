/*
 * Defines a jutsu item that holds one summoning technique, SUMMON_SLUG. It is built on
 * ItemJutsu.Base from net.narutomod and reports the right arm to ItemOnBody. On top of the parent
 * it adds a minimum power for casting and a default cooldown of 400 for its only jutsu. It also
 * redirects a left-click aimed at the player themselves to whatever entity they are looking at.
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
     * Index 0 is the slot the constructor writes in defaultCooldownMap. This is also the only
     * entry in the jutsu array passed to super.
     */
    public static final ItemJutsu.JutsuEnum SUMMON_SLUG = new ItemJutsu.JutsuEnum(0, "slug_summon", 'C', 100.0,
            new EntitySlug.Jutsu());

    public ItemSlugContract() {
        super(ItemJutsu.JutsuEnum.Type.KUCHIYOSE, new ItemJutsu.JutsuEnum[]{SUMMON_SLUG});

        this.func_77655_b("slug_contract");
        this.setRegistryName("dynamicdojutsu", "slug_contract");
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);

        // Written after the super call that receives the jutsu array, into slot SUMMON_SLUG.index,
        // which is 0.
        this.defaultCooldownMap[SUMMON_SLUG.index] = 400L;
    }

    @Override
    public boolean executeJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        // Power below 0.1 returns false without calling the parent. For example, 0.05 fails here,
        // while 0.1 is passed on to super.executeJutsu.
        return power >= 0.1f ? super.executeJutsu(stack, entity, power) : false;
    }

    @Override
    public boolean onLeftClickEntity(ItemStack itemstack, EntityPlayer attacker, Entity target) {
        // When the click target is the attacker itself, ProcedureUtils.objectEntityLookingAt with
        // 50.0D and 3.0D picks a replacement. A null result leaves the target null.
        if (attacker.equals(target)) {
            RayTraceResult res = ProcedureUtils.objectEntityLookingAt(attacker, 50.0D, 3.0D);
            target = res != null ? res.field_72308_g : null;
        }
        // Only a living target is passed to attacker.func_70604_c. super still receives the
        // possibly replaced target, which may be null or a non-living entity.
        if (target instanceof EntityLivingBase) {
            attacker.func_70604_c((EntityLivingBase) target);
        }
        return super.onLeftClickEntity(itemstack, attacker, target);
    }

    @Override
    public ItemOnBody.BodyPart showOnBody() {
        return ItemOnBody.BodyPart.RIGHT_ARM;
    }

    @Override
    @SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack stack, @Nullable World worldIn, List<String> tooltip, ITooltipFlag flagIn) {
        tooltip.add(TextFormatting.GREEN + "Slug Summoning Contract");
        super.func_77624_a(stack, worldIn, tooltip, flagIn);
    }
}
