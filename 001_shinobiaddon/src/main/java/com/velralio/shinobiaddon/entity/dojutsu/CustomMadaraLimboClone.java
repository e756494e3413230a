/*
 * Defines and registers a clone entity that follows its summoner and can only be seen or hurt by
 * entities that pass one shared detection test. initElements registers the entity under id 600,
 * and preInit registers its client renderer. EntityCustom's canBeDetectedBy is the shared gate:
 * the damage override and both render overrides consult it, so an attacker or viewer that fails it
 * neither damages nor sees the clone. The clone lives on a fixed tick budget, then snaps to its
 * summoner before func_70106_y is called.
 */
package com.velralio.shinobiaddon.entity.dojutsu;

import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.EntityMoveHelper;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.util.DamageSource;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;
import net.minecraftforge.fml.client.registry.RenderingRegistry;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.registry.EntityEntryBuilder;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.ElementsNarutomodMod;
import net.narutomod.PlayerTracker;
import net.narutomod.entity.EntityClone;
import net.narutomod.entity.EntityRendererRegister;
import net.narutomod.item.ItemJutsu;
import net.narutomod.item.ItemRinnegan;
import net.narutomod.item.ItemSenjutsu;
import net.narutomod.item.ItemSixPathSenjutsu;
import net.narutomod.item.ItemTenseigan;
import net.narutomod.procedure.ProcedureUtils;

@ElementsNarutomodMod.ModElement.Tag
public class CustomMadaraLimboClone extends ElementsNarutomodMod.ModElement {

    public static final int ENTITYID = 600;
    public static final double CHAKRA_USAGE = 500.0;

    public CustomMadaraLimboClone(ElementsNarutomodMod instance) {
        super(instance, 800);
    }

    @Override
    public void initElements() {
        // The entry is added as a supplier, so it is built when the elements list is consumed
        // rather than here. tracker(64, 3, true) sets the tracking range, the update frequency and
        // velocity updates.
        this.elements.entities.add(() -> EntityEntryBuilder.create().entity(EntityCustom.class)
                .id(new ResourceLocation("shinobiaddon", "madara_limbo_clone"), ENTITYID)
                .name("madara_limbo_clone").tracker(64, 3, true)
                .build());
    }

    public static class EntityCustom extends EntityClone._Base implements ItemJutsu.IJutsu {

        private final int lifeSpan = 400;

        /**
         * Constructor taking only a World. It applies the same func_184224_h(true) and
         * field_70138_W of 1.5 as the summoner constructor, but leaves field_111264_e and the move
         * helper at their inherited values.
         */
        public EntityCustom(World world) {
            super(world);
            this.func_184224_h(true);
            this.field_70138_W = 1.5F;
        }

        public EntityCustom(EntityLivingBase user) {
            super(user);
            this.func_184224_h(true);
            this.func_174805_g(false);
            this.field_70138_W = 1.5F;
            // Damage scales with the summoner: a player's ninja level, or another mob's modified
            // attack damage, is quartered into field_111264_e. A player at level 80 gives 80 *
            // 0.25 = 20.
            double baseDamage = (user instanceof EntityPlayer)
                    ? (double)PlayerTracker.getNinjaLevel((EntityPlayer)user)
                    : ProcedureUtils.getModifiedAttackDamage(user);
            this.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111128_a(baseDamage * 0.25);
            this.field_70765_h = new EntityMoveHelper(this);
        }

        @Override
        public ItemJutsu.JutsuEnum.Type getJutsuType() {
            return ItemJutsu.JutsuEnum.Type.NINJUTSU;
        }

        @Override
        protected void func_184651_r() {
            super.func_184651_r();
            // The follow task is added at priority 2, with arguments 0.6 and 5.0F, on top of
            // whatever tasks the parent set up.
            this.field_70714_bg.func_75776_a(2, new EntityClone.AIFollowSummoner(this, 0.6D, 5.0F));
        }

        @Override
        protected void func_110147_ax() {
            super.func_110147_ax();
            // These values are set after the parent registers its attributes, so they replace
            // whatever base values the parent gave.
            this.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(250.0D);
            this.func_110148_a(SharedMonsterAttributes.field_111263_d).func_111128_a(0.6D);
            this.func_110148_a(SharedMonsterAttributes.field_111265_b).func_111128_a(64.0D);
        }

        @Override
        public boolean func_70097_a(DamageSource source, float amount) {
            // Damage reaches the parent only when the attacker is a living entity other than the
            // summoner and passes canBeDetectedBy. An attacker that fails detection is instead
            // passed to func_70604_c. Every other case, including sources with no living attacker
            // and hits by the summoner, returns false.
            Entity attacker = source.func_76346_g();
            if (attacker instanceof EntityLivingBase && !attacker.equals(this.getSummoner())) {
                if (this.canBeDetectedBy((EntityLivingBase)attacker)) {
                    return super.func_70097_a(source, amount);
                } else {
                    this.func_70604_c((EntityLivingBase)attacker);
                }
            }
            return false;
        }

        @Override
        public boolean func_70067_L() {
            return false;
        }

        @Override
        public boolean func_70104_M() {
            return false;
        }

        /**
         * The summoner always qualifies. Otherwise any one of the eye, item or sage checks is
         * enough, and the player-only checks are skipped for non-player living entities.
         */
        private boolean canBeDetectedBy(Entity entity) {
            return entity.equals(this.getSummoner())
                    || (entity instanceof EntityLivingBase && ItemRinnegan.wearingRinnegan((EntityLivingBase)entity))
                    || (entity instanceof EntityPlayer && ProcedureUtils.hasItemInInventory((EntityPlayer)entity, ItemSixPathSenjutsu.block))
                    || (entity instanceof EntityLivingBase && ItemTenseigan.isWearing((EntityLivingBase)entity))
                    || (entity instanceof EntityPlayer && hasSlugSageMode((EntityPlayer)entity))
                    || (entity instanceof EntityPlayer && hasAxolotlSageMode((EntityPlayer)entity))
                    || (entity instanceof EntityPlayer && hasOriginalSageMode((EntityPlayer)entity))
                    || (entity instanceof EntityPlayer && hasActiveEMS((EntityPlayer)entity))
                    || (entity instanceof EntityPlayer && hasActiveTensei((EntityPlayer)entity));
        }

        /**
         * True only when the head slot holds the dynamic Sharingan helmet with the Eternal
         * Mangekyo flag and a form of 3, 4 or 5. Form 2 fails even with the flag set.
         */
        private boolean hasActiveEMS(EntityPlayer player) {
            ItemStack helmet = player.func_184582_a(EntityEquipmentSlot.HEAD);
            if (helmet.func_77973_b() != ItemDynamicSharingan.helmet) return false;
            if (!ItemDynamicSharingan.hasEternalMangekyo(helmet)) return false;
            int form = ItemDynamicSharingan.getSharinganForm(helmet);
            return form == 3 || form == 4 || form == 5;
        }

        /**
         * Same pattern for the dynamic Byakugan helmet: it must be marked Tenseigan and report
         * form 2 exactly.
         */
        private boolean hasActiveTensei(EntityPlayer player) {
            ItemStack helmet = player.func_184582_a(EntityEquipmentSlot.HEAD);
            if (helmet.func_77973_b() != ItemDynamicByakugan.helmet) return false;
            if (!ItemDynamicByakugan.isTenseigan(helmet)) return false;
            int form = ItemDynamicByakugan.getCurrentForm(helmet);
            return form == 2;
        }

        /**
         * Reads a boolean from the player's persistent entity NBT, where a missing key counts as
         * false.
         */
        private boolean hasSlugSageMode(EntityPlayer player) {
            return player.getEntityData().func_74767_n("SlugSageModeActive");
        }

        private boolean hasAxolotlSageMode(EntityPlayer player) {
            return player.getEntityData().func_74767_n("AxolotlSageModeActive");
        }

        private boolean hasOriginalSageMode(EntityPlayer player) {
            return ItemSenjutsu.isSageModeActivated(player);
        }

        @Override
        public void func_70071_h_() {
            super.func_70071_h_();
            // After 400 ticks the clone is placed on the summoner each tick. Removal waits until
            // the counter passes lifeSpan + 2, so ticks 401 and 402 only move it, and func_70106_y
            // runs from tick 403. Without a summoner the clone is not moved but is still removed
            // on that schedule.
            if (this.field_70173_aa > this.lifeSpan) {
                if (this.getSummoner() != null) {
                    this.func_82149_j(this.getSummoner());
                    this.func_70634_a(this.field_70165_t, this.field_70163_u, this.field_70161_v);
                }
                if (this.field_70173_aa > this.lifeSpan + 2) {
                    this.func_70106_y();
                }
            }
        }
    }

    @Override
    public void preInit(FMLPreInitializationEvent event) {
        new Renderer().register();
    }

    public static class Renderer extends EntityRendererRegister {
        @Override
        @SideOnly(Side.CLIENT)
        public void register() {
            RenderingRegistry.registerEntityRenderingHandler(EntityCustom.class,
                    renderManager -> new RenderCustom(renderManager));
        }

        @SideOnly(Side.CLIENT)
        public class RenderCustom extends EntityClone.ClientRLM.RenderClone<EntityCustom> {
            public RenderCustom(RenderManager renderManager) {
                // RenderClone is an inner class of ClientRLM, so it is constructed with the
                // ClientRLM singleton as its enclosing instance.
                EntityClone.ClientRLM.getInstance().super(renderManager);
                this.field_76989_e = 0.0F;
            }

            @Override
            public void doRender(EntityCustom entity, double x, double y, double z, float entityYaw, float partialTicks) {
                // The model is drawn only when the entity in field_76990_c.field_78734_h passes
                // canBeDetectedBy. The TRANSPARENT_MODEL profile is set before drawing and cleared
                // after, so it does not carry into later rendering.
                if (entity.canBeDetectedBy(this.field_76990_c.field_78734_h)) {
                    GlStateManager.func_187408_a(GlStateManager.Profile.TRANSPARENT_MODEL);
                    super.doRender(entity, x, y, z, entityYaw, partialTicks);
                    GlStateManager.func_187440_b(GlStateManager.Profile.TRANSPARENT_MODEL);
                }
            }

            @Override
            protected void renderLayers(EntityCustom entity, float f0, float f1, float f2, float f3, float f4, float f5, float f6) {
                // Layers use the same gate and profile pairing, so a viewer who cannot detect the
                // clone sees neither body nor layers.
                if (entity.canBeDetectedBy(this.field_76990_c.field_78734_h)) {
                    GlStateManager.func_187408_a(GlStateManager.Profile.TRANSPARENT_MODEL);
                    super.renderLayers(entity, f0, f1, f2, f3, f4, f5, f6);
                    GlStateManager.func_187440_b(GlStateManager.Profile.TRANSPARENT_MODEL);
                }
            }

            @Override
            protected boolean func_177070_b(EntityCustom entity) {
                return false;
            }
        }
    }
}
