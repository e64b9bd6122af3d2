// Stand-in for Minecraft's ShaderInstance: a shader, passed along only.
package net.minecraft.client.renderer;

public class ShaderInstance {
}
