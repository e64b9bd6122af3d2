// Stand-in for the Curios API's SlotContext: which slot a curio sits in.
package top.theillusivec4.curios.api;

public record SlotContext(String identifier) {
}
