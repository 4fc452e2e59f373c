package jaltavik.client.config;

/** Stands for the config class of a companion mod that ProfileListScreen knows by name. */
public final class AmbienceConfigManager {
	public static int reloads;

	private AmbienceConfigManager() {
	}

	public static void load() {
		reloads++;
	}
}
