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
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.util.Constants;

/**
 * Drives the Kuroyume state kept in an entity's own NBT. applyKuroyume sets it up,
 * handleKuroyumeEffects advances it by one step per call, and breakKuroyume tears it down.
 * Replaced blocks live in the static map below, keyed by a per-cast id; their positions are also
 * kept in the target's NBT, so a pool whose map entry was lost (a server restart) is still removed.
 */
public class KuroyumeGenjutsuHandler {
    
    private static final String KUROYUME_TAG = "kuroyume_genjutsu";
    private static final String KUROYUME_DURATION_TAG = "kuroyume_duration";
    private static final String KUROYUME_CASTER_TAG = "kuroyume_caster";
    private static final String KUROYUME_DAMAGE_TIMER_TAG = "kuroyume_damage_timer";
    private static final String KUROYUME_WATER_BLOCKS_TAG = "kuroyume_water_blocks";
    
    // Original block states replaced by black water, keyed by kuroyumeId
    private static final Map<UUID, Map<BlockPos, IBlockState>> kuroyumeWaterBlocks = new HashMap<>();
    
    /**
     * Every timer here counts calls, so this should run once per tick per entity. It returns at
     * once for entities without the tag, so it can be called on every entity.
     */
    public static void handleKuroyumeEffects(EntityLivingBase entity) {
        NBTTagCompound nbt = entity.getEntityData();
        if (!nbt.func_74767_n(KUROYUME_TAG)) {
            return; // Not under kuroyume genjutsu
        }
        
        // Check if entity is dead or removed
        if (!entity.func_70089_S() || entity.field_70128_L) {
            breakKuroyume(entity);
            return;
        }
        
        // Check if caster is still valid
        UUID casterUUID = getCasterUUID(entity);
        // A missing or unparsable caster id skips this check, leaving only the duration to end the
        // effect.
        if (casterUUID != null) {
            // The caster is looked up only in the target's own world. A caster who has left that
            // world or logged off also ends the effect.
            EntityPlayer caster = entity.field_70170_p.func_152378_a(casterUUID);
            if (caster == null || !caster.func_70089_S() || caster.field_70128_L) {
                // Caster is dead or removed, break kuroyume
                breakKuroyume(entity);
                return;
            }
        }
        
        // Count down the remaining duration
        int duration = nbt.func_74762_e(KUROYUME_DURATION_TAG);
        int damageTimer = nbt.func_74762_e(KUROYUME_DAMAGE_TIMER_TAG);
        
        // The duration is decremented before the checks. A duration of 100 applies effects at 80,
        // 60, 40, 20 and 0, and ends on the 100th call.
        duration--;
        nbt.func_74768_a(KUROYUME_DURATION_TAG, duration);
        
        // Apply effects every second (20 ticks)
        if (duration % 20 == 0) {
            applyKuroyumeEffects(entity);
        }
        
        // Apply damage every 2 seconds (40 ticks)
        damageTimer++;
        // The damage timer runs separately from the duration and starts at 0, so the first hit
        // lands on the 40th call.
        if (damageTimer >= 40) {
            applyKuroyumeDamage(entity);
            damageTimer = 0;
        }
        nbt.func_74768_a(KUROYUME_DAMAGE_TIMER_TAG, damageTimer);
        
        // Check if duration ended
        if (duration <= 0) {
            breakKuroyume(entity);
        }
        
        // Create particle effects
        if (entity.field_70170_p.field_73012_v.nextFloat() < 0.3f) {
            // Rolled at 30% on each call, which gives about 6 bursts a second at 20 calls a
            // second.
            createKuroyumeParticles(entity);
        }
    }
    
    private static void applyKuroyumeEffects(EntityLivingBase target) {
        // Apply debilitating effects
        target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 30, 4, false, false));
        target.func_70690_d(new PotionEffect(MobEffects.field_76419_f, 30, 5, false, false));
        target.func_70690_d(new PotionEffect(MobEffects.field_76437_t, 30, 3, false, false));
        target.func_70690_d(new PotionEffect(MobEffects.field_76431_k, 30, 2, false, false));
        target.func_70690_d(new PotionEffect(MobEffects.field_76440_q, 30, 3, false, false));
        
        // Show message to player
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
            player.func_146105_b(new net.minecraft.util.text.TextComponentString(message), true);
        }
    }
    
    private static void applyKuroyumeDamage(EntityLivingBase target) {
        NBTTagCompound nbt = target.getEntityData();
        // A missing key reads as 0, so any value at or below 0 falls back to the config value.
        float damagePercent = nbt.func_74760_g("kuroyume_damage_percent");
        
        // If no custom damage is set, use config value
        if (damagePercent <= 0) {
            damagePercent = MSAbilityConfig.kuroyume_damagePercent;
        }
        
        // Create a damage source for genjutsu damage
        DamageSource genjutsuDamage = new DamageSource("kuroyume_genjutsu").func_76348_h().func_82726_p();
        
        // Calculate damage based on target's max health
        float maxHp = target.func_110138_aP();
        float damage = maxHp * damagePercent;
        
        // Cap damage to prevent instant death (max 40% of max health per hit)
        float maxAllowed = maxHp * 0.4f;
        // Example: max health 20 at 10% gives 2, while 60% gives 12, which is capped to 8.
        damage = Math.min(damage, maxAllowed);
        
        // Minimum damage of 2 (1 heart)
        damage = Math.max(2.0f, damage);
        
        // Log damage for debugging
        System.out.println("[Kuroyume] Applying " + damage + " damage to " + target.func_70005_c_() + 
                          " (" + (damagePercent * 100) + "% of max HP)");
        
        // Apply the damage
        target.func_70097_a(genjutsuDamage, damage);
        
        // Show damage message
        if (target instanceof EntityPlayer && !nbt.func_74767_n("kuroyume_message_shown")) {
            EntityPlayer player = (EntityPlayer) target;
            player.func_146105_b(new net.minecraft.util.text.TextComponentString(
                "The black dream tears at your soul..."), false);
            nbt.func_74757_a("kuroyume_message_shown", true);
        }
    }
    
    private static void createKuroyumeParticles(EntityLivingBase target) {
        World world = target.field_70170_p;
        if (world.field_72995_K || !(world instanceof WorldServer)) return;
        
        WorldServer serverWorld = (WorldServer) world;
        double x = target.field_70165_t;
        double y = target.field_70163_u + target.field_70131_O * 0.5;
        double z = target.field_70161_v;
        
        // Darker smoke particles
        serverWorld.func_175739_a(EnumParticleTypes.SMOKE_LARGE, x, y, z, 3, 0.8, 0.8, 0.8, 0.01);
        
        // Occasional water drip particles
        if (world.field_73012_v.nextFloat() < 0.5f) {
            serverWorld.func_175739_a(EnumParticleTypes.DRIP_WATER, x, y + 1, z, 2, 0.5, 0.3, 0.5, 0.05);
        }
    }
    
    public static boolean isUnderKuroyume(EntityLivingBase entity) {
        return entity.getEntityData().func_74767_n(KUROYUME_TAG);
    }
    
    public static void applyKuroyume(EntityLivingBase target, EntityLivingBase caster, int duration) {
        NBTTagCompound nbt = target.getEntityData();
        
        // Set kuroyume data
        nbt.func_74757_a(KUROYUME_TAG, true);
        nbt.func_74768_a(KUROYUME_DURATION_TAG, duration);
        nbt.func_74778_a(KUROYUME_CASTER_TAG, caster.func_110124_au().toString());
        // This key has the same value as KUROYUME_DAMAGE_TIMER_TAG, and the two must stay equal.
        nbt.func_74768_a("kuroyume_damage_timer", 0);
        nbt.func_74768_a("kuroyume_initial_duration", duration);
        
        // Generate unique kuroyume ID and mark entity
        UUID kuroyumeId = UUID.randomUUID();
        nbt.func_74778_a("kuroyume_id", kuroyumeId.toString());
        AffectedEntityRegistry.mark(target);
        
        // Create black water pool
        spawnBlackWaterPool(target, kuroyumeId);
        
        // Schedule block restoration (dimension-aware)
        if (target.field_70170_p instanceof WorldServer) {
            // The scheduler gets the same id, which is the key into kuroyumeWaterBlocks.
            BlockRestoreScheduler.scheduleJutsuBlocksRestore((WorldServer) target.field_70170_p, kuroyumeId, duration);
        }
        
        // Send effect to player
        if (target instanceof EntityPlayerMP) {
            EntityPlayerMP targetPlayer = (EntityPlayerMP) target;
            
            // Play sound
            targetPlayer.field_71135_a.func_147359_a(new SPacketCustomSound(
                "narutomod:genjutsu", SoundCategory.PLAYERS, targetPlayer.field_70165_t, targetPlayer.field_70163_u, targetPlayer.field_70161_v, 1.0F, 1.0F));
            
            // Send message
            targetPlayer.func_146105_b(new net.minecraft.util.text.TextComponentString(
                "You are trapped in the Black Dream!"), false);
            
            // Send elder guardian mob effect
            sendElderGuardianEffect(targetPlayer, caster);
        }
    }
    
    private static void spawnBlackWaterPool(EntityLivingBase target, UUID kuroyumeId) {
        World world = target.field_70170_p;
        if (world.field_72995_K) return;
        
        BlockPos centerPos = target.func_180425_c();
        int radius = 2; 
        
        // Create a 5x5 pool around the target's position
        int minX = centerPos.func_177958_n() - radius;
        int maxX = centerPos.func_177958_n() + radius;
        int minZ = centerPos.func_177952_p() - radius;
        int maxZ = centerPos.func_177952_p() + radius;
        // Layers run from one below to two above the target's block, 4 in all, so the box holds at
        // most 5 x 5 x 4 = 100 positions.
        int minY = centerPos.func_177956_o() - 1; // Include layer below
        int maxY = centerPos.func_177956_o() + 2; // Extend upward for submersion
        
        Map<BlockPos, IBlockState> waterBlocks = Maps.newHashMap();
        NBTTagList waterBlocksList = new NBTTagList();
        
        // Replace air, fire and plants with black water blocks (3D area)
        for (BlockPos pos : BlockPos.func_191531_b(minX, minY, minZ, maxX, maxY, maxZ)) {
            // Only air, fire and plants are replaced and recorded; other blocks are never touched.
            IBlockState blockstate = world.func_180495_p(pos);
            
            // Check if block is air, fire, or a plant
            if (blockstate.func_185904_a() == Material.field_151579_a || 
                blockstate.func_185904_a() == Material.field_151581_o || 
                blockstate.func_177230_c() instanceof BlockBush) {
                
                // Store the original block state
                waterBlocks.put(pos.func_185334_h(), blockstate);
                NBTTagCompound posTag = new NBTTagCompound();
                posTag.func_74768_a("x", pos.func_177958_n());
                posTag.func_74768_a("y", pos.func_177956_o());
                posTag.func_74768_a("z", pos.func_177952_p());
                waterBlocksList.func_74742_a(posTag);
                
                // Place black water block
                world.func_175656_a(pos, ShinobiAddonBlocks.BLACK_WATER_BLOCK.func_176223_P());
            }
        }
        
        // Store the water blocks for restoration
        kuroyumeWaterBlocks.put(kuroyumeId, waterBlocks);
        target.getEntityData().func_74782_a(KUROYUME_WATER_BLOCKS_TAG, waterBlocksList);
    }
    
    /**
     * Restore the water when kuroyume ends
     * @param world The world to restore blocks in (should be server-side)
     */
    public static void restoreWater(WorldServer world, UUID kuroyumeId) {
        // Removing before restoring makes a second call with the same id do nothing, so whichever
        // caller comes first restores the blocks. An id not in the map is ignored.
        Map<BlockPos, IBlockState> waterBlocks = kuroyumeWaterBlocks.remove(kuroyumeId);
        if (waterBlocks == null) return;
        
        for (Map.Entry<BlockPos, IBlockState> entry : waterBlocks.entrySet()) {
            // The recorded state is written back only where black water still stands.
            if (world.func_180495_p(entry.getKey()).func_177230_c() != ShinobiAddonBlocks.BLACK_WATER_BLOCK) continue;
            world.func_175656_a(entry.getKey(), entry.getValue());
        }
    }
    
    private static void sendElderGuardianEffect(EntityPlayerMP target, EntityLivingBase caster) {
        // Send guardian curse sound effect
        SPacketChangeGameState packet = new SPacketChangeGameState(10, 0.0f);
        target.field_71135_a.func_147359_a(packet);
        
        // Send effect message
        target.func_146105_b(new net.minecraft.util.text.TextComponentString(
            caster.func_70005_c_() + "'s Kuroyume!"), true);
    }
    
    public static void breakKuroyume(EntityLivingBase entity) {
        NBTTagCompound nbt = entity.getEntityData();
        // This returns when the tag is off, so only the first of repeated calls does anything.
        if (!nbt.func_74767_n(KUROYUME_TAG)) return;
        
        // Restore water if this entity is the one that was submerged
        if (nbt.func_74764_b("kuroyume_id")) {
            try {
                // An unparsable id only skips the restore; the tags below are cleared either way.
                UUID kuroyumeId = UUID.fromString(nbt.func_74779_i("kuroyume_id"));
                if (entity.field_70170_p instanceof WorldServer) {
                    if (!kuroyumeWaterBlocks.containsKey(kuroyumeId)) {
                        removeBlackWaterPool(entity);
                    }
                    restoreWater((WorldServer) entity.field_70170_p, kuroyumeId);
                }
            } catch (Exception e) {
                // Invalid UUID, skip water restoration
            }
        }
        
        // Remove effects
        nbt.func_74757_a(KUROYUME_TAG, false);
        nbt.func_82580_o(KUROYUME_DURATION_TAG);
        nbt.func_82580_o(KUROYUME_CASTER_TAG);
        nbt.func_82580_o(KUROYUME_DAMAGE_TIMER_TAG);
        nbt.func_82580_o("kuroyume_id");
        nbt.func_82580_o("kuroyume_message_shown");
        nbt.func_82580_o("kuroyume_damage_percent");
        nbt.func_82580_o(KUROYUME_WATER_BLOCKS_TAG);
        
        // Show break message
        if (entity instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) entity;
            player.func_146105_b(new net.minecraft.util.text.TextComponentString(
                "You break free from the Black Dream..."), true);
        }
    }
    
    private static void removeBlackWaterPool(EntityLivingBase entity) {
        World world = entity.field_70170_p;
        if (world.field_72995_K) return;
        
        NBTTagCompound nbt = entity.getEntityData();
        if (!nbt.func_150297_b(KUROYUME_WATER_BLOCKS_TAG, Constants.NBT.TAG_LIST)) return;
        
        NBTTagList waterBlocksList = nbt.func_150295_c(KUROYUME_WATER_BLOCKS_TAG, Constants.NBT.TAG_COMPOUND);
        
        // Remove all stored black water blocks
        for (int i = 0; i < waterBlocksList.func_74745_c(); i++) {
            NBTTagCompound posTag = waterBlocksList.func_150305_b(i);
            int x = posTag.func_74762_e("x");
            int y = posTag.func_74762_e("y");
            int z = posTag.func_74762_e("z");
            
            BlockPos pos = new BlockPos(x, y, z);
            IBlockState currentState = world.func_180495_p(pos);
            
            // Only remove if it's still our custom black water block
            if (currentState.func_177230_c() == ShinobiAddonBlocks.BLACK_WATER_BLOCK) {
                world.func_175656_a(pos, Blocks.field_150350_a.func_176223_P());
                
                // Spawn some dark particles
                if (world instanceof WorldServer) {
                    WorldServer serverWorld = (WorldServer) world;
                    serverWorld.func_175739_a(EnumParticleTypes.SMOKE_NORMAL, pos.func_177958_n() + 0.5, pos.func_177956_o() + 0.5, pos.func_177952_p() + 0.5, 
                                             5, 0.3, 0.3, 0.3, 0.01);
                }
            }
        }
    }
    
    public static UUID getCasterUUID(EntityLivingBase target) {
        NBTTagCompound nbt = target.getEntityData();
        // Returns null both when the tag is missing and when its value does not parse as a UUID.
        if (!nbt.func_74764_b(KUROYUME_CASTER_TAG)) return null;
        
        try {
            return UUID.fromString(nbt.func_74779_i(KUROYUME_CASTER_TAG));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
