// Stand-in for Minecraft's WorldBorder: centre and size.
package net.minecraft.world.level.border;

public class WorldBorder {
    private double centerX;
    private double centerZ;
    private double size = 5.9999968E7D;

    public void m_61949_(double x, double z) {
        centerX = x;
        centerZ = z;
    }

    /**
     * Takes effect at once and, unlike Minecraft, informs no listeners.
     */
    public void m_61917_(double size) {
        this.size = size;
    }

    public double m_61959_() {
        return size;
    }

    public double m_6347_() {
        return centerX;
    }

    public double m_6345_() {
        return centerZ;
    }
}
