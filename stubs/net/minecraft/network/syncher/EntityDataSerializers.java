// Stand-in for Minecraft's EntityDataSerializers: only the serializers this mod uses, with their ids.
package net.minecraft.network.syncher;

import java.util.List;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>("int");
    public static final EntityDataSerializer<Float> f_135029_ = new EntityDataSerializer<>("float");
    public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>("boolean");
    private static final List<EntityDataSerializer<?>> IDS = List.of(f_135028_, f_135029_, f_135035_);

    /**
     * Ids are positions in this list, not the game's ids; other serializers give -1.
     */
    public static int m_135052_(EntityDataSerializer<?> serializer) {
        return IDS.indexOf(serializer);
    }
}
