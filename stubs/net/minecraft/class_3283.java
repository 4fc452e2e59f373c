// Stand-in for Minecraft's ResourcePackManager (intermediary class_3283; stubs/: not the game's code): the
// scan finds "vanilla" and "file/<name>" for each entry of the game's resourcepacks folder.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

public class class_3283 {
	private final List<String> available = new ArrayList<>();
	private final List<String> enabled = new ArrayList<>();

	/** scanPacks */
	public void method_14445() {
		this.available.clear();
		this.available.add("vanilla");
		Path folder = FabricLoader.getInstance().getGameDir().resolve("resourcepacks");
		if (Files.isDirectory(folder)) {
			try (Stream<Path> entries = Files.list(folder)) {
				entries.map(entry -> "file/" + entry.getFileName()).sorted().forEach(this.available::add);
			} catch (IOException exception) {
				throw new UncheckedIOException(exception);
			}
		}
	}

	/** setEnabledProfiles: keeps the ids that the scan found, in the given order. */
	public void method_14447(Collection<String> ids) {
		this.enabled.clear();
		ids.stream().filter(this.available::contains).distinct().forEach(this.enabled::add);
	}

	/** getEnabledIds */
	public Collection<String> method_29210() {
		return List.copyOf(this.enabled);
	}
}
