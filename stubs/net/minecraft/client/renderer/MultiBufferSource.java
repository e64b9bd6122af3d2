// Stand-in for Minecraft's MultiBufferSource: a buffer per render type; Recording counts the vertices each type is given.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    final class Recording implements MultiBufferSource {
        private final Map<String, BufferBuilder> buffers = new LinkedHashMap<>();

        public VertexConsumer m_6299_(RenderType type) {
            if (type.texture != null) {
                // The texture is bound as soon as a buffer is asked for, whereas the game binds it
                // when that type's buffer is drawn.
                RenderSystem.setShaderTexture(0, type.texture);
            }
            return buffers.computeIfAbsent(type.toString(), name -> new BufferBuilder());
        }

        public Map<String, Integer> vertexCounts() {
            Map<String, Integer> counts = new LinkedHashMap<>();
            buffers.forEach((name, buffer) -> counts.put(name, buffer.vertexCount()));
            return counts;
        }
    }
}
