// Stand-in for Minecraft's DataSerializers, written from this project's calls.
package net.minecraft.network.datasync;

import com.google.common.base.Optional;
import java.util.UUID;
import net.minecraft.item.ItemStack;

public class DataSerializers {
    /**
     * These only copy values; Minecraft's serializers also write and read packet buffers.
     */
    public static final DataSerializer<Byte> field_187191_a = value -> value;
    public static final DataSerializer<Integer> field_187192_b = value -> value;
    public static final DataSerializer<Float> field_187193_c = value -> value;
    public static final DataSerializer<String> field_187194_d = value -> value;
    public static final DataSerializer<ItemStack> field_187196_f = ItemStack::func_77946_l;
    public static final DataSerializer<Boolean> field_187198_h = value -> value;
    public static final DataSerializer<Optional<UUID>> field_187203_m = value -> value;
}
