/*
 * Toggles a King of Hell summon tied to the player's active dojutsu helmet, keeping the spawned
 * entity's UUID in the helmet's NBT so the next call can find it again. execute reads that UUID to
 * choose a path. summonKingOfHell charges chakra (creative players are not charged), spawns the
 * entity and records its id. dismissKingOfHell sets the entity's health to zero and always clears
 * the id. isKingOfHellActive and cleanupIfDead look the UUID up in the server world, and
 * cleanupIfDead drops a stale id so the next execute summons again.
 */
package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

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
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.Chakra;
import net.narutomod.entity.EntityKingOfHell;

public class TenseiganNarakaPathAbility {

    /**
     * Chakra charged per summon; dismissing costs nothing.
     */
    private static final double NARAKA_PATH_CHAKRA = 100;
    /**
     * Key prefix only: setUniqueId stores the UUID as two long tags, "KoH_idMost" and
     * "KoH_idLeast", which is why the helpers below address those suffixed names directly.
     */
    private static final String NBT_KOH_ID = "KoH_id";

    public static void execute(EntityPlayerMP player) {
        if (player == null || player.field_70170_p == null) return;
        if (player.field_70170_p.field_72995_K) return; // server-side only

        World world = player.field_70170_p;

        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);

        // Visual arm-swing
        player.func_184609_a(EnumHand.MAIN_HAND);

        // Attaching an empty compound when the helmet has none means the UUID read below finds
        // nothing and the later write lands on a tag the helmet keeps.
        if (!helmet.func_77942_o()) helmet.func_77982_d(new NBTTagCompound());
        NBTTagCompound nbt = helmet.func_77978_p();

        // Toggle: summon when no King of Hell is tracked, otherwise dismiss it
        UUID kohId = getKingOfHellId(nbt);
        // A null id means nothing is tracked, so this press summons; any stored id, live or not,
        // sends it to dismissal.
        if (kohId == null) {
            summonKingOfHell(player, world, helmet, nbt);
        } else {
            dismissKingOfHell(player, world, nbt, kohId);
        }
    }

    private static void summonKingOfHell(EntityPlayerMP player, World world, ItemStack helmet, NBTTagCompound nbt) {
        Chakra.Pathway cp = Chakra.pathway(player);

        if (!player.func_184812_l_()) {
            // Either failure shows the chakra warning and returns before anything spawns, so no id
            // is written.
            if (cp.getAmount() < NARAKA_PATH_CHAKRA) { cp.warningDisplay(); return; }
            if (!cp.consume(NARAKA_PATH_CHAKRA)) { cp.warningDisplay(); return; }
        }

        EntityKingOfHell.EntityCustom kingOfHell = new EntityKingOfHell.EntityCustom(player, 100);
        world.func_72838_d(kingOfHell);
        // With the id stored, the next execute call takes the dismiss branch.
        nbt.func_186854_a(NBT_KOH_ID, kingOfHell.func_110124_au());

        player.func_146105_b(new TextComponentString(
                TextFormatting.AQUA + "Naraka Path: " + TextFormatting.WHITE + "King of Hell summoned!"), true);
    }

    private static void dismissKingOfHell(EntityPlayerMP player, World world, NBTTagCompound nbt, UUID kohId) {
        // Resolving a UUID needs the server world; on any other world the entity is left alone but
        // the id is still cleared below.
        if (world instanceof WorldServer) {
            Entity entity = ((WorldServer) world).func_175733_a(kohId);
            if (entity instanceof EntityKingOfHell.EntityCustom) {
                ((EntityKingOfHell.EntityCustom) entity).func_70606_j(0);
                player.func_146105_b(new TextComponentString(
                        TextFormatting.GRAY + "Naraka Path: King of Hell dismissed"), true);
            } else {
                // Reached when the UUID resolves to nothing loaded or to another entity type.
                player.func_146105_b(new TextComponentString(
                        TextFormatting.GRAY + "King of Hell is no longer active"), true);
            }
        }
        // Clearing unconditionally resets the toggle, so the next press summons even when the old
        // entity could not be found.
        removeKingOfHellId(nbt);
    }

    private static UUID getKingOfHellId(NBTTagCompound nbt) {
        // Both halves must exist; otherwise nothing is tracked and null is returned.
        if (nbt.func_74764_b(NBT_KOH_ID + "Most") && nbt.func_74764_b(NBT_KOH_ID + "Least")) {
            return nbt.func_186857_a(NBT_KOH_ID);
        }
        return null;
    }

    private static void removeKingOfHellId(NBTTagCompound nbt) {
        nbt.func_82580_o(NBT_KOH_ID + "Most");
        nbt.func_82580_o(NBT_KOH_ID + "Least");
    }

    public static boolean isKingOfHellActive(EntityPlayer player) {
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        // An empty helmet or one without a tag has never tracked a summon.
        if (helmet.func_190926_b() || !helmet.func_77942_o()) return false;
        NBTTagCompound nbt = helmet.func_77978_p();
        UUID kohId = getKingOfHellId(nbt);
        if (kohId == null) return false;
        // Only the server world can resolve the UUID, so on the client this always reports false.
        if (player.field_70170_p instanceof WorldServer) {
            Entity entity = ((WorldServer) player.field_70170_p).func_175733_a(kohId);
            // The alive check rejects an entity that is still loaded but already dying.
            return entity instanceof EntityKingOfHell.EntityCustom && entity.func_70089_S();
        }
        return false;
    }

    public static void cleanupIfDead(EntityPlayer player) {
        if (player.field_70170_p.field_72995_K) return;
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        // Only a helmet of the ItemDynamicByakugan item is inspected; any other helmet returns
        // without its tag being touched.
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicByakugan.helmet) return;
        if (!helmet.func_77942_o()) return;
        NBTTagCompound nbt = helmet.func_77978_p();
        UUID kohId = getKingOfHellId(nbt);
        if (kohId != null && player.field_70170_p instanceof WorldServer) {
            Entity entity = ((WorldServer) player.field_70170_p).func_175733_a(kohId);
            // The id is dropped when the entity is missing, of another type or dead, and kept only
            // while it is alive.
            if (!(entity instanceof EntityKingOfHell.EntityCustom) || !entity.func_70089_S()) {
                removeKingOfHellId(nbt);
            }
        }
    }

    private static boolean canUseNarakaPath(EntityPlayer player, ItemStack helmet) {
        if (helmet.func_77973_b() == ItemDynamicByakugan.helmet) {
            // Byakugan needs form 2, active and stage at least 2; Sharingan needs the Rinnegan
            // unlocked, in Rinnegan form and active.
            return ItemDynamicByakugan.getCurrentForm(helmet) == 2 && ItemDynamicByakugan.isActive(helmet) && ItemDynamicByakugan.getStage(helmet) >= 2;
        } else if (helmet.func_77973_b() == ItemDynamicSharingan.helmet) {
            return ItemDynamicSharingan.isRinneganUnlocked(helmet) && ItemDynamicSharingan.isInRinneganForm(helmet) && ItemDynamicSharingan.isActive(helmet);
        }
        return false;
    }
}
