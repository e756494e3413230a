/*
 * Turns a bow into an ammo-free launcher that works only while SusanooAbilityInt reports an active
 * Susanoo for the player. Right-click starts the draw. On release, the time the draw was held
 * becomes a charge value that sets both the EntityChakraArrow's damage and its speed, and the
 * Susanoo entity's health ratio then scales that damage. The arrow and its sound are produced only
 * on the server, while the short item cooldown is set on both sides.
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

/**
 * Susanoo Crossbow - Legendary weapon manifested by active Susanoo
 * Right-click: Fires piercing chakra arrows with Susanoo power
 * Only usable when Susanoo is active
 */
public class ItemSusanooCrossbow extends ItemBow {

	public ItemSusanooCrossbow() {
        this.func_77655_b("susanoo_crossbow");
        this.setRegistryName("susanoo_crossbow");
        this.func_77625_d(1); // Stack size 1
        this.func_77656_e(0); // Never breaks
    }
    
    @Override
    public ActionResult<ItemStack> func_77659_a(World worldIn, EntityPlayer playerIn, EnumHand handIn) {
        // Only usable if player has active Susanoo
        if (!SusanooAbilityInt.hasActiveSusanoo(playerIn)) {
            return new ActionResult<>(EnumActionResult.FAIL, playerIn.func_184586_b(handIn));
        }
        
        // Overriding ItemBow's right-click skips its ammo search entirely; this only starts the
        // draw so the later release can be measured.
        playerIn.func_184598_c(handIn);
        return new ActionResult<>(EnumActionResult.SUCCESS, playerIn.func_184586_b(handIn));
    }
    
    @Override
    public void func_77615_a(ItemStack stack, World worldIn, EntityLivingBase entityLiving, int timeLeft) {
        if (!(entityLiving instanceof EntityPlayer)) return;
    
        EntityPlayer player = (EntityPlayer) entityLiving;
    
    // Double-check Susanoo is active
    	if (!SusanooAbilityInt.hasActiveSusanoo(player)) return;
    
    // The maximum duration is 72000, so this is how long the draw was held: releasing with
    // timeLeft 71985 gives 15 ticks.
    int useTime = this.func_77626_a(stack) - timeLeft;
    // Releases under 10 ticks fire nothing and also return before the cooldown is set.
    if (useTime < 10) return;
    
    // Charge reaches 1.0 at 20 ticks, so 15 ticks gives 0.75 and longer holds stay at 1.0.
    float power = Math.min(1.0f, (float)useTime / 20.0f);
    
        if (!worldIn.field_72995_K) {
        EntityChakraArrow arrow = new EntityChakraArrow(worldIn, player);
        arrow.setPiercing(true);
        
        // Damage scales with charge
        float baseDamage = 8.0f;
        float chargeBonus = power * 12.0f;
        arrow.func_70239_b(baseDamage + chargeBonus);
        
        // Bonus damage scales with the Susanoo's remaining health
        Entity susanooEntity = SusanooAbilityInt.getActiveSusanoo(player);
        if (susanooEntity instanceof EntitySusanooBase) {
            EntitySusanooBase susanoo = (EntitySusanooBase) susanooEntity;
            float susanooPower = susanoo.func_110143_aJ() / susanoo.func_110138_aP();
            // This replaces the damage set above rather than adding to it: at 0.75 charge the base
            // is 8 + 9 = 17, and a Susanoo at half health makes it 17 × 1.5 = 25.5.
            arrow.func_70239_b((baseDamage + chargeBonus) * (1.0f + susanooPower));
        }
        
        // Aimed along the player's pitch and yaw with inaccuracy 1; speed is charge times 3, so
        // 2.25 at 0.75 charge.
        arrow.func_184547_a(player, player.field_70125_A, player.field_70177_z, 0.0F, power * 3.0F, 1.0F);
        
        // Players outside creative cannot pick the fired arrow back up.
        arrow.field_70251_a = EntityArrow.PickupStatus.CREATIVE_ONLY;
        
        worldIn.func_72838_d(arrow);
        worldIn.func_184148_a((EntityPlayer) null, player.field_70165_t, player.field_70163_u, player.field_70161_v, 
            SoundEvents.field_187737_v, SoundCategory.PLAYERS, 1.0F, 
            1.0F / (field_77697_d.nextFloat() * 0.4F + 1.2F) + power * 0.5F);
    }
    
    // Short cooldown
    player.func_184811_cZ().func_185145_a(this, 10);
}

@Override
public EnumAction func_77661_b(ItemStack stack) { 
    // BOW gives the pull-back pose while charging.
    return EnumAction.BOW; 
}

@Override
public int func_77626_a(ItemStack stack) { 
    // 72000 ticks is long enough that the draw in practice ends only when the player lets go.
    return 72000; 
}

@Override
public boolean func_77616_k(ItemStack stack) { 
    return false; 
}

@Override
public void func_77624_a(ItemStack stack, World worldIn, 
        List<String> tooltip, ITooltipFlag flagIn) {
    super.func_77624_a(stack, worldIn, tooltip, flagIn);
    tooltip.add(TextFormatting.LIGHT_PURPLE + "Legendary Susanoo Crossbow");
    tooltip.add(TextFormatting.GRAY + "Requires active Susanoo");
    tooltip.add(TextFormatting.GRAY + "Fires piercing chakra arrows");
}
}
