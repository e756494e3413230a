/*
 * Sword-based weapon whose right-click fires a senbon barrage through one shared SusanooDrillJutsu
 * instance, and whose melee hit adds 12 armor-ignoring damage, both only when the stack's NBT
 * carries the susanoo_manifested flag. Right-click checks a cooldown kept as two longs in the
 * player's entity data, then the flag, then spends 800 chakra before triggering the jutsu and
 * recording a 300-tick cooldown. The melee path also spawns smoke in the colour stored on the
 * stack. The client tooltip reads the same cooldown keys to show the seconds left.
 */
package com.velralio.shinobiaddon.items.weapons;

import com.velralio.shinobiaddon.jutsu.abilities.SusanooDrillJutsu;

import java.util.List;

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

/**
 * Shisui Susanoo Drill Weapon
 * Manifested by Susanoo; right-click fires a senbon barrage
 */
public class ItemSusanooDrill extends ItemSword {
    
    /**
     * Harvest level 0, zero uses, efficiency 0, attack damage 12 and enchantability 0; ItemSword
     * derives the weapon's melee damage from the 12.
     */
    private static final Item.ToolMaterial SUSANOO_DRILL_MATERIAL = 
        EnumHelper.addToolMaterial("SHISUI_DRILL", 0, 0, 0.0f, 12.0f, 0);
    
    // Use the existing SusanooDrillJutsu that creates senbon barrages
    private static final SusanooDrillJutsu DRILL_JUTSU = new SusanooDrillJutsu();
    
    public ItemSusanooDrill() {
        super(SUSANOO_DRILL_MATERIAL);
        this.func_77655_b("susanoo_drill");
        this.setRegistryName("susanoo_drill");
        this.func_77625_d(1); // Stack size 1
        this.func_77656_e(0); // Never breaks
    }
    
    @Override
    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) {
        ItemStack stack = player.func_184586_b(hand);
        
        // Check cooldown first
        if (isOnCooldown(player)) {
            // Integer division rounds the seconds down, so 59 ticks left shows as 2s.
            long remainingTicks = getRemainingCooldown(player);
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "Senbon Barrage on cooldown: " + 
                remainingTicks / 20 + "s remaining"), true);
            return new ActionResult<>(EnumActionResult.FAIL, stack);
        }
        
        // Check if this is a manifested Susanoo weapon
        if (!canUseJutsu(player, stack)) {
            // Stacks without the flag fail silently, with no message to the player.
            return new ActionResult<>(EnumActionResult.FAIL, stack);
        }
        
        // Consume chakra and create senbon barrage
        if (consumeChakra(player, 800)) {
            // Use the existing SusanooDrillJutsu to create senbon barrage
            DRILL_JUTSU.createJutsu(stack, player, 100.0f);
            
            // Set cooldown (15 seconds = 300 ticks)
            setCooldown(player, 300);
            
            // Start animation
            player.func_184598_c(hand);
            
            return new ActionResult<>(EnumActionResult.SUCCESS, stack);
        }
        
        // Reached when chakra is short; no cooldown is recorded, so the next click tries again at
        // once.
        return new ActionResult<>(EnumActionResult.FAIL, stack);
    }
    
    /**
     * Elapsed time is the world's total tick count minus the stored last-use tick. Both keys read
     * as 0 before the first use, so the check is 0 < 0 and the item starts ready.
     */
    private boolean isOnCooldown(EntityPlayer player) {
        long currentTick = player.field_70170_p.func_82737_E();
        long lastUse = player.getEntityData().func_74763_f("shisui_drill_last_use");
        long cooldownTicks = player.getEntityData().func_74763_f("shisui_drill_cooldown");
        
        return (currentTick - lastUse) < cooldownTicks;
    }
    
    private long getRemainingCooldown(EntityPlayer player) {
        long currentTick = player.field_70170_p.func_82737_E();
        long lastUse = player.getEntityData().func_74763_f("shisui_drill_last_use");
        long cooldownTicks = player.getEntityData().func_74763_f("shisui_drill_cooldown");
        
        // Example: last use at tick 1000, cooldown 300, now tick 1100 gives 300 − 100 = 200 ticks
        // remaining.
        return cooldownTicks - (currentTick - lastUse);
    }
    
    /**
     * Storing the length next to the timestamp lets both readers above work without knowing the
     * 300 chosen by the caller.
     */
    private void setCooldown(EntityPlayer player, long ticks) {
        long currentTick = player.field_70170_p.func_82737_E();
        player.getEntityData().func_74772_a("shisui_drill_last_use", currentTick);
        player.getEntityData().func_74772_a("shisui_drill_cooldown", ticks);
    }
    
    /**
     * A stack with no tag compound yields false before any lookup, and an absent key reads as
     * false.
     */
    private boolean canUseJutsu(EntityPlayer player, ItemStack stack) {
        // Check if this is actually a manifested Susanoo weapon
        return stack.func_77942_o() && stack.func_77978_p().func_74767_n("susanoo_manifested");
    }
    
    private boolean consumeChakra(EntityPlayer player, float amount) {
        try {
            // Checking before consuming means a pool holding 799 is left untouched and the use
            // fails.
            if (!(Chakra.pathway(player).getAmount() >= amount)) {
                return false;
            }
            Chakra.pathway(player).consume(amount);
            return true;
        } catch (Exception e) {
            // Any exception while reading or spending chakra lets the barrage go ahead with
            // nothing deducted.
            return true; // Allow use if chakra cannot be read
        }
    }
    
    @Override
    public boolean func_77644_a(ItemStack stack, EntityLivingBase target, EntityLivingBase attacker) {
        // Runs after the sword's own hit has been applied; attackers that are not players and
        // unflagged stacks get only that normal hit.
        if (attacker instanceof EntityPlayer && target != null) {
            EntityPlayer player = (EntityPlayer) attacker;
            
            // Check if this is a manifested Susanoo weapon
            if (stack.func_77942_o() && stack.func_77978_p().func_74767_n("susanoo_manifested")) {
                // Create damage source that ignores armor
                DamageSource drillDamage = new DamageSource("shisui_drill") {
                    @Override
                    public boolean func_76363_c() { return true; } // isUnblockable
                    
                    @Override
                    public boolean func_151517_h() { return true; } // isDamageAbsolute
                    
                    @Override
                    public boolean func_76357_e() { return false; } // canHarmInCreative
                }.func_76348_h(); // bypassArmor
                
                float drillDamage_amount = 12.0f;
                
                // Apply damage directly without using weapon mechanics
                target.field_70172_ad = 0; // clear hurt immunity left by the sword hit
                // With immunity cleared, this second hit lands in the same tick, and the overrides
                // plus bypassArmor keep armor from reducing the 12; creative players are not
                // harmed by it.
                target.func_70097_a(drillDamage, drillDamage_amount);
                
                // Visual effect - impact particles
                spawnDrillImpactEffects(player, target, stack);
            }
        }
        // Returning true reports the hit as handled; unlike ItemSword's version, no item damage is
        // applied here.
        return true;
    }
    
    /**
     * Spawn drill impact effects - smoke particles with base color
     */
    private void spawnDrillImpactEffects(EntityPlayer attacker, EntityLivingBase target, ItemStack drillStack) {
        // Only the server side runs the burst; on the client this method does nothing.
        if (!attacker.field_70170_p.field_72995_K) {
            // Get base color from drill NBT
            int drillColor = getDrillColor(drillStack);
            
            try {
                // Impact burst effect with drill color
                for (int i = 0; i < 8; i++) {
                    double offsetX = (attacker.func_70681_au().nextDouble() - 0.5) * 1.5;
                    // Each of the 8 puffs is offset up to ±0.75 blocks sideways and anywhere up
                    // the target's height.
                    double offsetY = attacker.func_70681_au().nextDouble() * target.field_70131_O;
                    double offsetZ = (attacker.func_70681_au().nextDouble() - 0.5) * 1.5;
                    
                    // The drill colour travels in the first slot of the trailing int array.
                    Particles.spawnParticle(attacker.field_70170_p, Particles.Types.SMOKE, 
                        target.field_70165_t + offsetX, 
                        target.field_70163_u + offsetY, 
                        target.field_70161_v + offsetZ, 
                        1, 0.2, 0.2, 0.2, 0.0, 0.0, 0.0, 
                        new int[]{drillColor, 15, 0});
                }
            } catch (Exception e) {
                // Particles might not be available
            }
        }
    }
    
    /**
     * Get base color from drill NBT
     */
    private int getDrillColor(ItemStack drillStack) {
        // Both the tag and the key must exist; a stored 0 is returned as is rather than replaced
        // by the fallback.
        if (drillStack.func_77942_o() && drillStack.func_77978_p().func_74764_b("susanoo_color")) {
            return drillStack.func_77978_p().func_74762_e("susanoo_color");
        }
        return 0x51FF00; // Default green fallback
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
        
        // Show cooldown if player exists
        if (world != null && world.field_72995_K) {
            // Picks the player nearest the world origin with no range limit and reads the cooldown
            // keys from that player's entity data.
            EntityPlayer player = world.func_184137_a(0, 0, 0, Double.MAX_VALUE, false);
            if (player != null && isOnCooldown(player)) {
                long remainingTicks = getRemainingCooldown(player);
                tooltip.add("");
                tooltip.add(TextFormatting.RED + "Cooldown: " + remainingTicks / 20 + "s remaining");
            }
        }
    }
    
    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Only a slot change replays the equip animation, so NBT edits on the held stack do not
        // make it bob.
        return slotChanged;
    }
    
    @Override
    public boolean func_77616_k(ItemStack stack) {
        return false; // Not enchantable
    }
}
