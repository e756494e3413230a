/*
 * Builds a village shop from a structure template, then fills its item frames, gives one chest a
 * loot table and spawns a Medical Ninja Trader beside that chest. The factory sizes the piece from
 * the template and rejects it if it is not accepted by the village depth check or overlaps another
 * piece. Each generation pass levels the piece to ground once, stamps the template clipped to the
 * pass box, then adds a cobblestone foundation and decorates. Template, rotation and origin are
 * rebuilt from the saved box and facing on load, and two flags keep the chest and trader steps
 * from repeating.
 */
package com.velralio.shinobiaddon.worldgen.village;

import com.velralio.shinobiaddon.entity.npc.EntityMedicalNinjaTrader;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;

import java.util.List;
import java.util.Random;

import net.minecraft.entity.item.EntityItemFrame;
import net.minecraft.init.Blocks;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.tileentity.TileEntity;
import net.minecraft.tileentity.TileEntityChest;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.Rotation;
import net.minecraft.util.datafix.DataFixesManager;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.gen.structure.StructureBoundingBox;
import net.minecraft.world.gen.structure.StructureComponent;
import net.minecraft.world.gen.structure.StructureVillagePieces;
import net.minecraft.world.gen.structure.template.PlacementSettings;
import net.minecraft.world.gen.structure.template.Template;
import net.minecraft.world.gen.structure.template.TemplateManager;
import net.narutomod.item.ItemMilitaryRationsPill;

/**
 * Village piece that places the ninja medical shop from a structure template.
 * After placement, item frames inside the shop are filled at random with shop
 * items, the first chest found gets a loot table, and a Medical Ninja Trader
 * is spawned next to that chest.
 *
 * <p>The bounding box size is read from the template itself, so the template
 * defines the piece's dimensions.</p>
 */
public class VillagePieceNinjaMedical extends StructureVillagePieces.Village {

    private static final ResourceLocation TEMPLATE_LOCATION =
            new ResourceLocation("dynamicdojutsu", "ninja_medical");
    /**
     * Stored in each frame's own entity data, so a frame seen by several overlapping generation
     * passes is rolled only on the first.
     */
    private static final String RANDOMIZED_KEY = "ShinobiMedicalRandomized";
    private static final float ITEM_FRAME_FILL_CHANCE = 0.3f;
    private static final ResourceLocation CHEST_LOOT_TABLE =
            new ResourceLocation("dynamicdojutsu", "chests/ninja_medical");

    /** Max depth below the floor that the foundation fill reaches */
    private static final int FOUNDATION_MAX_DEPTH = 16;

    /** Possible items inside item frames */
    private static final Item[] FRAME_ITEMS = {
            ShinobiAddonItems.MEDICAL_SCROLL,
            ShinobiAddonItems.DOJUTSU_MEDICAL_SCROLL,
            ShinobiAddonItems.MIND_AWAKENING_PILLS,
            ShinobiAddonItems.HASHIRAMA_CELLS,
            ShinobiAddonItems.JUTSU_XP_SCROLL,
            ShinobiAddonItems.STAT_SCROLL,
            ItemMilitaryRationsPill.block,
    };

    /** Template manager used while building the piece, when no manager is passed in */
    private static TemplateManager fallbackTemplateManager;

    /**
     * Not written to NBT: the read method rebuilds all three from the template location, the saved
     * facing and the saved bounding box.
     */
    private Template template;
    private PlacementSettings placementSettings;
    private BlockPos templatePosition;
    /**
     * Both flags are saved, so the loot table is set on one chest only and one trader is spawned
     * per piece, even across passes and reloads.
     */
    private boolean chestLootAssigned = false;
    private boolean traderSpawned = false;

    public VillagePieceNinjaMedical() {
    }

    private VillagePieceNinjaMedical(StructureVillagePieces.Start start, int type,
            StructureBoundingBox boundingBox, EnumFacing facing) {
        super(start, type);
        this.func_186164_a(facing);
        this.field_74887_e = boundingBox;
        // The template is fetched again here through the shared fallback manager, and its origin
        // is derived from the already rotated bounding box.
        this.template = getFallbackTemplateManager().func_186237_a(null, TEMPLATE_LOCATION);
        Rotation rotation = rotationFromFacing(facing);
        this.placementSettings = new PlacementSettings()
                .func_186222_a(false).func_186220_a(rotation);
        this.templatePosition = templateOriginFor(boundingBox, rotation);
    }

    /**
     * Picks the bounding box corner that the template's local origin maps to
     * under the given rotation.
     */
    private static BlockPos templateOriginFor(StructureBoundingBox bb, Rotation rotation) {
        // The template grows away from its origin along local +x and +z, so each rotation needs a
        // different box corner. Example: with x 10..16 and z 20..28, CLOCKWISE_90 gives origin
        // (16, minY, 20), since the rotated template extends toward -x from there.
        int x, z;
        switch (rotation) {
            case CLOCKWISE_90:
                x = bb.field_78893_d;
                z = bb.field_78896_c;
                break;
            case CLOCKWISE_180:
                x = bb.field_78893_d;
                z = bb.field_78892_f;
                break;
            case COUNTERCLOCKWISE_90:
                x = bb.field_78897_a;
                z = bb.field_78892_f;
                break;
            case NONE:
            default:
                x = bb.field_78897_a;
                z = bb.field_78896_c;
                break;
        }
        return new BlockPos(x, bb.field_78895_b, z);
    }

    public static VillagePieceNinjaMedical buildComponent(StructureVillagePieces.Start start,
            List<StructureComponent> pieces, Random random,
            int x, int y, int z, EnumFacing facing, int type) {
        // The box spans the template size starting at (x, y, z), with the x and z extents swapped
        // for east or west facings. Example: a 7x5x9 template facing WEST covers 9 blocks in x and
        // 7 in z.
        Template template = getFallbackTemplateManager().func_186237_a(null, TEMPLATE_LOCATION);
        BlockPos size = template.func_186259_a();
        StructureBoundingBox boundingBox = StructureBoundingBox.func_175897_a(
                x, y, z, 0, 0, 0,
                size.func_177958_n(), size.func_177956_o(), size.func_177952_p(),
                facing);

        // Returning null tells the village generator that this piece cannot be placed at this
        // spot.
        if (func_74895_a(boundingBox)
                && StructureComponent.func_74883_a(pieces, boundingBox) == null) {
            return new VillagePieceNinjaMedical(start, type, boundingBox, facing);
        }
        return null;
    }

    /**
     * Template rotation matching the generation facing.
     */
    private static Rotation rotationFromFacing(EnumFacing facing) {
        // A piece read back without a facing falls back to the unrotated template.
        if (facing == null) {
            return Rotation.NONE;
        }
        switch (facing) {
            case SOUTH:
                return Rotation.NONE;
            case WEST:
                return Rotation.CLOCKWISE_90;
            case NORTH:
                return Rotation.CLOCKWISE_180;
            case EAST:
                return Rotation.COUNTERCLOCKWISE_90;
            default:
                return Rotation.NONE;
        }
    }


    /**
     * Lazily creates one manager shared by all pieces of this class. The method is synchronized so
     * that concurrent calls still end up with a single instance.
     */
    private static synchronized TemplateManager getFallbackTemplateManager() {
        if (fallbackTemplateManager == null) {
            fallbackTemplateManager = new TemplateManager(
                    "shinobiaddon_village_unused",
                    DataFixesManager.func_188279_a()
            );
        }
        return fallbackTemplateManager;
    }

    @Override
    public boolean func_74875_a(World worldIn, Random randomIn,
            StructureBoundingBox structureBoundingBoxIn) {
        // A negative ground level means the piece has not been levelled yet. Once it is set, later
        // passes skip this block and keep the same height.
        if (this.field_143015_k < 0) {
            // Average ground level over the footprint within the box of the current pass, across
            // the full world height.
            StructureBoundingBox query = new StructureBoundingBox(
                    Math.max(this.field_74887_e.field_78897_a, structureBoundingBoxIn.field_78897_a), 0,
                    Math.max(this.field_74887_e.field_78896_c, structureBoundingBoxIn.field_78896_c),
                    Math.min(this.field_74887_e.field_78893_d, structureBoundingBoxIn.field_78893_d), 255,
                    Math.min(this.field_74887_e.field_78892_f, structureBoundingBoxIn.field_78892_f));
            this.field_143015_k = this.func_74889_b(worldIn, query);
            // If no ground was found in this pass's area, nothing is placed. The level stays
            // negative, so a later pass will try again.
            if (this.field_143015_k < 0) {
                return true;
            }
            // Move the piece and the template origin to ground level.
            int dy = this.field_143015_k - this.field_74887_e.field_78895_b;
            // The box and the template origin must shift by the same amount, or the template would
            // be stamped at a different height from the foundation and the decoration scans.
            this.field_74887_e.func_78886_a(0, dy, 0);
            this.templatePosition = this.templatePosition.func_177982_a(0, dy, 0);
        }

        // Clipping the placement to this pass's box lets each pass write only its own slice of the
        // template. Running several passes over the piece therefore builds it in full without
        // writing outside the area being generated.
        this.placementSettings.func_186223_a(structureBoundingBoxIn);
        // Block update flags: 2 (send to clients) | 16 (no observer updates) = 0x12.
        this.template.func_189962_a(worldIn, this.templatePosition, this.placementSettings, 0x12);

        // This runs after the template is placed, because the foundation checks the floor layer
        // that the template has just written.
        fillFoundation(worldIn, structureBoundingBoxIn);

        randomizeShopEntities(worldIn, randomIn);

        return true;
    }

    /**
     * Below each non-air floor block, fills air downward with cobblestone until
     * the first non-air block, limited by FOUNDATION_MAX_DEPTH and y=0, so the
     * shop doesn't float over uneven terrain. Limited to the part of the piece
     * inside the given bounding box.
     */
    private void fillFoundation(World worldIn, StructureBoundingBox structureBoundingBoxIn) {
        int floorY = this.field_74887_e.field_78895_b;
        int minX = Math.max(this.field_74887_e.field_78897_a, structureBoundingBoxIn.field_78897_a);
        int maxX = Math.min(this.field_74887_e.field_78893_d, structureBoundingBoxIn.field_78893_d);
        int minZ = Math.max(this.field_74887_e.field_78896_c, structureBoundingBoxIn.field_78896_c);
        int maxZ = Math.min(this.field_74887_e.field_78892_f, structureBoundingBoxIn.field_78892_f);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                pos.func_181079_c(x, floorY, z);
                if (worldIn.func_175623_d(pos)) {
                    continue;
                }
                // The loop stops above max(0, floorY - 16), so it fills at most 15 blocks and
                // never touches y = 0. Example: with floorY 64, only y 63 down to 49 can become
                // cobblestone.
                for (int y = floorY - 1; y > Math.max(0, floorY - FOUNDATION_MAX_DEPTH); y--) {
                    pos.func_181079_c(x, y, z);
                    if (!worldIn.func_175623_d(pos)) {
                        break;
                    }
                    worldIn.func_180501_a(pos,
                            Blocks.field_150347_e.func_176223_P(), 2);
                }
            }
        }
    }

    /**
     * Fills item frames in the shop with a random shop item by chance, then
     * handles the chest and trader if not done yet. Each frame is tagged so
     * it is only rolled once.
     */
    private void randomizeShopEntities(World worldIn, Random randomIn) {
        // The block box is inclusive, while an AABB's max is exclusive, so 1 is added to each max
        // to include the outermost blocks.
        AxisAlignedBB shopAABB = new AxisAlignedBB(
                this.field_74887_e.field_78897_a, this.field_74887_e.field_78895_b, this.field_74887_e.field_78896_c,
                this.field_74887_e.field_78893_d + 1, this.field_74887_e.field_78894_e + 1, this.field_74887_e.field_78892_f + 1
        );

        for (EntityItemFrame frame : worldIn.func_72872_a(EntityItemFrame.class, shopAABB)) {
            if (frame.getEntityData().func_74767_n(RANDOMIZED_KEY)) {
                continue;
            }
            frame.getEntityData().func_74757_a(RANDOMIZED_KEY, true);
            // Each unrolled frame has a 30% chance to get an item. The item is picked uniformly
            // from the seven entries, and it replaces anything the frame already showed.
            if (randomIn.nextFloat() < ITEM_FRAME_FILL_CHANCE) {
                frame.func_82334_a(new ItemStack(FRAME_ITEMS[randomIn.nextInt(FRAME_ITEMS.length)]));
            }
        }

        // Frames are checked on every pass, but the chest and trader scan is skipped once both
        // flags are set.
        if (chestLootAssigned && traderSpawned) {
            return;
        }
        handleChestAndTrader(worldIn, randomIn);
    }

    private void handleChestAndTrader(World worldIn, Random randomIn) {
        // Unlike the template placement, this scans the whole piece box rather than the pass box.
        // Unloaded positions are skipped, so a chest that is not loaded yet is found on a later
        // pass.
        for (BlockPos.MutableBlockPos pos : BlockPos.func_177975_b(
                new BlockPos(this.field_74887_e.field_78897_a, this.field_74887_e.field_78895_b, this.field_74887_e.field_78896_c),
                new BlockPos(this.field_74887_e.field_78893_d, this.field_74887_e.field_78894_e, this.field_74887_e.field_78892_f))) {
            TileEntity te = worldIn.func_175667_e(pos) ? worldIn.func_175625_s(pos) : null;
            if (!(te instanceof TileEntityChest)) {
                continue;
            }
            // The mutable position changes as the iteration continues, so an immutable copy is
            // kept for the neighbour checks.
            BlockPos chestPos = pos.func_185334_h();
            if (!chestLootAssigned) {
                ((TileEntityChest) te).func_189404_a(CHEST_LOOT_TABLE, randomIn.nextLong());
                chestLootAssigned = true;
            }
            if (!traderSpawned) {
                spawnTraderNear(worldIn, chestPos);
            }
            // Only the first chest in scan order is used. If no spot next to it suits the trader,
            // the method still returns, and a later pass retries that chest.
            return;
        }
    }

    private void spawnTraderNear(World worldIn, BlockPos chestPos) {
        // Spawn on the first horizontal neighbour with two air blocks above solid ground,
        // facing the chest.
        for (EnumFacing dir : EnumFacing.Plane.HORIZONTAL) {
            BlockPos candidate = chestPos.func_177972_a(dir);
            if (!worldIn.func_175623_d(candidate) || !worldIn.func_175623_d(candidate.func_177984_a())) {
                continue;
            }
            if (worldIn.func_175623_d(candidate.func_177977_b())) {
                continue;
            }
            EntityMedicalNinjaTrader trader = new EntityMedicalNinjaTrader(worldIn);
            // The trader is centred in the block and turned to face the opposite of dir, which
            // points at the chest. Example: a candidate east of the chest gets the yaw of WEST
            // (90).
            trader.func_70012_b(candidate.func_177958_n() + 0.5,
                    candidate.func_177956_o(),
                    candidate.func_177952_p() + 0.5,
                    dir.func_176734_d().func_185119_l(), 0);
            worldIn.func_72838_d(trader);
            traderSpawned = true;
            return;
        }
    }

    @Override
    protected void func_143012_a(NBTTagCompound tagCompound) {
        super.func_143012_a(tagCompound);
        tagCompound.func_74757_a("ChestLootAssigned", this.chestLootAssigned);
        tagCompound.func_74757_a("TraderSpawned", this.traderSpawned);
    }

    @Override
    protected void func_143011_b(NBTTagCompound tagCompound, TemplateManager templateManagerIn) {
        super.func_143011_b(tagCompound, templateManagerIn);
        this.chestLootAssigned = tagCompound.func_74767_n("ChestLootAssigned");
        this.traderSpawned = tagCompound.func_74767_n("TraderSpawned");
        // The template comes from the manager passed in here, not the fallback manager. The origin
        // is derived from the saved box, which already includes the ground shift, so it lines up
        // with the placed structure.
        this.template = templateManagerIn.func_186237_a(null, TEMPLATE_LOCATION);
        Rotation rotation = rotationFromFacing(func_186165_e());
        this.placementSettings = new PlacementSettings()
                .func_186222_a(false).func_186220_a(rotation);
        this.templatePosition = templateOriginFor(this.field_74887_e, rotation);
    }
}
