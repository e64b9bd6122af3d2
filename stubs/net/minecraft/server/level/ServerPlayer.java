// Stand-in for Minecraft's ServerPlayer: only the members this mod and its example call.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl();
    private final PlayerAdvancements advancements = new PlayerAdvancements();
    private ResourceKey<Level> respawnDimension = Level.f_46428_;
    private BlockPos respawnPosition;
    private float respawnAngle;
    private boolean respawnForced;
    private int containerCounter;
    /** Chat lines and action-bar lines the player was shown, for the host to print. */
    public final List<String> chat = new ArrayList<>();
    public final List<String> actionBar = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    public PlayerAdvancements m_8960_() {
        return advancements;
    }

    public void m_5661_(Component message, boolean onActionBar) {
        (onActionBar ? actionBar : chat).add(message.getString());
    }

    public void m_213846_(Component message) {
        chat.add(message.getString());
    }

    public ResourceKey<Level> m_8963_() {
        return respawnDimension;
    }

    public BlockPos m_8961_() {
        return respawnPosition;
    }

    public float m_8962_() {
        return respawnAngle;
    }

    public boolean m_8964_() {
        return respawnForced;
    }

    /**
     * sendMessage is ignored here, while Minecraft tells the player the respawn point was set when
     * it changed.
     */
    public void m_9158_(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        respawnDimension = pos == null ? Level.f_46428_ : dimension;
        respawnPosition = pos;
        respawnAngle = angle;
        respawnForced = forced;
    }

    public boolean m_8958_() {
        return false;
    }

    public void m_8999_(ServerLevel level, double x, double y, double z, float yaw, float pitch) {
        m_264318_(level, x, y, z, java.util.Set.of(), yaw, pitch);
    }

    /** A move into another level fires PlayerChangedDimensionEvent after the player arrives. */
    @Override
    public boolean m_264318_(ServerLevel target, double x, double y, double z, java.util.Set<?> relative, float yaw, float pitch) {
        boolean changed = target != m_9236_();
        super.m_264318_(target, x, y, z, relative, yaw, pitch);
        if (changed) {
            MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this));
        }
        return true;
    }

    /**
     * Unlike Minecraft, an already open menu is not closed first, and a null menu from the
     * provider still returns the id.
     */
    public OptionalInt m_5893_(MenuProvider provider) {
        containerCounter = containerCounter % 100 + 1;
        f_36096_ = provider.m_7208_(containerCounter, m_150109_(), this);
        f_8924_.onMenuOpened.accept(this, provider.m_5446_());
        return OptionalInt.of(containerCounter);
    }

    @Override
    public void m_6915_() {
        boolean open = f_36096_ != f_36095_;
        super.m_6915_();
        if (open) {
            f_8924_.onMenuClosed.accept(this);
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (f_36096_ != f_36095_ && !f_36096_.m_6875_(this)) {
            m_6915_();
        }
    }

    @Override
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128359_("Dimension", m_9236_().m_46472_().m_135782_().toString());
        if (respawnPosition != null) {
            tag.m_128359_("SpawnDimension", respawnDimension.m_135782_().toString());
            tag.m_128405_("SpawnX", respawnPosition.m_123341_());
            tag.m_128405_("SpawnY", respawnPosition.m_123342_());
            tag.m_128405_("SpawnZ", respawnPosition.m_123343_());
            tag.m_128350_("SpawnAngle", respawnAngle);
            tag.m_128379_("SpawnForced", respawnForced);
        }
        return super.m_20240_(tag);
    }

    @Override
    public void m_20258_(CompoundTag tag) {
        super.m_20258_(tag);
        if (tag.m_128441_("SpawnX")) {
            m_9158_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(tag.m_128461_("SpawnDimension"))),
                    new BlockPos(tag.m_128451_("SpawnX"), tag.m_128451_("SpawnY"), tag.m_128451_("SpawnZ")),
                    tag.m_128457_("SpawnAngle"), tag.m_128471_("SpawnForced"), false);
        }
    }
}
