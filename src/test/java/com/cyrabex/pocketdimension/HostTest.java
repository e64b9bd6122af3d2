package com.cyrabex.pocketdimension;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/** A test that starts the host in its own folder and stops it afterwards. */
public abstract class HostTest {
	@TempDir
	protected Path dir;
	protected TestHost host;

	@AfterEach
	void stop() {
		host.stop();
	}
}
