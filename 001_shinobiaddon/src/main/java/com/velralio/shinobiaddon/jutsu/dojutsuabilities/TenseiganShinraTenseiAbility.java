/*
 * Runs a charge-and-release area push for a player, keeping its state in three keys of the
 * player's entity data. Pressing the key starts a charge at power 10. Each tickCharging call adds
 * 0.1 power, up to the lower of 100 and what the current chakra can pay. Releasing the key spends
 * chakra for the stored power, calls executeShinraTensei and records the tick when the cooldown
 * ends. A press must therefore come before any tickCharging call or release can do anything, since
 * both check the charging flag first.
 */
package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.narutomod.Chakra;
import net.narutomod.Particles;
import net.narutomod.event.SpecialEvent;
import net.narutomod.item.ItemJutsu;
import net.narutomod.procedure.ProcedureAoeCommand;
import net.narutomod.procedure.ProcedureUtils;

public class TenseiganShinraTenseiAbility {
    
    private static final String ABILITY_NAME = "Shinra Tensei";
    
    /**
     * These keys live on the player rather than the helmet stack, so charge, power and cooldown
     * follow the player whichever eye is worn.
     */
    private static final String NBT_POWER = "tenseigan_shinra_tensei_power";
    private static final String NBT_CHARGING = "tenseigan_shinra_tensei_charging";
    private static final String NBT_COOLDOWN = "tenseigan_shinra_tensei_cooldown";
    
    // Configuration constants
    private static final double MAX_POWER = 100.0;
    /**
     * Both the release cost and the charge cap use this rate: releasing at power 50 costs 1750
     * chakra, and a player holding 700 chakra can charge no higher than 20.
     */
    private static final double CHAKRA_PER_POWER = 35.0;
    /**
     * Cooldown in ticks is power times 8: power 50 gives 400 ticks, shown to the player as 20s.
     */
    private static final double COOLDOWN_MULT = 8.0;
    private static final float DAMAGE_MULT = 1.8f;
    private static final double KNOCKBACK_MULT = 2.0;
    /**
     * At or above this power the push also breaks terrain, with radius power squared over 200:
     * power 20 gives 2 and power 100 gives 50.
     */
    private static final int TERRAIN_THRESHOLD = 20;
    private static final int INVULN_TICKS = 60;
    /**
     * Added on each tickCharging call: climbing from 10 to 100 takes 900 calls, which is 45
     * seconds if it is called once per server tick.
     */
    private static final double POWER_INCREASE_RATE = 0.1;
    /**
     * A charge started by handleKeyPress begins at 10, above this floor, and tickCharging never
     * lowers the stored power.
     */
    private static final double MIN_POWER = 5.0;
    private static final double STARTING_POWER = 10.0;
    
    /**
     * Handle key press for Shinra Tensei
     * @param player The player using the ability
     * @param isPressed Whether the key is pressed (true) or released (false)
     * @param bypassDojutsuCheck If true, skip the dojutsu check
     */
    public static void handleKeyPress(EntityPlayer player, boolean isPressed, boolean bypassDojutsuCheck) {
        // Returns early without a player or world, and the next check also returns early on one
        // side of the world flag.
        if (player == null || player.field_70170_p == null) return;
        if (player.field_70170_p.field_72995_K) return;
        
        World world = player.field_70170_p;
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        NBTTagCompound nbt = player.getEntityData();
        
        if (isPressed) {
            // Repeated press events during a charge are ignored, so they don't reset the power
            // back to the starting value.
            if (nbt.func_74767_n(NBT_CHARGING)) {
                return;
            }
            
            if (!bypassDojutsuCheck && !canUseShinraTensei(player, helmet)) {
                return;
            }
            
            long currentTick = world.func_82737_E();
            long cooldownEnd = nbt.func_74763_f(NBT_COOLDOWN);
            
            if (currentTick < cooldownEnd) {
                // Integer division truncates: 39 ticks left shows 1s, and under 20 ticks shows 0s.
                int remaining = (int) ((cooldownEnd - currentTick) / 20);
                player.func_146105_b(new TextComponentString(
                    TextFormatting.YELLOW + ABILITY_NAME + " cooldown: " + remaining + "s"), true);
                return;
            }
            
            nbt.func_74757_a(NBT_CHARGING, true);
            nbt.func_74780_a(NBT_POWER, STARTING_POWER);
            
            player.func_146105_b(new TextComponentString(
                TextFormatting.LIGHT_PURPLE + "Charging " + ABILITY_NAME + "..."), true);
            
        } else {
            if (!nbt.func_74767_n(NBT_CHARGING)) {
                return;
            }
            
            // The flag is cleared before any chakra check, so a release always ends the charge,
            // even when nothing fires.
            nbt.func_74757_a(NBT_CHARGING, false);
            
            double currentPower = nbt.func_74769_h(NBT_POWER);
            
            if (currentPower >= MIN_POWER) {
                double chakraCost = currentPower * CHAKRA_PER_POWER;
                
                // If the chakra can't be consumed, nothing fires and no cooldown is set, but the
                // power is still reset below.
                if (Chakra.pathway(player).consume(chakraCost)) {
                    executeShinraTensei(player, world, currentPower);
                    
                    // The cast truncates: power 10.05 gives 80 ticks. The cooldown counts from the
                    // world time read after the push has run.
                    long cooldownTicks = (long) (currentPower * COOLDOWN_MULT);
                    nbt.func_74772_a(NBT_COOLDOWN, world.func_82737_E() + cooldownTicks);
                } else {
                    Chakra.pathway(player).warningDisplay();
                }
            } else {
                player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "Need at least power " + (int)MIN_POWER + "!"), true);
            }
            
            // Reached on every release path, so a rejected or failed release leaves no power
            // behind for the next charge.
            nbt.func_74780_a(NBT_POWER, 0.0);
        }
    }
    
    /**
     * Handle key press for Shinra Tensei with the dojutsu check enabled
     * @param player The player using the ability
     * @param isPressed Whether the key is pressed (true) or released (false)
     */
    public static void handleKeyPress(EntityPlayer player, boolean isPressed) {
        handleKeyPress(player, isPressed, false);
    }
    
    public static void tickCharging(EntityPlayer player, boolean bypassDojutsuCheck) {
        if (player == null || player.field_70170_p == null) return;
        if (player.field_70170_p.field_72995_K) return;
        
        NBTTagCompound nbt = player.getEntityData();
        if (!nbt.func_74767_n(NBT_CHARGING)) return;
        
        if (!bypassDojutsuCheck) {
            ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
            if (!canUseShinraTensei(player, helmet)) {
                // Losing the required eye state mid-charge ends it with no chakra spent and no
                // cooldown set.
                cancelCharge(player);
                player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "Charging cancelled!"), true);
                return;
            }
        }
        
        double currentPower = nbt.func_74769_h(NBT_POWER);
        
        // Recomputed on every call from the current chakra. If the chakra drops below the cost of
        // the stored power, the power is left as it is rather than reduced, so the later consume
        // can fail.
        double maxAffordablePower = Chakra.pathway(player).getAmount() / CHAKRA_PER_POWER;
        double effectiveMaxPower = Math.min(MAX_POWER, maxAffordablePower);
        
        if (currentPower < effectiveMaxPower) {
            currentPower += POWER_INCREASE_RATE;
            // Clamps the last step: with 20 affordable, 19.95 would become 20.05 and is cut back
            // to 20.
            currentPower = Math.min(currentPower, effectiveMaxPower);
            
            nbt.func_74780_a(NBT_POWER, currentPower);
        }
        
        // Shown on every call, including at the cap, with the power truncated to an integer.
        player.func_146105_b(new TextComponentString(
            TextFormatting.LIGHT_PURPLE + "Power: " + TextFormatting.WHITE + (int)currentPower), true);
    }
    
    /**
     * Tick the charging process for Shinra Tensei with the dojutsu check enabled
     * @param player The player charging the ability
     */
    public static void tickCharging(EntityPlayer player) {
        tickCharging(player, false);
    }
    
    private static void executeShinraTensei(EntityPlayer player, World world, double power) {
        player.field_70172_ad = INVULN_TICKS;
        
        // Spawns 1000 smoke particles at chest height, each with a random velocity from -1 to 1 on
        // every axis. The second array value grows with power, from 25 up to just under 25 + 2.5 ×
        // power.
        for (int i = 0; i < 1000; i++) {
            Particles.spawnParticle(world, Particles.Types.SMOKE, 
                player.field_70165_t, player.field_70163_u + 1.4, player.field_70161_v, 
                1, 1.0, 0, 1.0,
                (player.func_70681_au().nextDouble() - 0.5D) * 2.0D, 
                (player.func_70681_au().nextDouble() - 0.5D) * 2.0D,
                (player.func_70681_au().nextDouble() - 0.5D) * 2.0D, 
                new int[] {0x10BCBCBC, 
                    25 + (int)(player.func_70681_au().nextFloat() * (float)power * 2.5F),
                    (int)(16.0F / (player.func_70681_au().nextFloat() * 0.8F + 0.2F))});
        }
        
        // Powers below 20 play a different sound at volume 1 instead of 5.
        if (power >= 20.0D) {
            world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v, 
                SoundEvent.field_187505_a.func_82594_a(new net.minecraft.util.ResourceLocation("narutomod:ShinraTensei")), 
                SoundCategory.NEUTRAL, 5f, 1f);
        } else {
            world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v, 
                SoundEvent.field_187505_a.func_82594_a(new net.minecraft.util.ResourceLocation("narutomod:BanshoTenin")), 
                SoundCategory.NEUTRAL, 1f, 1f);
        }
        
        if (power >= (double)TERRAIN_THRESHOLD) {
            try {
                // The radius is truncated: power 25 gives 3. If this call throws, a fallback
                // explosion on the world uses strength power × 0.15, for example 3.0 at power 20.
                SpecialEvent.setSphericalExplosionEvent(
                    world,
                    (int)player.field_70165_t,
                    (int)player.field_70163_u + 2,
                    (int)player.field_70161_v,
                    (int)(power * power / 200.0),
                    player
                );
            } catch (Exception e) {
                world.func_72876_a(player, player.field_70165_t, player.field_70163_u + 1.0, player.field_70161_v, 
                    (float)power * 0.15f, true);
            }
        }
        
        // Damage is power × 1.8, so power 50 deals 90. The caster is excluded from the hit list.
        ProcedureAoeCommand
            .set(player, 0D, power)
            .exclude(player)
            .damageEntities(ItemJutsu.causeJutsuDamage(player, null).func_76348_h(), (float)power * DAMAGE_MULT)
            .knockback((float)KNOCKBACK_MULT)
            .noGravity(false);
        
        // Reads the entity list from the same command set up just above. Jutsu entities that are
        // not living entities are removed instead of being pushed.
        for (Entity entity : ProcedureAoeCommand.getInstance().getEntitiesList()) {
            if (entity instanceof ItemJutsu.IJutsu && !(entity instanceof EntityLivingBase)) {
                entity.func_70106_y();
            }
        }
        
        ProcedureUtils.purgeHarmfulEffects(player);
        player.func_70066_B();
        
        player.func_146105_b(new TextComponentString(
            TextFormatting.AQUA + "" + TextFormatting.BOLD + "ALMIGHTY PUSH!"), true);
        
        // The summary chat line is only sent when the list has at least one entity.
        if (!ProcedureAoeCommand.getInstance().getEntitiesList().isEmpty()) {
            player.func_145747_a(new TextComponentString(
                TextFormatting.GRAY + "Power: " + (int)power + 
                " | Hit: " + ProcedureAoeCommand.getInstance().getEntitiesList().size() + " entities"));
        }
    }
    
    /**
     * Check if player can use Shinra Tensei
     */
    private static boolean canUseShinraTensei(EntityPlayer player, ItemStack helmet) {
        // Check Byakugan (needs form 2, activated, stage 2 or higher)
        if (helmet.func_77973_b() == ItemDynamicByakugan.helmet) {
            // The Byakugan needs form 2, active, and stage 2 or higher. The Rinnegan branch needs
            // all three of its flags. Any other item returns false.
            return ItemDynamicByakugan.getCurrentForm(helmet) == 2 &&
                   ItemDynamicByakugan.isActive(helmet) &&
                   ItemDynamicByakugan.getStage(helmet) >= 2;
        }
        
        // Check Rinnegan (unlocked, in Rinnegan form and activated)
        if (helmet.func_77973_b() == ItemDynamicSharingan.helmet) {
            return ItemDynamicSharingan.isRinneganUnlocked(helmet) &&
                   ItemDynamicSharingan.isInRinneganForm(helmet) &&
                   ItemDynamicSharingan.isActive(helmet);
        }
        
        return false;
    }
    
    /**
     * Check if player is currently charging
     */
    public static boolean isCharging(EntityPlayer player) {
        // A player who never charged has no key, which reads as false.
        return player.getEntityData().func_74767_n(NBT_CHARGING);
    }
    
    /**
     * Get current charging power
     */
    public static double getCurrentPower(EntityPlayer player) {
        // Reads 0 after a release or a cancel, because both write 0.
        return player.getEntityData().func_74769_h(NBT_POWER);
    }
    
    /**
     * Cancel charging
     */
    public static void cancelCharge(EntityPlayer player) {
        NBTTagCompound nbt = player.getEntityData();
        // Leaves the cooldown untouched, so cancelling never starts or clears a cooldown.
        nbt.func_74757_a(NBT_CHARGING, false);
        nbt.func_74780_a(NBT_POWER, 0.0);
    }
    
    /**
     * Get remaining cooldown in seconds
     */
    public static int getRemainingCooldown(EntityPlayer player) {
        World world = player.field_70170_p;
        long currentTick = world.func_82737_E();
        long cooldownEnd = player.getEntityData().func_74763_f(NBT_COOLDOWN);
        
        // A missing cooldown key reads as 0, so a player who never released gets 0 here.
        if (currentTick >= cooldownEnd) {
            return 0;
        }
        
        // Uses the same truncating seconds conversion as the cooldown message in handleKeyPress.
        return (int)((cooldownEnd - currentTick) / 20);
    }
}
