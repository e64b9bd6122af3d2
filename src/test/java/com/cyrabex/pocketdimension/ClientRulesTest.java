/*
 * Pins down the thresholds and timings the client tests depend on: rift layers by progress, door
 * layers, aurora scan range and rescan triggers, mote rates with and without a config, and debug
 * line rewriting. Tests build rifts directly with rift, place platform blocks and move the player
 * with moveTo. They then read counts through draw, aurora, stage or the client's particle list.
 * aloneInVoid starts the host with an optional config text and puts the player far from any
 * pocket, so only what the test adds is drawn.
 */
package com.cyrabex.pocketdimension;

import static com.cyrabex.pocketdimension.Frames.*;
import static com.cyrabex.pocketdimension.Rifts.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cyrabex.pocketdimension.entity.RiftEntity;
import com.cyrabex.pocketdimension.registry.ModRegistries;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.IntegratedClient;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.CustomizeGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.Test;

/** The rules the client jobs rest on: rift skip and layer thresholds, aurora scan and rescan, mote rate, F3 lines. */
class ClientRulesTest extends HostTest {

    /** A player alone in an empty part of the Void, with no pocket around and no server tick to move them. */
    ServerPlayer aloneInVoid(String config) {
        host = TestHost.start(dir, config);
        ServerPlayer player = host.login("rules", 0);
        moveTo(player, voidLevel(host), 100.5D, 65.0D, 100.5D);
        return player;
    }

    @Test
    void riftSkipsBarelyOpenFramesRevealsMouthPastThresholdAndTearsFragmentsOnlyWhileOpening() {
        host = TestHost.start(dir);
        ServerLevel overworld = host.server.m_129783_();
        // The progress comments fit progress = (age + partial tick) / 20. A partial tick of 0.1
        // gives 0.005 and draws nothing, and 0.2 gives 0.01 and draws all three layers. Age 4
        // gives 0.2, and age 15 gives 0.75.
        RiftEntity rift = rift(overworld, 0.5D, 64.0D, 0.5D, 0);
        assertEquals(Map.of(), draw(rift, 0.1F), "progress 0.005");
        // The check compares key order, so draw must return the layers in exactly this order.
        assertEquals(List.of(ABYSS, AURA, ENERGY), List.copyOf(draw(rift, 0.2F).keySet()), "progress 0.01");
        rift.f_19797_ = 4; // progress 0.2
        Map<String, Integer> cracking = draw(rift, 0.0F);
        assertTrue(cracking.get(ABYSS) == 0 && cracking.get(ENERGY) > 0, "the crack shows before the mouth at 0.23");

        rift.f_19797_ = 15;
        int openingAura = draw(rift, 0.0F).get(AURA);
        RiftEntity closing = rift(overworld, 0.5D, 64.0D, 0.5D, 0);
        closing.startClosing();
        closing.f_19797_ = 12;
        // Closing progress 0.301 replays opening progress 0.75: the same layers less the 4 torn fragments.
        assertEquals(openingAura - 16, draw(closing, 0.04F).get(AURA));
    }

    @Test
    void doorLayersOnlyForNonPersonalRiftsInTheVoid() {
        host = TestHost.start(dir);
        // Age 40 is fully open. Only a non-personal rift in the Void gets the door layers: 52
        // abyss instead of 64.
        RiftEntity inVoid = rift(voidLevel(host), 0.5D, 65.0D, 0.5D, 40);
        assertEquals(52, draw(inVoid, 0.0F).get(ABYSS));
        inVoid.setPersonal(true);
        assertEquals(64, draw(inVoid, 0.0F).get(ABYSS));
        assertEquals(64, draw(rift(host.server.m_129783_(), 0.5D, 64.0D, 0.5D, 40), 0.0F).get(ABYSS));
    }

    @Test
    void auroraScansMarkedEdgesFourteenAcrossFourBelowAndOneAbove() {
        aloneInVoid(null);
        ServerLevel level = voidLevel(host);
        // Relative to the player's block at 100, 65, 100, the inside entries reach x + 14, 4
        // below, 1 above and x - 5. Each outside entry is one step past a limit: x + 15, x - 15, z
        // + 15, 5 below, 2 above.
        int[][] inside = {{114, 65, 100}, {100, 61, 103}, {103, 66, 96}, {95, 64, 100}, {95, 64, 101}};
        int[][] outside = {{115, 65, 106}, {85, 65, 94}, {106, 65, 115}, {100, 60, 108}, {96, 67, 106}};
        for (int[] at : inside) {
            place(level, ModRegistries.VOID_PLATFORM.get(), at[0], at[1], at[2]);
        }
        for (int[] at : outside) {
            place(level, ModRegistries.VOID_PLATFORM.get(), at[0], at[1], at[2]);
        }
        assertEquals(List.of(), stage(RenderLevelStageEvent.Stage.AFTER_ENTITIES));
        // 3 lone blocks of 4 faces and a joined pair of 6; none of the blocks one step farther out.
        assertEquals(List.of((3 * 4 + 6) * 60), aurora());
    }

    @Test
    void auroraKeepsEdgesUntilTenTicksPassLevelChangesOrPlayerMovesOverFour() {
        host = TestHost.start(dir);
        ServerPlayer player = host.login("rescan", 0);
        host.run(player, "/pocket tp");
        host.tick(1);
        ServerLevel level = voidLevel(host);
        // 2400 is the platform's 40 rim faces × 60. Each later step adds two faces, 120 vertices.
        assertEquals(List.of(2400), aurora());
        place(level, ModRegistries.VOID_PLATFORM.get(), 5, 64, 0);
        // There is no tick between a move and the check, so the distance from the last scan
        // decides on its own: 4 keeps the old edges, 5 rescans.
        moveTo(player, level, 4.5D, 65.0D, 0.5D);
        host.tick(1);
        assertEquals(List.of(2400), aurora(), "moved 4, one tick later");
        moveTo(player, level, 4.5D, 65.0D, 1.5D);
        assertEquals(List.of(2520), aurora(), "moved 5");

        place(level, ModRegistries.VOID_PLATFORM.get(), -6, 64, 0);
        // Leaving for the overworld and coming back makes a new client level, which rescans at
        // once.
        moveTo(player, host.server.m_129783_(), 4.5D, 65.0D, 1.5D);
        moveTo(player, level, 4.5D, 65.0D, 1.5D);
        assertEquals(List.of(2640), aurora(), "a new client level");

        place(level, ModRegistries.VOID_PLATFORM.get(), -6, 64, -3);
        // Nine ticks after the last scan the new block is not yet seen; the tenth tick rescans.
        host.tick(9);
        assertEquals(List.of(2640), aurora());
        host.tick(1);
        assertEquals(List.of(2760), aurora(), "ten ticks later");
        place(host.server.m_129783_(), ModRegistries.VOID_PLATFORM.get(), 4, 64, 1);
        moveTo(player, host.server.m_129783_(), 4.5D, 65.0D, 1.5D);
        assertEquals(List.of(), aurora(), "outside the Void");
    }

    @Test
    void motesEverySecondTickTwoAtATimeOrEveryFourthTickOneWithReducedEffects() {
        // Over eight client ticks an open rift gives 8 motes, two every second tick (4 × 2). With
        // riftReducedEffects it gives 2, one every fourth tick. The host is stopped and a new
        // folder used so that the second run starts with the config.
        assertEquals(List.of(8, 0), motes(null), "an open rift; an opening and a closing one give none");
        host.stop();
        dir = dir.resolve("reduced");
        assertEquals(List.of(2, 0), motes("[rift]\nriftReducedEffects = true\n"));
    }

    /** Motes near an open rift, then near the same rift opening again and a closing one. */
    List<Integer> motes(String config) {
        aloneInVoid(config);
        ServerLevel level = voidLevel(host);
        RiftEntity rift = rift(level, 103.5D, 65.0D, 100.5D, 40);
        level.m_7967_(rift);
        int open = motesInEightTicks();
        // Age 10 puts the first rift back to opening, so the second count covers an opening rift
        // and a closing one together.
        rift.f_19797_ = 10;
        RiftEntity closing = rift(level, 97.5D, 65.0D, 100.5D, 40);
        closing.startClosing();
        level.m_7967_(closing);
        return List.of(open, motesInEightTicks());
    }

    /** Particles of eight client ticks, less the anchor sparks (dust of scale 0.62). */
    static int motesInEightTicks() {
        List<String> particles = Minecraft.m_91087_().f_91073_.particles;
        particles.clear();
        for (int i = 0; i < 8; i++) {
            IntegratedClient.tick();
        }
        // Only client ticks run here. Particles containing scale=0.62 are left out.
        return (int) particles.stream().filter(particle -> !particle.contains("scale=0.62")).count();
    }

    @Test
    void debugLinesAreRewrittenOnlyWhenTheyStartWithTheirPrefix() {
        aloneInVoid(null);
        // Lines that only contain a prefix further in, such as Targeted Block: or Server Chunk:,
        // are kept. Lines that start with Chunk:, Block: or XYZ: are replaced whole, which drops
        // the "in 0 1 2" tail.
        List<String> left = new ArrayList<>(List.of("Targeted Block: 1 2 3", "Sound XYZ: 1 2 3", "Server Chunk: 1 2",
                "Chunk: 4 5 6 in 0 1 2", "Block: 7 8 9", "XYZ: 1.5 / 2.0 / 3.5"));
        MinecraftForge.EVENT_BUS.post(new CustomizeGuiOverlayEvent.DebugText(left));
        assertEquals(List.of("Targeted Block: 1 2 3", "Sound XYZ: 1 2 3", "Server Chunk: 1 2",
                "Chunk: 0 0 0", "Block: 0 0 0", "XYZ: 0 / 0 / 0"), left);
    }
}
