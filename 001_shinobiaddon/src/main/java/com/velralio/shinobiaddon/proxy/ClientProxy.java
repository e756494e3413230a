/*
 * Sets up everything the game client needs to draw and control this mod's content, on top of the
 * shared setup in CommonProxy, whose step runs first in each lifecycle phase. In preInit it
 * registers this object on the Forge event bus, which is what lets onModelRegistry and
 * onTextureStitch be called at all. It also binds each entity class to a renderer factory. In init
 * it adds item colors, client event handlers, a water tint, particle factories and key bindings.
 * Item inventory models are set only when the model-registry event reaches onModelRegistry, and
 * postInit optionally starts a CustomNPCs bridge through reflection.
 */
package com.velralio.shinobiaddon.proxy;

import com.velralio.shinobiaddon.ShinobiAddon;
import com.velralio.shinobiaddon.blocks.ShinobiAddonBlocks;
import com.velralio.shinobiaddon.client.handler.AcidSmokeHandler;
import com.velralio.shinobiaddon.client.handler.AnbuNameHandler;
import com.velralio.shinobiaddon.client.handler.BloodTransformationRenderHandler;
import com.velralio.shinobiaddon.client.handler.CollapsingRingRenderer;
import com.velralio.shinobiaddon.client.handler.PlayerBodyColorHandler;
import com.velralio.shinobiaddon.client.handler.PlayerRenderHandler;
import com.velralio.shinobiaddon.client.handler.PressureClientHandler;
import com.velralio.shinobiaddon.client.handler.SharinganSkyHandler;
import com.velralio.shinobiaddon.client.handler.SlugSageLayerHandler;
import com.velralio.shinobiaddon.client.handler.ThunderheadClientHandler;
import com.velralio.shinobiaddon.client.overlay.CanopyBarrierOverlay;
import com.velralio.shinobiaddon.client.overlay.CustomByakuganOverlay;
import com.velralio.shinobiaddon.client.overlay.DrunkenHudOverlay;
import com.velralio.shinobiaddon.client.particle.ParticleAcidSmokeFactory;
import com.velralio.shinobiaddon.client.particle.ParticleBlackFlameFactory;
import com.velralio.shinobiaddon.client.render.BarrierWallRenderer;
import com.velralio.shinobiaddon.client.render.CustomSpawnEggColorHandler;
import com.velralio.shinobiaddon.client.render.KotoamatsukamiOverlayRenderer;
import com.velralio.shinobiaddon.client.render.RenderAbyssChains;
import com.velralio.shinobiaddon.client.render.RenderAcidBall;
import com.velralio.shinobiaddon.client.render.RenderAcidPlatform;
import com.velralio.shinobiaddon.client.render.RenderAcidPuddle;
import com.velralio.shinobiaddon.client.render.RenderAcidSplatter;
import com.velralio.shinobiaddon.client.render.RenderBLStalkingOrb;
import com.velralio.shinobiaddon.client.render.RenderBlazeSpikeProjectile;
import com.velralio.shinobiaddon.client.render.RenderBlueWaveFlames;
import com.velralio.shinobiaddon.client.render.RenderChakraArrow;
import com.velralio.shinobiaddon.client.render.RenderChakraLion;
import com.velralio.shinobiaddon.client.render.RenderCustomKaiten;
import com.velralio.shinobiaddon.client.render.RenderDoki;
import com.velralio.shinobiaddon.client.render.RenderEarthPillar;
import com.velralio.shinobiaddon.client.render.RenderFlameRasengan;
import com.velralio.shinobiaddon.client.render.RenderHinoKagutsuchi;
import com.velralio.shinobiaddon.client.render.RenderInkBall;
import com.velralio.shinobiaddon.client.render.RenderInkPuddle;
import com.velralio.shinobiaddon.client.render.RenderInkSplatter;
import com.velralio.shinobiaddon.client.render.RenderInkWave;
import com.velralio.shinobiaddon.client.render.RenderInvisible;
import com.velralio.shinobiaddon.client.render.RenderJudgmentBeam;
import com.velralio.shinobiaddon.client.render.RenderNpcWide;
import com.velralio.shinobiaddon.client.render.RenderOnyxChidori;
import com.velralio.shinobiaddon.client.render.RenderPhoenixFire;
import com.velralio.shinobiaddon.client.render.RenderPressureSphere;
import com.velralio.shinobiaddon.client.render.RenderShinobiBloodDragon;
import com.velralio.shinobiaddon.client.render.RenderShinobiBloodExplode;
import com.velralio.shinobiaddon.client.render.RenderSteelBlades;
import com.velralio.shinobiaddon.client.render.RenderSteelImperviousArmor;
import com.velralio.shinobiaddon.client.render.RenderSteelSpike;
import com.velralio.shinobiaddon.client.render.RenderSusanooChakram;
import com.velralio.shinobiaddon.client.render.RenderTenseiBakuGoldCustom;
import com.velralio.shinobiaddon.client.render.RenderTenseiBakuSilverCustom;
import com.velralio.shinobiaddon.client.render.RenderTenseiganOrb;
import com.velralio.shinobiaddon.client.render.RenderTsukuyomiCross;
import com.velralio.shinobiaddon.client.render.RenderWaterBeast;
import com.velralio.shinobiaddon.entity.acid.EntityAcidBall;
import com.velralio.shinobiaddon.entity.acid.EntityAcidClone;
import com.velralio.shinobiaddon.entity.acid.EntityAcidPlatform;
import com.velralio.shinobiaddon.entity.acid.EntityAcidPuddle;
import com.velralio.shinobiaddon.entity.acid.EntityAcidSplatter;
import com.velralio.shinobiaddon.entity.barrier.EntityBarrierPost;
import com.velralio.shinobiaddon.entity.barrier.EntityRedYangPost;
import com.velralio.shinobiaddon.entity.bashosen.EntityBashosenStream;
import com.velralio.shinobiaddon.entity.bashosen.EntityBashosenWaterWave;
import com.velralio.shinobiaddon.entity.bashosen.EntityEarthPillar;
import com.velralio.shinobiaddon.entity.bashosen.EntityEarthWaveCoordinator;
import com.velralio.shinobiaddon.entity.blacklightning.EntityBLStalkingOrb;
import com.velralio.shinobiaddon.entity.blaze.EntityBlazeFlameSlice;
import com.velralio.shinobiaddon.entity.blaze.EntityBlazeSpikeProjectile;
import com.velralio.shinobiaddon.entity.blueflames.EntityBlueFlameFireball;
import com.velralio.shinobiaddon.entity.blueflames.EntityBlueFlameSlice;
import com.velralio.shinobiaddon.entity.blueflames.EntityBlueWaveFlames;
import com.velralio.shinobiaddon.entity.cursemark.EntityCurseMark;
import com.velralio.shinobiaddon.entity.cursemark.EntityOnyxChidori;
import com.velralio.shinobiaddon.entity.dark.EntityAbyssChains;
import com.velralio.shinobiaddon.entity.dark.EntityJudgmentBeam;
import com.velralio.shinobiaddon.entity.dojutsu.EntityCustomEightTrigrams;
import com.velralio.shinobiaddon.entity.dojutsu.EntityCustomKaiten;
import com.velralio.shinobiaddon.entity.dojutsu.EntityHinoKagutsuchi;
import com.velralio.shinobiaddon.entity.dojutsu.EntityRaijinLightning;
import com.velralio.shinobiaddon.entity.dojutsu.EntityShinobiBloodDragon;
import com.velralio.shinobiaddon.entity.dojutsu.EntityShinobiBloodExplode;
import com.velralio.shinobiaddon.entity.dojutsu.EntityTenseiBakuGoldCustom;
import com.velralio.shinobiaddon.entity.dojutsu.EntityTenseiBakuSilverCustom;
import com.velralio.shinobiaddon.entity.dojutsu.EntityTenseiganOrb;
import com.velralio.shinobiaddon.entity.dojutsu.EntityTsukuyomiCross;
import com.velralio.shinobiaddon.entity.fire.EntityFlameRasengan;
import com.velralio.shinobiaddon.entity.fire.EntityPhoenixFire;
import com.velralio.shinobiaddon.entity.flute.EntityDoki;
import com.velralio.shinobiaddon.entity.flute.EntityFluteNotes;
import com.velralio.shinobiaddon.entity.ink.EntityInkBall;
import com.velralio.shinobiaddon.entity.ink.EntityInkClone;
import com.velralio.shinobiaddon.entity.ink.EntityInkPuddle;
import com.velralio.shinobiaddon.entity.ink.EntityInkSplatter;
import com.velralio.shinobiaddon.entity.ink.EntityInkWave;
import com.velralio.shinobiaddon.entity.lightning.EntityLightningArc;
import com.velralio.shinobiaddon.entity.npc.EntityChinoChinoike;
import com.velralio.shinobiaddon.entity.npc.EntityDefaultUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityFugakuUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityIndraUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityIzunaUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityMadaraUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityMedicalNinjaTrader;
import com.velralio.shinobiaddon.entity.npc.EntityNanashiUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityNaoriUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityNejiHyuga;
import com.velralio.shinobiaddon.entity.npc.EntitySasukeUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityShisuiUchiha;
import com.velralio.shinobiaddon.entity.steel.EntitySteelBlades;
import com.velralio.shinobiaddon.entity.steel.EntitySteelImperviousArmor;
import com.velralio.shinobiaddon.entity.steel.EntitySteelSpike;
import com.velralio.shinobiaddon.entity.susanoo.EntityChakraArrow;
import com.velralio.shinobiaddon.entity.susanoo.EntitySusanooChakram;
import com.velralio.shinobiaddon.entity.taijutsu.EntityChakraLion;
import com.velralio.shinobiaddon.entity.typhoon.EntityPressureBlast;
import com.velralio.shinobiaddon.entity.typhoon.EntityTornado;
import com.velralio.shinobiaddon.entity.typhoon.EntityWindColumn;
import com.velralio.shinobiaddon.entity.water.EntityGreatWaterfall;
import com.velralio.shinobiaddon.entity.water.EntityWaterBeast;
import com.velralio.shinobiaddon.entity.water.EntityWaterQuakingPillar;
import com.velralio.shinobiaddon.gui.customdojutsu.BuiltinTextureRegistry;
import com.velralio.shinobiaddon.handler.susanoo.FlameWrappingParticleHandler;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.armor.ItemAkatsukiRobeBlue;
import com.velralio.shinobiaddon.items.armor.ItemAkatsukiRobeDarkGreen;
import com.velralio.shinobiaddon.items.armor.ItemAkatsukiRobeGray;
import com.velralio.shinobiaddon.items.armor.ItemAkatsukiRobeGreen;
import com.velralio.shinobiaddon.items.armor.ItemAkatsukiRobeLightBlue;
import com.velralio.shinobiaddon.items.armor.ItemAkatsukiRobeOrange;
import com.velralio.shinobiaddon.items.armor.ItemAkatsukiRobePink;
import com.velralio.shinobiaddon.items.armor.ItemAkatsukiRobePurple;
import com.velralio.shinobiaddon.items.armor.ItemAkatsukiRobeRedBlack;
import com.velralio.shinobiaddon.items.armor.ItemAkatsukiRobeWhiteRed;
import com.velralio.shinobiaddon.items.armor.ItemAkatsukiRobeYellow;
import com.velralio.shinobiaddon.items.armor.ItemAnbuMaskMenma;
import com.velralio.shinobiaddon.items.armor.ItemAnbuMaskType1;
import com.velralio.shinobiaddon.items.armor.ItemAnbuMaskType2;
import com.velralio.shinobiaddon.items.armor.ItemAnbuMaskType3;
import com.velralio.shinobiaddon.items.armor.ItemAnbuMaskType4;
import com.velralio.shinobiaddon.items.armor.ItemAnbuMaskType5;
import com.velralio.shinobiaddon.items.armor.ItemAnbuMaskType6;
import com.velralio.shinobiaddon.items.armor.ItemAnbuMaskType7;
import com.velralio.shinobiaddon.items.armor.ItemAnbuMaskType8;
import com.velralio.shinobiaddon.items.armor.ItemAnbuRobeBlack;
import com.velralio.shinobiaddon.items.armor.ItemAnbuRobeBlue;
import com.velralio.shinobiaddon.items.armor.ItemAnbuRobeGreen;
import com.velralio.shinobiaddon.items.armor.ItemAnbuRobeLightBlue;
import com.velralio.shinobiaddon.items.armor.ItemAnbuRobeOrange;
import com.velralio.shinobiaddon.items.armor.ItemAnbuRobePink;
import com.velralio.shinobiaddon.items.armor.ItemAnbuRobePurple;
import com.velralio.shinobiaddon.items.armor.ItemAnbuRobeRed;
import com.velralio.shinobiaddon.items.armor.ItemAnbuRobeWhite;
import com.velralio.shinobiaddon.items.armor.ItemAnbuRobeYellow;
import com.velralio.shinobiaddon.items.armor.ItemKonohaPantsType2;
import com.velralio.shinobiaddon.items.armor.ItemKonohaPantsType3;
import com.velralio.shinobiaddon.items.armor.ItemKonohashirtType2;
import com.velralio.shinobiaddon.items.armor.ItemKonohashirtType3;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicByakugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicKetsuryugan;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.items.scrolls.ItemJutsuXpScroll;
import com.velralio.shinobiaddon.items.scrolls.ItemStatScroll;
import com.velralio.shinobiaddon.keybind.KeybindChakraInfuse;
import com.velralio.shinobiaddon.keybind.KeybindCosmetics;
import com.velralio.shinobiaddon.keybind.KeybindNinjaInfoCard;
import com.velralio.shinobiaddon.keybind.ShinobiAddonKeys;
import com.velralio.shinobiaddon.keybind.TaijutsuKeys;
import com.velralio.shinobiaddon.world.WorldAcidDimension;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.ModelResourceLocation;
import net.minecraft.init.Blocks;
import net.minecraft.item.Item;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;
import net.minecraft.world.biome.BiomeColorHelper;
import net.minecraftforge.client.event.ModelRegistryEvent;
import net.minecraftforge.client.event.TextureStitchEvent;
import net.minecraftforge.client.model.ModelLoader;
import net.minecraftforge.client.model.obj.OBJLoader;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.client.registry.RenderingRegistry;
import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPostInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

public class ClientProxy extends CommonProxy {

    @Override
    public void preInit(FMLPreInitializationEvent event) {
        // The shared setup runs before any client-only registration, so whatever CommonProxy
        // creates (items, entities, dimension ids) already exists when the renderers and handlers
        // below refer to it.
        super.preInit(event);
        // Tells Forge's OBJ loader to handle models in the "shinobiaddon" resource domain; without
        // it, OBJ model files under this mod's assets would not be picked up by that loader.
        OBJLoader.INSTANCE.addDomain("shinobiaddon");
        // Registers this instance, not the class, so the non-static @SubscribeEvent methods
        // onModelRegistry and onTextureStitch receive events. Removing this line would leave every
        // item without its inventory model and drop the black flame sprite from the atlas.
        MinecraftForge.EVENT_BUS.register(this);

        // Each call stores a factory, not a renderer: Forge calls the factory later with the
        // RenderManager, so no renderer constructor runs here. The binding is keyed by the exact
        // class given, and a later call for the same class would replace the earlier factory.
        RenderingRegistry.registerEntityRenderingHandler(EntitySteelBlades.class, RenderSteelBlades::new);
        RenderingRegistry.registerEntityRenderingHandler(EntitySteelImperviousArmor.class, RenderSteelImperviousArmor::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityJudgmentBeam.class, RenderJudgmentBeam::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityAbyssChains.class, RenderAbyssChains::new);
        // Tornado and wind column entities get RenderInvisible, a renderer shared by many
        // unrelated entity classes in this method, so these entities produce no model of their own
        // through this binding.
        RenderingRegistry.registerEntityRenderingHandler(EntityTornado.class, RenderInvisible::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityWindColumn.class, RenderInvisible::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityPressureBlast.class, RenderPressureSphere::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityBLStalkingOrb.class, RenderBLStalkingOrb::new);
        RenderingRegistry.registerEntityRenderingHandler(EntitySteelSpike.class, RenderSteelSpike::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityBashosenStream.class, RenderInvisible::new);
        // StreamParticle is a nested class inside EntityBashosenStream, but the binding is per
        // class, so it needs its own entry just like a top-level entity.
        RenderingRegistry.registerEntityRenderingHandler(EntityBashosenStream.StreamParticle.class, RenderInvisible::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityBashosenWaterWave.class, RenderInvisible::new);
        // A lambda taking the RenderManager is the same kind of factory as a constructor
        // reference; both forms are used here interchangeably.
        RenderingRegistry.registerEntityRenderingHandler(EntityEarthPillar.class, rm -> new RenderEarthPillar(rm));
        RenderingRegistry.registerEntityRenderingHandler(EntityEarthWaveCoordinator.class, RenderInvisible::new);
        RenderingRegistry.registerEntityRenderingHandler(EntitySusanooChakram.class, RenderSusanooChakram::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityRaijinLightning.class, RenderInvisible::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityTsukuyomiCross.class,     RenderTsukuyomiCross::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityBlazeSpikeProjectile.class, RenderBlazeSpikeProjectile::new);
        // Both the EC entity and its BlackFlameArc are nested in EntityBlazeFlameSlice, and each
        // is paired with a renderer class nested in the same outer class; the blue flame slice
        // below follows the same pattern.
        RenderingRegistry.registerEntityRenderingHandler(EntityBlazeFlameSlice.EC.class,
                EntityBlazeFlameSlice.Renderer::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityBlazeFlameSlice.BlackFlameArc.class,
                EntityBlazeFlameSlice.ArcRenderer::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityBlueFlameFireball.class,
                EntityBlueFlameFireball.RenderBlueFlameFireball::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityBlueWaveFlames.class,
                RenderBlueWaveFlames::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityBlueFlameSlice.EC.class,
                EntityBlueFlameSlice.Renderer::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityBlueFlameSlice.BlueFlameArc.class,
                EntityBlueFlameSlice.ArcRenderer::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityChakraArrow.class,
                RenderChakraArrow::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityHinoKagutsuchi.class,
                RenderHinoKagutsuchi::new);
        // All twelve NPC classes from here down to the medical ninja trader share RenderNpcWide,
        // but each class still needs its own registration, because the lookup is by the entity's
        // class.
        RenderingRegistry.registerEntityRenderingHandler(EntityIzunaUchiha.class,
                RenderNpcWide::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityMadaraUchiha.class,
                RenderNpcWide::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityNanashiUchiha.class,
                RenderNpcWide::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityFugakuUchiha.class,
                RenderNpcWide::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityIndraUchiha.class,
                RenderNpcWide::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityNaoriUchiha.class,
                RenderNpcWide::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityShisuiUchiha.class,
                RenderNpcWide::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityDefaultUchiha.class,
                RenderNpcWide::new);
        RenderingRegistry.registerEntityRenderingHandler(EntitySasukeUchiha.class,
                RenderNpcWide::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityNejiHyuga.class,
                RenderNpcWide::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityChinoChinoike.class,
                RenderNpcWide::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityMedicalNinjaTrader.class,
                RenderNpcWide::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityPhoenixFire.class,
                RenderPhoenixFire::new);
        // Unlike the other entries, this passes one ready-made Factory object. That single
        // instance is kept and asked for a renderer later, rather than a constructor being
        // referenced.
        RenderingRegistry.registerEntityRenderingHandler(EntityFlameRasengan.EC.class,
                new RenderFlameRasengan.Factory());
        RenderingRegistry.registerEntityRenderingHandler(EntityWaterBeast.class,
                RenderWaterBeast::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityWaterQuakingPillar.class,
                RenderInvisible::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityGreatWaterfall.class,
                RenderInvisible::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityChakraLion.class, RenderChakraLion::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityCustomKaiten.class, RenderCustomKaiten::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityTenseiganOrb.class, RenderTenseiganOrb::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityTenseiBakuSilverCustom.class, RenderTenseiBakuSilverCustom::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityTenseiBakuGoldCustom.class, RenderTenseiBakuGoldCustom::new);
        // The renderer for the custom eight trigrams entity is a class nested inside the entity
        // class itself, as with the ink clone, acid clone and lightning arc below.
        RenderingRegistry.registerEntityRenderingHandler(EntityCustomEightTrigrams.class, EntityCustomEightTrigrams.RenderCustomEightTrigrams::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityShinobiBloodExplode.class,
                rm -> new RenderShinobiBloodExplode(rm));
        RenderingRegistry.registerEntityRenderingHandler(EntityShinobiBloodDragon.class,
                rm -> new RenderShinobiBloodDragon(rm));
        RenderingRegistry.registerEntityRenderingHandler(EntityCurseMark.class, RenderInvisible::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityOnyxChidori.class, RenderOnyxChidori::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityBarrierPost.class, RenderInvisible::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityRedYangPost.class, RenderInvisible::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityInkBall.class, RenderInkBall::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityInkClone.class, EntityInkClone.RenderInkClone::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityInkPuddle.class, RenderInkPuddle::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityInkSplatter.class, RenderInkSplatter::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityInkWave.class, RenderInkWave::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityAcidBall.class, RenderAcidBall::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityAcidPuddle.class, RenderAcidPuddle::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityAcidSplatter.class, RenderAcidSplatter::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityAcidClone.class, EntityAcidClone.RenderAcidClone::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityAcidPlatform.class, RenderAcidPlatform::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityLightningArc.class, EntityLightningArc.RenderLightningArc::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityFluteNotes.class, RenderInvisible::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityDoki.class, RenderDoki::new);
        // Logged only after all renderer bindings above have been stored; an exception in any
        // earlier call would stop the method before this message.
        ShinobiAddon.logger.info("Registering preInit...");
    }

    @Override
    public void init(FMLInitializationEvent event) {
        // CommonProxy's init runs before any client handler below is added, so those handlers
        // start from state that the shared setup has already built.
        super.init(event);

        // Item colors are added first in init; the spawn egg list it reads must already be filled
        // by this point, or the eggs get no color handler.
        registerColorHandlers();

        // Runs before the event handlers below are put on the bus, so the registry is set up by
        // the time any of them first receives an event.
        BuiltinTextureRegistry.init();

        // Each handler is created once here and kept by the event bus for the rest of the session,
        // so any per-instance state in these handlers lasts as long as the client runs.
        MinecraftForge.EVENT_BUS.register(new PlayerRenderHandler());
        MinecraftForge.EVENT_BUS.register(new PlayerBodyColorHandler());
        MinecraftForge.EVENT_BUS.register(new AnbuNameHandler());
        MinecraftForge.EVENT_BUS.register(new FlameWrappingParticleHandler());
        MinecraftForge.EVENT_BUS.register(new SharinganSkyHandler());
        MinecraftForge.EVENT_BUS.register(new KotoamatsukamiOverlayRenderer());
        MinecraftForge.EVENT_BUS.register(new CustomByakuganOverlay());
        MinecraftForge.EVENT_BUS.register(new CanopyBarrierOverlay());
        MinecraftForge.EVENT_BUS.register(new DrunkenHudOverlay());
        MinecraftForge.EVENT_BUS.register(new BloodTransformationRenderHandler());
        MinecraftForge.EVENT_BUS.register(new BarrierWallRenderer());
        MinecraftForge.EVENT_BUS.register(new PressureClientHandler());
        MinecraftForge.EVENT_BUS.register(new CollapsingRingRenderer());
        MinecraftForge.EVENT_BUS.register(new ThunderheadClientHandler());
        MinecraftForge.EVENT_BUS.register(new SlugSageLayerHandler());
        MinecraftForge.EVENT_BUS.register(new AcidSmokeHandler());

        // Water is tinted acid green inside the acid dimension, biome-colored elsewhere
        Minecraft.func_71410_x().func_184125_al().func_186722_a(
                (state, world, pos, tintIndex) -> {
                    // Only a World carries a dimension, so any other block access, such as a chunk
                    // cache, is judged by the client's current world. Outside the acid dimension
                    // the result falls through to the biome color. The check
                    // compares dimension ids against WorldAcidDimension.DIMID, so that id must
                    // match the registered dimension.
                    World dimWorld = world instanceof World ? (World) world : Minecraft.func_71410_x().field_71441_e;
                    // dimWorld is null when the client has no world loaded, and then the check
                    // fails and the biome color is used. The lambda reads neither the block state
                    // nor tintIndex, so every tinted face of both water blocks gets the same
                    // result.
                    if (dimWorld != null && dimWorld.field_73011_w.getDimension() == WorldAcidDimension.DIMID) {
                        // A packed 0xRRGGBB value: red 154, green 205, blue 26. No alpha byte is
                        // used for block tints.
                        return 0x9ACD1A;
                    }
                    // This handler takes the place of the one registered earlier for these water
                    // blocks, so this biome-based fallback is what keeps water in every other
                    // dimension colored as usual.
                    return BiomeColorHelper.func_180288_c(world, pos);
                },
                Blocks.field_150355_j, Blocks.field_150358_i);

        // The client's particle manager holds the map from particle id to factory that the two
        // registrations below add to.
        net.minecraft.client.particle.ParticleManager pm = Minecraft.func_71410_x().field_71452_i;
        // The integer is the key that later particle spawns must pass to get this factory;
        // registering another factory under 3009 or 3010 would replace this one, so these ids must
        // stay unique.
        pm.func_178929_a(3009,
                new ParticleBlackFlameFactory());
        pm.func_178929_a(3010,
                new ParticleAcidSmokeFactory());

        // Key bindings are registered last in init, each through a static register method on its
        // own class, after all render and overlay handlers are on the bus.
        ShinobiAddonKeys.KeyHandler.register();
        TaijutsuKeys.KeyHandler.register();
        KeybindNinjaInfoCard.register();
        KeybindChakraInfuse.register();
        KeybindCosmetics.register();
    }

    /**
     * Called only from onModelRegistry. Each entry maps one item at metadata 0 to
     * "shinobiaddon:<name>#inventory". The name is the model file to load and can differ from the
     * field name: FIRE_DRAGON_FLAME_DRAGON_SCROLL uses "fire_dragon_flame_bullet_scroll" and
     * DISTURBANCE_SCROLL uses "disturbance_fist_scroll", so renaming a field never changes which
     * model is used.
     */
    private void registerItemModels() {
        ShinobiAddon.logger.info("Registering Item models for Shinobi Addon");
        registerItemModel(ShinobiAddonItems.FIRE_CHAKRA_MODE_SCROLL, "fire_chakra_mode_scroll");
        registerItemModel(ShinobiAddonItems.FIRE_DRAGON_FLAME_DRAGON_SCROLL, "fire_dragon_flame_bullet_scroll");
        registerItemModel(ShinobiAddonItems.FLAME_RASENGAN_SCROLL, "flame_rasengan_scroll");
        registerItemModel(ShinobiAddonItems.PHOENIX_SAGE_FIRE_SCROLL, "phoenix_sage_fire_scroll");
        registerItemModel(ShinobiAddonItems.GREAT_WATERFALL_SCROLL, "great_waterfall_scroll");
        registerItemModel(ShinobiAddonItems.WATER_BEAST_SCROLL, "water_beast_scroll");
        registerItemModel(ShinobiAddonItems.WATER_QUAKING_PILLAR_SCROLL, "water_quaking_pillar_scroll");
        registerItemModel(ShinobiAddonItems.IZANAMI_SCROLL, "izanami_scroll");
        registerItemModel(ShinobiAddonItems.IZANAGI_SCROLL, "izanagi_scroll");
        registerItemModel(ShinobiAddonItems.MEDICAL_SCROLL, "medical_scroll");
        registerItemModel(ShinobiAddonItems.DOJUTSU_MEDICAL_SCROLL, "dojutsu_medical_scroll");
        registerItemModel(ShinobiAddonItems.SLUG_CONTRACT, "slug_contract");
        registerItemModel(ShinobiAddonItems.AXOLOTL_CONTRACT, "axolotl_contract");
        registerItemModel(ShinobiAddonItems.MANGEKYO_AWAKENING_SCROLL, "mangekyo_awakening_scroll");
        registerItemModel(ShinobiAddonItems.STRONG_FIST_SCROLL, "strong_fist_scroll");
        registerItemModel(ShinobiAddonItems.ARHAT_FIST_SCROLL, "arhat_fist_scroll");
        registerItemModel(ShinobiAddonItems.DISTURBANCE_SCROLL, "disturbance_fist_scroll");
        registerItemModel(ShinobiAddonItems.DRUNKEN_FIST_SCROLL, "drunken_fist_scroll");
        registerItemModel(ShinobiAddonItems.GENTLE_FIST_SCROLL, "gentle_fist_scroll");
        registerItemModel(ShinobiAddonItems.SILENT_FIST_SCROLL, "silent_fist_scroll");

        // STAT_SCROLL uses metadata 0 to 11 for its variants, each with its own model named
        // "stat_scroll_" plus variantSuffix(i); metadata 12 or higher gets no model unless this
        // bound is raised together with the variants. Unlike registerItemModel, this loop passes
        // the item straight through with no null check.
        for (int i = 0; i < 12; i++) {
            ModelLoader.setCustomModelResourceLocation(ShinobiAddonItems.STAT_SCROLL, i,
                    new ModelResourceLocation(
                            "shinobiaddon:stat_scroll_" + ItemStatScroll.variantSuffix(i),
                            "inventory"));
        }

        // Same scheme for JUTSU_XP_SCROLL with three tiers: metadata 0, 1 and 2 map to
        // "jutsu_xp_scroll_" plus tierKey(i).
        for (int i = 0; i < 3; i++) {
            ModelLoader.setCustomModelResourceLocation(ShinobiAddonItems.JUTSU_XP_SCROLL, i,
                    new ModelResourceLocation(
                            "shinobiaddon:jutsu_xp_scroll_" + ItemJutsuXpScroll.tierKey(i),
                            "inventory"));
        }

        registerItemModel(ShinobiAddonItems.RESET_PATH_SCROLL, "reset_path_scroll");
        registerItemModel(ShinobiAddonItems.TYPHOON_RELEASE, "typhoon_release");
        registerItemModel(ShinobiAddonItems.DARK_RELEASE, "dark_release");
        registerItemModel(ShinobiAddonItems.STEEL_RELEASE, "steel_release");
        registerItemModel(ShinobiAddonItems.SWIFT_RELEASE, "swift_release");
        registerItemModel(ShinobiAddonItems.BLAZE_RELEASE, "blaze_release");
        registerItemModel(ShinobiAddonItems.BLACK_LIGHTNING_RELEASE, "black_lightning_release");
        registerItemModel(ShinobiAddonItems.BARRIER_RELEASE, "barrier_release");
        registerItemModel(ShinobiAddonItems.INK_RELEASE, "ink_release");
        registerItemModel(ShinobiAddonItems.BLUE_FLAMES_RELEASE, "blue_flame_release");
        registerItemModel(ShinobiAddonItems.ACID_RELEASE, "acid_release");

        registerItemModel(ShinobiAddonItems.SEVEN_HEAVENS, "sevenheavens");
        registerItemModel(ShinobiAddonItems.CURSEMARK_SASUKE, "cursemark_sasuke");
        registerItemModel(ShinobiAddonItems.CURSEMARK_KIMI,   "cursemark_kimimaro");
        registerItemModel(ShinobiAddonItems.CURSEMARK_TAYU,   "cursemark_tayuya");
        registerItemModel(ShinobiAddonItems.CURSEMARK_SAKON,  "cursemark_sakon");
        registerItemModel(ShinobiAddonItems.SLUG_SENJUTSU, "slug_senjutsu");
        registerItemModel(ShinobiAddonItems.AXOLOTL_SENJUTSU, "axolotl_senjutsu");
        // The dynamic dojutsu items are reached through a static helmet field on each item class,
        // not through ShinobiAddonItems, so those fields must be set before the model event fires.
        registerItemModel(ItemDynamicSharingan.helmet, "dynamic_sharingan");
        registerItemModel(ItemDynamicKetsuryugan.helmet, "dynamic_ketsuryugan");
        registerItemModel(ItemDynamicByakugan.helmet, "dynamic_byakugan");
        registerItemModel(ShinobiAddonItems.TENSEIGAN_CHAKRA_MODE_CUSTOM, "tenseigan_chakra_mode_custom");
        registerItemModel(ShinobiAddonItems.TENSEIGAN_CHAKRA_MODE_BODY, "tenseigan_chakra_mode_body");
        registerItemModel(ShinobiAddonItems.TENSEIGAN_CHAKRA_MODE_LEGS, "tenseigan_chakra_mode_legs");
        registerItemModel(ShinobiAddonItems.TENSEIGAN_CHAKRA_MODE_BOOTS, "tenseigan_chakra_mode_boots");
        registerItemModel(ShinobiAddonItems.ASURA_PATH_ARMOR, "asura_path_armor_body");

        // The robe, mask and clothing pieces are also read from static body, helmet or legs fields
        // on their own classes; a piece whose field is still null is skipped by registerItemModel.
        registerItemModel(ItemAnbuRobeBlack.body,     "anbu_robe_black_body");
        registerItemModel(ItemAnbuRobeWhite.body,     "anbu_robe_white_body");
        registerItemModel(ItemAnbuRobeBlue.body,      "anbu_robe_blue_body");
        registerItemModel(ItemAnbuRobeOrange.body,    "anbu_robe_orange_body");
        registerItemModel(ItemAnbuRobePink.body,      "anbu_robe_pink_body");
        registerItemModel(ItemAnbuRobeRed.body,       "anbu_robe_red_body");
        registerItemModel(ItemAnbuRobeGreen.body,     "anbu_robe_green_body");
        registerItemModel(ItemAnbuRobeYellow.body,    "anbu_robe_yellow_body");
        registerItemModel(ItemAnbuRobeLightBlue.body, "anbu_robe_light_blue_body");
        registerItemModel(ItemAnbuRobePurple.body,    "anbu_robe_purple_body");
        registerItemModel(ItemAnbuMaskMenma.helmet,   "anbu_mask_menma_helmet");
        registerItemModel(ItemAnbuMaskType1.helmet,   "anbu_mask_type_1");
        registerItemModel(ItemAnbuMaskType2.helmet,   "anbu_mask_type_2");
        registerItemModel(ItemAnbuMaskType3.helmet,   "anbu_mask_type_3");
        registerItemModel(ItemAnbuMaskType4.helmet,   "anbu_mask_type_4");
        registerItemModel(ItemAnbuMaskType5.helmet,   "anbu_mask_type_5");
        registerItemModel(ItemAnbuMaskType6.helmet,   "anbu_mask_type_6");
        registerItemModel(ItemAnbuMaskType7.helmet,   "anbu_mask_type_7");
        registerItemModel(ItemAnbuMaskType8.helmet,   "anbu_mask_type_8");

        registerItemModel(ItemAkatsukiRobeBlue.body,      "akatsuki_robe_blue");
        registerItemModel(ItemAkatsukiRobeDarkGreen.body, "akatsuki_robe_dark_green");
        registerItemModel(ItemAkatsukiRobeGray.body,      "akatsuki_robe_gray");
        registerItemModel(ItemAkatsukiRobeGreen.body,     "akatsuki_robe_green");
        registerItemModel(ItemAkatsukiRobeLightBlue.body, "akatsuki_robe_light_blue");
        registerItemModel(ItemAkatsukiRobeOrange.body,    "akatsuki_robe_orange");
        registerItemModel(ItemAkatsukiRobePink.body,      "akatsuki_robe_pink");
        registerItemModel(ItemAkatsukiRobePurple.body,    "akatsuki_robe_purple");
        registerItemModel(ItemAkatsukiRobeYellow.body,    "akatsuki_robe_yellow");
        registerItemModel(ItemAkatsukiRobeRedBlack.body,  "akatsuki_robe_redblack");
        registerItemModel(ItemAkatsukiRobeWhiteRed.body,  "akatsuki_robe_whitered");

        registerItemModel(ItemKonohashirtType2.body,     "konoha_shirt_2");
        registerItemModel(ItemKonohaPantsType2.legs,     "konoha_pants_2");
        registerItemModel(ItemKonohashirtType3.body,     "konoha_shirt_3");
        registerItemModel(ItemKonohaPantsType3.legs,     "konoha_pants_3");
        registerItemModel(ShinobiAddonItems.MIFUNE_ARMOR, "mifune_armor");
        registerItemModel(ShinobiAddonItems.BLACK_WAR_ARMOR, "black_war_armor");
        registerItemModel(ShinobiAddonItems.SUSANOO_KAGUTSUCHI, "susanoo_kagutsuchi");
        registerItemModel(ShinobiAddonItems.SUSANOO_KAMUI_SHURIKEN, "susanoo_kamui_shuriken");
        registerItemModel(ShinobiAddonItems.SUSANOO_KRIS_BLADES, "susanoo_kris_blades");
        registerItemModel(ShinobiAddonItems.TOTSUKA_BLADE, "totsuka_blade");
        registerItemModel(ShinobiAddonItems.YATA_MIRROR, "yata_mirror");
        registerItemModel(ShinobiAddonItems.BASHOSEN, "bashosen");
        registerItemModel(ShinobiAddonItems.MADARA_SHAKUJO, "madara_shakujo");
        registerItemModel(ShinobiAddonItems.OBITO_SHAKUJO, "obito_shakujo");
        registerItemModel(ShinobiAddonItems.HAMURA_SHAKUJO, "hamura_shakujo");
        registerItemModel(ShinobiAddonItems.TEST_WEAPON, "test_weapon");
        registerItemModel(ShinobiAddonItems.SAKURA_AXE, "sakura_axe");
        registerItemModel(ShinobiAddonItems.BATTLE_AXE, "battle_axe");
        registerItemModel(ShinobiAddonItems.SPINE_SWORD, "spine_sword");
        registerItemModel(ShinobiAddonItems.KAMA_BLADES, "kama_blades");
        registerItemModel(ShinobiAddonItems.FLUTE, "flute");
        registerItemModel(ShinobiAddonItems.SUSANOO_CHAKRAM, "susanoo_chakram");
        registerItemModel(ShinobiAddonItems.SUSANOO_DRILL, "susanoo_drill");
        registerItemModel(ShinobiAddonItems.SUSANOO_CROSSBOW, "susanoo_crossbow");
        registerItemModel(ShinobiAddonItems.SUSANOO_KATANAS, "susanoo_katanas");
        registerItemModel(ShinobiAddonItems.SUSANOO_GREATSWORD, "susanoo_greatsword");
        registerItemModel(ShinobiAddonItems.SUSANOO_FAN, "susanoo_fan");
        registerItemModel(ShinobiAddonItems.SUSANOO_KAMA, "susanoo_kama");
        registerItemModel(ShinobiAddonItems.SUSANOO_SCYTHE, "susanoo_scythe");
        registerItemModel(ShinobiAddonItems.SUSANOO_SPEAR, "susanoo_spear");
        registerItemModel(ShinobiAddonItems.TRAINING_WEIGHTS_SUPER_LIGHT, "training_weights_super_light");
        registerItemModel(ShinobiAddonItems.TRAINING_WEIGHTS_LIGHT,       "training_weights_light");
        registerItemModel(ShinobiAddonItems.TRAINING_WEIGHTS_MIDDLE,      "training_weights_middle");
        registerItemModel(ShinobiAddonItems.TRAINING_WEIGHTS_HEAVY,       "training_weights_heavy");
        registerItemModel(ShinobiAddonItems.TRAINING_WEIGHTS_SUPER_HEAVY, "training_weights_super_heavy");
        registerItemModel(ShinobiAddonItems.SUGAR_COOKIES, "sugar_cookies");
        registerItemModel(ShinobiAddonItems.COOKIE_DOUGH, "cookie_dough");
        registerItemModel(ShinobiAddonItems.WILD_BEER, "wild_beer");
        registerItemModel(ShinobiAddonItems.DOUGH_COOKIE, "dough_cookie");
        registerItemModel(ShinobiAddonItems.DOUGHNUT, "doughnut");
        registerItemModel(ShinobiAddonItems.ONIGIRI, "onigiri");
        registerItemModel(ShinobiAddonItems.CUPCAKE, "cupcake");
        registerItemModel(ShinobiAddonItems.SPRINKLED_CUPCAKE, "sprinkled_cupcake");
        registerItemModel(ShinobiAddonItems.HASHIRAMA_CELLS, "hashirama_cells");
        registerItemModel(ShinobiAddonItems.MIND_AWAKENING_PILLS, "mind_awakening_pills");
        registerItemModel(ShinobiAddonItems.BEER, "beer");
        registerItemModel(ShinobiAddonItems.CURSEMARK_SYRINGE_SASUKE,     "cursemark_syringe_sasuke");
        registerItemModel(ShinobiAddonItems.CURSEMARK_SYRINGE_KIMIMARO,   "cursemark_syringe_kimimaro");
        registerItemModel(ShinobiAddonItems.CURSEMARK_SYRINGE_TAYUYA,     "cursemark_syringe_tayuya");
        registerItemModel(ShinobiAddonItems.CURSEMARK_SYRINGE_SAKON,      "cursemark_syringe_sakon");
        registerItemModel(ShinobiAddonItems.CURSEMARK_SYRINGE_RANDOM,     "cursemark_syringe_random");
        // Blocks have no inventory model of their own, so the item form of each block is looked up
        // and registered under the block's model name.
        registerItemModel(Item.func_150898_a(ShinobiAddonBlocks.STEEL_ORE), "steel_ore");
        registerItemModel(Item.func_150898_a(ShinobiAddonBlocks.STEEL_BLOCK), "steel_block");
        registerItemModel(ShinobiAddonItems.CLOTH, "cloth");
        registerItemModel(ShinobiAddonItems.CHAKRA_INFUSED_CLOTH, "chakra_infused_cloth");
        registerItemModel(ShinobiAddonItems.STEEL_NUGGET, "steel_nugget");
        registerItemModel(ShinobiAddonItems.STEEL_INGOT, "steel_ingot");
        registerItemModel(ShinobiAddonItems.CHAKRA_INFUSED_IRON, "chakra_infused_iron");
        registerItemModel(ShinobiAddonItems.CHAKRA_INFUSED_STEEL, "chakra_infused_steel");
        // The custom spawn eggs get a shared-looking model name each, while their colors come
        // separately from CustomSpawnEggColorHandler in registerColorHandlers.
        registerItemModel(ShinobiAddonItems.CUSTOM_SPAWN_EGG_MADARA_GUARDIAN, "custom_spawn_egg_madara_guardian");
        registerItemModel(ShinobiAddonItems.CUSTOM_SPAWN_EGG_IZUNA_GUARDIAN, "custom_spawn_egg_izuna_guardian");
        registerItemModel(ShinobiAddonItems.CUSTOM_SPAWN_EGG_NANASHI_UCHIHA, "custom_spawn_egg_nanashi_uchiha");
        registerItemModel(ShinobiAddonItems.CUSTOM_SPAWN_EGG_FUGAKU_UCHIHA, "custom_spawn_egg_fugaku_uchiha");
        registerItemModel(ShinobiAddonItems.CUSTOM_SPAWN_EGG_INDRA_UCHIHA, "custom_spawn_egg_indra_uchiha");
        registerItemModel(ShinobiAddonItems.CUSTOM_SPAWN_EGG_NAORI_UCHIHA, "custom_spawn_egg_naori_uchiha");
        registerItemModel(ShinobiAddonItems.CUSTOM_SPAWN_EGG_SHISUI_UCHIHA, "custom_spawn_egg_shisui_uchiha");
        registerItemModel(ShinobiAddonItems.CUSTOM_SPAWN_EGG_SASUKE_UCHIHA, "custom_spawn_egg_sasuke_uchiha");
        registerItemModel(ShinobiAddonItems.CUSTOM_SPAWN_EGG_DEFAULT_UCHIHA, "custom_spawn_egg_default_uchiha");
        registerItemModel(ShinobiAddonItems.CUSTOM_SPAWN_EGG_NEJI_HYUGA, "custom_spawn_egg_neji_hyuga");
        registerItemModel(ShinobiAddonItems.CUSTOM_SPAWN_EGG_CHINO_CHINOIKE, "custom_spawn_egg_chino_chinoike");
        registerItemModel(ShinobiAddonItems.CUSTOM_SPAWN_EGG_MEDICAL_NINJA_TRADER, "custom_spawn_egg_medical_ninja_trader");
    }

    /**
     * A null item is skipped silently instead of throwing, so an item that was never created just
     * has no model. Metadata is always 0 and the variant always "inventory"; for example,
     * "bashosen" becomes shinobiaddon:bashosen#inventory.
     */
    private void registerItemModel(Item item, String modelName) {
        if (item != null) {
            ModelLoader.setCustomModelResourceLocation(item, 0,
                    new ModelResourceLocation("shinobiaddon:" + modelName, "inventory"));
        }
    }

    /**
     * Forge posts the model-registry event once the items exist, and this is the only path into
     * registerItemModels; it reaches this method only because preInit put this instance on the
     * event bus.
     */
    @SubscribeEvent
    @SideOnly(Side.CLIENT)
    public void onModelRegistry(ModelRegistryEvent event) {
        registerItemModels();
    }

    @Override
    public void postInit(FMLPostInitializationEvent event) {
        // The shared post-init work runs before the optional CustomNPCs hookup below.
        super.postInit(event);

        // The bridge is only attempted when the customnpcs mod is loaded, so clients without it
        // never touch the bridge class.
        if (Loader.isModLoaded("customnpcs")) {
            try {
                // Loading the bridge by name keeps it out of this class's references, so its
                // dependency on CustomNPCs classes is only resolved when this line runs. The
                // method must be a public static "init" with no parameters, since invoke is called
                // with a null target and no arguments.
                Class<?> bridge = Class.forName(
                        "com.velralio.shinobiaddon.compat.customnpcs.CustomNPCsClientBridge");
                bridge.getMethod("init").invoke(null);
            } catch (Throwable t) {
                ShinobiAddon.logger.warn("[ShinobiAddon] CustomNPCs client bridge failed to load: " + t.getMessage());
            }
        }
    }

    /**
     * Adds the black flame sprite to the texture atlas before it is stitched, so it can later be
     * found as a sprite by name. The location refers to textures/particle/black_flame.png in this
     * mod's assets, and because this runs on every stitch, including resource reloads, the sprite
     * is added again each time.
     */
    @SubscribeEvent
    public void onTextureStitch(TextureStitchEvent.Pre event) {
        event.getMap().func_174942_a(
                new ResourceLocation("shinobiaddon:particle/black_flame"));
    }

    /**
     * Registers one color handler for all custom spawn eggs in a single call, turning the list
     * into the array the varargs method expects. Eggs added to the list after init never get this
     * handler. When the list is empty, the whole registration is skipped.
     */
    @SideOnly(Side.CLIENT)
    private void registerColorHandlers() {
        if (!ShinobiAddonItems.CUSTOM_SPAWN_EGGS.isEmpty()) {
            Minecraft.func_71410_x().getItemColors().func_186730_a(
                new CustomSpawnEggColorHandler(),
                ShinobiAddonItems.CUSTOM_SPAWN_EGGS.toArray(new net.minecraft.item.Item[0])
            );
        }
    }
}
