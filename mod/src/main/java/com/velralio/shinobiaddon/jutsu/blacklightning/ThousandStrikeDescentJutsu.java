/*
 * Fires a storm entity, only on the server and only once the charged power reaches 1. Particle
 * bursts, two sounds and a status line to players go with the cast. The power value is passed
 * unchanged to the storm entity, and the getters at the end report the fixed charge settings, up
 * to a maximum of 20.
 */
package com.velralio.shinobiaddon.jutsu.blacklightning;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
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

public class ThousandStrikeDescentJutsu implements ShinobiJutsuCallback {

    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        if (entity.field_70170_p.field_72995_K) return false;

        EntityPlayer player = entity instanceof EntityPlayer ? (EntityPlayer) entity : null;

        // Example: power 0.9 returns false with no effects or entity; power 1.0 goes ahead.
        if (power < 1.0f) return false;

        // Vanilla particles are sent through the server world so that nearby clients see them.
        if (entity.field_70170_p instanceof WorldServer) {
            WorldServer server = (WorldServer) entity.field_70170_p;
            // 80 particles with a narrow horizontal and tall vertical spread form a column around
            // the upper body; the smoke after it uses a wide, flat spread of 30 at the feet.
            server.func_175739_a(EnumParticleTypes.CRIT_MAGIC,
                    entity.field_70165_t, entity.field_70163_u + 1.5, entity.field_70161_v,
                    80, 0.3, 2.0, 0.3, 0.15);
            server.func_175739_a(EnumParticleTypes.SMOKE_LARGE,
                    entity.field_70165_t, entity.field_70163_u + 0.2, entity.field_70161_v,
                    30, 1.5, 0.1, 1.5, 0.03);
        }

        // Dark smoke burst at origin point
        for (int i = 0; i < 100; i++) {
            // Each of the 100 points gets a random angle and a radius in [0.5, 2.0), so the smoke
            // forms a ring that leaves the user's centre clear, at heights up to 3 blocks above
            // the feet.
            double angle = entity.func_70681_au().nextDouble() * Math.PI * 2.0;
            double radius = 0.5 + entity.func_70681_au().nextDouble() * 1.5;
            double x = entity.field_70165_t + Math.cos(angle) * radius;
            double y = entity.field_70163_u + entity.func_70681_au().nextDouble() * 3.0;
            double z = entity.field_70161_v + Math.sin(angle) * radius;
            // Each particle rises at a random speed from 0.3 up to 0.5; the trailing int array is
            // passed to the base mod's smoke particle unchanged.
            Particles.spawnParticle(entity.field_70170_p, Particles.Types.SMOKE,
                    x, y, z, 1,
                    0.2, 0.0, 0.2,
                    0.0,
                    0.3 + entity.func_70681_au().nextDouble() * 0.2,
                    0.0,
                    new int[]{
                        0x20110033,
                        20 + entity.func_70681_au().nextInt(15),
                        8
                    }
            );
        }

        // Both sounds are looked up by name and skipped if not registered, so a missing sound
        // never stops the cast.
        SoundEvent sfx = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("entity.lightning.thunder"));
        if (sfx != null) {
            entity.field_70170_p.func_184148_a(null, entity.field_70165_t, entity.field_70163_u, entity.field_70161_v,
                    sfx, SoundCategory.WEATHER, 3.0f, 0.5f);
        }
        SoundEvent focusSfx = SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod:lightning"));
        if (focusSfx != null) {
            entity.field_70170_p.func_184148_a(null, entity.field_70165_t, entity.field_70163_u, entity.field_70161_v,
                    focusSfx, SoundCategory.PLAYERS, 2.0f, 0.5f);
        }

        // The storm receives the full charged power, and the effects above have already played by
        // the time it spawns.
        EntityThousandStrikeDescent storm = new EntityThousandStrikeDescent(entity.field_70170_p, entity, power);
        entity.field_70170_p.func_72838_d(storm);

        if (player != null) {
            player.func_146105_b(new TextComponentString(
                TextFormatting.DARK_PURPLE + "" + TextFormatting.BOLD + "Black Lightning: Thousand Strike Descent!"), true);
        }

        return true;
    }

    public float getBasePower()              { return 1.0f;  }
    @Override public float getPowerupDelay() { return 60.0f; }
    @Override public float getMaxPower()     { return 20.0f; }
}
