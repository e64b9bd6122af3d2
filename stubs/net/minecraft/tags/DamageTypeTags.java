// Stand-in for Minecraft's DamageTypeTags: only the tags this mod names.
package net.minecraft.tags;

import java.util.Set;

import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;

public final class DamageTypeTags {
    public static final TagKey<DamageType> f_268738_ = new TagKey<>(Set.of(DamageTypes.f_268724_, DamageTypes.f_268739_));
}
