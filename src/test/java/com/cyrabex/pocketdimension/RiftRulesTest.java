/*
 * Checks the timing and geometry rules under the rift jobs, each on a fresh TestHost: how long a
 * pair outlives a missing end, when a tear starts carrying players and that only a step in counts,
 * the traversal cooldown and rejection, how deep the entry zone reaches in each dimension, how a
 * blocked tear is moved or refused, and how a personal pull is cancelled or refused. Private
 * helpers stand a player at a given depth before a rift, start a personal pull up to a known
 * mid-point, and check the state restored after a cancel.
 */
package com.cyrabex.pocketdimension;

import static com.cyrabex.pocketdimension.Rifts.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cyrabex.pocketdimension.entity.RiftEntity;
import com.cyrabex.pocketdimension.registry.ModRegistries;
import com.cyrabex.pocketdimension.server.RiftPairManager;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

/** The rules the rift jobs rest on: pair lifecycle, traversal, portal volume, safe spots, personal entry. */
class RiftRulesTest extends HostTest {

    @Test
    void pairWithMissingEndHoldsForGracePeriodAndClosingEndClosesPair() {
        host = TestHost.start(dir);
        ServerPlayer player = withTablet(host, "rules-grace");
        use(player);
        RiftEntity tear = near(player, 4).get(0);
        RiftEntity door = find(host, tear);
        // The tear is taken away with m_146870_ instead of startClosing, leaving the door's link
        // pointing at nothing.
        tear.m_146870_();
        // For 100 ticks the pair stays tracked and linked; on tick 101 the manager drops it,
        // unlinking the door without closing it.
        host.tick(100);
        assertTrue(RiftPairManager.isTracked(door) && door.linkedRift().isPresent());
        host.tick(1);
        assertFalse(RiftPairManager.isTracked(door));
        assertTrue(door.linkedRift().isEmpty() && !door.isClosing());

        // A new use links the same permanent door to a second tear; closing that tear ends the
        // tracking on the next tick.
        use(player);
        RiftEntity second = near(player, 4).get(0);
        assertTrue(RiftPairManager.isTracked(door));
        second.startClosing();
        host.tick(1);
        assertFalse(RiftPairManager.isTracked(door));
    }

    @Test
    void tearCarriesNoOneBeforeTick20AndOnlyOnStepIn() {
        host = TestHost.start(dir);
        ServerPlayer player = withTablet(host, "rules-opening");
        use(player);
        RiftEntity tear = near(player, 4).get(0);
        // 18 ticks plus the tick in stepInto make 19, one short of 20, so standing inside carries
        // nothing.
        host.tick(18);
        stepInto(host, player, tear);
        assertFalse(inVoid(player));
        // Still standing inside after the tear opens carries nothing either: only a new step in
        // counts.
        host.tick(5);
        assertFalse(inVoid(player));
        // Stepping out to z -2.0 for a tick makes the next stepInto a fresh entry.
        player.m_6034_(0.5D, 64.0D, -2.0D);
        host.tick(1);
        stepInto(host, player, tear);
        assertTrue(inVoid(player));
    }

    @Test
    void traverseWaitsOutCooldownAndPushesBackRejectedPlayer() {
        host = TestHost.start(dir);
        ServerPlayer owner = withTablet(host, "rules-owner");
        use(owner);
        RiftEntity tear = near(owner, 4).get(0);
        RiftEntity door = find(host, tear);
        ServerPlayer guest = host.login("rules-guest", 0);
        host.tick(19);
        stepInto(host, guest, tear);
        assertTrue(inVoid(guest));
        // The arrival z is kept so the guest can later be stood back where they landed.
        double arrivalZ = guest.m_20189_();
        // Stepping straight back into the door is ignored while the cooldown runs.
        stepInto(host, guest, door);
        assertTrue(inVoid(guest));
        host.tick(12);
        // After 12 ticks the guest is put back at the arrival spot for a tick, so the following
        // step into the door is a new entry.
        guest.m_6034_(guest.m_20185_(), guest.m_20186_(), arrivalZ);
        host.tick(1);
        stepInto(host, guest, door);
        assertFalse(inVoid(guest));

        host.tick(12);
        stepInto(host, guest, tear);
        assertTrue(inVoid(guest));
        host.run(owner, "/pocket tp");
        // With the owner in the pocket, kickVisitor returns true and puts the guest outside the
        // void.
        assertTrue(RiftPairManager.kickVisitor(owner, guest.m_20148_()));
        assertFalse(inVoid(guest));
        host.tick(12);
        guest.actionBar.clear();
        // The kicked guest is refused at the tear with the rejection message; clearing first keeps
        // earlier messages out of the check.
        stepInto(host, guest, tear);
        assertFalse(inVoid(guest));
        assertEquals(List.of("The Void rejects you."), guest.actionBar);
    }

    @Test
    void portalDepthIsWiderInTheVoid() {
        host = TestHost.start(dir);
        ServerPlayer player = withTablet(host, "rules-depth");
        use(player);
        RiftEntity tear = near(player, 4).get(0);
        host.tick(20);
        // Outside the void the tear carries a player at depth 0.6 but not 0.7; in the void the
        // door carries at 1.0 but not 1.1.
        assertFalse(enters(player, tear, 0.7D));
        assertTrue(enters(player, tear, 0.6D));
        RiftEntity door = near(player, 6).get(0);
        // Waits out the 12-tick traversal cooldown before testing the door.
        host.tick(12);
        assertFalse(enters(player, door, 1.1D));
        assertTrue(enters(player, door, 1.0D));
    }

    /** Stands the player this far in front of the rift, along its facing, and reports whether it carried them away. */
    private boolean enters(ServerPlayer player, RiftEntity rift, double depth) {
        // Compares level objects before and after one tick, so only a change of level counts; a
        // move within the same level reads as false.
        ServerLevel before = player.m_284548_();
        double yaw = Math.toRadians(rift.m_146908_());
        // The offset is sin(yaw) on x and minus cos(yaw) on z; at yaw 0 that is x unchanged and z
        // minus depth, so depth 0.6 puts the player 0.6 below the rift's z.
        player.m_6034_(rift.m_20185_() + Math.sin(yaw) * depth, rift.m_20186_(), rift.m_20189_() - Math.cos(yaw) * depth);
        host.tick(1);
        return player.m_284548_() != before;
    }

    @Test
    void blockedTearMovesToFreeSpotAndNoSpotRefuses() {
        host = TestHost.start(dir);
        ServerPlayer player = withTablet(host, "rules-spot");
        // At y 400 no spot is found, so the tablet reports it and no rift appears.
        player.m_6034_(0.5D, 400.0D, 0.5D);
        use(player);
        assertEquals(List.of("Unable to open a Void Point here."), player.actionBar);
        assertTrue(near(player, 4).isEmpty());

        player.m_6034_(0.5D, 64.0D, 0.5D);
        // A block at (0, 65, 2) fills the usual spot; the tear is expected instead at block (-1,
        // 64, 1), with x -0.5.
        player.m_284548_().m_7731_(new BlockPos(0, 65, 2), Blocks.f_50069_.m_49966_(), 3);
        use(player);
        RiftEntity tear = near(player, 4).get(0);
        assertEquals(new BlockPos(-1, 64, 1), tear.m_20183_());
        assertEquals(-0.5D, tear.m_20185_(), 1e-6);
    }

    @Test
    void personalEntryCancelledByMovingAwayOrLogoutRestoresPlayer() {
        host = TestHost.start(dir);
        ServerPlayer mover = startPull("rules-mover");
        // Moving the pulled player to x 10.5 cancels the pull within one tick and puts them back
        // at x 0.5, y 64.
        mover.m_8999_(mover.m_284548_(), 10.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        host.tick(1);
        assertRestored(mover);
        // The value checked on the 200-tick effect added in startPull must still be at least 199.
        assertTrue(mover.m_21124_(MobEffects.f_216964_).m_19557_() >= 199);

        ServerPlayer leaver = startPull("rules-leaver");
        // Logging out mid-pull leaves the same restored state.
        host.server.logout(leaver);
        assertRestored(leaver);
    }

    private ServerPlayer startPull(String name) {
        ServerPlayer player = host.login(name, 4);
        CuriosApi.equip(player, "tablet", new ItemStack(ModRegistries.RIFT_TABLET.get()));
        player.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 200, 0, false, false, false));
        KeyMapping.ALL.get("key.pocket_dimension.enter_pocket").click();
        // 34 ticks lands mid-pull, before the 47-tick entry, with the player already below y 63.5.
        host.tick(34);
        assertTrue(player.f_19794_ && player.m_20147_() && player.m_20186_() < 63.5D);
        return player;
    }

    private void assertRestored(ServerPlayer player) {
        assertFalse(inVoid(player));
        assertEquals(64.0D, player.m_20186_(), 1e-6);
        assertEquals(0.5D, player.m_20185_(), 1e-6);
        assertFalse(player.f_19794_ || player.m_20147_());
        assertNull(player.m_21124_(MobEffects.f_19610_));
        List<RiftEntity> personal = near(player, 1).stream().filter(RiftEntity::isPersonal).toList();
        // At least one personal rift must remain near the player, and every one of them must be
        // closing.
        assertTrue(!personal.isEmpty() && personal.stream().allMatch(RiftEntity::isClosing));
    }

    @Test
    void personalEntryRefusedWhilePendingAndInTheVoid() {
        host = TestHost.start(dir);
        ServerPlayer player = host.login("rules-refuse", 4);
        CuriosApi.equip(player, "tablet", new ItemStack(ModRegistries.RIFT_TABLET.get()));
        assertTrue(RiftPairManager.openPersonalPocketRift(player));
        // A second request while the first personal rift is pending is refused with a message, and
        // so is one made from inside the void.
        assertFalse(RiftPairManager.openPersonalPocketRift(player));
        assertEquals(List.of("A rift cannot open right now."), player.actionBar);
        host.run(player, "/pocket tp");
        player.actionBar.clear();
        assertFalse(RiftPairManager.openPersonalPocketRift(player));
        assertEquals(List.of("A rift cannot open right now."), player.actionBar);
    }
}
