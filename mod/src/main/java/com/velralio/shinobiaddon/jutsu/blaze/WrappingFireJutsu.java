/*
 * Keeps a toggled flame effect on a player's Susanoo, with all state held as tags in the player's
 * and the Susanoo's entity data. createJutsu turns it off when the active tag is set. Otherwise it
 * checks the Susanoo, takes chakra, and activateFlameWrapping writes the active flag, the duration
 * and the Susanoo entity id. The static tickFlameWrapping counts the duration down by one per
 * call, copies it onto the Susanoo and spawns particles, ending the effect when time runs out or
 * the Susanoo is gone. Ending uses a pair of identical clear routines that both remove the same
 * five tags.
 */
package com.velralio.shinobiaddon.jutsu.blaze;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.config.BlazeReleaseConfig;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.SusanooAbilityInt;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.Chakra;

public class WrappingFireJutsu implements ShinobiJutsuCallback {

    /**
     * These three keys go on the player. The Susanoo carries its own literal keys, "flame_wrapped"
     * and "flame_wrapping_duration", which are written and cleared in this class.
     */
    private static final String FLAME_WRAPPING_ACTIVE_TAG = "flame_wrapping_active";
    private static final String FLAME_WRAPPING_DURATION_TAG = "flame_wrapping_duration";
    private static final String FLAME_WRAPPING_SUSANOO_ID_TAG = "flame_wrapping_susanoo_id";

    @Override
    public boolean createJutsu(ItemStack itemStack, EntityLivingBase entityLivingBase, float power) {
        // Non-players are rejected before any tag is read, so only players can hold this state.
        if (!(entityLivingBase instanceof EntityPlayer)) {
            return false;
        }

        EntityPlayer player = (EntityPlayer) entityLivingBase;
        NBTTagCompound playerNBT = player.getEntityData();

        // Check if already active — second press deactivates
        if (playerNBT.func_74767_n(FLAME_WRAPPING_ACTIVE_TAG)) {
            deactivateFlameWrapping(player);
            return true;
        }

        // Check if player has Susanoo active
        if (!SusanooAbilityInt.hasActiveSusanoo(player)) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "Susanoo must be active to use Flame Wrapping Fire!"), true);
            return false;
        }

        // Get active Susanoo entity
        Entity susanooEntity = SusanooAbilityInt.getActiveSusanoo(player);
        if (susanooEntity == null || susanooEntity.field_70128_L) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "Susanoo is not available!"), true);
            return false;
        }

        // Per-activation chakra cost (live)
        double chakraCost = BlazeReleaseConfig.flameWrapping_chakraCost;
        // Chakra is taken only after every Susanoo check has passed.
        if (!Chakra.pathway(player).consume(chakraCost)) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "Not enough chakra for Flame Wrapping Fire!"), true);
            return false;
        }

        // Activate the flame wrapping effect with live duration
        activateFlameWrapping(player, susanooEntity);

        player.func_146105_b(new TextComponentString(TextFormatting.GOLD + "Flame Wrapping Fire activated!"), true);

        return true;
    }

    @Override
    public boolean isActivated(ItemStack stack) {
        // This defers to the interface default and does not read the player tag that the entity
        // overload uses.
        return ShinobiJutsuCallback.super.isActivated(stack);
    }

    public boolean isActivated(EntityLivingBase entity) {
        if (!(entity instanceof EntityPlayer)) {
            return false;
        }

        EntityPlayer player = (EntityPlayer) entity;
        NBTTagCompound playerNBT = player.getEntityData();
        return playerNBT.func_74767_n(FLAME_WRAPPING_ACTIVE_TAG);
    }

    @Override
    public void deactivate(EntityLivingBase entity) {
        if (entity instanceof EntityPlayer) {
            deactivateFlameWrapping((EntityPlayer) entity);
        }
        ShinobiJutsuCallback.super.deactivate(entity);
    }

    private void activateFlameWrapping(EntityPlayer player, Entity susanooEntity) {
        NBTTagCompound playerNBT = player.getEntityData();

        // Read duration from live config each activation
        int duration = BlazeReleaseConfig.flameWrapping_durationTicks;

        // Set player NBT
        playerNBT.func_74757_a(FLAME_WRAPPING_ACTIVE_TAG, true);
        playerNBT.func_74768_a(FLAME_WRAPPING_DURATION_TAG, duration);
        // The numeric entity id is how later calls look the Susanoo up again. If that id no longer
        // resolves, the tick ends the effect.
        playerNBT.func_74768_a(FLAME_WRAPPING_SUSANOO_ID_TAG, susanooEntity.func_145782_y());

        // Set Susanoo NBT
        NBTTagCompound susanooNBT = susanooEntity.getEntityData();
        susanooNBT.func_74757_a("flame_wrapped", true);
        susanooNBT.func_74768_a("flame_wrapping_duration", duration);
    }

    private void deactivateFlameWrapping(EntityPlayer player) {
        NBTTagCompound playerNBT = player.getEntityData();

        // Get Susanoo entity if possible
        int susanooId = playerNBT.func_74762_e(FLAME_WRAPPING_SUSANOO_ID_TAG);
        Entity susanooEntity = player.field_70170_p.func_73045_a(susanooId);

        // Clear player NBT
        playerNBT.func_82580_o(FLAME_WRAPPING_ACTIVE_TAG);
        playerNBT.func_82580_o(FLAME_WRAPPING_DURATION_TAG);
        playerNBT.func_82580_o(FLAME_WRAPPING_SUSANOO_ID_TAG);

        // Clear Susanoo NBT
        if (susanooEntity != null && !susanooEntity.field_70128_L) {
            NBTTagCompound susanooNBT = susanooEntity.getEntityData();
            susanooNBT.func_82580_o("flame_wrapped");
            susanooNBT.func_82580_o("flame_wrapping_duration");
        }

        player.func_146105_b(new TextComponentString(TextFormatting.GRAY + "Flame Wrapping Fire deactivated."), true);
    }

    /**
     * Each call takes one off the stored duration. With a duration of 3, the first call stores 2,
     * the second stores 1 and the third reaches 0 and ends the effect. So the effect runs for
     * duration - 1 calls that keep it alive.
     */
    public static void tickFlameWrapping(EntityPlayer player) {
        NBTTagCompound playerNBT = player.getEntityData();

        if (!playerNBT.func_74767_n(FLAME_WRAPPING_ACTIVE_TAG)) {
            return;
        }

        // Check if Susanoo is still active
        if (!SusanooAbilityInt.hasActiveSusanoo(player)) {
            // Losing the Susanoo ends the effect before any time is counted down.
            deactivateFlameWrappingStatic(player);
            return;
        }

        // Update duration
        int duration = playerNBT.func_74762_e(FLAME_WRAPPING_DURATION_TAG);
        duration--;

        if (duration <= 0) {
            deactivateFlameWrappingStatic(player);
            return;
        }

        // The new count is saved only when it is still positive. Otherwise the clear routine above
        // removes the key.
        playerNBT.func_74768_a(FLAME_WRAPPING_DURATION_TAG, duration);

        // Update Susanoo NBT
        int susanooId = playerNBT.func_74762_e(FLAME_WRAPPING_SUSANOO_ID_TAG);
        // The lookup uses the stored id, not the currently active Susanoo, so it tracks the entity
        // that was wrapped at activation.
        Entity susanooEntity = player.field_70170_p.func_73045_a(susanooId);

        if (susanooEntity != null && !susanooEntity.field_70128_L) {
            NBTTagCompound susanooNBT = susanooEntity.getEntityData();
            susanooNBT.func_74768_a("flame_wrapping_duration", duration);

            // Spawn flame particles around Susanoo
            spawnFlameParticles(player.field_70170_p, susanooEntity);
        } else {
            // If the stored id no longer points to a live entity, everything is cleared, even if
            // time remains.
            deactivateFlameWrappingStatic(player);
        }
    }

    private static void spawnFlameParticles(World world, Entity susanooEntity) {
        // Particles are sent only when the player's world is a WorldServer. In any other world the
        // tick still counts down but shows nothing.
        if (world instanceof WorldServer) {
            WorldServer serverWorld = (WorldServer) world;

            // All three particle bursts are scaled to the Susanoo's width and height, so a larger
            // body gets a wider spread.
            double x = susanooEntity.field_70165_t;
            double y = susanooEntity.field_70163_u;
            double z = susanooEntity.field_70161_v;
            double width = susanooEntity.field_70130_N;
            double height = susanooEntity.field_70131_O;

            // Spawn flame particles around Susanoo
            serverWorld.func_175739_a(EnumParticleTypes.FLAME,
                x, y + height * 0.2, z,
                20, width * 0.8, height * 0.3, width * 0.8,
                0.05, new int[0]);

            // Spawn some witch spell particles for extra effect
            serverWorld.func_175739_a(EnumParticleTypes.SPELL_WITCH,
                x, y + height * 0.5, z,
                15, width * 0.6, height * 0.4, width * 0.6,
                0.03, new int[0]);

            // Spawn some lava particles for intensity
            serverWorld.func_175739_a(EnumParticleTypes.LAVA,
                x, y + height * 0.1, z,
                8, width * 0.5, height * 0.2, width * 0.5,
                0.02, new int[0]);
        }
    }

    /**
     * This body matches deactivateFlameWrapping line for line, so a change to either clear routine
     * needs the same change in the other.
     */
    private static void deactivateFlameWrappingStatic(EntityPlayer player) {
        NBTTagCompound playerNBT = player.getEntityData();

        // Get Susanoo entity if possible
        int susanooId = playerNBT.func_74762_e(FLAME_WRAPPING_SUSANOO_ID_TAG);
        Entity susanooEntity = player.field_70170_p.func_73045_a(susanooId);

        // Clear player NBT
        playerNBT.func_82580_o(FLAME_WRAPPING_ACTIVE_TAG);
        playerNBT.func_82580_o(FLAME_WRAPPING_DURATION_TAG);
        playerNBT.func_82580_o(FLAME_WRAPPING_SUSANOO_ID_TAG);

        // Clear Susanoo NBT
        if (susanooEntity != null && !susanooEntity.field_70128_L) {
            NBTTagCompound susanooNBT = susanooEntity.getEntityData();
            susanooNBT.func_82580_o("flame_wrapped");
            susanooNBT.func_82580_o("flame_wrapping_duration");
        }

        player.func_146105_b(new TextComponentString(TextFormatting.GRAY + "Flame Wrapping Fire deactivated."), true);
    }

    /**
     * This reads the same tag as the entity overload of isActivated, but it takes a player and has
     * no type check.
     */
    public static boolean isFlameWrappingActive(EntityPlayer player) {
        NBTTagCompound playerNBT = player.getEntityData();
        return playerNBT.func_74767_n(FLAME_WRAPPING_ACTIVE_TAG);
    }

    public float getBasePower() {
        return BlazeReleaseConfig.flameWrapping_basePower;
    }

    @Override
    public float getPowerupDelay() {
        return BlazeReleaseConfig.flameWrapping_powerupDelay;
    }

    @Override
    public float getMaxPower() {
        return BlazeReleaseConfig.flameWrapping_maxPower;
    }

}
