/*
 * Defines a hostile Uchiha boss that picks a Mangekyo pattern, names itself after it, wears a
 * matching Sharingan helmet and fights players with melee hits and Katon jutsu. The constructor
 * rolls the pattern, sets the name tag, equips the helmet and fills chakra, while
 * readGuardianFromNBT restores the saved pattern and re-rolls it if blank. onGuardianUpdate runs
 * only on the server: it switches fight phase from health, refills chakra and fires jutsu on a
 * tick period while the target is a player. On death, the killing player gets items and players
 * within 35 blocks get messages, and the pattern, taunt flag and phase persist through NBT.
 */
package com.velralio.shinobiaddon.entity.npc;

import com.velralio.shinobiaddon.config.BossStatsConfig;
import com.velralio.shinobiaddon.entity.EntityUchihaNPCBase;
import com.velralio.shinobiaddon.items.ShinobiAddonItems;
import com.velralio.shinobiaddon.items.dojutsu.ItemDynamicSharingan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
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

public class EntityDefaultUchiha extends EntityUchihaNPCBase {

    /**
     * The roll pool has one entry, so nextInt(1) returns 0 and every roll yields "obito"; the
     * other keys in the two maps below are reached only when a loaded pattern names them.
     */
    private static final List<String> AVAILABLE_PATTERNS = Arrays.asList(
            "obito"
    );

    /**
     * Full helmet titles keyed by pattern; the name tag and defeat message strip the "'s Mangekyo
     * Sharingan" suffix from these to get the short name.
     */
    private static final Map<String, String> PATTERN_DISPLAY = new HashMap<>();
    static {
        PATTERN_DISPLAY.put("baru",  "Baru's Mangekyo Sharingan");
        PATTERN_DISPLAY.put("rai",   "Rai's Mangekyo Sharingan");
        PATTERN_DISPLAY.put("naka",  "Naka's Mangekyo Sharingan");
        PATTERN_DISPLAY.put("obito", "Obito's Mangekyo Sharingan");
    }

    private static final Map<String, TextFormatting> PATTERN_COLOR = new HashMap<>();
    static {
        PATTERN_COLOR.put("baru",  TextFormatting.GOLD);
        PATTERN_COLOR.put("rai",   TextFormatting.YELLOW);
        PATTERN_COLOR.put("naka",  TextFormatting.DARK_GRAY);
        PATTERN_COLOR.put("obito", TextFormatting.GRAY);
    }

    /**
     * An empty string means no pattern yet, so setup, helmet creation and NBT loading each roll
     * one lazily before use.
     */
    private String assignedPattern = "";
    /**
     * Saved to NBT so the taunt in onFirstAttack is sent at most once per entity, even across
     * reloads.
     */
    private boolean hasShownFirstAttackMessage = false;

    private enum FightPhase { NORMAL, DESPERATE }
    /**
     * Recomputed from health on every server update; the previous value is kept only to detect the
     * moment of entering DESPERATE.
     */
    private FightPhase currentPhase = FightPhase.NORMAL;

    public EntityDefaultUchiha(World world) {
        super(world, BossStatsConfig.uchihaChakra);
        setupUchihaSpecifics();
    }

    private void setupUchihaSpecifics() {
        // Any exception ends setup silently, leaving only the steps finished before it applied, so
        // construction itself never fails here.
        try {
            if (assignedPattern.isEmpty()) rollPattern();
            updateNameTag();
            equipGear();
            // The maximum is set before the current value so the pool starts full at the
            // configured amount.
            if (getChakraPathway() != null) {
                getChakraPathway().setMax(BossStatsConfig.uchihaChakra);
                getChakraPathway().set(BossStatsConfig.uchihaChakra);
            }
        } catch (Exception ignored) {}
    }

    private void rollPattern() {
        // Uses the world's random source when a world exists and a fresh Random otherwise.
        int index = (field_70170_p != null)
                ? field_70170_p.field_73012_v.nextInt(AVAILABLE_PATTERNS.size())
                : new Random().nextInt(AVAILABLE_PATTERNS.size());
        assignedPattern = AVAILABLE_PATTERNS.get(index);
    }

    private void updateNameTag() {
        // An unknown pattern falls back to a name without the suffix, so the replace below leaves
        // it unchanged; "obito" gives "Obito's Mangekyo Sharingan", which becomes "Obito".
        String display = PATTERN_DISPLAY.getOrDefault(assignedPattern, "Uchiha Warrior");
        // Strip "'s Mangekyo Sharingan" for the in-world name — just show "Obito", "Baru" etc.
        String name = display.replace("'s Mangekyo Sharingan", "");
        func_96094_a(name);
    }

    private void equipGear() {
        try {
            func_184201_a(EntityEquipmentSlot.HEAD, createPatternMangekyo());
        } catch (Exception ignored) {}
    }

    private ItemStack createPatternMangekyo() {
        // Guards the drop path as well as setup, so a reward helmet always carries a real pattern.
        if (assignedPattern.isEmpty()) rollPattern();

        ItemStack helmet = new ItemStack(ItemDynamicSharingan.helmet, 1);
        // The stack is initialized before the tomoe level, unlocked pattern and form are written
        // to it.
        ItemDynamicSharingan.initializeSharingan(helmet);
        ItemDynamicSharingan.setTomoeLevel(helmet, 3);
        ItemDynamicSharingan.unlockMangekyo(helmet, assignedPattern);
        ItemDynamicSharingan.setSharinganForm(helmet, ItemDynamicSharingan.FORM_MANGEKYO);

        // A name-based UUID from "obito_uchiha" is the same on every call, so all helmets of one
        // pattern share one owner id.
        UUID patternUUID = UUID.nameUUIDFromBytes(
                (assignedPattern + "_uchiha").getBytes());
        ProcedureUtils.setOriginalOwner(helmet, patternUUID);

        TextFormatting color = PATTERN_COLOR.getOrDefault(assignedPattern, TextFormatting.DARK_RED);
        String displayName = PATTERN_DISPLAY.getOrDefault(assignedPattern, "Uchiha Mangekyo Sharingan");
        // The color code is prefixed to the title, so an "obito" helmet shows its name in gray.
        helmet.func_151001_c(color + displayName);
        return helmet;
    }

    @Override
    protected void applyGuardianAttributes() {
        try {
            func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(BossStatsConfig.uchihaHealth);
            func_110148_a(SharedMonsterAttributes.field_111264_e).func_111128_a(BossStatsConfig.uchihaDamage);
            func_110148_a(SharedMonsterAttributes.field_111263_d).func_111128_a(BossStatsConfig.uchihaSpeed);
            func_110148_a(SharedMonsterAttributes.field_111265_b).func_111128_a(45.0); // wider detection
            func_110148_a(SharedMonsterAttributes.field_111266_c).func_111128_a(0.4); // slight knockback resist
            func_110148_a(SharedMonsterAttributes.field_188791_g).func_111128_a(BossStatsConfig.uchihaArmor);
            func_110148_a(SharedMonsterAttributes.field_189429_h).func_111128_a(BossStatsConfig.uchihaArmorToughness);
            // Current health is set after the maximum is raised; setting it first would clamp it
            // to the older maximum.
            func_70606_j((float) BossStatsConfig.uchihaHealth);
        } catch (Exception ignored) {}
    }

    @Override
    protected void func_184651_r() {
        try {
            // Lower numbers take precedence: melee (priority 1) outranks closing in (2), which
            // outranks wandering and looking around.
            this.field_70714_bg.func_75776_a(1, new EntityAIAttackMelee(this, 1.4, false));
            this.field_70714_bg.func_75776_a(2, new EntityAIMoveTowardsTarget(this, 1.1, 18.0F));
            this.field_70714_bg.func_75776_a(5, new EntityAIWander(this, 1.0));
            this.field_70714_bg.func_75776_a(6, new EntityAIWatchClosest(this, EntityPlayer.class, 15.0F));
            this.field_70714_bg.func_75776_a(7, new EntityAILookIdle(this));
            // Retaliation against whoever hurt it has priority 0, above picking the nearest player
            // in sight.
            this.field_70715_bh.func_75776_a(0, new EntityAIHurtByTarget(this, false, new Class[0]));
            this.field_70715_bh.func_75776_a(1, new EntityAINearestAttackableTarget(this, EntityPlayer.class, true));
        } catch (Exception ignored) {}
    }

    @Override
    protected void initGuardianAI() { /* Handled in func_184651_r */ }

    @Override
    protected void onGuardianUpdate() {
        // All phase, chakra and jutsu logic below runs only on the server side.
        if (field_70170_p.field_72995_K) return;

        // Water handling
        if (this.func_70090_H() && !this.func_70055_a(Material.field_151586_h)) {
            this.field_70181_x = 0.08;
            this.field_70122_E = true;
        }

        // Desperate phase at 40%
        float healthPercent = this.func_110143_aJ() / this.func_110138_aP();
        FightPhase oldPhase = currentPhase;
        currentPhase = healthPercent <= 0.40f ? FightPhase.DESPERATE : FightPhase.NORMAL;

        if (currentPhase == FightPhase.DESPERATE && oldPhase != FightPhase.DESPERATE) {
            // Amplifier 1 is level II and 0 is level I; 9999 ticks last about eight minutes.
            this.func_70690_d(new PotionEffect(MobEffects.field_76420_g, 9999, 1)); // Strength II
            this.func_70690_d(new PotionEffect(MobEffects.field_76424_c, 9999, 0)); // Speed I
        }

        // Chakra refill
        if (this.func_70638_az() instanceof EntityPlayer) {
            // Refills to the full configured pool whenever chakra drops below 100, the cost of the
            // cheaper jutsu, so it rarely runs dry against a player.
            if (this.getChakra() < 100.0) {
                try { this.getChakraPathway().set(BossStatsConfig.uchihaChakra); } catch (Exception ignored) {}
            }

            EntityPlayer target = (EntityPlayer) this.func_70638_az();
            // Jutsu are tried when the tick counter is a multiple of this period: every 70 ticks
            // when desperate, every 110 otherwise.
            int frequency = currentPhase == FightPhase.DESPERATE ? 70 : 110;
            if (this.field_70173_aa % frequency == 0 && shouldUseJutsu(target)) {
                performJutsu(target);
            }
        }
    }

    @Override
    protected void onFirstAttack(EntityPlayer attacker) {
        if (!hasShownFirstAttackMessage) {
            // Removes a " (Lv.50)" suffix from the custom name when present so the chat line shows
            // only the short name.
            String name = this.func_95999_t().replace(" (Lv.50)", "");
            attacker.func_145747_a(new TextComponentString(
                    TextFormatting.DARK_RED + name + ": " + TextFormatting.WHITE + "You dare challenge an Uchiha?!"));
            hasShownFirstAttackMessage = true;
        }
    }

    @Override
    protected void onAttackedBy(EntityPlayer attacker, float damage) {
        // Makes the attacker both the current and the revenge target, so it switches to whoever
        // hit it last.
        this.func_70624_b(attacker);
        this.func_70604_c(attacker);
    }

    @Override
    protected boolean shouldUseJutsu(EntityPlayer target) {
        // Requires range under 22 blocks and at least the 100 chakra that the cheapest jutsu
        // costs.
        return this.func_70032_d(target) < 22.0f && getChakra() >= 100;
    }

    @Override
    protected void performJutsu(EntityPlayer target) {
        try {
            // Clears the current path and faces the target so the jutsu is cast toward it.
            this.func_70661_as().func_75499_g();
            this.func_70671_ap().func_75651_a(target, 30.0f, 30.0f);

            // In DESPERATE it first tries the 250-chakra annihilation; if that consumption fails,
            // it falls through to the 100-chakra fireball.
            if (currentPhase == FightPhase.DESPERATE && consumeChakra(250.0)) {
                this.func_70690_d(new PotionEffect(MobEffects.field_76426_n, 140, 0));
                ItemStack dummy = ItemStack.field_190927_a;
                // An empty stack is passed because createJutsu takes an item; 9.0 is the power
                // argument, against 6.0 for the fireball.
                ItemKaton.GFANNIHILATION.jutsu.createJutsu(dummy, this, 9.0f);
                if (!this.field_70170_p.field_72995_K)
                    target.func_146105_b(new TextComponentString(TextFormatting.RED + "Katon: Great Fire Annihilation!"), false);
                setJutsuCooldown(360);
            } else if (consumeChakra(100.0)) {
                this.func_70690_d(new PotionEffect(MobEffects.field_76426_n, 120, 0));
                ItemStack dummy = ItemStack.field_190927_a;
                ItemKaton.GREATFIREBALL.jutsu.createJutsu(dummy, this, 6.0f);
                if (!this.field_70170_p.field_72995_K)
                    target.func_146105_b(new TextComponentString(TextFormatting.GOLD + "Katon: Great Fireball!"), false);
                setJutsuCooldown(200);
            }
        } catch (Exception ignored) {}
    }

    @Override
    protected boolean shouldUseSpecialAttack(EntityPlayer target) { return false; }

    @Override
    protected void performSpecialAttack(EntityPlayer target) { /* None */ }

    @Override
    protected void performBasicChakraAttack(EntityPlayer target) {
        // The basic chakra attack is just the melee hit below.
        this.func_70652_k(target);
    }

    @Override
    public boolean func_70652_k(Entity entityIn) {
        // Damage comes from the attack attribute, which applyGuardianAttributes sets from config.
        float damage = (float) this.func_110148_a(SharedMonsterAttributes.field_111264_e).func_111126_e();
        boolean success = entityIn.func_70097_a(DamageSource.func_76358_a(this), damage);
        if (success && entityIn instanceof EntityPlayer) {
            this.func_184609_a(EnumHand.MAIN_HAND);
            // Pushes away horizontally with a 0.2 lift, normalized to length 0.45; a target 3
            // blocks east and 4 south gets about (0.27, 0.018, 0.36), so the lift shrinks with
            // distance.
            Vec3d knockback = new Vec3d(entityIn.field_70165_t - this.field_70165_t, 0.2,
                    entityIn.field_70161_v - this.field_70161_v)
                    .func_72432_b().func_186678_a(0.45);
            entityIn.func_70024_g(knockback.field_72450_a, knockback.field_72448_b, knockback.field_72449_c);
        }
        return success;
    }

    @Override
    protected List<ItemStack> getRewardItems(EntityPlayer player) {
        List<ItemStack> rewards = new ArrayList<>();

        // Ryo
        rewards.add(ryoDrop(100, 2 + this.func_70681_au().nextInt(4)));

        // Pattern Mangekyo
        if (field_70170_p.field_73012_v.nextFloat() < BossStatsConfig.uchihaDropChance) {
            // A fresh helmet is built with the same pattern the boss wears.
            rewards.add(createPatternMangekyo());
        }

        // Izanagi/Izanami scroll roll
        float scrollRoll = field_70170_p.field_73012_v.nextFloat();
        if (scrollRoll < BossStatsConfig.defaultUchihaIzanagiDropChance) {
            rewards.add(new ItemStack(ShinobiAddonItems.IZANAGI_SCROLL));
        } else if (scrollRoll < BossStatsConfig.defaultUchihaIzanagiDropChance
                + BossStatsConfig.defaultUchihaIzanamiDropChance) {
            rewards.add(new ItemStack(ShinobiAddonItems.IZANAMI_SCROLL));
        }

        return rewards;
    }

    @Override
    protected List<String> getRewardMessages() {
        List<String> messages = new ArrayList<>();
        String display = PATTERN_DISPLAY.getOrDefault(assignedPattern, "Unknown Uchiha");
        // The short name is used, for example "Obito has been defeated!".
        messages.add(TextFormatting.DARK_RED + display.replace("'s Mangekyo Sharingan", "") + " has been defeated!");
        messages.add(TextFormatting.GRAY + "Their Mangekyo Sharingan may be yours...");
        return messages;
    }

    @Override
    public void func_70645_a(DamageSource cause) {
        if (!this.field_70170_p.field_72995_K) {
            // Collects players inside the bounding box grown by 35 blocks in every direction; they
            // get the defeat messages whoever the killer was.
            List<EntityPlayer> nearby = this.field_70170_p.func_72872_a(EntityPlayer.class,
                    this.func_174813_aQ().func_186662_g(35.0));
            // Items go only to a player who is the true source of the damage; other deaths still
            // broadcast the messages.
            if (cause.func_76346_g() instanceof EntityPlayer) {
                EntityPlayer killer = (EntityPlayer) cause.func_76346_g();
                List<ItemStack> rewards = getRewardItems(killer);
                for (ItemStack reward : rewards) {
                    killer.func_145747_a(new TextComponentString(TextFormatting.GOLD + "You obtained: " + reward.func_82833_r()));
                    // A stack that does not fit in the inventory is dropped at the player instead.
                    if (!killer.field_71071_by.func_70441_a(reward)) {
                        killer.func_71019_a(reward, false);
                    }
                }
            }
            getRewardMessages().forEach(msg -> nearby.forEach(p -> p.func_145747_a(new TextComponentString(msg))));
        }
        // The base death logic runs after rewards, so the rewards are in place before it.
        super.func_70645_a(cause);
    }

    @Override
    protected void writeGuardianToNBT(NBTTagCompound compound) {
        compound.func_74757_a("hasShownFirstAttackMessage", hasShownFirstAttackMessage);
        compound.func_74778_a("assignedPattern", assignedPattern);
        // The phase is stored by enum name and parsed back with valueOf on load.
        compound.func_74778_a("currentPhase", currentPhase.name());
    }

    @Override
    protected void readGuardianFromNBT(NBTTagCompound compound) {
        hasShownFirstAttackMessage = compound.func_74767_n("hasShownFirstAttackMessage");
        assignedPattern = compound.func_74779_i("assignedPattern");
        // A missing or blank saved pattern is re-rolled, and the name tag is refreshed to match
        // the loaded one.
        if (assignedPattern.isEmpty()) rollPattern();
        updateNameTag();
        // A blank or unknown phase name makes valueOf throw, which resets the phase to NORMAL.
        try { currentPhase = FightPhase.valueOf(compound.func_74779_i("currentPhase")); }
        catch (Exception e) { currentPhase = FightPhase.NORMAL; }
    }
}
