/*
 * Marks a living target for a blood explosion. createJutsu spawns an EntityShinobiBloodExplode
 * bound to the target and stores the caster's UUID in the target's persistent data under
 * INFUSED_KEY. Three event listeners share that mark. onSpawn schedules a fresh explode entity 60
 * ticks after a marked entity joins a server world. onTick spawns the entity when that time comes
 * and periodically sends a glow to the caster alone. onDamage cancels one hit of 4 or more and
 * activates the attached explode entity in its place.
 */
package com.velralio.shinobiaddon.handler.dojutsuabilites;

import com.velralio.shinobiaddon.compat.ShinobiJutsuCallback;
import com.velralio.shinobiaddon.entity.dojutsu.EntityShinobiBloodExplode;

import java.util.UUID;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.item.ItemStack;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.text.TextComponentTranslation;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.util.Constants;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.narutomod.item.ItemJutsu;
import net.narutomod.procedure.ProcedureSync;
import net.narutomod.procedure.ProcedureUtils;

public class BloodExplodeJutsuHandler implements ShinobiJutsuCallback {

	private static final String INFUSED_KEY = "ExplodingHumanChakraInfusedByShinobi";
	private static final String CREATE_TIME_KEY = "ShinobiBloodExplodeCreateTime";

	@Override
	public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
		RayTraceResult res = ProcedureUtils.objectEntityLookingAt(entity, 4.0d, 3.0d);
		// Rejects targets that are already marked, that are jutsu entities themselves, or whose
		// field_70131_O is 2.3 or more.
		if (res != null && res.field_72308_g instanceof EntityLivingBase
				&& !this.isMarked((EntityLivingBase) res.field_72308_g)
				&& !(res.field_72308_g instanceof ItemJutsu.IJutsu) && !(res.field_72308_g.field_70131_O >= 2.3f)) {
			EntityLivingBase target = (EntityLivingBase) res.field_72308_g;

			entity.field_70170_p.func_72838_d(new EntityShinobiBloodExplode(target));

			// The caster's UUID is what onTick compares against tracking players.
			target.getEntityData().func_186854_a(INFUSED_KEY, entity.func_110124_au());

			// The status message goes only to a player caster and only on the server side.
			if (entity instanceof EntityPlayer && !entity.field_70170_p.field_72995_K) {
				((EntityPlayer) entity).func_146105_b(
						new TextComponentTranslation("chattext.bloodexplosion.success", new Object[0]), true);
			}

			return true;
		}
		return false;
	}

	public boolean isMarked(EntityLivingBase entity) {
		return entity.getEntityData().func_186855_b(INFUSED_KEY);
	}

	@SubscribeEvent
	public void onSpawn(EntityJoinWorldEvent event) {
		if (!event.getWorld().field_72995_K && event.getEntity() instanceof EntityLivingBase
				&& this.isMarked((EntityLivingBase) event.getEntity())) {
			// The mark survives in entity data while the spawned explode entity may not, so
			// joining a world stores a time 60 ticks ahead for onTick to create a new one.
			event.getEntity().getEntityData().func_74772_a(CREATE_TIME_KEY,
					event.getWorld().func_82737_E() + 60L);
		}
	}

	@SubscribeEvent
	public void onTick(LivingEvent.LivingUpdateEvent event) {
		EntityLivingBase entity = event.getEntityLiving();
		if (!(entity.field_70170_p instanceof WorldServer) || !this.isMarked(entity)) {
			return;
		}

		if (entity.getEntityData().func_150297_b(CREATE_TIME_KEY, Constants.NBT.TAG_LONG)) {
			long createTime = entity.getEntityData().func_74763_f(CREATE_TIME_KEY);
			long currentTime = entity.field_70170_p.func_82737_E();
			// The key is removed before spawning, so each schedule yields exactly one explode
			// entity.
			if (currentTime >= createTime) {
				entity.getEntityData().func_82580_o(CREATE_TIME_KEY);
				entity.field_70170_p.func_72838_d(new EntityShinobiBloodExplode(entity));
			} else if (currentTime < createTime - 62L) {
				entity.getEntityData().func_82580_o(CREATE_TIME_KEY);
			}
		}

		// Fires at ages 2, 32, 62 and so on. Only a tracking player whose UUID matches the stored
		// caster is sent the glow, with the value 35.
		if (entity.field_70173_aa % 30 == 2) {
			WorldServer world = (WorldServer) entity.field_70170_p;
			UUID casterUUID = entity.getEntityData().func_186857_a(INFUSED_KEY);
			for (EntityPlayer player : world.func_73039_n().getTrackingPlayers(entity)) {
				if (casterUUID != null && casterUUID.equals(player.func_110124_au())) {
					ProcedureSync.SetGlowing.send((EntityPlayerMP) player, entity, 35);
				}
			}
		}
	}

	@SubscribeEvent
	public void onDamage(LivingDamageEvent event) {
		EntityLivingBase target = event.getEntityLiving();
		// Hits below 4 damage reach the target unchanged.
		if (!this.isMarked(target) || event.getAmount() < 4.0f) {
			return;
		}

		EntityShinobiBloodExplode attached = null;
		// Takes the first live explode entity within 10 blocks whose target is this very entity,
		// compared by reference.
		for (EntityShinobiBloodExplode candidate : target.field_70170_p.func_72872_a(
				EntityShinobiBloodExplode.class, target.func_174813_aQ().func_186662_g(10.0d))) {
			if (candidate.field_70128_L || candidate.getTarget() != target) {
				continue;
			}
			attached = candidate;
			break;
		}

		// Only a hit that finds an unactivated explode entity is cancelled; after activation,
		// later damage applies normally.
		if (attached != null && !attached.isActivated()) {
			event.setCanceled(true);
			attached.activate();
		}
	}
}
