// Stand-in for Minecraft's CriterionProgress, written from this project's calls: obtained (when) or
// not.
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

    public void func_192154_c() {
        this.obtained = null;
    }

    @Nullable
    public Date func_193140_d() {
        return this.obtained;
    }
}
