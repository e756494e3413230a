/*
 * Makes a thrown Susanoo weapon that works like a bow: right-clicking starts a hold, and letting
 * go fires. On release, on the server only, the player pays chakra, and a Kamui shuriken is
 * spawned and launched along their look direction. If the player is riding a winged Susanoo, the
 * shuriken takes on its model scale. Players not in creative mode then get a cooldown. Nothing is
 * stored on the stack.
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
    private static final double CHAKRA_USAGE = 1000.0D;

    public ItemSusanooKamuiShuriken() {
        super();
        this.func_77655_b("susanoo_kamui_shuriken");
        this.setRegistryName("susanoo_kamui_shuriken");
        this.func_77625_d(1);
        // A max damage of 0 means the item has no durability.
        this.func_77656_e(0);
        this.setNoRepair();
    }

    public void func_77615_a(ItemStack stack, World world, EntityLivingBase entity, int timeLeft) {
        if (!world.field_72995_K && entity instanceof EntityPlayerMP) {
            EntityPlayerMP player = (EntityPlayerMP) entity;
            // Chakra is spent before anything is spawned, so a failed consume ends the release
            // with no shuriken and no cooldown.
            if (!Chakra.pathway(player).consume(CHAKRA_USAGE)) return;
            ItemKamuiShuriken.EntityKamuiShuriken shuriken = new ItemKamuiShuriken.EntityKamuiShuriken(world, player);
            if (player.func_184218_aH() && player.func_184187_bx() instanceof EntitySusanooWinged.EntityCustom) {
                EntitySusanooWinged.EntityCustom winged = (EntitySusanooWinged.EntityCustom) player.func_184187_bx();
                float scale = winged.getEntityData().func_74760_g("entityModelScale");
                // A missing entityModelScale tag reads as 0, so this check leaves the shuriken at
                // its default scale.
                if (scale > 0.0F) {
                    shuriken.setScale(scale);
                }
            }
            // Velocity is 1.6 with 0 inaccuracy, so the shot follows the look vector exactly.
            shuriken.func_70186_c(player.func_70040_Z().field_72450_a, player.func_70040_Z().field_72448_b, player.func_70040_Z().field_72449_c, 1.6F, 0.0F);
            world.func_72838_d(shuriken);
            if (!player.func_184812_l_()) {
                // 100 ticks is 5 seconds at 20 ticks per second.
                player.func_184811_cZ().func_185145_a(this, 100);
            }
        }
    }

    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) {
        ItemStack stack = player.func_184586_b(hand);
        // Holding the item active is what lets the release handler run when the button is let go.
        player.func_184598_c(hand); // Start bow pull-back animation
        return new ActionResult<>(EnumActionResult.SUCCESS, stack);
    }

    @Override
    public EnumAction func_77661_b(ItemStack stack) {
        return EnumAction.BOW;
    }

    @Override
    public int func_77626_a(ItemStack stack) {
        // 72000 ticks is one hour, so the player's release ends the use, not a timer.
        return 72000; // Unlimited usage duration
    }

    @Override
    public boolean func_77616_k(ItemStack stack) {
        return false; // No enchantment glint
    }

    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Returning slotChanged plays the re-equip animation only when the slot changes, not when
        // the stack changes in place.
        return slotChanged;
    }

    @Override
    @SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack stack, World world, List<String> tooltip, ITooltipFlag flag) {
        tooltip.add(TextFormatting.AQUA + "Manifested Kamui");
        tooltip.add(TextFormatting.GRAY + "Right-click to throw a dimension-warping shuriken");
    }
}
