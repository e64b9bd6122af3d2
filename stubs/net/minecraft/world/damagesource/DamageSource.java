// Stand-in for Minecraft's DamageSource: a damage type and the tags it is in.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public record DamageSource(ResourceKey<DamageType> type) {
    public boolean m_276093_(ResourceKey<DamageType> other) {
        return type.equals(other);
    }

    public boolean m_269533_(TagKey<DamageType> tag) {
        return tag.values().contains(type);
    }
}
