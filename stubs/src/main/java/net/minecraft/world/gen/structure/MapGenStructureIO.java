// Stand-in for Minecraft's MapGenStructureIO, written from this project's calls: structure piece
// classes by name.
package net.minecraft.world.gen.structure;

import java.util.HashMap;
import java.util.Map;

public class MapGenStructureIO {
    private static final Map<String, Class<? extends StructureComponent>> componentNameToClassMap = new HashMap<>();

    public static void func_143031_a(Class<? extends StructureComponent> baseClass, String componentName) {
        componentNameToClassMap.put(componentName, baseClass);
    }
}
