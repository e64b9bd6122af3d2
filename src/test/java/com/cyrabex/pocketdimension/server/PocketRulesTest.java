/*
 * Starts a TestHost, logs players in, runs /pocket commands and ticks, then checks blocks and
 * positions in the THE_VOID level. Most tests begin with enter, which starts the host, logs one
 * player in and sends them to their pocket with /pocket tp, so that player owns the first pocket,
 * whose floor covers x and z from -5 to 4 at y 64. The helpers is, set and at read and write that
 * level and a player's position, and exit leaves the first pocket through PocketTeleporter and
 * returns where the player lands.
 */
package com.cyrabex.pocketdimension.server;

import static org.junit.jupiter.api.Assertions.*;

import com.cyrabex.pocketdimension.PocketDimensionMod;
import com.cyrabex.pocketdimension.ServerJobsTest;
import com.cyrabex.pocketdimension.HostTest;
import com.cyrabex.pocketdimension.TestHost;
import com.cyrabex.pocketdimension.registry.ModRegistries;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

/** The rules the pocket jobs rest on: geometry, safe spots, the veil, return points and permissions. */
class PocketRulesTest extends HostTest {

	ServerLevel voidLevel() {
		return host.server.m_129880_(PocketDimensionMod.THE_VOID);
	}

	boolean is(int x, int y, int z, Block block) {
		return voidLevel().m_8055_(new BlockPos(x, y, z)).m_60713_(block);
	}

	void set(int x, int y, int z, Block block) {
		voidLevel().m_7731_(new BlockPos(x, y, z), block.m_49966_(), 2);
	}

	static double[] at(ServerPlayer player) {
		return new double[] {player.m_20185_(), player.m_20186_(), player.m_20189_()};
	}

	ServerPlayer enter(String name) {
		host = TestHost.start(dir);
		ServerPlayer player = host.login(name, 0);
		assertEquals(1, host.run(player, "/pocket tp"));
		return player;
	}

	@Test
	void platformIsFloorWithRimEdgesInsideABarrierRingAndRoof() {
		enter("alice");
		// The range -6 to 5 spans the floor cells -5 to 4 plus a ring one cell further out, which
		// must not be floor and must be f_50375_ from y 65 to 108.
		for (int x = -6; x <= 5; x++) {
			for (int z = -6; z <= 5; z++) {
				boolean ring = x == -6 || x == 5 || z == -6 || z == 5;
				BlockState floor = voidLevel().m_8055_(new BlockPos(x, 64, z));
				assertEquals(!ring, floor.m_60713_(ModRegistries.VOID_FLOOR.get()), x + " 64 " + z);
				if (!ring) {
					// Flags come in the order z = -5, x = 4, z = 4, x = -5, so corner (-5, -5)
					// expects [true, false, false, true].
					assertEquals(List.of(z == -5, x == 4, z == 4, x == -5), ServerJobsTest.edges(floor));
				}
				for (int y = 65; y < 109; y++) {
					assertEquals(ring, is(x, y, z, Blocks.f_50375_), x + " " + y + " " + z);
				}
				assertTrue(is(x, 109, z, Blocks.f_50375_) && is(x, 110, z, Blocks.f_50016_));
			}
		}
	}

	@Test
	void roofIsClampedBelowTheTopOfTheVoid() {
		host = TestHost.start(dir, "[pockets]\nstarterPlatformY = 300\n");
		ServerPlayer alice = host.login("alice", 0);
		host.run(alice, "/pocket tp");
		assertEquals(301, alice.m_20186_());
		// By default the roof sits 45 above the floor (64 gives 109), so a floor at 300 would give
		// 345; the roof is expected clamped to 319 instead, with the ring still reaching 318.
		assertTrue(is(-6, 318, -6, Blocks.f_50375_) && is(0, 319, 0, Blocks.f_50375_) && is(0, 318, 0, Blocks.f_50016_));
	}

	@Test
	void missingBarrierIsRepairedAndMissingCentreFloorRebuildsThePlatform() {
		enter("alice");
		set(-6, 65, -6, Blocks.f_50016_);
		set(4, 64, 4, Blocks.f_50016_);
		// The lost ring block returns in one tick, but the removed floor cell (4, 4) stays
		// f_50016_, so losing an edge cell alone does not rebuild the floor.
		host.tick(1);
		assertTrue(is(-6, 65, -6, Blocks.f_50375_) && is(4, 64, 4, Blocks.f_50016_));
		set(0, 64, 0, Blocks.f_50016_);
		// Losing the centre cell (0, 0) rebuilds the floor, which brings (4, 4) back too.
		host.tick(1);
		assertTrue(is(0, 64, 0, ModRegistries.VOID_FLOOR.get()) && is(4, 64, 4, ModRegistries.VOID_FLOOR.get()));
	}

	@Test
	void arrivalTakesTheNearestFreeSpotAndRescueFallsBackToSpawnWhenNoneIsFree() {
		ServerPlayer alice = enter("alice");
		alice.m_8999_(host.server.m_129783_(), 0.5, 64, 0.5, 0, 0);
		set(0, 65, 0, Blocks.f_50069_);
		host.run(alice, "/pocket tp");
		// With (0, 65, 0) blocked, the player arrives at the middle of cell (-1, -1).
		assertArrayEquals(new double[] {-0.5, 65, -0.5}, at(alice));
		// Blocking y 66 over every floor cell leaves no free spot, so rescuing a player at y -90
		// falls back to 0.5, 64, 0.5 in the m_129783_ level.
		for (int x = -5; x <= 4; x++) {
			for (int z = -5; z <= 4; z++) {
				set(x, 66, z, Blocks.f_50069_);
			}
		}
		alice.m_8999_(voidLevel(), 0.5, -90, 0.5, 0, 0);
		host.tick(1);
		assertSame(host.server.m_129783_(), alice.m_9236_());
		assertArrayEquals(new double[] {0.5, 64, 0.5}, at(alice));
	}

	@Test
	void veilHoldsThePlatformColumnsBelowTheRoofAndOtherPocketsOnly() {
		ServerPlayer alice = enter("alice");
		// bob's /pocket info gives the second pocket, centred on x 6000, which serves as an inside
		// spot.
		host.run(host.login("bob", 0), "/pocket info");
		// Bounds are half-open: 4.99 and 108.5 stay inside, while x 5, x -5.01 and y 110 are
		// outside and send the player back to 0.5, 65, 0.5.
		double[][] inside = {{-5, 65, -5}, {4.99, 108.5, 4.99}, {6000.5, 65, 0.5}};
		double[][] outside = {{5, 65, 0}, {-5.01, 65, 0}, {0.5, 110, 0.5}};
		for (double[] spot : inside) {
			alice.m_8999_(voidLevel(), spot[0], spot[1], spot[2], 0, 0);
			host.tick(1);
			assertArrayEquals(new double[] {spot[0], spot[2]}, new double[] {alice.m_20185_(), alice.m_20189_()});
		}
		assertTrue(is(6000, 64, 0, ModRegistries.VOID_FLOOR.get()));
		for (double[] spot : outside) {
			alice.m_8999_(voidLevel(), spot[0], spot[1], spot[2], 0, 0);
			host.tick(1);
			assertArrayEquals(new double[] {0.5, 65, 0.5}, at(alice));
		}
		assertEquals(3, alice.actionBar.size());
	}

	@Test
	void returnComesFromPlayerDataThenPocketThenRespawnPointThenSpawn() {
		host = TestHost.start(dir);
		ServerPlayer alice = host.login("alice", 0);
		ServerLevel overworld = host.server.m_129783_();
		alice.m_8999_(overworld, 10.5, 64, 20.5, 0, 0);
		host.run(alice, "/pocket tp");
		assertArrayEquals(new double[] {10.5, 64, 20.5}, exit(alice));

		CompoundTag persisted = alice.getPersistentData().m_128469_("PlayerPersisted");
		persisted.m_128365_("pocket_dimension:return_location",
				new Pocket.ReturnLocation(PocketDimensionMod.THE_VOID, 1, 65, 1, 0, 0).save());
		// A stored return point inside THE_VOID is not used: exit still gives 10.5, 64, 20.5, and
		// the stored point is rewritten into Level.f_46428_.
		assertArrayEquals(new double[] {10.5, 64, 20.5}, exit(alice));
		assertEquals(Level.f_46428_, Pocket.ReturnLocation.load(persisted.m_128469_("pocket_dimension:return_location")).dimension());

		PocketManager.clearReturn(alice);
		alice.m_9158_(Level.f_46428_, new BlockPos(30, 64, 30), 0, false, false);
		// With no return point stored, a respawn block at (30, 64, 30) gives 30.5, 64, 30.5; a
		// respawn point inside THE_VOID is skipped for 0.5, 64, 0.5.
		assertArrayEquals(new double[] {30.5, 64, 30.5}, exit(alice));
		alice.m_9158_(PocketDimensionMod.THE_VOID, new BlockPos(1, 65, 1), 0, false, false);
		assertArrayEquals(new double[] {0.5, 64, 0.5}, exit(alice));
	}

	double[] exit(ServerPlayer player) {
		player.m_8999_(voidLevel(), 0.5, 65, 0.5, 0, 0);
		assertTrue(PocketTeleporter.exitPocket(player));
		assertSame(host.server.m_129783_(), player.m_9236_());
		return at(player);
	}

	@Test
	void commandsBelowTheirPermissionLevelAreRefused() {
		host = TestHost.start(dir);
		ServerPlayer bob = host.login("bob", 0);
		ServerPlayer one = host.login("one", 1);
		ServerPlayer two = host.login("two", 2);
		assertEquals(1, host.run(bob, "/pocket info"));
		assertEquals(1, host.run(bob, "/pocket bounds"));
		assertEquals(0, host.run(one, "/pocket tp bob"));
		assertEquals(0, host.run(one, "/pocket debug"));
		assertEquals(0, host.run(two, "/pocket reset " + bob.m_20148_() + " confirm"));
		assertEquals(0, host.run(two, "/pocket resetDev"));
		assertSame(host.server.m_129783_(), bob.m_9236_());
		// bob's allowed commands made the one pocket; the refused commands moved and reset nothing
		// and gave one no Void loaded line.
		assertEquals(1, PocketManager.pocketCount(host.server));
		assertTrue(one.chat.stream().noneMatch(line -> line.startsWith("Void loaded")));
	}
}
