/*
 * Declares the mod's blocks, items, entity type, menu type and creative tab through deferred
 * registers and exposes each result as a RegistryObject handle for other code. Each register is
 * bound to one namespace. No entry supplier runs until register attaches the registers to the mod
 * event bus. Some entries reach each other only through these handles: the platform block item
 * wraps VOID_PLATFORM, and the creative tab shows RIFT_TABLET and VOID_PLATFORM_ITEM.
 */
package com.cyrabex.pocketdimension.registry;

import com.cyrabex.pocketdimension.block.VoidFloorBlock;
import com.cyrabex.pocketdimension.block.VoidPlatformBlock;
import com.cyrabex.pocketdimension.entity.RiftEntity;
import com.cyrabex.pocketdimension.item.VoidDaggerItem;
import com.cyrabex.pocketdimension.menu.VoidDaggerMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModRegistries {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "pocket_dimension");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "riftbound");
    /**
     * Writes to the same item registry as ITEMS but under pocket_dimension, so the block item
     * shares its block's identifier, pocket_dimension:void_platform, while rift_tablet ends up as
     * riftbound:rift_tablet.
     */
    public static final DeferredRegister<Item> LEGACY_ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "pocket_dimension");
    public static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "pocket_dimension");
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.f_256798_, "riftbound");
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create(Registries.f_279569_, "riftbound");

    /**
     * The supplier builds a fresh block with its property chain; no item is registered for
     * void_floor in this class, so it appears in no creative tab below.
     */
    public static final RegistryObject<VoidFloorBlock> VOID_FLOOR = BLOCKS.register("void_floor", () -> new VoidFloorBlock(
            BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283927_)
                    .m_60913_(-1.0F, 3600000.0F)
                    .m_222994_()
                    .m_60918_(SoundType.f_154677_)
                    .m_60953_(state -> 8)));

    public static final RegistryObject<VoidPlatformBlock> VOID_PLATFORM = BLOCKS.register("void_platform", () -> new VoidPlatformBlock(
            BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283927_)
                    .m_60913_(6.0F, 12.0F)
                    .m_60999_()
                    .m_60918_(SoundType.f_154677_)
                    .m_60953_(state -> 5)));

    /**
     * Registered under the path rift_tablet but built as a VoidDaggerItem; the menu below reuses
     * the path rift_tablet, but in the separate menu registry, so the two names do not clash.
     */
    public static final RegistryObject<Item> RIFT_TABLET = ITEMS.register("rift_tablet", () -> new VoidDaggerItem(
            new Item.Properties().m_41487_(1).m_41497_(Rarity.EPIC).m_41486_()));

    /**
     * The supplier calls VOID_PLATFORM.get(), so it must not run before the block entry exists;
     * Forge fills block registries before item registries, which keeps this order.
     */
    public static final RegistryObject<Item> VOID_PLATFORM_ITEM = LEGACY_ITEMS.register("void_platform", () -> new BlockItem(
            VOID_PLATFORM.get(), new Item.Properties().m_41497_(Rarity.UNCOMMON)));

    /**
     * The string given to the final builder call matches the registered path "rift", and
     * RiftEntity::new is the factory the type uses to create instances.
     */
    public static final RegistryObject<EntityType<RiftEntity>> RIFT = ENTITIES.register("rift", () -> EntityType.Builder
            .m_20704_(RiftEntity::new, MobCategory.MISC)
            .m_20699_(1.8F, 3.0F)
            .m_20702_(96)
            .m_20717_(1)
            .m_20719_()
            .m_20712_("rift"));

    /**
     * The factory ignores the extra data buffer, so opening this menu carries nothing beyond the
     * container id and the player inventory.
     */
    public static final RegistryObject<MenuType<VoidDaggerMenu>> RIFT_TABLET_MENU = MENUS.register("rift_tablet",
            () -> IForgeMenuType.create((containerId, inventory, buffer) -> new VoidDaggerMenu(containerId, inventory)));

    /**
     * The icon and the display list resolve RIFT_TABLET and VOID_PLATFORM_ITEM lazily inside
     * lambdas, so they are only looked up when the tab is built or shown, after items exist.
     */
    public static final RegistryObject<CreativeModeTab> TAB = CREATIVE_TABS.register("main", () -> CreativeModeTab.builder()
            .m_257941_(Component.m_237115_("itemGroup.riftbound"))
            .withTabsBefore(CreativeModeTabs.f_256869_)
            .m_257737_(() -> new ItemStack(RIFT_TABLET.get()))
            .m_257501_((parameters, output) -> {
                // Items appear in the tab in the order they are accepted here.
                output.m_246326_(RIFT_TABLET.get());
                output.m_246326_(VOID_PLATFORM_ITEM.get());
            })
            .m_257652_());

    /**
     * Must be called once with the mod event bus while the mod is constructed; until then none of
     * the suppliers above run and get() on these handles throws.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        LEGACY_ITEMS.register(modEventBus);
        ITEMS.register(modEventBus);
        ENTITIES.register(modEventBus);
        MENUS.register(modEventBus);
        CREATIVE_TABS.register(modEventBus);
    }

    /**
     * Holds only static state, so the class cannot be instantiated.
     */
    private ModRegistries() {
    }
}
