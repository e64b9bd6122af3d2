// Stand-in for the Curios API's ICuriosItemHandler: an entity's curio slots, by slot identifier.
package top.theillusivec4.curios.api.type.capability;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;

public class ICuriosItemHandler {
    private final LivingEntity entity;
    private final Map<String, ItemStack[]> slots = new LinkedHashMap<>();

    public ICuriosItemHandler(LivingEntity entity, Map<String, Integer> sizes) {
        this.entity = entity;
        sizes.forEach((id, size) -> {
            ItemStack[] stacks = new ItemStack[size];
            java.util.Arrays.fill(stacks, ItemStack.f_41583_);
            slots.put(id, stacks);
        });
    }

    public Map<String, ItemStack[]> getCurios() {
        return slots;
    }

    public Optional<SlotResult> findFirstCurio(Predicate<ItemStack> filter) {
        for (Map.Entry<String, ItemStack[]> slot : slots.entrySet()) {
            for (int i = 0; i < slot.getValue().length; i++) {
                if (filter.test(slot.getValue()[i])) {
                    return Optional.of(new SlotResult(new SlotContext(slot.getKey(), entity, i), slot.getValue()[i]));
                }
            }
        }
        return Optional.empty();
    }
}
