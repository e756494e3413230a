// Stand-in for Minecraft's RenderPlayer, written from this project's calls: the player renderer with its layers
// (drawing does nothing).
package net.minecraft.client.renderer.entity;

import net.minecraft.client.entity.AbstractClientPlayer;
import net.minecraft.client.model.ModelBiped;
import net.minecraft.client.renderer.entity.layers.LayerBipedArmor;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;

public class RenderPlayer extends RenderLivingBase<AbstractClientPlayer> {
    public RenderPlayer(RenderManager renderManager, boolean smallArms) {
        // The smallArms flag is ignored and only the armour layer is added. Minecraft uses a
        // player model with slim arms when asked and adds many more layers.
        super(renderManager, new ModelBiped(0.0F, 0.0F, 64, 64), 0.5F);
        this.func_177094_a(new LayerBipedArmor(this));
    }

    @Override
    public ModelBiped func_177087_b() {
        return (ModelBiped) this.field_77045_g;
    }

    @Override
    protected ResourceLocation func_110775_a(AbstractClientPlayer entity) {
        return entity.func_110306_p();
    }

    @Override
    public void func_76986_a(AbstractClientPlayer entity, double x, double y, double z, float entityYaw,
            float partialTicks) {
        if (MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(entity, this, partialTicks, x, y, z))) {
            return;
        }
        super.func_76986_a(entity, x, y, z, entityYaw, partialTicks);
        MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Post(entity, this, partialTicks, x, y, z));
    }
}
