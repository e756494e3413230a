/*
 * Defines a low-tier ninja NPC that rolls its traits at construction: one fixed jutsu from a
 * four-entry pool, a 65% chance of knowing body substitution, and an optional kekkei genkai or
 * dōjutsu via rollOptionalKgOrDojutsu. On each update with a target, onNinjaUpdate first tries a
 * dōjutsu ability every 130 ticks within 14 blocks. If that does not fire, it tries the assigned
 * jutsu every 100 ticks within 16 blocks, swapping in a kekkei genkai signature jutsu half the
 * time. The jutsu index and the substitution flag are written to and read from NBT, so the rolls
 * survive reloads. Its AI flees clan NPCs that isFeared reports.
 */
package com.velralio.shinobiaddon.entity.npc;

import com.velralio.shinobiaddon.entity.EntityNinjaNPCBase;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.EntityAIAttackMelee;
import net.minecraft.entity.ai.EntityAIAvoidEntity;
import net.minecraft.entity.ai.EntityAIHurtByTarget;
import net.minecraft.entity.ai.EntityAISwimming;
import net.minecraft.entity.ai.EntityAIWander;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;
import net.narutomod.item.ItemDoton;
import net.narutomod.item.ItemFuton;
import net.narutomod.item.ItemJutsu;
import net.narutomod.item.ItemKaton;
import net.narutomod.item.ItemSuiton;

/**
 * Low-tier ninja NPC: a Genin.
 *
 * Each Genin is randomly assigned one jutsu from {@link #JUTSU_POOL} on spawn.
 */
public class EntityGeninNinja extends EntityNinjaNPCBase {

    // Jutsu pool (one per Genin)
    private static final ItemJutsu.JutsuEnum[] JUTSU_POOL = {
        ItemKaton.GREATFIREBALL,
        ItemSuiton.WATERBULLET,
        ItemDoton.SPEARS,
        ItemFuton.BIGBLOW
    };
    /** Stored index into JUTSU_POOL so the assignment persists through save/reload. */
    private int assignedJutsuIndex;
    /** Whether this Genin can use body substitution. */
    private boolean knowsSubstitution;

    /**
     * Rolled once in the constructor; nextDouble() < 0.65 gives about 65 in 100 Genin the
     * substitution ability.
     */
    private static final double SUBSTITUTION_KNOWLEDGE_CHANCE = 0.65;

    // Combat constants
    private static final int JUTSU_INTERVAL_TICKS = 100;
    private static final int JUTSU_RANGE = 16;
    private static final double KG_CHANCE = 0.06;
    private static final double DOJUTSU_CHANCE = 0.02;
    private static final int DOJUTSU_INTERVAL_TICKS = 130;
    private static final int DOJUTSU_RANGE = 14;
    private static final double DOJUTSU_CHAKRA_COST = 60;
    public EntityGeninNinja(World world) {
        super(world, 0.6F, 1.8F);
        // These constructor rolls are overwritten by func_70037_a when a saved Genin is loaded.
        this.assignedJutsuIndex = world.field_73012_v.nextInt(JUTSU_POOL.length);
        this.knowsSubstitution = world.field_73012_v.nextDouble() < SUBSTITUTION_KNOWLEDGE_CHANCE;
        // The dōjutsu chance of 2% and the kekkei genkai chance of 6% are handed to the shared
        // roll in this order.
        rollOptionalKgOrDojutsu(world.field_73012_v, DOJUTSU_CHANCE, KG_CHANCE);
    }

    @Override
    protected boolean canUseBodyReplacement() {
        return knowsSubstitution;
    }

    @Override
    protected NinjaOutfit[] getVillageOutfitPool() { return GREAT_VILLAGE_OUTFITS; }

    @Override
    protected String getRankName() { return "Genin"; }

    @Override
    protected boolean supportsRivalTargeting() { return true; }

    private ItemJutsu.JutsuEnum getAssignedJutsu() {
        // Guards against a bad saved index; for example, a stored 9 falls back to 0, the first
        // pool entry.
        if (assignedJutsuIndex < 0 || assignedJutsuIndex >= JUTSU_POOL.length)
            assignedJutsuIndex = 0;
        return JUTSU_POOL[assignedJutsuIndex];
    }

    @Override
    protected void onNinjaUpdate() {
        EntityLivingBase target = this.func_70638_az();
        if (target == null) return;

        // The two intervals coincide every 1300 ticks; a successful dōjutsu returns early, so the
        // regular jutsu is skipped on that tick.
        if (this.field_70173_aa % DOJUTSU_INTERVAL_TICKS == 0
                && this.func_70032_d(target) <= DOJUTSU_RANGE) {
            if (tryCastDojutsuAbility(target, DOJUTSU_CHAKRA_COST, DOJUTSU_INTERVAL_TICKS)) {
                return;
            }
        }

        if (this.field_70173_aa % JUTSU_INTERVAL_TICKS != 0) return;
        if (this.func_70032_d(target) > JUTSU_RANGE) return;

        ItemJutsu.JutsuEnum jutsuEnum = getAssignedJutsu();

        // 50 % chance to use a Kekkei Genkai jutsu instead
        KGEntry bonus = findKgEntryForItem(this.func_184614_ca().func_77973_b());
        if (bonus != null && this.field_70170_p.field_73012_v.nextBoolean()) {
            jutsuEnum = bonus.signatureJutsu;
        }

        // tryUseJutsu receives the chakra cost and the interval; only when it succeeds does the
        // Genin face the target and create the jutsu at power 5.
        if (tryUseJutsu(jutsuEnum.chakraUsage, JUTSU_INTERVAL_TICKS)) {
            faceEntityInstant(target);
            try {
                jutsuEnum.jutsu.createJutsu(ItemStack.field_190927_a, this, 5.0F);
            } catch (Exception ignored) {}
        }
    }

    @Override
    public void func_70014_b(NBTTagCompound compound) {
        // The base class writes its own data first, and the Genin-specific keys are added
        // alongside it.
        super.func_70014_b(compound);
        compound.func_74768_a("AssignedJutsuIndex", assignedJutsuIndex);
        compound.func_74757_a("KnowsSubstitution", knowsSubstitution);
    }

    @Override
    public void func_70037_a(NBTTagCompound compound) {
        super.func_70037_a(compound);
        this.assignedJutsuIndex = compound.func_74762_e("AssignedJutsuIndex");
        // A key check keeps the constructor's roll for saves written without this entry, instead
        // of reading it as false.
        if (compound.func_74764_b("KnowsSubstitution")) {
            this.knowsSubstitution = compound.func_74767_n("KnowsSubstitution");
        }
    }

    @Override
    protected net.minecraft.item.Item[] getWeaponPool() { return BASIC_WEAPON_POOL; }

    @Override protected double getBaseMaxChakra()    { return 500; }
    @Override protected boolean isInvincible() { return false; }
    @Override protected double getBaseHealth()       { return 60.0; }
    @Override protected double getBaseAttackDamage() { return 3.0; }
    @Override protected double getBaseMoveSpeed()    { return 0.32; }

    @Override
    protected void applyNinjaAttributes() {
        // Sets the follow-range attribute's base value to 24.
        this.func_110148_a(SharedMonsterAttributes.field_111265_b).func_111128_a(24.0D);
    }

    @Override
    protected void initNinjaAI() {
        this.field_70714_bg.func_75776_a(0, new EntityAISwimming(this));

        // Priority 1: Flee from feared clan NPCs
        this.field_70714_bg.func_75776_a(1, new EntityAIAvoidEntity<>(
            this,
            EntityLivingBase.class,
            (candidate) -> isFeared(candidate),
            12.0F,
            1.3D,
            1.5D
        ));

        // Priority 3: Melee attack
        this.field_70714_bg.func_75776_a(3, new EntityAIAttackMelee(this, 1.2D, false));

        this.field_70714_bg.func_75776_a(4, new EntityAIWander(this, 1.0D));
        // Makes whatever damages the Genin its target.
        this.field_70715_bh.func_75776_a(1, new EntityAIHurtByTarget(this, false));
    }

    /**
     * A Genin fears common Uchiha, Hyuga and Chinoke NPCs,
     * except Fugaku, Shisui and Neji.
     */
    private boolean isFeared(net.minecraft.entity.Entity entity) {
        // instanceof matches every subclass, so any NPC derived from these three bases counts as a
        // threat unless it is exempted below.
        boolean isThreat = entity instanceof com.velralio.shinobiaddon.entity.EntityUchihaNPCBase
            || entity instanceof com.velralio.shinobiaddon.entity.EntityHyugaNPCBase
            || entity instanceof com.velralio.shinobiaddon.entity.EntityChinokeNPCBase;

        if (!isThreat) return false;
        boolean isExempt = entity instanceof EntityFugakuUchiha
            || entity instanceof EntityShisuiUchiha
            || entity instanceof EntityNejiHyuga;
        return !isExempt;
    }
}
