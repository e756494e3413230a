/*
 * Defines a jutsu item that holds five coil jutsu, is registered under the dynamicdojutsu domain,
 * is listed in the addon's creative tab and is drawn on the wearer's torso. ItemJutsu.Base handles
 * selecting and casting the jutsu. This class fixes the jutsu list and zeroes each default
 * cooldown. When a player on the server stops using it, it also puts the whole item on a 600-tick
 * cooldown.
 */
package com.velralio.shinobiaddon.items.weapons;

import com.velralio.shinobiaddon.creativetab.ShinobiAddonTab;
import com.velralio.shinobiaddon.jutsu.bashosen.CoilOfEarthJutsu;
import com.velralio.shinobiaddon.jutsu.bashosen.CoilOfFireJutsu;
import com.velralio.shinobiaddon.jutsu.bashosen.CoilOfLightningJutsu;
import com.velralio.shinobiaddon.jutsu.bashosen.CoilOfWaterJutsu;
import com.velralio.shinobiaddon.jutsu.bashosen.CoilOfWindJutsu;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;
import net.narutomod.item.ItemJutsu;
import net.narutomod.item.ItemOnBody;

public class ItemBashosen extends ItemJutsu.Base implements ItemOnBody.Interface {

    public ItemBashosen() {
        // Each entry's index (0 to 4) is also its slot in defaultCooldownMap below, so a new jutsu
        // needs a new index, an argument here and its own cooldown line.
        super(ItemJutsu.JutsuEnum.Type.FUTON, COIL_OF_FIRE, COIL_OF_WATER, COIL_OF_WIND, COIL_OF_EARTH, COIL_OF_LIGHTNING);
        this.func_77655_b("bashosen");
        this.setRegistryName("dynamicdojutsu", "bashosen");
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
        // Cooldowns are written as 20 ticks times seconds, and here the seconds are 0 for all five
        // coils.
        this.defaultCooldownMap[COIL_OF_FIRE.index] = 20 * 0;
        this.defaultCooldownMap[COIL_OF_WATER.index] = 20 * 0;
        this.defaultCooldownMap[COIL_OF_WIND.index] = 20 * 0;
        this.defaultCooldownMap[COIL_OF_EARTH.index] = 20 * 0;
        this.defaultCooldownMap[COIL_OF_LIGHTNING.index] = 20 * 0;
    }

    /**
     * Static fields are set when the class loads, before any constructor runs, so the constructor
     * above can read them even though it is written first.
     */
    public static final ItemJutsu.JutsuEnum COIL_OF_FIRE = new ItemJutsu.JutsuEnum(0, "coil_of_fire", 'A', 50, new CoilOfFireJutsu());
    public static final ItemJutsu.JutsuEnum COIL_OF_WATER = new ItemJutsu.JutsuEnum(1, "coil_of_water", 'B', 50, new CoilOfWaterJutsu());
    public static final ItemJutsu.JutsuEnum COIL_OF_WIND = new ItemJutsu.JutsuEnum(2, "coil_of_wind", 'C', 50, new CoilOfWindJutsu());
    public static final ItemJutsu.JutsuEnum COIL_OF_EARTH = new ItemJutsu.JutsuEnum(3, "coil_of_earth", 'B', 50, new CoilOfEarthJutsu());
    public static final ItemJutsu.JutsuEnum COIL_OF_LIGHTNING = new ItemJutsu.JutsuEnum(4, "coil_of_lightning", 'A', 50, new CoilOfLightningJutsu());


    @Override
    public boolean func_77616_k(ItemStack stack) {
        return false;
    }

    @Override
    public float getPower(ItemStack itemstack, EntityLivingBase entity, int timeleft) {
        return super.getPower(itemstack, entity, timeleft);
    }

    @Override
    public void func_77615_a(ItemStack stack, World world, EntityLivingBase entity, int timeLeft) {
        super.func_77615_a(stack, world, entity, timeLeft);
        // This runs after the base release handling, only on the server and only for players: 10 *
        // 60 = 600 ticks, or 30 seconds at 20 ticks per second, on the item as a whole.
        if (!world.field_72995_K && entity instanceof EntityPlayer) {
            ((EntityPlayer) entity).func_184811_cZ().func_185145_a(this, 10 * 60);
        }
    }

    @Override
    public ItemOnBody.BodyPart showOnBody() {
        return ItemOnBody.BodyPart.TORSO;

    }
}
