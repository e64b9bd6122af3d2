// Stand-in for Minecraft's ModelManager: a model registered for baking with its JSON on the classpath, else the missing model.
package net.minecraft.client.resources.model;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraftforge.client.event.ModelEvent;

public class ModelManager {
    public static final Set<ModelResourceLocation> MISSING_MODELS = new LinkedHashSet<>();

    public BakedModel m_119422_(ModelResourceLocation location) {
        boolean found = ModelEvent.RegisterAdditional.MODELS.contains(location)
            && getClass().getClassLoader().getResource("assets/" + location.m_135827_() + "/models/item/" + location.m_135815_() + ".json") != null;
        if (!found) {
            MISSING_MODELS.add(location);
        }
        return new BakedModel(location, !found);
    }
}
