/*
 * Defines an arrow with a synced colour and piercing flag, a client-side particle trail and
 * server-side impact particles and sound. On a hit, a piercing arrow damages up to three entities
 * in turn, hitting each entity only once. After every pierce it loses 15% of its damage and 10% of
 * its speed. Hits on its own shooter or on the shooter's Susanoo are skipped. Block hits, and
 * entity hits once piercing is used up, go to the normal arrow handling. The arrow is always
 * critical, gives no item when picked up, and saves its colour, flag and pierce count to NBT.
 */
package com.velralio.shinobiaddon.entity.susanoo;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.projectile.EntityArrow;
import net.minecraft.init.MobEffects;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;
import net.narutomod.entity.EntitySusanooBase;

import java.util.HashSet;
import java.util.Set;

public class EntityChakraArrow extends EntityArrow {
    /**
     * Synced to clients through the data manager; registered with defaults in func_70088_a before
     * any get or set.
     */
    private static final DataParameter<Integer> SUSANOO_COLOR = EntityDataManager.func_187226_a(EntityChakraArrow.class, DataSerializers.field_187192_b);
    private static final DataParameter<Boolean> IS_PIERCING = EntityDataManager.func_187226_a(EntityChakraArrow.class, DataSerializers.field_187198_h);
    
    /**
     * The number of entities pierced so far; saved to NBT.
     */
    private int pierceCount = 0;
    /**
     * After three pierces, any further entity hit goes to the normal arrow handling instead of
     * passing through.
     */
    private static final int MAX_PIERCE = 3;
    /**
     * The entity ids already hit by this arrow. They are not written to NBT, so the set is empty
     * after a reload.
     */
    private final Set<Integer> piercedIds = new HashSet<>();

    public EntityChakraArrow(World world) {
        super(world);
        this.func_70105_a(0.5F, 0.5F);
    }

    public EntityChakraArrow(World world, EntityLivingBase shooter) {
        super(world, shooter);
        this.func_70105_a(0.5F, 0.5F);
        // Sets the same cyan default and piercing flag that func_70088_a registers.
        this.field_70180_af.func_187227_b(SUSANOO_COLOR, 0xFF00FFFF);
        this.field_70180_af.func_187227_b(IS_PIERCING, true);
    }

    public EntityChakraArrow(World world, double x, double y, double z) {
        super(world, x, y, z);
        this.func_70105_a(0.5F, 0.5F);
    }

    @Override
    protected void func_70088_a() {
        super.func_70088_a();
        // func_70088_a runs from the Entity constructor, so these keys exist before any
        // constructor body uses them.
        this.field_70180_af.func_187214_a(SUSANOO_COLOR, 0xFF00FFFF); // Default color
        this.field_70180_af.func_187214_a(IS_PIERCING, true); // Default piercing
    }

    public void setSusanooColor(int color) {
        this.field_70180_af.func_187227_b(SUSANOO_COLOR, color);
    }

    public int getSusanooColor() {
        return this.field_70180_af.func_187225_a(SUSANOO_COLOR);
    }

    public void setPiercing(boolean piercing) {
        this.field_70180_af.func_187227_b(IS_PIERCING, piercing);
    }

    public boolean isPiercing() {
        return this.field_70180_af.func_187225_a(IS_PIERCING);
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();

        // The trail is drawn only on the client; the server tick does nothing extra here.
        if (this.field_70170_p.field_72995_K) {
            // Create particle trail
            this.createParticleTrail();
        }
    }

    /**
     * Client-only; it is reached only from the isRemote branch of the tick.
     */
    @SideOnly(Side.CLIENT)
    private void createParticleTrail() {
        for (int i = 0; i < 3; i++) {
            // Each offset lies in [-0.15, 0.15), scattering the three particles in a small cube
            // around the arrow.
            double offsetX = (this.field_70146_Z.nextDouble() - 0.5) * 0.3;
            double offsetY = (this.field_70146_Z.nextDouble() - 0.5) * 0.3;
            double offsetZ = (this.field_70146_Z.nextDouble() - 0.5) * 0.3;

            // Main chakra particles
            this.field_70170_p.func_175688_a(EnumParticleTypes.SPELL_MOB,
                this.field_70165_t + offsetX,
                this.field_70163_u + offsetY,
                this.field_70161_v + offsetZ,
                0.0, 0.0, 0.0);

            // Additional sparkly particles
            if (this.field_70146_Z.nextInt(3) == 0) {
                this.field_70170_p.func_175688_a(EnumParticleTypes.ENCHANTMENT_TABLE,
                    this.field_70165_t + offsetX,
                    this.field_70163_u + offsetY,
                    this.field_70161_v + offsetZ,
                    0.0, 0.1, 0.0);
            }
        }
    }

    @Override
    protected void func_184549_a(RayTraceResult raytraceResultIn) {
        // An entity already pierced is passed through again without another hit.
        if (raytraceResultIn.field_72308_g != null && this.piercedIds.contains(raytraceResultIn.field_72308_g.func_145782_y())) {
            // Returning here skips the effects, the damage and the stop, so the arrow keeps flying
            // through an entity it already hit.
            return;
        }

        // Create impact particles
        if (!this.field_70170_p.field_72995_K) {
            // Runs before the friendly check, so hits on the shooter or their Susanoo still make
            // particles and sound.
            this.createImpactEffects(raytraceResultIn);
        }

        // Handle piercing logic
        if (raytraceResultIn.field_72308_g != null && this.isPiercing() && this.pierceCount < MAX_PIERCE) {
            // Check if we should pierce through this entity
            if (this.isFriendlyTarget(raytraceResultIn.field_72308_g)) {
                return; // Don't hit friendly entities
            }

            // The count and the id are recorded before the damage, so a non-living entity also
            // uses up one of the three pierces.
            this.pierceCount++;
            this.piercedIds.add(raytraceResultIn.field_72308_g.func_145782_y());

            // Apply damage
            if (raytraceResultIn.field_72308_g instanceof EntityLivingBase) {
                EntityLivingBase target = (EntityLivingBase) raytraceResultIn.field_72308_g;
                // Uses the arrow's current base damage. With a base of 2.0, the three pierces deal
                // 2.0, 1.7 and 1.445, and a fourth entity meets a base of about 1.228.
                float damage = (float) this.func_70242_d();
                // The damage is credited to the shooter held in field_70250_c, with this arrow as
                // the direct source.
                target.func_70097_a(DamageSource.func_76353_a(this, this.field_70250_c), damage);

                // Add some extra effects
                target.func_70690_d(new PotionEffect(MobEffects.field_188423_x, 40, 0, false, false)); // Glowing
            }

            // Continue flying but lose some velocity
            this.func_70239_b(this.func_70242_d() * 0.85); // Slight damage reduction after each pierce
            // Speed is multiplied by 0.9 per pierce, which leaves 0.729 of the original speed
            // after three pierces.
            this.field_70159_w *= 0.9;
            this.field_70181_x *= 0.9;
            this.field_70179_y *= 0.9;
        } else {
            // Check if we hit a friendly entity that should not be damaged
            if (raytraceResultIn.field_72308_g != null && this.isFriendlyTarget(raytraceResultIn.field_72308_g)) {
                // Checked again here so the shooter or their Susanoo never reaches the normal
                // handling, which would damage them or stop the arrow.
                return; // Don't hit friendly entities
            }

            // Either hit a block or can't pierce anymore
            super.func_184549_a(raytraceResultIn);
        }
    }

    /**
     * Check if the target entity is friendly and should not be damaged
     */
    private boolean isFriendlyTarget(Entity target) {
        if (this.field_70250_c == null) {
            // An arrow without a recorded shooter treats every entity as a valid target.
            return false;
        }

        // Don't hit the shooter
        if (target == this.field_70250_c) {
            return true;
        }

        // Don't hit entities that are part of the same Susanoo
        if (target instanceof net.narutomod.entity.EntitySusanooBase) {
            net.narutomod.entity.EntitySusanooBase susanoo = (net.narutomod.entity.EntitySusanooBase) target;
            // If the shooter is riding this Susanoo, don't damage it
            if (this.field_70250_c.func_184218_aH() && this.field_70250_c.func_184187_bx() == susanoo) {
                return true;
            }
            // Check if shooter is a player and this is their custom Susanoo
            if (this.field_70250_c instanceof EntityPlayer) {
                EntityPlayer player = (EntityPlayer) this.field_70250_c;
                NBTTagCompound playerNBT = player.getEntityData();
                // A player's own custom Susanoo is identified by the boolean and entity id stored
                // in the player's entity data; a Susanoo with any other id stays a valid target.
                if (playerNBT.func_74767_n("custom_susanoo_active")) {
                    int susanooId = playerNBT.func_74762_e("custom_susanoo_id");
                    if (target.func_145782_y() == susanooId) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private void createImpactEffects(RayTraceResult hit) {
        if (this.field_70170_p.field_72995_K) return;

        // Effects are placed at the exact hit point, not at the arrow's position.
        double x = hit.field_72307_f.field_72450_a;
        double y = hit.field_72307_f.field_72448_b;
        double z = hit.field_72307_f.field_72449_c;

        if (this.field_70170_p instanceof WorldServer) {
            // The particles are spawned through WorldServer so that they are sent to the clients
            // near the hit.
            WorldServer serverWorld = (WorldServer) this.field_70170_p;

            // Chakra explosion effect
            serverWorld.func_175739_a(EnumParticleTypes.SPELL_MOB,
                x, y, z,
                15, // particle count
                0.3, 0.3, 0.3, // spread
                0.1); // speed

            // Additional sparkles
            serverWorld.func_175739_a(EnumParticleTypes.ENCHANTMENT_TABLE,
                x, y, z,
                10,
                0.5, 0.5, 0.5,
                0.2);

            // Small explosion effect
            serverWorld.func_175739_a(EnumParticleTypes.EXPLOSION_NORMAL,
                x, y, z,
                5,
                0.2, 0.2, 0.2,
                0.1);
        }

        // Sound effect
        this.field_70170_p.func_184148_a(null, x, y, z,
            SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("block.glass.break")),
            SoundCategory.PLAYERS, 0.8F, 1.8F);
    }

    @Override
    protected ItemStack func_184550_j() {
        // An empty stack, so picking the arrow up gives the player nothing.
        return ItemStack.field_190927_a; // Arrows don't drop items
    }

    @Override
    public void func_70014_b(NBTTagCompound compound) {
        super.func_70014_b(compound);
        compound.func_74768_a("susanoo_color", this.getSusanooColor());
        compound.func_74757_a("is_piercing", this.isPiercing());
        // Only the count is saved, not the pierced ids.
        compound.func_74768_a("pierce_count", this.pierceCount);
    }

    @Override
    public void func_70037_a(NBTTagCompound compound) {
        super.func_70037_a(compound);
        // Each key is read only when present, so a compound without it keeps the defaults from
        // func_70088_a.
        if (compound.func_74764_b("susanoo_color")) {
            this.setSusanooColor(compound.func_74762_e("susanoo_color"));
        }
        if (compound.func_74764_b("is_piercing")) {
            this.setPiercing(compound.func_74767_n("is_piercing"));
        }
        if (compound.func_74764_b("pierce_count")) {
            this.pierceCount = compound.func_74762_e("pierce_count");
        }
    }

    @Override
    public boolean func_70241_g() {
        // Critical state is fixed to true, whatever a launcher or loader tries to set.
        return true; // Always critical
    }

    @Override
    public void func_70243_d(boolean critical) {
        // Critical state is fixed and cannot be changed
    }
}
