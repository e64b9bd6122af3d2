// Stand-in for Minecraft's ParticleTypes: only the particle types this mod names.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType f_123789_ = new SimpleParticleType("portal");
    public static final SimpleParticleType f_123760_ = new SimpleParticleType("reverse_portal");
}
