/*
 * Flies a small acid projectile with a gravity value of 0.05. The projectile disappears after 80
 * ticks, or on impact leaves a small puddle. The client draws a smoke trail every other tick. On a
 * hit, the server spawns a small EntityAcidPuddle that inherits the owner UUID, so that puddle
 * spares the owner.
 */
package com.velralio.shinobiaddon.entity.acid;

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

public class EntityAcidSplatter extends EntityThrowable {
   private static final int ACID_COLOR = -11469051;
   private static final int MAX_LIFESPAN = 80;
   private UUID ownerUUID = null;

   public void setOwner(UUID uuid) {
      this.ownerUUID = uuid;
   }

   public EntityAcidSplatter(World world) {
      super(world);
      this.func_70105_a(0.15F, 0.15F);
   }

   /**
    * Velocity is set directly rather than aimed from a thrower, so this constructor records no
    * thrower entity.
    */
   public EntityAcidSplatter(World world, double x, double y, double z, double vx, double vy, double vz) {
      super(world);
      this.func_70105_a(0.15F, 0.15F);
      this.func_70107_b(x, y, z);
      this.field_70159_w = vx;
      this.field_70181_x = vy;
      this.field_70179_y = vz;
   }

   protected float func_70185_h() {
      return 0.05F;
   }

   @Override
   public void func_70071_h_() {
      super.func_70071_h_();
      // Once super has run this tick's movement and hit check, the splatter is removed at 80 ticks
      // of age, even if it never hit anything.
      if (this.field_70173_aa >= MAX_LIFESPAN) {
         this.func_70106_y();
      } else {
         if (this.field_70170_p.field_72995_K && this.field_70173_aa % 2 == 0) {
            this.spawnTrailParticle();
         }

      }
   }

   @SideOnly(Side.CLIENT)
   private void spawnTrailParticle() {
      Particles.spawnParticle(this.field_70170_p, Particles.Types.SMOKE, this.field_70165_t, this.field_70163_u, this.field_70161_v, 1, 0.0D, 0.0D, 0.0D, (this.field_70146_Z.nextDouble() - 0.5D) * 0.02D, this.field_70146_Z.nextDouble() * -0.01D, (this.field_70146_Z.nextDouble() - 0.5D) * 0.02D, new int[]{ACID_COLOR, 3, 8, 0});
   }

   // On impact leave a small acid puddle at the hit point
   protected void func_70184_a(RayTraceResult result) {
      if (!this.field_70170_p.field_72995_K) {
         // Uses the exact hit position when the trace carries one, and falls back to the
         // splatter's own position otherwise.
         double px = result.field_72307_f != null ? result.field_72307_f.field_72450_a : this.field_70165_t;
         double py = result.field_72307_f != null ? result.field_72307_f.field_72448_b : this.field_70163_u;
         double pz = result.field_72307_f != null ? result.field_72307_f.field_72449_c : this.field_70161_v;
         EntityAcidPuddle puddle = new EntityAcidPuddle(this.field_70170_p, px, py, pz, true);
         if (this.ownerUUID != null) {
            puddle.setOwner(this.ownerUUID);
         }

         this.field_70170_p.func_72838_d(puddle);
         // The smoke goes through the server world so nearby clients see the splash, since this
         // branch never runs on the client.
         if (this.field_70170_p instanceof WorldServer) {
            ((WorldServer)this.field_70170_p).func_175739_a(EnumParticleTypes.SMOKE_NORMAL, px, py + 0.05D, pz, 4, (this.field_70146_Z.nextDouble() - 0.5D) * 0.12D, this.field_70146_Z.nextDouble() * 0.08D, (this.field_70146_Z.nextDouble() - 0.5D) * 0.12D, 0.01D, new int[0]);
         }

         // Removing itself right after the first impact leaves exactly one puddle per splatter.
         this.func_70106_y();
      }
   }

   /**
    * Nothing is saved or loaded here and super is not called, so ownerUUID is not kept across a
    * save.
    */
   @Override
   public void func_70014_b(NBTTagCompound compound) {
   }

   @Override
   public void func_70037_a(NBTTagCompound compound) {
   }
}
