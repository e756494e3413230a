/*
 * Registers a fire version of the water dragon projectile and a renderer for it. The nested EC
 * subclass inherits flight, scale and launch state from EntityWaterDragon.EC and overrides only
 * the jutsu type, the particle output and the impact handling. On a server-side impact it causes
 * an explosion, damages and sets alight living entities within a radius taken from FireJutsuConfig
 * and multiplied by the entity scale, optionally queues fire blocks, and then removes itself.
 * initElements registers EC under the fire_dragon_bullet id, and preInit, on the client only,
 * registers a renderer that reuses the water dragon model with an orange texture.
 */
package com.velralio.shinobiaddon.entity.fire;

import com.google.common.collect.Maps;
import com.velralio.shinobiaddon.config.FireJutsuConfig;
import com.velralio.shinobiaddon.util.ShinobiProcedureUtils;

import java.util.Map;

import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.init.Blocks;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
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
import net.narutomod.event.EventSetBlocks;
import net.narutomod.item.ItemJutsu;
import net.narutomod.procedure.ProcedureAoeCommand;

/**
 * Fire Dragon Bullet Jutsu:
 * 1. Dragon-shaped fireball that explodes on impact and damages entities in an area
 * 2. Ignites nearby entities and optionally places fire blocks around the impact
 */
@ElementsNarutomodMod.ModElement.Tag
public class EntityFireDragon extends ElementsNarutomodMod.ModElement {

    /**
     * Used both by the ModElement base constructor and by the entity registration builder, so the
     * element and the registered entity share one numeric id.
     */
    public static final int ENTITYID = 9005;

    public EntityFireDragon(ElementsNarutomodMod instance) {
        super(instance, ENTITYID);
    }

    @Override
    public void initElements() {
        // The entry is added as a supplier rather than as a built entry, so the builder runs only
        // when that supplier is called; tracker(64, 3, true) gives the tracking range, the update
        // interval and the velocity-update flag.
        elements.entities.add(() -> EntityEntryBuilder.create().entity(EC.class)
                .id(new ResourceLocation("shinobiaddon", "fire_dragon_bullet"), ENTITYID)
                .name("fire_dragon_bullet").tracker(64, 3, true).build());
    }

    /**
     * Each constructor passes its arguments to the matching water dragon constructor and then sets
     * field_70178_ae to true, so all three ways of creating the entity end in the same state.
     */
    public static class EC extends EntityWaterDragon.EC {

        public EC(World world) {
            super(world);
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
        public ItemJutsu.JutsuEnum.Type getJutsuType() {
            return ItemJutsu.JutsuEnum.Type.KATON;
        }

        @Override
        public void renderParticles() {
            // Particles are emitted only when the world is a WorldServer, so on a client world
            // this method does nothing.
            if (this.field_70170_p instanceof WorldServer) {
                float scale = this.getEntityScale();
                // While launched, the spread is half the body's width and height around its
                // centre. Before launch the count is ticksAlive / 2, so at ticksAlive 40 each of
                // the three bursts emits 20 particles, and the spread grows with the scale.
                if (this.isLaunched()) {
                    // Flying dragon fireball
                    ((WorldServer) this.field_70170_p).func_175739_a(EnumParticleTypes.FLAME,
                            this.field_70165_t, this.field_70163_u + this.field_70131_O / 2.0F, this.field_70161_v, 25,
                            this.field_70130_N / 2.0F, this.field_70131_O / 2.0F, this.field_70130_N / 2.0F, 0.05, new int[0]);
                    ((WorldServer) this.field_70170_p).func_175739_a(EnumParticleTypes.SMOKE_LARGE,
                            this.field_70165_t, this.field_70163_u + this.field_70131_O / 2.0F, this.field_70161_v, 15,
                            this.field_70130_N / 2.0F, this.field_70131_O / 2.0F, this.field_70130_N / 2.0F, 0.02, new int[0]);
                    ((WorldServer) this.field_70170_p).func_175739_a(EnumParticleTypes.LAVA,
                            this.field_70165_t, this.field_70163_u + this.field_70131_O / 2.0F, this.field_70161_v, 10,
                            this.field_70130_N / 3.0F, this.field_70131_O / 3.0F, this.field_70130_N / 3.0F, 0.0, new int[0]);
                } else {
                    // Not yet launched: fire gathering around the dragon
                    ((WorldServer) this.field_70170_p).func_175739_a(EnumParticleTypes.FLAME,
                            this.field_70165_t, this.field_70163_u, this.field_70161_v, this.ticksAlive / 2,
                            scale * 2.0F, scale, scale * 2.0F, 0.08, new int[0]);
                    ((WorldServer) this.field_70170_p).func_175739_a(EnumParticleTypes.SMOKE_NORMAL,
                            this.field_70165_t, this.field_70163_u, this.field_70161_v, this.ticksAlive / 2,
                            scale * 1.5, scale, scale * 1.5, 0.03, new int[0]);
                    ((WorldServer) this.field_70170_p).func_175739_a(EnumParticleTypes.LAVA,
                            this.field_70165_t, this.field_70163_u + scale, this.field_70161_v, this.ticksAlive / 2,
                            scale, scale * 0.5, scale, 0.0, new int[0]);
                }
            }
        }

        @Override
        protected void onImpact(RayTraceResult result) {
            // The impact is handled when field_72308_g is null or is some entity other than the
            // shooter; when it is the shooter, nothing happens.
            if (result.field_72308_g == null || !result.field_72308_g.equals(this.shootingEntity)) {
                // All effects and the removal run only when field_72995_K is false, so a call on
                // the client leaves the entity untouched.
                if (!this.field_70170_p.field_72995_K) {
                    // Explosion
                    float size = this.getEntityScale();
                    // Explosion strength is 5 × scale, so a scale of 2 gives 10; the last argument
                    // is the result of Forge's mob-griefing event for the shooter in this world.
                    this.field_70170_p.func_72885_a(this.shootingEntity, this.field_70165_t, this.field_70163_u, this.field_70161_v, 5.0F * size, true,
                            ForgeEventFactory.getMobGriefingEvent(this.field_70170_p, this.shootingEntity));

                    // AoE damage
                    double aoeRadius = FireJutsuConfig.fireDragonBullet_aoeRadius * size;
                    // Radius and damage are the configured values times the scale. For example, a
                    // configured radius of 4 at scale 1.5 reaches 6 blocks.
                    float aoeDamage = FireJutsuConfig.fireDragonBullet_aoeDamage * size;
                    // The shooter is excluded from the area damage, and the damage source passes
                    // both this entity and the shooter to ItemJutsu.causeJutsuDamage.
                    ProcedureAoeCommand.set(this, 0, aoeRadius).exclude(this.shootingEntity)
                            .damageEntities(ItemJutsu.causeJutsuDamage(this, this.shootingEntity), aoeDamage);

                    // Burn entities in AoE
                    int burnDuration = (int)(FireJutsuConfig.fireDragonBullet_burnDuration
                            + FireJutsuConfig.fireDragonBullet_burnDurationPerPower * size);
                    // burnDuration is the base value plus the per-power value times the scale,
                    // truncated to an int: base 5, per-power 2 and scale 1.5 give 8. The search
                    // box is the entity box grown by the same aoeRadius, and the shooter is
                    // skipped.
                    for (EntityLivingBase target : this.field_70170_p.func_72872_a(
                            EntityLivingBase.class, this.func_174813_aQ().func_186662_g(aoeRadius))) {
                        if (target != this.shootingEntity && !target.func_70045_F()) {
                            target.func_70015_d(burnDuration);
                        }
                    }

                    // Ignite surrounding blocks
                    if (FireJutsuConfig.fireDragonBullet_placeFireBlocks) {
                        // Fire placements are gathered into a map so that all of them reach
                        // EventSetBlocks in a single call.
                        java.util.Map<BlockPos, IBlockState> map = Maps.newHashMap();
                        // The candidates are the air blocks in the entity box grown by 1 and
                        // shrunk vertically by height minus 1. A position gets fire only when
                        // func_185917_h holds for the block below it.
                        for (BlockPos pos : ShinobiProcedureUtils.getAllAirBlocks(
                                this.field_70170_p, this.func_174813_aQ().func_186662_g(1.0)
                                        .func_191195_a(0, this.field_70131_O - 1.0F, 0))) {
                            if (this.field_70170_p.func_180495_p(pos.func_177977_b()).func_185917_h()) {
                                map.put(pos, Blocks.field_150480_ab.func_176223_P());
                            }
                        }
                        // Hands the map to EventSetBlocks together with the configured fire-block
                        // duration in ticks.
                        new EventSetBlocks(this.field_70170_p, map, 0,
                                FireJutsuConfig.fireDragonBullet_fireBlockDurationTicks, false, false);
                    }

                    // Removal comes last, after every effect above has read the entity's position
                    // and bounding box.
                    this.func_70106_y();
                }
            }
        }
    }

    @SideOnly(Side.CLIENT)
    @Override
    public void preInit(FMLPreInitializationEvent event) {
        // Marked client-only, so the Renderer class is reached only on the client.
        new Renderer().register();
    }

    public static class Renderer extends EntityRendererRegister {
        @SideOnly(Side.CLIENT)
        @Override
        public void register() {
            // Reuse the water dragon renderer with a custom orange texture.
            RenderingRegistry.registerEntityRenderingHandler(EC.class, renderManager ->
                    new EntityWaterDragon.Renderer().new RenderDragon(renderManager) {
                        // The anonymous subclass of the water dragon's RenderDragon overrides only
                        // the texture and returns this one location for every entity; everything
                        // else comes from the parent renderer.
                        private final ResourceLocation FIRE_TEXTURE =
                                new ResourceLocation("shinobiaddon", "textures/entity/dragon_orange.png");
                        @Override
                        protected ResourceLocation getEntityTexture(EntityWaterDragon.EC entity) {
                            return FIRE_TEXTURE;
                        }
                    });
        }
    }
}
