/*
 * Places a Taijutsu Scroll Vendor in a village as an entity only, with no blocks, inside a 3x3x3
 * piece box. The factory returns null when the village depth check fails or the box overlaps
 * another piece. On each generation pass, the box is first shifted once to the average ground
 * level. The floor layer is then searched for a loaded air block with solid ground below and air
 * above. A saved flag ensures that only one vendor is spawned per piece.
 */
package com.velralio.shinobiaddon.worldgen.village;

import com.velralio.shinobiaddon.entity.npc.EntityTaijutsuScrollVendor;

import java.util.List;
import java.util.Random;

import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.gen.structure.StructureBoundingBox;
import net.minecraft.world.gen.structure.StructureComponent;
import net.minecraft.world.gen.structure.StructureVillagePieces;
import net.minecraft.world.gen.structure.template.TemplateManager;

/**
 * Village piece that spawns a single Taijutsu Scroll Vendor.
 */
public class VillagePieceTaijutsuVendor extends StructureVillagePieces.Village {

    static final int WEIGHT = 6;
    static final int LIMIT = 1;

    /**
     * The box is a 3x3x3 cube, which sets how many floor positions the vendor scan can try.
     */
    private static final int FOOTPRINT_SIZE = 3;
    /**
     * This flag is saved as VendorSpawned, so after a reload the piece never spawns a second
     * vendor.
     */
    private boolean vendorSpawned = false;

    public VillagePieceTaijutsuVendor() {
    }

    @Override
    protected void func_143012_a(NBTTagCompound tagCompound) {
        super.func_143012_a(tagCompound);
        tagCompound.func_74757_a("VendorSpawned", this.vendorSpawned);
    }

    @Override
    protected void func_143011_b(NBTTagCompound tagCompound, TemplateManager templateManager) {
        super.func_143011_b(tagCompound, templateManager);
        this.vendorSpawned = tagCompound.func_74767_n("VendorSpawned");
    }

    private VillagePieceTaijutsuVendor(StructureVillagePieces.Start start, int type,
            StructureBoundingBox boundingBox, EnumFacing facing) {
        super(start, type);
        this.func_186164_a(facing);
        this.field_74887_e = boundingBox;
    }

    public static VillagePieceTaijutsuVendor buildComponent(StructureVillagePieces.Start start,
            List<StructureComponent> pieces, Random random,
            int x, int y, int z, EnumFacing facing, int type) {
        // Offsets of 0 with a size of 3 give a 3x3x3 box starting at (x, y, z), oriented by
        // facing.
        StructureBoundingBox boundingBox = StructureBoundingBox.func_175897_a(
                x, y, z, 0, 0, 0,
                FOOTPRINT_SIZE, FOOTPRINT_SIZE, FOOTPRINT_SIZE, facing);

        if (func_74895_a(boundingBox) && StructureComponent.func_74883_a(pieces, boundingBox) == null) {
            return new VillagePieceTaijutsuVendor(start, type, boundingBox, facing);
        }
        return null;
    }

    @Override
    public boolean func_74875_a(World worldIn, Random randomIn, StructureBoundingBox structureBoundingBoxIn) {
        // Ground level is computed only once, averaged over the part of the box inside this pass,
        // across heights 0 to 255.
        if (this.field_143015_k < 0) {
            StructureBoundingBox query = new StructureBoundingBox(
                    Math.max(this.field_74887_e.field_78897_a, structureBoundingBoxIn.field_78897_a), 0,
                    Math.max(this.field_74887_e.field_78896_c, structureBoundingBoxIn.field_78896_c),
                    Math.min(this.field_74887_e.field_78893_d, structureBoundingBoxIn.field_78893_d), 255,
                    Math.min(this.field_74887_e.field_78892_f, structureBoundingBoxIn.field_78892_f));
            this.field_143015_k = this.func_74889_b(worldIn, query);
            // When no ground is found, the piece stays unlevelled and the vendor is not attempted.
            // A later pass retries.
            if (this.field_143015_k < 0) {
                return true;
            }
            int dy = this.field_143015_k - this.field_74887_e.field_78895_b;
            this.field_74887_e.func_78886_a(0, dy, 0);
        }

        // Each pass retries until one succeeds, because a floor spot may only become loaded or
        // clear in a later pass.
        if (!vendorSpawned) {
            spawnVendor(worldIn, randomIn);
        }
        return true;
    }

    private void spawnVendor(World worldIn, Random randomIn) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Only the bottom layer of the levelled box is scanned, using the whole piece box rather
        // than the pass box.
        for (int x = this.field_74887_e.field_78897_a; x <= this.field_74887_e.field_78893_d; x++) {
            for (int z = this.field_74887_e.field_78896_c; z <= this.field_74887_e.field_78892_f; z++) {
                pos.func_181079_c(x, this.field_74887_e.field_78895_b, z);
                // The spot must be loaded, must be air itself, must have non-air below so the
                // vendor stands on something, and must have air above for headroom.
                if (!worldIn.func_175667_e(pos) || !worldIn.func_175623_d(pos) || worldIn.func_175623_d(pos.func_177977_b()) || !worldIn.func_175623_d(pos.func_177984_a())) {
                    continue;
                }
                EntityTaijutsuScrollVendor vendor = new EntityTaijutsuScrollVendor(worldIn);
                // The vendor is centred in the block and given a random yaw from 0 up to 360
                // degrees. The first suitable spot in x-then-z order is used.
                vendor.func_70012_b(pos.func_177958_n() + 0.5, pos.func_177956_o(), pos.func_177952_p() + 0.5,
                        randomIn.nextFloat() * 360f, 0f);
                worldIn.func_72838_d(vendor);
                vendorSpawned = true;
                return;
            }
        }
    }
}
