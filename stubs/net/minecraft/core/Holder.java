// Stand-in for Minecraft's Holder: a direct reference to a registered value.
package net.minecraft.core;

public record Holder<T>(T m_203334_) {
}
