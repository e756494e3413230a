/*
 * Turns a generic elite-ninja NPC into an Uchiha boss with a two-phase fight and a self-cast
 * Izanagi that can cancel a lethal hit. Each tick, onEliteUpdate counts down the cooldown, lets
 * Izanagi expire, recomputes the phase, then may activate Izanagi or cast a fire jutsu. The damage
 * override checks the Izanagi state before any other damage handling, and triggerIzanagi or
 * counterIzanagi each spend a charge. All Izanagi and phase state is written to and read from NBT,
 * so a reloaded NPC keeps its charges, cooldown and snapshot.
 */
package com.velralio.shinobiaddon.entity.npc;

import com.velralio.shinobiaddon.config.MSAbilityConfig;
import com.velralio.shinobiaddon.entity.EntityEliteNinjaNPCBase;
import com.velralio.shinobiaddon.handler.dojutsuabilites.IzanamiGenjutsuHandler;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import java.util.List;

import net.minecraft.entity.Entity;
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
import net.minecraft.entity.player.EntityPlayer;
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
import net.narutomod.procedure.ProcedureUtils;

/**
 * Shared base for Uchiha NPCs that can cast Izanagi on themselves. Subclasses
 * supply the stats, Mangekyo Sharingan pattern, dialogue and drop chances.
 *
 *   1. Phase system — at or below 50% health the fight shifts to "Pressed"
 *      mode (1.3x melee damage, Strength II and Speed I, faster jutsu
 *      cadence and stronger knockback).
 *
 *   2. Self-Izanagi — at or below 55% health, with enough chakra, a free
 *      charge and no cooldown, the NPC activates Izanagi. While it is
 *      active, a hit that would kill him is cancelled instead: health and
 *      position are restored to the activation snapshot (at least 25% of
 *      max health) and one charge is spent. Izanagi that runs out unused
 *      only starts a shorter cooldown.
 *
 *      {@link #counterIzanagi(String)} lets other code break an active
 *      Izanagi, which also spends a charge.
 */
public abstract class EntityIzanagiUchihaNPCBase extends EntityEliteNinjaNPCBase {

    // ── Phase system ──────────────────────────────────────────────────────────
    protected enum FightPhase {
        /**
         * Multiplier 1.0 leaves melee damage unchanged; it is read only by the melee override, not
         * by jutsu power.
         */
        COMPOSED(1.0f),
        /**
         * Melee damage is scaled by 1.3, so an attack attribute of 20 hits for 26.
         */
        PRESSED(1.3f);
        public final float damageMultiplier;
        FightPhase(float dm) { this.damageMultiplier = dm; }
    }
    /**
     * Set once the first-attack line has been sent; it is saved in NBT, so the line is not
     * repeated after a reload.
     */
    private boolean hasShownFirstAttackMessage = false;

    /**
     * updatePhase recomputes this from the health ratio every tick, so a loaded value only matters
     * until the next update.
     */
    protected FightPhase currentPhase = FightPhase.COMPOSED;

    // ── Self-Izanagi state ────────────────────────────────────────────────────
    private static final int IZANAGI_MAX_USES   = 2;       // charges per NPC
    /**
     * The full value is set when Izanagi triggers or is countered; expiry sets only half, 200
     * ticks. One tick is removed per onEliteUpdate call.
     */
    private static final int IZANAGI_COOLDOWN_TICKS = 400; // 20s before another Izanagi can fire
    /**
     * True between activation and the first of expiry, trigger or counter; the damage override
     * checks it before the hit is applied.
     */
    private boolean izanagiActive = false;
    /**
     * Absolute world time, not a countdown, so it stays valid across save and reload.
     */
    private long    izanagiEndTick = 0L;
    /**
     * Activation requires this to be above zero; only triggerIzanagi and counterIzanagi lower it.
     */
    private int     izanagiUsesLeft = IZANAGI_MAX_USES;
    private int     izanagiCooldown = 0;
    /**
     * Health and position captured at activation and restored by triggerIzanagi.
     */
    private float   snapHealth = 0f;
    private double  snapX, snapY, snapZ;

    /**
     * Gear is put on during construction, so the helmet exists before any tick runs.
     */
    protected EntityIzanagiUchihaNPCBase(World world) {
        super(world);
        equipGear();
    }

    // ── Subclass-supplied identity ────────────────────────────────────────────
    protected abstract String              patternId();
    protected abstract java.util.UUID      npcUUID();
    protected abstract TextFormatting      nameColor();
    protected abstract double              cfgHealth();
    protected abstract double              cfgChakra();
    protected abstract double              cfgDamage();
    protected abstract double              cfgSpeed();
    protected abstract double              cfgArmor();
    protected abstract double              cfgArmorToughness();
    protected abstract float               cfgMangekyoDropChance();
    protected abstract float               cfgIzanagiScrollDropChance();

    /**
     * Subclasses may override these lines; the pressed and trigger lines are skipped when null or
     * empty.
     */
    protected String firstAttackLine() { return "You've already lost. You just haven't seen which version of this fight you're in."; }
    protected String pressedLine() { return "Enough playing. Come — see how this ends. Or rather, see how it doesn't."; }
    protected String izanagiActivateLine() { return "Izanagi. Whatever happens next, I choose the outcome."; }
    protected String izanagiTriggerLine() { return "That death? It never happened."; }
    protected java.util.List<String> defeatLines() {
        java.util.List<String> lines = new java.util.ArrayList<>();
        // Returned as the reward messages when the NPC is defeated.
        lines.add(nameColor() + displayName() + TextFormatting.RESET + " has been defeated!");
        lines.add(TextFormatting.GRAY + "\"...So this was the world where I lose.\"");
        return lines;
    }

    /** Title-cased display name built from {@link #patternId()}; also used
     *  as the entity name. */
    protected final String displayName() {
        // Example: pattern "flame" gives "Flame Uchiha", and an empty pattern gives "Uchiha".
        // Other methods strip " Uchiha" to get the short name, which leaves "Flame", while the
        // plain "Uchiha" stays unchanged because it has no leading space.
        String p = patternId();
        return p.isEmpty() ? "Uchiha" : Character.toUpperCase(p.charAt(0)) + p.substring(1) + " Uchiha";
    }

    // ── Base-class stats ──────────────────────────────────────────────────────
    @Override protected double getBaseMaxChakra()        { return cfgChakra(); }
    @Override protected double getBaseHealth()           { return cfgHealth(); }
    @Override protected double getBaseAttackDamage()     { return cfgDamage(); }
    @Override protected double getBaseMoveSpeed()        { return cfgSpeed(); }
    /**
     * Follow range, knockback resistance and chakra regen are fixed here and are not taken from
     * subclass config.
     */
    @Override protected double getBaseFollowRange()      { return 50.0; }
    @Override protected double getBaseKnockbackResistance() { return 0.5; }

    @Override protected double getBaseArmor() { return cfgArmor(); }
    @Override protected double getBaseArmorToughness() { return cfgArmorToughness(); }

    @Override protected double getPassiveChakraRegen() { return 130.0; }
    @Override protected void applyEliteAttributes() {
        // Sets current health to the configured base health, so the NPC starts at the value its
        // subclass supplies.
        this.func_70606_j((float) getBaseHealth());
    }

    // ── Equipment ────────────────────────────────────────────────────────────
    private void equipGear() {
        // Any exception while building or equipping the helmet is swallowed, so the NPC still
        // spawns, without the eye.
        try {
            this.func_184201_a(EntityEquipmentSlot.HEAD, createMangekyo());
            // The head slot gets a 0.0 drop chance; the eye reaches players only through the roll
            // in getRewardItems.
            this.func_184642_a(EntityEquipmentSlot.HEAD, 0.0F);
        } catch (Exception ignored) {}
    }

    /**
     * Builds a new stack on every call, so the worn helmet and a dropped reward are separate
     * stacks.
     */
    protected ItemStack createMangekyo() {
        ItemStack helmet = new ItemStack(ItemDynamicSharingan.helmet, 1);
        // Steps run in this order: initialise, set three tomoe, unlock this NPC's pattern, then
        // switch to the Mangekyo form.
        ItemDynamicSharingan.initializeSharingan(helmet);
        ItemDynamicSharingan.setTomoeLevel(helmet, 3);
        ItemDynamicSharingan.unlockMangekyo(helmet, patternId());
        ItemDynamicSharingan.setSharinganForm(helmet, ItemDynamicSharingan.FORM_MANGEKYO);
        ProcedureUtils.setOriginalOwner(helmet, npcUUID());
        // Example: pattern "flame" yields "Flame's Mangekyo Sharingan" with the name-colour
        // prefix.
        helmet.func_151001_c(nameColor() + displayName().replace(" Uchiha", "") + "'s Mangekyo Sharingan");
        return helmet;
    }

    // ── AI ───────────────────────────────────────────────────────────────────
    @Override
    protected void initEliteAI() {
        // Both task lists are cleared first, so no tasks added by the base class remain alongside
        // these.
        this.field_70714_bg.field_75782_a.clear();
        this.field_70715_bh.field_75782_a.clear();
        // Lower numbers take priority: swimming, then melee, then closing distance, then idle
        // wandering and looking.
        this.field_70714_bg.func_75776_a(0, new EntityAISwimming(this));
        this.field_70714_bg.func_75776_a(1, new EntityAIAttackMelee(this, 1.5D, false));
        this.field_70714_bg.func_75776_a(2, new EntityAIMoveTowardsTarget(this, 1.2D, 22.0F));
        this.field_70714_bg.func_75776_a(5, new EntityAIWander(this, 1.0D));
        this.field_70714_bg.func_75776_a(6, new EntityAIWatchClosest(this, EntityPlayer.class, 18.0F));
        this.field_70714_bg.func_75776_a(7, new EntityAILookIdle(this));
        // Retaliation against whoever hurt the NPC comes before picking the nearest player.
        this.field_70715_bh.func_75776_a(0, new EntityAIHurtByTarget(this, false, new Class[0]));
        this.field_70715_bh.func_75776_a(1, new EntityAINearestAttackableTarget(this, EntityPlayer.class, true));
    }

    // ── Per-tick update ──────────────────────────────────────────────────────
    @Override
    protected void onEliteUpdate() {
        // Amphibious swim
        if (this.func_70090_H() && !this.func_70055_a(net.minecraft.block.material.Material.field_151586_h)) {
            // While the condition holds, each tick sets a small upward velocity and the on-ground
            // flag.
            this.field_70181_x = 0.08D;
            this.field_70122_E = true;
        }
        // Cooldown, expiry and phase run before the Izanami and target checks below, so they keep
        // advancing while trapped or without a target.
        if (izanagiCooldown > 0) izanagiCooldown--;
        tickIzanagi();
        updatePhase();

        // A trapped NPC stops here and cannot activate Izanagi, show the aura or cast jutsu.
        if (IzanamiGenjutsuHandler.isTrappedInIzanami(this)) return;

        EntityLivingBase target = this.func_70638_az();
        if (target == null || !target.func_70089_S()) return;

        // Activate Izanagi once health drops low, so the next lethal hit
        // can be undone.
        if (!izanagiActive && izanagiUsesLeft > 0 && izanagiCooldown <= 0
                && (this.func_110143_aJ() / this.func_110138_aP()) <= 0.55f
                && getChakra() >= MSAbilityConfig.izanagi_chakraCost) {
            // Example: max health 400 and health 220 gives a ratio of 0.55, so Izanagi activates
            // if chakra covers the cost; activateIzanagi then actually spends that chakra.
            activateIzanagi();
        }

        // Izanagi aura particle (subtle, only while active)
        if (izanagiActive && this.field_70170_p instanceof net.minecraft.world.WorldServer && this.field_70173_aa % 6 == 0) {
            ((net.minecraft.world.WorldServer) this.field_70170_p)
                .func_175739_a(net.minecraft.util.EnumParticleTypes.SPELL_INSTANT,
                               this.field_70165_t, this.field_70163_u + 1.0, this.field_70161_v,
                               6, 0.35, 0.6, 0.35, 0.01);
        }

        // Offensive jutsu rotation: cadence + pick based on range & chakra
        int frequency = (currentPhase == FightPhase.PRESSED) ? 45 : 80;
        // Both the tick counter and the jutsu cooldown must line up, so a cast can be delayed past
        // one cadence window.
        if (this.field_70173_aa % frequency == 0 && shouldUseJutsuOn(target)) {
            performJutsuOn(target);
        }
    }

    private void updatePhase() {
        // Same ratio as the activation check; Pressed starts at 50%, below Izanagi's 55%
        // threshold.
        float healthPercent = this.func_110143_aJ() / this.func_110138_aP();
        FightPhase oldPhase = currentPhase;
        // Example: 199 of 400 health is 0.4975, so the phase is PRESSED; 201 of 400 is 0.5025, so
        // it is COMPOSED.
        currentPhase = (healthPercent <= 0.5f) ? FightPhase.PRESSED : FightPhase.COMPOSED;

        // Buffs and the line fire only on a COMPOSED to PRESSED change; going back above 50%
        // resets the phase but does not remove the long effects.
        if (currentPhase != oldPhase && currentPhase == FightPhase.PRESSED) {
            applyPressedBuffs();
            String line = pressedLine();
            if (line != null && !line.isEmpty()) {
                // The line goes to every player inside the NPC's bounding box grown by 30 in each
                // direction.
                this.field_70170_p.func_72872_a(EntityPlayer.class, this.func_174813_aQ().func_186662_g(30.0D))
                    .forEach(p -> p.func_145747_a(new TextComponentString(
                        nameColor() + displayName() + ": " + TextFormatting.WHITE + line)));
            }
        }
    }

    private void applyPressedBuffs() {
        // A duration of 9999 ticks with amplifier 1 gives level II; amplifier 0 on the next line
        // gives level I.
        this.func_70690_d(new PotionEffect(MobEffects.field_76420_g, 9999, 1)); // Strength II
        this.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 9999, 0)); // Speed I
    }

    // ── Self-Izanagi ──────────────────────────────────────────────────────────
    private void activateIzanagi() {
        // If the chakra cannot be consumed, no state changes and nothing is announced.
        if (!consumeChakra(MSAbilityConfig.izanagi_chakraCost)) return;
        izanagiActive = true;
        // The end is set as the current world time plus the configured duration, compared in
        // tickIzanagi.
        izanagiEndTick = this.field_70170_p.func_82737_E()
            + MSAbilityConfig.izanagi_duration;
        // Health is captured after the 55% check passed, so the snapshot is at most 55% of max
        // health.
        snapHealth = this.func_110143_aJ();
        snapX = this.field_70165_t;
        snapY = this.field_70163_u;
        snapZ = this.field_70161_v;

        // Flash + sound on activation
        if (this.field_70170_p instanceof net.minecraft.world.WorldServer) {
            ((net.minecraft.world.WorldServer) this.field_70170_p)
                .func_175739_a(net.minecraft.util.EnumParticleTypes.SPELL_INSTANT,
                               this.field_70165_t, this.field_70163_u + 1.0, this.field_70161_v,
                               40, 0.6, 1.0, 0.6, 0.05);
        }
        // The sound plays on both sides, while the particles are sent only from the server world.
        this.field_70170_p.func_184148_a(null, this.field_70165_t, this.field_70163_u, this.field_70161_v,
            net.minecraft.init.SoundEvents.field_190021_aL, net.minecraft.util.SoundCategory.HOSTILE,
            1.4f, 0.7f);
        broadcastMessage(nameColor() + displayName().replace(" Uchiha", "")
            + ": \"" + izanagiActivateLine() + "\"");
    }

    private void tickIzanagi() {
        if (!izanagiActive) return;
        // Expiry happens once world time reaches the stored end tick, including right after a
        // reload if that time has already passed.
        if (this.field_70170_p.func_82737_E() >= izanagiEndTick) {
            // Izanagi expired without preventing a death — no charge is
            // spent, only a shorter cooldown starts.
            izanagiActive = false;
            // 400 / 2 gives 200 ticks before Izanagi can activate again; the charge count is
            // unchanged.
            izanagiCooldown = IZANAGI_COOLDOWN_TICKS / 2;
            broadcastMessage(TextFormatting.GRAY + displayName().replace(" Uchiha", "")
                + "'s Izanagi fades.");
        }
    }

    /**
     * Called from {@link #func_70097_a} when Izanagi is active and a hit
     * would be lethal. Spends a charge, restores the health and position
     * captured at activation and clears fire, fall distance and effects.
     */
    private void triggerIzanagi() {
        // Clearing the flag first means a second lethal hit arriving during this restore goes to
        // normal damage handling.
        izanagiActive = false;
        izanagiUsesLeft--;
        izanagiCooldown = IZANAGI_COOLDOWN_TICKS;

        // Restore health to where it was at activation, at least 25% of max
        this.func_70606_j(Math.max(snapHealth, (float) (this.func_110138_aP() * 0.25)));

        // Teleport back to snap position
        this.func_70634_a(snapX, snapY, snapZ);
        // Clears fire and then fall distance, so burning or a pending fall does not kill the NPC
        // right after the restore.
        this.func_70066_B();
        this.field_70143_R = 0f;

        // Brief damage immunity
        this.field_70172_ad = 20;

        // Clear all effects, then reapply the Pressed buffs if needed
        this.func_70674_bp();
        // Clearing effects removes Strength and Speed too, so they are reapplied if the phase is
        // already PRESSED.
        if (currentPhase == FightPhase.PRESSED) applyPressedBuffs();

        // White flash burst
        if (this.field_70170_p instanceof net.minecraft.world.WorldServer) {
            ((net.minecraft.world.WorldServer) this.field_70170_p)
                .func_175739_a(net.minecraft.util.EnumParticleTypes.SPELL_INSTANT,
                               this.field_70165_t, this.field_70163_u + 1.0, this.field_70161_v,
                               120, 1.0, 1.5, 1.0, 0.1);
            ((net.minecraft.world.WorldServer) this.field_70170_p)
                .func_175739_a(net.minecraft.util.EnumParticleTypes.END_ROD,
                               this.field_70165_t, this.field_70163_u + 1.0, this.field_70161_v,
                               40, 0.6, 1.0, 0.6, 0.05);
        }
        this.field_70170_p.func_184148_a(null, this.field_70165_t, this.field_70163_u, this.field_70161_v,
            net.minecraft.init.SoundEvents.field_187855_gD, net.minecraft.util.SoundCategory.HOSTILE,
            0.8f, 1.6f);
        broadcastMessage(TextFormatting.GOLD + "" + TextFormatting.BOLD
            + "IZANAGI — " + displayName().replace(" Uchiha", "") + " unwrites his own death.");
        String line = izanagiTriggerLine();
        if (line != null && !line.isEmpty()) {
            broadcastMessage(nameColor() + displayName().replace(" Uchiha", "")
                + ": \"" + line + "\"");
        }
        // Shown when the last charge is spent; the activation gate then stays closed for the rest
        // of this NPC's life.
        if (izanagiUsesLeft <= 0) {
            broadcastMessage(TextFormatting.GRAY + "The strain has taken his eyes' light — he cannot do that again.");
        }
    }

    // ── func_70097_a: damage + Izanagi death check ───────────────────────────
    @Override
    public boolean func_70097_a(DamageSource source, float amount) {
        // Server side only, and out-of-world damage and creative-bypassing damage always go
        // through. The raw amount is compared with current health before armor or resistance is
        // applied.
        if (!this.field_70170_p.field_72995_K
                && izanagiActive
                && !IzanamiGenjutsuHandler.isTrappedInIzanami(this)
                && source != DamageSource.field_76380_i // out-of-world damage
                && !source.func_76357_e()                // damage that harms in creative
                && amount >= this.func_110143_aJ()) {
            // Target whoever dealt the lethal hit
            if (source.func_76346_g() instanceof EntityLivingBase
                    && !(source.func_76346_g() instanceof EntityPlayer)) {
                this.func_70624_b((EntityLivingBase) source.func_76346_g());
                this.func_70604_c((EntityLivingBase) source.func_76346_g());
            } else if (source.func_76346_g() instanceof EntityPlayer) {
                this.func_70624_b((EntityPlayer) source.func_76346_g());
                this.func_70604_c((EntityPlayer) source.func_76346_g());
            }
            triggerIzanagi();
            // Returning false without calling super means the lethal hit deals nothing.
            return false; // death prevented
        }
        return super.func_70097_a(source, amount);
    }

    // ── Counter-Izanagi hook ──────────────────────────────────────────────────
    public boolean isIzanagiActive() { return izanagiActive; }

    /**
     * Breaks an active Izanagi and spends one of the NPC's charges. Does
     * nothing if Izanagi is not active.
     *
     * @param reason optional line appended to the broadcast message
     */
    public void counterIzanagi(String reason) {
        if (!izanagiActive) return;
        izanagiActive = false;
        izanagiUsesLeft--;
        // Uses the full cooldown, like a trigger; charges can reach zero here too and stop further
        // activation.
        izanagiCooldown = IZANAGI_COOLDOWN_TICKS;
        broadcastMessage(TextFormatting.DARK_PURPLE
            + displayName().replace(" Uchiha", "") + "'s Izanagi is torn apart"
            + (reason != null && !reason.isEmpty() ? " — " + reason : "!"));
    }

    // ── Jutsu rotation ──────────────────────────────────────────────────────
    @Override protected boolean shouldUseJutsu(EntityPlayer target) { return shouldUseJutsuOn(target); }
    @Override protected void performJutsu(EntityPlayer target) { performJutsuOn(target); }

    /**
     * Candidate jutsu; performJutsuOn tries them in a shuffled order.
     */
    private static final net.narutomod.item.ItemJutsu.JutsuEnum[] JUTSU_POOL = {
        net.narutomod.item.ItemKaton.GREATFIREBALL,
        net.narutomod.item.ItemKaton.GREATFLAME,
        net.narutomod.item.ItemKaton.GFANNIHILATION,
        net.narutomod.item.ItemKaton.HIDINGINASH
    };

    protected boolean shouldUseJutsuOn(EntityLivingBase target) {
        // Requires a target within 28 blocks, no pending jutsu cooldown and at least 60 chakra.
        return target != null && this.func_70032_d(target) < 28.0f
            && getJutsuCooldown() <= 0 && getChakra() >= 60.0;
    }

    protected void performJutsuOn(EntityLivingBase target) {
        // Stops current pathing and faces the target before casting.
        this.func_70661_as().func_75499_g();
        this.faceEntityInstant(target);
        List<Integer> order = new java.util.ArrayList<>();
        for (int i = 0; i < JUTSU_POOL.length; i++) order.add(i);
        // Indices are shuffled with the entity's own random, so each cast attempt tries the pool
        // in a new order.
        java.util.Collections.shuffle(order, this.func_70681_au());
        // Pressed mode shortens the post-cast cooldown to 90 ticks and raises power from 7 to 11.
        int cooldown = (currentPhase == FightPhase.PRESSED) ? 90 : 150;
        float power = (currentPhase == FightPhase.PRESSED) ? 11.0f : 7.0f;
        for (int idx : order) {
            net.narutomod.item.ItemJutsu.JutsuEnum jutsu = JUTSU_POOL[idx];
            // Each candidate needs its own chakra cost plus 15, for example a cost of 50 needs 65
            // chakra; canUseJutsu is checked again for each one.
            if (!canUseJutsu() || getChakra() < jutsu.chakraUsage + 15.0) continue;
            boolean cast;
            try {
                // An exception while creating the jutsu counts as a failed cast, and the next
                // candidate is tried.
                cast = jutsu.jutsu.createJutsu(ItemStack.field_190927_a, this, power);
            } catch (Exception e) { cast = false; }
            if (!cast) continue;
            // Chakra and cooldown are charged only after a successful cast, at the same cost plus
            // 15 that was checked.
            consumeChakra(jutsu.chakraUsage + 15.0);
            setJutsuCooldown(cooldown);
            // After each cast the NPC gets a 140-tick level-one effect.
            this.func_70690_d(new PotionEffect(MobEffects.field_76426_n, 140, 0));
            broadcastMessage(nameColor() + displayName().replace(" Uchiha", "")
                + ": \"" + jutsu.getName() + "!\"");
            return;
        }
        // Nothing could be cast: retry soon
        setJutsuCooldown(20);
    }

    // ── Melee ──────────────────────────────────────────────────────────────
    @Override
    public boolean func_70652_k(Entity entityIn) {
        // Damage is the current attack-damage attribute times the phase multiplier, so strength
        // effects count only if they change that attribute.
        float damage = (float) this.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111126_e();
        damage *= currentPhase.damageMultiplier;
        boolean success = entityIn.func_70097_a(DamageSource.func_76358_a(this), damage);
        // Swing and knockback happen only when the hit lands on a player.
        if (success && entityIn instanceof EntityPlayer) {
            this.func_184609_a(EnumHand.MAIN_HAND);
            // The horizontal offset plus 0.25 upward is normalised, then scaled. Example: offset
            // (3, 0.25, 4) has length about 5.006, giving about (0.60, 0.05, 0.80) × 0.5.
            net.minecraft.util.math.Vec3d knockback = new net.minecraft.util.math.Vec3d(
                entityIn.field_70165_t - this.field_70165_t, 0.25D,
                entityIn.field_70161_v - this.field_70161_v).func_72432_b()
                .func_186678_a(currentPhase == FightPhase.PRESSED ? 0.7D : 0.5D);
            entityIn.func_70024_g(knockback.field_72450_a, knockback.field_72448_b,
                knockback.field_72449_c);
        }
        return success;
    }

    /**
     * Special attacks are off, and the basic chakra attack is a plain melee hit through the
     * override above.
     */
    @Override protected boolean shouldUseSpecialAttack(EntityPlayer target) { return false; }
    @Override protected void performSpecialAttack(EntityPlayer target) { }
    @Override protected void performBasicChakraAttack(EntityPlayer target) { func_70652_k(target); }

    // ── Events ────────────────────────────────────────────────────────────
    @Override
    protected void onFirstAttack(EntityPlayer attacker) {
        // The line is sent at most once, since the flag is saved and restored with NBT.
        if (!hasShownFirstAttackMessage) {
            String line = firstAttackLine();
            // Unlike the pressed line, this line is sent without a null or empty check.
            this.field_70170_p.func_72872_a(EntityPlayer.class, this.func_174813_aQ().func_186662_g(30.0D))
                .forEach(p -> p.func_145747_a(new TextComponentString(
                    nameColor() + displayName() + ": " + TextFormatting.WHITE + line)));
            hasShownFirstAttackMessage = true;
        }
    }

    @Override
    protected void onAttackedBy(EntityPlayer attacker, float damage) {
        // Any player who attacks becomes both the attack target and the revenge target, replacing
        // the current target.
        this.func_70624_b(attacker);
        this.func_70604_c(attacker);
    }

    @Override
    protected java.util.List<ItemStack> getRewardItems(EntityPlayer player) {
        List<ItemStack> rewards = new java.util.ArrayList<>();
        // nextInt(2) returns 0 or 1, so the second argument is 1 or 2.
        rewards.add(ryoDrop(1000, 1 + this.func_70681_au().nextInt(2)));
        // nextFloat is in [0, 1), so a chance of 0 never drops and a chance of 1 always drops;
        // each of the two rolls is independent.
        if (this.func_70681_au().nextFloat() < cfgMangekyoDropChance()) {
            // createMangekyo builds a new helmet, so the reward is separate from the worn one.
            rewards.add(createMangekyo());
        }
        if (this.func_70681_au().nextFloat() < cfgIzanagiScrollDropChance()) {
            rewards.add(new ItemStack(ShinobiAddonItems.IZANAGI_SCROLL));
        }
        return rewards;
    }

    /**
     * Defeat messages come from defeatLines, which subclasses may override.
     */
    @Override
    protected java.util.List<String> getRewardMessages() { return defeatLines(); }

    // ── NBT ─────────────────────────────────────────────────────────────
    @Override
    protected void writeEliteToNBT(NBTTagCompound compound) {
        // Key names must match readEliteFromNBT exactly, or a reload gets default values.
        compound.func_74757_a("hasShownFirstAttackMessage", hasShownFirstAttackMessage);
        compound.func_74778_a("currentPhase", currentPhase.name());
        compound.func_74757_a("izanagiActive", izanagiActive);
        compound.func_74772_a("izanagiEndTick", izanagiEndTick);
        compound.func_74768_a("izanagiUsesLeft", izanagiUsesLeft);
        compound.func_74768_a("izanagiCooldown", izanagiCooldown);
        compound.func_74776_a("izanagiSnapHealth", snapHealth);
        compound.func_74780_a("izanagiSnapX", snapX);
        compound.func_74780_a("izanagiSnapY", snapY);
        compound.func_74780_a("izanagiSnapZ", snapZ);
    }

    @Override
    protected void readEliteFromNBT(NBTTagCompound compound) {
        hasShownFirstAttackMessage = compound.func_74767_n("hasShownFirstAttackMessage");
        // A missing or unknown phase name falls back to COMPOSED; updatePhase corrects it on the
        // next tick anyway.
        try { currentPhase = FightPhase.valueOf(compound.func_74779_i("currentPhase")); }
        catch (Exception ignored) { currentPhase = FightPhase.COMPOSED; }
        izanagiActive = compound.func_74767_n("izanagiActive");
        // Stored as absolute world time, so an expired end tick ends Izanagi on the first tick
        // after loading.
        izanagiEndTick = compound.func_74763_f("izanagiEndTick");
        // A missing key restores the full two charges, while other missing Izanagi fields read as
        // zero or false.
        izanagiUsesLeft = compound.func_74764_b("izanagiUsesLeft")
            ? compound.func_74762_e("izanagiUsesLeft") : IZANAGI_MAX_USES;
        izanagiCooldown = compound.func_74762_e("izanagiCooldown");
        snapHealth = compound.func_74760_g("izanagiSnapHealth");
        snapX = compound.func_74769_h("izanagiSnapX");
        snapY = compound.func_74769_h("izanagiSnapY");
        snapZ = compound.func_74769_h("izanagiSnapZ");
    }

    @Override
    public String func_70005_c_() {
        // The entity name uses the same title-cased form as the messages.
        return displayName();
    }
}
