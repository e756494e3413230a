// Stand-in for Minecraft's WorldInfo, written from this project's calls: name, seed, spawn, time
// and weather of a world.
package net.minecraft.world.storage;

public class WorldInfo {
    private final String levelName;
    private final long randomSeed;
    private int spawnX;
    private int spawnY = 64;
    private int spawnZ;
    private long totalTime;
    private long worldTime;
    private boolean raining;
    private int rainTime;
    private boolean thundering;
    private int thunderTime;

    // host: vanilla builds it from world settings or level data
    public WorldInfo(String levelName, long seed) {
        this.levelName = levelName;
        this.randomSeed = seed;
    }

    public long func_76063_b() {
        return this.randomSeed;
    }

    public int func_76079_c() {
        return this.spawnX;
    }

    public int func_76075_d() {
        return this.spawnY;
    }

    public int func_76074_e() {
        return this.spawnZ;
    }

    public long func_82573_f() {
        return this.totalTime;
    }

    public void func_82572_b(long time) {
        this.totalTime = time;
    }

    public long func_76073_f() {
        return this.worldTime;
    }

    public void func_76068_b(long time) {
        this.worldTime = time;
    }

    public boolean func_76059_o() {
        return this.raining;
    }

    public void func_76084_b(boolean isRaining) {
        this.raining = isRaining;
    }

    /**
     * The rain and thunder times are only stored here. This stub has no getters for them, unlike
     * Minecraft's class.
     */
    public void func_76080_g(int time) {
        this.rainTime = time;
    }

    public boolean func_76061_m() {
        return this.thundering;
    }

    public void func_76069_a(boolean isThundering) {
        this.thundering = isThundering;
    }

    public void func_76090_f(int time) {
        this.thunderTime = time;
    }
}
