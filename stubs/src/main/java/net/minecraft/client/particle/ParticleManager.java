// Stand-in for Minecraft's ParticleManager, written from this project's calls: particle factories by id and the
// live particles, ticked by the client (drawing does nothing).
package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.entity.Entity;

public class ParticleManager {
    private final Map<Integer, IParticleFactory> factories = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();

    public void func_178929_a(int id, IParticleFactory factory) {
        this.factories.put(id, factory);
    }

    public void func_78873_a(Particle particle) {
        this.particles.add(particle);
    }

    public void func_78868_a() {
        for (Particle particle : new ArrayList<>(this.particles)) {
            particle.func_189213_a();
        }
        this.particles.removeIf(particle -> !particle.func_187113_k());
    }

    public void func_78874_a(Entity viewer, float partialTicks) {
        for (Particle particle : this.particles) {
            particle.func_180434_a(Tessellator.func_178181_a().func_178180_c(), viewer, partialTicks, 0.0F, 0.0F, 0.0F,
                    0.0F, 0.0F);
        }
    }
}
