// Stand-in for the Curios API's ICuriosItemHandler: an entity's curio slots, by slot identifier.
package top.theillusivec4.curios.api.type.capability;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;

public class ICuriosItemHandler {
    private final Map<String, ItemStack[]> slots = new LinkedHashMap<>();

    public ICuriosItemHandler(Map<String, Integer> sizes) {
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
            for (ItemStack stack : slot.getValue()) {
                if (filter.test(stack)) {
                    return Optional.of(new SlotResult(new SlotContext(slot.getKey())));
                }
            }
        }
        return Optional.empty();
    }
}
