/*
 * Checks what name a player's renderer sees when it draws that player. A listener registered for
 * one tick records the profile name at the last render event, and the test varies the Anbu gear
 * and facing. A masked, robed Anbu shows only a formatting reset code. A robed Anbu shows a stable
 * scrambled name of the same length, while its server name stays the same. Turning the Anbu
 * around, or taking off the robe, shows the real name, and the local player's own name is never
 * hidden.
 */
package com.velralio.shinobiaddon.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.velralio.shinobiaddon.HostTest;
import com.velralio.shinobiaddon.items.armor.ItemAnbuMaskMenma;
import com.velralio.shinobiaddon.items.armor.ItemAnbuRobeBlack;

import java.util.UUID;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.eventhandler.EventPriority;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

import org.junit.Test;

/** The name a player's renderer sees when it draws that player's name tag. */
public class AnbuNameTest extends HostTest {

    /**
     * Matches by UUID so render events for other entities cannot overwrite the recorded name.
     */
    public static class NameSeen {
        private final UUID owner;
        String name;

        NameSeen(UUID owner) {
            this.owner = owner;
        }

        /**
         * Lowest priority makes this listener run after handlers that may change the name, so it
         * records the final value.
         */
        @SubscribeEvent(priority = EventPriority.LOWEST)
        public void onRender(RenderLivingEvent.Pre<?> event) {
            if (event.getEntity() instanceof EntityPlayer && event.getEntity().func_110124_au().equals(this.owner)) {
                this.name = ((EntityPlayer) event.getEntity()).func_146103_bH().getName();
            }
        }
    }

    /**
     * Registers the listener for one tick only, and the finally unregisters it even if the tick
     * throws. The result is null if the player was not rendered in that tick.
     */
    private static String nameDrawn(EntityPlayer of) {
        NameSeen seen = new NameSeen(of.func_110124_au());
        MinecraftForge.EVENT_BUS.register(seen);
        try {
            tick(1);
        } finally {
            MinecraftForge.EVENT_BUS.unregister(seen);
        }
        return seen.name;
    }

    @Test
    public void aMaskedAnbuShowsNoNameAndARobedOneAScrambledName() {
        EntityPlayerMP anbu = server.func_184103_al().login("Kakashi", false, p -> { });
        anbu.func_70012_b(0.5D, 64.0D, 5.5D, 0.0F, 0.0F);
        anbu.func_184201_a(EntityEquipmentSlot.CHEST, new ItemStack(ItemAnbuRobeBlack.body));
        anbu.func_184201_a(EntityEquipmentSlot.HEAD, new ItemStack(ItemAnbuMaskMenma.helmet));
        // The section sign followed by r is Minecraft's formatting reset code, so no visible name
        // is drawn.
        assertEquals("\u00a7r", nameDrawn(anbu));

        anbu.func_184201_a(EntityEquipmentSlot.HEAD, ItemStack.field_190927_a);
        String scrambled = nameDrawn(anbu);
        assertNotEquals("Kakashi", scrambled);
        // The scrambled name keeps the seven letters of "Kakashi" and is the same on the next
        // frame, while the server-side name is untouched.
        assertEquals(7, scrambled.length());
        assertEquals(scrambled, nameDrawn(anbu));
        assertEquals("Kakashi", anbu.func_70005_c_());

        // Same gear, but turned to yaw 180 instead of 0, and the real name is drawn.
        anbu.func_70012_b(0.5D, 64.0D, 5.5D, 180.0F, 0.0F);
        assertEquals("Kakashi", nameDrawn(anbu));

        // Without the robe, facing the original way again, the real name returns.
        anbu.func_184201_a(EntityEquipmentSlot.CHEST, ItemStack.field_190927_a);
        anbu.func_70012_b(0.5D, 64.0D, 5.5D, 0.0F, 0.0F);
        assertEquals("Kakashi", nameDrawn(anbu));
    }

    @Test
    public void theLocalPlayersOwnNameIsNeverHidden() {
        player.func_184201_a(EntityEquipmentSlot.CHEST, new ItemStack(ItemAnbuRobeBlack.body));
        player.func_184201_a(EntityEquipmentSlot.HEAD, new ItemStack(ItemAnbuMaskMenma.helmet));

        // Wearing the full mask and robe still leaves the local player's own name as it is.
        assertEquals(player.func_70005_c_(), nameDrawn(player));
    }
}
