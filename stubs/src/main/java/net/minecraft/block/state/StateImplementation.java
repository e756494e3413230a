// Stand-in for Minecraft's block state implementation, written from this project's calls: a block
// and an immutable map of property values; setting a value gives another state. (host: the game
// builds these in BlockStateContainer.)
package net.minecraft.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.block.properties.IProperty;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;

public class StateImplementation implements IBlockState {

    private final Block block;
    private final Map<IProperty<?>, Comparable<?>> properties;

    public StateImplementation(Block block, Map<IProperty<?>, Comparable<?>> properties) {
        this.block = block;
        this.properties = Collections.unmodifiableMap(new LinkedHashMap<>(properties));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T func_177229_b(IProperty<T> property) {
        if (!this.properties.containsKey(property)) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this.block);
        }
        return (T) this.properties.get(property);
    }

    @Override
    public <T extends Comparable<T>, V extends T> IBlockState func_177226_a(IProperty<T> property, V value) {
        Map<IProperty<?>, Comparable<?>> map = new LinkedHashMap<>(this.properties);
        map.put(property, value);
        return new StateImplementation(this.block, map);
    }

    @Override
    public Block func_177230_c() {
        return this.block;
    }

    @Override
    public Material func_185904_a() {
        return this.block.func_149688_o(this);
    }

    /**
     * These three checks read material opacity here; the game asks the block.
     */
    @Override
    public boolean func_185913_b() {
        return func_185904_a().func_76218_k();
    }

    @Override
    public boolean func_185917_h() {
        return func_185904_a().func_76218_k();
    }

    @Override
    public boolean func_185896_q() {
        return func_185904_a().func_76218_k();
    }

    @Override
    public float func_185887_b(World worldIn, BlockPos pos) {
        return this.block.func_176195_g(this, worldIn, pos);
    }

    /**
     * Solid on every side whenever the material is solid; Forge asks the block.
     */
    @Override
    public boolean isSideSolid(IBlockAccess world, BlockPos pos, EnumFacing side) {
        return func_185904_a().func_76220_a();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StateImplementation && ((StateImplementation) o).block == this.block
                && ((StateImplementation) o).properties.equals(this.properties);
    }

    @Override
    public int hashCode() {
        return 31 * this.block.hashCode() + this.properties.hashCode();
    }

    @Override
    public String toString() {
        return this.block + (this.properties.isEmpty() ? "" : this.properties.toString());
    }
}
