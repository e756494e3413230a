/*
 * Ink projectile: after the base throwable update each tick, it removes itself once its age
 * reaches MAX_LIFESPAN, and on the client it emits a dark smoke trail on even ticks. On impact the
 * server spawns an EntityInkPuddle at the hit point and passes on the owner UUID given through
 * setOwner. It then sends a small smoke burst and removes the projectile. setOwner must be called
 * before impact for the puddle to receive an owner.
 */
package com.velralio.shinobiaddon.entity.ink;

import java.util.UUID;

import net.minecraft.entity.projectile.EntityThrowable;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.Particles;

/** Small ink projectile that leaves an ink puddle where it lands. */
public class EntityInkSplatter extends EntityThrowable {
    /**
     * Colour value handed to Particles.spawnParticle for the trail puffs.
     */
    private static final int INK_COLOR = 0xFF060608;
    /** Maximum lifespan in ticks before despawn. */
    private static final int MAX_LIFESPAN = 80;

    /**
     * Stays null unless setOwner is called, and its only use is tagging the puddle made on impact,
     * so an unowned splatter leaves an unowned puddle.
     */
    private UUID ownerUUID = null;
    public void setOwner(UUID uuid) { this.ownerUUID = uuid; }

    public EntityInkSplatter(World world) {
        super(world);
        this.func_70105_a(0.15F, 0.15F);
    }

    /**
     * Places the projectile at x, y, z and assigns mx, my, mz as its motion directly, so the
     * caller fully decides speed and direction.
     */
    public EntityInkSplatter(World world, double x, double y, double z,
                              double mx, double my, double mz) {
        super(world);
        this.func_70105_a(0.15F, 0.15F);
        this.func_70107_b(x, y, z);
        this.field_70159_w = mx;
        this.field_70181_x = my;
        this.field_70179_y = mz;
    }

    @Override
    protected float func_70185_h() {
        // Returned as this throwable's per-tick gravity, so 0.05 sets how steeply the arc drops.
        return 0.05F;
    }

    @Override
    public void func_70071_h_() {
        // The base update runs first, so this tick's movement and any impact are handled before
        // the age check.
        super.func_70071_h_();
        // Despawn after max lifespan
        if (this.field_70173_aa >= MAX_LIFESPAN) {
            this.func_70106_y();
            return;
        }
        // Client-side ink-cloud trail every other tick
        if (this.field_70170_p.field_72995_K && this.field_70173_aa % 2 == 0) {
            // Only even ticks spawn a puff, giving roughly 40 puffs over an 80-tick life.
            spawnTrailParticle();
        }
    }

    /** Small ink cloud trailing the projectile. */
    @SideOnly(Side.CLIENT)
    private void spawnTrailParticle() {
        // The velocity is a small random drift of up to 0.01 either way sideways and between 0 and
        // -0.01 vertically, so each puff sinks slightly.
        Particles.spawnParticle(this.field_70170_p, Particles.Types.SMOKE,
            this.field_70165_t, this.field_70163_u, this.field_70161_v,
            1, 0, 0, 0,
            (this.field_70146_Z.nextDouble() - 0.5D) * 0.02D,
            this.field_70146_Z.nextDouble() * -0.01D,
            (this.field_70146_Z.nextDouble() - 0.5D) * 0.02D,
            INK_COLOR, 3, 8, 0);
    }

    @Override
    protected void func_70184_a(RayTraceResult result) {
        // Puddle spawning and removal run only on the server, and the client copy ignores impacts.
        if (this.field_70170_p.field_72995_K) return;
        // Uses the exact hit vector when there is one, and otherwise the projectile's own
        // position.
        double hx = (result.field_72307_f != null) ? result.field_72307_f.field_72450_a : this.field_70165_t;
        double hy = (result.field_72307_f != null) ? result.field_72307_f.field_72448_b : this.field_70163_u;
        double hz = (result.field_72307_f != null) ? result.field_72307_f.field_72449_c : this.field_70161_v;

        EntityInkPuddle puddle = new EntityInkPuddle(this.field_70170_p, hx, hy, hz, true);
        if (this.ownerUUID != null) puddle.setOwner(this.ownerUUID);
        this.field_70170_p.func_72838_d(puddle);

        // Server-side smoke burst on impact
        if (this.field_70170_p instanceof WorldServer) {
            ((WorldServer) this.field_70170_p).func_175739_a(
                EnumParticleTypes.SMOKE_NORMAL,
                hx, hy + 0.05D, hz,
                4,
                (this.field_70146_Z.nextDouble() - 0.5D) * 0.12D,
                this.field_70146_Z.nextDouble() * 0.08D,
                (this.field_70146_Z.nextDouble() - 0.5D) * 0.12D,
                0.01D);
        }
        // Removed right after spawning, so one impact gives a single puddle.
        this.func_70106_y();
    }

    @Override
    public void func_70014_b(NBTTagCompound compound) {}

    @Override
    public void func_70037_a(NBTTagCompound compound) {}
}
