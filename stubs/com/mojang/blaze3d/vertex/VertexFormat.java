// Stand-in for the game's VertexFormat: a vertex format and the draw modes this mod uses.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    public enum Mode { QUADS }
}
