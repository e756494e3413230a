/*
 * Tracks a caster's stalking orbs as an int array of entity ids kept in the jutsu item's tag, and
 * spawns or commands orbs through that list. Each cast reloads the list and drops ids that no
 * longer resolve to an orb. It then either sends every remaining orb into a dive and empties the
 * list, or adds one more orb if the list is below the configured cap. Deactivation uses the same
 * tag key, read from the main-hand stack, to kill the listed orbs.
 */
package com.velralio.shinobiaddon.jutsu.blacklightning;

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
 * Spawns Stalking Orbs, up to the configured maximum.
 * Right-click to spawn an orb.
 * Sneak-right-click to command all active orbs to dive.
 */
public class BLStalkingOrbsJutsu implements ItemJutsu.IJutsuCallback {

    /**
     * Tag key for the int array of orb entity ids, shared by getOrbList, saveOrbList, isActivated
     * and deactivate.
     */
    private static final String ORB_LIST = "BL_OrbIDs";

    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase user, float power) {
        World world = user.field_70170_p;
        if (!stack.func_77942_o()) stack.func_77982_d(new NBTTagCompound());
        NBTTagCompound nbt = stack.func_77978_p();

        List<Integer> orbs = getOrbList(nbt);
        // Cleaning runs before either branch, so dead orbs get no dive call and do not count
        // toward the cap.
        cleanupOrbList(orbs, world);

        // Sneak-right-click: command all active orbs to dive
        if (user.func_70093_af()) {
            if (!orbs.isEmpty()) {
                for (int orbId : orbs) {
                    Entity e = world.func_73045_a(orbId);
                    if (e instanceof EntityBLStalkingOrb) {
                        ((EntityBLStalkingOrb) e).startDive();
                    }
                }
                // Diving orbs stop being tracked, so the next plain cast starts from an empty list
                // and a full new batch can be spawned.
                orbs.clear();
                saveOrbList(nbt, orbs);
            }
            // Commanding orbs never counts as a successful cast, even when orbs did dive.
            return false;
        }

        int maxOrbs = BlackLightningConfig.blStalkingOrbs_maxOrbs;
        // The cap uses the cleaned size: with a cap of 3, two live orbs and one dead id, the list
        // holds 2, so a third orb is spawned.
        if (orbs.size() >= maxOrbs) {
            return false;
        }

        EntityBLStalkingOrb orb = new EntityBLStalkingOrb(world, user);
        world.func_72838_d(orb);
        // The id is read after the orb has been added to the world and is then saved so later
        // casts can find the orb.
        orbs.add(orb.func_145782_y());
        saveOrbList(nbt, orbs);

        world.func_184148_a(null, user.field_70165_t, user.field_70163_u, user.field_70161_v,
                (SoundEvent) SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:lightning")),
                SoundCategory.PLAYERS, 1.0F, 0.9F);
        return true;
    }

    @Override
    public boolean isActivated(ItemStack stack) {
        if (!stack.func_77942_o()) return false;
        // Counts stored ids without resolving them, so ids of orbs that have since died keep this
        // true until a cast rewrites the list.
        return !getOrbList(stack.func_77978_p()).isEmpty();
    }

    public boolean isActivated(EntityLivingBase user) {
        ItemStack stack = user.func_184614_ca();
        if (stack.func_190926_b() || !stack.func_77942_o()) return false;
        return !getOrbList(stack.func_77978_p()).isEmpty();
    }

    @Override
    public void deactivate(EntityLivingBase user) {
        ItemStack stack = user.func_184614_ca();
        // Only the main-hand stack is consulted; a stack without a tag has nothing to remove.
        if (stack.func_190926_b() || !stack.func_77942_o()) return;

        List<Integer> orbs = getOrbList(stack.func_77978_p());
        World world = user.field_70170_p;
        for (int orbId : orbs) {
            Entity e = world.func_73045_a(orbId);
            if (e instanceof EntityBLStalkingOrb) e.func_70106_y();
        }
        // Removing the key makes both isActivated checks return false until a new orb is spawned.
        stack.func_77978_p().func_82580_o(ORB_LIST);
    }

    public JutsuData getData(EntityLivingBase user) { return null; }

    public float getBasePower() { return BlackLightningConfig.blStalkingOrbs_basePower; }
    public float getPowerupDelay() { return BlackLightningConfig.blStalkingOrbs_powerupDelay; }
    public float getMaxPower() { return BlackLightningConfig.blStalkingOrbs_maxPower; }

    private List<Integer> getOrbList(NBTTagCompound nbt) {
        List<Integer> list = new ArrayList<>();
        if (!nbt.func_74764_b(ORB_LIST)) return list;
        // Copies the ids into a mutable list so callers can remove and add entries before writing
        // back; a missing key gives an empty list.
        for (int id : nbt.func_74759_k(ORB_LIST)) list.add(id);
        return list;
    }

    private void saveOrbList(NBTTagCompound nbt, List<Integer> list) {
        int[] arr = new int[list.size()];
        for (int i = 0; i < list.size(); i++) arr[i] = list.get(i);
        // Replaces any earlier array under the key; an empty list stores an empty array, which
        // reads back as no orbs.
        nbt.func_74783_a(ORB_LIST, arr);
    }

    // Drops ids that no longer resolve to a live orb
    private void cleanupOrbList(List<Integer> list, World world) {
        list.removeIf(id -> !(world.func_73045_a(id) instanceof EntityBLStalkingOrb));
    }
}
