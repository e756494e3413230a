/*
 * Turns a bow into a Susanoo-only weapon. Right-click starts drawing only while the player has an
 * active Susanoo. Release fires one piercing chakra arrow whose damage grows with draw time and
 * with the Susanoo's remaining health. The Susanoo check runs again on release because it can end
 * during the draw, and each shot that fires sets a 10-tick item cooldown on both sides.
 */
package com.velralio.shinobiaddon.items.weapons;

import com.velralio.shinobiaddon.entity.susanoo.EntityChakraArrow;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.SusanooAbilityInt;

import java.util.List;

import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.projectile.EntityArrow;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.EnumAction;
import net.minecraft.item.ItemBow;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.narutomod.entity.EntitySusanooBase;

public class ItemSusanooCrossbow extends ItemBow {

    public ItemSusanooCrossbow() {
        super();
        this.func_77655_b("susanoo_crossbow");
        this.setRegistryName("susanoo_crossbow");
        this.func_77625_d(1); // Unstackable

        // A max damage of 0 makes the item undamageable, so firing never wears it down.
        this.func_77656_e(0);
    }

    @Override
    public ActionResult<ItemStack> func_77659_a(World worldIn, EntityPlayer playerIn, EnumHand handIn) {
        // Require an active Susanoo to fire
        if (!SusanooAbilityInt.hasActiveSusanoo(playerIn)) {
            return new ActionResult<>(EnumActionResult.FAIL, playerIn.func_184586_b(handIn));
        }
        playerIn.func_184598_c(handIn);
        return new ActionResult<>(EnumActionResult.SUCCESS, playerIn.func_184586_b(handIn));
    }

    @Override
    public void func_77615_a(ItemStack stack, World worldIn, EntityLivingBase entityLiving, int timeLeft) {
        if (!(entityLiving instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) entityLiving;

        if (!SusanooAbilityInt.hasActiveSusanoo(player)) return;

        // Ticks held are the use duration minus the ticks left. Releasing before 10 ticks fires
        // nothing and sets no cooldown.
        int useTime = this.func_77626_a(stack) - timeLeft;
        if (useTime < 10) return;

        // Charge is full at 20 ticks: 10 ticks gives 0.5, and 30 ticks is capped at 1.0.
        float power = Math.min(1.0F, useTime / 20.0F);

        if (!worldIn.field_72995_K) {
            EntityChakraArrow arrow = new EntityChakraArrow(worldIn, player);
            arrow.setPiercing(true);
            
            // This ranges from 14 at the 10-tick minimum to 20 at full charge.
            float damage = 8.0F + (power * 12.0F);
            
            arrow.func_70239_b(damage);
            
            Entity susanooEntity = SusanooAbilityInt.getActiveSusanoo(player);
            if (susanooEntity instanceof EntitySusanooBase) {
                EntitySusanooBase susanoo = (EntitySusanooBase) susanooEntity;
                float susanooPower = susanoo.func_110143_aJ() / susanoo.func_110138_aP();
                // This replaces the base damage using the health fraction. For example, 20 at full
                // charge with a Susanoo at half health becomes 20 * 1.5 = 30. If the entity is not
                // an EntitySusanooBase, the base damage stays.
                arrow.func_70239_b(damage * (1.0F + susanooPower));
            }

            // Launch speed scales with charge, up to 3.0 at full draw, with an inaccuracy of 1.0.
            arrow.func_184547_a(player, player.field_70125_A, player.field_70177_z, 0.0F, power * 3.0F, 1.0F);
            // The arrow can be picked up as an item only in creative mode.
            arrow.field_70251_a = EntityArrow.PickupStatus.CREATIVE_ONLY;

            worldIn.func_72838_d(arrow);
            
            worldIn.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                    SoundEvents.field_187737_v, SoundCategory.PLAYERS, 1.0F, 
                    1.0F / (field_77697_d.nextFloat() * 0.4F + 1.2F) + power * 0.5F);
        }
        
        player.func_184811_cZ().func_185145_a(this, 10);
    }

    @Override
    public EnumAction func_77661_b(ItemStack stack) {
        return EnumAction.BOW;
    }

    @Override
    public int func_77626_a(ItemStack stack) {
        // The long use duration means only release timing sets the charge, since useTime is
        // measured from this value.
        return 72000;
    }

    @Override
    public boolean func_77616_k(ItemStack stack) {
        return false;
    }

    @Override
    public void func_77624_a(ItemStack stack, World worldIn, List<String> tooltip, ITooltipFlag flagIn) {
        super.func_77624_a(stack, worldIn, tooltip, flagIn);
        tooltip.add(TextFormatting.LIGHT_PURPLE + "Legendary Susanoo Crossbow");
        tooltip.add(TextFormatting.GRAY + "Requires active Susanoo");
        tooltip.add(TextFormatting.GRAY + "Fires piercing chakra arrows");
    }
}
