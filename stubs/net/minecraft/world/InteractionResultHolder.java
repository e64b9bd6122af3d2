// Stand-in for Minecraft's InteractionResultHolder: an interaction result.
package net.minecraft.world;

/**
 * Holds no object, only the result name.
 */
public record InteractionResultHolder<T>(String result) {
    public static <T> InteractionResultHolder<T> m_19092_(T object, boolean clientSide) {
        return new InteractionResultHolder<>(clientSide ? "SUCCESS" : "CONSUME");
    }

    public static <T> InteractionResultHolder<T> m_19098_(T object) {
        return new InteractionResultHolder<>("PASS");
    }
}
