// Stand-in for Minecraft's primitive NBT tags (byte 1, int 3, long 4, float 5, double 6, string 8, int array 11).
package net.minecraft.nbt;

record ValueTag(byte m_7060_, Object value) implements Tag {
    @Override
    public Tag m_6426_() {
        return value instanceof int[] array ? new ValueTag(m_7060_, array.clone()) : this;
    }
}
