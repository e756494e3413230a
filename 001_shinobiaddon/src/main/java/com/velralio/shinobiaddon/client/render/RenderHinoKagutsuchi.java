/*
 * Draws the Hinokagutsuchi entity as a tumbling, self-lit dark orb built from three passes of one
 * baked OBJ model. The passes are a shrunken, near-opaque black core, a translucent purple layer
 * at base size, and a faint outer layer whose size pulses with the entity's age. The constructor
 * bakes the model once. Each frame sets transform, blend and lighting state, calls renderModel for
 * each layer with its own scale and colour, then restores state and pops the matrix.
 */
package com.velralio.shinobiaddon.client.render;

import com.velralio.shinobiaddon.entity.dojutsu.EntityHinoKagutsuchi;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.IBakedModel;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.model.obj.OBJLoader;
import net.minecraftforge.client.model.obj.OBJModel;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import org.lwjgl.opengl.GL11;

/**
 * Renders the Hinokagutsuchi OBJ orb with a pulsing dark purple aura.
 */
@SideOnly(Side.CLIENT)
public class RenderHinoKagutsuchi extends Render<EntityHinoKagutsuchi> {

    /**
     * Reuses the same OBJ shape file as the Kaiten renderer, paired with its own texture.
     */
    private static final ResourceLocation MODEL   = new ResourceLocation("shinobiaddon", "models/entity/modelrevolvingpalms.obj");
    private static final ResourceLocation TEXTURE = new ResourceLocation("shinobiaddon", "textures/entity/black_orb.png");

    private final IBakedModel bakedModel;

    public RenderHinoKagutsuchi(RenderManager renderManager) {
        super(renderManager);
        // A shadow size of 0 means no ground shadow is drawn.
        this.field_76989_e = 0.0f;

        IBakedModel tempModel = null;
        try {
            OBJModel model = (OBJModel) OBJLoader.INSTANCE.loadModel(MODEL);
            // Baked in the same vertex format that renderModel begins its buffer with, since the
            // quad data is copied raw; a mismatch would garble the vertices.
            tempModel = model.bake(model.getDefaultState(), DefaultVertexFormats.field_181710_j,
                    location -> Minecraft.func_71410_x().func_147117_R().func_110572_b(location.toString()));
        } catch (Exception e) {
            System.err.println("[Hinokagutsuchi] Failed to load OBJ model: " + e.getMessage());
            e.printStackTrace();
        }
        this.bakedModel = tempModel;
    }

    @Override
    public void func_76986_a(EntityHinoKagutsuchi entity, double x, double y, double z,
                         float entityYaw, float partialTicks) {
        // A failed load leaves the model null and nothing is drawn, including the superclass pass.
        if (bakedModel == null) return;

        GlStateManager.func_179094_E();
        // Lifts the orb half a block above the entity's position.
        GlStateManager.func_179137_b(x, y + 0.5, z);

        // Spin dynamically based on entity tick + partial ticks
        float rotation = (entity.field_70173_aa + partialTicks) * 8.0f;
        GlStateManager.func_179114_b(rotation, 0f, 1f, 0f);
        // Spins 8° per tick about Y and 70% of that about X, so the orb tumbles rather than
        // turning flat; at age 10 that is 80° and 56°.
        GlStateManager.func_179114_b(rotation * 0.7f, 1f, 0f, 0f);

        float scale = 1.5f;
        // This base scale applies to all three layers; the per-layer scales below multiply it.
        GlStateManager.func_179152_a(scale, scale, scale);

        // Transparency & Emission
        GlStateManager.func_179141_d();
        GlStateManager.func_179147_l();
        GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        GlStateManager.func_179129_p();
        // With depth writes off, the translucent layers draw over one another in call order;
        // culling is off so back faces show through.
        GlStateManager.func_179132_a(false);

        // Disable standard lighting so we can use emission
        GlStateManager.func_179140_f();
        
        // Set max lightmap coordinates for full self-emission
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, 240.0f, 240.0f);

        // Bind texture
        this.func_110776_a(TEXTURE);

        // 1. Core pitch-black center (Opaque/Dense)
        GlStateManager.func_179094_E();
        // The core ends up 0.8 × 1.5 = 1.2 overall, inside its own push/pop so the next layer
        // returns to 1.5.
        GlStateManager.func_179152_a(0.8f, 0.8f, 0.8f);
        GlStateManager.func_179131_c(0.05f, 0.0f, 0.1f, 0.95f);
        renderModel();
        GlStateManager.func_179121_F();

        // 2. Dark purple translucent glaze
        GlStateManager.func_179131_c(0.15f, 0.0f, 0.25f, 0.70f);
        // Drawn at the base 1.5 scale, since nothing between the pops changes the matrix.
        renderModel();

        // 3. Faint larger outer pulsing wave
        GlStateManager.func_179094_E();
        // The sine ranges from -1 to 1, so the factor swings between 1.10 and 1.20 about every 21
        // ticks (2π/0.3); e.g. at age 5.24 the sine is 1, giving 1.20 × 1.5 = 1.8 overall.
        float pulse = 1.15f + (float) Math.sin((entity.field_70173_aa + partialTicks) * 0.3) * 0.05f;
        GlStateManager.func_179152_a(pulse, pulse, pulse);
        GlStateManager.func_179131_c(0.3f, 0.0f, 0.5f, 0.25f);
        renderModel();
        GlStateManager.func_179121_F();

        // Restore default state
        GlStateManager.func_179132_a(true);
        // Undoes the depth, cull, blend, alpha-test and lighting changes and resets the tint to
        // white, so later draws are not left purple.
        GlStateManager.func_179089_o();
        GlStateManager.func_179084_k();
        GlStateManager.func_179118_c();
        GlStateManager.func_179145_e();
        GlStateManager.func_179131_c(1.0f, 1.0f, 1.0f, 1.0f);

        GlStateManager.func_179121_F();
        // Runs after the matrix pop, with the original coordinates.
        super.func_76986_a(entity, x, y, z, entityYaw, partialTicks);
    }

    /**
     * Same batching as the Kaiten renderer: each face's quads plus the unsided quads, null state,
     * seed 0, one draw call. Colour, texture and matrix come from the caller.
     */
    private void renderModel() {
        if (bakedModel == null) return;
        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder bufferBuilder = tessellator.func_178180_c();
        bufferBuilder.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181710_j);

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

    @Nullable
    @Override
    protected ResourceLocation func_110775_a(EntityHinoKagutsuchi entity) {
        // Returns the fixed orb texture for every entity despite the nullable annotation; the
        // render method binds the same constant directly.
        return TEXTURE;
    }
}
