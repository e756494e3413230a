package com.velralio.shinobiaddon.jutsu.steel;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.config.SteelReleaseConfig;
import com.velralio.shinobiaddon.entity.blacklightning.EntityBlackLightningChakraMode;
import com.velralio.shinobiaddon.entity.fire.EntityFireChakraMode;
import com.velralio.shinobiaddon.entity.steel.EntitySteelImperviousArmor;
import com.velralio.shinobiaddon.handler.steel.NpcSteelArmorHandler;
import com.velralio.shinobiaddon.handler.steel.PlayerSteelArmorHandler;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.narutomod.Chakra;
import net.narutomod.item.ItemRaiton;

/**
 * Steel Armor Jutsu
 * 
 * A toggled transformation performed by the caster rather than a summoned
 * projectile.
 */
public class SteelArmorJutsu implements ShinobiJutsuCallback {

    /**
     * Toggle: a cast while the armor is active turns it off; otherwise it charges chakra, checks
     * for conflicting nature modes, then turns it on.
     */
    @Override
    public boolean createJutsu(ItemStack itemStack, EntityLivingBase entityLivingBase, float power) {

        // Server only. The client returns false, so the flag, the effects and the armor entity are
        // changed only once, on the server.
        if (entityLivingBase.field_70170_p.field_72995_K) {
            return false;
        }

        // Check if steel armor is already active - this allows deactivation
        if (isActive(entityLivingBase)) {
            // Clear the flag first. deactivate() removes only the effects and the entity, so the
            // flag must be reset here as well.
            setActive(entityLivingBase, false);
            // Remove effects and the armor entity
            deactivate(entityLivingBase);

            // Send chat message for players
            if (entityLivingBase instanceof EntityPlayer) {
                EntityPlayer player = (EntityPlayer) entityLivingBase;
                player.func_146105_b(new TextComponentString(TextFormatting.GRAY + "\u26CA Steel Armor deactivated"),
                        true);
            }

            // Turning the armor off counts as a successful cast and costs no chakra.
            return true;
        }

        // Activation chakra cost for players
        if (entityLivingBase instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) entityLivingBase;

            // Base chakra cost (configurable)
            double baseCost = SteelReleaseConfig.steelArmorActivationCost;

            // Only players pay the activation cost; NPCs activate for free. A failed consume
            // leaves the armor off and the cast fails.
            if (!Chakra.pathway(player).consume(baseCost)) {
                player.func_145747_a(new TextComponentString(
                        TextFormatting.BLUE + "Not enough chakra for Steel Armor!"));
                return false;
            }
        }

        // Check for conflicting jutsus - prevent combining nature modes
        // Check regular lightning chakra mode
        if (isRegularLightningModeActive(entityLivingBase, itemStack)) {
            if (entityLivingBase instanceof EntityPlayer) {
                EntityPlayer player = (EntityPlayer) entityLivingBase;
                player.func_146105_b(
                        new TextComponentString(TextFormatting.RED + "Deactivate Lightning Chakra Mode first!"), true);
            }
            return false;
        }

        // Check black lightning chakra mode
        if (isBlackLightningModeActive(entityLivingBase)) {
            if (entityLivingBase instanceof EntityPlayer) {
                EntityPlayer player = (EntityPlayer) entityLivingBase;
                player.func_146105_b(
                        new TextComponentString(TextFormatting.RED + "Deactivate Black Lightning Chakra Mode first!"),
                        true);
            }
            return false;
        }

        // Check fire chakra mode
        if (isFireChakraModeActive(entityLivingBase)) {
            if (entityLivingBase instanceof EntityPlayer) {
                EntityPlayer player = (EntityPlayer) entityLivingBase;
                player.func_146105_b(
                        new TextComponentString(TextFormatting.RED + "Deactivate Fire Chakra Mode first!"), true);
            }
            return false;
        }

        // Activate steel armor
        setActive(entityLivingBase, true);

        // Apply effects
        applyArmorEffects(entityLivingBase, power);

        // Check if steel armor entity already exists to prevent duplicates
        EntitySteelImperviousArmor thisArmor = EntitySteelImperviousArmor.getActive(entityLivingBase);
        // Reuse any armor entity already attached, so repeated activation never spawns a second
        // one.
        if (thisArmor == null) {
            EntitySteelImperviousArmor entity = new EntitySteelImperviousArmor(entityLivingBase);
            entityLivingBase.field_70170_p.func_72838_d(entity);
        }

        // Send chat message for players
        if (entityLivingBase instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) entityLivingBase;
            player.func_146105_b(new TextComponentString(TextFormatting.DARK_GRAY + "\u26CA Steel Armor activated"),
                    true);
        }

        return true;
    }

    /**
     * An amplifier below 0 in config skips that effect entirely. The power argument does not
     * change any effect.
     */
    private void applyArmorEffects(EntityLivingBase entityLivingBase, float power) {
        // Damage reduction - Resistance effect from config
        if (SteelReleaseConfig.steelArmorResistanceAmplifier >= 0) {
            // Use configured resistance level and ignore power
            entityLivingBase.func_70690_d(new PotionEffect(
                    MobEffects.field_76429_m,
                    99999, // 99999 ticks
                    SteelReleaseConfig.steelArmorResistanceAmplifier,
                    false,
                    false));
        }

        // Movement speed penalty based on config
        // Set to -1 to disable slowness completely
        if (SteelReleaseConfig.steelArmorSlownessAmplifier >= 0) {
            // 99999 ticks is about 83 minutes at 20 ticks per second, so in practice the effect
            // lasts until deactivate() removes it.
            entityLivingBase.func_70690_d(new PotionEffect(
                    MobEffects.field_76421_d,
                    99999, // 99999 ticks
                    SteelReleaseConfig.steelArmorSlownessAmplifier,
                    false,
                    false));
        }

        // Sound effect
        entityLivingBase.field_70170_p.func_184148_a(null, entityLivingBase.field_70165_t, entityLivingBase.field_70163_u,
                entityLivingBase.field_70161_v, SoundEvents.field_187725_r, SoundCategory.PLAYERS, 1.0f, 1.2f);
    }

    /**
     * Per-tick upkeep. It does nothing on the client or while the armor is inactive, and only
     * players are drained.
     */
    public void onUpdate(EntityLivingBase entityLivingBase, ItemStack itemStack, float power) {
        if (entityLivingBase.field_70170_p.field_72995_K) {
            return;
        }

        if (!isActive(entityLivingBase)) {
            return;
        }

        // Drain chakra every tick for players
        if (entityLivingBase instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) entityLivingBase;
            // Config is per second and this runs every tick. For example, 10 per second becomes
            // 0.5 per tick.
            double chakraDrain = SteelReleaseConfig.steelArmorChakraDrainPerSecond / 20.0; // Per tick

            // The first tick the pathway cannot pay ends the armor, with the same cleanup as a
            // manual toggle off.
            if (!Chakra.pathway(player).consume(chakraDrain)) {
                // Not enough chakra, deactivate
                setActive(entityLivingBase, false);
                // Remove effects and the armor entity
                deactivate(entityLivingBase);
                if (entityLivingBase instanceof EntityPlayer) {
                    EntityPlayer p = (EntityPlayer) entityLivingBase;
                    p.func_145747_a(new TextComponentString(
                            TextFormatting.BLUE + "Steel Armor deactivated - out of chakra!"));
                }
            }
        }
    }

    /**
     * Players keep an explicit flag in the handler. For NPCs, the armor counts as active whenever
     * an armor entity is attached.
     */
    private boolean isActive(EntityLivingBase entity) {
        if (entity instanceof EntityPlayer) {
            return PlayerSteelArmorHandler.isSteelArmorActive((EntityPlayer) entity);
        } else {
            // For NPCs, check the entity
            EntitySteelImperviousArmor armor = EntitySteelImperviousArmor.getActive(entity);
            return armor != null;
        }
    }

    /**
     * Players go through the player handler, which syncs only from the server side. Every other
     * entity goes through the NPC handler.
     */
    private void setActive(EntityLivingBase entity, boolean active) {
        if (entity instanceof EntityPlayer) {
            // Sync only when running on the server
            boolean sync = !entity.field_70170_p.field_72995_K;
            PlayerSteelArmorHandler.setSteelArmorActive((EntityPlayer) entity, active, sync);
        } else {
            NpcSteelArmorHandler.setSteelArmorActive(entity, active);
        }
    }

    public boolean isActivated(EntityLivingBase entity) {
        return isActive(entity);
    }

    /**
     * Removes Resistance and Slowness whatever their source, so effects from other causes are
     * cleared too. The lower pitch (0.8 against 1.2) marks the sound as the off sound.
     */
    @Override
    public void deactivate(EntityLivingBase entityLivingBase) {
        // Remove effects
        entityLivingBase.func_184589_d(MobEffects.field_76429_m);
        entityLivingBase.func_184589_d(MobEffects.field_76421_d);

        // Sound effect
        entityLivingBase.field_70170_p.func_184148_a(null, entityLivingBase.field_70165_t, entityLivingBase.field_70163_u,
                entityLivingBase.field_70161_v, SoundEvents.field_187725_r, SoundCategory.PLAYERS, 1.0f, 0.8f);

        // Mark the armor entity for removal if present
        EntitySteelImperviousArmor entity = EntitySteelImperviousArmor.getActive(entityLivingBase);
        if (entity != null) {
            entity.func_70106_y();
        }
    }

    /**
     * Check if regular lightning chakra mode is currently active.
     */
    private boolean isRegularLightningModeActive(EntityLivingBase entity, ItemStack currentStack) {
        // Check lightning release chakra mode (from ItemRaiton.CHAKRAMODE)
        ItemStack mainhand = entity.func_184614_ca();
        ItemStack offhand = entity.func_184592_cb();

        // Either hand holding an activated lightning chakra mode item blocks activation.
        if (mainhand.func_77973_b() == ItemRaiton.block
                && ItemRaiton.CHAKRAMODE.jutsu.isActivated(mainhand)) {
            return true;
        }
        if (offhand.func_77973_b() == ItemRaiton.block
                && ItemRaiton.CHAKRAMODE.jutsu.isActivated(offhand)) {
            return true;
        }

        return false;
    }

    /**
     * Check if black lightning chakra mode is currently active.
     */
    private boolean isBlackLightningModeActive(EntityLivingBase entity) {
        return EntityBlackLightningChakraMode.getActive(entity) != null;
    }

    /**
     * Check if fire chakra mode is currently active.
     */
    private boolean isFireChakraModeActive(EntityLivingBase entity) {
        // Fire chakra mode counts as active when an EntityFireChakraMode touches the caster's
        // bounding box grown by 0.1 on every side.
        for (Entity ent : entity.field_70170_p.func_72839_b(entity,
                entity.func_174813_aQ().func_186662_g(0.1))) {
            if (ent instanceof EntityFireChakraMode) {
                return true;
            }
        }
        return false;
    }
}
