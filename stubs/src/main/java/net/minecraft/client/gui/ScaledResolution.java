// Stand-in for Minecraft's ScaledResolution, written from this project's calls: the GUI size computed from the
// display size and the GUI scale setting, as the game computes it.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

public class ScaledResolution {
    private final int scaledWidth;
    private final int scaledHeight;
    private final int scaleFactor;

    public ScaledResolution(Minecraft mc) {
        int limit = mc.field_71474_y.field_74335_Z == 0 ? 1000 : mc.field_71474_y.field_74335_Z;
        int scale = 1;
        while (scale < limit && mc.field_71443_c / (scale + 1) >= 320 && mc.field_71440_d / (scale + 1) >= 240) {
            ++scale;
        }
        this.scaleFactor = scale;
        this.scaledWidth = (int) Math.ceil((double) mc.field_71443_c / scale);
        this.scaledHeight = (int) Math.ceil((double) mc.field_71440_d / scale);
    }

    public int func_78326_a() {
        return this.scaledWidth;
    }

    public int func_78328_b() {
        return this.scaledHeight;
    }

    public int func_78325_e() {
        return this.scaleFactor;
    }
}
