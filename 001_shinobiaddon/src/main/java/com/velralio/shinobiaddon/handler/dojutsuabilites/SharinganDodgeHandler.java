package com.velralio.shinobiaddon.handler.dojutsuabilites;

import com.velralio.shinobiaddon.config.DojutsuSettingsConfig;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;
import com.velralio.shinobiaddon.util.ShinobiProcedureUtils;

import java.util.List;

import net.minecraft.block.material.Material;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.WorldServer;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.EventPriority;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.narutomod.item.ItemJutsu;

/**
 * Dynamic Sharingan Defensive Dodge System
 *
 * stage-based dodge mechanics, with chances read from DojutsuSettingsConfig:
 * - Tomoe stage: chance depends on the tomoe level (1-3)
 * - Mangekyo and Eternal Mangekyo: Mangekyo dodge chance
 *
 * On a successful dodge the player teleports to a nearby free spot away from the attacker.
 */
@Mod.EventBusSubscriber(modid = "shinobiaddon")
public class SharinganDodgeHandler {

    /**
     * Highest priority lets this handler cancel the attack before lower-priority listeners act on
     * it.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingAttacked(LivingAttackEvent event) {
        if (event.getEntityLiving().field_70170_p.field_72995_K) return;
        if (!(event.getEntityLiving() instanceof EntityPlayer)) return;

        EntityPlayer player = (EntityPlayer) event.getEntityLiving();

        // Get active Dojutsu helmet from custom slot
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        if (helmet.func_77973_b() != ItemDynamicSharingan.helmet) return;

        // Only dodge if Sharingan is active
        if (!ItemDynamicSharingan.isActive(helmet)) return;

        // The true source, so for a projectile this is the shooter. The teleport spot is kept away
        // from that shooter.
        Entity attacker = event.getSource().func_76346_g();

        // DYNAMIC SHARINGAN: Only handle stage-based Dynamic Sharingan dodging
        handleDynamicSharinganDodge(event, player, attacker, helmet);
    }

    private static void handleDynamicSharinganDodge(LivingAttackEvent event, EntityPlayer player, Entity attacker, ItemStack helmet) {
        // Damage MUST come from an entity
        if (attacker == null) return;

        // Riding players do not dodge. Unblockable damage and attackers that are not living
        // entities are never dodged.
        if (ItemJutsu.canTarget(player) && !player.func_184218_aH() &&
            !event.getSource().func_76363_c() && attacker instanceof EntityLivingBase) {

            // Get stage-based dodge chance
            float dodgeChance = getStageDodgeChance(helmet);

            // Random T/F for dodging the attack based on stage
            if (player.func_70681_au().nextFloat() > dodgeChance) return;

            // Find all airblocks within 2.5 block radius for teleportation
            List<BlockPos> list = ShinobiProcedureUtils.getAllAirBlocks(
                    player.field_70170_p,
                    player.func_174813_aQ().func_186662_g(2.5D)
            );
            // No free block nearby means the attack lands as normal.
            if (list.size() == 0) return;

            // Up to 20 random picks, and the same block may be picked more than once. If none
            // qualifies, the event stays uncancelled and the damage applies.
            for (int i = 0; i < Math.min(list.size(), 20); ++i) {
                // Get a random airblock to teleport into
                BlockPos blockPos = list.get(player.func_70681_au().nextInt(list.size()));

                // Get two checks for validity of position to teleport into
                Material underBlock = player.field_70170_p.func_180495_p(blockPos.func_177977_b()).func_185904_a();
                // The block below must be solid or water, so the player is not dropped into open
                // air.
                boolean canTeleport = underBlock.func_76220_a() || underBlock == Material.field_151586_h;
                boolean hasCorrectSpace = ShinobiProcedureUtils.isSpaceOpenToStandOn(
                        player.field_70170_p,
                        player.field_70130_N,
                        player.field_70131_O,
                        blockPos
                );
                // The value is a squared distance, so 6.25 means more than 2.5 blocks from the
                // attacker.
                boolean hasDistanceFromAttacker = attacker.func_174831_c(blockPos) > 6.25;

                // Check if position meets all the requirements
                if (canTeleport && hasDistanceFromAttacker && hasCorrectSpace) {
                    // Cancel damage that is supposed to be dealt
                    event.setCanceled(true);

                    // Teleport the player into the air block
                    player.func_70634_a(blockPos.func_177958_n() + 0.5D, blockPos.func_177956_o(), blockPos.func_177952_p() + 0.5D);

                    // Show dodge effects
                    createDodgeEffects(player, blockPos, helmet);

                    return;
                }
            }
        }
    }

    /**
     * Get dodge chance based on Dynamic Sharingan stage and tomoe level.
     * Forms 1-3 only.
     */
    private static float getStageDodgeChance(ItemStack helmet) {
        // Form 1 scales with tomoe, while forms 2 and 3 share the Mangekyo chance. Any other form
        // gets 0.
        int form = ItemDynamicSharingan.getSharinganForm(helmet);
        int tomoe = ItemDynamicSharingan.getTomoeLevel(helmet);

        switch (form) {
            case 1: // Dynamic Sharingan - dodge chance scales with tomoe level
                switch (tomoe) {
                    case 1: return DojutsuSettingsConfig.tomoe1Dodge;
                    case 2: return DojutsuSettingsConfig.tomoe2Dodge;
                    case 3: return DojutsuSettingsConfig.tomoe3Dodge;
                    // A tomoe level outside 1-3 gets 0, so those attacks are not dodged.
                    default: return 0.0F;
                }
            case 2: // Mangekyo
                return DojutsuSettingsConfig.mangekyoDodge;
            case 3: // Eternal Mangekyo
                return DojutsuSettingsConfig.mangekyoDodge;
            default:
                return 0.0F;
        }
    }

    private static void createDodgeEffects(EntityLivingBase entity, BlockPos teleportTarget, ItemStack helmet) {
        // Particles are spawned through WorldServer, so any other world type is skipped.
        if (!(entity.field_70170_p instanceof WorldServer)) return;
        WorldServer world = (WorldServer) entity.field_70170_p;

        // Get form to determine particle type
        int form = ItemDynamicSharingan.getSharinganForm(helmet);

        // Determine particle parameters based on form
        int particleCount;
        EnumParticleTypes particleType;

        switch (form) {
            case 1: // Dynamic Sharingan - scales with tomoe level
                int tomoe = ItemDynamicSharingan.getTomoeLevel(helmet);
                particleCount = 4 + (tomoe * 2); // 1-tomoe: 6, 2-tomoe: 8, 3-tomoe: 10
                particleType = EnumParticleTypes.REDSTONE; // Red
                break;
            case 2: // Mangekyo
            case 3: // Eternal Mangekyo
                particleCount = 15;
                particleType = EnumParticleTypes.PORTAL;
                break;
            default:
                return; // Other forms have no dodge effects
        }

        // Particles at original position
        for (int i = 0; i < particleCount; i++) {
            world.func_175688_a(
                    particleType,
                    entity.field_70165_t + entity.func_70681_au().nextGaussian() * 0.3,
                    entity.field_70163_u + entity.field_70131_O / 2 + entity.func_70681_au().nextGaussian() * 0.3,
                    entity.field_70161_v + entity.func_70681_au().nextGaussian() * 0.3,
                    0.0, 0.0, 0.0
            );
        }

        // Particles at destination
        for (int i = 0; i < particleCount; i++) {
            world.func_175688_a(
                    particleType,
                    teleportTarget.func_177958_n() + 0.5 + entity.func_70681_au().nextGaussian() * 0.3,
                    teleportTarget.func_177956_o() + entity.func_70681_au().nextGaussian() * 0.3,
                    teleportTarget.func_177952_p() + 0.5 + entity.func_70681_au().nextGaussian() * 0.3,
                    0.0, 0.0, 0.0
            );
        }
    }

    /**
     * Get the current dodge chance for a player based on their Dynamic Sharingan stage.
     */
    public static float getDodgeChance(EntityPlayer player) {
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        // Same checks as onLivingAttacked, so this reports 0 whenever no dodge could happen.
        if (helmet.func_77973_b() != ItemDynamicSharingan.helmet) return 0.0F;
        if (!ItemDynamicSharingan.isActive(helmet)) return 0.0F;
        return getStageDodgeChance(helmet);
    }

    /**
     * Get detailed dodge info for display purposes.
     */
    public static String getDodgeInfo(EntityPlayer player) {
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        if (helmet.func_77973_b() != ItemDynamicSharingan.helmet) {
            return "No Dynamic Sharingan equipped";
        }
        if (!ItemDynamicSharingan.isActive(helmet)) {
            return "Sharingan inactive: 0% dodge";
        }

        float chance = getStageDodgeChance(helmet);
        // Truncates, e.g. 0.255 becomes 25.
        int percent = (int)(chance * 100);

        int form = ItemDynamicSharingan.getSharinganForm(helmet);
        int tomoe = ItemDynamicSharingan.getTomoeLevel(helmet);

        if (form == 1) { // Dynamic Sharingan
            return tomoe + "-Tomoe: " + percent + "% dodge";
        } else if (form == 2) { // Mangekyo
            return "Mangekyo: " + percent + "% dodge";
        } else if (form == 3) { // Eternal Mangekyo
            return "Eternal Mangekyo: " + percent + "% dodge";
        }
        // Forms other than 1-3 have no dodge chance.
        return "0% dodge";
    }
}
