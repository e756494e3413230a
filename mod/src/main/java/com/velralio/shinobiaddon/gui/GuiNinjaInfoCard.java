/*
 * Renders a full-screen card describing one player: name, health and ninja XP bars beside a model
 * portrait, rank and affiliation, acquired bloodline icons, letter grades with a six-axis radar
 * chart, per-stat XP bars, skill points and skill-tree bonuses. The constructor used fixes the
 * data source: a live player whose values are re-read every frame, or a snapshot built from packet
 * data that never changes. Each frame, the draw method reads every value once through the live
 * accessors, sizes the card with computeCardHeight, then lays sections out top to bottom by
 * advancing a running y coordinate. Advancement checks go through flags baked into advCache. Mouse
 * clicks reuse the button and arrow positions computed while drawing to open the wallet or school
 * screens.
 */
package com.velralio.shinobiaddon.gui;

import com.velralio.shinobiaddon.config.NinjaStatConfig;
import com.velralio.shinobiaddon.config.TaijutsuConfig;
import com.velralio.shinobiaddon.gui.schools.GuiSchoolHub;
import com.velralio.shinobiaddon.stats.NinjaAffiliations;
import com.velralio.shinobiaddon.stats.NinjaRankTracker;
import com.velralio.shinobiaddon.stats.NinjaStatTracker;
import com.velralio.shinobiaddon.stats.NinjaVillages;
import com.velralio.shinobiaddon.stats.RyoWallet;
import com.velralio.shinobiaddon.stats.ShinobiPersistedData;
import com.velralio.shinobiaddon.stats.SkillTreeBonuses;
import com.velralio.shinobiaddon.stats.SubRankRegistry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.RenderHelper;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.common.util.Constants;
import net.narutomod.PlayerTracker;
import net.narutomod.procedure.ProcedureUtils;

import org.lwjgl.opengl.GL11;

/**
 * Ninja Info Card - parchment-styled overlay showing a player's stats.
 *
 * Default sections: Name header, Health + Ninja XP bars, Affiliation,
 * Kekkei Genkai grid (with tooltips), Ninjutsu Grade + Radar chart,
 * Stat bars, Skill Point count.
 */
public class GuiNinjaInfoCard extends GuiScreen {

    /* ------------------------------------------------------------------ */
    /*  Fields - all getters are backed by either a live player reference  */
    /*  (local) or a snapshot (remote). Never use snapshot* for display   */
    /*  directly - always go through the live*() accessors.               */
    /* ------------------------------------------------------------------ */
    private final EntityPlayer target;     // null in remote mode
    private final String playerName; // always set - used for header label
    /**
     * In local mode this holds the "adv:" flags baked in the constructor (for the client's own
     * player, the ones the server sent). In remote mode it is the same object as snapshotKgFlags.
     */
    public final NBTTagCompound advCache;  // baked advancement flags; in snapshot mode this is the snapshot NBT

    /* snapshot fields - used only when remoteSnapshot == true */
    private final boolean remoteSnapshot;
    /**
     * Only the remote constructor fills these packet values. The local constructor zeroes them,
     * and the live accessors ignore them whenever remoteSnapshot is false.
     */
    private final float  snapshotHealth;
    private final float  snapshotMaxHealth;
    private final double snapshotNinjaXp;
    private final double snapshotTaijutsuXp;
    private final double snapshotKenjutsuXp;
    private final double snapshotSpeedXp;
    private final double snapshotStrengthXp;
    private final double snapshotGenjutsuXp;
    /**
     * Never null: the remote constructor substitutes an empty compound for a null argument, so
     * string and boolean reads on it return empty and false for keys that are absent.
     */
    private final NBTTagCompound snapshotKgFlags;

    /* layout */
    private static final int CARD_W = 300;
    private static final int CARD_MAX_H = 472; // never taller than this
    /**
     * Recomputed at the start of every frame from the current sub-ranks, bloodline count and
     * bonuses, so the card can grow or shrink while it stays open.
     */
    private int cardHeight = 472; // actual height for this session, <= CARD_MAX_H

    /** Maximum for the Ninjutsu bar. */
    private static final double NINJUTSU_MAX_XP = 100_000.0;

    /* ---- colours ---- */
    private static final int COLOR_PARCHMENT = 0xFFE8DFB0;
    private static final int COLOR_BORDER    = 0xFF8B7355;
    private static final int COLOR_DARK_LINE = 0xFF5A4A2A;
    private static final int COLOR_HEADER_BG = 0xFF6B8C5A;
    private static final int COLOR_TEXT_DARK = 0xFF2A1A0A;
    private static final int COLOR_TEXT_MED  = 0xFF5A4A2A;
    private static final ResourceLocation ARROW_RIGHT = new ResourceLocation(
            "dynamicdojutsu", "textures/gui/custom_arrow_4_right.png");
    /**
     * This is both the drawn size and the hit-box side of the schools arrow. The hover and click
     * tests use inclusive bounds on both edges, so the clickable square spans 41 pixels each way.
     */
    private static final int ARROW_SIZE = 40;

    /* ------------------------------------------------------------------ */
    /*  KG entry: texture + tooltip name                                   */
    /* ------------------------------------------------------------------ */
    private static class KGEntry {
        /**
         * Pairs an icon with its hover text; buildKGList creates a fresh pair for each acquired
         * bloodline every time it runs.
         */
        final ResourceLocation texture;
        final String tooltip;

        KGEntry(String texPath, String tooltip) {
            // Paths resolve under the dynamicdojutsu namespace, so a texPath of "hyoton.png"
            // becomes dynamicdojutsu:textures/gui/kg/hyoton.png.
            this.texture = new ResourceLocation("dynamicdojutsu",
                    "textures/gui/kg/" + texPath);
            this.tooltip = tooltip;
        }
    }

    /* Wallet button position, kept as fields so mouseClicked can compare. */
    private int walletBtnX, walletBtnY;
    /**
     * Width and height of the wallet button, shared by drawing and the click test so both use the
     * same half-open rectangle.
     */
    private static final int WALLET_BTN_W = 76, WALLET_BTN_H = 11;

    /**
     * This screen adds no button widgets of its own; its two clickable areas, the wallet button
     * and the schools arrow, are hit-tested by hand in func_73864_a.
     */
    @Override
    public void func_73866_w_() {
        super.func_73866_w_();
        // walletBtnX/Y are computed each frame in drawScreen.
    }

    /* ------------------------------------------------------------------ */
    /*  Constructor                                                        */
    /* ------------------------------------------------------------------ */

    public GuiNinjaInfoCard(EntityPlayer viewer, EntityPlayer target) {
        // Local mode re-reads stats from this player on every frame, but the name is read once
        // here, so the header keeps the name from construction time.
        this.target        = target;
        this.playerName    = target.func_70005_c_();
        this.remoteSnapshot = false;
        /* Bake advancements once so buildKGList() is cheap. */
        this.advCache = new NBTTagCompound();
        // Advancements are only baked for an EntityPlayerMP. For any other target the cache stays
        // empty here (for the client's own player the info card packet fills it), and a missing
        // NBT boolean reads as false.
        if (target instanceof EntityPlayerMP)
            bakeAdvancements((EntityPlayerMP) target, this.advCache);
        /* snapshot fields unused in local mode */
        this.snapshotHealth      = 0;
        this.snapshotMaxHealth   = 0;
        this.snapshotNinjaXp     = 0;
        this.snapshotTaijutsuXp  = 0;
        this.snapshotKenjutsuXp  = 0;
        this.snapshotSpeedXp     = 0;
        this.snapshotStrengthXp  = 0;
        this.snapshotGenjutsuXp  = 0;
        // An empty compound rather than null keeps snapshotKgFlags non-null in both modes.
        this.snapshotKgFlags     = new NBTTagCompound();
    }

    /* ------------------------------------------------------------------ */
    /*  Packet data snapshot (remote constructor)                          */
    /* ------------------------------------------------------------------ */
    public GuiNinjaInfoCard(
            String playerName,
            float health, float maxHealth,
            double ninjaXp, NBTTagCompound kgFlags,
            double taijutsuXp, double kenjutsuXp,
            double speedXp, double strengthXp, double genjutsuXp
    ) {
        // With target null, every live accessor must take its snapshot branch; remoteSnapshot is
        // set true here so none of them dereferences target.
        this.target         = null;
        this.playerName     = playerName;
        this.remoteSnapshot = true;
        this.snapshotHealth     = health;
        this.snapshotMaxHealth  = maxHealth;
        this.snapshotNinjaXp    = ninjaXp;
        this.snapshotTaijutsuXp = taijutsuXp;
        this.snapshotKenjutsuXp = kenjutsuXp;
        this.snapshotSpeedXp    = speedXp;
        this.snapshotStrengthXp = strengthXp;
        this.snapshotGenjutsuXp = genjutsuXp;
        this.snapshotKgFlags    = kgFlags != null ? kgFlags : new NBTTagCompound();
        // Sharing one object means hasAdvancement finds the "adv:" keys the packet placed in
        // kgFlags. Rank, village and sub-rank reads also use that same compound.
        this.advCache           = this.snapshotKgFlags; // remote: adv: keys live in kgFlags
    }

    /* =================================================================== */
    /*  LIVE GETTERS                                                        */
    /*                                                                      */
    /*  In local mode (target != null) every value is read directly from    */
    /*  the live player object so it can never be stale.                   */
    /*  In remote mode (target == null) the snapshot fields are returned.   */
    /* =================================================================== */
    private float  liveHealth()         { return remoteSnapshot ? snapshotHealth    : target.func_110143_aJ(); }
    /**
     * Each accessor picks its source by remoteSnapshot alone rather than by testing target, so the
     * null target of remote mode is never touched on these paths.
     */
    private float  liveMaxHealth()      { return remoteSnapshot ? snapshotMaxHealth : target.func_110138_aP(); }
    private double liveNinjaXp()        { return remoteSnapshot ? snapshotNinjaXp   : PlayerTracker.getBattleXp(target); }
    private double liveTaijutsuXp()     { return remoteSnapshot ? snapshotTaijutsuXp : NinjaStatTracker.getTaijutsuXp(target); }
    private double liveKenjutsuXp()     { return remoteSnapshot ? snapshotKenjutsuXp : NinjaStatTracker.getKenjutsuXp(target); }
    private double liveSpeedXp()        { return remoteSnapshot ? snapshotSpeedXp   : NinjaStatTracker.getSpeedXp(target); }
    private double liveStrengthXp()     { return remoteSnapshot ? snapshotStrengthXp : NinjaStatTracker.getStrengthXp(target); }
    private double liveGenjutsuXp()     { return remoteSnapshot ? snapshotGenjutsuXp : NinjaStatTracker.getGenjutsuXp(target); }
    /**
     * Local mode returns the compound ShinobiPersistedData holds for the player. Rank, village,
     * organization, missing-nin, sub-ranks and the has_byakugan and has_ketsuryugan flags are all
     * read from whichever compound this returns.
     */
    private NBTTagCompound liveKgFlags(){ return remoteSnapshot ? snapshotKgFlags   : ShinobiPersistedData.get(target); }

    /**
     * The player whose skill data should be shown.
     * Falls back to the local player when a remote snapshot was received.
     */
    private EntityPlayer skillBonusPlayer() {
        // In remote mode, skill bonuses and skill points therefore come from the viewing client's
        // own player, because the snapshot constructor takes no skill data. The result is null
        // only when no client player exists.
        if (target != null) return target;
        return Minecraft.func_71410_x().field_71439_g; // local player in remote-snapshot mode
    }

    private long liveRyoBalance() {
        // Uses the same fallback as skillBonusPlayer, although the balance is only drawn in local
        // mode, where target is set. A null player yields 0 instead of a wallet lookup.
        EntityPlayer p = target != null ? target : Minecraft.func_71410_x().field_71439_g;
        return p == null ? 0L : RyoWallet.getBalance(p);
    }

    private double liveSkillDamageBonus() {
        EntityPlayer p = skillBonusPlayer();
        return p == null ? 0.0 : SkillTreeBonuses.getTotalDamageBonus(p);
    }

    private double liveSkillSpeedBonus() {
        EntityPlayer p = skillBonusPlayer();
        return p == null ? 0.0 : SkillTreeBonuses.getTotalSpeedBonus(p);
    }

    private double liveSkillToughnessBonus() {
        EntityPlayer p = skillBonusPlayer();
        return p == null ? 0.0 : SkillTreeBonuses.getTotalArmorBonus(p);
    }

    private int liveSkillPoints() {
        EntityPlayer p = skillBonusPlayer();
        return p == null ? 0 : NinjaStatTracker.getSkillPoints(p);
    }

    /** Runtime rank NBT value - e.g. "civilian" or "kage". */
    private String liveMainRank() {
        // A missing "ninja_rank" key reads as an empty string, which maps to "civilian", so a
        // player never assigned a rank shows the civilian rank.
        String r = liveKgFlags().func_74779_i("ninja_rank");
        return r.isEmpty() ? "civilian" : r;
    }

    /** Village membership key, or "" if none assigned. */
    private String liveVillage() {
        // Empty when the key is absent. buildAffiliationText turns that into "Villageless", and
        // for a kage the empty key is passed unchanged to getKageTitle.
        return liveKgFlags().func_74779_i("ninja_village");
    }

    /**
     * Organization membership key, or "" if none.
     * A player can hold a village and an organization at the same time; both
     * are shown when present.
     */
    private String liveOrganization() {
        return liveKgFlags().func_74779_i("ninja_organization");
    }

    /** Whether this player is flagged as a Missing-Nin. */
    private boolean liveIsMissingNin() {
        // A missing key reads false, so only an explicit true flag triggers the Missing-Nin
        // override in buildRankDisplay.
        return liveKgFlags().func_74767_n("is_missing_nin");
    }

    /** Set of currently held sub-rank IDs read from the persisted NBT list. */
    private Set<String> liveHeldSubRanks() {
        // The HashSet collapses duplicate ids, so a title stored twice shows once. Its iteration
        // order is unspecified, which is why callers either sort by priority or pick the highest.
        Set<String> result = new HashSet<>();
        NBTTagCompound nbt = liveKgFlags();
        if (nbt.func_74764_b("ninja_subranks")) {
            // The read asks for a list of string tags; each element is then taken as one sub-rank
            // id.
            NBTTagList list = nbt.func_150295_c("ninja_subranks", Constants.NBT.TAG_STRING);
            for (int i = 0; i < list.func_74745_c(); i++) {
                result.add(list.func_150307_f(i));
            }
        }
        return result;
    }

    /** Evaluates the advancement flags that {@code buildKGList()} checks and
     *  stores them under {@code "adv:" + id} keys in {@code out}, where
     *  {@code hasAdvancement()} reads them via {@code advCache}. */
    private void bakeAdvancements(EntityPlayerMP player, NBTTagCompound out) {
        // These ids must match the strings buildKGList passes to hasAdvancement. An id checked
        // there but absent here is never baked by this method, so its key stays false unless
        // another writer sets it.
        String[] ids = {
            "narutomod:achievementmedicalgenin",
            "narutomod:sharinganopened",
            "narutomod:mangekyosharinganopened",
            "narutomod:eternalmangekyoachieved",
            "narutomod:rinneganawakened",
            "narutomod:rinnesharinganactivated",
            "narutomod:byakuganopened",
            "narutomod:tenseigan_achieved",
            "narutomod:tensei_byakugan_activated",
            "narutomod:hyoton_acquired",
            "narutomod:yooton_acquired",
            "narutomod:ranton_acquired",
            "narutomod:bakuton_acquired",
            "narutomod:futton_acquired",
            "narutomod:shakuton_acquired",
            "narutomod:mokuton_acquired",
            "narutomod:shikotsumyaku_acquired",
            "narutomod:jiton_acquired",
            "narutomod:kekkei_tota_awakened",
            "narutomod:openedgates",
            "dynamicdojutsu:blaze_release_acquired",
            "dynamicdojutsu:dark_release_acquired",
            "dynamicdojutsu:steel_release_acquired",
            "dynamicdojutsu:swift_release_acquired",
            "dynamicdojutsu:typhoon_release_acquired",
            "dynamicdojutsu:black_lightning_release_acquired",
            "dynamicdojutsu:sevenheavens_acquired",
        };
        // Every id gets an explicit true or false entry, so one call fills the whole cache. The
        // constructor runs this once, so frames do no advancement lookups.
        for (String id : ids)
            out.func_74757_a("adv:" + id,
                    ProcedureUtils.advancementAchieved(player, id));
    }


    /**
     * Returning false keeps the game running while the card is open, which is what lets local-mode
     * values change between frames.
     */
    @Override
    public boolean func_73868_f() { return false; }

    /* ------------------------------------------------------------------ */
    /*  Affiliation / rank display string builder                         */
    /* ------------------------------------------------------------------ */

    /**
     * Builds the rank display label.
     * Priority order (highest first):
     *   1. Missing-Nin  - overrides everything
     *   2. Kage         - uses the village-specific kage title
     *   3. Highest-priority REPLACE sub-rank held
     *   4. Main rank
     */
    private String buildRankDisplay() {
        // 1. Missing-Nin always wins
        if (liveIsMissingNin()) {
            return TextFormatting.DARK_RED + "Missing-Nin";
        }

        String mainRank = liveMainRank();
        String village  = liveVillage();
        Set<String> heldSubRanks = liveHeldSubRanks();

        // 2. Kage - show village-specific title (village can be blank)
        if (mainRank.equals("kage")) {
            // The kage check runs before sub-ranks, so a kage's REPLACE titles never take over the
            // rank label.
            String kageTitle = NinjaRankTracker.getKageTitle(village);
            return TextFormatting.DARK_RED + "" + TextFormatting.BOLD + kageTitle;
        }

        // 3. Highest-priority REPLACE sub-rank
        SubRankRegistry.SubRankDef topSub = null;
        // Unknown ids, where def is null, are skipped. Only a strictly higher priority replaces
        // the current pick, so among equal priorities the first one met in the set's unordered
        // iteration wins.
        for (String id : heldSubRanks) {
            SubRankRegistry.SubRankDef def = SubRankRegistry.get(id);
            if (def == null) continue;
            if (topSub == null || def.priority > topSub.priority) {
                topSub = def;
            }
        }
        // Only the single top-priority sub-rank is tested for REPLACE. If it uses another display
        // mode, the label falls back to the main rank even when a lower-priority held sub-rank is
        // REPLACE. Example: held priorities 5 (non-REPLACE) and 3 (REPLACE) show the main rank.
        if (topSub != null && topSub.displayMode == SubRankRegistry.DisplayMode.REPLACE) {
            // Special case: Shadow Kage still shows the village kage title
            if (topSub.id.equals("shadow_kage")) {
                String kageTitle = NinjaRankTracker.getKageTitle(village);
                return TextFormatting.DARK_RED + "Shadow " + kageTitle;
            }
            return topSub.color + topSub.displayName;
        }

        // 4. Main rank fallback
        return NinjaRankTracker.getColoredDisplayName(mainRank);
    }

    /** Build the full affiliation string, showing both organization and village when set. */
    private String buildAffiliationText() {
        String village = liveVillage();
        String org     = liveOrganization();
        StringBuilder sb = new StringBuilder();
        // The colour code is appended before the name so the text renders in the village colour.
        // An empty key shows grey "Villageless" and skips the village lookups entirely.
        if (!village.isEmpty()) {
            sb.append(NinjaVillages.getColor(village))
              .append(NinjaVillages.getDisplayName(village));
        } else {
            sb.append(TextFormatting.GRAY).append("Villageless");
        }
        // A set organization is appended after a grey slash, so a player with both shows
        // "<village> / <organization>" on one row.
        if (org != null && !org.isEmpty()) {
            sb.append(TextFormatting.GRAY).append(" / ")
              .append(NinjaAffiliations.getColor(org))
              .append(NinjaAffiliations.getDisplayName(org));
        }
        return sb.toString();
    }

    /* ------------------------------------------------------------------ */
    /*  Rank name helpers                                                  */
    /* ------------------------------------------------------------------ */

    private String rankNameFor(double xp, double xpPerLevel) {
        // getRankIndex turns XP and the per-level amount from NinjaStatConfig into an index into
        // RANK_NAMES; this method only resolves that index to its name.
        return NinjaStatTracker.RANK_NAMES[NinjaStatTracker.getRankIndex(xp, xpPerLevel)];
    }

    private String ninjutsuRankName(double xp) {
        // Ninjutsu uses no per-level config here. The XP fraction of NINJUTSU_MAX_XP is split into
        // six equal bands, capped at index 5. Example: 50,000 XP gives 0.5 × 6 = 3, so index 3;
        // 100,000 XP or more gives 6, capped to 5.
        double frac = Math.min(xp / NINJUTSU_MAX_XP, 1.0);
        int rank = Math.min(5, (int)(frac * 6));
        return NinjaStatTracker.RANK_NAMES[rank];
    }

    /* ------------------------------------------------------------------ */
    /*  Rendering                                                          */
    /* ------------------------------------------------------------------ */

    @Override
    public void func_73863_a(int mouseX, int mouseY, float partialTicks) {
        /* Read all live values once at frame start. */
        final float health         = liveHealth();
        final float maxHealth      = liveMaxHealth();
        final double ninjaXp       = liveNinjaXp();
        final double taijutsuXp    = liveTaijutsuXp();
        final double kenjutsuXp    = liveKenjutsuXp();
        final double speedXp       = liveSpeedXp();
        final double strengthXp    = liveStrengthXp();
        final double genjutsuXp    = liveGenjutsuXp();
        // Sub-ranks and bonuses read here go both to computeCardHeight and to the drawing code, so
        // within one frame the height and the rows actually drawn agree.
        final Set<String> heldSubRanks = liveHeldSubRanks();
        final double skillDamageBonus    = liveSkillDamageBonus();
        final double skillSpeedBonus     = liveSkillSpeedBonus();
        final double skillToughnessBonus = liveSkillToughnessBonus();
        final int skillPoints            = liveSkillPoints();

        /* Reset GL state each frame: full-bright, no lighting, white colour */
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, 240f, 240f);
        GlStateManager.func_179140_f();
        RenderHelper.func_74518_a();
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);

        // Draws the screen's default background before the card. That draw can alter lighting and
        // colour, hence the reset that follows.
        func_146276_q_();

        /* Restore no-lighting + white colour after the background draw. */
        GlStateManager.func_179140_f();
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);

        /* Card top-left - vertically centred unless it overflows */
        int cx = field_146294_l / 2;
        int cy = field_146295_m / 2;
        // Horizontally centred: the card's left edge sits half of its 300-pixel width left of the
        // screen centre.
        int x  = cx - CARD_W / 2;
        cardHeight = computeCardHeight(heldSubRanks, skillDamageBonus, skillSpeedBonus, skillToughnessBonus);
        // Example: a 480-high screen and a 362-high card give y = 240 - 181 = 59, and 59 + 362
        // stays within 476, so y is kept. The second test lifts the card when its bottom would
        // pass the 4-pixel margin, but y never drops below 4, so a card taller than the screen
        // runs off the bottom.
        int y  = Math.max(4, cy - cardHeight / 2);
        if (y + cardHeight > field_146295_m - 4) y = Math.max(4, field_146295_m - 4 - cardHeight);

        /* ---- card background + border ---- */
        func_73734_a(x, y, x + CARD_W, y + cardHeight, COLOR_PARCHMENT);
        // An outer 3-pixel frame, then a 1-pixel dark line inset by 3, so the thin line sits just
        // inside the thick frame.
        drawBorder(x, y, x + CARD_W, y + cardHeight, 3, COLOR_BORDER);
        drawBorder(x + 3, y + 3, x + CARD_W - 3, y + cardHeight - 3, 1, COLOR_DARK_LINE);
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f); // reset colour after func_73734_a

        /* --- Header banner --- */
        func_73734_a(x + 3, y + 3, x + CARD_W - 3, y + 22, COLOR_HEADER_BG);
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f); // reset after func_73734_a
        String title = "Ninja Info Card";
        field_146289_q.func_78276_b(title, cx - field_146289_q.func_78256_a(title) / 2, y + 8, 0xFFFFEE88);

        /* ---- Ryo balance row - only rendered in local mode. ---- */
        if (!remoteSnapshot) {
            // Balance text
            String balStr = String.format("%,d ryo", liveRyoBalance());
            // %,d inserts grouping separators for the default locale, e.g. 1234567 prints as
            // "1,234,567 ryo" in an English locale. The text sits at the left of the header,
            // opposite the centred title.
            field_146289_q.func_78276_b(balStr, x + 8, y + 8, 0xFFFFCC00);

            // Open Wallet button
            walletBtnX = x + CARD_W - 8 - WALLET_BTN_W;
            // These positions are stored in fields each frame because func_73864_a hit-tests
            // against them; in remote mode they are neither set nor tested. Example: x = 100 puts
            // the button from 316 to 392 across.
            walletBtnY = y + 6;
            drawWalletButton(walletBtnX, walletBtnY, WALLET_BTN_W, WALLET_BTN_H,
                    "Open Wallet", true, mouseX, mouseY);
        }

        // Content starts just below the header banner, which ends at y + 22. Every section below
        // moves this running y downward.
        int contentY = y + 26;

        /* ---- Section: Name ---- */
        String nameLabel = "Name: " + playerName;
        field_146289_q.func_78276_b(nameLabel, cx - field_146289_q.func_78256_a(nameLabel) / 2, contentY, COLOR_TEXT_DARK);
        contentY += 12;

        drawHRule(x, contentY, CARD_W, COLOR_DARK_LINE);
        contentY += 4;

        /* ---- Section: Health + Ninja XP (with player portrait) ---- */
        int portraitX = x + 8;
        int portraitY = contentY;
        // A 50×70 frame; the model is drawn at scale 18, centred at x + 25 across, with its feet 8
        // pixels above the frame bottom.
        int portraitW = 50;
        int portraitH = 70;

        // Portrait background - inset paper effect
        func_73734_a(portraitX, portraitY, portraitX + portraitW, portraitY + portraitH, COLOR_DARK_LINE);
        func_73734_a(portraitX + 1, portraitY + 1, portraitX + portraitW - 1, portraitY + portraitH - 1, 0xFFD4C890);
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f); // reset after func_73734_a

        // Render the local player's model as the portrait
        renderPlayerPortrait(portraitX + portraitW / 2, portraitY + portraitH - 8, 18);
        // Restore GL state after the portrait render
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, 240f, 240f);
        GlStateManager.func_179140_f();
        RenderHelper.func_74518_a();
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);

        // Stats column (shifted right of portrait)
        int barX = portraitX + portraitW + 8;
        int barY = portraitY + 4;
        // CARD_W - 50 - 30 = 220 pixels, starting at x + 66, so the bars end at x + 286 inside the
        // 300-wide card.
        int barW = CARD_W - portraitW - 30;

        // Health
        field_146289_q.func_78276_b("Health", barX, barY, COLOR_TEXT_DARK);
        barY += 10;
        // A non-positive maximum yields 0 rather than dividing by zero. The cap at 1 keeps health
        // above the maximum from drawing past the bar.
        float hFrac = maxHealth > 0 ? Math.min(health / maxHealth, 1f) : 0;
        func_73734_a(barX, barY, barX + barW, barY + 6, 0xFF333333);
        // The colour runs red to orange over the lower half and orange to green over the upper
        // half. Example: hFrac 0.75 blends orange to green at t = 0.5; hFrac 0.25 blends red to
        // orange at t = 0.5, giving 0xFFFF6611.
        int hColor = hFrac > 0.5f
                ? blendColor(0xFFFFAA00, 0xFF44FF44, (hFrac - 0.5f) * 2)
                : blendColor(0xFFFF2222, 0xFFFFAA00, hFrac * 2);
        func_73734_a(barX, barY, barX + (int)(barW * hFrac), barY + 6, hColor);
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f); // reset colour after func_73734_a
        field_146289_q.func_78276_b(String.format("%.0f/%.0f", health, maxHealth), barX, barY + 8, COLOR_TEXT_MED);
        barY += 18;

        // Ninja XP Level (calculated as sqrt of raw XP)
        int ninjaLevel = (int) Math.floor(Math.sqrt(ninjaXp));
        field_146289_q.func_78276_b("Ninja XP " + TextFormatting.GRAY + "(Lv. " + ninjaLevel + ")", barX, barY, COLOR_TEXT_DARK);
        barY += 10;
        // The same 100,000 cap drives this bar, the Ninjutsu grade, the Ninjutsu stat bar and the
        // radar's top axis, so all four fill together.
        float xpFrac = (float) Math.min(ninjaXp / NINJUTSU_MAX_XP, 1.0);
        func_73734_a(barX, barY, barX + barW, barY + 6, 0xFF333333);
        func_73734_a(barX, barY, barX + (int)(barW * xpFrac), barY + 6, 0xFFFFDD00);
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f); // reset colour after func_73734_a
        field_146289_q.func_78276_b(String.format("%.0f", ninjaXp), barX, barY + 8, COLOR_TEXT_MED);

        // The next section starts below the portrait because the 70-pixel portrait is taller than
        // the bar column beside it, whose last text ends about 58 pixels down.
        contentY = portraitY + portraitH + 6;

        drawHRule(x, contentY, CARD_W, COLOR_DARK_LINE);
        contentY += 4;

        /* ---- Section: Affiliation ---- */
        contentY = drawAffiliationRow(x, contentY, heldSubRanks);

        drawHRule(x, contentY, CARD_W, COLOR_DARK_LINE);
        contentY += 4;

        /* ---- Section: Kekkei Genkai ---- */
        field_146289_q.func_78276_b("Kekkei Genkai:", x + 8, contentY, COLOR_TEXT_DARK);
        contentY += 11;
        // buildKGList also runs inside computeCardHeight for this frame, so the icon count used
        // for sizing matches the icons drawn here.
        List<KGEntry> kgs = buildKGList();
        String hoveredKgTooltip = null;
        if (kgs.isEmpty()) {
            field_146289_q.func_78276_b("None acquired", x + 10, contentY, 0xFF888888);
            contentY += 12;
        } else {
            // 15 icons at an 18-pixel pitch span from x + 8 to x + 276 for the last icon, which
            // stays inside the card.
            int iconsPerRow = 15;
            int col = 0, kgRow = contentY;
            for (KGEntry entry : kgs) {
                int ix = x + 8 + col * 18;
                renderIcon(entry.texture, ix, kgRow);
                // Mouse-over tooltip
                if (mouseX >= ix && mouseX < ix + 16 && mouseY >= kgRow && mouseY < kgRow + 16) {
                    hoveredKgTooltip = entry.tooltip;
                }
                // The pre-increment wraps after the 15th icon. Example: with 16 icons, the 16th
                // lands at column 0 of the second row.
                if (++col >= iconsPerRow) { col = 0; kgRow += 18; }
            }
            // The ceiling of count / 15 matches the wrap above. Example: 29 icons give 2 rows and
            // advance 38 pixels.
            int rowsUsed = (int) Math.ceil((double) kgs.size() / iconsPerRow);
            contentY += rowsUsed * 18 + 2;
        }

        drawHRule(x, contentY, CARD_W, COLOR_DARK_LINE);
        contentY += 4;

        /* ---- Section: Grades + Radar Chart ---- */
        int gradeX = x + 8;
        int gradeY = contentY + 2;

        field_146289_q.func_78276_b("Stats", gradeX, gradeY, COLOR_TEXT_DARK);
        gradeY += 10;

        // Grade list (label + rank letter per stat)
        String ninjutsuRank = ninjutsuRankName(ninjaXp);
        // Each row pairs a label with a grade string. Intel has no data source and always shows an
        // em dash, which rankColor gives its default grey.
        String[][] gradeRows = {
                {"Ninjutsu",  ninjutsuRank},
                {"Taijutsu",  rankNameFor(taijutsuXp, NinjaStatConfig.taijutsuXpPerLevel)},
                {"Genjutsu",  rankNameFor(genjutsuXp, NinjaStatConfig.genjutsuXpPerLevel)},
                {"Intel",     "\u2014"},
                {"Strength",  rankNameFor(strengthXp, NinjaStatConfig.strengthXpPerLevel)},
                {"Speed",     rankNameFor(speedXp,    NinjaStatConfig.speedXpPerLevel)},
                {"Kenjutsu",  rankNameFor(kenjutsuXp, NinjaStatConfig.kenjutsuXpPerLevel)},
        };
        for (String[] row : gradeRows) {
            field_146289_q.func_78276_b(row[0], gradeX, gradeY, COLOR_TEXT_MED);
            // Grades sit 62 pixels right of the labels, each coloured by rankColor from its own
            // grade string.
            field_146289_q.func_78276_b(row[1], gradeX + 62, gradeY, rankColor(row[1]));
            gradeY += 9;
        }

        // Radar chart - positioned to the right of the grade list
        int radarCX = x + 225 - 10;
        int radarCY = contentY + 42;
        int radarR  = 26;
        drawRadarChart(radarCX, radarCY, radarR, ninjaXp, taijutsuXp, speedXp, strengthXp, kenjutsuXp, genjutsuXp);

        // Advances 26 × 2 + 26 = 78 pixels, which covers the 12-pixel offset to the first grade
        // row plus seven 9-pixel grade rows (63).
        contentY += radarR * 2 + 26;

        drawHRule(x, contentY, CARD_W, COLOR_DARK_LINE);
        contentY += 4;

        /* ---- Section: Stat XP Bars ---- */
        field_146289_q.func_78276_b("Combat Profile", x + 8, contentY, COLOR_TEXT_DARK);
        contentY += 11;

        // Each bar fills against its stat's maximum from NinjaStatTracker, while the grade comes
        // from the per-level config. The bar length and the letter are therefore computed
        // independently.
        drawStatBar(x + 8, contentY, CARD_W - 16, "Taijutsu",  taijutsuXp, NinjaStatTracker.getMaxTaijutsuXp(),  rankNameFor(taijutsuXp, NinjaStatConfig.taijutsuXpPerLevel),  0xFFFF6644); contentY += 12;
        drawStatBar(x + 8, contentY, CARD_W - 16, "Kenjutsu",  kenjutsuXp, NinjaStatTracker.getMaxKenjutsuXp(),  rankNameFor(kenjutsuXp, NinjaStatConfig.kenjutsuXpPerLevel),  0xFF4488FF); contentY += 12;
        drawStatBar(x + 8, contentY, CARD_W - 16, "Genjutsu",  genjutsuXp, NinjaStatTracker.getMaxGenjutsuXp(),  rankNameFor(genjutsuXp, NinjaStatConfig.genjutsuXpPerLevel),  0xFFBB55EE); contentY += 12;
        drawStatBar(x + 8, contentY, CARD_W - 16, "Speed",     speedXp,    NinjaStatTracker.getMaxSpeedXp(),     rankNameFor(speedXp,    NinjaStatConfig.speedXpPerLevel),     0xFF44DD88); contentY += 12;
        drawStatBar(x + 8, contentY, CARD_W - 16, "Strength",  strengthXp, NinjaStatTracker.getMaxStrengthXp(),  rankNameFor(strengthXp, NinjaStatConfig.strengthXpPerLevel),  0xFFFFAA22); contentY += 12;
        // The last bar advances 14 rather than 12, leaving extra space above the skill points
        // line.
        drawStatBar(x + 8, contentY, CARD_W - 16, "Ninjutsu",  ninjaXp,    NINJUTSU_MAX_XP,                      ninjutsuRank,                                            0xFFFFDD00); contentY += 14;

        // Skill Points badge below stat bars
        String spLabel = TextFormatting.LIGHT_PURPLE + "Skill Points: "
                + TextFormatting.WHITE + skillPoints;
        field_146289_q.func_78276_b(spLabel, x + 8, contentY, 0xFFFFFFFF);
        contentY += 12;

        // Skill tree bonuses (only shown when at least one bonus is positive)
        boolean hasAnyBonus = skillDamageBonus > 0 || skillSpeedBonus > 0 || skillToughnessBonus > 0;
        if (hasAnyBonus) {
            drawHRule(x, contentY, CARD_W, COLOR_DARK_LINE);
            contentY += 4;
            field_146289_q.func_78276_b("Skill Tree Bonuses", x + 8, contentY, COLOR_TEXT_DARK);
            contentY += 11;

            int bonusX = x + 10;
            if (skillDamageBonus > 0) {
                String dmgText = TextFormatting.RED   + "+" + formatBonus(skillDamageBonus) + " Damage";
                field_146289_q.func_78276_b(dmgText, bonusX, contentY, 0xFFFFFFFF);
                // The width is measured on the text with formatting codes stripped, so the colour
                // prefix adds no width. The next entry starts 8 pixels after this one.
                bonusX += field_146289_q.func_78256_a(TextFormatting.func_110646_a(dmgText)) + 8;
            }
            if (skillSpeedBonus > 0) {
                String spdText = TextFormatting.GREEN + "+" + formatBonus(skillSpeedBonus) + " Speed";
                field_146289_q.func_78276_b(spdText, bonusX, contentY, 0xFFFFFFFF);
                bonusX += field_146289_q.func_78256_a(TextFormatting.func_110646_a(spdText)) + 8;
            }
            if (skillToughnessBonus > 0) {
                String tghText = TextFormatting.AQUA  + "+" + formatBonus(skillToughnessBonus) + " Armor";
                field_146289_q.func_78276_b(tghText, bonusX, contentY, 0xFFFFFFFF);
            }
        }

        // Reset colour before drawing the arrow and buttons.
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);

        // The arrow is placed relative to the screen corner, not the card, and is drawn after the
        // card so it overlays it.
        drawSchoolsArrow(mouseX, mouseY);

        // The superclass draw runs after the card. The bloodline tooltip comes last so it overlays
        // everything, including the arrow.
        super.func_73863_a(mouseX, mouseY, partialTicks);

        if (hoveredKgTooltip != null) {
            drawHoveringText(Collections.singletonList(hoveredKgTooltip),
                    mouseX, mouseY, field_146289_q);
        }
    }

    private void drawWalletButton(int bx, int by, int bw, int bh,
                                  String label, boolean active,
                                  int mouseX, int mouseY) {
        // Hover requires active; an inactive button gets the dark fill and grey text. The only
        // caller here passes active as true.
        boolean hovered = active
                && mouseX >= bx && mouseX < bx + bw
                && mouseY >= by && mouseY < by + bh;
        int bgColor  = hovered ? 0xFFB8A060
                : active  ? 0xFF8B7355
                : 0xFF5A4A2A;
        int txtColor = active ? 0xFFFFEE88 : 0xFF888877;

        func_73734_a(bx, by, bx + bw, by + bh, bgColor);
        drawBorder(bx, by, bx + bw, by + bh, 1, 0xFF5A4A2A);
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);

        int lw = field_146289_q.func_78256_a(label);
        // The label is centred horizontally by offsetting it half the leftover width, and sits 2
        // pixels below the button top.
        field_146289_q.func_78276_b(label,
                bx + (bw - lw) / 2, by + 2, txtColor);
    }

    /**
     * Returns the height this card needs, capped at CARD_MAX_H.
     * Mirrors the rendering flow.
     */
    private int computeCardHeight(Set<String> heldSubRanks,
                                  double skillDamageBonus,
                                  double skillSpeedBonus,
                                  double skillToughnessBonus) {
        // Adds fixed section heights plus the variable parts: a titles row when sub-ranks are
        // held, the bloodline rows and the bonus block. Example: no titles, no bloodlines and no
        // bonuses sum to 362. With all three at their largest (at most 29 icons, so two rows) the
        // total reaches 424, below the 472 cap.
        int h = 0;
        h += 26;       // title bar
        h += 16;       // name label + HR + gap
        h += 80;       // health/XP section (portrait 70 + margin)
        h += 11; h += 11; // rank row + village row
        if (!heldSubRanks.isEmpty()) h += 11; // titles row
        h += 6;        // HR + gap after affiliation
        // KG section
        h += 11;       // "Kekkei Genkai:" label
        int kgCount = buildKGList().size();
        // Uses the same 15-per-row wrap as the drawing loop: 0 icons cost a 12-pixel "None
        // acquired" line, 1 to 15 icons cost 20, and 16 to 29 icons cost 38.
        if (kgCount == 0) {
            h += 12;
        } else {
            int iconsPerRow = 15;
            int rows = (int) Math.ceil((double) kgCount / iconsPerRow);
            h += rows * 18 + 2;
        }
        h += 4;        // HR + gap
        // Grade + Radar
        h += 82;       // radar section: r*2+26 + HR gap
        h += 11;       // "Combat Profile" label
        h += 72;       // 6 stat bars x 12
        h += 12;       // Skill Points badge
        h += 2;
        // Same positive-only test as the draw code, so the extra 25 pixels are added exactly when
        // the bonus block is drawn.
        if (skillDamageBonus > 0 || skillSpeedBonus > 0 || skillToughnessBonus > 0)
            h += 25;   // HR + gap + label + bonus row
        h += 6;        // bottom padding
        return Math.min(h, CARD_MAX_H);
    }

    /**
     * Draws the rank / village / titles block and returns the next Y position.
     *
     * Layout (each row 11px, prefix x=x+8, value x=x+64):
     *   Rank:    <colored display name>
     *   Village: <village color + display name>  [/ organization]
     *   Titles:  <sub-rank display names, comma-separated>   (only when held)
     */
    private int drawAffiliationRow(int x, int contentY, Set<String> heldSubRanks) {
        // Labels at x + 8 and values at x + 64 keep all three rows in two aligned columns.
        int rowH   = 11;
        int labelX = x + 8;
        int valX   = x + 64;

        // Rank
        field_146289_q.func_78276_b("Rank:", labelX, contentY, COLOR_TEXT_DARK);
        // buildRankDisplay reads the sub-ranks again itself instead of taking the heldSubRanks
        // argument; both come from liveKgFlags.
        field_146289_q.func_78276_b(buildRankDisplay(), valX, contentY, 0xFFFFFF);
        contentY += rowH;

        // Village / organization
        field_146289_q.func_78276_b("Village:", labelX, contentY, COLOR_TEXT_DARK);
        field_146289_q.func_78276_b(buildAffiliationText(), valX, contentY, 0xFFFFFF);
        contentY += rowH;

        // Sub-rank titles (only shown when the player holds any)
        if (!heldSubRanks.isEmpty()) {
            // The Titles label is drawn whenever any id is held, even if none of them resolves in
            // SubRankRegistry; that matches the titles row counted in computeCardHeight.
            field_146289_q.func_78276_b("Titles:", labelX, contentY, COLOR_TEXT_DARK);
            // Sort by priority, highest first
            java.util.List<SubRankRegistry.SubRankDef> sorted = new java.util.ArrayList<>();
            for (String id : heldSubRanks) {
                SubRankRegistry.SubRankDef def = SubRankRegistry.get(id);
                if (def != null) sorted.add(def);
            }
            // Sorts by descending priority. List.sort is stable, so ties keep the set's iteration
            // order, which is itself unspecified.
            sorted.sort((a, b) -> Integer.compare(b.priority, a.priority));

            StringBuilder titleLine = new StringBuilder();
            boolean first = true;
            for (SubRankRegistry.SubRankDef def : sorted) {
                if (!first) titleLine.append(TextFormatting.GRAY).append(", ");
                titleLine.append(def.color).append(def.displayName);
                // SECRET titles are still listed, but each is followed by a dark grey asterisk.
                if (def.visibility == SubRankRegistry.Visibility.SECRET) {
                    titleLine.append(TextFormatting.DARK_GRAY).append("*");
                }
                first = false;
            }
            field_146289_q.func_78276_b(titleLine.toString(), valX, contentY, 0xFFFFFF);
            contentY += rowH;
        }

        // The extra 2 pixels form a gap before the next rule. computeCardHeight's 6 after
        // affiliation covers this gap plus the rule's 4.
        return contentY + 2;
    }

    private String formatBonus(double value) {
        // Whole values print without decimals, e.g. 2.0 becomes "2". Otherwise two decimals are
        // kept and a single trailing zero is dropped: 1.5 gives "1.50" and then "1.5", while 1.25
        // stays "1.25".
        if (value == (int) value) return String.valueOf((int) value);
        String s = String.format("%.2f", value);
        if (s.endsWith("0")) s = s.substring(0, s.length() - 1);
        return s;
    }

    /* ------------------------------------------------------------------
     * Shinobi Schools arrow at bottom-right.
     * Only drawn and clickable when at least one school is enabled in config.
     * ------------------------------------------------------------------ */

    private int getArrowX() { return field_146294_l - 60; }
    /**
     * The arrow sits 60 pixels in from the screen's right and bottom edges, not the card's, so it
     * keeps its corner wherever the card is placed.
     */
    private int getArrowY() { return field_146295_m - 60; }

    /**
     * Read on every draw and click, so a config change takes effect without reopening the card. In
     * this screen, GuiSchoolHub is reachable only while one of the three flags is true.
     */
    private static boolean anySchoolEnabled() {
        return TaijutsuConfig.enableTaijutsuSystem
                || TaijutsuConfig.enableGenjutsuSystem
                || TaijutsuConfig.enableKenjutsuSystem;
    }

    private void drawSchoolsArrow(int mouseX, int mouseY) {
        if (!anySchoolEnabled()) return;

        int arrowX   = getArrowX();
        int arrowY   = getArrowY();
        boolean isHovered = mouseX >= arrowX && mouseX <= arrowX + ARROW_SIZE
                         && mouseY >= arrowY && mouseY <= arrowY + ARROW_SIZE;

        field_146297_k.func_110434_K().func_110577_a(ARROW_RIGHT);
        GlStateManager.func_179147_l();
        GlStateManager.func_179112_b(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        // The hovered tint is warm and opaque; the idle tint is grey at 0.7 alpha, which appears
        // translucent because blending was enabled just before.
        if (isHovered) {
            GlStateManager.func_179131_c(1.0F, 0.85F, 0.4F, 1.0F);
        } else {
            GlStateManager.func_179131_c(0.8F, 0.8F, 0.8F, 0.7F);
        }
        // Draws the whole texture at 1:1, since the texture size arguments equal the drawn 40×40
        // size.
        func_146110_a(arrowX, arrowY, 0.0F, 0.0F, ARROW_SIZE, ARROW_SIZE,
                ARROW_SIZE, ARROW_SIZE);
        GlStateManager.func_179084_k();

        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);

        if (isHovered) {
            // Shifted 300 forward on z so the label draws in front of other geometry. The text is
            // right-aligned 4 pixels left of the arrow, vertically centred on it, and drawn with a
            // shadow.
            GlStateManager.func_179094_E();
            GlStateManager.func_179109_b(0, 0, 300);
            String tip = "Shinobi Schools";
            field_146289_q.func_175063_a(tip,
                    arrowX - field_146289_q.func_78256_a(tip) - 4,
                    arrowY + ARROW_SIZE / 2 - 4,
                    0xFFAA00);
            GlStateManager.func_179121_F();
        }
    }

    @Override
    protected void func_73864_a(int mouseX, int mouseY, int mouseButton) throws IOException {
        // Only the left button is handled here. The arrow is tested before the wallet, and each
        // match switches screens and returns without calling super.
        if (mouseButton == 0) {
            int arrowX = getArrowX();
            int arrowY = getArrowY();

            if (anySchoolEnabled()
                    && mouseX >= arrowX && mouseX <= arrowX + ARROW_SIZE
                    && mouseY >= arrowY && mouseY <= arrowY + ARROW_SIZE) {
                field_146297_k.func_147108_a(
                        new GuiSchoolHub(field_146297_k.field_71439_g));
                return;
            }
            // walletBtnX and walletBtnY hold positions from the last drawn frame, so the test
            // matches what the user saw. The test is skipped in remote mode, where the button is
            // never drawn.
            if (!remoteSnapshot
                    && mouseX >= walletBtnX && mouseX < walletBtnX + WALLET_BTN_W
                    && mouseY >= walletBtnY && mouseY < walletBtnY + WALLET_BTN_H) {
                // The wallet screen receives the card's target, which is non-null here because
                // this branch runs only in local mode.
                field_146297_k.func_147108_a(new GuiRyoWallet(target));
                return;
            }
        }
        super.func_73864_a(mouseX, mouseY, mouseButton);
    }

    /* ------------------------------------------------------------------ */
    /*  Radar chart                                                        */
    /* ------------------------------------------------------------------ */

    /**
     * 6-axis radar chart for the primary ninja stats.
     * Axes (clockwise from top): Ninjutsu, Taijutsu, Genjutsu, Speed, Strength, Kenjutsu.
     */
    private void drawRadarChart(int cx, int cy, int r,
                                double ninjaXp, double taijutsuXp,
                                double speedXp, double strengthXp, double kenjutsuXp, double genjutsuXp) {
        // Each axis is its XP as a fraction of that stat's maximum, capped at 1, so a maxed stat
        // reaches the outer hexagon. The order of values must match the order of labels below.
        double[]  values = {
            Math.min(ninjaXp    / NINJUTSU_MAX_XP,                       1.0),
            Math.min(taijutsuXp / NinjaStatTracker.getMaxTaijutsuXp(),   1.0),
            Math.min(genjutsuXp / NinjaStatTracker.getMaxGenjutsuXp(),   1.0),
            Math.min(speedXp    / NinjaStatTracker.getMaxSpeedXp(),      1.0),
            Math.min(strengthXp / NinjaStatTracker.getMaxStrengthXp(),   1.0),
            Math.min(kenjutsuXp / NinjaStatTracker.getMaxKenjutsuXp(),   1.0),
        };
        String[] labels  = {"Nin", "Tai", "Gen", "Spd", "Str", "Ken"};
        // n is 6, so neighbouring axes are 60 degrees apart.
        int n = values.length;

        double[] ax = new double[n];
        double[] ay = new double[n];
        // Unit vectors are computed once, and the rings, spokes, polygons, dots and labels all
        // scale them by their own radius.
        for (int i = 0; i < n; i++) {
            double a = angleFor(i, n);
            ax[i] = Math.cos(a);
            ay[i] = Math.sin(a);
        }

        /* Full-bright lightmap before raw GL work */
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, 240f, 240f);

        /* Save all GL attributes and the matrix */
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        // The attribute and matrix pushes here are matched by the pops after the dots, so GL state
        // changed inside the chart does not leak into later drawing.
        GlStateManager.func_179094_E();
        GlStateManager.func_179090_x(); // disable textures for vector drawing
        GlStateManager.func_179147_l();
        GlStateManager.func_179112_b(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GL11.glLineWidth(1.0f);

        /* -- background rings -- */
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, 240f, 240f);
        GL11.glColor4f(0.35f, 0.30f, 0.18f, 0.45f);
        for (int ring = 1; ring <= 3; ring++) {
            // Rings sit at 1/4, 2/4 and 3/4 of the radius, which for r = 26 is 6.5, 13 and 19.5
            // pixels. The outer boundary drawn later acts as the fourth ring.
            float rf = r * ring / 4f;
            GL11.glBegin(GL11.GL_LINE_LOOP);
            for (int i = 0; i < n; i++) {
                GL11.glVertex2d(cx + rf * ax[i], cy + rf * ay[i]);
            }
            GL11.glEnd();
        }

        /* -- axis spokes -- */
        GL11.glColor4f(0.35f, 0.30f, 0.18f, 0.55f);
        GL11.glBegin(GL11.GL_LINES);
        for (int i = 0; i < n; i++) {
            GL11.glVertex2d(cx, cy);
            GL11.glVertex2d(cx + r * ax[i], cy + r * ay[i]);
        }
        GL11.glEnd();

        /* -- outer boundary (very dark, wider) -- */
        GL11.glLineWidth(2.5f);
        GL11.glColor4f(0.15f, 0.10f, 0.05f, 1.0f);
        GL11.glBegin(GL11.GL_LINE_LOOP);
        for (int i = 0; i < n; i++) GL11.glVertex2d(cx + r * ax[i], cy + r * ay[i]);
        GL11.glEnd();
        GL11.glLineWidth(1.0f);

        /* -- filled value polygon -- */
        GL11.glColor4f(0.80f, 0.10f, 0.10f, 0.75f);
        // The translucent fill is drawn before its outline, so the darker outline lies on top of
        // it.
        GL11.glBegin(GL11.GL_POLYGON);
        for (int i = 0; i < n; i++) {
            double rv = values[i] * r;
            GL11.glVertex2d(cx + rv * ax[i], cy + rv * ay[i]);
        }
        GL11.glEnd();

        /* -- value polygon outline (dark red, thicker) -- */
        GL11.glLineWidth(2.0f);
        GL11.glColor4f(0.45f, 0.03f, 0.03f, 1.0f);
        GL11.glBegin(GL11.GL_LINE_LOOP);
        for (int i = 0; i < n; i++) {
            double rv = values[i] * r;
            GL11.glVertex2d(cx + rv * ax[i], cy + rv * ay[i]);
        }
        GL11.glEnd();

        /* -- vertex dots -- */
        GL11.glColor4f(0.60f, 0.05f, 0.05f, 1.0f);
        for (int i = 0; i < n; i++) {
            // Dots are clamped to r - 1, so a full-value dot sits 1 pixel inside the boundary
            // rather than centred on the wide outer line.
            double rv = Math.min(values[i] * r, r - 1.0);
            drawFilledCircle(cx + rv * ax[i], cy + rv * ay[i], 1.5);
        }

        GlStateManager.func_179098_w(); // re-enable textures
        GlStateManager.func_179084_k(); // disable blend
        GlStateManager.func_179121_F(); // restore matrix
        GL11.glPopAttrib();             // restore all GL attribs

        /* Reset colour to white before FontRenderer draws labels */
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, 240f, 240f);

        /* -- axis labels -- */
        for (int i = 0; i < n; i++) {
            // Labels sit r + 8 pixels out, which is 34 for r = 26, just beyond the outer boundary.
            int lx = (int)(cx + (r + 8) * ax[i]);
            int ly = (int)(cy + (r + 8) * ay[i]);
            int lw = field_146289_q.func_78256_a(labels[i]);
            // Right-side labels start at their point and left-side labels end at it. The top and
            // bottom axes, whose cosines are about 0, are centred; 0.3 separates the cases because
            // the side axes have cosine ±0.866.
            int drawX = ax[i] > 0.3 ? lx : ax[i] < -0.3 ? lx - lw : lx - lw / 2;
            field_146289_q.func_78276_b(labels[i], drawX, ly - 4, COLOR_TEXT_DARK);
        }
    }

    /** Draws a filled circle using a triangle fan. */
    private static void drawFilledCircle(double cx, double cy, double radius) {
        // 12 segments, with the loop running through i == segments so the last rim vertex repeats
        // the first and closes the fan.
        int segments = 12;
        GL11.glBegin(GL11.GL_TRIANGLE_FAN);
        GL11.glVertex2d(cx, cy);
        for (int i = 0; i <= segments; i++) {
            double a = 2 * Math.PI * i / segments;
            GL11.glVertex2d(cx + radius * Math.cos(a), cy + radius * Math.sin(a));
        }
        GL11.glEnd();
    }

    /** Standard radar-chart angle: 0 = top (North), clockwise. */
    private static double angleFor(int i, int n) {
        // Example with n = 6: i = 0 gives -90 degrees, which points straight up because screen y
        // grows downward. i = 1 gives -30 degrees, up and to the right, so increasing i turns
        // clockwise on screen.
        return -Math.PI / 2 + 2 * Math.PI * i / n;
    }

    /* ------------------------------------------------------------------ */
    /*  Player portrait rendering                                          */
    /* ------------------------------------------------------------------ */
    private void renderPlayerPortrait(int x, int y, int scale) {
        // The model drawn is the client's own player from Minecraft, whichever target or snapshot
        // the card shows. Nothing is drawn when there is no client player.
        EntityPlayer player = Minecraft.func_71410_x().field_71439_g;
        if (player == null) return;

        GlStateManager.func_179142_g(); // enable colour material
        GlStateManager.func_179094_E();
        GlStateManager.func_179109_b(x, y, 50F);
        // Together, the negative x scale and the 180-degree turn about Z invert only the y axis,
        // so the model stands upright in screen space where y grows downward.
        GlStateManager.func_179152_a(-scale, scale, scale);
        GlStateManager.func_179114_b(180F, 0f, 0f, 1f);

        // The two rotation fields are saved, zeroed for a front-facing pose, and restored after
        // rendering, so the player's real orientation is unchanged once the portrait is drawn.
        float yaw   = player.field_70761_aq;
        float pitch = player.field_70125_A;
        player.field_70761_aq = 0f;
        player.field_70125_A  = 0f;

        RenderHelper.func_74519_b();
        RenderManager rm = Minecraft.func_71410_x().func_175598_ae();
        rm.func_178631_a(180f);
        rm.func_178633_a(false);
        // Renders the entity at the origin of the pushed matrix, so the translation and scale
        // above place and size it in the portrait frame.
        rm.func_188391_a(player, 0, 0, 0, 0.0f, 1.0f, false);
        rm.func_178633_a(true);

        player.field_70761_aq = yaw;
        player.field_70125_A  = pitch;

        RenderHelper.func_74518_a();
        GlStateManager.func_179121_F();
    }

    /* ------------------------------------------------------------------ */
    /*  Helpers                                                            */
    /* ------------------------------------------------------------------ */
    /** Render a 16x16 icon texture. */
    private void renderIcon(ResourceLocation texture, int x, int y) {
        Minecraft.func_71410_x().func_110434_K().func_110577_a(texture);
        GlStateManager.func_179147_l();
        GlStateManager.func_179112_b(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);
        GlStateManager.func_179094_E();
        GlStateManager.func_179109_b(x, y, 0);
        // The quad is 16×16 with UVs from 0 to 1, so the whole texture is fitted into the icon
        // whatever its own size.
        Tessellator tess = Tessellator.func_178181_a();
        BufferBuilder buf = tess.func_178180_c();
        buf.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181707_g);
        buf.func_181662_b(0,  16, 0).func_187315_a(0, 1).func_181675_d();
        buf.func_181662_b(16, 16, 0).func_187315_a(1, 1).func_181675_d();
        buf.func_181662_b(16, 0,  0).func_187315_a(1, 0).func_181675_d();
        buf.func_181662_b(0,  0,  0).func_187315_a(0, 0).func_181675_d();
        tess.func_78381_a();
        GlStateManager.func_179121_F();
        GlStateManager.func_179084_k();
    }

    private void drawStatBar(int x, int y, int w,
                              String label, double xp, double maxXp,
                              String rank, int color) {
        int labelW = 52;
        int barX   = x + labelW;
        // With w = 284 from the caller, the bar starts 52 pixels past the label start and is 216
        // wide, leaving 16 pixels for the grade text after a 3-pixel gap.
        int barW   = w - labelW - 16;
        // A non-positive maximum draws an empty bar instead of dividing by zero; the cap at 1
        // stops overflow past the bar's end.
        double frac = maxXp > 0 ? Math.min(xp / maxXp, 1.0) : 0;

        field_146289_q.func_78276_b(label, x, y, COLOR_TEXT_MED);
        func_73734_a(barX, y, barX + barW, y + 6, 0xFF3A3020);
        func_73734_a(barX, y, barX + (int)(barW * frac), y + 6, color);
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f); // reset after func_73734_a
        field_146289_q.func_78276_b(rank, barX + barW + 3, y, rankColor(rank));
    }

    /** Build the Kekkei Genkai icon list from current advancements. */
    private List<KGEntry> buildKGList() {
        // Icons appear in the order these checks run, and one player can show several entries from
        // the same line, e.g. both Sharingan and Mangekyo Sharingan. At most 29 entries can be
        // added.
        List<KGEntry> list = new ArrayList<>();
        // flags is the live compound, while advancement tests use advCache. In local mode these
        // are different objects; in remote mode they are the same.
        NBTTagCompound flags = liveKgFlags();

        // Medical release
        if (hasAdvancement("narutomod:achievementmedicalgenin"))
            list.add(new KGEntry("medical_release.png", "Medical Release"));

        // Sharingan line
        if (hasAdvancement("narutomod:sharinganopened"))
            list.add(new KGEntry("sharingan.png", "Sharingan"));
        if (hasAdvancement("narutomod:mangekyosharinganopened"))
            list.add(new KGEntry("mangekyosharingan_sasuke.png", "Mangekyo Sharingan"));
        if (hasAdvancement("narutomod:eternalmangekyoachieved"))
            list.add(new KGEntry("mangekyosharingan_eterna.png", "Eternal Mangekyo Sharingan"));

        // Rinnegan line
        if (hasAdvancement("narutomod:rinneganawakened"))
            list.add(new KGEntry("rinnegan.png", "Rinnegan"));
        if (hasAdvancement("narutomod:rinnesharinganactivated"))
            list.add(new KGEntry("rinnesharingan128.png", "Rinne Sharingan"));

        // Byakugan line (advancement-based)
        if (hasAdvancement("narutomod:byakuganopened"))
            list.add(new KGEntry("byakugan.png", "Byakugan"));
        if (hasAdvancement("narutomod:tenseigan_achieved"))
            list.add(new KGEntry("tenseigan_item.png", "Tenseigan"));
        // Reuses the Rinne Sharingan texture; only the tooltip tells the two apart, as with
        // Ketsuryugan and Sharingan below.
        if (hasAdvancement("narutomod:tensei_byakugan_activated"))
            list.add(new KGEntry("rinnesharingan128.png", "Rinne Byakugan"));
        // Byakugan line (ShinobiPersistedData-based, no advancement required)
        if (flags.func_74767_n("has_byakugan"))
            list.add(new KGEntry("byakugan.png", "Byakugan (Custom)"));
        // These two read persisted flags rather than advancements, so they can appear in local
        // mode even when no advancements were baked into the cache.
        if (flags.func_74767_n("has_ketsuryugan"))
            list.add(new KGEntry("sharingan.png", "Ketsuryugan"));

        // Elemental KGs
        if (hasAdvancement("narutomod:hyoton_acquired"))
            list.add(new KGEntry("hyoton.png", "Ice Release"));
        if (hasAdvancement("narutomod:yooton_acquired"))
            list.add(new KGEntry("yooton.png", "Lava Release"));
        if (hasAdvancement("narutomod:ranton_acquired"))
            list.add(new KGEntry("ranton.png", "Storm Release"));
        if (hasAdvancement("narutomod:bakuton_acquired"))
            list.add(new KGEntry("bakuton.png", "Explosion Release"));
        if (hasAdvancement("narutomod:futton_acquired"))
            list.add(new KGEntry("futton.png", "Boil Release"));
        if (hasAdvancement("narutomod:shakuton_acquired"))
            list.add(new KGEntry("shakuton.png", "Scorch Release"));
        if (hasAdvancement("narutomod:mokuton_acquired"))
            list.add(new KGEntry("mokuton_symbol.png", "Wood Release"));
        if (hasAdvancement("narutomod:shikotsumyaku_acquired"))
            list.add(new KGEntry("shikotsumyaku.png", "Shikotsumyaku"));
        if (hasAdvancement("narutomod:jiton_acquired"))
            list.add(new KGEntry("jiton.png", "Magnet Release"));
        if (hasAdvancement("narutomod:kekkei_tota_awakened"))
            list.add(new KGEntry("jinton.png", "Dust Release"));

        // Eight Gates
        if (hasAdvancement("narutomod:openedgates"))
            list.add(new KGEntry("8gates.png", "Eight Gates"));

        // Dynamic Dojutsu custom releases
        if (hasAdvancement("dynamicdojutsu:blaze_release_acquired"))
            list.add(new KGEntry("blaze_release.png", "Blaze Release"));
        if (hasAdvancement("dynamicdojutsu:dark_release_acquired"))
            list.add(new KGEntry("dark_release.png", "Dark Release"));
        if (hasAdvancement("dynamicdojutsu:steel_release_acquired"))
            list.add(new KGEntry("steel_release.png", "Steel Release"));
        if (hasAdvancement("dynamicdojutsu:swift_release_acquired"))
            list.add(new KGEntry("swift_release.png", "Swift Release"));
        if (hasAdvancement("dynamicdojutsu:typhoon_release_acquired"))
            list.add(new KGEntry("typhoon_release.png", "Typhoon Release"));
        if (hasAdvancement("dynamicdojutsu:black_lightning_release_acquired"))
            list.add(new KGEntry("black_raiton.png", "Black Lightning"));
        if (hasAdvancement("dynamicdojutsu:sevenheavens_acquired"))
            list.add(new KGEntry("7sevenbreathssmall.png", "Seven Heavens"));

        return list;
    }

    /** Has the given advancement, read from the baked flags
     * keyed as {@code "adv:" + advancementId}. */
    private boolean hasAdvancement(String id) {
        // A key never written reads false, so an advancement absent from the cache counts as not
        // achieved.
        return advCache.func_74767_n("adv:" + id);
    }

    private int rankColor(String rank) {
        // The grade string must match exactly; anything else, including the Intel dash, gets dark
        // grey.
        switch (rank) {
            case "SS": return 0xFFFF55FF;
            case "S":  return 0xFFFF4444;
            case "A":  return 0xFFFFAA00;
            case "B":  return 0xFF44FF44;
            case "C":  return 0xFF4488FF;
            case "D":  return 0xFF888888;
            default:   return 0xFF555555;
        }
    }

    private static int blendColor(int a, int b, float t) {
        // Blends each channel linearly, with t running from 0 to 1. Alpha is forced opaque and the
        // inputs' alpha is ignored. Example: 0xFFFF2222 to 0xFFFFAA00 at t = 0.5 gives green 34 +
        // 68 = 102 and blue 34 - 17 = 17, so 0xFFFF6611.
        int ar = (a >> 16) & 0xFF, ag = (a >> 8) & 0xFF, ab = a & 0xFF;
        int br = (b >> 16) & 0xFF, bg = (b >> 8) & 0xFF, bb = b & 0xFF;
        int r = (int)(ar + (br - ar) * t);
        int g = (int)(ag + (bg - ag) * t);
        int bl = (int)(ab + (bb - ab) * t);
        return 0xFF000000 | (r << 16) | (g << 8) | bl;
    }

    private void drawHRule(int x, int y, int w, int color) {
        // Inset 6 pixels on each side and 1 pixel tall; with w = CARD_W the rule spans x + 6 to x
        // + 294.
        func_73734_a(x + 6, y, x + w - 6, y + 1, color);
    }

    private void drawBorder(int x1, int y1, int x2, int y2, int thick, int color) {
        // Four filled strips inside the rectangle's bounds: top and bottom span the full width,
        // left and right the full height, so the corners are painted twice in the same colour.
        func_73734_a(x1, y1, x2, y1 + thick, color);
        func_73734_a(x1, y2 - thick, x2, y2, color);
        func_73734_a(x1, y1, x1 + thick, y2, color);
        func_73734_a(x2 - thick, y1, x2, y2, color);
    }
}
