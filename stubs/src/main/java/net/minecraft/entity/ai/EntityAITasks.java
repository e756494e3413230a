// Stand-in for Minecraft's EntityAITasks, written from this project's calls: tasks by priority;
// each tick a task that is not running starts when it should execute, a running one updates
// while it should continue (mutex bits are not weighed).
package net.minecraft.entity.ai;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class EntityAITasks {
    public final Set<EntityAITasks.EntityAITaskEntry> field_75782_a = new LinkedHashSet<>();
    private final Set<EntityAITasks.EntityAITaskEntry> executingTaskEntries = new LinkedHashSet<>();

    // host: vanilla passes the world's profiler, which the stand-in has not
    public EntityAITasks() {
    }

    public void func_75776_a(int priority, EntityAIBase task) {
        this.field_75782_a.add(new EntityAITasks.EntityAITaskEntry(priority, task));
    }

    public void func_75774_a() {
        List<EntityAITasks.EntityAITaskEntry> entries = new ArrayList<>(this.field_75782_a);
        entries.sort((a, b) -> Integer.compare(a.field_75731_b, b.field_75731_b));
        for (EntityAITasks.EntityAITaskEntry entry : entries) {
            if (entry.field_188524_c) {
                if (!entry.field_75733_a.func_75253_b()) {
                    entry.field_188524_c = false;
                    entry.field_75733_a.func_75251_c();
                    this.executingTaskEntries.remove(entry);
                }
            } else if (entry.field_75733_a.func_75250_a()) {
                entry.field_188524_c = true;
                entry.field_75733_a.func_75249_e();
                this.executingTaskEntries.add(entry);
            }
        }
        for (EntityAITasks.EntityAITaskEntry entry : new ArrayList<>(this.executingTaskEntries)) {
            entry.field_75733_a.func_75246_d();
        }
    }

    public class EntityAITaskEntry {
        public final EntityAIBase field_75733_a;
        public final int field_75731_b;
        public boolean field_188524_c;

        public EntityAITaskEntry(int priority, EntityAIBase task) {
            this.field_75731_b = priority;
            this.field_75733_a = task;
        }
    }
}
