package com.velralio.shinobiaddon.jutsu;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;

/**
 * Test jutsu that only sends a chat message to the player using it.
 */
public class ExampleJutsu implements ShinobiJutsuCallback {
    /**
     * Base power of this jutsu.
     * @return A power value, simply returning 1 will suffice for most jutsu.
     */
    public float getBasePower(){
        return 1.0F;
    }

    /**
     * Delay before the jutsu starts powering up.
     * @return A float
     */
    @Override
    public float getPowerupDelay(){
        return 0.0F;
    }

    /**
     * Maximum "charged" power for this jutsu.
     * @return A float
     */
    @Override
    public float getMaxPower(){
        return 1.0F;
    }

    /**
     * Function called to initialize the jutsu.
     * @param itemstack ItemStack of jutsu
     * @param entity Living entity using the jutsu
     * @param power Power the jutsu was used with
     * @return returns true if the jutsu was used, false otherwise.
     */
    @Override
    public boolean createJutsu(ItemStack itemstack, EntityLivingBase entity, float power) {
        // Runs the side check before the player check, so client calls return false for any
        // entity.
        if(entity.field_70170_p.field_72995_K){
            return false; // Jutsu logic shouldn't be called client side.
        }

        if(!(entity instanceof EntityPlayer)){
            return false; // The entity must be a player
        }

        EntityPlayer player = (EntityPlayer)entity;

        // The raw power float is appended to the message so the value passed in can be checked in
        // chat.
        player.func_145747_a(new TextComponentString(TextFormatting.GOLD+"[TEST JUTSU] "+TextFormatting.WHITE+"This is a text test jutsu. Meaning its probably not implemented yet..."+
                TextFormatting.GREEN+power));

        // True tells the caller the jutsu was used, per the contract above.
        return true;
    }
}
