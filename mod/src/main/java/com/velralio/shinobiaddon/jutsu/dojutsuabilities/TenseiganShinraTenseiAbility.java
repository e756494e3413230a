/*
 * Implements a charged push on the server as a state machine kept in the player's entity data. A
 * key press starts charging at the starting power, and each tickCharging call raises the power up
 * to what the chakra pool can pay. The key release spends chakra in proportion to the power and
 * fires the push. The charging flag, the power and the cooldown end tick are shared through three
 * keys in the player's entity data. Power sets the sweep radius, damage, sound, terrain effect and
 * cooldown length.
 */
package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.config.RinneganAbilityConfig;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import java.util.List;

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
     * Charge level as a double; reset to 0 on release and on cancel.
     */
    private static final String NBT_POWER = "tenseigan_shinra_tensei_power";
    /**
     * True from a key press until the release or a cancel.
     */
    private static final String NBT_CHARGING = "tenseigan_shinra_tensei_charging";
    private static final String NBT_COOLDOWN = "tenseigan_shinra_tensei_cooldown";
    
    // === Config accessors ===
    private static double maxPower() { return RinneganAbilityConfig.shinraTensei_maxPower; }
    /**
     * Chakra paid per point of power on release. It is also the divisor that caps power by the
     * current chakra while charging.
     */
    private static double chakraPerPower() { return RinneganAbilityConfig.shinraTensei_chakraPerPower; }
    private static double chargeRate() { return RinneganAbilityConfig.shinraTensei_chargeRatePerTick; }
    private static double minPower() { return RinneganAbilityConfig.shinraTensei_minPower; }
    private static double startingPower() { return RinneganAbilityConfig.shinraTensei_startingPower; }
    
    public static void handleKeyPress(EntityPlayer player, boolean isPressed, boolean bypassDojutsuCheck) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        
        World world = player.field_70170_p;
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        NBTTagCompound nbt = player.getEntityData();
        
        if (isPressed) {
            // === Key pressed ===
            
            if (nbt.func_74767_n(NBT_CHARGING)) return;
            
            // Presses while charging are ignored above, so a repeated press cannot reset the power
            // to its starting value. The bypass flag skips only the helmet gate; the cooldown
            // still applies.
            if (!bypassDojutsuCheck && !canUseShinraTensei(player, helmet)) return;
            
            long currentTick = world.func_82737_E();
            long cooldownEnd = nbt.func_74763_f(NBT_COOLDOWN);
            
            if (currentTick < cooldownEnd) {
                // Whole seconds left, truncated: 45 ticks shows 2s.
                int remaining = (int) ((cooldownEnd - currentTick) / 20);
                player.func_146105_b(
                    new TextComponentString(TextFormatting.YELLOW + ABILITY_NAME + " cooldown: " + remaining + "s"), 
                    true);
                return;
            }
            
            nbt.func_74757_a(NBT_CHARGING, true);
            nbt.func_74780_a(NBT_POWER, startingPower());
            player.func_146105_b(
                new TextComponentString(TextFormatting.LIGHT_PURPLE + "Charging " + ABILITY_NAME + "..."), 
                true);
            
        } else {
            // === Key released ===
            
            if (!nbt.func_74767_n(NBT_CHARGING)) return;
            
            // The flag is cleared before any other check, so a release always ends the charge
            // whether or not the push fires.
            nbt.func_74757_a(NBT_CHARGING, false);
            
            double currentPower = nbt.func_74769_h(NBT_POWER);
            
            // Below minPower nothing is paid and no cooldown starts, so the player can press again
            // at once.
            if (currentPower >= minPower()) {
                double chakraCost = currentPower * chakraPerPower();
                
                // Chakra is taken only as the push fires. If the pool dropped below the cost
                // during charging, consume fails, the push is skipped and no cooldown is set.
                if (Chakra.pathway(player).consume(chakraCost)) {
                    executeShinraTensei(player, world, currentPower);
                    
                    // Cooldown grows with power but never falls below the configured minimum. For
                    // example, at 5 ticks per power, power 30 gives 150 ticks, and a minimum of
                    // 200 raises that to 200.
                    long cooldownTicks = Math.max(RinneganAbilityConfig.shinraTensei_minCooldownTicks, 
                        (long)(currentPower * RinneganAbilityConfig.shinraTensei_cooldownPerPower));
                    nbt.func_74772_a(NBT_COOLDOWN, world.func_82737_E() + cooldownTicks);
                } else {
                    Chakra.pathway(player).warningDisplay();
                }
            } else {
                player.func_146105_b(
                    new TextComponentString(TextFormatting.RED + "Need at least power " + (int)minPower() + "!"), 
                    true);
            }
            // Power is zeroed on every release path, so getCurrentPower reads 0 between charges.
            nbt.func_74780_a(NBT_POWER, 0);
        }
    }
    
    /**
     * Overload that always applies the helmet gate.
     */
    public static void handleKeyPress(EntityPlayer player, boolean isPressed) {
        handleKeyPress(player, isPressed, false);
    }
    
    public static void tickCharging(EntityPlayer player, boolean bypassDojutsuCheck) {
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) return;
        
        NBTTagCompound nbt = player.getEntityData();
        
        if (!nbt.func_74767_n(NBT_CHARGING)) return;
        
        // If the helmet no longer passes the gate, the charge is cancelled without paying chakra
        // or starting a cooldown.
        if (!bypassDojutsuCheck) {
            ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
            if (!canUseShinraTensei(player, helmet)) {
                cancelCharge(player);
                player.func_146105_b(
                    new TextComponentString(TextFormatting.RED + "Charging cancelled!"), 
                    true);
                return;
            }
        }
        
        double currentPower = nbt.func_74769_h(NBT_POWER);
        
        // Calcula o limite baseado no chakra disponível
        double maxAffordablePower = Chakra.pathway(player).getAmount() / chakraPerPower();
        // Example: 100 chakra at 2 per power affords 50, and with maxPower 80 the cap is 50, so
        // power 48 plus a rate of 5 is clamped to 50. If chakra falls below what the current power
        // costs, power is not lowered here, and consume on release then fails.
        double effectiveMaxPower = Math.min(maxPower(), maxAffordablePower);
        
        if (currentPower < effectiveMaxPower) {
            currentPower += chargeRate();
            currentPower = Math.min(currentPower, effectiveMaxPower);
            nbt.func_74780_a(NBT_POWER, currentPower);
        }
        
        // Shown on the action bar on every call, truncated to an int, even once the cap is
        // reached.
        player.func_146105_b(
            new TextComponentString(TextFormatting.LIGHT_PURPLE + "Power: " + 
                TextFormatting.WHITE + (int)currentPower), 
            true);
    }
    
    /**
     * Overload that always applies the helmet gate.
     */
    public static void tickCharging(EntityPlayer player) {
        tickCharging(player, false);
    }
    
    private static void executeShinraTensei(EntityPlayer player, World world, double power) {
        // Sets the player's hurt-resistance timer from config, giving a window without damage
        // right after the push.
        player.field_70172_ad = RinneganAbilityConfig.shinraTensei_invulnTicks;
        
        // Spawns 1000 smoke particles at chest height with a random velocity between -1 and 1 on
        // each axis. The second int grows with power, and the third ranges from 16 up to 80.
        for (int i = 0; i < 1000; i++)
            Particles.spawnParticle(world, Particles.Types.SMOKE, player.field_70165_t, player.field_70163_u + 1.4d, player.field_70161_v
                    , 1, 1.0d, 0.0d, 1.0d, (player.func_70681_au().nextDouble() - 0.5d) * 2.0d
                    , (player.func_70681_au().nextDouble() - 0.5d) * 2.0d, (player.func_70681_au().nextDouble() - 0.5d) * 2.0d
                    , new int[]{0x10BCBCBC, 25 + (int)(player.func_70681_au().nextFloat() * (float)power * 2.5f), (int)(16 / (player.func_70681_au().nextFloat() * 0.8f + 0.2f))});
        
        // At power 20 or more the ShinraTensei sound plays at volume 5; below that the BanshoTenin
        // sound plays at volume 1. A sound missing from the registry is skipped.
        SoundEvent stSfx = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation(power >= 20.0d ? "narutomod:ShinraTensei":"narutomod:BanshoTenin"));
        if (stSfx != null)
            world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v, stSfx, SoundCategory.NEUTRAL, power >= 20.0d ? 5 : 1, 1.0f);
        
        // Terrain is hit only when enabled and the power reaches the threshold. The spherical
        // explosion radius is power squared over 200, so power 40 gives 8 and power 10 gives 0.
        if (RinneganAbilityConfig.shinraTensei_terrainDamage && power >= RinneganAbilityConfig.shinraTensei_terrainThreshold) {
            try {
                SpecialEvent.setSphericalExplosionEvent(world, (int)player.field_70165_t, (int)player.field_70163_u + 2, (int)player.field_70161_v, (int)(power * power / 200.0d), player);
            } catch (Exception e) {
                // If the spherical explosion throws, a vanilla explosion goes off one block above
                // the feet instead. Its strength is power times 0.15 (6.0 at power 40) and it may
                // break blocks.
                world.func_72876_a(player, player.field_70165_t, player.field_70163_u + 1.0d, player.field_70161_v, (float)power * 0.15f, true);
            }
        }
        
        // Damage is power times the configured multiplier, marked to bypass armour, with
        // configured knockback; the player is excluded.
        ProcedureAoeCommand.set(player, 0.0, power).exclude(player).damageEntities(
                ItemJutsu.causeJutsuDamage(player, null).func_76348_h(), 
                (float)power * RinneganAbilityConfig.shinraTensei_damageMultiplier)
                .knockback((float)RinneganAbilityConfig.shinraTensei_knockbackStrength).noGravity(false);
        
        final double range = power;
        // The box grown by power is followed by a true distance test, so the sweep covers a sphere
        // of radius power around the player, excluding the player.
        List<Entity> nearbyEntities = world.func_175647_a(Entity.class, player.func_174813_aQ().func_186662_g(range), 
            e -> e != player && e.func_70032_d(player) <= range);
        
        for (Entity entity : nearbyEntities) {
            // Only entities that are jutsu but not living are destroyed; everything else is left
            // to the damage pass above.
            if (entity instanceof ItemJutsu.IJutsu && !(entity instanceof EntityLivingBase))
                entity.func_70106_y();
        }
        
        // The push also clears harmful effects from the player and puts out any fire on them.
        ProcedureUtils.purgeHarmfulEffects(player);
        player.func_70066_B();
        
        player.func_146105_b(
            new TextComponentString(TextFormatting.AQUA + "" + TextFormatting.BOLD + "ALMIGHTY PUSH!"), 
            true);
        
        // The count covers every entity in the sphere, including the jutsu entities just removed,
        // and goes to chat rather than the action bar.
        if (!nearbyEntities.isEmpty()) {
            player.func_145747_a(
                new TextComponentString(TextFormatting.GRAY + "Power: " + (int)power + " | Hit: " + nearbyEntities.size() + " entities"));
        }
    }
    
    /**
     * Same helmet gate as the other Tenseigan abilities: a Byakugan helmet needs Tenseigan form,
     * active state and Tenseigan stage, and a Sharingan helmet needs an unlocked, active Rinnegan
     * form; any other item fails.
     */
    private static boolean canUseShinraTensei(EntityPlayer player, ItemStack helmet) {
        if (helmet.func_77973_b() == ItemDynamicByakugan.helmet) {
            return ItemDynamicByakugan.getCurrentForm(helmet) == ItemDynamicByakugan.FORM_TENSEIGAN
                    && ItemDynamicByakugan.isActive(helmet)
                    && ItemDynamicByakugan.getStage(helmet) >= ItemDynamicByakugan.STAGE_TENSEIGAN;
        }
        if (helmet.func_77973_b() == ItemDynamicSharingan.helmet) {
            return ItemDynamicSharingan.isRinneganUnlocked(helmet)
                    && ItemDynamicSharingan.isInRinneganForm(helmet)
                    && ItemDynamicSharingan.isActive(helmet);
        }
        return false;
    }
    
    public static boolean isCharging(EntityPlayer player) {
        return player.getEntityData().func_74767_n(NBT_CHARGING);
    }
    
    public static double getCurrentPower(EntityPlayer player) {
        return player.getEntityData().func_74769_h(NBT_POWER);
    }
    
    /**
     * Ends the charge without paying chakra or starting a cooldown.
     */
    public static void cancelCharge(EntityPlayer player) {
        NBTTagCompound nbt = player.getEntityData();
        nbt.func_74757_a(NBT_CHARGING, false);
        nbt.func_74780_a(NBT_POWER, 0);
    }
    
    /**
     * Seconds left on the cooldown, truncated, and 0 once the end tick has been reached.
     */
    public static int getRemainingCooldown(EntityPlayer player) {
        long currentTick = player.field_70170_p.func_82737_E();
        long cooldownEnd = player.getEntityData().func_74763_f(NBT_COOLDOWN);
        if (currentTick >= cooldownEnd) return 0;
        return (int) ((cooldownEnd - currentTick) / 20);
    }
}
