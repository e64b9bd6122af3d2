// Stand-in for the game's BufferUploader: records the vertex count of each upload.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public final class BufferUploader {
    public static final List<Integer> UPLOADS = new ArrayList<>();

    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
        UPLOADS.add(buffer.vertexCount());
    }
}
