/*
 * Moves the player, or a marked entity, to where the player is looking, or swaps it with the
 * entity they are looking at. executeProcedure runs a chain of checks (helmet type or custom
 * lineage, blindness, cooldown, chakra, eye strain) and then calls executeAmenotejikara, which
 * does the ray trace and the move. markTarget stores an entity id in the helmet's NBT so a later
 * cast moves that entity instead of the player; each cast clears the mark whatever the outcome.
 * The cooldown is kept as an absolute end tick in the player's entity NBT, and isOnCooldown,
 * getRemainingCooldown and setCooldown read and write it.
 */
package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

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

public class AmenotejikaraAbility {
    private static final String COOLDOWN_KEY = "amenotejikara_cooldown";
    private static final String TARGET_KEY = "amenotejikara_target";

    /**
     * Expects the acting entity under the "entity" key; other entries in the map are ignored.
     */
    public static void executeProcedure(Map<String, Object> dependencies) {
        if (dependencies.get("entity") == null) {
            System.err.println("[Amenotejikara] Missing entity dependency");
            return;
        }

        Entity entity = (Entity) dependencies.get("entity");
        if (!(entity instanceof EntityPlayer)) return;

        EntityPlayer player = (EntityPlayer) entity;
        World world = player.field_70170_p;

        // Stops here on the client so teleports, NBT writes and chakra use happen only on the
        // server.
        if (world.field_72995_K) return;

        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);

        // A helmet whose NBT has a non-empty custom_lineage string skips the Sharingan item and
        // Mangekyo checks below, and can never count as Eternal Mangekyo.
        boolean isCustomLineage = !helmet.func_190926_b() && helmet.func_77942_o()
                && !helmet.func_77978_p().func_74779_i("custom_lineage").isEmpty();

        // A non-Sharingan helmet without a custom lineage returns without any message.
        if (!isCustomLineage && (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicSharingan.helmet)) return;
        if (!isCustomLineage && !ItemDynamicSharingan.isMangekyoLevel(helmet)) {
            player.func_146105_b(
                    new TextComponentString(TextFormatting.RED + "Amenotejikara requires Mangekyo Sharingan!"),
                    true);
            return;
        }

        if (EyeStrainHandler.isBlinded(helmet)) {
            player.func_146105_b(
                    new TextComponentString(TextFormatting.DARK_RED + "Your blinded eyes cannot use Amenotejikara..."),
                    true);
            return;
        }

        boolean isEMS = !isCustomLineage && ItemDynamicSharingan.hasEternalMangekyo(helmet);

        if (isOnCooldown(player)) {
            int remaining = getRemainingCooldown(player);
            player.func_146105_b(
                    new TextComponentString(TextFormatting.YELLOW + "Amenotejikara cooldown: " + remaining + "s"),
                    true);
            return;
        }

        double chakraCost = MSAbilityConfig.amenotejikara_chakraCost;
        if (Chakra.pathway(player).getAmount() < chakraCost) {
            player.func_146105_b(
                    new TextComponentString(TextFormatting.RED + "Not enough chakra for Amenotejikara! (Need "
                            + (int)chakraCost + ")"),
                    true);
            return;
        }
        int eyeStrain = MSAbilityConfig.amenotejikara_eyeStrain;
        // Strain is applied before the cast is tried, so a cast that finds no target still costs
        // strain, though not chakra or cooldown.
        if (!EyeStrainHandler.applyStrain(player, helmet, eyeStrain, "Amenotejikara")) {
            player.func_146105_b(
                    new TextComponentString(TextFormatting.DARK_RED + "Your eyes cannot handle the strain!"),
                    true);
            return;
        }

        // Chakra was only checked above; it is taken, and the cooldown set, only when a target was
        // actually moved.
        boolean success = executeAmenotejikara(player, helmet, world);

        if (success) {
            Chakra.pathway(player).consume(chakraCost);

            // Config values are in ticks; setCooldown adds them to the current world time.
            int cooldown = isEMS ? MSAbilityConfig.amenotejikara_emsCooldown : MSAbilityConfig.amenotejikara_cooldown;
            setCooldown(player, cooldown);
        }
    }

    private static boolean executeAmenotejikara(EntityPlayer player, ItemStack helmet, World world) {
        double maxRange = MSAbilityConfig.amenotejikara_maxRange;

        RayTraceResult rtr = ProcedureUtils.objectEntityLookingAt(player, maxRange);

        // The block branch moves one entity; the entity branch further down swaps two.
        if (rtr.field_72313_a == RayTraceResult.Type.BLOCK) {

            // Land on top of the block if there is two-block headroom, otherwise beside the hit face
            BlockPos pos = world.func_175623_d(rtr.func_178782_a().func_177984_a())
                    && world.func_175623_d(rtr.func_178782_a().func_177981_b(2))
                    ? rtr.func_178782_a().func_177984_a()
                    : rtr.func_178782_a().func_177972_a(rtr.field_178784_b);

            // A stale or missing mark falls back to the player, so the player moves to the block.
            Entity target = getMarkedTarget(helmet, world);
            if (target == null) {
                target = player;
            }

            ProcedureOnLivingUpdate.setUntargetable(target, 10);

            // Both sounds play before the move, so the second one still uses the entity's starting
            // position.
            playSwapSound(world, pos.func_177958_n() + 0.5, pos.func_177956_o(), pos.func_177952_p() + 0.5);

            playSwapSound(world, target.field_70165_t, target.field_70163_u, target.field_70161_v);

            target.func_70634_a(pos.func_177958_n() + 0.5, pos.func_177956_o(), pos.func_177952_p() + 0.5);

            // Each mark is used for one cast only.
            clearMarkedTarget(helmet);

            if (target == player) {
                player.func_146105_b(
                        new TextComponentString(TextFormatting.DARK_PURPLE + "Amenotejikara!"),
                        true);
            } else {
                player.func_146105_b(
                        new TextComponentString(TextFormatting.DARK_PURPLE + "Amenotejikara! " +
                                TextFormatting.GRAY + "(" + target.func_70005_c_() + " teleported)"),
                        true);
            }

            return true;
        }

        // A ray trace that hit an entity lands here; a miss reaches the message at the end.
        if (rtr.field_72308_g != null) {
            Entity targetEntity = rtr.field_72308_g;
            Entity markedTarget = getMarkedTarget(helmet, world);

            // Marking the same entity you then look at would swap it with itself, so the player
            // takes its place instead.
            if (markedTarget == null || markedTarget.equals(targetEntity)) {
                markedTarget = player;
            }

            // Both positions are saved before either entity moves; otherwise the second move would
            // read the first entity's new position and both would end up together.
            double targetX = markedTarget.field_70165_t;
            double targetY = markedTarget.field_70163_u;
            double targetZ = markedTarget.field_70161_v;

            double entityX = targetEntity.field_70165_t;
            double entityY = targetEntity.field_70163_u;
            double entityZ = targetEntity.field_70161_v;

            ProcedureOnLivingUpdate.setUntargetable(markedTarget, 10);
            ProcedureOnLivingUpdate.setUntargetable(targetEntity, 10);

            playSwapSound(world, targetX, targetY, targetZ);
            playSwapSound(world, entityX, entityY, entityZ);

            markedTarget.func_70634_a(entityX, entityY, entityZ);
            targetEntity.func_70634_a(targetX, targetY, targetZ);

            clearMarkedTarget(helmet);

            if (markedTarget == player) {
                player.func_146105_b(
                        new TextComponentString(TextFormatting.DARK_PURPLE + "Amenotejikara! " +
                                TextFormatting.GRAY + "(Swapped with " + targetEntity.func_70005_c_() + ")"),
                        true);
            } else {
                player.func_146105_b(
                        new TextComponentString(TextFormatting.DARK_PURPLE + "Amenotejikara! " +
                                TextFormatting.GRAY + "(Swapped " + markedTarget.func_70005_c_() + " with " + targetEntity.func_70005_c_() + ")"),
                        true);
            }

            return true;
        }

        // Clears the mark and returns false so executeProcedure charges no chakra and sets no
        // cooldown.
        player.func_146105_b(
                new TextComponentString(TextFormatting.YELLOW + "No valid target for Amenotejikara"),
                true);

        clearMarkedTarget(helmet);

        return false;
    }

    /**
     * Looking at another entity stores its runtime id on the helmet, creating the tag compound if
     * needed; looking at nothing, or at yourself, clears any mark.
     */
    public static void markTarget(EntityPlayer player, ItemStack helmet) {
        if (player.field_70170_p.field_72995_K) return;

        double maxRange = MSAbilityConfig.amenotejikara_maxRange;
        RayTraceResult rtr = ProcedureUtils.objectEntityLookingAt(player, maxRange);

        if (rtr.field_72308_g != null && rtr.field_72308_g != player) {
            if (!helmet.func_77942_o()) {
                helmet.func_77982_d(new NBTTagCompound());
            }
            helmet.func_77978_p().func_74768_a(TARGET_KEY, rtr.field_72308_g.func_145782_y());

            player.func_146105_b(
                    new TextComponentString(TextFormatting.LIGHT_PURPLE + "Target marked: " +
                            TextFormatting.WHITE + rtr.field_72308_g.func_70005_c_()),
                    true);
        } else {
            clearMarkedTarget(helmet);
            player.func_146105_b(
                    new TextComponentString(TextFormatting.GRAY + "Target cleared"),
                    true);
        }
    }

    /**
     * The stored value is a runtime entity id looked up in the player's current world, so an
     * entity that unloaded, died or is in another dimension gives null.
     */
    private static Entity getMarkedTarget(ItemStack helmet, World world) {
        if (!helmet.func_77942_o() || !helmet.func_77978_p().func_74764_b(TARGET_KEY)) {
            return null;
        }

        int entityId = helmet.func_77978_p().func_74762_e(TARGET_KEY);
        return world.func_73045_a(entityId);
    }

    private static void clearMarkedTarget(ItemStack helmet) {
        if (helmet.func_77942_o()) {
            helmet.func_77978_p().func_82580_o(TARGET_KEY);
        }
    }

    /**
     * Looks the sound up in the registry by name and skips playback if it is not registered; pitch
     * is random between 0.8 and 1.2.
     */
    private static void playSwapSound(World world, double x, double y, double z) {
        SoundEvent sound =
                SoundEvent.field_187505_a.func_82594_a(
                        new ResourceLocation("narutomod:swoosh"));
        if (sound != null) {
            world.func_184148_a(null, x, y, z, sound, SoundCategory.PLAYERS, 0.8F,
                    world.field_73012_v.nextFloat() * 0.4F + 0.8F);
        }
    }

    /**
     * No key means the ability has never been used or the cooldown was cleared.
     */
    public static boolean isOnCooldown(EntityPlayer player) {
        if (!player.getEntityData().func_74764_b(COOLDOWN_KEY)) {
            return false;
        }

        long cooldownEnd = player.getEntityData().func_74763_f(COOLDOWN_KEY);
        return player.field_70170_p.func_82737_E() < cooldownEnd;
    }

    public static int getRemainingCooldown(EntityPlayer player) {
        if (!player.getEntityData().func_74764_b(COOLDOWN_KEY)) {
            return 0;
        }

        long cooldownEnd = player.getEntityData().func_74763_f(COOLDOWN_KEY);
        long remaining = cooldownEnd - player.field_70170_p.func_82737_E();

        // Whole seconds, rounded down: end tick 2400 at tick 2039 leaves 361 ticks, shown as 18s.
        return remaining > 0 ? (int)(remaining / 20) : 0;
    }

    private static void setCooldown(EntityPlayer player, int ticks) {
        long cooldownEnd = player.field_70170_p.func_82737_E() + ticks;
        player.getEntityData().func_74772_a(COOLDOWN_KEY, cooldownEnd);
    }

    /**
     * Removing the key makes isOnCooldown return false and getRemainingCooldown return 0 at once.
     */
    public static void clearCooldown(EntityPlayer player) {
        player.getEntityData().func_82580_o(COOLDOWN_KEY);
    }

    /**
     * Accepts only the Sharingan helmet at form 2 or 3 and has no custom-lineage path, and it does
     * not check strain capacity, so its answer can differ from what executeProcedure allows.
     */
    public static boolean canUse(EntityPlayer player) {
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);

        if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicSharingan.helmet) {
            return false;
        }

        int form = ItemDynamicSharingan.getSharinganForm(helmet);

        if (form != 2 && form != 3) {
            return false;
        }

        if (EyeStrainHandler.isBlinded(helmet)) {
            return false;
        }

        if (isOnCooldown(player)) {
            return false;
        }

        if (Chakra.pathway(player).getAmount() < MSAbilityConfig.amenotejikara_chakraCost) {
            return false;
        }

        return true;
    }

    /**
     * Builds a multi-line text summary from the config values and the player's current cooldown
     * state.
     */
    public static String getAbilityInfo(EntityPlayer player) {
        StringBuilder sb = new StringBuilder();
        sb.append(TextFormatting.DARK_PURPLE).append("Amenotejikara");
        sb.append("\n").append(TextFormatting.GRAY).append("Chakra: ")
                .append(TextFormatting.BLUE).append((int)MSAbilityConfig.amenotejikara_chakraCost);
        sb.append("\n").append(TextFormatting.GRAY).append("Strain: ")
                .append(TextFormatting.RED).append(MSAbilityConfig.amenotejikara_eyeStrain);
        sb.append("\n").append(TextFormatting.GRAY).append("Range: ")
                .append(TextFormatting.WHITE).append((int)MSAbilityConfig.amenotejikara_maxRange).append(" blocks");

        sb.append("\n").append(TextFormatting.GRAY).append("Cooldown: ");
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        // An empty slot fails the item comparison, so it shows the normal cooldown.
        boolean isEMS = helmet.func_77973_b() == ItemDynamicSharingan.helmet &&
                ItemDynamicSharingan.hasEternalMangekyo(helmet);
        // Converts ticks to seconds with integer division: 600 ticks shows as 30s.
        int cooldownSeconds = (isEMS ? MSAbilityConfig.amenotejikara_emsCooldown : MSAbilityConfig.amenotejikara_cooldown) / 20;
        sb.append(TextFormatting.YELLOW).append(cooldownSeconds).append("s");

        if (isOnCooldown(player)) {
            sb.append("\n").append(TextFormatting.RED).append("On cooldown: ")
                    .append(getRemainingCooldown(player)).append("s");
        }

        return sb.toString();
    }
}
