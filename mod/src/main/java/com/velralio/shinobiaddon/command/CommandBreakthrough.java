/*
 * Player command that spends one Limit Break charge to unseal an S-rank stat in NinjaStatTracker.
 * The handler checks, in order, the argument count, the stat name, whether the stat is already
 * unsealed, the configured cap on unsealed stats, the charge count and the stat's rank. Any
 * failing check throws before state changes. Only after all of them pass does it deduct a charge,
 * unseal the stat, send two chat lines and play a sound. Tab completion prefers the player's
 * candidate stats and falls back to all stat names.
 */
package com.velralio.shinobiaddon.command;

import com.velralio.shinobiaddon.config.NinjaStatConfig;
import com.velralio.shinobiaddon.stats.NinjaStatTracker;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.command.CommandBase;
import net.minecraft.command.CommandException;
import net.minecraft.command.ICommandSender;
import net.minecraft.command.WrongUsageException;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.SoundEvents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;

/**
 * /breakthrough <stat name> — spends one Limit Break charge to unseal an S-rank stat,
 * letting it grow to a new ceiling and reach SS.
 */
public class CommandBreakthrough extends CommandBase {

    @Override
    public String func_71517_b() { return "breakthrough"; }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "/breakthrough <taijutsu|kenjutsu|speed|strength|genjutsu>";
    }

    @Override
    public int func_82362_a() { return 0; }

    @Override
    public boolean func_184882_a(MinecraftServer server, ICommandSender sender) { return true; }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args)
            throws CommandException {
        EntityPlayerMP player = func_71521_c(sender);
        if (args.length < 1) {
            throw new WrongUsageException(func_71518_a(sender));
        }
        // Lower-casing lets "Speed" match "speed" in STAT_NAMES.
        String stat = args[0].toLowerCase();
        if (!Arrays.asList(NinjaStatTracker.STAT_NAMES).contains(stat)) {
            throw new CommandException("Unknown stat: " + stat + ". Valid: "
                + String.join(", ", NinjaStatTracker.STAT_NAMES));
        }
        if (NinjaStatTracker.isStatUnsealed(player, stat)) {
            throw new CommandException(NinjaStatTracker.capitalizeStat(stat)
                + " has already transcended its limit.");
        }
        int max = NinjaStatConfig.maxSSRankStats;
        // With maxSSRankStats at 2 and two stats already unsealed, size 2 >= 2 and the command is
        // refused.
        if (NinjaStatTracker.getUnsealedStats(player).size() >= max) {
            throw new CommandException("Only " + max + " stat" + (max == 1 ? "" : "s")
                + " can transcend to SS rank.");
        }
        if (NinjaStatTracker.getLimitBreakCharges(player) <= 0) {
            throw new CommandException("You hold no Limit Break power — use a Limit Break Stone first.");
        }
        // Ranks compare as integers, so any rank value below RANK_S is refused.
        if (NinjaStatTracker.getRankForStatName(player, stat) < NinjaStatTracker.RANK_S) {
            throw new CommandException(NinjaStatTracker.capitalizeStat(stat)
                + " must reach S rank before its limit can be broken.");
        }
        // The charge is taken before unsealing; both happen only after every check above has
        // passed.
        NinjaStatTracker.addLimitBreakCharges(player, -1);
        NinjaStatTracker.unsealStat(player, stat);
        player.func_145747_a(new TextComponentString(TextFormatting.LIGHT_PURPLE + "" + TextFormatting.BOLD
            + "LIMIT BREAK!"));
        player.func_145747_a(new TextComponentString(TextFormatting.GRAY + NinjaStatTracker.capitalizeStat(stat)
            + "'s ceiling shatters — it may now grow to level " + TextFormatting.LIGHT_PURPLE
            + NinjaStatConfig.limitBreakMaxLevel + TextFormatting.GRAY + " and ascend to "
            + TextFormatting.LIGHT_PURPLE + "" + TextFormatting.BOLD + "SS rank" + TextFormatting.RESET
            + TextFormatting.GRAY + "."));
        // The sound plays at the player's coordinates with volume 0.6 and pitch 1.4.
        player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
            SoundEvents.field_187754_de, SoundCategory.PLAYERS, 0.6f, 1.4f);
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args,
                                      @Nullable BlockPos targetPos) {
        // Only the first argument completes; later positions get an empty list.
        if (args.length == 1) {
            if (sender instanceof EntityPlayerMP) {
                List<String> candidates = NinjaStatTracker.getBreakthroughCandidates((EntityPlayerMP) sender);
                // An empty candidate list falls through to offering every stat name.
                if (!candidates.isEmpty()) return func_175762_a(args, candidates);
            }
            return func_71530_a(args, NinjaStatTracker.STAT_NAMES);
        }
        return Collections.emptyList();
    }
}
