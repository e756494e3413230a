/*
 * Defines the Nanashi Uchiha boss NPC on top of EntityUchihaNPCBase, which calls the hook methods
 * overridden here. The constructor fills the chakra pathway and equips a generated Mangekyo
 * helmet; applyGuardianAttributes and func_184651_r set the combat stats and AI tasks from
 * BossStatsConfig. In a fight, shouldUseJutsu gates performJutsu, which spends chakra to cast a
 * Great Fireball. On a player kill, func_70645_a grants the getRewardItems stacks and broadcasts
 * the getRewardMessages text. The only state this class adds is the first-attack message flag,
 * which is saved and loaded through NBT.
 */
package com.velralio.shinobiaddon.entity.npc;

import com.velralio.shinobiaddon.config.BossStatsConfig;
import com.velralio.shinobiaddon.entity.EntityUchihaNPCBase;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.block.material.Material;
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
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.narutomod.item.ItemKaton;
import net.narutomod.procedure.ProcedureUtils;

public class EntityNanashiUchiha extends EntityUchihaNPCBase {

    private boolean hasShownFirstAttackMessage = false;
    /**
     * Name-based UUID derived from the fixed string "Nanashi", so every run and every generated
     * helmet gets the same owner id.
     */
    private static final UUID NANASHI_UUID = UUID.nameUUIDFromBytes("Nanashi".getBytes());

    public EntityNanashiUchiha(World world) {
        // Call super constructor with chakra pathway configuration
        super(world, BossStatsConfig.nanashiChakra);

        // Set custom name and gear
        this.setupNanashiSpecifics();
    }

    /**
     * Each step runs inside one try block, so a failure skips the steps after it without stopping
     * construction.
     */
    private void setupNanashiSpecifics() {
        try {
            // Set custom name
            this.func_96094_a("Nanashi Uchiha");

            // Equip Mangekyo Sharingan
            this.equipNanashiGear();

            // Set up chakra pathway
            if (this.getChakraPathway() != null) {
                // Max is set before current so the full value fits, leaving the pathway full at
                // spawn; with no pathway this is skipped.
                this.getChakraPathway().setMax(BossStatsConfig.nanashiChakra);
                this.getChakraPathway().set(BossStatsConfig.nanashiChakra);
            }
        } catch (Exception e) {
            // Silent error handling
        }
    }

    private void equipNanashiGear() {
        try {
            // Mangekyo Sharingan helmet
            this.func_184201_a(EntityEquipmentSlot.HEAD, this.createNanashiMangekyo());
        } catch (Exception e) {
            // Silently fail if item creation fails
        }
    }

    /**
     * Builds a new stack on every call, so the worn helmet and any dropped reward are separate
     * stacks with identical setup.
     */
    private ItemStack createNanashiMangekyo() {
        ItemStack helmet = new ItemStack(ItemDynamicSharingan.helmet, 1);
        helmet.func_151001_c(TextFormatting.DARK_PURPLE + "Nanashi's Mangekyo Sharingan");

        ItemDynamicSharingan.initializeSharingan(helmet);
        // Tomoe level 3 and form 2 are applied after initializeSharingan, so they overwrite
        // whatever defaults it sets.
        ItemDynamicSharingan.setTomoeLevel(helmet, 3);
        ItemDynamicSharingan.unlockMangekyo(helmet, "nanashi");
        ItemDynamicSharingan.setSharinganForm(helmet, 2); // Mangekyo form

        // Set original owner for tracking
        ProcedureUtils.setOriginalOwner(helmet, NANASHI_UUID);
        // The display name is applied again as the last change, so the stack ends with this name
        // after the setup calls above.
        helmet.func_151001_c(TextFormatting.DARK_PURPLE + "Nanashi's Mangekyo Sharingan");

        return helmet;
    }

    @Override
    protected void applyGuardianAttributes() {
        try {
            // Five attribute values come from BossStatsConfig and two are fixed at 48.0 and 0.5.
            this.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(BossStatsConfig.nanashiHealth);
            this.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111128_a(BossStatsConfig.nanashiDamage);
            this.func_110148_a(SharedMonsterAttributes.field_111263_d).func_111128_a(BossStatsConfig.nanashiSpeed);
            this.func_110148_a(SharedMonsterAttributes.field_111265_b).func_111128_a(48.0D);
            this.func_110148_a(SharedMonsterAttributes.field_111266_c).func_111128_a(0.5D);
            this.func_110148_a(SharedMonsterAttributes.field_188791_g).func_111128_a(BossStatsConfig.nanashiArmor);
            this.func_110148_a(SharedMonsterAttributes.field_189429_h).func_111128_a(BossStatsConfig.nanashiArmorToughness);
            // Passes the same nanashiHealth value, so current health starts equal to the
            // configured maximum.
            this.func_70606_j((float) BossStatsConfig.nanashiHealth);
        } catch (Exception e) {
            // Silent error handling
        }
    }

    @Override
    protected void func_184651_r() {
        try {
            // Lower numbers run first; melee attack at priority 1 outranks moving toward the
            // target at 2.
            this.field_70714_bg.func_75776_a(1, new EntityAIAttackMelee(this, 1.5D, false));
            this.field_70714_bg.func_75776_a(2, new EntityAIMoveTowardsTarget(this, 1.2D, 20.0F));
            this.field_70714_bg.func_75776_a(5, new EntityAIWander(this, 1.0D));
            this.field_70714_bg.func_75776_a(6, new EntityAIWatchClosest(this, EntityPlayer.class, 15.0F));
            this.field_70714_bg.func_75776_a(7, new EntityAILookIdle(this));
            // The hurt-by target task at 0 is checked before nearest-player targeting at 1, so
            // whoever hits the NPC is preferred.
            this.field_70715_bh.func_75776_a(0, new EntityAIHurtByTarget(this, false));
            this.field_70715_bh.func_75776_a(1, new EntityAINearestAttackableTarget<>(this, EntityPlayer.class, true));
        } catch (Exception e) {
            // Silent error handling
        }
    }

    @Override
    protected void initGuardianAI() {
        // AI tasks are set up in func_184651_r
    }

    @Override
    protected void onGuardianUpdate() {
        // Runs only on the server side.
        if (this.field_70170_p.field_72995_K) return;

        // Small water walking capability
        if (this.func_70090_H() && !this.func_70055_a(Material.field_151586_h)) {
            // While the first check is true and the second is false, an upward motion of 0.08 is
            // forced and field_70122_E is set each update.
            this.field_70181_x = 0.08D;
            this.field_70122_E = true;
        }
    }

    @Override
    protected void onFirstAttack(EntityPlayer attacker) {
        // The flag limits the taunt to one broadcast, and the NBT save keeps it from repeating
        // after a reload.
        if (!this.hasShownFirstAttackMessage) {
            // Every player inside the bounding box grown by 30 in all directions receives the
            // line.
            this.field_70170_p.func_72872_a(EntityPlayer.class, this.func_174813_aQ().func_186662_g(30.0D))
                .forEach(p -> p.func_145747_a(new TextComponentString(
                    TextFormatting.DARK_PURPLE + "Nanashi Uchiha: " + TextFormatting.WHITE +
                        "So you've come to challenge me... Foolish."
                )));

            this.hasShownFirstAttackMessage = true;
        }
    }

    @Override
    protected void onAttackedBy(EntityPlayer attacker, float damage) {
    }

    @Override
    protected boolean shouldUseJutsu(EntityPlayer target) {
        // Fires only when field_70173_aa is a multiple of 60 (for example 120 or 180) and
        // func_70032_d to the target is below 20.
        return this.field_70173_aa % 60 == 0 && this.func_70032_d(target) < 20.0F;
    }

    @Override
    protected void performJutsu(EntityPlayer target) {
        try {
            // Stop moving when starting to charge the jutsu
            this.func_70661_as().func_75499_g();

            // Always face the current target at the moment of jutsu execution
            this.func_70671_ap().func_75651_a(target, 30.0F, 30.0F);

            // Only cast if enough chakra could be consumed
            if (this.consumeChakra(100.0D)) {
                // Fire resistance while casting
                this.func_70690_d(new PotionEffect(MobEffects.field_76426_n, 120, 0));

                // Create and execute Great Fireball Jutsu
                ItemStack dummyStack = ItemStack.field_190927_a;
                // An empty stack is passed because the caster is the NPC, not a held item; 6.0 is
                // the strength value given to the jutsu.
                ItemKaton.GREATFIREBALL.jutsu.createJutsu(dummyStack, this, 6.0F);

                // Only show message on server side to avoid duplicate messages on client
                if (!this.field_70170_p.field_72995_K) {
                    target.func_146105_b(new TextComponentString(TextFormatting.DARK_RED + "Nanashi: \"Katon: Great Fireball!\""), false);
                }

                // Standard jutsu cooldown
                this.setJutsuCooldown(200);
            }
        } catch (Exception e) {
            // Silent error handling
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
        // The basic attack costs no chakra and just calls func_70652_k on the target.
        this.func_70652_k(target);
    }

    @Override
    protected List<ItemStack> getRewardItems(EntityPlayer player) {
        List<ItemStack> rewards = new ArrayList<>();
        // The second argument is 2 plus nextInt(4), so it ranges from 2 to 5.
        rewards.add(this.ryoDrop(100, 2 + this.func_70681_au().nextInt(4)));

        // nextFloat is in [0, 1), so a drop chance of 0 never adds the helmet and 1 always does.
        if (this.field_70170_p.field_73012_v.nextFloat() < BossStatsConfig.nanashiDropChance) {
            rewards.add(this.createNanashiMangekyo());
        }

        return rewards;
    }

    @Override
    protected List<String> getRewardMessages() {
        List<String> messages = new ArrayList<>();
        messages.add(TextFormatting.DARK_PURPLE + "Nanashi Uchiha has been defeated!");
        messages.add(TextFormatting.GRAY + "Their Mangekyo Sharingan may be yours to claim...");
        return messages;
    }

    @Override
    public void func_70645_a(DamageSource cause) {
        // The superclass death logic runs first; rewards follow only on the server and only when
        // the source entity is a player.
        super.func_70645_a(cause);

        if (!this.field_70170_p.field_72995_K && cause.func_76346_g() instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) cause.func_76346_g();
            // Rolls the drops again on each death, so the Mangekyo chance is drawn here.
            List<ItemStack> rewards = this.getRewardItems(player);
            for (ItemStack reward : rewards) {
                player.func_145747_a(new TextComponentString(TextFormatting.GOLD + "You obtained: " + reward.func_82833_r()));
                // When the stack doesn't fit in the inventory, it is passed to func_71019_a
                // instead so it isn't lost.
                if (!player.field_71071_by.func_70441_a(reward)) {
                    player.func_71019_a(reward, false);
                }
            }
            // Every reward message goes to each player within 30 of the NPC, not just the killer.
            this.getRewardMessages().forEach(msg ->
                this.field_70170_p.func_72872_a(EntityPlayer.class, this.func_174813_aQ().func_186662_g(30.0D))
                    .forEach(p -> p.func_145747_a(new TextComponentString(msg)))
            );
        }
    }

    @Override
    protected void writeGuardianToNBT(NBTTagCompound compound) {
        // Stored under the same key that readGuardianFromNBT reads.
        compound.func_74757_a("hasShownFirstAttackMessage", this.hasShownFirstAttackMessage);
    }

    @Override
    protected void readGuardianFromNBT(NBTTagCompound compound) {
        // A missing key reads as false, so older saves show the taunt once more.
        this.hasShownFirstAttackMessage = compound.func_74767_n("hasShownFirstAttackMessage");
    }
}
