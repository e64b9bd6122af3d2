// Stand-in for Forge's RegisterKeyMappingsEvent: registration is a no-op, since every KeyMapping already keeps itself in KeyMapping.ALL.
package net.minecraftforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    public void register(KeyMapping mapping) {
    }
}
