package com.velralio.shinobiaddon.stats;

import com.velralio.shinobiaddon.compat.DummyModCompat;
import com.velralio.shinobiaddon.config.NinjaStatConfig;
import com.velralio.shinobiaddon.jutsu.taijutsu.DynamicEntryAbility;
import com.velralio.shinobiaddon.jutsu.taijutsu.FrontLotusAbility;
import com.velralio.shinobiaddon.jutsu.taijutsu.LeafWhirlwindAbility;
import com.velralio.shinobiaddon.jutsu.taijutsu.ReverseLotusAbility;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.PacketSyncShinobiData;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

/**
 * Server-side event handler for Ninja Stat XP gains.
 *
 * XP Sources:
 * - Melee attack with bare hands: TaijutsuXP
 * - Melee attack with a kenjutsu weapon: KenjutsuXP
 * - Damage taken: StrengthXP
 * - Sprinting: SpeedXP (every tick the player is sprinting)
 */
public class NinjaStatHandler {

    /**
     * Fires when a player attacks any entity.
     * Checks what the player is holding to determine XP source:
     * - Bare hands -> Taijutsu
     * - Kenjutsu weapon -> Kenjutsu
     * In both cases, also checks if the target is a target dummy for bonus XP.
     */
    @SubscribeEvent
    public void onPlayerAttack(AttackEntityEvent event) {
        EntityPlayer player = event.getEntityPlayer();
        // XP is only granted in the server world.
        if (player.field_70170_p.field_72995_K) return;

        ItemStack held = player.func_184614_ca();

        // A held item that is neither unarmed nor a kenjutsu weapon earns no XP.
        if (NinjaStatTracker.isUnarmed(held)) {
            NinjaStatTracker.addTaijutsuXp(player, NinjaStatConfig.taijutsuXpPerHit);
        } else if (NinjaStatTracker.isKenjutsuWeapon(held)) {
            NinjaStatTracker.addKenjutsuXp(player, NinjaStatConfig.kenjutsuXpPerHit);
        }

        // If the target is a TargetDummy, grant bonus XP matching the player's fighting style
        if (DummyModCompat.isTargetDummy(event.getTarget())) {
            // The dummy bonus is added on top of the per-hit award, so a dummy hit grants both
            // amounts.
            if (NinjaStatTracker.isUnarmed(held)) {
                NinjaStatTracker.addTaijutsuXp(player, NinjaStatConfig.targetDummyTaijutsuXp);
            } else if (NinjaStatTracker.isKenjutsuWeapon(held)) {
                NinjaStatTracker.addKenjutsuXp(player, NinjaStatConfig.targetDummyKenjutsuXp);
            }
        }
    }

    /**
     * Fires when a player takes damage.
     * Strength XP is gained in proportion to the damage taken.
     */
    @SubscribeEvent
    public void onPlayerHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof EntityPlayer)) return;

        EntityPlayer player = (EntityPlayer) event.getEntity();
        if (player.field_70170_p.field_72995_K) return;

        // Cap damage XP scaling at 20 damage (10 hearts)
        double effectiveDamage = Math.min(event.getAmount(), 20.0);
        // Example: a 30-damage hit is counted as 20.
        double xpGain = effectiveDamage * NinjaStatConfig.strengthXpPerDamage;
        NinjaStatTracker.addStrengthXp(player, xpGain);
    }

    /**
     * Fires at the end of each player tick (20 times per second).
     * Used for:
     * - Taijutsu ability ticking
     * - Speed XP while sprinting (speedXpPerTick config value per tick)
     * - Periodic stat refresh (every NinjaStatConfig.statRefreshInterval ticks)
     */
    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Player ticks fire in both START and END phases. Filtering keeps everything here to once
        // per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.field_70170_p.field_72995_K) return;

        EntityPlayer player = event.player;

        // Per-tick taijutsu ability updates
        DynamicEntryAbility.onPlayerTick(player);
        LeafWhirlwindAbility.onPlayerTick(player);
        FrontLotusAbility.onPlayerTick(player);
        ReverseLotusAbility.onPlayerTick(player);

        // Speed XP - grant while sprinting
        if (player.func_70051_ag()) {
            // At 20 ticks per second, sprinting yields 20 × speedXpPerTick per second.
            NinjaStatTracker.addSpeedXp(player, NinjaStatConfig.speedXpPerTick);
        }

        // Periodic stat refresh and client sync
        if (player.field_70173_aa % NinjaStatConfig.statRefreshInterval == 0) {
            NinjaStatTracker.applyStats(player);
            syncPersistedDataToClient(player);
        }
    }

    /**
     * Fires when a player is cloned (death, respawn).
     * Copies the persisted data to the new entity.
     */
    @SubscribeEvent
    public void onPlayerClone(PlayerEvent.Clone event) {
        EntityPlayer oldPlayer = event.getOriginal();
        EntityPlayer newPlayer = event.getEntityPlayer();

        // The copy runs on every clone. Stats are not applied here because respawn does that.
        ShinobiPersistedData.copyAll(oldPlayer, newPlayer);

        // Stats are applied in onPlayerRespawn
    }

    /**
     * Fires when a player logs in.
     * Apply their stats and bonuses from persisted data and sync it to the client.
     */
    @SubscribeEvent
    public void onPlayerLogin(net.minecraftforge.fml.common.gameevent.PlayerEvent.PlayerLoggedInEvent event) {
        if (event.player.field_70170_p.field_72995_K) return;
        // Stats, then skill-tree bonuses, then the sync, so the client receives the data after
        // both have run.
        NinjaStatTracker.applyStats(event.player);
        SkillTreeBonuses.applyBonuses(event.player);
        syncPersistedDataToClient(event.player);
    }

    /**
     * Fires when a player respawns.
     * Also applies stats since PlayerLoggedInEvent doesn't fire on death respawn.
     */
    @SubscribeEvent
    public void onPlayerRespawn(net.minecraftforge.fml.common.gameevent.PlayerEvent.PlayerRespawnEvent event) {
        if (event.player.field_70170_p.field_72995_K) return;
        NinjaStatTracker.applyStats(event.player);
        SkillTreeBonuses.applyBonuses(event.player);
        syncPersistedDataToClient(event.player);
    }

    /**
     * Fires when a player changes dimension.
     * Re-syncs persisted data to the client.
     */
    @SubscribeEvent
    public void onPlayerChangeDimension(net.minecraftforge.fml.common.gameevent.PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.player.field_70170_p.field_72995_K) return;
        // A dimension change only re-syncs; stats and bonuses are not reapplied.
        syncPersistedDataToClient(event.player);
    }

    /**
     * Sends a copy of the player's persisted NBT to their client.
     */
    private static void syncPersistedDataToClient(EntityPlayer player) {
        // Only players with a network connection (EntityPlayerMP) can receive the packet. Any
        // other player is skipped.
        if (!(player instanceof EntityPlayerMP)) return;
        NBTTagCompound data = ShinobiPersistedData.get(player);
        JutsuPacketHandler.INSTANCE.sendTo(
                new PacketSyncShinobiData(data.func_74737_b()),
                (EntityPlayerMP) player
        );
    }
}
