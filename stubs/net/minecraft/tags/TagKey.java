// Stand-in for Minecraft's TagKey: a named tag with the keys it holds.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.resources.ResourceKey;

public record TagKey<T>(String name, Set<ResourceKey<T>> values) {
}
