// Stand-in for Minecraft's GameOptions (intermediary class_315; stubs/: not the game's code): load and
// write options.txt in the game folder. The resourcePacks and incompatibleResourcePacks lines (JSON string
// lists) are read into and written from the two lists; every other line is kept as it is.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.fabricmc.loader.api.FabricLoader;

public class class_315 {
	private static final Gson GSON = new Gson();
	private static final String PACKS = "resourcePacks";
	private static final String INCOMPATIBLE_PACKS = "incompatibleResourcePacks";

	/** resourcePacks */
	public List<String> field_1887 = new ArrayList<>();
	/** incompatibleResourcePacks */
	public List<String> field_1846 = new ArrayList<>();
	private final List<String> lines = new ArrayList<>();

	/** load */
	public void method_1636() {
		this.lines.clear();
		this.field_1887 = new ArrayList<>();
		this.field_1846 = new ArrayList<>();
		try {
			if (Files.exists(file())) {
				this.lines.addAll(Files.readAllLines(file(), StandardCharsets.UTF_8));
			}
		} catch (IOException exception) {
			// A failed read throws here, whereas Minecraft's GameOptions catches a load failure,
			// logs it and goes on.
			throw new UncheckedIOException(exception);
		}
		for (String line : this.lines) {
			if (line.startsWith(PACKS + ":")) {
				this.field_1887 = readList(line);
			} else if (line.startsWith(INCOMPATIBLE_PACKS + ":")) {
				this.field_1846 = readList(line);
			}
		}
	}

	/** write */
	public void method_1640() {
		this.set(PACKS, this.field_1887);
		this.set(INCOMPATIBLE_PACKS, this.field_1846);
		try {
			Files.createDirectories(file().getParent());
			Files.write(file(), this.lines, StandardCharsets.UTF_8);
		} catch (IOException exception) {
			// A failed write also throws here, whereas Minecraft's GameOptions logs a save failure
			// instead.
			throw new UncheckedIOException(exception);
		}
	}

	private void set(String key, List<String> values) {
		String line = key + ":" + GSON.toJson(values == null ? List.of() : values);
		for (int index = 0; index < this.lines.size(); index++) {
			if (this.lines.get(index).startsWith(key + ":")) {
				this.lines.set(index, line);
				return;
			}
		}
		this.lines.add(line);
	}

	private static List<String> readList(String line) {
		List<String> values = GSON.fromJson(line.substring(line.indexOf(':') + 1), new TypeToken<List<String>>() { }.getType());
		return values == null ? new ArrayList<>() : new ArrayList<>(values);
	}

	private static Path file() {
		return FabricLoader.getInstance().getGameDir().resolve("options.txt");
	}
}
