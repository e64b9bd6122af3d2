// Stand-in for Minecraft's DamageType: a kind of damage, known here only by its ResourceKey.
package net.minecraft.world.damagesource;

public final class DamageType {
}
