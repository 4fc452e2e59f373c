// Stand-in for Minecraft's DrawContext (intermediary class_332; stubs/: not the game's code). Nothing is
// rendered: it records, in drawing order, one line for each text, each widget and each opaque fill (the
// solid marks such as a checked box or a scrollbar; translucent frames are left out). What lies wholly
// outside the current scissor is not recorded.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class class_332 {
	public final List<String> drawn = new ArrayList<>();
	private final Deque<int[]> scissors = new ArrayDeque<>();

	/** fill */
	public void method_25294(int x1, int y1, int x2, int y2, int color) {
		if ((color >>> 24) == 0xFF && this.visible(x1, y1, x2, y2)) {
			this.drawn.add("solid " + x1 + "," + y1 + " " + (x2 - x1) + "x" + (y2 - y1));
		}
	}

	/** drawCenteredTextWithShadow */
	public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
		this.method_35719(textRenderer, text.method_30937(), centerX, y, color);
	}

	/** drawCenteredTextWithShadow */
	public void method_35719(class_327 textRenderer, class_5481 text, int centerX, int y, int color) {
		this.text(textRenderer, text.string(), centerX - textRenderer.method_1727(text.string()) / 2, y);
	}

	/** drawTextWithShadow */
	public void method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
		this.text(textRenderer, text.getString(), x, y);
	}

	/** enableScissor */
	public void method_44379(int x1, int y1, int x2, int y2) {
		this.scissors.push(new int[] {x1, y1, x2, y2});
	}

	/** disableScissor */
	public void method_44380() {
		this.scissors.pop();
	}

	void widget(String line, int x, int y, int width, int height) {
		this.drawn.add(line + " " + x + "," + y + " " + width + "x" + height);
	}

	private void text(class_327 textRenderer, String text, int x, int y) {
		if (!text.isEmpty() && this.visible(x, y, x + textRenderer.method_1727(text), y + 9)) {
			this.drawn.add("text \"" + text + "\" " + x + "," + y);
		}
	}

	private boolean visible(int x1, int y1, int x2, int y2) {
		int[] clip = this.scissors.peek();
		return clip == null || (x2 > clip[0] && x1 < clip[2] && y2 > clip[1] && y1 < clip[3]);
	}
}
