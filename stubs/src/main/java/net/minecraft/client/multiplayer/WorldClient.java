// Stand-in for Minecraft's WorldClient, written from this project's calls: the client's world (remote), holding
// the client player and the mirrors of the server world's entities, which the host brings up to date each tick as
// the game's packets would.
package net.minecraft.client.multiplayer;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityOtherPlayerMP;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.potion.PotionEffect;
import net.minecraft.world.DimensionType;
import net.minecraft.world.World;
import net.minecraft.world.WorldProvider;
import net.minecraft.world.storage.WorldInfo;
import net.minecraftforge.common.DimensionManager;
import net.minecraftforge.fml.common.registry.IEntityAdditionalSpawnData;

public class WorldClient extends World {
    private final Map<Integer, Entity> mirrors = new HashMap<>();

    public WorldClient(int dimension, long seed) {
        super(new WorldInfo("MpServer", seed), providerFor(dimension), true);
    }

    private static WorldProvider providerFor(int dimension) {
        DimensionType type = dimension == 0 ? DimensionType.OVERWORLD : dimension == -1 ? DimensionType.NETHER
                : dimension == 1 ? DimensionType.THE_END : DimensionManager.getProviderType(dimension);
        WorldProvider provider = type.func_186070_d();
        provider.setDimension(dimension);
        return provider;
    }

    // host: the time of the server's world, as the game's time packet carries it.
    public void copyTime(World server) {
        this.field_72986_A.func_82572_b(server.func_82737_E());
        this.func_72877_b(server.func_72820_D());
    }

    // host: brings the mirrors of the server world's entities (players other than the client's own are not mirrored)
    // up to date: new ones made through their (World) constructor with their spawn data, state copied, gone ones
    // removed.
    public void mirrorEntities(World server) {
        Map<Integer, Entity> live = new HashMap<>();
        for (Entity source : server.field_72996_f) {
            boolean own = Minecraft.func_71410_x().field_71439_g != null
                    && source.func_145782_y() == Minecraft.func_71410_x().field_71439_g.func_145782_y();
            if (!own && !source.field_70128_L) {
                live.put(source.func_145782_y(), source);
            }
        }
        for (Iterator<Map.Entry<Integer, Entity>> it = this.mirrors.entrySet().iterator(); it.hasNext();) {
            Map.Entry<Integer, Entity> mirror = it.next();
            if (!live.containsKey(mirror.getKey()) || mirror.getValue().field_70128_L) {
                mirror.getValue().func_70106_y();
                it.remove();
            }
        }
        for (Entity source : live.values()) {
            Entity mirror = this.mirrors.get(source.func_145782_y());
            if (mirror == null) {
                mirror = this.spawnMirror(source);
            }
            if (mirror != null) {
                copyEntityState(source, mirror);
            }
        }
    }

    private Entity spawnMirror(Entity source) {
        Entity mirror;
        try {
            mirror = source instanceof EntityPlayer ? new EntityOtherPlayerMP(this, ((EntityPlayer) source).func_146103_bH())
                    : source.getClass().getConstructor(World.class).newInstance(this);
        } catch (ReflectiveOperationException e) {
            return null;
        }
        mirror.func_145769_d(source.func_145782_y());
        mirror.func_184221_a(source.func_110124_au());
        copyEntityState(source, mirror);
        if (source instanceof IEntityAdditionalSpawnData) {
            ByteBuf buffer = Unpooled.buffer();
            ((IEntityAdditionalSpawnData) source).writeSpawnData(buffer);
            ((IEntityAdditionalSpawnData) mirror).readSpawnData(buffer);
        }
        this.mirrors.put(source.func_145782_y(), mirror);
        this.func_72838_d(mirror);
        return mirror;
    }

    // host: copies what the game's entity packets carry from a server entity to its client copy: position,
    // rotation, motion, the data manager's values and, for living entities, health, equipment and potion effects.
    public static void copyEntityState(Entity from, Entity to) {
        to.field_70169_q = to.field_70142_S = to.field_70165_t;
        to.field_70167_r = to.field_70137_T = to.field_70163_u;
        to.field_70166_s = to.field_70136_U = to.field_70161_v;
        to.field_70126_B = to.field_70177_z;
        to.field_70127_C = to.field_70125_A;
        to.func_70107_b(from.field_70165_t, from.field_70163_u, from.field_70161_v);
        to.field_70177_z = from.field_70177_z;
        to.field_70125_A = from.field_70125_A;
        to.field_70159_w = from.field_70159_w;
        to.field_70181_x = from.field_70181_x;
        to.field_70179_y = from.field_70179_y;
        to.field_70122_E = from.field_70122_E;
        to.func_184212_Q().copyFrom(from.func_184212_Q());
        if (from instanceof EntityLivingBase && to instanceof EntityLivingBase) {
            EntityLivingBase source = (EntityLivingBase) from;
            EntityLivingBase copy = (EntityLivingBase) to;
            copy.field_70759_as = source.field_70759_as;
            copy.field_70761_aq = source.field_70761_aq;
            copy.func_70606_j(source.func_110143_aJ());
            if (!(to instanceof EntityPlayerSP)) {
                for (EntityEquipmentSlot slot : EntityEquipmentSlot.values()) {
                    copy.func_184201_a(slot, source.func_184582_a(slot).func_77946_l());
                }
            }
            for (PotionEffect effect : new ArrayList<>(copy.func_70651_bq())) {
                if (source.func_70660_b(effect.func_188419_a()) == null) {
                    copy.func_184596_c(effect.func_188419_a());
                }
            }
            for (PotionEffect effect : source.func_70651_bq()) {
                PotionEffect current = copy.func_70660_b(effect.func_188419_a());
                if (current == null || current.func_76459_b() != effect.func_76459_b()
                        || current.func_76458_c() != effect.func_76458_c()) {
                    copy.func_184596_c(effect.func_188419_a());
                    copy.func_70690_d(new PotionEffect(effect));
                }
            }
        }
    }
}
