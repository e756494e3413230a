/*
 * Arrow fired from a Susanoo that passes through up to three entities, getting weaker after each,
 * and then falls back to the inherited arrow hit handling. Its colour and piercing flag are kept
 * in synced data parameters registered in func_70088_a. The pierce counter and the set of entity
 * IDs already hit are plain fields. Each tick the client side spawns a particle trail. On every
 * hit the server first spawns particles and a sound, then func_184549_a filters out the shooter,
 * the shooter's Susanoo and repeat targets before choosing between the piercing path and the
 * inherited path.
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
     * Both parameters are registered against this class, so each needs a default in func_70088_a
     * before any get or set.
     */
    private static final DataParameter<Integer> SUSANOO_COLOR =
            EntityDataManager.func_187226_a(EntityChakraArrow.class, DataSerializers.field_187192_b);
    private static final DataParameter<Boolean> IS_PIERCING =
            EntityDataManager.func_187226_a(EntityChakraArrow.class, DataSerializers.field_187198_h);

    /**
     * Counts entities taken through the piercing branch. Once it reaches MAX_PIERCE, every later
     * entity hit goes to the inherited handling.
     */
    private int pierceCount = 0;
    private static final int MAX_PIERCE = 3;
    /**
     * Entity IDs this arrow has already pierced, so one entity is damaged at most once across
     * ticks. This set is not written to NBT, so after a reload it starts empty while pierceCount
     * is restored.
     */
    private final Set<Integer> piercedEntityIds = new HashSet<>();

    /**
     * Keeps the defaults registered in func_70088_a. Only the shooter constructor writes colour
     * and piercing explicitly, and it writes the same values.
     */
    public EntityChakraArrow(World world) {
        super(world);
        this.func_70105_a(0.5F, 0.5F);
    }

    public EntityChakraArrow(World world, EntityLivingBase shooter) {
        super(world, shooter);
        this.func_70105_a(0.5F, 0.5F);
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
        // These are the defaults that the world-only and position constructors rely on: piercing
        // on, with the same colour value the shooter constructor sets.
        this.field_70180_af.func_187214_a(SUSANOO_COLOR, 0xFF00FFFF);
        this.field_70180_af.func_187214_a(IS_PIERCING, true);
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

        // field_72995_K is true on the client, where the @SideOnly trail method exists, so the
        // call must stay behind this check.
        if (this.field_70170_p.field_72995_K) {
            createParticleTrail();
        }
    }

    @SideOnly(Side.CLIENT)
    private void createParticleTrail() {
        for (int i = 0; i < 3; i++) {
            // Each particle is offset by up to 0.15 on every axis; for example, a roll of 0.9
            // gives (0.9 − 0.5) × 0.3 = 0.12.
            double offsetX = (this.field_70146_Z.nextDouble() - 0.5) * 0.3;
            double offsetY = (this.field_70146_Z.nextDouble() - 0.5) * 0.3;
            double offsetZ = (this.field_70146_Z.nextDouble() - 0.5) * 0.3;

            this.field_70170_p.func_175688_a(
                    EnumParticleTypes.SPELL_MOB,
                    this.field_70165_t + offsetX,
                    this.field_70163_u + offsetY,
                    this.field_70161_v + offsetZ,
                    0, 0, 0
            );

            // One chance in three per particle, so about one enchantment particle per tick, moving
            // upward at 0.1.
            if (this.field_70146_Z.nextInt(3) == 0) {
                this.field_70170_p.func_175688_a(
                        EnumParticleTypes.ENCHANTMENT_TABLE,
                        this.field_70165_t + offsetX,
                        this.field_70163_u + offsetY,
                        this.field_70161_v + offsetZ,
                        0, 0.1, 0
                );
            }
        }
    }

    @Override
    protected void func_184549_a(RayTraceResult raytraceResultIn) {
        // Impact particles and sound are spawned before any filtering, so they also play when the
        // hit is then ignored as friendly or repeated.
        if (!this.field_70170_p.field_72995_K) {
            createImpactEffects(raytraceResultIn);
        }

        // Piercing hit: damage the target and keep flying with reduced damage and speed
        if (raytraceResultIn.field_72308_g != null && this.isPiercing() && pierceCount < MAX_PIERCE) {
            if (isFriendlyTarget(raytraceResultIn.field_72308_g)) {
                return;
            }

            // add returns false for an ID already in the set, which stops a second hit on the same
            // entity. The check comes before pierceCount++, so repeats do not use up a pierce.
            if (!piercedEntityIds.add(raytraceResultIn.field_72308_g.func_145782_y())) {
                return;
            }

            // Also counted for non-living entities, which take no damage below.
            pierceCount++;

            if (raytraceResultIn.field_72308_g instanceof EntityLivingBase) {
                EntityLivingBase target = (EntityLivingBase) raytraceResultIn.field_72308_g;

                // Damage is the current func_70242_d value, so each pierce hits weaker than the
                // last.
                float damage = (float)this.func_70242_d();
                target.func_70097_a(
                        DamageSource.func_76353_a(this, this.field_70250_c),
                        damage
                );

                // A 40-tick effect at amplifier 0 with both boolean flags off.
                target.func_70690_d(new PotionEffect(MobEffects.field_188423_x, 40, 0, false, false));
            }

            // Each pierce multiplies func_70242_d by 0.85: starting at 10, the three pierces deal
            // 10, 8.5 and 7.225, leaving 6.14 for any later hit.
            this.func_70239_b(this.func_70242_d() * 0.85);

            // Velocity drops by 10% per pierce, so a speed of 3.0 becomes 2.7, 2.43, then 2.187.
            // Because super is never called on this branch, the arrow keeps flying after the
            // target.
            this.field_70159_w *= 0.9;
            this.field_70181_x *= 0.9;
            this.field_70179_y *= 0.9;

        } else {
            // Block hits, non-piercing arrows and every entity hit after the third pierce reach
            // the inherited handling, but friendly and already pierced targets are still filtered out first.
            if (raytraceResultIn.field_72308_g != null && (isFriendlyTarget(raytraceResultIn.field_72308_g)
                    || piercedEntityIds.contains(raytraceResultIn.field_72308_g.func_145782_y()))) {
                return;
            }
            super.func_184549_a(raytraceResultIn);
        }
    }

    /**
     * True for the shooter itself, for an EntitySusanooBase the shooter is riding, and for a
     * Susanoo whose entity ID matches the player's stored custom_susanoo_id while
     * custom_susanoo_active is set. With no shooter, nothing counts as friendly.
     */
    private boolean isFriendlyTarget(Entity target) {
        if (this.field_70250_c == null) {
            return false;
        }

        if (target == this.field_70250_c) {
            return true;
        }

        if (target instanceof EntitySusanooBase) {
            EntitySusanooBase susanoo = (EntitySusanooBase) target;

            if (this.field_70250_c.func_184218_aH() &&
                    this.field_70250_c.func_184187_bx() == susanoo) {
                return true;
            }

            if (this.field_70250_c instanceof EntityPlayer) {
                EntityPlayer player = (EntityPlayer) this.field_70250_c;
                NBTTagCompound playerNBT = player.getEntityData();
                // The stored ID is compared only while the active flag is true, so a leftover ID
                // from an inactive Susanoo does not count as friendly.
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
        // Repeats the caller's server check, so the method does nothing on the client even if
        // called from elsewhere.
        if (this.field_70170_p.field_72995_K) return;

        double x = hit.field_72307_f.field_72450_a;
        double y = hit.field_72307_f.field_72448_b;
        double z = hit.field_72307_f.field_72449_c;

        // Each burst takes a count, x/y/z spread and speed: 15 spell, 10 enchantment and 5
        // explosion particles around the hit point. The sound below plays whether or not the cast
        // applies.
        if (this.field_70170_p instanceof WorldServer) {
            WorldServer serverWorld = (WorldServer) this.field_70170_p;

            serverWorld.func_175739_a(
                    EnumParticleTypes.SPELL_MOB,
                    x, y, z,
                    15, 0.3, 0.3, 0.3, 0.1
            );

            serverWorld.func_175739_a(
                    EnumParticleTypes.ENCHANTMENT_TABLE,
                    x, y, z,
                    10, 0.5, 0.5, 0.5, 0.2
            );

            serverWorld.func_175739_a(
                    EnumParticleTypes.EXPLOSION_NORMAL,
                    x, y, z,
                    5, 0.2, 0.2, 0.2, 0.1
            );
        }

        // The sound is looked up by name in the SoundEvent registry and played at the hit point
        // with volume 0.8 and pitch 1.8.
        this.field_70170_p.func_184148_a(
                null, x, y, z,
                SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("block.glass.break")),
                SoundCategory.PLAYERS,
                0.8F, 1.8F
        );
    }

    /**
     * Always true, and the setter below ignores its argument, so this flag cannot be turned off.
     */
    public boolean func_70241_g() {
        return true;
    }

    protected ItemStack func_184550_j() {
        // Gives the empty stack rather than any item.
        return ItemStack.field_190927_a;
    }

    public void func_70243_d(boolean critical) {
    }

    @Override
    public void func_70014_b(NBTTagCompound compound) {
        super.func_70014_b(compound);
        // Colour, piercing flag and pierce count are written after the inherited data; the
        // pierced-ID set is not.
        compound.func_74768_a("susanoo_color", this.getSusanooColor());
        compound.func_74757_a("is_piercing", this.isPiercing());
        compound.func_74768_a("pierce_count", this.pierceCount);
    }

    @Override
    public void func_70037_a(NBTTagCompound compound) {
        super.func_70037_a(compound);
        // Each key is applied only if present, so a tag without them keeps the registered defaults
        // and a zero count.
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
}
