// Stand-in for Minecraft's EntityDataAccessor: a synched data slot id with its serializer.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int m_135015_, EntityDataSerializer<T> serializer) {
}
