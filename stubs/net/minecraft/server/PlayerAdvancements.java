// Stand-in for Minecraft's PlayerAdvancements: the criteria a player has been awarded.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

public class PlayerAdvancements {
    private final Map<ResourceLocation, Set<String>> done = new HashMap<>();
    /** Advancements completed since the host last read this list. */
    public final List<Advancement> completed = new ArrayList<>();

    /** Awards a criterion the advancement has; returns whether it was not awarded before. */
    public boolean m_135988_(Advancement advancement, String criterion) {
        if (!advancement.criteria().contains(criterion)) {
            return false;
        }
        Set<String> criteria = done.computeIfAbsent(advancement.id(), id -> new HashSet<>());
        if (!criteria.add(criterion)) {
            return false;
        }
        if (criteria.containsAll(advancement.criteria())) {
            completed.add(advancement);
        }
        return true;
    }

    public Map<ResourceLocation, Set<String>> progress() {
        return done;
    }
}
