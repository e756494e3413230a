package com.velralio.shinobiaddon.jutsu.taijutsu;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.block.Block;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.init.MobEffects;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.WorldServer;

/**
 * Nirvana Strike
 *
 * Activation launches the player forward and arms the "nirvana_windup_timer"
 * entity tag with WINDUP_TICKS. performStrike() then hits the nearest living
 * entity within STRIKE_RADIUS for STRIKE_DAMAGE, launches it away and applies
 * Weakness + Slowness.
 */
public class NirvanaStrikeAbility {

    static final float STRIKE_DAMAGE  = 100.0F;
    static final float STRIKE_RADIUS  = 5.0F;
    private static final int   WINDUP_TICKS     = 5;
    private static final float LUNGE_SPEED      = 1.2F;
    private static final int   COOLDOWN_TICKS  = 600;

    /**
     * Keyed by player UUID and holds the world tick of the last activation, not the end tick.
     * Entries are removed only by cleanupPlayer.
     */
    private static final Map<UUID, Long> cooldowns = new HashMap<>();

    public static void executeProcedure(Map<String, Object> dependencies) {
        if (!(dependencies.get("entity") instanceof EntityPlayer)) return;
        EntityPlayer player = (EntityPlayer) dependencies.get("entity");
        if (player.world.isRemote) return;

        if (isOnCooldown(player)) {
            // Integer division by 20 ticks per second rounds down, so 590 ticks left shows "29s"
            // and the last 19 ticks show "0s".
            player.sendStatusMessage(new net.minecraft.util.text.TextComponentString(
                TextFormatting.YELLOW + "Nirvana Strike: " + getCooldownRemaining(player) / 20 + "s"), true);
            return;
        }

        // Forward lunge: look direction * LUNGE_SPEED
        Vec3d look = player.getLookVec();
        player.motionX = look.x * LUNGE_SPEED;
        // Only the look vector's x and z are scaled, so looking up or down shortens the lunge, and
        // the lift is always a fixed 0.1.
        player.motionY = 0.1;
        player.motionZ = look.z * LUNGE_SPEED;
        // Without this flag the new motion is not sent to the client.
        player.velocityChanged = true;

        // Arm the windup timer on the player
        player.getEntityData().setInteger("nirvana_windup_timer", WINDUP_TICKS);
        // The cooldown starts here at activation, so it is spent even if the strike later finds no
        // target.
        setCooldown(player);

        // Windup visual
        if (player.world instanceof WorldServer) {
            ((WorldServer) player.world).spawnParticle(
                EnumParticleTypes.EXPLOSION_HUGE,
                player.posX, player.posY + 1.0, player.posZ,
                1, 0.2, 0.2, 0.2, 0.0, new int[0]);
        }
        player.world.playSound(null, player.posX, player.posY, player.posZ,
            (SoundEvent) SoundEvent.REGISTRY.getObject(new ResourceLocation("entity.irongolem.attack")),
            SoundCategory.PLAYERS, 2.0F, 0.4F);

        player.sendStatusMessage(new net.minecraft.util.text.TextComponentString(
            TextFormatting.DARK_RED + "" + TextFormatting.BOLD + "Nirvana Strike!"), true);
    }

    /**
     * Finds the nearest living entity within STRIKE_RADIUS, deals damage,
     * launches it away from the caster and applies Weakness + Slowness.
     */
    public static void performStrike(EntityPlayer player) {
        // grow() makes a cube, and nothing trims it to a sphere, so a corner target can be up to
        // about 8.7 blocks beyond the caster's box.
        List<EntityLivingBase> targets = player.world.getEntitiesWithinAABB(
            EntityLivingBase.class,
            player.getEntityBoundingBox().grow((double) STRIKE_RADIUS),
            e -> e != player && !e.isDead);
        // With no target the caster keeps full lunge momentum, because the damping below is
        // skipped.
        if (targets.isEmpty()) return;

        // Target the nearest
        EntityLivingBase target = targets.get(0);
        // Nearest means the smallest squared distance between entity positions; squaring keeps the
        // order and avoids a sqrt.
        double minDist = player.getDistanceSq(target);
        for (EntityLivingBase e : targets) {
            double d = player.getDistanceSq(e);
            if (d < minDist) { minDist = d; target = e; }
        }

        // Stop the caster's lunge on impact
        player.motionX *= 0.1;
        player.motionZ *= 0.1;

        // Clears the invulnerability window from any recent hit so this blow is not ignored or
        // reduced.
        target.hurtResistantTime = 0;
        target.attackEntityFrom(DamageSource.causePlayerDamage(player), STRIKE_DAMAGE);
        // Punch-back: launch the target away from the caster with a strong horizontal force
        // and a slight downward component.
        Vec3d dir = new Vec3d(target.posX - player.posX, 0.0, target.posZ - player.posZ);
        // This skips the push when the target is almost directly above or below, where normalizing
        // a near-zero vector gives no usable direction.
        if (dir.lengthSquared() > 0.001) {
            dir = dir.normalize();
            target.motionX = dir.x * 3.5;
            target.motionZ = dir.z * 3.5;
            // The launch is replaced, not added, and the small downward push keeps the target low.
            target.motionY = -0.2;
            target.velocityChanged = true;
        }

        // Force-sync the knockback to the client so players actually see the launch.
        if (target instanceof net.minecraft.entity.player.EntityPlayerMP) {
            ((net.minecraft.entity.player.EntityPlayerMP) target).velocityChanged = true;
        }

        // 120 ticks is 6 seconds, and amplifier 2 is level III.
        target.addPotionEffect(new net.minecraft.potion.PotionEffect(MobEffects.WEAKNESS, 120, 2, false, true));
        target.addPotionEffect(new net.minecraft.potion.PotionEffect(MobEffects.SLOWNESS, 120, 2, false, true));

        if (player.world instanceof WorldServer) {
            WorldServer ws = (WorldServer) player.world;
            ws.spawnParticle(EnumParticleTypes.EXPLOSION_HUGE,
                target.posX, target.posY, target.posZ, 3, 0.5, 0.2, 0.5, 0.0, new int[0]);
            // Places 20 points 18 degrees apart on a ring of radius 1.5 around the target.
            for (int i = 0; i < 20; i++) {
                double a = 2 * Math.PI * i / 20.0;
                ws.spawnParticle(EnumParticleTypes.BLOCK_CRACK,
                    target.posX + Math.cos(a) * 1.5, target.posY + 0.05, target.posZ + Math.sin(a) * 1.5,
                    3, 0.1, 0.0, 0.1, 0.1,
                    new int[]{ Block.getStateId(Blocks.STONE.getDefaultState()) });
            }
        }
        player.world.playSound(null, target.posX, target.posY, target.posZ,
            (SoundEvent) SoundEvent.REGISTRY.getObject(new ResourceLocation("entity.generic.explode")),
            SoundCategory.PLAYERS, 2.0F, 0.3F);
    }

    private static boolean isOnCooldown(EntityPlayer p) {
        if (!cooldowns.containsKey(p.getUniqueID())) return false;
        return ((long) p.world.getTotalWorldTime() - cooldowns.get(p.getUniqueID())) < COOLDOWN_TICKS;
    }

    private static long getCooldownRemaining(EntityPlayer p) {
        if (!cooldowns.containsKey(p.getUniqueID())) return 0;
        return Math.max(0, COOLDOWN_TICKS - ((long) p.world.getTotalWorldTime() - cooldowns.get(p.getUniqueID())));
    }

    private static void setCooldown(EntityPlayer p) { cooldowns.put(p.getUniqueID(), p.world.getTotalWorldTime()); }

    public static void cleanupPlayer(java.util.UUID id) { cooldowns.remove(id); }
}
