// Stand-in for Minecraft's ClickableWidget (intermediary class_339; stubs/: not the game's code), the
// common part of buttons and text fields: a box that is drawn and clicked.
package net.minecraft;

public abstract class class_339 {
	protected final int x;
	protected final int y;
	protected final int width;
	protected final int height;

	protected class_339(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/** getX */
	public int method_46426() {
		return this.x;
	}

	/** getY */
	public int method_46427() {
		return this.y;
	}

	/** getWidth */
	public int method_25368() {
		return this.width;
	}

	/** getHeight */
	public int method_25364() {
		return this.height;
	}

	boolean isMouseOver(double mouseX, double mouseY) {
		return mouseX >= this.x && mouseX < this.x + this.width && mouseY >= this.y && mouseY < this.y + this.height;
	}

	abstract void onClick();

	abstract void render(class_332 context);
}
