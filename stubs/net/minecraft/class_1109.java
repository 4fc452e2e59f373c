// Stand-in for Minecraft's PositionedSoundInstance (intermediary class_1109; stubs/: not the game's code).
package net.minecraft;

public record class_1109(class_3414 sound, float pitch) {
	/** PositionedSoundInstance.master */
	public static class_1109 method_47978(class_3414 sound, float pitch) {
		return new class_1109(sound, pitch);
	}
}
