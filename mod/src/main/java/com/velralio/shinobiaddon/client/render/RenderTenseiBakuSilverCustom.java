/*
 * Renders a spinning ring with a fading dark orb in front of it, each as a single textured quad at
 * full brightness. Ticks alive drive everything: the ring's alpha climbs over the entity's grow
 * time and then fades, the orb's darkness drains over the same span, and both spin at 9 degrees
 * per tick. The golden flag picks the ring texture and tints its vertices. The ring sits in its
 * own nested matrix, so its 3x scale and yaw turn do not carry into the orb, which is halved and
 * turned to face the camera.
 */
package com.velralio.shinobiaddon.client.render;

import com.velralio.shinobiaddon.entity.dojutsu.EntityTenseiBakuSilverCustom;

import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.OpenGlHelper;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.MathHelper;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public class RenderTenseiBakuSilverCustom extends Render<EntityTenseiBakuSilverCustom> {

    private static final ResourceLocation TEXTURE_RING_NORMAL =
            new ResourceLocation("narutomod:textures/ring_green.png");
    private static final ResourceLocation TEXTURE_RING_GOLDEN =
            new ResourceLocation("dynamicdojutsu", "textures/entity/ring_gold.png");
    private static final ResourceLocation TEXTURE_ORB =
            new ResourceLocation("narutomod:textures/white_orb.png");

    public RenderTenseiBakuSilverCustom(RenderManager renderManager) {
        super(renderManager);
        this.field_76989_e = 0.1F;
    }

    @Override
    public void func_76986_a(EntityTenseiBakuSilverCustom entity, double x, double y, double z, float entityYaw, float partialTicks) {
        final float ticks = entity.field_70173_aa + partialTicks;
        final int GROW_TIME = entity.getGrowTime();
        final boolean golden = entity.isGolden();

        // Alpha rises while growing, then fades out once the grow time has passed
        float alpha = ticks / GROW_TIME;
        // With a grow time of 20, tick 10 gives alpha 0.5. Tick 30 gives a ratio of 1.5, so alpha
        // is 1 - 0.25 = 0.75. From tick 60 on the ratio is 3 or more, and the max holds alpha at
        // 0.
        if (alpha > 1.0F) {
            alpha = Math.max(1.0F - (alpha - 1.0F) * 0.5F, 0.0F);
        }

        GlStateManager.func_179094_E();
        GlStateManager.func_179137_b(x, y + 0.5D, z);
        GlStateManager.func_179091_B();
        GlStateManager.func_179129_p();
        GlStateManager.func_179141_d();
        GlStateManager.func_179147_l();
        GlStateManager.func_179140_f();
        // Setting both lightmap coordinates to 240 lights the quads fully, whatever the light
        // level where the entity stands.
        OpenGlHelper.func_77475_a(OpenGlHelper.field_77476_b, 240.0F, 240.0F);
        final Tessellator tessellator = Tessellator.func_178181_a();
        final BufferBuilder bufferbuilder = tessellator.func_178180_c();

        GlStateManager.func_179094_E();
        func_110776_a(golden ? TEXTURE_RING_GOLDEN : TEXTURE_RING_NORMAL);
        GlStateManager.func_179152_a(3.0F, 3.0F, 3.0F);
        GlStateManager.func_179114_b(-entity.field_70177_z, 0.0F, 1.0F, 0.0F);
        // Spins the ring about its facing axis by 9 degrees per tick, a full turn every 40 ticks.
        GlStateManager.func_179114_b(9.0F * ticks, 0.0F, 0.0F, 1.0F);

        // Apply color tint for golden variant
        float red = 1.0F;
        float green = 1.0F;
        float blue = 1.0F;
        if (golden) {
            red = 1.0F;
            green = 0.843F;  // Golden yellow/orange
            // These vertex colours multiply the bound texture, so zero blue strips blue from the
            // gold ring. For the normal ring, white leaves the texture unchanged.
            blue = 0.0F;
        }

        bufferbuilder.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181712_l);
        bufferbuilder.func_181662_b(-0.5D, -0.5D, 0.0D).func_187315_a(0.0D, 1.0D).func_181666_a(red, green, blue, alpha).func_181663_c(0.0F, 1.0F, 0.0F).func_181675_d();
        bufferbuilder.func_181662_b(0.5D, -0.5D, 0.0D).func_187315_a(1.0D, 1.0D).func_181666_a(red, green, blue, alpha).func_181663_c(0.0F, 1.0F, 0.0F).func_181675_d();
        bufferbuilder.func_181662_b(0.5D, 0.5D, 0.0D).func_187315_a(1.0D, 0.0D).func_181666_a(red, green, blue, alpha).func_181663_c(0.0F, 1.0F, 0.0F).func_181675_d();
        bufferbuilder.func_181662_b(-0.5D, 0.5D, 0.0D).func_187315_a(0.0D, 0.0D).func_181666_a(red, green, blue, alpha).func_181663_c(0.0F, 1.0F, 0.0F).func_181675_d();
        tessellator.func_78381_a();
        GlStateManager.func_179121_F();

        func_110776_a(TEXTURE_ORB);
        // Darkness is the square root of the grow time still remaining: 1 at tick 0, about 0.71
        // halfway (sqrt 0.5) and 0 once the grow time has passed. The vertices are black, so this
        // alpha alone sets how much the orb darkens what lies behind it.
        float dark = MathHelper.func_76129_c(1.0f - Math.min(ticks / GROW_TIME, 1.0F));
        GlStateManager.func_179152_a(0.5F, 0.5F, 0.5F);
        // Turning by the render manager's view yaw and pitch keeps the orb quad facing the camera.
        // The pitch sign flips when the third-person view setting is 2.
        GlStateManager.func_179114_b(180.0F - this.field_76990_c.field_78735_i, 0.0F, 1.0F, 0.0F);
        GlStateManager.func_179114_b((this.field_76990_c.field_78733_k.field_74320_O == 2 ? -1 : 1) * -this.field_76990_c.field_78732_j, 1.0F, 0.0F, 0.0F);
        GlStateManager.func_179114_b(9.0F * ticks, 0.0F, 0.0F, 1.0F);
        bufferbuilder.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181712_l);
        bufferbuilder.func_181662_b(-0.5D, -0.5D, 0.0D).func_187315_a(0.0D, 1.0D).func_181666_a(0.0F, 0.0F, 0.0F, dark).func_181663_c(0.0F, 1.0F, 0.0F).func_181675_d();
        bufferbuilder.func_181662_b(0.5D, -0.5D, 0.0D).func_187315_a(1.0D, 1.0D).func_181666_a(0.0F, 0.0F, 0.0F, dark).func_181663_c(0.0F, 1.0F, 0.0F).func_181675_d();
        bufferbuilder.func_181662_b(0.5D, 0.5D, 0.0D).func_187315_a(1.0D, 0.0D).func_181666_a(0.0F, 0.0F, 0.0F, dark).func_181663_c(0.0F, 1.0F, 0.0F).func_181675_d();
        bufferbuilder.func_181662_b(-0.5D, 0.5D, 0.0D).func_187315_a(0.0D, 0.0D).func_181666_a(0.0F, 0.0F, 0.0F, dark).func_181663_c(0.0F, 1.0F, 0.0F).func_181675_d();
        tessellator.func_78381_a();
        // Undoes the lighting, blend and cull changes made at the top of the method before the
        // outer matrix is popped.
        GlStateManager.func_179145_e();
        GlStateManager.func_179084_k();
        GlStateManager.func_179089_o();

        GlStateManager.func_179101_C();
        GlStateManager.func_179121_F();
    }

    @Override
    protected ResourceLocation func_110775_a(EntityTenseiBakuSilverCustom entity) {
        return entity.isGolden() ? TEXTURE_RING_GOLDEN : TEXTURE_RING_NORMAL;
    }
}
