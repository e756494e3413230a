/*
 * Casts the storm ultimate on the server. Once the power threshold is met, it plays particle
 * bursts and two sounds at the caster, then spawns the storm entity with the cast power and sends
 * a player caster an action-bar message. Nothing is kept in the item's tag, so each successful
 * cast adds an independent storm.
 */
package com.velralio.shinobiaddon.jutsu.blacklightning;

import com.velralio.shinobiaddon.entity.blacklightning.EntityThousandStrikeDescent;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.WorldServer;
import net.narutomod.Particles;
import net.narutomod.item.ItemJutsu;

/**
 * Thousand Strike Descent — Black Lightning ultimate.
 * Needs at least 1.0 power; spawns the storm entity at the caster.
 */
public class ThousandStrikeDescentJutsu implements ItemJutsu.IJutsuCallback {

    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        // Client calls return false, so particles, sounds and the storm entity are only created on
        // the server side.
        if (entity.field_70170_p.field_72995_K) return false;

        EntityPlayer player = entity instanceof EntityPlayer ? (EntityPlayer) entity : null;

        // The threshold is checked before any effects, so an undercharged cast plays no particles
        // or sounds.
        if (power < 1.0F) {
            return false;
        }

        // Lightning and smoke particles at the caster
        if (entity.field_70170_p instanceof WorldServer) {
            WorldServer ws = (WorldServer) entity.field_70170_p;
            // 80 magic-crit particles appear around chest height with a tall vertical spread of
            // 2.0, while 30 large smoke particles spread wide (1.5) near the feet.
            ws.func_175739_a(EnumParticleTypes.CRIT_MAGIC,
                entity.field_70165_t, entity.field_70163_u + 1.5, entity.field_70161_v, 80, 0.3, 2.0, 0.3, 0.15);
            ws.func_175739_a(EnumParticleTypes.SMOKE_LARGE,
                entity.field_70165_t, entity.field_70163_u + 0.2, entity.field_70161_v, 30, 1.5, 0.1, 1.5, 0.03);
        }

        // Smoke particle burst around the caster
        for (int i = 0; i < 100; i++) {
            // A uniform angle and a radius from 0.5 to 2.0 put each puff on a ring around the
            // caster; a random draw of 0.5 gives a radius of 0.5 + 0.75 = 1.25.
            double a = entity.func_70681_au().nextDouble() * Math.PI * 2;
            double r = 0.5 + entity.func_70681_au().nextDouble() * 1.5;
            // Each puff also gets a random height from 0 to 3 blocks above the caster's feet.
            Particles.spawnParticle(entity.field_70170_p, Particles.Types.SMOKE,
                entity.field_70165_t + Math.cos(a) * r,
                entity.field_70163_u + entity.func_70681_au().nextDouble() * 3.0,
                entity.field_70161_v + Math.sin(a) * r,
                1, 0.2, 0.0, 0.2, 0.0,
                0.3 + entity.func_70681_au().nextDouble() * 0.2, 0,
                537985075, 20 + entity.func_70681_au().nextInt(15), 8);
        }

        // Thunder sounds
        net.minecraft.util.SoundEvent thunder = net.minecraft.util.SoundEvent.field_187505_a.func_82594_a(
            new net.minecraft.util.ResourceLocation("entity.lightning.thunder"));
        // Each sound is skipped if its name is not registered, so a missing sound does not block
        // the storm.
        if (thunder != null) {
            entity.field_70170_p.func_184148_a(null, entity.field_70165_t, entity.field_70163_u, entity.field_70161_v,
                thunder, SoundCategory.WEATHER, 3.0F, 0.5F);
        }
        net.minecraft.util.SoundEvent lightning = net.minecraft.util.SoundEvent.field_187505_a.func_82594_a(
            new net.minecraft.util.ResourceLocation("narutomod:lightning"));
        if (lightning != null) {
            entity.field_70170_p.func_184148_a(null, entity.field_70165_t, entity.field_70163_u, entity.field_70161_v,
                lightning, SoundCategory.PLAYERS, 2.0F, 0.5F);
        }

        // Spawn the strike entity
        EntityThousandStrikeDescent storm =
                new EntityThousandStrikeDescent(entity.field_70170_p, entity, power);
        // The storm receives the cast power unchanged, and here that power is at least 1.0.
        entity.field_70170_p.func_72838_d(storm);

        if (player != null) {
            player.func_146105_b(
                new TextComponentString(net.minecraft.util.text.TextFormatting.DARK_PURPLE
                    + "" + net.minecraft.util.text.TextFormatting.BOLD + "Black Lightning: Thousand Strike Descent!"), true);
        }

        return true;
    }

    /**
     * The base power of 1.0 equals the threshold in createJutsu, so a cast at exactly base power
     * passes the check.
     */
    public float getBasePower()   { return 1.0F; }
    public float getPowerupDelay() { return 60.0F; }
    public float getMaxPower()    { return 20.0F; }
}
