package com.velralio.shinobiaddon.entity.npc;

import com.velralio.shinobiaddon.config.BossStatsConfig;
import com.velralio.shinobiaddon.entity.EntityEliteNinjaNPCBase;
import com.velralio.shinobiaddon.handler.dojutsuabilites.IzanamiGenjutsuHandler;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.block.material.Material;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.EntityAIAttackMelee;
import net.minecraft.entity.ai.EntityAIHurtByTarget;
import net.minecraft.entity.ai.EntityAILookIdle;
import net.minecraft.entity.ai.EntityAIMoveTowardsTarget;
import net.minecraft.entity.ai.EntityAISwimming;
import net.minecraft.entity.ai.EntityAIWander;
import net.minecraft.entity.ai.EntityAIWatchClosest;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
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
 * Naori Uchiha - Mangekyo boss who counters Izanagi with Izanami.
 *
 * Phases:
 * - MEASURED (100-60%): slowest jutsu cadence
 * - FOCUSED (60-30%): jutsu cadence tightens
 * - DESPERATE (30%): "you should have walked away" - Speed II + Resistance I
 */
public class EntityNaoriUchiha extends EntityEliteNinjaNPCBase {

    /**
     * Persisted, so the first-attack line shows once per boss even across reloads.
     */
    private boolean hasShownFirstAttackMessage = false;
    /**
     * Set in getRewardItems and read in getRewardMessages, so the messages are only right when
     * built after the items.
     */
    private boolean lastRewardDroppedEyes = false;

    // ===== IZANAMI STATE =====
    private int izanamiCooldown = 0; // ticks until Naori can use Izanami again
    /**
     * An empty string means no victim.
     */
    private String izanamiTargetUUID = ""; // UUID of the Izanami victim (string for NBT)
    private boolean inIzanamiPeace = false; // true while holding the victim in the loop
    private int izanamiTauntTimer = 0;
    /**
     * Once true (and it is persisted), the Izanami counter never fires again for this boss.
     */
    private boolean hasUsedIzanami = false;

    private static final String BLINDED_EYE = "right";

    // ===== ABILITY FIELDS =====
    private enum FightPhase {
        /**
         * The order of these constants matters: performJutsuOn derives cooldown and power from
         * ordinal(), so inserting or reordering phases changes both.
         */
        MEASURED(1.0f),
        FOCUSED(1.15f),
        DESPERATE(1.35f);

        public final float damageMultiplier;
        FightPhase(float damageMultiplier) { this.damageMultiplier = damageMultiplier; }
    }
    private FightPhase currentPhase = FightPhase.MEASURED;

    // Naori Uchiha's reward Mangekyo Sharingan UUID
    private static final UUID NAORI_UUID = UUID.nameUUIDFromBytes("Naori".getBytes());

    // Izanagi constants
    private static final double IZANAGI_WATCH_RADIUS = 20.0;

    private static final int IZANAMI_RETRY_TICKS = 100; // 5 seconds

    // Katon jutsu Naori picks from
    private static final ItemJutsu.JutsuEnum[] NAORI_JUTSU_POOL = {
        ItemKaton.GREATFIREBALL,
        ItemKaton.GFANNIHILATION,
        ItemKaton.GREATFLAME,
        ItemKaton.HIDINGINASH,
        ItemKaton.BARRIER
    };

    public EntityNaoriUchiha(World world) {
        super(world);
        // Field initialisers have run by now, so hasUsedIzanami is false and this helmet is always
        // the unblinded one.
        equipNaoriGear();
    }

    @Override protected double getBaseMaxChakra() { return BossStatsConfig.naoriChakra; }
    @Override protected double getBaseHealth() { return BossStatsConfig.naoriHealth; }
    @Override protected double getBaseAttackDamage() { return BossStatsConfig.naoriDamage; }
    @Override protected double getBaseMoveSpeed() { return BossStatsConfig.naoriSpeed; }
    @Override protected double getBaseFollowRange() { return 50.0D; }
    @Override protected double getBaseKnockbackResistance() { return 0.4D; }
    @Override protected double getBaseArmor() { return BossStatsConfig.naoriArmor; }
    @Override protected double getBaseArmorToughness() { return BossStatsConfig.naoriArmorToughness; }

    @Override
    protected void applyEliteAttributes() {
        this.func_70606_j((float)getBaseHealth());
    }

    @Override
    protected double getPassiveChakraRegen() { return 90.0; }

    private void equipNaoriGear() {
        try {
            // Naori Uchiha always wears his Mangekyo Sharingan
            this.func_184201_a(EntityEquipmentSlot.HEAD, createNaoriMangekyo());
            // A zero drop chance keeps the worn helmet from dropping; the reward copy comes only
            // from getRewardItems.
            this.func_184642_a(EntityEquipmentSlot.HEAD, 0.0F);
        } catch (Exception ignored) {}
    }

    /**
     * Builds a new stack on each call. The blinded variant depends on hasUsedIzanami at call time,
     * so a reward after Izanami is blinded too.
     */
    private ItemStack createNaoriMangekyo() {
        ItemStack helmet = new ItemStack(ItemDynamicSharingan.helmet, 1);
        ItemDynamicSharingan.initializeSharingan(helmet);
        ItemDynamicSharingan.setTomoeLevel(helmet, 3);
        ItemDynamicSharingan.unlockMangekyo(helmet, "naori");
        ItemDynamicSharingan.setSharinganForm(helmet, ItemDynamicSharingan.FORM_MANGEKYO);
        ProcedureUtils.setOriginalOwner(helmet, NAORI_UUID);
        // If Izanami was activated, blind one eye permanently
        if (hasUsedIzanami) {
            // The tag compound must exist before it is written to.
            if (!helmet.func_77942_o())
                helmet.func_77982_d(new net.minecraft.nbt.NBTTagCompound());
            helmet.func_77978_p().func_74757_a("right_eye_blinded", true);
            helmet.func_151001_c(TextFormatting.AQUA + "Naori's Mangekyo Sharingan " + TextFormatting.DARK_GRAY + "(One Eye Blinded)");
        } else {
            helmet.func_151001_c(TextFormatting.AQUA + "Naori's Mangekyo Sharingan");
        }
        return helmet;
    }

    @Override
    protected void initEliteAI() {
        // Clear defaults and apply Naori Uchiha-specific AI
        this.field_70714_bg.field_75782_a.clear();
        // Only HurtByTarget is added back, so Naori never picks a target himself; he fights only
        // whoever hurts him.
        this.field_70715_bh.field_75782_a.clear();

        // Priority 0: Swimming
        this.field_70714_bg.func_75776_a(0, new EntityAISwimming(this));

        // Priority 1: Melee attack (Naori can fight up close if needed)
        this.field_70714_bg.func_75776_a(1, new EntityAIAttackMelee(this, 1.3, false));

        // Priority 2: Move toward target
        this.field_70714_bg.func_75776_a(2, new EntityAIMoveTowardsTarget(this, 1.1, 20.0f));

        // Priority 5-7: Wander, watch players, look around
        this.field_70714_bg.func_75776_a(5, new EntityAIWander(this, 0.9));
        this.field_70714_bg.func_75776_a(6, new EntityAIWatchClosest(this, EntityPlayer.class, 16.0f));
        this.field_70714_bg.func_75776_a(7, new EntityAILookIdle(this));

        // Target AI: attack whoever hits him
        this.field_70715_bh.func_75776_a(0, new EntityAIHurtByTarget(this, false));
    }

    @Override
    protected void onEliteUpdate() {
        // Float at the water surface instead of sinking.
        if (func_70090_H() && !func_70055_a(Material.field_151586_h)) {
            field_70181_x = 0.08D;
            field_70122_E = true;
        }
        // Tick Izanami cooldown
        if (izanamiCooldown > 0) izanamiCooldown--;

        // Check phase every tick so restored health properly resumes the fight
        updatePhase();

        // Izanami peace state - hold the trapped victim and taunt them
        if (inIzanamiPeace) {
            tickIzanamiPeace();
            // While the loop holds, the Izanagi check and jutsu cadence are skipped entirely.
            return;
        }

        // Check if any player's Izanagi is active nearby - counter it
        if (!hasUsedIzanami && izanamiCooldown <= 0
                && getChakra() >= com.velralio.shinobiaddon.config.MSAbilityConfig.izanami_chakraCost) {
            // Players are checked before NPCs, and at most one counter is cast per tick.
            EntityPlayer izanagiUser = findNearbyIzanagiUser();
            if (izanagiUser != null) {
                castIzanamiCounter(izanagiUser);
                return;
            }
            EntityIzanagiUchihaNPCBase izanagiNpc = findNearbyIzanagiUchihaNpc();
            if (izanagiNpc != null) {
                castIzanamiCounterNpc(izanagiNpc);
                return;
            }
        }

        // Jutsu cadence - phase-scaled, ability decisions happen in shouldUseJutsuOn
        EntityLivingBase target = this.func_70638_az();
        if (target != null && target.func_70089_S()) {
            // These are tick intervals (6 s, 4.25 s and 2.75 s at 20 ticks/s), and the jutsu
            // cooldown must also be clear. For example, in DESPERATE a cast at tick 0 sets 90
            // ticks of cooldown, so the cast at tick 55 is refused and tick 110 is the next
            // chance.
            int frequency = currentPhase == FightPhase.DESPERATE ? 55
                    : (currentPhase == FightPhase.FOCUSED ? 85 : 120);
            if (this.field_70173_aa % frequency == 0 && shouldUseJutsuOn(target)) {
                performJutsuOn(target);
            }
        }
    }

    // ===== PHASE LOGIC =====

    /** Sets the fight phase from current health; entering DESPERATE buffs Naori once. */
    private void updatePhase() {
        // Thresholds are inclusive: exactly 30% health is DESPERATE and exactly 60% is FOCUSED.
        float healthPercent = this.func_110143_aJ() / this.func_110138_aP();
        FightPhase oldPhase = currentPhase;
        if (healthPercent <= 0.30f) {
            currentPhase = FightPhase.DESPERATE;
        } else if (healthPercent <= 0.60f) {
            currentPhase = FightPhase.FOCUSED;
        } else {
            currentPhase = FightPhase.MEASURED;
        }
        // The buff fires only on the tick the phase changes. If DESPERATE is entered while the
        // loop holds, later ticks see no change, so that entry never grants it. Healing above 30%
        // and dropping again does re-grant it.
        if (currentPhase != oldPhase && currentPhase == FightPhase.DESPERATE && !inIzanamiPeace) {
            // Desperate: cannot be stopped now
            this.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 9999, 1)); // SPEED II
            this.func_70690_d(new PotionEffect(MobEffects.field_76429_m, 9999, 0)); // RESISTANCE I
            broadcastMessage(TextFormatting.AQUA + "Naori Uchiha: " + TextFormatting.WHITE
                    + "\"You should have walked away.\"");
        }
    }

    // ===== IZANAMI HELPERS =====

    /** Scans for a nearby player whose Izanagi is currently active. */
    private EntityPlayer findNearbyIzanagiUser() {
        for (EntityPlayer p : field_70170_p.func_72872_a(EntityPlayer.class,
                this.func_174813_aQ().func_186662_g(IZANAGI_WATCH_RADIUS))) {
            // Creative and spectator players are ignored.
            if (p.field_71075_bZ.field_75098_d || p.func_175149_v()) continue;
            // An already trapped player is skipped, so a victim is never countered twice.
            if (com.velralio.shinobiaddon.handler.dojutsuabilites.IzanamiGenjutsuHandler.isTrappedInIzanami(p)) continue;
            if (com.velralio.shinobiaddon.jutsu.dojutsuabilities.IzanagiAbility.isIzanagiActive(p)) return p;
        }
        return null;
    }

    /** Same, for Izanagi-using Uchiha NPCs via EntityIzanagiUchihaNPCBase. */
    private EntityIzanagiUchihaNPCBase findNearbyIzanagiUchihaNpc() {
        for (EntityIzanagiUchihaNPCBase npc : field_70170_p.func_72872_a(EntityIzanagiUchihaNPCBase.class,
                this.func_174813_aQ().func_186662_g(IZANAGI_WATCH_RADIUS))) {
            if (!npc.func_70089_S() || IzanamiGenjutsuHandler.isTrappedInIzanami(npc)) continue;
            if (npc.isIzanagiActive()) return npc;
        }
        return null;
    }

    /** Activates Izanami on a nearby Uchiha NPC mid-Izanagi. */
    private void castIzanamiCounterNpc(EntityIzanagiUchihaNPCBase target) {
        // A failed chakra spend returns before any state changes, with no cooldown set, so the
        // counter is retried next tick.
        if (!consumeChakra(com.velralio.shinobiaddon.config.MSAbilityConfig.izanami_chakraCost)) return;
        izanamiCooldown = IZANAMI_RETRY_TICKS;
        this.func_70661_as().func_75499_g();
        faceEntityInstant(target);
        target.counterIzanagi("Izanami has trapped him in an inescapable loop");
        int duration = com.velralio.shinobiaddon.config.MSAbilityConfig.izanami_duration
                * com.velralio.shinobiaddon.config.MSAbilityConfig.izanami_counterMultiplier;
        IzanamiGenjutsuHandler.applyIzanami(target, this, duration, true);
        // Must be set before createNaoriMangekyo below, or the re-equipped helmet comes out
        // without the blinded eye.
        hasUsedIzanami = true;
        // Re-equip the Mangekyo, now with one eye blinded
        this.func_184201_a(EntityEquipmentSlot.HEAD, createNaoriMangekyo());
        this.func_184642_a(EntityEquipmentSlot.HEAD, 0.0F); // never drop his gear
        izanamiTargetUUID = target.func_110124_au().toString();
        inIzanamiPeace = true;
        izanamiTauntTimer = 0;
        // Immediate stop - don't chase or target while in Izanami
        this.func_70624_b(null);
        this.func_70604_c(null);
        broadcastMessage(TextFormatting.DARK_RED + "" + TextFormatting.BOLD
                + "Naori: \"Izanami. Your choice was made the moment you reached for Izanagi.\"");
        broadcastMessage(TextFormatting.GRAY + "Naori's right eye clouds over \u2014 the price of the loop.");
    }

    /** Activates Izanami on a player whose Izanagi was active. */
    private void castIzanamiCounter(EntityPlayer target) {
        if (!consumeChakra(com.velralio.shinobiaddon.config.MSAbilityConfig.izanami_chakraCost)) return;
        izanamiCooldown = IZANAMI_RETRY_TICKS; // 5 second cooldown
        // Stop movement
        this.func_70661_as().func_75499_g();
        faceEntityInstant(target);
        // Cancel their Izanagi
        com.velralio.shinobiaddon.jutsu.dojutsuabilities.IzanagiAbility.cancelIzanagi(
                target, "Izanami has trapped you in an inescapable loop!");
        // Force Izanami on them
        int duration = com.velralio.shinobiaddon.config.MSAbilityConfig.izanami_duration
                * com.velralio.shinobiaddon.config.MSAbilityConfig.izanami_counterMultiplier;
        IzanamiGenjutsuHandler.applyIzanami(target, this, duration, true);
        // Must be set before createNaoriMangekyo below, or the re-equipped helmet comes out
        // without the blinded eye.
        hasUsedIzanami = true;
        // Re-equip the Mangekyo, now with one eye blinded
        this.func_184201_a(EntityEquipmentSlot.HEAD, createNaoriMangekyo());
        this.func_184642_a(EntityEquipmentSlot.HEAD, 0.0F); // never drop his gear
        izanamiTargetUUID = target.func_110124_au().toString();
        inIzanamiPeace = true;
        izanamiTauntTimer = 0;
        // Immediate stop - don't chase or target while in Izanami
        this.func_70624_b(null);
        this.func_70604_c(null);
        // Personal message to the player + broadcast
        target.func_145747_a(new TextComponentString(TextFormatting.DARK_RED + "" + TextFormatting.BOLD
                + "Naori: \"Izanami. Your choice was made the moment you tried to cheat fate.\""));
        broadcastMessage(TextFormatting.GRAY + "Naori's right eye clouds over \u2014 the price of the loop.");
    }

    /** Whether Naori has already spent Izanami. */
    public boolean hasUsedIzanami() { return hasUsedIzanami; }

    /**
     * While the victim is held in Izanami, Naori stops attacking and taunts them;
     * once the victim is no longer trapped by him, he resumes the fight.
     */
    private void tickIzanamiPeace() {
        // Cleared every tick because hurt-by-target AI or hits could otherwise hand him a target
        // again.
        this.func_70624_b(null);
        this.func_70604_c(null);
        this.func_70661_as().func_75499_g();
        EntityLivingBase trapped = resolveIzanamiVictim();
        // The hold ends if the victim cannot be resolved, is no longer trapped, or is trapped by
        // another caster. An unloaded, dead or logged-out victim therefore releases Naori next
        // tick.
        boolean stillHeld = trapped != null
                && com.velralio.shinobiaddon.handler.dojutsuabilites.IzanamiGenjutsuHandler.isTrappedInIzanami(trapped)
                // only a victim trapped by this Naori counts
                && this.func_110124_au().toString().equals(
                        com.velralio.shinobiaddon.handler.dojutsuabilites.IzanamiGenjutsuHandler.getIzanamiCasterUUID(trapped));
        if (!stillHeld) {
            inIzanamiPeace = false;
            izanamiTargetUUID = "";
            izanamiCooldown = 200;
            broadcastMessage(TextFormatting.AQUA + "Naori Uchiha: " + TextFormatting.WHITE
                    + "\"Good. You understand now.\"");
            return;
        }
        faceEntityInstant(trapped);
        // The timer starts at 0, so the first taunt comes on the first held tick and then every 40
        // ticks (2 s).
        if (--izanamiTauntTimer <= 0) {
            izanamiTauntTimer = 40;
            String line;
            switch (this.func_70681_au().nextInt(3)) {
                case 0:  line = "Lay down your arms. Be still, and the loop ends."; break;
                case 1:  line = "You cannot fight your way out of this. Accept it."; break;
                default: line = "Stop struggling. Stand still, and I will let you go."; break;
            }
            broadcastMessage(TextFormatting.DARK_PURPLE + "Naori: \"" + line + "\"");
        }
    }

    /** Resolves the Izanami victim by stored UUID among loaded entities. */
    private EntityLivingBase resolveIzanamiVictim() {
        // An empty or malformed UUID yields null, which ends the peace state on the next tick.
        if (izanamiTargetUUID.isEmpty()) return null;
        java.util.UUID uuid;
        try { uuid = java.util.UUID.fromString(izanamiTargetUUID); }
        catch (IllegalArgumentException e) { return null; }
        // Players are found by UUID anywhere in the world. Other victims are searched only within
        // 48 blocks, so a farther NPC counts as released.
        EntityPlayer player = field_70170_p.func_152378_a(uuid); // players first
        if (player != null) return player;
        // The victim may be an NPC - search nearby entities
        for (EntityLivingBase e : field_70170_p.func_72872_a(
                net.minecraft.entity.EntityLivingBase.class,
                this.func_174813_aQ().func_186662_g(48.0D))) {
            if (uuid.equals(e.func_110124_au())) return e;
        }
        return null;
    }

    // ===== JUTSU SYSTEM =====

    @Override
    protected boolean shouldUseJutsu(EntityPlayer target) {
        return shouldUseJutsuOn(target);
    }

    /**
     * Requires range under 24 blocks, at least 100 chakra, a clear cooldown and line of sight.
     */
    protected boolean shouldUseJutsuOn(EntityLivingBase target) {
        return target != null
            && !inIzanamiPeace
            && this.func_70032_d(target) < 24.0f
            && getJutsuCooldown() <= 0
            && getChakra() >= 100.0
            && this.func_70635_at().func_75522_a(target);
    }

    @Override
    protected void performJutsu(EntityPlayer target) {
        performJutsuOn(target);
    }

    protected void performJutsuOn(EntityLivingBase target) {
        if (inIzanamiPeace) return; // holding the trapped victim - the loop keeps him still
        this.func_70661_as().func_75499_g(); // halt movement while casting
        // Pause, face the target, cast
        faceEntityInstant(target);
        // Try the pool in a random order each cast
        java.util.List<Integer> order = new java.util.ArrayList<>();
        for (int i = 0; i < NAORI_JUTSU_POOL.length; i++) order.add(i);
        java.util.Collections.shuffle(order, this.field_70146_Z);
        // Phases give 200, 145 and 90 ticks. The floor of 70 is never reached with three phases.
        int cooldown = Math.max(70, 200 - currentPhase.ordinal() * 55); // 200 -> 145 -> 90
        // Power is 6, 8 and 10 for the three phases.
        float power = 6.0f + currentPhase.ordinal() * 2.0f;
        for (int idx : order) {
            ItemJutsu.JutsuEnum jutsuEnum = NAORI_JUTSU_POOL[idx];
            // When canUseJutsu is false, every entry is skipped and the 20-tick retry cooldown
            // applies.
            if (!canUseJutsu()) continue;
            if (getChakra() < jutsuEnum.chakraUsage) continue;
            boolean cast = false;
            // A throwing jutsu counts as not cast and the next one in the shuffled order is tried.
            // Chakra is charged only after a successful cast.
            try { cast = jutsuEnum.jutsu.createJutsu(net.minecraft.item.ItemStack.field_190927_a, this, power); }
            catch (Exception ignored) {}
            if (cast) {
                consumeChakra(jutsuEnum.chakraUsage);
                setJutsuCooldown(cooldown);
                this.func_70690_d(new PotionEffect(MobEffects.field_76426_n, 120, 0)); // 6s Fire Resistance after each jutsu
                broadcastMessage(TextFormatting.AQUA + "Naori: \"Katon \u2014 "
                        + jutsuEnum.getName() + "!\"");
                return;
            }
        }
        setJutsuCooldown(20); // nothing castable right now - don't stall the cadence
    }

    // ===== COMBAT OVERRIDES =====

    @Override
    public boolean func_70652_k(Entity entityIn) {
        // Returning false means no swing and no damage.
        if (inIzanamiPeace) return false; // no melee while the loop holds
        float damage = (float) func_110148_a(SharedMonsterAttributes.field_111264_e).func_111126_e();
        // For example, a base of 10 damage becomes 13.5 in DESPERATE. The multiplier applies to
        // melee only.
        damage *= currentPhase.damageMultiplier;
        this.func_184609_a(EnumHand.MAIN_HAND);
        boolean success = entityIn.func_70097_a(DamageSource.func_76358_a(this), damage);
        if (success && entityIn instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) entityIn;
            // Light knockback away from Naori
            player.field_70159_w += (entityIn.field_70165_t - this.field_70165_t) * 0.06;
            player.field_70179_y += (entityIn.field_70161_v - this.field_70161_v) * 0.06;
            // Desperate phase: spend chakra to weaken the target
            if (currentPhase == FightPhase.DESPERATE && consumeChakra(40.0)) {
                player.func_70690_d(new PotionEffect(MobEffects.field_76437_t, 80, 0));
            }
        }
        return success;
    }

    @Override protected boolean shouldUseSpecialAttack(EntityPlayer target) { return false; }
    @Override protected void performSpecialAttack(EntityPlayer target) {}

    @Override
    protected void performBasicChakraAttack(EntityPlayer target) {
        target.func_146105_b(new TextComponentString(
                TextFormatting.DARK_PURPLE + "Naori's gaze presses against your mind..."), true);
    }

    // ===== DIALOGUE / LORE =====

    @Override
    protected void onFirstAttack(EntityPlayer attacker) {
        if (!hasShownFirstAttackMessage) {
            attacker.func_146105_b(new TextComponentString(TextFormatting.AQUA
                    + "Naori Uchiha: \"You would raise your hand against me? I created Izanami \u2014 your fate is already written.\""), false);
            hasShownFirstAttackMessage = true;
        }
    }

    @Override
    protected void onAttackedBy(EntityPlayer attacker, float damage) {
        // Hits taken while the loop holds do not re-target Naori.
        if (inIzanamiPeace) return; // ignore hits while holding the loop
        // Re-aggro on each hit
        this.func_70624_b(attacker);
        this.func_70604_c(attacker);
    }

    // ===== DROPS =====

    @Override
    protected List<ItemStack> getRewardItems(EntityPlayer player) {
        List<ItemStack> rewards = new ArrayList<ItemStack>();
        rewards.add(ryoDrop(100, 2 + this.func_70681_au().nextInt(4)));

        // The roll is in [0, 1): a chance of 0 or less never drops the eyes, and 1 or more always
        // does.
        lastRewardDroppedEyes = this.func_70681_au().nextFloat() < BossStatsConfig.naoriDropChance;
        if (lastRewardDroppedEyes) {
            rewards.add(createNaoriMangekyo());
        }
        return rewards;
    }

    @Override
    protected List<String> getRewardMessages() {
        List<String> messages = new ArrayList<String>();
        messages.add(TextFormatting.AQUA + "Naori Uchiha has been defeated!");
        if (lastRewardDroppedEyes) {
            messages.add(TextFormatting.GOLD + "You have claimed Naori's Mangekyo Sharingan!");
        } else {
            messages.add(TextFormatting.GRAY + "\"...Perhaps Izanami will find a worthier host...\"");
        }
        return messages;
    }

    @Override
    protected void writeEliteToNBT(net.minecraft.nbt.NBTTagCompound compound) {
        compound.func_74757_a("hasShownFirstAttackMessage", hasShownFirstAttackMessage);
        compound.func_74757_a("hasUsedIzanami", hasUsedIzanami);
        compound.func_74768_a("izanamiCooldown", izanamiCooldown);
        compound.func_74757_a("inIzanamiPeace", inIzanamiPeace);
        // The taunt timer is not saved. After a reload it restarts at 0 and taunts at once.
        compound.func_74778_a("izanamiTargetUUID", izanamiTargetUUID);
        // Saved by name, so renaming a constant makes old saves fall back to MEASURED. Restoring
        // the phase also keeps updatePhase from treating a reloaded DESPERATE boss as a fresh
        // entry and re-buffing him.
        compound.func_74778_a("currentPhase", currentPhase.name());
    }

    @Override
    protected void readEliteFromNBT(net.minecraft.nbt.NBTTagCompound compound) {
        hasShownFirstAttackMessage = compound.func_74767_n("hasShownFirstAttackMessage");
        hasUsedIzanami = compound.func_74767_n("hasUsedIzanami");
        izanamiCooldown = compound.func_74762_e("izanamiCooldown");
        inIzanamiPeace = compound.func_74767_n("inIzanamiPeace");
        izanamiTargetUUID = compound.func_74779_i("izanamiTargetUUID");
        // A missing key reads as an empty string, and valueOf throws on that or on an unknown
        // name, which lands in the MEASURED fallback.
        try { currentPhase = FightPhase.valueOf(compound.func_74779_i("currentPhase")); }
        catch (Exception e) { currentPhase = FightPhase.MEASURED; }
    }

    @Override
    public String func_70005_c_() {
        return "Naori Uchiha";
    }
}
