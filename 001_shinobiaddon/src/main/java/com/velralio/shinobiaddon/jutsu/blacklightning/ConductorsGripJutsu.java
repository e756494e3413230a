/*
 * Casts or releases Conductor's Grip on the server and keeps the live grip's entity id in the
 * jutsu item's tag. Each cast first resolves that id. A living grip is force-released and its id
 * cleared. Otherwise a new grip is spawned with the cast power, its id stored, and a sound and an
 * action-bar message are played.
 */
package com.velralio.shinobiaddon.jutsu.blacklightning;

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
import net.narutomod.item.ItemJutsu;

/**
 * Conductor's Grip — Black Lightning jutsu.
 * Spawns the grip entity with the cast power.
 * Right-click again while the grip is alive to release it early.
 */
public class ConductorsGripJutsu implements ItemJutsu.IJutsuCallback {

    private static final String GRIP_ENTITY_ID = "ConductorsGripEntityId";

    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase user, float power) {
        World world = user.field_70170_p;
        // Client-side calls return false before touching the tag, so the id is only ever written
        // on the server.
        if (world.field_72995_K) return false;

        if (!stack.func_77942_o()) stack.func_77982_d(new NBTTagCompound());
        NBTTagCompound nbt = stack.func_77978_p();

        // Toggle off: release existing grip early
        int gripId = nbt.func_74762_e(GRIP_ENTITY_ID);
        Entity existing = world.func_73045_a(gripId);
        // Both checks are needed, because the id of a finished grip may resolve to nothing or to a
        // dead entity.
        if (existing instanceof EntityConductorsGrip && existing.func_70089_S()) {
            ((EntityConductorsGrip) existing).forceRelease();
            nbt.func_82580_o(GRIP_ENTITY_ID);
            if (user instanceof EntityPlayer) {
                ((EntityPlayer) user).func_146105_b(
                    new TextComponentString(TextFormatting.GRAY + "Conductor's Grip released early."), true);
            }
            // Releasing returns false, so only a fresh launch counts as a successful cast.
            return false;
        }

        // Launch the grip
        EntityConductorsGrip grip = new EntityConductorsGrip(world, user, power);
        world.func_72838_d(grip);
        nbt.func_74768_a(GRIP_ENTITY_ID, grip.func_145782_y());

        SoundEvent thunder = SoundEvent.field_187505_a.func_82594_a(
            new ResourceLocation("narutomod:lightning"));
        // The sound is looked up by name and skipped if it is not registered, so a missing sound
        // does not stop the cast.
        if (thunder != null) {
            world.func_184148_a(null, user.field_70165_t, user.field_70163_u, user.field_70161_v,
                thunder, SoundCategory.PLAYERS, 1.5f, 0.6f);
        }

        if (user instanceof EntityPlayer) {
            ((EntityPlayer) user).func_146105_b(
                new TextComponentString(TextFormatting.DARK_PURPLE
                    + "" + TextFormatting.BOLD + "Conductor's Grip!"), true);
        }

        return true;
    }

    /**
     * Zero charge delay and a maximum power of 1.0 for the grip.
     */
    public float getPowerupDelay() { return 0f; }
    public float getMaxPower()     { return 1.0f; }
}
