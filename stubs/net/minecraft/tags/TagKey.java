// Stand-in for Minecraft's TagKey: a tag with the keys it holds.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.resources.ResourceKey;

public record TagKey<T>(Set<ResourceKey<T>> values) {
}
