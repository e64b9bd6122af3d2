// Stand-in for Forge's @OnlyIn: marks code that exists only on one dist (a marker here).
package net.minecraftforge.api.distmarker;

public @interface OnlyIn {
    Dist value();
}
