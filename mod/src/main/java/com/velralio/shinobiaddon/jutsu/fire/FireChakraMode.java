/*
 * Toggles a fire chakra mode entity tied to the jutsu item. The first cast spawns the mode entity
 * and records its id in the stack's tag, and a cast while that entity still exists removes both.
 * Turning on is refused while lightning chakra mode is active on a held item, or while a black
 * lightning mode entity overlaps the caster. getData resolves the stored id back to the live
 * entity on the server, and deactivate, getJutsuEntity and the entity-based isActivated all rely
 * on it.
 */
package com.velralio.shinobiaddon.jutsu.fire;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.config.FireJutsuConfig;
import com.velralio.shinobiaddon.entity.blacklightning.EntityBlackLightningChakraMode;
import com.velralio.shinobiaddon.entity.fire.EntityFireChakraMode;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.narutomod.item.ItemJutsu;
import net.narutomod.item.ItemRaiton;

public class FireChakraMode implements ShinobiJutsuCallback {
    /**
     * Tag key holding the id of the spawned mode entity; the stack-based isActivated reports
     * whether this key is present.
     */
    private static final String ID_KEY = "FireChakraModeIdKey";

    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        if (!stack.func_77942_o()) {
            stack.func_77982_d(new NBTTagCompound());
        }

        // A missing key reads as 0; the instanceof check below keeps any other entity that happens
        // to carry that id from being taken for this mode.
        int entityId = stack.func_77978_p().func_74762_e(ID_KEY);
        Entity jutsuEntity = entity.field_70170_p.func_73045_a(entityId);
        // A cast while the mode entity is live works as the off switch and returns false, so
        // nothing new is started.
        if (jutsuEntity instanceof EntityFireChakraMode) {
            jutsuEntity.func_70106_y();
            stack.func_77978_p().func_82580_o(ID_KEY);
            if (entity instanceof EntityPlayer) {
                ((EntityPlayer) entity).func_146105_b(
                    new TextComponentString(TextFormatting.GOLD + "Fire Chakra Mode: Deactivated"), true);
            }
            return false;
        }

        // Both exclusivity checks run only after the off-switch branch, so an active fire mode can
        // always be turned off.
        if (isRegularLightningModeActive(entity, stack)) {
            if (entity instanceof EntityPlayer) {
                ((EntityPlayer) entity).func_146105_b(
                    new TextComponentString(TextFormatting.RED + "Deactivate Lightning Chakra Mode first!"), true);
            }
            return false;
        }

        if (isBlackLightningModeActive(entity)) {
            if (entity instanceof EntityPlayer) {
                ((EntityPlayer) entity).func_146105_b(
                    new TextComponentString(TextFormatting.RED + "Deactivate Black Lightning Chakra Mode first!"), true);
            }
            return false;
        }

        // If the stored id pointed to a dead or missing entity, the new entity's id simply
        // overwrites the old key here.
        EntityFireChakraMode mode = new EntityFireChakraMode(entity, stack);
        entity.field_70170_p.func_72838_d(mode);
        stack.func_77978_p().func_74768_a(ID_KEY, mode.func_145782_y());

        if (entity instanceof EntityPlayer) {
            ((EntityPlayer) entity).func_146105_b(
                new TextComponentString(TextFormatting.GOLD + "Fire Chakra Mode: Activated!"), true);
        }
        return true;
    }

    @Override
    public boolean isActivated(ItemStack stack) {
        // Checks only that the key exists, not that the entity is alive, so a stale key reads as
        // active until deactivate clears it.
        return stack.func_77942_o() && stack.func_77978_p().func_74764_b(ID_KEY);
    }

    public boolean isActivated(EntityLivingBase entity) {
        return getData(entity) != null;
    }

    @Override
    public void deactivate(EntityLivingBase entity) {
        ItemJutsu.IJutsuCallback.JutsuData data = getData(entity);
        if (data != null) {
            if (!data.entity.field_70128_L) data.entity.func_70106_y();
            data.stack.func_77978_p().func_82580_o(ID_KEY);
        } else if (!entity.field_70170_p.field_72995_K) {
            for (ItemStack stack : entity.func_184214_aD()) {
                if (stack.func_77942_o() && stack.func_77978_p().func_74764_b(ID_KEY)) {
                    stack.func_77978_p().func_82580_o(ID_KEY);
                    break;
                }
            }
        }
    }

    @Override
    @Nullable
    public Entity getJutsuEntity(EntityLivingBase entity) {
        ItemJutsu.IJutsuCallback.JutsuData data = getData(entity);
        return data != null ? data.entity : null;
    }

    @Nullable
    public ItemJutsu.IJutsuCallback.JutsuData getData(EntityLivingBase entity) {
        // Only the server resolves the id, so the client always gets null. The search stops at the
        // first held stack with the key, so if that id no longer points to a mode entity the
        // result is null even when another held stack carries the key.
        if (!entity.field_70170_p.field_72995_K) {
            for (ItemStack stack : entity.func_184214_aD()) {
                if (stack.func_77942_o() && stack.func_77978_p().func_74764_b(ID_KEY)) {
                    int id = stack.func_77978_p().func_74762_e(ID_KEY);
                    Entity jutsuEntity = entity.field_70170_p.func_73045_a(id);
                    return jutsuEntity instanceof EntityFireChakraMode ? new ItemJutsu.IJutsuCallback.JutsuData(jutsuEntity, stack) : null;
                }
            }
        }
        return null;
    }

    private boolean isRegularLightningModeActive(EntityLivingBase entity, ItemStack currentStack) {
        ItemStack mainHand = entity.func_184614_ca();
        ItemStack offHand = entity.func_184592_cb();

        // Lightning chakra mode is detected through the other mod's item and its own isActivated
        // on either hand, so it counts only while that item is held.
        if (mainHand.func_77973_b() == ItemRaiton.block && ItemRaiton.CHAKRAMODE.jutsu.isActivated(mainHand)) {
            return true;
        }
        if (offHand.func_77973_b() == ItemRaiton.block && ItemRaiton.CHAKRAMODE.jutsu.isActivated(offHand)) {
            return true;
        }
        return false;
    }

    private boolean isBlackLightningModeActive(EntityLivingBase entity) {
        // Check for an active black lightning chakra mode entity overlapping this entity
        for (Entity e : entity.field_70170_p.func_72839_b(entity,
                entity.func_174813_aQ().func_186662_g(0.1))) {
            // The caster's box, grown by 0.1 blocks on every side, catches a mode entity sitting
            // on or around the caster; the caster itself is excluded from the search.
            if (e instanceof EntityBlackLightningChakraMode) {
                return true;
            }
        }
        return false;
    }

    public float getBasePower() { return FireJutsuConfig.fireChakraMode_basePower; }
    @Override
    public float getPowerupDelay() { return FireJutsuConfig.fireChakraMode_powerupDelay; }
    @Override
    public float getMaxPower() { return FireJutsuConfig.fireChakraMode_maxPower; }
}
