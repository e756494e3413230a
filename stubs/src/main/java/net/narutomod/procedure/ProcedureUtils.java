// Stand-in for NarutoMod's ProcedureUtils, written from this project's calls: helpers computing from their
// arguments (ray traces over the world's entities and blocks, angles, vectors, knockback, inventory and
// ownership look-ups).
package net.narutomod.procedure;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;

import com.google.common.collect.Iterables;

import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.inventory.EntityEquipmentSlot;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.potion.PotionEffect;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.DamageSource;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.RayTraceResult;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.common.FMLCommonHandler;

public class ProcedureUtils {

    public static final DamageSource AMATERASU = new DamageSource("amaterasu").func_76348_h().func_76361_j();
    public static final DamageSource SPECIAL_DAMAGE = new DamageSource("ninjutsu_special").func_76348_h();
    private static final Random RNG = new Random();
    // the one owner record of a stack (ItemDojutsu.Base.setOwner/isOwner keep it through these)
    private static final String OWNER_KEY = "narutomod:owner";

    public static boolean rngBoolean() {
        return RNG.nextBoolean();
    }

    public static boolean advancementAchieved(EntityPlayerMP player, String id) {
        net.minecraft.advancements.Advancement adv = player.field_71133_b.func_191949_aK().func_192778_a(new net.minecraft.util.ResourceLocation(id));
        return adv != null && player.func_192039_O().func_192747_a(adv).func_192105_a();
    }

    // --- inventory and ownership ---

    public static ItemStack getMatchingItemStack(EntityLivingBase entity, Item item) {
        if (entity instanceof EntityPlayer) {
            EntityPlayer player = (EntityPlayer) entity;
            for (ItemStack stack : Iterables.concat(player.field_71071_by.field_70462_a, player.field_71071_by.field_70460_b, player.field_71071_by.field_184439_c)) {
                if (!stack.func_190926_b() && stack.func_77973_b() == item) {
                    return stack;
                }
            }
            return null;
        }
        for (ItemStack stack : entity.func_184209_aF()) {
            if (!stack.func_190926_b() && stack.func_77973_b() == item) {
                return stack;
            }
        }
        return null;
    }

    public static boolean hasItemInInventory(EntityLivingBase entity, Item item) {
        return getMatchingItemStack(entity, item) != null;
    }

    public static void swapItemToSlot(EntityPlayer player, EntityEquipmentSlot slot, ItemStack stack) {
        ItemStack old = player.func_184582_a(slot);
        int i = player.field_71071_by.field_70462_a.indexOf(stack);
        player.func_184201_a(slot, stack);
        if (i >= 0) {
            player.field_71071_by.field_70462_a.set(i, old);
        } else if (!old.func_190926_b() && !player.field_71071_by.func_70441_a(old)) {
            player.func_71019_a(old, false);
        }
    }

    public static UUID getOwnerId(ItemStack stack) {
        NBTTagCompound tag = stack.func_77978_p();
        return tag != null && tag.func_150297_b(OWNER_KEY, 8) ? UUID.fromString(tag.func_74779_i(OWNER_KEY)) : null;
    }

    public static void setOriginalOwner(ItemStack stack, UUID id) {
        if (!stack.func_77942_o()) {
            stack.func_77982_d(new NBTTagCompound());
        }
        stack.func_77978_p().func_74778_a(OWNER_KEY, id.toString());
    }

    public static void setOriginalOwner(EntityLivingBase entity, ItemStack stack) {
        setOriginalOwner(stack, entity.func_110124_au());
    }

    public static boolean isOriginalOwner(EntityLivingBase entity, ItemStack stack) {
        return entity.func_110124_au().equals(getOwnerId(stack));
    }

    public static EntityLivingBase searchLivingMatchingId(UUID id) {
        MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
        if (server == null) {
            return null;
        }
        for (WorldServer world : server.field_71305_c) {
            Entity e = world.func_175733_a(id);
            if (e instanceof EntityLivingBase) {
                return (EntityLivingBase) e;
            }
        }
        return null;
    }

    // --- attributes ---

    public static double getAttackSpeed(EntityLivingBase entity) {
        IAttributeInstance attr = entity.func_110148_a(SharedMonsterAttributes.field_188790_f);
        return attr != null ? attr.func_111126_e() : 4.0;
    }

    public static double getModifiedAttackDamage(EntityLivingBase entity) {
        IAttributeInstance attr = entity.func_110148_a(SharedMonsterAttributes.field_111264_e);
        return attr != null ? attr.func_111126_e() : 1.0;
    }

    public static double getReachDistance(EntityLivingBase entity) {
        if (entity instanceof EntityPlayer) {
            return ((EntityPlayer) entity).func_184812_l_() ? 5.0 : 4.5;
        }
        return entity.field_70130_N * 2.0 + 1.0;
    }

    // Jutsu cooldowns and costs scale down as the player's ninja level rises, to half at level 100.
    public static double getCooldownModifier(EntityPlayer player) {
        return 1.0 - Math.min(net.narutomod.PlayerTracker.getNinjaLevel(player), 100.0) / 200.0;
    }

    public static void purgeHarmfulEffects(EntityLivingBase entity) {
        for (PotionEffect effect : new java.util.ArrayList<>(entity.func_70651_bq())) {
            if (effect.func_188419_a().func_76398_f()) {
                entity.func_184589_d(effect.func_188419_a());
            }
        }
    }

    // --- vectors and angles ---

    public static Vec3d getMotion(Entity entity) {
        return new Vec3d(entity.field_70159_w, entity.field_70181_x, entity.field_70179_y);
    }

    public static void setVelocity(Entity entity, double x, double y, double z) {
        entity.field_70159_w = x;
        entity.field_70181_x = y;
        entity.field_70179_y = z;
        entity.field_70133_I = true;
    }

    public static float getYawFromVec(Vec3d vec) {
        return (float) (-MathHelper.func_181159_b(vec.field_72450_a, vec.field_72449_c) * (180.0 / Math.PI));
    }

    public static float getPitchFromVec(Vec3d vec) {
        double horizontal = Math.sqrt(vec.field_72450_a * vec.field_72450_a + vec.field_72449_c * vec.field_72449_c);
        return (float) (-MathHelper.func_181159_b(vec.field_72448_b, horizontal) * (180.0 / Math.PI));
    }

    public static Vec2f getYawPitchFromVec(Vec3d vec) {
        return new Vec2f(getYawFromVec(vec), getPitchFromVec(vec));
    }

    public static float interpolateRotation(float prev, float current, float partialTicks) {
        return prev + Vec2f.wrapDegrees(current - prev) * partialTicks;
    }

    // Pushes the entity away from the source, harder the closer it is (within range); returns the push.
    public static Vec3d pushEntity(Entity source, Entity entity, double range, float strength) {
        return pushEntity(source.func_174791_d(), entity, range, strength);
    }

    public static Vec3d pushEntity(Vec3d from, Entity entity, double range, float strength) {
        Vec3d dir = entity.func_174791_d().func_178788_d(from);
        double dist = dir.func_72433_c();
        if (dist >= range) {
            return Vec3d.field_186680_a;
        }
        Vec3d push = (dist > 1.0E-4 ? dir.func_72432_b() : new Vec3d(0.0, 1.0, 0.0)).func_186678_a(strength * (1.0 - dist / range));
        setVelocity(entity, entity.field_70159_w + push.field_72450_a, entity.field_70181_x + push.field_72448_b + 0.1, entity.field_70179_y + push.field_72449_c);
        return push;
    }

    // Moves the entity towards the point, by at most strength per tick.
    public static void pullEntity(Vec3d to, Entity entity, float strength) {
        Vec3d dir = to.func_178788_d(entity.func_174791_d());
        double dist = dir.func_72433_c();
        Vec3d pull = dist > strength ? dir.func_186678_a(strength / dist) : dir;
        setVelocity(entity, pull.field_72450_a, pull.field_72448_b, pull.field_72449_c);
    }

    // --- ray traces ---

    public static RayTraceResult raytraceBlocks(Entity entity, double range) {
        Vec3d start = entity.func_174824_e(1.0f);
        Vec3d end = start.func_178787_e(entity.func_70040_Z().func_186678_a(range));
        RayTraceResult hit = entity.field_70170_p.func_147447_a(start, end, false, true, false);
        return hit != null ? hit : new RayTraceResult(RayTraceResult.Type.MISS, end, null, new BlockPos(end));
    }

    public static RayTraceResult objectEntityLookingAt(Entity entity, double range) {
        return objectEntityLookingAt(entity, range, 0.0);
    }

    // With missResult, nothing hit gives a MISS at the end of the ray instead of null.
    public static RayTraceResult objectEntityLookingAt(Entity entity, double range, boolean missResult) {
        RayTraceResult hit = objectEntityLookingAt(entity, range);
        if (hit == null && missResult) {
            Vec3d end = entity.func_174824_e(1.0f).func_178787_e(entity.func_70040_Z().func_186678_a(range));
            return new RayTraceResult(RayTraceResult.Type.MISS, end, null, new BlockPos(end));
        }
        return hit;
    }

    public static RayTraceResult objectEntityLookingAt(Entity entity, double range, double grow) {
        return lookingAt(entity, range, grow, e -> false);
    }

    public static RayTraceResult objectEntityLookingAt(Entity entity, double range, double grow, Entity excludeEntity) {
        return lookingAt(entity, range, grow, e -> e == excludeEntity);
    }

    public static RayTraceResult objectEntityLookingAt(Entity entity, double range, double grow, Class<? extends Entity> excludeClass) {
        return lookingAt(entity, range, grow, e -> excludeClass != null && excludeClass.isInstance(e));
    }

    // The nearest entity (not excluded) whose box, grown by grow, the look ray passes through before
    // any block; else the block hit; null when nothing is within range.
    private static RayTraceResult lookingAt(Entity entity, double range, double grow, Predicate<Entity> exclude) {
        Vec3d start = entity.func_174824_e(1.0f);
        Vec3d look = entity.func_70040_Z();
        Vec3d end = start.func_178787_e(look.func_186678_a(range));
        RayTraceResult blockHit = entity.field_70170_p.func_147447_a(start, end, false, true, false);
        double blockDist = blockHit != null ? start.func_72438_d(blockHit.field_72307_f) : range;
        AxisAlignedBB area = entity.func_174813_aQ().func_72321_a(look.field_72450_a * range, look.field_72448_b * range, look.field_72449_c * range).func_186662_g(1.0 + grow);
        Entity nearest = null;
        Vec3d nearestHit = null;
        double nearestDist = blockDist;
        for (Entity e : entity.field_70170_p.func_72839_b(entity, area)) {
            if (!e.func_70067_L() || exclude.test(e) || e == entity.func_184187_bx()) {
                continue;
            }
            AxisAlignedBB box = e.func_174813_aQ().func_186662_g(e.func_70111_Y() + grow);
            RayTraceResult hit = box.func_72327_a(start, end);
            Vec3d at = box.func_72318_a(start) ? start : hit != null ? hit.field_72307_f : null;
            if (at != null) {
                double d = start.func_72438_d(at);
                if (d < nearestDist) {
                    nearest = e;
                    nearestHit = at;
                    nearestDist = d;
                }
            }
        }
        if (nearest != null) {
            return new RayTraceResult(nearest, nearestHit);
        }
        return blockHit;
    }

    // --- blocks ---

    public static int getTopSolidBlockY(World world, BlockPos pos) {
        BlockPos p = pos;
        while (p.func_177956_o() > 0 && !world.func_180495_p(p.func_177977_b()).func_185904_a().func_76230_c()) {
            p = p.func_177977_b();
        }
        return p.func_177956_o();
    }

    public static Map<BlockPos, IBlockState> getNonAirBlocks(World world, AxisAlignedBB box) {
        Map<BlockPos, IBlockState> map = new HashMap<>();
        for (BlockPos pos : BlockPos.func_191532_a(MathHelper.func_76128_c(box.field_72340_a), MathHelper.func_76128_c(box.field_72338_b),
                MathHelper.func_76128_c(box.field_72339_c), MathHelper.func_76128_c(box.field_72336_d), MathHelper.func_76128_c(box.field_72337_e),
                MathHelper.func_76128_c(box.field_72334_f))) {
            if (!world.func_175623_d(pos)) {
                map.put(pos.func_185334_h(), world.func_180495_p(pos));
            }
        }
        return map;
    }

    // Breaks the block (up to the given hardness) with the given chance; it drops itself with dropChance.
    public static void breakBlockAndDropWithChance(World world, BlockPos pos, float maxHardness, float chance, float dropChance) {
        IBlockState state = world.func_180495_p(pos);
        float hardness = state.func_185887_b(world, pos);
        if (!world.func_175623_d(pos) && hardness >= 0.0f && hardness <= maxHardness && world.field_73012_v.nextFloat() < chance) {
            world.func_175655_b(pos, world.field_73012_v.nextFloat() < dropChance);
        }
    }

    /**
     * Does nothing in this stub, while NarutoMod's version shows a puff of smoke at the entity
     * when it is called.
     */
    public static void poofWithSmoke(Entity entity) {
    }

    public static class BB {
        public static Vec3d getCenter(AxisAlignedBB bb) {
            return new Vec3d((bb.field_72340_a + bb.field_72336_d) / 2.0, (bb.field_72338_b + bb.field_72337_e) / 2.0, (bb.field_72339_c + bb.field_72334_f) / 2.0);
        }
    }

    public static class Vec2f {
        public final float x;
        public final float y;

        public Vec2f(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public static float wrapDegrees(float value) {
            return MathHelper.func_76142_g(value);
        }
    }

    // A 3x3 rotation, built up by rotations about the axes (radians) and applied to vectors.
    public static class RotationMatrix {
        private double[] m = { 1, 0, 0, 0, 1, 0, 0, 0, 1 };

        private RotationMatrix multiply(double[] r) {
            double[] out = new double[9];
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    out[i * 3 + j] = r[i * 3] * this.m[j] + r[i * 3 + 1] * this.m[3 + j] + r[i * 3 + 2] * this.m[6 + j];
                }
            }
            this.m = out;
            return this;
        }

        public RotationMatrix rotateX(float angle) {
            double c = Math.cos(angle), s = Math.sin(angle);
            return this.multiply(new double[] { 1, 0, 0, 0, c, -s, 0, s, c });
        }

        public RotationMatrix rotateY(float angle) {
            double c = Math.cos(angle), s = Math.sin(angle);
            return this.multiply(new double[] { c, 0, s, 0, 1, 0, -s, 0, c });
        }

        public RotationMatrix rotateZ(float angle) {
            double c = Math.cos(angle), s = Math.sin(angle);
            return this.multiply(new double[] { c, -s, 0, s, c, 0, 0, 0, 1 });
        }

        public Vec3d transform(Vec3d v) {
            return new Vec3d(this.m[0] * v.field_72450_a + this.m[1] * v.field_72448_b + this.m[2] * v.field_72449_c,
                    this.m[3] * v.field_72450_a + this.m[4] * v.field_72448_b + this.m[5] * v.field_72449_c,
                    this.m[6] * v.field_72450_a + this.m[7] * v.field_72448_b + this.m[8] * v.field_72449_c);
        }
    }
}
