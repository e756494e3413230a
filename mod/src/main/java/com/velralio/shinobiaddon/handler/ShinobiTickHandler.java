/*
 * Forge event listener that runs the addon's per-tick server logic and keeps per-player ability
 * state consistent across login, logout, death and dimension changes. Player ticks run cooldowns
 * and ability updates for each living player, along with Amaterasu block contact, periodic
 * tailed-beast release grants and the Thunderhead storm lifecycle. World ticks walk the
 * dimension's set of affected entities from AffectedEntityRegistry, run every effect flagged on
 * each non-player entity, and drop ids whose effects have all ended. Dimension travel and
 * dimension change work as a pair: the first saves a dojutsu helmet into player NBT and the second
 * restores it.
 */
package com.velralio.shinobiaddon.handler;

import com.velralio.shinobiaddon.config.TyphoonReleaseConfig;
import com.velralio.shinobiaddon.entity.blacklightning.EntityThousandStrikeDescent;
import com.velralio.shinobiaddon.handler.dojutsuabilites.IzanamiGenjutsuHandler;
import com.velralio.shinobiaddon.handler.dojutsuabilites.KuroyumeGenjutsuHandler;
import com.velralio.shinobiaddon.handler.typhoon.ThunderheadManager;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.AmenominakaAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.BloodPrisonGenjutsu;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.BloodTransformationTechnique;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.CoercionSharinganAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.EightTrigrams64PalmsAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.ItachiTsukuyomi;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.KaitenAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.MirageCrowAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.ShacklingStakesAbility;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.VacuumPalmAbility;
import com.velralio.shinobiaddon.jutsu.taijutsu.FrontLotusAbility;
import com.velralio.shinobiaddon.jutsu.taijutsu.LionBarrageAbility;
import com.velralio.shinobiaddon.jutsu.taijutsu.ReverseLotusAbility;
import com.velralio.shinobiaddon.jutsu.typhoon.ThunderheadFormationJutsu;
import com.velralio.shinobiaddon.jutsu.water.WaterQuakingPillarJutsu;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.PacketSyncRyoBalance;
import com.velralio.shinobiaddon.network.packets.ThunderheadPacket;
import com.velralio.shinobiaddon.potion.PotionDynamicAmaterasu;
import com.velralio.shinobiaddon.stats.RyoWallet;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.effect.EntityLightningBolt;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.MobEffects;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.items.ItemHandlerHelper;
import net.narutomod.block.BlockAmaterasuBlock;
import net.narutomod.entity.EntityBijuManager;
import net.narutomod.item.ItemDojutsu;
import net.narutomod.potion.PotionAmaterasuFlame;

/**
 * Keeps no instance state; shared state lives in the static ability classes and managers it calls.
 */
public class ShinobiTickHandler {
    /**
     * Key in the player's persistent entity data where a dojutsu helmet is written before a
     * dimension move; onPlayerChangedDimension reads and removes it, so each snapshot is used at
     * most once.
     */
    private static final String NBT_SAVED_HELMET = "shinobiaddon_saved_helmet";

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Forge fires player ticks in both START and END phases and on both sides, so acting only
        // on the server END phase runs each update once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.side == Side.CLIENT) return;

        EntityPlayer player = event.player;
        // Dead players are skipped, so their cooldowns and abilities do not advance; onPlayerDeath
        // tears those abilities down instead.
        if (player == null || !player.func_70089_S()) return;

        // Cooldowns are counted down first, then the active techniques are advanced for this tick.
        KaitenAbility.tickCooldown(player);
        VacuumPalmAbility.tickCooldown(player);
        EightTrigrams64PalmsAbility.tickCooldown(player);
        LionBarrageAbility.onPlayerTick(player);
        MirageCrowAbility.updateMirageCrow(player);
        CoercionSharinganAbility.updateCoercionSharingan(player);
        ShacklingStakesAbility.updateShacklingStakes(player);
        
        BloodPrisonGenjutsu.updateBloodPrison(player);
        BloodTransformationTechnique.updateBloodTransformation(player);

        // The slam and Tsukuyomi updates run only while their state query reports that the player
        // is in that state.
        if (WaterQuakingPillarJutsu.isInSlamState(player)) {
            WaterQuakingPillarJutsu.processSlamMechanic(player);
        }

        if (ItachiTsukuyomi.isTrappedInTsukuyomi(player)) {
            ItachiTsukuyomi.updateTsukuyomi(player);
        }

        applyDynamicAmaterasuFromBlock(player);

        // The player's age in ticks reaches a multiple of 6000 every 5 minutes at 20 ticks per
        // second, so a missing release item is granted again periodically, not only at login.
        if (player.field_70173_aa % 6000 == 0) {
            grantBijuRelease(player);
        }

        UUID uid = player.func_110124_au();
        // Active storm and cooldown are exclusive branches: the cooldown counts down only on ticks
        // when the player's storm is not active.
        if (ThunderheadManager.isActive(uid)) {
            int lightInterval = TyphoonReleaseConfig.thunderhead_lightningIntervalTicks;
            // Bolts need a WorldServer for the height lookup and the weather-effect spawn; with an
            // interval of 60, a bolt strikes near the caster every 60 ticks.
            if (player.field_70173_aa % lightInterval == 0 && player.field_70170_p instanceof WorldServer) {
                spawnThunderLightning((WorldServer) player.field_70170_p, player);
            }
            // Arcs fire three times as often as bolts but never more often than every 15 ticks: an
            // interval of 60 gives 20, and an interval of 30 gives 15 because 30/3 = 10 is raised
            // to 15.
            int arcInterval = Math.max(15, lightInterval / 3);
            if (player.field_70173_aa % arcInterval == 0) {
                spawnLightningArc(player.field_70170_p, player);
            }
            // tickStorm advances the storm and returns true on the tick it runs out, and the
            // client is then sent an off packet to end its storm visuals.
            boolean expired = ThunderheadManager.tickStorm(uid);
            if (expired && player instanceof EntityPlayerMP) {
                JutsuPacketHandler.INSTANCE.sendTo(
                        new ThunderheadPacket(false, 0), (EntityPlayerMP) player);
                // Weather belongs to the whole world, so it is cleared only when no other player's
                // storm is still running.
                if (!ThunderheadManager.anyStormActive()) {
                    ThunderheadFormationJutsu.stopWeather(player.field_70170_p);
                }
            }
        } else if (ThunderheadManager.isOnCooldown(uid)) {
            ThunderheadManager.tickCooldown(uid);
        }
    }

    @SubscribeEvent
    public void onWorldTick(TickEvent.WorldTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.side == Side.CLIENT) return;

        // Orphaned crow cleanup runs only from the Overworld's tick, every 100 ticks of total
        // world time, and scans only crows in that world.
        if (event.world.field_73011_w.getDimension() == 0 && event.world.func_82737_E() % 100 == 0) {
            cleanupOrphanedMirageCrows(event.world);
        }

        // Ids are kept per dimension, and an empty set ends the tick with no work.
        Set<Integer> affected = AffectedEntityRegistry.getAffected(event.world.field_73011_w.getDimension());
        if (affected.isEmpty()) return;

        List<Integer> toRemove = new ArrayList<>();

        // Iterating over a copy while collecting ids in toRemove avoids changing the set mid-loop;
        // the removals are applied once, after the loop.
        for (int id : new ArrayList<>(affected)) {
            Entity raw = event.world.func_73045_a(id);
            // Ids whose entity is unloaded, not living, or dead are dropped.
            if (!(raw instanceof EntityLivingBase) || raw.field_70128_L) {
                toRemove.add(id);
                continue;
            }

            EntityLivingBase entity = (EntityLivingBase) raw;
            // Players are skipped but left in the set; their effects are driven by onPlayerTick
            // instead.
            if (entity instanceof EntityPlayer) continue;

            NBTTagCompound data = entity.getEntityData();
            // Each branch below that finds its effect running sets anyActive, so several effects
            // can run on one entity in the same tick, and the id is kept while at least one of
            // them does.
            boolean anyActive = false;

            if (IzanamiGenjutsuHandler.isTrappedInIzanami(entity)) {
                anyActive = true;
                IzanamiGenjutsuHandler.handleIzanamiEffects(entity);
            }

            // A boolean tag reads as false when its key is missing, so entities without the tag
            // skip the branch.
            if (data.func_74767_n("raijin_paralyzed")) {
                anyActive = true;
                tickRaijinParalysisNpc(entity, data);
            }

            if (data.func_74767_n("tsd_stunned")) {
                anyActive = true;
                EntityThousandStrikeDescent.enforceStuns(entity);
            }

                if (KuroyumeGenjutsuHandler.isUnderKuroyume(entity)) {
                anyActive = true;
                KuroyumeGenjutsuHandler.handleKuroyumeEffects(entity);
            }

            if (NpcInnerPower.isActive(entity)) {
                anyActive = true;
                NpcInnerPower.tick(entity);
            }

            // The Susanoo branch depends on whether the id tag exists, not on its value.
            if (data.func_74764_b("npc_susanoo_id")) {
                anyActive = true;
                NpcSusanoo.tick(entity);
            }
            if (data.func_74767_n("npc_izanagi_active")) {
                anyActive = true;
                NpcIzanagi.tick(entity);
            }
            if (NpcDojutsu.isActive(entity)) {
                anyActive = true;
                NpcDojutsu.tick(entity);
            }
            if (data.func_74767_n("blood_prison_active")) {
                anyActive = true;
                BloodPrisonGenjutsu.updateBloodPrison(entity);
            }
            if (data.func_74767_n("shackling_stakes_active")) {
                anyActive = true;
                ShacklingStakesAbility.updateShacklingStakes(entity);
            }
            if (NpcRikudo.isActive(entity)) {
                anyActive = true;
                NpcRikudo.tick(entity);
            }

            // An entity whose effects have all ended leaves the set and is no longer visited on
            // later ticks.
            if (!anyActive) toRemove.add(id);
        }

        affected.removeAll(toRemove);
    }

    /**
     * Removes crows that should be gone but are still alive, in two forms: the addon's own mirage
     * crow entity, and base crows tagged mirage_crow in their entity data.
     */
    private void cleanupOrphanedMirageCrows(World world) {
        if (world.field_72995_K) return;

        long currentTime = world.func_82737_E();
        List<Entity> candidates = new ArrayList<>();
        // The addon crow class is matched unconditionally, while base crows are filtered by the
        // mirage_crow flag so that ordinary crows are left alone.
        candidates.addAll(world.func_175644_a(
                com.velralio.shinobiaddon.entity.dojutsu.EntityMirageCrow.EntityCustom.class, e -> true));
        candidates.addAll(world.func_175644_a(
                net.narutomod.entity.EntityCrow.EntityCustom.class,
                e -> e.getEntityData().func_74767_n("mirage_crow")));

        for (Entity entity : candidates) {
            boolean isMirageCrow = entity instanceof com.velralio.shinobiaddon.entity.dojutsu.EntityMirageCrow.EntityCustom;
            if (!entity.func_70089_S()) continue;

            if (isMirageCrow) {
                com.velralio.shinobiaddon.entity.dojutsu.EntityMirageCrow.EntityCustom mirageCrow =
                        (com.velralio.shinobiaddon.entity.dojutsu.EntityMirageCrow.EntityCustom) entity;
                // Addon crows are removed once their remaining life is zero or below.
                if (mirageCrow.getRemainingLife() <= 0) {
                        entity.func_70106_y();
                }
            } else {
                NBTTagCompound nbt = entity.getEntityData();
                long despawnTime = nbt.func_74763_f("mirage_despawn_time");
                // A missing or zero despawn time means the crow is never removed here; otherwise a
                // 20-tick grace period applies, and because checks run every 100 ticks, a crow due
                // at 1000 is removed at the first check after 1020, such as 1100.
                if (despawnTime > 0 && currentTime > despawnTime + 20) {
                    // A small smoke puff marks the spot where the tagged crow vanishes.
                    if (world instanceof WorldServer) {
                        ((WorldServer) world).func_175739_a(net.minecraft.util.EnumParticleTypes.SMOKE_LARGE,
                                entity.field_70165_t, entity.field_70163_u + 0.5, entity.field_70161_v,
                                3, 0.2, 0.2, 0.2, 0.02);
                    }
                    entity.func_70106_y();
                }
            }
        }
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players carry the connection needed for the packets sent below.
        if (!(event.player instanceof EntityPlayerMP)) return;
        EntityPlayerMP newPlayer = (EntityPlayerMP) event.player;
        // Granting at login covers players whose tailed beast changed while they were offline,
        // without waiting for the 6000-tick check.
        grantBijuRelease(newPlayer);
        com.velralio.shinobiaddon.eyecolor.CosmeticManager.broadcastCosmetics(newPlayer);
        com.velralio.shinobiaddon.eyecolor.ChakraColorManager.broadcastChakraColor(newPlayer);
        if (newPlayer.field_70170_p instanceof WorldServer) {
            WorldServer world = (WorldServer) newPlayer.field_70170_p;
            // After the newcomer's own cosmetics and chakra color are broadcast, each other player
            // in the same world is paired with the newcomer through the one-to-one sync calls.
            for (EntityPlayer other : world.field_73010_i) {
                if (other != newPlayer && other instanceof EntityPlayerMP) {
                    com.velralio.shinobiaddon.eyecolor.CosmeticManager
                            .broadcastCosmeticsToOne((EntityPlayerMP) other, newPlayer);
                    com.velralio.shinobiaddon.eyecolor.ChakraColorManager
                            .broadcastChakraColorToOne((EntityPlayerMP) other, newPlayer);
                }
            }
        }
        // The client receives its current ryo balance on every login.
        JutsuPacketHandler.INSTANCE.sendTo(
                new PacketSyncRyoBalance(RyoWallet.getBalance(newPlayer)), newPlayer);
    }

    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        EntityPlayer player = event.player;
        if (player == null) return;

        // On logout from an Amenominaka dimension, a lone-player check for that dimension is
        // scheduled on the server, so it runs after this event returns rather than inside it.
        if (AmenominakaAbility.isAmenominakaDim(player.field_71093_bK)
                && player instanceof EntityPlayerMP) {
            EntityPlayerMP mp = (EntityPlayerMP) player;
            MinecraftServer srv = mp.field_71133_b;
            // The dimension id and server are copied into locals so the scheduled lambda does not
            // read them from the player later.
            int dimId = player.field_71093_bK;
            if (srv != null) {
                srv.func_152344_a(
                        () -> AmenominakaAbility.checkAndReturnLonePlayers(dimId, srv));
            }
        }

        // Same teardown as onPlayerDeath: ongoing techniques are cancelled or broken, and state
        // keyed by the player's UUID is cleared in each manager.
        MirageCrowAbility.forceCancel(player);
        CoercionSharinganAbility.forceBreakFree(player);
        ShacklingStakesAbility.forceBreakFree(player);
        BloodPrisonGenjutsu.forceBreakFree(player);
        BloodTransformationTechnique.forceDeactivate(player);
        ThunderheadManager.clearAll(player.func_110124_au());
        LionBarrageAbility.cleanupPlayer(player.func_110124_au());
        FrontLotusAbility.cleanupPlayer(player.func_110124_au());
        ReverseLotusAbility.cleanupPlayer(player.func_110124_au());
    }

    @SubscribeEvent
    public void onPlayerTravelToDimension(EntityTravelToDimensionEvent event) {
        if (!(event.getEntity() instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) event.getEntity();
        // The snapshot is taken before the move, while the helmet is still worn.
        if (player.field_70170_p.field_72995_K) return;

        ItemStack helmet = player.func_184582_a(EntityEquipmentSlot.HEAD);
        // Only dojutsu items are saved; any other headgear, or an empty slot, clears an old
        // snapshot so a later dimension change cannot restore a stale helmet.
        if (!helmet.func_190926_b() && helmet.func_77973_b() instanceof ItemDojutsu.Base) {
            NBTTagCompound saved = new NBTTagCompound();
            helmet.func_77955_b(saved);
            player.getEntityData().func_74782_a(NBT_SAVED_HELMET, saved);
        } else {
            player.getEntityData().func_82580_o(NBT_SAVED_HELMET);
        }
    }

    @SubscribeEvent
    public void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        EntityPlayer player = event.player;
        if (player.field_70170_p.field_72995_K) return;

        // Leaving an Amenominaka dimension schedules the same deferred lone-player check for the
        // dimension that was left.
        if (AmenominakaAbility.isAmenominakaDim(event.fromDim)
                && player instanceof EntityPlayerMP) {
            EntityPlayerMP mp = (EntityPlayerMP) player;
            MinecraftServer srv = mp.field_71133_b;
            int fromDim = event.fromDim;
            mp.func_71121_q().func_152344_a(
                    () -> AmenominakaAbility.checkAndReturnLonePlayers(fromDim, srv));
        }

        // Restoring uses up the snapshot: the key is removed before any checks, so a skipped
        // restore is not retried on the next change.
        if (!player.getEntityData().func_74764_b(NBT_SAVED_HELMET)) return;
        NBTTagCompound saved = player.getEntityData().func_74775_l(NBT_SAVED_HELMET);
        player.getEntityData().func_82580_o(NBT_SAVED_HELMET);
        ItemStack restored = new ItemStack(saved);
        // A snapshot that reads back as an empty stack ends the restore.
        if (restored.func_190926_b()) return;

        ItemStack current = player.func_184582_a(EntityEquipmentSlot.HEAD);
        // If the head slot already holds the same item with equal NBT tags, the helmet survived
        // the move and nothing is replaced.
        if (!current.func_190926_b() && current.func_77973_b() == restored.func_77973_b()
                && ItemStack.func_77970_a(current, restored)) return;

        // Any other item on the head is given back to the player as a copy before the restored
        // helmet takes the slot.
        if (!current.func_190926_b()) {
            ItemHandlerHelper.giveItemToPlayer(player, current.func_77946_l());
        }
        player.func_184201_a(EntityEquipmentSlot.HEAD, restored);
    }

    @SubscribeEvent
    public void onPlayerDeath(LivingDeathEvent event) {
        // Deaths of non-players are ignored; the cleanup matches onPlayerLogout without the
        // Amenominaka check.
        if (!(event.getEntity() instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) event.getEntity();
        MirageCrowAbility.forceCancel(player);
        CoercionSharinganAbility.forceBreakFree(player);
        ShacklingStakesAbility.forceBreakFree(player);
        BloodPrisonGenjutsu.forceBreakFree(player);
        BloodTransformationTechnique.forceDeactivate(player);
        ThunderheadManager.clearAll(player.func_110124_au());
        LionBarrageAbility.cleanupPlayer(player.func_110124_au());
        FrontLotusAbility.cleanupPlayer(player.func_110124_au());
        ReverseLotusAbility.cleanupPlayer(player.func_110124_au());
    }

    /**
     * Gives the dynamic Amaterasu effect to a player standing in an Amaterasu block at feet or
     * head height. It checks every 4 ticks and grants a 40-tick effect, so the effect is refreshed
     * long before it expires while the player stays in the fire and lasts about 2 seconds after
     * leaving.
     */
    private static void applyDynamicAmaterasuFromBlock(EntityPlayer player) {
        // If either registration is absent, the check is disabled.
        if (PotionDynamicAmaterasu.INSTANCE == null) return;
        if (BlockAmaterasuBlock.block == null) return;
        if (player.field_70173_aa % 4 != 0) return;
        BlockPos pos = player.func_180425_c();
        boolean inBlock = player.field_70170_p.func_180495_p(pos).func_177230_c() == BlockAmaterasuBlock.block
                || player.field_70170_p.func_180495_p(pos.func_177984_a()).func_177230_c() == BlockAmaterasuBlock.block;
        if (!inBlock) return;
        // Players already burning with the regular Amaterasu flame effect are skipped.
        if (PotionAmaterasuFlame.potion != null
                && player.func_70644_a(PotionAmaterasuFlame.potion)) return;
        int amplifier = 0;
        if (BlockAmaterasuBlock.block instanceof BlockAmaterasuBlock.BlockCustom) {
            BlockAmaterasuBlock.BlockCustom bc =
                    (BlockAmaterasuBlock.BlockCustom) BlockAmaterasuBlock.block;
            // The level of the block at the feet sets the amplifier; if that reads 0, the block
            // above is used, so fire at head height with level 2 gives amplifier 2.
            amplifier = bc.getLevel(player.field_70170_p, pos);
            if (amplifier == 0) {
                amplifier = bc.getLevel(player.field_70170_p, pos.func_177984_a());
            }
        }
        player.func_70690_d(new PotionEffect(PotionDynamicAmaterasu.INSTANCE, 40, amplifier));
    }

    /**
     * Strikes a real lightning bolt, not an effect-only one, on the top block of a random column:
     * x and z are each offset by up to r either way, so r = 8 covers a 16 by 16 area centred on
     * the player.
     */
    private void spawnThunderLightning(WorldServer world, EntityPlayer player) {
        Random rand = world.field_73012_v;
        float r = TyphoonReleaseConfig.thunderhead_lightningRadius;
        double lx = player.field_70165_t + (rand.nextDouble() - 0.5) * r * 2.0;
        double lz = player.field_70161_v + (rand.nextDouble() - 0.5) * r * 2.0;
        BlockPos top = world.func_175672_r(new BlockPos(lx, player.field_70163_u, lz));
        world.func_72942_c(new EntityLightningBolt(world,
                top.func_177958_n(), top.func_177956_o(), top.func_177952_p(), false));
    }

    /**
     * Spawns a visual arc at a random point up to 5 blocks away horizontally and 1 to 6 blocks
     * above the player's feet.
     */
    private void spawnLightningArc(World world, EntityPlayer player) {
        if (world.field_72995_K) return;
        Random rand = world.field_73012_v;
        double ox = player.field_70165_t + (rand.nextDouble() - 0.5) * 10.0;
        double oy = player.field_70163_u + 1.0 + rand.nextDouble() * 5.0;
        double oz = player.field_70161_v + (rand.nextDouble() - 0.5) * 10.0;
        net.narutomod.entity.EntityLightningArc.spawnAsParticle(world, ox, oy, oz);
    }

    /**
     * Tail counts 2, 6 and 8 each map to one release item; any other count grants nothing.
     */
    private static void grantBijuRelease(EntityPlayer player) {
        int tails = EntityBijuManager.getTails(player);
        switch (tails) {
            case 2:
                grantIfMissing(player, com.velralio.shinobiaddon.items.ShinobiAddonItems.BLUE_FLAMES_RELEASE);
                break;
            case 6:
                grantIfMissing(player, com.velralio.shinobiaddon.items.ShinobiAddonItems.ACID_RELEASE);
                break;
            case 8:
                grantIfMissing(player, com.velralio.shinobiaddon.items.ShinobiAddonItems.INK_RELEASE);
                break;
        }
    }

    /**
     * Only the main inventory list is searched, and a fresh single stack is added when no stack of
     * the item is found there.
     */
    private static void grantIfMissing(EntityPlayer player, net.minecraft.item.Item release) {
        for (ItemStack stack : player.field_71071_by.field_70462_a) {
            if (!stack.func_190926_b() && stack.func_77973_b() == release) return;
        }
        player.field_71071_by.func_70441_a(new ItemStack(release));
    }

    /**
     * Paralysis counts down once per world tick: with a duration of 3, the effects apply on three
     * ticks while the stored value goes 2, 1, 0, and the next tick removes all three keys so the
     * flag branch stops running.
     */
    private void tickRaijinParalysisNpc(EntityLivingBase entity, NBTTagCompound nbt) {
        int duration = nbt.func_74762_e("raijin_paralysis_duration");
        if (duration <= 0) {
            nbt.func_82580_o("raijin_paralyzed");
            nbt.func_82580_o("raijin_paralysis_duration");
            nbt.func_82580_o("raijin_caster");
            return;
        }
        // Horizontal motion is zeroed and vertical motion is capped at -0.1, so the entity can
        // fall but not rise; flagging the velocity as changed sends this motion to clients.
        entity.field_70159_w = 0;
        entity.field_70181_x = Math.min(entity.field_70181_x, -0.1);
        entity.field_70179_y = 0;
        entity.field_70133_I = true;
        // Short 5-tick effects, applied again on every tick, keep slowness, mining fatigue and
        // weakness in place only while the paralysis lasts.
        entity.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 5, 10, false, false));
        entity.func_70690_d(new PotionEffect(MobEffects.field_76419_f, 5, 10, false, false));
        entity.func_70690_d(new PotionEffect(MobEffects.field_76437_t, 5, 5, false, false));
        // Particles follow the entity's own age, so they appear every 5 ticks at mid-height.
        if (entity.field_70170_p instanceof WorldServer && entity.field_70173_aa % 5 == 0) {
            WorldServer ws = (WorldServer) entity.field_70170_p;
            ws.func_175739_a(net.minecraft.util.EnumParticleTypes.REDSTONE,
                    entity.field_70165_t, entity.field_70163_u + entity.field_70131_O * 0.5,
                    entity.field_70161_v, 5, 0.3, 0.5, 0.3, 1.0);
            ws.func_175739_a(net.minecraft.util.EnumParticleTypes.CRIT_MAGIC,
                    entity.field_70165_t, entity.field_70163_u + entity.field_70131_O * 0.5,
                    entity.field_70161_v, 3, 0.2, 0.3, 0.2, 0.1);
        }
        nbt.func_74768_a("raijin_paralysis_duration", duration - 1);
    }

}
