/*
 * Resizes and tints players whose entity data carries the exploding_human_tagged flag, reading the
 * glow intensity and animation name stored beside it. The Pre handler computes a scale from the
 * animation and lowers green and blue as glow rises. The Post handler resets the colour to all
 * 1.0. Both handlers check the same flag, so every Pre call that changes render state is matched
 * by a Post call.
 */
package com.velralio.shinobiaddon.client.handler;

import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public class ExplodingHumanRenderHandler {
    
    @SubscribeEvent
    public void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        EntityPlayer player = event.getEntityPlayer();
        
        if (!player.getEntityData().func_74767_n("exploding_human_tagged")) {
            return;
        }
        
        float glowIntensity = player.getEntityData().func_74760_g("exploding_human_glow");
        String animation = player.getEntityData().func_74779_i("exploding_human_animation");
        
        // Age plus partial tick gives a time value that changes smoothly between ticks, which
        // drives the sine pulses here and in the idle and explode scales.
        float scale = calculateScale(animation, glowIntensity, 
                player.field_70173_aa + event.getPartialRenderTick());
        
        GlStateManager.func_179094_E();
        
        GlStateManager.func_179137_b(event.getX(), event.getY(), event.getZ());
        GlStateManager.func_179152_a(scale, scale, scale);
        GlStateManager.func_179137_b(-event.getX(), -event.getY(), -event.getZ());
        
        float red = 1.0F;
        float green = 1.0F - (glowIntensity * 0.7F);
        float blue = 1.0F - (glowIntensity * 0.7F);
        
        float pulse = (float) Math.sin((player.field_70173_aa + event.getPartialRenderTick()) * 0.2F) * 0.1F;
        green -= pulse;
        blue -= pulse;
        
        // At glow 1.0 the base is 0.3, and a pulse of +0.1 would give 0.2, so this floor stops the
        // tint from going darker than 0.3.
        green = Math.max(0.3F, green);
        blue = Math.max(0.3F, blue);
        
        GlStateManager.func_179131_c(red, green, blue, 1.0F);
    }
    
    @SubscribeEvent
    public void onRenderPlayerPost(RenderPlayerEvent.Post event) {
        EntityPlayer player = event.getEntityPlayer();
        
        if (!player.getEntityData().func_74767_n("exploding_human_tagged")) {
            return;
        }
        
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        // This runs only for tagged players, so it always follows the func_179094_E call that Pre
        // made for the same player.
        GlStateManager.func_179121_F();
    }
    
    /**
     * Any animation name other than the three cases falls to the default of 1.0, and a null name
     * would throw in the string switch.
     */
    private float calculateScale(String animation, float glowIntensity, float ageInTicks) {
        switch (animation) {
            case "grow":
                // For example, glow 0.5 gives 1.05.
                return 1.0F + (glowIntensity * 0.1F);

            case "idle":
                float idlePulse = (float) Math.sin(ageInTicks * 0.15F) * 0.02F;
                // Varies between 1.03 and 1.07 around 1.05, the size that explode starts from.
                return 1.05F + idlePulse;

            case "explode":
                // glowIntensity 0.5 → 1.0 maps to progress 0 → 1
                float explodeProgress = (glowIntensity - 0.5F) * 2.0F;
                // Clamping keeps glow at 0.5 or below at scale 1.05, and glow at 1.0 or above at
                // 2.0.
                explodeProgress = Math.max(0.0F, Math.min(1.0F, explodeProgress));

                float scale;
                // For example, glow 0.6 gives progress 0.2, phase progress 0.5 and eased 0.25, so
                // the scale is 1.075.
                if (explodeProgress < 0.4F) {
                    // Phase 1: quadratic ease-in growth
                    float phase1Progress = explodeProgress / 0.4F;
                    float eased = phase1Progress * phase1Progress; // builds slow, then fast
                    scale = 1.05F + (eased * 0.10F); // 1.05 → 1.15
                } else if (explodeProgress < 0.75F) {
                    // Phase 2: oscillation at peak size
                    float phase2Progress = (explodeProgress - 0.4F) / 0.35F;
                    // Oscillation speed increases through the phase
                    float pulseSpeed = 0.3F + (phase2Progress * 0.4F);
                    // Amplitude increases through the phase
                    float pulseIntensity = 0.02F + (phase2Progress * 0.03F);
                    // At the middle of the phase, the speed is 0.5 and the amplitude is 0.035, so
                    // the scale swings between 1.115 and 1.185.
                    float tensionPulse = (float) Math.sin(ageInTicks * pulseSpeed) * pulseIntensity;
                    scale = 1.15F + tensionPulse;
                } else {
                    // Phase 3: final expansion
                    float phase3Progress = (explodeProgress - 0.75F) / 0.25F;
                    // Cubic ease-out
                    float eased = 1.0F - (float) Math.pow(1.0F - phase3Progress, 3.0);
                    // For example, phase progress 0.5 gives eased 0.875, so the scale is about
                    // 1.894.
                    scale = 1.15F + (eased * 0.85F); // 1.15 → 2.0
                }
                return scale;

            default:
                return 1.0F;
        }
    }
}
