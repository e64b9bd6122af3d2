// Stand-in for the game's InputConstants: only the input types this mod names.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public enum Type { KEYSYM }
}
