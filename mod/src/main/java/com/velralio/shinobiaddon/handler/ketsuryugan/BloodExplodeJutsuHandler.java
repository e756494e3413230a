/*
 * Marks a living target that the caster looks at with the caster's UUID and attaches a blood
 * explode entity to it; that mark in the target's entity data links the jutsu call to the three
 * event handlers. When a marked entity joins a server world, onSpawn schedules a new explode
 * entity 60 ticks later, and onTick spawns it once world time reaches that point. onTick also
 * regularly sends glow updates about the target to the caster alone. onDamage turns a hit of 4 or
 * more on a marked entity into activation of its attached explode entity, but only while that
 * entity is not yet activated.
 */
package com.velralio.shinobiaddon.handler.ketsuryugan;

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

public class BloodExplodeJutsuHandler implements ItemJutsu.IJutsuCallback {

    private static final String INFUSED_KEY = "ExplodingHumanChakraInfusedByShinobi";
    private static final String CREATE_TIME_KEY = "ShinobiBloodExplodeCreateTime";

    @Override
    public boolean createJutsu(ItemStack stack, EntityLivingBase entity, float power) {
        RayTraceResult res = ProcedureUtils.objectEntityLookingAt(entity, 4.0d, 3.0d);
        // Valid targets are living, not yet marked, not themselves jutsu entities and shorter than
        // 2.3, so large bodies and entities that are already marked are skipped.
        if (res != null && res.field_72308_g instanceof EntityLivingBase
                && !this.isMarked((EntityLivingBase) res.field_72308_g)
                && !(res.field_72308_g instanceof ItemJutsu.IJutsu)
                && !(res.field_72308_g.field_70131_O >= 2.3f)) {
            EntityLivingBase target = (EntityLivingBase) res.field_72308_g;
            entity.field_70170_p.func_72838_d(new EntityShinobiBloodExplode(target));
            // Storing the caster's UUID is what isMarked tests, and it lets onTick later pick the
            // caster out from the tracking players.
            target.getEntityData().func_186854_a(INFUSED_KEY, entity.func_110124_au());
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
            // For example, joining at world time 1000 stores 1060, and onTick spawns the explode
            // entity at tick 1060 or later.
            event.getEntity().getEntityData().func_74772_a(CREATE_TIME_KEY,
                    event.getWorld().func_82737_E() + 60L);
        }
    }

    @SubscribeEvent
    public void onTick(LivingEvent.LivingUpdateEvent event) {
        EntityLivingBase entity = event.getEntityLiving();
        if (entity.field_70170_p instanceof WorldServer && this.isMarked(entity)) {
            if (entity.getEntityData().func_150297_b(CREATE_TIME_KEY, Constants.NBT.TAG_LONG)) {
                long createTime = entity.getEntityData().func_74763_f(CREATE_TIME_KEY);
                long currentTime = entity.field_70170_p.func_82737_E();
                // When the scheduled time has come, the key is removed before spawning, so each
                // scheduled time yields only one explode entity.
                if (currentTime >= createTime) {
                    entity.getEntityData().func_82580_o(CREATE_TIME_KEY);
                    entity.field_70170_p.func_72838_d(new EntityShinobiBloodExplode(entity));
                } else if (currentTime < createTime - 62L) {
                    entity.getEntityData().func_82580_o(CREATE_TIME_KEY);
                }
            }
            // Runs once every 30 ticks of the entity's age (ages 2, 32, 62, ...) and sends the
            // glow update with a value of 35 only to the player whose UUID matches the stored
            // caster.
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
    }

    @SubscribeEvent
    public void onDamage(LivingDamageEvent event) {
        EntityLivingBase target = event.getEntityLiving();
        // Hits under 4 pass through unchanged, so 3.9 damage does nothing here while 4.0 can
        // trigger activation.
        if (this.isMarked(target) && !(event.getAmount() < 4.0f)) {
            EntityShinobiBloodExplode attached = null;
            // Takes the first explode entity within 10 blocks that is not dead and targets this
            // entity.
            for (EntityShinobiBloodExplode candidate : target.field_70170_p.func_72872_a(EntityShinobiBloodExplode.class,
                    target.func_174813_aQ().func_186662_g(10.0))) {
                if (!candidate.field_70128_L && candidate.getTarget() == target) {
                    attached = candidate;
                    break;
                }
            }
            // Only the first qualifying hit is cancelled; after activation, later hits deal their
            // damage normally.
            if (attached != null && !attached.isActivated()) {
                event.setCanceled(true);
                attached.activate();
            }
        }
    }
}
