// Stand-in for Minecraft's RenderStateShard: a named render state; the shared states this mod names.
package net.minecraft.client.renderer;

public class RenderStateShard {
    protected static final RenderStateShard f_173104_ = shard("f_173104_");
    protected static final RenderStateShard f_173091_ = shard("f_173091_");
    protected static final RenderStateShard f_110134_ = shard("f_110134_");
    protected static final RenderStateShard f_110139_ = shard("f_110139_");
    protected static final RenderStateShard f_110136_ = shard("f_110136_");
    protected static final RenderStateShard f_110113_ = shard("f_110113_");
    protected static final RenderStateShard f_110158_ = shard("f_110158_");
    protected static final RenderStateShard f_110114_ = shard("f_110114_");
    protected static final RenderStateShard f_110115_ = shard("f_110115_");
    protected final String name;

    /**
     * The setup and clear actions are dropped, so no shard changes render state, unlike the game,
     * which runs them around each draw.
     */
    public RenderStateShard(String name, Runnable setup, Runnable clear) {
        this.name = name;
    }

    private static RenderStateShard shard(String name) {
        return new RenderStateShard(name, null, null);
    }

    @Override
    public String toString() {
        return name;
    }
}
