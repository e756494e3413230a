/*
 * Builds a jutsu item with two techniques: a melody created with a 0.0 argument and a summon
 * created with 30.0, both registered under the shinobiaddon namespace. Only the summon has a
 * default cooldown entry of 600. Any release by a player on the side where field_72995_K is false
 * also puts 600 on the item itself through func_185145_a.
 */
package com.velralio.shinobiaddon.items.weapons;

import com.velralio.shinobiaddon.jutsu.flute.DokiSummonJutsu;
import com.velralio.shinobiaddon.jutsu.flute.SimpleMelodyJutsu;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;
import net.narutomod.item.ItemJutsu;

public class ItemFlute extends ItemJutsu.Base {
    public static final ItemJutsu.JutsuEnum SIMPLE_MELODY = new ItemJutsu.JutsuEnum(0, "simple_melody", 'D', 0.0D, new SimpleMelodyJutsu());
    public static final ItemJutsu.JutsuEnum DOKI_SUMMON = new ItemJutsu.JutsuEnum(1, "doki_summon", 'B', 30.0D, new DokiSummonJutsu());

    public ItemFlute() {
        super(ItemJutsu.JutsuEnum.Type.FUTON, new ItemJutsu.JutsuEnum[]{SIMPLE_MELODY, DOKI_SUMMON});
        this.func_77655_b("flute");
        this.setRegistryName("shinobiaddon", "flute");
        // Entries are addressed by each constant's index, 0 for the melody and 1 for the summon,
        // so the melody starts with no default wait.
        this.defaultCooldownMap[SIMPLE_MELODY.index] = 0;
        this.defaultCooldownMap[DOKI_SUMMON.index] = 600;
    }

    public boolean func_77616_k(ItemStack stack) {
        return false;
    }

    @Override
    public void func_77615_a(ItemStack stack, World world, EntityLivingBase entity, int timeLeft) {
        super.func_77615_a(stack, world, entity, timeLeft);
        if (!world.field_72995_K && entity instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) entity;
            player.func_184811_cZ().func_185145_a(this, 600);
        }
    }

    @Override
    public float getPower(ItemStack stack, EntityLivingBase entity, int timeLeft) {
        float power = super.getPower(stack, entity, timeLeft);
        return power;
    }
}
