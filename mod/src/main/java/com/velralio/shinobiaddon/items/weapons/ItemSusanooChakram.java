/*
 * A single-stack throwable item. Right-click starts a bow-style use only while SusanooAbilityInt
 * reports an active Susanoo. Releasing after at least 10 ticks spawns an EntitySusanooChakram
 * whose speed grows with hold time, and which carries the stack's susanoo_color tag and two
 * enchantment levels. The stack is then removed from the inventory unless
 * player.field_71075_bZ.field_75098_d is set. A throwing property getter reports 1 while this
 * exact stack is in use, and melee hits pass this item and 10 to func_185145_a.
 */
package com.velralio.shinobiaddon.items.weapons;

import com.velralio.shinobiaddon.entity.susanoo.EntitySusanooChakram;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.SusanooAbilityInt;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.enchantment.EnchantmentHelper;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Enchantments;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.EnumAction;
import net.minecraft.item.IItemPropertyGetter;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.common.util.EnumHelper;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

public class ItemSusanooChakram extends Item {
    /**
     * Built once at class load with 12.0f as its only nonzero argument. getAttackDamage reads its
     * value back through func_78000_c.
     */
    private static final Item.ToolMaterial SUSANOO_CHAKRAM_MATERIAL =
            EnumHelper.addToolMaterial("SUSANOO_CHAKRAM", 0, 0, 0f, 12.0f, 0);

    public ItemSusanooChakram() {
        this.func_77655_b("susanoo_chakram");
        this.setRegistryName("susanoo_chakram");
        this.func_77625_d(1);
        this.func_77656_e(0);

        // Registered under the name throwing. The getter compares stacks by reference, so it
        // returns 1.0F only for the very instance being used, and 0.0F when the entity is null.
        this.func_185043_a(new ResourceLocation("throwing"), new IItemPropertyGetter() {
            @SideOnly(Side.CLIENT)
            public float func_185085_a(ItemStack stack, @Nullable World worldIn, @Nullable EntityLivingBase entityIn) {
                return entityIn != null && entityIn.func_184587_cr() && entityIn.func_184607_cu() == stack ? 1.0F : 0.0F;
            }
        });
    }

    @Override
    public void func_77615_a(ItemStack stack, World world, EntityLivingBase entity, int timeLeft) {
        if (entity instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) entity;

            // With func_77626_a fixed at 72000, this is the number of ticks held. For example, a
            // release at timeLeft 71985 gives 15.
            int chargeTime = this.func_77626_a(stack) - timeLeft;

            // A release under 10 ticks returns with nothing thrown and the stack kept.
            if (chargeTime < 10) return;

            float charge = Math.min(chargeTime / 20.0F, 1.0F);
            // Speed runs from 1.5 to 3.0 as charge goes from 0 to 1. At 10 ticks the charge is 0.5
            // and the speed 2.25, and any hold of 20 or more ticks is capped at 3.0.
            float velocity = 1.5F + charge * 1.5F;

            if (!world.field_72995_K) {
                EntitySusanooChakram chakram = new EntitySusanooChakram(world, player, stack.func_77946_l());

                // The colour is set only when the stack has a tag holding susanoo_color. Otherwise
                // the entity keeps its own default.
                if (stack.func_77942_o() && stack.func_77978_p().func_74764_b("susanoo_color")) {
                    chakram.setSusanooColor(stack.func_77978_p().func_74762_e("susanoo_color"));
                }

                Vec3d look = player.func_70676_i(1.0F);
                chakram.func_70186_c(look.field_72450_a, look.field_72448_b, look.field_72449_c, velocity, 1.0F);

                // At level zero setKnockbackStrength is skipped and the entity's value is left as
                // it was.
                int knockback = EnchantmentHelper.func_77506_a(Enchantments.field_180313_o, stack);
                if (knockback > 0) {
                    chakram.setKnockbackStrength(knockback);
                }

                int fireAspect = EnchantmentHelper.func_77506_a(Enchantments.field_77334_n, stack);
                if (fireAspect > 0) {
                    // Each level adds 4 to the value passed to func_70015_d, so level 2 gives 8.
                    chakram.func_70015_d(4 * fireAspect);
                }

                world.func_72838_d(chakram);
                world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                        SoundEvents.field_187797_fA,
                        SoundCategory.PLAYERS, 0.5F, 0.4F / (field_77697_d.nextFloat() * 0.4F + 0.8F));

                // Runs inside the same field_72995_K check as the spawn, so the stack is removed
                // only where the entity was created, and only after it was added to the world.
                if (!player.field_71075_bZ.field_75098_d) {
                    player.field_71071_by.func_184437_d(stack);
                }
            }
        }
    }

    @Override
    public ActionResult<ItemStack> func_77659_a(World worldIn, EntityPlayer playerIn, EnumHand handIn) {

        // Without an active Susanoo the click fails and func_184598_c is never called.
        if (!SusanooAbilityInt.hasActiveSusanoo(playerIn)) {
            return new ActionResult(EnumActionResult.FAIL, playerIn.func_184586_b(handIn));
        }

        playerIn.func_184598_c(handIn);
        return new ActionResult(EnumActionResult.SUCCESS, playerIn.func_184586_b(handIn));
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
    public boolean func_77644_a(ItemStack stack, EntityLivingBase target, EntityLivingBase attacker) {
        if (attacker instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) attacker;
            // The 10 is keyed on this item, so it covers every stack of it. The hit returns true
            // whoever the attacker is.
            player.func_184811_cZ().func_185145_a(this, 10);
        }
        return true;
    }

    @Override
    @SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack stack, World world, List<String> tooltip, ITooltipFlag flag) {
        super.func_77624_a(stack, world, tooltip, flag);
        tooltip.add(TextFormatting.GOLD + "Manifested by a Susanoo");
        tooltip.add(TextFormatting.GRAY + "Requires active Susanoo to use");
        tooltip.add(TextFormatting.BLUE + "Right-click to charge and throw");
        tooltip.add(TextFormatting.BLUE + "Returns to the thrower after hitting");
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Only a slot change replays the animation. A different item arriving in the same slot
        // does not.
        return slotChanged;
    }

    @Override
    public boolean func_77616_k(ItemStack stack) {
        return false;
    }

    public float getAttackDamage() {
        return SUSANOO_CHAKRAM_MATERIAL.func_78000_c();
    }
}
