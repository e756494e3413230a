package com.velralio.shinobiaddon.handler.dojutsuabilites;

import com.velralio.shinobiaddon.config.MSAbilityConfig;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.PacketSyncKotoHypnosis;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.MobEffects;
import net.minecraft.potion.PotionEffect;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.Chakra;

/**
 * Kotoamatsukami Handler
 *
 */


public class KotoamatsukamiHandler {
    /**
     * Main tick handler for hypnosis effects
     */
    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Player ticks fire in both the START and END phases. Acting only on END keeps the
        // countdown and the drain to one step per tick.
        if (event.phase != TickEvent.Phase.END) return;
        EntityPlayer player = event.player;
        if (isHypnotized(player)) {
            // The same event runs on server and client. Only the server counts down, drains chakra
            // and applies effects; the client only steers the local view.
            if (!player.field_70170_p.field_72995_K) {
                handleHypnosisTick(player);
            } else {
                handleClientHypnosisTick(player);
            }
        }
    }

    /**
     * Handle player death - break hypnosis
     */
    @SubscribeEvent
    public void onPlayerDeath(PlayerEvent.PlayerRespawnEvent event) {
        // This only acts when the tag is set, so a respawn without hypnosis changes nothing.
        if (isHypnotized(event.player)) {
            breakAllEffects(event.player);
            event.player.func_146105_b(new net.minecraft.util.text.TextComponentString(
                net.minecraft.util.text.TextFormatting.GREEN + "Death has freed you from Kotoamatsukami's influence!"), true);
        }
    }

    /**
     * Prevent damage to hypnotized entities
     */
    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        if (event.getEntityLiving() instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) event.getEntityLiving();
            if (isHypnotized(player)) {
                // Don't cancel damage if player is waiting for a genjutsu secondary action
                if (GenjutsuBreakoutHandler.isWaitingForSecondaryAction(player)) {
                    return;
                }
                
                // Cancelling drops the whole hit. The attacker is told only when the source's
                // entity is a player.
                event.setCanceled(true);
                if (event.getSource().func_76346_g() instanceof EntityPlayer) {
                    EntityPlayer attacker = (EntityPlayer) event.getSource().func_76346_g();
                    attacker.func_146105_b(new net.minecraft.util.text.TextComponentString(
                        net.minecraft.util.text.TextFormatting.YELLOW + "They are in a celestial trance... untouchable..."), true);
                }
            }
        }
    }

    private void handleHypnosisTick(EntityPlayer hypnotized) {
        // Only handle server-side logic
        if (!(hypnotized instanceof EntityPlayerMP)) return;
        EntityPlayerMP hypnotizedMP = (EntityPlayerMP) hypnotized;
        if (!this.isHypnotized(hypnotized)) return;

        int duration = hypnotized.getEntityData().func_74762_e("koto_hypnosis_duration");
        // This check comes before the decrement, so a stored duration of N keeps the player
        // hypnotized for N ticks and ends it on the tick after.
        if (duration <= 0) {
            endHypnosis(hypnotizedMP);
            return;
        }
        hypnotized.getEntityData().func_74768_a("koto_hypnosis_duration", duration - 1);

        // Keep player invisible
        if (!hypnotizedMP.func_82150_aj()) {
            // Invisibility is re-applied every tick, so anything else that makes the player
            // visible is undone within one tick while hypnosis lasts.
            hypnotizedMP.func_82142_c(true);
        }

        // Apply nausea, slowness, mining fatigue and weakness
        if (hypnotized.field_70173_aa % 10 == 0) {
            applyHypnosisPotionEffects(hypnotized);
        }

        // Drain a configured share of max chakra per second, but not below the floor
        if (hypnotized.field_70173_aa % 4 == 0) {
            Chakra.Pathway pathway = Chakra.pathway(hypnotized);
            // Use the stored chakra floor, or half of max if none is stored
            double floor;
            if (!hypnotized.getEntityData().func_74764_b("koto_chakra_floor")) {
                floor = pathway.getMax() * 0.5;
            } else {
                floor = hypnotized.getEntityData().func_74769_h("koto_chakra_floor");
            }
            double current = pathway.getAmount();
            if (current > floor) {
                // Example: a max of 1000 and a rate of 0.02 give 20 per second. At 5 slices a
                // second, each slice is 4.
                double perSecond = pathway.getMax() * MSAbilityConfig.kotoamatsukami_drainRatePercentPerSecond;
                double thisSlice = perSecond * 0.2; // 20 ticks per second, every 4 ticks
                // The drain is capped at the gap to the floor. With 503 current and a floor of 500
                // only 3 is taken, so chakra never falls below the floor.
                double drain = Math.min(thisSlice, current - floor);
                if (drain > 0) {
                    pathway.consume(drain);
                }
            }
        }

        // Send status message
        if (duration % 100 == 0) {
            // This fires every 5 seconds. duration / 20 turns ticks into whole seconds, so 600
            // shows "30s left".
            hypnotized.func_146105_b(new net.minecraft.util.text.TextComponentString(
                "Hypnotized by the heavens... " + (duration / 20) + "s left"), true);
        }
    }

    private void applyHypnosisPotionEffects(EntityPlayer hypnotized) {
        hypnotized.func_70690_d(new PotionEffect(MobEffects.field_76431_k, 40, 0, false, false));
        hypnotized.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 40, 3, false, false));
        hypnotized.func_70690_d(new PotionEffect(MobEffects.field_76419_f, 40, 4, false, false));
        hypnotized.func_70690_d(new PotionEffect(MobEffects.field_76437_t, 40, 4, false, false));
    }

    @SideOnly(Side.CLIENT)
    private void handleClientHypnosisTick(EntityPlayer hypnotized) {
        // Force eye position to look at celestial body during hypnosis
        Minecraft mc = Minecraft.func_71410_x();
        // Only the local player's own view is steered; other hypnotized players seen by this
        // client are left alone.
        if (hypnotized == mc.field_71439_g && isHypnotized(mc.field_71439_g)) {
            this.forceCelestialGaze(hypnotized);
        }
    }

    @SideOnly(Side.CLIENT)
    private void forceCelestialGaze(EntityPlayer player) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71441_e == null || mc.field_71439_g == null) return;
        if (!mc.field_71441_e.field_73011_w.func_76569_d()) return;
        
        // Get the current celestial angle (0 to 1)
        float celestialAngle = mc.field_71441_e.func_72826_c(1.0F);
        // The 0 to 1 fraction is scaled to radians, so 0.25 becomes π/2.
        double angle = celestialAngle * 2.0 * Math.PI;
        boolean isDay = mc.field_71441_e.func_72935_r();
        // At night, celestial bodies are on the opposite side of day
        if (!isDay) {
            angle += Math.PI; // Add 180 degrees to look at the moon
        }
        double x = -Math.sin(angle); // Negative sin for eastward rotation
        double y = Math.cos(angle);  // Height component of the celestial direction
        double z = 0.0; // No north-south rotation
        // Calculate yaw (horizontal rotation)
        // X = East/West, Z = North/South, want to look at X-Y plane, ignoring Z
        double horizontalDist = Math.sqrt(x * x + z * z);
        // With z fixed at 0, atan2 yields only 0 or π, so the yaw is always -90 or 90 and the gaze
        // swings along one line.
        float targetYaw = (float)(Math.atan2(z, x) * (180.0 / Math.PI)) - 90.0F;
        float targetPitch = (float) -(Math.atan2(y, horizontalDist) * (180.0 / Math.PI)); // Negative for upward pitch
        
        // Smooth interpolation to target rotation
        float lerpSpeed = 0.15F; // Adjust for smoothness (0.1 = slow, 1.0 = instant)
        float currentYaw = mc.field_71439_g.field_70177_z;
        float currentPitch = mc.field_71439_g.field_70125_A;
        
        // Handle yaw wrapping for smooth rotation
        float yawDiff = targetYaw - currentYaw;
        while (yawDiff > 180.0F) yawDiff -= 360.0F;
        while (yawDiff < -180.0F) yawDiff += 360.0F;
        
        // yawDiff is wrapped into -180..180 so the turn takes the short way: a target of 90 from
        // -170 gives 260, which wraps to -100. Each tick then closes 15% of the remaining gap, so
        // a 100-degree gap shrinks by 15, then 12.75, and never quite reaches zero.
        float newYaw = currentYaw + yawDiff * lerpSpeed;
        float newPitch = currentPitch + (targetPitch - currentPitch) * lerpSpeed;
        
        // Apply the smooth rotation
        mc.field_71439_g.field_70177_z = newYaw;
        mc.field_71439_g.field_70126_B = newYaw;
        mc.field_71439_g.field_70759_as = newYaw;
        mc.field_71439_g.field_70758_at = newYaw;
        mc.field_71439_g.field_70125_A = newPitch;
        mc.field_71439_g.field_70127_C = newPitch;
        
        // Lock mouse movement by resetting mouse helper
        if (mc.field_71417_B != null) {
            mc.field_71417_B.field_74377_a = 0;
            mc.field_71417_B.field_74375_b = 0;
        }
    }

    /**
     * This is the normal expiry path, reached only from the server tick. It clears the tags, tells
     * the client through PacketSyncKotoHypnosis and removes the four effects.
     */
    private void endHypnosis(EntityPlayerMP hypnotized) {
        // Make player visible again
        hypnotized.func_82142_c(false);
        hypnotized.getEntityData().func_82580_o("koto_hypnosis_duration");
        hypnotized.getEntityData().func_82580_o("koto_is_hypnotized");
        hypnotized.getEntityData().func_82580_o("koto_chakra_floor");
        // Send packet to client to update visual state
        JutsuPacketHandler.INSTANCE.sendTo(new PacketSyncKotoHypnosis(hypnotized.func_110124_au(), false, 0), hypnotized);
        System.out.println("KOTO DEBUG: Sent end hypnosis packet to client");
        // Remove all potion effects we applied
        hypnotized.func_184589_d(MobEffects.field_76431_k);
        hypnotized.func_184589_d(MobEffects.field_76421_d);
        hypnotized.func_184589_d(MobEffects.field_76419_f);
        hypnotized.func_184589_d(MobEffects.field_76437_t);
        // Send end message
        hypnotized.func_146105_b(new net.minecraft.util.text.TextComponentString(
            net.minecraft.util.text.TextFormatting.GREEN + "The celestial hypnosis has ended!"), true);
    }

    /**
     * This is static, so the respawn handler and others can call it without an instance. It sends
     * no sync packet, and visibility is restored only for an EntityPlayerMP.
     */
    public static void breakAllEffects(EntityPlayer player) {
        // Remove all effects this jutsu applied
        player.getEntityData().func_82580_o("koto_hypnosis_caster");
        player.getEntityData().func_82580_o("koto_hypnosis_duration");
        player.getEntityData().func_82580_o("koto_is_hypnotized");
        player.getEntityData().func_82580_o("koto_chakra_floor");
        // Remove potion effects
        player.func_184589_d(MobEffects.field_76431_k);
        player.func_184589_d(MobEffects.field_76421_d);
        player.func_184589_d(MobEffects.field_76419_f);
        player.func_184589_d(MobEffects.field_76437_t);
        
        // Make visible again on the server side
        if (player instanceof EntityPlayerMP) {
            ((EntityPlayerMP)player).func_82142_c(false);
        }
    }

    // Helper to check if a player is hypnotized (has the hypnosis tag)
    public static boolean isHypnotized(EntityPlayer player) {
        return player.getEntityData().func_74767_n("koto_is_hypnotized");
    }
}
