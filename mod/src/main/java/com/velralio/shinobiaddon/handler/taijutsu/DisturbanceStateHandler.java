/*
 * Runs the timed follow-up effects of several disturbance jutsu on the server. Each effect keeps
 * its state as keys in the player's entity data tag, not in fields of this class. This class never
 * sets a starting count or turns a flag on: it acts only once those keys hold a positive count or
 * a true flag. Each END-phase player tick advances every sequence in a fixed order, counting
 * timers down, dealing hits, knockback, potion effects and particles, and removing keys when a
 * sequence ends. A feint step opens the counter window by writing its keys, and the attack hook
 * uses up that window to cancel an incoming hit and strike back; the hurt hook scales outgoing
 * damage while the acrobat flag is set, and the death hook clears every key.
 */
package com.velralio.shinobiaddon.handler.taijutsu;

import com.velralio.shinobiaddon.jutsu.taijutsu.MultiAngleStrikeAbility;
import com.velralio.shinobiaddon.jutsu.taijutsu.SevenSwordsDanceAbility;

import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;

/**
 * Handles server-side logic for disturbance jutsu secondary effects:
 * <ul>
 *   <li>Feign Assault — damage + blindness on proximity, then a counter window</li>
 *   <li>Multi-Angle Strike — 3 delayed hits at 5-tick intervals</li>
 *   <li>Seven Swords Style: Intercepting Heavenly Swords — AoE sweep + knockback</li>
 *   <li>Lariat — knockback + launch</li>
 *   <li>Acrobat Anticipated Movement — outgoing damage amplification while active</li>
 * </ul>
 */
public class DisturbanceStateHandler {

    // ── Damage constants ─────────────────────────────────────────────────────
    private static final float FEINT_HIT_DAMAGE   = 14.0f;   // primary feint hit
    /**
     * Dealt to the attacker when an incoming hit is cancelled during the counter window; twice the
     * primary feint hit.
     */
    private static final float FEINT_COUNTER_DAMAGE = 28.0f; // counter window
    private static final float LARIAT_DAMAGE       = 42.0f;  // lariat impact
    /**
     * Horizontal speed assigned, not added, to a lariat target along the unit vector pointing away
     * from the player.
     */
    private static final float LARIAT_KNOCKBACK    = 3.2f;

    /**
     * Counter window in ticks. tickFeintCounter runs right after the tick that opens it, so the
     * stored value drops to 29 at once and the window closes on the 30th tick, counting the
     * opening tick: about 1.5 seconds at 20 ticks per second.
     */
    private static final int FEINT_COUNTER_WINDOW = 30;

    // ── Server tick ──────────────────────────────────────────────────────────

    @net.minecraftforge.fml.common.eventhandler.SubscribeEvent
    public void onPlayerTick(net.minecraftforge.fml.common.gameevent.TickEvent.PlayerTickEvent event) {
        // Player ticks fire in both START and END phases; acting on END alone steps each countdown
        // once per game tick.
        if (event.phase != net.minecraftforge.fml.common.gameevent.TickEvent.Phase.END) return;
        // All damage and state changes happen on the server side, so client ticks are ignored.
        if (event.side == net.minecraftforge.fml.relauncher.Side.CLIENT) return;
        EntityPlayer player = event.player;
        // Dead players are skipped, so no sequence advances or deals damage while the player is
        // dead.
        if (player == null || !player.func_70089_S()) return;

        // Order matters: the feint step runs before the counter, so a window it opens this tick is
        // counted down in the same tick.
        tickFeintStep(player);
        tickFeintCounter(player);
        tickMultiAngle(player);
        tickSevenSwords(player);
        tickLariat(player);
        tickAcrobat(player);
    }

    // ── Feign Assault ────────────────────────────────────────────────────────

    private void tickFeintStep(EntityPlayer player) {
        // A missing key reads as 0, so with no pending feint the method returns at once.
        int timer = player.getEntityData().func_74762_e("feint_step_timer");
        if (timer <= 0) return;

        // Hit the first target found within 1.4 blocks
        List<EntityLivingBase> nearby = player.field_70170_p.func_175647_a(
                EntityLivingBase.class,
                player.func_174813_aQ().func_186662_g(1.4),
                e -> e != player && !e.field_70128_L);

        // Range is checked before the countdown, so a target in reach on the last tick is still
        // hit; only the first entity in the list is hit, even if several are in range.
        if (!nearby.isEmpty()) {
            EntityLivingBase target = nearby.get(0);
            // Clearing the target's hurt-resistance timer lets this hit land even right after
            // other damage; the other hits in this class do the same.
            target.field_70172_ad = 0;
            // Damage is credited to the player, so onLivingHurt's acrobat bonus applies to it.
            target.func_70097_a(DamageSource.func_76365_a(player), FEINT_HIT_DAMAGE);
            // Blindness for 2s
            target.func_70690_d(new PotionEffect(MobEffects.field_76440_q, 40, 0, false, true));
            spawnImpact(player.field_70170_p, target.field_70165_t, target.field_70163_u + 1.0, target.field_70161_v);
            // Freeze player briefly — feint is resolving
            player.field_70159_w *= 0.2;
            player.field_70179_y *= 0.2;
            // Removing the key ends the step, so the feint hits only once.
            player.getEntityData().func_82580_o("feint_step_timer");

            // Open counter window
            player.getEntityData().func_74757_a("feint_counter_active", true);
            player.getEntityData().func_74768_a("feint_counter_timer", FEINT_COUNTER_WINDOW);
            return;
        }

        timer--;
        // The step also ends as soon as the player is on the ground, whichever comes first with
        // the countdown.
        if (timer <= 0 || player.field_70122_E) {
            // Missed the feint — end sequence
            player.getEntityData().func_82580_o("feint_step_timer");
            // Still open counter window even on miss (aggressive feeling)
            player.getEntityData().func_74757_a("feint_counter_active", true);
            // A missed feint opens the same window as a landed one, so the counter does not depend
            // on the feint connecting.
            player.getEntityData().func_74768_a("feint_counter_timer", FEINT_COUNTER_WINDOW);
            return;
        }
        player.getEntityData().func_74768_a("feint_step_timer", timer);
    }

    private void tickFeintCounter(EntityPlayer player) {
        // The window is a flag plus a separate timer; onLivingAttack checks only the flag, so both
        // must be cleared together.
        if (!player.getEntityData().func_74767_n("feint_counter_active")) return;

        int timer = player.getEntityData().func_74762_e("feint_counter_timer");
        timer--;
        if (timer <= 0) {
            player.getEntityData().func_74757_a("feint_counter_active", false);
            player.getEntityData().func_82580_o("feint_counter_timer");
        } else {
            player.getEntityData().func_74768_a("feint_counter_timer", timer);
        }
    }

    // ── Multi-Angle Strike ───────────────────────────────────────────────────

    private void tickMultiAngle(EntityPlayer player) {
        int hits = player.getEntityData().func_74762_e("multi_angle_hits");
        if (hits <= 0) return;

        // A missing timer reads 0 and drops to -1, so with no timer stored the first hit fires on
        // the same tick the hit count turns positive.
        int timer = player.getEntityData().func_74762_e("multi_angle_timer");
        timer--;
        if (timer > 0) {
            player.getEntityData().func_74768_a("multi_angle_timer", timer);
            return;
        }

        // The target is stored as an entity id and looked up on each hit. If the id no longer
        // gives a living, undead entity, the hit is skipped but still counted, so the sequence
        // ends on schedule.
        int targetId = player.getEntityData().func_74762_e("multi_angle_target");
        Entity ent = player.field_70170_p.func_73045_a(targetId);
        if (ent instanceof EntityLivingBase && !ent.field_70128_L) {
            EntityLivingBase target = (EntityLivingBase) ent;
            // Turns the remaining hits into a 0-based angle index: with 3 hits queued, hits 3, 2,
            // 1 give indices 0, 1, 2.
            int hitIndex = 3 - hits;
            target.field_70172_ad = 0;
            target.func_70097_a(DamageSource.func_76365_a(player), MultiAngleStrikeAbility.HIT_DAMAGE);
            MultiAngleStrikeAbility.spawnAngleParticle(player.field_70170_p, target, hitIndex);
        }

        hits--;
        if (hits <= 0) {
            player.getEntityData().func_82580_o("multi_angle_hits");
            player.getEntityData().func_82580_o("multi_angle_timer");
            player.getEntityData().func_82580_o("multi_angle_target");
        } else {
            player.getEntityData().func_74768_a("multi_angle_hits", hits);
            // Reset to 5: the next four ticks store 4 down to 1 and the fifth reaches 0 and
            // strikes, which spaces the hits 5 ticks apart.
            player.getEntityData().func_74768_a("multi_angle_timer", 5);
        }
    }

    // ── Seven Swords Style: Intercepting Heavenly Swords ────────────────────

    private void tickSevenSwords(EntityPlayer player) {
        int hits = player.getEntityData().func_74762_e("seven_swords_hits");
        if (hits <= 0) return;

        // Counts down exactly like the multi-angle timer, including the immediate first hit when
        // no timer is stored.
        int timer = player.getEntityData().func_74762_e("seven_swords_timer");
        timer--;
        if (timer > 0) {
            player.getEntityData().func_74768_a("seven_swords_timer", timer);
            // Spawn sweep particles around the player every 3 ticks while attack plays
            if (player.field_70173_aa % 3 == 0 && player.field_70170_p instanceof net.minecraft.world.WorldServer) {
                net.minecraft.world.WorldServer ws = (net.minecraft.world.WorldServer) player.field_70170_p;
                // The angle rises 0.4 radians per tick, wrapped to one turn, so between puffs it
                // moves 1.2 radians, tracing a ring of radius 1 at chest height.
                double a = player.field_70173_aa * 0.4 % (2 * Math.PI);
                ws.func_175739_a(net.minecraft.util.EnumParticleTypes.SWEEP_ATTACK,
                        player.field_70165_t + Math.cos(a) * 1.0,
                        player.field_70163_u + 1.0,
                        player.field_70161_v + Math.sin(a) * 1.0, 1, 0, 0, 0, 0);
            }
            return;
        }

        // Hit = damage + light knockback on all nearby
        List<EntityLivingBase> targets = player.field_70170_p.func_175647_a(
                EntityLivingBase.class,
                player.func_174813_aQ().func_186662_g(SevenSwordsDanceAbility.HIT_RADIUS),
                e -> e != player && !e.field_70128_L);

        for (EntityLivingBase t : targets) {
            t.field_70172_ad = 0;
            t.func_70097_a(DamageSource.func_76365_a(player), SevenSwordsDanceAbility.HIT_DAMAGE);
            // Gentle knockback
            net.minecraft.util.math.Vec3d dir = new net.minecraft.util.math.Vec3d(
                    t.field_70165_t - player.field_70165_t, 0, t.field_70161_v - player.field_70161_v);
            // Knockback is skipped when the target is almost straight above or below the player,
            // where a near-zero vector gives no usable direction.
            if (dir.func_189985_c() > 0.001) {
                dir = dir.func_72432_b();
                // Knockback is added to the target's existing motion, 0.6 times the unit
                // direction; a target due east gains +0.6 on X.
                t.field_70159_w += dir.field_72450_a * 0.6;
                t.field_70179_y += dir.field_72449_c * 0.6;
                // Flags the velocity as changed so the new motion reaches clients.
                t.field_70133_I = true;
            }
        }

        if (player.field_70170_p instanceof net.minecraft.world.WorldServer) {
            ((net.minecraft.world.WorldServer) player.field_70170_p).func_175739_a(
                    net.minecraft.util.EnumParticleTypes.CRIT,
                    player.field_70165_t, player.field_70163_u + 1.0, player.field_70161_v, 10, 1.0, 0.5, 1.0, 0.1);
        }

        hits--;
        if (hits <= 0) {
            player.getEntityData().func_82580_o("seven_swords_hits");
            player.getEntityData().func_82580_o("seven_swords_timer");
        } else {
            player.getEntityData().func_74768_a("seven_swords_hits", hits);
            // Same 5-tick spacing as the multi-angle strike.
            player.getEntityData().func_74768_a("seven_swords_timer", 5);
        }
    }

    // ── Lariat ───────────────────────────────────────────────────────────────

    private void tickLariat(EntityPlayer player) {
        int timer = player.getEntityData().func_74762_e("lariat_timer");
        // A missing key reads as 0, so no lariat is pending.
        if (timer <= 0) return;

        // Hit on approach
        List<EntityLivingBase> nearby = player.field_70170_p.func_175647_a(
                EntityLivingBase.class,
                player.func_174813_aQ().func_72314_b(1.6, 0.8, 1.6),
                e -> e != player && !e.field_70128_L);

        // The box grows 1.6 sideways but only 0.8 up and down, and only the first entity found is
        // hit.
        if (!nearby.isEmpty()) {
            EntityLivingBase target = nearby.get(0);
            target.field_70172_ad = 0;
            target.func_70097_a(DamageSource.func_76365_a(player), LARIAT_DAMAGE);
            // Launch away from the player and slightly upward
            net.minecraft.util.math.Vec3d dir = new net.minecraft.util.math.Vec3d(
                    target.field_70165_t - player.field_70165_t, 0, target.field_70161_v - player.field_70161_v);
            if (dir.func_189985_c() > 0.001) {
                dir = dir.func_72432_b();
                // Motion is replaced, so the target's own momentum is lost: a target straight
                // along +X ends with speeds of 3.2 on X, 0.3 on Y and 0 on Z.
                target.field_70159_w = dir.field_72450_a * LARIAT_KNOCKBACK;
                target.field_70181_x = 0.3;
                target.field_70179_y = dir.field_72449_c * LARIAT_KNOCKBACK;
                target.field_70133_I = true;
            }
            // Slowness level III (amplifier 2) for 80 ticks, or 4 seconds.
            target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 80, 2, false, true));
            // Player absorbs the counter-momentum — decelerate
            player.field_70159_w *= 0.15;
            player.field_70179_y *= 0.15;
            player.getEntityData().func_82580_o("lariat_timer");

            spawnImpact(player.field_70170_p, target.field_70165_t, target.field_70163_u + 1.0, target.field_70161_v);
            // A null player makes the sound play for every nearby listener, the lariat user
            // included; the sound is looked up in the registry by name at volume 1.2 and pitch
            // 1.4.
            player.field_70170_p.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
                    SoundEvent.field_187505_a.func_82594_a(new net.minecraft.util.ResourceLocation("entity.generic.explode")),
                    net.minecraft.util.SoundCategory.PLAYERS, 1.2f, 1.4f);
            return;
        }

        timer--;
        // Like the feint, the lariat ends on landing or on timeout without a hit, but it leaves no
        // follow-up window.
        if (timer <= 0 || player.field_70122_E) {
            player.getEntityData().func_82580_o("lariat_timer");
            return;
        }
        player.getEntityData().func_74768_a("lariat_timer", timer);
    }

    // ── Acrobat Anticipated Movement ─────────────────────────────────────────

    private void tickAcrobat(EntityPlayer player) {
        if (!player.getEntityData().func_74767_n("acrobat_active")) return;

        // Runs only while the flag is set; the timer is counted down like the others and ends both
        // itself and the flag.
        int timer = player.getEntityData().func_74762_e("acrobat_timer");
        timer--;
        if (timer <= 0) {
            player.getEntityData().func_74757_a("acrobat_active", false);
            player.getEntityData().func_82580_o("acrobat_timer");
            // The true argument shows the message on the action bar instead of in chat.
            player.func_146105_b(
                    new TextComponentString(TextFormatting.GRAY + "Acrobat state fades."), true);
            return;
        }
        player.getEntityData().func_74768_a("acrobat_timer", timer);

        // Subtle particles to show active state
        if (player.field_70173_aa % 4 == 0 && player.field_70170_p instanceof net.minecraft.world.WorldServer) {
            ((net.minecraft.world.WorldServer) player.field_70170_p).func_175739_a(
                    net.minecraft.util.EnumParticleTypes.CRIT_MAGIC,
                    player.field_70165_t, player.field_70163_u + 1.0, player.field_70161_v, 2, 0.3, 0.5, 0.3, 0.05);
        }
    }

    // ── Combat hooks ─────────────────────────────────────────────────────────

    /**
     * When the player is attacked while the feint counter window is open, cancel
     * the incoming hit and strike back at the attacker.
     */
    @net.minecraftforge.fml.common.eventhandler.SubscribeEvent(
            priority = net.minecraftforge.fml.common.eventhandler.EventPriority.HIGH)
    public void onLivingAttack(net.minecraftforge.event.entity.living.LivingAttackEvent event) {
        if (!(event.getEntityLiving() instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) event.getEntityLiving();
        // Counters are decided only on the server side.
        if (player.field_70170_p.field_72995_K) return;
        if (!player.getEntityData().func_74767_n("feint_counter_active")) return;
        // Only damage traced to a living entity can trigger the counter. For projectiles the true
        // source is the shooter, so a mob's or player's arrow counts, while falls, fire and
        // similar damage leave the window open.
        if (!(event.getSource().func_76346_g() instanceof EntityLivingBase)) return;

        // Consume counter window
        player.getEntityData().func_74757_a("feint_counter_active", false);
        player.getEntityData().func_82580_o("feint_counter_timer");
        // Cancelling the attack event throws away the incoming damage entirely; HIGH priority runs
        // this before handlers at NORMAL and below.
        event.setCanceled(true);

        // Strike back at the source of the attack
        net.minecraft.entity.Entity src = event.getSource().func_76346_g();
        if (src instanceof EntityLivingBase) {
            EntityLivingBase attacker = (EntityLivingBase) src;
            attacker.field_70172_ad = 0;
            // This damage also passes through onLivingHurt, so with acrobat active 28 becomes 42.
            attacker.func_70097_a(DamageSource.func_76365_a(player), FEINT_COUNTER_DAMAGE);
            // Slowness level II for 60 ticks, or 3 seconds.
            attacker.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 60, 1, false, true));
            spawnImpact(player.field_70170_p, attacker.field_70165_t, attacker.field_70163_u + 1.0, attacker.field_70161_v);
        }
        // The message is sent even when the source check below it fails.
        player.func_146105_b(
                new TextComponentString(TextFormatting.AQUA + "Opening! Counter hit!"), true);
    }

    /**
     * While acrobat is active, multiply the player's outgoing damage by 1.5.
     */
    @net.minecraftforge.fml.common.eventhandler.SubscribeEvent(
            priority = net.minecraftforge.fml.common.eventhandler.EventPriority.NORMAL)
    public void onLivingHurt(net.minecraftforge.event.entity.living.LivingHurtEvent event) {
        net.minecraft.entity.Entity src = event.getSource().func_76346_g();
        // The true source is checked, so a projectile fired by the player counts as the player's
        // damage.
        if (!(src instanceof EntityPlayer)) return;
        EntityPlayer attacker = (EntityPlayer) src;
        if (attacker.field_70170_p.field_72995_K) return;
        if (!attacker.getEntityData().func_74767_n("acrobat_active")) return;

        // Covers any damage whose true source is the player, including this class's own hits: a
        // lariat's 42 becomes 63 and a feint's 14 becomes 21.
        event.setAmount(event.getAmount() * 1.5f);
    }

    // ── Death cleanup ────────────────────────────────────────────────────────

    @net.minecraftforge.fml.common.eventhandler.SubscribeEvent
    public void onLivingDeath(net.minecraftforge.event.entity.living.LivingDeathEvent event) {
        if (!(event.getEntityLiving() instanceof EntityPlayer)) return;
        if (event.getEntityLiving().field_70170_p.field_72995_K) return;
        EntityPlayer player = (EntityPlayer) event.getEntityLiving();
        // Clears every key the tick methods read, so no pending sequence, window or buff carries
        // on from this tag after death.
        player.getEntityData().func_82580_o("feint_step_timer");
        player.getEntityData().func_74757_a("feint_counter_active", false);
        player.getEntityData().func_82580_o("feint_counter_timer");
        player.getEntityData().func_82580_o("multi_angle_hits");
        player.getEntityData().func_82580_o("multi_angle_timer");
        player.getEntityData().func_82580_o("multi_angle_target");
        player.getEntityData().func_82580_o("seven_swords_hits");
        player.getEntityData().func_82580_o("seven_swords_timer");
        player.getEntityData().func_82580_o("lariat_timer");
        player.getEntityData().func_74757_a("acrobat_active", false);
        player.getEntityData().func_82580_o("acrobat_timer");
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    private static void spawnImpact(World world, double x, double y, double z) {
        // Particles are spawned through the server world so they are broadcast; on a client world
        // nothing happens.
        if (!(world instanceof net.minecraft.world.WorldServer)) return;
        net.minecraft.world.WorldServer ws = (net.minecraft.world.WorldServer) world;
        // Eight crit particles spread ±0.4, 0.3 and 0.4 with speed 0.15, then three sweep
        // particles in a tighter, still spread.
        ws.func_175739_a(net.minecraft.util.EnumParticleTypes.CRIT,
                x, y, z, 8, 0.4, 0.3, 0.4, 0.15);
        ws.func_175739_a(net.minecraft.util.EnumParticleTypes.SWEEP_ATTACK,
                x, y, z, 3, 0.2, 0.2, 0.2, 0.0);
    }
}
