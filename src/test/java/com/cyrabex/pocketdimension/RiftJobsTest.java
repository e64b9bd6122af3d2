/*
 * Plays the rift features end to end on a TestHost started in each test's temporary folder: using
 * the tablet, walking into tears and doors, pressing the enter-pocket key, throwing a tablet into
 * the void and checking the client during a pull. Each test logs players in, acts through the
 * Rifts helpers or RiftPairManager, advances server ticks with host.tick, then checks the rifts
 * near a player, dimensions, positions, advancements and action-bar text. Tick counts are exact,
 * and several checks sit one tick either side of a threshold, so changing a wait moves a check to
 * the other side of a timer.
 */
package com.cyrabex.pocketdimension;

import static com.cyrabex.pocketdimension.Rifts.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cyrabex.pocketdimension.entity.RiftEntity;
import com.cyrabex.pocketdimension.registry.ModRegistries;
import com.cyrabex.pocketdimension.server.Pocket;
import com.cyrabex.pocketdimension.server.PocketManager;
import com.cyrabex.pocketdimension.server.RiftPairManager;
import com.cyrabex.pocketdimension.server.SavedRiftLocation;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.IntegratedClient;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

/** Jobs 10 to 15 and 36, run as a player runs them. */
class RiftJobsTest extends HostTest {

    @Test
    void tabletOpensTearAheadLinkedWithPocketDoor() {
        host = TestHost.start(dir);
        ServerPlayer player = withTablet(host, "jobs10");
        use(player);
        // Radius 4 around the player holds only the new tear; its partner door is in the void,
        // outside this search.
        List<RiftEntity> tears = near(player, 4);
        assertEquals(1, tears.size());
        RiftEntity tear = tears.get(0);
        // The exact x 0.5 and z 2.25 pin where the tablet places the tear relative to the host's
        // login position.
        assertEquals(0.5, tear.m_20185_(), 1e-6);
        assertEquals(2.25, tear.m_20189_(), 1e-6);
        RiftEntity door = find(host, tear);
        Pocket pocket = PocketManager.get(host.server, player.m_20148_()).orElseThrow();
        assertTrue(inVoid(door) && door.isPermanent());
        assertEquals(PocketManager.exitDoorPos(pocket), door.m_20183_());
        assertEquals(tear.m_20148_(), door.linkedRift().orElseThrow());
        assertTrue(has(player, "tear_in_reality"));

        // This second use falls inside the tablet cooldown, so Rifts.use skips the item and no
        // message appears; calling openPocketRift directly passes that check and reports the
        // cooldown instead, and no second tear opens.
        use(player);
        assertEquals(List.of(), player.actionBar);
        assertFalse(RiftPairManager.openPocketRift(player));
        assertEquals(List.of("The Rift Tablet is still cooling."), player.actionBar);
        assertEquals(1, near(player, 4).size());

        // A player logged in without a tablet is refused with a message of its own.
        ServerPlayer empty = host.login("jobs10b", 0);
        assertFalse(RiftPairManager.openPocketRift(empty));
        assertEquals(List.of("You need a Rift Tablet."), empty.actionBar);
    }

    @Test
    void tearLeadsIntoPocketDoorLeadsBackThenPairCloses() {
        host = TestHost.start(dir);
        ServerPlayer player = withTablet(host, "jobs11");
        use(player);
        RiftEntity tear = near(player, 4).get(0);
        RiftEntity door = find(host, tear);
        // 19 ticks plus the tick inside stepInto make 20, the earliest tick a tear carries anyone,
        // as RiftRulesTest checks with 18 plus 1.
        host.tick(19);
        stepInto(host, player, tear);
        assertTrue(inVoid(player));
        Pocket.ReturnLocation back = PocketManager.getReturn(player).orElseThrow();
        // The return point records the tear's z of 2.25, not where the player stood before using
        // the tablet.
        assertEquals(2.25, back.z(), 1e-6);

        // Waits out the 12-tick traversal cooldown after arriving before stepping into the door.
        host.tick(12);
        stepInto(host, player, door);
        assertFalse(inVoid(player));
        // The player comes back at z 1.5, short of the tear's 2.25, rather than on top of it.
        assertEquals(1.5, player.m_20189_(), 1e-6);

        // 59 ticks after the return the tear is still open; on the 60th it starts closing, the
        // door loses its link, and the permanent door does not close.
        host.tick(59);
        assertFalse(tear.isClosing());
        host.tick(1);
        assertTrue(tear.isClosing() && door.linkedRift().isEmpty() && !door.isClosing());
        // 40 more ticks leave a residue that is not yet removed; 30 after that it is gone and
        // nothing remains within radius 4.
        host.tick(40);
        assertTrue(tear.isResidue() && !tear.m_213877_());
        host.tick(30);
        assertTrue(tear.m_213877_());
        assertTrue(near(player, 4).isEmpty());
    }

    @Test
    void farPairGrantsDistanceMeansNothing() {
        host = TestHost.start(dir);
        ServerPlayer player = withTablet(host, "jobs11far");
        // A destination 10,000 blocks along x, far enough to grant the distance_means_nothing
        // advancement once the player goes through.
        SavedRiftLocation far = new SavedRiftLocation(UUID.randomUUID(), player.m_20148_(), "far", Level.f_46428_,
                10_000.5D, 64.0D, 0.5D, 0.0F, 0.0F, false, 0L);
        assertTrue(RiftPairManager.openLocationRift(player, far));
        RiftEntity tear = near(player, 4).get(0);
        host.tick(19);
        stepInto(host, player, tear);
        assertEquals(10_000.5D, player.m_20185_(), 1e-6);
        assertTrue(has(player, "distance_means_nothing"));
    }

    @Test
    void permanentDoorReturnsPlayerAndStays() {
        host = TestHost.start(dir);
        ServerPlayer player = host.login("jobs12", 4);
        // Sets a known starting point, x 5.5 and z 7.5, which the door must give back after the
        // trip.
        player.m_8999_(host.server.m_129783_(), 5.5D, 64.0D, 7.5D, 0.0F, 0.0F);
        host.run(player, "/pocket tp");
        RiftEntity door = near(player, 6).get(0);
        // Two visitors stand in the door while it opens; only the player who steps in is carried.
        List<ServerPlayer> guests = List.of(host.login("jobs12-a", 0), host.login("jobs12-b", 0));
        guests.forEach(guest -> guest.m_8999_((ServerLevel) door.m_9236_(), door.m_20185_(), door.m_20186_(), door.m_20189_(), 0.0F, 0.0F));
        host.tick(20);
        stepInto(host, player, door);
        assertFalse(inVoid(player));
        assertEquals(5.5D, player.m_20185_(), 1e-6);
        assertEquals(7.5D, player.m_20189_(), 1e-6);
        // After 200 ticks the permanent door is still open and present, unlike the tear pairs that
        // close after use.
        host.tick(200);
        assertTrue(door.isPermanent() && !door.isClosing() && !door.m_213877_());
        assertTrue(guests.stream().allMatch(Rifts::inVoid));
    }

    @Test
    void tabletInTheVoidOpensReturnRift() {
        host = TestHost.start(dir);
        ServerPlayer player = withTablet(host, "jobs13");
        player.m_8999_(host.server.m_129783_(), 5.5D, 64.0D, 7.5D, 0.0F, 0.0F);
        host.run(player, "/pocket tp");
        use(player);
        RiftEntity door = near(player, 6).get(0);
        // From the void the tablet opens a rift whose partner is outside the void at the player's
        // x 5.5 and z 7.5 from before the tp.
        RiftEntity out = find(host, door);
        assertFalse(inVoid(out));
        assertEquals(5.5D, out.m_20185_(), 1e-6);
        assertEquals(7.5D, out.m_20189_(), 1e-6);
        host.tick(20);
        stepInto(host, player, door);
        assertFalse(inVoid(player));
        // The player ends close to the outgoing rift, with the m_82557_ value below 4.0.
        assertTrue(player.m_20182_().m_82557_(out.m_20182_()) < 4.0D);
    }

    @Test
    void keyBWithEquippedTabletEntersPocketAtTick47() {
        host = TestHost.start(dir);
        ServerPlayer player = host.login("jobs14", 4);
        assertTrue(CuriosApi.equip(player, "tablet", new ItemStack(ModRegistries.RIFT_TABLET.get())));
        pressEnterPocket();
        RiftEntity rift = near(player, 1).get(0);
        // The personal rift appears within radius 1 of the player at age 0, and both effects are
        // applied at once.
        assertTrue(rift.isPersonal() && rift.f_19797_ == 0);
        assertNotNull(player.m_21124_(MobEffects.f_216964_));
        assertNotNull(player.m_21124_(MobEffects.f_19610_));
        // After 46 more ticks the player is still outside; the 47th tick moves them into the void,
        // and the f_19610_ effect is gone by then.
        host.tick(46);
        assertFalse(inVoid(player));
        host.tick(1);
        assertTrue(inVoid(player));
        assertNull(player.m_21124_(MobEffects.f_19610_));

        ServerPlayer bare = host.login("jobs14b", 0);
        // The next press is answered to bare, who has nothing in the tablet slot, with the equip
        // message.
        pressEnterPocket();
        assertEquals(List.of("Equip a Rift Tablet in your tablet slot first."), bare.actionBar);
        // No rift within radius 1 of bare may belong to bare; orElseThrow also fails the test if
        // such a rift has no owner.
        assertTrue(near(bare, 1).stream().noneMatch(other -> other.owner().orElseThrow().equals(bare.m_20148_())));
    }

    @Test
    void thrownTabletBelowTheVoidReturnsToThrower() {
        host = TestHost.start(dir);
        ServerPlayer player = host.login("jobs15", 4);
        host.run(player, "/pocket tp");
        ItemEntity thrown = new ItemEntity(voidLevel(host), 40.5D, 64.0D, 40.5D, new ItemStack(ModRegistries.RIFT_TABLET.get()));
        thrown.m_32052_(player.m_20148_());
        voidLevel(host).m_7967_(thrown);
        // Lava damage is refused: hurt returns false and the tablet item entity survives.
        assertFalse(thrown.hurt(new DamageSource(DamageTypes.key("lava")), 4.0F));
        // Within 200 ticks the item entity is removed, a tablet is back in the thrower's inventory
        // list, and the return message is shown.
        host.tick(200);
        assertTrue(thrown.m_213877_());
        assertTrue(player.m_150109_().f_35974_.stream().anyMatch(stack -> stack.m_150930_(ModRegistries.RIFT_TABLET.get())));
        assertTrue(player.actionBar.contains("Your Rift Tablet returned to you."));
    }

    @Test
    void clientPlayerIsPinnedToServerTargetDuringPull() {
        host = TestHost.start(dir);
        ServerPlayer player = host.login("jobs36", 4);
        CuriosApi.equip(player, "tablet", new ItemStack(ModRegistries.RIFT_TABLET.get()));
        pressEnterPocket();
        // 30 ticks is partway through the 47-tick pull.
        host.tick(30);
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        // Moves the client player away on purpose; one client tick later it must sit exactly at
        // the server player's position again.
        local.m_6034_(30.0D, 90.0D, 30.0D);
        IntegratedClient.tick();
        assertTrue(local.f_19794_);
        assertEquals(0.0D, player.m_20182_().m_82557_(local.m_20182_()), 1e-9);
        assertTrue(player.m_20186_() < 63.5D);
    }

    /**
     * Clicks the key mapping by its registered name, then ticks once so the press is handled.
     */
    private void pressEnterPocket() {
        KeyMapping.ALL.get("key.pocket_dimension.enter_pocket").click();
        host.tick(1);
    }
}
