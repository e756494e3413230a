/*
 * Draws the entity as a dark, full-bright orb from a baked OBJ sphere that tumbles about two axes
 * and is scaled from its hitbox. The constructor bakes the model once. Render centres the orb on
 * the hitbox and turns on alpha blending with culling, lighting and depth writes off. It then
 * draws three nested passes of the same mesh through renderModel: a near-opaque core at 0.8 scale,
 * a violet shell at base size, and a pulsing outer halo. If baking failed nothing is drawn.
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
 * Custom renderer for Hino Kagutsuchi that uses the OBJ model and turns it black.
 */
@SideOnly(Side.CLIENT)
public class RenderHinoKagutsuchi extends Render<EntityHinoKagutsuchi> {

    private static final ResourceLocation MODEL = new ResourceLocation("dynamicdojutsu", "models/entity/modelrevolvingpalms.obj");
    private static final ResourceLocation TEXTURE = new ResourceLocation("dynamicdojutsu", "textures/entity/black_orb.png");

    /**
     * Null when the OBJ failed to load or bake; render then returns at once.
     */
    private final IBakedModel bakedModel;

    public RenderHinoKagutsuchi(RenderManager renderManager) {
        super(renderManager);
        this.field_76989_e = 0.0F; // No shadow
        
        IBakedModel tempModel = null;
        try {
            OBJModel model = (OBJModel) OBJLoader.INSTANCE.loadModel(MODEL);
            tempModel = model.bake(model.getDefaultState(), DefaultVertexFormats.field_181710_j,
                    location -> Minecraft.func_71410_x().func_147117_R().func_110572_b(location.toString()));
        } catch (Exception e) {
            System.err.println("[Hinokagutsuchi] Failed to load OBJ model: " + e.getMessage());
            e.printStackTrace();
        }
        this.bakedModel = tempModel;
    }

    @Override
    public void func_76986_a(EntityHinoKagutsuchi entity, double x, double y, double z, float entityYaw, float partialTicks) {
        if (this.bakedModel == null) return;

        GlStateManager.func_179094_E();
        // Raises the origin by half the hitbox height, so the orb is centred on the entity's box
        // rather than on its base.
        GlStateManager.func_179137_b(x, y + entity.field_70131_O / 2f, z);

        // Spin the sphere
        float rotation = (entity.field_70173_aa + partialTicks) * 8f;
        GlStateManager.func_179114_b(rotation, 0, 1, 0);
        // The X turn runs at 0.7 of the Y speed, 8 and 5.6 degrees per tick, so the orb tumbles
        // instead of spinning flat.
        GlStateManager.func_179114_b(rotation * 0.7f, 1, 0, 0);

        // Scale relative to the hitbox width
        float scale = entity.field_70130_N / 6f;
        // A hitbox 6 wide draws the model at its native size; a width of 3 gives 0.5.
        GlStateManager.func_179152_a(scale, scale, scale);

        GlStateManager.func_179141_d();
        GlStateManager.func_179147_l();
        GlStateManager.func_179129_p();
        GlStateManager.func_179132_a(false);
        GlStateManager.func_187401_a(
                GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA
        );

        // Dark rendering
        GlStateManager.func_179140_f();
        // With lighting off and the lightmap at its maximum (240, 240), the tint colours show at
        // full brightness whatever the surrounding light level.
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, 240f, 240f);

        this.func_110776_a(TEXTURE);

        // Inner black fill (nearly opaque)
        GlStateManager.func_179094_E();
        // The core is drawn at 80% size inside its own push/pop, so the smaller scale does not
        // carry into the shell.
        GlStateManager.func_179152_a(0.8f, 0.8f, 0.8f);
        GlStateManager.func_179131_c(0.05f, 0.0f, 0.1f, 0.95f);
        renderModel();
        GlStateManager.func_179121_F();

        // Outer translucent shell (Deep Violet/Purple tint)
        GlStateManager.func_179131_c(0.15f, 0.0f, 0.25f, 0.7f);
        // The shell uses the base scale; since depth writes are off, blending alone decides how it
        // combines with the core inside it.
        renderModel();

        // Halo aura (Bright Violet)
        GlStateManager.func_179094_E();
        // The halo size swings between 1.10 and 1.20 around 1.15; at 0.3 radians per tick, one
        // pulse lasts about 21 ticks.
        float pulse = 1.15f + (float) Math.sin((entity.field_70173_aa + partialTicks) * 0.3) * 0.05f;
        GlStateManager.func_179152_a(pulse, pulse, pulse);
        GlStateManager.func_179131_c(0.3f, 0.0f, 0.5f, 0.25f);
        renderModel();
        GlStateManager.func_179121_F();

        // Restore state
        GlStateManager.func_179132_a(true);
        GlStateManager.func_179089_o();
        GlStateManager.func_179084_k();
        // Lighting is turned back on and the colour reset to white, so later renderers start from
        // the normal state.
        GlStateManager.func_179118_c();
        GlStateManager.func_179145_e();
        GlStateManager.func_179131_c(1f, 1f, 1f, 1f);

        // Undoes the translate, both rotations and the hitbox scale from the opening push.
        GlStateManager.func_179121_F();
        super.func_76986_a(entity, x, y, z, entityYaw, partialTicks);
    }

    /**
     * Streams the quads for all six faces and then the general quads with no face into one draw.
     * The buffer is begun in the bake's vertex format, because raw quad data is copied in
     * unchanged.
     */
    private void renderModel() {
        if (this.bakedModel == null) return;
        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder bufferBuilder = tessellator.func_178180_c();

        bufferBuilder.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181710_j);
        for (EnumFacing facing : EnumFacing.values()) {
            List<BakedQuad> quads = this.bakedModel.func_188616_a(null, facing, 0L);
            for (BakedQuad quad : quads) {
                bufferBuilder.func_178981_a(quad.func_178209_a());
            }
        }
        List<BakedQuad> generalQuads = this.bakedModel.func_188616_a(null, null, 0L);
        for (BakedQuad quad : generalQuads) {
            bufferBuilder.func_178981_a(quad.func_178209_a());
        }
        tessellator.func_78381_a();
    }

    @Nullable
    @Override
    protected ResourceLocation func_110775_a(EntityHinoKagutsuchi entity) {
        return TEXTURE;
    }
}
