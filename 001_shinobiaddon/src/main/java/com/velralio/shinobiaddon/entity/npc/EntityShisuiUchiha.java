/*
 * Runs a phased boss fight for a named Uchiha NPC whose head slot holds a Mangekyo Sharingan
 * helmet. Each server tick, onGuardianUpdate counts down two ability timers, derives the fight
 * phase from the share of health left, and, while a player is the attack target, triggers a
 * teleport beside that player, a debuffing genjutsu and fire jutsu. currentPhase is the shared
 * state that scales cooldowns, effect lengths and jutsu strength for every ability. Melee hits and
 * incoming player attacks can also trigger the teleport. On death the killer gets items and nearby
 * players get messages, and the flags, timers and phase are saved to NBT and restored from it.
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
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.narutomod.item.ItemKaton;
import net.narutomod.procedure.ProcedureUtils;

/**
 * Boss built on the Uchiha NPC base, which supplies chakra handling through getChakra,
 * consumeChakra and the chakra pathway and calls the guardian hooks overridden here.
 */
public class EntityShisuiUchiha extends EntityUchihaNPCBase {
    /**
     * Keeps the first-attack taunt to one broadcast for the life of the entity, including across
     * saves.
     */
    private boolean hasShownFirstAttackMessage = false;
    /**
     * Ticks left before performBodyFlicker may run again; 0 or less means ready.
     */
    private int flickerCooldown = 0;
    /**
     * Ticks left before performGenjutsu may run again; counted down in onGuardianUpdate.
     */
    private int genjutsuCooldown = 0;
    private boolean hasUsedKotoamatsukami = false;

    /**
     * Health bands: SWIFT above 60% of max health, INTENSE from 60% down to above 30%, FINAL at
     * 30% or less.
     */
    private static enum FightPhase {
        SWIFT,
        INTENSE,
        FINAL
    }

    /**
     * Recomputed every server tick from health, so the value restored from NBT only matters until
     * the next update.
     */
    private FightPhase currentPhase = FightPhase.SWIFT;
    /**
     * Name-based UUID, so every run yields the same owner id, which is stamped on both the worn
     * and the dropped helmet.
     */
    private static final UUID SHISUI_UUID = UUID.nameUUIDFromBytes("Shisui".getBytes());

    /**
     * The chakra amount from the config is passed to the base constructor, then set again as both
     * max and current on the pathway.
     */
    public EntityShisuiUchiha(World world) {
        super(world, BossStatsConfig.shisuiChakra);
        this.setupShisuiSpecifics();
    }

    /**
     * Any exception is swallowed, so a failure leaves the NPC unnamed or without its helmet rather
     * than stopping the spawn.
     */
    private void setupShisuiSpecifics() {
        try {
            this.func_96094_a("Shisui Uchiha");
            this.equipShisuiGear();
            // The pathway may be null here, and then the max and current values from the base
            // constructor stay unchanged.
            if (this.getChakraPathway() != null) {
                this.getChakraPathway().setMax(BossStatsConfig.shisuiChakra);
                this.getChakraPathway().set(BossStatsConfig.shisuiChakra);
            }
        } catch (Exception e) {
        }
    }

    private void equipShisuiGear() {
        try {
            this.func_184201_a(EntityEquipmentSlot.HEAD, this.createShisuiMangekyo());
        } catch (Exception e) {
        }
    }

    /**
     * Builds a fresh helmet on each call: three tomoe, the "shisui" Mangekyo unlocked, form 2, a
     * fixed owner id and a green display name; getRewardItems reuses it for the drop.
     */
    private ItemStack createShisuiMangekyo() {
        ItemStack helmet = new ItemStack(ItemDynamicSharingan.helmet, 1);
        ItemDynamicSharingan.initializeSharingan(helmet);
        ItemDynamicSharingan.setTomoeLevel(helmet, 3);
        ItemDynamicSharingan.unlockMangekyo(helmet, "shisui");
        ItemDynamicSharingan.setSharinganForm(helmet, 2);
        ProcedureUtils.setOriginalOwner(helmet, SHISUI_UUID);
        helmet.func_151001_c(TextFormatting.GREEN + "Shisui's Mangekyo Sharingan");
        return helmet;
    }

    /**
     * Sets max health, attack damage, speed, armor and toughness from the config, with a fixed
     * follow range of 55 blocks and knockback resistance of 0.5.
     */
    @Override
    protected void applyGuardianAttributes() {
        try {
            this.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(BossStatsConfig.shisuiHealth);
            this.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111128_a(BossStatsConfig.shisuiDamage);
            this.func_110148_a(SharedMonsterAttributes.field_111263_d).func_111128_a(BossStatsConfig.shisuiSpeed);
            this.func_110148_a(SharedMonsterAttributes.field_111265_b).func_111128_a(55.0D);
            this.func_110148_a(SharedMonsterAttributes.field_111266_c).func_111128_a(0.5D);
            this.func_110148_a(SharedMonsterAttributes.field_188791_g).func_111128_a(BossStatsConfig.shisuiArmor);
            this.func_110148_a(SharedMonsterAttributes.field_189429_h).func_111128_a(BossStatsConfig.shisuiArmorToughness);
            // Health is set after max health is raised, so the boss starts at full health and not
            // clamped to an older max.
            this.func_70606_j((float)BossStatsConfig.shisuiHealth);
        } catch (Exception e) {
        }
    }

    /**
     * Builds the AI task lists; a lower number means higher priority.
     */
    @Override
    protected void func_184651_r() {
        try {
            // Melee at priority 1 beats closing in at 2, so once in reach the boss attacks instead
            // of just moving toward the target.
            this.field_70714_bg.func_75776_a(1, new EntityAIAttackMelee(this, 1.8D, false));
            this.field_70714_bg.func_75776_a(2, new EntityAIMoveTowardsTarget(this, 1.5D, 24.0F));
            this.field_70714_bg.func_75776_a(5, new EntityAIWander(this, 1.2D));
            this.field_70714_bg.func_75776_a(6, new EntityAIWatchClosest(this, EntityPlayer.class, 20.0F));
            this.field_70714_bg.func_75776_a(7, new EntityAILookIdle(this));
            // Retaliation against whoever hurt it comes before searching for the nearest player,
            // so an attacker stays the target.
            this.field_70715_bh.func_75776_a(0, new EntityAIHurtByTarget(this, false, new Class[0]));
            this.field_70715_bh.func_75776_a(1, new EntityAINearestAttackableTarget(this, EntityPlayer.class, true));
        } catch (Exception e) {
        }
    }

    @Override
    protected void onGuardianUpdate() {
        // All combat logic runs on the server only; the client keeps the default entity update.
        if (this.field_70170_p.field_72995_K) return;
        // Walk on the water surface instead of sinking
        if (this.func_70090_H() && !this.func_70055_a(Material.field_151586_h)) {
            this.field_70181_x = 0.08D;
            this.field_70122_E = true;
        }
        // Both timers only tick down while this update runs, so a timer saved mid-count resumes
        // from that value after loading.
        if (this.flickerCooldown > 0) {
            this.flickerCooldown--;
        }
        if (this.genjutsuCooldown > 0) {
            this.genjutsuCooldown--;
        }
        // Example: 55 of 100 health gives 0.55, which is not at or below 0.3 but is at or below
        // 0.6, so the phase becomes INTENSE.
        float healthPercent = this.func_110143_aJ() / this.func_110138_aP();
        FightPhase oldPhase = this.currentPhase;
        if (healthPercent <= 0.3F) {
            this.currentPhase = FightPhase.FINAL;
        } else if (healthPercent <= 0.6F) {
            this.currentPhase = FightPhase.INTENSE;
        } else {
            this.currentPhase = FightPhase.SWIFT;
        }
        // Transitions fire in either direction, but healing back up to SWIFT announces nothing,
        // because onPhaseTransition handles only INTENSE and FINAL.
        if (this.currentPhase != oldPhase) {
            onPhaseTransition(this.currentPhase);
        }
        if (this.func_70638_az() instanceof EntityPlayer) {
            EntityPlayer target = (EntityPlayer)this.func_70638_az();
            // While the boss fights a player, chakra below 200 is reset to the full config amount,
            // so its abilities keep being paid for.
            if (getChakra() < 200.0D) {
                try {
                    getChakraPathway().set(BossStatsConfig.shisuiChakra);
                } catch (Exception ex) {}
            }
            // The flicker costs 80 chakra inside performBodyFlicker; the genjutsu below costs 250
            // chakra, spent before the call and only if in range and off cooldown.
            if (this.flickerCooldown <= 0 && this.func_70032_d(target) < 30.0F) {
                performBodyFlicker(target);
            }
            // The && chain short-circuits, so chakra is deducted only when the cooldown and the
            // 18-block range already pass.
            if (this.genjutsuCooldown <= 0 && this.func_70032_d(target) < 18.0F && consumeChakra(250.0D)) {
                performGenjutsu(target);
            }
            // Jutsu are tried only on ticks divisible by 45, 70 or 100 by phase, so FINAL attempts
            // about twice as often as SWIFT; the base cooldown set in performJutsu is a separate
            // limit.
            int frequency = (this.currentPhase == FightPhase.FINAL) ? 45 : ((this.currentPhase == FightPhase.INTENSE) ? 70 : 100);
            if (this.field_70173_aa % frequency == 0 && shouldUseJutsu(target)) {
                performJutsu(target);
            }
        }
    }

    /**
     * Teleports the boss 2.5 blocks from the target, either along the target's view or at 90
     * degrees to either side, but only onto a solid block; portal particles show at both the old
     * and the new spot.
     */
    private void performBodyFlicker(EntityPlayer target) {
        try {
            // Chakra is spent before the landing check, so a rejected spot still costs 80 chakra.
            if (!consumeChakra(80.0D)) return;
            Vec3d targetPos = target.func_174791_d();
            Vec3d targetLook = target.func_70040_Z();
            // Appear in front of, or to the left or right of, the target's view direction
            double angle = ((this.func_70681_au().nextInt(3) - 1) * 90);
            double rad = Math.toRadians(angle);
            // Rotates the look vector's X and Z around the vertical axis. Example: looking along
            // +Z (0,0,1) at 90 degrees gives offsetX = -1 and offsetZ = 0, so the boss lands 2.5
            // blocks on the -X side; at 0 degrees it lands 2.5 blocks ahead.
            double offsetX = targetLook.field_72450_a * Math.cos(rad) - targetLook.field_72449_c * Math.sin(rad);
            double offsetZ = targetLook.field_72450_a * Math.sin(rad) + targetLook.field_72449_c * Math.cos(rad);
            // The look vector includes pitch, so a target looking up or down gets a shorter
            // horizontal offset than 2.5 blocks.
            double flickerX = targetPos.field_72450_a + offsetX * 2.5D;
            double flickerY = targetPos.field_72448_b;
            double flickerZ = targetPos.field_72449_c + offsetZ * 2.5D;
            // Tests the block under the feet of the landing spot; a non-solid one, such as air or
            // liquid, cancels the move.
            BlockPos checkPos = new BlockPos(flickerX, flickerY - 1.0D, flickerZ);
            if (this.field_70170_p.func_180495_p(checkPos).func_185904_a().func_76220_a()) {
                if (this.field_70170_p instanceof WorldServer) {
                    ((WorldServer)this.field_70170_p).func_175739_a(EnumParticleTypes.PORTAL, this.field_70165_t, this.field_70163_u + 1.0D, this.field_70161_v, 15, 0.3D, 0.5D, 0.3D, 0.05D, new int[0]);
                }
                this.func_70634_a(flickerX, flickerY, flickerZ);
                if (this.field_70170_p instanceof WorldServer) {
                    ((WorldServer)this.field_70170_p).func_175739_a(EnumParticleTypes.PORTAL, this.field_70165_t, this.field_70163_u + 1.0D, this.field_70161_v, 15, 0.3D, 0.5D, 0.3D, 0.05D, new int[0]);
                }
                // The cooldown is set only after a move, so a rejected spot leaves it at 0 and the
                // flicker is tried again on the next tick; func_70652_k relies on this to tell
                // whether the teleport happened.
                this.flickerCooldown = (this.currentPhase == FightPhase.FINAL) ? 60 : ((this.currentPhase == FightPhase.INTENSE) ? 100 : 160);
            }
        } catch (Exception e) {
        }
    }

    private void performGenjutsu(EntityPlayer target) {
        try {
            // Slowness III and nausea last 70, 100 or 140 ticks by phase, so the genjutsu lasts
            // longer as health drops.
            int duration = (this.currentPhase == FightPhase.FINAL) ? 140 : ((this.currentPhase == FightPhase.INTENSE) ? 100 : 70);
            target.func_70690_d(new PotionEffect(MobEffects.field_76421_d, duration, 2));
            target.func_70690_d(new PotionEffect(MobEffects.field_76431_k, duration, 0));
            // FINAL adds 80 ticks of blindness and 100 ticks of weakness II, with a different line
            // shown on the target's action bar.
            if (this.currentPhase == FightPhase.FINAL) {
                target.func_70690_d(new PotionEffect(MobEffects.field_76440_q, 80, 0));
                target.func_70690_d(new PotionEffect(MobEffects.field_76437_t, 100, 1));
                target.func_146105_b(new TextComponentString(TextFormatting.GREEN + "Shisui: \"Kotoamatsukami \u2014 look into my eyes...\""), true);
            } else {
                target.func_146105_b(new TextComponentString(TextFormatting.GREEN + "Shisui: \"Your mind belongs to me now.\""), true);
            }
            if (this.field_70170_p instanceof WorldServer) {
                ((WorldServer)this.field_70170_p).func_175739_a(EnumParticleTypes.SPELL_MOB, target.field_70165_t, target.field_70163_u + 1.0D, target.field_70161_v, 25, 0.5D, 0.8D, 0.5D, 0.01D, new int[0]);
            }
            // Cooldowns shrink from 360 to 260 to 180 ticks by phase, so genjutsu recurs more
            // often as health drops.
            this.genjutsuCooldown = (this.currentPhase == FightPhase.FINAL) ? 180 : ((this.currentPhase == FightPhase.INTENSE) ? 260 : 360);
        } catch (Exception e) {
        }
    }

    /**
     * Announces the phase to players within 30 blocks and grants long-lasting speed and strength
     * buffs, plus resistance in FINAL; a later add at a higher level replaces the INTENSE buffs.
     */
    private void onPhaseTransition(FightPhase newPhase) {
        List<EntityPlayer> nearby = this.field_70170_p.func_72872_a(EntityPlayer.class, func_174813_aQ().func_186662_g(30.0D));
        switch (newPhase) {
            case INTENSE:
                nearby.forEach(p -> p.func_145747_a(new TextComponentString(TextFormatting.GREEN + "Shisui Uchiha: " + TextFormatting.WHITE + "Not bad. Let's see if you can keep up with my speed.")));
                func_70690_d(new PotionEffect(MobEffects.field_76424_c, 9999, 2));
                func_70690_d(new PotionEffect(MobEffects.field_76420_g, 9999, 1));
                break;
            case FINAL:
                nearby.forEach(p -> p.func_145747_a(new TextComponentString(TextFormatting.GREEN + "Shisui Uchiha: " + TextFormatting.RED + "This ends now. I won't let you leave this place with your free will intact!")));
                func_70690_d(new PotionEffect(MobEffects.field_76424_c, 9999, 3));
                func_70690_d(new PotionEffect(MobEffects.field_76420_g, 9999, 2));
                func_70690_d(new PotionEffect(MobEffects.field_76429_m, 9999, 0));
                break;
        }
    }

    /**
     * Sends the taunt to players within 30 blocks, at most once, guarded by the saved flag.
     */
    @Override
    protected void onFirstAttack(EntityPlayer attacker) {
        if (!this.hasShownFirstAttackMessage) {
            this.field_70170_p.func_72872_a(EntityPlayer.class, func_174813_aQ().func_186662_g(30.0D)).forEach(p -> p.func_145747_a(new TextComponentString(TextFormatting.GREEN + "Shisui Uchiha: " + TextFormatting.WHITE + "You want to fight me? I respect the courage. But can your eyes even follow my movements?")));
            this.hasShownFirstAttackMessage = true;
        }
    }

    /**
     * Switches both the attack and revenge targets to the attacker, then tries a counter-flicker
     * with a 40% chance whenever the flicker cooldown has run out.
     */
    @Override
    protected void onAttackedBy(EntityPlayer attacker, float damage) {
        func_70624_b(attacker);
        func_70604_c(attacker);
        if (this.flickerCooldown <= 0 && this.func_70681_au().nextFloat() < 0.4F) {
            performBodyFlicker(attacker);
        }
    }

    /**
     * Needs the target within 26 blocks and at least 120 chakra; each branch in performJutsu still
     * checks its own higher cost.
     */
    @Override
    protected boolean shouldUseJutsu(EntityPlayer target) {
        return (this.func_70032_d(target) < 26.0F && getChakra() >= 120.0D);
    }

    /**
     * Stops pathing and turns toward the target before casting, then picks a fire jutsu by phase,
     * passing an empty stack as the item together with a power value.
     */
    @Override
    protected void performJutsu(EntityPlayer target) {
        try {
            this.func_70661_as().func_75499_g();
            this.func_70671_ap().func_75651_a(target, 30.0F, 30.0F);
            switch (this.currentPhase) {
                case INTENSE:
                    // The coin flip comes first, so on a false roll no chakra is spent here and
                    // the cheaper Great Fireball below is tried instead; an unaffordable 300 also
                    // falls through to it.
                    if (this.func_70681_au().nextBoolean() && consumeChakra(300.0D)) {
                        func_70690_d(new PotionEffect(MobEffects.field_76426_n, 140, 0));
                        ItemStack dummy = ItemStack.field_190927_a;
                        ItemKaton.GFANNIHILATION.jutsu.createJutsu(dummy, this, 9.0F);
                        if (!this.field_70170_p.field_72995_K)
                            target.func_146105_b(new TextComponentString(TextFormatting.GREEN + "Shisui: \"Katon: Great Fire Annihilation!\""), false);
                        setJutsuCooldown(340);
                        break;
                    }
                    // Reached only when the Annihilation branch did not break out of the switch.
                    if (consumeChakra(130.0D)) {
                        func_70690_d(new PotionEffect(MobEffects.field_76426_n, 120, 0));
                        ItemStack dummy = ItemStack.field_190927_a;
                        ItemKaton.GREATFIREBALL.jutsu.createJutsu(dummy, this, 9.0F);
                        if (!this.field_70170_p.field_72995_K)
                            target.func_146105_b(new TextComponentString(TextFormatting.GREEN + "Shisui: \"Katon: Great Fireball!\""), false);
                        setJutsuCooldown(180);
                    }
                    break;

                case FINAL:
                    // FINAL only casts Annihilation at power 11; with less than 300 chakra nothing
                    // is cast this attempt.
                    if (consumeChakra(300.0D)) {
                        func_70690_d(new PotionEffect(MobEffects.field_76426_n, 140, 0));
                        ItemStack dummy = ItemStack.field_190927_a;
                        ItemKaton.GFANNIHILATION.jutsu.createJutsu(dummy, this, 11.0F);
                        if (!this.field_70170_p.field_72995_K)
                            target.func_146105_b(new TextComponentString(TextFormatting.GREEN + "Shisui: \"Great Fire Annihilation!\""), false);
                        setJutsuCooldown(380);
                    }
                    break;

                default:
                    // SWIFT, the default case, casts Great Fireball at power 7 for 120 chakra, the
                    // same amount that shouldUseJutsu requires.
                    if (consumeChakra(120.0D)) {
                        func_70690_d(new PotionEffect(MobEffects.field_76426_n, 120, 0));
                        ItemStack dummy = ItemStack.field_190927_a;
                        ItemKaton.GREATFIREBALL.jutsu.createJutsu(dummy, this, 7.0F);
                        if (!this.field_70170_p.field_72995_K)
                            target.func_146105_b(new TextComponentString(TextFormatting.WHITE + "Shisui: \"A basic technique for a basic challenge.\""), false);
                        setJutsuCooldown(200);
                    }
                    break;
            }
        } catch (Exception e) {
        }
    }

    /**
     * This boss never uses the base special attack.
     */
    @Override
    protected boolean shouldUseSpecialAttack(EntityPlayer target) {
        return false;
    }

    @Override
    protected void performSpecialAttack(EntityPlayer target) {
    }

    /**
     * Routes the base chakra attack through the melee override, so it has the same knockback and
     * flicker follow-up.
     */
    @Override
    protected void performBasicChakraAttack(EntityPlayer target) {
        func_70652_k(target);
    }

    /**
     * Deals the full attack damage as mob damage; on a hit against a player it swings, knocks the
     * player 0.6 away horizontally, and may flicker after the hit.
     */
    @Override
    public boolean func_70652_k(Entity entityIn) {
        float damage = (float)func_110148_a(SharedMonsterAttributes.field_111264_e).func_111126_e();
        boolean success = entityIn.func_70097_a(DamageSource.func_76358_a(this), damage);
        if (success && entityIn instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer)entityIn;
            func_184609_a(EnumHand.MAIN_HAND);
            // The vector from boss to player is given a 0.25 upward part, then normalized and
            // scaled, so the push totals 0.6 with a slight lift.
            Vec3d knockback = (new Vec3d(entityIn.field_70165_t - this.field_70165_t, 0.25D, entityIn.field_70161_v - this.field_70161_v)).func_72432_b().func_186678_a(0.6D);
            entityIn.func_70024_g(knockback.field_72450_a, knockback.field_72448_b, knockback.field_72449_c);
            // The follow-up flicker works only outside SWIFT and needs 140 chakra on hand, which
            // covers the 80 for the flicker and the 60 for the message cost.
            if (this.currentPhase != FightPhase.SWIFT && this.flickerCooldown <= 0 && getChakra() >= 140.0D) {
                performBodyFlicker(player);
                // The cooldown was 0 or less before the call, so a positive value here means the
                // teleport landed; only then are the 60 extra chakra spent and the action-bar
                // message shown.
                if (this.flickerCooldown > 0 && consumeChakra(60.0D) && !this.field_70170_p.field_72995_K) {
                    player.func_146105_b(new TextComponentString(TextFormatting.GREEN + "Shisui's Body Flicker Strike!"), true);
                }
            }
        }
        return success;
    }

    @Override
    protected void initGuardianAI() {
    }

    /**
     * Returns ryo and, with the configured chance, a new helmet like the one the boss wears.
     */
    @Override
    protected List<ItemStack> getRewardItems(EntityPlayer player) {
        List<ItemStack> rewards = new ArrayList<>();
        // The second argument is 1 + nextInt(3), so it ranges from 1 to 3.
        rewards.add(ryoDrop(1000, 1 + this.func_70681_au().nextInt(3)));
        // The drop roll uses the world's random source, while the ryo count uses the entity's own.
        if (this.field_70170_p.field_73012_v.nextFloat() < BossStatsConfig.shisuiDropChance) {
            rewards.add(createShisuiMangekyo());
        }
        return rewards;
    }

    @Override
    protected List<String> getRewardMessages() {
        List<String> messages = new ArrayList<>();
        messages.add(TextFormatting.GREEN + "Shisui Uchiha has been defeated!");
        messages.add(TextFormatting.GRAY + "\"...Itachi... protect the village... and the clan...\"");
        return messages;
    }

    /**
     * On the server, gives rewards only when the true source of the damage is a player; the defeat
     * lines go to players within 35 blocks either way.
     */
    @Override
    public void func_70645_a(DamageSource cause) {
        if (!this.field_70170_p.field_72995_K) {
            List<EntityPlayer> nearby = this.field_70170_p.func_72872_a(EntityPlayer.class, func_174813_aQ().func_186662_g(35.0D));
            if (cause.func_76346_g() instanceof EntityPlayer) {
                EntityPlayer killer = (EntityPlayer)cause.func_76346_g();
                List<ItemStack> rewards = getRewardItems(killer);
                for (ItemStack reward : rewards) {
                    killer.func_145747_a(new TextComponentString(TextFormatting.GOLD + "You obtained: " + reward.func_82833_r()));
                    // Items that do not fit in the inventory are dropped at the killer.
                    if (!killer.field_71071_by.func_70441_a(reward)) {
                        killer.func_71019_a(reward, false);
                    }
                }
            }
            // The nearby list is taken before rewards are handed out, so it includes the killer
            // when within 35 blocks.
            getRewardMessages().forEach(msg -> nearby.forEach(p -> p.func_145747_a(new TextComponentString(msg))));
        }
        // The parent death handling runs after the rewards and messages, on both sides.
        super.func_70645_a(cause);
    }

    /**
     * Stores the phase by enum name, so renaming a constant breaks reading saves that hold the old
     * name.
     */
    @Override
    protected void writeGuardianToNBT(NBTTagCompound compound) {
        compound.func_74757_a("hasShownFirstAttackMessage", this.hasShownFirstAttackMessage);
        compound.func_74757_a("hasUsedKotoamatsukami", this.hasUsedKotoamatsukami);
        compound.func_74768_a("flickerCooldown", this.flickerCooldown);
        compound.func_74768_a("genjutsuCooldown", this.genjutsuCooldown);
        compound.func_74778_a("currentPhase", this.currentPhase.name());
    }

    @Override
    protected void readGuardianFromNBT(NBTTagCompound compound) {
        this.hasShownFirstAttackMessage = compound.func_74767_n("hasShownFirstAttackMessage");
        this.hasUsedKotoamatsukami = compound.func_74767_n("hasUsedKotoamatsukami");
        this.flickerCooldown = compound.func_74762_e("flickerCooldown");
        this.genjutsuCooldown = compound.func_74762_e("genjutsuCooldown");
        try {
            // A missing or unknown name makes valueOf throw, and the phase falls back to SWIFT
            // until the next update recomputes it from health.
            this.currentPhase = FightPhase.valueOf(compound.func_74779_i("currentPhase"));
        } catch (Exception e) {
            this.currentPhase = FightPhase.SWIFT;
        }
    }
}
