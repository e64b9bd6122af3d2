// Stand-in for Forge's FMLEnvironment: the running dist, set by the host (an integrated client by default).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
}
