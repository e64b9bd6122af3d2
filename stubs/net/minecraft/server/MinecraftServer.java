// Stand-in for Minecraft's MinecraftServer: levels, players, ticking, commands and the world folder.
package net.minecraft.server;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class MinecraftServer {
    private final Path worldFolder;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Commands commands = new Commands();
    private final Map<UUID, Integer> permissions = new HashMap<>();
    /** Set by the integrated client: a menu opened or closed for a player. */
    public BiConsumer<ServerPlayer, Component> onMenuOpened = (player, title) -> { };
    public Consumer<ServerPlayer> onMenuClosed = player -> { };

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
    }

    public ServerLevel addLevel(ResourceKey<Level> key, DimensionType type, Function<BlockPos, BlockState> generator, BlockPos spawn) {
        // Only the overworld gets a data folder here, while in Minecraft every level has its own
        // data storage under its dimension folder.
        Path data = key.equals(Level.f_46428_) ? worldFolder.resolve("data") : null;
        ServerLevel level = new ServerLevel(this, key, type, generator, spawn, data);
        levels.put(key, level);
        return level;
    }

    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    public ServerLevel m_129880_(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Iterable<ServerLevel> m_129785_() {
        return levels.values();
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public ServerAdvancementManager m_129889_() {
        return advancements;
    }

    public Commands m_129892_() {
        return commands;
    }

    public int permissionLevel(ServerPlayer player) {
        return permissions.getOrDefault(player.m_20148_(), 0);
    }

    public Entity findEntity(UUID id) {
        for (ServerLevel level : levels.values()) {
            Entity entity = level.m_8791_(id);
            if (entity != null) {
                return entity;
            }
        }
        return null;
    }

    /** ServerTickEvent START, every level and its entities, then ServerTickEvent END. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    /** Runs a typed line as the player; failures are shown to the player as the game does. */
    public int runCommand(ServerPlayer player, String line) {
        try {
            return commands.m_82094_().execute(line, new CommandSourceStack(this, player, permissionLevel(player)));
        } catch (CommandSyntaxException exception) {
            player.m_213846_(Component.m_237113_(exception.getMessage()));
            return 0;
        }
    }

    /** Joins a saved player where they left, or a new one at the overworld spawn. */
    public ServerPlayer login(String name, int permission) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        permissions.put(id, permission);
        Path file = worldFolder.resolve("playerdata").resolve(id + ".dat");
        CompoundTag saved = Files.exists(file) ? NbtIo.read(file) : null;
        ServerLevel level = saved == null ? m_129783_() : levels.getOrDefault(dimension(saved.m_128461_("Dimension")), m_129783_());
        ServerPlayer player = new ServerPlayer(this, level, new GameProfile(id, name));
        if (saved != null) {
            player.m_20258_(saved);
        } else {
            BlockPos spawn = level.m_220360_();
            player.m_7678_(spawn.m_123341_() + 0.5D, spawn.m_123342_() + 1, spawn.m_123343_() + 0.5D, 0.0F, 0.0F);
        }
        level.m_7967_(player);
        playerList.m_11314_().add(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void logout(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        savePlayer(player);
        player.m_284548_().removeEntity(player);
        playerList.m_11314_().remove(player);
    }

    /** Back to life at the respawn point, or the overworld spawn when there is none. */
    public void respawn(ServerPlayer player) {
        // The same player object is kept and no PlayerEvent.Clone is posted, whereas Minecraft
        // builds a new ServerPlayer on respawn and Forge posts Clone before PlayerRespawnEvent.
        ServerLevel level = levels.get(player.m_8963_());
        BlockPos pos = player.m_8961_();
        if (level == null || pos == null) {
            level = m_129783_();
            pos = level.m_220360_().m_7494_();
        }
        player.m_21153_(player.m_21233_());
        player.f_19789_ = 0.0F;
        player.m_8999_(level, pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, player.m_8962_(), 0.0F);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
    }

    private static ResourceKey<Level> dimension(String id) {
        return ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(id));
    }

    private void savePlayer(ServerPlayer player) {
        NbtIo.write(player.m_20240_(new CompoundTag()), worldFolder.resolve("playerdata").resolve(player.m_20148_() + ".dat"));
    }

    /** Writes saved data, online players, and every set block and non-player entity of each level. */
    public void save() {
        m_129783_().m_8895_().m_78151_();
        playerList.m_11314_().forEach(this::savePlayer);
        for (ServerLevel level : levels.values()) {
            ListTag list = new ListTag();
            for (Entity entity : level.m_8583_()) {
                ResourceLocation type = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
                if (!(entity instanceof ServerPlayer) && type != null && !entity.m_213877_()) {
                    CompoundTag tag = entity.m_20240_(new CompoundTag());
                    tag.m_128359_("id", type.toString());
                    list.add(tag);
                }
            }
            CompoundTag root = new CompoundTag();
            root.m_128365_("Entities", list);
            root.m_128365_("Blocks", level.saveBlocks());
            root.m_128356_("Time", level.m_46467_());
            NbtIo.write(root, entitiesFile(level));
        }
    }

    /** Reads back what save() wrote, once the levels are added. */
    public void load() {
        for (ServerLevel level : levels.values()) {
            Path file = entitiesFile(level);
            if (!Files.exists(file)) {
                continue;
            }
            CompoundTag root = NbtIo.read(file);
            level.setGameTime(root.m_128454_("Time"));
            level.loadBlocks(root.m_128437_("Blocks", 10));
            ListTag list = root.m_128437_("Entities", 10);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag tag = list.m_128728_(i);
                EntityType<?> type = BuiltInRegistries.f_256780_.m_7745_(new ResourceLocation(tag.m_128461_("id")));
                if (type != null) {
                    Entity entity = type.m_20615_(level);
                    entity.m_20258_(tag);
                    level.m_7967_(entity);
                }
            }
        }
    }

    private Path entitiesFile(ServerLevel level) {
        ResourceLocation id = level.m_46472_().m_135782_();
        // A level's entities and blocks share one file here, while Minecraft stores them in region
        // files within each dimension's folder.
        return worldFolder.resolve("entities").resolve(id.m_135827_() + "_" + id.m_135815_() + ".dat");
    }
}
