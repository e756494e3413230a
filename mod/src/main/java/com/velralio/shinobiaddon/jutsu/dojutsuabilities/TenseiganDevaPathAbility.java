/*
 * Runs the Deva Path abilities on the server: a normal use casts Chibaku Tensei and a sneaking use
 * casts Tengai Shinsei. Each cast follows the same order: check a per-player cooldown, charge
 * chakra unless the player is in creative mode, write a new cooldown end tick, play a sound, then
 * spawn or move an entity. Cooldowns are stored as absolute world-tick deadlines in the player's
 * persistent entity data. The two public getters read those deadlines back as whole seconds
 * remaining.
 */
package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.config.RinneganAbilityConfig;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraft.world.gen.structure.template.Template;
import net.narutomod.Chakra;
import net.narutomod.entity.EntityChibakuTenseiBall;
import net.narutomod.potion.PotionFlight;
import net.narutomod.procedure.ProcedureUtils;

public class TenseiganDevaPathAbility {
    /**
     * Each key holds the world tick at which that ability may be used again; a missing key reads
     * as 0, so a new player starts with no cooldown.
     */
    private static final String NBT_CHIBAKU_COOLDOWN = "chibakutenseicd";
    private static final String NBT_TENGAI_COOLDOWN = "tengaishinseicd";

    /**
     * Main entry point for Deva Path abilities
     * @param player The player using the ability
     * @param sneaking Whether the player is sneaking (use Tengai Shinsei instead)
     */
    public static void execute(EntityPlayerMP player, boolean sneaking) {
        // All work happens on the server: the entity spawns, the NBT writes and the status
        // messages come only from the logical server side.
        if (player == null || player.field_70170_p == null) return;
        if (player.field_70170_p.field_72995_K) return;

        World world = player.field_70170_p;

        if (sneaking) {
            executeTengaiShinsei(player, world);
        } else {
            executeChibakuTensei(player, world);
        }
    }

    private static void executeChibakuTensei(EntityPlayerMP player, World world) {
        // The remaining time is in ticks and is turned into seconds by integer division by 20,
        // which truncates: 130 ticks left shows as "6s".
        long worldTime = world.func_82737_E();
        long cooldownEnd = player.getEntityData().func_74763_f(NBT_CHIBAKU_COOLDOWN);

        if (worldTime < cooldownEnd) {
            int secondsLeft = (int)((cooldownEnd - worldTime) / 20);
            player.func_146105_b(new TextComponentString(
                TextFormatting.YELLOW + "Chibaku Tensei on cooldown: " + secondsLeft + "s"), true);
            return;
        }

        double chakraCost = RinneganAbilityConfig.chibakuTensei_chakraCost;
        Chakra.Pathway cp = Chakra.pathway(player);

        // Creative players skip the chakra check and pay nothing, but the cooldown below is still
        // written for them.
        if (!player.func_184812_l_()) {
            if (cp.getAmount() < chakraCost) {
                cp.warningDisplay();
                return;
            }
            // A failed consume is handled the same way as too little chakra, so no cooldown is
            // started and nothing is spawned.
            if (!cp.consume(chakraCost)) {
                cp.warningDisplay();
                return;
            }
        }
        // The cooldown is written only after chakra has been paid, so a failed cast never locks
        // the ability.
        player.getEntityData().func_74772_a(NBT_CHIBAKU_COOLDOWN,
            worldTime + RinneganAbilityConfig.chibakuTensei_cooldownTicks);

        // The sound is looked up by its registry name; if it is not registered the lookup gives
        // null and the cast goes on silently.
        SoundEvent sound = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:chibakutensei"));
        if (sound != null) {
            world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v, sound, net.minecraft.util.SoundCategory.NEUTRAL, 10f, 1f);
        }

        // The ball entity is built from the caster, and nothing else is passed to it; its spawn
        // place and behaviour come from that entity's own code.
        Entity entity = new EntityChibakuTenseiBall.EntityCustom(player);
        world.func_72838_d(entity);
        player.func_146105_b(new TextComponentString(
            TextFormatting.AQUA + "Chibaku Tensei!"), true);
    }

    private static void executeTengaiShinsei(EntityPlayerMP player, World world) {
        long worldTime = world.func_82737_E();
        long cooldownEnd = player.getEntityData().func_74763_f(NBT_TENGAI_COOLDOWN);

        if (worldTime < cooldownEnd) {
            int secondsLeft = (int)((cooldownEnd - worldTime) / 20);
            player.func_146105_b(new TextComponentString(
                TextFormatting.YELLOW + "Tengai Shinsei on cooldown: " + secondsLeft + "s"), true);
            return;
        }

        // Casts a 100-block ray from the eyes along the look direction and does not stop on
        // liquids, so a block hit under water or lava becomes the target.
        Vec3d eyePos = player.func_174824_e(1.0F);
        Vec3d rayEnd = eyePos.func_178787_e(player.func_70040_Z().func_186678_a(100));
        RayTraceResult rtr = world.func_147447_a(eyePos, rayEnd, false, false, true);
        // The fallback target is the player's own position, cast to int, which truncates toward
        // zero (x = -3.7 becomes -3, not -4).
        int targetX = (int) player.field_70165_t;
        int targetY = (int) player.field_70163_u;
        int targetZ = (int) player.field_70161_v;

        // Only a block hit replaces the fallback; a miss or an entity hit leaves the player's
        // position as the target.
        if (rtr != null && rtr.field_72313_a == RayTraceResult.Type.BLOCK && rtr.func_178782_a() != null) {
            targetX = rtr.func_178782_a().func_177958_n();
            targetY = rtr.func_178782_a().func_177956_o();
            targetZ = rtr.func_178782_a().func_177952_p();
        }
        // Looks for the nearest Satellite, other than the player, in the player's box grown 64
        // blocks on each horizontal side and stretched 128 blocks upward only. A satellite found
        // there is dropped instead of summoning a new meteor.
        Entity existingSatellite = world.func_72857_a(
            EntityChibakuTenseiBall.Satellite.class,
            player.func_174813_aQ()
                .func_72314_b(64, 0, 64)
                .func_72321_a(0, 128, 0),
            player
        );
        Chakra.Pathway cp = Chakra.pathway(player);

        if (existingSatellite != null) {
            // Dropping an existing satellite costs the base Tengai cost times a config multiplier,
            // and it starts its own cooldown length.
            double reducedCost = RinneganAbilityConfig.tengaiShinsei_chakraCost
                * RinneganAbilityConfig.tengaiShinsei_satelliteDropCostMult;

            if (!player.func_184812_l_()) {
                if (cp.getAmount() < reducedCost) {
                    cp.warningDisplay();
                    return;
                }
                if (!cp.consume(reducedCost)) {
                    cp.warningDisplay();
                    return;
                }
            }

            player.getEntityData().func_74772_a(NBT_TENGAI_COOLDOWN,
                worldTime + RinneganAbilityConfig.tengaiShinsei_satelliteDropCooldownTicks);
            // Both branches give the caster the Flight effect for the same configured duration.
            player.func_70690_d(new PotionEffect(PotionFlight.potion,
                RinneganAbilityConfig.tengaiShinsei_flightDurationTicks));

            SoundEvent sound = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:tengaishinsei"));
            if (sound != null) {
                world.func_184148_a(null, targetX, targetY, targetZ, sound, net.minecraft.util.SoundCategory.NEUTRAL, 5f, 1f);
            }
            // Turning gravity back on lets the satellite fall; the lines below give it only
            // sideways speed so it drifts toward the target while dropping.
            existingSatellite.func_189654_d(false);
            double dx = targetX - existingSatellite.field_70165_t;
            double dy = targetY - existingSatellite.field_70163_u;
            double dz = targetZ - existingSatellite.field_70161_v;
            double gravity = 0.04;
            // Estimates the fall time in ticks from a constant 0.04 downward acceleration, using t
            // = sqrt(2·|dy|/g). Example: a satellite 50 blocks above the target gives
            // sqrt(50·2/0.04) = 50 ticks.
            double time = MathHelper.func_76133_a(Math.abs(dy) * 2 / gravity);

            // Horizontal speed is the distance divided by the fall time, raised by 20 %: a
            // 30-block gap over 50 ticks gives 30/50·1.2 = 0.72 blocks per tick. Vertical motion
            // is left to gravity.
            existingSatellite.field_70159_w = dx / time * 1.2;
            existingSatellite.field_70179_y = dz / time * 1.2;

            player.func_146105_b(new TextComponentString(
                TextFormatting.AQUA + "Tengai Shinsei! (Dropped satellite)"), true);
        } else {
            // With no satellite nearby the full cost is charged and the longer normal cooldown is
            // used.
            double fullCost = RinneganAbilityConfig.tengaiShinsei_chakraCost;
            if (!player.func_184812_l_()) {
                if (cp.getAmount() < fullCost) {
                    cp.warningDisplay();
                    return;
                }
                if (!cp.consume(fullCost)) {
                    cp.warningDisplay();
                    return;
                }
            }
            player.getEntityData().func_74772_a(NBT_TENGAI_COOLDOWN,
                worldTime + RinneganAbilityConfig.tengaiShinsei_cooldownTicks);
            player.func_70690_d(new PotionEffect(PotionFlight.potion,
                RinneganAbilityConfig.tengaiShinsei_flightDurationTicks));

            SoundEvent sound = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:tengaishinsei"));
            if (sound != null) {
                world.func_184148_a(null, targetX, targetY, targetZ, sound, net.minecraft.util.SoundCategory.NEUTRAL, 5f, 1f);
            }
            // Structure templates come from the server's template manager, so the meteor is built
            // only when the world is a WorldServer. Chakra and cooldown have already been spent by
            // this point, even when the template then fails to load.
            if (world instanceof WorldServer) {
                WorldServer ws = (WorldServer) world;
                Template template = ws.func_184163_y().func_186237_a(
                    world.func_73046_m(),
                    new ResourceLocation("narutomod", "meteor")
                );
                if (template != null) {
                    // The meteor's corner is placed 10 blocks back on X and Z and 90 blocks above
                    // the target, which roughly centres a 20-block-wide structure over it.
                    BlockPos spawnPos = new BlockPos(targetX - 10, targetY + 90, targetZ - 10);
                    IBlockState blockState = world.func_180495_p(spawnPos);
                    world.func_184138_a(spawnPos, blockState, blockState, 3);
                    // Places the template with no rotation or mirroring, skipping structure blocks
                    // but keeping any entities saved in the template.
                    template.func_186260_a(
                        world,
                        spawnPos,
                        new net.minecraft.world.gen.structure.template.PlacementSettings()
                            .func_186220_a(net.minecraft.util.Rotation.NONE)
                            .func_186214_a(net.minecraft.util.Mirror.NONE)
                            .func_186218_a(null)
                            .func_186225_a(null)
                            .func_186226_b(true)
                            .func_186222_a(false)
                    );
                    // The satellite entity is built from the non-air blocks in the 20-block box
                    // reaching up and out from the placement corner, which is the area the
                    // template has just filled.
                    Entity satellite = new EntityChibakuTenseiBall.Satellite(player,
                        ProcedureUtils.getNonAirBlocks(world, new AxisAlignedBB(spawnPos).func_72321_a(20, 20, 20)));
                    world.func_72838_d(satellite);
                    satellite.func_189654_d(false);

                    player.func_146105_b(new TextComponentString(
                        TextFormatting.AQUA + "Tengai Shinsei! (Summoned meteor)"), true);
                } else {
                    player.func_146105_b(new TextComponentString(
                        TextFormatting.RED + "Failed to load meteor structure!"), true);
                }
            }
        }
    }

    /**
     * Accepts a Byakugan helmet only in Tenseigan form, active, and at Tenseigan stage or higher.
     * It accepts a Sharingan helmet only when Rinnegan is unlocked, it is in Rinnegan form and it
     * is active. Any other item gives false.
     */
    private static boolean canUseDevaPath(EntityPlayer player, ItemStack helmet) {
        if (helmet.func_77973_b() == ItemDynamicByakugan.helmet) {
            return ItemDynamicByakugan.getCurrentForm(helmet) == ItemDynamicByakugan.FORM_TENSEIGAN &&
                   ItemDynamicByakugan.isActive(helmet) &&
                   ItemDynamicByakugan.getStage(helmet) >= ItemDynamicByakugan.STAGE_TENSEIGAN;
        } else if (helmet.func_77973_b() == ItemDynamicSharingan.helmet) {
            return ItemDynamicSharingan.isRinneganUnlocked(helmet) &&
                   ItemDynamicSharingan.isInRinneganForm(helmet) &&
                   ItemDynamicSharingan.isActive(helmet);
        }
        return false;
    }

    /**
     * Returns 0 once the stored deadline is reached, otherwise the whole seconds left, truncated
     * in the same way as the cooldown message.
     */
    public static int getChibakuCooldown(EntityPlayer player) {
        long worldTime = player.field_70170_p.func_82737_E();
        long cooldownEnd = player.getEntityData().func_74763_f(NBT_CHIBAKU_COOLDOWN);
        if (worldTime >= cooldownEnd) return 0;
        return (int)((cooldownEnd - worldTime) / 20);
    }

    public static int getTengaiCooldown(EntityPlayer player) {
        long worldTime = player.field_70170_p.func_82737_E();
        long cooldownEnd = player.getEntityData().func_74763_f(NBT_TENGAI_COOLDOWN);
        if (worldTime >= cooldownEnd) return 0;
        return (int)((cooldownEnd - worldTime) / 20);
    }
}
