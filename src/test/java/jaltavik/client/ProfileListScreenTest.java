/*
 * Drives the profile list through a ScreenDriver and reads the text it returns, which holds each
 * drawn text with its position, so the assertions check both content and layout. Each test gets an
 * empty game folder, fills it with writeGameState and saved profiles, then opens the list with the
 * click at 200 205. The checks cover listing, case-insensitive search, wheel scrolling and clicks,
 * rename outcomes and delete.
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

import jaltavik.client.profile.ProfileStorage;
import jaltavik.client.profile.ProfileStorage.SaveSelection;

/** Listing, searching and scrolling the saved profiles, renaming and deleting. */
class ProfileListScreenTest {
	private static final SaveSelection EVERYTHING = new SaveSelection(true, true, true, true);

	@TempDir
	Path gameDir;

	/**
	 * Saves every named profile before the opening click, so the list reads all of them when it
	 * appears.
	 */
	private ScreenDriver openList(String... profiles) throws IOException {
		ProfilePresetsScreenTest.writeGameState(this.gameDir);
		ScreenDriver driver = new ScreenDriver(this.gameDir);
		for (String profile : profiles) {
			ProfileStorage.saveProfile(profile, EVERYTHING);
		}
		driver.run("click 200 205");
		return driver;
	}

	@Test
	void listShowsEachProfileWithTheChangesItHolds() throws IOException {
		ProfilePresetsScreenTest.writeGameState(this.gameDir);
		try (ScreenDriver driver = new ScreenDriver(this.gameDir)) {
			ProfileStorage.saveProfile("packs", new SaveSelection(false, false, true, true));
			ProfileStorage.saveProfile("Configs", new SaveSelection(true, true, false, false));
			// A profile folder holding no parts, which the list must still show.
			Files.createDirectories(this.gameDir.resolve("profile_presets/empty"));
			String list = driver.run("click 200 205");
			// Rows are 32 px apart (68, 100, 132) and follow listProfiles' case-insensitive order,
			// so "Configs" comes before "empty" and "packs".
			assertTrue(list.contains("text \"Configs\" 93,68\ntext \"Changes: Mod Configs, MC Options\" 93,80"), list);
			assertTrue(list.contains("text \"empty\" 93,100\ntext \"Changes: None detected\" 93,112"), list);
			assertTrue(list.contains("text \"packs\" 93,132\ntext \"Changes: Keys + Mouse, Active Packs\" 93,144"), list);
			// A click at 200 210 leaves the list for MainScreen.
			assertTrue(driver.run("click 200 210").contains("MainScreen"));
		}
	}

	@Test
	void emptyAndUnreadableStoresSayWhy() throws IOException {
		try (ScreenDriver driver = this.openList()) {
			assertTrue(driver.run("show").contains("text \"No saved profiles found.\""));
			// A plain file where the profiles folder should be makes Files.list fail, so reopening
			// the list must report the read error instead of the empty message.
			Files.writeString(this.gameDir.resolve("profile_presets"), "not a folder");
			assertTrue(driver.run("key escape", "click 200 205").contains("text \"Could not read saved profiles.\""));
		}
	}

	@Test
	void searchFiltersByNameInAnyCase() throws IOException {
		try (ScreenDriver driver = this.openList("Alpha", "Beta", "Alphabet")) {
			// The click at 150 183 focuses the search field; "aLpH" in mixed case must still match
			// both names that contain "alph".
			String filtered = driver.run("click 150 183", "type aLpH");
			assertTrue(filtered.contains("text \"Alpha\"") && filtered.contains("text \"Alphabet\""));
			assertFalse(filtered.contains("text \"Beta\""));
			assertTrue(driver.run("type zz").contains("text \"No profiles match your search.\""));
		}
	}

	@Test
	void wheelScrollsSmoothlyThumbFollowsAndClicksHitTheDrawnRow() throws IOException {
		try (ScreenDriver driver = this.openList("P1", "P2", "P3", "P4", "P5", "P6")) {
			// Six profiles run past the list, so this solid is drawn before any scroll; after the
			// list settles the test expects it gone from that spot.
			assertTrue(driver.run("show").contains("solid 333,64 4x"));
			String moving = driver.run("scroll 200 100 -1", "wait 50");
			// 50 ms after one wheel notch P2 is at neither its start row (100) nor its end row
			// (78), so the list eases between them.
			assertFalse(moving.contains("text \"P2\" 93,100") || moving.contains("text \"P2\" 93,78"), moving);
			String settled = driver.run("wait 1000");
			assertTrue(settled.contains("text \"P2\" 93,78"), settled);
			assertFalse(settled.contains("solid 333,64 4x"));
			// Once P2 is drawn at 78, a click at y 90 must open P2, not the row that was there
			// before the scroll.
			assertTrue(driver.run("click 150 90").contains("text \"Profile: P2\""));

			driver.run("key escape");
			// Ten notches scroll as far as the list allows, which puts P6 under y 140.
			assertTrue(driver.run("scroll 200 100 -10", "wait 1000", "click 150 140").contains("text \"Profile: P6\""));
		}
	}

	@Test
	void renameStartsFromTheNameAndReportsEachOutcome() throws IOException {
		try (ScreenDriver driver = this.openList("Alpha", "Beta")) {
			// The extra argument on the click (2 here, 1 for delete) picks the action, as the
			// screen each one opens shows.
			String rename = driver.run("click 150 70 2");
			assertTrue(rename.contains("text \"Current: Alpha\"") && rename.contains("field \"Alpha\" focused"));

			// Five backspaces clear "Alpha"; the "!" in "Be!" breaks the name rule, so rename is
			// refused before storage is touched.
			driver.run("key backspace", "key backspace", "key backspace", "key backspace", "key backspace", "type Be!");
			assertTrue(driver.run("click 100 125").contains("\"Invalid Profile Name\""));
			driver.run("click 200 210", "key backspace", "key backspace", "key backspace", "key backspace", "key backspace", "type Beta");
			String taken = driver.run("click 100 125");
			assertTrue(taken.contains("\"Rename Failed\"") && taken.contains("A profile named \"Beta\""), taken);

			// Coming back from the failure restarts the field at "Alpha", so typing " 2" gives
			// "Alpha 2".
			driver.run("click 200 210", "type  2");
			assertTrue(driver.run("click 100 125").contains("text \"Renamed \"Alpha\" to \"Alpha 2\".\""));
			assertTrue(driver.run("click 200 210").contains("text \"Alpha 2\" 93,68"));

			assertTrue(driver.run("click 150 70 2", "key escape").contains("ProfileListScreen"));
			assertTrue(driver.run("click 150 70 2", "click 300 125").contains("ProfileListScreen"));
		}
		// Escape and the button at 300 125 each leave the rename without a change, so only the one
		// rename remains on disk.
		assertEquals(List.of("Alpha 2", "Beta"), ProfileStorage.listProfiles());
	}

	@Test
	void deleteAsksThenRemovesAndRereadsTheList() throws IOException {
		try (ScreenDriver driver = this.openList("Alpha", "Beta")) {
			String confirm = driver.run("click 150 70 1");
			assertTrue(confirm.contains("text \"Delete Profile\"") && confirm.contains("text \"Alpha\""));
			// The button at 300 210 answers No, so Alpha stays in the list.
			assertTrue(driver.run("click 300 210").contains("text \"Alpha\" 93,68"));

			String deleted = driver.run("click 150 70 1", "click 100 210");
			assertTrue(deleted.contains("text \"Beta\" 93,68") && !deleted.contains("Alpha"), deleted);

			driver.run("click 150 70 1");
			// The profile is deleted behind the open confirm, so Yes then fails to find it and the
			// failure is reported.
			ProfileStorage.deleteProfile("Beta");
			assertTrue(driver.run("click 100 210").contains("\"Delete Failed\""));
		}
	}
}
