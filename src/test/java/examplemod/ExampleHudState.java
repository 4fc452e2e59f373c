package examplemod;

/** A class that only the broad scan of a mod matching the keywords reaches. */
public final class ExampleHudState {
	public static int reloads;

	private ExampleHudState() {
	}

	public static void refresh() {
		reloads++;
	}
}
