/*
 * Casts a Kotoamatsukami hypnosis on a player target and tracks it through tags in the victim's
 * persistent entity data. A player cast enters executeKotoamatsukami, which checks the helmet,
 * cooldown, ray-traced target and chakra before calling createCelestialHypnosis. castByNpc skips
 * the helmet, cooldown and cost checks and goes straight to that same routine.
 * createCelestialHypnosis writes the caster, duration, end tick, EMS flag and a chakra floor,
 * syncs the state to the victim's client and makes the victim invisible, and playHypnosisEffects
 * then adds sound and particles. The query methods read those tags back, and releaseKotoamatsukami
 * removes them, so its key list has to match the keys written here.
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
import com.velralio.shinobiaddon.stats.GenjutsuXpHelper;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import java.util.UUID;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.Item;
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

public class KotoamatsukamiAbility {
    /**
     * Passed only to EyeStrainHandler; the chat messages spell the name out as literals.
     */
    private static final String ABILITY_NAME = "Kotoamatsukami";
    /**
     * Set true when hypnosis starts and false on release; isUnbreakableGenjutsu reads it.
     */
    private static final String NBT_KOTO_UNBREAKABLE = "koto_unbreakable";

    /**
     * A stored 0, which is also what an unset key reads as, becomes 1.0 so that cooldown, range
     * and duration stay unscaled. With 2.0 the cooldown halves, and the range and player-cast
     * duration double.
     */
    private static float getPowerMultiplier(EntityPlayer player) {
        float power = player.getEntityData().func_74760_g("sharingan_power_multiplier");
        return power == 0.0F ? 1.0F : power;
    }

    /**
     * Keeps the config percentages inside 0..1, so a drain fraction can never exceed the victim's
     * current chakra.
     */
    private static double clamp01(double v) {
        return v < 0.0 ? 0.0 : (v > 1.0 ? 1.0 : v);
    }

    /**
     * Runs the checks in a fixed order, and each failed check sends its own message and returns
     * before anything is spent. Chakra and the cooldown stamp are taken before
     * createCelestialHypnosis runs, so a false result from it still costs both.
     */
    public static void executeKotoamatsukami(EntityPlayer player) {
        if (player == null || player.field_70170_p == null) {
            return;
        }
        // Only the server side proceeds, because the chakra, cooldown and victim tags changed
        // below belong to server state.
        if (player.field_70170_p.field_72995_K) {
            return;
        }
        World world = player.field_70170_p;
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        float powerMultiplier = getPowerMultiplier(player);

        // canUseKotoamatsukami already tells the player why it refused, so nothing more is sent
        // here.
        if (!canUseKotoamatsukami(player, helmet)) {
            return;
        }

        boolean isEMS = ItemDynamicSharingan.hasEternalMangekyo(helmet);
        int baseCooldown = isEMS ? MSAbilityConfig.kotoamatsukami_emsCooldown : MSAbilityConfig.kotoamatsukami_cooldown;
        // The cooldown shrinks as power grows, for example 2400 ticks / 1.5 = 1600 ticks. The
        // float result is truncated to an int.
        int cooldownTicks = (int) ((float) baseCooldown / powerMultiplier);
        long currentTick = world.func_82737_E();
        // An unset key reads as 0, so the first cast only has to wait until world time passes
        // cooldownTicks.
        long lastUseTick = player.getEntityData().func_74763_f("kotoamatsukami_cooldown");
        if (currentTick - lastUseTick < cooldownTicks) {
            // Converts the remaining ticks to whole seconds at 20 per second. For example, a
            // 1600-tick cooldown with 400 ticks elapsed leaves 1200 ticks, which is 60 s and shows
            // as 1m 0s; integer division drops partial seconds.
            int remainingSeconds = (int) ((cooldownTicks - (currentTick - lastUseTick)) / 20L);
            int minutes = remainingSeconds / 60;
            int seconds = remainingSeconds % 60;
            player.func_146105_b(new TextComponentString(
                    new StringBuilder().append(TextFormatting.YELLOW).append("Kotoamatsukami").append(" on cooldown: ").append(minutes)
                            .append("m ").append(seconds).append("s remaining").toString()),
                    true);
            return;
        }

        // The range is scaled by the same multiplier, so 20 blocks at power 1.5 becomes 30.
        double maxRange = (isEMS ? MSAbilityConfig.kotoamatsukami_emsRange : MSAbilityConfig.kotoamatsukami_range) * powerMultiplier;
        RayTraceResult result = ProcedureUtils.objectEntityLookingAt(player, maxRange);
        // The ray trace must end on an entity; a block hit or a miss counts as having no target.
        if (result == null || result.field_72313_a != RayTraceResult.Type.ENTITY || result.field_72308_g == null) {
            player.func_146105_b(
                    new TextComponentString(TextFormatting.RED + "No target in sight! Direct eye contact required."),
                    true);
            return;
        }
        if (!(result.field_72308_g instanceof EntityPlayer)) {
            player.func_146105_b(
                    new TextComponentString(new StringBuilder().append(TextFormatting.RED).append("Kotoamatsukami").append(" only works on players!").toString()),
                    true);
            return;
        }
        EntityPlayer victim = (EntityPlayer) result.field_72308_g;
        if (victim.equals(player)) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "Cannot use on yourself!"), true);
            return;
        }
        // Refusing an already hypnotized victim keeps the first caster's tags and end time from
        // being overwritten.
        if (KotoamatsukamiHandler.isHypnotized(victim)) {
            player.func_146105_b(
                    new TextComponentString(new StringBuilder().append(TextFormatting.YELLOW).append("Target is already under ").append("Kotoamatsukami").append("'s influence!").toString()),
                    true);
            return;
        }
        // This check reads the chakra amount but does not consume it; consumption happens only
        // after every check has passed.
        double chakraCost = getChakraCost(player, isEMS);
        if (Chakra.pathway(player).getAmount() < chakraCost) {
            player.func_146105_b(new TextComponentString(new StringBuilder().append(TextFormatting.RED).append("Not enough chakra for ").append("Kotoamatsukami").append("! Need ").append((int) chakraCost).toString()),
                    true);
            return;
        }
        Chakra.pathway(player).consume(chakraCost);
        // Stamps the cast tick, which the elapsed-time comparison above measures against.
        player.getEntityData().func_74772_a("kotoamatsukami_cooldown", currentTick);
        // The duration is in ticks, since createCelestialHypnosis adds it to world time. For
        // example, 600 * 1.5 gives 900.
        int hypnosisDuration = (int) ((float) (isEMS ? MSAbilityConfig.kotoamatsukami_emsHypnosisDuration
                : MSAbilityConfig.kotoamatsukami_hypnosisDuration) * powerMultiplier);
        boolean success = createCelestialHypnosis(player, victim, hypnosisDuration, isEMS);

        // Eye strain, cast XP, the breakout challenge and the caster's messages all depend on the
        // hypnosis actually having been applied.
        if (success) {
            EyeStrainHandler.applyStrain(player, helmet, MSAbilityConfig.kotoamatsukami_eyeStrain, ABILITY_NAME);
            GenjutsuXpHelper.awardCastXp(player, victim, 2);
            if (victim instanceof EntityPlayerMP && MSAbilityConfig.kotoamatsukami_breakoutEnabled) {
                GenjutsuBreakoutHandler.startBreakoutChallenge((EntityPlayerMP) victim, 
                    isEMS ? "Eternal Kotoamatsukami" : "Kotoamatsukami", GenjutsuBreakoutHandler.TIER_STRONG);
            }
            if (isEMS) {
                player.func_146105_b(new TextComponentString(new StringBuilder().append(TextFormatting.LIGHT_PURPLE).append("").append(TextFormatting.BOLD)
                                .append("ETERNAL ").append("Kotoamatsukami").append(": Absolute Celestial Hypnosis!").toString()),
                        true);
            } else {
                player.func_146105_b(new TextComponentString(new StringBuilder().append(TextFormatting.DARK_PURPLE).append("").append(TextFormatting.BOLD)
                        .append("Kotoamatsukami").append(": Celestial Hypnosis!").toString()), true);
            }
            player.func_146105_b(new TextComponentString(TextFormatting.GRAY + victim.func_70005_c_() + " is mesmerized by the heavens..."), false);
            playHypnosisEffects(player, victim, world, isEMS);
        }
    }

    /**
     * Lets a non-player caster apply the hypnosis with no helmet, cooldown, chakra cost, eye
     * strain or power scaling. It returns true only when the victim was hypnotized and the effects
     * were played.
     */
    public static boolean castByNpc(EntityLivingBase caster, EntityPlayer victim, boolean isEMS) {
        if (caster == null || victim == null) {
            return false;
        }
        // Runs only on the server and only against server-side player objects, because
        // createCelestialHypnosis needs an EntityPlayerMP to sync.
        if (victim.field_70170_p == null || victim.field_70170_p.field_72995_K) {
            return false;
        }
        if (!(victim instanceof EntityPlayerMP)) {
            return false;
        }
        // These capability and state flags exclude the victim before any tags are written.
        if (victim.field_71075_bZ.field_75098_d || victim.func_175149_v()) {
            return false;
        }
        if (KotoamatsukamiHandler.isHypnotized(victim)) {
            return false;
        }
        // Takes the raw config duration, because an NPC has no power multiplier to scale it by.
        int hypnosisDuration = isEMS ? MSAbilityConfig.kotoamatsukami_emsHypnosisDuration : MSAbilityConfig.kotoamatsukami_hypnosisDuration;
        boolean success = createCelestialHypnosis(caster, victim, hypnosisDuration, isEMS);
        if (!success) {
            return false;
        }
        if (MSAbilityConfig.kotoamatsukami_breakoutEnabled) {
            GenjutsuBreakoutHandler.startBreakoutChallenge((EntityPlayerMP) victim, isEMS ? "Eternal Kotoamatsukami" : "Kotoamatsukami", GenjutsuBreakoutHandler.TIER_STRONG);
        }
        playHypnosisEffects(caster, victim, victim.field_70170_p, isEMS);
        return true;
    }

    /**
     * Checks, in order, the equipped item, blindness, Mangekyo level, registry access, and finally
     * activation and ownership. The empty-stack test comes first so the item comparison never runs
     * on an empty helmet.
     */
    private static boolean canUseKotoamatsukami(EntityPlayer player, ItemStack helmet) {
        if (helmet.func_190926_b() || helmet.func_77973_b() != ShinobiAddonItems.DYNAMIC_SHARINGAN.helmet) {
            player.func_146105_b(
                    new TextComponentString(new StringBuilder().append(TextFormatting.RED).append("You need Shisui's Mangekyo Sharingan to use ").append("Kotoamatsukami").append("!").toString()),
                    true);
            return false;
        }
        if (EyeStrainHandler.isBlinded(helmet)) {
            player.func_146105_b(new TextComponentString(new StringBuilder().append(TextFormatting.DARK_GRAY).append("Your blinded Sharingan cannot use ")
                            .append("Kotoamatsukami").append("...").toString()),
                    true);
            return false;
        }
        if (!ItemDynamicSharingan.isMangekyoLevel(helmet)) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "You must activate your Mangekyo Sharingan first!"), true);
            return false;
        }
        if (!EMSAbilityRegistry.hasAbilityAccess(helmet, "kotoamatsukami")) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "You don't have access to Kotoamatsukami!"), true);
            return false;
        }
        return validateOwnershipAndActive(player, helmet);
    }

    /**
     * Split out as the last two gates: the Sharingan must be switched on, and the helmet must pass
     * the ownership check for this player.
     */
    private static boolean validateOwnershipAndActive(EntityPlayer player, ItemStack helmet) {
        if (!ItemDynamicSharingan.isActive(helmet)) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "You must activate your Sharingan first!"), true);
            return false;
        }
        if (!EyeStrainHandler.checkOwnership(helmet, player)) {
            player.func_146105_b(new TextComponentString(TextFormatting.DARK_RED + "These foreign eyes resist your command..."), true);
            return false;
        }
        return true;
    }

    /**
     * Writes every hypnosis tag on the victim before syncing, so the packet and later reads of the
     * victim's tags see a consistent state. It fails only when the victim is not a server player.
     */
    private static boolean createCelestialHypnosis(EntityLivingBase caster, EntityPlayer victim, int hypnosisDuration, boolean isEMS) {
        if (!(victim instanceof EntityPlayerMP)) {
            return false;
        }
        EntityPlayerMP victimMP = (EntityPlayerMP) victim;
        // The caster id is stored both as a string and as a UUID pair. The UUID form lands under
        // the Most/Least suffixed keys that releaseKotoamatsukami removes.
        victim.getEntityData().func_74778_a("koto_hypnosis_caster", caster.func_110124_au().toString());
        victim.getEntityData().func_186854_a("koto_caster_uuid", caster.func_110124_au());
        victim.getEntityData().func_74768_a("koto_hypnosis_duration", hypnosisDuration);
        victim.getEntityData().func_74757_a("koto_is_hypnotized", true);
        victim.getEntityData().func_74757_a(NBT_KOTO_UNBREAKABLE, true);
        victim.getEntityData().func_74757_a("koto_is_ems", isEMS);
        // The absolute end tick is the current world time plus the duration, for example 12000 +
        // 900 = 12900.
        victim.getEntityData().func_74772_a("koto_end_time", victim.field_70170_p.func_82737_E() + hypnosisDuration);
        // Tells the victim's client that hypnosis is on and how long it lasts.
        JutsuPacketHandler.INSTANCE.sendTo(new PacketSyncKotoHypnosis(victim.func_110124_au(), true, hypnosisDuration), victimMP);

        // Store the chakra floor the drain must not go below
        Chakra.Pathway victimChakra = Chakra.pathway(victim);
        double maxChakra = victimChakra.getMax();
        // For example, a max chakra of 1000 with a floor percent of 0.25 stores a floor of 250,
        // which the chakra drain must not cross.
        double floor = maxChakra * clamp01(MSAbilityConfig.kotoamatsukami_drainFloorPercent);
        victim.getEntityData().func_74780_a("koto_chakra_floor", floor);
        // Optional instant drain
        double instantFraction = clamp01(MSAbilityConfig.kotoamatsukami_initialDrainPercent);
        if (instantFraction > 0.0) {
            double current = victimChakra.getAmount();
            // The drain takes the smaller of a fraction of the current chakra and the headroom
            // above the floor. With a floor of 250: at 800 chakra and a fraction of 0.5 the drain
            // is min(400, 550) = 400. At 300 chakra it is min(150, 50) = 50. Below the floor the
            // headroom is negative, so the result is clamped to 0 and nothing is consumed.
            double instantDrain = Math.max(0.0, Math.min(current * instantFraction, current - floor));
            if (instantDrain > 0.0) {
                victimChakra.consume(instantDrain);
            }
        }
        
        // Make the victim invisible while under Kotoamatsukami
        victimMP.func_82142_c(true);
       
        if (isEMS) {
            victim.func_146105_b(
                    new TextComponentString(TextFormatting.DARK_RED + "" + TextFormatting.BOLD + "*** ETERNAL KOTOAMATSUKAMI ***"),
                    false);
            victim.func_146105_b(new TextComponentString(TextFormatting.LIGHT_PURPLE + "The celestial heavens consume your very soul..."),
                    false);
        } else {
            victim.func_146105_b(new TextComponentString(TextFormatting.DARK_RED + "" + TextFormatting.BOLD + "*** KOTOAMATSUKAMI ***"),
                    false);
            victim.func_146105_b(new TextComponentString(TextFormatting.LIGHT_PURPLE + "Your gaze is drawn to the heavens..."), false);
        }
        victim.func_146105_b(new TextComponentString(TextFormatting.RED + "The celestial trance is draining your chakra..."), false);
        return true;
    }

    /**
     * Does nothing outside a WorldServer, because the particle spawns below use its server-side
     * spawn method. A null caster is not guarded here; both call sites have already rejected it.
     */
    private static void playHypnosisEffects(EntityLivingBase caster, EntityPlayer victim, World world, boolean isEMS) {
        if (!(world instanceof WorldServer)) {
            return;
        }
        WorldServer worldServer = (WorldServer) world;
        // Looks the sound up by registry name, and plays it only when that sound is registered.
        SoundEvent genjutsuSound = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("dynamicdojutsu", "genjutsu"));
        if (genjutsuSound != null) {
            world.func_184148_a(null, victim.field_70165_t, victim.field_70163_u + (double) victim.func_70047_e(), victim.field_70161_v, genjutsuSound, SoundCategory.PLAYERS, 1.0f, isEMS ? 0.6f : 0.8f);
        }
        // Spawns a rising spiral around the victim, with particles evenly spaced in angle and each
        // one 0.1 higher than the last. For example, the EMS version has 50 particles at radius 2,
        // and i = 25 sits at angle π, 2.5 above mid-body.
        int particleCount = isEMS ? 50 : 30;
        for (int i = 0; i < particleCount; i++) {
            double angle = (double) i / particleCount * Math.PI * 2.0;
            double radius = isEMS ? 2.0 : 1.5;
            double x = victim.field_70165_t + Math.cos(angle) * radius;
            double z = victim.field_70161_v + Math.sin(angle) * radius;
            double y = victim.field_70163_u + (double) victim.field_70131_O * 0.5 + (double) i * 0.1;
            worldServer.func_175739_a(EnumParticleTypes.FIREWORKS_SPARK, x, y, z, 1, 0.0, 0.2, 0.0, 0.0, new int[0]);
        }
        // Scatters 15 particles in a small random cluster around the victim's eye height.
        for (int i = 0; i < 15; i++) {
            worldServer.func_175739_a(EnumParticleTypes.END_ROD, victim.field_70165_t + (world.field_73012_v.nextDouble() - 0.5) * 0.3, victim.field_70163_u + (double) victim.func_70047_e() + (world.field_73012_v.nextDouble() - 0.5) * 0.2, victim.field_70161_v + (world.field_73012_v.nextDouble() - 0.5) * 0.3, 1, 0.0, 0.05, 0.0, 0.0, new int[0]);
        }
        // The offset is measured from the caster's eyes to the victim's eyes, so the trail joins
        // the two gazes.
        double dx = victim.field_70165_t - caster.field_70165_t;
        double dy = victim.field_70163_u + (double) victim.func_70047_e() - (caster.field_70163_u + (double) caster.func_70047_e());
        double dz = victim.field_70161_v - caster.field_70161_v;
        // Spawns 20 steps with progress running from 0 to 0.95, so the trail starts at the caster
        // and stops just short of the victim.
        for (int i = 0; i < 20; i++) {
            double progress = (double) i / 20.0;
            double x = caster.field_70165_t + dx * progress;
            double y = caster.field_70163_u + (double) caster.func_70047_e() + dy * progress;
            double z = caster.field_70161_v + dz * progress;
            worldServer.func_175739_a(isEMS ? EnumParticleTypes.END_ROD : EnumParticleTypes.ENCHANTMENT_TABLE, x, y, z, 1, 0.0, 0.0, 0.0, 0.0, new int[0]);
        }
        if (isEMS) {
            // Only the EMS cast adds 40 particles scattered through a 4 x 4 x 4 box that starts at
            // the victim's feet.
            for (int i = 0; i < 40; i++) {
                double x = victim.field_70165_t + (world.field_73012_v.nextDouble() - 0.5) * 4.0;
                double y = victim.field_70163_u + world.field_73012_v.nextDouble() * 4.0;
                double z = victim.field_70161_v + (world.field_73012_v.nextDouble() - 0.5) * 4.0;
                worldServer.func_175739_a(EnumParticleTypes.DRAGON_BREATH, x, y, z, 1, 0.0, 0.1, 0.0, 0.0, new int[0]);
            }
        }
    }

    /**
     * The config base cost is multiplied by whatever ProcedureUtils.getCooldownModifier returns
     * for this player.
     */
    private static double getChakraCost(EntityPlayer player, boolean isEMS) {
        double baseCost = isEMS ? MSAbilityConfig.kotoamatsukami_emsChakraCost : MSAbilityConfig.kotoamatsukami_chakraCost;
        return baseCost * ProcedureUtils.getCooldownModifier(player);
    }

    public static boolean isUnbreakableGenjutsu(EntityPlayer player) {
        // An unset key reads as false, so a player who was never hypnotized is not unbreakable.
        return player.getEntityData().func_74767_n(NBT_KOTO_UNBREAKABLE);
    }

    public static boolean isUnderKotoamatsukami(EntityPlayer player) {
        return player.getEntityData().func_74767_n("koto_is_hypnotized");
    }

    /**
     * Returns null whenever the hypnotized flag is off, even if stale caster keys are still
     * present.
     */
    public static UUID getKotoamatsukamiCaster(EntityPlayer player) {
        if (!isUnderKotoamatsukami(player)) {
            return null;
        }
        return player.getEntityData().func_186857_a("koto_caster_uuid");
    }

    /**
     * Runs unconditionally, whether or not the victim is hypnotized. It resets both flags, removes
     * every other key that createCelestialHypnosis wrote, makes the victim visible again, and
     * sends a packet with the flag off and a duration of 0.
     */
    public static void releaseKotoamatsukami(EntityPlayer victim) {
        victim.getEntityData().func_74757_a("koto_is_hypnotized", false);
        victim.getEntityData().func_74757_a(NBT_KOTO_UNBREAKABLE, false);
        victim.getEntityData().func_82580_o("koto_hypnosis_caster");
        victim.getEntityData().func_82580_o("koto_caster_uuidMost");
        victim.getEntityData().func_82580_o("koto_caster_uuidLeast");
        victim.getEntityData().func_82580_o("koto_hypnosis_duration");
        victim.getEntityData().func_82580_o("koto_end_time");
        victim.getEntityData().func_82580_o("koto_is_ems");
        victim.getEntityData().func_82580_o("koto_chakra_floor");
        // Make the victim visible again
        victim.func_82142_c(false);
        if (victim instanceof EntityPlayerMP) {
            JutsuPacketHandler.INSTANCE.sendTo(new PacketSyncKotoHypnosis(victim.func_110124_au(), false, 0), (EntityPlayerMP) victim);
        }
        victim.func_146105_b(new TextComponentString(TextFormatting.GREEN + "You have been released from Kotoamatsukami..."), true);
    }
}
