// Stand-in for Forge's FMLJavaModLoadingContext: gives the mod being constructed its mod bus (set by the host).
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;

public final class FMLJavaModLoadingContext {
    private static final FMLJavaModLoadingContext INSTANCE = new FMLJavaModLoadingContext();
    private IEventBus modEventBus;

    public static FMLJavaModLoadingContext get() {
        return INSTANCE;
    }

    public static void setModEventBus(IEventBus bus) {
        INSTANCE.modEventBus = bus;
    }

    public IEventBus getModEventBus() {
        return modEventBus;
    }
}
