/*
 * Casts a charged acid projectile for a player on the server. The charge picks a chakra cost, the
 * chakra pathway must pay it, and then an EntityAcidBall built with the same charge level is
 * launched along the player's look direction and a sound plays. onUsingTick does nothing, and the
 * power getters pass config values through.
 */
package com.velralio.shinobiaddon.jutsu.acid;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.config.AcidReleaseConfig;
import com.velralio.shinobiaddon.entity.acid.EntityAcidBall;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.narutomod.Chakra;

public class AcidBallJutsu implements ShinobiJutsuCallback {
    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        // Only a player, on the side where field_72995_K is false, can cast; every other caller
        // gets false and nothing is spent.
        if (!(entity instanceof EntityPlayer) || entity.field_70170_p.field_72995_K) return false;
        EntityPlayer player = (EntityPlayer) entity;
        World world = player.field_70170_p;

        // The cast truncates, so power 2.9 gives level 2, and any power of 3 or more gives 3; this
        // one level drives the cost, the speed and the ball itself.
        int chargeLevel = Math.min(3, (int) power); // clamp to 3
        double chakraCost = AcidReleaseConfig.acidBall_chakraBase
                + chargeLevel * AcidReleaseConfig.acidBall_chakraPerCharge;

        Chakra.Pathway cp = Chakra.pathway(player);
        // Chakra is taken before anything is created, so a failed consume shows the warning and
        // returns false with no ball in the world.
        if (!cp.consume(chakraCost)) {
            cp.warningDisplay();
            return false;
        }

        EntityAcidBall ball = new EntityAcidBall(world, player, chargeLevel);
        Vec3d look = player.func_70040_Z();
        // Speed grows linearly with level: at level 2 it is acidBall_baseSpeed + 2 ×
        // acidBall_speedPerCharge, and each look component is multiplied by it to set the ball's
        // motion.
        float speed = AcidReleaseConfig.acidBall_baseSpeed
                + chargeLevel * AcidReleaseConfig.acidBall_speedPerCharge;
        ball.field_70159_w = look.field_72450_a * speed;
        ball.field_70181_x = look.field_72448_b * speed;
        ball.field_70179_y = look.field_72449_c * speed;
        world.func_72838_d(ball);

        SoundEvent sound = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:rasengan"));
        // The sound is looked up in the registry by name; if the lookup yields null, the cast
        // still succeeds with no sound.
        if (sound != null) world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v,
                sound, SoundCategory.PLAYERS, 0.6f, 0.55f);
        return true;
    }

    @Override
    public void onUsingTick(ItemStack stack, EntityLivingBase entity, float power) {}
    public float getBasePower()    { return AcidReleaseConfig.acidBall_basePower; }
    @Override public float getPowerupDelay() { return AcidReleaseConfig.acidBall_powerupDelay; }
    @Override public float getMaxPower()     { return AcidReleaseConfig.acidBall_maxPower; }
}
