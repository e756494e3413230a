/*
 * Lets a player wearing a qualifying dojutsu helmet relocate entities. It can send a marked
 * entity, or the caster, to a looked-at block, or make a looked-at entity trade places with the
 * marked entity or the caster. executeProcedure runs its gates in a fixed order (helmet, Mangekyo
 * unless custom lineage, blindness, cooldown, chakra, eye strain) and then calls
 * executeAmenotejikara, charging chakra and setting the cooldown only when that returns true.
 * markTarget stores an entity ID on the helmet's NBT, which getMarkedTarget resolves and each
 * activation clears. The cooldown is kept as an absolute end tick in the player's NBT.
 */
package com.velralio.shinobiaddon.jutsu.msabilities;

import com.velralio.shinobiaddon.config.MSAbilityConfig;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EyeStrainHandler;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import java.util.Map;

import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.narutomod.Chakra;
import net.narutomod.procedure.ProcedureOnLivingUpdate;
import net.narutomod.procedure.ProcedureUtils;

/**
 * Implementation of Amenotejikara, a Mangekyo ability that allows
 * instantaneous location swapping.
 */
public class AmenotejikaraAbility {

    /**
     * Stores the world tick at which the cooldown ends, not when it began.
     */
    private static final String COOLDOWN_KEY = "amenotejikara_cooldown";
    /**
     * Stores the marked entity's numeric ID on the helmet stack, not on the player.
     */
    private static final String TARGET_KEY = "amenotejikara_target";

    /*** Main procedure execution for Amenotejikara ability.
     */
      public static void executeProcedure(Map<String, Object> dependencies) {
        // Validate required dependencies
        if (dependencies.get("entity") == null) {
            // The procedure expects the entity under the "entity" key of the map and logs when it
            // is absent.
            System.err.println("[Amenotejikara] Missing entity dependency");
            return;
        }

        Entity entity = (Entity) dependencies.get("entity");
        if (!(entity instanceof EntityPlayer))
            return;

        EntityPlayer player = (EntityPlayer) entity;
        World world = player.field_70170_p;
        if (world.field_72995_K)
            return;

        // Check for Sharingan helmet
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        // A helmet counts as custom lineage when it has a tag with a non-empty "custom_lineage"
        // string; such helmets skip the item-type and Mangekyo checks and are never treated as
        // Eternal Mangekyo.
        boolean isCustomLineage = !helmet.func_190926_b() && helmet.func_77942_o() && 
            !helmet.func_77978_p().func_74779_i("custom_lineage").isEmpty();
        if (!isCustomLineage && (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicSharingan.helmet))
            return;

        // Require Mangekyo Sharingan
        if (!isCustomLineage && !ItemDynamicSharingan.isMangekyoLevel(helmet)) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "Amenotejikara requires Mangekyo Sharingan!"),
                    true);
            return;
        }

        // Check if eyes are blinded
        if (EyeStrainHandler.isBlinded(helmet)) {
            // Blindness is checked for every helmet, custom lineage included.
            player.func_146105_b(new TextComponentString(TextFormatting.DARK_RED + "Your blinded eyes cannot use Amenotejikara..."),
                    true);
            return;
        }

        // Eternal Mangekyo uses its own cooldown
        boolean isEMS = !isCustomLineage && ItemDynamicSharingan.hasEternalMangekyo(helmet);

        // Check cooldown
        if (isOnCooldown(player)) {
            int remaining = getRemainingCooldown(player);
            player.func_146105_b(
                    new TextComponentString(TextFormatting.YELLOW + "Amenotejikara cooldown: " + remaining + "s"),
                    true);
            return;
        }

        // Check chakra cost
        double chakraCost = MSAbilityConfig.amenotejikara_chakraCost;
        // Chakra is only compared here; it is consumed later, and only if the swap succeeds.
        if (Chakra.pathway(player).getAmount() < chakraCost) {
            player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "Not enough chakra for Amenotejikara! (Need " + (int) chakraCost + ")"),
                    true);
            return;
        }

        // Apply eye strain BEFORE activation
        int eyeStrain = MSAbilityConfig.amenotejikara_eyeStrain;
        // Strain is applied before the swap and stays applied even when the swap then finds no
        // target.
        if (!EyeStrainHandler.applyStrain(player, helmet, eyeStrain, "Amenotejikara")) {
            player.func_146105_b(new TextComponentString(TextFormatting.DARK_RED + "Your eyes cannot handle the strain!"),
                    true);
            return;
        }

        // Execute the location swap
        boolean success = executeAmenotejikara(player, helmet, world);

        // Chakra and cooldown are charged only on success, so a miss costs only the eye strain.
        if (success) {
            // Consume chakra
            Chakra.pathway(player).consume(chakraCost);

            // Set cooldown (EMS has a separate cooldown)
            int cooldown = isEMS ? MSAbilityConfig.amenotejikara_emsCooldown
                    : MSAbilityConfig.amenotejikara_cooldown;
            // The cooldown length comes from amenotejikara_emsCooldown for Eternal Mangekyo and
            // from amenotejikara_cooldown otherwise.
            setCooldown(player, cooldown);
        }
    }

    /**
     * Returns false only when the ray trace hits neither a block nor an entity; both hit cases
     * return true.
     */
    private static boolean executeAmenotejikara(EntityPlayer player, ItemStack helmet, World world) {
        double maxRange = MSAbilityConfig.amenotejikara_maxRange;

        // Raytrace to find target
        RayTraceResult rtr = ProcedureUtils.objectEntityLookingAt(player, maxRange);

        // On a block hit, the destination is one of two positions next to the hit block: the first
        // when both world checks on it and the position above it pass, otherwise the one offset by
        // the hit face (field_178784_b).
        if (rtr.field_72313_a == RayTraceResult.Type.BLOCK) {
            // SCENARIO A: Teleport to ground location

            BlockPos pos = (world.func_175623_d(rtr.func_178782_a().func_177984_a()) && world.func_175623_d(rtr.func_178782_a().func_177981_b(2)))
                    ? rtr.func_178782_a().func_177984_a()
                    : rtr.func_178782_a().func_177972_a(rtr.field_178784_b);

            // Get target (marked or self)
            Entity target = getMarkedTarget(helmet, world);
            // With no marked entity, or one that cannot be found, the caster is the one sent to
            // the block.
            if (target == null) {
                target = player;
            }

            // Briefly make the target untargetable
            ProcedureOnLivingUpdate.setUntargetable(target, 10);

            // Play sound at origin and destination
            playSwapSound(world, pos.func_177958_n() + 0.5, pos.func_177956_o(), pos.func_177952_p() + 0.5);
            // This sound plays at the target's current position before it moves, so one sound
            // marks the departure and the other the arrival.
            playSwapSound(world, target.field_70165_t, target.field_70163_u, target.field_70161_v);

            // Teleport
            target.func_70634_a(pos.func_177958_n() + 0.5, pos.func_177956_o(), pos.func_177952_p() + 0.5);

            // Clear
            clearMarkedTarget(helmet);

            // The message names the moved entity only when it is not the caster.
            if (target == player) {
                player.func_146105_b(new TextComponentString(TextFormatting.DARK_PURPLE + "Amenotejikara!"),
                        true);
            } else {
                player.func_146105_b(new TextComponentString(
                        TextFormatting.DARK_PURPLE + "Amenotejikara! "
                                + TextFormatting.GRAY + "(" + target.func_70005_c_() + " teleported)"),
                        true);
            }

        } else if (rtr.field_72308_g != null) {
            // SCENARIO B: Swap with Mob

            Entity targetEntity = rtr.field_72308_g;

            // Get source entity (marked or self)
            Entity markedTarget = getMarkedTarget(helmet, world);
            // Falling back to the caster when the mark is the looked-at entity keeps an entity
            // from swapping with itself.
            if (markedTarget == null || markedTarget.equals(targetEntity)) {
                markedTarget = player;
            }

            // Cache positions
            double targetX = markedTarget.field_70165_t;
            // Both positions are cached before either teleport, because the second move needs the
            // first entity's old position.
            double targetY = markedTarget.field_70163_u;
            double targetZ = markedTarget.field_70161_v;

            double entityX = targetEntity.field_70165_t;
            double entityY = targetEntity.field_70163_u;
            double entityZ = targetEntity.field_70161_v;

            // Briefly make both entities untargetable
            ProcedureOnLivingUpdate.setUntargetable(markedTarget, 10);
            // Both sides of the swap receive the same untargetable duration of 10.
            ProcedureOnLivingUpdate.setUntargetable(targetEntity, 10);

            // Play sound at origin and destination
            playSwapSound(world, targetX, targetY, targetZ);
            playSwapSound(world, entityX, entityY, entityZ);

            // Teleport
            markedTarget.func_70634_a(entityX, entityY, entityZ);
            // This uses the cached position of markedTarget, which has already been moved by the
            // line above.
            targetEntity.func_70634_a(targetX, targetY, targetZ);

            // Clear
            clearMarkedTarget(helmet);

            if (markedTarget == player) {
                player.func_146105_b(new TextComponentString(
                        TextFormatting.DARK_PURPLE + "Amenotejikara! "
                                + TextFormatting.GRAY + "(Swapped with " + targetEntity.func_70005_c_() + ")"),
                        true);
            } else {
                player.func_146105_b(new TextComponentString(
                        TextFormatting.DARK_PURPLE + "Amenotejikara! "
                                + TextFormatting.GRAY + "(Swapped " + markedTarget.func_70005_c_() + " with "
                                + targetEntity.func_70005_c_() + ")"),
                        true);
            }

        } else {
            // No valid target
            player.func_146105_b(new TextComponentString(
                    TextFormatting.YELLOW + "No valid target for Amenotejikara"),
                    true);
            // A miss also clears the mark, so a target has to be marked again after a failed
            // activation.
            clearMarkedTarget(helmet);
            return false;
        }

        return true;
    }

    /**
     * Looking at another entity marks it; looking at a block, nothing, or the player's own hit
     * clears any existing mark.
     */
    public static void markTarget(EntityPlayer player, ItemStack helmet) {
        if (player.field_70170_p.field_72995_K)
            return;

        double maxRange = MSAbilityConfig.amenotejikara_maxRange;

        RayTraceResult rtr = ProcedureUtils.objectEntityLookingAt(player, maxRange);

        if (rtr.field_72308_g != null && rtr.field_72308_g != player) {
            // Mark entity target
            if (!helmet.func_77942_o()) {
                // An empty tag is attached first so the ID can be written to a stack that had
                // none.
                helmet.func_77982_d(new NBTTagCompound());
            }
            helmet.func_77978_p().func_74768_a(TARGET_KEY, rtr.field_72308_g.func_145782_y());
            player.func_146105_b(new TextComponentString(TextFormatting.LIGHT_PURPLE + "Target marked: " +
                    TextFormatting.WHITE + rtr.field_72308_g.func_70005_c_()),
                    true);
        } else {
            // Clear target
            clearMarkedTarget(helmet);
            player.func_146105_b(new TextComponentString(TextFormatting.GRAY + "Target cleared"), true);
        }
    }

    private static Entity getMarkedTarget(ItemStack helmet, World world) {
        if (!helmet.func_77942_o() || !helmet.func_77978_p().func_74764_b(TARGET_KEY)) {
            return null;
        }

        int entityId = helmet.func_77978_p().func_74762_e(TARGET_KEY);
        // The stored ID is looked up in the given world; when the lookup yields null, both callers
        // fall back to the player.
        return world.func_73045_a(entityId);
    }

    private static void clearMarkedTarget(ItemStack helmet) {
        if (helmet.func_77942_o()) {
            helmet.func_77978_p().func_82580_o(TARGET_KEY);
        }
    }

    private static void playSwapSound(World world, double x, double y, double z) {
        // The sound is looked up by its registry name on each call, and nothing plays if it is not
        // registered.
        SoundEvent sound = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:swoosh"));
        if (sound != null) {
            // Volume is fixed at 0.8 and the pitch varies from 0.8 up to 1.2.
            world.func_184148_a(null, x, y, z, sound,
                    SoundCategory.PLAYERS, 0.8F, world.field_73012_v.nextFloat() * 0.4F + 0.8F);
        }
    }

    public static boolean isOnCooldown(EntityPlayer player) {
        if (!player.getEntityData().func_74764_b(COOLDOWN_KEY))
            return false;
        long cooldownEnd = player.getEntityData().func_74763_f(COOLDOWN_KEY);
        // The cooldown is active while the world time is below the stored end tick; with no key
        // there is no cooldown.
        return player.field_70170_p.func_82737_E() < cooldownEnd;
    }

    public static int getRemainingCooldown(EntityPlayer player) {
        if (!player.getEntityData().func_74764_b(COOLDOWN_KEY))
            return 0;
        long cooldownEnd = player.getEntityData().func_74763_f(COOLDOWN_KEY);
        long remaining = cooldownEnd - player.field_70170_p.func_82737_E();
        // Example: with the end at tick 1300 and the current tick 1000, 300 ticks remain, reported
        // as 300 / 20 = 15 seconds; a past end reports 0.
        return remaining > 0 ? (int) (remaining / 20) : 0;
    }

    private static void setCooldown(EntityPlayer player, int ticks) {
        // Example: at world tick 1000 with a 600-tick cooldown, the stored end is 1600.
        long cooldownEnd = player.field_70170_p.func_82737_E() + ticks;
        player.getEntityData().func_74772_a(COOLDOWN_KEY, cooldownEnd);
    }

    public static void clearCooldown(EntityPlayer player) {
        // Removing the key makes isOnCooldown return false and getRemainingCooldown return 0
        // straight away.
        player.getEntityData().func_82580_o(COOLDOWN_KEY);
    }

    public static boolean canUse(EntityPlayer player) {
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        // This check requires the Sharingan helmet item and a form of 2 or 3, and has no
        // custom-lineage path the way executeProcedure does.
        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicSharingan.helmet)
            return false;

        int form = ItemDynamicSharingan.getSharinganForm(helmet);
        if (form != 2 && form != 3)
            return false;

        if (EyeStrainHandler.isBlinded(helmet))
            return false;
        if (isOnCooldown(player))
            return false;
        // Compares the chakra amount with the cost without consuming anything.
        return Chakra.pathway(player).getAmount() >= MSAbilityConfig.amenotejikara_chakraCost;
    }

    public static String getAbilityInfo(EntityPlayer player) {
        StringBuilder info = new StringBuilder();
        info.append(TextFormatting.DARK_PURPLE).append("Amenotejikara");
        info.append("\n").append(TextFormatting.GRAY).append("Chakra: ").append(TextFormatting.BLUE)
                .append((int) MSAbilityConfig.amenotejikara_chakraCost);
        info.append("\n").append(TextFormatting.GRAY).append("Strain: ").append(TextFormatting.RED)
                .append(MSAbilityConfig.amenotejikara_eyeStrain);
        info.append("\n").append(TextFormatting.GRAY).append("Range: ").append(TextFormatting.WHITE)
                .append((int) MSAbilityConfig.amenotejikara_maxRange).append(" blocks");

        info.append("\n").append(TextFormatting.GRAY).append("Cooldown: ");
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        // The Eternal Mangekyo test here only decides which cooldown length is shown.
        boolean isEMS = helmet.func_77973_b() == ItemDynamicSharingan.helmet
                && ItemDynamicSharingan.hasEternalMangekyo(helmet);
        // Integer division by 20 turns ticks into whole seconds; for example, 600 ticks show as
        // 30s.
        int cooldownSeconds = (isEMS ? MSAbilityConfig.amenotejikara_emsCooldown
                : MSAbilityConfig.amenotejikara_cooldown) / 20;
        info.append(TextFormatting.YELLOW).append(cooldownSeconds).append("s");

        // The remaining time is added only while the cooldown is active, rounded down to whole
        // seconds.
        if (isOnCooldown(player)) {
            info.append("\n").append(TextFormatting.RED).append("On cooldown: ")
                    .append(getRemainingCooldown(player)).append("s");
        }

        return info.toString();
    }
}
