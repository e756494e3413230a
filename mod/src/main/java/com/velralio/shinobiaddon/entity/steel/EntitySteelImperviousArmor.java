/*
 * Keeps one armor entity per user, tracked in the static ACTIVE_MAP by the user's UUID, and makes
 * it follow that user until the user is gone or fails func_70089_S. Construction registers the
 * instance and, for players, stores its entity id in their entity data under NBT_KEY. Only the
 * UUID is saved, and the server tick resolves the user reference again from it. If another live
 * instance is already registered for the same user, the ticking one removes itself. func_70106_y
 * deregisters the instance and, on the server, plays a sound, removes a potion effect and clears
 * the player key or the NPC handler flag.
 */
package com.velralio.shinobiaddon.entity.steel;

import com.velralio.shinobiaddon.handler.steel.NpcSteelArmorHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.MobEffects;
import net.minecraft.init.SoundEvents;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;

/**
 * Entity that manages the Steel Impervious Armor jutsu effect.
 */
public class EntitySteelImperviousArmor extends Entity {
    private static final String NBT_KEY = "SteelArmorEntityId";
    private static final String NBT_USER_UUID = "UserUUID";
    /**
     * Static, so it is shared by every world and holds one entry per user UUID; getActive prunes
     * entries for dead instances, and the tick replaces them.
     */
    private static final Map<UUID, EntitySteelImperviousArmor> ACTIVE_MAP =
            new HashMap<>();

    /**
     * Null after loading from saved data, since only userUUID is persisted; the server tick looks
     * the user up again.
     */
    private EntityLivingBase user;
    private UUID userUUID;

    public EntitySteelImperviousArmor(World world) {
        super(world);
        this.func_70105_a(0.01F, 0.01F);
        this.field_70145_X = true;
        this.field_70178_ae = true;
    }

    @Nullable
    public EntityLivingBase getUser() {
        return this.user;
    }

    public EntitySteelImperviousArmor(EntityLivingBase user) {
        this(user.field_70170_p);
        this.user = user;
        this.userUUID = user.func_110124_au();
        this.func_70107_b(user.field_70165_t, user.field_70163_u, user.field_70161_v);
        if (user instanceof EntityPlayer) {
            // The tick and func_70106_y remove this key again when the armor ends.
            user.getEntityData().func_74768_a(NBT_KEY, this.func_145782_y());
        }
        // Registers unconditionally and replaces any entry already present for this user.
        ACTIVE_MAP.put(this.userUUID, this);
    }

    @Nullable
    public static EntitySteelImperviousArmor getActive(EntityLivingBase user) {
        if (user == null) {
            return null;
        }

        // An entry whose instance has field_70128_L set counts as absent and is evicted, so
        // callers get either a live instance or null.
        EntitySteelImperviousArmor active = ACTIVE_MAP.get(user.func_110124_au());
        if (active != null && !active.field_70128_L) {
            return active;
        }

        if (active != null) {
            ACTIVE_MAP.remove(user.func_110124_au());
        }
        return null;
    }

    @Override
    protected void func_70088_a() {
    }

    @Override
    protected void func_70014_b(NBTTagCompound compound) {
        if (this.userUUID != null) {
            compound.func_186854_a(NBT_USER_UUID, this.userUUID);
        }
    }

    @Override
    protected void func_70037_a(NBTTagCompound compound) {
        if (compound.func_186855_b(NBT_USER_UUID)) {
            this.userUUID = compound.func_186857_a(NBT_USER_UUID);
        }
    }

    @Override
    public void func_70071_h_() {
        super.func_70071_h_();

        if (this.user == null && this.userUUID != null && !this.field_70170_p.field_72995_K) {
            UUID searchUUID = this.userUUID;
            // While the user is unresolved, each server tick scans a box grown by 512.0 around
            // this entity for a living entity with the saved UUID and takes the first match.
            AxisAlignedBB area = this.func_174813_aQ().func_186662_g(512.0D);
            List<EntityLivingBase> candidates = this.field_70170_p.func_175647_a(EntityLivingBase.class, area,
                    e -> searchUUID.equals(e.func_110124_au()));
            if (!candidates.isEmpty()) {
                this.user = candidates.get(0);
            }
        }

        if (!this.field_70170_p.field_72995_K && this.userUUID != null) {
            // Runs after the lookup so that a reloaded instance registers itself under its UUID
            // before the liveness check below.
            EntitySteelImperviousArmor active = ACTIVE_MAP.get(this.userUUID);
            if (active == null || active.field_70128_L) {
                // No other active instance; register this one.
                ACTIVE_MAP.put(this.userUUID, this);
            } else if (active != this) {
                // Another armor instance is already active for this user.
                this.user = null; // prevent dissolve effects from playing for duplicates
                this.func_70106_y();
                return;
            }
        }

        // Also reached with a null user when the lookup found no match, which ends the armor on
        // that tick.
        if (this.user == null || !this.user.func_70089_S()) {
            if (this.user instanceof EntityPlayer) {
                ((EntityPlayer) this.user).getEntityData().func_82580_o(NBT_KEY);
            }
            this.func_70106_y();
        } else {
            this.func_70107_b(this.user.field_70165_t, this.user.field_70163_u, this.user.field_70161_v);
            // field_70126_B keeps the old field_70177_z value before that field takes the user's
            // value.
            this.field_70126_B = this.field_70177_z;
            this.field_70177_z = this.user.field_70177_z;
        }
    }

    /**
     * Plays the steel dissolve sound effect when armor breaks.
     */
    private void createArmorDissolveEffect() {
        // Called only from func_70106_y, after user has been checked for null.
        if (!(this.user.field_70170_p instanceof WorldServer))
            return;
        WorldServer world = (WorldServer) this.user.field_70170_p;

        // Steel dissolve sound effect
        world.func_184148_a(null, this.user.field_70165_t, this.user.field_70163_u, this.user.field_70161_v,
                SoundEvents.field_187725_r, SoundCategory.PLAYERS, 0.8F, 0.8F);
    }

    @Override
    public void func_70106_y() {
        // Removes the entry only if it points to this instance, so a duplicate that ends does not
        // evict the live armor of the same user.
        if (this.userUUID != null && ACTIVE_MAP.get(this.userUUID) == this) {
            ACTIVE_MAP.remove(this.userUUID);
        }

        // Skipped when user is null, including duplicates that cleared user before ending.
        if (this.user != null && this.user.field_70170_p instanceof WorldServer) {
            // Create steel dissolve effects when armor breaks
            createArmorDissolveEffect();

            // Remove the armor's potion effect
            this.user.func_184589_d(MobEffects.field_76429_m);

            // Clear armor state for players and NPCs
            if (this.user instanceof EntityPlayer) {
                ((EntityPlayer) this.user).getEntityData().func_82580_o(NBT_KEY);
            } else {
                // Non-player users keep their armor state in NpcSteelArmorHandler instead of
                // entity data.
                NpcSteelArmorHandler.setSteelArmorActive(this.user, false);
            }
        }
        super.func_70106_y();
    }
}
