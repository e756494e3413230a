// Stand-in for Minecraft's Blocks, written from this project's calls: the vanilla blocks the project
// names, with their materials and hardness (Bootstrap registers them under minecraft: names).
package net.minecraft.init;

import net.minecraft.block.Block;
import net.minecraft.block.BlockBush;
import net.minecraft.block.BlockLiquid;
import net.minecraft.block.material.Material;

/**
 * Builds its blocks itself, so they work before Bootstrap, unlike Minecraft's, whose class fails
 * if read first.
 */
public class Blocks {

    /**
     * Each is a plain Block or an empty BlockLiquid or BlockBush subclass, not Minecraft's own
     * classes such as BlockSand or BlockGrass.
     */
    public static final Block field_150350_a = block("air", new Block(Material.field_151579_a), 0.0F);
    public static final Block field_150348_b = block("stone", new Block(Material.field_151576_e), 1.5F);
    public static final Block field_150349_c = block("grass", new Block(Material.field_151577_b), 0.6F);
    public static final Block field_150346_d = block("dirt", new Block(Material.field_151578_c), 0.5F);
    public static final Block field_150347_e = block("cobblestone", new Block(Material.field_151576_e), 2.0F);
    public static final BlockLiquid field_150358_i = block("flowing_water", new BlockLiquid(Material.field_151586_h) {}, 100.0F);
    public static final BlockLiquid field_150355_j = block("water", new BlockLiquid(Material.field_151586_h) {}, 100.0F);
    public static final BlockLiquid field_150353_l = block("lava", new BlockLiquid(Material.field_151587_i) {}, 100.0F);
    public static final Block field_150354_m = block("sand", new Block(Material.field_151595_p), 0.5F);
    public static final Block field_150362_t = block("leaves", new Block(Material.field_151584_j), 0.2F);
    public static final Block field_150321_G = block("web", new Block(Material.field_151569_G), 4.0F);
    public static final BlockBush field_150329_H = block("tallgrass", new BlockBush(Material.field_151582_l) {}, 0.0F);
    public static final BlockBush field_150330_I = block("deadbush", new BlockBush(Material.field_151582_l) {}, 0.0F);
    public static final BlockBush field_150327_N = block("yellow_flower", new BlockBush(Material.field_151585_k) {}, 0.0F);
    public static final BlockBush field_150328_O = block("red_flower", new BlockBush(Material.field_151585_k) {}, 0.0F);
    public static final Block field_150339_S = block("iron_block", new Block(Material.field_151573_f), 5.0F);
    public static final Block field_150343_Z = block("obsidian", new Block(Material.field_151576_e), 50.0F);
    public static final Block field_150480_ab = block("fire", new Block(Material.field_151581_o), 0.0F);
    public static final Block field_150484_ah = block("diamond_block", new Block(Material.field_151573_f), 5.0F);
    public static final Block field_150431_aC = block("snow_layer", new Block(Material.field_151597_y), 0.1F);
    public static final Block field_150432_aD = block("ice", new Block(Material.field_151588_w), 0.5F);
    public static final Block field_150424_aL = block("netherrack", new Block(Material.field_151576_e), 0.4F);
    public static final Block field_150322_A = block("sandstone", new Block(Material.field_151576_e), 0.8F);
    public static final Block field_150406_ce = block("stained_hardened_clay", new Block(Material.field_151576_e), 1.25F);
    public static final Block field_150361_u = block("leaves2", new Block(Material.field_151584_j), 0.2F);
    public static final BlockBush field_150398_cm = block("double_plant", new BlockBush(Material.field_151582_l) {}, 0.0F);
    public static final Block field_150403_cj = block("packed_ice", new Block(Material.field_151598_x), 0.5F);
    public static final Block field_189877_df = block("magma", new Block(Material.field_151576_e), 0.5F);

    /**
     * Uses the registry name as the unlocalized name, unlike Minecraft, where several differ, such
     * as stonebrick for cobblestone and blockIron for iron_block.
     */
    private static <T extends Block> T block(String name, T block, float hardness) {
        block.func_149711_c(hardness).func_149663_c(name).setRegistryName("minecraft", name);
        return block;
    }
}
