package examplemod.config;

/** An installed mod's config class, found only by the scan of every mod's classes. */
public final class ExampleConfig {
	public static int reloads;

	private ExampleConfig() {
	}

	public static void reload() {
		reloads++;
	}
}
