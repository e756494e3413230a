/*
 * Runs a two-mode blood jutsu: executeExplodingHuman either marks the living entity the player
 * looks at, or, if the player is sneaking, schedules every target that player marked to explode
 * after a delay. Both paths spend chakra. Two static maps are shared by all players: markedTargets
 * links each target to its one caster, and explodingEntities holds each target's due time.
 * Scheduled targets only blow up when processAllPendingExplosions or processPendingExplosions runs
 * at or after that time; explodeTarget then does the blast, damage and particles. Marking writes
 * five entity-data keys, which clearVisualTags removes again on explosion, death or a bad caster
 * key.
 */
package com.velralio.shinobiaddon.jutsu.ketsuryugan;

import com.velralio.shinobiaddon.config.KetsuryuganAbilityConfig;
import com.velralio.shinobiaddon.handler.dojutsuabilites.ExplodingHumanHandler;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EyeStrainHandler;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicKetsuryugan;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.PacketExplodingHumanSync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.SoundEvents;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.narutomod.Chakra;
import net.narutomod.Particles;
import net.narutomod.item.ItemJutsu;
import net.narutomod.procedure.ProcedureAoeCommand;
import net.narutomod.procedure.ProcedureUtils;

/**
 * Ketsuryugan jutsu: marks the looked-at target; when sneaking, detonates
 * all targets marked by the caster after a delay.
 */
public class ExplodingHumanTechnique implements ItemJutsu.IJutsuCallback {
    
    // Marked targets storage (server-side only)
    private static final Map<UUID, MarkedTarget> markedTargets = new HashMap<>();
    /**
     * Maps a target UUID to the time it is due to explode, which is the caster's world time at
     * detonation plus explodingHuman_detonationBuildup. There is one entry per target, so
     * detonating the same UUID again overwrites the earlier due time.
     */
    private static final Map<UUID, Long> explodingEntities = new HashMap<>();
    
    /**
     * Checks run in a fixed order, and each failure returns before any chakra is spent: null
     * player or world, the world flag field_72995_K, helmet item and active state, blindness, and
     * then the choice between modes.
     */
    public static void executeExplodingHuman(EntityPlayer player) {
        if (player == null || player.field_70170_p == null) {
            return;
        }
        if (player.field_70170_p.field_72995_K) {
            return;
        }
        
        ItemStack helmet = player.func_184582_a(EntityEquipmentSlot.HEAD);
        // An empty or different head item fails the identity comparison, so isActive is only
        // reached for the Ketsuryugan helmet.
        if (helmet.func_77973_b() != ItemDynamicKetsuryugan.helmet || !ItemDynamicKetsuryugan.isActive(helmet)) {
            player.func_146105_b(
                new TextComponentString(TextFormatting.RED + "Ketsurygan must be active to use this technique!"), 
                true
            );
            return;
        }
        
        if (EyeStrainHandler.isBlinded(helmet)) {
            player.func_146105_b(
                new TextComponentString(TextFormatting.DARK_GRAY + "Your Ketsurygan has lost its light..."),
                true
            );
            return;
        }
        
        // CHECK: Is player holding shift? (Detonate mode)
        if (player.func_70093_af()) {
            // Detonating needs no target in view. When the player has no marks, no chakra is
            // taken.
            if (hasMarkedTargets(player)) {
                detonateAllMarked(player, helmet);
            } else {
                player.func_146105_b(
                    new TextComponentString(TextFormatting.GRAY + "No marked targets to detonate."), 
                    true
                );
            }
            return;
        }
        
        // MARK MODE: Look at target to mark them
        RayTraceResult rtr = ProcedureUtils.objectEntityLookingAt(
            player,
            KetsuryuganAbilityConfig.explodingHuman_range
        );
        
        // Hits on non-living entities are rejected the same way as misses. The look distance comes
        // from explodingHuman_range.
        if (rtr == null || rtr.field_72308_g == null || !(rtr.field_72308_g instanceof EntityLivingBase)) {
            player.func_146105_b(
                new TextComponentString(TextFormatting.GRAY + "No valid target in range. Look at an enemy!"), 
                true
            );
            return;
        }
        
        EntityLivingBase target = (EntityLivingBase) rtr.field_72308_g;
        
        // Targeting yourself returns quietly, with no message and no chakra spent.
        if (target == player) return;
        
        // The map is keyed by target only, so a target already marked by any caster is refused.
        // One entity can never be held by two casters.
        if (markedTargets.containsKey(target.func_110124_au())) {
            player.func_146105_b(
                new TextComponentString(TextFormatting.YELLOW + target.func_70005_c_() + " is already marked for explosion!"), 
                true
            );
            return;
        }
        
        // Check chakra
        try {
            // Chakra is taken before the mark is written. If consume fails or throws, nothing is
            // marked.
            Chakra.PathwayPlayer pathway = Chakra.pathway(player);
            if (!pathway.consume(KetsuryuganAbilityConfig.explodingHuman_chakraCost)) {
                player.func_146105_b(
                    new TextComponentString(TextFormatting.RED + "Not enough chakra!"), 
                    true
                );
                return;
            }
        } catch (Exception e) {
            player.func_146105_b(
                new TextComponentString(TextFormatting.RED + "Failed to consume chakra!"), 
                true
            );
            return;
        }
        
        // Mark the target
        markTarget(player, target);
        
        // The count already includes the new mark. For example, two earlier marks give "[3
        // target(s) marked]".
        int markCount = countMarkedTargets(player);
        player.func_146105_b(
            new TextComponentString(TextFormatting.DARK_RED + "Marked " + TextFormatting.RED + target.func_70005_c_() + 
                TextFormatting.DARK_RED + "! [" + markCount + " target(s) marked]"), 
            true
        );
        
        player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
            SoundEvents.field_187572_ar, SoundCategory.PLAYERS, 1.0F, 0.5F);
        
        spawnMarkingParticles(target);
    }
    
    /**
     * Scans every caster's marks in a linear pass. Cost grows with the total number of marks on
     * the server, not just this player's.
     */
    public static boolean hasMarkedTargets(EntityPlayer player) {
        for (MarkedTarget marked : markedTargets.values()) {
            if (marked.casterUUID.equals(player.func_110124_au())) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Same linear scan as hasMarkedTargets, but it counts matches instead of stopping at the first
     * one.
     */
    public static int countMarkedTargets(EntityPlayer player) {
        int count = 0;
        for (MarkedTarget marked : markedTargets.values()) {
            if (marked.casterUUID.equals(player.func_110124_au())) {
                count++;
            }
        }
        return count;
    }
    
    /**
     * Records the mark in markedTargets and stamps the target's entity data.
     * processAllPendingExplosions later reads the caster key to find who triggered the blast. Only
     * player targets get chat warnings, a sound and a client sync.
     */
    private static void markTarget(EntityPlayer caster, EntityLivingBase target) {
        MarkedTarget marked = new MarkedTarget(target.func_110124_au(), caster.func_110124_au());
        markedTargets.put(target.func_110124_au(), marked);
        
        target.getEntityData().func_74757_a("exploding_human_tagged", true);
        target.getEntityData().func_74778_a("exploding_human_animation", "grow");
        target.getEntityData().func_74776_a("exploding_human_glow", 0.0f);
        // The tag time comes from the target's own world clock.
        target.getEntityData().func_74772_a("exploding_human_tag_time", target.field_70170_p.func_82737_E());
        target.getEntityData().func_74778_a("exploding_human_caster", caster.func_110124_au().toString());
        
        if (target instanceof EntityPlayer) {
            EntityPlayer targetPlayer = (EntityPlayer) target;
            targetPlayer.func_145747_a(new TextComponentString(
                TextFormatting.DARK_RED + "⚠ " + TextFormatting.RED + "You've been marked with Exploding Human Technique!"));
            targetPlayer.func_145747_a(new TextComponentString(
                TextFormatting.GRAY + "Blood seals are spreading across your body..."));
            
            target.field_70170_p.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
                SoundEvents.field_187514_aD, SoundCategory.PLAYERS, 0.5F, 0.5F);
            
            // Sync to client for visual
            ExplodingHumanHandler.syncToClients(targetPlayer);
        }
    }
    
    /**
     * Detonating costs the same explodingHuman_chakraCost as marking. If consume throws, the
     * method returns without telling the player. Every mark owned by the caster is removed, even
     * when its target is not found alive in the caster's world, so those marks are dropped without
     * exploding.
     */
    private static void detonateAllMarked(EntityPlayer player, ItemStack helmet) {
        try {
            Chakra.PathwayPlayer pathway = Chakra.pathway(player);
            if (!pathway.consume(KetsuryuganAbilityConfig.explodingHuman_chakraCost)) {
                player.func_146105_b(
                    new TextComponentString(TextFormatting.RED + "Not enough chakra to detonate!"), 
                    true
                );
                return;
            }
        } catch (Exception e) {
            return;
        }
        
        // Counts only targets that were actually scheduled. That count decides whether the sound
        // plays.
        int detonateCount = 0;
        
        // Keys are gathered first and removed after the loop. Removing from the HashMap while
        // iterating its entry set would throw ConcurrentModificationException.
        List<UUID> toRemove = new ArrayList<>();
        for (Map.Entry<UUID, MarkedTarget> entry : markedTargets.entrySet()) {
            MarkedTarget marked = entry.getValue();
            if (marked.casterUUID.equals(player.func_110124_au())) {
                // findEntityByUUID searches only the caster's current world.
                EntityLivingBase target = findEntityByUUID(player, marked.targetUUID);
                if (target != null && target.func_70089_S()) {
                    target.getEntityData().func_74778_a("exploding_human_animation", "explode");
                    target.getEntityData().func_74776_a("exploding_human_glow", 1.0f);
                    
                    if (target instanceof EntityPlayer) {
                        EntityPlayer targetPlayer = (EntityPlayer) target;
                        targetPlayer.func_146105_b(new TextComponentString(
                            TextFormatting.DARK_RED + "" + TextFormatting.BOLD + "⚠⚠⚠ EXPLODING!!!"), true);
                        ExplodingHumanHandler.syncToClients(targetPlayer);
                    }
                    
                    // Due time is the caster's world time plus the buildup. For example, time 1000
                    // with a buildup of 40 makes the target due at 1040.
                    explodingEntities.put(target.func_110124_au(), 
                        player.field_70170_p.func_82737_E() + KetsuryuganAbilityConfig.explodingHuman_detonationBuildup);
                    detonateCount++;
                }
                toRemove.add(entry.getKey());
            }
        }
        
        for (UUID uuid : toRemove) {
            markedTargets.remove(uuid);
        }
        
        // Play the katsu sound on detonation
        if (detonateCount > 0) {
            // The sound is looked up in the registry by name. If the lookup returns null, the
            // sound is skipped and the detonation itself still counts.
            SoundEvent katsuSound = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("shinobiaddon:sounds/jutsu/blood_explosion"));
            if (katsuSound != null) {
                player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                    katsuSound, SoundCategory.PLAYERS, 1.0F, 1.0F);
            }
        }
    }
    
    /**
     * Works across the server without a player. It takes its clock from the world returned by
     * func_71218_a(0) and returns at once when nothing is pending or no server exists.
     */
    public static void processAllPendingExplosions() {
        if (explodingEntities.isEmpty()) return;
        
        MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
        if (server == null) return;
        
        long currentTime = server.func_71218_a(0).func_82737_E();
        List<UUID> toExplode = new ArrayList<>();
        
        for (Map.Entry<UUID, Long> entry : explodingEntities.entrySet()) {
            // Entries are due once the clock reaches their stored time. For example, a due time of
            // 1040 fires at 1040 or later.
            if (currentTime >= entry.getValue()) {
                toExplode.add(entry.getKey());
            }
        }
        
        for (UUID targetUUID : toExplode) {
            // The entry is removed before the entity search, so a target that is missing or dead
            // is dropped for good rather than tried again.
            explodingEntities.remove(targetUUID);
            
            // Find the entity in all loaded worlds
            for (WorldServer world : server.field_71305_c) {
                Iterator<EntityLivingBase> iterator = world.func_175644_a(EntityLivingBase.class,
                    e -> e.func_110124_au().equals(targetUUID)).iterator();
                if (iterator.hasNext()) {
                    EntityLivingBase entity = iterator.next();
                    if (entity.func_70089_S()) {
                        // Get caster
                        String casterUUIDStr = entity.getEntityData().func_74779_i("exploding_human_caster");
                        // A missing caster key gives an empty string, and then nothing happens for
                        // this target.
                        if (!casterUUIDStr.isEmpty()) {
                            try {
                                UUID casterUUID = UUID.fromString(casterUUIDStr);
                                EntityPlayer caster = world.func_152378_a(casterUUID);
                                if (caster != null) {
                                    explodeTarget(caster, entity);
                                }
                            } catch (Exception e) {
                                // A caster key that UUID.fromString cannot parse throws here, so
                                // the target's tags are cleared instead of it exploding.
                                clearVisualTags(entity);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * A per-caster variant. It uses the caster's world clock, searches only the caster's world,
     * and names the caster as the blast source for each due target it finds.
     */
    public static void processPendingExplosions(EntityPlayer caster) {
        if (caster.field_70170_p.field_72995_K) return;
        
        long currentTime = caster.field_70170_p.func_82737_E();
        List<UUID> toExplode = new ArrayList<>();

        for (Map.Entry<UUID, Long> entry : explodingEntities.entrySet()) {
            if (currentTime >= entry.getValue()) {
                toExplode.add(entry.getKey());
            }
        }

        for (UUID targetUUID : toExplode) {
            explodingEntities.remove(targetUUID);

            EntityLivingBase target = findEntityByUUID(caster, targetUUID);
            if (target != null && target.func_70089_S()) {
                explodeTarget(caster, target);
            }
        }
    }
    
    /**
     * Tags are cleared first, so the client sync goes out before the blast. The explosion is
     * centred half of field_70131_O above the target's field_70163_u and uses
     * explodingHuman_blastRadius. Afterwards the same damage source hits the target for the full
     * blastDamage and hits everything else in the radius except the caster for half.
     */
    public static void explodeTarget(EntityPlayer caster, EntityLivingBase target) {
        if (target.field_70170_p.field_72995_K) return;
        if (!target.func_70089_S()) return;
        
        // Clear first
        clearVisualTags(target);
        
        // Use vanilla explosion for the big boom
        target.field_70170_p.func_72876_a(caster, target.field_70165_t, target.field_70163_u + target.field_70131_O / 2.0F, target.field_70161_v,
            KetsuryuganAbilityConfig.explodingHuman_blastRadius, false);
        
        // High damage to direct target
        DamageSource source = DamageSource.func_76365_a(caster).func_82726_p();
        target.func_70097_a(source, KetsuryuganAbilityConfig.explodingHuman_blastDamage);
        
        // Splash damage around the exploded target
        ProcedureAoeCommand.set(target, 0.0, KetsuryuganAbilityConfig.explodingHuman_blastRadius).exclude(caster).damageEntities(source, KetsuryuganAbilityConfig.explodingHuman_blastDamage * 0.5f);
        
        // Blood particles on server
        if (target.field_70170_p instanceof WorldServer) {
            WorldServer serverWorld = (WorldServer) target.field_70170_p;
            // Spawns 50 red particle bursts at random points. The x and z offsets fall in [-1.5,
            // 1.5) and y in [0, 2) above the target's base.
            for (int i = 0; i < 50; i++) {
                double offsetX = (target.func_70681_au().nextDouble() - 0.5) * 3.0;
                double offsetY = target.func_70681_au().nextDouble() * 2.0;
                double offsetZ = (target.func_70681_au().nextDouble() - 0.5) * 3.0;
                
                serverWorld.func_175739_a(EnumParticleTypes.REDSTONE,
                    target.field_70165_t + offsetX,
                    target.field_70163_u + offsetY,
                    target.field_70161_v + offsetZ,
                    3, 0.8, 0.0, 0.0, 1.0);
            }
            
            // Smoke particles
            Particles.Renderer particles = new Particles.Renderer(target.field_70170_p);
            // Queues 30 smoke particles in a smaller box, with x and z in [-1, 1) and y in [0, 2).
            // send is called once, after all of them are queued.
            for (int i = 0; i < 30; i++) {
                particles.spawnParticles(Particles.Types.SMOKE,
                    target.field_70165_t + (target.func_70681_au().nextFloat() - 0.5F) * 2.0F,
                    target.field_70163_u + target.func_70681_au().nextFloat() * 2.0F,
                    target.field_70161_v + (target.func_70681_au().nextFloat() - 0.5F) * 2.0F,
                    1, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, -1, 20, 0, 0, -1, -6);
            }
            particles.send();
        }
        
        System.out.println("[Ketsuryugan] " + target.func_70005_c_() + " exploded!");
    }
    
    /**
     * Spawns 20 red particles inside a box sized by the target's field_70130_N horizontally and
     * field_70131_O vertically, so larger entities get a wider spread. It does nothing outside a
     * WorldServer.
     */
    private static void spawnMarkingParticles(EntityLivingBase target) {
        if (!(target.field_70170_p instanceof WorldServer)) return;
        
        WorldServer serverWorld = (WorldServer) target.field_70170_p;
        for (int i = 0; i < 20; i++) {
            double offsetX = (target.func_70681_au().nextDouble() - 0.5) * target.field_70130_N;
            double offsetY = target.func_70681_au().nextDouble() * target.field_70131_O;
            double offsetZ = (target.func_70681_au().nextDouble() - 0.5) * target.field_70130_N;
            
            serverWorld.func_175739_a(EnumParticleTypes.REDSTONE,
                target.field_70165_t + offsetX,
                target.field_70163_u + offsetY,
                target.field_70161_v + offsetZ,
                1, 0.8, 0.0, 0.0, 1.0);
        }
    }
    
    /**
     * Removes all five keys that markTarget writes. For EntityPlayerMP players it sends a packet
     * with false, an empty string and 0 both to those tracking the player and to the player
     * directly, so everyone watching drops the visual.
     */
    public static void clearVisualTags(EntityLivingBase entity) {
        entity.getEntityData().func_82580_o("exploding_human_tagged");
        entity.getEntityData().func_82580_o("exploding_human_animation");
        entity.getEntityData().func_82580_o("exploding_human_glow");
        entity.getEntityData().func_82580_o("exploding_human_tag_time");
        entity.getEntityData().func_82580_o("exploding_human_caster");
        
        if (entity instanceof EntityPlayer && !entity.field_70170_p.field_72995_K) {
            EntityPlayer player = (EntityPlayer) entity;
            if (player instanceof EntityPlayerMP) {
                PacketExplodingHumanSync packet = new PacketExplodingHumanSync(player, false, "", 0.0f);
                JutsuPacketHandler.INSTANCE.sendToAllTracking(packet, player);
                JutsuPacketHandler.INSTANCE.sendTo(packet, (EntityPlayerMP) player);
            }
        }
    }
    
    /**
     * Clears the target's mark and any pending due time, so an entity that dies during the buildup
     * is not exploded later.
     */
    public static void onTargetDeath(EntityLivingBase entity) {
        if (entity.field_70170_p.field_72995_K) return;
        markedTargets.remove(entity.func_110124_au());
        explodingEntities.remove(entity.func_110124_au());
        clearVisualTags(entity);
    }
    
    private static EntityLivingBase findEntityByUUID(EntityPlayer player, UUID targetUUID) {
        // Returns the first living entity in the player's world whose UUID matches, or null if
        // there is none. Other worlds are not searched.
        for (EntityLivingBase entity : player.field_70170_p.func_175644_a(EntityLivingBase.class, e -> e.func_110124_au().equals(targetUUID))) {
            return entity;
        }
        return null;
    }
    
    /**
     * Empties both maps for every caster at once. Entity-data tags already written on entities are
     * left in place.
     */
    public static void clearAllMarks() {
        markedTargets.clear();
        explodingEntities.clear();
    }
    
    /**
     * Returns the same result as countMarkedTargets.
     */
    public static int getMarkedCount(EntityPlayer caster) {
        return countMarkedTargets(caster);
    }
    
    /**
     * Any non-player caster returns false. For players it returns true even when
     * executeExplodingHuman bailed out, because that method returns nothing.
     */
    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        if (!(entity instanceof EntityPlayer)) return false;
        EntityPlayer player = (EntityPlayer) entity;
        executeExplodingHuman(player);
        return true;
    }
    
    /**
     * The map key already holds the target UUID, which targetUUID repeats. casterUUID is what the
     * per-caster scans and detonation filter on.
     */
    private static class MarkedTarget {
        final UUID targetUUID;
        final UUID casterUUID;
        
        MarkedTarget(UUID target, UUID caster) {
            this.targetUUID = target;
            this.casterUUID = caster;
        }
    }
}
