/*
 * Spawns or dispels an EntityOnyxChidori for the user and keeps the spawned entity's world id in
 * the stack's NBT under ENTITY_ID_KEY. createJutsu first dispels a live entity named by that id.
 * Otherwise it requires a curse mark in Stage 1 or 2 at mastery tier 2, spawns the entity with a
 * level-based duration and records its id. isActivated, getData and deactivate all find the entity
 * through that same key, so the key's presence on a stack is the state they share.
 */
package com.velralio.shinobiaddon.jutsu.cursemark;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.entity.cursemark.EntityCurseMark;
import com.velralio.shinobiaddon.entity.cursemark.EntityOnyxChidori;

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
import net.narutomod.PlayerTracker;
import net.narutomod.item.ItemJutsu;

/**
 * Onyx Chidori.
 * <p>
 * Requires an active Curse Mark at mastery tier 2 (≥100). Using it again while
 * the Onyx Chidori is alive disperses it.
 */
public class OnyxChidoriJutsu implements ShinobiJutsuCallback {

    private static final String ENTITY_ID_KEY = "OnyxChidoriEntityId";

    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        World world = entity.field_70170_p;
        if (world.field_72995_K) return false;

        if (!stack.func_77942_o()) stack.func_77982_d(new NBTTagCompound());
        NBTTagCompound tag = stack.func_77978_p();

        // ── Dispel: used again while the jutsu is active ─────────────────────
        Entity existing = world.func_73045_a(tag.func_74762_e(ENTITY_ID_KEY));
        // A second use while the recorded entity is alive kills it, drops the key and returns
        // false. A dead or missing entity falls through to a fresh cast.
        if (existing instanceof EntityOnyxChidori && existing.func_70089_S()) {
            existing.func_70106_y();
            tag.func_82580_o(ENTITY_ID_KEY);
            if (entity instanceof EntityPlayer)
                ((EntityPlayer) entity).func_146105_b(
                    new TextComponentString(TextFormatting.DARK_GRAY + "Onyx Chidori: Dispersed"), true);
            return false;
        }

        // ── Curse Mark gate ──────────────────────────────────────────────────
        EntityCurseMark curseMark = getActiveCurseMark(entity);
        if (curseMark == null || (curseMark.getStage() != 1 && curseMark.getStage() != 2)) {
            if (entity instanceof EntityPlayer)
                ((EntityPlayer) entity).func_146105_b(
                    new TextComponentString(TextFormatting.DARK_RED + "Activate the Curse Mark first!"), true);
            return false;
        }

        int mastery = curseMark.getSyncedMastery();
        if (CurseMarkJutsu.getMasteryTier(mastery) < 2) {
            if (entity instanceof EntityPlayer)
                ((EntityPlayer) entity).func_146105_b(
                    new TextComponentString(TextFormatting.DARK_RED + "Master the Curse Mark first!"), true);
            return false;
        }

        // ── Spawn ────────────────────────────────────────────────────────────
        int duration = entity instanceof EntityPlayer
                ? Math.max(100, (int) (PlayerTracker.getNinjaLevel((EntityPlayer) entity) * 2.5))
                : 200;
        // Players get 2.5 per ninja level with a floor of 100: level 30 gives 75, raised to 100,
        // and level 80 gives 200. Non-players always get 200.
        EntityOnyxChidori cho = new EntityOnyxChidori(entity, duration);
        world.func_72838_d(cho);
        tag.func_74768_a(ENTITY_ID_KEY, cho.func_145782_y());

        // The sound is looked up by registry name and skipped when it is not registered, so a
        // missing sound never blocks the cast.
        SoundEvent snd = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:chidori"));
        if (snd != null)
            world.func_184148_a(null, entity.field_70165_t, entity.field_70163_u, entity.field_70161_v, snd,
                    SoundCategory.PLAYERS, 1.5f, 0.5f);

        if (entity instanceof EntityPlayer)
            ((EntityPlayer) entity).func_146105_b(
                new TextComponentString(TextFormatting.DARK_PURPLE + "" + TextFormatting.BOLD + "Onyx Chidori!"), true);

        return true;
    }

    @Override
    public boolean isActivated(ItemStack stack) {
        // True whenever the key is present, even if the entity has since died. The key is cleared
        // only by the dispel path or deactivate.
        return stack.func_77942_o() && stack.func_77978_p().func_74764_b(ENTITY_ID_KEY);
    }

    public boolean isActivated(EntityLivingBase player) {
        return getData(player) != null;
    }

    @Override
    public void deactivate(EntityLivingBase player) {
        ItemJutsu.IJutsuCallback.JutsuData jd = getData(player);
        // A live entity is killed and its key cleared. When no data is found on the server, the
        // first held stack still carrying the key is cleared, which drops an id left by a vanished
        // entity. A found but already dead entity changes nothing.
        if (jd != null && jd.entity.func_70089_S()) {
            jd.entity.func_70106_y();
            jd.stack.func_77978_p().func_82580_o(ENTITY_ID_KEY);
        } else if (jd == null && !player.field_70170_p.field_72995_K) {
            for (ItemStack stack : player.func_184214_aD()) {
                if (stack.func_77942_o() && stack.func_77978_p().func_74764_b(ENTITY_ID_KEY)) {
                    stack.func_77978_p().func_82580_o(ENTITY_ID_KEY);
                    break;
                }
            }
        }
    }

    public ItemJutsu.IJutsuCallback.JutsuData getData(EntityLivingBase player) {
        if (!(player instanceof EntityPlayer)) return null;
        EntityPlayer p = (EntityPlayer) player;
        ItemStack found = null;

        // Held stacks are checked before the main inventory, and any ItemJutsu.Base stack carrying
        // the key qualifies. The first one wins even if its recorded entity is gone, in which case
        // null is returned.
        for (ItemStack s : new ItemStack[]{p.func_184614_ca(), p.func_184592_cb()}) {
            if (!s.func_190926_b() && s.func_77973_b() instanceof ItemJutsu.Base && s.func_77942_o()
                    && s.func_77978_p().func_74764_b(ENTITY_ID_KEY)) { found = s; break; }
        }
        if (found == null) {
            for (ItemStack s : p.field_71071_by.field_70462_a) {
                if (!s.func_190926_b() && s.func_77973_b() instanceof ItemJutsu.Base && s.func_77942_o()
                        && s.func_77978_p().func_74764_b(ENTITY_ID_KEY)) { found = s; break; }
            }
        }
        if (found == null) return null;
        Entity e = player.field_70170_p.func_73045_a(found.func_77978_p().func_74762_e(ENTITY_ID_KEY));
        return (e instanceof EntityOnyxChidori) ? new ItemJutsu.IJutsuCallback.JutsuData(e, found) : null;
    }

    public float getBasePower() { return 1.0f; }
    @Override public float getPowerupDelay() { return 0.0f; }
    @Override public float getMaxPower() { return 1.0f; }

    // ── Helper ────────────────────────────────────────────────────────────────

    private static EntityCurseMark getActiveCurseMark(EntityLivingBase player) {
        // Returns the first loaded EntityCurseMark whose user id equals this entity's id, or null
        // if none matches.
        int ownerId = player.func_145782_y();
        for (Entity e : player.field_70170_p.field_72996_f)
            if (e instanceof EntityCurseMark && ((EntityCurseMark) e).getUserId() == ownerId)
                return (EntityCurseMark) e;
        return null;
    }
}
