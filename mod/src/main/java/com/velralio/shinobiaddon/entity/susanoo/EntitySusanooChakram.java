package com.velralio.shinobiaddon.entity.susanoo;

import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.projectile.EntityThrowable;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.DamageSource;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.world.World;
import net.narutomod.entity.EntitySusanooBase;

/**
 * Thrown chakram that damages at most one entity and then flies back to a player thrower,
 * returning its item stack. It falls slowly until it starts returning.
 */
public class EntitySusanooChakram extends EntityThrowable {
    private ItemStack chakramStack;
    private int returnTicks = 0;
    private boolean returning = false;
    private EntityPlayer thrower;
    private int knockback = 0;
    private int susanooColor = -1;
    private boolean hasHit = false; // Track if chakram has already damaged

    public EntitySusanooChakram(World world) {
        super(world);
    }

    public EntitySusanooChakram(World world, EntityLivingBase thrower, ItemStack stack) {
        super(world, thrower);
        this.chakramStack = stack;
        if (thrower instanceof EntityPlayer) {
            this.thrower = (EntityPlayer) thrower;
        }
        this.func_70105_a(1.0F, 1.0F);
        this.field_184539_c = thrower; // Mark thrower so it won't collide
    }

    @Override
    protected void func_70184_a(RayTraceResult result) {
        // All hit handling runs on the server.
        if (!this.field_70170_p.field_72995_K) {
            // Only damage on first hit
            if (result.field_72308_g != null && !hasHit) {
                // Don't damage the thrower
                if (result.field_72308_g == this.func_85052_h()) {
                    return; // Just pass through, don't stop movement
                }

                // Don't damage Susanoo entities (friendly fire protection)
                if (result.field_72308_g instanceof net.narutomod.entity.EntitySusanooBase) {
                    return; // Just pass through Susanoo
                }

                // The damage is fixed at 35, whatever the stack holds.
                float damage = 35.0f; // Base Susanoo chakram damage

                // Apply damage to target
                if (result.field_72308_g.func_70097_a(DamageSource.func_76356_a(this, this.func_85052_h()), damage)) {
                    // Apply knockback if set
                    if (this.knockback > 0 && result.field_72308_g instanceof EntityLivingBase) {
                        ((EntityLivingBase) result.field_72308_g).func_70653_a(this, this.knockback * 0.5f, -this.field_70159_w * 0.6, -this.field_70179_y * 0.6);
                    }

                    // Mark as hit so it won't damage again
                    hasHit = true;
                }
            }

            // Always mark as returning when hitting anything
            if (!this.returning && this.thrower != null) {
                // Any impact, on an entity or a block, starts the return, but only when the
                // thrower is a player. Velocity drops to a tenth so the steering toward the
                // thrower takes over.
                this.returning = true;
                this.returnTicks = 0;
                // Stop forward motion for return phase
                this.field_70159_w *= 0.1;
                this.field_70181_x *= 0.1;
                this.field_70179_y *= 0.1;
            }
        }
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();


        // Re-link the player thrower after the entity was loaded from disk
        if (this.thrower == null && this.func_85052_h() instanceof EntityPlayer) {
            this.thrower = (EntityPlayer) this.func_85052_h();
        }

        // Continuously ignore Susanoo collisions
        if (!this.field_70170_p.field_72995_K && !this.hasHit) {
            List<Entity> nearbyEntities = this.field_70170_p.func_72839_b(this,
                this.func_174813_aQ().func_186662_g(0.5));

            nearbyEntities.stream()
                .filter(entity -> {
                    // Ignore the thrower
                    if (entity == this.func_85052_h()) return true;

                    // Ignore Susanoo entities
                    if (entity instanceof net.narutomod.entity.EntitySusanooBase) return true;

                    return false;
                })
                .forEach(entity -> {
                    // Temporarily disable collision
                    this.field_70132_H = false;
                });
        }

        // Handle returning behavior only if we have a thrower and they're still alive
        if (this.thrower != null && !this.thrower.field_70128_L) {
            // The return starts after a hit or once the chakram is older than 60 ticks, whichever
            // comes first.
            if (this.returning || this.field_70173_aa > 60) {
                this.returning = true;
                this.returnTicks++;

            // Fly back to thrower
            double dx = this.thrower.field_70165_t - this.field_70165_t;
            // It aims at the thrower's eye height, not their feet.
            double dy = this.thrower.field_70163_u + this.thrower.func_70047_e() - this.field_70163_u;
            double dz = this.thrower.field_70161_v - this.field_70161_v;

            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);

                // The chakram is collected within 1 block of the thrower or after 100 return
                // ticks, whichever comes first.
                if (distance < 1.0 || this.returnTicks > 100) {
                    // Reached thrower or timeout - pick up the item
                    if (!this.field_70170_p.field_72995_K && this.chakramStack != null) {
                        // Try to add to inventory
                        if (!this.thrower.field_71071_by.func_70441_a(this.chakramStack)) {
                            // If inventory is full, drop as item
                            this.thrower.func_70099_a(this.chakramStack, 0.5f);
                        }
                        this.field_70170_p.func_175718_b(2003, this.func_180425_c(), 0);
                        this.func_70106_y();
                    }
                } else {
                    // Move towards thrower
                    this.field_70159_w = (dx / distance) * 0.8;
                    this.field_70181_x = (dy / distance) * 0.8;
                    this.field_70179_y = (dz / distance) * 0.8;

                    // Keep collision disabled with Susanoo during return
                    if (this.returning && distance < 3.0) {
                        this.field_70132_H = false; // Disable collision entirely when close
                    }
                }
            }
        } else {
            // No thrower or thrower is dead - just drop the item after a while
            if (this.field_70173_aa > 100) {
                if (!this.field_70170_p.field_72995_K && this.chakramStack != null) {
                    this.func_70099_a(this.chakramStack, 0.5f);
                }
                if (!this.field_70170_p.field_72995_K) {
                    this.func_70106_y();
                }
            }
        }

        // Spin the chakram for visual effect
        this.field_70177_z += 25.0F;
        // Adding 25 degrees per tick and wrapping keeps the yaw within 0 to 360.
        if (this.field_70177_z > 360.0F) {
            this.field_70177_z -= 360.0F;
        }
    }

    public void setKnockbackStrength(int knockback) {
        this.knockback = knockback;
    }

    @Override
    protected float func_70185_h() {
        // No gravity during return
        return this.returning ? 0.0f : 0.03f;
    }

    public void setSusanooColor(int color) {
        this.susanooColor = color;
    }

    public int getSusanooColor() {
        return this.susanooColor;
    }

    @Override
    public void func_70014_b(NBTTagCompound nbt) {
        super.func_70014_b(nbt);
        nbt.func_74768_a("SusanooColor", this.susanooColor);
        if (this.chakramStack != null) {
            nbt.func_74782_a("Item", this.chakramStack.func_77955_b(new NBTTagCompound()));
        }
    }

    @Override
    public void func_70037_a(NBTTagCompound nbt) {
        super.func_70037_a(nbt);
        if (nbt.func_74764_b("SusanooColor")) {
            this.susanooColor = nbt.func_74762_e("SusanooColor");
        }
        if (nbt.func_74764_b("Item")) {
            this.chakramStack = new ItemStack(nbt.func_74775_l("Item"));
        }
    }

    @Override
    public void func_70108_f(Entity entity) {
        // Ignore collisions with the thrower and Susanoo entities
        if (entity == this.func_85052_h() || entity instanceof net.narutomod.entity.EntitySusanooBase) {
            return;
        }
        super.func_70108_f(entity);
    }

    @Override
    public boolean func_70067_L() {
        // Never collidable
        return false;
    }

    @Override
    public boolean func_70104_M() {
        // Cannot be pushed
        return false;
    }
}
