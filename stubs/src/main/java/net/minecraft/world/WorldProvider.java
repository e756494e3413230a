// Stand-in for Minecraft's WorldProvider (with Forge's additions), written from this project's
// calls: a world's dimension id and type, biome provider, celestial angle, spawn point and flags.
package net.minecraft.world;

import javax.annotation.Nullable;
import net.minecraft.entity.Entity;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.entity.player.EntityPlayerMP;
import net.minecraft.init.Biomes;
import net.minecraft.util.math.BlockPos;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.math.Vec3d;
import net.minecraft.world.biome.BiomeProvider;
import net.minecraft.world.biome.BiomeProviderSingle;
import net.minecraft.world.border.WorldBorder;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.gen.IChunkGenerator;
import net.minecraftforge.client.IRenderHandler;

public abstract class WorldProvider {
    protected World field_76579_a;
    protected BiomeProvider field_76578_c;
    protected boolean field_76575_d;
    protected boolean field_76576_e;
    protected boolean field_191067_f;
    protected final float[] field_76573_f = new float[16];
    private int dimension;
    private IRenderHandler skyRenderer;

    public final void func_76558_a(World worldIn) {
        this.field_76579_a = worldIn;
        this.func_76572_b();
        this.func_76556_a();
    }

    protected void func_76572_b() {
        this.field_191067_f = true;
        this.field_76578_c = new BiomeProviderSingle(Biomes.field_76772_c);
    }

    protected void func_76556_a() {
        for (int i = 0; i <= 15; ++i) {
            float f1 = 1.0F - i / 15.0F;
            this.field_76573_f[i] = (1.0F - f1) / (f1 * 3.0F + 1.0F);
        }
    }

    public abstract DimensionType func_186058_p();

    /**
     * Always null here, unlike Minecraft, which builds a chunk generator for the world's type.
     */
    @Nullable
    public IChunkGenerator func_186060_c() {
        return null;
    }

    public BiomeProvider func_177499_m() {
        return this.field_76578_c;
    }

    public float func_76563_a(long worldTime, float partialTicks) {
        int i = (int) (worldTime % 24000L);
        float f = (i + partialTicks) / 24000.0F - 0.25F;
        if (f < 0.0F) {
            ++f;
        }
        if (f > 1.0F) {
            --f;
        }
        float f1 = 1.0F - (float) ((Math.cos(f * Math.PI) + 1.0D) / 2.0D);
        return f + (f1 - f) / 3.0F;
    }

    /**
     * Always null here; Minecraft returns sunrise and sunset colours when the angle is near dawn
     * or dusk.
     */
    @Nullable
    public float[] func_76560_a(float celestialAngle, float partialTicks) {
        return null;
    }

    public Vec3d func_76562_b(float celestialAngle, float partialTicks) {
        float f = MathHelper.func_76131_a(MathHelper.func_76134_b(celestialAngle * ((float) Math.PI * 2F)) * 2.0F + 0.5F, 0.0F, 1.0F);
        return new Vec3d(0.7529412F * (f * 0.94F + 0.06F), 0.84705883F * (f * 0.94F + 0.06F), 1.0F * (f * 0.91F + 0.09F));
    }

    public boolean func_76569_d() {
        return true;
    }

    public boolean func_76561_g() {
        return true;
    }

    public boolean func_191066_m() {
        return this.field_191067_f;
    }

    public boolean func_177495_o() {
        return this.field_76576_e;
    }

    public boolean func_76566_a(int x, int z) {
        return true;
    }

    public boolean func_76567_e() {
        return true;
    }

    public boolean func_76568_b(int x, int z) {
        return false;
    }

    public WorldBorder func_177501_r() {
        return new WorldBorder();
    }

    public void func_186061_a(EntityPlayerMP player) {
    }

    // Forge's additions
    public int getDimension() {
        return this.dimension;
    }

    public void setDimension(int dim) {
        this.dimension = dim;
    }

    public BlockPos getSpawnPoint() {
        return this.field_76579_a.func_175694_M();
    }

    public BlockPos getRandomizedSpawnPoint() {
        return this.getSpawnPoint();
    }

    /**
     * Empty here, as is updateWeather, where Forge runs the world's own weather update.
     */
    public void calculateInitialWeather() {
    }

    public void updateWeather() {
    }

    public boolean canDoLightning(Chunk chunk) {
        return true;
    }

    public boolean canDoRainSnowIce(Chunk chunk) {
        return true;
    }

    /**
     * Fixed at 1 here, and star brightness below at 0, where Forge computes both from the
     * celestial angle and weather.
     */
    public float getSunBrightness(float partialTicks) {
        return 1.0F;
    }

    public float getStarBrightness(float partialTicks) {
        return 0.0F;
    }

    /**
     * Fixed colour here; Forge computes it from biome, time and weather.
     */
    public Vec3d getSkyColor(Entity cameraEntity, float partialTicks) {
        return new Vec3d(0.5D, 0.7D, 1.0D);
    }

    @Nullable
    public IRenderHandler getSkyRenderer() {
        return this.skyRenderer;
    }

    public void setSkyRenderer(IRenderHandler skyRenderer) {
        this.skyRenderer = skyRenderer;
    }

    public WorldProvider.WorldSleepResult canSleepAt(EntityPlayer player, BlockPos pos) {
        return this.func_76567_e() ? WorldProvider.WorldSleepResult.ALLOW : WorldProvider.WorldSleepResult.BED_EXPLODES;
    }

    public enum WorldSleepResult {
        ALLOW,
        DENY,
        BED_EXPLODES
    }
}
