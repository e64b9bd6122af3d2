// Stand-in for Minecraft's ResourceManager: what a resource reload hands to listeners.
package net.minecraft.server.packs.resources;

public interface ResourceManager {
}
