// Stand-in for Minecraft's ParticleOptions: what a particle is, for the recorded particle calls.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
