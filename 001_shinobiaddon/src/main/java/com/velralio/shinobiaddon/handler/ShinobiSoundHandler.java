/*
 * Client-side listener that silences the base mod's narutomod:dojutsu sound. It does so whenever a
 * loaded player near the sound's position wears one of the addon's dynamic dojutsu helmets, as
 * reported by DojutsuSlotHelper, or has curse mark stage 1 active.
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

@Mod.EventBusSubscriber(modid = "shinobiaddon", value = Side.CLIENT)
public class ShinobiSoundHandler {

    @SubscribeEvent
    public static void onPlaySound(PlaySoundEvent event) {
        if (event.getSound() == null) return;
        ResourceLocation soundLoc = event.getSound().func_147650_b();
        if (!soundLoc.equals(new ResourceLocation("narutomod", "dojutsu"))) return;
        // Skips the scan until a client world and a local player both exist.
        if (Minecraft.func_71410_x().field_71441_e == null) return;
        if (Minecraft.func_71410_x().field_71439_g == null) return;
        double x = event.getSound().func_147649_g();
        double y = event.getSound().func_147654_h();
        double z = event.getSound().func_147651_i();
        for (EntityPlayer p : Minecraft.func_71410_x().field_71441_e.field_73010_i) {
            // The distance is squared, so 256 means players more than 16 blocks from the sound are
            // ignored.
            if (p.func_70092_e(x, y, z) > 256.0) continue;
            ItemStack ph = DojutsuSlotHelper.getActiveDojutsuHelmet(p);
            if (ph.func_77973_b() == ItemDynamicSharingan.helmet
                    || ph.func_77973_b() == ItemDynamicByakugan.helmet
                    || ph.func_77973_b() == ItemDynamicKetsuryugan.helmet) {
                // A null result sound plays nothing, and the first matching player ends the scan.
                event.setResultSound(null);
                return;
            }
            if (EntityCurseMark.isCurseMarkStage1Active(p)) {
                event.setResultSound(null);
                return;
            }
        }
    }
}
