// Stand-in for Minecraft's EntityAINearestAttackableTarget, written from this project's calls:
// targets the nearest suitable entity of the class within the follow range.
package net.minecraft.entity.ai;

import com.google.common.base.Predicate;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.entity.EntityCreature;
import net.minecraft.entity.EntityLivingBase;

public class EntityAINearestAttackableTarget<T extends EntityLivingBase> extends EntityAITarget {
    protected final Class<T> field_75307_b;
    private final int targetChance;
    private final Predicate<? super T> targetEntitySelector;
    protected T field_75309_a;

    public EntityAINearestAttackableTarget(EntityCreature creature, Class<T> classTarget, boolean checkSight) {
        this(creature, classTarget, checkSight, false);
    }

    public EntityAINearestAttackableTarget(EntityCreature creature, Class<T> classTarget, boolean checkSight, boolean onlyNearby) {
        this(creature, classTarget, 10, checkSight, onlyNearby, null);
    }

    public EntityAINearestAttackableTarget(EntityCreature creature, Class<T> classTarget, int chance, boolean checkSight, boolean onlyNearby,
            @Nullable Predicate<? super T> targetSelector) {
        super(creature, checkSight, onlyNearby);
        this.field_75307_b = classTarget;
        this.targetChance = chance;
        this.targetEntitySelector = targetSelector;
    }

    @Override
    public boolean func_75250_a() {
        if (this.targetChance > 0 && this.field_75299_d.func_70681_au().nextInt(this.targetChance) != 0) {
            return false;
        }
        // Players are found by this same box search, while Minecraft searches players separately
        // and shortens the range for sneaking, invisibility or a worn matching mob head.
        double range = this.func_111175_f();
        List<T> list = this.field_75299_d.field_70170_p.func_175647_a(this.field_75307_b,
                this.field_75299_d.func_174813_aQ().func_72314_b(range, 4.0D, range),
                e -> e != null && (this.targetEntitySelector == null || this.targetEntitySelector.apply(e)) && this.func_75296_a(e, false));
        T nearest = null;
        for (T e : list) {
            if (nearest == null || this.field_75299_d.func_70068_e(e) < this.field_75299_d.func_70068_e(nearest)) {
                nearest = e;
            }
        }
        this.field_75309_a = nearest;
        return nearest != null;
    }

    @Override
    public void func_75249_e() {
        this.field_75299_d.func_70624_b(this.field_75309_a);
    }
}
