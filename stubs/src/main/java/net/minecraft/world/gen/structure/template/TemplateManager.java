// Stand-in for Minecraft's TemplateManager, written from this project's calls: templates by id.
package net.minecraft.world.gen.structure.template;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.datafix.DataFixer;

public class TemplateManager {
    private final Map<String, Template> templates = new HashMap<>();

    public TemplateManager(String baseFolderIn, @Nullable DataFixer fixerIn) {
    }

    public Template func_186237_a(@Nullable MinecraftServer server, ResourceLocation id) {
        // Unlike Minecraft, this reads no structure file, so each new path gets an empty Template.
        return this.templates.computeIfAbsent(id.func_110623_a(), k -> new Template());
    }
}
