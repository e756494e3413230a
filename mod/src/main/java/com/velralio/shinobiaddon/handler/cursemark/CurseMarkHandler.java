/*
 * Keeps curse-mark entities paired with the curse-mark item stacks a player carries, and keeps the
 * curse-mark attribute modifiers in step with the mark's state. On END-phase player ticks, every
 * 20 ticks it spawns an EntityCurseMark for each main-inventory or offhand curse-mark stack whose
 * stored id no longer resolves to one. It then kills this player's marks that no such stack
 * references. The stage 1 health bonus is synced on every tick, stage 2 modifiers change only
 * through the public static methods, and login strips all five modifiers.
 */
package com.velralio.shinobiaddon.handler.cursemark;

import com.velralio.shinobiaddon.config.SageModeConfig;
import com.velralio.shinobiaddon.entity.cursemark.EntityCurseMark;
import com.velralio.shinobiaddon.jutsu.cursemark.CurseMarkJutsu;

import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.common.util.Constants;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.narutomod.Chakra;
import net.narutomod.item.ItemSenjutsu;

public class CurseMarkHandler {

    /**
     * Stack NBT flag set while autoSpawnIfNeeded is spawning; if a scan finds it already set, the
     * flag is cleared and that stack waits for the next pass.
     */
    private static final String SPAWNING_KEY = "CurseMarkSpawning";

    // Stage 1 health boost (+20 hearts)
    private static final UUID CURSEMARK_STAGE1_HEALTH_UUID =
            UUID.fromString("a3f1c2d4-1234-5678-abcd-ef0123456789");

    // Stage 2 attribute UUIDs
    private static final UUID CURSEMARK_STAGE2_HEALTH_UUID =
            UUID.fromString("b5e2d3a1-4321-8765-dcba-fe9876543210");
    private static final UUID CURSEMARK_SPEED_UUID =
            UUID.fromString("c4993a82-6779-47b8-ae2d-ff9c283dcc1c");
    private static final UUID CURSEMARK_ATTACK_UUID =
            UUID.fromString("3692c52f-6ea0-4104-94b3-2b7846aa05aa");
    private static final UUID CURSEMARK_ATTACK_SPEED_UUID =
            UUID.fromString("69960477-fc4f-4dc1-8168-5e5530df36b2");

    /**
     * Both health modifiers share this name, but every lookup and removal goes by UUID, so the
     * separate stage 1 and stage 2 UUIDs let both bonuses apply at once.
     */
    private static final String CURSEMARK_HEALTH_MODIFIER = "Curse Mark Health Boost";

    private static final String CURSEMARK_SPEED_MODIFIER  = "Curse Mark Speed";

    private static final String CURSEMARK_ATTACK_MODIFIER = "Curse Mark Damage";

    private static final String CURSEMARK_ATTACK_SPEED_MODIFIER = "Curse Mark ASpeed";

    // Chakra consumed by each stage 2 drain
    private static final double STAGE2_CHAKRA_DRAIN = 15.0;

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.field_70170_p.field_72995_K) return;

        EntityPlayer player = event.player;

        // Only on counter values divisible by 20, e.g. 0, 20, 40; the health sync below runs on
        // every call.
        if (player.field_70173_aa % 20 == 0) {
            for (ItemStack stack : player.field_71071_by.field_70462_a)
                autoSpawnIfNeeded(player, stack);
            autoSpawnIfNeeded(player, player.func_184592_cb());

            // Cleanup runs after spawning, so a mark spawned in this pass already has its id
            // written into its stack and survives the scan.
            killOrphanedCurseMarks(player);
        }

        updateCurseMarkHealth(player);
    }

    private void killOrphanedCurseMarks(EntityPlayer player) {
        // Takes every loaded EntityCurseMark in the world and keeps only those whose getUserId
        // equals this player's func_145782_y().
        for (EntityCurseMark cm : player.field_70170_p.func_175644_a(EntityCurseMark.class, e -> true)) {
            if (cm.getUserId() != player.func_145782_y()) continue;

            boolean found = false;
            int entityId = cm.func_145782_y();

            for (ItemStack s : player.field_71071_by.field_70462_a) {
                if (CurseMarkJutsu.isCurseMarkStack(s) && s.func_77942_o()
                        && s.func_77978_p().func_74762_e("CurseMarkEntityIdKey") == entityId) {
                    found = true; break;
                }
            }

            if (!found) {
                ItemStack off = player.func_184592_cb();
                if (CurseMarkJutsu.isCurseMarkStack(off) && off.func_77942_o()
                        && off.func_77978_p().func_74762_e("CurseMarkEntityIdKey") == entityId) {
                    found = true;
                }
            }

            // A mark survives only if a curse-mark stack in the main inventory list or the
            // func_184592_cb stack stores its id; stacks anywhere else don't count.
            if (!found) cm.func_70106_y();
        }
    }

    // Block the senjutsu item while the curse mark is active
    @SubscribeEvent
    public void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        EntityPlayer player = event.getEntityPlayer();
        if (player.field_70170_p.field_72995_K) return;
        if (event.getItemStack().func_77973_b() != ItemSenjutsu.block) return;
        if (!SageModeConfig.blockWhileCurseMarkActive) return;
        if (!EntityCurseMark.isCurseMarkActive(player)) return;
        event.setCanceled(true);
        event.setCancellationResult(EnumActionResult.FAIL);
        player.func_146105_b(new TextComponentString(
                TextFormatting.RED + "Seal the Curse Mark first!"), true);
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        EntityPlayer player = event.player;

        // Strips any curse-mark modifier still on the player at login; the stage 1 bonus comes
        // back on the next tick if the mark is still active, while stage 2 modifiers return only
        // when applyStage2Effects runs again.
        removeModifier(player.func_110148_a(SharedMonsterAttributes.field_111267_a), CURSEMARK_STAGE1_HEALTH_UUID);
        removeModifier(player.func_110148_a(SharedMonsterAttributes.field_111267_a), CURSEMARK_STAGE2_HEALTH_UUID);
        removeModifier(player.func_110148_a(SharedMonsterAttributes.field_111263_d),  CURSEMARK_SPEED_UUID);
        removeModifier(player.func_110148_a(SharedMonsterAttributes.field_111264_e),   CURSEMARK_ATTACK_UUID);
        removeModifier(player.func_110148_a(SharedMonsterAttributes.field_188790_f),    CURSEMARK_ATTACK_SPEED_UUID);
    }

    // Adds or removes the stage 1 health bonus to match the curse mark state.
    private void updateCurseMarkHealth(EntityPlayer player) {
        IAttributeInstance maxHealth = player.func_110148_a(SharedMonsterAttributes.field_111267_a);
        if (maxHealth == null) return;

        boolean isActive = EntityCurseMark.isCurseMarkStage1Active(player);
        // Checking for the modifier first means repeated calls add it only once and remove it only
        // once.
        boolean hasModifier = maxHealth.func_111127_a(CURSEMARK_STAGE1_HEALTH_UUID) != null;

        if (isActive && !hasModifier) {
            maxHealth.func_111121_a(new AttributeModifier(CURSEMARK_STAGE1_HEALTH_UUID,
                    CURSEMARK_HEALTH_MODIFIER, 40, Constants.AttributeModifierOperation.ADD));
            player.func_70691_i(40);
        } else if (!isActive && hasModifier) {
            maxHealth.func_111124_b(maxHealth.func_111127_a(CURSEMARK_STAGE1_HEALTH_UUID));
            // After the bonus is removed, current health above the lowered maximum is cut to it,
            // e.g. 50 with a maximum of 20 becomes 20.
            if (player.func_110143_aJ() > player.func_110138_aP())
                player.func_70606_j(player.func_110138_aP());
        }
    }

    private void autoSpawnIfNeeded(EntityPlayer player, ItemStack stack) {
        if (!CurseMarkJutsu.isCurseMarkStack(stack)) return;

        if (!stack.func_77942_o())
            stack.func_77982_d(new NBTTagCompound());
        NBTTagCompound nbt = stack.func_77978_p();

        // A flag still set means an earlier spawn did not finish; it is cleared and the stack
        // skipped, so the spawn is tried again on the next 20-tick pass.
        if (nbt.func_74767_n(SPAWNING_KEY)) { nbt.func_82580_o(SPAWNING_KEY); return; }

        int storedId = nbt.func_74762_e("CurseMarkEntityIdKey");
        Entity tracked = player.field_70170_p.func_73045_a(storedId);
        // Any entity with the stored id that is an EntityCurseMark counts as present; its owner is
        // not checked here.
        if (tracked instanceof EntityCurseMark) return;

        nbt.func_74757_a(SPAWNING_KEY, true);
        nbt.func_74768_a("CurseMarkStage", 0);

        EntityCurseMark justSpawned = new EntityCurseMark(player, stack, 0);
        player.field_70170_p.func_72838_d(justSpawned);
        // The id is stored after the entity joins the world, so killOrphanedCurseMarks can match
        // it in the same pass.
        nbt.func_74768_a("CurseMarkEntityIdKey", justSpawned.func_145782_y());

        nbt.func_82580_o(SPAWNING_KEY);

        // The message shows only when the stack's stored id was 0 and the new mark's mastery tier
        // is 0.
        if (storedId == 0
                && CurseMarkJutsu.getMasteryTier(justSpawned.getSyncedMastery()) == 0) {
            player.func_146105_b(
                    new TextComponentString(
                            TextFormatting.DARK_PURPLE + "The curse mark begins to spread... " +
                            TextFormatting.GRAY + "Your body resists."),
                    true);
        }
    }

    /**
     * Adds the four stage 2 modifiers, each only if its UUID is absent, so repeated calls don't
     * stack them. They give +60 max health and +30 damage, and scale speed and attack speed up by
     * 30% and 20% through ADD_MULTIPLE; e.g. a base speed of 0.1 with only this modifier becomes
     * 0.13. Unlike stage 1, no healing goes with the health bonus.
     */
    public static void applyStage2Effects(EntityPlayer player) {
        IAttributeInstance health = player.func_110148_a(SharedMonsterAttributes.field_111267_a);
        if (health.func_111127_a(CURSEMARK_STAGE2_HEALTH_UUID) == null)
            health.func_111121_a(new AttributeModifier(CURSEMARK_STAGE2_HEALTH_UUID,
                    CURSEMARK_HEALTH_MODIFIER, 60, Constants.AttributeModifierOperation.ADD));

        IAttributeInstance speed = player.func_110148_a(SharedMonsterAttributes.field_111263_d);
        if (speed.func_111127_a(CURSEMARK_SPEED_UUID) == null)
            speed.func_111121_a(new AttributeModifier(CURSEMARK_SPEED_UUID,
                    CURSEMARK_SPEED_MODIFIER, 0.3, Constants.AttributeModifierOperation.ADD_MULTIPLE));
        IAttributeInstance attack = player.func_110148_a(SharedMonsterAttributes.field_111264_e);
        if (attack.func_111127_a(CURSEMARK_ATTACK_UUID) == null)
            attack.func_111121_a(new AttributeModifier(CURSEMARK_ATTACK_UUID,
                    CURSEMARK_ATTACK_MODIFIER, 30, Constants.AttributeModifierOperation.ADD));
        IAttributeInstance attackSpeed = player.func_110148_a(SharedMonsterAttributes.field_188790_f);
        if (attackSpeed.func_111127_a(CURSEMARK_ATTACK_SPEED_UUID) == null)
            attackSpeed.func_111121_a(new AttributeModifier(CURSEMARK_ATTACK_SPEED_UUID,
                    CURSEMARK_ATTACK_SPEED_MODIFIER, 0.2, Constants.AttributeModifierOperation.ADD_MULTIPLE));
    }

    /**
     * Each modifier is removed only if present, then current health is clamped to the new maximum,
     * as updateCurseMarkHealth does for stage 1.
     */
    public static void removeStage2Effects(EntityPlayer player) {
        removeModifier(player.func_110148_a(SharedMonsterAttributes.field_111267_a), CURSEMARK_STAGE2_HEALTH_UUID);
        removeModifier(player.func_110148_a(SharedMonsterAttributes.field_111263_d),    CURSEMARK_SPEED_UUID);
        removeModifier(player.func_110148_a(SharedMonsterAttributes.field_111264_e),   CURSEMARK_ATTACK_UUID);
        removeModifier(player.func_110148_a(SharedMonsterAttributes.field_188790_f),    CURSEMARK_ATTACK_SPEED_UUID);
        if (player.func_110143_aJ() > player.func_110138_aP())
            player.func_70606_j(player.func_110138_aP());
    }

    /**
     * A null attribute instance or a missing modifier makes this a no-op.
     */
    private static void removeModifier(IAttributeInstance attr, UUID uuid) {
        if (attr == null) return;
        AttributeModifier mod = attr.func_111127_a(uuid);
        if (mod != null) attr.func_111124_b(mod);
    }

    /**
     * Charges 15 chakra per call and returns whether the stage may stay on; e.g. a pool of 40
     * drops to 25 and the call returns true.
     */
    public static boolean drainStage2Chakra(EntityPlayer player) {
        try {
            Chakra.PathwayPlayer cp = Chakra.pathway(player);
            // A pool below the drain amount shows a message and returns false without consuming
            // anything.
            if (cp.getAmount() < STAGE2_CHAKRA_DRAIN) {
                player.func_146105_b(
                        new TextComponentString(
                                TextFormatting.RED + "Curse Mark deactivated \u2014 no chakra remaining!"),
                        true);
                return false;
            }
            cp.consume(STAGE2_CHAKRA_DRAIN);
            return true;
        } catch (Exception ignored) {
            // Any exception, including one from Chakra.pathway, returns true without consuming
            // chakra, the same result as a successful drain.
            return true;
        }
    }
}
