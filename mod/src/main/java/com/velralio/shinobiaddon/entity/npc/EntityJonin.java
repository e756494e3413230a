package com.velralio.shinobiaddon.entity.npc;

import com.velralio.shinobiaddon.entity.EntityNinjaNPCBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.EntityAIAttackMelee;
import net.minecraft.entity.ai.EntityAIHurtByTarget;
import net.minecraft.entity.ai.EntityAISwimming;
import net.minecraft.entity.ai.EntityAIWander;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.world.World;
import net.narutomod.item.ItemDoton;
import net.narutomod.item.ItemFuton;
import net.narutomod.item.ItemJutsu;
import net.narutomod.item.ItemKaton;
import net.narutomod.item.ItemRaiton;
import net.narutomod.item.ItemSuiton;

/**
 * Jonin — a village ninja NPC built on {@link EntityNinjaNPCBase}.
 *
 *  - Uses several nature-transformation jutsu. At spawn he rolls {@value
 *    #ASSIGNED_NATURE_JUTSU_COUNT} different jutsu from {@link #NATURE_JUTSU_POOL}.
 *  - Rolls one to two Kekkei Genkai (one is the common case, a second one at
 *    {@value #SECOND_KG_CHANCE} chance).
 *  - Holds the Kekkei Genkai weapon of each rolled element (main hand, then off hand).
 *  - The signature jutsu of each rolled element joins his jutsu rotation
 *    alongside the nature-transformation ones.
 */
public class EntityJonin extends EntityNinjaNPCBase {

    /** The nature-transformation jutsu Jonin can learn at spawn. */
    private static final ItemJutsu.JutsuEnum[] NATURE_JUTSU_POOL = {
        ItemKaton.GREATFIREBALL, ItemKaton.GREATFLAME, ItemKaton.GFANNIHILATION,
        ItemSuiton.WATERBULLET, ItemSuiton.WATERDRAGON, ItemSuiton.WATERSHARK, ItemSuiton.WATERBOMB, ItemSuiton.WATERSHOCK,
        ItemDoton.SPEARS, ItemDoton.EARTHWALL, ItemDoton.SANDWICH, ItemDoton.GOLEM,
        ItemRaiton.GIAN,
        ItemFuton.BIGBLOW, ItemFuton.WINDBLADE, ItemFuton.VACWAVE, ItemFuton.VACUUMS
    };
    /**
     * Must not exceed NATURE_JUTSU_POOL.length (17 entries now), or rollNatureJutsu throws on
     * order.get. All picks come from one shuffle, so they are always distinct.
     */
    private static final int ASSIGNED_NATURE_JUTSU_COUNT = 8;

    /** Chance of rolling a second Kekkei Genkai ("double"). */
    private static final double SECOND_KG_CHANCE = 0.1;

    /** Persisted rolls, kept across save/load. */
    private int[] assignedKgIndices = new int[0];         // indices into KG_POOL
    /**
     * Saved as pool positions, so reordering or removing pool entries changes or breaks the jutsu
     * of Jonin already saved.
     */
    private int[] assignedNatureIndices = new int[0];     // indices into NATURE_JUTSU_POOL

    /** The combined jutsu rotation (assigned nature jutsu + the signature jutsu of every rolled element). */
    private final List<ItemJutsu.JutsuEnum> jutsuRotation = new ArrayList<>();
    private int nextJutsuSlot = 0;

    public EntityJonin(World world) {
        super(world, 0.6f, 1.8f); // human-sized
        // Nature jutsu must be rolled before the Kekkei Genkai, because rollKGs rebuilds the
        // rotation from assignedNatureIndices. Swapped, the rotation would hold only signature
        // jutsu until the next load.
        rollNatureJutsu(world.field_73012_v);
        rollKGs(world.field_73012_v);
    }

    private void rollNatureJutsu(Random rand) {
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < NATURE_JUTSU_POOL.length; i++) order.add(i);
        Collections.shuffle(order, rand);
        assignedNatureIndices = new int[ASSIGNED_NATURE_JUTSU_COUNT];
        for (int i = 0; i < ASSIGNED_NATURE_JUTSU_COUNT; i++) assignedNatureIndices[i] = order.get(i);
    }

    private void rollKGs(Random rand) {
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < KG_POOL.length; i++) order.add(i);
        Collections.shuffle(order, rand);
        // A second pick reads order.get(1), so KG_POOL needs at least two entries. Both picks come
        // from one shuffle, so they always differ.
        int count = rand.nextDouble() < SECOND_KG_CHANCE ? 2 : 1;
        assignedKgIndices = new int[count];
        for (int i = 0; i < count; i++) assignedKgIndices[i] = order.get(i);
        equipKGs();
        rebuildJutsuRotation();
    }

    /**
     * With only one roll, only the main hand is set here and the off hand is left as it was.
     */
    private void equipKGs() {
        if (assignedKgIndices.length >= 1)
            this.func_184201_a(EntityEquipmentSlot.MAINHAND, new ItemStack(KG_POOL[assignedKgIndices[0]].item));
        if (assignedKgIndices.length >= 2)
            this.func_184201_a(EntityEquipmentSlot.OFFHAND, new ItemStack(KG_POOL[assignedKgIndices[1]].item));
    }

    /**
     * Nature jutsu come first, then signatures. Eight nature jutsu and one element give nine
     * slots.
     */
    private void rebuildJutsuRotation() {
        jutsuRotation.clear();
        for (int idx : assignedNatureIndices) jutsuRotation.add(NATURE_JUTSU_POOL[idx]);
        for (int idx : assignedKgIndices)
            jutsuRotation.add(KG_POOL[idx].signatureJutsu);
    }

    // ---- EntityNinjaNPCBase hooks ----
    @Override protected EntityNinjaNPCBase.NinjaOutfit[] getVillageOutfitPool() { return GREAT_VILLAGE_OUTFITS; }
    @Override protected String getRankName() { return "Jonin"; }

    @Override protected boolean supportsRivalTargeting() { return true; }
    @Override protected Item[] getOffhandWeaponPool() { return BASIC_WEAPON_POOL; }

    @Override protected double getBaseHealth()           { return 175.0; }
    @Override protected double getBaseMaxChakra()        { return 1_800.0; }
    @Override protected boolean isInvincible()           { return false; }
    @Override protected double getBaseAttackDamage()     { return 8.0; }
    @Override protected double getBaseMoveSpeed()        { return 0.36; }

    @Override
    protected void applyNinjaAttributes() {
        this.func_110148_a(SharedMonsterAttributes.field_111265_b).func_111128_a(30.0);
    }

    @Override
    protected void initNinjaAI() {
        this.field_70714_bg.func_75776_a(0, new EntityAISwimming(this));
        this.field_70714_bg.func_75776_a(3, new EntityAIAttackMelee(this, 1.3, false));
        this.field_70714_bg.func_75776_a(4, new EntityAIWander(this, 1.0));
        this.field_70715_bh.func_75776_a(1, new EntityAIHurtByTarget(this, false));
    }

    // ---- per-tick jutsu rotation ----
    private static final int JUTSU_INTERVAL_TICKS = 80; // ~4s between casts
    private static final int JUTSU_RANGE = 20;          // blocks — past this, no cast

    @Override
    protected void onNinjaUpdate() {
        EntityLivingBase target = this.func_70638_az();
        if (target == null || jutsuRotation.isEmpty()) return;
        // Casting is tried only on ticks that are a multiple of 80, about every four seconds.
        if (this.field_70173_aa % JUTSU_INTERVAL_TICKS != 0) return;
        if (this.func_70032_d(target) > JUTSU_RANGE) return; // too far to cast at
        // The modulo keeps a slot loaded from NBT inside the rotation even if the rotation is now
        // shorter.
        ItemJutsu.JutsuEnum jutsuEnum = jutsuRotation.get(nextJutsuSlot % jutsuRotation.size());
        // The slot advances only when tryUseJutsu succeeds, so a jutsu that fails this check is
        // retried at the next interval.
        if (tryUseJutsu(jutsuEnum.chakraUsage, JUTSU_INTERVAL_TICKS)) {
            faceEntityInstant(target); // snap to face the target before casting — see EntityNinjaNPCBase.faceEntityInstant
            try { jutsuEnum.jutsu.createJutsu(ItemStack.field_190927_a, this, 5.0F); }
            catch (Exception ignored) {}
            nextJutsuSlot = (nextJutsuSlot + 1) % jutsuRotation.size();
        }
    }

    // ---- persistence ----
    @Override
    public void func_70014_b(NBTTagCompound compound) {
        super.func_70014_b(compound);
        compound.func_74783_a("AssignedKgIndices", assignedKgIndices);
        compound.func_74783_a("AssignedNatureIndices", assignedNatureIndices);
        compound.func_74768_a("NextJutsuSlot", nextJutsuSlot);
    }

    @Override
    public void func_70037_a(NBTTagCompound compound) {
        super.func_70037_a(compound);
        int[] kgIndices = compound.func_74759_k("AssignedKgIndices");
        // An absent or empty tag keeps the rolls made in the constructor rather than leaving no
        // jutsu.
        if (kgIndices.length > 0) assignedKgIndices = kgIndices;
        int[] natureIndices = compound.func_74759_k("AssignedNatureIndices");
        if (natureIndices.length > 0) assignedNatureIndices = natureIndices;
        // Only the indices are saved, not the rotation, so the rotation has to be rebuilt after
        // loading them.
        rebuildJutsuRotation();
        nextJutsuSlot = compound.func_74762_e("NextJutsuSlot");
    }
}
