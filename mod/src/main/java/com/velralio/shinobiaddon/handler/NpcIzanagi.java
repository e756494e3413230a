package com.velralio.shinobiaddon.handler;

import com.velralio.shinobiaddon.handler.dojutsuabilites.IzanamiGenjutsuHandler;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.SoundEvents;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.SoundCategory;
import net.minecraft.world.WorldServer;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.EventPriority;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

/**
 * Izanagi for non-player entities: while active, a lethal hit is cancelled and the NPC is
 * restored to the health and position snapshotted at activation. The activation is spent
 * when used, or expires once its duration runs out.
 *
 * The revive is done by cancelling the LivingDeathEvent on the server; particles and a
 * sound are the only visuals.
 */
@Mod.EventBusSubscriber
public final class NpcIzanagi {

    private static final String ACTIVE = "npc_izanagi_active";
    private static final String END = "npc_izanagi_end";
    private static final String SNAP_H = "npc_izanagi_snap_h";
    private static final String SNAP_X = "npc_izanagi_snap_x";
    private static final String SNAP_Y = "npc_izanagi_snap_y";
    private static final String SNAP_Z = "npc_izanagi_snap_z";

    private NpcIzanagi() {}

    /**
     * Arms Izanagi for durationTicks (at least 20), snapshotting current health and position
     * as the restore anchor. Returns false if the NPC is null, client-side, dead, or trapped
     * in Izanami.
     */
    public static boolean activate(EntityLivingBase npc, int durationTicks) {
        if (npc == null || npc.field_70170_p.field_72995_K || !npc.func_70089_S()) return false;
        if (IzanamiGenjutsuHandler.isTrappedInIzanami(npc)) return false;
        NBTTagCompound d = npc.getEntityData();
        d.func_74757_a(ACTIVE, true);
        // Example: a request for 5 ticks still lasts 20. Activating again overwrites both the end
        // time and the snapshot.
        d.func_74772_a(END, npc.field_70170_p.func_82737_E() + Math.max(20, durationTicks));
        d.func_74776_a(SNAP_H, npc.func_110143_aJ());
        d.func_74780_a(SNAP_X, npc.field_70165_t);
        d.func_74780_a(SNAP_Y, npc.field_70163_u);
        d.func_74780_a(SNAP_Z, npc.field_70161_v);
        AffectedEntityRegistry.mark(npc);
        if (npc.field_70170_p instanceof WorldServer) {
            ((WorldServer) npc.field_70170_p).func_175739_a(EnumParticleTypes.SPELL_INSTANT,
                    npc.field_70165_t, npc.field_70163_u + 1.0, npc.field_70161_v, 40, 0.6D, 1.0D, 0.6D, 0.05D);
        }
        return true;
    }

    public static boolean isActive(EntityLivingBase npc) {
        // Only the flag is checked here; the end time is enforced by tick alone.
        return npc != null && npc.getEntityData().func_74767_n(ACTIVE);
    }

    public static void deactivate(EntityLivingBase npc) {
        if (npc == null) return;
        NBTTagCompound d = npc.getEntityData();
        d.func_82580_o(ACTIVE);
        d.func_82580_o(END);
        d.func_82580_o(SNAP_H);
        d.func_82580_o(SNAP_X);
        d.func_82580_o(SNAP_Y);
        d.func_82580_o(SNAP_Z);
    }

    /** Per-tick update: expires the activation once its end time is reached. */
    static void tick(EntityLivingBase npc) {
        if (npc == null || npc.field_70170_p.field_72995_K) return;
        if (!isActive(npc)) return;
        // A revive can still happen after the end time has passed if this check has not run yet.
        if (npc.field_70170_p.func_82737_E() >= npc.getEntityData().func_74763_f(END)) {
            deactivate(npc); // expired without being used
        }
    }

    /**
     * Runs before lower-priority listeners; once cancelled, the death does not reach listeners
     * that skip cancelled events.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onDeath(LivingDeathEvent event) {
        EntityLivingBase victim = event.getEntityLiving();
        if (victim.field_70170_p.field_72995_K) return;
        if (victim instanceof EntityPlayer) return; // non-player entities only
        if (!isActive(victim)) return;
        // No cheating death while trapped in Izanami; a void kill is never prevented.
        if (IzanamiGenjutsuHandler.isTrappedInIzanami(victim)) return;
        if (event.getSource() == DamageSource.field_76380_i) return;

        // The snapshot must be read before deactivate below, because deactivate removes these
        // keys.
        NBTTagCompound d = victim.getEntityData();
        float snapH = d.func_74760_g(SNAP_H);
        double sx = d.func_74769_h(SNAP_X);
        double sy = d.func_74769_h(SNAP_Y);
        double sz = d.func_74769_h(SNAP_Z);

        deactivate(victim); // spend the activation
        // Restore: the snapshot health (at least a quarter of max health), the activation
        // position, and a short invulnerability window; fire and potion effects are cleared.
        victim.func_70606_j(Math.max(snapH, victim.func_110138_aP() * 0.25F));
        victim.func_70634_a(sx, sy, sz);
        victim.func_70066_B();
        victim.field_70143_R = 0.0F;
        victim.field_70172_ad = 20;
        victim.func_70674_bp();
        if (victim.field_70170_p instanceof WorldServer) {
            ((WorldServer) victim.field_70170_p).func_175739_a(EnumParticleTypes.SPELL_INSTANT,
                    victim.field_70165_t, victim.field_70163_u + 1.0, victim.field_70161_v, 120, 1.0D, 1.5D, 1.0D, 0.1D);
            ((WorldServer) victim.field_70170_p).func_175739_a(EnumParticleTypes.END_ROD,
                    victim.field_70165_t, victim.field_70163_u + 1.0, victim.field_70161_v, 40, 0.6D, 1.0D, 0.6D, 0.05D);
        }
        victim.field_70170_p.func_184148_a(null, victim.field_70165_t, victim.field_70163_u, victim.field_70161_v,
                SoundEvents.field_187855_gD, SoundCategory.HOSTILE, 0.8F, 1.6F);
        // Cancelling the event is what keeps the NPC alive; the restore steps above would not stop
        // the death without it.
        event.setCanceled(true);
    }
}
