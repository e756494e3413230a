/*
 * Swaps the current world's sky renderer for a SharinganSkyRenderer while the local player's
 * entity data holds a true "koto_is_hypnotized" flag, and puts the saved renderer back when the
 * flag clears. Three static fields hold the saved renderer, the installed one and whether the swap
 * is active. At each tick end the handler compares the flag with that state and calls enable or
 * disable only when they differ. Logout and disconnect reset the fields without touching any
 * world's renderer.
 */
package com.velralio.shinobiaddon.client.handler;

import com.velralio.shinobiaddon.client.render.SharinganSkyRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.client.IRenderHandler;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;
import net.minecraftforge.fml.common.network.FMLNetworkEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public class SharinganSkyHandler {
    
    private static IRenderHandler originalSkyRenderer;
    private static SharinganSkyRenderer sharinganSkyRenderer;
    private static boolean sharinganSkyActive = false;
    
    @SubscribeEvent
    public void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        
        Minecraft mc = Minecraft.func_71410_x();
        // With no world or player, the flag is not read and the state is left as it is.
        if (mc.field_71441_e == null || mc.field_71439_g == null) return;
        
        EntityPlayer player = mc.field_71439_g;
        
        // The sky switches while the player carries the hypnotized flag
        boolean shouldShowSharinganSky = player.getEntityData().func_74767_n("koto_is_hypnotized");
        
        // A new world's provider does not hold our renderer, so the state tracked for the old world no longer applies
        if (sharinganSkyActive && mc.field_71441_e.field_73011_w.getSkyRenderer() != sharinganSkyRenderer) {
            // The current sky renderer is compared by identity with the instance installed here;
            // on a mismatch the state is dropped without restoring anything, so the next tick with
            // the flag set installs a fresh renderer on this world.
            sharinganSkyActive = false;
            originalSkyRenderer = null;
            sharinganSkyRenderer = null;
        }
        
        if (shouldShowSharinganSky && !sharinganSkyActive) {
            enableSharinganSky(mc);
        } else if (!shouldShowSharinganSky && sharinganSkyActive) {
            disableSharinganSky(mc);
        }
    }
    
    /**
     * Does nothing if the provider already holds a SharinganSkyRenderer, and then the active flag
     * stays false. Otherwise it saves the current renderer, which may be null, and wraps it in the
     * new one.
     */
    private void enableSharinganSky(Minecraft mc) {
        // Check if already using Sharingan sky to avoid redundant operations
        if (mc.field_71441_e.field_73011_w.getSkyRenderer() == null || !(mc.field_71441_e.field_73011_w.getSkyRenderer() instanceof SharinganSkyRenderer)) {
            // Store original sky renderer
            originalSkyRenderer = mc.field_71441_e.field_73011_w.getSkyRenderer();
            
            // Create and set Sharingan sky renderer
            sharinganSkyRenderer = new SharinganSkyRenderer(originalSkyRenderer);
            mc.field_71441_e.field_73011_w.setSkyRenderer(sharinganSkyRenderer);
            
            sharinganSkyActive = true;
            System.out.println("KOTO DEBUG: Sharingan sky enabled");
        }
    }
    
    private void disableSharinganSky(Minecraft mc) {
        // Restores the saved renderer, which may be null; a provider with no sky renderer makes
        // the game draw its default sky.
        if (sharinganSkyActive) {
            // Restore original sky renderer
            mc.field_71441_e.field_73011_w.setSkyRenderer(originalSkyRenderer);
            
            sharinganSkyActive = false;
            System.out.println("KOTO DEBUG: Sharingan sky disabled");
        }
    }
    
    // Clean up when player disconnects
    public static void cleanup() {
        sharinganSkyActive = false;
        originalSkyRenderer = null;
        sharinganSkyRenderer = null;
    }
    
    @SubscribeEvent
    public void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Resets only when the player logging out is in a client-side world.
        if (event.player.field_70170_p.field_72995_K) {
            cleanup();
        }
    }
    
    @SubscribeEvent
    public void onClientDisconnect(FMLNetworkEvent.ClientDisconnectionFromServerEvent event) {
        // Any disconnect from a server resets the state, whatever the flag was.
        cleanup();
    }
}
