/*
 * A single-stack staff used like a bow. Releasing it spawns one
 * ItemBlackReceiver.EntityArrowCustom with fixed speed, damage and flags, plays
 * narutomod:hand_shoot if that sound is registered, and passes the item and 40 to func_185145_a.
 * Melee hits return true and send the target to ShakujoHelper.applyBlackReceiverEffect. In the
 * main hand it adds 29 and 1 to the superclass attribute map. It shows on the left arm through
 * ItemOnBody, refuses player drops, and a dropped entity lasts one tick.
 */
package com.velralio.shinobiaddon.items.weapons;

import com.google.common.collect.Multimap;

import java.util.List;

import net.minecraft.block.state.IBlockState;
import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.projectile.EntityArrow;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.EnumAction;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.util.text.translation.I18n;
import net.minecraft.world.World;
import net.minecraftforge.common.util.Constants;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.item.ItemBlackReceiver;
import net.narutomod.item.ItemOnBody;

public class ItemObitoShakujo extends Item implements ItemOnBody.Interface {
    public ItemObitoShakujo() {
        this.func_77656_e(0);
        this.func_77625_d(1);
        this.func_77655_b("obito_shakujo");
        this.setRegistryName("obito_shakujo");
    }

    @Override
    public Multimap<String, AttributeModifier> func_111205_h(EntityEquipmentSlot equipmentSlot) {
        // The superclass map is kept and extended, not replaced. For the main hand it gains two
        // extra ADD entries, and any other slot returns it as is.
        Multimap<String, AttributeModifier> multimap = super.func_111205_h(equipmentSlot);
        if (equipmentSlot == EntityEquipmentSlot.MAINHAND) {
            multimap.put(SharedMonsterAttributes.field_111264_e.func_111108_a(), new AttributeModifier(field_111210_e, "Tool modifier", 29d, Constants.AttributeModifierOperation.ADD));
            multimap.put(SharedMonsterAttributes.field_188790_f.func_111108_a(), new AttributeModifier(field_185050_h, "Tool modifier", 1d, Constants.AttributeModifierOperation.ADD));
        }
        return multimap;
    }

    @Override
    public boolean func_77644_a(ItemStack stack, EntityLivingBase target, EntityLivingBase attacker) {
        // The helper runs after the superclass hook, whose result is ignored. Every hit reports
        // true.
        super.func_77644_a(stack, target, attacker);
        ShakujoHelper.applyBlackReceiverEffect(target);
        return true;
    }

    @Override
    public float func_150893_a(ItemStack stack, IBlockState state) {
        // The block state is never read, so every block gets 16.0F.
        return 16.0F;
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
        // A fixed 72000 use duration. The release handler below never reads timeLeft, so a short
        // hold and a long hold fire the same arrow.
        return 72000;
    }

    @Override
    public void func_77615_a(ItemStack itemstack, World world, EntityLivingBase entityLivingBase, int timeLeft) {
        if (!world.field_72995_K && entityLivingBase instanceof EntityPlayer) {
            EntityPlayer entity = (EntityPlayer) entityLivingBase;
            // Because power stays 1.0, the arrow's speed argument is always 2.0 and the sound
            // pitch always has 0.5 added.
            float power = 1.0F;
            ItemBlackReceiver.EntityArrowCustom entityarrow = new ItemBlackReceiver.EntityArrowCustom(world, entity);
            // Inaccuracy 0.0F means no random spread: the arrow follows the three components of
            // func_70040_Z() exactly.
            entityarrow.func_70186_c(entity.func_70040_Z().field_72450_a, entity.func_70040_Z().field_72448_b,
                    entity.func_70040_Z().field_72449_c, power * 2.0F, 0.0F);
            entityarrow.func_70243_d(true);
            entityarrow.func_70240_a(1);
            entityarrow.func_70239_b(10.0D);
            // DISALLOWED stops the fired arrow from being picked back up into an inventory.
            entityarrow.field_70251_a = EntityArrow.PickupStatus.DISALLOWED;
            SoundEvent sound = SoundEvent.field_187505_a
                    .func_82594_a(new ResourceLocation("narutomod:hand_shoot"));
            if (sound != null) {
                // The sound plays only when the registry lookup found narutomod:hand_shoot. The
                // arrow spawn below does not depend on it.
                world.func_184148_a(null, entity.field_70165_t, entity.field_70163_u, entity.field_70161_v, sound,
                        SoundCategory.NEUTRAL, 1.0F,
                        1.0F / (field_77697_d.nextFloat() * 0.5F + 1.0F) + power / 2.0F);
            }
            world.func_72838_d(entityarrow);
            // Keyed on the item rather than this stack, so the 40 applies to every stack of this
            // item the player holds.
            entity.func_184811_cZ().func_185145_a(itemstack.func_77973_b(), 40);
        }
    }

    @Override
    public boolean onDroppedByPlayer(ItemStack item, EntityPlayer player) {
        // Returning false cancels the player's drop, keeping the staff in the inventory.
        return false;
    }

    @SideOnly(Side.CLIENT)
    public boolean func_77636_d(ItemStack stack) {
        return false;
    }

    @Override
    public int func_77619_b() {
        return 0;
    }

    @Override
    public int getEntityLifespan(ItemStack itemStack, World world) {
        // A stack entity of this item that ends up in the world is given a lifespan of 1 tick.
        return 1;
    }

    @Override
    public ItemOnBody.BodyPart showOnBody() {
        return ItemOnBody.BodyPart.LEFT_ARM;
    }

    @Override
    public String func_77653_i(ItemStack stack) {
        // RESET after the name stops RED from colouring text appended after it.
        return TextFormatting.RED+"Obito's Shakujo"+ TextFormatting.RESET;
    }

    @Override
    @SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack stack, World world, List<String> tooltip, ITooltipFlag flag) {
        super.func_77624_a(stack, world, tooltip, flag);
        // The flavour line is hard-coded English in italic gray. It is followed by a blank spacer
        // and the localized tooltip.sagestaff.descr text.
        tooltip.add(TextFormatting.ITALIC + "" + TextFormatting.GRAY + "Wielded by the one who declared himself Madara");
        tooltip.add("");
        tooltip.add(I18n.func_74838_a("tooltip.sagestaff.descr"));
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // True only on a slot change or a different item, so NBT or other changes within the same
        // stack do not replay the re-equip animation.
        return slotChanged || oldStack.func_77973_b() != newStack.func_77973_b();
    }

}
