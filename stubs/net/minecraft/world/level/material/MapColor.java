// Stand-in for Minecraft's MapColor: only the colours this mod names.
package net.minecraft.world.level.material;

public record MapColor(int id) {
    public static final MapColor f_283927_ = new MapColor(29);
}
