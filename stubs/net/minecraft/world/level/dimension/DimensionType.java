// Stand-in for Minecraft's DimensionType: the height range and sky effects of a dimension.
package net.minecraft.world.level.dimension;

import net.minecraft.resources.ResourceLocation;

public record DimensionType(int minY, int height, ResourceLocation effectsLocation) {
}
