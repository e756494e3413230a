/*
 * Generates one village house by stamping a stored structure template into the world, then
 * dressing it as a ninja armour shop. The static buildComponent sizes and rotates a bounding box
 * from the template and rejects overlaps, and the constructor or the NBT reader rebuild the
 * template, rotation and origin from that box. On each generation pass the piece fixes its height
 * once, places the template clipped to that pass's box, and fills air under the floor. It then
 * randomizes armor stands and item frames and sets up the chest loot and vendor, with flags saved
 * to NBT so this work is not repeated.
 */
package com.velralio.shinobiaddon.worldgen.village;

import com.velralio.shinobiaddon.entity.npc.EntityNinjaArmorerVendor;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;

import java.util.List;
import java.util.Random;

import net.minecraft.entity.item.EntityArmorStand;
import net.minecraft.entity.item.EntityItemFrame;
import net.minecraft.init.Blocks;
import net.minecraft.inventory.EntityEquipmentSlot;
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
import net.narutomod.item.ItemKunai;
import net.narutomod.item.ItemKunai3prong;
import net.narutomod.item.ItemKunaiBlade;
import net.narutomod.item.ItemKunaiExplosive;
import net.narutomod.item.ItemKunaiHiraishin;
import net.narutomod.item.ItemSenbon;
import net.narutomod.item.ItemShuriken;

public class VillagePieceNinjaArmorer extends StructureVillagePieces.Village {

    /**
     * Shared by the constructor, buildComponent and the NBT reader, so every path loads the same
     * template.
     */
    private static final ResourceLocation TEMPLATE_LOCATION =
            new ResourceLocation("dynamicdojutsu", "ninja_armorer");

    /**
     * Boolean stored in each stand's and frame's own entity data, so a later pass over the same
     * entities skips them instead of rolling again.
     */
    private static final String RANDOMIZED_KEY = "ShinobiArmorerRandomized";
    /**
     * Each unmarked stand or frame gets one nextFloat roll, so roughly three in ten end up filled
     * and the rest stay empty.
     */
    private static final float ARMOR_STAND_FILL_CHANCE = 0.30F;
    private static final float ITEM_FRAME_FILL_CHANCE = 0.30F;

    private static final ResourceLocation CHEST_LOOT_TABLE =
            new ResourceLocation("dynamicdojutsu", "chests/ninja_armorer");

    /** Depth limit below the template floor when filling the gap
     * underneath the build. */
    private static final int FOUNDATION_MAX_DEPTH = 16;

    /**
     * Single-slot robes; each is worn in the CHEST slot alone, unlike the two-piece outfits below.
     */
    private static final Item[] CHEST_ONLY_ROBES = {
            ShinobiAddonItems.ANBU_ROBE_BLACK.body,
            ShinobiAddonItems.ANBU_ROBE_WHITE.body,
            ShinobiAddonItems.ANBU_ROBE_BLUE.body,
            ShinobiAddonItems.ANBU_ROBE_ORANGE.body,
            ShinobiAddonItems.ANBU_ROBE_PINK.body,
            ShinobiAddonItems.ANBU_ROBE_RED.body,
            ShinobiAddonItems.ANBU_ROBE_GREEN.body,
            ShinobiAddonItems.ANBU_ROBE_YELLOW.body,
            ShinobiAddonItems.ANBU_ROBE_LIGHT_BLUE.body,
            ShinobiAddonItems.ANBU_ROBE_PURPLE.body,
            ShinobiAddonItems.AKATSUKI_ROBE_BLUE.body,
            ShinobiAddonItems.AKATSUKI_ROBE_DARK_GREEN.body,
            ShinobiAddonItems.AKATSUKI_ROBE_GRAY.body,
            ShinobiAddonItems.AKATSUKI_ROBE_GREEN.body,
            ShinobiAddonItems.AKATSUKI_ROBE_LIGHT_BLUE.body,
            ShinobiAddonItems.AKATSUKI_ROBE_ORANGE.body,
            ShinobiAddonItems.AKATSUKI_ROBE_PINK.body,
            ShinobiAddonItems.AKATSUKI_ROBE_PURPLE.body,
            ShinobiAddonItems.AKATSUKI_ROBE_YELLOW.body,
            ShinobiAddonItems.AKATSUKI_ROBE_REDBLACK.body,
            ShinobiAddonItems.AKATSUKI_ROBE_WHITERED.body,
    };

    /**
     * Each row is {chest item, legs item}; rollArmorStandOutfit reads index 0 for CHEST and index
     * 1 for LEGS.
     */
    private static final Item[][] KONOHA_OUTFITS = {
            {ShinobiAddonItems.KONOHA_SHIRT_TYPE_2.body, ShinobiAddonItems.KONOHA_PANTS_TYPE_2.legs},
            {ShinobiAddonItems.KONOHA_SHIRT_TYPE_3.body, ShinobiAddonItems.KONOHA_PANTS_TYPE_3.legs},
    };

    /**
     * Nine masks and seven thrown weapons; one is picked uniformly per filled frame.
     */
    private static final Item[] FRAME_ITEMS = {
            ShinobiAddonItems.ANBU_MASK_MENMA.helmet,
            ShinobiAddonItems.ANBU_MASK_TYPE_1.helmet,
            ShinobiAddonItems.ANBU_MASK_TYPE_2.helmet,
            ShinobiAddonItems.ANBU_MASK_TYPE_3.helmet,
            ShinobiAddonItems.ANBU_MASK_TYPE_4.helmet,
            ShinobiAddonItems.ANBU_MASK_TYPE_5.helmet,
            ShinobiAddonItems.ANBU_MASK_TYPE_6.helmet,
            ShinobiAddonItems.ANBU_MASK_TYPE_7.helmet,
            ShinobiAddonItems.ANBU_MASK_TYPE_8.helmet,
            ItemKunai.block,
            ItemKunai3prong.block,
            ItemKunaiBlade.block,
            ItemKunaiExplosive.block,
            ItemKunaiHiraishin.block,
            ItemSenbon.block,
            ItemShuriken.block,
    };

    /**
     * Created lazily by getFallbackTemplateManager; it is used where no manager is passed in, in
     * buildComponent and the constructor.
     */
    private static TemplateManager fallbackTemplateManager;

    /** Whether the chest's loot table has been assigned and whether the vendor
     * entity has been spawned near it. Each is set once done; until then both
     * are retried on later generation passes. */
    private boolean chestLootAssigned = false;
    private boolean vendorSpawned = false;

    private Template template;
    private PlacementSettings placementSettings;
    private BlockPos templatePosition;

    /**
     * No-argument constructor for rebuilding the piece from NBT; template fields stay null until
     * func_143011_b sets them.
     */
    public VillagePieceNinjaArmorer() {
    }

    private VillagePieceNinjaArmorer(StructureVillagePieces.Start start, int type,
                                     StructureBoundingBox boundingBox, EnumFacing facing) {
        super(start, type);
        // The facing is set before the box, and rotationFromFacing then maps the same facing to
        // the template rotation.
        this.func_186164_a(facing);
        this.field_74887_e = boundingBox;
        this.template = getFallbackTemplateManager().func_186237_a(null, TEMPLATE_LOCATION);
        Rotation rotation = rotationFromFacing(facing);
        // Entities in the template are kept (ignore-entities is false), which gives
        // randomizeShopEntities stands and frames to find.
        this.placementSettings = new PlacementSettings().func_186222_a(false).func_186220_a(rotation);
        // The origin is derived from the box before any height shift; func_74875_a later moves box
        // and origin by the same dy.
        this.templatePosition = templateOriginFor(boundingBox, rotation);
    }

    /**
     * Picks the box corner where the template's own origin lands after rotation, so the rotated
     * blocks fill the box. For example, CLOCKWISE_90 starts at max x and min z, while NONE starts
     * at min x and min z. The y is always the box floor.
     */
    private static BlockPos templateOriginFor(StructureBoundingBox boundingBox, Rotation rotation) {
        switch (rotation) {
            case CLOCKWISE_90:
                return new BlockPos(boundingBox.field_78893_d, boundingBox.field_78895_b, boundingBox.field_78896_c);
            case CLOCKWISE_180:
                return new BlockPos(boundingBox.field_78893_d, boundingBox.field_78895_b, boundingBox.field_78892_f);
            case COUNTERCLOCKWISE_90:
                return new BlockPos(boundingBox.field_78897_a, boundingBox.field_78895_b, boundingBox.field_78892_f);
            default:
                return new BlockPos(boundingBox.field_78897_a, boundingBox.field_78895_b, boundingBox.field_78896_c);
        }
    }

    public static VillagePieceNinjaArmorer buildComponent(StructureVillagePieces.Start start,
            List<StructureComponent> pieces, Random random, int x, int y, int z, EnumFacing facing, int type) {
        // Loads the template only to read its size; the constructor loads it again for the piece
        // itself.
        Template template = getFallbackTemplateManager().func_186237_a(null, TEMPLATE_LOCATION);
        BlockPos size = template.func_186259_a();
        // Builds a box of the template's x/y/z size at the given point, oriented by facing, so a
        // north-facing piece swaps width and depth like any village piece.
        StructureBoundingBox boundingBox = StructureBoundingBox.func_175897_a(x, y, z, 0, 0, 0,
                size.func_177958_n(), size.func_177956_o(), size.func_177952_p(), facing);
        // Returns null when the static box check fails or when the box intersects an existing
        // piece. Null means the village places nothing here.
        if (!VillagePieceNinjaArmorer.func_74895_a(boundingBox)
                || StructureComponent.func_74883_a(pieces, boundingBox) != null) {
            return null;
        }
        return new VillagePieceNinjaArmorer(start, type, boundingBox, facing);
    }

    /**
     * A null or vertical facing falls back to NONE, the same as SOUTH.
     */
    private static Rotation rotationFromFacing(EnumFacing facing) {
        if (facing == null) return Rotation.NONE;
        switch (facing) {
            case SOUTH: return Rotation.NONE;
            case WEST:  return Rotation.CLOCKWISE_90;
            case NORTH: return Rotation.CLOCKWISE_180;
            case EAST:  return Rotation.COUNTERCLOCKWISE_90;
            default:    return Rotation.NONE;
        }
    }

    /**
     * Synchronized so concurrent generation threads create at most one manager; every later call
     * returns the same instance.
     */
    private static synchronized TemplateManager getFallbackTemplateManager() {
        if (fallbackTemplateManager == null) {
            fallbackTemplateManager = new TemplateManager(
                    "shinobiaddon_village_unused",
                    DataFixesManager.func_188279_a());
        }
        return fallbackTemplateManager;
    }

    @Override
    public boolean func_74875_a(World worldIn, Random randomIn, StructureBoundingBox structureBoundingBoxIn) {
        // A negative value means the height is not fixed yet, so this block runs only until one
        // pass finds ground.
        if (this.field_143015_k < 0) {
            // The piece's x/z footprint within the box of the current pass, but spanning y 0 to
            // 255, so the height lookup is not limited to the piece's current y range.
            StructureBoundingBox footprintFullHeight = new StructureBoundingBox(
                    Math.max(this.field_74887_e.field_78897_a, structureBoundingBoxIn.field_78897_a), 0,
                    Math.max(this.field_74887_e.field_78896_c, structureBoundingBoxIn.field_78896_c),
                    Math.min(this.field_74887_e.field_78893_d, structureBoundingBoxIn.field_78893_d), 255,
                    Math.min(this.field_74887_e.field_78892_f, structureBoundingBoxIn.field_78892_f));
            // Ground height is measured over the part of the footprint inside this pass's box, and
            // a negative result means none could be found.
            this.field_143015_k = this.func_74889_b(worldIn, footprintFullHeight);
            if (this.field_143015_k < 0) {
                // Returns without placing anything; a later pass over another chunk retries the
                // height lookup.
                return true;
            }
            // Example: a measured height of 70 and a box floor of 64 give dy = 6, so box and
            // template origin both rise 6 blocks and stay aligned.
            int dy = this.field_143015_k - this.field_74887_e.field_78895_b;
            this.field_74887_e.func_78886_a(0, dy, 0);
            this.templatePosition = this.templatePosition.func_177982_a(0, dy, 0);
        }

        // Clipping placement to this pass's box keeps each pass writing only its own area; the
        // full template appears once every overlapping pass has run.
        this.placementSettings.func_186223_a(structureBoundingBoxIn);
        this.template.func_189962_a(worldIn, this.templatePosition, this.placementSettings, 18);
        // Runs after the template so the floor cells it tests are already placed.
        fillFoundation(worldIn, structureBoundingBoxIn);

        // Runs on every pass; the per-entity keys and the two flags keep repeated calls from
        // redoing finished work.
        randomizeShopEntities(worldIn, randomIn);
        return true;
    }

    /** Fills the air below each solid floor cell of the template with
     * cobblestone, downward until a non-air block is reached or the depth
     * limit is hit. */
    private void fillFoundation(World worldIn, StructureBoundingBox structureBoundingBoxIn) {
        // Uses the box floor after the height shift in func_74875_a, which is the template's
        // bottom layer.
        final int floorY = this.field_74887_e.field_78895_b;
        final int minX = Math.max(this.field_74887_e.field_78897_a, structureBoundingBoxIn.field_78897_a);
        final int maxX = Math.min(this.field_74887_e.field_78893_d, structureBoundingBoxIn.field_78893_d);
        final int minZ = Math.max(this.field_74887_e.field_78896_c, structureBoundingBoxIn.field_78896_c);
        final int maxZ = Math.min(this.field_74887_e.field_78892_f, structureBoundingBoxIn.field_78892_f);

        net.minecraft.util.math.BlockPos.MutableBlockPos pos = new net.minecraft.util.math.BlockPos.MutableBlockPos();
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                pos.func_181079_c(x, floorY, z);
                // If the template's bottom-most cell is air, there is nothing
                // to support in this column.
                if (worldIn.func_175623_d(pos)) {
                    continue;
                }
                // The loop stops above max(0, floorY - 16). With floorY = 64 it fills y 63 down to
                // 49, at most 15 blocks, and it never writes y 0.
                for (int y = floorY - 1; y > Math.max(0, floorY - FOUNDATION_MAX_DEPTH); y--) {
                    pos.func_181079_c(x, y, z);
                    // The first non-air block ends the column, so existing terrain is never
                    // overwritten.
                    if (!worldIn.func_175623_d(pos)) {
                        break;
                    }
                    // Flag 2 is the block-update flag used for every cobblestone placement in this
                    // loop.
                    worldIn.func_180501_a(pos, Blocks.field_150347_e.func_176223_P(), 2);
                }
            }
        }
    }

    private void randomizeShopEntities(World worldIn, Random randomIn) {
        // Box coordinates are inclusive block positions, so +1 on the max side makes the entity
        // search cover the last block too.
        AxisAlignedBB aabb = new AxisAlignedBB(
                this.field_74887_e.field_78897_a, this.field_74887_e.field_78895_b, this.field_74887_e.field_78896_c,
                this.field_74887_e.field_78893_d + 1, this.field_74887_e.field_78894_e + 1, this.field_74887_e.field_78892_f + 1);

        for (EntityArmorStand stand : worldIn.func_72872_a(EntityArmorStand.class, aabb)) {
            // Marking comes before the roll, so a stand that lost its roll is still never rolled
            // again.
            if (stand.getEntityData().func_74767_n(RANDOMIZED_KEY)) continue;
            stand.getEntityData().func_74757_a(RANDOMIZED_KEY, true);
            if (randomIn.nextFloat() < ARMOR_STAND_FILL_CHANCE) {
                rollArmorStandOutfit(stand, randomIn);
            }
        }

        for (EntityItemFrame frame : worldIn.func_72872_a(EntityItemFrame.class, aabb)) {
            if (frame.getEntityData().func_74767_n(RANDOMIZED_KEY)) continue;
            frame.getEntityData().func_74757_a(RANDOMIZED_KEY, true);
            if (randomIn.nextFloat() < ITEM_FRAME_FILL_CHANCE) {
                // The frame index is uniform over FRAME_ITEMS, so each of the 16 items has a 1/16
                // chance once a frame is chosen for filling.
                frame.func_82334_a(new ItemStack(FRAME_ITEMS[randomIn.nextInt(FRAME_ITEMS.length)]));
            }
        }

        // Assign the chest loot table and spawn the ninja vendor next to the
        // chest. Each is gated by its own flag and retried until it has
        // succeeded once.
        if (!chestLootAssigned || !vendorSpawned) {
            handleChestAndVendor(worldIn, randomIn);
        }
    }

    /** Iterates the bounding box looking for a chest tile entity. On the first
     * hit, assigns the loot table (if not yet done) and spawns the ninja
     * vendor near the chest (if not yet done). */
    private void handleChestAndVendor(World worldIn, Random randomIn) {
        for (net.minecraft.util.math.BlockPos.MutableBlockPos pos : net.minecraft.util.math.BlockPos.func_177975_b(
                new net.minecraft.util.math.BlockPos(
                        this.field_74887_e.field_78897_a, this.field_74887_e.field_78895_b, this.field_74887_e.field_78896_c),
                new net.minecraft.util.math.BlockPos(
                        this.field_74887_e.field_78893_d, this.field_74887_e.field_78894_e, this.field_74887_e.field_78892_f))) {
            // Only loaded positions are read; unloaded ones count as no chest, and the search is
            // retried on a later pass.
            TileEntity te = worldIn.func_175667_e(pos) ? worldIn.func_175625_s(pos) : null;
            if (!(te instanceof TileEntityChest)) continue;

            // pos is reused by the mutable iterator; copy an immutable point
            // for the vendor's offset.
            final BlockPos chestPos = pos.func_185334_h();

            // The loot table is set with a fresh seed from this pass's Random, and the chest is
            // filled when it is later opened.
            if (!chestLootAssigned) {
                ((TileEntityChest) te).func_189404_a(CHEST_LOOT_TABLE, randomIn.nextLong());
                chestLootAssigned = true;
            }
            if (!vendorSpawned) {
                spawnVendorNear(worldIn, chestPos);
            }
            // Only the first chest found is used. If no vendor spot fits beside it, the flag stays
            // false and the same search repeats next pass.
            return;
        }
    }

    /** Places an {@link EntityNinjaArmorerVendor} near the chest, facing it.
     * Tries the four horizontal neighbours in order and uses the first one
     * with two air blocks above solid ground. */
    private void spawnVendorNear(World worldIn, BlockPos chestPos) {
        // Sides are tried in the fixed horizontal order, and the first side that fits wins.
        for (net.minecraft.util.EnumFacing dir : net.minecraft.util.EnumFacing.Plane.HORIZONTAL) {
            BlockPos candidate = chestPos.func_177972_a(dir);
            // Two air blocks are needed for the vendor's body and head.
            if (!worldIn.func_175623_d(candidate) || !worldIn.func_175623_d(candidate.func_177984_a())) continue;
            if (worldIn.func_175623_d(candidate.func_177977_b())) continue;  // would fall
            // Prefer a spot two blocks further out and one to the side if it
            // can hold the vendor; otherwise use the neighbour itself.
            BlockPos centered = candidate.func_177967_a(dir, 2)
                    .func_177967_a(dir.func_176735_f(), 1);
            BlockPos spawnPos = (worldIn.func_175623_d(centered)
                    && worldIn.func_175623_d(centered.func_177984_a())
                    && !worldIn.func_175623_d(centered.func_177977_b()))
                    ? centered : candidate;

            // The yaw of the opposite direction points back toward the chest.
            float yaw = dir.func_176734_d().func_185119_l();
            com.velralio.shinobiaddon.entity.npc.EntityNinjaArmorerVendor
                    vendor = new com.velralio.shinobiaddon.entity.npc.EntityNinjaArmorerVendor(worldIn);
            // The 0.5 offsets centre the vendor on the block instead of its corner.
            vendor.func_70012_b(spawnPos.func_177958_n() + 0.5, spawnPos.func_177956_o(),
                    spawnPos.func_177952_p() + 0.5, yaw, 0.0F);
            worldIn.func_72838_d(vendor);
            // The flag is only set here, so if no side fits the vendor is never marked spawned and
            // the next pass tries again.
            vendorSpawned = true;
            return;
        }
    }

    private static void rollArmorStandOutfit(EntityArmorStand stand, Random random) {
        // With 21 robes and 2 outfits there are 23 choices. For example, choice 20 is the last
        // robe and choice 21 is KONOHA_OUTFITS[0].
        int totalChoices = CHEST_ONLY_ROBES.length + KONOHA_OUTFITS.length;
        int choice = random.nextInt(totalChoices);
        if (choice < CHEST_ONLY_ROBES.length) {
            stand.func_184201_a(EntityEquipmentSlot.CHEST, new ItemStack(CHEST_ONLY_ROBES[choice]));
        } else {
            Item[] outfit = KONOHA_OUTFITS[choice - CHEST_ONLY_ROBES.length];
            stand.func_184201_a(EntityEquipmentSlot.CHEST, new ItemStack(outfit[0]));
            stand.func_184201_a(EntityEquipmentSlot.LEGS, new ItemStack(outfit[1]));
        }
    }

    @Override
    protected void func_143012_a(NBTTagCompound tagCompound) {
        // Both flags are saved with the piece, so a reloaded village neither reassigns the loot
        // nor spawns a second vendor.
        super.func_143012_a(tagCompound);
        tagCompound.func_74757_a("ArmorerChestLoot", this.chestLootAssigned);
        tagCompound.func_74757_a("ArmorerVendor", this.vendorSpawned);
    }

    @Override
    protected void func_143011_b(NBTTagCompound tagCompound, TemplateManager templateManagerIn) {
        super.func_143011_b(tagCompound, templateManagerIn);
        this.chestLootAssigned = tagCompound.func_74767_n("ArmorerChestLoot");
        this.vendorSpawned = tagCompound.func_74767_n("ArmorerVendor");
        // The template, rotation and origin are not written to NBT. They are rebuilt here from the
        // saved facing and box, which already hold any height shift.
        this.template = templateManagerIn.func_186237_a(null, TEMPLATE_LOCATION);
        Rotation rotation = rotationFromFacing(this.func_186165_e());
        this.placementSettings = new PlacementSettings().func_186222_a(false).func_186220_a(rotation);
        this.templatePosition = templateOriginFor(this.field_74887_e, rotation);
    }
}
