/*
 * Toggles a single chakra-mode entity for its user and tracks it by storing that entity's ID in
 * the casting item's NBT. A cast while a mode entity is active removes it and clears the key.
 * Otherwise the cast is refused if regular lightning chakra mode, steel armor or fire chakra mode
 * is found, and each refusal tells a player which one to end first. getData is the lookup the
 * other methods share: on the server it finds the first held stack with the key and resolves the
 * stored ID to a live entity of the right type.
 */
package com.velralio.shinobiaddon.jutsu.blacklightning;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.config.BlackLightningConfig;
import com.velralio.shinobiaddon.entity.blacklightning.EntityBlackLightningChakraMode;
import com.velralio.shinobiaddon.entity.fire.EntityFireChakraMode;
import com.velralio.shinobiaddon.entity.steel.EntitySteelImperviousArmor;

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

// Black Lightning chakra mode — spawns entity and stores its ID on the item.
public class BlackLightningChakraModeJutsu implements ShinobiJutsuCallback {
    /**
     * Holds an int entity ID; the key being present on a stack is all that the stack version of
     * isActivated checks.
     */
    private static final String ID_KEY = "BlackLightningChakraModeIdKey";

    /**
     * Returns true only when a new mode entity was spawned; turning the mode off and every blocked
     * case return false. An active mode is checked first, so turning it off is never stopped by
     * the checks for the other modes.
     */
    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        // The tag is created up front because both the turn-off and turn-on branches below write
        // to it.
        if (!stack.func_77942_o()) stack.func_77982_d(new NBTTagCompound());

        EntityBlackLightningChakraMode active = EntityBlackLightningChakraMode.getActive(entity);
        if (active != null) {
            active.func_70106_y();
            // Only the casting stack's key is cleared here; the active entity was found through
            // the user, not through this stack.
            stack.func_77978_p().func_82580_o(ID_KEY);
            if (entity instanceof EntityPlayer) {
                ((EntityPlayer) entity).func_146105_b(
                        new TextComponentString(TextFormatting.DARK_PURPLE + "Black Lightning: Deactivated"), true);
            }
            return false;
        }

        if (isRegularLightningModeActive(entity, stack)) {
            if (entity instanceof EntityPlayer) {
                ((EntityPlayer) entity).func_146105_b(
                        new TextComponentString(TextFormatting.RED + "Deactivate Lightning Chakra Mode first!"), true);
            }
            return false;
        }

        if (isSteelArmorActive(entity)) {
            if (entity instanceof EntityPlayer) {
                ((EntityPlayer) entity).func_146105_b(
                        new TextComponentString(TextFormatting.RED + "Deactivate Steel Impervious Armor first!"), true);
            }
            return false;
        }

        if (isFireChakraModeActive(entity)) {
            if (entity instanceof EntityPlayer) {
                ((EntityPlayer) entity).func_146105_b(
                        new TextComponentString(TextFormatting.RED + "Deactivate Fire Chakra Mode first!"), true);
            }
            return false;
        }

        EntityBlackLightningChakraMode entityChakraMode = new EntityBlackLightningChakraMode(entity, stack);
        entity.field_70170_p.func_72838_d(entityChakraMode);
        // Storing the ID is what lets getData, getJutsuEntity and deactivate find this entity
        // later.
        stack.func_77978_p().func_74768_a(ID_KEY, entityChakraMode.func_145782_y());
        if (entity instanceof EntityPlayer) {
            ((EntityPlayer) entity).func_146105_b(
                    new TextComponentString(TextFormatting.DARK_PURPLE + "Black Lightning: Activated!"), true);
        }
        return true;
    }

    @Override
    public boolean isActivated(ItemStack stack) {
        // Reads only the stack's key, not the world, so it can report active after the entity has
        // died.
        return stack.func_77942_o() && stack.func_77978_p().func_74764_b(ID_KEY);
    }

    public boolean isActivated(EntityLivingBase entity) {
        // Unlike the stack version, this needs the stored ID to resolve to a live mode entity, and
        // it is always false on the client because getData returns null there.
        return getData(entity) != null;
    }

    @Override
    public void deactivate(EntityLivingBase entity) {
        ItemJutsu.IJutsuCallback.JutsuData data = getData(entity);
        if (data != null) {
            // The entity is killed only if it is not already dead, then the key is cleared from
            // the stack getData found it through.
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
        if (!entity.field_70170_p.field_72995_K) {
            // Stops at the first held stack with the key: if that stack's ID no longer resolves to
            // a mode entity, null is returned and later stacks are not checked.
            for (ItemStack stack : entity.func_184214_aD()) {
                if (stack.func_77942_o() && stack.func_77978_p().func_74764_b(ID_KEY)) {
                    int id = stack.func_77978_p().func_74762_e(ID_KEY);
                    Entity jutsuEntity = entity.field_70170_p.func_73045_a(id);
                    return jutsuEntity instanceof EntityBlackLightningChakraMode
                            ? new ItemJutsu.IJutsuCallback.JutsuData(jutsuEntity, stack) : null;
                }
            }
        }
        return null;
    }

    /**
     * Checks both hands for the base mod's lightning item and asks that item's chakra-mode jutsu
     * whether it is active on the stack; currentStack is never read.
     */
    private boolean isRegularLightningModeActive(EntityLivingBase entity, ItemStack currentStack) {
        ItemStack mainHand = entity.func_184614_ca();
        ItemStack offHand = entity.func_184592_cb();

        if (mainHand.func_77973_b() == ItemRaiton.block && ItemRaiton.CHAKRAMODE.jutsu.isActivated(mainHand)) {
            return true;
        }
        if (offHand.func_77973_b() == ItemRaiton.block && ItemRaiton.CHAKRAMODE.jutsu.isActivated(offHand)) {
            return true;
        }
        return false;
    }

    /**
     * Unlike the steel check, this does not ask the fire mode for an active entity tied to the
     * user; any fire chakra mode entity touching the user's box grown by 0.1 counts, whether or
     * not it belongs to this user.
     */
    private boolean isFireChakraModeActive(EntityLivingBase entity) {
        // Check for any fire chakra mode entity overlapping this entity's bounding box
        for (Entity e : entity.field_70170_p.func_72839_b(entity,
                entity.func_174813_aQ().func_186662_g(0.1))) {
            if (e instanceof EntityFireChakraMode) {
                return true;
            }
        }
        return false;
    }
    private boolean isSteelArmorActive(EntityLivingBase entity) {
        return EntitySteelImperviousArmor.getActive(entity) != null;
    }

    /**
     * Power values are read from the config on each call rather than cached.
     */
    public float getBasePower()    { return BlackLightningConfig.blChakraMode_basePower;    }
    @Override
    public float getPowerupDelay() { return BlackLightningConfig.blChakraMode_powerupDelay; }
    @Override
    public float getMaxPower()     { return BlackLightningConfig.blChakraMode_maxPower;     }
}
