// Stand-in for Minecraft's EntityTameable, written from this project's calls: tamed flag and owner.
package net.minecraft.entity.passive;

import com.google.common.base.Optional;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.entity.EntityAgeable;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.world.World;

public abstract class EntityTameable extends EntityAgeable {
    protected static final DataParameter<Byte> field_184755_bv = EntityDataManager.func_187226_a(EntityTameable.class, DataSerializers.field_187191_a);
    protected static final DataParameter<Optional<UUID>> field_184756_bw = EntityDataManager.func_187226_a(EntityTameable.class, DataSerializers.field_187203_m);

    public EntityTameable(World worldIn) {
        super(worldIn);
    }

    @Override
    protected void func_70088_a() {
        super.func_70088_a();
        this.field_70180_af.func_187214_a(field_184755_bv, (byte) 0);
        this.field_70180_af.func_187214_a(field_184756_bw, Optional.absent());
    }

    public boolean func_70909_n() {
        return (this.field_70180_af.func_187225_a(field_184755_bv) & 4) != 0;
    }

    public void func_70903_f(boolean tamed) {
        // Minecraft also calls setupTamedAI here; this does not.
        byte b = this.field_70180_af.func_187225_a(field_184755_bv);
        this.field_70180_af.func_187227_b(field_184755_bv, (byte) (tamed ? b | 4 : b & -5));
    }

    @Nullable
    public UUID func_184753_b() {
        return this.field_70180_af.func_187225_a(field_184756_bw).orNull();
    }

    public void func_184754_b(@Nullable UUID ownerId) {
        this.field_70180_af.func_187227_b(field_184756_bw, Optional.fromNullable(ownerId));
    }

    public void func_193101_c(EntityPlayer player) {
        // No taming advancement trigger fires, unlike Minecraft.
        this.func_70903_f(true);
        this.func_184754_b(player.func_110124_au());
    }

    @Nullable
    public EntityLivingBase func_70902_q() {
        UUID id = this.func_184753_b();
        return id == null ? null : this.field_70170_p.func_152378_a(id);
    }

    @Override
    public void func_70014_b(NBTTagCompound compound) {
        // Sitting is neither saved nor read here, unlike Minecraft.
        super.func_70014_b(compound);
        UUID owner = this.func_184753_b();
        compound.func_74778_a("OwnerUUID", owner == null ? "" : owner.toString());
    }

    @Override
    public void func_70037_a(NBTTagCompound compound) {
        super.func_70037_a(compound);
        String owner = compound.func_74779_i("OwnerUUID");
        if (!owner.isEmpty()) {
            // A malformed UUID throws IllegalArgumentException here; Minecraft catches it and
            // leaves the entity untamed.
            this.func_184754_b(UUID.fromString(owner));
            this.func_70903_f(true);
        }
    }
}
