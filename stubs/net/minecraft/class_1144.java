// Stand-in for Minecraft's SoundManager (intermediary class_1144; stubs/: not the game's code): it prints
// which sound played.
package net.minecraft;

public class class_1144 {
	/** play */
	public void method_4873(class_1109 sound) {
		System.out.println("sound " + sound.sound().id());
	}
}
