/*
 * Abstract hostile NPC base that adds a chakra pool and three abilities (Byakugan, Kaiten
 * rotation, Gentle Fist combo) on top of standard melee AI, and passes subclass behaviour through
 * abstract hooks. Chakra lives in the inner HyugaChakraPathway, which mirrors amount and max into
 * synced data keys so both sides read the same values; every ability spends through consumeChakra
 * and does nothing when the spend fails. The server-side tick counts down cooldowns and durations,
 * drains chakra while the Byakugan is on, regenerates chakra and auto-activates the Byakugan when
 * a target exists. Incoming hits may trigger a rotation, and landed melee hits chain a Gentle Fist
 * strike and possibly a subclass special attack or jutsu. On death, rewards go once to the nearest
 * player, and state round-trips through NBT with subclass extensions.
 */
package com.velralio.shinobiaddon.entity;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityCreature;
import net.minecraft.entity.EntityLivingBase;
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
import net.minecraft.init.MobEffects;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.pathfinding.PathNavigate;
import net.minecraft.pathfinding.PathNavigateGround;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.world.World;
import net.narutomod.Chakra;

public abstract class EntityHyugaNPCBase extends EntityCreature implements IMob {
   
    // DataParameters for multiplayer synchronization
    private static final DataParameter<Boolean> HAS_GRANTED_REWARD = 
        EntityDataManager.func_187226_a(EntityHyugaNPCBase.class, DataSerializers.field_187198_h);
    /**
     * Chakra amount and max are stored as Float keys, so the double values the pathway works with
     * are narrowed to float on every write.
     */
    private static final DataParameter<Float> CHAKRA_MAX = 
        EntityDataManager.func_187226_a(EntityHyugaNPCBase.class, DataSerializers.field_187193_c);
    private static final DataParameter<Float> CHAKRA_CURRENT = 
        EntityDataManager.func_187226_a(EntityHyugaNPCBase.class, DataSerializers.field_187193_c);
    /**
     * Mirrors jutsuCooldownTicks for the other side; server logic reads the plain field, and the
     * key is rewritten only by the tick's decrement or by setJutsuCooldown.
     */
    private static final DataParameter<Integer> JUTSU_COOLDOWN = 
        EntityDataManager.func_187226_a(EntityHyugaNPCBase.class, DataSerializers.field_187192_b);
    
    private static final DataParameter<Boolean> BYAKUGAN_ACTIVE = 
            EntityDataManager.func_187226_a(EntityHyugaNPCBase.class, DataSerializers.field_187198_h);
    private static final DataParameter<Boolean> IS_ROTATING = 
            EntityDataManager.func_187226_a(EntityHyugaNPCBase.class, DataSerializers.field_187198_h);
    /**
     * Built in the constructor body, after the parent constructor has already run func_70088_a, so
     * the pathway's setMax and set can write into keys that exist by then.
     */
    private final HyugaChakraPathway chakraPathway;
    private int jutsuCooldownTicks = 0;
    private int specialAttackCooldown = 0;
    /**
     * rotationCooldown blocks a new rotation for 100 ticks after each one, while rotationDuration
     * counts down the current rotation and clears IS_ROTATING when it reaches zero.
     */
    private int rotationCooldown = 0;
    private int rotationDuration = 0;
    /**
     * gentleFistCombo counts strikes in the current chain; comboResetTimer is set to 60 on every
     * strike and zeroes the combo when it runs out, so a chain breaks after 60 ticks without a
     * successful strike.
     */
    private int gentleFistCombo = 0;
    private int comboResetTimer = 0;
	private int byakuganDuration = 0;
    
    // Hyuga NPC specific constants
    private static final int BYAKUGAN_CHAKRA_COST_PER_TICK = 1;
    
    /**
     * chakraAmount becomes both the max and the starting amount, replacing the 3500 defaults.
     * func_184651_r and func_110147_ax run from the parent constructors before this body, so
     * subclass fields are still unset when initHyugaAI and applyHyugaAttributes are called.
     */
    public EntityHyugaNPCBase(World world, double chakraAmount) {
        super(world);
        this.func_70105_a(0.6F, 1.8F); // Standard player hitbox
        this.field_70138_W = 1.0F;
        
        // Initialize chakra pathway
        this.chakraPathway = new HyugaChakraPathway(this, chakraAmount);
        
        // Common setup
        setupBaseAttributes();
    }
    
    /**
     * Setup base attributes common to all Hyuga NPCs
     */
    private void setupBaseAttributes() {
        this.func_98053_h(true);
        this.func_96094_a(this.func_70005_c_());
        this.func_174805_g(true); // Custom name visible
    }
    
    protected PathNavigate func_175447_b(World worldIn) {
        PathNavigateGround navigator = new PathNavigateGround(this, worldIn);
        navigator.func_179693_d(true);
        return navigator;
    }
    
    @Override
    protected void func_70088_a() {
        super.func_70088_a();
        // Initialize synced data values with fallbacks
        try {
            this.func_184212_Q().func_187214_a(HAS_GRANTED_REWARD, false);
            this.func_184212_Q().func_187214_a(CHAKRA_MAX, 3500.0f);
            this.func_184212_Q().func_187214_a(CHAKRA_CURRENT, 3500.0f);
            this.func_184212_Q().func_187214_a(JUTSU_COOLDOWN, 0);
            this.func_184212_Q().func_187214_a(BYAKUGAN_ACTIVE, false);
            this.func_184212_Q().func_187214_a(IS_ROTATING, false);
        } catch (Exception e) {
            System.err.println("[HyugaNPCBase] Error in entityInit: " + e.getMessage());
        }
    }

    /**
     * Lower priority numbers win when tasks conflict, so it turns on whatever hurt it before
     * seeking the nearest player. initHyugaAI runs last, so subclass tasks are added after these
     * at whatever priorities the subclass chooses.
     */
    protected void func_184651_r() {
    	// Basic combat tasks
        this.field_70714_bg.func_75776_a(0, new EntityAISwimming(this));
        this.field_70714_bg.func_75776_a(1, new EntityAIAttackMelee(this, 1.3D, false));
        this.field_70714_bg.func_75776_a(2, new EntityAIMoveTowardsTarget(this, 1.0D, 32.0F));
        this.field_70714_bg.func_75776_a(3, new EntityAIWander(this, 1.0D));
        this.field_70714_bg.func_75776_a(4, new EntityAIWatchClosest(this, EntityPlayer.class, 8.0F));
        this.field_70714_bg.func_75776_a(5, new EntityAILookIdle(this));
        // Target tasks
        this.field_70715_bh.func_75776_a(1, new EntityAIHurtByTarget(this, false));
        this.field_70715_bh.func_75776_a(2, new EntityAINearestAttackableTarget(this, EntityPlayer.class, false));

    	// Hyuga-specific AI setup
        initHyugaAI();
    }
    
    @Override
    protected void func_110147_ax() { 	
        // Registers field_111264_e without giving it a value here, yet func_70652_k reads it as
        // the melee damage; applyHyugaAttributes runs after the 0.35, 0.6 and 40.0 values set
        // here, so a subclass can both set that attribute and override these.
        super.func_110147_ax();
        // Hyuga-specific attributes
        this.func_110140_aT().func_111150_b(SharedMonsterAttributes.field_111264_e);
        this.func_110148_a(SharedMonsterAttributes.field_111263_d).func_111128_a(0.35D); // Fast Hyuga movement
        this.func_110148_a(SharedMonsterAttributes.field_111266_c).func_111128_a(0.6D);
        this.func_110148_a(SharedMonsterAttributes.field_111265_b).func_111128_a(40.0D);
        
		// Subclasses apply their specific stats
        applyHyugaAttributes();
    }
    
    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        
        // All of this runs only on the server. The single catch swallows any exception, so a
        // failure in one step silently skips every later step for that tick, including
        // onHyugaUpdate.
        try {
            if (!this.field_70170_p.field_72995_K) {
                // Server-side chakra regeneration
                chakraPathway.onUpdate();
                
                // Only the decrement re-syncs the key; once the field reaches 0 nothing more is
                // written until setJutsuCooldown.
                if (jutsuCooldownTicks > 0) {
                    jutsuCooldownTicks--;
                    this.func_184212_Q().func_187227_b(JUTSU_COOLDOWN, jutsuCooldownTicks);
                }
                
                if (specialAttackCooldown > 0) {
                    specialAttackCooldown--;
                }
                
                if (rotationCooldown > 0) {
                    rotationCooldown--;
                }
                
                // IS_ROTATING is cleared only on the tick the count reaches 0, so
                // performRotation(20) gives 20 ticks of the damage cut in func_70097_a.
                if (rotationDuration > 0) {
                    rotationDuration--;
                    if (rotationDuration <= 0) {
                        setRotating(false);
                    }
                }
                                
                // While active, every 20th tick of field_70173_aa takes 20 chakra, so a full
                // 600-tick activation costs about 30 × 20 = 600 on top of the 50 to start. It
                // switches off early as soon as a drain returns false.
                if (isByakuganActive()) {
                    if (byakuganDuration > 0) {
                        byakuganDuration--;
                        // Consume chakra for Byakugan usage
                        if (this.field_70173_aa % 20 == 0) {
                        if (!consumeChakra(20)) {
                            deactivateByakugan();
                            }
                        }
                    } else {
                        // The duration is used up but the synced flag is still true; this is where
                        // the flag goes back to false.
                        deactivateByakugan();
                    }
                }
                
                // Gentle Fist combo system
                if (comboResetTimer > 0) {
                    comboResetTimer--;
                    if (comboResetTimer <= 0) {
                        gentleFistCombo = 0;
                    }
                }
                
                // Chakra regeneration
                if (this.field_70173_aa % 80 == 0) {
                    if (this.getChakra() < this.getMaxChakra() * 0.85) {
                    	consumeChakra(-40);
                    }
                }
                
                // Auto-activate Byakugan when spotting targets
                if (this.func_70638_az() != null && !isByakuganActive() && 
                    this.getChakra() > this.getMaxChakra() * 0.3) {
                    activateByakugan(600); // 30 seconds
                }
                
                // Subclass-specific updates
                onHyugaUpdate();
            }
        } catch (Exception e) {
            // Prevent crashes during world loading
        }
    }
    
    // ===== BYAKUGAN SYSTEM =====
    public void activateByakugan(int durationTicks) {
        // A failed spend leaves everything unchanged, so duration and flag are set only together
        // with the 50-chakra cost. Calling it while already active restarts the duration and
        // charges 50 again.
        if (consumeChakra(50)) {
            byakuganDuration = durationTicks;
            this.func_184212_Q().func_187227_b(BYAKUGAN_ACTIVE, true);
            // Visual/audio feedback
            this.field_70170_p.func_184148_a(null, this.field_70165_t, this.field_70163_u, this.field_70161_v,
                SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("entity.enderdragon.growl")),
                SoundCategory.HOSTILE, 0.5f, 1.5f);
        }
    }
    
    public void deactivateByakugan() {
        byakuganDuration = 0;
        this.func_184212_Q().func_187227_b(BYAKUGAN_ACTIVE, false);
    }
    
    /**
     * Reads the synced flag so both sides agree; any exception reads as inactive.
     */
    public boolean isByakuganActive() {
        try {
            return this.func_184212_Q().func_187225_a(BYAKUGAN_ACTIVE);
        } catch (Exception e) {
            return false;
        }
    }
    
    // ===== KAITEN ROTATION DEFENSE SYSTEM =====
    public void performRotation(int durationTicks) {
        // consumeChakra is evaluated only after the cooldown check passes, so no chakra is spent
        // while cooling down.
        if (rotationCooldown <= 0 && consumeChakra(150)) {
            rotationDuration = durationTicks;
            setRotating(true);
            rotationCooldown = 100; // 5 seconds cooldown
            
            // Push away nearby entities
            List<Entity> nearbyEntities = this.field_70170_p.func_72839_b(this, this.func_174813_aQ().func_186662_g(3.0));
            for (Entity entity : nearbyEntities) {
                if (entity instanceof EntityLivingBase) {
                    Vec3d knockbackDir = entity.func_174791_d().func_178788_d(this.func_174791_d()).func_72432_b();
                    entity.field_70159_w += knockbackDir.field_72450_a * 1.5;
                    entity.field_70181_x += 0.3;
                    entity.field_70179_y += knockbackDir.field_72449_c * 1.5;
                    entity.field_70133_I = true;
                }
            }
           
            // Visual effect
            this.field_70170_p.func_184148_a(null, this.field_70165_t, this.field_70163_u, this.field_70161_v,
                SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("entity.firework.blast")),
                SoundCategory.HOSTILE, 1.0f, 0.8f);
        }
    }
    
    public boolean isRotating() {
        try {
            return this.func_184212_Q().func_187225_a(IS_ROTATING);
        } catch (Exception e) {
            return false;
        }
    }
    
    public void setRotating(boolean rotating) {
        try {
            this.func_184212_Q().func_187227_b(IS_ROTATING, rotating);
        } catch (Exception e) {
            // Handle gracefully
        }
    }
    
    /**
     * Repeats performRotation's two gates without spending chakra; func_70097_a checks this before
     * rolling its 40% chance.
     */
    public boolean canRotate() {
        return rotationCooldown <= 0 && this.getChakra() >= 150.0;
    }
    
    // ===== GENTLE FIST SYSTEM =====
    public void performGentleFistStrike(EntityLivingBase target, float baseDamage) {
        // Everything, including the combo count, timer, damage, effects and sound, depends on
        // spending 30 chakra; a failed spend leaves the chain untouched.
        if (consumeChakra(30)) {
            gentleFistCombo++;
            comboResetTimer = 60; // 3 seconds to continue the combo
            
            // Each hit in the combo adds 15% damage
            float comboMultiplier = 1.0f + gentleFistCombo * 0.15f;
            float damage = baseDamage * comboMultiplier;
            target.field_70172_ad = 0;
            target.func_70097_a(DamageSource.func_76354_b(this, this), damage);
            
            // Chakra point strikes need the Byakugan
            if (isByakuganActive()) {
                if (gentleFistCombo >= 3) {
                    target.func_70690_d(new PotionEffect(MobEffects.field_76437_t, 60, 1, false, true));
                }
                if (gentleFistCombo >= 5) {
                    target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, 40, 2, false, true));
                }
                if (gentleFistCombo >= 8) {
                    target.func_70690_d(new PotionEffect(MobEffects.field_76419_f, 100, 2, false, true));
                }
            }
            
            this.field_70170_p.func_184148_a(null, target.field_70165_t, target.field_70163_u, target.field_70161_v,
                SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("entity.player.attack.crit")),
                SoundCategory.HOSTILE, 0.8f, 1.2f);
        }
    }

    public int getGentleFistCombo() {
        return gentleFistCombo;
    }
    
    /**
     * Ends the chain at once instead of waiting for comboResetTimer to run out.
     */
    public void resetCombo() {
        gentleFistCombo = 0;
        comboResetTimer = 0;
    }
    
    /**
     * Reads through the pathway, which reads the synced key; the 0.0 fallback makes canRotate and
     * the auto-activation check see an empty pool.
     */
    public double getChakra() {
        try {
            return chakraPathway.getAmount();
        } catch (Exception e) {
        	return 0.0;
        }
    }

    /**
     * The 1000.0 fallback applies only when the pathway throws, not when the synced max is 0,
     * which the pathway handles itself.
     */
    public double getMaxChakra() {
        try {
            return chakraPathway.getMax();
        } catch (Exception e) {
            return 1000.0;
        }
    }
    
    /**
     * Fraction of max left, e.g. 1750 of 3500 gives 0.5.
     */
    public float remainingChakra() {
        try {
            return (float) (getChakra() / getMaxChakra());
        } catch (Exception e) {
            return 1.0f;
        }
    }
    
    /**
     * Every ability spend and the tick's 80-tick regeneration go through here; a negative amount
     * is how chakra is added, and an exception counts as a failed spend.
     */
    public boolean consumeChakra(double amount) {
        try {
            return chakraPathway.consume(amount);
        } catch (Exception e) {
            return false;
        }
    }
    
    public HyugaChakraPathway getChakraPathway() {
        return chakraPathway;
    }
    
    
    // ===== JUTSU COOLDOWN SYSTEM =====
    public boolean canUseJutsu() {
        // Also needs a current attack target, so this is false between fights even when the
        // cooldown has expired.
        return jutsuCooldownTicks <= 0 && this.func_70638_az() != null;
    }
    
    /**
     * Writes the field and the synced key together; the tick then counts the field down.
     */
    public void setJutsuCooldown(int ticks) {
        jutsuCooldownTicks = ticks;
        this.func_184212_Q().func_187227_b(JUTSU_COOLDOWN, ticks);
    }
    
    public int getJutsuCooldown() {
        return jutsuCooldownTicks;
    }
    
    // ===== SPECIAL ATTACK SYSTEM =====
    public boolean canUseSpecialAttack() {
        // The server field is not synced, but it is saved to NBT.
        return specialAttackCooldown <= 0;
    }
    
    public void setSpecialAttackCooldown(int ticks) {
        this.specialAttackCooldown = ticks;
    }
    
    @Override
    public boolean func_70097_a(DamageSource source, float amount) {
        try {
            // 40% chance to use Kaiten rotation when hit directly by an entity
            if (canRotate() && source.func_76364_f() != null && this.func_70681_au().nextFloat() < 0.4f) {
                performRotation(20); // 1 second rotation
                return false; // Negate the damage
            }
            
            // Reduced damage while rotating
            if (isRotating()) {
                // Applies to every hit during the rotation, e.g. 10 becomes 2; the reduced amount
                // is what onAttackedBy and super receive.
                amount *= 0.2f; // 80% damage reduction
            }
            
            // Track first attack from a player
            if (this.func_110143_aJ() == this.func_110138_aP() && source.func_76346_g() instanceof EntityPlayer) {
                EntityPlayer attacker = (EntityPlayer) source.func_76346_g();
                onFirstAttack(attacker);
            }
            
            // Hyuga-specific damage reductions/reflections
            if (source.func_76346_g() instanceof EntityPlayer) {
                onAttackedBy((EntityPlayer) source.func_76346_g(), amount);
            }
        } catch (Exception e) {
            // Prevent crashes
        }
        
        // Also reached when the try block throws, so damage is still applied, at the possibly
        // reduced amount.
        return super.func_70097_a(source, amount);
    }
    
    @Override
    public boolean func_70652_k(Entity entityIn) {
        // The result of super is ignored; success comes from the direct damage call below using
        // field_111264_e, and it gates everything after it.
        super.func_70652_k(entityIn);
        boolean success = entityIn.func_70097_a(DamageSource.func_76358_a(this), (float) this.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111126_e());
        try {
            if (success && entityIn instanceof EntityLivingBase) {
                EntityLivingBase target = (EntityLivingBase) entityIn;
                
                // Gentle Fist combo attack
                float baseDamage = (float) this.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111126_e();
                // This adds a second hit on top of the one just landed, at half the
                // attribute value. If there is less than 30 chakra, nothing is added and the combo
                // count stays as it is.
                performGentleFistStrike(target, baseDamage * 0.5f);
                
                // Special attack logic
                if (entityIn instanceof EntityPlayer) {
                    EntityPlayer player = (EntityPlayer) entityIn;
                    
                    // Try to use special attack
                    if (canUseSpecialAttack() && shouldUseSpecialAttack(player)) {
                        performSpecialAttack(player);
                    }
                    // Or try to use jutsu
                    else if (canUseJutsu() && shouldUseJutsu(player)) {
                        performJutsu(player);
                    }
                }
            }
        } catch (Exception e) {
            // Prevent crashes
        }
        return success;
    }
    
    // ===== REWARD SYSTEM =====
    @Override
    protected void func_70609_aI() {
        super.func_70609_aI();
        
        try {
            // field_70725_aQ == 1 limits this to one tick of the death sequence, and the persisted
            // flag blocks repeats. The flag is set even when grantRewards found no player, so
            // those rewards are never retried.
            if (!this.field_70170_p.field_72995_K && !hasGrantedReward() && this.field_70725_aQ == 1) {
                grantRewards();
                setHasGrantedReward(true);
            }
        } catch (Exception e) {
            System.err.println("[HyugaNPCBase] Error in death update: " + e.getMessage());
        }
    }
    
    private void grantRewards() {
        try {
            // Rewards go to whichever player is nearest within 32 blocks, who need not be the one
            // who landed the kill; with nobody in range the method returns with nothing granted.
            EntityPlayer player = findNearestPlayer();
            if (player == null) return;
            
            // Get rewards from subclass
            List<ItemStack> rewards = getRewardItems(player);
            List<String> messages = getRewardMessages();
            
            // Grant items
            for (ItemStack reward : rewards) {
                // Stacks that the inventory call rejects are passed to func_71019_a instead.
                if (!player.field_71071_by.func_70441_a(reward)) {
                    player.func_71019_a(reward, false);
                }
            }
            
            // Send messages
            for (String message : messages) {
                // broadcastMessage looks up the nearest player again, so each message goes to one
                // player only.
                broadcastMessage(message);
            }
            
            // Victory effects
            this.field_70170_p.func_184148_a(null, this.field_70165_t, this.field_70163_u, this.field_70161_v,
                SoundEvent.field_187505_a.func_82594_a(new ResourceLocation("entity.enderdragon.death")),
                SoundCategory.HOSTILE, 1.0f, 1.0f);
            
            System.out.println("[" + this.getClass().getSimpleName() + "] " + this.func_70005_c_() + " granted rewards to " + player.func_70005_c_());
            
        } catch (Exception e) {
            System.err.println("[HyugaNPCBase] Error granting rewards: " + e.getMessage());
        }
    }
    
    // ===== UTILITY METHODS =====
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
            System.err.println("[HyugaNPCBase] Error setting reward status: " + e.getMessage());
        }
    }
    
    @Nullable
    protected EntityPlayer findNearestPlayer() {
        try {
            return this.field_70170_p.func_184137_a(this.field_70165_t, this.field_70163_u, this.field_70161_v, 32.0D, false);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Sends only to the nearest player within 32 blocks; with none found, the message is dropped.
     */
    protected void broadcastMessage(String message) {
        try {
            EntityPlayer nearestPlayer = findNearestPlayer();
            if (nearestPlayer != null) {
                nearestPlayer.func_146105_b(new TextComponentString(message), false);
            }
        } catch (Exception e) {
            System.err.println("[HyugaNPCBase] Error broadcasting message: " + e.getMessage());
        }
    }
    
    // ===== NBT HANDLING =====
    @Override
    public void func_70014_b(NBTTagCompound compound) {
        // Chakra values are written from the synced keys. rotationDuration, comboResetTimer and
        // IS_ROTATING are not saved, so after loading, any rotation in progress is gone and a
        // saved combo stays until the next strike restarts its timer.
        super.func_70014_b(compound);
        
        try {
            // Base Hyuga data
            compound.func_74757_a("HasGrantedReward", hasGrantedReward());
            compound.func_74780_a("MaxChakra", getMaxChakra());
            compound.func_74780_a("Chakra", getChakra());
            compound.func_74768_a("JutsuCooldown", jutsuCooldownTicks);
            compound.func_74768_a("SpecialAttackCooldown", specialAttackCooldown);
            compound.func_74768_a("RotationCooldown", rotationCooldown);
            compound.func_74757_a("ByakuganActive", isByakuganActive());
            compound.func_74768_a("ByakuganDuration", byakuganDuration);
            compound.func_74768_a("GentleFistCombo", gentleFistCombo);
            
            // Subclass-specific data
            writeHyugaToNBT(compound);
            
        } catch (Exception e) {
            System.err.println("[HyugaNPCBase] Error writing NBT: " + e.getMessage());
        }
    }
    
    @Override
    public void func_70037_a(NBTTagCompound compound) {
        super.func_70037_a(compound);
        
        try {
            setHasGrantedReward(compound.func_74767_n("HasGrantedReward"));
            // The max is restored before the amount, and both also rewrite the synced keys through
            // the pathway overrides.
            chakraPathway.setMax(compound.func_74769_h("MaxChakra"));
            chakraPathway.set(compound.func_74769_h("Chakra"));
            jutsuCooldownTicks = compound.func_74762_e("JutsuCooldown");
            specialAttackCooldown = compound.func_74762_e("SpecialAttackCooldown");
            rotationCooldown = compound.func_74762_e("RotationCooldown");
            byakuganDuration = compound.func_74762_e("ByakuganDuration");
            gentleFistCombo = compound.func_74762_e("GentleFistCombo");
            
            // A saved flag with no time left is not restored, so the flag keeps its current value.
            if (compound.func_74767_n("ByakuganActive") && byakuganDuration > 0) {
                this.func_184212_Q().func_187227_b(BYAKUGAN_ACTIVE, true);
            }
            
            // Subclass-specific data
            readHyugaFromNBT(compound);
            
        } catch (Exception e) {
            // Only the reward flag is reset on a read failure; fields read before the failure keep
            // their loaded values.
            setHasGrantedReward(false);
        }
    }
    
    protected boolean func_70692_ba() {
        return false;
    }
    
    // ===== ABSTRACT METHODS FOR SUBCLASSES =====
    
    /** Initialize Hyuga NPC-specific AI tasks */
    protected abstract void initHyugaAI();
    
    /** Apply Hyuga-specific attributes and stats */
    protected abstract void applyHyugaAttributes();
    
    /** Called every update tick for subclass-specific behavior */
    protected abstract void onHyugaUpdate();
    
    /** Called when first attacked by a player */
    protected abstract void onFirstAttack(EntityPlayer player);
    
    /** Called when attacked by a player (for reflection, etc.) */
    protected abstract void onAttackedBy(EntityPlayer attacker, float damage);
    
    /** Determine if this NPC should use jutsu against current target */
    protected abstract boolean shouldUseJutsu(EntityPlayer target);
    
    /** Perform jutsu attack */
    protected abstract void performJutsu(EntityPlayer target);
    
    /** Determine if this NPC should use special attack */
    protected abstract boolean shouldUseSpecialAttack(EntityPlayer target);
    
    /** Perform special attack */
    protected abstract void performSpecialAttack(EntityPlayer target);
    
    /** Get reward items when defeated */
    protected abstract List<ItemStack> getRewardItems(EntityPlayer player);
    
    /** Get reward messages when defeated */
    protected abstract List<String> getRewardMessages();
    
    /** Write subclass-specific data to NBT */
    protected abstract void writeHyugaToNBT(NBTTagCompound compound);
    
    /** Read subclass-specific data from NBT */
    protected abstract void readHyugaFromNBT(NBTTagCompound compound);
    
    /**
     * Stores the amount and max in the data manager and also passes them to the parent's set and
     * setMax, so the parent keeps the same values as a fallback. Getters prefer the synced keys
     * and use the parent's values only when the read throws or, for max, when the synced value is
     * 0.
     */
    public class HyugaChakraPathway extends Chakra.Pathway<EntityHyugaNPCBase> {
        protected HyugaChakraPathway(EntityHyugaNPCBase entityIn, double max) {
            super(entityIn);
            this.setMax(max);
            this.set(max);
        }
        
        @Override
        public double getAmount() {
            try {
                // floatValue is widened back to double, so the amount carries only float
                // precision.
                return EntityHyugaNPCBase.this.func_184212_Q().func_187225_a(CHAKRA_CURRENT).floatValue();
            } catch (Exception e) {
                return super.getAmount();
            }
        }
        
        @Override
        public void set(double amountIn) {
            try {
                EntityHyugaNPCBase.this.func_184212_Q().func_187227_b(CHAKRA_CURRENT, (float) amountIn);
            } catch (Exception e) {
                // Handle gracefully
            }
            super.set(amountIn);
        }
        
        @Override
        public double getMax() {
            try {
                float maxFromSync = EntityHyugaNPCBase.this.func_184212_Q().func_187225_a(CHAKRA_MAX).floatValue();
                // Use synced value if set, otherwise fallback to local
                return maxFromSync == 0.0f ? super.getMax() : maxFromSync;
            } catch (Exception e) {
                return super.getMax(); // Fallback to local value
            }
        }
        
        @Override
        public Chakra.Pathway<EntityHyugaNPCBase> setMax(double d) {
            try {
                EntityHyugaNPCBase.this.func_184212_Q().func_187227_b(CHAKRA_MAX, (float) d);
            } catch (Exception e) {
                // Handle gracefully
            }
            return super.setMax(d);
        }
        
        @Override
        protected void onUpdate() {
            // Passive regeneration while the owner has no attack target or its target is dead:
            // consume(-30) runs every 40 ticks of field_70173_aa. The owner's tick calls this
            // before its cooldowns and its own 80-tick regeneration.
            if (this.user.func_70638_az() == null || 
                !this.user.func_70638_az().func_70089_S()) {
                if (this.user.field_70173_aa % 40 == 0) {
                    this.consume(-30);
                }
            }
        }
    }
}
