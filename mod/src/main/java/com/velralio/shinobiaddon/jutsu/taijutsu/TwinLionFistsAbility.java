/*
 * Toggles a chakra lion entity bound to the player. A first call pays an activation cost chosen by
 * Byakugan state, spawns the lion and stores its entity id in the player's persistent data under
 * LION_ID_KEY. A later call while it is alive removes it. findOwnedLion re-resolves that id every
 * time activity is checked and clears it when it no longer points to this player's live lion.
 * Public hooks check that the user is alive, charge upkeep, apply buffs, and on despawn clear the
 * id and start the cooldown. onLivingDamage adds bonus hits and chakra drain to the player's
 * damage while a lion is active.
 */
package com.velralio.shinobiaddon.jutsu.taijutsu;

import com.velralio.shinobiaddon.entity.taijutsu.EntityChakraLion;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.ItemStack;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.narutomod.Chakra;
import net.narutomod.item.ItemByakugan;

/**
 * Twin Lion Fists — toggles a chakra lion entity bound to the user. While
 * the lion is active, the user's hits deal bonus damage and drain chakra
 * from player targets.
 *
 * Activation cost: 80 chakra without Byakugan / 50 with Byakugan.
 * Upkeep handed to the lion: 6 without Byakugan / 3 with Byakugan.
 *
 * Without Byakugan: 6.0 bonus damage, split into two hits.
 * With Byakugan: 10.0 bonus damage in a single armor-bypassing hit.
 */
@Mod.EventBusSubscriber(modid = "dynamicdojutsu")
public class TwinLionFistsAbility {

    private static final double ACTIVATE_COST_NO_BYAKUGAN  = 80.0D;
    private static final double ACTIVATE_COST_BYAKUGAN     = 50.0D;
    private static final double UPKEEP_NO_BYAKUGAN         = 6.0D;
    private static final double UPKEEP_BYAKUGAN            = 3.0D;
    private static final float  BONUS_DMG_NO_BYAKUGAN      = 6.0f;
    private static final float  BONUS_DMG_BYAKUGAN         = 10.0f;
    private static final double TARGET_DRAIN_NO_BYAKUGAN   = 40.0D;
    private static final double TARGET_DRAIN_BYAKUGAN      = 80.0D;
    /**
     * 500 ticks is 25 seconds at 20 ticks per second.
     */
    private static final int    COOLDOWN_TICKS             = 500;

    /**
     * Maps player UUID to the world tick when the cooldown ends. It is written only in
     * onEntityDespawned and removed on a manual toggle-off.
     */
    private static final Map<UUID, Long> cooldowns = new HashMap<>();
    /**
     * Reading an absent integer key yields 0, which findOwnedLion treats as no lion.
     */
    private static final String LION_ID_KEY = "twin_lion_fists_entity_id";

    public static void executeProcedure(Map<String, Object> dependencies) {
        if (dependencies.get("entity") == null) return;
        if (dependencies.get("world") == null) return;
        if (!(dependencies.get("entity") instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) dependencies.get("entity");
        World world = (World) dependencies.get("world");
        // Client-side worlds return early, so spawning, chakra and cooldown are handled only on
        // the server.
        if (world.field_72995_K) return;

        // Close active lion if present.
        if (isActive(player)) {
            // Passing true also removes the cooldown entry, so switching the lion off by hand
            // leaves the ability ready again.
            deactivate(player, true);
            return;
        }

        // Checked only when no lion is active, so the toggle-off path above is never blocked by
        // cooldown.
        if (isOnCooldown(player)) {
            long remaining = cooldownRemaining(player);
            player.func_146105_b(new TextComponentString(
                    TextFormatting.YELLOW + "Twin Lion Fists on cooldown: " + (remaining / 20L) + "s"), true);
            return;
        }

        // Byakugan is read once here to fix cost and upkeep for this lion, while bonus damage
        // re-reads it on every hit.
        boolean hasByakugan = wearingByakugan(player);
        double cost = hasByakugan ? ACTIVATE_COST_BYAKUGAN : ACTIVATE_COST_NO_BYAKUGAN;
        double upkeep = hasByakugan ? UPKEEP_BYAKUGAN : UPKEEP_NO_BYAKUGAN;

        Chakra.PathwayPlayer pathway = Chakra.pathway(player);
        if (pathway.getAmount() < cost) {
            player.func_146105_b(new TextComponentString(TextFormatting.RED + "Not enough chakra for Twin Lion Fists!"), true);
            return;
        }
        pathway.consume(cost);

        // The player's chakra level becomes the lion's power, which applyPeriodicBuffs later turns
        // into a Strength amplifier.
        float power = (float) Chakra.getLevel(player);
        EntityChakraLion lion = new EntityChakraLion(player, power, upkeep);
        world.func_72838_d(lion);

        // Storing the id is what makes isActive and onLivingDamage see the lion. Without it, the
        // lion would run but grant no bonus hits.
        player.getEntityData().func_74768_a(LION_ID_KEY, lion.func_145782_y());

        world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
            SoundEvents.field_187539_bB, SoundCategory.PLAYERS, 0.5f, 2.0f);
        world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
            SoundEvents.field_187853_gC, SoundCategory.PLAYERS, 0.6f, 1.4f);

        if (world instanceof WorldServer) {
            WorldServer ws = (WorldServer) world;
            ws.func_175739_a(EnumParticleTypes.PORTAL,
                player.field_70165_t, player.field_70163_u + 1.0D, player.field_70161_v,
                40, 0.5D, 0.8D, 0.5D, 0.2D);
            ws.func_175739_a(EnumParticleTypes.SPELL_WITCH,
                player.field_70165_t, player.field_70163_u + 1.0D, player.field_70161_v,
                30, 0.6D, 0.6D, 0.6D, 0.15D);
        }

        if (hasByakugan) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.LIGHT_PURPLE + "Twin Lion Fists — Byakugan precision!"), true);
        } else {
            player.func_146105_b(new TextComponentString(
                TextFormatting.LIGHT_PURPLE + "Twin Lion Fists active. " + TextFormatting.GRAY + "(Byakugan would enhance this)"), true);
        }
    }

    /**
     * True while the user is alive.
     */
    public static boolean isStillValid(EntityLivingBase user) {
        if (!user.func_70089_S()) return false;
        return true;
    }

    /**
     * Consumes upkeep chakra from the user. Returns false if the user is not
     * a player or does not have enough chakra.
     */
    public static boolean tryConsumeUpkeepChakra(EntityLivingBase user, double amount) {
        // Only players have a chakra pathway, so any other user fails the upkeep.
        if (!(user instanceof EntityPlayer)) return false;
        EntityPlayer player = (EntityPlayer) user;
        Chakra.PathwayPlayer pathway = Chakra.pathway(player);
        if (pathway.getAmount() < amount) {
            return false;
        }
        // Consumption happens only when the full amount is available; a shortfall takes nothing
        // and returns false.
        pathway.consume(amount);
        return true;
    }

    /**
     * Short Strength and Speed buffs for the user.
     */
    public static void applyPeriodicBuffs(EntityLivingBase user, float power) {
        // Strength amplifier scales with power, capped at 3.
        int amplifier = Math.max(0, (int)Math.min(power, 3.0f));
        // Truncation then clamping: power 2.7 gives amplifier 2, power 5 gives 3, and a negative
        // power gives 0. The 22-tick duration outlasts one second slightly, and the effect shows
        // no particles.
        user.func_70690_d(new PotionEffect(MobEffects.field_76420_g, 22, amplifier, false, false));
        user.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 22, 0, false, false));
    }

    /**
     * Called when the lion despawns. Clears the stored lion id so the player
     * can summon it again, and starts the cooldown.
     */
    public static void onEntityDespawned(EntityLivingBase user) {
        if (!(user instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) user;
        player.getEntityData().func_82580_o(LION_ID_KEY);
        // The cooldown counts from despawn time: at world time 1000 it ends at 1500.
        cooldowns.put(player.func_110124_au(), player.field_70170_p.func_82737_E() + COOLDOWN_TICKS);
        player.func_146105_b(new TextComponentString(TextFormatting.GRAY + "Twin Lion Fists fade."), true);
    }

    /**
     * Bonus-damage hit listener. While Twin Lion Fists is active and the user
     * damages another entity, add bonus damage and drain chakra from player
     * targets.
     */
    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        if (event.getSource().func_76355_l().equals("twinLionFists")) return; // this listener's own bonus hits
        // The true source is used, so damage credited to a player through an intermediate entity
        // also qualifies.
        Entity attacker = event.getSource().func_76346_g();
        if (!(attacker instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) attacker;
        if (player.field_70170_p.field_72995_K) return;
        // This lookup also clears a stale stored id.
        if (!isActive(player)) return;
        EntityLivingBase target = event.getEntityLiving();
        if (target == null || target == player) return;

        boolean hasByakugan = wearingByakugan(player);
        float bonus = hasByakugan ? BONUS_DMG_BYAKUGAN : BONUS_DMG_NO_BYAKUGAN;
        double targetDrain = hasByakugan ? TARGET_DRAIN_BYAKUGAN : TARGET_DRAIN_NO_BYAKUGAN;

        // Armor bypass is already set on this source, so both branches below deal armor-bypassing
        // damage.
        DamageSource bonusSrc = new DamageSource("twinLionFists") { }.func_76348_h();
        if (hasByakugan) {
            // Byakugan precision: one armor-bypassing hit.
            target.field_70172_ad = 0;
            target.func_70097_a(bonusSrc.func_76348_h(), bonus);
        } else {
            // The counter is reset before each half so the second hit is not absorbed. Without
            // Byakugan, 6.0 bonus becomes two hits of 3.0.
            target.field_70172_ad = 0;
            target.func_70097_a(bonusSrc, bonus * 0.5f);
            target.field_70172_ad = 0;
            target.func_70097_a(bonusSrc.func_76348_h(), bonus * 0.5f);
        }
        if (target instanceof EntityPlayer) {
            // The drain runs once per qualifying damage event, so several quick hits drain several
            // times.
            Chakra.pathway((EntityPlayer)target).consume(targetDrain);
        }

        if (player.field_70170_p instanceof WorldServer) {
            WorldServer ws = (WorldServer) player.field_70170_p;
            ws.func_175739_a(EnumParticleTypes.SPELL_WITCH,
                target.field_70165_t, target.field_70163_u + 1.0D, target.field_70161_v,
                8, 0.3D, 0.3D, 0.3D, 0.05D);
            ws.func_175739_a(EnumParticleTypes.CRIT_MAGIC,
                target.field_70165_t, target.field_70163_u + 1.2D, target.field_70161_v,
                6, 0.2D, 0.2D, 0.2D, 0.1D);
        }
        player.field_70170_p.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
            SoundEvents.field_187727_dV, SoundCategory.PLAYERS, 0.7f, 1.6f);
    }

    public static boolean isActive(EntityPlayer player) {
        return findOwnedLion(player) != null;
    }

    private static EntityChakraLion findOwnedLion(EntityPlayer player) {
        // An id of 0, from a missing or cleared key, short-circuits before any world lookup.
        int id = player.getEntityData().func_74762_e(LION_ID_KEY);
        if (id == 0) return null;
        Entity e = player.field_70170_p.func_73045_a(id);
        // The id is resolved in the player's current world. A dead entity, another entity type or
        // another owner falls through and the key is cleared.
        if (e instanceof EntityChakraLion && !e.field_70128_L) {
            EntityChakraLion lion = (EntityChakraLion) e;
            // Only a lion owned by this player counts.
            if (lion.getUser() == player) return lion;
        }
        // Clearing here means the next check returns quickly and a stale id cannot later match an
        // unrelated entity.
        player.getEntityData().func_82580_o(LION_ID_KEY);
        return null;
    }

    private static void deactivate(EntityPlayer player, boolean playerToggled) {
        EntityChakraLion lion = findOwnedLion(player);
        if (lion == null) return;
        if (playerToggled) {
            lion.func_70106_y();
            player.getEntityData().func_82580_o(LION_ID_KEY);
            cooldowns.remove(player.func_110124_au());
            player.func_146105_b(new TextComponentString(
                TextFormatting.GRAY + "Twin Lion Fists deactivated."), true);
        } else {
            // This branch only removes the lion, leaving the stored id and cooldown entry as they
            // are.
            lion.func_70106_y();
        }
    }

    /** True if the player is currently wearing any Byakugan helmet. */
    private static boolean wearingByakugan(EntityPlayer player) {
        ItemStack head = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        // An empty dojutsu slot returns false before the Byakugan check is attempted.
        if (head.func_190926_b()) return false;
        try {
            return ItemByakugan.wearingAny(player);
        } catch (Throwable t) {
            // Any error from the Byakugan check is treated as not wearing one, so activation and
            // hits go ahead at the lower tier.
            return false;
        }
    }

    private static boolean isOnCooldown(EntityPlayer p) {
        Long ts = cooldowns.get(p.func_110124_au());
        // Same rule as the other abilities: on cooldown until world time reaches the stored end
        // tick.
        return ts != null && p.field_70170_p.func_82737_E() < ts;
    }

    private static long cooldownRemaining(EntityPlayer p) {
        Long ts = cooldowns.get(p.func_110124_au());
        // Clamped at zero so an expired entry never reports negative time.
        return ts == null ? 0L : Math.max(0L, ts - p.field_70170_p.func_82737_E());
    }
}
