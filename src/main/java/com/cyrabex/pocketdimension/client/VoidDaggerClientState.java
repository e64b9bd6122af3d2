/*
 * Holds the client's copies of server-sent data in static fields: the location list, whether the
 * client controls the pocket, its guests, and a no-physics rift target. ClientPayloadHandler
 * writes through the setters. ClientEvents calls tickPersonalRiftNoPhysics every client tick to
 * reapply the pin. Readers get the stored unmodifiable lists, or a fresh mutable copy from
 * mutableSnapshot.
 */
package com.cyrabex.pocketdimension.client;

import com.cyrabex.pocketdimension.network.VoidDaggerNetworking;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

public final class VoidDaggerClientState {
    private static List<VoidDaggerNetworking.LocationEntry> locations = List.of();
    private static boolean pocketOwner;
    private static List<VoidDaggerNetworking.PocketGuest> pocketGuests = List.of();
    private static boolean personalRiftNoPhysics;
    private static Vec3 personalRiftTarget;

    private VoidDaggerClientState() {
    }

    public static List<VoidDaggerNetworking.LocationEntry> locations() {
        return locations;
    }

    public static void setLocations(List<VoidDaggerNetworking.LocationEntry> nextLocations) {
        // List.copyOf stores an unmodifiable copy, so later changes to the payload's list do not
        // reach locations(). It throws on a null list or element.
        locations = List.copyOf(nextLocations);
    }

    public static boolean pocketOwner() {
        return pocketOwner;
    }

    public static List<VoidDaggerNetworking.PocketGuest> pocketGuests() {
        return pocketGuests;
    }

    public static void setPocketGuests(boolean ownerControls, List<VoidDaggerNetworking.PocketGuest> guests) {
        pocketOwner = ownerControls;
        pocketGuests = List.copyOf(guests);
    }

    public static void setPersonalRiftNoPhysics(boolean noPhysics, double x, double y, double z) {
        personalRiftNoPhysics = noPhysics;
        // The target is kept only while noPhysics is true. When f_91074_ is null, only the fields
        // change, and the next tick resets personalRiftNoPhysics to false if f_91074_ is still
        // null.
        personalRiftTarget = noPhysics ? new Vec3(x, y, z) : null;
        if (Minecraft.m_91087_().f_91074_ != null) {
            Minecraft.m_91087_().f_91074_.f_19794_ = noPhysics;
            if (noPhysics) {
                Minecraft.m_91087_().f_91074_.m_6034_(x, y, z);
            }
        }
    }

    // Keeps the player pinned to the rift target while collision is disabled.
    public static void tickPersonalRiftNoPhysics() {
        Minecraft minecraft = Minecraft.m_91087_();
        // Losing f_91074_ drops the flag, so a later f_91074_ is not pinned. personalRiftTarget
        // keeps its value.
        if (minecraft.f_91074_ == null) {
            personalRiftNoPhysics = false;
            return;
        }
        if (!personalRiftNoPhysics) {
            return;
        }
        // f_19794_, the position and m_20256_ are reapplied on every tick while the flag holds, in
        // case anything else changed them in between.
        minecraft.f_91074_.f_19794_ = true;
        if (personalRiftTarget != null) {
            minecraft.f_91074_.m_6034_(personalRiftTarget.f_82479_, personalRiftTarget.f_82480_, personalRiftTarget.f_82481_);
            minecraft.f_91074_.m_20256_(Vec3.f_82478_);
        }
    }

    /**
     * Resets the locations and the guest data, but leaves the no-physics flag and its target as
     * they are.
     */
    public static void clear() {
        locations = List.of();
        pocketOwner = false;
        pocketGuests = List.of();
    }

    /**
     * Returns a new ArrayList on each call, so callers can edit it without touching the stored
     * list.
     */
    public static List<VoidDaggerNetworking.LocationEntry> mutableSnapshot() {
        return new ArrayList<>(locations);
    }
}
