// Stand-in for Minecraft's StructureComponent, written from this project's calls.
package net.minecraft.world.gen.structure;

import java.util.List;
import java.util.Random;
import javax.annotation.Nullable;
import net.minecraft.nbt.NBTTagCompound;
import net.minecraft.util.EnumFacing;
import net.minecraft.world.World;
import net.minecraft.world.gen.structure.template.TemplateManager;

public abstract class StructureComponent {
    protected StructureBoundingBox field_74887_e;
    protected int field_74886_g;
    @Nullable
    private EnumFacing coordBaseMode;

    public StructureComponent() {
    }

    protected StructureComponent(int type) {
        this.field_74886_g = type;
    }

    protected abstract void func_143012_a(NBTTagCompound tagCompound);

    protected abstract void func_143011_b(NBTTagCompound tagCompound, TemplateManager templateManager);

    public abstract boolean func_74875_a(World worldIn, Random randomIn, StructureBoundingBox structureBoundingBoxIn);

    public StructureBoundingBox func_74874_b() {
        return this.field_74887_e;
    }

    @Nullable
    public static StructureComponent func_74883_a(List<StructureComponent> listIn, StructureBoundingBox boundingboxIn) {
        for (StructureComponent component : listIn) {
            if (component.func_74874_b() != null && component.func_74874_b().func_78884_a(boundingboxIn)) {
                return component;
            }
        }
        return null;
    }

    @Nullable
    public EnumFacing func_186165_e() {
        return this.coordBaseMode;
    }

    /**
     * In this stub this only stores the facing. Minecraft's method also sets the component's
     * mirror and rotation from the facing, and this stub does not keep those.
     */
    public void func_186164_a(@Nullable EnumFacing facing) {
        this.coordBaseMode = facing;
    }
}
