/*
 * A still fluid block that hurts living entities inside it. On the server it deals armor-bypassing
 * damage once every 20 ticks of the entity's age, keeps poison applied, and halves horizontal
 * motion on each contact. The three overrides that return false stop it from displacing other
 * blocks or flowing into neighbours.
 */
package com.velralio.shinobiaddon.blocks;

import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.init.MobEffects;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;
import net.minecraftforge.fluids.BlockFluidClassic;
import net.minecraftforge.fluids.Fluid;

public class BlockAcid extends BlockFluidClassic {

    /**
     * An "acid" damage source that ignores armor, shared by every acid block.
     */
    public static final DamageSource ACID_DAMAGE = new DamageSource("acid").func_76348_h();

    public BlockAcid(Fluid fluid) {
        super(fluid, Material.field_151586_h);
        this.func_149663_c("acid");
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
        // On the client this returns at once, so damage, poison and slowing happen only on the
        // server.
        if (world.field_72995_K) return;
        if (!(entity instanceof EntityLivingBase)) return;
        EntityLivingBase living = (EntityLivingBase) entity;
        // The entity's age in ticks is used as the clock, so a 2-point hit lands at ages 20, 40,
        // 60 and so on while it stays inside.
        if (living.field_70173_aa % 20 == 0) {
            living.func_70097_a(ACID_DAMAGE, 2.0f);
        }
        // Poison at amplifier 1 for 60 ticks with particles hidden. Each contact reapplies it, so
        // it keeps refreshing while the entity is in the acid.
        living.func_70690_d(new PotionEffect(MobEffects.field_76436_u, 60, 1, false, false));
        // Halves X and Z motion on every contact and leaves vertical motion as it is.
        living.field_70159_w *= 0.5;
        living.field_70179_y *= 0.5;
    }
}
