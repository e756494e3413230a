// Stand-in for Minecraft's EntityRenderer, written from this project's calls: the world pass of a frame, which
// posts Forge's fog events, runs the sky renderer, draws every client entity through its registered renderer and
// the particles, then posts RenderWorldLastEvent (drawing itself does nothing).
package net.minecraft.client.renderer;

import java.util.ArrayList;
import net.minecraft.block.state.IBlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.Entity;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.client.event.EntityViewRenderEvent;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;

public class EntityRenderer {
    private final Minecraft mc;

    public EntityRenderer(Minecraft mc) {
        this.mc = mc;
    }

    public void func_78471_a(float partialTicks, long finishTimeNano) {
        WorldClient world = this.mc.field_71441_e;
        Entity viewer = this.mc.func_175606_aa();
        IBlockState state = world.func_180495_p(new BlockPos(viewer.field_70165_t,
                viewer.field_70163_u + viewer.func_70047_e(), viewer.field_70161_v));
        // Fog colour is fixed here, while Minecraft derives it from sky, biome, weather and time.
        MinecraftForge.EVENT_BUS.post(new EntityViewRenderEvent.FogColors(this, viewer, state, partialTicks, 0.75F,
                0.85F, 1.0F));
        if (!MinecraftForge.EVENT_BUS.post(new EntityViewRenderEvent.FogDensity(this, viewer, state, partialTicks,
                0.1F))) {
            MinecraftForge.EVENT_BUS.post(new EntityViewRenderEvent.RenderFogEvent(this, viewer, state, partialTicks,
                    0, this.mc.field_71474_y.field_151451_c * 16.0F));
        }
        if (world.field_73011_w.getSkyRenderer() != null) {
            world.field_73011_w.getSkyRenderer().render(partialTicks, world, this.mc);
        }
        RenderManager manager = this.mc.func_175598_ae();
        manager.field_78734_h = viewer;
        manager.field_78730_l = viewer.field_70165_t;
        manager.field_78731_m = viewer.field_70163_u;
        manager.field_78728_n = viewer.field_70161_v;
        manager.field_78735_i = viewer.field_70177_z;
        manager.field_78732_j = viewer.field_70125_A;
        Frustum camera = new Frustum();
        // The viewer is drawn too when it is in the list, while Minecraft skips it in first-person
        // view.
        for (Entity entity : new ArrayList<>(world.field_72996_f)) {
            Render<Entity> renderer = manager.func_78713_a(entity);
            if (renderer != null && renderer.func_177071_a(entity, camera, viewer.field_70165_t, viewer.field_70163_u,
                    viewer.field_70161_v)) {
                // Offsets and yaw use current values, not values interpolated by partialTicks as
                // Minecraft does.
                manager.func_188391_a(entity, entity.field_70165_t - viewer.field_70165_t,
                        entity.field_70163_u - viewer.field_70163_u, entity.field_70161_v - viewer.field_70161_v,
                        entity.field_70177_z, partialTicks, false);
            }
        }
        this.mc.field_71452_i.func_78874_a(viewer, partialTicks);
        MinecraftForge.EVENT_BUS.post(new RenderWorldLastEvent(this.mc.field_71438_f, partialTicks));
    }
}
