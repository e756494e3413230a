/*
 * Fires an ink ball from a player when a charged jutsu is released. The charge level sets both the
 * chakra cost and the launch speed. Each tuning value comes from InkReleaseConfig and falls back
 * to a built-in default when the configured value is zero or negative. Chakra is taken before the
 * entity exists, so a failed payment ends the cast with nothing spawned.
 */
package com.velralio.shinobiaddon.jutsu.ink;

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
import net.narutomod.item.ItemJutsu;

/**
 * Ink Release: Ink Ball — fires a projectile launched in the look direction.
 * Chakra cost and speed grow with the charge level (0–3).
 */
public class InkBallJutsu implements ItemJutsu.IJutsuCallback {

    private static final double CHAKRA_BASE_DEFAULT      = 300.0;
    private static final double CHAKRA_PER_CHARGE_DEFAULT = 150.0;
    private static final float  BASE_SPEED_DEFAULT        = 2.5f;
    private static final float  SPEED_PER_CHARGE_DEFAULT  = 0.15f;

    @Override
    public boolean createJutsu(ItemStack itemstack, EntityLivingBase entity, float power) {
        // Non-players and client-side calls return false without spending chakra.
        if (!(entity instanceof EntityPlayer) || entity.field_70170_p.field_72995_K) return false;
        EntityPlayer player = (EntityPlayer) entity;
        World world = player.field_70170_p;

        // The power is truncated and then capped at 3: 2.9 gives 2, and the default maximum power
        // of 3.5 gives 3.
        int charge = Math.min(3, (int) power);

        // Config values are used when positive, otherwise the defaults apply
        double base    = InkReleaseConfig.inkBall_chakraCost > 0
                ? InkReleaseConfig.inkBall_chakraCost : CHAKRA_BASE_DEFAULT;
        double perChrg = InkReleaseConfig.inkBall_chakraCostPerCharge > 0
                ? InkReleaseConfig.inkBall_chakraCostPerCharge : CHAKRA_PER_CHARGE_DEFAULT;
        // At the defaults, charge 3 costs 300 + 3 * 150 = 750.
        double chakraCost = base + charge * perChrg;

        Chakra.Pathway cp = Chakra.pathway(player);
        // On failure the warning is shown and false is returned before any entity or sound is
        // created.
        if (!cp.consume(chakraCost)) {
            cp.warningDisplay();
            return false;
        }

        EntityInkBall ball = new EntityInkBall(world, player, charge);
        Vec3d look = player.func_70040_Z();

        float baseSpeed   = InkReleaseConfig.inkBall_baseSpeed   > 0
                ? InkReleaseConfig.inkBall_baseSpeed   : BASE_SPEED_DEFAULT;
        float perCharge   = InkReleaseConfig.inkBall_speedPerCharge > 0
                ? InkReleaseConfig.inkBall_speedPerCharge : SPEED_PER_CHARGE_DEFAULT;
        // At the defaults, charge 3 gives 2.5 + 3 * 0.15 = 2.95, which scales the unit look vector
        // into the ball's velocity.
        float speed = baseSpeed + charge * perCharge;
        ball.field_70159_w = look.field_72450_a * speed;
        ball.field_70181_x = look.field_72448_b * speed;
        ball.field_70179_y = look.field_72449_c * speed;

        // The velocity is set before the ball is added to the world, so it starts moving from its
        // first tick.
        world.func_72838_d(ball);

        // Sound is looked up by name; skipped if it is not registered
        SoundEvent snd = SoundEvent.field_187505_a.func_82594_a(
                new ResourceLocation("narutomod:rasengan"));
        if (snd != null)
            world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                    snd, SoundCategory.PLAYERS, 0.6f, 0.45f);

        return true;
    }

    @Override public void onUsingTick(ItemStack stack, EntityLivingBase entity, float power) {}

    /**
     * The three power getters use the same fallback rule as the cost values: a config value of
     * zero or less selects the default.
     */
    public float getBasePower() {
        return InkReleaseConfig.inkBall_basePower > 0 ? InkReleaseConfig.inkBall_basePower : 0.1f;
    }

    public float getPowerupDelay() {
        return InkReleaseConfig.inkBall_powerupDelay > 0 ? InkReleaseConfig.inkBall_powerupDelay : 25f;
    }

    public float getMaxPower() {
        return InkReleaseConfig.inkBall_maxPower > 0 ? InkReleaseConfig.inkBall_maxPower : 3.5f;
    }
}
