/*
 * Loads a profile from the list and checks what ends up in options.txt, the config folder and the
 * pack folder, along with the messages shown. Most tests save the game state as "Setup", change
 * every part, then drive the selection, confirm and pack-import screens with clicks whose results
 * appear in the returned text. Separate tests build mod jars at run time to cover config classes
 * that fail to initialise or cannot be linked, and reload hooks that run again after a delay. One
 * test starts its own client process for a fresh scan of every mod.
 */
package jaltavik.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import examplemod.ExampleHudState;
import examplemod.config.ExampleConfig;
import jaltavik.client.config.AmbienceConfigManager;
import jaltavik.client.profile.ProfileStorage;

/** Loading a profile from the list, reloading the mods' configs, and its messages. */
class ProfileLoadTest {
	/**
	 * The first of the two bottom buttons on the load selection screen, at the height where that
	 * screen places them.
	 */
	private static final String LOAD = "click 100 130";
	/**
	 * Yes and No sit at the left and right of the confirm screens' button row.
	 */
	private static final String YES = "click 100 210";
	private static final String NO = "click 300 210";

	@TempDir
	Path gameDir;

	/** Saves the game state as "Setup", then changes every part of it. */
	private ScreenDriver saveSetupAndChangeTheGame() throws IOException {
		ProfilePresetsScreenTest.writeGameState(this.gameDir);
		// A config file whose name an installed mod id prefixes, unlike the examplemod folder.
		Files.writeString(this.gameDir.resolve("config/example_mod.json"), "{}");
		ScreenDriver driver = new ScreenDriver(this.gameDir);
		ProfileStorage.saveProfile("Setup", new ProfileStorage.SaveSelection(true, true, true, true));
		// Every part now differs from the saved profile: fov, the attack key, the active packs, a
		// mod config, and a pack file that the saved copy will have to restore.
		Files.write(this.gameDir.resolve("options.txt"), List.of("fov:0.9", "key_key.attack:key.mouse.right", "resourcePacks:[\"vanilla\"]"));
		Files.writeString(this.gameDir.resolve("config/examplemod/example.json"), "{\"volume\":0}");
		Files.delete(this.gameDir.resolve("resourcepacks/Cool.zip"));
		driver.run("click 200 205");
		return driver;
	}

	/** Compiles the source in the game folder and adds the named classes to the jar. */
	private void compileInto(JarOutputStream jar, String fileName, String source, String... classNames) throws IOException {
		Path file = Files.writeString(this.gameDir.resolve(fileName), source);
		// With -d the class files land under the game folder in their package paths, which is
		// where the loop below reads them from.
		ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", this.gameDir.toString(), file.toString());
		for (String className : classNames) {
			jar.putNextEntry(new JarEntry(className + ".class"));
			jar.write(Files.readAllBytes(this.gameDir.resolve(className + ".class")));
		}
	}

	@Test
	void loadAppliesEveryChosenPartWithoutRestart() throws IOException {
		try (ScreenDriver driver = this.saveSetupAndChangeTheGame()) {
			String selection = driver.run("click 150 70");
			assertTrue(selection.contains("text \"Profile: Setup\""));
			// Each checked box draws one such solid, so all four parts start selected because the
			// profile holds all four.
			assertEquals(4, selection.split("solid \\d+,88 10x8", -1).length - 1);
			String confirm = driver.run(LOAD);
			assertTrue(confirm.contains("text \"Load Profile?\"") && confirm.contains("text \"Setup\""));
			// The saved Cool.zip is gone from the game's pack folder but the profile holds a copy,
			// so loading first asks whether to import it.
			assertTrue(driver.run(YES).contains("text \"Import Resource Packs?\""));

			String loaded = driver.run(YES);
			// The pack list written back is the saved one, and the resources reload with it.
			assertTrue(loaded.contains("resources reloaded: [vanilla, file/Cool.zip]"));
			assertTrue(loaded.contains("text \"Loaded \"Setup\" without restarting.\""));
			// examplemod is listed because readMissingConfigTargets keeps config entries that no
			// installed mod id prefixes, and the assertion expects example_mod.json to be left
			// out.
			assertTrue(loaded.contains("text \"Saved configs with no matching installed mod:\"") && loaded.contains("text \"- examplemod\""));
			assertFalse(loaded.contains("example_mod.json"));
		}

		// Merging keeps the changed file's lines for keys it already has and swaps their values
		// (fov 0.9 back to 0.5), then appends keys it lacks, which is why invertYMouse and
		// incompatibleResourcePacks come last.
		assertEquals(List.of("fov:0.5", "key_key.attack:key.mouse.left", "resourcePacks:[\"vanilla\",\"file/Cool.zip\"]",
			"invertYMouse:false", "incompatibleResourcePacks:[]"), Files.readAllLines(this.gameDir.resolve("options.txt")));
		assertEquals("{\"volume\":1}", Files.readString(this.gameDir.resolve("config/examplemod/example.json")));
		assertEquals("pack", Files.readString(this.gameDir.resolve("resourcepacks/Cool.zip")));
	}

	@Test
	void loadWritesOnlyThePartsLeftOnAndKeepsTheChoices() throws IOException {
		try (ScreenDriver driver = this.saveSetupAndChangeTheGame()) {
			// The four clicks land inside the boxes at 107, 172, 237 and 302 and turn every part
			// off.
			driver.run("click 150 70", "click 110 90", "click 175 90", "click 240 90", "click 305 90");
			assertTrue(driver.run(LOAD).contains("\"Nothing Selected\""));
			// Dismissing the warning shows the boxes still off: no solid fill is drawn.
			assertFalse(driver.run("click 200 210").contains("solid"));

			// After No the selection screen keeps its choices, so only Keys+Mouse is still
			// checked.
			String chosen = driver.run("click 240 90", LOAD, NO);
			assertTrue(chosen.contains("solid 240,88 10x8") && !chosen.contains("solid 175,88"), chosen);
			String loaded = driver.run(LOAD, YES);
			assertTrue(loaded.contains("without restarting") && !loaded.contains("resources reloaded"));
			assertTrue(driver.run("click 200 210", "click 300 130").contains("ProfileListScreen"));
		}

		// Only the key lines were merged: fov and the packs keep their changed values and the mod
		// config is untouched.
		assertEquals(List.of("fov:0.9", "key_key.attack:key.mouse.left", "resourcePacks:[\"vanilla\"]", "invertYMouse:false",
			"incompatibleResourcePacks:[]"),
			Files.readAllLines(this.gameDir.resolve("options.txt")));
		assertEquals("{\"volume\":0}", Files.readString(this.gameDir.resolve("config/examplemod/example.json")));
	}

	@Test
	void loadReportsEmptyProfilesSkipsAndFailures() throws IOException {
		try (ScreenDriver driver = this.saveSetupAndChangeTheGame()) {
			Files.createDirectories(this.gameDir.resolve("profile_presets/Empty"));
			// A profile folder with no parts gives a warning instead of the selection screen.
			assertTrue(driver.run("key escape", "click 200 205", "click 150 70").contains("\"Nothing To Load\""));

			// The second row is Setup; answering No to the pack import loads the rest without
			// reloading resources.
			String skipped = driver.run("click 200 210", "click 150 100", LOAD, YES, NO);
			assertTrue(skipped.contains("without restarting") && !skipped.contains("resources reloaded"));
			assertFalse(Files.exists(this.gameDir.resolve("resourcepacks/Cool.zip")));

			Files.delete(this.gameDir.resolve("resourcepacks"));
			Files.writeString(this.gameDir.resolve("resourcepacks"), "not a folder");
			// A file standing where the pack folder should be makes the import fail, and that
			// failure is reported.
			assertTrue(driver.run("click 200 210", LOAD, YES, YES).contains("\"Import Failed\""));

			driver.run("click 200 210", LOAD);
			// Deleting the profile between Load and Yes makes the load itself fail.
			ProfileStorage.deleteProfile("Setup");
			String failed = driver.run(YES);
			assertTrue(failed.contains("\"Load Failed\""));
			// The wrapped message splits the storage error across two lines.
			assertTrue(failed.contains("text \"Could not load profile \"Setup\". Profile \"Setup\" does not\"")
				&& failed.contains("text \"exist.\""), failed);
		}
	}

	@Test
	void configClassWhoseStaticInitialiserFailsEndsInWarnings() throws Exception {
		Path mod = this.gameDir.resolve("brokenmod.jar");
		try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(mod))) {
			jar.putNextEntry(new JarEntry("fabric.mod.json"));
			jar.write("{\"id\":\"brokenmod\"}".getBytes(StandardCharsets.UTF_8));
			// The static initialiser throws on parsing "x", so the first use of this class raises
			// ExceptionInInitializerError.
			this.compileInto(jar, "BrokenConfig.java", "package brokenmod.config; public final class BrokenConfig {"
				+ " static final int V = Integer.parseInt(\"x\"); public static void reload() { System.out.println(V); } }", "brokenmod/config/BrokenConfig");
		}
		ProfilePresetsScreenTest.writeGameState(this.gameDir);

		// A fresh client process, so the scan of every mod is not the one another test cached.
		Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
			System.getProperty("java.class.path") + File.pathSeparator + mod, "standin.StandInClient", "--gameDir", this.gameDir.toString())
			.redirectErrorStream(true)
			.start();
		// Over standard input the client saves a profile named "Cfg", opens the list, loads it and
		// quits.
		try (OutputStream input = process.getOutputStream()) {
			input.write(String.join("\n", "click 200 80", "type Cfg", "click 200 156", YES, "click 200 210", "click 200 205", "click 150 70",
				LOAD, YES, "quit", "").getBytes(StandardCharsets.UTF_8));
		}
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The failed config class does not stop the load; it only changes the result message to a
		// restart warning, and the error is printed.
		assertTrue(output.contains("text \"Loaded \"Cfg\", but some configs may require restart.\""), output);
		assertTrue(output.contains("java.lang.ExceptionInInitializerError"));
	}

	@Test
	void longMessageScrollsAndDoneOrEscapeReturns() throws IOException {
		try (ScreenDriver driver = this.saveSetupAndChangeTheGame()) {
			for (int index = 10; index < 22; index++) {
				// Twelve extra config folders that match no mod make the message longer than its
				// panel.
				Files.createDirectories(this.gameDir.resolve("profile_presets/Setup/config/other" + index));
			}
			String message = driver.run("click 150 70", "click 175 90", "click 240 90", "click 305 90", LOAD, YES);
			// The clicks turn off Options, Keys+Mouse and Packs, so only configs load; one wheel
			// notch moves the list up 24 px, from 140 to 116.
			assertTrue(message.contains("text \"Scroll for more\"") && message.contains("text \"- examplemod\" 177,140"), message);
			assertTrue(driver.run("scroll 200 100 -1", "wait 1000").contains("text \"- examplemod\" 177,116"));
			// Done and Escape both return to the selection screen.
			assertTrue(driver.run("click 200 210").contains("ProfileLoadSelectionScreen"));
			assertTrue(driver.run(LOAD, YES, "key escape").contains("ProfileLoadSelectionScreen"));
		}
	}

	@Test
	void configReloadHooksRunNowAndAgainAfterOneAndThreeSeconds() throws IOException {
		Path addon = this.gameDir.resolve("customization-addon.jar");
		try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(addon));
			InputStream hudClass = ExampleHudState.class.getResourceAsStream("ExampleHudState.class")) {
			jar.putNextEntry(new JarEntry("fabric.mod.json"));
			jar.write("{\"id\":\"customization_addon\",\"name\":\"Customization Addon\"}".getBytes(StandardCharsets.UTF_8));
			jar.putNextEntry(new JarEntry("examplemod/ExampleHudState.class"));
			hudClass.transferTo(jar);
			// Two addon classes that name a class of a mod that is not installed: one cannot be
			// linked, the other's reload method cannot be looked up. Both are skipped.
			this.compileInto(jar, "Optional.java", "package addon; class MissingMod {} class OptionalHudConfig extends MissingMod {}"
				+ " class OptionalHudOptions { static MissingMod reload() { return null; } }", "addon/OptionalHudConfig", "addon/OptionalHudOptions");
		}
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		// The addon jar is reached only through the context class loader, so this loader is what
		// makes its classes findable; MissingMod was compiled but never put into the jar, which is
		// why those two addon classes cannot be resolved.
		Thread.currentThread().setContextClassLoader(new URLClassLoader(new URL[] {addon.toUri().toURL()}, classLoader));
		ExampleConfig.reloads = 0;
		ExampleHudState.reloads = 0;
		AmbienceConfigManager.reloads = 0;
		try (ScreenDriver driver = this.saveSetupAndChangeTheGame()) {
			assertTrue(driver.run("click 150 70", "click 175 90", "click 240 90", "click 305 90", LOAD, YES).contains("without restarting"));
			// Counters are read right after loading, after 2 s (past the pass at 1 s) and after
			// 4.5 s in all (past the pass at 3 s); each later pass adds 2, 1 and 1.
			assertEquals(List.of(3, 2, 1), List.of(AmbienceConfigManager.reloads, ExampleHudState.reloads, ExampleConfig.reloads));
			driver.run("wait 2000");
			assertEquals(List.of(5, 3, 2), List.of(AmbienceConfigManager.reloads, ExampleHudState.reloads, ExampleConfig.reloads));
			driver.run("wait 2500");
			assertEquals(List.of(7, 4, 3), List.of(AmbienceConfigManager.reloads, ExampleHudState.reloads, ExampleConfig.reloads));
			assertTrue(driver.log().contains("Reloaded 2 runtime config hook(s) for profile Setup"));
			assertTrue(driver.log().contains("Reloaded 4 runtime config hook(s) for profile Setup"));
		} finally {
			// The old loader is restored even when an assertion fails, so no other test sees the
			// addon.
			Thread.currentThread().setContextClassLoader(classLoader);
		}
	}
}
