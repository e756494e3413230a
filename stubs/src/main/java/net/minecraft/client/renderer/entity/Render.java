// Stand-in for Minecraft's Render, written from this project's calls: an entity renderer (drawing does nothing).
package net.minecraft.client.renderer.entity;

import javax.annotation.Nullable;
import net.minecraft.client.renderer.culling.ICamera;
import net.minecraft.entity.Entity;
import net.minecraft.util.ResourceLocation;

public abstract class Render<T extends Entity> {
    protected final RenderManager field_76990_c;
    protected float field_76989_e;

    protected Render(RenderManager renderManager) {
        this.field_76990_c = renderManager;
    }

    public boolean func_177071_a(T entity, ICamera camera, double camX, double camY, double camZ) {
        return true;
    }

    public void func_76986_a(T entity, double x, double y, double z, float entityYaw, float partialTicks) {
        // the name tag is drawn when canRenderName allows it; drawing does nothing
        this.func_177070_b(entity);
    }

    protected boolean func_177070_b(T entity) {
        return entity.func_145818_k_();
    }

    @Nullable
    protected abstract ResourceLocation func_110775_a(T entity);

    protected boolean func_180548_c(T entity) {
        ResourceLocation location = this.func_110775_a(entity);
        if (location == null) {
            return false;
        }
        this.func_110776_a(location);
        return true;
    }

    public void func_110776_a(ResourceLocation location) {
    }
}
