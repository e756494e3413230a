/*
 * A summoned fighter tied to one player by entity id. The owner id and a variant sit in synced
 * entity data, and getOwner resolves the owner through a cached player reference, falling back to
 * a world lookup. On the server, each tick counts down a 1200-tick life and drains chakra from the
 * owner every 20 ticks. The Doki is removed when the owner, the time, the chakra or the range runs
 * out; otherwise the tick steers it toward the owner's attacker or back beside the owner. The AI
 * lists and attributes set how it fights, its sounds return null, its drop hooks are empty and its
 * save methods write nothing.
 */
package com.velralio.shinobiaddon.entity.flute;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityCreature;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.EntityAIAttackMelee;
import net.minecraft.entity.ai.EntityAIHurtByTarget;
import net.minecraft.entity.ai.EntityAILookIdle;
import net.minecraft.entity.ai.EntityAINearestAttackableTarget;
import net.minecraft.entity.ai.EntityAISwimming;
import net.minecraft.entity.ai.EntityAIWander;
import net.minecraft.entity.ai.EntityAIWatchClosest;
import net.minecraft.entity.monster.EntityMob;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.util.DamageSource;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.narutomod.Chakra;

/**
 * EntityDoki — a summoned fighter bound to its owner.
 *
 * Drains the owner's chakra while active, goes after the owner's attackers and
 * hostile mobs, and vanishes when its time, the owner's chakra or the range runs out.
 */
public class EntityDoki extends EntityCreature
{
    /**
     * Both keys get defaults in the data-setup override; OWNER_ID stays -1 until an owner
     * constructor sets it, and getOwner treats -1 as having no owner.
     */
    private static final DataParameter<Integer> OWNER_ID =
            EntityDataManager.func_187226_a(EntityDoki.class, DataSerializers.field_187192_b);
    private static final DataParameter<Integer> VARIANT =
            EntityDataManager.func_187226_a(EntityDoki.class, DataSerializers.field_187192_b);

    /**
     * lifeTicks starts here and drops by one per server tick, so the count is in ticks rather than
     * seconds.
     */
    private static final int MAX_LIFESPAN = 1200; // 60 seconds
    /**
     * Charged once every 20 ticks, so a full 1200-tick life costs about 60 × 1.5 = 90 chakra. If
     * the owner holds less than this when a charge is due, the Doki is removed instead.
     */
    private static final double CHAKRA_UPKEEP = 1.5; // chakra units/sec drained from owner

    /**
     * Kept squared so it compares directly with squared distance: 48 × 48 = 2304, so the Doki is
     * removed once it is more than 48 blocks from its owner.
     */
    private static final double MAX_FOLLOW_SQ = 48.0 * 48.0;

    private int lifeTicks = MAX_LIFESPAN;
    /**
     * Neither saved nor synced; getOwner rebuilds it from OWNER_ID whenever it is null or no
     * longer alive.
     */
    private EntityPlayer ownerCache;

    /**
     * Used alone, this leaves OWNER_ID at -1, so the first server tick finds no owner and removes
     * the Doki.
     */
    public EntityDoki(World world)
    {
        super(world);
        this.func_70105_a(0.6f, 1.8f);
        this.field_70138_W = 1.0f;
        this.field_70178_ae = true;
    }

    /**
     * Stores the owner's entity id in synced data and caches the player, so getOwner skips the
     * world lookup while that player stays alive.
     */
    public EntityDoki(World world, EntityPlayer owner)
    {
        this(world);
        this.field_70180_af.func_187227_b(OWNER_ID, owner.func_145782_y());
        this.ownerCache = owner;
    }

    /**
     * Chains through the owner constructor, then overwrites the default variant of 0.
     */
    public EntityDoki(World world, EntityPlayer owner, int variant)
    {
        this(world, owner);
        this.field_70180_af.func_187227_b(VARIANT, variant);
    }

    // -------------------------------------------------------------------------
    // Data

    @Override
    protected void func_70088_a()
    {
        super.func_70088_a();
        this.field_70180_af.func_187214_a(OWNER_ID, -1);
        this.field_70180_af.func_187214_a(VARIANT, 0);
    }

    public int getOwnerId()  { return this.field_70180_af.func_187225_a(OWNER_ID); }
    public int getVariant()  { return this.field_70180_af.func_187225_a(VARIANT); }

    /**
     * Returns the cached owner while it is alive. Otherwise it looks the id up in the world and
     * re-caches a player result, returning null when the id is -1, the entity is missing or it is
     * not a player.
     */
    private EntityPlayer getOwner()
    {
        if (this.ownerCache != null && this.ownerCache.func_70089_S())
            return this.ownerCache;
        int id = this.getOwnerId();
        if (id == -1) return null;
        Entity e = this.field_70170_p.func_73045_a(id);
        if (e instanceof EntityPlayer) {
            this.ownerCache = (EntityPlayer)e;
            return this.ownerCache;
        }
        return null;
    }

    // -------------------------------------------------------------------------
    // AI

    protected void func_184651_r()
    {
        this.field_70714_bg.func_75776_a(0, new EntityAISwimming(this));
        this.field_70714_bg.func_75776_a(1, new EntityAIAttackMelee(this, 1.2, false));
        this.field_70714_bg.func_75776_a(3, new EntityAIWander(this, 0.8));
        this.field_70714_bg.func_75776_a(4, new EntityAIWatchClosest(this, EntityPlayer.class, 8.0f));
        this.field_70714_bg.func_75776_a(5, new EntityAILookIdle(this));
        // Target: own attackers + hostile mobs
        this.field_70715_bh.func_75776_a(1, new EntityAIHurtByTarget(this, false));
        this.field_70715_bh.func_75776_a(2, new EntityAINearestAttackableTarget(this, EntityMob.class, true));
    }

    @Override
    protected void func_110147_ax()
    {
        super.func_110147_ax();
        // Registers the attribute that is set two lines below, so the set has something to act on.
        this.func_110140_aT().func_111150_b(SharedMonsterAttributes.field_111264_e);
        // The attribute set to 10 on the next line is the one the attack method reads back as its
        // damage.
        this.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(600.0);
        this.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111128_a(10.0);
        this.func_110148_a(SharedMonsterAttributes.field_111263_d).func_111128_a(0.3);
        this.func_110148_a(SharedMonsterAttributes.field_111265_b).func_111128_a(32.0);
        this.func_110148_a(SharedMonsterAttributes.field_188791_g).func_111128_a(4.0);
        this.func_110148_a(SharedMonsterAttributes.field_111266_c).func_111128_a(0.4);
    }

    @Override
    public boolean func_70652_k(Entity target)
    {
        // Runs the base attack, then deals mob damage from this Doki equal to the value of the
        // attribute set to 10, and returns whether that call landed.
        super.func_70652_k(target);
        float damage = (float)this.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111126_e();
        return target.func_70097_a(DamageSource.func_76358_a(this), damage);
    }

    // -------------------------------------------------------------------------
    // Tick

    @Override
    public void func_70071_h_()
    {
        super.func_70071_h_();
        // Only the server copy goes past this point, so owner checks, the timer, chakra and
        // targeting never run on the client.
        if (this.field_70170_p.field_72995_K) return;

        // A missing or dead owner removes the Doki before the timer moves.
        EntityPlayer owner = this.getOwner();
        if (owner == null || !owner.func_70089_S()) {
            this.func_70106_y();
            return;
        }

        // Timer
        this.lifeTicks--;
        // Reaches zero on the 1200th server tick; the owner gets a status message before the
        // removal.
        if (this.lifeTicks <= 0) {
            owner.func_146105_b(new TextComponentString(TextFormatting.DARK_GRAY + "The Doki fades back into the shadows..."), true);
            this.func_70106_y();
            return;
        }

        // Chakra upkeep
        if (this.field_70173_aa % 20 == 0) {
            Chakra.Pathway cp = Chakra.pathway(owner);
            // Checked before consuming, so a shortfall ends the summon rather than taking more
            // than the owner has.
            if (cp.getAmount() < CHAKRA_UPKEEP) {
                owner.func_146105_b(new TextComponentString(TextFormatting.RED + "The Doki vanishes — chakra exhausted."), true);
                this.func_70106_y();
                return;
            }
            cp.consume(CHAKRA_UPKEEP);
        }

        // Vanish if too far from the owner
        if (this.func_70068_e(owner) > MAX_FOLLOW_SQ) {
            this.func_70106_y();
            return;
        }

        // Respond to owner being attacked — prefer the owner's attacker
        if (this.func_70638_az() == null) {
            EntityLivingBase revenge = owner.func_70643_av();
            if (revenge != null && revenge.func_70089_S() && revenge.func_145782_y() != this.func_145782_y())
                this.func_70624_b(revenge);
        }

        // Stay close
        if (this.func_70638_az() == null) {
            // With nothing to fight and more than 3 blocks away (9 squared), it paths to the owner
            // at speed 1.1; closer than that it is left to its idle tasks.
            double distSq = this.func_70068_e(owner);
            if (distSq > 9.0) {
                this.func_70661_as().func_75497_a(owner, 1.1);
            }
        }

        this.func_70107_b(this.field_70165_t, this.field_70163_u, this.field_70161_v);
    }

    // -------------------------------------------------------------------------
    // Sounds

    protected SoundEvent func_184639_G()                      { return null; }
    protected SoundEvent func_184601_bQ(DamageSource source)  { return null; }
    protected SoundEvent func_184615_bR()                     { return null; }
    protected float func_70599_aP()                           { return 0.6f; }
    protected boolean func_146066_aG()                        { return false; }

    // -------------------------------------------------------------------------
    // NBT

    @Override public void   func_70037_a(NBTTagCompound c) {}
    @Override public void func_70014_b(NBTTagCompound c) {}
    public boolean func_184198_c(NBTTagCompound c) { return false; }
    public boolean func_70039_c(NBTTagCompound c)  { return false; }

    // -------------------------------------------------------------------------
    // Drops (none)

    @Override
    protected void func_70628_a(boolean recentlyHit, int looting) {}

    @Override
    protected void func_82160_b(boolean hc, int looting) {}
}
