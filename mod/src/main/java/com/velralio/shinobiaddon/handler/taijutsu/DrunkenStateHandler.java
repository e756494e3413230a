/*
 * Tracks a drunk level from 0 to 100 and several timed states as keys in each player's entity
 * data, and turns them into movement, effects and combat changes on the server. Sake use raises
 * the level by 35 and the tick handler lowers it by one every 60 ticks. The same handler counts
 * down the frenzy and falling_drunkard timers and runs any pending stumble hit. Attack events are
 * checked in a fixed order: a pending falling_drunkard counter first, then frenzy, then a random
 * sidestep. Level and frenzy changes are sent to the client through PacketSyncDrunkLevel, and
 * death clears every key.
 */
package com.velralio.shinobiaddon.handler.taijutsu;

import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.PacketSyncDrunkLevel;

import java.util.List;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.MobEffects;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.fml.common.eventhandler.EventPriority;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;

/**
 * Core handler for the Drunken Taijutsu branch.
 * 
 * - Drunk level builds with sake use and slowly decays over time.
 * - Higher levels bring nausea, random swaying and a chance to sidestep hits.
 * - Drunken Frenzy is a powerful but temporary burst state.
 */
public class DrunkenStateHandler {

    /**
     * The frenzy timer is lowered by one per player tick in onPlayerTick, so a frenzy lasts 200
     * ticks.
     */
    private static final int FRENZY_DURATION = 200;
    private static final int COUNTER_DURATION = 30;

    /** Returns the current drunk level (0-100) of a player. */
    public static int getDrunkLevel(EntityPlayer player) {
        return player.getEntityData().func_74762_e("drunk_level");
    }

    public static void setDrunkLevel(EntityPlayer player, int level) {
        // The value is clamped, so 90 plus 35 is stored as 100 and any negative result as 0.
        player.getEntityData().func_74768_a("drunk_level", Math.max(0, Math.min(100, level)));
    }

    /**
     * Unlike setDrunkLevel, this also syncs; callers that use setDrunkLevel directly must call
     * syncDrunkLevel themselves, as onPlayerTick does.
     */
    public static void addDrunkLevel(EntityPlayer player, int amount) {
        setDrunkLevel(player, getDrunkLevel(player) + amount);
        syncDrunkLevel(player);
    }

    public static boolean isDrunkEnough(EntityPlayer player, int minLevel) {
        return getDrunkLevel(player) >= minLevel;
    }

    public static boolean isFrenzyActive(EntityPlayer player) {
        return player.getEntityData().func_74767_n("drunken_frenzy_active");
    }

    /**
     * Calling this during a running frenzy resets the timer to the full 200 ticks; the drunk level
     * is left unchanged.
     */
    public static void startFrenzy(EntityPlayer player) {
        player.getEntityData().func_74757_a("drunken_frenzy_active", true);
        player.getEntityData().func_74768_a("drunken_frenzy_timer", FRENZY_DURATION);
        syncDrunkLevel(player);
    }

    public static void syncDrunkLevel(EntityPlayer player) {
        // Only EntityPlayerMP instances get a packet, which carries the current level and frenzy
        // flag.
        if (player instanceof EntityPlayerMP) {
            JutsuPacketHandler.INSTANCE.sendTo(
                new PacketSyncDrunkLevel(getDrunkLevel(player), isFrenzyActive(player)),
                (EntityPlayerMP) player
            );
        }
    }

    /** Main ticking hook: decay, stumble, passive unpredictable movement, dash hit, ambient effects. */
    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (event.side == Side.CLIENT) return;

        EntityPlayer player = event.player;
        if (player == null || !player.func_70089_S()) return;

        int drunkLevel = getDrunkLevel(player);

        // The local drunkLevel is updated too, so the rest of this tick uses the lowered value; at
        // level 20 on such a tick it drops to 19 and no effects apply. One sake dose of 35 wears
        // off after 35 decays, 2100 ticks.
        if (player.field_70173_aa % 60 == 0 && drunkLevel > 0) {
            setDrunkLevel(player, drunkLevel - 1);
            drunkLevel = drunkLevel - 1;
            syncDrunkLevel(player);
        }

        if (drunkLevel >= 20 && player.field_70173_aa % 60 == 0) {
            // Duration scales with level, e.g. level 40 gives 2400 ticks at amplifier 0, and level
            // 50 or more uses amplifier 1; the effect is reapplied every 60 ticks.
            int duration = drunkLevel * 60;
            int amplifier = (drunkLevel >= 50) ? 1 : 0;
            player.func_70690_d(new PotionEffect(MobEffects.field_76431_k, duration, amplifier, false, false));
        }

        if (drunkLevel >= 20) {
            // Sway gets more frequent with level: every 30 ticks from 20, every 20 from 50, every
            // 10 from 80. Strength runs from 0.029 at level 20 to 0.073 at 100, pushed in a random
            // horizontal direction.
            int interval = (drunkLevel >= 80) ? 10 : (drunkLevel >= 50) ? 20 : 30;
            if (player.field_70173_aa % interval == 0) {
                float strength = 0.018f + (drunkLevel / 100f) * 0.055f;
                double angle = player.field_70170_p.field_73012_v.nextDouble() * Math.PI * 2;
                player.field_70159_w += Math.cos(angle) * strength;
                player.field_70179_y += Math.sin(angle) * strength;
                player.field_70133_I = true;
            }
        }

        if (isFrenzyActive(player)) {
            // The timer is read, lowered and written back each tick; once it reaches 0 both keys
            // are cleared and the client is told the frenzy ended.
            int timer = player.getEntityData().func_74762_e("drunken_frenzy_timer") - 1;
            if (timer <= 0) {
                player.getEntityData().func_74757_a("drunken_frenzy_active", false);
                player.getEntityData().func_82580_o("drunken_frenzy_timer");
                player.func_146105_b(new TextComponentString(TextFormatting.GRAY + "Drunken Frenzy fades."), true);
                syncDrunkLevel(player);
            } else {
                player.getEntityData().func_74768_a("drunken_frenzy_timer", timer);
            }
        }

        // The falling_drunkard window expires quietly here; onLivingAttack also ends it early when
        // a hit arrives.
        if (player.getEntityData().func_74767_n("falling_drunkard_active")) {
            int timer = player.getEntityData().func_74762_e("falling_drunkard_timer") - 1;
            if (timer <= 0) {
                player.getEntityData().func_74757_a("falling_drunkard_active", false);
                player.getEntityData().func_82580_o("falling_drunkard_timer");
            } else {
                player.getEntityData().func_74768_a("falling_drunkard_timer", timer);
            }
        }

        int stumbleTimer = player.getEntityData().func_74762_e("stumbling_entry_timer");
        if (stumbleTimer > 0) {
            // Looks for living entities other than the player, not flagged field_70128_L, within
            // the player's box grown by 1.5 blocks.
            List<EntityLivingBase> nearby = player.field_70170_p.func_175647_a(
                EntityLivingBase.class,
                player.func_174813_aQ().func_186662_g(1.5D),
                e -> e != player && !e.field_70128_L
            );

            if (!nearby.isEmpty()) {
                // Only the first entity in the list is hit, even if several are in range.
                EntityLivingBase target = nearby.get(0);

                // Base damage 14, raised to 18.2 once the drunk level is at least 20.
                float dmg = 14.0f;
                if (isDrunkEnough(player, 20)) dmg *= 1.3f;
                target.field_70172_ad = 0;
                target.func_70097_a(DamageSource.func_76365_a(player), dmg);

                Vec3d dir = new Vec3d(
                    target.field_70165_t - player.field_70165_t,
                    0,
                    target.field_70161_v - player.field_70161_v
                );
                // If the two stand at the same horizontal spot the direction has no length, so the
                // knockback is skipped but the damage still lands.
                if (dir.func_189985_c() > 0.0001) {
                    dir = dir.func_72432_b();
                    // Strong knockup/back to make the stumble hit feel dramatic.
                    target.field_70159_w = dir.field_72450_a * 1.4D;
                    target.field_70179_y = dir.field_72449_c * 1.4D;
                    target.field_70181_x = 0.45D;
                    target.field_70133_I = true;
                }

                // Kill most of the player's speed after the hit so it feels like a stagger.
                player.field_70159_w *= 0.2D;
                player.field_70179_y *= 0.2D;
                // Removing the timer right after the hit means one stumble damages at most one
                // target.
                player.getEntityData().func_82580_o("stumbling_entry_timer");
                spawnImpactParticles(player.field_70170_p, target.field_70165_t, target.field_70163_u + 1.0D, target.field_70161_v);
            } else {
                // Let the stumble carry the player for a few ticks even without a hit.
                stumbleTimer--;
                // Without a hit the stumble lasts until the timer runs out or field_70122_E
                // becomes true, whichever comes first.
                if (stumbleTimer > 0 && !player.field_70122_E) {
                    player.getEntityData().func_74768_a("stumbling_entry_timer", stumbleTimer);
                } else {
                    player.getEntityData().func_82580_o("stumbling_entry_timer");
                }
            }
        }

        // Every 5 ticks at level 20 or higher, three particles appear at random 0.5 to 0.9 blocks
        // out and 0 to 1.8 blocks up; level 50 switches to SPELL_WITCH.
        if (drunkLevel >= 20 && player.field_70173_aa % 5 == 0 && player.field_70170_p instanceof WorldServer) {
            WorldServer ws = (WorldServer) player.field_70170_p;
            EnumParticleTypes pt = (drunkLevel >= 50) ? EnumParticleTypes.SPELL_WITCH : EnumParticleTypes.SPELL_MOB;
            for (int i = 0; i < 3; i++) {
                double angle = player.field_70170_p.field_73012_v.nextDouble() * Math.PI * 2;
                double r = 0.5 + player.field_70170_p.field_73012_v.nextDouble() * 0.4;
                double x = player.field_70165_t + Math.cos(angle) * r;
                double z = player.field_70161_v + Math.sin(angle) * r;
                double y = player.field_70163_u + player.field_70170_p.field_73012_v.nextDouble() * 1.8;
                ws.func_175739_a(pt, x, y, z, 1, 0, 0, 0, 0);
            }
        }
    }

    /**
     * Runs at HIGH priority so the cancel happens before normal-priority handlers see the attack.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onLivingAttack(LivingAttackEvent event) {
        if (!(event.getEntityLiving() instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) event.getEntityLiving();
        if (player.field_70170_p.field_72995_K) return;

        int drunkLevel = getDrunkLevel(player);

        // A pending counter is used up by any incoming attack, and the attack is cancelled even
        // when the source has no living attacker to strike back at.
        if (player.getEntityData().func_74767_n("falling_drunkard_active")) {
            player.getEntityData().func_74757_a("falling_drunkard_active", false);
            player.getEntityData().func_82580_o("falling_drunkard_timer");

            if (event.getSource().func_76346_g() instanceof EntityLivingBase) {
                EntityLivingBase attacker = (EntityLivingBase) event.getSource().func_76346_g();
                // Riposte damage is 18, doubled to 36 at drunk level 50 or more, followed by a
                // 60-tick effect at amplifier 2.
                float riposteDmg = 18.0f;
                if (isDrunkEnough(player, 50)) riposteDmg *= 2.0f;

                attacker.field_70172_ad = 0;
                attacker.func_70097_a(DamageSource.func_76365_a(player), riposteDmg);
                attacker.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 60, 2));
                spawnImpactParticles(player.field_70170_p, attacker.field_70165_t, attacker.field_70163_u + 1.0D, attacker.field_70161_v);
            }

            event.setCanceled(true);
            player.func_146105_b(new TextComponentString(TextFormatting.GOLD + "Counter!"), true);
            return;
        }

        if (isFrenzyActive(player)) {
            // During frenzy every hit is cancelled and turned into a sidestep.
            event.setCanceled(true);
            applySidestep(player, event.getSource());
            return;
        }

        // Sidestep chance is 25% from level 50, 10% from 20 to 49, and none below 20.
        float chance = 0.0F;
        if (drunkLevel >= 50) chance = 0.25F;
        else if (drunkLevel >= 20) chance = 0.10F;

        if (chance > 0 && player.field_70170_p.field_73012_v.nextFloat() < chance) {
            event.setCanceled(true);
            applySidestep(player, event.getSource());
        }
    }

    @SubscribeEvent(priority = EventPriority.NORMAL)
    public void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getSource().func_76346_g() instanceof EntityPlayer)) return;
        EntityPlayer attacker = (EntityPlayer) event.getSource().func_76346_g();
        if (attacker.field_70170_p.field_72995_K) return;

        if (isFrenzyActive(attacker)) {
            // Only damage dealt by a player in frenzy is scaled, e.g. 8 becomes 12.
            event.setAmount(event.getAmount() * 1.5F);
        }
    }

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntityLiving() instanceof EntityPlayer)) return;
        if (event.getEntityLiving().field_70170_p.field_72995_K) return;

        EntityPlayer player = (EntityPlayer) event.getEntityLiving();
        // Keys are written directly and a single sync follows at the end, instead of one per
        // change.
        player.getEntityData().func_74768_a("drunk_level", 0);
        player.getEntityData().func_74757_a("drunken_frenzy_active", false);
        player.getEntityData().func_82580_o("drunken_frenzy_timer");
        player.getEntityData().func_74757_a("falling_drunkard_active", false);
        player.getEntityData().func_82580_o("falling_drunkard_timer");
        player.getEntityData().func_82580_o("stumbling_entry_timer");
        syncDrunkLevel(player);
    }

    /** Adds drunkenness when an item whose registry path contains "sake" finishes use. */
    @SubscribeEvent
    public void onItemUseFinish(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntityLiving() instanceof EntityPlayer)) return;
        if (event.getEntityLiving().field_70170_p.field_72995_K) return;

        ResourceLocation rl = event.getItem().func_77973_b().getRegistryName();
        // Any item whose lowercased registry path contains "sake" counts; three uses give 35, 70
        // and then 100, clamped from 105.
        if (rl != null && rl.func_110623_a().toLowerCase().contains("sake")) {
            addDrunkLevel((EntityPlayer) event.getEntityLiving(), 35);
        }
    }

    /**
     * Dodges sideways relative to the attacker: the side vector is the attacker-to-player line
     * turned 90 degrees, e.g. dx 3, dz 0 gives side (0, 1). The attacker is also pushed by about
     * 0.8 along the line joining them, with 0.01 added to len so the division never hits zero.
     */
    private static void applySidestep(EntityPlayer player, DamageSource source) {
        double sideX, sideZ;
        if (source.func_76346_g() != null) {
            double dx = player.field_70165_t - source.func_76346_g().field_70165_t;
            double dz = player.field_70161_v - source.func_76346_g().field_70161_v;
            double len = Math.sqrt(dx * dx + dz * dz);
            if (len > 0.01) {
                sideX = -dz / len;
                sideZ = dx / len;
            } else {
                sideX = player.field_70170_p.field_73012_v.nextBoolean() ? 1 : -1;
                sideZ = 0;
            }
            EntityLivingBase atk = (EntityLivingBase) source.func_76346_g();
            atk.field_70159_w += (dx / (len + 0.01)) * 0.8;
            atk.field_70179_y += (dz / (len + 0.01)) * 0.8;
            atk.field_70133_I = true;
        } else {
            // With no attacker, each axis gets a random sign, so the dodge is diagonal and longer
            // than the one-axis case.
            sideX = player.field_70170_p.field_73012_v.nextBoolean() ? 1 : -1;
            sideZ = player.field_70170_p.field_73012_v.nextBoolean() ? 1 : -1;
        }

        // Strength is between 0.7 and 1.0 and replaces the player's horizontal velocity rather
        // than adding to it.
        float dodgeStrength = 0.7F + player.field_70170_p.field_73012_v.nextFloat() * 0.3F;
        player.field_70159_w = sideX * dodgeStrength;
        player.field_70179_y = sideZ * dodgeStrength;
        player.field_70133_I = true;
    }

    private static void spawnImpactParticles(World world, double x, double y, double z) {
        // Particles are only sent from a WorldServer; on other worlds the call does nothing.
        if (!(world instanceof WorldServer)) return;
        WorldServer ws = (WorldServer) world;
        ws.func_175739_a(EnumParticleTypes.CRIT, x, y, z, 8, 0.4, 0.3, 0.4, 0.15);
        ws.func_175739_a(EnumParticleTypes.SWEEP_ATTACK, x, y, z, 3, 0.2, 0.2, 0.2, 0);
    }
}
