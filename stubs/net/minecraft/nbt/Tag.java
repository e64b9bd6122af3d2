// Stand-in for Minecraft's Tag: a value in a CompoundTag or ListTag, with the game's type ids.
package net.minecraft.nbt;

public interface Tag {
    byte m_7060_();

    Tag m_6426_();
}
