// Stand-in for Minecraft's WorldServer, written from this project's calls: a server world of one
// dimension (its provider from the dimension's type, its game rules the overworld's: one set per
// save), its server, entity tracker, scheduled tasks (the server's), and the host's tick.
package net.minecraft.world;

import com.google.common.util.concurrent.ListenableFuture;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.advancements.AdvancementManager;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityTracker;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.world.gen.structure.template.TemplateManager;
import net.minecraft.world.storage.MapStorage;
import net.minecraft.world.storage.WorldInfo;
import net.minecraftforge.common.DimensionManager;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.relauncher.Side;

public class WorldServer extends World {
    private final MinecraftServer server;
    private final EntityTracker entityTracker;
    private TemplateManager templateManager;

    // host: vanilla takes a save handler and a profiler; the stand-in shares the server's saved
    // data and scoreboard across dimensions
    public WorldServer(MinecraftServer server, WorldInfo info, int dimensionId, MapStorage storage) {
        super(info, providerFor(dimensionId), false, dimensionId == 0 ? new GameRules() : server.func_71218_a(0).func_82736_K());
        this.server = server;
        this.field_72988_C = storage;
        this.field_96442_D = server.scoreboard();
        this.entityTracker = new EntityTracker(this);
    }

    private static WorldProvider providerFor(int dimensionId) {
        DimensionType type = dimensionId == 0 ? DimensionType.OVERWORLD : dimensionId == -1 ? DimensionType.NETHER
                : dimensionId == 1 ? DimensionType.THE_END : DimensionManager.getProviderType(dimensionId);
        WorldProvider provider = type.func_186070_d();
        provider.setDimension(dimensionId);
        return provider;
    }

    @Override
    public MinecraftServer func_73046_m() {
        return this.server;
    }

    public EntityTracker func_73039_n() {
        return this.entityTracker;
    }

    public ListenableFuture<Object> func_152344_a(Runnable runnableToSchedule) {
        return this.server.func_152344_a(runnableToSchedule);
    }

    @Nullable
    public Entity func_175733_a(UUID uuid) {
        for (Entity e : this.field_72996_f) {
            if (uuid.equals(e.func_110124_au())) {
                return e;
            }
        }
        return null;
    }

    public TemplateManager func_184163_y() {
        if (this.templateManager == null) {
            this.templateManager = new TemplateManager("structures", null);
        }
        return this.templateManager;
    }

    public AdvancementManager func_191952_z() {
        return this.server.func_191949_aK();
    }

    // The client mirror of the entity (the host's sync made it) handles the status byte, as a
    // status packet would.
    @Override
    public void func_72960_a(Entity entity, byte state) {
        Minecraft mc = Minecraft.func_71410_x();
        World clientWorld = mc.field_71441_e;
        if (clientWorld == null || clientWorld.field_73011_w.getDimension() != this.field_73011_w.getDimension()) {
            return;
        }
        Entity mirror = clientWorld.func_73045_a(entity.func_145782_y());
        if (mirror != null) {
            Side previous = FMLCommonHandler.instance().setEffectiveSide(Side.CLIENT);
            try {
                mirror.func_70103_a(state);
            } finally {
                FMLCommonHandler.instance().setEffectiveSide(previous);
            }
        }
    }

    public void func_175739_a(EnumParticleTypes particleType, double xCoord, double yCoord, double zCoord, int numberOfParticles, double xOffset,
            double yOffset, double zOffset, double particleSpeed, int... particleArguments) {
    }

    public void func_184161_a(EntityPlayerMP player, EnumParticleTypes particle, boolean longDistance, double x, double y, double z, int count,
            double xOffset, double yOffset, double zOffset, double speed, int... arguments) {
    }

    // host: one game tick of this world: time, then every entity
    public void tick() {
        this.field_72986_A.func_82572_b(this.field_72986_A.func_82573_f() + 1L);
        if (this.func_82736_K().func_82766_b("doDaylightCycle")) {
            this.field_72986_A.func_76068_b(this.field_72986_A.func_76073_f() + 1L);
        }
        this.tickEntities();
    }
}
