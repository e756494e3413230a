// Stand-in for FML's VillagerRegistry, written from this project's calls: takes the village
// creation handlers (the extra village pieces); the host generates no villages.
package net.minecraftforge.fml.common.registry;

import java.util.List;
import java.util.Random;

import net.minecraft.util.EnumFacing;
import net.minecraft.world.gen.structure.StructureComponent;
import net.minecraft.world.gen.structure.StructureVillagePieces;

public class VillagerRegistry {

    private static final VillagerRegistry INSTANCE = new VillagerRegistry();

    public interface IVillageCreationHandler {
        StructureVillagePieces.PieceWeight getVillagePieceWeight(Random random, int i);

        Class<?> getComponentClass();

        StructureVillagePieces.Village buildComponent(StructureVillagePieces.PieceWeight villagePiece, StructureVillagePieces.Start startPiece,
                List<StructureComponent> pieces, Random random, int p1, int p2, int p3, EnumFacing facing, int p5);
    }

    public static VillagerRegistry instance() {
        return INSTANCE;
    }

    public void registerVillageCreationHandler(IVillageCreationHandler handler) {
    }
}
