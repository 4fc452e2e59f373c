/*
 * Tests ProfileStorage directly, with no screen involved, against a temporary game folder that
 * each test gives to FabricLoader first. Profiles are stored under profile_presets in that folder,
 * one subfolder per name. Passing readProfileDetails to loadAllSaved shows which of the four parts
 * a saved profile actually holds.
 */
package jaltavik.client.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.fabricmc.loader.api.FabricLoader;

import jaltavik.client.profile.ProfileStorage.SaveSelection;

/** The storage rules that the screens rest on. */
class ProfileStorageTest {
	/**
	 * All four parts are switched on, so the tests show what gets left out when the game has
	 * nothing to save.
	 */
	private static final SaveSelection EVERYTHING = new SaveSelection(true, true, true, true);

	@TempDir
	Path gameDir;

	@BeforeEach
	void useTheGameFolder() {
		// Runs before every test, so storage paths resolve inside that test's own folder.
		FabricLoader.getInstance().setGameDir(this.gameDir);
	}

	@Test
	void namesAreSanitizedAndLimitedToLettersDigitsAndSpaces() {
		// null yields an empty name instead of an exception.
		assertEquals("", ProfileStorage.sanitizeProfileName(null));
		// Tabs and newlines count as spaces, runs of them collapse to one space, and the ends are
		// trimmed.
		assertEquals("Two Words", ProfileStorage.sanitizeProfileName("\tTwo \n  Words "));
		// 48 characters is the longest allowed, so 49 fails on the next line.
		assertTrue(ProfileStorage.isValidProfileName("a".repeat(47) + "1"));
		assertFalse(ProfileStorage.isValidProfileName("a".repeat(49)));
		assertFalse(ProfileStorage.isValidProfileName(""));
		assertFalse(ProfileStorage.isValidProfileName("semi;colon"));
		// An all-false selection is rejected before anything is written.
		assertThrows(IllegalArgumentException.class, () -> ProfileStorage.saveProfile("Fine", new SaveSelection(false, false, false, false)));
	}

	@Test
	void savingLeavesOutWhatTheGameLacksAndReplacesTheSameName() throws IOException {
		// In an empty game folder every part is left out, so nothing in the profile can be loaded.
		ProfileStorage.saveProfile("Bare", EVERYTHING);
		assertEquals(new ProfileStorage.LoadSelection(false, false, false, false),
			ProfileStorage.loadAllSaved(ProfileStorage.readProfileDetails("Bare")));

		Files.write(this.gameDir.resolve("options.txt"), List.of("fov:0.5", "MouseWheelSensitivity:1.0"));
		// Saving to the existing name replaces "Bare". The mouse line is the only keys and mouse
		// data, so only that part becomes loadable, and Options is not saved.
		ProfileStorage.saveProfile("Bare", new SaveSelection(true, false, true, true));
		assertEquals(new ProfileStorage.LoadSelection(false, false, true, false),
			ProfileStorage.loadAllSaved(ProfileStorage.readProfileDetails("Bare")));
		// MouseWheelSensitivity is stored with the key bindings, not the plain options.
		assertEquals(List.of("MouseWheelSensitivity:1.0"), Files.readAllLines(this.gameDir.resolve("profile_presets/Bare/keybinds.txt")));
	}

	@Test
	void onlySavedFilePacksMissingFromTheGameCanBeImported() throws IOException {
		Files.createDirectories(this.gameDir.resolve("resourcepacks/Folder Pack"));
		Files.writeString(this.gameDir.resolve("resourcepacks/Folder Pack/pack.mcmeta"), "{}");
		Files.writeString(this.gameDir.resolve("resourcepacks/Kept.zip"), "kept");
		Files.write(this.gameDir.resolve("options.txt"),
			List.of("resourcePacks:[\"vanilla\",\"file/Folder Pack\",\"file/Kept.zip\",\"file/Never There.zip\"]"));
		ProfileStorage.saveProfile("Packs", EVERYTHING);
		Files.delete(this.gameDir.resolve("resourcepacks/Folder Pack/pack.mcmeta"));
		// Folder Pack is removed from the game after the save, Kept.zip stays, and Never There.zip
		// was never present.
		Files.delete(this.gameDir.resolve("resourcepacks/Folder Pack"));

		assertEquals(List.of("vanilla", "file/Folder Pack", "file/Kept.zip", "file/Never There.zip"),
			ProfileStorage.readSavedActiveResourcePackIds("Packs"));
		// Only Folder Pack was both copied into the profile and is now missing, so only it can be
		// imported. vanilla is not a file pack.
		assertEquals(List.of("file/Folder Pack"), ProfileStorage.readImportableMissingResourcePackIds("Packs"));
		ProfileStorage.importSavedResourcePacks("Packs", List.of("file/Folder Pack"));
		assertEquals("{}", Files.readString(this.gameDir.resolve("resourcepacks/Folder Pack/pack.mcmeta")));
	}

	@Test
	void configsMatchInstalledModsByIdPrefixInAnyCase() throws IOException {
		for (String entry : List.of("Example_Mod-client.toml", "profile_presets.json", "sodium-options.json", "examplemod")) {
			Files.createDirectories(this.gameDir.resolve("profile_presets/Configs/config").resolve(entry));
		}
		// The two entries that match a mod id as a prefix, ignoring case, are dropped, and the
		// rest come back sorted by name.
		assertEquals(List.of("examplemod", "sodium-options.json"), ProfileStorage.readMissingConfigTargets("Configs"));
	}

	@Test
	void renameChecksTheNewNameAndTheOldProfile() throws IOException {
		Files.createDirectories(this.gameDir.resolve("profile_presets/Same"));
		// Renaming a profile to its own name leaves the single profile in place.
		ProfileStorage.renameProfile("Same", "Same");
		assertEquals(List.of("Same"), ProfileStorage.listProfiles());
		// The new name is checked before the old profile is looked up.
		assertThrows(IllegalArgumentException.class, () -> ProfileStorage.renameProfile("Same", "Not/Valid"));
		IOException missing = assertThrows(IOException.class, () -> ProfileStorage.renameProfile("Gone", "Other"));
		assertEquals("Profile \"Gone\" does not exist.", missing.getMessage());
	}
}
