// Stand-in for Minecraft's LevelAccessor: a level as the block update hooks see it.
package net.minecraft.world.level;

public interface LevelAccessor extends BlockGetter {
}
