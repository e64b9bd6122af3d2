// Stand-in for Minecraft's EntityModelSet: the client's entity model set, passed along only.
package net.minecraft.client.model.geom;

public class EntityModelSet {
}
