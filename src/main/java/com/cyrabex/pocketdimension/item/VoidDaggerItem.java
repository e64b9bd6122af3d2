/*
 * Defines an item that, when used by a server-side player, either opens a tablet menu or calls
 * RiftPairManager.openPocketRift, depending on the ENABLE_VOID_DAGGER_POINTS_GUI config flag. As a
 * dropped entity it lasts one hour. On the server side it is pulled back once it falls 16 blocks
 * under m_141937_(), going to its thrower's inventory or feet, or else to the overworld spawn. A
 * custom renderer is supplied on the client.
 */
package com.cyrabex.pocketdimension.item;

import com.cyrabex.pocketdimension.PocketDimensionConfig;
import com.cyrabex.pocketdimension.client.VoidDaggerItemRenderer;
import com.cyrabex.pocketdimension.menu.VoidDaggerMenu;
import com.cyrabex.pocketdimension.server.RiftAdvancements;
import com.cyrabex.pocketdimension.server.RiftPairManager;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class VoidDaggerItem extends Item
{
    public VoidDaggerItem(Properties properties)
    {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand)
    {
        ItemStack stack = player.m_21120_(hand);
        // Only a ServerPlayer triggers either action; for any other player the hand's stack is
        // simply returned with no effect.
        if (player instanceof ServerPlayer serverPlayer)
            if (PocketDimensionConfig.ENABLE_VOID_DAGGER_POINTS_GUI.get())
                openTablet(serverPlayer);
            else
                RiftPairManager.openPocketRift(serverPlayer);

        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    public static void openTablet(ServerPlayer player)
    {
        // The flag is checked again because openTablet is public and static, so callers can reach
        // it without the branch in the override above; with the flag off nothing happens.
        if (!PocketDimensionConfig.ENABLE_VOID_DAGGER_POINTS_GUI.get())
            return;

        // The advancement call runs before the menu opens. The menu is built from the container id
        // and inventory that the provider passes in.
        RiftAdvancements.obtainedTablet(player);
        player.m_5893_(new SimpleMenuProvider(
            (containerId, inventory, ignored) -> new VoidDaggerMenu(containerId, inventory),
            Component.m_237115_("menu.riftbound.rift_tablet")));
    }

    @Override
    public int getEntityLifespan(ItemStack itemStack, Level level)
    {
        // Lifespan is counted in ticks: 20 ticks per second times 60 seconds times 60 minutes
        // gives 72000 ticks, one hour.
        return 20 * 60 * 60;
    }

    @Override
    public boolean m_41386_(DamageSource damageSource)
    {
        return false;
    }

    @Override
    public boolean onEntityItemUpdate(ItemStack stack, ItemEntity entity)
    {
        if (!entity.m_9236_().m_5776_())
        {
            // Only the non-client side acts, and there m_149678_ runs on every update, before the
            // height check.
            entity.m_149678_();
            // Fell well below the world: bring the item back instead of losing it
            if (entity.m_20186_() < entity.m_9236_().m_141937_() - 16)
            {
                // Example: if m_141937_() returns -64, the cutoff is -80, so an item at -80.5 is
                // recovered. Returning true then tells Forge to skip the rest of this entity's
                // update tick.
                recoverFromVoid(entity, stack);
                return true;
            }
        }

        return false;
    }

    private static void recoverFromVoid(ItemEntity entity, ItemStack stack)
    {
        if (!(entity.m_9236_() instanceof ServerLevel level))
            return;

        // Recovery places the stack made by m_41777_, not the entity's own stack, whether it goes
        // to the owner or to the overworld spawn.
        ItemStack recovered = stack.m_41777_();
        if (entity.m_19749_() instanceof ServerPlayer owner)
        {
            owner.m_150109_().m_36054_(recovered);
            // The test on recovered after m_36054_ decides between calling f_36095_.m_38946_ and
            // dropping a replacement half a block above the owner, tagged with owner.m_20148_().
            if (recovered.m_41619_())
                owner.f_36095_.m_38946_();
            else
            {
                ItemEntity replacement = new ItemEntity(owner.m_284548_(), owner.m_20185_(), owner.m_20186_() + 0.5D,
                    owner.m_20189_(), recovered);
                replacement.m_32052_(owner.m_20148_());
                replacement.m_32061_();
                replacement.m_149678_();
                owner.m_284548_().m_7967_(replacement);
            }
            // The owner gets the recovered-tablet message on both inner paths; the spawn branch
            // sends no message.
            owner.m_5661_(
                Component.m_237115_("message.pocket_dimension.tablet_recovered"), true);
        }
        else
        {
            // With no ServerPlayer owner, the stack goes to the overworld from m_129783_, centred
            // on its spawn block and one block up. For example, spawn (10, 70, -5) gives (10.5,
            // 71.0, -4.5).
            ServerLevel overworld = level.m_7654_().m_129783_();
            BlockPos spawn = overworld.m_220360_();
            ItemEntity replacement = new ItemEntity(overworld, spawn.m_123341_() + 0.5D, spawn.m_123342_() + 1.0D,
                spawn.m_123343_() + 0.5D, recovered);
            replacement.m_32061_();
            replacement.m_149678_();
            overworld.m_7967_(replacement);
        }
        // The original entity is handled last, after any replacement already exists, on both
        // branches.
        entity.m_146870_();
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer)
    {
        consumer.accept(new IClientItemExtensions() {
            // One renderer is built when the extension object is created, and the same instance is
            // returned on every getCustomRenderer call.
            private final VoidDaggerItemRenderer renderer = new VoidDaggerItemRenderer(
                Minecraft.m_91087_().m_167982_());

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer()
            {
                return renderer;
            }
        });
    }
}
