/*
 * Runs a per-caster storm tracked by ThunderheadManager and keyed by the caster's func_110124_au
 * value. A first use, when no cooldown is running, activates the storm and starts its cooldown
 * together. It then sends ThunderheadPacket(true, duration) to server players and sets the world's
 * weather values. While the storm is active, a use with func_70093_af true dissipates it, and
 * weather is cleared once no storm remains anywhere. A plain use instead calls a bolt at the
 * looked-at point. That bolt is gated by a separate tick stamp in the entity's data and, for
 * players, by a chakra cost.
 */
package com.velralio.shinobiaddon.jutsu.typhoon;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.config.TyphoonReleaseConfig;
import com.velralio.shinobiaddon.handler.typhoon.ThunderheadManager;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.ThunderheadPacket;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.effect.EntityLightningBolt;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.ItemStack;
import net.minecraft.util.DamageSource;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraft.world.storage.WorldInfo;
import net.narutomod.Chakra;
import net.narutomod.procedure.ProcedureUtils;

public class ThunderheadFormationJutsu implements ShinobiJutsuCallback {

    /**
     * Entity-data key holding the world tick at which the next directed bolt may fire. It is
     * separate from ThunderheadManager's activation cooldown.
     */
    private static final String STRIKE_CD_KEY = "ThunderheadStrikeReadyAt";

    /**
     * One damage source built once when the class loads and shared by every bolt hit.
     */
    private static final DamageSource STORM_BOLT =
        new DamageSource("thunderhead_strike").func_76348_h();

    public float getBasePower() { return 1.0f; }

    @Override
    public float getPowerupDelay() {
        // Zero delay, with base and max power both 1, means there is no charge-up; createJutsu
        // never reads its power argument.
        return 0.0f;
    }

    @Override
    public float getMaxPower() { return 1.0f; }

    @Override
    public boolean createJutsu(ItemStack itemstack, EntityLivingBase entity, float power) {
        // When the world's field_72995_K flag is set, this returns false before any storm state is
        // read or changed.
        if (entity.field_70170_p.field_72995_K) return false;

        // Only server players can receive packets and messages here
        EntityPlayerMP player = (entity instanceof EntityPlayerMP) ? (EntityPlayerMP) entity : null;

        // While active: sneak+use dissipates, plain use directs a bolt
        if (ThunderheadManager.isActive(entity.func_110124_au())) {
            // This check only matters while the storm is active; when inactive, sneaking makes no
            // difference and the cast activates as usual.
            if (entity.func_70093_af()) {
                // Shift+use → dissipate the storm
                ThunderheadManager.deactivate(entity.func_110124_au());
                if (player != null) {
                    JutsuPacketHandler.INSTANCE.sendTo(
                        new ThunderheadPacket(false, 0), player);
                }
                // Weather belongs to the whole world, so it is reset only when no other caster's
                // storm is still active.
                if (!ThunderheadManager.anyStormActive()) {
                    stopWeather(entity.field_70170_p);
                }
                entity.field_70170_p.func_184148_a(null, entity.field_70165_t, entity.field_70163_u, entity.field_70161_v,
                    SoundEvents.field_187524_aN, SoundCategory.PLAYERS, 0.6f, 0.7f);
                return true;
            }
            // Plain use → directed bolt
            return callDirectedBolt(entity, player);
        }

        // Not active — check cooldown then activate
        if (ThunderheadManager.isOnCooldown(entity.func_110124_au())) {
            if (player != null) {
                // Integer division by 20 rounds down, so 39 remaining ticks shows 1s and anything
                // under 20 shows 0s.
                int sec = ThunderheadManager.getCooldownRemaining(entity.func_110124_au()) / 20;
                player.func_146105_b(new TextComponentString(
                    TextFormatting.AQUA + "Thunderhead Formation: " + sec + "s cooldown"), true);
            }
            return false;
        }

        // Start the storm
        int duration = TyphoonReleaseConfig.thunderhead_durationTicks;
        // The cooldown starts at activation, not when the storm ends, so it counts down while the
        // storm runs.
        ThunderheadManager.activate(entity.func_110124_au(), duration);
        ThunderheadManager.startCooldown(entity.func_110124_au(),
            TyphoonReleaseConfig.thunderhead_cooldownTicks);

        if (player != null) {
            JutsuPacketHandler.INSTANCE.sendTo(
                new ThunderheadPacket(true, duration), player);
        }

        // The weather values are set for the whole world, not just near the caster.
        startWeather(entity.field_70170_p, duration);

        // Gather-up sound
        entity.field_70170_p.func_184148_a(null, entity.field_70165_t, entity.field_70163_u, entity.field_70161_v,
            SoundEvents.field_187754_de, SoundCategory.WEATHER, 1.0f, 0.75f);
        entity.field_70170_p.func_184148_a(null, entity.field_70165_t, entity.field_70163_u, entity.field_70161_v,
            SoundEvents.field_187524_aN, SoundCategory.PLAYERS, 0.9f, 0.5f);

        if (player != null) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.AQUA + "⚡ Use again to direct a bolt • Sneak+use to dissipate"), true);
        }
        return true;
    }

    // -----------------------------------------------------------------------
    // Directed lightning bolt (range-limited raytrace)
    // -----------------------------------------------------------------------

    private boolean callDirectedBolt(EntityLivingBase entity, EntityPlayerMP player) {
        World world = entity.field_70170_p;

        long now = world.func_82737_E();
        // A stored tick not yet reached blocks the bolt before any chakra is taken.
        long readyAt = entity.getEntityData().func_74763_f(STRIKE_CD_KEY);
        if (now < readyAt) {
            if (player != null) {
                player.func_146105_b(new TextComponentString(
                    TextFormatting.AQUA + "The thunderhead is still gathering charge..."), true);
            }
            return false;
        }

        // Consume chakra
        if (player != null) {
            // Only EntityPlayerMP casters pay chakra; other living entities skip this check
            // entirely. A failed payment leaves the strike stamp unchanged.
            Chakra.Pathway pathway = Chakra.pathway(player);
            if (!pathway.consume((double) TyphoonReleaseConfig.thunderhead_strikeChakraCost)) {
                player.func_146105_b(new TextComponentString(
                    TextFormatting.RED + "Not enough chakra to direct the storm!"), true);
                return false;
            }
        }

        double range = TyphoonReleaseConfig.thunderhead_strikeRange;
        // The trace reaches at most range blocks. With no result or no hit vector, the bolt falls
        // back to the point range blocks along func_70040_Z from func_174824_e(1.0f).
        RayTraceResult trace = ProcedureUtils.objectEntityLookingAt(
            entity, range, 1.0);
        Vec3d hit = (trace != null && trace.field_72307_f != null)
            ? trace.field_72307_f
            : entity.func_174824_e(1.0f).func_178787_e(entity.func_70040_Z().func_186678_a(range));

        world.func_72942_c(
            new EntityLightningBolt(world, hit.field_72450_a, hit.field_72448_b, hit.field_72449_c, true));

        float damage = TyphoonReleaseConfig.thunderhead_strikeDamage;
        // The box is 6 blocks wide on X and Z, and reaches 2 below to 3 above the hit point. Each
        // living entity in it takes thunderhead_strikeDamage, except one whose func_110124_au
        // equals the caster's.
        for (EntityLivingBase target : world.func_72872_a(
                EntityLivingBase.class,
                new AxisAlignedBB(hit.field_72450_a - 3, hit.field_72448_b - 2, hit.field_72449_c - 3,
                                  hit.field_72450_a + 3, hit.field_72448_b + 3, hit.field_72449_c + 3))) {
            if (target.func_110124_au().equals(entity.func_110124_au())) continue;
            target.func_70097_a(STORM_BOLT, damage);
        }

        // The stamp is written only after a bolt has fired, so failed stamp or chakra checks do
        // not push the next strike back.
        entity.getEntityData().func_74772_a(STRIKE_CD_KEY,
            now + TyphoonReleaseConfig.thunderhead_strikeCooldownTicks);

        return false;
    }

    // -----------------------------------------------------------------------
    // Weather helpers
    // -----------------------------------------------------------------------

    private static void startWeather(World world, int durationTicks) {
        // Does nothing unless the world is a WorldServer, and so does stopWeather.
        if (!(world instanceof WorldServer)) return;
        WorldInfo info = world.func_72912_H();
        info.func_76084_b(true);
        // Both counts get the storm duration plus 200 ticks, e.g. a 1200-tick storm sets 1400.
        info.func_76080_g(durationTicks + 200);
        info.func_76069_a(true);
        info.func_76090_f(durationTicks + 200);
    }

    public static void stopWeather(World world) {
        if (!(world instanceof WorldServer)) return;
        WorldInfo info = world.func_72912_H();
        // Reverses startWeather: both flags are set false and both counts to 0.
        info.func_76084_b(false);
        info.func_76080_g(0);
        info.func_76069_a(false);
        info.func_76090_f(0);
    }
}
