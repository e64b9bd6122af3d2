package com.cyrabex.pocketdimension;

import com.cyrabex.pocketdimension.server.RiftPairManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.IntegratedClient;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModLoader;

/** Starts the mod in the host stand-in, in a folder, as the example does. */
public final class TestHost {
	public final MinecraftServer server;

	private TestHost(MinecraftServer server) {
		this.server = server;
		IntegratedClient.connect(server);
	}

	/** A config text, if given, is written to the mod's config file before the start. */
	public static TestHost start(Path runDir, String configToml) {
		try {
			if (configToml != null) {
				Files.createDirectories(runDir.resolve("config"));
				Files.writeString(runDir.resolve("config").resolve("pocket_dimension-common.toml"), configToml);
			}
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		}
		return new TestHost(ModLoader.start(runDir));
	}

	public static TestHost start(Path runDir) {
		return start(runDir, null);
	}

	/** Joins and becomes the player the client follows. */
	public ServerPlayer login(String name, int permission) {
		ServerPlayer player = server.login(name, permission);
		IntegratedClient.follow(player);
		return player;
	}

	public void tick(int ticks) {
		for (int i = 0; i < ticks; i++) {
			server.tick();
			IntegratedClient.tick();
		}
	}

	public int run(ServerPlayer player, String command) {
		return server.runCommand(player, command);
	}

	/** Saves the world and drops the mod's static rift state, as a server shutdown would end it. */
	public void stop() {
		server.save();
		RiftPairManager.closeAll(server);
		IntegratedClient.follow(null);
	}
}
