/*
 * Attaches a SlugSageFaceRenderer layer to each player renderer the first time that renderer is
 * about to draw a player, so default, slim and any other RenderPlayer get the layer exactly once.
 */
package com.velralio.shinobiaddon.client.handler;

import com.velralio.shinobiaddon.client.render.SlugSageFaceRenderer;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.renderer.entity.RenderPlayer;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public class SlugSageLayerHandler {
    
    private static final Set<RenderPlayer> registeredRenderers = new HashSet<>();
    
    @SubscribeEvent
    public void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        RenderPlayer renderer = event.getRenderer();
        
        // Without this check, every player render would append another copy of the layer.
        if (!registeredRenderers.contains(renderer)) {
            renderer.func_177094_a(new SlugSageFaceRenderer(renderer));
            registeredRenderers.add(renderer);
        }
    }
}
