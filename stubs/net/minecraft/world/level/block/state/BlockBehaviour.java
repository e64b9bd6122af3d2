// Stand-in for Minecraft's BlockBehaviour: only the members this mod and its example call.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public boolean hasCollision() {
        return properties.collision;
    }

    public static class Properties {
        boolean collision = true;

        public static Properties m_284310_() {
            return new Properties();
        }

        public Properties noCollission() {
            collision = false;
            return this;
        }

        /**
         * This setter and the five below store nothing, so map colour, strength, sound and light
         * level have no effect here, unlike Minecraft.
         */
        public Properties m_284180_(MapColor color) {
            return this;
        }

        public Properties m_60913_(float destroyTime, float explosionResistance) {
            return this;
        }

        public Properties m_222994_() {
            return this;
        }

        public Properties m_60999_() {
            return this;
        }

        public Properties m_60918_(SoundType sound) {
            return this;
        }

        public Properties m_60953_(ToIntFunction<BlockState> light) {
            return this;
        }
    }
}
