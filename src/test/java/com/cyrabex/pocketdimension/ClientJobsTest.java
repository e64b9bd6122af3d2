/*
 * Checks what the client draws when a player meets the mod: rift tears and doors, the Void sky and
 * fog, the platform aurora, motes, the tablet item and the debug screen. Each test starts a fresh
 * TestHost in dir, logs a player in, advances server ticks and asserts on what the client
 * recorded. draw returns a map from layer name (ABYSS, AURA, ENERGY) to vertex count, and aurora
 * returns a list of counts. Other tests read recorders such as BufferUploader.UPLOADS,
 * MultiBufferSource.Recording and debugText. Counts are vertices, four per quad.
 */
package com.cyrabex.pocketdimension;

import static com.cyrabex.pocketdimension.Frames.*;
import static com.cyrabex.pocketdimension.Rifts.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cyrabex.pocketdimension.client.VoidDaggerItemRenderer;
import com.cyrabex.pocketdimension.entity.RiftEntity;
import com.cyrabex.pocketdimension.registry.ModRegistries;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.IntegratedClient;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;
import top.theillusivec4.curios.api.CuriosApi;

/** Jobs 30 to 35: what the client draws, as a player meets it. */
class ClientJobsTest extends HostTest {

    @Test
    void riftDrawsTearOpeningOpenClosingDoorInVoidPersonalFlatAndNothingAsResidue() {
        host = TestHost.start(dir);
        ServerPlayer player = withTablet(host, "job30");
        // Using the tablet opens a tear near the player, and find returns its door. Five ticks in,
        // the tear is partly open: some abyss vertices but fewer than the full 64, with energy
        // already drawn.
        use(player);
        RiftEntity tear = near(player, 4).get(0);
        RiftEntity door = find(host, tear);
        host.tick(5);
        int opening = draw(tear, 0.0F).get(ABYSS);
        assertTrue(opening > 0 && opening < 64 && draw(tear, 0.0F).get(ENERGY) > 0);
        host.tick(20);
        // Open: 16 segments, each 1 abyss quad and 10 aura quads; the door's fixed layers instead.
        Map<String, Integer> open = draw(tear, 0.0F);
        // 16 segments × 1 quad × 4 vertices = 64 abyss; 16 × 10 × 4 = 640 aura.
        assertEquals(List.of(64, 640), List.of(open.get(ABYSS), open.get(AURA)));
        assertEquals(Map.of(ABYSS, 52, AURA, 256, ENERGY, 104), draw(door, 0.0F));
        // An upright tear reaches above 2.5, unlike the flat personal rift checked at the end.
        assertTrue(top(tear) > 2.5F);

        // Ticks one at a time until closing starts, capped at 100 steps so a tear that never
        // closes fails the next assertion instead of looping forever.
        for (int i = 0; i < 100 && !tear.isClosing(); i++) {
            host.tick(1);
        }
        // 36 ticks into closing only 8 energy vertices remain, which is two quads. Five ticks
        // later the rift is residue and draws no layers at all.
        host.tick(36);
        assertEquals(Map.of(ABYSS, 0, AURA, 0, ENERGY, 8), draw(tear, 0.0F), "only the seal line is left");
        host.tick(5);
        assertTrue(tear.isResidue());
        assertEquals(Map.of(), draw(tear, 0.0F));

        // Equipping the tablet in the tablet slot lets the enter_pocket key open a personal rift.
        // After 11 ticks the test looks for it within 1 of the player.
        assertTrue(CuriosApi.equip(player, "tablet", new ItemStack(ModRegistries.RIFT_TABLET.get())));
        KeyMapping.ALL.get("key.pocket_dimension.enter_pocket").click();
        host.tick(11);
        RiftEntity personal = near(player, 1).stream().filter(RiftEntity::isPersonal).findFirst().orElseThrow();
        assertTrue(draw(personal, 0.0F).get(ABYSS) > 0);
        assertTrue(top(personal) < 0.2F, "a personal rift lies flat on the ground");
    }

    @Test
    void voidSkyDrawsTwoCubesAndVoidFogOnlyInTheVoid() {
        host = TestHost.start(dir);
        ServerPlayer player = host.login("job31", 0);
        // Before the teleport there are no effects registered for the player's level. After
        // /pocket tp and one tick, the Void's effects are found.
        assertNull(RegisterDimensionSpecialEffectsEvent.EFFECTS.get(player.m_9236_().dimensionType().effectsLocation()));
        host.run(player, "/pocket tp");
        host.tick(1);
        DimensionSpecialEffects effects = RegisterDimensionSpecialEffectsEvent.EFFECTS.get(player.m_9236_().dimensionType().effectsLocation());
        // Cleared so that only this renderSky call is counted: 12 uploads of 4 vertices each.
        BufferUploader.UPLOADS.clear();
        assertTrue(effects.renderSky(Minecraft.m_91087_().f_91073_, 100, 0.0F, new PoseStack(), new Camera(Vec3.f_82478_),
                new Matrix4f(), false, () -> { }));
        assertEquals(Collections.nCopies(12, 4), BufferUploader.UPLOADS, "two cubes of six quads");
        ResourceLocation sky = RenderSystem.SHADER_TEXTURES[0];
        assertEquals("pocket_dimension:textures/environment/void_sky.png", sky.toString());
        assertFalse(RenderSystem.MISSING_TEXTURES.contains(sky));
        // Fog colour for this input colour is expected to come back as exactly these values.
        Vec3 fog = effects.m_5927_(new Vec3(0.5D, 0.7D, 0.9D), 1.0F);
        assertArrayEquals(new double[] {0.018D, 0.006D, 0.038D}, new double[] {fog.f_82479_, fog.f_82480_, fog.f_82481_});
    }

    @Test
    void auroraRunsAlongRimOfPlatformAndPlacedPlatformNotInside() {
        host = TestHost.start(dir);
        ServerPlayer player = host.login("job32", 0);
        host.run(player, "/pocket tp");
        host.tick(1);
        // The 10 by 10 platform has 40 rim faces; each curtain is 15 quads.
        assertEquals(List.of(40 * 60), aurora());
        // Ten ticks are enough for the aurora to pick up the new block; 42 × 60 = 2520.
        place(voidLevel(host), ModRegistries.VOID_PLATFORM.get(), 5, 64, 0);
        host.tick(10);
        assertEquals(List.of(42 * 60), aurora(), "three faces of the new block, one rim face joined");
    }

    @Test
    void motesRiseNearRiftsInTheVoidOnly() {
        host = TestHost.start(dir);
        ServerPlayer player = withTablet(host, "job33");
        use(player);
        // With an open tear in the overworld, 40 ticks give no particles. After 300 ticks in the
        // Void beside the pocket door there are some.
        host.tick(40);
        assertEquals(List.of(), Minecraft.m_91087_().f_91073_.particles, "the open tear is outside the Void");
        host.run(player, "/pocket tp");
        host.tick(300);
        assertFalse(Minecraft.m_91087_().f_91073_.particles.isEmpty(), "the pocket door is open beside the player");
    }

    @Test
    void tabletDrawsFlatIconInSlotAndHeldModelInHand() {
        host = TestHost.start(dir);
        ItemStack tablet = new ItemStack(ModRegistries.RIFT_TABLET.get());
        // A one-element array, because the lambda can only write into an effectively final
        // variable.
        BlockEntityWithoutLevelRenderer[] renderer = new BlockEntityWithoutLevelRenderer[1];
        tablet.m_41720_().initializeClient(extensions -> renderer[0] = extensions.getCustomRenderer());
        List<BakedModel> models = Minecraft.m_91087_().m_91291_().rendered;
        // The list of rendered models is cleared so the test can show that the GUI draw uses none.
        models.clear();
        MultiBufferSource.Recording slot = new MultiBufferSource.Recording();
        renderer[0].m_108829_(tablet, ItemDisplayContext.GUI, new PoseStack(), slot, 0xF000F0, 0);
        assertEquals(Map.of("textured[riftbound:textures/item/rift_tablet_icon.png]", 4), slot.vertexCounts());
        assertEquals(List.of(), models);
        // The slot's y axis points up the screen, so the top edge (y = 1) takes the texture's top row (v = 0).
        List<String> corners = new ArrayList<>();
        float[] y = new float[1];
        // Records the y of each vertex and pairs it with the v given next. This relies on the
        // position call coming before the uv call for each vertex.
        BufferBuilder icon = new BufferBuilder() {
            @Override
            public VertexConsumer m_5483_(double x, double vertexY, double z) {
                y[0] = (float) vertexY;
                return this;
            }

            @Override
            public VertexConsumer m_7421_(float u, float v) {
                corners.add("y " + y[0] + " v " + v);
                return this;
            }
        };
        renderer[0].m_108829_(tablet, ItemDisplayContext.GUI, new PoseStack(), type -> icon, 0xF000F0, 0);
        assertEquals(List.of("y 1.0 v 0.0", "y 1.0 v 0.0", "y 0.0 v 1.0", "y 0.0 v 1.0"), corners);
        // In the first-person right hand the renderer emits no vertices of its own and renders the
        // held model, built with false, exactly once.
        MultiBufferSource.Recording hand = new MultiBufferSource.Recording();
        renderer[0].m_108829_(tablet, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, new PoseStack(), hand, 0xF000F0, 0);
        assertEquals(Map.of(), hand.vertexCounts());
        assertEquals(List.of(new BakedModel(VoidDaggerItemRenderer.HELD_MODEL, false)), models);
        // No texture in the riftbound namespace, where the icon lives, may be reported missing.
        assertEquals(List.of(), RenderSystem.MISSING_TEXTURES.stream().filter(texture -> texture.m_135827_().equals("riftbound")).toList());
    }

    @Test
    void debugScreenShowsZeroCoordinatesInTheVoidAndRealOnesElsewhere() {
        host = TestHost.start(dir);
        ServerPlayer player = host.login("job35", 0);
        // At x 20.5, z -35.5 the block line floors z to -36 while the XYZ line keeps the fraction.
        // In the Void, the first three lines read zero.
        moveTo(player, player.m_284548_(), 20.5D, 64.0D, -35.5D);
        List<String> overworld = IntegratedClient.debugText();
        assertTrue(overworld.contains("Block: 20 64 -36") && overworld.get(0).startsWith("XYZ: 20.5"), overworld.toString());
        host.run(player, "/pocket tp");
        host.tick(1);
        assertEquals(List.of("XYZ: 0 / 0 / 0", "Block: 0 0 0", "Chunk: 0 0 0"), IntegratedClient.debugText().subList(0, 3));
    }
}
