// Stand-in for NarutoMod's EntityShieldBase, written from this project's calls: a shield entity its
// summoner rides.
package net.narutomod.entity;

import java.util.Collections;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumHandSide;
import net.minecraft.world.World;

/**
 * Keeps the summoner in a plain field that the constructor or setSummoner sets. Every equipment
 * slot reads empty, and writes to slots are ignored.
 */
public abstract class EntityShieldBase extends EntityLivingBase {
    private EntityLivingBase summoner;

    public EntityShieldBase(World world) {
        super(world);
    }

    public EntityShieldBase(EntityLivingBase summoner) {
        this(summoner.field_70170_p);
        this.setSummoner(summoner);
        this.func_70012_b(summoner.field_70165_t, summoner.field_70163_u, summoner.field_70161_v, summoner.field_70177_z, 0.0f);
    }

    public void setSummoner(EntityLivingBase entity) {
        this.summoner = entity;
    }

    public EntityLivingBase getSummoner() {
        return this.summoner;
    }

    @Override
    public Iterable<ItemStack> func_184193_aE() {
        return Collections.emptyList();
    }

    @Override
    public ItemStack func_184582_a(EntityEquipmentSlot slot) {
        return ItemStack.field_190927_a;
    }

    @Override
    public void func_184201_a(EntityEquipmentSlot slot, ItemStack stack) {
    }

    @Override
    public EnumHandSide func_184591_cq() {
        return EnumHandSide.RIGHT;
    }
}
