/*
 * Drives the mod's shared setup through the loader phases. preInit and init walk the same five
 * dimension classes in the same order, so each dimension's pre-init work is done before its init
 * step. init then subscribes the gameplay handlers to the Forge event bus, starts the integration
 * and adds the ore generator. The proxy registers itself last so that its own login listener is
 * live, and that listener sends the lineage settings to each player who joins on the server.
 */
package com.velralio.shinobiaddon.proxy;

import com.velralio.shinobiaddon.compat.customnpcs.CustomNPCsIntegration;
import com.velralio.shinobiaddon.handler.GenjutsuImmunityHandler;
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
import com.velralio.shinobiaddon.handler.dojutsuabilites.KotoamatsukamiHandler;
import com.velralio.shinobiaddon.handler.dojutsuabilites.RaijinParalysisHandler;
import com.velralio.shinobiaddon.handler.dojutsuabilites.Sixty4PalmsEventHandler;
import com.velralio.shinobiaddon.handler.sagemode.SlugSageEventHandler;
import com.velralio.shinobiaddon.handler.steel.PlayerSteelArmorHandler;
import com.velralio.shinobiaddon.handler.susanoo.FlameWrappingFireHandler;
import com.velralio.shinobiaddon.handler.susanoo.SusanooHandler;
import com.velralio.shinobiaddon.handler.susanoo.SusanooLifecycleHandler;
import com.velralio.shinobiaddon.handler.typhoon.PressureTickHandler;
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

public class CommonProxy {

    /**
     * Called once in the pre-initialization phase, before init; only the dimensions are touched
     * here.
     */
    public void preInit(FMLPreInitializationEvent event) {
        WorldLavaDimension.preInit(event);
        WorldIceDimension.preInit(event);
        WorldDesertDimension.preInit(event);
        WorldCoreDimension.preInit(event);
        WorldAcidDimension.preInit(event);
    }

    /**
     * A handler registered here only receives events raised after its register call, so events
     * fired during earlier loading phases are not seen by these handlers.
     */
    public void init(FMLInitializationEvent event) {
        WorldLavaDimension.init(event);
        WorldIceDimension.init(event);
        WorldDesertDimension.init(event);
        WorldCoreDimension.init(event);
        WorldAcidDimension.init(event);
        MinecraftForge.EVENT_BUS.register(new PlayerSteelArmorHandler());
        // Passes the class rather than an instance, so the Forge bus subscribes its static
        // @SubscribeEvent methods; every other EVENT_BUS.register call here passes an instance,
        // whose non-static methods are subscribed.
        MinecraftForge.EVENT_BUS.register(FlameWrappingFireHandler.class);;
        MinecraftForge.EVENT_BUS.register(new BishamontenHandler());
        MinecraftForge.EVENT_BUS.register(new RaijinParalysisHandler());
        MinecraftForge.EVENT_BUS.register(new BloodExplodeJutsuHandler());
        MinecraftForge.EVENT_BUS.register(new BloodDragonJutsuHandler());
        MinecraftForge.EVENT_BUS.register(new BloodDragonChargeHandler());
        MinecraftForge.EVENT_BUS.register(new EyeStrainHandler());
        MinecraftForge.EVENT_BUS.register(new ShinobiTickHandler());
        // Tick handler for the Banshō Ten'in ability
        TenseiganBanshoTeninAbility.registerTickHandler();
        MinecraftForge.EVENT_BUS.register(new GenjutsuImmunityHandler());
        MinecraftForge.EVENT_BUS.register(new SusanooHandler());
        MinecraftForge.EVENT_BUS.register(new SusanooLifecycleHandler());
        MinecraftForge.EVENT_BUS.register(new IzanamiGenjutsuHandler());
        MinecraftForge.EVENT_BUS.register(new KotoamatsukamiHandler());
        MinecraftForge.EVENT_BUS.register(new Sixty4PalmsEventHandler());
        MinecraftForge.EVENT_BUS.register(new GedoStatueRideHandler());
        MinecraftForge.EVENT_BUS.register(new JutsuPrerequisiteHandler());
        MinecraftForge.EVENT_BUS.register(new SteelImmunityUtil());
        MinecraftForge.EVENT_BUS.register(new CurseMarkHandler());
        MinecraftForge.EVENT_BUS.register(new NinjaStatHandler());
        MinecraftForge.EVENT_BUS.register(new SlugSageEventHandler());
        MinecraftForge.EVENT_BUS.register(new TrainingBoostUtils());
        MinecraftForge.EVENT_BUS.register(new PressureTickHandler());
        MinecraftForge.EVENT_BUS.register(new ScrollLootHandler());
        // Subscribes onPlayerLogin below; without this line no lineage data would be sent at
        // login.
        MinecraftForge.EVENT_BUS.register(this);
        CustomNPCsIntegration.tryInit();
        // Forge runs generators with a lower weight earlier, so weight 0 puts the steel ore
        // generator early among mod generators.
        GameRegistry.registerWorldGenerator(new SteelOreWorldGen(), 0);
    }

    public void postInit(FMLPostInitializationEvent event) {
    }

    /**
     * Fires for each player login and builds a new packet via fromConfig every time rather than
     * reusing one.
     */
    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // sendTo takes an EntityPlayerMP, so only server-side player objects are targeted; any
        // other player instance gets no packet.
        if (event.player instanceof EntityPlayerMP) {
            // Goes out on the JutsuPacketHandler channel, so this packet type must be registered
            // on that channel for the client to decode it.
            JutsuPacketHandler.INSTANCE.sendTo(
                    SyncLineageDataPacket.fromConfig(),
                    (EntityPlayerMP) event.player
            );
        }
    }
}
