/*
 * Blows a cone of wind on right-click, but only while an active Susanoo exists. The server side of
 * the click damages and pushes living entities and redirects thrown projectiles inside a 15-block,
 * 45-degree cone, then sets a 20-tick cooldown. The client side of the same click draws coloured
 * dust and cloud particles along the player's look and plays a sound. Both sides take their colour
 * from the susanoo_color integer in the stack's NBT, which getColorComponents splits into RGB
 * fractions.
 */
package com.velralio.shinobiaddon.items.weapons;

import com.velralio.shinobiaddon.jutsu.dojutsuabilities.SusanooAbilityInt;

import java.util.List;

import net.minecraft.client.util.ITooltipFlag;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.projectile.EntityThrowable;
import net.minecraft.init.SoundEvents;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.ActionResult;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumActionResult;
import net.minecraft.util.EnumHand;
import net.minecraft.util.EnumParticleTypes;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.TextFormatting;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

/**
 * Susanoo Fan weapon that can only be used when an active Susanoo exists
 * The fan's color is read from its NBT
 * Right-click creates a blowing attack that pushes enemies away and deflects projectiles
 */
public class ItemSusanooFan extends Item {

	public ItemSusanooFan() {
        this.func_77625_d(1); // Stack size 1
        this.func_77656_e(0); // Never breaks
        this.func_77655_b("susanoo_fan");
        this.setRegistryName("susanoo_fan");
    }
    
    @Override
    public ActionResult<ItemStack> func_77659_a(World worldIn, EntityPlayer playerIn, EnumHand handIn) {
        ItemStack stack = playerIn.func_184586_b(handIn);
        
        // Check if player has an active Susanoo
        if (!SusanooAbilityInt.hasActiveSusanoo(playerIn)) {
            return new ActionResult<>(EnumActionResult.FAIL, stack);
        }
        
        // The same click runs on both logical sides; splitting here keeps damage and motion on the
        // server while the client only draws effects.
        if (!worldIn.field_72995_K) {
            // Server side - perform blowing attack
            blowAttack(playerIn, worldIn, stack);
            
            // Damage the fan slightly
            stack.func_77972_a(1, playerIn);
            
            // Apply cooldown
            playerIn.func_184811_cZ().func_185145_a(this, 20);
        } else {
            // Client side - spawn particles
            int color = getFanColor(stack);
            spawnParticles(playerIn, worldIn, color);
            
            // Play a swooshing sound
            worldIn.func_184148_a(playerIn, playerIn.field_70165_t, playerIn.field_70163_u, playerIn.field_70161_v, 
                SoundEvents.field_187606_E, SoundCategory.PLAYERS, 1.0F, 0.5F);
        }
        
        // SUCCESS is returned on both sides, although the cooldown is applied only on the server.
        return new ActionResult<>(EnumActionResult.SUCCESS, stack);
    }
    
    /**
     * Requires both the tag and the key; a stored 0 comes back as 0, not as the default.
     */
    public int getFanColor(ItemStack stack) {
        if (stack.func_77942_o() && stack.func_77978_p().func_74764_b("susanoo_color")) {
            return stack.func_77978_p().func_74762_e("susanoo_color");
        }
        return 0xC90076; // Default purple color if none is set
    }
    
    /**
     * Creates the tag compound first when it is missing, so the write never targets an absent tag;
     * an existing colour is overwritten.
     */
    public void setFanColor(ItemStack stack, int color) {
        if (!stack.func_77942_o()) {
            stack.func_77982_d(new NBTTagCompound());
        }
        stack.func_77978_p().func_74768_a("susanoo_color", color);
    }
    
    /**
     * Splits a packed 0xRRGGBB int into 0–1 floats, so the default 0xC90076 becomes about 0.79,
     * 0.0 and 0.46; any bits above the low 24 are masked off.
     */
    private float[] getColorComponents(int color) {
        float red = ((color >> 16) & 0xFF) / 255.0F;
        float green = ((color >> 8) & 0xFF) / 255.0F;
        float blue = (color & 0xFF) / 255.0F;
        return new float[] { red, green, blue };
    }
    
    private void blowAttack(EntityPlayer player, World world, ItemStack stack) {
        // Configuration - all in one place for easy adjustment
        float range = 15.0F;
        float angle = 45.0F;
        float damageAmount = 6.0F;
        float knockbackStrength = 2.0F;
        
        // Calculate attack direction
        Vec3d look = player.func_70040_Z();
        // The cone starts at eye height rather than the feet, so it lines up with where the player
        // is looking.
        Vec3d playerPos = player.func_174791_d().func_72441_c(0, player.func_70047_e(), 0);
        
        // Calculate angle threshold
        float radians = (float) Math.toRadians(angle / 2);
        // Half of 45 degrees is 22.5, whose cosine is about 0.924; a target is inside the cone
        // when the dot product of the look vector and its unit direction exceeds that.
        float cosAngle = MathHelper.func_76134_b(radians);
        
        // Create a bounding box for detection
        AxisAlignedBB aabb = new AxisAlignedBB(
            playerPos.field_72450_a - range, playerPos.field_72448_b - range, playerPos.field_72449_c - range,
            playerPos.field_72450_a + range, playerPos.field_72448_b + range, playerPos.field_72449_c + range
        );
        
        // Find and damage/knockback entities
        List<EntityLivingBase> entities = world.func_175647_a(EntityLivingBase.class, aabb, 
            entity -> entity != player && !entity.func_184191_r(player));
            
        // The search box is a 30-block cube around the eyes, so targets in its corners beyond 15
        // blocks are dropped by the distance check below; the player and the player's teammates
        // are excluded by the filter.
        for (EntityLivingBase entity : entities) {
            // Aiming at the body's midpoint rather than the feet keeps tall entities in the cone
            // when looked at directly.
            Vec3d entityPos = entity.func_174791_d().func_72441_c(0, entity.field_70131_O / 2, 0);
            Vec3d toEntity = entityPos.func_178788_d(playerPos);
            double distance = toEntity.func_72433_c();
            
            if (distance <= range) {
                toEntity = toEntity.func_72432_b();
                double dot = look.func_72430_b(toEntity);
                
                if (dot > cosAngle) {
                    // Calculate damage with falloff
                    float damageMultiplier = 1.0F - (float)(distance / range);
                    // Damage falls off linearly: a target 6 blocks away takes 6 × (1 − 6/15) =
                    // 3.6, and one at exactly 15 takes 0.
                    float finalDamage = damageAmount * damageMultiplier;
                    
                    // Apply damage
                    entity.func_70097_a(DamageSource.func_76365_a(player), finalDamage);
                    
                    // Apply knockback (push away from player)
                    Vec3d knockback = look.func_186678_a(knockbackStrength);
                    // The push follows the look direction, not the line from player to target, at
                    // strength 2. Vertical motion is 0.5 plus half the look's y, so looking level
                    // lifts by 0.5 and looking straight down gives −0.5. The velocity flag set
                    // next sends the change to clients.
                    entity.func_70024_g(knockback.field_72450_a, 
                                         0.5 + (knockback.field_72448_b * 0.5), 
                                         knockback.field_72449_c);
                    
                    // Mark velocity for sync
                    entity.field_70133_I = true;
                    
                    // Add lightweight particles
                    if (world instanceof WorldServer) {
                        int color = getFanColor(stack);
                        float[] colors = getColorComponents(color);
                        
                        // With a count of 0 the server spawns each particle using the three
                        // offsets as its motion, which REDSTONE reads as colour, so all 5 puffs
                        // take the fan colour.
                        for (int i = 0; i < 5; ++i) {
                            ((WorldServer) world).func_175739_a(
                                EnumParticleTypes.REDSTONE, 
                                entity.field_70165_t + world.field_73012_v.nextDouble() - 0.5D, 
                                entity.field_70163_u + world.field_73012_v.nextDouble() * entity.field_70131_O, 
                                entity.field_70161_v + world.field_73012_v.nextDouble() - 0.5D, 
                                0,
                                colors[0], 
                                colors[1], 
                                colors[2],
                                1.0D,
                                new int[0]
                            );
                        }
                    }
                }
            }
        }
        
        // Find and deflect projectiles
        List<EntityThrowable> projectiles = world.func_72872_a(EntityThrowable.class, aabb);
        
        for (EntityThrowable projectile : projectiles) {
            // Projectiles the player threw are left alone; one with no thrower still counts as
            // foreign and can be deflected.
            if (projectile.func_85052_h() != player) {
                // Unlike living targets, projectiles are measured from their base position rather
                // than their middle.
                Vec3d projPos = projectile.func_174791_d();
                Vec3d toProj = projPos.func_178788_d(playerPos);
                double distance = toProj.func_72433_c();
                
                if (distance <= range) {
                    toProj = toProj.func_72432_b();
                    double dot = look.func_72430_b(toProj);
                    
                    if (dot > cosAngle) {
                        // The new direction is normalize(2·look − toProj), steered mostly along
                        // the look and away from the incoming angle, and the speed is reset to 1.5
                        // whatever it was. With look (0,0,1) and the projectile straight ahead,
                        // the result is (0,0,1).
                        Vec3d deflection = look.func_186678_a(2.0).func_178787_e(toProj.func_186678_a(-1.0)).func_72432_b();
                        projectile.field_70159_w = deflection.field_72450_a * 1.5;
                        projectile.field_70181_x = deflection.field_72448_b * 1.5;
                        projectile.field_70179_y = deflection.field_72449_c * 1.5;
                        projectile.field_70133_I = true;
                    }
                }
            }
        }
    }
    
    /**
     * Client-only visuals; nothing here changes entities or the world.
     */
    private void spawnParticles(EntityPlayer player, World world, int color) {
        float[] colors = getColorComponents(color);
        Vec3d look = player.func_70040_Z();
        Vec3d pos = player.func_174791_d().func_72441_c(0, player.func_70047_e(), 0);
        
        // Lightweight particles for blowing effect
        for (int i = 0; i < 50; i++) {
            float spread = 0.3F;
            Vec3d offset = look.func_72441_c(
                (world.field_73012_v.nextDouble() - 0.5D) * spread,
                (world.field_73012_v.nextDouble() - 0.5D) * spread,
                (world.field_73012_v.nextDouble() - 0.5D) * spread
            );
            // Jitter of ±0.15 per axis added to the unit look vector, then renormalised, fans the
            // particles out in a narrow cone reaching up to 15 blocks.
            offset = offset.func_72432_b();
            
            double distance = world.field_73012_v.nextDouble() * 15.0D;
            double x = pos.field_72450_a + offset.field_72450_a * distance;
            double y = pos.field_72448_b + offset.field_72448_b * distance;
            double z = pos.field_72449_c + offset.field_72449_c * distance;
            
            // About 70% coloured dust and 30% cloud that drifts outward at a tenth of its
            // direction vector.
            if (world.field_73012_v.nextFloat() < 0.7f) {
                // For REDSTONE the three speed arguments are read as the RGB colour.
                world.func_175688_a(
                    EnumParticleTypes.REDSTONE, 
                    x, y, z, 
                    colors[0], colors[1], colors[2],
                    new int[0]
                );
            } else {
                world.func_175688_a(
                    EnumParticleTypes.CLOUD, 
                    x, y, z, 
                    offset.field_72450_a * 0.1, 
                    offset.field_72448_b * 0.1, 
                    offset.field_72449_c * 0.1,
                    new int[0]
                );
            }
        }
        
        // Add some close particles around the player
        for (int i = 0; i < 10; i++) {
            // Ten more dust particles within ±0.25 blocks of the eyes mark the source of the gust.
            double offsetX = (world.field_73012_v.nextDouble() - 0.5D) * 0.5D;
            double offsetY = (world.field_73012_v.nextDouble() - 0.5D) * 0.5D;
            double offsetZ = (world.field_73012_v.nextDouble() - 0.5D) * 0.5D;
            
            world.func_175688_a(
                EnumParticleTypes.REDSTONE, 
                pos.field_72450_a + offsetX, 
                pos.field_72448_b + offsetY, 
                pos.field_72449_c + offsetZ, 
                colors[0], colors[1], colors[2],
                new int[0]
            );
        }
    }
    
    @Override
    @SideOnly(Side.CLIENT)
    public void func_77624_a(ItemStack stack, World world, List<String> tooltip, ITooltipFlag flag) {
        super.func_77624_a(stack, world, tooltip, flag);
        
        tooltip.add(net.minecraft.util.text.TextFormatting.GOLD + "Manifested by a Susanoo");
        tooltip.add(net.minecraft.util.text.TextFormatting.GRAY + "Requires active Susanoo to use");
        }
    
    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Unlike the sword items, this compares the two stacks instead of using slotChanged, so
        // whether the animation plays depends only on ItemStack.func_179545_c.
        return !ItemStack.func_179545_c(oldStack, newStack);
    }
    
    @Override
    public boolean func_77662_d() {
        return true;
    }
    
    @Override
    public boolean func_77629_n_() {
        return true;
    }
}
