// Stand-in for Minecraft's SoundEvent (intermediary class_3414; stubs/: not the game's code).
package net.minecraft;

public record class_3414(String id) {
}
