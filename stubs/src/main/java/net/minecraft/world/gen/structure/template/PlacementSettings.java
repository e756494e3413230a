// Stand-in for Minecraft's PlacementSettings, written from this project's calls.
package net.minecraft.world.gen.structure.template;

import javax.annotation.Nullable;
import net.minecraft.block.Block;
import net.minecraft.util.Mirror;
import net.minecraft.util.Rotation;
import net.minecraft.util.math.ChunkPos;
import net.minecraft.world.gen.structure.StructureBoundingBox;

/**
 * The setters only store their values. This stub has no getters, so nothing reads them, unlike
 * Minecraft's class, which has getters for each setting.
 */
public class PlacementSettings {
    private Mirror mirror = Mirror.NONE;
    private Rotation rotation = Rotation.NONE;
    private boolean ignoreEntities;
    private Block replacedBlock;
    private ChunkPos chunk;
    private StructureBoundingBox boundingBox;
    private boolean ignoreStructureBlock = true;

    public PlacementSettings func_186214_a(Mirror mirrorIn) {
        this.mirror = mirrorIn;
        return this;
    }

    public PlacementSettings func_186220_a(Rotation rotationIn) {
        this.rotation = rotationIn;
        return this;
    }

    public PlacementSettings func_186222_a(boolean ignoreEntitiesIn) {
        this.ignoreEntities = ignoreEntitiesIn;
        return this;
    }

    public PlacementSettings func_186225_a(@Nullable Block replacedBlockIn) {
        this.replacedBlock = replacedBlockIn;
        return this;
    }

    public PlacementSettings func_186218_a(@Nullable ChunkPos chunkPosIn) {
        this.chunk = chunkPosIn;
        return this;
    }

    public PlacementSettings func_186223_a(StructureBoundingBox boundingBoxIn) {
        this.boundingBox = boundingBoxIn;
        return this;
    }

    public PlacementSettings func_186226_b(boolean ignoreStructureBlockIn) {
        this.ignoreStructureBlock = ignoreStructureBlockIn;
        return this;
    }
}
