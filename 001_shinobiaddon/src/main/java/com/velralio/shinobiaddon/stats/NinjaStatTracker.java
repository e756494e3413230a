/*
 * Tracks four per-player experience stats (taijutsu, kenjutsu, speed, strength), plus taijutsu
 * skill points, unlocked skill nodes and unlocked styles, all kept in the compound returned by
 * ShinobiPersistedData.get. Experience turns into a level by whole division by the per-level cost,
 * and a level turns into a rank index through the configured thresholds. The add*Xp methods
 * announce level-ups and rank-ups, and the taijutsu one also awards skill points and syncs the
 * count to the client. applyStats reads the stored experience back and turns each rank into a
 * fixed-UUID attribute modifier, replacing an old modifier only when its value or operation
 * changed. The weapon checks sort held stacks into unarmed, kenjutsu or neither.
 */
package com.velralio.shinobiaddon.stats;

import com.velralio.shinobiaddon.config.NinjaStatConfig;
import com.velralio.shinobiaddon.config.TaijutsuConfig;
import com.velralio.shinobiaddon.items.weapons.ItemSusanooChakram;
import com.velralio.shinobiaddon.items.weapons.ItemSusanooCrossbow;
import com.velralio.shinobiaddon.items.weapons.ItemSusanooDrill;
import com.velralio.shinobiaddon.items.weapons.ItemSusanooFan;
import com.velralio.shinobiaddon.items.weapons.ItemSusanooGreatSword;
import com.velralio.shinobiaddon.items.weapons.ItemSusanooKamas;
import com.velralio.shinobiaddon.items.weapons.ItemSusanooKatana;
import com.velralio.shinobiaddon.items.weapons.ItemSusanooKrisBlades;
import com.velralio.shinobiaddon.items.weapons.ItemSusanooScythe;
import com.velralio.shinobiaddon.items.weapons.ItemSusanooSpear;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.PacketSyncSkillPoints;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.attributes.AttributeModifier;
import net.minecraft.entity.ai.attributes.IAttribute;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.item.ItemSword;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagString;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;

/**
 * Every member is static, and all state lives in the player's persisted compound, so any call sees
 * the effect of earlier calls on the same player.
 */
public class NinjaStatTracker {

    public static final String KEY_TAIJUTSU = "stat_taijutsu_xp";
    public static final String KEY_KENJUTSU = "stat_kenjutsu_xp";
    public static final String KEY_SPEED = "stat_speed_xp";
    public static final String KEY_STRENGTH = "stat_strength_xp";
    public static final String KEY_TAIJUTSU_POINTS = "taijutsu_skill_points";
    /**
     * Holds the highest taijutsu level that has already paid milestone points, so points lost with
     * experience are not paid again when those levels are regained.
     */
    private static final String KEY_TAIJUTSU_LAST_MILESTONE = "taijutsu_last_milestone";
    public static final String KEY_UNLOCKED_NODES = "taijutsu_unlocked_nodes";

    public static final String KEY_UNLOCKED_STYLES = "taijutsu_unlocked_styles";

    /**
     * Each stat uses its own fixed UUID so that its modifier can be found and replaced on later
     * calls instead of stacking another copy.
     */
    public static final UUID UUID_TAIJUTSU_DMG = UUID.fromString("a1b2c3d4-0001-0000-0000-000000000001");
    public static final UUID UUID_KENJUTSU_DMG = UUID.fromString("a1b2c3d4-0002-0000-0000-000000000002");
    public static final UUID UUID_SPEED = UUID.fromString("a1b2c3d4-0003-0000-0000-000000000003");
    public static final UUID UUID_STRENGTH_DMG = UUID.fromString("a1b2c3d4-0004-0000-0000-000000000004");

    /**
     * Indexed by the rank from getRankFromLevel, so at most six rank thresholds may be configured.
     */
    public static final String[] RANK_NAMES = {"E", "D", "C", "B", "A", "S"};

    /**
     * Experience cap used by addTaijutsuXp, the level limit times the per-level cost; with a limit
     * of 50 and 100 per level the cap is 5000.
     */
    public static double getMaxTaijutsuXp() {
        return NinjaStatConfig.maxLevel * NinjaStatConfig.taijutsuXpPerLevel;
    }

    public static double getMaxKenjutsuXp() {
        return NinjaStatConfig.maxLevel * NinjaStatConfig.kenjutsuXpPerLevel;
    }

    public static double getMaxSpeedXp() {
        return NinjaStatConfig.maxLevel * NinjaStatConfig.speedXpPerLevel;
    }

    public static double getMaxStrengthXp() {
        return NinjaStatConfig.maxLevel * NinjaStatConfig.strengthXpPerLevel;
    }

    // Skill Node Methods

    public static Set<String> getUnlockedSkillNodes(EntityPlayer player) {
        // A new set is built on every call, so changing it does not change the stored list.
        Set<String> nodes = new HashSet<>();
        NBTTagCompound nbt = ShinobiPersistedData.get(player);
        if (nbt.func_74764_b(KEY_UNLOCKED_NODES)) {
            NBTTagList list = nbt.func_150295_c(KEY_UNLOCKED_NODES, 8);
            for (int i = 0; i < list.func_74745_c(); i++) {
                nodes.add(list.func_150307_f(i));
            }
        }
        return nodes;
    }

    public static void addUnlockedSkillNode(EntityPlayer player, String nodeId) {
        NBTTagCompound nbt = ShinobiPersistedData.get(player);
        NBTTagList list;
        if (nbt.func_74764_b(KEY_UNLOCKED_NODES)) {
            list = nbt.func_150295_c(KEY_UNLOCKED_NODES, 8);
        } else {
            list = new NBTTagList();
        }
        // A linear scan keeps the stored list free of duplicates, so unlocking a node twice leaves
        // one entry.
        for (int i = 0; i < list.func_74745_c(); i++) {
            if (list.func_150307_f(i).equals(nodeId))
                return;
        }
        list.func_74742_a(new NBTTagString(nodeId));
        // Writing the list back is required when it was newly created; for an existing list it
        // stores the same tag again.
        nbt.func_74782_a(KEY_UNLOCKED_NODES, list);
    }

    public static boolean isNodeUnlocked(EntityPlayer player, String nodeId) {
        return getUnlockedSkillNodes(player).contains(nodeId);
    }

    public static void resetSkillNodes(EntityPlayer player) {
        // Only the node list is removed; skill points, styles and the milestone mark stay as they
        // are.
        ShinobiPersistedData.get(player).func_82580_o(KEY_UNLOCKED_NODES);
    }

    // Taijutsu Style Methods

    public static boolean hasTaijutsuStyle(EntityPlayer player, String styleKey) {
        NBTTagCompound nbt = ShinobiPersistedData.get(player);
        if (!nbt.func_74764_b(KEY_UNLOCKED_STYLES))
            return false;
        NBTTagList list = nbt.func_150295_c(KEY_UNLOCKED_STYLES, 8);
        for (int i = 0; i < list.func_74745_c(); i++) {
            if (list.func_150307_f(i).equals(styleKey))
                return true;
        }
        return false;
    }

    public static void unlockTaijutsuStyle(EntityPlayer player, String styleKey) {
        // Unlocking an owned style returns early, so the list never holds a key twice.
        if (hasTaijutsuStyle(player, styleKey))
            return;
        NBTTagCompound nbt = ShinobiPersistedData.get(player);
        NBTTagList list = nbt.func_74764_b(KEY_UNLOCKED_STYLES)
                ? nbt.func_150295_c(KEY_UNLOCKED_STYLES, 8)
                : new NBTTagList();
        list.func_74742_a(new NBTTagString(styleKey));
        nbt.func_74782_a(KEY_UNLOCKED_STYLES, list);
    }

    // Level + Rank Calculations

    public static int getLevel(double xp, double xpPerLevel) {
        // Truncating division: 250 xp at 100 per level gives level 2, and 99 xp gives level 0.
        return (int) (xp / xpPerLevel);
    }

    public static int getRankFromLevel(int level) {
        int rank = 0;
        // Scans from the highest threshold down, so the thresholds must be ascending; a level
        // below every threshold keeps rank 0. With thresholds {0,10,20,30,40,50}, level 27 stops
        // at index 2.
        for (int i = NinjaStatConfig.rankLevelThresholds.length - 1; i >= 0; i--) {
            if (level >= NinjaStatConfig.rankLevelThresholds[i]) {
                rank = i;
                break;
            }
        }
        return rank;
    }

    public static int getRankIndex(double xp, double xpPerLevel) {
        return getRankFromLevel(getLevel(xp, xpPerLevel));
    }

    /**
     * Single-argument overloads assume taijutsu's per-level cost whatever stat the experience came
     * from.
     */
    public static int getRankIndex(double xp) {
        return getRankIndex(xp, NinjaStatConfig.taijutsuXpPerLevel);
    }

    public static String getRankName(double xp, double xpPerLevel) {
        return RANK_NAMES[getRankIndex(xp, xpPerLevel)];
    }

    public static String getRankName(double xp) {
        return getRankName(xp, NinjaStatConfig.taijutsuXpPerLevel);
    }

    public static float getLevelProgress(double xp, double xpPerLevel) {
        // Fraction of the way through the current level: 250 xp at 100 per level gives 0.5, and an
        // exact multiple, including the cap, gives 0.
        return (float) ((xp % xpPerLevel) / xpPerLevel);
    }

    public static int getTaijutsuLevel(EntityPlayer player) {
        return getLevel(getTaijutsuXp(player), NinjaStatConfig.taijutsuXpPerLevel);
    }

    public static int getKenjutsuLevel(EntityPlayer player) {
        return getLevel(getKenjutsuXp(player), NinjaStatConfig.kenjutsuXpPerLevel);
    }

    public static int getSpeedLevel(EntityPlayer player) {
        return getLevel(getSpeedXp(player), NinjaStatConfig.speedXpPerLevel);
    }

    public static int getStrengthLevel(EntityPlayer player) {
        return getLevel(getStrengthXp(player), NinjaStatConfig.strengthXpPerLevel);
    }

    public static int getTaijutsuRank(EntityPlayer player) {
        return getRankIndex(getTaijutsuXp(player), NinjaStatConfig.taijutsuXpPerLevel);
    }

    public static int getKenjutsuRank(EntityPlayer player) {
        return getRankIndex(getKenjutsuXp(player), NinjaStatConfig.kenjutsuXpPerLevel);
    }

    public static int getSpeedRank(EntityPlayer player) {
        return getRankIndex(getSpeedXp(player), NinjaStatConfig.speedXpPerLevel);
    }

    public static int getStrengthRank(EntityPlayer player) {
        return getRankIndex(getStrengthXp(player), NinjaStatConfig.strengthXpPerLevel);
    }

    // XP Read/Add

    public static double getTaijutsuXp(EntityPlayer player) {
        return ShinobiPersistedData.get(player).func_74769_h(KEY_TAIJUTSU);
    }

    public static double getKenjutsuXp(EntityPlayer player) {
        return ShinobiPersistedData.get(player).func_74769_h(KEY_KENJUTSU);
    }

    public static double getSpeedXp(EntityPlayer player) {
        return ShinobiPersistedData.get(player).func_74769_h(KEY_SPEED);
    }

    public static double getStrengthXp(EntityPlayer player) {
        return ShinobiPersistedData.get(player).func_74769_h(KEY_STRENGTH);
    }

    public static int getSkillPoints(EntityPlayer player) {
        return ShinobiPersistedData.get(player).func_74762_e(KEY_TAIJUTSU_POINTS);
    }

    public static void addTaijutsuXp(EntityPlayer player, double amount) {
        double oldXp = getTaijutsuXp(player);
        int oldLevel = getLevel(oldXp, NinjaStatConfig.taijutsuXpPerLevel);
        int oldRank = getRankFromLevel(oldLevel);
        // Only the upper end is clamped; a negative amount lowers the stored experience.
        double newXp = Math.min(oldXp + amount, getMaxTaijutsuXp());
        ShinobiPersistedData.get(player).func_74780_a(KEY_TAIJUTSU, newXp);

        int newLevel = getLevel(newXp, NinjaStatConfig.taijutsuXpPerLevel);
        int newRank = getRankFromLevel(newLevel);

        if (newLevel > oldLevel) {
            player.func_146105_b(
                    new TextComponentString(TextFormatting.YELLOW + "Taijutsu Level Up! "
                            + TextFormatting.WHITE + "Lv." + newLevel),
                    true);
        }
        // Points come from the final rank only, so jumping from rank 0 straight to rank 2 in one
        // call grants 3, not 2 plus 3.
        if (newRank > oldRank) {
            sendRankUpMessage(player, "Taijutsu", newRank);
            int points = POINTS_PER_RANK[newRank];
            addSkillPoints(player, points);
            player.func_145747_a(
                    new TextComponentString(TextFormatting.AQUA + "+" + points + " Taijutsu Skill Point"
                            + (points > 1 ? "s" : "") + " (rank-up bonus)"));
        }

        NBTTagCompound nbt = ShinobiPersistedData.get(player);
        int lastAwarded = nbt.func_74762_e(KEY_TAIJUTSU_LAST_MILESTONE);
        // Taking the larger of the old level and the stored mark keeps the milestone count from
        // starting below levels already paid. With 5 levels per milestone, old level 4, mark 0 and
        // new level 11, the old milestone is 0 and the new one is 2.
        int oldMilestone = Math.max(oldLevel, lastAwarded) / TaijutsuConfig.levelsPerMilestone;
        int newMilestone = newLevel / TaijutsuConfig.levelsPerMilestone;
        // The second check stops a payout when the new level does not pass the mark, as after
        // experience was lost and partly regained.
        if (newMilestone > oldMilestone && newLevel > lastAwarded) {
            int milestonesReached = newMilestone - oldMilestone;
            // Pays one point per level in each milestone crossed: in the example above, 2
            // milestones times 5 gives 10 points, and the mark becomes 11.
            int milestonePoints = milestonesReached * TaijutsuConfig.levelsPerMilestone;
            addSkillPoints(player, milestonePoints);
            nbt.func_74768_a(KEY_TAIJUTSU_LAST_MILESTONE, newLevel);
            // When the rank also rose, the milestone points are still added but only the rank-up
            // chat lines are shown.
            if (newRank == oldRank) {
                player.func_145747_a(new TextComponentString(
                        TextFormatting.AQUA + "+" + milestonePoints + " Skill Point" + (milestonePoints > 1 ? "s" : "")));
            }
        }
    }

    /**
     * Kenjutsu, speed and strength share the clamp and message logic of taijutsu but award no
     * skill points and keep no milestone mark.
     */
    public static void addKenjutsuXp(EntityPlayer player, double amount) {
        double oldXp = getKenjutsuXp(player);
        int oldLevel = getLevel(oldXp, NinjaStatConfig.kenjutsuXpPerLevel);
        int oldRank = getRankFromLevel(oldLevel);
        double newXp = Math.min(oldXp + amount, getMaxKenjutsuXp());
        ShinobiPersistedData.get(player).func_74780_a(KEY_KENJUTSU, newXp);
        int newLevel = getLevel(newXp, NinjaStatConfig.kenjutsuXpPerLevel);
        int newRank = getRankFromLevel(newLevel);
        if (newLevel > oldLevel) {
            player.func_146105_b(
                    new TextComponentString(TextFormatting.YELLOW + "Kenjutsu Level Up! "
                            + TextFormatting.WHITE + "Lv." + newLevel),
                    true);
        }
        if (newRank > oldRank)
            sendRankUpMessage(player, "Kenjutsu", newRank);
    }

    public static void addSpeedXp(EntityPlayer player, double amount) {
        double oldXp = getSpeedXp(player);
        int oldLevel = getLevel(oldXp, NinjaStatConfig.speedXpPerLevel);
        int oldRank = getRankFromLevel(oldLevel);
        double newXp = Math.min(oldXp + amount, getMaxSpeedXp());
        ShinobiPersistedData.get(player).func_74780_a(KEY_SPEED, newXp);
        int newLevel = getLevel(newXp, NinjaStatConfig.speedXpPerLevel);
        int newRank = getRankFromLevel(newLevel);
        if (newLevel > oldLevel) {
            player.func_146105_b(
                    new TextComponentString(TextFormatting.YELLOW + "Speed Level Up! "
                            + TextFormatting.WHITE + "Lv." + newLevel),
                    true);
        }
        if (newRank > oldRank)
            sendRankUpMessage(player, "Speed", newRank);
    }

    public static void addStrengthXp(EntityPlayer player, double amount) {
        double oldXp = getStrengthXp(player);
        int oldLevel = getLevel(oldXp, NinjaStatConfig.strengthXpPerLevel);
        int oldRank = getRankFromLevel(oldLevel);
        double newXp = Math.min(oldXp + amount, getMaxStrengthXp());
        ShinobiPersistedData.get(player).func_74780_a(KEY_STRENGTH, newXp);
        int newLevel = getLevel(newXp, NinjaStatConfig.strengthXpPerLevel);
        int newRank = getRankFromLevel(newLevel);
        if (newLevel > oldLevel) {
            player.func_146105_b(
                    new TextComponentString(TextFormatting.YELLOW + "Strength Level Up! "
                            + TextFormatting.WHITE + "Lv." + newLevel),
                    true);
        }
        if (newRank > oldRank)
            sendRankUpMessage(player, "Strength", newRank);
    }

    public static void addSkillPoints(EntityPlayer player, int amount) {
        // No floor is applied, so a negative amount can leave the stored count below zero.
        int updated = getSkillPoints(player) + amount;
        ShinobiPersistedData.get(player).func_74768_a(KEY_TAIJUTSU_POINTS, updated);
        syncSkillPointsToClient(player, updated);
    }

    public static boolean spendSkillPoint(EntityPlayer player) {
        int current = getSkillPoints(player);
        // Returns false without writing when the count is zero or negative, so callers can use the
        // result to decide whether to unlock something.
        if (current <= 0)
            return false;
        int updated = current - 1;
        ShinobiPersistedData.get(player).func_74768_a(KEY_TAIJUTSU_POINTS, updated);
        syncSkillPointsToClient(player, updated);
        return true;
    }

    private static void syncSkillPointsToClient(EntityPlayer player, int newCount) {
        // The packet is sent only when the check on the player's world passes and the player is an
        // EntityPlayerMP, the type sendTo requires.
        if (player.field_70170_p.field_72995_K)
            return;
        if (!(player instanceof EntityPlayerMP))
            return;
        JutsuPacketHandler.INSTANCE.sendTo(new PacketSyncSkillPoints(newCount), (EntityPlayerMP) player);
    }

    // Points per rank-up: E=0(base), D+=2, C+=3, B+=4, A+=5, S+=6
    private static final int[] POINTS_PER_RANK = { 0, 2, 3, 4, 5, 6 };

    private static void sendRankUpMessage(EntityPlayer player, String statName, int newRank) {
        String rankFormatted = getRankFormatted(newRank);
        player.func_145747_a(
                new TextComponentString(TextFormatting.GOLD + "[ " + TextFormatting.BOLD + statName
                        + TextFormatting.RESET + TextFormatting.GOLD + " rank increased to " + TextFormatting.BOLD
                        + rankFormatted + TextFormatting.RESET + TextFormatting.GOLD + " ]"));
    }

    private static String getRankFormatted(int rank) {
        // Any rank outside 1 to 5, including 0, is shown as E-Rank.
        switch (rank) {
            case 1:
                return TextFormatting.GRAY + "D-Rank";
            case 2:
                return TextFormatting.BLUE + "C-Rank";
            case 3:
                return TextFormatting.GREEN + "B-Rank";
            case 4:
                return TextFormatting.GOLD + "A-Rank";
            case 5:
                return TextFormatting.RED + "" + TextFormatting.BOLD + "S-Rank";
            default:
                return TextFormatting.DARK_GRAY + "E-Rank";
        }
    }

    // Attribute Bonuses

    public static void applyStats(EntityPlayer player) {
        applyTaijutsuStat(player);
        applyKenjutsuStat(player);
        applySpeedStat(player);
        applyStrengthStat(player);
        // Skill-node bonuses are applied after the four rank modifiers.
        TaijutsuSkillBonuses.applyBonuses(player);
    }

    private static void applyTaijutsuStat(EntityPlayer player) {
        int rank = getRankIndex(getTaijutsuXp(player), NinjaStatConfig.taijutsuXpPerLevel);
        // Rank 0 gives no bonus without reading the array, so entry 0 of each per-rank array is
        // never used, but each array needs an entry for every rank index that can occur.
        double value = rank > 0 ? NinjaStatConfig.taijutsuDamagePerRank[rank] : 0.0;
        // Taijutsu and kenjutsu both change the same attribute under different UUIDs, so their
        // bonuses add together.
        applyAttributeIfChanged(player, SharedMonsterAttributes.field_111264_e,
                UUID_TAIJUTSU_DMG, "ninja.taijutsu", value, 0);
    }

    private static void applyKenjutsuStat(EntityPlayer player) {
        int rank = getRankIndex(getKenjutsuXp(player), NinjaStatConfig.kenjutsuXpPerLevel);
        double value = rank > 0 ? NinjaStatConfig.kenjutsuDamagePerRank[rank] : 0.0;
        applyAttributeIfChanged(player, SharedMonsterAttributes.field_111264_e,
                UUID_KENJUTSU_DMG, "ninja.kenjutsu", value, 0);
    }

    private static void applySpeedStat(EntityPlayer player) {
        int rank = getRankIndex(getSpeedXp(player), NinjaStatConfig.speedXpPerLevel);
        double value = rank > 0 ? NinjaStatConfig.speedBonusPerRank[rank] : 0.0;
        // Speed is the only stat that uses operation 1; the others use operation 0.
        applyAttributeIfChanged(player, SharedMonsterAttributes.field_111263_d,
                UUID_SPEED, "ninja.speed", value, 1);
    }

    private static void applyStrengthStat(EntityPlayer player) {
        int rank = getRankIndex(getStrengthXp(player), NinjaStatConfig.strengthXpPerLevel);
        double value = rank > 0 ? NinjaStatConfig.strengthToughnessPerRank[rank] : 0.0;
        applyAttributeIfChanged(player, SharedMonsterAttributes.field_189429_h,
                UUID_STRENGTH_DMG, "ninja.strength", value, 0);
    }

    private static void applyAttributeIfChanged(EntityPlayer player, IAttribute attribute,
            UUID uuid, String name, double value, int operation) {
        IAttributeInstance inst = player.func_110148_a(attribute);
        if (inst == null)
            return;
        // If a modifier with the same UUID already has this value and operation, nothing changes,
        // so calling this on every update leaves attributes untouched until a rank changes.
        AttributeModifier existing = inst.func_111127_a(uuid);
        if (existing != null) {
            if (existing.func_111164_d() == value && existing.func_111169_c() == operation)
                return;
            inst.func_111124_b(existing);
        }
        // A value of zero or less only removes the old modifier, so dropping back to rank 0 leaves
        // the attribute without this UUID.
        if (value > 0) {
            inst.func_111121_a(new AttributeModifier(uuid, name, value, operation));
        }
    }

    // Weapon Requirements

    public static boolean isKenjutsuWeapon(ItemStack stack) {
        if (stack.func_190926_b())
            return false;
        // Susanoo items are rejected before the ItemSword test, so none of them counts as a
        // kenjutsu weapon whatever its class.
        if (isSusanooWeapon(stack))
            return false;
        return stack.func_77973_b() instanceof ItemSword;
    }

    public static boolean isUnarmed(ItemStack stack) {
        // Only an empty stack counts as unarmed; holding any item, even a non-weapon, does not.
        return stack.func_190926_b();
    }

    private static boolean isSusanooWeapon(ItemStack stack) {
        return stack.func_77973_b() instanceof ItemSusanooChakram
                || stack.func_77973_b() instanceof ItemSusanooDrill
                || stack.func_77973_b() instanceof ItemSusanooCrossbow
                || stack.func_77973_b() instanceof ItemSusanooKatana
                || stack.func_77973_b() instanceof ItemSusanooGreatSword
                || stack.func_77973_b() instanceof ItemSusanooFan
                || stack.func_77973_b() instanceof ItemSusanooKamas
                || stack.func_77973_b() instanceof ItemSusanooScythe
                || stack.func_77973_b() instanceof ItemSusanooKrisBlades
                || stack.func_77973_b() instanceof ItemSusanooSpear;
    }
}
