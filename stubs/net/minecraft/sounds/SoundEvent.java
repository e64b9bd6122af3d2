// Stand-in for Minecraft's SoundEvent: a named sound, recorded when played.
package net.minecraft.sounds;

public record SoundEvent(String name) {
}
