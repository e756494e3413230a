/*
 * Draws the barrier entity as a baked OBJ sphere that spins about the vertical axis, in two passes
 * each frame: a main translucent layer and a 5% larger, fainter glow layer. The constructor loads
 * and bakes the model once. Render turns on alpha blending with depth writes off and binds the
 * regular or golden texture. It picks tint and alpha from the variant and from whether the local
 * owner is in first person, then calls renderModel once per layer. If baking failed, nothing is
 * drawn.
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
 * Renders the Kaiten barrier as a spinning translucent OBJ sphere with an outer glow layer
 */
@SideOnly(Side.CLIENT)
public class RenderCustomKaiten extends Render<EntityCustomKaiten>
{
    private static final ResourceLocation MODEL = new ResourceLocation("dynamicdojutsu", "models/entity/modelrevolvingpalms.obj");
    private static final ResourceLocation TEXTURE_REGULAR = new ResourceLocation("dynamicdojutsu", "textures/entity/modelrevolvingpalms.png");
    private static final ResourceLocation TEXTURE_GOLDEN = new ResourceLocation("dynamicdojutsu", "textures/entity/modelrevolvingpalms_golden.png");
    
    /**
     * Null when loading or baking failed; both render and renderModel check it and then draw
     * nothing.
     */
    private final IBakedModel bakedModel;
    
    public RenderCustomKaiten(RenderManager renderManager)
    {
        super(renderManager);
        
        IBakedModel tempModel = null;
        try
        {
            OBJModel model = (OBJModel) OBJLoader.INSTANCE.loadModel(MODEL);
            // The texture getter resolves each OBJ material location to a sprite in the game's
            // block texture map by its string form.
            tempModel = model.bake(model.getDefaultState(), DefaultVertexFormats.field_181710_j, 
                    location -> Minecraft.func_71410_x().func_147117_R().func_110572_b(location.toString()));
        }
        catch (Exception e)
        {
            System.err.println("[Kaiten] Failed to load Kaiten OBJ model: " + e.getMessage());
            e.printStackTrace();
        }
        // Assigned once after the try, so the final field gets a value on both the success path
        // and the failure path.
        this.bakedModel = tempModel;
    }
    
    @Override
    public void func_76986_a(EntityCustomKaiten entity, double x, double y, double z, float entityYaw, float partialTicks)
    {
        if (this.bakedModel == null)
        {
            return;
        }
        
        // Check if owner is in first-person view
        EntityPlayer owner = entity.getOwner();
        boolean isOwnerFirstPerson = false;
        if (owner != null) {
            Minecraft mc = Minecraft.func_71410_x();
            // Counts only when the owner is the local player and the camera is in first-person
            // mode (setting 0); for any other viewer the stronger alpha is used.
            if (mc.field_71439_g == owner && mc.field_71474_y.field_74320_O == 0) {
                isOwnerFirstPerson = true;
            }
        }
        
        boolean isGolden = entity.isGoldenVariant();
        
        GlStateManager.func_179094_E();
        // Moves the pivot one block above the entity position, so the rotation and scaling below
        // happen around that point.
        GlStateManager.func_179137_b(x, y + 1.0, z); // Center of model
        
        // Rotate the entire sphere
        float rotation = (entity.field_70173_aa + partialTicks) * entity.getRotationSpeed();
        // The angle in degrees grows linearly with interpolated age; with speed 10 at tick 9.5 the
        // sphere is at 95 degrees.
        GlStateManager.func_179114_b(rotation, 0, 1, 0);
        
        // Scale based on barrier size
        float scale = entity.getBarrierSize() / 3.0F;
        // The model is treated as sized for a barrier of 3: size 6 doubles it, and 1.5 halves it.
        GlStateManager.func_179152_a(scale, scale, scale);
        
        GlStateManager.func_179147_l();
        GlStateManager.func_187401_a(
            GlStateManager.SourceFactor.SRC_ALPHA, 
            GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA
        );
        
        // Disable culling so the back faces inside the sphere are visible too
        GlStateManager.func_179129_p();
        
        GlStateManager.func_179141_d();
        // Depth writes are off so the two overlapping translucent layers do not block each other
        // in the depth buffer.
        GlStateManager.func_179132_a(false);
        
        // Binds the golden or regular texture once; both layers reuse it.
        this.func_110776_a(this.func_110775_a(entity));
        
        // --- Layer 1: Main sphere, fainter when the owner sees it from first person ---
        if (isOwnerFirstPerson) {
            if (isGolden) {
                GlStateManager.func_179131_c(1.8F, 1.5F, 0.8F, 0.3F);
            } else {
                GlStateManager.func_179131_c(1.5F, 1.5F, 1.8F, 0.3F);
            }
        } else if (isGolden) {
            // Seen from outside, alpha is 0.6, twice the 0.3 the owner gets in first person;
            // golden tints warm, regular tints blue.
            GlStateManager.func_179131_c(1.8F, 1.5F, 0.8F, 0.6F);
        } else {
            GlStateManager.func_179131_c(1.5F, 1.5F, 1.8F, 0.6F);
        }
        this.renderModel();
        
        // --- Layer 2: Slightly larger outer glow ---
        GlStateManager.func_179094_E();
        // Its own push/pop keeps the 1.05 scale on the glow layer only; glow alpha is 0.25, or
        // 0.15 in first person.
        GlStateManager.func_179152_a(1.05F, 1.05F, 1.05F);
        if (isOwnerFirstPerson) {
            if (isGolden) {
                GlStateManager.func_179131_c(2.0F, 1.7F, 1.0F, 0.15F);
            } else {
                GlStateManager.func_179131_c(1.8F, 1.8F, 2.0F, 0.15F);
            }
        } else if (isGolden) {
            GlStateManager.func_179131_c(2.0F, 1.7F, 1.0F, 0.25F);
        } else {
            GlStateManager.func_179131_c(1.8F, 1.8F, 2.0F, 0.25F);
        }
        this.renderModel();
        GlStateManager.func_179121_F();
        
        // Restore Safe GL State
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        // Depth writes, culling and blending are put back before the outer pop, because popping
        // the matrix only restores the transform.
        GlStateManager.func_179132_a(true);
        GlStateManager.func_179089_o(); // Re-enable culling
        GlStateManager.func_179084_k();
        GlStateManager.func_179141_d();
        GlStateManager.func_179121_F();
        
        super.func_76986_a(entity, x, y, z, entityYaw, partialTicks);
    }
    
    /**
     * Sends every quad of the baked model in one draw: first the quads tied to each of the six
     * faces, then the general quads with no face. The buffer is begun in the same vertex format
     * used for baking, because each quad's raw vertex data is copied in unchanged and must match
     * that layout.
     */
    private void renderModel()
    {
        if (this.bakedModel == null)
        {
            return;
        }
        
        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder bufferBuilder = tessellator.func_178180_c();
        
        bufferBuilder.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181710_j);
        
        // Render all faces of the model
        for (EnumFacing facing : EnumFacing.values())
        {
            List<BakedQuad> quads = this.bakedModel.func_188616_a(null, facing, 0L);
            for (BakedQuad quad : quads)
            {
                bufferBuilder.func_178981_a(quad.func_178209_a());
            }
        }
        
        // Render general quads
        List<BakedQuad> generalQuads = this.bakedModel.func_188616_a(null, null, 0L);
        for (BakedQuad quad : generalQuads)
        {
            bufferBuilder.func_178981_a(quad.func_178209_a());
        }
        
        tessellator.func_78381_a();
    }
    
    @Override
    protected ResourceLocation func_110775_a(EntityCustomKaiten entity)
    {
        // The golden variant gets its own texture; every other entity uses the regular one.
        return entity.isGoldenVariant() ? TEXTURE_GOLDEN : TEXTURE_REGULAR;
    }
    
    public boolean func_188295_H_()
    {
        return true;
    }
}
