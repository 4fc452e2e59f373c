// Stand-in for Minecraft's TextFieldWidget (intermediary class_342; stubs/: not the game's code): it keeps
// its text with the cursor at the end, a maximum length and its focus, takes typed characters and
// backspace while focused, and tells its changed listener of every change.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
	private String text = "";
	private int maxLength = 32;
	private boolean editable = true;
	private boolean focused;
	private class_2561 placeholder;
	private Consumer<String> changedListener;

	public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
		super(x, y, width, height);
	}

	/** setText */
	public void method_1852(String text) {
		this.change(text.length() > this.maxLength ? text.substring(0, this.maxLength) : text);
	}

	/** getText */
	public String method_1882() {
		return this.text;
	}

	/** setMaxLength */
	public void method_1880(int maxLength) {
		this.maxLength = maxLength;
		if (this.text.length() > maxLength) {
			this.change(this.text.substring(0, maxLength));
		}
	}

	/** setChangedListener */
	public void method_1863(Consumer<String> changedListener) {
		this.changedListener = changedListener;
	}

	/** setEditable */
	public void method_1888(boolean editable) {
		this.editable = editable;
	}

	/** setDrawsBackground */
	public void method_1858(boolean drawsBackground) {
	}

	/** setEditableColor */
	public void method_1868(int color) {
	}

	/** setUneditableColor */
	public void method_1860(int color) {
	}

	/** setFocused */
	public void method_25365(boolean focused) {
		this.focused = focused;
	}

	/** isFocused */
	public boolean method_25370() {
		return this.focused;
	}

	/** setPlaceholder */
	public void method_47404(class_2561 placeholder) {
		this.placeholder = placeholder;
	}

	void type(char character) {
		if (this.focused && this.editable && this.text.length() < this.maxLength) {
			this.change(this.text + character);
		}
	}

	void backspace() {
		if (this.focused && this.editable && !this.text.isEmpty()) {
			this.change(this.text.substring(0, this.text.length() - 1));
		}
	}

	private void change(String text) {
		this.text = text;
		if (this.changedListener != null) {
			this.changedListener.accept(text);
		}
	}

	@Override
	void onClick() {
	}

	@Override
	void render(class_332 context) {
		String shown = this.text.isEmpty() && !this.focused && this.placeholder != null
			? "(placeholder \"" + this.placeholder.getString() + "\")"
			: "\"" + this.text + "\"";
		context.widget("field " + shown + (this.focused ? " focused" : ""), this.x, this.y, this.width, this.height);
	}
}
