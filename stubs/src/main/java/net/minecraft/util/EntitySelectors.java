// Stand-in for Minecraft's EntitySelectors, written from this project's calls: entity predicates.
package net.minecraft.util;

import com.google.common.base.Predicate;
import net.minecraft.entity.Entity;

public final class EntitySelectors {

    public static <T extends Entity> Predicate<T> func_188442_a(final Entity entityIn) {
        return entity -> entity != null && entity != entityIn && entity.func_70104_M();
    }
}
