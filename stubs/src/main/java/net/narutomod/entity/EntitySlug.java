// Stand-in for NarutoMod's EntitySlug, written from this project's calls: the slug summoning jutsu.
package net.narutomod.entity;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.narutomod.item.ItemJutsu;

public class EntitySlug {

    public static class Jutsu implements ItemJutsu.IJutsuCallback {
        // The summoned slug itself is not part of the stand-in.
        @Override
        public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
            return true;
        }
    }
}
