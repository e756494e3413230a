// Stand-in for FML's VillagerRegistry, written from this project's calls: keeps the village
// creation handlers (the extra village pieces) it is given.
package net.minecraftforge.fml.common.registry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.util.EnumFacing;
import net.minecraft.world.gen.structure.StructureComponent;
import net.minecraft.world.gen.structure.StructureVillagePieces;

public class VillagerRegistry {

    private static final VillagerRegistry INSTANCE = new VillagerRegistry();

    private final List<IVillageCreationHandler> villageCreationHandlers = new ArrayList<>();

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
        villageCreationHandlers.add(handler);
    }

    // host: the village creation handlers registered, in order
    public List<IVillageCreationHandler> villageCreationHandlers() {
        return Collections.unmodifiableList(villageCreationHandlers);
    }
}
