/*
 * Casts or cancels a grip entity on the server and remembers the spawned grip's entity ID on the
 * casting stack, so a second cast can release it early. A cast that finds a live grip under the
 * stored ID calls its release method, clears the ID and returns false. Otherwise it spawns a new
 * grip with the cast power, stores its ID, plays a sound and shows a status line to players.
 */
package com.velralio.shinobiaddon.jutsu.blacklightning;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.entity.blacklightning.EntityConductorsGrip;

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

public class ConductorsGripJutsu implements ShinobiJutsuCallback {

    private static final String GRIP_ENTITY_ID = "ConductorsGripEntityId";

    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase user, float power) {

        World world = user.field_70170_p;
        // Client-side calls do nothing, so spawning, the NBT write and the sound all happen only
        // on the server.
        if (world.field_72995_K) return false;

        // nbt stays null for an empty stack, which skips both the toggle check and the ID write
        // while still spawning a grip.
        NBTTagCompound nbt = null;
        if (!stack.func_190926_b()) {
            if (!stack.func_77942_o()) stack.func_77982_d(new NBTTagCompound());
            nbt = stack.func_77978_p();

            // Toggle: if a grip entity is active for this stack, release it early
            Entity existing = world.func_73045_a(nbt.func_74762_e(GRIP_ENTITY_ID));
            // The alive check keeps a dead grip, or an ID now held by some other entity, from
            // turning this cast into a release; in that case the stale ID is overwritten below.
            if (existing instanceof EntityConductorsGrip && existing.func_70089_S()) {
                ((EntityConductorsGrip) existing).forceRelease();
                nbt.func_82580_o(GRIP_ENTITY_ID);
                if (user instanceof EntityPlayer) {
                    ((EntityPlayer) user).func_146105_b(
                            new TextComponentString(TextFormatting.GRAY + "Conductor's Grip released early."),
                            true);
                }
                return false;
            }
        }

        EntityConductorsGrip grip = new EntityConductorsGrip(world, user, power);
        world.func_72838_d(grip);
        if (nbt != null) nbt.func_74768_a(GRIP_ENTITY_ID, grip.func_145782_y());

        // Lightning sound on cast
        SoundEvent sound = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:lightning"));
        if (sound != null) {
            world.func_184148_a(null, user.field_70165_t, user.field_70163_u, user.field_70161_v,
                    sound, SoundCategory.PLAYERS, 1.5F, 0.6F);
        }

        if (user instanceof EntityPlayer) {
            ((EntityPlayer) user).func_146105_b(
                    new TextComponentString(
                            TextFormatting.DARK_PURPLE + "" + TextFormatting.BOLD + "Conductor's Grip!"),
                    true);
        }

        return true;
    }

    /**
     * The charge settings are fixed here rather than read from the config.
     */
    @Override public float getPowerupDelay() { return 0f; }
    @Override public float getMaxPower()     { return 1f;  }
}
