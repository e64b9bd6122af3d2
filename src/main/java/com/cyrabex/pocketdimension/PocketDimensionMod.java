/*
 * Boots the mod and routes game events to server-side handlers. The constructor registers content
 * on the mod bus, sets up networking, registers the common config, and then subscribes this
 * instance to the Forge game bus so the @SubscribeEvent methods below fire. Each handler does
 * little itself and forwards to VoidSurvival, RiftPairManager, VoidWorldBorder or
 * EntitySyncDiagnostics. Several player lifecycle events also cancel any personal pocket entry and
 * resync the Void world border. The static ids and keys pair the current mod id with the legacy
 * namespace still used by the Void dimension and the old item id.
 */
package com.cyrabex.pocketdimension;

import com.cyrabex.pocketdimension.command.PocketCommands;
import com.cyrabex.pocketdimension.network.VoidDaggerNetworking;
import com.cyrabex.pocketdimension.registry.ModRegistries;
import com.cyrabex.pocketdimension.server.EntitySyncDiagnostics;
import com.cyrabex.pocketdimension.server.RiftPairManager;
import com.cyrabex.pocketdimension.server.VeilEnforcer;
import com.cyrabex.pocketdimension.server.VoidSurvival;
import com.cyrabex.pocketdimension.server.VoidWorldBorder;
import com.mojang.logging.LogUtils;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(PocketDimensionMod.MODID)
public final class PocketDimensionMod {
	public static final String MODID = "riftbound";
	/**
	 * The previous mod id.
	 */
	public static final String LEGACY_MODID = "pocket_dimension";
	public static final Logger LOGGER = LogUtils.getLogger();
	public static final ResourceLocation RIFT_TABLET_ID = new ResourceLocation(MODID, "rift_tablet");
	/**
	 * The id the Rift Tablet was previously registered under.
	 */
	public static final ResourceLocation LEGACY_RIFT_TABLET_ID = new ResourceLocation(LEGACY_MODID, "void_dagger");
	/**
	 * The Void dimension keeps its id under the legacy namespace.
	 */
	public static final ResourceLocation THE_VOID_ID = new ResourceLocation(LEGACY_MODID, "the_void");
	/**
	 * THE_VOID and THE_VOID_TYPE are built from the same THE_VOID_ID, so the level and its
	 * dimension type share one id across two registries. Both ids sit in the legacy namespace, not
	 * in riftbound.
	 */
	public static final ResourceKey<Level> THE_VOID = ResourceKey.m_135785_(Registries.f_256858_, THE_VOID_ID);
	public static final ResourceKey<DimensionType> THE_VOID_TYPE =
			ResourceKey.m_135785_(Registries.f_256787_, THE_VOID_ID);

	public PocketDimensionMod() {
		IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
		ModRegistries.register(modEventBus);
		VoidDaggerNetworking.register();
		// The config file name uses the legacy prefix pocket_dimension rather than MODID.
		ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, PocketDimensionConfig.SPEC,
				"pocket_dimension-common.toml");
		// This registers the instance rather than the class, so the non-static @SubscribeEvent
		// methods below are the ones picked up.
		MinecraftForge.EVENT_BUS.register(this);
	}

	@SubscribeEvent
	public void registerCommands(RegisterCommandsEvent event) {
		PocketCommands.register(event.getDispatcher());
	}

	@SubscribeEvent
	public void onServerTick(TickEvent.ServerTickEvent event) {
		// Server ticks fire in both a START and an END phase. Keeping only END runs each manager
		// once per tick instead of twice.
		if (event.phase != TickEvent.Phase.END) {
			return;
		}
		// The four managers run in this fixed order on every tick, all with the same server
		// instance.
		VoidWorldBorder.tick(event.getServer());
		RiftPairManager.tick(event.getServer());
		VeilEnforcer.tick(event.getServer());
		VoidSurvival.tick(event.getServer());
	}

	@SubscribeEvent
	public void onLivingDeath(LivingDeathEvent event) {
		// Players drop any pending personal pocket entry before VoidSurvival sees the death.
		// Non-player deaths go straight to VoidSurvival.
		if (event.getEntity() instanceof ServerPlayer player) {
			RiftPairManager.cancelPersonalPocketEntry(player);
		}
		VoidSurvival.onLivingDeath(event);
	}

	@SubscribeEvent
	public void onLivingAttack(LivingAttackEvent event) {
		VoidSurvival.onLivingAttack(event);
	}

	@SubscribeEvent
	public void onPlayerSleepInBed(PlayerSleepInBedEvent event) {
		VoidSurvival.onPlayerSleepInBed(event);
	}

	@SubscribeEvent
	public void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
		// Respawn, login and dimension change all call VoidWorldBorder.syncTo, the three shown
		// points where a player arrives in a level. Here the entry is cancelled first, and
		// VoidSurvival runs last.
		if (event.getEntity() instanceof ServerPlayer player) {
			RiftPairManager.cancelPersonalPocketEntry(player);
			VoidWorldBorder.syncTo(player);
		}
		VoidSurvival.onPlayerRespawn(event);
	}

	@SubscribeEvent
	public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
		// Unlike respawn, login runs VoidSurvival before the border sync and cancels no pocket
		// entry.
		VoidSurvival.onPlayerLoggedIn(event);
		if (event.getEntity() instanceof ServerPlayer player) {
			VoidWorldBorder.syncTo(player);
		}
	}

	@SubscribeEvent
	public void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
		// Logout only cancels the pending entry and makes no VoidSurvival or border call.
		if (event.getEntity() instanceof ServerPlayer player) {
			RiftPairManager.cancelPersonalPocketEntry(player);
		}
	}

	@SubscribeEvent
	public void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
		if (event.getEntity() instanceof ServerPlayer player) {
			RiftPairManager.cancelPersonalPocketEntry(player);
			VoidWorldBorder.syncTo(player);
		}
	}

	@SubscribeEvent
	public void onEntityJoinLevel(EntityJoinLevelEvent event) {
		// Both tracking events are passed unchanged to EntitySyncDiagnostics.
		EntitySyncDiagnostics.onEntityJoinLevel(event);
	}

	@SubscribeEvent
	public void onStartTracking(PlayerEvent.StartTracking event) {
		EntitySyncDiagnostics.onStartTracking(event);
	}
}
