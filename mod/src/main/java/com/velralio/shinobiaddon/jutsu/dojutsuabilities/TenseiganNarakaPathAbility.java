/*
 * Toggles a summoned King of Hell for the wearer of the active dojutsu helmet: the first use
 * summons one and the next use dismisses it. The link between uses is the entity's UUID, stored in
 * the helmet's tag compound under two long keys. Only summoning checks the cooldown and charges
 * chakra. Dismissal, the liveness query and the cleanup method all look the UUID up in the server
 * world and clear the stored ID when it no longer matches a live King of Hell.
 */
package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.config.RinneganAbilityConfig;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumHand;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.Chakra;
import net.narutomod.entity.EntityKingOfHell;

public class TenseiganNarakaPathAbility {
    /**
     * setUniqueId stores this base name as two longs with the suffixes "Most" and "Least", which
     * is why the read and remove helpers test and delete those two keys.
     */
    private static final String NBT_KOH_ID = "KoH_id";
    private static final String NBT_COOLDOWN = "tenseigan_naraka_path_cd";

    /**
     * Main entry point for Naraka Path ability
     * First activation: Summons King of Hell
     * Second activation: Dismisses existing King of Hell
     */
    public static void execute(EntityPlayerMP player) {
        if (player == null || player.field_70170_p == null) return;
        if (player.field_70170_p.field_72995_K) return;

        World world = player.field_70170_p;
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);

        // The main-hand swing plays on every use, including uses later stopped by the cooldown or
        // by missing chakra.
        player.func_184609_a(EnumHand.MAIN_HAND);

        // Gives the helmet a tag compound if it has none, so the read and write below always have
        // a compound that belongs to the stack.
        if (!helmet.func_77942_o()) {
            helmet.func_77982_d(new NBTTagCompound());
        }
        NBTTagCompound nbt = helmet.func_77978_p();
        UUID kohId = getKingOfHellId(nbt);

        // A stored ID means a summon is already active, so this use dismisses it instead of
        // summoning a second one.
        if (kohId == null) {
            summonKingOfHell(player, world, helmet, nbt);
        } else {
            dismissKingOfHell(player, world, nbt, kohId);
        }
    }

    private static void summonKingOfHell(EntityPlayerMP player, World world, ItemStack helmet, NBTTagCompound nbt) {
        long now = world.func_82737_E();
        long cdEnd = player.getEntityData().func_74763_f(NBT_COOLDOWN);

        // The remaining ticks are divided by 20 with integer division, so 39 ticks left shows as
        // "1s".
        if (now < cdEnd) {
            player.func_146105_b(new net.minecraft.util.text.TextComponentString(
                net.minecraft.util.text.TextFormatting.YELLOW + "Naraka Path on cooldown: " +
                ((cdEnd - now) / 20) + "s"), true);
            return;
        }

        double chakraCost = RinneganAbilityConfig.narakaPath_chakraCost;
        Chakra.Pathway cp = Chakra.pathway(player);

        if (!player.func_184812_l_()) {
            if (cp.getAmount() < chakraCost) {
                cp.warningDisplay();
                return;
            }
            if (!cp.consume(chakraCost)) {
                cp.warningDisplay();
                return;
            }
        }
        // The entity is spawned before the cooldown is written and its UUID is stored. Because the
        // UUID lives on the helmet, swapping to a different helmet loses track of this summon.
        EntityKingOfHell.EntityCustom kingOfHell = new EntityKingOfHell.EntityCustom(player);
        world.func_72838_d(kingOfHell);
        player.getEntityData().func_74772_a(NBT_COOLDOWN, now + RinneganAbilityConfig.narakaPath_cooldownTicks);

        nbt.func_186854_a(NBT_KOH_ID, kingOfHell.func_110124_au());

        player.func_146105_b(new net.minecraft.util.text.TextComponentString(
            net.minecraft.util.text.TextFormatting.AQUA + "Naraka Path: " +
            net.minecraft.util.text.TextFormatting.WHITE + "King of Hell summoned!"), true);
    }

    /**
     * Dismissal is free and ignores the cooldown. Setting health to 0 kills the entity through the
     * normal death path.
     */
    private static void dismissKingOfHell(EntityPlayerMP player, World world, NBTTagCompound nbt, UUID kohId) {
        if (world instanceof WorldServer) {
            WorldServer ws = (WorldServer) world;
            Entity entity = ws.func_175733_a(kohId);

            if (entity instanceof EntityKingOfHell.EntityCustom) {
                ((EntityKingOfHell.EntityCustom) entity).func_70606_j(0);
                player.func_146105_b(new net.minecraft.util.text.TextComponentString(
                    net.minecraft.util.text.TextFormatting.GRAY + "Naraka Path: King of Hell dismissed"), true);
            } else {
                player.func_146105_b(new net.minecraft.util.text.TextComponentString(
                    net.minecraft.util.text.TextFormatting.GRAY + "King of Hell is no longer active"), true);
            }
        }
        // The ID is cleared in every case, so even when the entity was not found the next use
        // summons again.
        removeKingOfHellId(nbt);
    }

    /**
     * Returns null unless both halves of the UUID are present.
     */
    private static UUID getKingOfHellId(NBTTagCompound nbt) {
        if (nbt.func_74764_b(NBT_KOH_ID + "Most") && nbt.func_74764_b(NBT_KOH_ID + "Least")) {
            return nbt.func_186857_a(NBT_KOH_ID);
        }
        return null;
    }

    private static void removeKingOfHellId(NBTTagCompound nbt) {
        nbt.func_82580_o(NBT_KOH_ID + "Most");
        nbt.func_82580_o(NBT_KOH_ID + "Least");
    }
    /**
     * True only on the server, with a stored ID whose entity is still a live King of Hell; on the
     * client it always returns false.
     */
    public static boolean isKingOfHellActive(EntityPlayer player) {
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        if (helmet.func_190926_b() || !helmet.func_77942_o()) return false;

        NBTTagCompound nbt = helmet.func_77978_p();
        UUID kohId = getKingOfHellId(nbt);
        if (kohId == null) return false;

        if (player.field_70170_p instanceof WorldServer) {
            WorldServer ws = (WorldServer) player.field_70170_p;
            Entity entity = ws.func_175733_a(kohId);
            return entity instanceof EntityKingOfHell.EntityCustom && entity.func_70089_S();
        }
        return false;
    }

    /**
     * Clears a stale ID left after the summon died, so the next use summons instead of reporting a
     * dismissal. It acts only for a Byakugan helmet and only on the server.
     */
    public static void cleanupIfDead(EntityPlayer player) {
        if (player.field_70170_p.field_72995_K) return;

        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicByakugan.helmet) return;
        if (!helmet.func_77942_o()) return;

        NBTTagCompound nbt = helmet.func_77978_p();
        UUID kohId = getKingOfHellId(nbt);
        if (kohId != null && player.field_70170_p instanceof WorldServer) {
            WorldServer ws = (WorldServer) player.field_70170_p;
            Entity entity = ws.func_175733_a(kohId);
            if (!(entity instanceof EntityKingOfHell.EntityCustom) || !entity.func_70089_S()) {
                removeKingOfHellId(nbt);
            }
        }
    }

    /**
     * Applies the same helmet form, stage and activity checks as the Deva Path check.
     */
    private static boolean canUseNarakaPath(EntityPlayer player, ItemStack helmet) {
        if (helmet.func_77973_b() == ItemDynamicByakugan.helmet) {
            return ItemDynamicByakugan.getCurrentForm(helmet) == ItemDynamicByakugan.FORM_TENSEIGAN &&
                   ItemDynamicByakugan.isActive(helmet) &&
                   ItemDynamicByakugan.getStage(helmet) >= ItemDynamicByakugan.STAGE_TENSEIGAN;
        } else if (helmet.func_77973_b() == ItemDynamicSharingan.helmet) {
            return ItemDynamicSharingan.isRinneganUnlocked(helmet) &&
                   ItemDynamicSharingan.isInRinneganForm(helmet) &&
                   ItemDynamicSharingan.isActive(helmet);
        }
        return false;
    }
}
