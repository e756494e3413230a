/*
 * Defines a boss NPC on top of the elite ninja base, with its stats read from config. On each
 * update it counts down three ability cooldowns and recomputes a fight phase from the health
 * fraction. It then tries at most one action in a fixed priority: Tsukuyomi, Yachihoko, Blaze
 * Porcupine, then a random Katon jutsu on a phase-dependent tick interval. The phase also scales
 * melee damage, Katon power and the Katon cooldown. Rolling the rewards sets a flag that the
 * reward messages read, so items must be rolled before messages are built.
 */
package com.velralio.shinobiaddon.entity.npc;

import com.velralio.shinobiaddon.config.BossStatsConfig;
import com.velralio.shinobiaddon.config.MSAbilityConfig;
import com.velralio.shinobiaddon.entity.EntityEliteNinjaNPCBase;
import com.velralio.shinobiaddon.handler.dojutsuabilites.GenjutsuBreakoutHandler;
import com.velralio.shinobiaddon.items.KGs.ItemBlazeRelease;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.ItachiTsukuyomi;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.YachihokoAbility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.block.material.Material;
import net.minecraft.entity.Entity;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.EntityAIAttackMelee;
import net.minecraft.entity.ai.EntityAIHurtByTarget;
import net.minecraft.entity.ai.EntityAILookIdle;
import net.minecraft.entity.ai.EntityAIMoveTowardsTarget;
import net.minecraft.entity.ai.EntityAINearestAttackableTarget;
import net.minecraft.entity.ai.EntityAISwimming;
import net.minecraft.entity.ai.EntityAIWander;
import net.minecraft.entity.ai.EntityAIWatchClosest;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.MobEffects;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumHand;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.narutomod.item.ItemJutsu;
import net.narutomod.item.ItemKaton;
import net.narutomod.procedure.ProcedureUtils;

/**
 * Nanashi Uchiha — Uchiha boss.
 * Casts Katon, uses Mangekyo jutsu (Yachihoko, Tsukuyomi) and Blaze Porcupine.
 * Drops Ryo and, by chance, a Mangekyo Sharingan.
 */
public class EntityNanashiUchiha extends EntityEliteNinjaNPCBase {
    
    /**
     * Set by onFirstAttack and saved to NBT, so the greeting is broadcast only once per entity,
     * even across reloads.
     */
    private boolean hasShownFirstAttackMessage = false;
    /**
     * Written by getRewardItems and read by getRewardMessages. It is not saved to NBT, so it only
     * reflects a roll made earlier on this same instance.
     */
    private boolean lastRewardDroppedEyes = false;
    /**
     * Tick counters shared by the three special abilities. Each drops by one per onEliteUpdate
     * while positive, and zero means ready.
     */
    private int yachihokoCooldown = 0;
    private int tsukuyomiCooldown = 0;
    private int blazeCooldown = 0;
    
    /**
     * performJutsu uses the ordinal in its cooldown and power arithmetic, so reordering the
     * constants changes those values.
     */
    private enum FightPhase {
        CALM(1.0f),
        SERIOUS(1.15f),
        DESPERATE(1.35f);
        
        /**
         * Applied to the attack-damage attribute in func_70652_k.
         */
        public final float damageMultiplier;
        FightPhase(float mult) { this.damageMultiplier = mult; }
    }
    
    /**
     * updatePhase recomputes this every tick, so the saved value only matters between loading and
     * the first update.
     */
    private FightPhase currentPhase = FightPhase.CALM;
    
    /**
     * A name-based UUID gives the same value on every run, so every Mangekyo this class builds
     * carries the same original owner.
     */
    private static final UUID NANASHI_UUID = UUID.nameUUIDFromBytes("Nanashi".getBytes());
    
    /**
     * performJutsu tries these in a freshly shuffled order each time and casts the first
     * affordable one that succeeds.
     */
    private static final ItemJutsu.JutsuEnum[] NANASHI_JUTSU_POOL = {
        ItemKaton.GREATFIREBALL, ItemKaton.GFANNIHILATION, ItemKaton.GREATFLAME,
        ItemKaton.HIDINGINASH, ItemKaton.BARRIER
    };
    
    /**
     * Counted in update ticks (300 ticks is 15 seconds at 20 ticks per second).
     */
    private static final int BLAZE_SPIKE_COOLDOWN = 300;
    
    public EntityNanashiUchiha(World world) {
        super(world);
        equipNanashiGear();
    }
    
    @Override protected double getBaseMaxChakra() { return BossStatsConfig.nanashiChakra; }
    @Override protected double getBaseHealth() { return BossStatsConfig.nanashiHealth; }
    @Override protected double getBaseAttackDamage() { return BossStatsConfig.nanashiDamage; }
    @Override protected double getBaseMoveSpeed() { return BossStatsConfig.nanashiSpeed; }
    @Override protected double getBaseFollowRange() { return 48; }
    @Override protected double getBaseKnockbackResistance() { return 0.5D; }
    @Override protected double getBaseArmor() { return BossStatsConfig.nanashiArmor; }
    @Override protected double getBaseArmorToughness() { return BossStatsConfig.nanashiArmorToughness; }
    
    @Override
    protected void applyEliteAttributes() {
        // Replaces the base attribute logic by setting health straight to the configured base
        // health, with no further scaling.
        this.func_70606_j((float) getBaseHealth());
    }
    
    @Override
    protected double getPassiveChakraRegen() { return 80.0; }
    
    private void equipNanashiGear() {
        // Any exception while building the helmet is swallowed, so the entity still spawns, just
        // without head gear.
        try {
            // Mangekyo Sharingan in the head slot, never dropped as equipment
            this.func_184201_a(EntityEquipmentSlot.HEAD, createNanashiMangekyo());
            this.func_184642_a(EntityEquipmentSlot.HEAD, 0.0F);
        } catch (Exception ignored) {}
    }
    
    /**
     * The same builder makes both the worn helmet and the reward drop: three tomoe, Mangekyo
     * unlocked under the key "nanashi", Mangekyo form, fixed owner and a purple display name.
     */
    private ItemStack createNanashiMangekyo() {
        ItemStack helmet = new ItemStack(ItemDynamicSharingan.helmet, 1);
        ItemDynamicSharingan.initializeSharingan(helmet);
        ItemDynamicSharingan.setTomoeLevel(helmet, 3);
        ItemDynamicSharingan.unlockMangekyo(helmet, "nanashi");
        ItemDynamicSharingan.setSharinganForm(helmet, ItemDynamicSharingan.FORM_MANGEKYO);
        ProcedureUtils.setOriginalOwner(helmet, NANASHI_UUID);
        helmet.func_151001_c(TextFormatting.DARK_PURPLE + "Nanashi's Mangekyo Sharingan");
        return helmet;
    }
    
    @Override
    protected void initEliteAI() {
        // Both task lists are cleared first so these tasks replace, rather than stack with, any
        // tasks added earlier.
        this.field_70714_bg.field_75782_a.clear();
        this.field_70715_bh.field_75782_a.clear();
        
        this.field_70714_bg.func_75776_a(0, new EntityAISwimming(this));
        // A lower priority number runs first. The melee chase runs at speed 1.4, and false means
        // it does not keep its path once the target leaves sight.
        this.field_70714_bg.func_75776_a(1, new EntityAIAttackMelee(this, 1.4D, false));
        this.field_70714_bg.func_75776_a(2, new EntityAIMoveTowardsTarget(this, 1.2D, 22.0F));
        this.field_70714_bg.func_75776_a(5, new EntityAIWander(this, 1.0D));
        this.field_70714_bg.func_75776_a(6, new EntityAIWatchClosest(this, EntityPlayer.class, 18.0F));
        this.field_70714_bg.func_75776_a(7, new EntityAILookIdle(this));
        
        // Target selection: retaliate against whoever hurt it first, otherwise pick the nearest
        // player it can see.
        this.field_70715_bh.func_75776_a(0, new EntityAIHurtByTarget(this, false));
        this.field_70715_bh.func_75776_a(1, new EntityAINearestAttackableTarget(this, EntityPlayer.class, true));
    }
    
    @Override
    protected void onEliteUpdate() {
        // When the entity counts as in water but is not inside water material, a small upward push
        // plus the on-ground flag keep it standing at the surface.
        if (this.func_70090_H() && !this.func_70055_a(Material.field_151586_h)) {
            this.field_70181_x = 0.08D;
            this.field_70122_E = true;
        }
        
        // Cooldowns tick before any early return below, so they keep counting while there is no
        // living player target.
        if (this.yachihokoCooldown > 0) this.yachihokoCooldown--;
        if (this.tsukuyomiCooldown > 0) this.tsukuyomiCooldown--;
        if (this.blazeCooldown > 0) this.blazeCooldown--;
        
        // The phase is refreshed even without a target, so the buffs and dialogue can trigger from
        // any damage.
        updatePhase();
        
        if (!(this.func_70638_az() instanceof EntityPlayer)) return;
        EntityPlayer target = (EntityPlayer) this.func_70638_az();
        if (!target.func_70089_S()) return;
        
        float distance = this.func_70032_d(target);
        
        // Each chosen branch returns, even if the cast then aborts, so at most one ability runs
        // per tick. Tsukuyomi and Blaze are locked out in CALM, while Yachihoko works in every
        // phase.
        if (this.currentPhase != FightPhase.CALM && shouldCastTsukuyomi(target, distance)) {
            castTsukuyomi(target);
            return;
        }
        
        if (shouldCastYachihoko(distance)) {
            castYachihoko();
            return;
        }
        
        if (this.currentPhase != FightPhase.CALM && shouldCastBlazeSpike(distance)) {
            castBlazeSpike(target);
            return;
        }
        
        // Katon attempts happen only on ticks divisible by 80 (CALM), 60 (SERIOUS) or 45
        // (DESPERATE), and shouldUseJutsu must also pass.
        int frequency = this.currentPhase == FightPhase.DESPERATE ? 45 
            : this.currentPhase == FightPhase.SERIOUS ? 60 : 80;
        if (this.field_70173_aa % frequency == 0 && shouldUseJutsu(target)) {
            this.performJutsu(target);
        }
    }
    
    private void updatePhase() {
        // Fraction of max health. For example, 150/500 = 0.3 gives DESPERATE and 300/500 = 0.6
        // gives SERIOUS, since both bounds are inclusive. Healing can move the phase back up.
        float healthPercent = this.func_110143_aJ() / this.func_110138_aP();
        FightPhase oldPhase = this.currentPhase;
        if (healthPercent <= 0.3f) this.currentPhase = FightPhase.DESPERATE;
        else if (healthPercent <= 0.6f) this.currentPhase = FightPhase.SERIOUS;
        else this.currentPhase = FightPhase.CALM;
        
        if (this.currentPhase != oldPhase && this.currentPhase == FightPhase.DESPERATE) {
            this.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 9999, 0)); // Speed
            this.func_70690_d(new PotionEffect(MobEffects.field_76429_m, 9999, 0)); // Resistance
            this.broadcastMessage(TextFormatting.DARK_PURPLE + "Nanashi Uchiha: " 
                + TextFormatting.WHITE + "\"Enough games. Look into my eyes.\"");
        }
    }
    
    // ── Yachihoko ──
    
    private boolean shouldCastYachihoko(float distance) {
        // Cheap checks, so the caller can skip castYachihoko when it could not be paid for.
        return this.yachihokoCooldown <= 0
            && distance <= MSAbilityConfig.yachihoko_radius
            && this.getChakra() >= MSAbilityConfig.yachihoko_chakraCost;
    }
    
    private void castYachihoko() {
        // If the chakra cannot be spent, the method exits before setting the cooldown, so the cast
        // is retried on the next tick.
        if (!this.consumeChakra(MSAbilityConfig.yachihoko_chakraCost)) return;
        this.yachihokoCooldown = MSAbilityConfig.yachihoko_cooldown;
        // Returns the amount drained, and nothing is absorbed when it is zero or less.
        double drained = YachihokoAbility.castDrainByNpc(this, false);
        if (drained > 0) {
            double absorbed = drained * MSAbilityConfig.yachihoko_absorptionRate;
            // The absorbed share is passed to consumeChakra negated. For example, 200 drained at a
            // rate of 0.5 gives 100.
            this.consumeChakra(-absorbed);
            this.broadcastMessage(TextFormatting.DARK_PURPLE + "Nanashi: \"Yachihoko. Your chakra is mine now.\"");
        }
    }
    
    // ── Tsukuyomi ──
    
    private boolean shouldCastTsukuyomi(EntityPlayer target, float distance) {
        // Needs the ability off cooldown, the target in range and in line of sight, enough chakra,
        // the target not already trapped, and the target in neither creative nor spectator mode.
        return this.tsukuyomiCooldown <= 0
            && distance <= MSAbilityConfig.tsukuyomi_range
            && this.func_70635_at().func_75522_a(target)
            && this.getChakra() >= MSAbilityConfig.tsukuyomi_chakraCost
            && !ItachiTsukuyomi.isTrappedInTsukuyomi(target)
            && !target.field_71075_bZ.field_75098_d
            && !target.func_175149_v();
    }
    
    private void castTsukuyomi(EntityPlayer target) {
        if (!this.consumeChakra(MSAbilityConfig.tsukuyomi_chakraCost)) return;
        
        // Stopping navigation and snapping to face the target keeps the boss still and looking at
        // the victim while the genjutsu starts.
        this.func_70661_as().func_75499_g();
        faceEntityInstant(target);
        
        ItachiTsukuyomi.trapInTsukuyomi(target, this,
            MSAbilityConfig.tsukuyomi_duration, MSAbilityConfig.tsukuyomi_chakraDrain, false);
        
        // The breakout challenge only starts for server-side player instances, and the trap itself
        // applies either way.
        if (target instanceof EntityPlayerMP) {
            GenjutsuBreakoutHandler.startBreakoutChallenge(
                (EntityPlayerMP) target, "Tsukuyomi", GenjutsuBreakoutHandler.TIER_STRONG);
        }
        
        // The cooldown is set only after chakra was spent, so a failed payment leaves Tsukuyomi
        // ready.
        this.tsukuyomiCooldown = MSAbilityConfig.tsukuyomi_cooldown;
        this.broadcastMessage(TextFormatting.DARK_RED + "Nanashi: \"Tsukuyomi. Suffer for a day in a single second.\"");
    }
    
    // ── Blaze Porcupine ──
    
    private boolean shouldCastBlazeSpike(float distance) {
        // Close range only: within 6 blocks of the target.
        return this.blazeCooldown <= 0
            && distance <= 6.0f
            && this.getChakra() >= ItemBlazeRelease.BLAZE_PORCUPINE.chakraUsage;
    }
    
    private void castBlazeSpike(EntityPlayer target) {
        double cost = ItemBlazeRelease.BLAZE_PORCUPINE.chakraUsage;
        // Chakra is checked here but spent only after a successful cast. The cooldown is set
        // before the attempt, so even a failed cast waits 300 ticks.
        if (this.getChakra() < cost) return;
        this.blazeCooldown = BLAZE_SPIKE_COOLDOWN;
        
        boolean cast = false;
        try {
            ItemJutsu.JutsuEnum jutsuEnum = ItemBlazeRelease.BLAZE_PORCUPINE;
            // Cast with an empty stack and a fixed power of 5. An exception counts as a failed
            // cast.
            cast = jutsuEnum.jutsu.createJutsu(ItemStack.field_190927_a, this, 5.0f);
        } catch (Exception ignored) {}
        
        if (cast) {
            this.consumeChakra(cost);
            // Only the target sees this line, and the false flag sends it to chat rather than the
            // action bar.
            target.func_146105_b(new TextComponentString(
                TextFormatting.DARK_GRAY + "Nanashi: \"Enton — Blaze Spike!\""), false);
        }
    }
    
    // ── Standard jutsu override ──
    
    @Override
    protected boolean shouldUseJutsu(EntityPlayer target) {
        // Gate for the generic Katon attempt: closer than 24 blocks, base jutsu cooldown finished,
        // at least 100 chakra, and line of sight.
        return this.func_70032_d(target) < 24.0f
            && this.getJutsuCooldown() <= 0
            && this.getChakra() >= 100.0
            && this.func_70635_at().func_75522_a(target);
    }
    
    @Override
    protected void performJutsu(EntityPlayer target) {
        this.func_70661_as().func_75499_g();
        faceEntityInstant(target);
        
        // Shuffling index positions with the entity's own random source gives a new casting order
        // on each attempt.
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < NANASHI_JUTSU_POOL.length; i++) order.add(i);
        Collections.shuffle(order, this.field_70146_Z);
        
        // CALM gives a cooldown of 180 and power 6, SERIOUS 135 and 8, DESPERATE 90 and 10. The 60
        // floor is not reached with three phases.
        int cooldown = Math.max(60, 180 - this.currentPhase.ordinal() * 45);
        float power = 6.0f + this.currentPhase.ordinal() * 2.0f;
        
        for (int idx : order) {
            ItemJutsu.JutsuEnum jutsuEnum = NANASHI_JUTSU_POOL[idx];
            // Both checks run per entry, so cheaper jutsu can still be cast when a costlier one is
            // unaffordable.
            if (!this.canUseJutsu() || this.getChakra() < jutsuEnum.chakraUsage) continue;
            
            boolean cast = false;
            // An exception is treated as a failed cast, and the loop moves on to the next jutsu.
            try { cast = jutsuEnum.jutsu.createJutsu(ItemStack.field_190927_a, this, power); } catch (Exception ignored) {}
            
            if (cast) {
                this.consumeChakra(jutsuEnum.chakraUsage);
                this.setJutsuCooldown(cooldown);
                // On success the boss pays the chakra, takes the phase cooldown and gains a
                // 120-tick fire resistance effect.
                this.func_70690_d(new PotionEffect(MobEffects.field_76426_n, 120, 0));
                target.func_146105_b(new TextComponentString(
                    TextFormatting.DARK_RED + "Nanashi: \"Katon — " + jutsuEnum.getName() + "!\""), false);
                return;
            }
        }
        // When every entry fails, a short 20-tick cooldown lets the next scheduled tick try again.
        this.setJutsuCooldown(20);
    }
    
    @Override
    public boolean func_70652_k(Entity entityIn) {
        // The attack-damage attribute is scaled by the phase. For example, 20 × 1.35 = 27 in
        // DESPERATE.
        float damage = (float) this.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111126_e();
        damage *= this.currentPhase.damageMultiplier;
        this.func_184609_a(EnumHand.MAIN_HAND);
        return entityIn.func_70097_a(DamageSource.func_76358_a(this), damage);
    }
    
    /**
     * The base special-attack path is disabled, and its perform hook does nothing.
     */
    @Override protected boolean shouldUseSpecialAttack(EntityPlayer target) { return false; }
    @Override protected void performSpecialAttack(EntityPlayer target) {}
    
    @Override
    protected void performBasicChakraAttack(EntityPlayer target) {
        // The basic chakra attack only shows an action-bar message (true flag) and deals no
        // damage.
        target.func_146105_b(new TextComponentString(
            TextFormatting.DARK_PURPLE + "Nanashi's genjutsu presses on your mind..."), true);
    }
    
    @Override
    protected void onFirstAttack(EntityPlayer attacker) {
        if (!this.hasShownFirstAttackMessage) {
            // Every player inside the bounding box grown by 30 blocks gets the greeting, and the
            // flag then blocks repeats.
            this.field_70170_p.func_72872_a(EntityPlayer.class, 
                this.func_174813_aQ().func_186662_g(30.0D))
                .forEach(p -> p.func_145747_a(new TextComponentString(
                    TextFormatting.DARK_PURPLE + "Nanashi Uchiha: " + TextFormatting.WHITE 
                    + "\"So you've come to challenge me... Foolish.\"")));
            this.hasShownFirstAttackMessage = true;
        }
    }
    
    @Override
    protected void onAttackedBy(EntityPlayer attacker, float damage) {
        // Each hit makes the attacker both the attack target and the revenge target, overriding
        // the nearest-player choice.
        this.func_70624_b(attacker);
        this.func_70604_c(attacker);
    }
    
    @Override
    protected List<ItemStack> getRewardItems(EntityPlayer player) {
        List<ItemStack> rewards = new ArrayList<>();
        // The second argument ranges from 2 to 5, because nextInt(4) yields 0 to 3.
        rewards.add(ryoDrop(100, 2 + this.func_70681_au().nextInt(4)));
        // The roll is a plain probability check. For example, a drop chance of 0.1 gives the eyes
        // 10% of the time.
        this.lastRewardDroppedEyes = this.func_70681_au().nextFloat()
            < com.velralio.shinobiaddon.config.BossStatsConfig.nanashiDropChance;
        if (this.lastRewardDroppedEyes) {
            rewards.add(createNanashiMangekyo());
        }
        return rewards;
    }
    
    @Override
    protected List<String> getRewardMessages() {
        List<String> messages = new ArrayList<>();
        messages.add(TextFormatting.DARK_PURPLE + "Nanashi Uchiha has been defeated!");
        // This branch depends on getRewardItems having already set the flag for this defeat.
        if (this.lastRewardDroppedEyes) {
            messages.add(TextFormatting.GOLD + "You have claimed Nanashi's Mangekyo Sharingan!");
        } else {
            messages.add(TextFormatting.GRAY + "Their Mangekyo Sharingan stays just out of reach...");
        }
        return messages;
    }
    
    // ── NBT ──
    
    @Override
    protected void writeEliteToNBT(NBTTagCompound compound) {
        // The reward flag is left out on purpose in effect, since it only links the two reward
        // methods within a single defeat.
        compound.func_74757_a("hasShownFirstAttackMessage", this.hasShownFirstAttackMessage);
        compound.func_74768_a("yachihokoCooldown", this.yachihokoCooldown);
        compound.func_74768_a("tsukuyomiCooldown", this.tsukuyomiCooldown);
        compound.func_74768_a("blazeCooldown", this.blazeCooldown);
        compound.func_74778_a("currentPhase", this.currentPhase.name());
    }
    
    @Override
    protected void readEliteFromNBT(NBTTagCompound compound) {
        this.hasShownFirstAttackMessage = compound.func_74767_n("hasShownFirstAttackMessage");
        this.yachihokoCooldown = compound.func_74762_e("yachihokoCooldown");
        this.tsukuyomiCooldown = compound.func_74762_e("tsukuyomiCooldown");
        this.blazeCooldown = compound.func_74762_e("blazeCooldown");
        // A missing or unknown phase name makes valueOf throw, so the phase falls back to CALM.
        // updatePhase overwrites it on the next tick anyway.
        try {
            this.currentPhase = FightPhase.valueOf(compound.func_74779_i("currentPhase"));
        } catch (Exception e) {
            this.currentPhase = FightPhase.CALM;
        }
    }

    /**
     * Fixed display name, whatever the entity's custom name is.
     */
    @Override
    public String func_70005_c_() { return "Nanashi Uchiha"; }
}
