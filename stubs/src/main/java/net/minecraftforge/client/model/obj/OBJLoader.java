// Stand-in for Forge's OBJLoader, written from this project's calls: loads .obj models of the
// domains it was given (as models to bake; the renderer is not rebuilt, the file is not parsed).
package net.minecraftforge.client.model.obj;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.util.ResourceLocation;
import net.minecraftforge.client.model.IModel;

public enum OBJLoader {
    INSTANCE;

    private final Set<String> domains = new HashSet<>();

    public void addDomain(String domain) {
        domains.add(domain.toLowerCase(java.util.Locale.ENGLISH));
    }

    public IModel loadModel(ResourceLocation modelLocation) throws Exception {
        if (!domains.contains(modelLocation.func_110624_b()) || !modelLocation.func_110623_a().endsWith(".obj")) {
            throw new IllegalArgumentException("OBJLoader does not load " + modelLocation);
        }
        return new OBJModel(modelLocation);
    }
}
