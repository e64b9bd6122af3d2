// Stand-in for Minecraft's MobCategory: only the categories this mod and its example name.
package net.minecraft.world.entity;

public enum MobCategory {
    MISC, CREATURE
}
