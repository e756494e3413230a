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
 * Technique: Twin Lion Fists
 * Activation: toggle - use again to dismiss.
 * Effect: Summons a chakra lion (EntityChakraLion) bound to the user. While it
 *         is alive, each hit from the user adds bonus armour-piercing damage
 *         and drains the target's chakra. Without Byakugan, activation and
 *         upkeep cost more, and bonus damage and drain are reduced.
 * Cost (activation): WITHOUT Byakugan: 80 chakra. WITH: 50 chakra.
 * Upkeep: WITHOUT Byakugan: 6 chakra. WITH: 3 chakra.
 * Bonus damage on strike: WITHOUT: 6 ; WITH: 10 (in addition to vanilla).
 * Cooldown: 500 ticks (25s).
 */
@Mod.EventBusSubscriber(modid = "shinobiaddon")
public class TwinLionFistsAbility {

    /**
     * Activation and upkeep are chosen once, when the lion is cast; taking the Byakugan off later
     * does not change the lion's upkeep.
     */
    private static final double ACTIVATE_COST_NO_BYAKUGAN = 80.0;
    private static final double ACTIVATE_COST_BYAKUGAN    = 50.0;
    private static final double UPKEEP_NO_BYAKUGAN        = 6.0;
    private static final double UPKEEP_BYAKUGAN           = 3.0;
    private static final float  BONUS_DMG_NO_BYAKUGAN    = 6.0F;
    private static final float  BONUS_DMG_BYAKUGAN       = 10.0F;
    private static final double TARGET_DRAIN_NO_BYAKUGAN    = 40.0;
    private static final double TARGET_DRAIN_BYAKUGAN       = 80.0;
    private static final int    COOLDOWN_TICKS    = 500;

    /**
     * The tick when casting is allowed again, keyed by UUID. It is set when the lion goes away,
     * not when it is summoned.
     */
    private static final Map<UUID, Long> cooldowns = new HashMap<UUID, Long>();
    /**
     * Entity ids are runtime ids, so the stored value is checked against the world on every lookup
     * in findOwnedLion.
     */
    private static final String LION_ID_KEY = "twin_lion_fists_entity_id";

    // ─── activation ────────────────────────────────────────────────────────────

    public static void executeProcedure(Map<String, Object> dependencies) {
        if (dependencies.get("entity") == null) return;
        if (dependencies.get("world") == null) return;
        if (!(dependencies.get("entity") instanceof EntityPlayer)) return;

        EntityPlayer user = (EntityPlayer) dependencies.get("entity");
        World world = (World) dependencies.get("world");
        if (world.field_72995_K) return;

        // Toggle off if already active
        if (isActive(user)) {
            // The toggle check comes before the cooldown check, so an active lion can always be
            // dismissed.
            deactivate(user, true);
            return;
        }

        if (isOnCooldown(user)) {
            long remaining = cooldownRemaining(user);
            user.func_146105_b(new TextComponentString(TextFormatting.YELLOW
                    + "Twin Lion Fists on cooldown: " + (remaining / 20L) + "s"), true);
            return;
        }

        boolean hasByakugan = wearingByakugan(user);
        double cost   = hasByakugan ? ACTIVATE_COST_BYAKUGAN : ACTIVATE_COST_NO_BYAKUGAN;
        double upkeep = hasByakugan ? UPKEEP_BYAKUGAN        : UPKEEP_NO_BYAKUGAN;

        Chakra.PathwayPlayer pathway = Chakra.pathway(user);
        if (pathway.getAmount() < cost) {
            user.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "Not enough chakra for Twin Lion Fists!"), true);
            return;
        }

        // Chakra is spent before the lion spawns; if the spawn is rejected, the cost is not
        // refunded.
        pathway.consume(cost);

        // The user's chakra level becomes the lion's power, and applyPeriodicBuffs later reads it
        // as a Strength level.
        float power = (float) Chakra.getLevel(user);
        EntityChakraLion lion = new EntityChakraLion(user, power, upkeep);
        world.func_72838_d(lion);
        // Storing the id is what makes isActive true; the damage bonus and toggle-off both depend
        // on it.
        user.getEntityData().func_74768_a(LION_ID_KEY, lion.func_145782_y());

        // Cast feedback
        world.func_184148_a(null, user.field_70165_t, user.field_70163_u, user.field_70161_v,
                SoundEvents.field_187539_bB, SoundCategory.PLAYERS, 0.5F, 2.0F);
        world.func_184148_a(null, user.field_70165_t, user.field_70163_u, user.field_70161_v,
                SoundEvents.field_187853_gC,  SoundCategory.PLAYERS, 0.6F, 1.4F);
        if (world instanceof WorldServer) {
            WorldServer ws = (WorldServer) world;
            ws.func_175739_a(EnumParticleTypes.PORTAL,
                    user.field_70165_t, user.field_70163_u + 1.0, user.field_70161_v, 40, 0.5, 0.8, 0.5, 0.2);
            ws.func_175739_a(EnumParticleTypes.SPELL_WITCH,
                    user.field_70165_t, user.field_70163_u + 1.0, user.field_70161_v, 30, 0.6, 0.6, 0.6, 0.15);
        }

        if (hasByakugan) {
            user.func_146105_b(new TextComponentString(TextFormatting.LIGHT_PURPLE +
                    "Twin Lion Fists \u2014 Byakugan precision!"), true);
        } else {
            user.func_146105_b(new TextComponentString(TextFormatting.LIGHT_PURPLE +
                    "Twin Lion Fists active. " + TextFormatting.GRAY
                    + "(Byakugan would enhance this)"), true);
        }
    }

    // ─── lifecycle ─────────────────────────────────────────────────────────────

    /** Whether the user is still able to keep the lion alive. */
    public static boolean isStillValid(EntityLivingBase user) {
        // Only requires the user to be alive; chakra is checked separately by
        // tryConsumeUpkeepChakra.
        return user.func_70089_S();
    }

    /**
     * Drains upkeep chakra from the user.
     * Returns false if the user is not a player or can't afford the amount.
     */
    public static boolean tryConsumeUpkeepChakra(EntityLivingBase user, double amount) {
        if (!(user instanceof EntityPlayer)) return false;
        EntityPlayer p = (EntityPlayer) user;
        Chakra.PathwayPlayer pathway = Chakra.pathway(p);
        // All or nothing: a user short of the full amount pays nothing and gets false.
        if (pathway.getAmount() < amount) return false;
        pathway.consume(amount);
        return true;
    }

    /** Light periodic buff to the user while the lion is alive (strength + speed). */
    public static void applyPeriodicBuffs(EntityLivingBase user, float power) {
        // Short effect that needs refreshing to last
        int amplifier = Math.max(0, (int) Math.min(power, 3.0F));
        // The amplifier is clamped to 0..3: power 1.9 gives Strength II and power 5.7 gives
        // Strength IV. Both effects last 22 ticks, so they must be reapplied within that time to
        // stay on.
        user.func_70690_d(new PotionEffect(MobEffects.field_76420_g, 22, amplifier, false, false));
        user.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 22, 0, false, false));
    }

    public static void onEntityDespawned(EntityLivingBase user) {
        if (user instanceof EntityPlayer) {
            EntityPlayer p = (EntityPlayer) user;
            // Clears the id first so isActive reports false from here on.
            p.getEntityData().func_82580_o(LION_ID_KEY);
            // Cooldown starts once the lion is gone
            cooldowns.put(p.func_110124_au(), p.field_70170_p.func_82737_E() + COOLDOWN_TICKS);
            p.func_146105_b(new TextComponentString(TextFormatting.GRAY
                    + "Twin Lion Fists fade."), true);
        }
    }

    // ─── combat reinforcement ──────────────────────────────────────────────────

    /**
     * While active, every hit the player deals to a target adds bonus
     * armour-piercing damage on top of the hit, and drains the target's chakra
     * if it is a player (with Byakugan, damage and drain are higher).
     */
    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        // Avoid double-counting our own bonus damage
        if (event.getSource().func_76355_l().equals("twinLionFists")) return;
        // The true source, so projectiles fired by the player also count as the player's hits.
        Entity attacker = event.getSource().func_76346_g();
        if (!(attacker instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) attacker;
        if (player.field_70170_p.field_72995_K) return;
        if (!isActive(player)) return;

        EntityLivingBase target = event.getEntityLiving();
        // A player hurting themselves gets no bonus.
        if (target == null || target == player) return;

        boolean hasByakugan = wearingByakugan(player);
        float bonus = hasByakugan ? BONUS_DMG_BYAKUGAN : BONUS_DMG_NO_BYAKUGAN;
        double targetDrain = hasByakugan ? TARGET_DRAIN_BYAKUGAN : TARGET_DRAIN_NO_BYAKUGAN;

        // The custom type name lets the check at the top of this handler drop the bonus hits' own
        // damage events, which would otherwise trigger more bonus damage in a loop.
        DamageSource bonusSrc = new DamageSource("twinLionFists") {}.func_76348_h();
        // With Byakugan the bonus is 10 in one hit. Without it, two hits of 3 make 6; the source
        // already ignores armour, so both halves do too.
        if (hasByakugan) {
            // Byakugan hits cleanly in one strike
            target.field_70172_ad = 0;
            target.func_70097_a(bonusSrc.func_76348_h(), bonus);
        } else {
            // Without Byakugan the bonus lands as two half strikes
            target.field_70172_ad = 0;
            target.func_70097_a(bonusSrc, bonus * 0.5F);
            target.field_70172_ad = 0;
            target.func_70097_a(bonusSrc.func_76348_h(), bonus * 0.5F);
        }

        // Drain target's chakra reserves
        if (target instanceof EntityPlayer) {
            // Drains 80 chakra with Byakugan and 40 without, on every qualifying hit.
            Chakra.pathway((EntityPlayer) target).consume(targetDrain);
        }

        // Visual feedback — small chakra burst on target
        if (player.field_70170_p instanceof WorldServer) {
            WorldServer ws = (WorldServer) player.field_70170_p;
            ws.func_175739_a(EnumParticleTypes.SPELL_WITCH,
                    target.field_70165_t, target.field_70163_u + 1.0, target.field_70161_v, 8, 0.3, 0.3, 0.3, 0.05);
            ws.func_175739_a(EnumParticleTypes.CRIT_MAGIC,
                    target.field_70165_t, target.field_70163_u + 1.2, target.field_70161_v, 6, 0.2, 0.2, 0.2, 0.1);
        }
        player.field_70170_p.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
                SoundEvents.field_187727_dV, SoundCategory.PLAYERS, 0.7F, 1.6F);
    }

    // ─── helpers ───────────────────────────────────────────────────────────────

    public static boolean isActive(EntityPlayer player) {
        return findOwnedLion(player) != null;
    }

    private static EntityChakraLion findOwnedLion(EntityPlayer player) {
        int id = player.getEntityData().func_74762_e(LION_ID_KEY);
        // A missing key reads as 0, which is treated as "no lion".
        if (id == 0) return null;
        Entity e = player.field_70170_p.func_73045_a(id);
        if (e instanceof EntityChakraLion && !e.field_70128_L) {
            EntityChakraLion lion = (EntityChakraLion) e;
            // Reference comparison: only this exact player object counts as the owner.
            if (lion.getUser() == player) return lion;
        }
        // Stale or foreign id: forget it
        player.getEntityData().func_82580_o(LION_ID_KEY);
        return null;
    }

    private static void deactivate(EntityPlayer player, boolean playerToggled) {
        EntityChakraLion lion = findOwnedLion(player);
        if (lion != null) {
            if (playerToggled) {
                lion.func_70106_y();
                player.getEntityData().func_82580_o(LION_ID_KEY);
                // Dismissing by toggle drops any cooldown entry for this player.
                cooldowns.remove(player.func_110124_au());
                player.func_146105_b(new TextComponentString(TextFormatting.GRAY
                        + "Twin Lion Fists deactivated."), true);
            } else {
                lion.func_70106_y();
            }
        }
    }

    private static boolean wearingByakugan(EntityPlayer player) {
        ItemStack head = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
        // An empty helmet from the slot helper fails without checking further; errors from the
        // Byakugan check also count as false.
        if (head.func_190926_b()) return false;
        try {
            return ItemByakugan.wearingAny(player);
        } catch (Throwable t) {
            return false;
        }
    }

    private static boolean isOnCooldown(EntityPlayer p) {
        Long ts = cooldowns.get(p.func_110124_au());
        return ts != null && p.field_70170_p.func_82737_E() < ts;
    }

    private static long cooldownRemaining(EntityPlayer p) {
        Long ts = cooldowns.get(p.func_110124_au());
        return ts == null ? 0L : Math.max(0L, ts - p.field_70170_p.func_82737_E());
    }
}
