// Stand-in for Minecraft's Text (intermediary class_2561; stubs/: not the game's code). Plain strings only.
package net.minecraft;

public class class_2561 {
	private final String string;

	private class_2561(String string) {
		this.string = string;
	}

	/** Text.literal */
	public static class_2561 method_43470(String string) {
		return new class_2561(string);
	}

	/** Text.empty */
	public static class_2561 method_43473() {
		return new class_2561("");
	}

	public String getString() {
		return this.string;
	}

	/** asOrderedText */
	public class_5481 method_30937() {
		return new class_5481(this.string);
	}
}
