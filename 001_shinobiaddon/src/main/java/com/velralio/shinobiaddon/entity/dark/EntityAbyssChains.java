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

    private static final DataParameter<Integer> TARGET_ID  = EntityDataManager.createKey(EntityAbyssChains.class, DataSerializers.VARINT);
    /**
     * The age is kept in the data manager so getTicksAlive can be read on the client. It is
     * incremented only on the server.
     */
    private static final DataParameter<Integer> TICKS_ALIVE = EntityDataManager.createKey(EntityAbyssChains.class, DataSerializers.VARINT);
    private static final DataParameter<Integer> CHAIN_INDEX = EntityDataManager.createKey(EntityAbyssChains.class, DataSerializers.VARINT);

    public static final int LIFESPAN = 200;
    /** How many ticks after spawning before the chains actually bind their target. */
    public static final int CAPTURE_DELAY = 20;

    private EntityLivingBase targetCache;
    /** Position locked once the target is captured, re-applied each tick to prevent movement. */
    private Vec3d lockedPos;

    public EntityAbyssChains(World world) {
        super(world);
        this.isImmuneToFire = true;
        this.setSize(0.5f, 0.5f);
        this.noClip = true;
        this.setNoGravity(true);
    }

    /**
     * Spawn a chain at the target's top-solid block.
     * @param chainIndex only index 0 pins the target.
     */
    public EntityAbyssChains(World world, EntityLivingBase target, int chainIndex) {
        this(world);
        int groundY = ProcedureUtils.getTopSolidBlockY(world, new BlockPos(target));
        // The chain sits half a block below the top solid block under the target.
        this.setPosition(target.posX, groundY - 0.5, target.posZ);
        this.targetCache = target;
        this.dataManager.set(TARGET_ID, target.getEntityId());
        this.dataManager.set(CHAIN_INDEX, chainIndex);
    }

    @Override
    protected void entityInit() {
        this.dataManager.register(TARGET_ID,   -1);
        this.dataManager.register(TICKS_ALIVE,  0);
        this.dataManager.register(CHAIN_INDEX,  0);
    }

    @Override
    public void onUpdate() {
        super.onUpdate();
        if (this.world.isRemote) return;

        int ticks = ((Integer) this.dataManager.get(TICKS_ALIVE)) + 1;
        this.dataManager.set(TICKS_ALIVE, ticks);

        // The target is re-resolved from TARGET_ID whenever the cache is empty or dead. This
        // covers instances built through the world-only constructor.
        if (this.targetCache == null || !this.targetCache.isEntityAlive()) {
            int id = ((Integer) this.dataManager.get(TARGET_ID)).intValue();
            Entity e = this.world.getEntityByID(id);
            this.targetCache = (e instanceof EntityLivingBase) ? (EntityLivingBase) e : null;
        }
        // The chain dies on the first update where the counted age exceeds LIFESPAN, that is, at
        // tick 201.
        if (this.targetCache == null || !this.targetCache.isEntityAlive() || ticks > LIFESPAN) {
            this.setDead();
            return;
        }

        // Only chain 0 binds the target.
        if (((Integer) this.dataManager.get(CHAIN_INDEX)).intValue() == 0 && ticks >= CAPTURE_DELAY) {
            // The lock position is taken once, at the first pinning tick, and reused for every
            // tick after that.
            if (this.lockedPos == null) this.lockedPos = this.targetCache.getPositionVector();
            // Prevent the target from moving during capture.
            this.targetCache.addPotionEffect(new PotionEffect(MobEffects.SLOWNESS, 5, 127, false, false));
            // setPositionAndUpdate also pushes the position to a player's client. Zeroing motion
            // keeps the target from drifting before the next reset.
            this.targetCache.setPositionAndUpdate(lockedPos.x, lockedPos.y, lockedPos.z);
            this.targetCache.motionX = 0;
            this.targetCache.motionY = 0;
            this.targetCache.motionZ = 0;
        }
    }

    public EntityLivingBase getChainTarget() {
        int id = ((Integer) this.dataManager.get(TARGET_ID)).intValue();
        if (id < 0) return null;
        Entity e = this.world.getEntityByID(id);
        return (e instanceof EntityLivingBase) ? (EntityLivingBase) e : null;
    }

    public int  getTicksAlive()  { return ((Integer) this.dataManager.get(TICKS_ALIVE)).intValue(); }
    public int  getChainIndex()  { return ((Integer) this.dataManager.get(CHAIN_INDEX)).intValue(); }

    /**
     * Nothing is saved. After a reload TARGET_ID is -1, so the chain removes itself on its first
     * update.
     */
    @Override protected void readEntityFromNBT(NBTTagCompound compound) {}
    @Override protected void writeEntityToNBT(NBTTagCompound compound) {}

}
