package com.velralio.shinobiaddon.handler;

import com.velralio.shinobiaddon.stats.NinjaAffiliations;
import com.velralio.shinobiaddon.stats.NinjaRankTracker;
import com.velralio.shinobiaddon.stats.NinjaVillages;
import com.velralio.shinobiaddon.stats.ShinobiPersistedData;
import com.velralio.shinobiaddon.stats.SubRankRegistry;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.common.eventhandler.EventPriority;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

/**
 * Adds a rank/affiliation prefix to the player's display name and chat lines. Both handlers use
 * buildPrefix so the two always show the same prefix.
 */
public class NinjaRankDisplayHandler {

    @SubscribeEvent(priority = EventPriority.NORMAL)
    public void onNameFormat(PlayerEvent.NameFormat event) {
        EntityPlayer player = event.getEntityPlayer();
        String prefix = buildPrefix(player);
        if (!prefix.isEmpty()) {
            // An empty prefix leaves the display name unchanged instead of adding a leading space.
            event.setDisplayname(prefix + " " + event.getUsername());
        }
    }

    // ── Chat ──────────────────────────────────────────────────────────────────

    @SubscribeEvent(priority = EventPriority.NORMAL)
    public void onServerChat(ServerChatEvent event) {
        EntityPlayer player = event.getPlayer();
        String prefix = buildPrefix(player);
        // With no prefix the event's own chat component is kept as it is.
        if (prefix.isEmpty()) return;

        // Reconstruct the full chat component with the prefix injected before the name bracket
        String formatted = prefix + " " + TextFormatting.RESET
                + "<" + player.func_70005_c_() + "> " + event.getMessage();
        // The RESET stops the prefix's color and bold from running into the name and message. Any
        // formatting the event's original component carried is replaced.
        event.setComponent(new TextComponentString(formatted));
    }

    // ── Shared prefix builder ─────────────────────────────────────────────────

    /**
     * Returns a colored prefix string for the player, or an empty string if there is nothing to show.
     *
     * Priority:
     *   Missing-nin  → organization short name in its color, or "Missing-Nin" without an organization
     *   Base Kage    → bold kage title of the village
     *   Replace sub  → sub-rank display name ("Shadow " + kage title for shadow_kage)
     *   Suffix sub   → village short name followed by the sub-rank display name (if village is set)
     *   Base rank    → village short name — only if village is set
     *   No village   → empty string
     */
    private String buildPrefix(EntityPlayer player) {
        NBTTagCompound compound = ShinobiPersistedData.get(player);
        String village = compound.func_74779_i("ninja_village");
        String organization = NinjaAffiliations.getOrganization(player);
        String rank = compound.func_74779_i("ninja_rank");
        // A missing tag reads as an empty string, so unset players count as "civilian" and never
        // match "kage".
        if (rank.isEmpty()) rank = "civilian";
        boolean isMissing = compound.func_74767_n("is_missing_nin");

        // This check runs first, so a missing-nin never shows a kage title or a sub-rank.
        if (isMissing) {
            // Members of an organization show their organization instead
            if (organization != null && !organization.isEmpty()) {
                return NinjaAffiliations.getColor(organization) + NinjaAffiliations.getShortName(organization);
            }
            return TextFormatting.DARK_RED + "Missing-Nin";
        }

        // Kage comes before sub-ranks, so a kage's sub-rank is never shown. The village may be
        // empty here and is passed to getKageTitle unchecked.
        if (rank.equals("kage")) {
            String kageTitle = NinjaRankTracker.getKageTitle(village);
            return TextFormatting.DARK_RED + "" + TextFormatting.BOLD + kageTitle;
        }

        SubRankRegistry.SubRankDef sub = SubRankRegistry.getHighestPublicSubRank(player);
        if (sub != null && sub.displayMode == SubRankRegistry.DisplayMode.REPLACE) {
            // shadow_kage uses a combined "Shadow [BaseKageTitle]" display instead of the static config name
            if (sub.id.equals("shadow_kage")) {
                String kageTitle = NinjaRankTracker.getKageTitle(village);
                return TextFormatting.DARK_RED + "Shadow " + kageTitle;
            }
            return sub.color + sub.displayName;
        }

        if (sub != null && sub.displayMode == SubRankRegistry.DisplayMode.SUFFIX) {
            if (!village.isEmpty()) {
                return NinjaVillages.getColor(village) + NinjaVillages.getShortName(village)
                        + " " + sub.color + sub.displayName;
            }
            return sub.color + sub.displayName;
        }

        if (!village.isEmpty()) {
            return NinjaVillages.getColor(village) + NinjaVillages.getShortName(village);
        }

        return "";
    }
}
