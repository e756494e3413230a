/*
 * Spawns whatever entity Forge's entity registry holds under a ResourceLocation built from a mod
 * id and entity name. The player can either click a block face or use the item in the air. Both
 * use paths do nothing past the field_72995_K check on one side and share spawnEntity, which
 * resolves the entry, creates the entity, places it with a random yaw and adds it to the world.
 * Each path then removes one item unless the player's field_75098_d capability is set. A null
 * result from spawnEntity becomes FAIL and nothing is consumed.
 */
package com.velralio.shinobiaddon.items.item;

import javax.annotation.Nullable;

import net.minecraft.creativetab.CreativeTabs;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.ActionResult;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraftforge.fml.common.registry.EntityEntry;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

/**
 * Spawn egg for any registered entity, looked up by mod id and entity name.
 */
public class ItemCustomSpawnEgg extends Item {

    /**
     * The key is looked up on every use rather than at construction. An unknown name therefore
     * only logs an error and fails when the egg is used.
     */
    private final ResourceLocation entityId;
    /**
     * Both colors are only stored for the getters. No method in this class reads them.
     */
    private final int primaryColor;
    private final int secondaryColor;

    /**
     * Create a custom spawn egg for any entity.
     *
     * @param modId          Mod id for the entity (e.g. "minecraft")
     * @param entityName     Entity name (e.g. "armor_stand")
     * @param primaryColor   Primary color for spawn egg spots
     * @param secondaryColor Secondary color for spawn egg spots
     */
    public ItemCustomSpawnEgg(String modId, String entityName, int primaryColor, int secondaryColor) {
        // The name is not validated here, so a misspelled entity surfaces only at use time.
        this.entityId = new ResourceLocation(modId, entityName);
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.func_77637_a(CreativeTabs.field_78026_f);
        this.func_77625_d(64);
        this.func_77655_b("custom_spawn_egg_" + entityName);
        // The registry path uses the entity's mod id, not shinobiaddon. For example, ("minecraft",
        // "armor_stand") registers as minecraft:custom_spawn_egg_armor_stand, so each mod id and
        // name pair can make only one egg.
        this.setRegistryName(modId, "custom_spawn_egg_" + entityName);
    }

    @Override
    public EnumActionResult func_180614_a(EntityPlayer player, World world, BlockPos pos, EnumHand hand, EnumFacing facing, float hitX, float hitY, float hitZ) {
        // On the field_72995_K side, this returns SUCCESS without spawning, and only the other
        // side creates the entity.
        if (world.field_72995_K) {
            return EnumActionResult.SUCCESS;
        }

        ItemStack itemstack = player.func_184586_b(hand);
        BlockPos spawnPos = pos.func_177972_a(facing);
        // Adding 0.5 to x and z centers the entity on the neighbouring block, and y is that
        // block's base. With a clicked block at (10, 64, 5) and the top face, the entity lands at
        // (10.5, 65, 5.5).
        Entity entity = spawnEntity(world, spawnPos.func_177958_n() + 0.5, spawnPos.func_177956_o(), spawnPos.func_177952_p() + 0.5);

        if (entity != null) {
            // A custom stack name is copied onto the entity, but only for living entities.
            if (entity instanceof EntityLivingBase && itemstack.func_82837_s()) {
                entity.func_96094_a(itemstack.func_82833_r());
            }
            // The pitch is 0.4 / (r × 0.4 + 0.8) for a random r in [0, 1), giving 0.5 at r = 0
            // down to about 0.333 as r nears 1. The sound plays at the player's position with no
            // excluded player.
            world.func_184148_a(null, player.field_70165_t, player.field_70163_u, player.field_70161_v, SoundEvents.field_187620_cL, SoundCategory.BLOCKS, 0.5F, 0.4F / (field_77697_d.nextFloat() * 0.4F + 0.8F));
            // Players with field_75098_d set keep the egg. Everyone else loses one from the stack.
            if (!player.field_71075_bZ.field_75098_d) {
                itemstack.func_190918_g(1);
            }
            return EnumActionResult.SUCCESS;
        }

        // This is reached when the registry has no entry or newInstance returned null. The stack
        // is left untouched.
        return EnumActionResult.FAIL;
    }

    @Nullable
    private Entity spawnEntity(World world, double x, double y, double z) {
        EntityEntry entry = ForgeRegistries.ENTITIES.getValue(entityId);
        if (entry == null) {
            // Failure is reported only on standard error and by returning null. No exception is
            // thrown.
            System.err.println("[ShinobiAddon] Could not find entity: " + entityId);
            return null;
        }

        // If newInstance yields null, nothing is placed, and both callers turn that null into
        // FAIL.
        Entity entity = entry.newInstance(world);
        if (entity != null) {
            // The yaw is a random 0 to 360 degrees passed through MathHelper.func_76142_g, and the
            // pitch is 0.
            entity.func_70012_b(x, y, z, MathHelper.func_76142_g(world.field_73012_v.nextFloat() * 360.0F), 0.0F);
            if (entity instanceof EntityLivingBase) {
                EntityLivingBase living = (EntityLivingBase) entity;
                // Head and body rotation are set to the same yaw, so the three angles agree when
                // the entity appears.
                living.field_70759_as = living.field_70177_z;
                living.field_70761_aq = living.field_70177_z;
            }
            // The entity joins the world only after its position and rotation are set.
            world.func_72838_d(entity);
        }

        return entity;
    }

    @Override
    public ActionResult<ItemStack> func_77659_a(World world, EntityPlayer player, EnumHand hand) {
        ItemStack itemstack = player.func_184586_b(hand);

        if (world.field_72995_K) {
            return new ActionResult<>(EnumActionResult.PASS, itemstack);
        }

        // Spawn two blocks ahead of the player at eye height
        Vec3d look = player.func_70040_Z();
        // Only the look vector's x and z offset the position. At 60 degrees upward the horizontal
        // offset is 1 block rather than 2. Facing +x from (0, 64, 0) with eye height 1.62, the
        // spawn point is (2, 65.62, 0).
        double spawnX = player.field_70165_t + look.field_72450_a * 2.0;
        double spawnY = player.field_70163_u + player.func_70047_e();
        double spawnZ = player.field_70161_v + look.field_72449_c * 2.0;

        Entity entity = spawnEntity(world, spawnX, spawnY, spawnZ);
        if (entity != null) {
            // The starting velocity is the full look vector times 0.2, vertical part included.
            // Facing straight ahead along +x gives (0.2, 0, 0).
            entity.field_70159_w = look.field_72450_a * 0.2;
            entity.field_70181_x = look.field_72448_b * 0.2;
            entity.field_70179_y = look.field_72449_c * 0.2;

            if (!player.field_71075_bZ.field_75098_d) {
                itemstack.func_190918_g(1);
            }

            return new ActionResult<>(EnumActionResult.SUCCESS, itemstack);
        }

        // FAIL returns the same stack unchanged, so nothing is consumed.
        return new ActionResult<>(EnumActionResult.FAIL, itemstack);
    }

    /**
     * The getters return the constructor values as given.
     */
    public int getPrimaryColor() {
        return primaryColor;
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    public ResourceLocation getEntityId() {
        return entityId;
    }
}
