// Stand-in for Minecraft's RenderType: a named render type and, for textured types, its texture.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;
import net.minecraft.resources.ResourceLocation;

public class RenderType extends RenderStateShard {
    public final ResourceLocation texture;

    private RenderType(String name, ResourceLocation texture) {
        super(name, null, null);
        this.texture = texture;
    }

    /**
     * Only the name is kept; the format, mode, buffer size, flags and composite state are ignored,
     * unlike the game.
     */
    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, null);
    }

    public static RenderType m_110473_(ResourceLocation texture) {
        return new RenderType("textured", texture);
    }

    @Override
    public String toString() {
        return texture == null ? name : name + "[" + texture + "]";
    }

    public static final class CompositeState {
        public static CompositeState m_110628_() {
            return new CompositeState();
        }

        /**
         * The builder methods store nothing here, whereas the game's builder records each shard it
         * is given.
         */
        public CompositeState m_173292_(RenderStateShard shader) {
            return this;
        }

        public CompositeState m_110685_(RenderStateShard transparency) {
            return this;
        }

        public CompositeState m_110663_(RenderStateShard depthTest) {
            return this;
        }

        public CompositeState m_110661_(RenderStateShard cull) {
            return this;
        }

        public CompositeState m_110687_(RenderStateShard writeMask) {
            return this;
        }

        public CompositeState m_110691_(boolean outline) {
            return this;
        }
    }
}
