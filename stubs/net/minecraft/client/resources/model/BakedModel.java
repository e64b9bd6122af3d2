// Stand-in for Minecraft's BakedModel: the location it was baked for, or missing when no model file was found.
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public record BakedModel(ResourceLocation location, boolean missing) {
}
