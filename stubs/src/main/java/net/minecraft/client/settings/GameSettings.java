// Stand-in for Minecraft's GameSettings, written from this project's calls: the options the code reads and the
// key binding list (Forge's ClientRegistry adds the mod's bindings to it).
package net.minecraft.client.settings;

public class GameSettings {
    public KeyBinding field_74351_w = new KeyBinding("key.forward", 17, "key.categories.movement");
    public KeyBinding field_74370_x = new KeyBinding("key.left", 30, "key.categories.movement");
    public KeyBinding field_74368_y = new KeyBinding("key.back", 31, "key.categories.movement");
    public KeyBinding field_74366_z = new KeyBinding("key.right", 32, "key.categories.movement");
    public KeyBinding[] field_74324_K = {field_74351_w, field_74370_x, field_74368_y, field_74366_z};
    public int field_151451_c = 12;
    public boolean field_74319_N;
    public int field_74320_O;
    public float field_74334_X = 70.0F;
    public int field_74335_Z;
}
