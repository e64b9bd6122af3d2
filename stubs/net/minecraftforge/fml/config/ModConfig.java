// Stand-in for Forge's ModConfig: a config spec registered by a mod under a file name.
package net.minecraftforge.fml.config;

import net.minecraftforge.common.ForgeConfigSpec;

public record ModConfig(ForgeConfigSpec spec, String fileName) {
    public enum Type {
        COMMON
    }
}
