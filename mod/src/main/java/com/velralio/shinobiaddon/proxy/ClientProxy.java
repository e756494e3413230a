/*
 * Sets up the client side of the mod over the three loading phases. It extends the shared proxy,
 * and each phase first runs the common work through super before adding client-only steps.
 * Pre-initialization adds a model domain to the OBJ loader, subscribes this object to the Forge
 * event bus and binds renderer factories to a long list of entity classes. Initialization adds
 * color handlers, texture setup, client event handlers, a water tint, particle factories and key
 * bindings. Because this object is on the event bus, the model registry and texture stitch events
 * later call back into it, which is where item inventory models and an extra particle texture are
 * declared.
 */
package com.velralio.shinobiaddon.proxy;

import com.velralio.shinobiaddon.ShinobiAddon;
import com.velralio.shinobiaddon.blocks.ShinobiAddonBlocks;
import com.velralio.shinobiaddon.client.handler.AcidSmokeHandler;
import com.velralio.shinobiaddon.client.handler.BloodTransformationRenderHandler;
import com.velralio.shinobiaddon.client.handler.SlugSageLayerHandler;
import com.velralio.shinobiaddon.client.handler.ThunderheadClientHandler;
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
import com.velralio.shinobiaddon.entity.blueflames.EntityBlueFlameFormation;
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
import net.narutomod.entity.EntityLightningArc;
import com.velralio.shinobiaddon.entity.lightning.EntityNpcChidori;
import com.velralio.shinobiaddon.entity.npc.EntityBaruUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityChinoChinoike;
import com.velralio.shinobiaddon.entity.npc.EntityChunin;
import com.velralio.shinobiaddon.entity.npc.EntityDefaultUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityFugakuUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityGeninNinja;
import com.velralio.shinobiaddon.entity.npc.EntityIndraUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityIzunaUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityJonin;
import com.velralio.shinobiaddon.entity.npc.EntityMadaraUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityMedicalNinjaTrader;
import com.velralio.shinobiaddon.entity.npc.EntityNakaUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityNanashiUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityNaoriUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityNejiHyuga;
import com.velralio.shinobiaddon.entity.npc.EntityNinjaArmorerVendor;
import com.velralio.shinobiaddon.entity.npc.EntityRaiUchiha;
import com.velralio.shinobiaddon.entity.npc.EntitySasukeUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityShisuiUchiha;
import com.velralio.shinobiaddon.entity.npc.EntityTaijutsuScrollVendor;
import com.velralio.shinobiaddon.entity.steel.EntitySteelBlades;
import com.velralio.shinobiaddon.entity.steel.EntitySteelImperviousArmor;
import com.velralio.shinobiaddon.entity.steel.EntitySteelSpike;
import com.velralio.shinobiaddon.entity.susanoo.EntityChakraArrow;
import com.velralio.shinobiaddon.entity.susanoo.EntitySusanooChakram;
import com.velralio.shinobiaddon.entity.taijutsu.EntityChakraLion;
import com.velralio.shinobiaddon.entity.typhoon.EntityTornado;
import com.velralio.shinobiaddon.entity.typhoon.EntityWindColumn;
import com.velralio.shinobiaddon.entity.water.EntityGreatWaterfall;
import com.velralio.shinobiaddon.entity.water.EntityWaterBeast;
import com.velralio.shinobiaddon.entity.water.EntityWaterQuakingPillar;
import com.velralio.shinobiaddon.gui.customdojutsu.BuiltinTextureRegistry;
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
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.VacuumPalmAbility;
import com.velralio.shinobiaddon.keybind.KeybindChakraInfuse;
import com.velralio.shinobiaddon.keybind.KeybindCosmetics;
import com.velralio.shinobiaddon.keybind.KeybindMoveset;
import com.velralio.shinobiaddon.keybind.KeybindNinjaInfoCard;
import com.velralio.shinobiaddon.keybind.KeybindSchoolHub;
import com.velralio.shinobiaddon.keybind.KeybindShareSharingan;
import com.velralio.shinobiaddon.keybind.MoveSchoolKeys;
import com.velralio.shinobiaddon.keybind.ShinobiAddonKeys;
import com.velralio.shinobiaddon.world.WorldAcidDimension;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.ModelResourceLocation;
import net.minecraft.init.Blocks;
import net.minecraft.item.Item;
import net.minecraft.world.World;
import net.minecraft.world.biome.BiomeColorHelper;
import net.minecraftforge.client.event.ModelRegistryEvent;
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

    /**
     * Order matters here: the shared setup in super runs before any client registration. The
     * renderer factories take a render manager and are only called when renderers are built, not
     * during this method. Without the bus subscription made in this method, onModelRegistry and
     * onTextureStitch would never receive their events.
     */
    @Override
    public void preInit(FMLPreInitializationEvent event) {
        // Runs first so that anything the common proxy prepares is in place before the client-only
        // registrations that follow.
        super.preInit(event);

        // Register the "dynamicdojutsu" domain so OBJLoader can resolve our .obj assets.
        OBJLoader.INSTANCE.addDomain("dynamicdojutsu");

        // Subscribes this proxy instance, so its instance methods marked @SubscribeEvent are
        // called. Without this line no inventory model from registerItemModels would be set, and
        // the black flame texture would not be passed to the atlas.
        MinecraftForge.EVENT_BUS.register(this);
        // Each line binds one entity class to a factory that receives the render manager and
        // returns a renderer for that class. An entity class with no line here gets no renderer
        // from this mod, so a new entity type needs its own entry.
        RenderingRegistry.registerEntityRenderingHandler(EntitySteelBlades.class, RenderSteelBlades::new);
        RenderingRegistry.registerEntityRenderingHandler(EntitySteelImperviousArmor.class, RenderSteelImperviousArmor::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityJudgmentBeam.class, RenderJudgmentBeam::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityAbyssChains.class, RenderAbyssChains::new);
        // Tornado, wind column and several other effect entities share RenderInvisible instead of
        // having a dedicated renderer. Each registration still builds its own renderer instance
        // from the same constructor reference.
        RenderingRegistry.registerEntityRenderingHandler(EntityTornado.class, RenderInvisible::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityWindColumn.class, RenderInvisible::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityBLStalkingOrb.class, RenderBLStalkingOrb::new);
        RenderingRegistry.registerEntityRenderingHandler(EntitySteelSpike.class, RenderSteelSpike::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityBashosenStream.class, RenderInvisible::new);
        // The nested StreamParticle class is bound on its own line, apart from its outer
        // EntityBashosenStream class, so each of the two has an explicit entry.
        RenderingRegistry.registerEntityRenderingHandler(EntityBashosenStream.StreamParticle.class, RenderInvisible::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityBashosenWaterWave.class, RenderInvisible::new);
        // A lambda that calls the constructor does the same as the constructor references used on
        // the other lines. The blood explode and blood dragon entries below use the same form.
        RenderingRegistry.registerEntityRenderingHandler(EntityEarthPillar.class, rm -> new RenderEarthPillar(rm));
        RenderingRegistry.registerEntityRenderingHandler(EntityEarthWaveCoordinator.class, RenderInvisible::new);
        RenderingRegistry.registerEntityRenderingHandler(EntitySusanooChakram.class, RenderSusanooChakram::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityRaijinLightning.class, RenderInvisible::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityTsukuyomiCross.class, RenderTsukuyomiCross::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityBlazeSpikeProjectile.class, RenderBlazeSpikeProjectile::new);
        // For the flame slice, the nested EC class is bound to the nested Renderer, and the nested
        // arc class to ArcRenderer. The outer EntityBlazeFlameSlice class has no line of its own
        // here. The blue flame slice entries below follow the same nested pattern.
        RenderingRegistry.registerEntityRenderingHandler(EntityBlazeFlameSlice.EC.class, EntityBlazeFlameSlice.Renderer::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityBlazeFlameSlice.BlackFlameArc.class, EntityBlazeFlameSlice.ArcRenderer::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityBlueFlameFireball.class, EntityBlueFlameFireball.RenderBlueFlameFireball::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityBlueWaveFlames.class, RenderBlueWaveFlames::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityBlueFlameSlice.EC.class, EntityBlueFlameSlice.Renderer::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityBlueFlameSlice.BlueFlameArc.class, EntityBlueFlameSlice.ArcRenderer::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityBlueFlameFormation.class, EntityBlueFlameFormation.Renderer::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityChakraArrow.class, RenderChakraArrow::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityHinoKagutsuchi.class, RenderHinoKagutsuchi::new);
        // Every NPC class from here through the armorer vendor uses RenderNpcWide. Each class
        // still needs its own entry, so a new NPC type must be added to this run of lines to get
        // that renderer.
        RenderingRegistry.registerEntityRenderingHandler(EntityIzunaUchiha.class, RenderNpcWide::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityMadaraUchiha.class, RenderNpcWide::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityNanashiUchiha.class, RenderNpcWide::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityFugakuUchiha.class, RenderNpcWide::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityIndraUchiha.class, RenderNpcWide::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityNaoriUchiha.class, RenderNpcWide::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityShisuiUchiha.class, RenderNpcWide::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityDefaultUchiha.class, RenderNpcWide::new);
        RenderingRegistry.registerEntityRenderingHandler(EntitySasukeUchiha.class, RenderNpcWide::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityRaiUchiha.class, RenderNpcWide::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityNakaUchiha.class, RenderNpcWide::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityBaruUchiha.class, RenderNpcWide::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityNejiHyuga.class, RenderNpcWide::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityChinoChinoike.class, RenderNpcWide::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityMedicalNinjaTrader.class, RenderNpcWide::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityTaijutsuScrollVendor.class, RenderNpcWide::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityGeninNinja.class, RenderNpcWide::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityChunin.class, RenderNpcWide::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityJonin.class, RenderNpcWide::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityNinjaArmorerVendor.class, RenderNpcWide::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityPhoenixFire.class, RenderPhoenixFire::new);
        // Unlike the surrounding lines, this passes a ready-made factory object from
        // RenderFlameRasengan rather than a constructor reference. It is bound to the nested EC
        // class, not to the outer EntityFlameRasengan.
        RenderingRegistry.registerEntityRenderingHandler(EntityFlameRasengan.EC.class, new RenderFlameRasengan.Factory());
        RenderingRegistry.registerEntityRenderingHandler(EntityWaterBeast.class, RenderWaterBeast::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityWaterQuakingPillar.class, RenderInvisible::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityGreatWaterfall.class, RenderInvisible::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityChakraLion.class, RenderChakraLion::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityCustomKaiten.class, RenderCustomKaiten::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityTenseiganOrb.class, RenderTenseiganOrb::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityTenseiBakuSilverCustom.class, RenderTenseiBakuSilverCustom::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityTenseiBakuGoldCustom.class, RenderTenseiBakuGoldCustom::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityCustomEightTrigrams.class, EntityCustomEightTrigrams.RenderCustomEightTrigrams::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityShinobiBloodExplode.class, rm -> new RenderShinobiBloodExplode(rm));
        RenderingRegistry.registerEntityRenderingHandler(EntityShinobiBloodDragon.class, rm -> new RenderShinobiBloodDragon(rm));
        // Curse mark, NPC chidori, the vacuum palm, both barrier posts and the flute notes all
        // share RenderInvisible as well.
        RenderingRegistry.registerEntityRenderingHandler(EntityCurseMark.class, RenderInvisible::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityOnyxChidori.class, RenderOnyxChidori::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityNpcChidori.class, RenderInvisible::new);
        // The vacuum palm entity is a class nested inside an ability class, and it is registered
        // like any other entity class.
        RenderingRegistry.registerEntityRenderingHandler(VacuumPalmAbility.EntityVacuumPalm.class, RenderInvisible::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityBarrierPost.class, RenderInvisible::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityRedYangPost.class, RenderInvisible::new);
        // The ink and acid groups each bind a ball, puddle and splatter entity to separate
        // renderer classes. Their clone entities use renderer classes nested inside the entity
        // classes themselves.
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
        // The entity and renderer types on this line come from the base mod's package, and this
        // addon registers them next to its own.
        RenderingRegistry.registerEntityRenderingHandler(EntityLightningArc.Base.class, EntityLightningArc.RenderLightningArc::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityFluteNotes.class, RenderInvisible::new);
        RenderingRegistry.registerEntityRenderingHandler(EntityDoki.class, RenderDoki::new);

        // Logged after every registration above, so the message appears only if none of them
        // throws.
        ShinobiAddon.logger.info("Registering preInit...");
    }

    /**
     * Runs the common init first, then the client steps in this order: color handlers,
     * BuiltinTextureRegistry.init, the client event handlers, the water tint, the two particle
     * factories and finally the key bindings.
     */
    @Override
    public void init(FMLInitializationEvent event) {
        super.init(event);
        // Spawn egg coloring is set up in this phase, not in preInit. It reads
        // ShinobiAddonItems.CUSTOM_SPAWN_EGGS as that list stands at the moment of this call.
        registerColorHandlers();
        // Called once here, after the color handlers and before any of the event handlers below is
        // subscribed.
        BuiltinTextureRegistry.init();
        // Each handler is a new instance handed to the event bus, which then calls that instance's
        // subscribed methods. The proxy keeps no reference to these objects, so it cannot
        // unregister them later.
        MinecraftForge.EVENT_BUS.register(new com.velralio.shinobiaddon.client.handler.PlayerRenderHandler());
        MinecraftForge.EVENT_BUS.register(new com.velralio.shinobiaddon.client.handler.PlayerBodyColorHandler());
        MinecraftForge.EVENT_BUS.register(new com.velralio.shinobiaddon.client.handler.AnbuNameHandler());
        MinecraftForge.EVENT_BUS.register(new com.velralio.shinobiaddon.handler.susanoo.FlameWrappingParticleHandler());
        MinecraftForge.EVENT_BUS.register(new com.velralio.shinobiaddon.client.handler.SharinganSkyHandler());
        MinecraftForge.EVENT_BUS.register(new com.velralio.shinobiaddon.client.render.KotoamatsukamiOverlayRenderer());
        MinecraftForge.EVENT_BUS.register(new com.velralio.shinobiaddon.client.overlay.CustomByakuganOverlay());
        MinecraftForge.EVENT_BUS.register(new com.velralio.shinobiaddon.client.handler.ByakuganZoomHandler());
        MinecraftForge.EVENT_BUS.register(new com.velralio.shinobiaddon.client.render.ChakraSignatureRenderer());
        MinecraftForge.EVENT_BUS.register(new com.velralio.shinobiaddon.client.overlay.CanopyBarrierOverlay());
        MinecraftForge.EVENT_BUS.register(new com.velralio.shinobiaddon.client.overlay.DrunkenHudOverlay());
        // Handlers named through imports and handlers written with their full package path are
        // registered the same way; the naming style makes no difference.
        MinecraftForge.EVENT_BUS.register(new BloodTransformationRenderHandler());
        MinecraftForge.EVENT_BUS.register(new com.velralio.shinobiaddon.client.render.BarrierWallRenderer());
        MinecraftForge.EVENT_BUS.register(new ThunderheadClientHandler());
        MinecraftForge.EVENT_BUS.register(new SlugSageLayerHandler());
        MinecraftForge.EVENT_BUS.register(new AcidSmokeHandler());
        // Water in the acid dimension gets a fixed tint; elsewhere the biome's water color.
        Minecraft.func_71410_x().func_184125_al().func_186722_a(
                (state, world, pos, tintIndex) -> {
                    // The world argument is typed as a block access and is not always a World, so
                    // a plain block access, such as a chunk cache, is judged by the client's
                    // current world.
                    World dimWorld = world instanceof World ? (World) world : Minecraft.func_71410_x().field_71441_e;
                    // dimWorld is null when the argument is not a World and no client world is
                    // loaded. That case, and any dimension other than the acid one, falls through
                    // to the biome color. For example, water drawn while the current world's
                    // provider reports WorldAcidDimension.DIMID gets the fixed value, and the same
                    // block in any other dimension gets the biome color.
                    if (dimWorld != null && dimWorld.field_73011_w.getDimension() == WorldAcidDimension.DIMID) {
                        return 0x9acd1a;
                    }
                    // The original world argument, not dimWorld, goes to the biome helper, so the
                    // color comes from the block access the renderer supplied.
                    return BiomeColorHelper.func_180288_c(world, pos);
                },
                Blocks.field_150355_j, Blocks.field_150358_i);

        // Custom particle factories under their own particle IDs.
        Minecraft.func_71410_x().field_71452_i.func_178929_a(
                3009,
                new com.velralio.shinobiaddon.client.particle.ParticleBlackFlameFactory());
        // The second factory gets a different number from the first, so the two particle types are
        // registered under separate keys.
        Minecraft.func_71410_x().field_71452_i.func_178929_a(
                3010,
                new com.velralio.shinobiaddon.client.particle.ParticleAcidSmokeFactory());

        // Key bindings are registered last. Two groups go through nested KeyHandler classes, and
        // the rest through static register methods on their own keybind classes.
        ShinobiAddonKeys.KeyHandler.register();
        MoveSchoolKeys.KeyHandler.register();
        KeybindNinjaInfoCard.register();
        KeybindChakraInfuse.register();
        KeybindCosmetics.register();
        KeybindMoveset.register();
        KeybindSchoolHub.register();
        // Closes init. Nothing in the proxy depends on the key bindings afterward, so new ones can
        // be added anywhere in this block.
        KeybindShareSharingan.register();
    }

    /**
     * The model name passed for each item must match the model file under the dynamicdojutsu
     * domain, not the Java field name. Several differ on purpose in their spelling:
     * FIRE_DRAGON_FLAME_BULLET_SCROLL uses "fire_dragon_flame_bullet_scroll", DISTURBANCE_SCROLL
     * uses "disturbance_fist_scroll", CURSEMARK_KIMI uses "cursemark_kimimaro", SEVEN_HEAVENS uses
     * "sevenheavens" and BLUE_FLAMES_RELEASE uses "blue_flame_release". Renaming either side
     * breaks the link between item and model.
     */
    private void registerItemModels() {
        // Reached only through onModelRegistry, so it runs when the model registry event fires,
        // not during any proxy phase directly. Each registerItemModel call below maps one item, at
        // metadata 0, to a model name under the dynamicdojutsu domain.
        ShinobiAddon.logger.info("Registering Item models for Shinobi Addon");

        // An item that is still null at this point is skipped by registerItemModel without any
        // log. Such an item simply shows no inventory model, and loading does not fail.
        registerItemModel(ShinobiAddonItems.FIRE_CHAKRA_MODE_SCROLL, "fire_chakra_mode_scroll");
        registerItemModel(ShinobiAddonItems.FIRE_DRAGON_FLAME_BULLET_SCROLL, "fire_dragon_flame_bullet_scroll");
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
        // Taijutsu scrolls
        registerItemModel(ShinobiAddonItems.STRONG_FIST_SCROLL, "strong_fist_scroll");
        registerItemModel(ShinobiAddonItems.ARHAT_FIST_SCROLL, "arhat_fist_scroll");
        registerItemModel(ShinobiAddonItems.DISTURBANCE_SCROLL, "disturbance_fist_scroll");
        // Generic Fist Scrolls
        registerItemModel(ShinobiAddonItems.DRUNKEN_FIST_SCROLL, "drunken_fist_scroll");
        registerItemModel(ShinobiAddonItems.GENTLE_FIST_SCROLL, "gentle_fist_scroll");
        registerItemModel(ShinobiAddonItems.SILENT_FIST_SCROLL, "silent_fist_scroll");
        // Stat Scrolls (15 variants via metadata)
        for (int i = 0; i < com.velralio.shinobiaddon.items.scrolls.ItemStatScroll.TOTAL_VARIANTS; i++) {
            // Each metadata value i, from 0 to TOTAL_VARIANTS minus one, gets its own model named
            // stat_scroll_ plus variantSuffix(i). A new variant therefore needs both a higher
            // count and a matching model file. Unlike registerItemModel, this call has no null
            // check on the item.
            ModelLoader.setCustomModelResourceLocation(ShinobiAddonItems.STAT_SCROLL, i,
                    new ModelResourceLocation("dynamicdojutsu:stat_scroll_" + com.velralio.shinobiaddon.items.scrolls.ItemStatScroll.variantSuffix(i), "inventory"));
        }
        // Jutsu XP scrolls — one model per meta variant.
        for (int i = 0; i < com.velralio.shinobiaddon.items.scrolls.ItemJutsuXpScroll.TOTAL_VARIANTS; i++) {
            // Uses the same per-metadata scheme as the stat scroll, but the suffix comes from
            // tierKey(i). For i = 0, for example, the location is dynamicdojutsu:jutsu_xp_scroll_
            // followed by tierKey(0), with the inventory variant.
            ModelLoader.setCustomModelResourceLocation(ShinobiAddonItems.JUTSU_XP_SCROLL, i,
                    new ModelResourceLocation("dynamicdojutsu:jutsu_xp_scroll_"
                            + com.velralio.shinobiaddon.items.scrolls.ItemJutsuXpScroll.tierKey(i), "inventory"));
        }
        // Back to single-model items at metadata 0 through registerItemModel.
        registerItemModel(ShinobiAddonItems.RESET_PATH_SCROLL, "reset_path_scroll");
        registerItemModel(ShinobiAddonItems.LIMIT_BREAK_STONE, "limit_break_stone");
        // Kekkei Genkai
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
        // Seven Heavens
        registerItemModel(ShinobiAddonItems.SEVEN_HEAVENS, "sevenheavens");
        // Cursemarks
        registerItemModel(ShinobiAddonItems.CURSEMARK_SASUKE, "cursemark_sasuke");
        registerItemModel(ShinobiAddonItems.CURSEMARK_KIMI, "cursemark_kimimaro");
        registerItemModel(ShinobiAddonItems.CURSEMARK_TAYU, "cursemark_tayuya");
        registerItemModel(ShinobiAddonItems.CURSEMARK_SAKON, "cursemark_sakon");
        // Senjutsu
        registerItemModel(ShinobiAddonItems.SLUG_SENJUTSU, "slug_senjutsu");
        registerItemModel(ShinobiAddonItems.AXOLOTL_SENJUTSU, "axolotl_senjutsu");
        // Custom Dojutsu - Static Helmets
        registerItemModel(ItemDynamicSharingan.helmet, "dynamic_sharingan");
        registerItemModel(ItemDynamicKetsuryugan.helmet, "dynamic_ketsuryugan");
        registerItemModel(ItemDynamicByakugan.helmet, "dynamic_byakugan");
        // Tenseigan Chakra Mode Custom Armor
        registerItemModel(ShinobiAddonItems.TENSEIGAN_CHAKRA_MODE_CUSTOM, "tenseigan_chakra_mode_custom");
        registerItemModel(ShinobiAddonItems.TENSEIGAN_CHAKRA_MODE_BODY, "tenseigan_chakra_mode_body");
        registerItemModel(ShinobiAddonItems.TENSEIGAN_CHAKRA_MODE_LEGS, "tenseigan_chakra_mode_legs");
        registerItemModel(ShinobiAddonItems.TENSEIGAN_CHAKRA_MODE_BOOTS, "tenseigan_chakra_mode_boots");
        // The model name adds a _body suffix that the field name does not have.
        registerItemModel(ShinobiAddonItems.ASURA_PATH_ARMOR, "asura_path_armor_body");
        // Anbu Robes
        registerItemModel(ItemAnbuRobeBlack.body, "anbu_robe_black_body");
        registerItemModel(ItemAnbuRobeWhite.body, "anbu_robe_white_body");
        registerItemModel(ItemAnbuRobeBlue.body, "anbu_robe_blue_body");
        registerItemModel(ItemAnbuRobeOrange.body, "anbu_robe_orange_body");
        registerItemModel(ItemAnbuRobePink.body, "anbu_robe_pink_body");
        registerItemModel(ItemAnbuRobeRed.body, "anbu_robe_red_body");
        registerItemModel(ItemAnbuRobeGreen.body, "anbu_robe_green_body");
        registerItemModel(ItemAnbuRobeYellow.body, "anbu_robe_yellow_body");
        registerItemModel(ItemAnbuRobeLightBlue.body, "anbu_robe_light_blue_body");
        registerItemModel(ItemAnbuRobePurple.body, "anbu_robe_purple_body");
        // Anbu Masks
        registerItemModel(ItemAnbuMaskMenma.helmet, "anbu_mask_menma_helmet");
        registerItemModel(ItemAnbuMaskType1.helmet, "anbu_mask_type_1");
        registerItemModel(ItemAnbuMaskType2.helmet, "anbu_mask_type_2");
        registerItemModel(ItemAnbuMaskType3.helmet, "anbu_mask_type_3");
        registerItemModel(ItemAnbuMaskType4.helmet, "anbu_mask_type_4");
        registerItemModel(ItemAnbuMaskType5.helmet, "anbu_mask_type_5");
        registerItemModel(ItemAnbuMaskType6.helmet, "anbu_mask_type_6");
        registerItemModel(ItemAnbuMaskType7.helmet, "anbu_mask_type_7");
        registerItemModel(ItemAnbuMaskType8.helmet, "anbu_mask_type_8");
        // Akatsuki Robes
        registerItemModel(ItemAkatsukiRobeBlue.body, "akatsuki_robe_blue");
        registerItemModel(ItemAkatsukiRobeDarkGreen.body, "akatsuki_robe_dark_green");
        registerItemModel(ItemAkatsukiRobeGray.body, "akatsuki_robe_gray");
        registerItemModel(ItemAkatsukiRobeGreen.body, "akatsuki_robe_green");
        registerItemModel(ItemAkatsukiRobeLightBlue.body, "akatsuki_robe_light_blue");
        registerItemModel(ItemAkatsukiRobeOrange.body, "akatsuki_robe_orange");
        registerItemModel(ItemAkatsukiRobePink.body, "akatsuki_robe_pink");
        registerItemModel(ItemAkatsukiRobePurple.body, "akatsuki_robe_purple");
        registerItemModel(ItemAkatsukiRobeYellow.body, "akatsuki_robe_yellow");
        registerItemModel(ItemAkatsukiRobeRedBlack.body, "akatsuki_robe_redblack");
        registerItemModel(ItemAkatsukiRobeWhiteRed.body, "akatsuki_robe_whitered");
        // Konoha Clothing (Types 2-3)
        registerItemModel(ItemKonohashirtType2.body, "konoha_shirt_2");
        // Pants are taken from the legs field of their classes and shirts from the body field. The
        // model names carry the type number but no part suffix.
        registerItemModel(ItemKonohaPantsType2.legs, "konoha_pants_2");
        registerItemModel(ItemKonohashirtType3.body, "konoha_shirt_3");
        registerItemModel(ItemKonohaPantsType3.legs, "konoha_pants_3");
        // Armors
        registerItemModel(ShinobiAddonItems.MIFUNE_ARMOR, "mifune_armor");
        registerItemModel(ShinobiAddonItems.BLACK_WAR_ARMOR, "black_war_armor");
        // Susanoo and special weapons
        registerItemModel(ShinobiAddonItems.SUSANOO_KAGUTSUCHI, "susanoo_kagutsuchi");
        registerItemModel(ShinobiAddonItems.SUSANOO_KAMUI_SHURIKEN, "susanoo_kamui_shuriken");
        registerItemModel(ShinobiAddonItems.SUSANOO_KRIS_BLADES, "susanoo_kris_blades");
        registerItemModel(ShinobiAddonItems.TOTSUKA_BLADE, "totsuka_blade");
        registerItemModel(ShinobiAddonItems.YATA_MIRROR, "yata_mirror");
        registerItemModel(ShinobiAddonItems.BASHOSEN, "bashosen");
        // Shakujos
        registerItemModel(ShinobiAddonItems.MADARA_SHAKUJO, "madara_shakujo");
        registerItemModel(ShinobiAddonItems.OBITO_SHAKUJO, "obito_shakujo");
        registerItemModel(ShinobiAddonItems.HAMURA_SHAKUJO, "hamura_shakujo");
        // Test Weapon
        registerItemModel(ShinobiAddonItems.TEST_WEAPON, "test_weapon");
        // Character Weapons
        registerItemModel(ShinobiAddonItems.SAKURA_AXE, "sakura_axe");
        registerItemModel(ShinobiAddonItems.BATTLE_AXE, "battle_axe");
        registerItemModel(ShinobiAddonItems.SPINE_SWORD, "spine_sword");
        registerItemModel(ShinobiAddonItems.KAMA_BLADES, "kama_blades");
        registerItemModel(ShinobiAddonItems.FLUTE, "flute");
        // Susanoo Weapons
        registerItemModel(ShinobiAddonItems.SUSANOO_CHAKRAM, "susanoo_chakram");
        registerItemModel(ShinobiAddonItems.SUSANOO_DRILL, "susanoo_drill");
        registerItemModel(ShinobiAddonItems.SUSANOO_CROSSBOW, "susanoo_crossbow");
        registerItemModel(ShinobiAddonItems.SUSANOO_KATANAS, "susanoo_katanas");
        registerItemModel(ShinobiAddonItems.SUSANOO_GREATSWORD, "susanoo_greatsword");
        registerItemModel(ShinobiAddonItems.SUSANOO_FAN, "susanoo_fan");
        registerItemModel(ShinobiAddonItems.SUSANOO_KAMA, "susanoo_kama");
        registerItemModel(ShinobiAddonItems.SUSANOO_SCYTHE, "susanoo_scythe");
        registerItemModel(ShinobiAddonItems.SUSANOO_SPEAR, "susanoo_spear");
        // Training Weights
        registerItemModel(ShinobiAddonItems.TRAINING_WEIGHTS_SUPER_LIGHT, "training_weights_super_light");
        registerItemModel(ShinobiAddonItems.TRAINING_WEIGHTS_LIGHT, "training_weights_light");
        registerItemModel(ShinobiAddonItems.TRAINING_WEIGHTS_MIDDLE, "training_weights_middle");
        registerItemModel(ShinobiAddonItems.TRAINING_WEIGHTS_HEAVY, "training_weights_heavy");
        registerItemModel(ShinobiAddonItems.TRAINING_WEIGHTS_SUPER_HEAVY, "training_weights_super_heavy");
        // Food and drink
        registerItemModel(ShinobiAddonItems.SUGAR_COOKIES, "sugar_cookies");
        registerItemModel(ShinobiAddonItems.COOKIE_DOUGH, "cookie_dough");
        registerItemModel(ShinobiAddonItems.WILD_BEER, "wild_beer");
        registerItemModel(ShinobiAddonItems.DOUGH_COOKIE, "dough_cookie");
        registerItemModel(ShinobiAddonItems.DOUGHNUT, "doughnut");
        registerItemModel(ShinobiAddonItems.ONIGIRI, "onigiri");
        registerItemModel(ShinobiAddonItems.CUPCAKE, "cupcake");
        registerItemModel(ShinobiAddonItems.SPRINKLED_CUPCAKE, "sprinkled_cupcake");
        // Consumables
        registerItemModel(ShinobiAddonItems.HASHIRAMA_CELLS, "hashirama_cells");
        registerItemModel(ShinobiAddonItems.MIND_AWAKENING_PILLS, "mind_awakening_pills");
        registerItemModel(ShinobiAddonItems.BEER, "beer");
        // Cursemark Syringes
        registerItemModel(ShinobiAddonItems.CURSEMARK_SYRINGE_SASUKE, "cursemark_syringe_sasuke");
        registerItemModel(ShinobiAddonItems.CURSEMARK_SYRINGE_KIMIMARO, "cursemark_syringe_kimimaro");
        registerItemModel(ShinobiAddonItems.CURSEMARK_SYRINGE_TAYUYA, "cursemark_syringe_tayuya");
        registerItemModel(ShinobiAddonItems.CURSEMARK_SYRINGE_SAKON, "cursemark_syringe_sakon");
        registerItemModel(ShinobiAddonItems.CURSEMARK_SYRINGE_RANDOM, "cursemark_syringe_random");
        // Kekkei Genkai Syringes
        registerItemModel(ShinobiAddonItems.KG_SYRINGE_STEEL, "kg_syringe_steel");
        registerItemModel(ShinobiAddonItems.KG_SYRINGE_SWIFT, "kg_syringe_swift");
        registerItemModel(ShinobiAddonItems.KG_SYRINGE_TYPHOON, "kg_syringe_typhoon");
        registerItemModel(ShinobiAddonItems.KG_SYRINGE_DARK, "kg_syringe_dark");
        registerItemModel(ShinobiAddonItems.KG_SYRINGE_BLACK_LIGHTNING, "kg_syringe_black_lightning");
        registerItemModel(ShinobiAddonItems.KG_SYRINGE_SHARINGAN, "kg_syringe_sharingan");
        registerItemModel(ShinobiAddonItems.KG_SYRINGE_BYAKUGAN, "kg_syringe_byakugan");
        registerItemModel(ShinobiAddonItems.KG_SYRINGE_KETSURYUGAN, "kg_syringe_ketsuryugan");
        // Block Items
        registerItemModel(Item.func_150898_a(ShinobiAddonBlocks.STEEL_ORE), "steel_ore");
        registerItemModel(Item.func_150898_a(ShinobiAddonBlocks.STEEL_BLOCK), "steel_block");
        // Materials
        registerItemModel(ShinobiAddonItems.CLOTH, "cloth");
        // Material items follow the plain pattern, with the model name matching the item's
        // lower-case name.
        registerItemModel(ShinobiAddonItems.CHAKRA_INFUSED_CLOTH, "chakra_infused_cloth");
        registerItemModel(ShinobiAddonItems.STEEL_NUGGET, "steel_nugget");
        registerItemModel(ShinobiAddonItems.STEEL_INGOT, "steel_ingot");
        registerItemModel(ShinobiAddonItems.CHAKRA_INFUSED_IRON, "chakra_infused_iron");
        registerItemModel(ShinobiAddonItems.CHAKRA_INFUSED_STEEL, "chakra_infused_steel");
        // Custom Spawn Eggs
        registerItemModel(ShinobiAddonItems.CUSTOM_SPAWN_EGG_MADARA_GUARDIAN, "custom_spawn_egg_madara_guardian");
        // Spawn eggs get a normal inventory model here. Their colors come from the handler set up
        // in registerColorHandlers, which covers only the items in CUSTOM_SPAWN_EGGS.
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
        registerItemModel(ShinobiAddonItems.CUSTOM_SPAWN_EGG_TAIJUTSU_SCROLL_VENDOR, "custom_spawn_egg_taijutsu_scroll_vendor");
        registerItemModel(ShinobiAddonItems.CUSTOM_SPAWN_EGG_NINJA_ARMORER_VENDOR, "custom_spawn_egg_ninja_armorer_vendor");
        registerItemModel(ShinobiAddonItems.CUSTOM_SPAWN_EGG_GENIN_NINJA, "custom_spawn_egg_genin_ninja");
        registerItemModel(ShinobiAddonItems.CUSTOM_SPAWN_EGG_CHUNIN, "custom_spawn_egg_chunin");
        registerItemModel(ShinobiAddonItems.CUSTOM_SPAWN_EGG_JONIN, "custom_spawn_egg_jonin");
    }

    /**
     * Binds metadata 0 of the item to the dynamicdojutsu domain with the inventory variant. For
     * example, the name "flute" gives dynamicdojutsu:flute#inventory. A null item is skipped, so
     * ModelLoader is never called with it, and any other metadata values of the item are left
     * untouched.
     */
    private void registerItemModel(Item item, String modelName) {
        if (item != null) {
            ModelLoader.setCustomModelResourceLocation(item, 0, new ModelResourceLocation("dynamicdojutsu:" + modelName, "inventory"));
        }
    }

    /**
     * Receives the event only because preInit put this instance on the bus. The SideOnly marker
     * limits the method to the client, and its one job is to run registerItemModels when models
     * are being registered.
     */
    @SubscribeEvent
    @SideOnly(Side.CLIENT)
    public void onModelRegistry(ModelRegistryEvent event) {
        registerItemModels();
    }

    /**
     * Runs after the shared postInit, when every mod has finished loading, which is what makes the
     * presence check below meaningful.
     */
    @Override
    public void postInit(FMLPostInitializationEvent event) {
        super.postInit(event);

        // Register the CustomNPCs client bridge now that all mods are loaded.
        // Guarded: the class only links when CustomNPCs is present (soft dependency).
        if (Loader.isModLoaded("customnpcs")) {
            // The bridge class is reached only by its name through reflection, so this proxy has
            // no compile-time link to it. The class is not loaded at all when the other mod is
            // absent.
            try {
                Class<?> bridge = Class.forName("com.velralio.shinobiaddon.compat.customnpcs.CustomNPCsClientBridge");
                // getMethod looks up a public method named init with no parameters, and the null
                // receiver works only because that method is static.
                bridge.getMethod("init").invoke(null);
            } catch (Throwable t) {
                // Throwable is caught so that linkage errors, and exceptions thrown inside init
                // and wrapped by invoke, only produce a warning while startup continues without
                // the bridge. Only the throwable's message is logged, not its stack trace.
                ShinobiAddon.logger.warn("[ShinobiAddon] CustomNPCs client bridge failed to load: " + t.getMessage());
            }
        }
    }

    /**
     * Called through the bus subscription made in preInit. The event fires before a texture atlas
     * is stitched, so the particle/black_flame resource under the dynamicdojutsu domain is handed
     * to the atlas map before stitching. The event fires again on each later stitch, so this runs
     * every time.
     */
    @SubscribeEvent
    public void onTextureStitch(net.minecraftforge.client.event.TextureStitchEvent.Pre event) {
        event.getMap().func_174942_a(new net.minecraft.util.ResourceLocation("dynamicdojutsu:particle/black_flame"));
    }

    /**
     * Skips registration when there are no custom spawn eggs, so the handler is never installed
     * for an empty item array. The list is copied into an array at call time, so items added to it
     * later are not colored by this handler.
     */
    @SideOnly(Side.CLIENT)
    private void registerColorHandlers() {
        if (!ShinobiAddonItems.CUSTOM_SPAWN_EGGS.isEmpty()) {
            Minecraft.func_71410_x().getItemColors().func_186730_a(new com.velralio.shinobiaddon.client.render.CustomSpawnEggColorHandler(),
                    ShinobiAddonItems.CUSTOM_SPAWN_EGGS.toArray(new Item[0]));
        }
    }
}
