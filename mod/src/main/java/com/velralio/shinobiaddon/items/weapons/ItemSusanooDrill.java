/*
 * Implements a sword-based Susanoo weapon with two effects, both gated on the stack's
 * susanoo_manifested flag. Right-click first checks a cooldown kept as two long values in the
 * player's entity data, then spends 800 chakra, launches the drill jutsu and starts a 300-tick
 * cooldown. Melee hits add 12 extra unblockable damage and smoke particles tinted by the stack's
 * susanoo_color. The tooltip reads the same cooldown keys for the local player, so isOnCooldown,
 * getRemainingCooldown and setCooldown must keep using the same key names.
 */
package com.velralio.shinobiaddon.items.weapons;

import com.velralio.shinobiaddon.jutsu.abilities.SusanooDrillJutsu;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemSword;
import net.minecraft.util.ActionResult;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraftforge.common.util.EnumHelper;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.Chakra;
import net.narutomod.Particles;

public class ItemSusanooDrill extends ItemSword {
    
    /**
     * 12.0 is the damage value ItemSword adds to its own base, and the zero uses give the item no
     * durability to spend.
     */
    private static final Item.ToolMaterial SUSANOO_DRILL_MATERIAL = 
        EnumHelper.addToolMaterial("SHISUI_DRILL", 0, 0, 0.0F, 12.0F, 0);
    
    /**
     * A single static jutsu instance serves every drill stack and every player.
     */
    private static final SusanooDrillJutsu DRILL_JUTSU = new SusanooDrillJutsu();
    
    public ItemSusanooDrill() {
        super(SUSANOO_DRILL_MATERIAL);
        this.func_77655_b("susanoo_drill");
        this.setRegistryName("susanoo_drill");
        this.func_77625_d(1); // Unstackable
        
        this.func_77656_e(0);
    }
    
    @Override
    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) {
        ItemStack stack = player.func_184586_b(hand);
        
        // The cooldown is checked first, so a player on cooldown gets only the status message and
        // loses no chakra. Dividing by 20 rounds down, so 19 ticks left shows as 0s.
        if (isOnCooldown(player)) {
            long remainingTicks = getRemainingCooldown(player);
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + "Senbon Barrage on cooldown: " + (remainingTicks / 20) + "s remaining"), 
                true);
            return new ActionResult<>(EnumActionResult.FAIL, stack);
        }
        
        // A stack with no tag, or with susanoo_manifested false, fails quietly without a message.
        if (!canUseJutsu(player, stack)) {
            return new ActionResult<>(EnumActionResult.FAIL, stack);
        }

        // Chakra is taken before the jutsu is created, and the 300-tick (15 s) cooldown starts
        // only after the chakra is spent.
        if (consumeChakra(player, 800.0f)) {
            DRILL_JUTSU.createJutsu(stack, player, 100.0f);
            setCooldown(player, 300);
            player.func_184598_c(hand);
            return new ActionResult<>(EnumActionResult.SUCCESS, stack);
        }
        
        return new ActionResult<>(EnumActionResult.FAIL, stack);
    }
    
    private boolean isOnCooldown(EntityPlayer player) {
        // Missing keys read as 0, so a player who has never used the drill has a cooldown of 0 and
        // is never on cooldown. Example: after a 300-tick cooldown set at tick 1000, at tick 1200
        // the 200 elapsed ticks are less than 300, so the player is still on cooldown.
        long currentTick = player.field_70170_p.func_82737_E();
        long lastUse = player.getEntityData().func_74763_f("shisui_drill_last_use");
        long cooldownTicks = player.getEntityData().func_74763_f("shisui_drill_cooldown");
        return currentTick - lastUse < cooldownTicks;
    }
    
    private long getRemainingCooldown(EntityPlayer player) {
        long currentTick = player.field_70170_p.func_82737_E();
        long lastUse = player.getEntityData().func_74763_f("shisui_drill_last_use");
        long cooldownTicks = player.getEntityData().func_74763_f("shisui_drill_cooldown");
        // With the same numbers, at tick 1200 this gives 300 - 200 = 100 ticks, shown as 5s.
        return cooldownTicks - (currentTick - lastUse);
    }
    
    private void setCooldown(EntityPlayer player, long ticks) {
        long currentTick = player.field_70170_p.func_82737_E();
        // Both keys are overwritten on each use. They live in the player's entity data rather than
        // on the stack, so the cooldown follows the player across drill stacks.
        player.getEntityData().func_74772_a("shisui_drill_last_use", currentTick);
        player.getEntityData().func_74772_a("shisui_drill_cooldown", ticks);
    }
    
    private boolean canUseJutsu(EntityPlayer player, ItemStack stack) {
        if (!stack.func_77942_o() || !stack.func_77978_p().func_74767_n("susanoo_manifested")) {
            return false;
        }
        return true;
    }
    
    private boolean consumeChakra(EntityPlayer player, float amount) {
        try {
            // The pathway's amount is compared with the cost before anything is consumed. Any
            // exception from the chakra lookup counts as not enough chakra.
            if ((Chakra.pathway(player).getAmount() >= amount)) {
                Chakra.pathway(player).consume(amount);
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Deals extra drill damage and spawns particles when the drill strikes an enemy
     */
    @Override
    public boolean func_77644_a(ItemStack stack, EntityLivingBase target, EntityLivingBase attacker) {
        // The extra effects apply only to player attackers, and only while the stack has
        // susanoo_manifested set to true; otherwise only the normal sword hit applies.
        if (attacker instanceof EntityPlayer && target != null) {
            EntityPlayer player = (EntityPlayer) attacker;
            
            if (stack.func_77942_o() && stack.func_77978_p().func_74767_n("susanoo_manifested")) {

                // An anonymous source named shisui_drill, which the chained call also sets to
                // bypass armor.
                DamageSource drillDamage = new DamageSource("shisui_drill") {
                    @Override
                    public boolean func_76363_c() { return true; } // isUnblockable
                    public boolean func_151517_h() { return true; }
                    @Override
                    public boolean func_76357_e() { return false; } // isDifficultyScaled
                }.func_76348_h();
                
                float drillDamage_amount = 12.0f; // 6 hearts of damage
                target.field_70172_ad = 0; // clear hurt immunity left by the sword hit
                target.func_70097_a(drillDamage, drillDamage_amount);
                
                spawnDrillImpactEffects(player, target, stack);
            }
        }
        
        return true;
    }
    
    private void spawnDrillImpactEffects(EntityPlayer attacker, EntityLivingBase target, ItemStack drillStack) {
        // Particles are sent only from the server side. An exception while spawning them is
        // ignored, so the hit and its damage still stand.
        if (!attacker.field_70170_p.field_72995_K) {
            int drillColor = getDrillColor(drillStack);
            try {
                for (int i = 0; i < 8; i++) {
                    // Eight puffs are placed around the target, with horizontal offsets in [-0.75,
                    // 0.75) blocks and heights from the target's feet up to its height.
                    double offsetX = (attacker.func_70681_au().nextDouble() - 0.5) * 1.5;
                    double offsetY = attacker.func_70681_au().nextDouble() * target.field_70131_O;
                    double offsetZ = (attacker.func_70681_au().nextDouble() - 0.5) * 1.5;
                    
                    Particles.spawnParticle(attacker.field_70170_p, Particles.Types.SMOKE,
                        target.field_70165_t + offsetX,
                        target.field_70163_u + offsetY,
                        target.field_70161_v + offsetZ,
                        1, 0.2, 0.2, 0.2, 0.0, 0.0, 0.0, new int[]{drillColor, 15, 0});
                }
            } catch (Exception e) {
            }
        }
    }
    
    private int getDrillColor(ItemStack drillStack) {
        // Uses the stack's susanoo_color integer when that key exists, and a fixed default colour
        // otherwise.
        if (drillStack.func_77942_o() && drillStack.func_77978_p().func_74764_b("susanoo_color")) {
            return drillStack.func_77978_p().func_74762_e("susanoo_color");
        }
        return 0x51FF00;
    }
    
    @Override
    @SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack stack, World world, List<String> tooltip, ITooltipFlag flag) {
        super.func_77624_a(stack, world, tooltip, flag);
        tooltip.add(TextFormatting.GOLD + "Manifested by a Susanoo");
        tooltip.add(TextFormatting.GRAY + "Requires active Susanoo to use");
        tooltip.add("");
        tooltip.add(TextFormatting.AQUA + "Right-click: Tsukumo Needles");
        tooltip.add(TextFormatting.GRAY + "Fires 50 Tsukumo needles");
        
        // The cooldown line is added only for a client world, for the player viewing the tooltip.
        if (world != null && world.field_72995_K) {
            
            EntityPlayer player = 
                Minecraft.func_71410_x().field_71439_g;
            // Reads the local player's own entity data with the same helpers, so the seconds shown
            // round down as in the right-click message.
            if (player != null && isOnCooldown(player)) {
                long remainingTicks = getRemainingCooldown(player);
                tooltip.add("");
                tooltip.add(TextFormatting.RED + "Cooldown: " + (remainingTicks / 20) + "s remaining");
            }
        }
    }
    
    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Returning slotChanged skips the re-equip animation when only the held stack's data
        // changes in the same slot.
        return slotChanged;
    }
    
    @Override
    public boolean func_77616_k(ItemStack stack) {
        return false;
    }
}
