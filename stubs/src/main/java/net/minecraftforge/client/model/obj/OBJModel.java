// Stand-in for Forge's OBJModel, written from this project's calls: an .obj model; baking gives a
// model without quads (drawing does nothing).
package net.minecraftforge.client.model.obj;

import java.util.Collections;
import java.util.function.Function;

import net.minecraft.client.renderer.block.model.IBakedModel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.vertex.VertexFormat;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.model.IModel;
import net.minecraftforge.common.model.IModelState;

public class OBJModel implements IModel {

    private final ResourceLocation modelLocation;

    public OBJModel(ResourceLocation modelLocation) {
        this.modelLocation = modelLocation;
    }

    @Override
    public IBakedModel bake(IModelState state, VertexFormat format, Function<ResourceLocation, TextureAtlasSprite> bakedTextureGetter) {
        return (blockState, side, rand) -> Collections.emptyList();
    }

    @Override
    public IModelState getDefaultState() {
        return new IModelState() {
        };
    }
}
