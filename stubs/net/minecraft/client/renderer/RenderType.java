// Stand-in for Minecraft's RenderType: a named render type with its states and, for textured types, its texture.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;

public class RenderType extends RenderStateShard {
    public final ResourceLocation texture;
    public final CompositeState state;

    private RenderType(String name, ResourceLocation texture, CompositeState state) {
        super(name, null, null);
        this.texture = texture;
        this.state = state;
    }

    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, null, state);
    }

    public static RenderType m_110473_(ResourceLocation texture) {
        return new RenderType("textured", texture, null);
    }

    @Override
    public String toString() {
        return texture == null ? name : name + "[" + texture + "]";
    }

    public static final class CompositeState {
        public final List<RenderStateShard> shards = new ArrayList<>();

        public static CompositeState m_110628_() {
            return new CompositeState();
        }

        private CompositeState add(RenderStateShard shard) {
            shards.add(shard);
            return this;
        }

        public CompositeState m_173292_(RenderStateShard shader) {
            return add(shader);
        }

        public CompositeState m_110685_(RenderStateShard transparency) {
            return add(transparency);
        }

        public CompositeState m_110663_(RenderStateShard depthTest) {
            return add(depthTest);
        }

        public CompositeState m_110661_(RenderStateShard cull) {
            return add(cull);
        }

        public CompositeState m_110687_(RenderStateShard writeMask) {
            return add(writeMask);
        }

        public CompositeState m_110691_(boolean outline) {
            return this;
        }
    }
}
