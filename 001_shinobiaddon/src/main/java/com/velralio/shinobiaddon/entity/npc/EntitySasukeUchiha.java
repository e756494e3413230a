/*
 * Runs a boss NPC whose fight has three phases picked from its current-to-maximum health ratio,
 * and which wears a configured Mangekyo helmet that it can also drop as loot. On each server
 * update it recomputes the phase, announces and buffs itself when the phase changes, refills
 * chakra, may cast Amaterasu on a cooldown, and tries a phase-dependent Katon jutsu on a fixed
 * tick interval. The melee override adds knockback and, in the last phase, a chakra-paid bonus. On
 * death the killer gets rewards and nearby players get messages. The first-attack flag, the
 * Amaterasu cooldown and the phase are saved to NBT and read back, so they survive a reload.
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
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.item.ItemKaton;
import net.narutomod.procedure.ProcedureUtils;

public class EntitySasukeUchiha extends EntityUchihaNPCBase {

    /**
     * Set once the first-attack line has been broadcast. It is saved to NBT so a reloaded boss
     * does not repeat the line.
     */
    private boolean hasShownFirstAttackMessage = false;
    /**
     * Ticks left before Amaterasu may fire again. It is decremented once per server update and is
     * ready at zero or below.
     */
    private int amaterasuCooldown = 0;

    private enum FightPhase {
        COLD, SERIOUS, CURSED
    }

    /**
     * The phase as of the last update, kept so the next update can detect a change. It starts at
     * COLD, the band above 65% health.
     */
    private FightPhase currentPhase = FightPhase.COLD;
    /**
     * A name-based UUID built from fixed bytes, so it is identical on every run. It marks the
     * helmet's original owner for both the worn copy and any dropped copy.
     */
    private static final UUID SASUKE_UUID = UUID.nameUUIDFromBytes("Sasuke".getBytes());

    public EntitySasukeUchiha(World world) {
        // The configured chakra goes to the base constructor first. setupSasukeSpecifics then sets
        // both the maximum and the current value of the pathway to the same figure, so the boss
        // starts full.
        super(world, BossStatsConfig.sasukeChakra);
        setupSasukeSpecifics();
    }

    private void setupSasukeSpecifics() {
        try {
            this.func_96094_a("Sasuke Uchiha");
            equipSasukeGear();
            // A null pathway skips only the chakra setup; the helmet has already been equipped by
            // then.
            if (getChakraPathway() != null) {
                getChakraPathway().setMax(BossStatsConfig.sasukeChakra);
                getChakraPathway().set(BossStatsConfig.sasukeChakra);
            }
        } catch (Exception e) {
        }
    }

    private void equipSasukeGear() {
        try {
            this.func_184201_a(EntityEquipmentSlot.HEAD, createSasukeMangekyo());
        } catch (Exception e) {
        }
    }

    /**
     * Builds a new stack on every call, so the worn helmet and each reward drop are separate
     * stacks. The form is set only after the tomoe level and the Mangekyo unlock.
     */
    private ItemStack createSasukeMangekyo() {
        ItemStack helmet = new ItemStack(ItemDynamicSharingan.helmet, 1);
        ItemDynamicSharingan.initializeSharingan(helmet);
        ItemDynamicSharingan.setTomoeLevel(helmet, 3); // Max tomoe
        ItemDynamicSharingan.unlockMangekyo(helmet, "sasuke"); // Unlock Mangekyo type
        ItemDynamicSharingan.setSharinganForm(helmet, 2); // Set to MANGEKYO form
        ProcedureUtils.setOriginalOwner(helmet, SASUKE_UUID); // Set owner UUID
        helmet.func_151001_c(TextFormatting.DARK_PURPLE + "Sasuke's Mangekyo Sharingan");
        return helmet;
    }

    @Override
    protected void applyGuardianAttributes() {
        try {
            // The values come from the boss config, except the two fixed figures 55.0 and 0.6.
            this.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(BossStatsConfig.sasukeHealth);
            this.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111128_a(BossStatsConfig.sasukeDamage);
            this.func_110148_a(SharedMonsterAttributes.field_111263_d).func_111128_a(BossStatsConfig.sasukeSpeed);
            this.func_110148_a(SharedMonsterAttributes.field_111265_b).func_111128_a(55.0);
            this.func_110148_a(SharedMonsterAttributes.field_111266_c).func_111128_a(0.6);
            this.func_110148_a(SharedMonsterAttributes.field_188791_g).func_111128_a(BossStatsConfig.sasukeArmor);
            this.func_110148_a(SharedMonsterAttributes.field_189429_h)
                    .func_111128_a(BossStatsConfig.sasukeArmorToughness);
            // Runs after the attributes are set and passes the same configured health figure used
            // on the first attribute line.
            this.func_70606_j((float) BossStatsConfig.sasukeHealth);
        } catch (Exception e) {
        }
    }

    @Override
    protected void func_184651_r() {
        try {
            // Movement tasks use priorities 1, 2, 5, 6 and 7. The target list ranks the reaction
            // to being hit (0) ahead of the search for the nearest player (1).
            this.field_70714_bg.func_75776_a(1, new EntityAIAttackMelee(this, 1.6D, false));
            this.field_70714_bg.func_75776_a(2, new EntityAIMoveTowardsTarget(this, 1.3D, 22.0F));
            this.field_70714_bg.func_75776_a(5, new EntityAIWander(this, 1.0D));
            this.field_70714_bg.func_75776_a(6, new EntityAIWatchClosest(this, EntityPlayer.class, 18.0F));
            this.field_70714_bg.func_75776_a(7, new EntityAILookIdle(this));
            this.field_70715_bh.func_75776_a(0, new EntityAIHurtByTarget(this, false, new Class[0]));
            this.field_70715_bh.func_75776_a(1, new EntityAINearestAttackableTarget(this, EntityPlayer.class, true));
        } catch (Exception e) {
        }
    }

    @Override
    protected void onGuardianUpdate() {
        // Returns early when the world's flag is set, so the cooldown, phase and jutsu state below
        // change only while that flag is clear.
        if (this.field_70170_p.field_72995_K)
            return;

        if (this.func_70090_H() && !this.func_70055_a(Material.field_151586_h)) {
            this.field_70181_x = 0.08;
            this.field_70122_E = true;
        }

        if (amaterasuCooldown > 0)
            amaterasuCooldown--;

        // Worked example: a ratio of 0.50 fails the 0.35 test and passes the 0.65 test, giving
        // SERIOUS. A ratio of 0.35 exactly gives CURSED, and 0.66 gives COLD.
        float healthPercent = this.func_110143_aJ() / this.func_110138_aP();
        FightPhase oldPhase = currentPhase;

        if (healthPercent <= 0.35f) {
            currentPhase = FightPhase.CURSED;
        } else if (healthPercent <= 0.65f) {
            currentPhase = FightPhase.SERIOUS;
        } else {
            currentPhase = FightPhase.COLD;
        }

        // The phase is recomputed from scratch every update, so healing back above 65% returns the
        // boss to COLD. That transition reaches only the default case and does nothing.
        if (currentPhase != oldPhase) {
            onPhaseTransition(currentPhase);
        }

        // === JUTSU LOGIC ===
        if (this.func_70638_az() instanceof EntityPlayer) {
            EntityPlayer target = (EntityPlayer) this.func_70638_az();

            // refill chakra when low
            if (getChakra() < 200.0) {
                try {
                    // Resets the pathway to the full configured chakra whenever it drops below
                    // 200, so the 300 and 320 costs used below can keep being paid.
                    getChakraPathway().set(BossStatsConfig.sasukeChakra);
                } catch (Exception e) {
                }
            }

            // Use Amaterasu once no longer in the cold phase
            if (currentPhase != FightPhase.COLD && amaterasuCooldown <= 0
                    && this.func_70032_d(target) < 20.0f) {
                // Chakra is spent only when consumeChakra reports success. If it fails, Amaterasu
                // is skipped and the cooldown stays where it was.
                if (consumeChakra(300)) {
                    performAmaterasu(target);
                }
            }

            // Jutsu usage frequency scales with phase
            int frequency = currentPhase == FightPhase.CURSED ? 45 : (currentPhase == FightPhase.SERIOUS ? 70 : 110);
            // Fires when the tick counter is a multiple of the interval. For CURSED (45) that is
            // ticks 0, 45 and 90; for COLD (110) it is ticks 0, 110 and 220.
            if (this.field_70173_aa % frequency == 0) {
                if (shouldUseJutsu(target)) {
                    performJutsu(target);
                }
            }
        }
    }

    private void performAmaterasu(EntityPlayer target) {
        try {
            target.func_70015_d(8);
            target.func_70690_d(
                    new PotionEffect(MobEffects.field_76437_t, 60, 0));
            if (!this.field_70170_p.field_72995_K) {
                target.func_146105_b(new TextComponentString(
                        TextFormatting.DARK_PURPLE + "Sasuke: \"Amaterasu.\""), true);
            }

            // particle effects
            if (this.field_70170_p instanceof WorldServer) {
                ((WorldServer) this.field_70170_p).func_175739_a(EnumParticleTypes.FLAME, target.field_70165_t,
                        target.field_70163_u + 1.0D, target.field_70161_v, 20, 0.4D, 0.6D, 0.4D, 0.02D);
                ((WorldServer) this.field_70170_p).func_175739_a(EnumParticleTypes.SMOKE_LARGE, target.field_70165_t,
                        target.field_70163_u + 1.0D, target.field_70161_v, 10, 0.3D, 0.5D, 0.3D, 0.01D);
            }

            // The cooldown is set only when no exception occurs earlier in this block. At one
            // decrement per update that is 120 updates in CURSED and 200 in SERIOUS.
            amaterasuCooldown = currentPhase == FightPhase.CURSED ? 120 : 200;
        } catch (Exception e) {
        }
    }

    // === Phase Transitions ===
    private void onPhaseTransition(FightPhase newPhase) {
        // Collects players within a margin of 30 around the boss, so only they see the phase line.
        List<EntityPlayer> nearby = this.field_70170_p.func_72872_a(EntityPlayer.class,
                this.func_174813_aQ().func_186662_g(30.0));

        switch (newPhase) {
            case SERIOUS:
                nearby.forEach(p -> p.func_145747_a(new TextComponentString(
                        TextFormatting.DARK_PURPLE + "Sasuke Uchiha: " + TextFormatting.WHITE
                                + "...You're actually making me try.")));
                // The 9999 duration keeps these effects running long after the transition. CURSED
                // applies the same two effects at amplifier 2 and adds two more at amplifier 0.
                this.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 9999, 1));
                this.func_70690_d(new PotionEffect(MobEffects.field_76420_g, 9999, 1));
                break;

            case CURSED:
                nearby.forEach(p -> p.func_145747_a(new TextComponentString(
                        TextFormatting.DARK_PURPLE + "Sasuke Uchiha: " + TextFormatting.RED
                                + "Don't get the wrong idea. I'm not losing to someone like you.")));
                this.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 9999, 2));
                this.func_70690_d(new PotionEffect(MobEffects.field_76420_g, 9999, 2));
                this.func_70690_d(new PotionEffect(MobEffects.field_76429_m, 9999, 0));
                this.func_70690_d(new PotionEffect(MobEffects.field_76426_n, 9999, 0));
                break;

            default:
                break;
        }
    }

    @Override
    protected void onFirstAttack(EntityPlayer attacker) {
        // The flag limits the broadcast to once per boss, and because it is persisted, a reload
        // does not repeat it.
        if (!hasShownFirstAttackMessage) {
            this.field_70170_p.func_72872_a(EntityPlayer.class, this.func_174813_aQ().func_186662_g(30.0))
                    .forEach(p -> p.func_145747_a(new TextComponentString(
                            TextFormatting.DARK_PURPLE + "Sasuke Uchiha: " + TextFormatting.WHITE
                                    + "...Fine. I'll end this quickly.")));
            hasShownFirstAttackMessage = true;
        }
    }

    @Override
    protected void onAttackedBy(EntityPlayer attacker, float damage) {
        this.func_70624_b(attacker);
        this.func_70604_c(attacker);
    }

    @Override
    protected boolean shouldUseJutsu(EntityPlayer target) {
        // The 120 chakra floor equals the COLD cost. In SERIOUS, chakra between 120 and 129 passes
        // this check but fails the 130 fallback, and then no jutsu is cast.
        return this.func_70032_d(target) < 25.0f && getChakra() >= 120;
    }

    @Override
    protected void performJutsu(EntityPlayer target) {
        try {
            this.func_70661_as().func_75499_g();
            this.func_70671_ap().func_75651_a(target, 30.0F, 30.0F);

            switch (currentPhase) {
                case SERIOUS:
                    // The coin flip comes first, so chakra is spent only on heads. If heads comes
                    // up but the 320 cost cannot be paid, the else branch still tries the cheaper
                    // fireball.
                    if (this.func_70681_au().nextBoolean() && consumeChakra(320)) {
                        this.func_70690_d(new PotionEffect(MobEffects.field_76426_n, 140, 0));
                        ItemStack dummy = ItemStack.field_190927_a;
                        // The same shared stack constant is passed in every branch. The third
                        // argument is the strength: 7 in COLD, 9 and 10 in SERIOUS, and 13 in
                        // CURSED.
                        ItemKaton.GFANNIHILATION.jutsu.createJutsu(dummy, this, 10.0F);
                        if (!this.field_70170_p.field_72995_K) {
                            target.func_146105_b(new TextComponentString(
                                    TextFormatting.DARK_PURPLE + "Sasuke: \"Katon: Great Fire Annihilation.\""),
                                    false);
                        }
                        // Costs and cooldowns per branch: annihilation 320/320, fireball 130/180,
                        // cursed annihilation 320/360, cold fireball 120/210.
                        setJutsuCooldown(320);
                    } else if (consumeChakra(130)) {
                        this.func_70690_d(new PotionEffect(MobEffects.field_76426_n, 120, 0));
                        ItemStack dummy = ItemStack.field_190927_a;
                        ItemKaton.GREATFIREBALL.jutsu.createJutsu(dummy, this, 9.0F);
                        if (!this.field_70170_p.field_72995_K) {
                            target.func_146105_b(new TextComponentString(
                                    TextFormatting.DARK_PURPLE + "Sasuke: \"Katon: Great Fireball.\""),
                                    false);
                        }
                        setJutsuCooldown(180);
                    }
                    break;

                case CURSED:
                    if (consumeChakra(320)) {
                        this.func_70690_d(new PotionEffect(MobEffects.field_76426_n, 140, 0));
                        ItemStack dummy = ItemStack.field_190927_a;
                        ItemKaton.GFANNIHILATION.jutsu.createJutsu(dummy, this, 13.0F);
                        if (!this.field_70170_p.field_72995_K) {
                            target.func_146105_b(new TextComponentString(
                                    TextFormatting.DARK_PURPLE
                                            + "Sasuke: \"Great Fire Annihilation.\""),
                                    false);
                        }
                        setJutsuCooldown(360);
                    }
                    break;

                default:
                    if (consumeChakra(120)) {
                        this.func_70690_d(new PotionEffect(MobEffects.field_76426_n, 120, 0));
                        ItemStack dummy = ItemStack.field_190927_a;
                        ItemKaton.GREATFIREBALL.jutsu.createJutsu(dummy, this, 7.0F);
                        if (!this.field_70170_p.field_72995_K) {
                            target.func_146105_b(new TextComponentString(
                                    TextFormatting.GRAY + "Sasuke: \"...\""),
                                    false);
                        }
                        setJutsuCooldown(210);
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected boolean shouldUseSpecialAttack(EntityPlayer target) {
        return false;
    }

    @Override
    protected void performSpecialAttack(EntityPlayer target) {
    }

    @Override
    protected void performBasicChakraAttack(EntityPlayer target) {
        // Delegates to the melee override, so chakra attacks get the same knockback and the same
        // CURSED bonus.
        this.func_70652_k(target);
    }

    @Override
    public boolean func_70652_k(Entity entityIn) {
        // Damage is read from the attribute on every hit, so any change to that attribute applies
        // to the next strike.
        float damage = (float) this.func_110148_a(
                SharedMonsterAttributes.field_111264_e).func_111126_e();
        boolean success = entityIn.func_70097_a(DamageSource.func_76358_a(this), damage);
        if (success && entityIn instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) entityIn;
            this.func_184609_a(EnumHand.MAIN_HAND);

            // The vertical part is fixed at 0.25 before normalising, so it shrinks as distance
            // grows. Worked example: an offset of (3, 0.25, 4) has length about 5.006 and scales
            // to roughly (0.33, 0.027, 0.44).
            Vec3d knockback = new Vec3d(
                    entityIn.field_70165_t - this.field_70165_t, 0.25,
                    entityIn.field_70161_v - this.field_70161_v)
                            .func_72432_b().func_186678_a(0.55);

            entityIn.func_70024_g(knockback.field_72450_a, knockback.field_72448_b, knockback.field_72449_c);

            // Only the CURSED phase adds this effect, and it is paid with 50 chakra per successful
            // hit. The chakra is not spent when the hit fails or the target is not a player.
            if (currentPhase == FightPhase.CURSED && consumeChakra(50)) {
                entityIn.func_70015_d(3);
                if (!this.field_70170_p.field_72995_K) {
                    player.func_146105_b(new TextComponentString(
                            TextFormatting.DARK_PURPLE + "Sasuke's Flame-Infused Strike!"),
                            true);
                }
            }
        }
        return success;
    }

    @Override
    protected void initGuardianAI() {
    }

    @Override
    protected List<ItemStack> getRewardItems(EntityPlayer player) {
        List<ItemStack> rewards = new ArrayList<>();
        // The count passed is 1 plus a random value from 0 to 2, so it is 1, 2 or 3.
        rewards.add(ryoDrop(1000, 1 + this.func_70681_au().nextInt(3)));
        // Worked example: a configured chance of 0.1 adds the helmet on about one kill in ten.
        if (this.field_70170_p.field_73012_v.nextFloat() < BossStatsConfig.sasukeDropChance) {
            rewards.add(createSasukeMangekyo());
        }
        return rewards;
    }

    @Override
    protected List<String> getRewardMessages() {
        List<String> messages = new ArrayList<>();
        messages.add(TextFormatting.DARK_PURPLE + "Sasuke Uchiha has been defeated!");
        messages.add(TextFormatting.GRAY + "\"...Not bad. But don't think this is over.\"");
        return messages;
    }

    @Override
    public void func_70645_a(DamageSource cause) {
        if (!this.field_70170_p.field_72995_K) {
            List<EntityPlayer> nearby = this.field_70170_p.func_72872_a(EntityPlayer.class,
                    this.func_174813_aQ().func_186662_g(35.0));
            // Rewards go only to a killer that is a player. Each reward is announced first and
            // then handed over, with the second call used only when the first one reports failure.
            if (cause.func_76346_g() instanceof EntityPlayer) {
                EntityPlayer killer = (EntityPlayer) cause.func_76346_g();
                List<ItemStack> rewards = getRewardItems(killer);
                for (ItemStack reward : rewards) {
                    killer.func_145747_a(new TextComponentString(
                            TextFormatting.GOLD + "You obtained: " + reward.func_82833_r()));
                    if (!killer.field_71071_by.func_70441_a(reward)) {
                        killer.func_71019_a(reward, false);
                    }
                }
            }
            // The defeat messages go to players within a margin of 35, which is wider than the 30
            // used for the phase lines. The super call runs last, after the rewards are handed
            // out.
            getRewardMessages().forEach(msg -> nearby.forEach(p -> p.func_145747_a(new TextComponentString(msg))));
        }
        super.func_70645_a(cause);
    }

    @Override
    protected void writeGuardianToNBT(NBTTagCompound compound) {
        compound.func_74757_a("hasShownFirstAttackMessage", hasShownFirstAttackMessage);
        compound.func_74768_a("amaterasuCooldown", amaterasuCooldown);
        // The phase is stored by its enum constant name, so renaming a constant makes older saves
        // fall back to COLD when read.
        compound.func_74778_a("currentPhase", currentPhase.name());
    }

    @Override
    protected void readGuardianFromNBT(NBTTagCompound compound) {
        this.hasShownFirstAttackMessage = compound.func_74767_n("hasShownFirstAttackMessage");
        this.amaterasuCooldown = compound.func_74762_e("amaterasuCooldown");
        try {
            // Any string that does not match a constant name falls back to COLD. Because the saved
            // phase is restored, the first update after a load fires a transition only if the
            // health ratio now lies in a different band.
            this.currentPhase = FightPhase.valueOf(compound.func_74779_i("currentPhase"));
        } catch (Exception e) {
            this.currentPhase = FightPhase.COLD;
        }
    }
}
