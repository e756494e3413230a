// Stand-in for Minecraft's CommandBase, written from this project's calls: the permission check
// (the sender's level against the command's) and the helpers commands use to read arguments,
// find players and complete words.
package net.minecraft.command;

import com.google.common.primitives.Doubles;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;

public abstract class CommandBase implements ICommand {
    @Override
    public List<String> func_71514_a() {
        return Collections.emptyList();
    }

    public int func_82362_a() {
        return 4;
    }

    @Override
    public boolean func_184882_a(MinecraftServer server, ICommandSender sender) {
        return sender.func_70003_b(this.func_82362_a(), this.func_71517_b());
    }

    @Override
    public List<String> func_184883_a(MinecraftServer server, ICommandSender sender, String[] args, @Nullable BlockPos targetPos) {
        return Collections.emptyList();
    }

    @Override
    public int compareTo(ICommand other) {
        return this.func_71517_b().compareTo(other.func_71517_b());
    }

    public static int func_175755_a(String input) throws NumberInvalidException {
        try {
            return Integer.parseInt(input);
        } catch (NumberFormatException e) {
            throw new NumberInvalidException("commands.generic.num.invalid", input);
        }
    }

    public static int func_175764_a(String input, int min, int max) throws NumberInvalidException {
        int i = func_175755_a(input);
        if (i < min) {
            throw new NumberInvalidException("commands.generic.num.tooSmall", i, min);
        }
        if (i > max) {
            throw new NumberInvalidException("commands.generic.num.tooBig", i, max);
        }
        return i;
    }

    public static long func_175766_b(String input) throws NumberInvalidException {
        try {
            return Long.parseLong(input);
        } catch (NumberFormatException e) {
            throw new NumberInvalidException("commands.generic.num.invalid", input);
        }
    }

    public static long func_175760_a(String input, long min, long max) throws NumberInvalidException {
        long i = func_175766_b(input);
        if (i < min) {
            throw new NumberInvalidException("commands.generic.num.tooSmall", i, min);
        }
        if (i > max) {
            throw new NumberInvalidException("commands.generic.num.tooBig", i, max);
        }
        return i;
    }

    public static double func_175765_c(String input) throws NumberInvalidException {
        try {
            double d = Double.parseDouble(input);
            if (!Doubles.isFinite(d)) {
                throw new NumberInvalidException("commands.generic.num.invalid", input);
            }
            return d;
        } catch (NumberFormatException e) {
            throw new NumberInvalidException("commands.generic.num.invalid", input);
        }
    }

    public static double func_175756_a(String input, double min, double max) throws NumberInvalidException {
        double d = func_175765_c(input);
        if (d < min) {
            throw new NumberInvalidException("commands.generic.num.tooSmall", String.format("%.2f", d), String.format("%.2f", min));
        }
        if (d > max) {
            throw new NumberInvalidException("commands.generic.num.tooBig", String.format("%.2f", d), String.format("%.2f", max));
        }
        return d;
    }

    public static boolean func_180527_d(String input) throws CommandException {
        if ("true".equals(input) || "1".equals(input)) {
            return true;
        }
        if ("false".equals(input) || "0".equals(input)) {
            return false;
        }
        throw new CommandException("commands.generic.boolean.invalid", input);
    }

    public static EntityPlayerMP func_71521_c(ICommandSender sender) throws PlayerNotFoundException {
        if (sender instanceof EntityPlayerMP) {
            return (EntityPlayerMP) sender;
        }
        throw new PlayerNotFoundException("commands.generic.player.unspecified");
    }

    public static EntityPlayerMP func_184888_a(MinecraftServer server, ICommandSender sender, String target) throws CommandException {
        EntityPlayerMP player = null;
        // Only "@p" and "@s" are read as selectors, and both give the sender's own entity.
        // Minecraft parses any selector, and there "@p" picks the nearest player.
        if ("@p".equals(target) || "@s".equals(target)) {
            Entity self = sender.func_174793_f();
            player = self instanceof EntityPlayerMP ? (EntityPlayerMP) self : null;
        } else {
            player = server.func_184103_al().func_152612_a(target);
            if (player == null) {
                try {
                    player = server.func_184103_al().func_177451_a(java.util.UUID.fromString(target));
                } catch (IllegalArgumentException e) {
                    player = null;
                }
            }
        }
        if (player == null) {
            throw new PlayerNotFoundException("commands.generic.player.notFound", target);
        }
        return player;
    }

    public static boolean func_175781_a(String original, String region) {
        return region.regionMatches(true, 0, original, 0, original.length());
    }

    public static List<String> func_71530_a(String[] args, String... possibilities) {
        return func_175762_a(args, Arrays.asList(possibilities));
    }

    public static List<String> func_175762_a(String[] inputArgs, Collection<?> possibleCompletions) {
        String last = inputArgs[inputArgs.length - 1];
        List<String> list = new ArrayList<>();
        // Only whole strings are matched. Minecraft, when nothing matches, also tries a
        // ResourceLocation's path alone, so "sto" completes "minecraft:stone" there but not here.
        for (Object o : possibleCompletions) {
            String s = o instanceof ResourceLocation ? o.toString() : String.valueOf(o);
            if (func_175781_a(last, s)) {
                list.add(s);
            }
        }
        return list;
    }
}
