/*
 * Summons Limbo clone entities for a player wearing a qualifying Sharingan helmet, and tracks them
 * through entity IDs stored in the player's entity NBT data. executeLimboClone packs the player
 * and world into a dependency map for executeProcedure. That method runs only on the server and
 * passes the helmet gates, chakra check and existing-clone check in turn, then consumes chakra,
 * applies eye strain, and spawns either one regular clone or two enhanced clones. The two ID keys
 * are the shared state: the spawn methods write them, hasActiveLimboClone and forceCleanup remove
 * stale or finished entries, and the getter methods only read them.
 */
package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.config.MSAbilityConfig;
import com.velralio.shinobiaddon.entity.dojutsu.CustomMadaraLimboClone;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EMSAbilityRegistry;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EyeStrainHandler;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.entity.Entity;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.narutomod.Chakra;

/**
 * Madara's Limbo Clone Ability
 *
 * EMS Enhancements:
 * - Summons two Limbo Clones instead of one at full power
 * - Clones get the configured EMS health and damage multipliers
 */
public class LimboCloneAbility {

    /**
     * Holds the entity ID of the first or only clone; both spawn paths write this key.
     */
    private static final String CLONE_ID_KEY = "madara_limbo_clone_id";
    /**
     * Written only by the two-clone EMS path, so after a later regular summon this key may still
     * point at an old entity until a check prunes it.
     */
    private static final String CLONE_ID_2_KEY = "madara_limbo_clone_id_2";

    /**
     * A missing key reads back as 0, and an explicit 0 is treated the same way, so both give 1.0;
     * a stored 0.5 returns 0.5 unchanged.
     */
    private static float getPowerMultiplier(EntityPlayer player) {
        float power = player.getEntityData().func_74760_g("sharingan_power_multiplier");
        return power == 0.0F ? 1.0F : power;  // Default to 1.0 if not set
    }

    /**
     * Convenience entry that wraps the player and its world into the map form executeProcedure
     * expects, returning early if either is null.
     */
    public static void executeLimboClone(EntityPlayer player) {
        if (player == null || player.field_70170_p == null) return;

        Map<String, Object> dependencies = new HashMap<>();
        dependencies.put("entity", player);
        dependencies.put("world", player.field_70170_p);

        executeProcedure(dependencies);
    }

    /**
     * Map-based entry: missing entries or a non-player entity end the call silently, with no
     * message to the player.
     */
    public static void executeProcedure(Map<String, Object> dependencies) {
        if (dependencies.get("entity") == null) return;
        if (dependencies.get("world") == null) return;

        Entity entity = (Entity) dependencies.get("entity");
        World world = (World) dependencies.get("world");

        if (!(entity instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) entity;

        // Only the server world proceeds, so clones are spawned and IDs recorded once, not again
        // on the client.
        if (world.field_72995_K) return;

        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        // canUseLimboClone sends its own failure message, so this return adds none.
        if (!canUseLimboClone(player, helmet)) return;

        boolean isEMS = ItemDynamicSharingan.hasEternalMangekyo(helmet);
        
        // The whole-number cast in the message truncates, so a cost of 150.7 is shown as 150.
        double chakraCost = isEMS ? MSAbilityConfig.limbo_emsChakraCost : MSAbilityConfig.limbo_chakraCost;
        // The amount is checked before consuming so the message can report the cost; consume below
        // can still fail on its own.
        if (!hasEnoughChakra(player, chakraCost)) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + "Not enough chakra for Limbo Clone! Need: " + (int)chakraCost), true);
            return;
        }

        // Besides answering, this call removes stored IDs that no longer point at a live clone of
        // this player.
        if (hasActiveLimboClone(player)) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.YELLOW + "Limbo Clone already active!"), true);
            return;
        }

        // If consumption fails, no strain is applied and nothing spawns.
        if (!Chakra.pathway(player).consume(chakraCost)) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + "Failed to consume chakra!"), true);
            return;
        }

        // Strain and chakra are both spent before the try block, so an exception during spawning
        // does not restore either.
        EyeStrainHandler.applyStrain(player, helmet, MSAbilityConfig.limbo_eyeStrain, "Limbo Clone");

        try {
            // Get power multiplier from player data
            float powerMultiplier = getPowerMultiplier(player);

            // Play sound
            SoundEvent sound = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:rinbo_hengoku"));
            // The registry lookup yields null for an unregistered sound; the summon then continues
            // without it.
            if (sound != null) {
                world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                    sound, SoundCategory.PLAYERS, 1.0F, 1.0F);
            }

            // This count only picks the branch and fills the message; the EMS spawn method always
            // creates exactly two clones.
            int cloneCount = isEMS ? MSAbilityConfig.limbo_emsCloneCount : MSAbilityConfig.limbo_cloneCount;

            // Below full power, EMS falls back to the regular clone count
            if (isEMS && powerMultiplier < 1.0F) {
                cloneCount = MSAbilityConfig.limbo_cloneCount;
            }

            // Example: EMS with multiplier 1.2 and an EMS count of 2 spawns two enhanced clones.
            // EMS at 0.8 has its count reset and takes the single-clone branch scaled to 0.8.
            // Non-EMS at 1.5 also takes that branch, but unscaled.
            if (isEMS && powerMultiplier >= 1.0F && cloneCount >= 2) {
                spawnEMSLimboClones(player, world, powerMultiplier);
                player.func_146105_b(new TextComponentString(
                    TextFormatting.LIGHT_PURPLE.toString() + cloneCount + " shadows emerge from the eternal Limbo..."), true);
            } else {
                spawnRegularLimboClone(player, world, powerMultiplier);
                // EMS below full power gets its own wording for the single clone.
                if (isEMS && powerMultiplier < 1.0F) {
                    player.func_146105_b(new TextComponentString(
                        TextFormatting.DARK_PURPLE + "A single shadow emerges from the Limbo..."), true);
                } else {
                    player.func_146105_b(new TextComponentString(
                        TextFormatting.DARK_PURPLE + "A shadow emerges from Limbo..."), true);
                }
            }

        } catch (Exception e) {
            // Catches failures in the sound lookup and spawning; chakra and strain spent earlier
            // stay spent.
            e.printStackTrace();
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + "Error executing Limbo Clone!"), true);
        }
    }

    /**
     * Places one clone on the player's position and yaw with pitch 0, and records only the first
     * ID key.
     */
    private static void spawnRegularLimboClone(EntityPlayer player, World world, float powerMultiplier) {
        CustomMadaraLimboClone.EntityCustom limboClone = new CustomMadaraLimboClone.EntityCustom(player);

        limboClone.func_70012_b(
                player.field_70165_t,
                player.field_70163_u,
                player.field_70161_v,
                player.field_70177_z,
                0.0F
        );

        // Apply power multiplier to health/damage if needed
        if (powerMultiplier < 1.0F) {
            // Stats are scaled only when the multiplier is below 1, so multipliers above 1 do not
            // boost a regular clone. Example: base health 100 at 0.5 becomes max 50, and current
            // health is then set to that new max so the clone starts full.
            try {
                double baseHealth = limboClone.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111125_b();
                limboClone.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(baseHealth * powerMultiplier);
                limboClone.func_70606_j(limboClone.func_110138_aP());

                // The damage attribute may be absent on this entity, so it is scaled only when
                // present.
                if (limboClone.func_110148_a(SharedMonsterAttributes.field_111264_e) != null) {
                    double baseDamage = limboClone.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111125_b();
                    limboClone.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111128_a(baseDamage * powerMultiplier);
                }
            } catch (Exception e) {
                // On failure the clone still spawns with whatever stats it had at that point.
                System.err.println("[LimboClone] Failed to scale clone stats: " + e.getMessage());
            }
        }

        // The ID is stored after spawning; it is what the lookup methods later resolve through the
        // world.
        world.func_72838_d(limboClone);

        player.getEntityData().func_74768_a(CLONE_ID_KEY, limboClone.func_145782_y());
    }

    /**
     * Places two enhanced clones 1.5 blocks from the player at yaw minus and plus 30 degrees.
     * Example at yaw 0: the first lands at x−0.75, z−1.30 and the second at x+0.75, z−1.30,
     * mirrored across the heading.
     */
    private static void spawnEMSLimboClones(EntityPlayer player, World world, float powerMultiplier) {
        // First clone
        CustomMadaraLimboClone.EntityCustom clone1 = createEnhancedClone(player, powerMultiplier);
        double angle1 = Math.toRadians(player.field_70177_z - 30.0F);
        clone1.func_70012_b(
                player.field_70165_t + Math.sin(angle1) * 1.5,
                player.field_70163_u,
                player.field_70161_v - Math.cos(angle1) * 1.5,
                player.field_70177_z,
                0.0F
        );
        world.func_72838_d(clone1);

        // Second clone
        CustomMadaraLimboClone.EntityCustom clone2 = createEnhancedClone(player, powerMultiplier);
        double angle2 = Math.toRadians(player.field_70177_z + 30.0F);
        clone2.func_70012_b(
                player.field_70165_t + Math.sin(angle2) * 1.5,
                player.field_70163_u,
                player.field_70161_v - Math.cos(angle2) * 1.5,
                player.field_70177_z,
                0.0F
        );
        world.func_72838_d(clone2);

        // Store both clone IDs
        player.getEntityData().func_74768_a(CLONE_ID_KEY, clone1.func_145782_y());
        player.getEntityData().func_74768_a(CLONE_ID_2_KEY, clone2.func_145782_y());
        
        // The enhanced tag is set after spawning and only when the entity data is present.
        if (clone1.getEntityData() != null) {
            clone1.getEntityData().func_74757_a("ems_enhanced", true);
        }
        if (clone2.getEntityData() != null) {
            clone2.getEntityData().func_74757_a("ems_enhanced", true);
        }
    }

    /**
     * Builds an unspawned clone with health and damage scaled by the EMS config multiplier times
     * the power multiplier. Example: a health multiplier of 1.5 at power 1.2 gives 1.8, so base
     * health 100 becomes 180, and current health is refilled to that max.
     */
    private static CustomMadaraLimboClone.EntityCustom createEnhancedClone(EntityPlayer player, float powerMultiplier) {
        CustomMadaraLimboClone.EntityCustom clone = new CustomMadaraLimboClone.EntityCustom(player);

        try {
            // Apply EMS bonuses from MSAbilityConfig scaled by the power multiplier
            float finalHealthMultiplier = MSAbilityConfig.limbo_emsHealthMultiplier * powerMultiplier;
            float finalDamageMultiplier = MSAbilityConfig.limbo_emsDamageMultiplier * powerMultiplier;
            
            double baseHealth = clone.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111125_b();
            clone.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(baseHealth * finalHealthMultiplier);
            clone.func_70606_j(clone.func_110138_aP());

            if (clone.func_110148_a(SharedMonsterAttributes.field_111264_e) != null) {
                double baseDamage = clone.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111125_b();
                clone.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111128_a(baseDamage * finalDamageMultiplier);
            }
        } catch (Exception e) {
            // On failure the clone is returned with whatever stats it had at that point and is
            // still spawned by the caller.
            System.err.println("[LimboClone] Failed to apply EMS bonuses: " + e.getMessage());
        }

        return clone;
    }

    /**
     * Runs the gates in a fixed order: helmet item, blindness, Mangekyo level, active state, then
     * ability access. The first failure sends its own message and returns false.
     */
    private static boolean canUseLimboClone(EntityPlayer player, ItemStack helmet) {
        if (helmet.func_77973_b() != ItemDynamicSharingan.helmet) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + "You need Mangekyo Sharingan to use Limbo Clone!"), true);
            return false;
        }

        // Check if blinded
        if (EyeStrainHandler.isBlinded(helmet)) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.DARK_GRAY + "Your blinded Sharingan cannot use Limbo Clone..."), true);
            return false;
        }

        if (!ItemDynamicSharingan.isMangekyoLevel(helmet)) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + "You must activate your Mangekyo Sharingan first!"), true);
            return false;
        }

        if (!ItemDynamicSharingan.isActive(helmet)) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + "You must activate your Sharingan first!"), true);
            return false;
        }

        // Without registry access, the helmet's donor pattern tag must equal madara, ignoring
        // case; a helmet with no tag compound gives null, which never matches, so access is
        // denied.
        if (!EMSAbilityRegistry.hasAbilityAccess(helmet, "limbo")) {
            String donorPattern = helmet.func_77942_o() ?
                    helmet.func_77978_p().func_74779_i("ems_donor_pattern") : null;
            if (!"madara".equalsIgnoreCase(donorPattern)) {
                player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "You don't have access to Limbo Clone!"), true);
                return false;
            }
        }
        return true;
    }

    /**
     * Checks the first key before the second and returns true on the first owned live clone
     * without inspecting the other key. Any key whose entity is gone, dead, of another type or
     * owned by someone else is removed.
     */
    public static boolean hasActiveLimboClone(EntityPlayer player) {
        NBTTagCompound data = player.getEntityData();
        if (data.func_74764_b(CLONE_ID_KEY)) {
            int cloneId = data.func_74762_e(CLONE_ID_KEY);
            Entity clone = player.field_70170_p.func_73045_a(cloneId);
            if (isOwnedClone(player, clone)) {
                return true;
            } else {
                data.func_82580_o(CLONE_ID_KEY);
            }
        }
        // Check second clone for EMS
        if (data.func_74764_b(CLONE_ID_2_KEY)) {
            int cloneId2 = data.func_74762_e(CLONE_ID_2_KEY);
            Entity clone2 = player.field_70170_p.func_73045_a(cloneId2);
            if (isOwnedClone(player, clone2)) {
                return true;
            } else {
                data.func_82580_o(CLONE_ID_2_KEY);
            }
        }
        return false;
    }

    /**
     * Counts zero to two live clones of the Limbo type; unlike hasActiveLimboClone it neither
     * checks the summoner nor removes stale keys.
     */
    public static int getActiveLimboCloneCount(EntityPlayer player) {
        int count = 0;
        NBTTagCompound data = player.getEntityData();

        if (data.func_74764_b(CLONE_ID_KEY)) {
            int cloneId = data.func_74762_e(CLONE_ID_KEY);
            Entity clone = player.field_70170_p.func_73045_a(cloneId);
            if (clone instanceof CustomMadaraLimboClone.EntityCustom && clone.func_70089_S()) {
                count++;
            }
        }

        if (data.func_74764_b(CLONE_ID_2_KEY)) {
            int cloneId2 = data.func_74762_e(CLONE_ID_2_KEY);
            Entity clone2 = player.field_70170_p.func_73045_a(cloneId2);
            if (clone2 instanceof CustomMadaraLimboClone.EntityCustom && clone2.func_70089_S()) {
                count++;
            }
        }

        return count;
    }

    /**
     * Removes up to two owned clones and always deletes both stored keys that exist, leaving no
     * tracked clone afterward.
     */
    public static void forceCleanup(EntityPlayer player) {
        NBTTagCompound data = player.getEntityData();

        if (data.func_74764_b(CLONE_ID_KEY)) {
            int cloneId = data.func_74762_e(CLONE_ID_KEY);
            Entity clone = player.field_70170_p.func_73045_a(cloneId);

            // Entity IDs can be reused after a clone dies, so only a live Limbo clone of this
            // player is killed. The key is removed either way.
            if (isOwnedClone(player, clone)) {
                clone.func_70106_y();
            }

            data.func_82580_o(CLONE_ID_KEY);
        }

        if (data.func_74764_b(CLONE_ID_2_KEY)) {
            int cloneId2 = data.func_74762_e(CLONE_ID_2_KEY);
            Entity clone2 = player.field_70170_p.func_73045_a(cloneId2);

            if (isOwnedClone(player, clone2)) {
                clone2.func_70106_y();
            }

            data.func_82580_o(CLONE_ID_2_KEY);
        }
    }

    /**
     * Slot 0 comes from the first key and slot 1 from the second; a slot stays null when its key
     * is missing or its entity is not a live Limbo clone. The summoner is not checked here.
     */
    public static Entity[] getActiveLimboClones(EntityPlayer player) {
        Entity[] clones = new Entity[2];
        NBTTagCompound data = player.getEntityData();

        if (data.func_74764_b(CLONE_ID_KEY)) {
            int cloneId = data.func_74762_e(CLONE_ID_KEY);
            Entity clone = player.field_70170_p.func_73045_a(cloneId);
            if (clone instanceof CustomMadaraLimboClone.EntityCustom && clone.func_70089_S()) {
                clones[0] = clone;
            }
        }

        if (data.func_74764_b(CLONE_ID_2_KEY)) {
            int cloneId2 = data.func_74762_e(CLONE_ID_2_KEY);
            Entity clone2 = player.field_70170_p.func_73045_a(cloneId2);
            if (clone2 instanceof CustomMadaraLimboClone.EntityCustom && clone2.func_70089_S()) {
                clones[1] = clone2;
            }
        }

        return clones;
    }

    /**
     * Prefers the first slot, so in the two-clone case the first-spawned clone is returned while
     * it lives; null when neither slot is filled.
     */
    public static Entity getActiveLimboClone(EntityPlayer player) {
        Entity[] clones = getActiveLimboClones(player);
        return clones[0] != null ? clones[0] : clones[1];
    }

    /**
     * Ownership is an identity comparison between the clone's summoner and this exact player
     * object, on top of type and liveness checks.
     */
    private static boolean isOwnedClone(EntityPlayer player, Entity clone) {
        return clone instanceof CustomMadaraLimboClone.EntityCustom && clone.func_70089_S()
                && ((CustomMadaraLimboClone.EntityCustom) clone).getSummoner() == player;
    }

    /**
     * The comparison is inclusive, so an amount of 100 against a cost of 100 passes.
     */
    private static boolean hasEnoughChakra(EntityPlayer player, double cost) {
        return Chakra.pathway(player).getAmount() >= cost;
    }
}
