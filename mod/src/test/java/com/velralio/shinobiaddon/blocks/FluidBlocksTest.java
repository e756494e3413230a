package com.velralio.shinobiaddon.blocks;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.HostTest;

import net.minecraft.init.MobEffects;
import net.minecraft.util.math.BlockPos;

import org.junit.Test;

public class FluidBlocksTest extends HostTest {

    @Test
    public void standingInAcidBurnsAndPoisons() {
        BlockPos feet = new BlockPos(player.field_70165_t, player.field_70163_u, player.field_70161_v);
        player.field_70170_p.func_175656_a(feet, ShinobiAddonBlocks.ACID_BLOCK.func_176223_P());
        try {
            tick(20);
            assertTrue(player.func_110143_aJ() < player.func_110138_aP());
            assertNotNull(player.func_70660_b(MobEffects.field_76436_u));
        } finally {
            player.field_70170_p.func_175698_g(feet);
        }
    }
}
