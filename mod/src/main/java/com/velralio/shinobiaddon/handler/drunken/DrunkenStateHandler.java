/*
 * Tracks a per-player drunk level from 0 to 100 and several timed combat states as keys in the
 * player's entity NBT, all read and written by server-side Forge event listeners. Finishing an
 * item whose registry path contains "sake" raises the level, and each player tick decays it,
 * applies nausea, sway and particles, and counts down the frenzy, falling-drunkard and
 * stumbling-entry timers. The attack and hurt listeners read those same keys to counter, dodge or
 * boost damage, and death clears them all. Any change to the level or frenzy flag is pushed to the
 * owning client through syncDrunkLevel.
 */
package com.velralio.shinobiaddon.handler.drunken;

import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.PacketSyncDrunkLevel;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.MobEffects;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.WorldServer;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.fml.common.eventhandler.EventPriority;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;

public class DrunkenStateHandler {

    /**
     * Stored as the frenzy timer and reduced by one on each server player tick, so the frenzy ends
     * on the 200th tick after startFrenzy.
     */
    private static final int FRENZY_DURATION    = 200;  // 10 seconds
    private static final int COUNTER_DURATION   = 30;   // 1.5 seconds

    // ── Public utilities ──────────────────────────────────────────────────────

    public static int getDrunkLevel(EntityPlayer player) {
        // A missing key reads as 0, so a player who has never drunk counts as sober.
        return player.getEntityData().func_74762_e("drunk_level");
    }

    public static void setDrunkLevel(EntityPlayer player, int level) {
        // Clamps instead of rejecting: 80 + 35 is stored as 100 and any negative value as 0. This
        // does not sync, so callers that need the client updated must call syncDrunkLevel
        // themselves.
        player.getEntityData().func_74768_a("drunk_level", Math.max(0, Math.min(100, level)));
    }

    public static void addDrunkLevel(EntityPlayer player, int amount) {
        // Goes through setDrunkLevel so the sum is clamped before the client is told the new
        // value.
        setDrunkLevel(player, getDrunkLevel(player) + amount);
        syncDrunkLevel(player);
    }

    /**
     * The threshold is inclusive, so a level of exactly 20 passes a threshold of 20.
     */
    public static boolean isDrunkEnough(EntityPlayer player, int threshold) {
        return getDrunkLevel(player) >= threshold;
    }

    public static boolean isFrenzyActive(EntityPlayer player) {
        return player.getEntityData().func_74767_n("drunken_frenzy_active");
    }

    /**
     * Calling this during an active frenzy resets the timer to the full duration and leaves the
     * drunk level untouched.
     */
    public static void startFrenzy(EntityPlayer player) {
        player.getEntityData().func_74757_a("drunken_frenzy_active", true);
        player.getEntityData().func_74768_a("drunken_frenzy_timer", FRENZY_DURATION);
        syncDrunkLevel(player);
    }

    /** Sends the current drunk level and frenzy state to the client (no-op for non-server players). */
    public static void syncDrunkLevel(EntityPlayer player) {
        // Client-side player objects are not EntityPlayerMP, so calls made on the client send
        // nothing.
        if (player instanceof EntityPlayerMP) {
            JutsuPacketHandler.INSTANCE.sendTo(
                    new PacketSyncDrunkLevel(getDrunkLevel(player), isFrenzyActive(player)),
                    (EntityPlayerMP) player);
        }
    }

    // ── Per-tick passive effects ──────────────────────────────────────────────

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Player ticks fire in both a start and an end phase, so keeping only the end phase makes
        // every timer below drop by one per tick instead of two.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.side == Side.CLIENT) return; // drunk logic runs server-side only
        EntityPlayer player = event.player;
        // Dead players are skipped, so their timers pause until the death listener clears them.
        if (player == null || !player.func_70089_S()) return;

        int drunkLevel = getDrunkLevel(player);

        // Passive decay every 3 seconds — slow roll back to sober
        if (player.field_70173_aa % 60 == 0 && drunkLevel > 0) {
            // The local variable is decremented too, so the nausea, sway and aura checks later in
            // this tick use the reduced level. At one point per 60 ticks, a level of 100 takes
            // 6000 ticks to reach 0.
            setDrunkLevel(player, --drunkLevel);
            syncDrunkLevel(player);
        }

        // Nausea while buzzed
        if (drunkLevel >= 20 && player.field_70173_aa % 60 == 0) {
            // Re-applied every 60 ticks with a duration far longer than that, so nausea stays
            // continuous while the level is 20 or more. The amplifier rises to 1 from level 50,
            // and particles are hidden.
            int nauseaDuration = drunkLevel * 60; // ticks: level 20 = 60s, level 100 = 300s
            int nauseaAmp      = drunkLevel >= 50 ? 1 : 0;
            player.func_70690_d(new PotionEffect(MobEffects.field_76431_k, nauseaDuration, nauseaAmp, false, false));
        }

        // Sway: random push that grows with drunkness
        if (drunkLevel >= 20) {
            // Levels 80 and up sway every 10 ticks, 50 to 79 every 20, and 20 to 49 every 30. The
            // strength scales linearly, from 0.018 + 0.2 × 0.055 = 0.029 at level 20 to 0.073 at
            // level 100.
            int swayInterval = drunkLevel >= 80 ? 10 : (drunkLevel >= 50 ? 20 : 30);
            if (player.field_70173_aa % swayInterval == 0) {
                float swayStrength = 0.018F + (drunkLevel / 100.0F) * 0.055F;
                double angle = player.field_70170_p.field_73012_v.nextDouble() * Math.PI * 2;
                player.field_70159_w += Math.cos(angle) * swayStrength;
                player.field_70179_y += Math.sin(angle) * swayStrength;
                // Marks the velocity as changed so the new motion is sent to the client, which
                // moves the player.
                player.field_70133_I = true;
            }
        }

        // Tick frenzy duration
        if (isFrenzyActive(player)) {
            // A frenzy flag with no timer key reads as 0 − 1 = −1, so it ends on the next tick.
            int timer = player.getEntityData().func_74762_e("drunken_frenzy_timer") - 1;
            if (timer <= 0) {
                player.getEntityData().func_74757_a("drunken_frenzy_active", false);
                player.getEntityData().func_82580_o("drunken_frenzy_timer");
                // The second argument puts the message in the action bar rather than in chat.
                player.func_146105_b(new TextComponentString(
                    net.minecraft.util.text.TextFormatting.GRAY + "Drunken Frenzy fades."), true);
                syncDrunkLevel(player);
            } else {
                player.getEntityData().func_74768_a("drunken_frenzy_timer", timer);
            }
        }

        // Tick falling drunkard window
        if (player.getEntityData().func_74767_n("falling_drunkard_active")) {
            // Same countdown pattern as frenzy, but with no sync, because this flag is not part of
            // the sync packet.
            int timer = player.getEntityData().func_74762_e("falling_drunkard_timer") - 1;
            if (timer <= 0) {
                player.getEntityData().func_74757_a("falling_drunkard_active", false);
                player.getEntityData().func_82580_o("falling_drunkard_timer");
            } else {
                player.getEntityData().func_74768_a("falling_drunkard_timer", timer);
            }
        }

        // ── Stumbling Entry: knockback to first hit entity ───────────────────
        int stumblingTimer = player.getEntityData().func_74762_e("stumbling_entry_timer");
        // While the timer is positive, the player acts as a moving ram, searching each tick for
        // living, non-dead entities inside its bounding box grown by 1.5 blocks.
        if (stumblingTimer > 0) {
            java.util.List<net.minecraft.entity.EntityLivingBase> nearby =
                    player.field_70170_p.func_175647_a(
                            net.minecraft.entity.EntityLivingBase.class,
                            player.func_174813_aQ().func_186662_g(1.5D),
                            e -> e != player && !e.field_70128_L);

            if (!nearby.isEmpty()) {
                // The first entity returned is hit, with no sorting by distance.
                net.minecraft.entity.EntityLivingBase hit = nearby.get(0);
                double horizontalPush = 1.4;  // horizontal knockback velocity
                double verticalPush   = 0.45; // vertical knockback velocity
                float dmg = 14.0F;
                // 14 × 1.3 = 18.2 at drunk level 20 or more; a frenzied player's hit is then
                // raised again by onLivingHurt, to 27.3.
                if (isDrunkEnough(player, 20)) dmg *= 1.3F;

                // Clearing the target's hurt-resistance window lets this damage land even if the
                // target was just hit.
                hit.field_70172_ad = 0;
                hit.func_70097_a(net.minecraft.util.DamageSource.func_76365_a(player), dmg);

                // Set velocity directly based on horizontal direction to target
                Vec3d horizDir = new Vec3d(hit.field_70165_t - player.field_70165_t, 0, hit.field_70161_v - player.field_70161_v);
                // Skips normalising a near-zero vector when the target is straight above or below.
                // In that case damage is still dealt but no knockback is set.
                if (horizDir.func_189985_c() > 0.0001) {
                    horizDir = horizDir.func_72432_b();
                    hit.field_70159_w = horizDir.field_72450_a * horizontalPush;
                    hit.field_70179_y = horizDir.field_72449_c * horizontalPush;
                    hit.field_70181_x = verticalPush;
                    hit.field_70133_I = true;
                }

                // Stop the player
                player.field_70159_w *= 0.2;
                // Horizontal motion is cut to 20% so the player stops at the impact point.
                player.field_70179_y *= 0.2;

                // Removing the timer after the first impact means one entry hits at most one
                // target.
                player.getEntityData().func_82580_o("stumbling_entry_timer");
                spawnImpactParticles(player.field_70170_p, hit.field_70165_t, hit.field_70163_u + 1, hit.field_70161_v);
            } else {
                stumblingTimer--;
                // With no target, the entry ends when the countdown runs out or as soon as the
                // player is on the ground.
                if (stumblingTimer <= 0 || player.field_70122_E) {
                    player.getEntityData().func_82580_o("stumbling_entry_timer");
                } else {
                    player.getEntityData().func_74768_a("stumbling_entry_timer", stumblingTimer);
                }
            }
        }

        // ── Drunk aura: random particles orbiting the drunk player ───────────
        if (drunkLevel >= 20 && player.field_70173_aa % 5 == 0 && player.field_70170_p instanceof WorldServer) {
            // The cast is needed for the server particle broadcast. Every 5 ticks, three particles
            // appear on a ring of radius 0.5 to 0.9 around the player, at heights 0 to 1.8.
            WorldServer ws = (WorldServer) player.field_70170_p;
            net.minecraft.util.EnumParticleTypes pType =
                    (drunkLevel >= 50)
                            ? net.minecraft.util.EnumParticleTypes.SPELL_WITCH
                            : net.minecraft.util.EnumParticleTypes.SPELL_MOB;

            // Each call spawns one particle with zero spread, so it lands exactly at its random
            // point.
            for (int i = 0; i < 3; i++) {
                double angle  = player.field_70170_p.field_73012_v.nextDouble() * Math.PI * 2;
                double radius = 0.5 + player.field_70170_p.field_73012_v.nextDouble() * 0.4;
                ws.func_175739_a(pType,
                        player.field_70165_t + Math.cos(angle) * radius,
                        player.field_70163_u + player.field_70170_p.field_73012_v.nextDouble() * 1.8,
                        player.field_70161_v + Math.sin(angle) * radius,
                        1, 0, 0, 0, 0.0);
            }
        }
    }

    // ── Dodge / sidestep ──────────────────────────────────────────────────────

    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onLivingAttack(LivingAttackEvent event) {
        // High priority runs these cancellations ahead of normal-priority listeners. The checks go
        // in order: counter, then frenzy, then random dodge.
        if (!(event.getEntityLiving() instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) event.getEntityLiving();
        if (player.field_70170_p.field_72995_K) return;

        int drunkLevel = getDrunkLevel(player);

        // ── Falling Drunkard Counter — check first before other dodge logic ─
        if (player.getEntityData().func_74767_n("falling_drunkard_active")) {
            // Consume the counter window
            player.getEntityData().func_74757_a("falling_drunkard_active", false);
            // The window is used up by any incoming attack, even one with no living attacker,
            // which is then cancelled without a counter.
            player.getEntityData().func_82580_o("falling_drunkard_timer");

            // Deliver counter damage to the attacker
            if (event.getSource().func_76346_g() instanceof net.minecraft.entity.EntityLivingBase) {
                net.minecraft.entity.EntityLivingBase attacker =
                        (net.minecraft.entity.EntityLivingBase) event.getSource().func_76346_g();
                float counterDmg = 18.0F;
                // The doubled counter deals 36 health points from level 50. After the damage, a
                // 60-tick effect at amplifier 2 is applied to the attacker.
                if (isDrunkEnough(player, 50)) counterDmg *= 2.0F; // 18 hearts
                attacker.field_70172_ad = 0;
                attacker.func_70097_a(
                        net.minecraft.util.DamageSource.func_76365_a(player), counterDmg);
                attacker.func_70690_d(new PotionEffect(
                        MobEffects.field_76421_d, 60, 2));
                spawnImpactParticles(player.field_70170_p, attacker.field_70165_t, attacker.field_70163_u + 1, attacker.field_70161_v);
            }

            // The attack is cancelled no matter what caused it, so the counter absorbs the whole
            // hit.
            event.setCanceled(true);
            player.func_146105_b(new TextComponentString(
                net.minecraft.util.text.TextFormatting.GOLD + "Counter!"), true);
            return; // don't continue to dodge logic
        }

        // Frenzy ranks above the random dodge, so every attack during it is avoided.
        if (isFrenzyActive(player)) {
            // Frenzy: dodge every hit
            event.setCanceled(true);
            applySidestep(player, event.getSource());
            return;
        }

        float dodgeChance;
        // Levels 50 and up dodge 25% of attacks and levels 20 to 49 dodge 10%; lower levels return
        // before any random roll.
        if (drunkLevel >= 50)      dodgeChance = 0.25F;
        else if (drunkLevel >= 20) dodgeChance = 0.10F;
        else                       dodgeChance = 0.0F;

        if (dodgeChance <= 0) return;

        if (player.field_70170_p.field_73012_v.nextFloat() < dodgeChance) {
            event.setCanceled(true);
            applySidestep(player, event.getSource());
        }
    }

    // ── Frenzy damage boost ───────────────────────────────────────────────────

    @SubscribeEvent(priority = EventPriority.NORMAL)
    public void onLivingHurt(LivingHurtEvent event) {
        // Only damage whose true source is a player is boosted, and this event runs only for
        // attacks that were not cancelled earlier.
        if (!(event.getSource().func_76346_g() instanceof EntityPlayer)) return;
        EntityPlayer attacker = (EntityPlayer) event.getSource().func_76346_g();
        if (attacker.field_70170_p.field_72995_K) return;

        if (isFrenzyActive(attacker)) {
            // For example, a 10-point hit from a frenzied attacker becomes 15.
            event.setAmount(event.getAmount() * 1.5F);
        }
    }

    // ── Cleanup on death ──────────────────────────────────────────────────────

    @SubscribeEvent
    public void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntityLiving() instanceof EntityPlayer)) return;
        if (event.getEntityLiving().field_70170_p.field_72995_K) return;
        EntityPlayer player = (EntityPlayer) event.getEntityLiving();
        // Every drunk key is reset, and the sync afterwards tells the client the level is 0 and
        // frenzy is off.
        player.getEntityData().func_74768_a("drunk_level", 0);
        player.getEntityData().func_74757_a("drunken_frenzy_active", false);
        player.getEntityData().func_82580_o("drunken_frenzy_timer");
        player.getEntityData().func_74757_a("falling_drunkard_active", false);
        player.getEntityData().func_82580_o("falling_drunkard_timer");
        player.getEntityData().func_82580_o("stumbling_entry_timer");
        syncDrunkLevel(player);
    }

    // ── Item use: drink sake ──────────────────────────────────────────────────

    @SubscribeEvent
    public void onItemUseFinish(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntityLiving() instanceof EntityPlayer)) return;
        if (event.getEntityLiving().field_70170_p.field_72995_K) return;
        net.minecraft.util.ResourceLocation rl = event.getItem().func_77973_b().getRegistryName();
        // Matches any mod's item whose registry path contains "sake" in any letter case. Each
        // drink adds 35, so three drinks take a sober player to 35, 70, then 100 (clamped from
        // 105).
        if (rl != null && rl.func_110623_a().toLowerCase().contains("sake")) {
            addDrunkLevel((EntityPlayer) event.getEntityLiving(), 35);
        }
    }

    // ── Internal helpers ──────────────────────────────────────────────────────

    private static void applySidestep(EntityPlayer player, DamageSource source) {
        double perpX, perpZ;
        // With an entity source, the sidestep runs at right angles to the line from the attacker
        // to the player. For example, with dx = 0 and dz = 3, the unit direction is (−1, 0).
        if (source.func_76346_g() != null) {
            double dx = player.field_70165_t - source.func_76346_g().field_70165_t;
            double dz = player.field_70161_v - source.func_76346_g().field_70161_v;
            double len = Math.sqrt(dx * dx + dz * dz);
            if (len > 0.01) {
                perpX = -dz / len;
                perpZ =  dx / len;
            } else {
                // When the attacker sits almost exactly on the player, the direction is a random
                // ±1 along the x axis.
                perpX = player.field_70170_p.field_73012_v.nextBoolean() ? 1 : -1;
                perpZ = 0;
            }
            // Slam the attacker slightly back
            net.minecraft.entity.EntityLivingBase atk = (net.minecraft.entity.EntityLivingBase) source.func_76346_g();
            atk.field_70159_w += dx / (len + 0.01) * 0.8;
            atk.field_70179_y += dz / (len + 0.01) * 0.8;
            atk.field_70133_I = true;
        } else {
            // With no entity source, each axis is a random ±1, so the sidestep is diagonal and
            // about 1.41 times the strength.
            perpX = player.field_70170_p.field_73012_v.nextBoolean() ? 1 : -1;
            perpZ = player.field_70170_p.field_73012_v.nextBoolean() ? 1 : -1;
        }

        // The strength falls between 0.7 and 1.0 and replaces the player's horizontal motion
        // instead of adding to it.
        float strength = 0.7F + player.field_70170_p.field_73012_v.nextFloat() * 0.3F;
        player.field_70159_w = perpX * strength;
        player.field_70179_y = perpZ * strength;
        player.field_70133_I = true;
    }

    /** Flash of crit + sweep particles at an impact point. */
    private static void spawnImpactParticles(net.minecraft.world.World world,
                                             double x, double y, double z) {
        // Only server worlds broadcast these particles; on the client side the method does
        // nothing.
        if (!(world instanceof WorldServer)) return;
        WorldServer ws = (WorldServer) world;
        ws.func_175739_a(net.minecraft.util.EnumParticleTypes.CRIT,
                x, y, z, 8, 0.4, 0.3, 0.4, 0.15);
        ws.func_175739_a(net.minecraft.util.EnumParticleTypes.SWEEP_ATTACK,
                x, y, z, 3, 0.2, 0.2, 0.2, 0.0);
    }
}
