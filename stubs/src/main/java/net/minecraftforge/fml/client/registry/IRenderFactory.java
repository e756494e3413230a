// Stand-in for FML's IRenderFactory, written from this project's calls: makes an entity's renderer
// once the render manager exists.
package net.minecraftforge.fml.client.registry;

import net.minecraft.client.renderer.entity.Render;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraft.entity.Entity;

public interface IRenderFactory<T extends Entity> {

    Render<? super T> createRenderFor(RenderManager manager);
}
