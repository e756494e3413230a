// Stand-in for Minecraft's Entity, written from this project's calls: id, position, motion,
// rotation, world, tick count, death, Forge's entity data, bounding box, data manager, NBT (written
// and read back), riding, the sneaking and sprinting flags.
package net.minecraft.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.command.ICommandSender;
import net.minecraft.entity.item.EntityItem;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.nbt.NBTTagDouble;
import net.minecraft.nbt.NBTTagFloat;
import net.minecraft.nbt.NBTTagList;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.scoreboard.Team;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.DamageSource;
import net.minecraft.util.EnumFacing;
import net.minecraft.util.EnumHand;
import net.minecraft.util.SoundCategory;
import net.minecraft.util.SoundEvent;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.Vec3d;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.TextComponentString;
import net.minecraft.util.text.translation.I18n;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.fml.common.registry.EntityEntry;
import net.minecraftforge.fml.common.registry.ForgeRegistries;

/**
 * Base entity holding position, motion, rotation, riding links and flags packed into the synced
 * flag byte, and saving under its registered entity name in NBT. Unlike Minecraft, brightness,
 * render-range and inside-opaque-block checks return fixed values here, and getCapability always
 * gives null. Changing dimension here moves this same instance into the target world and returns
 * it, where Minecraft builds a new entity there and copies this one's data into it.
 */
public abstract class Entity implements ICommandSender {
    private static int nextEntityID;
    private static final DataParameter<Byte> FLAGS = EntityDataManager.func_187226_a(Entity.class, DataSerializers.field_187191_a);
    private static final DataParameter<String> CUSTOM_NAME = EntityDataManager.func_187226_a(Entity.class, DataSerializers.field_187194_d);
    private static final DataParameter<Boolean> CUSTOM_NAME_VISIBLE = EntityDataManager.func_187226_a(Entity.class, DataSerializers.field_187198_h);
    private static final DataParameter<Boolean> NO_GRAVITY = EntityDataManager.func_187226_a(Entity.class, DataSerializers.field_187198_h);

    private int entityId;
    protected UUID entityUniqueID;
    private NBTTagCompound customEntityData;
    private AxisAlignedBB boundingBox;
    private Entity ridingEntity;
    private final List<Entity> riddenByEntities = new ArrayList<>();
    private int fire;
    private boolean invulnerable;

    public World field_70170_p;
    public double field_70169_q;
    public double field_70167_r;
    public double field_70166_s;
    public double field_70165_t;
    public double field_70163_u;
    public double field_70161_v;
    public double field_70159_w;
    public double field_70181_x;
    public double field_70179_y;
    public float field_70177_z;
    public float field_70125_A;
    public float field_70126_B;
    public float field_70127_C;
    public boolean field_70122_E;
    public boolean field_70132_H;
    public boolean field_70133_I;
    public boolean field_70128_L;
    public float field_70130_N = 0.6F;
    public float field_70131_O = 1.8F;
    public float field_70140_Q;
    public float field_70143_R;
    public double field_70142_S;
    public double field_70137_T;
    public double field_70136_U;
    public float field_70138_W;
    public boolean field_70145_X;
    protected Random field_70146_Z = new Random();
    public int field_70173_aa;
    public int field_70172_ad;
    protected boolean field_70178_ae;
    protected EntityDataManager field_70180_af;
    public int field_71093_bK;
    public boolean field_70158_ak;
    public boolean field_70160_al;

    public Entity(World worldIn) {
        this.entityId = nextEntityID++;
        this.entityUniqueID = UUID.randomUUID();
        this.field_70170_p = worldIn;
        this.boundingBox = new AxisAlignedBB(0, 0, 0, 0, 0, 0);
        if (worldIn != null) {
            this.field_71093_bK = worldIn.field_73011_w.getDimension();
        }
        this.field_70180_af = new EntityDataManager(this);
        this.field_70180_af.func_187214_a(FLAGS, (byte) 0);
        this.field_70180_af.func_187214_a(CUSTOM_NAME, "");
        this.field_70180_af.func_187214_a(CUSTOM_NAME_VISIBLE, false);
        this.field_70180_af.func_187214_a(NO_GRAVITY, false);
        this.func_70088_a();
    }

    protected abstract void func_70088_a();

    protected abstract void func_70037_a(NBTTagCompound compound);

    protected abstract void func_70014_b(NBTTagCompound compound);

    public NBTTagCompound getEntityData() {
        if (this.customEntityData == null) {
            this.customEntityData = new NBTTagCompound();
        }
        return this.customEntityData;
    }

    public int func_145782_y() {
        return this.entityId;
    }

    public void func_145769_d(int id) {
        this.entityId = id;
    }

    public UUID func_110124_au() {
        return this.entityUniqueID;
    }

    public void func_184221_a(UUID uniqueId) {
        this.entityUniqueID = uniqueId;
    }

    public EntityDataManager func_184212_Q() {
        return this.field_70180_af;
    }

    public void func_184206_a(DataParameter<?> key) {
    }

    public boolean equals(Object other) {
        return other instanceof Entity && ((Entity) other).entityId == this.entityId;
    }

    public int hashCode() {
        return this.entityId;
    }

    // host: the name an entity class was registered under (EntityEntry), or null
    public static String registeredName(Class<?> cls) {
        for (EntityEntry entry : ForgeRegistries.ENTITIES.getValuesCollection()) {
            if (entry.getEntityClass() == cls) {
                return entry.getName();
            }
        }
        return null;
    }

    @Override
    public String func_70005_c_() {
        if (this.func_145818_k_()) {
            return this.func_95999_t();
        }
        String name = registeredName(this.getClass());
        return I18n.func_74838_a("entity." + (name == null ? "generic" : name) + ".name");
    }

    @Override
    public ITextComponent func_145748_c_() {
        return new TextComponentString(this.func_70005_c_());
    }

    public void func_96094_a(String name) {
        this.field_70180_af.func_187227_b(CUSTOM_NAME, name);
    }

    public String func_95999_t() {
        return this.field_70180_af.func_187225_a(CUSTOM_NAME);
    }

    public boolean func_145818_k_() {
        return !this.field_70180_af.func_187225_a(CUSTOM_NAME).isEmpty();
    }

    public void func_174805_g(boolean alwaysRenderNameTag) {
        this.field_70180_af.func_187227_b(CUSTOM_NAME_VISIBLE, alwaysRenderNameTag);
    }

    public void func_70106_y() {
        this.field_70128_L = true;
    }

    public boolean func_70089_S() {
        return !this.field_70128_L;
    }

    public void func_70071_h_() {
        this.func_70030_z();
    }

    public void func_70030_z() {
        this.field_70169_q = this.field_70165_t;
        this.field_70167_r = this.field_70163_u;
        this.field_70166_s = this.field_70161_v;
        this.field_70126_B = this.field_70177_z;
        this.field_70127_C = this.field_70125_A;
        if (this.fire > 0) {
            if (this.field_70178_ae) {
                this.fire = Math.max(0, this.fire - 4);
            } else {
                if (this.fire % 20 == 0 && !this.field_70170_p.field_72995_K) {
                    this.func_70097_a(DamageSource.field_76370_b, 1.0F);
                }
                --this.fire;
            }
        }
        if (!this.field_70170_p.field_72995_K) {
            this.setFlag(0, this.fire > 0);
        }
        if (this.field_70163_u < -64.0D) {
            this.func_70076_C();
        }
        this.func_145775_I();
    }

    protected void func_70076_C() {
        this.func_70106_y();
    }

    protected boolean getFlag(int flag) {
        return (this.field_70180_af.func_187225_a(FLAGS) & 1 << flag) != 0;
    }

    protected void setFlag(int flag, boolean set) {
        byte b = this.field_70180_af.func_187225_a(FLAGS);
        this.field_70180_af.func_187227_b(FLAGS, (byte) (set ? b | 1 << flag : b & ~(1 << flag)));
    }

    public void func_70107_b(double x, double y, double z) {
        this.field_70165_t = x;
        this.field_70163_u = y;
        this.field_70161_v = z;
        float w = this.field_70130_N / 2.0F;
        this.boundingBox = new AxisAlignedBB(x - w, y, z - w, x + w, y + this.field_70131_O, z + w);
    }

    public void func_70012_b(double x, double y, double z, float yaw, float pitch) {
        this.field_70169_q = this.field_70142_S = x;
        this.field_70167_r = this.field_70137_T = y;
        this.field_70166_s = this.field_70136_U = z;
        this.field_70126_B = this.field_70177_z = yaw;
        this.field_70127_C = this.field_70125_A = pitch;
        this.func_70107_b(x, y, z);
    }

    public void func_82149_j(Entity entity) {
        this.func_70012_b(entity.field_70165_t, entity.field_70163_u, entity.field_70161_v, entity.field_70177_z, entity.field_70125_A);
    }

    public void func_70080_a(double x, double y, double z, float yaw, float pitch) {
        this.func_70012_b(x, y, z, yaw, pitch);
    }

    public void func_70634_a(double x, double y, double z) {
        this.func_70012_b(x, y, z, this.field_70177_z, this.field_70125_A);
    }

    protected void func_70101_b(float yaw, float pitch) {
        this.field_70177_z = yaw % 360.0F;
        this.field_70125_A = pitch % 360.0F;
    }

    protected void func_70105_a(float width, float height) {
        this.field_70130_N = width;
        this.field_70131_O = height;
        this.func_70107_b(this.field_70165_t, this.field_70163_u, this.field_70161_v);
    }

    public AxisAlignedBB func_174813_aQ() {
        return this.boundingBox;
    }

    @Nullable
    public AxisAlignedBB func_70046_E() {
        return null;
    }

    public float func_70111_Y() {
        return 0.0F;
    }

    public Vec3d func_70040_Z() {
        return this.func_70676_i(1.0F);
    }

    public Vec3d func_70676_i(float partialTicks) {
        return this.func_174806_f(this.field_70125_A, this.field_70177_z);
    }

    protected final Vec3d func_174806_f(float pitch, float yaw) {
        float f = MathHelper.func_76134_b(-yaw * 0.017453292F - (float) Math.PI);
        float f1 = MathHelper.func_76126_a(-yaw * 0.017453292F - (float) Math.PI);
        float f2 = -MathHelper.func_76134_b(-pitch * 0.017453292F);
        float f3 = MathHelper.func_76126_a(-pitch * 0.017453292F);
        return new Vec3d(f1 * f2, f3, f * f2);
    }

    @Override
    public Vec3d func_174791_d() {
        return new Vec3d(this.field_70165_t, this.field_70163_u, this.field_70161_v);
    }

    public Vec3d func_174824_e(float partialTicks) {
        return new Vec3d(this.field_70165_t, this.field_70163_u + this.func_70047_e(), this.field_70161_v);
    }

    public float func_70047_e() {
        return this.field_70131_O * 0.85F;
    }

    @Override
    public BlockPos func_180425_c() {
        return new BlockPos(this.field_70165_t, this.field_70163_u + 0.5D, this.field_70161_v);
    }

    public float func_70032_d(Entity other) {
        return (float) Math.sqrt(this.func_70068_e(other));
    }

    public double func_70068_e(Entity other) {
        return this.func_70092_e(other.field_70165_t, other.field_70163_u, other.field_70161_v);
    }

    public double func_70092_e(double x, double y, double z) {
        double dx = this.field_70165_t - x;
        double dy = this.field_70163_u - y;
        double dz = this.field_70161_v - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double func_70011_f(double x, double y, double z) {
        return Math.sqrt(this.func_70092_e(x, y, z));
    }

    public double func_174818_b(BlockPos pos) {
        return this.func_70092_e(pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p());
    }

    public double func_174831_c(BlockPos pos) {
        return this.func_70092_e(pos.func_177958_n() + 0.5D, pos.func_177956_o() + 0.5D, pos.func_177952_p() + 0.5D);
    }

    public void func_70024_g(double x, double y, double z) {
        this.field_70159_w += x;
        this.field_70181_x += y;
        this.field_70179_y += z;
        this.field_70160_al = true;
    }

    public void func_70016_h(double x, double y, double z) {
        this.field_70159_w = x;
        this.field_70181_x = y;
        this.field_70179_y = z;
    }

    // Moves by the given amounts; a solid block below stops a fall (no other block collision).
    public void func_70091_d(MoverType type, double x, double y, double z) {
        double nx = this.field_70165_t + x;
        double ny = this.field_70163_u + y;
        double nz = this.field_70161_v + z;
        this.field_70122_E = false;
        if (!this.field_70145_X && y < 0.0D) {
            // the first solid block on the way down stops the fall, however fast
            for (int by = MathHelper.func_76128_c(this.field_70163_u); by >= MathHelper.func_76128_c(ny); --by) {
                IBlockState state = this.field_70170_p.func_180495_p(new BlockPos(nx, by, nz));
                if (state.func_185904_a().func_76230_c()) {
                    ny = by + 1.0D;
                    this.field_70181_x = 0.0D;
                    this.field_70122_E = true;
                    this.field_70143_R = 0.0F;
                    break;
                }
            }
        }
        if (!this.field_70122_E && y < 0.0D) {
            this.field_70143_R -= (float) y;
        }
        this.field_70140_Q += (float) Math.sqrt(x * x + z * z) * 0.6F;
        this.func_70107_b(nx, ny, nz);
    }

    protected void func_145775_I() {
        AxisAlignedBB box = this.func_174813_aQ();
        for (int x = (int) Math.floor(box.field_72340_a + 0.001D); x <= (int) Math.floor(box.field_72336_d - 0.001D); ++x) {
            for (int y = (int) Math.floor(box.field_72338_b + 0.001D); y <= (int) Math.floor(box.field_72337_e - 0.001D); ++y) {
                for (int z = (int) Math.floor(box.field_72339_c + 0.001D); z <= (int) Math.floor(box.field_72334_f - 0.001D); ++z) {
                    BlockPos pos = new BlockPos(x, y, z);
                    IBlockState state = this.field_70170_p.func_180495_p(pos);
                    state.func_177230_c().func_180634_a(this.field_70170_p, pos, state, this);
                }
            }
        }
    }

    public boolean func_189652_ae() {
        return this.field_70180_af.func_187225_a(NO_GRAVITY);
    }

    public void func_189654_d(boolean noGravity) {
        this.field_70180_af.func_187227_b(NO_GRAVITY, noGravity);
    }

    public void func_70015_d(int seconds) {
        int ticks = seconds * 20;
        if (this.fire < ticks) {
            this.fire = ticks;
        }
    }

    public void func_70066_B() {
        this.fire = 0;
    }

    public boolean func_70027_ad() {
        boolean remote = this.field_70170_p != null && this.field_70170_p.field_72995_K;
        return !this.field_70178_ae && (this.fire > 0 || remote && this.getFlag(0));
    }

    public final boolean func_70045_F() {
        return this.field_70178_ae;
    }

    public boolean func_70093_af() {
        return this.getFlag(1);
    }

    public void func_70095_a(boolean sneaking) {
        this.setFlag(1, sneaking);
    }

    public boolean func_70051_ag() {
        return this.getFlag(3);
    }

    public void func_70031_b(boolean sprinting) {
        this.setFlag(3, sprinting);
    }

    public boolean func_82150_aj() {
        return this.getFlag(5);
    }

    public void func_82142_c(boolean invisible) {
        this.setFlag(5, invisible);
    }

    public boolean func_70067_L() {
        return false;
    }

    public boolean func_70104_M() {
        return false;
    }

    public void func_70108_f(Entity other) {
    }

    public boolean func_70097_a(DamageSource source, float amount) {
        if (this.func_180431_b(source)) {
            return false;
        }
        this.field_70133_I = true;
        return false;
    }

    public boolean func_180431_b(DamageSource source) {
        return this.invulnerable && source != DamageSource.field_76380_i
                && !(source.func_76346_g() instanceof EntityPlayer && ((EntityPlayer) source.func_76346_g()).func_184812_l_());
    }

    public void func_184224_h(boolean isInvulnerable) {
        this.invulnerable = isInvulnerable;
    }

    public boolean func_180427_aV() {
        return false;
    }

    public boolean func_70075_an() {
        return true;
    }

    public boolean func_85031_j(Entity entity) {
        return false;
    }

    public boolean func_184230_a(EntityPlayer player, EnumHand hand) {
        return false;
    }

    public void func_70100_b_(EntityPlayer player) {
    }

    public void func_70103_a(byte id) {
    }

    public boolean func_70090_H() {
        return this.func_70055_a(Material.field_151586_h);
    }

    public boolean func_70055_a(Material material) {
        BlockPos pos = new BlockPos(this.field_70165_t, this.field_70163_u + this.func_70047_e(), this.field_70161_v);
        return this.field_70170_p.func_180495_p(pos).func_185904_a() == material;
    }

    public boolean func_191953_am() {
        BlockPos feet = new BlockPos(this.field_70165_t, this.field_70163_u, this.field_70161_v);
        return this.field_70170_p.func_180495_p(feet).func_185904_a() == Material.field_151586_h
                || this.func_70090_H() || this.field_70170_p.func_72896_J();
    }

    public boolean func_70094_T() {
        return false;
    }

    public float func_70013_c() {
        return 1.0F;
    }

    public int func_70070_b() {
        return 15728880;
    }

    public boolean func_70112_a(double distance) {
        return true;
    }

    public boolean func_175149_v() {
        return false;
    }

    @Nullable
    public Team func_96124_cp() {
        String key = this instanceof EntityPlayer ? this.func_70005_c_() : this.entityUniqueID.toString();
        return this.field_70170_p.func_96441_U().func_96509_i(key);
    }

    public boolean func_184191_r(Entity other) {
        Team team = this.func_96124_cp();
        return team != null && team.func_142054_a(other.func_96124_cp());
    }

    public SoundCategory func_184176_by() {
        return SoundCategory.NEUTRAL;
    }

    public void func_184185_a(SoundEvent sound, float volume, float pitch) {
        this.field_70170_p.func_184148_a(null, this.field_70165_t, this.field_70163_u, this.field_70161_v, sound, this.func_184176_by(), volume, pitch);
    }

    @Nullable
    public EntityItem func_70099_a(ItemStack stack, float offsetY) {
        if (stack.func_190926_b()) {
            return null;
        }
        EntityItem item = new EntityItem(this.field_70170_p, this.field_70165_t, this.field_70163_u + offsetY, this.field_70161_v, stack);
        item.func_174869_p();
        this.field_70170_p.func_72838_d(item);
        return item;
    }

    // riding
    @Nullable
    public Entity func_184187_bx() {
        return this.ridingEntity;
    }

    public List<Entity> func_184188_bt() {
        return this.riddenByEntities;
    }

    public boolean func_184218_aH() {
        return this.ridingEntity != null;
    }

    public boolean func_184207_aI() {
        return !this.riddenByEntities.isEmpty();
    }

    @Nullable
    public Entity func_184179_bs() {
        return this.riddenByEntities.isEmpty() ? null : this.riddenByEntities.get(0);
    }

    public boolean func_184220_m(Entity entity) {
        return this.func_184205_a(entity, false);
    }

    public boolean func_184205_a(Entity entity, boolean force) {
        if (entity == this || !force && !entity.func_184228_n(this)) {
            return false;
        }
        if (this.ridingEntity != null) {
            this.func_184210_p();
        }
        this.ridingEntity = entity;
        entity.riddenByEntities.add(this);
        return true;
    }

    protected boolean func_184228_n(Entity passenger) {
        return this.riddenByEntities.isEmpty();
    }

    public void func_184210_p() {
        if (this.ridingEntity != null) {
            this.ridingEntity.riddenByEntities.remove(this);
            this.ridingEntity = null;
        }
    }

    public void func_184226_ay() {
        for (Entity passenger : new ArrayList<>(this.riddenByEntities)) {
            passenger.func_184210_p();
        }
    }

    public void func_184232_k(Entity passenger) {
        passenger.func_70107_b(this.field_70165_t, this.field_70163_u + this.func_70042_X() + passenger.func_70033_W(), this.field_70161_v);
    }

    public double func_70042_X() {
        return this.field_70131_O * 0.75D;
    }

    public double func_70033_W() {
        return 0.0D;
    }

    public void func_70098_U() {
        this.field_70159_w = 0.0D;
        this.field_70181_x = 0.0D;
        this.field_70179_y = 0.0D;
        this.func_70071_h_();
        if (this.ridingEntity != null) {
            this.ridingEntity.func_184232_k(this);
        }
    }

    // NBT
    public NBTTagCompound func_189511_e(NBTTagCompound compound) {
        compound.func_74782_a("Pos", this.newDoubleList(this.field_70165_t, this.field_70163_u, this.field_70161_v));
        compound.func_74782_a("Motion", this.newDoubleList(this.field_70159_w, this.field_70181_x, this.field_70179_y));
        NBTTagList rotation = new NBTTagList();
        rotation.func_74742_a(new NBTTagFloat(this.field_70177_z));
        rotation.func_74742_a(new NBTTagFloat(this.field_70125_A));
        compound.func_74782_a("Rotation", rotation);
        compound.func_74776_a("FallDistance", this.field_70143_R);
        compound.func_74777_a("Fire", (short) this.fire);
        compound.func_74757_a("OnGround", this.field_70122_E);
        compound.func_74768_a("Dimension", this.field_71093_bK);
        compound.func_74757_a("Invulnerable", this.invulnerable);
        compound.func_186854_a("UUID", this.entityUniqueID);
        if (this.func_145818_k_()) {
            compound.func_74778_a("CustomName", this.func_95999_t());
        }
        if (this.func_189652_ae()) {
            compound.func_74757_a("NoGravity", true);
        }
        if (this.customEntityData != null) {
            compound.func_74782_a("ForgeData", this.customEntityData);
        }
        this.func_70014_b(compound);
        return compound;
    }

    public void func_70020_e(NBTTagCompound compound) {
        NBTTagList pos = compound.func_150295_c("Pos", 6);
        NBTTagList motion = compound.func_150295_c("Motion", 6);
        NBTTagList rotation = compound.func_150295_c("Rotation", 5);
        this.field_70159_w = motion.func_150309_d(0);
        this.field_70181_x = motion.func_150309_d(1);
        this.field_70179_y = motion.func_150309_d(2);
        this.func_70012_b(pos.func_150309_d(0), pos.func_150309_d(1), pos.func_150309_d(2), rotation.func_150308_e(0), rotation.func_150308_e(1));
        this.field_70143_R = compound.func_74760_g("FallDistance");
        this.fire = compound.func_74765_d("Fire");
        this.field_70122_E = compound.func_74767_n("OnGround");
        this.field_71093_bK = compound.func_74762_e("Dimension");
        this.invulnerable = compound.func_74767_n("Invulnerable");
        if (compound.func_186855_b("UUID")) {
            this.entityUniqueID = compound.func_186857_a("UUID");
        }
        if (compound.func_150297_b("CustomName", 8)) {
            this.func_96094_a(compound.func_74779_i("CustomName"));
        }
        this.func_189654_d(compound.func_74767_n("NoGravity"));
        if (compound.func_150297_b("ForgeData", 10)) {
            this.customEntityData = compound.func_74775_l("ForgeData");
        }
        this.func_70037_a(compound);
    }

    public boolean func_70039_c(NBTTagCompound compound) {
        return !this.field_70128_L && this.func_184198_c(compound);
    }

    public boolean func_184198_c(NBTTagCompound compound) {
        String name = registeredName(this.getClass());
        if (name == null) {
            return false;
        }
        compound.func_74778_a("id", name);
        this.func_189511_e(compound);
        return true;
    }

    private NBTTagList newDoubleList(double... values) {
        NBTTagList list = new NBTTagList();
        for (double d : values) {
            list.func_74742_a(new NBTTagDouble(d));
        }
        return list;
    }

    // dimensions
    @Nullable
    public Entity func_184204_a(int dimension) {
        if (this.field_70170_p.field_72995_K || this.field_70128_L) {
            return null;
        }
        if (MinecraftForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(this, dimension))) {
            return null;
        }
        MinecraftServer server = this.func_184102_h();
        World target = server.func_71218_a(dimension);
        if (target == null) {
            return null;
        }
        this.field_70170_p.func_72900_e(this);
        this.field_70128_L = false;
        this.field_70170_p.removeEntityNow(this);
        this.field_70170_p = target;
        this.field_71093_bK = dimension;
        target.func_72838_d(this);
        return this;
    }

    // command sender
    @Override
    public boolean func_70003_b(int permLevel, String commandName) {
        return false;
    }

    @Override
    public World func_130014_f_() {
        return this.field_70170_p;
    }

    @Override
    public Entity func_174793_f() {
        return this;
    }

    @Override
    @Nullable
    public MinecraftServer func_184102_h() {
        return this.field_70170_p.func_73046_m();
    }

    public boolean shouldRenderInPass(int pass) {
        return pass == 0;
    }

    public boolean shouldRiderSit() {
        return true;
    }

    public boolean shouldDismountInWater(Entity rider) {
        return this instanceof EntityLivingBase;
    }

    @Nullable
    public <T> T getCapability(Capability<T> capability, @Nullable EnumFacing facing) {
        return null;
    }

    public String toString() {
        return this.getClass().getSimpleName() + "['" + this.func_70005_c_() + "'/" + this.entityId + ", x=" + this.field_70165_t
                + ", y=" + this.field_70163_u + ", z=" + this.field_70161_v + "]";
    }
}
