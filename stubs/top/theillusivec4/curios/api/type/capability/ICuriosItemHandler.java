// Stand-in for the Curios API's ICuriosItemHandler: an entity's curio slots, by slot identifier.
package top.theillusivec4.curios.api.type.capability;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.SlotResult;

/**
 * A concrete class holding one array of stacks per slot identifier, sized once from the given map;
 * the Curios API's ICuriosItemHandler is an interface whose getCurios maps identifiers to stack
 * handlers, not arrays.
 */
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

    /** The worn stacks, each with its slot identifier and place, for the player's saved data. */
    public ListTag save() {
        ListTag list = new ListTag();
        slots.forEach((id, stacks) -> {
            for (int i = 0; i < stacks.length; i++) {
                if (!stacks[i].m_41619_()) {
                    CompoundTag tag = stacks[i].m_41739_(new CompoundTag());
                    tag.m_128359_("Identifier", id);
                    tag.m_128405_("Index", i);
                    list.add(tag);
                }
            }
        });
        return list;
    }

    public void load(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            ItemStack[] stacks = slots.get(tag.m_128461_("Identifier"));
            if (stacks != null) {
                stacks[tag.m_128451_("Index")] = ItemStack.m_41712_(tag);
            }
        }
    }
}
