// Stand-in for Minecraft's ITextComponent, written from this project's calls: chat text with a
// style and sibling components.
package net.minecraft.util.text;

import java.util.List;

public interface ITextComponent {

    ITextComponent func_150255_a(Style style);

    Style func_150256_b();

    ITextComponent func_150257_a(ITextComponent sibling);

    String func_150261_e();

    List<ITextComponent> func_150253_a();

    String func_150260_c();

    String func_150254_d();
}
