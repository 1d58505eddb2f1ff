/*
 * Integration tests that run the registry server as a separate JVM and check a full launch and the
 * rules register applies. One registry on port 1099 is created once and shared, so the server and
 * Starter bind into it.
 */
package hydra;

import static org.junit.jupiter.api.Assertions.*;

import hydra.launcher.HydraRegistry;
import hydra.starter.Starter;

import java.io.File;
import java.lang.ProcessBuilder.Redirect;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HydraTest {
	static Registry registry;
	static int cores = Runtime.getRuntime().availableProcessors();

	@TempDir
	Path dir;

	@BeforeAll
	static void createRegistry() throws Exception {
		registry = LocateRegistry.createRegistry(1099);
	}

	// Starts the registry server as the README does and waits until it is bound
	static Process startServer(int total, Path config) throws Exception {
		Process server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Djava.security.manager=allow", "-Djava.security.policy=security.policy", "-cp", "target/classes",
				"hydra.launcher.ResourceRegister", String.valueOf(total), config.toString()).redirectErrorStream(true)
				.redirectOutput(Redirect.appendTo(new File("target/server.log"))).start();
		// Polls every 100 ms until the child binds its name, failing at once if the process dies
		// first.
		while (!Arrays.asList(registry.list()).contains("HydraRegistry")) {
			assertTrue(server.isAlive());
			Thread.sleep(100);
		}
		return server;
	}

	@Test
	void launch() throws Exception {
		Path config = dir.resolve("mpj.conf");
		// The host's cores reach or overshoot a total of 1
		Process server = startServer(1, config);
		Starter.main(new String[] { "localhost" });
		// A total of 1 is met by this host's single registration, so the server is expected to
		// exit within 30 seconds.
		assertTrue(server.waitFor(30, TimeUnit.SECONDS));
		assertEquals(List.of("# Number of Processes", "1", "# Protocol switch limit", "131072",
				"# Entry in the form of machinename@port@rank", InetAddress.getLocalHost().getHostName() + "@22000@0"),
				Files.readAllLines(config));
		// An empty listing means HydraRegistry and the Trigger that Starter bound were both
		// removed.
		assertEquals(0, registry.list().length);
	}

	@Test
	void registerRules() throws Exception {
		Path config = dir.resolve("mpj.conf");
		// A total above this host's cores keeps the server waiting, so registrations can be
		// probed.
		Process server = startServer(cores + 100, config);
		HydraRegistry hydra = (HydraRegistry) registry.lookup("HydraRegistry");
		assertFalse(hydra.register("", 1));
		assertFalse(hydra.register("a b", 1));
		assertFalse(hydra.register("a@b", 1));
		assertTrue(hydra.register("worker", 1));
		// Registering the same name a second time is refused.
		assertFalse(hydra.register("worker", 1));
		registry.unbind("HydraRegistry");
		server.destroy();
		// Without a completed total, no config file is written.
		assertFalse(Files.exists(config));
	}
}
