// Stand-in for Minecraft's ResourcePackRepository, written from this project's calls: the selected resource packs
// (none on this host).
package net.minecraft.client.resources;

import java.util.ArrayList;
import java.util.List;

public class ResourcePackRepository {
    private final List<Entry> entries = new ArrayList<>();

    public List<Entry> func_110613_c() {
        return this.entries;
    }

    public class Entry {
        private final IResourcePack pack;

        private Entry(IResourcePack pack) {
            this.pack = pack;
        }

        public IResourcePack func_110514_c() {
            return this.pack;
        }
    }
}
