/*
 * Runs a boss NPC whose behaviour scales with its remaining health. Each server-side update turns
 * the health fraction into one of three phases, announces the change and buffs itself, tops up
 * chakra when it runs low, and casts a debuffing genjutsu and a fire jutsu. The jutsu's power,
 * chakra cost and cooldown all depend on the phase. Melee hits add knockback and, in the last
 * phase, a weakening effect that costs chakra. On death the killer gets currency and possibly the
 * same eye helmet the NPC wears. Cooldowns, the phase and message flags are saved to and restored
 * from NBT.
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
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.item.ItemKaton;
import net.narutomod.procedure.ProcedureUtils;

/**
 * Experienced Uchiha boss with Mangekyo Sharingan and Katon jutsu
 *
 *   - Master Uchiha using Mangekyo Sharingan
 *   - Three-phase combat (Measured → Focused → Desperate)
 *   - Katon Great Fireball jutsu (power 6 and 8) and Great Fireball Annihilation (power 10)
 *   - Never uses Susanoo or ChibakuTensei
 *   - Phase-scaled genjutsu
 */
public class EntityNaoriUchiha extends EntityUchihaNPCBase {

    /**
     * Gates the one-time broadcast in onFirstAttack; because it is saved to NBT, reloading the
     * world does not repeat the greeting.
     */
    private boolean hasShownFirstAttackMessage = false;
    private boolean hasUsedGenjutsu = false;
    /**
     * Counts down by one per server update; performGenjutsu resets it to 300, 220 or 160 by phase,
     * and a new genjutsu is allowed only once it reaches zero or below.
     */
    private int genjutsuCooldown = 0;

    // Naori's three-phase rhythm system
    private enum FightPhase {
        MEASURED,     // above 60% health: Calculated, efficient attacks
        FOCUSED,      // 60% - 31% health: Increased power
        DESPERATE     // 30% - 0% health: Overwhelming attacks, strongest genjutsu
    }

    /**
     * Recomputed from health on every update, but it is also restored from NBT. After a reload,
     * the first update then sees no change if health is still in the same band, so the transition
     * message and buffs do not fire again.
     */
    private FightPhase currentPhase = FightPhase.MEASURED;

    /**
     * A name-based UUID built from a fixed string, so every run yields the same value; it marks
     * the original owner of both the worn and the dropped helmet.
     */
    private static final UUID NAORI_UUID = UUID.nameUUIDFromBytes("Naori".getBytes());

    /**
     * The configured chakra goes to the base constructor, and the name, helmet and chakra pool are
     * then applied on top.
     */
    public EntityNaoriUchiha(World world) {
        super(world, BossStatsConfig.naoriChakra);
        setupNaoriSpecifics();
    }

    /**
     * The maximum is set before the current value so the pathway starts full at the configured
     * amount; any exception is swallowed, leaving whatever the base class set up.
     */
    private void setupNaoriSpecifics() {
        try {
            func_96094_a("Naori Uchiha");
            equipNaoriGear();

            // Set chakra
            if (this.getChakraPathway() != null) {
                this.getChakraPathway().setMax(BossStatsConfig.naoriChakra);
                this.getChakraPathway().set(BossStatsConfig.naoriChakra);
            }

        } catch (Exception e) {
            // Fail silently
        }
    }

    private void equipNaoriGear() {
        try {
            func_184201_a(EntityEquipmentSlot.HEAD, createNaoriMangekyo());
        } catch (Exception e) {
            // Failed to equip
        }
    }

    /**
     * Shared by equipping and by getRewardItems, so the dropped helmet has the same tomoe level 3,
     * unlocked "naori" Mangekyo, form 2, owner and aqua name as the one the NPC wears.
     */
    private ItemStack createNaoriMangekyo() {
        ItemStack helmet = new ItemStack(ItemDynamicSharingan.helmet, 1);
        ItemDynamicSharingan.initializeSharingan(helmet);
        ItemDynamicSharingan.setTomoeLevel(helmet, 3);
        ItemDynamicSharingan.unlockMangekyo(helmet, "naori");
        ItemDynamicSharingan.setSharinganForm(helmet, 2);
        ProcedureUtils.setOriginalOwner(helmet, NAORI_UUID);
        helmet.func_151001_c(TextFormatting.AQUA + "Naori's Mangekyo Sharingan");
        return helmet;
    }

    /**
     * Five attributes come from BossStatsConfig, and two are fixed at 50.0 and 0.4 whatever the
     * config says. Current health is set only after the maximum so it can start at the new full
     * value.
     */
    @Override
    protected void applyGuardianAttributes() {
        try {
            func_110148_a(SharedMonsterAttributes.field_111267_a)
                    .func_111128_a(BossStatsConfig.naoriHealth);
            func_110148_a(SharedMonsterAttributes.field_111264_e)
                    .func_111128_a(BossStatsConfig.naoriDamage);
            func_110148_a(SharedMonsterAttributes.field_111263_d)
                    .func_111128_a(BossStatsConfig.naoriSpeed);
            func_110148_a(SharedMonsterAttributes.field_111265_b)
                    .func_111128_a(50.0);
            func_110148_a(SharedMonsterAttributes.field_111266_c)
                    .func_111128_a(0.4);
            func_110148_a(SharedMonsterAttributes.field_188791_g)
                    .func_111128_a(BossStatsConfig.naoriArmor);
            func_110148_a(SharedMonsterAttributes.field_189429_h)
                    .func_111128_a(BossStatsConfig.naoriArmorToughness);

            func_70606_j((float) BossStatsConfig.naoriHealth); // Full health on spawn
        } catch (Exception e) {
            // Fail silently
        }
    }

    /**
     * Within each task list a lower number runs first. In the targeting list, retaliation at
     * priority 0 outranks picking the nearest player at priority 1.
     */
    @Override
    protected void func_184651_r() {
        try {
            this.field_70714_bg.func_75776_a(1, new EntityAIAttackMelee(this, 1.5D, false));
            this.field_70714_bg.func_75776_a(2, new EntityAIMoveTowardsTarget(this, 1.2D, 20.0F));
            this.field_70714_bg.func_75776_a(5, new EntityAIWander(this, 1.0D));
            this.field_70714_bg.func_75776_a(6, new EntityAIWatchClosest(this, EntityPlayer.class, 15.0F));
            this.field_70714_bg.func_75776_a(7, new EntityAILookIdle(this));
            this.field_70715_bh.func_75776_a(0, new EntityAIHurtByTarget(this, false));
            this.field_70715_bh.func_75776_a(1, new EntityAINearestAttackableTarget(this, EntityPlayer.class, true));
        } catch (Exception e) {
            // Fail silently
        }
    }

    @Override
    protected void onGuardianUpdate() {
        // Client copies of the world return here, so phase, cooldown and jutsu logic run only on
        // the server.
        if (field_70170_p.field_72995_K) return;

        // When in water but not under it by this material check, a small upward push and the
        // grounded flag keep the NPC at the surface instead of sinking.
        if (func_70090_H() && !this.func_70055_a(Material.field_151586_h)) {
            this.field_70181_x = 0.08D;
            this.field_70122_E = true;
        }

        if (genjutsuCooldown > 0) genjutsuCooldown--;

        // Handle three-phase progression
        float healthPercent = func_110143_aJ() / func_110138_aP();
        FightPhase oldPhase = currentPhase;

        // Bands include their upper bound. With 400 max health, 240 gives 0.60 and thus FOCUSED,
        // while 120 gives 0.30 and thus DESPERATE. Healing above 0.60 drops back to MEASURED.
        if (healthPercent <= 0.30f) {
            currentPhase = FightPhase.DESPERATE;
        } else if (healthPercent <= 0.60f) {
            currentPhase = FightPhase.FOCUSED;
        } else {
            currentPhase = FightPhase.MEASURED;
        }

        // Handle phase transitions
        if (currentPhase != oldPhase) {
            // Runs only on a change of band, so messages and buffs are sent once per crossing and
            // not every tick.
            onPhaseTransition(currentPhase);
        }

        // Chakra refills, genjutsu and jutsu all need a player target; any other target gets only
        // the AI tasks.
        if (this.func_70638_az() instanceof EntityPlayer) {
            EntityPlayer target = (EntityPlayer) this.func_70638_az();

            // Naori keeps high chakra reserves
            if (getChakra() < 150) {
                try {
                    // Resets to the full configured pool when it falls below 150. For example,
                    // chakra at 140 returns to full before the 200-point genjutsu check below.
                    this.getChakraPathway().set(BossStatsConfig.naoriChakra);
                } catch (Exception e) {
                    // Ignore
                }
            }

            // Use genjutsu strategically when in close range
            if (genjutsuCooldown <= 0 && func_70032_d(target) < 20.0f && consumeChakra(200)) {
                // Cooldown and distance (under 20 blocks) are tested before consumeChakra, so the
                // 200 chakra is only spent when the genjutsu actually fires.
                performGenjutsu(target);
            }

            // Phase-based jutsu frequency
            int jutsuFreq = (currentPhase == FightPhase.DESPERATE) ? 55 :
                    (currentPhase == FightPhase.FOCUSED) ? 85 : 120;
            // Fires on ticks that are multiples of the phase interval. In FOCUSED the interval is
            // 85, so ticks 85, 170, 255 and so on, provided shouldUseJutsu also agrees at that
            // moment.
            if (field_70173_aa % jutsuFreq == 0 && shouldUseJutsu(target)) {
                performJutsu(target);
            }
        }
    }

    /**
     * Messages go to players whose position lies within 30 blocks of the NPC's bounding box.
     * Returning to MEASURED sends nothing and applies nothing. The 9999-tick effects last about
     * eight minutes and are reapplied on each new crossing.
     */
    private void onPhaseTransition(FightPhase newPhase) {
        List<EntityPlayer> nearbyPlayers = field_70170_p.func_72872_a(EntityPlayer.class,
                func_174813_aQ().func_186662_g(30.0D));

        switch (newPhase) {
            case FOCUSED:
                nearbyPlayers.forEach(player -> {
                    player.func_145747_a(new TextComponentString(
                            TextFormatting.AQUA + "Naori Uchiha: " + TextFormatting.WHITE +
                                    "You've pushed me to take this seriously. Let me show you what the Izanami's creator is capable of."
                    ));
                });
                // Slight power boost
                func_70690_d(new net.minecraft.potion.PotionEffect(
                        net.minecraft.init.MobEffects.field_76424_c, 9999, 1));
                break;

            case DESPERATE:
                nearbyPlayers.forEach(player -> {
                    player.func_145747_a(new TextComponentString(
                            TextFormatting.AQUA + "Naori Uchiha: " + TextFormatting.RED +
                                    "Enough games. I'll trap your soul in an endless illusion!"
                    ));
                });
                // Maximum power mode
                func_70690_d(new net.minecraft.potion.PotionEffect(
                        net.minecraft.init.MobEffects.field_76424_c, 9999, 1));
                func_70690_d(new net.minecraft.potion.PotionEffect(
                        net.minecraft.init.MobEffects.field_76420_g, 9999, 1));
                func_70690_d(new net.minecraft.potion.PotionEffect(
                        net.minecraft.init.MobEffects.field_76429_m, 9999, 0));
                break;
            default:
                break;
        }
    }

    /**
     * Duration is 60, 80 or 120 ticks by phase. In DESPERATE a third effect is added with a fixed
     * 60 ticks, and the cooldown of 160 lets the next cast come only 40 ticks after the 120-tick
     * effects end. The cooldown is set last, inside the try, after the effects, message and
     * particles.
     */
    private void performGenjutsu(EntityPlayer target) {
        try {
            // Genjutsu duration scales with phase
            int duration = currentPhase == FightPhase.DESPERATE ? 120 :
                    currentPhase == FightPhase.FOCUSED ? 80 : 60;

            target.func_70690_d(new net.minecraft.potion.PotionEffect(
                    net.minecraft.init.MobEffects.field_76421_d, duration, 1));
            target.func_70690_d(new net.minecraft.potion.PotionEffect(
                    net.minecraft.init.MobEffects.field_76431_k, duration, 0));

            // Desperate mode: extra debuffs
            if (currentPhase == FightPhase.DESPERATE) {
                target.func_70690_d(new net.minecraft.potion.PotionEffect(
                        net.minecraft.init.MobEffects.field_76440_q, 60, 0));
            }

            target.func_146105_b(new TextComponentString(
                    TextFormatting.DARK_PURPLE + "Naori: \"Reality is what I decide it to be...\""), true);

            // Particles are spawned only through a server world, centred one block above the
            // target's feet, 20 of them with a 0.5 spread.
            if (field_70170_p instanceof WorldServer) {
                ((WorldServer) field_70170_p).func_175739_a(EnumParticleTypes.SPELL_WITCH,
                        target.field_70165_t, target.field_70163_u + 1.0D, target.field_70161_v,
                        20, 0.5D, 0.5D, 0.5D, 0.05D);
            }

            // Shorter cooldown in desperate mode
            genjutsuCooldown = (currentPhase == FightPhase.DESPERATE) ? 160 :
                    (currentPhase == FightPhase.FOCUSED) ? 220 : 300;

        } catch (Exception e) {
            // Genjutsu failed
        }
    }

    /**
     * Called by the base class; the flag makes the broadcast to players within 30 blocks happen
     * once per NPC, even across saves.
     */
    @Override
    protected void onFirstAttack(EntityPlayer attacker) {
        if (!hasShownFirstAttackMessage) {
            field_70170_p.func_72872_a(EntityPlayer.class, func_174813_aQ().func_186662_g(30.0D)).forEach(player -> {
                player.func_145747_a(new TextComponentString(
                        TextFormatting.AQUA + "Naori Uchiha: " + TextFormatting.WHITE +
                                "You would raise your hand against me? I created Izanami. Your fate is already written."
                ));
            });
            hasShownFirstAttackMessage = true;
        }
    }

    @Override
    protected void onAttackedBy(EntityPlayer attacker, float damage) {
        // Sets the attacker as both the attack target and the revenge target, so the NPC switches
        // to whoever last hit it.
        func_70624_b(attacker);
        func_70604_c(attacker);
    }

    @Override
    protected boolean shouldUseJutsu(EntityPlayer target) {
        // The 100-chakra floor matches only the MEASURED cost. In FOCUSED (120) and DESPERATE
        // (300), the consumeChakra call in performJutsu may still refuse, and then nothing is cast
        // that tick.
        return func_70032_d(target) < 24.0f && getChakra() >= 100;
    }

    @Override
    protected void performJutsu(EntityPlayer target) {
        try {
            // Stops the current path and turns toward the target before any chakra is checked, so
            // this happens even when the cast is then refused.
            func_70661_as().func_75499_g();
            func_70671_ap().func_75651_a(target, 30.0F, 30.0F);

            // Katon jutsu, scaled by phase
            switch (currentPhase) {
                // Costs 300 chakra, casts at power 10 and sets a 400-tick jutsu cooldown; the
                // self-effect lasts 140 ticks, longer than the 120 used in the other phases.
                case DESPERATE:
                    // Attack 3: Great Fireball Annihilation (power 10)
                    if (consumeChakra(300)) {
                        func_70690_d(new net.minecraft.potion.PotionEffect(
                                net.minecraft.init.MobEffects.field_76426_n, 140, 0));
                        // An empty stack is passed as the item argument because the NPC casts
                        // without holding a jutsu item.
                        ItemStack dummy = ItemStack.field_190927_a;
                        ItemKaton.GFANNIHILATION.jutsu.createJutsu(dummy, this, 10.0F);
                        if (!field_70170_p.field_72995_K) {
                            target.func_146105_b(new TextComponentString(
                                    TextFormatting.AQUA + "Naori: \"I'll burn away your illusions along with your flesh!\""), false);
                        }
                        setJutsuCooldown(400);
                    }
                    break;

                // Costs 120 chakra, casts at power 8 and sets a 200-tick cooldown.
                case FOCUSED:
                    // Attack 2: Great Fireball (power 8)
                    if (consumeChakra(120)) {
                        func_70690_d(new net.minecraft.potion.PotionEffect(
                                net.minecraft.init.MobEffects.field_76426_n, 120, 0));
                        ItemStack dummy = ItemStack.field_190927_a;
                        ItemKaton.GREATFIREBALL.jutsu.createJutsu(dummy, this, 8.0F);
                        if (!field_70170_p.field_72995_K) {
                            target.func_146105_b(new TextComponentString(
                                    TextFormatting.AQUA + "Naori: \"Katon: Great Fireball!\""), false);
                        }
                        setJutsuCooldown(200);
                    }
                    break;

                // Also covers any unexpected phase value, at 100 chakra, power 6 and a 220-tick
                // cooldown.
                case MEASURED:
                default:
                    // Attack 1: Great Fireball (power 6, lighter version)
                    if (consumeChakra(100)) {
                        func_70690_d(new net.minecraft.potion.PotionEffect(
                                net.minecraft.init.MobEffects.field_76426_n, 120, 0));
                        ItemStack dummy = ItemStack.field_190927_a;
                        ItemKaton.GREATFIREBALL.jutsu.createJutsu(dummy, this, 6.0F);
                        if (!field_70170_p.field_72995_K) {
                            target.func_146105_b(new TextComponentString(
                                    TextFormatting.WHITE + "Naori: \"Don't make me waste my chakra on you.\""), false);
                        }
                        setJutsuCooldown(220);
                    }
                    break;
            }

        } catch (Exception e) {
            // Jutsu failed
        }
    }

    /**
     * Always false, so the base class never chooses the special-attack path for this NPC.
     */
    @Override
    protected boolean shouldUseSpecialAttack(EntityPlayer target) {
        // Naori NEVER uses Susanoo or ChibakuTensei
        return false;
    }

    @Override
    protected void performSpecialAttack(EntityPlayer target) {
        // Naori doesn't use Susanoo
    }

    @Override
    protected void performBasicChakraAttack(EntityPlayer target) {
        // Goes through the melee override below, so basic chakra attacks get the same knockback
        // and desperate-phase effect.
        func_70652_k(target);
    }

    /**
     * Damage is read from the attack attribute set in applyGuardianAttributes. Only a successful
     * hit on a player triggers the swing and knockback; other entities just take damage.
     */
    @Override
    public boolean func_70652_k(Entity entityIn) {
        float damage = (float) this.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111126_e();
        boolean success = entityIn.func_70097_a(DamageSource.func_76358_a(this), damage);
        if (success && entityIn instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) entityIn;
            this.func_184609_a(net.minecraft.util.EnumHand.MAIN_HAND);
            // Horizontal offset plus 0.2 upward, normalised and scaled to 0.45. A target 3 blocks
            // east gives (3, 0.2, 0), about (0.998, 0.067, 0) after normalising, and about (0.449,
            // 0.030, 0) as the push.
            Vec3d knock = new Vec3d(entityIn.field_70165_t - this.field_70165_t, 0.2D,
                    entityIn.field_70161_v - this.field_70161_v).func_72432_b().func_186678_a(0.45D);
            entityIn.func_70024_g(knock.field_72450_a, knock.field_72448_b, knock.field_72449_c);

            // Desperate phase: chakra-laced strikes weaken the target
            if (currentPhase == FightPhase.DESPERATE && consumeChakra(40)) {
                // In DESPERATE each landed hit costs 40 chakra and applies an 80-tick effect; if
                // chakra is short, the hit still lands without it.
                player.func_70690_d(new net.minecraft.potion.PotionEffect(
                        net.minecraft.init.MobEffects.field_76437_t, 80, 0));
                if (!field_70170_p.field_72995_K) {
                    player.func_146105_b(new TextComponentString(
                            TextFormatting.DARK_PURPLE + "Naori's chakra-laced strike weakens you!"), true);
                }
            }
        }
        return success;
    }

    @Override
    protected void initGuardianAI() {
        // AI tasks initialized in func_184651_r
    }

    /**
     * Always includes ryoDrop(100, n) with n from 2 to 5, since nextInt(4) yields 0 to 3. The
     * helmet is added when a float in [0, 1) falls below naoriDropChance, so a chance of 0 never
     * drops it and 1 or more always does.
     */
    @Override
    protected List<ItemStack> getRewardItems(EntityPlayer player) {
        List<ItemStack> rewards = new ArrayList<>();

        rewards.add(ryoDrop(100, 2 + func_70681_au().nextInt(4)));

        if (field_70170_p.field_73012_v.nextFloat() < BossStatsConfig.naoriDropChance) {
            rewards.add(createNaoriMangekyo());
        }

        return rewards;
    }

    @Override
    protected List<String> getRewardMessages() {
        List<String> messages = new ArrayList<>();
        messages.add(TextFormatting.AQUA + "Naori Uchiha has been defeated!");
        messages.add(TextFormatting.GRAY + "\"...So this is how my story ends... Perhaps Izanami will find a worthier host...\"");
        return messages;
    }

    /**
     * Rewards and messages are handled only on the server, before the base death logic. The
     * 35-block radius is wider than the 30 used for fight messages.
     */
    @Override
    public void func_70645_a(DamageSource cause) {
        if (!field_70170_p.field_72995_K) {
            List<EntityPlayer> nearbyPlayers = field_70170_p.func_72872_a(EntityPlayer.class,
                    func_174813_aQ().func_186662_g(35.0D));

            // Rewards go only when the damage source's entity is a player; other deaths still send
            // the defeat messages.
            if (cause.func_76346_g() instanceof EntityPlayer) {
                EntityPlayer killer = (EntityPlayer) cause.func_76346_g();

                List<ItemStack> rewards = getRewardItems(killer);
                for (ItemStack reward : rewards) {
                    killer.func_145747_a(new TextComponentString(
                            TextFormatting.GOLD + "You obtained: " + reward.func_82833_r()));
                    // Anything that does not fit in the killer's inventory is dropped at the
                    // killer instead of being lost.
                    if (!killer.field_71071_by.func_70441_a(reward)) {
                        killer.func_71019_a(reward, false);
                    }
                }
            }

            List<String> messages = getRewardMessages();
            // Each message goes to every nearby player in order; the killer receives them only if
            // within the 35-block box.
            messages.forEach(msg -> {
                nearbyPlayers.forEach(player -> {
                    player.func_145747_a(new TextComponentString(msg));
                });
            });
        }

        // Called last, so rewards and messages come before the base class's own death handling.
        super.func_70645_a(cause);
    }

    @Override
    protected void writeGuardianToNBT(NBTTagCompound compound) {
        compound.func_74757_a("hasShownFirstAttackMessage", hasShownFirstAttackMessage);
        compound.func_74757_a("hasUsedGenjutsu", hasUsedGenjutsu);
        compound.func_74768_a("genjutsuCooldown", genjutsuCooldown);
        // The phase is stored by enum name, so reordering the constants does not break saved data,
        // but renaming one does.
        compound.func_74778_a("currentPhase", currentPhase.name());
    }

    @Override
    protected void readGuardianFromNBT(NBTTagCompound compound) {
        hasShownFirstAttackMessage = compound.func_74767_n("hasShownFirstAttackMessage");
        hasUsedGenjutsu = compound.func_74767_n("hasUsedGenjutsu");
        genjutsuCooldown = compound.func_74762_e("genjutsuCooldown");
        try {
            // A missing or unrecognised name makes valueOf throw, and the phase falls back to
            // MEASURED.
            currentPhase = FightPhase.valueOf(compound.func_74779_i("currentPhase"));
        } catch (Exception e) {
            currentPhase = FightPhase.MEASURED;
        }
    }
}
