// Stand-in for Minecraft's BlockEntityRenderDispatcher: passed along only.
package net.minecraft.client.renderer.blockentity;

public class BlockEntityRenderDispatcher {
}
