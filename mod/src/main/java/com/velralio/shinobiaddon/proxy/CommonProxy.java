/*
 * Runs the mod's shared setup across Forge's loading phases: preInit and init forward to the five
 * dimension classes in the same fixed order, and init then puts the gameplay handlers on the Forge
 * event bus, starts the CustomNPCs integration and adds steel ore generation. The proxy also
 * registers itself on the bus, so its onPlayerLogin method sends lineage settings to each player
 * as they log in. postInit does no work.
 */
package com.velralio.shinobiaddon.proxy;

import com.velralio.shinobiaddon.compat.customnpcs.CustomNPCsIntegration;
import com.velralio.shinobiaddon.handler.JutsuPrerequisiteHandler;
import com.velralio.shinobiaddon.handler.ScrollLootHandler;
import com.velralio.shinobiaddon.handler.ShinobiTickHandler;
import com.velralio.shinobiaddon.handler.cursemark.CurseMarkHandler;
import com.velralio.shinobiaddon.handler.dojutsuabilites.BishamontenHandler;
import com.velralio.shinobiaddon.handler.dojutsuabilites.BloodDragonChargeHandler;
import com.velralio.shinobiaddon.handler.dojutsuabilites.BloodDragonJutsuHandler;
import com.velralio.shinobiaddon.handler.dojutsuabilites.BloodExplodeJutsuHandler;
import com.velralio.shinobiaddon.handler.dojutsuabilites.EyeStrainHandler;
import com.velralio.shinobiaddon.handler.dojutsuabilites.GedoStatueRideHandler;
import com.velralio.shinobiaddon.handler.dojutsuabilites.IzanamiGenjutsuHandler;
import com.velralio.shinobiaddon.handler.dojutsuabilites.KaitenBarrierHandler;
import com.velralio.shinobiaddon.handler.dojutsuabilites.KotoamatsukamiHandler;
import com.velralio.shinobiaddon.handler.dojutsuabilites.RaijinParalysisHandler;
import com.velralio.shinobiaddon.handler.dojutsuabilites.Sixty4PalmsEventHandler;
import com.velralio.shinobiaddon.handler.sagemode.SageModeEventHandler;
import com.velralio.shinobiaddon.handler.steel.PlayerSteelArmorHandler;
import com.velralio.shinobiaddon.handler.susanoo.FlameWrappingFireHandler;
import com.velralio.shinobiaddon.handler.susanoo.SusanooHandler;
import com.velralio.shinobiaddon.handler.susanoo.SusanooLifecycleHandler;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.TenseiganBanshoTeninAbility;
import com.velralio.shinobiaddon.network.JutsuPacketHandler;
import com.velralio.shinobiaddon.network.packets.SyncLineageDataPacket;
import com.velralio.shinobiaddon.stats.NinjaStatHandler;
import com.velralio.shinobiaddon.util.SteelImmunityUtil;
import com.velralio.shinobiaddon.util.TrainingBoostUtils;
import com.velralio.shinobiaddon.world.SteelOreWorldGen;
import com.velralio.shinobiaddon.world.WorldAcidDimension;
import com.velralio.shinobiaddon.world.WorldCoreDimension;
import com.velralio.shinobiaddon.world.WorldDesertDimension;
import com.velralio.shinobiaddon.world.WorldIceDimension;
import com.velralio.shinobiaddon.world.WorldLavaDimension;

import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPostInitializationEvent;
import net.minecraftforge.fml.common.event.FMLPreInitializationEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.PlayerEvent;
import net.minecraftforge.fml.common.registry.GameRegistry;

/**
 * The class is not final and its phase methods are instance methods, so a subclass can override
 * any phase and add to it.
 */
public class CommonProxy {

    /**
     * All five dimensions finish preInit before any init call below, so anything a dimension
     * prepares in this phase is in place by the time its init runs.
     */
    public void preInit(FMLPreInitializationEvent event) {
        WorldLavaDimension.preInit(event);
        WorldIceDimension.preInit(event);
        WorldDesertDimension.preInit(event);
        WorldCoreDimension.preInit(event);
        WorldAcidDimension.preInit(event);
    }

    public void init(FMLInitializationEvent event) {
        WorldLavaDimension.init(event);
        WorldIceDimension.init(event);
        WorldDesertDimension.init(event);
        WorldCoreDimension.init(event);
        WorldAcidDimension.init(event);
        MinecraftForge.EVENT_BUS.register(new PlayerSteelArmorHandler());
        // Passing the Class object rather than an instance means the Forge bus subscribes only the
        // static @SubscribeEvent methods of FlameWrappingFireHandler.
        MinecraftForge.EVENT_BUS.register(FlameWrappingFireHandler.class);
        // Each new object is a separate listener, so registering another instance of the same
        // handler type would deliver every event to it twice.
        MinecraftForge.EVENT_BUS.register(new com.velralio.shinobiaddon.handler.dojutsuabilites.BishamontenHandler());
        MinecraftForge.EVENT_BUS.register(new com.velralio.shinobiaddon.handler.dojutsuabilites.RaijinParalysisHandler());
        // Blood jutsu handlers
        MinecraftForge.EVENT_BUS.register(new com.velralio.shinobiaddon.handler.dojutsuabilites.BloodExplodeJutsuHandler());
        MinecraftForge.EVENT_BUS.register(new com.velralio.shinobiaddon.handler.dojutsuabilites.BloodDragonJutsuHandler());
        MinecraftForge.EVENT_BUS.register(new com.velralio.shinobiaddon.handler.dojutsuabilites.BloodDragonChargeHandler());
        // Eye strain handler
        MinecraftForge.EVENT_BUS.register(new com.velralio.shinobiaddon.handler.dojutsuabilites.EyeStrainHandler());
        // Main tick handler
        MinecraftForge.EVENT_BUS.register(new ShinobiTickHandler());
        // Banshō Ten'in tick handler
        com.velralio.shinobiaddon.jutsu.dojutsuabilities.TenseiganBanshoTeninAbility.registerTickHandler();
        // Susanoo handlers
        MinecraftForge.EVENT_BUS.register(new com.velralio.shinobiaddon.handler.susanoo.SusanooHandler());
        MinecraftForge.EVENT_BUS.register(new com.velralio.shinobiaddon.handler.susanoo.SusanooLifecycleHandler());
        // Izanami handler
        MinecraftForge.EVENT_BUS.register(new com.velralio.shinobiaddon.handler.dojutsuabilites.IzanamiGenjutsuHandler());
        // Kotoamatsukami handler
        MinecraftForge.EVENT_BUS.register(new com.velralio.shinobiaddon.handler.dojutsuabilites.KotoamatsukamiHandler());
        // 64 Palms handler
        MinecraftForge.EVENT_BUS.register(new com.velralio.shinobiaddon.handler.dojutsuabilites.Sixty4PalmsEventHandler());
        // Kaiten barrier handler
        MinecraftForge.EVENT_BUS.register(new com.velralio.shinobiaddon.handler.dojutsuabilites.KaitenBarrierHandler());
        // Gedo Statue handler
        MinecraftForge.EVENT_BUS.register(new com.velralio.shinobiaddon.handler.dojutsuabilites.GedoStatueRideHandler());
        // Jutsu prerequisite handler
        MinecraftForge.EVENT_BUS.register(new com.velralio.shinobiaddon.handler.JutsuPrerequisiteHandler());
        // Steel immunity handler
        MinecraftForge.EVENT_BUS.register(new com.velralio.shinobiaddon.util.SteelImmunityUtil());
        // Curse Mark system
        MinecraftForge.EVENT_BUS.register(new com.velralio.shinobiaddon.handler.cursemark.CurseMarkHandler());
        // Ninja Stat system
        MinecraftForge.EVENT_BUS.register(new com.velralio.shinobiaddon.stats.NinjaStatHandler());
        // Sage Mode
        MinecraftForge.EVENT_BUS.register(new com.velralio.shinobiaddon.handler.sagemode.SageModeEventHandler());
        // Training boost
        MinecraftForge.EVENT_BUS.register(new com.velralio.shinobiaddon.util.TrainingBoostUtils());
        // Scroll loot handler
        MinecraftForge.EVENT_BUS.register(new com.velralio.shinobiaddon.handler.ScrollLootHandler());
        // Sync lineage config to each player on login
        MinecraftForge.EVENT_BUS.register(this);

        // CustomNPCs integration
        com.velralio.shinobiaddon.compat.customnpcs.CustomNPCsIntegration.tryInit();
        // The weight sets the order in which mod generators run for each chunk, lower first, so 0
        // places steel ore ahead of any generator registered with a higher weight.
        GameRegistry.registerWorldGenerator(new SteelOreWorldGen(), 0);
    }

    /**
     * Empty, so the post-initialization phase has no shared setup here; a subclass may still
     * override it.
     */
    public void postInit(FMLPostInitializationEvent event) {
    }

    /**
     * Sends lineage config to the connecting player.
     */
    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // sendTo needs an EntityPlayerMP, so the check guards the cast; a new packet is built by
        // SyncLineageDataPacket.fromConfig on every login, so each joining player gets its own
        // copy of the values current at that moment.
        if (event.player instanceof EntityPlayerMP) {
            // Send lineage config to client
            JutsuPacketHandler.INSTANCE.sendTo(
                    SyncLineageDataPacket.fromConfig(), (EntityPlayerMP) event.player);
        }
    }
}
