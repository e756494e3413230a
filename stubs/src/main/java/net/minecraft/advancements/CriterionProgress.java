// Stand-in for Minecraft's CriterionProgress, written from this project's calls.
package net.minecraft.advancements;

import java.util.Date;
import javax.annotation.Nullable;

public class CriterionProgress {
    private Date obtained;

    public boolean func_192151_a() {
        return this.obtained != null;
    }

    public void func_192153_b() {
        this.obtained = new Date();
    }

    @Nullable
    public Date func_193140_d() {
        return this.obtained;
    }
}
