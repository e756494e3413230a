/*
 * Defines a clan-head boss NPC that fights in three health-based phases, each with its own
 * fire-technique mix, timing and chat lines. Each server tick onGuardianUpdate recomputes the
 * phase from the health ratio, fires onPhaseTransition only when the phase changes, refills
 * chakra, and calls performJutsu on a phase-dependent tick interval. Melee hits add knockback,
 * with an extra chakra-paid push in the last phase. On death the killer receives ryo and possibly
 * the Mangekyo helmet, and the phase and first-attack flag persist through NBT.
 */
package com.velralio.shinobiaddon.entity.npc;

import com.velralio.shinobiaddon.config.BossStatsConfig;
import com.velralio.shinobiaddon.entity.EntityUchihaNPCBase;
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
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.narutomod.item.ItemKaton;
import net.narutomod.procedure.ProcedureUtils;

/**
 * Fugaku Uchiha - The Clan Head
 * 
 * Features:
 * - Katon fire techniques (Great Fireball, Great Fire Annihilation)
 * - Mangekyo Sharingan (Fugaku Form)
 * - Three phases: Composed, Serious, Wrath
 * - No summons
 */
public class EntityFugakuUchiha extends EntityUchihaNPCBase {

    /**
     * Set once the challenge message has been broadcast and saved to NBT, so a reload does not
     * repeat the greeting.
     */
    private boolean hasShownFirstAttackMessage = false;
    private boolean preparingJutsu = false;
    private int jutsuPreparationTimer = 0;

    private enum FightPhase {
        COMPOSED, // 100-60% HP - disciplined fighter
        SERIOUS, // 60-30% HP - takes clan leader seriously
        WRATH // 30-0% HP - shows true power of clan
    }

    /**
     * Recomputed from health every server tick; it is also written to NBT, so after a reload the
     * first tick sees no phase change and sends no transition message.
     */
    private FightPhase currentPhase = FightPhase.COMPOSED;

    // Fugaku-specific UUID
    private static final UUID FUGAKU_UUID = UUID.nameUUIDFromBytes("Fugaku".getBytes());

    /**
     * The chakra value goes to the superclass constructor, and setupFugakuSpecifics then sets both
     * the maximum and the current chakra to the same config value.
     */
    public EntityFugakuUchiha(World world) {
        super(world, BossStatsConfig.fugakuChakra);
        setupFugakuSpecifics();
    }

    /**
     * Any exception is swallowed, so a missing chakra pathway or item leaves the boss unnamed or
     * unequipped rather than stopping spawning.
     */
    private void setupFugakuSpecifics() {
        try {
            this.func_96094_a("Fugaku Uchiha");
            this.equipFugakuGear();

            if (this.getChakraPathway() != null) {
                this.getChakraPathway().setMax(BossStatsConfig.fugakuChakra);
                this.getChakraPathway().set(BossStatsConfig.fugakuChakra);
            }
        } catch (Exception e) {
            // Setup failed, continue without crashing
        }
    }

    private void equipFugakuGear() {
        try {
            this.func_184201_a(EntityEquipmentSlot.HEAD,
                    createFugakuMangekyo());
        } catch (Exception e) {
            // Equipment setup failed
        }
    }

    /**
     * Builds the helmet in a fixed order: initialise, three tomoe, unlock the "fugaku" Mangekyo,
     * switch to form 2, then tag the owner and set the name. The same method makes both the worn
     * helmet and the death drop, so they match.
     */
    private ItemStack createFugakuMangekyo() {
        ItemStack helmet = new ItemStack(ItemDynamicSharingan.helmet, 1);
        ItemDynamicSharingan.initializeSharingan(helmet);
        ItemDynamicSharingan.setTomoeLevel(helmet, 3);
        ItemDynamicSharingan.unlockMangekyo(helmet, "fugaku");
        ItemDynamicSharingan.setSharinganForm(helmet, 2); // Mangekyo form
        // The owner UUID comes from a name-based UUID of a constant string, so every boss instance
        // and every drop carries the same owner id across restarts.
        ProcedureUtils.setOriginalOwner(helmet, FUGAKU_UUID);
        helmet.func_151001_c(TextFormatting.DARK_RED + "Fugaku's Mangekyo Sharingan");
        return helmet;
    }

    /**
     * Most attributes come from BossStatsConfig; two are fixed at 50.0 and 0.6. Health is then set
     * equal to the configured maximum, so the boss spawns at full health.
     */
    @Override
    protected void applyGuardianAttributes() {
        try {
            this.func_110148_a(SharedMonsterAttributes.field_111267_a)
                    .func_111128_a(BossStatsConfig.fugakuHealth);
            this.func_110148_a(SharedMonsterAttributes.field_111264_e)
                    .func_111128_a(BossStatsConfig.fugakuDamage);
            this.func_110148_a(SharedMonsterAttributes.field_111263_d)
                    .func_111128_a(BossStatsConfig.fugakuSpeed);
            this.func_110148_a(SharedMonsterAttributes.field_111265_b)
                    .func_111128_a(50.0D);
            this.func_110148_a(SharedMonsterAttributes.field_111266_c)
                    .func_111128_a(0.6D);
            this.func_110148_a(SharedMonsterAttributes.field_188791_g)
                    .func_111128_a(BossStatsConfig.fugakuArmor);
            this.func_110148_a(SharedMonsterAttributes.field_189429_h)
                    .func_111128_a(BossStatsConfig.fugakuArmorToughness);
            this.func_70606_j((float) BossStatsConfig.fugakuHealth);
        } catch (Exception e) {
            // Attribute setup failed
        }
    }

    /**
     * Lower numbers run first. Melee at 1 wins over closing distance at 2, wandering and looking
     * fill idle time. In the target tasks, retaliating against whoever hurt it (0) comes before
     * picking the nearest player (1).
     */
    @Override
    protected void func_184651_r() {
        try {
            this.field_70714_bg.func_75776_a(1, new EntityAIAttackMelee(this, 1.5D, false));
            this.field_70714_bg.func_75776_a(2,
                    new EntityAIMoveTowardsTarget(this, 1.2D, 20.0F));
            this.field_70714_bg.func_75776_a(5, new EntityAIWander(this, 1.0D));
            this.field_70714_bg.func_75776_a(6,
                    new EntityAIWatchClosest(this, EntityPlayer.class, 15.0F));
            this.field_70714_bg.func_75776_a(7, new EntityAILookIdle(this));
            this.field_70715_bh.func_75776_a(0, new EntityAIHurtByTarget(this, false,
                    new Class[] {}));
            this.field_70715_bh.func_75776_a(1,
                    new EntityAINearestAttackableTarget<>(this, EntityPlayer.class, true));
        } catch (Exception e) {
            // AI setup failed
        }
    }

    @Override
    protected void onGuardianUpdate() {
        // All phase, chakra and jutsu logic runs on the server only.
        if (this.field_70170_p.field_72995_K)
            return;

        // Water handling
        if (this.func_70090_H() && !this
                .func_70055_a(Material.field_151586_h)) {
            this.field_70181_x = 0.08D;
            this.field_70122_E = true;
        }

        // Phase management
        float healthPercent = this.func_110143_aJ()
                / this.func_110138_aP();
        FightPhase oldPhase = this.currentPhase;

        // Boundaries are inclusive: at 45 of 150 health the ratio is exactly 0.30, giving WRATH;
        // at 90 of 150 it is 0.60, giving SERIOUS. Healing above a threshold moves the phase back
        // up.
        if (healthPercent <= 0.30F) {
            this.currentPhase = FightPhase.WRATH;
        } else if (healthPercent <= 0.60F) {
            this.currentPhase = FightPhase.SERIOUS;
        } else {
            this.currentPhase = FightPhase.COMPOSED;
        }

        // Triggers only on a change, so the messages and buffs fire once per crossing, not every
        // tick.
        if (this.currentPhase != oldPhase) {
            onPhaseTransition(this.currentPhase);
        }

        // Jutsu usage
        if (this.func_70638_az() instanceof EntityPlayer) {
            EntityPlayer target = (EntityPlayer) this.func_70638_az();

            // The refill runs before shouldUseJutsu, so the chakra check of at least 100 is met
            // whenever the refill succeeds.
            if (getChakra() < 100.0) {
                try {
                this.getChakraPathway().set(BossStatsConfig.fugakuChakra);
                } catch (Exception e) {
                    // Chakra restoration failed
                }
            }

            // Ticks between jutsu attempts: 120 while composed, 80 when serious, 50 in wrath. For
            // example, in wrath an attempt happens at tick 50, 100, 150 and so on, and only if the
            // target is in range.
            int frequency = this.currentPhase == FightPhase.WRATH ? 50
                    : (this.currentPhase == FightPhase.SERIOUS ? 80 : 120);

            if (this.field_70173_aa % frequency == 0 && shouldUseJutsu(target)) {
                performJutsu(target);
            }
        }
    }

    /**
     * Sent to players inside the boss's bounding box grown by 30 blocks. Returning to COMPOSED
     * hits the default case and does nothing.
     */
    private void onPhaseTransition(FightPhase newPhase) {
        List<EntityPlayer> nearby = field_70170_p.func_72872_a(EntityPlayer.class,
                this.func_174813_aQ().func_186662_g(30.0D));

        switch (newPhase) {
            case SERIOUS:
                nearby.forEach(p -> p.func_145747_a(new TextComponentString(TextFormatting.DARK_RED
                        + "Fugaku Uchiha: " + TextFormatting.WHITE
                        + "You have forced me to get serious. As clan head, I will not fall here.")));
                // 2400 ticks is two minutes at 20 ticks per second; amplifier 1 means effect level
                // II.
                this.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 2400, 1));
                break;

            case WRATH:
                nearby.forEach(p -> p.func_145747_a(new TextComponentString(TextFormatting.DARK_RED
                        + "Fugaku Uchiha: " + TextFormatting.RED
                        + "ENOUGH! I am the head of the Uchiha clan. I will show you the true power of our bloodline!")));
                this.func_70690_d(new PotionEffect(MobEffects.field_76420_g, 2400, 1));
                this.func_70690_d(new PotionEffect(MobEffects.field_76429_m, 2400, 0));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onFirstAttack(EntityPlayer attacker) {
        // Broadcast to players within 30 blocks, once per boss even across saves.
        if (!this.hasShownFirstAttackMessage) {
            field_70170_p.func_72872_a(EntityPlayer.class, this.func_174813_aQ().func_186662_g(30.0D))
                    .forEach(p -> p.func_145747_a(new TextComponentString(TextFormatting.DARK_RED
                    + "Fugaku Uchiha: " + TextFormatting.WHITE
                    + "You dare challenge the head of the Uchiha clan? Show me your resolve.")));
            this.hasShownFirstAttackMessage = true;
        }
    }

    @Override
    protected void onAttackedBy(EntityPlayer attacker, float damage) {
        // Sets both the current attack target and the revenge target to the attacker, so it
        // switches to whoever last hurt it.
        this.func_70624_b(attacker);
        this.func_70604_c(attacker);
    }

    @Override
    protected boolean shouldUseJutsu(EntityPlayer target) {
        // Distance is measured straight-line in blocks; beyond 24 no jutsu is attempted even on a
        // scheduled tick.
        return this.func_70032_d(target) < 24.0F && this.getChakra() >= 100.0;
    }

    @Override
    protected void performJutsu(EntityPlayer target) {
        try {
            // Stopping the path and turning toward the target before casting makes the technique
            // face the player.
            this.func_70661_as().func_75499_g();
            this.func_70671_ap().func_75651_a(target, 30.0F, 30.0F);

            switch (this.currentPhase) {
                case SERIOUS:
                    // A coin flip picks Great Fire Annihilation at 300 chakra. If the flip fails,
                    // or the flip succeeds but 300 chakra cannot be paid, it falls back to Great
                    // Fireball at 120. Because of short-circuiting, chakra is only tried for the
                    // 300 cost when the flip succeeds.
                    if (this.func_70681_au().nextBoolean() && consumeChakra(300.0)) {
                        this.func_70690_d(new PotionEffect(MobEffects.field_76426_n, 140, 0));
                            // An empty stack stands in for the item, and the float is the
                            // technique's power: 7 composed, 8 or 10 serious, 14 wrath.
                            ItemStack dummy = ItemStack.field_190927_a;
                            ItemKaton.GFANNIHILATION.jutsu.createJutsu(dummy, this, 10.0F);
                        if (!field_70170_p.field_72995_K) {
                            target.func_146105_b(new TextComponentString(TextFormatting.RED
                                    + "Fugaku: \"You leave me no choice...\""), false);
                        }
                        // Bigger techniques set longer cooldowns: 200 for the fireball, 400 and
                        // 500 for annihilation.
                        setJutsuCooldown(400);
                    } else if (consumeChakra(120.0)) {
                        this.func_70690_d(new PotionEffect(MobEffects.field_76426_n, 120, 0));
                            ItemStack dummy = ItemStack.field_190927_a;
                            ItemKaton.GREATFIREBALL.jutsu.createJutsu(dummy, this, 8.0F);
                        if (!field_70170_p.field_72995_K) {
                            target.func_146105_b(new TextComponentString(TextFormatting.RED
                                    + "Fugaku: \"Katon: Great Fireball!\""), false);
                        }
                        setJutsuCooldown(200);
                    }
                    break;

                case WRATH:
                    // In wrath only annihilation is tried; if 300 chakra cannot be consumed,
                    // nothing is cast that attempt.
                    if (consumeChakra(300.0)) {
                        this.func_70690_d(new PotionEffect(MobEffects.field_76426_n, 140, 0));
                            ItemStack dummy = ItemStack.field_190927_a;
                            ItemKaton.GFANNIHILATION.jutsu.createJutsu(dummy, this, 14.0F);
                        if (!field_70170_p.field_72995_K) {
                            target.func_146105_b(new TextComponentString(TextFormatting.DARK_RED
                                    + "Fugaku: \"Katon: Great Fire Annihilation!\""), false);
                        }
                        setJutsuCooldown(500);
                    }
                    break;
                default:
                    // COMPOSED uses the default branch: the cheapest cast, 100 chakra for the
                    // fireball.
                    if (consumeChakra(100.0)) {
                        this.func_70690_d(new PotionEffect(MobEffects.field_76426_n, 120, 0));
                            ItemStack dummy = ItemStack.field_190927_a;
                            ItemKaton.GREATFIREBALL.jutsu.createJutsu(dummy, this, 7.0F);
                        if (!field_70170_p.field_72995_K) {
                            target.func_146105_b(new TextComponentString(TextFormatting.GOLD
                                    + "Fugaku: \"Katon: Great Fireball!\""), false);
                        }
                        setJutsuCooldown(200);
                    }
                    break;
            }
        } catch (Exception e) {
            // Jutsu failed
        }
    }

    @Override
    protected boolean shouldUseSpecialAttack(EntityPlayer target) {
        // Fugaku doesn't have a special attack separate from jutsu
        return false;
    }

    @Override
    protected void performSpecialAttack(EntityPlayer target) {
        // Fugaku uses jutsu instead of separate special attack
    }

    @Override
    protected void performBasicChakraAttack(EntityPlayer target) {
        // Use the melee attack
        this.func_70652_k(target);
    }

    /**
     * Damage is read from the attack-damage attribute at hit time, so config values and attribute
     * changes apply directly. Knockback and the wrath bonus run only when the hit lands on a
     * player.
     */
    @Override
    public boolean func_70652_k(Entity entityIn) {
        float damage = (float) this.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111126_e();
        boolean success = entityIn.func_70097_a(DamageSource.func_76358_a(this), damage);

        if (success && entityIn instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) entityIn;

            this.func_184609_a(EnumHand.MAIN_HAND);

            // Fugaku's strikes knock enemies back
            Vec3d knockback = new Vec3d(
                    entityIn.field_70165_t - this.field_70165_t,
                    0.2,
                    entityIn.field_70161_v
                            - this.field_70161_v)
                            .func_72432_b()
                            .func_186678_a(0.5);

            entityIn.func_70024_g(knockback.field_72450_a, knockback.field_72448_b,
                    knockback.field_72449_c);

            // In wrath each landed hit costs 50 chakra for a second push of 80% of the horizontal
            // knockback plus 0.3 upward. The true flag shows the text above the hotbar instead of
            // in chat.
            if (this.currentPhase == FightPhase.WRATH && consumeChakra(50.0)) {
                entityIn.func_70024_g(knockback.field_72450_a * 0.8, 0.3,
                        knockback.field_72449_c * 0.8);
                if (!this.field_70170_p.field_72995_K) {
                    player.func_146105_b(new TextComponentString(
                            TextFormatting.DARK_RED + "Fugaku's Chakra Strike!"), true);
                }
            }
        }

        return success;
    }

    @Override
    protected void initGuardianAI() {
        // AI tasks are registered in func_184651_r
    }

    @Override
    protected List<ItemStack> getRewardItems(EntityPlayer player) {
        List<ItemStack> rewards = new ArrayList<>();
        // Always one ryo drop of 1000, with a count of 1 to 3, since nextInt(3) returns 0, 1 or 2.
        rewards.add(ryoDrop(1000, 1 + this.func_70681_au().nextInt(3))); // 1-3 bags

        // Chance to drop the Mangekyo Sharingan
        if (this.field_70170_p.field_73012_v.nextFloat() < BossStatsConfig.fugakuDropChance) {
            rewards.add(createFugakuMangekyo());
        }

        return rewards;
    }

    @Override
    protected List<String> getRewardMessages() {
        List<String> messages = new ArrayList<>();
        messages.add(TextFormatting.DARK_RED + "Fugaku Uchiha has been defeated!");
        messages.add(TextFormatting.GRAY + "\"...Itachi... Sasuke... protect the clan...\"");
        return messages;
    }

    @Override
    public void func_70645_a(DamageSource cause) {
        // Rewards go only to a player credited with the kill; anything the inventory cannot hold
        // is dropped at the player. The defeat lines reach every player within 35 blocks, killer
        // or not. The superclass death handling always runs afterwards.
        if (!this.field_70170_p.field_72995_K) {
            List<EntityPlayer> nearby = field_70170_p.func_72872_a(EntityPlayer.class,
                    this.func_174813_aQ().func_186662_g(35.0D));

            if (cause.func_76346_g() instanceof EntityPlayer) {
                EntityPlayer killer = (EntityPlayer) cause.func_76346_g();
                List<ItemStack> rewards = getRewardItems(killer);

                for (ItemStack reward : rewards) {
                    killer.func_145747_a(
                            new TextComponentString(TextFormatting.GOLD + "You obtained: " + reward.func_82833_r()));
                    if (!killer.field_71071_by.func_70441_a(reward)) {
                        killer.func_71019_a(reward, false);
                    }
                }
            }

            getRewardMessages()
                    .forEach(msg -> nearby.forEach(p -> p.func_145747_a(new TextComponentString(msg))));
        }

        super.func_70645_a(cause);
    }

    @Override
    protected void writeGuardianToNBT(NBTTagCompound compound) {
        compound.func_74757_a("hasShownFirstAttackMessage", this.hasShownFirstAttackMessage);
        // The phase is stored by its enum name, so renaming a constant breaks loading of saved
        // bosses.
        compound.func_74778_a("currentPhase", this.currentPhase.name());
    }

    @Override
    protected void readGuardianFromNBT(NBTTagCompound compound) {
        this.hasShownFirstAttackMessage = compound.func_74767_n("hasShownFirstAttackMessage");
        try {
            // A name that matches no constant makes valueOf throw, and the phase resets to
            // COMPOSED; the next tick recomputes it from health.
            this.currentPhase = FightPhase.valueOf(compound.func_74779_i("currentPhase"));
        } catch (Exception e) {
            this.currentPhase = FightPhase.COMPOSED;
        }
    }
}
