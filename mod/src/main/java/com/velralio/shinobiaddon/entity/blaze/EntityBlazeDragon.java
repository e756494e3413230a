/*
 * Registers a fire-themed dragon projectile that reuses the water dragon's flight and rendering,
 * adding server-side particle trails every tick and a heavier impact. On impact, the server scales
 * configurable radius and damage by the entity's size and applies them in order: a flaming
 * explosion, area damage, optional lingering burn and wither with optional fire blocks, area
 * slowness, then a particle burst. After that, the entity is removed on both sides. Tuning values
 * are read from BlazeReleaseConfig at impact time, not cached. On the client, preInit registers a
 * renderer that draws the water dragon model with a different texture.
 */
package com.velralio.shinobiaddon.entity.blaze;

import com.velralio.shinobiaddon.config.BlazeReleaseConfig;

import net.minecraft.client.renderer.culling.ICamera;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.init.Blocks;
import net.minecraft.init.MobEffects;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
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

/**
 * Blaze Dragon Jutsu Entity
 * Same as Water Dragon but with fire-themed explosion mechanics
 */
@ElementsNarutomodMod.ModElement.Tag
public class EntityBlazeDragon extends ElementsNarutomodMod.ModElement {
    
    /**
     * Serves both as the mod element's id and as the network id given to the entity entry builder,
     * so it has to stay distinct from the mod's other entity ids.
     */
    public static final int ENTITYID = 9001;

    public EntityBlazeDragon(ElementsNarutomodMod instance) {
        super(instance, ENTITYID);
    }

    /**
     * Adds a supplier rather than a finished entry, so the entry is built when the element system
     * registers entities. The tracker settings mean clients within 64 blocks track it, position
     * updates go out every 3 ticks, and velocity updates are sent so the moving projectile stays
     * smooth on clients.
     */
    @Override
    public void initElements() {
        // Register the entity
        elements.entities.add(() -> EntityEntryBuilder.create()
            .entity(EntityBlazeDragon.EC.class)
            .id(new ResourceLocation("shinobiaddon", "blaze_dragon"), ENTITYID)
            .name("blaze_dragon")
            .tracker(64, 3, true)
            .build());
    }

    /**
     * Enhanced Water Dragon Entity Class for Blaze Dragon Jutsu
     * Extends existing water dragon mechanics with fire-specific behavior
     */
    public static class EC extends EntityWaterDragon.EC {
        
        public EC(World world) {
            super(world);
            // Fire immunity stops the projectile from taking fire damage as it flies through
            // flames. Each constructor repeats this because any one of them may be used to create
            // the entity.
            this.field_70178_ae = true;
        }

        public EC(EntityLivingBase shooter, float power) {
            super(shooter, power);
            this.field_70178_ae = true;
        }

        public EC(EntityLivingBase shooter, double x, double y, double z, float power) {
            super(shooter, x, y, z, power);
            this.field_70178_ae = true;
        }

        @Override
        public void func_70071_h_() {
            // The parent update runs first, so movement and launch state are current before
            // particles are spawned around the new position.
            super.func_70071_h_();
            
            // Add additional fire particles during flight
            if (this.field_70170_p instanceof WorldServer) {
                float size = this.getEntityScale();
                // Particle counts grow with size. Size 2 gives 10 + 12 = 22, so the launched trail
                // emits 22 flame, 11 large-smoke and 5 portal particles per tick, since integer
                // division truncates 22 / 4. Before launch, the aura sits at the feet with a
                // spread proportional to size rather than to the hitbox.
                int particleMultiplier = (int) (10 + size * 6);
                
                // Enhanced flame trail during launch
                if (this.isLaunched()) {
                    ((WorldServer) this.field_70170_p).func_175739_a(EnumParticleTypes.FLAME, 
                        this.field_70165_t, this.field_70163_u + this.field_70131_O / 2.0F, this.field_70161_v, 
                        particleMultiplier, this.field_70130_N / 2.0F, this.field_70131_O / 2.0F, this.field_70130_N / 2.0F, 0.05, new int[0]);
                    
                    // Add extra black particles for Amaterasu entity materialization effect
                    ((WorldServer) this.field_70170_p).func_175739_a(EnumParticleTypes.SMOKE_LARGE, 
                        this.field_70165_t, this.field_70163_u + this.field_70131_O / 2.0F, this.field_70161_v, 
                        particleMultiplier / 2, this.field_70130_N / 2.0F, this.field_70131_O / 2.0F, this.field_70130_N / 2.0F, 0.02, new int[0]);
                    
                    // Add dark purple/black particles for materialization
                    ((WorldServer) this.field_70170_p).func_175739_a(EnumParticleTypes.PORTAL, 
                        this.field_70165_t, this.field_70163_u + this.field_70131_O / 2.0F, this.field_70161_v, 
                        particleMultiplier / 4, 2.5, 1.8, 2.5, 0.08, new int[0]);
                } else {
                    // Portal and smoke aura when not yet launched (charging effect)
                    ((WorldServer) this.field_70170_p).func_175739_a(EnumParticleTypes.PORTAL, 
                        this.field_70165_t, this.field_70163_u, this.field_70161_v, 
                        particleMultiplier, size * 2.0F, size, size * 2.0F, 0.08, new int[0]);
                    
                    ((WorldServer) this.field_70170_p).func_175739_a(EnumParticleTypes.SMOKE_NORMAL, 
                        this.field_70165_t, this.field_70163_u, this.field_70161_v, 
                        particleMultiplier / 2, size * 1.5, size, size * 1.5, 0.03, new int[0]);
                }
            }
        }

        @Override
        protected void onImpact(RayTraceResult result) {
            // A hit on the shooter is ignored entirely: the projectile is neither exploded nor
            // removed, so it can leave its caster. Any other hit triggers the impact, including a
            // block hit, where the hit entity is null.
            if (result.field_72308_g == null || !result.field_72308_g.equals(this.shootingEntity)) {
                // World effects run only on the server. The client skips straight to removal
                // below, so its copy disappears at the same moment.
                if (!this.field_70170_p.field_72995_K) {
                    float size = this.getEntityScale();
                    // Radius and damage scale linearly with size. If the config gave 3 per power
                    // and size were 2, the radius would be 6. Area damage would then reach 8
                    // because two blocks are added, and fire placement would use 7.
                    double radius = size * BlazeReleaseConfig.blazeDragon_explosionRadiusPerPower; // Apply configurable explosion radius
                    float maxDamage = size * BlazeReleaseConfig.blazeDragon_maxDamagePerPower; // Apply configurable damage
                    // Every effect is centred on the ray-trace hit point, not on the entity's
                    // position. The explosion below always spawns fire, while whether it breaks
                    // blocks follows the mob-griefing event for the shooter.
                    double impactX = result.field_72307_f.field_72450_a, impactY = result.field_72307_f.field_72448_b, impactZ = result.field_72307_f.field_72449_c;
                    
                    // Create a flaming explosion using configurable radius
                    this.field_70170_p.func_72885_a(this.shootingEntity, impactX, impactY, impactZ, 
                        (float)radius, true, ForgeEventFactory.getMobGriefingEvent(this.field_70170_p, this.shootingEntity));
                    
                    // Apply damage to entities in area using configurable radius
                    ProcedureAoeCommand.set(this, 0, radius + 2.0)
                        .exclude(this.shootingEntity)
                        .damageEntities(ItemJutsu.causeJutsuDamage(this, this.shootingEntity), maxDamage);
                    
                    // Apply Amaterasu eternal flames if enabled in config
                    if (BlazeReleaseConfig.blazeDragon_enableAmaterasuFlames) {
                        // Apply eternal flames to entities in impact area (smaller radius than explosion)
                        double eternalFlamesRadius = radius * BlazeReleaseConfig.blazeDragon_amaterasuRadiusRatio;
                        // This one value is used as seconds when setting targets on fire. It is
                        // multiplied by 20 for the tick-based wither effect and the stored tag, so
                        // all three lengths match.
                        int eternalFlamesDuration = BlazeReleaseConfig.blazeDragon_amaterasuDuration;
                        
                        // The box query returns a cube of side twice the flames radius. The
                        // distance test below trims it to a sphere measured from each target's
                        // position to the impact point.
                        for (EntityLivingBase target : this.field_70170_p.func_72872_a(EntityLivingBase.class, 
                                new AxisAlignedBB(impactX - eternalFlamesRadius, impactY - eternalFlamesRadius, impactZ - eternalFlamesRadius,
                                impactX + eternalFlamesRadius, impactY + eternalFlamesRadius, impactZ + eternalFlamesRadius))) {
                            
                            // The shooter, and anything ItemJutsu.canTarget rejects, are skipped.
                            // The slowness loop repeats the same filter.
                            if (target == this.shootingEntity || !ItemJutsu.canTarget(target)) continue;
                            if (target.func_70011_f(impactX, impactY, impactZ) > eternalFlamesRadius) continue;
                            
                            // Apply eternal flames effect (burning + wither)
                            target.func_70015_d(eternalFlamesDuration);
                            // Amplifier 1 is Wither II. The final flag shows its particles, and
                            // the effect is not ambient.
                            target.func_70690_d(new PotionEffect(MobEffects.field_82731_v, eternalFlamesDuration * 20, 1, false, true));
                            
                            // Add special NBT tag for eternal flames
                            target.getEntityData().func_74768_a("eternal_flames_ticks", eternalFlamesDuration * 20);
                            // Tick count and active flag go into the entity's persistent data.
                            // They overwrite earlier values, so a second hit restarts the count
                            // rather than adding to it.
                            target.getEntityData().func_74757_a("eternal_flames_active", true);
                        }
                        
                        // Optionally set fire on air blocks above solid ground around the impact
                        if (BlazeReleaseConfig.blazeDragon_placeFireBlocks) {
                            // Truncation to int means radius 6 gives 7 and radius 4.5 gives 5. The
                            // loops scan a cube of side 2 * fireRadius + 1 around the block
                            // containing the impact, which is 15^3 = 3375 positions for fireRadius
                            // 7.
                            int fireRadius = (int) (radius + 1.0);
                            BlockPos center = new BlockPos(impactX, impactY, impactZ);
                            for (int x = -fireRadius; x <= fireRadius; x++) {
                                for (int y = -fireRadius; y <= fireRadius; y++) {
                                    for (int z = -fireRadius; z <= fireRadius; z++) {
                                        // Keeps only offsets inside the sphere. With fireRadius 7,
                                        // offset (7,0,0) passes at distance squared 49, while
                                        // (5,5,1) is rejected at 51.
                                        if (x * x + y * y + z * z > fireRadius * fireRadius) continue;
                                        BlockPos pos = center.func_177982_a(x, y, z);
                                        // Only air positions can take fire, and only if the block
                                        // below has a solid top face.
                                        if (!this.field_70170_p.func_175623_d(pos)) continue;
                                        BlockPos below = pos.func_177977_b();
                                        // The random roll thins coverage: a chance of 0 places no
                                        // fire, and a chance of 1 fills every eligible spot.
                                        if (this.field_70170_p.func_180495_p(below).isSideSolid(this.field_70170_p, below, EnumFacing.UP)
                                                && this.field_70170_p.field_73012_v.nextFloat() < BlazeReleaseConfig.blazeDragon_fireBlockChance) {
                                            this.field_70170_p.func_175656_a(pos, Blocks.field_150480_ab.func_176223_P());
                                        }
                                    }
                                }
                            }
                        }
                    }
                    
                    // Add area slowness effect
                    double debuffRadius = radius * BlazeReleaseConfig.blazeDragon_debuffRadiusRatio;
                    // Unlike the flames, slowness applies whether or not the Amaterasu toggle is
                    // on. For example, 5 configured seconds become 100 ticks.
                    int debuffDuration = BlazeReleaseConfig.blazeDragon_slownessDuration * 20; // Convert config seconds to ticks
                    
                    // Find entities in debuff area
                    for (EntityLivingBase target : this.field_70170_p.func_72872_a(EntityLivingBase.class, 
                            new AxisAlignedBB(impactX - debuffRadius, impactY - debuffRadius, impactZ - debuffRadius,
                            impactX + debuffRadius, impactY + debuffRadius, impactZ + debuffRadius))) {
                        
                        if (target == this.shootingEntity || !ItemJutsu.canTarget(target)) continue;
                        
                        double distance = target.func_70011_f(impactX, impactY, impactZ);
                        // This uses the same cube-then-sphere filtering as the flames loop, with
                        // the debuff ratio applied to the explosion radius instead.
                        if (distance <= debuffRadius) {
                            // Apply slowness effect (duration from config, amplifier 2 = Slowness III)
                            target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, debuffDuration, 2, false, true));
                        }
                    }
                    
                    // Create special explosion effects using configurable radius
                    createAmaterasuImpactEffects(impactX, impactY, impactZ, radius);
                }
                // Reached on both sides for every non-shooter hit, so one impact always ends the
                // dragon.
                this.func_70106_y();
            }
        }
        
        /**
         * Spawns the particle burst for the Amaterasu impact
         */
        private void createAmaterasuImpactEffects(double x, double y, double z, double radius) {
            // Returns early off the server. Particles are spawned through WorldServer, which sends
            // them to nearby clients, so a client-side call would add nothing.
            if (!(this.field_70170_p instanceof WorldServer)) return;
            
            // Particle counts are fixed, but spread scales with radius, so a bigger dragon spreads
            // the same particles over a wider area. Only the huge explosion keeps a fixed 2.5
            // spread and zero speed.
            WorldServer worldServer = (WorldServer) this.field_70170_p;
            
            // Single large explosion effect
            worldServer.func_175739_a(EnumParticleTypes.EXPLOSION_HUGE, x, y, z, 15, 2.5, 2.5, 2.5, 0, new int[0]);
            
            // Dense, large black smoke
            worldServer.func_175739_a(EnumParticleTypes.SMOKE_LARGE, x, y, z, 300, radius, radius, radius, 0.15, new int[0]);
            
            // Flames
            worldServer.func_175739_a(EnumParticleTypes.FLAME, x, y, z, 200, radius * 0.8, radius * 0.8, radius * 0.8, 0.1, new int[0]);
            
            // Purple portal particles
            worldServer.func_175739_a(EnumParticleTypes.PORTAL, x, y, z, 150, radius * 0.9, radius * 0.9, radius * 0.9, 0.3, new int[0]);
            
            // Lava sparks
            worldServer.func_175739_a(EnumParticleTypes.LAVA, x, y, z, 120, radius * 0.7, radius * 0.7, radius * 0.7, 0.08, new int[0]);
            
            // Witch spell particles
            worldServer.func_175739_a(EnumParticleTypes.SPELL_WITCH, x, y, z, 100, radius, radius, radius, 0.2, new int[0]);
            
            // End rod particles
            worldServer.func_175739_a(EnumParticleTypes.END_ROD, x, y, z, 80, radius * 0.6, radius * 0.6, radius * 0.6, 0.15, new int[0]);
        }
    }

    /**
     * Client-only, so the renderer classes are never touched on a dedicated server.
     */
    @SideOnly(Side.CLIENT)
    public void preInit(FMLPreInitializationEvent event) {
        (new Renderer()).register();
    }

    public static class Renderer extends EntityRendererRegister {
        @SideOnly(Side.CLIENT)
        public void register() {
            RenderingRegistry.registerEntityRenderingHandler(EntityBlazeDragon.EC.class, renderManager -> {
                // Builds an anonymous subclass of the water dragon's inner RenderDragon class,
                // which needs an outer Renderer instance to be constructed. Only the texture
                // changes; drawing and culling are delegated to the parent.
                return new EntityWaterDragon.Renderer().new RenderDragon(renderManager) {
                    
                    // Texture used in place of the water dragon's
                    private final ResourceLocation BLAZE_TEXTURE = new ResourceLocation("shinobiaddon:textures/entity/dragon_black.png");
                    
                    protected ResourceLocation getEntityTexture(EntityWaterDragon.EC entity) {
                        return BLAZE_TEXTURE;
                    }
                    
                    // The engine calls this untyped texture getter. The cast holds because this
                    // renderer is registered only for EntityBlazeDragon.EC, which extends the
                    // water dragon entity.
                    protected ResourceLocation func_110775_a(Entity entity) {
                        return getEntityTexture((EntityWaterDragon.EC) entity);
                    }
                    
                    @Override
                    public void func_76986_a(Entity entity, double x, double y, double z, float entityYaw, float partialTicks) {
                        // Routes the engine's untyped render call to the parent's typed doRender
                        // through the same cast.
                        super.doRender((EntityWaterDragon.EC) entity, x, y, z, entityYaw, partialTicks);
                    }
                    
                    // The culling decision is left to the parent's typed shouldRender, reached
                    // through the same cast.
                    public boolean func_177071_a(Entity entity, ICamera camera, double x, double y, double z) {
                        return super.shouldRender((EntityWaterDragon.EC) entity, camera, x, y, z);
                    }
                };
            });
        }
    }
}
