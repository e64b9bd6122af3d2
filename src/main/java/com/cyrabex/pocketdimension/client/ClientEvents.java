/*
 * Wires client-only behaviour into two Forge event buses. The nested ModBus class makes the
 * one-time registrations: an entity renderer, dimension effects, a menu screen factory, three key
 * mappings and an extra model. GameBus reacts to tick, render-stage and debug-overlay events
 * during play. On each END-phase client tick it runs VoidAmbience, then VoidDaggerClientState,
 * then handleTabletKeys, which turns key mapping results into TabletKeyActionPayload packets for
 * the server. The three KeyMapping constants are shared by the registration handler and the tick
 * handler, so the instances that are registered are the same ones that are polled.
 */
package com.cyrabex.pocketdimension.client;

import com.cyrabex.pocketdimension.PocketDimensionConfig;
import com.cyrabex.pocketdimension.PocketDimensionMod;
import com.cyrabex.pocketdimension.menu.VoidDaggerMenu;
import com.cyrabex.pocketdimension.network.VoidDaggerNetworking;
import com.cyrabex.pocketdimension.registry.ModRegistries;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

public final class ClientEvents {
    private static final String KEY_CATEGORY = "key.categories.pocket_dimension";
    /**
     * Each mapping is built once as a static constant from a translation key, a KEYSYM default
     * code and the shared KEY_CATEGORY, so all three are listed under one category.
     */
    private static final KeyMapping OPEN_TABLET = new KeyMapping("key.pocket_dimension.open_tablet", InputConstants.Type.KEYSYM, 82, KEY_CATEGORY);
    private static final KeyMapping OPEN_FAVORITE = new KeyMapping("key.pocket_dimension.open_favorite", InputConstants.Type.KEYSYM, 86, KEY_CATEGORY);
    private static final KeyMapping ENTER_POCKET = new KeyMapping("key.pocket_dimension.enter_pocket", InputConstants.Type.KEYSYM, 66, KEY_CATEGORY);

    private ClientEvents() {
    }

    /**
     * Dist.CLIENT limits both subscriber classes to the client side. The MOD bus carries the setup
     * and registration events, and the FORGE bus in GameBus carries the in-game events.
     */
    @Mod.EventBusSubscriber(modid = "riftbound", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ModBus {
        @SubscribeEvent
        public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer(ModRegistries.RIFT.get(), RiftRenderer::new);
        }

        @SubscribeEvent
        public static void registerDimensionEffects(RegisterDimensionSpecialEffectsEvent event) {
            event.register(PocketDimensionMod.THE_VOID_ID, new VoidDimensionEffects());
        }

        @SubscribeEvent
        public static void clientSetup(FMLClientSetupEvent event) {
            // enqueueWork defers this registration to run on the main thread after parallel setup.
            // The lambda is the factory that builds a VoidDaggerScreen from the menu, inventory
            // and title for RIFT_TABLET_MENU.
            event.enqueueWork(() -> MenuScreens.m_96206_(
                    ModRegistries.RIFT_TABLET_MENU.get(),
                    (VoidDaggerMenu menu, Inventory inventory, Component title) -> new VoidDaggerScreen(menu, inventory, title)
            ));
        }

        @SubscribeEvent
        public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
            event.register(OPEN_TABLET);
            event.register(OPEN_FAVORITE);
            event.register(ENTER_POCKET);
        }

        @SubscribeEvent
        public static void registerAdditionalModels(ModelEvent.RegisterAdditional event) {
            // Registering HELD_MODEL here has it loaded along with the other models, ready for
            // VoidDaggerItemRenderer.
            event.register(VoidDaggerItemRenderer.HELD_MODEL);
        }
    }

    @Mod.EventBusSubscriber(modid = "riftbound", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static final class GameBus {
        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // ClientTickEvent fires in both START and END phases. Returning on anything but END
            // makes the three calls below run once per tick.
            if (event.phase != TickEvent.Phase.END) {
                return;
            }
            VoidAmbience.tick();
            VoidDaggerClientState.tickPersonalRiftNoPhysics();
            handleTabletKeys();
        }

        @SubscribeEvent
        public static void renderVoidAurora(RenderLevelStageEvent event) {
            VoidAuroraRenderer.render(event);
        }

        @SubscribeEvent
        public static void maskDebugCoordinates(CustomizeGuiOverlayEvent.DebugText event) {
            Minecraft minecraft = Minecraft.m_91087_();
            // The overlay is left untouched unless f_91074_ exists and its level key equals
            // THE_VOID.
            if (minecraft.f_91074_ == null || !minecraft.f_91074_.m_9236_().m_46472_().equals(PocketDimensionMod.THE_VOID)) {
                return;
            }
            replaceCoordinateLines(event.getLeft());
        }
    }

    private static void handleTabletKeys() {
        Minecraft minecraft = Minecraft.m_91087_();
        // No packet is sent while f_91080_ is non-null or f_91074_ is null.
        if (minecraft.f_91074_ == null || minecraft.f_91080_ != null) {
            return;
        }
        // With the config flag off, OPEN_TABLET and OPEN_FAVORITE are not polled at all, while
        // ENTER_POCKET below is handled regardless of the flag.
        if (PocketDimensionConfig.ENABLE_VOID_DAGGER_POINTS_GUI.get()) {
            // One payload is sent for each true result of m_90859_, so the loop keeps sending
            // until it returns false.
            while (OPEN_TABLET.m_90859_()) {
                VoidDaggerNetworking.sendToServer(new VoidDaggerNetworking.TabletKeyActionPayload(VoidDaggerNetworking.TabletKeyAction.OPEN_TABLET));
            }

            while (OPEN_FAVORITE.m_90859_()) {
                VoidDaggerNetworking.sendToServer(new VoidDaggerNetworking.TabletKeyActionPayload(VoidDaggerNetworking.TabletKeyAction.OPEN_FAVORITE));
            }
        }
        while (ENTER_POCKET.m_90859_()) {
            VoidDaggerNetworking.sendToServer(new VoidDaggerNetworking.TabletKeyActionPayload(VoidDaggerNetworking.TabletKeyAction.ENTER_POCKET));
        }
    }

    // Hides the real position in the debug overlay while inside the void dimension.
    private static void replaceCoordinateLines(List<String> lines) {
        // Lines are matched by prefix and overwritten in place, so the list passed in must be
        // mutable. Lines with other prefixes keep their text and position. For example, any line
        // beginning "XYZ:" becomes "XYZ: 0 / 0 / 0".
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (line.startsWith("XYZ:")) {
                lines.set(i, "XYZ: 0 / 0 / 0");
            } else if (line.startsWith("Block:")) {
                lines.set(i, "Block: 0 0 0");
            } else if (line.startsWith("Chunk:")) {
                lines.set(i, "Chunk: 0 0 0");
            }
        }
    }
}
