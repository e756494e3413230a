/*
 * Runs only on one side of the world: after a cooldown check, an optional Shadowless Flight
 * requirement and a chakra payment, it gives the user the field_76441_p potion effect and rings
 * them with afterimage clones. createJutsu runs these gates in order. It then stores a cooldown
 * end time in the entity's data under NBT_COOLDOWN and applies the effect and clones. deactivate
 * undoes both by removing the effect and the user's clones. The cooldown helpers all read or write
 * that same key against world time.
 */
package com.velralio.shinobiaddon.jutsu.swift;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.config.SwiftReleaseConfig;
import com.velralio.shinobiaddon.entity.swift.EntityAfterimageClone;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.narutomod.Chakra;

public class AfterimageSurgeJutsu implements ShinobiJutsuCallback {


    /**
     * Key in the entity's data holding the world time at which the cooldown ends; the three
     * cooldown helpers share it.
     */
    private static final String NBT_COOLDOWN = "AfterimageSurgeCooldownEnd";

    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        // Returns false with no effect when the world's field_72995_K flag is set, so checks,
        // chakra use and spawning only happen when it is clear.
        if (entity.field_70170_p.field_72995_K) return false;

        // Check cooldown for entity
        if (isOnCooldownEntity(entity)) {
            if (entity instanceof EntityPlayer) {
                int remaining = getRemainingCooldownSecondsEntity(entity);
                ((EntityPlayer) entity).func_145747_a(
                        new TextComponentString(TextFormatting.RED + "Afterimage Surge is on cooldown! " + remaining + "s remaining")
                );
            }
            return false;
        }

        // Check Shadowless Flight requirement
        if (SwiftReleaseConfig.afterimageRequiresShadowless && !isShadowlessFlightActive(entity)) {
            if (entity instanceof EntityPlayer) {
                ((EntityPlayer) entity).func_145747_a(
                        new TextComponentString(TextFormatting.RED + "Afterimage Surge requires Shadowless Flight to be active!")
                );
            }
            return false;
        }

        // Consume chakra
        if (entity instanceof EntityPlayer) {
            double chakraCost = SwiftReleaseConfig.afterimageChakraCost;
            // Only players pay chakra; other living entities reach the cooldown and effects at no
            // cost. The cooldown is set only after this point, so any failed gate above leaves no
            // cooldown behind.
            if (!Chakra.pathway(entity).consume(chakraCost)) {
                ((EntityPlayer) entity).func_145747_a(
                        new TextComponentString(TextFormatting.BLUE + "Not enough chakra for Afterimage Surge!")
                );
                return false;
            }
        }

        // Apply cooldown
        setCooldown(entity);

        // Apply invisibility using potion effect
        int invisibilityDuration = SwiftReleaseConfig.afterimageInvisibilityDuration;
        // Duration is taken in ticks straight from config; amplifier 0 is the base level, and the
        // two false flags turn off ambient and particles.
        entity.func_70690_d(new PotionEffect(MobEffects.field_76441_p, invisibilityDuration, 0, false, false));

        // Create afterimage clones
        createAfterimageClones(entity, power);

        return true;
    }

    private boolean isOnCooldownEntity(EntityLivingBase entity) {
        if (entity == null) return false;
        long now = entity.field_70170_p.func_82737_E();
        long cooldownEnd = entity.getEntityData().func_74763_f(NBT_COOLDOWN);
        // Strict comparison, so on the tick equal to the stored end the jutsu is usable again.
        return now < cooldownEnd;
    }

    private int getRemainingCooldownSecondsEntity(EntityLivingBase entity) {
        if (entity == null) return 0;
        long now = entity.field_70170_p.func_82737_E();
        long cooldownEnd = entity.getEntityData().func_74763_f(NBT_COOLDOWN);
        // Converts ticks left to whole seconds at 20 ticks per second, truncating, so 59 ticks
        // left reports 2s; a past end is clamped to 0.
        return Math.max(0, (int) ((cooldownEnd - now) / 20L));
    }

    private static void setCooldown(EntityLivingBase entity) {
        int cooldownTicks = SwiftReleaseConfig.afterimageCooldownTicks;
        // Stores an absolute world time: now 1000 plus 600 configured ticks stores 1600.
        long cooldownEnd = entity.field_70170_p.func_82737_E() + cooldownTicks;
        entity.getEntityData().func_74772_a(NBT_COOLDOWN, cooldownEnd);
    }

    private void createAfterimageClones(EntityLivingBase user, float power) {
        if (user == null) return;

        double radius = SwiftReleaseConfig.afterimageCloneSpreadRadius;
        int cloneCount = SwiftReleaseConfig.afterimageCloneCount;
        // Clones get 20 ticks (one second) more than the configured duration.
        int cloneDuration = SwiftReleaseConfig.afterimageCloneDuration + 20;

        for (int i = 0; i < cloneCount; i++) {
            // Spaces clones evenly on a circle: 4 clones at radius 2 sit at x/z offsets (+2,0),
            // (0,+2), (-2,0), (0,-2). A count of zero skips the loop, so this division never runs
            // with a zero divisor.
            double angle = (2.0 * Math.PI * i) / cloneCount;
            double x = user.field_70165_t + Math.cos(angle) * radius;
            double z = user.field_70161_v + Math.sin(angle) * radius;
            // Clones keep the user's exact height; no ground check is made.
            double y = user.field_70163_u;

            EntityAfterimageClone.EntityCustom clone;
            if (user instanceof EntityPlayer) {
                // Players go to the player constructor; any other caster uses the EntityLivingBase
                // one.
                clone = new EntityAfterimageClone.EntityCustom((EntityPlayer) user, cloneDuration);
            } else {
                clone = new EntityAfterimageClone.EntityCustom(user, cloneDuration);
            }
            clone.func_70107_b(x, y, z);
            user.field_70170_p.func_72838_d(clone);


        }
    }

    private boolean isShadowlessFlightActive(EntityLivingBase entity) {
        return ShadowlessFlightJutsu.isActive(entity);
    }

    public boolean isActivated(EntityLivingBase entity) {
        // True while the effect is present from any source, not only from this jutsu.
        return entity.func_70644_a(MobEffects.field_76441_p);
    }

    @Override
    public void deactivate(EntityLivingBase entity) {
        // Remove invisibility
        entity.func_184589_d(MobEffects.field_76441_p);

        // Remove all afterimage clones
        entity.field_70170_p.field_72996_f.stream()
                .filter(e -> e instanceof EntityAfterimageClone.EntityCustom)
                .filter(e -> ((EntityAfterimageClone.EntityCustom) e).getSummoner() == entity)
                .forEach(Entity::func_70106_y);
    }
}
