/*
 * Receives three kinds of server payload on the client and passes each one's fields straight to
 * VoidDaggerClientState, which holds them for the screen and tick code. Java picks the overload by
 * payload type, and no checks or changes happen here.
 */
package com.cyrabex.pocketdimension.client;

import com.cyrabex.pocketdimension.network.VoidDaggerNetworking;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class ClientPayloadHandler {
    private ClientPayloadHandler() {
    }

    public static void handle(VoidDaggerNetworking.PersonalRiftCollisionPayload payload) {
        VoidDaggerClientState.setPersonalRiftNoPhysics(payload.noPhysics(), payload.x(), payload.y(), payload.z());
    }

    public static void handle(VoidDaggerNetworking.PocketGuestsPayload payload) {
        VoidDaggerClientState.setPocketGuests(payload.ownerControls(), payload.guests());
    }

    public static void handle(VoidDaggerNetworking.LocationListPayload payload) {
        VoidDaggerClientState.setLocations(payload.locations());
    }
}
