// Stand-in for Minecraft's GameSettings, written from this project's calls: the options the code reads and the
// key binding list (Forge's ClientRegistry adds the mod's bindings to it).
package net.minecraft.client.settings;

public class GameSettings {
    public KeyBinding field_74351_w = new KeyBinding("key.forward", 17, "key.categories.movement");
    public KeyBinding field_74370_x = new KeyBinding("key.left", 30, "key.categories.movement");
    public KeyBinding field_74368_y = new KeyBinding("key.back", 31, "key.categories.movement");
    public KeyBinding field_74366_z = new KeyBinding("key.right", 32, "key.categories.movement");
    public KeyBinding field_151444_V = new KeyBinding("key.sprint", 29, "key.categories.movement");
    public KeyBinding field_151445_Q = new KeyBinding("key.inventory", 18, "key.categories.inventory");
    public KeyBinding field_186718_X = new KeyBinding("key.swapHands", 33, "key.categories.inventory");
    public KeyBinding[] field_151456_ac = new KeyBinding[9];
    public KeyBinding[] field_74324_K;

    public GameSettings() {
        for (int i = 0; i < 9; ++i) {
            this.field_151456_ac[i] = new KeyBinding("key.hotbar." + (i + 1), 2 + i, "key.categories.inventory");
        }
        // Holds only these sixteen bindings. Minecraft's list also has jump, sneak, attack, use,
        // drop, chat and the other bindings.
        this.field_74324_K = new KeyBinding[] {field_74351_w, field_74370_x, field_74368_y, field_74366_z, field_151444_V, field_151445_Q, field_186718_X,
                field_151456_ac[0], field_151456_ac[1], field_151456_ac[2], field_151456_ac[3], field_151456_ac[4],
                field_151456_ac[5], field_151456_ac[6], field_151456_ac[7], field_151456_ac[8]};
    }
    public int field_151451_c = 12;
    public boolean field_74319_N;
    public int field_74320_O;
    public float field_74334_X = 70.0F;
    public int field_74335_Z;
}
