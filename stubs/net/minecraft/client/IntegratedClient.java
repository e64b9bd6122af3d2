// Stand-in for the integrated client's connection to its server: the client follows one server player (local player and client level), opens the screens of the menus the server opens, renders frames and ticks.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;

import io.netty.buffer.Unpooled;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.network.simple.SimpleChannel;

import org.joml.Matrix4f;

public final class IntegratedClient {
    private static final Map<EntityType<?>, EntityRenderer<?>> RENDERERS = new HashMap<>();
    private static ServerPlayer following;
    private static Vec3 lastServerPosition;

    public static void connect(MinecraftServer server) {
        // The GUI size is fixed at 640 by 360 here, whereas the game takes it from the window size
        // and the GUI scale.
        Minecraft.m_91087_().guiWidth = 640;
        Minecraft.m_91087_().guiHeight = 360;
        server.onMenuOpened = (player, title) -> {
            if (player == following) {
                Minecraft minecraft = Minecraft.m_91087_();
                MenuType<?> type = player.f_36096_.m_6772_();
                // The client menu gets an empty extra-data buffer, whereas in the game the client
                // builds the menu from the data the server sends with the open-screen packet.
                AbstractContainerMenu menu = type.create(player.f_36096_.f_38840_, minecraft.f_91074_.m_150109_(), new FriendlyByteBuf(Unpooled.buffer()));
                minecraft.m_91152_(MenuScreens.create(type, menu, minecraft.f_91074_.m_150109_(), title));
            }
        };
        server.onMenuClosed = player -> {
            if (player == following) {
                Minecraft.m_91087_().m_91152_(null);
            }
        };
    }

    /** The client now plays as this player (null: no one); the channel delivers only to them. */
    public static void follow(ServerPlayer player) {
        Minecraft minecraft = Minecraft.m_91087_();
        following = player;
        SimpleChannel.localPlayer = () -> following;
        minecraft.f_91074_ = null;
        minecraft.f_91073_ = null;
        minecraft.m_91152_(null);
        sync();
    }

    public static void closeContainer() {
        if (following != null) {
            following.m_6915_();
        }
    }

    /** Server moves reach the local player; a client-side pin is kept while the server does not move it. */
    private static void sync() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (following == null || following.m_213877_() && !following.f_8924_.m_6846_().m_11314_().contains(following)) {
            return;
        }
        if (minecraft.f_91073_ == null || minecraft.f_91073_.m_46472_() != following.m_9236_().m_46472_()) {
            minecraft.f_91073_ = new ClientLevel(following.m_9236_());
            minecraft.f_91074_ = new LocalPlayer(minecraft.f_91073_, following.m_36316_());
            lastServerPosition = null;
        }
        Vec3 position = following.m_20182_();
        if (lastServerPosition == null || position.m_82557_(lastServerPosition) > 1.0E-6D) {
            minecraft.f_91074_.m_7678_(position.f_82479_, position.f_82480_, position.f_82481_, following.m_146908_(), following.m_146909_());
            lastServerPosition = position;
        }
        minecraft.f_91074_.m_146922_(following.m_146908_());
        minecraft.f_91074_.m_146926_(following.m_146909_());
    }

    /**
     * Renders one frame from the local player's eyes: the sky through the dimension's effects, each
     * entity near the camera through its registered renderer, the level stage events, and the held
     * item in the hand and in its inventory slot. Returns what each part drew.
     */
    public static List<String> frame() {
        Minecraft minecraft = Minecraft.m_91087_();
        List<String> drawn = new ArrayList<>();
        sync();
        if (minecraft.f_91074_ == null) {
            return drawn;
        }
        ClientLevel level = minecraft.f_91073_;
        // The camera is always 1.62 above the feet here, whereas the game uses the entity's
        // current eye height, which changes when sneaking or swimming.
        Camera camera = new Camera(minecraft.f_91074_.m_20182_().m_82520_(0.0D, 1.62D, 0.0D));
        PoseStack poseStack = new PoseStack();
        int renderTick = (int) level.m_46467_();
        ResourceLocation effectsId = level.dimensionType().effectsLocation();
        DimensionSpecialEffects effects = RegisterDimensionSpecialEffectsEvent.EFFECTS.get(effectsId);
        BufferUploader.UPLOADS.clear();
        if (effects == null || !effects.renderSky(level, renderTick, 0.0F, poseStack, camera, new Matrix4f(), false, () -> { })) {
            drawn.add("sky: the game's own sky for " + effectsId);
        } else {
            drawn.add("sky: " + effectsId + " fog colour " + effects.m_5927_(new Vec3(0.5D, 0.5D, 0.5D), 1.0F)
                    + ", uploads (vertices) " + BufferUploader.UPLOADS);
        }
        for (Entity entity : level.m_45976_(Entity.class, minecraft.f_91074_.m_20191_().m_82400_(64.0D))) {
            EntityRenderer<Entity> renderer = renderer(entity);
            if (renderer != null) {
                MultiBufferSource.Recording buffers = new MultiBufferSource.Recording();
                // Light is always full brightness and the partial tick is always zero here; the
                // game takes light from the level and interpolates between ticks.
                renderer.m_7392_(entity, entity.m_146908_(), 0.0F, poseStack, buffers, 0xF000F0);
                drawn.add("entity " + entity.m_6095_() + " at " + BlockPos.m_274446_(entity.m_20182_()) + ": " + buffers.vertexCounts());
            }
        }
        for (RenderLevelStageEvent.Stage stage : RenderLevelStageEvent.Stage.values()) {
            BufferUploader.UPLOADS.clear();
            MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, poseStack, camera, 0.0F, renderTick));
            drawn.add("stage " + stage + ": uploads (vertices) " + BufferUploader.UPLOADS);
        }
        ItemStack held = following.m_21205_();
        if (!held.m_41619_()) {
            for (ItemDisplayContext context : List.of(ItemDisplayContext.GUI, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND)) {
                MultiBufferSource.Recording buffers = new MultiBufferSource.Recording();
                minecraft.m_91291_().rendered.clear();
                // Every held item goes straight to its custom renderer, or to an empty default
                // one, whereas the game's item renderer calls the custom renderer only for
                // built-in models.
                itemRenderer(held).m_108829_(held, context, poseStack, buffers, 0xF000F0, 0);
                drawn.add("held " + held + " as " + context + ": " + buffers.vertexCounts() + " models " + minecraft.m_91291_().rendered);
            }
        }
        drawn.add("particles since the last frame: " + level.particles.size());
        level.particles.clear();
        if (!RenderSystem.MISSING_TEXTURES.isEmpty() || !ModelManager.MISSING_MODELS.isEmpty()) {
            drawn.add("missing: " + RenderSystem.MISSING_TEXTURES + " " + ModelManager.MISSING_MODELS);
        }
        return drawn;
    }

    @SuppressWarnings("unchecked")
    private static EntityRenderer<Entity> renderer(Entity entity) {
        return (EntityRenderer<Entity>) RENDERERS.computeIfAbsent(entity.m_6095_(), type -> {
            EntityRendererProvider<?> provider = EntityRenderersEvent.RegisterRenderers.RENDERERS.get(type);
            return provider == null ? null : provider.create(new EntityRendererProvider.Context());
        });
    }

    private static BlockEntityWithoutLevelRenderer itemRenderer(ItemStack stack) {
        BlockEntityWithoutLevelRenderer[] renderer = {new BlockEntityWithoutLevelRenderer(null, null)};
        stack.m_41720_().initializeClient(extensions -> {
            if (extensions.getCustomRenderer() != null) {
                renderer[0] = extensions.getCustomRenderer();
            }
        });
        return renderer[0];
    }

    /** The F3 screen's left lines for the local player, after the debug text event. */
    public static List<String> debugText() {
        sync();
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        BlockPos pos = player.m_20183_();
        // Only four left-hand lines are built here, unlike the game's debug screen, which lists
        // many more.
        List<String> left = new ArrayList<>(List.of(
                String.format("XYZ: %.3f / %.5f / %.3f", player.m_20185_(), player.m_20186_(), player.m_20189_()),
                String.format("Block: %d %d %d", pos.m_123341_(), pos.m_123342_(), pos.m_123343_()),
                String.format("Chunk: %d %d %d in %d %d %d", pos.m_123341_() & 15, pos.m_123342_() & 15, pos.m_123343_() & 15,
                        pos.m_123341_() >> 4, pos.m_123342_() >> 4, pos.m_123343_() >> 4),
                "Facing: yaw " + player.m_146908_()));
        MinecraftForge.EVENT_BUS.post(new CustomizeGuiOverlayEvent.DebugText(left));
        return left;
    }

    public static void tick() {
        sync();
        // Nothing runs between the start and end events, whereas the game does its client tick
        // work between them.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }
}
