/*
 * Registers a crystal-dragon projectile with the mod loader and supplies its entity class and
 * client renderer. initElements adds an entity entry built for EC, a subclass of the water dragon
 * projectile. EC is fire-immune, reports the Shoton jutsu type, draws red and magic-crit
 * particles, and scales its explosion and area damage by its entity scale. preInit registers the
 * renderer on the client only, reusing the water dragon's renderer.
 */
package com.velralio.shinobiaddon.entity.crystal;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.fml.client.registry.RenderingRegistry;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.registry.EntityEntryBuilder;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.ElementsNarutomodMod;
import net.narutomod.entity.EntityRendererRegister;
import net.narutomod.entity.EntityWaterDragon;
import net.narutomod.item.ItemJutsu;
import net.narutomod.procedure.ProcedureAoeCommand;

@ElementsNarutomodMod.ModElement.Tag
public class EntityCrystalDragon extends ElementsNarutomodMod.ModElement {
   /**
    * Numeric entity id, passed both to the mod element and to the entity registry entry, so it
    * must not clash with other entries.
    */
   public static final int ENTITYID = 9006;

   public EntityCrystalDragon(ElementsNarutomodMod instance) {
      super(instance, ENTITYID);
   }

   public void initElements() {
      // The entity is tracked within 64 blocks, with updates sent every 3 ticks and velocity
      // updates enabled.
      this.elements.entities.add(
         () -> EntityEntryBuilder.create()
            .entity(EntityCrystalDragon.EC.class)
            .id(new ResourceLocation("shinobiaddon", "crystal_dragon_bullet"), ENTITYID)
            .name("crystal_dragon_bullet")
            .tracker(64, 3, true)
            .build()
      );
   }

   public static class EC extends EntityWaterDragon.EC {
      public EC(World world) {
         super(world);
         // Each constructor sets fire immunity after the parent constructor runs, so all three
         // ways of creating it give the same flag.
         this.field_70178_ae = true;
      }

      public EC(EntityLivingBase shooter, float scale) {
         super(shooter, scale);
         this.field_70178_ae = true;
      }

      public EC(EntityLivingBase shooter, double x, double y, double z, float scale) {
         super(shooter, x, y, z, scale);
         this.field_70178_ae = true;
      }

      public ItemJutsu.JutsuEnum.Type getJutsuType() {
         return ItemJutsu.JutsuEnum.Type.SHOTON;
      }

      @Override
      public float getEntityScale() {
         return super.getEntityScale();
      }

      @Override
      public void renderParticles() {
         // While the projectile is stationary or within its first 60 ticks, the particle counts
         // grow with ticksAlive; at tick 40 this spawns 40 redstone and 10 magic-crit particles
         // spread over half the body size. After that, a fixed 30 redstone particles trail at
         // mid-height.
         boolean hasNoVelocity = this.field_70159_w == 0.0 && this.field_70181_x == 0.0 && this.field_70179_y == 0.0;
         if (hasNoVelocity || this.ticksAlive <= 60) {
            if (this.field_70170_p instanceof WorldServer) {
               ((WorldServer)this.field_70170_p).func_175739_a(EnumParticleTypes.REDSTONE, this.field_70165_t, this.field_70163_u, this.field_70161_v, this.ticksAlive, this.field_70130_N / 2.0F, this.field_70131_O / 2.0F, this.field_70130_N / 2.0F, 0.1, new int[0]);
               ((WorldServer)this.field_70170_p).func_175739_a(EnumParticleTypes.CRIT_MAGIC, this.field_70165_t, this.field_70163_u, this.field_70161_v, this.ticksAlive / 4, this.field_70130_N / 2.0F, this.field_70131_O / 2.0F, this.field_70130_N / 2.0F, 0.05, new int[0]);
            }
         } else if (this.field_70170_p instanceof WorldServer) {
            ((WorldServer)this.field_70170_p)
               .func_175739_a(EnumParticleTypes.REDSTONE, this.field_70165_t, this.field_70163_u + this.field_70131_O / 2.0F, this.field_70161_v, 30, this.field_70130_N / 2.0F, this.field_70131_O / 2.0F, this.field_70130_N / 2.0F, 0.1, new int[0]);
         }
      }

      @Override
      protected void onImpact(RayTraceResult result) {
         // Hits on the shooter are ignored and the projectile flies on; a block hit has no entity,
         // so it always detonates.
         if (result.field_72308_g == null || !result.field_72308_g.equals(this.shootingEntity)) {
            if (!this.field_70170_p.field_72995_K) {
               // Every effect scales linearly: at scale 2 the explosion is size 10, the area
               // radius is 6 blocks, the damage is 40 and the particle spread is 4 blocks. The
               // redstone burst keeps a fixed spread of 2.
               float scale = this.getEntityScale();
               boolean mobGriefing = ForgeEventFactory.getMobGriefingEvent(this.field_70170_p, this.shootingEntity);
               this.field_70170_p.func_72885_a(this.shootingEntity, this.field_70165_t, this.field_70163_u, this.field_70161_v, 5.0F * scale, false, mobGriefing);
               ProcedureAoeCommand.set(this, 0.0, 3.0 * scale).exclude(this.shootingEntity).damageEntities(ItemJutsu.causeJutsuDamage(this, this.shootingEntity), 20.0F * scale);
               if (this.field_70170_p instanceof WorldServer) {
                  double particleScale = 2.0 * scale;
                  ((WorldServer)this.field_70170_p).func_175739_a(EnumParticleTypes.REDSTONE, this.field_70165_t, this.field_70163_u, this.field_70161_v, 10, 2.0, 2.0, 2.0, 0.0, new int[0]);
                  ((WorldServer)this.field_70170_p).func_175739_a(EnumParticleTypes.CRIT_MAGIC, this.field_70165_t, this.field_70163_u, this.field_70161_v, 200, particleScale, particleScale, particleScale, 0.1, new int[0]);
                  ((WorldServer)this.field_70170_p).func_175739_a(EnumParticleTypes.EXPLOSION_HUGE, this.field_70165_t, this.field_70163_u, this.field_70161_v, 150, particleScale, particleScale, particleScale, 0.08, new int[0]);
               }

               // Removal sits inside the server branch, after all effects have run.
               this.func_70106_y();
            }
         }
      }
   }

   @SideOnly(Side.CLIENT)
   @Override
   public void preInit(FMLPreInitializationEvent event) {
      // Runs only on the client, because the annotation keeps this method off the server.
      new EntityCrystalDragon.Renderer().register();
   }

   public static class Renderer extends EntityRendererRegister {
      @SideOnly(Side.CLIENT)
      @Override
      public void register() {
         RenderingRegistry.registerEntityRenderingHandler(
            EntityCrystalDragon.EC.class,
            // Reuses the water dragon's renderer
            renderManager -> new EntityWaterDragon.Renderer().new RenderCustom(renderManager)
         );
      }
   }
}
