/*
 * Drives the Profile Presets screen through ScreenDriver, which opens it from the modmenu
 * entrypoint and returns, for each command, the text the client printed, such as drawn widgets and
 * sounds. The tests then search that text. Toggle choices and the typed name carry over to a new
 * ScreenDriver on the same game folder, and some tests put toggles back at their end. Saving takes
 * two steps, a confirm dialog and then files under profile_presets in the game folder, which
 * writeGameState fills beforehand.
 */
package jaltavik.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Profile Presets screen opened from Mod Menu, its toggles and saving. */
class ProfilePresetsScreenTest {
	@TempDir
	Path gameDir;

	@Test
	void opensFromModMenuAndEscapeGoesBack() throws IOException {
		try (ScreenDriver driver = new ScreenDriver(this.gameDir)) {
			// Clearing the name first makes the empty field "" at 89,74 an exact match below.
			driver.setProfileName("");
			// run returns only what its last command printed, so screen holds the output of "show"
			// alone.
			String screen = driver.run("click 5 5", "show");
			for (String drawn : List.of("text \"Profile Presets\"", "text \"Create Profile\"", "text \"Profile Name\"",
				"field \"\" 89,74 248x16", "text \"Configs\"", "text \"Options\"", "text \"Keys+Mouse\"", "text \"Packs\"",
				"button \"Save Profile\"", "text \"Load Profile\"", "button \"Load Profile\"")) {
				assertTrue(screen.contains(drawn), drawn + " in\n" + screen);
			}

			driver.run("key escape");
			// isOpen keeps the result of the last command, and Escape's false means the screen
			// closed.
			assertFalse(driver.isOpen());
		}
	}

	@Test
	void toggleFlipsWithClickSoundAndChoicesOutliveTheScreen() throws IOException {
		try (ScreenDriver driver = new ScreenDriver(this.gameDir)) {
			driver.setSaveToggle(1, true);
			driver.setProfileName("Kept Name");
			// Options' mark is at markX 116 + 1 * 62 = 178, so a click at 180,115 falls inside its
			// 8x10 square at 178,111 and turns Options off.
			String flipped = driver.run("click 180 115");
			assertTrue(flipped.contains("sound ui.button.click"));
			// The toggle is off once the filled square at 178,111 is no longer drawn.
			assertFalse(flipped.contains("solid 178,111 8x10"));
			driver.run("key escape");
		}

		// A fresh driver must still show Options off and the typed name, so both are kept past the
		// first screen.
		try (ScreenDriver reopened = new ScreenDriver(this.gameDir)) {
			String screen = reopened.run("show");
			assertFalse(screen.contains("solid 178,111 8x10"));
			assertTrue(screen.contains("field \"Kept Name\""));
			reopened.setSaveToggle(1, true);
		}
	}

	@Test
	void saveAsksFirstThenWritesTheChosenParts() throws IOException {
		writeGameState(this.gameDir);
		try (ScreenDriver driver = new ScreenDriver(this.gameDir)) {
			for (int index = 0; index < 4; index++) {
				driver.setSaveToggle(index, true);
			}
			// The name is padded and has a run of spaces, and it is expected back as "My Setup" in
			// the dialog and in the field.
			driver.setProfileName("  My   Setup ");
			// 200,150 hits Save Profile, which only opens the confirm dialog.
			String confirm = driver.run("click 200 150");
			assertTrue(confirm.contains("text \"Confirm you want to save My Setup\""));
			assertTrue(confirm.contains("button \"Save As Profile\"") && confirm.contains("button \"CANCEL\""));
			// 300,210 is CANCEL, which returns to the screen with the cleaned name and writes
			// nothing.
			assertTrue(driver.run("click 300 210").contains("field \"My Setup\""));
			assertFalse(Files.exists(this.gameDir.resolve("profile_presets")));

			driver.run("click 200 150");
			// 100,210 is Save As Profile, which performs the save.
			assertTrue(driver.run("click 100 210").contains("text \"Saved \"My Setup\".\""));
		}

		Path profile = this.gameDir.resolve("profile_presets/My Setup");
		// The one options.txt is split three ways: plain options here, key_ and mouse lines in
		// keybinds.txt, and pack lists in resourcepacks.txt.
		assertEquals(List.of("fov:0.5"), Files.readAllLines(profile.resolve("options.txt")));
		assertEquals(List.of("key_key.attack:key.mouse.left", "invertYMouse:false"), Files.readAllLines(profile.resolve("keybinds.txt")));
		assertEquals(List.of("resourcePacks:[\"vanilla\",\"file/Cool.zip\"]", "incompatibleResourcePacks:[]"), Files.readAllLines(profile.resolve("resourcepacks.txt")));
		assertTrue(Files.exists(profile.resolve("config/examplemod/example.json")));
		// Cool.zip is copied because the active list names it as file/Cool.zip.
		assertTrue(Files.exists(profile.resolve("resourcepacks/Cool.zip")));
	}

	@Test
	void saveRefusesEmptySelectionBadNameAndReportsStorageErrors() throws IOException {
		try (ScreenDriver driver = new ScreenDriver(this.gameDir)) {
			for (int index = 0; index < 4; index++) {
				driver.setSaveToggle(index, false);
			}
			driver.setProfileName("Fine");
			// With every toggle off, saving stops at a "Nothing Selected" dialog before any name
			// check.
			assertTrue(driver.run("click 200 150").contains("\"Nothing Selected\""));
			// The dialog's button at 200,210 closes it, and the output then shows MainScreen.
			assertTrue(driver.run("click 200 210").contains("MainScreen"));

			driver.setSaveToggle(1, true);
			driver.setProfileName("bad/name");
			// A slash is not allowed in a name, so saving stops before the confirm step.
			assertTrue(driver.run("click 200 150").contains("\"Invalid Profile Name\""));

			// A plain file named profile_presets blocks the folder the save needs, so only the
			// final write can fail.
			Files.writeString(this.gameDir.resolve("profile_presets"), "not a folder");
			driver.run("click 200 210");
			driver.setProfileName("Fine");
			driver.run("click 200 150");
			String failed = driver.run("click 100 210");
			assertTrue(failed.contains("\"Save Failed\"") && failed.contains("Could not save profile \"Fine\"."), failed);
			// All toggles go back on at the end.
			for (int index = 0; index < 4; index++) {
				driver.setSaveToggle(index, true);
			}
		}
	}

	/** A game folder with options of every kind, a mod config and an enabled pack. */
	static void writeGameState(Path gameDir) throws IOException {
		// One options.txt holds a line of each kind the save sorts: plain, key binding, mouse, and
		// the two pack lists.
		Files.write(gameDir.resolve("options.txt"), List.of("fov:0.5", "key_key.attack:key.mouse.left", "invertYMouse:false",
			"resourcePacks:[\"vanilla\",\"file/Cool.zip\"]", "incompatibleResourcePacks:[]"));
		Files.createDirectories(gameDir.resolve("config/examplemod"));
		Files.writeString(gameDir.resolve("config/examplemod/example.json"), "{\"volume\":1}");
		Files.createDirectories(gameDir.resolve("resourcepacks"));
		Files.writeString(gameDir.resolve("resourcepacks/Cool.zip"), "pack");
	}
}
