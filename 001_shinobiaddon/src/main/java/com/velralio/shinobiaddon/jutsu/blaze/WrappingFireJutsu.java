/*
 * Toggles a timed flame effect on the player's active Susanoo, tracking it through custom entity
 * NBT tags. createJutsu either switches an active wrapping off or checks for a live Susanoo and
 * chakra, then writes the active flag, remaining ticks and Susanoo entity id onto the player. It
 * also writes a flag and the duration onto the Susanoo. The static tickFlameWrapping counts the
 * duration down once per call, mirrors it to the Susanoo and spawns particles. It ends the effect
 * when the Susanoo is gone or time runs out. Both deactivation paths remove the same five tags and
 * send the same message.
 */
package com.velralio.shinobiaddon.jutsu.blaze;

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
import net.narutomod.item.ItemJutsu;

public class WrappingFireJutsu implements ItemJutsu.IJutsuCallback {
    /**
     * The three player tags move together: activation sets all of them and every deactivation
     * removes all of them.
     */
    private static final String FLAME_WRAPPING_ACTIVE_TAG = "flame_wrapping_active";
    private static final String FLAME_WRAPPING_DURATION_TAG = "flame_wrapping_duration";
    private static final String FLAME_WRAPPING_SUSANOO_ID_TAG = "flame_wrapping_susanoo_id";

    @Override
    public boolean createJutsu(ItemStack itemstack, EntityLivingBase entity, float power) {
        if (!(entity instanceof EntityPlayer)) return false;
        EntityPlayer player = (EntityPlayer) entity;
        NBTTagCompound nbtData = player.getEntityData();

        // A second cast while active acts as an off switch and succeeds without costing chakra.
        if (nbtData.getBoolean(FLAME_WRAPPING_ACTIVE_TAG)) {
            deactivateFlameWrapping(player);
            return true;
        }

        if (!SusanooAbilityInt.hasActiveSusanoo(player)) {
            player.sendStatusMessage(new TextComponentString(TextFormatting.RED + "Susanoo must be active to use Flame Wrapping Fire!"), true);
            return false;
        }

        // A Susanoo can be reported active yet still be null or dead here, so both are checked
        // before any chakra is taken.
        Entity susanooEntity = SusanooAbilityInt.getActiveSusanoo(player);
        if (susanooEntity == null || susanooEntity.isDead) {
            player.sendStatusMessage(new TextComponentString(TextFormatting.RED + "Susanoo is not available!"), true);
            return false;
        }

        double chakraCost = BlazeReleaseConfig.flameWrapping_chakraCost;
        // Chakra is only spent once every other condition has passed, so failed casts cost
        // nothing.
        if (!Chakra.pathway(player).consume(chakraCost)) { 
            player.sendStatusMessage(new TextComponentString(TextFormatting.RED + "Not enough chakra for Flame Wrapping Fire!"), true);
            return false;
        }

        activateFlameWrapping(player, susanooEntity);
        player.sendStatusMessage(new TextComponentString(TextFormatting.GOLD + "Flame Wrapping Fire activated!"), true);
        return true;
    }

    @Override
    public boolean isActivated(ItemStack stack) {
        // Delegates to the interface default; entity-based activity is reported by the overload
        // below.
        return ItemJutsu.IJutsuCallback.super.isActivated(stack);
    }

    public boolean isActivated(EntityLivingBase entity) {
        if (!(entity instanceof EntityPlayer)) return false;
        EntityPlayer player = (EntityPlayer) entity;
        return player.getEntityData().getBoolean(FLAME_WRAPPING_ACTIVE_TAG);
    }

    @Override
    public void deactivate(EntityLivingBase entity) {
        if (entity instanceof EntityPlayer) {
            // Clears the player and Susanoo tags before handing over to the interface default
            // deactivate.
            deactivateFlameWrapping((EntityPlayer) entity);
        }
        ItemJutsu.IJutsuCallback.super.deactivate(entity);
    }

    private void activateFlameWrapping(EntityPlayer player, Entity susanooEntity) {
        NBTTagCompound playerNBT = player.getEntityData();
        int duration = BlazeReleaseConfig.flameWrapping_durationTicks;
        
        playerNBT.setBoolean(FLAME_WRAPPING_ACTIVE_TAG, true);
        playerNBT.setInteger(FLAME_WRAPPING_DURATION_TAG, duration);
        // The Susanoo is found again later by this numeric id, so if the entity is unloaded or
        // replaced, lookups return null and the effect ends.
        playerNBT.setInteger(FLAME_WRAPPING_SUSANOO_ID_TAG, susanooEntity.getEntityId());
        
        NBTTagCompound susanooNBT = susanooEntity.getEntityData();
        // These two Susanoo tags copy the player state so that code holding only the Susanoo can
        // see the effect and its remaining time.
        susanooNBT.setBoolean("flame_wrapped", true);
        susanooNBT.setInteger("flame_wrapping_duration", duration);
    }

    private void deactivateFlameWrapping(EntityPlayer player) {
        NBTTagCompound playerNBT = player.getEntityData();
        int susanooId = playerNBT.getInteger(FLAME_WRAPPING_SUSANOO_ID_TAG);
        // The lookup happens before the tags are removed because the id comes from them; a missing
        // id tag reads as 0.
        Entity susanooEntity = player.world.getEntityByID(susanooId);
        
        playerNBT.removeTag(FLAME_WRAPPING_ACTIVE_TAG);
        playerNBT.removeTag(FLAME_WRAPPING_DURATION_TAG);
        playerNBT.removeTag(FLAME_WRAPPING_SUSANOO_ID_TAG);
        
        // The Susanoo tags are cleared only if the entity still exists, and the player tags are
        // removed regardless.
        if (susanooEntity != null && !susanooEntity.isDead) {
            NBTTagCompound susanooNBT = susanooEntity.getEntityData();
            susanooNBT.removeTag("flame_wrapped");
            susanooNBT.removeTag("flame_wrapping_duration");
        }
        
        player.sendStatusMessage(new TextComponentString(TextFormatting.GRAY + "Flame Wrapping Fire deactivated."), true);
    }

    /**
     * The count is decremented before the check, so a duration of 3 gives particles on two calls
     * (stored 2, then 1) and ends on the third.
     */
    public static void tickFlameWrapping(EntityPlayer player) {
        NBTTagCompound nbtData = player.getEntityData();
        
        if (!nbtData.getBoolean(FLAME_WRAPPING_ACTIVE_TAG)) return;
        
        // Losing the Susanoo ends the effect at once, even with time left.
        if (!SusanooAbilityInt.hasActiveSusanoo(player)) {
            deactivateFlameWrappingStatic(player);
            return;
        }
        
        int duration = nbtData.getInteger(FLAME_WRAPPING_DURATION_TAG);
        duration--;
        
        if (duration <= 0) {
            deactivateFlameWrappingStatic(player);
            return;
        }
        
        // The new count is stored only when the effect continues; on expiry all the tags are
        // removed instead.
        nbtData.setInteger(FLAME_WRAPPING_DURATION_TAG, duration);
        
        int susanooId = nbtData.getInteger(FLAME_WRAPPING_SUSANOO_ID_TAG);
        Entity susanooEntity = player.world.getEntityByID(susanooId);
        if (susanooEntity != null && !susanooEntity.isDead) {
            NBTTagCompound susanooNBT = susanooEntity.getEntityData();
            // Keeps the Susanoo's copy of the remaining time equal to the player's.
            susanooNBT.setInteger("flame_wrapping_duration", duration);
            
            spawnFlameParticles(player.world, susanooEntity);
        } else {
            deactivateFlameWrappingStatic(player);
        }
    }

    private static void spawnFlameParticles(World world, Entity susanooEntity) {
        // Particles are sent only from the server world, so calls on the client change the
        // counters but show nothing.
        if (world instanceof WorldServer) {
            WorldServer serverWorld = (WorldServer) world;
            double x = susanooEntity.posX;
            double y = susanooEntity.posY;
            double z = susanooEntity.posZ;
            double width = susanooEntity.width;
            double height = susanooEntity.height;
            
            // Offsets scale with the Susanoo's width and height, so the flame, witch and lava
            // layers fit entities of any size.
            serverWorld.spawnParticle(EnumParticleTypes.FLAME, x, y + height * 0.2, z, 20, width * 0.8, height * 0.3, width * 0.8, 0.05);
            serverWorld.spawnParticle(EnumParticleTypes.SPELL_WITCH, x, y + height * 0.5, z, 15, width * 0.6, height * 0.4, width * 0.6, 0.03);
            serverWorld.spawnParticle(EnumParticleTypes.LAVA, x, y + height * 0.1, z, 8, width * 0.5, height * 0.2, width * 0.5, 0.02);
        }
    }

    /**
     * Static counterpart of deactivateFlameWrapping, used by the tick path, which has no instance.
     */
    private static void deactivateFlameWrappingStatic(EntityPlayer player) {
        NBTTagCompound playerNBT = player.getEntityData();
        int susanooId = playerNBT.getInteger(FLAME_WRAPPING_SUSANOO_ID_TAG);
        Entity susanooEntity = player.world.getEntityByID(susanooId);
        
        playerNBT.removeTag(FLAME_WRAPPING_ACTIVE_TAG);
        playerNBT.removeTag(FLAME_WRAPPING_DURATION_TAG);
        playerNBT.removeTag(FLAME_WRAPPING_SUSANOO_ID_TAG);
        
        if (susanooEntity != null && !susanooEntity.isDead) {
            NBTTagCompound susanooNBT = susanooEntity.getEntityData();
            susanooNBT.removeTag("flame_wrapped");
            susanooNBT.removeTag("flame_wrapping_duration");
        }
        
        player.sendStatusMessage(new TextComponentString(TextFormatting.GRAY + "Flame Wrapping Fire deactivated."), true);
    }

    public static boolean isFlameWrappingActive(EntityPlayer player) {
        // A missing tag reads as false, so players who never cast this jutsu report inactive.
        return player.getEntityData().getBoolean(FLAME_WRAPPING_ACTIVE_TAG);
    }

    public float getBasePower() { return BlazeReleaseConfig.flameWrapping_basePower; }
    public float getPowerupDelay() { return BlazeReleaseConfig.flameWrapping_powerupDelay; }
    public float getMaxPower() { return BlazeReleaseConfig.flameWrapping_maxPower; }
}
