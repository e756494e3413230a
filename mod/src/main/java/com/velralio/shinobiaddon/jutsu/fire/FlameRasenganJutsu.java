/*
 * Keeps one flame rasengan per jutsu stack. A cast at or above base power spawns the rasengan
 * entity and records its id and the cast power in the stack's tag. A cast is refused while a
 * rasengan with the recorded id still exists. The recorded power doubles as the activation flag,
 * and getData resolves the id back to the live entity on the server for deactivate and
 * getJutsuEntity.
 */
package com.velralio.shinobiaddon.jutsu.fire;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.config.FireJutsuConfig;
import com.velralio.shinobiaddon.entity.fire.EntityFlameRasengan;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.world.World;
import net.narutomod.item.ItemJutsu;

public class FlameRasenganJutsu implements ShinobiJutsuCallback {
    /**
     * Tag keys: the spawned entity's id, and the power it was cast with.
     */
    private static final String ID_KEY = "FlameRasenganEntityId";
    private static final String SIZE_KEY = "FlameRasenganSize";

    @Override
    public boolean canBeCopied() {
        return true;
    }

    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        if (!stack.func_77942_o()) {
            stack.func_77982_d(new NBTTagCompound());
        }

        // Check if Flame Rasengan already active
        int entityId = stack.func_77978_p().func_74762_e(ID_KEY);
        // A missing id reads as 0. Only an existing rasengan entity blocks a new cast, so once it
        // is gone the next cast replaces its id.
        Entity existing = entity.field_70170_p.func_73045_a(entityId);
        if (existing instanceof EntityFlameRasengan.EC) {
            return false;
        }

        // Below base power nothing is spawned, and the stored keys are left as they were.
        if (power >= this.getBasePower()) {
            EntityFlameRasengan.EC rasengan = createJutsuEntity(entity, power);
            stack.func_77978_p().func_74768_a(ID_KEY, rasengan.func_145782_y());
            stack.func_77978_p().func_74776_a(SIZE_KEY, power);
            return true;
        }

        return false;
    }

    /**
     * Static and independent of any stack: it plays the sound, spawns the entity and returns it,
     * leaving the caller to record the id, as createJutsu does.
     */
    public static EntityFlameRasengan.EC createJutsuEntity(EntityLivingBase entity, float power) {
        World world = entity.field_70170_p;

        // Try to play rasengan sound, ignore if not found
        SoundEvent sound = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:rasengan_start"));
        if (sound != null) {
            // A pitch of 0.8 plays the start sound lower than normal.
            world.func_184148_a(null, entity.field_70165_t, entity.field_70163_u, entity.field_70161_v,
                    sound, SoundCategory.NEUTRAL, 1.0F, 0.8F);
        }

        EntityFlameRasengan.EC rasengan = new EntityFlameRasengan.EC(entity, power);
        world.func_72838_d(rasengan);
        return rasengan;
    }

    @Override
    public boolean isActivated(ItemStack stack) {
        // Any recorded power above zero counts as active; with no tag or no size key the float
        // reads as 0, so such stacks are inactive.
        return getPower(stack) > 0.0F;
    }

    public boolean isActivated(EntityLivingBase entity) {
        return getData(entity) != null;
    }

    @Override
    public void deactivate(EntityLivingBase entity) {
        ItemJutsu.IJutsuCallback.JutsuData data = this.getData(entity);
        if (data != null) {
            if (!data.entity.field_70128_L) {
                data.entity.func_70106_y();
            }
            data.stack.func_77978_p().func_82580_o(ID_KEY);
            data.stack.func_77978_p().func_82580_o(SIZE_KEY);
        } else if (!entity.field_70170_p.field_72995_K) {
            for (ItemStack stack : entity.func_184214_aD()) {
                if (stack.func_77942_o() && stack.func_77978_p().func_74764_b(ID_KEY)) {
                    stack.func_77978_p().func_82580_o(ID_KEY);
                    stack.func_77978_p().func_82580_o(SIZE_KEY);
                    break;
                }
            }
        }
    }

    public float getPower(ItemStack stack) {
        return stack.func_77942_o() ? stack.func_77978_p().func_74760_g(SIZE_KEY) : 0.0F;
    }

    public float getBasePower() {
        return FireJutsuConfig.flameRasengan_basePower;
    }

    @Override
    public float getPowerupDelay() {
        return FireJutsuConfig.flameRasengan_powerupDelay;
    }

    @Override
    public float getMaxPower() {
        return FireJutsuConfig.flameRasengan_maxPower;
    }

    @Override
    @Nullable
    public Entity getJutsuEntity(EntityLivingBase entity) {
        ItemJutsu.IJutsuCallback.JutsuData data = this.getData(entity);
        return data != null ? data.entity : null;
    }

    @Nullable
    public ItemJutsu.IJutsuCallback.JutsuData getData(EntityLivingBase entity) {
        // Runs on the server only. It stops at the first held stack carrying an id key and returns
        // null if that id no longer resolves to a rasengan.
        if (!entity.field_70170_p.field_72995_K) {
            for (ItemStack stack : entity.func_184214_aD()) {
                if (stack.func_77942_o() && stack.func_77978_p().func_74764_b(ID_KEY)) {
                    int entityId = stack.func_77978_p().func_74762_e(ID_KEY);
                    Entity jutsuEntity = entity.field_70170_p.func_73045_a(entityId);
                    return jutsuEntity instanceof EntityFlameRasengan.EC ? new ItemJutsu.IJutsuCallback.JutsuData(jutsuEntity, stack) : null;
                }
            }
        }
        return null;
    }
}
