// Stand-in for Minecraft's SoundType: only the sound types this mod names.
package net.minecraft.world.level.block;

public final class SoundType {
    public static final SoundType f_154677_ = new SoundType();
}
