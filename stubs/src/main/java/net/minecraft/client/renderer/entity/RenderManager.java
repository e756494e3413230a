// Stand-in for Minecraft's RenderManager, written from this project's calls: the entity renderers (from Forge's
// RenderingRegistry and the player renderers) and the view the frame is drawn from.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.settings.GameSettings;
import net.minecraft.entity.Entity;
import net.minecraftforge.fml.client.registry.RenderingRegistry;

public class RenderManager {
    private final Map<Class<? extends Entity>, Render<? extends Entity>> renderers = new HashMap<>();
    private final Map<String, RenderPlayer> skinMap = new HashMap<>();
    public Entity field_78734_h;
    public GameSettings field_78733_k;
    public float field_78735_i;
    public float field_78732_j;
    public double field_78730_l;
    public double field_78731_m;
    public double field_78728_n;

    public RenderManager(GameSettings options) {
        this.field_78733_k = options;
        this.skinMap.put("default", new RenderPlayer(this, false));
        this.skinMap.put("slim", new RenderPlayer(this, true));
        // Only renderers registered through Forge's RenderingRegistry are known here. Minecraft
        // also registers its own renderers for vanilla entities in this constructor, so a vanilla
        // entity's lookup gives null in this stub.
        RenderingRegistry.loadEntityRenderers(this, this.renderers);
    }

    public Map<String, RenderPlayer> getSkinMap() {
        return this.skinMap;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> Render<T> func_78713_a(Entity entity) {
        if (entity instanceof AbstractClientPlayer) {
            RenderPlayer renderer = this.skinMap.get(((AbstractClientPlayer) entity).func_175154_l());
            return (Render<T>) (renderer != null ? renderer : this.skinMap.get("default"));
        }
        for (Class<?> c = entity.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            Render<? extends Entity> renderer = this.renderers.get(c);
            if (renderer != null) {
                return (Render<T>) renderer;
            }
        }
        return null;
    }

    public void func_178631_a(float playerViewY) {
        this.field_78735_i = playerViewY;
    }

    /**
     * The shadow flag is ignored, unlike Minecraft, which stores it.
     */
    public void func_178633_a(boolean renderShadow) {
    }

    public void func_188391_a(Entity entity, double x, double y, double z, float yaw, float partialTicks,
            boolean debug) {
        Render<Entity> renderer = this.func_78713_a(entity);
        if (renderer != null) {
            renderer.func_76986_a(entity, x, y, z, yaw, partialTicks);
        }
    }
}
