// Stand-in for Minecraft's IAttribute, written from this project's calls.
package net.minecraft.entity.ai.attributes;

import javax.annotation.Nullable;

public interface IAttribute {
    String func_111108_a();

    double func_111109_a(double value);

    double func_111110_b();

    boolean func_111111_c();

    @Nullable
    IAttribute func_180372_d();
}
