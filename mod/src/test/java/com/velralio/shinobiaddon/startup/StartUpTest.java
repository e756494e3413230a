/*
 * Checks what the mod sets up at start: registered entities and their network ids, the two fluids
 * and their blocks, steel ore generation, the ice dimension, jutsu injected into narutomod release
 * items, biome spawn lists, config-driven move blocking, and the public casting API. Tests that
 * summon entities, edit blocks, change config files or swap static values undo that work in
 * finally blocks, because the world and config state carry over from one test to the next. The
 * summon helper creates an entity of this mod by its registry name and places it 3.0 ahead of the
 * player on the third coordinate, turned with a 180 yaw. The private area helpers fill, count and
 * clear one fixed box of block positions so the ore test can compare two dimensions.
 */
package com.velralio.shinobiaddon.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.HostTest;
import com.velralio.shinobiaddon.ShinobiAddon;
import com.velralio.shinobiaddon.api.ShinobiAddonAPI;
import com.velralio.shinobiaddon.blocks.ShinobiAddonBlocks;
import com.velralio.shinobiaddon.config.TaijutsuConfig;
import com.velralio.shinobiaddon.entity.blacklightning.EntityThousandStrikeDescent;
import com.velralio.shinobiaddon.entity.npc.EntityMadaraUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityNejiHyuga;
import com.velralio.shinobiaddon.fluids.ShinobiAddonFluids;
import com.velralio.shinobiaddon.handler.AffectedEntityRegistry;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.jutsu.ShinobiAddonInjectedJutsu;
import com.velralio.shinobiaddon.moveset.MoveSchool;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.MoveSlotActivationPacket;
import com.velralio.shinobiaddon.network.packets.MovesetPacket;
import com.velralio.shinobiaddon.world.WorldIceDimension;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.block.Block;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLiving;
import net.minecraft.entity.EnumCreatureType;
import net.minecraft.init.Biomes;
import net.minecraft.init.Blocks;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumHand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.common.DimensionManager;
import net.minecraftforge.fluids.FluidRegistry;
import net.minecraftforge.fml.common.IWorldGenerator;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.registry.EntityEntry;
import net.minecraftforge.fml.common.registry.ForgeRegistries;
import net.minecraftforge.fml.common.registry.GameRegistry;
import net.narutomod.item.ItemJutsu;

import org.junit.Test;

/** What the start sets up: entities, fluids, dimensions, ore, jutsu injection, configs, the API. */
public class StartUpTest extends HostTest {

    /**
     * Looks the entry up by this mod's id and the given name, builds the entity in the player's
     * world, places it and adds it to that world before returning it.
     */
    private Entity summon(String name) {
        EntityEntry entry = ForgeRegistries.ENTITIES.getValue(new ResourceLocation(ShinobiAddon.MODID, name));
        Entity entity = entry.newInstance(player.field_70170_p);
        entity.func_70012_b(player.field_70165_t, player.field_70163_u, player.field_70161_v + 3.0D, 180.0F, 0.0F);
        player.field_70170_p.func_72838_d(entity);
        return entity;
    }

    @Test
    public void aRegisteredNpcIsSummonedByNameAndTicks() {
        EntityEntry entry = ForgeRegistries.ENTITIES.getValue(new ResourceLocation(ShinobiAddon.MODID, "madara_guardian"));
        // The Madara guardian entry must be registered with a tracking range of 80.
        assertEquals(80, entry.getTrackingRange());
        // Collects the network id of every entity registered under this mod's id; HashSet.add
        // returns false on a repeat, so any two entities sharing an id fail the assertion.
        java.util.Set<Integer> ids = new java.util.HashSet<>();
        for (EntityEntry e : ForgeRegistries.ENTITIES.getValuesCollection()) {
            if (ShinobiAddon.MODID.equals(e.getRegistryName().func_110624_b())) assertTrue(ids.add(e.getNetworkId()));
        }
        Entity madara = summon("madara_guardian");
        try {
            tick(20);

            assertTrue(madara instanceof EntityMadaraUchiha);
            assertTrue(madara.func_70089_S());
            // After 20 ticks the counter read here must equal exactly 20, so the entity advanced
            // once per server tick with none skipped or doubled.
            assertEquals(20, madara.field_70173_aa);
            // Looking up the same entity id in the client's world must also give a Madara, so the
            // entity was sent to the client.
            assertTrue(mc.field_71441_e.func_73045_a(madara.func_145782_y()) instanceof EntityMadaraUchiha);
        } finally {
            // Removing the entity and running one tick in finally keeps it out of later tests even
            // when an assertion fails.
            madara.func_70106_y();
            tick(1);
        }
    }

    @Test
    public void theFluidBlocksHoldTheRegisteredFluids() {
        // Each fluid must be the same object in three places: the fluid registry by name, the
        // fluid's own block, and the block registry under this mod's id.
        assertSame(ShinobiAddonFluids.ACID, FluidRegistry.getFluid("acid"));
        assertSame(ShinobiAddonBlocks.ACID_BLOCK, ShinobiAddonFluids.ACID.getBlock());
        assertSame(ShinobiAddonBlocks.ACID_BLOCK, ForgeRegistries.BLOCKS.getValue(new ResourceLocation(ShinobiAddon.MODID, "acid")));
        assertSame(ShinobiAddonFluids.BLACK_WATER, FluidRegistry.getFluid("black_water"));
        assertSame(ShinobiAddonBlocks.BLACK_WATER_BLOCK, ShinobiAddonFluids.BLACK_WATER.getBlock());
        assertSame(ShinobiAddonBlocks.BLACK_WATER_BLOCK, ForgeRegistries.BLOCKS.getValue(new ResourceLocation(ShinobiAddon.MODID, "black_water")));
    }

    @Test
    public void theWorldGeneratorsTurnOverworldStoneIntoSteelOreOnly() {
        // Dimension 0 is the overworld and -1 is the nether; both are filled with the same stone
        // before generation.
        World overworld = server.func_71218_a(0);
        World nether = server.func_71218_a(-1);
        try {
            fillStone(overworld);
            fillStone(nether);
            // Every registered world generator runs on chunk 0,0 of both worlds with a fresh
            // Random seeded 1, so both get the same random sequence and only the dimension
            // differs.
            for (IWorldGenerator generator : GameRegistry.worldGenerators()) {
                generator.generate(new Random(1L), 0, 0, overworld, null, null);
                generator.generate(new Random(1L), 0, 0, nether, null, null);
            }

            // Ore must appear somewhere in the overworld box and nowhere in the nether box, which
            // checks that the generator is limited by dimension.
            assertTrue(count(overworld, ShinobiAddonBlocks.STEEL_ORE) > 0);
            assertEquals(0, count(nether, ShinobiAddonBlocks.STEEL_ORE));
        } finally {
            // Clearing both boxes in finally returns the blocks the test changed even after a
            // failure.
            clear(overworld);
            clear(nether);
        }
    }

    private static void fillStone(World world) {
        for (BlockPos pos : area()) world.func_175656_a(pos, Blocks.field_150348_b.func_176223_P());
    }

    private static int count(World world, Block block) {
        int n = 0;
        for (BlockPos pos : area()) {
            if (world.func_180495_p(pos).func_177230_c() == block) n++;
        }
        return n;
    }

    private static void clear(World world) {
        for (BlockPos pos : area()) world.func_175698_g(pos);
    }

    /**
     * Builds the 33 by 47 by 33 box with every bound included (x and z from 0 to 32, y from 0 to
     * 46), which is 51,183 positions; a new list is made on each call, so fill, count and clear
     * each walk the same box.
     */
    private static List<BlockPos> area() {
        List<BlockPos> area = new ArrayList<>();
        for (int x = 0; x <= 32; x++) {
            for (int y = 0; y <= 46; y++) {
                for (int z = 0; z <= 32; z++) area.add(new BlockPos(x, y, z));
            }
        }
        return area;
    }

    @Test
    public void theIceDimensionIsRegisteredAndReachedByDimtp() {
        assertTrue(DimensionManager.isDimensionRegistered(WorldIceDimension.DIMID));

        // The dimtp command is sent by name, and after it the player must stand in the ice
        // dimension, whose provider must be ProviderIce, at height 150.
        command("/dimtp ice");

        assertEquals(WorldIceDimension.DIMID, player.field_71093_bK);
        assertTrue(player.field_70170_p.field_73011_w instanceof WorldIceDimension.ProviderIce);
        assertEquals(150.0D, player.field_70163_u, 0.001D);

        // Teleporting back to the overworld leaves later tests in dimension 0.
        command("/dimtp overworld");
        assertEquals(0, player.field_71093_bK);
    }

    @Test
    public void releaseItemsGainTheInjectedJutsuAndTheirCooldownsAtLogin() {
        Item katon = ForgeRegistries.ITEMS.getValue(new ResourceLocation("narutomod", "katon"));
        Item kekkeiMora = ForgeRegistries.ITEMS.getValue(new ResourceLocation("narutomod", "kekkei_mora"));
        ItemStack fire = new ItemStack(katon);
        ItemStack water = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("narutomod", "suiton")));
        ItemStack mora = new ItemStack(kekkeiMora);
        // The login callback fills the new player's inventory before login finishes, so whatever
        // the mod does at login sees fire and water in the first two main slots and Kekkei Mora in
        // the off hand.
        server.func_184103_al().login("Returning", false, p -> {
            p.field_71071_by.field_70462_a.set(0, fire);
            p.field_71071_by.field_70462_a.set(1, water);
            p.func_184611_a(EnumHand.OFF_HAND, mora);
        });

        ItemJutsu.JutsuEnum phoenix = ShinobiAddonInjectedJutsu.PHOENIX_SAGE_FIRE;
        ItemJutsu.JutsuEnum amenominaka = ShinobiAddonInjectedJutsu.AMENOMINAKA;
        // Pointing JutsuIndex at the injected jutsu must make getCurrentJutsu return it, so login
        // has added these jutsu to the items' jutsu lists.
        fire.func_77978_p().func_74768_a("JutsuIndex", phoenix.index);
        mora.func_77978_p().func_74768_a("JutsuIndex", amenominaka.index);
        assertSame(phoenix, ItemJutsu.getCurrentJutsu(fire));
        assertSame(amenominaka, ItemJutsu.getCurrentJutsu(mora));
        // Each injected jutsu has a cooldown entry keyed by JutsuCDMapKey plus its index; most are
        // set to -1, while Amenominaka's is set to 1200.
        assertEquals(-1L, fire.func_77978_p().func_74763_f("JutsuCDMapKey" + phoenix.index));
        assertEquals(-1L, fire.func_77978_p().func_74763_f("JutsuCDMapKey" + ShinobiAddonInjectedJutsu.FLAME_RASENGAN.index));
        assertEquals(1200L, mora.func_77978_p().func_74763_f("JutsuCDMapKey" + amenominaka.index));
        assertEquals(-1L, water.func_77978_p().func_74763_f("JutsuCDMapKey" + ShinobiAddonInjectedJutsu.GREAT_WATERFALL.index));
    }

    @Test
    public void aReleaseCarriedAcrossARestartHasItsInjectedJutsuFixedAtLogin() {
        ItemStack mora = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("narutomod", "kekkei_mora")));
        mora.func_77982_d(new NBTTagCompound());
        // The stored -1 for Amenominaka is replaced with 1200 after the restart, so login rewrites
        // the cooldown on items that were already carried.
        mora.func_77978_p().func_74772_a("JutsuCDMapKey" + ShinobiAddonInjectedJutsu.AMENOMINAKA.index, -1L);
        player.field_71071_by.field_70462_a.set(0, mora);

        restart();

        ItemStack carried = player.field_71071_by.field_70462_a.get(0);
        assertSame(mora.func_77973_b(), carried.func_77973_b());
        assertEquals(1200L, carried.func_77978_p().func_74763_f("JutsuCDMapKey" + ShinobiAddonInjectedJutsu.AMENOMINAKA.index));
    }

    @Test
    public void theOverworldLoadPutsTheNpcsInTheSpawnListsOfOverworldBiomes() {
        // The check uses one overworld biome that must list the Hyuga NPC as a creature spawn and
        // one other biome that must not.
        assertTrue(Biomes.field_76772_c.func_76747_a(EnumCreatureType.CREATURE).stream().anyMatch(e -> e.field_76300_b == EntityNejiHyuga.class));
        assertTrue(Biomes.field_76778_j.func_76747_a(EnumCreatureType.CREATURE).stream().noneMatch(e -> e.field_76300_b == EntityNejiHyuga.class));
    }

    @Test
    public void aBlockedMoveWrittenToTheTaijutsuFileIsRefusedAfterReading() throws Exception {
        File file = new File(configDir, "dynamicdojutsu/Taijutsu.cfg");
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The replacements rely on the exact text "S:blocked_moves <" and "S:blocked_trees <"
        // followed by a newline; each adds one list entry, leaf_gale to blocked moves and
        // drunken_fist to blocked trees.
        Files.write(file.toPath(), text.replace("S:blocked_moves <\n", "S:blocked_moves <\n        leaf_gale\n")
                .replace("S:blocked_trees <\n", "S:blocked_trees <\n        drunken_fist\n").getBytes(StandardCharsets.UTF_8));
        try {
            // Reloading the config reads the edited file, so the block lists are in force before
            // the moves are equipped and used.
            TaijutsuConfig.init(new FMLPreInitializationEvent(ShinobiAddon.MODID, configDir));
            JutsuPacketHandler.INSTANCE.sendToServer(new MovesetPacket(MoveSchool.TAIJUTSU, 1, "leaf_gale"));
            JutsuPacketHandler.INSTANCE.sendToServer(new MovesetPacket(MoveSchool.TAIJUTSU, 2, "drunken_master"));

            JutsuPacketHandler.INSTANCE.sendToServer(new MoveSlotActivationPacket(MoveSchool.TAIJUTSU, 1));
            JutsuPacketHandler.INSTANCE.sendToServer(new MoveSlotActivationPacket(MoveSchool.TAIJUTSU, 2));
            tick(1);

            // Both slots must print the disabled message, one blocked by its move id and one by
            // its tree, and the frenzy flag staying false shows Drunken Master did not run.
            assertEquals(2, actionBar.stream().filter("That move is disabled on this server."::equals).count());
            assertFalse(player.getEntityData().func_74767_n("drunken_frenzy_active"));
        } finally {
            // The original text is written back and the config reloaded so later tests do not see
            // the blocked entries.
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
            TaijutsuConfig.init(new FMLPreInitializationEvent(ShinobiAddon.MODID, configDir));
        }
    }

    @Test
    public void anotherModCastsAJutsuByItsIdWhenItsCasterHoldsTheRelease() {
        String id = "black_lightning_thousand_strike_descent";
        assertTrue(ShinobiAddonAPI.listAbilityIds().contains(id));
        // The lookup is given a display-style name with mixed case, spaces and a hyphen, and must
        // still return the black_lightning group.
        assertEquals("black_lightning", ShinobiAddonAPI.getKGForAbility("Black_Lightning_Thousand Strike-Descent"));

        // Casting by id fails while the caster holds no release, and an unknown id fails even in
        // NPC mode; no storm exists after either.
        assertFalse(ShinobiAddonAPI.castAbility(player, id, 1.0F));
        assertFalse(ShinobiAddonAPI.castAbility(player, "black_lightning_no_such_jutsu", 1.0F, ShinobiAddonAPI.CastOptions.npcMode()));
        assertTrue(storms().isEmpty());

        player.func_184611_a(EnumHand.MAIN_HAND, new ItemStack(ShinobiAddonItems.BLACK_LIGHTNING_RELEASE));
        assertTrue(ShinobiAddonAPI.castAbility(player, id, 1.0F));

        // Once the release is in the main hand the same cast succeeds, spawns exactly one storm
        // and announces it; 60 ticks later that storm is gone.
        assertEquals(1, storms().size());
        assertTrue(actionBar.contains("Black Lightning: Thousand Strike Descent!"));
        tick(60);
        assertTrue(storms().isEmpty());
    }

    private List<EntityThousandStrikeDescent> storms() {
        // Returns only the storms in the player's world that pass the predicate, so dead storms
        // are not counted.
        return player.field_70170_p.func_175644_a(EntityThousandStrikeDescent.class, e -> e.func_70089_S());
    }

    @Test
    public void aStormHitMarksTheNpcAndTheWorldTickHoldsItInPlace() {
        EntityLiving madara = (EntityLiving) summon("madara_guardian");
        try {
            assertTrue(ShinobiAddonAPI.castAbility(player, "black_lightning_thousand_strike_descent", 1.0F,
                    ShinobiAddonAPI.CastOptions.npcMode()));
            // Six ticks let the storm hit Madara, after which his id must be in the affected set
            // for key 0.
            tick(6);

            assertTrue(AffectedEntityRegistry.getAffected(0).contains(madara.func_145782_y()));
            double z = madara.field_70161_v;
            // Moving him 4.0 along the third coordinate and ticking once must put him back at the
            // old value, since the world tick holds affected entities in place.
            madara.func_70107_b(madara.field_70165_t, madara.field_70163_u, z + 4.0D);
            tick(1);
            assertEquals(z, madara.field_70161_v, 0.001D);

            // After 80 more ticks he is still alive but no longer in the set, so the hold ends on
            // its own.
            tick(80);
            assertTrue(madara.func_70089_S());
            assertFalse(AffectedEntityRegistry.getAffected(0).contains(madara.func_145782_y()));
        } finally {
            madara.func_70106_y();
            tick(1);
        }
    }
}
