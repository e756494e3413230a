// Stand-in for Minecraft's Block, written from this project's calls: a registry entry with its
// material, hardness, resistance, creative tab and default state, and the activation a right click on it tries first
// (plain blocks have none; blocks do nothing else here).
package net.minecraft.block;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.block.state.StateImplementation;
import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistryEntry;

public class Block extends IForgeRegistryEntry.Impl<Block> {

    protected final Material field_149764_J;
    protected float field_149782_v;
    protected float field_149781_w;
    private final Map<String, Integer> harvestLevels = new HashMap<>();
    private CreativeTabs displayOnCreativeTab;
    private String unlocalizedName;
    private IBlockState defaultBlockState;

    /**
     * The default state here holds no properties; the game builds it from the block's state
     * container.
     */
    public Block(Material materialIn) {
        this.field_149764_J = materialIn;
        this.defaultBlockState = new StateImplementation(this, new HashMap<>());
    }

    public static int func_149682_b(Block blockIn) {
        int id = 0;
        for (Block block : ForgeRegistries.BLOCKS.getValuesCollection()) {
            if (block == blockIn) return id;
            id++;
        }
        return -1;
    }

    public static int func_176210_f(IBlockState state) {
        return func_149682_b(state.func_177230_c()) + (state.func_177230_c().func_176201_c(state) << 12);
    }

    public Material func_149688_o(IBlockState state) {
        return this.field_149764_J;
    }

    public float func_176195_g(IBlockState blockState, World worldIn, BlockPos pos) {
        return this.field_149782_v;
    }

    public boolean func_176200_f(IBlockAccess worldIn, BlockPos pos) {
        return this.field_149764_J.func_76222_j();
    }

    public boolean isAir(IBlockState state, IBlockAccess world, BlockPos pos) {
        return state.func_185904_a() == Material.field_151579_a;
    }

    /**
     * Gives 0 for every state, even one with properties, where the game throws
     * IllegalArgumentException unless the block overrides this.
     */
    public int func_176201_c(IBlockState state) {
        return 0;
    }

    public IBlockState func_176203_a(int meta) {
        return this.func_176223_P();
    }

    public Block func_149711_c(float hardness) {
        this.field_149782_v = hardness;
        if (this.field_149781_w < hardness * 5.0F) this.field_149781_w = hardness * 5.0F;
        return this;
    }

    public Block func_149752_b(float resistance) {
        this.field_149781_w = resistance * 3.0F;
        return this;
    }

    public Block func_149663_c(String name) {
        this.unlocalizedName = name;
        return this;
    }

    public String func_149739_a() {
        return "tile." + this.unlocalizedName;
    }

    public Block func_149647_a(CreativeTabs tab) {
        this.displayOnCreativeTab = tab;
        return this;
    }

    public final IBlockState func_176223_P() {
        return this.defaultBlockState;
    }

    protected final void func_180632_j(IBlockState state) {
        this.defaultBlockState = state;
    }

    /**
     * The level is stored per tool class, but nothing here reads it; Forge sets it on every state,
     * and its harvest checks consult it.
     */
    public void setHarvestLevel(String toolClass, int level) {
        this.harvestLevels.put(toolClass, level);
    }

    public void func_180634_a(World worldIn, BlockPos pos, IBlockState state, Entity entityIn) {
    }

    public boolean func_180639_a(World worldIn, BlockPos pos, IBlockState state, EntityPlayer playerIn, EnumHand hand, EnumFacing facing,
            float hitX, float hitY, float hitZ) {
        return false;
    }

    @Override
    public String toString() {
        return "Block{" + getRegistryName() + "}";
    }
}
