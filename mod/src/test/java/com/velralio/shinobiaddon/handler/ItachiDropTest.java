/*
 * Spawns the narutomod Itachi two blocks from the player and kills it with a left click holding
 * the Madara Shakujo. The player then walks forward to pick up the drop, and the test checks that
 * the picked-up Sharingan carries the itachi Mangekyo type. The drop chance is forced to 1 so the
 * result does not depend on chance, and the finally restores it even if an assertion fails.
 */
package com.velralio.shinobiaddon.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.HostTest;
import com.velralio.shinobiaddon.config.BossStatsConfig;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import net.minecraft.entity.Entity;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumHand;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.narutomod.procedure.ProcedureUtils;

import org.junit.Test;

public class ItachiDropTest extends HostTest {

    @Test
    public void itachiKilledDropsHisMangekyoToPickUp() throws Exception {
        float chance = BossStatsConfig.itachiDynamicDropChance;
        BossStatsConfig.itachiDynamicDropChance = 1.0F;
        try {
            // The entity is created from the Forge registry by its resource name rather than by
            // class.
            Entity itachi = ForgeRegistries.ENTITIES.getValue(new ResourceLocation("narutomod", "itachi")).newInstance(player.field_70170_p);
            itachi.func_70012_b(player.field_70165_t, player.field_70163_u, player.field_70161_v + 2.0D, 180.0F, 0.0F);
            player.field_70170_p.func_72838_d(itachi);
            player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(ShinobiAddonItems.MADARA_SHAKUJO));
            tick(1);

            // The hit must register, or the kill and the drop below never happen.
            assertTrue(mc.leftClick());
            // Holding forward moves the player over the dropped item so it is picked up before the
            // inventory is searched.
            mc.pressKey(mc.field_71474_y.field_74351_w, 12);
            tick(2);

            ItemStack eyes = ProcedureUtils.getMatchingItemStack(player, ItemDynamicSharingan.helmet);
            assertEquals("itachi", ItemDynamicSharingan.getMangekyoType(eyes));
        } finally {
            BossStatsConfig.itachiDynamicDropChance = chance;
        }
    }
}
