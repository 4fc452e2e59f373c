// Stand-in for Minecraft's TextRenderer (intermediary class_327; stubs/: not the game's code): every
// character is 6 pixels wide, and lines wrap at spaces.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
	public static final int CHAR_WIDTH = 6;

	/** getWidth */
	public int method_1727(String text) {
		return text.length() * CHAR_WIDTH;
	}

	/** wrapLines: words to lines no wider than width; a word too long for a line is broken. */
	public List<class_5481> method_1728(class_2561 text, int width) {
		int perLine = Math.max(1, width / CHAR_WIDTH);
		List<class_5481> lines = new ArrayList<>();
		StringBuilder line = new StringBuilder();
		for (String word : text.getString().split(" ", -1)) {
			while (word.length() > perLine) {
				if (line.length() > 0) {
					lines.add(new class_5481(line.toString()));
					line.setLength(0);
				}
				lines.add(new class_5481(word.substring(0, perLine)));
				word = word.substring(perLine);
			}
			if (line.length() > 0 && line.length() + 1 + word.length() > perLine) {
				lines.add(new class_5481(line.toString()));
				line.setLength(0);
			} else if (line.length() > 0) {
				line.append(' ');
			}
			line.append(word);
		}
		lines.add(new class_5481(line.toString()));
		return lines;
	}
}
