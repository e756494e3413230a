/*
 * Thrown chakram that flies out, deals at most one 35-point hit, and then steers back to the
 * throwing player and hands its item stack back. A server-side impact marks it as returning, and
 * func_70071_h_ also switches to returning after 60 ticks. The thrower, returning flag and hasHit
 * are shared between those two methods. While returning, it heads straight for the thrower's eye
 * height each tick and is delivered when within 1 block or after 100 return ticks. Without a
 * living player thrower, it drops its stack after 100 ticks instead.
 */
package com.velralio.shinobiaddon.entity.susanoo;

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

public class EntitySusanooChakram extends EntityThrowable {
    /**
     * Stack handed back when caught or dropped on timeout. It is null after the world-only
     * constructor unless a saved tag supplies one.
     */
    private ItemStack chakramStack;
    /**
     * Ticks spent returning. An impact resets it, and going over 100 forces delivery even if the
     * thrower is still far away.
     */
    private int returnTicks = 0;
    private boolean returning = false;
    /**
     * Set only when the thrower is a player and not saved to NBT, so a reloaded or
     * non-player-thrown chakram takes the drop-after-100-ticks path.
     */
    private EntityPlayer thrower;
    private int knockback = 0;
    private int susanooColor = -1;
    /**
     * Limits damage to a single hit; it is set only when func_70097_a returns true.
     */
    private boolean hasHit = false;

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
        this.field_184539_c = thrower;
    }

    @Override
    protected void func_70184_a(RayTraceResult result) {
        if (!this.field_70170_p.field_72995_K) {
            if (result.field_72308_g != null && !hasHit) {
                // Hits on the thrower or a Susanoo return before the return logic below, so they
                // neither deal damage nor turn the chakram around.
                if (result.field_72308_g == this.func_85052_h()) {
                    return;
                }
                if (result.field_72308_g instanceof EntitySusanooBase) {
                    return;
                }
                float damage = 35.0F;
                if (result.field_72308_g.func_70097_a(DamageSource.func_76356_a(this, this.func_85052_h()), damage)) {
                    // Knockback strength is knockback × 0.5, directed against the horizontal
                    // motion scaled by 0.6. With the default of 0, none is applied.
                    if (knockback > 0 && result.field_72308_g instanceof EntityLivingBase) {
                        ((EntityLivingBase) result.field_72308_g).func_70653_a(this, (float) knockback * 0.5F,
                                -this.field_70159_w * 0.6, -this.field_70179_y * 0.6);
                    }
                    hasHit = true;
                }
            }

            // Any server impact, including block hits and damage that fails, starts the return.
            // Velocity is cut to 10%, so the steering in func_70071_h_ starts from almost no
            // motion.
            if (!returning && thrower != null) {
                returning = true;
                returnTicks = 0;
                this.field_70159_w *= 0.1;
                this.field_70181_x *= 0.1;
                this.field_70179_y *= 0.1;
            }
        }
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();

        // Until the one hit lands, field_70132_H is cleared whenever the thrower or a Susanoo is
        // inside the bounding box grown by 0.5.
        if (!this.field_70170_p.field_72995_K && !hasHit) {
            this.field_70170_p.func_72839_b(this, this.func_174813_aQ().func_186662_g(0.5)).stream()
                    .filter(entity -> {
                        if (entity == this.func_85052_h()) return true;
                        if (entity instanceof EntitySusanooBase) return true;
                        return false;
                    })
                    .forEach(entity -> this.field_70132_H = false);
        }

        if (this.thrower != null && !this.thrower.field_70128_L) {
            // Returning starts either from an impact or once the chakram is older than 60 ticks.
            if (returning || this.field_70173_aa > 60) {
                returning = true;
                returnTicks++;

                double dx = this.thrower.field_70165_t - this.field_70165_t;
                double dy = (this.thrower.field_70163_u + this.thrower.func_70047_e()) - this.field_70163_u;
                double dz = this.thrower.field_70161_v - this.field_70161_v;
                double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);

                // Delivered within 1 block, or after 100 return ticks wherever it is. Only the
                // server side, with a stack present, hands the stack over and removes the entity.
                if (distance < 1.0 || returnTicks > 100) {
                    if (!this.field_70170_p.field_72995_K && chakramStack != null) {
                        // If the inventory refuses the stack, it is dropped at the thrower
                        // instead.
                        if (!thrower.field_71071_by.func_70441_a(chakramStack)) {
                            thrower.func_70099_a(chakramStack, 0.5F);
                        }
                        this.field_70170_p.func_175718_b(2003, this.func_180425_c(), 0);
                        this.func_70106_y();
                    }
                } else {
                    double speed = 0.8;
                    // Unit vector to the eye times 0.8: for example, dx 3, dy 0, dz 4 gives
                    // distance 5 and motion (0.48, 0, 0.64).
                    this.field_70159_w = (dx / distance) * speed;
                    this.field_70181_x = (dy / distance) * speed;
                    this.field_70179_y = (dz / distance) * speed;

                    if (returning && distance < 3.0) {
                        this.field_70132_H = false;
                    }
                }
            }
        } else {
            // With no thrower or a dead one, after 100 ticks the server drops the stack at the
            // chakram's position, and the entity is removed on both sides.
            if (this.field_70173_aa > 100) {
                if (!this.field_70170_p.field_72995_K && chakramStack != null) {
                    this.func_70099_a(chakramStack, 0.5F);
                }
                this.func_70106_y();
            }
        }

        // Spins 25 degrees per tick and wraps: 350 becomes 375 and then 15. A value of exactly 360
        // is left as is.
        this.field_70177_z += 25.0F;
        if (this.field_70177_z > 360.0F) {
            this.field_70177_z -= 360.0F;
        }
    }

    public void setKnockbackStrength(int strength) {
        this.knockback = strength;
    }

    @Override
    protected float func_70185_h() {
        // No gravity while returning, so the straight-line steering is not pulled down; 0.03 on
        // the way out.
        return returning ? 0.0F : 0.03F;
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
        // Only a present, non-empty stack is written. The returning state, hasHit, knockback and
        // thrower are not saved.
        if (this.chakramStack != null && !this.chakramStack.func_190926_b()) {
            nbt.func_74782_a("ChakramStack", this.chakramStack.func_77955_b(new NBTTagCompound()));
        }
    }

    @Override
    public void func_70037_a(NBTTagCompound nbt) {
        super.func_70037_a(nbt);
        if (nbt.func_74764_b("SusanooColor")) {
            this.susanooColor = nbt.func_74762_e("SusanooColor");
        }
        if (nbt.func_74764_b("ChakramStack")) {
            this.chakramStack = new ItemStack(nbt.func_74775_l("ChakramStack"));
        }
    }

    @Override
    public void func_70108_f(Entity entity) {
        // Collision pushes skip the thrower and Susanoo entities, matching the damage filter in
        // func_70184_a.
        if (entity != this.func_85052_h() && !(entity instanceof EntitySusanooBase)) {
            super.func_70108_f(entity);
        }
    }

    @Override
    public boolean func_70067_L() {
        return false;
    }

    @Override
    public boolean func_70104_M() {
        return false;
    }
}
