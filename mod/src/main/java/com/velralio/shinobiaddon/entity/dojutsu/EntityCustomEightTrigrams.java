/*
 * Spawns a flat, glowing formation disc under a living owner and keeps it only while the owner's
 * palm technique and worn dojutsu stay active. The owner is stored three ways: a cached reference,
 * a runtime entity id, and a UUID string in synced entity data; getOwnerPlayer rebuilds the
 * reference from the latter two after a reload or on a client. Each server tick rechecks the owner
 * and, for players, posts a strike counter and refreshes two potion effects. The nested renderer
 * draws one tinted 12x12 quad whose colour and texture follow the synced golden flag.
 */
package com.velralio.shinobiaddon.entity.dojutsu;

import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicKetsuryugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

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

/**
 * Custom Eight Trigrams - Supports 2 color variants
 *
 * Marks the owner's jutsu as active when set up and clears that state when the entity dies.
 */
public class EntityCustomEightTrigrams extends Entity {

    /**
     * Synced to clients so the renderer can choose tint and texture without server-only helmet
     * data.
     */
    private static final DataParameter<Boolean> IS_GOLDEN =
            EntityDataManager.func_187226_a(EntityCustomEightTrigrams.class, DataSerializers.field_187198_h);
    /**
     * Holds the owner UUID as a string; the empty string means no owner has been set.
     */
    private static final DataParameter<String> OWNER_UUID_SYNC =
            EntityDataManager.func_187226_a(EntityCustomEightTrigrams.class, DataSerializers.field_187194_d);

    private static final ResourceLocation TEXTURE_REGULAR =
            new ResourceLocation("dynamicdojutsu", "textures/entity/eight_trigrams.png");
    private static final ResourceLocation TEXTURE_GOLDEN =
            new ResourceLocation("dynamicdojutsu", "textures/entity/eight_trigrams_golden.png");

    private static final String JUTSU_ACTIVE_KEY = "custom_64_palms_active";

    public static final double EFFECT_RADIUS = 16.0;
    public static final int MAX_DURATION = 1000; // 50 seconds

    private EntityLivingBase ownerPlayer;
    /**
     * Runtime entity id of the owner, or -1 when unset; used only when no UUID string is present.
     */
    private int ownerEntityId = -1;

    /**
     * Gives a 0.1 hitbox, fire immunity, frustum-check bypass and invulnerability, with no owner
     * yet.
     */
    public EntityCustomEightTrigrams(World world) {
        super(world);
        this.func_70105_a(0.1F, 0.1F);
        this.field_70178_ae = true;
        this.field_70158_ak = true;
        this.func_184224_h(true);
        this.ownerPlayer = null;
    }

    public EntityCustomEightTrigrams(EntityLivingBase owner) {
        // Delegating first runs entityInit through super(world), so both data parameters are
        // registered before setOwnerPlayer and the golden flag write to them.
        this(owner.field_70170_p);
        this.setOwnerPlayer(owner);
        this.func_70012_b(owner.field_70165_t, owner.field_70163_u, owner.field_70161_v, 0.0F, 0.0F);

        // Golden only when the owner is a player whose head slot holds the Byakugan helmet and
        // that helmet reports its golden variant; every other owner gets the regular colours.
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
        this.field_70180_af.func_187214_a(IS_GOLDEN, false);
        this.field_70180_af.func_187214_a(OWNER_UUID_SYNC, "");
    }

    public EntityLivingBase getOwnerPlayer() {
        // Resolves lazily and caches the result, so the lookups run only until one succeeds.
        if (this.ownerPlayer == null) {
            String syncedUUID = this.field_70180_af.func_187225_a(OWNER_UUID_SYNC);
            // A non-empty UUID takes priority; the entity id is tried only when the UUID is empty,
            // and only on the server.
            if (!syncedUUID.isEmpty()) {
                try {
                    // A malformed UUID string is swallowed, leaving the owner null, which makes
                    // the next server tick kill the entity.
                    java.util.UUID uuid = java.util.UUID.fromString(syncedUUID);
                    // The UUID lookup searches players only, so a non-player owner resolves
                    // through this branch only if it is a player.
                    Entity e = this.field_70170_p.func_152378_a(uuid);
                    if (e instanceof EntityLivingBase) {
                        this.ownerPlayer = (EntityLivingBase) e;
                    }
                } catch (IllegalArgumentException e) { }
            } else if (this.ownerEntityId != -1 && !this.field_70170_p.field_72995_K) {
                Entity e = this.field_70170_p.func_73045_a(this.ownerEntityId);
                if (e instanceof EntityLivingBase) {
                    this.ownerPlayer = (EntityLivingBase) e;
                }
            }
        }
        return this.ownerPlayer;
    }

    public void setOwnerPlayer(EntityLivingBase player) {
        this.ownerPlayer = player;
        this.ownerEntityId = player.func_145782_y();
        this.field_70180_af.func_187227_b(OWNER_UUID_SYNC, player.func_110124_au().toString());

        // Mark jutsu as active
        player.getEntityData().func_74757_a(JUTSU_ACTIVE_KEY, true);
    }

    public boolean isGoldenVariant() {
        return this.field_70180_af.func_187225_a(IS_GOLDEN);
    }

    @Override
    public boolean func_70097_a(DamageSource source, float amount) {
        // Refuses all damage, matching the invulnerable flag set in the constructor.
        return false;
    }

    @Override
    public void func_70106_y() {
        // Clear active state
        if (this.ownerPlayer != null) {
            this.ownerPlayer.getEntityData().func_82580_o(JUTSU_ACTIVE_KEY);
        }

        super.func_70106_y();
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();

        // All owner checks, messages and effects run on the server only; clients just render.
        if (this.field_70170_p.field_72995_K) return;

        EntityLivingBase owner = this.getOwnerPlayer();
        // A missing or dead owner goes to the else branch and removes the entity immediately.
        if (owner != null && owner.func_70089_S()) {
            if (owner instanceof EntityPlayer) {
                EntityPlayer player = (EntityPlayer) owner;

                // The owner's persistent data must hold sixty_four_palms_active as true; a missing
                // key reads false and ends the formation.
                if (!player.getEntityData().func_74767_n("sixty_four_palms_active")) {
                    this.func_70106_y();
                    return;
                }

                ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
                boolean dojutsuActive = false;
                // An empty helmet or any item other than the three known dojutsu leaves
                // dojutsuActive false, so the formation ends.
                if (!helmet.func_190926_b()) {
                    if (helmet.func_77973_b() == ItemDynamicSharingan.helmet) {
                        dojutsuActive = ItemDynamicSharingan.isActive(helmet);
                    } else if (helmet.func_77973_b() == ItemDynamicByakugan.helmet) {
                        dojutsuActive = ItemDynamicByakugan.isActive(helmet);
                    } else if (helmet.func_77973_b() == ItemDynamicKetsuryugan.helmet) {
                        dojutsuActive = ItemDynamicKetsuryugan.isActive(helmet);
                    }
                }

                if (!dojutsuActive) {
                    this.func_70106_y();
                    return;
                }

                // Fires once every 40 ticks, at ticks 0, 40, 80 and so on, as an action-bar
                // message; extended mode raises the cap from 64 to 128, for example 37/128.
                if (this.field_70173_aa % 40 == 0) {
                    int strikes = player.getEntityData().func_74762_e("sixty_four_palms_strikes");
                    boolean isExtended = player.getEntityData().func_74767_n("sixty_four_palms_extended");
                    int maxStrikes = isExtended ? 128 : 64;
                    player.func_146105_b(new TextComponentString(
                            "Eight Trigrams Formation Active | " + strikes + "/" + maxStrikes
                    ), true);
                }

                // Offset by 4 ticks from the message; each effect lasts 50 ticks and is reapplied
                // every 40, so one given at tick 4 runs to 54 and is renewed at tick 44, leaving
                // no gap. Amplifiers 1 and 3 mean levels II and IV.
                if (this.field_70173_aa % 40 == 4) {
                    player.func_70690_d(new PotionEffect(MobEffects.field_76420_g, 50, 1));
                    player.func_70690_d(new PotionEffect(MobEffects.field_76422_e, 50, 3));
                }
            }

            // Strictly greater, so the entity lives through tick 1000 and is removed at tick 1001;
            // this applies to non-player owners as well.
            if (this.field_70173_aa > MAX_DURATION) {
                this.func_70106_y();
            }
        } else {
            this.func_70106_y();
        }
    }

    @Override
    protected void func_70037_a(NBTTagCompound compound) {
        // Keys are optional; an absent IsGolden keeps the default false from entityInit.
        if (compound.func_74764_b("IsGolden")) {
            this.field_70180_af.func_187227_b(IS_GOLDEN, compound.func_74767_n("IsGolden"));
        }
        // When both keys are present, as writeEntityToNBT always produces once an owner was set,
        // the UUID wins and the saved entity id is ignored.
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
        // Always written, including -1 for an unset owner.
        compound.func_74768_a("OwnerEntityId", this.ownerEntityId);
        String uuid = this.field_70180_af.func_187225_a(OWNER_UUID_SYNC);
        // Omitted when empty so reading leaves the UUID at its empty default and can fall back to
        // the entity id.
        if (!uuid.isEmpty()) {
            compound.func_74778_a("OwnerUUID", uuid);
        }
    }

    @SideOnly(Side.CLIENT)
    public static class RenderCustomEightTrigrams extends Render<EntityCustomEightTrigrams> {

        public RenderCustomEightTrigrams(RenderManager renderManager) {
            super(renderManager);
        }

        @Override
        public boolean func_177071_a(EntityCustomEightTrigrams entity, ICamera camera,
                                     double camX, double camY, double camZ) {
            // Always drawn, because the 0.1 hitbox would otherwise be culled while parts of the
            // 12-block quad are still on screen.
            return true;
        }

        @Override
        public void func_76986_a(EntityCustomEightTrigrams entity, double x, double y, double z,
                                 float entityYaw, float partialTicks) {
            // Binds the texture from getEntityTexture before any state changes, so the golden flag
            // picks the image.
            this.func_180548_c(entity);
            GlStateManager.func_179094_E();

            GlStateManager.func_179129_p(); // Disable cull
            GlStateManager.func_179147_l(); // Enable blend
            GlStateManager.func_179140_f(); // Disable lighting
            GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);

            // Forces full lightmap brightness so the disc glows regardless of local light.
            OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, 240.0F, 240.0F);

            // The 0.05 lift keeps the quad just above the feet-level position; the 90 degree X
            // rotation then lays the XY-plane quad flat.
            GlStateManager.func_179137_b(x, y + 0.05, z);
            GlStateManager.func_179114_b(90.0F, 1.0F, 0.0F, 0.0F);

            // Golden tints warm yellow, regular tints pale blue; both use 0.85 alpha with the
            // blend function set above.
            if (entity.isGoldenVariant()) {
                GlStateManager.func_179131_c(1.0F, 0.85F, 0.4F, 0.85F);
            } else {
                GlStateManager.func_179131_c(0.8F, 0.95F, 1.0F, 0.85F);
            }

            // Half-width, so the quad spans from -6 to 6, 12 blocks across, centred on the entity.
            float size = 6.0F;
            Tessellator tessellator = Tessellator.func_178181_a();
            BufferBuilder buffer = tessellator.func_178180_c();
            buffer.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181707_g);

            // Four corners with UV 0 to 1, mapping the whole texture once onto the quad.
            buffer.func_181662_b(-size, -size, 0.0D).func_187315_a(0.0D, 0.0D).func_181675_d();
            buffer.func_181662_b(-size, size, 0.0D).func_187315_a(0.0D, 1.0D).func_181675_d();
            buffer.func_181662_b(size, size, 0.0D).func_187315_a(1.0D, 1.0D).func_181675_d();
            buffer.func_181662_b(size, -size, 0.0D).func_187315_a(1.0D, 0.0D).func_181675_d();

            tessellator.func_78381_a();

            // Resets colour, lighting, blend and culling before popping the matrix so later
            // renders are unaffected.
            GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
            GlStateManager.func_179145_e();
            GlStateManager.func_179084_k();
            GlStateManager.func_179089_o();

            GlStateManager.func_179121_F();
            super.func_76986_a(entity, x, y, z, entityYaw, partialTicks);
        }

        @Override
        protected ResourceLocation func_110775_a(EntityCustomEightTrigrams entity) {
            // Keeps texture choice in step with the tint chosen in doRender, both read from the
            // synced flag.
            return entity.isGoldenVariant() ? TEXTURE_GOLDEN : TEXTURE_REGULAR;
        }
    }
}
