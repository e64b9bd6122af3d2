// Stand-in for the Curios API's CuriosApi: slots from the mods' curios data, items allowed by the slot's item tag.
package top.theillusivec4.curios.api;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

public final class CuriosApi {
    /** Slot sizes for players and the item ids each slot's tag allows; the host fills both from data. */
    public static final Map<String, Integer> PLAYER_SLOTS = new HashMap<>();
    public static final Map<String, Set<ResourceLocation>> SLOT_TAGS = new HashMap<>();
    private static final Map<LivingEntity, ICuriosItemHandler> HANDLERS = new WeakHashMap<>();

    public static LazyOptional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        return LazyOptional.of(() -> HANDLERS.computeIfAbsent(entity, owner -> new ICuriosItemHandler(PLAYER_SLOTS)));
    }

    /** Puts the stack into the first free place of the slot if the slot's tag allows the item. */
    public static boolean equip(LivingEntity entity, String slot, ItemStack stack) {
        ItemStack[] stacks = getCuriosInventory(entity).resolve().orElseThrow().getCurios().get(slot);
        ResourceLocation item = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        if (stacks == null || !SLOT_TAGS.getOrDefault(slot, Set.of()).contains(item)) {
            return false;
        }
        for (int i = 0; i < stacks.length; i++) {
            if (stacks[i].m_41619_()) {
                stacks[i] = stack;
                return true;
            }
        }
        return false;
    }
}
