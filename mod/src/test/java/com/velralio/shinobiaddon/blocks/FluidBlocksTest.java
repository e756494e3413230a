/*
 * Sets the acid block in the shared overworld at or beside the logged-in player, checking what it
 * does to a player standing in it and where a right-click from the hand places it. Each test
 * clears the block it set in a finally so later tests don't inherit it.
 */
package com.velralio.shinobiaddon.blocks;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.HostTest;

import net.minecraft.init.MobEffects;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;

import org.junit.Test;

public class FluidBlocksTest extends HostTest {

    @Test
    public void standingInAcidBurnsAndPoisons() {
        BlockPos feet = new BlockPos(player.field_70165_t, player.field_70163_u, player.field_70161_v);
        player.field_70170_p.func_175656_a(feet, ShinobiAddonBlocks.ACID_BLOCK.func_176223_P());
        try {
            // Twenty ticks let the block act on the player at their feet, after which both lost
            // health and the checked effect must be present.
            tick(20);
            assertTrue(player.func_110143_aJ() < player.func_110138_aP());
            assertNotNull(player.func_70660_b(MobEffects.field_76436_u));
        } finally {
            player.field_70170_p.func_175698_g(feet);
        }
    }

    @Test
    public void acidIsPlacedOnTheGroundLookedAt() {
        BlockPos front = new BlockPos(player.field_70165_t, player.field_70163_u, player.field_70161_v + 1.0D);
        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(Item.func_150898_a(ShinobiAddonBlocks.ACID_BLOCK)));
        mc.look(0.0F, 60.0F);
        try {
            mc.rightClick(0);
            assertSame(ShinobiAddonBlocks.ACID_BLOCK, player.field_70170_p.func_180495_p(front).func_177230_c());
            assertTrue(player.func_184614_ca().func_190926_b());
        } finally {
            player.field_70170_p.func_175698_g(front);
        }
    }
}
