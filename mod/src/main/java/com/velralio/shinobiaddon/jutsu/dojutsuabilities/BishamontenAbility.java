package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.config.MSAbilityConfig;
import com.velralio.shinobiaddon.entity.dojutsu.EntityBishamontenClone;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EMSAbilityRegistry;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EyeStrainHandler;
import com.velralio.shinobiaddon.handler.dojutsuabilites.GenjutsuBreakoutHandler;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.stats.GenjutsuXpHelper;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.EntityCreature;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.monster.EntityMob;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.MobEffects;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.Chakra;

/**
 * Bishamonten ability for Dynamic Sharingan.
 *
 * NORMAL MODE:
 * - Spawns a clone for each ensnared enemy player
 * - Allies on the caster's scoreboard team are protected instead
 * - Caster gains Genjutsu XP per ensnared player
 *
 * ETERNAL MODE:
 * - Same player behaviour as normal mode
 * - Can affect mobs too
 * - Uses its own radius, duration, cooldown and chakra cost settings
 *
 * Radius, duration and cooldown scale with the Sharingan power multiplier.
 */
public class BishamontenAbility {

    /**
     * This holds the world total time of the last player cast, in ticks.
     */
    private static final String NBT_BISHAMONTEN_COOLDOWN = "bishamonten_cooldown";

    private static float getPowerMultiplier(EntityPlayer player) {
        float power = player.getEntityData().func_74760_g("sharingan_power_multiplier");
        // A missing key reads as 0, which maps to 1.0. This also keeps the cooldown divisions from
        // dividing by zero. A multiplier of 1.5 turns a radius of 10 into 15 and a duration of 200
        // ticks into 300.
        return power == 0 ? 1.0F : power;
    }

    /**
     * Execute Bishamonten for the given player.
     */
    public static void executeBishamonten(EntityPlayer player) {
        if (player == null || player.field_70170_p == null) return;
        Map<String, Object> dependencies = new HashMap<>();
        dependencies.put("entity", player);
        dependencies.put("world", player.field_70170_p);
        executeProcedure(dependencies);
    }

    /**
     * Main entry point for Bishamonten procedure
     */
    public static void executeProcedure(Map<String, Object> dependencies) {
        if (dependencies.get("entity") == null) return;
        if (dependencies.get("world") == null) return;

        // The entity must be an EntityPlayer and the world a World. Any other types fail the cast
        // with a ClassCastException.
        EntityPlayer player = (EntityPlayer) dependencies.get("entity");
        World world = (World) dependencies.get("world");

        // NBT writes, clone spawning and chakra changes must only run on the logical server.
        if (world.field_72995_K) return; // Server-side only

        // Check if player has Mangekyo
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        if (!canUseBishamonten(player, helmet)) {
            return;
        }

        // Check if EMS or Mangekyo
        boolean isEMS = ItemDynamicSharingan.hasEternalMangekyo(helmet);

        // Sharingan proficiency adjusts cooldown duration
        float powerMultiplier = getPowerMultiplier(player);

        // Check cooldown
        if (isOnCooldown(player, isEMS, powerMultiplier)) {
            int remaining = getRemainingCooldown(player, isEMS, powerMultiplier);
            // There are 20 ticks per second, and the division truncates. For example, 39 remaining
            // ticks show as 1s and 19 show as 0s.
            int seconds = remaining / 20;
            player.func_146105_b(new TextComponentString(
                    TextFormatting.YELLOW + "Bishamonten on cooldown: " + seconds + "s remaining"), true);
            return;
        }

        // Determine casting chakra cost
        double chakraCost = isEMS ? MSAbilityConfig.bishamonten_emsChakraCost : MSAbilityConfig.bishamonten_chakraCost;

        // The check comes before consuming, so a failed cast costs nothing and sets no cooldown.
        if (Chakra.pathway(player).getAmount() < chakraCost) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "Not enough chakra! Need: " + (int) chakraCost), true);
            return;
        }

        // Deduct chakra
        Chakra.pathway(player).consume(chakraCost);

        // Ability-specific eye strain (config-driven)
        EyeStrainHandler.applyStrain(player, helmet, MSAbilityConfig.bishamonten_eyeStrain, "Bishamonten");

        // Set cooldown
        setCooldown(player);

        // Activate Bishamonten
        int[] affectedCounts = activateBishamonten(player, world, isEMS);
        // Index 0 holds the ensnared player count and index 1 the mob count.
        int affectedPlayers = affectedCounts[0];
        int affectedMobs = affectedCounts[1];

        // Play effects
        playActivationEffects(player, isEMS);

        // Notify caster
        if (isEMS) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.LIGHT_PURPLE + "" + TextFormatting.BOLD + "ETERNAL BISHAMONTEN!"), false);
            player.func_145747_a(new TextComponentString(
                    TextFormatting.GRAY + "Ensnared " + affectedPlayers + " players and " + affectedMobs + " creatures in the eternal genjutsu."));
        } else {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.DARK_PURPLE + "" + TextFormatting.BOLD + "BISHAMONTEN!"), false);
            player.func_145747_a(new TextComponentString(
                    TextFormatting.GRAY + "#" + affectedPlayers + " enemies ensnared in the genjutsu."));
        }
    }

    /**
     * Check if player can use Bishamonten
     */
    private static boolean canUseBishamonten(EntityPlayer player, ItemStack helmet) {
        // Custom lineages count as valid dojutsu for Bishamonten
        boolean isCustomLineage = !helmet.func_190926_b() && helmet.func_77942_o() &&
                !helmet.func_77978_p().func_74779_i("custom_lineage").isEmpty();
        // An empty helmet stack fails here, because the custom lineage test requires a non-empty
        // stack with a tag.
        if (helmet.func_77973_b() != ItemDynamicSharingan.helmet && !isCustomLineage) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "You need Mangekyo Sharingan to use Bishamonten!"), true);
            return false;
        }

        // Custom lineages bypass Sharingan-specific checks
        if (isCustomLineage) return true;

        // Check if blind
        if (EyeStrainHandler.isBlinded(helmet)) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.DARK_GRAY + "Your blinded Sharingan cannot use Bishamonten..."), true);
            return false;
        }

        // Check if Mangekyo is manifested
        if (!ItemDynamicSharingan.isMangekyoLevel(helmet)) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "You must activate your Mangekyo Sharingan first!"), true);
            return false;
        }

        // Check if Sharingan is active
        if (!ItemDynamicSharingan.isActive(helmet)) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "You must activate your Sharingan first!"), true);
            return false;
        }

        // Check specific Mangekyo variant access
        if (!EMSAbilityRegistry.hasAbilityAccess(helmet, "bishamonten")) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "You don't have access to Bishamonten!"), true);
            return false;
        }

        return true;
    }

    /**
     * Activate Bishamonten - ensnare players and optionally mobs
     * Returns [playerCount, mobCount]
     */
    private static int[] activateBishamonten(EntityPlayer caster, World world, boolean isEMS) {
        float powerMultiplier = getPowerMultiplier(caster);
        // Get configurable values from mod config with Sharingan proficiency scaling
        double radius = isEMS ? MSAbilityConfig.bishamonten_emsRadius : MSAbilityConfig.bishamonten_radius;
        radius *= powerMultiplier;
        int duration = isEMS ? MSAbilityConfig.bishamonten_emsDuration : MSAbilityConfig.bishamonten_duration;
        // The cast truncates the scaled duration. For example, 150 × 1.25 = 187.5 becomes 187
        // ticks.
        duration = (int) (duration * powerMultiplier);

        // Find entities in radius
        AxisAlignedBB aabb = new AxisAlignedBB(
                caster.field_70165_t - radius, caster.field_70163_u - radius, caster.field_70161_v - radius,
                caster.field_70165_t + radius, caster.field_70163_u + radius, caster.field_70161_v + radius
        );

        // The search box is a cube with sides of 2 × radius, not a sphere. Entities near its
        // corners, up to about 1.73 × radius away, are still included. The caster is inside the
        // box, which is why the loop skips it.
        List<EntityLivingBase> entities = world.func_72872_a(EntityLivingBase.class, aabb);

        UUID casterUUID = caster.func_110124_au();
        int affectedPlayers = 0;
        int affectedMobs = 0;

        // Players are handled in both modes. Mobs are handled only in EMS mode and only when they
        // are EntityCreature instances; other living entities are ignored.
        for (EntityLivingBase entity : entities) {
            // Skip the caster
            if (entity.equals(caster)) continue;

            // Skip if already a Bishamonten clone
            if (entity instanceof EntityBishamontenClone.EntityCustom) continue;

            if (entity instanceof EntityPlayer) {
                EntityPlayer target = (EntityPlayer) entity;

                // Allies on the caster's team are never ensnared
                boolean isAlly = isOnCasterTeam(target, caster);

                // Allies get no clone, give no XP and are not counted. They share the caster and
                // duration keys with victims, so a later cast overwrites those values.
                if (isAlly) {
                    // Protect allies with Bishamonten shield instead
                    NBTTagCompound nbt = target.getEntityData();
                    nbt.func_74757_a("bishamonten_protected", true);
                    nbt.func_186854_a("bishamonten_caster", casterUUID);
                    nbt.func_74768_a("bishamonten_duration", duration);

                    target.func_146105_b(new TextComponentString(
                            TextFormatting.GOLD + "You are protected by " + (isEMS ? "Eternal " : "") + "Bishamonten!"), true);
                    continue;
                }

                // Create clone that attacks this player
                EntityBishamontenClone.EntityCustom clone = new EntityBishamontenClone.EntityCustom(
                        target, caster, duration
                );
                // The clone takes the victim's exact position and facing.
                clone.func_70012_b(target.field_70165_t, target.field_70163_u, target.field_70161_v, target.field_70177_z, target.field_70125_A);
                world.func_72838_d(clone);

                // Mark victim as affected
                NBTTagCompound nbt = target.getEntityData();
                nbt.func_74757_a("bishamonten_active", true);
                nbt.func_186854_a("bishamonten_caster", casterUUID);
                nbt.func_74768_a("bishamonten_duration", duration);

                // Award Genjutsu XP to the caster
                GenjutsuXpHelper.awardCastXp(caster, target, 1);

                // Start the breakout challenge for the victim
                if (target instanceof EntityPlayerMP) {
                    // Only server-side player instances get a breakout challenge; they are still
                    // ensnared without one.
                    GenjutsuBreakoutHandler.startBreakoutChallenge(
                            (EntityPlayerMP) target, isEMS ? "Eternal Bishamonten" : "Bishamonten", GenjutsuBreakoutHandler.TIER_STANDARD);
                }

                target.func_146105_b(new TextComponentString(
                        TextFormatting.DARK_RED + "You've been caught in " + (isEMS ? "Eternal " : "") + "Bishamonten!"), true);
                target.func_146105_b(new TextComponentString(
                        TextFormatting.RED + "Your body moves on its own, attacking your allies..."), true);

                affectedPlayers++;

            } else if (isEMS && entity instanceof EntityCreature) {
                // EMS can also affect mobs
                affectedMobs += affectMob(entity, caster, duration);
            }
        }

        return new int[]{affectedPlayers, affectedMobs};
    }

    /**
     * EMS: Affect a mob with Bishamonten
     */
    private static int affectMob(EntityLivingBase mob, EntityPlayer caster, int duration) {
        // If this throws, the mob is not counted and returns 0. Any NBT written before the failure
        // stays on the mob.
        try {
            // Mark mob as affected
            NBTTagCompound nbt = mob.getEntityData();
            nbt.func_74757_a("bishamonten_active", true);
            nbt.func_186854_a("bishamonten_caster", caster.func_110124_au());
            nbt.func_74768_a("bishamonten_duration", duration);

            // Only hostile EntityMob instances get the no-target flag. Other creatures are only
            // marked active.
            if (mob instanceof EntityMob) {
                EntityMob hostileMob = (EntityMob) mob;
                // Make them forget the caster as target if they had him
                if (hostileMob.func_70638_az() == caster) {
                    // The attack target is cleared only when it is the caster; attacks on anyone
                    // else are left alone.
                    hostileMob.func_70624_b(null);
                }
                // Mark that this mob shouldn't target the caster
                nbt.func_74757_a("bishamonten_no_target_caster", true);
            }

            // Visual effect
            if (mob.field_70170_p instanceof WorldServer) {
                ((WorldServer) mob.field_70170_p).func_175739_a(EnumParticleTypes.SPELL_WITCH,
                        mob.field_70165_t, mob.field_70163_u + mob.field_70131_O / 2, mob.field_70161_v, 10, 0.3, 0.5, 0.3, 0);
            }

            return 1;
        } catch (Exception e) {
            System.err.println("[Bishamonten] Failed to affect mob: " + e.getMessage());
            return 0;
        }
    }

    /**
     * Check if target is on caster's team; allies are protected instead of ensnared
     */
    private static boolean isOnCasterTeam(EntityPlayer target, EntityPlayer caster) {
        // Use Minecraft's scoreboard team system
        if (caster.func_96124_cp() != null && target.func_96124_cp() != null) {
            // Both players must be on a scoreboard team. A player with no team is never an ally.
            return caster.func_96124_cp().func_142054_a(target.func_96124_cp());
        }

        // No team = not an ally
        return false;
    }

    private static boolean isOnCooldown(EntityPlayer player, boolean isEMS, float powerMultiplier) {
        // Before the first cast the stored time reads as 0, so the elapsed time equals the whole
        // world age. The caster is only on cooldown if the world is younger than the cooldown.
        long lastUse = player.getEntityData().func_74763_f(NBT_BISHAMONTEN_COOLDOWN);
        long currentTime = player.field_70170_p.func_82737_E();
        int baseCooldown = isEMS ?
                MSAbilityConfig.bishamonten_emsCooldown : MSAbilityConfig.bishamonten_cooldown;
        // A higher multiplier shortens the cooldown, truncated to whole ticks. For example, base
        // 600 with multiplier 1.5 gives 400 ticks, and base 100 with 3.0 gives 33.
        int cooldown = (int) (baseCooldown / powerMultiplier);
        return (currentTime - lastUse) < cooldown;
    }

    private static int getRemainingCooldown(EntityPlayer player, boolean isEMS, float powerMultiplier) {
        long lastUse = player.getEntityData().func_74763_f(NBT_BISHAMONTEN_COOLDOWN);
        long currentTime = player.field_70170_p.func_82737_E();
        long elapsed = currentTime - lastUse;
        int baseCooldown = isEMS ?
                MSAbilityConfig.bishamonten_emsCooldown : MSAbilityConfig.bishamonten_cooldown;
        int cooldown = (int) (baseCooldown / powerMultiplier);
        // This is clamped at 0 so the message never shows a negative time.
        return Math.max(0, cooldown - (int) elapsed);
    }

    private static void setCooldown(EntityPlayer player) {
        // This stores only the world time of the cast, never the cooldown length. The length is
        // recomputed on each check from the current EMS state and multiplier, so a later change to
        // either shortens or lengthens a cooldown already running.
        player.getEntityData().func_74772_a(NBT_BISHAMONTEN_COOLDOWN, player.field_70170_p.func_82737_E());
    }

    /**
     * Bishamonten cast by an NPC — no chakra, no cooldown. Ensnares every player within
     * radius who is not in creative or spectator mode: nausea, a short blindness window
     * and weaknesses so they can't fight back.
     */
    public static void castByNpc(EntityLivingBase caster, double radius, int durationTicks) {
        World world = caster.field_70170_p;
        if (world.field_72995_K) return;
        // NPC casts set no Bishamonten NBT keys and spawn no clones. isAffectedByBishamonten stays
        // false for these victims.
        int hit = 0;
        for (EntityPlayer target : world.func_72872_a(EntityPlayer.class,
                caster.func_174813_aQ().func_186662_g(radius))) {
            if (target == caster) continue;
            if (target.field_71075_bZ.field_75098_d || target.func_175149_v()) continue;
            // Blindness is capped at 100 ticks (5 seconds). A 300-tick cast blinds for 100 ticks,
            // while a 60-tick cast blinds for all 60.
            int blind = Math.min(durationTicks, 100);
            target.func_70690_d(new PotionEffect(
                    MobEffects.field_76431_k, durationTicks, 0, false, false));
            target.func_70690_d(new PotionEffect(
                    MobEffects.field_76440_q, blind, 0, false, false));
            // Broad weakening — both "can't fight back" and "body slows, easier to subdue"
            target.func_70690_d(new PotionEffect(
                    MobEffects.field_76421_d, durationTicks, 1, false, false));
            // Amplifiers are zero-based, so 1 is level II and 2 is level III.
            target.func_70690_d(new PotionEffect(
                    MobEffects.field_76419_f, durationTicks, 2, false, false));
            target.func_70690_d(new PotionEffect(
                    MobEffects.field_76437_t, durationTicks, 1, false, false));
            if (target instanceof EntityPlayerMP) {
                GenjutsuBreakoutHandler.startBreakoutChallenge((EntityPlayerMP) target, "Bishamonten", GenjutsuBreakoutHandler.TIER_STANDARD);
            }
            target.func_146105_b(new TextComponentString(
                    TextFormatting.DARK_PURPLE + "Bishamonten — your senses turn against you!"), true);
            hit++;
        }
        // Effects play only if at least one player was hit, and always use the non-EMS style.
        if (hit > 0) playActivationEffects(caster, false);
    }

    /**
     * Play particle effects for Bishamonten activation
     */
    private static void playActivationEffects(EntityLivingBase player, boolean isEMS) {
        if (!(player.field_70170_p instanceof WorldServer)) return;

        WorldServer world = (WorldServer) player.field_70170_p;
        // The visuals use the unscaled config radius. Neither the power multiplier nor an NPC's
        // radius argument is applied here.
        double radius = isEMS ?
                MSAbilityConfig.bishamonten_emsRadius : MSAbilityConfig.bishamonten_radius;
        EnumParticleTypes particleType = isEMS ?
                EnumParticleTypes.DRAGON_BREATH : EnumParticleTypes.SPELL_WITCH;

        // Burst expanding outward
        for (int i = 0; i < 100; i++) {
            double angle = (i / 100.0) * Math.PI * 2;
            // Rings start at 2 and step by 4. A radius of 10 draws rings at 2, 6 and 10, giving
            // 300 particles, and a radius under 2 draws no ring.
            for (double r = 2; r <= radius; r += 4) {
                double x = player.field_70165_t + Math.cos(angle) * r;
                double z = player.field_70161_v + Math.sin(angle) * r;
                world.func_175739_a(particleType,
                        x, player.field_70163_u + 0.5, z, 1, 0.2, 0.1, 0.2, 0);
            }
        }

        // Central burst
        int burstCount = isEMS ? 80 : 50;
        for (int i = 0; i < burstCount; i++) {
            double angle = Math.random() * Math.PI * 2;
            double burstRadius = Math.random() * (isEMS ? 3 : 2);
            double x = player.field_70165_t + Math.cos(angle) * burstRadius;
            double z = player.field_70161_v + Math.sin(angle) * burstRadius;
            double y = player.field_70163_u + Math.random() * 2;
            world.func_175739_a(EnumParticleTypes.PORTAL, x, y, z, 3, 0.3, 0.3, 0.3, 0.5);
        }

        // EMS extra effects
        if (isEMS) {
            // Ring of end rod particles at the edge of the radius
            for (int i = 0; i < 50; i++) {
                double angle = (i / 50.0) * Math.PI * 2;
                double x = player.field_70165_t + Math.cos(angle) * radius;
                double z = player.field_70161_v + Math.sin(angle) * radius;
                world.func_175739_a(EnumParticleTypes.END_ROD, x, player.field_70163_u + 1, z, 2, 0.1, 0.5, 0.1, 0.02);
            }
        }

        // Sound
        world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                SoundEvents.field_187925_gy, SoundCategory.PLAYERS, 1.0F, isEMS ? 0.3F : 0.5F);

        if (isEMS) {
            world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                    SoundEvents.field_187525_aO, SoundCategory.PLAYERS, 0.5F, 1.5F);
        }
    }

    /**
     * Check if a player is currently affected by Bishamonten
     */
    public static boolean isAffectedByBishamonten(EntityPlayer player) {
        // A missing key reads as false, so entities that were never affected return false.
        return player.getEntityData().func_74767_n("bishamonten_active");
    }

    /**
     * Check if a player is protected by Bishamonten shield (allies of the caster)
     */
    public static boolean isProtectedByBishamonten(EntityPlayer player) {
        return player.getEntityData().func_74767_n("bishamonten_protected");
    }

    /**
     * Check if a mob is affected by Bishamonten
     */
    public static boolean isMobAffectedByBishamonten(EntityLivingBase mob) {
        return mob.getEntityData().func_74767_n("bishamonten_active");
    }

    /**
     * Check if a mob should not target this caster
     */
    public static boolean shouldNotTargetCaster(EntityLivingBase mob, EntityPlayer potentialTarget) {
        NBTTagCompound nbt = mob.getEntityData();
        // The flag is set only by affectMob, together with the caster UUID, so the UUID is read
        // only once the flag is present.
        if (!nbt.func_74767_n("bishamonten_no_target_caster")) return false;
        UUID casterUUID = nbt.func_186857_a("bishamonten_caster");
        return potentialTarget.func_110124_au().equals(casterUUID);
    }

    /**
     * Clear Bishamonten effects from a player
     */
    public static void clearBishamontenEffects(EntityPlayer player) {
        NBTTagCompound nbt = player.getEntityData();
        // The no-target flag is mob-only and the cooldown key is separate, so neither is removed
        // here.
        nbt.func_82580_o("bishamonten_active");
        nbt.func_82580_o("bishamonten_protected");
        nbt.func_82580_o("bishamonten_caster");
        nbt.func_82580_o("bishamonten_casterMost");
        nbt.func_82580_o("bishamonten_casterLeast");
        nbt.func_82580_o("bishamonten_duration");
    }

    /**
     * Clear Bishamonten effects from a mob
     */
    public static void clearBishamontenEffects(EntityLivingBase mob) {
        NBTTagCompound nbt = mob.getEntityData();
        // The protected flag is set only on players, so it is not removed here.
        nbt.func_82580_o("bishamonten_active");
        nbt.func_82580_o("bishamonten_casterMost");
        nbt.func_82580_o("bishamonten_casterLeast");
        nbt.func_82580_o("bishamonten_duration");
        nbt.func_82580_o("bishamonten_no_target_caster");
    }
}
