// Stand-in for Minecraft's server-side I18n, written from this project's calls: translates keys
// from the host's language data (vanilla's generic command messages, and /advancement's); an
// unknown key stands for itself, and "%s" / "%d" / "%1$s" take the arguments in order or by index.
package net.minecraft.util.text.translation;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class I18n {

    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    /**
     * Only the keys put below are known, and any other key comes back as itself, while Minecraft
     * loads the full English language file.
     */
    private static final Map<String, String> LANG = new HashMap<>();

    static {
        LANG.put("commands.generic.permission", "You do not have permission to use this command");
        LANG.put("commands.generic.usage", "Usage: %s");
        LANG.put("commands.generic.notFound", "Unknown command. Try /help for a list of commands");
        LANG.put("commands.generic.player.notFound", "Player '%s' cannot be found");
        LANG.put("commands.generic.num.invalid", "'%s' is not a valid number");
        LANG.put("commands.generic.num.tooSmall", "The number you have entered (%d) is too small, it must be at least %d");
        LANG.put("commands.generic.num.tooBig", "The number you have entered (%d) is too big, it must be at most %d");
        LANG.put("commands.generic.boolean.invalid", "'%s' is not true or false");
        LANG.put("commands.advancement.usage", "/advancement <grant|revoke> <player> only <advancement> [<criterion>] or /advancement test <player> <advancement> [<criterion>]");
        LANG.put("commands.advancement.advancementNotFound", "Unknown advancement '%s'");
        LANG.put("commands.advancement.criterionNotFound", "Advancement '%s' has no criterion '%s'");
        LANG.put("commands.advancement.grant.only.success", "Granted %s the advancement '%s'");
        LANG.put("commands.advancement.grant.only.failed", "%s already has the advancement '%s'");
        LANG.put("commands.advancement.revoke.only.success", "Revoked the advancement '%2$s' from %1$s");
        LANG.put("commands.advancement.revoke.only.failed", "%s does not have the advancement '%s'");
        LANG.put("commands.advancement.test.success", "%s has the advancement '%s'");
        LANG.put("commands.advancement.test.notDone", "%s does not have the advancement '%s'");
    }

    public static String func_74838_a(String key) {
        return LANG.getOrDefault(key, key);
    }

    public static String func_74837_a(String key, Object... args) {
        Matcher m = ARG.matcher(func_74838_a(key));
        StringBuffer sb = new StringBuffer();
        int next = 0;
        while (m.find()) {
            String value;
            if ("%".equals(m.group(2))) {
                value = "%";
            } else {
                int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                // Each conversion letter prints the argument as text, and a slot with no argument
                // stays as written; Minecraft calls String.format and gives "Format error: " plus
                // the pattern when that fails.
                value = i >= 0 && i < args.length ? String.valueOf(args[i]) : m.group();
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
