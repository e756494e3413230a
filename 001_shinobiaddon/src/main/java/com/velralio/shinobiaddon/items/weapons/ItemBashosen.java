/*
 * Builds a torso-worn jutsu item that carries five coil techniques. Each technique is an
 * ItemJutsu.JutsuEnum wrapped around its own jutsu object, and all five are handed to
 * ItemJutsu.Base as one list. The constructor sets every technique's default cooldown entry to 0.
 * Releasing the item instead puts a single value of 600 on the whole item through func_185145_a,
 * on the side where field_72995_K is false.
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
    /**
     * The first argument is the index that the constructor uses to address defaultCooldownMap; the
     * five constants use 0 to 4 in the same order as the array passed to super.
     */
    public static final ItemJutsu.JutsuEnum COIL_OF_FIRE = new ItemJutsu.JutsuEnum(0, "coil_of_fire", 'A', (double)50.0F, new CoilOfFireJutsu());
    public static final ItemJutsu.JutsuEnum COIL_OF_WATER = new ItemJutsu.JutsuEnum(1, "coil_of_water", 'B', (double)50.0F, new CoilOfWaterJutsu());
    public static final ItemJutsu.JutsuEnum COIL_OF_WIND = new ItemJutsu.JutsuEnum(2, "coil_of_wind", 'C', (double)50.0F, new CoilOfWindJutsu());
    public static final ItemJutsu.JutsuEnum COIL_OF_EARTH = new ItemJutsu.JutsuEnum(3, "coil_of_earth", 'B', (double)50.0F, new CoilOfEarthJutsu());
    public static final ItemJutsu.JutsuEnum COIL_OF_LIGHTNING = new ItemJutsu.JutsuEnum(4, "coil_of_lightning", 'A', (double)50.0F, new CoilOfLightningJutsu());

    public ItemBashosen() {
        super(ItemJutsu.JutsuEnum.Type.FUTON, new ItemJutsu.JutsuEnum[]{COIL_OF_FIRE, COIL_OF_WATER, COIL_OF_WIND, COIL_OF_EARTH, COIL_OF_LIGHTNING});
        this.func_77655_b("bashosen");
        this.setRegistryName("shinobiaddon", "bashosen");
        this.func_77637_a(ShinobiAddonTab.SHINOBI_ADDON_TAB);
        // Each entry is addressed by its constant's own index, so reordering the array in the
        // super call does not change which entry is cleared here.
        this.defaultCooldownMap[COIL_OF_FIRE.index] = 0;
        this.defaultCooldownMap[COIL_OF_WATER.index] = 0;
        this.defaultCooldownMap[COIL_OF_WIND.index] = 0;
        this.defaultCooldownMap[COIL_OF_EARTH.index] = 0;
        this.defaultCooldownMap[COIL_OF_LIGHTNING.index] = 0;
    }

    public boolean func_77616_k(ItemStack itemstack) {
        return false;
    }

    @Override
    public void func_77615_a(ItemStack stack, World world, EntityLivingBase entity, int timeLeft) {
        // Super runs first, so the base release handling happens before the item-wide 600 is
        // applied. Only a player on the side where field_72995_K is false receives it; other
        // living entities are skipped.
        super.func_77615_a(stack, world, entity, timeLeft);
        if (!world.field_72995_K && entity instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer)entity;
            player.func_184811_cZ().func_185145_a(this, 600);
        }
    }

    @Override
    public float getPower(ItemStack stack, EntityLivingBase entity, int timeleft) {
        float power = super.getPower(stack, entity, timeleft);
        return power;
    }

    /**
     * Required by ItemOnBody.Interface; answers TORSO for every stack.
     */
    public ItemOnBody.BodyPart showOnBody() {
        return ItemOnBody.BodyPart.TORSO;
    }
}
