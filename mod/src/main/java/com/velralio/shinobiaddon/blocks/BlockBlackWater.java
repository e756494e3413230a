/*
 * A fluid block that does not spread and acts only on living entities that KuroyumeGenjutsuHandler
 * reports as under Kuroyume. Such entities are blinded and heavily slowed, their motion is zeroed,
 * and on the server they are moved to the horizontal centre of the block, which holds them in
 * place. Unlike acid, the effects and motion changes run on both sides, and only the repositioning
 * is limited to the server.
 */
package com.velralio.shinobiaddon.blocks;

import com.velralio.shinobiaddon.handler.dojutsuabilites.KuroyumeGenjutsuHandler;

import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.init.MobEffects;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;
import net.minecraftforge.fluids.BlockFluidClassic;
import net.minecraftforge.fluids.Fluid;

public class BlockBlackWater extends BlockFluidClassic {

    public BlockBlackWater(Fluid fluid) {
        super(fluid, Material.field_151586_h);
        this.func_149663_c("black_water");
        this.setQuantaPerBlock(8);
    }

    @Override
    public boolean canDisplace(IBlockAccess world, BlockPos pos) {
        return false;
    }

    @Override
    public boolean displaceIfPossible(World world, BlockPos pos) {
        return false;
    }

    @Override
    protected boolean canFlowInto(IBlockAccess world, BlockPos pos) {
        return false;
    }

    @Override
    public void func_180634_a(World world, BlockPos pos, IBlockState state, Entity entity) {
        if (!(entity instanceof EntityLivingBase)) return;
        EntityLivingBase living = (EntityLivingBase) entity;
        // Only lock in place if caught in Kuroyume Genjutsu
        if (!KuroyumeGenjutsuHandler.isUnderKuroyume(living)) return;

        // Blindness for 40 ticks. It is refreshed on every contact, so it lasts until two seconds
        // after the entity leaves or is released.
        living.func_70690_d(new PotionEffect(MobEffects.field_76440_q, 40, 0, false, false));
        // Slowness at amplifier 4 for 40 ticks, refreshed the same way.
        living.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 40, 4, false, false));
        living.field_70159_w = 0.0;
        living.field_70181_x = 0.0;
        living.field_70179_y = 0.0;
        // Marks the velocity as changed so the zeroed motion is sent to the client.
        living.field_70133_I = true;

        // The move keeps the entity's Y. For example, a block at x=10, z=-3 pulls the entity to
        // x=10.5, z=-2.5.
        if (!world.field_72995_K) {
            double centerX = pos.func_177958_n() + 0.5;
            double centerZ = pos.func_177952_p() + 0.5;
            living.func_70634_a(centerX, living.field_70163_u, centerZ);
        }
    }
}
