/*
 * Builds a held staff that works as a melee weapon and as a release-to-fire launcher. In the main
 * hand it adds two flat modifiers on top of the base item's map, and each hit passes the target to
 * ShakujoHelper.applyBlackReceiverEffect. Using the staff only starts holding it. On release,
 * where field_72995_K is false, one ItemBlackReceiver.EntityArrowCustom is fired along the
 * player's look vector and the item goes on a 40 cooldown.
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

public class ItemHamuraShakujo extends Item implements ItemOnBody.Interface {
    public ItemHamuraShakujo() {
        this.func_77656_e(0);
        this.func_77625_d(1);
        this.func_77655_b("hamura_shakujo");
        this.setRegistryName("hamura_shakujo");
    }

    @Override
    public Multimap<String, AttributeModifier> func_111205_h(EntityEquipmentSlot equipmentSlot) {
        // Modifiers are added to the map returned by super, so the base item's entries stay; for
        // any slot other than MAINHAND that map is returned as is.
        Multimap<String, AttributeModifier> multimap = super.func_111205_h(equipmentSlot);
        if (equipmentSlot == EntityEquipmentSlot.MAINHAND) {
            // Both modifiers use ADD and are keyed by the inherited UUID fields, giving +29.0 to
            // the first attribute and +1.0 to the second.
            multimap.put(SharedMonsterAttributes.field_111264_e.func_111108_a(), 
                new AttributeModifier(field_111210_e, "Tool modifier", 29.0D, Constants.AttributeModifierOperation.ADD));
            multimap.put(SharedMonsterAttributes.field_188790_f.func_111108_a(), 
                new AttributeModifier(field_185050_h, "Tool modifier", 1.0D, Constants.AttributeModifierOperation.ADD));
        }
        return multimap;
    }

    @Override
    public boolean func_77644_a(ItemStack stack, EntityLivingBase target, EntityLivingBase attacker) {
        super.func_77644_a(stack, target, attacker);
        // This call runs on every hit whatever super returned, and the method then returns true.
        ShakujoHelper.applyBlackReceiverEffect(target);
        return true;
    }

    public float func_150893_a(ItemStack stack, IBlockState state) {
        return 16.0F;
    }

    @Override
    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer entity, EnumHand hand) {
        // Nothing is fired here: holding starts, and the shot waits for func_77615_a when use is
        // released, with 72000 as the maximum hold from func_77626_a.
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
    public void func_77615_a(ItemStack itemstack, World world, EntityLivingBase entityLivingBase, int timeLeft) {
        if (!world.field_72995_K && entityLivingBase instanceof EntityPlayer) {
            EntityPlayer entity = (EntityPlayer) entityLivingBase;
            // Power is fixed at 1.0, which gives the arrow a velocity argument of 2.0 with 0.0
            // inaccuracy.
            float power = 1.0F;
            ItemBlackReceiver.EntityArrowCustom entityarrow = new ItemBlackReceiver.EntityArrowCustom(world, entity);
            entityarrow.func_70186_c(entity.func_70040_Z().field_72450_a, entity.func_70040_Z().field_72448_b, 
                entity.func_70040_Z().field_72449_c, power * 2.0F, 0.0F);
            entityarrow.func_70243_d(true);
            entityarrow.func_70240_a(1);
            entityarrow.func_70239_b(10.0D);
            entityarrow.field_70251_a = EntityArrow.PickupStatus.DISALLOWED;
            // The sound is looked up by name and may be absent; in that case only the sound is
            // skipped, and the arrow still spawns.
            SoundEvent sound = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:hand_shoot"));
            if (sound != null) {
                // Pitch is 1/(r*0.5+1) + 0.5 for r in [0,1) from nextFloat: r = 0 gives 1.5, and r
                // near 1 gives about 1.17.
                world.func_184148_a(null, entity.field_70165_t, entity.field_70163_u, entity.field_70161_v, sound,
                        SoundCategory.NEUTRAL, 1.0F, 1.0F / (field_77697_d.nextFloat() * 0.5F + 1.0F) + power / 2.0F);
            }
            world.func_72838_d(entityarrow);
            // The 40 is applied to the item read from the stack, after the arrow has been added to
            // the world.
            entity.func_184811_cZ().func_185145_a(itemstack.func_77973_b(), 40);
        }
    }

    public boolean onDroppedByPlayer(ItemStack item, EntityPlayer player) {
        return false;
    }

    @SideOnly(Side.CLIENT)
    public boolean func_77636_d(ItemStack stack) {
        return false;
    }

    public int func_77619_b() {
        return 0;
    }

    /**
     * A dropped entity of this item is given a lifespan of 1 for every stack and world.
     */
    public int getEntityLifespan(ItemStack itemStack, World world) {
        return 1;
    }

    public ItemOnBody.BodyPart showOnBody() {
        return ItemOnBody.BodyPart.LEFT_ARM;
    }

    public String func_77653_i(ItemStack stack) {
        return TextFormatting.AQUA + "Hamura's Shakujo" + TextFormatting.RESET;
    }

    @SideOnly(Side.CLIENT)
    @Override
    public void func_77624_a(ItemStack stack, World world, List<String> list, ITooltipFlag flag) {
        super.func_77624_a(stack, world, list, flag);
        list.add(TextFormatting.ITALIC + "" + TextFormatting.GRAY + "Staff of the Otsutsuki who sealed the Ten-Tails");
        list.add("");
        list.add(I18n.func_74838_a("tooltip.sagestaff.descr"));
    }

    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // The re-equip animation replays only on a slot change or a different item, so changes to
        // the same item in the same slot do not trigger it.
        return (slotChanged || oldStack.func_77973_b() != newStack.func_77973_b());
    }
}
