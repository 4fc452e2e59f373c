// Stand-in for Minecraft's SoundEvents (intermediary class_3417; stubs/: not the game's code).
package net.minecraft;

public final class class_3417 {
	/** UI_BUTTON_CLICK */
	public static final class_3414 field_15015 = new class_3414("ui.button.click");

	private class_3417() {
	}
}
