/*
 * Adds a ninja medical building to vanilla village generation with the same Forge handler pattern.
 * register ties VillagePieceNinjaMedical to the "ShinobiNinjaMedical" id for saved structures and
 * installs the handler. Generation asks the handler for a weight of 8 with a cap of one per
 * village, then calls buildComponent, which passes the work to the piece class.
 */
package com.velralio.shinobiaddon.worldgen.village;

import java.util.List;
import java.util.Random;

import net.minecraft.util.EnumFacing;
import net.minecraft.world.gen.structure.MapGenStructureIO;
import net.minecraft.world.gen.structure.StructureComponent;
import net.minecraft.world.gen.structure.StructureVillagePieces;
import net.minecraftforge.fml.common.registry.VillagerRegistry;

public class NinjaMedicalVillageHandler implements VillagerRegistry.IVillageCreationHandler {

    private static final int WEIGHT = 8;
    private static final int LIMIT = 1;

    public static void register() {
        // The id registration is what lets a saved village containing this piece be rebuilt when
        // its chunk loads again.
        MapGenStructureIO.func_143031_a(VillagePieceNinjaMedical.class, "ShinobiNinjaMedical");
        VillagerRegistry.instance().registerVillageCreationHandler(new NinjaMedicalVillageHandler());
    }

    @Override
    public StructureVillagePieces.PieceWeight getVillagePieceWeight(Random random, int villageSize) {
        // The village size is not consulted, so small and large villages get the same chance and
        // cap.
        return new StructureVillagePieces.PieceWeight(VillagePieceNinjaMedical.class, WEIGHT, LIMIT);
    }

    @Override
    public Class<?> getComponentClass() {
        return VillagePieceNinjaMedical.class;
    }

    @Override
    public StructureVillagePieces.Village buildComponent(
            StructureVillagePieces.PieceWeight villagePiece,
            StructureVillagePieces.Start startPiece,
            List<StructureComponent> pieces,
            Random random, int x, int y, int z,
            EnumFacing facing, int type) {
        // Placement is left entirely to VillagePieceNinjaMedical, which receives the start piece,
        // existing pieces and coordinates unchanged.
        return VillagePieceNinjaMedical.buildComponent(startPiece, pieces, random, x, y, z, facing, type);
    }
}
