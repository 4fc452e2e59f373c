// Stand-in for Minecraft's ButtonWidget (intermediary class_4185; stubs/: not the game's code): a left
// click on it runs its action.
package net.minecraft;

public class class_4185 extends class_339 {
	private final class_2561 message;
	private final class_4241 onPress;

	private class_4185(class_2561 message, class_4241 onPress, int x, int y, int width, int height) {
		super(x, y, width, height);
		this.message = message;
		this.onPress = onPress;
	}

	/** ButtonWidget.builder */
	public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
		return new class_7840(message, onPress);
	}

	@Override
	void onClick() {
		// The action runs with no active or visible check, whereas Minecraft's widgets make that
		// check before a click reaches the press action.
		this.onPress.onPress(this);
	}

	@Override
	void render(class_332 context) {
		context.widget("button \"" + this.message.getString() + "\"", this.x, this.y, this.width, this.height);
	}

	/** PressAction */
	@FunctionalInterface
	public interface class_4241 {
		void onPress(class_4185 button);
	}

	/** ButtonWidget.Builder */
	public static final class class_7840 {
		private final class_2561 message;
		private final class_4241 onPress;
		private int x;
		private int y;
		private int width = 150;
		private int height = 20;

		private class_7840(class_2561 message, class_4241 onPress) {
			this.message = message;
			this.onPress = onPress;
		}

		/** dimensions */
		public class_7840 method_46434(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			return this;
		}

		/** build */
		public class_4185 method_46431() {
			return new class_4185(this.message, this.onPress, this.x, this.y, this.width, this.height);
		}
	}
}
