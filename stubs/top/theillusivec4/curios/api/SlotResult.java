// Stand-in for the Curios API's SlotResult: the slot of a found curio.
package top.theillusivec4.curios.api;

public record SlotResult(SlotContext slotContext) {
}
