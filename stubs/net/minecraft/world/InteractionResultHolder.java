// Stand-in for Minecraft's InteractionResultHolder: an interaction result with its object.
package net.minecraft.world;

public record InteractionResultHolder<T>(String result, T m_19095_) {
    public static <T> InteractionResultHolder<T> m_19092_(T object, boolean clientSide) {
        return new InteractionResultHolder<>(clientSide ? "SUCCESS" : "CONSUME", object);
    }

    public static <T> InteractionResultHolder<T> m_19098_(T object) {
        return new InteractionResultHolder<>("PASS", object);
    }
}
