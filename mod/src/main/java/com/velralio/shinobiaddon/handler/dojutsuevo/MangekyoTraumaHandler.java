package com.velralio.shinobiaddon.handler.dojutsuevo;

import com.velralio.shinobiaddon.config.CustomDojutsuConfig;
import com.velralio.shinobiaddon.config.DojutsuSettingsConfig;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.passive.EntityTameable;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.scoreboard.ScorePlayerTeam;
import net.minecraft.scoreboard.Scoreboard;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.common.util.Constants;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

/**
 * Handles "Mangekyo Awakening through Trauma" - allowing players to unlock
 * random Mangekyo Sharingan patterns by experiencing the death of loved ones.
 *
 * Triggers:
 * - Teammate dies nearby
 * - Tamed wolf companion dies
 *
 * Patterns unlock randomly from available IDs (not in player's NBT either)
 * but only from patterns that the player can access (allowed in JSON).
 */
@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class MangekyoTraumaHandler {

    // NBT key for storing already awakened trauma patterns
    private static final String NBT_AWAKENED_PATTERNS = "mangekyo_awakened_patterns";
    // NBT key for tracking last awakening time
    private static final String NBT_LAST_TRAUMA_TIME = "last_trauma_awakening_time";

    /**
     * Detect when a teammate dies nearby for Mangekyo trauma awakening
     */
    @SubscribeEvent
    public static void onEntityDeath(LivingDeathEvent event) {
        EntityLivingBase victim = event.getEntityLiving();
        
        // Only run on server side
        if (victim.field_70170_p.field_72995_K) {
            return;
        }

        // Check if a tamed companion just died (companion trauma)
        if (victim instanceof EntityTameable) {
            EntityTameable tameable = (EntityTameable) victim;
            if (tameable.func_70909_n() && tameable.func_70902_q() instanceof EntityPlayer) {
                EntityPlayer owner = (EntityPlayer) tameable.func_70902_q();
                processCompanionTrauma(owner, tameable);
            }
        }

        // A tameable is never a player, so a companion death stops here once its own handling
        // above has run.
        if (!(victim instanceof EntityPlayer)) {
            return;
        }

        EntityPlayer deadPlayer = (EntityPlayer) victim;

        // Find nearby teammates who might experience trauma
        List<EntityPlayer> nearbyPlayers = deadPlayer.field_70170_p.func_72872_a(
            EntityPlayer.class,
            deadPlayer.func_174813_aQ().func_186662_g(DojutsuSettingsConfig.traumaDetectionRange)
        );

        for (EntityPlayer potentialTraumaVictim : nearbyPlayers) {
            // Skip the dead player themselves
            if (potentialTraumaVictim == deadPlayer) {
                continue;
            }

            // Check if team awakening is enabled in the config
            if (!DojutsuSettingsConfig.enableTeamScrollAwakening) {
                continue;
            }

            // Check if player has Dynamic Sharingan equipped in helmet slot
            ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(potentialTraumaVictim);
            // Emptiness is checked before the item type, so an empty slot never reaches the type
            // comparison.
            if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicSharingan.helmet) {
                continue;
            }

            // Check if they're on the same team
            if (!areTeammates(potentialTraumaVictim, deadPlayer)) {
                continue;
            }

            // Check if player is bonded via eye sharing scroll
            if (ItemDynamicSharingan.hasEyeSharePartner(helmet)) {
                // Special case: shared eyes - check if dead player is the bonded partner
                processSharedEyeTrauma(potentialTraumaVictim, deadPlayer, helmet);
                // Bonded players never reach the individual path below. If both partners pass the
                // checks above, each one calls the shared path. The later call finds both helmets
                // awakened and stops, so the pair awakens only once.
                continue;
            }

            // Non-bonded player: individual trauma only
            // Skip if already has Mangekyo awakened
            if (!canExperienceIndividualTrauma(potentialTraumaVictim, deadPlayer, helmet)) {
                continue;
            }

            // Trigger Mangekyo awakening through trauma
            triggerMangekyoTraumaAwakening(potentialTraumaVictim, deadPlayer, "Teammate Death");
        }
    }

    /**
     * Check if player can experience individual trauma (Mangekyo not already awakened)
     */
    private static boolean canExperienceIndividualTrauma(EntityPlayer player, EntityPlayer deadTeammate, ItemStack helmet) {
        // Skip if already has Mangekyo awakened
        if (ItemDynamicSharingan.hasMangekyoUnlocked(helmet)) {
            return false;
        }
        
        return true;
    }

    /**
     * Process trauma for shared eye bonded players.
     * When the bonded partner dies and no other teammates remain, the surviving player awakens individually.
     * When someone else dies, both bonded players awaken with the same pattern.
     */
    private static void processSharedEyeTrauma(EntityPlayer player, EntityPlayer deadPlayer, ItemStack helmet) {
        String partnerUUIDStr = ItemDynamicSharingan.getEyeSharePartnerUUID(helmet);

        // A helmet with no usable partner string gets no trauma at all here. It is not sent to the
        // individual path.
        if (partnerUUIDStr == null || partnerUUIDStr.isEmpty()) {
            // Not bonded - shouldn't reach here
            return;
        }

        UUID partnerUUID;
        try {
            partnerUUID = UUID.fromString(partnerUUIDStr);
        } catch (IllegalArgumentException e) {
            // A malformed partner UUID is logged and the event is ignored for this player.
            System.err.println("[MangekyoTrauma] Invalid partner UUID: " + partnerUUIDStr);
            return;
        }

        // The partner is found by UUID in the whole world, not in nearbyPlayers. So range, team
        // and helmet checks made so far apply only to the survivor, and the partner only has to be
        // present in this world.
        EntityPlayer partner = player.field_70170_p.func_152378_a(partnerUUID);
        // If the partner cannot be found, the survivor gets nothing from this death, not even
        // individual trauma.
        if (partner == null) {
            // Partner not online - can't process
            return;
        }

        // Check if dead player is the bonded partner
        boolean deadIsPartner = deadPlayer.func_110124_au().toString().equals(partnerUUIDStr);

        if (deadIsPartner) {
            // Bonded partner died!
            // Check if there are OTHER teammates besides the bonded partner
            boolean hasOtherTeammates = hasOtherTeammates(player, partner);

            // Team members are counted by name with no position check, so a third member anywhere
            // keeps the survivor from awakening.
            if (hasOtherTeammates) {
                // Other teammates exist - don't trigger MS, just trauma message
                player.func_145747_a(new TextComponentString(
                        TextFormatting.DARK_GRAY + "Your bonded partner has fallen... but others remain..."));
                return;
            }

            // The bonded partner was the only teammate - individual awakening for the survivor
            triggerMangekyoTraumaAwakening(player, partner, "Bonded Partner's Death");
        } else {
            // Someone else died - both bonded players awaken with the same pattern
            triggerSharedMangekyoAwakening(player, partner, deadPlayer);
        }
    }

    /**
     * Check if a player has teammates other than the bonded partner.
     */
    private static boolean hasOtherTeammates(EntityPlayer player, EntityPlayer partner) {
        // On a client world this reports no other teammates.
        if (player.field_70170_p.field_72995_K) {
            return false; // Server-side only
        }
        
        Scoreboard scoreboard = player.field_70170_p.func_96441_U();
        ScorePlayerTeam team = scoreboard.func_96509_i(player.func_70005_c_());
        
        // When reached from onEntityDeath, areTeammates has already required a team, so this null
        // case does not arise there.
        if (team == null) {
            return false; // No team = no other teammates
        }
        
        // Count team members that are neither this player nor the bonded partner
        int otherTeammateCount = 0;
        for (String memberName : team.func_96670_d()) {
            // Members are matched by name. Any name other than the two partners counts, even if
            // that player is offline or far away.
            if (!memberName.equals(player.func_70005_c_()) && !memberName.equals(partner.func_70005_c_())) {
                otherTeammateCount++;
            }
        }
        
        return otherTeammateCount > 0;
    }

    /**
     * Process trauma when a player owns a tamed animal (dog) and it dies.
     */
    private static void processCompanionTrauma(EntityPlayer owner, EntityTameable companion) {
        // Check if dog awakening is enabled
        if (!DojutsuSettingsConfig.enableDogAwakening) {
            return;
        }
        
        // Companion awakening is skipped on dedicated servers
        if (owner.field_70170_p.func_73046_m().func_71262_S()) {
            return;
        }
        
        // Only wolves count as companions
        if (!(companion instanceof net.minecraft.entity.passive.EntityWolf)) {
            return;
        }
        
        // Check if player has Dynamic Sharingan equipped
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(owner);
        // The check for an equipped Dynamic Sharingan is repeated in
        // triggerCompanionMangekyoAwakening, which fetches the helmet again.
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicSharingan.helmet) {
            return;
        }
        
        // Check if Mangekyo is already awakened - can't awaken again
        if (ItemDynamicSharingan.hasMangekyoUnlocked(helmet)) {
            owner.func_145747_a(new TextComponentString(
                    TextFormatting.DARK_PURPLE + "Your Mangekyo Sharingan pulses... but it has already awakened."
            ));
            return;
        }
        
        // Check bond strength - companion must have existed long enough for a deep bond
        if (!hasStrongCompanionBond(companion)) {
            owner.func_145747_a(new TextComponentString(
                    TextFormatting.DARK_GRAY + "Your companion has fallen... but the bond was not yet strong enough."
            ));
            return;
        }
        
        // Dog companion trauma - trigger Mangekyo awakening
        triggerCompanionMangekyoAwakening(owner, companion);
    }

    /**
     * Check if the companion has a deep enough bond with its owner.
     * Requires the configured number of ticks to establish a strong bond.
     */
    private static boolean hasStrongCompanionBond(EntityTameable companion) {
        // Equal values count as a strong bond. With a threshold of 24000, a companion at exactly
        // 24000 qualifies.
        return companion.field_70173_aa >= DojutsuSettingsConfig.companionBondTimeTicks;
    }

    /**
     * Trigger Mangekyo awakening for companion death - same logic as scroll usage but dog-specific.
     */
    private static void triggerCompanionMangekyoAwakening(EntityPlayer owner, EntityTameable companion) {
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(owner);
        // There is no empty check here. An empty stack is rejected only by the item comparison.
        if (helmet.func_77973_b() != ItemDynamicSharingan.helmet) {
            return;
        }

        // Already has Mangekyo - skip
        if (ItemDynamicSharingan.hasMangekyoUnlocked(helmet)) {
            owner.func_145747_a(new TextComponentString(
                    TextFormatting.DARK_PURPLE + "Your Mangekyo Sharingan pulses... but it has already awakened."
            ));
            return;
        }

        // Check if lineage allows Mangekyo (similar to scroll logic)
        String existingLineage = CustomDojutsuConfig.getLineageIdFromHelmet(helmet);
        if (existingLineage != null && !CustomDojutsuConfig.canEvolveToMS(existingLineage)) {
            if (CustomDojutsuConfig.hasMSRandomFallback(existingLineage)) {
                if (helmet.func_77942_o()) {
                    // The removed tag stays removed even if no pattern is available below and the
                    // method returns without awakening.
                    helmet.func_77978_p().func_82580_o("custom_lineage");
                }
            } else {
                owner.func_145747_a(new TextComponentString(
                        TextFormatting.DARK_GRAY + "Your lineage does not awaken Mangekyo..."
                ));
                return;
            }
        }

        // Get available patterns
        Set<String> awakenedPatterns = getAwakenedPatterns(owner);
        Set<String> allPatterns = com.velralio.shinobiaddon.handler.texturehandlers.CustomMSTextureHandler.getAllAvailablePatterns();

        List<String> availablePatterns = new java.util.ArrayList<>();
        String playerUUID = owner.func_110124_au().toString();

        for (String pattern : allPatterns) {
            // The awakened list lives on the player, not on the helmet, so a new helmet still
            // excludes patterns this player awakened with earlier ones.
            if (awakenedPatterns.contains(pattern)) continue;
            

            com.velralio.shinobiaddon.config.CustomDojutsuConfig.SharinganLineage lineage = 
                com.velralio.shinobiaddon.config.CustomDojutsuConfig.getSharinganLineage(pattern);
                
            if (lineage != null) {
                if (lineage.allow_others) {
                    availablePatterns.add(pattern);
                } else if (lineage.isPlayerAllowed(playerUUID)) {
                    availablePatterns.add(pattern);
                }
            } else {
                // Patterns with no lineage config are open to every player.
                availablePatterns.add(pattern);
            }
        }

        // The companion path returns silently here. The teammate path sends a message in the same
        // case.
        if (availablePatterns.isEmpty()) {
            return;
        }

        // Math.random() is in [0, 1), so the index runs from 0 to size - 1. For example, with 3
        // patterns, 0.999 * 3 = 2.997, which gives index 2.
        String selectedPattern = availablePatterns.get((int)(Math.random() * availablePatterns.size()));

        // Awaken Mangekyo
        ItemDynamicSharingan.unlockMangekyo(helmet, selectedPattern);
        assignCustomLineageIfNeeded(helmet, selectedPattern);
        ItemDynamicSharingan.setSharinganForm(helmet, ItemDynamicSharingan.FORM_MANGEKYO);
        grantMangekyoAdvancement(owner);
        addAwakenedPattern(owner, selectedPattern);
        
        // Update the player's timer
        owner.getEntityData().func_74772_a(NBT_LAST_TRAUMA_TIME, owner.field_70170_p.func_82737_E());

        // Grant Kekkei Genkai
        grantPatternKekkeiGenkai(owner, selectedPattern);

        // Send companion-specific messages
        sendCompanionAwakeningMessages(owner, companion, selectedPattern, awakenedPatterns.size() + 1);

        // Spawn effects
        spawnTraumaAwakeningEffects(owner);
    }

    /**
     * Get the name of the companion entity type.
     */
    private static String getCompanionTypeName(EntityTameable companion) {
        if (companion instanceof net.minecraft.entity.passive.EntityWolf) {
            return "Wolf";
        }
        return "Companion";
    }

    /**
     * Send companion-specific awakening messages.
     */
    private static void sendCompanionAwakeningMessages(EntityPlayer owner, EntityTameable companion, String pattern, int patternCount) {
        // A named companion is shown by its custom name. Otherwise the type name is used.
        String companionName = companion.func_145818_k_() ? companion.func_95999_t() : getCompanionTypeName(companion);
        
        owner.func_145747_a(new TextComponentString(""));
        owner.func_145747_a(new TextComponentString(TextFormatting.DARK_PURPLE + "" + TextFormatting.BOLD +
                "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
        owner.func_145747_a(new TextComponentString(TextFormatting.DARK_RED + "" + TextFormatting.BOLD +
                "         MANGEKYO SHARINGAN AWAKENED"));
        owner.func_145747_a(new TextComponentString(TextFormatting.DARK_PURPLE + "" + TextFormatting.BOLD +
                "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
        owner.func_145747_a(new TextComponentString(""));
        owner.func_145747_a(new TextComponentString(TextFormatting.GRAY + "" + TextFormatting.ITALIC +
                "The death of " + companionName + " has awakened your eyes..."));
        owner.func_145747_a(new TextComponentString(TextFormatting.WHITE + "Pattern: " +
                TextFormatting.DARK_RED + "" + TextFormatting.BOLD + capitalizeFirst(pattern)));
        owner.func_145747_a(new TextComponentString(""));
    }

    /**
     * Check if two players are on the same team
     */
    public static boolean areTeammates(EntityPlayer player1, EntityPlayer player2) {
        // On a client world nobody counts as a teammate.
        if (player1.field_70170_p.field_72995_K) {
            return false; // Server-side only check
        }

        Scoreboard scoreboard = player1.field_70170_p.func_96441_U();
        ScorePlayerTeam team1 = scoreboard.func_96509_i(player1.func_70005_c_());
        ScorePlayerTeam team2 = scoreboard.func_96509_i(player2.func_70005_c_());

        // The null check means two teamless players are never teammates, even though both lookups
        // return the same null.
        return team1 != null && team1.equals(team2);
    }

    /**
     * Get the list of already awakened Mangekyo patterns from player's NBT
     */
    private static Set<String> getAwakenedPatterns(EntityPlayer player) {
        NBTTagCompound playerData = player.getEntityData();
        Set<String> patterns = new HashSet<>();

        if (playerData.func_74764_b(NBT_AWAKENED_PATTERNS)) {
            net.minecraft.nbt.NBTTagList patternList = playerData.func_150295_c(NBT_AWAKENED_PATTERNS, Constants.NBT.TAG_STRING);
            for (int i = 0; i < patternList.func_74745_c(); i++) {
                // The set drops any repeated entries in the stored list.
                patterns.add(patternList.func_150307_f(i));
            }
        }

        return patterns;
    }

    /**
     * Add a pattern to the player's awakened patterns list
     */
    private static void addAwakenedPattern(EntityPlayer player, String pattern) {
        NBTTagCompound playerData = player.getEntityData();
        net.minecraft.nbt.NBTTagList patternList;

        if (playerData.func_74764_b(NBT_AWAKENED_PATTERNS)) {
            patternList = playerData.func_150295_c(NBT_AWAKENED_PATTERNS, Constants.NBT.TAG_STRING);
        } else {
            patternList = new net.minecraft.nbt.NBTTagList();
        }

        // Entries are appended without a duplicate check. Callers only add patterns that were
        // excluded via getAwakenedPatterns, and that set collapses any repeats on read.
        patternList.func_74742_a(new net.minecraft.nbt.NBTTagString(pattern));
        // This write-back stores the list when it was created just above, since a fresh list is
        // not yet attached to playerData.
        playerData.func_74782_a(NBT_AWAKENED_PATTERNS, patternList);
    }

    /**
     * Trigger Mangekyo awakening through trauma (teammate death)
     * Selects a random pattern that the player doesn't already have
     */
    private static void triggerMangekyoTraumaAwakening(EntityPlayer player, EntityPlayer deadTeammate, String traumaType) {
        // Get player's helmet
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        if (helmet.func_77973_b() != ItemDynamicSharingan.helmet) {
            return; // Safety check
        }

        // Already has Mangekyo? SKIP
        if (ItemDynamicSharingan.hasMangekyoUnlocked(helmet)) {
            player.func_145747_a(new TextComponentString(
                    TextFormatting.DARK_PURPLE + "Your Mangekyo Sharingan pulses... but it has already awakened."
            ));
            return;
        }

        // Get existing lineage to check evolution rules
        String existingLineage = CustomDojutsuConfig.getLineageIdFromHelmet(helmet);
        if (existingLineage != null && !CustomDojutsuConfig.canEvolveToMS(existingLineage)) {
            // Lineage cannot evolve to MS - check for random fallback
            if (CustomDojutsuConfig.hasMSRandomFallback(existingLineage)) {
                // Clear custom lineage so random pattern can be selected
                if (helmet.func_77942_o()) {
                    // The removed tag stays removed even if the pattern pool below turns out empty
                    // and no awakening happens, so the helmet is left with no custom lineage.
                    helmet.func_77978_p().func_82580_o("custom_lineage");
                }
            } else {
                // No per-custom-dojutsu random defined - block MS unlock
                player.func_145747_a(new TextComponentString(
                        TextFormatting.DARK_GRAY + "Your lineage does not awaken Mangekyo..."
                ));
                return;
            }
        }

        // Get available patterns - filter by what this player can access
        Set<String> awakenedPatterns = getAwakenedPatterns(player);
        Set<String> allPatterns = com.velralio.shinobiaddon.handler.texturehandlers.CustomMSTextureHandler.getAllAvailablePatterns();

        // Filter out already awakened patterns and patterns not allowed for this player
        List<String> availablePatterns = new java.util.ArrayList<>();
        String playerUUID = player.func_110124_au().toString();

        for (String pattern : allPatterns) {
            if (awakenedPatterns.contains(pattern)) continue;

            com.velralio.shinobiaddon.config.CustomDojutsuConfig.SharinganLineage lineage =
                com.velralio.shinobiaddon.config.CustomDojutsuConfig.getSharinganLineage(pattern);

            if (lineage != null) {
                if (lineage.allow_others) {
                    availablePatterns.add(pattern);
                } else if (lineage.isPlayerAllowed(playerUUID)) {
                    availablePatterns.add(pattern);
                }
            } else {
                // No lineage config = available
                availablePatterns.add(pattern);
            }
        }

        if (availablePatterns.isEmpty()) {
            // All patterns for this player already awakened - fallback message
            player.func_145747_a(new TextComponentString(
                TextFormatting.DARK_PURPLE + "You have mastered all Mangekyo patterns through trauma..."
            ));
            return;
        }

        // Select random pattern from available patterns
        String selectedPattern = availablePatterns.get((int)(Math.random() * availablePatterns.size()));

        // Unlock Mangekyo
        ItemDynamicSharingan.unlockMangekyo(helmet, selectedPattern);
        
        // Store lineage info for custom patterns
        assignCustomLineageIfNeeded(helmet, selectedPattern);
        
        // The form is switched only after the pattern is unlocked and its lineage stored, so the
        // new form already has a pattern to show.
        ItemDynamicSharingan.setSharinganForm(helmet, ItemDynamicSharingan.FORM_MANGEKYO); // Switch to Mangekyo mode

        // Grant advancement
        grantMangekyoAdvancement(player);

        // Track awakened pattern
        addAwakenedPattern(player, selectedPattern);
        
        // Update the player's timer
        player.getEntityData().func_74772_a(
            NBT_LAST_TRAUMA_TIME,
            player.field_70170_p.func_82737_E()
        );
        
        // Grant Kekkei Genkai if available for this pattern
        grantPatternKekkeiGenkai(player, selectedPattern);

        // Send awakening messages
        sendTraumaAwakeningMessages(player, deadTeammate, selectedPattern, traumaType, awakenedPatterns.size() + 1);

        // Spawn effects
        spawnTraumaAwakeningEffects(player);
    }

    /**
     * Trigger Mangekyo awakening from a scroll.
     * Only works if the player's current helmet doesn't have Mangekyo already.
     */
    public static boolean triggerScrollAwakening(EntityPlayer owner, ItemStack helmet) {
        // Already has Mangekyo? Can't use scroll
        if (ItemDynamicSharingan.hasMangekyoUnlocked(helmet)) {
            // This false return is silent, unlike the two below. The method does not check the
            // item type itself, so callers must pass the helmet that should change.
            return false;
        }

        // Get existing lineage to check evolution rules
        String existingLineage = CustomDojutsuConfig.getLineageIdFromHelmet(helmet);
        if (existingLineage != null && !CustomDojutsuConfig.canEvolveToMS(existingLineage)) {
            // Lineage cannot evolve to MS - check for random fallback
            if (CustomDojutsuConfig.hasMSRandomFallback(existingLineage)) {
                // Clear custom lineage so random pattern can be selected
                if (helmet.func_77942_o()) {
                    // The removed tag stays removed even when the pool below is empty and this
                    // method returns false.
                    helmet.func_77978_p().func_82580_o("custom_lineage");
                }
            } else {
                // No per-custom-dojutsu random defined - block MS unlock
                owner.func_145747_a(new TextComponentString(
                        TextFormatting.DARK_GRAY + "Your lineage does not awaken Mangekyo..."
                ));
                return false;
            }
        }

        // Get available patterns NOT already awakened
        Set<String> awakenedPatterns = getAwakenedPatterns(owner);
        Set<String> allPatterns = com.velralio.shinobiaddon.handler.texturehandlers.CustomMSTextureHandler.getAllAvailablePatterns();

        List<String> availablePatterns = new java.util.ArrayList<>();
        String playerUUID = owner.func_110124_au().toString();

        for (String pattern : allPatterns) {
            if (awakenedPatterns.contains(pattern)) continue;
            

            com.velralio.shinobiaddon.config.CustomDojutsuConfig.SharinganLineage lineage = 
                com.velralio.shinobiaddon.config.CustomDojutsuConfig.getSharinganLineage(pattern);
                
            if (lineage != null) {

                // This is the same rule as the separate branches in the other two paths: open
                // lineages or players the lineage allows.
                if (lineage.allow_others || lineage.isPlayerAllowed(playerUUID)) {
                    availablePatterns.add(pattern);
                }
            } else {

                availablePatterns.add(pattern);
            }
        }

        if (availablePatterns.isEmpty()) {
            owner.func_145747_a(new TextComponentString(TextFormatting.RED + "No available Mangekyo patterns to awaken!"));
            return false;
        }

        // Select a random pattern
        String selectedPattern = availablePatterns.get((int)(Math.random() * availablePatterns.size()));

        // Unlock Mangekyo
        ItemDynamicSharingan.unlockMangekyo(helmet, selectedPattern);
        
        // Store lineage info for custom patterns
        assignCustomLineageIfNeeded(helmet, selectedPattern);
        
        ItemDynamicSharingan.setSharinganForm(helmet, ItemDynamicSharingan.FORM_MANGEKYO); // Switch to Mangekyo mode

        // Grant advancement
        grantMangekyoAdvancement(owner);

        // Track awakened pattern
        addAwakenedPattern(owner, selectedPattern);
        
        // Update the player's timer
        owner.getEntityData().func_74772_a(
            NBT_LAST_TRAUMA_TIME,
            owner.field_70170_p.func_82737_E()
        );
        
        // Grant Kekkei Genkai if available for this pattern
        grantPatternKekkeiGenkai(owner, selectedPattern);

        // Spawn effects
        spawnTraumaAwakeningEffects(owner);

        // Send simplified message for scroll usage (no trauma type info)
        owner.func_145747_a(new TextComponentString(""));
        owner.func_145747_a(new TextComponentString(TextFormatting.DARK_PURPLE + "" + TextFormatting.BOLD +
                "\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588"));
        owner.func_145747_a(new TextComponentString(TextFormatting.DARK_RED + "" + TextFormatting.BOLD +
                "      MANGEKYO SHARINGAN AWAKENED"));
        owner.func_145747_a(new TextComponentString(TextFormatting.DARK_PURPLE + "" + TextFormatting.BOLD +
                "\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588\u2588"));
        owner.func_145747_a(new TextComponentString(""));
        owner.func_145747_a(new TextComponentString(TextFormatting.GRAY + "" + TextFormatting.ITALIC +
                "The forbidden knowledge of the scroll has unlocked your eyes..."));
        owner.func_145747_a(new TextComponentString(TextFormatting.WHITE + "Pattern: " +
                TextFormatting.DARK_RED + "" + TextFormatting.BOLD + capitalizeFirst(selectedPattern)));
        owner.func_145747_a(new TextComponentString(""));

        return true;
    }

    /**
     * Trigger Mangekyo awakening for shared eye users (both players get the same pattern)
     */
    private static void triggerSharedMangekyoAwakening(EntityPlayer player1, EntityPlayer player2, EntityPlayer deadTeammate) {
        // Get both players' helmets
        ItemStack helmet1 = DojutsuSlotHelper.getActiveDojutsuHelmet(player1);
        ItemStack helmet2 = DojutsuSlotHelper.getActiveDojutsuHelmet(player2);

        // Both helmets are required. If the partner is not wearing one, the surviving player gets
        // nothing from this path either.
        if (helmet1.func_77973_b() != ItemDynamicSharingan.helmet || helmet2.func_77973_b() != ItemDynamicSharingan.helmet) {
            return; // Safety check - exit if either doesn't have Dynamic Sharingan
        }

        // Check if either player already has Mangekyo
        boolean player1HasMS = ItemDynamicSharingan.hasMangekyoUnlocked(helmet1);
        boolean player2HasMS = ItemDynamicSharingan.hasMangekyoUnlocked(helmet2);

        // If BOTH already have Mangekyo, skip
        if (player1HasMS && player2HasMS) {
            System.out.println("[MangekyoTrauma] Both " + player1.func_70005_c_() + " and " + player2.func_70005_c_() + 
                " already have Mangekyo - skipping shared awakening");
            return;
        }

        // Player messages for partial awakening
        if (player1HasMS) {
            player1.func_145747_a(new TextComponentString(
                    TextFormatting.DARK_PURPLE + "Your Mangekyo has already awakened... but your partner's eyes evolve!"
            ));
        }
        if (player2HasMS) {
            player2.func_145747_a(new TextComponentString(
                    TextFormatting.DARK_PURPLE + "Your Mangekyo has already awakened... but your partner's eyes evolve!"
            ));
        }

        // Get available patterns (all patterns, but check for player restrictions)
        Set<String> awakenedPatterns1 = getAwakenedPatterns(player1);
        Set<String> awakenedPatterns2 = getAwakenedPatterns(player2);
        Set<String> allPatterns = com.velralio.shinobiaddon.handler.texturehandlers.CustomMSTextureHandler.getAllAvailablePatterns();

        // For shared eyes, pick a pattern neither has used, and that both players can access
        List<String> availablePatterns = new java.util.ArrayList<>();
        String uuid1 = player1.func_110124_au().toString();
        String uuid2 = player2.func_110124_au().toString();

        for (String pattern : allPatterns) {
            // The pool is the intersection of both players. A pattern that either has awakened, or
            // that either may not use, is left out. If only one player could take some pattern,
            // neither awakens.
            if (awakenedPatterns1.contains(pattern) || awakenedPatterns2.contains(pattern)) continue;
            

            com.velralio.shinobiaddon.config.CustomDojutsuConfig.SharinganLineage lineage = 
                com.velralio.shinobiaddon.config.CustomDojutsuConfig.getSharinganLineage(pattern);
                
            if (lineage != null) {
                boolean player1Allowed = lineage.allow_others || lineage.isPlayerAllowed(uuid1);
                boolean player2Allowed = lineage.allow_others || lineage.isPlayerAllowed(uuid2);
                
                if (player1Allowed && player2Allowed) {
                    availablePatterns.add(pattern);
                }
            } else {

                availablePatterns.add(pattern);
            }
        }

        // Silent for both players. Any notice sent above for an already awakened player has still
        // gone out.
        if (availablePatterns.isEmpty()) {
            // No patterns available - both keep their current state
            return;
        }

        // Select ONE random pattern for both players
        String selectedPattern = availablePatterns.get((int)(Math.random() * availablePatterns.size()));

        // Only unlock for players who don't already have Mangekyo
        if (!player1HasMS) {
            ItemDynamicSharingan.unlockMangekyo(helmet1, selectedPattern);
            assignCustomLineageIfNeeded(helmet1, selectedPattern);
            ItemDynamicSharingan.setSharinganForm(helmet1, ItemDynamicSharingan.FORM_MANGEKYO);
            grantMangekyoAdvancement(player1);
            addAwakenedPattern(player1, selectedPattern);
            
            // Record the awakening time
            player1.getEntityData().func_74772_a(
                NBT_LAST_TRAUMA_TIME,
                player1.field_70170_p.func_82737_E()
            );
            
            // Grant Kekkei Genkai if available for this pattern
            grantPatternKekkeiGenkai(player1, selectedPattern);
            spawnTraumaAwakeningEffects(player1);
        }

        if (!player2HasMS) {
            ItemDynamicSharingan.unlockMangekyo(helmet2, selectedPattern);
            assignCustomLineageIfNeeded(helmet2, selectedPattern);
            ItemDynamicSharingan.setSharinganForm(helmet2, ItemDynamicSharingan.FORM_MANGEKYO);
            grantMangekyoAdvancement(player2);
            addAwakenedPattern(player2, selectedPattern);
            
            // Record the awakening time
            player2.getEntityData().func_74772_a(
                NBT_LAST_TRAUMA_TIME,
                player2.field_70170_p.func_82737_E()
            );
            
            // Grant Kekkei Genkai if available for this pattern
            grantPatternKekkeiGenkai(player2, selectedPattern);
            spawnTraumaAwakeningEffects(player2);
        }

        // Send special shared awakening messages only to players who awakened
        sendSharedAwakeningMessages(player1, player2, deadTeammate, selectedPattern, player1HasMS, player2HasMS);
    }

    /**
     * Assign custom lineage info for custom patterns.
     */
    private static void assignCustomLineageIfNeeded(ItemStack helmet, String pattern) {
        // Null or empty patterns never set a lineage.
        if (pattern == null || pattern.isEmpty()) return;
        
        // Check if this is a custom pattern using the dedicated method
        if (com.velralio.shinobiaddon.handler.texturehandlers.CustomMSTextureHandler.isCustomPattern(pattern)) {
            // Store the selected pattern name as the lineage ID in NBT
            NBTTagCompound nbt = helmet.func_77978_p();
            // Helmets without a tag compound get one here, so the lineage write below always has a
            // target.
            if (nbt == null) {
                nbt = new NBTTagCompound();
                helmet.func_77982_d(nbt);
            }
            // The lineage ID is stored lowercased, whatever case the pattern name had.
            nbt.func_74778_a("custom_lineage", pattern.toLowerCase());
        }
    }

    /**
     * Send the trauma awakening messages to the player.
     */
    private static void sendTraumaAwakeningMessages(EntityPlayer player, EntityPlayer deadTeammate, String pattern, String traumaType, int patternCount) {
        // Custom patterns replace this with their configured display name below. Built-in names
        // only get capitalized.
        String patternDisplay = capitalizeFirst(pattern);

        // Check if it's a custom pattern to get display name
        if (com.velralio.shinobiaddon.handler.texturehandlers.CustomMSTextureHandler.isCustomPattern(pattern)) {
            patternDisplay = com.velralio.shinobiaddon.handler.texturehandlers.CustomMSTextureHandler.getPatternName(pattern);
        }

        player.func_145747_a(new TextComponentString(""));
        player.func_145747_a(new TextComponentString(TextFormatting.DARK_PURPLE + "" + TextFormatting.BOLD +
                "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
        player.func_145747_a(new TextComponentString(TextFormatting.DARK_RED + "" + TextFormatting.BOLD +
                "         MANGEKYO SHARINGAN AWAKENED"));
        player.func_145747_a(new TextComponentString(TextFormatting.DARK_PURPLE + "" + TextFormatting.BOLD +
                "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550"));
        player.func_145747_a(new TextComponentString(""));

        player.func_145747_a(new TextComponentString(TextFormatting.GRAY + "" + TextFormatting.ITALIC +
                "The trauma of " + deadTeammate.func_70005_c_() + "'s death has evolved your eyes..."));
        player.func_145747_a(new TextComponentString(TextFormatting.WHITE + "Pattern: " +
                TextFormatting.DARK_RED + "" + TextFormatting.BOLD + patternDisplay));
        player.func_145747_a(new TextComponentString(TextFormatting.GRAY + "Trauma Type: " +
                TextFormatting.WHITE + traumaType));

        // A first awakening omits the ordinal line.
        if (patternCount > 1) {
            player.func_145747_a(new TextComponentString(TextFormatting.LIGHT_PURPLE +
                    "This is your " + getOrdinal(patternCount) + " awakened pattern!"));
        }

        player.func_145747_a(new TextComponentString(""));
        player.func_145747_a(new TextComponentString(TextFormatting.GOLD + "\"These eyes see the truth of loss...\""));
        player.func_145747_a(new TextComponentString(""));
    }

    /**
     * Send shared awakening messages to both players
     */
    private static void sendSharedAwakeningMessages(EntityPlayer player1, EntityPlayer player2, EntityPlayer deadTeammate, String pattern, boolean player1AlreadyHad, boolean player2AlreadyHad) {
        String patternDisplay = capitalizeFirst(pattern);

        // Check if it's a custom pattern
        if (com.velralio.shinobiaddon.handler.texturehandlers.CustomMSTextureHandler.isCustomPattern(pattern)) {
            patternDisplay = com.velralio.shinobiaddon.handler.texturehandlers.CustomMSTextureHandler.getPatternName(pattern);
        }

        // The blank pieces between the "\n\n" pairs are kept by split because they are not at the
        // end of the string.
        String sharedMessage = "" +
                TextFormatting.DARK_PURPLE + "" + TextFormatting.BOLD + "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\n" +
                TextFormatting.DARK_RED + "" + TextFormatting.BOLD + "      SHARED MANGEKYO AWAKENING\n" +
                TextFormatting.DARK_PURPLE + "" + TextFormatting.BOLD + "\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\n\n" +
                TextFormatting.GRAY + "" + TextFormatting.ITALIC + "The death of " + deadTeammate.func_70005_c_() + " has bound your eyes together...\n" +
                TextFormatting.WHITE + "Shared Pattern: " + TextFormatting.DARK_RED + "" + TextFormatting.BOLD + patternDisplay + "\n\n" +
                TextFormatting.GOLD + "\"Two hearts, one vision of loss...\"";

        // Send only to players who awakened
        if (!player1AlreadyHad) {
            // Each line is sent as its own chat message. That is why every line in sharedMessage
            // starts with its own formatting codes. The "\n\n" pairs produce empty elements, which
            // show as blank lines.
            for (String line : sharedMessage.split("\n")) {
                player1.func_145747_a(new TextComponentString(line));
            }
        }
        if (!player2AlreadyHad) {
            for (String line : sharedMessage.split("\n")) {
                player2.func_145747_a(new TextComponentString(line));
            }
        }
    }

    /**
     * Spawn visual and audio effects for trauma awakening
     */
    private static void spawnTraumaAwakeningEffects(EntityPlayer player) {
        // Effects only run on a server world. Other worlds get neither particles nor sound.
        if (player.field_70170_p instanceof net.minecraft.world.WorldServer) {
            net.minecraft.world.WorldServer world = (net.minecraft.world.WorldServer) player.field_70170_p;

            // Particle effects - red redstone particles
            for (int i = 0; i < 50; i++) {
                // X and Z offsets fall in [-1, 1) around the player, and Y in [0, 2) upward,
                // giving a column about two blocks tall.
                double offsetX = (Math.random() - 0.5) * 2.0;
                double offsetY = Math.random() * 2.0;
                double offsetZ = (Math.random() - 0.5) * 2.0;

                world.func_175739_a(
                    net.minecraft.util.EnumParticleTypes.REDSTONE,
                    player.field_70165_t + offsetX,
                    player.field_70163_u + offsetY,
                    player.field_70161_v + offsetZ,
                    0, // Particle count (0 = offsets act as color)
                    0.5, 0.0, 0.0, // RGB color (red)
                    1.0, // Speed
                    new int[0]
                );
            }

            // Sound effect
            world.func_184148_a(
                null,
                player.field_70165_t, player.field_70163_u, player.field_70161_v,
                net.minecraft.init.SoundEvents.field_187855_gD,
                net.minecraft.util.SoundCategory.PLAYERS,
                0.5f, 1.5f // Volume, pitch
            );
        }
    }

    /**
     * Grant the Kekkei Genkai associated with a Mangekyo pattern if the player doesn't already own it.
     */
    private static void grantPatternKekkeiGenkai(EntityPlayer player, String pattern) {
        // Mapping of patterns to their Kekkei Genkai items (only Enton)
        java.util.List<String> grantedKG = new java.util.ArrayList<>();
        
        // Matching is on the lowercased pattern, so "Itachi" and "itachi" both grant. Custom and
        // unlisted patterns match no case and grant nothing.
        switch (pattern.toLowerCase()) {
            case "sasuke":
            case "itachi":
                if (grantKekkeiGenkaiItem(player, com.velralio.shinobiaddon.items.ShinobiAddonItems.BLAZE_RELEASE, "Blaze Release")) {
                    grantedKG.add("Blaze Release (Enton)");
                }
                break;
            case "madara":
            case "izuna":
            case "indra":
            case "obito":
            case "shisui":
                // No Kekkei Genkai item for these patterns
                break;
        }
        
        // Send notification if any KG was granted
        if (!grantedKG.isEmpty()) {
            player.func_145747_a(new TextComponentString(""));
            player.func_145747_a(new TextComponentString(TextFormatting.GOLD + "" + TextFormatting.BOLD + "KEKKEI GENKAI UNLOCKED:"));
            for (String kg : grantedKG) {
                player.func_145747_a(new TextComponentString("  " + TextFormatting.WHITE + "\u2022 " + kg));
            }
            player.func_145747_a(new TextComponentString(""));
        }
    }
    
    /**
     * Grant a Kekkei Genkai item if the player doesn't already own it.
     * @return true if the item was granted, false if already owned
     */
    private static boolean grantKekkeiGenkaiItem(EntityPlayer player, net.minecraft.item.Item item, String name) {
        // Only the two places scanned in hasItemInInventory count as already owned.
        if (hasItemInInventory(player, item)) {
            return false;
        }
        
        ItemStack stack = new ItemStack(item);
        // If the item cannot be added, it is dropped at the player instead. It still counts as
        // granted and is listed in the notice.
        if (!player.field_71071_by.func_70441_a(stack)) {
            // Inventory full, drop on ground
            player.func_71019_a(stack, false);
        }
        return true;
    }

    /**
     * Check if player already has a specific item in their inventory.
     */
    private static boolean hasItemInInventory(EntityPlayer player, net.minecraft.item.Item item) {
        // Check main inventory
        for (ItemStack stack : player.field_71071_by.field_70462_a) {
            if (!stack.func_190926_b() && stack.func_77973_b() == item) {
                return true;
            }
        }
        // Check offhand
        for (ItemStack stack : player.field_71071_by.field_184439_c) {
            if (!stack.func_190926_b() && stack.func_77973_b() == item) {
                return true;
            }
        }
        return false;
    }

    /**
     * Grants the Mangekyo advancement to the player (trauma-based awakening).
     */
    private static void grantMangekyoAdvancement(EntityPlayer player) {
        // Only server-side player objects can receive the advancement. Other player objects are
        // skipped.
        if (player instanceof net.minecraft.entity.player.EntityPlayerMP) {
            String advancementId = "narutomod:mangekyosharinganopened";
            net.minecraft.advancements.Advancement advancement = ((net.minecraft.entity.player.EntityPlayerMP) player)
                    .func_184102_h().func_191949_aK().func_192778_a(
                            new net.minecraft.util.ResourceLocation(advancementId));

            // If the advancement is not registered, for example when the mod that defines it is
            // absent, the grant is skipped without error.
            if (advancement != null) {
                net.minecraft.advancements.AdvancementProgress progress =
                        ((net.minecraft.entity.player.EntityPlayerMP) player).func_192039_O().func_192747_a(advancement);

                // Every remaining criterion is awarded, which completes the advancement whatever
                // its requirements are.
                for (String criterion : progress.func_192107_d()) {
                    ((net.minecraft.entity.player.EntityPlayerMP) player).func_192039_O().func_192750_a(advancement, criterion);
                }
            }
        }
    }

    /**
     * Capitalize first letter of a string
     */
    private static String capitalizeFirst(String str) {
        // Null and empty strings are returned unchanged, so callers never hit substring on them.
        if (str == null || str.isEmpty()) {
            return str;
        }
        // The rest of the string is lowercased: "ITACHI" gives "Itachi", and "madara_v2" gives
        // "Madara_v2".
        return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
    }

    /**
     * Get ordinal suffix for a number (1st, 2nd, 3rd, etc.)
     */
    private static String getOrdinal(int n) {
        // 11, 12 and 13 take "th" despite their last digit, so 12 gives "12th" while 22 gives
        // "22nd".
        if (n >= 11 && n <= 13) {
            return n + "th";
        }
        switch (n % 10) {
            case 1: return n + "st";
            case 2: return n + "nd";
            case 3: return n + "rd";
            default: return n + "th";
        }
    }
}
