/*
 * Defines a boss NPC whose behaviour escalates through three health-based phases, each raising its
 * melee damage, jutsu frequency and jutsu power. On every update tick, onEliteUpdate counts down
 * the Bishamonten cooldown and calls updatePhase to recompute the phase from current health. It
 * then acts only if it has a living player target: outside the first phase it tries Bishamonten,
 * and otherwise it tries a fire jutsu from the fixed pool on a phase-dependent tick interval. The
 * phase, the greeting flag and the Bishamonten cooldown are saved to NBT, so a reloaded boss
 * resumes where it stopped. getRewardItems records whether the eye helmet dropped, and
 * getRewardMessages reads that flag to pick its closing line.
 */
package com.velralio.shinobiaddon.entity.npc;

import com.velralio.shinobiaddon.config.BossStatsConfig;
import com.velralio.shinobiaddon.config.MSAbilityConfig;
import com.velralio.shinobiaddon.entity.EntityEliteNinjaNPCBase;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.BishamontenAbility;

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
import net.minecraft.init.MobEffects;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.util.DamageSource;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.narutomod.item.ItemJutsu;
import net.narutomod.item.ItemKaton;
import net.narutomod.procedure.ProcedureUtils;

public class EntityFugakuUchiha extends EntityEliteNinjaNPCBase {
    /**
     * Health bands set by updatePhase: above 60% is COMPOSED, above 30% up to 60% is SERIOUS, and
     * 30% or below is WRATH; ordinal() also drives jutsu cooldown and power in performJutsu.
     */
    private enum FightPhase {
        COMPOSED(1f),
        SERIOUS(1.15f),
        WRATH(1.4f);

        /**
         * Multiplies melee damage in func_70652_k; for example, a base attack of 10 becomes 11.5
         * in SERIOUS and 14 in WRATH.
         */
        public final float damageMultiplier;
        FightPhase(float damageMultiplier) { this.damageMultiplier = damageMultiplier; }
    }

    /**
     * Saved to NBT, so the challenge message is sent once per boss, even across reloads.
     */
    private boolean hasShownFirstAttackMessage = false;
    /**
     * Set by getRewardItems and read by getRewardMessages, so the message matches the drop only
     * when the items are rolled before the messages are built.
     */
    private boolean lastRewardDroppedEyes = false;
    /**
     * Recomputed from health on every tick by updatePhase; because the saved value is restored,
     * updatePhase does not re-announce the current phase after a reload.
     */
    private FightPhase currentPhase = FightPhase.COMPOSED;

    /**
     * Ticks left before Bishamonten may be cast again; it drops by one per onEliteUpdate and is
     * reset from MSAbilityConfig after a cast.
     */
    private int bishamontenCooldown = 0;

    /**
     * nameUUIDFromBytes is deterministic, so every helmet built by createFugakuMangekyo carries
     * the same original-owner UUID in every world and run.
     */
    private static final UUID FUGAKU_UUID = UUID.nameUUIDFromBytes("Fugaku".getBytes());

    // Katon jutsus only
    private static final ItemJutsu.JutsuEnum[] FUGAKU_JUTSU_POOL = {
        ItemKaton.GREATFIREBALL,
        ItemKaton.GFANNIHILATION,
        ItemKaton.GREATFLAME,
        ItemKaton.HIDINGINASH,
        ItemKaton.BARRIER
    };

    /**
     * The gear is equipped in the constructor, so every instance, whether spawned or loaded, wears
     * the Mangekyo helmet.
     */
    public EntityFugakuUchiha(World world) {
        super(world);
        equipFugakuGear();
    }

    @Override protected double getBaseMaxChakra()    { return BossStatsConfig.fugakuChakra; }
    @Override protected double getBaseHealth()       { return BossStatsConfig.fugakuHealth; }
    @Override protected double getBaseAttackDamage() { return BossStatsConfig.fugakuDamage; }
    @Override protected double getBaseMoveSpeed()    { return BossStatsConfig.fugakuSpeed; }
    @Override protected double getBaseFollowRange()       { return 50.0; }
    @Override protected double getBaseKnockbackResistance() { return 0.6; }
    @Override protected double getBaseArmor()             { return BossStatsConfig.fugakuArmor; }
    @Override protected double getBaseArmorToughness()    { return BossStatsConfig.fugakuArmorToughness; }

    /**
     * Sets current health straight to BossStatsConfig.fugakuHealth.
     */
    @Override
    protected void applyEliteAttributes() {
        this.func_70606_j((float) getBaseHealth());
    }

    @Override protected double getPassiveChakraRegen() { return 90.0; }

    /**
     * A drop chance of 0 keeps the worn helmet from falling as equipment on death; the eye reward
     * is rolled separately in getRewardItems. Any exception is swallowed, so construction still
     * completes.
     */
    private void equipFugakuGear() {
        try {
            this.func_184201_a(EntityEquipmentSlot.HEAD, createFugakuMangekyo());
            this.func_184642_a(EntityEquipmentSlot.HEAD, 0f);
        } catch (Exception ignored) {}
    }

    /**
     * Builds a fresh stack on each call, used both for the worn helmet and for the reward copy: it
     * initializes the Sharingan data, then sets three tomoe, unlocks the "fugaku" Mangekyo,
     * switches to Mangekyo form and stamps the shared owner UUID.
     */
    private ItemStack createFugakuMangekyo() {
        ItemStack helmet = new ItemStack(ItemDynamicSharingan.helmet, 1);
        ItemDynamicSharingan.initializeSharingan(helmet);
        ItemDynamicSharingan.setTomoeLevel(helmet, 3);
        ItemDynamicSharingan.unlockMangekyo(helmet, "fugaku");
        ItemDynamicSharingan.setSharinganForm(helmet, ItemDynamicSharingan.FORM_MANGEKYO);
        ProcedureUtils.setOriginalOwner(helmet, FUGAKU_UUID);
        helmet.func_151001_c(TextFormatting.DARK_RED + "Fugaku's Mangekyo Sharingan");
        return helmet;
    }

    /**
     * Both task lists are cleared first, so no goals from the inherited setup stay active; when
     * goals conflict, the lower priority number wins.
     */
    @Override
    protected void initEliteAI() {
        this.field_70714_bg.field_75782_a.clear();
        this.field_70715_bh.field_75782_a.clear();

        this.field_70714_bg.func_75776_a(0, new EntityAISwimming(this));
        this.field_70714_bg.func_75776_a(1, new EntityAIAttackMelee(this, 1.5, false));
        // Melee at priority 1 outranks closing in on a target within 22 blocks at priority 2.
        this.field_70714_bg.func_75776_a(2, new EntityAIMoveTowardsTarget(this, 1.2, 22.0f));
        this.field_70714_bg.func_75776_a(5, new EntityAIWander(this, 1.0));
        this.field_70714_bg.func_75776_a(6, new EntityAIWatchClosest(this, EntityPlayer.class, 18.0f));
        this.field_70714_bg.func_75776_a(7, new EntityAILookIdle(this));

        // Retaliates against whatever hurt it before falling back to the nearest player it can
        // see.
        this.field_70715_bh.func_75776_a(0, new EntityAIHurtByTarget(this, false));
        this.field_70715_bh.func_75776_a(1, new EntityAINearestAttackableTarget<>(this, EntityPlayer.class, true));
    }

    @Override
    protected void onEliteUpdate() {
        // When it touches water but its eyes are not submerged, it pushes upward at 0.08 and is
        // marked as on the ground, which holds it at the surface.
        if (this.func_70090_H() && !this.func_70055_a(Material.field_151586_h)) {
            this.field_70181_x = 0.08;
            this.field_70122_E = true;
        }

        if (bishamontenCooldown > 0) bishamontenCooldown--;
        updatePhase();
        // Abilities are aimed at players only; a non-player target still gets melee from the AI
        // tasks.
        if (!(this.func_70638_az() instanceof EntityPlayer)) return;
        EntityPlayer target = (EntityPlayer) this.func_70638_az();
        if (!target.func_70089_S()) return;
        // Bishamonten takes precedence, and the tick ends after the attempt, so a jutsu never
        // fires on the same tick.
        if (currentPhase != FightPhase.COMPOSED && shouldCastBishamonten(target)) {
            castBishamonten(target);
            return;
        }
        // Jutsu attempt interval of 120, 80 or 55 ticks by phase; for example, in SERIOUS an
        // attempt happens when the tick counter is 80, 160, 240 and so on.
        int frequency = currentPhase == FightPhase.WRATH ? 55 : (currentPhase == FightPhase.SERIOUS ? 80 : 120);
        if (this.field_70173_aa % frequency == 0 && shouldUseJutsu(target)) performJutsu(target);
    }

    private void updatePhase() {
        // Ratio of current to maximum health; for example, 45 out of 100 gives 0.45, which lands
        // in SERIOUS.
        float healthPercent = this.func_110143_aJ() / this.func_110138_aP();
        FightPhase oldPhase = currentPhase;
        if (healthPercent <= 0.3f) currentPhase = FightPhase.WRATH;
        else if (healthPercent <= 0.6f) currentPhase = FightPhase.SERIOUS;
        else currentPhase = FightPhase.COMPOSED;
        // Messages and effects fire only on a change of phase; the switch has no COMPOSED case, so
        // healing back above 60% announces nothing.
        if (currentPhase == oldPhase) return;
        switch (currentPhase) {
            case SERIOUS:
                broadcastMessage(TextFormatting.DARK_RED + "Fugaku Uchiha: " + TextFormatting.WHITE
                    + "You have forced me to get serious. As clan head, I will not fall here.");
                this.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 9999, 0));
                break;
            case WRATH:
                broadcastMessage(TextFormatting.DARK_RED + "Fugaku Uchiha: " + TextFormatting.RED
                    + "ENOUGH! I am the head of the Uchiha clan. I will show you our true power!");
                // WRATH grants Speed II, Strength II and Resistance I, since potion amplifiers are
                // zero-based.
                this.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 9999, 1));
                this.func_70690_d(new PotionEffect(MobEffects.field_76420_g, 9999, 1));
                this.func_70690_d(new PotionEffect(MobEffects.field_76429_m, 9999, 0));
                break;
        }
    }

    /**
     * All four conditions must hold: the cooldown has run out, the target is inside the configured
     * radius, the target is in line of sight, and there is enough chakra for the cost.
     */
    private boolean shouldCastBishamonten(EntityPlayer target) {
        return bishamontenCooldown <= 0
            && this.func_70032_d(target) < MSAbilityConfig.bishamonten_radius
            && this.func_70635_at().func_75522_a(target)
            && this.getChakra() >= MSAbilityConfig.bishamonten_chakraCost;
    }

    private void castBishamonten(EntityPlayer target) {
        // A failed chakra spend returns before the cooldown is set, so a later tick can retry.
        if (!consumeChakra(MSAbilityConfig.bishamonten_chakraCost)) return;
        // Stops navigation and turns to face the target before casting.
        this.func_70661_as().func_75499_g();
        faceEntityInstant(target);
        BishamontenAbility.castByNpc(this, MSAbilityConfig.bishamonten_radius, MSAbilityConfig.bishamonten_duration);
        bishamontenCooldown = MSAbilityConfig.bishamonten_cooldown;
        broadcastMessage(TextFormatting.DARK_PURPLE + "Fugaku: \"Bishamonten. Your own hands will betray you.\"");
    }

    @Override
    protected boolean shouldUseJutsu(EntityPlayer target) {
        // The boss needs the target within 24 blocks, its jutsu cooldown at zero, at least 100
        // chakra and line of sight.
        return this.func_70032_d(target) < 24.0f
            && this.getJutsuCooldown() <= 0
            && this.getChakra() >= 100
            && this.func_70635_at().func_75522_a(target);
    }

    @Override
    protected void performJutsu(EntityPlayer target) {
        this.func_70661_as().func_75499_g();
        faceEntityInstant(target);
        java.util.List<Integer> order = new java.util.ArrayList<>();
        for (int i = 0; i < FUGAKU_JUTSU_POOL.length; i++) order.add(i);
        // Shuffled with the entity's own random source, so each attempt tries the five jutsu in a
        // new order and falls through to the next one when a jutsu can't be cast.
        java.util.Collections.shuffle(order, this.field_70146_Z);
        // The cooldown is 200, 145 or 90 ticks by phase; none of the three phases reaches the
        // floor of 70.
        int cooldown = Math.max(70, 200 - currentPhase.ordinal() * 55);
        // Power is 7.0, 9.5 or 12.0 by phase.
        float power = 7.0f + currentPhase.ordinal() * 2.5f;
        for (int idx : order) {
            ItemJutsu.JutsuEnum jutsuEnum = FUGAKU_JUTSU_POOL[idx];
            // Checked on every pass, because the loop keeps trying other jutsu.
            if (!canUseJutsu()) continue;
            if (getChakra() < jutsuEnum.chakraUsage) continue;
            boolean cast;
            try {
                // An exception during creation counts as a failed cast, and the loop moves on.
                cast = jutsuEnum.jutsu.createJutsu(ItemStack.field_190927_a, this, power);
            } catch (Exception ignored) {
                cast = false;
            }
            if (!cast) continue;
            // Chakra and the phase cooldown are charged only after a successful cast.
            consumeChakra(jutsuEnum.chakraUsage);
            setJutsuCooldown(cooldown);
            this.func_70690_d(new PotionEffect(MobEffects.field_76426_n, 120, 0));
            target.func_146105_b(new TextComponentString(
                TextFormatting.DARK_RED + "Fugaku: \"Katon — " + jutsuEnum.getName() + "!\""), false);
            return;
        }
        // When no jutsu could be cast, a 20-tick cooldown replaces the phase cooldown so the boss
        // retries soon.
        setJutsuCooldown(20);
    }

    @Override
    public boolean func_70652_k(Entity entityIn) {
        // Damage comes from the attack-damage attribute scaled by the phase multiplier; the boss
        // swings its main hand and deals it as mob damage.
        float damage = (float) this.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111126_e();
        damage *= currentPhase.damageMultiplier;
        this.func_184609_a(net.minecraft.util.EnumHand.MAIN_HAND);
        boolean success = entityIn.func_70097_a(DamageSource.func_76358_a(this), damage);
        if (success && entityIn instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) entityIn;
            // Horizontal offset from the boss plus a fixed 0.2 lift, normalized and scaled to
            // length 0.5; for example, a player 3 blocks east gets a push of about (0.499, 0.033,
            // 0).
            Vec3d knockback = new Vec3d(
                entityIn.field_70165_t - this.field_70165_t,
                0.2,
                entityIn.field_70161_v - this.field_70161_v)
                .func_72432_b().func_186678_a(0.5);
            entityIn.func_70024_g(knockback.field_72450_a, knockback.field_72448_b, knockback.field_72449_c);
            // In WRATH, if 50 chakra can be spent, a second push is added on top of the first,
            // with 80% of the horizontal push and 0.3 upward.
            if (currentPhase == FightPhase.WRATH && consumeChakra(50)) {
                entityIn.func_70024_g(knockback.field_72450_a * 0.8, 0.3, knockback.field_72449_c * 0.8);
                // The action-bar message is sent from the server side only.
                if (!this.field_70170_p.field_72995_K) {
                    player.func_146105_b(new TextComponentString(
                        TextFormatting.DARK_RED + "Fugaku's Chakra Strike!"), true);
                }
            }
        }
        return success;
    }

    /**
     * Special attacks are disabled for this boss.
     */
    @Override protected boolean shouldUseSpecialAttack(EntityPlayer target) { return false; }
    @Override protected void performSpecialAttack(EntityPlayer target) {}

    @Override
    protected void performBasicChakraAttack(EntityPlayer target) {
        target.func_146105_b(new TextComponentString(
            TextFormatting.DARK_RED + "Fugaku's chakra bears down on you."), true);
    }

    @Override
    protected void onFirstAttack(EntityPlayer attacker) {
        // Guarded by the persisted flag, so the challenge line is shown only once.
        if (!hasShownFirstAttackMessage) {
            attacker.func_146105_b(new TextComponentString(
                TextFormatting.DARK_RED + "Fugaku Uchiha: \"You dare challenge the head of the Uchiha clan? Show me your resolve.\""),
                false);
            hasShownFirstAttackMessage = true;
        }
    }

    @Override
    protected void onAttackedBy(EntityPlayer attacker, float damage) {
        // A player who hits the boss becomes both its attack target and its revenge target,
        // replacing any current target.
        this.func_70624_b(attacker);
        this.func_70604_c(attacker);
    }

    @Override
    protected java.util.List<ItemStack> getRewardItems(EntityPlayer player) {
        java.util.List<ItemStack> rewards = new java.util.ArrayList<>();
        // The second argument ranges from 1 to 3, because nextInt(3) yields 0, 1 or 2.
        rewards.add(ryoDrop(1000, 1 + this.func_70681_au().nextInt(3)));
        // For example, with fugakuDropChance at 0.25, a roll of 0.1 adds a fresh helmet and a roll
        // of 0.4 does not.
        lastRewardDroppedEyes = this.func_70681_au().nextFloat() < BossStatsConfig.fugakuDropChance;
        if (lastRewardDroppedEyes) rewards.add(createFugakuMangekyo());
        return rewards;
    }

    @Override
    protected java.util.List<String> getRewardMessages() {
        java.util.List<String> messages = new java.util.ArrayList<>();
        messages.add(TextFormatting.DARK_RED + "Fugaku Uchiha has been defeated!");
        // Picks the claim line or the dying words from the flag set in getRewardItems.
        if (lastRewardDroppedEyes) {
            messages.add(TextFormatting.GOLD + "You have claimed Fugaku's Mangekyo Sharingan!");
        } else {
            messages.add(TextFormatting.GRAY + "\"...Itachi... Sasuke... protect the clan...\"");
        }
        return messages;
    }

    @Override
    protected void writeEliteToNBT(NBTTagCompound compound) {
        compound.func_74757_a("hasShownFirstAttackMessage", hasShownFirstAttackMessage);
        compound.func_74768_a("bishamontenCooldown", bishamontenCooldown);
        // Stored by enum constant name, so reordering the constants keeps saves readable, but
        // renaming one breaks them.
        compound.func_74778_a("currentPhase", currentPhase.name());
    }

    @Override
    protected void readEliteFromNBT(NBTTagCompound compound) {
        hasShownFirstAttackMessage = compound.func_74767_n("hasShownFirstAttackMessage");
        bishamontenCooldown = compound.func_74762_e("bishamontenCooldown");
        // A stored name that matches no constant makes valueOf throw, and the phase falls back to
        // COMPOSED.
        try { currentPhase = FightPhase.valueOf(compound.func_74779_i("currentPhase")); }
        catch (Exception e) { currentPhase = FightPhase.COMPOSED; }
    }

    @Override
    public String func_70005_c_() { return "Fugaku Uchiha"; }
}
