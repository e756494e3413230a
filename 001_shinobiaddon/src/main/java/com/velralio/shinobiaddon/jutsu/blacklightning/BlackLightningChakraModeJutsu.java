/*
 * Toggles Black Lightning chakra mode, which exists as a separate entity whose id is stored in the
 * jutsu item's tag. A cast either removes a running mode entity, or spawns a new one and records
 * its id when no conflicting mode is on. Each outcome is reported on a player caster's action bar.
 * getData finds the held stack carrying the stored id and resolves that id back to the mode
 * entity. The entity-based activation check, deactivate and getJutsuEntity all rely on getData.
 */
package com.velralio.shinobiaddon.jutsu.blacklightning;

import com.velralio.shinobiaddon.config.BlackLightningConfig;
import com.velralio.shinobiaddon.entity.blacklightning.EntityBlackLightningChakraMode;
import com.velralio.shinobiaddon.entity.fire.EntityFireChakraMode;
import com.velralio.shinobiaddon.entity.steel.EntitySteelImperviousArmor;

import java.util.Iterator;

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

public class BlackLightningChakraModeJutsu implements ItemJutsu.IJutsuCallback {

    /**
     * Tag key holding the mode entity's id; the stack-based isActivated reports only whether this
     * key is present.
     */
    private static final String ID_KEY = "BlackLightningChakraModeIdKey";

    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        if (!stack.func_77942_o()) {
            stack.func_77982_d(new NBTTagCompound());
        }

        // Toggle off if already active
        EntityBlackLightningChakraMode existing = EntityBlackLightningChakraMode.getActive(entity);
        // Turning off is checked before the conflict checks, so a running mode can be switched off
        // even while another mode is active.
        if (existing != null) {
            existing.func_70106_y();
            stack.func_77978_p().func_82580_o(ID_KEY);
            if (entity instanceof EntityPlayer)
                ((EntityPlayer) entity).func_146105_b(new TextComponentString(TextFormatting.DARK_PURPLE + "Black Lightning: Deactivated"), true);
            return false;
        }

        // Cannot activate if regular Lightning Chakra Mode is active
        if (isRegularLightningModeActive(entity, stack)) {
            if (entity instanceof EntityPlayer)
                ((EntityPlayer) entity).func_146105_b(new TextComponentString(TextFormatting.RED + "Deactivate Lightning Chakra Mode first!"), true);
            return false;
        }

        // Cannot activate if Steel Impervious Armor is active
        if (isSteelArmorActive(entity)) {
            if (entity instanceof EntityPlayer)
                ((EntityPlayer) entity).func_146105_b(new TextComponentString(TextFormatting.RED + "Deactivate Steel Impervious Armor first!"), true);
            return false;
        }

        // Cannot activate if Fire Chakra Mode is active
        if (isFireChakraModeActive(entity)) {
            if (entity instanceof EntityPlayer)
                ((EntityPlayer) entity).func_146105_b(new TextComponentString(TextFormatting.RED + "Deactivate Fire Chakra Mode first!"), true);
            return false;
        }

        EntityBlackLightningChakraMode mode = new EntityBlackLightningChakraMode(entity, stack);
        entity.field_70170_p.func_72838_d(mode);
        // The id is stored after the spawn, so the entity already has its id; getData and the
        // stack-based isActivated depend on this key.
        stack.func_77978_p().func_74768_a(ID_KEY, mode.func_145782_y());
        if (entity instanceof EntityPlayer)
            ((EntityPlayer) entity).func_146105_b(new TextComponentString(TextFormatting.DARK_PURPLE + "Black Lightning: Activated!"), true);
        return true;
    }

    @Override
    public boolean isActivated(ItemStack stack) {
        // Checks only that the key exists, not that the stored entity is still alive.
        return stack.func_77942_o() && stack.func_77978_p().func_74764_b(ID_KEY);
    }

    public boolean isActivated(EntityLivingBase entity) {
        return getData(entity) != null;
    }

    @Override
    public void deactivate(EntityLivingBase entity) {
        JutsuData data = getData(entity);
        if (data != null) {
            // An already dead entity is not killed again, but the key is still cleared, so a stale
            // id is removed either way.
            if (!data.entity.field_70128_L) {
                data.entity.func_70106_y();
            }
            // Clears the key on the stack where getData found it, which may be the off-hand stack
            // rather than the stack being cast.
            data.stack.func_77978_p().func_82580_o(ID_KEY);
        }
    }

    @Nullable
    public Entity getJutsuEntity(EntityLivingBase entity) {
        JutsuData data = getData(entity);
        return data != null ? data.entity : null;
    }

    @Nullable
    public JutsuData getData(EntityLivingBase entity) {
        // The lookup runs only when field_72995_K is false; in every other case the result is
        // null.
        if (!entity.field_70170_p.field_72995_K) {
            Iterator<ItemStack> iter = entity.func_184214_aD().iterator();
            while (iter.hasNext()) {
                ItemStack stack = iter.next();
                if (stack.func_77942_o() && stack.func_77978_p().func_74764_b(ID_KEY)) {
                    int id = stack.func_77978_p().func_74762_e(ID_KEY);
                    Entity entity1 = entity.field_70170_p.func_73045_a(id);
                    // Returns at the first held stack carrying the key, so a later stack is never
                    // checked; a stale id there gives null even if another stack refers to a live
                    // mode.
                    return entity1 instanceof EntityBlackLightningChakraMode
                            ? new JutsuData(entity1, stack)
                            : null;
                }
            }
        }
        return null;
    }

    private boolean isRegularLightningModeActive(EntityLivingBase entity, ItemStack currentStack) {
        ItemStack mainHand = entity.func_184614_ca();
        ItemStack offHand  = entity.func_184592_cb();

        // The regular mode counts only when a Raiton item in either hand reports its chakra mode
        // as active.
        if (mainHand.func_77973_b() == ItemRaiton.block &&
                ItemRaiton.CHAKRAMODE.jutsu.isActivated(mainHand)) return true;
        if (offHand.func_77973_b() == ItemRaiton.block &&
                ItemRaiton.CHAKRAMODE.jutsu.isActivated(offHand)) return true;

        return false;
    }

    private boolean isFireChakraModeActive(EntityLivingBase entity) {
        for (Entity e : entity.field_70170_p.func_72839_b(entity,
                entity.func_174813_aQ().func_186662_g(0.1))) {
            if (e instanceof EntityFireChakraMode) return true;
        }
        return false;
    }

    private boolean isSteelArmorActive(EntityLivingBase entity) {
        // Relies on the armor entity's own lookup for this user.
        return EntitySteelImperviousArmor.getActive(entity) != null;
    }

    public float getBasePower() { return BlackLightningConfig.blChakraMode_basePower; }
    public float getPowerupDelay() { return BlackLightningConfig.blChakraMode_powerupDelay; }
    public float getMaxPower() { return BlackLightningConfig.blChakraMode_maxPower; }
}
