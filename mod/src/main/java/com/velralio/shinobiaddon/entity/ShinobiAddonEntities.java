/*
 * Registers each entity class with Forge under a fixed name and a numeric id taken from a counter
 * in call order, so clients and the server spawn, track and name the same entities. preInit makes
 * every call, and register builds the name under the mod id and sets how far and how often each
 * entity is tracked. NPCs get an 80-block tracking range and every jutsu entity 64, all updated
 * every 3 ticks with velocity.
 */
package com.velralio.shinobiaddon.entity;

import com.velralio.shinobiaddon.ShinobiAddon;
import com.velralio.shinobiaddon.entity.acid.EntityAcidBall;
import com.velralio.shinobiaddon.entity.acid.EntityAcidClone;
import com.velralio.shinobiaddon.entity.acid.EntityAcidPlatform;
import com.velralio.shinobiaddon.entity.acid.EntityAcidPuddle;
import com.velralio.shinobiaddon.entity.acid.EntityAcidSplatter;
import com.velralio.shinobiaddon.entity.barrier.EntityBarrierPost;
import com.velralio.shinobiaddon.entity.barrier.EntityRedYangPost;
import com.velralio.shinobiaddon.entity.bashosen.EntityBashosenLightningAura;
import com.velralio.shinobiaddon.entity.bashosen.EntityBashosenStream;
import com.velralio.shinobiaddon.entity.bashosen.EntityBashosenWaterWave;
import com.velralio.shinobiaddon.entity.bashosen.EntityEarthPillar;
import com.velralio.shinobiaddon.entity.bashosen.EntityEarthWaveCoordinator;
import com.velralio.shinobiaddon.entity.blacklightning.EntityBLStalkingOrb;
import com.velralio.shinobiaddon.entity.blacklightning.EntityBlackLightningChakraMode;
import com.velralio.shinobiaddon.entity.blacklightning.EntityConductorsGrip;
import com.velralio.shinobiaddon.entity.blacklightning.EntityThousandStrikeDescent;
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
import com.velralio.shinobiaddon.entity.fire.EntityFireChakraMode;
import com.velralio.shinobiaddon.entity.fire.EntityFlameRasengan;
import com.velralio.shinobiaddon.entity.fire.EntityPhoenixFire;
import com.velralio.shinobiaddon.entity.flute.EntityDoki;
import com.velralio.shinobiaddon.entity.flute.EntityFluteNotes;
import com.velralio.shinobiaddon.entity.ink.EntityInkBall;
import com.velralio.shinobiaddon.entity.ink.EntityInkClone;
import com.velralio.shinobiaddon.entity.ink.EntityInkPuddle;
import com.velralio.shinobiaddon.entity.ink.EntityInkSplatter;
import com.velralio.shinobiaddon.entity.ink.EntityInkWave;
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
import com.velralio.shinobiaddon.entity.steel.EntitySteelShieldDome;
import com.velralio.shinobiaddon.entity.steel.EntitySteelSpike;
import com.velralio.shinobiaddon.entity.susanoo.EntityChakraArrow;
import com.velralio.shinobiaddon.entity.susanoo.EntitySusanooChakram;
import com.velralio.shinobiaddon.entity.swift.EntityShadowlessFlight;
import com.velralio.shinobiaddon.entity.taijutsu.EntityChakraLion;
import com.velralio.shinobiaddon.entity.typhoon.EntityTornado;
import com.velralio.shinobiaddon.entity.typhoon.EntityWindColumn;
import com.velralio.shinobiaddon.entity.water.EntityGreatWaterfall;
import com.velralio.shinobiaddon.entity.water.EntityWaterBeast;
import com.velralio.shinobiaddon.entity.water.EntityWaterQuakingPillar;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.VacuumPalmAbility;

import net.minecraft.entity.Entity;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.registry.EntityRegistry;

/**
 * Registers the mod's entities under dynamicdojutsu:&lt;name&gt;, so they can be spawned, tracked
 * to clients and drawn by the renderers ClientProxy binds to their classes. An entity with a spawn
 * egg gets the name the egg looks up (ShinobiAddonItems.registerSpawnEgg); the others get their
 * class name in snake case without the "Entity" prefix (a nested "EC" takes its outer class name).
 * Entities that register themselves as NarutoMod ModElements (the dragons, clones, the mirage
 * crow) are not listed here.
 */
public class ShinobiAddonEntities {

    /**
     * Holds the next numeric id to hand out. It starts at 0 and rises by one with every register
     * call, so after preInit it holds 84, the number of entities registered.
     */
    private static int nextId = 0;

    /**
     * Ids follow call order, so client and server must run this same list. Inserting a call
     * anywhere shifts every later id by one; for example, adding one before acid_ball moves
     * vacuum_palm from 83 to 84.
     */
    public static void preInit(FMLPreInitializationEvent event) {
        // NPCs: bosses, ninjas and village traders
        register(EntityMadaraUchiha.class, "madara_guardian", 80);
        // The first call gives madara_guardian id 0, so izuna_guardian gets 1. The registered name
        // need not match the class name, as these two show.
        register(EntityIzunaUchiha.class, "izuna_guardian", 80);
        register(EntityNanashiUchiha.class, "nanashi_uchiha", 80);
        register(EntityFugakuUchiha.class, "fugaku_uchiha", 80);
        register(EntityIndraUchiha.class, "indra_uchiha", 80);
        register(EntityNaoriUchiha.class, "naori_uchiha", 80);
        register(EntityShisuiUchiha.class, "shisui_uchiha", 80);
        register(EntityDefaultUchiha.class, "default_uchiha", 80);
        register(EntitySasukeUchiha.class, "sasuke_uchiha", 80);
        register(EntityRaiUchiha.class, "rai_uchiha", 80);
        register(EntityNakaUchiha.class, "naka_uchiha", 80);
        register(EntityBaruUchiha.class, "baru_uchiha", 80);
        register(EntityNejiHyuga.class, "neji_hyuga", 80);
        register(EntityChinoChinoike.class, "chino_chinoike", 80);
        register(EntityMedicalNinjaTrader.class, "medical_ninja_trader", 80);
        register(EntityTaijutsuScrollVendor.class, "taijutsu_scroll_vendor", 80);
        register(EntityNinjaArmorerVendor.class, "ninja_armorer_vendor", 80);
        register(EntityGeninNinja.class, "genin_ninja", 80);
        register(EntityChunin.class, "chunin", 80);
        // Jonin closes the twenty NPCs with id 19, and the jutsu group starts at id 20.
        register(EntityJonin.class, "jonin", 80);

        // Jutsu entities, summons and effects
        register(EntityAcidBall.class, "acid_ball", 64);
        // acid_ball took id 20, so acid_clone gets 21. From here on, every entity is tracked
        // within 64 blocks, 16 fewer than the NPCs.
        register(EntityAcidClone.class, "acid_clone", 64);
        register(EntityAcidPlatform.class, "acid_platform", 64);
        register(EntityAcidPuddle.class, "acid_puddle", 64);
        register(EntityAcidSplatter.class, "acid_splatter", 64);
        // The barrier posts take ids 25 and 26. Names must be unique under the mod id, and each
        // name in this list appears once.
        register(EntityBarrierPost.class, "barrier_post", 64);
        register(EntityRedYangPost.class, "red_yang_post", 64);
        register(EntityBashosenLightningAura.class, "bashosen_lightning_aura", 64);
        register(EntityBashosenStream.class, "bashosen_stream", 64);
        // A nested class registers as its own entity with its own id and name: StreamParticle gets
        // stream_particle and id 29.
        register(EntityBashosenStream.StreamParticle.class, "stream_particle", 64);
        register(EntityBashosenWaterWave.class, "bashosen_water_wave", 64);
        register(EntityEarthPillar.class, "earth_pillar", 64);
        register(EntityEarthWaveCoordinator.class, "earth_wave_coordinator", 64);
        register(EntityBLStalkingOrb.class, "bl_stalking_orb", 64);
        register(EntityBlackLightningChakraMode.class, "black_lightning_chakra_mode", 64);
        register(EntityConductorsGrip.class, "conductors_grip", 64);
        register(EntityThousandStrikeDescent.class, "thousand_strike_descent", 64);
        // The nested EC class carries its outer class's name, blaze_flame_slice, while its sibling
        // arc class takes a name of its own.
        register(EntityBlazeFlameSlice.EC.class, "blaze_flame_slice", 64);
        register(EntityBlazeFlameSlice.BlackFlameArc.class, "black_flame_arc", 64);
        // The spike's yaw and pitch, which its renderer blends between ticks, reach clients
        // through the tracking updates set up here.
        register(EntityBlazeSpikeProjectile.class, "blaze_spike_projectile", 64);
        register(EntityBlueFlameFireball.class, "blue_flame_fireball", 64);
        register(EntityBlueFlameFormation.class, "blue_flame_formation", 64);
        // The blue flame pair follows the blaze pair above: EC goes under the outer name at id 42,
        // and its arc takes id 43.
        register(EntityBlueFlameSlice.EC.class, "blue_flame_slice", 64);
        register(EntityBlueFlameSlice.BlueFlameArc.class, "blue_flame_arc", 64);
        register(EntityBlueWaveFlames.class, "blue_wave_flames", 64);
        register(EntityCurseMark.class, "curse_mark", 64);
        register(EntityOnyxChidori.class, "onyx_chidori", 64);
        register(EntityAbyssChains.class, "abyss_chains", 64);
        register(EntityJudgmentBeam.class, "judgment_beam", 64);
        register(EntityCustomEightTrigrams.class, "custom_eight_trigrams", 64);
        register(EntityCustomKaiten.class, "custom_kaiten", 64);
        register(EntityHinoKagutsuchi.class, "hino_kagutsuchi", 64);
        register(EntityRaijinLightning.class, "raijin_lightning", 64);
        register(EntityShinobiBloodDragon.class, "shinobi_blood_dragon", 64);
        register(EntityShinobiBloodExplode.class, "shinobi_blood_explode", 64);
        register(EntityTenseiBakuGoldCustom.class, "tensei_baku_gold_custom", 64);
        register(EntityTenseiBakuSilverCustom.class, "tensei_baku_silver_custom", 64);
        register(EntityTenseiganOrb.class, "tenseigan_orb", 64);
        register(EntityTsukuyomiCross.class, "tsukuyomi_cross", 64);
        register(EntityFireChakraMode.class, "fire_chakra_mode", 64);
        // As with the blaze slice, the rasengan's nested EC class is registered under the outer
        // name, flame_rasengan, and it is the class RenderFlameRasengan draws.
        register(EntityFlameRasengan.EC.class, "flame_rasengan", 64);
        register(EntityPhoenixFire.class, "phoenix_fire", 64);
        register(EntityDoki.class, "doki", 64);
        register(EntityFluteNotes.class, "flute_notes", 64);
        register(EntityInkBall.class, "ink_ball", 64);
        register(EntityInkClone.class, "ink_clone", 64);
        register(EntityInkPuddle.class, "ink_puddle", 64);
        register(EntityInkSplatter.class, "ink_splatter", 64);
        register(EntityInkWave.class, "ink_wave", 64);
        register(EntityNpcChidori.class, "npc_chidori", 64);
        // steel_blades is the class that RenderSteelBlades and RenderEarthPillar are both typed
        // for. earth_pillar above is a separate registration with its own id, 31.
        register(EntitySteelBlades.class, "steel_blades", 64);
        register(EntitySteelImperviousArmor.class, "steel_impervious_armor", 64);
        register(EntitySteelShieldDome.class, "steel_shield_dome", 64);
        register(EntitySteelSpike.class, "steel_spike", 64);
        register(EntityChakraArrow.class, "chakra_arrow", 64);
        register(EntitySusanooChakram.class, "susanoo_chakram", 64);
        register(EntityShadowlessFlight.class, "shadowless_flight", 64);
        register(EntityChakraLion.class, "chakra_lion", 64);
        // tornado and wind_column take ids 78 and 79.
        register(EntityTornado.class, "tornado", 64);
        register(EntityWindColumn.class, "wind_column", 64);
        register(EntityGreatWaterfall.class, "great_waterfall", 64);
        // water_beast is the 82nd call, so its id is 81.
        register(EntityWaterBeast.class, "water_beast", 64);
        register(EntityWaterQuakingPillar.class, "water_quaking_pillar", 64);
        // The last call, id 83, registers a class nested in an ability class; where a class lives
        // does not change its registered name.
        register(VacuumPalmAbility.EntityVacuumPalm.class, "vacuum_palm", 64);
    }

    /**
     * Every registration shares this method, so every entity gets the same update interval and
     * velocity setting, and only the name and range vary per call.
     */
    private static void register(Class<? extends Entity> entityClass, String name, int trackingRange) {
        // The arguments, in order, are the registry name under the mod id, the class, the same
        // name string, the next id, the mod instance, the tracking range in blocks, an update
        // every 3 ticks, and true to send velocity so clients can move the entity between updates.
        EntityRegistry.registerModEntity(new ResourceLocation(ShinobiAddon.MODID, name), entityClass, name,
                nextId++, ShinobiAddon.instance, trackingRange, 3, true);
    }
}
