// Stand-in for Minecraft's EntityLiving, written from this project's calls: AI task lists run each
// tick, attack target (with Forge's set-target event), helpers, drop chances, persistence.
package net.minecraft.entity;

import javax.annotation.Nullable;
import net.minecraft.entity.ai.EntityAITasks;
import net.minecraft.entity.ai.EntityLookHelper;
import net.minecraft.entity.ai.EntityMoveHelper;
import net.minecraft.entity.ai.EntitySenses;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.pathfinding.PathNavigate;
import net.minecraft.pathfinding.PathNavigateGround;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.EnumHand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundEvent;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingSetAttackTargetEvent;

public abstract class EntityLiving extends EntityLivingBase {
    private static final DataParameter<Byte> AI_FLAGS = EntityDataManager.func_187226_a(EntityLiving.class, DataSerializers.field_187191_a);
    public final EntityAITasks field_70714_bg;
    public final EntityAITasks field_70715_bh;
    protected EntityLookHelper field_70749_g;
    protected EntityMoveHelper field_70765_h;
    protected PathNavigate field_70699_by;
    private final EntitySenses senses;
    private EntityLivingBase attackTarget;
    protected int field_70728_aV;
    protected float[] field_82174_bp = new float[2];
    protected float[] field_184655_bs = new float[4];
    private boolean canPickUpLoot;
    private boolean persistenceRequired;

    public EntityLiving(World worldIn) {
        super(worldIn);
        this.field_70714_bg = new EntityAITasks();
        this.field_70715_bh = new EntityAITasks();
        this.field_70749_g = new EntityLookHelper(this);
        this.field_70765_h = new EntityMoveHelper(this);
        this.field_70699_by = this.func_175447_b(worldIn);
        this.senses = new EntitySenses(this);
        java.util.Arrays.fill(this.field_82174_bp, 0.085F);
        java.util.Arrays.fill(this.field_184655_bs, 0.085F);
        if (worldIn != null && !worldIn.field_72995_K) {
            this.func_184651_r();
        }
    }

    protected void func_184651_r() {
    }

    @Override
    protected void func_110147_ax() {
        super.func_110147_ax();
        this.func_110140_aT().func_111150_b(SharedMonsterAttributes.field_111265_b).func_111128_a(16.0D);
    }

    @Override
    protected void func_70088_a() {
        super.func_70088_a();
        this.field_70180_af.func_187214_a(AI_FLAGS, (byte) 0);
    }

    protected PathNavigate func_175447_b(World worldIn) {
        return new PathNavigateGround(this, worldIn);
    }

    public PathNavigate func_70661_as() {
        return this.field_70699_by;
    }

    public EntityLookHelper func_70671_ap() {
        return this.field_70749_g;
    }

    public EntitySenses func_70635_at() {
        return this.senses;
    }

    @Nullable
    public EntityLivingBase func_70638_az() {
        return this.attackTarget;
    }

    public void func_70624_b(@Nullable EntityLivingBase target) {
        this.attackTarget = target;
        MinecraftForge.EVENT_BUS.post(new LivingSetAttackTargetEvent(this, target));
    }

    public void func_94061_f(boolean disable) {
        byte b = this.field_70180_af.func_187225_a(AI_FLAGS);
        this.field_70180_af.func_187227_b(AI_FLAGS, (byte) (disable ? b | 1 : b & -2));
    }

    public boolean func_175446_cd() {
        return (this.field_70180_af.func_187225_a(AI_FLAGS) & 1) != 0;
    }

    public void func_98053_h(boolean canPickup) {
        this.canPickUpLoot = canPickup;
    }

    public void func_110163_bv() {
        this.persistenceRequired = true;
    }

    protected boolean func_70692_ba() {
        return true;
    }

    public void func_184642_a(EntityEquipmentSlot slot, float chance) {
        if (slot.func_188453_a() == EntityEquipmentSlot.Type.HAND) {
            this.field_82174_bp[slot.func_188454_b()] = chance;
        } else {
            this.field_184655_bs[slot.func_188454_b()] = chance;
        }
    }

    /**
     * Looting is ignored here, items with the Curse of Vanishing still drop, and dropped stacks
     * keep their damage. In Minecraft the roll is lowered by 1% per looting level, vanishing items
     * never drop, and a damageable stack dropped at a chance of 1 or less gets random wear.
     */
    @Override
    protected void func_82160_b(boolean wasRecentlyHit, int lootingModifier) {
        for (EntityEquipmentSlot slot : EntityEquipmentSlot.values()) {
            ItemStack stack = this.func_184582_a(slot);
            float chance = slot.func_188453_a() == EntityEquipmentSlot.Type.HAND
                    ? this.field_82174_bp[slot.func_188454_b()] : this.field_184655_bs[slot.func_188454_b()];
            if (!stack.func_190926_b() && (chance > 1.0F || wasRecentlyHit && this.field_70146_Z.nextFloat() < chance)) {
                this.func_70099_a(stack, 0.0F);
            }
        }
    }

    @Override
    public boolean func_184230_a(EntityPlayer player, EnumHand hand) {
        return this.func_184645_a(player, hand);
    }

    protected boolean func_184645_a(EntityPlayer player, EnumHand hand) {
        return false;
    }

    @Nullable
    protected SoundEvent func_184639_G() {
        return null;
    }

    @Nullable
    protected ResourceLocation func_184647_J() {
        return null;
    }

    /**
     * Unlike the game's version of this tick, no despawn check, idle counter or jump helper runs
     * here, so the persistence flag is only saved and loaded.
     */
    @Override
    protected void func_70626_be() {
        if (this.func_175446_cd()) {
            return;
        }
        this.senses.func_75523_a();
        this.field_70715_bh.func_75774_a();
        this.field_70714_bg.func_75774_a();
        this.field_70699_by.func_75501_e();
        this.func_70619_bc();
        this.field_70765_h.func_75641_c();
        this.field_70749_g.func_75649_a();
    }

    protected void func_70619_bc() {
    }

    /**
     * Only three flags are saved here. The game also stores equipment, drop chances, hand side and
     * leash data.
     */
    @Override
    public void func_70014_b(NBTTagCompound compound) {
        super.func_70014_b(compound);
        compound.func_74757_a("CanPickUpLoot", this.canPickUpLoot);
        compound.func_74757_a("PersistenceRequired", this.persistenceRequired);
        if (this.func_175446_cd()) {
            compound.func_74757_a("NoAI", true);
        }
    }

    @Override
    public void func_70037_a(NBTTagCompound compound) {
        super.func_70037_a(compound);
        this.canPickUpLoot = compound.func_74767_n("CanPickUpLoot");
        this.persistenceRequired = compound.func_74767_n("PersistenceRequired");
        this.func_94061_f(compound.func_74767_n("NoAI"));
    }

    public enum SpawnPlacementType {
        ON_GROUND,
        IN_AIR,
        IN_WATER
    }
}
