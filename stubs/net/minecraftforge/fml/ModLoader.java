// Stand-in for Forge's mod loading: reads mods.toml, constructs the @Mod class, wires its buses, registries, config, client registration events, and the server's levels and data from the mod's files.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.RegisterEvent;
import top.theillusivec4.curios.api.CuriosApi;

public final class ModLoader {
    private static final Gson GSON = new Gson();
    private static final List<String> HOST_PACKAGES = List.of("net/", "com/mojang/", "top/", "example/");
    private static boolean loaded;

    /** Loads the mod once per JVM (registries and buses are global), then starts a server on the world folder. */
    public static MinecraftServer start(Path runDir) {
        if (!loaded) {
            loadMod();
            loaded = true;
        }
        for (ModConfig config : ModLoadingContext.get().getConfigs()) {
            config.spec().load(runDir.resolve("config").resolve(config.fileName()));
        }
        MinecraftServer server = new MinecraftServer(runDir.resolve("world"));
        // The game builds the overworld with its world generator; here a position's block state
        // depends only on its height: one below 63, another at 63, a third above.
        server.addLevel(Level.f_46428_, new DimensionType(-64, 384, new ResourceLocation("overworld")),
                pos -> pos.m_123342_() < 63 ? Blocks.f_50069_.m_49966_()
                        : pos.m_123342_() == 63 ? Blocks.f_50440_.m_49966_() : Blocks.f_50016_.m_49966_(),
                new BlockPos(0, 63, 0));
        resources("data", "/dimension/").forEach((id, json) -> {
            ResourceLocation typeId = new ResourceLocation(json.get("type").getAsString());
            JsonObject type = resource("data/" + typeId.m_135827_() + "/dimension_type/" + typeId.m_135815_() + ".json");
            // Only min_y, height and effects of the dimension type are read; the generator named
            // in the dimension file is ignored and every position gives one block state.
            server.addLevel(ResourceKey.m_135785_(Registries.f_256858_, id), new DimensionType(type.get("min_y").getAsInt(),
                    type.get("height").getAsInt(), new ResourceLocation(type.get("effects").getAsString())),
                    pos -> Blocks.f_50016_.m_49966_(), BlockPos.f_121853_);
        });
        resources("data", "/advancements/").forEach((id, json) -> {
            JsonObject display = json.getAsJsonObject("display");
            // Only criteria names and the title's translate key are kept, with the id as title
            // when there is no display; the game also reads parent, rewards and requirements.
            String title = display == null ? id.toString() : display.getAsJsonObject("title").get("translate").getAsString();
            server.m_129889_().add(new Advancement(id, json.getAsJsonObject("criteria").keySet(), title));
        });
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
        server.load();
        return server;
    }

    private static void loadMod() {
        Config mods = new TomlParser().parse(resourceText("META-INF/mods.toml"));
        List<Config> entries = mods.get("mods");
        Set<String> modIds = new HashSet<>();
        entries.forEach(entry -> modIds.add(entry.get("modId")));
        resources("assets", "/lang/en_us.json").values().forEach(json ->
                json.entrySet().forEach(entry -> Language.load(Map.of(entry.getKey(), entry.getValue().getAsString()))));
        Map<String, Integer> sizes = new java.util.HashMap<>();
        resources("data", "/curios/slots/").forEach((id, json) -> sizes.put(id.m_135815_(), json.has("size") ? json.get("size").getAsInt() : 1));
        resources("data", "/curios/entities/").values().forEach(json -> {
            if (json.getAsJsonArray("entities").toString().contains("minecraft:player")) {
                json.getAsJsonArray("slots").forEach(slot -> CuriosApi.PLAYER_SLOTS.put(slot.getAsString(), sizes.getOrDefault(slot.getAsString(), 1)));
            }
        });
        resources("data", "/tags/items/").forEach((id, json) -> {
            // A later file with the same tag id replaces the earlier one in the map, whereas the
            // game merges tag files unless one sets replace.
            if (id.m_135827_().equals("curios")) {
                Set<ResourceLocation> items = new HashSet<>();
                json.getAsJsonArray("values").forEach(value -> items.add(new ResourceLocation(value.getAsString())));
                CuriosApi.SLOT_TAGS.put(id.m_135815_(), items);
            }
        });

        IEventBus modBus = new EventBus();
        FMLJavaModLoadingContext.setModEventBus(modBus);
        List<Class<?>> classes = modClasses();
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && modIds.contains(mod.value())) {
                try {
                    type.getConstructor().newInstance();
                } catch (ReflectiveOperationException exception) {
                    throw new IllegalStateException("Failed to construct mod " + mod.value(), exception);
                }
            }
        }
        for (Class<?> type : classes) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            // A subscriber with no modid is skipped, since the default is empty; Forge uses the
            // owning mod's id in that case.
            if (subscriber != null && modIds.contains(subscriber.modid()) && Arrays.asList(subscriber.value()).contains(FMLEnvironment.dist)) {
                (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
            }
        }
        // The game's own blocks are in their registry before the mods' are.
        Blocks.f_50016_.m_49966_();
        // RegisterEvent goes out for these five registries only, once each; Forge posts it for
        // every registry.
        register(modBus, Registries.f_256747_, BuiltInRegistries.f_256975_);
        register(modBus, Registries.f_256913_, BuiltInRegistries.f_257033_);
        register(modBus, Registries.f_256939_, BuiltInRegistries.f_256780_);
        register(modBus, Registries.f_256798_, BuiltInRegistries.f_256818_);
        register(modBus, Registries.f_279569_, BuiltInRegistries.f_279662_);
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modBus.post(new EntityRenderersEvent.RegisterRenderers());
            modBus.post(new RegisterDimensionSpecialEffectsEvent());
            modBus.post(new RegisterKeyMappingsEvent());
            modBus.post(new ModelEvent.RegisterAdditional());
            modBus.post(new FMLClientSetupEvent());
        }
    }

    private static <T> void register(IEventBus bus, ResourceKey<Registry<T>> key, Registry<T> registry) {
        bus.post(new RegisterEvent(key, registry));
    }

    /** The mod's own classes: every class file on the classpath outside the host's packages. */
    private static List<Class<?>> modClasses() {
        List<Class<?>> classes = new ArrayList<>();
        Path root = root("META-INF/mods.toml").getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = root.relativize(file).toString().replace('\\', '/');
                if (name.endsWith(".class") && HOST_PACKAGES.stream().noneMatch(name::startsWith)) {
                    // Classes are loaded uninitialized just to read annotations; Forge reads them
                    // from scanned class data instead.
                    classes.add(Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, ModLoader.class.getClassLoader()));
                }
            }
        } catch (IOException | ClassNotFoundException exception) {
            throw new IllegalStateException(exception);
        }
        return classes;
    }

    /** JSON files under <top>/<namespace><folder>, by namespace:path-without-.json. */
    private static Map<ResourceLocation, JsonObject> resources(String top, String folder) {
        Map<ResourceLocation, JsonObject> found = new java.util.TreeMap<>();
        try {
            for (URL url : Collections.list(ModLoader.class.getClassLoader().getResources(top))) {
                Path base = path(url.toURI());
                try (Stream<Path> files = Files.walk(base)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        String name = base.relativize(file).toString().replace('\\', '/');
                        int slash = name.indexOf('/');
                        String rest = slash < 0 ? "" : name.substring(slash);
                        if (folder.endsWith(".json") ? rest.equals(folder) : rest.startsWith(folder) && rest.endsWith(".json")) {
                            String path = folder.endsWith(".json") ? "lang" : rest.substring(folder.length(), rest.length() - 5);
                            found.put(new ResourceLocation(name.substring(0, slash), path), GSON.fromJson(Files.readString(file), JsonObject.class));
                        }
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (java.net.URISyntaxException exception) {
            throw new IllegalStateException(exception);
        }
        return found;
    }

    private static JsonObject resource(String name) {
        return GSON.fromJson(resourceText(name), JsonObject.class);
    }

    private static String resourceText(String name) {
        try {
            return Files.readString(root(name));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private static Path root(String name) {
        try {
            return path(ModLoader.class.getClassLoader().getResource(name).toURI());
        } catch (IOException | java.net.URISyntaxException exception) {
            throw new IllegalStateException(exception);
        }
    }

    private static Path path(URI uri) throws IOException {
        if (!"jar".equals(uri.getScheme())) {
            return Path.of(uri);
        }
        try {
            return FileSystems.getFileSystem(uri).provider().getPath(uri);
        } catch (FileSystemNotFoundException exception) {
            return FileSystems.newFileSystem(uri, Map.of()).provider().getPath(uri);
        }
    }
}
