package jaltavik.client.profile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Saves and loads profiles, each a folder under {@code <game folder>/profile_presets/}. The game
 * folder is read from Fabric Loader on every call.
 */
@Environment(EnvType.CLIENT)
public final class ProfileStorage {
	private static final String PROFILES_FOLDER = "profile_presets";
	private static final String CONFIG_FOLDER = "config";
	private static final String OPTIONS_FILE = "options.txt";
	private static final String KEYBINDS_FILE = "keybinds.txt";
	private static final String PACKS_FILE = "resourcepacks.txt";
	private static final String PACKS_FOLDER = "resourcepacks";
	private static final String FILE_PACK_PREFIX = "file/";
	private static final String NAME_PATTERN = "[A-Za-z0-9 ]{1,48}";

	private ProfileStorage() {
	}

	/**
	 * The parts to write into a new profile.
	 */
	public record SaveSelection(boolean saveModConfigs, boolean saveMinecraftOptions, boolean saveKeybinds, boolean saveActiveResourcePacks) {
		public boolean anyEnabled() {
			return this.saveModConfigs || this.saveMinecraftOptions || this.saveKeybinds || this.saveActiveResourcePacks;
		}
	}

	/**
	 * The parts to write back from a profile.
	 */
	public record LoadSelection(boolean loadConfig, boolean loadOptions, boolean loadKeybinds, boolean loadResourcePacks) {
		public boolean anyEnabled() {
			return this.loadConfig || this.loadOptions || this.loadKeybinds || this.loadResourcePacks;
		}
	}

	/**
	 * Which parts a profile holds; savedAt is the folder's last-modified time in epoch ms.
	 */
	public record ProfileDetails(String name, boolean hasConfig, boolean hasOptions, boolean hasKeybinds, boolean hasResourcePacks, long savedAt) {
	}

	/**
	 * Trims the name and collapses each run of white space into one space; null gives "".
	 */
	public static String sanitizeProfileName(String name) {
		if (name == null) {
			return "";
		}

		return name.trim().replaceAll("\\s+", " ");
	}

	/**
	 * 1 to 48 characters, only ASCII letters, digits and spaces.
	 */
	public static boolean isValidProfileName(String name) {
		return name != null && name.matches(NAME_PATTERN);
	}

	public static void saveProfile(String name, SaveSelection selection) throws IOException {
		if (!isValidProfileName(name)) {
			throw new IllegalArgumentException("Profile name must use only letters, numbers, and spaces, and cannot be empty.");
		}

		if (!selection.anyEnabled()) {
			throw new IllegalArgumentException("Nothing was selected to save.");
		}

		Path gameDir = gameDir();
		Path profileDir = profileDir(name);
		if (Files.exists(profileDir)) {
			deleteTree(profileDir);
		}

		Files.createDirectories(profileDir);

		Path configDir = gameDir.resolve(CONFIG_FOLDER);
		if (selection.saveModConfigs() && Files.isDirectory(configDir)) {
			copyTree(configDir, profileDir.resolve(CONFIG_FOLDER));
		}

		// Each options.txt line goes to exactly one part: packs, keys+mouse or options.
		List<String> optionLines = new ArrayList<>();
		List<String> keybindLines = new ArrayList<>();
		List<String> packLines = new ArrayList<>();
		for (String line : readLines(gameDir.resolve(OPTIONS_FILE))) {
			if (line.isBlank()) {
				continue;
			}

			String key = optionKey(line);
			if (isPackKey(key)) {
				packLines.add(line);
			} else if (isKeybindKey(key)) {
				keybindLines.add(line);
			} else {
				optionLines.add(line);
			}
		}

		if (selection.saveMinecraftOptions() && !optionLines.isEmpty()) {
			Files.write(profileDir.resolve(OPTIONS_FILE), optionLines, StandardCharsets.UTF_8);
		}

		if (selection.saveKeybinds() && !keybindLines.isEmpty()) {
			Files.write(profileDir.resolve(KEYBINDS_FILE), keybindLines, StandardCharsets.UTF_8);
		}

		if (selection.saveActiveResourcePacks() && !packLines.isEmpty()) {
			Files.write(profileDir.resolve(PACKS_FILE), packLines, StandardCharsets.UTF_8);
			Path gamePacks = gameDir.resolve(PACKS_FOLDER);
			for (String packName : filePackNames(parseActivePackIds(packLines))) {
				Path source = gamePacks.resolve(packName);
				if (Files.exists(source)) {
					copyTree(source, profileDir.resolve(PACKS_FOLDER).resolve(packName));
				}
			}
		}
	}

	/**
	 * Names of the profile folders, sorted case-insensitively; empty when none were saved yet.
	 */
	public static List<String> listProfiles() throws IOException {
		Path root = gameDir().resolve(PROFILES_FOLDER);
		if (!Files.exists(root)) {
			return new ArrayList<>();
		}

		try (Stream<Path> entries = Files.list(root)) {
			return entries
				.filter(Files::isDirectory)
				.map(path -> path.getFileName().toString())
				.sorted(String.CASE_INSENSITIVE_ORDER)
				.toList();
		}
	}

	public static ProfileDetails readProfileDetails(String name) throws IOException {
		Path profileDir = existingProfileDir(name);
		return new ProfileDetails(
			name,
			Files.isDirectory(profileDir.resolve(CONFIG_FOLDER)),
			Files.exists(profileDir.resolve(OPTIONS_FILE)),
			Files.exists(profileDir.resolve(KEYBINDS_FILE)),
			Files.exists(profileDir.resolve(PACKS_FILE)),
			Files.getLastModifiedTime(profileDir).toMillis()
		);
	}

	public static LoadSelection loadAllSaved(ProfileDetails details) {
		return new LoadSelection(details.hasConfig(), details.hasOptions(), details.hasKeybinds(), details.hasResourcePacks());
	}

	/**
	 * Writes the chosen parts back into the game folder. Pack lines are left to the caller.
	 */
	public static void loadProfile(String name, LoadSelection selection) throws IOException {
		Path profileDir = existingProfileDir(name);
		Path gameDir = gameDir();

		Path savedConfig = profileDir.resolve(CONFIG_FOLDER);
		if (selection.loadConfig() && Files.isDirectory(savedConfig)) {
			copyTree(savedConfig, gameDir.resolve(CONFIG_FOLDER));
		}

		List<String> lines = new ArrayList<>();
		if (selection.loadOptions()) {
			lines.addAll(readLines(profileDir.resolve(OPTIONS_FILE)));
		}

		if (selection.loadKeybinds()) {
			lines.addAll(readLines(profileDir.resolve(KEYBINDS_FILE)));
		}

		if (!lines.isEmpty()) {
			mergeOptionLines(gameDir.resolve(OPTIONS_FILE), lines);
		}
	}

	public static List<String> readSavedActiveResourcePackIds(String name) throws IOException {
		return parseActivePackIds(readLines(profileDir(name).resolve(PACKS_FILE)));
	}

	/**
	 * Saved file packs the game's pack folder lacks but the profile holds a copy of.
	 */
	public static List<String> readImportableMissingResourcePackIds(String name) throws IOException {
		Path gamePacks = gameDir().resolve(PACKS_FOLDER);
		Path savedPacks = profileDir(name).resolve(PACKS_FOLDER);
		List<String> missing = new ArrayList<>();
		for (String packName : filePackNames(readSavedActiveResourcePackIds(name))) {
			if (!Files.exists(gamePacks.resolve(packName)) && Files.exists(savedPacks.resolve(packName))) {
				missing.add(FILE_PACK_PREFIX + packName);
			}
		}

		return missing;
	}

	public static void importSavedResourcePacks(String name, List<String> ids) throws IOException {
		Path gamePacks = gameDir().resolve(PACKS_FOLDER);
		Path savedPacks = profileDir(name).resolve(PACKS_FOLDER);
		Files.createDirectories(gamePacks);
		for (String packName : filePackNames(ids)) {
			copyTree(savedPacks.resolve(packName), gamePacks.resolve(packName));
		}
	}

	/**
	 * Top-level entries of the saved config folder whose name starts with no installed mod id.
	 */
	public static List<String> readMissingConfigTargets(String name) throws IOException {
		Path savedConfig = profileDir(name).resolve(CONFIG_FOLDER);
		if (!Files.isDirectory(savedConfig)) {
			return new ArrayList<>();
		}

		List<String> modIds = FabricLoader.getInstance().getAllMods().stream()
			.map(mod -> mod.getMetadata().getId().toLowerCase(Locale.ROOT))
			.toList();
		try (Stream<Path> entries = Files.list(savedConfig)) {
			return entries
				.map(path -> path.getFileName().toString())
				.filter(entry -> {
					String lower = entry.toLowerCase(Locale.ROOT);
					return modIds.stream().noneMatch(lower::startsWith);
				})
				.sorted(String.CASE_INSENSITIVE_ORDER)
				.toList();
		}
	}

	public static void renameProfile(String from, String to) throws IOException {
		if (!isValidProfileName(to)) {
			throw new IllegalArgumentException("Profile name must use only letters, numbers, and spaces, and cannot be empty.");
		}

		Path source = existingProfileDir(from);
		if (from.equals(to)) {
			return;
		}

		// On a case-insensitive file system a case-only rename finds the profile itself here.
		Path target = profileDir(to);
		if (Files.exists(target) && !Files.isSameFile(source, target)) {
			throw new IOException("A profile named \"" + to + "\" already exists.");
		}

		Files.move(source, target);
	}

	public static void deleteProfile(String name) throws IOException {
		deleteTree(existingProfileDir(name));
	}

	private static Path gameDir() {
		return FabricLoader.getInstance().getGameDir();
	}

	private static Path profileDir(String name) {
		return gameDir().resolve(PROFILES_FOLDER).resolve(name);
	}

	private static Path existingProfileDir(String name) throws IOException {
		Path profileDir = profileDir(name);
		if (!Files.isDirectory(profileDir)) {
			// No file argument, so the message is just the reason.
			throw new NoSuchFileException(null, null, "Profile \"" + name + "\" does not exist.");
		}

		return profileDir;
	}

	/**
	 * Copies a file or a folder tree, replacing files that already exist at the target.
	 */
	private static void copyTree(Path source, Path target) throws IOException {
		try (Stream<Path> paths = Files.walk(source)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Path destination = target.resolve(source.relativize(path).toString());
				if (Files.isDirectory(path)) {
					Files.createDirectories(destination);
				} else {
					Files.createDirectories(destination.getParent());
					Files.copy(path, destination, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	/**
	 * The folder names of the file packs among the pack ids, in order; other packs are left out.
	 */
	private static List<String> filePackNames(List<String> ids) {
		return ids.stream()
			.filter(id -> id.startsWith(FILE_PACK_PREFIX))
			.map(id -> id.substring(FILE_PACK_PREFIX.length()))
			.toList();
	}

	private static void deleteTree(Path root) throws IOException {
		List<Path> paths;
		try (Stream<Path> walk = Files.walk(root)) {
			paths = walk.sorted(Comparator.reverseOrder()).toList();
		}

		for (Path path : paths) {
			Files.delete(path);
		}
	}

	/**
	 * The file's lines in UTF-8, or an empty list when it does not exist.
	 */
	private static List<String> readLines(Path file) throws IOException {
		if (!Files.exists(file)) {
			return new ArrayList<>();
		}

		return Files.readAllLines(file, StandardCharsets.UTF_8);
	}

	private static String optionKey(String line) {
		int colon = line.indexOf(':');
		return colon < 0 ? line : line.substring(0, colon);
	}

	private static boolean isPackKey(String key) {
		return key.equals("resourcePacks") || key.equals("incompatibleResourcePacks");
	}

	private static boolean isKeybindKey(String key) {
		String lower = key.toLowerCase(Locale.ROOT);
		return lower.startsWith("key_") || lower.contains("mouse");
	}

	/**
	 * Sets each given line's key in the options file: the line of the same key is replaced,
	 * missing keys are appended, and all other lines keep their place.
	 */
	private static void mergeOptionLines(Path file, List<String> newLines) throws IOException {
		List<String> lines = new ArrayList<>(readLines(file));
		Map<String, Integer> indexByKey = new HashMap<>();
		for (int i = 0; i < lines.size(); i++) {
			indexByKey.putIfAbsent(optionKey(lines.get(i)), i);
		}

		for (String line : newLines) {
			String key = optionKey(line);
			Integer index = indexByKey.get(key);
			if (index != null) {
				lines.set(index, line);
			} else {
				indexByKey.put(key, lines.size());
				lines.add(line);
			}
		}

		Files.write(file, lines, StandardCharsets.UTF_8);
	}

	/**
	 * The ids in the resourcePacks line, a JSON string list; empty when there is no such line.
	 */
	private static List<String> parseActivePackIds(List<String> lines) {
		List<String> ids = new ArrayList<>();
		for (String line : lines) {
			int colon = line.indexOf(':');
			if (colon < 0 || !line.substring(0, colon).equals("resourcePacks")) {
				continue;
			}

			JsonElement value = JsonParser.parseString(line.substring(colon + 1));
			if (value.isJsonArray()) {
				for (JsonElement id : value.getAsJsonArray()) {
					ids.add(id.getAsString());
				}
			}

			break;
		}

		return ids;
	}
}
