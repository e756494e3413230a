package com.velralio.shinobiaddon.entity.dark;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.init.MobEffects;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.narutomod.procedure.ProcedureUtils;

/**
 * A chain that binds a living target.
 *
 * Chain index 0 pins the target in place once the capture delay has passed;
 * other indices do not affect the target. The chain disappears when its target
 * dies or its lifespan runs out.
 */
public class EntityAbyssChains extends Entity {

    private static final DataParameter<Integer> TARGET_ID  = EntityDataManager.func_187226_a(EntityAbyssChains.class, DataSerializers.field_187192_b);
    /**
     * The age is kept in the data manager so getTicksAlive can be read on the client. It is
     * incremented only on the server.
     */
    private static final DataParameter<Integer> TICKS_ALIVE = EntityDataManager.func_187226_a(EntityAbyssChains.class, DataSerializers.field_187192_b);
    private static final DataParameter<Integer> CHAIN_INDEX = EntityDataManager.func_187226_a(EntityAbyssChains.class, DataSerializers.field_187192_b);

    public static final int LIFESPAN = 200;
    /** How many ticks after spawning before the chains actually bind their target. */
    public static final int CAPTURE_DELAY = 20;

    private EntityLivingBase targetCache;
    /** Position locked once the target is captured, re-applied each tick to prevent movement. */
    private Vec3d lockedPos;

    public EntityAbyssChains(World world) {
        super(world);
        this.field_70178_ae = true;
        this.func_70105_a(0.5f, 0.5f);
        this.field_70145_X = true;
        this.func_189654_d(true);
    }

    /**
     * Spawn a chain at the target's top-solid block.
     * @param chainIndex only index 0 pins the target.
     */
    public EntityAbyssChains(World world, EntityLivingBase target, int chainIndex) {
        this(world);
        int groundY = ProcedureUtils.getTopSolidBlockY(world, new BlockPos(target));
        // The chain sits half a block below the top solid block under the target.
        this.func_70107_b(target.field_70165_t, groundY - 0.5, target.field_70161_v);
        this.targetCache = target;
        this.field_70180_af.func_187227_b(TARGET_ID, target.func_145782_y());
        this.field_70180_af.func_187227_b(CHAIN_INDEX, chainIndex);
    }

    @Override
    protected void func_70088_a() {
        this.field_70180_af.func_187214_a(TARGET_ID,   -1);
        this.field_70180_af.func_187214_a(TICKS_ALIVE,  0);
        this.field_70180_af.func_187214_a(CHAIN_INDEX,  0);
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        if (this.field_70170_p.field_72995_K) return;

        int ticks = this.field_70180_af.func_187225_a(TICKS_ALIVE) + 1;
        this.field_70180_af.func_187227_b(TICKS_ALIVE, ticks);

        // The target is re-resolved from TARGET_ID whenever the cache is empty or dead. This
        // covers instances built through the world-only constructor.
        if (this.targetCache == null || !this.targetCache.func_70089_S()) {
            int id = this.field_70180_af.func_187225_a(TARGET_ID).intValue();
            Entity e = this.field_70170_p.func_73045_a(id);
            this.targetCache = (e instanceof EntityLivingBase) ? (EntityLivingBase) e : null;
        }
        // The chain dies on the first update where the counted age exceeds LIFESPAN, that is, at
        // tick 201.
        if (this.targetCache == null || !this.targetCache.func_70089_S() || ticks > LIFESPAN) {
            this.func_70106_y();
            return;
        }

        // Only chain 0 binds the target.
        if (this.field_70180_af.func_187225_a(CHAIN_INDEX).intValue() == 0 && ticks >= CAPTURE_DELAY) {
            // The lock position is taken once, at the first pinning tick, and reused for every
            // tick after that.
            if (this.lockedPos == null) this.lockedPos = this.targetCache.func_174791_d();
            // Prevent the target from moving during capture.
            this.targetCache.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 5, 127, false, false));
            // setPositionAndUpdate also pushes the position to a player's client. Zeroing motion
            // keeps the target from drifting before the next reset.
            this.targetCache.func_70634_a(lockedPos.field_72450_a, lockedPos.field_72448_b, lockedPos.field_72449_c);
            this.targetCache.field_70159_w = 0;
            this.targetCache.field_70181_x = 0;
            this.targetCache.field_70179_y = 0;
        }
    }

    public EntityLivingBase getChainTarget() {
        int id = this.field_70180_af.func_187225_a(TARGET_ID).intValue();
        if (id < 0) return null;
        Entity e = this.field_70170_p.func_73045_a(id);
        return (e instanceof EntityLivingBase) ? (EntityLivingBase) e : null;
    }

    public int  getTicksAlive()  { return this.field_70180_af.func_187225_a(TICKS_ALIVE).intValue(); }
    public int  getChainIndex()  { return this.field_70180_af.func_187225_a(CHAIN_INDEX).intValue(); }

    /**
     * Nothing is saved. After a reload TARGET_ID is -1, so the chain removes itself on its first
     * update.
     */
    @Override protected void func_70037_a(NBTTagCompound compound) {}
    @Override protected void func_70014_b(NBTTagCompound compound) {}

}
