/*
 * Defines an elite Izuna Uchiha boss whose stats come from BossStatsConfig and who starts equipped
 * with a Mangekyo helmet and a chokuto. Each onEliteUpdate tick counts down cooldowns, maintains
 * any Susanoo, recomputes the fight phase from the health fraction and may fire a single Time
 * Rewind. Then, only against a living player target, it gates Susanoo, Coercion and Katon jutsu by
 * phase. The phase also scales melee damage, jutsu power and jutsu cooldown. getRewardItems must
 * run before getRewardMessages, because both share the last eye-drop roll; flags, cooldowns and
 * phase are saved to NBT, but the Susanoo entity is not.
 */
package com.velralio.shinobiaddon.entity.npc;

import com.velralio.shinobiaddon.config.BossStatsConfig;
import com.velralio.shinobiaddon.config.MSAbilityConfig;
import com.velralio.shinobiaddon.entity.EntityEliteNinjaNPCBase;
import com.velralio.shinobiaddon.handler.dojutsuabilites.GenjutsuBreakoutHandler;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;
import com.velralio.shinobiaddon.jutsu.dojutsuabilities.CoercionSharinganAbility;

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
import net.minecraft.init.Blocks;
import net.minecraft.init.MobEffects;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.EnumHand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.narutomod.PlayerTracker;
import net.narutomod.entity.EntitySusanooClothed;
import net.narutomod.item.ItemChokuto;
import net.narutomod.item.ItemJutsu;
import net.narutomod.item.ItemKaton;
import net.narutomod.procedure.ProcedureUtils;

/**
 * Izuna Uchiha NPC - Elite Boss
 * Drops: chance of Izuna's Mangekyo Sharingan
 * Features: Fire Release jutsu, Coercion Sharingan, 1-per-encounter Time Rewind, Summonable Susanoo
 */
public class EntityIzunaUchiha extends EntityEliteNinjaNPCBase {

    /**
     * Guards the opening taunt so onFirstAttack sends it only once; it is saved to NBT, so a
     * reloaded boss stays silent.
     */
    private boolean hasShownFirstAttackMessage = false;
    /**
     * Set only after performTimeRewind has paid its 200 chakra. A failed payment therefore leaves
     * the rewind available on a later tick.
     */
    private boolean hasUsedTimeRewind = false;
    /**
     * Keeps grantBattleXp to one call even if the death-tick check matches more than once.
     */
    private boolean hasGrantedXp = false;
    /**
     * Written by getRewardItems and read by getRewardMessages. The messages match the drop only
     * when items are computed first, and the flag is not saved to NBT.
     */
    private boolean lastRewardDroppedEyes = false;

    /**
     * Ticks remaining before Coercion may be cast again. It drops by one per onEliteUpdate and is
     * reset from MSAbilityConfig.coercion_cooldown after each cast.
     */
    private int coercionCooldown = 0;

    /**
     * shouldSummonSusanoo checks this cost and summonSusanoo deducts it, so both stay in step.
     */
    private static final double SUSANOO_CHAKRA_COST = 250.0;
    /**
     * Starts when a Susanoo ends, whether by its countdown or by the entity dying on its own.
     */
    private static final int SUSANOO_COOLDOWN_TICKS = 900;
    /**
     * The boss's own countdown. The spawned entity is given 100 ticks more, so this countdown
     * normally ends first and dismisses it.
     */
    private static final int SUSANOO_LIFESPAN_TICKS = 1200;
    /**
     * Stored as an int in the Susanoo katana's NBT under susanoo_color.
     */
    private static final int IZUNA_SUSANOO_COLOR = 0x2E86FF;

    /**
     * Null when no Susanoo was summoned. It may still point to a dead entity until maintainSusanoo
     * notices and clears it.
     */
    private EntitySusanooClothed.EntityCustom susanooEntity = null;
    private int susanooCooldown = 0;
    private int susanooActiveTicks = 0;

    /**
     * Declaration order matters: code compares ordinals with >= and feeds ordinal() into the jutsu
     * power and cooldown formulas.
     */
    private enum FightPhase {
        TESTING(1.0f),
        AGGRESSIVE(1.1f),
        TACTICAL(1.2f),
        DESPERATE(1.4f);

        public final float damageMultiplier;
        FightPhase(float m) { this.damageMultiplier = m; }
    }

    /**
     * Overwritten by updatePhase every tick from the current health fraction, so the phase is not
     * sticky.
     */
    private FightPhase currentPhase = FightPhase.TESTING;

    /**
     * A name-based UUID built from fixed bytes, so every helmet made by this class carries the
     * same owner id across restarts.
     */
    private static final UUID IZUNA_UUID = UUID.nameUUIDFromBytes("Izuna".getBytes());

    /**
     * Listed order does not matter, because performJutsu shuffles indices into this array before
     * trying them.
     */
    private static final ItemJutsu.JutsuEnum[] IZUNA_JUTSU_POOL = new ItemJutsu.JutsuEnum[]{
            ItemKaton.GREATFIREBALL,
            ItemKaton.GFANNIHILATION,
            ItemKaton.GREATFLAME,
            ItemKaton.HIDINGINASH,
            ItemKaton.BARRIER
    };

    /**
     * Gear is set up in the constructor, so every new instance, including one about to be loaded
     * from NBT, starts with the helmet and sword.
     */
    public EntityIzunaUchiha(World world) {
        super(world);
        equipIzunaGear();
    }

    @Override
    protected double getBaseMaxChakra() { return BossStatsConfig.izunaChakra; }

    @Override
    protected double getBaseHealth() { return BossStatsConfig.izunaHealth; }

    @Override
    protected double getBaseAttackDamage() { return BossStatsConfig.izunaDamage; }

    @Override
    protected double getBaseMoveSpeed() { return BossStatsConfig.izunaSpeed; }

    @Override
    protected double getBaseFollowRange() { return 55.0D; }

    @Override
    protected double getBaseKnockbackResistance() { return 0.7D; }

    @Override
    protected double getBaseArmor() { return BossStatsConfig.izunaArmor; }

    @Override
    protected double getBaseArmorToughness() { return BossStatsConfig.izunaArmorToughness; }

    @Override
    protected void applyEliteAttributes() {
        this.func_70606_j((float) this.getBaseHealth()); // scale to base HP
    }

    @Override
    protected double getPassiveChakraRegen() { return 90.0D; }

    /**
     * Any exception is swallowed, so a failed item lookup leaves the boss unarmed rather than
     * stopping the entity from being created.
     */
    private void equipIzunaGear() {
        try {
            this.func_184201_a(EntityEquipmentSlot.HEAD, createIzunaMangekyo());
            this.func_184642_a(EntityEquipmentSlot.HEAD, 0.0F);

            ItemStack chokuto = new ItemStack(ItemChokuto.block, 1);
            this.func_184201_a(EntityEquipmentSlot.MAINHAND, chokuto);
            this.func_184642_a(EntityEquipmentSlot.MAINHAND, 0.15F);
        } catch (Exception e) {
            // Silent fail
        }
    }

    /**
     * Builds a new stack on each call, used both for the worn helmet and for the reward drop. The
     * steps run in this order: initialise, tomoe level 3, unlock "izuna", switch to the Mangekyo
     * form, then tag ownership.
     */
    private ItemStack createIzunaMangekyo() {
        ItemStack helmet = new ItemStack(ItemDynamicSharingan.helmet, 1);
        helmet.func_151001_c(TextFormatting.BLUE + "Izuna's Mangekyo Sharingan");
        ItemDynamicSharingan.initializeSharingan(helmet);
        ItemDynamicSharingan.setTomoeLevel(helmet, 3);
        ItemDynamicSharingan.unlockMangekyo(helmet, "izuna");
        ItemDynamicSharingan.setSharinganForm(helmet, ItemDynamicSharingan.FORM_MANGEKYO);
        setNPCOwnership(helmet, "Izuna", IZUNA_UUID);
        return helmet;
    }

    /**
     * Creates the tag compound first when the stack has none, so the func_77978_p result is
     * non-null. The owner is then recorded through ProcedureUtils and also as four raw keys, two
     * of them holding the same UUID string.
     */
    private void setNPCOwnership(ItemStack dojutsu, String npcName, UUID npcUUID) {
        if (!dojutsu.func_77942_o()) {
            dojutsu.func_77982_d(new NBTTagCompound());
        }
        NBTTagCompound nbt = dojutsu.func_77978_p();
        ProcedureUtils.setOriginalOwner(dojutsu, npcUUID);
        nbt.func_74778_a("original_owner_uuid", npcUUID.toString());
        nbt.func_74757_a("is_owned", true);
        nbt.func_74778_a("owner_id", npcUUID.toString());
        nbt.func_74778_a("owner_name", npcName);
    }

    /**
     * Clears both task lists before adding its own, so tasks registered by the base class are
     * replaced rather than run alongside these. Lower numbers are higher priority. For targeting,
     * striking back at a hurt-by source comes before seeking the nearest visible player.
     */
    @Override
    protected void initEliteAI() {
        this.field_70714_bg.field_75782_a.clear();
        this.field_70715_bh.field_75782_a.clear();

        this.field_70714_bg.func_75776_a(0, new EntityAISwimming(this));
        this.field_70714_bg.func_75776_a(1, new EntityAIAttackMelee(this, 1.6D, false));
        this.field_70714_bg.func_75776_a(2, new EntityAIMoveTowardsTarget(this, 1.4D, 24.0F)); // close gaps fast
        this.field_70714_bg.func_75776_a(5, new EntityAIWander(this, 1.1D));
        this.field_70714_bg.func_75776_a(6, new EntityAIWatchClosest(this, EntityPlayer.class, 20.0F));
        this.field_70714_bg.func_75776_a(7, new EntityAILookIdle(this));

        this.field_70715_bh.func_75776_a(0, new EntityAIHurtByTarget(this, false));
        this.field_70715_bh.func_75776_a(1, new EntityAINearestAttackableTarget<>(this, EntityPlayer.class, true));
    }

    @Override
    protected void onEliteUpdate() {
        if (this.func_70090_H() && !this.func_70055_a(Material.field_151586_h)) {
            this.field_70181_x = 0.08D;
            this.field_70122_E = true;
        }

        // Tick down cooldowns
        if (coercionCooldown > 0) coercionCooldown--;
        if (susanooCooldown > 0) susanooCooldown--;

        // Runs before any ability gate, so isSusanooActive and the cooldown reflect this tick's
        // expiry.
        maintainSusanoo();

        // Refreshed before the gates below, so phase-based choices use this tick's health.
        updatePhase();

        // Time Rewind - 1 time per encounter at 20% HP or below
        if (!hasUsedTimeRewind && this.func_110143_aJ() <= this.func_110138_aP() * 0.2f
                && this.getChakra() >= 200D && this.func_70681_au().nextFloat() < 0.4f) {
            // Example: with 500 max health, this becomes eligible at 100 health or less with 200
            // chakra. It then has a 40% chance per tick, so it usually fires within a few ticks.
            performTimeRewind();
        }

        // Coercion, Susanoo and jutsu only run against player targets; other targets get only the
        // melee AI.
        if (!(this.func_70638_az() instanceof EntityPlayer)) return;
        EntityPlayer target = (EntityPlayer) this.func_70638_az();
        if (!target.func_70089_S()) return;

        float distance = this.func_70032_d(target);

        // Only TACTICAL and DESPERATE (health at or below 75%) qualify. Checking every 10th tick
        // with a 25% roll averages about one summon per 40 eligible ticks.
        if (currentPhase.ordinal() >= FightPhase.TACTICAL.ordinal()
                && this.field_70173_aa % 10 == 0
                && shouldSummonSusanoo()
                && this.func_70681_au().nextFloat() < 0.25f) {
            summonSusanoo();
        }

        // Coercion opens up from AGGRESSIVE onward, meaning health at or below 90%.
        if (currentPhase.ordinal() >= FightPhase.AGGRESSIVE.ordinal() && shouldCastCoercion(target, distance)) {
            castCoercion(target);
        }

        // Phase-aware jutsu cadence
        int frequency = getJutsuFrequency();
        // An attempt happens only on ticks where field_70173_aa is a multiple of the frequency,
        // for example every 50th tick in DESPERATE. shouldUseJutsu still applies its own cooldown,
        // range and chakra checks.
        if (this.field_70173_aa % frequency == 0 && shouldUseJutsu(target)) {
            performJutsu(target);
        }
    }

    /**
     * Jutsu usage frequency in ticks based on phase.
     */
    private int getJutsuFrequency() {
        // Lower phases space attempts further apart. TESTING, the default, waits 80 ticks and
        // DESPERATE waits 50.
        switch (currentPhase) {
            case AGGRESSIVE: return 70;
            case TACTICAL:   return 60;
            case DESPERATE:  return 50;
            default:         return 80;
        }
    }

    /**
     * Transition combat phases using health thresholds.
     */
    private void updatePhase() {
        // The thresholds use strict greater-than. Example: 300 of 400 health gives exactly 0.75,
        // which fails the > 0.75 test, so the phase becomes TACTICAL.
        float healthPercent = this.func_110143_aJ() / this.func_110138_aP();
        FightPhase oldPhase = currentPhase;

        if      (healthPercent > 0.90f) currentPhase = FightPhase.TESTING;
        else if (healthPercent > 0.75f) currentPhase = FightPhase.AGGRESSIVE;
        else if (healthPercent > 0.50f) currentPhase = FightPhase.TACTICAL;
        else                            currentPhase = FightPhase.DESPERATE;

        // Announce entering DESPERATE and apply buffs
        if (currentPhase != oldPhase && currentPhase == FightPhase.DESPERATE) {
            this.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 9999, 1));    // Speed II
            this.func_70690_d(new PotionEffect(MobEffects.field_76420_g, 9999, 1)); // Strength II
            broadcastMessage(TextFormatting.AQUA + "Izuna Uchiha: " + TextFormatting.WHITE
                    + "\"I won't lose to you!\"");
        }
    }

    /**
     * No jutsu while a Susanoo is alive. Otherwise the target must be under 26 blocks away, the
     * jutsu cooldown must be at zero, at least 100 chakra must be available, and the func_70635_at
     * sight check must pass.
     */
    @Override
    protected boolean shouldUseJutsu(EntityPlayer target) {
        if (this.isSusanooActive()) return false;

        float distance = this.func_70032_d(target);
        return distance < 26.0F
                && this.getJutsuCooldown() <= 0
                && this.getChakra() >= 100D
                && this.func_70635_at().func_75522_a(target);
    }

    /**
     * Tries the Katon pool in random order; falls back to a short cooldown if none could be cast.
     */
    @Override
    protected void performJutsu(EntityPlayer target) {
        this.func_70661_as().func_75499_g();
        faceEntityInstant(target);

        // Each call tries every pool entry at most once, in a random order drawn from the entity's
        // own random source.
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < IZUNA_JUTSU_POOL.length; i++) order.add(i);
        Collections.shuffle(order, this.field_70146_Z);

        // Example: DESPERATE (ordinal 3) gives power 6 + 3 × 2 = 12 and cooldown max(60, 180 −
        // 120) = 60. TESTING gives power 6 and cooldown 180.
        int cooldown = getPhaseScaledJutsuCooldown();
        float power  = 6.0F + currentPhase.ordinal() * 2.0F;

        for (int idx : order) {
            ItemJutsu.JutsuEnum jutsuEnum = IZUNA_JUTSU_POOL[idx];
            // Re-checked for each entry, so a base-class block on jutsu skips the whole pool
            // without casting.
            if (!canUseJutsu()) continue;
            if (getChakra() < jutsuEnum.chakraUsage) continue;

            boolean cast;
            try {
                // The jutsu is created with an empty stack. A thrown exception counts as a failed
                // cast, so the loop moves on to the next entry.
                cast = jutsuEnum.jutsu.createJutsu(ItemStack.field_190927_a, this, power);
            } catch (Exception e) {
                cast = false;
            }
            if (!cast) continue;

            // Chakra and cooldown are charged only after a successful cast, so failed attempts
            // cost nothing.
            consumeChakra(jutsuEnum.chakraUsage);
            setJutsuCooldown(cooldown);
            this.func_70690_d(new PotionEffect(MobEffects.field_76426_n, 120, 0));
            target.func_146105_b(new TextComponentString(TextFormatting.RED + "Izuna: \"Katon — "
                    + jutsuEnum.getName() + "!\""), false);
            return;
        }

        // When nothing could be cast, a short 20-tick cooldown lets the boss retry soon instead of
        // waiting a full phase cooldown.
        setJutsuCooldown(20);
    }

    private int getPhaseScaledJutsuCooldown() {
        return Math.max(60, 180 - currentPhase.ordinal() * 40);
    }

    /**
     * Checks run from the cheapest first. A target already under Coercion is skipped, so the
     * effect is never stacked, and the last two checks reject targets whose two player-state flags
     * are set.
     */
    private boolean shouldCastCoercion(EntityPlayer target, float distance) {
        if (coercionCooldown > 0) return false;
        if (this.isSusanooActive()) return false;
        if (distance > MSAbilityConfig.coercion_range) return false;
        if (!this.func_70635_at().func_75522_a(target)) return false;
        if (this.getChakra() < MSAbilityConfig.coercion_chakraCost) return false;
        if (CoercionSharinganAbility.isAffectedByCoercion(target)) return false;
        if (target.field_71075_bZ.field_75098_d) return false;
        return !target.func_175149_v();
    }

    private void castCoercion(EntityPlayer target) {
        // consumeChakra failing aborts before any side effect, so the cooldown is not started.
        if (!this.consumeChakra(MSAbilityConfig.coercion_chakraCost)) return;
        this.func_70661_as().func_75499_g();
        faceEntityInstant(target);

        int duration = MSAbilityConfig.coercion_duration;
        CoercionSharinganAbility.applyCoercionGenjutsu(this, target, duration);

        // The breakout challenge needs a server-side player, so other player types are coerced
        // without one.
        if (target instanceof EntityPlayerMP) {
            GenjutsuBreakoutHandler.startBreakoutChallenge(
                    (EntityPlayerMP) target, "Coercion Sharingan", GenjutsuBreakoutHandler.TIER_STANDARD);
        }

        this.coercionCooldown = MSAbilityConfig.coercion_cooldown;
        broadcastMessage(TextFormatting.DARK_PURPLE
                + "Izuna: \"Coercion Sharingan. Don't move.\"");
    }

    /**
     * A non-null reference alone is not enough: the entity must also pass func_70089_S.
     */
    private boolean isSusanooActive() {
        return susanooEntity != null && susanooEntity.func_70089_S();
    }

    private boolean shouldSummonSusanoo() {
        return !isSusanooActive()
                && susanooCooldown <= 0
                && this.getChakra() >= SUSANOO_CHAKRA_COST;
    }

    /**
     * Chakra is paid first. If payment fails, no entity is created and the cooldown is untouched.
     */
    private void summonSusanoo() {
        if (!consumeChakra(SUSANOO_CHAKRA_COST)) return;

        susanooEntity = new EntitySusanooClothed.EntityCustom(this, false);
        // Given 1300 ticks, against the 1200-tick countdown below, so the boss's own dismissal
        // normally happens first.
        susanooEntity.setLifeSpan(SUSANOO_LIFESPAN_TICKS + 100);
        susanooEntity.func_184201_a(EntityEquipmentSlot.MAINHAND, createSusanooKatana());
        susanooEntity.func_184642_a(EntityEquipmentSlot.MAINHAND, 0.0F);

        // Spawned into the world before func_184205_a is called with it. susanooActiveTicks is
        // then armed for the countdown in maintainSusanoo.
        this.field_70170_p.func_72838_d(susanooEntity);
        this.func_184205_a(susanooEntity, true);
        susanooActiveTicks = SUSANOO_LIFESPAN_TICKS;
        broadcastMessage(TextFormatting.BLUE + "Izuna's Susanoo rises around him, blades drawn!");
    }

    private ItemStack createSusanooKatana() {
        ItemStack katana = new ItemStack(ShinobiAddonItems.SUSANOO_KATANAS, 1);
        NBTTagCompound tag = new NBTTagCompound();
        tag.func_74757_a("susanoo_manifested", true);
        tag.func_74768_a("susanoo_color", IZUNA_SUSANOO_COLOR);
        katana.func_77982_d(tag);
        return katana;
    }

    /**
     * There are two ways a Susanoo ends. When the countdown reaches zero, dismissSusanoo removes
     * it and announces it. When the entity died some other way, the reference is cleared and the
     * cooldown starts without a message.
     */
    private void maintainSusanoo() {
        if (isSusanooActive()) {
            susanooActiveTicks--;
            if (susanooActiveTicks <= 0) {
                dismissSusanoo();
                return;
            }
            // Re-links the boss to the Susanoo through func_184205_a whenever func_184187_bx no
            // longer returns it.
            if (this.func_184187_bx() != susanooEntity) {
                this.func_184205_a(susanooEntity, true);
            }
        } else if (susanooEntity != null) {
            susanooEntity = null;
            susanooActiveTicks = 0;
            susanooCooldown = SUSANOO_COOLDOWN_TICKS;
        }
    }

    /**
     * Resets the countdown, starts the 900-tick cooldown and broadcasts even when no entity is
     * held.
     */
    private void dismissSusanoo() {
        if (susanooEntity != null) {
            if (this.func_184187_bx() == susanooEntity) this.func_184210_p();
            susanooEntity.func_70106_y();
            susanooEntity = null;
        }
        susanooActiveTicks = 0;
        susanooCooldown = SUSANOO_COOLDOWN_TICKS;
        broadcastMessage(TextFormatting.BLUE + "Izuna's Susanoo fades away...");
    }

    /**
     * Perform Time Rewind - Full heal and teleport 12 blocks away from the current target.
     * This can only be used once per encounter when at or below 20% health.
     */
    private void performTimeRewind() {
        // Runs only on the server side. If the 200 chakra cannot be paid, nothing changes and the
        // once-per-encounter flag stays unset.
        if (this.field_70170_p.field_72995_K) return;

        if (!consumeChakra(200D)) return;

        hasUsedTimeRewind = true;

        // A live Susanoo is dismissed first, which also starts its 900-tick cooldown.
        if (isSusanooActive()) {
            dismissSusanoo();
        }

        // With no player target, the teleport coordinates stay at the current position, so the
        // rewind only heals in place.
        EntityPlayer target = (this.func_70638_az() instanceof EntityPlayer)
                ? (EntityPlayer) this.func_70638_az() : null;
        double teleportX = this.field_70165_t;
        double teleportY = this.field_70163_u;
        double teleportZ = this.field_70161_v;

        if (target != null) {
            // The direction is horizontal only, from the target toward Izuna. Example: Izuna 6
            // blocks east of the target lands 12 blocks east of the target.
            Vec3d away = new Vec3d(this.field_70165_t - target.field_70165_t, 0,
                    this.field_70161_v - target.field_70161_v).func_72432_b();
            double backDistance = 12.0;
            teleportX = target.field_70165_t + away.field_72450_a * backDistance;
            teleportZ = target.field_70161_v + away.field_72449_c * backDistance;

            // Scans downward from 5 above the current Y to 4 below it. It takes the first block
            // equal to Blocks.field_150350_a that has a different block beneath it; if none is
            // found, the current Y is kept. Example: at Y 64 it checks 69 down to 60.
            for (int y = (int) this.field_70163_u + 5; y > (int) this.field_70163_u - 5; y--) {
                BlockPos check = new BlockPos(teleportX, y, teleportZ);
                if (field_70170_p.func_180495_p(check).func_177230_c() == Blocks.field_150350_a
                        && field_70170_p.func_180495_p(check.func_177977_b()).func_177230_c() != Blocks.field_150350_a) {
                    teleportY = y;
                    break;
                }
            }
        }

        // Particles are emitted at the starting position here and at the destination after the
        // move.
        if (this.field_70170_p instanceof net.minecraft.world.WorldServer) {
            ((net.minecraft.world.WorldServer) this.field_70170_p).func_175739_a(
                    net.minecraft.util.EnumParticleTypes.PORTAL,
                    this.field_70165_t, this.field_70163_u + 1.0, this.field_70161_v,
                    15, 1.0, 1.0, 1.0, 0.1);
        }

        // Health is restored before the move, and the particle, sound and message effects follow.
        this.func_70606_j(this.func_110138_aP()); // Full heal on rewind
        this.func_70634_a(teleportX, teleportY, teleportZ);
        this.field_70172_ad = 40;

        currentPhase = FightPhase.DESPERATE;

        if (this.field_70170_p instanceof net.minecraft.world.WorldServer) {
            ((net.minecraft.world.WorldServer) this.field_70170_p).func_175739_a(
                    net.minecraft.util.EnumParticleTypes.PORTAL,
                    teleportX, teleportY + 1.0, teleportZ,
                    15, 1.0, 1.0, 1.0, 0.1);
        }

        // The sound is looked up in the registry by name and played only if found.
        SoundEvent teleport = SoundEvent.field_187505_a.func_82594_a(
                new ResourceLocation("entity.endermen.teleport"));
        if (teleport != null) {
            this.field_70170_p.func_184148_a(null, teleportX, teleportY, teleportZ,
                    teleport, SoundCategory.HOSTILE, 2.0f, 0.5f);
        }

        // Notifies every player inside the boss's bounding box grown by 25 blocks in each
        // direction.
        this.field_70170_p.func_72872_a(EntityPlayer.class,
                this.func_174813_aQ().func_186662_g(25)).forEach(p ->
                p.func_146105_b(new TextComponentString(TextFormatting.DARK_PURPLE
                        + "Izuna's Mangekyo Sharingan: \"Time Rewind!\""), false));
    }

    /**
     * Damage is the attack attribute times the phase multiplier, for example 20 × 1.4 = 28 in
     * DESPERATE.
     */
    @Override
    public boolean func_70652_k(Entity entityIn) {
        float damage = (float) this.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111126_e();
        damage *= currentPhase.damageMultiplier;

        this.func_184609_a(EnumHand.MAIN_HAND);
        boolean success = entityIn.func_70097_a(
                net.minecraft.util.DamageSource.func_76358_a(this), damage);

        if (success && entityIn instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) entityIn;

            // The offset toward the victim, lifted by 0.2, is scaled to length 0.6 so the push is
            // the same however close the two stand.
            Vec3d knockback = new Vec3d(
                    entityIn.field_70165_t - this.field_70165_t,
                    0.2,
                    entityIn.field_70161_v - this.field_70161_v
            ).func_72432_b().func_186678_a(0.6);

            entityIn.func_70024_g(knockback.field_72450_a, knockback.field_72448_b, knockback.field_72449_c);

            if (!this.field_70170_p.field_72995_K) {
                player.func_146105_b(
                        new TextComponentString(TextFormatting.AQUA + "Izuna's Swift Strike!"), true);
            }

            // DESPERATE gives 0.5 and AGGRESSIVE gives 0.3. TESTING and TACTICAL both fall through
            // to 0.15.
            float enhanceChance = currentPhase == FightPhase.DESPERATE ? 0.5f
                    : currentPhase == FightPhase.AGGRESSIVE ? 0.3f : 0.15f;

            // The chakra check comes before the roll, and the extra push happens only if
            // consumeChakra actually takes the 50. That push adds half the horizontal knockback
            // and the vertical knockback plus 0.1.
            if (this.getChakra() >= 50D && this.func_70681_au().nextFloat() < enhanceChance) {
                if (consumeChakra(50D)) {
                    entityIn.func_70024_g(knockback.field_72450_a * 0.5, knockback.field_72448_b + 0.1,
                            knockback.field_72449_c * 0.5);
                }
            }
        }

        return success;
    }

    /**
     * Special attacks are switched off. The boss's ranged options come only from the jutsu,
     * Coercion and Susanoo paths.
     */
    @Override
    protected boolean shouldUseSpecialAttack(EntityPlayer target) {
        return false;
    }

    @Override
    protected void performSpecialAttack(EntityPlayer target) {}

    @Override
    protected void performBasicChakraAttack(EntityPlayer target) {
        target.func_146105_b(
                new TextComponentString(TextFormatting.BLUE + "Izuna channels chakra!"), true);
    }

    @Override
    protected void onFirstAttack(EntityPlayer attacker) {
        if (!hasShownFirstAttackMessage) {
            attacker.func_146105_b(
                    new TextComponentString(TextFormatting.AQUA + "Izuna Uchiha: \"Let me see your strength...\""),
                    false);
            hasShownFirstAttackMessage = true;
        }
    }

    @Override
    protected void onAttackedBy(EntityPlayer attacker, float damage) {
        this.func_70624_b(attacker);
        this.func_70604_c(attacker);
    }

    @Override
    protected List<ItemStack> getRewardItems(EntityPlayer player) {
        List<ItemStack> rewards = new ArrayList<>();

        // nextInt(3) gives 0 to 2, so the second ryoDrop argument ranges from 3 to 5.
        rewards.add(ryoDrop(1000, 3 + field_70146_Z.nextInt(3)));

        // The roll is kept in a field so getRewardMessages can pick the matching lines afterwards.
        lastRewardDroppedEyes = this.field_70146_Z.nextFloat() < BossStatsConfig.izunaDropChance;
        if (lastRewardDroppedEyes) {
            rewards.add(createIzunaMangekyo());
        }

        return rewards;
    }

    @Override
    protected List<String> getRewardMessages() {
        List<String> messages = new ArrayList<>();

        if (lastRewardDroppedEyes) {
            messages.add(TextFormatting.BLUE + "Izuna: \"Your strength in battle... it rivals my brother's.\"");
            messages.add(TextFormatting.GOLD + "You have gained Izuna's Mangekyo Sharingan!");
        } else {
            messages.add(TextFormatting.BLUE + "Izuna: \"You have proven yourself worthy.\"");
            messages.add(TextFormatting.GRAY + "Perhaps next time you'll earn my eyes...");
        }

        return messages;
    }

    /**
     * XP is granted on the server only, once, on the tick where field_70725_aQ equals 1, after the
     * base class has handled that tick.
     */
    @Override
    protected void func_70609_aI() {
        super.func_70609_aI();

        if (!this.field_70170_p.field_72995_K && !hasGrantedXp && this.field_70725_aQ == 1) {
            hasGrantedXp = true;
            grantBattleXp();
        }
    }

    /**
     * The reward goes to the nearest player, not necessarily the one who dealt the killing blow.
     * Any exception is swallowed, so a failure can leave the XP partly granted.
     */
    private void grantBattleXp() {
        try {
            EntityPlayer player = findNearestPlayer();
            if (player == null) return;

            // nextInt(901) gives 0 to 900, so ninja XP ranges from 100 to 1000.
            int ninjaXP = 100 + this.field_70146_Z.nextInt(901);
            PlayerTracker.addBattleXp(player, ninjaXP);
            player.func_146105_b(
                    new TextComponentString(TextFormatting.GREEN + "Gained " + ninjaXP + " Ninja XP!"), false);

            if (playerHasAnyJutsu(player)) {
                // Jutsu XP ranges from 1 to 100 and is sent as a server command using the player's
                // name. It is given only when one of the two held stacks is a jutsu item.
                int jutsuXP = 1 + this.field_70146_Z.nextInt(100);
                MinecraftServer server = this.field_70170_p.func_73046_m();
                if (server != null) {
                    server.func_71187_D().func_71556_a(server,
                            "/addxp2jutsu " + player.func_70005_c_() + " " + jutsuXP);
                }
                player.func_146105_b(
                        new TextComponentString(TextFormatting.BLUE + "Gained " + jutsuXP + " Jutsu XP!"), false);
            }
        } catch (Exception e) {
            // Silent fail
        }
    }

    private boolean playerHasAnyJutsu(EntityPlayer player) {
        return isJutsu(player.func_184614_ca()) || isJutsu(player.func_184592_cb());
    }

    /**
     * Checks the simple class name of the item against 15 names, then falls back to identity
     * checks against four addon items. An empty stack or any exception counts as not a jutsu.
     */
    private boolean isJutsu(ItemStack stack) {
        if (stack.func_190926_b()) return false;
        try {
            String name = stack.func_77973_b().getClass().getSimpleName();
            switch (name) {
                case "ItemKaton": case "ItemSuiton": case "ItemDoton": case "ItemFuton":
                case "ItemRaiton": case "ItemInton": case "ItemYoton": case "ItemYooton":
                case "ItemShakuton": case "ItemHyoton": case "ItemRanton": case "ItemBakuton":
                case "ItemJiton": case "ItemFutton": case "ItemJinton":
                    return true;
            }
            return stack.func_77973_b() == ShinobiAddonItems.STEEL_RELEASE
                    || stack.func_77973_b() == ShinobiAddonItems.SWIFT_RELEASE
                    || stack.func_77973_b() == ShinobiAddonItems.TYPHOON_RELEASE
                    || stack.func_77973_b() == ShinobiAddonItems.DARK_RELEASE;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void func_70645_a(net.minecraft.util.DamageSource cause) {
        // The announcement reaches players within a box grown by 35 blocks, and is sent before the
        // base death logic runs.
        if (!this.field_70170_p.field_72995_K) {
            this.field_70170_p.func_72872_a(EntityPlayer.class,
                    this.func_174813_aQ().func_186662_g(35)).forEach(p -> {
                p.func_145747_a(new TextComponentString(TextFormatting.BLUE + "Izuna Uchiha has been defeated!"));
                p.func_145747_a(new TextComponentString(TextFormatting.GRAY + "\"Brother... I leave the clan's future to you...\""));
            });
        }
        super.func_70645_a(cause);
    }

    @Override
    protected void writeEliteToNBT(NBTTagCompound compound) {
        // The Susanoo reference, its remaining ticks and lastRewardDroppedEyes are not written, so
        // a reloaded boss starts with no Susanoo.
        compound.func_74757_a("hasShownFirstAttackMessage", hasShownFirstAttackMessage);
        compound.func_74757_a("hasUsedTimeRewind", hasUsedTimeRewind);
        compound.func_74757_a("hasGrantedXp", hasGrantedXp);
        compound.func_74768_a("coercionCooldown", coercionCooldown);
        compound.func_74768_a("susanooCooldown", susanooCooldown);
        compound.func_74778_a("currentPhase", currentPhase.name());
    }

    @Override
    protected void readEliteFromNBT(NBTTagCompound compound) {
        hasShownFirstAttackMessage = compound.func_74767_n("hasShownFirstAttackMessage");
        hasUsedTimeRewind = compound.func_74767_n("hasUsedTimeRewind");
        hasGrantedXp = compound.func_74767_n("hasGrantedXp");
        coercionCooldown = compound.func_74762_e("coercionCooldown");
        susanooCooldown = compound.func_74762_e("susanooCooldown");
        // Reset to zero because no Susanoo entity is restored along with the boss.
        susanooActiveTicks = 0;
        try {
            // A missing or unrecognised phase name falls back to TESTING. updatePhase then
            // corrects it from health on the next tick.
            currentPhase = FightPhase.valueOf(compound.func_74779_i("currentPhase"));
        } catch (Exception e) {
            currentPhase = FightPhase.TESTING;
        }
    }

    /**
     * Returns this fixed name regardless of any custom name set on the entity.
     */
    @Override
    public String func_70005_c_() {
        return "Izuna Uchiha";
    }

}
