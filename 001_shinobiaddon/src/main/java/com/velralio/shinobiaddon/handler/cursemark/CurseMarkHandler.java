/*
 * Keeps curse-mark state in step with each player on the server. Once a second, the player tick
 * spawns a mark entity for every curse-mark stack in the main inventory and off hand that has no
 * live mark. It then removes any of the player's marks whose entity id no carried stack records.
 * Every tick it adds or drops the stage 1 health bonus to match
 * EntityCurseMark.isCurseMarkStage1Active. The stack NBT key CurseMarkEntityIdKey links a stack to
 * its spawned entity, and the stage 2 bonuses and chakra drain are static methods for other
 * callers.
 */
package com.velralio.shinobiaddon.handler.cursemark;

import com.velralio.shinobiaddon.entity.cursemark.EntityCurseMark;
import com.velralio.shinobiaddon.jutsu.cursemark.CurseMarkJutsu;

import java.util.List;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.narutomod.Chakra;

public class CurseMarkHandler {

    /**
     * Stack NBT flag set while autoSpawnIfNeeded is spawning; a call that finds it already set
     * clears it and spawns nothing that time.
     */
    private static final String SPAWNING_KEY = "CurseMarkSpawning";

    /**
     * Fixed modifier ids let each bonus be found again with getModifier and removed, and keep a
     * repeated apply from stacking; stage 1 and stage 2 health have separate ids so both can be
     * present at once.
     */
    private static final UUID CURSEMARK_STAGE1_HEALTH_UUID = UUID.fromString("a3f1c2d4-1234-5678-abcd-ef0123456789");
    private static final UUID CURSEMARK_STAGE2_HEALTH_UUID = UUID.fromString("b5e2d3a1-4321-8765-dcba-fe9876543210");
    private static final UUID CURSEMARK_SPEED_UUID = UUID.fromString("c4993a82-6779-47b8-ae2d-ff9c283dcc1c");
    private static final UUID CURSEMARK_ATTACK_UUID = UUID.fromString("3692c52f-6ea0-4104-94b3-2b7846aa05aa");
    private static final UUID CURSEMARK_ATTACK_SPEED_UUID = UUID.fromString("69960477-fc4f-4dc1-8168-5e5530df36b2");

    private static final String CURSEMARK_HEALTH_MODIFIER = "Curse Mark Health Boost";
    private static final String CURSEMARK_SPEED_MODIFIER = "Curse Mark Speed";
    private static final String CURSEMARK_ATTACK_MODIFIER = "Curse Mark Damage";
    private static final String CURSEMARK_ATTACK_SPEED_MODIFIER = "Curse Mark ASpeed";

    /**
     * Chakra taken by each successful drainStage2Chakra call.
     */
    private static final double STAGE2_CHAKRA_DRAIN = 15.0;

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick in the END phase and only on the logical server, where spawning and
        // attribute changes take effect.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.field_70170_p.field_72995_K) return;

        EntityPlayer player = event.player;

        // ticksExisted modulo 20 makes the inventory scan and orphan sweep run once a second, e.g.
        // at ticks 0, 20 and 40, while the cheaper health check below runs every tick.
        if (player.field_70173_aa % 20 == 0) {
            for (ItemStack stack : player.field_71071_by.field_70462_a) {
                autoSpawnIfNeeded(player, stack);
            }
            // The off-hand slot is not part of the main inventory list, so it gets its own call.
            autoSpawnIfNeeded(player, player.func_184592_cb());
            killOrphanedCurseMarks(player);
        }

        updateCurseMarkHealth(player);
    }

    /**
     * Removes this player's curse-mark entities that no carried stack still points to, e.g. after
     * the stack left the main inventory and off hand.
     */
    private void killOrphanedCurseMarks(EntityPlayer player) {
        // Every EntityCurseMark loaded in the player's world is listed, not just nearby ones; the
        // owner check below filters them.
        List<EntityCurseMark> nearby = player.field_70170_p.<EntityCurseMark>func_175644_a(
                EntityCurseMark.class, entity -> true);

        for (EntityCurseMark cm : nearby) {
            // getUserId is compared with the player's entity id, so marks owned by other players
            // are left alone.
            if (cm.getUserId() != player.func_145782_y()) continue;

            boolean found = false;

            // Match by entity ID — the only reliable identifier when multiple stacks exist
            int entityId = cm.func_145782_y();

            for (ItemStack s : player.field_71071_by.field_70462_a) {
                // A stack without a tag is skipped rather than read, and a missing key reads as 0.
                if (CurseMarkJutsu.isCurseMarkStack(s) && s.func_77942_o()
                        && s.func_77978_p().func_74762_e("CurseMarkEntityIdKey") == entityId) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                ItemStack off = player.func_184592_cb();
                if (CurseMarkJutsu.isCurseMarkStack(off) && off.func_77942_o()
                        && off.func_77978_p().func_74762_e("CurseMarkEntityIdKey") == entityId) {
                    found = true;
                }
            }

            if (!found) {
                // Marks the entity dead; the world removes it on its next update.
                cm.func_70106_y();
            }
        }
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        EntityPlayer player = event.player;
        // Drops the stage 1 and stage 2 health, speed, attack and attack speed modifiers that may
        // be saved with the player. updateCurseMarkHealth re-adds stage 1 health on the next tick
        // if it is still active.
        removeModifier(player.func_110148_a(SharedMonsterAttributes.field_111267_a), CURSEMARK_STAGE1_HEALTH_UUID);
        removeModifier(player.func_110148_a(SharedMonsterAttributes.field_111267_a), CURSEMARK_STAGE2_HEALTH_UUID);
        removeModifier(player.func_110148_a(SharedMonsterAttributes.field_111263_d), CURSEMARK_SPEED_UUID);
        removeModifier(player.func_110148_a(SharedMonsterAttributes.field_111264_e), CURSEMARK_ATTACK_UUID);
        removeModifier(player.func_110148_a(SharedMonsterAttributes.field_188790_f), CURSEMARK_ATTACK_SPEED_UUID);
    }

    /**
     * Adds a flat +40 max-health modifier (operation 0) when stage 1 turns active and drops it
     * when stage 1 ends; the modifier lookup makes every tick in between a no-op. Example: max 20
     * becomes 60 and the player is healed 40 once; on removal, health 55 is clamped to the new max
     * of 20.
     */
    private void updateCurseMarkHealth(EntityPlayer player) {
        IAttributeInstance maxHealth = player.func_110148_a(SharedMonsterAttributes.field_111267_a);
        // The attribute lookup can return null when the attribute is not registered on the entity;
        // nothing is done then.
        if (maxHealth == null) return;

        boolean isActive = EntityCurseMark.isCurseMarkStage1Active(player);
        boolean hasModifier = maxHealth.func_111127_a(CURSEMARK_STAGE1_HEALTH_UUID) != null;

        if (isActive && !hasModifier) {
            maxHealth.func_111121_a(new AttributeModifier(
                    CURSEMARK_STAGE1_HEALTH_UUID, CURSEMARK_HEALTH_MODIFIER, 40.0, 0));
            player.func_70691_i(40f);
        } else if (!isActive && hasModifier) {
            maxHealth.func_111124_b(maxHealth.func_111127_a(CURSEMARK_STAGE1_HEALTH_UUID));
            if (player.func_110143_aJ() > player.func_110138_aP()) {
                player.func_70606_j(player.func_110138_aP());
            }
        }
    }

    /**
     * Makes sure one stack has a live EntityCurseMark, spawning a fresh stage 0 mark and storing
     * its entity id in the stack when the stored id no longer resolves to one.
     */
    private void autoSpawnIfNeeded(EntityPlayer player, ItemStack stack) {
        if (!CurseMarkJutsu.isCurseMarkStack(stack)) return;
        // Ensures a tag exists so the reads and writes below have a compound to use.
        if (!stack.func_77942_o()) stack.func_77982_d(new NBTTagCompound());

        NBTTagCompound nbt = stack.func_77978_p();

        // Guard against double-spawn during the same tick
        if (nbt.func_74767_n(SPAWNING_KEY)) {
            nbt.func_82580_o(SPAWNING_KEY);
            return;
        }

        // Check if this specific stack's mark is still alive by entity ID
        int storedId = nbt.func_74762_e("CurseMarkEntityIdKey");
        net.minecraft.entity.Entity tracked = player.field_70170_p.func_73045_a(storedId);
        if (tracked instanceof EntityCurseMark) return;

        // Re-spawn from scratch (first use, or mark was lost/destroyed)
        nbt.func_74757_a(SPAWNING_KEY, true);
        // The stage is reset to 0 because the replacement mark is also constructed at stage 0.
        nbt.func_74768_a("CurseMarkStage", 0);
        EntityCurseMark entity = new EntityCurseMark(player, stack, 0);
        player.field_70170_p.func_72838_d(entity);
        // The id only exists after spawnEntity, so it is written afterwards;
        // killOrphanedCurseMarks matches marks against this value.
        nbt.func_74768_a("CurseMarkEntityIdKey", entity.func_145782_y());
        nbt.func_82580_o(SPAWNING_KEY);

        // Shown only for a stack that had no stored id, so a respawn after a lost mark stays
        // silent, and only at mastery tier 0; the true flag sends it to the action bar.
        if (storedId == 0 && CurseMarkJutsu.getMasteryTier(entity.getSyncedMastery()) == 0) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.DARK_PURPLE + "The curse mark begins to spread... "
                            + TextFormatting.GRAY + "Your body resists."), true);
        }
    }

    /**
     * Adds each stage 2 bonus only when its id is absent, so repeat calls do not stack. Health +60
     * and attack +30 are flat adds (operation 0), while speed and attack speed use operation 1, a
     * multiple of the base. Example: base speed 0.1 gains 0.03, and base attack speed 4.0 gains
     * 0.8. Unlike the stage 1 bonus, this does not heal the player.
     */
    public static void applyStage2Effects(EntityPlayer player) {
        IAttributeInstance health = player.func_110148_a(SharedMonsterAttributes.field_111267_a);
        if (health.func_111127_a(CURSEMARK_STAGE2_HEALTH_UUID) == null) {
            health.func_111121_a(new AttributeModifier(
                    CURSEMARK_STAGE2_HEALTH_UUID, CURSEMARK_HEALTH_MODIFIER, 60.0, 0));
        }

        IAttributeInstance speed = player.func_110148_a(SharedMonsterAttributes.field_111263_d);
        if (speed.func_111127_a(CURSEMARK_SPEED_UUID) == null) {
            speed.func_111121_a(new AttributeModifier(
                    CURSEMARK_SPEED_UUID, CURSEMARK_SPEED_MODIFIER, 0.30, 1));
        }

        IAttributeInstance attack = player.func_110148_a(SharedMonsterAttributes.field_111264_e);
        if (attack.func_111127_a(CURSEMARK_ATTACK_UUID) == null) {
            attack.func_111121_a(new AttributeModifier(
                    CURSEMARK_ATTACK_UUID, CURSEMARK_ATTACK_MODIFIER, 30.0, 0));

        }
        IAttributeInstance attackSpeed = player.func_110148_a(SharedMonsterAttributes.field_188790_f);
        if (attackSpeed.func_111127_a(CURSEMARK_ATTACK_SPEED_UUID) == null) {
            attackSpeed.func_111121_a(new AttributeModifier(
                    CURSEMARK_ATTACK_SPEED_UUID, CURSEMARK_ATTACK_SPEED_MODIFIER, 0.20, 1)); // 20% faster swings
        }
    }

    /**
     * Drops the four stage 2 modifiers and clamps current health to the lower max, e.g. health 70
     * with max 80 falls to 20 once the max returns to 20.
     */
    public static void removeStage2Effects(EntityPlayer player) {
        removeModifier(player.func_110148_a(SharedMonsterAttributes.field_111267_a), CURSEMARK_STAGE2_HEALTH_UUID);
        removeModifier(player.func_110148_a(SharedMonsterAttributes.field_111263_d), CURSEMARK_SPEED_UUID);
        removeModifier(player.func_110148_a(SharedMonsterAttributes.field_111264_e), CURSEMARK_ATTACK_UUID);
        removeModifier(player.func_110148_a(SharedMonsterAttributes.field_188790_f), CURSEMARK_ATTACK_SPEED_UUID);
        if (player.func_110143_aJ() > player.func_110138_aP()) {
            player.func_70606_j(player.func_110138_aP());
        }
    }

    /**
     * Null attributes and absent modifiers are both skipped, so removing twice or removing a bonus
     * never applied does nothing.
     */
    private static void removeModifier(IAttributeInstance attr, UUID uuid) {
        if (attr == null) return;
        AttributeModifier mod = attr.func_111127_a(uuid);
        if (mod != null) attr.func_111124_b(mod);
    }

    /**
     * Returns false only when the pathway holds 0 or less chakra, after warning the player.
     * Otherwise it consumes 15 and returns true, even when less than 15 was left. Any exception
     * from the chakra calls also yields true, so a failure there never ends stage 2 through this
     * method.
     */
    public static boolean drainStage2Chakra(EntityPlayer player) {
        try {
            Chakra.PathwayPlayer cp = Chakra.pathway(player);
            if (cp.getAmount() <= 0) {
                player.func_146105_b(new TextComponentString(
                        TextFormatting.RED + "Curse Mark deactivated \u2014 no chakra remaining!"), true);
                return false;
            }
            cp.consume(STAGE2_CHAKRA_DRAIN);
            return true;
        } catch (Exception e) {
            return true;
        }
    }
}
