// Stand-in for Forge's LazyOptional: a value supplied on demand.
package net.minecraftforge.common.util;

import java.util.Optional;
import java.util.function.Supplier;

public final class LazyOptional<T> {
    private final Supplier<T> supplier;

    private LazyOptional(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    public static <T> LazyOptional<T> of(Supplier<T> supplier) {
        return new LazyOptional<>(supplier);
    }

    /**
     * Calls the supplier on each resolve; Forge's LazyOptional keeps the first value.
     */
    public Optional<T> resolve() {
        return Optional.ofNullable(supplier.get());
    }
}
