// Stand-in for Minecraft's EntityAIBase, written from this project's calls.
package net.minecraft.entity.ai;

public abstract class EntityAIBase {
    public abstract boolean func_75250_a();

    public boolean func_75253_b() {
        return this.func_75250_a();
    }

    public void func_75249_e() {
    }

    public void func_75251_c() {
    }

    public void func_75246_d() {
    }
}
