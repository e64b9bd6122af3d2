// Stand-in for Forge's ForgeConfigSpec: typed entries in TOML tables, loaded from a file and corrected to defaults.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;

    private ForgeConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    public void load(Path file) {
        boolean changed = !Files.exists(file);
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try (CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance()).preserveInsertionOrder().build()) {
            config.load();
            for (ConfigValue<?> value : values) {
                Object raw = config.get(value.path);
                if (!value.accepts(raw)) {
                    raw = value.defaultValue;
                    changed = true;
                }
                value.set(raw);
            }
            if (changed) {
                config.clear();
                for (ConfigValue<?> value : values) {
                    config.set(value.path, value.get());
                    config.setComment(value.path, value.comment);
                }
                config.save();
            }
        }
    }

    public abstract static class ConfigValue<T> {
        private final List<String> path;
        private final String comment;
        private final T defaultValue;
        private T value;

        private ConfigValue(List<String> path, String comment, T defaultValue) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        abstract boolean accepts(Object raw);

        @SuppressWarnings("unchecked")
        private void set(Object raw) {
            value = (T) raw;
        }

        /**
         * Before load this returns the default, whereas Forge's get throws an
         * IllegalStateException while the config is not yet loaded.
         */
        public T get() {
            return value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        private BooleanValue(List<String> path, String comment, boolean defaultValue) {
            super(path, comment, defaultValue);
        }

        @Override
        boolean accepts(Object raw) {
            return raw instanceof Boolean;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        private IntValue(List<String> path, String comment, int defaultValue, int min, int max) {
            super(path, comment, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        boolean accepts(Object raw) {
            return raw instanceof Integer number && number >= min && number <= max;
        }
    }

    public static class Builder {
        private final List<String> tables = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String[] comment = new String[0];

        public Builder push(String table) {
            tables.add(table);
            return this;
        }

        public Builder pop() {
            // Popping with no table pushed throws IndexOutOfBoundsException here; Forge's pop
            // checks the count and throws IllegalArgumentException.
            tables.remove(tables.size() - 1);
            return this;
        }

        public Builder comment(String... lines) {
            comment = lines;
            return this;
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(path(key), String.join("\n", comment), defaultValue));
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            String text = String.join("\n", comment) + "\nRange: " + min + " ~ " + max;
            return add(new IntValue(path(key), text, defaultValue, min, max));
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(List.copyOf(values));
        }

        private List<String> path(String key) {
            List<String> path = new ArrayList<>(tables);
            path.add(key);
            return List.copyOf(path);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = new String[0];
            return value;
        }
    }
}
