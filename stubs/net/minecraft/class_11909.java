// Stand-in for Minecraft's Click (intermediary class_11909; stubs/: not the game's code): mouse x, mouse y
// and the button (0 left, 1 right, 2 middle).
package net.minecraft;

public record class_11909(double comp_4798, double comp_4799, int method_74245) {
}
