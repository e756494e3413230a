package com.velralio.shinobiaddon.handler.dojutsuabilites;

import com.velralio.shinobiaddon.config.TaijutsuConfig;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.GenjutsuBreakoutPacket;
import com.velralio.shinobiaddon.stats.GenjutsuXpHelper;
import com.velralio.shinobiaddon.stats.NinjaStatTracker;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import java.util.Random;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Handles the breakout minigame for escaping genjutsu.
 * Players must press WASD in a specific sequence within a time limit.
 *
 * Strong tier genjutsu additionally require a secondary action (sneak or take damage)
 * after the key sequence is completed.
 */
@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class GenjutsuBreakoutHandler {
    // NBT keys for breakout state (applies to any player)
    private static final String NBT_BREAKOUT_ACTIVE = "genjutsu_breakout_active";
    private static final String NBT_BREAKOUT_SEQUENCE = "genjutsu_breakout_sequence";
    private static final String NBT_BREAKOUT_PROGRESS = "genjutsu_breakout_progress";
    private static final String NBT_BREAKOUT_START_TIME = "genjutsu_breakout_start";
    private static final String NBT_BREAKOUT_TIME_LIMIT = "genjutsu_breakout_timelimit";
    private static final String NBT_BREAKOUT_GENJUTSU_TYPE = "genjutsu_breakout_type";

    // Key codes for WASD
    public static final int KEY_W = 0;
    public static final int KEY_A = 1;
    public static final int KEY_S = 2;
    public static final int KEY_D = 3;

    /**
     * These names are indexed by the KEY_ constants. Order must stay W, A, S, D to match them and
     * the client's key-state array.
     */
    private static final String[] KEY_NAMES = {"W", "A", "S", "D"};

    // Breakout difficulty tiers
    public static final int TIER_WEAK = 0;      // Short sequence, 10 seconds
    public static final int TIER_STANDARD = 1;   // Medium sequence, 8 seconds
    public static final int TIER_STRONG = 2;     // Long sequence, 20 seconds, plus a secondary action

    /**
     * Start a breakout challenge when trapped in genjutsu.
     * If the Anchor node is unlocked, a genjutsu landing shortly after a successful
     * breakout is rejected outright.
     *
     * @param player       The player to trap
     * @param genjutsuName Name of the genjutsu for display
     * @param tier         Breakout difficulty tier
     */
    public static void startBreakoutChallenge(EntityPlayerMP player, String genjutsuName, int tier) {
        // Anchor cooldown check (skipped for STRONG tier so that highest tier genjutsu cant be blocked)
        if (tier != TIER_STRONG && TaijutsuConfig.enableGenjutsuSystem
                && NinjaStatTracker.isNodeUnlocked(player, "gj_anchor")) {
            long lastBreak = player.getEntityData().func_74763_f("genjutsu_last_breakout_time");
            // The Anchor window is 200 ticks (10 seconds) after the last successful breakout.
            // Within it the genjutsu effects are cleared and no challenge is stored.
            if (player.field_70170_p.func_82737_E() - lastBreak < 200) {
                // Cancel any genjutsu effects
                clearGenjutsuEffects(player);
                player.func_146105_b(new TextComponentString(
                        TextFormatting.AQUA + "Your anchored mind rejects the illusion!"), true);
                return;
            }
        }

        // Generate random sequence based on tier
        int[] sequence = generateSequence(tier);

        // Time limit based on tier
        int timeLimitTicks = getTimeLimit(tier);

        // Genjutsu tree nodes modify the breakout challenge when unlocked
        boolean genjutsuTreeActive = TaijutsuConfig.enableGenjutsuSystem;
        boolean master = genjutsuTreeActive && NinjaStatTracker.isNodeUnlocked(player, "gj_master");
        int trim = (genjutsuTreeActive && NinjaStatTracker.isNodeUnlocked(player, "gj_iron_mind") ? 1 : 0)
                + (master ? 1 : 0);
        // Trimming is all or nothing. Iron Mind and Master each remove one key from the end, but
        // only if at least 3 keys remain. For example, length 4 with trim 1 gives 3 keys. Length 4
        // with trim 2 would leave 2, so nothing is trimmed at all.
        if (trim > 0 && sequence.length - trim >= 3) {
            sequence = java.util.Arrays.copyOf(sequence, sequence.length - trim);
        }
        int focusRank = genjutsuTreeActive ? NinjaStatTracker.getNodeRank(player, "gj_focus") : 0;
        // Each Focus rank adds 1 second and Master adds another. For example, standard tier 160 +
        // 2 ranks × 20 + 20 = 220 ticks, which is 11 seconds.
        timeLimitTicks += 20 * focusRank + (master ? 20 : 0);

        // Only strong tier needs sneak or damage after the keys.
        boolean requiresSecondaryAction = tier == TIER_STRONG;

        // If the player has Mirror Heaven and Earth, tell them they can counter it instead of starting the challenge.
        if(tier != TIER_STRONG) {
            ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
            if (EMSAbilityRegistry.hasAbilityAccess(helmet, "mirror_heaven_earth")) {
                player.func_146105_b(new TextComponentString(
                        TextFormatting.LIGHT_PURPLE + "Your Mirror Heaven and Earth can counter this genjutsu!"), true);
                return;
            }
        }

        // Store state in player NBT
        NBTTagCompound nbt = player.getEntityData();
        // All state is stored before the packet is sent, so input arriving in response finds it
        // present.
        nbt.func_74757_a(NBT_BREAKOUT_ACTIVE, true);
        nbt.func_74783_a(NBT_BREAKOUT_SEQUENCE, sequence);
        nbt.func_74768_a(NBT_BREAKOUT_PROGRESS, 0);
        nbt.func_74772_a(NBT_BREAKOUT_START_TIME, player.field_70170_p.func_82737_E());
        nbt.func_74768_a(NBT_BREAKOUT_TIME_LIMIT, timeLimitTicks);
        nbt.func_74778_a(NBT_BREAKOUT_GENJUTSU_TYPE, genjutsuName);
        nbt.func_74768_a("genjutsu_breakout_tier", tier);
        nbt.func_74757_a("genjutsu_breakout_requires_secondary", requiresSecondaryAction);
        nbt.func_74757_a("genjutsu_breakout_sequence_complete", false);

        // Send to client
        JutsuPacketHandler.INSTANCE.sendTo(
                new GenjutsuBreakoutPacket(sequence, timeLimitTicks, genjutsuName, requiresSecondaryAction),
                player
        );

        if (requiresSecondaryAction) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.YELLOW + "Press the key sequence, then REALIZE THE ILLUSION or INFLICT PAIN to break free!"
            ), false);
        } else {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.YELLOW + "Press the key sequence to break free!"
            ), false);
        }
    }

    /**
     * Generate a random key sequence based on difficulty tier.
     * Uses ascending tier lengths for easy -> standard -> high tiers.
     */
    private static int[] generateSequence(int tier) {
        Random rand = new Random();
        int length;

        // Length varies by tier
        switch (tier) {
            case TIER_WEAK:
                // nextInt(2) yields 0 or 1, so each tier spans two lengths.
                length = 3 + rand.nextInt(2);  // 3-4 keys
                break;
            case TIER_STANDARD:
                length = 4 + rand.nextInt(2);  // 4-5 keys
                break;
            case TIER_STRONG:
                length = 5 + rand.nextInt(2);  // 5-6 keys
                break;
            // An unknown tier gets 4 keys. getTimeLimit gives it 160 ticks, the same as standard.
            // It needs no secondary action and is subject to Anchor and Mirror.
            default:
                length = 4;
        }

        int[] sequence = new int[length];
        // Starting at -1 leaves the first key unrestricted. The retry loop always ends, because
        // three other keys remain.
        int lastKey = -1;

        for (int i = 0; i < length; i++) {
            int key;
            do {
                key = rand.nextInt(4);
            } while (key == lastKey); // Prevent same key twice in a row
            sequence[i] = key;
            lastKey = key;
        }

        return sequence;
    }

    /**
     * Get time limit based on tier.
     */
    private static int getTimeLimit(int tier) {
        switch (tier) {
            case TIER_WEAK:
                return 200;  // 10 seconds
            case TIER_STANDARD:
                return 160;  // 8 seconds
            case TIER_STRONG:
                return 400;  // 20 seconds
            default:
                return 160;
        }
    }

    /**
     * Handle key input during breakout challenge.
     *
     * @param player     The player
     * @param keyPressed Key code (0=W, 1=A, 2=S, 3=D)
     */
    public static void handleBreakoutInput(EntityPlayerMP player, int keyPressed) {
        NBTTagCompound nbt = player.getEntityData();

        if (!nbt.func_74767_n(NBT_BREAKOUT_ACTIVE)) {
            return; // Not in breakout challenge
        }

        int[] sequence = nbt.func_74759_k(NBT_BREAKOUT_SEQUENCE);
        int progress = nbt.func_74762_e(NBT_BREAKOUT_PROGRESS);
        long startTime = nbt.func_74763_f(NBT_BREAKOUT_START_TIME);
        int timeLimitTicks = nbt.func_74762_e(NBT_BREAKOUT_TIME_LIMIT);
        String genjutsuType = nbt.func_74779_i(NBT_BREAKOUT_GENJUTSU_TYPE);
        boolean requiresSecondary = nbt.func_74767_n("genjutsu_breakout_requires_secondary");
        boolean sequenceComplete = nbt.func_74767_n("genjutsu_breakout_sequence_complete");

        // Check time limit
        if (player.field_70170_p.func_82737_E() - startTime > timeLimitTicks) {
            failBreakout(player, "Time's up!");
            return;
        }

        // If sequence already complete, ignore further key presses
        if (sequenceComplete) {
            return;
        }

        // Check if correct key
        if (progress < sequence.length && keyPressed == sequence[progress]) {
            progress++;
            nbt.func_74768_a(NBT_BREAKOUT_PROGRESS, progress);

            // Visual/audio feedback
            player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                    SoundEvents.field_189107_dL, SoundCategory.PLAYERS, 0.5f, 1.0f + progress * 0.1f);

            // Check for sequence completion
            if (progress >= sequence.length) {
                // Strong tier stays active with the sequence-complete flag set. Later key presses
                // are ignored and only sneak or damage can finish it.
                if (requiresSecondary) {
                    // Sequence complete, now wait for secondary action
                    nbt.func_74757_a("genjutsu_breakout_sequence_complete", true);
                    player.func_146105_b(new TextComponentString(
                            TextFormatting.GOLD + "" + TextFormatting.BOLD + "Now SNEAK to realize the illusion or TAKE DAMAGE to break free!"
                    ), false);

                    // Send updated state to client
                    JutsuPacketHandler.INSTANCE.sendTo(
                            new GenjutsuBreakoutPacket(true),  // true = sequence complete
                            player
                    );
                } else {
                    // No secondary action required, breakout now
                    successBreakout(player, genjutsuType);
                }
            } else {
                // Show progress
                player.func_146105_b(new TextComponentString(
                        TextFormatting.GREEN + "Progress: " + progress + "/" + sequence.length
                ), true);
            }
        } else {
            // Wrong key - reset progress (with Composure
            // partial credit retention)
            int resetTo = (TaijutsuConfig.enableGenjutsuSystem
                    && NinjaStatTracker.isNodeUnlocked(player, "gj_composure")) ? progress / 2 : 0;
            nbt.func_74768_a(NBT_BREAKOUT_PROGRESS, resetTo);

            player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                    SoundEvents.field_187679_dF, SoundCategory.PLAYERS, 0.5f, 0.5f);
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "Wrong key! Sequence reset."
            ), true);
        }
    }

    /**
     * Handle secondary action (sneak or take damage) to complete breakout.
     */
    public static void handleSecondaryAction(EntityPlayerMP player, String actionType) {
        NBTTagCompound nbt = player.getEntityData();

        if (!nbt.func_74767_n(NBT_BREAKOUT_ACTIVE)) {
            return; // Not in breakout challenge
        }

        // Sneak or damage counts only after the full key sequence. Before that it is ignored.
        if (!nbt.func_74767_n("genjutsu_breakout_sequence_complete")) {
            return; // Key sequence not completed yet
        }

        String genjutsuType = nbt.func_74779_i(NBT_BREAKOUT_GENJUTSU_TYPE);

        // Messaging
        if (actionType.equals("sneak")) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.AQUA + "" + TextFormatting.ITALIC + "\"This... this isn't real!\""
            ), false);

        } else if (actionType.equals("damage")) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "" + TextFormatting.ITALIC + "The pain cuts through the illusion!"
            ), false);
        }

        // Break free immediately
        successBreakout(player, genjutsuType);
    }

    /**
     * Successfully break out of genjutsu.
     */
    private static void successBreakout(EntityPlayerMP player, String genjutsuType) {
        // The tier must be read before clearBreakoutState, which removes it.
        int tier = player.getEntityData().func_74762_e("genjutsu_breakout_tier");

        // Award resistance XP for successful breakout
        GenjutsuXpHelper.awardBreakoutXp(player, tier);

        // Track last successful escape time for the Anchor cooldown
        player.getEntityData().func_74772_a("genjutsu_last_breakout_time",
                player.field_70170_p.func_82737_E());

        // Clear challenge state
        clearBreakoutState(player);

        // Clear all genjutsu effects
        clearGenjutsuEffects(player);

        // Success feedback
        player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                SoundEvents.field_187561_bM, SoundCategory.PLAYERS, 1.0f, 1.5f);

        player.func_146105_b(new TextComponentString(
                TextFormatting.GREEN + "" + TextFormatting.BOLD + "You broke free from " + genjutsuType + "!"
        ), false);
    }

    /**
     * Failed breakout attempt.
     */
    private static void failBreakout(EntityPlayerMP player, String reason) {
        clearBreakoutState(player);

        player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                SoundEvents.field_187514_aD, SoundCategory.PLAYERS, 0.5f, 0.5f);

        player.func_146105_b(new TextComponentString(
                TextFormatting.DARK_RED + "Failed to break free! " + reason
        ), false);
    }

    /**
     * Clear breakout challenge state.
     */
    private static void clearBreakoutState(EntityPlayerMP player) {
        NBTTagCompound nbt = player.getEntityData();
        nbt.func_74757_a(NBT_BREAKOUT_ACTIVE, false);
        // The tick handler's sneak flag and the tier are cleared here too, so no key carries over
        // into the next challenge.
        nbt.func_82580_o(NBT_BREAKOUT_SEQUENCE);
        nbt.func_82580_o(NBT_BREAKOUT_PROGRESS);
        nbt.func_82580_o(NBT_BREAKOUT_START_TIME);
        nbt.func_82580_o(NBT_BREAKOUT_TIME_LIMIT);
        nbt.func_82580_o(NBT_BREAKOUT_GENJUTSU_TYPE);
        nbt.func_82580_o("genjutsu_breakout_requires_secondary");
        nbt.func_82580_o("genjutsu_breakout_sequence_complete");
        nbt.func_82580_o("genjutsu_breakout_was_sneaking");
        nbt.func_82580_o("genjutsu_breakout_tier");

        // Clear client
        JutsuPacketHandler.INSTANCE.sendTo(
                GenjutsuBreakoutPacket.createClosePacket(),
                player
        );
    }

    /**
     * Clear all genjutsu effects from player.
     */
    private static void clearGenjutsuEffects(EntityPlayerMP player) {
        NBTTagCompound nbt = player.getEntityData();

        // --- Tsukuyomi trap (victim side) ---
        nbt.func_74757_a("tsukuyomi_trapped", false);
        nbt.func_74757_a("tsukuyomi_unbreakable", false);
        nbt.func_82580_o("tsukuyomi_caster_uuid");

        // Restore caster's caster state (caster may be offline — that's ok)
        int casterId = nbt.func_74762_e("tsukuyomi_caster_id");
        if (casterId != 0) {
            net.minecraft.entity.Entity casterEntity = player.field_70170_p.func_73045_a(casterId);
            if (casterEntity instanceof net.minecraft.entity.player.EntityPlayer) {
                ((net.minecraft.entity.player.EntityPlayer) casterEntity)
                        .getEntityData().func_74757_a("tsukuyomi_active", false);
            }
        }
        nbt.func_82580_o("tsukuyomi_caster_id");
        nbt.func_82580_o("tsukuyomi_end_time");
        nbt.func_82580_o("tsukuyomi_duration");
        nbt.func_82580_o("tsukuyomi_start_time");
        nbt.func_82580_o("tsukuyomi_is_ems");

        // Remove visual cross entities targeting this player
        java.util.List<net.minecraft.entity.Entity> allEntities =
                new java.util.ArrayList<>(player.field_70170_p.field_72996_f);
        for (net.minecraft.entity.Entity e : allEntities) {
            if (e instanceof com.velralio.shinobiaddon.entity.dojutsu.EntityTsukuyomiCross) {
                com.velralio.shinobiaddon.entity.dojutsu.EntityTsukuyomiCross cross =
                        (com.velralio.shinobiaddon.entity.dojutsu.EntityTsukuyomiCross) e;
                // This is a reference comparison. Only crosses holding this exact player object
                // are removed.
                if (cross.getVictim() == player) {
                    cross.func_70106_y();
                }
            }
        }

        // Clear Kotoamatsukami hypnosis
        if (nbt.func_74767_n("koto_is_hypnotized") || nbt.func_74767_n("kotoamatsukami_active")) {
            com.velralio.shinobiaddon.handler.dojutsuabilites.KotoamatsukamiHandler.breakAllEffects(player);
            com.velralio.shinobiaddon.network.JutsuPacketHandler.INSTANCE.sendTo(
                    new com.velralio.shinobiaddon.network.packets.PacketSyncKotoHypnosis(
                            player.func_110124_au(), false, 0), player);
        }

        // Clear Shackling Stakes
        if (nbt.func_74767_n("shackling_stakes_active")) {
            nbt.func_74757_a("shackling_stakes_active", false);
            nbt.func_82580_o("shackling_stakes_end_time");
            nbt.func_82580_o("shackling_stakes_casterMost");
            nbt.func_82580_o("shackling_stakes_casterLeast");
            nbt.func_82580_o("shackling_stakes_lock_x");
            nbt.func_82580_o("shackling_stakes_lock_y");
            nbt.func_82580_o("shackling_stakes_lock_z");
        }

        // Clear Blood Prison
        if (nbt.func_74767_n("blood_prison_active")) {
            nbt.func_74757_a("blood_prison_active", false);
            nbt.func_82580_o("blood_prison_end_time");
            nbt.func_82580_o("blood_prison_caster");
            nbt.func_82580_o("blood_prison_lock_x");
            nbt.func_82580_o("blood_prison_lock_y");
            nbt.func_82580_o("blood_prison_lock_z");
        }

        // Clear Coercion Sharingan silence
        if (nbt.func_74767_n("coercion_sharingan_active")) {
            nbt.func_74757_a("coercion_sharingan_active", false);
            nbt.func_82580_o("coercion_sharingan_end_time");
            nbt.func_82580_o("coercion_sharingan_caster");
        }

        // Clear Bishamonten sand cage
        if (nbt.func_74767_n("bishamonten_active")) {
            nbt.func_74757_a("bishamonten_active", false);
            nbt.func_82580_o("bishamonten_caster");
            nbt.func_82580_o("bishamonten_casterMost");
            nbt.func_82580_o("bishamonten_casterLeast");
            nbt.func_82580_o("bishamonten_duration");
        }

        // Clear Kuroyume
        if (nbt.func_74767_n("kuroyume_active")) {
            com.velralio.shinobiaddon.jutsu.dojutsuabilities.KuroyumeAbility.breakKuroyume(player);
        }

        // Clear paralyzed (in case used elsewhere)
        nbt.func_74757_a("genjutsu_paralyzed", false);

        // Clear generic custom genjutsu marker
        nbt.func_74757_a("custom_genjutsu_active", false);

        // Clear vanilla effects applied by Tsukuyomi / custom genjutsu
        player.func_184589_d(net.minecraft.init.MobEffects.field_76440_q);
        player.func_184589_d(net.minecraft.init.MobEffects.field_76421_d);
        player.func_184589_d(net.minecraft.init.MobEffects.field_76431_k);
    }

    /**
     * Check if player is in breakout challenge.
     */
    public static boolean hasActiveChallenge(EntityPlayer player) {
        return player.getEntityData().func_74767_n(NBT_BREAKOUT_ACTIVE);
    }

    /**
     * Check if player completed key sequence and is now waiting for secondary action.
     * Only used for Strong tier genjutsu with requires_secondary_action = true.
     */
    public static boolean isWaitingForSecondaryAction(EntityPlayer player) {
        NBTTagCompound nbt = player.getEntityData();
        return nbt.func_74767_n(NBT_BREAKOUT_ACTIVE)
                && nbt.func_74767_n("genjutsu_breakout_sequence_complete");
    }

    /**
     * Cancel breakout challenge if one is active.
     */
    public static void cancelChallenge(EntityPlayerMP player) {
        // Only an active challenge is cleared, so no clear packet is sent otherwise.
        if (hasActiveChallenge(player)) {
            clearBreakoutState(player);
        }
    }

    // === Event Handlers ===

    /**
     * Check for sneak transition (only for smooth one-press detection).
     */
    @SubscribeEvent
    public static void onPlayerSneak(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.field_70170_p.field_72995_K) return;
        if (!(event.player instanceof EntityPlayerMP)) return;

        EntityPlayerMP player = (EntityPlayerMP) event.player;

        if (!isWaitingForSecondaryAction(player)) return;

        NBTTagCompound nbt = player.getEntityData();
        // The was-sneaking flag is only written while waiting for the secondary action. On the
        // first waiting tick it is absent and reads false, so a player already holding sneak
        // breaks free at once.
        boolean wasSneaking = nbt.func_74767_n("genjutsu_breakout_was_sneaking");
        boolean isSneaking = player.func_70093_af();

        // Handle transition: not sneaking -> sneaking
        if (isSneaking && !wasSneaking) {
            handleSecondaryAction(player, "sneak");
        }

        // Update state for next tick
        nbt.func_74757_a("genjutsu_breakout_was_sneaking", isSneaking);
    }

    /**
     * Check for damage (only if in breakout challenge).
     */
    @SubscribeEvent
    public static void onPlayerDamage(LivingDamageEvent event) {
        if (event.getEntity().field_70170_p.field_72995_K) return;
        if (!(event.getEntity() instanceof EntityPlayerMP)) return;

        EntityPlayerMP player = (EntityPlayerMP) event.getEntity();

        // Any damage while waiting triggers the breakout. The event is not cancelled, so the
        // damage still lands.
        if (!isWaitingForSecondaryAction(player)) return;

        handleSecondaryAction(player, "damage");
    }

    // === CLIENT-SIDE KEY INTERCEPTION ===

    /**
     * Client-side state for key interception during breakout.
     */
    @SideOnly(Side.CLIENT)
    private static class ClientState {
        static int[] currentSequence = null;
        static int currentProgress = 0;
        static long sequenceStartTime = 0;
        static int timeLimit = 0;
        static String genjutsuType = "";
        static boolean[] lastKeyStates = new boolean[4];
    }

    /**
     * Polls the movement keys during an active challenge and sends new presses to the server.
     */
    @SideOnly(Side.CLIENT)
    @net.minecraftforge.fml.common.eventhandler.SubscribeEvent
    public static void onClientTick(net.minecraftforge.fml.common.gameevent.TickEvent.ClientTickEvent event) {
        if (event.phase != net.minecraftforge.fml.common.gameevent.TickEvent.Phase.END) return;

        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.func_71410_x();
        if (mc.field_71439_g == null || mc.field_71441_e == null) return;

        // Don't intercept when screen is open
        if (mc.field_71462_r != null) return;

        // If no active challenge, skip
        if (ClientState.currentSequence == null || ClientState.currentSequence.length == 0) {
            return;
        }

        // Get key states directly from the movement key bindings
        net.minecraft.client.settings.KeyBinding keyW = mc.field_71474_y.field_74351_w;
        net.minecraft.client.settings.KeyBinding keyA = mc.field_71474_y.field_74370_x;
        net.minecraft.client.settings.KeyBinding keyS = mc.field_71474_y.field_74368_y;
        net.minecraft.client.settings.KeyBinding keyD = mc.field_71474_y.field_74366_z;

        boolean[] currentStates = {
                keyW.func_151470_d(), keyA.func_151470_d(), keyS.func_151470_d(), keyD.func_151470_d()
        };

        // Detect new key presses (transition from not pressed to pressed)
        for (int i = 0; i < 4; i++) {
            // Only a change from released to pressed sends a packet, so holding a key sends it
            // once. Every new press is sent; the server judges whether it is correct.
            if (currentStates[i] && !ClientState.lastKeyStates[i]) {
                // Key was just pressed - send to server
                JutsuPacketHandler.INSTANCE.sendToServer(
                        new com.velralio.shinobiaddon.network.packets.GenjutsuBreakoutPacket(i)
                );
            }
        }

        // Update last states
        ClientState.lastKeyStates = currentStates.clone();
    }

    /**
     * Force end breakout challenge.
     * This should be called when the genjutsu ends due to external factors, not player choice.
     */
    public static void forceEndChallenge(EntityPlayerMP player) {
        NBTTagCompound nbt = player.getEntityData();

        // Returns without clearing or logging when no challenge is active.
        if (!nbt.func_74767_n(NBT_BREAKOUT_ACTIVE)) {
            return; // Not in challenge
        }

        // Clear all breakout state
        clearBreakoutState(player);

        System.out.println("[GenjutsuBreakout] Force-ended challenge for " + player.func_70005_c_() + " (genjutsu ended naturally)");
    }

    /**
     * Called from client to start tracking a challenge.
     */
    @SideOnly(Side.CLIENT)
    public static void startClientChallenge(int[] sequence, int timeLimitTicks, String genjutsuName) {
        // A null or empty sequence clears the client challenge. The time limit and start time are
        // left as they were.
        if (sequence == null || sequence.length == 0) {
            ClientState.currentSequence = null;
            ClientState.currentProgress = 0;
            ClientState.genjutsuType = "";
            return;
        }

        ClientState.currentSequence = sequence;
        ClientState.currentProgress = 0;
        ClientState.sequenceStartTime = net.minecraft.client.Minecraft.func_71410_x().field_71441_e.func_82737_E();
        ClientState.timeLimit = timeLimitTicks;
        ClientState.genjutsuType = genjutsuName;
        // The key states are reset to released. A key already held when the challenge starts
        // counts as a new press on the first tick.
        ClientState.lastKeyStates = new boolean[4];

        System.out.println("[GenjutsuBreakout] Client started challenge: " + genjutsuName);
    }

    /**
     * Called from client when receiving server progress update.
     */
    @SideOnly(Side.CLIENT)
    public static void updateClientProgress(int progress) {
        ClientState.currentProgress = progress;
    }

    /**
     * Get the letter name for a key code.
     */
    public static String getKeyName(int keyCode) {
        // Out-of-range codes map to "?" instead of throwing.
        if (keyCode >= 0 && keyCode < KEY_NAMES.length) {
            return KEY_NAMES[keyCode];
        }
        return "?";
    }

    /**
     * Get display name for a key (respects keybind settings).
     */
    @SideOnly(Side.CLIENT)
    public static String getKeyDisplayName(int keyCode) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.func_71410_x();
        // Unknown codes return "?", the same as getKeyName.
        switch (keyCode) {
            case KEY_W: return mc.field_71474_y.field_74351_w.getDisplayName();
            case KEY_A: return mc.field_71474_y.field_74370_x.getDisplayName();
            case KEY_S: return mc.field_71474_y.field_74368_y.getDisplayName();
            case KEY_D: return mc.field_71474_y.field_74366_z.getDisplayName();
            default: return "?";
        }
    }

    @SideOnly(Side.CLIENT)
    public static int[] getCurrentSequence() {
        return ClientState.currentSequence;
    }

    @SideOnly(Side.CLIENT)
    public static int getCurrentProgress() {
        return ClientState.currentProgress;
    }

    @SideOnly(Side.CLIENT)
    public static float getRemainingTimeFraction() {
        // A zero time limit returns 0 rather than dividing by zero.
        if (ClientState.currentSequence == null || ClientState.timeLimit == 0) return 0;
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.func_71410_x();
        if (mc.field_71441_e == null) return 0;
        long elapsed = mc.field_71441_e.func_82737_E() - ClientState.sequenceStartTime;
        // Clamped at 0 once time runs out. For example, 40 of 160 ticks elapsed gives 0.75.
        return Math.max(0, 1.0f - (float) elapsed / ClientState.timeLimit);
    }

    @SideOnly(Side.CLIENT)
    public static String getGenjutsuType() {
        return ClientState.genjutsuType;
    }

    @SideOnly(Side.CLIENT)
    public static boolean isClientChallengeActive() {
        return ClientState.currentSequence != null && ClientState.currentSequence.length > 0;
    }

    @SideOnly(Side.CLIENT)
    public static int getTimeLimit() {
        return ClientState.timeLimit;
    }
}
