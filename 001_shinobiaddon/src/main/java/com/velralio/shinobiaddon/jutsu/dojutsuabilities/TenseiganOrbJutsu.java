/*
 * Fires an EntityTenseiganOrb projectile as an ItemJutsu callback. The callback overload takes the
 * caster's look vector and hands it to the direction overload, which spawns the orb at a fixed
 * speed with no spread. Both overloads do nothing on the client and return false.
 */
package com.velralio.shinobiaddon.jutsu.dojutsuabilities;

import com.velralio.shinobiaddon.entity.dojutsu.EntityTenseiganOrb;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.item.ItemStack;
import net.minecraft.util.math.Vec3d;
import net.narutomod.item.ItemJutsu;

public class TenseiganOrbJutsu implements ItemJutsu.IJutsuCallback {
	
	/**
	 * Speed and zero spread passed to shoot for every orb.
	 */
	private static final float VELOCITY = 0.95f;
	private static final float INACCURACY = 0.0f;
	
	@Override
	public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
		if (entity.field_70170_p.field_72995_K) {
			return false;
		}
		Vec3d vec3d = entity.func_70040_Z();
		return this.createJutsu(entity, vec3d.field_72450_a, vec3d.field_72448_b, vec3d.field_72449_c, power);
	}
	
	public boolean createJutsu(EntityLivingBase entity, double indirectX, double indirectY, double indirectZ, float power) {
		if (entity.field_70170_p.field_72995_K) {
			return false;
		}
		EntityTenseiganOrb projectileEntity = new EntityTenseiganOrb(entity.field_70170_p, entity);
		projectileEntity.shoot(indirectX, indirectY, indirectZ, VELOCITY, INACCURACY);
		// The jutsu reports success only if the world accepted the spawned orb.
		return entity.field_70170_p.func_72838_d(projectileEntity);
	}
	
	@Override
	public float getBasePower() { return 1.0F; }
	
	@Override
	public float getMaxPower() { return 1.0F; }
	
	@Override
	public float getPowerupDelay() { return 0.0F; }
}
