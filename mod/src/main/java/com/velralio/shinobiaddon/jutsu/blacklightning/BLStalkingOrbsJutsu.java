/*
 * Manages a set of orb entities tied to one item stack. Each plain cast spawns one orb and records
 * its entity ID, and a sneaking cast tells every recorded orb to dive and empties the record. The
 * IDs are stored as an int array in the stack's NBT, so every path reads them with getOrbList,
 * edits a List and writes it back with saveOrbList. createJutsu first prunes IDs whose entity is
 * gone or is no longer an orb, so the cap counts only live orbs. deactivate kills every recorded
 * orb and drops the key entirely.
 */
package com.velralio.shinobiaddon.jutsu.blacklightning;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.config.BlackLightningConfig;
import com.velralio.shinobiaddon.entity.blacklightning.EntityBLStalkingOrb;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.world.World;
import net.narutomod.item.ItemJutsu;

/**
 * Black Lightning Stalking Orbs
 *
 * Each cast spawns another orb (up to maxOrbs).
 * Casting while sneaking sends all existing orbs diving.
 */
public class BLStalkingOrbsJutsu implements ShinobiJutsuCallback {

    // Compound key: stores an int[] of entity IDs under this NBT key on the stack
    private static final String ORB_LIST = "BL_OrbIDs";

    /**
     * Returns true only when a new orb was spawned; the dive branch and a full orb set both return
     * false. Example: with maxOrbs 3 and two live IDs stored, a plain cast spawns a third orb and
     * stores three IDs, and the next plain cast finds size 3 >= 3 and does nothing.
     */
    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase user, float power) {
        World world = user.field_70170_p;

        // The stack gets a tag first so the list helpers have a compound to read and write, and
        // edits made to it stay on the stack.
        if (!stack.func_77942_o()) stack.func_77982_d(new NBTTagCompound());
        NBTTagCompound tag = stack.func_77978_p();

        List<Integer> orbs = getOrbList(tag);
        // Purge IDs that no longer belong to EntityBLStalkingOrb instances
        cleanupOrbList(orbs, world);

        // Sneaking selects the dive path, which never spawns an orb and returns false even when
        // orbs were sent diving.
        if (user.func_70093_af()) {
            // Send all existing orbs diving
            if (!orbs.isEmpty()) {
                for (int id : orbs) {
                    Entity e = world.func_73045_a(id);
                    if (e instanceof EntityBLStalkingOrb) {
                        ((EntityBLStalkingOrb) e).startDive();
                    }
                }
                // Dived orbs are forgotten, so they stop counting toward the cap and the next cast
                // starts a fresh set.
                orbs.clear();
                saveOrbList(tag, orbs);
            }
            return false;
        }

        // A cap of zero or less blocks every spawn, because the list size is never negative.
        int maxOrbs = BlackLightningConfig.blStalkingOrbs_maxOrbs;
        if (orbs.size() >= maxOrbs) return false;

        EntityBLStalkingOrb orb = new EntityBLStalkingOrb(world, user);
        world.func_72838_d(orb);
        // The stored entity ID is the only link later casts have to this orb; without it the orb
        // could not be dived or removed.
        orbs.add(orb.func_145782_y());
        saveOrbList(tag, orbs);

        // The sound is looked up in the registry by name, and if nothing is registered under it
        // the lookup gives null and the cast stays silent.
        SoundEvent sfx = SoundEvent.field_187505_a.func_82594_a(
                new ResourceLocation("narutomod:lightning"));
        if (sfx != null) {
            world.func_184148_a(null, user.field_70165_t, user.field_70163_u, user.field_70161_v,
                    sfx, SoundCategory.PLAYERS, 1.0F, 0.9F);
        }

        return true;
    }

    @Override
    public boolean isActivated(ItemStack stack) {
        if (!stack.func_77942_o()) return false;
        // Counts stored IDs without checking the world, so orbs that have since died still report
        // active until a cast prunes them.
        return !getOrbList(stack.func_77978_p()).isEmpty();
    }

    /**
     * Same test as the stack version, but it reads only the main-hand item, so IDs recorded on an
     * off-hand stack are not seen.
     */
    public boolean isActivated(EntityLivingBase user) {
        ItemStack hand = user.func_184614_ca();
        if (hand.func_190926_b() || !hand.func_77942_o()) return false;
        return !getOrbList(hand.func_77978_p()).isEmpty();
    }

    @Override
    public void deactivate(EntityLivingBase user) {
        ItemStack hand = user.func_184614_ca();
        if (hand.func_190926_b() || !hand.func_77942_o()) return;
        List<Integer> orbs = getOrbList(hand.func_77978_p());
        World world = user.field_70170_p;
        for (int id : orbs) {
            Entity e = world.func_73045_a(id);
            if (e instanceof EntityBLStalkingOrb) e.func_70106_y();
        }
        // The whole key is removed rather than an empty array written, which leaves the tag as if
        // no orb had been cast.
        hand.func_77978_p().func_82580_o(ORB_LIST);
    }

    public ItemJutsu.IJutsuCallback.JutsuData getData(EntityLivingBase user) {
        return null;
    }

    public float getBasePower()              { return BlackLightningConfig.blStalkingOrbs_basePower;    }
    @Override public float getPowerupDelay() { return BlackLightningConfig.blStalkingOrbs_powerupDelay; }
    @Override public float getMaxPower()     { return BlackLightningConfig.blStalkingOrbs_maxPower;     }

    // -------------------------------------------------------------------------

    private List<Integer> getOrbList(NBTTagCompound tag) {
        // Builds a new list on each call, so changes only persist once passed to saveOrbList; an
        // absent key yields an empty list.
        List<Integer> list = new ArrayList<>();
        if (!tag.func_74764_b(ORB_LIST)) return list;
        int[] arr = tag.func_74759_k(ORB_LIST);
        for (int id : arr) list.add(id);
        return list;
    }

    /**
     * Overwrites the stored array with the list in order; an empty list stores an empty array,
     * which isActivated treats as inactive.
     */
    private void saveOrbList(NBTTagCompound tag, List<Integer> list) {
        int[] arr = new int[list.size()];
        for (int i = 0; i < list.size(); i++) arr[i] = list.get(i);
        tag.func_74783_a(ORB_LIST, arr);
    }

    /** Removes IDs for entities that are missing or not EntityBLStalkingOrb instances. */
    private void cleanupOrbList(List<Integer> list, World world) {
        // Also drops IDs that now resolve to some other kind of entity, since an ID lookup returns
        // whatever entity currently holds that ID.
        list.removeIf(id -> {
            Entity e = world.func_73045_a(id);
            return !(e instanceof EntityBLStalkingOrb);
        });
    }
}
