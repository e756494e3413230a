// Stand-in for Minecraft's Material, written from this project's calls: what a block is made of
// (solid, liquid, opaque, replaceable).
package net.minecraft.block.material;

public class Material {

    public static final Material field_151579_a = new Material(false, false, false, true);
    public static final Material field_151577_b = new Material(true, false, true, false);
    public static final Material field_151578_c = new Material(true, false, true, false);
    public static final Material field_151576_e = new Material(true, false, true, false);
    public static final Material field_151573_f = new Material(true, false, true, false);
    public static final Material field_151586_h = new Material(false, true, false, true);
    public static final Material field_151587_i = new Material(false, true, false, true);
    public static final Material field_151584_j = new Material(true, false, false, false);
    public static final Material field_151585_k = new Material(false, false, false, false);
    public static final Material field_151582_l = new Material(false, false, false, true);
    public static final Material field_151595_p = new Material(true, false, true, false);
    public static final Material field_151581_o = new Material(false, false, false, true);
    public static final Material field_151597_y = new Material(false, false, false, true);
    public static final Material field_151588_w = new Material(true, false, false, false);
    public static final Material field_151598_x = new Material(true, false, true, false);
    public static final Material field_151569_G = new Material(true, false, false, false);
    private final boolean solid;
    private final boolean liquid;
    private final boolean opaque;
    private final boolean replaceable;

    // host: the game gives each material a map colour and sets these through builder calls
    private Material(boolean solid, boolean liquid, boolean opaque, boolean replaceable) {
        this.solid = solid;
        this.liquid = liquid;
        this.opaque = opaque;
        this.replaceable = replaceable;
    }

    public boolean func_76224_d() {
        return this.liquid;
    }

    public boolean func_76220_a() {
        return this.solid;
    }

    public boolean func_76230_c() {
        return this.solid && this != field_151569_G;
    }

    public boolean func_76222_j() {
        return this.replaceable;
    }

    /**
     * Opacity is a fixed flag here; the game derives it, giving false for translucent materials
     * and otherwise whether the material blocks movement.
     */
    public boolean func_76218_k() {
        return this.opaque;
    }
}
