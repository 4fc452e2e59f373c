// Stand-in for Fabric Loader's FabricLoader (stubs/: not Fabric's code). It knows the game folder the
// stand-in client was started with, and finds the installed mods as the fabric.mod.json files on the
// classpath: each one's folder or jar is its root and origin path.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.ModOrigin;

public final class FabricLoader {
	private static final FabricLoader INSTANCE = new FabricLoader();

	private Path gameDir = Path.of("run").toAbsolutePath();

	private FabricLoader() {
	}

	public static FabricLoader getInstance() {
		return INSTANCE;
	}

	/** Set by the stand-in client from its --gameDir, as the launcher does for the real loader. */
	public void setGameDir(Path gameDir) {
		this.gameDir = gameDir.toAbsolutePath();
	}

	public Path getGameDir() {
		return this.gameDir;
	}

	public Path getConfigDir() {
		return this.gameDir.resolve("config");
	}

	public Collection<ModContainer> getAllMods() {
		return Collections.unmodifiableList(this.readMods());
	}

	/** Creates the classes that the mods name under this entrypoint key, in classpath order. */
	public <T> List<T> getEntrypoints(String key, Class<T> type) {
		List<T> entrypoints = new ArrayList<>();
		for (Mod mod : this.readMods()) {
			JsonObject all = mod.json().getAsJsonObject("entrypoints");
			if (all == null || !all.has(key)) {
				continue;
			}

			for (JsonElement entry : all.getAsJsonArray(key)) {
				String className = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
				try {
					Class<?> entryClass = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
					entrypoints.add(type.cast(entryClass.getDeclaredConstructor().newInstance()));
				} catch (ReflectiveOperationException exception) {
					throw new IllegalStateException("Cannot create entrypoint " + className + " of " + mod.getId(), exception);
				}
			}
		}
		return entrypoints;
	}

	private List<Mod> readMods() {
		List<Mod> mods = new ArrayList<>();
		try {
			for (URL url : Collections.list(Thread.currentThread().getContextClassLoader().getResources("fabric.mod.json"))) {
				JsonObject json;
				try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
					json = JsonParser.parseReader(reader).getAsJsonObject();
				}
				String location = url.toString();
				Path root = location.startsWith("jar:")
					? Path.of(URI.create(location.substring(4, location.indexOf("!/"))))
					: Path.of(url.toURI()).getParent();
				mods.add(new Mod(json, root));
			}
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		} catch (URISyntaxException exception) {
			throw new IllegalStateException(exception);
		}
		return mods;
	}

	private record Mod(JsonObject json, Path root) implements ModContainer, ModMetadata, ModOrigin {
		@Override
		public String getId() {
			return this.json.get("id").getAsString();
		}

		@Override
		public String getName() {
			return this.json.has("name") ? this.json.get("name").getAsString() : this.getId();
		}

		@Override
		public ModMetadata getMetadata() {
			return this;
		}

		@Override
		public List<Path> getRootPaths() {
			return List.of(this.root);
		}

		@Override
		public ModOrigin getOrigin() {
			return this;
		}

		@Override
		public List<Path> getPaths() {
			return List.of(this.root);
		}
	}
}
