// Stand-in for Minecraft's TextComponentBase, written from this project's calls: style and siblings
// shared by the text components; formatted text is each part's style codes, its text and a reset.
package net.minecraft.util.text;

import java.util.ArrayList;
import java.util.List;

public abstract class TextComponentBase implements ITextComponent {

    protected List<ITextComponent> field_150264_a = new ArrayList<>();
    private Style style;

    @Override
    public ITextComponent func_150257_a(ITextComponent sibling) {
        sibling.func_150256_b().func_150221_a(this.func_150256_b());
        this.field_150264_a.add(sibling);
        return this;
    }

    @Override
    public List<ITextComponent> func_150253_a() {
        return this.field_150264_a;
    }

    @Override
    public ITextComponent func_150255_a(Style style) {
        this.style = style;
        for (ITextComponent sibling : this.field_150264_a) sibling.func_150256_b().func_150221_a(style);
        return this;
    }

    @Override
    public Style func_150256_b() {
        if (this.style == null) this.style = new Style();
        return this.style;
    }

    @Override
    public String func_150260_c() {
        StringBuilder sb = new StringBuilder(func_150261_e());
        for (ITextComponent sibling : this.field_150264_a) sb.append(sibling.func_150260_c());
        return sb.toString();
    }

    @Override
    public String func_150254_d() {
        StringBuilder sb = new StringBuilder();
        String text = func_150261_e();
        if (!text.isEmpty()) sb.append(func_150256_b().func_150235_h()).append(text).append(TextFormatting.RESET);
        for (ITextComponent sibling : this.field_150264_a) sb.append(sibling.func_150254_d());
        return sb.toString();
    }

    @Override
    public String toString() {
        // Gives the plain text of this part and its siblings, whereas Minecraft's components print
        // a debug form listing text, style and siblings.
        return func_150260_c();
    }
}
