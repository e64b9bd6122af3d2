/*
 * Exercises the server side of the mod on a TestHost: registration and config on load, the /pocket
 * commands, the void's protection, border and sleep rules, joining of platform blocks, persistence
 * across a restart and the entity-sync log. Each test starts a host in the temporary folder, logs
 * players in with a permission level, and checks chat and action-bar lists, block states, entity
 * positions and PocketManager data. Static helpers build a pet and a leashable entity type, read
 * registries and block states, and spawn entities. doors() searches the void around one fixed
 * spot, which suits tests whose pocket is the first one, centred at 0, 0.
 */
package com.cyrabex.pocketdimension;

import static org.junit.jupiter.api.Assertions.*;

import com.cyrabex.pocketdimension.block.VoidFloorBlock;
import com.cyrabex.pocketdimension.client.VoidDaggerClientState;
import com.cyrabex.pocketdimension.entity.RiftEntity;
import com.cyrabex.pocketdimension.network.VoidDaggerNetworking;
import com.cyrabex.pocketdimension.registry.ModRegistries;
import com.cyrabex.pocketdimension.server.Pocket;
import com.cyrabex.pocketdimension.server.PocketManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundInitializeBorderPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;
import org.junit.jupiter.api.Test;

/** One test a server job of issue 3, through the mod as the host loads it. */
public class ServerJobsTest extends HostTest {
	static final EntityType<TamableAnimal> PET = EntityType.Builder.<TamableAnimal>m_20704_(TamableAnimal::new, MobCategory.CREATURE)
			.m_20699_(0.6F, 0.85F).m_20712_("wolf");
	static final EntityType<Mob> LEASHED = EntityType.Builder.<Mob>m_20704_(Mob::new, MobCategory.CREATURE)
			.m_20699_(0.9F, 0.9F).m_20712_("pig");

	static final DamageSource GENERIC = new DamageSource(DamageTypes.key("generic"));

	/**
	 * Resolves a translation key to text so messages are compared by key rather than by hard-coded
	 * wording.
	 */
	static String text(String key, Object... args) {
		return Component.m_237110_(key, args).getString();
	}

	static void assertAt(Entity entity, ServerLevel level, double x, double y, double z) {
		assertSame(level, entity.m_9236_());
		// Checks the level by identity, then all three coordinates at once with a 1e-6 tolerance.
		assertArrayEquals(new double[] {x, y, z}, new double[] {entity.m_20185_(), entity.m_20186_(), entity.m_20189_()}, 1e-6);
	}

	static <T> T lookup(Registry<T> registry, String id) {
		return registry.m_7745_(new ResourceLocation(id));
	}

	static BlockState at(ServerLevel level, int x, int y, int z) {
		return level.m_8055_(new BlockPos(x, y, z));
	}

	ServerLevel overworld() {
		return host.server.m_129783_();
	}

	ServerLevel voidLevel() {
		return host.server.m_129880_(PocketDimensionMod.THE_VOID);
	}

	static <T extends Entity> T spawn(EntityType<T> type, ServerLevel level, double x, double y, double z) {
		T entity = type.m_20615_(level);
		entity.m_7678_(x, y, z, 0, 0);
		level.m_7967_(entity);
		return entity;
	}

	/**
	 * Only looks within 3 of block (0, 65, -5) in the void, so it finds the door of the pocket
	 * centred at 0, 0.
	 */
	List<RiftEntity> doors() {
		return voidLevel().m_45976_(RiftEntity.class, new AABB(new BlockPos(0, 65, -5)).m_82400_(3.0D));
	}

	@Test
	void loadingRegistersContentMessagesConfigAndSubscribers() throws Exception {
		host = TestHost.start(dir);
		assertSame(ModRegistries.VOID_FLOOR.get(), lookup(BuiltInRegistries.f_256975_, "pocket_dimension:void_floor"));
		assertSame(ModRegistries.VOID_PLATFORM.get(), lookup(BuiltInRegistries.f_256975_, "pocket_dimension:void_platform"));
		assertSame(ModRegistries.RIFT_TABLET.get(), lookup(BuiltInRegistries.f_257033_, "riftbound:rift_tablet"));
		assertSame(ModRegistries.VOID_PLATFORM_ITEM.get(), lookup(BuiltInRegistries.f_257033_, "pocket_dimension:void_platform"));
		assertSame(ModRegistries.RIFT.get(), lookup(BuiltInRegistries.f_256780_, "pocket_dimension:rift"));
		assertSame(ModRegistries.RIFT_TABLET_MENU.get(), lookup(BuiltInRegistries.f_256818_, "riftbound:rift_tablet"));
		// The riftbound:main entry must list exactly these two items, in this order.
		assertEquals(List.of(ModRegistries.RIFT_TABLET.get(), ModRegistries.VOID_PLATFORM_ITEM.get()), lookup(BuiltInRegistries.f_279662_,
				"riftbound:main").m_260957_().stream().map(ItemStack::m_41720_).toList());

		// Loading writes the default config file, including pocketSize 10 and its comment.
		String config = Files.readString(dir.resolve("config/pocket_dimension-common.toml"));
		assertTrue(config.contains("pocketSize = 10") && config.contains("entitySync = false"), config);
		assertTrue(config.contains("#Width and depth of each private pocket region"), config);

		assertTrue(EntityRenderersEvent.RegisterRenderers.RENDERERS.containsKey(ModRegistries.RIFT.get()));
		ServerPlayer alice = host.login("alice", 0);
		assertEquals(1, host.run(alice, "/pocket tp"));
		// Clears the client state first, so a true owner flag can only come from this list request
		// after alice's tp.
		VoidDaggerClientState.clear();
		VoidDaggerNetworking.sendToServer(new VoidDaggerNetworking.RequestLocationListPayload());
		assertTrue(VoidDaggerClientState.pocketOwner());
	}

	@Test
	void configPocketSizeChangesBoundsAfterRestartAndOutOfRangeFallsBack() throws Exception {
		List<String> seen = new ArrayList<>();
		// Three starts in one folder: default, 16, then 5. Size 10 gives X -5 to 4, and 16 gives
		// -8 to 7; size 5 gives the same bounds as 10, so it falls back to the default.
		for (String config : new String[] {null, "[pockets]\npocketSize = 16\n", "[pockets]\npocketSize = 5\n"}) {
			// Stops the previous host before restarting in the same folder; the first pass has
			// none.
			if (host != null) {
				host.stop();
			}
			host = TestHost.start(dir, config);
			ServerPlayer alice = host.login("alice", 0);
			host.run(alice, "/pocket bounds");
			seen.addAll(alice.chat);
		}
		assertEquals(List.of("Pocket bounds: X -5 to 4, Z -5 to 4", "Pocket bounds: X -8 to 7, Z -8 to 7",
				"Pocket bounds: X -5 to 4, Z -5 to 4"), seen);
		// The file on disk still reads pocketSize = 10 after the other values were passed to
		// start.
		assertTrue(Files.readString(dir.resolve("config/pocket_dimension-common.toml")).contains("pocketSize = 10"));
	}

	@Test
	void infoCreatesThePocketAndReportsIt() {
		host = TestHost.start(dir);
		ServerPlayer alice = host.login("alice", 0);
		ServerPlayer bob = host.login("bob", 0);
		// alice at -3.5, 2.5 is reported at local -4, 2, rounded down, for pocket 0 centred at 0,
		// 0; bob gets pocket 1 centred at 6000, 0 and is reported at -6000, 0.
		alice.m_8999_(overworld(), -3.5, 64, 2.5, 0, 0);
		assertEquals(1, host.run(alice, "/pocket info"));
		assertEquals(1, host.run(bob, "/pocket info"));
		assertEquals(List.of("Pocket centre: 0, 0; your local position: -4, 2; pocket #0"), alice.chat);
		assertEquals(List.of("Pocket centre: 6000, 0; your local position: -6000, 0; pocket #1"), bob.chat);
		// info alone creates a pocket for each caller, so two exist.
		assertEquals(2, PocketManager.pocketCount(host.server));
	}

	@Test
	void tpBuildsPlatformDoorReturnAndBringsCompanions() {
		host = TestHost.start(dir);
		ServerPlayer alice = host.login("alice", 0);
		// alice faces yaw 90 at 10.5, 64, 20.5; both come back in the stored return location, and
		// the companions start 1.5 blocks either side of her.
		alice.m_8999_(overworld(), 10.5, 64, 20.5, 90, 0);
		Mob pig = spawn(LEASHED, overworld(), 12, 64, 20.5);
		pig.m_21463_(alice, true);
		TamableAnimal wolf = spawn(PET, overworld(), 9, 64, 20.5);
		wolf.m_21816_(alice.m_20148_());

		assertEquals(1, host.run(alice, "/pocket tp"));
		assertEquals(List.of(text("commands.pocket.teleported")), alice.chat);
		// She lands at 0.5, 65, 0.5, a block centre just above the platform layer at y 64.
		assertAt(alice, voidLevel(), 0.5, 65, 0.5);
		BlockState corner = at(voidLevel(), -5, 64, -5);
		assertTrue(corner.m_60713_(ModRegistries.VOID_FLOOR.get()));
		// The platform corner at (-5, 64, -5) has only its north and west flags set, the two sides
		// with no platform beyond them.
		assertEquals(List.of(true, false, false, true), edges(corner));
		// The same block type is expected at (-6, 65, 0), one past the -5 edge, and at (0, 109,
		// 0).
		assertTrue(at(voidLevel(), -6, 65, 0).m_60713_(Blocks.f_50375_) && at(voidLevel(), 0, 109, 0).m_60713_(Blocks.f_50375_));
		RiftEntity door = doors().get(0);
		assertTrue(door.isPermanent() && door.owner().get().equals(alice.m_20148_()));
		assertEquals(Optional.of(new Pocket.ReturnLocation(Level.f_46428_, 10.5, 64, 20.5, 90, 0)), PocketManager.getReturn(alice));
		assertTrue(alice.m_8960_().completed.stream().anyMatch(a -> a.id().toString().equals("pocket_dimension:beyond_the_veil")));
		assertSame(voidLevel(), pig.m_9236_());
		// The leashed mob keeps alice as its holder across the transfer, and both companions are
		// checked close to her.
		assertSame(alice, pig.m_21524_());
		assertSame(voidLevel(), wolf.m_9236_());
		assertTrue(alice.m_20280_(wolf) < 9 && alice.m_20280_(pig) < 9);
	}

	@Test
	void tpOtherPlayerSendsThemIntoTheirPocket() {
		host = TestHost.start(dir);
		ServerPlayer admin = host.login("admin", 2);
		ServerPlayer bob = host.login("bob", 0);
		assertEquals(1, host.run(admin, "/pocket tp bob"));
		assertEquals(List.of("Sent bob into their pocket."), admin.chat);
		Pocket pocket = PocketManager.get(host.server, bob.m_20148_()).get();
		// bob lands at his own pocket's centre plus 0.5 on x and z, at y 65, and admin is given no
		// pocket.
		assertAt(bob, voidLevel(), pocket.centerX() + 0.5, 65, pocket.centerZ() + 0.5);
		assertTrue(PocketManager.get(host.server, admin.m_20148_()).isEmpty());
	}

	@Test
	void debugReportsVoidAndPocketCount() {
		host = TestHost.start(dir);
		ServerPlayer admin = host.login("admin", 2);
		// info creates admin's pocket first so debug reports exactly one.
		host.run(admin, "/pocket info");
		admin.chat.clear();
		assertEquals(1, host.run(admin, "/pocket debug"));
		assertEquals(List.of("Void loaded: true; pockets: 1"), admin.chat);
	}

	@Test
	void resetRemovesOnePocketAndRejectsAMalformedUuid() {
		host = TestHost.start(dir);
		ServerPlayer admin = host.login("admin", 3);
		ServerPlayer bob = host.login("bob", 0);
		host.run(bob, "/pocket info");
		// A malformed UUID returns 0 with an error line; a valid one returns 1 and removes bob's
		// pocket.
		assertEquals(0, host.run(admin, "/pocket reset abc confirm"));
		assertEquals(1, host.run(admin, "/pocket reset " + bob.m_20148_() + " confirm"));
		assertEquals(List.of("Invalid UUID: abc", "Reset the pocket of " + bob.m_20148_() + "."), admin.chat);
		assertTrue(PocketManager.get(host.server, bob.m_20148_()).isEmpty());
	}

	@Test
	void resetDevClearsPlatformsRiftsEntitiesAndData() {
		host = TestHost.start(dir);
		ServerPlayer admin = host.login("admin", 3);
		host.run(admin, "/pocket tp");
		host.run(host.login("bob", 0), "/pocket info");
		// A mob spawned in the void must also be removed by resetDev, while the admin standing
		// there is kept.
		Mob pig = spawn(LEASHED, voidLevel(), 2, 65, 2);
		RiftEntity door = doors().get(0);
		admin.chat.clear();
		assertEquals(1, host.run(admin, "/pocket resetDev"));
		// Two pockets: admin's from tp and bob's from info.
		assertEquals(List.of("Reset all pocket data (2 pockets cleared)."), admin.chat);
		// Spots on the platform, beyond its edge and at height 109 must all hold Blocks.f_50016_
		// afterwards.
		assertTrue(at(voidLevel(), 0, 64, 0).m_60713_(Blocks.f_50016_) && at(voidLevel(), -6, 80, -6).m_60713_(Blocks.f_50016_)
				&& at(voidLevel(), 0, 109, 0).m_60713_(Blocks.f_50016_));
		assertTrue(door.m_213877_() && pig.m_213877_() && !admin.m_213877_());
		assertEquals(0, PocketManager.pocketCount(host.server));
	}

	@Test
	void veilPutsAPlayerWhoWalkedOutBackOnThePlatform() {
		host = TestHost.start(dir);
		ServerPlayer alice = host.login("alice", 0);
		host.run(alice, "/pocket tp");
		// x 20 is outside a size-10 pocket centred at 0, so one tick brings her back to the
		// arrival spot with the repel message.
		alice.m_8999_(voidLevel(), 20, 65, 0, 0, 0);
		host.tick(1);
		assertAt(alice, voidLevel(), 0.5, 65, 0.5);
		assertEquals(List.of(text("message.pocket_dimension.veil.repel")), alice.actionBar);
	}

	@Test
	void voidDeniesDamageAndDeathAndRescuesFalls() {
		host = TestHost.start(dir);
		ServerPlayer alice = host.login("alice", 0);
		host.run(alice, "/pocket tp");
		// Each hurt call here returns a text report of the outcome, which the test compares.
		assertEquals("attack cancelled", alice.hurt(GENERIC, 5));
		// EVENT_BUS.post returns true when the event is cancelled; the death is refused and leaves
		// health at 1.0.
		assertTrue(MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(alice, GENERIC)));
		assertEquals(1.0F, alice.m_21223_());
		assertEquals(List.of(text("message.pocket_dimension.death_denied")), alice.actionBar);
		// At y -81 one tick brings her back to the platform; at -70 the f_268724_ damage is
		// refused, she is moved back, and health becomes 8.0.
		alice.m_8999_(voidLevel(), 0.5, -81, 0.5, 0, 0);
		host.tick(1);
		assertAt(alice, voidLevel(), 0.5, 65, 0.5);
		alice.m_8999_(voidLevel(), 0.5, -70, 0.5, 0, 0);
		assertEquals("death denied, health 8.0", alice.hurt(new DamageSource(DamageTypes.f_268724_), 100));
		assertAt(alice, voidLevel(), 0.5, 65, 0.5);
		// With the default config sleeping in the void reports no problem.
		assertNull(sleep(alice));
	}

	/**
	 * Returns the status that subscribers leave on the event after it is posted.
	 */
	static Player.BedSleepingProblem sleep(ServerPlayer player) {
		PlayerSleepInBedEvent event = new PlayerSleepInBedEvent(player);
		MinecraftForge.EVENT_BUS.post(event);
		return event.getResultStatus();
	}

	@Test
	void voidSurvivalFollowsConfig() {
		// This config turns off damage prevention and sleeping, and clears the return point on
		// respawn in the pocket.
		host = TestHost.start(dir, "[pockets]\npreventPocketDamage = false\nallowPocketSleep = false\nclearReturnOnPocketRespawn = true\n");
		ServerPlayer alice = host.login("alice", 0);
		host.run(alice, "/pocket tp");
		// 5 damage takes her from 20 to 15 health now that prevention is off.
		assertEquals("took 5.0 damage, health 15.0", alice.hurt(GENERIC, 5));
		assertEquals(Player.BedSleepingProblem.NOT_POSSIBLE_HERE, sleep(alice));
		assertEquals(List.of(text("message.pocket_dimension.no_sleep")), alice.actionBar);
		// m_9158_ is given the void and block (1, 65, 1); respawn then puts her at 1.5, 65, 1.5
		// and the return point is cleared.
		alice.m_9158_(PocketDimensionMod.THE_VOID, new BlockPos(1, 65, 1), 0, false, false);
		host.server.respawn(alice);
		assertAt(alice, voidLevel(), 1.5, 65, 1.5);
		assertTrue(PocketManager.getReturn(alice).isEmpty());
		host.tick(1);
		assertNull(alice.m_8961_());
	}

	@Test
	void voidBorderIsReopenedAndSentToPlayersThere() {
		host = TestHost.start(dir);
		ServerPlayer alice = host.login("alice", 0);
		ServerPlayer bob = host.login("bob", 0);
		host.run(alice, "/pocket tp");
		// Clears the recorded outgoing packets so only the border packet sent after the change is
		// counted.
		alice.f_8906_.sent.clear();
		bob.f_8906_.sent.clear();
		// Changes the void border to 100; within two ticks it is set back, and a border packet
		// goes only to alice in the void, none to bob.
		voidLevel().m_6857_().m_61917_(100);
		host.tick(2);
		assertEquals(5.9999968E7D, voidLevel().m_6857_().m_61959_());
		assertEquals(List.of(new ClientboundInitializeBorderPacket(0, 0, 5.9999968E7D)), alice.f_8906_.sent);
		assertTrue(bob.f_8906_.sent.isEmpty());
	}

	@Test
	void placedPlatformBlocksJoinEachOtherAndTheFloor() {
		host = TestHost.start(dir);
		host.run(host.login("alice", 0), "/pocket tp");
		// A true flag marks a side with no joined neighbour: after placing at x 5 and 6, the floor
		// at x 4 loses its east flag, the block at 5 keeps only north and south, and the one at 6
		// keeps all but west.
		place(5, 64, 0);
		place(6, 64, 0);
		assertFalse(at(voidLevel(), 4, 64, 0).m_61143_(VoidFloorBlock.EAST));
		assertEquals(List.of(true, false, true, false), edges(at(voidLevel(), 5, 64, 0)));
		assertEquals(List.of(true, true, true, false), edges(at(voidLevel(), 6, 64, 0)));
	}

	void place(int x, int y, int z) {
		Block block = ModRegistries.VOID_PLATFORM.get();
		BlockPos pos = new BlockPos(x, y, z);
		// Sets the state derived from a placement context at pos in the void, as Frames.place does
		// for any level.
		voidLevel().m_7731_(pos, block.m_5573_(new BlockPlaceContext(voidLevel(), pos)), 3);
	}

	/**
	 * Flags are listed as north, east, south, west.
	 */
	public static List<Boolean> edges(BlockState state) {
		return List.of(state.m_61143_(VoidFloorBlock.NORTH), state.m_61143_(VoidFloorBlock.EAST),
				state.m_61143_(VoidFloorBlock.SOUTH), state.m_61143_(VoidFloorBlock.WEST));
	}

	@Test
	void pocketPlatformDoorAndReturnSurviveARestart() {
		host = TestHost.start(dir);
		ServerPlayer alice = host.login("alice", 0);
		alice.m_8999_(overworld(), 10.5, 64, 20.5, 0, 0);
		host.run(alice, "/pocket tp");
		// The door's UUID is kept to find the same entity after the restart.
		UUID door = doors().get(0).m_20148_();
		host.stop();
		host = TestHost.start(dir);
		// The door is looked up by that UUID before alice logs in again.
		assertTrue(voidLevel().m_8791_(door) instanceof RiftEntity rift && rift.isPermanent());
		alice = host.login("alice", 0);
		// After 20 ticks alice is back at the arrival spot, the platform flag is set and exactly
		// the same one door remains.
		host.tick(20);
		assertAt(alice, voidLevel(), 0.5, 65, 0.5);
		assertTrue(PocketManager.get(host.server, alice.m_20148_()).get().platformGenerated());
		assertTrue(at(voidLevel(), 0, 64, 0).m_60713_(ModRegistries.VOID_FLOOR.get()));
		assertEquals(List.of(door), doors().stream().map(Entity::m_20148_).toList());
		assertEquals(Optional.of(new Pocket.ReturnLocation(Level.f_46428_, 10.5, 64, 20.5, 0, 0)), PocketManager.getReturn(alice));
	}

	@Test
	void entitySyncLogsVoidEventsWhenOn() {
		host = TestHost.start(dir, "[debug]\nentitySync = true\n");
		// System.err is swapped for a buffer and restored in finally, even if a step throws.
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		try {
			ServerPlayer alice = host.login("alice", 0);
			spawn(PET, overworld(), 1.5, 64, 0.5).m_21816_(alice.m_20148_());
			assertEquals(1, host.run(alice, "/pocket tp"));
			host.tick(1);
		} finally {
			System.setErr(err);
		}
		// Each expected line must appear with the [entity-sync] prefix; the last embeds alice's
		// UUID, read back through the server's player list.
		for (String line : List.of("pocket-entry player=alice", "companion-transfer player=alice", "void-entity-join entity=",
				"start-tracking player=alice uuid=" + host.server.m_6846_().m_11255_("alice").m_20148_() + " entity=type=pocket_dimension:rift")) {
			assertTrue(log.toString().contains("[entity-sync] " + line), log::toString);
		}
	}
}
