/*
 * Decides, when a player is attacked, whether an active dojutsu helmet lets them dodge, and if so
 * cancels the attack and moves the player to a nearby open block. onLivingAttacked filters the
 * event and picks a dodge chance by helmet type. handleDojutsuDodge then rolls against that
 * chance, samples candidate blocks and, on the first acceptable one, cancels, teleports and spawns
 * particles through createDodgeEffects and spawnDodgeParticles. getStageDodgeChance turns
 * Sharingan form and tomoe level into a configured chance for the event path, getDodgeChance and
 * getDodgeInfo; no state is kept between calls.
 */
package com.velralio.shinobiaddon.handler.dojutsuabilites;

import com.velralio.shinobiaddon.config.DojutsuSettingsConfig;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicKetsuryugan;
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
 * Automatic dodge handler for active dojutsu helmets (Sharingan, Byakugan,
 * Ketsuryugan). A successful dodge cancels the attack and teleports the player
 * to a nearby open spot.
 */
@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class SharinganDodgeHandler {

    /**
     * Highest priority lets the dodge decide whether to cancel the attack before lower-priority
     * listeners on the same event run.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingAttacked(LivingAttackEvent event) {
        if (event.getEntityLiving().field_70170_p.field_72995_K) {
            return;
        }

        // Only players can dodge; attacks on any other living entity pass through untouched.
        if (!(event.getEntityLiving() instanceof EntityPlayer)) {
            return;
        }

        EntityPlayer player = (EntityPlayer) event.getEntityLiving();

        // Resolve dodge chance via the active dojutsu helmet.
        ItemStack activeHelmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        // Every branch below either sets this or returns, so a worn but inactive helmet ends
        // handling instead of rolling with a zero chance.
        float dodgeChance = 0.0F;
        // Helmets are matched by item identity in the order Sharingan, Byakugan, Ketsuryugan.
        if (activeHelmet.func_77973_b() == ItemDynamicSharingan.helmet) {
            if (!ItemDynamicSharingan.isActive(activeHelmet)) return;
            dodgeChance = getStageDodgeChance(activeHelmet);
        } else if (activeHelmet.func_77973_b() == ItemDynamicByakugan.helmet) {
            if (!ItemDynamicByakugan.isActive(activeHelmet)) return;
            dodgeChance = DojutsuSettingsConfig.byakuganDodge;
        } else if (activeHelmet.func_77973_b() == ItemDynamicKetsuryugan.helmet) {
            if (!ItemDynamicKetsuryugan.isActive(activeHelmet)) return;
            dodgeChance = DojutsuSettingsConfig.ketsuryuganDodge;
        } else {
            // Any other item in the dojutsu slot means no dodge is attempted.
            return;
        }

        // The entity taken from the damage source is what distances are measured from;
        // handleDojutsuDodge gives up if it is null or not living.
        handleDojutsuDodge(event, player, event.getSource().func_76346_g(), activeHelmet, dodgeChance);
    }
    
    private static void handleDojutsuDodge(LivingAttackEvent event, EntityPlayer player,
                                           Entity attacker, ItemStack helmet, float dodgeChance) {
        // Attacks with no entity behind them are never dodged.
        if (attacker == null) return;
        // The player must pass ItemJutsu.canTarget, two further checks on the player and the
        // damage source must be false, and the attacker must be living.
        if (!ItemJutsu.canTarget(player) || player.func_184218_aH() || event.getSource().func_76363_c()
                || !(attacker instanceof EntityLivingBase)) return;
        // The dodge proceeds when the roll is at most the chance: 0.3 passes roughly 30% of the
        // time, and 1.0 or more always passes.
        if (player.func_70681_au().nextFloat() > dodgeChance) return;

        // Candidate destinations are the air blocks found in a region built from the player's
        // bounding box and 2.5.
        List<BlockPos> availableBlocks = ShinobiProcedureUtils.getAllAirBlocks(
                player.field_70170_p, player.func_174813_aQ().func_186662_g(2.5));
        // With no candidates, the event stays uncancelled and the attack lands.
        if (availableBlocks.size() == 0) return;

        // Try up to 20 random positions. Accept only the first valid one:
        //   - solid or water floor (valid stand-on surface)
        //   - more than 2.5 blocks from the attacker (squared distance > 6.25)
        //   - enough open space to stand at the destination
        for (int i = 0; i < Math.min(availableBlocks.size(), 20); i++) {
            // Draws are with replacement, so one block can be tried twice and some are never
            // tried; the number of tries is min(candidates, 20), e.g. 7 candidates give 7 draws.
            BlockPos position = availableBlocks.get(player.func_70681_au().nextInt(availableBlocks.size()));
            Material belowType = player.field_70170_p.func_180495_p(position.func_177977_b()).func_185904_a();
            boolean solidBelow = belowType.func_76220_a() || belowType == Material.field_151586_h;
            boolean spaceFree = ShinobiProcedureUtils.isSpaceOpenToStandOn(
                    player.field_70170_p, player.field_70130_N, player.field_70131_O, position);
            double distSq = attacker.func_174831_c(position);

            // All three tests must hold; a block exactly 2.5 blocks from the attacker has distSq
            // 6.25 and is rejected.
            if (solidBelow && distSq > 6.25 && spaceFree) {
                // Cancelling is what stops the attack; if no candidate passes, the loop ends
                // without cancelling and the hit goes through.
                event.setCanceled(true);
                // Adding 0.5 to x and z centres the player on the block, while y is the block's
                // lower edge.
                player.func_70634_a(
                        position.func_177958_n() + 0.5, position.func_177956_o(), position.func_177952_p() + 0.5);
                // Particles are spawned only after the teleport, once a spot has been accepted.
                createDodgeEffects(player, position, helmet);
                return;
            }
        }
    }
    
    /**
     * Dodge chance for the Sharingan's current form and tomoe level. Does not
     * check whether the Sharingan is active.
     */
    public static float getStageDodgeChance(ItemStack helmet) {
        int form = ItemDynamicSharingan.getSharinganForm(helmet);
        int tomoe = ItemDynamicSharingan.getTomoeLevel(helmet);

        switch (form) {
            case ItemDynamicSharingan.FORM_BASE_SHARINGAN:
                // Only tomoe levels 1 to 3 map to a configured value; any other level gives 0.
                switch (tomoe) {
                    case 1: return DojutsuSettingsConfig.tomoe1Dodge;
                    case 2: return DojutsuSettingsConfig.tomoe2Dodge;
                    case 3: return DojutsuSettingsConfig.tomoe3Dodge;
                    default: return 0.0F;
                }
            case ItemDynamicSharingan.FORM_MANGEKYO:
                return DojutsuSettingsConfig.mangekyoDodge;
            // Eternal Mangekyo shares the Mangekyo config value.
            case ItemDynamicSharingan.FORM_ETERNAL_MANGEKYO:
                return DojutsuSettingsConfig.mangekyoDodge;
            default:
                return 0.0F;
        }
    }

    private static void createDodgeEffects(EntityLivingBase entity, BlockPos pos, ItemStack helmet) {
        // Particles are spawned only when the entity's world is a WorldServer; otherwise nothing
        // happens.
        if (!(entity.field_70170_p instanceof WorldServer)) return;
        WorldServer world = (WorldServer) entity.field_70170_p;

        if (helmet.func_77973_b() == ItemDynamicByakugan.helmet) {
            spawnDodgeParticles(world, entity, pos, EnumParticleTypes.FIREWORKS_SPARK, 12);
            return;
        }

        if (helmet.func_77973_b() == ItemDynamicKetsuryugan.helmet) {
            spawnDodgeParticles(world, entity, pos, EnumParticleTypes.REDSTONE, 10);
            return;
        }

        // Any helmet that is neither Byakugan nor Ketsuryugan is treated as a Sharingan here.
        int form = ItemDynamicSharingan.getSharinganForm(helmet);
        int particles;
        EnumParticleTypes particleType;

        switch (form) {
            case ItemDynamicSharingan.FORM_BASE_SHARINGAN:
                int tomoe = ItemDynamicSharingan.getTomoeLevel(helmet);
                // Two particles per tomoe on top of four: 1 tomoe gives 6 per burst, 3 tomoe give
                // 10.
                particles = 4 + tomoe * 2;
                particleType = EnumParticleTypes.REDSTONE;
                break;
            case ItemDynamicSharingan.FORM_MANGEKYO:
            case ItemDynamicSharingan.FORM_ETERNAL_MANGEKYO:
                particles = 15;
                particleType = EnumParticleTypes.PORTAL;
                break;
            // An unknown form spawns no particles.
            default:
                return;
        }

        spawnDodgeParticles(world, entity, pos, particleType, particles);
    }

    private static void spawnDodgeParticles(WorldServer world, EntityLivingBase entity,
                                            BlockPos pos, EnumParticleTypes particleType, int particles) {
        // First burst, at the entity's position and half its height, with a Gaussian spread of 0.3
        // on each axis.
        for (int i = 0; i < particles; i++) {
            world.func_175739_a(particleType,
                entity.field_70165_t + entity.func_70681_au().nextGaussian() * 0.3,
                entity.field_70163_u + entity.field_70131_O / 2.0f + entity.func_70681_au().nextGaussian() * 0.3,
                entity.field_70161_v + entity.func_70681_au().nextGaussian() * 0.3,
                1, 0, 0, 0, 0);
        }
        // Second burst, centred on the destination block in x and z at its lower edge, with the
        // same count and spread.
        for (int i = 0; i < particles; i++) {
            world.func_175739_a(particleType,
                pos.func_177958_n() + 0.5 + entity.func_70681_au().nextGaussian() * 0.3,
                pos.func_177956_o() + entity.func_70681_au().nextGaussian() * 0.3,
                pos.func_177952_p() + 0.5 + entity.func_70681_au().nextGaussian() * 0.3,
                1, 0, 0, 0, 0);
        }
    }
    
    /**
     * Applies the same helmet selection as onLivingAttacked but returns 0 where that method
     * returns early; it neither rolls nor looks at an attacker.
     */
    public static float getDodgeChance(EntityPlayer player) {
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        if (helmet.func_77973_b() == ItemDynamicSharingan.helmet) {
            if (!ItemDynamicSharingan.isActive(helmet)) return 0.0F;
            return getStageDodgeChance(helmet);
        }
        if (helmet.func_77973_b() == ItemDynamicByakugan.helmet) {
            return ItemDynamicByakugan.isActive(helmet) ? DojutsuSettingsConfig.byakuganDodge : 0.0F;
        }
        if (helmet.func_77973_b() == ItemDynamicKetsuryugan.helmet) {
            return ItemDynamicKetsuryugan.isActive(helmet) ? DojutsuSettingsConfig.ketsuryuganDodge : 0.0F;
        }
        return 0.0F;
    }
    
    /**
     * Reports only Sharingan stages; a Byakugan or Ketsuryugan helmet gets the same text as no
     * helmet.
     */
    public static String getDodgeInfo(EntityPlayer player) {
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);

        if (helmet.func_77973_b() != ItemDynamicSharingan.helmet) {
            return "No Dynamic Sharingan equipped";
        }

        if (!ItemDynamicSharingan.isActive(helmet)) {
            return "Sharingan inactive: 0% dodge";
        }

        float dodge = getStageDodgeChance(helmet);
        // The cast truncates, so a chance of 0.257 is shown as 25%.
        int dodgePercent = (int)(dodge * 100);

        int form = ItemDynamicSharingan.getSharinganForm(helmet);
        int tomoeLevel = ItemDynamicSharingan.getTomoeLevel(helmet);

        if (form == ItemDynamicSharingan.FORM_BASE_SHARINGAN) {
            // The tomoe level is printed as read from the stack, even when that level maps to 0%
            // dodge.
            return (tomoeLevel) + "-Tomoe: " + dodgePercent + "% dodge";
        } else if (form == ItemDynamicSharingan.FORM_MANGEKYO) {
            return "Mangekyo: " + dodgePercent + "% dodge";
        } else if (form == ItemDynamicSharingan.FORM_ETERNAL_MANGEKYO) {
            return "Eternal Mangekyo: " + dodgePercent + "% dodge";
        }

        // Reached only for a form outside the three known ones.
        return "0% dodge";
    }
}
