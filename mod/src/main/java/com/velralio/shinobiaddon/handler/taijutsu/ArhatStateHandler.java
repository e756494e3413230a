/*
 * Advances the Arhat states stored as keys in each player's entity NBT. It does this once per
 * server tick, and it also reflects damage for Iron Body and wipes every key when the player dies.
 * This class only counts down and clears these keys; apart from the Bear Hug timer reset, it never
 * starts a state itself. The handler methods are not static and share the instance field
 * reflecting, so the handler has to be registered as an object. The four tick methods run
 * independently, in a fixed order, on the same player.
 */
package com.velralio.shinobiaddon.handler.taijutsu;

import com.velralio.shinobiaddon.jutsu.taijutsu.BearHugCrushAbility;
import com.velralio.shinobiaddon.jutsu.taijutsu.NirvanaStrikeAbility;

import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.init.MobEffects;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.fml.common.eventhandler.EventPriority;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;

/**
 * Server-side handling of the Arhat taijutsu states:
 *
 *   Iron Body    • Reflects part of incoming damage back to the attacker while active
 *                • Counts down each tick and fades when the timer runs out
 *
 *   Bear Hug     • Holds the grabbed target in place between hits
 *                • Each hit: 12.7 dmg; final hit launches the target away with Slowness
 *
 *   Sumo Slam    • Hits the first entity found within 1.8 blocks for 45 dmg
 *                • Knocks back other entities within 3 blocks
 *
 *   Nirvana      • Performs the Nirvana Strike when the windup timer runs out
 */
public class ArhatStateHandler {

    /**
     * Sumo constants: damage dealt to the primary target, the multiplier applied to the unit
     * direction for horizontal launch speed, and the share of incoming damage that Iron Body sends
     * back (a 10-damage attack reflects 2).
     */
    private static final float SUMO_DAMAGE       = 45.0f;
    private static final float SUMO_KNOCKBACK    = 3.8f;
    private static final float IRON_RETALIATION  = 0.20f;
    /** Set while reflected damage is being dealt, so that damage is not reflected again. */
    private boolean reflecting = false;

    // ── Player tick: runs all Arhat state timers ──────────────────────────────

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // PlayerTickEvent fires at START and END on both sides; filtering to END on the server
        // makes every timer drop by exactly one per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.side == Side.CLIENT) return;
        EntityPlayer player = event.player;
        // Dead players do not advance any timer.
        if (player == null || !player.func_70089_S()) return;

        tickIronBody(player);
        tickBearHug(player);
        tickSumoSlam(player);
        tickNirvanaWindup(player);
    }

    // ── Iron Body ─────────────────────────────────────────────────────────────

    private void tickIronBody(EntityPlayer player) {
        if (!player.getEntityData().func_74767_n("iron_body_active")) return;

        // A missing timer key reads as 0 and becomes -1, so an active flag with no timer fades on
        // the first tick.
        int timer = player.getEntityData().func_74762_e("iron_body_timer") - 1;

        // Particles appear every fifth tick: a timer starting at 20 decrements to 19 first and
        // sparkles at 15, 10, 5 and 0; negative values never match.
        if (timer % 5 == 0 && player.field_70170_p instanceof WorldServer) {
            WorldServer sw = (WorldServer) player.field_70170_p;
            for (int i = 0; i < 3; i++) {
                double angle = player.field_70170_p.field_73012_v.nextDouble() * Math.PI * 2;
                double r     = 0.5 + player.field_70170_p.field_73012_v.nextDouble() * 0.3;
                sw.func_175739_a(EnumParticleTypes.BLOCK_CRACK,
                        player.field_70165_t + Math.cos(angle) * r,
                        player.field_70163_u + player.field_70170_p.field_73012_v.nextDouble() * 1.8,
                        player.field_70161_v + Math.sin(angle) * r,
                        1, 0, 0, 0, 0.02,
                        Block.func_176210_f(Blocks.field_150339_S.func_176223_P()));
            }
        }

        // The flag is switched off and the timer key removed together, so the next tick returns at
        // the flag check.
        if (timer <= 0) {
            player.getEntityData().func_74757_a("iron_body_active", false);
            player.getEntityData().func_82580_o("iron_body_timer");
            player.func_146105_b(new TextComponentString(TextFormatting.GRAY + "Iron Body fades."), true);
        } else {
            player.getEntityData().func_74768_a("iron_body_timer", timer);
        }
    }

    // ── Bear Hug tick (each grab hit) ─────────────────────────────────────────

    private void tickBearHug(EntityPlayer player) {
        // A remaining-hit count of 0, or a missing one, means no grab is active.
        int hits = player.getEntityData().func_74762_e("bear_hug_hits");
        if (hits <= 0) return;

        int timer = player.getEntityData().func_74762_e("bear_hug_timer") - 1;
        // While waiting for the next hit, the target's horizontal velocity is cut to a tenth each
        // tick. The velocity is also marked as changed so that clients receive the hold.
        if (timer > 0) {
            player.getEntityData().func_74768_a("bear_hug_timer", timer);
            // Hold the grabbed target in place between hits
            int targetId = player.getEntityData().func_74762_e("bear_hug_target");
            // The stored id may no longer resolve, for example if the target unloaded; in that
            // case it is simply not held this tick.
            Entity e = player.field_70170_p.func_73045_a(targetId);
            if (e instanceof EntityLivingBase && !e.field_70128_L) {
                e.field_70159_w *= 0.1;
                e.field_70179_y *= 0.1;
                e.field_70133_I = true;
            }
            return;
        }

        // Timer hit 0 — apply grab hit
        int targetId = player.getEntityData().func_74762_e("bear_hug_target");
        Entity entity = player.field_70170_p.func_73045_a(targetId);

        // If the target is gone or dead when a hit is due, all three keys are cleared and the grab
        // ends without a launch.
        if (!(entity instanceof EntityLivingBase) || entity.field_70128_L) {
            player.getEntityData().func_82580_o("bear_hug_hits");
            player.getEntityData().func_82580_o("bear_hug_timer");
            player.getEntityData().func_82580_o("bear_hug_target");
            return;
        }

        EntityLivingBase target = (EntityLivingBase) entity;
        // Clearing the hurt-resistance timer keeps this hit from being absorbed by invulnerability
        // frames left from an earlier hit.
        target.field_70172_ad = 0;
        target.func_70097_a(DamageSource.func_76365_a(player), BearHugCrushAbility.HIT_DAMAGE);

        // With 3 hits stored, the first two expiries take the intermediate branch and the third
        // launches the target.
        hits--;
        boolean isFinal = (hits <= 0);
        if (isFinal) {
            // Final hit: explosive launch away from player
            Vec3d dir = new Vec3d(target.field_70165_t - player.field_70165_t, 0, target.field_70161_v - player.field_70161_v);
            // The direction is normalized only when it has length; a target standing at the
            // player's exact x/z gets a zero push and only rises 0.7.
            if (dir.func_189985_c() > 0.001) dir = dir.func_72432_b();
            target.field_70159_w = dir.field_72450_a * 2.8;
            target.field_70181_x = 0.7;
            target.field_70179_y = dir.field_72449_c * 2.8;
            target.field_70133_I = true;
            // Slowness at amplifier 1 (level II) for 60 ticks.
            target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 60, 1, false, true));
            spawnImpact(player.field_70170_p, target.field_70165_t, target.field_70163_u + 1, target.field_70161_v);
            // A null player argument plays the sound for everyone nearby.
            player.field_70170_p.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
                    SoundEvent.field_187505_a.func_82594_a(new net.minecraft.util.ResourceLocation("entity.irongolem.attack")),
                    SoundCategory.PLAYERS, 1.4f, 0.6f);
            player.getEntityData().func_82580_o("bear_hug_hits");
            player.getEntityData().func_82580_o("bear_hug_timer");
            player.getEntityData().func_82580_o("bear_hug_target");
        } else {
            // Intermediate hit — store remaining hits and reset the timer for the next one
            if (player.field_70170_p instanceof WorldServer) {
                ((WorldServer) player.field_70170_p).func_175739_a(EnumParticleTypes.CRIT,
                        target.field_70165_t, target.field_70163_u + 1, target.field_70161_v, 5, 0.2, 0.3, 0.2, 0.1);
            }
            player.field_70170_p.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
                    SoundEvent.field_187505_a.func_82594_a(new net.minecraft.util.ResourceLocation("entity.player.attack.strong")),
                    SoundCategory.PLAYERS, 1.0f, 0.8f);
            player.getEntityData().func_74768_a("bear_hug_hits", hits);
            // Resetting the timer to SQUEEZE_DELAY spaces the next hit that many ticks after this
            // one.
            player.getEntityData().func_74768_a("bear_hug_timer", BearHugCrushAbility.SQUEEZE_DELAY);
        }
    }

    // ── Sumo Slam tick ────────────────────────────────────────────────────────

    private void tickSumoSlam(EntityPlayer player) {
        // The timer acts as a search window: it counts down only on ticks with nobody in reach,
        // and the first tick that finds someone performs the slam.
        int timer = player.getEntityData().func_74762_e("sumo_slam_timer");
        if (timer <= 0) return;

        // Find entities within 1.8 blocks
        java.util.List<EntityLivingBase> nearby = player.field_70170_p.func_175647_a(
                EntityLivingBase.class,
                player.func_174813_aQ().func_72314_b(1.8, 1.0, 1.8),
                e -> e != player && !e.field_70128_L
        );

        if (nearby.isEmpty()) {
            timer--;
            if (timer <= 0) {
                player.getEntityData().func_82580_o("sumo_slam_timer");
            } else {
                player.getEntityData().func_74768_a("sumo_slam_timer", timer);
            }
            return;
        }

        // Take the first entity found
        EntityLivingBase target = nearby.get(0);
        target.field_70172_ad = 0;
        target.func_70097_a(DamageSource.func_76365_a(player), SUMO_DAMAGE);

        // Launch away from player
        Vec3d dir = new Vec3d(target.field_70165_t - player.field_70165_t, 0, target.field_70161_v - player.field_70161_v);
        // Only the horizontal launch depends on a usable direction; the upward 0.4 and the
        // Slowness apply regardless.
        if (dir.func_189985_c() > 0.001) {
            dir = dir.func_72432_b();
            target.field_70159_w = dir.field_72450_a * SUMO_KNOCKBACK;
            target.field_70179_y = dir.field_72449_c * SUMO_KNOCKBACK;
        }
        target.field_70181_x = 0.4;
        target.field_70133_I = true;
        // Slowness at amplifier 2 (level III) for 100 ticks.
        target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 100, 2, false, true));

        // AoE nearby
        java.util.List<EntityLivingBase> aoe = player.field_70170_p.func_175647_a(
                EntityLivingBase.class,
                player.func_174813_aQ().func_186662_g(3.0),
                e -> e != player && e != target && !e.field_70128_L
        );
        // Bystanders within 3 blocks on every axis take no damage; 1.5 horizontal and 0.3 vertical
        // are added to whatever motion they already have.
        for (EntityLivingBase ae : aoe) {
            Vec3d ad = new Vec3d(ae.field_70165_t - player.field_70165_t, 0, ae.field_70161_v - player.field_70161_v);
            if (ad.func_189985_c() > 0.001) ad = ad.func_72432_b();
            ae.field_70159_w += ad.field_72450_a * 1.5;
            ae.field_70179_y += ad.field_72449_c * 1.5;
            ae.field_70181_x += 0.3;
            ae.field_70133_I = true;
        }

        // Damp the player's horizontal momentum
        player.field_70159_w *= 0.1;
        player.field_70179_y *= 0.1;

        // Removing the key ends the window, so each window produces one slam at most.
        player.getEntityData().func_82580_o("sumo_slam_timer");

        // Impact visual
        spawnImpact(player.field_70170_p, target.field_70165_t, target.field_70163_u + 1, target.field_70161_v);
        if (player.field_70170_p instanceof WorldServer) {
            WorldServer sw = (WorldServer) player.field_70170_p;
            // Sixteen evenly spaced points, each 2π/16 radians apart, trace a ring of radius 2 at
            // the player's feet.
            for (int i = 0; i < 16; i++) {
                double a = (2 * Math.PI * i) / 16.0;
                sw.func_175739_a(EnumParticleTypes.BLOCK_CRACK,
                        player.field_70165_t + Math.cos(a) * 2.0,
                        player.field_70163_u + 0.05,
                        player.field_70161_v + Math.sin(a) * 2.0,
                        2, 0.1, 0, 0.1,
                        0.06,
                        Block.func_176210_f(Blocks.field_150348_b.func_176223_P()));
            }
        }
        player.field_70170_p.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                SoundEvent.field_187505_a.func_82594_a(new net.minecraft.util.ResourceLocation("entity.generic.explode")),
                SoundCategory.PLAYERS, 1.5f, 0.4f);
    }

    // ── Nirvana Windup tick ───────────────────────────────────────────────────

    private void tickNirvanaWindup(EntityPlayer player) {
        // A windup starting at 3 fires the strike on the third tick. The key is removed before the
        // strike, so a timer set during the strike is not erased afterward.
        int t = player.getEntityData().func_74762_e("nirvana_windup_timer");
        if (t <= 0) return;
        t--;
        if (t <= 0) {
            player.getEntityData().func_82580_o("nirvana_windup_timer");
            NirvanaStrikeAbility.performStrike(player);
        } else {
            player.getEntityData().func_74768_a("nirvana_windup_timer", t);
        }
    }

    // ── Iron Body damage reflection ───────────────────────────────────────────

    @SubscribeEvent(priority = EventPriority.NORMAL)
    public void onLivingAttack(LivingAttackEvent event) {
        // Only players are protected by Iron Body; a missing flag reads as false.
        if (!(event.getEntityLiving() instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) event.getEntityLiving();
        if (player.field_70170_p.field_72995_K) return;
        if (!player.getEntityData().func_74767_n("iron_body_active")) return;

        net.minecraft.entity.Entity src = event.getSource().func_76346_g();
        // Damage with no living source, such as falls or fire, is never reflected.
        if (!(src instanceof EntityLivingBase)) return;

        // Dealing the reflected damage fires this event again for the attacker; if that attacker
        // also has Iron Body, this guard stops the damage from bouncing back and forth.
        if (reflecting) return;

        // Takes 20% of the amount carried by the attack event, e.g. 15 becomes 3. The player's own
        // incoming damage is left as it is.
        float reflected = event.getAmount() * IRON_RETALIATION;
        EntityLivingBase attacker = (EntityLivingBase) src;
        attacker.field_70172_ad = 0;
        reflecting = true;
        try {
            attacker.func_70097_a(DamageSource.func_76365_a(player), reflected);
        } finally {
            // The flag is cleared in finally so that an exception during the damage call cannot
            // leave reflection off for good.
            reflecting = false;
        }
        spawnImpact(player.field_70170_p, attacker.field_70165_t, attacker.field_70163_u + 1, attacker.field_70161_v);
    }

    // ── Death cleanup ─────────────────────────────────────────────────────────

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        // Clears every Arhat key on the player's death, so no timer or grab continues from this
        // entity's data.
        if (!(event.getEntityLiving() instanceof EntityPlayer)) return;
        if (event.getEntityLiving().field_70170_p.field_72995_K) return;
        EntityPlayer player = (EntityPlayer) event.getEntityLiving();
        player.getEntityData().func_74757_a("iron_body_active", false);
        player.getEntityData().func_82580_o("iron_body_timer");
        player.getEntityData().func_82580_o("bear_hug_hits");
        player.getEntityData().func_82580_o("bear_hug_timer");
        player.getEntityData().func_82580_o("bear_hug_target");
        player.getEntityData().func_82580_o("sumo_slam_timer");
        player.getEntityData().func_82580_o("nirvana_windup_timer");
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static void spawnImpact(net.minecraft.world.World world, double x, double y, double z) {
        // Particles are spawned through the server world only; on a client world the call does
        // nothing.
        if (!(world instanceof WorldServer)) return;
        WorldServer sw = (WorldServer) world;
        sw.func_175739_a(EnumParticleTypes.CRIT,         x, y, z, 10, 0.4, 0.3, 0.4, 0.15);
        sw.func_175739_a(EnumParticleTypes.SWEEP_ATTACK, x, y, z, 3,  0.2, 0.2, 0.2, 0.0);
    }
}
