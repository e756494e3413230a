package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.Mirror;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.Rotation;
import net.minecraft.util.SoundCategory;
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
import net.minecraft.world.gen.structure.template.PlacementSettings;
import net.minecraft.world.gen.structure.template.Template;
import net.narutomod.Chakra;
import net.narutomod.entity.EntityChibakuTenseiBall;
import net.narutomod.potion.PotionFlight;
import net.narutomod.procedure.ProcedureUtils;

/**
 * Deva Path Abilities for Tenseigan
 * <p>
 * Chibaku Tensei (Planetary Devastation):
 * - Spawns a Chibaku Tensei gravity ball
 * - Chakra Cost: 5000 per use
 * - Cooldown: 6000 ticks (300 seconds)
 * <p>
 * Tengai Shinsei (Heaven's Beckoning):
 * - Without satellite: Grants flight and summons a meteor from above
 * - With satellite: Drops the satellite at a lower cost
 * - Chakra Cost: 5000 (no satellite) or 1000 (with satellite)
 * - Cooldown: 6000 ticks if no satellite present
 */
public class TenseiganDevaPathAbility {

    // Chakra costs
    private static final double CHIBAKU_TENSEI_CHAKRA = 5000.0;
    private static final double TENGAI_SHINSEI_CHAKRA = 5000.0;

    // Cooldowns
    private static final long CHIBAKU_TENSEI_COOLDOWN = 6000L;
    private static final long TENGAI_SHINSEI_COOLDOWN = 6000L;

    // NBT keys for cooldowns
    private static final String NBT_CHIBAKU_COOLDOWN = "chibakutenseicd";
    private static final String NBT_TENGAI_COOLDOWN = "tengaishinseicd";

    /**
     * Execute the Deva Path ability.
     * <p>
     * Priority:
     * 1. If sneaking: Tengai Shinsei (if no satellite) or drop satellite (if satellite exists)
     * 2. If not sneaking: Chibaku Tensei
     */
    public static void execute(EntityPlayerMP player, boolean isSneaking) {
        // Runs only on the server. Both abilities need the same Byakugan or Rinnegan conditions
        // that Bansho Tenin checks.
        if (player == null || player.field_70170_p == null) return;
        if (player.field_70170_p.field_72995_K) return;

        World world = player.field_70170_p;

        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        if (!canUseDevaPath(player, helmet)) return;

        if (isSneaking) {
            executeTengaiShinsei(player, world);
        } else {
            executeChibakuTensei(player, world);
        }
    }

    /**
     * Chibaku Tensei (Planetary Devastation)
     */
    private static void executeChibakuTensei(EntityPlayerMP player, World world) {
        long currentTime = world.func_82737_E();
        long cooldownEnd = player.getEntityData().func_74763_f(NBT_CHIBAKU_COOLDOWN);

        // Check cooldown (skip for creative)
        if (!player.func_184812_l_() && currentTime < cooldownEnd) {
            int remaining = (int) ((cooldownEnd - currentTime) / 20);
            player.func_146105_b(new TextComponentString(
                    TextFormatting.YELLOW + "Chibaku Tensei on cooldown: " + remaining + "s"), true);
            return;
        }

        // Check chakra (skip for creative)
        Chakra.Pathway cp = Chakra.pathway(player);
        // A failed amount or consume check returns before the cooldown is written, so a failed
        // attempt starts no cooldown.
        if (!player.func_184812_l_()) {
            if (cp.getAmount() < CHIBAKU_TENSEI_CHAKRA) {
                cp.warningDisplay();
                return;
            }
            if (!cp.consume(CHIBAKU_TENSEI_CHAKRA)) {
                cp.warningDisplay();
                return;
            }
        }

        // Set cooldown
        player.getEntityData().func_74772_a(NBT_CHIBAKU_COOLDOWN, currentTime + CHIBAKU_TENSEI_COOLDOWN);

        // Play sound
        SoundEvent sound = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:chibakutensei"));
        if (sound != null) {
            world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v, sound, SoundCategory.NEUTRAL, 10, 1);
        }

        // Spawn the Chibaku Tensei gravity ball
        Entity chibaku = new EntityChibakuTenseiBall.EntityCustom(player);
        world.func_72838_d(chibaku);

        player.func_146105_b(new TextComponentString(TextFormatting.AQUA + "Chibaku Tensei!"), true);
    }

    /**
     * Tengai Shinsei (Heaven's Beckoning)
     * <p>
     * With satellite present: Drop the satellite down
     * Without satellite: Summon a meteor from the sky
     */
    private static void executeTengaiShinsei(EntityPlayerMP player, World world) {
        long currentTime = world.func_82737_E();
        long cooldownEnd = player.getEntityData().func_74763_f(NBT_TENGAI_COOLDOWN);

        // Find target position by looking where player is aiming
        Vec3d eyePos = player.func_174824_e(1.0F);
        Vec3d lookVec = eyePos.func_178787_e(player.func_70040_Z().func_186678_a(100.0D));
        // The target is searched along the look direction out to 100 blocks.
        RayTraceResult rtr = world.func_147447_a(eyePos, lookVec, false, false, true);

        // These are used when the ray hits nothing. The int casts truncate toward zero, so -3.7
        // becomes -3, not -4.
        int targetX = (int) player.field_70165_t;
        int targetY = (int) player.field_70163_u;
        int targetZ = (int) player.field_70161_v;

        if (rtr != null && rtr.func_178782_a() != null) {
            targetX = rtr.func_178782_a().func_177958_n();
            targetY = rtr.func_178782_a().func_177956_o();
            targetZ = rtr.func_178782_a().func_177952_p();
        }

        // Find the nearest satellite around this player
        Entity existingSatellite = world.func_72857_a(
                EntityChibakuTenseiBall.Satellite.class,
                player.func_174813_aQ().func_72314_b(64.0D, 0.0D, 64.0D)
                        .func_72321_a(0.0D, 128.0D, 0.0D),
                player);

        // Initialize pathway for chakra operations
        Chakra.Pathway cp = Chakra.pathway(player);

        // Dropping costs 1000 and writes no cooldown, so it can repeat while a satellite is in
        // range.
        if (existingSatellite != null) {
            // Satellite exists - drop it at lower cost
            double reducedCost = 1000.0;

            // Check chakra (skip for creative)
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

            // Grant flight temporarily
            player.func_70690_d(new PotionEffect(PotionFlight.potion, 300));

            // Play sound
            SoundEvent sound = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:tengaishinsei"));
            if (sound != null) {
                world.func_184148_a(null, targetX, targetY, targetZ, sound, SoundCategory.NEUTRAL, 5, 1);
            }

            // Drop the satellite
            existingSatellite.func_189654_d(false);
            Vec3d dropVec = new Vec3d(
                    targetX - existingSatellite.field_70165_t,
                    targetY - existingSatellite.field_70163_u,
                    targetZ - existingSatellite.field_70161_v);

            // Calculate trajectory
            double speed = 0.04; // Gravity acceleration
            // The fall time comes from y = g t^2 / 2 with g = 0.04. A 50-block drop gives sqrt(50
            // * 2 / 0.04) = 50 ticks. Horizontal speed is distance / time * 1.2, so 30 blocks
            // gives 0.72 per tick. Vertical motion is not set here.
            double time = MathHelper.func_76133_a(Math.abs(dropVec.field_72448_b) * 2.0D / speed);
            existingSatellite.field_70159_w = dropVec.field_72450_a / time * 1.2D;
            existingSatellite.field_70179_y = dropVec.field_72449_c / time * 1.2D;

            player.func_146105_b(new TextComponentString(
                    TextFormatting.AQUA + "Tengai Shinsei! (Dropped satellite)"), true);
        } else {
            // No satellite - summon a meteor

            // Check cooldown (skip for creative)
            if (!player.func_184812_l_() && currentTime < cooldownEnd) {
                int remaining = (int) ((cooldownEnd - currentTime) / 20);
                player.func_146105_b(new TextComponentString(
                        TextFormatting.YELLOW + "Tengai Shinsei on cooldown: " + remaining + "s"), true);
                return;
            }

            // Check chakra (skip for creative)
            if (!player.func_184812_l_()) {
                if (cp.getAmount() < TENGAI_SHINSEI_CHAKRA) {
                    cp.warningDisplay();
                    return;
                }
                if (!cp.consume(TENGAI_SHINSEI_CHAKRA)) {
                    cp.warningDisplay();
                    return;
                }
            }

            // Set cooldown
            player.getEntityData().func_74772_a(NBT_TENGAI_COOLDOWN, currentTime + TENGAI_SHINSEI_COOLDOWN);

            // Grant flight temporarily
            player.func_70690_d(new PotionEffect(PotionFlight.potion, 300));

            // Play sound
            SoundEvent sound = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:tengaishinsei"));
            if (sound != null) {
                world.func_184148_a(null, targetX, targetY, targetZ, sound, SoundCategory.NEUTRAL, 5, 1);
            }

            // Load and spawn the meteor structure
            if (world instanceof WorldServer) {
                net.minecraft.world.gen.structure.template.Template template =
                        ((WorldServer) world).func_184163_y().func_186237_a(
                                world.func_73046_m(),
                                new ResourceLocation("narutomod", "meteor"));

                if (template != null) {
                    // Spawn meteor high above target
                    BlockPos spawnPos = new BlockPos(targetX - 10, targetY + 90, targetZ - 10);

                    // Trigger block update at the spawn position
                    IBlockState blockState = world.func_180495_p(spawnPos);
                    world.func_184138_a(spawnPos, blockState, blockState, 3);

                    // Place the meteor structure
                    template.func_186260_a(world, spawnPos,
                            new net.minecraft.world.gen.structure.template.PlacementSettings()
                                    .func_186220_a(net.minecraft.util.Rotation.NONE)
                                    .func_186214_a(Mirror.NONE)
                                    .func_186218_a(null)
                                    .func_186225_a(null)
                                    .func_186226_b(true)
                                    .func_186222_a(false));

                    // Spawn satellite entity at meteor location
                    Entity satellite = new EntityChibakuTenseiBall.Satellite(
                            player,
                            ProcedureUtils.getNonAirBlocks(world,
                                    new net.minecraft.util.math.AxisAlignedBB(spawnPos).func_72321_a(20.0D, 20.0D, 20.0D)),
                            5);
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
     * Check if player can use Deva Path abilities.
     */
    private static boolean canUseDevaPath(EntityPlayer player, ItemStack helmet) {
        if (helmet.func_77973_b() == ItemDynamicByakugan.helmet) {
            // Tenseigan (form 2) required
            return ItemDynamicByakugan.getCurrentForm(helmet) == 2
                    && ItemDynamicByakugan.isActive(helmet)
                    && ItemDynamicByakugan.getStage(helmet) >= 2;
        }
        if (helmet.func_77973_b() == ItemDynamicSharingan.helmet) {
            // Rinnegan required
            return ItemDynamicSharingan.isRinneganUnlocked(helmet)
                    && ItemDynamicSharingan.isInRinneganForm(helmet)
                    && ItemDynamicSharingan.isActive(helmet);
        }
        return false;
    }

    /**
     * Get remaining Chibaku Tensei cooldown in seconds.
     */
    public static int getChibakuCooldown(EntityPlayer player) {
        // Returns whole seconds, truncated, and 0 when no cooldown is pending.
        long currentTime = player.field_70170_p.func_82737_E();
        long cooldownEnd = player.getEntityData().func_74763_f(NBT_CHIBAKU_COOLDOWN);
        if (currentTime >= cooldownEnd) return 0;
        return (int) ((cooldownEnd - currentTime) / 20);
    }

    /**
     * Get remaining Tengai Shinsei cooldown in seconds.
     */
    public static int getTengaiCooldown(EntityPlayer player) {
        long currentTime = player.field_70170_p.func_82737_E();
        long cooldownEnd = player.getEntityData().func_74763_f(NBT_TENGAI_COOLDOWN);
        if (currentTime >= cooldownEnd) return 0;
        return (int) ((cooldownEnd - currentTime) / 20);
    }
}
