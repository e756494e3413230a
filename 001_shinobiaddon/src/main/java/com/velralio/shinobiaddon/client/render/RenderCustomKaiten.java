/*
 * Draws the Kaiten entity on the client as a spinning, see-through OBJ shell. The constructor
 * bakes the model once. Each frame, the render method sets up transform and blend state, then
 * calls renderModel twice: first for a core layer, then for a slightly larger outer layer. Spin
 * speed, size, texture and tint all come from the entity. The shell is drawn fainter when the
 * local player owns it and is looking from first person.
 */
package com.velralio.shinobiaddon.client.render;

import com.velralio.shinobiaddon.entity.dojutsu.EntityCustomKaiten;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.IBakedModel;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.model.obj.OBJLoader;
import net.minecraftforge.client.model.obj.OBJModel;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import org.lwjgl.opengl.GL11;

/**
 * Renders the custom OBJ Kaiten entity, scaled by its barrier size.
 */
@SideOnly(Side.CLIENT)
public class RenderCustomKaiten extends Render<EntityCustomKaiten> {
    /**
     * Both texture variants share this one OBJ shape; only the bound texture and the tint colours
     * differ.
     */
    private static final ResourceLocation MODEL = new ResourceLocation("shinobiaddon", "models/entity/modelrevolvingpalms.obj");
    private static final ResourceLocation TEXTURE_REGULAR = new ResourceLocation("shinobiaddon", "textures/entity/modelrevolvingpalms.png");
    private static final ResourceLocation TEXTURE_GOLDEN = new ResourceLocation("shinobiaddon", "textures/entity/modelrevolvingpalms_golden.png");

    /**
     * Null when loading or baking failed; every render path checks it and then draws nothing.
     */
    private final IBakedModel bakedModel;

    public RenderCustomKaiten(RenderManager renderManager) {
        super(renderManager);
        IBakedModel tempModel = null;
        try {
            OBJModel model = (OBJModel) OBJLoader.INSTANCE.loadModel(MODEL);
            // Bakes with the same vertex format that renderModel begins its buffer with, because
            // the quads' raw vertex data is copied straight into that buffer; changing one format
            // without the other would misread the data. Sprites are looked up in the block texture
            // atlas.
            tempModel = model.bake(model.getDefaultState(), DefaultVertexFormats.field_176599_b,
                    location -> Minecraft.func_71410_x().func_147117_R().func_110572_b(location.toString()));
        } catch (Exception e) {
            System.err.println("[Kaiten] Failed to load Kaiten OBJ model: " + e.getMessage());
            e.printStackTrace();
        }
        this.bakedModel = tempModel;
    }

    @Override
    public void func_76986_a(EntityCustomKaiten entity, double x, double y, double z, float entityYaw, float partialTicks) {
        // Returning here also skips the superclass render call at the end.
        if (bakedModel == null) return;

        // Check if the current player is the owner and in first-person mode
        EntityPlayer owner = entity.getOwner();
        boolean isOwnerFirstPerson = false;
        if (owner != null) {
            Minecraft mc = Minecraft.func_71410_x();
            // True only when the owner is this client's own player and the camera setting is 0,
            // the first-person view.
            if (mc.field_71439_g == owner && mc.field_71474_y.field_74320_O == 0) {
                isOwnerFirstPerson = true;
            }
        }

        boolean isGolden = entity.isGoldenVariant();

        GlStateManager.func_179094_E();
        GlStateManager.func_179137_b(x, y + 1.0, z);

        // Spin dynamically based on entity tick + partial ticks and speed
        float rotation = (entity.field_70173_aa + partialTicks) * entity.getRotationSpeed();
        // The angle in degrees grows with age plus partial ticks, so the spin stays smooth between
        // ticks; e.g. 20 ticks + 0.5 partial at speed 10 gives 205° about the Y axis.
        GlStateManager.func_179114_b(rotation, 0f, 1f, 0f);

        // Scale based on the current dynamic barrier size factor
        float barrierSize = entity.getBarrierSize();
        // A barrier size of 3 draws the model at its own size; size 6 gives scale 2 and size 1.5
        // gives 0.5.
        float scale = barrierSize / 3.0f;
        GlStateManager.func_179152_a(scale, scale, scale);

        // Transparency
        GlStateManager.func_179147_l();
        GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        GlStateManager.func_179129_p();
        GlStateManager.func_179141_d();
        // Depth writes are off so the larger outer layer drawn next is not hidden by the core's
        // depth values; culling is off so the inside faces of the shell also show.
        GlStateManager.func_179132_a(false);

        // Bind texture
        this.func_110776_a(this.func_110775_a(entity));

        // 1. Transparent Core
        if (isOwnerFirstPerson) {
            // Alpha is halved for the owner in first person (0.30 against 0.60), so the shell seen
            // from inside covers less of the view; golden tints lean red-yellow, regular ones lean
            // blue.
            if (isGolden) {
                GlStateManager.func_179131_c(1.8f, 1.5f, 0.8f, 0.30f);
            } else {
                GlStateManager.func_179131_c(1.5f, 1.5f, 1.8f, 0.30f);
            }
        } else {
            if (isGolden) {
                GlStateManager.func_179131_c(1.8f, 1.5f, 0.8f, 0.60f);
            } else {
                GlStateManager.func_179131_c(1.5f, 1.5f, 1.8f, 0.60f);
            }
        }
        renderModel();

        // 2. Faint outer glaze
        GlStateManager.func_179094_E();
        // This scale stays inside its own push/pop, so the outer layer sits 5% beyond the core and
        // the factor does not carry past the pop.
        GlStateManager.func_179152_a(1.05f, 1.05f, 1.05f);
        if (isOwnerFirstPerson) {
            if (isGolden) {
                GlStateManager.func_179131_c(2.0f, 1.7f, 1.0f, 0.15f);
            } else {
                GlStateManager.func_179131_c(1.8f, 1.8f, 2.0f, 0.15f);
            }
        } else {
            if (isGolden) {
                GlStateManager.func_179131_c(2.0f, 1.7f, 1.0f, 0.25f);
            } else {
                GlStateManager.func_179131_c(1.8f, 1.8f, 2.0f, 0.25f);
            }
        }
        renderModel();
        GlStateManager.func_179121_F();

        // Restore state
        GlStateManager.func_179132_a(true);
        // Undoes the depth, cull and blend changes made before drawing; the pop that follows keeps
        // the translate, spin and scale from leaking into other entities' rendering.
        GlStateManager.func_179089_o();
        GlStateManager.func_179084_k();
        GlStateManager.func_179141_d();

        GlStateManager.func_179121_F();
        // Runs after the matrix pop, with the original coordinates.
        super.func_76986_a(entity, x, y, z, entityYaw, partialTicks);
    }

    /**
     * Draws the whole baked model in one batch: the quads for each of the six face directions plus
     * the unsided ones (null side), using a null block state and a fixed seed of 0 so the same
     * quads come back every frame. Colour, blend, texture and matrix state are whatever the caller
     * set.
     */
    private void renderModel() {
        if (bakedModel == null) return;
        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder bufferBuilder = tessellator.func_178180_c();
        bufferBuilder.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_176599_b);

        for (EnumFacing facing : EnumFacing.values()) {
            List<BakedQuad> quads = bakedModel.func_188616_a(null, facing, 0L);
            for (BakedQuad quad : quads) {
                bufferBuilder.func_178981_a(quad.func_178209_a());
            }
        }

        List<BakedQuad> generalQuads = bakedModel.func_188616_a(null, null, 0L);
        for (BakedQuad quad : generalQuads) {
            bufferBuilder.func_178981_a(quad.func_178209_a());
        }

        tessellator.func_78381_a();
    }

    @Override
    protected ResourceLocation func_110775_a(EntityCustomKaiten entity) {
        // This texture is bound once before both layers; golden entities get the golden sheet.
        return entity.isGoldenVariant() ? TEXTURE_GOLDEN : TEXTURE_REGULAR;
    }

    /**
     * Reports this renderer as multipass to the render manager.
     */
    public boolean func_188295_H_() {
        return true;
    }
}
