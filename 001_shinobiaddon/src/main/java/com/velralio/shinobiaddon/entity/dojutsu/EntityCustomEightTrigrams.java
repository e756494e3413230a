/*
 * Spawns an invulnerable, nearly zero-size marker entity at a living owner's feet that stands for
 * an active palm-strike formation, plus the client renderer that draws it as a flat textured
 * square on the ground. Owner identity and the golden look are stored in synced data, so the
 * client and a reloaded server can find the owner again on demand through getOwnerPlayer. Each
 * server tick checks that the owner is alive and, for a player, that the formation flag and an
 * active Byakugan helmet are still present. While they are, it refreshes an action-bar counter and
 * buffs; when any check fails, it removes itself and clears the owner's flag.
 */
package com.velralio.shinobiaddon.entity.dojutsu;

import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;

import java.util.UUID;

import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.culling.ICamera;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import org.lwjgl.opengl.GL11;

public class EntityCustomEightTrigrams extends Entity {

    /**
     * Synced flag that selects the tint and the texture on the client; it is set in the owner
     * constructor or from saved data.
     */
    private static final DataParameter<Boolean> IS_GOLDEN =
            EntityDataManager.func_187226_a(EntityCustomEightTrigrams.class, DataSerializers.field_187198_h);

    /**
     * Owner UUID as text, synced so the client can resolve the owner; an empty string means no
     * owner is known.
     */
    private static final DataParameter<String> OWNER_UUID_SYNC =
            EntityDataManager.func_187226_a(EntityCustomEightTrigrams.class, DataSerializers.field_187194_d);

    // Texture paths
    private static final ResourceLocation TEXTURE_REGULAR =
            new ResourceLocation("shinobiaddon", "textures/entity/eight_trigrams.png");
    private static final ResourceLocation TEXTURE_GOLDEN =
            new ResourceLocation("shinobiaddon", "textures/entity/eight_trigrams_golden.png");

    private static final String JUTSU_ACTIVE_KEY = "custom_64_palms_active";

    public static final double EFFECT_RADIUS = 16.0D;
    /**
     * Lifetime cap in ticks: 1000 ticks is 50 seconds at the normal 20 ticks per second.
     */
    public static final int MAX_DURATION = 1000;

    private EntityLivingBase ownerPlayer;
    /**
     * Entity-id fallback for finding the owner; -1 means unknown.
     */
    private int ownerEntityId = -1;

    public EntityCustomEightTrigrams(World world) {
        super(world);
        this.func_70105_a(0.1F, 0.1F);
        this.field_70178_ae = true;
        this.field_70158_ak = true; // Render even outside the view frustum
        this.func_184224_h(true);   // Invulnerable
        this.ownerPlayer = null;
    }

    /**
     * The marker is placed at the owner's position with zero yaw and pitch; the golden look is
     * chosen only when the owner is a player wearing the Byakugan helmet that reports the golden
     * variant.
     */
    public EntityCustomEightTrigrams(EntityLivingBase owner) {
        this(owner.field_70170_p);
        this.setOwnerPlayer(owner);
        this.func_70012_b(owner.field_70165_t, owner.field_70163_u, owner.field_70161_v, 0, 0);

        boolean isGolden = false;
        if (owner instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) owner;
            ItemStack helmet = player.func_184582_a(EntityEquipmentSlot.HEAD);
            if (!helmet.func_190926_b() && helmet.func_77973_b() == ItemDynamicByakugan.helmet) {
                isGolden = ItemDynamicByakugan.isGoldenVariant(helmet);
            }
        }
        this.field_70180_af.func_187227_b(IS_GOLDEN, isGolden);
    }

    @Override
    protected void func_70088_a() {
        // Defaults are registered here, before either constructor writes real values.
        this.field_70180_af.func_187214_a(IS_GOLDEN, false);
        this.field_70180_af.func_187214_a(OWNER_UUID_SYNC, "");
    }

    /**
     * Resolves the owner lazily and caches the result. A synced UUID is looked up only among
     * players, so a non-player owner is found only through the entity id. A malformed UUID is
     * ignored, and the method keeps returning null.
     */
    public EntityLivingBase getOwnerPlayer() {
        if (this.ownerPlayer == null) {
            String syncedUUID = this.field_70180_af.func_187225_a(OWNER_UUID_SYNC);
            if (!syncedUUID.isEmpty()) {
                try {
                    UUID uuid = UUID.fromString(syncedUUID);
                    Entity e = this.field_70170_p.func_152378_a(uuid);
                    if (e instanceof EntityLivingBase) this.ownerPlayer = (EntityLivingBase) e;
                } catch (IllegalArgumentException ignored) {}
            } else if (this.ownerEntityId != -1 && !this.field_70170_p.field_72995_K) {
                Entity e = this.field_70170_p.func_73045_a(this.ownerEntityId);
                if (e instanceof EntityLivingBase) this.ownerPlayer = (EntityLivingBase) e;
            }
        }
        return this.ownerPlayer;
    }

    /**
     * Expects a non-null owner: it also stamps JUTSU_ACTIVE_KEY as true in the owner's entity
     * data, which removal later clears.
     */
    public void setOwnerPlayer(EntityLivingBase player) {
        this.ownerPlayer = player;
        this.ownerEntityId = player.func_145782_y();
        this.field_70180_af.func_187227_b(OWNER_UUID_SYNC, player.func_110124_au().toString());
        player.getEntityData().func_74757_a(JUTSU_ACTIVE_KEY, true);
    }

    public boolean isGoldenVariant() {
        return this.field_70180_af.func_187225_a(IS_GOLDEN);
    }

    @Override
    public boolean func_70097_a(DamageSource source, float amount) { return false; }

    @Override
    public void func_70106_y() {
        // The flag is cleared only if the owner was cached, so an owner that was never resolved
        // keeps the key.
        if (this.ownerPlayer != null) this.ownerPlayer.getEntityData().func_82580_o(JUTSU_ACTIVE_KEY);
        super.func_70106_y();
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();

        // All checks and effects run only on the server; the client copy just renders.
        if (this.field_70170_p.field_72995_K) return;

        EntityLivingBase owner = getOwnerPlayer();
        if (owner == null || !owner.func_70089_S()) {
            this.func_70106_y();
            return;
        }

        // Check if this is a player and if jutsu is still active
        if (owner instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) owner;

            // CHECK 1: Is the jutsu still active?
            if (!player.getEntityData().func_74767_n("sixty_four_palms_active")) {
                this.func_70106_y();
                return;
            }

            // CHECK 2: Does player still have helmet active?
            ItemStack helmet = player.func_184582_a(EntityEquipmentSlot.HEAD);
            if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicByakugan.helmet
                    || !ItemDynamicByakugan.isActive(helmet)) {
                this.func_70106_y();
                return;
            }

            // Update strikes count display
            if (this.field_70173_aa % 40 == 0) {
                int strikes = player.getEntityData().func_74762_e("sixty_four_palms_strikes");
                boolean isExtended = player.getEntityData().func_74767_n("sixty_four_palms_extended");
                player.func_146105_b(new TextComponentString("Eight Trigrams Formation Active | " + strikes + "/" + (isExtended ? "128" : "64")), true);
            }

            // Apply effects to player
            if (this.field_70173_aa % 40 == 4) {
                player.func_70690_d(new PotionEffect(MobEffects.field_76420_g, 50, 1)); // Strength
                player.func_70690_d(new PotionEffect(MobEffects.field_76422_e, 50, 3)); // Haste
            }
        }

        // Ensure entity doesn't exist forever as a safety net
        if (this.field_70173_aa > MAX_DURATION) {
            this.func_70106_y();
        }
    }

    @Override
    protected void func_70037_a(NBTTagCompound compound) {
        if (compound.func_74764_b("IsGolden")) {
            this.field_70180_af.func_187227_b(IS_GOLDEN, compound.func_74767_n("IsGolden"));
        }
        // A saved UUID wins; the stored entity id is read only when no UUID was saved.
        if (compound.func_74764_b("OwnerUUID")) {
            String uuid = compound.func_74779_i("OwnerUUID");
            this.field_70180_af.func_187227_b(OWNER_UUID_SYNC, uuid);
        } else if (compound.func_74764_b("OwnerEntityId")) {
            this.ownerEntityId = compound.func_74762_e("OwnerEntityId");
        }
    }

    @Override
    protected void func_70014_b(NBTTagCompound compound) {
        compound.func_74757_a("IsGolden", this.field_70180_af.func_187225_a(IS_GOLDEN));
        // The id is always written, even -1; when it is read back beside a UUID it is ignored.
        compound.func_74768_a("OwnerEntityId", this.ownerEntityId);
        String uuid = this.field_70180_af.func_187225_a(OWNER_UUID_SYNC);
        if (!uuid.isEmpty()) compound.func_74778_a("OwnerUUID", uuid);
    }

    // ===== CLIENT RENDERER =====
    @SideOnly(Side.CLIENT)
    public static class RenderCustomEightTrigrams extends Render<EntityCustomEightTrigrams> {

        public RenderCustomEightTrigrams(RenderManager renderManager) {
            super(renderManager);
        }

        @Override
        public boolean func_177071_a(EntityCustomEightTrigrams entity, ICamera camera, double camX, double camY, double camZ) {
            // Returning true skips frustum culling, so the 12-block square stays visible when its
            // tiny bounding box is off screen.
            return true;
        }

        @Override
        public void func_76986_a(EntityCustomEightTrigrams entity, double x, double y, double z, float entityYaw, float partialTicks) {
            func_180548_c(entity);

            GlStateManager.func_179094_E();
            GlStateManager.func_179129_p();
            GlStateManager.func_179147_l();
            GlStateManager.func_179140_f();

            GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
            // Sets the lightmap to full brightness, 240, so the square glows the same in dark
            // areas.
            OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, 240.0F, 240.0F);

            // The 0.05 lift keeps the square just above the block surface instead of exactly on
            // it.
            GlStateManager.func_179137_b(x, y + 0.05D, z);
            // Rotating 90 degrees about X lays the square, built in the XY plane, flat on the
            // ground.
            GlStateManager.func_179114_b(90.0F, 1.0F, 0.0F, 0.0F);

            if (entity.isGoldenVariant()) {
                GlStateManager.func_179131_c(1.0F, 0.85F, 0.4F, 0.85F); // Golden, slightly transparent
            } else {
                GlStateManager.func_179131_c(0.8F, 0.95F, 1.0F, 0.85F); // Blue-white, slightly transparent
            }

            // Half-width of the square, so it spans 12 blocks, from -6 to 6 on each axis around
            // the marker.
            float size = 6.0F;

            Tessellator tessellator = Tessellator.func_178181_a();
            BufferBuilder buffer = tessellator.func_178180_c();

            buffer.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181707_g);
            // The UV corners run from 0 to 1, so the whole texture is stretched once across the
            // square.
            buffer.func_181662_b(-size, -size, 0.0D).func_187315_a(0.0D, 0.0D).func_181675_d();
            buffer.func_181662_b(-size,  size, 0.0D).func_187315_a(0.0D, 1.0D).func_181675_d();
            buffer.func_181662_b( size,  size, 0.0D).func_187315_a(1.0D, 1.0D).func_181675_d();
            buffer.func_181662_b( size, -size, 0.0D).func_187315_a(1.0D, 0.0D).func_181675_d();
            tessellator.func_78381_a();

            // The colour is reset and the states are undone in reverse order before the matrix
            // pop, so later draws are not tinted, blended or unlit.
            GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
            GlStateManager.func_179145_e();
            GlStateManager.func_179084_k();
            GlStateManager.func_179089_o();
            GlStateManager.func_179121_F();

            super.func_76986_a(entity, x, y, z, entityYaw, partialTicks);
        }

        @Override
        protected ResourceLocation func_110775_a(EntityCustomEightTrigrams entity) {
            // Uses the same synced flag as the tint, so the golden texture and the golden colour
            // always appear together.
            return entity.isGoldenVariant() ? TEXTURE_GOLDEN : TEXTURE_REGULAR;
        }
    }
}
