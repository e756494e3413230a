/*
 * Defines a single-stack item whose func_77615_a, on the server and for an EntityPlayerMP only,
 * spends chakra and throws one EntityKamuiShuriken along the player's func_70040_Z vector.
 * func_77659_a only starts the hand action, and every effect happens in func_77615_a. When the
 * player rides an EntitySusanooWinged.EntityCustom, the shuriken takes that mount's stored model
 * scale.
 */
package com.velralio.shinobiaddon.items.weapons;

import java.util.List;

import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.EnumAction;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.Chakra;
import net.narutomod.entity.EntitySusanooWinged;
import net.narutomod.item.ItemKamuiShuriken;

public class ItemSusanooKamuiShuriken extends Item {

    /**
     * This amount is passed to consume on every release.
     */
    private static final double CHAKRA_USAGE = 1000;

    public ItemSusanooKamuiShuriken() {
		this.func_77655_b("susanoo_kamui_shuriken");
		this.setRegistryName("susanoo_kamui_shuriken");
		this.func_77625_d(1);
		this.func_77656_e(0);
        this.setNoRepair();
	}

    @Override
    public void func_77615_a(ItemStack stack, World world, EntityLivingBase entity, int timeLeft) {
        // The cast to EntityPlayerMP below relies on this check; any other entity, and any call
        // with world.field_72995_K true, does nothing.
        if (!world.field_72995_K && (entity instanceof EntityPlayerMP)) {
            EntityPlayerMP player = (EntityPlayerMP) entity;
            // Chakra is taken before anything is built. If consume reports failure the method
            // returns with no shuriken and no func_184811_cZ entry, and on success the throw
            // always goes ahead.
            if(!Chakra.pathway(player).consume(CHAKRA_USAGE)) return;
			ItemKamuiShuriken.EntityKamuiShuriken kamuiShuriken = new ItemKamuiShuriken.EntityKamuiShuriken(world, player);
            if (player.func_184218_aH() && player.func_184187_bx() instanceof EntitySusanooWinged.EntityCustom) {
                EntitySusanooWinged.EntityCustom susanoo = (EntitySusanooWinged.EntityCustom)player.func_184187_bx();
                // The float under entityModelScale is read from the mount's entity data, and only
                // a value above 0 is applied. For example, 2.5 calls setScale(2.5), while 0 or
                // below leaves the scale the constructor set.
                float scale = susanoo.getEntityData().func_74760_g("entityModelScale");
                if (scale > 0.0f) {
                    kamuiShuriken.setScale(scale);
                }
            }
            // The three components of func_70040_Z are passed, followed by 1.6F and 0F as the last
            // two arguments.
            kamuiShuriken.func_70186_c(player.func_70040_Z().field_72450_a, player.func_70040_Z().field_72448_b, player.func_70040_Z().field_72449_c, 1.6F, 0F);
            world.func_72838_d(kamuiShuriken);
            // If func_184812_l_ is true nothing is registered; otherwise 100 is passed, half the
            // 200 the Kagutsuchi item uses.
            if (!player.func_184812_l_())
                player.func_184811_cZ().func_185145_a(this, 100);
		}
    }

    @Override
    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer entity, EnumHand hand) {
        entity.func_184598_c(hand);
        return new ActionResult(EnumActionResult.SUCCESS, entity.func_184586_b(hand));
    }

    @Override
    public EnumAction func_77661_b(ItemStack stack) {
        return EnumAction.BOW;
    }

    @Override
    public int func_77626_a(ItemStack stack) {
        return 72000;
    }

    @Override
    public boolean func_77616_k(ItemStack stack) {
        return false; // the item cannot be enchanted
    }

    /**
     * Both stacks are ignored, so only a slot change returns true.
     */
    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        return (slotChanged);
    }

    @Override
	@SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack itemstack, World world, List<String> list, ITooltipFlag flag) {
        list.add(TextFormatting.AQUA + "Manifested Kamui");
        list.add(TextFormatting.GRAY + "Right-click to throw a dimension-warping shuriken");
    }
}
