/*
 * Casts a gaze-based hypnosis from an equipped Mangekyo helmet onto another player, and lets other
 * code query or end that state. executeKotoamatsukami runs server-side only and passes through a
 * fixed sequence of gates: helmet, blindness, level, access, active and ownership checks, then
 * cooldown, line-of-sight target, duplicate-hypnosis check and chakra. Only after all of these
 * pass does it spend chakra, stamp the cooldown and write the hypnosis state into the victim's
 * entity NBT. The victim's NBT keys are the shared state that the query methods read and
 * releaseKotoamatsukami clears. Config values are picked per EMS or normal variant and scaled by
 * the caster's stored power multiplier.
 */
package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.config.MSAbilityConfig;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EMSAbilityRegistry;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EyeStrainHandler;
import com.velralio.shinobiaddon.handler.dojutsuabilites.GenjutsuBreakoutHandler;
import com.velralio.shinobiaddon.handler.dojutsuabilites.KotoamatsukamiHandler;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.PacketSyncKotoHypnosis;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import java.util.UUID;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.Chakra;
import net.narutomod.procedure.ProcedureUtils;

/**
 * Kotoamatsukami, a Mangekyo Sharingan ability.
 * Puts the target player under a celestial hypnosis that drains their chakra.
 */
public class KotoamatsukamiAbility {
    /**
     * Used in every player-facing message here and as the eye-strain source label, so renaming it
     * changes both.
     */
    private static final String ABILITY_NAME = "Kotoamatsukami";

    /**
     * Reads the multiplier from the caster's persistent entity NBT. An absent float key reads as
     * 0, so 0 is treated as "unset" and mapped to 1.0; this also keeps the cooldown division in
     * executeKotoamatsukami from dividing by zero.
     */
    private static float getPowerMultiplier(EntityPlayer player) {
        float power = player.getEntityData().func_74760_g("sharingan_power_multiplier");
        return power == 0f ? 1.0f : power;
    }

    // NBT keys for Kotoamatsukami hypnosis
    private static final String NBT_KOTO_UNBREAKABLE = "koto_unbreakable";

    /**
     * Each failed gate sends a message and returns before any chakra is consumed or cooldown is
     * written, so an aborted cast costs nothing.
     */
    public static void executeKotoamatsukami(EntityPlayer player) {
        if (player == null || player.field_70170_p == null)
            return;
        // Client-side worlds return here; all NBT state, chakra changes and packets below assume
        // the server.
        if (player.field_70170_p.field_72995_K)
            return;
        World world = player.field_70170_p;

        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        float powerMultiplier = getPowerMultiplier(player);

        // Runs before the cooldown check, so a missing or wrong helmet is reported ahead of any
        // cooldown message.
        if (!canUseKotoamatsukami(player, helmet))
            return;

        boolean isEMS = ItemDynamicSharingan.hasEternalMangekyo(helmet);

        // Use appropriate cooldown based on EMS status
        int baseCooldown = isEMS ? MSAbilityConfig.kotoamatsukami_emsCooldown : MSAbilityConfig.kotoamatsukami_cooldown;
        // A stronger multiplier shortens the cooldown. For example, a base of 6000 ticks with
        // multiplier 1.5 gives 4000 ticks.
        int cooldownTicks = (int) (baseCooldown / powerMultiplier);
        long currentTick = world.func_82737_E();
        // An absent key reads as 0, so on first use the elapsed time equals the world's total tick
        // count.
        long lastUseTick = player.getEntityData().func_74763_f("kotoamatsukami_cooldown");

        if (currentTick - lastUseTick < cooldownTicks) {
            // Converts leftover ticks to whole seconds at 20 ticks per second. For example, 4000
            // ticks of cooldown with 1000 elapsed leaves 3000 ticks, which is 150 s, shown as "2m
            // 30s".
            int remainingSeconds = (int) ((cooldownTicks - (currentTick - lastUseTick)) / 20);
            int minutes = remainingSeconds / 60;
            int seconds = remainingSeconds % 60;
            player.func_146105_b(
                    new TextComponentString(TextFormatting.YELLOW + ABILITY_NAME + " on cooldown: " +
                            minutes + "m " + seconds + "s remaining"),
                    true);
            return;
        }

        // Range grows with the multiplier. For example, a configured range of 20 with multiplier
        // 1.5 reaches 30 blocks.
        double maxRange = (isEMS ? MSAbilityConfig.kotoamatsukami_emsRange : MSAbilityConfig.kotoamatsukami_range) * powerMultiplier;
        RayTraceResult result = ProcedureUtils.objectEntityLookingAt(player, maxRange);

        // Requires a ray-trace hit on an entity; a block hit or a miss counts as "no target".
        if (result == null || result.field_72313_a != RayTraceResult.Type.ENTITY || result.field_72308_g == null) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "No target in sight! Direct eye contact required."), true);
            return;
        }

        if (!(result.field_72308_g instanceof EntityPlayer)) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED + ABILITY_NAME + " only works on players!"), true);
            return;
        }

        EntityPlayer victim = (EntityPlayer) result.field_72308_g;

        // Guards self-targeting in case the ray trace returns the caster.
        if (victim.equals(player)) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "Cannot use on yourself!"), true);
            return;
        }

        // Check if target is already hypnotized
        if (KotoamatsukamiHandler.isHypnotized(victim)) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.YELLOW + "Target is already under " + ABILITY_NAME + "'s influence!"), true);
            return;
        }

        // The cost is scaled by ProcedureUtils' modifier rather than by the power multiplier.
        double chakraCost = getChakraCost(player, isEMS);
        if (Chakra.pathway(player).getAmount() < chakraCost) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "Not enough chakra for " + ABILITY_NAME + "! Need " + (int)chakraCost), true);
            return;
        }

        // Chakra and cooldown are committed before createCelestialHypnosis runs. If that call
        // returns false, both stay spent and no strain, breakout challenge or effects follow.
        Chakra.pathway(player).consume(chakraCost);
        player.getEntityData().func_74772_a("kotoamatsukami_cooldown", currentTick);

        // Apply Kotoamatsukami hypnosis effect with curse - scaled by power
        int hypnosisDuration = (int) ((isEMS ? MSAbilityConfig.kotoamatsukami_emsHypnosisDuration : MSAbilityConfig.kotoamatsukami_hypnosisDuration) * powerMultiplier);
        int curseDuration = (int) ((isEMS ? MSAbilityConfig.kotoamatsukami_emsCurseDuration : MSAbilityConfig.kotoamatsukami_curseDuration) * powerMultiplier);

        boolean success = createCelestialHypnosis(player, victim, hypnosisDuration, curseDuration, isEMS);

        if (success) {
            // Strain is applied only on success, using the same helmet that passed the gates.
            EyeStrainHandler.applyStrain(player, helmet, MSAbilityConfig.kotoamatsukami_eyeStrain, ABILITY_NAME);
            
            // Start genjutsu breakout challenge for the victim
            if (victim instanceof EntityPlayerMP) {
                // The final argument 2 is passed unchanged to the breakout handler.
                GenjutsuBreakoutHandler.startBreakoutChallenge((EntityPlayerMP) victim, isEMS ? "Eternal Kotoamatsukami" : "Kotoamatsukami", 2);
            }
            
            if (isEMS) {
                player.func_146105_b(new TextComponentString(
                        TextFormatting.LIGHT_PURPLE + "" + TextFormatting.BOLD + "ETERNAL " + ABILITY_NAME + ": Absolute Celestial Hypnosis!"), true);
            } else {
                player.func_146105_b(new TextComponentString(
                        TextFormatting.DARK_PURPLE + "" + TextFormatting.BOLD + ABILITY_NAME + ": Celestial Hypnosis!"), true);
            }
            // The second argument is false here, unlike the earlier status messages, so this line
            // goes through a different message path.
            player.func_146105_b(new TextComponentString(
                    TextFormatting.GRAY + victim.func_70005_c_() + " is mesmerized by the heavens..."), false);
            
            // Special effects
            playHypnosisEffects(player, victim, world, isEMS);
        }
    }

    /**
     * Checks run in a fixed order and only the first failing one is reported. An empty stack or
     * any item other than the dynamic sharingan helmet fails first.
     */
    private static boolean canUseKotoamatsukami(EntityPlayer player, ItemStack helmet) {
        if (helmet.func_190926_b() || helmet.func_77973_b() != ShinobiAddonItems.DYNAMIC_SHARINGAN.helmet) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "You need Shisui's Mangekyo Sharingan to use " + ABILITY_NAME + "!"), true);
            return false;
        }
        if (EyeStrainHandler.isBlinded(helmet)) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.DARK_GRAY + "Your blinded Sharingan cannot use " + ABILITY_NAME + "..."), true);
            return false;
        }
        if (!ItemDynamicSharingan.isMangekyoLevel(helmet)) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "You must activate your Mangekyo Sharingan first!"), true);
            return false;
        }
        if (!EMSAbilityRegistry.hasAbilityAccess(helmet, "kotoamatsukami")) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "You don't have access to Kotoamatsukami!"), true);
            return false;
        }
        // Activation and ownership are checked last, in a separate helper.
        return validateOwnershipAndActive(player, helmet);
    }

    /**
     * Returns true only when the helmet is active and EyeStrainHandler accepts this player as its
     * owner.
     */
    private static boolean validateOwnershipAndActive(EntityPlayer player, ItemStack helmet) {
        if (!ItemDynamicSharingan.isActive(helmet)) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "You must activate your Sharingan first!"), true);
            return false;
        }
        if (!EyeStrainHandler.checkOwnership(helmet, player)) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.DARK_RED + "These foreign eyes resist your command..."), true);
            return false;
        }
        return true;
    }

    // Creates celestial hypnosis that drains chakra
    private static boolean createCelestialHypnosis(EntityPlayer caster, EntityPlayer victim, int hypnosisDuration, int curseDuration, boolean isEMS) {
        // This is the only failure path: a victim that is not a server player gets no state
        // written and the caster's already-spent chakra is not refunded.
        if (!(victim instanceof EntityPlayerMP)) {
            return false;
        }
        EntityPlayerMP victimMP = (EntityPlayerMP) victim;

        // The caster's UUID is stored twice, once as a string and once through the UUID setter
        // that getKotoamatsukamiCaster reads back.
        victim.getEntityData().func_74778_a("koto_hypnosis_caster", caster.func_110124_au().toString());
        // The UUID setter writes two long keys, this name plus "Most" and "Least", which is why
        // releaseKotoamatsukami removes those two suffixed keys.
        victim.getEntityData().func_186854_a("koto_caster_uuid", caster.func_110124_au());
        // Duration is stored in ticks; koto_end_time below adds it to the victim world's tick
        // counter. For example, tick 10000 plus 300 ends at 10300.
        victim.getEntityData().func_74768_a("koto_hypnosis_duration", hypnosisDuration);
        victim.getEntityData().func_74757_a("koto_is_hypnotized", true);
        // Sets the flag that isUnbreakableGenjutsu reports; releaseKotoamatsukami clears it.
        victim.getEntityData().func_74757_a(NBT_KOTO_UNBREAKABLE, true);
        victim.getEntityData().func_74757_a("koto_is_ems", isEMS);
        victim.getEntityData().func_74772_a("koto_end_time", victim.field_70170_p.func_82737_E() + hypnosisDuration);

        // Sync the hypnosis status to the victim's client
        JutsuPacketHandler.INSTANCE.sendTo(new PacketSyncKotoHypnosis(victim.func_110124_au(), true, hypnosisDuration), victimMP);
        
        // Apply curse effects
        victim.getEntityData().func_74757_a("koto_cursed", true);
        // The curse keys are written after the sync packet and are not removed by
        // releaseKotoamatsukami.
        victim.getEntityData().func_74768_a("koto_curse_duration", curseDuration);
        
        // Apply initial drain based on percentage
        Chakra.Pathway victimChakra = Chakra.pathway(victim);
        // The drain is a fraction of the victim's current amount, not of a maximum. For example,
        // 200 chakra with a configured 0.5 consumes 100.
        double totalChakra = victimChakra.getAmount();
        victimChakra.consume(totalChakra * MSAbilityConfig.kotoamatsukami_initialDrainPercent);
        
        // Make the hypnotized victim invisible
        victimMP.func_82142_c(true);

        // The EMS flag only changes the wording; the drain and invisibility above are the same for
        // both variants.
        if (isEMS) {
            victim.func_146105_b(new TextComponentString(TextFormatting.DARK_RED + "" + TextFormatting.BOLD + "*** ETERNAL KOTOAMATSUKAMI ***"), false);
            victim.func_146105_b(new TextComponentString(TextFormatting.LIGHT_PURPLE + "The celestial heavens consume your very soul..."), false);
        } else {
            victim.func_146105_b(new TextComponentString(TextFormatting.DARK_RED + "" + TextFormatting.BOLD + "*** KOTOAMATSUKAMI ***"), false);
            victim.func_146105_b(new TextComponentString(TextFormatting.LIGHT_PURPLE + "Your gaze is drawn to the heavens..."), false);
        }
        // Sent for both variants regardless of the configured drain fraction.
        victim.func_146105_b(new TextComponentString(TextFormatting.RED + "All chakra drained!"), false);

        return true;
    }

    /**
     * Purely cosmetic and server-side; a world that is not a WorldServer skips every sound and
     * particle.
     */
    private static void playHypnosisEffects(EntityPlayer caster, EntityPlayer victim, World world, boolean isEMS) {
        if (!(world instanceof WorldServer))
            return;
        WorldServer worldServer = (WorldServer) world;

        // Play genjutsu sound on the victim
        SoundEvent genjutsuSound = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("shinobiaddon", "jutsu.genjutsu"));
        // A sound missing from the registry lookup yields null, and the sound is silently skipped.
        // EMS plays at a lower pitch, 0.6 against 0.8.
        if (genjutsuSound != null) {
            world.func_184148_a(null, victim.field_70165_t, victim.field_70163_u + victim.func_70047_e(), victim.field_70161_v, genjutsuSound, SoundCategory.PLAYERS, 1.0f, isEMS ? 0.6f : 0.8f);
        }

        // Swirling mesmerizing particles around victim
        int particleCount = isEMS ? 50 : 30;
        for (int i = 0; i < particleCount; i++) {
            // Spaces particles evenly around a full circle. With 30 particles, i=15 sits at angle
            // π, opposite the first.
            double angle = (i / (double) particleCount) * Math.PI * 2;
            double radius = isEMS ? 2.0 : 1.5;
            double x = victim.field_70165_t + Math.cos(angle) * radius;
            double z = victim.field_70161_v + Math.sin(angle) * radius;
            // Each particle rises 0.1 above the last, so the ring spirals upward. For 30 particles
            // the last is 2.9 blocks above the victim's mid-height.
            double y = victim.field_70163_u + victim.field_70131_O * 0.5 + (i * 0.1);

            worldServer.func_175739_a(EnumParticleTypes.FIREWORKS_SPARK, x, y, z, 1, 0, 0.2, 0, 0.0);
        }

        // Bright hypnotic flash
        for (int i = 0; i < 15; i++) {
            // Fifteen particles jittered within ±0.15 horizontally and ±0.1 vertically around the
            // victim's eye height.
            worldServer.func_175739_a(EnumParticleTypes.END_ROD,
                    victim.field_70165_t + (world.field_73012_v.nextDouble() - 0.5) * 0.3,
                    victim.field_70163_u + victim.func_70047_e() + (world.field_73012_v.nextDouble() - 0.5) * 0.2,
                    victim.field_70161_v + (world.field_73012_v.nextDouble() - 0.5) * 0.3,
                    1, 0, 0.05, 0, 0.0);
        }

        // Energy line from caster to victim
        double dx = victim.field_70165_t - caster.field_70165_t;
        // The line runs eye to eye, so each end's eye height is added separately.
        double dy = (victim.field_70163_u + victim.func_70047_e()) - (caster.field_70163_u + caster.func_70047_e());
        double dz = victim.field_70161_v - caster.field_70161_v;

        for (int i = 0; i < 20; i++) {
            // Progress runs from 0 to 0.95 in steps of 0.05, so the line starts at the caster's
            // eyes and stops one step short of the victim.
            double progress = i / 20.0;
            double x = caster.field_70165_t + dx * progress;
            double y = caster.field_70163_u + caster.func_70047_e() + dy * progress;
            double z = caster.field_70161_v + dz * progress;
            // EMS draws the line with end-rod particles, otherwise with enchantment-table
            // particles.
            worldServer.func_175739_a(isEMS ? EnumParticleTypes.END_ROD : EnumParticleTypes.ENCHANTMENT_TABLE, x, y, z, 1, 0, 0, 0, 0.0);
        }

        // Only EMS casts add this cloud, spread over a 4×4 area horizontally and up to 4 blocks
        // above the victim's feet.
        if (isEMS) {
            // EMS: Add dragon breath effects
            for (int i = 0; i < 40; i++) {
                double x = victim.field_70165_t + (world.field_73012_v.nextDouble() - 0.5) * 4;
                double y = victim.field_70163_u + world.field_73012_v.nextDouble() * 4;
                double z = victim.field_70161_v + (world.field_73012_v.nextDouble() - 0.5) * 4;
                worldServer.func_175739_a(EnumParticleTypes.DRAGON_BREATH, x, y, z, 1, 0, 0.1, 0, 0.0);
            }
        }
    }

    // Returns chakra cost for using Kotoamatsukami
    private static double getChakraCost(EntityPlayer player, boolean isEMS) {
        double baseCost = isEMS ? MSAbilityConfig.kotoamatsukami_emsChakraCost : MSAbilityConfig.kotoamatsukami_chakraCost;
        // For example, a base cost of 100 with a modifier of 0.8 costs 80.
        return baseCost * ProcedureUtils.getCooldownModifier(player);
    }

    // Check if a player is under an unbreakable Kotoamatsukami
    public static boolean isUnbreakableGenjutsu(EntityPlayer player) {
        // An absent key reads false, so a player who was never hypnotized is not unbreakable.
        return player.getEntityData().func_74767_n(NBT_KOTO_UNBREAKABLE);
    }

    // Check if a player is under any Kotoamatsukami hypnosis
    public static boolean isUnderKotoamatsukami(EntityPlayer player) {
        // Reads only this class's NBT flag; it does not consult
        // KotoamatsukamiHandler.isHypnotized, which executeKotoamatsukami uses.
        return player.getEntityData().func_74767_n("koto_is_hypnotized");
    }

    // Returns the UUID of the caster who hypnotized this player
    public static UUID getKotoamatsukamiCaster(EntityPlayer player) {
        // Returns null whenever the hypnotized flag is false, even if caster keys are still
        // present.
        if (!isUnderKotoamatsukami(player))
            return null;
        return player.getEntityData().func_186857_a("koto_caster_uuid");
    }

    // Release a player from Kotoamatsukami effect
    public static void releaseKotoamatsukami(EntityPlayer victim) {
        // Clears the hypnosis flags, caster keys, timing keys and EMS flag, but leaves koto_cursed
        // and koto_curse_duration in place.
        victim.getEntityData().func_74757_a("koto_is_hypnotized", false);
        victim.getEntityData().func_74757_a(NBT_KOTO_UNBREAKABLE, false);
        victim.getEntityData().func_82580_o("koto_hypnosis_caster");
        victim.getEntityData().func_82580_o("koto_caster_uuidMost");
        victim.getEntityData().func_82580_o("koto_caster_uuidLeast");
        victim.getEntityData().func_82580_o("koto_hypnosis_duration");
        victim.getEntityData().func_82580_o("koto_end_time");
        victim.getEntityData().func_82580_o("koto_is_ems");
        
        // Ends the invisibility set during the cast for any player, not only server players.
        victim.func_82142_c(false);
        
        if (victim instanceof EntityPlayerMP) {
            // The packet that ends the client-side state is sent only to server players, mirroring
            // the start packet sent during the cast.
            JutsuPacketHandler.INSTANCE.sendTo(new PacketSyncKotoHypnosis(victim.func_110124_au(), false, 0), (EntityPlayerMP) victim);
        }
        victim.func_146105_b(new TextComponentString(TextFormatting.GREEN + "You have been released from Kotoamatsukami..."), true);
    }
}
