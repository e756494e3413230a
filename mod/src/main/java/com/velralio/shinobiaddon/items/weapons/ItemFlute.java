/*
 * Defines a two-jutsu item, a melody and a summon, registered under the dynamicdojutsu domain and
 * listed in the addon's creative tab. ItemJutsu.Base does the casting. This class sets the default
 * cooldowns and, when a player on the server releases the item, puts the whole item on a 600-tick
 * cooldown.
 */
package com.velralio.shinobiaddon.items.weapons;

import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.jutsu.flute.DokiSummonJutsu;
import com.velralio.shinobiaddon.jutsu.flute.SimpleMelodyJutsu;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;
import net.narutomod.item.ItemJutsu;

public class ItemFlute extends ItemJutsu.Base {

    public ItemFlute() {
        super(ItemJutsu.JutsuEnum.Type.FUTON, SIMPLE_MELODY, DOKI_SUMMON);
        this.func_77655_b("flute");
        this.setRegistryName("dynamicdojutsu", "flute");
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
        this.defaultCooldownMap[SIMPLE_MELODY.index] = 20 * 0;
        // Only the summon has a default cooldown, 20 * 30 = 600 ticks or 30 seconds; the melody's
        // slot is set to 0.
        this.defaultCooldownMap[DOKI_SUMMON.index] = 20 * 30;
    }

    public static final ItemJutsu.JutsuEnum SIMPLE_MELODY = new ItemJutsu.JutsuEnum(0, "simple_melody", 'D', 0, new SimpleMelodyJutsu());
    public static final ItemJutsu.JutsuEnum DOKI_SUMMON = new ItemJutsu.JutsuEnum(1, "doki_summon", 'B', 30, new DokiSummonJutsu());

    @Override
    public boolean func_77616_k(ItemStack stack) {
        return false;
    }

    @Override
    public float getPower(ItemStack itemstack, EntityLivingBase entity, int timeLeft) {
        return super.getPower(itemstack, entity, timeLeft);
    }

    @Override
    public void func_77615_a(ItemStack stack, World world, EntityLivingBase entity, int timeLeft) {
        super.func_77615_a(stack, world, entity, timeLeft);
        // The same 600 ticks again, but set on the item itself after the base release handling, so
        // it blocks both jutsu, not only the one just cast.
        if (!world.field_72995_K && entity instanceof EntityPlayer) {
            ((EntityPlayer) entity).func_184811_cZ().func_185145_a(this, 10 * 60);
        }
    }
}
