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
 * Forge event handler that drives Ninja Stat progression.
 *
 * Events tracked:
 *  - Melee attacks (Taijutsu / Kenjutsu XP)
 *  - Hurt events (Strength XP from damage)
 *  - Player tick (Speed XP from sprinting)
 *  - Periodic stat refresh
 */
public class NinjaStatHandler {

    /** How often (in ticks) to refresh tracked stats. 40 = 2 seconds. */
    private static final int STAT_REFRESH_INTERVAL = 40;

    // ── Attack Event: Taijutsu / Kenjutsu XP ──────────────────────

    @SubscribeEvent
    public void onPlayerAttack(AttackEntityEvent event) {
        EntityPlayer player = event.getEntityPlayer();
        if (player.field_70170_p.field_72995_K) return;

        ItemStack held = player.func_184614_ca();

        // Track weapon usage by type
        if (NinjaStatTracker.isUnarmed(held)) {
            // Unarmed is checked first, so an item matching both tests earns only Taijutsu XP.
            // Items matching neither earn no melee XP.
            NinjaStatTracker.addTaijutsuXp(player, NinjaStatConfig.taijutsuXpPerHit);
        } else if (NinjaStatTracker.isKenjutsuWeapon(held)) {
            NinjaStatTracker.addKenjutsuXp(player, NinjaStatConfig.kenjutsuXpPerHit);
        }

        // Bonus XP for hitting target dummies
        if (DummyModCompat.isTargetDummy(event.getTarget())) {
            // The dummy bonus is added on top of the per-hit XP; an unarmed dummy hit gives
            // taijutsuXpPerHit plus targetDummyTaijutsuXp.
            if (NinjaStatTracker.isUnarmed(held)) {
                NinjaStatTracker.addTaijutsuXp(player, NinjaStatConfig.targetDummyTaijutsuXp);
            } else if (NinjaStatTracker.isKenjutsuWeapon(held)) {
                NinjaStatTracker.addKenjutsuXp(player, NinjaStatConfig.targetDummyKenjutsuXp);
            }
        }
    }

    // ── Hurt Event: Strength XP ───────────────────────────────────

    @SubscribeEvent
    public void onPlayerHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof EntityPlayer)) return;

        EntityPlayer player = (EntityPlayer) event.getEntity();
        if (player.field_70170_p.field_72995_K) return;

        // Award Strength XP based on damage taken, capped at 20 effective damage
        double effectiveDamage = Math.min(event.getAmount(), 20.0);
        // For example, a 35-damage hit counts as 20 and gives 20 × strengthXpPerDamage, while a
        // 4-damage hit gives 4 × strengthXpPerDamage.
        double xpGain = effectiveDamage * NinjaStatConfig.strengthXpPerDamage;
        NinjaStatTracker.addStrengthXp(player, xpGain);
    }

    // ── Player Tick: Abilities + Speed XP + Periodic Stat Refresh ─

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Player ticks fire in both START and END phases; filtering to END makes this body run
        // once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player.field_70170_p.field_72995_K) return;

        EntityPlayer player = event.player;

        // Tick active taijutsu abilities
        DynamicEntryAbility.onPlayerTick(player);
        // Abilities tick before Speed XP and the stat refresh within the same tick.
        LeafWhirlwindAbility.onPlayerTick(player);
        FrontLotusAbility.onPlayerTick(player);
        ReverseLotusAbility.onPlayerTick(player);

        // Speed XP: award only when sprinting
        if (player.func_70051_ag()) {
            NinjaStatTracker.addSpeedXp(player, NinjaStatConfig.speedXpPerTick);
        }

        // Periodic stat refresh (every 40 ticks)
        if (player.field_70173_aa % STAT_REFRESH_INTERVAL == 0) {
            // The sync runs after applyStats, so anything applyStats writes to the persisted data
            // is included in the packet.
            NinjaStatTracker.applyStats(player);
            syncPersistedDataToClient(player);
        }
    }

    // ── Player Clone: Copy persisted data to the new player ───────

    @SubscribeEvent
    public void onPlayerClone(PlayerEvent.Clone event) {
        EntityPlayer oldPlayer = event.getOriginal();
        EntityPlayer newPlayer = event.getEntityPlayer();

        // This handler has no side check; copyAll carries all persisted data over to the new
        // player object that replaces the old one.
        ShinobiPersistedData.copyAll(oldPlayer, newPlayer);
    }

    // ── Login: Apply persisted stats + sync to client ────────────────

    @SubscribeEvent
    public void onPlayerLogin(net.minecraftforge.fml.common.gameevent.PlayerEvent.PlayerLoggedInEvent event) {
        if (event.player.field_70170_p.field_72995_K) return;
        NinjaStatTracker.applyStats(event.player);
        // Login and respawn both reapply stats and taijutsu bonuses before syncing. A dimension
        // change only re-sends the data.
        TaijutsuSkillBonuses.applyBonuses(event.player);
        syncPersistedDataToClient(event.player);
    }

    @SubscribeEvent
    public void onPlayerRespawn(net.minecraftforge.fml.common.gameevent.PlayerEvent.PlayerRespawnEvent event) {
        if (event.player.field_70170_p.field_72995_K) return;
        NinjaStatTracker.applyStats(event.player);
        TaijutsuSkillBonuses.applyBonuses(event.player);
        syncPersistedDataToClient(event.player);
    }

    @SubscribeEvent
    public void onPlayerChangeDimension(net.minecraftforge.fml.common.gameevent.PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.player.field_70170_p.field_72995_K) return;
        syncPersistedDataToClient(event.player);
    }

    /**
     * Push the player's persisted NBT data to the client.
     */
    private static void syncPersistedDataToClient(EntityPlayer player) {
        // Players that are not EntityPlayerMP get no packet and return here.
        if (!(player instanceof EntityPlayerMP)) return;
        NBTTagCompound data = ShinobiPersistedData.get(player);
        JutsuPacketHandler.INSTANCE.sendTo(
            new PacketSyncShinobiData(data.func_74737_b()),
            (EntityPlayerMP) player
        );
    }
}
