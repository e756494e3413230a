/*
 * Hooks the ninja armorer building into vanilla village generation through Forge. register maps
 * the piece class to the "ShinobiNinjaArmorer" id used in saved structure data, then adds this
 * handler. During generation, the handler supplies the piece weight, and buildComponent hands
 * placement to VillagePieceNinjaArmorer.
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
 * Registers the {@link VillagePieceNinjaArmorer} structure piece with FML.
 */
public class NinjaArmorerVillageHandler implements VillagerRegistry.IVillageCreationHandler {

    /**
     * WEIGHT sets the relative chance of this piece against the other village pieces when a slot
     * is filled, and LIMIT caps the building at one per village.
     */
    private static final int WEIGHT = 8;
    private static final int LIMIT = 1;

    /** Registers the piece with the game and the Forge villager system. */
    public static void register() {
        // Without this name mapping, the piece could not be written to or restored from saved
        // structure data.
        MapGenStructureIO.func_143031_a(VillagePieceNinjaArmorer.class, "ShinobiNinjaArmorer");
        VillagerRegistry.instance().registerVillageCreationHandler(new NinjaArmorerVillageHandler());
    }

    @Override
    public StructureVillagePieces.PieceWeight getVillagePieceWeight(Random random, int villageSize) {
        // The same weight and limit are returned whatever the village size.
        return new StructureVillagePieces.PieceWeight(VillagePieceNinjaArmorer.class, WEIGHT, LIMIT);
    }

    @Override
    public Class<?> getComponentClass() {
        return VillagePieceNinjaArmorer.class;
    }

    @Override
    public StructureVillagePieces.Village buildComponent(
            StructureVillagePieces.PieceWeight villagePiece,
            StructureVillagePieces.Start startPiece,
            List<StructureComponent> pieces,
            Random random, int x, int y, int z,
            EnumFacing facing, int type) {
        // Bounds and placement are handled by VillagePieceNinjaArmorer; this method only forwards
        // the start piece, position, facing and type.
        return VillagePieceNinjaArmorer.buildComponent(startPiece, pieces, random, x, y, z, facing, type);
    }
}
