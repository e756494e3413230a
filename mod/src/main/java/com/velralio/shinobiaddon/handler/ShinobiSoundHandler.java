/*
 * Client-side listener that silences the narutomod:dojutsu sound when a nearby player has one of
 * the addon's dynamic eye helmets active, or has curse mark stage 1 active.
 */
package com.velralio.shinobiaddon.handler;

import com.velralio.shinobiaddon.entity.cursemark.EntityCurseMark;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicKetsuryugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;

@Mod.EventBusSubscriber(modid = "dynamicdojutsu", value = Side.CLIENT)
public class ShinobiSoundHandler {

    @SubscribeEvent
    public static void onPlaySound(PlaySoundEvent event) {
        // Other sounds and a missing sound exit early. Events fired before a world and a local
        // player exist are ignored as well.
        if (event.getSound() == null) return;
        ResourceLocation soundLoc = event.getSound().func_147650_b();
        if (!soundLoc.equals(new ResourceLocation("narutomod:dojutsu"))) return;
        if (Minecraft.func_71410_x().field_71441_e == null) return;
        if (Minecraft.func_71410_x().field_71439_g == null) return;
        double x = event.getSound().func_147649_g();
        double y = event.getSound().func_147654_h();
        double z = event.getSound().func_147651_i();

        for (EntityPlayer p : Minecraft.func_71410_x().field_71441_e.field_73010_i) {
            // Players whose func_70092_e value against the sound's position exceeds 256 are
            // skipped.
            if (p.func_70092_e(x, y, z) > 256) continue;

            // Check for dojutsu mute FIRST
            ItemStack ph = DojutsuSlotHelper.getActiveDojutsuHelmet(p);
            // The first matching nearby player ends the search. Setting the result to null cancels
            // the sound for the listener entirely, not just for that player.
            if (ph.func_77973_b() == ItemDynamicSharingan.helmet ||
                    ph.func_77973_b() == ItemDynamicByakugan.helmet ||
                    ph.func_77973_b() == ItemDynamicKetsuryugan.helmet) {
                event.setResultSound(null);
                return;
            }

            // Check for curse mark stage 1 mute
            if (EntityCurseMark.isCurseMarkStage1Active(p)) {
                event.setResultSound(null);
                return;
            }
        }
    }
}
