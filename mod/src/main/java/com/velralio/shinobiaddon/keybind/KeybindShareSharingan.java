/*
 * Handles a client key press that starts sharing the wearer's Dynamic Sharingan with another
 * player. The class annotation picks up the static onKeyInput handler. register must still run to
 * create the binding, so the handler tolerates a null binding until then. On a press it checks the
 * active dojutsu helmet, looks for a player in front within a fixed reach, and applies the sharing
 * rules to the helmet stack and to the target. Only when every check passes does it open
 * GuiSharinganShareConfirmation for that target; each failed check messages the player and stops.
 */
package com.velralio.shinobiaddon.keybind;

import com.velralio.shinobiaddon.gui.GuiSharinganShareConfirmation;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.util.DojutsuSlotHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.fml.client.registry.ClientRegistry;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.InputEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.procedure.ProcedureUtils;
import org.lwjgl.input.Keyboard;

@Mod.EventBusSubscriber(modid = "dynamicdojutsu", value = Side.CLIENT)
public class KeybindShareSharingan {

    /**
     * Reach passed to ProcedureUtils.objectEntityLookingAt when looking for a share target.
     */
    private static final double MAX_TARGET_DISTANCE = 5.0;

    @SideOnly(Side.CLIENT)
    private static KeyBinding shareSharinganKey;

    @SideOnly(Side.CLIENT)
    public static void register() {
        // Keyboard.KEY_NONE leaves the share action without a key until the player assigns one.
        shareSharinganKey = new KeyBinding("key.dynamicdojutsu.share_sharingan", Keyboard.KEY_NONE, "key.dynamicdojutsu.category");
        ClientRegistry.registerKeyBinding(shareSharinganKey);
    }

    @SubscribeEvent
    @SideOnly(Side.CLIENT)
    public static void onKeyInput(InputEvent.KeyInputEvent event) {
        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71462_r != null) return;

        // The null check covers key events that arrive before register has assigned the binding;
        // func_151468_f is evaluated only after that check passes.
        if (shareSharinganKey != null && shareSharinganKey.func_151468_f()) {
            EntityPlayer player = mc.field_71439_g;
            if (player == null) return;

            // Only a Dynamic Sharingan can be shared
            ItemStack helmet = DojutsuSlotHelper.getActiveDojutsuHelmet(player);
            // This runs before the raytrace, so a player without the eye gets this message even
            // when looking at nobody.
            if (helmet.func_190926_b() || helmet.func_77973_b() != ItemDynamicSharingan.helmet) {
                player.func_145747_a(new TextComponentString(TextFormatting.RED + "You need an active Dynamic Sharingan to share your eye!"));
                return;
            }

            // Get targeted player via shared ProcedureUtils raytrace
            RayTraceResult result = ProcedureUtils.objectEntityLookingAt(player, MAX_TARGET_DISTANCE);
            // A miss, a hit on a non-player entity and a hit on the player's own entity all get
            // the same prompt.
            if (result == null || !(result.field_72308_g instanceof EntityPlayer) || result.field_72308_g == player) {
                player.func_145747_a(new TextComponentString(TextFormatting.YELLOW + "Look at another player to share your Sharingan!"));
                return;
            }

            EntityPlayer targetPlayer = (EntityPlayer) result.field_72308_g;

            // Validation checks
            if (ItemDynamicSharingan.isOneEyed(helmet)) {
                player.func_145747_a(new TextComponentString(TextFormatting.RED + "Your Sharingan is already one-eyed!"));
                return;
            }
            if (ItemDynamicSharingan.getTomoeLevel(helmet) == 0) {
                player.func_145747_a(new TextComponentString(TextFormatting.RED + "Cannot share an unawakened Sharingan!"));
                return;
            }
            if (ItemDynamicSharingan.hasEternalMangekyo(helmet)) {
                player.func_145747_a(new TextComponentString(TextFormatting.RED + "Cannot share Eternal Mangekyo Sharingan!"));
                return;
            }

            // Check target doesn't have an active dojutsu helmet
            ItemStack targetHelmet = DojutsuSlotHelper.getActiveDojutsuHelmet(targetPlayer);
            // Any non-empty active dojutsu helmet on the target blocks sharing; this reads the
            // target as this client sees it.
            if (!targetHelmet.func_190926_b()) {
                player.func_145747_a(new TextComponentString(TextFormatting.RED + targetPlayer.func_70005_c_() + " must remove their helmet first!"));
                return;
            }

            // Open confirmation GUI
            mc.func_147108_a(new GuiSharinganShareConfirmation(targetPlayer));
        }
    }
}
