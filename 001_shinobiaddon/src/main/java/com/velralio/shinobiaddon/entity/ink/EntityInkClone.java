/*
 * Defines a summoned ink clone that fights nearby hostile mobs, follows the player who summoned
 * it, and wanders when idle. The server removes it once its age passes 1200 ticks or its summoner
 * is no longer alive. Every removal on the server blinds living things close by, drops an ink
 * puddle owned by the summoner, and sends out a burst of smoke. The client trails dark smoke and
 * draws the clone tinted almost black. SafeAIAttackMelee wraps the melee task so that a missing or
 * dead target stops the attack instead of raising an error.
 */
package com.velralio.shinobiaddon.entity.ink;

import java.util.List;

import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityCreature;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.EntityAIAttackMelee;
import net.minecraft.entity.ai.EntityAIHurtByTarget;
import net.minecraft.entity.ai.EntityAILookIdle;
import net.minecraft.entity.ai.EntityAINearestAttackableTarget;
import net.minecraft.entity.ai.EntityAISwimming;
import net.minecraft.entity.ai.EntityAIWander;
import net.minecraft.entity.monster.EntityMob;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.Particles;
import net.narutomod.entity.EntityClone;

public class EntityInkClone extends EntityClone._Base {

   private static final int INK_COLOR = -16382456;
   private static final int MAX_LIFESPAN = 1200;

   public EntityInkClone(World world) {
      super(world);
   }

   public EntityInkClone(EntityPlayer summoner) {
      super(summoner);
   }

   /**
    * The superclass runs first, so these four base values (10, 0.28, 3 and 24) replace whatever it
    * set on the same attributes.
    */
   protected void func_110147_ax() {
      super.func_110147_ax();
      this.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(10.0);
      this.func_110148_a(SharedMonsterAttributes.field_111263_d).func_111128_a(0.28);
      this.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111128_a(3.0);
      this.func_110148_a(SharedMonsterAttributes.field_111265_b).func_111128_a(24.0);
   }

   /**
    * Both task lists are cleared first so that no task the superclass added runs beside these. A
    * lower number means a higher priority, so fighting comes before following the summoner, and
    * following comes before wandering.
    */
   protected void func_184651_r() {
      this.field_70714_bg.field_75782_a.clear();
      this.field_70715_bh.field_75782_a.clear();
      this.field_70714_bg.func_75776_a(0, new EntityAISwimming(this));
      this.field_70714_bg.func_75776_a(1, new EntityInkClone.SafeAIAttackMelee(this, 1.0, true));
      this.field_70714_bg.func_75776_a(2, new EntityClone.AIFollowSummoner(this, 0.8, 5.0F));
      this.field_70714_bg.func_75776_a(3, new EntityAIWander(this, 0.6));
      this.field_70714_bg.func_75776_a(4, new EntityAILookIdle(this));
      this.field_70715_bh.func_75776_a(0, new EntityAIHurtByTarget(this, true, new Class[0]));
      // Retaliation against whoever hurt the clone comes first. Otherwise it looks for any
      // EntityMob it can see, and the 10 makes that search run on about one tick in ten.
      this.field_70715_bh.func_75776_a(1, new EntityAINearestAttackableTarget(this, EntityMob.class, 10, true, false, null));
   }

   public void func_70071_h_() {
      super.func_70071_h_();
      if (!this.field_70170_p.field_72995_K) {
         EntityLivingBase summoner = this.getSummoner();
         // A null summoner never triggers removal here. Only a summoner that exists and is dead
         // does.
         if (this.field_70173_aa > 1200 || summoner != null && !summoner.func_70089_S()) {
            this.func_70106_y();
         }
      } else if (this.field_70173_aa % 4 == 0) {
         // The offsets put each puff within half the clone's width on x and z and in the lower
         // half of its height. For example, a width of 0.6 gives ±0.3 blocks.
         double ox = (this.field_70146_Z.nextDouble() - 0.5) * (double)this.field_70130_N;
         double oy = this.field_70146_Z.nextDouble() * (double)this.field_70131_O * 0.5;
         double oz = (this.field_70146_Z.nextDouble() - 0.5) * (double)this.field_70130_N;
         Particles.spawnParticle(
            this.field_70170_p,
            Particles.Types.SMOKE,
            this.field_70165_t + ox,
            this.field_70163_u + oy,
            this.field_70161_v + oz,
            1,
            0.0,
            0.0,
            0.0,
            0.0,
            -0.025,
            0.0,
            new int[]{-16382456, 4, 14, 0}
         );
      }
   }

   public void func_70106_y() {
      // The check on field_70128_L makes the death burst happen once, even if removal is called
      // again. The super call below runs in every case.
      if (!this.field_70170_p.field_72995_K && !this.field_70128_L) {
         // on death: blind everything nearby except the summoner and leave an ink puddle
         AxisAlignedBB area = this.func_174813_aQ().func_72314_b(3.0, 2.0, 3.0);
         List<EntityLivingBase> nearby = this.field_70170_p.func_72872_a(EntityLivingBase.class, area);
         EntityLivingBase summoner = this.getSummoner();

         for(EntityLivingBase e : nearby) {
            // When the summoner is null, equals is false, so every living thing except the clone
            // itself gets the effect. The effect lasts 60 ticks at amplifier 0.
            if (e != this && !e.equals(summoner)) {
               e.func_70690_d(new PotionEffect(MobEffects.field_76440_q, 60, 0, false, true));
            }
         }

         EntityInkPuddle deathPuddle = new EntityInkPuddle(this.field_70170_p, this.field_70165_t, this.field_70163_u, this.field_70161_v);
         if (summoner != null) {
            // Passing on the summoner's UUID keeps the puddle from slowing the summoner.
            deathPuddle.setOwner(summoner.func_110124_au());
         }

         this.field_70170_p.func_72838_d(deathPuddle);
         if (this.field_70170_p instanceof WorldServer) {
            WorldServer ws = (WorldServer)this.field_70170_p;

            // Twenty large smoke puffs fill a column 0.8 wide and up to 1.8 tall. They are sent
            // through the server world so that clients see them.
            for(int i = 0; i < 20; ++i) {
               ws.func_175739_a(
                  EnumParticleTypes.SMOKE_LARGE,
                  this.field_70165_t + (this.field_70146_Z.nextDouble() - 0.5) * 0.8,
                  this.field_70163_u + this.field_70146_Z.nextDouble() * 1.8,
                  this.field_70161_v + (this.field_70146_Z.nextDouble() - 0.5) * 0.8,
                  1,
                  0.0,
                  0.0,
                  0.0,
                  0.02
               );
            }
         }
      }

      super.func_70106_y();
   }

   protected boolean shouldDespawn() {
      return false;
   }

   public boolean func_70097_a(DamageSource source, float amount) {
      Entity attacker = source.func_76346_g();
      // The clone refuses damage whose source entity is its own summoner and returns false. Damage
      // with no source entity, or from anyone else, goes to the superclass.
      return attacker != null && attacker.equals(this.getSummoner()) ? false : super.func_70097_a(source, amount);
   }

   @SideOnly(Side.CLIENT)
   public static class RenderInkClone
      extends EntityClone.ClientRLM.RenderClone<EntityInkClone> {

      public RenderInkClone(RenderManager renderManager) {
         // The inner renderer is built on the shared ClientRLM instance, and the shadow radius is
         // set to 0.3.
         EntityClone.ClientRLM.getInstance().super(renderManager);
         this.field_76989_e = 0.3F;
      }

      public void doRender(EntityInkClone entity, double x, double y, double z, float entityYaw, float partialTicks) {
         // The matrix is pushed, the color is tinted near black with a little blue, and the clone
         // is drawn. The color is then reset to white before the pop so that later draws are not
         // tinted.
         GlStateManager.func_179094_E();
         GlStateManager.func_179131_c(0.05F, 0.05F, 0.08F, 1.0F);
         super.doRender(entity, x, y, z, entityYaw, partialTicks);
         GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
         GlStateManager.func_179121_F();
      }

      public ResourceLocation getEntityTexture(EntityInkClone entity) {
         return super.getEntityTexture(entity);
      }
   }

   public static class SafeAIAttackMelee
      extends EntityAIAttackMelee {

      private final EntityCreature creature;

      public SafeAIAttackMelee(EntityCreature creature, double speed, boolean longMemory) {
         super(creature, speed, longMemory);
         this.creature = creature;
      }

      /**
       * When there is no live target this returns false without asking the superclass. An
       * exception from the superclass also gives false, so the task simply does not start.
       */
      public boolean func_75250_a() {
         EntityLivingBase target = this.creature.func_70638_az();
         if (target != null && target.func_70089_S()) {
            try {
               return super.func_75250_a();
            } catch (Exception e) {
               return false;
            }
         }
         return false;
      }

      public boolean func_75253_b() {
         EntityLivingBase target = this.creature.func_70638_az();
         if (target != null && target.func_70089_S()) {
            try {
               return super.func_75253_b();
            } catch (Exception e) {
               return false;
            }
         }
         return false;
      }

      /**
       * Errors from the superclass reset are swallowed. The target is cleared in every case, so
       * the clone does not return to that target until its targeting tasks choose one again.
       */
      public void func_75251_c() {
         try {
            super.func_75251_c();
         } catch (Exception e) {
         }
         this.creature.func_70624_b(null);
      }
   }
}
