// Stand-in for Forge's FMLClientSetupEvent: posted on the mod bus during client setup.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

public class FMLClientSetupEvent extends Event {
    public void enqueueWork(Runnable work) {
        // The host is one thread, so the work runs at once.
        work.run();
    }
}
