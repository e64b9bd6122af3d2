// Stand-in for Forge's ForgeRegistries: views of the game's built-in registries.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = view(Registries.f_256747_, BuiltInRegistries.f_256975_);
    public static final IForgeRegistry<Item> ITEMS = view(Registries.f_256913_, BuiltInRegistries.f_257033_);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = view(Registries.f_256939_, BuiltInRegistries.f_256780_);

    private ForgeRegistries() {
    }

    private static <V> IForgeRegistry<V> view(ResourceKey<Registry<V>> key, Registry<V> registry) {
        return new IForgeRegistry<>() {
            @Override
            public ResourceKey<Registry<V>> getRegistryKey() {
                return key;
            }

            @Override
            public ResourceLocation getKey(V value) {
                return registry.m_7981_(value);
            }

            @Override
            public V getValue(ResourceLocation id) {
                return registry.m_7745_(id);
            }
        };
    }
}
