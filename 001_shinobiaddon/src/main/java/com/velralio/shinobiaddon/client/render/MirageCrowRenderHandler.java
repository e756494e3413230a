/*
 * Hides other players while a boolean flag named mirage_crow_active is set in their entity data,
 * by cancelling both the main player render event and the Specials render event for them. Both
 * handlers skip the local player, so whoever carries the flag still sees their own model. The flag
 * is read from the client's copy of the player, so it only takes effect once that copy holds it.
 */
package com.velralio.shinobiaddon.client.render;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
@Mod.EventBusSubscriber(modid = "shinobiaddon", value = Side.CLIENT)
public class MirageCrowRenderHandler {

    private static final String NBT_MIRAGE_CROW_ACTIVE = "mirage_crow_active";

    @SubscribeEvent
    public static void onRenderPlayerPre(RenderPlayerEvent.Pre event) {
        EntityPlayer player = event.getEntityPlayer();
        EntityPlayer localPlayer = Minecraft.func_71410_x().field_71439_g;

        // The identity check returns early only for the client's own player object, so every other
        // player falls through to the flag test.
        if (player == localPlayer) {
            return;
        }

        if (isMirageCrowActive(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onRenderPlayerSpecialsPre(RenderPlayerEvent.Specials.Pre event) {
        EntityPlayer player = event.getEntityPlayer();
        EntityPlayer localPlayer = Minecraft.func_71410_x().field_71439_g;

        if (player == localPlayer) {
            return;
        }

        // Cancelling Specials as well means the extras drawn in that pass for the player are
        // hidden too, not just the body.
        if (isMirageCrowActive(player)) {
            event.setCanceled(true);
        }
    }

    private static boolean isMirageCrowActive(EntityPlayer player) {
        NBTTagCompound playerData = player.getEntityData();
        return playerData.func_74767_n(NBT_MIRAGE_CROW_ACTIVE);
    }
}
