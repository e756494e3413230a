/*
 * Abstract base for hostile guardian creatures that carry chakra, a jutsu cooldown, a
 * special-attack cooldown and a one-time reward flag, leaving combat choices, rewards and extra
 * save data to subclasses through abstract hooks. Current and maximum chakra live in data manager
 * entries, and the inner GuardianChakraPathway mirrors them, falling back to its superclass copy
 * when a data manager call throws. The update override runs the pathway, counts down both
 * cooldowns and regenerates chakra before calling onGuardianUpdate. The melee override picks a
 * special attack, a jutsu or a basic chakra attack, and the death override pays rewards to the
 * nearest player once.
 */
package com.velralio.shinobiaddon.entity;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityCreature;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.EntityAIAttackMelee;
import net.minecraft.entity.ai.EntityAIHurtByTarget;
import net.minecraft.entity.ai.EntityAILookIdle;
import net.minecraft.entity.ai.EntityAIMoveTowardsTarget;
import net.minecraft.entity.ai.EntityAINearestAttackableTarget;
import net.minecraft.entity.ai.EntityAISwimming;
import net.minecraft.entity.ai.EntityAIWander;
import net.minecraft.entity.ai.EntityAIWatchClosest;
import net.minecraft.entity.monster.IMob;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.pathfinding.PathNavigate;
import net.minecraft.pathfinding.PathNavigateGround;
import net.minecraft.util.DamageSource;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.World;
import net.narutomod.Chakra;
import net.narutomod.item.ItemRyo100;
import net.narutomod.item.ItemRyo1000;
import net.narutomod.item.ItemRyo10000;

public abstract class EntityUchihaNPCBase extends EntityCreature implements IMob {

   
    /**
     * Data manager key shared by all instances; hasGrantedReward and setHasGrantedReward read and
     * write through it, so the flag travels with the entity's synced data.
     */
    private static final DataParameter<Boolean> HAS_GRANTED_REWARD = 
        EntityDataManager.func_187226_a(EntityUchihaNPCBase.class, DataSerializers.field_187198_h);
    /**
     * CHAKRA_MAX and CHAKRA_CURRENT are the primary store behind GuardianChakraPathway's getters;
     * the superclass values are only a fallback.
     */
    private static final DataParameter<Float> CHAKRA_MAX = 
        EntityDataManager.func_187226_a(EntityUchihaNPCBase.class, DataSerializers.field_187193_c);
    private static final DataParameter<Float> CHAKRA_CURRENT = 
        EntityDataManager.func_187226_a(EntityUchihaNPCBase.class, DataSerializers.field_187193_c);
    /**
     * Copy of jutsuCooldownTicks, written whenever the countdown or setJutsuCooldown changes it;
     * this class itself only reads the int field.
     */
    private static final DataParameter<Integer> JUTSU_COOLDOWN = 
        EntityDataManager.func_187226_a(EntityUchihaNPCBase.class, DataSerializers.field_187192_b);

    /**
     * Both counters drop by one per call of the update override and stop at zero; only the jutsu
     * counter is mirrored to the data manager, but both are saved to NBT.
     */
    private int jutsuCooldownTicks = 0;
    private int specialAttackCooldown = 0;

    
    /**
     * initGuardianAI and applyGuardianAttributes run after the base goals and base attribute
     * values are set, so subclasses can add to or overwrite them.
     */
    protected abstract void initGuardianAI();
    protected abstract void applyGuardianAttributes();
    protected abstract void onGuardianUpdate();
   
    /**
     * Called from func_70097_a before the damage is applied, whenever health equals max health and
     * the source entity is a player, so a hit that leaves health full triggers it again.
     */
    protected abstract void onFirstAttack(EntityPlayer player);
    protected abstract void onAttackedBy(EntityPlayer attacker, float damage);
    
    /**
     * Consulted only when the special attack is not chosen and canUseJutsu passes.
     */
    protected abstract boolean shouldUseJutsu(EntityPlayer target);
    protected abstract void performJutsu(EntityPlayer target);
    
    protected abstract boolean shouldUseSpecialAttack(EntityPlayer target);
    protected abstract void performSpecialAttack(EntityPlayer target);
    protected abstract void performBasicChakraAttack(EntityPlayer target);
    
    /**
     * Items go to the player found by findNearestPlayer, not necessarily the one who dealt the
     * killing blow.
     */
    protected abstract List<ItemStack> getRewardItems(EntityPlayer player);
    protected abstract List<String> getRewardMessages();
    
    protected abstract void writeGuardianToNBT(NBTTagCompound compound);
    protected abstract void readGuardianFromNBT(NBTTagCompound compound);

    /**
     * chakraAmount becomes both the pathway's max and current value, replacing the 4000 defaults
     * registered in func_70088_a.
     */
    public EntityUchihaNPCBase(World world, double chakraAmount) {
        super(world);
        this.func_70105_a(0.6F, 1.8F);
        this.field_70138_W = 1.0F;
        this.chakraPathway = new GuardianChakraPathway(this, chakraAmount);
        setupBaseAttributes();
    }

    private void setupBaseAttributes() {
        this.func_98053_h(true);
        this.func_96094_a(this.func_70005_c_());
        this.func_174805_g(true);
    }

    @Override
    protected PathNavigate func_175447_b(World worldIn) {
        // Custom ground navigator with func_179693_d enabled; it replaces whatever navigator the
        // superclass would build.
        PathNavigateGround navigator = new PathNavigateGround(this, worldIn);
        navigator.func_179693_d(true);
        return navigator;
    }

    @Override
    protected void func_70088_a() {
        super.func_70088_a();
        // If registration throws, the error is printed and the entries may be missing; every later
        // read or write of these keys sits in a try whose catch supplies a fallback.
        try {
            this.func_184212_Q().func_187214_a(HAS_GRANTED_REWARD, false);
            // Placeholder values; the pathway constructor overwrites both with the constructor's
            // chakraAmount.
            this.func_184212_Q().func_187214_a(CHAKRA_MAX, 4000.0F);
            this.func_184212_Q().func_187214_a(CHAKRA_CURRENT, 4000.0F);
            this.func_184212_Q().func_187214_a(JUTSU_COOLDOWN, 0);
        } catch (Exception e) {
        System.err.println("[UchihaGuardianBase] Error in entityInit: " + e.getMessage());
        }
    }



    
    /**
     * Lower numbers take precedence: swimming first, then melee at speed 1.2, approach within 32
     * blocks, wandering and looking; subclass goals are added after these.
     */
    protected void func_184651_r() {
        this.field_70714_bg.func_75776_a(0, new EntityAISwimming(this));
        this.field_70714_bg.func_75776_a(1, new EntityAIAttackMelee(this, 1.2D, false));
        this.field_70714_bg.func_75776_a(2, new EntityAIMoveTowardsTarget(this, 0.9D, 32.0F));
        this.field_70714_bg.func_75776_a(3, new EntityAIWander(this, 1.0D));
        this.field_70714_bg.func_75776_a(4, new EntityAIWatchClosest(this, EntityPlayer.class, 8.0F));
        this.field_70714_bg.func_75776_a(5, new EntityAILookIdle(this));
        
        // Retaliation against whoever hurt the entity outranks seeking the nearest player.
        this.field_70715_bh.func_75776_a(1, new EntityAIHurtByTarget(this, false));
        this.field_70715_bh.func_75776_a(2, new EntityAINearestAttackableTarget(this, EntityPlayer.class, false));
        
        this.initGuardianAI();
    }

    @Override
    protected void func_110147_ax() {
        super.func_110147_ax();
        this.func_110140_aT().func_111150_b(SharedMonsterAttributes.field_111264_e);
        // Base values of 0.9 and 32.0 are set before applyGuardianAttributes, so a subclass
        // setting the same attributes wins.
        this.func_110148_a(SharedMonsterAttributes.field_111266_c).func_111128_a(0.9D);
        this.func_110148_a(SharedMonsterAttributes.field_111265_b).func_111128_a(32.0D);
        
        this.applyGuardianAttributes();
    }


    private final GuardianChakraPathway chakraPathway;

    
    /**
     * Inner (non-static) class so it can reach the owning entity's data manager through
     * EntityUchihaNPCBase.this.
     */
    public class GuardianChakraPathway extends Chakra.Pathway<EntityUchihaNPCBase> {
        protected GuardianChakraPathway(EntityUchihaNPCBase entityIn, double max) {
            super(entityIn);
            this.setMax(max);
            this.set(max);
        }

        @Override
        public double getAmount() {
            try {
                // Returns the synced float widened to double; if the read throws, the superclass's
                // own copy is used.
                return EntityUchihaNPCBase.this.func_184212_Q().func_187225_a(CHAKRA_CURRENT);
            } catch (Exception e) {
                return super.getAmount();
            }
        }

        @Override
        public void set(double amountIn) {
            try {
                // The synced entry is written first and the superclass copy always after, so both
                // agree unless the data manager write fails, in which case only the superclass
                // copy changes.
                EntityUchihaNPCBase.this.func_184212_Q().func_187227_b(CHAKRA_CURRENT, (float) amountIn);
            } catch (Exception e) {
        
            }
            super.set(amountIn);
        }

        @Override
        public double getMax() {
            try {
                float maxFromSync = EntityUchihaNPCBase.this.func_184212_Q().func_187225_a(CHAKRA_MAX);
                // A synced max of exactly 0 is treated as unset and defers to the superclass, e.g.
                // before setMax has reached the data manager.
                return maxFromSync == 0 ? super.getMax() : maxFromSync;
            } catch (Exception e) {
                return super.getMax();
            }
        }

        @Override
        public Chakra.Pathway<EntityUchihaNPCBase> setMax(double d) {
            try {
                EntityUchihaNPCBase.this.func_184212_Q().func_187227_b(CHAKRA_MAX, (float) d);
            } catch (Exception e) {
        
            }
            return super.setMax(d);
        }

        @Override
        protected void onUpdate() {
            // With no target or a dead one, consume is called with -25.0 on counter values
            // divisible by 40; the negative amount means nothing is spent, and the same convention
            // is used for the -50 in the update override.
            if ((this.user.func_70638_az() == null || !this.user.func_70638_az().func_70089_S()) && 
                this.user.field_70173_aa % 40 == 0) {
                this.consume(-25.0D);
            }
        }
    }

    /**
     * All work happens only when field_72995_K is false, and any exception in the block, including
     * one from onGuardianUpdate, is swallowed.
     */
    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        
        try {
            if (!this.field_70170_p.field_72995_K) {
                // Any non-player target, such as a mob picked by retaliation, is dropped, so only
                // players stay targeted.
                if (this.func_70638_az() != null && !(this.func_70638_az() instanceof EntityPlayer)) {
                    this.func_70624_b(null);
                }
                
                // The pathway's onUpdate is driven only from here.
                this.chakraPathway.onUpdate();
                
                if (this.jutsuCooldownTicks > 0) {
                    this.jutsuCooldownTicks--;
                    this.func_184212_Q().func_187227_b(JUTSU_COOLDOWN, this.jutsuCooldownTicks);
                }
                
                if (this.specialAttackCooldown > 0) {
                    this.specialAttackCooldown--;
                }
                
                // Example: with max 4000 the threshold is 3200; at 3000 chakra, every counter
                // value divisible by 100 calls consumeChakra(-50) until 3200 is reached.
                if (this.field_70173_aa % 100 == 0 && this.getChakra() < this.getMaxChakra() * 0.8D) {
                    this.consumeChakra(-50.0D);
                }
                
                this.onGuardianUpdate();
            }
        } catch (Exception e) {
        }
    }



 
    /**
     * Returns 0.0 if the pathway throws, which makes remainingChakra report an empty pool.
     */
    public double getChakra() {
        try {
            return this.chakraPathway.getAmount();
        } catch (Exception e) {
            return 0.0D;
        }
    }

    /**
     * Get maximum chakra
     */
    public double getMaxChakra() {
        // 1000.0 is a fallback only for an exception from the pathway.
        try {
            return this.chakraPathway.getMax();
        } catch (Exception e) {
            return 1000.0D;
        }
    }

    /**
     * Get remaining chakra as a fraction of the maximum
     */
    public float remainingChakra() {
        try {
            // Example: 2000 of 4000 gives 0.5; dividing doubles by zero yields infinity or NaN
            // rather than an exception, so that case does not reach the 1.0 fallback.
            return (float)(this.getChakra() / this.getMaxChakra());
        } catch (Exception e) {
            return 1.0F;
        }
    }

    /**
     * Consume chakra
     */
    public boolean consumeChakra(double amount) {
        try {
            // The boolean from the pathway gates the basic chakra attack in func_70652_k; an
            // exception counts as failure.
            return this.chakraPathway.consume(amount);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Get chakra pathway
     */
    public GuardianChakraPathway getChakraPathway() {
        return this.chakraPathway;
    }



    public boolean canUseJutsu() {
        // Requires a current target as well as an expired cooldown.
        return this.jutsuCooldownTicks <= 0 && this.func_70638_az() != null;
    }

    public void setJutsuCooldown(int ticks) {
        this.jutsuCooldownTicks = ticks;
        this.func_184212_Q().func_187227_b(JUTSU_COOLDOWN, ticks);
    }

    public int getJutsuCooldown() {
        return this.jutsuCooldownTicks;
    }

    public boolean canUseSpecialAttack() {
        return this.specialAttackCooldown <= 0;
    }

    public void setSpecialAttackCooldown(int ticks) {
        this.specialAttackCooldown = ticks;
    }



    @Override
    public boolean func_70097_a(DamageSource source, float amount) {
        try {
            // Health is compared before super applies the damage, so this detects a hit at full
            // health.
            if (this.func_110143_aJ() == this.func_110138_aP() && source.func_76346_g() instanceof EntityPlayer) {
                EntityPlayer attacker = (EntityPlayer) source.func_76346_g();
                this.onFirstAttack(attacker);
            }
            
            // Runs for every hit whose source entity is a player, including the one that triggered
            // onFirstAttack.
            if (source.func_76346_g() instanceof EntityPlayer) {
                this.onAttackedBy((EntityPlayer) source.func_76346_g(), amount);
            }
        } catch (Exception e) {
        }
        
        // The normal damage path always runs, even if a hook threw.
        return super.func_70097_a(source, amount);
    }

    @Override
    public boolean func_70652_k(Entity entityIn) {
        boolean success = super.func_70652_k(entityIn);
        
        try {
            // Extra attacks follow only a melee hit that the superclass reports as successful
            // against a player.
            if (success && entityIn instanceof EntityPlayer) {
                EntityPlayer player = (EntityPlayer) entityIn;
                
                if (this.canUseSpecialAttack() && this.shouldUseSpecialAttack(player)) {
                    this.performSpecialAttack(player);
                } else if (this.canUseJutsu() && this.shouldUseJutsu(player)) {
                    this.performJutsu(player);
                } else if (this.func_70681_au().nextFloat() < 0.25F && this.consumeChakra(100.0D)) {
                    this.performBasicChakraAttack(player);
                }
            }
        } catch (Exception e) {
        }
        
        return success;
    }

    @Override
    protected void func_70609_aI() {
        super.func_70609_aI();
        
        try {
            if (!this.field_70170_p.field_72995_K) {
                // The flag, also saved to NBT, plus the field_70725_aQ == 1 check make the payout
                // happen at most once per entity.
                if (!this.hasGrantedReward() && this.field_70725_aQ == 1) {
                    this.grantRewards();
                    this.setHasGrantedReward(true);
                }
            }
        } catch (Exception e) {
        System.err.println("[UchihaGuardianBase] Error in death update: " + e.getMessage());
        }
    }

    /**
     * Rewards and messages both go to the nearest player within 32 blocks, looked up again for
     * each message, so with nobody in range nothing is given or sent.
     */
    private void grantRewards() {
        try {
            EntityPlayer player = this.findNearestPlayer();
            if (player == null) return;
            
            List<ItemStack> rewards = this.getRewardItems(player);
            List<String> messages = this.getRewardMessages();
            
            for (ItemStack reward : rewards) {
                // When func_70441_a returns false the stack is passed to func_71019_a instead.
                if (!player.field_71071_by.func_70441_a(reward)) {
                    player.func_71019_a(reward, false);
                }
            }
            
            for (String message : messages) {
                this.broadcastMessage(message);
            }
            
            this.field_70170_p.func_184148_a(null, this.field_70165_t, this.field_70163_u, this.field_70161_v,
                SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("entity.enderdragon.death")),
                SoundCategory.HOSTILE, 1.0F, 0.8F);
            
        System.out.println("[" + this.getClass().getSimpleName() + "] " + this.func_70005_c_() + " granted rewards to " + player.func_70005_c_());
            
        } catch (Exception e) {
            System.err.println("[UchihaGuardianBase] Error granting rewards: " + e.getMessage());
        }
    }

    public boolean hasGrantedReward() {
        try {
            return this.func_184212_Q().func_187225_a(HAS_GRANTED_REWARD);
        } catch (Exception e) {
            return false;
        }
    }

    public void setHasGrantedReward(boolean granted) {
        try {
            this.func_184212_Q().func_187227_b(HAS_GRANTED_REWARD, granted);
        } catch (Exception e) {
            System.err.println("[UchihaGuardianBase] Error setting reward status: " + e.getMessage());
        }
    }

    @Nullable
    protected EntityPlayer findNearestPlayer() {
        try {
            // Search radius of 32 blocks around the entity's position.
            return this.field_70170_p.func_184137_a(this.field_70165_t, this.field_70163_u, this.field_70161_v, 32.0D, false);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only 100 and 10000 are matched explicitly; any other value, including 1000, maps to
     * ItemRyo1000, so ryoDrop(500, 3) gives three of those.
     */
    protected static ItemStack ryoDrop(int denomination, int count) {
        Item item;
        switch(denomination) {
            case 100:
                item = ItemRyo100.block;
                break;
            case 10000:
                item = ItemRyo10000.block;
                break;
            default:
                item = ItemRyo1000.block;
                break;
        }
        
        // A null item or a count of zero or less yields the empty stack rather than a stack that
        // cannot hold items.
        return (item != null && count > 0) ? new ItemStack(item, count) : ItemStack.field_190927_a;
    }

    /**
     * Despite sending to players, only the single nearest player within 32 blocks receives the
     * text.
     */
    protected void broadcastMessage(String message) {
        try {
            EntityPlayer nearestPlayer = this.findNearestPlayer();
            if (nearestPlayer != null) {
                nearestPlayer.func_146105_b(new TextComponentString(message), false);
            }
        } catch (Exception e) {
        System.err.println("[UchihaGuardianBase] Error broadcasting message: " + e.getMessage());
        }
    }



    @Override
    public void func_70014_b(NBTTagCompound compound) {
        super.func_70014_b(compound);
        
        try {
            // Keys written here must match those read in func_70037_a; subclass data is appended
            // to the same compound.
            compound.func_74757_a("HasGrantedReward", this.hasGrantedReward());
            compound.func_74780_a("MaxChakra", this.getMaxChakra());
            compound.func_74780_a("Chakra", this.getChakra());
            compound.func_74768_a("JutsuCooldown", this.jutsuCooldownTicks);
            compound.func_74768_a("SpecialAttackCooldown", this.specialAttackCooldown);
            
            this.writeGuardianToNBT(compound);
        } catch (Exception e) {
        System.err.println("[UchihaGuardianBase] Error writing NBT: " + e.getMessage());
        }
    }

    @Override
    public void func_70037_a(NBTTagCompound compound) {
        super.func_70037_a(compound);
        
        try {
            this.setHasGrantedReward(compound.func_74767_n("HasGrantedReward"));
            // Max is restored before the current amount; keys absent from the compound read as 0.
            this.chakraPathway.setMax(compound.func_74769_h("MaxChakra"));
            this.chakraPathway.set(compound.func_74769_h("Chakra"));
            this.jutsuCooldownTicks = compound.func_74762_e("JutsuCooldown");
            this.specialAttackCooldown = compound.func_74762_e("SpecialAttackCooldown");
            
            this.readGuardianFromNBT(compound);
        } catch (Exception e) {
            // On any failure the reward flag is reset to false, while values already loaded stay
            // as read.
            this.setHasGrantedReward(false);
        }
    }

   
    /**
     * Always false, whatever the entity's state.
     */
    protected boolean func_70692_ba() {
        return false;
    }
}
