// Stand-in for Minecraft's OrderedText (intermediary class_5481; stubs/: not the game's code): one drawn line.
package net.minecraft;

public record class_5481(String string) {
}
