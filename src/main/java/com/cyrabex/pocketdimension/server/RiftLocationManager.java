/*
 * Reaches the saved rift locations for the calling player, stored in one shared store on the
 * server. It also holds helpers for validating location names, checking whether a player holds a
 * RIFT_TABLET, and sending action-bar messages.
 */
package com.cyrabex.pocketdimension.server;

import com.cyrabex.pocketdimension.registry.ModRegistries;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;

public final class RiftLocationManager {
    public static RiftLocationSavedData data(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(RiftLocationSavedData::load, RiftLocationSavedData::new, "pocket_dimension_locations");
    }

    public static List<SavedRiftLocation> allFor(ServerPlayer player) {
        return data(player.f_8924_).allFor(player.m_20148_());
    }

    public static Optional<SavedRiftLocation> getOwned(ServerPlayer player, UUID id) {
        return data(player.f_8924_).getOwned(player.m_20148_(), id);
    }

    public static Optional<SavedRiftLocation> favoriteFor(ServerPlayer player) {
        return data(player.f_8924_).favoriteFor(player.m_20148_());
    }

    /**
     * Null is treated as empty. The value is trimmed, then rejected when empty, longer than
     * MAX_NAME_LENGTH, or holding any ISO control character; for example, "  Home  " becomes
     * "Home".
     */
    public static java.util.Optional<String> cleanName(String value) {
        String cleaned = value == null ? "" : value.trim();
        if (cleaned.isEmpty() || cleaned.length() > SavedRiftLocation.MAX_NAME_LENGTH) {
            return java.util.Optional.empty();
        }
        for (int i = 0; i < cleaned.length(); i++) {
            if (Character.isISOControl(cleaned.charAt(i))) {
                return java.util.Optional.empty();
            }
        }
        return java.util.Optional.of(cleaned);
    }

    /**
     * Looks for a RIFT_TABLET in the f_35974_ inventory list, then in the stack from m_21206_,
     * then in the curios "tablet" slot, returning true on the first hit.
     */
    public static boolean hasVoidDagger(ServerPlayer player) {
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_150930_(ModRegistries.RIFT_TABLET.get())) {
                return true;
            }
        }
        return player.m_21206_().m_150930_(ModRegistries.RIFT_TABLET.get())
                || hasEquippedTablet(player);
    }

    /**
     * Only the first curio matching RIFT_TABLET is examined, and it counts only when its slot
     * identifier is "tablet". An empty or absent curios inventory gives false.
     */
    public static boolean hasEquippedTablet(ServerPlayer player) {
        return CuriosApi.getCuriosInventory(player).resolve()
                .flatMap(handler -> handler.findFirstCurio(stack -> stack.m_150930_(ModRegistries.RIFT_TABLET.get())))
                .filter(result -> "tablet".equals(result.slotContext().identifier()))
                .isPresent();
    }

    /**
     * Passing true sends the literal text to the action bar instead of chat.
     */
    public static void actionBar(ServerPlayer player, String message) {
        player.m_5661_(Component.m_237113_(message), true);
    }

    private RiftLocationManager() {
    }
}
