// Stand-in for Minecraft's DimensionDataStorage: saved data by name, read from and written to data/<name>.dat.
package net.minecraft.world.level.storage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Path folder;

    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            Path file = folder == null ? null : folder.resolve(name + ".dat");
            // Files are read without Minecraft's data-version upgrade or its catch-and-log of load
            // errors.
            data = file != null && Files.exists(file) ? load.apply(NbtIo.read(file).m_128469_("data")) : create.get();
            cache.put(name, data);
        }
        return (T) data;
    }

    public void m_78151_() {
        if (folder == null) {
            return;
        }
        cache.forEach((name, data) -> {
            if (data.m_77764_()) {
                CompoundTag root = new CompoundTag();
                // Only the data tag is written; Minecraft also stores a DataVersion beside it.
                root.m_128365_("data", data.m_7176_(new CompoundTag()));
                NbtIo.write(root, folder.resolve(name + ".dat"));
                data.m_77760_(false);
            }
        });
    }
}
