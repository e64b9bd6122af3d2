// Stand-in for Minecraft's SoundEvent: a named sound, recorded where it is played.
package net.minecraft.sounds;

public record SoundEvent(String name) {
}
