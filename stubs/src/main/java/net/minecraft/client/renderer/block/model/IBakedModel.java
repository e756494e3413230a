// Stand-in for Minecraft's IBakedModel, written from this project's calls: a baked model's quads (drawing does
// nothing).
package net.minecraft.client.renderer.block.model;

import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.block.state.IBlockState;
import net.minecraft.util.EnumFacing;

public interface IBakedModel {
    List<BakedQuad> func_188616_a(@Nullable IBlockState state, @Nullable EnumFacing side, long rand);
}
