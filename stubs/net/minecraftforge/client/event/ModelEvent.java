// Stand-in for Forge's ModelEvent: RegisterAdditional keeps the extra model locations to bake.
package net.minecraftforge.client.event;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

public abstract class ModelEvent extends Event {
    public static class RegisterAdditional extends ModelEvent {
        public static final Set<ResourceLocation> MODELS = new LinkedHashSet<>();

        public void register(ResourceLocation model) {
            MODELS.add(model);
        }
    }
}
