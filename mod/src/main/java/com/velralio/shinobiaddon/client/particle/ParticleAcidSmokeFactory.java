/*
 * Creates a new ParticleAcidSmoke at the given position and velocity for every request. particleID
 * and parameters are not read, so the particle's randomised look and lifetime all come from its
 * own constructor.
 */
package com.velralio.shinobiaddon.client.particle;

import net.minecraft.client.particle.IParticleFactory;
import net.minecraft.client.particle.Particle;
import net.minecraft.world.World;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

@SideOnly(Side.CLIENT)
public class ParticleAcidSmokeFactory implements IParticleFactory {
    @Override
    public Particle func_178902_a(int particleID, World world,
                                  double x, double y, double z,
                                  double motionX, double motionY, double motionZ,
                                  int... parameters) {
        return new ParticleAcidSmoke(world, x, y, z, motionX, motionY, motionZ);
    }
}
