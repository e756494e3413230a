// Stand-in for Minecraft's /advancement command, written from this project's calls (the advancements
// the mod checks and grants): for an op (level 2), "grant" or "revoke" a player "only" one advancement
// (every criterion, or the one named), and "test" whether a player has it (or one criterion of it).
package net.minecraft.command;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.PlayerAdvancements;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.TextComponentTranslation;

public class CommandAdvancement extends CommandBase {
    @Override
    public String func_71517_b() {
        return "advancement";
    }

    @Override
    public int func_82362_a() {
        return 2;
    }

    @Override
    public String func_71518_a(ICommandSender sender) {
        return "commands.advancement.usage";
    }

    @Override
    public void func_184881_a(MinecraftServer server, ICommandSender sender, String[] args) throws CommandException {
        boolean test = args.length >= 3 && "test".equals(args[0]);
        // Only the "only" mode is accepted here. Minecraft's command also has the everything,
        // from, through and until modes, and it offers tab completions, which this class leaves to
        // CommandBase's empty list.
        boolean grant = args.length >= 4 && "grant".equals(args[0]) && "only".equals(args[2]);
        boolean revoke = args.length >= 4 && "revoke".equals(args[0]) && "only".equals(args[2]);
        if (!test && !grant && !revoke || args.length > (test ? 4 : 5)) {
            throw new WrongUsageException("commands.advancement.usage");
        }
        EntityPlayerMP player = func_184888_a(server, sender, args[1]);
        String id = args[test ? 2 : 3];
        Advancement advancement = server.func_191949_aK().func_192778_a(new ResourceLocation(id));
        if (advancement == null) {
            throw new CommandException("commands.advancement.advancementNotFound", id);
        }
        String criterion = args.length > (test ? 3 : 4) ? args[args.length - 1] : null;
        if (criterion != null && !advancement.func_192073_f().containsKey(criterion)) {
            throw new CommandException("commands.advancement.criterionNotFound", id, criterion);
        }
        PlayerAdvancements advancements = player.func_192039_O();
        AdvancementProgress progress = advancements.func_192747_a(advancement);
        String name = player.func_70005_c_();
        if (test) {
            boolean has = criterion == null ? progress.func_192105_a() : progress.func_192106_c(criterion).func_192151_a();
            if (!has) {
                throw new CommandException("commands.advancement.test.notDone", name, id);
            }
            sender.func_145747_a(new TextComponentTranslation("commands.advancement.test.success", name, id));
            return;
        }
        List<String> criteria = new ArrayList<>();
        if (criterion != null) {
            criteria.add(criterion);
        } else {
            for (String c : grant ? progress.func_192107_d() : progress.func_192102_e()) {
                criteria.add(c);
            }
        }
        int changed = 0;
        for (String c : criteria) {
            if (grant ? advancements.func_192750_a(advancement, c) : advancements.func_192744_b(advancement, c)) {
                ++changed;
            }
        }
        String key = "commands.advancement." + args[0] + ".only.";
        if (changed == 0) {
            throw new CommandException(key + "failed", name, id);
        }
        sender.func_145747_a(new TextComponentTranslation(key + "success", name, id));
    }
}
