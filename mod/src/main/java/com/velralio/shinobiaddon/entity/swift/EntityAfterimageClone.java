/*
 * Defines and registers a short-lived clone mob that first wanders, then hunts hostile mobs and
 * other players, and draws it translucent. initElements registers the entity type and preInit
 * registers its client renderer. EntityCustom starts with wander-only AI; after 60 of its own
 * updates it rebuilds its task lists for combat, using SafeAIAttackMelee and a target filter that
 * skips the summoner. Each update it also emits cloud puffs every 10 ticks, and once ticksExisted
 * passes lifeSpan it bursts into particles, plays a sound and removes itself. SafeAIAttackMelee
 * wraps the vanilla melee task in liveness checks and swallows exceptions, while the renderer
 * blends the model at 80% alpha.
 */
package com.velralio.shinobiaddon.entity.swift;

import java.util.function.Supplier;

import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityCreature;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.EntityAIAttackMelee;
import net.minecraft.entity.ai.EntityAILookIdle;
import net.minecraft.entity.ai.EntityAIMoveTowardsTarget;
import net.minecraft.entity.ai.EntityAINearestAttackableTarget;
import net.minecraft.entity.ai.EntityAISwimming;
import net.minecraft.entity.ai.EntityAIWander;
import net.minecraft.entity.monster.EntityMob;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumHand;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.client.registry.RenderingRegistry;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.registry.EntityEntry;
import net.minecraftforge.fml.common.registry.EntityEntryBuilder;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.ElementsNarutomodMod;
import net.narutomod.entity.EntityClone;
import net.narutomod.entity.EntityRendererRegister;

@ElementsNarutomodMod.ModElement.Tag
public class EntityAfterimageClone extends ElementsNarutomodMod.ModElement {
    /**
     * Serves both as the mod element id passed to super and as the numeric network id given to the
     * entity builder.
     */
    public static final int ENTITYID = 9101;

    public EntityAfterimageClone(ElementsNarutomodMod instance) {
        super(instance, ENTITYID);
    }

    @Override
    public void initElements() {
        // The tracker settings mean clients within 64 blocks are tracked, position updates go out
        // every 3 ticks, and velocity updates are sent.
        this.elements.entities.add((Supplier<EntityEntry>) () -> EntityEntryBuilder.create()
                .entity(EntityCustom.class)
                .id(new ResourceLocation("jutsucodex", "afterimage_clone"), ENTITYID)
                .name("afterimage_clone")
                .tracker(64, 3, true)
                .build());
    }

    public static class EntityCustom extends EntityClone._Base {
        /**
         * Compared with ticksExisted in the per-tick update to decide when the clone disappears.
         */
        private int lifeSpan;

        /**
         * Counts this instance's own updates, separately from ticksExisted, and drives both the
         * run-phase switch and the particle cadence.
         */
        private int tickCount = 0;
        /**
         * Makes the switch to combat AI happen once; after it flips to false the task lists are no
         * longer rebuilt.
         */
        private boolean initialRunPhase = true;
        /**
         * At 20 ticks per second, 60 ticks gives about three seconds of wandering before the clone
         * starts fighting.
         */
        private int runPhaseDuration = 60;

        /**
         * Minecraft's entity factory calls this World-only constructor reflectively, so a clone
         * made this way lives 200 ticks and copies no equipment.
         */
        public EntityCustom(World world) {
            super(world);
            this.lifeSpan = 200;
        }

        /**
         * Only the player path copies gear, so the clone appears wearing and holding what the
         * summoner has.
         */
        public EntityCustom(EntityPlayer player, int lifeSpan) {
            super(player);
            this.lifeSpan = lifeSpan;

            if (player != null) {
                copyPlayerEquipment(player);
            }
        }

        public EntityCustom(EntityLivingBase creator, int lifeSpan) {
            super(creator);
            this.lifeSpan = lifeSpan;
        }

        /**
         * Visits every equipment slot, skips empty stacks and stores copies, so changes to the
         * clone's items never touch the player's stacks.
         */
        private void copyPlayerEquipment(EntityPlayer player) {
            for (EntityEquipmentSlot slot : EntityEquipmentSlot.values()) {
                ItemStack playerStack = player.func_184582_a(slot);
                if (!playerStack.func_190926_b()) {
                    this.func_184201_a(slot, playerStack.func_77946_l());
                }
            }
        }

        /**
         * Health 1.0 means a single point of damage kills the clone, and the base attack damage is
         * zero. The 16-block follow range matches the reach given to EntityAIMoveTowardsTarget in
         * switchToCombatAI.
         */
        @Override
        protected void func_110147_ax() {
            super.func_110147_ax();
            func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(1.0D);
            func_110148_a(SharedMonsterAttributes.field_111263_d).func_111128_a(0.65D);
            func_110148_a(SharedMonsterAttributes.field_111264_e).func_111128_a(0.0D);
            func_110148_a(SharedMonsterAttributes.field_111265_b).func_111128_a(16.0D);
            func_110148_a(SharedMonsterAttributes.field_111266_c).func_111128_a(0.0D);
        }

        /**
         * After the base class sets up its AI, both lists are emptied and only swimming, wandering
         * and idle looking are added, so no target is picked during the run phase.
         */
        @Override
        protected void func_184651_r() {
            super.func_184651_r();

            this.field_70714_bg.field_75782_a.clear();
            this.field_70715_bh.field_75782_a.clear();

            this.field_70714_bg.func_75776_a(0, new EntityAISwimming(this));
            this.field_70714_bg.func_75776_a(1, new EntityAIWander(this, 0.9D));
            this.field_70714_bg.func_75776_a(2, new EntityAILookIdle(this));
        }

        /**
         * Rebuilds both lists from scratch, with lower numbers taking precedence: melee at 1 wins
         * over moving toward the target at 2, and wandering at 3 runs only when neither applies.
         */
        private void switchToCombatAI() {
            this.field_70714_bg.field_75782_a.clear();
            this.field_70715_bh.field_75782_a.clear();

            this.field_70714_bg.func_75776_a(0, new EntityAISwimming(this));
            this.field_70714_bg.func_75776_a(1, new SafeAIAttackMelee(this, 1.0D, true));
            this.field_70714_bg.func_75776_a(2, new EntityAIMoveTowardsTarget(this, 1.0D, 16.0F));
            this.field_70714_bg.func_75776_a(3, new EntityAIWander(this, 0.8D));
            this.field_70714_bg.func_75776_a(4, new EntityAILookIdle(this));

            // A target search is attempted on about one tick in ten, and sight is not required.
            // The filter accepts living mobs and players other than the summoner.
            this.field_70715_bh.func_75776_a(1, new EntityAINearestAttackableTarget(this, EntityLivingBase.class, 10, false, false, entity -> {
                EntityLivingBase target = (EntityLivingBase) entity;
                return target != null && target.func_70089_S()
                        && !target.equals(getSummoner())
                        && (target instanceof EntityMob || (target instanceof EntityPlayer && target != getSummoner()));
            }));
        }

        @Override
        public void func_70071_h_() {
            // Clearing a dead or removed target before the AI runs keeps this tick's tasks from
            // acting on a corpse.
            EntityLivingBase target = this.func_70638_az();
            if (target != null && (!target.func_70089_S() || target.field_70128_L)) {
                this.func_70624_b(null);
            }

            super.func_70071_h_();

            this.tickCount++;

            // Wander only at first, then start fighting
            if (this.initialRunPhase && this.tickCount >= this.runPhaseDuration) {
                this.initialRunPhase = false;
                switchToCombatAI();
            }

            // With tickCount at 10, 20, 30 and so on, each burst adds five puffs.
            if (this.tickCount % 10 == 0) {
                createAfterimageParticles();
            }

            // The comparison is strict, so with lifeSpan 200 the clone is removed on the update
            // where ticksExisted reaches 201.
            if (this.field_70173_aa > this.lifeSpan) {
                createDeathParticles();
                this.func_70106_y();
            }
        }

        private void createAfterimageParticles() {
            // Runs only on the server, whose spawnParticle sends the particles to nearby clients.
            // On the client it returns without spawning anything.
            if (!(this.field_70170_p instanceof WorldServer)) return;
            WorldServer ws = (WorldServer) this.field_70170_p;

            for (int i = 0; i < 5; i++) {
                // The offsets keep each puff inside the bounding box: x and z within half the
                // width of the centre, and y anywhere from the feet up to the full height.
                double px = this.field_70165_t + (this.field_70146_Z.nextDouble() - 0.5D) * this.field_70130_N;
                double py = this.field_70163_u + this.field_70146_Z.nextDouble() * this.field_70131_O;
                double pz = this.field_70161_v + (this.field_70146_Z.nextDouble() - 0.5D) * this.field_70130_N;
                ws.func_175739_a(EnumParticleTypes.CLOUD, px, py, pz, 1,
                        0.02D, 0.02D, 0.02D, 0.01D);
            }
        }

        /**
         * Places 15 cloud bursts on a ring, 24 degrees apart at radii of 0.5 to 1.0. Indices 0, 3,
         * 6, 9 and 12 also add an END_ROD particle, five in all.
         */
        private void createDeathParticles() {
            if (!(this.field_70170_p instanceof WorldServer)) return;
            WorldServer ws = (WorldServer) this.field_70170_p;

            for (int i = 0; i < 15; i++) {
                double angle = (i / 15.0D) * Math.PI * 2.0D;
                double radius = 0.5D + this.field_70146_Z.nextDouble() * 0.5D;
                double px = this.field_70165_t + Math.cos(angle) * radius;
                double py = this.field_70163_u + this.field_70146_Z.nextDouble() * this.field_70131_O;
                double pz = this.field_70161_v + Math.sin(angle) * radius;

                ws.func_175739_a(EnumParticleTypes.CLOUD, px, py, pz, 3,
                        0.1D, 0.1D, 0.1D, 0.05D);

                if (i % 3 == 0) {
                    ws.func_175739_a(EnumParticleTypes.END_ROD, px, py, pz, 1,
                            0.05D, 0.05D, 0.05D, 0.02D);
                }
            }

            // The sound is looked up in the registry by name on each call. A null player means no
            // listener is excluded.
            this.field_70170_p.func_184148_a(null,
                    this.field_70165_t, this.field_70163_u, this.field_70161_v,
                    SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("narutomod", "poof")),
                    SoundCategory.PLAYERS, 0.8F, 1.0F);
        }
    }

    /**
     * A melee task that checks the target is alive before each step and turns any exception from
     * the vanilla logic into "no attack" instead of letting it escape.
     */
    public static class SafeAIAttackMelee extends EntityAIAttackMelee {
        private final EntityCreature attackerCreature;

        public SafeAIAttackMelee(EntityCreature creature, double speedIn, boolean useLongMemory) {
            super(creature, speedIn, useLongMemory);
            this.attackerCreature = creature;
        }

        /**
         * Returns false when there is no live target and also when the parent check throws, so a
         * failure only skips this tick.
         */
        @Override
        public boolean func_75250_a() {
            EntityLivingBase target = this.attackerCreature.func_70638_az();
            if (target == null || !target.func_70089_S()) return false;

            try {
                return super.func_75250_a();
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public boolean func_75253_b() {
            EntityLivingBase target = this.attackerCreature.func_70638_az();
            if (target == null || !target.func_70089_S()) return false;

            try {
                return super.func_75253_b();
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * Always clears the attack target, even if the parent reset fails, so the target task can
         * choose a new victim later.
         */
        @Override
        public void func_75251_c() {
            try {
                super.func_75251_c();
            } catch (Exception e) {
            }

            this.attackerCreature.func_70624_b(null);
        }

        /**
         * Replaces the parent update completely: it stops the path when the target is gone, turns
         * to face the target, then either hits or closes distance.
         */
        @Override
        public void func_75246_d() {
            EntityLivingBase target = this.attackerCreature.func_70638_az();

            if (target == null || !target.func_70089_S()) {
                try {
                    this.attackerCreature.func_70661_as().func_75499_g();
                } catch (Exception e) {
                }
                return;
            }

            if (this.attackerCreature.func_70671_ap() != null) {
                try {
                    this.attackerCreature.func_70671_ap().func_75651_a(target, 30.0F, 30.0F);
                } catch (Throwable t) {
                }
            }

            double distanceSq;
            try {
                // Distance is measured to the bottom of the target's bounding box; if that lookup
                // fails the tick is abandoned.
                distanceSq = this.attackerCreature.func_70092_e(target.field_70165_t, target.func_174813_aQ().field_72338_b, target.field_70161_v);
            } catch (Exception e) {
                return;
            }

            // Reach is twice the attacker's width plus the target's width plus one, squared to
            // compare with distanceSq. For two 0.6-wide entities that is 2.8 blocks, or 7.84.
            double maxAttackDistance = (double) (this.attackerCreature.field_70130_N * 2.0F + target.field_70130_N + 1.0F);
            maxAttackDistance *= maxAttackDistance;

            // Within reach it swings the main hand and calls the attack on every update, without
            // the parent's timing.
            if (distanceSq <= maxAttackDistance) {
                try {
                    this.attackerCreature.func_184609_a(EnumHand.MAIN_HAND);
                    this.attackerCreature.func_70652_k(target);
                } catch (Exception e) {
                }
            } else {
                try {
                    // Out of reach it asks the navigator again for a path to the target at speed
                    // 1.0.
                    this.attackerCreature.func_70661_as().func_75497_a(target, 1.0D);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Creates the renderer holder and registers it during pre-initialization.
     */
    public void preInit(FMLPreInitializationEvent event) {
        new Renderer().register();
    }

    public static class Renderer extends EntityRendererRegister {
        @SideOnly(Side.CLIENT)
        @Override
        public void register() {
            RenderingRegistry.registerEntityRenderingHandler(EntityCustom.class, renderManager ->
                    new RenderAfterimageClone(renderManager));
        }

        @SideOnly(Side.CLIENT)
        public static class RenderAfterimageClone extends EntityClone.ClientRLM.RenderClone<EntityCustom> {

            public RenderAfterimageClone(RenderManager renderManager) {
                EntityClone.ClientRLM.getInstance().super(renderManager);
                // Sets a smaller shadow under the clone.
                this.field_76989_e = 0.3f;
            }

            @Override
            public void func_76986_a(EntityCustom entity, double x, double y, double z, float entityYaw, float partialTicks) {
                GlStateManager.func_179094_E();
                GlStateManager.func_179147_l();
                GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
                GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 0.8F);

                super.func_76986_a(entity, x, y, z, entityYaw, partialTicks);

                GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
                GlStateManager.func_179084_k();
                GlStateManager.func_179121_F();
            }

            /**
             * Always returns true, so the name tag is drawn whatever the base rules would decide.
             */
            @Override
            protected boolean func_177070_b(EntityCustom entity) {
                return true;
            }
        }
    }
}
