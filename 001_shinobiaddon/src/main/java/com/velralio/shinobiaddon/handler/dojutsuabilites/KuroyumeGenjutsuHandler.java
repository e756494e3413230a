/*
 * Runs a timed Kuroyume state on a living entity. The state is kept as flags and counters in the
 * entity's own NBT, plus a static map of the blocks each cast replaced. applyKuroyume writes that
 * state, replaces nearby blocks with black water and schedules their restoration.
 * handleKuroyumeEffects is then called repeatedly; it counts the duration down, applies status
 * effects and damage, and calls breakKuroyume on expiry or when the caster is gone. breakKuroyume
 * restores the blocks from the static map, or from the NBT position list if the map has no entry,
 * and then clears every key.
 */
package com.velralio.shinobiaddon.handler.dojutsuabilites;

import com.google.common.collect.Maps;
import com.velralio.shinobiaddon.blocks.ShinobiAddonBlocks;
import com.velralio.shinobiaddon.config.MSAbilityConfig;
import com.velralio.shinobiaddon.handler.AffectedEntityRegistry;
import com.velralio.shinobiaddon.handler.BlockRestoreScheduler;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.block.BlockBush;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Blocks;
import net.minecraft.init.MobEffects;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.network.play.server.SPacketChangeGameState;
import net.minecraft.network.play.server.SPacketCustomSound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

/**
 * Handler for Kuroyume Genjutsu effects
 * Creates black water pool and applies drowning effects and damage
 */
public class KuroyumeGenjutsuHandler {

    private static final String KUROYUME_TAG = "kuroyume_genjutsu";
    private static final String KUROYUME_DURATION_TAG = "kuroyume_duration";
    private static final String KUROYUME_CASTER_TAG = "kuroyume_caster";
    private static final String KUROYUME_DAMAGE_TIMER_TAG = "kuroyume_damage_timer";
    private static final String KUROYUME_WATER_BLOCKS_TAG = "kuroyume_water_blocks";

    // Track water blocks placed by each Kuroyume (keyed by jutsu UUID)
    private static final Map<UUID, Map<BlockPos, IBlockState>> kuroyumeWaterBlocks = new HashMap<>();

    /**
     * Each call counts as one tick. With a starting duration of 200, effects fire at 180, 160 and
     * so on down to 0, damage fires on every 40th call, and the 200th call ends the state.
     */
    public static void handleKuroyumeEffects(EntityLivingBase entity) {
        NBTTagCompound nbt = entity.getEntityData();
        if (!nbt.func_74767_n(KUROYUME_TAG)) {
            return;
        }

        // Skip if entity is dead or removed
        if (!entity.func_70089_S() || entity.field_70128_L) {
            // Ending here also restores the pool, so dead or removed entities do not leave black
            // water behind.
            breakKuroyume(entity);
            return;
        }

        // Check if caster is still alive
        UUID casterUUID = getCasterUUID(entity);
        // A missing or unreadable caster id skips this check, so the state then runs until its
        // duration ends. A caster id that matches no player in this world ends the state on the
        // next call.
        if (casterUUID != null) {
            EntityPlayer caster = entity.field_70170_p.func_152378_a(casterUUID);
            if (caster == null || !caster.func_70089_S() || caster.field_70128_L) {
                breakKuroyume(entity);
                return;
            }
        }

        // Get duration and damage timer
        int duration = nbt.func_74762_e(KUROYUME_DURATION_TAG);
        int damageTimer = nbt.func_74762_e(KUROYUME_DAMAGE_TIMER_TAG);

        // Decrease duration
        duration--;
        nbt.func_74768_a(KUROYUME_DURATION_TAG, duration);

        // Apply effects every second (20 ticks)
        if (duration % 20 == 0) {
            applyKuroyumeEffects(entity);
        }

        // Apply damage every 2 seconds (40 ticks)
        damageTimer++;
        if (damageTimer >= 40) { // 2 seconds
            applyKuroyumeDamage(entity);
            damageTimer = 0; // Reset timer
        }
        nbt.func_74768_a(KUROYUME_DAMAGE_TIMER_TAG, damageTimer);

        // Remove Kuroyume if duration expired
        if (duration <= 0) {
            // There is no return after breaking, so particles may still spawn on this final call.
            breakKuroyume(entity);
        }

        // Particle effects (black water bubbles)
        if (entity.field_70170_p.field_73012_v.nextFloat() < 0.3f) {
            createKuroyumeParticles(entity);
        }
    }

    /**
     * Re-applies five potion effects of 30 ticks every 20 calls, which gives 10 ticks of overlap
     * so the effects do not flicker off between refreshes. It also shows one random line from the
     * message array on the player's action bar.
     */
    private static void applyKuroyumeEffects(EntityLivingBase target) {
        // Apply suffocation-like effects
        target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 30, 4, false, false));
        target.func_70690_d(new PotionEffect(MobEffects.field_76419_f, 30, 5, false, false));
        target.func_70690_d(new PotionEffect(MobEffects.field_76437_t, 30, 3, false, false));
        target.func_70690_d(new PotionEffect(MobEffects.field_76431_k, 30, 2, false, false));
        target.func_70690_d(new PotionEffect(MobEffects.field_76440_q, 30, 3, false, false));

        // Send message to target players
        if (target instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) target;
            String[] drowningMessages = {
                    "The water fills your lungs...",
                    "You struggle to breathe...",
                    "The dark water surrounds you...",
                    "You sink deeper into the abyss...",
                    "The current pulls you down..."
            };
            String message = drowningMessages[target.field_70170_p.field_73012_v.nextInt(drowningMessages.length)];
            player.func_146105_b(new TextComponentString(message), true); // Action bar message
        }
    }

    private static void applyKuroyumeDamage(EntityLivingBase target) {
        NBTTagCompound nbt = target.getEntityData();

        // Get damage percentage stored on the entity
        float damagePercent = nbt.func_74760_g("kuroyume_damage_percent");

        // Fallback to config if not stored
        if (damagePercent <= 0) {
            damagePercent = MSAbilityConfig.kuroyume_damagePercent;
        }

        // Create damage source that bypasses armor and counts as magic
        DamageSource genjutsuDamage = new DamageSource("kuroyume_genjutsu")
                .func_76348_h()
                .func_82726_p();

        // Calculate damage scaled to target's max health
        float maxHp = target.func_110138_aP();
        // The 40% cap is applied before the floor of 2, so the floor wins on weak targets. At 20
        // max HP and 0.5, damage is 10, capped to 8. At 4 max HP and 0.1, damage is 0.4, capped to
        // 1.6, then raised to 2.
        float damage = maxHp * damagePercent;

        // Cap damage at 40% max HP
        float maxAllowed = maxHp * 0.4f;
        damage = Math.min(damage, maxAllowed);

        // Minimum damage of 2
        damage = Math.max(2.0f, damage);

        System.out.println("[Kuroyume] Applying " + damage + " damage to " + target.func_70005_c_() +
                " (" + (damagePercent * 100) + "% of max HP)");

        // Apply damage
        target.func_70097_a(genjutsuDamage, damage);

        // Show a one-time message to target players
        if (target instanceof EntityPlayer && !nbt.func_74767_n("kuroyume_message_shown")) {
            EntityPlayer player = (EntityPlayer) target;
            player.func_146105_b(new TextComponentString("The black dream tears at your soul..."), false);
            nbt.func_74757_a("kuroyume_message_shown", true);
        }
    }

    private static void createKuroyumeParticles(EntityLivingBase target) {
        World world = target.field_70170_p;
        // Particles are sent through the server world so nearby clients see them. On the client
        // side nothing is spawned.
        if (!world.field_72995_K && world instanceof WorldServer) {
            WorldServer serverWorld = (WorldServer) world;

            double x = target.field_70165_t;
            double y = target.field_70163_u + target.field_70131_O * 0.5;
            double z = target.field_70161_v;

            // Dark smoke particles (representing the black water)
            serverWorld.func_175739_a(
                    EnumParticleTypes.SMOKE_LARGE,
                    x, y, z,
                    3, // count
                    0.8, 0.8, 0.8, // spread
                    0.01); // speed

            // Water drip particles (falling dark water)
            if (world.field_73012_v.nextFloat() < 0.5f) {
                serverWorld.func_175739_a(
                        EnumParticleTypes.DRIP_WATER,
                        x, y + 1.0, z,
                        2, // count
                        0.5, 0.3, 0.5, // spread
                        0.05); // speed
            }
        }
    }

    /**
     * Check if entity is currently under Kuroyume
     */
    public static boolean isUnderKuroyume(EntityLivingBase entity) {
        return entity.getEntityData().func_74767_n(KUROYUME_TAG);
    }

    /**
     * Apply Kuroyume effect to a target
     */
    public static void applyKuroyume(EntityLivingBase target, EntityLivingBase caster, int duration) {
        // The target's NBT is written before the pool is spawned, because spawnBlackWaterPool
        // stores its position list in this same compound. A second call on an entity already
        // affected overwrites every key, including the cast id.
        NBTTagCompound nbt = target.getEntityData();
        nbt.func_74757_a(KUROYUME_TAG, true);
        nbt.func_74768_a(KUROYUME_DURATION_TAG, duration);
        nbt.func_74778_a(KUROYUME_CASTER_TAG, caster.func_110124_au().toString());
        nbt.func_74768_a(KUROYUME_DAMAGE_TIMER_TAG, 0);
        nbt.func_74768_a("kuroyume_initial_duration", duration);

        // Generate ONE UUID for this Kuroyume instance
        UUID kuroyumeId = UUID.randomUUID();
        nbt.func_74778_a("kuroyume_id", kuroyumeId.toString());

        // Register this entity for tracking
        AffectedEntityRegistry.mark(target);

        // Spawn black water around target
        spawnBlackWaterPool(target, kuroyumeId);

        // Schedule restoration of ONLY this Kuroyume's jutsu blocks
        if (target.field_70170_p instanceof WorldServer) {
            // Receives the same duration value that the handler counts down per call. The
            // scheduler's own unit is not defined in this class.
            BlockRestoreScheduler.scheduleJutsuBlocksRestore(
                    (WorldServer) target.field_70170_p,
                    kuroyumeId,
                    duration
            );
        }

        if (target instanceof EntityPlayerMP) {
            EntityPlayerMP targetPlayer = (EntityPlayerMP) target;

            // Send sound to target
            targetPlayer.field_71135_a.func_147359_a(new SPacketCustomSound(
                    "narutomod:genjutsu",
                    SoundCategory.PLAYERS,
                    targetPlayer.field_70165_t, targetPlayer.field_70163_u, targetPlayer.field_70161_v,
                    1.0f, 1.0f
            ));

            // Send message
            targetPlayer.func_146105_b(new TextComponentString("You are trapped in the Black Dream!"), false);

            // Apply Elder Guardian effect
            sendElderGuardianEffect(targetPlayer, caster);
        }
    }

    /**
     * Covers a 5 by 4 by 5 box: 2 blocks each way on X and Z, 1 below and 2 above the feet. For a
     * target at (10, 64, 10), that is x 8 to 12, y 63 to 66 and z 8 to 12, or at most 100 blocks.
     */
    private static void spawnBlackWaterPool(EntityLivingBase target, UUID kuroyumeId) {
        World world = target.field_70170_p;
        // Client-side calls do nothing, so only the server records and changes blocks.
        if (world.field_72995_K) return;

        BlockPos centerPos = target.func_180425_c();

        int minX = centerPos.func_177958_n() - 2;
        int maxX = centerPos.func_177958_n() + 2;
        int minZ = centerPos.func_177952_p() - 2;
        int maxZ = centerPos.func_177952_p() + 2;
        int minY = centerPos.func_177956_o() - 1;
        int maxY = centerPos.func_177956_o() + 2;

        // Track this Kuroyume's water blocks
        Map<BlockPos, IBlockState> waterBlocks = Maps.newHashMap();
        NBTTagList waterBlocksList = new NBTTagList();

        for (BlockPos pos : BlockPos.func_191531_b(minX, minY, minZ, maxX, maxY, maxZ)) {
            IBlockState blockstate = world.func_180495_p(pos);

            // Only replace air, water or plant blocks
            if (blockstate.func_185904_a() == Material.field_151579_a ||
                    blockstate.func_185904_a() == Material.field_151581_o ||
                    blockstate.func_177230_c() instanceof BlockBush) {

                // Water-material blocks and plants are saved here too, so that restoreWater can
                // put the originals back. Solid blocks are never touched.
                waterBlocks.put(pos.func_185334_h(), blockstate); // Save original
                NBTTagCompound posTag = new NBTTagCompound();
                posTag.func_74768_a("x", pos.func_177958_n());
                posTag.func_74768_a("y", pos.func_177956_o());
                posTag.func_74768_a("z", pos.func_177952_p());
                // The same positions are also kept in the entity's NBT, without block states. This
                // lets removeBlackWaterPool clear the pool when the in-memory map has lost this
                // id.
                waterBlocksList.func_74742_a(posTag);
                world.func_175656_a(pos, ShinobiAddonBlocks.BLACK_WATER_BLOCK.func_176223_P());
            }
        }

        kuroyumeWaterBlocks.put(kuroyumeId, waterBlocks);
        target.getEntityData().func_74782_a(KUROYUME_WATER_BLOCKS_TAG, waterBlocksList);
    }

    public static void restoreWater(WorldServer world, UUID kuroyumeId) {
        // Removing the entry makes a repeated call for the same id do nothing. It also means
        // blocks are restored only once, whichever caller gets there first.
        Map<BlockPos, IBlockState> waterBlocks = kuroyumeWaterBlocks.remove(kuroyumeId);
        if (waterBlocks == null) return;

        for (Map.Entry<BlockPos, IBlockState> entry : waterBlocks.entrySet()) {
            // Saved states are written back without checking the current block, so any change made
            // in the meantime is overwritten.
            world.func_175656_a(entry.getKey(), entry.getValue());
        }
    }

    private static void sendElderGuardianEffect(EntityPlayerMP target, EntityLivingBase caster) {
        SPacketChangeGameState packet = new SPacketChangeGameState(10, 0.0F);
        target.field_71135_a.func_147359_a(packet);
        target.func_146105_b(new TextComponentString(caster.func_70005_c_() + "'s Kuroyume!"), true);
    }

    /**
     * Break Kuroyume effect
     */
    public static void breakKuroyume(EntityLivingBase entity) {
        NBTTagCompound nbt = entity.getEntityData();
        // This guard makes repeated breaks harmless. Only the first break restores blocks and
        // shows the free message.
        if (!nbt.func_74767_n(KUROYUME_TAG)) {
            return;
        }

        // Get the Kuroyume UUID for this specific instance
        if (nbt.func_74764_b("kuroyume_id")) {
            try {
                UUID kuroyumeId = UUID.fromString(nbt.func_74779_i("kuroyume_id"));

                // Restore water for this specific Kuroyume
                if (entity.field_70170_p instanceof WorldServer) {
                    // If there is no map entry, the fallback clears the black water using the NBT
                    // list. The following restoreWater call then finds nothing and returns.
                    if (!kuroyumeWaterBlocks.containsKey(kuroyumeId)) {
                        removeBlackWaterPool(entity);
                    }
                    // Any exception in this block, including a malformed id, is ignored, and the
                    // NBT cleanup below still runs.
                    restoreWater((WorldServer) entity.field_70170_p, kuroyumeId);
                }
            } catch (Exception e) {
                // Invalid UUID, skip water restoration
            }
        }

        // Clear NBT
        nbt.func_74757_a(KUROYUME_TAG, false);
        nbt.func_82580_o(KUROYUME_DURATION_TAG);
        nbt.func_82580_o(KUROYUME_CASTER_TAG);
        nbt.func_82580_o(KUROYUME_DAMAGE_TIMER_TAG);
        nbt.func_82580_o("kuroyume_id");
        nbt.func_82580_o("kuroyume_message_shown");
        nbt.func_82580_o("kuroyume_damage_percent");
        nbt.func_82580_o(KUROYUME_WATER_BLOCKS_TAG);

        if (entity instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) entity;
            player.func_146105_b(
                    new TextComponentString("You break free from the Black Dream..."),
                    true); // Action bar message
        }
    }

    /**
     * Remove the black water pool
     */
    private static void removeBlackWaterPool(EntityLivingBase entity) {
        // The fallback cannot restore the original blocks, because only positions were saved. Each
        // position that still holds black water is set to the default state of
        // Blocks.field_150350_a, so any water or plants that were there before are not brought
        // back.
        World world = entity.field_70170_p;
        if (world.field_72995_K) return;

        NBTTagCompound nbt = entity.getEntityData();
        if (!nbt.func_150297_b(KUROYUME_WATER_BLOCKS_TAG, 9)) { // 9 = TAG_List
            return;
        }

        NBTTagList waterBlocksList = nbt.func_150295_c(KUROYUME_WATER_BLOCKS_TAG, 10); // 10 = TAG_Compound

        for (int i = 0; i < waterBlocksList.func_74745_c(); i++) {
            NBTTagCompound posTag = waterBlocksList.func_150305_b(i);
            int x = posTag.func_74762_e("x");
            int y = posTag.func_74762_e("y");
            int z = posTag.func_74762_e("z");

            BlockPos pos = new BlockPos(x, y, z);

            // Only remove if it's still black water (not been changed)
            if (world.func_180495_p(pos).func_177230_c() == ShinobiAddonBlocks.BLACK_WATER_BLOCK) {
                world.func_175656_a(pos, Blocks.field_150350_a.func_176223_P());

                // Dispersal particles
                if (world instanceof WorldServer) {
                    WorldServer serverWorld = (WorldServer) world;
                    serverWorld.func_175739_a(
                            EnumParticleTypes.SMOKE_NORMAL,
                            pos.func_177958_n() + 0.5, pos.func_177956_o() + 0.5, pos.func_177952_p() + 0.5,
                            5, 0.3, 0.3, 0.3, 0.01);
                }
            }
        }
    }

    /**
     * Get caster UUID for Kuroyume
     */
    public static UUID getCasterUUID(EntityLivingBase target) {
        // Returns null if the key is missing or the text is not a valid UUID. Callers treat null
        // as meaning there is no caster to check.
        NBTTagCompound nbt = target.getEntityData();
        if (!nbt.func_74764_b(KUROYUME_CASTER_TAG)) {
            return null;
        }

        try {
            return UUID.fromString(nbt.func_74779_i(KUROYUME_CASTER_TAG));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
