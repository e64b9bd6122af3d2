/*
 * Registers the /pocket command tree and carries out each subcommand through the pocket, teleport
 * and rift managers. info, tp and bounds act on the calling player; tp for another player, debug,
 * reset and resetDev are gated by permission level. resetDev is the destructive path: it snapshots
 * the pocket list, closes rift pairs, clears each pocket's blocks and non-player entities in the
 * void level, and only then wipes the pocket and rift-location data. Handlers return 1 on success
 * and 0 where a teleport or a UUID parse fails.
 */
package com.cyrabex.pocketdimension.command;

import com.cyrabex.pocketdimension.PocketDimensionConfig;
import com.cyrabex.pocketdimension.server.Pocket;
import com.cyrabex.pocketdimension.server.PocketManager;
import com.cyrabex.pocketdimension.server.PocketTeleporter;
import com.cyrabex.pocketdimension.server.RiftLocationManager;
import com.cyrabex.pocketdimension.server.RiftPairManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;

public final class PocketCommands {

  private PocketCommands() {
  }

  /**
   * tp with a player argument and debug need permission level 2; reset and resetDev need 3; info,
   * bare tp and bounds have no requirement. reset runs only with the trailing literal confirm, so
   * "pocket reset <uuid>" on its own does not execute.
   */
  public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
    dispatcher.register(
      Commands.m_82127_("pocket")
        .then(Commands.m_82127_("info")
          .executes(context -> info(context.getSource().m_81375_())))
        .then(Commands.m_82127_("tp")
          .executes(context -> teleportSelf(context.getSource().m_81375_()))
          .then(Commands.m_82129_("player", EntityArgument.m_91466_())
            .requires(source -> source.m_6761_(2))
            .executes(context -> teleportOther(context.getSource(), EntityArgument.m_91474_(context, "player")))))
        .then(Commands.m_82127_("bounds")
          .executes(context -> bounds(context.getSource().m_81375_())))
        .then(Commands.m_82127_("debug")
          .requires(source -> source.m_6761_(2))
          .executes(context -> debug(context.getSource())))
        .then(Commands.m_82127_("reset")
          .requires(source -> source.m_6761_(3))
          .then(Commands.m_82129_("uuid", StringArgumentType.word())
            .then(Commands.m_82127_("confirm")
              .executes(context -> reset(context.getSource(), StringArgumentType.getString(context, "uuid"))))))
        .then(Commands.m_82127_("resetDev")
          .requires(source -> source.m_6761_(3))
          .executes(context -> resetDev(context.getSource())))
    );
  }

  private static int info(ServerPlayer player) {
    // The player's world x and z are converted by the pocket's localX and localZ, so the message
    // carries both the pocket centre and those converted values, plus the index.
    Pocket pocket = PocketManager.getOrCreate(player);
    player.m_213846_(Component.m_237110_(
      "commands.pocket.info",
      pocket.centerX(),
      pocket.centerZ(),
      pocket.localX(player.m_20185_()),
      pocket.localZ(player.m_20189_()),
      pocket.index()
    ));
    return 1;
  }

  private static int teleportSelf(ServerPlayer player) {
    // No message is sent here on failure; the command just returns 0.
    if (!PocketTeleporter.enterPocket(player)) {
      return 0;
    }

    player.m_213846_(Component.m_237115_("commands.pocket.teleported"));
    return 1;
  }

  private static int teleportOther(CommandSourceStack source, ServerPlayer target) {
    if (!PocketTeleporter.enterPocket(target)) {
      return 0;
    }
    // The feedback goes to the issuing source, not the target, and names the target by profile
    // name.
    source.m_288197_(
      () -> Component.m_237110_("commands.pocket.teleported_other", target.m_36316_().getName()),
      true
    );
    return 1;
  }

  private static int bounds(ServerPlayer player) {
    Pocket pocket = PocketManager.getOrCreate(player);
    player.m_213846_(Component.m_237110_(
      "commands.pocket.bounds",
      pocket.minX(),
      pocket.maxX(),
      pocket.minZ(),
      pocket.maxZ()
    ));
    return 1;
  }

  private static int debug(CommandSourceStack source) {
    // Both values are computed before the lambda so that it captures plain values; loaded is false
    // when the void level lookup gives null.
    boolean loaded = PocketManager.voidLevel(source.m_81377_()) != null;
    int count = PocketManager.pocketCount(source.m_81377_());
    source.m_288197_(
      () -> Component.m_237110_("commands.pocket.debug", loaded, count),
      false
    );
    return 1;
  }

  private static int reset(CommandSourceStack source, String uuidText) {
    try {
      // UUID.fromString throws IllegalArgumentException on malformed text. For example, "abc" ends
      // in the catch with "Invalid UUID: abc" and a result of 0.
      UUID uuid = UUID.fromString(uuidText);
      PocketManager.data(source.m_81377_()).reset(uuid);
      source.m_288197_(
        () -> Component.m_237110_("commands.pocket.reset", uuid),
        true
      );
      return 1;
    } catch (IllegalArgumentException ex) {
      source.m_81352_(Component.m_237113_("Invalid UUID: " + uuidText));
      return 0;
    }
  }

  private static int resetDev(CommandSourceStack source) {
    MinecraftServer server = source.m_81377_();
    // Read before anything is cleared. It may be null, in which case blocks and entities stay in
    // place while the data below is still wiped.
    ServerLevel voidLevel = PocketManager.voidLevel(server);
    // Copy before the data is wiped so the platforms can still be cleared.
    List<Pocket> pockets = new ArrayList<>(PocketManager.data(server).all());

    // Rift pairs are closed before any pocket data is reset.
    RiftPairManager.closeAll(server);

    if (voidLevel != null) {
      clearPocketPlatforms(voidLevel, pockets);
      clearVoidEntities(voidLevel);
    }

    // Runs whether or not the void level was loaded.
    PocketManager.data(server).resetAll();
    RiftLocationManager.data(server).clearAll();

    source.m_288197_(
      () -> Component.m_237110_("commands.pocket.reset_dev", pockets.size()),
      true
    );
    return 1;
  }

  private static void clearPocketPlatforms(ServerLevel level, List<Pocket> pockets) {
    // Every pocket's platform layer is cleared at this one configured height.
    int y = PocketDimensionConfig.PLATFORM_Y.get();
    for (Pocket pocket : pockets) {
      // The bounds are widened by one block on each side, so a platform spanning x 10..20 is
      // cleared over 9..21.
      int minX = PocketManager.platformMinX(pocket) - 1;
      int maxX = PocketManager.platformMaxX(pocket) + 1;
      int minZ = PocketManager.platformMinZ(pocket) - 1;
      int maxZ = PocketManager.platformMaxZ(pocket) + 1;

      // Clears the whole widened rectangle at the platform height: 13 x 13 = 169 blocks for an
      // 11-wide square platform.
      for (int x = minX; x <= maxX; x++) {
        for (int z = minZ; z <= maxZ; z++) {
          level.m_7731_(new BlockPos(x, y, z), Blocks.f_50016_.m_49966_(), 2);
        }
      }

      // Clears only the outer ring of the widened rectangle, at every height from the first level
      // bound (inclusive) to the second (exclusive); blocks inside the ring at other heights are
      // not touched here.
      for (int layerY = level.m_141937_(); layerY < level.m_151558_(); layerY++) {
        for (int z = minZ; z <= maxZ; z++) {
          level.m_7731_(new BlockPos(minX, layerY, z), Blocks.f_50016_.m_49966_(), 2);
          level.m_7731_(new BlockPos(maxX, layerY, z), Blocks.f_50016_.m_49966_(), 2);
        }
        // This loop stops one short of each end because the z loop above already cleared the four
        // corner columns. A 13-wide ring is therefore 2*13 + 2*11 = 48 blocks per layer.
        for (int x = minX + 1; x < maxX; x++) {
          level.m_7731_(new BlockPos(x, layerY, minZ), Blocks.f_50016_.m_49966_(), 2);
          level.m_7731_(new BlockPos(x, layerY, maxZ), Blocks.f_50016_.m_49966_(), 2);
        }
      }

      // The roof layer, at the height PocketManager gives for this level, is cleared over the same
      // widened rectangle.
      int roofY = PocketManager.roofY(level);
      for (int x = minX; x <= maxX; x++) {
        for (int z = minZ; z <= maxZ; z++) {
          level.m_7731_(new BlockPos(x, roofY, z), Blocks.f_50016_.m_49966_(), 2);
        }
      }
    }
  }

  private static void clearVoidEntities(ServerLevel level) {
    // Copied first, because discarding an entity removes it from the live lookup being iterated.
    List<Entity> entities = new ArrayList<>();
    level.m_8583_().forEach(entities::add);
    for (Entity entity : entities) {
      // Players are skipped and stay in the void level; every other entity is discarded.
      if (entity instanceof ServerPlayer) {
        continue;
      }
      entity.m_146870_();
    }
  }
}
