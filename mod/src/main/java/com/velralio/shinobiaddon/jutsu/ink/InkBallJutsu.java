/*
 * Fires an ink ball from a charged cast on the server. The charge power is cut to a whole level of
 * at most 3, and chakra equal to a base plus a per-level cost is taken. The ball is then spawned
 * moving along the player's look vector, at a speed that also rises with level. Every tunable
 * value comes from InkReleaseConfig, falling back to the constants here or to literals in the
 * getters when the config value is zero or negative.
 */
package com.velralio.shinobiaddon.jutsu.ink;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.config.InkReleaseConfig;
import com.velralio.shinobiaddon.entity.ink.EntityInkBall;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.narutomod.Chakra;

public class InkBallJutsu implements ShinobiJutsuCallback {
    // Fallbacks used when the config value is not positive.
    /** Default; 300 base + 150 per charge level */
    private static final double CHAKRA_BASE_DEFAULT = 300.0D;
    private static final double CHAKRA_PER_CHARGE_DEFAULT = 150.0D;
    private static final float BASE_SPEED_DEFAULT = 2.5F;
    private static final float SPEED_PER_CHARGE_DEFAULT = 0.15F;

    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        if (!(entity instanceof EntityPlayer) || entity.field_70170_p.field_72995_K) return false;
        EntityPlayer player = (EntityPlayer)entity;
        World world = player.field_70170_p;

        // Truncation floors positive power, so the default max of 3.5 gives level 3 and 0.9 gives
        // level 0.
        int chargeLevel = Math.min(3, (int)power);
        double base = InkReleaseConfig.inkBall_chakraCost > 0 ? InkReleaseConfig.inkBall_chakraCost : CHAKRA_BASE_DEFAULT;
        double perCharge = InkReleaseConfig.inkBall_chakraCostPerCharge > 0 ? InkReleaseConfig.inkBall_chakraCostPerCharge : CHAKRA_PER_CHARGE_DEFAULT;
        // With the defaults, level 2 costs 300 + 2 * 150 = 600.
        double chakraCost = base + (chargeLevel * perCharge);
        Chakra.Pathway cp = Chakra.pathway(player);
        // If payment fails, the pathway shows its warning and nothing is spawned.
        if (!cp.consume(chakraCost)) { cp.warningDisplay(); return false; }

        EntityInkBall ball = new EntityInkBall(world, player, chargeLevel);
        Vec3d look = player.func_70040_Z();
        // With the defaults, level 2 gives a speed of 2.5 + 2 * 0.15 = 2.8, which is applied to
        // each look component below.
        float speed = (InkReleaseConfig.inkBall_baseSpeed > 0 ? InkReleaseConfig.inkBall_baseSpeed : BASE_SPEED_DEFAULT) + chargeLevel * (InkReleaseConfig.inkBall_speedPerCharge > 0 ? InkReleaseConfig.inkBall_speedPerCharge : SPEED_PER_CHARGE_DEFAULT);
        ball.field_70159_w = look.field_72450_a * speed;
        ball.field_70181_x = look.field_72448_b * speed;
        ball.field_70179_y = look.field_72449_c * speed;
        world.func_72838_d(ball);

        SoundEvent sound = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:rasengan"));
        // The sound is looked up by registry name and skipped when it is not registered.
        if (sound != null) {
            world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v, sound, SoundCategory.PLAYERS, 0.6f, 0.45f);
        }
        return true;
    }

    @Override
    public void onUsingTick(ItemStack stack, EntityLivingBase entity, float power) {
    }

    public float getBasePower() {
        return InkReleaseConfig.inkBall_basePower > 0 ? InkReleaseConfig.inkBall_basePower : 0.1f;
    }

    @Override
    public float getPowerupDelay() {
        return InkReleaseConfig.inkBall_powerupDelay > 0 ? InkReleaseConfig.inkBall_powerupDelay : 25f;
    }

    @Override
    public float getMaxPower() {
        return InkReleaseConfig.inkBall_maxPower > 0 ? InkReleaseConfig.inkBall_maxPower : 3.5f;
    }
}
