/*
 * Runs a boss NPC whose fight escalates in three health-driven phases, picking from melee,
 * Mangekyo techniques, a Susanoo shell and a one-time Kirin finisher. Each tick, onEliteUpdate
 * counts down the per-technique cooldowns, recomputes the phase from the health ratio, syncs the
 * curse mark stage and upkeeps Susanoo. It then takes one of three paths: the Kirin windup, a
 * Susanoo summon, or the phase-gated techniques followed by the regular jutsu cycle. The phase,
 * the cooldowns and the shared chakra pool tie these paths together. Cooldowns, phase and the
 * Kirin flag persist through NBT.
 */
package com.velralio.shinobiaddon.entity.npc;

import com.velralio.shinobiaddon.config.BossStatsConfig;
import com.velralio.shinobiaddon.config.MSAbilityConfig;
import com.velralio.shinobiaddon.entity.EntityEliteNinjaNPCBase;
import com.velralio.shinobiaddon.entity.cursemark.NpcCurseMark;
import com.velralio.shinobiaddon.entity.dojutsu.EntityHinoKagutsuchi;
import com.velralio.shinobiaddon.entity.lightning.EntityNpcChidori;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.block.material.Material;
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
import net.minecraft.world.World;
import net.narutomod.entity.EntityKirin;
import net.narutomod.entity.EntitySusanooClothed;
import net.narutomod.item.ItemChokuto;
import net.narutomod.item.ItemJutsu;
import net.narutomod.item.ItemKaton;
import net.narutomod.item.ItemRaiton;
import net.narutomod.procedure.ProcedureUtils;

/**
 * Sasuke's fight phases
 *
 * COLD — base stats and slow jutsu cycling.
 *         Trigger: above 65% HP.
 *
 * SERIOUS — curse mark stage 1, Amaterasu, Hinokagutsuchi and Chidori.
 *            Trigger: 65%–35% HP.
 *
 * CURSED — curse mark stage 2, Susanoo, flame-infused strikes and,
 *           below 10% HP, a single Kirin.
 *           Trigger: 35% HP and below.
 */
public class EntitySasukeUchiha extends EntityEliteNinjaNPCBase {

    /**
     * Guards the greeting in onFirstAttack so it is sent once; it is saved to NBT, so a reloaded
     * boss does not greet again.
     */
    private boolean hasShownFirstAttackMessage = false;

    // Sasuke-specific cooldowns
    private int amaterasuCooldown = 0;
    /**
     * Cooldowns are counted in ticks. Each one is decremented once per onEliteUpdate and set by
     * its perform method, and all of them are saved to NBT.
     */
    private int hinoCooldown = 0;
    private int chidoriCooldown = 0;

    // --- Kirin ---
    // Late-game signature jutsu. Triggered once below 10% HP when the curse mark is active.
    private boolean hasUsedKirin = false;
    /**
     * Zero means no windup is running. It is set to KIRIN_WINDUP_TICKS on the first qualifying
     * tick and reset to zero whenever the Kirin gate fails. It is not saved, so a reload restarts
     * the windup.
     */
    private int kirinWindupTimer = 0;
    private static final int KIRIN_WINDUP_TICKS = 50; // 2.5s windup

    // --- Susanoo ---
    private static final double SUSANOO_CHAKRA_COST = 550.0;
    /**
     * 1000 ticks. The count starts when Susanoo is dismissed or found dead, not when it is
     * summoned.
     */
    private static final int SUSANOO_COOLDOWN_TICKS = 20 * 50; // 50 second recast window
    /**
     * 1600 ticks of our own countdown; the entity itself gets 1700, so the countdown always runs
     * out before the entity's lifespan.
     */
    private static final int SUSANOO_LIFESPAN_TICKS = 80 * 20; // 80 seconds active
    /**
     * Null means no Susanoo is tracked. It is not written to NBT, so after a load the boss starts
     * with none tracked.
     */
    private EntitySusanooClothed.EntityCustom susanooEntity;
    private int susanooCooldown = 0;
    private int susanooActiveTicks = 0;

    /**
     * The ordinal order matters: performJutsu scales cooldown and power by ordinal (COLD 0,
     * SERIOUS 1, CURSED 2).
     */
    private enum FightPhase {
        COLD(1.0f),
        SERIOUS(1.25f),
        CURSED(1.55f);

        /**
         * Applied only to melee damage in func_70652_k.
         */
        public final float damageMultiplier;

        FightPhase(float damageMultiplier) {
            this.damageMultiplier = damageMultiplier;
        }
    }

    /**
     * Recomputed from health every tick by updatePhase. It is saved by name, so a loaded boss does
     * not replay its transition messages.
     */
    private FightPhase currentPhase = FightPhase.COLD;

    /**
     * A name-based UUID derived from fixed bytes, so it is identical on every run. It is stamped
     * on the helmet as its original owner.
     */
    private static final java.util.UUID SASUKE_UUID = java.util.UUID.nameUUIDFromBytes("Sasuke".getBytes());

    // Curse mark type, staged per phase.
    private static final String CURSE_MARK_TYPE = "dynamicdojutsu:cursemark_sasuke";

    /**
     * Shuffled on every performJutsu call, so the listed order has no effect on which jutsu is
     * tried first.
     */
    private static final ItemJutsu.JutsuEnum[] SASUKE_JUTSU_POOL = {
            ItemKaton.GREATFIREBALL,
            ItemKaton.GREATFLAME,
            ItemKaton.GFANNIHILATION,
            ItemKaton.HIDINGINASH,
            ItemRaiton.GIAN };

    /**
     * Gear is equipped at construction, so both spawned and loaded instances wear it.
     */
    public EntitySasukeUchiha(World world) {
        super(world);
        equipSasukeGear();
    }

    // ── Stats ─────────────────────────────────────────────────────────────────

    @Override protected double getBaseMaxChakra()        { return BossStatsConfig.sasukeChakra; }
    /**
     * These come from config, except follow range and knockback resistance, which are fixed here.
     */
    @Override protected double getBaseHealth()           { return BossStatsConfig.sasukeHealth; }
    @Override protected double getBaseAttackDamage()     { return BossStatsConfig.sasukeDamage; }
    @Override protected double getBaseMoveSpeed()        { return BossStatsConfig.sasukeSpeed; }
    @Override protected double getBaseFollowRange()      { return 55.0; }
    @Override protected double getBaseKnockbackResistance() { return 0.7; }
    @Override protected double getBaseArmor()            { return BossStatsConfig.sasukeArmor; }
    @Override protected double getBaseArmorToughness()   { return BossStatsConfig.sasukeArmorToughness; }

    @Override
    protected void applyEliteAttributes() {
        // Only sets current health to the configured base health; the other stat getters are left
        // to the base class.
        this.func_70606_j((float) getBaseHealth());
    }

    // Passive chakra regen stops after Kirin.
    @Override
    protected double getPassiveChakraRegen() { return hasUsedKirin ? 0.0 : 200.0; }

    // ── Gear ──────────────────────────────────────────────────────────────────

    private void equipSasukeGear() {
        // Any exception while building the gear is swallowed, so the entity still constructs,
        // possibly without a helmet or sword.
        try {
            this.func_184201_a(EntityEquipmentSlot.HEAD, createSasukeMangekyo());
            // Drop chance 0 keeps the worn helmet from dropping on death; the helmet reaches
            // players only through getRewardItems. The sword uses 5%.
            this.func_184642_a(EntityEquipmentSlot.HEAD, 0.0f);

            ItemStack sword = new ItemStack(ItemChokuto.block, 1);
            this.func_184201_a(EntityEquipmentSlot.MAINHAND, sword);
            this.func_184642_a(EntityEquipmentSlot.MAINHAND, 0.05f);
        } catch (Exception e) {
            // Armor/weapon creation failure is non-fatal
        }
    }

    /**
     * Builds a fresh helmet in a fixed sequence: initialize the Sharingan data, then tomoe level
     * 3, unlock the mangekyo, and switch to the mangekyo form. The same builder feeds both the
     * worn copy and the loot copy.
     */
    private ItemStack createSasukeMangekyo() {
        ItemStack helmet = new ItemStack(ItemDynamicSharingan.helmet, 1);
        ItemDynamicSharingan.initializeSharingan(helmet);
        ItemDynamicSharingan.setTomoeLevel(helmet, 3);
        ItemDynamicSharingan.unlockMangekyo(helmet, "sasuke");
        ItemDynamicSharingan.setSharinganForm(helmet, ItemDynamicSharingan.FORM_MANGEKYO);
        ProcedureUtils.setOriginalOwner(helmet, SASUKE_UUID);
        helmet.func_151001_c(
                net.minecraft.util.text.TextFormatting.DARK_PURPLE + "Sasuke's Mangekyo Sharingan");
        return helmet;
    }

    // ── AI ────────────────────────────────────────────────────────────────────

    @Override
    protected void initEliteAI() {
        // Both task lists are emptied first, so only the tasks below run and no inherited tasks
        // remain.
        this.field_70714_bg.field_75782_a.clear();
        this.field_70715_bh.field_75782_a.clear();

        // A lower number means higher priority: swimming beats melee, which beats closing
        // distance, then wandering and looking.
        this.field_70714_bg.func_75776_a(0, new EntityAISwimming(this));
        this.field_70714_bg.func_75776_a(1, new EntityAIAttackMelee(this, 1.6D, false));
        this.field_70714_bg.func_75776_a(2, new EntityAIMoveTowardsTarget(this, 1.3D, 24.0F));
        this.field_70714_bg.func_75776_a(5, new EntityAIWander(this, 1.0D));
        this.field_70714_bg.func_75776_a(6, new EntityAIWatchClosest(this, EntityPlayer.class, 20.0F));
        this.field_70714_bg.func_75776_a(7, new EntityAILookIdle(this));

        // Retaliation against whoever hurt it wins over picking the nearest visible player.
        this.field_70715_bh.func_75776_a(0, new EntityAIHurtByTarget(this, false));
        this.field_70715_bh.func_75776_a(1, new EntityAINearestAttackableTarget(this, EntityPlayer.class, true));
    }

    // ── Per-Tick Update ───────────────────────────────────────────────────────

    @Override
    protected void onEliteUpdate() {
        // When the body is in water but the eye check fails, a small upward motion and the
        // on-ground flag let it hop along the surface instead of sinking.
        if (this.func_70090_H() && !this.func_70055_a(Material.field_151586_h)) {
            this.field_70181_x = 0.08D;
            this.field_70122_E = true;
        }

        // Tick down cooldowns
        if (amaterasuCooldown > 0) amaterasuCooldown--;
        // The cooldowns stop at zero, so they never go negative.
        if (hinoCooldown > 0) hinoCooldown--;
        if (chidoriCooldown > 0) chidoriCooldown--;
        if (susanooCooldown > 0) susanooCooldown--;

        // Runs before the curse sync and the jutsu choices, so they all see this tick's phase.
        updatePhase();

        // Keep the curse mark stage in sync with the phase (stage 1 in serious, stage 2 in cursed).
        if (!hasUsedKirin && this.field_70173_aa % 40 == 0) {
            // Checked every 40 ticks. COLD wants stage 0, which is never pushed. Example: in
            // SERIOUS with the mark reading stage 0, it is set to 1 at the next multiple of 40.
            int wantStage = currentPhase == FightPhase.CURSED ? 2
                    : currentPhase == FightPhase.SERIOUS ? 1 : 0;
            if (wantStage > 0 && NpcCurseMark.getStage(this) != wantStage) {
                NpcCurseMark.setStage(this, CURSE_MARK_TYPE, wantStage);
            }
        }

        // Only player targets drive the techniques; any other target leaves this as null.
        EntityPlayer target = (this.func_70638_az() instanceof EntityPlayer)
                ? (EntityPlayer) this.func_70638_az() : null;

        // Susanoo upkeep — applies in every phase including Kirin.
        maintainSusanoo(target);

        // Susanoo upkeep runs before this return, so its lifetime keeps counting down even with no
        // live target.
        if (target == null || !target.func_70089_S()) return;

        // ── After Kirin no further jutsu are used ────────────────────────────
        if (hasUsedKirin) return;

        // Kirin gate: cursed only, mark still active, below 10% HP. It's the finishing move.
        if (currentPhase == FightPhase.CURSED
                && (this.func_110143_aJ() / this.func_110138_aP()) <= 0.10F
                && NpcCurseMark.isActive(this)) {
            // On each qualifying tick the boss drops Susanoo, stops pathing and faces the target.
            // Trace: the first tick sets the timer to 50, lifts chakra to at least 1600 and starts
            // 600 ticks of thunder. The next ticks count 49 down to 0, and the 51st tick fires
            // Kirin, 50 ticks after the start.
            if (isSusanooActive()) dismissSusanoo(); // Kirin supersedes Susanoo
            this.func_70661_as().func_75499_g();
            faceEntityInstant(target);
            if (kirinWindupTimer == 0) {
                kirinWindupTimer = KIRIN_WINDUP_TICKS;
                // Raise chakra to at least 1600 for Kirin.
                try { this.getChakraPathway().set(Math.max(this.getChakra(), 1600.0)); } catch (Exception ignored) {}
                broadcastMessage(net.minecraft.util.text.TextFormatting.DARK_PURPLE
                        + "Sasuke goes still — chakra screaming into the sky above him...");
                // Start the thunderstorm for the windup.
                EntityKirin.startWeatherThunder(this, 20 * 30);
            } else if (--kirinWindupTimer <= 0) {
                // performKirin sets hasUsedKirin, so every later tick returns before any technique
                // is chosen.
                performKirin(target);
            }
            return; // Kirin suppresses every other jutsu decision
        }
        // Any tick outside the Kirin gate cancels a partial windup.
        kirinWindupTimer = 0;

        // ── Susanoo summoning (before other jutsu) ───────────────────────────
        if (!isSusanooActive() && shouldSummonSusanoo() && this.field_70173_aa % 20 == 0) {
            // Roughly 25% of the time we'd otherwise act, summon instead.
            if (this.func_70681_au().nextFloat() < 0.25F) {
                // Checked on 20-tick boundaries with a 25% roll, about one summon attempt per 4
                // seconds while eligible. The return skips every other technique this tick.
                summonSusanoo();
                return;
            }
        }

        // ── Phase gates: what jutsu are available ─────────────────────────────

        // SERIOUS and CURSED — Amaterasu.
        if (currentPhase != FightPhase.COLD && amaterasuCooldown <= 0 && this.func_70032_d(target) < 22.0f
                && consumeChakra(MSAbilityConfig.amaterasu_activationCost * 4)) {
            // Chakra (4x the configured activation cost) is taken inside the condition, before
            // performAmaterasu runs. The Amaterasu, Hinokagutsuchi and Chidori checks are
            // independent, so all three can fire on one tick.
            performAmaterasu(target);
        }

        // SERIOUS and CURSED — Hinokagutsuchi. Uses the EMS speed while CURSED.
        if (currentPhase != FightPhase.COLD && hinoCooldown <= 0 && this.func_70032_d(target) < 36.0f
                && this.getChakra() >= MSAbilityConfig.hinokagutsuchi_chakraCost
                && this.func_70681_au().nextFloat() < 0.40F) {
            // Here chakra is only checked; performHinokagutsuchi spends it. The 40% roll runs on
            // every eligible tick.
            performHinokagutsuchi(target);
        }

        // SERIOUS and CURSED — Chidori dash at mid range, not while inside Susanoo.
        if (currentPhase != FightPhase.COLD && chidoriCooldown <= 0
                && !isSusanooActive()) {
            // Fires only between 4 and 16 blocks, both exclusive, and spends 150 chakra before
            // spawning the dash.
            float d = this.func_70032_d(target);
            if (d > 4.0f && d < 16.0f) {
                if (consumeChakra(150.0)) {
                    performChidori(target);
                }
            }
        }

        // ── Standard jutsu cycling ────────────────────────────────────────────
        if (currentPhase == FightPhase.CURSED) {
            // Uses the tick counter modulo. Example: at tick 60, CURSED (60 % 30 == 0) may cast,
            // but SERIOUS (60 % 50 == 10) and COLD may not.
            int frequency = 30; // every 1.5s
            if (this.field_70173_aa % frequency == 0 && shouldUseJutsu(target)) {
                performJutsu(target);
            }
        } else if (currentPhase == FightPhase.SERIOUS) {
            int frequency = 50; // every 2.5s
            if (this.field_70173_aa % frequency == 0 && shouldUseJutsu(target)) {
                performJutsu(target);
            }
        } else {
            int frequency = 90; // every 4.5s — slow, deliberate
            if (this.field_70173_aa % frequency == 0 && shouldUseJutsu(target)) {
                performJutsu(target);
            }
        }
    }

    // ── Phase transitions ─────────────────────────────────────────────────────

    private void updatePhase() {
        // The thresholds are inclusive. Examples at 100 max HP: 35 HP gives CURSED, 65 gives
        // SERIOUS, 66 gives COLD. Healing can move the phase back up.
        float healthPercent = this.func_110143_aJ() / this.func_110138_aP();
        FightPhase oldPhase = currentPhase;

        if (healthPercent <= 0.35F) {
            currentPhase = FightPhase.CURSED;
        } else if (healthPercent <= 0.65F) {
            currentPhase = FightPhase.SERIOUS;
        } else {
            currentPhase = FightPhase.COLD;
        }

        if (currentPhase != oldPhase) {
            // Called only on a change, so each message appears once per crossing. Returning to
            // COLD falls into the default case and does nothing.
            onPhaseTransition(currentPhase);
        }
    }

    private void onPhaseTransition(FightPhase newPhase) {
        // Listeners are players within a box grown 30 blocks in every direction around the boss.
        List<EntityPlayer> nearby = field_70170_p.func_72872_a(
                EntityPlayer.class, this.func_174813_aQ().func_186662_g(30.0));

        switch (newPhase) {
            case SERIOUS:
                nearby.forEach(p -> p.func_145747_a(new net.minecraft.util.text.TextComponentString(
                        net.minecraft.util.text.TextFormatting.DARK_PURPLE + "Sasuke Uchiha: "
                                + net.minecraft.util.text.TextFormatting.WHITE
                                + "...You're actually making me try.")));
                // The stage is set right away here, rather than waiting for the 40-tick sync in
                // onEliteUpdate.
                NpcCurseMark.setStage(this, CURSE_MARK_TYPE, 1);
                nearby.forEach(p -> p.func_145747_a(new net.minecraft.util.text.TextComponentString(
                        net.minecraft.util.text.TextFormatting.DARK_PURPLE + "Sasuke Uchiha: "
                                + net.minecraft.util.text.TextFormatting.GRAY
                                + "*the curse seal creeps across his skin*")));
                break;
            case CURSED:
                nearby.forEach(p -> p.func_145747_a(new net.minecraft.util.text.TextComponentString(
                        net.minecraft.util.text.TextFormatting.DARK_PURPLE + "Sasuke Uchiha: "
                                + net.minecraft.util.text.TextFormatting.RED
                                + "Don't get the wrong idea. I'm not losing to someone like you.")));
                NpcCurseMark.setStage(this, CURSE_MARK_TYPE, 2);
                // Long-lasting fire resistance
                this.func_70690_d(new PotionEffect(MobEffects.field_76426_n, 9999, 0));
                break;
            default:
                break;
        }
    }

    // ── Kirin — execution move (< 10% HP, cursed only) ───────────────────────

    private void performKirin(EntityPlayer target) {
        // The flag is set before the cast, so Kirin is never retried even if createJutsu throws.
        // It also drops passive regen to zero.
        hasUsedKirin = true;
        try {
            faceEntityInstant(target);
            // Cast Kirin through the jutsu item.
            ItemRaiton.KIRIN.jutsu.createJutsu(net.minecraft.item.ItemStack.field_190927_a, this, 1.0f);
        } catch (Exception ignored) {}
        // Spend all remaining chakra on this one move.
        try { this.getChakraPathway().set(0.0); } catch (Exception ignored) {}
        // Kirin consumes the curse mark.
        NpcCurseMark.remove(this);
        // The helmet is removed as well.
        this.func_184201_a(EntityEquipmentSlot.HEAD, net.minecraft.item.ItemStack.field_190927_a);
        // Jutsu cooldown after Kirin.
        setJutsuCooldown(200);
        // Shown to nearby players whether or not the cast itself succeeded.
        broadcastMessage(net.minecraft.util.text.TextFormatting.WHITE
                + "" + net.minecraft.util.text.TextFormatting.BOLD
                + "The sky splits — Sasuke has called down the Kirin!");
        // Passing false sends this to chat rather than the action bar.
        target.func_146105_b(new net.minecraft.util.text.TextComponentString(
                net.minecraft.util.text.TextFormatting.DARK_PURPLE
                        + "Sasuke: \"...This is the end. Kirin.\""), false);
    }

    // ── Susanoo ───────────────────────────────────────────────────────────────

    private boolean isSusanooActive() {
        // Both conditions are needed: a stale reference to a dead entity counts as inactive.
        return susanooEntity != null && susanooEntity.func_70089_S();
    }

    private boolean shouldSummonSusanoo() {
        return !isSusanooActive()
                && susanooCooldown <= 0
                && currentPhase == FightPhase.CURSED
                && this.getChakra() >= SUSANOO_CHAKRA_COST;
    }

    private void summonSusanoo() {
        if (!consumeChakra(SUSANOO_CHAKRA_COST)) return;

        // The boss is its owner. The lifespan is set before spawning, and mounting happens after
        // the entity is in the world.
        susanooEntity = new EntitySusanooClothed.EntityCustom(this, true);
        susanooEntity.setLifeSpan(SUSANOO_LIFESPAN_TICKS + 100); // +5s buffer so we dismiss it ourselves at right time
        this.field_70170_p.func_72838_d(susanooEntity);
        this.func_184205_a(susanooEntity, true);
        // Our own countdown, decremented in maintainSusanoo; it is the one that ends Susanoo.
        susanooActiveTicks = SUSANOO_LIFESPAN_TICKS;

        broadcastMessage(net.minecraft.util.text.TextFormatting.DARK_PURPLE
                + "Sasuke's Susanoo manifests around him!");
        if (this.func_70638_az() instanceof EntityPlayer) {
            ((EntityPlayer) this.func_70638_az()).func_145747_a(new net.minecraft.util.text.TextComponentString(
                    net.minecraft.util.text.TextFormatting.DARK_PURPLE
                            + "Sasuke: \"Susanoo.\""));
        }
    }

    private void maintainSusanoo(EntityPlayer target) {
        if (isSusanooActive()) {
            // One tick per call. Reaching zero dismisses Susanoo and starts the 1000-tick
            // cooldown.
            susanooActiveTicks--;

            if (susanooActiveTicks <= 0) {
                dismissSusanoo();
                return;
            }

            // Re-seat Sasuke into the Susanoo if something knocked him out
            if (this.func_184187_bx() != susanooEntity) {
                this.func_184205_a(susanooEntity, true);
            }

            // Keep facing the current target
            if (target != null && target.func_70089_S()) {
                faceEntityInstant(target);
            }
        } else if (susanooEntity != null) {
            // Entity already dead
            susanooEntity = null;
            susanooActiveTicks = 0;
            susanooCooldown = SUSANOO_COOLDOWN_TICKS;
        }
    }

    /**
     * Dismounts before killing the entity. The cooldown and broadcast run even when the reference
     * is already null.
     */
    private void dismissSusanoo() {
        if (susanooEntity != null) {
            if (this.func_184187_bx() == susanooEntity) {
                this.func_184210_p();
            }
            susanooEntity.func_70106_y();
            susanooEntity = null;
        }
        susanooActiveTicks = 0;
        susanooCooldown = SUSANOO_COOLDOWN_TICKS;
        broadcastMessage(net.minecraft.util.text.TextFormatting.DARK_PURPLE
                + "Sasuke's Susanoo fades away...");
    }

    // ── Amaterasu ─────────────────────────────────────────────────────────────

    private void performAmaterasu(net.minecraft.entity.player.EntityPlayer target) {
        // Exceptions are swallowed. The caller has already paid the chakra, so a failed cast still
        // costs it.
        try {
            faceEntityInstant(target);
            // Direct ignition: sets the target on fire, weakens it and deals a hit
            boolean cursed = currentPhase == FightPhase.CURSED;
            // CURSED: 12 seconds of fire, 100 ticks of the effect and 8 damage. Otherwise: 8
            // seconds, 60 ticks and 5 damage.
            target.func_70015_d(cursed ? 12 : 8); // CURSED: longer burn
            target.func_70690_d(new PotionEffect(MobEffects.field_76437_t, cursed ? 100 : 60, 0));
            target.func_70097_a(net.minecraft.util.DamageSource.func_76358_a(this), cursed ? 8.0f : 5.0f);
            // The Amaterasu cooldown is 120 ticks in CURSED and 200 otherwise. The shared jutsu
            // cooldown is 40 either way.
            amaterasuCooldown = cursed ? 120 : 200;
            setJutsuCooldown(40);
            // Server side only; passing true shows the line on the action bar.
            if (!this.field_70170_p.field_72995_K) {
                target.func_146105_b(new net.minecraft.util.text.TextComponentString(
                        net.minecraft.util.text.TextFormatting.DARK_PURPLE + "Sasuke: \"Amaterasu.\""), true);
            }
            // Particles are spawned only when the world is a WorldServer.
            if (this.field_70170_p instanceof net.minecraft.world.WorldServer) {
                ((net.minecraft.world.WorldServer) this.field_70170_p).func_175739_a(
                        net.minecraft.util.EnumParticleTypes.FLAME,
                        target.field_70165_t, target.field_70163_u + 1.0, target.field_70161_v,
                        25, 0.4, 0.6, 0.4, 0.02);
                ((net.minecraft.world.WorldServer) this.field_70170_p).func_175739_a(
                        net.minecraft.util.EnumParticleTypes.SMOKE_LARGE,
                        target.field_70165_t, target.field_70163_u + 1.0, target.field_70161_v,
                        12, 0.3, 0.5, 0.3, 0.01);
            }
        } catch (Exception e) {
        }
    }

    private void performHinokagutsuchi(net.minecraft.entity.player.EntityPlayer target) {
        try {
            // Chakra is spent here first, and nothing spawns if that fails.
            double cost = MSAbilityConfig.hinokagutsuchi_chakraCost;
            if (!consumeChakra(cost)) {
                return;
            }
            faceEntityInstant(target);
            boolean cursed = currentPhase == FightPhase.CURSED;
            // CURSED: faster, larger and stronger orb.
            double speed  = cursed ? MSAbilityConfig.hinokagutsuchi_emsSpeed : MSAbilityConfig.hinokagutsuchi_speed;
            // CURSED gives a 4.0 orb with power 40 at the EMS speed; otherwise 3.0 with power 28.
            // Velocity is the look vector times speed, so it flies where the boss faces after
            // faceEntityInstant.
            EntityHinoKagutsuchi orb = new EntityHinoKagutsuchi(
                    this.field_70170_p, this, cursed ? 4.0f : 3.0f);
            orb.setPower(cursed ? 40.0f : 28.0f);
            net.minecraft.util.math.Vec3d look = this.func_70040_Z();
            orb.field_70159_w = look.field_72450_a * speed;
            orb.field_70181_x = look.field_72448_b * speed;
            orb.field_70179_y = look.field_72449_c * speed;
            this.field_70170_p.func_72838_d(orb);
            // Curse-boosted version refires faster too.
            hinoCooldown = cursed ? 160 : 240;
            // Unlike Chidori, which the caller charges, the shared cooldown here is 60 ticks.
            setJutsuCooldown(60);
            if (!this.field_70170_p.field_72995_K) {
                target.func_146105_b(new net.minecraft.util.text.TextComponentString(
                        net.minecraft.util.text.TextFormatting.DARK_PURPLE
                                + "Sasuke: \"Blaze Release: Kagutsuchi.\""), false);
            }
            if (this.field_70170_p instanceof net.minecraft.world.WorldServer) {
                ((net.minecraft.world.WorldServer) this.field_70170_p).func_175739_a(
                        net.minecraft.util.EnumParticleTypes.FLAME,
                        field_70165_t, field_70163_u + 1.0, field_70161_v, 25, 0.5, 0.5, 0.5, 0.1);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The spawned entity handles the charge, dash and hits. CURSED gives 22 damage, a 15-tick
     * charge, 0.5 speed, 2 hits and 45 ticks of paralysis; otherwise 15, 22, 0.42, 1 and 30.
     */
    private void performChidori(EntityPlayer target) {
        try {
            faceEntityInstant(target);
            boolean cursed = currentPhase == FightPhase.CURSED;
            EntityNpcChidori chidori = new EntityNpcChidori(this, target);
            chidori.setDamage(cursed ? 22.0f : 15.0f)
                    .setChargeTicks(cursed ? 15 : 22)
                    .setDurationTicks(140)
                    .setDashSpeed(cursed ? 0.5D : 0.42D)
                    .setContactRange(3.0D)
                    .setMaxHits(cursed ? 2 : 1)
                    .setParalysisTicks(cursed ? 45 : 30);
            this.field_70170_p.func_72838_d(chidori);
            // The Chidori cooldown is 220 ticks in CURSED and 320 otherwise.
            chidoriCooldown = cursed ? 220 : 320;
            // Short recovery cooldown so the regular performJutsu/shouldUseJutsu cycle doesn't fire on top of it.
            setJutsuCooldown(50);
            if (!this.field_70170_p.field_72995_K) {
                target.func_146105_b(new net.minecraft.util.text.TextComponentString(
                        net.minecraft.util.text.TextFormatting.DARK_PURPLE + "Sasuke: \"Chidori!\""), false);
            }
        } catch (Exception e) { }
    }

    // ── Jutsu ────────────────────────────────────────────────────────────────

    @Override
    protected boolean shouldUseJutsu(EntityPlayer target) {
        // Needs all three: the target within 30 blocks, the shared cooldown at zero, and at least
        // 60 chakra.
        return this.func_70032_d(target) < 30.0f
                && getJutsuCooldown() <= 0
                && this.getChakra() >= 60.0;
    }

    @Override
    protected void performJutsu(EntityPlayer target) {
        // Pathing is stopped so the cast is not thrown off by movement.
        this.func_70661_as().func_75499_g();
        faceEntityInstant(target);

        // Each jutsu is tried at most once per call, in random order.
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < SASUKE_JUTSU_POOL.length; i++) order.add(i);
        Collections.shuffle(order, this.func_70681_au());

        // COLD gives a 160-tick cooldown and power 7.0, SERIOUS 120 and 10.5, CURSED 80 and 14.0.
        int cooldown = Math.max(50, 160 - (currentPhase.ordinal() * 40));
        float power   = 7.0f + (currentPhase.ordinal() * 3.5f);

        for (int idx : order) {
            ItemJutsu.JutsuEnum jutsu = SASUKE_JUTSU_POOL[idx];
            // The chakra gate includes a 15-point surcharge on top of the jutsu's own usage.
            if (!canUseJutsu() || this.getChakra() < jutsu.chakraUsage + 15.0) continue;

            boolean cast;
            try {
                // Chakra is charged only after a successful cast; an exception counts as failure
                // and the next jutsu is tried.
                cast = jutsu.jutsu.createJutsu(net.minecraft.item.ItemStack.field_190927_a, this, power);
            } catch (Exception e) { cast = false; }

            if (!cast) continue;

            consumeChakra(jutsu.chakraUsage + 15.0);
            setJutsuCooldown(cooldown);
            // Each successful cast also grants 140 ticks of fire resistance.
            this.func_70690_d(new PotionEffect(MobEffects.field_76426_n, 140, 0));
            target.func_146105_b(new net.minecraft.util.text.TextComponentString(
                    net.minecraft.util.text.TextFormatting.DARK_PURPLE
                            + "Sasuke: \"" + jutsu.getName() + "!\""), false);
            return;
        }
        // If nothing could be cast, a short 20-tick retry delay is set.
        setJutsuCooldown(20);
    }

    // ── Attack ────────────────────────────────────────────────────────────────

    @Override
    public boolean func_70652_k(net.minecraft.entity.Entity entityIn) {
        // Damage is the attack attribute times the phase multiplier. Example: an attribute of 20
        // in CURSED gives 20 * 1.55 = 31.
        float damage = (float) this.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111126_e();
        damage *= currentPhase.damageMultiplier;
        boolean success = entityIn.func_70097_a(net.minecraft.util.DamageSource.func_76358_a(this), damage);
        if (success && entityIn instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) entityIn;
            this.func_184609_a(net.minecraft.util.EnumHand.MAIN_HAND);
            // The offset, with a fixed 0.25 y, is normalized and then scaled to 0.6. Example: an
            // offset of (2, 0.25, 0) becomes about (0.595, 0.074, 0). Because y is normalized too,
            // the lift shrinks as distance grows.
            net.minecraft.util.math.Vec3d knockback = new net.minecraft.util.math.Vec3d(
                    entityIn.field_70165_t - this.field_70165_t, 0.25D,
                    entityIn.field_70161_v - this.field_70161_v).func_72432_b().func_186678_a(0.6D);
            entityIn.func_70024_g(knockback.field_72450_a, knockback.field_72448_b, knockback.field_72449_c);

            // CURSED bonus: hits ignite the target while chakra allows
            if (currentPhase == FightPhase.CURSED && consumeChakra(50.0)) {
                entityIn.func_70015_d(4);
                if (!this.field_70170_p.field_72995_K)
                    player.func_146105_b(new net.minecraft.util.text.TextComponentString(
                            net.minecraft.util.text.TextFormatting.DARK_PURPLE
                                    + "Sasuke's Flame-Infused Strike!"), true);
            }
        }
        return success;
    }

    /**
     * Special attacks are disabled; combat runs through melee and the techniques above.
     */
    @Override protected boolean shouldUseSpecialAttack(EntityPlayer target) { return false; }
    @Override protected void performSpecialAttack(EntityPlayer target) { }

    @Override
    protected void performBasicChakraAttack(EntityPlayer target) {
        // The chakra attack is just the same phase-scaled melee hit.
        this.func_70652_k(target);
    }

    // ── Dialogue ──────────────────────────────────────────────────────────────

    @Override
    protected void onFirstAttack(EntityPlayer attacker) {
        // The flag, not the attacker, limits this greeting to once per boss.
        if (!hasShownFirstAttackMessage) {
            field_70170_p.func_72872_a(EntityPlayer.class, this.func_174813_aQ().func_186662_g(30.0))
                    .forEach(p -> p.func_145747_a(new net.minecraft.util.text.TextComponentString(
                            net.minecraft.util.text.TextFormatting.DARK_PURPLE + "Sasuke Uchiha: "
                                    + net.minecraft.util.text.TextFormatting.WHITE + "...Fine. I'll end this quickly.")));
            hasShownFirstAttackMessage = true;
        }
    }

    @Override protected void onAttackedBy(EntityPlayer attacker, float damage) {
        // The attacker becomes both the attack target and the revenge target.
        this.func_70624_b(attacker);
        this.func_70604_c(attacker);
    }

    // ── Loot ──────────────────────────────────────────────────────────────────

    @Override protected List<ItemStack> getRewardItems(EntityPlayer player) {
        // nextInt(3) returns 0 to 2, so the second argument is 1 to 3.
        List<ItemStack> rewards = new ArrayList<>();
        rewards.add(ryoDrop(1000, 1 + this.func_70681_au().nextInt(3)));
        // The roll is compared against the configured chance; a hit adds a freshly built helmet.
        if (this.func_70681_au().nextFloat() < BossStatsConfig.sasukeDropChance) {
            rewards.add(createSasukeMangekyo());
        }
        return rewards;
    }

    @Override protected List<String> getRewardMessages() {
        List<String> messages = new ArrayList<>();
        messages.add(net.minecraft.util.text.TextFormatting.DARK_PURPLE + "Sasuke Uchiha has been defeated!");
        messages.add(net.minecraft.util.text.TextFormatting.GRAY + "\"...Not bad. But don't think this is over.\"");
        return messages;
    }

    @Override
    public void func_70645_a(net.minecraft.util.DamageSource cause) {
        // Susanoo and the curse mark are cleaned up before the base death logic runs.
        if (isSusanooActive()) dismissSusanoo();
        NpcCurseMark.remove(this);
        super.func_70645_a(cause);
    }

    // ── NBT ───────────────────────────────────────────────────────────────────

    @Override
    protected void writeEliteToNBT(NBTTagCompound compound) {
        // Active Susanoo ticks, the Susanoo reference and the Kirin windup are not written.
        compound.func_74757_a("hasShownFirstAttackMessage", hasShownFirstAttackMessage);
        compound.func_74768_a("amaterasuCooldown", amaterasuCooldown);
        compound.func_74768_a("hinoCooldown", hinoCooldown);
        compound.func_74768_a("chidoriCooldown", chidoriCooldown);
        compound.func_74768_a("susanooCooldown", susanooCooldown);
        compound.func_74778_a("currentPhase", currentPhase.name());
        compound.func_74757_a("hasUsedKirin", hasUsedKirin);
    }

    @Override
    protected void readEliteFromNBT(NBTTagCompound compound) {
        hasShownFirstAttackMessage = compound.func_74767_n("hasShownFirstAttackMessage");
        amaterasuCooldown = compound.func_74762_e("amaterasuCooldown");
        hinoCooldown = compound.func_74762_e("hinoCooldown");
        chidoriCooldown = compound.func_74762_e("chidoriCooldown");
        susanooCooldown = compound.func_74762_e("susanooCooldown");
        hasUsedKirin = compound.func_74767_n("hasUsedKirin");
        // The boss loads with no tracked Susanoo and a zero lifetime count.
        susanooActiveTicks = 0;
        try {
            // A missing or unknown name makes valueOf throw, which falls back to COLD.
            currentPhase = FightPhase.valueOf(compound.func_74779_i("currentPhase"));
        } catch (Exception e) {
            currentPhase = FightPhase.COLD;
        }
    }

    @Override
    public String func_70005_c_() {
        // A fixed display name, regardless of any custom name.
        return "Sasuke Uchiha";
    }
}
