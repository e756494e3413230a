/*
 * Runs a boss fight driven by health. Each tick, onGuardianUpdate works out the phase from the
 * health fraction, calls onPhaseTransition when it changes, tops up chakra, and on fixed tick
 * multiples calls performJutsu and performHinokagutsuchi against a player target. The currentPhase
 * field is state shared by jutsu choice, the Kagutsuchi shot's speed and power, and the melee
 * override. On death, a player killer gets the reward items before the superclass death handling
 * runs. The phase and the first-attack flag are written to NBT and read back, so a reloaded boss
 * resumes where it was.
 */
package com.velralio.shinobiaddon.entity.npc;

import com.velralio.shinobiaddon.config.BossStatsConfig;
import com.velralio.shinobiaddon.entity.EntityUchihaNPCBase;
import com.velralio.shinobiaddon.entity.dojutsu.EntityHinoKagutsuchi;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import java.util.ArrayList;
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
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.item.ItemKaton;
import net.narutomod.procedure.ProcedureUtils;

/**
 * Indra Otsutsuki boss NPC. The fight has three phases based on health:
 *
 *   DIVINE (above 70% HP): Great Fireball.
 *
 *   AWAKENED (70-40% HP): Speed II and Strength II; alternates between
 *     Great Fire Annihilation and Great Fireball, and periodically fires
 *     Hinokagutsuchi.
 *
 *   WRATH (40% HP and below): stronger buffs, Great Fire Annihilation and a
 *     faster, stronger Hinokagutsuchi; melee hits can set the target on fire.
 **/
public class EntityIndraUchiha extends EntityUchihaNPCBase {

    private enum FightPhase { DIVINE, AWAKENED, WRATH }

    /**
     * Starts at DIVINE and is compared against the freshly computed phase every tick, so it must
     * hold the last applied phase. Otherwise messages and buffs would repeat or be skipped.
     */
    private FightPhase currentPhase = FightPhase.DIVINE;
    /**
     * Set once the opening taunt has gone out and saved to NBT, so the taunt is sent at most once
     * per entity, even across a reload.
     */
    private boolean hasShownFirstAttackMessage = false;
    private boolean hasUsedHinokagutsuchi = false;

    /**
     * Built from a fixed string with a name-based UUID, so every helmet made by this class carries
     * the same owner id on every instance and every run.
     */
    private static final UUID INDRA_UUID = UUID.nameUUIDFromBytes("Indra".getBytes());

    /**
     * The config chakra goes to the superclass and is then applied again in setupIndraSpecifics,
     * which also sets the pathway's maximum.
     */
    public EntityIndraUchiha(World world) {
        super(world, BossStatsConfig.indraChakra);
        setupIndraSpecifics();
    }

    // -----------------------------------------------------------------------
    // Setup
    // -----------------------------------------------------------------------

    private void setupIndraSpecifics() {
        // Any exception while naming or equipping is caught and dropped, so construction always
        // finishes, possibly without the helmet or chakra values.
        try {
            func_96094_a("Indra Otsutsuki");
            equipIndraGear();
            // The pathway may be null at this point. When present, both the maximum and the
            // current value are set to indraChakra so the boss starts full.
            if (getChakraPathway() != null) {
                getChakraPathway().setMax(BossStatsConfig.indraChakra);
                getChakraPathway().set(BossStatsConfig.indraChakra);
            }
        } catch (Exception e) {
        }
    }

    private void equipIndraGear() {
        try {
            func_184201_a(EntityEquipmentSlot.HEAD, createIndraMangekyo());
        } catch (Exception e) {
        }
    }

    /**
     * Each call builds a new stack. The same method supplies both the worn helmet and the drop in
     * getRewardItems, so the reward matches what the boss wore.
     */
    private ItemStack createIndraMangekyo() {
        ItemStack helmet = new ItemStack(ItemDynamicSharingan.helmet, 1);
        ItemDynamicSharingan.initializeSharingan(helmet);
        ItemDynamicSharingan.setTomoeLevel(helmet, 3);
        ItemDynamicSharingan.unlockMangekyo(helmet, "indra");
        ItemDynamicSharingan.setSharinganForm(helmet, 2);
        ProcedureUtils.setOriginalOwner(helmet, INDRA_UUID);
        helmet.func_151001_c(TextFormatting.LIGHT_PURPLE + "Indra's Mangekyo Sharingan");
        return helmet;
    }

    // -----------------------------------------------------------------------
    // Attributes & AI
    // -----------------------------------------------------------------------

    @Override
    protected void applyGuardianAttributes() {
        // Most bases come from BossStatsConfig. The two fixed values are 60.0 and 0.8. The last
        // call reuses indraHealth, so the starting value matches the configured maximum that the
        // phase fraction divides by.
        try {
            this.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(BossStatsConfig.indraHealth);
            this.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111128_a(BossStatsConfig.indraDamage);
            this.func_110148_a(SharedMonsterAttributes.field_111263_d).func_111128_a(BossStatsConfig.indraSpeed);
            this.func_110148_a(SharedMonsterAttributes.field_111265_b).func_111128_a(60.0D);
            this.func_110148_a(SharedMonsterAttributes.field_111266_c).func_111128_a(0.8D);
            this.func_110148_a(SharedMonsterAttributes.field_188791_g).func_111128_a(BossStatsConfig.indraArmor);
            this.func_110148_a(SharedMonsterAttributes.field_189429_h).func_111128_a(BossStatsConfig.indraArmorToughness);
            this.func_70606_j((float) BossStatsConfig.indraHealth);
        } catch (Exception e) {
        }
    }

    /**
     * Lower numbers win when tasks compete. Among the target tasks, retaliation at 0 outranks
     * picking the nearest player at 1, so whoever hits the boss is chased first.
     */
    @Override
    protected void func_184651_r() {
        try {
            this.field_70714_bg.func_75776_a(1, new EntityAIAttackMelee(this, 1.6D, false));
            this.field_70714_bg.func_75776_a(2, new EntityAIMoveTowardsTarget(this, 1.3D, 24.0F));
            this.field_70714_bg.func_75776_a(5, new EntityAIWander(this, 1.0D));
            this.field_70714_bg.func_75776_a(6, new EntityAIWatchClosest(this, EntityPlayer.class, 20.0F));
            this.field_70714_bg.func_75776_a(7, new EntityAILookIdle(this));
            this.field_70715_bh.func_75776_a(0, new EntityAIHurtByTarget(this, false, new Class[0]));
            this.field_70715_bh.func_75776_a(1, new EntityAINearestAttackableTarget(this, EntityPlayer.class, true));
        } catch (Exception e) {
        }
    }

    @Override
    protected void initGuardianAI() {
        // Handled in func_184651_r override
    }

    // -----------------------------------------------------------------------
    // Core tick -- phase detection and jutsu casting
    // -----------------------------------------------------------------------

    @Override
    protected void onGuardianUpdate() {
        // Everything below runs only when the world flag is false. The same flag checks inside
        // performJutsu and performHinokagutsuchi therefore always pass when those methods are
        // reached from here.
        if (field_70170_p.field_72995_K) return;

        if (this.func_70090_H() && !this.func_70055_a(Material.field_151586_h)) {
            this.field_70181_x = 0.08D;
            this.field_70122_E = true;
        }

        // Phase detection based on health percentage
        float healthPercent = this.func_110143_aJ() / this.func_110138_aP();
        FightPhase oldPhase = currentPhase;

        // Boundaries are inclusive. At 100 max health, 70 gives 0.70 and AWAKENED, and 40 gives
        // 0.40 and WRATH. The fraction is recomputed every tick, so healing above 0.70 drops back
        // to DIVINE. onPhaseTransition has no DIVINE case, so that change sends no message and
        // leaves earlier effects in place.
        if (healthPercent <= 0.40f) {
            currentPhase = FightPhase.WRATH;
        } else if (healthPercent <= 0.70f) {
            currentPhase = FightPhase.AWAKENED;
        } else {
            currentPhase = FightPhase.DIVINE;
        }

        // One large hit can skip a phase. For example, going from 0.80 to 0.30 lands directly in
        // WRATH, so the AWAKENED message and buffs are never applied.
        if (currentPhase != oldPhase) {
            onPhaseTransition(currentPhase);
        }

        // Only a player target drives the refill and both cast paths; any other target leaves
        // chakra and casting untouched.
        if (this.func_70638_az() instanceof EntityPlayer) {
            // Keep chakra topped up — Indra never runs out
            if (getChakra() < 200.0) {
                // The refill sets chakra to the full configured value, not to the 200 threshold.
                // For example, at 150 chakra it jumps to indraChakra, which keeps the 100, 350 and
                // 400 costs payable.
                try { getChakraPathway().set(BossStatsConfig.indraChakra); }
                catch (Exception ignored) {}
            }

            EntityPlayer target = (EntityPlayer) this.func_70638_az();

            // These are intervals in ticks for the modulo check below: 40 in WRATH, 65 in
            // AWAKENED, 100 in DIVINE. shouldUseJutsu must also pass on that exact tick, or the
            // cast waits for the next multiple.
            int frequency = currentPhase == FightPhase.WRATH ? 40
                    : currentPhase == FightPhase.AWAKENED ? 65 : 100;

            if (this.field_70173_aa % frequency == 0 && shouldUseJutsu(target)) {
                performJutsu(target);
            }

            // Outside the divine phase use Hinokagutsuchi periodically
            if (currentPhase != FightPhase.DIVINE
                    && this.field_70173_aa % 180 == 0
                    && getChakra() >= 400.0) {
                // In WRATH, every multiple of 360 ticks meets both the 40-tick and the 180-tick
                // checks. A jutsu and this shot can then fire on the same tick and draw 350 plus
                // 400 chakra.
                performHinokagutsuchi(target);
            }
        }
    }

    // -----------------------------------------------------------------------
    // Phase transitions with atmospheric messages
    // -----------------------------------------------------------------------

    private void onPhaseTransition(FightPhase newPhase) {
        // Collects players from a world query around the entity box with 35.0D, the same radius
        // used by the other broadcast queries in this file.
        java.util.List<EntityPlayer> nearby = field_70170_p.func_72872_a(
                EntityPlayer.class, this.func_174813_aQ().func_186662_g(35.0D));

        // Effects last 9999 ticks, and an amplifier of n means level n+1, as the inline notes
        // show. Once that time passes, the buffs are gone unless a later transition reapplies
        // them.
        switch (newPhase) {
            case AWAKENED:
                nearby.forEach(p -> p.func_145747_a(new TextComponentString(
                        TextFormatting.LIGHT_PURPLE + "Indra Otsutsuki: " + TextFormatting.WHITE
                        + "Interesting. You have forced me to awaken my Mangekyo. "
                        + "This power was granted by the Sage himself.")));
                this.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 9999, 1)); // Speed II
                this.func_70690_d(new PotionEffect(MobEffects.field_76420_g, 9999, 1)); // Strength II
                break;

            case WRATH:
                nearby.forEach(p -> p.func_145747_a(new TextComponentString(
                        TextFormatting.LIGHT_PURPLE + "Indra Otsutsuki: " + TextFormatting.RED
                        + "You DARE wound the eldest son of the Sage of Six Paths?! "
                        + "I will reduce you to ash with Blaze Release!")));
                this.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 9999, 2)); // Speed III
                this.func_70690_d(new PotionEffect(MobEffects.field_76420_g, 9999, 2)); // Strength III
                this.func_70690_d(new PotionEffect(MobEffects.field_76429_m, 9999, 1)); // Resistance II
                this.func_70690_d(new PotionEffect(MobEffects.field_76426_n, 9999, 0)); // Fire Resistance
                break;
        }
    }

    // -----------------------------------------------------------------------
    // Attack hooks
    // -----------------------------------------------------------------------

    @Override
    protected void onFirstAttack(EntityPlayer attacker) {
        if (!hasShownFirstAttackMessage) {
            field_70170_p.func_72872_a(EntityPlayer.class, this.func_174813_aQ().func_186662_g(35.0D))
                    .forEach(p -> p.func_145747_a(new TextComponentString(
                            TextFormatting.LIGHT_PURPLE + "Indra Otsutsuki: " + TextFormatting.WHITE
                            + "You challenge me? I am the pioneer of ninjutsu itself. "
                            + "Your existence is an insult to the Otsutsuki name.")));
            // The flag is set after broadcasting, so later calls do nothing, and saving it keeps
            // the taunt from repeating after a reload.
            hasShownFirstAttackMessage = true;
        }
    }

    @Override
    protected void onAttackedBy(EntityPlayer attacker, float damage) {
        // In every phase Indra always targets his attacker — no escape
        this.func_70624_b(attacker);
        this.func_70604_c(attacker);
    }

    @Override
    protected boolean shouldUseJutsu(EntityPlayer target) {
        // Needs the target within 28 and at least 100 chakra. The cheapest jutsu costs 120, so at
        // 100 to 119 this passes but performJutsu's chakra draw fails and nothing is cast.
        return this.func_70032_d(target) < 28.0F && getChakra() >= 100.0;
    }

    /**
     * Indra jutsu are chosen by phase:
     *   DIVINE:   Great Fireball
     *   AWAKENED: Great Fire Annihilation or Great Fireball
     *   WRATH:    Great Fire Annihilation
     *
     * Uses ItemKaton.GFANNIHILATION.jutsu and ItemKaton.GREATFIREBALL.jutsu
     * directly so Indra doesn't need items in his inventory.
     */
    @Override
    protected void performJutsu(EntityPlayer target) {
        try {
            // These two preparatory calls run before any chakra check, so they take effect on
            // every scheduled cast, even when nothing fires.
            this.func_70661_as().func_75499_g();
            this.func_70671_ap().func_75651_a(target, 30.0F, 30.0F);

            switch (currentPhase) {
                case AWAKENED:
                    // 50% chance Great Fire Annihilation, otherwise Great Fireball
                    if (this.func_70681_au().nextBoolean() && consumeChakra(350.0)) {
                        this.func_70690_d(new PotionEffect(MobEffects.field_76426_n, 160, 0));
                        ItemStack gfa = ItemStack.field_190927_a;
                        ItemKaton.GFANNIHILATION.jutsu.createJutsu(gfa, this, 12.0F);
                        if (!field_70170_p.field_72995_K) {
                            target.func_146105_b(new TextComponentString(
                                    TextFormatting.LIGHT_PURPLE + "Indra: \"Great Fire Annihilation!\""), false);
                        }
                        // Cooldowns differ by choice: 350 for Annihilation and 180 for the
                        // fireball here, 400 in WRATH, 200 in DIVINE and for Kagutsuchi.
                        setJutsuCooldown(350);
                    } else if (consumeChakra(140.0)) {
                        this.func_70690_d(new PotionEffect(MobEffects.field_76426_n, 120, 0));
                        ItemStack item = ItemStack.field_190927_a;
                        ItemKaton.GREATFIREBALL.jutsu.createJutsu(item, this, 10.0F);
                        if (!field_70170_p.field_72995_K) {
                            target.func_146105_b(new TextComponentString(
                                    TextFormatting.LIGHT_PURPLE + "Indra: \"Katon: Great Fireball!\""), false);
                        }
                        setJutsuCooldown(180);
                    }
                    break;

                case WRATH:
                    // WRATH has no cheaper fallback. With chakra between 200 and 349, the refill
                    // doesn't trigger and this draw fails, so nothing is cast that cycle. At 300
                    // chakra, for example, the boss skips its cast.
                    if (consumeChakra(350.0)) {
                        this.func_70690_d(new PotionEffect(MobEffects.field_76426_n, 160, 0));
                        ItemStack gfa = ItemStack.field_190927_a;
                        ItemKaton.GFANNIHILATION.jutsu.createJutsu(gfa, this, 16.0F);
                        if (!field_70170_p.field_72995_K) {
                            target.func_146105_b(new TextComponentString(
                                    TextFormatting.LIGHT_PURPLE
                                    + "Indra: \"Katon: Great Fire Annihilation! This is the ninjutsu I created!\""),
                                    false);
                        }
                        setJutsuCooldown(400);
                    }
                    break;

                case DIVINE:
                default:
                    // Basic powerful Katon
                    if (consumeChakra(120.0)) {
                        this.func_70690_d(new PotionEffect(MobEffects.field_76426_n, 120, 0));
                        ItemStack item = ItemStack.field_190927_a;
                        ItemKaton.GREATFIREBALL.jutsu.createJutsu(item, this, 8.0F);
                        if (!field_70170_p.field_72995_K) {
                            target.func_146105_b(new TextComponentString(
                                    TextFormatting.WHITE + "Indra: \"I'll give you a taste of true ninjutsu.\""),
                                    false);
                        }
                        setJutsuCooldown(200);
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fires an EntityHinoKagutsuchi along Indra's look direction at the
     * time of the shot. It is faster and stronger in the wrath phase.
     */
    private void performHinokagutsuchi(EntityPlayer target) {
        try {
            // Chakra is drawn before anything is spawned. The caller already required 400, so this
            // fails only if chakra changed between the two checks.
            if (!consumeChakra(400.0)) return;

            this.func_70671_ap().func_75651_a(target, 30.0F, 30.0F);

            EntityHinoKagutsuchi fireball = new EntityHinoKagutsuchi(field_70170_p, this);
            Vec3d look = this.func_70040_Z();
            // The direction is read after the look call and scaled per axis. A look vector of (0,
            // 0, 1) in WRATH gives motion (0, 0, 1.4), and power is 120 in WRATH against 80
            // otherwise.
            double speed = currentPhase == FightPhase.WRATH ? 1.4 : 1.0;
            fireball.field_70159_w = look.field_72450_a * speed;
            fireball.field_70181_x = look.field_72448_b * speed;
            fireball.field_70179_y = look.field_72449_c * speed;
            fireball.setPower(currentPhase == FightPhase.WRATH ? 120.0F : 80.0F);

            field_70170_p.func_72838_d(fireball);

            if (!field_70170_p.field_72995_K) {
                target.func_146105_b(new TextComponentString(
                        TextFormatting.LIGHT_PURPLE
                        + "Indra: \"Blaze Release: Kagutsuchi! Black flames that never die!\""), false);
            }

            // The particle burst needs a WorldServer instance. It uses FLAME with 30 as the count
            // argument, centred 1.0 above the entity's position.
            if (field_70170_p instanceof WorldServer) {
                ((WorldServer) field_70170_p).func_175739_a(
                        EnumParticleTypes.FLAME, field_70165_t, field_70163_u + 1.0, field_70161_v,
                        30, 0.5, 0.5, 0.5, 0.1);
            }

            setJutsuCooldown(200);
        } catch (Exception e) {
        }
    }

    @Override
    protected boolean shouldUseSpecialAttack(EntityPlayer target) {
        return false; // handled inside onGuardianUpdate
    }

    @Override
    protected void performSpecialAttack(EntityPlayer target) {}

    @Override
    protected void performBasicChakraAttack(EntityPlayer target) {
        // Reuses the melee override, so a chakra attack is a plain hit, plus possible ignition in
        // WRATH.
        this.func_70652_k(target);
    }

    /**
     * Basic melee using the attack damage attribute. Knocks players back and,
     * in the wrath phase, can set them on fire.
     */
    @Override
    public boolean func_70652_k(Entity entityIn) {
        float damage = (float) this.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111126_e();
        // Knockback and ignition below run only when this damage call succeeds and the target is a
        // player. Other entities take the damage with no extra effect.
        boolean success = entityIn.func_70097_a(DamageSource.func_76358_a(this), damage);
        if (success && entityIn instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) entityIn;
            this.func_184609_a(EnumHand.MAIN_HAND);

            // Knockback away from Indra
            Vec3d knockback = new Vec3d(
                    entityIn.field_70165_t - this.field_70165_t, 0.3,
                    entityIn.field_70161_v - this.field_70161_v).func_72432_b().func_186678_a(0.7D);
            entityIn.func_70024_g(knockback.field_72450_a, knockback.field_72448_b, knockback.field_72449_c);

            // Each ignition costs 60 chakra and passes 4 to the fire call. A failed draw means a
            // normal hit only.
            if (currentPhase == FightPhase.WRATH && consumeChakra(60.0)) {
                entityIn.func_70015_d(4);
                if (!field_70170_p.field_72995_K) {
                    player.func_146105_b(new TextComponentString(
                            TextFormatting.LIGHT_PURPLE + "Indra's Chakra-Infused Strike!"), true);
                }
            }
        }
        return success;
    }

    // -----------------------------------------------------------------------
    // Rewards and death
    // -----------------------------------------------------------------------

    @Override
    protected List<ItemStack> getRewardItems(EntityPlayer player) {
        List<ItemStack> rewards = new ArrayList<>();
        // The first amount is always 1000, and nextInt(3) yields 0 to 2, so the second argument is
        // 3 to 5.
        rewards.add(ryoDrop(1000, 3 + this.func_70681_au().nextInt(3)));
        // Uses the world's random, not the entity's. A drop chance of 0 never gives the helmet,
        // and a chance of 1 always does.
        if (field_70170_p.field_73012_v.nextFloat() < BossStatsConfig.indraDropChance) {
            rewards.add(createIndraMangekyo());
        }
        return rewards;
    }

    @Override
    protected List<String> getRewardMessages() {
        List<String> messages = new ArrayList<>();
        messages.add(TextFormatting.LIGHT_PURPLE + "Indra Otsutsuki has been defeated!");
        messages.add(TextFormatting.GRAY + "\"...Father... I understand now... why you chose Ashura...\"");
        return messages;
    }

    @Override
    public void func_70645_a(net.minecraft.util.DamageSource cause) {
        // The nearby list is taken before rewards go out. Rewards go only to a player source of
        // the killing damage; each stack the first inventory call rejects is handed to the second
        // call. The messages then go to every nearby player.
        if (!field_70170_p.field_72995_K) {
            java.util.List<EntityPlayer> nearby = field_70170_p.func_72872_a(
                    EntityPlayer.class, this.func_174813_aQ().func_186662_g(35.0D));
            if (cause.func_76346_g() instanceof EntityPlayer) {
                EntityPlayer killer = (EntityPlayer) cause.func_76346_g();
                for (ItemStack reward : getRewardItems(killer)) {
                    killer.func_145747_a(new TextComponentString(
                            TextFormatting.GOLD + "You obtained: " + reward.func_82833_r()));
                    if (!killer.field_71071_by.func_70441_a(reward)) killer.func_71019_a(reward, false);
                }
            }
            getRewardMessages().forEach(msg -> nearby.forEach(p -> p.func_145747_a(new TextComponentString(msg))));
        }
        // The superclass death handling runs after the rewards, on both sides.
        super.func_70645_a(cause);
    }

    // -----------------------------------------------------------------------
    // NBT Persistence
    // -----------------------------------------------------------------------

    @Override
    protected void writeGuardianToNBT(NBTTagCompound compound) {
        compound.func_74757_a("hasShownFirstAttackMessage", hasShownFirstAttackMessage);
        compound.func_74757_a("hasUsedHinokagutsuchi", hasUsedHinokagutsuchi);
        // The phase is stored by enum name. Renaming a constant makes older saves fail valueOf in
        // readGuardianFromNBT and fall back to DIVINE.
        compound.func_74778_a("currentPhase", currentPhase.name());
    }

    @Override
    protected void readGuardianFromNBT(NBTTagCompound compound) {
        hasShownFirstAttackMessage = compound.func_74767_n("hasShownFirstAttackMessage");
        hasUsedHinokagutsuchi = compound.func_74767_n("hasUsedHinokagutsuchi");
        try {
            // A missing or unknown name throws and is caught, giving DIVINE. A valid saved phase
            // matches the first tick's computed phase, so no transition message or buffs are
            // repeated on load.
            currentPhase = FightPhase.valueOf(compound.func_74779_i("currentPhase"));
        } catch (Exception ignored) {
            currentPhase = FightPhase.DIVINE;
        }
    }
}
