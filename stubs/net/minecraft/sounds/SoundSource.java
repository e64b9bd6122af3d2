// Stand-in for Minecraft's SoundSource: only the categories this mod names.
package net.minecraft.sounds;

public enum SoundSource {
    AMBIENT, BLOCKS, PLAYERS
}
