/*
 * Adds a taijutsu vendor building to vanilla village generation through Forge. register ties
 * VillagePieceTaijutsuVendor to the "ShinobiTaijutsuVendor" id used in saved structure data and
 * installs this handler. When a village is generated, the handler offers the piece at weight 6
 * with a cap of one per village, and buildComponent hands placement to the piece class.
 */
package com.velralio.shinobiaddon.worldgen.village;

import java.util.List;
import java.util.Random;

import net.minecraft.util.EnumFacing;
import net.minecraft.world.gen.structure.MapGenStructureIO;
import net.minecraft.world.gen.structure.StructureComponent;
import net.minecraft.world.gen.structure.StructureVillagePieces;
import net.minecraftforge.fml.common.registry.VillagerRegistry;

/**
 * Registers the {@link VillagePieceTaijutsuVendor} structure piece with FML.
 */
public class NinjaTaijutsuVendorVillageHandler implements VillagerRegistry.IVillageCreationHandler {

    public static void register() {
        // Both registrations belong in one call: the id mapping serves saving and loading, and the
        // handler is what lets the piece appear in new villages.
        MapGenStructureIO.func_143031_a(VillagePieceTaijutsuVendor.class, "ShinobiTaijutsuVendor");
        VillagerRegistry.instance().registerVillageCreationHandler(new NinjaTaijutsuVendorVillageHandler());
    }

    @Override
    public StructureVillagePieces.PieceWeight getVillagePieceWeight(Random random, int villageSize) {
        // Slightly lower weight than medical, at most one per village
        return new StructureVillagePieces.PieceWeight(VillagePieceTaijutsuVendor.class, 6, 1);
    }

    @Override
    public Class<?> getComponentClass() {
        return VillagePieceTaijutsuVendor.class;
    }

    @Override
    public StructureVillagePieces.Village buildComponent(
            StructureVillagePieces.PieceWeight villagePiece,
            StructureVillagePieces.Start startPiece,
            List<StructureComponent> pieces,
            Random random, int x, int y, int z,
            EnumFacing facing, int type) {
        // The piece class decides where the building goes and whether it fits; this handler only
        // forwards its arguments.
        return VillagePieceTaijutsuVendor.buildComponent(startPiece, pieces, random, x, y, z, facing, type);
    }
}
