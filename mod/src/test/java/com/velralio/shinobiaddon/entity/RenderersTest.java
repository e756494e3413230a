/*
 * Checks the client side of the mod's entities and item models. For each row of RENDERERS, one
 * instance of the entity class is built in the client world and the render manager is asked for
 * its renderer. A tick is run, and then the renderer's class must equal the class named in the
 * table. Other tests check item models and that a curse mark item in the inventory puts a curse
 * mark entity into the client world tied to the local player. The table names classes as strings
 * loaded by reflection, so a moved or renamed class fails at Class.forName, not at compile time.
 */
package com.velralio.shinobiaddon.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velralio.shinobiaddon.HostTest;
import com.velralio.shinobiaddon.entity.cursemark.EntityCurseMark;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;

import net.minecraft.client.renderer.entity.Render;
import net.minecraft.entity.Entity;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;
import net.minecraftforge.client.model.ModelLoader;

import org.junit.Test;

public class RenderersTest extends HostTest {

    /** Each entity class the client proxy pairs with a renderer, and that renderer. */
    private static final String[][] RENDERERS = {
        {"entity.steel.EntitySteelBlades", "client.render.RenderSteelBlades"},
        {"entity.steel.EntitySteelImperviousArmor", "client.render.RenderSteelImperviousArmor"},
        {"entity.dark.EntityJudgmentBeam", "client.render.RenderJudgmentBeam"},
        {"entity.dark.EntityAbyssChains", "client.render.RenderAbyssChains"},
        {"entity.typhoon.EntityTornado", "client.render.RenderInvisible"},
        {"entity.typhoon.EntityWindColumn", "client.render.RenderInvisible"},
        {"entity.blacklightning.EntityBLStalkingOrb", "client.render.RenderBLStalkingOrb"},
        {"entity.steel.EntitySteelSpike", "client.render.RenderSteelSpike"},
        {"entity.bashosen.EntityBashosenStream", "client.render.RenderInvisible"},
        {"entity.bashosen.EntityBashosenStream$StreamParticle", "client.render.RenderInvisible"},
        {"entity.bashosen.EntityBashosenWaterWave", "client.render.RenderInvisible"},
        {"entity.bashosen.EntityEarthPillar", "client.render.RenderEarthPillar"},
        {"entity.bashosen.EntityEarthWaveCoordinator", "client.render.RenderInvisible"},
        {"entity.susanoo.EntitySusanooChakram", "client.render.RenderSusanooChakram"},
        {"entity.dojutsu.EntityRaijinLightning", "client.render.RenderInvisible"},
        {"entity.dojutsu.EntityTsukuyomiCross", "client.render.RenderTsukuyomiCross"},
        {"entity.blaze.EntityBlazeSpikeProjectile", "client.render.RenderBlazeSpikeProjectile"},
        {"entity.blaze.EntityBlazeFlameSlice$EC", "entity.blaze.EntityBlazeFlameSlice$Renderer"},
        {"entity.blaze.EntityBlazeFlameSlice$BlackFlameArc", "entity.blaze.EntityBlazeFlameSlice$ArcRenderer"},
        {"entity.blueflames.EntityBlueFlameFireball", "entity.blueflames.EntityBlueFlameFireball$RenderBlueFlameFireball"},
        {"entity.blueflames.EntityBlueWaveFlames", "client.render.RenderBlueWaveFlames"},
        {"entity.blueflames.EntityBlueFlameSlice$EC", "entity.blueflames.EntityBlueFlameSlice$Renderer"},
        {"entity.blueflames.EntityBlueFlameSlice$BlueFlameArc", "entity.blueflames.EntityBlueFlameSlice$ArcRenderer"},
        {"entity.blueflames.EntityBlueFlameFormation", "entity.blueflames.EntityBlueFlameFormation$Renderer"},
        {"entity.susanoo.EntityChakraArrow", "client.render.RenderChakraArrow"},
        {"entity.dojutsu.EntityHinoKagutsuchi", "client.render.RenderHinoKagutsuchi"},
        {"entity.npc.EntityIzunaUchiha", "client.render.RenderNpcWide"},
        {"entity.npc.EntityMadaraUchiha", "client.render.RenderNpcWide"},
        {"entity.npc.EntityNanashiUchiha", "client.render.RenderNpcWide"},
        {"entity.npc.EntityFugakuUchiha", "client.render.RenderNpcWide"},
        {"entity.npc.EntityIndraUchiha", "client.render.RenderNpcWide"},
        {"entity.npc.EntityNaoriUchiha", "client.render.RenderNpcWide"},
        {"entity.npc.EntityShisuiUchiha", "client.render.RenderNpcWide"},
        {"entity.npc.EntityDefaultUchiha", "client.render.RenderNpcWide"},
        {"entity.npc.EntitySasukeUchiha", "client.render.RenderNpcWide"},
        {"entity.npc.EntityRaiUchiha", "client.render.RenderNpcWide"},
        {"entity.npc.EntityNakaUchiha", "client.render.RenderNpcWide"},
        {"entity.npc.EntityBaruUchiha", "client.render.RenderNpcWide"},
        {"entity.npc.EntityNejiHyuga", "client.render.RenderNpcWide"},
        {"entity.npc.EntityChinoChinoike", "client.render.RenderNpcWide"},
        {"entity.npc.EntityMedicalNinjaTrader", "client.render.RenderNpcWide"},
        {"entity.npc.EntityTaijutsuScrollVendor", "client.render.RenderNpcWide"},
        {"entity.npc.EntityGeninNinja", "client.render.RenderNpcWide"},
        {"entity.npc.EntityChunin", "client.render.RenderNpcWide"},
        {"entity.npc.EntityJonin", "client.render.RenderNpcWide"},
        {"entity.npc.EntityNinjaArmorerVendor", "client.render.RenderNpcWide"},
        {"entity.fire.EntityPhoenixFire", "client.render.RenderPhoenixFire"},
        {"entity.fire.EntityFlameRasengan$EC", "client.render.RenderFlameRasengan"},
        {"entity.water.EntityWaterBeast", "client.render.RenderWaterBeast"},
        {"entity.water.EntityWaterQuakingPillar", "client.render.RenderInvisible"},
        {"entity.water.EntityGreatWaterfall", "client.render.RenderInvisible"},
        {"entity.taijutsu.EntityChakraLion", "client.render.RenderChakraLion"},
        {"entity.dojutsu.EntityCustomKaiten", "client.render.RenderCustomKaiten"},
        {"entity.dojutsu.EntityTenseiganOrb", "client.render.RenderTenseiganOrb"},
        {"entity.dojutsu.EntityTenseiBakuSilverCustom", "client.render.RenderTenseiBakuSilverCustom"},
        {"entity.dojutsu.EntityTenseiBakuGoldCustom", "client.render.RenderTenseiBakuGoldCustom"},
        {"entity.dojutsu.EntityCustomEightTrigrams", "entity.dojutsu.EntityCustomEightTrigrams$RenderCustomEightTrigrams"},
        {"entity.dojutsu.EntityShinobiBloodExplode", "client.render.RenderShinobiBloodExplode"},
        {"entity.dojutsu.EntityShinobiBloodDragon", "client.render.RenderShinobiBloodDragon"},
        {"entity.cursemark.EntityCurseMark", "client.render.RenderInvisible"},
        {"entity.cursemark.EntityOnyxChidori", "client.render.RenderOnyxChidori"},
        {"entity.lightning.EntityNpcChidori", "client.render.RenderInvisible"},
        {"jutsu.dojutsuabilities.VacuumPalmAbility$EntityVacuumPalm", "client.render.RenderInvisible"},
        {"entity.barrier.EntityBarrierPost", "client.render.RenderInvisible"},
        {"entity.barrier.EntityRedYangPost", "client.render.RenderInvisible"},
        {"entity.ink.EntityInkBall", "client.render.RenderInkBall"},
        {"entity.ink.EntityInkClone", "entity.ink.EntityInkClone$RenderInkClone"},
        {"entity.ink.EntityInkPuddle", "client.render.RenderInkPuddle"},
        {"entity.ink.EntityInkSplatter", "client.render.RenderInkSplatter"},
        {"entity.ink.EntityInkWave", "client.render.RenderInkWave"},
        {"entity.acid.EntityAcidBall", "client.render.RenderAcidBall"},
        {"entity.acid.EntityAcidPuddle", "client.render.RenderAcidPuddle"},
        {"entity.acid.EntityAcidSplatter", "client.render.RenderAcidSplatter"},
        {"entity.acid.EntityAcidClone", "entity.acid.EntityAcidClone$RenderAcidClone"},
        {"entity.acid.EntityAcidPlatform", "client.render.RenderAcidPlatform"},
        {"net.narutomod.entity.EntityLightningArc$Base", "net.narutomod.entity.EntityLightningArc$RenderLightningArc"},
        {"entity.flute.EntityFluteNotes", "client.render.RenderInvisible"},
        {"entity.flute.EntityDoki", "client.render.RenderDoki"},
    };

    /**
     * Loads a table name. Names starting with "net." are taken as full class names, such as the
     * NarutoMod lightning arc base class. Every other name is prefixed with
     * com.velralio.shinobiaddon., so "client.render.RenderInvisible" loads
     * com.velralio.shinobiaddon.client.render.RenderInvisible. Nested classes must be written in
     * the $ binary form Class.forName expects, as in EntityBlazeFlameSlice$EC. A name that
     * resolves to nothing throws ClassNotFoundException and fails the test.
     */
    private static Class<?> named(String name) throws ClassNotFoundException {
        return Class.forName(name.startsWith("net.") ? name : "com.velralio.shinobiaddon." + name);
    }

    @Test
    public void everyEntityInTheClientWorldIsDrawnByItsRenderer() throws Exception {
        // Each row is an entity class and the renderer class it must get. Many effect entities are
        // paired with RenderInvisible, so rows for entities drawn as nothing are checked the same
        // way.
        for (String[] row : RENDERERS) {
            // Every listed entity class needs a public constructor taking just a World, and a new
            // row without one fails here.
            Entity entity = (Entity) named(row[0]).getConstructor(World.class).newInstance(mc.field_71441_e);
            // The entity is placed just ahead of the player, 1 along x and 3 along z.
            entity.func_70012_b(player.field_70165_t + 1.0D, player.field_70163_u, player.field_70161_v + 3.0D, 0.0F, 0.0F);
            mc.field_71441_e.func_72838_d(entity);
            Render<Entity> renderer = mc.func_175598_ae().func_78713_a(entity);

            // The tick runs with the entity in the world, so an entity or renderer that throws
            // during it fails on this row.
            tick(1);

            // The entity name is the failure message, so a mismatch names its row. The comparison
            // is on exact classes, so a subclass of the expected renderer does not pass.
            assertEquals(row[0], named(row[1]), renderer.getClass());
            // Removed before the next row so entities from earlier rows don't pile up.
            mc.field_71441_e.func_72900_e(entity);
        }
    }

    @Test
    public void itemModelsAreSetWhenTheModelsAreRegistered() {
        // The silent fist scroll must have its inventory model at metadata 0, and the stat
        // scroll's metadata 14 must resolve to a model under the stat_scroll_ prefix in the
        // dynamicdojutsu domain.
        assertEquals("dynamicdojutsu:silent_fist_scroll#inventory",
                ModelLoader.getCustomModel(ShinobiAddonItems.SILENT_FIST_SCROLL, 0).toString());
        assertTrue(ModelLoader.getCustomModel(ShinobiAddonItems.STAT_SCROLL, 14).toString().startsWith("dynamicdojutsu:stat_scroll_"));
    }

    @Test
    public void aPlayerCarryingACurseMarkIsDrawnWithIt() {
        // The curse mark item sits in inventory slot 3, not in the hand.
        player.field_71071_by.field_70462_a.set(3, new ItemStack(ShinobiAddonItems.CURSEMARK_KIMI));

        // The mark is looked for only after 21 ticks.
        tick(21);

        boolean marked = false;
        for (Entity e : mc.field_71441_e.field_72996_f) {
            // The mark must belong to the local player: its user id equals the client player's
            // entity id.
            marked |= e instanceof EntityCurseMark && ((EntityCurseMark) e).getUserId() == mc.field_71439_g.func_145782_y();
        }
        assertTrue(marked);
        tick(1);
    }
}
