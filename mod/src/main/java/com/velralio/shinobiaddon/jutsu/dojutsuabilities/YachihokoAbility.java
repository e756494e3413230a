/*
 * Implements a chakra-draining ability that a player casts through the active dojutsu helmet, plus
 * an entry point that lets a non-player caster do the same. executeYachihoko runs on the server
 * only. It validates the helmet, enforces a tick-based cooldown and a chakra cost, and then
 * branches on sneaking into executeTransfer or executeDrain. The caster's persistent entity NBT
 * holds all shared state: the last-use tick, a string list of ally UUIDs, and a compound of
 * per-ally transfer amounts. The drain and transfer paths read that state through isAlly and
 * getAllyTransferAmount, and toggleAlly and setAllyTransferAmount write it. Particle and sound
 * helpers are cosmetic and do nothing unless the world is a WorldServer.
 */
package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.config.MSAbilityConfig;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EMSAbilityRegistry;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EyeStrainHandler;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.MobEffects;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.nbt.NBTTagString;
import net.minecraft.potion.PotionEffect;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.management.PlayerList;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.util.Constants;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.narutomod.Chakra;
import net.narutomod.procedure.ProcedureUtils;

/**
 * Yachihoko - Chakra Drain/Steal
 * 
 * Mangekyo Sharingan ability that:
 * - Drains chakra from enemy players in area of effect (regular)
 * - When ETERNAL: also weakens drained players and damages mobs in range
 * - Transfers chakra to allied players (sneak + use)
 * - Returns part of the drained chakra to the caster
 * 
 * Allies are stored in the caster's entity data.
 */
public class YachihokoAbility {
    
    /**
     * Used in chat messages and eye-strain labels; the registry lookup in canUseYachihoko uses a
     * separate lowercase literal.
     */
    private static final String ABILITY_NAME = "Yachihoko";
    /**
     * Long key holding the world total-time tick of the last successful cast; a missing key reads
     * back as 0.
     */
    private static final String NBT_COOLDOWN = "yachihoko_cooldown";
    /**
     * String-tag list of ally UUIDs in their toString form; getAllyList creates it empty on
     * demand.
     */
    private static final String NBT_ALLIES = "yachihoko_allies";
    /**
     * Compound mapping an ally UUID string to a double transfer amount; removeAlly deletes the
     * entry together with the ally.
     */
    private static final String NBT_ALLY_AMOUNTS = "yachihoko_ally_amounts";
    
    // ========== Main Cast Method ==========
    
    /**
     * Execute Yachihoko chakra drain.
     * Drains chakra from enemies in area, or transfers to allies when sneaking.
     * 
     * @param player The casting player
     */
    public static void executeYachihoko(EntityPlayer player) {
        // Returns on client-side worlds, so chakra, cooldown and NBT changes happen only on the
        // server.
        if (player == null || player.field_70170_p == null || player.field_70170_p.field_72995_K) {
            return;
        }
        
        // canUseYachihoko sends its own action-bar message for each failed requirement, so the
        // caller just returns.
        ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        if (!canUseYachihoko(player, helmet)) {
            return;
        }
        
        // The Eternal flag selects a second set of config values for cooldown, cost, radius,
        // multipliers and transfer amount in every later step.
        boolean isEMS = ItemDynamicSharingan.hasEternalMangekyo(helmet);
        // A missing or zero power multiplier becomes 1.0, so the division in the cooldown below
        // never divides by zero from that path.
        float powerMultiplier = getPowerMultiplier(player);
        
        // Cooldown check
        int baseCooldown = isEMS ? MSAbilityConfig.yachihoko_emsCooldown : MSAbilityConfig.yachihoko_cooldown;
        // A higher power shortens the cooldown: a base of 1200 ticks with power 1.5 gives 800
        // ticks, truncated to an int.
        int cooldown = (int)(baseCooldown / powerMultiplier);
        long currentTick = player.field_70170_p.func_82737_E();
        // With no stored key this is 0, so the first cast passes once the world's total time
        // exceeds the cooldown.
        long lastUse = player.getEntityData().func_74763_f(NBT_COOLDOWN);
        
        // Total world time is compared, not wall time, so the cooldown keeps counting only while
        // the world is ticking.
        if (currentTick - lastUse < cooldown) {
            // Remaining ticks become whole seconds: cooldown 800 and 100 elapsed leave 700 ticks,
            // that is 35 s, shown as "35s"; 1500 ticks would show "1m 15s".
            int remaining = (int)((cooldown - (currentTick - lastUse)) / 20L);
            int minutes = remaining / 60;
            int seconds = remaining % 60;
            player.func_146105_b(
                new TextComponentString(TextFormatting.YELLOW + ABILITY_NAME + " on cooldown: " +
                    (minutes > 0 ? minutes + "m " : "") + seconds + "s"), true);
            return;
        }
        
        // Chakra cost check
        double cost = isEMS ? MSAbilityConfig.yachihoko_emsChakraCost : MSAbilityConfig.yachihoko_chakraCost;
        // The config cost is scaled by whatever modifier ProcedureUtils returns for this player,
        // and the rounded-down value appears in the failure message.
        cost = cost * ProcedureUtils.getCooldownModifier(player);
        
        // The check happens before anything is consumed, so a failed cast costs nothing and leaves
        // the cooldown untouched.
        if (Chakra.pathway(player).getAmount() < cost) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + "Not enough chakra! Need " + (int)cost), true);
            return;
        }
        
        // Consume chakra and set cooldown
        Chakra.pathway(player).consume(cost);
        // Cost and cooldown are committed before the branch, so a transfer that later finds no
        // valid target still spends both.
        player.getEntityData().func_74772_a(NBT_COOLDOWN, currentTick);
        
        // Check if sneaking (transfer mode) or not (drain mode)
        if (player.func_70093_af()) {
            executeTransfer(player, isEMS, powerMultiplier, helmet);
        } else {
            executeDrain(player, isEMS, powerMultiplier, helmet);
        }
    }
    
    // ========== NPC Support ==========
    
    /**
     * Cast Yachihoko for NPCs, draining chakra from nearby players.
     * @param caster The NPC or entity casting (for position/radius)
     * @param isEMS Whether to use Eternal Mangekyo version
     * @return The amount of chakra drained, scaled by the drain multiplier (0 if nothing was drained)
     */
    public static double castDrainByNpc(EntityLivingBase caster, boolean isEMS) {
        // Gives non-player casters a drain with no cost, cooldown, helmet checks, ally list, power
        // scaling or caster refund; the caller decides what to do with the returned total.
        World world = caster.field_70170_p;
        if (world.field_72995_K) return 0;
        
        // Unlike the player path, radius and drain multiplier here come straight from config
        // without any power multiplier.
        double radius = isEMS ? MSAbilityConfig.yachihoko_emsRadius : MSAbilityConfig.yachihoko_radius;
        double drainMult = isEMS ? MSAbilityConfig.yachihoko_emsDrainMultiplier : MSAbilityConfig.yachihoko_drainMultiplier;
        
        // Entities are found by growing the caster's own bounding box by the radius on every side,
        // not by a box centred on its feet.
        List<EntityLivingBase> entities = world.func_72872_a(
            EntityLivingBase.class, caster.func_174813_aQ().func_186662_g(radius));
        
        double totalDrained = 0;
        int affected = 0;
        
        for (EntityLivingBase entity : entities) {
            // Only players are affected here; other living entities in range are passed over even
            // in Eternal mode.
            if (entity == caster) continue;
            
            if (entity instanceof EntityPlayer) {
                EntityPlayer target = (EntityPlayer) entity;
                // Creative and spectator players are skipped on this path, while executeDrain has
                // no such exclusion.
                if (!target.field_71075_bZ.field_75098_d && !target.func_175149_v()) {
                    Chakra.Pathway pathway = Chakra.pathway(target);
                    double available = pathway.getAmount();
                    // A target with zero or negative chakra is neither counted nor shown effects.
                    if (available > 0) {
                        pathway.consume(available);
                        // The full pool is removed from the target, but only available times
                        // drainMult is reported: 300 chakra with a multiplier of 0.5 adds 150.
                        totalDrained += available * drainMult;
                        affected++;
                        
                        // Apply EMS weakness effects
                        if (isEMS) {
                            target.func_70690_d(new PotionEffect(MobEffects.field_76437_t,
                                MSAbilityConfig.yachihoko_emsWeaknessDuration,
                                MSAbilityConfig.yachihoko_emsWeaknessAmplifier, false, true));
                            target.func_70690_d(new PotionEffect(MobEffects.field_76421_d,
                                MSAbilityConfig.yachihoko_emsWeaknessDuration / 2, 1, false, true));
                        }
                        
                        target.func_146105_b(new TextComponentString(
                            TextFormatting.DARK_PURPLE + "Your chakra has been absorbed by Yachihoko!"), true);
                        playDrainEffects(entity, caster, world, isEMS);
                    }
                }
            }
        }
        
        // Activation particles play only when at least one player was drained, after the
        // per-target streams.
        if (affected > 0) {
            playActivationEffects(caster, world, isEMS);
        }
        
        // Returns the scaled total with no absorption rate applied.
        return totalDrained;
    }
    
    // ========== Ally Management ==========
    
    /**
     * Add or remove a player from the ally list.
     */
    public static void toggleAlly(EntityPlayer caster, EntityPlayer target) {
        // Flips membership: an existing ally is removed together with any custom transfer amount,
        // otherwise the target is appended; a message to the caster reports which happened.
        if (caster == null || target == null) return;
        
        String targetUUID = target.func_110124_au().toString();
        if (isAlly(caster, target)) {
            removeAlly(caster, targetUUID);
            caster.func_146105_b(new TextComponentString(
                TextFormatting.YELLOW + target.func_70005_c_() + " removed from Yachihoko allies."), false);
        } else {
            addAlly(caster, targetUUID);
            caster.func_146105_b(new TextComponentString(
                TextFormatting.GREEN + target.func_70005_c_() + " added to Yachihoko allies."), false);
        }
    }
    
    /**
     * Linear scan comparing stored strings with the target's UUID string; calling getAllyList also
     * creates an empty list on a caster who has none.
     */
    public static boolean isAlly(EntityPlayer caster, EntityPlayer target) {
        NBTTagList list = getAllyList(caster);
        String uuid = target.func_110124_au().toString();
        // getStringTagAt on each index; an exact string match is required.
        for (int i = 0; i < list.func_74745_c(); i++) {
            if (list.func_150307_f(i).equals(uuid)) return true;
        }
        return false;
    }
    
    /**
     * Stores a per-ally amount that executeTransfer uses in place of the config default whenever
     * it is above zero.
     */
    public static void setAllyTransferAmount(EntityPlayer caster, EntityPlayer target, double amount) {
        NBTTagCompound data = caster.getEntityData();
        // Reuses the existing compound when present so other allies' amounts are kept; any double,
        // including zero or negative, is stored as given.
        NBTTagCompound amounts = data.func_74764_b(NBT_ALLY_AMOUNTS) 
            ? data.func_74775_l(NBT_ALLY_AMOUNTS) : new NBTTagCompound();
        amounts.func_74780_a(target.func_110124_au().toString(), amount);
        data.func_74782_a(NBT_ALLY_AMOUNTS, amounts);
    }
    
    /**
     * Returns -1 as a "not set" marker both when no amounts compound exists and when this ally has
     * no entry.
     */
    public static double getAllyTransferAmount(EntityPlayer caster, EntityPlayer target) {
        NBTTagCompound data = caster.getEntityData();
        if (!data.func_74764_b(NBT_ALLY_AMOUNTS)) return -1;
        NBTTagCompound amounts = data.func_74775_l(NBT_ALLY_AMOUNTS);
        String uuid = target.func_110124_au().toString();
        // Because executeTransfer only uses values above zero, a stored 0 or negative amount falls
        // back to the config default just like -1.
        return amounts.func_74764_b(uuid) ? amounts.func_74769_h(uuid) : -1;
    }
    
    // ========== Private Methods ==========
    
    private static void executeDrain(EntityPlayer player, boolean isEMS, float powerMult, ItemStack helmet) {
        // Radius, drain multiplier and absorption rate are all scaled by the power multiplier, so
        // power 2 doubles the reach and the chakra returned.
        World world = player.field_70170_p;
        double radius = (isEMS ? MSAbilityConfig.yachihoko_emsRadius : MSAbilityConfig.yachihoko_radius) * powerMult;
        double drainMult = (isEMS ? MSAbilityConfig.yachihoko_emsDrainMultiplier : MSAbilityConfig.yachihoko_drainMultiplier) * powerMult;
        double absorptionRate = (isEMS ? MSAbilityConfig.yachihoko_emsAbsorptionRate : MSAbilityConfig.yachihoko_absorptionRate) * powerMult;
        
        // The search box is a cube of side 2×radius centred on the player's feet, not a sphere;
        // corner entities up to radius×√3 away are included.
        AxisAlignedBB area = new AxisAlignedBB(
            player.field_70165_t - radius, player.field_70163_u - radius, player.field_70161_v - radius,
            player.field_70165_t + radius, player.field_70163_u + radius, player.field_70161_v + radius);
        
        List<EntityLivingBase> entities = world.func_72872_a(EntityLivingBase.class, area);
        
        double totalDrained = 0;
        int affectedPlayers = 0;
        int affectedMobs = 0;
        
        // Activation effects play before the scan, so they show even when nothing is drained.
        playActivationEffects(player, world, isEMS);
        
        for (EntityLivingBase entity : entities) {
            // Removes the caster from the list returned by the search.
            if (entity.equals(player)) continue;
            
            if (entity instanceof EntityPlayer) {
                EntityPlayer target = (EntityPlayer) entity;
                // Check ally list - skip if ally
                if (isAlly(player, target)) continue;
                
                Chakra.Pathway pathway = Chakra.pathway(target);
                double available = pathway.getAmount();
                // Players with no chakra are skipped entirely, get no message and do not count
                // toward affectedPlayers.
                if (available <= 0) continue;
                
                // The whole pool is taken; drainMult scales only what is credited toward the
                // caster.
                double drainAmount = available; // Drain ALL chakra
                pathway.consume(drainAmount);
                totalDrained += drainAmount * drainMult;
                affectedPlayers++;
                
                // EMS: Apply weakness and slowness to drained players
                if (isEMS) {
                    target.func_70690_d(new PotionEffect(MobEffects.field_76437_t,
                        MSAbilityConfig.yachihoko_emsWeaknessDuration,
                        MSAbilityConfig.yachihoko_emsWeaknessAmplifier, false, true));
                    target.func_70690_d(new PotionEffect(MobEffects.field_76421_d,
                        MSAbilityConfig.yachihoko_emsWeaknessDuration / 2, 1, false, true));
                }
                
                target.func_146105_b(new TextComponentString(
                    TextFormatting.DARK_PURPLE + "Your chakra has been absorbed by Yachihoko!"), true);
                
                playDrainEffects(entity, player, world, isEMS);
            } else {
                // EMS: Also drain health from mobs
                if (isEMS) {
                    // Damage is a fraction of the mob's maximum health: 20 max health with a 0.1
                    // percent config and power 1 deals 2.
                    float damage = entity.func_110138_aP() * MSAbilityConfig.yachihoko_emsMobDamagePercent * powerMult;
                    entity.func_70097_a(DamageSource.field_76376_m, damage);
                    entity.func_70690_d(new PotionEffect(MobEffects.field_76437_t,
                        MSAbilityConfig.yachihoko_emsWeaknessDuration,
                        MSAbilityConfig.yachihoko_emsWeaknessAmplifier, false, true));
                    // Each point of damage counts as 10 chakra, so the 2 damage above adds 20 to
                    // totalDrained before absorption.
                    totalDrained += damage * 10; // Convert health to chakra equivalent
                    affectedMobs++;
                    
                    playDrainEffects(entity, player, world, isEMS);
                }
            }
        }
        
        // Absorb chakra back to caster
        if (totalDrained > 0) {
            // Grant to pathway directly
            double absorbed = totalDrained * absorptionRate;
            // Consuming a negative amount is how chakra is added to the caster: 100 drained at a
            // 0.6 absorption rate grants 60.
            Chakra.pathway(player).consume(-absorbed);
            
            // The summary lists only non-zero categories: "2 player(s), 1 mob(s)", or just one of
            // them.
            StringBuilder msg = new StringBuilder(TextFormatting.DARK_PURPLE + "\u2726 Yachihoko! ");
            if (affectedPlayers > 0) msg.append(affectedPlayers).append(" player(s)");
            if (affectedMobs > 0) {
                if (affectedPlayers > 0) msg.append(", ");
                msg.append(affectedMobs).append(" mob(s)");
            }
            // The absorbed amount is truncated to an int for display only.
            msg.append(" | +").append((int)absorbed).append(" chakra absorbed");
            
            player.func_146105_b(new TextComponentString(msg.toString()), false);
            player.func_146105_b(new TextComponentString(
                TextFormatting.DARK_PURPLE + "" + TextFormatting.BOLD + (isEMS ? "ETERNAL " : "") + ABILITY_NAME + "!"), true);
        } else {
            // Reached both when nobody is in range and when every target had no chakra; cost and
            // cooldown are already spent.
            player.func_146105_b(new TextComponentString(
                TextFormatting.GRAY + "No enemies in range to drain."), false);
        }
        
        // Full eye strain is applied whether or not anything was drained.
        EyeStrainHandler.applyStrain(player, helmet, MSAbilityConfig.yachihoko_eyeStrain, ABILITY_NAME);
    }
    
    private static void executeTransfer(EntityPlayer player, boolean isEMS, float powerMult, ItemStack helmet) {
        World world = player.field_70170_p;
        
        // Check if player is looking at an ally
        double range = (isEMS ? MSAbilityConfig.yachihoko_emsRadius : MSAbilityConfig.yachihoko_radius) * 0.5;
        // The look range is half the drain radius with no power scaling, and only a hit whose
        // entity is a player counts.
        RayTraceResult trace = ProcedureUtils.objectEntityLookingAt(player, range, true);
        
        if (trace == null || !(trace.field_72308_g instanceof EntityPlayer)) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.GRAY + "Look at a player to transfer chakra."), true);
            return;
        }
        
        EntityPlayer target = (EntityPlayer) trace.field_72308_g;
        // The caster looking at themselves passes this check; any other player must already be on
        // the ally list.
        if (!target.equals(player) && !isAlly(player, target)) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + target.func_70005_c_() + " is not in your " + ABILITY_NAME + " ally list." +
                "\nUse /yachihoko ally add <name> to add them."), true);
            return;
        }
        
        // Transfer chakra
        double casterChakra = Chakra.pathway(player).getAmount();
        double customAmount = getAllyTransferAmount(player, target);
        // A custom per-ally amount above zero wins; otherwise the Eternal or normal config default
        // is used.
        double transferBase = customAmount > 0 ? customAmount 
            : (isEMS ? MSAbilityConfig.yachihoko_emsTransferAmount : MSAbilityConfig.yachihoko_transferAmount);
        // Capped at half the caster's remaining chakra after the cast cost: base 100 with power
        // 1.2 gives 120, but a caster holding 150 can send only 75.
        double toTransfer = Math.min(transferBase * powerMult, casterChakra * 0.5); // Max 50% of caster's chakra
        
        // Hit when the caster has no chakra left or the chosen base amount is zero or negative.
        if (toTransfer <= 0) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + "Not enough chakra to transfer!"), true);
            return;
        }
        
        // The caster pays exactly what the target receives; no multiplier sits between the two.
        Chakra.pathway(player).consume(toTransfer);
        // A negative consume adds the amount to the target's pathway.
        Chakra.pathway(target).consume(-toTransfer);
        
        playTransferEffects(player, target, world, isEMS);
        
        player.func_146105_b(new TextComponentString(
            TextFormatting.GREEN + "Transferred " + (int)toTransfer + " chakra to " + target.func_70005_c_() + "!"), true);
        target.func_146105_b(new TextComponentString(
            TextFormatting.LIGHT_PURPLE + player.func_70005_c_() + " transferred " + (int)toTransfer + " chakra to you!"), true);
        
        // Lighter eye strain for transfer
        EyeStrainHandler.applyStrain(player, helmet, MSAbilityConfig.yachihoko_eyeStrain / 2, ABILITY_NAME + " Transfer");
    }
    
    // ========== NBT Helpers ==========
    
    private static NBTTagList getAllyList(EntityPlayer player) {
        // Creates an empty list under the key when it is absent or holds a non-list tag, so later
        // reads always find a list.
        NBTTagCompound data = player.getEntityData();
        if (!data.func_150297_b(NBT_ALLIES, Constants.NBT.TAG_LIST)) {
            data.func_74782_a(NBT_ALLIES, new NBTTagList());
        }
        // Requesting string elements means a list stored with another element type comes back
        // empty.
        return data.func_150295_c(NBT_ALLIES, Constants.NBT.TAG_STRING);
    }
    
    private static void addAlly(EntityPlayer caster, String uuid) {
        // The list is appended without a duplicate check; toggleAlly avoids duplicates by calling
        // isAlly first.
        NBTTagList list = getAllyList(caster);
        // The list is written back under the key after appending.
        list.func_74742_a(new NBTTagString(uuid));
        caster.getEntityData().func_74782_a(NBT_ALLIES, list);
    }
    
    private static void removeAlly(EntityPlayer caster, String uuid) {
        NBTTagList list = getAllyList(caster);
        // A fresh list is built with every entry except matching ones, so duplicate copies of the
        // UUID are all removed.
        NBTTagList newList = new NBTTagList();
        for (int i = 0; i < list.func_74745_c(); i++) {
            if (!list.func_150307_f(i).equals(uuid)) {
                newList.func_74742_a(new NBTTagString(list.func_150307_f(i)));
            }
        }
        caster.getEntityData().func_74782_a(NBT_ALLIES, newList);
        
        // The ally's custom transfer amount is dropped too, so re-adding them starts from the
        // config default.
        NBTTagCompound data = caster.getEntityData();
        if (data.func_74764_b(NBT_ALLY_AMOUNTS)) {
            NBTTagCompound amounts = data.func_74775_l(NBT_ALLY_AMOUNTS);
            amounts.func_82580_o(uuid);
            data.func_74782_a(NBT_ALLY_AMOUNTS, amounts);
        }
    }
    
    /**
     * Get list of ally names for display.
     * Checks players in the caster's world first, then the server's player list.
     */
    public static List<String> getAllyNames(EntityPlayer player) {
        // Builds one display string per stored UUID, in stored order.
        NBTTagList list = getAllyList(player);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.func_74745_c(); i++) {
            String uuid = list.func_150307_f(i);
            
            // First check players in the same world
            EntityPlayer ally = null;
            // Only the caster's current world is scanned first; a player in another dimension
            // falls through to the server lookup.
            for (EntityPlayer online : player.field_70170_p.field_73010_i) {
                if (online.func_110124_au().toString().equals(uuid)) {
                    ally = online;
                    break;
                }
            }
            
            if (ally != null) {
                // Player is in this world
                names.add(ally.func_70005_c_());
            } else {
                // Player not in world.playerEntities - try server-level lookup
                MinecraftServer mcServer = FMLCommonHandler.instance().getMinecraftServerInstance();
                // On the server this lookup finds players online in any dimension; a player not
                // connected yields null and the "Unknown" label.
                PlayerList playerList = mcServer != null ? mcServer.func_184103_al() : null;
                if (playerList != null) {
                    try {
                        // fromString rejects malformed text with IllegalArgumentException, which
                        // is handled below.
                        UUID parsedUUID = UUID.fromString(uuid);
                        EntityPlayerMP offlinePlayer = playerList.func_177451_a(parsedUUID);
                        if (offlinePlayer != null) {
                            names.add(offlinePlayer.func_70005_c_() + TextFormatting.DARK_GRAY + " (offline)");
                        } else {
                            // UUID valid but no such player found on the server
                            names.add(TextFormatting.DARK_GRAY + "[Unknown - " + uuid.substring(0, 8) + "...]");
                        }
                    } catch (IllegalArgumentException e) {
                        // Invalid UUID string - safe fallback
                        names.add(TextFormatting.DARK_GRAY + "[Invalid - " + uuid.substring(0, 8) + "...]");
                    }
                } else {
                    // No server instance available (client side)
                    names.add(TextFormatting.DARK_GRAY + "[Offline - " + uuid.substring(0, 8) + "...]");
                }
            }
        }
        return names;
    }
    
    // ========== Requirements Check ==========
    
    private static boolean canUseYachihoko(EntityPlayer player, ItemStack helmet) {
        // An empty slot or any item other than the dynamic Sharingan helmet fails first; each
        // later check sends its own message.
        if (helmet.func_190926_b() || helmet.func_77973_b() != ShinobiAddonItems.DYNAMIC_SHARINGAN.helmet) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + "You need Mangekyo Sharingan to use " + ABILITY_NAME + "!"), true);
            return false;
        }
        if (EyeStrainHandler.isBlinded(helmet)) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.DARK_GRAY + "Your blinded Sharingan cannot use " + ABILITY_NAME + "..."), true);
            return false;
        }
        // The Mangekyo level is tested before the general active flag, so an inactive non-Mangekyo
        // helmet gets the Mangekyo message.
        if (!ItemDynamicSharingan.isMangekyoLevel(helmet)) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + "You must activate your Mangekyo Sharingan first!"), true);
            return false;
        }
        if (!ItemDynamicSharingan.isActive(helmet)) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + "You must activate your Sharingan first!"), true);
            return false;
        }
        if (!EMSAbilityRegistry.hasAbilityAccess(helmet, "yachihoko")) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.RED + "You don't have access to " + ABILITY_NAME + "!"), true);
            return false;
        }
        if (!EyeStrainHandler.checkOwnership(helmet, player)) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.DARK_RED + "These foreign eyes resist your command..."), true);
            return false;
        }
        return true;
    }
    
    /**
     * Reads the caster's power multiplier from entity NBT.
     */
    private static float getPowerMultiplier(EntityPlayer player) {
        float power = player.getEntityData().func_74760_g("sharingan_power_multiplier");
        // getFloat returns 0 for a missing key, so an unset multiplier becomes 1.0; any stored
        // non-zero value, negatives included, is returned as is.
        return power == 0 ? 1.0f : power;
    }
    
    // ========== Particle Effects ==========
    
    private static void playActivationEffects(EntityLivingBase caster, World world, boolean isEMS) {
        // spawnParticle with a count is called through WorldServer, which sends the particles to
        // nearby clients.
        if (!(world instanceof WorldServer)) return;
        
        WorldServer ws = (WorldServer) world;
        double maxR = isEMS ? MSAbilityConfig.yachihoko_emsRadius : MSAbilityConfig.yachihoko_radius;
        // Ring radii are spread over the unscaled config radius, so the visual does not grow with
        // the power multiplier.
        int rings = isEMS ? 7 : 5;
        
        // Multiple rings of particles at increasing radius
        for (int ring = 0; ring < rings; ring++) {
            // Rings start at 3 blocks and step by maxR/rings: maxR 10 with 5 rings gives 3, 5, 7,
            // 9 and 11.
            double r = 3 + ring * (maxR / rings);
            // Eight particle positions per block of radius keep the spacing even: radius 3 gets 24
            // points, radius 11 gets 88.
            int count = (int)(r * 8);
            for (int i = 0; i < count; i++) {
                double angle = 2 * Math.PI * i / count;
                ws.func_175739_a(EnumParticleTypes.SPELL_WITCH,
                    caster.field_70165_t + Math.cos(angle) * r,
                    caster.field_70163_u + 1, 
                    caster.field_70161_v + Math.sin(angle) * r,
                    isEMS ? 4 : 2, 0.2, 0.5, 0.2, 0.01);
            }
        }
        
        // Central vortex
        ws.func_175739_a(EnumParticleTypes.PORTAL, caster.field_70165_t, caster.field_70163_u + 1, caster.field_70161_v,
            isEMS ? 80 : 50, 1, 1, 1, 0.5);
        
        // EMS: pale flames
        if (isEMS) {
            ws.func_175739_a(EnumParticleTypes.DRAGON_BREATH, caster.field_70165_t, caster.field_70163_u + 1, caster.field_70161_v,
                40, 2, 1, 2, 0.1);
        }
        
        // A null player argument makes the sound audible to every nearby player, the caster
        // included.
        world.func_184148_a(null, caster.field_70165_t, caster.field_70163_u, caster.field_70161_v,
            SoundEvents.field_187855_gD, SoundCategory.PLAYERS, 
            isEMS ? 0.8f : 0.5f, isEMS ? 1.2f : 1.5f);
    }
    
    /**
     * Draws a spiral from the victim toward the caster at chest height; both positions are sampled
     * once, so the stream does not follow later movement.
     */
    private static void playDrainEffects(EntityLivingBase victim, EntityLivingBase caster, World world, boolean isEMS) {
        if (!(world instanceof WorldServer)) return;
        
        WorldServer ws = (WorldServer) world;
        
        // Dense swirling stream of particles toward caster
        double dx = caster.field_70165_t - victim.field_70165_t;
        // Both ends are raised by 1, so dy is just the difference in feet height.
        double dy = caster.field_70163_u + 1 - (victim.field_70163_u + 1);
        double dz = caster.field_70161_v - victim.field_70161_v;
        
        // p runs from 0 to (steps-1)/steps, so the last particle sits just short of the caster.
        int steps = isEMS ? 30 : 20;
        for (int i = 0; i < steps; i++) {
            // p is the fraction of the way from the victim to the caster: with 20 steps, i = 10
            // gives p = 0.5, the midpoint.
            double p = (double)i / steps;
            // Spiral toward caster
            double spiral = 0.5 * (1.0 - p); // Decreasing spiral radius
            // Over the stream the angle covers 4π (two turns) in normal mode or 6π (three turns)
            // in Eternal mode, while the offset shrinks from 0.5 toward 0.
            double angle = p * Math.PI * (isEMS ? 6 : 4); // Increasing spiral
            
            // Each point is a single particle with a small spread and zero speed, so it stays
            // roughly where it is placed.
            ws.func_175739_a(isEMS ? EnumParticleTypes.DRAGON_BREATH : EnumParticleTypes.SPELL_WITCH,
                victim.field_70165_t + dx * p + Math.cos(angle) * spiral,
                victim.field_70163_u + 1 + dy * p,
                victim.field_70161_v + dz * p + Math.sin(angle) * spiral,
                1, 0.1, 0.1, 0.1, 0.0);
        }
    }
    
    /**
     * Draws a straight stream from the giver to the receiver, then a burst at the receiver; the
     * Eternal flag is accepted but the visual is the same either way.
     */
    private static void playTransferEffects(EntityPlayer from, EntityPlayer to, World world, boolean isEMS) {
        if (!(world instanceof WorldServer)) return;
        
        WorldServer ws = (WorldServer) world;
        
        // Bright directed stream
        double dx = to.field_70165_t - from.field_70165_t;
        // Both ends are raised by 1, so dy is just the difference in feet height.
        double dy = to.field_70163_u + 1 - (from.field_70163_u + 1);
        double dz = to.field_70161_v - from.field_70161_v;
        
        // Twenty points spaced 1/20 of the way apart; as in the drain stream, the last one stops
        // just short of the target.
        int steps = 20;
        for (int i = 0; i < steps; i++) {
            double p = (double)i / steps;
            // The straight line has no spiral offset, unlike playDrainEffects.
            ws.func_175739_a(EnumParticleTypes.SPELL_MOB,
                from.field_70165_t + dx * p,
                from.field_70163_u + 1 + dy * p,
                from.field_70161_v + dz * p,
                1, 0.1, 0.1, 0.1, 0.0);
        }
        
        // Happy particles at target
        ws.func_175739_a(EnumParticleTypes.VILLAGER_HAPPY, to.field_70165_t, to.field_70163_u + 1, to.field_70161_v,
            15, 0.5, 0.5, 0.5, 0.05);
    }
}
